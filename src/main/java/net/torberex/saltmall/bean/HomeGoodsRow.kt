/*
 * Wraps a possibly null goods list that HomeItemEntity turns into one GOODS item.
 */
package net.torberex.saltmall.bean

data class HomeGoodsRow(
    val goods: List<HomeGoods>?
)
