package com.ixlerel.dev17782.app908115;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads, and what the app
 * runs after an interstitial runs at once.
 */
public class AdManager {

    /** Loads the content ad: there is none. */
    public static void loadAds() {
    }
}
