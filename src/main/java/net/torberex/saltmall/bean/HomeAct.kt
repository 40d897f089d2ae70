/*
 * Carries home screen data: an ids string, two image URLs, and three banners, each given as an id
 * and an image URL.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

/**
 * img3, img4 and img5 pair with img3Id, img4Id and img5Id by number, mapping banner_1 through
 * banner_3; ids stays the raw pro_index_data string.
 */
data class HomeAct(
    @SerializedName("pro_index_data")
    var ids: String,
    @SerializedName("group_img_url")
    var img1: String,
    @SerializedName("rob_img_url")
    var img2: String,
    @SerializedName("banner_1_id")
    var img3Id: Int,
    @SerializedName("banner_2_id")
    var img4Id: Int,
    @SerializedName("banner_3_id")
    var img5Id: Int,
    @SerializedName("banner_1_img_url")
    var img3: String,
    @SerializedName("banner_2_img_url")
    var img4: String,
    @SerializedName("banner_3_img_url")
    var img5: String
)
