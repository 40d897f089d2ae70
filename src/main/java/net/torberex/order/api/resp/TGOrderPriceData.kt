/*
 * Wraps the priced order, which Gson reads from the JSON key "order".
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.TGOrderConfirmPrice

data class TGOrderPriceData(
    @SerializedName("order")
    var order: TGOrderConfirmPrice
)
