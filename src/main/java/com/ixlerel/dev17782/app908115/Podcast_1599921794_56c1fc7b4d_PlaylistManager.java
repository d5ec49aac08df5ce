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

/**
 * IntentService that runs load, expand and save requests one at a time on its worker thread.
 * Cancel is handled in onStartCommand on the main thread, so it can reach work that is already
 * running. Status is also persisted so the static queries can read it from other components.
 */
public class Podcast_1599921794_56c1fc7b4d_PlaylistManager extends IntentService {
    /**
     * Shared across service instances: set by a successful load and replaced by the expanded
     * playlist after an expansion.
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
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
     * onHandleIntent would default to 24 hours.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1599921794_56c1fc7b4d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, str);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on cancel, loader failure, stale data, a missing file or an IO error. On cancel
     * or failure the status is left as it was (LOADING when called from onHandleIntent).
     */
    private Playlist loadPlaylist(String str, long j) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.playlistLoader != null) {
            try {
                // Read before loading, so the time spent loading is not counted toward the
                // playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                this.playlistLoader.load(this, str);
                if (this.playlistLoader.isCancelled() || this.playlistLoader.isFailed()) {
                    return null;
                }
                // A positive max age rejects saved playlists older than it (or dated in the future)
                long j2 = currentTimeMillis - this.playlistLoader.timestamp;
                // Example: with j = 86,400,000 and a file saved 90,000,000 ms ago, j2 > j and the
                // load is refused as STALE.
                if (j > 0 && (j2 < 0 || j2 > j)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = this.playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears about the playlist before the loaded broadcast is sent and
                // before currentPlaylist is replaced.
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

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips saving and falls through to ERROR_SAVING.
     * An IOException falls through to the same place; only success returns early.
     */
    private void savePlaylist(Playlist playlist, String str) {
        if ((playlist == null || str == null || "".equals(str)) ? false : true) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) {
                return;
            }
            try {
                this.playlistLoader.save(this, str);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(str);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(str, null);
    }

    /**
     * The field serves this instance; the persisted copy serves the static
     * isLoading/isSaving/isExpanding checks.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus(STATUS_SAVING_KEY, playlistStatus);
    }

    private void broadcastPlaylistSaved(String str) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, str);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String str, PlaylistStatus playlistStatus) {
        SharedPreferences.Editor edit;
        SharedPreferences sharedPreferences = getSharedPreferences(STATUS_SAVINGS_FILENAME, 0);
        if (sharedPreferences != null && (edit = sharedPreferences.edit()) != null) {
            edit.putString(str, playlistStatus.name());
            // commit() writes synchronously, so readStatus on any thread sees the new value once
            // setStatus returns.
            edit.commit();
        }
    }

    private void broadcastError(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // Carries whatever status was set just before this call, which is how receivers tell the
        // error kinds apart.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (str != null) {
            intent.putExtra(EXTRA_FILENAME, str);
        }
        if (str2 != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, str2);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading, and in isSaving below it also counts as saving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN if no status was ever written. A stored value must be a PlaylistStatus
     * constant name, because valueOf throws for any other string.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(STATUS_SAVINGS_FILENAME, 0);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_SAVING_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_SAVING_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public Podcast_1599921794_56c1fc7b4d_PlaylistManager() {
        super("Podcast_1599921794_56c1fc7b4d_PlaylistManager");
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int i, int i2) {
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
                stopSelf();
            }
        }
        return super.onStartCommand(intent, i, i2);
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        // A save in progress is not cancelled on destroy, because playlistLoader is also the
        // object doing the save.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra(EXTRA_FILENAME);
                // When no max age is given, the default is 86,400,000 ms (24 hours).
                long longExtra = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (stringExtra != null && !"".equals(stringExtra)) {
                    Playlist playlist = loadPlaylist(stringExtra, longExtra);
                    // Cancellation is checked before the result, so a cancel wins even if a
                    // playlist came back.
                    if (this.cancelled || ((this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(stringExtra, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent2.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist already see the new playlist.
                            currentPlaylist = playlist;
                            intent2.putExtra(EXTRA_FILENAME, stringExtra);
                            intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.localBroadcastManager.sendBroadcast(intent2);
                        }
                    } else {
                        Intent intent3 = new Intent();
                        intent3.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent3.addCategory("android.intent.category.DEFAULT");
                        // Tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                        // still LOADING after a loader cancel or failure.
                        intent3.putExtra(EXTRA_STATUS, this.status.name());
                        intent3.putExtra(EXTRA_FILENAME, stringExtra);
                        this.localBroadcastManager.sendBroadcast(intent3);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist2 = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works from the current playlist; if there is none, the result is
                // ERROR_EXPANDING with no playlist id.
                Playlist playlist3 = currentPlaylist;
                if (playlist3 != null) {
                    String str = playlist3.id;
                    // All four array ids must be supplied. 0 is not a valid resource id, and
                    // getStringArray throws for it.
                    int intExtra = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int intExtra2 = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int intExtra3 = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int intExtra4 = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String stringExtra2 = intent.getStringExtra(EXTRA_FILENAME);
                    boolean z = false;
                    // An empty filename disables save-after-expanding. A null filename passes this
                    // check, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(stringExtra2)) {
                        z = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist3.id);
                        return;
                    } else {
                        if (playlist3 != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                this.playlistExpander = new Playlist.PlaylistExpander(playlist3.id, playlist3.title);
                                if (this.playlistExpander != null) {
                                    String[] stringArray = resources.getStringArray(intExtra);
                                    String[] stringArray2 = resources.getStringArray(intExtra2);
                                    String[] stringArray3 = resources.getStringArray(intExtra3);
                                    String[] stringArray4 = resources.getStringArray(intExtra4);
                                    // Metadata comes from the source playlist, not from the
                                    // resource arrays.
                                    this.playlistExpander.description = playlist3.description;
                                    this.playlistExpander.imageUrl = playlist3.imageUrl;
                                    this.playlistExpander.author = playlist3.author;
                                    this.playlistExpander.link = playlist3.link;
                                    playlist2 = this.playlistExpander.expand(stringArray, stringArray2, stringArray3, stringArray4).build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked first, so a cancelled expander reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, str);
                    } else if (playlist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistLoaded(playlist2);
                        if (playlist2 != null) {
                            Intent intent4 = new Intent();
                            intent4.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent4.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist2;
                            intent4.putExtra(EXTRA_PLAYLIST_ID, playlist2.id);
                            this.localBroadcastManager.sendBroadcast(intent4);
                        }
                        // The save runs after the expanded broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (z) {
                            savePlaylist(playlist2, stringExtra2);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, str);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null currentPlaylist ends in ERROR_SAVING plus an error broadcast.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // Cancel was already handled in onStartCommand, so there is nothing to do when its
                // queued copy arrives here.
                ACTION_CANCEL.equals(action);
            }
        }
    }
}
