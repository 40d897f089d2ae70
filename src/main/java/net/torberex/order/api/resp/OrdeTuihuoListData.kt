/*
 * Gson maps the JSON "list" array to the OrderTuihuoGood goods, and total carries the "totalpage"
 * value.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.OrderTuihuoGood

data class OrdeTuihuoListData(
        @SerializedName("list")
        var goods: List<OrderTuihuoGood>,
        @SerializedName("totalpage")
        var total: Int
)
