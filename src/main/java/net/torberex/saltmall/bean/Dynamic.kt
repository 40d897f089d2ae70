/*
 * Gson-mapped record of one dynamic entry, whose JSON keys are renamed to Kotlin properties by the
 * annotations.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

/**
 * Each property takes the value of the JSON key in its annotation, so "img_url" fills avater and
 * "add_time" fills time. Only myContent is declared nullable.
 */
data class Dynamic(@SerializedName("id") var id: Int,
                   @SerializedName("user_name") var user: String,
                   @SerializedName("img_url") var avater: String,
                   @SerializedName("forum_id") var forumId: Int,
                   @SerializedName("forum_img_url") var forumImg: String,
                   @SerializedName("content") var content: String,
                   @SerializedName("my_content") var myContent: String?,
                   @SerializedName("add_time") var time: String,
                   @SerializedName("comment_id") var commentId: Int,
                   @SerializedName("type") var type: Int)
