/*
 * One page of Video items plus the total page count from totalpage.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class FoundVideoListData(
    @SerializedName("list")
    var list: List<Video>,
    @SerializedName("totalpage")
    var total: Int
)
