/*
 * Central table of ARouter path strings, grouped into nested classes whose companion constants are
 * compile-time values usable in annotations and in AppRouter or afterLogin. The first segment of
 * each path is its ARouter group, and each constant must equal the path the target screen
 * registers, character for character, or navigation finds no route.
 */
package net.torberex.provider

object RouterPath {
    class MainCenter {
        companion object {
            const val PATH_MAIN = "/mainCenter/main"
        }
    }

    class UserCenter {
        companion object {
            const val PATH_LOGIN = "/userCenter/login"
            const val PATH_MSG_LIST = "/userCenter/msglist"
        }
    }

    class GoodsCenter {
        companion object {
            const val PATH_GOODS_LIST = "/goods/goodslist"
            /**
             * The spelling here is the key itself; changing it breaks lookups unless the target's
             * registered path changes with it.
             */
            const val PATH_GOODS_DETAIL = "/goods/goodsDetial"
            const val PATH_SEARCH = "/goods/search"
            const val PATH_COLLECT_LIST = "/goods/collectList"
            const val PATH_ROB = "/goods/rob"
            const val PATH_TG = "/goods/tg"
        }
    }

    class OrderCenter {
        companion object {
            const val PATH_ORDER_DETAIL = "/orderCenter/detail"
            const val PATH_ADDRESS_LIST = "/orderCenter/addressList"
            const val PATH_ORDER_CONFIRM = "/orderCenter/confirm"
            const val PATH_ORDER_LIST = "/orderCenter/orderList"
            const val PATH_ORDER_CONFIRM_TG = "/orderCenter/confirmTG"
            const val PATH_ORDER_SHOUHOU = "/orderCenter/shouhou"
        }
    }

    class PaySDK {
        companion object {
            const val PATH_PAY = "/paySDK/pay"
        }
    }

    class MessageCenter {
        companion object {
            const val PATH_MESSAGE_PUSH = "/messageCenter/push"
            const val PATH_MESSAGE_ORDER = "/messageCenter/order"
        }
    }
}
