/*
 * Shows the signed-in user's own posts or collected posts in a two-column staggered list, under a
 * header of counts, with paging, pull-to-refresh and multi-select delete. curList and page are
 * shared state: tab switches, pulls and the first load reset page to 1 and call getData, and
 * load-more raises page. getData's callbacks use both values to replace, append or drop an answer.
 * Edit mode changes only through setEditMode, and doDel acts on the checked rows of the current
 * tab.
 */
package net.torberex.saltmall.ui.fragment.found

import android.annotation.SuppressLint
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import com.qmuiteam.qmui.widget.QMUITabSegment
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_my_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.provider.afterLogin
import net.torberex.provider.isLogin
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.api.resp.MyInfoData
import net.torberex.saltmall.bean.FoundListInfoData
import net.torberex.saltmall.ui.activity.FoundListInfoDetailActivity

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.support.v4.startActivity

class MyListFragment : BaseFragment() {
    private val adapter: MyListAdapter by lazy { MyListAdapter(this, R.layout.item_found_list) }

    /**
     * Page number of the next request. It restarts at 1 on tab switch, pull-to-refresh and first
     * load, each load-more adds one, and a failed load-more takes that one back.
     */
    var page = 1
    /**
     * Index of the selected tab. 0 picks the posts API and any other value picks the collect API,
     * in both getData and doDel.
     */
    var curList = 0

    override fun getLayoutId(): Int = R.layout.fragment_my_list

    override fun initView() {
        mTabSegment.reset()
        mTabSegment.setTabTextSize(requireActivity().sp(13))
        mTabSegment.setDefaultNormalColor(0xff999999.toInt())
        mTabSegment.setDefaultSelectedColor(0xff333333.toInt())
        mTabSegment.setHasIndicator(true)
        mTabSegment.setIndicatorPosition(false)
        mTabSegment.setIndicatorWidthAdjustContent(false)
        mTabSegment.setIndicatorDrawable(resources.getDrawable(R.drawable.line_found_my_tab))
        mTabSegment.addTab(QMUITabSegment.Tab("我发布的"))
        mTabSegment.addTab(QMUITabSegment.Tab("我收藏的"))
        // The tab is selected before the listener is added, so this starts no request; the first
        // list load comes from onFirstLoad.
        mTabSegment.selectTab(0)
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED)
        mTabSegment.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onTabReselected(index: Int) {
            }

            override fun onTabUnselected(index: Int) {
            }

            override fun onTabSelected(index: Int) {
                // Switching tabs leaves edit mode, which also clears all check flags, before the
                // new tab's first page is fetched.
                setEditMode(false)
                page = 1
                curList = index
                getData(curList)
            }

