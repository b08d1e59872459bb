package com.mivorio.dev680484.app766044;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad network's interstitial: it never shows an ad, so show() runs the action at
 * once.
 */
public class InterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean canShowFor(Activity activity) {
        return false;
    }

    @Override
    protected boolean isEnabled(Context context) {
        return false;
    }

    @Override
    protected int getState() {
        return ActionTiming.AFTER_SHOW;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected void dismiss() {
    }
}
