/*
 * Builds a QMUI bottom sheet with an optional title, a single-choice list and an OK button.
 * Callers chain setTitle, addItem and setOnOkClickListener, then call build. build inflates the
 * layout, binds a RecyclerView adapter over the shared items list and returns the dialog. Tapping
 * a row selects it and clears every other row. OK closes the sheet and passes the selected row's
 * index to the callback.
 */
package net.torberex.order.ui

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import net.torberex.common.ext.click
import net.torberex.order.R

class BottomSingleBuilder(private val mContext: Context) {

    /**
     * Assigned in build before the views exist, so the OK handler can dismiss it.
     */
    lateinit var mDialog: QMUIBottomSheet
    private var mTitle: String? = null
    private var items: MutableList<BottomSingleItemData> = mutableListOf()
    fun setTitle(title: String):BottomSingleBuilder {
        mTitle = title
        return this
    }
    inner class BottomSingleItemData(val text:String,var isSelect:Boolean,var leftImg:Int=0){
    }
    /**
     * More than one item may start with isSelect true; OK then reports the first, e.g. flags true
     * at 1 and 3 report 1.
     */
    fun addItem(item:String,isSelect:Boolean,leftImg:Int=0):BottomSingleBuilder{
        items.add(BottomSingleItemData(item,isSelect,leftImg))
        return this
    }
    /**
     * Must be set before OK is tapped with a row selected, otherwise reading this lateinit throws.
     */
    lateinit var mMethod:(Int)->Unit
    fun setOnOkClickListener(method:(Int)->Unit):BottomSingleBuilder{
        mMethod=method
        return this
    }

    private fun buildViews(): View {
        var v = LayoutInflater.from(mContext).inflate(R.layout.dialog_order_confirm_select, null)
        if(mTitle!=null){
            var title = v.findViewById<TextView>(R.id.title)
            title.text = mTitle!!
        }
        (v.findViewById<RecyclerView>(R.id.list)).layoutManager = LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false)
        v.findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        var adapter = object : BaseQuickAdapter< BottomSingleItemData, BaseViewHolder>(R.layout.dialog_order_confirm_select_item, items) {
            override fun convert(helper: BaseViewHolder, item:BottomSingleItemData) {
                // With leftImg 0 no drawables are set, so the right-hand selector indicator
                // appears only on rows that have an icon.
                if(item.leftImg!=0){
                    helper.itemView.findViewById<TextView>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(
                            mContext.resources.getDrawable(item.leftImg),
                            null,
                            mContext.resources.getDrawable(R.drawable.selector_order_confirm_dialog_item),
                            null
                    )
                }
                helper.itemView.findViewById<TextView>(R.id.name).text = item.text
                // The selector drawable takes its state from this flag.
                helper.itemView.findViewById<TextView>(R.id.name).isSelected = item.isSelect
            }
        }
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(clickedAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Leaves exactly one row selected: tapping row 2 of 4 gives false, false, true,
                // false.
                items.forEachIndexed { index, bottomSingleItemData ->
                    bottomSingleItemData.isSelect=index==position
                }
                // A full refresh also rebinds the row that was selected before.
                adapter.notifyDataSetChanged()
            }

        }
        v.findViewById<RecyclerView>(R.id.list).adapter = adapter
        v.findViewById<TextView>(R.id.ok).click {
            mDialog.dismiss()
            // With no row selected, OK only closes the sheet and the callback is not called.
            if(items.any { it.isSelect }){
                mMethod(items.indexOfFirst { it.isSelect })
            }
        }
        return v
    }

    fun build(): QMUIBottomSheet {
        mDialog = QMUIBottomSheet(mContext)
        // Content fills the sheet's width and wraps its height to the list.
        mDialog.setContentView(buildViews(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        LogUtils.d("build")
        return mDialog
    }
}
