/*
 * Builds a CommonBottomBar outside any activity, gives it three tabs and records every listener
 * call while the selection moves. It then checks both the order of the calls and which child views
 * end up selected.
 */
package jp.co.syvovio.news24.view.common;

import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.syvovio.news24.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonBottomBarTest {

    /** Tabs come from setData; setCurrentItem and taps select a tab and tell the listener the previous one. */
    @Test
    public void tabSwitching() {
        // Wrapping the application in AppTheme gives the bar a themed context to build its views
        // with.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CommonBottomBar bar = new CommonBottomBar(context);
        int icon = R.drawable.ic_toolbar_refresh;
        // One fragment, icon and label per tab; the same icon serves all three, since only
        // selection is checked.
        bar.setData(context, new Fragment[]{new Fragment(), new Fragment(), new Fragment()},
                new int[]{icon, icon, icon}, new String[]{"ライブ", "ニュース", "防災"});
        List<String> calls = new ArrayList<>();
        bar.setOnTabSelectedListener(new CommonBottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                calls.add("selected " + position + " from " + prePosition);
            }

            @Override
            public void onTabUnselected(int position) {
                calls.add("unselected " + position);
            }

            @Override
            public void onTabReselected(int position) {
                calls.add("reselected " + position);
            }
        });
        // One child view per tab; tab 0 starts selected without any listener call, since calls is
        // still empty here.
        assertEquals(3, bar.getChildCount());
        assertTrue(bar.getChildAt(0).isSelected());

        // From 0 to 2: onTabSelected(2, 0) comes before onTabUnselected(0).
        bar.setCurrentItem(2);
        // Choosing the current tab again reports only onTabReselected(2).
        bar.setCurrentItem(2);
        // A tap takes the same path: selected 1 from 2, then unselected 2.
        bar.getChildAt(1).performClick();

        assertEquals(Arrays.asList("selected 2 from 0", "unselected 0", "reselected 2",
                "selected 1 from 2", "unselected 2"), calls);
        assertFalse(bar.getChildAt(0).isSelected());
        assertFalse(bar.getChildAt(2).isSelected());
        assertTrue(bar.getChildAt(1).isSelected());
    }
}
