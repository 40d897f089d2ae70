/*
 * Describes one refund order that Gson builds from JSON, carrying its products as a nested list of
 * OrderGoods.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

/**
 * Time, total and status are declared nullable, so readers must handle null for them.
 */
data class OrderTuikuan(
    @SerializedName("order_cn")
    var orderId: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("order_product_num")
    var count: Int = 0,
    @SerializedName("refund_time")
    var orderTime: String?,
    @SerializedName("order_total_money")
    var totalMoney: String?,
    @SerializedName("refund_status_str")
    var statusStr: String?,
    @SerializedName("product")
    var goods: List<OrderGoods>)
