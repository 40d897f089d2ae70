/*
 * Order record read from JSON by Gson: id strings, status code and display text, totals, payment
 * type, goods list and the order_top_str text held as payLeftTime.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

/**
 * Only status and count default to 0, so Kotlin callers must pass every other field, including the
 * goods list.
 */
data class Order(
    @SerializedName("order_cn") var orderId: String,
    @SerializedName("id") var id: Int,
    @SerializedName("order_status") var status: Int = 0,
    @SerializedName("order_product_num") var count: Int = 0,
    @SerializedName("order_time") var orderTime: String?,
    @SerializedName("order_total_money") var totalMoney: String?,
    @SerializedName("order_status_str") var statusStr: String?,
    @SerializedName("product") var goods: List<OrderGoods>,
    @SerializedName("pay_type") var payType: Int,
    @SerializedName("order_top_str") var payLeftTime: String?
)
