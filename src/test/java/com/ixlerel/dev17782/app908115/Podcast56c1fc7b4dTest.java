/*
 * Exercises Podcast Three from the launcher, using AudioService and AudioCacheService built fresh
 * for each test and reachable through bindService. pump idles the main looper and hands every
 * started service intent to its target until none is left. Audio and cache requests go to the live
 * instances, FileDownloader runs in a new instance, and anything else goes to held once it is set.
 * Each click is followed by pump so its effects settle before the checks. tearDown destroys both
 * services and resets the static cache registrations, which would otherwise carry over into later
 * tests.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import standin.FileHost;

/** Podcast Three (56c1fc7b4d): its list and episode screens, opened from the launcher as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class Podcast56c1fc7b4dTest {

    private static final String P = "com.ixlerel.dev17782.app908115.";
    private final Application app = RuntimeEnvironment.getApplication();
    private FileHost host;
    private ServiceController<AudioService> audioController;
    private ServiceController<AudioCacheService> cacheController;
    private AudioService audio;
    private AudioCacheService cache;
    /**
     * Null means downloader requests run. Once a test sets it, every request other than audio and
     * cache is stored here instead.
     */
    private List<Intent> held; // started services kept from running

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 60000 ms, so the seek to 30000 below is halfway and displays as
        // "0:30".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        host = Hosts.files();
        audioController = Robolectric.buildService(AudioService.class).create();
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        audio = audioController.get();
        cache = cacheController.get();
        // Binding each START intent connects to these instances, so the screens and the tests
        // share one player and one cache.
        bindable(audio, P + "audio.action.START");
        bindable(cache, P + "AudioCache.action.START");
    }

    @After
    public void tearDown() {
        audioController.destroy();
        cacheController.destroy();
        host.stop();
        AudioCacheService.registerCache("Podcast_1599921794_56c1fc7b4d_cache.dat", null); // static: outlives the test
        AudioCacheService.registerCache("audio_cache.dat", null);
    }

    /** Binding the service's START intent connects to this instance. */
    private void bindable(Service service, String action) {
        ComponentName name = new ComponentName(app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(name), name, service.onBind(null));
    }

    /** Runs the services the screens started, as Android would, until none is left. */
    private void pump() {
        for (Intent intent; ; ) {
            // Idling before each read lets callbacks start their follow-up requests. The loop ends
            // only when the queue is empty after an idle.
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app).getNextStartedService()) == null) return;
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Audio and cache requests go through onStartCommand on the existing instances, so
                // their state persists across pumps.
                audio.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, 1);
            } else if (held != null) {
                held.add(intent);
            } else if (name.equals(FileDownloader.class.getName())) {
                Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
            }
        }
    }

    /** The launcher's "Podcast Three" entry opens the list screen. */
    private ActivityController<Podcast_1599921794_56c1fc7b4d> openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sections = main.findViewById(R.id.list);
        // Position 4 is "Podcast Three" in the launcher's section order.
        shadowOf(sections).performItemClick(4);
        ActivityController<Podcast_1599921794_56c1fc7b4d> list = Robolectric
                .buildActivity(Podcast_1599921794_56c1fc7b4d.class, shadowOf(main).getNextStartedActivity()).setup();
        pump();
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theListPlaysItsFirstTrackAndItsPlayerBarPausesSkipsAndCyclesRepeat() {
        ActivityController<Podcast_1599921794_56c1fc7b4d> controller = openList();
        Podcast_1599921794_56c1fc7b4d list = controller.get();
        // The list plays without a click on a fresh launch.
        assertTrue(audio.isPlaying()); // a fresh launch plays track 0, the asset
        assertEquals("Welcome", audio.getCurrentItem().title);

        list.findViewById(R.id.pause).performClick();
        pump();
        assertTrue(audio.isPaused());
        list.findViewById(R.id.next).performClick();
        pump();
        assertEquals(1, audio.trackIndex);
        // Track 1 is a URL, so the service streams it.
        assertTrue(audio.isStreaming());

        String[] toasts = new String[3];
        // Starting from OFF, each tap records its toast together with the resulting mode:
        // ONE_TRACK, then ALL_TRACKS, then OFF again.
        for (int i = 0; i < 3; i++) {
            list.findViewById(R.id.indicator_repeat).performClick();
            toasts[i] = ShadowToast.getTextOfLatestToast() + " " + audio.getPlaylist().repeatMode;
        }
        assertEquals("Repeating the current track ONE_TRACK", toasts[0]);
        assertEquals("Repeating all tracks ALL_TRACKS", toasts[1]);
        assertEquals("Repeat is off OFF", toasts[2]);

        shadowOf(list).clickMenuItem(R.id.share);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share names only the current track's title and its URL, built from host.baseUrl().
        assertEquals("Listening to Part 1 " + host.baseUrl() + "Podcast_1599921794_56c1fc7b4d/part1.mp3",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Rotation: the new screen keeps the service's playlist and does not start track 0 again.
        list = controller.recreate().get();
        pump();
        assertEquals(1, audio.trackIndex);
        assertTrue(audio.isPlaying());
        shadowOf(list).clickMenuItem(R.id.stop);
        pump();
        assertTrue(audio.isStopped());
    }

    @Test
    public void aTrackTheIntentAsksForPlaysOnceAndARotationDoesNotStartItAgain() {
        ActivityController<Podcast_1599921794_56c1fc7b4d> controller = Robolectric.buildActivity(
                Podcast_1599921794_56c1fc7b4d.class,
                new Intent(app, Podcast_1599921794_56c1fc7b4d.class).putExtra("AutoPlayTrack", 1)).setup();
        pump();
        assertEquals(1, audio.trackIndex);
        assertTrue(audio.isPlaying());
        controller.get().findViewById(R.id.next).performClick();
        pump();
        assertEquals(2, audio.trackIndex);

        // The recreated screen gets the same extra, yet the index stays 2, so the requested track
        // is not started a second time.
        controller.recreate();
        pump();
        assertEquals(2, audio.trackIndex);
    }

    private static View row(Podcast_1599921794_56c1fc7b4d list, int index) {
        RecyclerView rows = list.findViewById(R.id.recycler);
        // A measure with spec 0, which is UNSPECIFIED, followed by a 2000-pixel-tall layout lays
        // out every row. findViewByPosition returns null for a row that is not laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return rows.getLayoutManager().findViewByPosition(index);
    }

    /** A tap on a row opens its episode screen. */
    private Podcast_1599921794_56c1fc7b4d_Episode openEpisode(Podcast_1599921794_56c1fc7b4d list, int index) {
        row(list, index).performClick();
        Podcast_1599921794_56c1fc7b4d_Episode episode = Robolectric.buildActivity(
                Podcast_1599921794_56c1fc7b4d_Episode.class, shadowOf(list).getNextStartedActivity()).setup().get();
        pump();
        return episode;
    }

    private static boolean shown(Activity activity, int item) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    @Test
    public void aTappedRowOpensItsEpisodeWhichDownloadsDeletesPlaysPausesAndSeeks() {
        Podcast_1599921794_56c1fc7b4d_Episode episode = openEpisode(openList().get(), 2);
        assertEquals("Part 2", text(episode, R.id.title_text));
        // Index 2 is the last of three tracks.
        assertEquals("3 of 3", text(episode, R.id.track_text));
        assertTrue(shown(episode, R.id.download));
        assertFalse(shown(episode, R.id.delete));

        shadowOf(episode).clickMenuItem(R.id.download);
        // This pump runs the FileDownloader request the menu started.
        pump();
        String url = host.baseUrl() + "Podcast_1599921794_56c1fc7b4d/part2.mp3";
        assertTrue(cache.isCached(url));
        assertEquals("Downloaded", text(episode, R.id.status_text));
        assertFalse(shown(episode, R.id.download));
        assertTrue(shown(episode, R.id.delete));

        shadowOf(episode).clickMenuItem(R.id.delete); // the file goes on a worker thread
        // The delete finishes on a worker thread, so this polls for up to about five seconds, 500
        // times every 10 ms, pumping each time.
        for (int i = 0; i < 500 && !"Deleted".equals(text(episode, R.id.status_text)); i++) {
            SystemClock.sleep(10);
            pump();
        }
        assertFalse(cache.isCached(url));
        assertEquals("Deleted", text(episode, R.id.status_text));
        assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());

        episode.findViewById(R.id.play).performClick();
        pump();
        assertEquals(2, audio.trackIndex);
        assertTrue(audio.isPlaying());
        assertTrue(audio.isStreaming());
        episode.findViewById(R.id.pause).performClick();
        pump();
        assertTrue(audio.isPaused());
        SeekBar seekBar = episode.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // 30000 ms displays as "0:30". The player is paused, so after pump its position is exactly
        // 30000.
        assertEquals("0:30", text(episode, R.id.time_current));
        pump();
        assertEquals(30000, audio.getPosition());
    }

    /** Long-presses the view and picks the context menu entry with this title. */
    private void longPress(View view, String entry) {
        // performLongClick must return true. The menu then appears as an AlertDialog whose list
        // items are MenuItems.
        assertTrue(view.performLongClick());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (entry.equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                shadowOf(menu).performItemClick(i);
                pump();
                return;
            }
        }
        // Reached only when no entry in the menu has the given title.
        throw new AssertionError("no " + entry);
    }

    @Test
    public void longPressMenusDownloadPlayAndDeleteFromTheListAndCancelOnTheEpisode() {
        Podcast_1599921794_56c1fc7b4d list = openList().get();
        String url = host.baseUrl() + "Podcast_1599921794_56c1fc7b4d/part1.mp3";
        longPress(row(list, 1), "Download and play");
        assertTrue(cache.isCached(url));
        assertEquals(1, audio.trackIndex);
        assertTrue(audio.isPlaying());
        // After downloading, the service plays the cached copy instead of streaming.
        assertFalse(audio.isStreaming()); // the cache's copy
        // The list row's own status view reflects the download too.
        assertEquals("Downloaded", ((TextView) row(list, 1).findViewById(R.id.row_status)).getText().toString());
        longPress(row(list, 1), "Delete");
        for (int i = 0; i < 500 && cache.isCached(url); i++) {
            SystemClock.sleep(10);
            pump();
        }
        assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());

        Podcast_1599921794_56c1fc7b4d_Episode episode = openEpisode(list, 2);
        // From here, pump stores the download requests in held instead of running them.
        held = new ArrayList<>(); // the downloader does not run: the download stays queued
        longPress(episode.findViewById(R.id.play), "Download");
        longPress(episode.findViewById(R.id.buttons), "Cancel download");
        // held collects only the non-audio, non-cache requests, so index 0 is the download and
        // index 1 is the cancel.
        Intent cancel = held.get(1);
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(host.baseUrl() + "Podcast_1599921794_56c1fc7b4d/part2.mp3", cancel.getStringExtra(P + "extra.FROM_URI"));
    }
}
