/*
 * Holds one refunded product row that Gson reads from JSON, with each property bound to its wire
 * key through @SerializedName.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

/**
 * Every amount, count and time is kept as a String, so callers must parse it before doing any
 * arithmetic.
 */
data class OrderTuihuoGood(
    @SerializedName("order_cn")
    var orderCn: String,
    @SerializedName("img_url")
    var img: String,
    @SerializedName("pro_name")
    var name: String,
    @SerializedName("refund_time")
    var time: String,
    @SerializedName("gg_name")
    var spec: String,
    @SerializedName("money")
    var money: String,
    @SerializedName("refund_status_str")
    var status: String,
    @SerializedName("refund_num")
    var num: String,
    @SerializedName("shihfu_money")
    var shihfuMoney: String,
    @SerializedName("shitui_money")
    var shituiMoney: String
)
