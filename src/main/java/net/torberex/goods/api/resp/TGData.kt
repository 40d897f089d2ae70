package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.TGAct
import net.torberex.goods.bean.TGBanner
import net.torberex.goods.bean.TGListGoods

/**
 * 团购数据
 */
data class TGData(
    @SerializedName("group")
    var goods: List<TGListGoods>,
    @SerializedName("act")
    var act: TGAct,
    @SerializedName("banner")
    var banner: List<TGBanner>,
    @SerializedName("totalpage")
    var total: Int
)
