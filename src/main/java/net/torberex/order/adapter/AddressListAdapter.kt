/*
 * Binds each Address to an item_address_list row, showing the default marker when isDefault is 1
 * and, only in select mode, the selected marker on the row whose id equals selectId.
 */
package net.torberex.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.item_address_list.view.*

import net.torberex.common.ext.setVisible
import net.torberex.order.R
import net.torberex.order.bean.Address

class AddressListAdapter(
    private val isSelectMode: Boolean,
    private val selectId: Int
) :
    BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_address_list) {

    override fun convert(helper: BaseViewHolder, item: Address) {
        helper.itemView.mImgDefault.setVisible(item.isDefault == 1)
        helper.itemView.mUserTxt.text = item.name
        helper.itemView.mAddrTxt.text = item.address
        helper.itemView.mMobileTxt.text = item.mobile
        helper.itemView.mImgSelected.setVisible(isSelectMode && item.id == selectId)

        // Clicks on these two buttons reach the adapter's item-child click listener, not its row
        // click listener.
        helper.addOnClickListener(R.id.mDelBtn)
        helper.addOnClickListener(R.id.mEditBtn)
    }
}
