package net.torberex.goods.event

/**
 * 购物车移除事件
 */
class CartRemoveEvent(val position:Int)
