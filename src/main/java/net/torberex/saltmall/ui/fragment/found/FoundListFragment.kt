/*
 * Shows a tabbed list whose tabs come from a server request. initView starts the request, and on
 * success one FoundListInfoFragment is built per tab and bound to a pager through the tab segment,
 * and the search field is wired up. A search is broadcast through MainBus rather than passed to
 * the child pages directly, while a tab click clears every page's keyword. On failure the state
 * view offers a retry that repeats the whole request.
 */
package net.torberex.saltmall.ui.fragment.found

import android.support.v4.app.FragmentManager
import android.view.View
import android.view.inputmethod.EditorInfo

import com.blankj.utilcode.util.KeyboardUtils
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_found_list.*

import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ui.BaseFragment
import net.torberex.provider.afterLogin
import net.torberex.saltmall.R
import net.torberex.saltmall.api.Apis
import net.torberex.saltmall.bean.FoundListTab
import net.torberex.saltmall.bean.FoundListTabData
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.ui.activity.FoundAddArticleActivity

import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

class FoundListFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_found_list

    override fun initView() {
        getTabs()
        // The add button works apart from the tab request, and its action runs only inside
        // afterLogin.
        mAddBtn.click {
            afterLogin {
                startActivity<FoundAddArticleActivity>()
            }
        }
    }

    /**
     * These lateinit fields are assigned in onSucc, so reading them before the first successful
     * load throws UninitializedPropertyAccessException.
     */
    lateinit var fragments: MutableList<FoundListInfoFragment>
    lateinit var tabDatas: List<FoundListTab>
    lateinit var titles: MutableList<String>
    internal val manager: FragmentManager by lazy {
        childFragmentManager
    }
    /**
     * The adapter is created lazily on its first access, which in onSucc comes after fragments and
     * titles are assigned, so it holds the lists from that first load.
     */
    internal val fragmentAdapter by lazy {
        object : BaseFragmentPagerAdapter(manager, fragments, titles) {

        }
    }

    internal fun getTabs() {
        mStateView.show(true)
        Apis.getFoundListTab()
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<FoundListTabData>(requireContext()) {
                override fun onSucc(t: FoundListTabData) {
                    mStateView.hide()
                    tabDatas = t.tabs
                    // The lists are rebuilt from this response, giving one title and one page per
                    // tab in the order the server returned them.
                    titles = arrayListOf()
                    fragments = arrayListOf()
                    tabDatas.forEach {
                        titles.add(it.title)
                        fragments.add(FoundListInfoFragment.instance(it.id))
                    }
                    // Tabs are reset before setupWithViewPager builds them from the adapter's
                    // titles.
                    mTabSegment.reset()
                    mTabSegment.setDefaultNormalColor(0xFF808080.toInt())
                    mTabSegment.setDefaultSelectedColor(0xFF333333.toInt())
                    mTabSegment.mode = QMUITabSegment.MODE_SCROLLABLE
                    mViewPager.adapter = fragmentAdapter
                    mTabSegment.setupWithViewPager(mViewPager)
                    mTabSegment.setPadding(dip(20), 0, dip(20), 0)
                    mTabSegment.setItemSpaceInScrollMode(dip(20))
                    mTabSegment.selectTab(0)
                    mTabSegment.setOnTabClickListener(object : QMUITabSegment.OnTabClickListener {
                        override fun onTabClick(index: Int) {
                            // The keyword is cleared on every page, not just the clicked one,
                            // along with the shared field.
                            fragments.forEach {
                                it.keyword = ""
                            }
                            mSearchEt.setText("")
                        }

                    })
                    mTabSegment.notifyDataChanged()

                    // The button is enabled only while the field holds non-empty text.
                    mSearchBtn.enable(mSearchEt) {
                        return@enable !mSearchEt.text.isNullOrEmpty()
                    }
                    // Only the search action is consumed and returns true. It hides the keyboard
                    // and then reuses the button's click path.
                    mSearchEt.setOnEditorActionListener { _, actionId, _ ->
                        return@setOnEditorActionListener (actionId == EditorInfo.IME_ACTION_SEARCH)
                            .also {
                                if (it) {
                                    KeyboardUtils.hideSoftInput(requireActivity())
                                    mSearchBtn.performClick()
                                }
                            }
                    }
                    mSearchBtn.click {
                        // Search text is sent only when the field's text is not null.
                        mSearchEt.text?.let {
                            MainBus.sendOnSearchFoundListInfo(it.toString())
                        }
                    }
                }

                override fun onFail(e: ApiException) {
                    // The retry calls getTabs again, which repeats the request and the whole
                    // setup.
                    mStateView.show(false, e.message, null, "点击刷新", View.OnClickListener {
                        getTabs()
                    })
                }

            })
    }


}
