/*
 * Gson-mapped comment record that nests its replies as further instances of the same type.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

/**
 * sub makes the type recursive, so Gson parses each nested "sub" array into FoundComment objects
 * at any depth. Both sub and replyUserName are nullable, so an absent key or a JSON null leaves
 * them null.
 */
data class FoundComment(@SerializedName("id") var id: Int,
                   @SerializedName("content") var content: String,
                   @SerializedName("img_url") var avater: String,
                   @SerializedName("comment_time") var time: String,
                   @SerializedName("zan_total") var zanCount: Int,
                   @SerializedName("is_zan") var isZan: Boolean,
                   @SerializedName("comment_user_id") var commentUserId: Int,
                   @SerializedName("user_name") var user: String,
                   @SerializedName("reply_user_name") var replyUserName: String?,
                   @SerializedName("sub") var sub: List<FoundComment>?)
