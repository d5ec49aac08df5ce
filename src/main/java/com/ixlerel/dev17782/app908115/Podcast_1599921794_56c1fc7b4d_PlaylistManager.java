/*
 * Background service that loads a playlist from a file, expands the current playlist from four
 * string-array resources, and saves it, handling queued intents one at a time on a worker thread.
 * Each step records a PlaylistStatus in a field and in private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read progress from any component. Results go out
 * as local broadcasts carrying the filename, the playlist id or the status name. EXPAND and SAVE
 * work on the process-wide currentPlaylist, so a successful LOAD or a setCurrentPlaylist call must
 * come first. CANCEL takes effect as soon as it arrives in onStartCommand, not when its turn in
 * the queue comes.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1599921794_56c1fc7b4d_PlaylistManager extends IntentService {
    /**
     * Shared across the process; replaced after a successful load or expansion, and read by the
     * expand and save paths and by getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private static final String ACTION_PREFIX = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.";
    public static final String ACTION_LOAD = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_SAVINGS_FILENAME = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager";
    private static final String STATUS_SAVING_KEY = "STATUS";
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because the worker thread writes it while onDestroy and the broadcasts read it; the
     * copy persisted by setStatus is what the static queries see.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read by the worker after loading and before
     * expanding. It is never reset, so after one cancel every later LOAD or EXPAND handled by this
     * instance reports as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * A new loader is created for each load or save and kept here, so a cancel or onDestroy can
     * mark the running one CANCELLED.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Builds a LOAD intent with a max age of 0, which turns off the staleness check in
     * loadPlaylist; a LOAD intent without this extra gets the one-day default in onHandleIntent
     * instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1599921794_56c1fc7b4d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the loader was cancelled or failed or the file is
     * stale, missing or unreadable. Stale, missing and unreadable files each set their own status,
     * which onHandleIntent then puts into the NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.playlistLoader != null) {
            try {
                // The reference time is taken before load runs, so the age is measured from the
                // start of loading.
                long currentTimeMillis = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                // A cancelled or failed loader returns null without setting a status, so LOADING
                // stays in place for onHandleIntent to report.
                if (this.playlistLoader.isCancelled() || this.playlistLoader.isFailed()) {
                    return null;
                }
                // A positive max age rejects saved playlists older than it (or dated in the future)
                long age = currentTimeMillis - this.playlistLoader.timestamp;
                // Example: with maxAgeMillis = 86,400,000 and a file saved 90,000,000 ms ago, age >
                // maxAgeMillis and the load is refused as STALE.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // On success the status becomes FRESH and AudioService receives the playlist;
                // onHandleIntent makes it the current playlist afterwards.
                playlist = this.playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException unused) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the shared playlist that the EXPAND and SAVE actions use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a PlaylistLoader that wraps it. A null playlist, a null or empty
     * filename, or an IOException all end as ERROR_SAVING with an error broadcast; success ends as
     * SAVED with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null || filename == null || "".equals(filename)) ? false : true) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) {
                return;
            }
            try {
                this.playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change goes to both the volatile field and SharedPreferences, so the in-process
     * value and the persisted value stay the same.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus(STATUS_SAVING_KEY, playlistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so a readStatus call from another component sees the new
     * value as soon as this returns.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences.Editor editor;
        SharedPreferences sharedPreferences = getSharedPreferences(STATUS_SAVINGS_FILENAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && (editor = sharedPreferences.edit()) != null) {
            editor.putString(key, playlistStatus.name());
            editor.commit();
        }
    }

    /**
     * Sends the current status name with the error, so a receiver can tell, for example,
     * CANCELLED_LOADING from ERROR_EXPANDING. The filename and playlist id are added only when
     * they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * These static checks read the persisted status, so callers need no handle to the running
     * service. EXPANDING counts as both loading and saving, and an expansion can also be followed
     * by a save.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preference file holds no status yet, for example before the first
     * operation.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(STATUS_SAVINGS_FILENAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_SAVING_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_SAVING_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * The name given to IntentService labels its worker thread.
     */
    public Podcast_1599921794_56c1fc7b4d_PlaylistManager() {
        super("Podcast_1599921794_56c1fc7b4d_PlaylistManager");
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast, because every result goes out through this
        // LocalBroadcastManager.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * CANCEL is handled here on the main thread, because onHandleIntent runs queued intents in
     * turn and would see it only after the current job ends. Setting the flag and cancelling the
     * loader or expander reaches work that is already running. The intent is still passed to
     * super, so it is also queued, and onHandleIntent later does nothing with it.
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // Asks the service to stop; onDestroy then cancels any loader or expander that is
                // still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On shutdown, a running or pending loader is cancelled unless the status is SAVING, which
     * lets a save in progress finish; a running or pending expander is cancelled in every case.
     */
    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread and dispatches on the action. LOAD, EXPAND and SAVE
     * each set an in-progress status first, so the persisted value shows the current job.
     */
    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86,400,000 ms (one day) applies only when the extra is absent;
                // createLoadIntent sets 0, which disables the check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that did finish
                    // loading is still dropped and reported as CANCELLED_LOADING if a cancel
                    // arrived in the meantime.
                    if (this.cancelled || ((this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes the shared current playlist only on this path,
                            // before the broadcast is sent, so receivers can fetch it with
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.localBroadcastManager.sendBroadcast(loaded);
                        }
                    } else {
                        // The NOT_LOADED broadcast carries the status left by loadPlaylist: STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed.
                        Intent notLoaded = new Intent();
                        notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoaded.putExtra(EXTRA_STATUS, this.status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, filename);
                        this.localBroadcastManager.sendBroadcast(notLoaded);
                    }
                } else {
                    // A null or empty filename is treated as an error, not as a NOT_LOADED result.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the shared current playlist; if there is none, it fails as
                // ERROR_EXPANDING with no playlist id.
                Playlist original = currentPlaylist;
                if (original != null) {
                    String playlistId = original.id;
                    // The four ids name parallel string-array resources, which are passed to
                    // expand in the order files, titles, descriptions, track types.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test; if saving was requested, savePlaylist
                    // then rejects the null filename and the status ends as ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel received before this point stops the expansion before any resources
                    // are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    } else {
                        if (original != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander takes the original's id and title, and the lines
                                // below copy the rest of its metadata, so the expanded playlist
                                // keeps them.
                                this.playlistExpander = new Playlist.PlaylistExpander(original.id, original.title);
                                if (this.playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    this.playlistExpander.description = original.description;
                                    this.playlistExpander.imageUrl = original.imageUrl;
                                    this.playlistExpander.author = original.author;
                                    this.playlistExpander.link = original.link;
                                    expandedPlaylist = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // If the expander was cancelled, the result is reported as cancelled even when
                    // a playlist was built.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // On success the status becomes EXPANDED, AudioService receives the new
                        // playlist, it replaces currentPlaylist and is broadcast by id. If saving
                        // was requested it is then saved, which moves the status on to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistLoaded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.localBroadcastManager.sendBroadcast(expanded);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and saves currentPlaylist; if no playlist was
                // ever loaded that value is null, and the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // CANCEL was already handled in onStartCommand, so nothing happens for it here.
                ACTION_CANCEL.equals(action);
            }
        }
    }
}
