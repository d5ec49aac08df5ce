package com.ixlerel.dev17782.app908115;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Prefers 32-bit ARGB_8888 decoding, four bytes per pixel.
 */
public class GlideConfiguration implements a {

    @Override
    public final void a(GlideBuilder builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
