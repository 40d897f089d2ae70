/*
 * Binds one Follow record into a list row: avatar, user, time, content and counts as text, like
 * and collect icons picked by the item's flags, and up to three image thumbnails. The icons are
 * loaded once per adapter, on first use, and reused for every row.
 */
package net.torberex.saltmall.ui.fragment.found

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.item_follow_list.view.*

import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.saltmall.R
import net.torberex.saltmall.bean.Follow

class FollowListAdapter(layoutId: Int) : BaseQuickAdapter<Follow, BaseViewHolder>(layoutId) {

    /**
     * These drawables are shared by every row, so binding only swaps references.
     */
    private val zanDrawable:Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_zan) }
    private val zanIsDrawable:Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_zan_is) }
    private val collectDrawable:Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_collect) }
    private val collectIsDrawable:Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_collect_is) }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Follow) {
        helper.itemView.mAvater.loadUrl(item.avater,3)
        helper.itemView.mUsername.text = item.user
        helper.itemView.mTimeView.text = item.time
        helper.itemView.mContent.text = item.content
        helper.itemView.mCommentCountTxt.text = item.commentCount.toString()

        // The icon goes on the left. The filled variant is used when isZan is true.
        helper.itemView.mCommentZanCount.setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable,null,null,null)
        helper.itemView.mCommentZanCount.text = item.zanCount.toString()

        helper.itemView.mCommentCollectTxt.text = item.collectCount.toString()
        helper.itemView.mCommentCollectTxt.setCompoundDrawablesWithIntrinsicBounds(if (item.isCollect) collectIsDrawable else collectDrawable,null,null,null)

        helper.itemView.mImgsRoot.setVisible(item.imgsCount>0)
        // The count label shows only past three images, since only three thumbnails exist. For
        // example, 5 shows "5图" and 3 shows nothing.
        helper.itemView.mImgCount.setVisible(item.imgsCount>3)
        helper.itemView.mImgCount.text = "${item.imgsCount}图"

        // Rows are recycled, so all slots are hidden first. INVISIBLE keeps their layout space.
        helper.itemView.mImg1.visibility = View.INVISIBLE
        helper.itemView.mImg2.visibility = View.INVISIBLE
        helper.itemView.mImg3.visibility = View.INVISIBLE
        // Slots read imgs by index, so imgs needs at least min(imgsCount, 3) entries. For example,
        // imgsCount 2 fills mImg1 and mImg2 and leaves mImg3 hidden.
        if (item.imgsCount>0){
            helper.itemView.mImg1.visibility = View.VISIBLE
            helper.itemView.mImg1.loadUrl(item.imgs[0],4)
        }
        if (item.imgsCount>1){
            helper.itemView.mImg2.visibility = View.VISIBLE
            helper.itemView.mImg2.loadUrl(item.imgs[1],4)
        }
        if (item.imgsCount>2){
            helper.itemView.mImg3.visibility = View.VISIBLE
            helper.itemView.mImg3.loadUrl(item.imgs[2],4)
        }
    }

}
