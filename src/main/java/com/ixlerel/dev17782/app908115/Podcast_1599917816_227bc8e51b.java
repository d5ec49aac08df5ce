/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloads, ringtone
 * setting and track details for it. onCreate builds the Playlist straight from four resource
 * arrays, or asks the playlist manager service to load or expand it, and that answer comes back as
 * a local broadcast to PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService
 * and registers four local receivers, and onStop unbinds and unregisters them, so callbacks check
 * audioService, cacheService and playlist for null. The shared playlist field is handed to the
 * service, the adapter and the manager, and CacheSyncTask reconciles the cache entries with it on
 * a background thread.
 */
package com.ixlerel.dev17782.app908115;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity itself is the episode click, context-menu and track-info listener, which is why
 * updateList passes this three times when it creates the EpisodeAdapter.
 */
public class Podcast_1599917816_227bc8e51b extends AndromoActivity
    implements View.OnClickListener,
        EpisodeAdapter.EpisodeClickListener,
        EpisodeAdapter.EpisodeContextMenuListener,
        TrackInfoCallback.ActionListener,
        TrackInfoCallback.PlaylistUpdateListener {

    /**
     * One file name is shared by LOAD in onCreate, SAVE in savePlaylist, EXPAND in
     * requestPlaylistExpand and the load intent built in buildPlayIntent, so the service and the
     * manager read and write the same stored list.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1599917816_227bc8e51b_playlist.json";

    /**
     * Managed dialog ids for showDialog and removeDialog; onCreateDialog builds and
     * onPrepareDialog fills the dialog for each id. Showing DIALOG_GETTING_TRACK_INFO starts the
     * details fetch, and its listeners replace it with DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen opened by requestWriteSettings;
     * onActivityResult resumes a pending ringtone assignment only for this code.
     */
    private static final int REQUEST_CODE = 50;

    /**
     * Group ids for context menu entries; each entry's item id is the list position, which
     * onContextItemSelected reads back. The ringtone, notification and alarm values also serve as
     * the storage permission request code, and onRequestPermissionsResult switches on them to pick
     * the RingtoneManager type.
     */
    static final int CM_RINGTONE_GROUP          = 0x01;
    static final int CM_NOTIFICATION_GROUP      = 0x02;
    static final int CM_ALARM_GROUP             = 0x03;
    static final int CM_SHARE_GROUP             = 0x04;
    static final int CM_INFO_GROUP              = 0x06;
    static final int CM_DOWNLOAD_AND_PLAY_GROUP = 0x0b;
    static final int CM_DOWNLOAD_GROUP          = 0x0c;
    static final int CM_CANCEL_DOWNLOAD_GROUP   = 0x0d;
    static final int CM_STREAM_GROUP            = 0x0e;
    static final int CM_PLAY_GROUP              = 0x0f;
    static final int CM_PAUSE_GROUP             = 0x10;
    static final int CM_STOP_GROUP              = 0x11;
    static final int CM_REWIND_GROUP            = 0x12;
    static final int CM_DELETE_GROUP            = 0x13;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; the refresh flags, the
     * expandable flag and the status text survive recreation through them.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPAND_KEY = "PlaylistIsExpandable";

    /**
     * When false, onEpisodeContextMenu offers no download entries, though the cancel and stream
     * entries are still worked out.
     */
    private static boolean downloadEnabled = true;

    /**
     * Static, so every instance of this activity shares one helper; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Last status or error text put in the track_title view; kept so onSaveInstanceState can store
     * it and onCreate can show it again.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * cacheBindRequested is set as soon as bindService is called, so onStart does not bind a
     * second time while the connection is pending, and onStop unbinds only when a bind was
     * requested. cacheBound turns true only in onServiceConnected.
     */
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcast;
    /**
     * Newest sync task; startCacheSync replaces it and onStop cancels it.
     */
    private CacheSyncTask cacheTask;
    /**
     * Root of the inflated track-info layout; onCreateDialog sets it, onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View infoView;
    /**
     * Text and scroll offset of the track-info dialog. The fetch listeners set them on the UI
     * thread before showDialog, and they are saved and restored so a recreated dialog shows the
     * same content.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Item whose details are being fetched. It is saved as a parcelable, and a non-null value
     * restored in onCreate marks track info as pending, which also sets the playlist max age to 0.
     */
    AudioItem pendingItem;
    /**
     * Fetch task currently running; kept so cancelling the progress dialog or onDestroy can stop
     * it.
     */
    BackgroundTask infoTask;
    /**
     * Last live uri whose status request failed with NOT_A_NUMBER or NOT_A_STATUS_LINE; isNewHtml
     * refuses that uri so the info dialog opens without stream data. It is saved under the
     * LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the manager expands; onStop then
     * saves the list and onRestart resumes ads.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from the notification. Whichever of the audio
     * connection callback and updateList first sees both a playlist and a bound service consumes
     * it, starting track 0 under its own conditions.
     */
    private boolean startupAutoPlay;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, present only when needsRefresh is set. refreshPending remembers a request
     * to show the refresh progress made before the menu existed, and onCreateOptionsMenu honours
     * it.
     */
    private MenuItem refreshItem;
    private boolean refreshPending;
    private boolean needsRefresh;
    /**
     * True while the track-info dialog is open; OK and cancel clear it, and onPrepareDialog fills
     * the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Playlist on screen. It may be swapped for the service's own instance on connect, or for a
     * loaded or expanded list from the manager.
     */
    private Playlist playlist;
    private CacheSnapshot playTracker;
    private SeekBar seekBar;
    /**
     * Cached views looked up on demand by setCurrentTimeText and setStatusText; onStop, and
     * playTrack for titleView, null them so the next call looks them up again.
     */
    private TextView currentTimeView;
    private TextView titleView;
    private int toolbarColor;
    /**
     * Index passed to ActivityHelper.getLabel for share text when no track text is available.
     */
    int fallbackNameIndex = -1;
    /**
     * Ringtone request waiting on a permission; -1 in either field means none. Both are set before
     * any prompt and reset to -1 once the request is carried out, declined or cancelled.
     */
    private int pendingRingtoneType = -1;
    private int pendingPosition = -1;
    /**
     * Read from PodcastPreferences on each onStart, so a change made in the preferences screen
     * applies on return.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * One toast is reused, so quick taps on the shuffle or repeat indicators update a single toast
     * instead of stacking several.
     */
    private Toast toast = null;
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * Same pairing as the cache flags: audioBindRequested blocks a second bind in onStart and
     * tells onStop to unbind.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * Switches that gate context menu actions; each ringtone, notification and alarm case in
     * onContextItemSelected does nothing while its flag is false, and shareEnabled also decides
     * whether the share entry is added.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is forced into the toolbar or removed.
     */
    private boolean shareMenuShown = true;
    /**
     * Visibility the blink runnable applies next; it flips on every run.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, the main thread, so runnables posted to it
     * from task listeners touch dialogs and views there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Track named by the AutoPlayTrack extra on a fresh launch, -1 when none; consumed once by the
     * audio connection or by updateList.
     */
    private int autoPlayTrack = -1;

    /**
     * On connect the activity and the service settle on one playlist object. A non-empty service
     * list that isSamePlaylist reports as equal replaces the activity's so both share one current
     * index; an empty or missing service list receives the activity's; a different non-empty list
     * is left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands back the service through a reference whose get() result is checked
            // for null before the playlist work below.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioBound = true;
            isDebugLogging();
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setCacheAvailable(isCacheEnabled());
                        isCacheEnabled();
                        // The adapter switches to the service's instance too, so the rows show the
                        // same current track as the service.
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCacheAvailable(isCacheEnabled());
                }
                isCacheEnabled();
                // Runs again now that audioService is set, so the sync can mark the current item
                // as playing, streaming or paused.
                startCacheSync();
                // Start the track requested by the launching intent, or the first one on a fresh start.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    // Both flags are cleared so updateList, which also consumes them, does not
                    // start the track a second time.
                    autoPlayTrack = -1;
                    startupAutoPlay = false;
                } else if (startupAutoPlay) {
                    playTrack(0);
                    startupAutoPlay = false;
                }
            }
            // Reruns onPrepareOptionsMenu, whose goto_current_track visibility depends on the
            // bound service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag drops here; the audioService reference is kept until onDestroy clears
            // it.
            audioBound = false;
        }
    };

    /**
     * On connect the cache service loads the shared file and then this podcast's own;
     * AudioCacheServiceReceiver reacts to a LOADED broadcast naming either file with a fresh sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            cacheService.preload("audio_cache.dat");
            cacheService.setCurrent("Podcast_1599917816_227bc8e51b_cache.dat");
            isCacheEnabled();
            // The service plays cached copies only once it holds this activity's list.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                audioService.setCacheAvailable(true);
            // The adapter gets the service here and in updateList, and loses it on disconnect and
            // in onStop.
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            // Sync now that cacheService is set; without it doInBackground does no work and
            // returns false.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playTracker = null;
            isCacheEnabled();
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    /**
     * Each run flips blinkVisible and shows or hides the current-time view; how often it runs is
     * up to BlinkHelper.
     */
    private BlinkHelper blinkTask = new BlinkHelper(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the service position to the seek bar and time text, then posts itself again after
     * 1000 ms while the service is playing, so it stops on its own once playback pauses or ends
     * and must be posted again to resume. A position of -1 sets the bar to -1 and shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null)
                return;
            if (seekBar != null) {
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.formatTime(pos));
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
                return;
            }
            isDebugLogging();
        }
    };

    // Build-time feature switches.
    private static boolean isDebugLogging() {
        return false;
    }

    private static boolean isNowPlayingTextShown() {
        return false;
    }

    /**
     * Fixed at true, so setCacheAvailable(isCacheEnabled()) in the audio connection always passes
     * true.
     */
    private static boolean isCacheEnabled() {
        return true;
    }

    private static boolean isAutoPlayOnLoad() {
        return false;
    }

    /**
     * Applied to every loaded or expanded playlist in PlaylistManagerReceiver, so a reload sets
     * repeat to OFF whatever mode the list carried.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent with flags 0. Intents that differ only in
     * extras count as equal, so with an equal request code the system hands back the earlier
     * PendingIntent with its old track index; callers need a distinct code, as
     * onContextItemSelected gets from UniqueIdGenerator.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int track_index, String title, int request_code) {
        return PendingIntent.getService(context, request_code, buildPlayIntent(context, playlist, track_index, title), 0);
    }

    private static Intent buildPlayIntent(Context context, Playlist playlist, int track_index, String title) {
        // Explicit intent to AudioService carrying the track index, player type, playlist id, the
        // manager's action prefix and an optional title.
        Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", track_index);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);

        // A null playlist only leaves out the id; the track index is still sent.
        if (playlist != null)
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1599917816_227bc8e51b_PlaylistManager.getActionPrefix());

        // An empty title is left out rather than sent as an empty extra.
        if (title != null && !title.isEmpty())
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.TITLE", title);

        // Lets the service ask the playlist manager to load the playlist.
        Intent load_intent = Podcast_1599917816_227bc8e51b_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        // The load intent gets its own fresh request code, for the same PendingIntent matching
        // reason as in createPlayPendingIntent.
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, UniqueIdGenerator.nextId(), load_intent, 0));
        return intent;
    }

    /**
     * Builds share text as the title, then album, artist and formatted date in parentheses, then
     * the uri, all inside the listening_to string. For title "Intro", no album, artist "Host" and
     * a date it gives "Intro (Host, <date>) <uri>"; with no title only the uri is used, and with
     * neither the listening_to string gets an empty argument.
     */
    private String describeTrack(final AudioItem item) {
        String audio_what = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            String audio_title = item.title;
            String audio_album = item.album;
            String audio_artist = item.artist;
            String audio_date = item.date;
            // Empty strings count as absent, so an empty album adds neither text nor a stray
            // comma.
            boolean have_album = audio_album != null && audio_album.length() > 0;
            boolean have_artist = audio_artist != null && audio_artist.length() > 0;
            boolean have_date = audio_date != null && audio_date.length() > 0;
            if (have_album || have_artist || have_date) {
                audio_title += " (";
                if (have_album) {
                    audio_title += audio_album;
                    if (have_artist)
                        audio_title += ", " + audio_artist;
                    // Dates go through DateParser and are shown abbreviated, with the date only
                    // and no time.
                    if (have_date)
                        audio_title += ", " + DateUtils.formatDateTime(this, DateParser.parse(audio_date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                } else {
                    if (have_artist) {
                        audio_title += audio_artist;
                        if (have_date)
                            audio_title += ", " + DateUtils.formatDateTime(this, DateParser.parse(audio_date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    } else {
                        if (have_date)
                            audio_title += DateUtils.formatDateTime(this, DateParser.parse(audio_date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                }
                audio_title += ")";
            }
            if (audio_title.length() > 0)
                audio_title += " ";
            audio_title += item.uri;
            audio_what = audio_title;
        } else {
            if (item != null && item.uri != null && item.uri.length() > 0) {
                audio_what = item.uri;
            }
        }
        return getString(R.string.listening_to, audio_what);
    }

    /**
     * Records the request first, because the rationale dialog and onRequestPermissionsResult run
     * later and read pendingRingtoneType and pendingPosition rather than these parameters. When
     * storage write is already granted the group constant is mapped to its RingtoneManager type at
     * once.
     */
    private void setRingtoneAfterPermission(final int ringtone_type, final int position) {
        pendingRingtoneType = ringtone_type;
        pendingPosition = position;
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // A rationale is shown only when the user has declined before; OK then asks, while
            // Cancel, back or an outside tap forgets the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The group constant is the request code, which
                                        // onRequestPermissionsResult maps back to a ringtone type.
                                        ActivityCompat.requestPermissions(Podcast_1599917816_227bc8e51b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                        break;
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                            }
                        });
            } else {
                // Asked directly when no rationale is needed; the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtone_type);
            }
        } else {
            // A value other than the three groups sets nothing, but the pending fields are still
            // cleared below.
            switch (ringtone_type) {
                case CM_RINGTONE_GROUP:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CM_NOTIFICATION_GROUP:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CM_ALARM_GROUP:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * From API 23 writing system settings needs a per-app grant that Settings.System.canWrite
     * reports; earlier releases give it at install, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Reached from the info task's listener. The task references are dropped at once and the
     * dialog work is posted to handler, so it runs on the UI thread. The progress dialog is
     * removed before DIALOG_TRACK_INFO is shown.
     */
    private void openTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcast = "";
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // StreamInfo.none() is compared by identity. Either it or null means there is
                    // no stream data, and only the item title is shown.
                    if (info == null || info == StreamInfo.none()) {
                        infoTitle = item.title;
                    } else {
                        // The song title goes after a blank line under the item title, so "Morning
                        // Show" with song "Song A" reads as the show name, an empty line, then
                        // "Song A".
                        String sep = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0)
                            infoTitle = item.title + sep + sep + info.getSongTitle();
                        else
                            infoTitle = item.title;
                        StringBuilder sb = new StringBuilder();
                        // A non-zero status reads as online. The listener counts and bitrate
                        // follow, one per line, and become the shoutcast section.
                        sb.append(getString(info.status != 0 ?
                                R.string.metadata_status_online
                                : R.string.metadata_status_offline));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_current_listeners,
                                info.currentListeners, info.uniqueListeners));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_bitrate, info.bitrate));
                        shoutcast = sb.toString();
                    }
                    infoShoutcast = shoutcast;
                    // Stream data carries no tags here, so these are emptied and onPrepareDialog
                    // hides the artist, album and year rows.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    // A new dialog starts at the top of its scroll view.
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the bound service and to the playlist, then stores its name under
     * REPEAT_MODE; commit writes synchronously before returning. The toast appears only for a
     * non-empty message, so the options menu, which passes null, changes the mode silently while
     * the repeat indicator announces it.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev17782.app908115.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The same listener serves OK and Cancel and tells them apart by the button argument;
     * dismissing by back or an outside tap calls cancelHandler instead.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener handler,
                                      DialogInterface.OnCancelListener cancelHandler) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, handler)
            .setNegativeButton(android.R.string.cancel, handler)
            .setOnCancelListener(cancelHandler)
            .create()
            .show();
    }

    /**
     * True only for a bound service, a non-empty name and an existing file at the path the service
     * maps it to, so a pinned entry whose file was removed fails.
     */
    private boolean isCachedFileValid(AudioCacheService cacheService, String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * Any non-null uri passes except the one in lastBadHtml; a null uri fails, so a live item
     * without a uri opens the dialog with no stream data.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Stores the request, then offers the system write-settings screen for this package.
     * onActivityResult checks the grant again on return and, if given, continues with
     * setRingtoneAfterPermission, which may still need the storage permission.
     */
    private void requestWriteSettings(final int ringtone_type, final int position) {
        pendingRingtoneType = ringtone_type;
        pendingPosition = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev17782.app908115"));
                                startActivityForResult(intent, REQUEST_CODE);
                                break;
                            }
                            default:
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingPosition = -1;
                    }
                });
    }

    // Hands the new playlist to the audio service, keeping the current track if both lists match.
    private void syncWithServicePlaylist(Playlist target) {
        // Does nothing until the service is bound and target is set.
        if (audioService != null && target != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service without a playlist skips matching and simply receives target below.
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // When the service already holds the activity's current object only the playback
                // state is copied. A list that isSamePlaylist calls different returns early and
                // the service keeps playing its own.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(target)) {
                        return;
                    }
                    // The service's index is trusted only while it still points at the item the
                    // service is playing; otherwise target is searched by item, then by uri.
                    // Example: the service is at 3 but the reload moved that episode to 5, so
                    // indexOf finds 5 and target's current index becomes 5.
                    int audio_index = servicePlaylist.getCurrentIndex();
                    if (audio_index == -1 || !AudioItem.areSame(servicePlaylist.getItem(audio_index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            audio_index = target.indexOf(current);
                            if (audio_index == -1) {
                                audio_index = target.indexOf(current.uri);
                            }
                        } else {
                            audio_index = -1;
                        }
                    }
                    // A miss, -1, leaves target's own current index unchanged.
                    if (target.isValidIndex(audio_index)) {
                        target.setCurrentIndex(audio_index);
                    }
                }
                target.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(target);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for onSaveInstanceState, then shows it; the view is looked up again whenever
     * titleView was nulled.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(text);
    }

    /**
     * Sets the playlist's current index, takes the item from the adapter, so updateList must have
     * created it, and starts the service's play action for that index. The value cacheService
     * keeps for the uri, when 0 or more, goes along as SEEK_TO so playback resumes there; the
     * rewind entry resets it to 0.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        EpisodeAdapter adapter = (EpisodeAdapter) this.recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(index);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCacheAvailable(true);
            // The action and class come from the bound service, so the intent reaches that same
            // service.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int pos = cacheService.getSize(item.uri);
                if (pos >= 0)
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", pos);
            }
            startService(intent);
            // Dropped so the next setStatusText looks the view up again.
            titleView = null;
            // Reached when audioService is still set but the connection has dropped; the same
            // intent binds it again.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live item, and a
     * phone radio for the ringtone type only; each failure shows its own toast. On success
     * SetRingtoneService gets the item, the playlist folder and the type, and reports back by
     * broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int ringtone_type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (!item.type.isLive()) {
                        // Devices with no phone radio can still set notification and alarm sounds.
                        if (hasCellularPhone() || ringtone_type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_TYPE", ringtone_type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, describeRingtoneType(ringtone_type)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, describeRingtoneType(ringtone_type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts; any other value throws
     * IllegalArgumentException, and callers pass only the three types.
     */
    private String describeRingtoneType(int ringtone_type) {
        int string_id;
        switch (ringtone_type) {
            case RingtoneManager.TYPE_RINGTONE:
                string_id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                string_id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                string_id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtone_type);
        }
        return getString(string_id);
    }

    /**
     * Yields "podcast_event".
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Builds a playlist from an expander with this podcast's folder, manual ordering, the current
     * shuffle mode and repeat off, makes it the manager's current playlist, then sends EXPAND with
     * the four resource array ids and a save request. The result arrives as PLAYLIST_EXPANDED or
     * an ERROR with ERROR_EXPANDING, and both hide the refresh progress shown here.
     */
    private void requestPlaylistExpand() {
        Intent intent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1599917816_227bc8e51b_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.folder = "Podcast_1599917816_227bc8e51b/podcast_playlist_5";
        playlistExpander.ordering = Playlist.Ordering.MANUAL;
        // Keeps whatever shuffle mode is in effect, so a refresh does not reset it.
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.episodeClassName = "com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b_Episode";
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1599917816_227bc8e51b_track_files);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1599917816_227bc8e51b_track_titles);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1599917816_227bc8e51b_track_descriptions);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1599917816_227bc8e51b_track_types);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshAction();
    }

    /**
     * Needs the RecyclerView; creates the adapter on the first call and afterwards hands it the
     * new playlist and cache. The scroll position saved by saveScrollPosition is applied each
     * time.
     */
    private void updateList() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this,
                    playlist, cacheService, R.layout.podcast_list_row_podcast_1599917816_227bc8e51b));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null)
                    adapter.setCache(cacheService);
            }
        }
        restoreScrollPosition();
        // Autoplay waits for both a playlist and the service; if either is missing the flags stay
        // for the audio connection to use.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean is_same_list = playlist.isSamePlaylist(audioService.getPlaylist());
                // Plays only when the service is preparing, or paused on a different list, so a
                // list the service already plays or holds paused is not restarted. Example:
                // AutoPlayTrack 2 with the service paused on another podcast plays track 2; with
                // this list playing nothing restarts, yet the request is still cleared.
                if (audioService.isPreparing() || (audioService.isPaused() && !is_same_list)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no request and no fresh-start autoplay there is nothing to do.
                if (!startupAutoPlay)
                    return;
                boolean is_same_list = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isPreparing() || (audioService.isPaused() && !is_same_list)) {
                    playTrack(0);
                }
            }
            startupAutoPlay = false;
        }
    }

    /**
     * Prefers the playlist's mode, then the service's, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void restoreScrollPosition() {
        // Reads listIndex from this activity's preferences, 0 when never saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Stores the first fully visible row as listIndex; -1, as for an empty list or one with no row
     * fully shown, becomes 0. The playlist's state name and current index go along when there is a
     * playlist, and commit writes at once.
     */
    private void saveScrollPosition() {
        if (layoutManager == null)
            return;
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == -1)
            position = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt("listIndex", position);
            if (playlist != null) {
                editor.putString("playerState", playlist.playbackState.name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
        }
    }

    /**
     * Guards prev, next and AudioServiceReceiver so they act only when the service holds this
     * podcast's list.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each call starts a fresh task and keeps only the newest in cacheTask for onStop to cancel.
     * execute uses AsyncTask's serial executor on current releases, so overlapping syncs run one
     * after another.
     */
    private void startCacheSync() {
        cacheTask = new CacheSyncTask();
        if (cacheTask != null)
            cacheTask.execute();
    }

    private boolean hasCellularPhone() {
        // A null TelephonyManager counts as having a phone, so the ringtone path is allowed when
        // the device cannot tell.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED passes; read-only or removed storage makes setAsRingtone refuse.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Shows the refresh progress now, or remembers to do so once the menu item exists.
    private void showRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears refreshPending either way, so a menu created later does not show progress for a
     * finished load.
     */
    private void hideRefreshAction() {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        refreshPending = false;
    }

    /**
     * Makes this playlist the manager's current playlist and sends SAVE with the shared file name;
     * called after a load and from onStop for expandable lists.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.action.SAVE",
                null, this, Podcast_1599917816_227bc8e51b_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Opens the episode screen for the tapped row with CLEAR_TOP, sharing this playlist through
     * the manager's current playlist; negative positions are ignored and the launch is handed to
     * AdManager.runAfterInterstitial.
     */
    @Override
    public final void onEpisodeClick(int position) {
        if (position < 0)
            return;
        Intent intent = new Intent(this, Podcast_1599917816_227bc8e51b_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.runAfterInterstitial(this, new EpisodeIntentWrapper(this, intent));
    }

    /**
     * Builds the long-press menu, using the row position as each entry's item id. Playback and
     * download entries appear only while the cache service is bound, split between remote
     * downloadable items not yet cached and all other items, while share depends only on
     * shareEnabled.
     */
    @Override
    public final void onEpisodeContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;
        AudioItem item = playlist.getItem(position);

        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null) {
            if (item != null && item.isDownloadable() && !item.isLocal() &&
                    !cacheService.isCached(item.uri)) {
                if (downloadEnabled) {
                    String uri = item.uri;
                    CacheItem.CacheStatus status;
                    // Download is offered when the status is none of QUEUED, DOWNLOADING,
                    // DOWNLOADED or PLAYING; download-and-play is also withheld while STREAMING.
                    // Example: a STREAMING item shows only Download.
                    boolean canDownload = cacheService != null
                            && (status = cacheService.getStatus(uri)) != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canDownload) {
                        if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
                            menu.add(CM_DOWNLOAD_AND_PLAY_GROUP, position, 0, R.string.audio_context_menu_download_and_play);
                        menu.add(CM_DOWNLOAD_GROUP, position, 0, R.string.audio_context_menu_download);
                    }
                }
                String uri = item.uri;
                // Cancel appears only during DOWNLOADING.
                boolean cancellable = cacheService != null && cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
                if (cancellable)
                    menu.add(CM_CANCEL_DOWNLOAD_GROUP, position, 0, R.string.audio_context_menu_cancel_download);
                uri = item.uri;
                CacheItem.CacheStatus streamStatus;
                // Stream is offered unless the item is streaming, downloading, downloaded or
                // playing.
                boolean canStream = cacheService != null
                        && (streamStatus = cacheService.getStatus(uri)) != CacheItem.CacheStatus.STREAMING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                        && streamStatus != CacheItem.CacheStatus.PLAYING;
                if (canStream)
                    menu.add(CM_STREAM_GROUP, position, 0, R.string.audio_context_menu_stream);
                // The row is current only when the service holds this list and its current index
                // is this row; the pause, stop and rewind entries depend on it.
                boolean is_current_item = audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                if (is_current_item && audioService.isPlaying())
                    menu.add(CM_PAUSE_GROUP, position, 0, R.string.audio_context_menu_pause);
                // A current item that is playing or paused gets Stop and, past position 0, Rewind;
                // any other item gets Rewind only when the cache holds a saved position above 0.
                if (is_current_item && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(CM_STOP_GROUP, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(CM_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                } else if (cacheService.getSize(item.uri) > 0) {
                    menu.add(CM_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // This branch reads the playlist's recorded playbackState instead of asking the
                // service, and adds Play unless this row is current and Playing.
                boolean is_current_item = audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                AudioService.PlaybackState state = playlist.playbackState;
                if (!is_current_item || state != AudioService.PlaybackState.Playing)
                    menu.add(CM_PLAY_GROUP, position, 0, R.string.audio_context_menu_play);
                if (is_current_item) {
                    // Preparing counts as pausable, and Stop is offered in any state but Stopped.
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                        menu.add(CM_PAUSE_GROUP, position, 0, R.string.audio_context_menu_pause);
                    if (state != AudioService.PlaybackState.Stopped)
                        menu.add(CM_STOP_GROUP, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(CM_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                } else if (cacheService.getSize(item.uri) > 0) {
                    menu.add(CM_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only for items already in the cache.
                if (item != null && cacheService.isCached(item.uri))
                    menu.add(CM_DELETE_GROUP, position, 0, R.string.audio_context_menu_delete);
            }
        }

        if (shareEnabled)
            menu.add(CM_SHARE_GROUP, position, 0, R.string.audio_context_menu_share);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1599917816_227bc8e51b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The grant is checked again with canWriteSettings on return. With it the pending request
     * continues, which may still ask for the storage permission; without it the request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingPosition != -1) {
                    setRingtoneAfterPermission(pendingRingtoneType, pendingPosition);
                }
            } else {
                pendingRingtoneType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        switch (v.getId()) {
            case R.id.play:
                // Hands the playlist to the service and plays its current index, or 0 without a
                // playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                // While the service plays this list it moves to the previous track itself;
                // otherwise only the playlist's current index moves and the rows redraw, with no
                // playback started.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                // Same split as prev: the service skips ahead, or the playlist advances manually
                // with no playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode shuffleMode;
                String message;
                // Flips between SEQUENTIAL and SHUFFLE starting from getShuffleMode; only the
                // playlist gets the new mode, and the toast confirms it.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null)
                    playlist.shuffleMode = shuffleMode;
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
                break;
            }
            case R.id.indicator_repeat:
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF. Without a playlist the mode
                // reads as OFF, so a tap sets ONE_TRACK on the service, if bound, and in
                // preferences.
                Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position set in onEpisodeContextMenu; -1 marks entries not built
        // there, which go to super.
        int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);
        Intent intent = null;
        switch (item.getGroupId()) {
            case CM_INFO_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Showing the progress dialog makes onPrepareDialog start the fetch for
                        // pendingItem.
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            case CM_RINGTONE_GROUP:
                if (ringtoneEnabled) {
                    // Without the write-settings grant the system screen is offered first; with it
                    // the storage-permission step follows.
                    if (canWriteSettings()) {
                        setRingtoneAfterPermission(CM_RINGTONE_GROUP, position);
                    } else {
                        requestWriteSettings(CM_RINGTONE_GROUP, position);
                    }
                }
                return true;
            case CM_NOTIFICATION_GROUP:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneAfterPermission(CM_NOTIFICATION_GROUP, position);
                    } else {
                        requestWriteSettings(CM_NOTIFICATION_GROUP, position);
                    }
                }
                return true;
            case CM_ALARM_GROUP:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneAfterPermission(CM_ALARM_GROUP, position);
                    } else {
                        requestWriteSettings(CM_ALARM_GROUP, position);
                    }
                }
                return true;
            case CM_SHARE_GROUP:
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String audio_what = describeTrack(audioItem);
                            // If the text comes back empty the listening_to string is built around
                            // the fallback label instead.
                            if (audio_what.length() == 0) {
                                audio_what = getString(R.string.listening_to, ActivityHelper.getLabel(this, fallbackNameIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, audio_what);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                return true;
            case CM_DOWNLOAD_AND_PLAY_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Live and non-downloadable items are ignored without a message.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // A fresh id keeps this PendingIntent from matching one made earlier for
                        // another track.
                        int unique_id = UniqueIdGenerator.nextId();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, unique_id);
                        if (pendingIntent != null) {
                            // A bound cache service gets the download with the play intent
                            // directly; otherwise a DOWNLOAD intent carrying AUTOPLAY and the play
                            // intent starts the service.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            case CM_DOWNLOAD_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Same routing as download-and-play, with AUTOPLAY false and no play
                        // intent.
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.download(audioItem.uri, false);
                        }
                    }
                }
                return true;
            case CM_CANCEL_DOWNLOAD_GROUP:
                // Cancel needs a bound cache service; without one the tap does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        cacheService.cancel(audioItem.uri);
                }
                return true;
            case CM_STREAM_GROUP:
            case CM_PLAY_GROUP:
                // Stream and Play share playTrack, which starts the service for that index with
                // any saved position.
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                return true;
            case CM_PAUSE_GROUP:
                // Acts only if the row is still the service's current item of this list, since the
                // menu may be stale by the time an entry is chosen.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setCacheAvailable(true);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            case CM_STOP_GROUP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setCacheAvailable(true);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            case CM_REWIND_GROUP:
                // For the current item the service seeks to 0 and the saved position is cleared;
                // for another item only the saved position is cleared, which needs the cache
                // service. Either way the rows redraw.
                if (audioService != null && playlist != null) {
                    boolean seeked = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setCacheAvailable(true);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setSize(playlist.getUri(position), 0);
                        seeked = true;
                    } else if (cacheService != null) {
                        cacheService.setSize(playlist.getUri(position), 0);
                        seeked = true;
                    }
                    if (seeked) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                return true;
            case CM_DELETE_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Without a bound cache service a DELETE intent starts it for the uri.
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            cacheService.delete(audioItem.uri);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, since onStart registers every receiver through it.
        localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1599917816_227bc8e51b_activity_title);

        // The RecyclerView and its layout manager are set up before the playlist, because the
        // fixed-list branch below calls updateList at once.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // Restored so a uri that failed before recreation is still refused by isNewHtml.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch cut off by recreation also counts as pending, so the playlist max age below
            // drops to 0.
            if (pendingItem != null)
                trackInfoPending = true;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // setStatusText also finds and fills the title view.
            if (statusText != null)
                setStatusText(statusText);

            refreshPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needsRefresh = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPAND_KEY);
        } else {
            trackInfoPending = false;
        }

        boolean fromNotification;
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            autoPlayTrack = savedInstanceState == null ? launchIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Playback starts by itself only on a fresh launch. A restored instance or a launch from
        // the notification leaves startupAutoPlay false, while an AutoPlayTrack extra of 0 or more
        // still picks a track from the notification (a restored instance does not read it).
        startupAutoPlay = savedInstanceState == null && !fromNotification;

        // Unless the manager is still loading, isExpandable decides the source. An expandable playlist
        // is fetched through the manager with LOAD and a max age. A fixed one is built from the
        // four resource arrays at once and shown.
        if (!Podcast_1599917816_227bc8e51b_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1599917816_227bc8e51b_track_types, R.array.Podcast_1599917816_227bc8e51b_track_files);
            if (playlistExpandable) {
                // The refresh menu item is kept for expandable lists.
                needsRefresh = true;
                // A day-old playlist is reloaded unless track info is being restored.
                long max_age = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                Intent intent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.action.LOAD",
                        null, this, Podcast_1599917816_227bc8e51b_PlaylistManager.class);
                intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS", max_age);
                startService(intent);
            } else {
                // The object withResources returns is the one configured and built below.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.folder = "Podcast_1599917816_227bc8e51b/podcast_playlist_5";
                Playlist.PlaylistExpander resourceExpander = playlistExpander.withResources(this,
                        R.array.Podcast_1599917816_227bc8e51b_track_files,
                        R.array.Podcast_1599917816_227bc8e51b_track_titles,
                        R.array.Podcast_1599917816_227bc8e51b_track_descriptions,
                        R.array.Podcast_1599917816_227bc8e51b_track_types);
                resourceExpander.ordering = Playlist.Ordering.MANUAL;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.episodeClassName = "com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b_Episode";
                // The fixed list is built in place and shown at once; autoplay still waits, since
                // the services are bound only in onStart.
                playlist = resourceExpander.build();
                updateList();
            }
        } else {
            // The manager is still busy, so a fresh instance works the flags out here while a
            // restored one already read them from the bundle. The result arrives through
            // PlaylistManagerReceiver once onStart registers it.
            if (savedInstanceState == null) {
                needsRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1599917816_227bc8e51b_track_types,
                        R.array.Podcast_1599917816_227bc8e51b_track_files);
            }
            // A running expansion shows the refresh progress again.
            if (Podcast_1599917816_227bc8e51b_PlaylistManager.isExpanding(this))
                showRefreshAction();
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null)
            rotation = disp.getRotation();
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog runs before every show,
     * and removeDialog discards one so the next showDialog calls this again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case DIALOG_TRACK_INFO:
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                d = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the flag on OK or cancel keeps
                                        // onSaveInstanceState from storing a dialog that is gone.
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running fetch and discards the dialog; with no task
                        // running the cancel only dismisses it.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share item is forced into the toolbar with its icon when shareMenuShown is set, and
        // removed otherwise.
        if (shareMenuShown) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only for expandable lists; a refresh asked for before the menu
        // existed is shown now.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                showRefreshAction();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    @Override
    public void onDestroy() {
        // The info fetch is cancelled and the service reference dropped; unbinding already
        // happened in onStop.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that cannot act set handled to false so super gets the item.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // Opens the episode screen at the current index only when the service holds this
                // list; otherwise a toast says there is no current track.
                if (playlist != null && audioService != null) {
                    boolean is_current_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (is_current_playlist && index != -1) {
                        Intent intent = new Intent(this, Podcast_1599917816_227bc8e51b_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1599917816_227bc8e51b_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.refresh:
                // The current row is saved so updateList returns to it once the expanded list
                // arrives.
                saveScrollPosition();
                requestPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.repeat_mode_all:
                // The menu entries pass no message, so no toast shows; without a playlist they are
                // left to super.
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
                break;
            case R.id.share: {
                String status = "";
                // Prefers the service's now-playing text plus its current uri, skipping the
                // no_track placeholder; the service's track may belong to another playlist.
                // Without a service track the playlist's current item is described, and an empty
                // result falls back to the label.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String audio_what = audioService.getNowPlayingText();
                    if (audio_what != null && audio_what.length() > 0 && !audio_what.equals(getString(R.string.no_track)))
                        status = getString(R.string.listening_to, audio_what);
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null) {
                        if (status.length() > 0)
                            status += " ";
                        status += current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    status = describeTrack(playlist.getCurrentItem());
                }
                if (status.length() == 0) {
                    status = getString(R.string.listening_to, ActivityHelper.getLabel(this, fallbackNameIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, status);
                startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_off: {
                // Only the playlist's shuffle mode changes; without a playlist super handles the
                // item.
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null)
                    playlist.shuffleMode = shuffleMode;
                else
                    handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null)
                    playlist.shuffleMode = shuffleMode;
                else
                    handled = false;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs each time the activity leaves the foreground, so the list position and playback
        // summary are stored before any stop.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        if (id == DIALOG_TRACK_INFO) {
            // Fills the dialog from the info fields. Artist, album, year, shoutcast and
            // description each show their heading, divider and text when non-empty and hide all
            // three otherwise; for stream data artist, album and year are empty, so only the
            // title, shoutcast and description sections show.
            if (showingTrackInfo && infoView != null) {
                TextView tv;
                View div;
                tv = (TextView) infoView.findViewById(R.id.title_text);
                // An empty or missing title shows track_has_no_title.
                if (tv != null)
                    tv.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle :
                        getString(R.string.track_has_no_title));
                if (infoArtist != null && infoArtist.length() > 0) {
                    div = infoView.findViewById(R.id.artist_heading);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    div = infoView.findViewById(R.id.artist_line);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    tv = (TextView) infoView.findViewById(R.id.artist_text);
                    if (tv != null) {
                        tv.setText(infoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    div = infoView.findViewById(R.id.artist_heading);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    div = infoView.findViewById(R.id.artist_line);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    tv = (TextView) infoView.findViewById(R.id.artist_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    div = infoView.findViewById(R.id.album_heading);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    div = infoView.findViewById(R.id.album_line);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    tv = (TextView) infoView.findViewById(R.id.album_text);
                    if (tv != null) {
                        tv.setText(infoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    div = infoView.findViewById(R.id.album_heading);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    div = infoView.findViewById(R.id.album_line);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    tv = (TextView) infoView.findViewById(R.id.album_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                if (infoYear != null && infoYear.length() > 0) {
                    div = infoView.findViewById(R.id.year_heading);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    div = infoView.findViewById(R.id.year_line);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    tv = (TextView) infoView.findViewById(R.id.year_text);
                    if (tv != null) {
                        tv.setText(infoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    div = infoView.findViewById(R.id.year_heading);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    div = infoView.findViewById(R.id.year_line);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    tv = (TextView) infoView.findViewById(R.id.year_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    div = infoView.findViewById(R.id.shoutcast_heading);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    div = infoView.findViewById(R.id.shoutcast_line);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    tv = (TextView) infoView.findViewById(R.id.shoutcast_text);
                    if (tv != null) {
                        tv.setText(infoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    div = infoView.findViewById(R.id.shoutcast_heading);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    div = infoView.findViewById(R.id.shoutcast_line);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    tv = (TextView) infoView.findViewById(R.id.shoutcast_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                if (infoDescription != null && infoDescription.length() > 0) {
                    div = infoView.findViewById(R.id.description_heading);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    div = infoView.findViewById(R.id.description_line);
                    if (div != null)
                        div.setVisibility(View.VISIBLE);
                    tv = (TextView) infoView.findViewById(R.id.description_text);
                    if (tv != null) {
                        tv.setText(infoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text is laid out;
                            // infoScrollY is 0 for a new dialog and the saved offset after
                            // recreation.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    div = infoView.findViewById(R.id.description_heading);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    div = infoView.findViewById(R.id.description_line);
                    if (div != null)
                        div.setVisibility(View.GONE);
                    tv = (TextView) infoView.findViewById(R.id.description_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Showing DIALOG_GETTING_TRACK_INFO is what starts the fetch. Live items use StreamTask unless
            // isNewHtml rejects the uri, assets use AssetInfoTask, and everything else uses
            // MetadataTask on the uri. Each listener replaces the progress dialog with DIALOG_TRACK_INFO.
            final AudioItem item = pendingItem;
            // A restored progress dialog comes through here again with the saved pendingItem, so
            // the fetch restarts after recreation; with no item the dialog is removed at the end.
            if (item != null) {
                if (item.type.isLive()) {
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        StreamTask.TrackCallback streamListener = new StreamTask.TrackCallback() {
                            @Override
                            public void onStreamInfo(final StreamInfo info) {
                                openTrackInfo(item, info);
                            }

                            @Override
                            public void onError(String uri, int responseCode) {
                                // A uri whose status page is no status line is not fetched again.
                                if (responseCode == StreamTask.NOT_A_NUMBER || responseCode == StreamTask.NOT_A_STATUS_LINE)
                                    lastBadHtml = uri;
                            }
                        };
                        StreamTask streamTask = new StreamTask(streamListener);
                        // Kept so cancelling the progress dialog can stop the stream request.
                        infoTask = streamTask;
                        streamTask.execute(item.uri);
                        return;
                    }
                    // A refused uri opens the dialog straight away with the title only.
                    openTrackInfo(item, StreamInfo.none());
                    return;
                }
                pendingItem = item;
                InfoCallback metadataListener = new InfoCallback() {
                    @Override
                    public void onTrackDetails(final TrackDetails info) {
                        // The task and item are cleared first, so a cancel arriving after the
                        // details does nothing.
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    infoTitle = item.title;
                                    // An unreadable file gives no details.
                                    infoArtist = info != null ? info.artist : "";
                                    infoAlbum = info != null ? info.album : "";
                                    infoYear = info != null ? info.year : "";
                                    infoDescription = item.description;
                                    infoShoutcast = "";
                                    infoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // Assets are opened inside the playlist folder when it is set. Example: folder
                // "shows/ep" and uri "a.mp3" give "shows/ep/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                    infoTask = assetTask;
                    try {
                        String path = item.uri;
                        String folder = playlist.folder;
                        String fullPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                        AssetFileDescriptor afd = getAssets().openFd(fullPath);
                        assetTask.execute(afd);
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened the dialog still appears, showing only the
                        // title and description.
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    infoTitle = item.title;
                                    infoArtist = "";
                                    infoAlbum = "";
                                    infoYear = "";
                                    infoDescription = item.description;
                                    infoShoutcast = "";
                                    infoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Every other non-live, non-asset item is read through MetadataTask on its uri.
                MetadataTask metadataTask = new MetadataTask(metadataListener);
                infoTask = metadataTask;
                metadataTask.execute(item.uri);
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track shows only when the service holds this list and it has a current
        // index; supportInvalidateOptionsMenu after connect and after a load reruns this check.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean is_current_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (is_current_playlist && index != -1)
                    visible = true;
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the group constant stored by setRingtoneAfterPermission. A grant
        // sets the sound for pendingPosition; a denial does nothing.
        switch (requestCode) {
            case CM_RINGTONE_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            case CM_NOTIFICATION_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CM_ALARM_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending fields are cleared for every code, the ones passed to super included.
        pendingRingtoneType = -1;
        pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads resume on restart only for expandable playlists.
        if (playlistExpandable) {
            AdManager.resumeAds();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The in-flight item is saved so onCreate marks track info pending and onPrepareDialog
        // restarts the fetch.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no offset
        // is written and onCreate falls back to 0.
        if (showingTrackInfo && infoView != null) {
            View root = infoView.findViewById(R.id.scrollview);
            if (root != null) {
                infoScrollY = root.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean(START_PROGRESS_KEY, refreshPending);
        outState.putBoolean(NEED_REFRESH_KEY, needsRefresh);
        outState.putBoolean(PLAYLIST_EXPAND_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        // The audio service is only bound here, with the START action; play requests are what
        // start it.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            // Starting as well as binding means the unbind in onStop does not by itself end the
            // service; BIND_IMPORTANT asks for it to be ranked at this activity's foreground
            // level.
            Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.preload("audio_cache.dat");
            cacheService.setCurrent("Podcast_1599917816_227bc8e51b_cache.dat");
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so registration stays paired across start and stop.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcast.registerReceiver(cacheReceiver, filter);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcast.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable lists are saved unless the manager is already saving; fixed lists come from
        // resources.
        if (playlistExpandable && !Podcast_1599917816_227bc8e51b_PlaylistManager.isSaving(this))
            savePlaylist();

        // The sync is cancelled before the services go away; its loop checks isCancelled before
        // each item.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }

        // The adapter drops the cache before unbinding, so rows stop reading a service that is
        // going away.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }

        // Called while cacheService still holds the bound instance, before it is nulled below.
        AudioCacheService.requestSave(this, cacheService);

        if (cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            localBroadcast.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again, and any refresh
        // progress is hidden.
        titleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // A value of -1 means no swatch color, and the earlier toolbar color is kept.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager's answers. LOADED and EXPANDED adopt the manager's current playlist;
     * NOT_LOADED asks for an expansion from resources; an ERROR with ERROR_EXPANDING hides the
     * refresh progress; SAVED needs nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out against the old playlist, before it is replaced: true when the
                // service has no list or holds the same one. Example: a service still without a
                // list gives true, and the loaded list is handed to it below.
                final boolean auto_play = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                // Read before playlist is replaced, so getShuffleMode returns the old list's mode
                // and the shuffle choice survives the reload, while repeat goes back to the
                // default.
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing first carries the service's current track into the new list before
                    // the rows are built, and the list is then saved.
                    syncWithServicePlaylist(playlist);
                    updateList();
                    savePlaylist();
                    if (auto_play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isAutoPlayOnLoad();
                    isDebugLogging();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored list could be loaded, so it is expanded from the resource arrays with
                // SAVE_AFTER_EXPANDING set.
                requestPlaylistExpand();
            } else if ("com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean auto_play = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Same steps as LOADED without the save, since the EXPAND request already
                    // asked for one; the refresh progress ends after this.
                    syncWithServicePlaylist(playlist);
                    updateList();
                    if (auto_play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                hideRefreshAction();
            } else if (!"com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent
                        .getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name outside PlaylistStatus;
                    // only ERROR_EXPANDING acts.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the rows in step with the cache: status changes and reloads of either cache file
     * redraw, a reload also resyncs, a deletion toasts when the uri is in this list, and errors
     * toast their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String action = intent.getAction();
            if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String from_uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (from_uri != null && from_uri.length() > 0 && playlist != null) {
                    playlist.indexOf(from_uri);
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED".equals(action)) {
                String from_uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (from_uri != null && from_uri.length() > 0) {
                    if (playlist != null && playlist.indexOf(from_uri) != -1)
                        Toast.makeText(Podcast_1599917816_227bc8e51b.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                // Only the two files this activity asks to load count; LOADED for any other file
                // name is ignored.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1599917816_227bc8e51b_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR".equals(action)) {
                final String error = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0)
                    Toast.makeText(Podcast_1599917816_227bc8e51b.this, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Updates the screen from service broadcasts about this list only. State changes redraw the
     * rows, position changes move the seek bar and time text, and errors show in the status line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignore broadcasts about other playlists.
            if (!isPlayingThisPlaylist())
                return;

            if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar a position broadcast changes nothing on screen.
                if (seekBar != null) {
                    final int pos = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.formatTime(pos));
                    return;
                }
                isDebugLogging();
            } else if ("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextShown();
            } else if (!"com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                if (error != null) {
                    setStatusText(error);
                }
            }
        }
    }

    // Brings the cache entries of the playlist in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void[] params) {
            // The UI thread replaces or clears these fields (onStop, onDestroy, a reloaded list)
            // while the loop may still run, so it reads each once.
            Playlist playlist = Podcast_1599917816_227bc8e51b.this.playlist;
            AudioCacheService cacheService = Podcast_1599917816_227bc8e51b.this.cacheService;
            AudioService audioService = Podcast_1599917816_227bc8e51b.this.audioService;
            int count;
            boolean changed = false;
            // Without a playlist and a bound cache service nothing is done and false is returned.
            if (playlist != null && cacheService != null) {
                // Both switches come from CachePrefs and are read once per run.
                boolean keep_downloaded = CachePrefs.isAutoCacheEnabled();
                boolean auto_download = CachePrefs.isAutoDownloadEnabled();
                // With the service bound, entries are reconciled and the service's current item is
                // marked; without it only pinned and downloaded entries are reconciled.
                if (audioService != null) {
                    boolean same_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list same_playlist is false, which already
                    // rules out both uses of current_item below.
                    AudioItem current = same_playlist ? audioService.getCurrentItem() : AudioItem.none();
                    count = playlist.size();
                    changed = false;
                    // Cancellation is checked before each item, so the cancel from onStop ends the
                    // loop at the next item.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        boolean current_item = item.matches(current);
                        if (cacheService.contains(uri)) {
                            CacheItem cache_item = cacheService.getItem(uri);
                            // A pinned entry stays pinned only while auto-cache is on and its file
                            // exists; otherwise it is unpinned. Example: with auto-cache off every
                            // pinned entry in the list is unpinned.
                            if (cache_item.pinned) {
                                if (!(keep_downloaded && isCachedFileValid(cacheService, cache_item.fileName))) {
                                    cacheService.setKeep(uri, false);
                                    changed = true;
                                }
                            } else if (cache_item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (keep_downloaded && isCachedFileValid(cacheService, cache_item.fileName)) {
                                    cacheService.setKeep(uri, true);
                                } else {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheStatus status = cache_item.status;
                            // With auto-download on, QUEUED downloadable non-live items are
                            // downloaded; a PLAYING or STREAMING entry that is not the service's
                            // current item becomes STOPPED.
                            if (auto_download && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    cacheService.download(item.uri, false);
                                }
                            } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                    && (!same_playlist || !current_item)) {
                                cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused; in any other state it is left as is.
                        if (same_playlist && current_item) {
                            CacheItem.CacheStatus new_status;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    new_status = CacheItem.CacheStatus.STREAMING;
                                } else {
                                    new_status = CacheItem.CacheStatus.PLAYING;
                                }
                            } else {
                                if (!audioService.isPaused())
                                    continue;
                                new_status = CacheItem.CacheStatus.PAUSED;
                            }
                            cacheService.setStatus(uri, new_status);
                            changed = true;
                        }
                    }
                } else {
                    count = playlist.size();
                    changed = false;
                    // Same pin and download rules as above, without the playback marks.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        if (cacheService.contains(uri)) {
                            CacheItem cache_item = cacheService.getItem(uri);
                            if (cache_item.pinned) {
                                if (keep_downloaded && isCachedFileValid(cacheService, cache_item.fileName))
                                    continue;
                                cacheService.setKeep(uri, false);
                            } else {
                                if (cache_item.status != CacheItem.CacheStatus.DOWNLOADED)
                                    continue;
                                if (keep_downloaded && isCachedFileValid(cacheService, cache_item.fileName)) {
                                    cacheService.setKeep(uri, true);
                                } else {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // A cancelled run, an unchanged cache or a missing list leaves the rows alone.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
