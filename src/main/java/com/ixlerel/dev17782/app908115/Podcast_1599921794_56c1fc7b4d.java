/*
 * Shows a podcast's episodes in a RecyclerView and drives playback and download state through two
 * bound services, an AudioService and an AudioCacheService. onCreate builds the playlist from
 * resource arrays, or asks the playlist manager service to load or expand a saved JSON playlist;
 * that result comes back by local broadcast to PlaylistManagerReceiver. onStart binds both
 * services and registers four local receivers, and onStop undoes each of them. Once a service
 * connects, CacheSyncTask reconciles each item's cache status off the main thread. Context menu
 * entries are routed by group id to play, stream, download, rewind, delete, share, track info and
 * ringtone actions.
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
import java.util.Date;

/**
 * The podcast activity
 *
 */
public class Podcast_1599921794_56c1fc7b4d
        extends AndromoActivity
        implements View.OnClickListener,
        EpisodeAdapter.EpisodeClickListener,
        EpisodeAdapter.EpisodeContextMenuListener,
        TrackInfoCallback.ActionListener,
        TrackInfoCallback.PlaylistUpdateListener
{

    /**
     * Used as the analytics activity type and, lowercased, as the stem of buildEventName, so
     * "Podcast" becomes "podcast_event".
     */
    private static final String PODCAST_TITLE = "Podcast";

    /**
     * Ids for the managed dialog path of showDialog, onCreateDialog and onPrepareDialog: 2 shows
     * the gathered track details, and 3 shows an indeterminate progress dialog while those details
     * are being fetched.
     */
    static final int DIALOG_ID_TRACK_INFO = 2;
    static final int DIALOG_ID_GET_TRACK_INFO = 3;

    /**
     * Static, so it is shared by every instance of this activity; when false, onEpisodeContextMenu
     * leaves out the download and download-and-play entries (groups 11 and 12) but still offers
     * cancel and stream.
     */
    private static boolean cacheMenuEnabled = true;

    /**
     * Shared static helper that isParentReachable asks, with the key "material", whether parent
     * navigation is available from this screen.
     */
    private static AndromoActivity.NavigationHelper themeHelper = new AndromoActivity.NavigationHelper();

    /**
     * Assigned in onCreate and then read by the receivers, the service callbacks, onStop and
     * playTrack, which fetch its adapter without checking the view itself for null, so they rely
     * on onCreate having run first.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    protected String getActivityTypeForAnalytics() { return PODCAST_TITLE; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1599921794_56c1fc7b4d_activity_title);
    }

    /**
     * Builds the event name from PODCAST_TITLE; lowercasing "Podcast" and appending "_event" gives
     * "podcast_event".
     */
    private static String buildEventName() {
        return PODCAST_TITLE.toLowerCase() + "_event";
    }

    // Activity index used for the fallback share text
    int fallbackIndex = -1;

    // Last status text shown under the track title
    private String statusText;
    /**
     * Found lazily by setTrackTitle; onStop and playTrack set it back to null, so the next
     * setTrackTitle looks the view up again in the current layout.
     */
    private TextView titleView;

    // Swatch color reported for the toolbar
    private int toolbarColor;

    /**
     * May be null until a load finishes, so most handlers check it first. onCreate may build it
     * from resources, the manager broadcasts replace it, and onServiceConnected swaps in the
     * service's own instance when both describe the same playlist.
     */
    private Playlist playlist;
    /**
     * Taken from the binder in audioServiceConnection. onServiceDisconnected only clears
     * serviceBound, so this reference survives until onDestroy sets it to null.
     */
    private AudioService audioService;
    /**
     * Taken from the binder in cacheServiceConnection and set to null in onStop right after
     * unbinding, so a null value here means no cache is bound and callers fall back to sending
     * intents.
     */
    private AudioCacheService audioCacheService;

    /**
     * The most recently started sync task, kept so onStop can cancel it and drop the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * autoPlayPending is true only on a fresh launch that did not come from a notification;
     * pendingAutoPlayTrack holds the AutoPlayTrack extra, or -1. Whichever of onServiceConnected
     * and updateAdapter first sees both a playlist and a service consumes them.
     */
    private boolean autoPlayPending;
    private int pendingAutoPlayTrack = -1;

    /**
     * Set to true in onRetainCustomNonConfigurationInstance and reset to false in every onPause.
     */
    private boolean retainingInstance;

    /**
     * Found lazily by setCurrentTimeText. blinkState is flipped on each run of blinkTask and
     * decides whether the time view is shown or hidden next.
     */
    private TextView currentTimeView;
    private SeekBar progressBar;
    private boolean blinkState = false;

    // The toast shown when switching repeat mode
    private Toast toast = null;

    private int lastPositionX = -536870913;
    private int lastPositionY = -536870913;

    // Menu items we need later
    private MenuItem refreshMenuItem;

    /**
     * Each bound/connecting pair keeps onStart from issuing a second bindService while one is
     * still in flight or already active; onStop resets both flags of a pair after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    private boolean cacheConnecting;

    /**
     * Refreshed from PodcastPreferences at every onStart, so a change made on the preferences
     * screen takes effect when the user returns.
     */
    private PlaybackMode playMode = PlaybackMode.STREAM;

    // The options for system wide features
    private boolean ringtoneEnabled = false;
    /**
     * Feature switches for the context menu. ringtoneEnabled, notificationEnabled and alarmEnabled
     * gate groups 1 to 3 in onContextItemSelected, shareEnabled both adds and handles group 4, and
     * shareMenuVisible decides whether the toolbar share item is kept.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    /**
     * The ringtone request code (1 ringtone, 2 notification, 3 alarm) and item index carried
     * across the trip to the system write-settings screen or the permission dialog; -1 means
     * nothing is pending, and every cancel, denial or completion resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;

    // Is the refresh item shown?
    private boolean refreshNeeded;

    // Should the refresh progress start once the menu item exists?
    private boolean startProgressWhenReady;

    /**
     * Every receiver of this activity goes through this manager: registered in onStart and
     * unregistered in onStop.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Each is non-null only while registered. onStart creates one only when the field is null and
     * onStop unregisters and nulls it, so a receiver is never registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    // When loading tracks from the folder specified in a file, this will
    // be true
    private boolean playlistExpandable;

    // The track info dialog
    private View infoDialogView;
    /**
     * Compared by isNewHtml: a live item whose uri equals this value skips the stream query and
     * shows its info with StreamInfo.none(). It is saved and restored with the instance state;
     * volatile makes a write from another thread visible here.
     */
    volatile String lastBadHtml;

    // Item whose track info is being fetched
    AudioItem pendingTrackItem;

    /**
     * The running info fetch (a StreamTask, AssetInfoTask or MetadataTask). It is cancelled when
     * the progress dialog is cancelled or in onDestroy, and showTrackInfo clears it when a result
     * arrives.
     */
    BackgroundTask infoTask;

    /**
     * State of the track info dialog: setTrackInfo fills the text fields, onPrepareDialog writes
     * them into the view, and onSaveInstanceState and onCreate carry them, with the scroll offset
     * and the showing flag, across recreation so the dialog can be rebuilt.
     */
    int infoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Set to null when the cache service disconnects.
     */
    private CacheSnapshot cacheSnapshot;

    /**
     * Created with the no-argument constructor while the activity's fields are initialised, so it
     * posts to the main thread; showTrackInfo and the info failure paths use it to run their
     * dialog work there.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Set to the default display's rotation at the end of onCreate; stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
        // Delegates to the shared helper with the "material" key.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Inflates audio_main, the layout that supplies the views later found by id, such as recycler,
     * track_title, time_current and contentAdLayout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before onStart registers receivers through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1599921794_56c1fc7b4d_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize lets the RecyclerView skip re-measuring itself when adapter contents
        // change, which fits the frequent notifyDataSetChanged calls below.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True while the track info dialog is shown or its info is being fetched
        boolean busyWithTrackInfo;
        // On recreation, restore the info dialog state, status text and refresh flags.
        // busyWithTrackInfo also becomes true when a fetch item was saved, even if no dialog was
        // showing, and it later shortens the playlist's max age to 0.
        if (savedInstanceState != null) {
            busyWithTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = busyWithTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                busyWithTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status text is put back into the title view at once; otherwise it only
            // changes on a service error broadcast or a later setTrackTitle call.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            busyWithTrackInfo = false;
        }

        Intent intent = getIntent();
        boolean fromNotification;
        // A null intent leaves pendingAutoPlayTrack at its default of -1 and counts as not coming
        // from a notification.
        if (intent != null) {
            // A missing extra gives -1, which means no particular track was requested. A
            // recreation does not request it again.
            pendingAutoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Example: a first launch from the launcher gives true and later plays track 0; a launch
        // from a notification or a rotation gives false, so whatever the service is playing is not
        // restarted.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // Only decide how to build the playlist when the manager is not already loading one;
        // otherwise its pending broadcast will supply it.
        if (!Podcast_1599921794_56c1fc7b4d_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1599921794_56c1fc7b4d_track_types,
                    R.array.Podcast_1599921794_56c1fc7b4d_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // 86400000 ms is 24 hours. It is sent as the maximum age when no track info is
                // involved and 0 when the info dialog was showing or a fetch was pending.
                long maxAge = !showingTrackInfo && !busyWithTrackInfo ? 86400000L : 0L;
                // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast;
                // PlaylistManagerReceiver adopts the loaded playlist or falls back to
                // expandPlaylist.
                Intent loadIntent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.LOAD",
                        null, this, Podcast_1599921794_56c1fc7b4d_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME",
                        "Podcast_1599921794_56c1fc7b4d_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // Create simple playlist from the resources
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Podcast_1599921794_56c1fc7b4d/podcast_playlist_7";
                Playlist.PlaylistExpander resourceBuilder = builder.withResources(this,
                        R.array.Podcast_1599921794_56c1fc7b4d_track_files,
                        R.array.Podcast_1599921794_56c1fc7b4d_track_titles,
                        R.array.Podcast_1599921794_56c1fc7b4d_track_descriptions,
                        R.array.Podcast_1599921794_56c1fc7b4d_track_types);
                resourceBuilder.ordering = Playlist.Ordering.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.episodeClassName = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d_Episode";
                playlist = resourceBuilder.build();
                // Creates the adapter now; audioCacheService is still null because binding happens
                // later in onStart, so the cache is attached when the cache service connects.
                updateAdapter();
            }
        } else {
            // The manager is already loading, for example after a rotation. The flags are
            // recomputed only on a fresh start, since a restored bundle already holds them.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1599921794_56c1fc7b4d_track_types,
                        R.array.Podcast_1599921794_56c1fc7b4d_track_files);
            }
            // If an expansion is still running, show the refresh spinner again; when the menu does
            // not exist yet this only sets startProgressWhenReady.
            if (Podcast_1599921794_56c1fc7b4d_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

        // getSystemService is cast to WindowManager directly; only a null display is guarded.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When sharing is on, the share item is pinned to the toolbar with its icon; otherwise it
        // is removed from the inflated menu.
        if(shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if(shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if(shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when refreshNeeded is set (expandable playlists), and
        // stored so the refresh animation methods can expand or collapse its action view. A start
        // that was requested before the menu existed is carried out here.
        if(refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Passes the inflater and true to the base class's three-argument overload after this menu
        // is set up.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to item is visible only when the service holds the same playlist and that
        // playlist has a current index; a missing playlist or service hides it.
        MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoMenuItem != null) {
            boolean visible = false;
            if(playlist != null && audioService != null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                visible = isSame && (index != -1);
            }
            gotoMenuItem.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the episode screen at the current index, passing the playlist through the
            // manager's static setter. If any check fails, control falls through to the
            // no-current-track toast.
            case R.id.goto_current_track:
                if(playlist != null && audioService != null) {
                    boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if(isSame && (index != -1)) {
                        Intent intent = new Intent(Podcast_1599921794_56c1fc7b4d.this, Podcast_1599921794_56c1fc7b4d_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);

                        Podcast_1599921794_56c1fc7b4d_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        consumed = true;
                        break;
                    }
                }
                // Reached when the playlist or service is missing, or when the service holds
                // another playlist or no index is current.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            // The list position is saved first so restoreScrollPosition, called from updateAdapter
            // when the expanded playlist arrives, returns the user to the same row.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;
            // The menu repeat entries pass a null message, so unlike the repeat indicator button
            // they show no toast.
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            // Shuffle changes from the menu are set on the local playlist only and are not sent to
            // the service.
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if(playlist != null) {
                    playlist.shuffleMode = shuffleMode;
                    consumed = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if(playlist != null) {
                    playlist.shuffleMode = shuffleMode;
                    consumed = true;
                }
                break;
            }

            // Stopping goes through a service intent built from the service's own stop action; the
            // item counts as handled even when no service is bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                consumed = true;
                break;
            case R.id.share: {
                // The message is built in three tiers: the service's now-playing text plus the
                // current item's uri; else describeTrack of the local current item; else the label
                // at fallbackIndex. Example: now playing "Ep 1" with uri "a.mp3" gives the
                // listening_to text for "Ep 1" followed by " a.mp3".
                String message = "";

                if(audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();

                    // Empty now-playing text, or text equal to the no_track string, adds no title,
                    // so only the uri may remain.
                    if((title != null) && (title.length() > 0) &&
                            !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if(currentItem != null) {
                        if(message.length() > 0) message = message + " ";
                        message = message + currentItem.uri;
                    }
                } else if(playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeTrack(playlist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ActivityHelper.getLabel(Podcast_1599921794_56c1fc7b4d.this, fallbackIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
                consumed = true;
                break;
            }
            default:
                break;
        }

        // Items not handled here, and unknown ids, go to the base class.
        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int position) {
        // -1 means no swatch color was found, so the previous toolbar color is kept.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
        }
    }

    private void setTrackTitle(String s) {
        // The text is stored before the view lookup so onSaveInstanceState preserves it even when
        // the view is missing.
        statusText = s;
        if(titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if(titleView != null) {
            titleView.setText(s);
        }
    }

    private void setCurrentTimeText(String text) {
        // Like setTrackTitle, it finds the view once and does nothing if the layout has no
        // time_current view.
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Restore the saved scroll position of the list
     */
    private void restoreScrollPosition() {
        // Reads the "listIndex" written by saveListPosition; with nothing saved it scrolls to
        // position 0, the top.
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref == null)
            return;
        int position = pref.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * @return true if the user is currently playing a track on the current playlist
     */
    private boolean isPlayingThisPlaylist() {
        // True only when both the service and the playlist exist and the service holds the same
        // playlist; prev, next and the service receiver use it to decide whether to talk to the
        // service.
        return (audioService != null) &&
                (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The mode is taken from the local playlist first, then from the service, and otherwise
        // defaults to SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private static Playlist.RepeatMode getRepeatMode() {
        // Always OFF, so every loaded or expanded playlist starts with repeat off whatever
        // REPEAT_MODE is stored.
        return Playlist.RepeatMode.OFF;
    }

    // Playlist logic
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Applies the mode to both the service and the local playlist, so they agree even while
        // the service plays this playlist.
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if(playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Save the current mode locally only
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev17782.app908115.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously on the calling thread and returns once the file is
                // written.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if(message != null && message.length() > 0){
                // A single toast is reused, so quick repeated taps replace its text instead of
                // queueing several toasts.
                if(toast == null) {
                    toast = Toast.makeText(Podcast_1599921794_56c1fc7b4d.this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            // Dispatches on the view id of the player controls; a null view or an unknown id does
            // nothing.
            int id = v.getId();

            if(id == R.id.play) {
                if (audioService != null) {
                    // The service receives this playlist and player type 2 before the play intent,
                    // the same type this activity sets everywhere it hands over a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            } else if(id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }

            } else if(id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }

            } else if(id == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the local cursor moves and the list redraws so the highlighted
                // row follows it.
                if(isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            Podcast_1599921794_56c1fc7b4d.this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if(id == R.id.next) {
                if(isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            Podcast_1599921794_56c1fc7b4d.this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if(id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL toggles to SEQUENTIAL; only the local playlist is
                // changed, and a toast confirms the new state.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                String message;
                if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                if(playlist != null) {
                    playlist.shuffleMode = shuffleMode;
                }
                if(toast == null) {
                    toast = Toast.makeText(Podcast_1599921794_56c1fc7b4d.this, "", Toast.LENGTH_SHORT);
                }
                toast.setText(message);
                toast.show();

            } else if(id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step with a
                // toast. With no playlist the mode reads as OFF, so a tap sets ONE_TRACK on the
                // service only.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(repeatMode) {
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
            }
        }
    }

    /* Get the human-readable name of the ringtone type */
    private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to their display names; any other value throws
        // IllegalArgumentException, and the callers here pass only these three.
        int nameRes;

        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(nameRes);
    }

    // Hands the selected item to the service that saves and sets the ringtone
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        // Checks run in order and each failure shows a toast and returns: external storage
        // mounted, a playlist, a valid index, not a live stream, and a phone radio when the type
        // is TYPE_RINGTONE.
        boolean externalStorageWrite = isExternalStorageMounted();

        if(!externalStorageWrite) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG
            ).show();
            return; // cannot write ringtone without external storage
        }

        if(playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        // An invalid index leaves item null, which ends in the could-not-get-selected-item toast.
        if(playlist.isValidIndex(itemIndex)) {
            item = playlist.getItem(itemIndex);
        }

        if(item != null) {
            // A live stream cannot be set as a ringtone
            if(item.type.isLive()) {
                Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            // Can't set ringtones on devices without a phone radio, only notifications/alarms
            boolean hasPhoneRadio = hasPhoneRadio();
            if(!hasPhoneRadio && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            // The item, the playlist folder and the ringtone type travel as extras, so the service
            // can locate the audio relative to that folder.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(!"com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A cache status change only redraws the rows so their download state is shown afresh.
            if("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

                if((uri != null) && (uri.length() > 0) && (playlist != null)) {
                    playlist.indexOf(uri);
                }

            } else if("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

                if((uri != null) && (uri.length() > 0) && (playlist != null)) {
                    int index = playlist.indexOf(uri);

                    if (index != -1) {
                        Toast.makeText(Podcast_1599921794_56c1fc7b4d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                if ((fileName != null) &&
                        (fileName.equals("audio_cache.dat") ||
                         fileName.equals("Podcast_1599921794_56c1fc7b4d_cache.dat"))
                ) {
                    startCacheSyncTask();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1599921794_56c1fc7b4d.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // updateService decides whether the new playlist is pushed to the service. It turns
            // false when there is no service, or when the service holds a non-null playlist that
            // is a different one, so another playlist being played is not replaced.
            boolean updateService = true;

            if ("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    updateService = false;
                }

                // Repeat is reset to OFF, while shuffle is read before the swap and so comes from
                // the playlist being replaced.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands over the loaded playlist through its static getter, not
                // through the broadcast.
                Playlist loaded = Podcast_1599921794_56c1fc7b4d_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Order matters: the service's current index and playback state are merged in
                    // first, then the list is rebuilt, then the merged playlist is saved.
                    setPlaylistFromService(playlist);
                    updateAdapter();
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // The options menu is rebuilt so the go-to-current-track item reflects the new
                    // playlist.
                    supportInvalidateOptionsMenu();
                }
                return;
            }

            if ("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                expandPlaylist();
                return;
            }

            if ("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a loaded playlist, except that it is not saved here, because
                // expandPlaylist already asked the manager to save after expanding, and the
                // refresh spinner is stopped.
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expanded = Podcast_1599921794_56c1fc7b4d_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setPlaylistFromService(playlist);
                    updateAdapter();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // The spinner stops even when the manager returned no playlist.
                stopRefreshAnimation();
                return;
            }

            // Only the ERROR action passes this test; PlaylistStatus.valueOf throws
            // IllegalArgumentException for a status name it does not know.
            if (!"com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        // A failed expansion stops the spinner; other error statuses are ignored
                        // here.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private String describeTrack(AudioItem item) {
        // With a title the result is "title (artist, album, date) uri", keeping only the parts
        // present. Example: title "Ep", artist "A", no album, year text for a date gives "Ep (A,
        // <date>) uri". Without a title only the uri is used.
        String track = "";

        if(item != null) {
            String title = item.title;
            if((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.date;

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                String description = title;

                if(hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if(hasArtist) {
                        description += artist;
                        if(hasAlbum) {
                            description += ", " + album;
                        }
                        if(hasYear) {
                            // The date text is parsed by DateParser and shown as an abbreviated
                            // date in the user's locale.
                            Date date = DateParser.parse(year);
                            description += ", " + DateUtils.formatDateTime(Podcast_1599921794_56c1fc7b4d.this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if(hasAlbum) {
                        description += album;
                        if(hasYear) {
                            Date date = DateParser.parse(year);
                            description += ", " + DateUtils.formatDateTime(Podcast_1599921794_56c1fc7b4d.this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if(hasYear) {
                        Date date = DateParser.parse(year);
                        description += DateUtils.formatDateTime(Podcast_1599921794_56c1fc7b4d.this, date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }

                // description always holds at least the title here, so a single space separates it
                // from the uri.
                track = ((description.length() > 0) ? description + " " : description) + item.uri;

            } else if((item.uri != null) && item.uri.length() > 0) {
                track = item.uri;
            }
        }

        // The track text is always wrapped in the listening_to format string, even when it is
        // empty.
        return getString(R.string.listening_to, track);
    }

    /**
     * Shows the dialog for requesting to be allowed to write settings
     *
     * @param requestCode the operation being completed
     * @param itemIndex the index of the selected item
     */
    private void requestWriteSettingsPermission(final int requestCode, final int itemIndex) {
        // The code and index are stored before the dialog opens, so onActivityResult can resume
        // the same request after the system settings screen returns.
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // OK opens the system write-settings page for this package with request
                        // code 50, which onActivityResult matches.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev17782.app908115"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Cancel, any other button or dismissing the dialog clears the pending
                        // request so a later result is not acted on.
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        };

        showPermissionRationale(getString(R.string.write_settings_permission_request), buttonListener, cancelListener);
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener that tells them apart by the which argument; the cancel
        // listener covers back-press or an outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .setNegativeButton(android.R.string.cancel, buttonListener)
                        .setOnCancelListener(cancelListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Check if it was for writing and we can now write settings. Proceed if possible
        if(requestCode == 50) {
            // If the permission is now granted, the saved request resumes at the storage
            // permission step; a denial clears it.
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    setRingtoneWithPermission(pendingRequestCode, pendingItemIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        // The base class still sees every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canWriteSettings() {
        boolean canWrite = false;

        // Writing system settings needs a runtime grant only from API 23 (M); older versions
        // always allow it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }

        return canWrite;
    }

    /**
     * Sets the ringtone once the storage permission is granted, asking for it if needed
     */
    private void setRingtoneWithPermission(int requestCode, int itemIndex) {
        // Second step of the chain: after write-settings access, the storage permission is
        // required. The pending values are set again because this method is also entered directly
        // from the context menu.
        pendingRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permission != PackageManager.PERMISSION_GRANTED) {

            // When the system says a rationale should be shown, the request waits for the user's
            // OK; otherwise permission is requested at once, with the ringtone code as the request
            // code.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                // Reads pendingRequestCode at the moment the button is pressed,
                                // which is the code stored above.
                                ActivityCompat.requestPermissions(Podcast_1599921794_56c1fc7b4d.this, permissions, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                };

                showPermissionRationale(getString(R.string.file_save_permission_request), buttonListener, cancelListener);
            } else {
                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            // With the permission already granted, the request code maps to a ringtone type (1
            // ringtone, 2 notification, 3 alarm) and the pending request is cleared.
            switch(requestCode) {
                case 1:
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The item index comes from pendingItemIndex, since the system callback only returns the
        // request code. Codes other than 1 to 3 go to the base class.
        switch(requestCode) {
            case 1:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every result, including denials and unrelated codes.
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String description) {
        // The PLAY intent carries the track index, player type, playlist id, the manager's action
        // prefix and an optional title for the service.
        Intent playIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null,
                context, AudioService.class);
        playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", index);
        playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1599921794_56c1fc7b4d_PlaylistManager.getActionPrefix());

        if (description != null && !description.isEmpty()) {
            playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TITLE", description);
        }

        // The service also gets a PendingIntent that starts the manager loading this playlist's
        // JSON file. A fresh id from UniqueIdGenerator gives each PendingIntent its own request
        // code so the system does not match it to an earlier one with the same intent.
        Intent playlistLoadIntent = Podcast_1599921794_56c1fc7b4d_PlaylistManager.createLoadIntent(context,
                "Podcast_1599921794_56c1fc7b4d_playlist.json");
        PendingIntent playlistLoadPendingIntent = PendingIntent.getService(context,
                UniqueIdGenerator.nextId(), playlistLoadIntent, 0);
        playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_LOAD_INTENT", playlistLoadPendingIntent);
        return playIntent;
    }

    static PendingIntent createServicePendingIntent(Context context, Playlist playlist, int index, String description, int requestCode) {
        // Wraps the play intent so the cache service can start playback when a download finishes;
        // the caller picks a unique request code for the same matching reason.
        Intent playIntent = buildPlayIntent(context, playlist, index, description);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts about any other playlist are dropped, so this screen only mirrors
            // playback of its own playlist.
            boolean isSame = Podcast_1599921794_56c1fc7b4d.this.isPlayingThisPlaylist();
            if(!isSame) {
                // Ignore broadcasts about other playlists
                return;
            }

            if("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);

                // A state change redraws every row so the play and pause indicators move.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored once onStop has cleared the progress bar.
                if(progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);

                    progressBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
                }

            } else if("com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action)) {
                // A service error message replaces the track title and, through setTrackTitle, is
                // kept for instance state.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on each start so a preference change made elsewhere applies when the user returns.
        playMode = PodcastPreferences.getPlaybackMode(this);

        // Bind to the service
        if(!serviceBound && !serviceBinding) {
            // serviceBinding is set before bindService so a second onStart before the connection
            // arrives does not bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to the cache service
        if(!cacheBound && !cacheConnecting) {
            cacheConnecting = true;
            // The cache service is started and then bound, so it keeps running after onStop
            // unbinds until it stops itself. The intent targets the application context.
            Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if(cacheBound && audioCacheService != null) {
            audioCacheService.preload("audio_cache.dat");
            audioCacheService.setCurrent("Podcast_1599921794_56c1fc7b4d_cache.dat");
        }

        // Register receivers
        if(audioCacheReceiver == null) {
            IntentFilter audioCacheFilter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();

            if(audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }
        if(audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if(setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if(playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        // True only when external storage is mounted read-write.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasPhoneRadio() {
        // A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE reports none.
        boolean hasPhoneRadio = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if(telephonyManager != null) {
            if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhoneRadio = false;
            }
        }

        return hasPhoneRadio;
    }

    /**
     * Show the refresh progress, or remember to do so once the menu item exists
     */
    private void startRefreshAnimation() {
        // If the menu has not been built yet, the start is deferred through startProgressWhenReady
        // and carried out by onCreateOptionsMenu.
        if(refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // The deferred flag is cleared even when no item exists, so a later menu build does not
        // start the spinner.
        if(refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // Service connections and update tasks

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder holds a reference to the service, read with get(); a null result is
            // checked below before the playlist is handed over.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            if((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service takes this playlist. If the service already holds the same
                // playlist, its instance is adopted so current index and playback state are
                // shared, and the adapter is pointed at it.
                if((servicePlaylist == null) || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCacheAvailable(true);
                } else {
                    boolean isSame = playlist.isSamePlaylist(servicePlaylist);
                    if(isSame) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setCacheAvailable(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Cache state is reconciled once the service, and with it the current item, is
                // known.
                startCacheSyncTask();

                // An explicitly requested track takes priority over the first-track auto-play;
                // both flags are cleared so updateAdapter does not start playback again.
                if(pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if(autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Runs whether or not a playlist exists, so the go-to item's visibility is
            // re-evaluated.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }

    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;

            // The shared audio_cache.dat is preloaded first, then this podcast's cache file is
            // made current; onStart repeats the same pair when already bound.
            audioCacheService.preload("audio_cache.dat");
            audioCacheService.setCurrent("Podcast_1599921794_56c1fc7b4d_cache.dat");

            // The service is told the cache is available only when it is playing this playlist.
            if(audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setCacheAvailable(true);
            }
            // The adapter may not exist yet; updateAdapter attaches the cache when it creates it.
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            startCacheSyncTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The adapter drops the cache so rows do not read a service that is no longer bound.
            cacheBound = false;
            cacheSnapshot = null;

            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    // Blinks the current time view
    private BlinkHelper blinkTask = new BlinkHelper(new Runnable() {
        @Override
        public void run() {
            // Each run flips the time view between visible and invisible; how often it runs is set
            // by BlinkHelper.
            if (currentTimeView != null) {
                if (blinkState) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });

    // Updates the progress bar once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A position of -1 is written to the bar as is and the text shows "0:00". The runnable
            // re-posts itself every 1000 ms through the progress bar only while the service
            // reports playing.
            if (audioService != null) {
                if (progressBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        progressBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        progressBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(Podcast_1599921794_56c1fc7b4d.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private boolean cacheFileExists(AudioCacheService audioCacheService, String fileName) {
        // False when there is no cache service or the file name is null or empty; otherwise checks
        // whether the cached file exists at the service's path for it.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * The main task that syncs the cache states with the playlist.
     *
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The playlist and both services are copied into locals once, so the whole pass works
            // on one consistent set even if the fields change meanwhile.
            Playlist currentPlaylist = playlist;
            // Read once: onStop and onDestroy null these fields on the main thread while this runs.
            AudioCacheService audioCacheService = Podcast_1599921794_56c1fc7b4d.this.audioCacheService;
            AudioService audioService = Podcast_1599921794_56c1fc7b4d.this.audioService;
            boolean changed = false;
            if((currentPlaylist != null) && (audioCacheService != null)) {
                // Auto-caching decides whether downloaded files stay kept; auto-download decides
                // whether queued items are resumed.
                boolean enabled = CachePrefs.isAutoCacheEnabled();
                boolean keepQueued = CachePrefs.isAutoDownloadEnabled();

                if(audioService != null) {
                    boolean playlistActive = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, AudioItem.none() stands in as the
                    // current item, so no row matches as the most recent one.
                    AudioItem mostRecentItem = playlistActive ? audioService.getCurrentItem() : AudioItem.none();

                    int count = currentPlaylist.size();

                    // Go through the cache to see if each item in the playlist is cached
                    for(int itr = 0; (itr < count) && !isCancelled(); ++itr) {
                        AudioItem item = currentPlaylist.getItem(itr);

                        if(item != null) {
                            String uri = item.uri;
                            boolean recent = item.matches(mostRecentItem);

                            if(audioCacheService.contains(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);

                                // A kept item loses its keep flag when caching is off or its file
                                // is gone. A downloaded item that is not kept becomes kept if the
                                // file exists and caching is on, otherwise it is reset to NONE;
                                // that branch always counts as a change.
                                if(cacheItem.pinned) {
                                    if(!(enabled && cacheFileExists(audioCacheService, cacheItem.fileName))) {
                                        audioCacheService.setKeep(uri, false);
                                        changed = true;
                                    }
                                } else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if(enabled && cacheFileExists(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setKeep(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Queued downloads restart only with auto-download on and only for
                                // downloadable items that are not live streams.
                                if(keepQueued && (cacheStatus == CacheItem.CacheStatus.QUEUED)) {
                                    // Try to resume the download if the item was queued
                                    if(item.isDownloadable() && !item.type.isLive()) {
                                        audioCacheService.download(item.uri, false);
                                    }
                                } else if(((cacheStatus == CacheItem.CacheStatus.PLAYING) ||
                                        (cacheStatus == CacheItem.CacheStatus.STREAMING)) &&
                                        (!playlistActive || !recent)) {
                                    // The item appears to be playing, but the current track isn't,
                                    // so go to the stopped state
                                    audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item gets its status from the live player:
                            // STREAMING or PLAYING while playing, PAUSED while paused; a stopped
                            // player changes nothing here.
                            if(playlistActive && recent) {
                                if(audioService.isPlaying()) {
                                    CacheItem.CacheStatus status = audioService.isStreaming() ?
                                            CacheItem.CacheStatus.STREAMING :
                                            CacheItem.CacheStatus.PLAYING;
                                    audioCacheService.setStatus(uri, status);
                                    changed = true;
                                } else if(audioService.isPaused()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the keep flags are reconciled. The continue
                    // statements skip items that already agree, so changed is set only after a
                    // real write.
                    int count = currentPlaylist.size();

                    for(int itr = 0; (itr < count) && !isCancelled(); ++itr) {
                        AudioItem item = currentPlaylist.getItem(itr);

                        if(item != null) {
                            String uri = item.uri;

                            if(audioCacheService.contains(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);

                                if(cacheItem.pinned) {
                                    if(enabled && cacheFileExists(audioCacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setKeep(uri, false);
                                } else {
                                    if(cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if(enabled && cacheFileExists(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setKeep(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        // On the main thread, refresh the list if anything changed
        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task, or one that changed nothing, leaves the list alone.
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void savePlaylist() {
        // The playlist is handed to the manager through its static setter before the service
        // starts, so the manager reads the current instance.
        Intent saveIntent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.SAVE", null,
                this,
                Podcast_1599921794_56c1fc7b4d_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME",
                "Podcast_1599921794_56c1fc7b4d_playlist.json");
        Podcast_1599921794_56c1fc7b4d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Ask the playlist manager to expand the playlist from the resources.
     */
    private void expandPlaylist() {
        // The expand intent targets the application context. The manager's current playlist is set
        // to a template built with the same folder, ordering, modes and episode class as the
        // resource path in onCreate.
        Intent expandIntent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1599921794_56c1fc7b4d_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

        builder.folder = "Podcast_1599921794_56c1fc7b4d/podcast_playlist_7";
        builder.ordering = Playlist.Ordering.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.episodeClassName = "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d_Episode";

        Podcast_1599921794_56c1fc7b4d_PlaylistManager.setCurrentPlaylist(builder.build());

        // The manager gets the four parallel resource array ids, the JSON file name, and a request
        // to save after expanding; its result returns as PLAYLIST_EXPANDED.
        expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1599921794_56c1fc7b4d_track_files);
        expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1599921794_56c1fc7b4d_track_titles);
        expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1599921794_56c1fc7b4d_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1599921794_56c1fc7b4d_track_types);
        expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", "Podcast_1599921794_56c1fc7b4d_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshAnimation();
    }

    private void updateAdapter() {
        // Called before onCreate has a view only through a broadcast; without the view there is
        // nothing to update.
        if(recyclerView == null) return; // can't get adapter now

        if (recyclerView.getAdapter() == null) {
            // The first call creates the adapter with this activity as context and as both click
            // and context-menu listener; later calls only swap in the playlist and, when bound,
            // the cache.
            recyclerView.setAdapter(new EpisodeAdapter(this,
                    this,
                    this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1599921794_56c1fc7b4d
            ));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        // The scroll position is restored after every rebuild so a refresh or reload does not jump
        // to the top.
        restoreScrollPosition();

        // Auto-play needs both a playlist and a service; otherwise the flags stay set for
        // onServiceConnected to use.
        if(playlist != null && audioService != null) {
            if(pendingAutoPlayTrack >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

                // Play only when the service is stopped, or paused on another playlist
                if(audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(pendingAutoPlayTrack);
                }

                // A requested track is used up even when playback was not started, so it never
                // replays later.
                pendingAutoPlayTrack = -1;
            } else {
                if(!autoPlayPending) {
                    return;
                }
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

                if(audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private void setPlaylistFromService(Playlist newPlaylist) {
        // When the service has no playlist, the new one is simply handed over; otherwise index and
        // playback state are merged first.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {
                Playlist.checkConsistency();

                // When the service already holds a different playlist, it is left untouched and
                // the method returns before setPlaylist.
                if (!currentPlaylist.isIdenticalTo(playlist)) {
                    boolean isSameService = currentPlaylist.isSamePlaylist(newPlaylist);

                    if (!isSameService) {
                        // Service has a different playlist, so leave the current one alone for now
                        return;
                    }

                    // Prefer to keep the current selection. If that's no longer available
                    // in the new playlist, switch to the active track or clear the current track
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    // The service's current index is kept when it still points at the service's
                    // current item; otherwise the item is looked up in the new playlist, first as
                    // an object and then by uri, giving -1 when it is missing or there is no
                    // current item.
                    if((currentIndex == -1) ||
                            !AudioItem.areSame(currentPlaylist.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();

                        if(current != null) {
                            currentIndex = newPlaylist.indexOf(current);
                            if(currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(current.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index the new playlist does not contain, -1 included, leaves its own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The new playlist takes the service's playback state so the rows show the right
                // play or pause state.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    private void startCacheSyncTask() {
        // Each call starts a new task and replaces the field. With execute, tasks run one after
        // another on AsyncTask's default serial executor.
        cacheSyncTask = new CacheSyncTask();
        if(cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    private void saveListPosition() {
        if(layoutManager == null) {
            return;
        }
        // The first fully visible row is stored; NO_POSITION, as with an empty list, is stored as
        // 0. The playback state name and current index are saved alongside it.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if(position == RecyclerView.NO_POSITION) {
            position = 0;
        }
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref == null)
            return;
        SharedPreferences.Editor editor = pref.edit();
        if (editor == null)
            return;
        editor.putInt("listIndex", position);
        if(playlist != null) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        // commit writes synchronously; onPause calls this on every pause.
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Store the playlist if it isn't already being saved
        if(playlistExpandable && !Podcast_1599921794_56c1fc7b4d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // The running sync task is cancelled so it stops between items.
        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if(serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter lets go of the cache before it is unbound.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if(adapter != null) {
            adapter.setCache(null);
        }

        // The save request is made while audioCacheService is still set, before the unbind below
        // sets it to null.
        AudioCacheService.requestSave(this, audioCacheService);

        if(cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheConnecting = false;

            audioCacheService = null;
        }

        // Unregisters every receiver registered in onStart, so broadcasts no longer reach a
        // stopped screen.
        if(audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped so they are looked up again after the next start.
        titleView = null;
        progressBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // An info fetch still running is cancelled so its callback does not act on a destroyed
        // activity.
        if(infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause so returning to the screen restores the
        // scroll.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is keeping the instance; the next onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Ads are loaded again when the base class signals a delayed load, as in onCreate.
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads resume on restart only for expandable playlists.
        if(playlistExpandable) {
            AdManager.resumeAds();
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Every key written here must match the key that onCreate reads back.
        if(pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown; otherwise the
        // last stored infoScrollY is not written.
        if(showingTrackInfo && (infoDialogView != null)) {
            View scrollview = infoDialogView.findViewById(R.id.scrollview);
            if(scrollview != null) {
                infoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Currently only used for error messages, really

        outState.putString("StatusText", statusText);
    }

    /**
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_TRACK_INFO:
                // OK and cancel both clear showingTrackInfo, so the dialog is not rebuilt after
                // the next recreation.
                infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoDialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_ID_GET_TRACK_INFO: {
                // Cancelling the progress dialog aborts the fetch and removes the dialog, so
                // onCreateDialog builds a fresh one next time.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_ID_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog, so the view is refilled from the fields each time it appears.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ID_TRACK_INFO) {
            if (showingTrackInfo && infoDialogView != null) {
                TextView titleText = (TextView) infoDialogView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the no-title text instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = infoDialogView.findViewById(R.id.artist_heading);
                View artistLine = infoDialogView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) infoDialogView.findViewById(R.id.artist_text);
                // Each section (heading, divider line and text) is shown only when its value is
                // non-empty and is otherwise set to GONE, so empty sections take no space.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = infoDialogView.findViewById(R.id.album_heading);
                View albumLine = infoDialogView.findViewById(R.id.album_line);
                TextView albumText = (TextView) infoDialogView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = infoDialogView.findViewById(R.id.year_heading);
                View yearLine = infoDialogView.findViewById(R.id.year_line);
                TextView yearText = (TextView) infoDialogView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = infoDialogView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = infoDialogView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = infoDialogView.findViewById(R.id.description_heading);
                View descriptionLine = infoDialogView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) infoDialogView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the saved scroll position of the dialog
                        final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_GET_TRACK_INFO) {
            // Picks the fetch by item type: a live stream is queried with a StreamTask unless its
            // uri is the recorded lastBadHtml, which shows info at once with no stream data; an
            // asset is read through an AssetInfoTask; anything else goes to a MetadataTask on the
            // uri.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLive()) {
                    if (isNewHtml(item.uri)) {
                        pendingTrackItem = item;
                        StreamTask streamTask = new StreamTask(new Podcast_1599921794_56c1fc7b4d_StreamInfoCallback(this, item));
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.none());
                    return;
                }
                pendingTrackItem = item;
                InfoCallback infoListener = new Podcast_1599921794_56c1fc7b4d_TrackDetailsCallback(this, item);
                if (item.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
                    infoTask = assetInfoTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist.folder;
                        // Example: folder "F" and uri "a.mp3" give "F/a.mp3"; a null or empty
                        // folder leaves "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // When the asset cannot be opened, the fetch state is cleared and info
                        // without details is posted to the main thread.
                        e.printStackTrace();
                        infoTask = null;
                        pendingTrackItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Podcast_1599921794_56c1fc7b4d_TrackInfoWithoutDetails(this, item));
                        }
                        return;
                    }
                }
                MetadataTask metadataTask = new MetadataTask(infoListener);
                infoTask = metadataTask;
                metadataTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item a failure handler is posted instead of starting a fetch.
            if (mainHandler != null) {
                mainHandler.post(new Podcast_1599921794_56c1fc7b4d_TrackInfoFailed(this));
            }
        }
    }

    @Override
    public void onEpisodeClick(int index) {
        // A negative index means no valid track, so nothing opens.
        if(index < 0)
            return; // don't launch anything for invalid tracks

        Intent intent = new Intent(Podcast_1599921794_56c1fc7b4d.this, Podcast_1599921794_56c1fc7b4d_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);

        // The episode screen receives the playlist through the manager's static setter and opens
        // only after AdManager has had its interstitial turn.
        Podcast_1599921794_56c1fc7b4d_PlaylistManager.setCurrentPlaylist(playlist);

        AdManager.runAfterInterstitial(Podcast_1599921794_56c1fc7b4d.this, new EpisodeIntentWrapper(Podcast_1599921794_56c1fc7b4d.this, intent));

    }

    @Override
    public void onEpisodeContextMenu(ContextMenu menu, int index) {
        // Each entry's group id encodes the action and its item id the row index, which
        // onContextItemSelected reads back. Invalid indexes get no menu entries at all.
        if((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(audioCacheService != null) {
                // Items that are downloadable, not local and not yet cached get the
                // download-oriented entries; all others get play, pause, stop, rewind and delete.
                boolean cacheable = (item != null) &&
                        item.isDownloadable() &&
                        !item.isLocal() &&
                        !audioCacheService.isCached(item.uri);

                if (cacheable) {
                    if(cacheMenuEnabled) {
                        CacheItem.CacheStatus status;
                        // Download is offered unless the status is QUEUED, DOWNLOADING, DOWNLOADED
                        // or PLAYING, and download-and-play is additionally hidden while
                        // STREAMING.
                        boolean downloadable = (audioCacheService != null) &&
                                ((status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED) &&
                                (status != CacheItem.CacheStatus.DOWNLOADING) &&
                                (status != CacheItem.CacheStatus.DOWNLOADED) &&
                                (status != CacheItem.CacheStatus.PLAYING);
                        if (downloadable) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean downloading = (audioCacheService != null) &&
                            (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING);
                    if(downloading) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus streamStatus;
                    // Streaming is offered unless the item is already STREAMING, DOWNLOADING,
                    // DOWNLOADED or PLAYING.
                    boolean streamable = (audioCacheService != null) &&
                            ((streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING) &&
                            (streamStatus != CacheItem.CacheStatus.DOWNLOADING) &&
                            (streamStatus != CacheItem.CacheStatus.DOWNLOADED) &&
                            (streamStatus != CacheItem.CacheStatus.PLAYING);
                    if(streamable) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }

                    // canPlay means this row is the service's current track in the same playlist,
                    // so pause, stop and rewind would act on it.
                    boolean canPlay = (audioService != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);

                    if(canPlay && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if(canPlay && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getSize(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean canPlay = (audioService != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);

                    // This branch reads the playback state stored on the playlist rather than
                    // asking the service.
                    AudioService.PlaybackState state = playlist.playbackState;
                    if(!canPlay || (state != AudioService.PlaybackState.Playing)) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if(canPlay) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getSize(item.uri) > 0) {
                        // Show rewind if there is a saved resume position
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items the cache reports as cached.
                    boolean canDelete = (item != null) && audioCacheService.isCached(item.uri);
                    if(canDelete) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid index while sharing is on.
            if(shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // The item id is the row index set by onEpisodeContextMenu; -1 and unknown groups are
        // passed to the base class.
        int index = item.getItemId();
        if (index != -1) {
            int type = item.getGroupId();
            switch (type) {
                // Ringtone, notification and alarm entries all follow one chain: write-settings
                // access first, then the storage permission, then setAsRingtone.
                case 1:
                    // Set ringtone
                    if (ringtoneEnabled) {
                        if(canWriteSettings()) {
                            setRingtoneWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    // Each known group reports handled even when its action was skipped, so the
                    // base class never sees it.
                    handled = true;
                    break;
                case 2:
                    // Set notification
                    if (notificationEnabled) {
                        if(canWriteSettings()) {
                            setRingtoneWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    handled = true;
                    break;
                case 3:
                    // Set alarm
                    if (alarmEnabled) {
                        if(canWriteSettings()) {
                            setRingtoneWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    handled = true;
                    break;
                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                // describeTrack always wraps its text in the listening_to string,
                                // and this fallback to the activity label only runs when that
                                // result is empty.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActivityHelper.getLabel(this, fallbackIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else { // Invalid track
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }

                        } else { // No playlist
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case 6: // Show track info
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(index);

                        if(infoItem != null) {
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // pendingTrackItem to start the fetch.
                            pendingTrackItem = infoItem;
                            showDialog(DIALOG_ID_GET_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case 11: // Download and play
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            // A new unique request code keeps this play PendingIntent separate
                            // from earlier ones. The download starts through the bound cache, or
                            // through a DOWNLOAD intent with autoplay extras when no cache is
                            // bound.
                            int requestCode = UniqueIdGenerator.nextId();
                            PendingIntent playPendingIntent = createServicePendingIntent(this, playlist, index, audioItem.title, requestCode);
                            if(playPendingIntent != null) {
                                if(audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }
                                buildEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    handled = true;
                    break;
                case 12: // Download
                    // A plain download uses the bound cache when there is one and otherwise starts
                    // the cache service with a DOWNLOAD intent and autoplay set to false.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.download(audioItem.uri, false);
                            }
                        }
                    }

                    handled = true;
                    break;
                case 13: // Cancel download
                    if(playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancel(audioItem.uri);
                        }
                    }

                    handled = true;
                    break;
                case 14: // Stream
                case 15: // Play
                    // Streaming and playing share playTrack; whether the cached copy or a stream
                    // is used is left to the service.
                    playTrack(index);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    handled = true;
                    break;
                // Pause and stop act only when the row is the service's current track in this
                // playlist; other rows are ignored.
                case 16: // Pause
                    if(audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setCacheAvailable(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17: // Stop
                    if(audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setCacheAvailable(true);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18: // Rewind to the beginning
                    // On the current track the service seeks to 0 and the saved resume size is
                    // reset; on any other row only the saved size is reset. The list redraws only
                    // when something changed.
                    boolean update = false;
                    if(audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setCacheAvailable(true);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setSize(playlist.getUri(index), 0);
                            }
                            update = true;
                        } else if(audioCacheService != null) {
                            audioCacheService.setSize(playlist.getUri(index), 0);
                            update = true;
                        }

                        if(update) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19: // Delete a cached item
                    // Deletion goes through the bound cache, or through a DELETE intent to the
                    // cache service when none is bound.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Play the track at the specified index.
     *
     * @param index the index of the track.
     */
    private void playTrack(int index) {
        // The current index is set before the service is told, so the adapter and the service
        // agree on which row is playing.
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }

        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if(adapter != null) {
            item = adapter.getItem(index);
        }

        // The adapter returns null for a bad index, and then nothing is sent to the service.
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCacheAvailable(true);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", index);
            // A cached resume position of 0 or more is sent as SEEK_TO; a negative value starts
            // from the service's default position.
            if (audioCacheService != null) {
                int resumePosition = audioCacheService.getSize(item.uri);
                if (resumePosition >= 0) {
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", resumePosition);
                }
            }
            startService(intent);

            // The title view is looked up again on the next setTrackTitle.
            titleView = null;

            // If the service is not bound yet, playTrack binds with the same play intent so later
            // controls can reach it.
            if(!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Fills the track info fields from the item and the stream metadata
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // When stream info is present, the song title goes under the item title. For example,
        // "Show" and "Tune" become "Show", a blank line, then "Tune". A non-zero status
        // reads as online. Artist, album and year are always cleared, so those dialog sections
        // stay hidden.
        String shoutcast;
        if ((info != null) && (info != StreamInfo.none())) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = (info.getSongTitle().length() > 0) ?
                    item.title + newline + newline + info.getSongTitle() : item.title;
            shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + newline +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + newline +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + newline +
                    getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description always comes from the item, so it is shown whether or not stream info
        // was found.
        trackInfoDescription = item.description;
    }

    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // The fetch state is cleared right away; removing the progress dialog and showing the
        // result are posted to the main thread, since callers may run elsewhere.
        infoTask = null;
        pendingTrackItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The progress dialog is removed first, then the fields are filled and the
                    // scroll reset so onPrepareDialog shows the new track from the top.
                    removeDialog(DIALOG_ID_GET_TRACK_INFO);
                    setTrackInfo(item, info);
                    infoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_ID_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String htmlToTest) {
        // False for a null uri or one equal to lastBadHtml; while lastBadHtml is null every
        // non-null uri counts as new.
        return (htmlToTest != null) && !htmlToTest.equals(lastBadHtml);
    }

}
