/*
 * Holds a goods detail reply: the product, its share info and whether it is collected.
 */
package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.Goods
import net.torberex.goods.bean.GoodsShare

/**
 * Gson fills each field from the JSON key named in its annotation.
 */
data class GoodsDetailData(
    @SerializedName("pro")
    var good: Goods,
    @SerializedName("share")
    var share: GoodsShare,
    @SerializedName("pro_is_collect")
    var isCollect: Boolean,
    @SerializedName("collect_id")
    var collectId: Int
)
