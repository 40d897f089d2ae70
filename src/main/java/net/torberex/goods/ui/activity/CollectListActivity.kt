/*
 * Shows the user's collected goods in a two-column paged grid, and the header's right button
 * toggles an edit mode that reveals a delete button on each item. The page counter is shared by
 * the load-more listener, getData and its failure handler. Load-more increments it before
 * fetching, page 1 replaces the list, later pages append, and reaching total ends paging. A delete
 * removes the row only when the returned JSON parses to an ok result. Tapping an item opens its
 * detail unless isShow is 0.
 */
package net.torberex.goods.ui.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import kotlinx.android.synthetic.main.activitiy_collect_list.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loading
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.HeaderBar
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsListData
import net.torberex.goods.bean.Goods
import net.torberex.provider.AppRouter

@Route(path = "/goods/collectList")
class CollectListActivity : BaseActivity() {
    /**
     * Page being requested, starting at 1. Load-more increments it before fetching, and a failed
     * later page decrements it again.
     */
    var page = 1

    // 收藏列表适配器, 编辑模式下显示删除按钮
    private val adapter by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_collect_list) {
            /**
             * Toggled by changeMode. convert reads it to show or hide delete buttons, and the
             * header reads it to pick its label.
             */
            var isEdit = false

            fun changeMode() {
                isEdit = !isEdit
                // Rebinds every row so that convert applies the new delete-button visibility.
                this.notifyDataSetChanged()
            }

            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setImageUrl(R.id.mImg, item.img)
                // One span holds a grey label, then a red currency sign and current price, then
                // the old price in light grey with a strikethrough.
                helper.setText(R.id.mPrice,
                        SpanUtils().append("价格").setFontSize(8, true).setForegroundColor(0xFF999999.toInt())
                                .append(" ¥").setFontSize(8, true).setForegroundColor(0xFFF02224.toInt())
                                .append("${item.curMoney}  ").setFontSize(13, true).setForegroundColor(0xFFF02224.toInt())
                                .append("¥${item.oldMoney}").setFontSize(8, true).setForegroundColor(0xFFD6D6D6.toInt()).setStrikethrough().create())
                helper.setText(R.id.mXLcount, "销售:${item.xlCount}")
                helper.setText(R.id.mPJcount, "评价:${item.pjCount}")
                helper.setText(R.id.mName, item.title)
                helper.setGone(R.id.mDelBtn, isEdit)
                // Registering the child view sends taps on the button to the item-child listener
                // instead of the item click listener.
                helper.addOnClickListener(R.id.mDelBtn)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activitiy_collect_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<HeaderBar>(R.id.headerBar).rightView.click {
            adapter.changeMode()
            // Runs after changeMode, so the label shows the action that ends the new state: "完成"
            // while editing, "编辑" otherwise.
            findViewById<HeaderBar>(R.id.headerBar).rightView.text=if(adapter.isEdit) "完成" else "编辑"
        }

        mList.layoutManager = GridLayoutManager(this, 2)
        mList.adapter = adapter
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            page++
            getData()
        }, mList)
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Deletion uses the item's id, while opening the detail page uses proId.
                GoodsApi.delCollectGoods(this@CollectListActivity.adapter.getItem(position)!!.id)
                        .bindToLifecycle(this@CollectListActivity)
                        .subscribe(object : RxSubscriber<String>(this@CollectListActivity, loading) {
                            override fun onSucc(t: String) {
                                // The body arrives as a raw string and is parsed here. Reaching
                                // onSucc only means the request completed; the row is removed only
                                // when isOk holds.
                                val result = JsonUtil.fromJson(t,ApiResult::class.java)
                                if (result.isOk()) {
                                    this@CollectListActivity.adapter.remove(position)
                                }else{
                                    showTip(result.msg)
                                }
                            }

                            override fun onFail(e: ApiException) {
                                showTip(e.message)
                            }
                        })
            }

        })
        adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                 // An isShow of 0 marks an item that is off sale, so a tip is shown instead of
                 // navigating.
                 if(this@CollectListActivity.adapter.getItem(position)!!.isShow==0){
                     showTip("该商品已下架")
                 }else{
                     AppRouter.gotoGoodsDetail(this@CollectListActivity.adapter.getItem(position)!!.proId)
                 }

            }
        })
        getData()
    }

    private fun getData() {
        GoodsApi.getCollectList(page).bindToLifecycle(this@CollectListActivity)
                .subscribe(object : RxSubscriber<GoodsListData>(this@CollectListActivity, loading, page == 1) {
                    override fun onSucc(t: GoodsListData) {
                        if (page == 1)
                            // Page 1 replaces the data, so loading it again does not duplicate
                            // rows. Later pages append.
                            adapter.setNewData(t.goods)
                        else
                            adapter.addData(t.goods!!)
                        // total is compared to page as a page count. With total 3, the third page
                        // calls loadMoreEnd and earlier pages call loadMoreComplete.
                        if (page == t.total)
                            adapter.loadMoreEnd()
                        else
                            adapter.loadMoreComplete()
                    }

                    override fun onFail(e: ApiException) {
                        // A failed later page is given back, so the footer's retry asks for it
                        // again.
                        if (page > 1) {
                            page--
                            adapter.loadMoreFail()
                        }
                        // A failed first page leaves page at 1 and only shows the tip.
                        showTip(e.message)
                    }
                })
    }

}
