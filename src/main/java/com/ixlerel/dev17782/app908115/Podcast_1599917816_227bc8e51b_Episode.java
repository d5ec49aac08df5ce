/*
 * Shows one podcast episode from a Playlist and lets the user play, pause, seek, download, delete
 * and share it. The screen binds to AudioService for playback and to AudioCacheService for each
 * file's cache status, stored seek position and downloads. It also listens for local broadcasts
 * from both services and from FileDownloader. The shown track is held in trackIndex, and the
 * helpers resolve its item with playlist.getItem(trackIndex), comparing that item's uri with
 * broadcast extras so that events for other files are ignored. onStart loads the playlist, binds
 * both services and registers the three receivers; onStop saves the cache, unbinds, unregisters
 * and drops the service references, so those references are only usable between the two calls.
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

import com.ixlerel.dev17782.app908115.AudioService.PlaybackState;
import com.ixlerel.dev17782.app908115.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Detail screen for a single episode; the service fields below are non-null only between a
 * completed bind in onStart and the cleanup in onStop.
 */
public class Podcast_1599917816_227bc8e51b_Episode extends AndromoActivity {
	/**
	 * Shared by every instance of this screen and read only by isParentReachable.
	 */
	private static NavigationHelper navigationHelper = new NavigationHelper();
	
	private static boolean downloadEnabled = true; // If false, hides download menu items and download context menu items

	// Context menu item IDs
	private static final int CMI_DOWNLOAD_AND_PLAY = 11;
	private static final int CMI_DOWNLOAD = 12;
	private static final int CMI_CANCEL_DOWNLOAD = 13;
	private static final int CMI_STREAM = 14;
	private static final int CMI_PLAY = 15;
	private static final int CMI_PAUSE = 16;
	private static final int CMI_STOP = 17;
	private static final int CMI_REWIND = 18;
	private static final int CMI_DELETE = 19;
	
	/**
	 * Obtained in onCreate; onStart registers all three receivers on it and onStop unregisters
	 * them, so it must exist before the first onStart.
	 */
	private LocalBroadcastManager localBroadcast;

	private boolean shareEnabled = true; // If false, hides share button in the action bar

	/**
	 * True only once onServiceConnected has obtained a non-null AudioService;
	 * onServiceDisconnected and onStop clear it.
	 */
	private boolean audioBound;
	private AudioService audioService;
	/**
	 * Set before bindService so a second onStart does not bind again while the first bind is
	 * pending, and so onStop knows it must call unbindService.
	 */
	private boolean audioBindRequested;
	private AudioServiceReceiver audioReceiver;

	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Unlike audioBound, this is set true on connection even when the binder's service reference
	 * turned out to be null.
	 */
	private boolean cacheBound;
	private AudioCacheService cacheService;
	/**
	 * Same role as audioBindRequested, for the cache service connection.
	 */
	private boolean cacheBindRequested;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * -1 until onCreate resolves it through ActivityHelper; showTrack passes it to
	 * ActivityHelper.getLabel.
	 */
	int activityId = -1;
	
	/**
	 * -1 means no episode is shown. showTrack changes it only when the index resolves to an item,
	 * and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * Set only by onToolbarSwatchReady when it receives a real title color, then used as the
	 * background of the controls and header.
	 */
	private int toolbarColor;
	private Playlist playlist;
	/**
	 * STREAM until onStart reads the user's preference; in startPlayback it decides whether an
	 * uncached remote episode is streamed or downloaded first.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * Posts the delayed status restore after a cached file has been deleted.
	 */
	private final Handler handler = new Handler();

	/**
	 * Replaced by applyToolbarColor, then used as the SRC_IN tint of the play and pause icons and
	 * as the text color of the time, status, track and date labels.
	 */
	private int textColor = 0xdfffffff;

	// Menu items
	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView statusView;
	/**
	 * Flipped on every blink tick so that the current time alternates between shown and hidden.
	 */
	private boolean blinkVisible;
	/**
	 * Looked up lazily by hideDownloadProgress and the PROGRESS handler, because the view may not
	 * exist.
	 */
	private ProgressBar downloadProgress;
	
	// Click listeners
	final class PlayClickListener implements View.OnClickListener {
		/**
		 * Installed on the play button and, while playback is stopped or paused, on the whole
		 * buttons container by setPlayPauseVisibility.
		 */
		@Override
		public final void onClick(View view) {
			startPlayback(playbackMode);

			getActivityTitleForAnalytics();
		}
	}
	private PlayClickListener playListener = new PlayClickListener();

	final class PauseClickListener implements View.OnClickListener {
		/**
		 * Installed on the pause button and, while playing, on the buttons container;
		 * pausePlayback ignores it unless the service is on this exact track.
		 */
		@Override
		public final void onClick(View view) {
			pausePlayback();
		}
	}
	private PauseClickListener pauseListener = new PauseClickListener();

