/*
 * Robolectric tests of the article detail screen against the stub server's news API, video catalog
 * and ad server. Before each test, the repository's static ad URL and category map are cleared,
 * reloaded through getVersionName and getCategoryList, and awaited, and a plain host activity is
 * opened through the Screens rule. Each test starts the detail through its generated intent
 * builder on that host, takes the intent from the host's shadow, and starts it through Screens.
 * Waits poll with Stub.waitFor on conditions such as a non-empty title, a playing video, or counts
 * in the stub's request log. Stub overrides swap single responses and are cleared after each test.
 */
package jp.co.syvovio.news24.view.newsdetail;

import static jp.co.syvovio.news24.testing.Stub.waitFor;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article detail, started the way the news list starts it, against the stub server's
 * news API, catalog and ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /**
     * Opens the host and starts every detail activity in these tests.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Host name of the news API as passed to Stub.override for article paths.
     */
    private static final String NEWS_API = "news-app.example";

    private Application app;
    /**
     * Plain activity that the detail intents are started from; its shadow captures each one.
     */
    private Activity host;

    /** What the app has loaded before any article opens: the config (splash) and the categories (news tab). */
    @Before
    public void loadConfigAndCategories() {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
        // Nulled so the wait below passes only once both calls have set them again in this test,
        // not on static values left over from an earlier test.
        NewsDataRepository.sAdUrl = null;
        NewsDataRepository.sCategoryNameMap = null;
        NewsDataRepository repository = NewsDataRepository.getInstance(app);
        repository.getVersionName(this);
        repository.getCategoryList(this);
        waitFor(() -> NewsDataRepository.sAdUrl != null && NewsDataRepository.sCategoryNameMap != null);
        host = screens.open(Activity.class);
    }

    @After
    public void clearOverrides() {
        Stub.clearOverrides();
    }

    @Test
    public void showsArticleWithVideoAdMarkersRelatedArticlesAndShares() {
        // Size of the request log before the article opens; sublists from this index hold only
        // what this test caused.
        int seen = Stub.requests().size();
        NewsDetailActivity_ activity = open("100001");

        assertEquals("大型連休初日、各地の高速道路で渋滞", text(activity, R.id.news_detail_title_tv));
        assertEquals("2024年05月01日 09:30", text(activity, R.id.news_detail_date_tv));
        assertTrue(text(activity, R.id.news_detail_body_tv).startsWith("大型連休の初日となった1日"));
        assertEquals("社会", text(activity, R.id.news_detail_category_tv));
        assertEquals("社会", text(activity, R.id.news_detail_toolbar_title));

        // the video: looked up in the catalog, only its HLS source kept, the pre-roll's ad tag read,
        // the ad breaks (start, 00:00:30, end of the 60 s video) marked on the seek bar, then it plays
        BrightcoveExoPlayerVideoView video = activity.findViewById(R.id.brightcove_video_view);
        // Waiting until playback starts means the catalog lookup and the ad tag read have already
        // happened, so the request checks below can run at once.
        waitFor(video::isPlaying);
        List<String> requests = Stub.requests().subList(seen, Stub.requests().size());
        assertTrue(requests.contains("GET catalog.example/playback/v1/accounts/" + app.getString(R.string.account) + "/videos/1001"));
        // The source collections are keyed by delivery type, and HLS must be the only key left.
        assertEquals(Collections.singleton(DeliveryType.HLS), video.getCurrentVideo().getSourceCollections().keySet());
        assertTrue(requests.contains("GET ads.example/vod/vmap.xml"));
        // Markers are in milliseconds: 0 for the start, 30000 for 00:00:30, and 60000 for the end
        // of the 60 s video.
        assertEquals(Arrays.asList(0, 30000, 60000), ((BrightcoveSeekBar) video.getChildAt(0)).getMarkers());
        assertEquals(View.GONE, activity.findViewById(R.id.detail_iv).getVisibility());

        // the banner: the article's own is incomplete, so the config's article banner
        assertEquals("https://ads.example/banner/article.html", shadowOf((WebView) activity.findViewById(R.id.banner_web_view)).getLastLoadedUrl());

        // share: LINE installed gets the text, Twitter not installed shows the notice, copy takes the URL
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering the package with the shadow package manager makes LINE count as installed;
        // Twitter is never installed, so its button shows the notice.
        shadowOf(app.getPackageManager()).installPackage(line);
        activity.findViewById(R.id.share_bottom_line_img).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        // Shared text is the title, a newline, the article URL, a newline, and the hashtag.
        assertEquals("大型連休初日、各地の高速道路で渋滞\nhttps://mobile-news.example/news/100001.html\n#news24",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.share_big_twitter).performClick();
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertTrue(notInstalled.isShowing());
        assertEquals(app.getString(R.string.share_app_not_installed_alert),
                ((TextView) notInstalled.findViewById(android.R.id.message)).getText().toString());
        notInstalled.dismiss();
        activity.findViewById(R.id.share_big_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://mobile-news.example/news/100001.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // refresh asks for the article again, and keeps the player it has: no second catalog lookup
        long detailRequests = Stub.requests().stream().filter(r -> r.endsWith("/articleDetail100001.json")).count();
        long relatedRequests = Stub.requests().stream().filter(r -> r.endsWith("/relatedList100001.json")).count();
        activity.findViewById(R.id.news_detail_toolbar_refresh_img).performClick();
        waitFor(() -> Stub.requests().stream().filter(r -> r.endsWith("/articleDetail100001.json")).count() > detailRequests
                && Stub.requests().stream().filter(r -> r.endsWith("/relatedList100001.json")).count() > relatedRequests);
        // Gives a second catalog lookup, if refresh made one, time to reach the request log before
        // it is counted.
        Stub.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one catalog request since the article opened, so refresh kept the player it
        // already had.
        assertEquals(1, Stub.requests().subList(seen, Stub.requests().size()).stream().filter(r -> r.contains("/videos/1001")).count());
        assertEquals(Arrays.asList(0, 30000, 60000), ((BrightcoveSeekBar) video.getChildAt(0)).getMarkers());

        // related articles in sortOrder; a tap opens that article and closes this one
        RecyclerView related = activity.findViewById(R.id.news_detail_related_list);
        // Rows bind after the related list response arrives, so the test waits for both before
        // reading the first.
        waitFor(() -> related.getChildCount() == 2);
        assertEquals("新幹線の指定席予約、前年を上回る", ((TextView) related.getChildAt(0).findViewById(R.id.news_item_title_tv)).getText().toString());
        related.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The first related row in sortOrder is article 100004, and tapping it finishes the
        // current screen.
        assertEquals("100004", next.getStringExtra(NewsDetailActivity_.ARTICLE_ID_EXTRA));
        assertTrue(activity.isFinishing());

        // that article has no video: its thumbnail; back closes it
        NewsDetailActivity_ nextActivity = screens.start(NewsDetailActivity_.class, next).get();
        waitFor(() -> !text(nextActivity, R.id.news_detail_title_tv).isEmpty());
        assertEquals(View.VISIBLE, nextActivity.findViewById(R.id.detail_iv).getVisibility());
        assertEquals(View.GONE, nextActivity.findViewById(R.id.brightcove_video_view).getVisibility());
        nextActivity.findViewById(R.id.news_detail_back_img).performClick();
        assertTrue(nextActivity.isFinishing());
    }

    /** A video with no HLS source gets no source: no pre-roll is asked for and nothing plays. */
    @Test
    public void videoWithoutHlsSourceIsNotPlayed() {
        // Catalog path built the same way as in the first test, from the app's account string.
        String catalogPath = "/playback/v1/accounts/" + app.getString(R.string.account) + "/videos/1001";
        // Replaces the catalog answer with a video whose only source is MP4.
        Stub.override("catalog.example", catalogPath, "{\"id\":\"1001\",\"duration\":60000,\"sources\":["
                + "{\"container\":\"MP4\",\"src\":\"https://catalog.example/media/1001/video.mp4\"}]}");
        NewsDetailActivity_ activity = open("100001");
        BrightcoveExoPlayerVideoView video = activity.findViewById(R.id.brightcove_video_view);
        // Waits for the video to be set rather than for playback, since this video never plays.
        waitFor(() -> video.getCurrentVideo() != null);

        assertTrue(video.getCurrentVideo().getSourceCollections().isEmpty());
        assertFalse(video.isPlaying());
        assertTrue(((BrightcoveSeekBar) video.getChildAt(0)).getMarkers().isEmpty());
    }

    /**
     * The banner: the article's own when it has both URL and height, else the config's article
     * banner; shown only when the article says adDisplay, loaded either way.
     */
    @Test
    public void bannerIsTheArticlesOwnOrElseTheConfigs() {
        // Article 100002's own banner is incomplete, so the config's banner URL is loaded at a
        // height of 150, and it is shown.
        NewsDetailActivity_ incomplete = open("100002");
        WebView banner = incomplete.findViewById(R.id.banner_web_view);
        assertEquals("https://ads.example/banner/article.html", shadowOf(banner).getLastLoadedUrl());
        assertEquals(150, banner.getLayoutParams().height);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Article 100005 has its own banner URL and height, 120; it is loaded but stays GONE
        // because the article does not ask for it to be shown.
        NewsDetailActivity_ own = open("100005");
        WebView ownBanner = own.findViewById(R.id.banner_web_view);
        assertEquals("https://ads.example/banner/article100005.html", shadowOf(ownBanner).getLastLoadedUrl());
        assertEquals(120, ownBanner.getLayoutParams().height);
        assertEquals(View.GONE, ownBanner.getVisibility());
    }

    /**
     * Failures: 404 shows the not-found notice without reload; any other failure the no-data
     * notice with reload, and reload recovers.
     */
    @Test
    public void notFoundAndFailedArticles() {
        // An unknown id gives the not-found notice, with no reload button and no data view.
        NewsDetailActivity_ unknown = start("999999");
        waitFor(() -> unknown.findViewById(R.id.news_detail_no_data).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.notice_news_not_found), text(unknown, R.id.no_data_text));
        assertEquals(View.GONE, unknown.findViewById(R.id.no_data_reload_btn).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.news_detail_data_view).getVisibility());

        // An HTML body where the article JSON is expected makes the load fail in a way other than
        // not-found.
        Stub.override(NEWS_API, "/app/articles/articleDetail100002.json", "<html>server error</html>");
        NewsDetailActivity_ failed = start("100002");
        waitFor(() -> failed.findViewById(R.id.news_detail_no_data).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.notice_news_no_data), text(failed, R.id.no_data_text));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.no_data_reload_btn).getVisibility());

        // Drops the override so the reload gets the real article.
        Stub.clearOverrides();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        failed.findViewById(R.id.no_data_reload_btn).performClick();
        waitFor(() -> failed.findViewById(R.id.news_detail_data_view).getVisibility() == View.VISIBLE);
        assertEquals("国会で補正予算案の審議始まる", text(failed, R.id.news_detail_title_tv));
        assertEquals(View.GONE, failed.findViewById(R.id.news_detail_no_data).getVisibility());
    }

    /**
     * An article without video stays in portrait once its share panel is closed; turning the
     * device where there is no player (the not-found article) changes nothing.
     */
    @Test
    public void noVideoStaysPortraitAndTurningWithoutAPlayerIsHarmless() {
        NewsDetailActivity_ activity = open("100002");
        // No video, so the screen is held in portrait from the start.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Opening the share panel and cancelling it must leave the orientation in portrait.
        activity.findViewById(R.id.share_bottom_share_img).performClick();
        activity.findViewById(R.id.include_news_big_cancel).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        ActivityController<NewsDetailActivity_> unknown = startController("999999");
        waitFor(() -> unknown.get().findViewById(R.id.news_detail_no_data).getVisibility() == View.VISIBLE);
        NewsDetailActivity_ notFound = unknown.get();
        // Switches the qualifiers to landscape and applies the change on the not-found screen,
        // which has no player.
        RuntimeEnvironment.setQualifiers("+land");
        unknown.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same activity instance afterwards shows it was not recreated, and its not-found view
        // is still up.
        assertSame(notFound, unknown.get());
        assertEquals(View.VISIBLE, notFound.findViewById(R.id.news_detail_no_data).getVisibility());
    }

    /** Starts the article as the news list does, and waits for its data. */
    private NewsDetailActivity_ open(String articleId) {
        NewsDetailActivity_ activity = start(articleId);
        // Waits until the title text is non-empty as the sign that the article data has been
        // bound.
        waitFor(() -> !text(activity, R.id.news_detail_title_tv).isEmpty());
        return activity;
    }

    private NewsDetailActivity_ start(String articleId) {
        return startController(articleId).get();
    }

    private ActivityController<NewsDetailActivity_> startController(String articleId) {
        // Fixed extras: category "01" with its name, and an article name of "title " plus the id,
        // for example "title 100001".
        NewsDetailActivity_.intent(host).articleId(articleId).articleName("title " + articleId)
                .categoryId("01").categoryName("社会").start();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails at once if the builder did not send an intent through the host.
        assertNotNull(intent);
        return screens.start(NewsDetailActivity_.class, intent);
    }

    /**
     * The view with that id must be a TextView; its current text, which is empty until data binds.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
