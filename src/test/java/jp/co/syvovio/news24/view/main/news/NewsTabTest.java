/*
 * Exercises the news tab of MainActivity_ against the stub server's news host, with one test per
 * behavior: category tabs, article rows, the ticker, offline and error views, cache fallback, page
 * reload and a changed category list. Before each test, freshRepository sets up a fresh repository
 * and expired tap guards. A test may then replace a response with Stub.override, opens the tab
 * through openNewsTab, and reads the screen through helpers that walk the view pager, its page
 * fragments and their recycler rows. Responses land asynchronously, so the local waitFor keeps
 * running the main looper until a condition holds, and requestsSince looks only at requests made
 * after a given point. After each test, close clears the overrides, destroys the activity and puts
 * the network back online.
 */
package jp.co.syvovio.news24.view.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.util.Exclusive;
import jp.co.syvovio.news24.view.common.MarqueeView;
import jp.co.syvovio.news24.view.main.MainActivity_;
import jp.co.syvovio.news24.view.newsdetail.NewsDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The news tab and its article list pages inside MainActivity_, against the
 * stub server's news API; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Host that Stub.override keys its responses on; it is also the prefix before each path in the
     * logged request strings compared below.
     */
    static final String NEWS = "news-app.example";

    private Application app;
    /**
     * Set by openNewsTab and destroyed in close; JUnit makes a new instance per test, so it stays
     * null in a test that never opens the tab, which close checks for.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;

    @BeforeClass
    public static void startStub() {
        Stub.start();
    }

    @Before
    public void freshRepository() {
        app = RuntimeEnvironment.getApplication();
        // the repository's article cache lives as long as the process
        NewsDataRepository.destroyInstance();
        // Exclusive's tap guards remember the last tap of earlier tests: let them expire
        Exclusive.Normal().tap(() -> { });
        Exclusive.Activity().tap(() -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @After
    public void close() {
        // Overrides are process-wide, so one left behind would change the next test's responses.
        Stub.clearOverrides();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Undoes setOnline(false) from the offline test, so every later test starts connected.
        setOnline(true);
    }

    /** Categories become tabs, the first page lists its articles, the rest preload, the ticker runs, refresh reloads. */
    @Test
    public void newsTabShowsCategoriesArticlesAndTicker() {
        // Requests logged by earlier tests are skipped by passing this count to requestsSince.
        int before = Stub.requests().size();
        NewsFragment news = openNewsTab();
        // Four attached rows on page 0 mark the TOP list as loaded; rows counts the views the
        // RecyclerView holds, not adapter items.
        waitFor(() -> rows(news, 0).size() == 4);

        assertEquals(List.of("TOP", "社会", "政治", "スポーツ"), tabTitles(news));
        assertEquals("大型連休初日、各地の高速道路で渋滞", rowText(news, 0, 0, R.id.news_item_title_tv));
        // Pages 1 to 3 fetch their lists in the background without being shown; list numbers
        // follow category ids 01 to 03.
        waitFor(() -> requestsSince(before).containsAll(List.of(
                "GET news-app.example/app/articles/articleList01.json",
                "GET news-app.example/app/articles/articleList02.json",
                "GET news-app.example/app/articles/articleList03.json")));

        MarqueeView marquee = news.getView().findViewById(R.id.news_marquee_view);
        waitFor(() -> marquee.getVisibility() == View.VISIBLE && marquee.getChildCount() > 0);
        assertEquals("【速報】各地の高速道路で渋滞",
                ((TextView) marquee.getChildAt(0).findViewById(R.id.item_marquee_tv)).getText().toString());
        // ticker procDiv 2: the article of values
        tap(marquee);
        // Tapping the ticker starts the detail screen with the ticker's values as the article id.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("100001", detail.getStringExtra("articleId"));

        int refreshed = Stub.requests().size();
        activity.findViewById(R.id.toolbar_refresh).performClick();
        // Refresh reloads the ticker and the category list, not only the current page.
        waitFor(() -> requestsSince(refreshed).containsAll(List.of(
                "GET news-app.example/app/ticker.json", "GET news-app.example/app/category.json")));
    }

    /** Offline: the no-data view and the connect-error toast; reload recovers once online. */
    @Test
    public void offlineShowsNoDataThenReloadRecovers() {
        // Offline before opening, so the first load fails at once and the checks need no wait.
        setOnline(false);
        NewsFragment news = openNewsTab();
        View noData = news.getView().findViewById(R.id.no_data_view);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(app.getString(R.string.toast_connect_error), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        noData.findViewById(R.id.no_data_reload_btn).performClick();
        // Back online, the reload brings the categories and the first page; the no-data view then
        // hides and the four tabs appear.
        waitFor(() -> rows(news, 0).size() == 4);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(4, ((TabLayout) news.getView().findViewById(R.id.news_category_tab)).getTabCount());
    }

    /** A 404 on the categories shows the not-found notice without a reload button. */
    @Test
    public void categoriesNotFoundShowsTheNotice() {
        // A null body for the categories; the notice below is what the tab shows for that answer.
        Stub.override(NEWS, "/app/category.json", null);
        NewsFragment news = openNewsTab();
        View noData = news.getView().findViewById(R.id.no_data_view);
        TextView text = noData.findViewById(R.id.no_data_text);
        // The text is set only once the failed response is handled, so the wait is on the text
        // itself.
        waitFor(() -> app.getString(R.string.notice_news_not_found).equals(text.getText().toString()));
        assertEquals(View.VISIBLE, noData.getVisibility());
        // This case gets no reload button, unlike the offline case.
        assertEquals(View.GONE, noData.findViewById(R.id.no_data_reload_btn).getVisibility());
    }

    /** A category list with no category shows the no-data view; refresh asks for it again. */
    @Test
    public void emptyCategoryListShowsNoDataAndRefreshAsksAgain() {
        Stub.override(NEWS, "/app/category.json", "{\"items\":[]}");
        int before = Stub.requests().size();
        NewsFragment news = openNewsTab();
        View loading = news.getView().findViewById(R.id.loading_view);
        // Waiting on both the request and the hidden loading view makes sure the empty response
        // was handled before the checks.
        waitFor(() -> requestsSince(before).contains("GET news-app.example/app/category.json")
                && loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, news.getView().findViewById(R.id.no_data_view).getVisibility());
        // data_layout, which holds the tabs and pager, stays hidden when there is no category.
        assertEquals(View.GONE, news.getView().findViewById(R.id.data_layout).getVisibility());

        int refreshed = Stub.requests().size();
        activity.findViewById(R.id.toolbar_refresh).performClick();
        waitFor(() -> requestsSince(refreshed).contains("GET news-app.example/app/category.json"));
    }

    /**
     * A row shows title, category ("..." after 3 characters when longer than 4) and date;
     * the banner row loads its banner; a tap opens the article once however fast the taps.
     */
    @Test
    public void articleRowsBannerAndTap() {
        // Only the categories are overridden, giving category 01 a six-character name while the
        // article lists stay as served.
        Stub.override(NEWS, "/app/category.json", "{\"items\":["
                + "{\"categoryId\":\"00\",\"categoryName\":\"TOP\",\"sortOrder\":0},"
                + "{\"categoryId\":\"01\",\"categoryName\":\"社会ニュース\",\"sortOrder\":1},"
                + "{\"categoryId\":\"02\",\"categoryName\":\"政治\",\"sortOrder\":2}]}");
        NewsFragment news = openNewsTab();
        waitFor(() -> rows(news, 0).size() == 4);

        assertEquals("大型連休初日、各地の高速道路で渋滞", rowText(news, 0, 0, R.id.news_item_title_tv));
        // The name has 6 characters, more than 4, so it is cut to its first 3 plus "...", giving
        // "社会ニ..."; at 404, "政治", with 2 characters, is kept whole.
        assertEquals("社会ニ...", rowText(news, 0, 0, R.id.news_item_category_tv));
        assertEquals("2024年05月01日 09:30", rowText(news, 0, 0, R.id.news_item_body_tv));
        assertEquals("政治", rowText(news, 0, 2, R.id.news_item_category_tv));
        // Row 1 is the banner row, a WebView, and its layout height must be 150.
        View banner = rows(news, 0).get(1).findViewById(R.id.banner_web_view);
        assertEquals("https://ads.example/banner/article.html", shadowOf((android.webkit.WebView) banner).getLastLoadedUrl());
        assertEquals(150, banner.getLayoutParams().height);

        View row = rows(news, 0).get(2);
        row.performClick();
        // The second click comes at once, inside the tap guard's window, so only one start is
        // expected; the final assert checks that no second intent was started.
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("100002", detail.getStringExtra("articleId"));
        assertEquals("国会で補正予算案の審議始まる", detail.getStringExtra("articleName"));
        // categoryId is the article's own category, "02", while categoryName is "TOP", the tab the
        // row was tapped on.
        assertEquals("02", detail.getStringExtra("categoryId"));
        assertEquals("TOP", detail.getStringExtra("categoryName"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The tabs follow sortOrder, whatever the order of the served list. */
    @Test
    public void categoriesAreSortedBySortOrder() {
        Stub.override(NEWS, "/app/category.json", "{\"items\":["
                + "{\"categoryId\":\"03\",\"categoryName\":\"スポーツ\",\"sortOrder\":3},"
                + "{\"categoryId\":\"02\",\"categoryName\":\"政治\",\"sortOrder\":2},"
                + "{\"categoryId\":\"00\",\"categoryName\":\"TOP\",\"sortOrder\":0},"
                + "{\"categoryId\":\"01\",\"categoryName\":\"社会\",\"sortOrder\":1}]}");
        NewsFragment news = openNewsTab();
        waitFor(() -> rows(news, 0).size() == 4);
        assertEquals(List.of("TOP", "社会", "政治", "スポーツ"), tabTitles(news));
    }

    /**
     * A page whose list is cached shows the cache with no request; when its reload then fails, the
     * rows stay and only the toast tells. A page whose list failed shows the no-data view, and its
     * reload (Action_PAGE_RELOAD, handled by the news tab) refetches the ticker and that list.
     */
    @Test
    public void cacheFallbackAndPageReload() {
        // "{" is malformed JSON, so the background preload of list 03 fails and that page starts
        // without a list.
        Stub.override(NEWS, "/app/articles/articleList03.json", "{");
        NewsFragment news = openNewsTab();
        // the background preload has filled the cache
        waitFor(() -> rows(news, 0).size() == 4
                && NewsDataRepository.getInstance(app).getCategoryArticle("02") != null);
        ViewPager pager = news.getView().findViewById(R.id.news_view_pager);

        // 政治: preloaded, so shown from the cache
        Stub.override(NEWS, "/app/articles/articleList02.json", "{");
        int selected = Stub.requests().size();
        pager.setCurrentItem(2);
        waitFor(() -> rows(news, 2).size() == 1);
        assertFalse(requestsSince(selected).contains("GET news-app.example/app/articles/articleList02.json"));
        // its reload (refresh) fails: the rows stay, the toast tells
        ShadowToast.reset();
        activity.findViewById(R.id.toolbar_refresh).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_connect_error), ShadowToast.getTextOfLatestToast());
        // The cached row stays and the page's no-data view stays hidden, so the failure shows only
        // in the toast.
        assertEquals(1, rows(news, 2).size());
        assertEquals(View.GONE, page(news, 2).getView().findViewById(R.id.news_no_data_view).getVisibility());

        // スポーツ: its list failed, so the no-data view with reload; the reload brings the list
        int sports = Stub.requests().size();
        pager.setCurrentItem(3);
        // The page fetches list 03 when selected because its preload failed; isRefreshing turning
        // false marks the attempt as over.
        waitFor(() -> requestsSince(sports).contains("GET news-app.example/app/articles/articleList03.json")
                && !page(news, 3).isRefreshing());
        View noData = page(news, 3).getView().findViewById(R.id.news_no_data_view);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(app.getString(R.string.notice_news_no_data),
                ((TextView) noData.findViewById(R.id.no_data_text)).getText().toString());
        // Removes the breaks on lists 02 and 03 so the reload can succeed.
        Stub.clearOverrides();
        int reload = Stub.requests().size();
        noData.findViewById(R.id.no_data_reload_btn).performClick();
        waitFor(() -> rows(news, 3).size() == 1);
        // The reload asks for the ticker as well as the page's list, so both must appear among the
        // new requests.
        assertTrue(requestsSince(reload).containsAll(List.of(
                "GET news-app.example/app/ticker.json", "GET news-app.example/app/articles/articleList03.json")));
        assertEquals(View.GONE, noData.getVisibility());
    }

    /**
     * A refresh whose category list lost a category: each place shows the page of the category
     * its tab now names, the one that was there before gone.
     */
    @Test
    public void aChangedCategoryListMovesThePagesToTheirTabs() {
        NewsFragment news = openNewsTab();
        // Also waits until category 03's list is cached, so the preload has reached the last
        // category before the refresh.
        waitFor(() -> rows(news, 0).size() == 4
                && NewsDataRepository.getInstance(app).getCategoryArticle("03") != null);
        ViewPager pager = news.getView().findViewById(R.id.news_view_pager);
        // Page 1 (category 01, two rows) is shown, so the refresh removes the category of the open
        // page.
        pager.setCurrentItem(1);
        waitFor(() -> rows(news, 1).size() == 2);

        // Drops category 01 and renumbers sortOrder, so 02 and 03 each move one place left.
        Stub.override(NEWS, "/app/category.json", "{\"items\":["
                + "{\"categoryId\":\"00\",\"categoryName\":\"TOP\",\"sortOrder\":0},"
                + "{\"categoryId\":\"02\",\"categoryName\":\"政治\",\"sortOrder\":1},"
                + "{\"categoryId\":\"03\",\"categoryName\":\"スポーツ\",\"sortOrder\":2}]}");
        activity.findViewById(R.id.toolbar_refresh).performClick();
        waitFor(() -> tabTitles(news).equals(List.of("TOP", "政治", "スポーツ")));
        String[] ids = {"00", "02", "03"};
        String[] firstRows = {"大型連休初日、各地の高速道路で渋滞", "国会で補正予算案の審議始まる", "プロ野球、延長戦の末にサヨナラ勝ち"};
        for (int place = 0; place < 3; place++) {
            pager.setCurrentItem(place);
            // The shown page changes as the pager moves, so each poll looks it up afresh through
            // shownPage rather than by position.
            waitFor(() -> shownPage(news) != null && !rows(shownPage(news)).isEmpty());
            assertEquals(ids[place], shownPage(news).getCategoryId());
            // The first row must be the first article of the category that place now names.
            assertEquals(firstRows[place], ((TextView) rows(shownPage(news)).get(0).findViewById(R.id.news_item_title_tv)).getText().toString());
        }
    }

    /** The ticker's tap by procDiv: 1 live tab, 3 the category's page, 4 prevention tab, 5 browser. */
    @Test
    public void tickerTapRoutesByProcDiv() {
        NewsFragment news = openNewsTab();
        MarqueeView marquee = news.getView().findViewById(R.id.news_marquee_view);
        View bottomBar = activity.findViewById(R.id.bottom_bar);
        ViewPager pager = news.getView().findViewById(R.id.news_view_pager);
        waitFor(() -> rows(news, 0).size() == 4 && marquee.getVisibility() == View.VISIBLE);

        // procDiv 3 with value "02" selects the page of category 02, place 2 in the sorted tabs.
        ticker(news, 3, "02");
        tap(marquee);
        assertEquals(2, pager.getCurrentItem());

        ticker(news, 5, "https://example.com/");
        tap(marquee);
        // procDiv 5 opens the value as a URL with ACTION_VIEW.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());

        // procDiv 4 takes no value and selects bottom bar child 2.
        ticker(news, 4, "");
        tap(marquee);
        assertTrue(((ViewGroup) bottomBar).getChildAt(2).isSelected());

        ((ViewGroup) bottomBar).getChildAt(1).performClick();
        // The procDiv 4 tap left the news tab, so child 1 is clicked first to show it again before
        // procDiv 1 is served.
        ticker(news, 1, "");
        tap(marquee);
        // procDiv 1 selects child 0, the live tab.
        assertTrue(((ViewGroup) bottomBar).getChildAt(0).isSelected());
    }

    // ---------------------------------------------------------------------------------------

    /** Serves a ticker with that procDiv and values and waits until the marquee has it. */
    private void ticker(NewsFragment news, int procDiv, String values) {
        // The title "テロップ" plus the procDiv makes each served ticker distinct, so the wait knows
        // the marquee holds this one and not the last.
        Stub.override(NEWS, "/app/ticker.json", "{\"title\":\"テロップ" + procDiv + "\",\"values\":\"" + values
                + "\",\"displayFlag\":1,\"procDiv\":" + procDiv + "}");
        // Asks the presenter for the ticker now rather than waiting for a refresh to do it.
        news.mPresenter.getTicker();
        MarqueeView marquee = news.getView().findViewById(R.id.news_marquee_view);
        waitFor(() -> marquee.getChildCount() > 0 && ("テロップ" + procDiv).equals(
                ((TextView) marquee.getChildAt(0).findViewById(R.id.item_marquee_tv)).getText().toString()));
    }

    private NewsFragment openNewsTab() {
        // setup runs create through resume; the controller is kept so close can destroy it.
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // Runs the posted fragment transaction so the news fragment is shown before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findFragment(NewsFragment_.class);
    }

    /**
     * Titles come from each tab's custom view, in tab order.
     */
    private static List<String> tabTitles(NewsFragment news) {
        TabLayout tabs = news.getView().findViewById(R.id.news_category_tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.news_category_tv))
                    .getText().toString());
        }
        return titles;
    }

    /**
     * The adapter's fragment for that place; it may be null before the page exists, which
     * rows(NewsPageFragment) allows.
     */
    private static NewsPageFragment page(NewsFragment news, int position) {
        return ((jp.co.syvovio.news24.view.adapter.NewsPagerAdapter)
                ((ViewPager) news.getView().findViewById(R.id.news_view_pager)).getAdapter()).getFragment(position);
    }

    /** The page the pager shows (its primary item). */
    private static NewsPageFragment shownPage(NewsFragment news) {
        // Takes the first child fragment whose user-visible hint is set and that has a view, since
        // its rows are read next.
        for (android.support.v4.app.Fragment fragment : news.getChildFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (NewsPageFragment) fragment;
            }
        }
        return null;
    }

    /** The laid-out rows of that page. */
    private static List<View> rows(NewsFragment news, int position) {
        return rows(page(news, position));
    }

    private static List<View> rows(NewsPageFragment page) {
        List<View> rows = new ArrayList<>();
        // An empty list before the page or its view exists lets waitFor conditions keep polling
        // instead of throwing.
        if (page == null || page.getView() == null) {
            return rows;
        }
        RecyclerView list = page.getView().findViewById(R.id.news_page_list_view);
        // Only attached children are read, so off-screen rows are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * row indexes the attached rows, so row 0 is the top one laid out.
     */
    private static String rowText(NewsFragment news, int position, int row, int id) {
        return ((TextView) rows(news, position).get(row).findViewById(id)).getText().toString();
    }

    /** A finger down and up in the middle of the view, where the screen shows it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events share one timestamp, a zero-length press, so no long press is raised.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the gesture posted to the main looper before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; online installs a connected wifi network.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    static List<String> requestsSince(int count) {
        List<String> all = Stub.requests();
        // Math.min keeps a start beyond the list from throwing: with count 5 and 8 requests the
        // result is entries 5 to 7, and with count 9 it is empty.
        return all.subList(Math.min(count, all.size()), all.size());
    }

    /** Lets the main looper run (frames included) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, so a response that never arrives fails the test
        // instead of hanging it.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Each round gives the looper 20 ms, letting posted and delayed work, frames included,
            // run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real time passes between rounds through Stub.sleep, for work running off the main
            // thread.
            Stub.sleep(50);
        }
        // fail throws an AssertionError with the message "timed out".
        fail("timed out");
    }
}
