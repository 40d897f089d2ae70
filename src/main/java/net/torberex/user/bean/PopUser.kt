/*
 * Holds a user summary that Gson fills from JSON, with the img_url key stored in avater.
 */
package net.torberex.user.bean

import com.google.gson.annotations.SerializedName

data class PopUser(
    @SerializedName("user_name")
    var name: String,
    @SerializedName("mobile")
    var mobile: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("img_url")
    var avater: String
)
