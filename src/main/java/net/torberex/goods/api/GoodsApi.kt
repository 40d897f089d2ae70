/*
 * Wraps the goods, cart, collect, rob and ticket endpoints as EasyHttp POST requests on paths
 * relative to EasyHttp's base URL. Each function puts its arguments into form parameters, turning
 * numbers into strings. It returns the Observable from execute, typed to a response class, or to
 * String where the body is not modelled. The object keeps no state, so the calls do not depend on
 * one another's order.
 */
package net.torberex.goods.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zhouyou.http.EasyHttp
import io.reactivex.Observable
import net.torberex.goods.api.resp.GoodsCartData
import net.torberex.goods.api.resp.GoodsDetailCommentData
import net.torberex.goods.api.resp.GoodsDetailData
import net.torberex.goods.api.resp.GoodsListData
import net.torberex.goods.api.resp.GoodsTicketsData
import net.torberex.goods.api.resp.GoodsWebData
import net.torberex.goods.api.resp.RobTabData
import net.torberex.goods.api.resp.TGData
import net.torberex.goods.api.resp.TGDetailData
import net.torberex.goods.bean.CartGoods
import net.torberex.goods.bean.CategroyResp

object GoodsApi {
    private const val URL_GOODS_TG_LIST = "/app/index/group"

    private const val URL_GOODS_TG_DETAIL = "/app/product/group_info"

    private const val URL_GOODS_SEARCH_LIST = "/app/product/pro_list"

    private const val URL_GOODS_CATEGORY = "/app/product/type"

    private const val URL_GOODS_WEB_INFO = "/app/product/product_content"

    private const val URL_GOODS_DETAIL_INFO = "/app/product/product_info"

    private const val URL_GOODS_COMMENT_LIST = "/app/product/product_comment"

    private const val URL_GOODS_ADD_TO_CART = "/app/order/cart_add"

    private const val URL_GOODS_CARTS = "/app/order/cart"

    private const val URL_GOODS_CARTS_SAVE = "/app/order/order_cart_save"

    private const val URL_GOODS_CARTS_DEL = "/app/order/cart_del"

    private const val URL_GOODS_COLLECT = "/app/user/user_add_pro"

    private const val URL_GOODS_COLLECT_DEL = "/app/user/user_product_del"

    private const val URL_GOODS_COLLECT_LIST = "/app/user/user_product"

    private const val URL_GOODS_ROB_TAB = "/app/index/rob"

    private const val URL_GOODS_ROB_GOODS = "/app/index/rob_product"

    private const val URL_GOODS_TICKET_GET = "/app/user/user_add_ticket"

    private const val URL_GOODS_TICKETS = "/app/product/get_ticket_list"

    fun getCategorys() = EasyHttp.post(URL_GOODS_CATEGORY).execute(CategroyResp::class.java)

    /**
     * Optional filters are left out rather than sent empty: a null or empty keyword drops "title",
     * and catId -1 drops "type_id". Page, sort field and order are always sent, so
     * searchGoodsList(null, -1, 1) posts only page=1, t=d and sort=desc.
     */
    fun searchGoodsList(
        keyword: String?,
        catId: Int,
        page: Int,
        sortType: String? = "d",
        sort: String? = "desc"
    ): Observable<GoodsListData> {
        val mRequest = EasyHttp.post(URL_GOODS_SEARCH_LIST)
        if (!keyword.isNullOrEmpty()) {
            mRequest.params("title", keyword)
        }
        if (catId != -1) {
            mRequest.params("type_id", catId.toString())
        }
        mRequest.params("page", page.toString())
        mRequest.params("t", sortType)
        mRequest.params("sort", sort)
        return mRequest.execute(GoodsListData::class.java)
    }

    /**
     * The title is always sent, so with the default the server receives an empty title parameter
     * instead of none.
     */
    fun getTgList(title: String = "") =
        EasyHttp.post(URL_GOODS_TG_LIST)
            .params("title", title)
            .execute(TGData::class.java)

    fun getTgDetail(id: Int) =
        EasyHttp.post(URL_GOODS_TG_DETAIL).params("id", id.toString())
            .execute(TGDetailData::class.java)

    fun getGoodsWebInfo(gid: Int) =
        EasyHttp.post(URL_GOODS_WEB_INFO)
            .params("pro_id", gid.toString())
            .execute(GoodsWebData::class.java)

    fun getGoodsDetailInfo(gid: Int) =
        EasyHttp.post(URL_GOODS_DETAIL_INFO)
            .params("pro_id", gid.toString())
            .execute(GoodsDetailData::class.java)

    fun getGoodsDetailCommment(gid: Int, page: Int) =
        EasyHttp.post(URL_GOODS_COMMENT_LIST)
            .params("pro_id", gid.toString())
            .params("page", page.toString())
            .execute(GoodsDetailCommentData::class.java)

    /**
     * Maps gid to pro_id, specId to gg_id and count to num, while type is forwarded unchanged.
     */
    fun addToCart(gid: Int, specId: Int, count: Int, type: Int) = EasyHttp.post(URL_GOODS_ADD_TO_CART)
        .params("pro_id", gid.toString())
        .params("gg_id", specId.toString())
        .params("num", count.toString())
        .params("type", type.toString()).execute(String::class.java)

    fun getCartGoods() = EasyHttp.post(URL_GOODS_CARTS).execute(GoodsCartData::class.java)

    /**
     * Sends the whole list as one JSON array string in the "json" parameter, with one object per
     * item holding its cart id and count. Items with cartId 5, count 2 and cartId 9, count 1 give
     * [{"id":5,"num":2},{"id":9,"num":1}], and an empty list sends [].
     */
    fun saveCartGoods(goods: List<CartGoods>): Observable<String> {
        val jsonArray = JsonArray()
        goods.forEach {
            val jsonObject = JsonObject()
            jsonObject.addProperty("id", it.cartId)
            jsonObject.addProperty("num", it.count)
            jsonArray.add(jsonObject)
        }

        return EasyHttp.post(URL_GOODS_CARTS_SAVE)
            .params("json", jsonArray.toString())
            .execute(String::class.java)

    }

    fun delCartGoods(id: Int) = EasyHttp.post(URL_GOODS_CARTS_DEL)
        .params("id", id.toString()).execute(String::class.java)

    fun collectGoods(gid: Int) = EasyHttp.post(URL_GOODS_COLLECT)
        .params("pro_id", gid.toString()).execute(String::class.java)

    /**
     * Unlike collectGoods, the id goes out under "id" rather than "pro_id".
     */
    fun delCollectGoods(gid: Int) = EasyHttp.post(URL_GOODS_COLLECT_DEL)
        .params("id", gid.toString()).execute(String::class.java)

    /**
     * The collect list is parsed into the same GoodsListData type as search and rob goods results.
     */
    fun getCollectList(page: Int) = EasyHttp.post(URL_GOODS_COLLECT_LIST)
        .params("page", page.toString()).execute(GoodsListData::class.java)

    fun getRobTabs() = EasyHttp.post(URL_GOODS_ROB_TAB).execute(RobTabData::class.java)

    fun getRobGoods(id: Int) =
        EasyHttp.post(URL_GOODS_ROB_GOODS).params("id", id.toString()).execute(
            GoodsListData::class.java
        )

    fun getTicket(id: Int) =
        EasyHttp.post(URL_GOODS_TICKET_GET).params("ticket_id", id.toString()).execute(
            String::class.java
        )

    fun getTickets() = EasyHttp.post(URL_GOODS_TICKETS).execute(GoodsTicketsData::class.java)
}
