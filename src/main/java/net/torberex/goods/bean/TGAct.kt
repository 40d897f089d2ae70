/*
 * Carries three banner images with their ids, read by Gson from the same JSON keys as RobAct.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * Slot N reads banner_N_id into imgNId and banner_N_img_url into imgN.
 */
data class TGAct (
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
