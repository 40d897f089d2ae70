/*
 * Shows the goods list for one id passed in the fragment arguments. Above the list sits a header
 * built from the hosting RobActivity: a banner of its RobBanner items and three fixed images from
 * its act. Tapping a banner image, a header image or a list row opens the goods detail screen
 * through AppRouter. The header and adapter are wired in initView. GoodsApi.getRobGoods(robId)
 * fills the list from onFirstLoad, so the header shows before any rows arrive.
 */
package net.torberex.goods.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_rob.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.loading
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsListData
import net.torberex.goods.bean.RobBanner
import net.torberex.goods.ui.activity.RobActivity
import net.torberex.provider.AppRouter

class RobFragment : BaseFragment() {
    companion object {
        /**
         * This factory is the only shown way to set the "id" argument. Creating the fragment
         * directly leaves arguments null, so reading robId throws.
         */
        fun instance(id: Int): RobFragment {
            val f = RobFragment()
            val bundle = Bundle()
            bundle.putInt("id", id)
            f.arguments = bundle
            return f
        }
    }

    private val adapter by lazy {
        RobGoodsAdapter(R.layout.item_rob_good_list)
    }
    /**
     * Reads the "id" argument, which is 0 when the key is absent.
     */
    private val robId by lazy {
        arguments!!.getInt("id", 0)
    }

    override fun getLayoutId() = R.layout.fragment_rob

    override fun initView() {
        // The adapter is a lazy field that outlives any single view. Clearing headers first stops
        // a repeat initView from stacking a second header.
        adapter.removeAllHeaderView()
        adapter.addHeaderView(buildHeader())
        mRobList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mRobList.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            AppRouter.gotoGoodsDetail(adapter.getItem(position)!!.proId)
        }
    }

    private fun buildHeader(): View {
        val view = layoutInflater.inflate(R.layout.header_rob, null)

        // banner
        val banner = view.findViewById<Banner>(R.id.mBanner)
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
            .setImageLoader(object : ImageLoaderInterface<ImageView> {
                override fun createImageView(context: Context?): ImageView {
                    return ImageView(requireContext())
                }

                override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                    // Every item in activity.banner must be a RobBanner. Any other type throws
                    // ClassCastException here.
                    path as RobBanner
                    imageView.loadUrl(path.img)
                    imageView.click { AppRouter.gotoGoodsDetail(path.id) }
                }
            })
        // The host must be a RobActivity, or this cast throws. Its banner and act are read once,
        // here, so they must be filled before the header is built.
        val activity = requireActivity() as RobActivity
        banner.setImages(activity.banner)
            .setBannerAnimation(Transformer.Default)
            .setDelayTime(6000)
            .setIndicatorGravity(BannerConfig.RIGHT)
            .start()
        // The banner's visibility follows whether the host supplied any items, so an empty list
        // leaves no blank banner space.
        banner.setVisible(activity.banner.size > 0)

        // image list
        val mActImg1 = view.findViewById<ImageView>(R.id.mActImg1)
        mActImg1.loadUrl(activity.act.img1)
        val mActImg2 = view.findViewById<ImageView>(R.id.mActImg2)
        mActImg2.loadUrl(activity.act.img2)
        val mActImg3 = view.findViewById<ImageView>(R.id.mActImg3)
        mActImg3.loadUrl(activity.act.img3)
        // These handlers read act again from the activity when tapped, not the values loaded
        // above.
        mActImg1.click { AppRouter.gotoGoodsDetail((requireActivity() as RobActivity).act.img1Id) }
        mActImg2.click { AppRouter.gotoGoodsDetail((requireActivity() as RobActivity).act.img2Id) }
        mActImg3.click { AppRouter.gotoGoodsDetail((requireActivity() as RobActivity).act.img3Id) }
        return view
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // bindToLifecycle ties the request to this fragment's lifecycle, so results aren't
        // delivered after it ends. On success, setNewData replaces the rows and leaves the header
        // in place.
        GoodsApi.getRobGoods(robId).bindToLifecycle(this).subscribe(object :
            RxSubscriber<GoodsListData>(requireContext(), loading) {
            override fun onSucc(t: GoodsListData) {
                adapter.setNewData(t.goods)
            }

            override fun onFail(e: ApiException) {

            }
        })
    }
}
