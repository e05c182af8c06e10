/*
 * Exercises the push registration and channel calls end to end against the stub server. Outcomes
 * records each callback as "ok" or "fail", and tests wait on it through Stub.waitFor. register
 * performs a first registration without a key and stores the returned key in the preferences.
 * channels reads the stub's state for a key back over HTTP and compresses the JSON into a short
 * form. requests counts how often the stub saw a given method and path. Counts are compared as
 * before-and-after differences because the stub's request log is shared by every test in the
 * class.
 */
package jp.co.syvovio.news24.boltz;

import static jp.co.syvovio.news24.testing.Stub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.util.PrefUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ApiManager and ChangePushHelper against the stub server's push API: registration, channel
 * changes as the stored preferences say, the one re-registration after an error.
 */
@RunWith(RobolectricTestRunner.class)
public class PushApiTest {

    /**
     * Method plus this path forms an entry of the stub's request log, e.g. "PUT
     * push-api.example/bm/api/v1.1/devices".
     */
    private static final String DEVICES = "push-api.example/bm/api/v1.1/devices";

    /** The outcomes a callback got, as "ok" / "fail". */
    static class Outcomes implements Callback<BoltzResponse> {
        /**
         * Grows on the thread that runs the callback. Tests read it only after waitFor sees the
         * size they expect.
         */
        final List<String> got = new ArrayList<>();
        /**
         * Body of the last successful answer. It stays null when only failures arrived, in which
         * case register fails on getUserKey.
         */
        BoltzResponse body;

        @Override
        public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
            // The body is assigned before the outcome is added, so a test that waits for got to
            // grow finds it already set.
            body = response.body();
            got.add("ok");
        }

