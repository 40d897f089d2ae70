/*
 * Generic pager adapter that inflates a fresh view for each page from getLayoutId and fills it
 * through the PagerViewHolder from getViewHolder. The view itself is the page key, which
 * isViewFromObject compares by identity and destroyItem removes from the container.
 */
package net.torberex.common.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

abstract class BasePagerAdapter<T> : PagerAdapter {
    /**
     * The no-arg constructor leaves this unset, so setItems must run before the pager calls
     * getCount.
     */
    lateinit var datas: List<T>

    fun setItems(datas: List<T>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T {
        return datas[position]
    }

    constructor() : super()

    constructor(datas: List<T>) : super() {
        this.datas = datas
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getCount(): Int {
        return datas.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Views are not recycled: every page inflates anew, and its holder lives only for this
        // bind.
        val view = View.inflate(container.context, getLayoutId(), null)
        val viewHolder: PagerViewHolder? = view?.let { getViewHolder(it) }
        viewHolder?.bind(view, datas[position], position)
        view?.let { container.addView(view) }
        return view
    }

    protected abstract fun getLayoutId(): Int

    abstract fun getViewHolder(view: View): PagerViewHolder

    /**
     * Declared inner so that bind can take the adapter's T; context is copied from the bound view.
     */
    abstract inner class PagerViewHolder(view: View) {
        protected var context: Context? = null
        abstract fun bind(view: View, bean: T, position: Int)

        init {
            context = view.context
        }
    }

}
