/*
 * Shows and changes the push notification settings: an on/off switch and a scope picker. When the
 * views are ready, it loads the stored switch state and scope from preferences and syncs the
 * setting through ChangePushHelper while a progress indicator shows. Toggling the switch first
 * checks that system notifications are enabled. If they are off, it opens the notification setting
 * check and reverts the switch. If they are on, it sends an open or close request and stores the
 * new state only when the response has no error body, reverting on failure. Picking a scope sends
 * one of three requests chosen by the `selected` index, which the scope dialog and its request
 * callback share.
 */
package jp.co.syvovio.news24.view.push;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseAppCompatActivity;
import jp.co.syvovio.news24.boltz.ChangePushHelper;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.util.AppEventBus;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.util.NotificationCheckUtil;
import jp.co.syvovio.news24.util.PrefUtils;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <h1>プッシュ通知設定画面</h1>
 */
@EActivity(R.layout.activity_push)
public class PushActivity extends BaseAppCompatActivity {

    @ViewById(R.id.push_switch)
    Switch mPushSwitch;

    /**
     * This field and scopeTv are bound to the same push_scope_tv view; this one restores the
     * stored scope text, and scopeTv is read and written in the scope flow.
     */
    @ViewById(R.id.push_scope_tv)
    NotoSansRegular mScopeText;

    @ViewById(R.id.push_scope_tv)
    TextView scopeTv;
    /**
     * Index into push_scope_str_list chosen in the scope dialog; the choice listener writes it,
     * and it is read both when the request is sent and when its response arrives, so it picks both
     * the request and the stored label.
     */
    private int selected;

    /**
     * アナリクス
     */
    private FirebaseAnalytics mAnalytics;

