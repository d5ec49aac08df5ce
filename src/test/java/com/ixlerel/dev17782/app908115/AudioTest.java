/*
 * Exercises the audio service and its playlist under Robolectric. The service is driven by calling
 * onStartCommand directly and advancing the main looper clock, while ShadowMediaPlayer gives every
 * source one second of audio, so a track ends after idling 1000 ms. A local receiver turns every
 * state, track and error broadcast into a string in heard, in arrival order, and the tests read
 * those strings. The last two tests use Playlist alone: its advance and previous rules under each
 * repeat and shuffle mode, and its file and parcel round trips.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private static final String HOST = "http://localhost:8000/";
    /**
     * Filled by the receiver registered in setUp. The tests read the first and last entries, so
     * arrival order matters.
     */
    private final List<String> heard = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // One second of audio for every source; a source named "broken" fails at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Duration 1000 ms and no preparation delay, so prepare finishes at once and
                // completion follows one simulated second later.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Setting this source throws the IOException, which is the path the error test takes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(HOST + "broken.mp3"), new java.io.IOException("refused"));
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        // A broadcast that carries the default category only matches a filter that lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A state wins over an error message. A track change reads "track N", with -1 when
                // no index came.
                String extra = intent.hasExtra(AudioService.EXTRA_STATE) ? intent.getStringExtra(AudioService.EXTRA_STATE)
                        : intent.hasExtra(AudioService.EXTRA_ERROR_MESSAGE) ? intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE)
                        : "track " + intent.getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1);
                heard.add(extra);
            }
        }, filter);
    }

    /**
     * Titles are the file names, and descriptions and types are empty, so a track's now-playing
     * text is its URL. The id's part before '/' is the owner tag, which the notification check
     * expects as the class to open.
     */
    private static Playlist playlist(String... files) {
        String[] none = new String[files.length];
        java.util.Arrays.fill(none, "");
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Podcast_1599920894_f33340def2/podcast_playlist_6", "Two");
        return expander.expand(files, files, none, none).build();
    }

    private static void idle(long ms) {
        // idleFor moves the simulated clock forward and runs everything that falls due, media
        // player completions included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private static void send(AudioService service, Intent intent) {
        // Calls the service directly instead of starting it, then runs whatever it posted.
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    @Test
    public void playsATwoTrackPlaylistThroughToTheEndAndStops() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playlist = playlist(HOST + "one.mp3", HOST + "two.mp3");
        service.setPlaylist(playlist);
        service.playerType = 2;

        send(service, new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        // The track change is broadcast before any state change.
        assertEquals("track 0", heard.get(0));
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        idle(1000); // the first track ends: repeat OFF moves on to the second
        assertEquals(1, service.trackIndex);
        assertTrue(service.isPlaying());
        idle(1000); // the last track ends with repeat OFF: playback stops
        assertTrue(service.isStopped());

        send(service, new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        send(service, new Intent(service.getPauseAction()));
        assertTrue(service.isPaused());
        // With no track index, play resumes the paused track instead of starting one.
        send(service, new Intent(service.getPlayAction())); // resumes the paused track
        assertTrue(service.isPlaying());
        send(service, new Intent(service.getStopAction()));
        assertTrue(service.isStopped());
        // Stopping drops the foreground notification, and the last broadcast is the Stopped state.
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("Stopped", heard.get(heard.size() - 1));
    }

    @Test
    public void aPlayForAnotherPlaylistWaitsForItsLoadAndAFailedSourceReportsAnError() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Only this intent's action is checked: the service fires the PendingIntent to ask for the
        // playlist it does not have.
        Intent load = new Intent(context, AudioService.class).setAction("load");
        send(service, new Intent(service.getPlayAction())
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, "Podcast_1599920894_f33340def2/podcast_playlist_6")
                .putExtra(AudioService.EXTRA_TITLE, "Two")
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, android.app.PendingIntent.getService(context, 0, load, 0)));
        // While that playlist loads, the service stays stopped and shows the title from the
        // intent.
        assertEquals("load", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals("Two", service.getNowPlayingText());
        assertTrue(service.isStopped());

        // The static callback reaches the running service, which then plays the pending index 1 of
        // the loaded list.
        AudioService.onPlaylistLoaded(playlist(HOST + "one.mp3", HOST + "two.mp3"));
        idle(0);
        assertTrue(service.isPlaying());
        assertEquals(1, service.trackIndex);
        assertEquals(HOST + "two.mp3", service.getNowPlayingText());

        service.setPlaylist(playlist(HOST + "broken.mp3"));
        // setDataSource throws here. The service stops, broadcasts "Could not play" with the URL,
        // and falls back to the no_track text.
        send(service, new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        assertTrue(service.isStopped());
        assertEquals("Could not play " + HOST + "broken.mp3", heard.get(heard.size() - 1));
        assertEquals(context.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatAndShuffleModes() {
        Playlist p = playlist("a.mp3", "b.mp3", "c.mp3");
        // Traced on three tracks with repeat OFF: advancing from no track picks 0, previous at 0
        // stays at 0, and an automatic advance past the last returns false and stays at 2.
        assertTrue(p.advance(Playlist.AdvanceMode.MANUAL)); // no current track: the first
        assertEquals(0, p.getCurrentIndex());
        p.previous(); // OFF: the first stays
        assertEquals(0, p.getCurrentIndex());
        p.advance(Playlist.AdvanceMode.MANUAL);
        p.advance(Playlist.AdvanceMode.MANUAL);
        assertFalse(p.advance(Playlist.AdvanceMode.AUTOMATIC)); // OFF: the last is the end
        assertEquals(2, p.getCurrentIndex());

        // ONE_TRACK repeats only on automatic advance. ALL_TRACKS wraps in both directions, from 2
        // to 0 and back.
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(p.advance(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        p.setCurrentIndex(0);
        p.advance(Playlist.AdvanceMode.MANUAL); // the user still moves on
        assertEquals(1, p.getCurrentIndex());

        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.setCurrentIndex(2);
        p.advance(Playlist.AdvanceMode.AUTOMATIC);
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());

        for (Playlist.RepeatMode repeat : new Playlist.RepeatMode[] { Playlist.RepeatMode.OFF, Playlist.RepeatMode.ALL_TRACKS }) {
            Playlist shuffled = playlist("a.mp3", "b.mp3", "c.mp3", "d.mp3", "e.mp3");
            shuffled.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            shuffled.repeatMode = repeat;
            Set<Integer> seen = new HashSet<>();
            List<Integer> order = new ArrayList<>();
            // The loop stops at five distinct indexes or when advance ends the round. Reaching
            // five entries without a repeat shows that each track comes once per round.
            while (seen.size() < 5 && shuffled.advance(Playlist.AdvanceMode.AUTOMATIC)) {
                seen.add(shuffled.getCurrentIndex());
                order.add(shuffled.getCurrentIndex());
            }
            assertEquals(5, order.size()); // each track once
            // Past the round only ALL_TRACKS goes on, and it starts again at the first index of
            // the same shuffled order.
            assertEquals(repeat == Playlist.RepeatMode.ALL_TRACKS, shuffled.advance(Playlist.AdvanceMode.AUTOMATIC));
            if (repeat == Playlist.RepeatMode.ALL_TRACKS) {
                assertEquals(order.get(0).intValue(), shuffled.getCurrentIndex());
            }
            // previous walks back along the recorded shuffled order, not the index order.
            shuffled.setCurrentIndex(order.get(3));
            shuffled.previous(); // back along the shuffled order
            assertEquals(order.get(2).intValue(), shuffled.getCurrentIndex());
        }
    }

    @Test
    public void thePlaylistFileAndTheItemParcelKeepEverything() throws Exception {
        // A relative name is an asset, a URL typed "stream" is a live remote item that cannot be
        // downloaded, and an absolute path is a local file.
        Playlist p = new Playlist.PlaylistExpander("Shoutcastradio_1599515055_d303f13fdf/radio_playlist_2", "Radio")
                .expand(new String[] { "song.mp3", HOST + "live", "/sdcard/x.mp3" },
                        new String[] { "Song", "Live", "X" }, new String[] { "d1", "d2", "d4" },
                        new String[] { "", "stream", "" }).build();
        assertEquals(3, p.size());
        assertTrue(p.getItem(0).isAsset());
        assertTrue(p.getItem(1).type.isLive() && p.getItem(1).isRemote() && !p.getItem(1).isDownloadable());
        assertTrue(p.getItem(2).isLocal());
        p.getItem(0).date = "Mon, 07 Sep 2020";
        p.getItem(0).duration = 61;
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.setCurrentIndex(1);

        new Playlist.PlaylistLoader(p).save(context, "radio.json");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "radio.json");
        Playlist back = loader.getPlaylist(context);
        // The loaded copy is the same playlist by content but not identical to the saved object.
        // Owner tag, repeat mode, current index, timestamp and item fields all survive the file.
        assertTrue(back.isSamePlaylist(p) && !back.isIdenticalTo(p));
        assertEquals(p.timestamp, loader.timestamp);
        assertEquals("Shoutcastradio_1599515055_d303f13fdf", back.ownerTag);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, back.repeatMode);
        assertEquals(1, back.getCurrentIndex());
        for (int i = 0; i < 3; i++) {
            assertTrue(back.getItem(i).matches(p.getItem(i)));
            assertEquals(p.getItem(i).type, back.getItem(i).type);
        }
        assertEquals(61, back.getItem(0).duration);

        Parcel parcel = Parcel.obtain();
        p.getItem(0).writeToParcel(parcel, 0);
        // The parcel must be rewound so that CREATOR reads from the first byte written.
        parcel.setDataPosition(0);
        AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(item.matches(p.getItem(0)) && item.isAsset());
        assertEquals("Mon, 07 Sep 2020", item.date);
        assertEquals("d1", item.description);
        // Two empty items never count as the same.
        assertFalse(AudioItem.areSame(AudioItem.none(), AudioItem.none()));
    }
}
