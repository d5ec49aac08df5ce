/*
 * Runs playback for the app. play() builds one MediaPlayer per track and prepares it
 * asynchronously, onPrepared starts it, and every change of state goes through setState, which
 * mirrors the state on the playlist, broadcasts it, drives the one-second position ticker and
 * updates the notification. Commands arrive as start intents in onStartCommand or as direct calls
 * from bound screens; a PLAY for a playlist not yet held waits in the pending fields until
 * onPlaylistLoaded delivers the playlist. URL tracks play from AudioCacheService's copy when the
 * cache is bound and holds one; otherwise they stream.
 */
package com.ixlerel.dev17782.app908115;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays the items of a playlist (assets, device files, remote files, live streams) with
 * MediaPlayer. Screens bind to it (action START), hand it their playlist and send it PLAY, PAUSE,
 * STOP, NEXT and PREVIOUS; it answers with local broadcasts of its state, position, track, text
 * and errors, and shows an ongoing notification that opens the owning screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** The player's state; the STATE extra of STATE_CHANGED is its name. */
    public enum PlaybackState { Playing, Paused, Stopped, Preparing }

    private static final String PREFIX = "com.ixlerel.dev17782.app908115.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_FILE = PREFIX + "extra.FILE";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String CHANNEL_ID = "audio_manager_notification_channel";
    private static final int NOTIFICATION_ID = 1001;
    private static final int POSITION_INTERVAL_MS = 1000;

    /** The running service, for the playlist managers' static calls. */
    private static WeakReference<AudioService> running = new WeakReference<>(null);

    /** Who plays: 2 for the podcast screens, 3 for the radio. Sent back in STATE_CHANGED. */
    public int playerType;
    /** The index of the current track in the playlist, -1 when there is none. */
    public int trackIndex = -1;

    /**
     * Created anew for every track by play() and set to null by releasePlayer().
     */
    MediaPlayer player;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    /**
     * True only from onPrepared until the next release; getPosition, getDuration and seekTo check
     * it because a MediaPlayer reports position and duration only once prepared.
     */
    private boolean prepared;
    private boolean streaming;
    /**
     * Start position in ms for the player being prepared; it also keeps a waiting PLAY's SEEK_TO
     * until onPlaylistLoaded.
     */
    private int seekOnPrepared;
    /** A PLAY for a playlist the service does not hold waits here until a manager loads it. */
    private String pendingPlaylistId;
    /**
     * -1 means the loaded playlist's own current index.
     */
    private int pendingIndex;
    private String pendingTitle;
    /**
     * Set by cacheConnection once the bind completes; its serviceReference yields the
     * AudioCacheService.
     */
    private ServiceBinder<?> cacheBinder;
    private boolean cacheBound;
    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself in any state but Playing; setState also removes and
            // reposts it, so only one tick chain runs at a time.
            if (state == PlaybackState.Playing) {
                broadcastPosition();
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheBinder = (ServiceBinder<?>) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBinder = null;
        }
    };

    /**
     * A playlist manager loaded a playlist, or expanded it (passing it as it was before expanding),
     * on its worker thread: a PLAY waiting for it goes on.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
        // Posted to the main looper because managers call this from worker threads, while the
        // service's fields are used on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running.get();
                // The id check ignores loads of other playlists, and loads that arrive after a
                // newer PLAY replaced the waiting one.
                if (service != null && playlist != null && playlist.size() > 0
                        && playlist.id != null && playlist.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    service.setPlaylist(playlist);
                    // A waiting index of -1 becomes the playlist's current index, at least 0, and
                    // seekOnPrepared still holds the waiting SEEK_TO.
                    service.play(service.pendingIndex < 0 ? Math.max(playlist.getCurrentIndex(), 0) : service.pendingIndex,
                            service.seekOnPrepared);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = new WeakReference<>(this);
        // Created in onCreate, which runs on the main thread, so the ticker runs there too.
        handler = new Handler();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); older releases need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.audio_playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as carrying no action, so nothing happens.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            onPlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            // PAUSE while preparing or stopped does nothing, so a player that isn't ready is never
            // paused.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            // STOP also stops the service; it keeps running only while screens remain bound.
            stop();
            stopSelf();
        } else if (ACTION_NEXT.equals(action)) {
            // When advance returns false there is no next track, and the current track keeps
            // playing.
            if (playlist != null && playlist.advance(Playlist.AdvanceMode.MANUAL)) {
                play(playlist.getCurrentIndex(), 0);
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                // The track that previous() leaves as current is restarted from 0, whichever track
                // it chose.
                playlist.previous();
                play(playlist.getCurrentIndex(), 0);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        handler.removeCallbacks(positionTicker);
        stopForeground(true);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        // Clears the reference only when it still points here, so a newer instance's registration
        // is kept.
        if (running.get() == this) {
            running = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    /**
     * PLAY: the track at TRACK_INDEX (-1: the playlist's current one) from SEEK_TO ms. The current
     * track resumes when paused. A PLAYLIST_ID the service does not hold fires
     * PLAYLIST_LOAD_INTENT and waits for onPlaylistLoaded.
     */
    private void onPlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, 0);
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A PLAYLIST_ID that differs from the held playlist's id parks the request; a PLAY without
        // that extra plays from whatever playlist is held.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlaylistId = playlistId;
            pendingIndex = index;
            pendingTitle = intent.getStringExtra(EXTRA_TITLE);
            seekOnPrepared = seekTo;
            // getNowPlayingText returns the waiting title when no track is loaded, so screens can
            // show it before the load finishes.
            broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
            PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (load != null) {
                try {
                    load.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled load intent can never report back, so the request is dropped
                    // rather than left waiting.
                    pendingPlaylistId = null;
                }
            }
            return;
        }
        if (playlist == null) {
            return;
        }
        if (index < 0) {
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        // The same index, a loaded track and the same item resume or seek without rebuilding the
        // player; if another track now sits at that index, areSame fails and that track starts.
        if (index == trackIndex && state != PlaybackState.Stopped && AudioItem.areSame(currentItem, playlist.getItem(index))) {
            // hasExtra matters because a missing SEEK_TO reads as 0, which would rewind the track.
            if (intent.hasExtra(EXTRA_SEEK_TO)) {
                seekTo(seekTo);
            }
            if (state == PlaybackState.Paused) {
                // Only Paused resumes here; Playing keeps going, and Preparing starts by itself in
                // onPrepared.
                player.start();
                setState(PlaybackState.Playing);
            }
        } else {
            play(index, seekTo);
        }
    }

    /** Starts the track at index from seekTo ms. */
    void play(int index, int seekTo) {
        AudioItem item = playlist == null ? null : playlist.getItem(index);
        if (item == null) {
            return;
        }
        // The old player is released before the new one is built, so two tracks never play at
        // once.
        releasePlayer();
        playlist.setCurrentIndex(index);
        trackIndex = index;
        currentItem = item;
        seekOnPrepared = seekTo;
        // TRACK_CHANGED goes out before preparing, so screens update even when the data source
        // then fails.
        broadcast(new Intent(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        try {
            if (item.isAsset()) {
                // Asset uris are relative to the playlist's folder: with folder podcasts and uri
                // ep1.mp3, podcasts/ep1.mp3 is opened.
                String path = TextUtils.isEmpty(playlist.folder) ? item.uri : playlist.folder + "/" + item.uri;
                AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // The caller closes the descriptor; MediaPlayer no longer needs it once
                    // setDataSource returns.
                    fd.close();
                }
                streaming = false;
            } else {
                // Only URL tracks look in the cache; device files and live streams never do.
                String cached = item.isDownloadable() ? cachedFile(item) : null;
                // streaming stays false for device files and for remote files played from the
                // cached copy.
                streaming = item.isRemote() && cached == null;
                player.setDataSource(cached != null ? cached : item.uri);
            }
            setState(PlaybackState.Preparing);
            // prepareAsync keeps buffering off the main thread; onPrepared or onError follows.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A missing asset, a bad path or a player error all end in fail(), which names the
            // track in the error broadcast.
            fail();
        }
    }

    /** The cache's copy of a remote file, or null to stream it (the cache is bound while setCacheAvailable(true)). */
    private String cachedFile(AudioItem item) {
        // cacheBinder stays null until the bind completes, so tracks started right after
        // setCacheAvailable(true) may stream.
        AudioCacheService cache = cacheBinder == null ? null : (AudioCacheService) cacheBinder.serviceReference.get();
        return cache != null && cache.isCached(item.uri) ? cache.getFilePath(item.uri) : null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // 0 means from the start and needs no seek.
        if (seekOnPrepared > 0) {
            mp.seekTo(seekOnPrepared);
        }
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** A finished track moves on by the repeat and shuffle modes, or playback stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.advance(Playlist.AdvanceMode.AUTOMATIC)) {
            play(playlist.getCurrentIndex(), 0);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion, which would advance to the next track.
        return true;
    }

    private void fail() {
        // currentItem is null only before the first play(); its title fills the
        // audio_error_playing message.
        String title = currentItem == null ? "" : currentItem.title;
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error_playing, title)));
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even without a player, so afterwards getPosition and getDuration report -1 and
        // isStreaming is false.
        prepared = false;
        streaming = false;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // Mirrored on the playlist; setPlaylist marks a playlist it replaces as Stopped.
            playlist.playbackState = newState;
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType)
                .putExtra(EXTRA_CURRENT_ITEM, currentItem));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        // Removing before posting keeps a single ticker; Playing gets one tick at once and then
        // one per second.
        handler.removeCallbacks(positionTicker);
        if (newState == PlaybackState.Playing) {
            handler.post(positionTicker);
        }
        showNotification();
    }

    /** Ongoing while a track plays or prepares, left to dismiss when paused, gone when stopped. */
    private void showNotification() {
        if (state == PlaybackState.Stopped) {
            // Stopped drops the foreground state and removes the notification with it.
            stopForeground(true);
            return;
        }
        String owner = playlist != null && !TextUtils.isEmpty(playlist.ownerTag) ? playlist.ownerTag : null;
        // ownerTag names a screen class in the app's package; without one the app's launch screen
        // opens, and if that is missing the notification opens nothing.
        Intent open = owner == null ? getPackageManager().getLaunchIntentForPackage(getPackageName())
                : new Intent().setClassName(this, getPackageName() + "." + owner);
        PendingIntent content = null;
        if (open != null) {
            open.putExtra("fromNotification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A fixed request code with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras
            // are replaced on each update.
            content = PendingIntent.getActivity(this, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentText(getString(R.string.app_name))
                .setContentIntent(content)
                .setOngoing(state != PlaybackState.Paused)
                .setOnlyAlertOnce(true)
                .build();
        if (state == PlaybackState.Paused) {
            // Paused leaves the foreground but keeps the notification, posted again as not ongoing
            // so it can be swiped away.
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void broadcastPosition() {
        broadcast(new Intent(BROADCAST_POSITION_CHANGED)
                .putExtra(EXTRA_SEEK_POSITION, getPosition())
                .putExtra(EXTRA_FILE, currentItem == null ? null : currentItem.uri));
    }

    private void broadcast(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Hands the service a playlist. When it holds the track being played, the track's index and
     * the playback state carry over to it.
     */
    public void setPlaylist(Playlist newPlaylist) {
        // The replaced playlist is marked Stopped so it no longer shows as playing, unless it
        // counts as the same playlist under another object.
        if (playlist != null && playlist != newPlaylist && !playlist.isSamePlaylist(newPlaylist)) {
            playlist.playbackState = PlaybackState.Stopped;
        }
        playlist = newPlaylist;
        int index = newPlaylist == null ? -1 : newPlaylist.indexOf(currentItem);
        // When the playing track is not in the new playlist, trackIndex and the new playlist's
        // index are left as they were.
        if (state != PlaybackState.Stopped && index >= 0) {
            trackIndex = index;
            newPlaylist.setCurrentIndex(trackIndex);
            newPlaylist.playbackState = state;
        }
    }

    /** Whether remote files may play from AudioCacheService's copies (the podcasts; not the radio). */
    public void setCacheAvailable(boolean available) {
        if (available && !cacheBound) {
            Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null, this, AudioCacheService.class);
            // cacheBound records whether bindService succeeded, so unbindService is called only
            // for a binding that exists.
            cacheBound = bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        } else if (!available && cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinder = null;
        }
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // With no playlist held, the mode reads as SEQUENTIAL.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    /** The current (or last) track; AudioItem.none() when there has been none. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.none();
    }

    /** A track is loaded: playing, paused or preparing. */
    public boolean hasCurrentTrack() {
        return state != PlaybackState.Stopped;
    }

    /** The current track's title; the no_track text when nothing plays. */
    public String getNowPlayingText() {
        // Order: the loaded track's title, then the title of a PLAY still waiting for its
        // playlist, then the no_track text.
        if (hasCurrentTrack() && !TextUtils.isEmpty(currentItem.title)) {
            return currentItem.title;
        }
        if (pendingPlaylistId != null && !TextUtils.isEmpty(pendingTitle)) {
            return pendingTitle;
        }
        return getString(R.string.no_track);
    }

    /** The position in ms, -1 when no track is prepared. */
    public int getPosition() {
        // prepared guards the player, which is null or not yet prepared otherwise.
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The duration in ms, -1 when no track is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** A prepared track of known length (live streams have none). */
    public boolean hasDuration() {
        return prepared && player.getDuration() > 0;
    }

    /** Seeks the prepared track, or sets where the preparing one starts. */
    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
            broadcastPosition();
        } else {
            // Before onPrepared the position is stored, and onPrepared seeks to it before
            // starting.
            seekOnPrepared = ms;
        }
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    /** The loaded track plays from the network (a live stream or an uncached remote file). */
    public boolean isStreaming() {
        // The state check keeps a stopped service from reporting streaming, even between setting
        // the flag and releasing the player.
        return streaming && state != PlaybackState.Stopped;
    }
}
