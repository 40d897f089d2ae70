/*
 * Shows one goods item's detail page: it loads the item by the id in its arguments, then fills a
 * banner, price, score, freight, sales and spec texts, and loads HTML taken from the host
 * GoodsDetailActivity into a web view. When the detail request succeeds, initView sets goods and
 * share and then calls fetchView, initBtns and fetchTickets in that order, because each of them
 * reads those fields. A bottom-sheet dialog lets the user pick one spec and a count. The pick is
 * stored in curSpec, and addToCart sends it to the server after the user confirms. Coupon tags
 * load in a second request and open a popup once the user has logged in.
 */
package net.torberex.goods.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.NoScrollWebView
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsDetailData
import net.torberex.goods.api.resp.GoodsTicketsData
import net.torberex.goods.bean.Goods
import net.torberex.goods.bean.GoodsShare
import net.torberex.goods.bean.GoodsSpec
import net.torberex.goods.ui.activity.GoodsDetailActivity
import net.torberex.provider.AppRouter
import net.torberex.provider.afterLogin
import org.jetbrains.anko.dip
import ren.qinc.numberbutton.NumberButton

class GoodsDetailInfoFragment : BaseFragment() {
    companion object {
        /**
         * The id is stored under "gid", which is the key the lazy gid property reads back, so the
         * fragment has to be built here for initView to find its id.
         */
        fun instance(gid: Int): Fragment {
            val b = Bundle().also {
                it.putInt("gid", gid)
            }
            return GoodsDetailInfoFragment().also {
                it.arguments = b
            }
        }
    }

    /**
     * Read from the arguments once, on first use, and null when there are no arguments.
     */
    private val gid by lazy { arguments?.getInt("gid") }
    /**
     * Set only in initView's success callback; addToCart also reads it through the spec dialog, so
     * it must be called only after the detail has loaded.
     */
    lateinit var goods: Goods
    lateinit var share: GoodsShare
    /**
     * fetchView first sets it to the first spec with stock above zero, and each confirm in the
     * dialog replaces it. It stays null when there are no specs or none is in stock, and addToCart
     * then sends spec id 0.
     */
    var curSpec: GoodsSpec? = null

    override fun getLayoutId() = R.layout.fragment_goods_detail_info

