/*
 * Shows a paged list of comments for the item given by the "id" intent extra, and lets the user
 * post new ones. A pull-to-refresh and the adapter's load-more footer both call getCommentList
 * through the shared page counter. A page-1 answer replaces the list, while later pages append to
 * it, and comparing the page with total decides whether the footer ends or stays open.
 * showCommentDialog posts a comment and, when the server accepts it, reloads from page 1. initView
 * registers the activity with MainBus and onDestroy unregisters it.
 */
package net.torberex.saltmall.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_found_comment_list.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundCommentListData
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.ui.adapter.FoundCommentAdapter
import net.torberex.saltmall.widgets.CommentDialog
import com.zhouyou.http.model.ApiResult

class FoundCommentListActivity : BaseActivity() {
    /**
     * Read from the intent on first use and 0 when the extra is missing; the same id is used for
     * both listing and sending comments.
     */
    internal val id by lazy { intent.getIntExtra("id", 0) }
    private lateinit var commentDialg: CommentDialog
    private val adapter by lazy { FoundCommentAdapter() }
    /**
     * Shared by every path: a refresh and an accepted comment reset it to 1, load-more adds 1, and
     * a failed later page takes 1 back.
     */
    internal var page = 1
    override fun getLayoutId() = R.layout.activity_found_comment_list
    override fun initView(savedInstanceState: Bundle?) {
        mList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mList.adapter = adapter

        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                page = 1
                getCommentList()
            }
        })

        // Each load-more advances the page before requesting; a failed page steps it back, so the
        // footer's retry asks for that page again.
        adapter.setOnLoadMoreListener({
            page += 1
            getCommentList()
        }, mList)
        // The first page loads once at start, without waiting for a pull.
        page = 1
        getCommentList()
        MainBus.subscribeToFoundCommentListActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        MainBus.unregister(this)
    }

    internal fun getCommentList() {
        // The page asked for: a refresh may reset page before the answer comes.
        val requested = page
        Apis.getFoundCommentList(id, requested)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<FoundCommentListData>(this, loading) {
                    @SuppressLint("SetTextI18n")
                    override fun onSucc(t: FoundCommentListData) {
                        // Page 1 replaces all rows and scrolls to the top, so a refresh made deep
                        // in the list shows the fresh first rows; pages 2 and up are appended
                        // after the rows already shown.
                        if (requested == 1) {
                            adapter.setNewData(t.list)
                            mList.scrollToPosition(0)
                        } else {
                            adapter.addData(t.list)
                        }
                        // The last page, or any page past it, ends paging.
                        if (requested >= t.total) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun onFail(e: ApiException) {
                        // A failed first page has no load-more footer to reset, so only later
                        // pages report failure, and step page back unless a refresh reset it.
                        if (requested > 1) {
                            if (page == requested) page--
                            adapter.loadMoreFail()
                        }
                    }

                    override fun onFinish() {
                        mRefreshView.isRefreshing = false
                    }
                })
    }

    /**
     * Every call builds a new dialog and replaces commentDialg. The three ids default to 0 and are
     * passed into the dialog, which hands them back to sendComment with the typed text.
     */
    fun showCommentDialog(comment_id: Int = 0, reply_user_id: Int = 0, pid: Int = 0) {
        commentDialg = CommentDialog("矜持点赞也可以，知音难觅聊一句", object : CommentDialog.SendListener {
            override fun sendComment(inputText: String, comment_id: Int, reply_user_id: Int, pid: Int) {
                Apis.sendFoundComment(id, inputText, comment_id, reply_user_id, pid)
                        .bindToLifecycle(this@FoundCommentListActivity)
                        .subscribe(object : RxSubscriber<String>(this@FoundCommentListActivity, loading) {
                            override fun onSucc(t: String) {
                                // The body comes back as a raw string and is parsed into an
                                // ApiResult here; its msg is shown either way, and the list
                                // reloads from page 1 only when isOk.
                                val result = JsonUtil.fromJson(t, ApiResult::class.java)
                                showTip(result.msg)
                                if (result.isOk) {
                                    page = 1
                                    getCommentList()
                                }
                            }

                            override fun onFail(e: ApiException) {
                                showTip(e.message)
                            }
                        })
            }
        }, comment_id, reply_user_id, pid)
        commentDialg.show(supportFragmentManager, "mCommentBtn")
    }
}
