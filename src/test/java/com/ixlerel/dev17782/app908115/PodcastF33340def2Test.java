/*
 * Robolectric tests that drive the podcast list screen and its episode screen the way a user
 * would, starting from the launcher. setUp creates one AudioService and one AudioCacheService and
 * binds them, so the screens' bindService calls reach these same objects. Robolectric does not run
 * started services, so pump hands each started intent to those instances, or runs it in a fresh
 * IntentService, until none is left. openList must run before row or openEpisode. tearDown undoes
 * what outlives a test: the file host, both activities, the registered receivers, the cache
 * registry and the files on disk.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.FileHost;

/** Podcast_1599920894_f33340def2 and its episode screen, opened from the launcher on the stand-in feed. */
@RunWith(RobolectricTestRunner.class)
public class PodcastF33340def2Test {

    /**
     * Prefix for the app's intent actions and extras, joined as P + "audio.action.START" or P +
     * "extra.FROM_URI".
     */
    private static final String P = "com.ixlerel.dev17782.app908115.";

    private final Application app = RuntimeEnvironment.getApplication();
    private FileHost host;
    private ServiceController<AudioService> audioController;
    private ServiceController<AudioCacheService> cacheController;
    private AudioService audio;
    private AudioCacheService cache;
    private ActivityController<Podcast_1599920894_f33340def2> list;
    private ActivityController<Podcast_1599920894_f33340def2_Episode> episodeController;
    /**
     * Receivers a test registers with LocalBroadcastManager; tearDown unregisters each one so none
     * of them hears a later test's broadcasts.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Code that checks the external storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a 3000 ms duration and no preparation delay, so playback is
        // prepared at once; goingToAPausedEpisodeShowsItsSavedPosition expects that 3000 as the
        // seekbar maximum.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        host = Hosts.files();
        // The services are created once per test and then reused; pump passes started intents to
        // these same instances, so trackIndex, the playlist and the cache state that the asserts
        // read are the ones the screens changed.
        audioController = Robolectric.buildService(AudioService.class).create();
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        audio = audioController.get();
        cache = cacheController.get();
        // The actions must match the intents the screens bind with, or bindService gets no binder.
        bind(audio, "audio.action.START");
        bind(cache, "AudioCache.action.START");
    }

    @After
    public void tearDown() {
        // A null host means setUp failed before anything else was built, so there is nothing to
        // release.
        if (host == null) {
            return;
        }
        host.stop();
        // Destroys the episode screen before the list, the reverse of opening order; either one is
        // null when a test never opened it.
        for (ActivityController<?> controller : java.util.Arrays.asList(episodeController, list)) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        // The cache's registry and files outlive a test
        AudioCacheService.registerCache("Podcast_1599920894_f33340def2_cache.dat", null);
        // listFiles returns null when the directory is missing, and the loop guard covers that
        // case.
        java.io.File[] files = new java.io.File(cache.getCacheDirectory()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        // The services are destroyed only after the activities that bound to them are gone.
        audioController.destroy();
        cacheController.destroy();
    }

    private void bind(Service service, String action) {
        // Robolectric hands this binder only to bindService calls whose intent equals this one, so
        // the action, the context and the service class all have to match.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, service.getClass()),
                new ComponentName(app, service.getClass()), service.onBind(null));
    }

    /** Runs the services the screens started, as Android would, until none is left; then the main looper. */
    private void pump() {
        // At most 100 rounds: a chain of services that keeps starting more fails with the
        // assertion below instead of hanging the test.
        for (int i = 0; i < 100; i++) {
            // Idling first lets posted main-thread work start its services before the queue is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Always uses flags 0 and start id 1.
                audio.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, 1);
            } else {
                try {
                    Class<?> cls = Class.forName(name);
                    // A started class that is not an IntentService is dropped without being run.
                    if (IntentService.class.isAssignableFrom(cls)) {
                        // Each intent gets a new IntentService, and it is handled synchronously on
                        // the test thread.
                        Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("services keep starting");
    }

    /** Opens the list from the launcher, as a user does, and lets it load its feed. */
    private Podcast_1599920894_f33340def2 openList() {
        // Position 3 in the launcher's list is the entry that starts this podcast screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sections = main.findViewById(R.id.list);
        shadowOf(sections).performItemClick(3);
        // Replays the intent the launcher started; setup runs create, start and resume, then pump
        // lets the services load the feed.
        list = Robolectric.buildActivity(Podcast_1599920894_f33340def2.class, shadowOf(main).getNextStartedActivity()).setup();
        pump();
        return list.get();
    }

    /** Taps the row, as a user does, and opens the episode screen the list asks for. */
    private Podcast_1599920894_f33340def2_Episode openEpisode(Podcast_1599920894_f33340def2 screen, int index) {
        row(screen, index).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast_1599920894_f33340def2_Episode.class.getName(), open.getComponent().getClassName());
        // Kept in a field so tearDown can destroy it.
        episodeController = Robolectric.buildActivity(Podcast_1599920894_f33340def2_Episode.class, open).setup();
        pump();
        return episodeController.get();
    }

    private static View row(Podcast_1599920894_f33340def2 screen, int index) {
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        // Measures and lays out at a fixed 480 by 800 so the rows get view holders;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // itemView would then throw.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theListFillsFromTheFeedAndATapOpensThatEpisode() {
        Podcast_1599920894_f33340def2 screen = openList();
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        // Three episodes from the feed; the first one plays without a tap.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertTrue(audio.isPlaying()); // a fresh launch plays the first episode

        // Row 1 is the second track, hence "2 of 3".
        Podcast_1599920894_f33340def2_Episode episode = openEpisode(screen, 1);
        assertEquals("Show 1", text(episode, R.id.title_text));
        assertEquals("2 of 3", text(episode, R.id.track_text));
        assertEquals("The first tone.", text(episode, R.id.description_text));
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        // A filter rejects any intent whose categories it lacks, so listing CATEGORY_DEFAULT lets
        // broadcasts that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        pump();
    }

    /** Long-presses the view as Android does: the context menu its listeners build. */
    private static Menu longPress(View view) {
        // createContextMenu fills the builder through the view's context-menu listeners, the same
        // menu a long press would show.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    private MenuItem entry(Menu menu, int title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(app.getString(title))) {
                return menu.getItem(i);
            }
        }
        // Returns null when no title matches; choose turns that into a failure that names the
        // missing title.
        return null;
    }

    private void choose(android.app.Activity activity, View view, int title) {
        MenuItem item = entry(longPress(view), title);
        assertNotNull(app.getString(title), item);
        // Delivers the item straight to the activity, then pump runs the services it started.
        activity.onContextItemSelected(item);
        pump();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, pumping each time so background
        // results reach the main looper; the final assert fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            pump();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void thePlayerBarDrivesThePlayback() {
        Podcast_1599920894_f33340def2 screen = openList();
        click(screen, R.id.pause);
        assertTrue(audio.isPaused());
        click(screen, R.id.play);
        assertTrue(audio.isPlaying());
        // A fresh launch starts at track 0.
        assertEquals(0, audio.trackIndex);
        click(screen, R.id.next);
        assertEquals(1, audio.trackIndex);
        click(screen, R.id.prev);
        assertEquals(0, audio.trackIndex);
        click(screen, R.id.stop);
        assertTrue(audio.isStopped());
    }

    @Test
    public void theRepeatAndShuffleButtonsCycleTheirModes() {
        Podcast_1599920894_f33340def2 screen = openList();
        // Three clicks bring repeat back to OFF, so the cycle is OFF, ONE_TRACK, ALL_TRACKS, OFF.
        click(screen, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeatMode);
        click(screen, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        click(screen, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.OFF, audio.getPlaylist().repeatMode);

        // Shuffle toggles, and each toggle shows a toast naming the new state.
        click(screen, R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getPlaylist().shuffleMode);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getPlaylist().shuffleMode);
        assertEquals(app.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goingToAPausedEpisodeShowsItsSavedPosition() {
        Podcast_1599920894_f33340def2 screen = openList();
        click(screen, R.id.pause);
        cache.setSize(host.baseUrl() + "Podcast_1599920894_f33340def2/show2.mp3", 2000); // where it was paused
        Podcast_1599920894_f33340def2_Episode episode = openEpisode(screen, 2); // the bonus: no duration
        // Moves the episode screen from the bonus it opened on to the playing track 0, "Show 2":
        // the 2000 set above shows as progress, while the maximum comes from the player's 3000 ms
        // duration.
        shadowOf(episode).clickMenuItem(R.id.goto_current_track);
        pump();
        assertEquals("Show 2", text(episode, R.id.title_text));
        SeekBar bar = episode.findViewById(R.id.seekbar);
        assertEquals(3000, bar.getMax());
        assertEquals(2000, bar.getProgress());
    }

    @Test
    public void theEpisodeScreenPlaysPausesSeeksDownloadsWithProgressDeletesAndCancels() throws Exception {
        Podcast_1599920894_f33340def2 screen = openList();
        Podcast_1599920894_f33340def2_Episode episode = openEpisode(screen, 1);
        click(episode, R.id.play);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.trackIndex);
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        click(episode, R.id.pause);
        assertTrue(audio.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        SeekBar bar = episode.findViewById(R.id.seekbar);
        // Calls the listener with fromUser true, as a drag would; pump then delivers the seek to
        // the service.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        pump();
        assertEquals(1500, audio.getPosition());

        String uri = host.baseUrl() + "Podcast_1599920894_f33340def2/show1.mp3";
        // The expected size is the file's length on disk, which the last progress line must show
        // as done.
        long size = new java.io.File(FileHost.FILES, "Podcast_1599920894_f33340def2/show1.mp3").length();
        List<String> progress = new ArrayList<>();
        // Takes a snapshot of the status text on every progress broadcast, so the list records
        // what the screen showed as the download went on.
        receivers.add(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(text(episode, R.id.status_text));
            }
        });
        // The list is empty in a fresh test, so get(0) is the receiver just added.
        LocalBroadcastManager.getInstance(app).registerReceiver(receivers.get(0), filter(P + "FileDownloader.broadcast.PROGRESS"));
        choose(episode, episode.findViewById(R.id.play), R.string.audio_context_menu_download);
        // The last snapshot has the downloaded count equal to the total, for example size of size.
        assertEquals(TimeFormatter.formatProgress(app, size, size, app.getString(R.string.downloading_x_of_y_bytesize)),
                progress.get(progress.size() - 1));
        assertTrue(cache.isCached(uri));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED.getLabel(app), text(episode, R.id.status_text));

        MenuItem delete = ((Toolbar) episode.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete);
        assertTrue(delete.isVisible()); // offered once the file is in the cache
        shadowOf(episode).clickMenuItem(R.id.delete);
        // Deleting finishes in the background, so the test polls until the status reads deleted.
        await(() -> app.getString(R.string.status_deleted).equals(text(episode, R.id.status_text)));
        assertFalse(cache.isCached(uri));

        // No pump runs between the two choices, so the download and its cancel stay queued in
        // order and can be read one by one.
        episode.onContextItemSelected(entry(longPress(episode.findViewById(R.id.play)), R.string.audio_context_menu_download));
        episode.onContextItemSelected(entry(longPress(episode.findViewById(R.id.play)), R.string.audio_context_menu_cancel_download));
        assertEquals(uri, shadowOf(app).getNextStartedService().getStringExtra(P + "extra.FROM_URI")); // the download
        Intent cancel = shadowOf(app).getNextStartedService(); // stops the queued download
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void theListsLongPressMenuDownloadsPlaysPausesRewindsStopsDeletesAndShares() throws Exception {
        Podcast_1599920894_f33340def2 screen = openList();
        String bonus = host.baseUrl() + "Podcast_1599920894_f33340def2/bonus.mp3";
        // Row 2 is the bonus episode.
        choose(screen, row(screen, 2), R.string.audio_context_menu_download_and_play);
        assertTrue(cache.isCached(bonus));
        assertEquals(2, audio.trackIndex); // the finished download plays it
        assertTrue(audio.isPlaying());
        // It plays from the cached file rather than streaming.
        assertFalse(audio.isStreaming());

        choose(screen, row(screen, 1), R.string.audio_context_menu_stream);
        assertEquals(1, audio.trackIndex);
        assertTrue(audio.isStreaming());
        choose(screen, row(screen, 1), R.string.audio_context_menu_pause);
        assertTrue(audio.isPaused());
        // Seeking to 1000 first shows that rewind really moves the position back to 0.
        audio.seekTo(1000);
        pump();
        choose(screen, row(screen, 1), R.string.audio_context_menu_rewind);
        assertEquals(0, audio.getPosition());
        choose(screen, row(screen, 1), R.string.audio_context_menu_stop);
        assertTrue(audio.isStopped());

        choose(screen, row(screen, 2), R.string.audio_context_menu_delete);
        // Deleting is asynchronous; its end is seen through the toast.
        await(() -> app.getString(R.string.downloaded_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cache.isCached(bonus));

        choose(screen, row(screen, 2), R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the listening_to string with the title and the URI.
        assertEquals(app.getString(R.string.listening_to, "Bonus " + bonus), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theOptionsMenuSharesRefreshesGoesToTheTrackSetsRepeatAndShuffleAndStops() {
        Podcast_1599920894_f33340def2 screen = openList();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing from the options menu sends the current track 0, whose URI ends with show2.mp3.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("show2.mp3"));

        MenuItem refresh = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The spinner is still expanded because the EXPAND intent is queued but has not run yet.
        assertTrue(refresh.isActionViewExpanded()); // the spinner turns while the feed is read again
        // peek leaves the intent in the queue, so the pump below still runs it.
        Intent expand = shadowOf(app).peekNextStartedService();
        assertEquals(P + "Podcast_1599920894_f33340def2.PlaylistManager.action.EXPAND", expand.getAction());
        // Running the refresh collapses the spinner and keeps the three rows.
        pump();
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast_1599920894_f33340def2_Episode.class.getName(), open.getComponent().getClassName());
        // goto_current_track asks for track 0, the one playing.
        assertEquals(0, open.getIntExtra("TRACK_INDEX", -1));
        shadowOf(screen).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // No pump runs before these asserts, so the mode changes reach the service without a
        // started intent.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeatMode);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getPlaylist().shuffleMode);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getPlaylist().shuffleMode);
        shadowOf(screen).clickMenuItem(R.id.stop);
        // Stop does go through a started intent, so it needs a pump.
        pump();
        assertTrue(audio.isStopped());
    }

    @Test
    public void rotationKeepsTheListAndThePlayingTrack() {
        openList();
        // recreate rebuilds the activity as a rotation would, while the services keep playing.
        list.recreate();
        pump();
        Podcast_1599920894_f33340def2 screen = list.get();
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.trackIndex);
        // Row 0 offers pause, so the new screen still knows its track is the one playing.
        assertNotNull(entry(longPress(row(screen, 0)), R.string.audio_context_menu_pause));
    }

    @Test
    public void aDownloadThatFailsShowsItsError() {
        Podcast_1599920894_f33340def2_Episode episode = openEpisode(openList(), 2);
        // The host stops after the screen has loaded, so only the download fails.
        host.stop(); // the episode host does not answer
        choose(episode, episode.findViewById(R.id.play), R.string.audio_context_menu_download);
        // The status shows the error_message string filled with the same text as the latest toast.
        assertEquals(app.getString(R.string.error_message, ShadowToast.getTextOfLatestToast()), text(episode, R.id.status_text));
        // The cache records the failed download with the ERROR status.
        assertEquals(CacheItem.CacheStatus.ERROR, cache.getStatus(host.baseUrl() + "Podcast_1599920894_f33340def2/bonus.mp3"));
    }

    @Test
    public void inDownloadFirstModePlayDownloadsTheEpisodeThenPlaysIt() {
        // commit writes the preference synchronously, before the screens read the playback mode.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PodcastPreferences.PLAYBACK_MODE, PlaybackMode.DOWNLOAD_FIRST.name()).commit();
        Podcast_1599920894_f33340def2_Episode episode = openEpisode(openList(), 2);
        click(episode, R.id.play);
        assertTrue(cache.isCached(host.baseUrl() + "Podcast_1599920894_f33340def2/bonus.mp3"));
        assertEquals(2, audio.trackIndex);
        assertTrue(audio.isPlaying());
        // In this mode, play downloads the bonus first and then plays the cached copy, not a
        // stream.
        assertFalse(audio.isStreaming());
    }
}
