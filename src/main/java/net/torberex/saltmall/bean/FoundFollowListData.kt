/*
 * Gson maps a follow page: "list" becomes Follow items and "totalpage" fills total.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundFollowListData(
    @SerializedName("list")
    var list: List<Follow>,
    @SerializedName("totalpage")
    var total: Int
)
