/*
 * Builds the home screen as a vertical list of a banner row, an activity row and a goods row, all
 * filled from one home-data request, with pull-to-refresh and a city picker. initView sets up the
 * list and the refresh view, then loads data with a full-screen loader. Each successful response
 * rebuilds the three rows and updates the city button. The search bar background fades in as the
 * list scrolls, and the bar is hidden while the list is pulled down. Choosing a different city
 * writes the shared curCity value and reloads the data.
 */
package net.torberex.saltmall.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView

import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_home.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.provider.AppRouter
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.api.resp.HomeResp
import net.torberex.saltmall.bean.HomeBannerRow
import net.torberex.saltmall.bean.HomeCity
import net.torberex.saltmall.bean.HomeGoodsRow
import net.torberex.saltmall.bean.HomeItemEntity
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.ui.adapter.HomeAdapter

import org.jetbrains.anko.support.v4.dip

class HomeFragment : BaseFragment() {
    /**
     * Starts empty; rows are only ever supplied by fetchList.
     */
    private val adapter by lazy { HomeAdapter(arrayListOf()) }
    /**
     * Lazy, so requireContext runs only after the fragment is attached; getScollYDistance reads
     * positions from this same manager.
     */
    private val manager by lazy {
        LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView() {
        initListView()
        initRefreshView()
        // Passing true shows the full-screen loader on the first load, while pull-to-refresh calls
        // getData with the default false.
        getData(true)
        mSearchBtn.click { AppRouter.gotoSearch() }
    }

    private fun initListView() {
        mListView.layoutManager = manager
        mListView.addItemDecoration(
            DividerItemDecoration(
                requireContext(), dip(10), true, -1
            )
        )
        mListView.adapter = adapter
        // The adapter outlives the view, so this guard stops a second footer being added if the
        // view is built again.
        if (adapter.footerLayoutCount == 0) {
            adapter.addFooterView(ImageView(context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(65))
                setImageResource(R.drawable.ic_home_footer)
            })
        }
        mListView.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            // fade in the search bar background over the first 75dp of scrolling
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: 30dp scrolled against the 75dp range gives alpha 0.4, and anything past
                // 75dp is clamped to 1.
                if (getScollYDistance() <= 0) {
                    mSearchRootBg.alpha = 0f
                } else {
                    val alpha = getScollYDistance().toFloat() / dip(75)
                    mSearchRootBg.alpha = if (alpha > 1) 1f else alpha
                }
            }
        })
        // The subscription made here is released in onDetach.
        MainBus.subscribeToHomeFragment(this)
    }

    override fun onDetach() {
        super.onDetach()
        MainBus.unregister(this)
    }

    /**
     * Uses the first visible item's height for every row above it, so the result is an estimate.
     * Example: position 2, height 300px and top -50 give 650.
     */
    fun getScollYDistance(): Int {
        var position = manager.findFirstVisibleItemPosition()
        val firstVisiableChildView = manager.findViewByPosition(position)
        val itemHeight = firstVisiableChildView!!.height
        return position * itemHeight - firstVisiableChildView.top
    }

    private fun initRefreshView() = mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
        override fun onRefreshing(refreshView: CoolRefreshView?) = getData()

        override fun onPositionChange(
            refreshView: CoolRefreshView?,
            status: Int,
            dy: Int,
            currentDistance: Int
        ) {
            mSearchRoot.setVisible(dy > 0 && status != 4)
        }
    })

    /**
     * A null showProgress is treated as false; onFinish stops the pull-to-refresh spinner.
     */
    fun getData(showProgress: Boolean? = false) =
        Apis.getHomeData()
            .bindToLifecycle(this)
            .subscribe(
                object : RxSubscriber<HomeResp>(requireContext(), loading, fullScreen = showProgress ?: false) {
                    override fun onSucc(t: HomeResp) {
                        adapter.maxHasLoadPosition = 0
                        fetchList(t)
                        fetchCity(t.citys)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }

                    override fun onFinish() {
                        mRefreshView.setRefreshing(false)
                    }

                }
            )

    fun fetchList(resp: HomeResp) {
        // Always exactly three rows in this order, and setNewData replaces the whole previous
        // list.
        adapter.setNewData(arrayListOf<HomeItemEntity>().apply {
            add(HomeItemEntity(HomeBannerRow(resp.banners, resp.notices, resp.categorys)))
            add(HomeItemEntity(resp.act))
            add(HomeItemEntity(HomeGoodsRow(resp.goods)))
        })
    }

    private var cityPopup: QMUIListPopup? = null
    fun fetchCity(cities: List<HomeCity>?) {
        // A null or empty list disables the button and leaves its text and any existing popup
        // unchanged.
        if (cities.isNullOrEmpty()) {
            mCityBtn.isEnabled = false
            return
        }
        mCityBtn.text = cities[0].name
        // The popup is built only once, from the first list seen, so later calls keep that list in
        // both its items and its click handler.
        if (cityPopup == null) {
            cityPopup = QMUIListPopup(
                context!!, QMUIListPopup.DIRECTION_NONE,
                ArrayAdapter(activity, R.layout.item_home_city, cities)
            ).apply {
                // Each row is 37dp and the height is capped at six rows. Example: 4 cities give
                // 148dp, and 7 or more give 222dp.
                val height = if (cities.size > 6) 222 else cities.size * 37
                create(
                    dip(90), dip(height),
                    AdapterView.OnItemClickListener { _, _, position, _ ->
                        if (net.torberex.common.curCity != cities[position].id) {
                            mCityBtn.text = cities[position].name
                            net.torberex.common.curCity = cities[position].id
                            getData(true)
                        }
                        dismiss()
                    }
                )
                // Undoes the dimming applied when the popup is shown.
                setOnDismissListener { setBackgroundAlpha(1f) }
            }
        }
        mCityBtn.isEnabled = true
        mCityBtn.click {
            cityPopup!!.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            cityPopup!!.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)
            cityPopup!!.show(mCityBtn)
            setBackgroundAlpha(0.5f)
        }
        // If curCity is 0 or is not in the list, the button keeps the first city's name set above.
        if (net.torberex.common.curCity == 0 || !cities.any { it.id == net.torberex.common.curCity }) return
        mCityBtn.text = cities.firstOrNull { it.id == net.torberex.common.curCity }?.name
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        // The window attributes must be assigned back, otherwise the new alpha is not applied to
        // the activity window.
        val lp = requireActivity().window.attributes
        lp.alpha = bgAlpha
        requireActivity().window.attributes = lp
    }
}
