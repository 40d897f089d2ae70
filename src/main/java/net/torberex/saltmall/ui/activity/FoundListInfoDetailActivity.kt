/*
 * Shows one forum post, whose id comes from the launching intent: its author, HTML body, an image
 * banner, like, collect and follow buttons, a preview of its first comments and a grid of linked
 * goods. On the first onResume, getData fetches the post and passes it to initView(data), then
 * getCommentList loads the preview. Later resumes only reload the comments, because isLoadInfo is
 * set once the post has loaded. The banner's height follows the image on screen, using the
 * per-image heights in imgheights, which the first-image load and the banner's image loader fill
 * in. showCommentDialog creates the dialog that the keyboard listener later dismisses.
 */
package net.torberex.saltmall.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface
import com.youth.banner.view.BannerViewPager
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_found_list_info_detail.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.parseResult
import net.torberex.common.ui.showTip
import net.torberex.common.userId
import net.torberex.common.widgets.AsImageView.AsImageView
import net.torberex.goods.bean.Goods
import net.torberex.provider.AppRouter
import net.torberex.saltmall.GlideApp
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundCommentListData
import net.torberex.saltmall.bean.FoundForumInfo
import net.torberex.saltmall.bean.FoundListDetailData
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.ui.adapter.FoundCommentAdapter
import net.torberex.saltmall.widgets.CommentDialog
import net.torberex.user.utils.UserUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class FoundListInfoDetailActivity : BaseActivity() {
    /**
     * Read from the "id" extra, defaulting to 0. A value of 0 makes the comment button do nothing,
     * and every API call in this screen uses this value.
     */
    internal val id: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    private lateinit var author: String
    /**
     * Used only once, right after the first successful load, and then reset. Later refreshes
     * therefore never reopen the full comment list.
     */
    private var gotoComment: Boolean = false
    private lateinit var commentDialg: CommentDialog
    private lateinit var forum: FoundForumInfo
    private val adapter: FoundCommentAdapter by lazy { FoundCommentAdapter() }
    /**
     * Item adapter for the linked-goods grid, built lazily. It is attached to mGoodsList only when
     * the post has goods.
     */
    private val goodsAdapter by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_goods_list) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                with(item) {
                    helper.setImageUrl(R.id.mIcon, img)
                    // The price line is one span: a small grey label, a red currency sign and
                    // current price, then the old price in light grey with a strikethrough.
                    helper.setText(R.id.mPrice, SpanUtils()
                            .append("价格").setFontSize(9, true).setForegroundColor(0xff999999.toInt())
                            .append(" ¥").setFontSize(10, true).setForegroundColor(0xfff02224.toInt())
                            .append("$curMoney  ").setFontSize(14, true).setForegroundColor(0xfff02224.toInt())
                            .append("¥$oldMoney").setFontSize(10, true).setForegroundColor(0xffd6d6d6.toInt())
                            .setStrikethrough().create())
                    helper.setText(R.id.mXLcount, "销售:$xlCount")
                    helper.setText(R.id.mPJcount, "评论:$pjCount")
                    helper.setText(R.id.mTitle, title)
                }
            }
        }
    }
    /**
     * Set true in getData once the post has loaded. onResume then skips the full reload and only
     * refreshes the comment preview.
     */
    var isLoadInfo: Boolean = false
    /**
     * The banner's inner pager. Its layout height is rewritten so that the banner matches the
     * shape of each image.
     */
    val vp: BannerViewPager by lazy {
        mBanner.findViewById<View>(R.id.bannerViewPager) as BannerViewPager
    }
    /**
     * Display height in pixels of each banner image when scaled to screen width. An entry of 0
     * means that image has not been measured yet, so the default height is used for it.
     */
    private var imgheights: MutableList<Int> = mutableListOf()
    internal val screenWidth: Int by lazy {
        ScreenUtils.getScreenWidth()
    }


    override fun initView(savedInstanceState: Bundle?) {
        gotoComment = intent.getBooleanExtra("gotoComment", false)
        mUserAvater.loadUrl(UserUtil.getUserInfo().avater, 3)
        // While the keyboard is up, the bottom comment bar is hidden. When the keyboard closes,
        // the dialog is dismissed and the bar comes back after 200 ms, so it does not reappear
        // while the dialog is still closing.
        QMUIKeyboardHelper.setVisibilityEventListener(this, object : QMUIKeyboardHelper.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(visible: Boolean) {
                if (visible) {
                    mCommentBtnRoot.setVisible(false)
                } else {
                    if (!commentDialg.isDetached) {
                        commentDialg.dismiss()
                    }
                    Handler().postDelayed({
                        mCommentBtnRoot.setVisible(true)
                    }, 200)
                }
            }
        })
        mBackBtn.click { onBackPressed() }
        mCommentBtn.click {
            if (id != 0) {
                showCommentDialog()
            }
        }

        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mList.adapter = adapter
        // Sets the layout manager again and turns off nested scrolling, so the comment list
        // scrolls together with the outer page.
        initListView()
    }

    override fun onResume() {
        super.onResume()

        // Subscribes to the bus in onResume and unregisters in onStop, so bus events only reach
        // the activity between those two calls.
        MainBus.subscribeToFoundListInfoDetailActivity(this)

        if (isLoadInfo) {
            getCommentList()
        } else {
            getData()
        }
    }

    override fun onStop() {
        super.onStop()

        MainBus.unregister(this)
    }

    /**
     * With all arguments at 0 the dialog sends a top-level comment. Nonzero values are handed back
     * by the dialog's listener to sendFoundComment. On success the preview is reloaded through
     * getCommentList.
     */
    fun showCommentDialog(comment_id: Int = 0, reply_user_id: Int = 0, pid: Int = 0) {
        commentDialg = CommentDialog("矜持点赞也可以，知音难觅聊一句", object : CommentDialog.SendListener {
            override fun sendComment(inputText: String, comment_id: Int, reply_user_id: Int, pid: Int) {
                Apis.sendFoundComment(id, inputText, comment_id, reply_user_id, pid).bindToLifecycle(this@FoundListInfoDetailActivity).subscribe(object : RxSubscriber<String>(this@FoundListInfoDetailActivity, getLoading(this@FoundListInfoDetailActivity)) {
                    override fun onSucc(t: String) {

                        parseResult(t) {
                            getCommentList()
                        }

                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
            }
        }, comment_id, reply_user_id, pid)
        commentDialg.show(supportFragmentManager, "mCommentBtn")
    }

    /**
     * Starts the pager at defaultHeight, which is the first image's scaled height. It then wires a
     * scroll listener that resizes the pager, an image loader that records each image's height,
     * and number-style indicators with autoplay off.
     */
    fun initBanner(defaultHeight: Int, imgs: List<String>) {
        vp.layoutParams = vp.layoutParams.apply {
            height = defaultHeight
        }
        // Keeps every page attached, so each image is loaded and measured before the user swipes
        // to it.
        mBanner.setOffscreenPageLimit(imgs.size)
        mBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                run {
                    // On the last page there is no next image to blend toward. This check also
                    // keeps imgheights[position + 1] from reading past the end.
                    if (position == imgheights.size - 1) {
                        return
                    } else {
                        // blend the pager height between the current and the next image while swiping
                        val h = (if (imgheights[position] == 0) defaultHeight else imgheights[position]) * (1 - positionOffset) +
                                (if (imgheights[position + 1] == 0) defaultHeight else imgheights[position + 1]) * positionOffset
                        vp.layoutParams = vp.layoutParams.apply {
                            height = h.toInt()
                        }
                    }
                }
            }

            override fun onPageSelected(p0: Int) {
            }
        })
        mBanner.setBannerStyle(BannerConfig.NUM_INDICATOR)
                .setImageLoader(object : ImageLoaderInterface<AsImageView> {
                    override fun displayImage(context: Context?, path: Any?, imageView: AsImageView) {
                        GlideApp.with(this@FoundListInfoDetailActivity)
                                .asBitmap()
                                .load(path as String)
                                .listener(object : RequestListener<Bitmap> {
                                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        if (resource != null) {
                                            // Only the first load of an image records its height,
                                            // as height / width * screenWidth. For example, a
                                            // 1080x1440 image on a 1080 px screen gives 1440.
                                            // Because the lookup uses indexOf, a repeated URL
                                            // always resolves to its first position.
                                            if (imgheights[imgs.indexOf(model as String)] == 0) {
                                                imageView.setAspectRatio(resource.width.toFloat() / resource.height.toFloat())
                                                var rate = resource.height.toFloat() / resource.width.toFloat()
                                                imgheights[imgs.indexOf(model)] = (rate * screenWidth).toInt()
                                            }
                                            imageView.setImageBitmap(resource)
                                        }

                                        // Returning false lets Glide still deliver the bitmap to
                                        // the target passed to into(imageView).
                                        return false
                                    }

                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                        return false
                                    }
                                })
                                .into(imageView)
                    }

                    override fun createImageView(context: Context?): AsImageView = AsImageView(context)
                })
                .setImages(imgs)
                .setBannerAnimation(Transformer.Default)
                .setIndicatorGravity(BannerConfig.RIGHT)
                .isAutoPlay(false)
                .start()
    }

    @SuppressLint("SetTextI18n")
    private fun initView(data: FoundListDetailData) {
        // Cleared on every fill, so heights from an earlier load cannot leak into a rebuilt
        // banner.
        imgheights.clear()

        if (data.imgs.isNotEmpty()) {
            // The first image is loaded on its own to get the default height. The banner is built
            // only after this load succeeds, so a post with no images never starts a banner.
            GlideApp.with(this).asBitmap()
                    .load(data.imgs[0])
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val h = resource.height.toFloat() / resource.width.toFloat() * screenWidth
                            imgheights.add(h.toInt())
                            // Entry 0 already holds the measured first height, and zeros are
                            // inserted after it. For example, three images give [h, 0, 0, 0], and
                            // the loader in initBanner skips re-measuring image 0.
                            for (i in 1..data.imgs.size) {
                                imgheights.add(i, 0)
                            }
                            initBanner(h.toInt(), data.imgs)
                        }
                    })

        }
        mAvaterImg.loadUrl(data.user.avater, 3)

        mUserNameTxt.text = data.user.name
        mFollowBtn.isSelected = data.user.isFollow
        changeFollowBtn(mFollowBtn.isSelected)
        // The follow button is hidden when the post's author is the logged-in user.
        if (data.user.id == userId) {
            mFollowBtn.setVisible(false)
        }
        mFollowBtn.click {
            followUser(data.user.id)
        }
        forum = data.forum
        mNameTxt.text = forum.name

        // Links tapped inside the content open in this same WebView instead of being handed to
        // another app.
        mContentWeb.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        // The body is an HTML string rendered with no base URL, so any relative links in it have
        // nothing to resolve against.
        mContentWeb.loadDataWithBaseURL(null, forum.content, "text/html", "utf-8", null)
        // Consumes long presses, which suppresses the WebView's default long-press handling.
        mContentWeb.setOnLongClickListener {
            true
        }
        mTimeTxt.text = forum.time
        mCommentCountTxt.text = "${forum.seeCount}次浏览"
        changeZanBtn(forum.isZan)
        mZanBtn.text = forum.zanCount.toString()
        // On success, the shown count is raised by parsing the button's own text, and the button
        // is disabled through changeZanBtn(true). A like therefore cannot be sent twice from this
        // screen.
        mZanBtn.click {
            Apis.zan(forum.id).bindToLifecycle(this).subscribe(object : RxSubscriber<String>(this, getLoading(this)) {
                override fun onSucc(t: String) {
                    parseResult(t) {
                        mZanBtn.text = (Integer.parseInt(mZanBtn.text.toString()) + 1).toString()
                        changeZanBtn(true)
                    }

                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
        }
        changeCollectBtn(forum.isCollect)
        mCommentCollectTxt.text = if (forum.isCollect) "已收藏" else "收藏"
        // Calls collect or delCollect depending on forum.isCollect. The flag, label and icon
        // change only after parseResult accepts the reply, so a failed call leaves the state as it
        // was.
        mCommentCollectTxt.click {
            if (forum.isCollect) {
                Apis.delCollect(forum.id).bindToLifecycle(this).subscribe(object : RxSubscriber<String>(this, getLoading(this)) {
                    override fun onSucc(t: String) {
                        parseResult(t) {
                            mCommentCollectTxt.text = "收藏"
                            changeCollectBtn(false)
                            forum.isCollect = false
                        }

                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
            } else {
                Apis.collect(forum.id).bindToLifecycle(this).subscribe(object : RxSubscriber<String>(this, getLoading(this)) {
                    override fun onSucc(t: String) {
                        parseResult(t) {
                            mCommentCollectTxt.text = "已收藏"
                            changeCollectBtn(true)
                            forum.isCollect = true
                        }

                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
            }
        }
        // The "more" buttons appear only when there are more than two comments, which matches the
        // two-item preview in getCommentList. Both buttons open the full comment list for this id.
        mMoreBtn1.setVisible(forum.commentCount > 2)
        mMoreBtn2.setVisible(forum.commentCount > 2)
        mMoreBtn1.text = "共 ${forum.commentCount} 条评论"
        mMoreBtn2.text = "查看全部 ${forum.commentCount} 条评论"
        mMoreBtn1.click {
            startActivity<FoundCommentListActivity>("id" to id)
        }
        mMoreBtn2.click {
            startActivity<FoundCommentListActivity>("id" to id)
        }
        // Two-column goods grid, shown only when the list is non-empty. Tapping an item opens that
        // goods' detail page by its id.
        data.goods.let { list ->
            if (list.isNotEmpty()) {
                mGoodsRoot.setVisible(true)
                mGoodsList.layoutManager = GridLayoutManager(this, 2)
                mGoodsList.adapter = goodsAdapter
                goodsAdapter.setOnItemClickListener { adapter, view, position ->
                    AppRouter.gotoGoodsDetail(goodsAdapter.getItem(position)!!.id)
                }
                goodsAdapter.setNewData(list)
            }
        }


    }

    /**
     * Once liked, the button is disabled and shows the filled icon. The icon is set as the left
     * drawable.
     */
    internal fun changeZanBtn(isZan: Boolean) {
        mZanBtn.isEnabled = !isZan
        mZanBtn.setCompoundDrawablesWithIntrinsicBounds(
                if (isZan) resources.getDrawable(R.drawable.ic_found_zan_is) else resources.getDrawable(R.drawable.ic_found_zan)
                , null, null, null)
    }

    /**
     * Only the left icon is changed here; callers set the label text themselves.
     */
    internal fun changeCollectBtn(isCollect: Boolean) {
        mCommentCollectTxt.setCompoundDrawablesWithIntrinsicBounds(
                if (isCollect) resources.getDrawable(R.drawable.ic_found_collect_is) else resources.getDrawable(R.drawable.ic_found_collect)
                , null, null, null)
    }

    /**
     * Assumes the button background is a QMUIRoundButtonDrawable. It uses a grey 1dp stroke and
     * grey text for "following" and red for "not following".
     */
    internal fun changeFollowBtn(isFollow: Boolean) {
        val drawable = mFollowBtn.background as QMUIRoundButtonDrawable

        if (isFollow) {
            drawable.setStrokeData(dip(1), ColorStateList.valueOf(0xff666666.toInt()))
            mFollowBtn.setTextColor(0xff666666.toInt())
            mFollowBtn.text = "已关注"
        } else {
            drawable.setStrokeData(dip(1), ColorStateList.valueOf(0xffe92436.toInt()))
            mFollowBtn.text = "+ 关注"
            mFollowBtn.setTextColor(0xffe92436.toInt())
        }
    }

    private fun followUser(followId: Int) {
        // Sends action 2 when currently followed and 1 otherwise. The selected flag, which drives
        // both the request and the look, is flipped only after a successful reply.
        Apis.followUser(followId, if (mFollowBtn.isSelected) 2 else 1).bindToLifecycle(this).subscribe(object : RxSubscriber<String>(this, getLoading(this)) {
            override fun onSucc(t: String) {
                parseResult(t) {
                    mFollowBtn.isSelected = !mFollowBtn.isSelected
                    changeFollowBtn(mFollowBtn.isSelected)
                }

            }

            override fun onFail(e: ApiException) {
                showTip(e.message)
            }
        })
    }

    private fun initListView() {
        mList.isNestedScrollingEnabled = false
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * On success it marks the post as loaded, keeps the author name, fills every view, loads the
     * comment preview, and, if the intent asked for it, opens the full comment list once.
     */
    private fun getData() {
        Apis.getFoundListDetail(id)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<FoundListDetailData>(this, getLoading(this)) {
                    override fun onSucc(t: FoundListDetailData) {
                        isLoadInfo = true
                        author = t.user.name
                        initView(t)


                        getCommentList()

                        if (gotoComment) {
                            gotoComment = false
                            startActivity<FoundCommentListActivity>("id" to id)
                        }
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message, true)
                    }
                })
    }

    internal fun getCommentList() {
        // Requests page 1 and shows at most its first two items. An empty page leaves the list
        // root's visibility untouched, and failures are ignored without a message.
        Apis.getFoundCommentList(id, 1).bindToLifecycle(this).subscribe(object : RxSubscriber<FoundCommentListData>(this, getLoading(this)) {
            @SuppressLint("SetTextI18n")
            override fun onSucc(t: FoundCommentListData) {
                if (t.list.size > 0) {
                    mListRoot.setVisible(true)
                    if (t.list.size > 2) {
                        adapter.setNewData(t.list.subList(0, 2))
                    } else {
                        adapter.setNewData(t.list)
                    }

                }
            }

            override fun onFail(e: ApiException) {
            }
        })
    }


    override fun onDestroy() {
        // The WebView is released before super.onDestroy().
        releaseWebViews()
        super.onDestroy()
    }

    /**
     * Detaches the WebView from its parent before calling destroy(). The safe-call skips the work
     * when the view reference is already null.
     */
    private fun releaseWebViews() {
        mContentWeb?.let {
            it.parent?.let {
                (it as ViewGroup).removeView(mContentWeb)
            }
            it.destroy()
        }
    }

    /**
     * Layout inflated by BaseActivity; the synthetic view references above come from it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_found_list_info_detail
    }

}
