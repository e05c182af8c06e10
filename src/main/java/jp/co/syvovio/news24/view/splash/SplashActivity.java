/*
 * Runs the launch screen. It refreshes the push token, syncs push settings when a user key is
 * stored, and asks the presenter for version data in onResume. The version answer leads to the
 * close screen, a store popup, a version-update dialog or a 2-second countdown; network and REST
 * errors also start the countdown. Navigation waits until both the countdown and the push sync
 * have finished, tracked by two flags. moveToNextActivity then opens the guide path or the main
 * screen, based on a stored preference.
 */
package jp.co.syvovio.news24.view.splash;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseAppCompatActivity;
import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.boltz.ApiManager;
import jp.co.syvovio.news24.boltz.ChangePushHelper;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.remote.errorhandler.AppNetWorkErrorEvent;
import jp.co.syvovio.news24.remote.errorhandler.AppRestErrorEvent;
import jp.co.syvovio.news24.service.NFirebaseInstanceIDService;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.util.PrefUtils;
import jp.co.syvovio.news24.view.guide.GuideActivity_;
import jp.co.syvovio.news24.view.main.MainActivity_;

import org.androidannotations.annotations.EActivity;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseAppCompatActivity implements SplashContract.View {


    /**
     * Assigned here in onCreate, and also through setPresenter, which the presenter constructor
     * calls.
     */
    SplashContract.Presenter mPresenter;
    /**
     * Taken from the package info and left null if the lookup fails; its first character is
     * compared with the target version in onGetVersionNameSuccess.
     */
    String versionName;
    /**
     * Both flags only ever change from false to true while the activity lives.
     */
    private boolean countDownOver = false;
    private boolean syncPushOver = false;
    private FirebaseAnalytics mAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ステータスバーを非表示にする
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mPresenter = new SplashPresenterImpl(this);

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Navigation waits on two flags, both read and set on the main thread. syncPushOver marks
        // the push-setting sync as done, and countDownOver marks the 2-second countdown as over.
        // Whichever finishes second calls moveToNextActivity, once.
        initFCM();

        //Realtimeデータベース系の初期化
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        mAnalytics = FirebaseAnalytics.getInstance(SplashActivity.this);
    }

    private void initFCM() {
        // The token may be null or empty if it has not been issued yet; TextUtils.isEmpty covers
        // both cases.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            LogUtils.outputLog("FCM token received");
        }
        String oldToken = PrefUtils.getPushToken(getApplicationContext());

        // The token is stored and sent only when it is non-empty and differs from the saved one,
        // so an unchanged token causes no request, unless no user key has been obtained yet. A
        // failed registration under a user key clears it again, so the next launch sends it once more.
        if ((!oldToken.equals(token) || TextUtils.isEmpty(PrefUtils.getBoltzUserKey(this))) && !TextUtils.isEmpty(token)) {
            // Saved before the request so later launches compare against it; the failure callback
            // may clear it again.
            PrefUtils.savePushToken(getApplicationContext(), token);
            sendTokenToBoltz(token);
        }

        //NFirebaseInstanceIDServiceを起動
        Intent nFirebaseInstanceIDService = new Intent(this, NFirebaseInstanceIDService.class);
        // The service is started on every launch, whichever way the token branch went.
        startService(nFirebaseInstanceIDService);

        String userKey = PrefUtils.getBoltzUserKey(this);

        //UserKeyが取得されていない場合は設定を同期しない
        if (TextUtils.isEmpty(userKey)) {
            // With no key there is nothing to sync, so the countdown alone decides when to
            // navigate.
            syncPushOver = true;
        } else {
            ChangePushHelper.synchronizePushSetting(userKey, this, new retrofit2.Callback<BoltzResponse>() {
                // Called once for each channel: only the first answer after the countdown moves on.
                @Override
                public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                    // Navigates only if the countdown has already ended; otherwise the countdown
                    // task sees syncPushOver later and navigates itself.
                    if (countDownOver && !syncPushOver) {
                        moveToNextActivity();
                    }
                    // Set after the check, so the check sees whether an earlier answer has already
                    // navigated.
                    syncPushOver = true;
                }

                @Override
                public void onFailure(Call<BoltzResponse> call, Throwable t) {
                    // Failure counts the same as success, so a failed sync never blocks the
                    // launch.
                    if (countDownOver && !syncPushOver) {
                        moveToNextActivity();
                    }
                    syncPushOver = true;
                }
            });
        }
    }

    private void sendTokenToBoltz(String token) {
        // Final so the failure callback can tell whether a key existed when the request was made.
        final String userKey = PrefUtils.getBoltzUserKey(getApplicationContext());

        ApiManager.getInstance().registBoltz(userKey, token, new retrofit2.Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                final BoltzResponse registerResponse = response.body();

                // A null body or an empty key leaves any stored key unchanged.
                if (registerResponse != null && !TextUtils.isEmpty(registerResponse.getUserKey())) {
                    PrefUtils.saveBoltzUserKey(getApplicationContext(), registerResponse.getUserKey());
                }
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                LogUtils.outputLog("onFailure ");
                // Without a user key the token stays for the push settings to register with; the
                // next launch sends it anyway.
                if (!TextUtils.isEmpty(userKey)) PrefUtils.savePushToken(getApplicationContext(), "");
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // mAnalytics is created in onCreate, which always runs before onResume.
        mAnalytics.setCurrentScreen(this, "splash", null);
        // start creates the repository on first use, so it must run before getVersionName, which
        // calls into it.
        mPresenter.start();
        mPresenter.startReceiveDataEvent();
        mPresenter.getVersionName();
    }


    /**
     * First-run path: opens the main screen, then the guide over it with a slide-in from the
     * bottom.
     */
    public void moveToApp() {
        // Every caller is on the UI thread, where runOnUiThread runs the activity starts at once.
        runOnUiThread(() -> {

            // Passes the launch intent's extras along under the key newsTvBundleKey.
            MainActivity_.intent(this)
                    .extra("newsTvBundleKey", getIntent().getExtras())
                    .start();

            GuideActivity_.intent(this)
                    .start();
            overridePendingTransition(R.anim.guide_in_bottom, R.anim.pop_exit_no_anim);

            // Set before finish, so later launches take moveToMainActivity instead.
            PrefUtils.setIsFirstInGuide(getApplication(), true);
            finish();

        });
    }

    public void moveToMainActivity() {
        runOnUiThread(() -> {
            MainActivity_.intent(this)
                    .extra("newsTvBundleKey", getIntent().getExtras())
                    .start();
            finish();
        });
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onGetVersionNameSuccess(final VersionNameModel versionNameModel) {


        // A null model skips all version checks and just counts down.
        if (versionNameModel == null) {
            startCountDown();
        } else {
            int closeStatus = versionNameModel.getCloseStatus();

            // closeステータスを保存
            NewsApplication.getContext().setCloseStatus(closeStatus);

            // closeステータス: 2 スプラッシュ画面が起動するごとにクローズステータスを確認して、クローズステータスがonの場合はCloseActivityでmessageを表示させる
            if (closeStatus == 2) {
                runOnUiThread(() -> {
                    // No countdown is started, so countDownOver stays false and the sync callback
                    // cannot navigate; the splash only finishes.
                    Intent intent = CloseActivity.createIntent(SplashActivity.this, versionNameModel);
                    startActivity(intent);
                    finish();
                });
            } else if (closeStatus == 1) {
                // closeステータス: 1 の場合はポップアップメッセージのダイアログを表示させる
                new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage(versionNameModel.getPopupMessage())
                        .setNegativeButton("ストアへ", (dialog, which) -> {
                            // After opening the store the countdown still starts, so the app moves
                            // on once the sync is done.
                            String marketUrl = versionNameModel.getMarketUrl().getAndroid();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                            startCountDown();
                        })
                        .setPositiveButton("閉じる", (dialog, which) -> moveToNextActivity())
                        .setCancelable(false).show();
            } else if (versionNameModel.getAndroid() != null && versionNameModel.getAndroid().getTargetOsVersion() != null) {
                // Only the first character of each version string is compared. For example,
                // "2.3.1" against a target of "3.0" compares "2" with "3" and shows the dialog,
                // while "2.3.1" against "2.9" counts down.
                if (!versionName.substring(0, 1).equals(versionNameModel.getAndroid().getTargetOsVersion().substring(0, 1))) {
                    // The dialog cannot be cancelled, and its only button opens the store.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.version_update_title)
                            .setMessage(R.string.version_update_message)
                            .setPositiveButton(R.string.version_update_yes, (dialog, which) -> appDownLoad(this, getPackageName())).setCancelable(false).show();
                } else {
                    startCountDown();
                }
            } else {
                startCountDown();
            }
        }
    }

    /**
     * 2秒後に画面遷移
     */
    private void startCountDown() {
        // TimerTask.run executes on the Timer's own thread, which it ends; the flags are handled on
        // the UI thread, where the sync callbacks run. Each call schedules a new task, and only the
        // first countdown to end moves on.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the one-shot task ends the timer thread once the task has run.
                timer.cancel();
                runOnUiThread(() -> {
                    if (syncPushOver && !countDownOver) { //この状態で画面を遷移できるのはシンクが取れている状態のみ
                        moveToNextActivity();
                    }
                    // Set after the check, so the check sees whether an earlier countdown already
                    // navigated.
                    countDownOver = true;
                });
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with start and startReceiveDataEvent in onResume.
        mPresenter.stop();
        mPresenter.stopReceiveDataEvent();
    }

    private void appDownLoad(Context context, String packageName) {
        try {
            // Uses the app's own package id, not the market URL from the version model.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no store app can handle the URI, the error is only logged.
            LogUtils.outputLog("Have not install market");
        }
    }

    private void moveToNextActivity() {
        //ガイド画面にすべきかメイン画面にすべきか判断して画面遷移を行う
        if (PrefUtils.getIsFirstInGuide(getApplication())) {
            moveToMainActivity();
        } else {
            moveToApp();
        }
    }

    @Override
    public void onNetWorkError(AppNetWorkErrorEvent event) {
        // Errors fall back to the countdown, so navigation still happens once the sync has
        // finished.
        startCountDown();
    }

    @Override
    public void onRestError(AppRestErrorEvent event) {
        startCountDown();
    }
}
