/*
 * Holds WeChat Pay request parameters that Gson fills from lowercase JSON keys such as noncestr
 * and prepayid.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName

/**
 * All six values, the timestamp included, are typed as String.
 */
data class WXPayInfo(
    @SerializedName("noncestr")
    var nonceStr: String, //随机字符串
    @SerializedName("partnerid")
    var partnerId: String, //商家id
    @SerializedName("sign")
    var sign: String,
    @SerializedName("timestamp")
    var timeStamp: String,
    @SerializedName("prepayid")
    var prepayId: String, //预支付订单
    @SerializedName("packageValue")
    var packageValue: String
)
