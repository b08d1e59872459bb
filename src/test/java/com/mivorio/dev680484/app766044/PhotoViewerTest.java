/*
 * Robolectric tests of the viewer, each opened with the intent that a tap on grid position 2
 * starts. page reaches a live page's view through the adapter's fragment references, so tests can
 * read titles, captions and the caption panel of pages 1 to 3 around the current one. The tests
 * cover paging, the caption toggle across recreation, sharing, wallpaper export and the theme,
 * reusing GalleryGridTest's and GalleryStartTest's helpers.
 */
package com.mivorio.dev680484.app766044;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The viewer, launched with the intent that a tap on the grid sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    private static final String GALLERY = "Gallery134825/gallery_0/";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private ActivityController<Gallery134825_Content> controller;
    private Gallery134825_Content activity;

    @Before
    public void launchFromGrid() {
        app = RuntimeEnvironment.getApplication();
        Gallery134825 grid = Robolectric.buildActivity(Gallery134825.class).setup().get();
        ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(2).performClick();
        // The viewer is built from the grid's own started intent, so it receives the same
        // index_position extra.
        open(shadowOf(grid).getNextStartedActivity());
    }

    private void open(Intent intent) {
        // open replaces both controller and activity, so later calls act on the newest viewer.
        controller = Robolectric.buildActivity(Gallery134825_Content.class, intent).setup();
        activity = controller.get();
    }

    private View page(int position) {
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private boolean captionShown(int position) {
        return page(position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTappedPhotoWithTitleAndCaptionAndMoves() throws Exception {
        assertEquals(2, activity.pager.getCurrentItem());
        GalleryStartTest.assertShowsPhoto(GALLERY + "blue.png", (ImageView) page(2).findViewById(R.id.photo));
        assertEquals("Blue", ((TextView) page(2).findViewById(R.id.title)).getText().toString());
        assertEquals("A plain blue square.", ((TextView) page(2).findViewById(R.id.caption)).getText().toString());

        activity.pager.setCurrentItem(3);
        // Idling runs posted main-thread work before the new current item and its page are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.pager.getCurrentItem());
        assertEquals("Amber", ((TextView) page(3).findViewById(R.id.title)).getText().toString());

        // An intent without index_position opens at the first page.
        open(new Intent(app, Gallery134825_Content.class));
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Red", ((TextView) page(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, page(2).findViewById(R.id.caption_panel).getVisibility());
        // The current page's panel hides with a fade, and neighbouring live pages 1 and 3 hide
        // too.
        assertNotNull("current page fades", page(2).findViewById(R.id.caption_panel).getAnimation());
        assertTrue(!captionShown(1) && !captionShown(3));

        // The hidden state must survive recreation, on the current page and its neighbours alike.
        controller.recreate();
        activity = controller.get();
        // Idling lets the recreated pager rebuild its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!captionShown(1) && !captionShown(2) && !captionShown(3));

        shadowOf(activity).clickMenuItem(R.id.captions);
        // A second toggle shows the panel again on every live page.
        assertTrue(captionShown(1) && captionShown(2) && captionShown(3));
    }

    @Test
    public void shareFromActionBarAndContextMenuHandsOutACopy() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharedCopyOf(GALLERY + "blue.png");

        AlertDialog menu = longPressPhoto();
        // The photo's context menu holds two entries: 0 sets the wallpaper and 1 shares.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        assertSharedCopyOf(GALLERY + "blue.png");
    }

    @Test
    public void shareOfAnUndottedPhotoThatCannotBeCopiedStartsNothing() {
        // Entry 2, the current page, becomes "plain" with no dot, and sharing it must start
        // nothing.
        GalleryGridTest.photoFiles(activity, "red.png", "green.png", "plain", "amber.png");
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperFromOptionsAndContextMenuExportsCurrentPhoto() throws Exception {
        // With a rationale due, the wallpaper item first shows the explanation dialog, and its
        // positive button leads to the request with code 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any start queued so far, so the next chosen call sees the chooser started after
        // the grant.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant resumes the pending export of the current photo, blue.png, into Pictures/Rasta
        // Wallpaper.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Rasta Wallpaper");
        assertWallpaperOffered(new File(folder, "wallpaper.png"));

        shadowOf(longPressPhoto()).clickOnItem(0);
        // The second export, from context menu item 0, gets the next name, wallpaper1.png.
        assertWallpaperOffered(new File(folder, "wallpaper1.png"));
    }

    @Test
    public void runsWithPinnedDetailTheme() {
        // mThemeResource holds the theme resource the activity applied; the viewer must use the
        // pinned detail style.
        int applied = ReflectionHelpers.getField(activity, "mThemeResource");
        assertEquals(R.style.DetailOverrides_PinnedNoImage, applied);
    }

    private AlertDialog longPressPhoto() {
        // Long-presses the current page's photo, which the fragment registers for the context
        // menu.
        page(activity.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent chosen(String action) {
        return GalleryGridTest.chosen(activity, action);
    }

    private void assertSharedCopyOf(String assetPath) throws Exception {
        Intent send = chosen(Intent.ACTION_SEND);
        // The send intent must grant read access to the URI it carries.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus .provider, unlike the grid's share, and the bytes
        // read back must equal the asset's.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(GalleryGridTest.bytes(app.getAssets().open(assetPath)),
                GalleryGridTest.bytes(app.getContentResolver().openInputStream(stream)));
    }

    private void assertWallpaperOffered(File exported) throws Exception {
        // The exported file holds blue.png's bytes, and ATTACH_DATA carries its MediaStore row.
        assertArrayEquals(GalleryGridTest.bytes(app.getAssets().open(GALLERY + "blue.png")),
                Files.readAllBytes(exported.toPath()));
        assertEquals(GalleryGridTest.mediaRow(exported), chosen(Intent.ACTION_ATTACH_DATA).getData());
    }
}
