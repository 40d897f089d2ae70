package net.torberex.user.api

import com.google.gson.annotations.SerializedName

import java.util.HashMap

/**
 * The "user" object is kept as a string map, so a missing key gives an empty string from the
 * getters below, never null.
 */
data class WalletData(@SerializedName("user") var data: HashMap<String, String>, @SerializedName("url") var url: String) {

    fun getYue(): String {
        return data["sur_money"] ?: ""
    }

    fun getTotal() : String {
        return data["user_total_money"] ?: ""
    }

    fun getTixian(): String {
        return data["withdraw_total_money"] ?: ""
    }
}
