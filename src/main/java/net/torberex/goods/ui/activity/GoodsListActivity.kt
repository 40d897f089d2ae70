/*
 * Shows a two-column grid of goods that can be filtered by a search keyword and a category id from
 * the launching intent, then sorted and paged. Sort-tab clicks, pull-to-refresh and load-more each
 * change the shared page, sortType and sort fields and then call getData. getData sends those
 * fields to GoodsApi.searchGoodsList and replaces or appends the adapter's data based on the page
 * number. The list and adapter must be set up before the first getData call.
 */
package net.torberex.goods.ui.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_goods_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ui.BaseActivity
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsListData
import net.torberex.goods.bean.Goods
import net.torberex.provider.AppRouter

@Route(path = "/goods/goodslist")
class GoodsListActivity : BaseActivity() {

    /**
     * Null when the intent carries no keyword; it is sent to the API as is.
     */
    private var keyword: String? = null
    /**
     * -1 is kept when no catId extra is present, and it is passed on as is.
     */
    private var categoryId = -1
    /**
     * Page numbers start at 1. Every refresh or sort change resets the page to 1, and load-more
     * increments it.
     */
    private var page = 1
    /**
     * The sort field sent with every request. It pairs with sort, which holds "desc" or "asc".
     */
    private var sortType = "d"
    private var sort = "desc"
    private val upArrow by lazy { resources.getDrawable(R.drawable.ic_goods_list_sort_up) }
    private val downArrow by lazy { resources.getDrawable(R.drawable.ic_goods_list_sort_down) }

    override fun getLayoutId() = R.layout.activity_goods_list

    override fun initView(savedInstanceState: Bundle?) {
        mLeftIv.click { finish() }
        // Extras are read only when the intent has any. The keyword is still stored when it is
        // empty, but it is shown in the search box only when it is non-empty.
        intent.extras?.run {
            if (intent.hasExtra("keyword")) {
                keyword = intent.getStringExtra("keyword")
                keyword?.let {
                    if (it.isNotEmpty()) mSearchText.text = keyword
                }
            }
            if (intent.hasExtra("catId")) categoryId = intent.getIntExtra("catId", -1)
        }
        // The adapter and listeners are wired before the first fetch, so its result has somewhere
        // to land.
        initListView()
        initSort()
        getData()
        mSearchBtn.click { AppRouter.gotoSearch() }
    }

