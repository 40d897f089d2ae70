/*
 * Binds each FoundListInfo into an item of MyListFragment's two-column list: title, name, avatar,
 * counts with icons, the main image with rounded corners, and a selection checkbox. The fragment
 * owns this adapter, sets isEdit and then calls notifyDataSetChanged, so every rebind reads the
 * current mode. Checkbox taps go back to the fragment through the child-click listener, and the
 * checked state is read from each item's isCheck.
 */
package net.torberex.saltmall.ui.fragment.found

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.torberex.common.ext.loadUrl
import net.torberex.common.widgets.AsImageView.AsImageView
import net.torberex.saltmall.GlideApp
import net.torberex.saltmall.R
import net.torberex.saltmall.bean.FoundListInfo

import org.jetbrains.anko.dip

class MyListAdapter(private val fragment: MyListFragment, layoutResId: Int) : BaseQuickAdapter<FoundListInfo, BaseViewHolder>(layoutResId) {
    /**
     * Set only by MyListFragment.setEditMode; convert reads it to show or hide the checkbox, so a
     * change appears only after the rows are rebound.
     */
    var isEdit = false

    /**
     * The four icons are loaded once, on first use, and shared by all rows; each count takes the
     * _is variant when its flag is true and the plain one otherwise.
     */
    private val zanDrawable: Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_zan) }
    private val zanIsDrawable: Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_zan_is) }
    private val collectDrawable: Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_collect) }
    private val collectIsDrawable: Drawable by lazy { mContext.resources.getDrawable(R.drawable.ic_found_collect_is) }

    override fun convert(helper: BaseViewHolder, item: FoundListInfo) {
        helper.itemView.findViewById<TextView>(R.id.mTitle).text = item.title
        helper.itemView.findViewById<ImageView>(R.id.mAvater).loadUrl(item.avater, 3)
        helper.itemView.findViewById<TextView>(R.id.mName).text = item.name
        helper.itemView.findViewById<TextView>(R.id.mCommentCountTxt).text = "${item.commentCount}"
        helper.itemView.findViewById<TextView>(R.id.mCommentZanCount).text = "${item.zanCount}"
        helper.itemView.findViewById<TextView>(R.id.mCommentZanCount).setCompoundDrawablesWithIntrinsicBounds(if (item.isZan) zanIsDrawable else zanDrawable, null, null, null)
        helper.itemView.findViewById<TextView>(R.id.mCommentCollectTxt).text = "${item.collectCount}"
        helper.itemView.findViewById<TextView>(R.id.mCommentCollectTxt).setCompoundDrawablesWithIntrinsicBounds(if (item.isCollect) collectIsDrawable else collectDrawable, null, null, null)

        // The bitmap is loaded with Glide under the fragment's lifecycle, and 5 dp of corner
        // radius is converted to pixels for the current screen.
        GlideApp.with(fragment).asBitmap().load(item.img)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(fragment.requireActivity().dip(5))))
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean) = false
                    // When the bitmap is ready, the image view first gets the bitmap's
                    // width-to-height ratio (800 by 600 gives about 1.33), and returning false
                    // lets Glide still put the bitmap into the view.
                    override fun onResourceReady(bitmap: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        bitmap?.let {
                            helper.itemView.findViewById<AsImageView>(R.id.mImg).setAspectRatio(it.width.toFloat() / it.height)
                        }
                        return false
                    }
                })
                .into(helper.itemView.findViewById<AsImageView>(R.id.mImg))

        // The checkbox is visible only in edit mode and mirrors item.isCheck, and its clicks go to
        // the fragment's child-click listener rather than to the item click.
        helper.setGone(R.id.mEditCk, isEdit)
        helper.setChecked(R.id.mEditCk, item.isCheck)
        helper.addOnClickListener(R.id.mEditCk)
    }
}
