/*
 * Pairs one page of WalletShouru rows with totalpage, read into total.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName

data class WalletShouruListData(@SerializedName("list") var list: List<WalletShouru>, @SerializedName("totalpage") var total: Int)
