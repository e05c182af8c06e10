/*
 * Plays the live tab's chapter player, started through startLive, against the stub video API. It
 * walks through the controls, the list contents, offline and stream-failure handling, and chapters
 * the API does not list. Each test starts the stub and overrides the app config with a banner-only
 * config, and tearDown clears every override. The fragment and player fields hold the instance
 * under test so the view and click helpers can find its views.
 */
package jp.melrovio.n24.fragment;

import static jp.melrovio.n24.PlayerTesting.play;
import static jp.melrovio.n24.PlayerTesting.requested;
import static jp.melrovio.n24.PlayerTesting.shown;
import static jp.melrovio.n24.PlayerTesting.startLive;
import static jp.melrovio.n24.PlayerTesting.tapRow;
import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.melrovio.n24.R;
import jp.melrovio.n24.adapter.ChapterListAdapter;
import jp.melrovio.n24.model.AdBannerLive;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;
import jp.melrovio.n24.model.LgListTitle;
import jp.melrovio.n24.widget.ChapterPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chapter player of the live tab, on the stub video API. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPlayerFragmentTest {

    @Rule
    public final Screens screens = new Screens();

    // the live tab's app config without a pre-roll ad (ChapterPlayerPreRollTest covers it)
    private static final String CONFIG_WITHOUT_AD = "{\"adBannerLive\":{\"url\":\"https://ads.example/banner/live.html\",\"height\":50}}";

    private ChapterPlayerFragment fragment;
    private ChapterPlayer player;

    /**
     * The banner-only config keeps the pre-roll ad out of these tests.
     */
    @Before
    public void setUp() {
        Stub.start();
        Stub.override("app-config.example", "/app/config.json", CONFIG_WITHOUT_AD);
    }

    @After
    public void tearDown() {
        Stub.clearOverrides();
    }

    @Test
    public void playsTheLiveStreamListsAndChaptersAndRecoversFromErrors() {
        // Access-log size before the fragment starts, used by the final requested() check.
        int since = Stub.requests().size();
        fragment = startLive(screens, ChapterPlayerFragment.getInstance(false));
        player = view(R.id.chapter_player_video_view);
        View thumbnail = view(R.id.chapter_player_thumbnail);
        assertTrue(shown(thumbnail));

        // the linear stream plays; the thumbnail goes at its first frame
        waitFor("the linear stream", () -> fragment.getPlayingMediaId() == 100 && !shown(thumbnail));
        // play(2) advances both the looper and real time by two seconds; requiring only 1.5 s
        // allows for time spent before the first frame.
        play(2);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1.5);

        // banner, breaking news, then the chapters of the archive media, newest first
        RecyclerView list = view(R.id.chapter_list_recycler_view);
        ChapterListAdapter adapter = (ChapterListAdapter) list.getAdapter();
        // Ten rows: banner, breaking title, media 201, recent-news title, then six chapters from
        // 1033 at row 4 down to 1021 at row 9.
        waitFor("the lists", () -> adapter.getItemCount() == 10);
        assertTrue(adapter.getItem(0) instanceof AdBannerLive);
        assertEquals("速報", ((LgListTitle) adapter.getItem(1)).title);
        assertEquals(201, ((LGMedia) adapter.getItem(2)).media_id);
        assertEquals("直近のニュース", ((LgListTitle) adapter.getItem(3)).title);
        assertEquals(1033, ((LGChapter) adapter.getItem(4)).chapterId);
        assertEquals(1021, ((LGChapter) adapter.getItem(9)).chapterId);

        // a tapped chapter (media 102 at 60 s) plays from its seconds
        tapRow(list, 8);
        // Row 8 is a chapter of media 102 starting at 60 s, so the tap must load that 180 s media
        // and seek there, within one second.
        waitFor("media 102", () -> fragment.getPlayingMediaId() == 102 && player.getDuration() == 180);
        assertEquals(60, player.getCurrentPosition(), 1);

        // forward: the next chapter (120 s); back: the one before (60 s); top: 0 s
        click(R.id.go_forward_btn);
        // Forward and back move between chapter starts of the same media (60 s and 120 s), and top
        // goes to 0 s.
        assertEquals(120, player.getCurrentPosition(), 1);
        click(R.id.go_back_btn);
        assertEquals(60, player.getCurrentPosition(), 1);
        click(R.id.go_top_btn);
        assertEquals(0, player.getCurrentPosition(), 1);
        click(R.id.play_pause_btn);
        assertFalse(player.isPlaying());
        click(R.id.play_pause_btn);
        assertTrue(player.isPlaying());
        click(R.id.go_live_btn);
        // Go-live switches playback back to the linear stream, media 100.
        assertEquals(100, fragment.getPlayingMediaId());

        // offline: the "not connected" overlay
        ConnectivityManager connectivity = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored when going back online.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The fragment reacts to the connectivity broadcast, so clearing the network alone would
        // not show the overlay until this is sent.
        fragment.getActivity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the offline overlay", () -> shown(view(R.id.error_retry_btn_area)));
        assertEquals("インターネットに接続していません。", this.<TextView>view(R.id.error_retry_text).getText().toString());
        assertTrue(shown(view(R.id.chapter_list_error_text)));
        assertFalse(player.isPlaying());

        // back online, retry; the stream fails to load: the player error shows retry
        shadowOf(connectivity).setActiveNetworkInfo(network);
        fragment.getActivity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the online broadcast be handled before the playlist is made to fail.
        shadowOf(Looper.getMainLooper()).idle();
        // Overriding the live playlist with null is expected to make its load fail, so the retry
        // below ends in the player error.
        Stub.override("video-api.example", "/hls/100/index.m3u8", null);
        click(R.id.error_retry_btn);
        waitFor("the player error", () -> "再生に失敗しました。".equals(this.<TextView>view(R.id.error_retry_text).getText().toString())
                && shown(view(R.id.chapter_player_front_area)));
        assertTrue(shown(view(R.id.error_retry_btn)));

        // retry resumes the stream
        Stub.clearOverrides();
        Stub.override("app-config.example", "/app/config.json", CONFIG_WITHOUT_AD);
        click(R.id.error_retry_btn);
        // The wait expects a negative duration for the recovered live stream, unlike the 180 s
        // archive media.
        waitFor("the stream again", () -> !shown(view(R.id.chapter_player_front_area)) && player.getDuration() < 0 && player.isPlaying());
        assertTrue(shown(list));
        assertTrue(requested(since, "video-api.example/hls/100/index.m3u8"));
    }

    @Test
    public void anArchiveWithoutChaptersSendsBackAndALinkedChapterToTheLiveButton() {
        // Empty chapter lists for media 101 to 103 leave every archive media without chapters.
        for (int media = 101; media <= 103; media++) {
            Stub.override("video-api.example", "/api/v1/chapters/" + media + ".json", "[]");
        }
        fragment = startLive(screens, ChapterPlayerFragment.getInstance(false));
        player = view(R.id.chapter_player_video_view);
        waitFor("the stream and the archive", () -> fragment.getPlayingMediaId() == 100
                && !shown(view(R.id.chapter_player_thumbnail)) && fragment.getMedia(103) != null);

        // top: the newest archive media; back finds no chapter of it playing
        click(R.id.go_top_btn);
        // Top jumps to the newest archive media, 103.
        waitFor("media 103", () -> fragment.getPlayingMediaId() == 103 && player.getDuration() == 180);
        click(R.id.go_back_btn);
        // With no chapter of 103 to go back to, the front area offers the way back to live.
        assertTrue(shown(view(R.id.chapter_player_front_area)) && shown(view(R.id.go_to_live_btn_area)));

        // back to live; a link to a chapter the API did not list
        view(R.id.go_to_live_btn).performClick();
        waitFor("the stream again", () -> fragment.getPlayingMediaId() == 100 && !shown(view(R.id.chapter_player_front_area)));
        // Chapter 1032 is in no list the API returned, so linking to it must show the same
        // go-to-live overlay.
        fragment.playWithChapterId(1032);
        assertTrue(shown(view(R.id.chapter_player_front_area)) && shown(view(R.id.go_to_live_btn_area)));
    }

    /**
     * Fails if the control is disabled instead of clicking it anyway; the always-true wait idles
     * the looper one 100 ms round so work posted by the click runs before the next assertion.
     */
    private void click(int id) {
        View button = view(id);
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor("the click to settle", () -> true);
    }

    /**
     * The unchecked cast lets each call site choose the view type it expects.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) fragment.getView().findViewById(id);
    }
}
