/*
 * One page of Msg items together with the total page count.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName
import net.torberex.user.bean.Msg

/**
 * The total property is read from the JSON key totalpage.
 */
data class MsgData(
        @SerializedName("totalpage")
        var total: Int,
        @SerializedName("list")
        var list: List<Msg>
)
