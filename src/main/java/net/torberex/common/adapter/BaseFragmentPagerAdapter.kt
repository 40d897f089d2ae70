/*
 * Pager adapter over a fixed fragment list with matching titles. A page leaving the pager is
 * hidden rather than destroyed, and a returning page is shown again; each change is committed as
 * its own transaction.
 */
package net.torberex.common.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup

abstract class BaseFragmentPagerAdapter(
    private val manager: FragmentManager,
    private val fragmentList: List<Fragment>,
    private val fragmentTitles: List<CharSequence>
) : FragmentStatePagerAdapter(manager) {


    override fun getCount() = fragmentList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val f = super.instantiateItem(container, position) as Fragment
        manager
            .beginTransaction()
            .show(f)
            .commit()
        return f
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // super is not called, so the fragment stays attached and is only hidden.
        manager
            .beginTransaction()
            .hide(fragmentList[position])
            .commit()
    }

    override fun getItem(position: Int): Fragment {
        // Out-of-range positions fall back to the first fragment, so the list must not be empty.
        return if (position < fragmentList.size) fragmentList[position] else fragmentList[0]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // fragmentTitles needs at least as many entries as fragmentList.
        return fragmentTitles[position]
    }


}
