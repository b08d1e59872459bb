/*
 * Robolectric test with native graphics that launches the grid as the launcher does. It checks
 * that each thumbnail listed in the resources is bound and shows its asset, then draws the whole
 * window into a PNG. PhotoViewerTest reuses assertShowsPhoto to wait for Glide.
 */
package com.mivorio.dev680484.app766044;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, checks the grid, and saves a picture of its window to
 * target/gallery.png. The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStartTest {

    @Test
    public void launcherOpensGridWithEveryThumbnailLoaded() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Gallery134825 activity = Robolectric.buildActivity(Gallery134825.class, launch).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery134825_photo_index_files);

        // Adapter count and child count both equal the list length, so every thumbnail is laid out
        // on screen at once.
        assertEquals(thumbnails.length, grid.getAdapter().getItemCount());
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertShowsPhoto("Gallery134825/gallery_0/" + thumbnails[i], thumbnail);
        }

        // Native graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory the test runs in.
        File file = new File("target/gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle() + "; thumbnails shown: " + grid.getChildCount()
                + "; picture: " + file.getAbsolutePath());
    }

    /**
     * Waits for Glide to deliver a photo to the view, then checks that it is the asset's.
     */
    static void assertShowsPhoto(String assetPath, ImageView view) throws Exception {
        // Polls up to 300 times, idling the main looper and sleeping 10 ms each time, about three
        // seconds in all, until Glide has delivered a BitmapDrawable.
        for (int i = 0; i < 300 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(assetPath + " delivered", view.getDrawable());
        Bitmap expected = BitmapFactory.decodeStream(view.getContext().getAssets().open(assetPath));
        // Only the top-left pixel is compared with the decoded asset.
        assertEquals(expected.getPixel(0, 0), ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
