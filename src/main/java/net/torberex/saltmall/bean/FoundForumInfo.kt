/*
 * Gson model for one forum post's counters, like and collect flags, text and timestamp, with each
 * property bound to its JSON key by @SerializedName.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from keys: title fills name, remark fills beiliao, content_str fills
 * content, and add_time stays an unparsed String.
 */
data class FoundForumInfo(
    @SerializedName("id")
    var id: Int,
    @SerializedName("see_total")
    var seeCount: Int,
    @SerializedName("zan_total")
    var zanCount: Int,
    @SerializedName("is_zan")
    var isZan: Boolean,
    @SerializedName("is_collect")
    var isCollect: Boolean = false,
    @SerializedName("comment_total")
    var commentCount: Int,
    @SerializedName("add_time")
    var time: String,
    @SerializedName("title")
    var name: String,
    @SerializedName("remark")
    var beiliao: String,
    @SerializedName("content_str")
    var content: String
)
