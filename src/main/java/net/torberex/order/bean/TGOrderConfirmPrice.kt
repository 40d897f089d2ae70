/*
 * Carries the price summary for confirming an order, mapped by Gson from JSON keys via
 * @SerializedName.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

/**
 * Only goodsCount is numeric; the prices and scale stay Strings.
 */
data class TGOrderConfirmPrice(
    @SerializedName("total_order")
    var totalPrice: String,
    @SerializedName("order_pro")
    var orderPrice: String,
    @SerializedName("total_num")
    var goodsCount: Int,
    @SerializedName("freight")
    var freightPrice: String,
    @SerializedName("scale")
    var scale: String
    )
