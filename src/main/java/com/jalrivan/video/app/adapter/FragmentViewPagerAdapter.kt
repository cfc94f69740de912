/*
 * Pages through a list of fragment instances that the caller owns: a position indexes the list and
 * the page count is the list's size. addFragment only appends, so the caller must notify the
 * adapter before the pager shows the new page.
 */
package com.jalrivan.video.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentViewPagerAdapter(
    frgManager: FragmentManager,
    val fragments: MutableList<Fragment>,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(frgManager, lifecycle) {

    fun addFragment(fragment:Fragment) {
        fragments.add(fragment)
    }
    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance itself, not a newly built fragment.
        return this.fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
