/*
 * Holds one home banner parsed by Gson: an image URL and a link id.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class HomeBanner(
    @SerializedName("img_url")
    var img: String,
    @SerializedName("link_id")
    var id: Int,
)
