/*
 * Holds one points entry that Gson fills from JSON; the JSON key point maps to score, and opt
 * stays a plain Int.
 */
package net.torberex.user.bean

import com.google.gson.annotations.SerializedName

data class Score(
    @SerializedName("id")
    var id: Int,
    @SerializedName("user_id")
    var userId: Int,
    @SerializedName("title")
    var title: String,
    @SerializedName("add_time")
    var time: String,
    @SerializedName("opt")
    var opt: Int,
    @SerializedName("point")
    var score: Int
)
