/*
 * Shows a paged list of comment and reply notifications about the user's forum posts, with
 * pull-to-refresh, load-more and deletion. The page field is shared by the refresh listener, the
 * load-more listener and getData. A refresh sets page to 1 and load-more increments it, and
 * getData captures that value before its request so the response lands at the right place. Row
 * taps are routed by child view id to the post detail screen or to del. del removes a row only
 * after the server request succeeds.
 */
package net.torberex.saltmall.ui.fragment.found

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_dynamic_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.provider.afterLogin
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.Dynamic
import net.torberex.saltmall.bean.FoundDynamicListData
import net.torberex.saltmall.ui.activity.FoundAddArticleActivity
import net.torberex.saltmall.ui.activity.FoundListInfoDetailActivity

import org.jetbrains.anko.support.v4.startActivity

class DynamicListFragment : BaseFragment() {

    /**
     * 1-based number of the newest page requested; 1 means the list is replaced rather than
     * appended to.
     */
    private var page = 1

    /**
     * Built lazily on first access in initView, so the rows exist only once the view is set up.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.item_dynamic_list) {

            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: Dynamic) {
                helper.run {
                    itemView.findViewById<ImageView>(R.id.mAvater).loadUrl(item.avater, 3)
                    // The name is padded with three spaces before the action text, where type 1
                    // means a comment on the user's article and any other value means a reply. The
                    // grey colour is set after the second append, so it styles that action text.
                    itemView.findViewById<TextView>(R.id.mUsername).text = SpanUtils().append("${item.user}   ")
                            .append(if (item.type == 1) "评论了你的文章" else "回复了你的评论")
                            .setForegroundColor(0xFF808080.toInt())
                            .create()
                    itemView.findViewById<TextView>(R.id.mTimeView).text = item.time

                    itemView.findViewById<ImageView>(R.id.mForumImg).loadUrl(item.forumImg, 4)
                    itemView.findViewById<TextView>(R.id.mContent).text = item.content

                    // The divider and the user's own text are shown only when myContent is neither
                    // null nor empty; the text is still assigned either way.
                    itemView.findViewById<View>(R.id.mContentLine).setVisible(!item.myContent.isNullOrEmpty())
                    itemView.findViewById<TextView>(R.id.mMyContent).setVisible(!item.myContent.isNullOrEmpty())
                    itemView.findViewById<TextView>(R.id.mMyContent).text = item.myContent

                    // Registering these ids is what lets the fragment's item child click listener
                    // receive taps on them.
                    addOnClickListener(R.id.mMyContent)
                    addOnClickListener(R.id.mContent)
                    addOnClickListener(R.id.mTitle)
                    addOnClickListener(R.id.mDel)
                }
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_dynamic_list

    override fun initView() {
        mList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mList.adapter = adapter

        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {

            override fun onRefreshing(refreshView: CoolRefreshView?) {
                // Resetting to 1 makes getData replace the list instead of appending to it.
                page = 1
                getData()
            }
        })

        adapter.setOnLoadMoreListener({
            // Advances before fetching, so the response is appended as the following page; a
            // failed page steps it back.
            page++
            getData()
        }, mList)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.mDel -> {
                    // Assumes the tapped position still maps to an item; the non-null assertion
                    // throws otherwise.
                    val item = adapter.getItem(position)!!
                    del(item.id)
                }
                // The user's own text opens the post without the gotoComment flag.
                R.id.mMyContent -> {
                    val item = adapter.getItem(position)!!
                    startActivity<FoundListInfoDetailActivity>("id" to item.forumId)
                }
                // the comment and the title open the forum post at its comments
                R.id.mContent,
                R.id.mTitle -> {
                    val item = adapter.getItem(position)!!
                    startActivity<FoundListInfoDetailActivity>("id" to item.forumId,"gotoComment" to true)
                }
            }
        }

        mAddBtn.click {
            // Opening the article editor is wrapped in afterLogin rather than started directly.
            afterLogin {
                startActivity<FoundAddArticleActivity>()
            }
        }
    }

    /**
     * Deletes on the server, then removes the row from the adapter.
     */
    private fun del(id: Int) {
        Apis.delFoundDynamic(id)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<String>(requireContext(), loading) {
                    override fun onSucc(t: String) {
                        parseResult(t) {
                            // The row is found by id instead of by the clicked position, because
                            // the list may be refreshed or extended while the request runs. If the
                            // id is gone, indexOfFirst returns -1 and nothing is removed.
                            adapter.data.indexOfFirst { it.id == id }.let {
                                if (it != -1)
                                    adapter.remove(it)
                            }
                        }
                    }

                    override fun onFail(e: ApiException) {
                        // A failed delete leaves the row in place and shows only the error
                        // message.
                        showTip(e.message)
                    }
                })
    }

    override fun onFirstLoad() {
        // page is still 1 here, so the first load replaces the empty list.
        getData()
    }

    override fun onNextLoad() {
        // Later showings only turn the refresh indicator on; unlike onFirstLoad, they do not call
        // getData.
        mRefreshView.setRefreshing(true)
    }

    private fun getData() {
        // The page asked for: a refresh may reset page before the answer comes.
        val requested = page
        Apis.getFoundDynamicList(requested)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<FoundDynamicListData>(requireContext()) {
                    override fun onSucc(t: FoundDynamicListData) {
                        // For example, a refresh sends page 1 and the list is replaced, while
                        // load-more sends page 2 and the list is extended.
                        if (requested == 1)
                            adapter.setNewData(t.list)
                        else
                            adapter.addData(t.list)

                        // Treats t.total as the number of pages. Reaching or passing it shows the
                        // end-of-list footer so no further page is requested; otherwise the footer
                        // stays ready for the next load.
                        if (requested >= t.total)
                            // For example, with total 3, requesting page 3 ends the list, while
                            // page 2 leaves load-more enabled.
                            adapter.loadMoreEnd()
                        else
                            adapter.loadMoreComplete()
                    }

                    override fun onFail(e: ApiException) {
                        // A failed first page has no load-more footer to update. A failed later
                        // page steps page back unless a refresh reset it, so retry asks for it
                        // again. onFinish still stops the pull-to-refresh indicator in both cases.
                        if (requested > 1) {
                            // For example, if page 3 fails, page drops to 2 and the next load-more
                            // asks for 3 again. If a refresh had set page to 1 in the meantime,
                            // page no longer equals requested and is left alone.
                            if (page == requested) page--
                            adapter.loadMoreFail()
                        }
                    }

                    override fun onFinish() {
                        // Runs after both success and failure, so the indicator stopped by a
                        // refresh never stays spinning.
                        mRefreshView.setRefreshing(false)
                    }
                })
    }

}
