/*
 * Holds a wallet reply: Gson fills the map from the JSON key user, and each getter reads one fixed
 * key from it.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class WalletData(@SerializedName("user") var data: HashMap<String, String>, @SerializedName("url") var url: String) {

    /**
     * A missing sur_money key gives "" rather than null.
     */
    val yue: String get() {
        return data["sur_money"] ?: ""
    }

    val total: String get() {
        return data["user_total_money"] ?: ""
    }

    val tixian: String get() {
        return data["withdraw_total_money"] ?: ""
    }
}
