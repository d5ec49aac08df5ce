/*
 * Tests the background info tasks under Robolectric. StreamTask.parse turns a status page into
 * listener counts and a song title. MetadataTask and AssetInfoTask read tags through the shadowed
 * MediaMetadataRetriever and hand them to an InfoCallback. Each task is awaited before the next
 * one starts, so the callbacks arrive in the order the tasks ran.
 */
package com.ixlerel.dev17782.app908115;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /** Collects what a task hands its callback. */
    static class Results implements InfoCallback {
        /**
         * Holds one entry per callback, in arrival order. Because every task is awaited before the
         * next runs, the index tells which task gave the entry.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onTrackDetails(TrackDetails details) {
            // A null details is stored as null, so a failed read still takes its slot. Otherwise
            // the three tags become a String[] that the asserts compare with assertArrayEquals.
            got.add(details == null ? null
                    : new String[] { details.artist, details.album, details.year });
        }
    }

    /**
     * Waits up to 15 seconds for the background work. It then runs the main looper's queue, so
     * work the task posted to the main thread, such as the callback, happens before any assert.
     */
    static void await(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusLineParsing() {
        // The body's first six comma-separated fields fill the numeric fields in order (here
        // 3,1,7,50,2,128). The rest of the body, commas included, stays whole as the song title.
        StreamInfo online = StreamTask.parse("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>3,1,7,50,2,128,Artist - Song, Live</body></html>");
        assertArrayEquals(new int[] { 3, 1, 7, 50, 2, 128 }, new int[] { online.currentListeners, online.status,
                online.peakListeners, online.maxListeners, online.uniqueListeners, online.bitrate });
        assertEquals("Artist - Song, Live", online.getSongTitle());

        // A page without a body parses to null, and so does a body with too few fields. Seven
        // fields that are not numbers throw NumberFormatException instead.
        assertNull(StreamTask.parse("<html><head><title>Icecast</title></head></html>"));
        assertNull(StreamTask.parse("<html><body>404, not found</body></html>"));
        try {
            StreamTask.parse("<body>a,b,c,d,e,f,g</body>");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void metadataAndAssetTasksGiveTheTagsOrNull() throws Exception {
        String url = "http://localhost/episode.mp3";
        // The shadow retriever answers only for data sources registered here. This URL gets all
        // three tags.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_YEAR, "2020");
        String bad = "http://localhost/broken.mp3";
        // Setting this source on the retriever throws IllegalArgumentException, which the task
        // must turn into a null callback.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        // The asset is a real file of 64 zero bytes, because an AssetFileDescriptor needs an open
        // ParcelFileDescriptor. Its shadow metadata is keyed by descriptor, offset 0 and length
        // 64, and only the artist is set.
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

        // The results come in run order: full tags, then null for the source that threw, then the
        // asset's artist with null album and year, since only the artist was registered for it.
        assertArrayEquals(new String[] { "Artist", "Album", "2020" }, (String[]) results.got.get(0));
        assertNull(results.got.get(1));
        assertArrayEquals(new String[] { "Asset artist", null, null }, (String[]) results.got.get(2));
        // The asset task closes the descriptor it was given once it has read it.
        assertFalse(asset.getFileDescriptor().valid());
        file.delete();
    }
}
