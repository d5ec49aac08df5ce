/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file, EXPAND builds
 * a fuller playlist from four string-array resources, and SAVE writes the cached playlist to a
 * file. Results pass between intents through a static cached playlist. Each step records its
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static helpers
 * can report progress without a service instance. Outcomes go out as local broadcasts carrying
 * filename, playlist id or status extras. CANCEL is caught in onStartCommand on the main thread,
 * so it can flag the running loader or expander.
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

public class Shoutcastradio_1599515055_d303f13fdf_PlaylistManager extends IntentService
{

    /**
     * Static, so it outlives a single service instance. It is set by a successful LOAD or EXPAND
     * and by setCachedPlaylist, and read by EXPAND and SAVE. An EXPAND before any playlist is
     * cached ends in ERROR_EXPANDING, and a SAVE ends in ERROR_SAVING.
     */
    private static Playlist cachedPlaylist = null;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile. It is only ever set to true here.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * The loader, expander and status fields are written on the worker thread and read by
     * onStartCommand and onDestroy on the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the last value passed to setStatus. broadcastError and the not-loaded broadcast send
     * its name, so they must run after setStatus.
     */
    private volatile PlaylistStatus status;

    public Shoutcastradio_1599515055_d303f13fdf_PlaylistManager()
    {
        super("Shoutcastradio_1599515055_d303f13fdf_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, so a load started from
     * this intent accepts a playlist with any timestamp.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, when the loader ends cancelled or failed without
     * throwing, or on an I/O exception. In the cancelled or failed case the status stays as the
     * caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // Stored in the field before load runs, so a CANCEL arriving meanwhile can mark this
        // loader cancelled.
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;
        if (currentLoader != null)
        {
            PlaylistStatus failureStatus;
            try
            {
                // The time is taken before loading, so age is measured from the start of the load.
                // With maxAgeMillis 1000, now 5000 and timestamp 3500, age is 1500 and the result
                // is STALE. A timestamp of 6000 gives age -1000, which is also STALE.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long age = now - loader.timestamp;
                    // A positive maximum age rejects playlists that are too old or dated in the future
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the new playlist before the caller broadcasts
                    // PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get its own NOT_FOUND status.
                failureStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                failureStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Only the two exception paths reach this point.
            setStatus(failureStatus);
        }
        return playlist;
    }

    /**
     * The common prefix of this service's action strings.
     */
    public static String getActionPrefix()
    {
        return "com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.";
    }

    static void setCachedPlaylist(Playlist playlist)
    {
        cachedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and reports ERROR_SAVING with
     * an error broadcast. An IOException during save reaches the same error path. Only a completed
     * save sets SAVED and broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader is stored in the field while the status is SAVING, so onDestroy leaves it
            // running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored preference in step. The static helpers read only the
     * preference.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playliststatus)
    {
        // The preference file name must match the one in getStatus, or the helpers would always
        // see UNKNOWN.
        SharedPreferences sharedpreferences = getSharedPreferences("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString(key, playliststatus.name());
                // commit writes synchronously on the worker thread, so the new status is readable
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, plus the filename and playlist id only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The static helpers read the stored status, so any component can call them without binding to
     * the service.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCachedPlaylist()
    {
        return cachedPlaylist;
    }

    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        // Both isSaving and isLoading count EXPANDING as true.
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    /**
     * A missing key yields UNKNOWN; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            if (sharedpreferences.contains("STATUS"))
            {
                return PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcast manager is created here, before any intent is handled, and every broadcast
        // method relies on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is cancelled only when no save is in progress, so a pending write is not
        // interrupted. The expander is cancelled whenever it is running or pending.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is set before the filename is checked, so isLoading reports true from
                // the start.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME");
                // This fallback applies only when the extra is absent. Intents from
                // createLoadIntent always carry 0.
                long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                // A null or empty filename ends the request as ERROR_LOADING before any loader is
                // created.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel from any of three places, the service flag, the loader or the expander,
                // turns the result into CANCELLED_LOADING even if a playlist was read.
                if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                {
                    if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache is updated before the broadcast, so receivers calling
                            // getCachedPlaylist see the new playlist.
                            cachedPlaylist = playlist;
                            loadedIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    } else
                    {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                        notLoadedIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else
            {
                if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.EXPAND".equals(action))
                {
                    setStatus(PlaylistStatus.EXPANDING);
                    // The cache is read once here, so a concurrent setCachedPlaylist does not
                    // change the playlist that is expanded.
                    Playlist playlist = cachedPlaylist;
                    if (playlist != null)
                    {
                        String playlistId = playlist.id;
                        boolean saveAfterExpanding = false;
                        // The four resource ids default to 0. getStringArray is called on each of
                        // them below, so each must name a string-array resource.
                        int filesResId = intent.getIntExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID", 0);
                        int titlesResId = intent.getIntExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int descriptionsResId = intent.getIntExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        int trackTypesResId = intent.getIntExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        String filename = intent.getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME");
                        // A save follows only when the flag is set and the filename is not empty.
                        // A null filename passes this test, and savePlaylist then reports
                        // ERROR_SAVING.
                        if (!"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                        {
                            saveAfterExpanding = true;
                        }
                        Playlist expanded;
                        if (cancelled)
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlist.id);
                            expanded = null;
                            return;
                        } else
                        if (playlist != null)
                        {
                            Resources resources = getResources();
                            expanded = null;
                            if (resources != null)
                            {
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null)
                                {
                                    String files[] = resources.getStringArray(filesResId);
                                    String titles[] = resources.getStringArray(titlesResId);
                                    String descriptions[] = resources.getStringArray(descriptionsResId);
                                    String trackTypes[] = resources.getStringArray(trackTypesResId);
                                    Playlist.PlaylistExpander playlistExpander = expander;
                                    // Metadata is copied from the cached playlist onto the
                                    // expander. The four arrays are passed to expand in the order
                                    // files, titles, descriptions, track types.
                                    playlistExpander.author = playlist.author;
                                    playlistExpander.imageUrl = playlist.imageUrl;
                                    playlistExpander.description = playlist.description;
                                    playlistExpander.link = playlist.link;
                                    expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        } else
                        {
                            expanded = null;
                        }
                        // Checked after expand returns, because a CANCEL can arrive while
                        // expansion runs. The pre-expansion id is used since the expanded result
                        // is discarded.
                        if (expander != null && expander.isCancelled())
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                        if (expanded != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist before the cache is
                            // replaced and PLAYLIST_EXPANDED is broadcast.
                            AudioService.onPlaylistLoaded(expanded);
                            if (expanded != null)
                            {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                cachedPlaylist = expanded;
                                expandedIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding)
                            {
                                // The save runs after the EXPANDED broadcast. The status then
                                // moves to SAVING and ends at SAVED or ERROR_SAVING.
                                savePlaylist(expanded, filename);
                            }
                        } else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                    } else
                    {
                        // With no cached playlist there is nothing to expand, so neither a
                        // filename nor an id is sent.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                        return;
                    }
                    return;
                }
                if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.SAVE".equals(action))
                {
                    setStatus(PlaylistStatus.SAVING);
                    // Saves whatever is cached at this moment. A null cache ends in ERROR_SAVING.
                    savePlaylist(cachedPlaylist, intent.getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME"));
                    return;
                }
                if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.CANCEL".equals(action));
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. This lets CANCEL flag a
     * loader or expander that the worker thread is still running. The CANCEL intent is still
     * passed to super and later reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
            {
                // The loader is cancelled by setting its state directly; the expander has its own
                // cancel method.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
