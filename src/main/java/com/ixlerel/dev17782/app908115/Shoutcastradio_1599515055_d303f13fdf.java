/*
 * Shows one radio playlist as a scrolling list with play, pause and stop controls, and drives
 * playback through a bound AudioService. The playlist is built straight from resource arrays, or,
 * when those arrays call for expansion, loaded, expanded and saved by the playlist manager
 * service, which reports back through local broadcasts handled by PlaylistManagerReceiver. onStart
 * binds the audio service and registers the receivers, the service connection reconciles the
 * activity's playlist with the one the service already holds and runs any pending auto-play, and
 * onStop unbinds, unregisters and saves. AudioServiceReceiver turns service state broadcasts into
 * button, title, time and blink updates. Long-pressing a row opens a context menu for track info
 * dialogs, ringtone or sound setting behind a two-step permission flow, sharing, and cache
 * actions.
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
import android.graphics.PorterDuff;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click, row-click, row-context-menu and track-info listener, so the
 * adapter and the info callbacks report straight back into the methods below.
 */
public class Shoutcastradio_1599515055_d303f13fdf extends AndromoActivity implements View.OnClickListener,
		EpisodeAdapter.EpisodeClickListener, EpisodeAdapter.EpisodeContextMenuListener,
		TrackInfoCallback.ActionListener, TrackInfoCallback.PlaylistUpdateListener {
	
    /**
     * Stays -1 until onCreate resolves it from the class name; the share actions use it to fetch
     * the app label as fallback text.
     */
    int appId = -1;
    
	private static boolean firstRun = true;
    
	/**
	 * Held statically so each instance of this activity uses the same helper when
	 * isParentReachable checks whether the parent screen can be reached.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	
    /**
     * Kept from onToolbarSwatchReady and painted onto the music controls bar; it is only replaced
     * when the swatch is not -1.
     */
    private int toolbarSwatchColor;
    
    /**
     * Mirrors the last text passed to setTrackTitle, even when the title view was missing, so it
     * can be saved and restored and compared against the no-track string.
     */
    private String statusText;
    
    // Music controls and playlist:
    private AudioService audioService;
    /**
     * Flipped by cacheServiceConnection; audioCacheService itself stays null until that connection
     * delivers the service, and every cache action checks it before use.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private CacheSyncTask cacheTask;
    /**
     * Ringtone type code (1 ringtone, 2 notification, 3 alarm) of a request that is waiting on a
     * dialog, the permission prompt or the system settings screen; -1 means nothing is waiting.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Playlist position of the track waiting for the same permission flow; it travels with
     * pendingPermissionRequest and both are reset together.
     */
    private int pendingPermissionTrack = -1;
    
    // Current player type:
    private PlaybackMode playerMode = PlaybackMode.STREAM;

    // Display Toasts:
    private Toast toast = null;
    
    /**
     * Default icon and text tint until applyThemeColors derives the real one from the toolbar
     * theme or the swatch callback.
     */
    private int primaryColor = 0xdfffffff;
    /**
     * Starts equal to the primary default and is recomputed from the primary color each time
     * applyThemeColors runs.
     */
    private int secondaryColor = 0xdfffffff;
    
    /**
     * True when the resource arrays describe a playlist that must be expanded by the playlist
     * manager; it decides between the load path and the direct build in onCreate, whether onStop
     * saves, and whether onRestart resumes ads.
     */
    private boolean playlistExpandable;
    /**
     * Request to play the first track once both the service and the playlist exist; onCreate sets
     * it false, and it is cleared as soon as it is honoured.
     */
    private boolean autoPlayFirst;
    /**
     * Set true when a non-configuration instance is handed over and back to false in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu finds the refresh item; startRefreshAnimation uses
     * progressAnimating to defer the animation while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh animation was asked for before the menu item existed;
     * onCreateOptionsMenu starts it later, and it is saved under StartProgressWhenActionReady.
     */
    private boolean progressAnimating;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for expandable
     * playlists and is saved under NeedRefreshAction.
     */
    private boolean refreshActionPending;
    
    // Track Info:
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and applied after
     * layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The cached track info fields below feed dialog 2 in onPrepareDialog and are saved one by one
     * so the dialog can be refilled after recreation; an empty or null field hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for the progress dialog; when it survives a restore,
     * onCreate treats the start as a restored one and forces a fresh playlist load.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running info fetch; it is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared when showTrackInfo takes over.
     */
    BackgroundTask trackInfoTask;
    /**
     * Inflated once in onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState to reach the fields and scroll view.
     */
    private View trackInfoView;
    /**
     * Compared against a live item's URI before a stream info fetch starts; when equal, the fetch
     * is skipped and empty info is shown. Volatile makes a write on any thread visible to the UI
     * thread.
     */
    volatile String lastBadHtml;

    /**
     * The activity's playlist; it is built in onCreate or replaced by the manager broadcasts, and
     * may be swapped for the service's own instance when both describe the same playlist.
     */
    private Playlist playlist;
    /**
     * Dropped when the cache service disconnects so no snapshot of the lost connection lingers.
     */
    private CacheSnapshot pendingCacheBinding;
    
    // Controls:
    private ImageButton playButton;
    /**
     * Buttons are looked up lazily and cached; onStop does not clear these, so they keep pointing
     * at the same views for the activity's life.
     */
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Current phase of the time display blink; each blinker tick shows or hides the view according
     * to it and then flips it.
     */
    private boolean titleBlinkVisible = false;
    /**
     * These flags gate both the context menu entries and the matching actions in
     * onContextItemSelected; with the values here only sharing is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Chooses in onCreateOptionsMenu between showing the share item as an action or removing it.
     */
    private boolean shareMenuItemEnabled = true;

	/**
	 * True only between onServiceConnected and a disconnect or onStop.
	 */
	private boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called and cleared in onStop; together with serviceBound it
	 * stops onStart and playTrackAt from binding a second time.
	 */
	private boolean bindPending = false;
	/**
	 * Created during construction on the main thread, so runnables posted from background info
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at creation.
	 */
	private int lastRotation = -1;
	/**
	 * Track position from the launching intent's AutoPlayTrack extra, read only on a fresh start;
	 * -1 means none, and it is reset after one use.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Receivers are created and registered in onStart and set back to null in onStop, so the null
	 * checks in onStart register each one once per start.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Connection for the audio service binding; its callback brings the UI and playlist in step
	 * with whatever the service is already doing.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries a reference to the service object; the result may be null, which
			// the checks that follow allow for.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;
			
			// Sync player state:
			updateNowPlayingUi();

		    // Blink the time display while paused:
		    if (audioService != null && isPlayingThisPlaylist()
		    		&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				// A paused player of this playlist starts the blink at once so the paused state
				// shows after reconnecting.
				if (titleBlinker != null) {
					titleBlinker.start();
				}
			}
			
		    // Reconciles playlists: if the service already holds this same non-empty playlist, the
		    // activity adopts the service's instance so index and state are shared; if the service
		    // holds nothing, ours is handed over; a different non-empty playlist in the service is
		    // left alone.
		    if (playlist != null && audioService != null) {
		    	Playlist audioServicePlaylist = audioService.getPlaylist();
		    	if (audioServicePlaylist != null &&
		    			audioServicePlaylist.size() != 0) {
		    		if (playlist.isSamePlaylist(audioServicePlaylist)) {
			    		playlist = audioServicePlaylist;
			    		// Every assignment and player type extra in this activity uses this same
			    		// value.
			    		audioService.playerType = 3;
			    		audioService.setCacheAvailable(false);
			    		// The adapter must show the adopted instance too, otherwise row highlights
			    		// would follow the old object's current index.
			    		EpisodeAdapter listAdapter = (EpisodeAdapter) recyclerView.getAdapter();
			    		if (listAdapter != null) {
			    			listAdapter.setPlaylist(audioServicePlaylist);
			    		}
		    		}
		    	}
		    	else {
	    			audioService.setPlaylist(playlist);
	    			audioService.playerType = 3;
	    			audioService.setCacheAvailable(false);
		    	}
		    	
		    	// Pending auto-play runs only once the service is connected; an explicit track
		    	// wins over autoPlayFirst, and both are cleared so a reconnect does not start
		    	// playback again.
		    	if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
		    	}
		    	else if (autoPlayFirst) {
		    		playTrackAt(0);
		    		autoPlayFirst = false;
		    	}
		    }
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag changes; audioService keeps its last reference until onDestroy clears
			// it.
			serviceBound = false;
		}
	};
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// On connect the cache service loads the shared cache index file and then switches to
			// this activity's own cache file.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheServiceBound = true;
			audioCacheService.preload("audio_cache.dat");
			audioCacheService.setCurrent("Shoutcastradio_1599515055_d303f13fdf_cache.dat");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			// A snapshot taken against a lost connection is discarded along with it.
			pendingCacheBinding = null;
		}
	};

	/**
	 * Each tick flips the time display between visible and invisible; start and stop, and the tick
	 * timing, belong to BlinkHelper.
	 */
	private BlinkHelper titleBlinker = new BlinkHelper(new Runnable() {
		
		@Override
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(
						titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	// Time update helper:
	private Runnable progressUpdater = new Runnable() {
		// Polls the service position once a second while playing, showing the time and moving the
		// seek bar when one exists; it stops rescheduling itself as soon as the service is not
		// playing.
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentTimeMillis = audioService.getPosition();
					// A position of -1 means no position is known, so the display resets to 0:00;
					// 75000 ms would instead be shown as formatted by TimeFormatter.
					if (currentTimeMillis != -1) {
						seekBar.setProgress(currentTimeMillis);
						setTimeText(TimeFormatter.formatTime(currentTimeMillis));
					}
					else {
						seekBar.setProgress(currentTimeMillis);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Reposts on the seek bar's message queue; without a seek bar the time
						// view's queue is used instead.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else { // no seek bar, show only time
					int currentTimeMillis = audioService.getPosition();
					if (currentTimeMillis != -1) {
						setTimeText(TimeFormatter.formatTime(currentTimeMillis));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

    /**
     * True only when the service and the playlist both exist and the service's playlist counts as
     * the same playlist by Playlist.isSamePlaylist; most UI updates and service commands depend on
     * it.
     */
    private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        // Returns false so the base activity leaves the window color alone for this screen.
        return false;
    }
    
    @Override
    protected void onUserLeaveHint() {
    }    

    /**
     * One Toast is reused and its text swapped, so a quick series of messages replaces the showing
     * one instead of queueing; null or empty text shows nothing.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
    }

    /**
     * Builds share text as "title (artist, album, year)" with only the non-empty parts, adds the
     * URI for remote items, and falls back to the URI when the title is empty. Example: title
     * Song, artist A, no album, year 1999 gives "Song (A, 1999)" inside the listening_to string.
     */
    private String formatNowPlaying(AudioItem item) {
    	String output = "";
    	if (item != null) {
    		String title = item.title;
    		if (title != null && title.length() > 0) {
    			String artist = item.artist;
    			String album = item.album;
    			String year = item.date;
    			boolean hasArtist = !(artist == null || artist.length() == 0);
    			boolean hasAlbum = !(album == null || album.length() == 0);
    			boolean hasYear = !(year == null || year.length() == 0);
				// The parentheses appear only when at least one of artist, album or year is
				// present; a bare title stays as it is.
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
							if (hasYear) {
								title += ", " + year;
							}
						}
						else if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
        		// Remote items add their URI after a space so the shared text points to the
        		// stream.
        		if (item.isRemote()) {
        			if (title.length() > 0) {
                		title += " ";
        			}
            		title += item.uri;
            	}
    			output = title;
    		}
    		else {
    			String uri = item.uri;
    			if (uri != null && uri.length() > 0) {
    				output = item.uri;
    			}
    		}
    	}
		// The result is always wrapped in the listening_to format string, so a null item still
		// gives that string with empty content.
		return Shoutcastradio_1599515055_d303f13fdf.this.getString(R.string.listening_to, output);
    }

	/**
	 * Second step of the ringtone flow: checks storage write permission, asks for it when missing,
	 * and sets the sound directly when already granted.
	 */
	private void handleStoragePermission(int ringtoneType, int menuItemId) {
		final int id = ringtoneType;
		final int menuId = menuItemId;
		// The ringtone type code (1 ringtone, 2 notification, 3 alarm) doubles as the permission
		// request code that onRequestPermissionsResult switches on. pendingPermissionTrack holds
		// the track position taken from the context menu item id.
		pendingPermissionRequest = id;
		pendingPermissionTrack = menuId;
	    int permissionCheck = ContextCompat.checkSelfPermission(this,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    // Without the permission, the answer arrives later in onRequestPermissionsResult, which
	    // reads the pending fields set above.
	    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
	    	// Should we show an explanation?
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

		        // Shows the explanation first; only OK proceeds to the system prompt, and Cancel
		        // or dismissal clears the pending request.
		        showConfirmDialog(getString(R.string.file_save_permission_request),
		                new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        switch (which) {
		                            case DialogInterface.BUTTON_POSITIVE:
		                                // The pending field, not a local, supplies the request
		                                // code, so the code matches the type stored when the
		                                // dialog opened.
		                                ActivityCompat.requestPermissions(Shoutcastradio_1599515055_d303f13fdf.this,
		                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                                        pendingPermissionRequest);
		                                break;
		                            case DialogInterface.BUTTON_NEGATIVE:
		                    			pendingPermissionRequest = -1;
		                    			pendingPermissionTrack = -1;
		                                break;
		                            default:
		                    			pendingPermissionRequest = -1;
		                    			pendingPermissionTrack = -1;
		                                break;
		                        }
		                    }
		                },
		                new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
		            			pendingPermissionRequest = -1;
		            			pendingPermissionTrack = -1;
							}
						});
		    } 
		    else {
		        // No explanation needed, we can request the permission.
		        ActivityCompat.requestPermissions(this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                id);
		    }
	    }
	    else {
	    	// Permission has already been granted
            switch (id) {
                case 1: 
                	setAsRingtoneOrSound(menuId, RingtoneManager.TYPE_RINGTONE);
                	break;
                case 2: 
                	setAsRingtoneOrSound(menuId, RingtoneManager.TYPE_NOTIFICATION);
                	break;
                case 3: 
                	setAsRingtoneOrSound(menuId, RingtoneManager.TYPE_ALARM);
                	break;
            }
			pendingPermissionRequest = -1;
			pendingPermissionTrack = -1;
	    }
	}

	/**
	 * Result entry point for the info callbacks; work is posted to the main handler because the
	 * callbacks may run off the UI thread. It clears the fetch state, dismisses the progress
	 * dialog, fills the cached fields and opens the info dialog.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
        			removeDialog(3);
        			final StreamInfo trackInfo = info;
        			final String sep = System.getProperty("line.separator");
        			String shoutcastText;
        			// StreamInfo.none() is a shared sentinel compared by identity; the sentinel or
        			// null means no stream statistics, so that section stays empty and is hidden.
        			if (trackInfo != null && trackInfo != StreamInfo.none()) {
        				// A non-empty current song title is appended after a blank line, e.g. item
        				// title Radio X with song Y gives "Radio X", two line separators, then
        				// "Y".
        				trackInfoTitle = trackInfo.getSongTitle().length() > 0 ? 
        						item.title + sep + sep + 
        						trackInfo.getSongTitle() : 
        							item.title;
        				// Status line picks the online string for any non-zero status and offline
        				// for zero, followed by listener counts, peak, maximum and bitrate, one
        				// per line.
        				shoutcastText = Shoutcastradio_1599515055_d303f13fdf.this.getString(
        						trackInfo.status != 0 ? 
        								R.string.metadata_status_online : 
        									R.string.metadata_status_offline
        						) + sep +
        						Shoutcastradio_1599515055_d303f13fdf.this.getString(R.string.metadata_current_listeners,
        								trackInfo.currentListeners, trackInfo.uniqueListeners) + sep +
        								Shoutcastradio_1599515055_d303f13fdf.this.getString(R.string.metadata_peak_listeners,
        										trackInfo.peakListeners) + sep +
        										Shoutcastradio_1599515055_d303f13fdf.this.getString(R.string.metadata_max_listeners,
        												trackInfo.maxListeners) + sep +
        												Shoutcastradio_1599515055_d303f13fdf.this.getString(R.string.metadata_bitrate,
        														trackInfo.bitrate);
        			}
        			else {
        				trackInfoTitle = item.title;
        				shoutcastText = "";
        			}
        			trackInfoShoutcast = shoutcastText;
        			// Artist, album and year are cleared here, so their sections in the dialog are
        			// hidden for results shown this way.
        			trackInfoArtist = "";
        			trackInfoAlbum = "";
        			trackInfoYear = "";
        			trackInfoDescription = item.description;
        			// A fresh result starts scrolled to the top; showingTrackInfo lets
        			// onPrepareDialog fill the view and onSaveInstanceState keep it.
        			trackInfoScrollY = 0;
        			showingTrackInfo = true;
        			showDialog(2);
                    isDifferentFromLastBadHtml(item.uri);
                }
            });
        }
	}
	
	/**
	 * True only for a non-null value that differs from lastBadHtml; null input gives false. With
	 * lastBadHtml null, any non-null URI gives true.
	 */
	private boolean isDifferentFromLastBadHtml(String newHtml) {
		boolean answer = false;
		if (newHtml != null) {
			answer = !newHtml.equals(lastBadHtml);
		}
		return answer;
	}

	/**
	 * Needs a connected cache service, a non-empty name, and an existing file at the path the
	 * service reports for that name.
	 */
	private boolean isCacheFileAvailable(String cacheFilename) {
		return audioCacheService != null && cacheFilename != null && cacheFilename.length() > 0
				&& new File(audioCacheService.getFilePath(cacheFilename)).exists();
	}
	
	/**
	 * First step of the ringtone flow on devices where writing system settings needs approval:
	 * after OK, the system settings screen opens with request code 50 and onActivityResult resumes
	 * with the storage step.
	 */
	private void requestWriteSettingsPermission(int ringtoneType,
			int menuItemId) {
		final int id = ringtoneType;
		final int menuId = menuItemId;
		pendingPermissionRequest = id;
		pendingPermissionTrack = menuId;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                        		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        		// The package URI makes the settings screen open on this app's own
                        		// entry.
                        		intent.setData(Uri.parse("package:com.ixlerel.dev17782.app908115"));
                        		startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                    			pendingPermissionRequest = -1;
                    			pendingPermissionTrack = -1;
                                break;
                            default:
                    			pendingPermissionRequest = -1;
                    			pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
            			pendingPermissionRequest = -1;
            			pendingPermissionTrack = -1;
					}
				});
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.checkConsistency();
		    	// Compares against the field, which the playlist manager receiver has already set
		    	// to newPlaylist before calling.
		    	if (!audioServicePlaylist.isIdenticalTo(playlist)) {
		    		if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
		    			return;
		    		}
	    			int audioServicePlaylistTrackIndex = audioServicePlaylist.getCurrentIndex();
	    			if (audioServicePlaylistTrackIndex == -1 ||
					    		!AudioItem.areSame(
					    				audioServicePlaylist.getItem(audioServicePlaylistTrackIndex),
					    				audioService.getCurrentItem())) {
		    			AudioItem currentTrack = audioService.getCurrentItem();
	    				if (currentTrack != null) {
	    					audioServicePlaylistTrackIndex = newPlaylist.indexOf(currentTrack);
	    					if (audioServicePlaylistTrackIndex == -1) {
		    					audioServicePlaylistTrackIndex = newPlaylist.indexOf(currentTrack.uri);
	    					}
	    				}
	    				else {
	    					audioServicePlaylistTrackIndex = -1;
	    				}
	    			}
	    			// An index of -1 or one past the end leaves the new playlist's own current
	    			// index untouched.
	    			if (newPlaylist.isValidIndex(audioServicePlaylistTrackIndex)) {
		    			newPlaylist.setCurrentIndex(audioServicePlaylistTrackIndex);
	    			}
		    	}
		    	// Copying the playback state keeps the new instance's notion of playing or paused
		    	// equal to the service's.
		    	newPlaylist.playbackState = audioService.getPlaybackState();
			}
	    	audioService.setPlaylist(newPlaylist);
	    	audioService.playerType = 3;
		}
	}

    /**
     * Applies the shuffle mode to both the activity's and the service's playlist and saves it
     * under PLAYLIST_MODE, which getPlaylistMode reads on later builds; commit writes
     * synchronously. The options menu passes null to skip the toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.shuffleMode = mode;
		}
		SharedPreferences settings = getAppPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The service gets the repeat mode through its setter, the local playlist by field, and the
	 * name is saved under REPEAT_MODE; null or empty toast text shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences settings = getAppPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
    /**
     * OK and Cancel share one listener that tells them apart by the which argument; back or
     * outside touch reaches the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
    		DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }
    
    /**
     * The pause button shows only when playing and the service plays this playlist; otherwise play
     * shows. Using GONE lets the two buttons share one slot.
     */
    private void updatePlayPauseButtons(boolean playing) {
    	boolean showPause = playing && isPlayingThisPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
        if (playButton != null) {
        	if (showPause) {
            	playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
        if (pauseButton != null) {
        	if (showPause) {
            	pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * -1 means take the primary color from the toolbar theme; any other value is used as is. The
     * secondary color is derived from the primary through the toolbar theme, or equals it when no
     * toolbar theme exists, and SRC_IN tints the icons without changing their shapes.
     */
    private void applyThemeColors(int themePrimaryColor) {
		if (themePrimaryColor == -1) {
            int toolbarThemeId = ThemeAttributes.getThemeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                Context toolbarContext = ThemeAttributes.getThemeValue(this, toolbarThemeId);
                int defaultTextColor = ThemeAttributes.getColorFromValue(toolbarContext);
                primaryColor = defaultTextColor;
            }
		} 
		else {
			primaryColor = themePrimaryColor;
		}
		secondaryColor = primaryColor;
        int toolbarThemeId = ThemeAttributes.getThemeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            Context toolbarContext = ThemeAttributes.getThemeValue(this, toolbarThemeId);
            secondaryColor = ThemeAttributes.getSecondaryTextColor(toolbarContext, primaryColor);
        }
		ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
        	trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
        	timeCurrent.setTextColor(primaryColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
        	stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
	}
	
	private void setTimeText(String formattedStr) {
        // Looked up on first use and cached; onStop does not clear it.
        if (timeCurrentView == null) {
        	timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
        	timeCurrentView.setText(formattedStr);
        }
	}
	
	/**
	 * Sets the playlist index first so the service starts from it; a position with no adapter item
	 * returns after that index change. The play intent goes through startService so playback
	 * continues after unbinding.
	 */
	private void playTrackAt(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (item == null) {
			return;
		}
    	if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setCacheAvailable(false);

    		// Play single audio item:
    		final Intent intent = new Intent(
    				audioService.getPlayAction(), null,
                    this, audioService.getClass());
    		// The track index extra tells the service which entry of the handed-over playlist to
    		// start.
    		intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", position);
    		startService(intent);
    		// Clearing the cached view makes updateNowPlayingUi rewrite the title, since it only
    		// sets the title while this is null.
    		trackTitleView = null;
    		// A lost binding is restored here; while bound, the UI is synced right away.
    		if (!serviceBound) {
    			bindPending = true;
    			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
    			updateNowPlayingUi();
    		}
    	}
	}

	/**
	 * Records the text in statusText before touching the view, so saved state holds it even when
	 * the view is not found.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
        if (trackTitleView == null) {
        	trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(title);
        }
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
            	ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
            	ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
		return ringtoneTypeName;
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item, and
	 * a phone radio for ringtones; the first failing check shows its own toast. On success
	 * SetRingtoneService receives the item, the playlist folder and the type.
	 */
	private void setAsRingtoneOrSound(int itemIndex, int ringtoneType) {
		
		if (!isExternalStorageMounted()) {
            Toast.makeText(this, 
            		getString(
            				R.string.unable_to_set_no_external_storage, 
    	            		getRingtoneTypeName(ringtoneType)),
            		Toast.LENGTH_LONG)
            		.show();
		}
		else {
			AudioItem item;
			if (playlist == null) {
				Toast.makeText(this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
				return;
			}
			if (playlist.isValidIndex(itemIndex)) {
				item = playlist.getItem(itemIndex);
			}
			else {
				item = null;
			}
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			// Live items are streams with no fixed file, so they cannot become a sound.
			if (item.type.isLive()) {
				// live streams cannot be set as a sound
	        	Toast.makeText(this, 
	    				getString(R.string.unable_to_set_live_stream,
	    						getRingtoneTypeName(ringtoneType)),
	    				Toast.LENGTH_LONG).show();
				return;
			}
			
	    	// PHONE_TYPE_NONE devices cannot use ringtones, but notification and alarm sounds
	    	// still go ahead.
	    	if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        }
	    	else {
	        	// Set the ringtone or sound:
	        	Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
	        	ringtoneIntent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_ITEM", item);
	        	ringtoneIntent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
	        	ringtoneIntent.putExtra("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	        	startService(ringtoneIntent);
	    	}
		}
	}
    
	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Builds the base playlist and hands it to the playlist manager through its static cache, then
	 * asks the manager to expand it from the resource arrays and save the result. The refresh
	 * animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.EXPAND", 
						null,
						Shoutcastradio_1599515055_d303f13fdf.this.getApplicationContext(),
						Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.folder = "Shoutcastradio_1599515055_d303f13fdf/radio_playlist_2";
		expander.ordering = Playlist.Ordering.AUTOMATIC;
		// Shuffle comes from saved preferences while repeat starts OFF on each build.
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.episodeClassName = getClass().getName();
		Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.setCachedPlaylist(expander.build());
		expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1599515055_d303f13fdf_track_files);
		expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1599515055_d303f13fdf_track_titles);
		expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1599515055_d303f13fdf_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1599515055_d303f13fdf_track_types);
		expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1599515055_d303f13fdf_playlist.json");
		// Saving after expansion lets a later LOAD pick up the expanded list.
		expandIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		    	true);
		startService(expandIntent);
		startRefreshAnimation();
	}

    /**
     * Sets the list adapter or hands the current playlist to the existing one.
     */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}
		// The first call creates the adapter with this activity as click and context menu
		// listener; later calls only swap the playlist.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(
					new EpisodeAdapter(this, this, this, playlist, null, R.layout.episode_list_row));
		}
		else {
			EpisodeAdapter listAdapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}

        restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Reads as stopped, or paused while not on this playlist, because && binds tighter
				// than ||.
				if (audioService.isStopped() ||
						audioService.isPaused() && !playingThisPlaylist) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayFirst = false;
			}
			else if (autoPlayFirst) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
					audioService.isPaused() && !playingThisPlaylist) {
					playTrackAt(0);
				}
				autoPlayFirst = false;
			}
		}
    }

	/**
	 * A named preference file, separate from getPreferences, which holds the scroll position.
	 */
	private SharedPreferences getAppPreferences() {
		return getSharedPreferences(
				"com.ixlerel.dev17782.app908115.AudioActivity",
		        Context.MODE_PRIVATE);
	}

	/**
	 * A saved PLAYLIST_MODE wins; otherwise the playlist's mode, then the service's, then
	 * SEQUENTIAL. A saved name that is not a ShuffleMode constant makes valueOf throw.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		String savedMode = getAppPreferences().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

    /**
     * Restore scroll position
     */
	private void restoreListPosition() {
		// Activity-private preferences; without a saved index the list scrolls to position 0.
		final SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
        	int listIndex = settings.getInt("listIndex", 0);
        	if (layoutManager != null) {
        		layoutManager.scrollToPosition(listIndex);
        	}
		}
    }

    /**
     * Save scroll position
     */
	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}
		int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleIndex == RecyclerView.NO_POSITION) {
        	firstVisibleIndex = 0;
        }
        SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", firstVisibleIndex);
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.playbackState.name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	editor.commit();
	        }
        }
    }

	@Override
	protected boolean isParentReachable() {
		// Parent reachability is decided by the shared helper for the given style name.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1599515055_d303f13fdf_activity_title);
	}
	
    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label used for analytics alongside the activity title.
        return "Radio";
    }
    
    /**
     * Before API 23 there is no runtime approval for writing system settings, so true is returned.
     */
    private boolean canWriteSettings() {
    	boolean answer = true;
		if (Build.VERSION.SDK_INT >= 23) {
			answer = Settings.System.canWrite(this);
		}
    	return answer;
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasTelephony() {
    	boolean result = true;
    	TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm != null) {
        	int phoneType = tm.getPhoneType();
        	result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
    	}
        return result;
    }
	    
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchColor, int toolbarIconColor) {
    	if (toolbarSwatchColor != -1) {
        	this.toolbarSwatchColor = toolbarSwatchColor;
            LinearLayout llayout = (LinearLayout) findViewById(R.id.music_controls);
            if (llayout != null) {
            	llayout.setBackgroundColor(this.toolbarSwatchColor);
            }
    	}
    	applyThemeColors(toolbarIconColor);
    }

	private static String buildAnalyticsEvent() {
		// Yields radio_event from the lower-cased type label.
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Reacts to playlist manager broadcasts: loaded or expanded lists replace the activity's
	 * playlist and reach the service, a failed load triggers expansion, and expansion errors stop
	 * the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the playlist is replaced, so it reflects the old list: true
                // when the service has no playlist or holds the same one.
                boolean playingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				// Each loaded list starts with repeat OFF, while shuffle comes from saved
				// preferences.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode playlistMode = getPlaylistMode();
				Playlist incrementalPlaylist = Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.getCachedPlaylist();
				if (incrementalPlaylist != null) {
					playlist = incrementalPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = playlistMode;
					// Sync active playlist with the player:
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					// A loaded list is written back to file, refreshing the saved copy.
					savePlaylistToFile();
	                // The service then gets the new instance directly if it was on this playlist
	                // or had none.
	                if (playingThisPlaylist) {
	                	audioService.setPlaylist(playlist);
	                	audioService.playerType = 3;
	                }
					updateNowPlayingUi();
                    // A paused player restarts the blink now that the loaded list is in place.
                    if (audioService != null && isPlayingThisPlaylist()
                    		&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
            			// Blink the time display:
            			if (titleBlinker != null) {
            				titleBlinker.start();
            			}
                    }
				}
			}
			else if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When the manager reports no loaded list, the list is rebuilt by expansion.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode playlistMode = getPlaylistMode();
				Playlist incrementalPlaylist = Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.getCachedPlaylist();
				if (incrementalPlaylist != null) {
					playlist = incrementalPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = playlistMode;
					// Sync active playlist with the player:
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
		            if (playingThisPlaylist) {
		            	audioService.setPlaylist(playlist);
		            	audioService.playerType = 3;
		            }
				}
				// The animation stops even if no expanded list was cached.
				stopRefreshAnimation();
			}
			else if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.STATUS");
	    		if (status != null) {
	    			// The status extra must name a PlaylistStatus constant or valueOf throws; only
	    			// ERROR_EXPANDING needs handling here.
	    			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	    			switch (playlistStatus) {
	    			case ERROR_EXPANDING :
	    				stopRefreshAnimation();
	    				break;
	    			default :
	    				break;
	    			}
	    		}
			}
		}
	}

	/**
	 * Turns service broadcasts into UI updates; anything arriving while the service plays another
	 * playlist is ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
				String audioServiceStateExtra = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);
				final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(audioServiceStateExtra);
				switch (state) {
				// Stopped resets the seek bar, time and buttons, stops the blink leaving the time
				// visible, and blanks the title unless it already shows the no-track text.
				case Stopped :
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					updatePlayPauseButtons(false);
					// Reset title blinker:
					if (titleBlinker != null && timeCurrentView != null) {
						titleBlinker.stop();
						timeCurrentView.setVisibility(TextView.VISIBLE);
					}
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				// While preparing, pause is shown so buffering can be interrupted, and the time
				// starts again at 0:00.
				case Preparing :
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					// Reset title blinker:
					if (titleBlinker != null && timeCurrentView != null) {
						titleBlinker.stop();
						timeCurrentView.setVisibility(TextView.VISIBLE);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				// Playing syncs title and time, which also restarts the progress polling, and ends
				// any blink.
				case Playing :
					updateNowPlayingUi();
					updatePlayPauseButtons(true);
					// Reset title blinker:
					if (titleBlinker != null && timeCurrentView != null) {
						titleBlinker.stop();
						timeCurrentView.setVisibility(TextView.VISIBLE);
					}
					break;
				// Paused shows play and blinks the time display.
				case Paused :
					updatePlayPauseButtons(false);
					// Blink the time display:
					if (titleBlinker != null) {
						titleBlinker.start();
					}
					break;
				default :
					break;
				}
				// Rows are redrawn after each state change so their playing indicators follow.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action)) {
				// POSITION_CHANGED carries the position in milliseconds, 0 when absent; the seek
				// bar moves only when one exists.
				if (seekBar != null) {
					final int position = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.formatTime(position));
				}
				else {
					final int position = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.formatTime(position));
				}
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingTextExtra = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.NOW_PLAYING_TEXT");
				String text;
				// Empty text means nothing is playing and shows the no-track string; text arriving
				// after a stop blanks the title unless it already shows no-track.
				if (nowPlayingTextExtra != null && nowPlayingTextExtra.length() != 0) {
					text = nowPlayingTextExtra;
					if (audioService != null &&
							audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
							statusText != null &&
									!statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				else {
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action)) {
				// Service errors replace the title with the message; a missing message leaves the
				// title alone.
				final String message = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}

	}
	
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
    	
    }
        
	/**
	 * Request codes 1 to 3 are the ringtone type codes stored by handleStoragePermission; an
	 * interrupted request returns empty results and sets nothing. Pending fields are cleared after
	 * each result.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
            final String permissions[], final int[] grantResults) {

		switch (requestCode) {
			case 1: {
			    // If user interaction was interrupted, the permission request is cancelled and you
			    // receive empty arrays.
			    if (grantResults.length > 0
			            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    	setAsRingtoneOrSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
			    }
			    break;
			}
			case 2: {
			    if (grantResults.length > 0
			            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    	setAsRingtoneOrSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
			    }
			    break;
			}
			case 3: {
			    if (grantResults.length > 0
			            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    	setAsRingtoneOrSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
			    }
			    break;
			}
			 
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		pendingPermissionRequest = -1;
		pendingPermissionTrack = -1;
	}	

	/**
	 * Code 50 returns from the write-settings screen; permission is checked again instead of
	 * trusting resultCode, and a still-pending request moves on to the storage step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 50: {
	        if (canWriteSettings()) {
	        	// Both pending values must be set, so a request cleared by a cancel does not
	        	// resume.
	        	if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
	        		handleStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
	        	}
	        }
	        else {
    			pendingPermissionRequest = -1;
    			pendingPermissionTrack = -1;
	        }
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The menu item id carries the row position, and the group id picks the action in
	 * onContextItemSelected: group 6 for track info and Menu.FIRST plus 0 to 3 for ringtone,
	 * notification, alarm and share.
	 */
	@Override
	public void onEpisodeContextMenu(ContextMenu menu, int position) {
		if (playlist != null &&
				playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Track info is offered only for a row that has an item; a null item gets the
				// generic header only.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(Menu.FIRST + 0, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(Menu.FIRST + 1, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(Menu.FIRST + 3, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
    
	@Override
	public void onEpisodeClick(int position) {
		// Negative positions come from rows with no adapter position and are ignored.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		buildAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		// Play hands the current playlist to the service and starts at its current index, or 0
		// with no playlist.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(
						audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 3);
				startService(intent);
				buildAnalyticsEvent();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev) {
			// With the service on this playlist, previous and next go to the service; otherwise
			// only the playlist cursor moves and the list redraws to show it.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null) {
				playlist.advance(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle) {
			// Toggles between sequential and shuffle, reading the saved mode so the toggle matches
			// what is persisted.
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat) {
			// Repeat cycles OFF to one track to all tracks and back to OFF; with no playlist the
			// cycle starts from OFF.
			Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (repeatMode) {
			case OFF :
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK :
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS :
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default :
				break;
			}
		}
	}

	/**
	 * Group id picks the action and item id is the row position; -1 goes to the base class. Groups
	 * 11 to 19 handle playback and cache actions alongside the ones added in onEpisodeContextMenu.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        final int groupId = item.getGroupId();
        int itemId = item.getItemId();
        if (itemId == -1) {
        	return super.onContextItemSelected(item);
        }
        int ringtoneType;
		switch (groupId) {
		// Only opens the progress dialog; onPrepareDialog starts the fetch for
		// gettingTrackInfoItem.
		case 6: {
			// Track info:
			if (this.playlist != null) {
				final AudioItem selectedItem = this.playlist.getItem(itemId);
				if (selectedItem != null) {
					gettingTrackInfoItem = selectedItem;
					this.showDialog(3);
				}
			}
			break;
		}
        // Ringtone codes 1 to 3 each need write-settings approval first and storage permission
        // second, and each path checks its enable flag.
        case Menu.FIRST + 0:
        	ringtoneType = 1;
        	if (ringtoneEnabled) {
		        if (canWriteSettings()) {
		        	handleStoragePermission(ringtoneType, itemId);
		        }
		        else {
		        	requestWriteSettingsPermission(ringtoneType, itemId);
		        }
        	}
            break;
        case Menu.FIRST + 1:
        	ringtoneType = 2;
        	if (notificationEnabled) {
		        if (canWriteSettings()) {
		        	handleStoragePermission(ringtoneType, itemId);
		        }
		        else {
		        	requestWriteSettingsPermission(ringtoneType, itemId);
		        }
        	}
            break;
        case Menu.FIRST + 2:
        	ringtoneType = 3;
        	if (alarmEnabled) {
		        if (canWriteSettings()) {
		        	handleStoragePermission(ringtoneType, itemId);
		        }
		        else {
		        	requestWriteSettingsPermission(ringtoneType, itemId);
		        }
        	}
            break;
        // Shares the selected row's formatted text through any app that accepts plain text, or
        // shows an error toast.
        case Menu.FIRST + 3: {
        	if (shareEnabled) {
            	Intent intentSendText = null;
            	if (playlist != null) {
                	AudioItem selectedItem = playlist.getItem(itemId);
                	if (selectedItem != null) {
                		String text = formatNowPlaying(selectedItem);
                		if (text.length() == 0) {
                    		text = getString(R.string.listening_to, ActivityHelper.getLabel(this, appId));
                		}
                	    intentSendText = new Intent(Intent.ACTION_SEND);
                    	intentSendText.setType("text/plain");
                	    intentSendText.putExtra(Intent.EXTRA_TEXT, text);
                	}
                	else {
                    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
            	}
            	else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
        	    if (intentSendText != null) {
        	    	startActivity(intentSendText);
        	    }
        	}
        	break;
        }
        // Downloads the item into the cache and plays it when done: the cache service fires a
        // PendingIntent holding the play request, the playlist id, the manager's action prefix and
        // a PendingIntent that reloads the saved playlist. Each PendingIntent gets its own request
        // code so they stay separate.
        case 11: {
			// Stream the audio file while caching it, then play it:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
					// Each PendingIntent gets its own request code from UniqueIdGenerator.nextId(), so
					// the play and load intents do not replace each other.
					int requestCode = UniqueIdGenerator.nextId();
					Playlist activePlaylist = playlist;
					String title = selectedItem.title;
					Intent playIntent = new Intent(
							"com.ixlerel.dev17782.app908115.audio.action.PLAY",
							null, this, AudioService.class);
					playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 3);
					if (activePlaylist != null) {
						playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_ID", activePlaylist.id);
					}
					playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.createLoadIntent(this,
							"Shoutcastradio_1599515055_d303f13fdf_playlist.json");
					playIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, UniqueIdGenerator.nextId(), loadIntent, 0));
					PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (autoPlayIntent != null) {
						// With a connected cache service the download starts directly; otherwise a
						// DOWNLOAD intent carries the URI, auto-play flag and play PendingIntent.
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.uri, false, true, autoPlayIntent);
						} else {
							Intent audioCacheIntent = new Intent(
									"com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							audioCacheIntent
									.putExtra(
											"com.ixlerel.dev17782.app908115.extra.FROM_URI",
											selectedItem.uri);
							audioCacheIntent
									.putExtra(
											"com.ixlerel.dev17782.app908115.extra.AUTOPLAY",
											true);
							audioCacheIntent
									.putExtra(
											"com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT",
											autoPlayIntent);
							startService(audioCacheIntent);
						}
						buildAnalyticsEvent();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(
										this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
        }
        // Caches the file without auto-play, through the bound service when present or a DOWNLOAD
        // intent otherwise.
        case 12: {
        	// Cache audio file to device:
        	if (playlist != null) {
        		AudioItem selectedItem = playlist.getItem(itemId);
	        	if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
	            	Intent audioCacheIntent;
		        	if (audioCacheService == null) {
		            	audioCacheIntent = new Intent(
		        				"com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", 
		            			null,
				                getApplicationContext(),
				                AudioCacheService.class);
		    	    	audioCacheIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", selectedItem.uri);
		    	    	audioCacheIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
		            	startService(audioCacheIntent);
		        	}
		        	else {
		        		audioCacheService.download(selectedItem.uri, false);
		        	}
        		}
        	}
        	break;
        }
        // Cancelling needs the bound cache service; without it nothing happens.
        case 13: {
			// Cancel caching of the audio file:
        	if (playlist != null && audioCacheService != null) {
        		AudioItem selectedItem = playlist.getItem(itemId);
    			if (selectedItem != null) {
	        		audioCacheService.cancel(selectedItem.uri);
    			}
        	}
        	break;
        }
        // Both codes simply play the row.
        case 14:
        case 15:
			playTrackAt(itemId);
			buildAnalyticsEvent();
			getActivityTitleForAnalytics();
        	break;
        // Pause and stop act only when the row is the current track of the playlist the service is
        // playing.
        case 16: { // "Pause" currently playing item
        	if (audioService != null) {
        		Playlist activePlaylist = playlist;
            	if (activePlaylist != null &&
    					activePlaylist.isSamePlaylist(audioService.getPlaylist()) &&
    						activePlaylist.isCurrentIndex(itemId)) {
                	audioService.playerType = 3;
                	audioService.setCacheAvailable(false);
            		Intent audioServiceIntent = new Intent(
                    		audioService.getPauseAction(), null,
                            this, audioService.getClass());
                	startService(audioServiceIntent);
    			}
        	}
        	break;
        }
        case 17: { // "Stop" currently playing item
        	if (audioService != null) {
        		Playlist activePlaylist = playlist;
            	if (activePlaylist != null &&
    					activePlaylist.isSamePlaylist(audioService.getPlaylist()) &&
    						activePlaylist.isCurrentIndex(itemId)) {
                	audioService.playerType = 3;
                	audioService.setCacheAvailable(false);
            		Intent audioServiceIntent = new Intent(
                    		audioService.getStopAction(), null,
                            this, audioService.getClass());
                	startService(audioServiceIntent);
    			}
        	}
        	break;
        }
        // Resetting the current track seeks to 0 and zeroes its cached size; other tracks only get
        // the size reset. The list redraws only when something was changed.
        case 18: { // Reset the playback position of the item
        	if (audioService != null) {
        		Playlist activePlaylist = playlist;
            	if (activePlaylist != null) {
                	boolean cacheChanged = false;
                	if (
        					activePlaylist.isSamePlaylist(audioService.getPlaylist()) &&
        						activePlaylist.isCurrentIndex(itemId)) {
                    	audioService.playerType = 3;
                    	audioService.setCacheAvailable(false);
                    	audioService.seekTo(0);
                    	if (audioCacheService != null) {
                    		audioCacheService.setSize(playlist.getUri(itemId), 0);
                    	}
                    	cacheChanged = true;
        			}
                	else {
                    	if (audioCacheService != null) {
                    		audioCacheService.setSize(playlist.getUri(itemId), 0);
                        	cacheChanged = true;
                    	}
                	}
                	if (cacheChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
	                        adapter.notifyDataSetChanged();
                        }
                	}
            	}
        	}
        	break;
        }
        // Removes the cached file, directly or through a DELETE intent with the URI.
        case 19: {
			// Remove audio file from cache:
        	if (playlist != null) {
    			AudioItem selectedItem = playlist.getItem(itemId);
    			if (selectedItem != null) {
    	        	Intent audioCacheIntent;
		        	if (audioCacheService == null) {
		            	audioCacheIntent = new Intent(
		        				"com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", 
		        				null,
				                getApplicationContext(),
				                AudioCacheService.class);
		    	    	audioCacheIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", selectedItem.uri);
		            	startService(audioCacheIntent);
		        	}
		        	else {
		        		audioCacheService.delete(selectedItem.uri);
		        	}
    			}
        	}
        	break;
        }
		default:
            return super.onContextItemSelected(item);
        }
        // Reaching here means the item was handled, so the menu stops looking for another handler.
        return true;
    }

	/**
	 * Dialog 2 is the track info view, filled later by onPrepareDialog; dialog 3 is the progress
	 * dialog whose cancel also cancels the running fetch and removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch(id) {
		case 2:// Track info:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// Closing the info dialog clears showingTrackInfo so it is not
                        	// refilled or saved as open.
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
		case 3:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancel acts only when a fetch exists; a dialog without one keeps its
					// removeDialog for showTrackInfo.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Sets up controls and the list, restores track info and status from saved state, takes
	 * auto-play from the intent on fresh starts, and then either asks the playlist manager to load
	 * the expandable playlist or builds it from resources.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
		// The local broadcast manager is needed by onStart to register the receivers.
		broadcastManager = LocalBroadcastManager.getInstance(this);

        // Init toolbar components:
        setToolbarTitle(R.string.Shoutcastradio_1599515055_d303f13fdf_activity_title);
        
        // Init the dynamic part of the music controls:
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            // The controls stub is filled with the radio layout; if inflation yields nothing the
            // area is hidden.
            viewStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        
        // Cache the audio buttons - main:
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);	
        }        
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);	
        }        
        if (stopButton == null) {
        	stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);	
        }        
        
        // Init playlist view:
    	recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the list skip relayouts when item contents change.
        recyclerView.setHasFixedSize(true);
    	layoutManager = new LinearLayoutManager(this);
    	recyclerView.setLayoutManager(layoutManager);

        if (appId == -1) {
        	appId = ActivityHelper.getActivityId(this, getClass().getName());
        }

        boolean restoredStart = false;
        
    	if (savedInstanceState != null) {
    		// Restore showingTrackInfo (if track info was already loaded):
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
               	// An info fetch in progress at save time marks this as a restored start, which
               	// forces a fresh load below.
               	restoredStart = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Current state:
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}

    	// Init playlist:
        Intent bootstrapIntent = getIntent();
        if (bootstrapIntent != null) {
        	// Auto-play comes only from a fresh launch, so rotation or other recreation does not
        	// start the track again.
        	autoPlayTrack = savedInstanceState == null ? bootstrapIntent.getIntExtra("AutoPlayTrack", -1) : -1;
        	bootstrapIntent.getBooleanExtra("fromNotification", false);
        }
        
        autoPlayFirst = false;
        // When the manager is not already loading, expandable playlists are loaded from the saved
        // file and others are built directly from the four resource arrays.
        if (!Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.isLoading(this)) {
        	playlistExpandable = Playlist.isExpandable(this,
        			R.array.Shoutcastradio_1599515055_d303f13fdf_track_types,
        			R.array.Shoutcastradio_1599515055_d303f13fdf_track_files);
			if (playlistExpandable) {
				refreshActionPending = true;
				
				// 24 × 60 × 60 × 1000 = 86,400,000 ms, the maximum age of a saved list the manager
				// may use.
				long expirationTimeMillis = 24 * 60 * 60 * 1000; // 24 hours
				if (showingTrackInfo || restoredStart) {
					// A max age of 0 when track info was open or being fetched, so a fresh list is
					// always requested in that case.
					expirationTimeMillis = 0;
				}
				Intent loadIntent = new Intent(
						"com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.LOAD", 
			            null,
			    		this, Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.class);
				loadIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", 
						"Shoutcastradio_1599515055_d303f13fdf_playlist.json");
				loadIntent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						expirationTimeMillis);
				startService(loadIntent);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.folder = "Shoutcastradio_1599515055_d303f13fdf/radio_playlist_2";
				Playlist.PlaylistExpander resourceExpander = expander.withResources(
							this,
							R.array.Shoutcastradio_1599515055_d303f13fdf_track_files,
							R.array.Shoutcastradio_1599515055_d303f13fdf_track_titles,
							R.array.Shoutcastradio_1599515055_d303f13fdf_track_descriptions,
							R.array.Shoutcastradio_1599515055_d303f13fdf_track_types);
				resourceExpander.ordering = Playlist.Ordering.AUTOMATIC;
				resourceExpander.shuffleMode = getPlaylistMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.episodeClassName = getClass().getName();
				playlist = resourceExpander.build();
				refreshPlaylistAdapter();
			}
        }
        else {
            // A load is already running, so only the flags are recomputed on a fresh start, and
            // the animation resumes if expansion is under way.
            if (savedInstanceState == null) {
		    	refreshActionPending = playlistExpandable = Playlist.isExpandable(this,
			    			R.array.Shoutcastradio_1599515055_d303f13fdf_track_types,
			    			R.array.Shoutcastradio_1599515055_d303f13fdf_track_files);
            }
			if (Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
        }
    	// Volume keys adjust the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	View footerView = findViewById(R.id.contentAdLayout);
    	AdManager.loadAds();

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		// -1 asks applyThemeColors to take the colors from the toolbar theme.
		applyThemeColors(-1);
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dialog 2 is refilled from the cached fields, each section hidden when its text is empty;
	 * dialog 3 starts the info fetch suited to the item type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
		// The fields are only trusted when showingTrackInfo is set and the dialog view exists.
		if (id == 2 && showingTrackInfo && trackInfoView != null) {
			// track metadata title
            TextView metaTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (metaTitle != null) {
                metaTitle.setText((trackInfoTitle!=null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            // track metadata artist
            View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
            View artistDiv = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            	if (artistTitle != null) {
            		artistTitle.setVisibility(View.VISIBLE);
            	}
            	if (artistDiv != null) {
            		artistDiv.setVisibility(View.VISIBLE);
            	}
            	if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
            	}
            }
            else {
            	if (artistTitle != null) {
            		artistTitle.setVisibility(View.GONE);
            	}
            	if (artistDiv != null) {
            		artistDiv.setVisibility(View.GONE);
            	}
            	if (artistText != null) {
                    artistText.setVisibility(View.GONE);
            	}
            }

            // track metadata album
            View albumTitle = trackInfoView.findViewById(R.id.album_heading);
            View albumDiv = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            	if (albumTitle != null) {
            		albumTitle.setVisibility(View.VISIBLE);
            	}
            	if (albumDiv != null) {
            		albumDiv.setVisibility(View.VISIBLE);
            	}
            	if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
            	}
            }
            else {
            	if (albumTitle != null) {
            		albumTitle.setVisibility(View.GONE);
            	}
            	if (albumDiv != null) {
            		albumDiv.setVisibility(View.GONE);
            	}
            	if (albumText != null) {
                    albumText.setVisibility(View.GONE);
            	}
            }

            // track metadata year
            View yearTitle = trackInfoView.findViewById(R.id.year_heading);
            View yearDiv = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
            	if (yearTitle != null) {
            		yearTitle.setVisibility(View.VISIBLE);
            	}
            	if (yearDiv != null) {
            		yearDiv.setVisibility(View.VISIBLE);
            	}
            	if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
            	}
            }
            else {
            	if (yearTitle != null) {
            		yearTitle.setVisibility(View.GONE);
            	}
            	if (yearDiv != null) {
            		yearDiv.setVisibility(View.GONE);
            	}
            	if (yearText != null) {
                    yearText.setVisibility(View.GONE);
            	}
            }

            // track metadata Shoutcast
            View scTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
            View scDiv = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView scText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            	if (scTitle != null) {
            		scTitle.setVisibility(View.VISIBLE);
            	}
            	if (scDiv != null) {
            		scDiv.setVisibility(View.VISIBLE);
            	}
            	if (scText != null) {
                    scText.setText(trackInfoShoutcast);
                    scText.setVisibility(View.VISIBLE);
            	}
            }
            else {
            	if (scTitle != null) {
            		scTitle.setVisibility(View.GONE);
            	}
            	if (scDiv != null) {
            		scDiv.setVisibility(View.GONE);
            	}
            	if (scText != null) {
                    scText.setVisibility(View.GONE);
            	}
            }

			// track metadata description
            View descTitle = trackInfoView.findViewById(R.id.description_heading);
            View descDiv = trackInfoView.findViewById(R.id.description_line);
            TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            	if (descTitle != null) {
            		descTitle.setVisibility(View.VISIBLE);
            	}
            	if (descDiv != null) {
            		descDiv.setVisibility(View.VISIBLE);
            	}
            	if (descText != null) {
                    descText.setText(trackInfoDescription);
                    descText.setVisibility(View.VISIBLE);
                	
                	final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                	if (sv != null) {
                		sv.post(new Runnable(){
                			
                			@Override
                			public void run() {
                				// Posted so the scroll runs after layout; scrolling before the
                				// text is measured would have no effect.
                				sv.scrollTo(0, trackInfoScrollY);
                			}
                		});
                	}
            	}
            }
            else {
            	if (descTitle != null) {
            		descTitle.setVisibility(View.GONE);
            	}
            	if (descDiv != null) {
            		descDiv.setVisibility(View.GONE);
            	}
            	if (descText != null) {
                    descText.setVisibility(View.GONE);
            	}
            }
		}
		else if (id == 3) {
			final AudioItem item = gettingTrackInfoItem;
			if (item != null) {
                // Live items use StreamTask unless their URI matches lastBadHtml, in which case
                // empty info is shown at once.
                if (item.type.isLive()) {
					if (isDifferentFromLastBadHtml(item.uri)) {
						gettingTrackInfoItem = item;
						StreamTask streamTask = new StreamTask(new Shoutcastradio_1599515055_d303f13fdf_StreamInfoCallback(this, item));
			            trackInfoTask = streamTask;
						streamTask.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, StreamInfo.none());
					}
				}
				else {
					// Non-asset files use MetadataTask on the URI; assets are opened from the
					// playlist folder, e.g. folder f and uri a.mp3 give f/a.mp3.
					gettingTrackInfoItem = item; // reminder in case we need to restart
					InfoCallback callback = new Shoutcastradio_1599515055_d303f13fdf_TrackDetailsCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
			        	AssetFileDescriptor assetFileDescriptor = null;
			        	// Load music from assets:
			        	try {
			        		String filename = item.uri;
			        		String folder = playlist.folder;
			        		if (folder != null && !"".equals(folder)) {
			        			filename = folder + '/' + filename; 
			        		}
						    assetFileDescriptor = getAssets().openFd(filename);
			    			task.execute(new AssetFileDescriptor[]{assetFileDescriptor});
						} 
			        	catch (IOException e) {
		                    e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
		                    if (handler != null) {
		                        handler.post(new Shoutcastradio_1599515055_d303f13fdf_TrackInfoWithoutDetails(this, item));
		                    }
			                return;
			        	}
					}
					else {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			}
			else {
                if (handler != null) {
                    handler.post(new Shoutcastradio_1599515055_d303f13fdf_TrackInfoFailed(this));
                }
			}
        }
	}
	
	/**
	 * Share is shown as an always-visible action when enabled, and refresh is kept only for
	 * expandable playlists; an animation requested earlier starts now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        
		// Handle share item:
        if (shareMenuItemEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
            	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            	if (item != null) {
            		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            		item.setIcon(R.drawable.ic_share_black_24dp);
            	}
            }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        
        if (refreshActionPending) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
			// Start ActionBar indeterminate progress:
			if (progressAnimating) {
				startRefreshAnimation();
			}
        }
        else {
	        refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		// The base class overload adds its own items to the menu and returns the value used as the
		// result.
		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
    	View footerView = findViewById(R.id.contentAdLayout);
		
    	AdManager.loadAds();
	}

	/**
	 * Cancels any info fetch before the activity goes, so its callback has nothing to show into.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}
	
    /**
     * canPerformAction false sends the item on to the base class, including the shuffle items even
     * after they are applied here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean canPerformAction = true;
        switch (item.getItemId()) {
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
    		canPerformAction = false;
    		break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
    		canPerformAction = false;
    		break;
    	// Repeat changes need a playlist; without one the item passes to the base class.
    	case R.id.repeat_mode_all:
    		if (playlist != null) setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
    		else canPerformAction = false;
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
    		else canPerformAction = false;
    		break;
    	case R.id.repeat_mode_off:
    		if (playlist != null) setRepeatMode(Playlist.RepeatMode.OFF, null);
    		else canPerformAction = false;
    		break;
    	case R.id.goto_current_track:
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		break;
        // Saves the scroll position first so the reloaded list can return to it, then expands
        // again.
        case R.id.refresh:
        	saveListPosition();
        	expandPlaylist();
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
        	break;
        // Uses the service's now-playing text plus a remote URI when a track is loaded, otherwise
        // the playlist's current item, and the app label as last resort.
        case R.id.share:
        	String audioNowPlaying = "";
        	if (audioService != null &&
        			audioService.hasCurrentTrack()) {
				String statusText = audioService.getNowPlayingText();
				if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
					audioNowPlaying = getString(R.string.listening_to, statusText);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.isRemote()) {
					if (audioNowPlaying.length() > 0) {
						audioNowPlaying += " ";
					}
					audioNowPlaying += audioItem.uri;
				}
        	}
        	else if (playlist != null && playlist.getCurrentIndex() != -1) {
				audioNowPlaying = formatNowPlaying(playlist.getCurrentItem());
            }
    		if (audioNowPlaying.length() == 0) {
    			audioNowPlaying = getString(R.string.listening_to, ActivityHelper.getLabel(this, appId));
    		}
    	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	    shareIntent.setType("text/plain");
    	    shareIntent.putExtra(Intent.EXTRA_TEXT, audioNowPlaying);
    	    startActivity(shareIntent);
        	break;
        case R.id.stop:
        	if (audioService != null) {
        		Intent audioServiceIntent = new Intent(
                		audioService.getStopAction(), null,
                        this, audioService.getClass());
            	startService(audioServiceIntent);
        	}
        	break;
        default:
        	canPerformAction = false;
    		break;
        }
		return canPerformAction || super.onOptionsItemSelected(item);
	}    	

	/**
	 * Scroll position is saved each time the activity leaves the foreground.
	 */
	@Override
	public void onPause() {
    	super.onPause();
		saveListPosition();
    	retainingInstance = false;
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
        super.onResume();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that a non-configuration instance is being retained.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys match the ones onCreate reads back; the dialog scroll offset is captured only while the
	 * info dialog is open.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (gettingTrackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
    	}
    	outState.putString("LastBad7Html", lastBadHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
    		// Save scroll position:
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }
	
	/**
	 * Reads the playback mode, binds the audio service with BIND_AUTO_CREATE so the service is
	 * created if needed, and registers the three receivers once per start. The UI is synced at
	 * once from any service reference kept from before.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerMode = PodcastPreferences.getPlaybackMode(this);
		// Bind to music service
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent audioServiceIntent = new Intent(
					"com.ixlerel.dev17782.app908115.audio.action.START",
					null,
					this, AudioService.class);
			audioServiceIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 3);
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	    if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
	    	filter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
	        // The filters include the default category.
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver();
	        if (audioServiceReceiver != null) {
	        	broadcastManager.registerReceiver(audioServiceReceiver, filter);
	        }
	    }
	    if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.ixlerel.dev17782.app908115.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver();
	        if (setRingtoneReceiver != null) {
	        	broadcastManager.registerReceiver(setRingtoneReceiver, filter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter(
	                "com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver();
	        if (playlistManagerReceiver != null) {
	        	broadcastManager.registerReceiver(playlistManagerReceiver, filter);
	        }
	    }

		// Sync player state:
		updateNowPlayingUi();
	}
	
	/**
	 * Saves the playlist unless the manager is already saving, cancels the cache sync, unbinds,
	 * unregisters the receivers and drops cached views so they are looked up again on the next
	 * start.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.isSaving(this)) {
			savePlaylistToFile();
		}
		// Shut off async requests:
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding also covers a bind that was requested but not yet connected.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		
		stopRefreshAnimation();
	}
	
	/**
	 * The playlist goes to the manager through its static cache, and the SAVE intent names only
	 * the file, so the cache must be set before the service runs.
	 */
	private void savePlaylistToFile() {
		Intent intent = new Intent(
				"com.ixlerel.dev17782.app908115.Shoutcastradio_1599515055_d303f13fdf.PlaylistManager.action.SAVE",
				null,
				Shoutcastradio_1599515055_d303f13fdf.this, Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev17782.app908115.PlaylistManager.extra.FILENAME", 
		    	"Shoutcastradio_1599515055_d303f13fdf_playlist.json");
		Shoutcastradio_1599515055_d303f13fdf_PlaylistManager.setCachedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Syncs title, time and buttons only while the service plays this playlist; the title is
	 * rewritten only when trackTitleView is null, and polling starts when playing.
	 */
	private void updateNowPlayingUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTimeMillis = audioService.getPosition();
				setTimeText(currentTimeMillis != -1 ? TimeFormatter.formatTime(currentTimeMillis) : "0:00");
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	
    /**
     * With the menu item present, the animation starts now; otherwise progressAnimating records it
     * for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        // Start ActionBar indeterminate progress, or defer it until the menu item exists:
        if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressAnimating = false;
        }
        else {
			progressAnimating = true;
        }
    }
    
    /**
     * progressAnimating is cleared even without a menu item so a deferred start does not fire
     * later.
     */
    private void stopRefreshAnimation() {
        // Stop ActionBar indeterminate progress:
        if (refreshMenuItem != null) {
        	MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressAnimating = false;
    }
	
	/**
	 * Brings cache entries in line with settings and playback: pinned or downloaded entries lose
	 * their keep flag or status when auto-cache is off or the file is gone, stale playing entries
	 * are marked stopped, queued ones are downloaded, and the current track gets the service
	 * state. The result says whether anything changed.
	 */
	final class CacheSyncTask extends AsyncTask {

		/**
		 * Must be assigned before execute, since doInBackground reads it without a null check.
		 */
		Shoutcastradio_1599515055_d303f13fdf activity;
		
		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			boolean itemChanged = false;
			if (activity.playlist != null &&
					activity.audioCacheService != null) {
				
				boolean autoCacheEnabled = CachePrefs.isAutoCacheEnabled();
				boolean autoDownloadEnabled = CachePrefs.isAutoDownloadEnabled();
				CacheItem cacheItem;
				String cacheFilter;
				boolean playingThisPlaylist;
				boolean currentTrack;
				AudioItem currentTrackItem;
				// Without a service only the pinned and downloaded checks run.
				if (activity.audioService != null) {
	    	    	playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
	    	    	currentTrackItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.none();
	    	    	int trackCount = activity.playlist.size();
	    	    	// The loop checks isCancelled on each pass so a cancel from onStop ends it
	    	    	// early.
	    	    	for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); trackIndex++) {
	    	    		AudioItem item = activity.playlist.getItem(trackIndex);
	        	    	if (item == null) {
	        	    		continue;
	        	    	}
	        	    	cacheFilter = item.uri;
	    	    		currentTrack = item.matches(currentTrackItem);
						if (activity.audioCacheService.contains(cacheFilter)) {
		    	    		cacheItem = activity.audioCacheService.getItem(cacheFilter);
		    	    		if (cacheItem.pinned) {
	    	    				if (!autoCacheEnabled || 
	    	    						!activity.isCacheFileAvailable(cacheItem.fileName)) {
	        	    	    		activity.audioCacheService.setKeep(cacheFilter, false);
	        	    	    		itemChanged = true;
	    	    				}
		    	    		}
		    	    		else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
	        	    	    	if (!autoCacheEnabled || 
	        	    	    			!activity.isCacheFileAvailable(cacheItem.fileName)) {
	    	        	    		activity.audioCacheService.setStatus(cacheFilter, 
	    	        	    				CacheItem.CacheStatus.NONE);
		    	    	    		itemChanged = true;
	        	    	    	}
	        	    	    	else {
		    	    	    		activity.audioCacheService.setKeep(cacheFilter, true);
		    	    	    		itemChanged = true;
	        	    	    	}
		    	    		}
		    	    		CacheItem.CacheStatus cacheStatus = cacheItem.status;
	        	    		// Reads as: unless auto-download is on and the entry is queued, clear
	        	    		// a playing or streaming status left on a track that is not the
	        	    		// current one; otherwise start the queued download for a downloadable
	        	    		// non-live item.
	        	    		if (!autoDownloadEnabled || 
	        	    				cacheStatus != CacheItem.CacheStatus.QUEUED) {
	        	    			if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) && 
	        	    					(!playingThisPlaylist || !currentTrack)) {
				    	    		activity.audioCacheService.setStatus(cacheFilter, 
				    	    				CacheItem.CacheStatus.STOPPED);
				    	    		itemChanged = true;
	        	    			}
	        	    		}
	        	    		else if (item.isDownloadable() && !item.type.isLive()) {
			    	        	activity.audioCacheService.download(item.uri, false);
	        	    		}
						}
		    	    	// The current track's status follows the service: streaming, playing or
		    	    	// paused.
		    	    	if (playingThisPlaylist && currentTrack) {
		    	    		if (activity.audioService.isPlaying()) {
		    	    			if (activity.audioService.isStreaming()) {
			    	        		activity.audioCacheService.setStatus(cacheFilter, CacheItem.CacheStatus.STREAMING);
			    	        		itemChanged = true;
		    	    			}
		    	    			else {
				    	        	activity.audioCacheService.setStatus(cacheFilter, CacheItem.CacheStatus.PLAYING);
				    	        	itemChanged = true;
		    	    			}
		    	    		}
		    	    		else if (activity.audioService.isPaused()) {
			    	        	activity.audioCacheService.setStatus(cacheFilter, CacheItem.CacheStatus.PAUSED);
			    	        	itemChanged = true;
		    	    		}
		    	    	}
	    	    	}
				}
				else {
	    	    	int trackCount = activity.playlist.size();
	    	    	for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); trackIndex++) {
	    	    		AudioItem item = activity.playlist.getItem(trackIndex);
	        	    	if (item == null) {
	        	    		continue;
	        	    	}
	        	    	cacheFilter = item.uri;
						if (activity.audioCacheService.contains(cacheFilter)) {
		    	    		cacheItem = activity.audioCacheService.getItem(cacheFilter);
		    	    		if (cacheItem.pinned) {
	    	    				if (!autoCacheEnabled || 
	    	    						!activity.isCacheFileAvailable(cacheItem.fileName)) {
	        	    	    		activity.audioCacheService.setKeep(cacheFilter, false);
	        	    	    		itemChanged = true;
	    	    				}
		    	    		}
		    	    		else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
	        	    	    	if (!autoCacheEnabled || 
	        	    	    			!activity.isCacheFileAvailable(cacheItem.fileName)) {
	    	        	    		activity.audioCacheService.setStatus(cacheFilter, 
	    	        	    				CacheItem.CacheStatus.NONE);
		    	    	    		itemChanged = true;
	        	    	    	}
	        	    	    	else {
		    	    	    		activity.audioCacheService.setKeep(cacheFilter, true);
		    	    	    		itemChanged = true;
	        	    	    	}
		    	    		}
						}
	    	    	}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return itemChanged;
		}

	    @Override
	    protected void onPostExecute(Object result) {
			// A cancelled task does not touch the list.
			if (isCancelled()) {
				return;
			}
			// The Boolean from doInBackground decides whether the rows need redrawing.
			boolean itemChanged = (Boolean) result;
			if (itemChanged && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
	    }
	}

}
