/*
 * Binds each Ticket into a row of one layout and styles every row by a single adapter-wide type: 0
 * for unused, 1 for used and 2 for expired. The activity sets that type together with the first
 * page of data through changeType, and later pages come in through addData under the same type.
 * convert sets every style property on each bind, because rows are recycled between tickets and
 * would otherwise keep the look of an earlier ticket.
 */
package net.torberex.user.ui.activity

import android.support.constraint.ConstraintLayout
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.torberex.user.R
import net.torberex.user.bean.Ticket

class TicketListAdapter(layoutResId: Int) : BaseQuickAdapter<Ticket, BaseViewHolder>(layoutResId) {
    /**
     * The type applies to all rows, not to each ticket. Rows drawn before a change keep their old
     * style until they are bound again.
     */
    var type = 0

    fun changeType(type: Int, datas: MutableList<Ticket>) {
        // The type is set before setNewData, so the refresh that the new data triggers already
        // binds every row with it.
        this.type = type
        setNewData(datas)
    }

    override fun convert(helper: BaseViewHolder, item: Ticket) {
        helper.setText(R.id.mDisMoney, item.disMoney)
        // For example, a conMoney of 100 gives "满¥100使用".
        helper.setText(R.id.mConMoney, "满¥${item.conMoney}使用")
        helper.setText(R.id.mTimeTxt, item.time)
        // The mImgUsed view is visible only for type 2 and gone for 0 and 1.
        helper.setGone(R.id.mImgUsed, type == 2)
        // A type outside 0 to 2 sets neither text nor colours, so a recycled row keeps whatever an
        // earlier bind left.
        when(type){
            0 -> {
                helper.itemView.findViewById<TextView>(R.id.mTypeName).text = "优惠\n抵扣"
                helper.itemView.findViewById<TextView>(R.id.mTypeName).setTextColor(0xff333333.toInt())
                helper.itemView.findViewById<TextView>(R.id.mDisMoney).setTextColor(0xffff0017.toInt())
                helper.itemView.findViewById<TextView>(R.id.mMoney).setTextColor(0xffff0017.toInt())
            }
            1 -> {
                helper.itemView.findViewById<TextView>(R.id.mTypeName).text = "已经\n使用"
                helper.itemView.findViewById<TextView>(R.id.mTypeName).setTextColor(0xffb3b3b3.toInt())
                helper.itemView.findViewById<TextView>(R.id.mDisMoney).setTextColor(0xffffffff.toInt())
                helper.itemView.findViewById<TextView>(R.id.mMoney).setTextColor(0xffffffff.toInt())
            }
            2 -> {
                helper.itemView.findViewById<TextView>(R.id.mTypeName).text = "优惠\n过期"
                helper.itemView.findViewById<TextView>(R.id.mTypeName).setTextColor(0xffb3b3b3.toInt())
                helper.itemView.findViewById<TextView>(R.id.mDisMoney).setTextColor(0xffffffff.toInt())
                helper.itemView.findViewById<TextView>(R.id.mMoney).setTextColor(0xffffffff.toInt())
            }
        }
        // Only type 0 gets the unused backgrounds. Types 1 and 2 share the used ones.
        helper.itemView.findViewById<FrameLayout>(R.id.mLeftRoot).setBackgroundResource(if (type == 0) R.drawable.ic_ticket_left_bg_unused else R.drawable.ic_ticket_left_bg_used)
        helper.itemView.findViewById<ConstraintLayout>(R.id.mRightRoot).setBackgroundResource(if (type == 0) R.drawable.ic_ticket_right_bg_unused else R.drawable.ic_ticket_right_bg_used)
    }

}
