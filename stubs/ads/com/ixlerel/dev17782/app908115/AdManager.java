package com.ixlerel.dev17782.app908115;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads, and what the app
 * runs after an interstitial runs at once.
 */
public class AdManager {

    /** Loads the content ad: there is none. */
    public static void loadAds() {
    }

    /** Shows the interstitial, then opens the episode screen: there is no ad, so it opens at once. */
    public static void runAfterInterstitial(Activity activity, EpisodeIntentWrapper episode) {
        episode.run();
    }

    /** Refreshes the ads when a screen comes back: there are none. */
    public static void resumeAds() {
    }
}
