/*
 * Opens the library's archive screen under Robolectric against the stub server and follows one tap
 * from the list to a resumed ChapterPlayerFragment. That fragment must have loaded the tapped
 * media but not started it. The server and its config override are set up once for the class. Each
 * wait drives the main looper until the screen reaches the next state.
 */
package jp.melrovio.n24.activity;

import static jp.melrovio.n24.PlayerTesting.requested;
import static jp.melrovio.n24.PlayerTesting.tapRow;
import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.melrovio.n24.R;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;
import jp.melrovio.n24.widget.ChapterPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's archive screen lists the archive media of the video API; a tap opens a player. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPlayerActivityTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * Runs once for the class; the override gives the archive player an empty config object, and
     * clear() removes it after the class so other tests see the stub's own answer.
     */
    @BeforeClass
    public static void server() {
        Stub.start();
        // the archive player's config without the pre-roll ad (ChapterPlayerPreRollTest covers it)
        Stub.override("config.example", "/staging/app/config.json", "{}");
    }

    @AfterClass
    public static void clear() {
        Stub.clearOverrides();
    }

    @Test
    public void listsArchiveMediaAndOpensAPlayerOnTap() {
        // The size of the access log before the screen opens, so requested() only matches requests
        // this test caused.
        int since = Stub.requests().size();
        ChapterPlayerActivity activity = screens.open(ChapterPlayerActivity.class);
        RecyclerView list = activity.findViewById(R.id.archive_list_recycler_view);

        // Waits for the asynchronous listing to fill the adapter with the four rows the stub
        // answers.
        waitFor("the archive list", () -> list.getAdapter().getItemCount() == 4);
        // The archive screen queries its own API host with the archive tag, app 2 and device code
        // 3.
        assertTrue(requested(since, "ntv-vcms.logica.io/api/v1/medias?tags=archive&app_id=2&device_code=3"));
        waitFor("the rows laid out", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("4月2日 昼のニュース", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.media_list_title)).getText().toString());
        tapRow(list, 1);

        // The fragment is found by its tag; isResumed guarantees its view exists before getView is
        // used below.
        waitFor("the player fragment", () -> {
            Fragment player = activity.getSupportFragmentManager().findFragmentByTag(ChapterPlayerFragment.TAG);
            return player != null && player.isResumed();
        });
        waitFor("its linear stream from the same API", () -> requested(since, "ntv-vcms.logica.io/api/v1/medias?limit=1&tags=linear"));

        // the player holds the tapped media (103), not playing by itself, and plays it once play is pressed
        ChapterPlayerFragment player = (ChapterPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(ChapterPlayerFragment.TAG);
        ChapterPlayer video = player.getView().findViewById(R.id.chapter_player_video_view);
        View play = player.getView().findViewById(R.id.play_pause_btn);
        // Duration 180 and an enabled play button show the tapped media 103 is loaded; the next
        // assertion then proves it did not start by itself.
        waitFor("the tapped media ready", () -> player.getPlayingMediaId() == 103 && video.getDuration() == 180 && play.isEnabled());
        assertTrue(requested(since, "video-api.example/hls/103/index.m3u8"));
        assertFalse(video.isPlaying());
        play.performClick();
        waitFor("the tapped media playing", () -> video.isPlaying());
        assertEquals(103, player.getPlayingMediaId());
    }
}
