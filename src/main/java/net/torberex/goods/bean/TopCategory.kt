/*
 * Holds a top category parsed by Gson; subs, read from the "sub" key, may be null.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class TopCategory(
        @SerializedName("id")
        var id: Int,
        @SerializedName("type_name")
        var name: String,
        @SerializedName("sub")
        var subs: List<SubCategory>? = null,
        var isSelected: Boolean = false
)
