/*
 * Gson-mapped record of an id, a title and an integer status.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class Rob(@SerializedName("id")var id:Int,@SerializedName("title") var title:String,@SerializedName("status") var status:Int)
