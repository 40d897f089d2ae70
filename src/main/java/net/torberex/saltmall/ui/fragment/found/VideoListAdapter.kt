/*
 * Binds each Video into an item_video_list row by setting its title and loading its img into mImg
 * through Glide as a bitmap. Requests are tied to the given fragment's lifecycle. When the bitmap
 * arrives, its width-to-height ratio is written to mImg's aspectRatio, so the row's shape follows
 * the picture.
 */
package net.torberex.saltmall.ui.fragment.found

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_video_list.view.*
import net.torberex.saltmall.GlideApp
import net.torberex.saltmall.R
import net.torberex.saltmall.bean.Video

class VideoListAdapter(private val fragment: VideoListFragment) : BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_video_list) {
    override fun convert(helper: BaseViewHolder, item: Video) {
        GlideApp.with(fragment)
            .asBitmap()
            .load(item.img)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide handle the failure itself, such as showing any
                    // error drawable on the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // match the image view's aspect ratio to the loaded bitmap
                    resource?.let {
                        // toFloat avoids integer division: a 1200x800 bitmap gives 1.5 rather than
                        // 1.
                        helper.itemView.mImg.aspectRatio = resource.width.toFloat() / resource.height
                    }
                    // Returning false lets Glide still deliver the bitmap into mImg.
                    return false
                }
            })
            .into(helper.itemView.mImg)
        helper.itemView.mTitle.text = item.title
    }


}