    override fun initView() {
        // The loading indicator from getLoading shows while the request runs, and the subscription
        // is tied to this fragment's lifecycle so callbacks stop with it.
        GoodsApi.getGoodsDetailInfo(gid!!)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<GoodsDetailData>(requireContext(), getLoading()) {
                override fun onSucc(t: GoodsDetailData) {
                    // These must be assigned before the calls below, which read goods and share.
                    goods = t.good
                    share = t.share
                    (requireActivity() as GoodsDetailActivity).updateCollectBtn(t.isCollect, t.collectId)
                    //更新界面
                    fetchView()
                    initBtns()
                    // Coupons are requested only after the detail succeeds, so a failed detail
                    // never shows coupon tags.
                    fetchTickets()
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                    // The page has nothing to show without the detail, so the host activity is
                    // closed after the tip.
                    requireActivity().finish()
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun fetchView() {
        // style 1: circle indicator, gravity 6: center
        view!!.findViewById<Banner>(R.id.mBanner)
            .setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
            .setImageLoader(object : ImageLoaderInterface<ImageView> {
                override fun createImageView(context: Context?): ImageView {
                    return ImageView(context)
                }

                // The path is cast to String, so every entry in goods.banners has to be a URL
                // string.
                override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                    imageView.loadUrl(path as String)
                }
            })
            .setImages(goods.banners)
            .setBannerAnimation(Transformer.Default)
            .setIndicatorGravity(BannerConfig.CENTER)
            .isAutoPlay(false)
            .start()
        // The currency sign is set at 15sp and the amount at 25sp; the second argument marks the
        // size as sp. A missing curMoney leaves only the sign.
        view!!.findViewById<TextView>(R.id.mPriceTxt).text = SpanUtils()
            .append("¥ ")
            .setFontSize(15, true)
            .append(goods.curMoney ?: "")
            .setFontSize(25, true)
            .create()
        view!!.findViewById<TextView>(R.id.mOldPriceTxt).text = SpanUtils()
            .append("￥" + goods.oldMoney)
            .setStrikethrough()
            .create()
        view!!.findViewById<TextView>(R.id.mScoreTxt).text = SpanUtils()
            .append("购买可得积分 : ")
            .setFontSize(10, true)
            .setForegroundColor(Color.parseColor("#FF666666"))
            .append(goods.score.toString())
            .setFontSize(15, true)
            .setForegroundColor(Color.parseColor("#FFE7313D"))
            .create()

        view!!.findViewById<TextView>(R.id.mFreightTxt).text = "快递：${goods.freight}"
        view!!.findViewById<TextView>(R.id.mXLcountTxt).text = "销量：${goods.xlCount}"
        view!!.findViewById<TextView>(R.id.mPJcountTxt).text = "商品评价：${goods.pjCount}"

        view!!.findViewById<TextView>(R.id.mNameTxt).text = goods.title

        // The rob text is hidden when it is null or empty.
        view!!.findViewById<TextView>(R.id.mRobTxt).setVisible(!goods.rob.isNullOrEmpty())
        view!!.findViewById<TextView>(R.id.mRobTxt).text = goods.rob

        //初始化规格
        if (goods.specs != null && goods.specs!!.isNotEmpty()) {
            //取第一个库存大于0的规格
            for (spec in goods.specs!!) {
                // Example: stocks [0, 3, 5] pick the second spec with a count of 1. If every stock
                // is 0, curSpec stays null and the spec text is hidden.
                if (spec.stock > 0) {
                    curSpec = spec
                    curSpec!!.curCount = 1
                    break
                }
            }
            view!!.findViewById<TextView>(R.id.mSpecTxt).setVisible(curSpec != null)
            view!!.findViewById<TextView>(R.id.mSpecTxt).text = curSpec?.specName
        }

        //初始化规格界面
        view!!.findViewById<LinearLayout>(R.id.mSpecBtn).setVisible(goods.specs != null && goods.specs!!.isNotEmpty())

        //富文本内容
        // Loaded as it is, not read as a URL, so '%' and '#' in it show as written.
        view!!.findViewById<NoScrollWebView>(R.id.mWebView)
            .loadDataWithBaseURL(null, (requireActivity() as GoodsDetailActivity).goodsWebData, "text/html", "utf-8", null)

    }

    /**
     * This request shows no loading indicator, and its failure does nothing, so the coupon button
     * keeps the visibility its layout gives it.
     */
    private fun fetchTickets() {
        GoodsApi.getTickets()
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<GoodsTicketsData>(requireContext()) {
                override fun onSucc(t: GoodsTicketsData) {
                    // The tag row is cleared only when at least one ticket arrived.
                    if (t.tickets.size > 0) {
                        view!!.findViewById<LinearLayout>(R.id.mTicketBtn).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.mTicketRoot).removeAllViews()
                    }
                    // Each ticket becomes a 12sp white tag with 3dp padding and a 5dp left margin.
                    // The dp values are converted through the activity.
                    for (ticket in t.tickets) {
                        val textView = TextView(context)
                        textView.text = ticket.title
                        textView.textSize = 12F
                        textView.setTextColor(Color.WHITE)
                        textView.setBackgroundResource(R.drawable.bg_goods_detail_ticket)
                        textView.setPadding(activity!!.dip(3), activity!!.dip(3), activity!!.dip(3), activity!!.dip(3))
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.setMargins(activity!!.dip(5), 0, 0, 0)
                        textView.layoutParams = params
                        view!!.findViewById<LinearLayout>(R.id.mTicketRoot).addView(textView)
                    }
                    view!!.findViewById<LinearLayout>(R.id.mTicketRoot).postInvalidate()
                    // A click first goes through afterLogin. The popup then gets this fragment and
                    // a copy of the ticket list.
                    view!!.findViewById<LinearLayout>(R.id.mTicketBtn).click {
                        afterLogin {
                            XPopup.Builder(context)
                                .asCustom(TicketsBottomPop(this@GoodsDetailInfoFragment, t.tickets.toMutableList()))
                                .show()
                        }
                    }
                }

                override fun onFail(e: ApiException) {
                }
            })
    }


