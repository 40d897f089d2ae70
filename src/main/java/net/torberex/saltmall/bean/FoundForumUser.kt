/*
 * Gson model for a post's author, read from the id, user_name, is_follow and img_url keys.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundForumUser(
    @SerializedName("id")
    var id: Int,
    @SerializedName("user_name")
    var name: String,
    @SerializedName("is_follow")
    var isFollow: Boolean,
    @SerializedName("img_url")
    var avater: String
)
