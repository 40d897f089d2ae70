/*
 * Wraps the type_list array of TopCategory entries, and cats defaults to null.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class CategroyResp(@SerializedName("type_list") var cats: List<TopCategory>?= null)
