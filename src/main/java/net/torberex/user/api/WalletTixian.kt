/*
 * Holds one withdrawal record that Gson fills from JSON, keeping status, amount and time as
 * strings.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName

data class WalletTixian(
    @SerializedName("withdraw_status")
    var status: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("withdraw_money")
    var money: String,
    @SerializedName("add_time")
    var time: String
)
