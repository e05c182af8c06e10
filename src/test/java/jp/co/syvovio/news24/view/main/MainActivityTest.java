/*
 * Drives the main screen in Robolectric against the stub server, which is started once for the
 * class, and opens the screen through the Screens rule. The first test clicks bottom bar children
 * 1 and 0. After each switch, assertLiveShell checks that the toolbar and bottom bar move between
 * a fixed live layout and a scrolling news layout; the test also checks the requested orientation
 * and the refresh broadcast. The second test finds the toolbar's image button and opens the
 * drawer, then has assertOpens click each header item and read the activity it started, and
 * finally backs out. Fragment and drawer changes land on later looper turns, so states are polled
 * with waitFor.
 */
package jp.co.syvovio.news24.view.main;

import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.view.authorization.AuthorizationActivity_;
import jp.co.syvovio.news24.view.main.live.LiveFragment_;
import jp.co.syvovio.news24.view.main.news.NewsFragment_;
import jp.co.syvovio.news24.view.push.PushActivity_;
import jp.co.syvovio.news24.view.webview.PushWebviewActivity_;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs, toolbar and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Supplies the opened screens; both tests get their MainActivity_ from it.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Runs once before either test, so the server the screen loads from is up before any activity
     * is created.
     */
    @BeforeClass
    public static void server() {
        Stub.start();
    }

    @Test
    public void tabsSwitchWithTheirToolbarButtonAndRefreshBroadcastsTheTab() {
        MainActivity_ main = screens.open(MainActivity_.class);
        View bottomBar = main.findViewById(R.id.bottom_bar);
        Fragment live = main.findFragment(LiveFragment_.class);
        Fragment news = main.findFragment(NewsFragment_.class);
        // The live fragment must be resumed and the news one added before their hidden states mean
        // anything; the news tab is attached but hidden from the start.
        waitFor("the tabs", () -> live.isResumed() && news.isAdded());

        // live: guide button, toolbar and bottom bar held still
        assertLiveShell(main, true);
        assertFalse(live.isHidden());
        assertTrue(news.isHidden());

        ((android.view.ViewGroup) bottomBar).getChildAt(1).performClick();
        // Child 1 of the bottom bar is the news tab; the switch shows only after the fragment
        // transaction runs, hence the wait.
        waitFor("the news tab", () -> !news.isHidden() && live.isHidden());
        assertLiveShell(main, false);
        // The news tab locks the screen to portrait; returning to live sets it back to unspecified
        // below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        main.findViewById(R.id.toolbar_refresh).performClick();
        // Only the refresh button's broadcast matters here, so the last intent sent is taken.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent refresh = broadcasts.get(broadcasts.size() - 1);
        assertEquals("jp.co.syvovio.news.view.main.Action_REFRESH", refresh.getAction());
        // The extra carries the selected tab's index, 1 for the news tab; the default of -1 makes
        // a missing extra fail the test.
        assertEquals(1, refresh.getIntExtra("refresh_key", -1));

        ((android.view.ViewGroup) bottomBar).getChildAt(0).performClick();
        // Child 0 brings back the live tab, and with it the fixed layout.
        waitFor("the live tab", () -> !live.isHidden() && news.isHidden());
        assertLiveShell(main, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    public void drawerOpensFromTheToolbarItsItemsOpenTheirScreensAndBackClosesIt() {
        MainActivity_ main = screens.open(MainActivity_.class);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer toggle is the toolbar's ImageButton child; if there are several, the loop
        // keeps the last.
        ImageButton menu = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menu = (ImageButton) toolbar.getChildAt(i);
            }
        }
        menu.performClick();
        // The drawer's slide runs in computeScroll, which nothing calls here by itself, so settled
        // runs it on each poll before the open state is read.
        waitFor("the drawer", () -> settled(main) && main.mDrawerLayout.isDrawerOpen(GravityCompat.START));

        View header = main.mNavigationView.getHeaderView(0);
        // The header shows the app's version name, "1.0.0" in this test build.
        assertEquals("1.0.0", ((TextView) header.findViewById(R.id.setting_item_version_name)).getText().toString());
        // Native screens carry no URL extra, so null is expected; the three web items below each
        // pass their own page address to the same web view activity.
        assertOpens(header, R.id.setting_item_push_setting, PushActivity_.class, null);
        assertOpens(header, R.id.setting_item_information, AuthorizationActivity_.class, null);
        assertOpens(header, R.id.setting_item_policy, PushWebviewActivity_.class, "https://mobile-news.example/app/pages/terms.html");
        assertOpens(header, R.id.setting_item_privacy, PushWebviewActivity_.class, "https://mobile-news.example/app/pages/privacy.html");
        assertOpens(header, R.id.setting_item_common_problem, PushWebviewActivity_.class, "https://mobile-news.example/app/pages/faq.html");

        // Back with the drawer open must close the drawer and leave the activity running.
        main.onBackPressed();
        waitFor("the drawer closed", () -> settled(main) && !main.mDrawerLayout.isDrawerVisible(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    /** Robolectric draws no frames: runs the drawer's slide as each frame's draw does. */
    private static boolean settled(MainActivity_ main) {
        // Advances the drawer's scroller one step; returning true lets it lead an && in a waitFor
        // condition without deciding it.
        main.mDrawerLayout.computeScroll();
        return true;
    }

    /**
     * Clicks one header item and checks the started activity's class name and its URL extra, which
     * is null when absent. getNextStartedActivity consumes the intent it returns, so each call
     * sees only the start caused by its own click.
     */
    private static void assertOpens(View header, int item, Class<?> screen, String url) {
        header.findViewById(item).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("push_web_key_url"));
    }

    /**
     * With live true, the guide button shows, refresh hides, the toolbar's scroll flags are 0 so
     * it never scrolls away, and the bottom bar has no behavior so it stays put. With live false,
     * the reverse holds, and any non-zero flags or any behavior pass.
     */
    private static void assertLiveShell(MainActivity_ main, boolean live) {
        assertEquals(live ? View.VISIBLE : View.GONE, main.findViewById(R.id.toolbar_guide_btn).getVisibility());
        assertEquals(live ? View.GONE : View.VISIBLE, main.findViewById(R.id.toolbar_refresh).getVisibility());
        int scrollFlags = ((AppBarLayout.LayoutParams) main.getToolbar().getLayoutParams()).getScrollFlags();
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) main.findViewById(R.id.bottom_bar).getLayoutParams()).getBehavior();
        if (live) {
            assertEquals(0, scrollFlags);
            assertNull(behavior);
        } else {
            assertNotEquals(0, scrollFlags);
            assertNotNull(behavior);
        }
    }
}
