/*
 * Gson-parsed payload that bundles the goods list with an address, ticket and point options, and
 * the point_str text, each read from its own JSON key.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.Address
import net.torberex.order.bean.OrderConfirmScore
import net.torberex.order.bean.OrderConfirmTicket
import net.torberex.order.bean.OrderGoods

data class OrderConfirmDetailData(
        @SerializedName("list")
        var goods: List<OrderGoods>,
        @SerializedName("address")
        var address: Address?,
        @SerializedName("ticket")
        var tickets: List<OrderConfirmTicket>?,
        @SerializedName("point")
        var scores: List<OrderConfirmScore>?,
        @SerializedName("point_str")
        var scoreStr: String
)
