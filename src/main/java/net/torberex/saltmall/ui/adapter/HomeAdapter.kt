/*
 * Builds the shop's home page list from HomeItemEntity rows, binding each row by its item type to
 * one of three blocks: a banner-and-category header, an activity block, or a hot goods grid.
 * convert picks the binder, and maxHasLoadPosition lets a row bind only when its position is at
 * least the highest position bound so far. The header binder fills the carousel, the notice
 * flipper and a paged category ViewPager. createIndicator builds that ViewPager's dots and keeps
 * them in indicatorImages for its page listener. Taps go to AppRouter screens, except category
 * taps, which are sent through MainBus.
 */
package net.torberex.saltmall.ui.adapter

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface
import net.torberex.common.adapter.BasePagerAdapter
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setImageUrl
import net.torberex.common.widgets.GridItemDecoration
import net.torberex.provider.AppRouter
import net.torberex.provider.afterLogin
import net.torberex.saltmall.R
import net.torberex.saltmall.bean.HomeBanner
import net.torberex.saltmall.bean.HomeCategory
import net.torberex.saltmall.bean.HomeGoods
import net.torberex.saltmall.bean.HomeItemEntity
import net.torberex.saltmall.bean.HomeItemType
import net.torberex.saltmall.bean.HomeNotice
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.widgets.NoticeFlipperView
import org.jetbrains.anko.dip

class HomeAdapter(data: MutableList<HomeItemEntity>) : BaseMultiItemQuickAdapter<HomeItemEntity,BaseViewHolder>(data) {

    //图片指示标签
    private val indicatorImages = ArrayList<ImageView>()

    //已加载过的最大位置
    var maxHasLoadPosition = 0

    /**
     * Each HomeItemType value is tied to one layout, so an entity's itemType alone decides which
     * layout its row inflates.
     */
    init {
        //添加三种类型的布局
        addItemType(HomeItemType.BANNER.value, R.layout.layout_home_banner)
        addItemType(HomeItemType.ACT.value, R.layout.layout_home_act)
        addItemType(HomeItemType.GOODS.value, R.layout.layout_home_hot)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItemEntity) {
        //判断是否需要加载数据，如果本次的位置小于之前加载过的最大位置，便不需要重复加载数据
        val thisPosition = helper.layoutPosition
        // After this update maxHasLoadPosition is never below thisPosition, so the checks below
        // pass only when the two are equal. For example, binding rows 0, 1 and 2 moves it to 2. A
        // later bind of row 2 runs again, but scrolling back to row 0 finds 2 <= 0 false and
        // leaves that row's views as they were.
        if(maxHasLoadPosition < thisPosition) {
            maxHasLoadPosition = thisPosition
        }
        //根据布局类型加载布局的数据
        when(item.itemType) {
            HomeItemType.BANNER.value -> {
                if(maxHasLoadPosition <= thisPosition) bindTopBannerData(helper, item)
            }
            HomeItemType.ACT.value -> {
                if(maxHasLoadPosition <= thisPosition) bindActData(helper, item)
            }
            HomeItemType.GOODS.value -> {
                if(maxHasLoadPosition <= thisPosition) bindGoodsData(helper, item)
            }
        }
    }

