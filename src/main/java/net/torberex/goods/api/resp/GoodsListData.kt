/*
 * Holds one page of a goods list plus the total page count; goods is nullable.
 */
package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.Goods

data class GoodsListData(
    @SerializedName("totalpage")
    var total: Int,
    @SerializedName("list")
    var goods: MutableList<Goods>? = mutableListOf()
)
