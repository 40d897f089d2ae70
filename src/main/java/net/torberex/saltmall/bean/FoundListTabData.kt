/*
 * Wraps the list of tabs read from the forum key of a response.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundListTabData(
    @SerializedName("forum")
    var tabs: List<FoundListTab>
)
