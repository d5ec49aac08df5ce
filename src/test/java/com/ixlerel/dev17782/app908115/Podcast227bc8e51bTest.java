package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.net.BindException;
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
import standin.FileHost;

/** Podcast One (Podcast_1599917816_227bc8e51b): its feed list and its episode screen, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class Podcast227bc8e51bTest {

    private static final String P = "com.ixlerel.dev17782.app908115.";
    private static final String EPISODE1 = "http://localhost:8765/Podcast_1599917816_227bc8e51b/episode1.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private FileHost host;
    private AudioService audio;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(null);
        for (int i = 0; host == null; i++) {
            try {
                host = FileHost.start(FileHost.PORT);
            } catch (BindException e) { // another test run holds the port for a moment
                if (i == 100) throw e;
                Thread.sleep(200);
            }
        }
        audio = bound(AudioService.class, "audio.action.START");
        cache = bound(AudioCacheService.class, "AudioCache.action.START");
    }

    @After
    public void tearDown() {
        host.stop();
        audio.onDestroy();
        cache.onDestroy();
    }

    /** The service a screen's bindService reaches, created as Android would. */
    private <T extends Service> T bound(Class<T> cls, String action) {
        T service = Robolectric.buildService(cls).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, cls),
                new ComponentName(app, cls), new ServiceBinder<>(service));
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next request started for cls as Android runs an IntentService. */
    private void runNext(Class<? extends IntentService> cls) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
        idle();
    }

    /** Launcher -> Podcast One: the manager finds no saved list, expands the feed and the screen lists it. */
    private ActivityController<Podcast_1599917816_227bc8e51b> openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(2);
        ActivityController<Podcast_1599917816_227bc8e51b> list =
                Robolectric.buildActivity(Podcast_1599917816_227bc8e51b.class, shadowOf(main).getNextStartedActivity()).setup();
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // LOAD: nothing saved yet
        runNext(Podcast_1599917816_227bc8e51b_PlaylistManager.class); // EXPAND
        return list;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheFeedAndATapOpensTheEpisode() {
        Podcast_1599917816_227bc8e51b list = openList().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        View row = recycler.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Episode 1: Hello", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        row.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        Podcast_1599917816_227bc8e51b_Episode episode =
                Robolectric.buildActivity(Podcast_1599917816_227bc8e51b_Episode.class, open).setup().get();
        assertEquals("Episode 1: Hello", text(episode, R.id.title_text));
        assertEquals("3 of 3", text(episode, R.id.track_text));
        assertEquals("The first of three tones.", text(episode, R.id.description_text));
    }
}
