/*
 * Loads an ad schedule and uses it to decide when the ChapterPlayer should stop content and play a
 * linear ad. The schedule is either a VMAP document or a single VAST ad wrapped into one. checkUrl
 * or setVMAP fills vmap and reports through VASTInitializedListener. After that, checkAdBreak and
 * checkEndAdBreak pick a break by playback time, showAdBreak pulls its ad and starts a playable
 * creative, and the tracking methods send the VAST tracking URLs of the current break or creative.
 * vmap, currentAdBreak and currentCreative are the state shared by these calls, and reset() clears
 * all three.
 */
package jp.melrovio.n24.vast;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.vast.model.TrackingEvent;
import jp.melrovio.n24.vast.model.vast.Ad;
import jp.melrovio.n24.vast.model.vast.Creative;
import jp.melrovio.n24.vast.model.vast.MediaFile;
import jp.melrovio.n24.vast.model.vast.Tracking;
import jp.melrovio.n24.vast.model.vast.VAST;
import jp.melrovio.n24.vast.model.vast.VideoClicks;
import jp.melrovio.n24.vast.model.vmap.AdBreak;
import jp.melrovio.n24.vast.model.vmap.VMAP;
import jp.melrovio.n24.vast.xml.XMLDomParseException;
import jp.melrovio.n24.vast.xml.XMLObject;
import jp.melrovio.n24.widget.ChapterPlayer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VASTManager {
    /**
     * Reports true once a schedule has been stored. It reports false on any load failure, and in
     * that case an earlier vmap stays in place.
     */
    public static interface VASTInitializedListener {
        void onVASTInitialized (boolean succeeded);
    }

    private static final String TAG = VASTManager.class.getSimpleName();

    private ChapterPlayer player;
    /**
     * Null until a load succeeds and again after reset(); isInitialized() reads it.
     */
    private VMAP vmap;
    /**
     * The break whose start tracking was last sent. It lets AdBreakStart go out once per break,
     * and AdBreakEnd go out when no break follows.
     */
    private AdBreak currentAdBreak;
    /**
     * The creative of the ad now or last shown. All creative tracking and the click link come from
     * it.
     */
    private Creative currentCreative;


    public VASTManager(ChapterPlayer player) {
        this.player = player;

    }

    /**
     * Fetches the URL asynchronously and picks the root element by name. A VMAP root is used as
     * is; a VAST root or the legacy VideoAdServingTemplate root is wrapped into a VMAP.
     * Non-success responses, an empty body, a missing root, parse and read errors and network
     * failures all report false.
     */
    public void checkUrl(String url, final VASTInitializedListener listener) {
        LogicaApi.requestVastUrl(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        XMLObject xmlObject = new XMLObject(response.body().string(), null);
                        if(xmlObject.has("VMAP")) {
                            Log.i(TAG,"is VMAP tag");
                            vmap = new VMAP(xmlObject.getXMLObject("VMAP"));
                        } else {
                            VAST vast;
                            if(xmlObject.has("VAST")) {
                                Log.i(TAG,"is VAST tag");
                                vast = new VAST(xmlObject.getXMLObject("VAST"));
                            } else if(xmlObject.has("VideoAdServingTemplate")) {
                                Log.i(TAG, "is VAST(regacy) tag");
                                vast = new VAST(xmlObject.getXMLObject("VideoAdServingTemplate"));
                            } else {
                                throw new XMLDomParseException("no VAST/VMAP tag found. (" + response + ")");
                            }

                            vmap = new VMAP(vast);
                        }
                        if(listener != null) {
                            listener.onVASTInitialized(true);
                        }
                    } catch (XMLDomParseException | IOException e) {
                        e.printStackTrace();
                        if(listener != null) {
                            listener.onVASTInitialized(false);
                        }
                    }
                } else if(listener != null) {
                    listener.onVASTInitialized(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(listener != null) {
                    listener.onVASTInitialized(false);
                }
            }
        });
    }

    /**
     * Stores the schedule at once but reports success later, through a Handler posted on the
     * calling thread's looper, so the caller's following code runs first. new Handler() needs that
     * thread to have a looper.
     */
    public void setVMAP(VMAP vmap, final VASTInitializedListener listener) {
        this.vmap = vmap;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVASTInitialized(true);
                }
            }
        });
    }

    /**
     * Only Linear breaks are handled; any other type runs failedCallback at once. For a Linear
     * break, content is paused behind a loading view until the pulled ad either starts or a
     * failure path resumes content.
     */
    public void showAdBreak(final AdBreak adBreak, final Runnable failedCallback) {
        switch (adBreak.breakType) {
            case Linear:
                currentAdBreak = adBreak;
                player.pause();
                player.showLoading();
                // The pull answers later. Each path below ends either in startLinearAd or in
                // play() with the loading view hidden.
                adBreak.adSource.pullAd(new Ad.OnAdPullListener() {
                    @Override
                    public void onAdPulled(Ad ad, boolean succeed) {
                        // An answer that comes after the player has dropped this manager (release())
                        // is dropped too: no impression, no ad on the released player.
                        if (!player.isAdPlayingCheck()) {
                            return;
                        }
                        Log.d("onAdPulled", "onAdPulled1");
                        // A failed pull marks the whole break as appeared, runs failedCallback and
                        // resumes content. The same happens below for an ad without InLine or
                        // without a linear creative.
                        if (!succeed) {                        //再生終了
                            adBreak.setAppeared();
                            if (failedCallback != null) {
                                failedCallback.run();
                            }
                            player.play();
                            player.hideLoading();
                            return;
                        }
                        Log.d("onAdPulled", "onAdPulled2");
                        if ((ad == null) || !ad.hasInLine()) {  //再生終了
                            adBreak.setAppeared();
                            if (failedCallback != null) {
                                failedCallback.run();
                            }
                            player.play();
                            player.hideLoading();
                            return;
                        }
                        Log.d("onAdPulled", "onAdPulled3");
                        Creative creative = ad.inline.getNextLinearCreative();
                        if (creative == null) {                 //LinearAdなし
                            Log.i(TAG, "LinearAd not found");
                            adBreak.setAppeared();
                            player.hideLoading();
                            if (failedCallback != null) {
                                failedCallback.run();
                            }
                            player.play();
                            player.hideLoading();
                            return;
                        }
                        Log.d("onAdPulled", "onAdPulled4");
                        // The creative is marked before it plays. When no other linear creative
                        // remains the break is marked too; otherwise the break stays unmarked.
                        creative.setAppeared();
                        if (ad.inline.getNextLinearCreative() == null) {
                            adBreak.setAppeared(); // 全Creative表示完了
                            Log.i(TAG, "Adbreak 全Creatvive表示完了");
                        } else {
                            Log.i(TAG, "Adbreak Creative残あり");
                        }
                        //表示対象のLinearが出てきたのでMediaFileが再生可能（presentable）か判定していく。
                        Log.d("onAdPulled", "onAdPulled5");
                        // Without an Android media file, failedCallback runs and content resumes;
                        // currentCreative keeps its old value.
                        MediaFile media = creative.linearAd.getAndroidMediaFile();
                        if (media != null) {                            //再生開始
                            // Impressions go out before the ad starts. currentCreative is set
                            // before startLinearAd, so tracking events from the ad's playback go
                            // to this creative.
                            sendImpressions(ad);
                            Log.i(TAG, "play media URI: " + media.uri);
                            currentCreative = creative;
                            if (player != null) {
                                player.startLinearAd(creative.linearAd);
                            } else {
                                if (failedCallback != null) {
                                    failedCallback.run();
                                }
                            }
                        } else {                                        //再生終了
                            Log.d("onAdPulled", "onAdPulled6");
                            Log.i(TAG, "playable media file not found");
                            if (failedCallback != null) {
                                failedCallback.run();
                            }
                            player.hideLoading();
                            player.play();
                        }
                    }
                });
                break;
            default:
                if (failedCallback != null) {
                    failedCallback.run();
                }
                break;
        }
    }

    /**
     * Sends one request per impression of the InLine; an ad without InLine sends none.
     */
    private void sendImpressions(Ad ad) {
        if ((ad == null) || !ad.hasInLine()) {
            return;
        }
        Log.i(TAG, "send tracking:" + ad.inline.impressions.size() + " Impressions");
        for (Tracking tracking : ad.inline.impressions) {
            sendTracking(tracking);
        }
    }



    //表示すべきAdBreakがあったらADを再生してtrue
    public boolean checkAdBreak(int currentTimeMs, int durationMs, Runnable adLoadFailedCallback) {
        // Returns true as soon as a break is handed to showAdBreak, before its ad is pulled, so a
        // later failure is reported only through adLoadFailedCallback. Example: three calls that
        // find break A, then A again, then none send AdBreakStart once, then nothing, then
        // AdBreakEnd for A, and currentAdBreak ends up null.
        if (vmap != null) {
            AdBreak adBreak = vmap.getNextLinearAdBreak(currentTimeMs, durationMs);
            if (adBreak != null && player != null) {
                if(adBreak != currentAdBreak) {
                    currentAdBreak = adBreak;
                    sendAdBreakTrackingEvent(TrackingEvent.AdBreakStart);
                }
                showAdBreak(adBreak, adLoadFailedCallback);
                return true;
            } else {
                if(currentAdBreak != null) {
                    sendAdBreakTrackingEvent(TrackingEvent.AdBreakEnd);
                }
                currentAdBreak = null;
            }
        }
        return false;
    }


    /**
     * Only looks up the start break; nothing is tracked or shown here.
     */
    public AdBreak getStartAdBreak() {
        return vmap != null ? vmap.getStartLinearAdBreak() : null;
    }

    /**
     * Same start and end tracking as checkAdBreak, for the break after content; player is not
     * checked here.
     */
    public boolean checkEndAdBreak(Runnable adFailedCallback) {
        if (vmap != null) {
            AdBreak adBreak = vmap.getEndAdBreak();
            if (adBreak != null) {
                if(adBreak != currentAdBreak) {
                    currentAdBreak = adBreak;
                    sendAdBreakTrackingEvent(TrackingEvent.AdBreakStart);
                }
                showAdBreak(adBreak, adFailedCallback);
                return true;
            } else {
                if(currentAdBreak != null) {
                    sendAdBreakTrackingEvent(TrackingEvent.AdBreakEnd);
                }
                currentAdBreak = null;
            }
        }
        return false;
    }

    public boolean isInitialized() {
        return vmap != null;
    }

    /**
     * Reads currentAdBreak, which is why callers set it before sending AdBreakStart and clear it
     * only after AdBreakEnd. With no current break, nothing is sent.
     */
    private void sendAdBreakTrackingEvent(TrackingEvent event) {
        if (currentAdBreak != null) {
            List<Tracking> tracks = currentAdBreak.getTracking(event);
            for (Tracking t : tracks) {
                sendTracking(t);
            }
        }
    }

    /**
     * Sends every click-tracking and custom-click URL of the current creative. Before any creative
     * has started, it sends nothing.
     */
    public void sendVideoTrackingEvent() {
        if (currentCreative != null) {
            VideoClicks videoClicks = currentCreative.linearAd.videoClicks;
            if (videoClicks != null) {
                for (Tracking t : videoClicks.clickTrackings) {
                    sendTracking(t);
                }
                for (Tracking t : videoClicks.customClicks) {
                    sendTracking(t);
                }
            }
        }
    }

    /**
     * Null when there is no creative, linear ad or VideoClicks; otherwise the click-through URL.
     */
    public String getCurrentVideoClickLink() {
        return (currentCreative != null && currentCreative.linearAd != null && currentCreative.linearAd.videoClicks != null) ? currentCreative.linearAd.videoClicks.clickThrough : null;
    }

    public void sendTrackingEvent(TrackingEvent event) {
        sendTrackingEvent(event, -1);
    }

    /**
     * Sends every tracking URL listed for the event on the current creative's linear ad. It does
     * nothing until showAdBreak has started an ad, or after reset().
     */
    public void sendTrackingEvent(TrackingEvent event, int progressTimeMillis) {
        if (currentCreative != null) {
            List<Tracking> tracks = currentCreative.linearAd.getTracking(event);
            for (Tracking t : tracks) {
                sendTracking(t);
            }
        }
    }

    public VMAP getVMAP() {
        return vmap;
    }

    /**
     * Afterwards isInitialized() is false, and the tracking methods send nothing until a new
     * schedule loads and an ad starts.
     */
    public void reset() {
        vmap = null;
        currentAdBreak = null;
        currentCreative = null;
    }

    /**
     * A null tracking or an empty URI is skipped, and the reply is not read.
     */
    public void sendTracking(Tracking tracking) {
        if (tracking != null && !TextUtils.isEmpty(tracking.uri)) {
            LogicaApi.requestVastTrackingUrl(tracking.uri, trackingCallback);
        }
    }

    private Callback<ResponseBody> trackingCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

        }
    };
}
