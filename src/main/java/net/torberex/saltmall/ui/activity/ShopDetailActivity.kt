/*
 * Loads one shop by the "id" intent extra and fills the screen with it: name, phone with a dial
 * button, address, HTML content in a web view, and a Baidu map centred on a marker at the shop.
 * initView runs getData once, and fetchView runs only after that request succeeds, so the click
 * handlers are set only then. Tapping the address or the navigation button asks for confirmation
 * before a Baidu Map driving route opens from the cached location to the shop.
 */
package net.torberex.saltmall.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan
import com.baidu.mapapi.utils.route.RouteParaOption
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.SPUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_shop_detail.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.api.resp.ShopDetailData
import net.torberex.saltmall.bean.Shop

class ShopDetailActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_shop_detail

    /**
     * 0 when the extra is missing; read on first use by getData.
     */
    val id by lazy { intent.getIntExtra("id", 0) }

    override fun initView(savedInstanceState: Bundle?) {
        getData()
    }

    private fun getData() {
        Apis.getShopDetail(id)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<ShopDetailData>(this, loading) {
                    override fun onSucc(t: ShopDetailData) {
                        fetchView(t.shop)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }

                })
    }

    @SuppressLint("SetTextI18n")
    private fun fetchView(shop: Shop) {
        mNameTxt.text = shop.name
        mTelTxt.text = shop.tel
        mTelBtn.click {
            // A null tel becomes an empty string, so the dial intent is still built.
            startActivity(IntentUtils.getDialIntent(shop.tel.orEmpty()))
        }
        mAddrTxt.text = shop.addr
        mAddrTxt.click {
            gotoBaiduMap(shop)
        }
        mNavBtn.click {
            gotoBaiduMap(shop)
        }
        // Loaded as it is: plain loadData would read '#' and '%' in the HTML as URL escapes.
        mWebView.loadDataWithBaseURL(null, shop.content, "text/html", "UTF-8", null)
        //设置地图覆盖物
        val point = LatLng(shop.lat!!.toDouble(), shop.lng!!.toDouble())
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)
        val option = MarkerOptions()
                .position(point).icon(bitmap)
        // The point above needs both lat and lng to be non-null numeric strings. The map is
        // centred on it before the marker is added, and then zoomed to level 13.
        mMap.map.setMapStatus(MapStatusUpdateFactory.newLatLng(point))
        mMap.map.addOverlay(option)
        mMap.map.setMapStatus(MapStatusUpdateFactory.zoomTo(13f))
        //地图不显示缩放图标
        mMap.showZoomControls(false)
    }

    /**
     * "取消" only dismisses; "确定" dismisses, then builds a route from the cached user location to
     * the shop.
     */
    private fun gotoBaiduMap(shop: Shop) {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("是否跳转百度地图导航？")
                .addAction("取消") { dialog, index -> dialog.dismiss() }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    dialog.dismiss()
                    // A failure to read the stored "lat,lng" (none cached yet) or to open the
                    // driving route is only logged, so the dialog action does not crash.
                    try {
                        // The cached value is split on the comma: "30.5,114.3" gives lat 30.5 here
                        // and lon 114.3 on the next line.
                        val lat1 = SPUtils.getInstance().getString("loc_latlng").split(",")[0].toDouble()
                        val lon1 = SPUtils.getInstance().getString("loc_latlng").split(",")[1].toDouble()
                        val point1 = LatLng(lat1, lon1)
                        val lat2 = shop.lat!!.toDouble()
                        val lon2 = shop.lng!!.toDouble()
                        val point2 = LatLng(lat2, lon2)

                        // 构建 导航参数
                        val para = RouteParaOption()
                                .startPoint(point1)
                                .endPoint(point2)
                        BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Sits after the try/catch, so it runs whether the route opened or an
                    // exception was logged.
                    BaiduMapRoutePlan.finish(this)
                }
                .create(R.style.QMUI_Dialog).show()
    }
}
