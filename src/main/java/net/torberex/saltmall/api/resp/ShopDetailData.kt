/*
 * Wraps a single Shop read from the JSON key info.
 */
package net.torberex.saltmall.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.saltmall.bean.Shop

data class ShopDetailData(@SerializedName("info") var shop: Shop)
