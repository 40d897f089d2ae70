/*
 * Gson maps the JSON "list" array to OrderTuikuan entries, and total carries the "totalpage"
 * value.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.OrderTuikuan

data class OrdeTuikuanListData(
        @SerializedName("list")
        var list: List<OrderTuikuan>,
        @SerializedName("totalpage")
        var total: Int
)
