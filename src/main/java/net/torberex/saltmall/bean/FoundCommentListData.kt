/*
 * Gson maps a comment page: "list" becomes FoundComment items and "totalpage" fills total.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundCommentListData(
    @SerializedName("list")
    var list: List<FoundComment>,
    @SerializedName("totalpage")
    var total: Int
)
