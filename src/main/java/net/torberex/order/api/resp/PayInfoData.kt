/*
 * Carries an order's total and its payment data; alipay and wechat are nullable, so either may be
 * null.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName

data class PayInfoData(@SerializedName("order_total_money") var price: String,
                       @SerializedName("alipay") var alipay: String?,
                       @SerializedName("wechat") var wxPayInfo: WXPayInfo?)
