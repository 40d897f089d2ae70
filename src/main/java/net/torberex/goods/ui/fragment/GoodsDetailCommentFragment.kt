/*
 * Shows a goods item's reviews as a paged list, fetched one page at a time. instance stores the
 * goods id in the arguments, and gid reads it back lazily. The page counter is shared by initView,
 * the load-more listener and the response handler: the listener increments it before fetching, and
 * onSucc uses it to decide between replacing and appending rows. Each row can hold a grid of
 * review images that opens a full-screen preview.
 */
package net.torberex.goods.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_goods_details_comment.*

import net.torberex.common.adapter.BaseListAdapter
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.common.widgets.NoScrollGridView
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsDetailCommentData
import net.torberex.goods.bean.GoodsComment

import org.jetbrains.anko.dip

class GoodsDetailCommentFragment : BaseFragment() {
    companion object {
        fun instance(gid: Int): Fragment {
            val args = Bundle()
            args.putInt("gid", gid)
            val f = GoodsDetailCommentFragment()
            f.arguments = args
            return f
        }
    }

    /**
     * Null when arguments are missing; getData then sends 0 as the id.
     */
    private val gid: Int? by lazy { arguments?.getInt("gid") }
    private var page: Int = 1
    private val adapter by lazy {
        object : BaseQuickAdapter<GoodsComment, BaseViewHolder>(R.layout.item_goods_detail_comment) {
            override fun convert(helper: BaseViewHolder, item: GoodsComment) {
                helper.setImageUrl(R.id.mAvater, item.avater, 3)
                helper.setText(R.id.mNameView, item.user)
                helper.setText(R.id.mDate, item.time)
                helper.setText(R.id.mComment, item.content)
                helper.setText(R.id.mSpec, item.spec)
                // This overrides the previous line, so the row shows e.g. "Red x2" for spec "Red"
                // and count 2.
                helper.setText(R.id.mSpec, item.spec + " x" + item.count)

                val imgs = helper.getView<NoScrollGridView>(R.id.mImgs)
                imgs.setVisible(item.imgs != null && item.imgs!!.isNotEmpty())

                // Rows without images return before an image adapter is attached; the grid is
                // already hidden.
                if (item.imgs == null || item.imgs!!.isEmpty()) {
                    return
                }

                imgs.adapter = object : BaseListAdapter<String>(item.imgs!!) {
                    override fun getLayoutId(): Int {
                        return R.layout.item_goods_detail_comment_img
                    }

                    override fun getViewHolder(view: View, position: Int): BaseListViewHolder {
                        return object : BaseListViewHolder(view, position) {
                            override fun bind(view: View, bean: String, position: Int) {
                                view.findViewById<ImageView>(R.id.mCommentImg).loadUrl(bean)
                            }
                        }
                    }

                }

                // Builds a preview list from every image URL in the review, so the preview opens
                // on the tapped image and can move between the others.
                imgs.setOnItemClickListener { _, _, position, _ ->
                    val picList = ArrayList<LocalMedia>()
                    item.imgs!!.forEach {
                        picList.add(LocalMedia(it, 0, 0, ""))
                    }
                    PictureSelector.create(this@GoodsDetailCommentFragment).externalPicturePreview(position, picList)
                }
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_goods_details_comment

    override fun initView() {
        mList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mList.addItemDecoration(DividerItemDecoration(requireContext(), activity!!.dip(1), true, 0xFFDBDBDB.toInt(), false, true, false))
        mList.adapter = adapter
        // The page counter is incremented before the request, so the response handler sees the
        // page that was asked for.
        adapter.setOnLoadMoreListener({
            page++
            getData()
        }, mList)

        page = 1
        getData()
    }

    private fun getData() {
        GoodsApi.getGoodsDetailCommment(gid ?: 0, page).bindToLifecycle(this).subscribe(object : RxSubscriber<GoodsDetailCommentData>(requireContext()) {

            override fun onSucc(t: GoodsDetailCommentData) {
                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {
                    adapter.setNewData(t.comments)
                } else {
                    adapter.addData(t.comments)
                }

                // For example, with totalPage 3, pages 1 and 2 call loadMoreComplete and page 3
                // calls loadMoreEnd, which stops further load-more calls.
                if (page == t.totalPage) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
            }

            override fun onFail(e: ApiException) {
                // A failed later page ends load-more while the counter stays advanced. A failed
                // first page leaves the list unchanged.
                if (page > 1) {
                    adapter.loadMoreEnd()
                }
            }
        })
    }
}
