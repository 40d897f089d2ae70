/*
 * Holds the Gson-parsed order confirmation detail, mapping the JSON keys list, address, point and
 * point_str onto goods, address, score options and score text.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.Address
import net.torberex.order.bean.OrderConfirmScore
import net.torberex.order.bean.TGOrderGoods

data class TGOrderConfirmDetailData(
    @SerializedName("list")
    var goods: List<TGOrderGoods>,
    @SerializedName("address")
    var address: Address?,
    @SerializedName("point")
    var scores: List<OrderConfirmScore>?,
    @SerializedName("point_str")
    var scoreStr: String
)
