/*
 * Holds one list of Shop entries from key store, with totalpage read into total.
 */
package net.torberex.saltmall.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.saltmall.bean.Shop

data class ShopListData(@SerializedName("totalpage") var total: Int,
                        @SerializedName("store") var shops: List<Shop>)
