/*
 * Checks the list of the live tab's chapter player against an app config with archive_limit 4 and
 * a live banner. It covers which archive media are queried for chapters, how many rows result, and
 * how the rows after the banner are styled. Overrides are set inside the test and cleared after
 * each one.
 */
package jp.melrovio.n24.fragment;

import static jp.melrovio.n24.PlayerTesting.requested;
import static jp.melrovio.n24.PlayerTesting.shown;
import static jp.melrovio.n24.PlayerTesting.startLive;
import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.melrovio.n24.R;
import jp.melrovio.n24.adapter.ChapterListAdapter;
import jp.melrovio.n24.model.LGChapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the chapter player's lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListRulesTest {

    @Rule
    public final Screens screens = new Screens();

    @After
    public void tearDown() {
        Stub.clearOverrides();
    }

    @Test
    public void archiveLimitPublishTimesAndTheRowsAfterTheBanner() {
        Stub.start();
        // An archive_limit of 4 in the video API's app config should appear as limit=4 in the
        // medias request checked below.
        Stub.override("video-api.example", "/api/v1/apps/2/app_config.json", "{\"app_id\":2,\"archive_limit\":4}");
        Stub.override("app-config.example", "/app/config.json", "{\"adBannerLive\":{\"url\":\"https://ads.example/banner/live.html\",\"height\":50}}");
        // Log size before the fragment starts, so requested() only looks at this test's requests.
        int since = Stub.requests().size();
        ChapterPlayerFragment fragment = startLive(screens, ChapterPlayerFragment.getInstance(false));
        RecyclerView list = fragment.getView().findViewById(R.id.chapter_list_recycler_view);

        // archive_limit 4 from the app's config; of the 4 newest archive media, 104 (published in 2099) is left out
        waitFor("the lists", () -> list.getAdapter().getItemCount() == 13);
        assertTrue(requested(since, "video-api.example/api/v1/medias?limit=4&tags=archive&app_id=2&device_code=3"));
        // The chapters request names only 103, 102 and 101 (%2C is an encoded comma), which shows
        // media 104 was dropped before chapters were fetched.
        assertTrue(requested(since, "video-api.example/api/v1/chapters?media_id=103%2C102%2C101&"));
        // Row 12, the last of the 13 rows, must be chapter 1011.
        assertEquals(1011, ((LGChapter) ((ChapterListAdapter) list.getAdapter()).getItem(12)).chapterId);

        // after the banner row: the last breaking row has no border; chapter tiles alternate left, right
        list.scrollToPosition(2);
        waitFor("the breaking row", () -> list.findViewHolderForAdapterPosition(2) != null);
        // Row 2 is the last breaking-news row and must have its bottom border hidden.
        assertFalse(shown(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.media_list_bottom_border)));
        list.scrollToPosition(5);
        // Scrolling to 5 lays out both tiles of the first chapter pair before their padding is
        // compared.
        waitFor("the first chapter tiles", () -> list.findViewHolderForAdapterPosition(4) != null && list.findViewHolderForAdapterPosition(5) != null);
        View left = list.findViewHolderForAdapterPosition(4).itemView;
        View right = list.findViewHolderForAdapterPosition(5).itemView;
        // The left tile of a pair has more left than right padding, and the right tile the
        // reverse.
        assertTrue(left.getPaddingLeft() > left.getPaddingRight());
        assertTrue(right.getPaddingLeft() < right.getPaddingRight());
    }
}
