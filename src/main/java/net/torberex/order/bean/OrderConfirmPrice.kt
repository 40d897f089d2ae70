/*
 * Price totals Gson reads from snake_case JSON keys; money amounts stay strings, and only the
 * goods count is an Int.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

data class OrderConfirmPrice(
    @SerializedName("total_order")
    var totalPrice: String,
    @SerializedName("order_pro")
    var orderPrice: String,
    @SerializedName("total_num")
    var goodsCount: Int,
    @SerializedName("freight")
    var freightPrice: String,
    @SerializedName("ticket_money")
    var ticketMoney: String
)
