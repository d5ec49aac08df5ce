/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stop, rewind, seek,
 * stream, download, cancel or delete it, keeping the screen in step with a bound AudioService for
 * playback and a bound AudioCacheService for cached files and saved positions. onStart resolves
 * the playlist, shows the chosen track, binds both services and registers three local broadcast
 * receivers; onStop saves the cache, unbinds and unregisters them. User actions go through
 * startPlayback, pausePlayback or the menu handlers, which either call a bound service directly or
 * send it an action intent. The receivers, service connections and showTrack share the playlist,
 * trackIndex and service references and refresh status text, seek bar, play/pause buttons and menu
 * items.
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

public class Podcast_1599921794_56c1fc7b4d_Episode extends AndromoActivity
{
	/**
	 * Starts at -1 and is filled once in onCreate from ActivityHelper; showTrack passes it to
	 * ActivityHelper.getLabel.
	 */
	int episodeId = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 while none is shown. showTrack sets it
	 * only after getItem returns an item; onCreate also reads it back from the saved state under
	 * KEY_CURRENT_TRACK.
	 */
	private int trackIndex = -1;

	/**
	 * Static, so the setting is shared by every instance; when false, onPrepareOptionsMenu hides
	 * download, cancel and delete, and the context menu leaves out both download entries.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * True pins the share item to the toolbar with an icon; false removes it from the options
	 * menu.
	 */
	private boolean showShareButton = true;

	/**
	 * Static helper that isParentReachable asks with the "material" key.
	 */
	private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

	/**
	 * Read again from PodcastPreferences on every onStart; the play button and CTX_PLAY use it,
	 * while CTX_STREAM always streams.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * Comes from the playlist manager, and is swapped for the service's own instance when
	 * onServiceConnected finds both describe the same playlist, so both sides then work on one
	 * object.
	 */
	private Playlist playlist;

	/**
	 * Bound turns true only once the connection has delivered a non-null service; requested turns
	 * true as soon as bindService is called, so a second onStart before the callback arrives does
	 * not bind twice. onStop clears both.
	 */
	private boolean audioServiceBound;
	private boolean audioBindRequested;
	/**
	 * Null until the binding completes and again after onStop or a disconnect; nearly every UI
	 * path checks it first.
	 */
	private AudioService audioService;
	/**
	 * Non-null exactly while registered: onStart creates and registers it, onStop unregisters it
	 * and sets it back to null.
	 */
	private AudioServiceReceiver audioReceiver;

	/**
	 * Same bound/requested pair as for the audio service, used for the cache service binding.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Receives progress, cancel and error broadcasts for downloads; registered and released
	 * together with the other two receivers.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Filled by onCreateOptionsMenu and null before the options menu exists, which is why every
	 * updater checks them for null.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Looked up lazily by hideDownloadProgress and by the download-progress handler.
	 */
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Its click listener is switched between the play and pause listeners by
	 * updatePlaybackButtons, so tapping anywhere on the controls does whatever the visible button
	 * would do.
	 */
	private View buttonsContainer;

	/**
	 * One instance of each listener is reused for the buttons and for the container.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Flipped on each blink tick; the current time text is set visible when it is true and
	 * invisible when it is false.
	 */
	private boolean blinkVisible;
	/**
	 * statusText and seekBar are set to null in onStop and looked up again on next use.
	 */
	private TextView statusText;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it may
	 * touch views; used for the delayed status reset after a delete.
	 */
	private final Handler handler = new Handler();

	/**
	 * Broadcasts sent through this manager stay inside the app process; all three receivers are
	 * registered with it.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Set only when the toolbar swatch delivers a colour other than -1.
	 */
	private int accentColor;
	/**
	 * Default tint for the control icons and texts until applyTint replaces it.
	 */
	private int tintColor = 0xDFFFFFFF;

	/**
	 * Sets the title, inflates the episode controls, wires the buttons and registers them for
	 * long-press context menus. It also restores the shown track from saved state and routes
	 * volume keys to the music stream.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1599921794_56c1fc7b4d_activity_title);

		// findViewById returns null once the stub has been inflated and replaced, so this block
		// runs only when the stub is still in the layout.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the id the inflated root has in its own layout instead of giving it the
			// stub's id.
			stub.setInflatedId(ViewStub.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Play and pause are both registered, so a long press on either opens the same context
		// menu built in onCreateContextMenu.
		this.playButton = (ImageButton) findViewById(R.id.play);
		if (this.playButton != null)
		{
			this.playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(this.playButton);
		}

		this.pauseButton = (ImageButton) findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}

		this.buttonsContainer = findViewById(R.id.buttons);
		if (this.buttonsContainer != null)
			registerForContextMenu(this.buttonsContainer);

		// Only filled when still -1; ActivityHelper resolves it from the fully qualified podcast
		// activity name.
		if (this.episodeId == -1)
			this.episodeId = ActivityHelper.getActivityId(this, "com.ixlerel.dev17782.app908115.Podcast_1599921794_56c1fc7b4d");

		// onSaveInstanceState always writes KEY_CURRENT_TRACK, so the restored value is -1 when
		// nothing had been shown.
		if (savedInstanceState != null)
		{
			this.trackIndex = savedInstanceState.getInt(KEY_CURRENT_TRACK);

			if (this.playlist != null && this.trackIndex != -1)
				showTrack(this.trackIndex);
		}

		if (this.playlist != null && this.trackIndex == -1)
		{
			final Intent intent = getIntent();
			if (intent != null)
			{
				final int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);

				this.playlist = Podcast_1599921794_56c1fc7b4d_PlaylistManager.getCurrentPlaylist();

				showTrack(requestedIndex);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();

		// Hardware volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes applyTint take the text colour from the toolbar theme before any swatch
		// arrives.
		applyTint(-1);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	/**
	 * Called with the toolbar palette; a colour of -1 leaves both backgrounds as they are, but the
	 * tint is applied whatever the colour.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int bodyTextColor)
	{
		if (color != -1)
		{
			this.accentColor = color;

			final LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null)
				controlsLayout.setBackgroundColor(this.accentColor);

			final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (headerLayout != null)
				headerLayout.setBackgroundColor(this.accentColor);
		}

		// bodyTextColor of -1 falls back to the theme colour, as in onCreate.
		applyTint(bodyTextColor);
	}

	/**
	 * Recolours the play and pause icons and the five text views; the chosen colour is also kept
	 * in tintColor.
	 */
	private void applyTint(final int textColor)
	{
		int tint = textColor;

		// -1 means: take the text color from the toolbar theme.
		if (tint == -1)
		{
			// If the theme has no toolbar_theme attribute (id 0), tintColor keeps its previous
			// value and that value is applied again.
			final int toolbarTheme = ThemeAttributes.getThemeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				tint = ThemeAttributes.getColorFromValue(ThemeAttributes.getThemeValue(this, toolbarTheme));
				this.tintColor = tint;
			}
		}
		else
			this.tintColor = tint;

