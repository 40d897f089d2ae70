/*
 * Gson maps a dynamic page: "list" becomes Dynamic items and "totalpage" fills total.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundDynamicListData(
    @SerializedName("list")
    var list: List<Dynamic>,
    @SerializedName("totalpage")
    var total: Int
)
