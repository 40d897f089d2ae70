/*
 * Gson fills one page of WalletTixian records plus the total page count.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName

data class WalletTixianListData(
    @SerializedName("list")
    var list: List<WalletTixian>,
    @SerializedName("totalpage")
    var total: Int
)
