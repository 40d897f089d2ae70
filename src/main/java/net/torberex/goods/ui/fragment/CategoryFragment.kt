/*
 * Shows a two-pane category browser: a vertical list of top-level categories and a three-column
 * grid of the selected category's subcategories. initView sets up both lists and then fetches the
 * data. Selection is kept as an isSelected flag on each top category, and the grid is refilled
 * with that category's subs whenever the selection changes. The fragment registers with GoodsBus
 * after a successful load and unregisters in onDetach. setInitId changes the selection from
 * outside by category id.
 */
package net.torberex.goods.ui.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_category.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.common.widgets.GridItemDecoration
import net.torberex.goods.R
import net.torberex.goods.adapter.SubCategoryAdapter
import net.torberex.goods.adapter.TopCategoryAdapter
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.bean.CategroyResp
import net.torberex.goods.event.GoodsBus
import net.torberex.provider.AppRouter

class CategoryFragment : BaseFragment() {

    override fun getLayoutId(): Int =
        R.layout.fragment_category

    val topAdapter by lazy { TopCategoryAdapter() }
    val subAdapter by lazy { SubCategoryAdapter() }

    override fun initView() {
        initTop()
        initSub()
        getCategorys()
    }

    private fun initTop() {
        mTopList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mTopList.addItemDecoration(DividerItemDecoration(requireContext(), 1, true, 0xFFECECEC.toInt()))
        mTopList.adapter = topAdapter
        // Clearing every other flag keeps exactly one top category selected; a full refresh then
        // redraws the highlight on all rows.
        topAdapter.setOnItemClickListener { _, _, position ->
            topAdapter.data.forEachIndexed { index, topCategory ->
                topCategory.isSelected = index == position
            }
            topAdapter.notifyDataSetChanged()

            subAdapter.setNewData(topAdapter.data[position].subs)
        }
    }

    private fun initSub() {
        mSubList.layoutManager = GridLayoutManager(requireContext(), 3)
        mSubList.addItemDecoration(GridItemDecoration(requireContext(), R.drawable.line_goods_category_grid, false))
        mSubList.adapter = subAdapter

        // Passes an empty string and the tapped subcategory's id to the goods-list route.
        subAdapter.setOnItemClickListener { _, _, position ->
            AppRouter.gotoGoodsList("", subAdapter.getItem(position)!!.id)
        }
    }

    private fun getCategorys() {
        GoodsApi.getCategorys().bindToLifecycle(this).subscribe(object : RxSubscriber<CategroyResp>(requireContext(), this.getLoading()) {
            override fun onSucc(t: CategroyResp) {
                // Assumes the response holds at least one category, so the first one can start
                // selected and fill the grid.
                t.cats!![0].isSelected = true
                topAdapter.setNewData(t.cats)
                subAdapter.setNewData(t.cats!![0].subs)
                // Registering only here means a failed load leaves the fragment unsubscribed.
                GoodsBus.subscribeToCategoryFragent(this@CategoryFragment)
            }

            override fun onFail(e: ApiException) {
            }

        })

    }

    override fun onDetach() {
        super.onDetach()
        GoodsBus.unregister(this)
    }

    /**
     * If no category matches cid, all are deselected and the grid keeps its old content. If
     * several match, the last one's subs are shown. Before data arrives, the list is empty and
     * nothing changes.
     */
    fun setInitId(cid: Int) {
        topAdapter.data.forEach {
            if (it.id == cid) {
                it.isSelected = true
                subAdapter.setNewData(it.subs)
            } else {
                it.isSelected = false
            }
        }
        topAdapter.notifyDataSetChanged()

    }

}
