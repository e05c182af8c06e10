/*
 * Reports the viewing of one ExoPlayer session to a tracker service. A listener on the player
 * turns state changes into play, pause, ended and dispose events. A one-minute timer sends a
 * beacon, and a one-second timer sends the 25, 50 and 75 percent milestones. Every request starts
 * from one base map of viewer ids, a session id (psid) and the caller's parameters from
 * setLogParams. init() must be called to start the timers; an ended playback stops them and draws
 * a new psid. Play time is summed across play and pause pairs and sent as pt.
 */
package jp.melrovio.n24.util;

import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.melrovio.n24.api.Logica;
import jp.melrovio.n24.api.LogicaTrackerApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogicaLogTracker {
    public static final String TOKEN_KEY = "token";
    public static final String TOKEN_VALUE = "YOUR_TRACKER_TOKEN";

    public static final String VUID = "vuid";
    public static final String DSID = "dsid";
    public static final String PSID = "psid";
    public static final String S = "s";
    public static final String PT = "pt";
    public static final String EVENT = "event";
    public static final String PERCENTAGE = "percentage";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String ENDED = "ended";
    public static final String DISPOSE = "dispose";
    public static final String MILESTONE = "milestone";
    public static final String LOADED = "loaded";

    /**
     * Extra request parameters from setLogParams, already flattened to strings. This is null until
     * set, or after a conversion failure. They are added last, so they override base keys of the
     * same name.
     */
    private HashMap<String, String> logParams;
    /**
     * Set to null by destroy(); the timer tasks and sendTrack copy it to a local before use.
     */
    private SimpleExoPlayer logicaPlayer;
    private Timer beaconTimer, mileStoneTimer;
    private String psid;
    /**
     * Start of the current playing stretch. It is only read while isPlaying is true.
     */
    private Date playingStartDate;
    /**
     * Seconds summed over all finished playing stretches since the last ENDED or destroy(). The
     * running total goes out as pt.
     */
    private long playingSeconds; //再生時間
    /**
     * Rounded progress at which the last milestone was sent. Each milestone is sent only while
     * this is below its threshold.
     */
    private double playedPercentage; //再生進行率 (　 0.25, 0.50, 0.75　)

    public LogicaLogTracker(SimpleExoPlayer logicaPlayer){
        this.logicaPlayer = logicaPlayer;
        // Only onPlayerStateChanged acts; the other callbacks are empty.
        logicaPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch(playbackState){
                    case ExoPlayer.STATE_BUFFERING:
                        break;
                    // ENDED is sent before DISPOSE. ENDED closes the playing stretch, sends pt and
                    // resets the counters, so DISPOSE carries no pt. Both events share the old
                    // psid; stopBeacon then draws a new one for the next session.
                    case ExoPlayer.STATE_ENDED:
                        sendTrack(ENDED);
                        sendTrack(DISPOSE);
                        stopBeacon();
                        break;
                    case ExoPlayer.STATE_IDLE:
                        break;
                    // Each READY report is read by playWhenReady: false sends PAUSE and true sends
                    // PLAY. A repeated PLAY while already playing keeps the first start time.
                    case ExoPlayer.STATE_READY:
                        if(!playWhenReady){
                            sendTrack(PAUSE);
                        }else{
                            sendTrack(PLAY);
                        }
                        break;
                    default:

                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    /**
     * Replaces any earlier parameters. A conversion failure leaves logParams null, so later
     * requests carry only the base keys.
     */
    public void setLogParams(JsonObject logParamsObject) {
        logParams = getRequestHashMap(logParamsObject);
    }


    /**
     * Must be called after construction for beacons and milestones to run. Calling it again
     * cancels and restarts both schedules.
     */
    public void init() {
        startTimer();
    }

    /**
     * Runs after playback ends: it draws a fresh psid for the next session, and no timer ticks run
     * until init() is called again.
     */
    private void stopBeacon(){
        generatePsid();
        stopTimer();
    }


    /**
     * Does nothing for a timer that is already null. cancel stops future runs, and purge drops the
     * cancelled tasks from each queue.
     */
    private void stopTimer() {
        if (beaconTimer != null) {
            beaconTimer.cancel();
            beaconTimer.purge();
            beaconTimer = null;
        }

        if (mileStoneTimer != null) {
            mileStoneTimer.cancel();
            mileStoneTimer.purge();
            mileStoneTimer = null;
        }
    }

    /**
     * Both timers run their tasks on their own background threads. The beacon first fires after 60
     * s, then every 60 s; the milestone check runs every second.
     */
    private void startTimer() {
        stopTimer();
        beaconTimer = new Timer();
        beaconTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The beacon carries the base keys plus s, the position in whole seconds, but only
                // when that is not 0. For example, a position of 125400 ms gives s=125.
                HashMap<String, String> param = getDefaultParam();
                // Read once: destroy() on the main thread may null the field between the reads.
                SimpleExoPlayer player = logicaPlayer;
                if (player != null && player.getCurrentPosition() != 0) {
                    int progress = (int) player.getCurrentPosition() / 1000;
                    if (progress != 0) {
                        param.put(S, String.valueOf(progress));
                    }
                }

                LogicaLog.d("send_beacon_params", param.toString());
                LogicaTrackerApi.logBeacon(param, logTrackerCallBack);
            }
        }, 60000, 60000);

        mileStoneTimer = new Timer();
        mileStoneTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SimpleExoPlayer player = logicaPlayer;
                if (player != null) {
                    // Both values are cut to whole seconds before the division, so under one
                    // second of position or duration no milestone is checked. Example: 76 s of 100
                    // s gives 0.76, which passes 0.75 while playedPercentage is 0. That sends "75"
                    // and sets playedPercentage to 0.76, after which the 50 and 25 branches stay
                    // false until ENDED or destroy().
                    double current = player.getCurrentPosition() / 1000;
                    double duration = player.getDuration() / 1000;
                    if (current != 0 && duration != 0) {
                        double percentage_big = current / duration;
                        double percentage = new BigDecimal(percentage_big).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // The thresholds are checked from highest to lowest, so one tick sends at
                        // most one milestone.
                        if (percentage > 0.75 && playedPercentage < 0.75) {
                            playedPercentage = percentage;
                            sendTrack(MILESTONE, "75");
                        } else if (percentage > 0.50 && playedPercentage < 0.50) {
                            playedPercentage = percentage;
                            sendTrack(MILESTONE, "50");
                        } else if (percentage > 0.25 && playedPercentage < 0.25) {
                            playedPercentage = percentage;
                            sendTrack(MILESTONE, "25");
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Entry point for events without a percentage; the empty string keeps the percentage key out
     * of the map.
     */
    public void sendTrack(String event) {
        sendTrack(event, "");
    }

    /**
     * Builds the base map, adds s and event, and updates the play-time state before sending.
     */
    private void sendTrack(String event, String percentage) {
        HashMap<String, String> param = getDefaultParam();
        SimpleExoPlayer player = logicaPlayer;
        if (player != null && player.getCurrentPosition() != 0) {
            int progress = (int) player.getCurrentPosition() / 1000;
            if (progress != 0) {
                param.put(S, String.valueOf(progress));
            }
        }
        param.put(EVENT, event);

        // Closing events add pt only while a playing stretch is open. The stretch length in whole
        // seconds is added to playingSeconds, and the running total is sent. Example: play 30 s
        // then pause gives pt=30; play 20 s more then pause gives pt=50.
        if (PAUSE.equals(event) || ENDED.equals(event) || DISPOSE.equals(event)) {
            if (isPlaying) {
                isPlaying = false;
                try{
                    if(playingStartDate != null) {
                        playingSeconds += (new Date().getTime() - playingStartDate.getTime()) / 1000;  //msec → sec
                        if(playingSeconds > 0)
                            param.put(PT, String.valueOf(playingSeconds));
                    }
                }catch(Exception e){

                }
            }
        } else if (PLAY.equals(event)) {
            if (!isPlaying) {
                isPlaying = true;
                playingStartDate = new Date();
            }
        }

        // ENDED clears the totals after pt has been added, so the next playback counts time and
        // milestones from zero.
        if (ENDED.equals(event)) {
            playingStartDate = null;
            playingSeconds = 0;
            playedPercentage = 0;
        }

        if (!TextUtils.isEmpty(percentage)) {
            param.put(PERCENTAGE, percentage);
        }

        LogicaLog.d("send_track_params", param.toString());
        LogicaTrackerApi.logTrack(param, logTrackerCallBack);
    }

    /**
     * Base keys are vuid and dsid from preferences (only when Logica has a context), the psid
     * (created on first use) and the token. logParams goes in last and overrides any of these that
     * share a key.
     */
    private HashMap<String, String> getDefaultParam() {
        HashMap<String, String> values = new HashMap<>();
        if (Logica.getContext() != null) {
            values.put(VUID, PreferenceUtil.getVUID(Logica.getContext()));
            values.put(DSID, PreferenceUtil.getDSID(Logica.getContext()));
        }
        values.put(PSID, getPsid());
        values.put(TOKEN_KEY, TOKEN_VALUE);
        if (logParams != null && !logParams.isEmpty()) {
            values.putAll(logParams);
        }
        return values;
    }


    /**
     * Creates the psid lazily, so the first request fixes it until generatePsid, an ended playback
     * or destroy() changes it.
     */
    public String getPsid() {
        if (TextUtils.isEmpty(psid)) {
            psid = generatePsid();
        }
        return psid;
    }

    /**
     * Builds 32 hex digits from a random UUID without its dashes, and also stores the result as
     * the current session id.
     */
    public String generatePsid() {
        UUID randomUuid = UUID.randomUUID();
        psid = randomUuid.toString().replace("-", "");
        return psid;
    }


    /**
     * Stops the timers and drops the player, parameters, psid and counters. The listener stays on
     * the player, so later player events still reach sendTrack, which then sends no s.
     */
    public void destroy() {
        stopTimer();
        logicaPlayer = null;
        logParams = null;
        playingStartDate = null;
        psid = null;
        playingSeconds = 0;
        playedPercentage = 0;
    }

    private boolean isPlaying = false;
    /**
     * The tracker's replies are not read.
     */
    private Callback<JsonElement> logTrackerCallBack = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {

        }
    };

    /**
     * Turns the caller's JSON into a flat string map. Arrays become comma-joined strings written
     * back into the same JsonObject, so the caller's object changes too: {"tags":["a","b"]}
     * becomes "tags":"a,b". Gson then reads the object as String to String. Any exception or
     * error, including a null argument, yields null.
     */
    private HashMap<String, String> getRequestHashMap(JsonObject params) {
        //Jsonの配列はカンマ区切りの文字列に変換しておく。
        HashMap<String, String> retMap = null;

        try{
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                String key = entry.getKey();
                JsonElement object = entry.getValue();
                if (object.isJsonArray()) {
                    JsonArray jsonArray = object.getAsJsonArray();

                    StringBuilder keywords = new StringBuilder();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonElement element = jsonArray.get(i);
                        if (keywords.length() == 0) {
                            keywords.append(element.getAsString());
                        } else {
                            keywords.append("," + element.getAsString());
                        }
                    }
                    // An empty array is left in place unchanged.
                    if (keywords.length() > 0) {
                        params.addProperty(key, keywords.toString());
                    }
                }
            }

            Gson gson = new Gson();
            retMap = gson.fromJson(params.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }catch(Exception e){

        }catch(Throwable e){

        }

        return retMap;

    }
}
