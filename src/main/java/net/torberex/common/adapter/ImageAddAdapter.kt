/*
 * List adapter for choosing images, made of image cells with a delete button plus one add-button
 * cell. isBig selects the large or small layouts. addImage and delImage drop or restore the
 * add-button cell around the max count, and click listeners on child views are registered for the
 * host to handle.
 */
package net.torberex.common.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.torberex.common.R
import net.torberex.common.ext.loadUrl
import net.torberex.common.widgets.AsImageView.AsImageView

class ImageAddAdapter(
        datas: List<ImageItem>,
        private val max: Int,
        private val isBig: Boolean = false) : BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(datas) {

    init {
        addItemType(ImageItem.IMAGE, if (isBig) R.layout.item_image_add_image_big else R.layout.item_image_add_image)
        addItemType(ImageItem.BTN_ADD, if (isBig) R.layout.item_image_add_btn_big else R.layout.item_image_add_btn)
    }

    override fun convert(helper: BaseViewHolder, item: ImageItem) {
        if (helper.itemViewType == ImageItem.IMAGE){
            helper.addOnClickListener(R.id.btn_delete)
            val imageView = helper.getView<AsImageView>(R.id.image)
            imageView.loadUrl(item.filePath, 2)
        }else{
            helper.addOnClickListener(R.id.btn_add)
        }
    }

    fun addImage(postion: Int, datas: List<ImageItem>) {
        val oldSize = mData.size
        addData(postion, datas)
        // Example: max 9 with eight images plus the button gives 9 items; adding one makes 10 > 9,
        // so the last item is removed, which is the button if the images were inserted before it.
        if (oldSize + datas.size > max) {
            remove(mData.size - 1)
        }
    }

    fun delImage(postion: Int) {
        var hasAddButton = false
        mData.forEach {
            if (it.itemType == ImageItem.BTN_ADD) {
                hasAddButton = true
                return@forEach
            }
        }
        // If no add button was found before the removal, one is appended so that more images can
        // be added again.
        remove(postion)
        if (!hasAddButton) {
            addData(ImageItem(ImageItem.BTN_ADD))
        }
    }

    /**
     * Returns only the image cells and leaves out the add button.
     */
    val images get() = data.filter { it.itemType == ImageItem.IMAGE }
}
