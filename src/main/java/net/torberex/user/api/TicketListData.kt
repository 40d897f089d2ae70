/*
 * One page of Ticket entries together with the total page count.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName
import net.torberex.user.bean.Ticket

/**
 * tickets comes from the JSON key list, and total comes from totalpage.
 */
data class TicketListData(
        @SerializedName("list")
        var tickets: List<Ticket>,
        @SerializedName("totalpage")
        var total: Int
)
