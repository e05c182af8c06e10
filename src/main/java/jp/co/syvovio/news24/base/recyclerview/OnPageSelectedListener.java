/*
 * Adapts ViewPager.OnPageChangeListener so a subclass implements only onPageSelect; the scroll and
 * scroll-state callbacks do nothing.
 */
package jp.co.syvovio.news24.base.recyclerview;

import android.support.v4.view.ViewPager;

/**
 * ViewPager listener for callers that only care which page became selected.
 */
public abstract class OnPageSelectedListener implements ViewPager.OnPageChangeListener {

    public abstract void onPageSelect(int position);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Passes the newly selected page index on unchanged.
        onPageSelect(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
