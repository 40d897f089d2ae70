/*
 * Holds a TG goods detail reply: the goods under key group plus its share data.
 */
package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.GoodsShare
import net.torberex.goods.bean.TGGoods

data class TGDetailData(
    @SerializedName("group")
    var goods: TGGoods,
    @SerializedName("share")
    var share: GoodsShare
)
