/*
 * Plays a chapter's HLS video through one SimpleExoPlayer that draws into a TextureView,
 * optionally preceded by VAST linear ads played as MP4 files. setVideo either starts the main
 * video at once or hands the ad URL to VASTManager, whose callback walks the start ad breaks
 * through checkAdBreak until none remain and then calls startVideo. startLinearAd swaps in the
 * ad-specific event listener and starts two Timer-driven countdowns that post to a Handler: one
 * updates the remaining time, progress bar and quartile tracking, the other counts down to a skip
 * button. The end of an ad, a player error during an ad, or a skip click all reach startVideo
 * through AdSkipTimerTaskRunnable, which keeps the main video URL. Tapping the view toggles a
 * fading controller overlay that hides itself again SHOW_TIME ms after it has faded in.
 */
package jp.melrovio.n24.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import jp.melrovio.n24.R;
import jp.melrovio.n24.model.AdMovieLive;
import jp.melrovio.n24.util.LogicaLog;
import jp.melrovio.n24.util.LogicaLogTracker;
import jp.melrovio.n24.vast.VASTManager;
import jp.melrovio.n24.vast.VASTTrackingActionProvider;
import jp.melrovio.n24.vast.model.vast.LinearAd;
import jp.melrovio.n24.vast.model.vast.MediaFile;
import jp.melrovio.n24.vast.model.vmap.AdBreak;

