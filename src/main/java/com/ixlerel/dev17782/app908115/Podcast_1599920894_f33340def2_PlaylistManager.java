/*
 * Runs playlist load, expand and save jobs one at a time on a background worker, and reports each
 * outcome to the rest of the app through local broadcasts. Each job records its progress as a
 * status. The status is kept in a field and also written to private shared preferences, so the
 * static query methods can read it from any component without a service instance. A loaded or
 * expanded playlist is stored in a static field and handed to AudioService. A cancel request is
 * handled on arrival rather than in the queue, and it flags the running loader or expander to
 * stop.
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

public class Podcast_1599920894_f33340def2_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names all begin with the string returned by getActionPrefix; the extra
     * keys below use a shorter prefix and do not.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.LOAD";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String ACTION_EXPAND = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.EXPAND";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_SAVE = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.SAVE";

    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_CANCEL = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_STATUS = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Holds a long in milliseconds; a value of zero or less turns the age check in loadPlaylist
     * off.
     */
    private static final String EXTRA_MAX_AGE = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Shared preferences file in which setStatus stores the status name and readStatus reads it
     * back.
     */
    private static final String PREFS_ID = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it outlives the service instance; the assignments written as this.currentPlaylist
     * in onHandleIntent also write this shared field.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written by the worker in loadPlaylist and savePlaylist, and set to CANCELLED from the main
     * thread in onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Set only by a cancel request and never cleared, so every later job run by this instance sees
     * it.
     */
    private volatile boolean cancelled;

    private volatile Playlist.PlaylistExpander expander;

    public Podcast_1599920894_f33340def2_PlaylistManager() {
        // The name is used for the worker thread that runs onHandleIntent.
        super("Podcast_1599920894_f33340def2_PlaylistManager");
    }

    /**
     * Passes a max age of 0, so a playlist loaded from this intent is accepted however old its
     * timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1599920894_f33340def2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);

        return intent;
    }

    /**
     * Returns the playlist only when loading succeeded and the age check passed, and null
     * otherwise. When the loader ends cancelled or failed, no status is set here, so the caller's
     * LOADING status is left in place. The time is taken before the load, so a slow load does not
     * add to the measured age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;
        if (loader != null) {
            PlaylistStatus error;
            try {
                // Load the playlist.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.isFailed())) {
                    // Check max age.
                    long age = now - loader.timestamp;
                    // Example: with maxAgeMillis of 86,400,000 and a timestamp two hours before
                    // now, age is 7,200,000, which is within range, so the result is FRESH. A
                    // timestamp later than now gives a negative age, and the result is STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Hand the loaded playlist to the audio service.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from other I/O errors, so receivers
                // can tell the two apart.
                error = PlaylistStatus.NOT_FOUND;
                setStatus(error);
            } catch (IOException e) {
                e.printStackTrace();
                error = PlaylistStatus.ERROR_LOADING;
                setStatus(error);
            }
        }

        return result;
    }

    /**
     * Lets receivers match this service's actions and broadcasts by prefix without seeing the
     * private constants.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist, a null filename or an empty filename before any I/O is done. On
     * success it sends PLAYLIST_SAVED. On an I/O error it sends ERROR with status ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                // Save the playlist.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so a readStatus call made right after
     * returns the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends the status name current at the time of the call, so callers must set the error status
     * before calling this. The filename and playlist id extras are added only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as both loading and saving, because an expand may finish with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored string must be an exact
     * PlaylistStatus constant name for valueOf to accept it.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before any intent is handled, because every broadcast helper uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop a pending load unless a save is in progress.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Unlike the loader, a running or pending expander is cancelled even when a save is in
        // progress.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A load intent with no max age extra falls back to one day, which is 86,400,000
                // milliseconds.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 1000 * 60 * 60 * 24);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist currentPlaylist = loadPlaylist(filename, maxAge);
                    // A cancel received during the load overrides the result: the service
                    // broadcasts ERROR with CANCELLED_LOADING and does not report the playlist as
                    // loaded or not loaded.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (currentPlaylist == null) {
                            Intent notLoaded = new Intent();
                            notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status sent here is NOT_FOUND, ERROR_LOADING or STALE, or
                            // LOADING when the loader ended cancelled or failed.
                            notLoaded.putExtra(EXTRA_STATUS, status.name());
                            notLoaded.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(notLoaded);
                        } else {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            this.currentPlaylist = currentPlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);

                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding works on the last loaded playlist, so a load must have succeeded
                // before an expand is sent.
                Playlist currentPlaylist = this.currentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist playlist = null;
                    String currentPlaylistId = currentPlaylist.id;
                    // Each id must name a string array resource; the four arrays are passed
                    // together to the expander.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off the save after expanding. A null filename does
                    // not, so it reaches savePlaylist, which reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander starts from the current playlist's id and title,
                            // and the lines below copy its other metadata.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.author = currentPlaylist.author;
                                expander.link = currentPlaylist.link;

                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked after expand returns, because a cancel can arrive on
                    // the main thread while expand is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistLoaded(playlist);

                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the static current playlist with the expanded one, so a
                            // later ACTION_SAVE saves the expanded version.
                            this.currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when there is no current
                // playlist or no filename.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a running job
        // at once instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service also leads to onDestroy, which cancels the loader and expander
            // again.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
