/*
 * Shows one radio playlist as a list with play, pause and stop buttons and drives playback through
 * AudioService. onStart binds the service and registers receivers for playback, ringtone and
 * playlist-manager broadcasts. onStop saves an expandable playlist, unbinds the service and
 * unregisters those receivers. The playlist is either built at once from resource arrays or, when
 * expandable, requested from Radio102508_PlaylistManager; its broadcasts return the result through
 * the manager's static current playlist, and the receiver stores it in the playlist field and
 * passes it to the service. Fields such as playlist, audioService, seekBar, statusText and
 * progressTracker are package-visible because those receivers read and write them.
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

public class Radio102508 extends SherlockListActivity implements View.OnClickListener
{
	private TextView trackTitleView = null;
	/**
	 * onStop sets this to null, so code that uses it either checks for null or looks it up again.
	 */
	SeekBar seekBar;
	/**
	 * Filled lazily by setTimeText when it is still null.
	 */
	TextView currentTimeView;
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	private ImageButton stopButton = null;

	/**
	 * Null until a service connection is set. Every action in this class that would send a command
	 * first checks it or goes through isPlayingThisPlaylist, which does.
	 */
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;

	Playlist playlist = null;
	/**
	 * Posted with a one-second delay by refreshPlaybackUi, and only while the service is playing.
	 */
	Runnable progressUpdater = new Radio102508ProgressUpdateRunnable(this);
	boolean playerReady = false;
	PlayerType playerType = PlayerType.STREAM;

	private static boolean initialized = true;

	/**
	 * -1 means not read yet; onCreate fills it from MenuHelper only in that case.
	 */
	int themeId = -1;

	/**
	 * A single Toast is reused by showStatus, so rapid shuffle or repeat toggles replace the text
	 * instead of stacking several toasts.
	 */
	private Toast toast = null;

	private RadioCacheSyncTask loadTask;
	
	/**
	 * serviceBound and bindRequested together stop onStart from binding twice while a bind is
	 * still pending. onStop clears both, but only when serviceBound is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private Radio102508$AudioServiceReceiver audioReceiver;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	private Radio102508$SetRingtoneReceiver ringtoneReceiver;

	private View trackInfoView;

	/**
	 * True when the track list comes from the playlist manager rather than straight from resource
	 * arrays. It is kept across recreation in the saved bundle.
	 */
	private boolean playlistExpandable;
	private Radio102508$PlaylistManagerReceiver playlistReceiver;
	boolean blinkVisible = false;

	private static ThemeHelper tm = new ThemeHelper();
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private boolean refreshSpinning;
	private final Handler uiHandler = new Handler();
	
	private int lastRotation = -1;
	/**
	 * Set in onRestoreInstanceState and applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Mirrors the title text even when no title view is found. It is saved across recreation and
	 * compared with no_track by the playback receiver.
	 */
	String statusText;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private boolean needRefreshAction;
	/**
	 * Added to each list position to get a playlist index in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected.
	 */
	private int listOffset;
	private ServiceConnection playerConnection = new Radio102508PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio102508CacheServiceConnection(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Can't do anything if there's no view
		if (v == null)
			 return;

		// Switch on the view id
		final int id = v.getId();
		// Play hands this playlist to the service and starts it at the list's current index, or 0
		// without a playlist. The PLAYER_TYPE value 3 matches the one used when binding in
		// onStart.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				final Intent serviceIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				int index = (playlist != null ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
				serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
				startService(serviceIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// If the service is playing this list, the command goes to the service. Otherwise only
			// the local current index moves and the rows are redrawn, and no playback starts.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggle shuffle mode on/off
			if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist it
			// starts from OFF, so the first tap selects ONE_TRACK, which still reaches the service
			// through setRepeatMode.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (repeatMode) {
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

		// Get the item id
		int index = item.getItemId();
		// onCreateContextMenu stores the raw list position as the item id, so adding listOffset
		// gives the playlist index; for example position 2 with offset 0 is track 2. An id of -1
		// goes to the base class.
		if (index != -1) {
			// Add the base offset if there is one
			index += listOffset;

			// Handle by group id
			switch (item.getGroupId()) {
				// Groups 1 to 4 and 6 are the ones onCreateContextMenu adds. Each action checks
				// the same enable flag that decided whether its item was shown.
				case 1: { // ringtone
					if (ringtoneEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}

				case 2: { // notification sound
					if (notificationEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}

				case 3: { // alarm sound
					if (alarmEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				}

				case 4: { // share
					if (shareEnabled) {
						Intent shareIntent = null;

						// Get the selected item from the playlist
						if (playlist != null) {
							// The share text comes from buildNowPlayingText, which already wraps
							// the title and details in the listening_to string.
							final AudioItem track = playlist.getItem(index);
							if (track != null) {
								String line = buildNowPlayingText(track);
								if (line.length() == 0)
									line = getString(R.string.listening_to, MenuHelper
											.getTitle(this, themeId));
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, line);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}

						// Start the activity if we have an intent to use
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				}

				case 6: { // track info
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							item2.getType().isLiveStream();

							// Show the track info
							pendingTrack = item2;
							// pendingTrack must be set before this call, because onPrepareDialog
							// for id 3 reads it to pick the track whose info is loaded.
							showDialog(3);
						}
					}
					break;
				}

				case 11: { // download with autoplay
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							// Only downloadable tracks that are not live streams are fetched. A
							// bound cache service gets a direct call; otherwise an intent starts
							// AudioCacheService with the URI and the autoplay flag, which is true
							// here and false in group 12.
							if (item2.isDownloadable() && !item2.getType().isLiveStream()) {
								// Download the track
								if (audioCacheService != null) {
									audioCacheService.download(item2.getUri(), false, true);
								} else {
									final Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, 
											getApplicationContext(),AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item2.getUri());
									serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
						}
					}

					break;
				}

			case 12: { // download without autoplay
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							if (item2.isDownloadable() && !item2.getType().isLiveStream()) {
								// Download the track
								if (audioCacheService != null) {
									audioCacheService.download(item2.getUri(), false, false);
								} else {
									final Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, 
											getApplicationContext(),AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item2.getUri());
									serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}

					break;
				}

				case 13: { // cancel download
					// Cancel the download
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null)
							audioCacheService.cancelDownload(item2.getUri());
					}
					break;
				}

				case 14:
				case 15: { // play
					// Play the selected track
					playTrackAt(index);
					break;
				}

				case 16: { // pause
					// Pause and stop act only when the chosen row is the current track of the list
					// the service is playing. Auto-resume is turned off first.
					if (audioService != null && playlist != null && isPlayingThisPlaylist() &&
							playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, 
								audioService.getClass()));
					}
					break;
				}

				case 17: { // stop
					if (audioService != null && playlist != null && isPlayingThisPlaylist() &&
							playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, 
								audioService.getClass()));
					}
					break;
				}

				case 18: { // restart
					if (audioService != null && playlist != null) {
						boolean needRefresh = false;
						// For the track currently playing from this list, the service position and
						// the cached progress are both reset. For any other track only the cached
						// progress goes back to 0, and only when the cache service is bound. Rows
						// are redrawn only if something was reset.
						if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							needRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							needRefresh = true;
						}

						if (needRefresh) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}

				case 19: { // delete cached file
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							if (audioCacheService != null) {
								// Deleting uses the bound cache service when there is one,
								// otherwise a DELETE intent carrying the URI.
								audioCacheService.deleteCached(item2.getUri());
							} else {
								final Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, 
										getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item2.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				}

				// Unknown groups return the base result directly, skipping the result = true
				// below.
				default:
					// We didn't handle the event
					return super.onContextItemSelected(item);
			}

			// The event was handled
			result = true;
		} else {
			result =super.onContextItemSelected(item); // Display the context menu
		}

		return result;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inflate the view
		setContentView(R.layout.audio_list);

		// Use the radio-style controls
		final ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(-1);
			final View controlsView = controlsStub.inflate();
			if (controlsView != null) {
				final TextView titleView2 = (TextView)controlsView.findViewById(R.id.track_title);
				if (titleView2 != null) {
					try {
						// If parsing throws IllegalArgumentException, the title keeps its default
						// color.
						titleView2.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {} // Ignored
				}
			} else {
				// When inflation yields no view the stub is hidden so it takes no space.
				controlsStub.setVisibility(View.GONE);
			}
		}

		// Initialize the buttons
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		if (themeId == -1)
			themeId = MenuHelper.getThemeId(this);
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			MenuHelper.setupActionBar(bar, false, tm.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, bar, themeId);
		}

		final ListView list = getListView();
		// The list is the only view registered here, which lets onCreateContextMenu treat its menu
		// info as adapter info.
		registerForContextMenu(list);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);
		
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			// If we are restarting after showing the dialog for track info then
			// reload it
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// True when the saved state had a pending info request or an open info dialog; it
			// turns off the cached-copy age allowance below.
			restoringTrackInfo = (pendingTrack != null) || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// The saved title is shown again before any service broadcast arrives.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Load the playlist
		needsSync = false;
		// When the manager is idle, an expandable list is requested from its cache. The allowed
		// age is 86400000 ms, which is 24 × 60 × 60 × 1000, one day; it is 0 while track info is
		// shown or being restored. The result arrives later as a broadcast.
		if (!Radio102508_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102508_track_types, R.array.Radio102508_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the saved playlist; a one day old copy is accepted
				// unless track info is being restored
				final long age = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
				loadPlaylistFromCache(age);
			} else {
				// A list that cannot be expanded is built at once from the resource arrays and
				// shown without the manager.
				playlist = new PlaylistExpander(this)
					.setName("Radio102508/radio_playlist_476806_491009_102508")
					.setTracks(this, R.array.Radio102508_track_files, R.array.Radio102508_track_titles, 
							R.array.Radio102508_track_descriptions, R.array.Radio102508_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(currentPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter(list);
			}
		} else {
			// While the manager is busy, the playlist comes later through the playlist receiver.
			// The expandable flags are computed only on a fresh start, since a restart already
			// restored them from the bundle.
			if (savedInstanceState == null) {
				// Check whether the playlist can be expanded
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102508_track_types, R.array.Radio102508_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown again so it matches an expansion that is still running.
			if (Radio102508_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Let the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		ServiceHelper.init(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	/** 
	 * Create and initialize any popups for a context menu item
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Get the menu info
		AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The cast relies on the list being the registered view. The stored item id below is the
		// raw position; onContextItemSelected adds the offset again.
		int index = menuInfo2.position + listOffset;

		// Get the item from the playlist
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, menuInfo2.position, 
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires phone service, which setAsRingtone checks a second
			// time.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, menuInfo2.position, 
					0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, menuInfo2.position, 
					0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, menuInfo2.position, 
					0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, menuInfo2.position, 
						0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Create a dialog to pass back through onPrepareDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Id 0 comes from DialogFactory, 2 is the track info view and 3 is the indeterminate
		// progress shown while info loads. Any other id goes to the base class.
		switch (id) {
			case 0:
				return DialogFactory.create(this);

			case 2: // track info
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioDialogClickListener(this))
					.setOnCancelListener(new RadioDialogCancelListener(this))
					.create();
				return alertDialog;

			case 3: // getting track info
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new RadioTaskCancelListener(this));
				return pd;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The provider's intent is built once, when the menu is created, so it carries the track
		// that was current at that time.
		if (shareProviderEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is started now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
	
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancel pending work and release references
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		
		// Do the rest of the cleanup
		super.onDestroy();

		// A running track info task is cancelled so its callback cannot reach this finished
		// activity.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		
		pendingTrack = null;
		
		// Clear the service pointer without unbinding
		audioService = null;
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Add the base offset to the position
		final int index = position + listOffset;
		
		// Play the item if there is one
		if (index >= 0)
			playTrackAt(index);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		// Process the menu selection
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, 
							audioService.getClass()));
				}
				result = true;
				break;
			
			case R.id.refresh:
				// The scroll position is saved first so refreshListAdapter can scroll back to it
				// when the expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;

			// The shuffle cases leave result false, so MenuHelper and the base class also receive
			// these items.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off: {
					// Repeat items count as handled only when there is a playlist.
					if (playlist != null) {
						setRepeatMode(RepeatMode.OFF, null);
						result = true;
					}
					break;
				}

			case R.id.repeat_mode_single: {
					if (playlist != null) {
						setRepeatMode(RepeatMode.ONE_TRACK, null);
						result = true;
					}
					break;
				}

			case R.id.repeat_mode_all: {
					if (playlist != null) {
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						result = true;
					}
					break;
				}

			case R.id.goto_current_track:
				// Let the user know that there's no current track
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}

		// Handling stops at the first handler that returns true.
		return result || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Save the list position when the activity is paused
	 */
	@Override
	protected void onPause()
	{
        ActivityTracker.onPause(this);
		super.onPause();
		
		// Scroll position, player state and current track are written on every pause so
		// refreshListAdapter can restore them.
		savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Switch on the id and customize the dialog instance
		if (id == 2) {
			// The title falls back to track_has_no_title. Artist, album, year, Shoutcast and
			// description are each shown with their heading and divider only when the text is not
			// empty, and hidden together otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						title.setText(trackInfoTitle);
					else
						title.setText(getString(R.string.track_has_no_title));
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View headingLine = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				headingLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				headingLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				headingLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				headingLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the dialog has been laid out; an
						// earlier scroll would be lost.
						if (scrollView != null)
							scrollView.post(new RadioScrollRunnable3(this, scrollView));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Update the dialog with the current track
			final AudioItem item = pendingTrack;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Read the info from the stream
					pendingTrack = item;
					RemoteInfoTask task = new RemoteInfoTask(new Radio102508StreamInfoCallback(this, item));
					downloadTask = task;
					task.execute(item.getUri());
				} else {
					// Load the track info
					pendingTrack = item;
					RadioTrackCallback callback = new RadioTrackCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						downloadTask = task;

						// Get the track file
						try {
							String fileName = item.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder plus the URI; for example
							// folder "music" and URI "a.mp3" give "music/a.mp3". A null or empty
							// folder leaves the URI unchanged.
							if (path != null && !"".equals(path))
								fileName = path + "/" + fileName;

							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							downloadTask = null;
							pendingTrack = null;
							if (uiHandler != null)
								uiHandler.post(new RadioTrackUpdater(this, item));
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						downloadTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// We couldn't get the track to load so show the error message
				if (uiHandler != null)
					uiHandler.post(new RadioTrackErrorNotifier(this));
			}
		}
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

		// Re-load or re-expand the playlist depending on its saved status
		if (playlistExpandable) {
            ActivityTracker.onRestart();
			PlaylistStatus status = Radio102508_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromCache(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The state is kept until onResume, once the list view can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restore the saved list position
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
	        final ListView listView = getListView();
	        listView.onRestoreInstanceState(listState);
	        listState = null;
		}
		
        ActivityTracker.onResume(this);
	}

	/**
	 * Set while the configuration is being retained
	 */
	private boolean retainingConfig = false;

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set the flag that we are retaining the config
		retainingConfig = true;
		// retainingConfig is set to true here and back to false in onPause.
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The list state is saved in the bundle and also kept in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info scroll position is saved only while the info dialog is shown and its view
		// exists.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		
		// Saving the pending spinner flag lets onCreateOptionsMenu start the spinner again after
		// recreation.
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Called after onCreate()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

        ActivityTracker.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		// Read from the settings
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Start + bind to the service if we aren't connected
		final Context context = this;
		// Both flags must be clear so a bind that is still pending is not repeated.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					context, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// register the broadcast receiver
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio102508$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}

		// register the set-ringtone receiver
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102508$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}

		// register the playlist receiver
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102508$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, intentFilter);
		}

		// Refresh the playback buttons
		refreshPlaybackUi();
	}

	boolean showingTrackInfo;

	/**
	 * Save the playlist, unbind and unregister when we are closing down
	 */
	@Override
	protected void onStop()
	{
		// Let the base class stop
		super.onStop();

		// The playlist is saved only when expandable and when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Radio102508_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// The service field stays set after unbinding; onDestroy clears it.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// These views are set to null so the next updates look them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to release here
	}
	
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		// The mode goes to this playlist and to the service's playlist, and is stored as
		// PLAYLIST_MODE in shared preferences. A null message shows no toast.
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		AudioService service = null;
		if (audioService != null)
			service = audioService;

		if (service != null) {
			final Playlist servicePlaylist = service.getPlaylist();
			if (servicePlaylist != null)
				servicePlaylist.setPlaylistMode(mode);
		}

		final SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 
				Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		showStatus(msg);
	}

	private void setRepeatMode(RepeatMode mode, String msg)
	{
		// The mode is set on the service and on this playlist, and stored as REPEAT_MODE in the
		// same preferences file as the shuffle mode.
		AudioService service = null;
		if (audioService != null)
			service = audioService;

		if (service != null) {
			service.setRepeatMode(mode);
		}

		if (playlist != null)
			playlist.setRepeatMode(mode);

		final SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 
				Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		showStatus(msg);
	}

	private void showStatus(String msg)
	{
		// A null or empty message does nothing, so menu items that pass null change modes
		// silently.
		if (msg == null || msg.length() <= 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (toast != null) {
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise
	 * @param isPlaying flag that playback is running
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// The pause button is shown only while playing and while the service holds this playlist;
		// in every other case the play button is shown. When both views are found, exactly one of
		// them is visible.
		isPlaying = (isPlaying && isPlayingThisPlaylist());
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Whether the audio cache holds a file for the given uri
	 */
	boolean isCached(String uri)
	{
		// This is false without a cache service or with a null or empty URI; otherwise it checks
		// that the file exists at the cache service's path for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void setTimeText(String s)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(s);
	}
	
	void playTrackAt(int index) 
	{
		// The index is set on the playlist before the adapter item is read, so the list and the
		// service agree on which track to start.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		// Nothing reaches the service when the adapter has no item at the index or no service is
		// connected.
		final AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			final Intent serviceIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
			startService(serviceIntent);

			// Clearing the title view makes refreshPlaybackUi take the title from the service.
			trackTitleView = null;
			if (!serviceBound) {
				// Start the service by binding to it
				bindRequested = true;
				// When not yet bound, the same play intent is used to bind, so the connection
				// comes up with the track that was just requested.
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Refresh the UI
				refreshPlaybackUi();
			}
		}
	}
	
	void setTrackTitle(String title)
	{
		// The text is recorded even when the title view cannot be found.
		this.statusText = title;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);	
	}
	
	private String ringtoneTypeName(int ringtoneType)
	{
		String name;
		// Only the three RingtoneManager types are accepted; any other value throws.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/** Try setting the selected track as the default ringtone
	 * 
	 * @param trackIndex index of the track in the playlist
	 * @param ringtoneType {@link android.media.RingtoneManager#TYPE_RINGTONE}, 
	 * {@link android.media.RingtoneManager#TYPE_NOTIFICATION}, or 
	 * {@link android.media.RingtoneManager#TYPE_ALARM}
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) 
	{
		// Get the state and card
		final String state = Environment.getExternalStorageState();
		// The checks run in order: external storage mounted, then a playlist, then a valid item,
		// then not a live stream, then phone service for the ringtone type. Each failure shows its
		// own toast.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Get the item from the index
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if (item != null) {
					if (!item.getType().isLiveStream()) {
						// Without phone service only the ringtone type is refused; notification
						// and alarm sounds can still be set.
						if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Setup and pass the intent to the service
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					} else {
						// Can't set the ringtone from a live stream
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Can't set ringtone if there's no card
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Whether the device has phone service; a missing telephony manager counts as having one
	 */
	private boolean hasPhoneService()
	{
	    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // Phone type NONE is the only case reported as having no phone service.
	    return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private void loadPlaylistFromCache(long maxAgeMilliSecs)
	{
		// Try to load the playlist from cache
		Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.action.LOAD", null, this, Radio102508_PlaylistManager.class);
		// The file name is the same one that savePlaylist and expandPlaylist use, so all three
		// refer to one stored copy.
		serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102508_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(serviceIntent);
	}

	boolean needsSync;
	void refreshListAdapter(ListView list)
	{
		if (list == null)
			return;

		// Update the list if there is a list
		if (getListAdapter() == null) {
			// The adapter is created on first use and otherwise only given the new playlist, which
			// keeps the list view's existing adapter.
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102508));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Scroll to the saved offset
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			// listIndex and listTop are written by savePlaybackState and restored here; both
			// default to 0, which means the top of the list.
			final int listIndex = settings.getInt("listIndex", 0);
			final int listTop = settings.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		if (needsSync && playlist != null && audioService != null) {
			// newList is true when this playlist matches the service's playlist. A pending sync
			// starts track 0 when the service is idle, or when it is stopped with a list that does
			// not match, and then the flag is cleared.
			boolean newList = playlist.matches(audioService.getPlaylist());
			if (audioService.isIdle() || 
					(audioService.isStopped() && !newList))
				playTrackAt(0);
			needsSync = false;
		}
	}

	/**
	 * Pass the new playlist to the audio service, carrying over the
	 * service's current track and playback state
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens without a service or a new list. A service with no list simply takes the
		// new one below.
		if (audioService == null || newPlaylist == null)
			return;

		final Playlist oldPlaylist = audioService.getPlaylist();
		if (oldPlaylist != null) {
			Playlist.checkState();
			// When the service's playlist is not the new list object itself, the new list is handed
			// over only if isSameAs matches it.
			if (oldPlaylist != newPlaylist) {
				// matches decides the handover: a service list that does not match stays untouched
				// and this method returns early.
				if (!oldPlaylist.matches(newPlaylist))
					return;

				// First assume the previous track is still at its old location
				int trackIndex = oldPlaylist.getCurrentIndex();
				// The old index is kept if the old list still has the service's current item
				// there. Otherwise the item is looked up in the new list, first by identity and
				// then by URI, and -1 means it was not found.
				if ((trackIndex == -1) || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
					// Otherwise look up the now playing item in the new playlist
					final AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						trackIndex = newPlaylist.indexOf(currentItem);
						if (trackIndex == -1)
							trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
					} else {
						trackIndex = -1;
					}
				}

				// An invalid index, including -1, leaves the new list's current index as it was.
				if (newPlaylist.isValidIndex(trackIndex))
					newPlaylist.setCurrentIndex(trackIndex);
			}

			// This also runs when the service already holds the same list object, so its playback
			// state is refreshed.
			newPlaylist.setPlaybackState(audioService.getState());
		}

		audioService.setPlaylist(newPlaylist);
		audioService.refresh();
	}

	private void savePlaybackState()
	{
		// Save the list state and track position
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		// The top of the first visible row keeps a partly scrolled row in place when the list is
		// restored; an empty list gives 0.
		final int top = (v == null) ? 0 : v.getTop();

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The player state and current track are stored only when there is a playlist;
					// the scroll position is stored in any case.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

    /**
     * Check if the audio service is playing this playlist
     * @return whether the service's playlist is this one
     */
    final boolean isPlayingThisPlaylist()
    {
        // matches decides, so an equivalent list in the service counts as this one, not only the
        // same object.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

	final void expandPlaylist()
	{
		// Build the intent to start the expansion
		final Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio102508_PlaylistManager.class);
	
		// Get the expanded playlist
        PlaylistExpander expander = new PlaylistExpander(this);
		// The playlist is built without tracks; the track resource ids travel in the intent for
		// the manager to fill in. It is set as the manager's current playlist before the service
		// starts, and progress is shown until the expanded broadcast arrives.
		final Playlist playlist2 = expander
                .setName("Radio102508/radio_playlist_476806_491009_102508")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
                .build();

        // Send the extra data to the service
        if (playlist2 != null) {
            Radio102508_PlaylistManager.setCurrentPlaylist(playlist2);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102508_track_files);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102508_track_titles);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102508_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102508_track_types);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102508_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshProgress();
        } else {
            // If no playlist can be built, the list is redrawn with the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
	}

	final PlaylistMode currentPlaylistMode()
	{
		// The order is this playlist's mode, then the service's mode, then SEQUENTIAL when neither
		// exists.
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				AudioService service = null;
				if (audioService != null)
					service = audioService;

				if (service != null) {
					mode = service.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}

		return mode;
	}

	final void savePlaylist()
	{
		Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.action.SAVE", null, this, Radio102508_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102508_playlist.json");
        // The intent carries only the file name, so the list to save is handed over through the
        // manager's static field before the service starts.
        Radio102508_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	PlaylistLoader task;
	AudioItem pendingTrack;
	TrackInfoTask downloadTask;
	int trackInfoScrollY;
	/**
	 * Started while paused and stopped on the other playback states by the playback receiver.
	 */
	ProgressTicker progressTracker = new ProgressTicker(new ControlsCallback(this));
	private ImageView frostingView;

	private void showRefreshProgress()
	{
		// With the menu item present the spinner is shown at once and the pending flag cleared;
		// otherwise the flag is set so onCreateOptionsMenu starts the spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshSpinning = false;
	}
	
	final void refreshPlaybackUi()
	{
		// Nothing is updated unless the service is playing this playlist.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				// A position of -1 shows "0:00"; any other value is formatted by TimeFormatter.
				int duration = audioService.getPosition();
				if (duration != -1) {
					setTimeText(TimeFormatter.format(duration));
				} else { 
					setTimeText("0:00");
				}
				
				// Progress updates are scheduled only while playing and only when the time view
				// exists.
				if (audioService.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(progressUpdater, 1000);
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private Intent buildShareIntent()
	{
		String line = "";
		// An active service supplies the text: a non-empty title other than no_track is wrapped in
		// listening_to, and the item URI is appended when the item shows it. Without an active
		// service, the playlist's current item is used.
		if (audioService != null && audioService.isActive()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				line = title;
				line = getString(R.string.listening_to, line);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (line.length() > 0)
					line += " ";
				line += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			line = buildNowPlayingText(playlist.getCurrentItem());
		}

		// With no text at all, the share line names the screen title from MenuHelper.
		if (line.length() == 0)
			line = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, line);
	
		return shareIntent;
	}
	
	private String buildNowPlayingText(AudioItem item)
	{
		// The details in brackets are artist, album and year in that order, each only when it is
		// set; for example title "Song" with only album "Live" gives "Song (Live)". With no title
		// the URI is used instead, and the result is always wrapped in listening_to.
		String value = "";
		
		if (item != null) {
			value = item.getTitle();
			if (value != null && value.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean isSetArtist = (artist != null && artist.length() > 0);
				boolean isSetAlbum = (album != null && album.length() > 0);
				boolean isSetYear = (year != null && year.length() > 0);
				if (isSetArtist || isSetAlbum || isSetYear) {
					value += " (";
					if (isSetArtist) {
						value += artist;
						if (isSetAlbum)
							value += (", " + album);
						if (isSetYear)
							value += (", " + year);
					} else if (isSetAlbum) {
						value += album;
						if (isSetYear)
							value += (", " + year);
					} else if (isSetYear) {
						value += year;
					}
					value += ")";
				}
				
				if (item.showsUri())
					value += (" " + item.getUri());
			} else {
				value = item.getUri();
				if (value == null || value.length() <= 0)
					value = "";
			}
		}
		
		return getString(R.string.listening_to, value);
	}
}
