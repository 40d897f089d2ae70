/*
 * Base fragment with lazy loading. onFirstLoad runs the first time the view exists and the
 * fragment is showing, and onNextLoad runs at each later visible moment. Visibility comes from
 * both setUserVisibleHint, used by pagers, and onHiddenChanged, used by show and hide. Each change
 * updates isShowing and then calls lazyLoad plus onResumeView or onStopView. Tip and result
 * helpers forward to the host activity, and page start and end go to MobclickAgent.
 */
package net.torberex.common.ui

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.components.support.RxFragment
import com.umeng.analytics.MobclickAgent

abstract class BaseFragment : RxFragment() {
    /**
     * view是否加载
     */
    private var isPrepared: Boolean = false
    /**
     * 第一次加载
     */
    private var isFirstLoad = true

    /**
     * 是不是当前显示在页面上
     */
    var isShowing: Boolean = true

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun onFirstLoad() {

    }

    open fun onNextLoad() {

    }

    protected abstract fun initView()

    open fun onResumeView() {

    }

    open fun onStopView() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isFirstLoad = true
        val view = inflater.inflate(getLayoutId(), container, false)
        // Cleared again in onDestroyView.
        isPrepared = true
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isPrepared = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before lazyLoad, so views are bound before either load hook fires.
        initView()
        lazyLoad()
    }

    override fun onDetach() {
        super.onDetach()
        try {
            // Clears the private child manager field of Fragment by reflection; a missing field or
            // denied access is rethrown unchecked.
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            childFragmentManager.set(this, null)

        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
    }

    /**
     * A pager may call this before onCreateView. In that case lazyLoad returns early on
     * isPrepared, and loading waits for onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            isShowing = true
            onVisible()
        } else {
            isShowing = false
            onInvisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            isShowing = true
            onVisible()
        } else {
            isShowing = false
            onInvisible()
        }
    }


    private fun onVisible() {
        // Example: swiping back to a tab already loaded gives onNextLoad, then onResumeView.
        lazyLoad()
        if (isPrepared && isShowing) {
            onResumeView()
        }
    }

    private fun onInvisible() {
        if (isPrepared) {
            onStopView()
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every onStop without the isPrepared check, so it can follow an earlier
        // onStopView from onInvisible.
        onStopView()
    }


    /**
     * 执行数据加载
     */
    private fun lazyLoad() {
        // All three must hold: view inflated, fragment not hidden, and flagged as showing (the
        // view may not be attached to a window yet).
        if (!isPrepared || isHidden || !isShowing) {
            return
        }
        // First pass after each view creation calls onFirstLoad and clears the flag; every later
        // pass calls onNextLoad.
        if (isFirstLoad) {
            isFirstLoad = false
            onFirstLoad()
        } else {
            onNextLoad()
        }
    }

    //如果在当前fragment里弹框用这个
    fun showTip(tips:String?, finish:Boolean = false)
    {
        // When the fragment is not attached, activity is null and the tip is dropped.
        activity?.let{
            it.showTip(tips, finish)
        }
    }

    fun parseResult(t:String, method:() -> Unit)
    {
        // When detached, nothing is parsed and the callback never runs.
        activity?.let{
            it.parseResult(t, method)
        }
    }

    override fun onPause() {
        super.onPause()
        // The runtime class name is used, so each subclass is reported as its own page.
        MobclickAgent.onPageEnd(javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(javaClass.simpleName)
    }
}
