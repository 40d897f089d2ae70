/*
 * Gson-mapped record of a followed post, with its author, counters, the viewer's like and collect
 * flags, and image URLs.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

/**
 * The empty-list default for imgs applies only when Kotlin code calls the constructor. Gson finds
 * no no-argument constructor here and allocates instances without running this one.
 */
data class Follow(@SerializedName("id") var id: Int,
             @SerializedName("content_str") var content: String,
             @SerializedName("img_url")var avater: String,
             @SerializedName("add_time")var time: String,
             @SerializedName("zan_total")var zanCount: Int,
             @SerializedName("comment_total")var commentCount: Int,
             @SerializedName("is_zan")var isZan: Boolean,
             @SerializedName("collect_total")var collectCount: Int,
             @SerializedName("is_collect")var isCollect: Boolean,
             @SerializedName("user_name")var user: String,
             @SerializedName("content_img_total")var imgsCount: Int,
             @SerializedName("content_img")var imgs: MutableList<String> = mutableListOf()) {

}
