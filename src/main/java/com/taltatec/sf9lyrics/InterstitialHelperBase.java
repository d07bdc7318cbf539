/*
 * Base for interstitial ad helpers. Subclasses load, show and destroy the ad and choose a RunMode;
 * show and the close callbacks decide when the caller's pending action runs and tell AdLoader the
 * interstitial is done. Static fields, shared by all helpers, hold the app context and an audio
 * item captured by AudioServiceReceiver.
 */
package com.taltatec.sf9lyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    private Runnable pendingAction;
    boolean enabled = true;

    static Context appContext = null;
    static boolean awaitingAudioItem = false;
    static AudioItem lastAudioItem = null;
    static AudioServiceReceiver audioServiceReceiver = null;
    static android.support.v4.content.LocalBroadcastManager broadcastManager = null;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (!"".equals(action)) return;

            String statusString = intent.getStringExtra("");
            // valueOf throws if the extra is missing or names no PlaybackStatus constant.
            AudioControl.PlaybackStatus playbackStatus = AudioControl.PlaybackStatus.valueOf(statusString);

            switch (playbackStatus) {
            case Preparing:
                break;
            case Stopped:
                break;
            case Playing:
                break;
            case Paused:
                // Only Paused changes state. While awaitingAudioItem is set, the broadcast's item
                // is stored and the flag cleared, so only the first Paused broadcast after the
                // flag is set is captured.
                if (awaitingAudioItem) {
                    lastAudioItem = intent.getParcelableExtra("");
                    awaitingAudioItem = false;
                }
                break;
            default:
                break;
            }
        }
    }

    protected abstract boolean isAdReady();
    protected abstract boolean isAdLoading();

    /**
     * Stores the action first. RUN_BEFORE_SHOWING runs it before showAd; RUN_AFTER_SHOWING, or a
     * showAd that returns false, runs it right after. Other modes leave it for onAdClosed or
     * onAdClosedOrFailed.
     */
    public final boolean show(Activity activity, Runnable action) {
        pendingAction = action;
        if (getDisplayMode() == RunMode.RUN_BEFORE_SHOWING) {
            runPendingAction();
            AdLoader.onInterstitialDone();
        }

        boolean shown = showAd(activity);
        if (!shown || getDisplayMode() == RunMode.RUN_AFTER_SHOWING) {
            runPendingAction();
            AdLoader.onInterstitialDone();
        }
        return shown;
    }

    protected abstract RunMode getDisplayMode();

    public String getAdUnitId() {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean showAd(Activity activity);
    protected abstract boolean loadAd(Activity activity);
    protected abstract void destroyAd();

    protected void onAdLoaded(Activity activity) {}
    protected void onAdDismissed() {}

    protected void onAdShown(Activity activity) {}

    /**
     * Runs the action and then clears it, so a second call, for example from show and then
     * onAdClosed, does nothing.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Runs the action only in the two on-closed modes, but always reports the interstitial as
     * done.
     */
    protected final void onAdClosed() {
        if (getDisplayMode() == RunMode.RUN_ON_CLOSED ||
                getDisplayMode() == RunMode.RUN_ON_CLOSED_OR_FAILED)
            runPendingAction();

        AdLoader.onInterstitialDone();
    }

    /**
     * Only RUN_ON_CLOSED_OR_FAILED runs the action here; AdLoader is told in every mode.
     */
    protected final void onAdClosedOrFailed() {
        if (getDisplayMode() == RunMode.RUN_ON_CLOSED_OR_FAILED)
            runPendingAction();

        AdLoader.onInterstitialDone();
    }
}
