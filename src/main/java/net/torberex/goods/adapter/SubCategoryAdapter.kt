/*
 * Binds each sub-category's image and name into an item_goods_category_sub row, loading the image
 * through the shared setImageUrl helper.
 */
package net.torberex.goods.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.torberex.common.ext.setImageUrl
import net.torberex.goods.R
import net.torberex.goods.bean.SubCategory

class SubCategoryAdapter : BaseQuickAdapter<SubCategory, BaseViewHolder>(R.layout.item_goods_category_sub) {
    override fun convert(helper: BaseViewHolder, item: SubCategory) {
        helper.setImageUrl(R.id.mImg, item.image,2)
        helper.setText(R.id.mName, item.name)
    }
}
