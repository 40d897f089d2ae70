/*
 * Fragment pager adapter whose count is always zero, so it shows no pages and never reads datas.
 */
package net.torberex.common.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class TestAdapter(fm: FragmentManager, internal var datas: ArrayList<Fragment>) : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return 0
    }

    override fun getItem(position: Int): Fragment? {
        // Not reached while getCount returns 0.
        return null
    }
}
