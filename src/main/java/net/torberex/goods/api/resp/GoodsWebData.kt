package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

/**
 * 商品详情图文数据
 */
data class GoodsWebData(
    @SerializedName("content")
    var htmlData: String
)
