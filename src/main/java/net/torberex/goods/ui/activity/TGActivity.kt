/*
 * Shows a searchable list of group-buy goods under a header that holds an image banner and three
 * activity images. initView wires the list, pull-to-refresh and the search button to getData.
 * getData requests the list for the current search text and, on success, stores the activity and
 * banner data in act and banner. setHeaderData then reads those fields to fill the header. Tapping
 * a row opens the detail screen with that row's id, and onFinish stops the refresh spinner.
 */
package net.torberex.goods.ui.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_tg_list.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.TGData
import net.torberex.goods.bean.TGAct
import net.torberex.goods.bean.TGBanner
import net.torberex.provider.AppRouter
import org.jetbrains.anko.startActivity

@Route(path = "/goods/tg")
class TGActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_tg_list
    }

    /**
     * Latest activity from getData; it stays null until a successful response, and while it is
     * null setHeaderData leaves the three activity images untouched.
     */
    private var act: TGAct? = null
    /**
     * Starts empty and is replaced, not appended to, on each successful load.
     */
    private var banner: List<TGBanner> = ArrayList()

    /**
     * Inflated once and reused for every load, so setHeaderData rebinds the same views each time
     * instead of building new ones.
     */
    val header by lazy {
        layoutInflater.inflate(R.layout.header_rob, null)
    }

    private val adapter by lazy {
        TGListAdapter(R.layout.item_tg_list)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mList.layoutManager = LinearLayoutManager(this)
        mList.adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            startActivity<TGDetailActivity>("id" to adapter.getItem(position)!!.id)
        }

        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                // Clearing the box before getData makes a pull-to-refresh fetch the list with an
                // empty search term rather than the last query.
                mSearchEt.setText("")
                getData()
            }
        })

        mSearchBtn.click {
            getData()
        }
        // The header is added before the first load so it sits above the rows; the adapter counts
        // it as a header row, which TGListAdapter subtracts when removing expired rows.
        adapter.addHeaderView(header)
        getData()
    }

    private fun getData() {
        GoodsApi.getTgList(mSearchEt.text.toString())
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<TGData>(this) {
                    override fun onSucc(t: TGData) {
                        act = t.act
                        banner = t.banner
                        // The header is only shown when all three activity images are set
                        if (t.act.img1Id != 0 && t.act.img2Id != 0 && t.act.img3Id != 0) {
                            header.visibility = View.VISIBLE
                        } else {
                            header.visibility = View.GONE
                        }
                        setHeaderData()
                        // setNewData replaces the whole list, so results of a new search never mix
                        // with rows from an earlier query.
                        adapter.setNewData(t.goods)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }

                    override fun onFinish() {
                        mRefreshView.setRefreshing(false)
                    }
                })
    }

    /**
     * Rebuilds the banner from the current banner list, then binds the three activity images and
     * their click targets from act.
     */
    private fun setHeaderData() {
        header.findViewById<Banner>(R.id.mBanner)
                .setBannerStyle(BannerConfig.NOT_INDICATOR)
                .setImageLoader(object : ImageLoaderInterface<ImageView> {
                    override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                        val banner = path as TGBanner
                        imageView.run {
                            loadUrl(banner.img)
                            click {
                                // A banner with id 0 only displays its image, so tapping it does
                                // nothing.
                                if (banner.id != 0)
                                    AppRouter.gotoGoodsDetail(banner.id)
                            }
                        }
                    }

                    override fun createImageView(context: Context?): ImageView {
                        return ImageView(this@TGActivity)
                    }

                })
                .setImages(banner)
                .setBannerAnimation(Transformer.Default)
                .setDelayTime(6 * 1000)
                .setIndicatorGravity(BannerConfig.RIGHT)
                .start()
        // Hides the banner when the response held no entries, even though it was configured and
        // started above.
        header.findViewById<Banner>(R.id.mBanner).setVisible(banner.size > 0)

        // These handlers navigate without checking for id 0, because getData shows the header only
        // when all three ids are non-zero.
        act?.run {
            header.findViewById<ImageView>(R.id.mActImg1).loadUrl(img1)
            header.findViewById<ImageView>(R.id.mActImg2).loadUrl(img2)
            header.findViewById<ImageView>(R.id.mActImg3).loadUrl(img3)
            header.findViewById<ImageView>(R.id.mActImg1).click {
                AppRouter.gotoGoodsDetail(img1Id)
            }
            header.findViewById<ImageView>(R.id.mActImg2).click {
                AppRouter.gotoGoodsDetail(img2Id)
            }
            header.findViewById<ImageView>(R.id.mActImg3).click {
                AppRouter.gotoGoodsDetail(img3Id)
            }
        }
    }
}
