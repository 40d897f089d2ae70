/*
 * Wraps the OrderConfirmPrice that a response carries under its order key.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.order.bean.OrderConfirmPrice

data class OrderPriceData(@SerializedName("order") var order: OrderConfirmPrice)