            override fun onDoubleTap(index: Int) {
            }
        })
        mTabSegment.notifyDataChanged()

        mList.layoutManager = StaggeredGridLayoutManager(2, LinearLayout.VERTICAL)
        mList.adapter = adapter
        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                setEditMode(false)
                page = 1
                getData(curList)
            }
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            afterLogin {
                if (!this@MyListFragment.adapter.isEdit) {
                    val item = this@MyListFragment.adapter.getItem(position)!!
                    startActivity<FoundListInfoDetailActivity>("id" to item.id)
                }
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.mEditCk) {
                // This flips the model flag, so doDel and later rebinds see the same choice as the
                // checkbox.
                this@MyListFragment.adapter.data[position].isCheck = !this@MyListFragment.adapter.data[position].isCheck
            }
        }
        adapter.setOnLoadMoreListener({
            // getData reads page when it is called, so the increment must come first.
            page++
            getData(curList)
        }, mList)

        mEditBtn.click {
            setEditMode(!adapter.isEdit)
        }
        mDelBtn.click {
            doDel()
        }

        getMyInfo()
    }

    private fun getMyInfo() {
        // A failure leaves the header text as it was.
        Apis.getMyInfo().bindToLifecycle(this@MyListFragment)
                .subscribe(object : RxSubscriber<MyInfoData>(requireContext()) {
                    override fun onFail(e: ApiException) {
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSucc(t: MyInfoData) {
                        mTabTxt1.text = "${t.follow}\n关注"
                        mTabTxt2.text = "${t.collect}\n收藏"
                        mTabTxt3.text = "${t.forum}\n文章"
                    }
                })
    }

    /**
     * Edit mode is entered and left only here, so the adapter flag, the button text, the delete
     * button and the check flags change together.
     */
    private fun setEditMode(isEdit: Boolean) {
        adapter.isEdit = isEdit
        if (isEdit) {
            mEditBtn.text = "完成"
            mDelBtn.setVisible(true)
            // The animator moves no view property. Each frame passes the elapsed fraction to
            // getInterpolation, and the override sets the button's height from it, growing from 0
            // to 44 dp over 150 ms. At density 2, for example, the full height is 88 px, and
            // halfway it is 44 px.
            mDelBtn.animate().setInterpolator(object : LinearInterpolator() {
                override fun getInterpolation(input: Float): Float {
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.height = ((requireActivity().dip(44) * input)).toInt()
                    mDelBtn.layoutParams = layoutParams
                    return super.getInterpolation(input)
                }
            }).setDuration(150).start()
        } else {
            adapter.data.forEach { it.isCheck = false }
            mEditBtn.text = "编辑"
            mDelBtn.animate().setInterpolator(object : LinearInterpolator() {
                override fun getInterpolation(input: Float): Float {
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // The height shrinks as 1 - input, and the button is hidden only on the frame
                    // where input is exactly 1.
                    layoutParams.height = ((requireActivity().dip(44) * (1 - input)).toInt())
                    mDelBtn.layoutParams = layoutParams
                    if (input == 1f)
                        mDelBtn.setVisible(false)
                    return super.getInterpolation(input)
                }
            }).setDuration(150).start()
        }
        // A full rebind is needed because convert reads isEdit and isCheck for every row.
        adapter.notifyDataSetChanged()
    }

    override fun onFirstLoad() {
        page = 1
        getData(curList)
    }

    /**
     * On later loads, only the counts are fetched directly, and the refresh view is put into its
     * refreshing state.
     */
    override fun onNextLoad() {
        getMyInfo()
        mRefreshView.isRefreshing = true
    }

    /**
     * type and requested are captured when the request is sent, so the answer can be checked
     * against the tab and the page that were current at that time.
     */
    private fun getData(type: Int) {
        if (!isLogin()) {
            showTip("请登录后下拉刷新界面")
        }
        afterLogin {
            // The page asked for: a refresh may reset page before the answer comes.
            val requested = page
            val api = if (type == 0) Apis.getMyFoundListInfo(requested, "") else Apis.getMyCollectListInfo(requested)
            api.bindToLifecycle(this@MyListFragment)
                    .subscribe(object : RxSubscriber<FoundListInfoData>(requireContext()) {
                        override fun onSucc(t: FoundListInfoData) {
                            // An answer for the tab the user has left is dropped.
                            if (type != curList) return
                            // Page 1 replaces the list and scrolls back to the top; later pages
                            // are appended.
                            if (requested == 1) {
                                adapter.setNewData(t.list)
                                mList.scrollToPosition(0)
                            } else adapter.addData(t.list)
                            // total is compared as a page count. Loading stops when the requested
                            // page reaches or passes it.
                            if (requested >= t.total) {// 加载完了
                                // With total 3, for example, page 2 calls loadMoreComplete so
                                // another load-more can follow, and page 3 calls loadMoreEnd.
                                adapter.loadMoreEnd()
                            } else adapter.loadMoreComplete()
                        }

                        override fun onFail(e: ApiException) {
                            if (type != curList) return
                            // A failed later page keeps what is already shown and lets the user
                            // retry it: page steps back unless a refresh reset it. A failed first
                            // page empties the list.
                            if (requested > 1) {
                                // If page 3 fails, for example, page goes back to 2 and the next
                                // load-more asks for 3 again; if a pull has set page to 1 in the
                                // meantime, it stays 1.
                                if (page == requested) page--
                                adapter.loadMoreFail()
                            } else {
                                adapter.data.clear()
                                adapter.notifyDataSetChanged()
                            }
                        }

                        override fun onFinish() {
                            // This has no tab check, so the refresh indicator is cleared even when
                            // onSucc or onFail dropped the answer.
                            mRefreshView.isRefreshing = false
                        }
                    })
        }
    }

    /**
     * 删除
     */
    private fun doDel() {
        // Deletion needs edit mode and at least one checked row; otherwise it returns without
        // sending a request.
        if (!adapter.isEdit) return
        val data = adapter.data
        if (!data.any { it.isCheck }) return

        val checkedList = data.filter { it.isCheck }
        val ids = checkedList.map { it.id }
        // All checked ids go in one request, to delFoundInfo on tab 0 and to delCollect otherwise;
        // checked ids 4 and 9 on tab 0, for example, send delFoundInfo(4, 9).
        val api = if (curList == 0) Apis.delFoundInfo(*ids.toIntArray()) else Apis.delCollect(*ids.toIntArray())
        api.bindToLifecycle(this@MyListFragment)
                .subscribe(object : RxSubscriber<String>(requireContext(), loading) {
                    override fun onSucc(t: String) {
                        // Rows are removed only inside parseResult's block, one id at a time, each
                        // looked up in the current data. The header counts are refetched after
                        // every answer that reaches onSucc.
                        parseResult(t) {
                            ids.forEach { id->
                                adapter.remove(adapter.data.indexOfFirst { it.id == id })
                            }
                        }
                        getMyInfo()
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

}
