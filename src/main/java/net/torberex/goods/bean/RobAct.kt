/*
 * Holds three banner images and their ids, which Gson fills from the banner_1 to banner_3 JSON
 * keys.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * The number N ties each imgN URL to its imgNId, so both describe the same banner.
 */
data class RobAct (

    @SerializedName("banner_1_id")
    var img1Id: Int,
    @SerializedName("banner_2_id")
    var img2Id: Int,
    @SerializedName("banner_3_id")
    var img3Id: Int,
    @SerializedName("banner_1_img_url")
    var img1: String,
    @SerializedName("banner_2_img_url")
    var img2: String,
    @SerializedName("banner_3_img_url")
    var img3: String
)
