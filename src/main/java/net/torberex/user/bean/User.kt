/*
 * Gson fills user_id and an optional nested UserInfo, which defaults to null.
 */
package net.torberex.user.bean

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("user_id")
    var id: Int,

    @SerializedName("user")
    var user: UserInfo? = null
)
