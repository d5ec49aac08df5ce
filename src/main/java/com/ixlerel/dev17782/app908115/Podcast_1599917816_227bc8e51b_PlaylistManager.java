/*
 * Runs one podcast's playlist through loading, feed expansion and saving as a started service, and
 * keeps the result in a static field that screens and later requests share. onHandleIntent handles
 * LOAD, EXPAND and SAVE on the worker thread in arrival order, and each sets a status first.
 * setStatus mirrors that status into this manager's own preferences, so the static isLoading,
 * isSaving and isExpanding queries work without an instance. A CANCEL sets the cancelled flag and
 * cancels the current loader or expander, which the worker checks once its step returns. Outcomes
 * go out as local broadcasts.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The playlist manager of Podcast_1599917816_227bc8e51b, as its siblings are: load, expand and save
 * requests run one at a time on the IntentService worker thread, CANCEL in onStartCommand. Results go
 * out as local broadcasts, and the status is kept in preferences for the static queries.
 */
public class Podcast_1599917816_227bc8e51b_PlaylistManager extends IntentService {
    /** Set by a load, replaced by an expansion; what EXPAND and SAVE work on and the screens read. */
    private static Playlist currentPlaylist;
    /**
     * The actions and the preference file name carry the podcast's name, while the extra keys do
     * not.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PREFS_ID = "com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Set in onCreate, before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;
    /** Shared between the main thread (CANCEL, onDestroy) and the worker thread. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by CANCEL and never cleared while this instance lives, so any later LOAD or EXPAND it
     * handles ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The latest loader, for a load or a save; CANCEL and onDestroy reach it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Podcast_1599917816_227bc8e51b_PlaylistManager() {
        super("Podcast_1599917816_227bc8e51b_PlaylistManager");
    }

    /** A LOAD of filename that takes a file of any age (max age 0). */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1599917816_227bc8e51b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns the age check off in loadPlaylist; an intent without this extra gets a one-day
        // limit instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /** EXPANDING counts as loading and as saving, because an expansion may end in a save. */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /** UNKNOWN when nothing has been stored yet. */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the same private preferences file that setStatus writes.
        return PlaylistStatus.valueOf(context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE)
                .getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }

    /** Every change is written through with commit(), so the static queries see it at once. */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE).edit().putString(STATUS_KEY, status.name()).commit();
    }

    /**
     * Null unless the file was read, not cancelled, and is young enough (a max age of 0 or less takes
     * any age); the reason is left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // A new loader for each load, so CANCEL reaches this read and not an earlier one.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        try {
            // Taken before the read, so the time spent reading does not count toward the age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // When cancelled during the read, status stays LOADING and null comes back;
            // onHandleIntent then reports the cancel.
            if (!loader.isCancelled()) {
                // Example: read started at 100000, file timestamp 40000, max age 50000. The age of
                // 60000 exceeds the limit, so the file is STALE. A timestamp after now gives a
                // negative age, also STALE.
                long age = now - loader.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    // FRESH is set before the caller stores the playlist and broadcasts it.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass; PlaylistLoader passes it through
            // unwrapped.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /** A null playlist, a null or empty filename or a write error end in ERROR_SAVING. */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is replaced by one holding the playlist, so a later CANCEL or onDestroy
            // sees the save's loader.
            loader = new Playlist.PlaylistLoader(playlist);
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input and on a write failure alike. filename may be null here, and
        // broadcastError then leaves it out.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /** Carries the status set just before, which tells the kinds of error apart. */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** CANCEL runs here on the main thread, so it reaches a load or expansion already running. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only CANCEL is acted on here; every intent, CANCEL included, still goes to super, which
        // queues it for the worker.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                // The loader and the expander look at their state only at set points, so running
                // work stops at its next check rather than at once.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** A load or expansion under way is cancelled; a save is left to finish. */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action falls through and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, a file older than 86400000 ms (one day) counts as stale.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // Checked before any read; a missing name is reported as ERROR_LOADING with no
            // filename extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // A cancel wins over a finished load.
            if (cancelled || loader.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                // Stored before the broadcast, so receivers read the new playlist.
                currentPlaylist = playlist;
                Intent loaded = new Intent(BROADCAST_PLAYLIST_LOADED);
                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                loaded.putExtra(EXTRA_FILENAME, filename);
                loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(loaded);
            } else {
                // STATUS says why: STALE, NOT_FOUND or ERROR_LOADING.
                Intent notLoaded = new Intent(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                notLoaded.putExtra(EXTRA_STATUS, status.name());
                notLoaded.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoaded);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion rebuilds the items from the resources and takes only the id, title and
            // descriptive fields from the current playlist. That playlist must exist, from an
            // earlier load or from setCurrentPlaylist.
            Playlist original = currentPlaylist;
            if (original == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off; a missing one ends in ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist playlist = null;
            // After a cancel no expander is made, and the check below short-circuits on cancelled
            // before touching it.
            if (!cancelled) {
                Resources resources = getResources();
                // The original's id becomes the new playlist's id and folder, so isSamePlaylist
                // still matches them. Repeat and shuffle modes are not copied, so the result has
                // the expander's OFF and SEQUENTIAL.
                expander = new Playlist.PlaylistExpander(original.id, original.title);
                expander.description = original.description;
                expander.imageUrl = original.imageUrl;
                expander.author = original.author;
                expander.link = original.link;
                // Runs on this worker thread and fetches each feed over the network; build gives
                // null when a feed failed.
                playlist = expander.expand(resources.getStringArray(intent.getIntExtra(EXTRA_FILES_RES_ID, 0)),
                        resources.getStringArray(intent.getIntExtra(EXTRA_TITLES_RES_ID, 0)),
                        resources.getStringArray(intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0)),
                        resources.getStringArray(intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0))).build();
            }
            // A cancel during the expansion wins over its playlist.
            if (cancelled || expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, original.id);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // The new playlist reaches AudioService and currentPlaylist before the broadcast,
                // so receivers read it.
                AudioService.onPlaylistLoaded(playlist);
                currentPlaylist = playlist;
                Intent expanded = new Intent(BROADCAST_PLAYLIST_EXPANDED);
                expanded.addCategory(Intent.CATEGORY_DEFAULT);
                expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(expanded);
                if (saveAfterExpanding) {
                    // The save sets its own statuses, so EXPANDED is followed by SAVING and then
                    // SAVED or ERROR_SAVING, each with its own broadcast.
                    savePlaylist(playlist, filename);
                }
            } else {
                // currentPlaylist keeps the original when the expansion fails.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, original.id);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves the playlist of the last load or expansion as it stands now.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        // CANCEL was handled in onStartCommand; its queued copy does nothing here.
    }
}
