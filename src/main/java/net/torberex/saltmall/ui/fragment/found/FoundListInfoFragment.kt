/*
 * Shows one tab of a searchable, paged list as a two-column staggered grid of cards, each with a
 * title, avatar, author name, collect, comment and like counts, and a rounded image. Pulling to
 * refresh resets page to 1, and the adapter's load-more callback advances it; both then call
 * getData, which reads page to pick the request and decides whether to replace or append the rows.
 * Tapping a card opens the detail screen with that item's id, inside afterLogin. The fragment
 * subscribes to MainBus in initView and unregisters in onDetach.
 */
package net.torberex.saltmall.ui.fragment.found

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_found_list_info.*
import kotlinx.android.synthetic.main.item_found_list.view.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.loadUrl
import net.torberex.common.ui.BaseFragment
import net.torberex.provider.afterLogin
import net.torberex.saltmall.GlideApp
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundListInfo
import net.torberex.saltmall.bean.FoundListInfoData
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.ui.activity.FoundListInfoDetailActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class FoundListInfoFragment : BaseFragment() {
    companion object {
        /**
         * The tab id goes into the arguments Bundle, which Android restores when it recreates the
         * fragment, rather than into a field.
         */
        fun instance(tabId: Int) = FoundListInfoFragment().apply {
            this.arguments = Bundle().apply { putInt("tabId", tabId) }
        }
    }

    var page = 1
    /**
     * Read lazily on first use; the non-null assertion throws if the fragment was built without
     * instance().
     */
    private val tabId by lazy { arguments!!.getInt("tabId") }
    /**
     * Sent as-is with every request, so a new value only takes effect on the next getData call.
     */
    var keyword = ""
    private val adapter by lazy {
        object : BaseQuickAdapter<FoundListInfo, BaseViewHolder>(R.layout.item_found_list) {
            /**
             * Each icon is loaded once per adapter and shared by all rows; convert picks the
             * filled or plain version from isZan and isCollect.
             */
            private val zanDrawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_zan) }
            private val zanIsDrawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_zan_is) }
            private val collectDrawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_collect) }
            private val collectIsDrawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_collect_is) }
            /**
             * Rows are recycled, so both icons are set for either state; otherwise a row would
             * keep the previous item's icon.
             */
            override fun convert(helper: BaseViewHolder, item: FoundListInfo) {
                helper.itemView.run {
                    mTitle.text = item.title
                    mAvater.loadUrl(item.avater, 3)
                    mName.text = item.name
                    mCommentCollectTxt.run {
                        text = "${item.collectCount}"
                        setCompoundDrawablesWithIntrinsicBounds(if (item.isCollect) collectIsDrawable else collectDrawable, null, null, null)
                    }
                    mCommentCountTxt.text = "${item.commentCount}"
                    mCommentZanCount.run {
                        text = "${item.zanCount}"
                        setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable, null, null, null)
                    }
                    // The request is tied to the fragment, and the corner radius is 5 dp converted
                    // to pixels through the activity.
                    GlideApp.with(this@FoundListInfoFragment)
                            .asBitmap()
                            .load(item.img)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(this@FoundListInfoFragment.requireActivity().dip(5))))
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    // Returning false leaves the failure to Glide's normal
                                    // handling on the target.
                                    return false
                                }

                                // Match the image view's aspect ratio to the loaded bitmap
                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // The ratio is width over height: a 600 by 900 bitmap gives
                                    // about 0.667. Returning false still lets Glide put the bitmap
                                    // into mImg.
                                    resource?.let {
                                        helper.itemView.mImg
                                                .setAspectRatio(resource.width.toFloat() / resource.height.toFloat())
                                    }
                                    return false
                                }
                            })
                            .into(mImg)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_found_list_info

    override fun initView() {
        // A staggered layout lets cells whose images have different aspect ratios take different
        // heights.
        mList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mList.adapter = adapter
        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                page = 1
                getData()
            }
        })
        // The non-null assertion on getItem throws if position is outside the current data.
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                afterLogin {
                    startActivity<FoundListInfoDetailActivity>("id" to this@FoundListInfoFragment.adapter.getItem(position)!!.id)
                }
            }
        }
        adapter.setOnLoadMoreListener({
            // The page number is advanced before the request, because getData reads it to choose
            // the request and to decide whether to replace or append. A failed page steps it back.
            page += 1
            getData()
        }, mList)
        // Paired with MainBus.unregister in onDetach.
        MainBus.subscribeToFoundListInfoFragment(this)
    }

    override fun onDetach() {
        super.onDetach()
        MainBus.unregister(this)
    }

    override fun onFirstLoad() {
        mRefreshView.setRefreshing(true)
    }

    override fun onNextLoad() {
        mRefreshView.setRefreshing(true)
    }

    private fun getData() {
        // The page asked for: a refresh may reset page before the answer comes.
        val requested = page
        Apis.getFoundListInfo(requested, tabId, keyword)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<FoundListInfoData>(requireContext()) {
                    // With t.total of 3, page 3 ends load-more and page 2 re-arms it; page 1
                    // replaces the list and scrolls to the top, while later pages append.
                    override fun onSucc(t: FoundListInfoData) {
                        // This checks the captured page, not the field, so a load-more answer that
                        // arrives after a refresh has reset page still appends and does not
                        // replace.
                        if (requested == 1) {
                            adapter.setNewData(t.list)
                            mList.scrollToPosition(0)
                        } else {
                            adapter.addData(t.list)
                        }
                        // Reaching the last page, or passing it, stops further load-more calls; any
                        // other page re-arms them. The comparison treats t.total as a page count.
                        if (requested >= t.total) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                    }

                    override fun onFail(e: ApiException) {
                        // A failed first page leaves the current list as it is. Only a load-more
                        // failure is reported to the adapter, so its footer can offer a retry of
                        // the same page: page steps back unless a refresh reset it.
                        if (requested > 1) {
                            // If page 4 fails, page goes back to 3, and the next load-more raises
                            // it to 4 again. If a refresh has already set page to 1, it is left
                            // alone.
                            if (page == requested) page--
                            adapter.loadMoreFail()
                        }
                    }

                    override fun onFinish() {
                        // This clears the refresh indicator for load-more requests as well as
                        // refreshes.
                        mRefreshView.setRefreshing(false)
                    }
                })
    }
}