	private ServiceConnection audioConnection = new ServiceConnection() {
		// Reconciles the service's playlist with this screen's playlist, then shows the matching
		// state.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder carries a reference to the service; if that reference is already cleared,
			// the method returns and audioBound stays false.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();

			if (audioService == null) return;

			audioBound = true;

			// Runs before the playlist checks so the seek bar reflects the service as soon as it
			// is bound.
			setupSeekBar();
			
			if (playlist != null) {
				// The current activity has a valid playlist
				
				Playlist servicePlaylist = audioService.getPlaylist();
				
				// Three cases: a service with no tracks takes this playlist; a service with an
				// equal playlist lends its own instance so current index and playback state come
				// from the object the service updates; a different playlist is replaced only when
				// the service is not preparing, playing or paused.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// If the audio service has no playlist set, set it to current
					audioService.setPlaylist(playlist);
					// 2 is the same player type this class sends in PLAYER_TYPE extras and checks
					// in STATE_CHANGED broadcasts and on reconnect below.
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// If the audio service has the same playlist, use its instance
					playlist = servicePlaylist;
				} else {
					// Set new playlist only if the service is not busy with its own playlist
					if (servicePlaylist.playbackState != PlaybackState.Preparing && servicePlaylist.playbackState != PlaybackState.Playing && servicePlaylist.playbackState != PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}

				// Lets onPrepareOptionsMenu re-evaluate the go-to-track item now that the service
				// is known.
				supportInvalidateOptionsMenu();
				
				// Show paused status
				if (audioService != null) {
					// A paused service starts the blink only if its current index is the shown
					// track and its current item matches the playlist's current item.
					if (playlist.getCurrentIndex() == trackIndex && audioService.getPlaybackState() == PlaybackState.Paused) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null && currentItem.matches(audioService.getCurrentItem())) {
							startBlinking();
						}
					}
				}
			} else {
				// If the current activity does not have a valid playlist, try to
				// display the playlist that the audio service plays
				Playlist servicePlaylist = audioService.getPlaylist();
				// Without its own playlist the screen adopts the service's playlist only when the
				// service's player type is 2 and the playlist's owner is this class by exact name
				// or by containing ownerTag; it then shows the service's current track.
				if (servicePlaylist != null) {
					if (servicePlaylist.size() > 0) {
						// Check if service played instance of this activity
						if (audioService.playerType == 2) {
							String activityClassName = getClass().getName();
							if (activityClassName.equals(servicePlaylist.ownerClassName) || activityClassName.contains(servicePlaylist.ownerTag)) {
								playlist = servicePlaylist;
								
								int currentIndex = playlist.getCurrentIndex();
								showTrack(currentIndex);
							}
						}
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// The platform calls this when the service connection is lost, so both fields are
			// reset to force a fresh bind path.
			audioBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// Same binder convention as the audio connection.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			
			cacheBound = true;

			if (cacheService != null) {
				// The default cache file is preloaded first, and then this podcast's own cache
				// file is made current; onStart repeats both steps when the service is already
				// bound.
				final String DEFAULT_FILENAME = "audio_cache.dat";
				cacheService.preload(DEFAULT_FILENAME);
				
				// Attach cache instance to current playlist context
				cacheService.setCurrent("Podcast_1599917816_227bc8e51b_cache.dat");

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						showCacheStatus(item.uri);
						// When the service already plays this track, the seek bar follows the
						// service, so the stored position is not restored over it.
						boolean readyForPlayback = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.trackIndex == trackIndex);
						if (!readyForPlayback) {
							restoreCachedPosition(item.uri);
						}
					}

					// Menu visibility depends on cache status, which is only known now.
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheService = null;
		}
	};

	// Blinks the current time while playback is paused
	private BlinkHelper blinkHelper = new BlinkHelper(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Self-reposting progress loop: every 1000 ms while the service is playing it copies the
	 * service position to the seek bar and time label, but only when the service is on the shown
	 * track. It stops reposting when the service pauses or stops, or once onStop has cleared
	 * seekBar.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (seekBar != null) {
				if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
					boolean isSamePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean isSameTrack = (isSamePlaylist && audioService.trackIndex == trackIndex);

					if (isSameTrack) {
						final int progress = audioService.getPosition();
						// A position of zero or less is shown as 0:00 with an empty bar.
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTime(TimeFormatter.formatTime(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}

					if (audioService.isPlaying()) {
						final long MILLIS = 1000;
						seekBar.postDelayed(progressRunnable, MILLIS);
					}
				}
			}
		}
	};
	
	/**
	 * Adds the item only when its id is not already present, so repeated calls for the same id
	 * leave one entry; the item uses no group and no explicit order.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId) {
		// Runtime items
		MenuItem item = menu.findItem(id);

		if (item == null) {
			menu.add(Menu.NONE, id, Menu.NONE, resId);
		}
	}

	/**
	 * A color of -1 means the color is read from the toolbar_theme attribute; if that attribute
	 * cannot be resolved (id 0), the previous textColor is kept. onCreate passes -1, and
	 * onToolbarSwatchReady passes whatever body color it receives.
	 */
	private void applyToolbarColor(int textColor) {
		
		// If the text color was not specified explicitly, fetch it from
		// the theme attribute
		if (textColor == -1) {
			final int themeAttr = ThemeAttributes.getThemeResourceId(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				textColor = ThemeAttributes.getColorFromValue(ThemeAttributes.getThemeValue(this, themeAttr));
				this.textColor = textColor;
			}
		} else {
			this.textColor = textColor;
		}

		ImageView playImage = (ImageView) findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setTextColor(this.textColor);

		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null)
			statusTextView.setTextColor(this.textColor);

		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setTextColor(this.textColor);

		TextView trackTextView = (TextView) findViewById(R.id.track_text);
		if (trackTextView != null)
			trackTextView.setTextColor(this.textColor);
		
		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateTextView != null)
			dateTextView.setTextColor(this.textColor);
	}

	/**
	 * Returns the cache's status for the file unless the cache is unbound or reports NONE, in
	 * which case the fallback is returned. Example: a DOWNLOADED file that is playing shows the
	 * DOWNLOADED label, while a file the cache knows nothing about shows PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String file, CacheStatus defaultStatus) {
		CacheStatus cacheStatus = CacheStatus.NONE;
		if (cacheService != null) {
			cacheStatus = cacheService.getStatus(file);
		}
		return (cacheStatus != CacheStatus.NONE ? cacheStatus : defaultStatus);
	}

	/**
	 * startService keeps the service running beyond the binding. If it is already bound,
	 * onServiceConnected will not fire again, so the seek bar is refreshed here instead.
	 */
	private void startAndBindAudio(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * An index without an item is ignored and leaves trackIndex and all views unchanged; otherwise
	 * every episode view, status and menu is refreshed for the new index.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.title;
				String description = item.description;
				String dateText = "";
				// A parseable date is shown relative to now at minute resolution with abbreviated
				// units and month; an unparseable date is shown as the raw string.
				if (item.date != null && item.date.length() > 0) {
					Date date = DateParser.parse(item.date);
					Date now = new Date();
					if (date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = item.date;
					}
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The index is 0-based, so index 2 in a playlist of 5 fills x_of_y with 3 and
					// 5.
					String trackText = getString(R.string.x_of_y, Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size()));
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else if (trackView != null) {
					trackView.setVisibility(View.GONE);
				}

				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateText);
						dateView.setVisibility(View.VISIBLE);
					}
				} else if (dateView != null) {
					dateView.setVisibility(View.GONE);
				}

				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					descriptionView.setText(description == null ? getString(R.string.no_description) : description);
				}

				TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) findViewById(R.id.artist_text);
				final String artist = "";
				if (artist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(artist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Status, progress bar and seek position come from the cache; the download bar
				// stays visible only while the file is DOWNLOADING.
				showCacheStatus(item.uri);
				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				restoreCachedPosition(item.uri);

				// Duration text uses formatSeconds, while the bar range is duration times 1000, so
				// an item duration of 1800 gives a maximum of 1800000, the scale used for
				// positions from the service and the cache.
				if (item.duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}

				// Menu items and play/pause state are refreshed last, after trackIndex has been
				// updated.
				updateGoToTrackItem();
				updateDownloadMenuItems();
				updatePlaybackState();

				// Analytics values are computed but not reported
				getActivityTitleForAnalytics();
				new StringBuilder("Podcast (").append(ActivityHelper.getLabel(this, activityId)).append(")");
			}
		}
	}

	/**
	 * With no cache service or no playlist, all three download items are hidden. Otherwise
	 * visibility is recomputed for the shown file, and the menu is invalidated only when some item
	 * actually changed visibility.
	 */
	private void updateDownloadMenuItems() {
		final AudioCacheService cacheService = this.cacheService;
		if (cacheService == null || playlist == null) {
			boolean invalidOptionsMenu = false;

			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidOptionsMenu = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidOptionsMenu = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidOptionsMenu = true;
			}

			if (invalidOptionsMenu) {
				supportInvalidateOptionsMenu();
			}

			return;
		}

		String currentFile = getCurrentFile();

		AudioItem item = playlist.getItem(trackIndex);
		// Only remote items count as streamable; a download is possible only when the file is not
		// already cached.
		boolean isStreamable = (item != null && item.isRemote());
		boolean canDownload = (isStreamable && !cacheService.isCached(currentFile));

		boolean invalidOptionsMenu = false;

		MenuItem downloadItem = this.downloadItem;
		if (downloadItem != null) {
			boolean visible = downloadItem.isVisible();
			// The download item also requires a status that canDownload accepts, so it disappears
			// while the file is queued, downloading, downloaded or playing.
			boolean show = (canDownload && canDownload(currentFile));
			if (visible != show) {
				downloadItem.setVisible(show);
				invalidOptionsMenu = true;
			}
		}

		MenuItem cancelDownloadItem = this.cancelDownloadItem;
		if (cancelDownloadItem != null) {
			boolean visible = cancelDownloadItem.isVisible();
			// Here the cancel item follows only the DOWNLOADING status; onPrepareOptionsMenu also
			// shows it for QUEUED.
			boolean show = (canDownload && isDownloading(currentFile));
			if (visible != show) {
				cancelDownloadItem.setVisible(show);
				invalidOptionsMenu = true;
			}
		}

		MenuItem deleteItem = this.deleteItem;
		if (deleteItem != null) {
			boolean visible = deleteItem.isVisible();
			// Delete is offered for any remote item that has a cached copy.
			boolean show = (isStreamable && cacheService.isCached(getCurrentFile()));
			if (visible != show) {
				deleteItem.setVisible(show);
				invalidOptionsMenu = true;
			}
		}

		if (invalidOptionsMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Visible only when the service is bound, a track is shown, the service plays this playlist
	 * and the playlist's current index differs from the shown track.
	 */
	private void updateGoToTrackItem() {
		MenuItem viewTrackItem = goToTrackItem;
		if (viewTrackItem != null) {
			boolean visible = viewTrackItem.isVisible();
			boolean show = (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack());
			if (visible != show) {
				viewTrackItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the service's current playback state to buttons, seek bar, blinking and status text,
	 * in the same way as the STATE_CHANGED handler.
	 */
	private void updatePlaybackState() {
		if (audioService == null) {
			return;
		}

		setPlayPauseVisibility(audioService.isPlaying());

		PlaybackState state = audioService.getPlaybackState();
		if (state == PlaybackState.Playing) {
			setupSeekBar();
			stopBlinking();
			String currentFile = getCurrentFile();
			updateStatusText(resolveCacheStatus(currentFile, CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			startBlinking();
			updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
			String currentFile = getCurrentFile();
			updateStatusText(resolveCacheStatus(currentFile, CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			// While preparing, "buffering" appears only for a remote item without a cached copy;
			// local and cached files keep their previous status text.
			stopBlinking();

			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					if (currentItem.isRemote()) {
						boolean show = cacheService == null || !cacheService.isCached(currentItem.uri);
						if (show) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Exactly one of play and pause is visible, and the container's click listener is the action
	 * of whichever button is visible.
	 */
	private void setPlayPauseVisibility(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			View.OnClickListener listener = (isPlaying ? pauseListener : playListener);
			buttonsView.setOnClickListener(listener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	private void setStatusText(final String status) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(status);
		}
	}

	/**
	 * STOPPED and READY clear the status line; any other status shows its label.
	 */
	private void updateStatusText(CacheStatus status) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				// Empty value for these cases
				statusView.setText("");
			} else {
				statusView.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * The bar is looked up lazily because onStop clears the field.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void setCurrentTime(String currentTimeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}

	private void setTotalTime(String totalTimeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
	}

	/**
	 * The bar is re-fetched on every call because onStop nulls the field. When the service has a
	 * duration and is on the shown track, range, position and total come from the service and the
	 * progress loop starts if it is playing; otherwise the position stored in the cache is shown.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean isSamePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isSameTrack = (isSamePlaylist && audioService.trackIndex == trackIndex);

			if (audioService.hasDuration() && isSameTrack) {
				int duration = audioService.getDuration();

				seekBar.setMax(duration);

				final int position = audioService.getPosition();

				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				} else {
					String currentTime = "0:00";
					seekBar.setProgress(0);
					setCurrentTime(currentTime);
				}

				int totalTime = audioService.getDuration();
				setTotalTime((totalTime > 0 ? TimeFormatter.formatTime(totalTime) : "0:00"));

				if (audioService.isPlaying()) {
					final int MILLIS = 1000;
					seekBar.postDelayed(progressRunnable, MILLIS);
				}
			} else {
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(trackIndex);
				}

				if (cacheService != null && currentItem != null) {
					// getSize returns the stored position for the uri, the value that setSize
					// writes on user seeks, POSITION_CHANGED broadcasts and playback start.
					int position = cacheService.getSize(currentItem.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					} else {
						String currentTime = "0:00";
						seekBar.setProgress(0);
						setCurrentTime(currentTime);
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new listener replaces the previous one on every call, so all of them see the
			// current fields.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags are handled, so setProgress calls from the progress loop do
					// not seek. The service is moved only when it is on this track, but the
					// position is always stored so a later play starts from it through SEEK_TO.
					if (fromUser && audioService != null) {
						boolean isSamePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
						boolean isSameTrack = (isSamePlaylist && audioService.trackIndex == trackIndex);
						if (isSameTrack) {
							audioService.seekTo(progress);
						}
						String currentTime = TimeFormatter.formatTime(progress);
						setCurrentTime(currentTime);
						if (cacheService != null) {
							cacheService.setSize(getCurrentFile(), progress);
						}
					}
				}
			});
			
			// The pause button shows only if the service is playing this exact track, not just any
			// track.
			setPlayPauseVisibility(audioService.isPlaying() && isSameTrack);
		}
	}

	private void startBlinking() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	private void stopBlinking() {
		// Requires the time view to exist; forcing it visible prevents it from staying hidden if
		// stopped during an off tick.
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares only the playlist's current index with the shown track and does not require a bound
	 * service.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * True when the service's playlist equals this one and its track index is the shown track,
	 * whether it is playing, paused or stopped.
	 */
	private boolean isCurrentTrackPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.trackIndex == trackIndex);
	}

	private boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Null or empty names never match, so a broadcast without a file name is not mistaken for a
	 * screen with no item, whose current file is "".
	 */
	private boolean isCurrentFile(String currentFile) {
		return (currentFile != null && currentFile.length() > 0 && currentFile.equals(getCurrentFile()));
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				return currentItem.uri;
			}
		}
		return "";
	}

	private void showCacheStatus(final String uri) {
		// Get current cache status
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			updateStatusText(status);
		}
	}

	private void restoreCachedPosition(final String uri) {
		// Get cached position
		if (cacheService != null) {
			int position = cacheService.getSize(uri);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					String currentTime = TimeFormatter.formatTime(position);
					setCurrentTime(currentTime);
				}
			}
		}
	}

	/**
	 * False without a cache service; any other status, such as NONE, CANCELLED or ERROR, allows a
	 * new download.
	 */
	private boolean canDownload(String file) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(file);
		return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
	}

	private boolean isDownloading(String file) {
		if (cacheService == null) return false;
		return (cacheService.getStatus(file) == CacheStatus.DOWNLOADING);
	}

	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(file);
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}
	
	private CacheStatus getCacheStatus(String file) {
		if (cacheService != null) {
			return cacheService.getStatus(file);
		}
		return CacheStatus.NONE;
	}

	/**
	 * Lazy lookup shared by callers that run before setupSeekBar or after onStop has cleared the
	 * field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Acts only when the service is on this playlist and this track. The cache is marked PAUSED
	 * before the PAUSE intent is delivered through startService.
	 */
	private void pausePlayback() {
		boolean isSameCurrent = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.trackIndex == trackIndex);
		
		if (isSameCurrent) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			
			Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(audioIntent);
		}
	}

	/**
	 * Returns 0 when the bar does not exist, so playback then starts from the beginning.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	// Provide analytics title for this activity
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1599917816_227bc8e51b_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	/**
	 * The service is given this playlist and the cache before the PLAY intent is sent. The service
	 * then resolves TRACK_INDEX against this screen's list.
	 */
	private void startPlayback(PlaybackMode mode) {
		// Does nothing without a playlist or with a trackIndex outside it.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The playlist and cache flag are handed over before the PLAY intent, so the
				// service resolves TRACK_INDEX against this list.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setCacheAvailable(true);
			}

			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Check if file is available locally
				if (item.isLocal() || item.isAsset()) {
					Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
					audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekProgress();
					audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
					if (cacheService != null) {
						cacheService.setSize(item.uri, seekTo);
					}
					updateStatusText(CacheStatus.PLAYING);
					startAndBindAudio(audioIntent);
				} else if (!item.type.isLive() && item.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(item.uri)) {
							Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
							audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekProgress();
							audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
							cacheService.setSize(item.uri, seekTo);
							// A cached file is labeled STREAMING only when the service is already
							// streaming this same file; otherwise it is labeled PLAYING.
							boolean isStreaming = (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming());
							updateStatusText(isStreaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
							startAndBindAudio(audioIntent);
						} else if (mode == PlaybackMode.STREAM) {
							Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", trackIndex);
							audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekProgress();
							audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
							cacheService.setSize(item.uri, seekTo);
							// In stream mode the label is PLAYING only when the service already
							// plays this file from local storage.
							boolean isLocal = (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && !audioService.isStreaming());
							updateStatusText(isLocal ? CacheStatus.PLAYING : CacheStatus.STREAMING);
							startAndBindAudio(audioIntent);
						} else if (canDownload(item.uri)) {
							// Start download
							String uri = item.uri;
							if (uri != null && uri.length() > 0) {
								if (StorageUtils.isWritable()) {
									final boolean autoPlay = true;
									cacheService.setSize(item.uri, getSeekProgress());
									// A fresh request code keeps this PendingIntent distinct from
									// earlier ones built for the same intent.
									boolean success = cacheService.download(uri, false, autoPlay, Podcast_1599917816_227bc8e51b.createPlayPendingIntent(this, playlist, trackIndex, item.title, UniqueIdGenerator.nextId()));
									if (!success) {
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
		}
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
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// The screen is finished before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Cases that end with break fall through to the code after the switch and return true; the
		// other cases return directly.
		switch (item.getItemId()) {
			// With a bound cache the download starts directly; otherwise a DOWNLOAD intent
			// carrying the same autoplay pending intent starts the cache service. Without a
			// playlist or item it returns true without acting.
			case CMI_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						int requestCode = UniqueIdGenerator.nextId();
						PendingIntent pendingIntent = Podcast_1599917816_227bc8e51b.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						if (cacheService != null) {
							cacheService.download(getCurrentFile(), false, true, pendingIntent);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFile());
							downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(downloadIntent);
						}
						break;
					}
				}
				return true;
			}
			case CMI_DOWNLOAD: {
				if (cacheService != null) {
					final boolean autoPlay = false;
					cacheService.download(getCurrentFile(), autoPlay);
				} else {
					Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFile());
					downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			}
			case CMI_CANCEL_DOWNLOAD: {
				if (cacheService != null) {
					cacheService.cancel(getCurrentFile());
				}
				return true;
			}
			case CMI_STREAM: {
				startPlayback(PlaybackMode.STREAM);
				break;
			}
			case CMI_PLAY: {
				startPlayback(playbackMode);
				break;
			}
			case CMI_PAUSE: {
				// Offered and acted on only when the service holds this playlist and track.
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			}
			case CMI_STOP: {
				if (isPlaylistPlaying()) {
					Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(audioIntent);
				}
				return true;
			}
			case CMI_REWIND: {
				if (isPlaylistPlaying()) {
					// Seeks the service to 0 and clears the stored position of the playlist's
					// current item. The visible bar is reset only when the service is on the shown
					// track.
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setSize(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case CMI_DELETE: {
				if (cacheService != null) {
					cacheService.delete(getCurrentFile());
				} else {
					Intent deleteIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFile());
					startService(deleteIntent);
				}
				return true;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
		
		getActivityTitleForAnalytics();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcast = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1599917816_227bc8e51b_activity_title);

		// The controls are inflated before the lookups below so those lookups can find views that
		// the stub's layout supplies.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			// Set layout resource id
			viewStub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the id defined in the inflated layout.
			viewStub.setInflatedId(View.NO_ID);

			// Inflate
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// A long press on play, pause or the container opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// Resolved once per instance; the id is later used for the label lookup in showTrack.
		if (activityId == -1) {
			activityId = ActivityHelper.getActivityId(this, "com.ixlerel.dev17782.app908115.Podcast_1599917816_227bc8e51b");
		}

		if (savedInstanceState != null) {
			// The restored index is shown by onStart, which loads the playlist and calls showTrack
			// whenever trackIndex is not -1.
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();

			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);

				// Recover playlist from playlist manager in case it was saved
				playlist = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();

				showTrack(index);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Always apply default theme color
		applyToolbarColor(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Nothing but the header is added when the cache is unbound or no playlist exists.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			boolean isStreamable = (item != null && item.isRemote());
			boolean cached = cacheService.isCached(getCurrentFile());
			boolean canDownload = (isStreamable && !cached);

			// Remote uncached episodes get download, cancel, stream, pause and stop entries; local
			// or cached ones get play, pause and stop.
			if (canDownload) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
					// DOWNLOAD_AND_PLAY
					addMenuItem(menu, CMI_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
	
					// DOWNLOAD
					addMenuItem(menu, CMI_DOWNLOAD, R.string.audio_context_menu_download);
				}
				
				// CANCEL DOWNLOAD
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, CMI_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				
				// STREAM
				CacheStatus cacheStatus = getCacheStatus(getCurrentFile());
				// Stream is offered only while the file is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean canStream = (cacheService != null && cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING && cacheStatus != CacheStatus.PAUSED);
				if (canStream) {
					addMenuItem(menu, CMI_STREAM, R.string.audio_context_menu_stream);
				}
				
				// PAUSE
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, CMI_PAUSE, R.string.audio_context_menu_pause);
				}
				// STOP
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CMI_STOP, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService == null) {
					// PLAY
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CMI_PLAY, R.string.audio_context_menu_play);
					}
				} else {
					// PLAY
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CMI_PLAY, R.string.audio_context_menu_play);
					}
					
					// PAUSE
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, CMI_PAUSE, R.string.audio_context_menu_pause);
					}
					// STOP
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CMI_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			
			// REWIND
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CMI_REWIND, R.string.audio_context_menu_rewind);
			}

			// DELETE
			if (cacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, CMI_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuLayout = R.menu.podcast_episode_options_menu;
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(menuLayout, menu);
		
		// References are kept so that updateDownloadMenuItems, updateGoToTrackItem and
		// onPrepareOptionsMenu can change visibility later.
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// When sharing is enabled, the share item is pinned to the action bar with the share icon;
		// otherwise it is removed from the menu.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The playlist is replaced only if the manager has one, and a missing TRACK_INDEX (-1)
		// keeps the current episode.
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.playlist = newPlaylist;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			}
			case R.id.stop: {
				// Stops only when the service holds this playlist, whichever track it plays.
				if (isPlaylistPlaying()) {
					Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(audioIntent);
				}
				break;
			}
			case R.id.download: {
				if (cacheService != null) {
					final boolean autoPlay = false;
					cacheService.download(getCurrentFile(), autoPlay);
				} else {
					Intent downloadIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFile());
					downloadIntent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;
			}
			case R.id.cancel_download: {
				if (cacheService != null) {
					cacheService.cancel(getCurrentFile());
				}
				break;
			}
			case R.id.delete: {
				if (cacheService != null) {
					cacheService.delete(getCurrentFile());
				} else {
					Intent deleteIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFile());
					startService(deleteIntent);
				}
				break;
			}
			case R.id.rewind: {
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setSize(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case R.id.goto_current_track: {
				// Jumps to the playlist's current index, or shows a toast when there is no current
				// track or no playlist.
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						showTrack(currentIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.share: {
				// Without a playlist the window title is shared; with a playlist but no item, the
				// shared text is empty.
				String sharable = getTitle().toString();
				
				if (playlist != null) {
					sharable = "";
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = (artist != null && artist.length() > 0);
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);
						final int dateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
						// Example: title T, artist A, album B and a parseable date give "T (A, B,
						// formatted date) uri"; with none of the three, the text is "T uri". The
						// result is wrapped in the listening_to string.
						if (hasArtist || hasAlbum || hasDate) {
							StringBuilder builder = new StringBuilder();
							builder.append(title);
							builder.append(" (");
							if (hasArtist) {
								builder.append(artist);
								if (hasAlbum) {
									builder.append(", ");
									builder.append(album);
								}
								if (hasDate) {
									Date dateObj = DateParser.parse(date);
									if (dateObj != null) {
										builder.append(", ");
										builder.append(DateUtils.formatDateTime(this, dateObj.getTime(), dateFlags));
									}
								}
							} else if (hasAlbum) {
								builder.append(album);
								if (hasDate) {
									Date dateObj = DateParser.parse(date);
									if (dateObj != null) {
										builder.append(", ");
										builder.append(DateUtils.formatDateTime(this, dateObj.getTime(), dateFlags));
									}
								}
							}
							// Date alone when there is no artist or album
							if (hasDate && !hasArtist && !hasAlbum) {
								Date dateObj = DateParser.parse(date);
								if (dateObj != null) {
									builder.append(DateUtils.formatDateTime(this, dateObj.getTime(), dateFlags));
								}
							}
							builder.append(")");
							builder.append(" ");
							builder.append(audioItem.uri);
							sharable = builder.toString();
						} else {
							sharable = title + " " + audioItem.uri;
						}
					}
				}

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, sharable));
				startActivity(sharingIntent);
				
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed each time the menu is prepared. Go-to-track requires the same playlist in the
		// service and a current index other than the shown one.
		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				boolean canNavigate = (samePlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
				goToTrackItem.setVisible(canNavigate);
			} else {
				goToTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();

			AudioItem item = playlist.getItem(trackIndex);
			boolean isStreamable = (item != null && item.isRemote());
			boolean cached = cacheService.isCached(currentFile);
			boolean canDownload = (isStreamable && !cached);

			if (downloadItem != null) {
				boolean showDownload = (canDownload && canDownload(currentFile));
				downloadItem.setVisible(showDownload);
			}

			if (cancelDownloadItem != null) {
				// Unlike updateDownloadMenuItems, cancel is also shown while the file is QUEUED.
				boolean showCancel = (canDownload && isQueuedOrDownloading(currentFile));
				cancelDownloadItem.setVisible(showCancel);
			}

			if (deleteItem != null) {
				boolean showDelete = (isStreamable && cacheService.isCached(getCurrentFile()));
				deleteItem.setVisible(showDelete);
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart() {
		// The order matters: the episode is shown from the playlist first, then the preference is
		// read, the services are bound, receivers are registered and the seek bar is set up. After
		// an onStop audioService is null here, so the service part of setupSeekBar waits for
		// onServiceConnected.
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1599917816_227bc8e51b_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A track already shown or restored takes precedence over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (intentTrackIndex != -1) {
						showTrack(intentTrackIndex);
					}
				}
			}
		}

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			// The audio service is only bound here, not started; startAndBindAudio starts it when
			// playback begins.
			Intent audioIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, and the binding is marked important.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound) {
			// If cache already bound, attach the current instance playlist
			if (cacheService != null) {
				final String DEFAULT_FILENAME = "audio_cache.dat";
				cacheService.preload(DEFAULT_FILENAME);
				
				// Attach cache instance to current playlist context
				cacheService.setCurrent("Podcast_1599917816_227bc8e51b_cache.dat");
			}
		}

		if (audioReceiver == null) {
			// Receives playback state, position, track and error events from the audio service.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcast.registerReceiver(audioReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			// Receives progress, cancel and error events from the file downloader.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcast.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			// Receives load, download, delete, cancel, error and status events from the cache
			// service.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcast.registerReceiver(cacheReceiver, filter);
			}
		}

		setupSeekBar();
	}

	@Override
	public void onStop() {
		// The cache save is requested before cacheService is cleared, so it still receives the
		// bound instance.
		super.onStop();
		
		AudioCacheService.requestSave(this, cacheService);

		// Unbinding without a pending or completed bind would throw, so it is guarded by the
		// request flag.
		if (audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		if (cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcast.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			localBroadcast.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			localBroadcast.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so later lookups fetch the views again, and so the progress loop stops
		// reposting.
		statusView = null;
		seekBar = null;
	}

	@Override
	protected void onToolbarSwatchReady(int titleColor, int bodyTextColor) {
		// Backgrounds change only for a real title color, while text colors are always reapplied
		// and fall back to the theme when the body color is -1.
		if (titleColor != -1) {
			toolbarColor = titleColor;

			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}

			LinearLayout podcastHeaderLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (podcastHeaderLayout != null) {
				podcastHeaderLayout.setBackgroundColor(toolbarColor);
			}
		}
		
		applyToolbarColor(bodyTextColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Applies audio service broadcasts to this screen; the activity registers it only between
	 * onStart and onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action)) {
				// The STATE extra must be a PlaybackState constant name: valueOf throws on null or
				// an unknown name.
				String stateName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");
				final int playerType = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.CURRENT_ITEM");

				// The state applies only when the sender is player type 2 and the playlist's
				// current index is the shown track with a matching item; otherwise the screen
				// resets to its idle look.
				boolean isCurrentPlayer = (playerType == 2);
				boolean sameTrackPlaying = (isCurrentPlayer && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.matches(playlist.getCurrentItem()));
				if (sameTrackPlaying) {
					PlaybackState currentState = PlaybackState.valueOf(stateName);

					setPlayPauseVisibility(currentState == PlaybackState.Playing);

					if (currentState == PlaybackState.Playing) {
						setupSeekBar();
						stopBlinking();
						String currentFile = getCurrentFile();
						updateStatusText(resolveCacheStatus(currentFile, CacheStatus.PLAYING));
					} else if (currentState == PlaybackState.Paused) {
						startBlinking();
						updateStatusText(CacheStatus.PAUSED);
					} else if (currentState == PlaybackState.Preparing) {
						stopBlinking();

						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							
							if (currentItem != null) {
								if (currentItem.isRemote()) {
									boolean show = cacheService == null || !cacheService.isCached(currentItem.uri);
									if (show) {
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					} else if (currentState == PlaybackState.Stopped) {
						resetSeekBar();
						stopBlinking();
						String currentFile = getCurrentFile();
						updateStatusText(resolveCacheStatus(currentFile, CacheStatus.STOPPED));
					}

					PlaybackState state = PlaybackState.valueOf(stateName);
					if (state == PlaybackState.Playing) {
						updateGoToTrackItem();
					}
				} else {
					// A state for another track or player resets the bar, shows play and stops
					// blinking.
					resetSeekBar();
					setPlayPauseVisibility(false);
					stopBlinking();
				}
			} else if ("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action)) {
				String file = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
				// Positions for other files are ignored; a matching position also updates the
				// stored position in the cache.
				if (isCurrentFile(file)) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						String currentTime = TimeFormatter.formatTime(seekPosition);
						setCurrentTime(currentTime);
					}

					if (cacheService != null) {
						cacheService.setSize(file, seekPosition);
					}
				}
			} else if ("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now playing text is not displayed on this screen
			} else if ("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track; showTrack ignores a missing or -1 index.
				int currentTrackIndex = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", -1);
				if (currentTrackIndex != trackIndex) {
					showTrack(currentTrackIndex);
				}
			} else if ("com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action)) {
				// Errors are reported only while the service is bound.
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Applies cache service broadcasts that concern the shown file or one of the two cache files
	 * this screen uses.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");

				if (filename != null) {
					final String DEFAULT_FILENAME = "audio_cache.dat";
					// Only the default cache file and this podcast's cache file trigger a refresh
					// after loading.
					if (filename.equals(DEFAULT_FILENAME) || filename.equals("Podcast_1599917816_227bc8e51b_cache.dat")) {
						updateDownloadMenuItems();
					}
				}
			} else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					hideDownloadProgress();

					updateDownloadMenuItems();

					// The status is shown as DOWNLOADED immediately and then also written to the
					// cache.
					updateStatusText(CacheStatus.DOWNLOADED);

					if (cacheService != null && playlist != null) {
						// -1 marks that the service is not on this track. The status is then set
						// without touching the stored position.
						int position = -1;

						// When the service plays this track, its live position is stored together
						// with the DOWNLOADED status in one call.
						if (isCurrentTrackPlaying()) {
							position = audioService.getPosition();
						}

						if (position != -1) {
							cacheService.setSize(uri, position, CacheStatus.DOWNLOADED);
						} else {
							cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The deleted message stays for 4500 ms. Then the status comes from the
						// service if it is playing or paused, otherwise from the cache, and the
						// menu is refreshed.
						final long delayMillis = 4500L;
						handler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatusText(CacheStatus.PAUSED);
									} else if (cacheService != null) {
										updateStatusText(cacheService.getStatus(getCurrentFile()));
									}
								} else if (cacheService != null) {
									updateStatusText(cacheService.getStatus(getCurrentFile()));
								}
								
								updateDownloadMenuItems();
							}
						}, delayMillis);
					}

					final int duration = Toast.LENGTH_LONG;
					Toast.makeText(Podcast_1599917816_227bc8e51b_Episode.this, context.getString(R.string.downloaded_file_deleted), duration).show();
				}
			} else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					updateStatusText(CacheStatus.CANCELLED);

					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR".equals(action)) {
				// This action carries the file in the FILE extra, not FROM_URI.
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					final String errorMessage = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
					// The service's message is shown if present; otherwise the generic ERROR label
					// is used.
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}

					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String file = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");

				if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
					final String statusExtra = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATUS");

					if (statusExtra != null) {
						// The STATUS extra must be a CacheStatus constant name, since valueOf
						// rejects unknown names.
						final CacheStatus status = CacheStatus.valueOf(statusExtra);

						updateStatusText(status);

						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Shows download progress and the end states reported by the file downloader for the shown
	 * file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					final long bytesReceived = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.PROGRESS_BYTES", 0L);
					final long bytesTotal = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.TOTAL_BYTES", 0L);
					// With a known total, both the text and the bar show progress; without one,
					// only the received size is shown.
					if (bytesTotal > 0) {
						final String progressText = TimeFormatter.formatProgress(context, bytesReceived, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(progressText);

						// Both values are converted with the same function so that the bar's
						// progress and maximum stay on one scale.
						final int scaledProgress = TimeFormatter.toProgressValue(bytesReceived);
						final int scaledTotal = TimeFormatter.toProgressValue(bytesTotal);

						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(scaledTotal);
							downloadProgress.setProgress(scaledProgress);
							// The bar hides itself once the scaled progress reaches the scaled
							// total.
							downloadProgress.setVisibility(scaledProgress < scaledTotal ? View.VISIBLE : View.GONE);
						}
					} else {
						final String progressText = TimeFormatter.formatSize(context, bytesReceived, context.getString(R.string.downloading_x_bytesize));
						setStatusText(progressText);
					}

					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					updateStatusText(CacheStatus.CANCELLED);

					// Cancelling or failing hides the bar, because no further progress will arrive
					// for it.
					hideDownloadProgress();

					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
					final String errorMessage = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}

					hideDownloadProgress();

					updateDownloadMenuItems();
				}
			}
		}
	}
}
