/*
 * One page of Score entries, with the total page count, the user's point balance and rule text.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName
import net.torberex.user.bean.Score

/**
 * detial comes from rule and starts as an empty list when this object is built in code without it.
 */
data class ScoreData(
        @SerializedName("totalpage")
        var total: Int,
        @SerializedName("point")
        var score: Int,
        @SerializedName("list")
        var list: List<Score>,
        @SerializedName("rule")
        var detial: List<String> = ArrayList()
)
