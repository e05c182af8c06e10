/*
 * Changes push-notification subscriptions on the Boltz service through ApiManager, using the user
 * key kept in PrefUtils. Each public toggle first registers the device's push token when no user
 * key is passed, saves the returned key, and then hands off to a private retry method. That method
 * calls the endpoint once and, on an HTTP error or network failure, re-registers and calls the
 * endpoint a second time with the stored key. synchronizePushSetting reads the server's channel
 * list and opens or closes each known channel to match the push scope stored on the device.
 * Results reach the caller only through the supplied Retrofit Callback, and the only state shared
 * between calls is what PrefUtils stores.
 */
package jp.co.syvovio.news24.boltz;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.data.model.ChannelModel;
import jp.co.syvovio.news24.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Boltzを使用した通知の設定を変更するためのヘルパークラスです
 */
public class ChangePushHelper {

    /**
     * 速報・重要ニュース すべて通知をONにします
     */
    public static void openNotify(String userKey,
                                  Callback<BoltzResponse> callBack) {
        // TextUtils.isEmpty treats both null and "" as no key, so the push token is registered
        // with a null key first, and the toggle proceeds only once the server returns a non-empty
        // key.
        if (TextUtils.isEmpty(userKey)) {
            ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), new Callback<BoltzResponse>() {
                @Override
                public void onResponse(Call<BoltzResponse> call,
                                       Response<BoltzResponse> response) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        // The key is saved before the retry starts so that, if re-registration
                        // later returns no key, the retry can fall back on it through
                        // PrefUtils.getBoltzUserKey.
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                        openNotifyRetry(body.getUserKey(), callBack);
                    } else {
                        // A successful HTTP call whose body has no usable key is turned into a
                        // failure carrying a bare Throwable with no message.
                        callBack.onFailure(call, new Throwable());
                    }
                }

