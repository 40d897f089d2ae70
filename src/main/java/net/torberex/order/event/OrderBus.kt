package net.torberex.order.event

import com.blankj.rxbus.RxBus

import net.torberex.order.ui.order.OrderListFragment

object OrderBus {
    /**
     * Call from the fragment's teardown so RxBus drops its callback.
     */
    fun unregister(subscriber: Any){
        RxBus.getDefault().unregister(subscriber)
    }
    fun subscribeToOrderListFragent(fragment: OrderListFragment, method: () -> Unit) {
        // Sticky subscription, but sendOrderStatusChange posts a plain event: only the fragments
        // registered at that time run method; one made later loads fresh data when first shown.
        RxBus.getDefault().subscribeSticky(fragment, object : RxBus.Callback<OrderStatusChangeEvent>() {
            override fun onEvent(event: OrderStatusChangeEvent) {
                method()
            }
        })
    }

    fun sendOrderStatusChange() {
        RxBus.getDefault().post(OrderStatusChangeEvent())
    }

}
