/*
 * One page of PopUser entries together with the total page count.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName
import net.torberex.user.bean.PopUser

/**
 * The total property is read from the JSON key totalpage.
 */
data class PopUserData(
        @SerializedName("totalpage")
        var total: Int,
        @SerializedName("list")
        var list: List<PopUser>
)
