/*
 * Robolectric tests of the radio screen, opened from the launcher against a local HTTP host that
 * the setup starts. One AudioService is created and bound by component name; runService hands the
 * screen's started intents to it, drops the rest and idles the main looper. Rows are found through
 * the layout manager, the long-press menu is the latest AlertDialog, and trackInfo waits on the
 * screen's trackInfoTask before it reads the info dialog view by view. close destroys the
 * activity, then the service, then the host.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.RadioHost;

/** The radio screen, opened from the launcher, against the radio stand-in on port 8766. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioHost host;
    private AudioService service;
    private ActivityController<Shoutcastradio_1599515055_d303f13fdf> controller;
    private Shoutcastradio_1599515055_d303f13fdf radio;

    @Before
    public void openFromLauncher() throws Exception {
        // The host is started first so the stations answer once the screen loads.
        host = Hosts.radio();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 3600000 ms duration keeps the three seconds idled in the first test well inside the
        // track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Bound by component name, so any bindService intent for AudioService gets this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 5 in the launcher's list starts the radio screen.
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(5);
        controller = Robolectric.buildActivity(Shoutcastradio_1599515055_d303f13fdf.class,
                shadowOf(main).getNextStartedActivity()).setup();
        radio = controller.get();
        idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        service.onDestroy();
        host.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the screen asked of the audio service. */
    private void runService() {
        // Drains every started intent; those for other components are dropped without running.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Idles afterwards so the screen shows the service's new state.
        idle();
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        runService();
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return radio.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View row(int position) {
        RecyclerView list = radio.findViewById(R.id.recycler);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Long-presses the row and picks the context menu item at that place (0 track info, 1 share). */
    private void longPress(int position, int menuItem) {
        // The long press shows an AlertDialog list rather than a context menu, so the item is
        // picked by its index.
        row(position).performLongClick();
        idle();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(menuItem);
        idle();
    }

    /** Waits for the track-info fetch and returns the info dialog's text, view by view. */
    private String trackInfo() throws Exception {
        // The task is null when no fetch is running, for example when the info is already known,
        // and the dialog is then shown at once.
        if (radio.trackInfoTask != null) {
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // Waits up to 15 seconds for the background fetch, then idles so its result reaches
            // the dialog.
            radio.trackInfoTask.get(15, TimeUnit.SECONDS);
            idle();
        }
        return dialogText();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder text = new StringBuilder();
        for (int id : new int[] { R.id.title_text, R.id.shoutcast_text, R.id.description_text }) {
            TextView view = dialog.findViewById(id);
            // Hidden views give "-", and every field ends in '|', so a dialog with a hidden middle
            // view reads "title|-|description|".
            text.append(view.getVisibility() == View.VISIBLE ? view.getText() : "-").append('|');
        }
        return text.toString();
    }

    private String sharedText() {
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void listsTheStationsTapPlaysOneAndTheBarControlsIt() {
        RecyclerView list = radio.findViewById(R.id.recycler);
        // The host lists two stations.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Placeholder Radio", ((TextView) row(0).findViewById(R.id.row_title)).getText().toString());

        row(1).performClick();
        runService();
        assertEquals("Placeholder Radio Two", text(R.id.track_title));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        // Moving the clock ahead three seconds makes the elapsed time read 0:03.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("0:03", text(R.id.time_current));

        click(R.id.pause);
        assertTrue(service.isPaused() && shown(R.id.play) && !shown(R.id.pause));
        click(R.id.play);
        assertTrue(service.isPlaying() && shown(R.id.pause));
        click(R.id.prev);
        assertEquals("Placeholder Radio", text(R.id.track_title));
        click(R.id.next);
        assertEquals(1, service.trackIndex);
        click(R.id.stop);
        assertTrue(service.isStopped() && shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
        // Stopping clears the title and resets the time.
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void trackInfoAndShareFromTheLongPressMenuAndRotationKeepsListPlayingAndDialog() throws Exception {
        row(0).performClick();
        runService();
        longPress(0, 0);
        String info = trackInfo();
        // The title field adds the host's current song after a blank line; the middle field is the
        // server's status text.
        assertEquals("Placeholder Radio\n\n" + host.song() + "|The station is online.\nListeners: 0 (0 unique)\n"
                + "Peak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps|A stand-in station.|", info);

        // After recreate the dialog shows the same text, so the info dialog survives the rotation
        // along with the list and playback.
        controller.recreate();
        radio = controller.get();
        idle();
        assertEquals(info, dialogText());
        assertEquals(2, ((RecyclerView) radio.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        assertEquals("Placeholder Radio", text(R.id.track_title));

        // Dismissed so the next getLatestDialog is the new long-press menu.
        ShadowDialog.getLatestDialog().dismiss();
        longPress(1, 1);
        // Share on row 1 sends the second station's stream URL.
        assertEquals("Listening to Placeholder Radio Two http://localhost:8766/stream/2/", sharedText());
    }

    @Test
    public void optionsMenuItems() {
        row(0).performClick();
        runService();
        shadowOf(radio).clickMenuItem(R.id.share);
        assertEquals("Listening to Placeholder Radio http://localhost:8766/stream", sharedText());
        shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
        shadowOf(radio).clickMenuItem(R.id.goto_current_track);
        assertEquals("Nothing is playing from this list.", ShadowToast.getTextOfLatestToast());
        shadowOf(radio).clickMenuItem(R.id.stop);
        runService();
        assertTrue(service.isStopped() && shown(R.id.play));
    }

    @Test
    public void repeatAndShuffleButtonsCycleAndANewScreenKeepsTheShuffleChosen() {
        // Collects the toast and the mode after each of three clicks so the whole cycle is
        // checked.
        String[] toasts = new String[3];
        Playlist.RepeatMode[] modes = new Playlist.RepeatMode[3];
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat);
            toasts[i] = ShadowToast.getTextOfLatestToast();
            modes[i] = service.getPlaylist().repeatMode;
        }
        assertArrayEquals(new String[] { "Repeating the current track", "Repeating all tracks", "Repeat is off" }, toasts);
        assertArrayEquals(new Playlist.RepeatMode[] { Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS,
                Playlist.RepeatMode.OFF }, modes);

        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        // A new screen, built without the launcher intent, still finds SHUFFLE, because the mode
        // lives in the service's playlist.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Shoutcastradio_1599515055_d303f13fdf.class).setup();
        radio = controller.get();
        idle();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerWithoutAStatusPageGivesTheStationsOwnInfoAndIsNotAskedAgain() throws Exception {
        // Swaps the host for a server on the same port that serves only /7.html, with a page that
        // has no station status in it.
        host.stop();
        HttpServer other = Hosts.bind(port -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0),
                RadioHost.PORT);
        other.createContext("/7.html", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html><body>Icecast</body></html>".getBytes("UTF-8"));
            exchange.close();
        });
        other.start();
        try {
            longPress(0, 0);
            // With no status to read, the dialog falls back to the station's own title and
            // description and hides the middle view.
            assertEquals("Placeholder Radio|-|A stand-in station.|", trackInfo());
            ShadowDialog.getLatestDialog().dismiss();
            longPress(0, 0);
            // The second press starts no fetch; the screen remembers the first result.
            assertNull(radio.trackInfoTask);
            assertEquals("Placeholder Radio|-|A stand-in station.|", trackInfo());
        } finally {
            // Stopped in finally so the port is free for the next test.
            other.stop(0);
        }
    }

    @Test
    public void aStationThatCannotPlayShowsTheErrorInTheBar() {
        // setDataSource for that stream throws, so playing station 0 fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8766/stream"), new IOException("refused"));
        row(0).performClick();
        runService();
        // The bar shows the failure in the title and offers play again.
        assertEquals("Could not play Placeholder Radio", text(R.id.track_title));
        assertTrue(shown(R.id.play));
    }
}
