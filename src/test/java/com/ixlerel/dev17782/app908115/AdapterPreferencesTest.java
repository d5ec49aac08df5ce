/*
 * Drives the podcast preference screen through its playback-mode dialog under Robolectric, and
 * checks that getPlaybackMode reads back the stored choice.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdapterPreferencesTest {

    /** The screen starts on streaming; choosing "download first" is what the screens then read. */
    @Test
    public void chosenPlaybackModeIsRead() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        assertEquals(PlaybackMode.STREAM, PodcastPreferences.getPlaybackMode(screen));
        // Clicking the first row opens the choice dialog. The main looper has to run before the
        // dialog exists and can be fetched.
        screen.getPreferenceScreen().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the download-first choice. Idling again lets the choice be stored before it is
        // read.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackMode.DOWNLOAD_FIRST, PodcastPreferences.getPlaybackMode(screen));
    }
}
