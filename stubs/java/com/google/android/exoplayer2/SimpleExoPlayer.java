/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.SimpleExoPlayer: a plain player
 * that decodes nothing. prepare() fetches the media on a background thread (BUFFERING), then
 * reports the first frame and READY; the position runs on the main thread's clock
 * (SystemClock) while playWhenReady is set; seekTo moves it; STATE_ENDED comes when it reaches
 * the duration. A media that can't be fetched or read is a player error.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    // iteration works on a snapshot, so a listener may add or remove listeners while it is called
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private TextureView textureView;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    // the position was positionMs at the time positionAt (SystemClock.elapsedRealtime)
    private long positionMs;
    private long positionAt;
    // counts prepare/release calls, so the result of an earlier load is dropped
    private int loadCount;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (playbackState == STATE_READY && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
                setPosition(durationMs);
                setState(STATE_ENDED);
            } else {
                scheduleEndCheck();
            }
        }
    };

    SimpleExoPlayer() {
    }

    /** Nothing is drawn into it. */
    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int load = ++loadCount;
        handler.removeCallbacks(endCheck);
        synchronized (this) {
            durationMs = C.TIME_UNSET;
        }
        setPosition(0);
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = C.TIME_UNSET;
                Exception failure = null;
                try {
                    duration = mediaSource.load();
                } catch (Exception e) {
                    failure = e;
                }
                final long loaded = duration;
                final Exception error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount) {
                            loaded(loaded, error);
                        }
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private void loaded(long duration, Exception error) {
        if (error != null) {
            setState(STATE_IDLE);
            ExoPlaybackException exception = new ExoPlaybackException(error);
            for (EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            return;
        }
        synchronized (this) {
            durationMs = duration;
        }
        // a seek made while buffering stays, within the media
        setPosition(getCurrentPosition());
        // as in ExoPlayer, the first frame is out before the player reports READY
        if (videoListener != null) {
            videoListener.onRenderedFirstFrame();
        }
        setState(STATE_READY);
        scheduleEndCheck();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        synchronized (this) {
            positionMs = getCurrentPosition();
            positionAt = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEndCheck();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        setPosition(positionMs);
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState == STATE_ENDED && getCurrentPosition() < durationMs) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && playbackState == STATE_READY) {
            position += SystemClock.elapsedRealtime() - positionAt;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    public void release() {
        loadCount++;
        handler.removeCallbacks(endCheck);
        listeners.clear();
        videoListener = null;
        textureView = null;
        playWhenReady = false;
        playbackState = STATE_IDLE;
    }

    private synchronized void setPosition(long position) {
        position = Math.max(0, position);
        positionMs = durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        positionAt = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        synchronized (this) {
            positionMs = getCurrentPosition();
            positionAt = SystemClock.elapsedRealtime();
            playbackState = state;
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** The end of a media with a duration: at once when the position is there, else when it will be. */
    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (playbackState != STATE_READY || durationMs == C.TIME_UNSET) {
            return;
        }
        long left = durationMs - getCurrentPosition();
        if (left <= 0) {
            handler.post(endCheck);
        } else if (playWhenReady) {
            handler.postDelayed(endCheck, left);
        }
    }
}
