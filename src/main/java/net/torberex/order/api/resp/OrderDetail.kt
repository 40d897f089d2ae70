/*
 * Holds one order's header as Gson reads it from a JSON response, filling each property from the
 * key named in its SerializedName annotation rather than from the property name. Money amounts and
 * times stay as the strings the server sends. Status and pay type each arrive both as an integer
 * code and as a display string.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName

/**
 * Only ems, read from express_info, is declared nullable, so only it can hold null under Kotlin's
 * types.
 */
data class OrderDetail(@SerializedName("id") var id: Int,
                       @SerializedName("order_cn") var orderId: String,
                       @SerializedName("order_total_money") var curPrice: String,
                       @SerializedName("order_pro_money") var totalPrice: String,
                       @SerializedName("order_freight") var freight: String,
                       @SerializedName("ticket_money") var ticket: String,
                       @SerializedName("point_scale_money") var score: String,
                       @SerializedName("order_status") var status: Int,
                       @SerializedName("order_status_str") var statusStr: String,
                       @SerializedName("pay_type_str") var payTypeStr: String,
                       @SerializedName("pay_type") var payType: Int,
                       @SerializedName("pay_time") var payTime: String,
                       @SerializedName("order_time") var orderTime: String,
                       @SerializedName("order_top_str") var payLeftTime: String,
                       @SerializedName("address_name") var addressName: String,
                       @SerializedName("address_str") var addressStr: String,
                       @SerializedName("express_info") var ems: String?,
                       @SerializedName("address_tel") var addressTel: String)
