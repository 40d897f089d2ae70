/*
 * Gson maps a sub-category's id, type_name and img_url JSON keys onto these properties.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class SubCategory (
    @SerializedName("id")
    var id : Int,
    @SerializedName("type_name")
    var name : String,
    @SerializedName("img_url")
    var image: String
)
