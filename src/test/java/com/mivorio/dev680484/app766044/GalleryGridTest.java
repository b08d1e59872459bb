/*
 * Robolectric tests that start the grid from the package's launch intent, then tap and long-press
 * grid children and click entries of the context menu. Each test reads back what the screen did
 * through the shadow activity: started intents, permission requests, dialogs and toasts. Shared
 * and exported bytes are compared with the asset's bytes. PhotoViewerTest reuses the static
 * helpers chosen, mediaRow, photoFiles and bytes.
 */
package com.mivorio.dev680484.app766044;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The grid, from a launch of the app: open the viewer, share, set as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
    /**
     * Asset shown at grid position 2, the child most tests long-press.
     */
    private static final String BLUE = "Gallery134825/gallery_0/blue.png";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Gallery134825 activity;
    private RecyclerView grid;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the grid's children exist before any test
        // touches them.
        activity = Robolectric.buildActivity(Gallery134825.class, launch).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler);
    }

    @Test
    public void tapOpensViewerAtThatPhoto() {
        grid.getChildAt(2).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, Gallery134825_Content.class), started.getComponent());
        // The viewer must receive the tapped position in index_position; -1 would mean the extra
        // is missing.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void shareHandsOutTheAssetThroughFileAssetProvider() throws Exception {
        AlertDialog menu = longPress(2);
        MenuItem wallpaper = (MenuItem) menu.getListView().getAdapter().getItem(0);
        MenuItem share = (MenuItem) menu.getListView().getAdapter().getItem(1);
        // Title, group id and item id are joined into one string so each entry is checked in a
        // single assertion; item 0 is wallpaper and item 1 is share.
        assertEquals("Set as wallpaper 1 2", wallpaper.getTitle() + " " + wallpaper.getGroupId() + " " + wallpaper.getItemId());
        assertEquals("Share 3 2", share.getTitle() + " " + share.getGroupId() + " " + share.getItemId());
        shadowOf(menu).clickOnItem(1);

        Intent send = chosen(Intent.ACTION_SEND);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev680484.app766044.provider.FileAssetProvider/" + BLUE,
                stream.toString());
        // Reading the content URI through the resolver must yield exactly the asset's bytes, which
        // shows the provider opens the asset that the URI path names.
        assertArrayEquals(bytes(app.getAssets().open(BLUE)), bytes(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void wallpaperWithPermissionExportsAndOffersSetAs() throws Exception {
        // With the permission already held no request is made, and the export goes to
        // Pictures/Rasta Wallpaper.
        shadowOf(app).grantPermissions(WRITE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Rasta Wallpaper");

        shadowOf(longPress(2)).clickOnItem(0);
        assertWallpaperOffered(new File(folder, "wallpaper.png"));
        // A second export of the same photo gets wallpaper1.png, so the first file stays in place.
        shadowOf(longPress(2)).clickOnItem(0);
        assertWallpaperOffered(new File(folder, "wallpaper1.png"));
    }

    @Test
    public void wallpaperWithoutPermissionRequestsItFirst() throws Exception {
        shadowOf(longPress(2)).clickOnItem(0);
        // Without the permission the screen asks for it with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any start already queued, so the null check below sees only what the results
        // start.
        shadowOf(activity).getNextStartedActivity();

        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty grant array, as when the request is interrupted, must start nothing, just like
        // a denial.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(Intent.ACTION_ATTACH_DATA).getAction());
    }

    @Test
    public void rationaleDialogRequestsOnlyFromItsPositiveButton() throws Exception {
        // With a rationale due, the screen shows an explanation dialog before making any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(longPress(2)).clickOnItem(0);

        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppTheSystemPickerIsOpened() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so
        // only the registered SET_WALLPAPER picker can start. With no app for ATTACH_DATA the
        // screen must open that picker, which hasFallback allows from API 24.
        shadowOf(app).checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("picker", "picker.Wallpapers"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("picker", "picker.Wallpapers"),
                filter);

        shadowOf(longPress(2)).clickOnItem(0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void successToastOnlyForAChangeMadeHere() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper change that the screen did not make gives no toast.
        assertNull(ShadowToast.getLatestToast());

        // Before API 9 the photo is set directly, with no "Set as" app.
        shadowOf(app).grantPermissions(WRITE);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to FROYO (API 8) only for the click; finally restores it even if the
        // click throws, so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        try {
            shadowOf(longPress(2)).clickOnItem(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Nothing was started, because the photo was set directly rather than through a chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The change broadcast that follows this screen's own set shows the success toast.
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrUndottedPhotoEntryHandsOutNothing() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // Entry 0 is empty and entry 1 has no dot; the other two are ordinary names.
        photoFiles(activity, "", "plain", "blue.png", "amber.png");

        shadowOf(longPress(0)).clickOnItem(1);
        // Sharing the empty entry must start nothing, since its path would name only the folder.
        assertNull("no share of the folder", shadowOf(activity).getNextStartedActivity());
        shadowOf(longPress(1)).clickOnItem(0);
        assertNull("no photo to offer", shadowOf(activity).getNextStartedActivity());
    }

    private AlertDialog longPress(int position) {
        // Robolectric shows the context menu as an alert dialog, so the latest one is the menu
        // this long press opened.
        grid.getChildAt(position).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent chosen(String action) {
        return chosen(activity, action);
    }

    /**
     * The intent inside the chooser that the screen started last.
     */
    static Intent chosen(android.app.Activity activity, String action) {
        // The screen wraps the real intent in ACTION_CHOOSER under EXTRA_INTENT; both actions are
        // asserted before the inner intent is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    private void assertWallpaperOffered(File exported) throws Exception {
        // The exported file must hold the asset's bytes unchanged, and the ATTACH_DATA data must
        // be that file's MediaStore row.
        assertArrayEquals(bytes(app.getAssets().open(BLUE)), Files.readAllBytes(exported.toPath()));
        assertEquals(mediaRow(exported), chosen(Intent.ACTION_ATTACH_DATA).getData());
    }

    /**
     * The MediaStore row named after the exported file.
     */
    static Uri mediaRow(File exported) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{exported.getName()}, null)) {
            assertTrue(exported.getName() + " has a row", cursor.moveToFirst());
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
        }
    }

    /**
     * Gives the screen these photo entries, each a new string as the resources give it.
     */
    static void photoFiles(android.app.Activity activity, final String... names) {
        Resources real = activity.getResources();
        // mResources is replaced by reflection with a Resources that shares the real assets,
        // metrics and configuration and overrides getStringArray only for the photo-files array;
        // every other id falls through to the real lookup.
        ReflectionHelpers.setField(activity, "mResources",
                new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        if (id != R.array.Gallery134825_photo_files) {
                            return super.getStringArray(id);
                        }
                        String[] entries = new String[names.length];
                        for (int i = 0; i < names.length; i++) {
                            // new String gives each entry its own object, distinct from the
                            // literal passed in.
                            entries[i] = new String(names[i]);
                        }
                        return entries;
                    }
                });
    }

    static byte[] bytes(InputStream in) throws Exception {
        // try-with-resources closes the passed stream even when a read fails.
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
