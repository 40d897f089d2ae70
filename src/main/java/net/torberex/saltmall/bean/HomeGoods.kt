/*
 * Holds one home product parsed by Gson, with prices kept as strings: "pro_money" fills curMoney
 * and "yuan_money" fills oldMoney.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class HomeGoods(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title")
    var title: String,
    @SerializedName("pro_money")
    var curMoney: String,
    @SerializedName("yuan_money")
    var oldMoney: String,
    @SerializedName("img_url")
    var img: String,
)