    private fun initBtns() {
        // The share card is built from share on each click, so it uses whatever the detail request
        // returned. Four platforms are offered in the panel.
        view!!.findViewById<ImageView>(R.id.mShareBtn).click {
            //分享
            val web = UMWeb(share.url)
            web.title = share.title
            web.setThumb(UMImage(requireContext(), share.img))
            web.description = share.content
            ShareAction(requireActivity())
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .open()

        }
        view!!.findViewById<LinearLayout>(R.id.mSpecBtn).click {
            // The callback ignores the count, so confirming here only updates curSpec and the spec
            // text and sends no request.
            showSpecDialog(nullFun())
        }
    }

    /**
     * Each call makes a new bottom sheet and builds a new view, so the dialog opens showing the
     * last confirmed spec and count.
     */
    private fun showSpecDialog(method: (Int) -> Unit) {
        val dialog = QMUIBottomSheet(requireContext())
        dialog.setContentView(buildSpecView(dialog, method), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.show()
    }

    // Callback that ignores the chosen count
    private fun nullFun(): (Int) -> Unit = {}

    @SuppressLint("SetTextI18n")
    private fun buildSpecView(dialog: Dialog, method: (Int) -> Unit): View {
        // The view is inflated with no parent because the bottom sheet gets explicit layout params
        // when it is set as content.
        val view = layoutInflater.inflate(R.layout.dialog_goods_detail_spec, null)
        view.findViewById<ImageView>(R.id.mImg).loadUrl(goods.img)
        val curPriceTxt = view.findViewById<TextView>(R.id.mPrice)
        val curSpecTxt = view.findViewById<TextView>(R.id.mCurSpec)
        val mSpecFlow = view.findViewById<TagFlowLayout>(R.id.mSpecFlow)
        val mSpecFlowRoot = view.findViewById<LinearLayout>(R.id.mSpecFlowRoot)
        val mNumberBtn = view.findViewById<NumberButton>(R.id.mNumberBtn)
        val mStockTxt = view.findViewById<TextView>(R.id.mStock)
        val confirmBtn = view.findViewById<TextView>(R.id.mOkBtn)

        // With no spec chosen, the price falls back to the goods price, and then to an empty text.
        curPriceTxt.text = SpanUtils()
            .append("单价: ")
            .append("¥ ").setForegroundColor(Color.parseColor("#FFE7313D")).setFontSize(12, true)
            .append(curSpec?.price ?: goods.curMoney ?: "").setForegroundColor(Color.parseColor("#FFE7313D")).setFontSize(18, true)
            .create()

        curSpecTxt.text = SpanUtils()
            .append("已选: ").setForegroundColor(0xFF999999.toInt()).setFontSize(12, true)
            .append(curSpec?.specName ?: "").setForegroundColor(0xFF333333.toInt()).setFontSize(12, true)
            .create()

        // Both the count and its cap come from curSpec. Without a spec, both are 1 and the stock
        // reads 1.
        mNumberBtn.currentNumber = curSpec?.curCount ?: 1
        mNumberBtn.buyMax = curSpec?.stock ?: 1

        mStockTxt.text = "库存:${curSpec?.stock ?: 1}"


        //初始化规格界面
        mSpecFlowRoot.setVisible(goods.specs != null)
        if (goods.specs != null && goods.specs!!.size > 0) {
            // The adapter uses the same list that selection indexes point into, so a tag position
            // maps straight to goods.specs.
            mSpecFlow.adapter = object : TagAdapter<GoodsSpec>(goods.specs!!) {
                override fun getView(parent: FlowLayout?, position: Int, t: GoodsSpec): View {
                    val view = layoutInflater.inflate(R.layout.item_goods_detail_spec, mSpecFlow, false) as TextView
                    view.text = t.specName
                    return view
                }
            }
            // With only one selection allowed, selectPosSet holds at most one index, and first()
            // is that index.
            mSpecFlow.maxSelectCount = 1
            mSpecFlow.setOnSelectListener(object : TagFlowLayout.OnSelectListener {
                override fun onSelected(selectPosSet: Set<Int>?) {
                    // Tapping the already selected tag clears the selection; putting
                    // lastSelectIndex back keeps one spec always selected. It is set to curSpec's
                    // index when the dialog opens, so this reselects the spec the texts show.
                    if (selectPosSet!!.isEmpty()) {
                        mSpecFlow.adapter.setSelectedList(lastSelectIndex)
                    } else {
                        val index = selectPosSet.first()
                        lastSelectIndex = index
                        // The index picks the spec whose price, name and stock replace the texts
                        // that were first built from curSpec.
                        val spec = goods.specs!![index]
                        // The cap follows the new spec, and a count above its stock is lowered
                        // to it.
                        mNumberBtn.buyMax = spec.stock
                        if (mNumberBtn.number > spec.stock) mNumberBtn.currentNumber = spec.stock
                        curPriceTxt.text = SpanUtils()
                            .append("单价: ")
                            .append("¥ ").setForegroundColor(Color.parseColor("#FFE7313D")).setFontSize(12, true)
                            .append(spec.price).setForegroundColor(Color.parseColor("#FFE7313D")).setFontSize(18, true)
                            .create()
                        curSpecTxt.text = SpanUtils()
                            .append("已选: ").setForegroundColor(0xFF999999.toInt()).setFontSize(12, true)
                            .append(spec.specName).setForegroundColor(0xFF333333.toInt()).setFontSize(12, true)
                            .create()
                        mStockTxt.text = "库存:${spec.stock}"
                    }
                }
            })
            if (curSpec != null) {
                // setSelectedList does not notify the listener, so lastSelectIndex is set here to
                // follow curSpec, as the price, name and stock texts above do.
                lastSelectIndex = goods.specs!!.indexOf(curSpec!!)
                mSpecFlow.adapter.setSelectedList(lastSelectIndex)
            }
        }

        // curSpec and its count change only when there are specs and one is selected. Example: tag
        // 2 with count 3 sets curSpec to specs[2] with curCount 3, and the page text shows the
        // name and count. The dialog closes in every case.
        confirmBtn.click {
            if (mSpecFlow.selectedList != null) {
                if (goods.specs != null && goods.specs!!.size > 0 && mSpecFlow.selectedList.size > 0) {
                    this@GoodsDetailInfoFragment.curSpec = goods.specs!![mSpecFlow.selectedList.toMutableList()[0]]
                    this@GoodsDetailInfoFragment.curSpec!!.curCount = mNumberBtn.number
                    this@GoodsDetailInfoFragment.view!!.findViewById<TextView>(R.id.mSpecTxt).text = this@GoodsDetailInfoFragment.curSpec?.specName + "    数量:" + this@GoodsDetailInfoFragment.curSpec!!.curCount
                }
                // The callback receives the count even when the goods has no specs, so addToCart
                // still sends a request with spec id 0.
                method(mNumberBtn.number)
            }
            dialog.dismiss()
        }

        return view
    }

    /**
     * Kept on the fragment rather than per dialog; it is 0 until a tag is selected or curSpec is
     * found in the list.
     */
    private var lastSelectIndex = 0


    /**
     * type:1 加入购物车 2直接购买
     */
    fun addToCart(type: Int) {
        // The request is sent only from the dialog's confirm button, using the curSpec and count
        // that confirm has just stored.
        showSpecDialog {
            GoodsApi.addToCart(gid!!, curSpec?.specId ?: 0, it, type)
                .bindToLifecycle(this@GoodsDetailInfoFragment)
                .subscribe(object : RxSubscriber<String>(requireContext(), getLoading()) {
                    override fun onSucc(t: String) {
                        // The body arrives as a string and is parsed here. The comparison with
                        // true also treats a null isOk as a failure.
                        val apiRes = JsonUtil.fromJson(t, ApiResult::class.java)
                        if (apiRes.isOk == true) {
                            // After a successful immediate purchase the order confirm page opens;
                            // for the cart, the server message is shown.
                            if (type == 2) {
                                AppRouter.gotoOrderConfirm(type)
                            } else {
                                showTip(apiRes.msg)
                            }
                        } else {
                            showTip(apiRes.msg)
                        }
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }

                })
        }
    }

    /**
     * Results are passed on to the share API so that sharing can finish its callbacks when the
     * user returns from the other app.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(requireContext()).onActivityResult(requestCode, resultCode, data)
    }
}
