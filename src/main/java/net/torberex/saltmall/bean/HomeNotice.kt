/*
 * Holds one notice parsed by Gson from its id and title fields.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class HomeNotice(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title")
    var title: String,
) {
    /**
     * Returns only the title, so any text rendering of a notice shows just its title.
     */
    override fun toString(): String {
        return title
    }
}
