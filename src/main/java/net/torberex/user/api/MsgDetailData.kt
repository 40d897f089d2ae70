/*
 * Wraps the single Msg that the JSON object carries under notice.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName
import net.torberex.user.bean.Msg

data class MsgDetailData(
        @SerializedName("notice")
        var msg: Msg
)
