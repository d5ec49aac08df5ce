/*
 * Drives each playlist manager directly as an IntentService and checks the local broadcasts it
 * sends while it expands a screen's resource arrays into a Playlist, saves it to a private file
 * and loads it back. The receiver registered by listen turns each broadcast into a short "ACTION
 * STATUS" string in heard, so a test can compare the whole sequence in order. run handles one
 * intent and then idles the main looper, because broadcasts are only delivered there. The managers
 * keep their playlist in static state, so setUp clears Podcast One's and the tests set or clear
 * the others themselves.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.FileHost;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Extra keys are this string plus a name such as "STATUS" or "FILENAME". It is the same for
     * every manager here, while actions use each manager's own prefix.
     */
    private static final String EXTRA = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.";
    private static final String PODCAST_ONE = "Podcast_1599917816_227bc8e51b";
    /**
     * Filled by the receiver in arrival order. Tests compare its toString, for example
     * "[PLAYLIST_EXPANDED, PLAYLIST_SAVED]".
     */
    private final List<String> heard = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The manager's playlist is static, so without this a test would start with whatever
        // playlist the previous test left behind.
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(null);
    }

    /** Records each broadcast of the manager with that action prefix as "BROADCAST STATUS". */
    private void listen(String prefix) {
        IntentFilter filter = new IntentFilter();
        // Only these five broadcast names are recorded. Any other broadcast is ignored and never
        // appears in heard.
        for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR" }) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // IntentFilter rejects an intent that carries a category the filter lacks, so the default
        // category is added to let intents that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // Cuts off the prefix plus "broadcast.", which is 10 characters. Example: prefix +
                // "broadcast.ERROR" with STATUS "ERROR_SAVING" becomes "ERROR ERROR_SAVING". A
                // broadcast without STATUS keeps only its name, such as "PLAYLIST_SAVED".
                heard.add(intent.getAction().substring(prefix.length() + 10) + (status == null ? "" : " " + status));
            }
        }, filter);
    }

    private void run(Class<? extends IntentService> manager, Intent intent) {
        // create followed by handleIntent runs onHandleIntent on this thread. The broadcasts it
        // posts reach the receiver only when the looper idles on the next line.
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The EXPAND a screen sends: its four track arrays, saved after expanding to file. */
    private static Intent expand(String prefix, String screen, String file) {
        // Arrays are looked up by name, so a screen called X needs X_track_files, X_track_titles,
        // X_track_descriptions and X_track_types. getIdentifier returns 0 for any array that is
        // not found.
        android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
        String pkg = "com.ixlerel.dev17782.app908115";
        // SAVE_AFTER_EXPANDING is true, which is why a successful EXPAND is followed by
        // PLAYLIST_SAVED in the expected sequences.
        return new Intent(prefix + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", r.getIdentifier(screen + "_track_files", "array", pkg))
                .putExtra(EXTRA + "TITLES_RES_ID", r.getIdentifier(screen + "_track_titles", "array", pkg))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", r.getIdentifier(screen + "_track_descriptions", "array", pkg))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", r.getIdentifier(screen + "_track_types", "array", pkg))
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private static Intent load(String prefix, String file, long maxAge) {
        // MAX_AGE_MILLISECS limits how old the saved file may be. The tests pass 86400000, which
        // is one day in milliseconds.
        return new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private static Playlist seed(String folder) {
        // Builds the expander without expanding any entries. The tests use the result as the
        // starting playlist that the manager and the audio service both refer to by folder.
        return new Playlist.PlaylistExpander(folder, null).build();
    }

    /** The audio service after a PLAY for a playlist it does not hold yet: it waits for the manager's playlist. */
    private static AudioService waitingFor(Playlist playlist) {
        // Every source reports a duration of 1000 ms and no preparation delay, so the service can
        // prepare any URI without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // A PLAY request that carries only a playlist id. The service does not hold that playlist
        // yet, so a later manager run must hand it over.
        service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_PLAYLIST_ID, playlist.id), 0, 1);
        return service;
    }

    @Test
    public void expandsTheFeedSavesItAndLoadsItBackFromTheFile() throws Exception {
        String prefix = Podcast_1599917816_227bc8e51b_PlaylistManager.getActionPrefix();
        listen(prefix);
        // Serves the feed files. It is stopped in finally even if the expansion throws; the checks
        // after that read only static state and saved files.
        FileHost host = Hosts.files();
        AudioService service;
        try {
            // The manager expands into its current playlist, so a seeded one must exist first. The
            // error test below shows that EXPAND fails without one.
            Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(seed(PODCAST_ONE + "/podcast_playlist_5"));
            service = waitingFor(seed(PODCAST_ONE + "/podcast_playlist_5"));
            run(Podcast_1599917816_227bc8e51b_PlaylistManager.class, expand(prefix, PODCAST_ONE, "podcast_one.json"));
        } finally {
            host.stop();
        }
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", heard.toString());
        Playlist expanded = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());
        // The waiting service plays the expanded playlist
        assertEquals(3, service.getPlaylist().size());
        // Item 0 is the newest episode. The feed's order is kept, so episode 3 comes first and
        // episode 1 sits at index 2.
        AudioItem newest = expanded.getItem(0);
        assertEquals("Episode 3: Goodbye", newest.title);
        assertEquals("The last of three tones.", newest.description);
        assertEquals("http://localhost:8765/" + PODCAST_ONE + "/episode3.mp3", newest.uri);
        assertEquals(AudioItem.Type.URL, newest.type);
        assertEquals("Wed, 09 Sep 2020 10:00:00 GMT", newest.date);
        assertEquals(3, newest.duration);
        assertEquals("Placeholder Host", newest.artist);
        assertEquals("Placeholder Podcast One", newest.album);
        assertEquals("Episode 1: Hello", expanded.getItem(2).title);
        assertEquals(PODCAST_ONE, expanded.ownerTag);

        // The next start loads the saved file (no host needed) instead of fetching the feed again
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(null);
        // The host is already stopped, so a successful LOAD with a one-day max age shows the
        // playlist came from the file just written and not from the feed.
        run(Podcast_1599917816_227bc8e51b_PlaylistManager.class, load(prefix, "podcast_one.json", 86400000L));
        assertEquals("PLAYLIST_LOADED", heard.get(2));
        Playlist loaded = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist keeps the id it was saved with. matches then compares the items one
        // pair at a time.
        assertEquals(expanded.id, loaded.id);
        assertEquals(3, loaded.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(true, expanded.getItem(i).matches(loaded.getItem(i)));
        }
        assertEquals("Placeholder Podcast One", loaded.getItem(1).album);
    }

    /** The managers of the other screens, each through its own arrays: a feed with an episode, items, stations. */
    @Test
    public void theOtherManagersExpandTheirArraysAndLoadThemBack() throws Exception {
        // Each row holds: the manager class, the screen name used for both its arrays and its
        // folder, a setter and a getter for its static playlist, its action prefix, and the
        // expected titles joined with "|". The radio manager's accessors are named
        // setCachedPlaylist and getCachedPlaylist.
        Object[][] managers = {
            { Podcast_1599920894_f33340def2_PlaylistManager.class, "Podcast_1599920894_f33340def2",
                (Consumer<Playlist>) Podcast_1599920894_f33340def2_PlaylistManager::setCurrentPlaylist,
                (Supplier<Playlist>) Podcast_1599920894_f33340def2_PlaylistManager::getCurrentPlaylist,
                Podcast_1599920894_f33340def2_PlaylistManager.getActionPrefix(), "Show 2|Show 1|Bonus" },
            { Podcast_1599921794_56c1fc7b4d_PlaylistManager.class, "Podcast_1599921794_56c1fc7b4d",
                (Consumer<Playlist>) Podcast_1599921794_56c1fc7b4d_PlaylistManager::setCurrentPlaylist,
                (Supplier<Playlist>) Podcast_1599921794_56c1fc7b4d_PlaylistManager::getCurrentPlaylist,
                Podcast_1599921794_56c1fc7b4d_PlaylistManager.getActionPrefix(), "Welcome|Part 1|Part 2" },
            { Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.class, "Shoutcastradio_1599515055_d303f13fdf",
                (Consumer<Playlist>) Shoutcastradio_1599515055_d303f13fdf_PlaylistManager::setCachedPlaylist,
                (Supplier<Playlist>) Shoutcastradio_1599515055_d303f13fdf_PlaylistManager::getCachedPlaylist,
                Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.getActionPrefix(), "Placeholder Radio|Placeholder Radio Two" },
        };
        FileHost host = Hosts.files();
        try {
            for (Object[] m : managers) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> manager = (Class<? extends IntentService>) m[0];
                @SuppressWarnings("unchecked")
                Consumer<Playlist> set = (Consumer<Playlist>) m[2];
                @SuppressWarnings("unchecked")
                Supplier<Playlist> get = (Supplier<Playlist>) m[3];
                String prefix = (String) m[4];
                // heard is cleared and a receiver is registered for this manager's prefix, so the
                // expected sequence below counts only this run.
                heard.clear();
                listen(prefix);
                set.accept(seed(m[1] + "/playlist"));
                AudioService service = waitingFor(seed(m[1] + "/playlist"));
                run(manager, expand(prefix, (String) m[1], m[1] + ".json"));
                // The waiting service must end up with a playlist the same size as the manager's,
                // which shows the manager handed its result over. The screen name is the assertion
                // message.
                assertEquals(m[1].toString(), get.get().size(), service.getPlaylist().size());
                // With the static playlist cleared, whatever get returns next can only come from
                // the LOAD.
                set.accept(null);
                run(manager, load(prefix, m[1] + ".json", 86400000L));
                assertEquals(m[1].toString(), "[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED]", heard.toString());
                StringBuilder titles = new StringBuilder();
                for (int i = 0; i < get.get().size(); i++) {
                    titles.append(i == 0 ? "" : "|").append(get.get().getItem(i).title);
                }
                // Example: the radio row expects "Placeholder Radio|Placeholder Radio Two", with
                // items joined in playlist order.
                assertEquals(m[5], titles.toString());
            }
        } finally {
            host.stop();
        }
        // After the loop each static playlist still holds what its LOAD produced. Podcast Three's
        // first item is an asset, and the radio's second item is a live type.
        assertEquals(AudioItem.Type.ASSET, Podcast_1599921794_56c1fc7b4d_PlaylistManager.getCurrentPlaylist().getItem(0).type);
        assertEquals(true, Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.getCachedPlaylist().getItem(1).type.isLive());
    }

    @Test
    public void loadRefusesAMissingAStaleABrokenAndAnUnnamedFile() throws Exception {
        String prefix = Podcast_1599917816_227bc8e51b_PlaylistManager.getActionPrefix();
        listen(prefix);
        Playlist old = seed(PODCAST_ONE + "/podcast_playlist_5");
        // The file is two days old against a one-day max age, so the LOAD of old.json must report
        // STALE.
        old.timestamp = System.currentTimeMillis() - 2 * 86400000L;
        new Playlist.PlaylistLoader(old).save(context, "old.json");
        try (FileOutputStream out = context.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
            // A truncated JSON object. Parsing fails, which gives PLAYLIST_NOT_LOADED
            // ERROR_LOADING.
            out.write("{\"id\":".getBytes("UTF-8"));
        }
        Class<Podcast_1599917816_227bc8e51b_PlaylistManager> manager = Podcast_1599917816_227bc8e51b_PlaylistManager.class;
        run(manager, load(prefix, "none.json", 86400000L));
        run(manager, load(prefix, "old.json", 86400000L));
        run(manager, load(prefix, "broken.json", 86400000L));
        // An empty file name is reported as a general ERROR with status ERROR_LOADING, not as
        // PLAYLIST_NOT_LOADED, as the expected list shows.
        run(manager, load(prefix, "", 86400000L));
        // None of the four refused loads may set a playlist.
        assertNull(Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist());
        // The service's own load takes a file of any age
        run(manager, Podcast_1599917816_227bc8e51b_PlaylistManager.createLoadIntent(context, "old.json"));
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND, PLAYLIST_NOT_LOADED STALE, PLAYLIST_NOT_LOADED ERROR_LOADING,"
                + " ERROR ERROR_LOADING, PLAYLIST_LOADED]", heard.toString());
        assertEquals(old.id, Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist().id);
    }

    @Test
    public void cancelNoPlaylistAndAFeedThatIsNotRssEndInErrors() throws Exception {
        String prefix = Podcast_1599917816_227bc8e51b_PlaylistManager.getActionPrefix();
        listen(prefix);
        Class<Podcast_1599917816_227bc8e51b_PlaylistManager> manager = Podcast_1599917816_227bc8e51b_PlaylistManager.class;
        // setUp cleared the current playlist and no host is running, so SAVE fails with
        // ERROR_SAVING and EXPAND fails with ERROR_EXPANDING.
        run(manager, new Intent(prefix + "action.SAVE").putExtra(EXTRA + "FILENAME", "podcast_one.json"));
        run(manager, expand(prefix, PODCAST_ONE, "podcast_one.json"));
        assertEquals("[ERROR ERROR_SAVING, ERROR ERROR_EXPANDING]", heard.toString());

        // A CANCEL reaches the work under way: the expansion and a later load are dropped
        heard.clear();
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(seed(PODCAST_ONE + "/podcast_playlist_5"));
        // A saved file exists, so the LOAD below can be dropped only because of the cancel and not
        // because the file is missing.
        new Playlist.PlaylistLoader(seed(PODCAST_ONE + "/podcast_playlist_5")).save(context, "podcast_one.json");
        // create only builds the service. The EXPAND given here waits until handleIntent, so the
        // CANCEL sent next arrives before the expansion runs.
        IntentServiceController<Podcast_1599917816_227bc8e51b_PlaylistManager> controller =
                Robolectric.buildIntentService(manager, expand(prefix, PODCAST_ONE, "podcast_one.json")).create();
        controller.get().onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
        controller.handleIntent();
        // A later request on the same instance is also dropped, reported as CANCELLED_LOADING, so
        // the cancel outlasts the expansion it interrupted.
        controller.get().onHandleIntent(load(prefix, "podcast_one.json", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ERROR CANCELLED_EXPANDING, ERROR CANCELLED_LOADING]", heard.toString());
        // The seeded empty playlist stays current: neither the cancelled expansion nor the dropped
        // load replaced it.
        assertEquals(0, Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist().size());
        // isLoading takes the service instance and must read false once both requests have ended.
        assertEquals(false, Podcast_1599917816_227bc8e51b_PlaylistManager.isLoading(controller.get()));

        // Podcast Two's manager ends a cancelled EXPAND there: one CANCELLED_EXPANDING, no ERROR_EXPANDING after it
        heard.clear();
        String one = Podcast_1599920894_f33340def2_PlaylistManager.getActionPrefix();
        listen(one);
        Podcast_1599920894_f33340def2_PlaylistManager.setCurrentPlaylist(seed("Podcast_1599920894_f33340def2/playlist"));
        IntentServiceController<Podcast_1599920894_f33340def2_PlaylistManager> first = Robolectric.buildIntentService(
                Podcast_1599920894_f33340def2_PlaylistManager.class, expand(one, "Podcast_1599920894_f33340def2", "one.json")).create();
        // Same order for Podcast Two's manager. Here the test requires exactly one
        // CANCELLED_EXPANDING with nothing after it.
        first.get().onStartCommand(new Intent(one + "action.CANCEL"), 0, 1);
        first.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ERROR CANCELLED_EXPANDING]", heard.toString());

        // A feed that is not RSS (or not there) fails the whole expansion; the entries beside it do not stand alone
        FileHost host = FileHost.start(0);
        try {
            for (String feed : new String[] { "index.html", PODCAST_ONE + "/missing.xml" }) {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(PODCAST_ONE + "/podcast_playlist_5", null);
                // Two entries: an asset intro and a feed. When the feed is an HTML page or a
                // missing path, build returns null, so the asset entry alone does not produce a
                // playlist.
                assertNull(feed, expander.expand(new String[] { "intro.mp3", host.baseUrl() + feed }, new String[] { "Intro", "" },
                        new String[] { "", "" }, new String[] { "asset", "feed" }).build());
            }
        } finally {
            host.stop();
        }
    }
}
