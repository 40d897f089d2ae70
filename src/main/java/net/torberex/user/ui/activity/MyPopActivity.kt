/*
 * Shows a paged list of users from getPopUsers for one user id, in a mode chosen by whether
 * userName is set. Without extras it lists the current user's entries, and tapping a row opens
 * this activity again for that row's user. With extras, the title shows the name, taps do nothing,
 * mSecond is hidden and slide animations play on entry and exit. One page counter drives paging:
 * load-more raises it, page 1 replaces rows, later pages append, and a failed later page lowers
 * it.
 */
package net.torberex.user.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_mypop.*
import kotlinx.android.synthetic.main.item_mypop_list.view.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.user.R
import net.torberex.user.api.PopUserData
import net.torberex.user.api.UserApi
import net.torberex.user.bean.PopUser
import org.jetbrains.anko.startActivity

class MyPopActivity : BaseActivity(){
    private var page = 1

    override fun getLayoutId() = R.layout.activity_mypop
    /**
     * Defaults to the shared userId and is replaced when the intent carries a userId extra.
     */
    private var userId = net.torberex.common.userId
    private var userName:String?=null
    override fun initView(savedInstanceState: Bundle?) {
        // Only the userId extra is checked; if userName is absent, getStringExtra returns null and
        // the screen stays in top-level mode for the new id.
        if (intent.hasExtra("userId")) {
            userId = intent.getIntExtra("userId", 0)
            userName = intent.getStringExtra("userName")
        }
        userName?.let { headerBar.setTitle(it) }
        mList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mList.addItemDecoration(
            DividerItemDecoration(
                this,
                1, true, 0xdcdcdc
            )
        )
        mList.adapter = adapter
        adapter.setOnLoadMoreListener({
            page++
            getData()
        }, mList)
        adapter.setOnItemClickListener { _, _, position ->
            if (userName==null) {
                startActivity<MyPopActivity>(
                    "userId" to adapter.data[position].id,
                    "userName" to adapter.data[position].name
                )
                // Slides the nested screen in from the right; finish plays the reverse pair when
                // leaving it.
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
            }
        }
        getData()
    }

    private fun getData() {
        UserApi.getPopUsers(page, userId.toString()).bindToLifecycle(this).subscribe(object : RxSubscriber<PopUserData>(this, getLoading(this), page == 1) {
            override fun onSucc(t: PopUserData) {
                if (page == 1) adapter.setNewData(t.list) else adapter.addData(t.list)
                // total acts as the page count: the footer ends once the page number equals it.
                if (page == t.total) adapter.loadMoreEnd() else adapter.loadMoreComplete()
            }

            override fun onFail(e: ApiException) {
                // The second argument is true only on a nested list's first page; a later page
                // goes back and lets the load-more footer retry it.
                showTip(e.message,userName!=null && page == 1)
                if (page > 1) {
                    page--
                    adapter.loadMoreFail()
                }
            }
        })
    }

    private val adapter by lazy {
        object : BaseQuickAdapter<PopUser, BaseViewHolder>(R.layout.item_mypop_list) {
            override fun convert(helper: BaseViewHolder, item: PopUser) {
                helper.itemView.mImg.loadUrl(item.avater)
                helper.itemView.mName.text = item.name
                helper.itemView.mMobile.text = item.mobile
                // mSecond is shown only in the top-level list, where rows can be opened.
                helper.itemView.mSecond.setVisible(userName==null)
            }
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so the reverse slide plays only when a nested screen closes.
        userName?.let {
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
        }
    }
}
