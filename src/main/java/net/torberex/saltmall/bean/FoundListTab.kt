/*
 * A forum tab with an id and a title.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundListTab(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title")
    var title: String
) {
    /**
     * Returns only the title, so anything printing a tab shows its name.
     */
    override fun toString(): String {
        return title
    }
}
