/*
 * Screen for submitting an application against one order item, built from an OrderGoods passed in
 * the intent or restored from saved state. initView fills orderGoods and the two type toggles,
 * then fetchView binds the item details, quantity picker, image grid and submit button. Photos
 * arrive through takeSuccs from the base class and go into the grid ahead of its add tile.
 * doSubmit sends type, count, description and the chosen images through OrderApi.tuikuan and shows
 * the outcome.
 */
package net.torberex.order.ui.shouhou

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.activity_order_goods_tuikuan_apply.*

import net.torberex.common.adapter.ImageAddAdapter
import net.torberex.common.adapter.ImageItem
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseTakePhotoActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.bean.OrderGoods
import net.torberex.order.event.OrderBus

class OrderGoodsTuikuanApplyActivity  :  BaseTakePhotoActivity(){

    override fun getLayoutId(): Int  = R.layout.activity_order_goods_tuikuan_apply

    /**
     * Assigned in initView before fetchView runs, since fetchView and doSubmit both read it.
     */
    private lateinit var orderGoods: OrderGoods


    override fun initView(savedInstanceState: Bundle?) {


        // On restore, type 2 is set to the negation of type 1, so exactly one toggle is selected;
        // a missing "type" key falls back to type 1.
        if (savedInstanceState != null) {
            orderGoods = savedInstanceState.getParcelable<OrderGoods>("goods")!!
            mTuikuanType1.isSelected = savedInstanceState.getBoolean("type", true)
            mTuikuanType2.isSelected = !mTuikuanType1.isSelected
        } else {
            // On first launch only type 1 is marked selected, and type 2 keeps its layout default.
            orderGoods = intent.getParcelableExtra("goods")
            mTuikuanType1.isSelected = true
        }

        fetchView()

    }

    // 保存Bundle数据（Android横竖屏切换时，避免丢失数据）
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putParcelable("goods", orderGoods)
            // Only the type 1 flag is stored, because initView rebuilds type 2 from it.
            putBoolean("type", mTuikuanType1.isSelected)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fetchView(){

        
        // The two toggles act as a radio pair: clicking the already selected one changes nothing,
        // so one always stays selected.
        mTuikuanType1.click {
            if (!mTuikuanType1.isSelected) {
                mTuikuanType1.isSelected = true
                mTuikuanType2.isSelected = false
            }
        }

        mTuikuanType2.click {
            if (!mTuikuanType2.isSelected) {
                mTuikuanType2.isSelected = true
                mTuikuanType1.isSelected = false
            }
        }

        mImg.loadUrl(orderGoods.img)
        mSpecTxt.text = "规格:${orderGoods.spec}"
        mName.text = orderGoods.name
        mPriceTxt.text = SpanUtils()
            .append("¥")
            .setFontSize(10, true)
            .append(orderGoods.price)
            .setFontSize(15, true)
            .create()
        mCountTxt.text = "x${orderGoods.count}"

        // Quantity starts at 1 and is capped by buyMax at the item's count; for example, count 3
        // allows at most 3.
        mNumberBtn.setCurrentNumber(1)
        mNumberBtn.buyMax = orderGoods.count
        mMaxCount.text = "您最多可提交数量为${orderGoods.count}"

        initImgList()

        mSubmitBtn.click {
            doSubmit()
        }


    }

    private fun doSubmit() {

        // The selected toggle maps to the type code sent to the server, 1 or 2.
        val type = if (mTuikuanType1.isSelected) {
            1
        } else {
            2
        }
        val count = mNumberBtn.number
        // A null or empty input is sent as an empty string.
        val desc = if ((mInfoEt.text?.isNotEmpty()) == true) {
            mInfoEt.text.toString()
        } else {
            ""
        }



        // Passes only the picked images; the type-2 add tile is left out.
        OrderApi.tuikuan(orderGoods.id, type, count,desc,imgAdapter.images).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this,loading){

                override fun onSucc(t: String) {
                    // The raw string is parsed as ApiResult, and isOk decides between the success
                    // path and showing the server's msg.
                    val result = JsonUtil.fromJson(t,ApiResult::class.java)
                    if (result.isOk){
                        // Other listeners hear of the status change before the success tip is
                        // shown.
                        OrderBus.sendOrderStatusChange()
                        showTip("申请成功",true)
                    }else {
                        showTip(result.msg)
                    }
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message.toString())
                }

            })

    }


    /**
     * Created in initImgList, which fetchView calls, so it exists before any photo callback or
     * submit.
     */
    private lateinit var imgAdapter: ImageAddAdapter

    private fun initImgList(){

        val images = mutableListOf<ImageItem>()
        // The grid starts with only the add tile.
        images.add(ImageItem(ImageItem.BTN_ADD))

        mImgList.layoutManager = GridLayoutManager(this,3)
        imgAdapter = ImageAddAdapter(images,6,true)
        mImgList.adapter = imgAdapter
        imgAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.btn_delete -> imgAdapter.delImage(position)
                R.id.btn_add -> {
                    // data.size includes the add tile; for example, 2 images plus the tile gives 7
                    // − 3 = 4 more allowed.
                    val count = 7 - imgAdapter.data.size
                    showAlertView(count)

                }
            }

        }
    }

    override fun takeSuccs(images: List<String>) {
        val imgs = ArrayList<ImageItem>()
        images.forEach {
            imgs.add(ImageItem(ImageItem.IMAGE,it))
            LogUtils.d(it)
        }

        // Inserting at data.size − 1 places new images before the last entry, so the add tile
        // stays at the end; for example, [tile] inserts at 0.
        imgAdapter.addImage(imgAdapter.data.size - 1,imgs)
    }


}
