package com.mivorio.dev680484.app766044;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's photos from its assets through Glide, one loader for the whole app. Photos it
 * has loaded once are kept and handed back at once.
 */
public final class ImageLoader {
    /**
     * One loader serves the whole process, so its kept drawables are shared by every screen.
     */
    private static ImageLoader instance;

    private final Context context;
    /**
     * Keyed by asset path. Nothing in this class removes an entry.
     */
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();

    /**
     * Only getInstance calls this, with the application context, so the loader holds no activity.
     */
    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, through its application context.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the photo when it is already held; otherwise null, and Glide delivers it to target
     */
    public BitmapDrawable load(final String assetPath, ImageTarget target) {
        // A path loaded before gets its drawable back at once and starts no request, and the
        // caller sets it itself.
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // Requests made with the application context are never cleared, so Glide does not
            // reuse the bitmaps kept here.
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                    .listener(new RequestListener<Uri, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<Bitmap> target,
                                                   boolean isFirstResource) {
                            // False lets Glide go on to its normal failure handling for the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // Kept for later calls only. This call has already returned null.
                            drawables.put(assetPath, new BitmapDrawable(context.getResources(), resource));
                            // False, so the target still receives the bitmap.
                            return false;
                        }
                    })
                    .into(target);
        }
        return drawable;
    }
}