                @Override
                public void onFailure(Call<BoltzResponse> call, Throwable t) {
                    callBack.onFailure(call, t);
                }
            });
        } else {
            openNotifyRetry(userKey, callBack);
        }
    }

    /**
     * Calls openNotify and, after a first failure, re-registers once and repeats openNotify once.
     * The count array records the stage: 0 while waiting for the first openNotify, and 1 while
     * waiting for the registBoltz response, which arrives at this same callback because this is
     * passed to registBoltz. Example: openNotify returns HTTP 500, so errorBody is non-null at
     * count 0. registBoltz is issued and count becomes 1. The registration reply is handled at
     * count 1, the key is saved, and openNotify is repeated with the caller's callback.
     */
    private static void openNotifyRetry(String userKey, Callback<BoltzResponse> callBack) {
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals, yet it must update the stage across calls.
        final int[] count = {0};
        ApiManager.getInstance().openNotify(userKey, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                // Count 1 means this response is the registration reply, not an openNotify result.
                if (count[0] == 1) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                    }
                    // The stored key is read rather than the reply's, so a registration without a
                    // key reuses the previously saved one. Passing the caller's callback ends the
                    // chain: this second openNotify is not retried again.
                    ApiManager.getInstance().openNotify(
                            PrefUtils.getBoltzUserKey(NewsApplication.getContext()), callBack);
                } else {
                    // In Retrofit, a non-null errorBody means a non-2xx status. Re-registering
                    // with this routes the reply back into the count-1 branch.
                    if (response.errorBody() != null) {
                        ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    } else {
                        // A first attempt that succeeds goes straight to the caller unchanged.
                        callBack.onResponse(call, response);
                    }
                }
                // The increment happens after either branch, so a registration requested above is
                // handled as stage 1.
                count[0]++;
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                // Count 0 means the first openNotify failed without an HTTP response, so it is
                // retried through registration. A later failure means registBoltz itself failed,
                // which is passed on with its throwable.
                if (count[0] == 0) {
                    ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    count[0]++;
                } else {
                    callBack.onFailure(call, t);
                    count[0] = 0;
                }
            }
        });
    }

    /**
     * 速報・重要ニュース すべて通知をOFFにします
     */
    public static void closeNotify(String userKey,
                                   Callback<BoltzResponse> callBack) {
        // Same key-acquisition step as openNotify, ending in closeNotifyRetry instead.
        if (TextUtils.isEmpty(userKey)) {
            ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), new Callback<BoltzResponse>() {
                @Override
                public void onResponse(Call<BoltzResponse> call,
                                       Response<BoltzResponse> response) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                        closeNotifyRetry(body.getUserKey(), callBack);
                    } else {
                        callBack.onFailure(call, new Throwable());
                    }
                }

                @Override
                public void onFailure(Call<BoltzResponse> call, Throwable t) {
                    callBack.onFailure(call, t);
                }
            });
        } else {
            closeNotifyRetry(userKey, callBack);
        }
    }

    /**
     * Same two-stage retry as openNotifyRetry, against closeNotify: after a first failure, at most
     * one registBoltz and one repeated closeNotify are sent.
     */
    private static void closeNotifyRetry(String userKey, Callback<BoltzResponse> callBack) {
        final int[] count = {0};
        ApiManager.getInstance().closeNotify(userKey, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                if (count[0] == 1) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                    }
                    // The repeated closeNotify reports straight to the caller, so its success or
                    // failure is the final result.
                    ApiManager.getInstance().closeNotify(
                            PrefUtils.getBoltzUserKey(NewsApplication.getContext()), callBack);
                } else {
                    if (response.errorBody() != null) {
                        ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    } else {
                        callBack.onResponse(call, response);
                    }
                }
                count[0]++;
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                // A network failure at stage 0 triggers re-registration; at stage 1 the
                // registration failure goes to the caller.
                if (count[0] == 0) {
                    ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    count[0]++;
                } else {
                    callBack.onFailure(call, t);
                    count[0] = 0;
                }
            }
        });
    }

    /**
     * すべて通知をONにします
     */
    public static void openAllNotify(String userKey,
                                     Callback<BoltzResponse> callBack) {
        // Same key-acquisition step as openNotify, continuing with openAllNotifyRetry.
        if (TextUtils.isEmpty(userKey)) {
            ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), new Callback<BoltzResponse>() {
                @Override
                public void onResponse(Call<BoltzResponse> call,
                                       Response<BoltzResponse> response) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                        openAllNotifyRetry(body.getUserKey(), callBack);
                    } else {
                        callBack.onFailure(call, new Throwable());
                    }
                }

                @Override
                public void onFailure(Call<BoltzResponse> call, Throwable t) {
                    callBack.onFailure(call, t);
                }
            });
        } else {
            openAllNotifyRetry(userKey, callBack);
        }
    }

    /**
     * Same two-stage retry as openNotifyRetry, against openAllNotify.
     */
    private static void openAllNotifyRetry(String userKey, Callback<BoltzResponse> callBack) {
        final int[] count = {0};
        ApiManager.getInstance().openAllNotify(userKey, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                if (count[0] == 1) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                    }
                    // After re-registration the call is made with whatever key PrefUtils now
                    // holds, newly saved or older.
                    ApiManager.getInstance().openAllNotify(
                            PrefUtils.getBoltzUserKey(NewsApplication.getContext()), callBack);
                } else {
                    if (response.errorBody() != null) {
                        ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    } else {
                        callBack.onResponse(call, response);
                    }
                }
                count[0]++;
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                // Stage 0 means the first openAllNotify never got an HTTP response, so one
                // registration is attempted before giving up.
                if (count[0] == 0) {
                    ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    count[0]++;
                } else {
                    callBack.onFailure(call, t);
                    count[0] = 0;
                }
            }
        });
    }

    /**
     * すべて通知をOFFにします
     */
    public static void closeAllNotify(String userKey,
                                      Callback<BoltzResponse> callBack) {
        // Same key-acquisition step as openNotify, continuing with closeAllNotifyRetry.
        if (TextUtils.isEmpty(userKey)) {
            ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), new Callback<BoltzResponse>() {
                @Override
                public void onResponse(Call<BoltzResponse> call,
                                       Response<BoltzResponse> response) {
                    BoltzResponse body = response.body();

                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());

                        closeAllNotifyRetry(body.getUserKey(), callBack);
                    } else {
                        callBack.onFailure(call, new Throwable());
                    }
                }

                @Override
                public void onFailure(Call<BoltzResponse> call, Throwable t) {
                    callBack.onFailure(call, t);

                }
            });

        } else {
            closeAllNotifyRetry(userKey, callBack);
        }
    }

    /**
     * Same two-stage retry as openNotifyRetry, against closeAllNotify.
     */
    private static void closeAllNotifyRetry(String userKey, Callback<BoltzResponse> callBack) {
        final int[] count = {0};
        ApiManager.getInstance().closeAllNotify(userKey, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                if (count[0] == 1) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                    }
                    ApiManager.getInstance().closeAllNotify(
                            PrefUtils.getBoltzUserKey(NewsApplication.getContext()), callBack);
                } else {
                    // Only an HTTP error at stage 0 leads to re-registration; a success is
                    // forwarded as is.
                    if (response.errorBody() != null) {
                        ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    } else {
                        callBack.onResponse(call, response);
                    }
                }
                count[0]++;
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                if (count[0] == 0) {
                    // Re-register and advance to stage 1 so the registration reply is handled by
                    // the branch that repeats closeAllNotify.
                    ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    count[0]++;
                } else {
                    callBack.onFailure(call, t);
                    count[0] = 0;
                }
            }
        });
    }


    /**
     * 重要ニュース すべて通知をONにします
     */
    public static void openImportantNotify(String userKey,
                                           Callback<BoltzResponse> callBack) {
        // Same key-acquisition step as openNotify, continuing with openImportantNotifyRetry.
        if (TextUtils.isEmpty(userKey)) {
            ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), new Callback<BoltzResponse>() {
                @Override
                public void onResponse(Call<BoltzResponse> call,
                                       Response<BoltzResponse> response) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                        openImportantNotifyRetry(body.getUserKey(), callBack);
                    } else {
                        callBack.onFailure(call, new Throwable());
                    }
                }

                @Override
                public void onFailure(Call<BoltzResponse> call, Throwable t) {
                    callBack.onFailure(call, t);
                }
            });
        } else {
            openImportantNotifyRetry(userKey, callBack);
        }
    }

    /**
     * Same two-stage retry as openNotifyRetry, against openImportantNotify.
     */
    private static void openImportantNotifyRetry(String userKey, Callback<BoltzResponse> callBack) {
        final int[] count = {0};
        ApiManager.getInstance().openImportantNotify(userKey, new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                if (count[0] == 1) {
                    BoltzResponse body = response.body();
                    if (body != null && !TextUtils.isEmpty(body.getUserKey())) {
                        PrefUtils.saveBoltzUserKey(NewsApplication.getContext(), body.getUserKey());
                    }
                    ApiManager.getInstance().openImportantNotify(
                            PrefUtils.getBoltzUserKey(NewsApplication.getContext()), callBack);
                } else {
                    // A non-2xx first response triggers one registBoltz whose reply re-enters this
                    // callback at stage 1.
                    if (response.errorBody() != null) {
                        ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    } else {
                        callBack.onResponse(call, response);
                    }
                }
                count[0]++;
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                if (count[0] == 0) {
                    ApiManager.getInstance().registBoltz(null, PrefUtils.getPushToken(NewsApplication.getContext()), this);
                    count[0]++;
                } else {
                    callBack.onFailure(call, t);
                    count[0] = 0;
                }
            }
        });

    }

    /**
     * サーバー側のチャンネル購読状態を端末の通知設定に合わせます
     */
    public static void synchronizePushSetting(String userKey,
                                              final Context context,
                                              final Callback<BoltzResponse> callback) {
        // The channel list is fetched first so that only channels the server reports are changed;
        // the desired state is built inside the response handler.
        ApiManager.getInstance().getChannelList(userKey, new Callback<ArrayList<ChannelModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ChannelModel>> call,
                                   Response<ArrayList<ChannelModel>> response) {
                // An HTTP error, a failed request and a null body are all reported as onFailure
                // with null call and throwable.
                if (response.errorBody() != null) {
                    callback.onFailure(null, null);
                    return;
                }

                // Channel "1" carries the stored push key. The subscribed flags for "2" and "3"
                // are set from the push scope below.
                ChannelModel newsFlash = new ChannelModel("1", PrefUtils.getPushKey(context));
                ChannelModel breakingNews = new ChannelModel("2");
                ChannelModel importantNews = new ChannelModel("3");

                String pushScope = PrefUtils.getPushScope(context);

                // Scope mapping: push_news_important gives channel 2 on and channel 3 off;
                // push_news_not_alert gives both off; any other value gives both on.
                if (pushScope.equals(context.getString(R.string.push_news_important))) {
                    breakingNews.setSubscribed(true);
                    importantNews.setSubscribed(false);
                } else if (pushScope.equals(context.getString(R.string.push_news_not_alert))) {
                    breakingNews.setSubscribed(false);
                    importantNews.setSubscribed(false);
                } else {
                    breakingNews.setSubscribed(true);
                    importantNews.setSubscribed(true);
                }

                // The body is checked only after the desired models are built; a 2xx reply with no
                // list is still treated as a failure.
                ArrayList<ChannelModel> channelList = response.body();

                if (channelList == null) {
                    callback.onFailure(null, null);
                    return;
                }

                // Each entry with id "1", "2" or "3" is compared with its desired model, and any
                // other id is skipped. The callback can fire once per matching entry, so the
                // caller may receive several results or none.
                for (ChannelModel channelModel : channelList) {
                    if (channelModel.getChannel_id().equals("1")) {

                        changeChannel(userKey, channelModel, newsFlash, callback);

                    } else if (channelModel.getChannel_id().equals("2")) {
                        changeChannel(userKey, channelModel, breakingNews, callback);

                    } else if (channelModel.getChannel_id().equals("3")) {
                        changeChannel(userKey, channelModel, importantNews, callback);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ChannelModel>> call, Throwable t) {

                // The original call and throwable are not forwarded; the caller gets nulls here as
                // well.
                callback.onFailure(null, null);

            }
        });
    }

    /**
     * Compares one server channel with its desired state using ChannelModel.equals, and sends at
     * most one open or close request for it.
     */
    private static void changeChannel(String userKey, ChannelModel channelModel,
                                      ChannelModel prefChannel,
                                      Callback<BoltzResponse> callback) {
        if (!channelModel.equals(prefChannel)) {

            // The direction comes from the desired model. Its channel id equals the server entry's
            // id because the caller matched them by id.
            if (prefChannel.isSubscribed()) {
                ApiManager.getInstance().openChannel(prefChannel.getChannel_id(), userKey, callback);
            } else {
                ApiManager.getInstance().closeChannel(prefChannel.getChannel_id(), userKey, callback);
            }
        } else {
            // A channel that already matches sends no request and is reported through onFailure
            // with null arguments, the same signal used for the errors above.
            callback.onFailure(null, null);
        }
    }
}
