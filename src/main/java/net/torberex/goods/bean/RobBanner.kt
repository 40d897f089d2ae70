/*
 * Pairs one banner image URL with its link id, which Gson reads from JSON.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class RobBanner(
    @SerializedName("img_url")
    var img : String,
    @SerializedName("link_id")
    var id : Int
)
