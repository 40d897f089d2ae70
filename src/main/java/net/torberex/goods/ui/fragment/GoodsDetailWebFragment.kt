package net.torberex.goods.ui.fragment

import kotlinx.android.synthetic.main.fragment_goods_detail_web.*

import net.torberex.common.ui.BaseFragment
import net.torberex.goods.R
import net.torberex.goods.ui.activity.GoodsDetailActivity

class GoodsDetailWebFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_goods_detail_web

    override fun initView() {
        // Throws ClassCastException unless hosted by GoodsDetailActivity; the HTML is read once,
        // when the view is set up, and loaded as it is, not read as a URL, so '%' and '#' in it
        // show as written.
        mWebView.loadDataWithBaseURL(null, (requireActivity() as GoodsDetailActivity).goodsWebData, "text/html", "utf-8", null)
    }
}
