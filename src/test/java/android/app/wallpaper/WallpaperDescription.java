package android.app.wallpaper;

/**
 * Test-only host shim: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class,
 * which the SDK 35 runtime lacks; without it the first use of WallpaperManager fails.
 */
public final class WallpaperDescription {
}