		// Looked up as ImageView, which ImageButton extends; SRC_IN paints the icon's opaque
		// pixels in the tint and keeps its shape.
		final ImageView playImage = (ImageView) findViewById(R.id.play);
		if (playImage != null)
			playImage.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		final ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		if (pauseImage != null)
			pauseImage.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		final TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setTextColor(this.tintColor);
		final TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null)
			statusTextView.setTextColor(this.tintColor);
		final TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setTextColor(this.tintColor);
		final TextView trackTextView = (TextView) findViewById(R.id.track_text);
		if (trackTextView != null)
			trackTextView.setTextColor(this.tintColor);
		final TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateTextView != null)
			dateTextView.setTextColor(this.tintColor);
	}

	/**
	 * Layout used by the base activity when it builds the content view.
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.loadAds();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	/**
	 * Class names read from a resource array and handed to the base activity for parent
	 * navigation.
	 */
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1599921794_56c1fc7b4d_activity_title);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Builds the long-press menu from the state of the shown track and both services. Remote files
	 * that are not cached get download, cancel and stream choices; local or cached files get play.
	 * Pause, stop, rewind and delete are added when their conditions hold.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Nothing is added without both the cache service and a playlist; in that case the menu
		// keeps only whatever super added.
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Both services may still be connecting, so the menu shows nothing but its header until
		// the cache service is bound.
		if (this.audioCacheService != null && this.playlist != null)
		{
			final AudioItem item = this.playlist.getItem(this.trackIndex);
			// Remote and not yet cached: offer download and streaming; otherwise the file is local
			// or cached and can simply be played.
			if (item != null && item.isRemote() && !this.audioCacheService.isCached(getCurrentFileName()))
			{
				// Both download entries need downloads enabled and a cache status that
				// isDownloadable accepts, so an item already queued, downloading, downloaded or
				// playing gets neither.
				if (Podcast_1599921794_56c1fc7b4d_Episode.downloadEnabled && isDownloadable(getCurrentFileName()))
				{
					addMenuItemIfMissing(menu, CTX_PLAY_AND_DOWNLOAD, R.string.audio_context_menu_download_and_play);
					
					addMenuItemIfMissing(menu, CTX_DOWNLOAD, R.string.audio_context_menu_download);
				}

				// Cancel is offered for QUEUED and DOWNLOADING states alike.
				if (isQueuedOrDownloading(getCurrentFileName()))
					addMenuItemIfMissing(menu, CTX_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

				final String currentFileName = getCurrentFileName();
				final boolean canStream;
				if (this.audioCacheService != null)
				{
					final CacheItem.CacheStatus status = this.audioCacheService.getStatus(currentFileName);
					// Streaming is offered only when the file is in none of the five listed
					// states; for example NONE or QUEUED gives true, STREAMING gives false.
					canStream = status != CacheItem.CacheStatus.STREAMING
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING
							&& status != CacheItem.CacheStatus.PAUSED;
				}
				else
					canStream = false;

				if (canStream)
					addMenuItemIfMissing(menu, CTX_STREAM, R.string.audio_context_menu_stream);

				// isCurrentPlaying checks audioService for null first, so the calls after && run
				// only with a bound service on this playlist and track.
				if (isCurrentPlaying() && this.audioService.isPlaying())
					addMenuItemIfMissing(menu, K_MENU_PAUSE, R.string.audio_context_menu_pause);
				
				if (isCurrentPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused()))
					addMenuItemIfMissing(menu, K_MENU_STOP, R.string.audio_context_menu_stop);
			}
			else
			{
				if (this.audioService == null)
				{
					if (!isCurrentPlaying() || !this.audioService.isPlaying())
						addMenuItemIfMissing(menu, CTX_PLAY, R.string.audio_context_menu_play);
				}
				else
				{
					if (!isCurrentPlaying() || !this.audioService.isPlaying())
						addMenuItemIfMissing(menu, CTX_PLAY, R.string.audio_context_menu_play);
					
					if (isCurrentPlaying() && this.audioService.isPlaying())
						addMenuItemIfMissing(menu, K_MENU_PAUSE, R.string.audio_context_menu_pause);
					
					if (isCurrentPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused()))
						addMenuItemIfMissing(menu, K_MENU_STOP, R.string.audio_context_menu_stop);
				}
			}

			// Rewind only makes sense once the bar has moved past 0.
			if (this.seekBar != null && this.seekBar.getProgress() > 0)
				addMenuItemIfMissing(menu, K_MENU_REWIND, R.string.audio_context_menu_rewind);

			// Delete appears for any file the cache reports as cached.
			if (this.audioCacheService.isCached(getCurrentFileName()))
				addMenuItemIfMissing(menu, CTX_DELETE, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Adds an item only if the menu has none with that id, so super and the different state
	 * branches cannot add the same entry twice.
	 */
	private static void addMenuItemIfMissing(final ContextMenu menu, final int id, final int titleResId)
	{
		final MenuItem existing = menu.findItem(id);
		if (existing == null)
			menu.add(Menu.NONE, id, Menu.NONE, titleResId);
	}

	/**
	 * Carries out a context-menu choice; ids it does not know go to super. Known ids return true
	 * even when their guard made them do nothing.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		Intent intent;

		switch (item.getItemId())
		{
		// Pausing is left to pausePlayback, which checks again that the service is on this track.
		case K_MENU_PAUSE:
			if (isCurrentPlaying())
				pausePlayback();
			break;
		// The stop request is sent as an action intent to AudioService rather than a direct call.
		case K_MENU_STOP:
			if (isPlaylistActive())
			{
				intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		// Rewind moves the service to 0 and clears the saved position in the cache, which
		// restoreSeekProgress and updateSeekBar read back through getSize.
		case K_MENU_REWIND:
			if (isPlaylistActive())
			{
				this.audioService.seekTo(0);

				// getCurrentItem is the playlist's current item, which isPlaylistActive has tied
				// to the service's playlist.
				if (this.audioCacheService != null && this.playlist != null)
				{
					final AudioItem current = this.playlist.getCurrentItem();
					if (current != null)
						this.audioCacheService.setSize(current.uri, 0);
				}

				// The bar and time text are reset only when the service is on the shown track, so
				// another track's display is not disturbed.
				if (getSeekBar() != null && isCurrentPlaying())
				{
					this.seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		// Plays with the mode read from preferences in onStart.
		case CTX_PLAY:

			this.startPlayback(this.playbackMode);
			
			getActivityTitleForAnalytics();

			break;
		case CTX_CANCEL_DOWNLOAD:
			if (this.audioCacheService != null)
				this.audioCacheService.cancel(getCurrentFileName());
			break;
		// When the cache service is not bound, the request is sent as a DOWNLOAD intent with the
		// URI and AUTOPLAY false, so the service is started to handle it.
		case CTX_DOWNLOAD:
			if (this.audioCacheService != null)
				this.audioCacheService.download(getCurrentFileName(), false);
			else
			{
				intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileName());
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case CTX_DELETE:
			if (this.audioCacheService != null)
				this.audioCacheService.delete(getCurrentFileName());
			else
			{
				intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileName());
				startService(intent);
			}
			break;
		// Downloads the shown track and asks the cache service to start playback when it finishes,
		// through a PendingIntent built for this playlist and track.
		case CTX_PLAY_AND_DOWNLOAD:
			if (this.playlist != null)
			{
				final AudioItem current = this.playlist.getItem(this.trackIndex);
				if (current != null)
				{
					// Request code for the pending intent.
					final int requestCode = UniqueIdGenerator.nextId();
					// A fresh request code from UniqueIdGenerator keeps this PendingIntent from
					// being matched to and reused as an earlier one.
					final PendingIntent pendingIntent = Podcast_1599921794_56c1fc7b4d.createServicePendingIntent(this, this.playlist, this.trackIndex, current.title, requestCode);

					// Bound path: the same request passed directly, with the autoplay flag and the
					// PendingIntent as extra arguments.
					if (this.audioCacheService != null)
						this.audioCacheService.download(getCurrentFileName(), false, true, pendingIntent);
					else
					{
						intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileName());
						intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", true);
						intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", pendingIntent);
						startService(intent);
					}

					getActivityTitleForAnalytics();
				}
			}
			break;
		// Streams regardless of the preferred playback mode.
		case CTX_STREAM:
			this.startPlayback(PlaybackMode.STREAM);
			getActivityTitleForAnalytics();
			break;
		// Ids not handled here, including menu items added by super, are passed on.
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Inflates the options menu and keeps references to the items whose visibility
	 * onPrepareOptionsMenu and updateMenuItems change later.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

		// The inner null check repeats the outer one, so its two calls run whenever the share item
		// exists.
		if (this.showShareButton)
		{
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Handles the options menu. Share, preferences and any case that only breaks fall through to
	 * startActivity; the other handled cases return on their own.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		Intent intent;
		String shareText;
		String subject;

		switch (item.getItemId())
		{
		case R.id.share: {
			// With no playlist or item, the shared subject is just the activity title.
			shareText = "";
			// The activity title as a default:
			subject = getTitle().toString();

			// Builds "title (artist, album, date) uri". Example: title "Ep 5", artist "Ann", no
			// album, a parsable date gives "Ep 5 (Ann, <short date>) <uri>"; a date DateParser
			// cannot parse is left out.
			if (this.playlist != null)
			{
				final AudioItem currentItem = this.playlist.getItem(this.trackIndex);
				if (currentItem != null)
				{
					shareText = currentItem.title;

					final String artist = currentItem.artist;
					final String album = currentItem.album;
					final String date = currentItem.date;

					// Empty strings count as missing, like nulls.
					final boolean hasArtist = artist != null && artist.length() > 0;
					final boolean hasAlbum = album != null && album.length() > 0;
					final boolean hasDate = date != null && date.length() > 0;

					// Parentheses are added only if at least one of artist, album or date is
					// present.
					if (hasArtist || hasAlbum || hasDate)
					{
						shareText += " (";
						if (hasArtist)
						{
							shareText += artist;
							if (hasAlbum)
								shareText += ", " + album;

							if (hasDate)
							{
								final Date itemDate = DateParser.parse(date);
								if (itemDate != null)
									shareText += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						else if (hasAlbum)
						{
							shareText += album;

							if (hasDate)
							{
								final Date itemDate = DateParser.parse(date);
								if (itemDate != null)
									shareText += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						else if (hasDate)
						{
							final Date itemDate = DateParser.parse(date);
							if (itemDate != null)
								shareText += DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}

						shareText += ")";
					}

					// The episode URI always ends the text, and the whole string replaces the
					// default subject.
					shareText += " ";
					shareText += currentItem.uri;
					subject = shareText;
				}
			}

			// The listening_to string wraps the subject into the text that is shared as plain
			// text.
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
			break;
		}
		// Same rewind steps as the context-menu K_MENU_REWIND case.
		case R.id.rewind:
			if (isPlaylistActive())
			{
				this.audioService.seekTo(0);

				if (this.audioCacheService != null && this.playlist != null)
				{
					final AudioItem current = this.playlist.getCurrentItem();
					if (current != null)
						this.audioCacheService.setSize(current.uri, 0);
				}

				if (getSeekBar() != null && isCurrentPlaying())
				{
					this.seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		// Same download path as CTX_DOWNLOAD: direct call when bound, otherwise a DOWNLOAD intent
		// with AUTOPLAY false.
		case R.id.download:
			if (this.audioCacheService != null)
				this.audioCacheService.download(getCurrentFileName(), false);
			else
			{
				intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileName());
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		// Cancelling needs the bound cache service; unlike download and delete, no intent is sent
		// when it is not bound.
		case R.id.cancel_download:
			if (this.audioCacheService != null)
				this.audioCacheService.cancel(getCurrentFileName());
			return true;
		case R.id.delete:
			if (this.audioCacheService != null)
				this.audioCacheService.delete(getCurrentFileName());
			else
			{
				intent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", getCurrentFileName());
				startService(intent);
			}
			return true;
		// Stop is sent only while the service holds this playlist.
		case R.id.stop:
			if (isPlaylistActive())
			{
				intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		// Jumps to the playlist's current index when it has one; otherwise a toast tells whether
		// there is no current track or no playlist.
		case R.id.goto_current_track: {
			final int messageResId;
			if (this.playlist != null)
			{
				final int currentTrack = this.playlist.getCurrentIndex();
				if (currentTrack != -1)
				{
					showTrack(currentTrack);
					return true;
				}
				else
					messageResId = R.string.no_current_track;
			}
			else
				messageResId = R.string.error_no_playlist;

			Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
			return true;
		}
		// The preferences screen is opened by the shared startActivity below.
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// Reached only by the share and preferences cases, which set intent before breaking.
		startActivity(intent);

		return true;
	}

	/**
	 * Sets item visibility just before the options menu is shown; the same rules run in
	 * updateMenuItems and updateMenuVisibility while it is open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Example: the service plays index 3 of the same playlist while index 1 is shown, so "go
		// to current" is visible; with index 3 shown it is hidden.
		if (this.gotoCurrentTrackItem != null)
		{
			if (this.playlist != null && this.audioService != null)
			{
				final boolean isCurrentList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				final int currentTrack = this.playlist.getCurrentIndex();
				this.gotoCurrentTrackItem.setVisible(isCurrentList && currentTrack != -1 && currentTrack != this.trackIndex);
			}
			else
				this.gotoCurrentTrackItem.setVisible(false);
		}

		// With downloads disabled the three cache items stay hidden whatever the cache state.
		if (!Podcast_1599921794_56c1fc7b4d_Episode.downloadEnabled)
		{
			if (this.downloadItem != null)
				this.downloadItem.setVisible(false);
			if (this.cancelDownloadItem != null)
				this.cancelDownloadItem.setVisible(false);
			if (this.deleteItem != null)
				this.deleteItem.setVisible(false);
		}
		else
		{
			// Without the cache service or a playlist the cache state is unknown, so all three
			// items are hidden.
			if (this.audioCacheService != null && this.playlist != null)
			{
				final String fileName = getCurrentFileName();
				final AudioItem item = this.playlist.getItem(this.trackIndex);
				// Here "remote" means a remote item that is not yet in the cache.
				final boolean isRemote = item != null && item.isRemote() && !this.audioCacheService.isCached(fileName);

				if (this.downloadItem != null)
					this.downloadItem.setVisible(isRemote && isDownloadable(fileName));
				if (this.cancelDownloadItem != null)
					this.cancelDownloadItem.setVisible(isRemote && isQueuedOrDownloading(fileName));
				// Delete only applies to remote items the cache already holds.
				if (this.deleteItem != null)
					this.deleteItem.setVisible(item != null && item.isRemote() && this.audioCacheService.isCached(getCurrentFileName()));
			}
			else
			{
				if (this.downloadItem != null)
					this.downloadItem.setVisible(false);
				if (this.cancelDownloadItem != null)
					this.cancelDownloadItem.setVisible(false);
				if (this.deleteItem != null)
					this.deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles a new intent delivered to this running activity: it is stored so later getIntent
	 * calls see it, and the new TRACK_INDEX is shown.
	 */
	@Override
	public void onNewIntent(final Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			// The playlist is replaced only when the manager has one, so a null never clears the
			// current playlist.
			final Playlist playlist = Podcast_1599921794_56c1fc7b4d_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;

			// Without a TRACK_INDEX extra the track on screen stays as it is.
			final int trackIndex = intent
					.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				showTrack(trackIndex);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Resolves the playlist and shown track, reads the playback mode, binds both services and
	 * registers the receivers; onStop undoes the bindings and registrations, so the two must stay
	 * paired.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// An existing playlist, possibly the service's instance, is kept across stop and start.
		if (this.playlist == null)
			this.playlist = Podcast_1599921794_56c1fc7b4d_PlaylistManager.getCurrentPlaylist();

		// A known trackIndex wins over the intent's TRACK_INDEX, so a restored track is not
		// replaced by the launch extra.
		if (this.playlist != null)
		{
			if (this.trackIndex != -1)
			{
				showTrack(this.trackIndex);
			}
			else
			{
				final Intent intent = getIntent();
				if (intent != null)
				{
					final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackIndex != -1)
						showTrack(trackIndex);
				}
			}
		}

		// Re-read on every start so a change made on the preferences screen applies on return.
		this.playbackMode = PodcastPreferences.getPlaybackMode(this);

		// The audio service is bound with a START action and player type 2; the connection
		// callback completes the setup.
		if (!this.audioServiceBound && !this.audioBindRequested)
		{
			this.audioBindRequested = true;
			final Intent bindIntent = new Intent("com.ixlerel.dev17782.app908115.audio.action.START", null, getApplicationContext(), AudioService.class);
			bindIntent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is both started and bound, so it keeps running after onStop unbinds
		// it.
		if (!this.cacheBound && !this.cacheBindRequested)
		{
			this.cacheBindRequested = true;
			final Intent bindIntent = new Intent("com.ixlerel.dev17782.app908115.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(bindIntent);
			// BIND_AUTO_CREATE creates the service if needed; BIND_IMPORTANT marks the binding as
			// important for the service's priority.
			bindService(bindIntent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (this.cacheBound && this.audioCacheService != null)
		{
			// When the binding is already in place, the cache files are loaded and selected as
			// onServiceConnected would do.
			this.audioCacheService.preload("audio_cache.dat");
			this.audioCacheService.setCurrent("Podcast_1599921794_56c1fc7b4d_cache.dat");
		}

		// Each receiver is registered only when its field is null, so repeated starts do not
		// register it twice.
		if (this.audioReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev17782.app908115.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null)
				this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
		}

		// Download progress, completion, cancel and error broadcasts for the shown file go to
		// FileDownloaderReceiver.
		if (this.fileDownloaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.fileDownloaderReceiver = new FileDownloaderReceiver();
			if (this.fileDownloaderReceiver != null)
				this.localBroadcastManager.registerReceiver(this.fileDownloaderReceiver, filter);
		}

		// Cache-side events, including the LOADED and STATUS_CHANGE broadcasts, go to
		// AudioCacheServiceReceiver.
		if (this.cacheReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new AudioCacheServiceReceiver();
			if (this.cacheReceiver != null)
				this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
		}

		// Returns early while audioService is still null; onServiceConnected calls it again once
		// the binding is complete.
		updateSeekBar();
	}

	/**
	 * Saves cache state, unbinds both services, unregisters all receivers and drops view
	 * references, so the next onStart begins from a clean state.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// Runs before the reference is cleared below, so the cache service can still be handed
		// over.
		AudioCacheService.requestSave(this, this.audioCacheService);

		// Clearing both flags lets the next onStart bind again.
		if (this.audioServiceBound)
		{
			unbindService(this.audioServiceConnection);
			this.audioServiceBound = false;
			this.audioBindRequested = false;
			this.audioService = null;
		}

		if (this.cacheBound)
		{
			unbindService(this.cacheServiceConnection);
			this.cacheBound = false;
			this.cacheBindRequested = false;
			this.audioCacheService = null;
		}

		if (this.audioReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.fileDownloaderReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}
		if (this.cacheReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}

		// These two are looked up again on next use.
		this.statusText = null;
		this.seekBar = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The shown track index is stored under the key onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_TRACK, this.trackIndex);
	}

	/**
	 * Returns the URI of the shown item, used as the cache key and matched against broadcast
	 * extras, or "" when there is no playlist or item. Receivers check for a non-empty URI before
	 * comparing, so "" never matches a broadcast.
	 */
	private String getCurrentFileName()
	{
		if (this.playlist != null)
		{
			final AudioItem item = this.playlist.getItem(this.trackIndex);
			if (item != null)
				return item.uri;
		}
		return "";
	}

	/**
	 * Bundle key for trackIndex.
	 */
	private static final String KEY_CURRENT_TRACK = "Track";

	/**
	 * Ids for items added in onCreateContextMenu; onContextItemSelected switches on them, so each
	 * must stay distinct.
	 */
	private static final int CTX_PLAY_AND_DOWNLOAD = 11;
	private static final int CTX_DOWNLOAD = 12;
	private static final int CTX_CANCEL_DOWNLOAD = 13;
	private static final int CTX_STREAM = 14;
	private static final int CTX_PLAY = 15;
	private static final int K_MENU_PAUSE = 16;
	private static final int K_MENU_STOP = 17;
	private static final int K_MENU_REWIND = 18;
	private static final int CTX_DELETE = 19;

	/**
	 * Starts playback with the preferred mode; set on the play button, and on the controls
	 * container while not playing.
	 */
	private final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			Podcast_1599921794_56c1fc7b4d_Episode.this.startPlayback(Podcast_1599921794_56c1fc7b4d_Episode.this.playbackMode);
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Set on the pause button, and on the controls container while playing.
	 */
	private final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			pausePlayback();
		}
	}

	/**
	 * Pauses only when the service holds this playlist and is on the shown track; otherwise
	 * nothing happens.
	 */
	private void pausePlayback()
	{
		if (this.audioService != null && this.playlist != null)
		{
			final boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist())
					&& this.audioService.trackIndex == this.trackIndex;
			if (isCurrent)
			{
				// The cache status is set to PAUSED before the PAUSE intent is sent.
				if (this.audioCacheService != null)
					this.audioCacheService.setStatus(getCurrentFileName(), CacheItem.CacheStatus.PAUSED);

				final Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	///////////////////////////// Blink /////////////////////////////////

	private BlinkHelper blinkTimer = new BlinkHelper(new Runnable()
	{
		// Each run flips the current time text between visible and invisible; skipped while the
		// text view has not been looked up.
		@Override
		public void run()
		{
			if (Podcast_1599921794_56c1fc7b4d_Episode.this.currentTimeText != null)
			{
				Podcast_1599921794_56c1fc7b4d_Episode.this.currentTimeText.setVisibility(Podcast_1599921794_56c1fc7b4d_Episode.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
				Podcast_1599921794_56c1fc7b4d_Episode.this.blinkVisible = !Podcast_1599921794_56c1fc7b4d_Episode.this.blinkVisible;
			}
		}
	});

	/**
	 * Stops the blink timer; the time text keeps its current visibility.
	 */
	private void stopBlink()
	{
		if (Podcast_1599921794_56c1fc7b4d_Episode.this.blinkTimer != null)
			Podcast_1599921794_56c1fc7b4d_Episode.this.blinkTimer.stop();
	}

	/**
	 * Starts the blink timer and shows the time text; does nothing until the current time text has
	 * been looked up.
	 */
	private void startBlink()
	{
		// Check if we actually have a timer to start.
		if (Podcast_1599921794_56c1fc7b4d_Episode.this.blinkTimer == null || Podcast_1599921794_56c1fc7b4d_Episode.this.currentTimeText == null)
			return;

		Podcast_1599921794_56c1fc7b4d_Episode.this.blinkTimer.start();
		Podcast_1599921794_56c1fc7b4d_Episode.this.currentTimeText.setVisibility(View.VISIBLE);
	}

	///////////////////////////// Audio Service /////////////////////////////////

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		// Takes the service from the binder and reconciles playlists. With a playlist of our own,
		// it is given to an empty service; an identical service playlist is adopted. A different
		// one is replaced only while that playlist is not preparing, playing or paused. Without a
		// playlist of our own, the service's playlist is adopted if it belongs to this kind of
		// activity.
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder)
		{
			// The binder holds a reference whose get() may return null; the method then returns
			// early and audioServiceBound stays false.
			Podcast_1599921794_56c1fc7b4d_Episode.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService == null)
				return;

			// Set before updateSeekBar, which needs the service reference.
			Podcast_1599921794_56c1fc7b4d_Episode.this.audioServiceBound = true;

			updateSeekBar();

			if (Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null)
			{
				final Playlist servicePlaylist = Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPlaylist();
				// An empty service takes our playlist and player type 2, which STATE_CHANGED
				// broadcasts are later checked against.
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.setPlaylist(
							Podcast_1599921794_56c1fc7b4d_Episode.this.playlist);
					Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.playerType = 2;
				}
				else
				{
					// Sharing the service's instance means the current index the service changes
					// is the one this screen reads.
					if (Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.isSamePlaylist(servicePlaylist))
					{
						Podcast_1599921794_56c1fc7b4d_Episode.this.playlist = servicePlaylist;
					}
					else
					{
						// A different playlist that is preparing, playing or paused is left alone,
						// so connecting to this screen does not interrupt it.
						final AudioService.PlaybackState state = servicePlaylist.playbackState;
						if (state != AudioService.PlaybackState.Preparing
								&& state != AudioService.PlaybackState.Playing
								&& state != AudioService.PlaybackState.Paused)
						{
							Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.setPlaylist(
									Podcast_1599921794_56c1fc7b4d_Episode.this.playlist);
							Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.playerType = 2;
						}
					}
				}
				// The go-to-current and cache items depend on the playlist just resolved.
				supportInvalidateOptionsMenu();

				// When the service is paused on the shown track and the items match, the blink
				// started earlier is stopped.
				if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null
						&& Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getCurrentIndex() == Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex
						&& Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
				{
					final AudioItem current = Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getCurrentItem();
					if (current != null && current.matches(Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getCurrentItem()))
						stopBlink();
				}
			}
			else
			{
				// Only playlists of player type 2 owned by this class, or whose ownerTag appears
				// in its name, are adopted.
				final Playlist servicePlaylist = Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPlaylist();
				if (servicePlaylist != null
						&& servicePlaylist.size() > 0
						&& Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.playerType == 2)
				{
					// Only connect a playlist if it is of correct playerType.
					final String className = Podcast_1599921794_56c1fc7b4d_Episode.this.getClass().getName();
					// The owner may be given either as a full class name or as a tag that is part
					// of the name.
					final boolean isSameType = className.equals(servicePlaylist.ownerClassName) || className.contains(servicePlaylist.ownerTag);
					if (isSameType)
					{
						Podcast_1599921794_56c1fc7b4d_Episode.this.playlist = servicePlaylist;
						showTrack(Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getCurrentIndex());
					}
				}
			}
		}

		// Called when the service connection is lost; the reference is dropped so nothing calls
		// into it.
		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			Podcast_1599921794_56c1fc7b4d_Episode.this.audioServiceBound = false;
			Podcast_1599921794_56c1fc7b4d_Episode.this.audioService = null;
		}

	};

	///////////////////////////// Audio Cache Service /////////////////////////////////

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		// Stores the cache service, loads the shared cache file and selects this podcast's file.
		// It then shows the shown item's status, and its saved position unless the audio service
		// is on that track.
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder)
		{
			// cacheBound becomes true even if get() returned null; the following steps only run
			// with a service.
			Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			Podcast_1599921794_56c1fc7b4d_Episode.this.cacheBound = true;

			if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService != null)
			{
				// "audio_cache.dat" is preloaded and the podcast's own cache file becomes current;
				// the LOADED receiver reacts to either name.
				Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.preload("audio_cache.dat");
				Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.setCurrent("Podcast_1599921794_56c1fc7b4d_cache.dat");

				if (Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null)
				{
					final AudioItem item = Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getItem(Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex);
					if (item != null)
					{
						// The status is shown now because showTrack may have run before the cache
						// service was bound.
						refreshStatus(item.uri);

						// True only when the audio service holds this playlist and is on the shown
						// track.
						final boolean isCurrentFile = (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null
								&& Podcast_1599921794_56c1fc7b4d_Episode.this.playlist
										.isSamePlaylist(Podcast_1599921794_56c1fc7b4d_Episode.this.audioService
												.getPlaylist()) && Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.trackIndex == Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex);

						// For the track the service is on, updateSeekBar shows the live position,
						// so the saved one is not applied.
						if (!isCurrentFile)
							restoreSeekProgress(item.uri);
					}

					updateMenuItems();
				}
			}
		}

		// Called when the connection is lost; the binding flag and reference are cleared.
		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			Podcast_1599921794_56c1fc7b4d_Episode.this.cacheBound = false;
			Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService = null;
		}

	};

	/**
	 * Fills the screen for one playlist item and makes it the shown track. An index with no item
	 * leaves everything unchanged. After the texts it refreshes cache status, download bar, seek
	 * position, total time and menus, then syncs with the service.
	 */
	private void showTrack(final int trackIndex)
	{
		final Playlist currentPlaylist = this.playlist;
		if (currentPlaylist != null)
		{
			final AudioItem audioItem = currentPlaylist.getItem(trackIndex);
			// getItem returning null covers -1 and any index the playlist does not hold.
			if (audioItem != null)
			{
				this.trackIndex = trackIndex;

				final String title = audioItem.title;
				final String description = audioItem.description;

				// A parsable date becomes a relative, abbreviated span measured to now at minute
				// resolution; an unparsable one is shown as the raw string.
				String dateStr = "";
				if (audioItem.date != null && audioItem.date.length() > 0)
				{
					final Date date = DateParser.parse(audioItem.date);
					final Date now = new Date();
					if (date != null)
						dateStr = DateUtils
								.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
								.toString();
					else
						dateStr = audioItem.date;
				}

				final TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null)
					titleView.setText(title);

				final TextView trackView = (TextView) findViewById(R.id.track_text);
				// Shows a 1-based "x of y" text: index 0 in a 12-item list formats x_of_y with 1
				// and 12.
				if (this.trackIndex != -1 && this.playlist != null)
				{
					final String trackText = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
					if (trackView != null)
					{
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else if (trackView != null)
					trackView.setVisibility(View.GONE);

				final TextView dateView = (TextView) findViewById(R.id.date_text);
				// The date view is hidden when there is no date text.
				if (dateStr != null && dateStr.length() > 0)
				{
					if (dateView != null)
					{
						dateView.setText(dateStr);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else if (dateView != null)
				{
					dateView.setVisibility(View.GONE);
				}

				// A null description shows the no_description string.
				final TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null)
				{
					if (description != null)
						descriptionView.setText(description);
					else
						descriptionView.setText(getString(R.string.no_description));
				}

				final TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
				final View artistLineView = findViewById(R.id.artist_line);
				final TextView artistView = (TextView) findViewById(R.id.artist_text);

				final String artistStr = "";
				if (artistStr.length() > 0)
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistView != null)
					{
						artistView.setText(artistStr);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}

				// Cache status comes first; it may be overwritten by syncWithService below.
				refreshStatus(audioItem.uri);

				// The download bar from an earlier track is hidden unless this file is
				// downloading.
				if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING)
					hideDownloadProgress();

				// Shows the position saved for this file if it is above 0; the bar is not reset
				// when there is none.
				restoreSeekProgress(audioItem.uri);

				// Duration is in seconds and the seek bar counts milliseconds: 1800 seconds sets
				// the maximum to 1,800,000.
				final int duration = audioItem.duration;
				if (duration > 0)
				{
					final String totalTime = TimeFormatter.formatSeconds(duration);
					setTotalTime(totalTime);

					if (getSeekBar() != null)
						this.seekBar.setMax(duration * 1000);
				}

				// Both menu updaters invalidate the options menu only if a visibility actually
				// changed.
				updateMenuVisibility();
				updateMenuItems();

				// Brings buttons, blink and status in line with the service's current state.
				syncWithService();

				getActivityTitleForAnalytics();

				new StringBuilder("Podcast (").append(ActivityHelper.getLabel(this, this.episodeId)).append(")");
			}
		}
	}

	/**
	 * Reacts to cache events. Except LOADED, every branch acts only when the broadcast's URI
	 * equals the shown file. It updates status text, download bar, saved position and menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			// LOADED carries a file name rather than a URI; either of the two cache files
			// refreshes the menu.
			if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED".equals(action))
			{
				final String audioCacheName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
				if (audioCacheName != null)
				{
					if (audioCacheName.equals("audio_cache.dat")
							|| audioCacheName.equals("Podcast_1599921794_56c1fc7b4d_cache.dat"))
						updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
					updateMenuItems();
			}
			else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				// DOWNLOADED and ALREADY_IN_CACHE are handled alike, and both end in the
				// DOWNLOADED status.
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					hideDownloadProgress();
					updateMenuItems();

					showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);

					// Marks the file DOWNLOADED and, when the audio service reports a position,
					// stores that position with it.
					if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService != null && Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null)
					{
						if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null)
						{
							// -1 from getPosition means no position is known, so only the status
							// is set.
							final int currentPos = Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPosition();
							if (currentPos != -1)
								Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.setSize(fromUri,
										currentPos, CacheItem.CacheStatus.DOWNLOADED);
							else
								Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.setStatus(fromUri,
										CacheItem.CacheStatus.DOWNLOADED);
						}
						else
							Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.setStatus(fromUri,
									CacheItem.CacheStatus.DOWNLOADED);
					}
				}
			}
			else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED".equals(action))
			{
				// Shows "deleted" at once, then after 1000 * 4 + 500 = 4500 ms replaces it with
				// the live state.
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					setStatusMessage(context.getString(R.string.status_deleted));

					if (Podcast_1599921794_56c1fc7b4d_Episode.this.handler != null)
					{
						// The delayed run prefers the player's state: playing, then paused, then
						// the cache status; with no audio service, the cache status.
						Podcast_1599921794_56c1fc7b4d_Episode.this.handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null)
								{
									if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.isPlaying())
										showCacheStatus(CacheItem.CacheStatus.PLAYING);
									else if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.isPaused())
										showCacheStatus(CacheItem.CacheStatus.PAUSED);
									else if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService != null)
										showCacheStatus(Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.getStatus(getCurrentFileName()));
								}
								else if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService != null)
									showCacheStatus(Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.getStatus(getCurrentFileName()));

								updateMenuItems();
							}
						}, 1000L * 4 + 500L);
					}

					// The toast appears at once, independent of the delayed status update.
					Toast.makeText(Podcast_1599921794_56c1fc7b4d_Episode.this,
							context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
							.show();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED".equals(action))
			{
				// A cancelled cache download shows the CANCELLED label.
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR".equals(action))
			{
				// Errors name the file in the FILE extra, not FROM_URI; a non-empty message is
				// shown in the error_message format, otherwise the ERROR label.
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					final String message = intent
							.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, message));
					else
						showCacheStatus(CacheItem.CacheStatus.ERROR);

					updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// The new status arrives by name in the STATUS extra.
				final String fileUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
				if (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileName()))
				{
					final String statusStr = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATUS");
					if (statusStr != null)
					{
						// STATUS must likewise be the exact name of a CacheStatus constant, or
						// valueOf throws.
						final CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusStr);
						showCacheStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Shows the cache status of a file; does nothing while the cache service is unbound.
	 */
	private void refreshStatus(final String fileName)
	{
		if (this.audioCacheService != null)
			showCacheStatus(this.audioCacheService.getStatus(fileName));
	}

	/**
	 * Returns NONE while the cache service is unbound, so callers treat the file as unknown.
	 */
	private CacheItem.CacheStatus getCacheStatus(final String fileName)
	{
		if (this.audioCacheService != null)
			return this.audioCacheService.getStatus(fileName);
		else
			return CacheItem.CacheStatus.NONE;
	}

	/**
	 * Hides the download bar, looking it up first if needed.
	 */
	private void hideDownloadProgress()
	{
		if (this.downloadProgress == null)
			this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (this.downloadProgress != null)
			this.downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * STOPPED and READY clear the status text; every other status shows its label.
	 */
	private void showCacheStatus(final CacheItem.CacheStatus cacheState)
	{
		if (this.statusText == null)
			this.statusText = (TextView) findViewById(R.id.status_text);
		if (this.statusText != null)
		{
			if (cacheState == CacheItem.CacheStatus.STOPPED
					|| cacheState == CacheItem.CacheStatus.READY)
				this.statusText.setText("");
			else
				this.statusText.setText(cacheState.getLabel(this));
		}
	}

	/**
	 * Sets the bar to 0 and the time text to "0:00", looking the bar up if onStop had cleared it.
	 */
	private void resetProgress()
	{
		if (Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar == null)
			Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar != null)
			Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * The bar's progress, or 0 without a bar; startPlayback sends it as SEEK_TO.
	 */
	private int getSeekProgress()
	{
		if (getSeekBar() != null)
			return this.seekBar.getProgress();
		return 0;
	}

	/**
	 * Time setters look the view up once and keep it.
	 */
	private void setCurrentTime(final String timeStr)
	{
		if (this.currentTimeText == null)
			this.currentTimeText = (TextView) findViewById(R.id.time_current);
		if (this.currentTimeText != null)
			this.currentTimeText.setText(timeStr);
	}

	private void setTotalTime(final String timeStr)
	{
		if (this.totalTimeText == null)
			this.totalTimeText = (TextView) findViewById(R.id.time_total);
		if (this.totalTimeText != null)
			this.totalTimeText.setText(timeStr);
	}

	private void setStatusMessage(final String statusStr)
	{
		if (this.statusText == null)
			this.statusText = (TextView) findViewById(R.id.status_text);
		if (this.statusText != null)
			this.statusText.setText(statusStr);
	}

	/**
	 * Returns the seek bar, looking it up after onStop cleared it; callers must still handle null.
	 */
	private SeekBar getSeekBar()
	{
		if (this.seekBar == null)
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		return this.seekBar;
	}

	/**
	 * True when the service holds this playlist, whatever track it is on.
	 */
	private boolean isPlaylistActive()
	{
		return this.audioService != null
				&& this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Compares only the playlist's current index with the shown track; the service is not
	 * consulted.
	 */
	private boolean isCurrentTrack()
	{
		return this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex;
	}

	/**
	 * True when the service holds this playlist and its trackIndex is the shown one, whether or
	 * not it is playing.
	 */
	private boolean isCurrentPlaying()
	{
		return this.audioService != null
				&& this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
				&& this.audioService.trackIndex == this.trackIndex;
	}

	/**
	 * A null or empty URI is never current, so broadcasts without a file are ignored.
	 */
	private boolean isCurrentFile(final String filePathUri)
	{
		return filePathUri != null
				&& filePathUri.length() > 0
				&& filePathUri.equals(getCurrentFileName());
	}

	/**
	 * The cache status wins unless it is NONE. Example: a downloaded file that starts playing
	 * shows DOWNLOADED, not PLAYING; an unknown file shows the fallback.
	 */
	private CacheItem.CacheStatus resolveCacheState(final String currentFileName, final CacheItem.CacheStatus fallbackState)
	{
		final CacheItem.CacheStatus cachedVersion = this.audioCacheService != null
				? this.audioCacheService.getStatus(currentFileName)
				: CacheItem.CacheStatus.NONE;

		if (cachedVersion != CacheItem.CacheStatus.NONE)
			return cachedVersion;

		return fallbackState;
	}

	/**
	 * False while the cache service is unbound.
	 */
	private boolean isDownloadable(final String itemFileName)
	{
		if (this.audioCacheService == null)
			return false;

		final CacheItem.CacheStatus status = this.audioCacheService.getStatus(itemFileName);

		// Example: NONE, PAUSED or STREAMING give true; QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
		// give false.
		return status != CacheItem.CacheStatus.QUEUED
				&& status != CacheItem.CacheStatus.DOWNLOADING
				&& status != CacheItem.CacheStatus.DOWNLOADED
				&& status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * QUEUED or DOWNLOADING; false while the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(final String itemFileName)
	{
		if (this.audioCacheService == null)
			return false;

		final CacheItem.CacheStatus status = this.audioCacheService.getStatus(itemFileName);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * DOWNLOADING only; a QUEUED file gives false here.
	 */
	private boolean isDownloading(final String itemFileName)
	{
		if (this.audioCacheService == null)
			return false;

		return this.audioCacheService.getStatus(itemFileName) == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Sends the command and makes sure the audio service is bound so the screen follows its
	 * broadcasts and position.
	 */
	private void startAndBind(final Intent intent)
	{
		// Starting the service keeps it running after this screen unbinds.
		startService(intent);

		// If not yet bound, the same intent is used to bind; otherwise the seek bar is refreshed
		// against the running service.
		if (!this.audioServiceBound)
		{
			this.audioBindRequested = true;
			bindService(intent, Podcast_1599921794_56c1fc7b4d_Episode.this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
			updateSeekBar();
	}

	// Plays the shown track: local files directly, cached files from the cache,
	// remote files either streamed or downloaded first, depending on the mode.
	private void startPlayback(final PlaybackMode mode)
	{
		// Nothing happens without a playlist or with an index it does not hold.
		if (this.playlist == null || !this.playlist.isValidIndex(this.trackIndex))
			return;

		// A bound service gets this playlist before the PLAY intent arrives, so TRACK_INDEX refers
		// to this list.
		if (this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 2;
			this.audioService.setCacheAvailable(true);
		}

		final AudioItem item = this.playlist.getItem(this.trackIndex);
		if (item == null)
			return;

		// Local files and assets play directly from the saved seek position; they need no cache
		// service.
		if (item.isLocal() || item.isAsset())
		{
			final Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", this.trackIndex);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
			// The bar's position is sent as SEEK_TO and stored as the saved position; for example
			// 90,000 on the bar resumes there.
			final int seekTo = getSeekProgress();
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
			if (this.audioCacheService != null)
				this.audioCacheService.setSize(item.uri, seekTo);
			showCacheStatus(CacheItem.CacheStatus.PLAYING);
			startAndBind(intent);
			return;
		}

		// Live items and anything not remote stop here.
		if (item.type.isLive() || !item.isRemote())
			return;

		// Remote files need the cache service to tell cached from uncached, so without it only a
		// toast is shown.
		if (this.audioCacheService == null)
		{
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		// A cached file is played from the cache whatever the mode.
		if (this.audioCacheService.isCached(item.uri))
		{
			final Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", this.trackIndex);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
			final int seekTo = getSeekProgress();
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
			this.audioCacheService.setSize(item.uri, seekTo);
			// The status shows STREAMING only if the service is already streaming this same file,
			// otherwise PLAYING.
			showCacheStatus(this.audioService != null
					&& isCurrentFile(this.audioService.getCurrentItem().uri)
					&& this.audioService.isStreaming()
					? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
			startAndBind(intent);
			return;
		}

		// Stream mode plays an uncached remote file directly without downloading it.
		if (mode == PlaybackMode.STREAM)
		{
			final Intent intent = new Intent("com.ixlerel.dev17782.app908115.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", this.trackIndex);
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 2);
			final int seekTo = getSeekProgress();
			intent.putExtra("com.ixlerel.dev17782.app908115.extra.SEEK_TO", seekTo);
			this.audioCacheService.setSize(item.uri, seekTo);
			// The reverse of the cached case: PLAYING only if the service is already playing this
			// file without streaming, otherwise STREAMING.
			showCacheStatus(this.audioService != null
					&& isCurrentFile(this.audioService.getCurrentItem().uri)
					&& !this.audioService.isStreaming()
					? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
			startAndBind(intent);
			return;
		}

		// Download mode: the file is downloaded with autoplay, and nothing happens if
		// isDownloadable refuses, e.g. while it is already downloading.
		if (isDownloadable(item.uri))
		{
			final String url = item.uri;
			if (url != null && url.length() > 0)
			{
				// Downloads need writable storage; otherwise a toast reports it.
				if (StorageUtils.isWritable())
				{
					// The position is saved first so playback after the download can start from
					// it.
					this.audioCacheService.setSize(item.uri, getSeekProgress());
					if (!this.audioCacheService.download(url, false, true, Podcast_1599921794_56c1fc7b4d.createServicePendingIntent(this, this.playlist, this.trackIndex, item.title, UniqueIdGenerator.nextId())))
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					return;
				}
				// Reached only when storage is not writable, because the writable branch returns.
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Sync listening activity with background service:
	private void syncWithService()
	{
		// Does nothing while the service is unbound.
		if (this.audioService == null)
			return;

		// Buttons follow the service's isPlaying, even when it is playing another track.
		updatePlaybackButtons(this.audioService.isPlaying());

		final AudioService.PlaybackState state = this.audioService.getPlaybackState();
		// Each state sets blink, progress and status as AudioServiceReceiver does for the same
		// state.
		if (state == AudioService.PlaybackState.Playing)
		{
			updateSeekBar();

			startBlink();

			final CacheItem.CacheStatus playingState = resolveCacheState(getCurrentFileName(), CacheItem.CacheStatus.PLAYING);

			showCacheStatus(playingState);
		}
		else if (state == AudioService.PlaybackState.Paused)
		{
			stopBlink();

			showCacheStatus(CacheItem.CacheStatus.PAUSED);
		}
		else if (state == AudioService.PlaybackState.Stopped)
		{
			// A stopped service puts the bar back to 0 and shows the cache status, or STOPPED when
			// the cache has none.
			resetProgress();

			startBlink();

			final CacheItem.CacheStatus stoppedState = resolveCacheState(getCurrentFileName(), CacheItem.CacheStatus.STOPPED);

			showCacheStatus(stoppedState);
		}
		else if (state == AudioService.PlaybackState.Preparing)
		{
			// Buffering is shown only for remote files not in the cache.
			startBlink();

			if (this.playlist != null)
			{
				final AudioItem currentItem = this.playlist.getItem(this.trackIndex);
				if (currentItem != null
						&& currentItem.isRemote()
						&& (this.audioCacheService == null || !this.audioCacheService
								.isCached(currentItem.uri)))
					setStatusMessage(getString(R.string.buffering));
			}
		}
	}

	/**
	 * Syncs the seek bar with the service, installs the user-seek listener and sets the play/pause
	 * buttons. The live position is used only when the service is on the shown track; otherwise
	 * the cached saved position is shown.
	 */
	private void updateSeekBar()
	{
		// Looked up again each time because onStop sets it to null.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);

		// No seek bar or no service leaves the display, listener and buttons unchanged.
		if (this.seekBar == null || this.audioService == null)
			return;

		final boolean isPlaylistOk = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());

		final boolean isCurrent = isPlaylistOk && this.audioService.trackIndex == this.trackIndex;

		// Live position is used only when the service knows the duration and is on this playlist
		// and track.
		if (this.audioService.hasDuration() && isCurrent)
		{
			// The maximum comes from the service's duration, replacing the one showTrack set from
			// the item.
			this.seekBar.setMax(this.audioService.getDuration());

			final int seekPos = this.audioService.getPosition();
			if (seekPos > 0)
			{
				this.seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormatter.formatTime(seekPos));
			}
			else
			{
				this.seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			final int duration = this.audioService.getDuration();
			if (duration > 0)
			{
				final String totalTime = TimeFormatter.formatTime(duration);

				setTotalTime(totalTime);
			}
			else
				setTotalTime("0:00");

			// While playing, progressUpdater runs one second later and keeps reposting itself.
			if (this.audioService.isPlaying())
				this.seekBar.postDelayed(Podcast_1599921794_56c1fc7b4d_Episode.this.progressUpdater, 1000);
		}
		else
		{
			// Not the current track: show the position saved in the cache, or 0 when there is none
			// or the cache is unbound.
			final AudioItem currentItem = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
			if (this.audioCacheService != null && currentItem != null)
			{
				final int seekPos = this.audioCacheService.getSize(currentItem.uri);
				if (seekPos > 0)
				{
					this.seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatTime(seekPos));
				}
				else
				{
					this.seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else
				this.seekBar.setProgress(0);
		}

		// Replaced on every call; only user drags act.
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
			{
				// Drags are ignored while the service is unbound; otherwise the time text and
				// saved position follow the thumb, and the service seeks only if it is on this
				// track.
				if (fromUser)
				{
					if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null)
					{
						final boolean isPlaylistOk = Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null
								&& Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.isSamePlaylist(Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPlaylist());

						final boolean isCurrent = isPlaylistOk && Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.trackIndex == Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex;

						if (isCurrent)
							Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.seekTo(progress);

						setCurrentTime(TimeFormatter.formatTime(progress));

						if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService != null)
							Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.setSize(getCurrentFileName(), progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar)
			{
			}
		});

		// Play/pause buttons reflect playing only when the service is on this track.
		final boolean isPlaying = isCurrent && this.audioService.isPlaying();

		updatePlaybackButtons(isPlaying);
	}

	/**
	 * Shows "go to current" when the service plays this playlist at another index; invalidates the
	 * menu only if visibility changes.
	 */
	private void updateMenuVisibility()
	{
		if (this.gotoCurrentTrackItem != null)
		{
			final boolean isVisible = this.gotoCurrentTrackItem.isVisible();

			final boolean show = this.audioService != null && this.trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();

			if (isVisible != show)
			{
				this.gotoCurrentTrackItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the download, cancel and delete items from the cache state and invalidates the menu at
	 * most once, only if something changed.
	 */
	private void updateMenuItems()
	{
		boolean shouldInvalidate = false;

		// The rules match onPrepareOptionsMenu, except cancel here needs DOWNLOADING rather than
		// QUEUED or DOWNLOADING.
		if (this.audioCacheService != null && this.playlist != null)
		{
			final String fileName = getCurrentFileName();
			final AudioItem item = this.playlist.getItem(this.trackIndex);
			final boolean isRemote = item != null && item.isRemote() && !this.audioCacheService.isCached(fileName);

			if (this.downloadItem != null)
			{
				final boolean visible = this.downloadItem.isVisible();
				final boolean shouldVisible = isRemote && isDownloadable(fileName);
				if (visible != shouldVisible)
				{
					this.downloadItem.setVisible(shouldVisible);
					shouldInvalidate = true;
				}
			}
			if (this.cancelDownloadItem != null)
			{
				final boolean visible = this.cancelDownloadItem.isVisible();
				final boolean shouldVisible = isRemote && isDownloading(fileName);
				if (visible != shouldVisible)
				{
					this.cancelDownloadItem.setVisible(shouldVisible);
					shouldInvalidate = true;
				}
			}
			if (this.deleteItem != null)
			{
				final boolean visible = this.deleteItem.isVisible();
				final boolean shouldVisible = item != null && item.isRemote() && this.audioCacheService.isCached(getCurrentFileName());
				if (visible != shouldVisible)
				{
					this.deleteItem.setVisible(shouldVisible);
					shouldInvalidate = true;
				}
			}
		}
		else
		{
			if (this.downloadItem != null && this.downloadItem.isVisible())
			{
				this.downloadItem.setVisible(false);
				shouldInvalidate = true;
			}
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible())
			{
				this.cancelDownloadItem.setVisible(false);
				shouldInvalidate = true;
			}
			if (this.deleteItem != null && this.deleteItem.isVisible())
			{
				this.deleteItem.setVisible(false);
				shouldInvalidate = true;
			}
		}

		// One invalidation covers all three changes.
		if (shouldInvalidate)
			supportInvalidateOptionsMenu();
	}

	/**
	 * Shows exactly one of play and pause and points the container's click at the matching
	 * listener.
	 */
	private void updatePlaybackButtons(final boolean isPlaying)
	{
		if (this.playButton == null)
			this.playButton = (ImageButton) findViewById(R.id.play);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) findViewById(R.id.pause);

		if (this.buttonsContainer == null)
			this.buttonsContainer = findViewById(R.id.buttons);
		if (this.buttonsContainer != null)
			this.buttonsContainer.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);

		if (this.playButton != null)
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (this.pauseButton != null)
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * Refreshes the bar once a second while the service plays; each run reposts itself only while
	 * playing, so a pause ends the chain after one last update.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Stops without reposting once the seek bar is gone or the service is unbound, neither
			// playing nor paused.
			if (Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar != null
					&& Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null
					&& (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.isPlaying() || Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.isPaused()))
			{
				final boolean isPlaylistOk = Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null && Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.isSamePlaylist(Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPlaylist());

				final boolean isCurrent = isPlaylistOk && Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.trackIndex == Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex;

				// The position is applied only for the shown track.
				if (isCurrent)
				{
					final int seekPos = Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.getPosition();
					if (seekPos > 0)
					{
						Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatTime(seekPos));
					}
					else
					{
						Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				// Pausing ends the chain here; updateSeekBar starts a new one when playing
				// resumes.
				if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService.isPlaying())
					Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar.postDelayed(Podcast_1599921794_56c1fc7b4d_Episode.this.progressUpdater, 1000);
			}
		}
	};

	/**
	 * Applies a saved position above 0 to the bar and time text; 0 or an unbound cache leaves them
	 * unchanged.
	 */
	private void restoreSeekProgress(final String fileName)
	{
		if (this.audioCacheService != null)
		{
			final int seekPos = this.audioCacheService.getSize(fileName);
			if (seekPos > 0 && this.getSeekBar() != null)
			{
				this.seekBar.setProgress(seekPos);
				this.setCurrentTime(TimeFormatter.formatTime(seekPos));
			}
		}
	}

	/**
	 * Shows progress, cancellation and errors of downloads of the shown file; other files'
	 * broadcasts are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			// Byte counts default to 0 when missing, and a total of 0 means the size is unknown.
			if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					final long bytesDone = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.PROGRESS_BYTES", 0);
					final long bytesTotal = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.TOTAL_BYTES", 0);

					// Known total: shows "x of y" and fills the bar; unknown total: shows only the
					// bytes received so far.
					if (bytesTotal > 0)
					{
						setStatusMessage(TimeFormatter.formatProgress(context, bytesDone, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both byte counts go through toProgressValue, so max and progress share
						// one scale.
						final int progress = TimeFormatter.toProgressValue(bytesDone);
						final int progressMax = TimeFormatter.toProgressValue(bytesTotal);

						if (Podcast_1599921794_56c1fc7b4d_Episode.this.downloadProgress == null)
							Podcast_1599921794_56c1fc7b4d_Episode.this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (Podcast_1599921794_56c1fc7b4d_Episode.this.downloadProgress != null)
						{
							Podcast_1599921794_56c1fc7b4d_Episode.this.downloadProgress.setMax(progressMax);
							Podcast_1599921794_56c1fc7b4d_Episode.this.downloadProgress.setProgress(progress);
							// The bar hides itself once progress reaches the maximum.
							Podcast_1599921794_56c1fc7b4d_Episode.this.downloadProgress.setVisibility(progress < progressMax ? View.VISIBLE : View.GONE);
						}
					}
					else
						setStatusMessage(TimeFormatter.formatSize(context, bytesDone, context.getString(R.string.downloading_x_bytesize)));

					// Menu items change as the download state changes.
					updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				// Cancelled: status CANCELLED, bar hidden, menu refreshed.
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR".equals(action))
			{
				// A non-empty error message is shown in the error_message format; otherwise the
				// ERROR label.
				final String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName()))
				{
					final String message = intent
							.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, message));
					else
						showCacheStatus(CacheItem.CacheStatus.ERROR);

					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Follows the audio service: state changes set buttons, blink, bar and status; position
	 * changes update the bar and saved position; track changes show the new track; errors set the
	 * ERROR status.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			// The payload carries the state name, player type and the item now playing.
			if ("com.ixlerel.dev17782.app908115.broadcast.STATE_CHANGED".equals(action))
			{
				final String state = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.STATE");

				final int playerType = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.PLAYER_TYPE", 0);

				final AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.CURRENT_ITEM");

				// True only for player type 2 with the playlist's current index on the shown track
				// and the broadcast item matching the playlist's current item.
				final boolean audioUpdated = playerType == 2 && 
						Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null &&
						currentItem != null &&
						Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getCurrentIndex() == Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex &&
						currentItem.matches(Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getCurrentItem());
				// Any other broadcast resets this screen to an idle look: bar at 0, play button,
				// blinking time.
				if (!audioUpdated)
				{
					resetProgress();

					updatePlaybackButtons(false);

					startBlink();
					
					return;
				}

				// The STATE extra must be the exact name of a PlaybackState constant. Enum.valueOf
				// throws for any other string, including null.
				final AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
				// isPlaying is true only for the Playing state, so Preparing still shows the play
				// button.
				final boolean isPlaying = playerState == AudioService.PlaybackState.Playing;
				updatePlaybackButtons(isPlaying);

				// Same handling per state as syncWithService.
				if (playerState == AudioService.PlaybackState.Playing)
				{
					updateSeekBar();

					startBlink();

					final String fileName = getCurrentFileName();

					final CacheItem.CacheStatus playingState = resolveCacheState(fileName, CacheItem.CacheStatus.PLAYING);

					showCacheStatus(playingState);
				}
				else if (playerState == AudioService.PlaybackState.Paused)
				{
					stopBlink();

					showCacheStatus(CacheItem.CacheStatus.PAUSED);
				}
				else if (playerState == AudioService.PlaybackState.Stopped)
				{
					resetProgress();

					startBlink();

					final String fileName = getCurrentFileName();

					final CacheItem.CacheStatus stoppedState = resolveCacheState(fileName, CacheItem.CacheStatus.STOPPED);

					showCacheStatus(stoppedState);
				}
				else if (playerState == AudioService.PlaybackState.Preparing)
				{
					// Preparing: blink, and "buffering" for remote files not yet in the cache.
					startBlink();

					if (Podcast_1599921794_56c1fc7b4d_Episode.this.playlist != null)
					{
						final AudioItem item = Podcast_1599921794_56c1fc7b4d_Episode.this.playlist.getItem(Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex);
						if (item != null
								&& item.isRemote()
								&& (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService == null || !Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService
										.isCached(item.uri)))
							setStatusMessage(getString(R.string.buffering));
					}
				}

				// Only Playing updates the "go to current" item.
				if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
				{
					updateMenuVisibility();
				}
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.POSITION_CHANGED".equals(action))
			{
				// POSITION_CHANGED names the file in FILE; only the shown file is updated.
				final String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILE");
				if (Podcast_1599921794_56c1fc7b4d_Episode.this.isCurrentFile(fileName))
				{
					// A missing SEEK_POSITION counts as 0; the position is both shown and saved in
					// the cache.
					final int seekPos = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						Podcast_1599921794_56c1fc7b4d_Episode.this.seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatTime(seekPos));
					}

					if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService != null)
						Podcast_1599921794_56c1fc7b4d_Episode.this.audioCacheService.setSize(fileName, seekPos);
				}
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.TRACK_CHANGED".equals(action))
			{
				// The shown track follows the service's new index when it differs.
				final int newTrack = intent.getIntExtra("com.ixlerel.dev17782.app908115.extra.TRACK_INDEX", -1);

				if (newTrack != Podcast_1599921794_56c1fc7b4d_Episode.this.trackIndex)
					showTrack(newTrack);
			}
			else if ("com.ixlerel.dev17782.app908115.broadcast.ERROR".equals(action))
			{
				// The ERROR status is shown only while the service is bound.
				if (Podcast_1599921794_56c1fc7b4d_Episode.this.audioService != null)
					showCacheStatus(CacheItem.CacheStatus.ERROR);
			}
		}
	}

}
