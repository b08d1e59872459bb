/*
 * Shows a swipeable pager of photos bundled as app assets, with one page per entry of the
 * photo-files string array. From the menus the user can toggle captions, share the current photo,
 * or set it as wallpaper. PhotoPagerAdapter builds each page from the parallel file, title and
 * caption arrays, and keeps weak references to live fragments so a caption toggle can reach pages
 * other than the current one. Sharing copies the asset into the app's private files directory and
 * sends it through a FileProvider URI. Setting wallpaper first checks storage permission, then
 * either streams the asset straight into WallpaperManager or exports it to the public Pictures
 * folder, resolves a MediaStore URI and offers an attach-data chooser. A wallpaper-changed
 * receiver is registered in onCreate and unregistered in onDestroy; it confirms a pending request
 * with a toast.
 */
package com.mivorio.dev680484.app766044;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery134825_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter = null;
    PhotoViewPager pager;
    int selectedIndex = -1;

    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Fixed when the activity is constructed; the wallpaper menu entries and both wallpaper paths
     * check it.
     */
    private boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Static, so all instances of this screen share one policy; isAdAllowed asks it with the
     * placement key "none".
     */
    private static MivorioActivity.AdPolicy adPolicy = new MivorioActivity.AdPolicy();

    private Uri exportPhoto(final int index, boolean isWallpaper) {
        String path = getPhotoAssetPath(index);
        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                // The last segment of the asset path, e.g. "sunset.png" for
                // "Gallery134825/gallery_0/sunset.png".
                String assetName = uri.getLastPathSegment();
                // The extension keeps its leading dot, so "sunset.png" gives ".png" and "sunset" gives "".
                String extension = assetName.lastIndexOf(".") < 0 ? ""
                        : assetName.substring(assetName.lastIndexOf("."));
                String exportName = assetName;
                if (isWallpaper) {
                    // Wallpaper exports are named "wallpaper" plus the asset's extension, e.g.
                    // "wallpaper.png"; buildUniqueFilePath numbers the name if that file already
                    // exists.
                    if (assetName != null && !"".equals(assetName)) {
                        extension = assetName.lastIndexOf(".") < 0 ? ""
                                : assetName.substring(assetName.lastIndexOf("."));
                        exportName = "wallpaper";
                    } else {
                        // With no usable asset name the export falls back to a ".jpg" extension.
                        extension = ".jpg";
                        exportName = "wallpaper";
                    }
                } else {
                    if (assetName == null || "".equals(assetName)) {
                        extension = ".jpg";
                        exportName = "image";
                    }
                }

                String exportPath = null;

                File exportFolder;
                // getExternalStoragePublicDirectory exists only from API 8, so older releases
                // build the Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Rasta Wallpaper");
                }
                else {
                    exportFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Rasta Wallpaper");
                }

                // If the folder cannot be made, the copy below throws IOException, which is logged
                // and shown, and then passed over.
                if (!exportFolder.exists()) {
                    exportFolder.mkdirs();
                }

                String exportFolderPath = exportFolder.getAbsolutePath();
                if (exportFolderPath != null) {
                    exportPath = buildUniqueFilePath(exportFolderPath, exportName, extension);
                }

                Uri exportUri = null;
                File exportFile = null;
                if (exportPath != null) {
                    exportUri = Uri.parse(exportPath);
                    if (exportUri != null) {
                        exportFile = new File(exportUri.getPath());
                    }
                }

                if (exportFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        copyAssetToFile(getResources().getAssets().openFd(path), exportFile);

                        // The scan runs asynchronously, so findOrInsertMediaUri may not find the
                        // row yet and may insert it itself.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        // If we failed to export, say so and continue on.
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return exportUri;
            }
        }

        return null;
    }

    /**
     * Gets a content:// URI for a given file, inserting the file into the
     * MediaStore if necessary.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // The query matches the DATA column exactly against the absolute path, so the same file
        // under another path form is not found.
        String path = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);

        if (c != null && c.moveToFirst()) {
            // Cool, we got the content Uri.
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            // Try to insert the file into the MediaStore so we can get a content Uri.
            if (c != null) {
                c.close();
            }

            // Only a file that exists on disk gets a new MediaStore row; otherwise the caller
            // receives null.
            if (file.exists()) {
                // Insert the file into the MediaStore so we can post a Uri to the system.
                ContentValues values = new ContentValues();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the media provider refuses a given path; it takes the name.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                } else {
                    values.put(MediaStore.Images.Media.DATA, path);
                }
                // The row carries only the path or name. A null from insert reaches the caller the
                // same as a missing file.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                return null;
            }
        }
    }

    private static String buildUniqueFilePath(String folder, String baseFileName, String extension) {
        String fileName = baseFileName + extension;
        File testFile = new File(folder, fileName);
        int count = 0;

        while (testFile.exists()) {
            ++count;
            fileName = baseFileName + count + extension;
            testFile = new File(folder, fileName);
        }

        return "file://" + folder + File.separator + fileName;
    }

    /**
     * instantiateItem returns the adapter's existing fragment or creates one through getItem.
     * Indices outside the page range are ignored, such as position+1 on the last page during
     * onPageScrolled.
     */
    private void setCaptionState(int index, boolean visible, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager,
                    index);
            if (photoFragment != null) {
                photoFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks. Any IOException is printed and rethrown to exportPhoto, and
     * both streams are closed in the finally block, input first.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int numRead = 0;

            while ((numRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Current caption visibility, shared by every page. onCreate replaces it from saved state, the
     * captions menu item flips it, and onSaveInstanceState stores it under "CaptionState".
     */
    private boolean captionsShown = captionsEnabled;

    /**
     * Set in onCreate and passed to every fragment that getItem creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * Shows the success toast only while wallpaperPending is set, so wallpaper changes made
     * elsewhere stay silent; clearing the flag limits it to one toast per request.
     */
    private class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before WallpaperManager.setStream and cleared on an IOException or by the receiver.
     */
    private boolean wallpaperPending = false;

    /**
     * FragmentStatePagerAdapter destroys fragments that leave the pager's window and keeps only
     * their saved state, so a page's fragment may not exist at any given moment.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Maps each position to the last fragment instantiated there. The references are weak so
         * the map does not keep destroyed fragments alive; destroyItem clears the reference but
         * leaves the key in place.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        // Gets the number of pages.
        @Override
        public final int getCount() {
            // The count is read again from the resource on every call rather than cached.
            String[] photoFiles = getResources().getStringArray(R.array.Gallery134825_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for the position or creates one through
            // getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    // Any earlier reference for this position is cleared before it is replaced, so
                    // the map never points at two fragments for one page.
                    fragRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }

        // Creates the page for a given position in the list.
        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery134825_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery134825_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery134825_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The same folder prefix as getPhotoAssetPath, e.g. "a.jpg" becomes
                    // "Gallery134825/gallery_0/a.jpg". The title and caption arrays are indexed by
                    // the same position, so each must be at least as long as the files array.
                    String assetPath = "Gallery134825/gallery_0/" + photoFiles[position];

                    // A new page takes whatever captionsShown is when it is created, which keeps
                    // pages built after a toggle consistent with it.
                    return PhotoViewerFragment.newInstance(assetPath, photoTitles[position],
                            photoCaptions[position], captionsShown, imageLoader);
                }
            }

            return null;
        }

        // Destroys the given page from the list.
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }
    }

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery134825_activity_title);
    }

    @Override
    protected final boolean isAdAllowed() {
        // Ads on this screen depend only on the shared policy's answer for this activity.
        return adPolicy.isAllowed(this, "none");
    }

    /**
     * Both buttons use the same listener, which acts only on BUTTON_POSITIVE, so the negative
     * button just closes the dialog.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(this)
        .setMessage(msg)
        .setPositiveButton(R.string.ok, clickListener)
        .setNegativeButton(R.string.ok, clickListener)
        .create()
        .show();
    }

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int PHOTO_WALLPAPER_PERMISSION = 2;
    private int permissionRequestCode;

    /**
     * Copies the asset into the app's private files directory under the current millisecond count
     * plus the asset's extension, e.g. "<millis>.jpg", then wraps it in an ACTION_SEND intent with
     * a FileProvider URI. It returns null when sharing is off, the index has no asset, or any step
     * throws, because those exceptions are swallowed.
     */
    private Intent buildShareIntent(final int position) {

        if (shareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {

                String extension = assetPath.lastIndexOf(".") < 0 ? ""
                        : assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);

                Uri uri = null;

                try {
                    InputStream stream = getAssets().open(assetPath);

                    try {
                        int bytesRead = 0;
                        byte[] buffer = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(file);

                        // Reads 1 KB at a time and stops when read returns 0 or -1.
                        while ((bytesRead = stream.read(buffer, 0, 1024)) > 0) {
                            fos.write(buffer, 0, bytesRead);
                        }

                        fos.close();
                        stream.close();

                        // Hand out a new Uri so we can share the image with FileProvider.
                        uri =
                                FileProviderWrapper.getUriForFile(getApplicationContext(),
                                        getPackageName() + ".provider", file);
                        // Without this grant the receiving app could not open the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        return shareIntent;
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using, or returns null when
     * there is nothing to share.
     */
    private Intent createShareChooser(final int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Returns the full asset path for index, or "" when the index is outside the files array or
     * that entry is empty; callers treat "" as "no photo".
     */
    private String getPhotoAssetPath(int index) {
        if (index >= 0 && index < getResources().getStringArray(R.array.Gallery134825_photo_files).length) {
            String assetFilePath = getResources().getStringArray(R.array.Gallery134825_photo_files)[index];

            if (!"".equals(assetFilePath)) {
                assetFilePath = "Gallery134825/gallery_0/" + assetFilePath;
                return assetFilePath;
            }

            return "";
        }
        else {
            return "";
        }
    }

    /**
     * Streams the asset directly into WallpaperManager only below Gingerbread and when
     * WallpaperHelper reports no chooser is needed; all other cases go through
     * setWallpaperWithChooser. When wallpaper is disabled, nothing happens.
     */
    private void setWallpaperFromAsset(final int index) {

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperHelper.isChooserRequired()) {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows is
                        // reported by the receiver.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(inputStream);
                        inputStream.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setWallpaperWithChooser(index);
            }
        }
    }

    private void setWallpaperWithChooser(int index) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // wallpaperEnabled is true here because of the guard above, so the export is
                // always named as a wallpaper.
                Uri uri = exportPhoto(index, wallpaperEnabled);

                Uri shareUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (shareUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(shareUri, "image/*");
                    // The type is also passed as a "mimeType" extra alongside setDataAndType.
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooserIntent);
                    }
                    catch (android.content.ActivityNotFoundException ex) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(Gallery134825_Content.this);
                        }
                        else {
                            // No chooser available, set the wallpaper directly.
                            try {
                                try {
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperManager.setStream(inputStream);
                                    inputStream.close();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE before any wallpaper work. When it is already granted, the
     * wallpaper is set for the current page at once; otherwise the request result arrives in
     * onRequestPermissionsResult. When the system says a rationale is due, a dialog is shown first
     * and the request is sent only from its positive button.
     */
    private void checkStoragePermission() {
        permissionRequestCode = PHOTO_WALLPAPER_PERMISSION;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery134825_Content.this,
                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                permissionRequestCode);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PHOTO_WALLPAPER_PERMISSION);
            }
        } else {
            setWallpaperFromAsset(pager.getCurrentItem());
        }
    }

    /**
     * Swaps the two unpinned detail themes for their pinned counterparts and leaves every other
     * theme unchanged.
     */
    @Override
    public final int getThemeResId() {
        int theme = super.getThemeResId();

        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }

        return theme;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdBanner.load(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Group ids shared by onCreateContextMenu and onContextItemSelected; the handler dispatches on
     * the group id, not the item id.
     */
    private final class ContextItems {
        public static final int WallpaperId = 1;
        public static final int ShareId = 3;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu always acts on the page currently shown, whatever view opened it.
        int selectedIndex = pager.getCurrentItem();
        if (selectedIndex != -1) {
            switch (item.getGroupId()) {
                case ContextItems.WallpaperId: {
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;
                }
                // Group 2 is consumed without any action; no menu item is added with that group.
                case 2: {
                    break;
                }
                case ContextItems.ShareId: {
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(selectedIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initActivity();

        // Restores caption visibility saved by onSaveInstanceState, defaulting to shown; a fresh
        // start uses captionsEnabled.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabled;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, filter);

        // Create an adapter that when requested, will return a fragment representing an photo.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);

        // The activity listens to page changes so it can keep captions in step while swiping.
        pager.setOnPageChangeListener(this);

        if (restorePosition) {
            // Start at the position passed in the launching intent, if any.
            Bundle extras = getIntent().getExtras();
            int pos = -1;
            if (extras != null) {
                // A missing extra leaves pos at -1, and the pager stays on its first page.
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(pos, false);
            }
        }

        AdBanner.load(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // NOTE: Changing the context menu will require fixing the tag
        // ID switch statement above.
        if (wallpaperEnabled) {
            menu.add(ContextItems.WallpaperId, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(ContextItems.ShareId, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code rather than in the inflated menu, so it exists only when sharing
        // is enabled, and it is always shown in the action bar.
        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share: {
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            }
            case R.id.captions: {
                // The current page animates the change. Other pages still cached are updated
                // without animation, and pages created later read captionsShown in getItem.
                captionsShown = !captionsShown;

                int currentPosition = pager.getCurrentItem();
                setCaptionState(currentPosition, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        cached = fragRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentPosition) {
                        if (fragment != null) {
                            fragment.setCaptionVisible(captionsShown, false);
                        }
                    }
                }

                return true;
            }
            case R.id.set_as_wallpaper: {
                checkStoragePermission();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PHOTO_WALLPAPER_PERMISSION: {
                // grantResults is empty when the request is cancelled; in that case, or on denial,
                // nothing happens.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAsset(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so captionsShown matches the saved value
            // either way.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back by onCreate and onRestoreInstanceState under the same key.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, both visible pages, this position and the one to its right, get the
        // current caption state without animation.
        setCaptionState(position, captionsShown, false);
        setCaptionState(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        // Reapplies the caption state to the newly selected page without animation.
        setCaptionState(position, captionsShown, false);
    }
}
