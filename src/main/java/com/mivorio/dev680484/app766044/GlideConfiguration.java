package com.mivorio.dev680484.app766044;

import com.bumptech.glide.f_2;

/**
 * Applies custom Glide library settings.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // Asks Glide to prefer full 32-bit ARGB decoding over lower-precision formats.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
