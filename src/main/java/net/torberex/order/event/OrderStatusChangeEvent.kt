package net.torberex.order.event

/**
 * 订单状态改变订阅
 */
class OrderStatusChangeEvent{

}
