package net.torberex.saltmall.ui.fragment.found

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_follow_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.provider.afterLogin
import net.torberex.provider.isLogin
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundFollowListData
import net.torberex.saltmall.ui.activity.FoundAddArticleActivity
import net.torberex.saltmall.ui.activity.FoundListInfoDetailActivity

import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

/**
 * Feed of followed posts, paged by page number, with search and pull-to-refresh. Loading only
 * happens once the user is logged in.
 */
class FollowListFragment : BaseFragment() {

    private val adapter by lazy { FollowListAdapter(R.layout.item_follow_list) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_list
    }

    override fun initView() {
        mList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mList.addItemDecoration(DividerItemDecoration(requireContext(), dip(10), true, 0xFFF5F5F5.toInt(), true, true, false))
        mList.adapter = adapter
        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                // A refresh clears the search box first, so the reload returns the unfiltered
                // first page.
                mSearchEt.setText("")
                page = 1
                getData()
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<FoundListInfoDetailActivity>("id" to adapter.getItem(position)!!.id)
        }
        adapter.setOnLoadMoreListener({
            page++
            getData()
        }, mList)
        mSearchBtn.enable(mSearchEt) {
            mSearchEt.text?.isNotEmpty() ?: false
        }
        mSearchBtn.click {
            // A new search restarts at page 1 so that onSucc replaces the list rather than
            // appending to it.
            page = 1
            getData()
        }
        mAddBtn.click {
            afterLogin {
                startActivity<FoundAddArticleActivity>()
            }
        }
    }

    override fun onFirstLoad() {
        getData()
    }

    override fun onNextLoad() {
        // Later visits trigger a refresh by setting the refreshing state, which fires onRefreshing
        // and reloads page 1.
        mRefreshView.isRefreshing = true
    }

    /**
     * Current page, starting at 1. Page 1 replaces the adapter data and any larger page appends.
     * Each load-more adds one, and a failed load-more takes it back.
     */
    var page = 1

    /**
     * 获取数据
     */
    private fun getData() {
        // When logged out, the tip tells the user to log in and then pull to refresh. afterLogin
        // below handles the login step itself.
        if (!isLogin()) {
            showTip("请登录后下拉刷新界面")
        }
        afterLogin {
            // The page asked for: a refresh may reset page before the answer comes.
            val requested = page
            Apis.getFoundFollowList(requested, mSearchEt.text.toString()).bindToLifecycle(this)
                .subscribe(object : RxSubscriber<FoundFollowListData>(requireContext()) {
                    override fun onSucc(t: FoundFollowListData) {
                        if (requested == 1){
                            adapter.setNewData(t.list)
                        }else{
                            adapter.addData(t.list)
                        }
                        // Compares the page number against total, so load-more ends when the page
                        // reaches or passes total, which treats total as a page count.
                        if (requested >= t.total) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun onFail(e: ApiException) {
                        // A failed later page keeps the rows already shown, marks load-more as
                        // failed and steps page back unless a refresh reset it. A failed first
                        // page empties the list.
                        if(requested>1){
                            if (page == requested) page--
                            adapter.loadMoreFail()
                        }else{
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFinish() {
                        // Runs after both success and failure, so the pull indicator always stops.
                        mRefreshView.isRefreshing = false
                    }

                })
        }
    }
}
