/*
 * Runs a podcast episode list screen that plays, downloads and shares episodes through two bound
 * background services. The playlist is either built at once from resource arrays or loaded and
 * expanded by the playlist manager service, which reports back by local broadcast; the result is
 * then read from that manager's static current-playlist holder. onStart binds the audio and cache
 * services and registers four local receivers, and onStop saves state, unbinds and unregisters
 * them, so everything that uses audioService or cacheService must allow for them being null.
 * Playback commands are sent as startService intents whose actions come from the bound audio
 * service.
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
 * The adapter and the track info callbacks receive this activity as their listener, so row taps,
 * row context menus and fetched track details all come back into the methods below.
 */
public class Podcast_1599920894_f33340def2 extends AndromoActivity implements
		View.OnClickListener,
		EpisodeAdapter.EpisodeClickListener,
		EpisodeAdapter.EpisodeContextMenuListener,
		TrackInfoCallback.ActionListener,
		TrackInfoCallback.PlaylistUpdateListener
{
	/**
	 * Dialog ids for showDialog: the "getting" progress dialog is shown first, onPrepareDialog
	 * starts the fetch, and showTrackInfo removes it and shows the info dialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Codes 1 to 3 serve twice: as pendingRequestCode and as the request code passed to
	 * requestPermissions, so onRequestPermissionsResult maps them back to a ringtone, notification
	 * or alarm sound. Code 50 belongs to the write-settings screen.
	 */
	private static final int REQUEST_CODE_RINGTONE = 1;
	private static final int REQUEST_CODE_NOTIFICATION = 2;
	private static final int REQUEST_CODE_ALARM = 3;
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * Context menu constants are used as group ids in menu.add, while the item id carries the
	 * track index; onContextItemSelected switches on the group id and reads the index back from
	 * the item id.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CACHE_ONLY = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Sent as the PLAYER_TYPE extra on every play intent and assigned to audioService.playerType
	 * whenever this screen hands the service its playlist.
	 */
	private static final int PLAYER_TYPE_PODCAST = 2;
	/**
	 * 86400000 ms is 24 hours; this is the MAX_AGE_MILLISECS extra for a playlist load, replaced
	 * by 0 while track info is on screen or being fetched.
	 */
	private static final long MAX_PLAYLIST_AGE = 86400000L;
	/**
	 * progressUpdater reposts itself at this interval, once per second, for as long as the service
	 * reports it is playing.
	 */
	private static final long PROGRESS_UPDATE_DELAY = 1000L;

	/**
	 * Static, so it applies to every instance of this screen; it gates only the two download
	 * options in the episode context menu.
	 */
	private static boolean cacheEnabled = true;
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private boolean cacheStartRequested;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager; // Local broadcasts won't leak broadcasts to other apps
	/**
	 * Reconciles cache statuses in the background; a new one is started on each cache bind, audio
	 * bind or cache LOADED broadcast, and onStop cancels the one held here.
	 */
	private CacheSyncTask cacheSyncTask;
	private View infoView;
	/**
	 * The trackInfo fields hold the content of the info dialog; they are written to and read from
	 * the instance state so the dialog can be rebuilt after the activity is recreated.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	BackgroundTask trackInfoTask;
	/**
	 * A live item whose uri equals this value skips the stream info fetch in onPrepareDialog;
	 * volatile because it may be read and written from more than one thread. It is saved under the
	 * key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Chooses where the playlist comes from: true means the playlist manager service loads or
	 * expands it, false means it is built from resource arrays. It also decides whether onStop
	 * saves the playlist file and whether onRestart resumes ads.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh launch that did not come from the notification; refreshAdapter or the
	 * audio service connection uses it once to start track 0, then clears it.
	 */
	private boolean startupAutoPlay;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is asked for before the refresh menu item exists;
	 * onCreateOptionsMenu shows the spinner once the item is inflated.
	 */
	private boolean progressWhenReady;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot episodeSource;
	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView titleView;
	private int toolbarColor;
	/**
	 * Passed to ActivityHelper.getLabel to build the fallback share text when no track description
	 * is available.
	 */
	int sourceIndex = -1;
	/**
	 * pendingRequestCode and pendingTrackIndex remember a ringtone-type request across the
	 * write-settings screen and the storage permission prompt; -1 in either means nothing is
	 * pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * One toast is reused for shuffle and repeat messages, so rapid taps replace its text instead
	 * of queueing several toasts.
	 */
	private Toast toast = null;

	private int unsetStateA = -0x20000001;
	private int unsetStateB = -0x20000001;

	/**
	 * serviceBound is set by the connection callback; serviceStarting is set when a bind is
	 * requested, so onStart does not bind a second time while a connection is still pending.
	 * onStop clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceStarting = false;

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	private boolean shareAllowed = true;

	private boolean shareMenuEnabled = true;

	private final Handler handler = new Handler();

	/**
	 * Rotation of the default display, read once in onCreate; -1 remains if no display is
	 * returned.
	 */
	private int displayRotation = -1;

	/**
	 * Track index requested by the starting intent's "AutoPlayTrack" extra on a fresh launch; -1
	 * means no request, and it is reset to -1 once consumed.
	 */
	private int autoPlayTrack = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first because the base activity sets the content view, and the
		// recycler lookup below depends on that layout.
		super.onCreate(savedInstanceState);

		// Receivers
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1599920894_f33340def2_activity_title);

		// Recycler
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Becomes true also when a track info fetch was in progress (a saved trackInfoItem), so
		// the playlist load below asks for a fresh playlist even though showingTrackInfo stays
		// false.
		boolean tempShowingTrackInfo = false;

		// Restore instance state if possible
		if (savedInstanceState != null) {
			// Restore a pending state, if possible
			tempShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = tempShowingTrackInfo;
			// The fetch state and the dialog fields are restored here; onPrepareDialog uses them
			// when the framework re-shows a managed dialog.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				tempShowingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Pushes a restored status text, such as an audio error message, back into the title
			// view.
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startingIntent = getIntent();

		boolean fromNotification = false;
		if (startingIntent != null) {
			// Put Intent-related stuff first
			autoPlayTrack = savedInstanceState == null ? startingIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = startingIntent.getBooleanExtra("fromNotification", false);
		}

		// Example: a launch from the notification, or any recreation, sets this false, so opening
		// the screen never restarts a track the user was already hearing.
		startupAutoPlay = savedInstanceState == null && !fromNotification;

		// When the playlist manager reports it is loading, no new load is started; the playlist
		// arrives later through PlaylistManagerReceiver. The flags are recomputed only on a fresh
		// create, since a recreation has them from the saved state.
		if (Podcast_1599920894_f33340def2_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1599920894_f33340def2_track_types, R.array.Podcast_1599920894_f33340def2_track_files);
				// If playlist is expandable, we may need a refresh action.
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner for an expansion already under way; if the menu is not built yet,
			// showRefreshSpinner records the request in progressWhenReady.
			if (Podcast_1599920894_f33340def2_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		} else { // Playlist is not initialized
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1599920894_f33340def2_track_types, R.array.Podcast_1599920894_f33340def2_track_files);
			if (playlistExpandable) {
				// If playlist is expandable, we may need a refresh action.
				needRefreshAction = true;

				// Example: normally 86400000 is sent; with the info dialog open or a fetch
				// pending, 0 is sent instead.
				long maxAge = MAX_PLAYLIST_AGE;
				if (showingTrackInfo || tempShowingTrackInfo) {
					// The user is looking at current track info, so we'll show it.
					maxAge = 0;
				}

				// Load the playlist in a background service
				Intent intent = new Intent("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.LOAD", null, this, Podcast_1599920894_f33340def2_PlaylistManager.class);
				intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", "Podcast_1599920894_f33340def2_playlist.json");
				intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else { // Build the playlist from resources
				// The non-expandable path builds the playlist synchronously from four resource
				// arrays under the local asset folder and shows it at once; audioService is still
				// null here, so any autoplay waits for onServiceConnected.
				Playlist.Ordering ordering = Playlist.Ordering.MANUAL;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				String typeClassName = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2_Episode";

				String localFolder = "Podcast_1599920894_f33340def2/podcast_playlist_6";
				final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.folder = localFolder;
				Playlist.PlaylistExpander loadedExpander = playlistExpander.withResources(
						this,
						R.array.Podcast_1599920894_f33340def2_track_files,
						R.array.Podcast_1599920894_f33340def2_track_titles,
						R.array.Podcast_1599920894_f33340def2_track_descriptions,
						R.array.Podcast_1599920894_f33340def2_track_types);
				loadedExpander.ordering = ordering;
				loadedExpander.shuffleMode = getShuffleMode();
				loadedExpander.repeatMode = repeatMode;
				loadedExpander.episodeClassName = typeClassName;
				playlist = loadedExpander.build();

				// Refresh the list to show new playlist contents
				refreshAdapter();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on each start so a change made on the preferences screen takes effect when the
		// user returns.
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Bind and start audio services if necessary
		if (!serviceBound && !serviceStarting) {
			// Set before bindService so that a second onStart before the connection callback does
			// not bind again.
			serviceStarting = true;
			Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheStartRequested) {
			// Bind the cache service
			cacheStartRequested = true;
			// The cache service is both started and bound, through the application context, so it
			// keeps running once this screen unbinds in onStop.
			Intent intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else { // Cache service is already bound
			// A bound service only needs its cache files selected again; when a bind is still
			// pending, onServiceConnected does the same preload and setCurrent.
			if (cacheBound && cacheService != null) {
				// Set up the cache service if needed
				cacheService.preload("audio_cache.dat");
				cacheService.setCurrent("Podcast_1599920894_f33340def2_cache.dat");
			}
		}

		// Register for local broadcasts from the cache service
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		// Register for local broadcasts from the audio service
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		// Register for local broadcasts from the ringtone service
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// Register for local broadcasts from the playlist manager service
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.play:
			// Play hands the service this playlist and asks it to play the playlist's current
			// index, or index 0 when there is no playlist; nothing happens until the audio service
			// is bound.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = PLAYER_TYPE_PODCAST;

				String action = audioService.getPlayAction();
				Class playerIntentClass = audioService.getClass();
				Intent intent = new Intent(
						action,
						null,
						this,
						playerIntentClass);

				int selectedIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", selectedIndex);

				intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);

				startService(intent);

				buildEventName();
				getActivityTitleForAnalytics();
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				startService(new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass()));
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}
			break;
		case R.id.prev:
			// When the service holds this playlist, it moves to the previous track itself;
			// otherwise only the local current index moves and the list is redrawn so the
			// highlighted row follows.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass()));
			} else { // Not playing this playlist
				if (playlist != null) {
					playlist.previous();
					// Notify the adapter that the current item changed
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else { // No playlist created, can't handle skipping to previous track
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.next:
			if (isPlayingThisPlaylist()) {
				startService(new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass()));
			} else { // Not playing this playlist
				if (playlist != null) {
					// Same split as previous: advance with MANUAL mode changes only the local
					// selection when the service is not holding this playlist.
					playlist.advance(Playlist.AdvanceMode.MANUAL);
					// Notify the adapter that the current item changed
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else { // No playlist created, can't handle skipping to next track
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.indicator_shuffle:
			Playlist.ShuffleMode nextShuffleMode;
			String shuffleMessage;
			// getShuffleMode reads the playlist, then the service, then falls back to SEQUENTIAL,
			// so with no playlist the first tap computes SHUFFLE but nothing is applied and no
			// toast is shown.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				nextShuffleMode = Playlist.ShuffleMode.SHUFFLE;
				shuffleMessage = getString(R.string.audio_shuffle_is_on);
			} else { // Audio service is shuffling
				nextShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				shuffleMessage = getString(R.string.audio_shuffle_is_off);
			}
			// A service playing this playlist holds this same object, so the mode reaches it too.
			if (playlist != null) {
				playlist.shuffleMode = nextShuffleMode;
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				toast.setText(shuffleMessage);
				toast.show();
			}
			break;

		case R.id.indicator_repeat:
			Playlist.RepeatMode nextRepeatMode;
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
			// current mode counts as OFF, so the service and the saved preference still move to
			// ONE_TRACK.
			Playlist.RepeatMode currentRepeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (currentRepeatMode) {
			case OFF:
				nextRepeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(nextRepeatMode, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				nextRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(nextRepeatMode, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				nextRepeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(nextRepeatMode, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}

			break;
		}
	}

	// Opens the episode screen for the selected track
	@Override
	public void onEpisodeClick(int trackIndex) {
		// A negative index is ignored. The playlist is published through the manager's static
		// holder so the episode screen can read it, and the launch is handed to
		// AdManager.runAfterInterstitial inside an EpisodeIntentWrapper, so when it starts depends
		// on that call.
		if (trackIndex < 0) {
			return;
		}
		Intent explicitIntent = new Intent(this, Podcast_1599920894_f33340def2_Episode.class);
		explicitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		explicitIntent.putExtra("TRACK_INDEX", trackIndex);
		Podcast_1599920894_f33340def2_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.runAfterInterstitial(this, new EpisodeIntentWrapper(this, explicitIntent));
	}

	// Populate a context menu if playlist is known
	@Override
	public void onEpisodeContextMenu(ContextMenu menu, int index) {
		// Each entry is added with its action as group id and the track index as item id. A
		// remote, downloadable, uncached item gets download and stream choices; any other item
		// gets playback controls and delete. Without a bound cache service only Share can appear.
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (cacheService != null) {
			boolean isSamePlaylist;
			if (item != null && item.isDownloadable() && !item.isLocal() && !cacheService.isCached(item.uri)) {
				if (cacheEnabled) {
					CacheItem.CacheStatus downloadStatus;
					// Download choices are offered only when the item is not QUEUED, DOWNLOADING,
					// DOWNLOADED or PLAYING; "download and play" is also hidden while the item is
					// streaming.
					boolean optionEnabled = cacheService != null
							&& (downloadStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
							&& downloadStatus != CacheItem.CacheStatus.DOWNLOADING
							&& downloadStatus != CacheItem.CacheStatus.DOWNLOADED
							&& downloadStatus != CacheItem.CacheStatus.PLAYING;

					if (optionEnabled) {
						if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(CONTEXT_MENU_CACHE_AND_PLAY,
									index,
									0,
									R.string.audio_context_menu_download_and_play);
						}
						menu.add(CONTEXT_MENU_CACHE_ONLY,
								index,
								0,
								R.string.audio_context_menu_download);
					}
				}

				// CONTEXT_MENU_CANCEL_DOWNLOAD
				String uri = item.uri;
				// Cancel appears only while the item is actively DOWNLOADING, not while it is just
				// queued.
				boolean isDownloading = cacheService != null && cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
				if (isDownloading) {
					menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
				}

				// CONTEXT_MENU_STREAM
				CacheItem.CacheStatus streamStatus;
				// Example: an item with status STOPPED or NONE gets Stream, while one already
				// STREAMING, DOWNLOADING, DOWNLOADED or PLAYING does not.
				boolean streamEnabled = cacheService != null
						&& (streamStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
						&& streamStatus != CacheItem.CacheStatus.PLAYING;
				if (streamEnabled) {
					menu.add(CONTEXT_MENU_STREAM, index, 0, R.string.audio_context_menu_stream);
				}

				isSamePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				// A row counts as current only when the service holds this same playlist and the
				// row's index is its current index, so Pause, Stop and Rewind are shown only for
				// the track the service would act on.
				boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);

				// CONTEXT_MENU_PAUSE
				if (isCurrentTrack && audioService.isPlaying()) {
					menu.add(CONTEXT_MENU_PAUSE, index, 0, R.string.audio_context_menu_pause);
				}

				// CONTEXT_MENU_STOP
				if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(CONTEXT_MENU_STOP, index, 0, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0) {
						// Time position is nonzero
						menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				} else { // Not playing or paused
					// For a row that is not current, the cache service's stored size doubles as
					// the saved playback position (playTrack seeks to it), so Rewind shows only
					// when that value is above 0.
					if (cacheService.getSize(item.uri) > 0) {
						// Time position is nonzero
						menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				}
			} else {
				// Item is stored locally, so the options are playback controls and deletion
				isSamePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);

				// The local branch reads the playlist's own playbackState, which
				// syncWithServicePlaylist copies from the service, instead of asking the service
				// directly.
				AudioService.PlaybackState playerState = playlist.playbackState;

				// CONTEXT_MENU_PLAY
				if (!isCurrentTrack || playerState != AudioService.PlaybackState.Playing) {
					menu.add(CONTEXT_MENU_PLAY, index, 0, R.string.audio_context_menu_play);
				}

				if (isCurrentTrack) {
					if (playerState == AudioService.PlaybackState.Playing
							|| playerState == AudioService.PlaybackState.Preparing) {
						menu.add(CONTEXT_MENU_PAUSE, index, 0, R.string.audio_context_menu_pause);
					}

					// CONTEXT_MENU_STOP
					if (playerState != AudioService.PlaybackState.Stopped) {
						menu.add(CONTEXT_MENU_STOP, index, 0, R.string.audio_context_menu_stop);
					}

					if (audioService != null && audioService.getPosition() > 0) {
						// Time position is nonzero
						menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				} else { // Not playing or paused
					if (cacheService.getSize(item.uri) > 0) {
						// Time position is nonzero
						menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				}

				// Delete is offered only when the cache service holds a cached copy of the item.
				if (item != null && cacheService.isCached(item.uri)) {
					menu.add(CONTEXT_MENU_DELETE, index, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		// Share does not depend on the cache service, so it is added even when that service is not
		// bound.
		if (shareAllowed) {
			menu.add(CONTEXT_MENU_SHARE, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids carry the track index; an id of -1 marks a menu item that does not belong to a
		// row, so it goes to the superclass.
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		// Track info only records the item and shows the progress dialog; onPrepareDialog then
		// starts the matching background fetch.
		if (groupId == CONTEXT_MENU_TRACK_INFO) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					trackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}

		switch (groupId) {
		case CONTEXT_MENU_RINGTONE:
			// A ringtone-type action runs only when its allow flag is set. Without the
			// write-settings permission, the request is parked in the pending fields and resumed
			// in onActivityResult after the settings screen.
			if (ringtoneAllowed) {
				if (canWriteSettings()) {
					saveWithPermission(REQUEST_CODE_RINGTONE, trackIndex);
				} else {
					requestWriteSettings(REQUEST_CODE_RINGTONE, trackIndex);
				}
			}
			break;
		case CONTEXT_MENU_NOTIFICATION:
			if (notificationAllowed) {
				if (canWriteSettings()) {
					saveWithPermission(REQUEST_CODE_NOTIFICATION, trackIndex);
				} else {
					requestWriteSettings(REQUEST_CODE_NOTIFICATION, trackIndex);
				}
			}
			break;
		case CONTEXT_MENU_ALARM:
			if (alarmAllowed) {
				if (canWriteSettings()) {
					saveWithPermission(REQUEST_CODE_ALARM, trackIndex);
				} else {
					requestWriteSettings(REQUEST_CODE_ALARM, trackIndex);
				}
			}
			break;
		case CONTEXT_MENU_SHARE:
			if (shareAllowed) {
				Intent sendIntent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String shareText = describeTrack(audioItem);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to, ActivityHelper.getLabel(this, sourceIndex));
						}
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
			}
			break;
		case CONTEXT_MENU_CACHE_AND_PLAY:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
					// A fresh request code keeps each play PendingIntent apart, so one made for a
					// later download does not stand in for an earlier one with a matching intent.
					int requestCode = UniqueIdGenerator.nextId();
					PendingIntent playIntent = buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
					if (playIntent != null) {
						if (cacheService != null) {
							// The play PendingIntent goes to the cache service with the download;
							// without a bound service the same request travels as a DOWNLOAD
							// intent with AUTOPLAY extras, which also starts the service.
							cacheService.download(audioItem.uri, false, true, playIntent);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", playIntent);
							startService(downloadIntent);
						}
						buildEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case CONTEXT_MENU_CACHE_ONLY:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
					if (cacheService == null) {
						Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
						downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
						startService(downloadIntent);
					} else {
						cacheService.download(audioItem.uri, false);
					}
				}
			}
			break;
		case CONTEXT_MENU_CANCEL_DOWNLOAD:
			if (playlist != null && cacheService != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					cacheService.cancel(audioItem.uri);
				}
			}
			break;
		case CONTEXT_MENU_STREAM:
		case CONTEXT_MENU_PLAY:
			// Stream and Play share one path: playTrack points the service at this index and seeks
			// to the saved position, if there is one.
			playTrack(trackIndex);
			buildEventName();
			getActivityTitleForAnalytics();
			break;
		case CONTEXT_MENU_PAUSE:
			// The current-track test is repeated because the menu may have been built before the
			// service moved on; a stale Pause is then ignored.
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
				audioService.playerType = PLAYER_TYPE_PODCAST;
				audioService.setCacheAvailable(true);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case CONTEXT_MENU_STOP:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
				audioService.playerType = PLAYER_TYPE_PODCAST;
				audioService.setCacheAvailable(true);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case CONTEXT_MENU_REWIND:
			if (audioService != null && playlist != null) {
				boolean rewound = false;
				// Rewinding the current track seeks the player to 0 and clears the saved position;
				// any other track only has its saved position set to 0. The list is redrawn only
				// when one of these happened.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.playerType = PLAYER_TYPE_PODCAST;
					audioService.setCacheAvailable(true);
					audioService.seekTo(0);
					if (cacheService != null) {
						cacheService.setSize(playlist.getUri(trackIndex), 0);
					}
					rewound = true;
				} else if (cacheService != null) {
					cacheService.setSize(playlist.getUri(trackIndex), 0);
					rewound = true;
				}
				if (rewound) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case CONTEXT_MENU_DELETE:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					if (cacheService == null) {
						Intent deleteIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", audioItem.uri);
						startService(deleteIntent);
					} else {
						// Deletion goes through the bound service, or else a DELETE intent; the
						// resulting DELETED broadcast shows the toast in
						// AudioCacheServiceReceiver.
						cacheService.delete(audioItem.uri);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);

			// The inflated view is kept in infoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position. OK and cancel both clear
			// showingTrackInfo so the dialog is not restored after a recreation.
			infoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle(R.string.track_info_dialog_title);
			infoDialog.setView(infoView);
			infoDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int b) {
					showingTrackInfo = false;
				}
			});
			infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			});
			dialog = infoDialog.create();

			break;

		case DIALOG_GETTING_TRACK_INFO:
			// The progress dialog stays indeterminate until showTrackInfo removes it. Cancelling
			// it stops the running task and removes the dialog, so the next showDialog builds a
			// fresh one; with no task running, cancel leaves the state as it is.
			dialog = new ProgressDialog(this);

			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Precedence: this playlist's mode first, then the service's, then SEQUENTIAL when neither
		// exists.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// When enabled, the share item is pinned to the toolbar with its icon; when disabled, it
		// is taken out of the menu.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept and stored only for playlists that can be refreshed; its action
		// view serves as the spinner. A spinner asked for before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Show refresh spinner when re-creating main activity as needed
			if (progressWhenReady) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Ads are loaded again when the base activity reports a delayed ad load.
		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();
	}

	@Override
	public void onDestroy() {
		// The fetch task is cancelled so its callback cannot post a dialog after the activity is
		// gone; the service binding itself was already released in onStop.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	private void requestWriteSettings(int requestKey, int trackIndex) {
		// The pending fields let onActivityResult resume this exact request once the user returns
		// from the system screen; every way of declining resets them to -1.
		pendingRequestCode = requestKey;
		pendingTrackIndex = trackIndex;

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					// Opens the system page that lets this package modify system settings; the
					// result comes back to onActivityResult with code 50.
					intent.setData(Uri.parse("package:com.ixlerel.dev17782.app908115"));
					startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		};

		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};

		showPermissionDialog(getString(R.string.write_settings_permission_request), onClickListener, onCancelListener);

	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		// Both buttons share one click listener, which tells them apart by the which argument.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_WRITE_SETTINGS:
			// The result code is not consulted; the permission is checked again directly, and a
			// granted permission resumes the parked ringtone request through saveWithPermission.
			if (canWriteSettings()) {
				// Call ringtone setting again with the last track
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					saveWithPermission(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent explicitIntent;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			// Jumps to the episode screen only when the service holds this playlist and it has a
			// current index; in every other case the no-current-track toast is shown.
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isSamePlaylist && currentTrack != -1) {
					// We're playing this playlist
					explicitIntent = new Intent(this, Podcast_1599920894_f33340def2_Episode.class);
					explicitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					explicitIntent.putExtra("TRACK_INDEX", currentTrack);
					Podcast_1599920894_f33340def2_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(explicitIntent);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.preferences:
			explicitIntent = new Intent(this, PodcastPreferences.class);
			startActivity(explicitIntent);
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so the refreshed list can come back
			// at the same row through refreshAdapter.
			savePreferences();
			expandPlaylist();

			buildEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				// Menu-driven repeat changes pass no message, so setRepeatMode shows no toast for
				// them.
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				// Menu-driven shuffle changes touch only the playlist object; a service holding
				// the same object sees the change through it.
				playlist.shuffleMode = shuffleMode;
				handled = true;
			}
			break;
		}
		case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.shuffleMode = shuffleMode;
				handled = true;
			}
			break;
		}
		case R.id.share:
			String shareText = "";
			// Share text is built in three tiers. Example: with now-playing text "Ep 5" and a
			// current item with uri U, the text is the listening_to string for "Ep 5" followed by
			// a space and U. Without the service, the playlist's current item is described; if the
			// text is still empty, the screen's label is used.
			if (audioService != null && audioService.hasCurrentTrack()) {
				// We have an audio service, details are available
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null) {
					if (shareText.length() > 0) {
						shareText = shareText + " ";
					}
					shareText = shareText + currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Can't get info from audio service, so look in the playlist
				AudioItem currentItem = playlist.getCurrentItem();
				shareText = describeTrack(currentItem);
			}
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to, ActivityHelper.getLabel(this, sourceIndex));
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(sendIntent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}
			handled = true;
			break;
		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list position and the playback state are written on every pause so they survive the
		// process being killed.
		savePreferences();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onPrepareDialog runs on every showDialog, so the info dialog is refilled from the
		// trackInfo fields each time it appears.
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO:
			// Every section of the info dialog follows one rule: a non-empty value shows its
			// heading, divider line and text, and an empty or null value hides all three. The
			// title alone falls back to the no-title string.
			if (showingTrackInfo && infoView != null) {
				// Setup dialog view with cached info

				TextView titleText = (TextView) infoView.findViewById(R.id.title_text);

				if (titleText != null) {
					titleText.setText((trackInfoTitle == null || trackInfoTitle.length() == 0) ? getString(R.string.track_has_no_title) : trackInfoTitle);
				}

				View artistHeading = infoView.findViewById(R.id.artist_heading);
				View artistLine = infoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) infoView.findViewById(R.id.artist_text);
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
				} else { // We have no artist info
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

				View albumHeading = infoView.findViewById(R.id.album_heading);
				View albumLine = infoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) infoView.findViewById(R.id.album_text);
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
				} else { // We have no album info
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

				View yearHeading = infoView.findViewById(R.id.year_heading);
				View yearLine = infoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) infoView.findViewById(R.id.year_text);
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
				} else { // We have no year info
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

				View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) infoView.findViewById(R.id.shoutcast_text);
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
				} else { // We have no Shoutcast info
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

				View descriptionHeading = infoView.findViewById(R.id.description_heading);
				View descriptionLine = infoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) infoView.findViewById(R.id.description_text);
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

						// Restore scrollview position once the dialog is laid out
						final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else { // We have no description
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
			break;

		case DIALOG_GETTING_TRACK_INFO:
			if (trackInfoItem != null) {

				final AudioItem item = trackInfoItem;
				// Three fetch kinds: a live stream uses StreamTask, unless its uri equals
				// lastBadHtml, in which case the dialog opens with no stream info; a packaged
				// asset uses AssetInfoTask; anything else uses MetadataTask. Each callback is
				// given this activity so the result returns here.
				if (item.type.isLive()) {
					// Network stream

					if (isNewHtml(item.uri)) {
						// Not the same stream as last time
						StreamTask.TrackCallback callback = new Podcast_1599920894_f33340def2_StreamInfoCallback(this, item);

						// The task is kept in trackInfoTask so cancelling the progress dialog or
						// onDestroy can stop it.
						trackInfoItem = item;
						StreamTask streamTask = new StreamTask(callback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{item.uri});
					} else { // Same stream as last time, don't retrieve info again
						showTrackInfo(item, StreamInfo.none());
					}
				} else { // Not a stream
					trackInfoItem = item;
					InfoCallback callback = new Podcast_1599920894_f33340def2_TrackDetailsCallback(this, item);

					if (item.isAsset()) { // Local asset
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;

						try {
							String filename = item.uri;
							String localFolder = playlist.folder;

							if (localFolder != null && !"".equals(localFolder)) {
								// Example: with the folder
								// "Podcast_1599920894_f33340def2/podcast_playlist_6" and a uri of
								// "ep1.mp3", the asset opened is that folder followed by
								// "/ep1.mp3"; an empty folder leaves the uri unchanged.
								filename = localFolder + "/" + filename;
							}

							AssetFileDescriptor fd = getAssets().openFd(filename);

							task.execute(new AssetFileDescriptor[]{fd});

						} catch (IOException e) {
							// If the asset cannot be opened, the info dialog still opens with the
							// item's title and description.
							e.printStackTrace();

							if (handler != null) {
								handler.post(new Podcast_1599920894_f33340def2_TrackInfoWithoutDetails(this, item));
							}
						}
					} else { // Not an asset
						// Remote track
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			} else { // trackInfoItem was somehow set to null
				// A missing item is reported through a posted runnable rather than directly, so
				// the failure dialog logic runs after this prepare call has returned.
				if (handler != null) {
					handler.post(new Podcast_1599920894_f33340def2_TrackInfoFailed(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoMenuItem != null) {
			// Same test as the goto handler, so the item is visible only when it can act;
			// onServiceConnected and the playlist receiver invalidate the menu so this is re-run.
			boolean canGoto = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1;
			gotoMenuItem.setVisible(canGoto);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the requestKey that saveWithPermission passed to requestPermissions;
		// a grant sets the sound for pendingTrackIndex. The pending fields are cleared after any
		// result, including a denial and unknown codes.
		switch (requestCode) {
		case REQUEST_CODE_RINGTONE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case REQUEST_CODE_NOTIFICATION:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case REQUEST_CODE_ALARM:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Ads are resumed on restart only for expandable playlists.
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
		// Set while the framework retains state across a configuration change; onPause resets it.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The item being fetched is saved so onCreate can treat the info as still wanted and ask
		// for a fresh playlist.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The live scroll position is read only when the dialog is showing; otherwise no scroll
		// key is written and onCreate restores 0.
		if (showingTrackInfo && infoView != null) {
			// Preserve the scrollview position
			View view = infoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Expandable playlists are written out on stop, unless a save is already running.
		if (playlistExpandable && !Podcast_1599920894_f33340def2_PlaylistManager.isSaving(this)) {
			// Save playlist if we're deactivating
			savePlaylistFile();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbind from the audio service; we'll get rebound in onStart
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarting = false;
		}

		// The adapter drops its cache reference before the cache service is unbound, so row
		// binding does not reach a released service.
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache(null);
		}

		// The save request is made before cacheService is nulled below, so it receives the current
		// service reference.
		AudioCacheService.requestSave(this, cacheService);

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheStartRequested = false;
			cacheService = null;
		}

		// Unregister for local broadcasts from the audio cache service
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Unregister for local broadcasts from the audio service
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Unregister for local broadcasts from the ringtone setter service
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister for local broadcasts from the playlist manager service
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so setStatusText and similar lookups find them again after
		// the next start; the spinner is collapsed and any pending spinner request cleared.
		titleView = null;
		progressBar = null;
		hideRefreshSpinner();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
		// -1 means no swatch color was found, so the last toolbar color is kept.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		// The base activity calls this to inflate the layout that holds the recycler and the
		// player controls.
		setContentView(R.layout.audio_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1599920894_f33340def2_activity_title);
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
		// Whether the parent screen can be reached is delegated to the shared static navigation
		// helper with the "material" style.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private void setStatusText(String text) {
		// The text is stored even when the view cannot be found, so onSaveInstanceState still
		// saves it; the view is looked up lazily and cached.
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		// The current-time view is looked up lazily and cached; it is never cleared here, unlike
		// titleView.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String text, int requestCode) {
		final Intent serviceIntent = buildPlayIntent(context, playlist, trackIndex, text);
		// Flags 0 means a PendingIntent with the same request code and a matching intent is reused
		// rather than replaced, so callers pass a fresh request code per download.
		return PendingIntent.getService(
				context,
				requestCode,
				serviceIntent,
				0);  // Flags
	}

	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String text) {
		// Builds the PLAY intent with the track index, the player type, the playlist id and the
		// manager's action prefix, and a title only when one is given. It also carries a
		// PendingIntent for the manager's load intent for this playlist's JSON file, so the audio
		// service receives a way to have the saved playlist loaded.
		Intent serviceIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, context, AudioService.class);
		serviceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
		serviceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
		if (playlist != null) {
			serviceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_ID", playlist.id);
		}

		String prefix = Podcast_1599920894_f33340def2_PlaylistManager.getActionPrefix();
		serviceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_MANAGER_PREFIX", prefix);
		if (text != null && !text.isEmpty()) {
			serviceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TITLE", text);
		}

		String filename = "Podcast_1599920894_f33340def2_playlist.json";
		final Intent playlistLoadIntent = Podcast_1599920894_f33340def2_PlaylistManager.createLoadIntent(context, filename);
		// Pass the pending Intent to the audio service
		final PendingIntent playlistIntent = PendingIntent.getService(context, UniqueIdGenerator.nextId(), playlistLoadIntent, 0);
		serviceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_LOAD_INTENT", playlistIntent);

		return serviceIntent;
	}

	private boolean isPlayingThisPlaylist() {
		// True whenever the service holds this playlist, whether it is playing, paused or stopped;
		// the name does not require active playback.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isNewHtml(String uri) {
		// A null uri never counts as new, so a live item with no uri shows the info dialog without
		// fetching.
		return uri != null && !uri.equals(lastBadHtml);
	}

	void showTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// Update track info vars
		trackInfoTask = null;
		trackInfoItem = null;

		final AudioItem fItem = item;
		final StreamInfo fStreamInfo = streamInfo;

		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					if (fStreamInfo != null && fStreamInfo != StreamInfo.none()) {
						// We got info for this stream
						String lineSeparator = System.getProperty("line.separator");

						// Example: item title "Live" and song title "Tune" give "Live", two line
						// separators, then "Tune"; an empty song title leaves just "Live".
						trackInfoTitle = fStreamInfo.getSongTitle().length() > 0 ? fItem.title + lineSeparator + lineSeparator + fStreamInfo.getSongTitle() : fItem.title;

						// Status 0 reads as offline and any other value as online; listener counts
						// and the bitrate follow, one per line, in the text of the stream
						// statistics section.
						String trackInfo = getString(fStreamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
								+ getString(R.string.metadata_current_listeners, fStreamInfo.currentListeners, fStreamInfo.uniqueListeners) + lineSeparator
								+ getString(R.string.metadata_peak_listeners, fStreamInfo.peakListeners) + lineSeparator
								+ getString(R.string.metadata_max_listeners, fStreamInfo.maxListeners) + lineSeparator
								+ getString(R.string.metadata_bitrate, fStreamInfo.bitrate);

						trackInfoShoutcast = trackInfo;
					} else { // No info for this stream
						trackInfoTitle = fItem.title;
						trackInfoShoutcast = "";
					}

					// Stream results carry no artist, album or year, so those sections are emptied
					// and hidden, while the item's own description still fills its section.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = fItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(fItem.uri);
				}
			});
		}
	}

	private String describeTrack(AudioItem item) {
		// Always returns the listening_to string wrapped around a description. Example: title "Ep
		// 5", artist "A", album "B" and no date give "Ep 5 (A, B)", a space, then the uri. A title
		// alone gives the title, a space and the uri. With no title only the uri is used; with
		// neither, an empty description.
		String description = "";
		if (item != null) {
			String itemTitle = item.title;
			if (itemTitle != null && itemTitle.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.date;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = itemTitle + " (";
					Date yearDate = null;
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							// A date string is parsed by DateParser and shown as an abbreviated
							// date in the device's format.
							yearDate = DateParser.parse(year);
							details = details + ", " + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							yearDate = DateParser.parse(year);
							details = details + ", " + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						yearDate = DateParser.parse(year);
						details = details + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					itemTitle = details + ")";
				}

				description = (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + item.uri;
			} else {
				String trackUri = item.uri;
				if (trackUri != null && trackUri.length() > 0) {
					description = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, description);
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The mode goes to the service, the playlist and the "REPEAT_MODE" key of a shared
		// preferences file; commit writes synchronously before the toast is shown.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev17782.app908115.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	private void saveWithPermission(final int requestKey, int trackIndex) {
		// The request is parked first so a permission prompt can resume it. Without storage
		// permission, either a rationale dialog precedes the system prompt or the prompt comes at
		// once; with permission, the sound is set now and the pending fields are cleared.
		pendingRequestCode = requestKey;
		pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The positive button passes pendingRequestCode, still holding the
							// parked requestKey, so onRequestPermissionsResult knows which sound
							// type to set.
							ActivityCompat.requestPermissions(
									Podcast_1599920894_f33340def2.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				};

				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};

				showPermissionDialog(getString(R.string.file_save_permission_request), onClickListener, onCancelListener);
			} else {
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestKey);
			}
		} else { // We can write files
			switch (requestKey) {
			case REQUEST_CODE_RINGTONE:
				setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_CODE_NOTIFICATION:
				setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_CODE_ALARM:
				setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		int stringRes;

		// Only the three RingtoneManager types map to a name; any other type throws
		// IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			stringRes = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			stringRes = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			stringRes = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(stringRes);
	}

	// Sets ringtone for track index to sound type
	private void setRingtone(int trackIndex, int type) {
		// Checks run in order: mounted external storage, a playlist, a valid index, a non-live
		// item, and telephony for the ringtone type only. Each failure shows its own toast;
		// success hands the item and its folder to SetRingtoneService.
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		} else { // External storage is mounted
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else { // playlist is not null
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}

				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else { // item is not null
					if (item.type.isLive()) {
						// Can't set a live stream as a ringtone
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else { // We can continue with setting the ringtone
							// Set the ringtone in a background service
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
			}
		}
	}

	private static String buildEventName() {
		// Returns "podcast_event".
		return "Podcast".toLowerCase() + "_event";
	}

	private void expandPlaylist() {
		// A playlist built only from the folder, ordering and modes is published to the manager's
		// static holder, then EXPAND is started with the resource ids and filename and asked to
		// save when done. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
		// status.
		String localFolder = "Podcast_1599920894_f33340def2/podcast_playlist_6";
		String episodeClassName = "com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2_Episode";
		Playlist.Ordering ordering = Playlist.Ordering.MANUAL;

		Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

		Intent serviceIntent = new Intent(
				"com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast_1599920894_f33340def2_PlaylistManager.class);

		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.folder = localFolder;
		playlistExpander.ordering = ordering;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = repeatMode;
		playlistExpander.episodeClassName = episodeClassName;

		Podcast_1599920894_f33340def2_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

		serviceIntent.putExtra(
				"com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1599920894_f33340def2_track_files);
		serviceIntent.putExtra(
				"com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1599920894_f33340def2_track_titles);
		serviceIntent.putExtra(
				"com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1599920894_f33340def2_track_descriptions);
		serviceIntent.putExtra(
				"com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1599920894_f33340def2_track_types);
		serviceIntent.putExtra(
				"com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME",
				"Podcast_1599920894_f33340def2_playlist.json");
		serviceIntent.putExtra(
				"com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);

		startService(serviceIntent);

		showRefreshSpinner();
	}

	private void refreshAdapter() {
		// The adapter is created on first use and updated afterwards; a null cache service is not
		// pushed into an existing adapter, which keeps the one it has.
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new EpisodeAdapter(
					this,
					this,
					this,
					playlist,
					cacheService,
					R.layout.podcast_list_row_podcast_1599920894_f33340def2));
		} else { // Adapter already exists
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		// Restore scroll position
		restoreScrollPosition();

		// Autoplay if we're asked to and we're not already playing
		if (playlist != null && audioService != null) {
			// Example: autoPlayTrack 3 with a stopped service, or a service paused on another
			// playlist, plays track 3; if the service is busy with another playlist, the request
			// is dropped. Either way both autoplay requests are consumed.
			if (autoPlayTrack >= 0) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					// Not playing; we're fine to start playing
					playTrack(autoPlayTrack);
				}
				// We consumed this request
				autoPlayTrack = -1;
			} else {
				// Without a startup request nothing plays; a first launch with no requested track
				// starts track 0 under the same state checks.
				if (!startupAutoPlay) {
					return;
				}
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					// Not playing; we're fine to start playing
					playTrack(0);
				}
			}
			// We consumed the startup request
			startupAutoPlay = false;
		}
	}

	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// The list row saved by savePreferences is read from this activity's own preferences;
			// 0 is used when none was saved.
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void savePreferences() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, such
			// as an empty list, so 0 is stored instead.
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean canWriteSettings() {
		boolean canWriteSettings;
		// Before API 23 there is no runtime check for writing system settings, so it is treated as
		// granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			canWriteSettings = true;
		} else { // Marshmallow and above
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so only a reported
		// PHONE_TYPE_NONE blocks the ringtone type.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// Checks if external storage is available for read and write
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	private void showRefreshSpinner() {
		boolean delayRefresh = true;
		// If the refresh item does not exist yet, the request is kept in progressWhenReady for
		// onCreateOptionsMenu to honour.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			delayRefresh = false;
		}
		progressWhenReady = delayRefresh;
	}

	private void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}

	private void savePlaylistFile() {
		String filename = "Podcast_1599920894_f33340def2_playlist.json";
		// Save the existing playlist in a background service
		Intent intent = new Intent(
				"com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast_1599920894_f33340def2_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", filename);

		// The manager reads the playlist to save from its static holder, so it is set before the
		// SAVE intent starts the service.
		Podcast_1599920894_f33340def2_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	// Brings the given playlist in line with the one the audio service holds
	private void syncWithServicePlaylist(Playlist newPlaylist) {
		// Nothing is handed over unless the service is bound and a new playlist exists. When the
		// service holds a different playlist, it is left alone. When it holds a refreshed copy,
		// the new playlist's current index is found again and the service's playback state is
		// copied across before the handover.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkConsistency();
				if (!currentPlaylist.isIdenticalTo(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// It's the same playlist, just refreshed
					int currentTrackIndex = currentPlaylist.getCurrentIndex();

					// Example: if the service's current index points at an item other than the one
					// it is playing, the playing item is looked up in the new playlist, first as
					// an item, then by uri; an index that is still -1 or out of range leaves the
					// new playlist's index unchanged.
					if (currentTrackIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrackIndex = newPlaylist.indexOf(item);
							if (currentTrackIndex == -1) {
								// Fuzzy matching
								currentTrackIndex = newPlaylist.indexOf(item.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE_PODCAST;
		}
	}

	private void startCacheSync() {
		// Each call starts a fresh task and replaces the reference that onStop uses for
		// cancelling.
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

	private final Runnable progressUpdater = new Runnable() {
		public void run() {
			// Position -1 means the service has no position, so the time text falls back to
			// "0:00"; the runnable reschedules itself only while the service is playing.
			if (audioService != null && progressBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					progressBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatTime(position));
				} else { // Audio service is not playing
					progressBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					progressBar.postDelayed(progressUpdater, PROGRESS_UPDATE_DELAY);
				}
			}
		}
	};

	// Receiver for broadcasts from the audio cache service
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A status change only redraws the rows, since the adapter reads statuses from the
			// cache service.
			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Update item statuses
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}

			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOf(fromUri);
				}
				return;
			}

			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				// The deletion toast is shown only when the deleted uri belongs to this playlist.
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						if (playlist.indexOf(fromUri) != -1) {
							// Post a message that a downloaded file is deleted
							Toast.makeText(
									Podcast_1599920894_f33340def2.this,
									R.string.downloaded_file_deleted,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				return;
			}

			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
				// Either the shared cache file or this playlist's own file finishing loading
				// triggers a reconciliation pass and a redraw.
				if (filename != null && (
						filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1599920894_f33340def2_cache.dat")
						)) {
					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				return;
			}

			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR".equals(action)) {
				// Only non-empty error messages from the cache service are shown.
				String error = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					// Post an error message
					Toast.makeText(
							Podcast_1599920894_f33340def2.this,
							error,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Toggles the current time display on and off
	private BlinkHelper blinkTask = new BlinkHelper(new Runnable() {
		public void run() {
			// Each run flips the current-time view's visibility; blinkVisible starts false, so the
			// first run hides the view.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private boolean blinkVisible = false;

	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Read once: onStop and onDestroy null these fields on the main thread while this runs.
			AudioCacheService cacheService = Podcast_1599920894_f33340def2.this.cacheService;
			AudioService audioService = Podcast_1599920894_f33340def2.this.audioService;
			Boolean dataChanged = false;

			if (playlist == null || cacheService == null) {
				return dataChanged;
			}

			// When storage is not writable, every file check below fails: downloaded items are
			// reset to NONE and pinned items are unpinned.
			boolean allowExternal = StorageUtils.isWritable();
			boolean allowAutoDownload = CachePrefs.isAutoDownloadEnabled();

			if (audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// AudioItem.none() stands in for the current item when the service holds another
				// playlist, so no row matches as current.
				AudioItem currentItem = isPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.none();
				int size = playlist.size();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						return dataChanged;
					}

					AudioItem item = playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String uri = item.uri;

					boolean isCurrentTrack = item.matches(currentItem);

					// First clean up orphans
					if (cacheService.contains(uri)) {
						CacheItem cacheItem = cacheService.getItem(uri);
						// A pinned item stays kept only when its file exists; a missing file or
						// unwritable storage clears the keep flag.
						if (cacheItem.pinned) {
							boolean shouldSkip = allowExternal && isCacheFileExisting(cacheService, cacheItem.fileName);
							if (!shouldSkip) {
								cacheService.setKeep(uri, false);
								dataChanged = true;
							}
						} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
							// File is downloaded; verify the file is still there
							if (!(allowExternal && isCacheFileExisting(cacheService, cacheItem.fileName))) {
								// File is gone, so reset its status
								cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
							} else {
								cacheService.setKeep(uri, true);
							}
							dataChanged = true;
						}

						CacheItem.CacheStatus status = cacheItem.status;

						// Queued downloads are resumed only when auto-download is enabled, and
						// only for downloadable items that are not live.
						if (allowAutoDownload && status == CacheItem.CacheStatus.QUEUED) {
							// Resume queued download on item in the current playlist
							if (item.isDownloadable()) {
								if (!item.type.isLive()) {
									cacheService.download(item.uri, false);
								}
							}
						} else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
							// Fix the status of items being played or streamed that are no longer playing
							if (!isPlayingThisPlaylist || !isCurrentTrack) {
								// Player and item aren't in agreement
								cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
								dataChanged = true;
							}
						}
					}

					// The current track's status is set from the service: STREAMING or PLAYING
					// while playing, PAUSED while paused, and left as it is when stopped.
					if (isPlayingThisPlaylist && isCurrentTrack) {
						// Make sure the current item status is correct
						if (audioService.isPlaying()) {
							// Current item is playing
							if (audioService.isStreaming()) {
								cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
							} else { // Not streaming, so playing from cache
								cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
							}
							dataChanged = true;
						} else if (audioService.isPaused()) {
							// Current item is paused
							cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
							dataChanged = true;
						}
					}
				}
			} else { // audioService == null
				// Without an audio service only the file checks run, because there is no player
				// state to compare with.
				int size = playlist.size();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						return dataChanged;
					}

					AudioItem item = playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String uri = item.uri;

					// First clean up orphans
					if (cacheService.contains(uri)) {
						CacheItem cacheItem = cacheService.getItem(uri);
						if (cacheItem.pinned) {
							boolean shouldSkip = allowExternal && isCacheFileExisting(cacheService, cacheItem.fileName);
							if (!shouldSkip) {
								cacheService.setKeep(uri, false);
								dataChanged = true;
							}
						} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
							// File is downloaded; verify the file is still there
							if (!(allowExternal && isCacheFileExisting(cacheService, cacheItem.fileName))) {
								// File is gone, so reset its status
								cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
							} else {
								cacheService.setKeep(uri, true);
							}
							dataChanged = true;
						}
					}
				}
			}

			return dataChanged;
		}

		@Override
		protected void onPostExecute(Boolean dataChanged) {
			// The list is redrawn only when the pass changed something and was not cancelled.
			if (!isCancelled() && dataChanged && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Retrieve stored Playlist and assign it to activity's playlist property
				boolean playing = false;
				// playing is decided against the old playlist before it is replaced: true when the
				// service has no playlist or holds the same one.
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
					playing = true;
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Podcast_1599920894_f33340def2_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;

					// The loaded playlist always gets repeat OFF, while the shuffle mode in effect
					// is carried over.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncWithServicePlaylist(playlist);

					refreshAdapter();
					// The freshly loaded playlist is written back to the file at once through the
					// manager.
					savePlaylistFile();

					if (playing) {
						// The audio service is playing the updated playlist, so update it with new track info
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_PODCAST;
					}

					supportInvalidateOptionsMenu();
				}
			} else if ("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed or missing load falls back to a full expansion from the resource
				// arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playing = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
					playing = true;
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Podcast_1599920894_f33340def2_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Same steps as a load, except for the save, which the expansion request
					// already asked the service to do.
					syncWithServicePlaylist(playlist);

					refreshAdapter();

					if (playing) {
						// The audio service is playing the updated playlist, so update it with new track info
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_PODCAST;
					}

					supportInvalidateOptionsMenu();
				}

				hideRefreshSpinner();
			} else if ("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist is saved
			} else if ("com.ixlerel.dev17782.app908115.Podcast_1599920894_f33340def2.PlaylistManager.broadcast.ERROR".equals(action)) {
				String jsonStatus = intent.getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS");
				if (jsonStatus != null) {
					// The status extra must name a PlaylistStatus constant, as valueOf throws
					// IllegalArgumentException for any other string; only ERROR_EXPANDING changes
					// anything, by stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(jsonStatus);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored unless the service holds this playlist, so another player's
			// progress or errors never reach this screen.
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					// Notify adapter to update the icon of the currently playing item
					adapter.notifyDataSetChanged();
				}
				return;
			}

			// Update position indicator of currently playing track
			if ("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					// A missing position extra counts as 0, which moves the bar to the start and
					// shows the formatted zero time.
					int position = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);
					progressBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatTime(position));
				}
				return;
			}

			if ("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
				// An error message replaces the title text and is kept in statusText for instance
				// state.
				if (errorMessage != null) {
					setStatusText(errorMessage);
				}
			}
		}
	}

	// Receiver for broadcasts from the ringtone setter service
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Both actions are consumed without any change to the screen.
			if ("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR".equals(action)) {
				return;
			}
		}
	}

	// Service connection for the audio service
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// We've bound to the service, cast IBinder and get a reference to the AudioService
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;

			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				// A service playlist that is null or empty counts as none, so this screen's
				// playlist is handed over.
				if (currentPlaylist != null && currentPlaylist.size() != 0) {
					// The audio service knows about a playlist
					if (playlist.isSamePlaylist(currentPlaylist)) {
						// When the service holds the same playlist, its object is adopted so both
						// share one instance; later changes to modes or the index then reach the
						// service without another handover.
						playlist = currentPlaylist;
						audioService.playerType = PLAYER_TYPE_PODCAST;
						audioService.setCacheAvailable(true);
						EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
						if (episodeAdapter != null) {
							episodeAdapter.setPlaylist(currentPlaylist);
						}
					}
				} else { // The audio service doesn't know about the current playlist contents
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_PODCAST;
					audioService.setCacheAvailable(true);
				}

				startCacheSync();

				// Start playing when a track was requested
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					startupAutoPlay = false;
				} else if (startupAutoPlay) {
					playTrack(0);
					startupAutoPlay = false;
				}
			}

			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private void playTrack(int index) {
		if (playlist != null) {
			// The index is set before anything else, so the selection moves even when the adapter
			// or the service is not ready.
			playlist.setCurrentIndex(index);
		}

		AudioItem trackListItem = null;
		EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (episodeAdapter != null) {
			trackListItem = episodeAdapter.getItem(index);
		}

		if (trackListItem == null || audioService == null) {
			return;
		}

		audioService.setPlaylist(playlist);
		audioService.playerType = PLAYER_TYPE_PODCAST;
		audioService.setCacheAvailable(true);

		String action = audioService.getPlayAction();
		Class playerIntentClass = audioService.getClass();
		Intent intent = new Intent(
				action,
				null,
				this,
				playerIntentClass);

		intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", index);

		if (cacheService != null) {
			// The cache service's stored size is used as the resume point; a value of 0 or more is
			// sent as SEEK_TO.
			int seekPosition = cacheService.getSize(trackListItem.uri);
			if (seekPosition >= 0) {
				// We have a known playback position for this item
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekPosition);
			}
		}

		startService(intent);
		titleView = null; // Causes titleView to be looked up again

		// When not yet bound, the play intent is reused to bind, and serviceStarting keeps onStart
		// from binding again.
		if (!serviceBound) {
			serviceStarting = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {

			// We've bound to the cache service, cast the IBinder and get a reference to it
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			// The shared cache file is preloaded before this playlist's file is made current;
			// their LOADED broadcasts start further reconciliation passes.
			cacheService.preload("audio_cache.dat");
			cacheService.setCurrent("Podcast_1599920894_f33340def2_cache.dat");

			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setCacheAvailable(true);
				}
			}

			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}

			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the flag and the adapter's cache reference are cleared; cacheService itself is
			// nulled in onStop.
			cacheBound = false;
			episodeSource = null;
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(null);
			}
		}
	};

	private boolean isCacheFileExisting(AudioCacheService cacheService, String filename) {
		// Requires a service and a non-empty name, and then checks that the file at the service's
		// path for that name exists.
		return cacheService != null && filename != null && filename.length() > 0
				&& new File(cacheService.getFilePath(filename)).exists();
	}
}
