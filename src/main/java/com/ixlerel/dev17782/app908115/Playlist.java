/*
 * Holds an ordered list of AudioItems with a current index and the rules for moving through it.
 * Two nested builders make playlists. PlaylistLoader writes a playlist as JSON to app-private
 * storage and reads it back. PlaylistExpander builds one from string-array resources, fetching RSS
 * feeds to put their episodes in place of feed entries. Both builders use the LoaderState values,
 * and another thread may set their volatile state to CANCELLED, which they check between steps.
 * Navigation goes through playOrder, which gives the natural order or a cached shuffle, and step,
 * which finds the current index in that order and moves by one.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks a screen plays, with the current track, the repeat and shuffle modes and the
 * playback state the list rows show. The id is the playlist's folder (for example
 * "Podcast_1599920894_f33340def2/podcast_playlist_6"), whose first part names the owning screen.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** The order the screens ask for; the expander keeps the resources' order either way. */
    public enum Ordering { MANUAL, AUTOMATIC }

    /** Who moves to the next track: the user (repeat ONE_TRACK still moves) or a finished track. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /**
     * Shared by every playlist; only playOrder draws from it, when a shuffle order has to be made.
     */
    private static final Random random = new Random();

    /**
     * Compared by isSamePlaylist; build sets it to the folder, so in built playlists the two
     * fields are equal.
     */
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String author;
    public String link;
    /** The asset folder that asset items' uris are relative to. */
    public String folder;
    /** The class name of the screen that shows this playlist's items. */
    public String ownerClassName;
    /** The simple class name of the owning screen; the item screen's class name contains it. */
    public String ownerTag = "";
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * Not written to JSON, so a loaded playlist always starts Stopped.
     */
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    /** When the playlist was built, ms since the epoch; saving keeps it. */
    long timestamp;

    private final List<AudioItem> items = new ArrayList<>();
    /**
     * -1 for none. setCurrentIndex and fromJson take any value unchecked, and getItem then gives
     * null for one out of range.
     */
    private int currentIndex = -1;
    /**
     * Null until playOrder first needs a shuffle; then reused while the size stays the same.
     */
    private int[] shuffleOrder;

    /** A debugging hook the screens call before syncing with the service: nothing to check here. */
    public static void checkConsistency() {
    }

    /** Whether the resource arrays name a feed, which the playlist manager has to expand. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        // Only the types and files arrays are read. A types array shorter than files gives empty
        // strings for its missing entries, through entry.
        String[] types = context.getResources().getStringArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        for (int i = 0; i < files.length; i++) {
            if (AudioItem.Type.parse(PlaylistExpander.entry(types, i), files[i]) == AudioItem.Type.FEED) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null when the index is out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    /** The current track's index, -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Uses AudioItem.matches, so the first matching item wins.
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Items with a null uri never match, so a null argument gives -1.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The same playlist (the same id), maybe another instance of it; other may be null. */
    public boolean isSamePlaylist(Playlist other) {
        // Two playlists without an id are never the same, not even one instance with itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** This very instance. */
    public boolean isIdenticalTo(Object other) {
        return this == other;
    }

    /**
     * Moves to the next track in play order (the list's, or a shuffled one). A finished track under
     * repeat ONE_TRACK stays; past the last track ALL_TRACKS starts again and OFF stops. Returns
     * false when there is no next track.
     */
    public boolean advance(AdvanceMode mode) {
        // Only a finished track with a valid current index stays put. With no current track, even
        // ONE_TRACK falls through to step, which starts at the first track in play order.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        return step(1);
    }

    /** Moves to the previous track in play order; before the first only ALL_TRACKS wraps round. */
    public void previous() {
        // The result of step is dropped: at the start of the order, unless repeat is ALL_TRACKS,
        // the index just stays.
        step(-1);
    }

    /**
     * Moves the current index delta places along playOrder and returns whether it landed on a
     * track. A current index not in the order lands on the order's first entry whatever delta is.
     * Example with order {2,0,1} and current index 1: delta 1 gives position 3, past the end. OFF
     * then returns false, and ALL_TRACKS takes (3+3)%3 = 0, which is index 2.
     */
    private boolean step(int delta) {
        int[] order = playOrder();
        // An empty playlist has nothing to move to; the index is left unchanged.
        if (order.length == 0) {
            return false;
        }
        int position = -1;
        // No break is needed: each index appears once in any order, so there is only one match.
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                position = i;
            }
        }
        if (position < 0) {
            position = 0;
        } else {
            position += delta;
            if (position < 0 || position >= order.length) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return false;
                }
                // Adding the length first keeps a position of -1 from staying negative under %.
                // With length 3, -1 gives (-1+3)%3 = 2, the last entry.
                position = (position + order.length) % order.length;
            }
        }
        currentIndex = order[position];
        return true;
    }

    /** The indexes in play order; a shuffled order is kept until the list changes size. */
    private int[] playOrder() {
        int size = items.size();
        // The sequential order is rebuilt on every call and never cached.
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            int[] order = new int[size];
            for (int i = 0; i < size; i++) {
                order[i] = i;
            }
            return order;
        }
        // Remade only when the size differs, so switching shuffle off and back on keeps the same
        // order.
        if (shuffleOrder == null || shuffleOrder.length != size) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                indexes.add(i);
            }
            // Shuffling a boxed list and copying it out gives a random permutation of 0..size-1,
            // with each index once.
            Collections.shuffle(indexes, random);
            shuffleOrder = new int[size];
            for (int i = 0; i < size; i++) {
                shuffleOrder[i] = indexes.get(i);
            }
        }
        return shuffleOrder;
    }

    /** Reads a playlist from its file in app storage and writes it there, as JSON. */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to drop a load under way. */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded playlist was built (ms since the epoch), as its file says. */
        public long timestamp;

        /**
         * Given by the constructor for a save and replaced by a successful load. It stays null
         * after the no-argument constructor until a load succeeds.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads fileName; throws FileNotFoundException when there is none. */
        public void load(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            try (InputStream in = context.openFileInput(fileName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Collects the whole file before parsing, looping until read reports no more
                // bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                Playlist loaded = fromJson(new JSONObject(bytes.toString("UTF-8")));
                // A cancel that arrived during the read leaves the parsed playlist unused and
                // state CANCELLED. getPlaylist then still returns the earlier value, null for a
                // loader built without one.
                if (state != LoaderState.CANCELLED) {
                    playlist = loaded;
                    timestamp = loaded.timestamp;
                    state = LoaderState.DONE;
                }
            } catch (IOException | JSONException e) {
                // CANCELLED is kept over FAILED so the caller can report the cancel; the exception
                // is still thrown.
                if (state != LoaderState.CANCELLED) {
                    state = LoaderState.FAILED;
                }
                // FileNotFoundException from openFileInput is an IOException and passes through
                // unwrapped, so callers can catch it apart; JSON errors arrive wrapped.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        /** The playlist that was loaded, or given to save. */
        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                // Written as UTF-8, the encoding load decodes with.
                out.write(toJson(playlist).toString().getBytes("UTF-8"));
                state = LoaderState.DONE;
            } catch (IOException | JSONException e) {
                // Unlike load, save sets FAILED even after a cancel.
                state = LoaderState.FAILED;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /**
         * JSONObject.put with a null value stores no key, so null fields are left out of the file
         * and fromJson's optString fallbacks turn them back into null. Enums are stored by name.
         * playbackState and the shuffle order are not written.
         */
        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONObject json = new JSONObject()
                    .put("id", playlist.id).put("title", playlist.title).put("description", playlist.description)
                    .put("imageUrl", playlist.imageUrl).put("author", playlist.author).put("link", playlist.link)
                    .put("folder", playlist.folder).put("ownerClassName", playlist.ownerClassName)
                    .put("ownerTag", playlist.ownerTag).put("repeatMode", playlist.repeatMode.name())
                    .put("shuffleMode", playlist.shuffleMode.name()).put("currentIndex", playlist.currentIndex)
                    .put("timestamp", playlist.timestamp);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                        .put("description", item.description).put("type", item.type.name())
                        .put("artist", item.artist).put("album", item.album).put("date", item.date)
                        .put("duration", item.duration));
            }
            return json.put("items", items);
        }

        /**
         * The optString fields may be missing. repeatMode, shuffleMode, currentIndex, timestamp,
         * items and each item's type must be present, or a JSONException ends the load. ownerTag
         * falls back to "" to match its field default, and a missing duration reads as 0.
         */
        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist playlist = new Playlist();
            playlist.id = json.optString("id", null);
            playlist.title = json.optString("title", null);
            playlist.description = json.optString("description", null);
            playlist.imageUrl = json.optString("imageUrl", null);
            playlist.author = json.optString("author", null);
            playlist.link = json.optString("link", null);
            playlist.folder = json.optString("folder", null);
            playlist.ownerClassName = json.optString("ownerClassName", null);
            playlist.ownerTag = json.optString("ownerTag", "");
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.currentIndex = json.getInt("currentIndex");
            playlist.timestamp = json.getLong("timestamp");
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                AudioItem item = new AudioItem(o.optString("uri", null), o.optString("title", null),
                        o.optString("description", null), AudioItem.Type.valueOf(o.getString("type")));
                item.artist = o.optString("artist", null);
                item.album = o.optString("album", null);
                item.date = o.optString("date", null);
                item.duration = o.optInt("duration");
                playlist.items.add(item);
            }
            return playlist;
        }
    }

    /**
     * Builds a playlist from the four resource arrays (files, titles, descriptions, types): the
     * screens build one at once with withResources, and the playlist managers expand the feeds
     * among the entries on their worker thread with expand.
     */
    public static class PlaylistExpander {

        /**
         * Namespace URI that marks iTunes podcast tags; it is compared with the parser's
         * namespace, so only an exact match counts.
         */
        private static final String ITUNES = "http://www.itunes.com/dtds/podcast-1.0.dtd";

        /** The playlist's id and asset folder. */
        public String folder;
        public Ordering ordering = Ordering.MANUAL;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        /** The class name of the screen that shows the items. */
        public String episodeClassName;
        public String description;
        public String imageUrl;
        public String author;
        public String link;

        private final String title;
        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Reuses the loader's states: PENDING before expand, RUNNING during it, then DONE, FAILED
         * or CANCELLED. build and the cancel queries read it from other threads.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        /** A screen's expander: set folder and the modes, then add the resources. */
        public PlaylistExpander(Context context) {
            // folder and title start null; title is final, so playlists built this way have no
            // title.
            this(null, null);
        }

        /** The manager's expander for the playlist of that id (its folder). */
        public PlaylistExpander(String id, String title) {
            this.folder = id;
            this.title = title;
        }

        /** Adds the arrays' entries at once; feeds are left out (they need expand). */
        public PlaylistExpander withResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesRes);
            String[] titles = resources.getStringArray(titlesRes);
            String[] descriptions = resources.getStringArray(descriptionsRes);
            String[] types = resources.getStringArray(typesRes);
            for (int i = 0; i < files.length; i++) {
                // Missing titles, descriptions or types become empty strings through entry, so the
                // files array sets the count.
                AudioItem.Type type = AudioItem.Type.parse(entry(types, i), files[i]);
                if (type != AudioItem.Type.FEED) {
                    items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), type));
                }
            }
            return this;
        }

        /**
         * Adds the arrays' entries, each feed replaced by its episodes; cancel stops between entries.
         * A feed that cannot be read fails the whole expansion: build() then gives null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // After a cancel made before expand, state stays CANCELLED and the loop below adds
            // nothing.
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            try {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    AudioItem.Type type = AudioItem.Type.parse(entry(types, i), files[i]);
                    if (type == AudioItem.Type.FEED) {
                        // A feed's episodes take the feed's place, so the entries keep their
                        // order.
                        items.addAll(expandFeed(files[i]));
                    } else {
                        items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), type));
                    }
                }
            } catch (IOException e) {
                // Entries added before the failing feed stay in items, but build returns null for
                // the whole expansion.
                e.printStackTrace();
                state = PlaylistLoader.LoaderState.FAILED;
            }
            // Only a run that was neither cancelled nor failed ends DONE. A cancel part-way keeps
            // what was added so far and stays CANCELLED.
            if (state == PlaylistLoader.LoaderState.RUNNING) {
                state = PlaylistLoader.LoaderState.DONE;
            }
            return this;
        }

        /**
         * The episodes of the RSS 2.0 feed at url, one per item with an enclosure, in the feed's order.
         * The channel's title is each episode's album, and its author the artist of an episode without one.
         * Throws when the feed cannot be fetched or is not RSS.
         */
        List<AudioItem> expandFeed(String url) throws IOException {
            HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, 15000, 30000);
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces on, getNamespace gives the URI, or an empty string for
                // unprefixed tags, which readFeed relies on.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                // A null encoding lets the parser detect it from the document.
                parser.setInput(in, null);
                return readFeed(parser);
            } catch (XmlPullParserException e) {
                throw new IOException(url + " is not an RSS feed", e);
            } finally {
                // Runs after the try block has closed the stream, on success and on failure.
                connection.disconnect();
            }
        }

        private List<AudioItem> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The first tag must be rss; any other root is rejected here and becomes an
            // IOException in expandFeed.
            if (parser.nextTag() != XmlPullParser.START_TAG || !"rss".equals(parser.getName())) {
                throw new XmlPullParserException("no <rss> element");
            }
            List<AudioItem> episodes = new ArrayList<>();
            String album = null;
            String artist = null;
            AudioItem episode = null;
            // A cancel stops the walk and returns the episodes finished so far.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
                // Checked before the START_TAG filter because the closing item tag is the one
                // event that ends an episode. An episode without an enclosure url is dropped.
                if (event == XmlPullParser.END_TAG && episode != null && "item".equals(parser.getName())) {
                    if (episode.uri != null) {
                        episodes.add(episode);
                    }
                    episode = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                boolean itunes = ITUNES.equals(parser.getNamespace());
                // Tags in any other namespace are ignored.
                if (!itunes && !parser.getNamespace().isEmpty()) {
                    continue;
                }
                if (episode != null) {
                    // itunes:author always overwrites the artist, while a plain author only fills
                    // an unset one, so once itunes:author has been read a later plain author is
                    // ignored.
                    if (name.equals("author") && (itunes || episode.artist == null)) {
                        // itunes:author names the speaker; RSS's own author (an e-mail address) only stands in
                        episode.artist = parser.nextText().trim();
                    } else if (itunes && name.equals("duration")) {
                        episode.duration = seconds(parser.nextText());
                    } else if (itunes) {
                        // the episode's own image and summary have no place in an item
                    } else if (name.equals("title")) {
                        episode.title = parser.nextText().trim();
                    } else if (name.equals("description")) {
                        episode.description = parser.nextText().trim();
                    } else if (name.equals("pubDate")) {
                        episode.date = parser.nextText().trim();
                    } else if (name.equals("enclosure")) {
                        // Takes the enclosure's url attribute without reading its text; the last
                        // enclosure in an item wins.
                        episode.uri = parser.getAttributeValue(null, "url");
                    }
                } else if (!itunes && name.equals("item")) {
                    // Title and description start empty, not null, for items that lack them; uri
                    // stays null until an enclosure sets it.
                    episode = new AudioItem(null, "", "", AudioItem.Type.URL);
                } else if (itunes ? name.equals("author") : name.equals("managingEditor") && artist == null) {
                    artist = parser.nextText().trim();
                } else if (!itunes && name.equals("title") && album == null) {
                    album = parser.nextText().trim();
                }
            }
            // Applied once the walk is done, so it works wherever the channel tags sit relative to
            // the items. An empty artist is replaced as well as a missing one.
            for (AudioItem item : episodes) {
                item.album = album;
                if (item.artist == null || item.artist.isEmpty()) {
                    item.artist = artist;
                }
            }
            return episodes;
        }

        /** An itunes:duration, as [[h:]m:]s, in seconds; 0 when it is not one. */
        private static int seconds(String duration) {
            int seconds = 0;
            // Each part multiplies the running total by 60 before adding. "1:02:03" gives
            // (1*60+2)*60+3 = 3723, and "90.5" gives 90. An empty or non-numeric part, as in "" or
            // "5:xx", gives 0.
            for (String part : duration.trim().split(":")) {
                try {
                    seconds = seconds * 60 + (int) Double.parseDouble(part);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            return seconds;
        }

        /** The playlist of the entries added; null when a feed could not be read. */
        public Playlist build() {
            // A cancelled expander still builds, from the entries added before the cancel; the
            // manager checks isCancelled before using the result.
            if (state == PlaylistLoader.LoaderState.FAILED) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = folder;
            playlist.folder = folder;
            playlist.title = title;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            playlist.author = author;
            playlist.link = link;
            playlist.ownerClassName = episodeClassName;
            // Example: folder "Podcast_1599920894_f33340def2/podcast_playlist_6" gives ownerTag
            // "Podcast_1599920894_f33340def2". A folder without "/" is its own tag.
            playlist.ownerTag = folder == null ? "" : folder.split("/")[0];
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            // The items are copied into the new playlist's list, but the AudioItem objects are
            // shared, so a second build holds the same items.
            playlist.items.addAll(items);
            // currentIndex stays -1. This timestamp is what a later load measures the playlist's
            // age against.
            playlist.timestamp = System.currentTimeMillis();
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        private static String entry(String[] array, int i) {
            // A null or short array reads as empty strings, so every array is indexed by position
            // in files.
            return array != null && i < array.length ? array[i] : "";
        }
    }
}
