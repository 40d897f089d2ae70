/*
 * Wraps the list of goods tickets read from the JSON key ticket.
 */
package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.GoodsTicket

data class GoodsTicketsData(
    @SerializedName("ticket")
    var tickets: List<GoodsTicket>
)
