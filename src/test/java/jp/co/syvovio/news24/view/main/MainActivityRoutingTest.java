/*
 * Feeds MainActivity_ the payloads and deep links it routes and checks where each lands: the
 * visible tab, the news category, a started article or browser intent, or the live player's media
 * and chapter. Helpers build payloads in two forms, a HashMap under newsTvMapKey and a Bundle
 * under newsTvBundleKey. Later payloads arrive through newIntent on the same running activity.
 * Tabs, categories and playback are awaited with PlayerTesting.waitFor and a label, and the stub
 * server supplies the network data, with the app config overridden for each test.
 */
package jp.co.syvovio.news24.view.main;

import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.HashMap;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.view.main.live.LiveFragment_;
import jp.co.syvovio.news24.view.main.news.NewsFragment_;
import jp.co.syvovio.news24.view.main.prevention.PreventionFragment_;
import jp.co.syvovio.news24.view.newsdetail.NewsDetailActivity_;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push payloads and deep links routed by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoutingTest {

    @Rule
    public final Screens screens = new Screens();

    @Before
    public void setUp() {
        // start returns at once when the server already answers, so calling it before each test
        // costs little.
        Stub.start();
        // the live tab's config without the pre-roll ad, so a linked chapter plays at once
        Stub.override("app-config.example", "/app/config.json", "{}");
    }

    @After
    public void tearDown() {
        // Removes the config override so that later tests see the stub's data files again.
        Stub.clearOverrides();
    }

    @Test
    public void pushPayloadOpensTheArticle() {
        // procDiv 2 takes values as an article id, so the main screen starts NewsDetailActivity_
        // for 100001.
        MainActivity_ main = screens.start(MainActivity_.class, main(map("2", "100001"))).get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("100001", detail.getStringExtra("articleId"));
    }

    @Test
    public void procDivOfTheMapOrTheLauncherBundleChoosesTabCategoryArticleOrBrowser() {
        // procDiv 4 in the map form shows the prevention tab at start; values stays null.
        ActivityController<MainActivity_> controller = screens.start(MainActivity_.class, main(map("4", null)));
        MainActivity_ main = controller.get();
        assertShown(main, PreventionFragment_.class);

        // newIntent delivers the Bundle form to the same instance, and procDiv 1 switches to the
        // live tab.
        controller.newIntent(main(bundle("1", null)));
        assertShown(main, LiveFragment_.class);

        // procDiv 3 opens the news tab and takes values as the category.
        controller.newIntent(main(bundle("3", "02")));
        assertShown(main, NewsFragment_.class);
        ViewPager categories = main.findViewById(R.id.news_view_pager);
        // Category 02 is expected at pager position 2 (政治); the adapter may still be unset while
        // the categories load.
        waitFor("the category 政治", () -> categories.getAdapter() != null && categories.getCurrentItem() == 2);

        // procDiv 2 in the Bundle form starts the article just as the map form does.
        controller.newIntent(main(bundle("2", "100002")));
        assertEquals("100002", shadowOf(main).getNextStartedActivity().getStringExtra("articleId"));

        // procDiv 5 takes values as a URL and hands it to a browser through an ACTION_VIEW intent.
        controller.newIntent(main(map("5", "https://mobile-news.example/app/pages/faq.html")));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mobile-news.example/app/pages/faq.html", browser.getDataString());
    }

    @Test
    public void deepLinkPlaysItsChapterAtAColdStartAndItsMediaLater() {
        // m chooses the media and c the chapter; this link is the intent that starts the activity,
        // a cold start.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ntvnews24://live?m=103&c=1032"));
        ActivityController<MainActivity_> controller = screens.start(MainActivity_.class, link);
        MainActivity_ main = controller.get();
        Fragment live = main.findFragment(LiveFragment_.class);
        waitFor("the live tab", () -> live.isResumed());
        // The player is a child fragment of the live tab, found by its container id.
        ChapterPlayerFragment player = (ChapterPlayerFragment) live.getChildFragmentManager().findFragmentById(R.id.live_player);
        // chapter 1032 is media 103 at 60 s
        waitFor("chapter 1032", () -> player.getPlayingMediaId() == 103 && player.getPlayingChapter() != null
                && player.getPlayingChapter().chapterId == 1032);

        // a later link reaches the running screen: from the news tab back to live, media 102
        controller.newIntent(main(map("3", "01")));
        assertShown(main, NewsFragment_.class);
        // A deep link through newIntent switches back to live and plays media 102 in the same
        // player; it names no chapter.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ntvnews24://live?m=102")));
        assertShown(main, LiveFragment_.class);
        waitFor("media 102", () -> player.getPlayingMediaId() == 102);
    }

    private static Intent main(Object payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class);
        // The Bundle form goes under newsTvBundleKey, and anything else is cast to the map form,
        // so callers pass only these two types.
        if (payload instanceof Bundle) {
            intent.putExtra("newsTvBundleKey", (Bundle) payload);
        } else {
            intent.putExtra("newsTvMapKey", (HashMap<String, String>) payload);
        }
        return intent;
    }

    /** The payload as NFirebaseMessagingService puts it into the notification's intent. */
    private static HashMap<String, String> map(String procDiv, String values) {
        // values may be null, as in the procDiv 4 case.
        HashMap<String, String> map = new HashMap<>();
        map.put("procDiv", procDiv);
        map.put("values", values);
        map.put("alert", "お知らせ");
        return map;
    }

    /** The payload as the launcher's extras carry it, forwarded by the splash. */
    private static Bundle bundle(String procDiv, String values) {
        Bundle bundle = new Bundle();
        bundle.putString("procDiv", procDiv);
        bundle.putString("values", values);
        bundle.putString("alert", "お知らせ");
        return bundle;
    }

    private static void assertShown(MainActivity_ main, Class<? extends Fragment> tab) {
        waitFor(tab.getSimpleName() + " shown", () -> {
            for (Class<? extends Fragment> each : java.util.Arrays.asList(LiveFragment_.class, NewsFragment_.class, PreventionFragment_.class)) {
                Fragment fragment = main.findFragment(each);
                // Passes only when all three tab fragments exist and exactly the named one is
                // visible; a fragment that is not yet added keeps the wait going.
                if (fragment == null || fragment.isHidden() != (each != tab)) {
                    return false;
                }
            }
            return true;
        });
    }
}
