package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.CartGoods

/**
 * 购物车列表
 */

data class GoodsCartData(
    @SerializedName("list")
    var goods: List<CartGoods>
)
