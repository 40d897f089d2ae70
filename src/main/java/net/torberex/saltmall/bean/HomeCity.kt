/*
 * Holds one city parsed by Gson from its id and name fields.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class HomeCity(
    @SerializedName("id")
    var id: Int,
    @SerializedName("name")
    var name: String,
) {
    /**
     * Returns only the name, so any text rendering of a city shows just its name.
     */
    override fun toString(): String {
        return name
    }
}