    /**
     * The change listener is attached only after setChecked restores the stored state, so that
     * restore does not send a server request.
     */
    @AfterViews
    void initViews() {
        setToolbarTitle(R.string.push_setting_drawer_title);

        hideToolbarRefresh();
        showToolbarLeftButton();
        mAnalytics = FirebaseAnalytics.getInstance(this);
        mPushSwitch.setChecked(PrefUtils.getPushKey(this));

        // An empty stored scope leaves the layout's own text in place.
        if (!PrefUtils.getPushScope(this).isEmpty()) {
            mScopeText.setText(PrefUtils.getPushScope(this));
        }

        // Progress is hidden on both response and failure; the sync result itself is not inspected
        // here.
        AppEventBus.showProgress();
        ChangePushHelper.synchronizePushSetting(PrefUtils.getBoltzUserKey(this),this, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                AppEventBus.hideProgress();
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                AppEventBus.hideProgress();
            }
        });

        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final String userKey = PrefUtils.getBoltzUserKey(PushActivity.this);

                // With system notifications off, the toggle is undone: the listener is detached so
                // flipping the switch back does not re-enter this method and send a request, then
                // reattached.
                if (!NotificationCheckUtil.isNotificationEnabled(PushActivity.this)) {
                    NotificationCheckUtil.checkNotificationSetting(PushActivity.this, true);
                    PushActivity.this.mPushSwitch.setOnCheckedChangeListener(null);
                    PushActivity.this.mPushSwitch.setChecked(!PushActivity.this.mPushSwitch.isChecked());
                    PushActivity.this.mPushSwitch.setOnCheckedChangeListener(this);
                } else {
                    // Captured so the callback can reattach this same listener after reverting the
                    // switch.
                    final CompoundButton.OnCheckedChangeListener listener = this;
                    Callback<BoltzResponse> callback = new Callback<BoltzResponse>() {
                        @Override
                        public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                            // Only a response without an error body counts as success; then the
                            // switch's current state is saved, e.g. turning it on and getting a
                            // plain response stores true.
                            if (response.errorBody() == null) {
                                AppEventBus.hideProgress();
                                PrefUtils.setPushKey(PushActivity.this, PushActivity.this.mPushSwitch.isChecked());
                            } else {
                                onCheckChangeFailed(listener);
                            }
                        }

                        @Override
                        public void onFailure(Call<BoltzResponse> call, Throwable t) {
                            onCheckChangeFailed(listener);
                        }
                    };

                    NetWorkUtil.isNetworkConnectedToast(PushActivity.this);

                    // isChecked already holds the new position, so checked means the user turned
                    // push on.
                    if (PushActivity.this.mPushSwitch.isChecked()) {
                        switchNotify(userKey, callback, this);
                    } else {
                        AppEventBus.showProgress();
                        ChangePushHelper.closeNotify(userKey, callback);
                    }

                }
            }

        });
    }

    /**
     * Undoes a toggle whose request failed: hides the progress shown before the request, flips the
     * switch back with the listener removed so no second request goes out, reattaches the given
     * listener, then shows the error dialog and logs push_setting_error.
     */
    private void onCheckChangeFailed(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        AppEventBus.hideProgress();
        PushActivity.this.mPushSwitch.setOnCheckedChangeListener(null);
        PushActivity.this.mPushSwitch.setChecked(!PushActivity.this.mPushSwitch.isChecked());
        PushActivity.this.mPushSwitch.setOnCheckedChangeListener(checkedChangeListener);
        showChangeErrorDialog();
        mAnalytics.logEvent("push_setting_error", null);
    }

    /**
     * Sends the enable request only when system notifications are enabled; otherwise it forces the
     * switch off without firing the listener and opens the notification setting check, leaving the
     * stored state unchanged.
     */
    private void switchNotify(String userKey, Callback<BoltzResponse> callback, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (NotificationCheckUtil.isNotificationEnabled(getBaseContext())) {
            AppEventBus.showProgress();
            ChangePushHelper.openNotify(userKey, callback);
        } else {
            mPushSwitch.setOnCheckedChangeListener(null);
            mPushSwitch.setChecked(false);
            mPushSwitch.setOnCheckedChangeListener(checkedChangeListener);
            NotificationCheckUtil.checkNotificationSetting(this, true);
        }
    }

    /**
     * The OK button only closes the dialog; the switch or label has already been handled by the
     * caller.
     */
    private void showChangeErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.push_alert_error_title)
                .setMessage(R.string.push_alert_error_message)
                .setNegativeButton(R.string.btn_ok, (dialogInterface, i) -> {
                })
                .show();
    }

    /**
     * Reapplies stored state each time the screen returns, e.g. after the user comes back from
     * system settings. The change listener is already attached here, so a stored value that
     * differs from the switch goes through onCheckedChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAnalytics.setCurrentScreen(this, "push",null);
        mPushSwitch.setChecked(PrefUtils.getPushKey(this));
        if (!PrefUtils.getPushScope(this).isEmpty()) {
            mScopeText.setText(PrefUtils.getPushScope(this));
        }
    }


    /**
     * Preselects the item whose text matches the current label; a label not found in the array,
     * such as the layout's default text, falls back to index 0.
     */
    @Click(R.id.push_scope_tv)
    void onScopeClick() {

        final String[] scopeList = getResources().getStringArray(R.array.push_scope_str_list);
        final ArrayList<String> scopeArray = new ArrayList<String>(Arrays.asList(scopeList));

        selected = scopeArray.indexOf(scopeTv.getText().toString());
        if (selected == -1) {
            selected = 0;
        }

        final AlertDialog alertDialog =
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(scopeList, selected, (dialogInterface, i) -> {
                            selected = i;

                        })
                        .setNegativeButton("キャンセル", (dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton("OK", (dialogInterface, which) -> {
                            // A request is sent only when notifications are enabled; the progress
                            // shown here is hidden in startChangeNotify's callback.
                            NetWorkUtil.isNetworkConnectedToast(this);
                            if (NotificationCheckUtil.isNotificationEnabled(this)) {
                                AppEventBus.showProgress();
                                startChangeNotify(scopeList);
                            } else {
                                NotificationCheckUtil.checkNotificationSetting(this, true);
                            }
                        })
                        .setTitle(R.string.push_news_text)
                        .create();
        alertDialog.show();
    }

    private int getSelectedId() {
        return selected;
    }

    /**
     * Maps the selected index to a request: 0 opens all, 1 opens important, 2 closes all; any
     * other index sends no request.
     */
    private void startChangeNotify(String[] scope) {
        final String userKey = PrefUtils.getBoltzUserKey(this);
        Callback<BoltzResponse> callback = new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                if (response.errorBody() == null) {
                    // The label is looked up with selected as it stands when the response arrives,
                    // e.g. index 1 stores scope[1]; the label changes only on success.
                    changeLocalNotify(scope[getSelectedId()]);
                    AppEventBus.hideProgress();
                } else {
                    AppEventBus.hideProgress();
                    showChangeErrorDialog();
                    mAnalytics.logEvent("push_setting_error", null);
                }
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                AppEventBus.hideProgress();
                showChangeErrorDialog();
                mAnalytics.logEvent("push_setting_error", null);
            }
        };


        if (selected == 0) {
            ChangePushHelper.openAllNotify(userKey, callback);
        } else if (selected == 1) {
            ChangePushHelper.openImportantNotify(userKey, callback);
        } else if (selected == 2) {
            ChangePushHelper.closeAllNotify(userKey, callback);
        }
    }

    /**
     * Shows and saves the scope label so onResume can restore it and the next dialog opening can
     * preselect it.
     */
    private void changeLocalNotify(String scopeStr) {
        scopeTv.setText(scopeStr);
        PrefUtils.setPushScope(PushActivity.this, scopeStr);
    }


}
