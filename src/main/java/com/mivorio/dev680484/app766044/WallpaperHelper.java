package com.mivorio.dev680484.app766044;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Decides how a photo becomes the wallpaper when it is not handed to a "Set as" app.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * WallpaperManager, which takes the photo directly, came with API 5 (ECLAIR).
     */
    public static boolean isChooserRequired() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /**
     * From API 24 (N) an app may be barred from setting the wallpaper itself, so there the system's
     * own picker takes over when no app takes ACTION_ATTACH_DATA. Earlier the photo is set directly.
     */
    public static boolean hasFallback() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void showFallback(Activity activity) {
        // Opens the system picker. The photo chosen in the app is not passed to it, and
        // ActivityNotFoundException follows when no activity handles the action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
