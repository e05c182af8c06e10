/*
 * Shares a URL to one of three fixed apps chosen by an index, or copies it to the clipboard.
 * shareTo first asks the package manager whether the target package is installed. If it is, a
 * plain-text send intent limited to that package is started. Otherwise an error dialog appears
 * whose OK button opens the app's store page. The index goes straight into packageList, so only 0,
 * 1 and 2 are valid; any other value throws ArrayIndexOutOfBoundsException at the install check.
 */
package jp.co.syvovio.news24.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.common.NToast;

public class ShareUtil {

    private static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final String FACE_BOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String GMAIL_PACKAGE = "com.google.android.gm";
    private static final String COPY_CLIP_LABEL = "newPlainTextLabel";

    public static final String LINE_NAME = "LINE";
    public static final String FACE_BOOK_NAME = "FaceBook";
    public static final String TWITTER_NAME = "Twitter";
    public static final String URL_COPY_NAME = "URLCopy";

    /**
     * These indices must stay aligned with the order of packageList; adding a target means
     * appending to both in the same position.
     */
    public static final int LINE = 0;
    public static final int FACE_BOOK = 1;
    public static final int TWITTER = 2;

    private static String[] packageList = {LINE_PACKAGE, FACE_BOOK_PACKAGE, TWITTER_PACKAGE};
    private static String[] nameList = {LINE_NAME, FACE_BOOK_NAME, TWITTER_NAME};

    /**
     * 指定されたアプリへのシェアを処理します。
     *
     * @param context
     *         コンテキスト
     * @param url
     *         シェアするurl
     * @param packageId
     *         シェア先のパッケージ識別ID
     */
    public static void shareTo(Context context, String url, int packageId) {
        if (isShareAppInstall(context, packageId)) {
            share(context, url, packageId);
        } else {
            showNotInstallDialog(context, packageId);
        }
    }

    private static void showNotInstallDialog(final Context context, final int packageId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.common_error_title);
        builder.setMessage(R.string.share_app_not_installed_alert);
        // The dialog's only button leads to the store page instead of just closing it.
        builder.setNegativeButton(R.string.btn_ok, (dialog, which) -> {
            shareAppDownLoad(context, packageId);
        }).create().show();

    }

    private static void share(Context context, String url, int packageId) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // setPackage limits the send intent to that one app, so the system shows no chooser.
        intent.setPackage(packageList[packageId]);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(intent);

    }

    public static void copyUrl(Context context, String url) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(COPY_CLIP_LABEL, url);
        cm.setPrimaryClip(data);
        NToast.makeText(context, R.string.notice_copy_over, Toast.LENGTH_SHORT).show();
    }

    private static Boolean isShareAppInstall(Context context, int packageId) {
        boolean installed;
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that exception is the only "not installed" signal used here.
            pm.getApplicationInfo(packageList[packageId], PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private static void shareAppDownLoad(Context context, int packageId) {
        try {
            // The market-scheme URI opens the package's store listing. With no app to handle it,
            // the ActivityNotFoundException is only logged, and the user sees nothing.
            Uri uri = Uri.parse("market://details?id=" + packageList[packageId]);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            LogUtils.outputLog("Have not install market");
        }
    }
}
