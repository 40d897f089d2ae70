/*
 * Holds one spec of a goods item as Gson reads it from JSON.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class GoodsSpec(@SerializedName("gg_id") var specId: Int
                , @SerializedName("money") var price: String
                , @SerializedName("gg_name") var specName: String
                , @SerializedName("stock") var stock: Int
                , var curCount: Int)
