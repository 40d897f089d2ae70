/*
 * Shows a centred popup that lists phone numbers in a vertical RecyclerView and opens a dial
 * intent for the row that is tapped. The adapter is built lazily from tels, so the same list
 * drives both the rows and the click lookup. onCreate attaches the layout manager, the adapter, a
 * divider and the click listener in one pass once the popup is created.
 */
package net.torberex.user.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.IntentUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.item_pop_center_list.view.*
import kotlinx.android.synthetic.main.layout_pop_center_list.view.*
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.user.R

@SuppressLint("ViewConstructor")
class ServerTelsPopView(private val mCtx: Context, val tels: List<String>) : CenterPopupView(mCtx) {

    private val adapter by lazy {
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pop_center_list, tels) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.itemView.mTelTv.text = item
                // The background is chosen by position so the rows look like one grouped block:
                // one number gets the single background, two get top then bottom, and three get
                // top, mid, bottom.
                if (helper.layoutPosition == 0) {
                    if (tels.size == 1) {
                        helper.itemView.mTelTv.setBackgroundResource(R.drawable.bg_pop_center_list_single)
                    } else {
                        helper.itemView.mTelTv.setBackgroundResource(R.drawable.bg_pop_center_list_top)
                    }
                } else if (helper.layoutPosition == tels.size - 1) {
                    helper.itemView.mTelTv.setBackgroundResource(R.drawable.bg_pop_center_list_bottom)
                } else {
                    helper.itemView.mTelTv.setBackgroundResource(R.drawable.bg_pop_center_list_mid)
                }
            }

        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_pop_center_list

    override fun onCreate() {
        listView.layoutManager = LinearLayoutManager(mCtx, RecyclerView.VERTICAL, false)
        listView.adapter = adapter
        listView.addItemDecoration(DividerItemDecoration(mCtx, 1, true, 0xdbdbdb))

        // The position indexes tels directly, which works because the adapter was created from
        // this same list.
        adapter.setOnItemClickListener { _, _, position ->
            //打电话
            mCtx.startActivity(IntentUtils.getDialIntent(tels[position]))
        }
    }


}
