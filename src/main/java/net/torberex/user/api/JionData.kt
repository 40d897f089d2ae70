/*
 * Gson model for a response holding a status code, a submitted flag, user details and a rule list.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName

data class JionData(
        @SerializedName("status")
        var status: Int,
        @SerializedName("is_shenqing")
        var isSubmit: Boolean,
        @SerializedName("user")
        var user: JionUser,
        @SerializedName("rule")
        var info: List<JionInfo>
)
