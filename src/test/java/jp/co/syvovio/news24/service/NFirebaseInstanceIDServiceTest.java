package jp.co.syvovio.news24.service;

import static jp.co.syvovio.news24.testing.Stub.waitFor;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.util.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Token refresh: the instance id's new token reaches the declared service, which registers it with
 * the stub server's push API and syncs the channels to the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NFirebaseInstanceIDServiceTest {

    private static final String PUSH_API = "https://push-api.example/bm/api/v1.1/";

    private Application app;

    @BeforeClass
    public static void startStub() {
        Stub.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefUtils.setPushKey(app, false);
    }

    /** A new token is saved, registered under the stored key (PUT), and the channels follow the stored settings. */
    @Test
    public void newTokenIsSavedRegisteredAndChannelsSynced() throws IOException {
        String userKey = registerDevice("token-old");
        PrefUtils.saveBoltzUserKey(app, userKey);
        PrefUtils.savePushToken(app, "token-old");
        int seen = Stub.requests().size();

        String token = refreshToken();

        assertEquals(token, PrefUtils.getPushToken(app));
        waitFor(() -> channels(userKey).equals("1:false 2:true 3:true"));
        assertEquals("[PUT push-api.example/bm/api/v1.1/devices]", deviceRequests(seen).toString());
        assertEquals(userKey, PrefUtils.getBoltzUserKey(app));
    }

    /** Without a stored key the token is registered (POST) and the returned user_key is saved and used for the sync; an unchanged token sends nothing. */
    @Test
    public void registersWithoutAKeyAndSendsNothingForAnUnchangedToken() {
        PrefUtils.savePushToken(app, "token-old");
        int seen = Stub.requests().size();

        refreshToken();
        waitFor(() -> !PrefUtils.getBoltzUserKey(app).isEmpty());
        String userKey = PrefUtils.getBoltzUserKey(app);
        waitFor(() -> channels(userKey).equals("1:false 2:true 3:true"));
        assertEquals("[POST push-api.example/bm/api/v1.1/devices]", deviceRequests(seen).toString());

        seen = Stub.requests().size();
        startDeclaredService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()));
        Stub.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen, Stub.requests().size());
    }

    /** A registration the push API refuses (a user key it no longer knows) leaves the token unsent: the next event sends it again. */
    @Test
    public void aRefusedRegistrationIsSentAgain() {
        PrefUtils.saveBoltzUserKey(app, "no-such-key");
        PrefUtils.savePushToken(app, "token-old");
        int seen = Stub.requests().size();

        refreshToken();
        waitFor(() -> deviceRequests(seen).size() == 1);
        Stub.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        startDeclaredService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()));
        Stub.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[PUT push-api.example/bm/api/v1.1/devices, PUT push-api.example/bm/api/v1.1/devices]", deviceRequests(seen).toString());
    }

    /** The registrations the stub server saw after the first `seen` requests. */
    private static List<String> deviceRequests(int seen) {
        List<String> requests = Stub.requests();
        return requests.subList(seen, requests.size()).stream().filter(r -> r.endsWith("/devices")).collect(Collectors.toList());
    }

    /** Makes the instance id hand out a new token; its refresh event runs the service the manifest declares for it. */
    private String refreshToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals("token-old", token);
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", event.getAction());
        startDeclaredService(event);
        return token;
    }

    private void startDeclaredService(Intent intent) {
        ResolveInfo declared = app.getPackageManager().resolveService(intent, 0);
        assertEquals(NFirebaseInstanceIDService.class.getName(), declared.serviceInfo.name);
        Robolectric.buildService(NFirebaseInstanceIDService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device registered directly at the push API (all channels on); its user key. */
    private static String registerDevice(String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(PUSH_API + "devices").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"token\":\"" + token + "\",\"service\":2}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"user_key\":\"([^\"]+)\".*", "$1");
        }
    }

    /** The stub server's channel state of a key, e.g. "1:true 2:false 3:true". */
    private static String channels(String userKey) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PUSH_API + "channels").openConnection();
            connection.setRequestProperty("X-BoltzMessenger-UserKey", userKey);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("\\{\"channel_id\":\"(\\d)\",\"channel_name\":\"\\w+\",\"subscribed\":(\\w+)}", "$1:$2")
                        .replaceAll("[\\[\\]]", "").replace(',', ' ');
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

}
