/*
 * Makes Glide prefer 32-bit ARGB_8888 bitmaps when decoding, which uses more memory per pixel than
 * 16-bit formats; it registers no extra components.
 */
package com.mivorio.dev680484.app766044;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

/**
 * Applies custom Glide library settings.
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
