/*
 * Wraps ARouter navigation for the app's screens: each function looks up a path constant in
 * RouterPath, attaches its arguments as extras under fixed string keys, and calls navigation().
 * The receiving screen must read the same key and type, such as an Int under "index", or it gets
 * its own default. Nothing is returned and no result is awaited.
 */
package net.torberex.provider

import com.alibaba.android.arouter.launcher.ARouter

object AppRouter {
    /**
     * index is sent under the key "index"; gotoOrderList uses the same key name for a different
     * route.
     */
    fun gotoMain(index: Int) {
        ARouter.getInstance()
                .build(RouterPath.MainCenter.PATH_MAIN)
                .withInt("index", index)
                .navigation()
    }

    fun gotoSearch() {
        ARouter.getInstance()
                .build(RouterPath.GoodsCenter.PATH_SEARCH)
                .navigation()
    }

    fun gotoMsg() {
        ARouter.getInstance()
                .build(RouterPath.UserCenter.PATH_MSG_LIST)
                .navigation()
    }

    /**
     * Both extras are always sent, so a call with only catId still carries keyword "" and a call
     * with only keyword carries catId -1; keyword may also be null.
     */
    fun gotoGoodsList(keyword: String? = "", catId: Int = -1) {
        ARouter.getInstance()
                .build(RouterPath.GoodsCenter.PATH_GOODS_LIST)
                .withInt("catId", catId)
                .withString("keyword", keyword)
                .navigation()
    }

    fun gotoGoodsDetail(gid: Int) {
        // A gid of 0 is treated as no goods, and the call then does nothing, without any notice to
        // the caller.
        if (gid != 0)
            ARouter.getInstance()
                    .build(RouterPath.GoodsCenter.PATH_GOODS_DETAIL)
                    .withInt("gid", gid)
                    .navigation()
    }

    fun gotoOrderDetail(id: Int) {
        ARouter.getInstance()
                .build(RouterPath.OrderCenter.PATH_ORDER_DETAIL)
                .withInt("id", id)
                .navigation()
    }

    /**
     * With the defaults the address list gets isSelect false and selectId 0.
     */
    fun gotoAddressList(isSelect: Boolean = false, selectId: Int = 0) {
        ARouter.getInstance()
                .build(RouterPath.OrderCenter.PATH_ADDRESS_LIST)
                .withBoolean("isSelect", isSelect)
                .withInt("selectId", selectId)
                .navigation()
    }

    fun gotoOrderConfirm(type: Int = 2) {
        ARouter.getInstance()
                .build(RouterPath.OrderCenter.PATH_ORDER_CONFIRM)
                .withInt("type", type)
                .navigation()
    }

    fun gotoOrderConfirmTG(id: Int) {
        ARouter.getInstance()
                .build(RouterPath.OrderCenter.PATH_ORDER_CONFIRM_TG)
                .withInt("id", id)
                .navigation()
    }

    fun gotoCollectList() {
        ARouter.getInstance()
                .build(RouterPath.GoodsCenter.PATH_COLLECT_LIST)
                .navigation()
    }

    fun gotoOrderList(index: Int = 0) {
        ARouter.getInstance()
                .build(RouterPath.OrderCenter.PATH_ORDER_LIST)
                .withInt("index", index)
                .navigation()
    }

    fun gotoRob() {
        ARouter.getInstance()
                .build(RouterPath.GoodsCenter.PATH_ROB)
                .navigation()
    }

    fun gotoTg() {
        ARouter.getInstance()
                .build(RouterPath.GoodsCenter.PATH_TG)
                .navigation()
    }

    fun gotoShouhou() {
        ARouter.getInstance()
                .build(RouterPath.OrderCenter.PATH_ORDER_SHOUHOU)
                .navigation()
    }
}
