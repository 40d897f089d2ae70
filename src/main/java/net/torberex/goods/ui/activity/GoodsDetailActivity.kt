/*
 * Shows one product's detail screen. On start it fetches the product's HTML detail for the `gid`
 * from the intent. Only after that call succeeds does it wire the bottom buttons and build three
 * tabbed pages (info, web detail, comments) on a view pager. Collect state lives in a view tag on
 * the collect button plus `collectId`, both set through `updateCollectBtn`. Each tap reads that
 * tag to choose between delete and collect. The cart and buy buttons run through `afterLogin` and
 * hand their work to the info page.
 */
package net.torberex.goods.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import kotlinx.android.synthetic.main.activity_goods_detail.*
import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsWebData
import net.torberex.goods.ui.fragment.GoodsDetailCommentFragment
import net.torberex.goods.ui.fragment.GoodsDetailInfoFragment
import net.torberex.goods.ui.fragment.GoodsDetailWebFragment
import net.torberex.provider.AppRouter
import net.torberex.provider.afterLogin
import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivity
import org.json.JSONObject

@Route(path = "/goods/goodsDetial")
class GoodsDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_goods_detail

    /**
     * Read once, on first access. A missing extra yields 0, and that 0 is then sent to the API and
     * to both fragments that take an id.
     */
    private val gid by lazy {
        intent.getIntExtra("gid", 0)
    }

    private val fragmentManager by lazy { supportFragmentManager }

    /**
     * Filled with the HTML from the web-info response before the tabs are built.
     */
    var goodsWebData: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        mLeftIv.click { onBackPressed() }
        // Button and tab setup happen only inside `onSucc`. If this request fails, the user sees a
        // tip, and only the back button has a handler.
        GoodsApi.getGoodsWebInfo(gid)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<GoodsWebData>(this, loading) {
                override fun onSucc(t: GoodsWebData) {
                    goodsWebData = t.htmlData
                    initBtn()
                    initTags()
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message, true)
                }
            })
    }

    /**
     * Order is load-bearing: the cart and buy buttons cast `fragments[0]` to
     * `GoodsDetailInfoFragment`, and `titles` is matched to these pages by position.
     */
    private val fragments by lazy {
        mutableListOf<Fragment>(
            GoodsDetailInfoFragment.instance(gid),
            GoodsDetailWebFragment(),
            GoodsDetailCommentFragment.instance(gid)
        )
    }
    private val titles by lazy { mutableListOf("商品", "详情", "评价") }

    private val fragmentAdapter by lazy {
        object : BaseFragmentPagerAdapter(fragmentManager, fragments, titles) {}

    }

    /**
     * Server id of the collection record, kept because deletion is requested by this id rather
     * than by `gid`. It is 0 while the item is not collected.
     */
    private var collectId = 0

    private fun initBtn() {
        mHomeBtn.click { AppRouter.gotoMain(0) }
        mCollectBtn.click {
            afterLogin {
                // `getTag` returns null until `updateCollectBtn` has run once, and null counts as
                // 0, so the first tap always takes the collect branch.
                if ((mCollectBtn.getTag(R.id.isGoodsCollect)
                        ?: 0) == 1
                ) //收藏
                {
                    GoodsApi.delCollectGoods(collectId)
                        .bindToLifecycle(this)
                        .subscribe(object : RxSubscriber<String>(this, loading) {
                            override fun onSucc(t: String) {
                                val result = JsonUtil.fromJson(t, ApiResult::class.java)
                                showTip(result.getMsg())
                                // A successful delete means the item is no longer collected, so
                                // isOk is inverted. On a failed delete the button stays collected
                                // and keeps its collectId.
                                updateCollectBtn(!result.isOk(), if (result.isOk()) 0 else collectId)
                            }

                            override fun onFail(e: ApiException) {
                                showTip(e.message)
                            }
                        })
                } else {
                    GoodsApi.collectGoods(gid)
                        .bindToLifecycle(this)
                        .subscribe(object : RxSubscriber<String>(this, loading) {
                            override fun onSucc(t: String) {
                                val result = JsonUtil.fromJson(t, ApiResult::class.java)
                                showTip(result.getMsg())
                                // The collect response carries its data as a JSON object. Its
                                // coll_id is kept because a later delete is sent by that id, not
                                // by gid. A failure may carry no data or no coll_id.
                                val json = JSONObject(result.data?.toString() ?: "{}")
                                updateCollectBtn(result.isOk(), json.optInt("coll_id"))
                            }

                            override fun onFail(e: ApiException) {
                                showTip(e.message)
                            }
                        })

                }
            }

        }
        // Both this button and the buy button go through `addToCart` on the info page; only the
        // argument differs, 1 here and 2 for buy.
        mAddToCartBtn.click {
            afterLogin {
                (fragments[0] as GoodsDetailInfoFragment).addToCart(1)
            }
        }
        mBuyBtn.click {
            afterLogin {
                (fragments[0] as GoodsDetailInfoFragment).addToCart(2)
            }
        }
        mCartBtn.click {
            afterLogin {
                startActivity<GoodsCartActivity>() //购物车
            }
        }
    }

    /**
     * Sets the field and the view together. The next tap on the collect button decides between
     * delete and collect from the tag written here, and a delete sends the id stored here.
     */
    fun updateCollectBtn(isCollect: Boolean, collectId: Int) {
        this.collectId = collectId
        if (isCollect) {
            mCollectBtn.setImageResource(R.drawable.ic_goods_detail_collect_true)
            mCollectBtn.setTag(R.id.isGoodsCollect, 1)
        } else {
            mCollectBtn.setImageResource(R.drawable.ic_goods_detail_collect_false)
            mCollectBtn.setTag(R.id.isGoodsCollect, 0)
        }
    }

    private fun initTags() {
        // Clears any tabs already added, so a repeat call does not stack a second set.
        mTabSegment.reset()
        mTabSegment.let {



            // The size is converted with Anko's `sp`, so 14 scales with the user's font setting.
            mTabSegment.setTabTextSize(sp(14))

            mTabSegment.setDefaultNormalColor(Color.WHITE);
            mTabSegment.setDefaultSelectedColor(Color.WHITE);
            mTabSegment.setHasIndicator(true);
            mTabSegment.setIndicatorPosition(false);
            mTabSegment.setIndicatorWidthAdjustContent(true);
            mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
            // Every callback is empty; tab switching relies entirely on the view-pager link below.
            mTabSegment.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
                override fun onDoubleTap(index: Int) {

                }

                override fun onTabUnselected(index: Int) {

                }

                override fun onTabSelected(index: Int) {

                }

                override fun onTabReselected(index: Int) {

                }

            })
        }
        // The adapter must be attached before `setupWithViewPager`, because the tabs are built
        // from the adapter's page titles. `notifyDataChanged` then redraws the segment with those
        // tabs.
        mViewPager.adapter = fragmentAdapter
        mTabSegment.setupWithViewPager(mViewPager)
        mTabSegment.notifyDataChanged()
    }

}
