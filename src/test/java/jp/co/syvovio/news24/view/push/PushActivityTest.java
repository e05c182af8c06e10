/*
 * Robolectric tests of the push settings screen against the stub server's push API. Before each
 * test a device is registered through ApiManager.registBoltz with a fixed token, and the returned
 * user key is stored in prefs. Each test drives the switch or the scope dialog and then polls the
 * stub's channel state for that key over HTTPS. That state is compared as a compact string such as
 * "1:true 2:false 3:true". Scope changes go through chooseScope, which clicks the row, picks an
 * item in the latest alert dialog and presses OK.
 */
package jp.co.syvovio.news24.view.push;

import static jp.co.syvovio.news24.testing.Stub.waitFor;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.boltz.ApiManager;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push settings screen as the drawer starts it, against the stub server's push API.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    private Application app;
    /**
     * The key the registration returned; channels() keeps querying with it even after a test
     * overwrites the stored key.
     */
    private String userKey;
    /**
     * Set by open(); null when a test fails before opening, which closeScreen checks.
     */
    private ActivityController<PushActivity_> controller;

    @BeforeClass
    public static void startStub() {
        Stub.start();
    }

    /** A device registered at the push API (all channels on), its key and token stored. */
    @Before
    public void registerDevice() {
        app = RuntimeEnvironment.getApplication();
        // Stored before registering so the saved token matches the device the stub knows.
        PrefUtils.savePushToken(app, "token-push-settings");
        // One-slot array so the anonymous callback can hand the body out; a failure leaves it
        // null, so the wait below does not end on a failure.
        BoltzResponse[] body = new BoltzResponse[1];
        ApiManager.getInstance().registBoltz(null, "token-push-settings", new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                body[0] = response.body();
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
            }
        });
        waitFor(() -> body[0] != null);
        userKey = body[0].getUserKey();
        PrefUtils.saveBoltzUserKey(app, userKey);
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The stored settings shown and synced on open; the switch turns channel 1 on and is stored. */
    @Test
    public void showsAndSyncsStoredSettingsAndSwitchSubscribesChannel1() throws IOException {
        // Stored switch off and scope "important" before opening; syncing them on open gives
        // channels "1:false 2:true 3:false", which the wait below checks.
        PrefUtils.setPushKey(app, false);
        PrefUtils.setPushScope(app, app.getString(R.string.push_news_important));
        PushActivity_ activity = open();

        Switch pushSwitch = activity.findViewById(R.id.push_switch);
        assertFalse(pushSwitch.isChecked());
        assertEquals(app.getString(R.string.push_news_important), scopeText(activity));
        assertEquals(app.getString(R.string.push_setting_drawer_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        waitForChannels("1:false 2:true 3:false");

        // Turning the switch on subscribes channel 1 and stores the switch state as true.
        pushSwitch.performClick();
        waitForChannels("1:true 2:true 3:false");
        waitFor(() -> PrefUtils.getPushKey(app));
        assertTrue(pushSwitch.isChecked());
    }

    /** The scope dialog's three choices: all opens 2 and 3, important only opens 2 and closes 3, none closes both; the text is stored. */
    @Test
    public void scopeChoicesChangeChannels2And3AndStoreTheText() throws IOException {
        PushActivity_ activity = open();
        // With nothing stored the screen opens and syncs all three channels as on.
        waitForChannels("1:true 2:true 3:true");
        String[] scopes = app.getResources().getStringArray(R.array.push_scope_str_list);
        assertEquals(app.getString(R.string.push_news_important), scopes[1]);
        assertEquals(app.getString(R.string.push_news_not_alert), scopes[2]);

        // Applied in order, each from the state the one before left: choice 1 closes 3, choice 2
        // then closes 2 as well, and choice 0 reopens both.
        int[] choices = {1, 2, 0};
        String[] expected = {"1:true 2:true 3:false", "1:true 2:false 3:false", "1:true 2:true 3:true"};
        for (int i = 0; i < choices.length; i++) {
            String scope = scopes[choices[i]];
            chooseScope(activity, choices[i]);
            waitForChannels(expected[i]);
            waitFor(() -> scope.equals(PrefUtils.getPushScope(app)));
            assertEquals(scope, scopeText(activity));
        }
    }

    /** A server error (unknown key, no token to register again) puts the switch back and keeps the scope; the error dialog shows. */
    @Test
    public void serverErrorRevertsTheControlAndShowsTheErrorDialog() throws IOException {
        PushActivity_ activity = open();
        waitForChannels("1:true 2:true 3:true");
        // An unknown key makes the server answer with an error, and the empty token leaves nothing
        // to register again with.
        PrefUtils.saveBoltzUserKey(app, "no-such-key");
        PrefUtils.savePushToken(app, "");

        Switch pushSwitch = activity.findViewById(R.id.push_switch);
        pushSwitch.performClick();
        waitFor(() -> isErrorDialog(ShadowAlertDialog.getLatestAlertDialog()));
        // The click turned the checked switch off, so finding it checked again shows the revert
        // after the error.
        assertTrue(pushSwitch.isChecked());
        assertTrue(PrefUtils.getPushKey(app));
        // Dismisses the error dialog so the next wait sees only the dialog the scope change
        // raises.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        chooseScope(activity, 2);
        waitFor(() -> isErrorDialog(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(app.getString(R.string.push_news_all), scopeText(activity));
        // The failed scope change stores nothing, so the stored scope stays empty while the row
        // shows "all".
        assertEquals("", PrefUtils.getPushScope(app));
        // The server's channels are still all on after both failed changes.
        assertEquals("1:true 2:true 3:true", channels(userKey));
    }

    /** Notifications off on the device: the switch and the scope open the notification settings and send nothing. */
    @Test
    public void notificationsDisabledOpenSettingsAndSendNothing() throws IOException {
        PushActivity_ activity = open();
        waitForChannels("1:true 2:true 3:true");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Request log size before the clicks; it must not grow.
        int requests = Stub.requests().size();

        Switch pushSwitch = activity.findViewById(R.id.push_switch);
        pushSwitch.performClick();
        // The click does not change the switch when notifications are off; it opens the app's
        // notification settings instead.
        assertTrue(pushSwitch.isChecked());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        chooseScope(activity, 2);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Gives any request the clicks might have sent time to reach the log before the count is
        // compared.
        Stub.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, Stub.requests().size());
        assertTrue(PrefUtils.getPushKey(app));
        assertEquals("", PrefUtils.getPushScope(app));
    }

    /** Started the way the drawer starts it. */
    private PushActivity_ open() {
        Intent intent = PushActivity_.intent(app).get();
        controller = Robolectric.buildActivity(PushActivity_.class, intent).setup();
        return controller.get();
    }

    /** Taps the scope row, picks the item, presses OK. */
    private static void chooseScope(PushActivity_ activity, int index) {
        activity.findViewById(R.id.push_scope_tv).performClick();
        // The latest alert dialog is the scope picker the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK button run before the caller waits on the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isErrorDialog(AlertDialog dialog) {
        // Null-safe; matches only a showing dialog whose message is the error text.
        return dialog != null && dialog.isShowing()
                && app.getString(R.string.push_alert_error_message).equals(shadowOf(dialog).getMessage().toString());
    }

    private static String scopeText(PushActivity_ activity) {
        return ((TextView) activity.findViewById(R.id.push_scope_tv)).getText().toString();
    }

    private void waitForChannels(String expected) throws IOException {
        // Polls for up to 20 s, idling the main looper so response callbacks run, in 50 ms steps;
        // the closing assertion reports the last state seen if time runs out.
        long deadline = System.currentTimeMillis() + 20000;
        while (!expected.equals(channels(userKey)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Stub.sleep(50);
        }
        assertEquals(expected, channels(userKey));
    }

    /** The stub server's channel state of a key, e.g. "1:true 2:false 3:true". */
    private static String channels(String userKey) throws IOException {
        // The stub identifies the device by the user key header, not by the stored prefs.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://push-api.example/bm/api/v1.1/channels").openConnection();
        connection.setRequestProperty("X-BoltzMessenger-UserKey", userKey);
        try (InputStream in = connection.getInputStream()) {
            // Each channel object becomes "id:subscribed", then the brackets are removed and
            // commas turned into spaces; for example
            // [{"channel_id":"1","channel_name":"a","subscribed":true},{"channel_id":"2","channel_name":"b","subscribed":false}]
            // becomes "1:true 2:false"; ids must be single digits and names word characters.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("\\{\"channel_id\":\"(\\d)\",\"channel_name\":\"\\w+\",\"subscribed\":(\\w+)}", "$1:$2")
                    .replaceAll("[\\[\\]]", "").replace(',', ' ');
        }
    }

}
