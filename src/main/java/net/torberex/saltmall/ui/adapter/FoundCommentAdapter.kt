/*
 * Binds a list of FoundComment rows to views: avatar, user, content and time, a reply button that
 * posts an event on MainBus, and a zan button that calls Apis.zanComment. On success, the zan
 * button updates the item and the row in place. Each comment's `sub` list is shown through the
 * inner FoundCommentReplyAdapter, which starts with the first two replies, and a more button
 * switches between two and all of them. Both adapters share the lazily loaded drawables and the
 * `activity` cast of mContext.
 */
package net.torberex.saltmall.ui.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.item_found_list_info_detail_comment.view.*
import kotlinx.android.synthetic.main.item_found_list_info_detail_comment_relay.view.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.parseResult
import net.torberex.common.ui.showTip
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundComment
import net.torberex.saltmall.bus.MainBus

class FoundCommentAdapter : BaseQuickAdapter<FoundComment, BaseViewHolder>(R.layout.item_found_list_info_detail_comment) {

    /**
     * Loaded on first use inside convert, then shared by every row of both adapters.
     */
    val zanDrawable by lazy {
        mContext.resources.getDrawable(R.drawable.ic_found_zan)
    }

    val zanIsDrawable by lazy {
        mContext.resources.getDrawable(R.drawable.ic_found_zan_is)
    }

    val arrowUp by lazy {
        mContext.resources.getDrawable(R.drawable.ic_common_arrow_up)
    }

    val arrowDown by lazy {
        mContext.resources.getDrawable(R.drawable.ic_common_arrow_down)
    }

    /**
     * mContext must be a BaseActivity, or the first zan tap throws ClassCastException. It also
     * serves as the lifecycle owner and loading host for the request.
     */
    val activity by lazy {
        mContext as BaseActivity
    }