public class ChapterPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Period in ms of both ad timers and also their first delay, so each tick stands for one
     * second; the skip countdown drops by one per tick.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * Length in ms of every fade-in and fade-out of the controller area and the website link area.
     */
    private static int ANIMATION_DURATION = 300;
    /**
     * Time in ms the controls stay fully visible after a fade-in ends before hideRunnable fades
     * them out.
     */
    private static int SHOW_TIME = 3000;

    private LogicaLogTracker logicaLogTracker;

    private SimpleExoPlayer simpleExoPlayer;

    private View chapterPlayerView;
    private TextureView textureView;
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private View vastLoadingShutter;

    private View chapterPlayerInnerControllerArea;
    private View chapterPlayerForward;
    private View chapterPlayerRewind;

    private ProgressBar loadingProgress;

    /**
     * False until the current source renders its first frame; guards the one-time work in
     * onRenderedFirstFrame.
     */
    private boolean isFirstRender = false;

    /**
     * Set by onPauseAdMovieTimerTask and cleared by onRestartAdMovieTimerTask, so the timers are
     * restarted only after they were paused there.
     */
    private boolean isPaused;
    /**
     * Whether the controls are shown or fading in; starts true, and the click on the whole view
     * toggles between show() and hide() from it.
     */
    private boolean isShow = true;
    private boolean isFullScreen = false;

    private OnChapterPlayerListener onChapterPlayerListener;

    // VAST
    private int playingMediaId;
    /**
     * Non-null from setVideo with an ad URL until startVideo or release, so isAdPlayingCheck is
     * also true while the VAST URL is still being checked, not only while an ad frame plays.
     */
    private VASTManager vastManager;
    /**
     * Built over vastManager in setVideo and cleared together with it; every ad event (start,
     * pause, resume, quartiles, complete, skip, click, fullscreen) is reported through it.
     */
    private VASTTrackingActionProvider vastTrackingProvider;

    /**
     * True only while an ad with a click-through plays; show() and hide() animate the website link
     * area only when it is set.
     */
    private boolean isClickable;
    private RelativeLayout vastPlayerCtrlArea;
    private FrameLayout vastPlayerWebSiteLinkArea;
    private TextView webSiteLinkTv;
    private TextView adSkipMessageTv;

    private TextView adAmountTv;
    private ProgressBar adAmountSeekBar;

    /**
     * Created in startAdMovieCountDown on the calling thread's Looper; the Timer threads post
     * their runnables through it so the views are touched on that thread. Until the first ad it is
     * null and ticks are dropped.
     */
    private Handler adMovieHandler;
    private Timer adMovieCountTimer;
    private TimerTask adMovieCountTimerTask;
    /**
     * One instance reused for every tick of the ad-movie timer, so its lastPercent survives from
     * tick to tick within one ad.
     */
    private AdMovieTimerTaskRunnable adMovieTimerTaskRunnable = new AdMovieTimerTaskRunnable();

    private Timer adSkipCounterTimer;
    private TimerTask adSkipCounterTask;
    /**
     * Kept for the view's whole life: besides the skip countdown it stores the main video URL and
     * auto-play flag used whenever an ad ends.
     */
    private ChapterPlayer.AdSkipTimerTaskRunnable adSkipTimerTaskRunnable = new AdSkipTimerTaskRunnable();

    /**
     * The ad now playing; when non-null the first rendered frame starts the skip countdown for it.
     */
    private LinearAd currentLinearAd;

    /**
     * Callbacks to the host. onComplete is sent only for the main video and onAdMovieComplete for
     * an ad that ends, fails or is skipped; onForwardSeek gets the target second, onBackSeek the
     * second before the jump.
     */
    public interface OnChapterPlayerListener {
        void onPrepared();
        void onPlay();
        void onComplete();
        void onAdMovieComplete();
        void onError(ExoPlaybackException error);
        void onRelease();
        void onPause();
        void onForwardSeek(int currentTime);
        void onBackSeek(int currentTime);
        void onClickWebSiteLink(String clickThroughUrl);
    }

    /**
     * Hides the loading shutter hideMillSec ms later on the UI thread. The early return when it is
     * already GONE keeps each further STATE_READY from posting another runnable.
     */
    private void setVastLoadingShutterHide(int hideMillSec) {
        if (vastLoadingShutter == null || vastLoadingShutter.getVisibility() == View.GONE) {
            return;
        }

        vastLoadingShutter.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vastLoadingShutter != null) {
                    vastLoadingShutter.setVisibility(View.GONE);
                }
            }
        }, hideMillSec);
    }

    /**
     * All three constructors call init(), so the layout and the player exist as soon as the view
     * is built.
     */
    public ChapterPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public ChapterPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChapterPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPlayingMediaId(int playingMediaId) {
        this.playingMediaId = playingMediaId;
    }

    public int getPlayingMediaId() {
        return playingMediaId;
    }

    /**
     * Reports whether VAST processing is active, i.e. vastManager is set, rather than whether an
     * ad frame is on screen.
     */
    public boolean isAdPlayingCheck() {
        return vastManager != null;
    }

    public void setOnChapterPlayerListener(ChapterPlayer.OnChapterPlayerListener onChapterPlayerListener) {
        this.onChapterPlayerListener = onChapterPlayerListener;
    }

    /**
     * Builds the view tree, wires the clicks and creates the single player. The player is created
     * only here, so after release() nulls it nothing in this class creates a new one.
     */
    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        chapterPlayerView = inflater.inflate(R.layout.chapter_player, this, false);
        // Inflated without attaching and then added, so the layout's root becomes the only child
        // of this FrameLayout.
        addView(chapterPlayerView);

        // The click listener sits on this whole view, so any tap on the video toggles the
        // controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ここにクリックイベント
                // 動画自体 + テクスチュア
                if (isShow) {
                    hide();
                } else {
                    show();
                }
            }
        });

        textureView = (TextureView) chapterPlayerView.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);

        vastLoadingShutter = chapterPlayerView.findViewById(R.id.vast_loading_shutter);

        chapterPlayerInnerControllerArea = chapterPlayerView.findViewById(R.id.chapter_player_inner_controller_area);
        aspectRatioFrameLayout = (AspectRatioFrameLayout) chapterPlayerView.findViewById(R.id.video_frame);

        loadingProgress = (ProgressBar) chapterPlayerView.findViewById(R.id.loading_progress_bar);

        // Any exception, such as a null indeterminate drawable, is swallowed so init() goes on;
        // the bar then keeps its default color.
        try {
            loadingProgress.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.white),
                    PorterDuff.Mode.MULTIPLY);
        } catch (Exception ignored) {
        }

        chapterPlayerForward = chapterPlayerView.findViewById(R.id.chapter_player_forward);
        chapterPlayerRewind = chapterPlayerView.findViewById(R.id.chapter_player_rewind);

        chapterPlayerForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are seconds. At 100 s of 120 s the target 130 passes the end, so the
                // player seeks to 120 and reports 120; at 50 s it seeks to and reports 80.
                double seekTime = getCurrentPosition() + 30;
                if (seekTime >= getDuration()) {
                    seekTo(getDuration());
                    if (onChapterPlayerListener != null) {
                        onChapterPlayerListener.onForwardSeek((int) getDuration());
                    }
                } else {
                    seekTo(seekTime);
                    if (onChapterPlayerListener != null) {
                        onChapterPlayerListener.onForwardSeek((int) seekTime);
                    }
                }
            }
        });

        chapterPlayerRewind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the position from before the jump, unlike forward which
                // reports the target; at 45 s it receives 45 and the player seeks to 35.
                double seekTime = getCurrentPosition();
                if (onChapterPlayerListener != null) {
                    onChapterPlayerListener.onBackSeek((int) seekTime);
                }
                seekTo(seekTime - 10);
            }
        });

        // Adaptive selection fed by a bandwidth meter lets the player switch between HLS variants
        // as measured bandwidth changes.
        final TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        // One player serves both the ads and the main video; each switch re-prepares it with a new
        // source and swaps the event listener.
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
        simpleExoPlayer.setVideoTextureView(textureView);
        // The tracker wraps the player; it gets init() and the LOADED track at the first frame of
        // each source and DISPOSE from dispose().
        logicaLogTracker = new LogicaLogTracker(simpleExoPlayer);

        simpleExoPlayer.setVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Ratio is displayed width over height: 1920x1080 with pixel ratio 1 gives about
                // 1.78; a height of 0 falls back to 1 to avoid dividing by zero.
                float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                aspectRatioFrameLayout.setAspectRatio(videoAspectRatio);
            }

            @Override
            public void onRenderedFirstFrame() {
                // isFirstRender is reset by startVideo() and startLinearAd(), so each source
                // sends onPrepared(), the "loaded" track and the skip start at most once.
                if (!isFirstRender) {
                    if (onChapterPlayerListener != null) {
                        onChapterPlayerListener.onPrepared();
                    }

                    if (logicaLogTracker != null) {
                        logicaLogTracker.init();
                        logicaLogTracker.sendTrack(LogicaLogTracker.LOADED);
                    }

                    // currentLinearAd is set only for an ad, so the skip countdown starts when the
                    // ad's first frame is on screen rather than when it is prepared.
                    if (currentLinearAd != null) {
                        startAdSkipTimerTask(COUNT_DOWN_INTERVAL, currentLinearAd);
                    }
                }
                isFirstRender = true;
            }
        });
    }

    /**
     * play() and pause() only set playWhenReady; the listener in use reports onPlay or onPause
     * when the player reaches STATE_READY.
     */
    public void play() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Sends only the DISPOSE track; release() calls it first, while the player still exists.
     */
    public void dispose() {
        if (logicaLogTracker != null) {
            logicaLogTracker.sendTrack(LogicaLogTracker.DISPOSE);
        }
    }

    /**
     * Order matters: tracking is closed, both player listeners are removed before the player is
     * released so no state callback arrives afterwards, and the player is nulled so play, seek and
     * the pending VAST callback become no-ops. Queued handler messages and both timers are then
     * cleared so no tick reaches the released player.
     */
    public void release() {
        dispose();

        if (vastTrackingProvider != null) {
            vastTrackingProvider.close();
        }

        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.setVideoListener(null);
            // NOTE: 広告時のリスナー削除
            simpleExoPlayer.removeListener(exoPlayerEventListenerForVast);
            simpleExoPlayer.removeListener(exoPlayerEventListener);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }

        if (logicaLogTracker != null) {
            logicaLogTracker.destroy();
        }

        if (onChapterPlayerListener != null) {
            onChapterPlayerListener.onRelease();
        }

        if (adMovieHandler != null) {
            adMovieHandler.removeCallbacksAndMessages(null);
        }

        vastManager = null;
        vastTrackingProvider = null;

        cancelAdMovieTimerTask();
        cancelAdSkipTimerTask();
    }

    /**
     * Seconds are converted to ms with a truncating cast; 12.3456 s becomes 12345 ms.
     */
    public void seekTo(double seekSeconds) {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.seekTo((long) (seekSeconds * 1000));
        }
    }

    /**
     * Converts the player's ms to seconds as a double; 1500 ms gives 1.5.
     */
    public double getCurrentPosition() {
        if (simpleExoPlayer != null) {
            double currentPosition = simpleExoPlayer.getCurrentPosition();
            return currentPosition == 0 ? 0 : currentPosition / 1000;
        }

        return 0;
    }

    /**
     * ms to seconds as for the position. A not-yet-known duration (C.TIME_UNSET) is divided like
     * any other value here; only the ad tick runnable screens it with checkDuration.
     */
    public double getDuration() {
        if (simpleExoPlayer != null) {
            final double duration = simpleExoPlayer.getDuration();

            return duration == 0 ? 0 : duration / 1000;
        }

        return 0;
    }

    /**
     * Reports playWhenReady, i.e. the intent to play, so it is true while buffering too; the skip
     * countdown counts only while this is true.
     */
    public boolean isPlaying() {
        return simpleExoPlayer != null ? simpleExoPlayer.getPlayWhenReady() : false;
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the controller area.
     */
    public void setForwardRewindButtonVisible(boolean isVisible) {
        if (chapterPlayerRewind != null) {
            chapterPlayerRewind.setVisibility(isVisible ? VISIBLE : GONE);
        }

        if (chapterPlayerForward != null) {
            chapterPlayerForward.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * The flag is always stored, but the VAST expand/fullscreen events go out only while a
     * tracking provider exists; a change made before an ad starts is not reported later.
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;

        if (vastTrackingProvider != null) {
            if (isFullScreen) {
                vastTrackingProvider.expand();
                vastTrackingProvider.showFullscreen();
            } else {
                vastTrackingProvider.collapse();
                vastTrackingProvider.closeFullscreen();
            }
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Passed straight to the tracker, which uses them in the tracks it sends.
     */
    public void setLogParams(JsonObject logParamsJson) {
        if (logicaLogTracker != null) {
            logicaLogTracker.setLogParams(logParamsJson);
        }
    }

    /**
     * Entry point for a new chapter: a null or empty ad URL starts the main video at once;
     * otherwise a fresh VASTManager resolves the ad URL and its callback drives the ad breaks.
     */
    public void setVideo(String videoUrl, AdMovieLive adMovieLive, boolean isAutoPlay) {
        if (simpleExoPlayer == null) {
            LogicaLog.d("Player", "null");
            return;
        }

        if (adSkipTimerTaskRunnable != null) {
            // The runnable keeps the main video's URL and auto-play flag, so that the end of an ad
            // (STATE_ENDED) or a skip click can start the main video through startMainVideo().
            adSkipTimerTaskRunnable.setVideoUrl(videoUrl);
            adSkipTimerTaskRunnable.setAutoPlay(isAutoPlay);
        }

        // Cleared for every new video; only startLinearAd() sets it again, and only when the ad
        // has a click-through.
        this.isClickable = false;

        if (adMovieLive == null || TextUtils.isEmpty(adMovieLive.url)) {
            startVideo(videoUrl, isAutoPlay);
            return;
        }
        // Current playback is paused and the loading bar shown while the VAST URL is resolved.
        showLoading();
        pause();

        // Covers the video while ads load; setVastLoadingShutterHide removes it 300 ms after the
        // player is next ready.
        vastLoadingShutter.setVisibility(VISIBLE);

        // A new manager and tracker are made on every call; any earlier ones are dropped.
        vastManager = new VASTManager(this);
        vastTrackingProvider = new VASTTrackingActionProvider(vastManager);

        // The succeed flag is not read; checkAdBreak decides from getStartAdBreak() alone.
        vastManager.checkUrl(adMovieLive.url, new VASTManager.VASTInitializedListener() {

            @Override
            public void onVASTInitialized(boolean succeed) {

                // An answer that comes after release() finds no player and is dropped.
                if (simpleExoPlayer == null) {
                    return;
                }

                checkAdBreak(videoUrl, isAutoPlay);
            }
        });
    }

    /**
     * Shows start ad breaks one after another: after each break the callback asks again, and the
     * main video starts as soon as no start break, or no manager, is left.
     */
    private void checkAdBreak(final String videoUrl, final boolean isAutoPlay) {

        // 開始時の広告枠が無ければ本編を再生する
        if (vastManager == null || vastManager.getStartAdBreak() == null) {
            startVideo(videoUrl, isAutoPlay);

            return;
        }

        final AdBreak adBreak = vastManager.getStartAdBreak();

        // The loop ends only when getStartAdBreak() returns null after a break has been shown.
        vastManager.showAdBreak(adBreak, new Runnable() {

            @Override
            public void run() {

                AdBreak nextStartAdBreak = vastManager.getStartAdBreak();

                if (nextStartAdBreak != null) {
                    checkAdBreak(videoUrl, isAutoPlay);
                } else {
                    startVideo(videoUrl, isAutoPlay);
                }
            }
        });
    }

    /**
     * Shared by the controller and link-area fade-ins; both end callbacks call endShow, whose
     * removeCallbacks leaves a single pending auto-hide.
     */
    private Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            endShow();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    /**
     * After a fade-out the controller becomes INVISIBLE, keeping its layout space, and the link
     * area GONE.
     */
    private Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            chapterPlayerInnerControllerArea.setVisibility(INVISIBLE);

            setWebSiteLinkAreaVisible(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Switches the player from ad mode to the main HLS video: ad timers stop, VAST state is
     * dropped, first-frame handling is re-armed and the main listener replaces the ad listener
     * before the new source is prepared.
     */
    private void startVideo(String videoUrl, boolean isAutoPlay) {

        // VAST
        cancelAdMovieCountDown();

        vastManager = null;
        vastTrackingProvider = null;

        // With no current ad, the first rendered frame of the main video does not start the skip
        // countdown, and show() no longer brings up the ad's link area.
        currentLinearAd = null;
        isClickable = false;

        isFirstRender = false;

        // Removing the ad listener first keeps a later STATE_ENDED of the main video from being
        // treated as an ad end.
        simpleExoPlayer.removeListener(exoPlayerEventListenerForVast);
        simpleExoPlayer.addListener(exoPlayerEventListener);

        // prepare replaces whatever source was loaded, including an ad, and starts from its
        // beginning.
        MediaSource mediaSource = getHlsMediaSource(videoUrl);
        simpleExoPlayer.prepare(mediaSource);

        if (isAutoPlay) {
            play();
        }
    }

    /**
     * The user agent comes from a freshly created WebView's settings; a WebView must be created on
     * the main thread, so this method must be called there. Load events go to a main-looper
     * Handler with no listener attached.
     */
    private HlsMediaSource getHlsMediaSource(String hlsVideoUri) {
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), new WebView(getContext()).getSettings().getUserAgentString()),
                defaultBandwidthMeter);
        // This is the MediaSource representing the media to be played.
        return new HlsMediaSource(Uri.parse(hlsVideoUri), dataSourceFactory, new Handler(Looper.getMainLooper()), null);
    }

    /**
     * Listener for the main video. isComplete keeps onComplete to one call per end; BUFFERING and
     * READY clear it, so a replay after seeking back can complete again.
     */
    private ExoPlayer.EventListener exoPlayerEventListener = new ExoPlayer.EventListener() {

        boolean isComplete;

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

            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    isComplete = false;
                    LogicaLog.d("onPlayerStateChanged", "STATE_BUFFERING : " + playWhenReady);
                    showLoading();
                    break;
                case ExoPlayer.STATE_READY:
                    isComplete = false;
                    // The VAST loading shutter disappears 300 ms after the video is ready; when it
                    // is already gone this does nothing.
                    setVastLoadingShutterHide(300);
                    LogicaLog.d("onPlayerStateChanged", "STATE_READY : " + playWhenReady);
                    hideLoading();
                    // onPlay or onPause is sent on every transition into STATE_READY, including
                    // the one after each rebuffer.
                    if (onChapterPlayerListener != null) {
                        if (playWhenReady) {
                            onChapterPlayerListener.onPlay();
                        } else {
                            onChapterPlayerListener.onPause();
                        }
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    // 広告の時のcomplete/通常の時のcompleteは別物として扱う
                    LogicaLog.d("onPlayerStateChanged", "STATE_ENDED : isComplete : " + playWhenReady + " : " + isComplete);

                    // onPlayerStateChanged also fires when only playWhenReady changes, so
                    // STATE_ENDED can be reported again; the flag stops a second onComplete.
                    if (!isComplete) {

                        isComplete = true;

                        if (logicaLogTracker != null) {
                            // A new psid is generated when the video ends so later tracking starts
                            // a new session id.
                            logicaLogTracker.generatePsid();
                        }

                        if (onChapterPlayerListener != null) {
                            onChapterPlayerListener.onComplete();
                        }
                    }

                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (onChapterPlayerListener != null) {
                onChapterPlayerListener.onError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity() {

        }
    };

    /**
     * Listener used while an ad plays. isFirstPause becomes true at the first pause, so resume()
     * is reported only after a pause has been seen and the initial start is not sent as a resume.
     */
    private ExoPlayer.EventListener exoPlayerEventListenerForVast = new ExoPlayer.EventListener() {

        boolean isComplete;
        boolean isFirstPause;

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

            switch (playbackState) {

                case ExoPlayer.STATE_IDLE:
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    isComplete = false;
                    LogicaLog.d("onPlayerStateChanged", "STATE_BUFFERING : " + playWhenReady);
                    showLoading();
                    break;
                case ExoPlayer.STATE_READY:
                    isComplete = false;
                    setVastLoadingShutterHide(300);
                    LogicaLog.d("onPlayerStateChanged", "STATE_READY : " + playWhenReady);
                    hideLoading();

                    if (adSkipTimerTaskRunnable != null) {

                        // At each READY the skippable seconds left are recomputed from the
                        // truncated position and duration; at 3.9 s of 15.2 s the values are 3 and
                        // 15.
                        int current = (int) (getCurrentPosition());
                        int duration = (int) (getDuration());

                        // setCountDownStartTime uses the LinearAd last passed to init(); without
                        // one it keeps its previous value.
                        adSkipTimerTaskRunnable.setCountDownStartTime(current, duration);
                    }

                    if (playWhenReady) {

                        if (onChapterPlayerListener != null) {
                            onChapterPlayerListener.onPlay();
                        }

                        if (vastTrackingProvider != null && isFirstPause) {
                            vastTrackingProvider.resume();
                        }
                    } else {
                        if (onChapterPlayerListener != null) {
                            onChapterPlayerListener.onPause();
                        }

                        if (vastTrackingProvider != null) {
                            vastTrackingProvider.pause();
                        }

                        isFirstPause = true;
                    }

                    break;
                case ExoPlayer.STATE_ENDED:
                    // 広告の時のcomplete/通常の時のcompleteは別物として扱う
                    LogicaLog.d("onPlayerStateChanged", "STATE_ENDED : isComplete : " + playWhenReady + " : " + isComplete);

                    // complete() is sent before startMainVideo because startVideo nulls the
                    // tracking provider; the ad ends by preparing the main video from the URL kept
                    // in the runnable.
                    if (!isComplete) {
                        isComplete = true;

                        if (vastTrackingProvider != null) {
                            vastTrackingProvider.complete();
                        }

                        if (adSkipTimerTaskRunnable != null) {
                            adSkipTimerTaskRunnable.startMainVideo();
                        }

                        if (onChapterPlayerListener != null) {
                            onChapterPlayerListener.onAdMovieComplete();
                        }
                    }

                    break;
            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // An ad file that can't be loaded or played ends the ad as its end would: the main
            // video starts and the listener is told.
            if (adSkipTimerTaskRunnable != null) {
                adSkipTimerTaskRunnable.startMainVideo();
            }

            if (onChapterPlayerListener != null) {
                onChapterPlayerListener.onAdMovieComplete();
            }
        }

        @Override
        public void onPositionDiscontinuity() {

        }
    };

    /**
     * Plays one linear ad. It needs setVideo with an ad URL to have run, since
     * vastTrackingProvider and the player are used without null checks; the ad always autoplays,
     * whatever isAutoPlay the host passed.
     */
    public void startLinearAd(final LinearAd linearAd) {

        final MediaFile mediaFile = linearAd.getAndroidMediaFile();

        LogicaLog.d("startLinearAd", "startLinearAd");

        isFirstRender = false;
        currentLinearAd = linearAd;

        // startAdMovieCountDown runs initVastLayout, which looks up webSiteLinkTv and clears its
        // click listener, so the ad's own listener can be set only afterwards.
        startAdMovieCountDown();

        // Clickable only when the ad has video clicks with a click-through; example: no
        // videoClicks gives false and the link area never appears.
        isClickable = linearAd.videoClicks != null && linearAd.videoClicks.hasClickThrough();

        LogicaLog.d("isClickable", "" + isClickable);

        if (isClickable && webSiteLinkTv != null) {
            webSiteLinkTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (vastTrackingProvider != null) {
                        vastTrackingProvider.videoClick();
                    }

                    if (onChapterPlayerListener != null) {
                        onChapterPlayerListener.onClickWebSiteLink(linearAd.videoClicks.clickThrough);
                    }
                }
            });
        }

        vastTrackingProvider.createView();
        vastTrackingProvider.start();

        // The ad listener replaces the main one so this source's end or error leads to the main
        // video instead of onComplete.
        simpleExoPlayer.removeListener(exoPlayerEventListener);
        simpleExoPlayer.addListener(exoPlayerEventListenerForVast);

        MediaSource mediaSource = getMp4MediaSource(mediaFile.uri);
        simpleExoPlayer.prepare(mediaSource);

        simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Progressive MP4 through ExtractorMediaSource with the default extractors; user agent and
     * handler are set up as for the HLS source.
     */
    private MediaSource getMp4MediaSource(String mp4VideoUri) {
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), new WebView(getContext()).getSettings().getUserAgentString()),
                defaultBandwidthMeter);
        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        return new ExtractorMediaSource(Uri.parse(mp4VideoUri),
                dataSourceFactory, extractorsFactory, new Handler(Looper.getMainLooper()), null);
    }


    /**
     * Fades the controls in from alpha 0; any pending auto-hide is removed first so it cannot cut
     * the new fade-in short.
     */
    public void show() {
        isShow = true;

        // NOTE: グレースピリオド処理
        removeCallbacks(hideRunnable);

        // The running animation is cancelled before the area is made visible, so the end callback
        // of an interrupted fade-out runs first and cannot leave it INVISIBLE.
        chapterPlayerInnerControllerArea.animate().cancel();
        chapterPlayerInnerControllerArea.setVisibility(VISIBLE);
        chapterPlayerInnerControllerArea.setAlpha(0F);
        chapterPlayerInnerControllerArea.animate().alpha(1F).setDuration(ANIMATION_DURATION).setListener(showAnimatorListener);

        // vastPlayerWebSiteLinkArea is looked up only in initVastLayout(). isClickable is true
        // only after startLinearAd() has called it, so the area is set whenever this branch runs.
        if (isClickable) {
            vastPlayerWebSiteLinkArea.animate().cancel();

            setWebSiteLinkAreaVisible(true);

            vastPlayerWebSiteLinkArea.setAlpha(0F);
            vastPlayerWebSiteLinkArea.animate().alpha(1F).setDuration(ANIMATION_DURATION).setListener(showAnimatorListener);
        }
    }

    /**
     * Auto-hide is scheduled once the fade-in ends; with the defaults the controls fade out about
     * 3.3 s after a tap (300 ms fade plus 3000 ms).
     */
    private void endShow() {
        // NOTE: グレースピリオド処理後
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIME);
    }

    /**
     * Fades the controls out; the hide listener makes them INVISIBLE at the end, and any pending
     * auto-hide is dropped since the hide is already under way.
     */
    public void hide() {
        isShow = false;

        removeCallbacks(hideRunnable);

        chapterPlayerInnerControllerArea.animate().cancel();
        chapterPlayerInnerControllerArea.setAlpha(1F);
        chapterPlayerInnerControllerArea.animate().alpha(0F).setDuration(ANIMATION_DURATION).setListener(hideAnimatorListener);

        // Without a clickable ad the link area is left as it is; it is already GONE from
        // initVastLayout or a previous hide.
        if (isClickable) {
            vastPlayerWebSiteLinkArea.animate().cancel();
            vastPlayerWebSiteLinkArea.setAlpha(1F);
            vastPlayerWebSiteLinkArea.animate().alpha(0F).setDuration(ANIMATION_DURATION).setListener(hideAnimatorListener);
        }
    }

    /**
     * Posted by endShow and removed by show() and hide(), so at most one auto-hide is pending.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void showLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(GONE);
        }
    }

    // VAST

    private void initVastLayout() {

        // Runs at every ad start and resets the ad UI: skip label to the " - " wait text on its
        // default background with no click listener and hidden, remaining time to its initial
        // text, and progress to 0.
        vastPlayerCtrlArea = (RelativeLayout) chapterPlayerView.findViewById(R.id.vast_player_inner_controller_area);

        vastPlayerWebSiteLinkArea = (FrameLayout) chapterPlayerView.findViewById(R.id.vast_player_controller_web_site_link_area);

        webSiteLinkTv = (TextView) chapterPlayerView.findViewById(R.id.vast_player_web_site_link);
        // The previous ad's click listener is cleared; startLinearAd sets a new one only when the
        // ad is clickable.
        webSiteLinkTv.setOnClickListener(null);

        setWebSiteLinkAreaVisible(false);

        adSkipMessageTv = (TextView) chapterPlayerView.findViewById(R.id.vast_player_ad_skip_message);
        adSkipMessageTv.setBackgroundResource(R.drawable.vast_player_ad_skip_back_default);
        adSkipMessageTv.setText(String.format(getResources().getString(R.string.vast_player_skip_wait_label), " - "));
        adSkipMessageTv.setOnClickListener(null);
        adSkipMessageTv.setVisibility(GONE);

        adAmountTv = (TextView) chapterPlayerView.findViewById(R.id.vast_player_amount);
        adAmountTv.setText(String.format(getResources().getString(R.string.vast_player_amount_label),
                getResources().getString(R.string.vast_player_amount_initial_time)));

        adAmountSeekBar = (ProgressBar) chapterPlayerView.findViewById(R.id.vast_player_progress_bar);
        adAmountSeekBar.setProgress(0);
    }

    private void setVastAreaVisible(boolean isVisible) {
        if (vastPlayerCtrlArea != null) {
            vastPlayerCtrlArea.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    private void setWebSiteLinkAreaVisible(boolean isVisible) {
        if (vastPlayerWebSiteLinkArea != null) {
            vastPlayerWebSiteLinkArea.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one. Both timers are cancelled first; the skip timer is started again by the ad's first
     * rendered frame.
     */
    private void startAdMovieCountDown() {

        initVastLayout();

        setVastAreaVisible(true);

        adMovieHandler = new Handler();

        cancelAdMovieTimerTask();
        cancelAdSkipTimerTask();

        startAdMovieTimerTask(COUNT_DOWN_INTERVAL);
    }

    /**
     * Hides the ad controls and stops both ad timers; runs every time the main video starts.
     */
    private void cancelAdMovieCountDown() {

        setVastAreaVisible(false);

        cancelAdMovieTimerTask();
        cancelAdSkipTimerTask();
    }

    /**
     * Per-ad start: resets the skip count and countEnd for this ad, then schedules the ticks.
     */
    public void startAdSkipTimerTask(long period, LinearAd linearAd) {

        adSkipTimerTaskRunnable.init(linearAd);

        startAdSkipTimerTask(period);
    }

    /**
     * Does nothing once the countdown has ended, so a restart after pause does not restart a skip
     * button already shown. Each call creates a new non-daemon Timer whose first tick comes one
     * period later, e.g. at 1 s.
     */
    public void startAdSkipTimerTask(long period) {

        if (adSkipTimerTaskRunnable.isCountEnd()) {
            return;
        }

        adSkipCounterTask = new TimerTask() {
            @Override
            public void run() {
                if (adMovieHandler != null) {
                    adMovieHandler.post(adSkipTimerTaskRunnable);
                }
            }
        };

        adSkipCounterTimer = new Timer(false);
        adSkipCounterTimer.scheduleAtFixedRate(adSkipCounterTask, period, period);
    }

    /**
     * Stops the timer and drops it; calling it again only re-cancels the last task, which is
     * harmless.
     */
    public void cancelAdSkipTimerTask() {
        if (adSkipCounterTimer != null) {
            adSkipCounterTimer.cancel();
            adSkipCounterTimer.purge();
            adSkipCounterTimer = null;
        }

        if (adSkipCounterTask != null) {
            adSkipCounterTask.cancel();
        }
    }

    /**
     * Resets lastPercent so the quartile events can be sent for the new run.
     */
    private void startAdMovieTimerTask(long period) {

        adMovieTimerTaskRunnable.init();

        adMovieCountTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (adMovieHandler != null) {
                    adMovieHandler.post(adMovieTimerTaskRunnable);
                }
            }
        };

        adMovieCountTimer = new Timer(false);
        adMovieCountTimer.scheduleAtFixedRate(adMovieCountTimerTask, period, period);
    }

    /**
     * ExoPlayer returns C.TIME_UNSET while the duration is unknown; ticks before it is known
     * change nothing.
     */
    private boolean checkDuration(long duration) {
        return C.TIME_UNSET != duration;
    }

    /**
     * A tick whose position in whole seconds lies past the duration is skipped.
     */
    private boolean checkCurrentPosition(int duration, int current) {
        return duration >= current;
    }

    /**
     * Formats whole seconds as mm:ss: 125 gives "02:05"; minutes are not capped, so 3600 gives
     * "60:00".
     */
    private String getMinuteSecond(int totalSecond) {

        int minute = totalSecond / 60;
        int second = totalSecond % 60;

        StringBuilder sb = new StringBuilder();

        sb.append(String.format("%02d", minute));
        sb.append(":");
        sb.append(String.format("%02d", second));

        return sb.toString();
    }

    private void cancelAdMovieTimerTask() {

        if (adMovieCountTimer != null) {
            adMovieCountTimer.cancel();
            adMovieCountTimer.purge();
            adMovieCountTimer = null;
        }

        if (adMovieCountTimerTask != null) {
            adMovieCountTimerTask.cancel();
        }
    }

    /**
     * Stops both ad timers and records the pause so onRestartAdMovieTimerTask knows to start them
     * again.
     */
    public void onPauseAdMovieTimerTask() {

        cancelAdSkipTimerTask();
        cancelAdMovieTimerTask();

        isPaused = true;
    }

    /**
     * Restarts the timers only after a pause; the skip timer stays stopped if its countdown
     * already ended.
     */
    public void onRestartAdMovieTimerTask() {
        if (isPaused) {
            startAdSkipTimerTask(COUNT_DOWN_INTERVAL);
            startAdMovieTimerTask(COUNT_DOWN_INTERVAL);

            isPaused = false;
        }
    }

    /**
     * Runs on the Handler's thread once per tick: updates the progress bar and remaining-time
     * label and sends quartile events.
     */
    private class AdMovieTimerTaskRunnable implements Runnable {

        /**
         * Highest quartile already reported: 0, 25, 50 or 75.
         */
        private float lastPercent;

        public void init() {
            lastPercent = 0;
        }

        @Override
        public void run() {

            long durationMillis;
            int current;
            int duration;

            durationMillis = simpleExoPlayer.getDuration();

            if (!checkDuration(durationMillis)) {
                return;
            }

            // Whole seconds, truncated: 15.9 s becomes 15.
            duration = (int) (durationMillis / 1000);

            current = (int) (simpleExoPlayer.getCurrentPosition() / 1000);

            if (!checkCurrentPosition(duration, current)) {
                return;
            }

            adAmountSeekBar.setMax(duration);
            adAmountSeekBar.setProgress(current);

            if (vastTrackingProvider != null) {

                // Example: 8 s of 30 s is 26.7%, so with lastPercent 0 the first quartile fires
                // and lastPercent becomes 25. One event per tick, the highest that applies: a jump
                // from 0 to 60% sends only the midpoint. A zero duration gives NaN here and no
                // event.
                float percent = current * 100.0f / duration;

                if (percent >= 75 && lastPercent <= 50) {
                    lastPercent = 75;
                    vastTrackingProvider.passedThirdQuartile();
                } else if (percent >= 50 && lastPercent <= 25) {
                    lastPercent = 50;
                    vastTrackingProvider.passedMidPoint();
                } else if (percent >= 25 && lastPercent <= 0) {
                    lastPercent = 25;
                    vastTrackingProvider.passedFirstQuartile();
                }
            }

            // Remaining seconds, clamped at 0: duration 30 and position 12 show "00:18".
            int totalSecond = duration - current;

            if (Math.signum(totalSecond) == -1.0) {
                totalSecond = 0;
            }

            adAmountTv.setText(String.format(getResources().getString(R.string.vast_player_amount_label),
                    getMinuteSecond(totalSecond)));

            // At zero the timer is cancelled, so the label stays at 00:00.
            if (totalSecond <= 0) {

                cancelAdMovieTimerTask();
            }
        }
    }

    /**
     * Holds the skip countdown for the current ad and the main video URL and auto-play flag that
     * every way out of an ad uses.
     */
    private class AdSkipTimerTaskRunnable implements Runnable {

        private String videoUrl;
        private boolean isAutoPlay;

        private LinearAd linearAd;

        private int adSkipCount;
        /**
         * Seconds left before skipping is allowed, from the ad; -1 keeps the skip message hidden.
         */
        private int countDownStartTime;

        /**
         * Set once the skip button is shown, so later calls to startAdSkipTimerTask do nothing.
         */
        private boolean countEnd;

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setAutoPlay(boolean autoPlay) {
            isAutoPlay = autoPlay;
        }

        public void setCountDownStartTime(int current, int duration) {

            if (linearAd != null) {
                this.countDownStartTime = linearAd.getLeftSkippableSecond(current, duration);
            }

        }

        public void setAdSkipCount(int count) {
            this.adSkipCount = count;
        }

        public boolean isCountEnd() {
            return countEnd;
        }

        public void setCountEnd(boolean countEnd) {
            this.countEnd = countEnd;
        }

        public AdSkipTimerTaskRunnable() {
            this.adSkipCount = 0;
            countEnd = false;
        }

        public void init(LinearAd linearAd) {

            this.linearAd = linearAd;

            setAdSkipCount(0);
            setCountEnd(false);
        }

        /**
         * Starts the main video with the URL and auto-play flag stored by the last setVideo.
         */
        public void startMainVideo() {
            startVideo(videoUrl, isAutoPlay);
        }

        // 再生中のみスキップまでの秒数を数え、0になったらスキップボタンを出す
        @Override
        public void run() {

            // Ticks while playWhenReady is false are ignored, so a paused ad holds its count.
            if (!isPlaying()) {
                return;
            }

            if (countDownStartTime == -1) {
                adSkipMessageTv.setVisibility(GONE);
            } else {
                adSkipMessageTv.setVisibility(VISIBLE);

                adSkipCount++;

                // Example: with a start of 5, ticks show 4, 3, 2, 1 and the fifth tick reaches 0
                // and turns the message into the skip button.
                int adSkipTimer = countDownStartTime - adSkipCount;

                if (Math.signum(adSkipTimer) == -1.0) {
                    adSkipTimer = 0;
                }

                adSkipMessageTv.setText(String.format(getResources().getString(R.string.vast_player_skip_wait_label), String.valueOf(adSkipTimer)));
                if (adSkipTimer <= 0) {
                    adSkipMessageTv.setBackgroundResource(R.drawable.vast_player_ad_skip_back);
                    adSkipMessageTv.setText(getResources().getString(R.string.vast_player_skip_label));
                    adSkipMessageTv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // skip() is sent before startMainVideo because startVideo nulls the
                            // tracking provider.
                            if (vastTrackingProvider != null) {
                                vastTrackingProvider.skip();
                            }

                            startMainVideo();

                            if (onChapterPlayerListener != null) {
                                onChapterPlayerListener.onAdMovieComplete();
                            }
                        }
                    });

                    // The countdown is over: the timer stops and countEnd blocks restarts.
                    cancelAdSkipTimerTask();

                    setCountEnd(true);
                }
            }
        }
    }

}
