package com.mivorio.dev680484.app766044;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens as the action of the interstitial, at the time the interstitial picks.
 */
public final class IntentLauncher {
    /**
     * A single static helper serves every launch, from any activity.
     */
    private static final InterstitialHelperBase interstitial = new InterstitialHelper();

    private IntentLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        interstitial.show(activity, new Runnable() {
            @Override
            public void run() {
                // Started only when the helper runs this action, which may come before or after
                // the interstitial.
                activity.startActivity(intent);
            }
        });
    }
}
