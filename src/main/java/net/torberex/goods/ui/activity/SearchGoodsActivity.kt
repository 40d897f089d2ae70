/*
 * Goods search screen. The button and the keyboard's search action both trim the field and call
 * search. search ignores a blank keyword; otherwise it moves the keyword to the front of the
 * stored history, dropping any earlier copy, saves the list as a JSON string array, redraws the
 * history rows and routes to the goods list. Each history row runs search again with its own
 * keyword, which also moves that keyword to the front.
 */
package net.torberex.goods.ui.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SPUtils
import kotlinx.android.synthetic.main.activity_search_goods.*
import net.torberex.common.AppConst
import net.torberex.common.ext.click
import net.torberex.common.ui.BaseActivity
import net.torberex.common.utils.JsonUtil
import net.torberex.goods.R
import net.torberex.provider.AppRouter

/**
 * Goods search: a keyword opens the goods list with it; past keywords are kept, newest first, under
 * AppConst.SP_SEARCH_HISTORY and can be searched again with a tap.
 */
@Route(path = "/goods/search")
class SearchGoodsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_search_goods

    override fun initView(savedInstanceState: Bundle?) {
        mSearchBtn.click { search(mSearchEt.text.toString().trim()) }
        mSearchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(mSearchEt.text.toString().trim())
            // Returns true for every action, so the editor action is consumed whether or not it
            // was a search.
            true
        }
        showHistory()
    }

    private fun history(): List<String> =
        JsonUtil.fromJson(SPUtils.getInstance().getString(AppConst.SP_SEARCH_HISTORY), Array<String>::class.java)?.toList() ?: listOf()

    private fun search(keyword: String) {
        if (keyword.isEmpty()) return
        // For example, history [b, a] with keyword a becomes [a, b]: the keyword moves to the
        // front and is never duplicated. The list has no size cap.
        val keywords = listOf(keyword) + history().filter { it != keyword }
        SPUtils.getInstance().put(AppConst.SP_SEARCH_HISTORY, JsonUtil.toJson(keywords))
        // The rows are redrawn before routing, so they already show the new order when the screen
        // is seen again.
        showHistory()
        AppRouter.gotoGoodsList(keyword)
    }

    private fun showHistory() {
        // The rows are rebuilt from scratch each time, so reordered keywords do not leave stale
        // rows behind.
        mHistoryRoot.removeAllViews()
        history().forEach { keyword ->
            val item = layoutInflater.inflate(R.layout.item_search_history, mHistoryRoot, false) as TextView
            item.text = keyword
            item.click { search(keyword) }
            mHistoryRoot.addView(item)
        }
    }
}
