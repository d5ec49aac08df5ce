package com.ixlerel.dev17782.app908115;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import standin.RadioHost;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /** Collects what a task hands its callback. */
    static class Results implements StreamTask.TrackCallback, InfoCallback {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onStreamInfo(StreamInfo streamInfo) {
            got.add(streamInfo);
        }

        @Override
        public void onError(String html, int responseCode) {
            got.add(html + " " + responseCode);
        }

        @Override
        public void onTrackDetails(TrackDetails details) {
            got.add(details == null ? null
                    : new String[] { details.title, details.artist, details.album, details.year });
        }
    }

    static void await(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamTaskGivesTheStatusOfTheRadioStandIn() throws Exception {
        RadioHost host = RadioHost.start(0);
        HttpURLConnection listener = (HttpURLConnection) new URL(host.baseUrl() + "/stream").openConnection();
        try {
            assertEquals("audio/mpeg", listener.getContentType());
            listener.getInputStream().read(new byte[100]);
            Results results = new Results();
            await(new StreamTask(results).execute(host.baseUrl() + "/stream"));

            StreamInfo info = (StreamInfo) results.got.get(0);
            assertEquals(1, results.got.size());
            assertArrayEquals(new int[] { 1, 1, 1, RadioHost.MAX_LISTENERS, 1, RadioHost.BITRATE },
                    new int[] { info.currentListeners, info.status, info.peakListeners, info.maxListeners,
                            info.uniqueListeners, info.bitrate });
            assertEquals(host.song(), info.getSongTitle());
        } finally {
            listener.disconnect();
            host.stop();
        }
    }

    @Test
    public void statusLineParsing() {
        StreamInfo online = StreamTask.parse("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>3,1,7,50,2,128,Artist - Song, Live</body></html>");
        assertArrayEquals(new int[] { 3, 1, 7, 50, 2, 128 }, new int[] { online.currentListeners, online.status,
                online.peakListeners, online.maxListeners, online.uniqueListeners, online.bitrate });
        assertEquals("Artist - Song, Live", online.getSongTitle());
        assertEquals(0, StreamTask.parse("<BODY>0,0,4,32,0,64,</BODY>").status);

        assertNull(StreamTask.parse("<html><head><title>Icecast</title></head></html>"));
        assertNull(StreamTask.parse("<html><body>404, not found</body></html>"));
        try {
            StreamTask.parse("<body>a,b,c,d,e,f,g</body>");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void aPageThatIsNoStatusLineGivesTheStreamUrlWithCodeMinusOneThenNone() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>Not a SHOUTcast server</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String stream = "http://localhost:" + server.getAddress().getPort() + "/live";
            Results results = new Results();
            await(new StreamTask(results).execute(stream));
            assertEquals(stream + " -1", results.got.get(0));
            assertSame(StreamInfo.none(), results.got.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void metadataAndAssetTasksGiveTheTagsOrNull() throws Exception {
        String url = "http://localhost/episode.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_TITLE, "Title");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_YEAR, "2020");
        String bad = "http://localhost/broken.mp3";
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        File file = File.createTempFile("asset", ".mp3");
        Files.write(file.toPath(), new byte[64]);
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset.getFileDescriptor(), 0, 64),
                METADATA_KEY_ARTIST, "Asset artist");

        Results results = new Results();
        await(new MetadataTask(results).execute(url));
        await(new MetadataTask(results).execute(bad));
        await(new AssetInfoTask(results).execute(asset));

        assertArrayEquals(new String[] { "Title", "Artist", "Album", "2020" }, (String[]) results.got.get(0));
        assertNull(results.got.get(1));
        assertArrayEquals(new String[] { null, "Asset artist", null, null }, (String[]) results.got.get(2));
        assertFalse(asset.getFileDescriptor().valid());
        file.delete();
    }
}
