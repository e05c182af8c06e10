/*
 * Robolectric tests of the prevention tab inside the main activity. Each test opens the main
 * screen, clicks the third bottom-bar tab, and reaches each page's web view through the pager
 * adapter's fragments. Robolectric's web view fetches nothing, so the tests read the last URL each
 * one was asked to load and fetch it themselves from the pages host. They call the page's web view
 * client directly to drive the no-data view. The stub server starts once for the class, and each
 * test's controller is kept in a field so the after-hook can tear it down.
 */
package jp.co.syvovio.news24.view.main.prevention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.view.adapter.PreventionPagerAdapter;
import jp.co.syvovio.news24.view.main.MainActivity_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The prevention tab inside MainActivity_. Robolectric's WebView loads nothing, so the
 * tests read the URL each page asked for, fetch it from the stub's pages host as the web view
 * would, and hand the web view's client the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class PreventionTabTest {

    /**
     * Each tab's page URL is this base plus the page name and ".html", for example PAGES +
     * "tsunami.html" for tab 1.
     */
    private static final String PAGES = "https://mobile-news.example/app/pages/";

    /**
     * Set only by openPreventionTab, so it stays null when a test fails before opening the tab;
     * close() checks for that.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;

    @BeforeClass
    public static void startStub() {
        Stub.start();
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the lifecycle down in order, so this test's activity is gone before the next
            // test builds its own.
            controller.pause().stop().destroy();
        }
    }

    /** The three tabs load their pages from the pages host; showing the tab again or refresh reloads the selected page. */
    @Test
    public void tabsLoadTheirPagesAndReloadOnShowAndRefresh() throws Exception {
        PreventionFragment prevention = openPreventionTab();
        TabLayout tabs = prevention.getView().findViewById(R.id.prevention_tab_layout);
        String[] names = {"earthquake", "tsunami", "typhoon"};
        String[] titles = {"地震", "津波", "台風"};
        // For i = 1 this checks that the tab's text is the second title, that the page asked for
        // PAGES + "tsunami.html", and that fetching that URL answers 200 with a body containing
        // "<h1>" followed by the same title.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            String url = shadowOf(webView(prevention, i)).getLastLoadedUrl();
            assertEquals(PAGES + names[i] + ".html", url);
            // The test fetches the page itself because Robolectric's web view does not; the cast
            // holds because every URL here starts with https.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + titles[i]));
            }
        }

        // shown again (from the news tab): the selected page loads again
        ((ViewPager) prevention.getView().findViewById(R.id.prevention_viewpager)).setCurrentItem(1);
        // Lets the pager's page change run before the web view is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // Overwrites the last loaded URL, so the assertion below can pass only if showing the tab
        // again loads the page anew.
        webView(prevention, 1).loadUrl("about:blank");
        // Leaving for bottom-bar tab 1 and coming back to tab 2 shows the prevention tab again.
        bottomBarTab(1).performClick();
        bottomBarTab(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGES + "tsunami.html", shadowOf(webView(prevention, 1)).getLastLoadedUrl());

        // refresh (tab index 2) reloads it
        activity.findViewById(R.id.toolbar_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the selected page (position 1) reloads; the page at position 0 must not.
        assertEquals(1, shadowOf(webView(prevention, 1)).getReloadInvocations());
        assertEquals(0, shadowOf(webView(prevention, 0)).getReloadInvocations());
    }

    /** A page that fails shows the no-data view with reload; the reload loads the page again. */
    @Test
    public void failingPageShowsNoDataWithReload() {
        PreventionFragment prevention = openPreventionTab();
        WebView web = webView(prevention, 0);
        // The page layout that holds both the web view and the included no-data view.
        View page = (View) web.getParent();
        // Calling this client's callbacks by hand plays the part of the web view reporting a load
        // failure and a page start.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", PAGES + "earthquake.html");
        View noData = page.findViewById(R.id.include_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.VISIBLE, noData.findViewById(R.id.no_data_reload_btn).getVisibility());

        // Clears the last loaded URL so the next assertion proves the reload button started a new
        // load.
        web.loadUrl("about:blank");
        noData.findViewById(R.id.no_data_reload_btn).performClick();
        assertEquals(PAGES + "earthquake.html", shadowOf(web).getLastLoadedUrl());
        // Once the reloaded page starts, the no-data view must hide and the web view show again.
        client.onPageStarted(web, PAGES + "earthquake.html", null);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * Setup runs the activity to resumed, the click on bottom-bar child 2 selects the prevention
     * tab, and idling the main looper lets the fragment switch finish before the fragment is
     * looked up.
     */
    private PreventionFragment openPreventionTab() {
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        bottomBarTab(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findFragment(PreventionFragment_.class);
    }

    /**
     * Children of the bottom bar in order from 0; index 2 is the prevention tab, as
     * openPreventionTab uses it.
     */
    private View bottomBarTab(int index) {
        return ((ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(index);
    }

    /**
     * Goes through the adapter's fragment for the position rather than the pager's child views, so
     * a page's web view is found by position; the page fragment's view must already exist.
     */
    private static WebView webView(PreventionFragment prevention, int position) {
        ViewPager pager = prevention.getView().findViewById(R.id.prevention_viewpager);
        return ((PreventionPagerAdapter) pager.getAdapter()).getFragment(position).getView()
                .findViewById(R.id.prevention_page_web_view);
    }
}
