/*
 * Gson-mapped entry with title and id, plus an isSelect flag defaulting to false.
 */
package net.torberex.order.bean

import com.google.gson.annotations.SerializedName

data class OrderConfirmTicket(
    @SerializedName("title")
    var name: String,
    @SerializedName("id")
    var id: Int,
    var isSelect: Boolean = false
)
