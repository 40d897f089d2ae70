package net.torberex.saltmall.bus

/**
 * 获取优惠券的RxBus事件
 * @param id 优惠券id
 */
data class OnGetTicketEvent(val id: Int) {
}
