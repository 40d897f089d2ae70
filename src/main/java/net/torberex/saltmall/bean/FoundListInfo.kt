/*
 * Gson maps each field from the snake_case JSON key named in @SerializedName into a forum post
 * entry; note that avater is filled from img_url while img comes from forum_img_url.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundListInfo(
    @SerializedName("id")
    var id: Int,
    @SerializedName("img_url")
    var avater: String,
    @SerializedName("user_name")
    var name: String,
    @SerializedName("forum_img_url")
    var img: String,
    @SerializedName("zan_total")
    var zanCount: Int,
    @SerializedName("comment_total")
    var commentCount: Int,
    @SerializedName("collect_total")
    var collectCount: Int,
    @SerializedName("is_collect")
    var isCollect: Boolean,
    @SerializedName("content_str")
    var title: String,
    @SerializedName("is_zan")
    var isZan: Boolean,
    var isCheck: Boolean = false
)
