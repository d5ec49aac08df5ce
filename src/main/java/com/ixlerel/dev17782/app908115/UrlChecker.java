/*
 * Pure checks and rewrites of Uri values: scheme tests for app links and for WebView-handled
 * links, a decoded display form, a 50-character shortener and a tel cleanup. Nothing is kept
 * between calls.
 */
package com.ixlerel.dev17782.app908115;

import android.net.Uri;

/**
 * Tells the kinds of links the Website screen meets apart, and makes them fit to show.
 */
public class UrlChecker {

    /** An app link: scheme andromo. */
    public static boolean isActivityLink(Uri uri) {
        // The scheme match is case-sensitive, and a Uri with no scheme reads false.
        return "andromo".equals(uri.getScheme());
    }

    /** The link decoded, as a person reads it. */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** The text cut to 50 characters, with an ellipsis when cut. */
    public static String shorten(String text) {
        // A 60-character text keeps its first 47 characters plus three dots, 50 in all. A text of
        // up to 50 characters comes back unchanged.
        return text.length() <= 50 ? text : text.substring(0, 47) + "...";
    }

    /** A tel link without the "//" a page may put after the scheme, and without spaces around. */
    public static Uri cleanUri(Uri uri) {
        String number = uri.getEncodedSchemeSpecificPart().trim();
        return Uri.parse(uri.getScheme() + ":" + (number.startsWith("//") ? number.substring(2) : number));
    }

    /** Links the WebView shows itself: local files, about:, javascript: and data: links. */
    public static boolean isInternalUrl(Uri uri) {
        String scheme = uri.getScheme();
        // A Uri with no scheme matches none of the four and reads false.
        return "file".equals(scheme) || "about".equals(scheme) || "javascript".equals(scheme) || "data".equals(scheme);
    }
}
