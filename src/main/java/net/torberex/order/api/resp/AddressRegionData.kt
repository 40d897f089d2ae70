/*
 * Holds a Gson-parsed response whose JSON "area" array fills regions.
 */
package net.torberex.order.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.order.bean.AddrRegion

data class AddressRegionData(
        @SerializedName("area")
        var regions: List<AddrRegion>
)
