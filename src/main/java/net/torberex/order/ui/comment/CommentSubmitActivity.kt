/*
 * Lets the user write a text comment and attach photos for each goods item of an order, then sends
 * all of them in one request. Each OrderCommentSubmit in comments wraps one OrderGoods and is the
 * model for one row. The row's text watcher and image buttons write straight into that model.
 * takeSuccs adds picked photos to the row recorded in curSelectGoods when its add button was
 * tapped. The lists, the selected row and the order id are saved and restored across recreation,
 * and doSubmit turns the rows into a JSON array plus a goods-id-to-paths map for OrderApi.comment.
 */
package net.torberex.order.ui.comment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import kotlinx.android.synthetic.main.activity_comment_submit.*
import kotlinx.android.synthetic.main.item_comment_submit.view.*
import net.torberex.common.adapter.ImageAddAdapter
import net.torberex.common.adapter.ImageItem
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ui.BaseTakePhotoActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.common.widgets.GridItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.bean.OrderCommentSubmit
import net.torberex.order.bean.OrderGoods
import net.torberex.order.event.OrderBus
import org.jetbrains.anko.dip

class CommentSubmitActivity: BaseTakePhotoActivity() {
    private lateinit var goods: ArrayList<OrderGoods>
    private lateinit var comments:ArrayList<OrderCommentSubmit>
    /**
     * Adapter position of the row whose add-photo button was last tapped. takeSuccs uses it to
     * know where the picked photos go, so it is also saved in onSaveInstanceState.
     */
    private var curSelectGoods : Int = 0
    private val adapter by lazy {
        object : BaseQuickAdapter<OrderCommentSubmit, BaseViewHolder>(R.layout.item_comment_submit) {
            override fun convert(helper: BaseViewHolder, item: OrderCommentSubmit) {
                helper.run {
                    // Rows are not recycled, so each bind adds its watcher and image grid to views
                    // of its own. On reused views, the listeners added below would pile up and
                    // could write into another row's item.
                    setIsRecyclable(false)
                    setImageUrl(R.id.mImg, item. goods.img)
                    setText(R.id.mName, item.goods.name)
                    setText(R.id.mSpecTxt, "规格:"+item.goods.spec)
                    setText(R.id.mCountTxt, "x" + item.goods.count)
                    setText(R.id.mPriceTxt, SpanUtils().append("¥").setFontSize(10, true).append(item.goods.price).setFontSize(15, true).create())
                    itemView.mCommentEt.setText(item.comment)
                    itemView.mCommentEt.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Each keystroke is written back into the model, so doSubmit reads
                            // adapter.data without touching any views.
                            item.comment = s.toString()
                        }
                    })
                    var list = arrayListOf<ImageItem>()
                    // The grid list starts with only the add button. Existing photos are then
                    // inserted before it at index list.size - 1, which is 0.
                    list.add(ImageItem(ImageItem.BTN_ADD))
                    itemView.mImgs.layoutManager = GridLayoutManager(mContext, 4)
                    itemView.mImgs.addItemDecoration(GridItemDecoration(mContext, R.drawable.line_image_add, false))
                    // The 6 passed here is the same limit used by the 6 - item.imgs.size count
                    // below.
                    var imgAdapter = ImageAddAdapter(list, 6)
                    itemView.mImgs.adapter = imgAdapter
                    if (item.imgs.size > 0) {
                        val images = arrayListOf<ImageItem>()
                        item.imgs.forEach { images.add(ImageItem(ImageItem.IMAGE, it)) }
                        imgAdapter.addImage(list.size - 1, images)
                    }
                    imgAdapter.setOnItemChildClickListener { _, view, position ->
                        when (view.id) {
                            R.id.btn_delete -> {
                                // The same position is used for item.imgs and for the grid,
                                // because the photos were added in the same order ahead of the add
                                // button.
                                item.imgs.removeAt(position)
                                imgAdapter.delImage(position)
                            }
                            R.id.btn_add -> {
                                curSelectGoods = layoutPosition
                                // Example: with 2 photos already attached, the picker is asked for
                                // at most 6 - 2 = 4 more.
                                showAlertView(6 - item.imgs.size)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun takeSuccs(images: List<String>) {
        // Appends to the row chosen when the button was tapped. The full refresh then rebinds
        // every row, so each grid is rebuilt from its imgs.
        adapter.getItem(curSelectGoods)!!.imgs.addAll(images)
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.activity_comment_submit
    private var orderId : Int = 0

    /**
     * 保存数据
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putParcelableArrayList("goods", goods)
            putParcelableArrayList("comments", comments)
            putInt("index", curSelectGoods)
            putInt("orderId", orderId)
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        // Saved state is used when present; the intent extras are read only on first creation.
        savedInstanceState?.run {
            goods = getParcelableArrayList<OrderGoods>("goods")
            comments = getParcelableArrayList("comments")
            curSelectGoods = getInt("index")
            orderId = getInt("orderId")
        }
        if (savedInstanceState == null) {
            goods = intent.getParcelableArrayListExtra<OrderGoods>("goods")
            orderId = intent.getIntExtra("orderId", 0)
            // One OrderCommentSubmit is created per goods item in the same order, so each row
            // position matches its goods position.
            comments = arrayListOf()
            goods.forEach {
                comments.add(OrderCommentSubmit(it))
            }
        }
        mGoodsList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mGoodsList.addItemDecoration(DividerItemDecoration(this, dip(10),true, 0xfff5f5f5.toInt(), true, true, false))
        mGoodsList.adapter = adapter
        adapter.setNewData(comments)

        mSubmitBtn.click { doSubmit() }
    }

    private fun doSubmit() {
        val list = adapter.data
        // Submission is refused only when every comment is empty. If any comment has text, items
        // with empty text are still sent with an empty msg.
        if (list.all { it.comment.isEmpty() }) {
            showTip("评论不能为空!")
            return
        }
        // Keyed by goods id, with insertion order kept. Items without photos are left out of this
        // map but still appear in the JSON array.
        val pathMap = linkedMapOf<Int, ArrayList<String>>()
        val array = JsonArray()
        list.forEach {
            val obj = JsonObject()
            obj.addProperty("id", it.goods.id)
            obj.addProperty("msg", it.comment)
            array.add(obj)
            if (it.imgs.size>0){
                pathMap[it.goods.id] = it.imgs
            }
        }

        OrderApi
                .comment(orderId, array.toString(), pathMap)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<String>(this, this.getLoading()) {
                    override fun onSucc(t: String) {
                        // onSucc receives the raw body string and parses it as ApiResult to check
                        // isOk, so a server-side rejection still arrives here and shows the
                        // server's msg.
                        JsonUtil.fromJson(t, ApiResult::class.java).run {
                            if (isOk) {
                                // The order status change is broadcast before the success tip is
                                // shown.
                                OrderBus.sendOrderStatusChange()
                                this@CommentSubmitActivity.showTip("评论成功", true)
                            }else{
                                this@CommentSubmitActivity.showTip(msg)
                            }
                        }

                    }

                    override fun onFail(e: ApiException) {
                        // Request or API errors show e.message after a fixed upload-failed prefix.
                        this@CommentSubmitActivity.showTip("上传失败->" + e.message)
                    }
                })
    }
}