    private fun initSort() {
        // The "d" tab starts selected to match the initial sortType.
        mSortMRBtn!!.isSelected = true
        mSortMRBtn!!.click {
            // Tapping the already-selected "d" tab does nothing. That tab has no direction toggle
            // and no arrow.
            if (!mSortMRBtn!!.isSelected) {
                resetTab()
                mSortMRBtn!!.isSelected = true;sortType = "d";sort = "desc";page = 1;getData()
            }
        }
        // The first tap selects this tab in descending order. Each later tap flips the direction
        // and the arrow: tap 1 gives xl/desc, tap 2 gives xl/asc with the up arrow, and tap 3
        // gives xl/desc with the down arrow.
        mSortXLBtn!!.click {
            if (!mSortXLBtn!!.isSelected) {
                resetTab();mSortXLBtn!!.isSelected = true;sort = "desc"
            } else {
                if (sort == "desc") {
                    sort = "asc";mSortXLTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null)
                } else {
                    sort = "desc";mSortXLTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
                }
            }
            // Every tap on this tab refetches from page 1, whether it selected the tab or flipped
            // the direction.
            sortType = "xl";page = 1;getData()
        }
        mSortJGBtn!!.click {
            if (!mSortJGBtn!!.isSelected) {
                resetTab();mSortJGBtn!!.isSelected = true;sort = "desc"
            } else {
                if (sort == "desc") {
                    sort = "asc";mSortJGTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null)
                } else {
                    sort = "desc";mSortJGTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
                }
            }
            sortType = "jg";page = 1;getData()
        }
        mSortPJBtn!!.click {
            if (!mSortPJBtn!!.isSelected) {
                resetTab();mSortPJBtn!!.isSelected = true;sort = "desc"
            } else {
                if (sort == "desc") {
                    sort = "asc";mSortPJTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null)
                } else {
                    sort = "desc";mSortPJTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
                }
            }
            sortType = "pl";page = 1;getData()
        }
    }

    /**
     * Clears every tab and restores every down arrow, so a newly selected tab starts in descending
     * order with an arrow that matches.
     */
    private fun resetTab() {
        mSortMRBtn!!.isSelected = false
        mSortXLBtn!!.isSelected = false
        mSortJGBtn!!.isSelected = false
        mSortPJBtn!!.isSelected = false
        mSortXLTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
        mSortJGTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
        mSortPJTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
    }

    private fun initListView() {
        mRefreshView.addOnPullListener(
                object : SimpleOnPullListener() {
                    override fun onRefreshing(refreshView: CoolRefreshView?) {
                        // Pull-to-refresh reloads from the first page with the current sort.
                        page = 1; getData()
                    }
                }
        )
        mGoodsList.layoutManager = GridLayoutManager(this, 2)
        mGoodsList.adapter = adapter
        // The page is advanced before the fetch, so getData requests the next page.
        adapter.setOnLoadMoreListener({
            page++; getData()
        }, mGoodsList)
        // Opens the detail screen with the id of the tapped item.
        adapter.setOnItemClickListener { _, _, i ->
            AppRouter.gotoGoodsDetail(adapter.getItem(i)!!.id)
        }
    }

    /**
     * Created lazily on first access, which happens in initListView.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_goods_list) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setImageUrl(R.id.mImg, item.img)
                // Builds one styled line: a small grey label, a red currency mark, a larger red
                // current price, then the old price smaller, light and struck through.
                helper.setText(R.id.mPrice, SpanUtils()
                        .append("价格").setFontSize(9, true)
                        .setForegroundColor(0xFF999999.toInt())
                        .append(" ¥").setFontSize(10, true)
                        .setForegroundColor(0xFFF02224.toInt())
                        .append(item.curMoney + "  ").setFontSize(14, true)
                        .setForegroundColor(0xFFF02224.toInt())
                        .append("¥" + item.oldMoney).setFontSize(10, true)
                        .setForegroundColor(0xFFD6D6D6.toInt())
                        .setStrikethrough().create())
                helper.setText(R.id.mXLcount, "销售:" + item.xlCount)
                helper.setText(R.id.mPJcount, "评价:" + item.pjCount)
                helper.setText(R.id.mName, item.title)
            }
        }
    }

    fun getData() {
        // Captures the page this request was made for, so onSucc can compare it with the page
        // current at response time.
        val requested = page
        GoodsApi.searchGoodsList(keyword, categoryId, page, sortType, sort)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<GoodsListData>(
                        this, loading, page == 1) {
                    override fun onSucc(t: GoodsListData) {
                        // A later page that lands after a refresh or sort change has reset page
                        // belongs to the old list, so it is dropped.
                        if (requested != page) return
                        // Page 1 replaces the list, and later pages are appended.
                        if (page == 1) {
                            adapter.setNewData(t.goods)
                        } else {
                            adapter.addData(t.goods!!)
                        }
                        // Paging stops once the requested page equals t.total, so total is read
                        // as the number of pages; a first page that is the only one ends it too.
                        if (page == t.total) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                    }

                    override fun onFail(e: ApiException) {
                        // A failed later page ends load-more, so scrolling stops asking for more
                        // pages. A failed first page leaves the list as it is.
                        if (page > 1) adapter.loadMoreEnd()
                    }

                    override fun onFinish() {
                        // Runs after success or failure and stops the refresh indicator either
                        // way.
                        mRefreshView.setRefreshing(false)
                    }
                })
    }
}