    /**
     * Every listener and visibility state is set again on each bind, because holders are recycled
     * and would otherwise keep state from an earlier item.
     */
    override fun convert(helper: BaseViewHolder, item: FoundComment) {
        helper.itemView.mCommentAvater.loadUrl(item.avater, 3)
        helper.itemView.mCommentUser.text = item.user
        helper.itemView.mCommentContent.text = item.content
        helper.itemView.mCommentTime.text = item.time

        // A top-level reply passes only the comment id and its author id. A reply to a reply adds
        // a third id.
        helper.itemView.mCommentReplyBtn.click {
            MainBus.sendOnShowFoundCommmentDialogEvent(item.id, item.commentUserId)
        }
        helper.itemView.mCommentZanBtn.text = item.zanCount.toString()
        helper.itemView.mCommentZanBtn.setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable, null, null, null)
        // Only an item not yet marked isZan sends a request. Once success sets the flag, later
        // taps do nothing.
        helper.itemView.mCommentZanBtn.click {
            if (!item.isZan) {
                Apis.zanComment(item.id).bindToLifecycle(activity)
                        .subscribe(object : RxSubscriber<String>(activity, activity.getLoading()) {
                            override fun onSucc(t: String) {
                                // The item itself is changed, not just the view, so a later rebind
                                // of this row shows the same count and drawable.
                                activity.parseResult(t) {
                                    item.isZan = true
                                    item.zanCount += 1
                                    helper.itemView.mCommentZanBtn.text = item.zanCount.toString()
                                    helper.itemView.mCommentZanBtn.setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable, null, null, null)
                                }
                            }

                            override fun onFail(e: ApiException) {
                                activity.showTip(e.message)
                            }
                        })
            }
        }

        // The elvis binds tighter than the comparison, so a null `sub` counts as size 0 and hides
        // the reply area.
        helper.itemView.mRelayRoot.setVisible(item.sub?.size ?: 0 > 0)
        helper.itemView.mRelayList.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // The more button appears only when there are three or more replies, e.g. a size of 3
        // shows it and a size of 2 does not.
        helper.itemView.mMoreRelayBtn.setVisible(item.sub?.size?.let { it > 2 } ?: false)
        item.sub?.run {
            if (size > 0) {
                // The row starts collapsed. For 5 replies the adapter gets `subList(0, 2)`, a view
                // of the first two, while the label still reports all 5.
                helper.itemView.mRelayList.adapter = FoundCommentReplyAdapter(item, if (size > 2) subList(0, 2) else this)
                helper.itemView.mMoreRelayTxt.text = "共${size}条回复"
                // The adapter set just above holds at most two items, so a fresh bind always shows
                // the down arrow.
                helper.itemView.mMoreRelayTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, if (helper.itemView.mRelayList.adapter?.itemCount ?: 0 > 2) arrowUp else arrowDown, null)
                // Switches between the first two replies and the full list
                helper.itemView.mMoreRelayBtn.click {
                    // The current adapter's item count tells the state. More than two means it is
                    // expanded, so a tap collapses it. For 5 replies, taps alternate between 5
                    // items with the up arrow and 2 items with the down arrow.
                    if (helper.itemView.mRelayList.adapter?.itemCount ?: 0 > 2) {
                        helper.itemView.mRelayList.adapter = FoundCommentReplyAdapter(item, subList(0, 2))
                        helper.itemView.mMoreRelayTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null)
                    } else {
                        helper.itemView.mRelayList.adapter = FoundCommentReplyAdapter(item, this)
                        helper.itemView.mMoreRelayTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null)
                    }
                    helper.itemView.mRelayList.adapter!!.notifyDataSetChanged()
                }
            }
        }
        // With no replies, any reply adapter left on a recycled holder is emptied so old replies
        // cannot show through.
        if ((item.sub?.size ?: 0) == 0) {
            if (helper.itemView.mRelayList.adapter != null) {
                (helper.itemView.mRelayList.adapter as FoundCommentReplyAdapter).setNewData(null)
                (helper.itemView.mRelayList.adapter as FoundCommentReplyAdapter).notifyDataSetChanged()
            }
            // Replaces any toggle listener kept from a previous item with one that does nothing.
            helper.itemView.mMoreRelayBtn.click {
            }
        }
    }

    /**
     * Inner, so it can reach the outer drawables and `activity`. `comment` is the parent, whose id
     * goes with every reply event.
     */
    inner class FoundCommentReplyAdapter(
            val comment: FoundComment,
            datas: List<FoundComment>
    ) : BaseQuickAdapter<FoundComment, BaseViewHolder>(
            R.layout.item_found_list_info_detail_comment_relay,
            datas
    ) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: FoundComment) {
            helper.itemView.mRelayAvater.loadUrl(item.avater, 3)

            val user = item.user
            // Empty when replyUserName is null or empty, and then only the user name is shown.
            val replyAt = if (!item.replyUserName.isNullOrEmpty()) "${item.replyUserName}" else ""
            val userSpan = SpanUtils().append(user)

            if (replyAt.isNotEmpty()) {
                // SpanUtils styles the most recently appended piece, so the color goes to the " >
                // " separator before the reply name is appended.
                userSpan.append(" > ").setForegroundColor(0xff333333.toInt()).append(replyAt)
            }
            helper.itemView.mRelayUser.text = userSpan.create()
            helper.itemView.mRelayContent.text = item.content
            helper.itemView.mRelayTime.text = item.time

            helper.itemView.mRelayReplyBtn.click {
                // Sends the parent comment's id, the reply author's id and the reply's own id.
                MainBus.sendOnShowFoundCommmentDialogEvent(comment.id, item.commentUserId, item.id)
            }
            helper.itemView.mRelayZanBtn.text = item.zanCount.toString()
            helper.itemView.mRelayZanBtn.setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable, null, null, null)
            helper.itemView.mRelayZanBtn.click {
                // Same zan flow as the top-level row, but it updates the reply item and its own
                // button.
                if (!item.isZan) {
                    Apis.zanComment(item.id).bindToLifecycle(activity)
                            .subscribe(object : RxSubscriber<String>(activity, activity.getLoading()) {
                                override fun onSucc(t: String) {
                                    activity.parseResult(t) {
                                        item.isZan = true
                                        item.zanCount += 1
                                        helper.itemView.mRelayZanBtn.text = item.zanCount.toString()
                                        helper.itemView.mRelayZanBtn.setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable, null, null, null)
                                    }
                                }

                                override fun onFail(e: ApiException) {
                                    activity.showTip(e.message)
                                }
                            })
                }
            }
        }
    }
}
