/*
 * Exposes the order endpoints as EasyHttp POST requests returning RxJava Observables. They cover
 * confirming an order, recalculating its price, creating it, fetching pay info, listing and
 * reading orders, changing their state, commenting with photos, and refund requests and lists. The
 * confirm, price and create steps come in two parallel sets. The plain calls carry type (and
 * ticket_id). The TG calls send an id to the order_group endpoints instead. Integers are sent as
 * strings, and calls that only acknowledge return the reply as a String.
 */
package net.torberex.order.api

import com.zhouyou.http.EasyHttp

import io.reactivex.Observable

import java.io.File

import net.torberex.common.adapter.ImageItem
import net.torberex.order.api.resp.OrdeListData
import net.torberex.order.api.resp.OrdeTuihuoListData
import net.torberex.order.api.resp.OrdeTuikuanListData
import net.torberex.order.api.resp.OrderConfirmDetailData
import net.torberex.order.api.resp.OrderDetailData
import net.torberex.order.api.resp.OrderPriceData
import net.torberex.order.api.resp.PayInfoData
import net.torberex.order.api.resp.TGOrderConfirmDetailData
import net.torberex.order.api.resp.TGOrderPriceData
import net.torberex.order.bean.Order

object OrderApi {
    private const val URL_ORDER_CONFIRM_DETAIL = "/app/order/order_cart_info"
    private const val URL_TGORDER_CONFIRM_DETAIL = "/app/order/order_group_info"

    private const val URL_ORDER_CONFIRM_UPDATE_PRICE = "/app/order/order_result"
    private const val URL_TGORDER_CONFIRM_UPDATE_PRICE = "/app/order/order_group_result"

    private const val URL_ORDER_CREATE_ORDER = "/app/order/order"
    private const val URL_ORDER_CREATE_ORDER_TG = "/app/order/group_order"
    private const val URL_ORDER_PAY_INFO = "/app/order/order_pay"
    private const val URL_ORDER_LIST = "/app/user/order_list"
    private const val URL_ORDER_DETAIL = "/app/user/order_info"
    private const val URL_ORDER_RECIVE = "/app/order/submit_get"
    private const val URL_ORDER_CANCEL = "/app/order/order_close"
    private const val URL_ORDER_DEL = "/app/order/order_del"
    private const val URL_ORDER_COMMENT = "/app/order/add_comment_save"
    private const val URL_ORDER_PAYBACK = "/app/order/order_refund_save"

    private const val URL_ORDER_TUIKUAN = "app/order/order_product_refund"
    private const val URL_ORDER_TUIKUAN_LIST="/app/refund/order_refund_list"
    private const val URL_ORDER_TUIHUO_LIST="/app/refund/order_refund_product_list"
    





    fun getOrderConfirmDetail(type:Int):Observable<OrderConfirmDetailData>{
        return EasyHttp.post(URL_ORDER_CONFIRM_DETAIL)
            .params("type",type.toString())
            .execute(OrderConfirmDetailData::class.java)
    }

    fun getTGOrderConfirmDetail(id:Int):Observable<TGOrderConfirmDetailData>{
        return EasyHttp.post(URL_TGORDER_CONFIRM_DETAIL)
            .params("id",id.toString())
            .execute(TGOrderConfirmDetailData::class.java)
    }


    /**
     * ticket_id and point default to 0 and are always posted, so omitting them sends "0" rather
     * than dropping the fields; e.g. updatePrice(2) posts type=2, ticket_id=0, point=0.
     */
    fun updatePrice(type:Int,ticket_id:Int = 0,point:Int = 0):Observable<OrderPriceData>{
        return EasyHttp.post(URL_ORDER_CONFIRM_UPDATE_PRICE)
            .params("type",type.toString())
            .params("ticket_id",ticket_id.toString())
            .params("point",point.toString())
            .execute(OrderPriceData::class.java)
    }

    fun updateTGPrice(id:Int,point:Int = 0):Observable<TGOrderPriceData>{
        return EasyHttp.post(URL_TGORDER_CONFIRM_UPDATE_PRICE)
            .params("id",id.toString())
            .params("point",point.toString())
            .execute(TGOrderPriceData::class.java)
    }

    /**
     * The defaulted ticket_id and point come before the required order_money and address_id, so a
     * caller that skips the defaults must pass those two by name; order_money is sent exactly as
     * given.
     */
    fun createOrder(type:Int,ticket_id:Int = 0,point:Int = 0,order_money:String,address_id:Int):Observable<Order>{
        return EasyHttp.post(URL_ORDER_CREATE_ORDER)
            .params("type",type.toString())
            .params("ticket_id",ticket_id.toString())
            .params("point",point.toString())
            .params("order_money",order_money)
            .params("address_id",address_id.toString())
            .execute(Order::class.java)
    }

