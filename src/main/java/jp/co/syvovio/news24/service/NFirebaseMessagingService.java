/*
 * Shows incoming push messages as system notifications while the app is open, and drops them while
 * the application reports itself closed. Each message's data map is copied into the shared data
 * field and passed to sendNotification, which builds a big-text notification. Tapping it opens
 * MainActivity_ with the whole map as an extra. The two annotated handlers react to the
 * version-name API result and notify from that same field, so they show whichever message arrived
 * last; the success handler first records the close status on the application.
 */
package jp.co.syvovio.news24.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.base.annotations.OnApiFailed;
import jp.co.syvovio.news24.base.annotations.OnApiSuccess;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.util.Constants;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.view.main.MainActivity_;

public class NFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the last received payload. Each new message replaces it, and the version-name handlers
     * read it later instead of receiving it as an argument.
     */
    HashMap<String, String> data;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // アプリクローズ中の場合、無視する
        NewsApplication app = NewsApplication.getContext();
        if (app.isClosed()) {
            return;
        }

        // 通知があれば、通知バーに表示させる
        if (message.getData() != null) {
            // The map is copied into a HashMap because Intent.putExtra needs a Serializable value,
            // and getData is only typed as Map.
            data = new HashMap<>(message.getData());

            sendNotification(data);
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    private void sendNotification(HashMap<String, String> dataMap) {
        LogUtils.outputLog("dataMap "+ dataMap.toString());

        Intent intent = new Intent(getApplicationContext(), MainActivity_.class);
        intent.putExtra(Constants.NEWS_TV_NOTIFY_MAP_KEY, dataMap);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The request code (the time, as
        // the tag below) keeps each notification's PendingIntent and its payload apart.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_ONE_SHOT);
        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title = getApplication().getString(R.string.app_name);
        // Collapsed, the notification shows the alert text on one line; expanded, BigTextStyle
        // shows all of it. The app name is the title in both views.
        Notification bigContentNotification = new NotificationCompat.BigTextStyle(
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icn_push_app)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setContentTitle(title)
                        .setContentText(dataMap.get("alert"))
                        .setContentIntent(pendingIntent))
                .bigText(dataMap.get("alert"))
                .setBigContentTitle(title)
                .build();

        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The tag is the current time and the id is 0, so each notification gets its own tag and
        // does not replace an earlier one, unless two are posted in the same millisecond.
        manager.notify("" + System.currentTimeMillis(), 0, bigContentNotification);
    }

    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_VERSION_NAME)
    public void onGetVersionNameSuccess(VersionNameModel versionNameModel) {

        int closeStatus = versionNameModel.getCloseStatus();
        NewsApplication app = NewsApplication.getContext();
        app.setCloseStatus(closeStatus);

        // アプリに問題がある場合(ステータス2)以外は通知する
        if (closeStatus != 2) {
            sendNotification(data);
        }

        LogUtils.outputLog("InputStream onSuccess");
    }

    @OnApiFailed(DataNotifyEvent.ApiEventType.API_GET_VERSION_NAME)
    public void onGetVersionNameFailed() {
        // On API failure the notification is still shown, with no close-status check.
        sendNotification(data);
        LogUtils.outputLog("InputStream onFailed");
    }
}
