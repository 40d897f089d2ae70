/*
 * Gson-mapped points option (title, point, money) plus an isSelect flag that stays false unless
 * set.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

data class OrderConfirmScore(
    @SerializedName("title")
    var name: String,
    @SerializedName("point")
    var score: Int,
    @SerializedName("money")
    var money: String,
    var isSelect: Boolean = false
)
