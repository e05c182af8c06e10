package jp.melrovio.n24;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.melrovio.n24.api.Logica;
import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;


/** Waiting and the live tab's way of joining the player library, for the library's tests. */
public final class PlayerTesting {

    private PlayerTesting() {
    }

    /** Idles the main looper (100 ms of its clock a round) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Stub.sleep(20);
        }
    }

    /** Lets seconds pass on both clocks: the player's (the looper's) and the ad timers' (real time). */
    public static void play(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            Stub.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Whether the stub server saw a GET of host/path... since its access log had `since` lines. */
    public static boolean requested(int since, String prefix) {
        List<String> requests = Stub.requests();
        return requests.subList(since, requests.size()).stream().anyMatch(line -> line.startsWith("GET " + prefix));
    }

    /** As LiveFragment joins it: the video API, app 2 on a phone, the app config, the tab shown (its host ended by screens). */
    public static ChapterPlayerFragment startLive(Screens screens, ChapterPlayerFragment fragment) {
        FragmentActivity activity = screens.open(FragmentActivity.class);
        LogicaApi.setEndpoint("https://video-api.example/api/v1/");
        Logica.setContext(activity);
        Logica.setAppId(2);
        Logica.setDeviceCode(3);
        fragment.setConfigUrl("https://app-config.example/app/", false);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        fragment.play();
        return fragment;
    }

    /** Scrolls the list to the position, lays it out and taps the row. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position + " laid out", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
