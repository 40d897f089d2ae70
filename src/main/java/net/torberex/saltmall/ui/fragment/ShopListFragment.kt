/*
 * Shows a paged list of shops that can be filtered by region, by the device's nearby coordinates
 * and by a search keyword. initView first loads cached coordinates and asks for a new location
 * fix, then sets up the list (which fetches page 1) and wires the province, city and area menus.
 * Every fetch goes through getData, which reads shared state: page, the near button's selected
 * flag, lat and lng, the search text and the current region picks. Page 1 replaces the list
 * contents and later pages append, with load-more raising page before each fetch.
 */
package net.torberex.saltmall.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.CacheDoubleUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_shop_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.api.AddressApi
import net.torberex.order.api.resp.AddressRegionData
import net.torberex.order.bean.AddrRegion
import net.torberex.saltmall.LocUtils
import net.torberex.saltmall.OnLocSuccListener
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.api.resp.ShopListData
import net.torberex.saltmall.bean.Shop
import net.torberex.saltmall.ui.activity.ShopDetailActivity
import net.torberex.saltmall.widgets.MyListPopup

import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

class ShopListFragment : BaseFragment() {

    /**
     * Built on first use in initList; binds each Shop's image, name, address and distance into an
     * item_shop_list row.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.item_shop_list) {
            override fun convert(helper: BaseViewHolder, item: Shop) {
                helper.itemView.findViewById<ImageView>(R.id.mImg).loadUrl(item.img)
                helper.itemView.findViewById<TextView>(R.id.mNameTxt).text = item.name
                helper.itemView.findViewById<TextView>(R.id.mAddrTxt).text = item.addr
                helper.itemView.findViewById<TextView>(R.id.mDistanceTxt).text = item.distance
            }
        }
    }
    /**
     * These picks form a chain: picking a province clears city and area, and picking a city clears
     * area (see initSelectMenu).
     */
    private var curProv: AddrRegion? = null
    private var curCity: AddrRegion? = null
    private var curArea: AddrRegion? = null

    /**
     * Filled from the cached "lat,lng" in initloc and replaced when onLatlng delivers a fix; that
     * callback does not change the near button's selection.
     */
    var lat: String? = null
    var lng: String? = null

    private val cache by lazy { CacheDoubleUtils.getInstance() }
    /**
     * 1-based page of the latest request: set to 1 by every new filter, raised by load-more,
     * lowered again when a later page fails.
     */
    var page = 1

    override fun getLayoutId() = R.layout.fragment_shop_list

    /**
     * initloc runs before initList so the cached coordinates are present when initList decides
     * whether the near button starts selected.
     */
    override fun initView() {
        initloc()
        initList()
        initMenu()
        mSearchBtn.click {
            // An empty search field ignores the click, so clearing the text does not refetch on
            // its own.
            if (mSearchEt.text.isNullOrEmpty()) return@click
            page = 1
            getData()
        }
    }

    private fun initList() {
        mShopList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mShopList.addItemDecoration(DividerItemDecoration(requireContext(), dip(1), true, 0xffdbdbdb.toInt(), false, true, false))
        mShopList.adapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            val data = adapter.getItem(i)!!
            startActivity<ShopDetailActivity>("id" to data.id)
        }
        // getData's default region keeps the current filter while paging.
        adapter.setOnLoadMoreListener({
            page += 1
            getData()
        }, mShopList)

