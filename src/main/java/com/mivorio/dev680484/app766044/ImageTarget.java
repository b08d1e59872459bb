package com.mivorio.dev680484.app766044;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives a photo for an ImageView. A recycled view may wait for another photo by then, so the
 * image is set only while the view's tag still names this target's path.
 */
public class ImageTarget extends SimpleTarget<Bitmap> {
    private final ImageView view;
    private final String path;

    public ImageTarget(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // Checked at delivery. A view retagged for another path, or with its tag cleared, ignores
        // this bitmap, because equals on null is false.
        if (path.equals(view.getTag())) {
            view.setImageBitmap(resource);
        }
    }
}
