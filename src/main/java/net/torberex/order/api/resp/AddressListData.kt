/*
 * Holds a Gson-parsed response whose JSON "address" array fills addrs.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.Address

data class AddressListData(
        @SerializedName("address")
        var addrs: List<Address>
)
