/*
 * Base for interstitial ad helpers. show() stores an action and runs it once, at the point chosen
 * by the subclass's getState(): before the ad, after it, when the host stops, or on failure. Each
 * run is followed by a banner refresh. Subclasses supply readiness, display and dismissal; the
 * static fields and the nested receiver keep an audio item taken from playback broadcasts.
 */
package com.mivorio.dev680484.app766044;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioItem currentAudio;
    static boolean awaitingAudioItem = false;
    boolean resumeEnabled = true;
    private Runnable pendingAction = null;

    /**
     * Clearing the action after running it means no later hook can run it a second time.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isReady();

    protected abstract boolean canShowFor(Activity activity);

    /**
     * With BEFORE_SHOW the action runs before showAd. If the ad is not shown, the action runs
     * anyway regardless of timing, and a BEFORE_SHOW action is not repeated because it was already
     * cleared. Returns whether showAd reported success.
     */
    public final boolean show(Activity activity, Runnable action) {
        pendingAction = action;
        if (getState() == ActionTiming.BEFORE_SHOW) {
            runPendingAction();
            AdBanner.refresh();
        }

        boolean shown = showAd(activity);
        if (!shown || getState() == ActionTiming.AFTER_SHOW) {
            runPendingAction();
            AdBanner.refresh();
        }

        return shown;
    }

    protected abstract boolean isEnabled(Context context);

    protected abstract int getState();

    /**
     * Runs the action only for the ON_STOP and ON_STOP_OR_FAILURE timings, but refreshes the
     * banner in every case.
     */
    protected final void onHostStopped() {
        if (getState() == ActionTiming.ON_STOP || getState() == ActionTiming.ON_STOP_OR_FAILURE) {
            runPendingAction();
        }
        AdBanner.refresh();
    }

    protected final void onFailed() {
        if (getState() == ActionTiming.ON_STOP_OR_FAILURE) {
            runPendingAction();
        }
        AdBanner.refresh();
    }

    protected abstract boolean showAd(Activity activity);

    protected abstract void dismiss();

    protected void onHostPaused(Activity activity) {
    }

    public String getPlacementKey() {
        return "developer_forgot_about_this_one";
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"".equals(intent.getAction())) {
                return;
            }

            String state = intent.getStringExtra("");

            // Enum.valueOf throws for a missing or unknown state name.
            PlaybackStates.PlaybackState playbackState =
                    PlaybackStates.PlaybackState.valueOf(state);

            switch (playbackState) {
                case Paused: {
                    // Only the first Paused broadcast after awaitingAudioItem is set records the
                    // item, because the flag is cleared here.
                    if (awaitingAudioItem) {
                        currentAudio = intent.getParcelableExtra("");
                        awaitingAudioItem = false;
                    }
                    break;
                }
            }
        }
    }
}
