package net.torberex.goods.event

/**
 * 更新购物车信息事件
 */
class UpdateCartTotalPriceEvent
