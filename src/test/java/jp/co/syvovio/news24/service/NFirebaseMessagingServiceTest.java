/*
 * Drives the messaging service the way Firebase delivers a data message and checks what reaches
 * the notification manager. deliver builds the MESSAGING_EVENT intent with procDiv, values and
 * alert extras, confirms that the manifest routes that action to NFirebaseMessagingService, then
 * creates and starts the service and drains the main looper. Each test reads the posted
 * notifications back from the shadow NotificationManager. Where it matters, a test follows a tap's
 * saved intent into MainActivity_ to see where the payload leads.
 */
package jp.co.syvovio.news24.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.view.main.MainActivity_;
import jp.co.syvovio.news24.view.newsdetail.NewsDetailActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push receipt: a data message delivered as Firebase delivers it (the MESSAGING_EVENT intent to the
 * service the manifest declares for it).
 */
@RunWith(RobolectricTestRunner.class)
public class NFirebaseMessagingServiceTest {

    private Application app;
    /**
     * Its shadow records the notifications the service posts, and the tests read them back from
     * it.
     */
    private NotificationManager notifications;

    @BeforeClass
    public static void startStub() {
        // Runs once for the class; start returns at once if a server already answers, so test
        // classes can share one server.
        Stub.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A BigText notification titled app_name with the alert; its tap opens MainActivity_ with the payload, which routes it (procDiv 2: the article). */
    @Test
    public void postsBigTextNotificationWhoseTapRoutesThePayload() {
        // procDiv "2" makes values an article id, here 100001, which the tap later hands to
        // NewsDetailActivity_.
        deliver("2", "100001", "速報テスト");

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("速報テスト", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("速報テスト", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.icn_push_app, notification.getSmallIcon().getResId());

        // The content intent is a PendingIntent, and its shadow gives back the Intent it was built
        // from, so the extras can be checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
        // The payload travels as a serialized HashMap under newsTvMapKey, the form MainActivity_
        // routes.
        HashMap<?, ?> payload = (HashMap<?, ?>) tap.getSerializableExtra("newsTvMapKey");
        assertEquals("2", payload.get("procDiv"));

        // Runs MainActivity_ through its whole lifecycle with the tap intent and then ends it, so
        // its routing has run and the activity does not stay alive for later tests.
        Robolectric.buildActivity(MainActivity_.class, tap).setup().pause().stop().destroy();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("100001", detail.getStringExtra("articleId"));
    }

    /** Two notifications waiting (a category, then an article): each tap carries its own payload. */
    @Test
    public void eachNotificationOpensItsOwnPayload() {
        deliver("3", "02", "政治のニュース");
        // A category payload (procDiv 3, values 02) is posted first and an article second; if both
        // taps shared one set of extras, one notification's alert would not match its text.
        deliver("2", "100001", "速報テスト");

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            HashMap<?, ?> payload = (HashMap<?, ?>) shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("newsTvMapKey");
            assertEquals(notification.extras.getString(Notification.EXTRA_TEXT), payload.get("alert"));
        }
    }

    /** While the service is closed (close status 2) nothing is posted. */
    @Test
    public void dropsTheMessageWhileClosed() {
        // Sets the application's close status before delivering, so the service meets the closed
        // state on arrival; procDiv 1 with empty values is enough since nothing should be posted.
        NewsApplication.getContext().setCloseStatus(2);
        deliver("1", "", "速報テスト");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** The data message as Firebase hands it over: the MESSAGING_EVENT intent to the service the manifest declares. */
    private void deliver(String procDiv, String values, String alert) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("procDiv", procDiv).putExtra("values", values).putExtra("alert", alert);
        // resolveService asks the package manager which service the manifest declares for this
        // action and package; the test fails unless it names NFirebaseMessagingService.
        ResolveInfo declared = app.getPackageManager().resolveService(message, 0);
        assertEquals(NFirebaseMessagingService.class.getName(), declared.serviceInfo.name);
        // Builds the service directly with the same intent: create(), then startCommand with flags
        // 0 and start id 1, as a single start by the system.
        Robolectric.buildService(NFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Work the service queued on the main thread is done before the caller checks the
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
