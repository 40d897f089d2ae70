/*
 * Shows a paged list of score entries with the current score total, plus a button that opens the
 * score rules in a dialog. initView wires the list, the load-more callback and the rule button,
 * then fetches page 1. Each load-more bumps page and calls getData again. getData reads page to
 * decide whether to replace or append rows and whether to show the loading indicator. On page 1 it
 * also stores the rule lines in details for the button.
 */
package net.torberex.user.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_score.*
import kotlinx.android.synthetic.main.item_score.view.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.user.R
import net.torberex.user.api.ScoreData
import net.torberex.user.api.UserApi
import net.torberex.user.bean.Score

class ScoreActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_score

    private val adapter by lazy {
        object : BaseQuickAdapter<Score, BaseViewHolder>(R.layout.item_score) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: Score) {
                helper.itemView.mTitleTxt.text = item.title
                helper.itemView.mTimeTxt.text = item.time
                // An opt of 2 marks a deduction, so a score of 5 shows as -5 in one color; any
                // other opt shows +5 in the other color.
                if (item.opt == 2) {
                    helper.itemView.mActionTxt.setTextColor(0xfffb0101.toInt())
                    helper.itemView.mActionTxt.text = "-${item.score}"
                } else {
                    helper.itemView.mActionTxt.setTextColor(0xff4d4d4d.toInt())
                    helper.itemView.mActionTxt.text = "+${item.score}"
                }
            }
        }
    }

    /**
     * This stays null until the first page loads. Until then, or while the list is empty, the rule
     * button does nothing.
     */
    var details: MutableList<String>? = null

    override fun initView(savedInstanceState: Bundle?) {
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mList.adapter = adapter
        // The page is bumped before fetching, and onFail steps it back if that fetch fails.
        adapter.setOnLoadMoreListener({
            page++
            getData()
        }, mList)
        mRuleBtn.click {
            var sb = StringBuilder()
            details?.let { list ->
                if (list.size > 0) {
                    for (item in list) {
                        sb.append("$item\n")
                    }
                    QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("积分规则")
                        .setMessage(sb.toString())
                        .addAction(
                            0,
                            "确定",
                            QMUIDialogAction.ACTION_PROP_NEGATIVE,
                            QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                            }
                        ).create(R.style.QMUI_Dialog)
                        .show()
                }
            }

        }
        getData()
    }

    var page: Int = 1

    private fun getData() {
        // The request is bound to the activity lifecycle. The loading indicator appears only for
        // page 1, because later pages rely on the list's load-more footer.
        UserApi.getScoreList(page)
            .bindToLifecycle(this)
            .subscribe(object :
                RxSubscriber<ScoreData>(this, loading = getLoading(this), show = page == 1) {
                override fun onSucc(t: ScoreData) {
                    mScoreTxt.text = "${t.score}"
                    if (page == 1) {
                        adapter.setNewData(t.list)
                        // Only page 1 refreshes details; later pages keep that first copy.
                        details = t.detial.toMutableList()
                    } else adapter.addData(t.list)

                    // Paging stops once the current page equals total. For example, with a total
                    // of 3 it ends after the third page; otherwise the footer stays ready for
                    // more.
                    if (page == t.total)
                        adapter.loadMoreEnd()
                    else adapter.loadMoreComplete()
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                    // A failed first page shows only the tip; on later pages the page goes back
                    // and the load-more footer is also told to offer a retry of it.
                    if (page > 1) {
                        page--
                        adapter.loadMoreFail()
                    }
                }
            })
    }
}
