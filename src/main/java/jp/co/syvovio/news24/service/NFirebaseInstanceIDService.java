package jp.co.syvovio.news24.service;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.co.syvovio.news24.boltz.ApiManager;
import jp.co.syvovio.news24.boltz.ChangePushHelper;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives FCM token refreshes and hands a changed token to the Boltz registration API.
 */
public class NFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //トークンが空でない場合のみログ出力
        if (!TextUtils.isEmpty(refreshedToken)) {
            LogUtils.outputLog("FCM token :: " + refreshedToken);
        }

        //保有持つトークンと一致する場合扱いしない
        String oldToken = PrefUtils.getPushToken(getApplicationContext());
        // An unchanged token returns here, so repeated refreshes do not register again.
        if (oldToken.equals(refreshedToken)) {
            return;
        }

        // The token is saved before the network call, so a refresh with the same token meanwhile
        // stops at the check above. A failed registration under a user key clears it again, so the
        // next refresh or launch sends it once more; without a key the next launch sends it anyway.
        PrefUtils.savePushToken(getApplicationContext(), refreshedToken);

        sendTokenToBoltz(refreshedToken);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    /**
     * Registers under the stored user key; the server's reply may carry a replacement key.
     */
    private void sendTokenToBoltz(String refreshedToken) {
        String userKey = PrefUtils.getBoltzUserKey(getApplicationContext());
        ApiManager.getInstance().registBoltz(userKey, refreshedToken, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                BoltzResponse registerResponse = response.body();
                // A null body, which Retrofit gives for non-2xx responses, skips both the key
                // update and the push-setting sync.
                if(registerResponse != null) {
                    if (!TextUtils.isEmpty(registerResponse.getUserKey())) {
                        // Only a non-empty returned key overwrites the stored one. The sync below
                        // reads the key back from preferences, so it uses this new key or the
                        // earlier one.
                        PrefUtils.saveBoltzUserKey(getApplicationContext(), registerResponse.getUserKey());
                    }
                    //PUSH設定データ同期
                    ChangePushHelper.synchronizePushSetting(
                            PrefUtils.getBoltzUserKey(getApplicationContext()),
                            getApplicationContext(), new Callback<BoltzResponse>() {
                        @Override
                        public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                        }
                        @Override
                        public void onFailure(Call<BoltzResponse> call, Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                // Failure is logged, and under a user key the saved token cleared so that it is sent
                // again. Without one it stays for the push settings to register with.
                LogUtils.outputLog("onFailure ");
                if (!TextUtils.isEmpty(userKey)) PrefUtils.savePushToken(getApplicationContext(), "");
            }
        });
    }
}