    /**
     * Unlike createOrder, the amount is posted under order_total and no ticket_id is sent.
     */
    fun createTGOrder(id:Int,point:Int = 0,order_money:String,address_id:Int):Observable<Order>{
        return EasyHttp.post(URL_ORDER_CREATE_ORDER_TG)
            .params("id",id.toString())
            .params("point",point.toString())
            .params("order_total",order_money)
            .params("address_id",address_id.toString())
            .execute(Order::class.java)
    }

    /**
     * order_cn is passed through unchanged, while pay_type is turned into a string.
     */
    fun getPayInfo(order_cn:String,pay_type:Int):Observable<PayInfoData>{
        return EasyHttp.post(URL_ORDER_PAY_INFO)
            .params("pay_type",pay_type.toString())
            .params("order_cn",order_cn)
            .execute(PayInfoData::class.java)

    }

    /**
     * type is posted under the short key t, next to the page number.
     */
    fun getOrderList(type:Int,page:Int):Observable<OrdeListData>{
        return EasyHttp.post(URL_ORDER_LIST)
            .params("t",type.toString())
            .params("page",page.toString())
            .execute(OrdeListData::class.java)
    }

    fun getOrderDetail(id:Int):Observable<OrderDetailData>{
        return EasyHttp.post(URL_ORDER_DETAIL)
            .params("id",id.toString())
            .execute(OrderDetailData::class.java)
    }

    /**
     * This call, cancelOrder, delOrder and payBack each post only the id and return the reply as a
     * String.
     */
    fun sureRecive(id:Int):Observable<String>{
        return EasyHttp.post(URL_ORDER_RECIVE)
            .params("id",id.toString())
            .execute(String::class.java)
    }

    fun cancelOrder(id:Int):Observable<String>{
        return EasyHttp.post(URL_ORDER_CANCEL)
            .params("id",id.toString())
            .execute(String::class.java)
    }

    fun delOrder(id:Int):Observable<String>{
        return EasyHttp.post(URL_ORDER_DEL)
            .params("id",id.toString())
            .execute(String::class.java)
    }

    fun payBack(id:Int):Observable<String>{
        return EasyHttp.post(URL_ORDER_PAYBACK)
            .params("id",id.toString())
            .execute(String::class.java)
    }

    /**
     * Builds a multipart request. It carries orderId as id, json as a plain text field, and then
     * one file part per path in allPath.
     */
    fun comment(orderId:Int,json:String,allPath:Map<Int,List<String>>):Observable<String>{

        // EasyHttp takes the write timeout in milliseconds, so 30 * 1000 gives the upload 30
        // seconds.
        var request=                 EasyHttp.post(URL_ORDER_COMMENT)
            .writeTimeOut(30 * 1000)
            .params("id",orderId.toString())
            .params("json",json)
        // With an empty map, only id and json are sent.
        if(!allPath.isNullOrEmpty()){
            for ((i,list) in allPath){
                var j=0
                for (p in list){
                    val f= File(p)
                    // Each part is named after the map key plus its index within that key's list,
                    // with j restarting at 0 for every key. For example, {5: [a.jpg, b.jpg]}
                    // yields parts 5[0] and 5[1]. Each part uses the file's own name and no
                    // progress callback.
                    request.params("${i}[$j]", f, f.name, null)
                    j++
                }
            }
        }

        return request.execute(String::class.java)
    }

    /**
     * Follows the same multipart pattern as comment: id, type, num and remart (posted as remark),
     * then the images.
     */
    fun tuikuan(orderId: Int,type:Int,num:Int,remart:String,imgs:List<ImageItem>):Observable<String>{
        var request= EasyHttp.post(URL_ORDER_TUIKUAN)
            .writeTimeOut(30 * 1000)
            .params("id",orderId.toString())
            .params("type",type.toString())
            .params("num",num.toString())
            .params("remark",remart)

        if (imgs.isNotEmpty()) {
            // Images are named file[0], file[1] and so on, in list order, so two ImageItems give
            // file[0] and file[1].
            for (i in 0..imgs.size-1) {
                val f = imgs[i].file
                request.params("file[$i]", f, f.name, null)            }
        }

        return request.execute(String::class.java)

    }

    /**
     * Both refund lists take only a page number, sent as a string.
     */
    fun getTuihuoList(page:Int):Observable<OrdeTuihuoListData>{
        return EasyHttp.post(URL_ORDER_TUIHUO_LIST)
            .params("page",page.toString())
            .execute(OrdeTuihuoListData::class.java)
    }

    fun getTuikuanList(page:Int):Observable<OrdeTuikuanListData>{
        return EasyHttp.post(URL_ORDER_TUIKUAN_LIST)
            .params("page",page.toString())
            .execute(OrdeTuikuanListData::class.java)

    }

}
