/*
 * Shows a group-buy goods detail screen for the id passed in the launching intent. initView
 * fetches the detail data, and its success callback stores goods and share, then fills the views
 * and wires the buttons. Both fields are read only after that point. A failed fetch shows the
 * error and closes the screen, and so does the countdown reaching zero.
 */
package net.torberex.goods.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import com.blankj.utilcode.util.SpanUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_tg_detail.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.CountDownView
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.TGDetailData
import net.torberex.goods.bean.GoodsShare
import net.torberex.goods.bean.TGGoods
import net.torberex.provider.AppRouter

class TGDetailActivity : BaseActivity() {

    /**
     * Read once on first access and falls back to 0 when the extra is absent; the same value is
     * used for the fetch and for the order confirmation route.
     */
    val id: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Assigned only in onSucc, so reading it or share earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goods: TGGoods
    lateinit var share: GoodsShare

    override fun getLayoutId(): Int {
        return R.layout.activity_tg_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // bindToLifecycle disposes the request at the matching lifecycle event, so callbacks don't
        // touch a destroyed activity.
        GoodsApi.getTgDetail(id)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<TGDetailData>(this, this.getLoading()) {
                override fun onSucc(data: TGDetailData) {
                    goods = data.goods
                    share = data.share
                    // Must come after both assignments above, since fetchView reads goods and the
                    // button handlers read share.
                    fetchView()
                    initBtns()
                }

                override fun onFail(e: ApiException) {
                    this@TGDetailActivity.showTip(e.message)
                    // Closing here means no screen stays open with goods and share still unset.
                    finish()
                }
            })

    }

    private fun initBtns() {
        mShareBtn.click {
            // The web share is built on every click from the stored share data and offered on four
            // platforms.
            UMWeb(share.url)
                .apply {
                    this.setTitle(share.title)
                    thumb = UMImage(this@TGDetailActivity, share.img)
                    description = share.content
                }
                .let {
                    ShareAction(this@TGDetailActivity)
                        .withMedia(it)
                        .setDisplayList(
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE
                        )
                        .open()
                }
        }

        mBuyBtn.click {
            AppRouter.gotoOrderConfirmTG(id)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fetchView() {
        mBanner
            .setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
            .setImageLoader(object : ImageLoaderInterface<ImageView> {
                override fun createImageView(context: Context?): ImageView {
                    return ImageView(context)
                }

                override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                    // Every entry of goods.imgs must be a String, or this cast throws.
                    imageView.loadUrl(path as String)
                }
            })
            .setImages(goods.imgs)
            .setBannerAnimation(Transformer.Default)
            .setIndicatorGravity(BannerConfig.CENTER)
            .isAutoPlay(false)
            .start()

        // Builds one line: the currency sign at 15sp and the current price at 25sp in the same
        // red, then a space and the old price at 12sp in grey, struck through.
        mPriceTxt.text = SpanUtils()
            .append("¥ ")
            .setFontSize(15, true)
            .setForegroundColor(0xffe7313d.toInt())
            .append(goods.money)
            .setFontSize(25, true)
            .setForegroundColor(0xffe7313d.toInt())
            .append(" ")
            .append(goods.oldMoney)
            .setFontSize(12, true)
            .setForegroundColor(0xff808080.toInt())
            .setStrikethrough()
            .create()

        mSpec.text = "规格：${goods.spec}"
        mLeftCount.text = "还差${goods.leftCount}人即可成团"
        mTotalCount.text = "（${goods.totalCount}人团）"

        mCountDown.reset()
        // endTime is in seconds, so it is scaled to milliseconds as a Long before subtracting now;
        // for example, endTime 500 with a clock of 440000 gives 60000 ms left.
        mCountDown.start(goods.endTime * 1000L - System.currentTimeMillis(),
            object : CountDownView.onCountDownFinishListener {
                override fun onFinish() {
                    showTip("团购已结束")
                    finish()
                }
            })
        mNameTxt.text = goods.title
        // The description line is hidden when the text is empty.
        mRobTxt.setVisible(goods.desc.isNotEmpty())
        mRobTxt.text = goods.desc
        // The content is rendered as UTF-8 HTML loaded as it is, not read as a URL, so '%' and
        // '#' in it (as in inline styles) show as written.
        mWebView.loadDataWithBaseURL(null, goods.content, "text/html", "utf-8", null)
    }
}
