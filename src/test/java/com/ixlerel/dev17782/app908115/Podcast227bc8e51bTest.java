/*
 * Exercises Podcast One end to end, with real manager runs and live AudioService and
 * AudioCacheService instances. The launcher opens the list, the list's LOAD and EXPAND requests
 * run, and then the list, episode screen, player bar, menus, downloads and rotation are checked.
 * Started services never run on their own: next pulls the recorded start intents, skipping the
 * START intents used for binding, and runNext, run or runAudio execute them. Each test therefore
 * decides when each request takes effect. bound wires bindService to the instances held in audio
 * and cache, and every screen opened is closed in tearDown.
 */
package com.ixlerel.dev17782.app908115;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import standin.FileHost;

/** Podcast One (Podcast_1599917816_227bc8e51b): its feed list and its episode screen, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class Podcast227bc8e51bTest {

    private static final String P = "com.ixlerel.dev17782.app908115.";
    /**
     * The URL the feed gives episode 1. The list shows it at position 2, and the shares, playback
     * and cache checks below compare against it.
     */
    private static final String EPISODE1 = "http://localhost:8765/Podcast_1599917816_227bc8e51b/episode1.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private FileHost host;
    private AudioService audio;
    private AudioCacheService cache;
    /** Closed after each test, since the LocalBroadcastManager and its receivers outlive it. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 3000 ms, so the seek to 1500 below lands halfway through a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(null);
        host = Hosts.files();
        // Both services exist before any screen opens, so every bind from a screen reaches these
        // instances.
        audio = bound(AudioService.class, "audio.action.START");
        cache = bound(AudioCacheService.class, "AudioCache.action.START");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each screen goes through pause, stop and destroy in that order so its teardown runs
            // before the next test. Requests started during this teardown are never run.
            screen.pause().stop().destroy();
        }
        host.stop();
        // These services were not built through a kept controller, so onDestroy is called on them
        // directly.
        audio.onDestroy();
        cache.onDestroy();
    }

    /** The service a screen's bindService reaches, created as Android would. */
    private <T extends Service> T bound(Class<T> cls, String action) {
        T service = Robolectric.buildService(cls).create().get();
        // A bind whose intent equals this one, with the same action and component class, connects
        // to a ServiceBinder built from the instance. An intent that differs gets no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, cls),
                new ComponentName(app, cls), new ServiceBinder<>(service));
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next request started for cls as Android runs an IntentService. */
    private void runNext(Class<? extends IntentService> cls) {
        run(cls, next(cls));
    }

    private static void run(Class<? extends IntentService> cls, Intent intent) {
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
        idle();
    }

    /** Runs the next request the screens sent to AudioService on the bound service. */
    private void runAudio() {
        // The intent goes to onStartCommand of the bound instance rather than to a new service, so
        // playback state builds up in audio across the test.
        audio.onStartCommand(next(AudioService.class), 0, 1);
        idle();
    }

    /** The next request started for cls (binds are recorded too: skipped). */
    private Intent next(Class<?> cls) {
        Intent intent;
        do {
            // getNextStartedService consumes intents in order. Non-matching ones are dropped for
            // good, and when none is left the null intent throws on getComponent.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(cls.getName()) || String.valueOf(intent.getAction()).endsWith(".START"));
        return intent;
    }

    /** Launcher -> Podcast One: the manager finds no saved list, expands the feed and the screen lists it. */
    private ActivityController<Podcast_1599917816_227bc8e51b> openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 2 is "Podcast One" in the launcher's section order.
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(2);
        ActivityController<Podcast_1599917816_227bc8e51b> list = opened(
                Robolectric.buildActivity(Podcast_1599917816_227bc8e51b.class, shadowOf(main).getNextStartedActivity()));
        // setUp cleared the playlist and no file was saved yet, so the LOAD fails and the second
        // request is the EXPAND that fills the list.
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // LOAD: nothing saved yet
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // EXPAND
        return list;
    }

    /** Sets the screen up and lets its services connect; it is closed after the test. */
    private <A extends android.app.Activity> ActivityController<A> opened(ActivityController<A> controller) {
        screens.add(controller.setup());
        // Idling after setup lets the queued service connections finish before a test clicks
        // anything.
        idle();
        return controller;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the row at position. */
    private static View row(Podcast_1599917816_227bc8e51b list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // An exact 720x1280 measure and layout make the RecyclerView bind its rows. Without them,
        // findViewHolderForAdapterPosition has no holder to return.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and opens the episode screen with the intent the list sends. */
    private ActivityController<Podcast_1599917816_227bc8e51b_Episode> openEpisode(Podcast_1599917816_227bc8e51b list, int position) {
        row(list, position).performClick();
        return opened(Robolectric.buildActivity(Podcast_1599917816_227bc8e51b_Episode.class, shadowOf(list).getNextStartedActivity()));
    }

    /** Long-presses the view: its context menu's titles, and the menu to choose from. */
    private static ContextMenuBuilder longPress(View view, List<String> titles) {
        // Built directly and filled by createContextMenu, so the titles and items a long press
        // would show can be read without displaying a menu.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return menu;
    }

    private static MenuItem toolbarItem(android.app.Activity activity, int id) {
        // Idling first lets posted updates reach the toolbar menu before the item's state is read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private String shared(android.app.Activity activity) {
        // Consumes the next started activity, so the share must be the last activity started
        // before this call.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theListShowsTheFeedAndATapOpensTheEpisode() {
        Podcast_1599917816_227bc8e51b list = openList().get();
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Episode 1: Hello", ((TextView) row(list, 2).findViewById(R.id.row_title)).getText().toString());
        Podcast_1599917816_227bc8e51b_Episode episode = openEpisode(list, 2).get();
        assertEquals("Episode 1: Hello", text(episode, R.id.title_text));
        // Position 2 is shown as the third of three tracks.
        assertEquals("3 of 3", text(episode, R.id.track_text));
        assertEquals("The first of three tones.", text(episode, R.id.description_text));
    }

    @Test
    public void thePlayerBarPlaysStepsPausesStopsAndCyclesRepeatAndShuffle() {
        Podcast_1599917816_227bc8e51b list = openList().get();
        // Play on the list bar starts at index 0, the newest episode.
        list.findViewById(R.id.play).performClick();
        runAudio();
        assertTrue(audio.isPlaying());
        assertEquals("Episode 3: Goodbye", audio.getCurrentItem().title);
        // next moves to index 1, and the list marks that row with its marker view.
        list.findViewById(R.id.next).performClick();
        runAudio();
        assertEquals(1, audio.trackIndex);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.row_marker).getVisibility());
        list.findViewById(R.id.pause).performClick();
        runAudio();
        assertTrue(audio.isPaused());
        list.findViewById(R.id.stop).performClick();
        runAudio();
        assertTrue(audio.isStopped());

        // The first repeat tap turns on one-track repeat, shown as a toast; the second moves to
        // ALL_TRACKS.
        list.findViewById(R.id.indicator_repeat).performClick();
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);

        list.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        list.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        // Unlike the indicator, which toggles, this menu item sets shuffle on directly.
        shadowOf(list).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
    }

    @Test
    public void theListsMenusShareRefreshAndPlayAndItKeepsItsListAcrossRotation() {
        ActivityController<Podcast_1599917816_227bc8e51b> controller = openList();
        Podcast_1599917816_227bc8e51b list = controller.get();
        List<String> titles = new ArrayList<>();
        ContextMenuBuilder menu = longPress(row(list, 2), titles);
        // The menu order matters: index 2 is Stream and index 3 is Share, picked by index below.
        assertEquals(asList("Download and play", "Download", "Stream", "Share"), titles);
        list.onContextItemSelected(menu.getItem(3));
        // The list's share text puts the album before the artist. The episode screen's share below
        // puts the artist first.
        assertEquals("Listening to Episode 1: Hello (Placeholder Podcast One, Placeholder Host, Aug 26, 2020) " + EPISODE1, shared(list));
        list.onContextItemSelected(menu.getItem(2));
        runAudio();
        assertTrue(audio.isPlaying());
        assertEquals(EPISODE1, audio.getCurrentItem().uri);

        // Refresh expands the item's action view until the EXPAND it starts has been handled.
        shadowOf(list).clickMenuItem(R.id.refresh);
        assertTrue(toolbarItem(list, R.id.refresh).isActionViewExpanded());
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // EXPAND
        assertFalse(toolbarItem(list, R.id.refresh).isActionViewExpanded());

        // recreate stops the old screen, which starts a SAVE, and the new screen starts a LOAD.
        // Running them in that order restores the list from the saved file.
        list = controller.recreate().get();
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // SAVE, as the old screen stops
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // LOAD: the saved list
        assertEquals("Episode 1: Hello", ((TextView) row(list, 2).findViewById(R.id.row_title)).getText().toString());
        shadowOf(list).clickMenuItem(R.id.goto_current_track);
        // Opens the episode screen for the playing track. Episode 1 was streamed, so TRACK_INDEX
        // is 2.
        assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void theEpisodePlaysPausesSeeksAndKeepsItsTrackAcrossRotation() {
        // The episode is opened from row 2 of a freshly expanded list, so it shows Episode 1.
        ActivityController<Podcast_1599917816_227bc8e51b_Episode> controller = openEpisode(openList().get(), 2);
        Podcast_1599917816_227bc8e51b_Episode episode = controller.get();
        episode.findViewById(R.id.play).performClick();
        runAudio();
        assertEquals(EPISODE1, audio.getCurrentItem().uri);
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());

        SeekBar bar = episode.findViewById(R.id.seekbar);
        // Reported as a change from the user, so the screen seeks. 1500 ms displays as "0:01",
        // because only whole seconds are shown.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        assertEquals("0:01", text(episode, R.id.time_current));
        // The cache's value for this URI follows the seek, giving 1500 here.
        assertEquals(1500, cache.getSize(EPISODE1));
        idle();
        // The check is >= because the player keeps playing once the looper idles.
        assertTrue(audio.getPosition() >= 1500); // the player moved there and plays on

        episode.findViewById(R.id.pause).performClick();
        runAudio();
        assertTrue(audio.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());

        // The recreated episode screen must keep showing the same track, "3 of 3".
        episode = controller.recreate().get();
        assertEquals("3 of 3", text(episode, R.id.track_text));
        shadowOf(episode).clickMenuItem(R.id.share);
        assertEquals("Listening to Episode 1: Hello (Placeholder Host, Placeholder Podcast One, Aug 26, 2020) " + EPISODE1, shared(episode));
    }

    @Test
    public void theEpisodeDownloadsCancelsAndDeletes() throws Exception {
        Podcast_1599917816_227bc8e51b_Episode episode = openEpisode(openList().get(), 2).get();
        List<String> titles = new ArrayList<>();
        longPress(episode.findViewById(R.id.play), titles);
        assertEquals(asList("Download and play", "Download", "Stream"), titles);

        shadowOf(episode).clickMenuItem(R.id.download);
        // While a download runs, the toolbar shows the cancel item.
        assertTrue(toolbarItem(episode, R.id.cancel_download).isVisible());
        // The download request is taken but not run. The cancel that follows must carry the same
        // URI as FROM_URI.
        Intent download = next(FileDownloader.class);
        shadowOf(episode).clickMenuItem(R.id.cancel_download);
        Intent cancel = next(FileDownloader.class);
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(EPISODE1, cancel.getStringExtra(P + "extra.FROM_URI"));

        // The cancel intent was only recorded, never run, so the held download still completes and
        // the status reads "Downloaded".
        run(FileDownloader.class, download);
        assertEquals("Downloaded", text(episode, R.id.status_text));
        assertTrue(toolbarItem(episode, R.id.delete).isVisible());
        shadowOf(episode).clickMenuItem(R.id.delete);
        // The delete finishes off the main thread, so this polls up to 500 times every 10 ms
        // (about five seconds), idling each time so posted updates reach the screen.
        for (int i = 0; i < 500 && cache.isCached(EPISODE1); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Deleted", text(episode, R.id.status_text));
        assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadKeepsItsOwnPositionWhileAnotherEpisodePlays() {
        Podcast_1599917816_227bc8e51b list = openList().get();
        list.findViewById(R.id.play).performClick();
        runAudio();
        // Episode 3 is now playing at 1500 ms. This position must not leak into Episode 1's entry.
        audio.seekTo(1500);
        assertEquals("Episode 3: Goodbye", audio.getCurrentItem().title);

        Podcast_1599917816_227bc8e51b_Episode episode = openEpisode(list, 2).get();
        // Episode 1's cache value before its download. It must be unchanged afterwards, so the
        // download keeps its own value and does not take the playing episode's.
        int kept = cache.getSize(EPISODE1);
        shadowOf(episode).clickMenuItem(R.id.download);
        run(FileDownloader.class, next(FileDownloader.class));
        assertEquals("Downloaded", text(episode, R.id.status_text));
        assertEquals(kept, cache.getSize(EPISODE1));
    }
}
