/*
 * Shows a radio playlist in a list and drives playback by sending action intents to a bound
 * AudioService. State comes back through three receivers that onStart registers and onStop
 * unregisters. The playlist is either built at once from resource arrays or loaded or expanded by
 * Radio102567_PlaylistManager, whose result the playlist receiver installs through the
 * package-visible playlist field. The context menu, options menu and on-screen buttons all end in
 * playTrack, setPlaylistMode, setRepeatMode or service intents. Track info is fetched into fields
 * that dialog 2 displays, and list scroll position, shuffle and repeat choices are stored in
 * preferences.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio102567 extends SherlockListActivity
		implements
		View.OnClickListener
{
	private static boolean debugLogging = true;
	/**
	 * Shared by every instance; used in onCreate to look up the button_grid resource id for the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not resolved yet; onCreate fills it from MenuHelper once, and the share text
	 * fallbacks pass it to MenuHelper.getTitle.
	 */
	int actionBarTheme = -1;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	PlayerType streamingMode = PlayerType.STREAM;
	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * visible toast instead of queueing another one.
	 */
	private Toast toast = null;
	/**
	 * serviceBound decides whether onStop unbinds and whether playTrack binds; bindRequested stops
	 * onStart from calling bindService again while a bind is already pending. onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches checked both when the context menu is built and again when one of its items
	 * is handled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean blinkVisible = false;
	private Radio102567$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the track resource arrays need expanding by the playlist manager; it is kept in
	 * instance state and gates the manager calls in onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, refreshList may start track 0 once both a playlist and a service are present, and
	 * then clears it; onCreate sets it false.
	 */
	boolean restoringPlayback;
	private int displayRotation = -1;
	/**
	 * Set when a configuration change retains the instance and cleared again in onPause.
	 */
	private boolean configurationChanging;
	PlaylistLoader playlistLoader;

	// Playlist stuff
	Playlist playlist;
	/**
	 * Null until onCreateOptionsMenu runs, and also when the refresh item was removed;
	 * showRefreshProgress then defers through showProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu honours
	 * it and it survives recreation through instance state.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean refreshNeeded;

	// Track info stuff
	private View trackInfoView;
	/**
	 * Track info shown by dialog 2. These values and the dialog's scroll offset are written to and
	 * read back from instance state so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is loading. onSaveInstanceState keeps it so onCreate can load the
	 * playlist with a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	// Metadata stuff
	private CacheRefreshTask5 trackInfoLoadTask;

	// Misc stuff
	private int listOffset;

	// Audio stuff
	AudioService audioService;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily by setTimeText and also used by the receiver to post and show the time.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle, even when no view existed; the receiver compares it with
	 * the no_track string and it survives recreation.
	 */
	String statusText;
	private TextView trackTitleView;
	private ImageView backgroundFrosting;
	private Radio102567$AudioServiceReceiver audioServiceReceiver;
	private Radio102567$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cache service fields, null-checked before every use; when the service is null, downloads and
	 * deletions go out as intents instead.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	/**
	 * Created with the activity, so the failure runnables posted to it from onPrepareDialog run on
	 * the activity's thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Connection objects passed to bindService; the same instance must be given to unbindService
	 * in onStop.
	 */
	private ServiceConnection audioServiceConnection = new RadioPlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(this);
	/**
	 * Ticker around the blink runnable; the receiver starts it on Paused and stops it on the other
	 * states.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new RadioBlinkRunnable(this));
	/**
	 * Posted one second after updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new RadioProgressRunnable(this);

	/**
	 * Either side being null gives false, which is what lets onClick's prev and next branches
	 * dereference audioService after this check.
	 */
	final boolean isPlayingThisPlaylist()
	{
		// Returns true if the currently-playing playlist contains the same
		// items as the current playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Builds the share text for one item through R.string.listening_to. A null item still yields
	 * the formatted string with an empty argument. Example: title "Song", album "Live", getArtist
	 * "Band" and empty year give "Song (Live, Band)", and a downloadable item then gets " " plus
	 * its URI.
	 */
	private String buildNowPlayingTextImpl(AudioItem item)
	{
		String artist = "";
		if (item != null)
		{
			artist = item.getTitle();
			// With no title, the URI alone is used and none of the album, artist or year details
			// are added.
			if (artist == null || artist.length() <= 0)
			{
				artist = item.getUri();
				if (artist == null || artist.length() <= 0)
					artist = "";
				else
					artist = item.getUri();
			}
			else
			{
				String album = item.getAlbum();
				String genre = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only the non-empty parts go inside the brackets, joined by ", ": just a year Y
				// gives "Song (Y)", and nothing at all gives "Song".
				if (hasAlbum || hasGenre || hasYear)
				{
					artist += " (";
					if (hasAlbum)
					{
						artist += album;
						if (hasGenre)
							artist += ", " + genre;
						if (hasYear)
							artist += ", " + year;
					}
					else if (hasGenre)
					{
						artist += genre;
						if (hasYear)
							artist += ", " + year;
					}
					else if (hasYear)
						artist += year;
					artist += ")";
				}
				// Downloadable items also carry their URI so the shared text points at the file.
				if (item.isDownloadable())
				{
					if (artist.length() > 0)
						artist += " ";
					artist += item.getUri();
				}
			}
		}

		// The placeholder string wraps the assembled text; the result is handed to share intents.
		String result = getString(R.string.listening_to, artist);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;
		int viewId = view.getId();
		if (viewId == R.id.play)
		{
			if (audioService != null)
			{
				// Play always hands the activity's playlist to the service before the play intent,
				// so the service starts from this list even if it was on another.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Without a playlist the service is asked for index 0.
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
				// Player type 3 is the same value onStart sends when binding.
				intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		}
		else if (viewId == R.id.pause)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.prev)
		{
			// When the service is on this playlist it moves the track itself; otherwise only the
			// local cursor moves and the rows are redrawn, without starting playback.
			if (isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (viewId == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (viewId == R.id.indicator_shuffle_box)
		{
			// Shuffle toggles between the two modes and shows a toast naming the new one.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (viewId == R.id.indicator_repeat_box)
		{
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the mode
			// counts as OFF, so the first tap sets ONE_TRACK, which setRepeatMode still passes to
			// the service and the preferences.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (repeatMode)
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		// onCreateContextMenu stores the adapter position as the item id and the action as the
		// group id; an id of -1 is left to the superclass.
		int trackPosition = item.getItemId();
		if (trackPosition == -1)
			result = super.onContextItemSelected(item);
		else
		{
			result = true;
			// Adding listOffset turns the adapter position into a playlist index.
			trackPosition += listOffset;

			AudioItem audioItem = null;
			int id = item.getGroupId();
			switch (id)
			{
				// Track info only records the item and shows dialog 3; onPrepareDialog starts the
				// actual lookup.
				case 6: // Get track info
					if (playlist != null)
					{
						audioItem = playlist.getItem(trackPosition);
						if (audioItem != null)
						{
							boolean isStream = audioItem.getType().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// The ringtone types 1, 2 and 4 are RingtoneManager's TYPE_RINGTONE,
				// TYPE_NOTIFICATION and TYPE_ALARM, the only values ringtoneTypeName accepts.
				case 1: // Set ringtone
					if (ringtoneEnabled)
						this.setRingtone(trackPosition, 1);
					break;
				case 2: // Set notification sound
					if (notificationSoundEnabled)
						this.setRingtone(trackPosition, 2);
					break;
				case 3: // Set alarm sound
					if (alarmSoundEnabled)
						this.setRingtone(trackPosition, 4);
					break;
				case 14: // Play
					playTrack(trackPosition);
					break;
				case 15:
					playTrack(trackPosition);
					break;
				// Pause, stop and reset act on the service only when it holds a matching playlist
				// and this row is the current index; pause and stop also switch off auto-resume
				// first.
				case 16: // Pause
					if (audioService != null && playlist != null)
					{
						boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackPosition);
						if (playingThisPlaylist)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null)
					{
						boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackPosition);
						if (playingThisPlaylist)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 18: // Reset progress
					if (audioService != null && playlist != null)
					{
						boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackPosition);
						// The cached progress for the row's URI is reset to 0 whenever a cache
						// service is bound, and the playing position as well when this row is
						// playing. The rows are redrawn only if something was reset.
						boolean updateNeeded;
						if (playingThisPlaylist)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUriAt(trackPosition), 0);
							updateNeeded = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(trackPosition), 0);
							updateNeeded = true;
						}
						else
							updateNeeded = false;
						if (updateNeeded)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Downloads apply only to downloadable items that are not live streams. A bound
				// cache service is called directly; otherwise the cache service is started with
				// the same URI and an AUTOPLAY flag, true for this entry and false for plain
				// Download.
				case 11: // Download and play
					if (playlist != null)
					{
						audioItem = playlist.getItem(trackPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri(), false, true);
							else
							{
								Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 12: // Download
					if (playlist != null)
					{
						audioItem = playlist.getItem(trackPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri(), false, false);
							else
							{
								Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent fallback here.
				case 13: // Cancel download
					if (playlist != null && audioCacheService != null)
					{
						audioItem = playlist.getItem(trackPosition);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				// Deletion falls back to a DELETE intent when the cache service is not bound.
				case 19: // Delete from cache
					if (playlist != null)
					{
						audioItem = playlist.getItem(trackPosition);
						if (audioItem != null)
						{
							if (audioCacheService != null)
								audioCacheService.deleteCached(audioItem.getUri());
							else
							{
								Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					break;
				// Sharing a row builds its text from that row rather than from the track the
				// service is playing.
				case 4: // Share
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem trackItem = playlist.getItem(trackPosition);
							if (trackItem != null)
							{
								String text = buildNowPlayingTextImpl(trackItem);
								if (text.length() == 0)
									text = getString(R.string.listening_to, MenuHelper.getTitle(this, actionBarTheme));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (intent != null)
							startActivity(intent);
					}
					break;
				// Group ids not listed here go to the superclass.
				default:
					result = super.onContextItemSelected(item);
			}
		}

		return result;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			// setInflatedId(-1) passes View.NO_ID, so the inflated controls keep the id from their
			// own layout.
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(-1);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null)
				viewStub.setVisibility(View.GONE);
			else
			{
				TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					// A colour string ColorParser rejects leaves the title's default colour in
					// place.
					try
					{
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		// Each control is looked up only if not yet held, and wired to onClick, which dispatches
		// on the view id.
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		if (this.stopButton == null)
			this.stopButton = (ImageButton)findViewById(R.id.stop);
		if (this.stopButton != null)
			this.stopButton.setOnClickListener(this);

		// The theme is resolved only once; later calls keep the value already set.
		if (actionBarTheme == -1)
			actionBarTheme = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		// Registering the list makes long presses call onCreateContextMenu.
		ListView listView = getListView();
		registerForContextMenu(listView);

		View tempObject;

		tempObject = findViewById(R.id.background_frosting);
		if (tempObject != null)
			tempObject.setBackgroundColor(0x7f333333);

		boolean gettingTrackInfo;
		if (savedInstanceState != null)
		{
			// Restores the track info state written by onSaveInstanceState; a pending item or an
			// open dialog means info was being shown when the activity went away.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored status text is put back on the title view immediately.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			gettingTrackInfo = false;

		restoringPlayback = false;
		// The flag is true while the playlist manager is busy loading or expanding; in that case
		// the activity waits for its broadcast instead of asking again.
		boolean isPlaylistLoaded = Radio102567_PlaylistManager.isLoadingOrExpanding(this);
		if (!isPlaylistLoaded)
		{
			// Expandable playlists are loaded from the saved file through the manager and arrive
			// later through the playlist receiver; other playlists are built directly below.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102567_track_types, R.array.Radio102567_track_files);
			if (playlistExpandable)
			{
				refreshNeeded = true;
				// A max age of one day is used normally and 0 while track info was being shown or
				// fetched.
				long maxAge = ONE_DAY_IN_MILLIS;
				if (showingTrackInfo || gettingTrackInfo)
					maxAge = 0;
				loadPlaylist(maxAge);
			}
			else
			{
				// The non-expandable playlist is built straight from the resource arrays and shown
				// at once, with repeat OFF and the mode from getPlaylistMode.
				playlist = new PlaylistExpander(this)
						.setName("Radio102567/radio_playlist_476806_491009_102567")
						.setTracks(this, R.array.Radio102567_track_files, R.array.Radio102567_track_titles,
								R.array.Radio102567_track_descriptions, R.array.Radio102567_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			// On a fresh start the expandability is recomputed; after recreation it was already
			// restored from the bundle.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102567_track_types, R.array.Radio102567_track_files);
				refreshNeeded = playlistExpandable;
			}
			// If the manager is expanding, the spinner is requested; it appears once the refresh
			// menu item exists.
			if (Radio102567_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AudioSessionHelper.init(this);

		// The display's rotation is stored in displayRotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The adapter position plus listOffset is checked against the playlist; for an invalid
		// index only the superclass's items remain.
		int trackPosition = info.position + listOffset;
		if (playlist == null || !playlist.isValidIndex(trackPosition))
			return;

		AudioItem item = playlist.getItem(trackPosition);
		if (item != null)
		{
			menu.setHeaderTitle(item.getTitle());
			// Every entry uses the adapter position as its item id; onContextItemSelected adds
			// listOffset back.
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);

		// The ringtone entry also needs telephony, checked through hasPhoneService.
		if (ringtoneEnabled && hasPhoneService())
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		if (notificationSoundEnabled)
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		if (alarmSoundEnabled)
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		if (shareEnabled)
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 0 comes from DialogFactory, dialog 3 is the loading progress and dialog 2 shows
		// track info; any other id goes to the superclass.
		Dialog dialog = null;
		if (id == 0)
			dialog = DialogFactory.create(this);
		else if (id == 3)
		{
			// The progress dialog is indeterminate and cancelable; its cancel listener is given
			// this activity.
			ProgressDialog trackInfoLoadDialog = new ProgressDialog(this);
			dialog = trackInfoLoadDialog;
			trackInfoLoadDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoLoadDialog.setIndeterminate(true);
			trackInfoLoadDialog.setOnCancelListener(new RadioLoadCancelListenerAlt(this));
		}
		else if (id == 2)
		{
			LayoutInflater factory = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
			// dialog's child views.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioDismissClickListenerAlt(this))
					.setOnCancelListener(new RadioDismissCancelListenerAlt(this)).create();

		}
		else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action provider is filled only when showShareAction is set; otherwise the
		// share item is removed.
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for expandable playlists. A spinner requested before the
		// menu existed is shown now that the item is here.
		if (refreshNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	final void expandPlaylist()
	{
		// Requests expansion of the resource arrays by the playlist manager. The shell playlist
		// built here carries name, mode and owner but no tracks; the manager receives the resource
		// ids and file name through extras.
		Intent pmIntent = new Intent("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio102567_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);

		Playlist refreshPlaylist = expander
				.setName("Radio102567/radio_playlist_476806_491009_102567")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		if (refreshPlaylist != null)
		{
			// The shell goes into the manager's static slot before the EXPAND intent is sent; the
			// playlist receiver later reads the result from the same slot.
			Radio102567_PlaylistManager.setPlaylist(refreshPlaylist);
			pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102567_track_files);
			pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102567_track_titles);
			pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio102567_track_descriptions);
			pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102567_track_types);
			pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
					"Radio102567_playlist.json");
			// Asks the manager to save once it has expanded, which is why the expanded branch of
			// the receiver does not save.
			pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(pmIntent);
			showRefreshProgress();
		}
		else
		{
			// If no shell could be built, a toast is shown and the list is refreshed with the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			ListView listView = getListView();
			refreshList(listView);
		}
	}

	/**
	 * The mode comes from the local playlist, then the service, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	private void showRefreshProgress()
	{
		// With no refresh item yet, the request is remembered and onCreateOptionsMenu applies it
		// later.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		}
		else
			showProgressWhenReady = true;
	}

	/**
	 * Clears both the spinner and any deferred request, so a later menu creation does not show it
	 * again.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		showProgressWhenReady = false;
	}

	private Intent createShareIntent()
	{
		String nowPlayingText = "";

		// The service's current track wins. Its text is used unless it is the no_track string, and
		// a downloadable item has its URI appended.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
				nowPlayingText = getString(R.string.listening_to, trackName);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isDownloadable())
			{
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Without a service track, the local current item is formatted the same way as a
			// context-menu share.
			AudioItem item = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingTextImpl(item);
		}
		// Empty text falls back to the listening_to string around the activity title.
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, actionBarTheme));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// Saving first stores the scroll position and current track before the expansion
			// replaces the list.
			case R.id.refresh:
				savePreferences();
				expandPlaylist();
				handled = true;
				break;
			// The shuffle items leave handled false, so they are also offered to MenuHelper and
			// then to the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// This item always answers with the no_current_track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
		}
		// Items not handled above go to MenuHelper first and to the superclass only if MenuHelper
		// declines them.
		if (!handled)
		{
			if (!MenuHelper.handleMenuItem(this, item))
				handled = super.onOptionsItemSelected(item);
			else
				handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();

		// Preferences are saved on every pause, and the configuration-change flag is reset.
		savePreferences();
		this.configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills five sections. Each section with an empty value is hidden together with
		// its heading and divider line, and shown again when a value exists. Only the title always
		// stays, with track_has_no_title as its fallback.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView trackTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackTitleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						trackTitleView.setText(trackInfoTitle);
					else
						trackTitleView.setText(getString(R.string.track_has_no_title));
				}
				View trackArtistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View trackArtistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView trackArtistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (trackArtistHeadingView != null)
						trackArtistHeadingView.setVisibility(View.VISIBLE);
					if (trackArtistLineView != null)
						trackArtistLineView.setVisibility(View.VISIBLE);
					if (trackArtistView != null)
					{
						trackArtistView.setText(trackInfoArtist);
						trackArtistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackArtistHeadingView != null)
						trackArtistHeadingView.setVisibility(View.GONE);
					if (trackArtistLineView != null)
						trackArtistLineView.setVisibility(View.GONE);
					if (trackArtistView != null)
						trackArtistView.setVisibility(View.GONE);
				}

				View trackAlbumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View trackAlbumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView trackAlbumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (trackAlbumHeadingView != null)
						trackAlbumHeadingView.setVisibility(View.VISIBLE);
					if (trackAlbumLineView != null)
						trackAlbumLineView.setVisibility(View.VISIBLE);
					if (trackAlbumView != null)
					{
						trackAlbumView.setText(trackInfoAlbum);
						trackAlbumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackAlbumHeadingView != null)
						trackAlbumHeadingView.setVisibility(View.GONE);
					if (trackAlbumLineView != null)
						trackAlbumLineView.setVisibility(View.GONE);
					if (trackAlbumView != null)
						trackAlbumView.setVisibility(View.GONE);
				}

				View trackYearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View trackYearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView trackYearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (trackYearHeadingView != null)
						trackYearHeadingView.setVisibility(View.VISIBLE);
					if (trackYearLineView != null)
						trackYearLineView.setVisibility(View.VISIBLE);
					if (trackYearView != null)
					{
						trackYearView.setText(trackInfoYear);
						trackYearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackYearHeadingView != null)
						trackYearHeadingView.setVisibility(View.GONE);
					if (trackYearLineView != null)
						trackYearLineView.setVisibility(View.GONE);
					if (trackYearView != null)
						trackYearView.setVisibility(View.GONE);
				}

				View trackShoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackShoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackShoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (trackShoutcastHeadingView != null)
						trackShoutcastHeadingView.setVisibility(View.VISIBLE);
					if (trackShoutcastLineView != null)
						trackShoutcastLineView.setVisibility(View.VISIBLE);
					if (trackShoutcastView != null)
					{
						trackShoutcastView.setText(trackInfoShoutcast);
						trackShoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackShoutcastHeadingView != null)
						trackShoutcastHeadingView.setVisibility(View.GONE);
					if (trackShoutcastLineView != null)
						trackShoutcastLineView.setVisibility(View.GONE);
					if (trackShoutcastView != null)
						trackShoutcastView.setVisibility(View.GONE);
				}

				View trackDescriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View trackDescriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView trackDescriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (trackDescriptionHeadingView != null)
						trackDescriptionHeadingView.setVisibility(View.VISIBLE);
					if (trackDescriptionLineView != null)
						trackDescriptionLineView.setVisibility(View.VISIBLE);
					if (trackDescriptionView != null)
					{
						trackDescriptionView.setText(trackInfoDescription);
						trackDescriptionView.setVisibility(View.VISIBLE);

						// The scroll restore is posted to the scroll view so it runs after the
						// text above it is laid out.
						ScrollView rootView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (rootView != null)
						{
							rootView.post(new RadioScrollRunnable(this, rootView));
						}
					}
				}
				else
				{
					if (trackDescriptionHeadingView != null)
						trackDescriptionHeadingView.setVisibility(View.GONE);
					if (trackDescriptionLineView != null)
						trackDescriptionLineView.setVisibility(View.GONE);
					if (trackDescriptionView != null)
						trackDescriptionView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			if (pendingTrackInfoItem != null)
			{
				AudioItem item = pendingTrackInfoItem;
				// Dialog 3 starts one of three lookups: a remote metadata task for live streams,
				// an asset task for items inside the app's assets, or a file task for the rest.
				// Each one is recorded in trackInfoTask.
				if (item.getType().isLiveStream())
				{
					pendingTrackInfoItem = item;
					RadioMetadataCallback2 metadataCallback = new RadioMetadataCallback2(this, item);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[] { item.getUri() });
				}
				else
				{
					pendingTrackInfoItem = item;
					RadioTrackInfoCallbackAlt trackInfoCallback = new RadioTrackInfoCallbackAlt(this, item);
					if (item.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);
						trackInfoTask = assetInfoTask;
						try
						{
							String currentFilename = item.getUri();
							// A playlist folder is prefixed to the asset path: folder "radio" and
							// URI "a.mp3" open "radio/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								currentFilename = folder + "/" + currentFilename;
							AssetFileDescriptor assetDescriptor = getAssets().openFd(currentFilename);
							assetInfoTask.execute(new AssetFileDescriptor[] { assetDescriptor });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the pending item and task are cleared
							// and a failure runnable is posted rather than run here.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null)
								handler.post(new RadioTrackInfoFailedRunnable(this, item));
						}
					}
					else
					{
						FileInfoTask fileInfoTask = new FileInfoTask(trackInfoCallback);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				// With no pending item, for example after recreation cleared it, an error runnable
				// is posted instead.
				handler.post(new RadioTrackInfoErrorRunnable(this));
			}
		}
	}

	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service, so only a device reporting
		// PHONE_TYPE_NONE is treated as having no phone.
		boolean result = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// On restart an expandable playlist is refreshed according to the manager's status:
		// EXPANDED expands again and SAVED loads the file with a one-day max age. Any other status
		// does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102567_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = ONE_DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it and then drops it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The restored scroll state is applied once and cleared, so later resumes do not jump back
		// to it.
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks the configuration change; onPause clears the flag.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

		if (pendingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is taken from the live dialog only while it is showing; otherwise the
		// last stored value is kept.
		if (showingTrackInfo && trackInfoView != null)
		{
			View rootView = trackInfoView.findViewById(R.id.scrollview);
			if (rootView != null)
			{
				trackInfoScrollY = rootView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

		streamingMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding happens once per start. The bind intent carries the START action and player type
		// 3, and BIND_AUTO_CREATE creates the service if needed.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null. onStop unregisters
		// them and nulls the fields, so each start registers exactly one set.
		if (audioServiceReceiver == null)
		{
			IntentFilter serviceListener = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			serviceListener.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceListener.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			serviceListener.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			serviceListener.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			serviceListener.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102567$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, serviceListener);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneListener = new IntentFilter(
					"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			ringtoneListener.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			ringtoneListener.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102567$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneListener);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter pmListener = new IntentFilter(
					"com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_LOADED");
			pmListener.addAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			pmListener.addAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_SAVED");
			pmListener.addAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			pmListener.addAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.ERROR");
			pmListener.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102567$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, pmListener);
		}

		// Called after binding was requested, so it only acts if audioService is already set.
		updatePlaybackUi();
	}

	final void updatePlaybackUi()
	{
		// Does nothing unless the service is on this playlist; with no current track only the time
		// is reset.
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title comes from the service only while trackTitleView is null, as it is
				// after playTrack or onStop; otherwise the receiver keeps it current.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// A position of -1 shows "0:00".
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					// While playing, the position runnable is posted to run one second later.
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void savePreferences()
	{
		// Stores the first visible row and its pixel offset: with row 5 partly scrolled off by 20
		// pixels this saves listIndex 5 and listTop -20, which refreshList passes to
		// setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					// The player state is stored by enum name next to the current index.
					editor.putString(BUNDLE_PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(BUNDLE_CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final void savePlaylist()
	{
		Intent pmIntent = new Intent("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.SAVE", null,
				this, Radio102567_PlaylistManager.class);
		pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102567_playlist.json");
		// Like expandPlaylist, the playlist goes into the manager's static slot before the SAVE
		// intent starts the service.
		Radio102567_PlaylistManager.setPlaylist(playlist);
		startService(pmIntent);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Radio102567_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (trackInfoLoadTask != null)
		{
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}

		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these view references makes the next setTrackTitle and Stopped update look the
		// views up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// The info task is cancelled and the pending item and service reference are dropped.
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackInfoItem = null;

		this.audioService = null;

		if (this.backgroundFrosting != null)
		{
			this.backgroundFrosting.setImageDrawable(null);
			this.backgroundFrosting.setBackgroundDrawable(null);
			this.backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// List positions plus listOffset give the track index; negative results are ignored.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0)
		{
			playTrack(trackPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	private void loadPlaylist(long cacheInterval)
	{
		Intent pmIntent = new Intent("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.LOAD", null,
				this, Radio102567_PlaylistManager.class);
		pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102567_playlist.json");
		// The max age is in milliseconds.
		pmIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheInterval);
		startService(pmIntent);
	}

	void refreshList(ListView listView)
	{
		if (listView == null)
			return;
		// The first call creates the adapter. Later calls cast the existing one to PlaylistAdapter
		// and swap in the current playlist.
		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102567));
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restores the scroll position written by savePreferences, using 0 and 0 when none was
		// saved.
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int index = preferences.getInt("listIndex", 0);
			int top = preferences.getInt("listTop", 0);
			ListView lv = getListView();
			lv.setSelectionFromTop(index, top);
		}

		if (restoringPlayback)
		{
			if (playlist != null && audioService != null)
			{
				boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
				// Parsed as isStopped() || (isPaused() && !isPlayingThisPlaylist): a stopped
				// service, or one paused on another playlist, starts track 0, while a playing
				// service or one paused on this list is left alone. The flag is cleared only once
				// both playlist and service exist.
				if (audioService.isStopped() || audioService.isPaused() && !isPlayingThisPlaylist)
					playTrack(0);
				restoringPlayback = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the service is playing an equivalent
	 * playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist oldMetaPlaylist = audioService.getPlaylist();
			if (oldMetaPlaylist != null)
			{
				Playlist.checkState();
				// Passing the instance the service already holds skips the matching and only
				// copies the playback state.
				if (oldMetaPlaylist != newPlaylist)
				{
					// A different playlist that does not match leaves the service's playlist in
					// place and returns without handing it over.
					if (!oldMetaPlaylist.matches(newPlaylist))
						return;

					// The current position has to be matched to the new playlist.
					int position = oldMetaPlaylist.getCurrentIndex();
					// The old index is kept if it still points at the service's current item.
					// Otherwise the service's item is searched in the new playlist, first as the
					// same instance, then by URI.
					if (position == -1
							|| !AudioItem.isSame(oldMetaPlaylist.getItem(position), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							// Try to find the same instance
							position = newPlaylist.indexOf(currentItem);
							if (position == -1)
							{
								// Try to find an equivalent instance
								position = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
							position = -1;
					}
					// An index that is not found (-1) leaves the new playlist's own current index
					// as it is. Example: the old index 2 no longer holds the playing item, which
					// is found at 4 by URI, so the new playlist is set to 4.
					if (newPlaylist.isValidIndex(position))
						newPlaylist.setCurrentIndex(position);
				}
				// The new playlist takes over the service's playback state whenever the service
				// had a playlist before.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	boolean isCached(String uri)
	{
		// True only with a bound cache service, a non-empty URI and an existing file at the cache
		// path the service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void playTrack(int trackIndex)
	{
		// The cursor moves even when no service is bound, so the list shows the chosen row.
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		// The item is read through the list adapter, so refreshList must have installed one first.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the title view makes updatePlaybackUi take the new title from the service.
			trackTitleView = null;
			// Without a bound service, the same play intent is also used to bind; otherwise the
			// controls are refreshed at once.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updatePlaybackUi();
		}
	}

	private void setRingtone(int trackPosition, int ringtoneType)
	{
		// Ringtones need mounted external storage, a valid index and a non-stream item. A ringtone
		// of type TYPE_RINGTONE also needs telephony. When the checks pass, the item, the playlist
		// folder and the type go to SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (this.playlist != null)
			{
				AudioItem item = this.playlist.isValidIndex(trackPosition) ? this.playlist.getItem(trackPosition) : null;
				if (item != null)
				{
					boolean isStream = item.getType().isLiveStream();
					if (isStream)
						Toast.makeText(this,
								this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					else if (!this.hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
	}

	private String ringtoneTypeName(int ringtoneType)
	{
		String string;
		// Maps RingtoneManager's three types to display strings; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				string = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				string = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				string = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return string;
	}

	void setTimeText(String time)
	{
		// The view is looked up lazily and the text is dropped if the layout has no time view.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	void setTrackTitle(String text)
	{
		// statusText is updated even when the title view is missing, so the text survives into
		// instance state.
		this.statusText = text;
		if (trackTitleView == null)
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only when playing is true and the service is on this playlist;
		// playing true for another playlist still shows play.
		if (!playing || !isPlayingThisPlaylist())
		{
			if (playButton == null)
				playButton = (ImageButton)findViewById(R.id.play);
			if (playButton != null)
				playButton.setVisibility(View.VISIBLE);
			if (pauseButton == null)
				pauseButton = (ImageButton)findViewById(R.id.pause);
			if (pauseButton != null)
				pauseButton.setVisibility(View.GONE);
		}
		else
		{
			if (playButton == null)
				playButton = (ImageButton)findViewById(R.id.play);
			if (playButton != null)
				playButton.setVisibility(View.GONE);
			if (pauseButton == null)
				pauseButton = (ImageButton)findViewById(R.id.pause);
			if (pauseButton != null)
				pauseButton.setVisibility(View.VISIBLE);
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		if (audioService != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				servicePlaylist.setPlaylistMode(mode);
			}
		}

		// Both modes are stored by enum name in the preferences file named by ACTIVITY_TAG, not in
		// the activity preferences that savePreferences uses.
		SharedPreferences settings = getSharedPreferences(ACTIVITY_TAG, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(BUNDLE_PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		// Menu calls pass null to stay silent; the on-screen toggles pass a message to show.
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message)
	{
		// The service gets the mode first, then the local playlist, so both follow the same
		// choice.
		if (this.audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences settings = getSharedPreferences(ACTIVITY_TAG, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(BUNDLE_REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void showToast(String message)
	{
		if (message == null || message.length() <= 0)
			return;

		// A single toast is created lazily and its text replaced on each call.
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null)
		{
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, the max age given to loadPlaylist.
	 */
	private static final int ONE_DAY_IN_MILLIS = 86400000;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume.
	 */
	private Parcelable savedListState;

	/**
	 * Keys in the activity preferences written by savePreferences.
	 */
	private static final String BUNDLE_PLAYER_STATE_KEY = "playerState";
	private static final String BUNDLE_CURRENT_TRACK_KEY = "currentTrack";
	private static final String BUNDLE_REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String BUNDLE_PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	/**
	 * Name of the shared preferences file holding the repeat and playlist modes.
	 */
	private static final String ACTIVITY_TAG = "com.mivorio.dev491009.app476806.AudioActivity";
}
