package com.mivorio.dev680484.app766044;

import android.os.Build;

/**
 * Tells the devices that take no wallpaper from an app.
 */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    /**
     * Amazon's Fire devices keep their own wallpaper and take none from an app.
     */
    public static boolean isWallpaperDisabled() {
        // The name is compared ignoring case, and a null manufacturer gives false.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
