/*
 * Plain mutable statics shared process-wide, starting at 2048 by 2048.
 */
package com.ixlerel.dev17782.app908115;

/** The largest bitmap a hardware canvas takes, as MaxTextureSizeLinearLayout records it. */
public class TextureLimits {
    public static int maxBitmapWidth = 2048;
    public static int maxBitmapHeight = 2048;
}
