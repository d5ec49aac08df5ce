/*
 * Runs the audio cache service together with its download and index-file IntentServices. A cache
 * is created for each test, and commands reach it through the controller or through direct calls.
 * runNext picks up each IntentService request the cache starts via getNextStartedService, handles
 * it on the test thread and then flushes the local broadcasts. Files come from a local file host,
 * or from a blocking server in the cancel test. Every cache and downloader broadcast is recorded
 * in events, so the tests can compare the order of actions.
 */
package com.ixlerel.dev17782.app908115;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import standin.FileHost;

/** The audio cache: AudioCacheService with FileDownloader and the index file services. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Actions and extras carry the package prefix; actions() strips it so comparisons stay
     * readable.
     */
    private static final String P = "com.ixlerel.dev17782.app908115.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> events = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    private FileHost host;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // Set before startCacheService, so the service sees mounted storage from the moment it is
        // created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, so URLs are built from baseUrl.
        host = FileHost.start(0);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.ALREADY_IN_CACHE", "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR",
                "AudioCache.broadcast.SAVED", "FileDownloader.broadcast.PROGRESS",
                "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.ERROR"}) {
            filter.addAction(P + action);
        }
        // A broadcast that carries the default category only matches a filter that lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        startCacheService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        host.stop();
    }

    private void startCacheService() {
        // The service is created but not started; commands go in through withIntent and
        // startCommand.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        cache = controller.get();
    }

    private void command(String action, String uri) {
        // Delivered with start id 1. A null uri, as for SAVE_CACHE, puts a null extra.
        controller.withIntent(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri))
                .startCommand(0, 1);
    }

    private Intent started(Class<?> cls) {
        // Also consumes the started intent, so each call takes the next request in order.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the next request to cls as Android runs an IntentService, then delivers the broadcasts. */
    private void runNext(Class<? extends IntentService> cls) {
        // handleIntent runs onHandleIntent synchronously on this thread, so the work is done when
        // the call returns. The idle then delivers the broadcasts posted to the main looper.
        Robolectric.buildIntentService(cls, started(cls)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : events) {
            actions.add(intent.getAction().substring(P.length()));
        }
        return actions;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round.
        // This is for work that ends off the test thread, such as the delete.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadFillsTheCacheAndDeleteEmptiesIt() throws Exception {
        String url = host.baseUrl() + "episode.mp3";
        command("DOWNLOAD", url);
        runNext(FileDownloader.class);

        // A small file gives one progress broadcast, then the cache's downloading and downloaded
        // reports, in exactly this order.
        assertEquals(asList("FileDownloader.broadcast.PROGRESS", "AudioCache.broadcast.DOWNLOADING",
                "AudioCache.broadcast.DOWNLOADED"), actions());
        File file = new File(cache.getFilePath(url));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(FileHost.FILES, "episode.mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getStatus(url));
        // With nothing left to fetch, the service leaves the foreground.
        assertTrue(shadowOf(cache).isForegroundStopped());

        command("DELETE", url);
        await(() -> actions().contains("AudioCache.broadcast.DELETED"));
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void aCachedFileIsNotFetchedAgainNorHeldInTheForeground() throws Exception {
        String url = host.baseUrl() + "episode.mp3";
        cache.download(url, false);
        runNext(FileDownloader.class);
        events.clear();

        // A cached file returns true at once, reports ALREADY_IN_CACHE, starts no downloader and
        // moves to READY.
        assertTrue(cache.download(url, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("AudioCache.broadcast.ALREADY_IN_CACHE"), actions());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CacheItem.CacheStatus.READY, cache.getStatus(url));
        assertTrue(shadowOf(cache).isForegroundStopped());

        // Asked to overwrite, the downloader fetches the file again over the old one
        File file = new File(cache.getFilePath(url));
        Files.write(file.toPath(), "old".getBytes());
        cache.download(url, true, false, null);
        runNext(FileDownloader.class);
        assertArrayEquals(Files.readAllBytes(new File(FileHost.FILES, "episode.mp3").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anHtmlPageOrAnHttpErrorEndsInErrorWithItsMessage() {
        // Each case gives the path served and the exact error message that must be broadcast.
        String[][] cases = {{"index.html", "Unacceptable content-type."}, {"missing.mp3", "HTTP 404 Not Found"}};
        for (String[] c : cases) {
            String url = host.baseUrl() + c[0];
            events.clear();
            cache.download(url, false);
            runNext(FileDownloader.class);

            Intent error = events.get(actions().indexOf("AudioCache.broadcast.ERROR"));
            assertEquals(c[1], error.getStringExtra(P + "extra.ERROR_MESSAGE"));
            // The error names the URL and leaves no file behind.
            assertEquals(url, error.getStringExtra(P + "extra.FILE"));
            assertEquals(CacheItem.CacheStatus.ERROR, cache.getStatus(url));
            assertFalse(new File(cache.getFilePath(url)).exists());
        }
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    /** A request the IntentService queues: onStartCommand on the main thread, then onHandleIntent. */
    private static void deliver(FileDownloader downloader, Intent intent) {
        // Start id 2, after the first request.
        downloader.onStartCommand(intent, 0, 2);
        downloader.onHandleIntent(intent);
    }

    @Test
    public void cancelStopsTheRunningDownloadOnceAndIsNeverADownloadItself() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // The server counts down requested when a request arrives, then holds its reply until
        // answer is released or five seconds pass, so the second cancel lands mid-download.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            requested.countDown();
            try {
                answer.await(5, SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A 1000-byte audio body, so without the cancel the download would complete.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        slow.start();
        String url = "http://localhost:" + slow.getAddress().getPort() + "/slow.mp3";
        cache.download(url, false);
        Intent download = started(FileDownloader.class);
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
        // A cancel sent before any download has run is handled as a request of its own.
        cache.cancel(url);
        deliver(downloader, started(FileDownloader.class));

        // The download runs on another thread because it blocks in the server until answer is
        // counted down.
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        assertTrue(requested.await(5, SECONDS));
        cache.cancel(url);
        deliver(downloader, started(FileDownloader.class));
        answer.countDown();
        worker.join(10000);
        slow.stop(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Across both cancels there is exactly one CANCELLED broadcast and no ERROR. The status is
        // CANCELLED and no file is left.
        assertEquals(1, Collections.frequency(actions(), "FileDownloader.broadcast.CANCELLED"));
        assertFalse(actions().contains("FileDownloader.broadcast.ERROR"));
        assertEquals(CacheItem.CacheStatus.CANCELLED, cache.getStatus(url));
        assertFalse(new File(cache.getFilePath(url)).exists());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void indexFilesAreSavedThenLoadedAndMerged() throws Exception {
        // setCurrent queues a loader for the named index. Switching from shared.dat to feed.dat
        // queues a saver for the old index before the loader of the new one, so u3 goes to
        // shared.dat and u1 to feed.dat.
        cache.setCurrent("shared.dat");
        runNext(AudioCacheLoader.class);
        cache.setSize("u3", 7);
        cache.setCurrent("feed.dat");
        runNext(AudioCacheSaver.class);
        runNext(AudioCacheLoader.class);
        cache.setSize("u1", 42, CacheItem.CacheStatus.PAUSED);
        // SAVE_CACHE with no URI saves once more, making two SAVED broadcasts in all.
        command("SAVE_CACHE", null);
        runNext(AudioCacheSaver.class);
        assertEquals(2, Collections.frequency(actions(), "AudioCache.broadcast.SAVED"));

        // A new run of the app: the shared index is merged into the feed's and then removed.
        controller.destroy();
        // Clears the old run's requests, so runNext sees only the new ones.
        shadowOf(app).clearStartedServices();
        AudioCacheService.registerCache("shared.dat", null);
        AudioCacheService.registerCache("feed.dat", null);
        startCacheService();
        // preload queues a load of shared.dat, and setCurrent then queues a load of feed.dat; the
        // two runNext calls handle both.
        cache.preload("shared.dat");
        cache.setCurrent("feed.dat");
        // Set in memory before the loads run. Loading merges into the existing entries instead of
        // replacing them, so u2 stays QUEUED.
        cache.setStatus("u2", CacheItem.CacheStatus.QUEUED);
        runNext(AudioCacheLoader.class);
        runNext(AudioCacheLoader.class);

        // u1 comes from feed.dat and u3 from the merged shared.dat.
        assertEquals(42, cache.getSize("u1"));
        assertEquals(CacheItem.CacheStatus.PAUSED, cache.getStatus("u1"));
        assertEquals(7, cache.getSize("u3"));
        assertEquals(CacheItem.CacheStatus.QUEUED, cache.getStatus("u2"));
        // The shared file is removed off the test thread, so the check waits with await.
        await(() -> !app.getFileStreamPath("shared.dat").exists());
    }
}
