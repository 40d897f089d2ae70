package net.torberex.saltmall.ui.fragment.found

import android.support.v7.widget.LinearLayoutManager
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_video_list.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.provider.afterLogin
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundVideoListData
import net.torberex.saltmall.ui.activity.FoundAddArticleActivity
import net.torberex.saltmall.ui.activity.VideoDetailActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

//视频
class VideoListFragment : BaseFragment() {
    private val adapter: VideoListAdapter by lazy { VideoListAdapter(this) }
    override fun initView() {
        mList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mList.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                requireActivity().dip(1),
                true,
                0xFFF5F5F5.toInt(),
                true,
                true,
                false
            )
        )
        mList.adapter = adapter
        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                // A pull always restarts from page 1 so onSucc replaces rather than appends.
                page = 1
                getData()
            }
        })
        adapter.setOnLoadMoreListener({
            page++
            getData()
        }, mList)
        // Both extras come from the same row; the item at position is expected to exist when the
        // click arrives.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<VideoDetailActivity>(
                "title" to adapter.getItem(position)!!.title,
                "url" to adapter.getItem(position)!!.url
            )
        }

        mAddBtn.click {
            // The add screen opens only through afterLogin.
            afterLogin { startActivity<FoundAddArticleActivity>() }
        }
    }

    /**
     * Shared by refresh and load requests; each request keeps the page it asked for, and a failed
     * load-more takes its page back.
     */
    var page = 1
    override fun onFirstLoad() {
        page = 1
        getData()
    }

    private fun getData() {
        val requested = page
        Apis.getFoundVideoList(requested)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<FoundVideoListData>(requireContext()) {
                override fun onSucc(t: FoundVideoListData) {
                    // Page 1 replaces the whole list so a pull-to-refresh drops old rows; later
                    // pages append to what is already shown.
                    if (requested == 1) adapter.setNewData(t.list)
                    else adapter.addData(t.list)
                    // Loading stops once the requested page reaches t.total, so total is treated
                    // as a page count; with total 3, page 3 ends loading.
                    if (requested >= t.total) adapter.loadMoreEnd()
                    else adapter.loadMoreComplete()
                }

                override fun onFail(e: ApiException) {
                    // A failed first page only ends the refresh spinner in onFinish; the load-more
                    // footer is marked failed only for later pages, whose page steps back unless a
                    // refresh reset it.
                    if (requested > 1) {
                        if (page == requested) page--
                        adapter.loadMoreFail()
                    }
                }

                override fun onFinish() {
                    // Runs after success or failure, so the pull spinner never stays on after a
                    // request ends.
                    mRefreshView.isRefreshing = false
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_list

}
