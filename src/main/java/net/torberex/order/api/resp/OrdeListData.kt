/*
 * Gson maps the JSON "order" array to orders, and total carries the "totalpage" value.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.Order

data class OrdeListData(
        @SerializedName("order")
        var orders: List<Order>,
        @SerializedName("totalpage")
        var total: Int
)
