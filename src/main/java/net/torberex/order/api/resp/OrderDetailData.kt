/*
 * Pairs an order's product list with its OrderDetail header, read from the product and order keys.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.order.bean.OrderGoods

data class OrderDetailData(@SerializedName("product") var goods: List<OrderGoods>,
                           @SerializedName("order") var order: OrderDetail)
