/*
 * Has the same fields and JSON keys as RobBanner: an image URL and a link id.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class TGBanner(
    @SerializedName("img_url")
    var img : String,
    @SerializedName("link_id")
    var id : Int
)
