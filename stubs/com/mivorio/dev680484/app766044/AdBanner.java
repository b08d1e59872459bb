package com.mivorio.dev680484.app766044;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad network's banner: it places no ad. It keeps the screen it last served, so
 * that refresh() can ask that screen to refresh its banner area.
 */
public final class AdBanner {
    private static WeakReference<Activity> lastActivity = new WeakReference<>(null);

    private AdBanner() {
    }

    public static void show(Activity activity, LinearLayout layout) {
        lastActivity = new WeakReference<>(activity);
    }

    public static void load(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        lastActivity = new WeakReference<>(activity);
    }

    public static void refresh() {
        Activity activity = lastActivity.get();
        if (activity instanceof MivorioActivity) {
            ((MivorioActivity) activity).refreshAds();
        }
    }
}
