/*
 * Wraps the RxBus singleton so goods screens can publish and receive cart and category events
 * without using the bus directly. Each subscribe method registers a subscribeSticky callback keyed
 * by the subscriber object. The callback takes the payload out of the event and passes it to a
 * lambda, or to the fragment's setInitId. The send methods post a new event instance through plain
 * post. unregister drops whatever was registered under that subscriber.
 */
package net.torberex.goods.event

import com.blankj.rxbus.RxBus
import net.torberex.goods.ui.fragment.CategoryFragment
import net.torberex.provider.event.SetCategroyIndexEvent

object GoodsBus {

    /**
     * Pass the same object that was given as subscriber, since the bus tracks callbacks by that
     * object.
     */
    fun unregister(any: Any) {
        RxBus.getDefault().unregister(any)
    }

    /**
     * 订阅分类索引事件, 收到后设置CategoryFragment的初始分类id
     */
    fun subscribeToCategoryFragent(fragment: CategoryFragment) {
        // The fragment acts as both the subscriber key and the receiver of the event's id.
        RxBus.getDefault().subscribeSticky(fragment, object : RxBus.Callback<SetCategroyIndexEvent>() { override fun onEvent(t: SetCategroyIndexEvent) = fragment.setInitId(t.id) })
    }

    fun subscribeUpdateCartTotalPriceEvent(subscriber: Any, method: () -> Unit) {
        RxBus.getDefault().subscribeSticky(subscriber, object : RxBus.Callback<UpdateCartTotalPriceEvent>() { override fun onEvent(t: UpdateCartTotalPriceEvent) = method.invoke() })
    }

    fun subscribeCartAllCheckedEvent(subscriber: Any, method: (Boolean) -> Unit) {
        RxBus.getDefault().subscribeSticky(subscriber, object : RxBus.Callback<CartAllCheckedEvent>() { override fun onEvent(t: CartAllCheckedEvent) = method.invoke(t.isAllChecked) })
    }

    fun subscribeCartRemoveEvent(subscriber: Any, method: (Int) -> Unit) {
        RxBus.getDefault().subscribeSticky(subscriber, object : RxBus.Callback<CartRemoveEvent>() { override fun onEvent(t: CartRemoveEvent) = method.invoke(t.position) })
    }

    fun sendUpdateCartTotalPriceEvent() {
        RxBus.getDefault().post(UpdateCartTotalPriceEvent())
    }

    fun sendCartAllCheckedEvent(check: Boolean) {
        RxBus.getDefault().post(CartAllCheckedEvent(check))
    }

    fun sendCartRemoveEvent(position: Int) {
        RxBus.getDefault().post(CartRemoveEvent(position))
    }

}
