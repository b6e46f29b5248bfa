package de.blinkt.publifon_datos.views;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab bar scrollable interface
 */
public interface TabBarView {
    /**
     * Binds the tab bar to the given pager.
     */
    public void setViewPager(ViewPager viewPager);
}
