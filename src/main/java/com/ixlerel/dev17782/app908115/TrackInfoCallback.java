/*
 * Two empty listener types the screens name; they declare no methods.
 */
package com.ixlerel.dev17782.app908115;

/** The listener types the podcast and radio screens declare; neither asks anything of them. */
interface TrackInfoCallback {
    interface ActionListener {
    }

    interface PlaylistUpdateListener {
    }
}
