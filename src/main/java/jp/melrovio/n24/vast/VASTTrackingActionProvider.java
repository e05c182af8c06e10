/*
 * Gives the ad player one method per VAST tracking event. Each one forwards to VASTManager, which
 * sends the URLs that the current creative lists for that event, so calls made before an ad has
 * started send nothing.
 */
package jp.melrovio.n24.vast;

import jp.melrovio.n24.vast.model.TrackingEvent;

public class VASTTrackingActionProvider {

    /**
     * Every method dereferences this, so the constructor needs a non-null manager.
     */
    private VASTManager vastManager;

    public VASTTrackingActionProvider(VASTManager vastManager) {
        this.vastManager = vastManager;
    }

    public void createView() {
        vastManager.sendTrackingEvent(TrackingEvent.CreativeView);
    }

    public void pause() {
        vastManager.sendTrackingEvent(TrackingEvent.Pause);
    }

    public void showFullscreen() {
        vastManager.sendTrackingEvent(TrackingEvent.Fullscreen);
    }

    public void closeFullscreen() {
        vastManager.sendTrackingEvent(TrackingEvent.ExitFullscreen);
    }

    public void start() {
        vastManager.sendTrackingEvent(TrackingEvent.Start);
    }

    public void passedFirstQuartile() {
        vastManager.sendTrackingEvent(TrackingEvent.FirstQuartile);
    }

    public void passedMidPoint() {
        vastManager.sendTrackingEvent(TrackingEvent.Midpoint);
    }

    public void passedThirdQuartile() {
        vastManager.sendTrackingEvent(TrackingEvent.ThirdQuartile);
    }

    public void acceptInvitation() {
        vastManager.sendTrackingEvent(TrackingEvent.AcceptInvitation);
    }

    public void acceptInvitationLinear() {
        vastManager.sendTrackingEvent(TrackingEvent.AcceptInvitationLinear);
    }

    public void close() {
        vastManager.sendTrackingEvent(TrackingEvent.Close);
    }

    public void closeLinear() {
        vastManager.sendTrackingEvent(TrackingEvent.CloseLinear);
    }

    public void complete() {
        vastManager.sendTrackingEvent(TrackingEvent.Complete);
    }

    public void collapse() {
        vastManager.sendTrackingEvent(TrackingEvent.Collapse);
    }

    public void mute() {
        vastManager.sendTrackingEvent(TrackingEvent.Mute);
    }

    public void unmute() {
        vastManager.sendTrackingEvent(TrackingEvent.Unmute);
    }

    public void skip() {
        vastManager.sendTrackingEvent(TrackingEvent.Skip);
    }

    public void expand() {
        vastManager.sendTrackingEvent(TrackingEvent.Expand);
    }

    /**
     * Passes the playback time in milliseconds along with the Progress event.
     */
    public void progress(int timeMillis) {
        vastManager.sendTrackingEvent(TrackingEvent.Progress, timeMillis);
    }

    public void resume() {
        vastManager.sendTrackingEvent(TrackingEvent.Resume);
    }

    public void rewind() {
        vastManager.sendTrackingEvent(TrackingEvent.Rewind);
    }

    /**
     * Clicks take a separate path: they send all click-tracking and custom-click URLs of the
     * current creative rather than a TrackingEvent.
     */
    public void videoClick() {
        vastManager.sendVideoTrackingEvent();
    }
}
