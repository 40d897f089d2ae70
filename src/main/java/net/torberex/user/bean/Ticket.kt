/*
 * Gson fills this from JSON: both amounts stay strings, and use_type lands in isUse as an Int.
 */
package net.torberex.user.bean

import com.google.gson.annotations.SerializedName

data class Ticket(
    @SerializedName("jian_money")
    var disMoney: String,
    @SerializedName("man_money")
    var conMoney: String,
    @SerializedName("time_str")
    var time: String,
    @SerializedName("use_type")
    var isUse: Int
)
