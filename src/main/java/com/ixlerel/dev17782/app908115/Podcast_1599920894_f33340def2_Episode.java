/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, stream,
 * download, cancel, delete and share it. In onStart the activity binds to an audio playback
 * service and an audio cache service and registers three local broadcast receivers; onStop undoes
 * all of this. Receiver callbacks and service connection callbacks then refresh the play/pause
 * controls, the seek bar, the status text and which menu entries are visible. The episode on
 * screen is picked by trackIndex into playlist, and most actions key off getCurrentFileUrl, which
 * is that item's uri. Playback commands reach the audio service as intents. The cache service also
 * keeps a per-uri status and a per-uri number through setSize and getSize, and this code treats
 * that number as the saved playback position.
 */
package com.ixlerel.dev17782.app908115;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class Podcast_1599920894_f33340def2_Episode extends AndromoActivity {

    /**
     * Shared by every instance. When false, onPrepareOptionsMenu hides the download, cancel and
     * delete entries, and the context menu leaves out its two download entries. The other context
     * entries and updateMenuItems do not check it.
     */
    private static boolean downloadsEnabled = true;

    /**
     * A value of -1 means the id has not been looked up yet. onCreate fills it once from
     * ActivityHelper, and loadTrack reads it to build a page label.
     */
    int pageId = -1;
    /**
     * Index into playlist of the episode on screen, or -1 before any episode is loaded. loadTrack
     * sets it only when the index resolves to an item, and onCreate restores it from the "Track"
     * key written by onSaveInstanceState.
     */
    private int trackIndex = -1;
    /**
     * When true, the share item is forced into the toolbar as an always-shown action with an icon.
     * When false, onCreateOptionsMenu removes the item.
     */
    private boolean showShareAction = true;
    /**
     * The visibility the blinker applies to the current-time text on its next tick. The blinker
     * flips it after each use.
     */
    private boolean blinkVisible;

    /**
     * Mode used by the play button and by the context Play entry. It starts as STREAM and onStart
     * overwrites it from PodcastPreferences.
     */
    private PlaybackMode playMode = PlaybackMode.STREAM;

    /**
     * Assigned in onCreate. onStart and onStop register and unregister the receivers through it,
     * so it must be set before onStart runs.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity.
     * It is used only for the delayed status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static AndromoActivity.NavigationHelper navigator = new AndromoActivity.NavigationHelper();

    /**
     * These four references stay null until onCreateOptionsMenu runs. Afterwards
     * onPrepareOptionsMenu, updateMenuItems and updateGotoTrackMenu change their visibility
     * directly.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Looked up lazily on first use, then reused.
     */
    private ProgressBar downloadProgress;

    /**
     * The play and pause buttons and the layout around them are looked up in onCreate or lazily in
     * updateControls. updateControls switches which button is visible and which listener the
     * layout uses.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsLayout;
    private SeekBar seekBar;
    /**
     * The text views and seek bar here are looked up on first use by their setters. onStop clears
     * statusText and seekBar so they are looked up again after the next start.
     */
    private TextView timeCurrentText;
    private TextView timeTotalText;
    private TextView statusText;

    /**
     * Foreground color for the control tints and text. applyColors falls back to it when the theme
     * gives no toolbar color, and overwrites it whenever it picks a color.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Single instances shared between a button and the buttons layout, so updateControls can swap
     * the layout's listener without allocating.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    /**
     * Last toolbar background color other than white, copied onto the controls and header
     * backgrounds.
     */
    private int toolbarColor;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigator.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Runs the superclass's delayed-ad step and then asks AdManager to load ads, the same call
     * onCreate makes.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    /**
     * A pure white background (0xFFFFFFFF) is ignored, so the controls and header keep their own
     * background. Any other color is stored and painted onto both. The text color is applied in
     * every case.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarBgColor, int toolbarBodyTextColor) {
        if (toolbarBgColor != 0xFFFFFFFF) {
            toolbarColor = toolbarBgColor;
            // If no view with this id exists, findViewById returns null and the background is
            // skipped. The same holds for the header below.
            LinearLayout llBackground = (LinearLayout) findViewById(R.id.music_controls);
            if (llBackground != null) {
                llBackground.setBackgroundColor(toolbarColor);
            }
            llBackground = (LinearLayout) findViewById(R.id.episode_header);
            if (llBackground != null) {
                llBackground.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(toolbarBodyTextColor);
    }

    /**
     * In Java, 0xFFFFFFFF and -1 are the same int. So an opaque white foreground and onCreate's
     * explicit -1 both take the theme path. For example, applyColors(-1) with no toolbar_theme
     * attribute reuses accentColor from the last call, or the 0xDFFFFFFF default if there was
     * none.
     */
    private void applyColors(int fgColor) {
        int colorToUse;
        if (fgColor == -1) {
            int toolbarThemeRes = ThemeAttributes.getThemeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeRes != 0) {
                // The color resolved from the toolbar theme becomes the new accentColor, so a
                // later fallback call keeps it.
                colorToUse = ThemeAttributes.getColorFromValue(ThemeAttributes.getThemeValue(this, toolbarThemeRes));
                accentColor = colorToUse;
            } else {
                colorToUse = accentColor;
            }
        } else {
            colorToUse = fgColor;
            accentColor = colorToUse;
        }
        // SRC_IN keeps each icon's shape and replaces its pixels with the chosen color. Every
        // lookup is null-checked, so a layout that lacks any of these views is simply skipped.
        ImageView playImgView = (ImageView) findViewById(R.id.play);
        if (playImgView != null) {
            playImgView.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImgView = (ImageView) findViewById(R.id.pause);
        if (pauseImgView != null) {
            pauseImgView.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(colorToUse);
        }
        TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            statusTextView.setTextColor(colorToUse);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(colorToUse);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(colorToUse);
        }
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(colorToUse);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The broadcast manager is needed by onStart. The control stub must be
        // inflated before its buttons can be found. trackIndex is restored before onStart decides
        // which episode to load.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1599920894_f33340def2_activity_title);

        // Inflating replaces the stub with the episode_controls layout. With the inflated id set
        // to NO_ID, the new root keeps whatever id that layout gives it. If inflate hands back
        // null, the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.episode_controls);
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // The buttons are searched only after inflation because they live in the inflated layout.
        // Registering them, and the layout, for context menus makes a long press open the menu
        // built in onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            registerForContextMenu(buttonsLayout);
        }

        // The id is resolved from the fully qualified podcast activity name and is not
        // recalculated while pageId is set.
        if (pageId == -1) {
            pageId = ActivityHelper.getActivityId(this, "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2");
        }
        if (savedInstanceState != null) {
            // A missing "Track" key makes getInt return 0. The index is stored even when playlist
            // is still null, so that onStart can load it once it has fetched the playlist.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    loadTrack(trackIndex);
                }
            }
        }
        // Only when no saved index was applied. The intent's TRACK_INDEX defaults to -1, and the
        // playlist is re-fetched from the manager before loading.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1599920894_f33340def2_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

        // Hardware volume keys change the music stream while this screen is in front, even when
        // nothing is playing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Passing -1 forces the theme lookup path in applyColors.
        applyColors(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate. Saving -1 means a recreated screen loads from the intent instead.
        bundle.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onStart() {
        // Fetches the playlist, loads a track, reads the playback mode, binds both services,
        // registers the receivers and prepares the seek bar. onStop tears down everything set up
        // here.
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1599920894_f33340def2_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A known trackIndex wins over the intent extra. The same episode therefore comes back
            // after recreation or after a stop and start, rather than the one the intent first
            // named.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        // Read on every start, so a change made in the PodcastPreferences screen applies when the
        // user comes back.
        playMode = PodcastPreferences.getPlaybackMode(this);

        // serviceBindRequested blocks a second bind until onStop unbinds. This service is only
        // bound here, with BIND_AUTO_CREATE creating it if needed. It is started separately by
        // startAudioIntent when playback is requested.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent playerIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.START", null, getApplicationContext(), AudioService.class);
            playerIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceConnected && !cacheBindRequested) {
            cacheBindRequested = true;
            // The cache service is both started and bound. Started, it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while this screen holds the binding.
            Intent cacheIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceConnected) {
            if (audioCacheService != null) {
                // The shared file is preloaded, and this podcast's own file becomes the current
                // one. These two names are also the only filenames the cache receiver's LOADED
                // branch reacts to.
                audioCacheService.preload("audio_cache.dat");
                audioCacheService.setCurrent("Podcast_1599920894_f33340def2_cache.dat");
            }
        }

        // A null receiver field means not registered. onStop unregisters each receiver and nulls
        // its field, so every start registers exactly once. LocalBroadcastManager delivers only
        // broadcasts sent within this app's process.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Download progress, completion, cancellation and errors for the shown episode are
        // filtered by uri in FileDownloaderReceiver.
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        // Cache events for the shown episode. The receiver compares each event's uri with
        // getCurrentFileUrl before acting.
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        // Does nothing while the audio service is not yet connected. audioConnection calls it
        // again once the binding completes.
        setupSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs before the cache service reference is cleared below, so the save request can still
        // reach the bound instance.
        AudioCacheService.requestSave(this, audioCacheService);

        // Unbinding is attempted only when a bind was requested, because unbinding a connection
        // that was never bound throws IllegalArgumentException. Both flags are reset so the next
        // onStart binds again.
        if (serviceBindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
            audioService = null;
        }
        if (cacheBindRequested) {
            unbindService(cacheConnection);
            cacheServiceConnected = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Clearing seekBar also ends the progressUpdater loop, which stops rescheduling once
        // seekBar is null. The next use looks both views up again.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as the one in onStart, see the new extras.
        // The playlist is replaced only when the manager has one, and an index of -1 leaves the
        // current episode on screen.
        if (intent == null) {
            return;
        }
        setIntent(intent);
        final Playlist currentPlaylist = Podcast_1599920894_f33340def2_PlaylistManager.getCurrentPlaylist();
        if (currentPlaylist != null) {
            playlist = currentPlaylist;
        }
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        if (index != -1) {
            loadTrack(index);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1599920894_f33340def2_activity_title);
    }

    /**
     * Returns false when the cache service is unbound. Otherwise any status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING counts as downloadable. For example, NONE, STREAMING,
     * PAUSED, CANCELLED and ERROR all return true.
     */
    private boolean isDownloadable(String from) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = audioCacheService.getStatus(from);
        return status != CacheItem.CacheStatus.QUEUED
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING;
    }

    /**
     * Used to decide whether cancelling a download makes sense. Returns false without a cache
     * service.
     */
    private boolean isQueuedOrDownloading(String from) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = audioCacheService.getStatus(from);
        return status == CacheItem.CacheStatus.QUEUED
                || status == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Narrower than isQueuedOrDownloading: a queued item returns false here.
     */
    private boolean isDownloading(String from) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = audioCacheService.getStatus(from);
        return status == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * NONE stands in for any status when the cache service is unbound.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        return audioCacheService != null
                ? audioCacheService.getStatus(uri)
                : CacheItem.CacheStatus.NONE;
    }

    /**
     * NONE from the cache is treated as "no information" and replaced by the fallback. For
     * example, a playing episode with status NONE resolves to PLAYING, while one with status
     * DOWNLOADED stays DOWNLOADED.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus fallBackValue) {
        CacheItem.CacheStatus status = audioCacheService != null
                ? audioCacheService.getStatus(uri)
                : CacheItem.CacheStatus.NONE;
        return status != CacheItem.CacheStatus.NONE ? status : fallBackValue;
    }

    /**
     * Adds the entry only if no item with that id exists yet, so the same id is never added twice
     * to one menu.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int resId) {
        MenuItem item = menu.findItem(menuId);
        if (item == null) {
            menu.add(Menu.NONE, menuId, Menu.NONE, resId);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // The menu is rebuilt on each long press of the play button, the pause button or the
        // buttons layout. Without both a cache connection and a playlist it shows only its header.
        // Ids 11 to 19 are handled in onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            // Remote episodes that are not cached offer download, cancel, stream, pause and stop
            // depending on state. This branch never adds Play (15).
            if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(getCurrentFileUrl())) {
                if (downloadsEnabled && isDownloadable(getCurrentFileUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFileUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus status = getCacheStatus(getCurrentFileUrl());
                // Stream (14) is offered unless the cache already reports STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED. A NONE, QUEUED, CANCELLED or ERROR status
                // therefore allows it.
                boolean canStart = status != CacheItem.CacheStatus.STREAMING
                        && status != CacheItem.CacheStatus.DOWNLOADING
                        && status != CacheItem.CacheStatus.DOWNLOADED
                        && status != CacheItem.CacheStatus.PLAYING
                        && status != CacheItem.CacheStatus.PAUSED;
                if (canStart) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // Pause needs the service to be on this exact track and playing. Stop also accepts
                // a paused state.
                boolean isPlaying = audioService != null && isPlayingCurrent() && audioService.isPlaying();
                boolean isPlayingOrPaused = audioService != null && isPlayingCurrent()
                        && (audioService.isPlaying() || audioService.isPaused());
                if (isPlaying) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingOrPaused) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService == null) {
                if (!isPlayingCurrent() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // With a service bound, Play appears unless this very track is already playing,
                // and Pause and Stop follow the same rules as in the remote branch.
                if (!isPlayingCurrent() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                boolean isPlaying = isPlayingCurrent() && audioService.isPlaying();
                boolean isPlayingOrPaused = isPlayingCurrent()
                        && (audioService.isPlaying() || audioService.isPaused());
                if (isPlaying) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingOrPaused) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind appears only once the seek bar shows a position above 0. Delete appears
            // whenever the file is cached, whatever the playback state.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            if (audioCacheService.isCached(getCurrentFileUrl())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        int menuId = menuItem.getItemId();
        switch (menuId) {
            // Download and play. A fresh request code keeps this PendingIntent from being merged
            // with earlier ones, since PendingIntent matching ignores extras but not the request
            // code. Without a bound cache service, the same request goes out as a DOWNLOAD intent
            // carrying the autoplay extras.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        int requestCode = UniqueIdGenerator.nextId();
                        PendingIntent playIntent = Podcast_1599920894_f33340def2.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFileUrl(), false, true, playIntent);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileUrl());
                            intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        getActivityTitleForAnalytics();
                        return true;
                    }
                }
                // The selection is reported as handled even when there is no playlist or item, so
                // nothing else processes it.
                return true;
            // Plain download: AUTOPLAY is false and no PendingIntent is attached.
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUrl(), false);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancelling works only through the bound service and has no intent fallback, unlike
            // download and delete.
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancel(getCurrentFileUrl());
                }
                return true;
            // Stream forces STREAM mode whatever the saved preference. Play (15) below uses the
            // preference.
            case 14:
                startPlayback(PlaybackMode.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case 15:
                startPlayback(playMode);
                getActivityTitleForAnalytics();
                return true;
            case 16:
                // Pausing is sent only when the service is on this exact track, and pausePlayback
                // checks the same again.
                if (isPlayingCurrent()) {
                    pausePlayback();
                }
                return true;
            case 17:
                // Stop goes to the service as an intent and only while the service holds this
                // playlist, whichever track it is on.
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case 18:
                // isPlaylistActive guarantees audioService is set before seekTo. The saved
                // position is reset for the playlist's current item. The seek bar is zeroed only
                // when the shown track is the one the service is on. getSeekBar fills the seekBar
                // field that the next lines use.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null) {
                            audioCacheService.setSize(item.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // Deletes the cached copy, through the bound service or through a DELETE intent when
            // unbound. The DELETED broadcast then updates the status.
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFileUrl());
                } else {
                    Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps references to the items that updateMenuItems and onPrepareOptionsMenu show and
        // hide later.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();
        switch (menuId) {
            // Jumps to the playlist's own current index. A Toast explains when there is no current
            // track or no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            // Same download request as context entry 12, with no autoplay.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUrl(), false);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFileUrl());
                } else {
                    Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            // Same rewind steps as context entry 18.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setSize(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    return true;
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancel(getCurrentFileUrl());
                }
                return true;
            case R.id.stop:
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            // Opens the preferences screen. The playback mode chosen there is read again in
            // onStart.
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.share:
                // Builds "title (artist, album, date) uri", leaving out empty parts. For example,
                // title "Ep 5" with artist "Host", no album and a parseable date becomes "Ep 5
                // (Host, <short date>) <uri>". A date that cannot be parsed is dropped, so an item
                // with only such a date yields "Ep 5 () <uri>". Without a playlist the activity
                // title is shared instead.
                String title = "";
                String titleText = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasDate) {
                                    Date parsed = DateParser.parse(date);
                                    if (parsed != null) {
                                        title += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date parsed = DateParser.parse(date);
                                    if (parsed != null) {
                                        title += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsed = DateParser.parse(date);
                                if (parsed != null) {
                                    title += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += audioItem.uri;
                    }
                } else {
                    title = titleText;
                }

                // The intent variable declared under the preferences case is reused here, because
                // all cases of a switch share one scope. The text is wrapped by the listening_to
                // string and sent as plain text.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is about to show, including after supportInvalidateOptionsMenu.
        // Go-to-current shows when the service holds this playlist and its current index is set
        // and differs from the episode on screen.
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(isSame && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // Download shows for a remote, uncached, downloadable episode, and cancel for one that is
        // queued or downloading. Delete shows for any cached file. All three hide when downloads
        // are disabled or the cache or playlist is missing.
        if (downloadsEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCacheService.isCached(getCurrentFileUrl()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each branch acts only when the event's FROM_URI equals the shown episode's uri. An empty or
     * missing uri is rejected, so events for other episodes are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    long downloaded = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.TOTAL_BYTES", 0);
                    // With a known total, the status shows "x of y" and the bar shows the ratio,
                    // hiding itself once progress reaches max. Both byte counts are turned into
                    // ints because ProgressBar takes int values. With a total of 0 only the
                    // downloaded size is shown, and the bar is left unchanged.
                    if (totalBytes > 0) {
                        String downloading = TimeFormatter.formatProgress(
                                context, downloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        showStatus(downloading);

                        int progress = TimeFormatter.toProgressValue(downloaded);
                        int max = TimeFormatter.toProgressValue(totalBytes);
                        downloadProgress = downloadProgress != null ? downloadProgress : (ProgressBar) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        String downloading = TimeFormatter.formatSize(
                                context, downloaded, context.getString(R.string.downloading_x_bytesize));
                        showStatus(downloading);
                    }
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    // A non-empty error message from the downloader is shown as given. Otherwise
                    // the generic ERROR label is used.
                    String message = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        showStatus(context.getString(R.string.error_message, message));
                    } else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Reacts to cache events for the shown episode's uri, except LOADED, which matches on the two
     * cache filenames set in onStart and cacheConnection.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1599920894_f33340def2_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled the same way. The status is written
                // back as DOWNLOADED, together with the service's position whenever getPosition
                // returns something other than -1.
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    if (audioCacheService != null && playlist != null) {
                        int position = audioService != null ? audioService.getPosition() : -1;
                        if (position != -1) {
                            audioCacheService.setSize(uri, position, CacheItem.CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    // The "deleted" text stays for 4500 ms. Then the real state is restored:
                    // PLAYING or PAUSED from the service, otherwise the cache status. If both
                    // services are gone by then, only the menu visibility is refreshed.
                    showStatus(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (audioService != null) {
                                            if (audioService.isPlaying()) {
                                                updateStatusText(CacheItem.CacheStatus.PLAYING);
                                            } else if (audioService.isPaused()) {
                                                updateStatusText(CacheItem.CacheStatus.PAUSED);
                                            } else if (audioCacheService != null) {
                                                updateStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
                                            }
                                        } else if (audioCacheService != null) {
                                            updateStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
                                        }
                                        updateMenuItems();
                                    }
                                }, 4500);
                    }
                    Toast.makeText(Podcast_1599920894_f33340def2_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR".equals(action)) {
                // Unlike the other cache events, ERROR and STATUS_CHANGE carry the uri in the FILE
                // extra, not in FROM_URI.
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    String message = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        showStatus(context.getString(R.string.error_message, message));
                    } else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFileUrl())) {
                    String status = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATUS");
                    if (status != null) {
                        // The STATUS extra must be the exact name of a CacheStatus constant.
                        // valueOf throws IllegalArgumentException for any other string.
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
                        updateStatusText(cacheStatus);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * The view is looked up on first call and then reused until onStop or a lookup replaces it.
     */
    private void setCurrentTime(String text) {
        timeCurrentText = timeCurrentText != null ? timeCurrentText : (TextView) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.time_current);
        if (timeCurrentText != null) {
            timeCurrentText.setText(text);
        }
    }

    /**
     * Callers go on to use the seekBar field directly, relying on this call having filled it
     * whenever it returns non-null.
     */
    private SeekBar getSeekBar() {
        seekBar = seekBar != null ? seekBar : (SeekBar) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.seekbar);
        return seekBar;
    }

    private void setTotalTime(String text) {
        timeTotalText = timeTotalText != null ? timeTotalText : (TextView) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.time_total);
        if (timeTotalText != null) {
            timeTotalText.setText(text);
        }
    }

    /**
     * Shows free text, unlike updateStatusText, which maps a CacheStatus to its label.
     */
    private void showStatus(String text) {
        statusText = statusText != null ? statusText : (TextView) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Only hides the bar; its progress and max are left as they were.
     */
    private void hideDownloadProgress() {
        downloadProgress = downloadProgress != null ? downloadProgress : (ProgressBar) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.download_progress);
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    // Blinks the current time while paused.
    private void startBlinking() {
        // Does nothing if the blinker is missing. The toggling itself is done by the runnable
        // passed to BlinkHelper below.
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // After stopping, the time is forced visible so it cannot stay hidden from the last blink
        // tick. Both steps need timeCurrentText to have been looked up already.
        if (blinker != null && timeCurrentText != null) {
            blinker.stop();
            timeCurrentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starting the service keeps it alive after this screen unbinds. If not yet connected, the
     * same intent is bound, and audioConnection then sets up the seek bar. Otherwise the seek bar
     * is set up at once.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);
        if (!serviceConnected) {
            serviceBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * True when the bound service holds this screen's playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stricter than isPlaylistActive: the service must also be on the shown trackIndex.
     */
    private boolean isPlayingCurrent() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.trackIndex == trackIndex;
    }

    /**
     * Compares with the playlist's own current index and does not consult the service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * An empty or null name never matches, so events that lack a uri are ignored.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFileUrl());
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex. Comparisons
     * elsewhere reject empty strings before matching.
     */
    private String getCurrentFileUrl() {
        String result = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                result = item.uri;
            }
        }

        return result;
    }

    /**
     * Falls back to 0 without a seek bar. startPlayback uses this as the start position.
     */
    private int getSeekProgress() {
        int result = 0;
        if (getSeekBar() != null) {
            result = seekBar.getProgress();
        }
        return result;
    }

    /**
     * Puts the bar and the time text back to zero. This is used when playback stops or when the
     * service is on another episode.
     */
    private void resetProgress() {
        seekBar = seekBar != null ? seekBar : (SeekBar) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * For example, isPlaying true shows pause, hides play and makes a tap anywhere on the buttons
     * layout pause. false does the reverse.
     */
    private void updateControls(boolean isPlaying) {
        playButton = playButton != null ? playButton : (ImageButton) findViewById(R.id.play);
        pauseButton = pauseButton != null ? pauseButton : (ImageButton) findViewById(R.id.pause);
        buttonsLayout = buttonsLayout != null ? buttonsLayout : findViewById(R.id.buttons);
        if (buttonsLayout != null) {
            buttonsLayout.setOnClickListener(isPlaying ? pauseListener : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing without a cache connection, so the status keeps its previous text.
     */
    private void refreshStatus(String uri) {
        if (audioCacheService != null) {
            CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
            this.updateStatusText(status);
        }
    }

    /**
     * Only a saved position above 0 is applied, and 0 leaves the bar as it is. The value is in the
     * same units as the seek bar range, which loadTrack sets in milliseconds. For example, a saved
     * 90000 places the thumb at 90 seconds.
     */
    private void restoreProgress(String uri) {
        if (audioCacheService != null) {
            int savedPosition = audioCacheService.getSize(uri);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormatter.formatTime(savedPosition));
            }
        }

    }

    private void updateStatusText(CacheItem.CacheStatus status) {
        statusText = statusText != null ? statusText : (TextView) Podcast_1599920894_f33340def2_Episode.this.findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the status line. Every other status shows its label.
            if (status != CacheItem.CacheStatus.STOPPED && status != CacheItem.CacheStatus.READY) {
                statusText.setText(status.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    private void loadTrack(int index) {
        // Nothing changes when there is no playlist or the index does not resolve to an item.
        // trackIndex is then left as it was.
        if (playlist == null) {
            return;
        }
        AudioItem audioItem = playlist.getItem(index);
        if (audioItem == null) {
            return;
        }
        trackIndex = index;
        String title = audioItem.title;
        String description = audioItem.description;
        String dateString = "";
        // A parseable date is shown as an abbreviated span relative to now, at minute resolution,
        // such as "2 hr. ago". An unparseable date is shown as the raw string.
        if (audioItem.date != null && audioItem.date.length() > 0) {
            Date parsed = DateParser.parse(audioItem.date);
            Date now = new Date();
            if (parsed != null) {
                dateString = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateString = audioItem.date;
            }
        }
        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView trackView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // Shown as 1-based. Index 0 in a 12-item playlist gives the string with arguments 1
            // and 12.
            String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackView != null) {
                trackView.setText(trackString);
                trackView.setVisibility(View.VISIBLE);
            }
        } else if (trackView != null) {
            trackView.setVisibility(View.GONE);
        }
        TextView dateView = (TextView) findViewById(R.id.date_text);
        if (dateString != null && dateString.length() > 0) {
            if (dateView != null) {
                dateView.setText(dateString);
                dateView.setVisibility(View.VISIBLE);
            }
        } else if (dateView != null) {
            dateView.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null) {
            descriptionView.setText(description == null ? getString(R.string.no_description) : description);
        }
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView) findViewById(R.id.artist_text);
        String artist = audioItem.artist;
        // The heading, divider line and text for the artist are shown or hidden together.
        if (artist != null && artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
                artistView.setText(artist);
                artistView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistView != null) {
                artistView.setVisibility(View.GONE);
            }
        }
        refreshStatus(audioItem.uri);
        // The progress bar is kept only while this episode is actively downloading. Otherwise a
        // bar left over from another episode is hidden.
        if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        // Duration is in seconds and the seek bar range is in milliseconds. For example, 1800
        // gives a max of 1800000. A duration of 0 leaves both the total time text and the range
        // unchanged.
        if (audioItem.duration > 0) {
            setTotalTime(TimeFormatter.formatSeconds(audioItem.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(audioItem.duration * 1000);
            }
        }
        // After the range is set, so the saved position is not cut to the old maximum.
        restoreProgress(audioItem.uri);
        // Menus are refreshed before the playback state, so the go-to-current entry reflects the
        // new trackIndex.
        updateGotoTrackMenu();
        updateMenuItems();
        refreshPlaybackState();
        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(ActivityHelper.getLabel(this, pageId)).append(")");
    }

    /**
     * Mirrors the STATE_CHANGED handling but reads the state straight from the bound service. It
     * returns early without a service.
     */
    private void refreshPlaybackState() {
        if (audioService == null) {
            return;
        }
        // Uses the service's playing flag as it stands, whichever track the service is on.
        // setupSeekBar applies the track check for the Playing case.
        updateControls(audioService.isPlaying());
        AudioService.PlaybackState playbackState = audioService.getPlaybackState();
        CacheItem.CacheStatus status;
        if (playbackState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopBlinking();
            status = resolveCacheStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING);
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            startBlinking();
            status = CacheItem.CacheStatus.PAUSED;
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetProgress();
            stopBlinking();
            status = resolveCacheStatus(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED);
        } else {
            // Buffering is shown only for remote episodes not yet cached. The early return keeps
            // that text from being replaced by a status label, and any other state leaves the
            // status as it was.
            if (playbackState == AudioService.PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()
                            && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                        showStatus(getString(R.string.buffering));
                    }
                }
            }
            return;
        }
        updateStatusText(status);
    }

    private void setupSeekBar() {

        // Unlike the lazy getters, this always looks the seek bar up again. Nothing happens until
        // the audio service is bound.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            final boolean canUseSeekPosition = isSamePlaylist && audioService.trackIndex == trackIndex;
            // Live values are used only when the service is on this same playlist and track and
            // knows its duration. Then the bar's max is the service duration. A 1 s update loop
            // starts if the service is playing.
            if (audioService.hasDuration() && canUseSeekPosition) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                String totalTime = duration > 0 ? TimeFormatter.formatTime(duration) : "0:00";
                setTotalTime(totalTime);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {

                // Otherwise the bar shows the position saved in the cache for this episode, or 0.
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int savedPosition = audioCacheService.getSize(item.uri);
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(TimeFormatter.formatTime(savedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // The listener is replaced on every call. A user drag seeks the service only when it
            // is on this track, but it always updates the time text and the saved position, so the
            // next start from startPlayback begins there.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean canUseSeekPosition = isSamePlaylist && audioService.trackIndex == trackIndex;
                        if (canUseSeekPosition) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.formatTime(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setSize(Podcast_1599920894_f33340def2_Episode.this.getCurrentFileUrl(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Pause shows only when the service is playing this exact track.
            updateControls(audioService.isPlaying() && canUseSeekPosition);
        }
    }

    private void updateMenuItems() {
        // Each item is changed only when its visibility must flip, and the menu is invalidated
        // once at the end. onPrepareOptionsMenu then recomputes the items.
        boolean needsUpdate = false;
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean canVisible = canDownload && isDownloadable(uri);
                if (isVisible != canVisible) {
                    downloadItem.setVisible(canVisible);
                    needsUpdate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                // Here cancel is tied to DOWNLOADING alone. onPrepareOptionsMenu, run after the
                // invalidation, also shows it for QUEUED.
                boolean canVisible = canDownload && isDownloading(uri);
                if (isVisible != canVisible) {
                    cancelDownloadItem.setVisible(canVisible);
                    needsUpdate = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean canVisible = audioCacheService.isCached(getCurrentFileUrl());
                if (isVisible != canVisible) {
                    deleteItem.setVisible(canVisible);
                    needsUpdate = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needsUpdate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needsUpdate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needsUpdate = true;
            }
        }
        if (needsUpdate) {
            supportInvalidateOptionsMenu();
        }
    }

    private void updateGotoTrackMenu() {
        if (gotoCurrentTrackItem != null) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            // Shown when the service holds this playlist, a track is on screen and the playlist's
            // current index is a different one. Tapping it loads that track.
            boolean canVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
            if (isVisible != canVisible) {
                gotoCurrentTrackItem.setVisible(canVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Each tick applies blinkVisible to the current-time text and then flips it, so the text
     * alternates between shown and hidden. Ticks do nothing until the text view has been looked
     * up.
     */
    private BlinkHelper blinker = new BlinkHelper(new Runnable() {
        @Override
        public void run() {
            if (Podcast_1599920894_f33340def2_Episode.this.timeCurrentText != null) {
                final int vis = blinkVisible ? View.VISIBLE : View.INVISIBLE;
                timeCurrentText.setVisibility(vis);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Runs while the seek bar exists and the service is playing or paused. The position is copied
     * only when the service is on this track. The runnable reschedules itself every 1000 ms only
     * while playing, so a pause ends the loop and the next Playing state restarts it through
     * setupSeekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canUseSeekPosition = isSamePlaylist && audioService.trackIndex == trackIndex;
                if (canUseSeekPosition) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Null means not registered. onStart and onStop use this to register and unregister each
     * receiver exactly once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * AUDIO SERVICE
     */

    private boolean serviceConnected;
    /**
     * serviceBindRequested records that bindService was called, so onStop knows to unbind.
     * serviceConnected is true only between onServiceConnected and a disconnect or stop.
     */
    private boolean serviceBindRequested;
    private AudioService audioService;
    /**
     * May be swapped for the service's own instance when both describe the same playlist, so that
     * current index and state are shared.
     */
    private Playlist playlist;

    private boolean cacheServiceConnected;
    /**
     * Same pair of flags for the cache service, set in onStart and cleared in onStop.
     */
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
                // The state string must be a PlaybackState constant name. Updates are applied only
                // for player type 2, when the playlist's current index is the shown track and the
                // broadcast item matches that current item.
                String state = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.CURRENT_ITEM");
                if (playerType == 2
                        && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem.matches(playlist.getCurrentItem())) {
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    final boolean isPlaying = playbackState == AudioService.PlaybackState.Playing;
                    Podcast_1599920894_f33340def2_Episode.this.updateControls(isPlaying);
                    CacheItem.CacheStatus status = null;
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        Podcast_1599920894_f33340def2_Episode.this.setupSeekBar();
                        Podcast_1599920894_f33340def2_Episode.this.stopBlinking();
                        String uri = getCurrentFileUrl();
                        status = resolveCacheStatus(uri, CacheItem.CacheStatus.PLAYING);
                    } else if (playbackState == AudioService.PlaybackState.Paused) {
                        Podcast_1599920894_f33340def2_Episode.this.startBlinking();
                        status = CacheItem.CacheStatus.PAUSED;
                    } else if (playbackState == AudioService.PlaybackState.Stopped) {
                        Podcast_1599920894_f33340def2_Episode.this.resetProgress();
                        Podcast_1599920894_f33340def2_Episode.this.stopBlinking();
                        String uri = getCurrentFileUrl();
                        status = resolveCacheStatus(uri, CacheItem.CacheStatus.STOPPED);
                    } else if (playbackState == AudioService.PlaybackState.Preparing) {
                        Podcast_1599920894_f33340def2_Episode.this.stopBlinking();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isRemote()) {
                                boolean isCached = audioCacheService != null && audioCacheService.isCached(item.uri);
                                if (!isCached) {
                                    String message = getString(R.string.buffering);
                                    Podcast_1599920894_f33340def2_Episode.this.showStatus(message);
                                }
                            }
                        }
                    }
                    if (status != null) {
                        Podcast_1599920894_f33340def2_Episode.this.updateStatusText(status);
                    }
                    // Go-to-current is re-evaluated only on entering Playing.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoTrackMenu();
                    }
                } else {
                    // Any other player or track means this episode is not the one playing, so the
                    // display goes back to stopped.
                    Podcast_1599920894_f33340def2_Episode.this.resetProgress();
                    Podcast_1599920894_f33340def2_Episode.this.updateControls(false);
                    Podcast_1599920894_f33340def2_Episode.this.stopBlinking();
                }
            } else if ("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is taken only for the shown file. It moves the seek bar and is also
                // saved as this uri's position in the cache.
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
                if (isCurrentFile(uri)) {
                    int position = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setSize(uri, position);
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing extra gives -1. Reloading is skipped when the service reports the
                // track already on screen.
                int newTrackIndex = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex) {
                    Podcast_1599920894_f33340def2_Episode.this.loadTrack(newTrackIndex);
                }
            } else if ("com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    updateStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service instance comes from the reference held by the binder. If that yields
            // null, nothing is marked connected.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService != null) {
                serviceConnected = true;
                setupSeekBar();
                if (playlist != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    // If the service has no playlist or an empty one, it receives this screen's
                    // playlist as player type 2.
                    boolean servicePlaylistMissing = servicePlaylist == null || servicePlaylist.size() == 0;
                    if (servicePlaylistMissing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } else {
                        // For the same playlist, the service's instance is adopted so both sides
                        // share one current index and state.
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            playlist = servicePlaylist;
                        } else {
                            // A different playlist replaces the service's one only when that
                            // playlist is idle, so active playback of another playlist is not
                            // interrupted.
                            boolean needsPlaylistUpdate = servicePlaylist.playbackState != AudioService.PlaybackState.Preparing
                                    && servicePlaylist.playbackState != AudioService.PlaybackState.Playing
                                    && servicePlaylist.playbackState != AudioService.PlaybackState.Paused;
                            if (needsPlaylistUpdate) {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                        }
                    }
                    supportInvalidateOptionsMenu();
                    // The time starts blinking right away if the service is paused on this exact
                    // episode.
                    boolean canStartBlinking = audioService != null
                            && playlist.getCurrentIndex() == trackIndex
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused;
                    if (canStartBlinking) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null && audioItem.matches(audioService.getCurrentItem())) {
                            startBlinking();
                        }
                    }
                } else {
                    // With no playlist of its own, this screen adopts the service's playlist when
                    // it is of player type 2 and this class name equals its owner class or
                    // contains its owner tag. The playlist's current track is then shown.
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlaylistReady = servicePlaylist != null && servicePlaylist.size() > 0;
                    if (isPlaylistReady && audioService.playerType == 2) {
                        String myClassName = getClass().getName();
                        if (myClassName.equals(servicePlaylist.ownerClassName)
                                || myClassName.contains(servicePlaylist.ownerTag)) {
                            playlist = servicePlaylist;
                            Podcast_1599920894_f33340def2_Episode.this.loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // bindRequested is left set, so onStop still unbinds this connection.
            serviceConnected = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The connected flag is set even if the reference turns out null. In that case the
            // setup below is skipped.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheServiceConnected = true;
            if (audioCacheService != null) {
                audioCacheService.preload("audio_cache.dat");
                audioCacheService.setCurrent("Podcast_1599920894_f33340def2_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);
                        // The saved position is restored only when the service is not on this
                        // track. Otherwise setupSeekBar shows the live position.
                        boolean isPlayingThis = audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.trackIndex == trackIndex;
                        if (!isPlayingThis) {
                            restoreProgress(item.uri);
                        }

                    }
                    Podcast_1599920894_f33340def2_Episode.this.updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceConnected = false;
            audioCacheService = null;
        }
    };

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Plays in the mode from preferences, read in onStart.
            startPlayback(playMode);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    private void startPlayback(PlaybackMode playbackMode) {
        // Invalid or missing indexes are ignored. When bound, the service receives this playlist
        // as player type 2 before any command is sent.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCacheAvailable(true);
        }

        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem == null) {
            return;
        }

        // Local items and assets play directly, starting from the position the seek bar
        // currently shows.
        if (audioItem.isLocal() || audioItem.isAsset()) {
            Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekProgress();
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
            if (audioCacheService != null) {
                audioCacheService.setSize(audioItem.uri, seekTo);
            }
            updateStatusText(CacheItem.CacheStatus.PLAYING);
            startAudioIntent(intent);
        } else if (!audioItem.type.isLive() && audioItem.isRemote()) {
            if (audioCacheService != null) {
                if (audioCacheService.isCached(audioItem.uri)) {
                    Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
                    audioCacheService.setSize(audioItem.uri, seekTo);
                    // A cached file is labelled STREAMING only when the service is already
                    // streaming this same file. Otherwise it is labelled PLAYING.
                    CacheItem.CacheStatus status = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
                            ? CacheItem.CacheStatus.STREAMING
                            : CacheItem.CacheStatus.PLAYING;
                    updateStatusText(status);
                    startAudioIntent(intent);
                } else if (playbackMode == PlaybackMode.STREAM) {
                    Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
                    audioCacheService.setSize(audioItem.uri, seekTo);
                    // Streams an uncached file, labelled PLAYING only when the service already
                    // plays this file without streaming.
                    CacheItem.CacheStatus status = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && !audioService.isStreaming()
                            ? CacheItem.CacheStatus.PLAYING
                            : CacheItem.CacheStatus.STREAMING;
                    updateStatusText(status);
                    startAudioIntent(intent);
                } else if (isDownloadable(audioItem.uri)) {
                    String fileUri = audioItem.uri;
                    if (fileUri != null && fileUri.length() > 0) {
                        boolean canDownload = StorageUtils.isWritable();
                        if (canDownload) {
                            audioCacheService.setSize(audioItem.uri, getSeekProgress());
                            boolean isOk = audioCacheService.download(fileUri, false, true, Podcast_1599920894_f33340def2.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, UniqueIdGenerator.nextId()));
                            if (!isOk) {
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void pausePlayback() {
        // Acts only when the service is on this exact track. The cache status is marked PAUSED
        // before the intent is sent. The buttons and status text then follow the STATE_CHANGED
        // broadcast.
        if (audioService != null && playlist != null) {
            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.trackIndex == trackIndex;
            if (isSame) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
                }
                Intent pauseIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(pauseIntent);
            }
        }
    }
}