        @Override
        public void onFailure(Call<BoltzResponse> call, Throwable t) {
            got.add("fail");
        }
    }

    private Context context;

    @BeforeClass
    public static void startStub() {
        // Started once for the whole class. Every test talks to the same stub and sees its
        // accumulated state.
        Stub.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts with the same token stored, matching the "token-a" sent by register.
        PrefUtils.savePushToken(context, "token-a");
    }


    /** Registers a device the way the app does and stores its key. */
    private String register() {
        Outcomes outcomes = new Outcomes();
        // A null key asks for a new device registration instead of an update of an existing one.
        ApiManager.getInstance().registBoltz(null, "token-a", outcomes);
        waitFor(() -> !outcomes.got.isEmpty());
        // Stored so that code reading the key from preferences finds this device.
        PrefUtils.saveBoltzUserKey(context, outcomes.body.getUserKey());
        return outcomes.body.getUserKey();
    }

    /** The stub server's channel state of a key, e.g. "1:true 2:false 3:true". */
    private static String channels(String userKey) throws IOException {
        // Read over plain HTTP, not through the app, so assertions check the server's state and
        // not what the app believes.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://push-api.example/bm/api/v1.1/channels").openConnection();
        connection.setRequestProperty("X-BoltzMessenger-UserKey", userKey);
        try (InputStream in = connection.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An entry like {"channel_id":"1","channel_name":"x","subscribed":true} becomes
            // 1:true. The brackets are then removed and commas turned into spaces, giving "1:true
            // 2:false 3:true". The pattern expects a one-digit id and a word-only name.
            return json.replaceAll("\\{\"channel_id\":\"(\\d)\",\"channel_name\":\"\\w+\",\"subscribed\":(\\w+)}", "$1:$2")
                    .replaceAll("[\\[\\]]", "").replace(',', ' ');
        }
    }

    private static long requests(String request) {
        // Counts exact matches of method and path in the stub's log.
        return Stub.requests().stream().filter(request::equals).count();
    }

    @Test
    public void registBoltzRegistersWithoutAKeyAndUpdatesWithOne() throws IOException {
        String userKey = register();
        // A fresh registration starts with all three channels subscribed.
        assertEquals("1:true 2:true 3:true", channels(userKey));

        // Baseline taken before the two updates, because earlier tests have also sent PUTs.
        long updates = requests("PUT " + DEVICES);
        Outcomes update = new Outcomes();
        ApiManager.getInstance().registBoltz(userKey, "token-b", update);
        Outcomes unknown = new Outcomes();
        // Sent alongside the valid update. Both go out as PUTs, so the count rises by two even
        // though only the valid one succeeds.
        ApiManager.getInstance().registBoltz("no-such-key", "token-b", unknown);
        waitFor(() -> !update.got.isEmpty() && !unknown.got.isEmpty());

        assertEquals(userKey, update.body.getUserKey());
        assertEquals("[fail]", unknown.got.toString());
        assertEquals(updates + 2, requests("PUT " + DEVICES));
    }

    @Test
    public void changePushHelperChangesTheChannels() throws IOException {
        String userKey = register();
        Outcomes outcomes = new Outcomes();
        // Each change waits for its answer before the next one starts, so channels reads a settled
        // state. closeNotify turns off channel 1, closeAllNotify turns off all three, and
        // openImportantNotify turns on only channel 2.
        ChangePushHelper.closeNotify(userKey, outcomes);
        waitFor(() -> outcomes.got.size() == 1);
        assertEquals("1:false 2:true 3:true", channels(userKey));

        ChangePushHelper.closeAllNotify(userKey, outcomes);
        waitFor(() -> outcomes.got.size() == 2);
        assertEquals("1:false 2:false 3:false", channels(userKey));

        ChangePushHelper.openImportantNotify(userKey, outcomes);
        waitFor(() -> outcomes.got.size() == 3);
        assertEquals("1:false 2:true 3:false", channels(userKey));

        // These two are not waited for in between. Both leave every channel on, so their order
        // does not affect the assertion.
        ChangePushHelper.openAllNotify(userKey, outcomes);
        ChangePushHelper.openNotify(userKey, outcomes);
        waitFor(() -> outcomes.got.size() == 5);
        assertEquals("1:true 2:true 3:true", channels(userKey));
        assertEquals("[ok, ok, ok, ok, ok]", outcomes.got.toString());
    }

    @Test
    public void anUnknownOrMissingKeyIsRegisteredOnceThenTheChangeMade() throws IOException {
        // With an unknown key and with an empty one alike, the change first fails. The helper then
        // registers once (one more POST), stores the new key in preferences and repeats the change
        // with it.
        for (String staleKey : new String[]{"no-such-key", ""}) {
            PrefUtils.saveBoltzUserKey(context, staleKey);
            long before = requests("POST " + DEVICES);
            Outcomes outcomes = new Outcomes();
            ChangePushHelper.closeNotify(staleKey, outcomes);
            waitFor(() -> !outcomes.got.isEmpty());

            // The new key is read from preferences, where the helper stores it. The callback only
            // reports the outcome.
            String newKey = PrefUtils.getBoltzUserKey(context);
            assertNotEquals(staleKey, newKey);
            assertEquals(before + 1, requests("POST " + DEVICES));
            assertEquals("1:false 2:true 3:true", channels(newKey));
            assertEquals("[ok]", outcomes.got.toString());
        }
    }

    @Test
    public void synchronizePushSettingMakesTheServerFollowThePreferences() throws IOException {
        String userKey = register();
        // Push off with the important scope should leave channel 2 on and channels 1 and 3 off.
        PrefUtils.setPushKey(context, false);
        PrefUtils.setPushScope(context, context.getString(R.string.push_news_important));
        Outcomes outcomes = new Outcomes();
        ChangePushHelper.synchronizePushSetting(userKey, context, outcomes);
        // one answer per channel: "ok" for a change, "fail" where the server already agreed
        waitFor(() -> outcomes.got.size() == 3);
        assertEquals("1:false 2:true 3:false", channels(userKey));
        // Starting from all three channels on, only channels 1 and 3 change, so two of the three
        // answers are "ok".
        assertEquals(2, outcomes.got.stream().filter("ok"::equals).count());

        // Push on with the not-alert scope should turn channel 1 on and channels 2 and 3 off,
        // starting from 1:false 2:true 3:false.
        PrefUtils.setPushKey(context, true);
        PrefUtils.setPushScope(context, context.getString(R.string.push_news_not_alert));
        Outcomes again = new Outcomes();
        ChangePushHelper.synchronizePushSetting(userKey, context, again);
        waitFor(() -> again.got.size() == 3);
        assertEquals("1:true 2:false 3:false", channels(userKey));
    }
}
