package app.gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.gallery.ImageAdderFragment
import app.gallery.ImageListFragment
import app.gallery.SettingsFragment

/**
 * Pager adapter that exposes tab fragments in a fixed order.
 */
class TabPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /** Returns the fragment instance for the requested page index. */
    override fun getItem(position: Int): Fragment {
        // Position 0 and any out-of-range index both yield ImageAdderFragment; a new instance is
        // built on every call.
        return when (position) {
            1 -> ImageListFragment()
            2 -> SettingsFragment()
            else -> ImageAdderFragment()
        }
    }

    /** Returns the total number of tabs. */
    override fun getCount(): Int {
        // Must match the three positions handled in getItem.
        return 3
    }
}
