/*
 * Robolectric tests of the live tab's pre-roll. Opening media 102 makes the app fetch its config,
 * the ad tag and the VAST, then play the 10-second ad with its countdowns and tracking, and then
 * the 180-second video. Other tests override the stub server's answers to cover other cases: a
 * file that cannot play, wrapper chains, a VAST carried inside the VMAP, failed fetches, chapter
 * taps during the ad, and closing the screen mid-ad or mid-fetch. Each test first calls
 * openMedia102, which sets fragment, player and since; view() and text() read through fragment, so
 * they work only after that call.
 */
package jp.melrovio.n24.widget;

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

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.melrovio.n24.R;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pre-roll ad of the live tab's player, from the app config's adMovieLive.url. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPlayerPreRollTest {

    /**
     * Hosts the started screen; tests call screens.after() to close it before the ad or its fetch
     * is over.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Every tracking ping of the stock pre-roll is this prefix followed by the event name.
     */
    private static final String TRACK = "ads.example/track?ad=preroll&event=";

    private ChapterPlayerFragment fragment;
    private ChapterPlayer player;
    /**
     * Count of stub requests made before the screen opened, so requested(since, …) looks only at
     * this opening's requests. It is reset on every openMedia102 call.
     */
    private int since;

    @Before
    public void setUp() {
        Stub.start();
    }

    @After
    public void tearDown() {
        // Clears the overrides so a test's altered answers do not leak into the next test.
        Stub.clearOverrides();
    }

    /** The live tab opened on media 102 (a deep link): the config's VMAP pulls the VAST pre-roll. */
    private void openMedia102() {
        // Taken before the fragment starts, so the app's first request is counted from here.
        since = Stub.requests().size();
        fragment = startLive(screens, ChapterPlayerFragment.getInstanceWithMediaId(102));
        player = view(R.id.chapter_player_video_view);
        // the config is answered before the media lists, which wait for app_config.json on the main looper
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 50 ms for up to 10 s. If the deadline passes, the loop gives up silently and
        // the later waitFor calls fail instead.
        while (!requested(since, "app-config.example/app/config.json") && System.currentTimeMillis() < deadline) {
            Stub.sleep(50);
        }
        // Gives the config answer a further second to be handled before the test goes on.
        Stub.sleep(1000);
    }

    @Test
    public void playsTheAdWithItsCountdownsThenTheVideoAndTracksIt() {
        openMedia102();
        // The 10-second duration tells the ad apart from the 180-second video.
        waitFor("the ad", () -> shown(view(R.id.vast_player_inner_controller_area)) && player.getDuration() == 10);
        assertEquals(102, fragment.getPlayingMediaId());
        assertTrue(player.isAdPlayingCheck());
        play(2);
        // The patterns accept 7 to 9 seconds left of the ad and 1 to 4 seconds before skipping, so
        // small clock drift does not fail the test.
        assertTrue(text(R.id.vast_player_amount), text(R.id.vast_player_amount).matches("広告 残り 00:0[789]"));
        assertTrue(text(R.id.vast_player_ad_skip_message), text(R.id.vast_player_ad_skip_message).matches("あと[1-4]秒でスキップできます"));
        play(4);
        // About 6 s in, the countdown is over and the message has become the skip button's label.
        assertEquals("広告をスキップ ▶", text(R.id.vast_player_ad_skip_message));

        // not skipped: at its end the video starts
        play(5);
        // After 11 s of play in all, the 10-second ad has run out.
        waitFor("the video after the ad", () -> !player.isAdPlayingCheck() && player.getDuration() == 180);
        assertFalse(shown(view(R.id.vast_player_inner_controller_area)));
        assertTrue(player.isPlaying());
        // taps on the video hide and show its controls, without the ad's link
        player.performClick();
        player.performClick();
        assertFalse(shown(view(R.id.vast_player_controller_web_site_link_area)));
        // The whole chain in order of use: the VMAP, the VAST it points to, the ad's media file,
        // then media 102's HLS playlist.
        assertTrue(requested(since, "ads.example/vast/vmap.xml") && requested(since, "ads.example/vast/preroll.xml")
                && requested(since, "ads.example/media/preroll.mp4") && requested(since, "video-api.example/hls/102/index.m3u8"));
        for (String event : new String[]{"impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            // Each ping is waited for in turn rather than asserted at once.
            waitFor(event, () -> requested(since, TRACK + event));
        }
        // The ad ran to its end, so no skip ping may have been sent.
        assertFalse(requested(since, TRACK + "skip"));

        // a chapter of another media: the ad again, skipped this time
        RecyclerView list = view(R.id.chapter_list_recycler_view);
        // Row 5 is a chapter of media 103 at 60 s, as the asserts below show.
        waitFor("the chapters", () -> list.getAdapter().getItemCount() == 10);
        tapRow(list, 5);
        waitFor("the second ad", () -> player.isAdPlayingCheck() && player.getDuration() == 10);
        play(6);
        // Pressed after 6 s, when the message is the skip button.
        view(R.id.vast_player_ad_skip_message).performClick();
        waitFor("the video after the skip", () -> !player.isAdPlayingCheck() && player.getDuration() == 180);
        assertEquals(103, fragment.getPlayingMediaId());
        // the chapter tapped (60 s) is sought once the ad is over
        assertEquals(60, player.getCurrentPosition(), 1);
        waitFor("skip", () -> requested(since, TRACK + "skip"));
    }

    @Test
    public void aVastWithoutAPlayableFileGoesStraightToTheVideo() {
        Stub.override("app-config.example", "/app/config.json", "{\"adMovieLive\":{\"url\":\"https://ads.example/vast/flash.xml\"}}");
        // The only media file is now typed video/x-flv, so no ad can play. Neither the mp4 nor the
        // impression may be requested.
        Stub.override("ads.example", "/vast/flash.xml", PREROLL.replace("type=\"video/mp4\"", "type=\"video/x-flv\""));
        openMedia102();
        waitFor("the video", () -> requested(since, "ads.example/vast/flash.xml") && !player.isAdPlayingCheck() && player.getDuration() == 180);
        assertFalse(requested(since, "ads.example/media/preroll.mp4"));
        assertFalse(requested(since, TRACK + "impression"));
    }

    @Test
    public void aWrapperChainPlaysItsInLineAdWithTheWrappersTracking() {
        Stub.override("app-config.example", "/app/config.json", "{\"adMovieLive\":{\"url\":\"https://ads.example/vast/outer.xml\"}}");
        // The outer wrapper points to wrapper.xml, which in the stub data leads on to preroll.xml.
        // The ad at the end must send the impression and start pings of all three levels.
        Stub.override("ads.example", "/vast/outer.xml", "<VAST version=\"3.0\"><Ad id=\"outer\"><Wrapper>"
                + "<VASTAdTagURI>https://ads.example/vast/wrapper.xml</VASTAdTagURI>"
                + "<Impression>https://ads.example/track?ad=outer&amp;event=impression</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">https://ads.example/track?ad=outer&amp;event=start</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>");
        openMedia102();
        waitFor("the ad at the end of the chain", () -> player.isAdPlayingCheck() && player.getDuration() == 10);
        assertTrue(requested(since, "ads.example/vast/wrapper.xml") && requested(since, "ads.example/vast/preroll.xml"));
        for (String tracking : new String[]{"preroll&event=impression", "wrapper&event=impression", "outer&event=impression",
                "preroll&event=start", "wrapper&event=start", "outer&event=start"}) {
            waitFor(tracking, () -> requested(since, "ads.example/track?ad=" + tracking));
        }
    }

    @Test
    public void anInLineAdWithoutClicksUnderAWrapperWithClickTrackingPlays() {
        // the VMAP's ad tag answers a wrapper whose linear has click tracking only
        Stub.override("ads.example", "/vast/preroll.xml", "<VAST version=\"3.0\"><Ad id=\"clicks\"><Wrapper>"
                + "<VASTAdTagURI>https://ads.example/vast/noclicks.xml</VASTAdTagURI><Creatives><Creative><Linear><VideoClicks>"
                + "<ClickTracking>https://ads.example/track?ad=clicks&amp;event=click</ClickTracking></VideoClicks></Linear></Creative></Creatives></Wrapper></Ad></VAST>");
        // (?s) lets .* span line breaks. The match is greedy, so everything from the first
        // <VideoClicks> to the last </VideoClicks> is removed.
        Stub.override("ads.example", "/vast/noclicks.xml", PREROLL.replaceAll("(?s)<VideoClicks>.*</VideoClicks>", ""));
        openMedia102();
        waitFor("the ad", () -> requested(since, "ads.example/vast/noclicks.xml") && player.isAdPlayingCheck() && player.getDuration() == 10);
        waitFor("start", () -> requested(since, TRACK + "start"));
    }

    @Test
    public void aVmapCarryingItsVastInlinePlaysTheAd() {
        Stub.override("app-config.example", "/app/config.json", "{\"adMovieLive\":{\"url\":\"https://ads.example/vast/inline.xml\"}}");
        // The VAST sits inside VASTAdData, so only the VMAP is fetched. The substring drops
        // whatever precedes <VAST in the stored file.
        Stub.override("ads.example", "/vast/inline.xml", "<VMAP xmlns=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                + "<AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\"><AdSource id=\"preroll\"><VASTAdData>"
                + PREROLL.substring(PREROLL.indexOf("<VAST")) + "</VASTAdData></AdSource></AdBreak></VMAP>");
        openMedia102();
        waitFor("the ad", () -> requested(since, "ads.example/vast/inline.xml") && player.isAdPlayingCheck() && player.getDuration() == 10);
        waitFor("impression", () -> requested(since, TRACK + "impression"));
    }

    @Test
    public void anAdTagAnsweringAnErrorGoesStraightToTheVideo() {
        Stub.override("app-config.example", "/app/config.json", "{\"adMovieLive\":{\"url\":\"https://ads.example/vast/gone.xml\"}}");
        // A null body stands for the failing answer that the test's name describes.
        Stub.override("ads.example", "/vast/gone.xml", null);
        openMedia102();
        waitFor("the video", () -> requested(since, "ads.example/vast/gone.xml") && !player.isAdPlayingCheck()
                && player.getDuration() == 180 && player.isPlaying());
        assertTrue(requested(since, "video-api.example/hls/102/index.m3u8"));
    }

    @Test
    public void anAdFileThatFailsToLoadGivesWayToTheVideo() {
        // Same as above, but for the ad's media file; the loading shutter must be gone when the
        // video plays.
        Stub.override("ads.example", "/media/preroll.mp4", null);
        openMedia102();
        waitFor("the video", () -> requested(since, "ads.example/media/preroll.mp4") && !player.isAdPlayingCheck()
                && player.getDuration() == 180 && player.isPlaying() && !shown(view(R.id.vast_loading_shutter)));
    }

    @Test
    public void aChapterTappedBeforeTheFirstChapterStartDuringTheAdIsSoughtAfterIt() {
        // media 102's first chapter starts at 30 s: while the ad plays, no chapter of it is playing yet
        Stub.override("video-api.example", "/api/v1/chapters/102.json",
                read("video-api.example/api/v1/chapters/102.json").replace("\"seconds\": 0,", "\"seconds\": 30,"));
        openMedia102();
        RecyclerView list = view(R.id.chapter_list_recycler_view);
        waitFor("the ad and the chapters", () -> player.isAdPlayingCheck() && player.getDuration() == 10 && list.getAdapter().getItemCount() == 10);
        // chapter 1022: media 102 at 60 s
        tapRow(list, 8);
        waitFor("the video after the ad", () -> !player.isAdPlayingCheck() && player.getDuration() == 180);
        assertEquals(60, player.getCurrentPosition(), 1);
    }

    @Test
    public void closingTheScreenDuringTheAdLeavesNoTickBehind() {
        openMedia102();
        waitFor("the ad", () -> player.isAdPlayingCheck() && player.getDuration() == 10);
        // the ad timers post their ticks to the main looper; the screen closes before they run
        Stub.sleep(1500);
        screens.after();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void closingTheScreenWhileTheAdTagOrItsVastIsFetchedLeavesNoCallbackBehind() throws java.io.IOException {
        // Two routes to the same VAST: first the config's ad URL points at the local server
        // directly, then the VMAP's ad tag does. Each call fills the port into %d.
        closeBeforeTheAnswer("app-config.example", "/app/config.json", "{\"adMovieLive\":{\"url\":\"http://localhost:%d/preroll.xml\"}}");
        closeBeforeTheAnswer("ads.example", "/vast/vmap.xml", read("ads.example/vast/vmap.xml")
                .replace("https://ads.example/vast/preroll.xml", "http://localhost:%d/preroll.xml"));
    }

    /** The overridden file points at a server of the test's, which answers the pre-roll VAST once the screen has closed. */
    private void closeBeforeTheAnswer(String host, String path, String content) throws java.io.IOException {
        // Port 0 picks a free port, with a backlog of one, listening on loopback only.
        try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Stub.override(host, path, String.format(content, server.getLocalPort()));
            // A 50 ms accept timeout lets waitFor's condition return false and retry instead of
            // blocking.
            server.setSoTimeout(50);
            // A one-element array, so the lambda can hand the accepted socket out.
            java.net.Socket[] request = new java.net.Socket[1];
            openMedia102();
            waitFor("the ad asked for", () -> {
                try {
                    request[0] = server.accept();
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            // The screen is closed first; only then is the VAST answered, by a hand-written HTTP
            // response.
            screens.after();
            byte[] body = PREROLL.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // Content-Length and Connection: close tell the client where the body ends; the header
            // bytes are ASCII.
            request[0].getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            request[0].getOutputStream().write(body);
            request[0].close();
            // Gives the app's background read time to finish. The looper then runs whatever
            // callback it posted, which fails the test if it touches the closed screen.
            Stub.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Runs after each call, so the second call starts with no overrides left from the first.
        // This line is skipped if an exception is thrown; tearDown clears them then.
        Stub.clearOverrides();
    }

    /**
     * Read once when the class loads; a missing file fails the class's initialization.
     */
    private static final String PREROLL = read("ads.example/vast/preroll.xml");

    private static String read(String file) {
        try {
            // The path is relative, so the tests must run with the project directory as the
            // working directory.
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data", file)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The caller's target type picks T, so a wrong type fails with ClassCastException at the
        // assignment. fragment must already be set.
        return (T) fragment.getView().findViewById(id);
    }
}
