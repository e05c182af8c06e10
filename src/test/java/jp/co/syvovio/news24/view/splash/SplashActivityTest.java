/*
 * Robolectric tests of the splash screen's launch gate, driven by the news API's config.json, and
 * of the closed-service screen. Each test changes the config by replacing one text in the stub's
 * file and overriding the response; overrides are cleared after each test. PlayerTesting's
 * labelled waitFor polls a condition, play advances the countdown, and requested checks the stub's
 * request log. started() drains the application's started-activity record, so each check sees only
 * the activities started since the last call.
 */
package jp.co.syvovio.news24.view.splash;

import static jp.melrovio.n24.PlayerTesting.play;
import static jp.melrovio.n24.PlayerTesting.requested;
import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.util.PrefUtils;
import jp.co.syvovio.news24.view.guide.GuideActivity_;
import jp.co.syvovio.news24.view.main.MainActivity_;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch gate on the news API's config.json, and the closed service. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Store address that the close screen and the update dialogs open.
     */
    private static final String STORE = "market://details?id=jp.co.syvovio.news24";

    @Rule
    public final Screens screens = new Screens();

    @BeforeClass
    public static void server() {
        Stub.start();
    }

    @After
    public void tearDown() {
        Stub.clearOverrides();
    }

    @Test
    public void registersTheTokenThenOpensTheGuideOverMainTheFirstTimeAndMainLater() {
        // Request log size before launch; later sublists from here hold only this test's requests.
        int since = Stub.requests().size();
        ActivityController<SplashActivity_> controller = screens.start(SplashActivity_.class, null);
        SplashActivity_ splash = controller.get();
        waitFor("the countdown", splash::isFinishing);
        // On the first launch the guide is started after main, over it.
        assertEquals(Arrays.asList(MainActivity_.class, GuideActivity_.class), started());
        assertTrue(requested(since, "news-app.example/app/config.json"));
        // the new token is registered with the push API, which answers a user key
        waitFor("the user key", () -> !PrefUtils.getBoltzUserKey(splash).isEmpty());
        assertTrue(Stub.requests().subList(since, Stub.requests().size()).contains("POST push-api.example/bm/api/v1.1/devices"));

        // Ends the first splash before the second launch, which opens only main because the guide
        // has been shown.
        screens.end(controller);
        SplashActivity_ again = screens.open(SplashActivity_.class);
        waitFor("the countdown", again::isFinishing);
        assertEquals(Arrays.asList(MainActivity_.class), started());
    }

    /** Left and come back to during the countdown (a second countdown): the screens open once. */
    @Test
    public void comingBackDuringTheCountdownOpensTheScreensOnce() {
        // Nulled so the wait below detects this launch's config load.
        NewsDataRepository.sAdUrl = null;
        ActivityController<SplashActivity_> controller = screens.start(SplashActivity_.class, null);
        waitFor("the config", () -> NewsDataRepository.sAdUrl != null);
        // Lets the config response's handling, and the countdown it starts, run on the main
        // looper.
        Stub.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        NewsDataRepository.sAdUrl = null;
        // Pausing and resuming loads the config again and starts a second countdown.
        controller.pause().resume();
        waitFor("the config again", () -> NewsDataRepository.sAdUrl != null);
        Stub.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // After the countdown runs, main and guide must have been started once each, not once per
        // countdown.
        play(3);
        assertTrue(controller.get().isFinishing());
        assertEquals(Arrays.asList(MainActivity_.class, GuideActivity_.class), started());
    }

    /** A registration the push API refuses (a user key it no longer knows) is sent again at the next launch. */
    @Test
    public void aRefusedRegistrationIsSentAgainAtTheNextLaunch() {
        // A stored key the push API does not know makes the launch send an update (PUT), which the
        // stub refuses.
        PrefUtils.saveBoltzUserKey(RuntimeEnvironment.getApplication(), "no-such-key");
        int since = Stub.requests().size();
        ActivityController<SplashActivity_> controller = screens.start(SplashActivity_.class, null);
        waitFor("the countdown", controller.get()::isFinishing);
        // One PUT from the first launch; the second launch sends it again, giving two since the
        // same index.
        assertEquals(1, Stub.requests().subList(since, Stub.requests().size()).stream().filter("PUT push-api.example/bm/api/v1.1/devices"::equals).count());

        screens.end(controller);
        SplashActivity_ again = screens.open(SplashActivity_.class);
        waitFor("the countdown", again::isFinishing);
        assertEquals(2, Stub.requests().subList(since, Stub.requests().size()).stream().filter("PUT push-api.example/bm/api/v1.1/devices"::equals).count());
    }

    /** A first registration that failed leaves the token saved and no user key: the next launch registers it. */
    @Test
    public void aLaunchWithoutAUserKeyRegistersTheSavedToken() {
        // A saved token with no user key is the state a failed first registration leaves.
        PrefUtils.savePushToken(RuntimeEnvironment.getApplication(), FirebaseInstanceId.getInstance().getToken());
        int since = Stub.requests().size();
        SplashActivity_ splash = screens.open(SplashActivity_.class);
        waitFor("the user key", () -> !PrefUtils.getBoltzUserKey(splash).isEmpty());
        assertTrue(Stub.requests().subList(since, Stub.requests().size()).contains("POST push-api.example/bm/api/v1.1/devices"));
    }

    @Test
    public void closedServiceShowsTheMessageWhoseButtonOpensTheStoreAndMainGoesBackToTheSplash() {
        // Close status 2 sends the splash to the close screen.
        config("\"closeStatus\": 0", "\"closeStatus\": 2");
        SplashActivity_ splash = screens.open(SplashActivity_.class);
        waitFor("the close screen", splash::isFinishing);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(CloseActivity.class.getName(), intent.getComponent().getClassName());

        CloseActivity close = screens.start(CloseActivity.class, intent).get();
        assertEquals("本サービスは終了いたしました。長い間ご利用いただき、ありがとうございました。",
                ((TextView) close.findViewById(R.id.tvMessage)).getText().toString());
        close.findViewById(R.id.btnDownload).performClick();
        Intent store = shadowOf(close).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // The close screen stays open after sending the user to the store.
        assertFalse(close.isFinishing());

        // the status is kept, and the main screen (from a push or a link) hands over to the splash
        assertTrue(NewsApplication.getContext().isClosed());
        // Status 2 is stored under "CloseStatus", so later launches know the service is closed.
        assertEquals(2, PrefUtils.getInt(close, "CloseStatus", 0));
        // Only create is run: with the service closed, main finishes itself there and starts the
        // splash.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).create();
        MainActivity_ main = controller.get();
        assertTrue(main.isFinishing());
        controller.destroy();
        assertEquals(SplashActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupOfStatusOneOpensTheStoreOrGoesOn() {
        // Close status 1 shows the update popup but lets the app go on.
        config("\"closeStatus\": 0", "\"closeStatus\": 1");
        ActivityController<SplashActivity_> controller = screens.start(SplashActivity_.class, null);
        SplashActivity_ splash = controller.get();
        AlertDialog popup = dialog();
        assertEquals("新しいバージョンが公開されています。ストアから更新してください。", shadowOf(popup).getMessage().toString());
        // "ストアへ" opens the store, then the countdown goes on
        click(popup, DialogInterface.BUTTON_NEGATIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(STORE, store.getDataString());
        waitFor("the countdown", splash::isFinishing);
        assertEquals(Arrays.asList(MainActivity_.class, GuideActivity_.class), started());

        // "閉じる" goes on at once
        screens.end(controller);
        // so that dialog() waits for the new splash's popup, not the first one's
        ShadowAlertDialog.reset();
        SplashActivity_ again = screens.open(SplashActivity_.class);
        popup = dialog();
        click(popup, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        assertEquals(Arrays.asList(MainActivity_.class), started());
    }

    @Test
    public void otherMajorVersionShowsOnlyTheUpdateDialog() {
        // Changing targetOsVersion to another major version shows only the update dialog, which
        // cannot be cancelled.
        config("\"android\": {\n  \"targetOsVersion\": \"1.0.0\"", "\"android\": {\n  \"targetOsVersion\": \"2.0.0\"");
        SplashActivity_ splash = screens.open(SplashActivity_.class);
        AlertDialog update = dialog();
        assertEquals("アップデートのお知らせ", shadowOf(update).getTitle().toString());
        assertFalse(shadowOf(update).isCancelable());
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(splash).getNextStartedActivity().getDataString());
        // Even after the countdown time, the splash does not finish and no further screen starts.
        play(3);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void configErrorStillStartsTheCountdown() {
        // A null override makes the config request fail; the countdown must still start the
        // screens.
        Stub.override("news-app.example", "/app/config.json", null);
        SplashActivity_ splash = screens.open(SplashActivity_.class);
        waitFor("the countdown", splash::isFinishing);
        assertEquals(Arrays.asList(MainActivity_.class, GuideActivity_.class), started());
    }

    /** The stub's config.json with one text replaced. */
    private static void config(String from, String to) {
        try {
            String config = new String(Files.readAllBytes(Paths.get("stubs/data/news-app.example/app/config.json")), StandardCharsets.UTF_8);
            // Fails if the text to replace is absent, so a test never runs on an unchanged config
            // by mistake.
            assertTrue(config.contains(from));
            Stub.override("news-app.example", "/app/config.json", config.replace(from, to));
        } catch (java.io.IOException e) {
            // Turns the checked read error into an unchecked one, since the callers declare no
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static AlertDialog dialog() {
        // Waits for any alert dialog, so a dialog left from an earlier splash would satisfy it
        // unless ShadowAlertDialog is reset first.
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Clicks the button, then idles the main looper so the click's posted work runs before the
        // caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started so far, oldest first. */
    private static List<Class<?>> started() {
        List<Class<?>> classes = new ArrayList<>();
        // Pops records until none remain; adding each at index 0 reverses the order the shadow
        // hands them out in, giving oldest first as the comment says.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            try {
                classes.add(0, Class.forName(intent.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }
}
