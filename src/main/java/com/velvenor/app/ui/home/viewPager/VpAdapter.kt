/*
 * Supplies a fixed set of five tabs to a pager. Positions 0 to 3 each get a LastUpdatesFragment
 * built with their position, and position 4 gets the settings screen.
 */
package com.velvenor.app.ui.home.viewPager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvenor.app.ui.home.settings.SettingsFragment
import com.velvenor.app.ui.home.updates.LastUpdatesFragment

/**
 * behavior is passed straight to FragmentStatePagerAdapter.
 */
class VpAdapter(fm : FragmentManager,behavior : Int) : FragmentStatePagerAdapter (fm,behavior) {

    // This determines the number of tabs
    private var PageNum = 5

    override fun getCount(): Int {
        return PageNum
    }

    // This determines the fragment for each tab
    override fun getItem(position: Int): Fragment{
        // Position 4 is the last index only while PageNum is 5. If the count changes, this check
        // must change too.
        return if(position == 4){
            SettingsFragment()
        } else{
            LastUpdatesFragment(position)
        }
    }
}
