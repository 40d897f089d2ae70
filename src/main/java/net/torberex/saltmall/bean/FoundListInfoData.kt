/*
 * Holds one page of forum posts plus the page count from totalpage.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundListInfoData(
    @SerializedName("list")
    var list: List<FoundListInfo>,
    @SerializedName("totalpage")
    var total: Int
)
