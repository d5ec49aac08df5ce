/*
 * Holds static state shared by interstitial helpers: a local broadcast manager, an audio receiver,
 * a captured audio item and a capture flag. The receiver listens for audio-service STATE_CHANGED
 * broadcasts. When the state is Paused and captureOnPause is set, it stores the broadcast's
 * current item and clears the flag, so each arming captures only one pause.
 */
package com.ixlerel.dev17782.app908115;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    /* Broadcast manager and receiver */
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioReceiver;

    static AudioItem currentItem;
    static boolean captureOnPause;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;

            final String action = intent.getAction();

            if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
                // valueOf throws if the STATE extra is missing or does not name a PlaybackState
                // constant.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Paused:
                        if (captureOnPause) {
                            currentItem = intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.CURRENT_ITEM");
                            captureOnPause = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
