/*
 * Posts a new article with a chosen category, a name, a second text field, content and images. On
 * start it loads the category list. The category popup and the image grid are only built once that
 * request succeeds, so both depend on it. Tapping a popup row sets selectFt, and photos returned
 * by the base photo activity fill the grid. The submit button checks all of this before sending,
 * and the screen closes with RESULT_OK on an ok reply.
 */
package net.torberex.saltmall.ui.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import kotlinx.android.synthetic.main.activity_found_add_article.*
import net.torberex.common.adapter.ImageAddAdapter
import net.torberex.common.adapter.ImageItem
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseTakePhotoActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundListTab
import net.torberex.saltmall.bean.FoundListTabData
import net.torberex.saltmall.widgets.MyListPopup
import org.jetbrains.anko.dip

class FoundAddArticleActivity : BaseTakePhotoActivity() {
    /**
     * Assigned in getFTList's success callback before initPop reads it; any earlier read would
     * throw.
     */
    lateinit var fts:List<FoundListTab>
    private var ftPop:MyListPopup?=null
    private var imgAdapter:ImageAddAdapter?=null
    /**
     * Stays null until a popup row is tapped, which is what the first submit check relies on.
     */
    private var selectFt:FoundListTab?=null
    /**
     * Wraps each returned path as an IMAGE item and inserts them as one batch into the grid.
     */
    override fun takeSuccs(images: List<String>) {
        val list=ArrayList<ImageItem>()
        images.forEach {
            list+=ImageItem(ImageItem.IMAGE,it)
        }
        // The new images go at data.size - 1, just before the last entry, so the ImageItem.BTN_ADD
        // slot added in initImgList stays at the end.
        imgAdapter!!.addImage(imgAdapter!!.data.size -1,list)

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_found_add_article
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each showing a single tip.
     * Until the category list has loaded imgAdapter is null, so a submit before then ends at the
     * image check.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getFTList()
        mSubmitBtn.click {
            if (selectFt==null){
                showTip("\u8bf7\u9009\u62e9\u5206\u7c7b")
                return@click
            }
            if (mNameEt.text.isNullOrEmpty()){
                showTip("\u83dc\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a")
                return@click
            }
            if (mBeiliaoEt.text.isNullOrEmpty()){
                showTip("\u5907\u6599\u4e0d\u80fd\u4e3a\u7a7a")
                return@click
            }
            if (mContentEt.text.isNullOrEmpty()){
                showTip("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a")
                return@click
            }
            if (imgAdapter==null||imgAdapter!!.images.isEmpty()){
                showTip("\u8bf7\u6dfb\u52a0\u56fe\u7247")
                return@click
            }
            // Sends the selected category id, content, name, the second field and the adapter's
            // images, with the loading indicator from getLoading shown during the call.
            Apis.addFoundInfo(selectFt!!.id,mContentEt.text.toString(),mNameEt.text.toString()
                ,mBeiliaoEt.text.toString(), imgAdapter!!.images)
                .bindToLifecycle(this)
                .subscribe(object :RxSubscriber<String>(this,getLoading()){
                    override fun onSucc(t: String) {
                        // The reply arrives as a raw string and is parsed into ApiResult here. Its
                        // msg is shown either way, but the screen only closes when isOk is true.
                        var ret= JsonUtil.fromJson(t,ApiResult::class.java)
                        showTip(ret.msg)
                        if (ret.isOk()){
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
        }

    }

    private fun getFTList(){
        // Transparent while loading. On failure the view turns white and offers a retry that runs
        // this same request again.
        mStateView.setBackgroundColor(Color.TRANSPARENT)
        mStateView.show(true)
        Apis.getFoundListTab()
            .bindToLifecycle(this)
            .subscribe(object :RxSubscriber<FoundListTabData>(this){
                override fun onSucc(t: FoundListTabData) {
                    mStateView.hide()
                    fts=t.tabs
                    initPop()
                    initImgList()
                }
                override fun onFail(e: ApiException) {
                    mStateView.setBackgroundColor(Color.WHITE)
                    mStateView.show(false,e.message,null,"\u70b9\u51fb\u5237\u65b0", View.OnClickListener {
                        getFTList()
                    })
                }

            })
    }

    private fun initPop(){
        // The guard means the popup is built only once, even if this runs again.
        if (ftPop==null){
            ftPop=MyListPopup(this, QMUIPopup.DIRECTION_BOTTOM,
                ArrayAdapter(this@FoundAddArticleActivity, R.layout.item_shop_list_city, fts))
            // Width is 150dp and height grows by 40dp per category, so 4 categories give a 160dp
            // list.
            ftPop!!.create(dip(150), fts.size*dip(40),
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    mFTselectBtn.text=fts[position].title
                    selectFt=fts[position]
                    ftPop!!.dismiss()
                })
            // Undoes the 0.75 dimming applied in the click handler below, whichever way the popup
            // is dismissed.
            ftPop!!.setOnDismissListener { setBackgroundAlpha(1f) }
        }
        mFTselectBtn.click {
            ftPop!!.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            ftPop!!.show(mFTselectBtn)
            // The arrows are hidden after show is called.
            ftPop!!.mArrowDown.setVisible(false)
            ftPop!!.mArrowUp.setVisible(false)
            setBackgroundAlpha(0.75f)
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        // Changing the returned attributes alone has no effect. They must be assigned back to
        // window.attributes for the window to apply the new alpha.
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    /**
     * The grid starts with only the BTN_ADD item, in three columns.
     */
    private fun initImgList(){
        val list=ArrayList<ImageItem>()
        list.add(ImageItem(ImageItem.BTN_ADD))
        mImgList.layoutManager=GridLayoutManager(this,3)
        imgAdapter=ImageAddAdapter(list,9,true)
        mImgList.adapter=imgAdapter

        imgAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.btn_add->{
                    // data counts the images plus the add slot, so with 3 images data.size is 4
                    // and 6 is passed on.
                    showAlertView(10-imgAdapter!!.data.size)
                }
                R.id.btn_delete->{
                    // position is the tapped item's index in the adapter's data.
                    imgAdapter!!.delImage(position)
                }
            }
        }

    }
}
