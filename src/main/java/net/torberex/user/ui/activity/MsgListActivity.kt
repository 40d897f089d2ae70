/*
 * Shows a paged list of messages and opens a message's detail when a row is tapped. initView sets
 * up the list, the load-more listener and the tap handler, then loads the first page. getData
 * fetches the current page and either replaces or appends rows. Both share the page field:
 * load-more raises it before the request, and a failed later page lowers it again. A tap first
 * fetches the message detail and starts MsgDetailActivity only once that call succeeds.
 */
package net.torberex.user.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_msg_list.*
import kotlinx.android.synthetic.main.item_msg_list.view.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.user.R
import net.torberex.user.api.MsgData
import net.torberex.user.api.MsgDetailData
import net.torberex.user.api.UserApi
import net.torberex.user.bean.Msg
import org.jetbrains.anko.startActivity

@Route(path = "/userCenter/msglist")
class MsgListActivity : BaseActivity() {

    /**
     * Number of the page last requested; 1 means the list is being loaded from scratch.
     */
    var page = 1
    override fun getLayoutId() = R.layout.activity_msg_list

    override fun initView(savedInstanceState: Bundle?) {
        mList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mList.adapter = adapter
        // Reaching the end of the list asks for the next page. For example, with page 1 shown,
        // page becomes 2 and getData appends its rows.
        adapter.setOnLoadMoreListener({
            page++
            getData()
        }, mList)
        adapter.setOnItemClickListener { _, _, position ->
            val msg = adapter.getItem(position)!!
            UserApi.getMsgDetail(msg.id).bindToLifecycle(this).subscribe(object : RxSubscriber<MsgDetailData>(this, getLoading(this)) {
                override fun onSucc(t: MsgDetailData) {
                    // The fetched detail's msg, not the list item, is what the detail screen
                    // receives under the key "msg".
                    startActivity<MsgDetailActivity>("msg" to t.msg)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
        }
        getData()
    }

    private fun getData() {
        UserApi.getMsgList(page).bindToLifecycle(this).subscribe(object : RxSubscriber<MsgData>(this, getLoading(this), page == 1) {
            override fun onSucc(t: MsgData) {
                // The first page replaces the adapter's rows; any later page is appended after
                // them.
                if (page == 1) adapter.setNewData(t.list) else adapter.addData(t.list)
                // total is compared with the page number, so with total 3 the load-more footer
                // ends after page 3 arrives and is re-armed after pages 1 and 2.
                if (page == t.total) adapter.loadMoreEnd() else adapter.loadMoreComplete()
            }

            override fun onFail(e: ApiException) {
                // Only pages after the first have a pending load-more footer to mark as failed;
                // the page goes back so that a retry asks for it again.
                if (page > 1) {
                    page--
                    adapter.loadMoreFail()
                }
                showTip(e.message)
            }
        })
    }

    /**
     * Each row shows the message's title, description and time.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<Msg, BaseViewHolder>(R.layout.item_msg_list) {
            override fun convert(helper: BaseViewHolder, item: Msg) {
                helper.itemView.mTitleTxt.text = item.title
                helper.itemView.mDescTxt.text = item.desc
                helper.itemView.mTimeTxt.text = item.time
            }
        }
    }
}
