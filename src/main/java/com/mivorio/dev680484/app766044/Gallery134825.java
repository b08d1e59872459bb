/*
 * Shows the bundled asset photos as a grid of square thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to share a photo or use it as wallpaper. Thumbnails are
 * read from one string array and the full photos from another, and both are matched by position.
 * To use a photo as wallpaper, the asset is copied to a public Pictures folder and registered with
 * MediaStore. A "Set As" chooser then opens with it, or the asset goes straight to
 * WallpaperManager. The wallpaperPending flag is shared with an inner receiver, which shows a
 * success toast when the system reports a wallpaper change.
 */
package com.mivorio.dev680484.app766044;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery134825 extends MivorioActivity implements ItemClickListener {

    /**
     * Off whenever DeviceSupport.isWallpaperDisabled() returns true. It also decides whether the context
     * menu offers the wallpaper item.
     */
    private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
    /**
     * Never reassigned in this class. It gates the share item (menu group 3), both when the view
     * holder builds the context menu and when the choice is handled.
     */
    private static boolean shareEnabled = true;
    /**
     * One policy object is shared by every instance of this activity, and isAdAllowed asks it with
     * the key "none".
     */
    private static MivorioActivity.AdPolicy adPolicy = new MivorioActivity.AdPolicy();
    /**
     * -1 means no position loaded yet, so onCreate reads one from PositionStore only while it is
     * still -1.
     */
    int savedPosition = -1;
    private int previousPosition = -1;
    /**
     * Set to true just before a wallpaper is written through WallpaperManager, and back to false
     * if that write fails. The receiver also clears it, so the success toast follows only changes
     * this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed in onCreate from the screen size. The adapter gets itemWidth as the
     * side of each square thumbnail.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    /**
     * 1 gives a grid with spacing, and 0 or any other value gives a plain vertical list.
     */
    private int layoutType = 1;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    private Uri saveWallpaperFile(int position, boolean useWallpaperLabel) {
        Uri destination = null;
        File destinationFile = null;
        String filePath = null;

        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri sourceUri = Uri.parse(photoPath);
            if (sourceUri != null) {
                // For "Gallery134825/gallery_0/beach.png" this gives "beach.png".
                String imageFileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot: "beach.png" gives ".png", and "beach" gives "".
                String fileExtension = imageFileName.lastIndexOf(".") < 0 ? "" : imageFileName.substring(imageFileName.lastIndexOf("."));

                // With the label, the base name is replaced but the extension kept, so "beach.png"
                // is saved as "wallpaper.png". An empty name becomes "wallpaper.jpg".
                if (useWallpaperLabel) {
                    if (imageFileName != null && !"".equals(imageFileName)) {
                        fileExtension = imageFileName.lastIndexOf(".") < 0 ? "" : imageFileName.substring(imageFileName.lastIndexOf("."));
                        imageFileName = "wallpaper";
                    } else {
                        fileExtension = ".jpg";
                        imageFileName = "wallpaper";
                    }
                } else {
                    // Without the label, the asset's own name is kept, and only an empty name
                    // becomes "image.jpg".
                    if (imageFileName == null || "".equals(imageFileName)) {
                        fileExtension = ".jpg";
                        imageFileName = "image";
                    }
                }

                File targetFolder;
                // Both branches end in the same subfolder of Pictures. Builds older than Froyo
                // build the Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Rasta Wallpaper");
                } else {
                    targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Rasta Wallpaper");
                }

                // The result of mkdirs is not checked. If the folder can't be made, opening the
                // output stream throws and the catch below shows the failure toast.
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }

                filePath = targetFolder.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileName(filePath, imageFileName, fileExtension);
                }
                if (filePath != null) {
                    destination = Uri.parse(filePath);
                    if (destination != null) {
                        destinationFile = new File(destination.getPath());
                    }
                }
            }
        }

        if (destinationFile != null) {
            try {
                // openFd reads the asset by its path relative to the assets root. It throws an
                // IOException for an asset stored compressed, and that also lands in this catch.
                AssetFileDescriptor source = getResources().getAssets().openFd(photoPath);
                copyAsset(source, destinationFile);
                // Without this scan request the new file would not appear in gallery apps or
                // MediaStore until a later scan.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destination));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, com.mivorio.dev680484.app766044.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return destination;
    }

    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        Uri output = null;

        String filePath = imageFile.getAbsolutePath();
        // Check if the URI can be found
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Found it
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A row with _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
            output = Uri.withAppendedPath(imagesUri, String.valueOf(id));
        } else {
            if (imageFile.exists()) {
                // Does not exist, so add information to the media store first
                ContentValues values = new ContentValues();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the media provider refuses a given path; it takes the name.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                } else {
                    values.put(MediaStore.Images.Media.DATA, filePath);
                }
                output = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed here whether or not a row was found.
        if (cursor != null) cursor.close();

        return output;
    }

    private static String uniqueFileName(String directory, String fileName, String fileExtension) {

        int i = 0;
        String uniqueFileName = fileName + fileExtension;
        File file = new File(directory, uniqueFileName);
        while (file.exists()) {
            uniqueFileName = fileName + ++i + fileExtension;
            file = new File(directory, uniqueFileName);
        }

        return "file://" + directory + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset into the destination file in 8 KiB chunks. A failure is logged and then
     * rethrown, so the caller still sees it. The finally block closes the input first, then the
     * output, which flushes the buffered bytes to disk.
     */
    private static void copyAsset(AssetFileDescriptor source, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int read;
            byte[] buffer = new byte[8 * 1024];
            // read returns -1 at end of stream. Only the bytes actually read are written, so a
            // short last chunk is not padded.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path through the photo_files array, giving "" for an
     * empty entry. The position must lie inside that array. The adapter draws thumbnails from a
     * different array, photo_index_files, so the two arrays must list the same photos in the same
     * order.
     */
    private String getPhotoPath(int position) {
        String fileName = "";

        String[] fileNames = getResources().getStringArray(R.array.Gallery134825_photo_files);
        if (!"".equals(fileNames[position])) {
            fileName = "Gallery134825/gallery_0/" + fileNames[position];
        }

        return fileName;
    }

    /**
     * Does nothing when wallpaper is off. On Gingerbread and later, or when WallpaperHelper
     * requires the chooser, it goes through setAsWallpaper. Otherwise it writes the asset straight
     * to WallpaperManager and sets wallpaperPending first, so the receiver's toast confirms the
     * change.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserRequired()) {
                setAsWallpaper(position);
            } else {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(filePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(inputStream);
                        inputStream.close();
                    } catch (IOException ignore) {
                        wallpaperPending = false;
                        Toast.makeText(this, com.mivorio.dev680484.app766044.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves the photo to the Pictures folder and invokes the "Set As" activity
     *
     * @param position Position of the wallpaper in the wallpaper array
     */
    private void setAsWallpaper(int position) {
        // The same flag is checked again here because setAsWallpaper is private and only reached
        // from setWallpaper.
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is true inside this branch, so the saved copy is always named
                // "wallpaper" plus the asset's extension.
                Uri uri = saveWallpaperFile(position, wallpaperEnabled);
                uri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (uri != null) {
                    // ACTION_ATTACH_DATA with an image type lets the user pick which app should
                    // use the image, for example a wallpaper or contact-photo screen.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Needed because the chooser is started with this flag set.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No app can take the intent, so WallpaperHelper's fallback is used when
                        // it has one. Otherwise the asset is written directly through
                        // WallpaperManager.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    manager.setStream(inputStream);
                                    inputStream.close();
                                }
                            } catch (IOException ignore) {
                                wallpaperPending = false;
                                Toast.makeText(this, com.mivorio.dev680484.app766044.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Finds the content activity class by name at run time and opens it with the tapped position
     * as "index_position". CLEAR_TOP reuses an instance already in the task and drops the
     * activities above it. If the class is not found, the tap does nothing.
     */
    @Override
    public void onItemClick(int position) {
        try {
            String componentName = "Gallery134825_Content";
            Class<?> cls = Class.forName("com.mivorio.dev680484.app766044." + componentName);
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            IntentLauncher.launch(this, intent);

        } catch (ClassNotFoundException ignore) {
        }
    }

    /**
     * Both are set by the wallpaper menu item before the permission request. The result callback
     * uses them, because the grant arrives asynchronously after the dialog closes.
     */
    private int permissionRequestCode;
    private int selectedPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 2 is the request code that onContextItemSelected stores in permissionRequestCode.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, so set the wallpaper
                    setWallpaper(selectedPosition);

                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected boolean isAdAllowed() {
        // The decision is left to the shared AdPolicy.
        return adPolicy.isAllowed(this, "none");
    }

    @Override
    protected boolean isContentActivity() {
        return false;
    }

    @Override
    protected void setContentLayout() {
        setContentView(com.mivorio.dev680484.app766044.R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (savedPosition == -1) savedPosition = PositionStore.load(this);
        initActivity();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            int screenWidth;
            int screenHeight;

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();

            // Each cell starts as a third of the shorter screen side, and spanCount is rounded up
            // to fill the width. On a 1920x1080 screen, 1080/3 gives 360 and 1920/360 gives 5.33,
            // so spanCount becomes 6.
            itemWidth = (int) Math.min((double) screenWidth / 3, (double) screenHeight / 3);
            spanCount = (int) ((double) screenWidth / (itemWidth));
            if (spanCount < ((double) screenWidth) / itemWidth) {
                spanCount++;
            }

            // Recomputed so the columns fill the whole width. With 1920 and 6 columns, each cell
            // is 320. On a 1080x1920 screen, 3 columns of 360 fit exactly and nothing changes.
            itemWidth = (int) (((double) screenWidth) / spanCount);

            // Tells RecyclerView that its own size doesn't change with the adapter's contents,
            // which lets it skip some layout passes.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the click listener, so taps arrive in onItemClick.
            adapter = new PhotoAdapter(this, itemWidth, this);
            if (layoutType == 1) {
                // Spacing is only added for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
            }

            recyclerView.setAdapter(adapter);
        }

        // The banner goes into contentAdLayout. refreshAds puts a banner in the same container
        // again.
        AdBanner.show(this, (LinearLayout) findViewById(com.mivorio.dev680484.app766044.R.id.contentAdLayout));
    }

    @Override
    public void refreshAds() {
        super.refreshAds();

        AdBanner.show(this, (LinearLayout) findViewById(com.mivorio.dev680484.app766044.R.id.contentAdLayout));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must stay paired with the registerReceiver in onCreate. Unregistering a receiver that
        // isn't registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public String[] getActivityClasses() {
        // These are the activity classes from the shared resource array.
        return getResources().getStringArray(com.mivorio.dev680484.app766044.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(com.mivorio.dev680484.app766044.R.string.Gallery134825_activity_title);
    }

    /**
     * The menu item id carries the adapter position set in onCreateContextMenu, and the group id
     * picks the action. Group 1 is wallpaper, group 3 is share, and group 2 is consumed with no
     * action. A NO_POSITION id, and any other group, goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 3: {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String filePath = getPhotoPath(itemId);
                            if (filePath != "") {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev680484.app766044.provider.FileAssetProvider/" + filePath));
                                intent = Intent.createChooser(intent, getString(com.mivorio.dev680484.app766044.R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }

                case 2:
                    // No menu entry in this class uses group 2, but it is still consumed here.
                    return true;

                case 1: {
                    // Writing the copy to the public Pictures folder needs WRITE_EXTERNAL_STORAGE.
                    // If the permission is already held, the wallpaper is set now. Otherwise it is
                    // requested, after a rationale dialog when the system asks for one, and
                    // onRequestPermissionsResult finishes the job.
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        selectedPosition = itemId;
                        int permissionCheck = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Only the positive button starts the permission
                                            // request. Any other button just closes the dialog,
                                            // and nothing more happens.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery134825.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;

                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, listener)
                                        .setNegativeButton(R.string.ok, listener)
                                        .create()
                                        .show();

                            } else {
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);

                            }
                        } else {
                            setWallpaper(selectedPosition);
                        }
                    }
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Binds one square cell to each entry of photo_index_files and loads that entry's thumbnail
     * from the same asset folder the full photos use. Cells are sized to the itemWidth given by
     * the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        private int itemWidth;
        Resources resources;
        int photoIndexFilesRes = R.array.Gallery134825_photo_index_files;
        String[] photoFiles;
        private ItemClickListener clickListener;

        public PhotoAdapter(final Context context, int itemWidth, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);

            imageLoader = ImageLoader.getInstance(context);

            resources = context.getResources();
            // The names are read once here, so getItemCount and binding both use this array.
            photoFiles = resources.getStringArray(photoIndexFilesRes);

            this.itemWidth = itemWidth;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            PhotoViewHolder vh = new PhotoViewHolder(view, itemWidth, clickListener);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null) {
                if (viewHolder.thumbnail != null) {
                    // The view is tagged with the path it is waiting for while the target is
                    // pending. When the loader returns a drawable at once, it is shown directly
                    // and the tag is cleared.
                    String imagePath = "Gallery134825/gallery_0/" + photoFiles[position];
                    ImageTarget target = new ImageTarget(viewHolder.thumbnail, imagePath);
                    viewHolder.thumbnail.setTag(imagePath);
                    BitmapDrawable drawable = imageLoader.load(imagePath, target);
                    if (drawable != null) {
                        viewHolder.thumbnail.setImageDrawable(drawable);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The item count comes from the thumbnail array, not from photo_files, so both arrays
            // should have the same length.
            return photoFiles.length;
        }

        /**
         * Passes taps to the click listener. It registers a context menu only when wallpaper or
         * share is on, so with both off a long press shows no menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int itemWidth, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is a square itemWidth on a side. The params type has to match
                    // the thumbnail's parent layout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the adapter has pending
                    // updates, and that value is passed on unchanged.
                    int adapterPosition = getAdapterPosition();
                    clickListener.onItemClick(adapterPosition);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the menu item id, which onContextItemSelected reads back as
                // the photo index. Groups 1 and 3 must match the cases handled there.
                int itemId = getAdapterPosition();
                contextMenu.setHeaderTitle(com.mivorio.dev680484.app766044.R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, itemId, 0, com.mivorio.dev680484.app766044.R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, itemId, 0, com.mivorio.dev680484.app766044.R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. The toast shows only
     * for a change this activity started. Clearing the flag keeps later wallpaper changes made
     * elsewhere from showing it again.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, com.mivorio.dev680484.app766044.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
