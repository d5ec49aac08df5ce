/*
 * A settings screen built from an XML resource, plus a static reader of the one setting it holds.
 * The framework stores the chosen value in the default shared preferences, where getPlaybackMode
 * finds it under PLAYBACK_MODE and turns it back into a PlaybackMode.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/** The podcast settings screen: how an episode that is not downloaded plays. */
public class PodcastPreferences extends PreferenceActivity {

    /** The key of the playback mode; its values are the names of PlaybackMode. */
    static final String PLAYBACK_MODE = "playback_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The chosen playback mode; STREAM until one is chosen. */
    public static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYBACK_MODE, PlaybackMode.STREAM.name()));
    }
}