    /**
     * 加载页面顶部的轮播图和分类数据
     * @param helper 辅助工具类
     * @param item 页面数据实体
     */
    private fun bindTopBannerData(helper: BaseViewHolder, item: HomeItemEntity) {
        val mBanner = helper.getView<Banner>(R.id.mBanner)
        // The banner is first updated with an empty list. Only when banners exist is it then
        // restyled without an indicator and started on the new images.
        mBanner.update(arrayListOf())
        //加载轮播图数据
        item.banners?.let {
            // Each slide stays for 6000 ms. The loader below turns every element of the list into
            // its own ImageView.
            mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR)
                    .setImageLoader(object : ImageLoaderInterface<ImageView> {
                        override fun createImageView(context: Context?): ImageView {
                            return ImageView(mContext)
                        }

                        override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                            // path is each element of item.banners, cast to HomeBanner. The click
                            // opens goods detail only for a nonzero id, so a banner with id 0 is
                            // display only.
                            imageView.loadUrl((path as HomeBanner).img)
                            imageView.click {
                                if(path.id != 0) AppRouter.gotoGoodsDetail(path.id)
                            }
                        }

                    })
                    .setImages(it)
                    .setBannerAnimation(Transformer.Default)
                    .setDelayTime(6000)
                    .setIndicatorGravity(BannerConfig.RIGHT)
                    .start()
        }

        //获取页面分类数据
        if(item.categorys == null && item.notices == null) helper.setGone(R.id.mCategoryRoot, true)
        // Missing lists become empty ones, so bindCategoryData always runs and simply skips the
        // parts that have no data.
        val categorys = item.categorys ?: arrayListOf<HomeCategory>()
        val notices = item.notices ?: arrayListOf<HomeNotice>()
        bindCategoryData(helper, categorys, notices)
    }

    /**
     * 加载分类数据
     * @param helper 辅助工具类
     * @param categorys 分类数据
     * @param notices 通知数据
     */
    private fun bindCategoryData(helper: BaseViewHolder, categorys :List<HomeCategory>, notices: List<HomeNotice>) {
        //加载通知数据
        if(notices.isNotEmpty()) {
            val mFlipperView = helper.getView<NoticeFlipperView<HomeNotice>>(R.id.mNoticeFlipper)
            // The flipper gets the whole notice list. Tapping it goes through afterLogin before
            // the message screen is opened.
            mFlipperView.setData(notices)
            mFlipperView.click { afterLogin { AppRouter.gotoMsg() } }
        }

        //加载分类数据
        if(categorys.isNotEmpty()) {
            //数据总共分成了几页，每页10个
            val pageCount = (categorys.size + 9) / 10
            //分页数据
            val pages = ArrayList<MutableList<HomeCategory>>()

            //加载分页数据
            for (i in 0 until pageCount) {
                // Page i takes items 10*i to 10*i+9. With 23 categories, pageCount is (23+9)/10 =
                // 3 and the pages hold 10, 10 and 3 items.
                val sourceArray = arrayListOf<HomeCategory>()
                for (j in 0..9) {
                    if (10 * i + j < categorys.size) sourceArray.add(categorys[10 * i + j])
                    // Every page is added once j reaches 9, even when fewer than ten items were
                    // copied, so the number of pages always equals pageCount.
                    if (j == 9) {
                        pages.add(sourceArray)
                        break
                    }
                }
            }

            val mCategoryVp = helper.getView<ViewPager>(R.id.mCategoryVp)
            val indicator = helper.getView<LinearLayout>(R.id.mCateIndicator)

            //当页数大于1时，显示页面的指示器
            if(pageCount > 1) {
                // With a single page no dots are built, since there is nothing to switch between.
                indicator.visibility = View.VISIBLE
                createIndicator(indicator, mCategoryVp, pageCount)
            }

            //创建适配器
            mCategoryVp.adapter = object : BasePagerAdapter<MutableList<HomeCategory>>(pages) {
                override fun getViewHolder(view: View): PagerViewHolder {
                    return object : PagerViewHolder(view) {
                        /**
                         * Each page gets its own five-column grid, so a full page of ten
                         * categories shows as two rows of five.
                         */
                        override fun bind(view: View, bean: MutableList<HomeCategory>, position: Int) {
                            val mRecycler = view.findViewById<RecyclerView>(R.id.mRecycler)
                            mRecycler.layoutManager = GridLayoutManager(mContext, 5)
                            val dividerDecoration = GridItemDecoration(mContext, mContext.resources.getDrawable(R.drawable.line_home_category), false)
                            mRecycler.addItemDecoration(dividerDecoration)
                            mRecycler.isFocusable = false

                            val adapter = object : BaseQuickAdapter<HomeCategory, BaseViewHolder>(R.layout.item_home_category, bean) {
                                override fun convert(helper: BaseViewHolder, item: HomeCategory) {
                                    helper.setImageUrl(R.id.mImgView, item.img)
                                    helper.setText(R.id.mNameView, item.name)
                                }
                            }
                            mRecycler.adapter = adapter
                            // A tap does not route directly: it sends the tapped category's id
                            // over MainBus. getItem is asserted non-null here.
                            adapter.setOnItemClickListener { _, _, position -> MainBus.sendOnClickHomeCategoryEvent(adapter.getItem(position)!!.id) }
                        }

                    }
                }

                // Every page inflates this same layout, which has to contain the mRecycler list
                // used in bind.
                override fun getLayoutId(): Int {
                    return R.layout.recycler_home_category
                }

            }

        }

    }

    /**
     * Builds one dot per page in root and stores them in indicatorImages, which the page listener
     * reads when a page is selected. Both are cleared first, so calling this again for a new
     * header replaces the dots instead of adding more. Dot 0 starts gray to match the ViewPager's
     * first page.
     */
    private fun createIndicator(root: LinearLayout, viewPager: ViewPager, count: Int) {
        //标签宽度
        val indicatorWidth = mContext.dip(8)
        //标签高度
        val indicatorLen = mContext.dip(2)
        root.removeAllViews()
        indicatorImages.clear()

        //根据页数来创建图片标签
        for (i in 0 until count) {
            val imageView = ImageView(mContext)
            //指示标签图片样式
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            //指示标签图片大小
            val params = LinearLayout.LayoutParams(indicatorWidth, indicatorLen)
            // These margins are raw pixels, while the dot's width and height come from dip.
            params.leftMargin = 5
            params.rightMargin = 5
            imageView.layoutParams = params
            //设置指示标签图片
            if(i == 0) imageView.setImageResource(R.drawable.indicator_home_gray) else imageView.setImageResource(R.drawable.indicator_home_white)

            root.addView(imageView)
            indicatorImages.add(imageView)
        }

        //为viewpager 设置监听
        // An earlier bind's listener is dropped first, so that they don't pile up.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // With three pages, selecting page 1 sets dot 1 gray and dots 0 and 2 white, so
            // exactly one dot is gray.
            override fun onPageSelected(position: Int) {
                //页面选择监听中，设置不同的指示标签
                val length = indicatorImages.size
                for (i in 0 until length) {
                    if(i == position) indicatorImages[i].setImageResource(R.drawable.indicator_home_gray) else indicatorImages[i].setImageResource(R.drawable.indicator_home_white)
                }
            }
        })
    }

    /**
     * 加载活动相关数据
     * @param helper 辅助工具类
     * @param item 页面数据实体
     */
    private fun bindActData(helper: BaseViewHolder, item: HomeItemEntity) {
        // Nothing is bound when act is null. The first two images open fixed screens. Images 3 to
        // 5 open goods detail with their own ids, which are read from item.act at tap time.
        item.act?.let {
            helper.setImageUrl(R.id.mActImg1, it.img1)
            helper.getView<ImageView>(R.id.mActImg1).click { AppRouter.gotoTg() }
            helper.setImageUrl(R.id.mActImg2, it.img2)
            helper.getView<ImageView>(R.id.mActImg2).click { AppRouter.gotoRob() }
            helper.setImageUrl(R.id.mActImg3, it.img3)
            helper.setImageUrl(R.id.mActImg4, it.img4)
            helper.setImageUrl(R.id.mActImg5, it.img5)
            helper.getView<ImageView>(R.id.mActImg3).click { AppRouter.gotoGoodsDetail(item.act!!.img3Id) }
            helper.getView<ImageView>(R.id.mActImg4).click { AppRouter.gotoGoodsDetail(item.act!!.img4Id) }
            helper.getView<ImageView>(R.id.mActImg5).click { AppRouter.gotoGoodsDetail(item.act!!.img5Id) }
        }
    }

    /**
     * 加载热销商品数据
     * @param helper 辅助工具类
     * @param item 页面数据实体
     */
    private fun bindGoodsData(helper: BaseViewHolder, item: HomeItemEntity) {
        val mHotList = helper.getView<RecyclerView>(R.id.mHotList)
        // Hot goods are shown three per row.
        mHotList.layoutManager = GridLayoutManager(mContext, 3)

        val shape = RectShape()
        // The spacing drawable is a rectangle 1 pixel wide and 15 dip tall. A new decoration
        // object is created on every bind, but it is only attached when the list has none.
        shape.resize(1f, mContext.dip(15).toFloat())
        val dividerDecoration = GridItemDecoration(mContext, ShapeDrawable(shape), false)
        // The row's list is reused on every bind, so the decoration is added only once.
        if (mHotList.itemDecorationCount == 0) mHotList.addItemDecoration(dividerDecoration)

        // A new adapter over item.goods is set on every bind, replacing the list's previous
        // adapter.
        val adapter = object : BaseQuickAdapter<HomeGoods, BaseViewHolder>(R.layout.item_home_hotgoods, item.goods) {
            // The price line joins the current price, red at 12 sp, with the old price, gray at 9
            // sp and struck through. For example, curMoney 99 and oldMoney 129 read as ¥ 99 ¥ 129.
            override fun convert(helper: BaseViewHolder, mItem: HomeGoods) {
                helper.setImageUrl(R.id.mImgView, mItem.img)
                helper.setText(R.id.mNameView, mItem.title)
                //设置商品价格文本
                helper.setText(R.id.mMoneyView, SpanUtils()
                        .append("¥ " + mItem.curMoney)
                        .setForegroundColor(0xFFE92436.toInt())
                        .setFontSize(12, true)
                        .append(" ¥ " + mItem.oldMoney)
                        .setForegroundColor(0xFF999999.toInt())
                        .setFontSize(9, true)
                        .setStrikethrough()
                        .create())
            }
        }
        mHotList.isFocusable = false
        mHotList.adapter = adapter
        // getItem may return null, in which case the tap is ignored for that position.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                AppRouter.gotoGoodsDetail(it.id)
            }
        }
    }
}
