/*
 * Maps pager positions to telephony fragments. Positions 0, 1 and 2 return FrgTelefonia,
 * FrgRecientes and FrgMarcar, and any other position returns a blank Fragment. getCount returns
 * the tab count passed to the constructor.
 */
package com.solravo.coppel.app.ui.dashboard

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class AdpTelefonia(private val myContext: Context, fm: FragmentManager, totalTabs: Int) : FragmentPagerAdapter(fm) {
    internal var totalTabs: Int

    // this is for fragment tabs
    override fun getItem(position: Int): Fragment {
        // FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
        // position yet.
        when (position) {
            0 -> {
                return FrgTelefonia()
            }
            1 -> {
                return FrgRecientes()

            }
            2 -> {
                return  FrgMarcar()
            }
            else -> return Fragment()
        }
    }

    // this counts total number of tabs
    override fun getCount(): Int {
        return totalTabs
    }

    init {
        this.totalTabs = totalTabs
    }
}
