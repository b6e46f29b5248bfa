/*
 * Keeps two parallel lists, fragments and their titles, which addFragment grows together so one
 * index serves both getItem and getPageTitle. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
 * visible page reaches RESUMED. Off-screen pages may have their state saved and their views
 * destroyed.
 */
package com.solravo.publifon3.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the registration pager, in the order they were added (page index = order).
 */
public class SectionsStatePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public SectionsStatePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Pages added after the adapter is attached to a pager show up only after
     * notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance each time rather than building a new fragment.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