        // Near starts selected only when both cached coordinates exist.
        if (!lat.isNullOrEmpty() && !lng.isNullOrEmpty()) mNearBtn.isSelected = true
        mNearBtn.click {
            // Each toggle refetches from page 1; while unselected, getData sends empty strings for
            // both coordinates.
            mNearBtn.isSelected = !mNearBtn.isSelected
            page = 1
            getData()
        }
        page = 1
        getData()
    }

    private fun initMenu() {

        // The province button gets its click handler only after the top-level region list loads;
        // if that request fails, a tip is shown and the button has no handler.
        AddressApi.getAddressShopData().bindToLifecycle(this).subscribe(object : RxSubscriber<AddressRegionData>(requireContext(), loading) {
            override fun onSucc(t: AddressRegionData) {
                mProvBtn.click {
                    initSelectMenu(mProvBtn, t.regions)
                }
            }

            override fun onFail(e: ApiException) {
                showTip(e.message)
            }
        })

        mCityBtn.click {
            // City needs a picked province; a province with id 1, the value getData uses when
            // nothing is picked, opens no city menu.
            if (curProv == null || curProv!!.id == 1) return@click

            // The sub-regions are requested again on every click; nothing here stores them.
            AddressApi.getAddressShopData(curProv!!.id).bindToLifecycle(this).subscribe(object : RxSubscriber<AddressRegionData>(requireContext(), loading) {
                override fun onSucc(t: AddressRegionData) {
                    initSelectMenu(mCityBtn, t.regions)
                }

                override fun onFail(e: ApiException) {

                }
            })
        }

        mAreaBtn.click {
            if (curCity == null) return@click
            AddressApi.getAddressShopData(curCity!!.id).bindToLifecycle(this).subscribe(object : RxSubscriber<AddressRegionData>(requireContext(), loading) {
                override fun onSucc(t: AddressRegionData) {
                    initSelectMenu(mAreaBtn, t.regions)
                }

                override fun onFail(e: ApiException) {

                }
            })
        }
    }

    /**
     * Opens a popup list of regions under the given button, sized to a quarter of the screen width
     * and a third of its height (a 1080x1920 screen gives 270x640). Picking an item puts its name
     * on the button, updates the pick chain for that button and reloads page 1 filtered by the
     * picked region.
     */
    fun initSelectMenu(textView: TextView, datas: List<AddrRegion>) {
        val regionAdapter = ArrayAdapter<AddrRegion>(activity, R.layout.item_shop_list_city, datas)
        val popup = MyListPopup(requireContext(), QMUIPopup.DIRECTION_BOTTOM, regionAdapter)
        popup.apply {
            create(ScreenUtils.getScreenWidth() / 4, ScreenUtils.getScreenHeight() / 3, AdapterView.OnItemClickListener { _, _, i, _ ->
                popup.dismiss()
                textView.text = regionAdapter.getItem(i).name
                // The chosen id is passed explicitly to getData; 0 is used only for a view other
                // than the three region buttons.
                val regionId = when (textView.id) {
                    R.id.mProvBtn -> {
                        curProv = regionAdapter.getItem(i)
                        curCity = null
                        curArea = null
                        // Putting back the placeholder labels keeps the buttons in step with the
                        // cleared picks.
                        mCityBtn.text = "市"
                        mAreaBtn.text = "区/县"
                        curProv!!.id
                    }
                    R.id.mCityBtn -> {
                        curCity = regionAdapter.getItem(i)
                        curArea = null
                        mAreaBtn.text = "区/县"
                        curCity!!.id
                    }
                    R.id.mAreaBtn -> {
                        curArea = regionAdapter.getItem(i)
                        curArea!!.id
                    }
                    else -> 0
                }
                page = 1
                getData(regionId)
            })
            setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        }
        popup.show(textView)
        // Both arrows are hidden after show.
        popup.mArrowDown.setVisible(false)
        popup.mArrowUp.setVisible(false)
    }

    /**
     * regionId defaults to the region last picked from a menu (1, all regions, before any pick), so
     * search, near toggle and load-more keep that filter.
     */
    private fun getData(regionId: Int = curArea?.id ?: curCity?.id ?: curProv?.id ?: 1) {
        KeyboardUtils.hideSoftInput(mSearchEt)
        // Longitude goes before latitude; each is an empty string when near is off or the value is
        // missing.
        Apis.getShopList(if (mNearBtn.isSelected) lng ?: "" else "", if (mNearBtn.isSelected) lat ?: "" else "", regionId, if (mSearchEt.text.isNullOrEmpty()) "" else mSearchEt.text.toString(), page).bindToLifecycle(this).subscribe(object : RxSubscriber<ShopListData>(requireContext(), loading, page == 1) {
            override fun onSucc(t: ShopListData) {
                if (page == 1) {
                    adapter.setNewData(t.shops)
                    mShopList.scrollToPosition(0)
                } else {
                    adapter.addData(t.shops)
                }
                // total is compared as a page count: with total 3, the reply to page 3 calls
                // loadMoreEnd and stops load-more, while pages 1 and 2 call loadMoreComplete.
                if (page == t.total) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
            }

            override fun onFail(e: ApiException) {
                showTip(e.message)
                // A failed first page only shows a tip; a failed later page steps back, so the
                // footer's retry asks for it again.
                if (page > 1) {
                    page -= 1
                    adapter.loadMoreFail()
                }
            }
        })
    }

    private fun initloc() {
        // Reads the "lat,lng" string stored by onLatlng; the part before the comma is latitude and
        // the part after it is longitude.
        val cacheLoc = SPUtils.getInstance().getString("loc_latlng")
        if (!cacheLoc.isNullOrEmpty()) {
            lat = cacheLoc.split(",")[0]
            lng = cacheLoc.split(",")[1]
        }

        LocUtils(requireContext()).getLocInfo(object : OnLocSuccListener {
            override fun onLatlng(lat: Double, lng: Double) {
                // Saved so the next initloc can start with these coordinates before a new fix
                // arrives.
                SPUtils.getInstance().put("loc_latlng","$lat,$lng")
                this@ShopListFragment.lat =  lat.toString()
                this@ShopListFragment.lng = lng.toString()
            }
        })
    }

}
