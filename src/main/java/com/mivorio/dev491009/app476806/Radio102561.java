/*
 * Runs a radio playlist screen: a list of tracks with play, pause and stop controls, a track
 * title, a time readout and an action-bar menu. Playback goes through a bound AudioService; the
 * activity builds or loads a Playlist, hands it to the service and drives it with play, pause,
 * stop, previous and next intents, while three receivers registered in onStart feed service and
 * playlist-manager broadcasts back into its fields. When the track resources are expandable,
 * Radio102561_PlaylistManager loads or expands the playlist into a JSON file and the refresh item
 * shows progress meanwhile. Views are looked up lazily and dropped in onStop, so most UI helpers
 * tolerate null views.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/** Media controller. */
public class Radio102561 extends SherlockListActivity implements View.OnClickListener {
	private static boolean defaultEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Last title passed to setTrackTitle; it is saved in the instance state and compared against
	 * the no-track string by the receivers.
	 */
	String statusText;
	/**
	 * -1 means not yet resolved; onCreate fills it once from MenuHelper.
	 */
	int themeId = -1;
	
	PlayerType playerType = PlayerType.STREAM;
	
	private Toast toast = null;
	
	/**
	 * The activity's playlist; isPlayingPlaylist compares it with the service's playlist to decide
	 * whether service state applies to this screen.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Cleared in onCreate; when true, the next updateList with a bound service starts track 0 if
	 * the service is idle or busy with another playlist, then clears it again.
	 */
	boolean pendingSync;

	AudioService audioService;
	AudioCacheService cacheService;
	boolean serviceBound = false;
	/**
	 * Keeps onStart and playTrack from binding a second time while a bind is pending; onStop
	 * clears it together with serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	
	/**
	 * The ringtone, notification and alarm context-menu entries are added only when their flag is
	 * set, and all three start false.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	
	private boolean shareEnabled = true;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * True when the track resources must be expanded through the playlist manager; it decides
	 * whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	boolean blinkVisible = false;
	private boolean retaining;
	
	private boolean showShare = false;
	
	/**
	 * refreshItem exists only after onCreateOptionsMenu keeps the refresh entry; progressStarted
	 * records a showProgress request made before then, so the spinner can be shown once the menu
	 * is built.
	 */
	private MenuItem refreshItem;
	private boolean progressStarted;

	/**
	 * Whether the menu keeps its refresh item; it is set for expandable playlists.
	 */
	private boolean refreshNeeded;

	private final Handler handler = new Handler();
	
	/**
	 * playbackConnection is the connection bound in onStart and playTrack and unbound in onStop.
	 */
	private ServiceConnection playbackConnection = new Radio102561PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Radio102561CacheConnection(this);

	private Radio102561$AudioServiceReceiver audioServiceReceiver;
	private Radio102561$SetRingtoneReceiver ringtoneReceiver;
	private Radio102561$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private AsyncTask<?, ?, ?> loadTask;
	
	/**
	 * Item whose metadata is being fetched; it is saved across recreation so onCreate can tell a
	 * fetch was still pending.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Scroll offset of the track-info dialog, saved in onSaveInstanceState and reapplied by
	 * onPrepareDialog.
	 */
	int scrollY;

	/**
	 * When the ticker runs this runnable it posts progressUpdater one second later on the time
	 * view, and progressUpdater calls start again, so the time text refreshes about once a second;
	 * clearing timeCurrentView in onStop ends the loop.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Runnable() {
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.postDelayed(progressUpdater, 1000);
			}
		}
	});
	Runnable progressUpdater = new Runnable() {
		public void run() {
			// -1 stands for no position; it, like an unbound service, shows 0:00.
			int position = -1;
			if (audioService != null) position = audioService.getPosition();
			if (position != -1) setTimeText(TimeFormatter.format(position));
			else setTimeText("0:00");
			progressTicker.start();
		}
	};

	public Radio102561() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation yields no view the stub is
		// hidden instead.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView;
				textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure throws IllegalArgumentException, which is caught so the
						// layout's own color stays.
						int argb = ColorParser.parse("#bebebe");
						textView.setTextColor(argb);
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}
		
		// Each button is looked up only if not yet cached; updatePlayControls repeats the same
		// lazy lookup after onStop.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		final ListView list = getListView();
		registerForContextMenu(list);

		// Paint the frosting atop the background.
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB 0x7F333333 is dark grey at alpha 0x7F, 127 of 255, so roughly half the
			// background shows through.
			frosting.setBackgroundColor(0x7F333333);
		}

		// wasShowingTrackInfo also becomes true when a metadata fetch was pending, and it later
		// forces a fresh playlist load.
		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			wasShowingTrackInfo = showingTrackInfo;
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) wasShowingTrackInfo = true;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The controls were inflated above, so setTrackTitle can find the title view and
				// show the saved text again.
				setTrackTitle(statusText);
			}
			progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = false;
		// While the manager is already loading, its broadcast will deliver the playlist, so none
		// is built here.
		if (!Radio102561_PlaylistManager.isLoading(this)) {
			// Create the playlist.
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio102561_track_types,
					R.array.Radio102561_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// The argument is the maximum cache age: 86400000 ms is 24 hours, and 0 is passed
				// instead when track info was on screen or being fetched.
				loadPlaylist(showingTrackInfo || wasShowingTrackInfo ? 0 : 86400000);
			} else {
				// Non-expandable tracks are built at once from the resource arrays with repeat
				// off; getPlaylistMode falls back to SEQUENTIAL while both the playlist and the
				// service are null.
				playlist = new PlaylistExpander(this)
					.setName("Radio102561/radio_playlist_476806_491009_102561")
					.setTracks(
						this,
						R.array.Radio102561_track_files,
						R.array.Radio102561_track_titles,
						R.array.Radio102561_track_descriptions,
						R.array.Radio102561_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateList(list);
			}
		} else {
			// After recreation the saved flags already hold these values, so they are only
			// recomputed for a fresh launch.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio102561_track_types,
						R.array.Radio102561_track_files);
				refreshNeeded = playlistExpandable;
			}
			// Shows the refresh spinner, or queues it until the menu exists, while an expansion
			// runs.
			if (Radio102561_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Formats a track as title, then "(artist, album, year)" with missing parts and their commas
	 * dropped, then the URI if the item shows it, inside the listening_to string. Example: title
	 * "Song", no artist, album "A", year "1999" gives "Song (A, 1999)". Without a title only the
	 * URI is used, and a null item or an empty URI formats an empty string into listening_to, so
	 * the result always contains that string's own text.
	 */
	private String buildNowPlaying(final AudioItem trackItem) {
		String trackInfo = "";
		if (trackItem != null) {
			final String title = trackItem.getTitle();
			if (title != null && title.length() > 0) {
				trackInfo = title;
				final String artist = trackItem.getArtist();
				final String album = trackItem.getAlbum();
				final String year = trackItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackInfo += " (";
					if (hasArtist) {
						trackInfo += artist;
						if (hasAlbum) trackInfo += ", " + album;
						if (hasYear) trackInfo += ", " + year;
					} else {
						if (hasAlbum) {
							trackInfo += album;
							if (hasYear) trackInfo += ", " + year;
						} else if (hasYear) {
							trackInfo += year;
						}
					}
					trackInfo += ")";
				}
				if (trackItem.showsUri()) {
					if (trackInfo.length() > 0) trackInfo += " ";
					trackInfo += trackItem.getUri();
				}
			} else {
				final String name = trackItem.getUri();
				if (name != null && name.length() > 0) {
					trackInfo = trackItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackInfo);
	}

	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	boolean showingTrackInfo;

	/**
	 * Starts the playlist manager's LOAD for Radio102561_playlist.json with pMaxAgeMillis as the
	 * maximum age; its LOADED and NOT_LOADED broadcasts are handled by
	 * Radio102561$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(final long pMaxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.LOAD",
				null, this, Radio102561_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102561_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", pMaxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on first use, otherwise swaps in the current playlist, then
	 * restores the scroll saved by saveListState, defaulting to row 0 at offset 0. A null list
	 * view skips everything, including the pending-sync check.
	 */
	void updateList(final ListView pListView) {
		if (pListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102561));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Only when a sync is pending: the service plays track 0 if idle, or if active on a
			// playlist that doesn't match this one, and the flag is cleared either way.
			if (pendingSync && playlist != null && audioService != null) {
				final Playlist pendingPlaylist = audioService.getPlaylist();
				final boolean isServicePlaylist = playlist.matches(pendingPlaylist);
				if (audioService.isIdle()
						|| (audioService.isActive() && !isServicePlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}
	
	/**
	 * Prefers the activity playlist's mode, then the bound service's, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Sets the mode on both the activity's and the service's playlist, which can be different
	 * objects, commits it as PLAYLIST_MODE in the AudioActivity preferences and toasts a non-empty
	 * message.
	 */
	private void setPlaylistMode(final PlaylistMode pMode, final String pMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(pMode);
		}
		final Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(pMode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", pMode.name());
				prefsEditor.commit();
			}
		}
		if (pMessage != null && pMessage.length() > 0) {
			showToast(pMessage);
		}
	}

	/**
	 * Unlike setPlaylistMode this goes to the service itself rather than to its playlist, then to
	 * the activity's playlist, and commits REPEAT_MODE to the same preferences.
	 */
	private void setRepeatMode(final RepeatMode pMode, final String pMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(pMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(pMode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", pMode.name());
				prefsEditor.commit();
			}
		}
		if (pMessage != null && pMessage.length() > 0) {
			showToast(pMessage);
		}
	}
	
	/**
	 * One Toast is reused with new text, so repeated toggles update the same toast rather than
	 * creating one each time.
	 */
	private void showToast(final String pMessage) {
		if (pMessage != null && pMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(pMessage);
				toast.show();
			}
		}
	}
	
	/**
	 * Pause replaces play only when playing and the service holds this activity's playlist; in
	 * every other case play is visible and pause hidden. Stop is never touched.
	 */
	void updatePlayControls(final boolean pIsPlaying) {
		boolean playingPlaylist = pIsPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file the cache
	 * service names for it exists.
	 */
	boolean isCached(final String pUri) {
		return cacheService != null && pUri != null && pUri.length() > 0
				&& new File(cacheService.getFilePath(pUri)).exists();
	}
	
	/**
	 * Marks the row current, hands the playlist to the service and starts it with a play intent
	 * carrying the index; it binds if not yet bound, otherwise refreshes the display at once. The
	 * item is read through the list adapter, so position must be an adapter index and the adapter
	 * must already be set.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem trackItem;
		trackItem = (AudioItem)getListAdapter().getItem(position);
		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes refreshPlayback take the service's now-playing
			// text, because it only sets the title while that view is null.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// The play intent doubles as the bind intent, and bindRequested stops onStart
				// binding again before the connection reports back.
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlayback();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping its current track where possible.
	void updateServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// The same object needs nothing carried over; only its state is updated below.
				if (currentPlaylist != newPlaylist) {
					// A non-matching playlist returns before the service is touched, so the
					// service keeps playing its own playlist.
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old current index is kept only if it still points at the item the
					// service is playing; otherwise the new playlist is searched by item, then by
					// URI. Example: the old index is 5 but the service plays the track at 3, so
					// indexOf finds it, and -1 results when neither search matches.
					int trackIndex = currentPlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSame(
									currentPlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						final AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							trackIndex = newPlaylist.indexOf(track);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// -1 or any other invalid index leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Runs whenever the service already had a playlist, so the new one reflects the
				// service's playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, in which case the new one is set with
			// no index or state carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Does nothing until setTimeText has found the time view, so the ticker never posts without a
	 * view to post to.
	 */
	void startProgressTicker() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void setSeekZero() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * The view is cached on first lookup; onStop clears it so a new one is found after restart.
	 */
	void setTimeText(final String pTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		} 
		if (timeCurrentView != null) {
			timeCurrentView.setText(pTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(final int pRingtoneType) {
		String label;
		switch (pRingtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + pRingtoneType);
		}
		return label;
	}
	
	/**
	 * Needs mounted external storage, a playlist and a valid index; live streams are refused, and
	 * a ringtone is refused without telephony. Otherwise SetRingtoneService is started with the
	 * item, the playlist folder and the type, and every refusal is a long toast.
	 */
	private void setSound(final int pTrackIndex, final int pRingtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem trackItem;
				if (playlist.isValidIndex(pTrackIndex)) {
					trackItem = playlist.getItem(pTrackIndex);
				} else {
					trackItem = null;
				}
				if (trackItem != null) {
					if (trackItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneLabel(pRingtoneType)),
										Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && pRingtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", trackItem);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", pRingtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneLabel(pRingtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Syncs title, time and buttons from the service only while it plays this activity's playlist.
	 * The title is taken from the service only while the title view isn't cached.
	 */
	final void refreshPlayback() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// Removing earlier callbacks before posting keeps a single pending update one
					// second out.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayControls(audioService.isPlaying());
		}
	}

	void setTrackTitle(final String pTitle) {
		// statusText is set even without a view, so the title can still be saved and restored.
		statusText = pTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(pTitle);
		}
	}
	
	/**
	 * Builds a named playlist shell with no tracks set, publishes it as the manager's current
	 * playlist and asks the manager to fill it from the track resource arrays and save it to the
	 * JSON file; PLAYLIST_EXPANDED then swaps it in. If the builder returns null, a toast reports
	 * it and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio102561_PlaylistManager.class);
		PlaylistExpander expander =
				new PlaylistExpander(this)
					.setName("Radio102561/radio_playlist_476806_491009_102561")
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName());
		Playlist newPlaylist = expander.build();
		if (newPlaylist != null) {
			Radio102561_PlaylistManager.setCurrentPlaylist(newPlaylist);
			// Expand and save the playlist in the background.
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102561_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102561_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102561_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102561_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102561_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();		
			updateList(getListView());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Stores the first visible row and its pixel offset so updateList can restore the scroll; row
	 * 12 scrolled 30 px up gives listIndex 12 and listTop -30. The playlist's player state and
	 * current index are stored as well.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = (topView == null) ? 0 : topView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Gate for nearly all service-driven UI: false when unbound or without a playlist, otherwise
	 * whether both playlists match.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying;
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			isPlaying = playlist.matches(servicePlaylist);
		} else {
			isPlaying = false;
		}
		return isPlaying;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds once per start; an earlier bind from playTrack or a live binding skips it.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null, and onStop unregisters and nulls
		// it, so each is registered once per start.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102561$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102561$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter(
				"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102561$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Brings the display up to date once now, rather than waiting for the next service
		// broadcast.
		refreshPlayback();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reacts to the manager's last status for expandable playlists: EXPANDED starts a fresh
		// expansion, SAVED a reload with a 24-hour maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio102561_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	private int listOffset;

	@Override
	protected void onResume() {
		super.onResume();
		// The restored scroll state is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		// The scroll position and player state reach preferences on every pause.
		saveListState();
		retaining = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist if necessary.
		if (playlistExpandable && !Radio102561_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// serviceBound and bindRequested are reset together so onStart binds again after a
		// restart.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		progressTicker.stop();
		// Pending callbacks are removed before the view is dropped, so progressUpdater doesn't run
		// after the screen stops; the cached views are looked up again on the next start.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
			timeCurrentView = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgress();
	
		ActivityTracker.onStop(this);
	}
		
	/**
	 * The playlist is published through setCurrentPlaylist rather than in the intent, and before
	 * the SAVE service call is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.SAVE",
				null, this, Radio102561_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102561_playlist.json");
		Radio102561_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		final AudioService oldService = audioService;
		// A running metadata fetch is cancelled so it no longer holds the item or the activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Each entry's item id is the list position and its group is the action; onContextItemSelected
	 * adds listOffset, which starts at 0, to get the playlist index. Track info is offered only
	 * for a non-null item, and the sound entries need their flags, the ringtone also telephony.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			final AudioItem trackItem;
			trackItem = playlist.getItem(trackIndex);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(Menu.NONE + 6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(Menu.NONE + 1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(Menu.NONE + 2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(Menu.NONE + 3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(Menu.NONE + 4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id set by onCreateContextMenu; an item id of -1 or an unknown group
	 * goes to the superclass, and the result reports whether anything handled it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		final int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			final int realTrackIndex = trackIndex + listOffset;
			switch (item.getGroupId()) {
			case Menu.NONE + 1:
				if (ringtoneEnabled) setSound(realTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case Menu.NONE + 2:
				if (notificationEnabled) setSound(realTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case Menu.NONE + 3:
				if (alarmEnabled) setSound(realTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			case Menu.NONE + 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(realTrackIndex);
						if (trackItem != null) {
							String trackInfo = buildNowPlaying(trackItem);
							if (trackInfo.length() == 0) {
								trackInfo = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));					
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case Menu.NONE + 6:
				if (playlist != null) {
					final AudioItem trackItem = playlist.getItem(realTrackIndex);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						trackInfoItem = trackItem;
						// The progress dialog's onPrepareDialog starts the metadata task for
						// trackInfoItem.
						showDialog(AUDIO_DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case Menu.NONE + 11:
				if (playlist != null) {
					final AudioItem trackItem = playlist.getItem(realTrackIndex);
					if (trackItem != null &&
							trackItem.isDownloadable() &&
							!trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							// The third argument matches the AUTOPLAY extra of the fallback
							// intent: true here, false for group 12.
							cacheService.download(trackItem.getUri(), false, true);
						} else {
							// Without a bound cache service the request is sent as an intent to
							// AudioCacheService.
							final Intent intent = new
									Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case Menu.NONE + 12:
				if (playlist != null) {
					final AudioItem trackItem = playlist.getItem(realTrackIndex);
					if (trackItem != null &&
							trackItem.isDownloadable() &&
							!trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, false);
						} else {
							final Intent intent = new
									Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case Menu.NONE + 13:
				if (playlist != null && cacheService != null) {
					final AudioItem trackItem = playlist.getItem(realTrackIndex);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;
			case Menu.NONE + 14:
				playTrack(realTrackIndex);
				break;
			case Menu.NONE + 15:
				playTrack(realTrackIndex);
				break;
			case Menu.NONE + 16:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())) {
					// Pause and stop act only when the chosen row is the current track of the
					// service's matching playlist.
					if (playlist.isCurrentIndex(realTrackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			case Menu.NONE + 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(realTrackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			case Menu.NONE + 18:
				if (audioService != null && playlist != null) {
					boolean removeDisplayedProgress = false;
					// For the service's current track both the service position and the cache's
					// stored progress reset; other rows reset only the cache's, and only with a
					// bound cache service. The list redraws when anything was reset.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(realTrackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUriAt(realTrackIndex), 0);
						}
						removeDisplayedProgress = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(realTrackIndex), 0);
						removeDisplayedProgress = true;
					}
					if (removeDisplayedProgress) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case Menu.NONE + 19:
				if (playlist != null) {
					final AudioItem trackItem = playlist.getItem(realTrackIndex);
					if (trackItem != null) {
						if (cacheService != null) {
							cacheService.deleteCached(trackItem.getUri());
						} else {
							final Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				if (!super.onContextItemSelected(item)) {
					handled = false;
				}
			}
		} else {
			if (!super.onContextItemSelected(item)) {
				handled = false;
			}
		}
		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is captured here and read back from the bundle by onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll is captured only while it is showing; otherwise the last scrollY is
		// kept.
		if (showingTrackInfo) {
			if (infoView != null) {
				View scrollView = infoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					scrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressStarted);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each field is filled when non-empty, otherwise its heading, line and text are all
		// hidden; the title falls back to the no-title string instead of hiding.
		if (id == AUDIO_DIALOG_TRACK_INFO) {
			if (showingTrackInfo && infoView != null) {
				TextView titleView = (TextView)infoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						titleView.setText(infoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = infoView.findViewById(R.id.artist_heading);
				View line = infoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)infoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				textView = (TextView)infoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				textView = (TextView)infoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)infoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				textView = (TextView)infoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								public void run() {
									// Posting defers the scroll until the view has laid out the
									// new text, so scrollY lands on real content.
									scrollView.scrollTo(0, scrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

			}
		} else if (id == AUDIO_DIALOG_GET_TRACK_INFO) {
			final AudioItem origTrackInfoItem = trackInfoItem;
			if (origTrackInfoItem != null) {
				// The task is chosen by source: remote metadata for live streams, an asset
				// descriptor for assets and a file path otherwise.
				if (origTrackInfoItem.getType().isLiveStream()) {
					trackInfoItem = origTrackInfoItem;
					// Get and save extended info.
					final Radio102561MetadataListener listener =
							new Radio102561MetadataListener(this, origTrackInfoItem);
					final RemoteInfoTask trackInfoTask = new RemoteInfoTask(listener);
					this.trackInfoTask = trackInfoTask;
					trackInfoTask.execute(new String[] {origTrackInfoItem.getUri()});
				} else {
					trackInfoItem = origTrackInfoItem;
					final Radio102561LocalMetadataListener listener =
							new Radio102561LocalMetadataListener(this, origTrackInfoItem);
					if (origTrackInfoItem.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {
							String trackAsset = origTrackInfoItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// Asset URIs are relative to a non-empty playlist folder, so folder
							// "radio" and URI "a.mp3" open "radio/a.mp3".
							if (assetFolder != null && !"".equals(assetFolder)) {
								trackAsset = assetFolder + "/" + trackAsset;
							}
							assetTask.execute(new AssetFileDescriptor[] {
									getAssets().openFd(trackAsset)
							});
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the fetch state is cleared and the error is reported
							// through the handler, after dialog preparation ends.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) handler.post(new Radio102561AssetErrorRunnable(this, origTrackInfoItem));
						}
					} else {
						final FileInfoTask fileTask = new FileInfoTask(listener);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] {origTrackInfoItem.getUri()});
					}
				}
			} else {
				// Without an item, the no-track message is likewise posted through the handler.
				if (handler != null) handler.post(new Radio102561NoTrackRunnable(this));
			}
		}
	}

	/**
	 * True unless the telephony manager reports PHONE_TYPE_NONE; a missing manager counts as
	 * having telephony.
	 */
	private boolean hasTelephony() {
		boolean phoneEnabled = true;
		TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null
				&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			phoneEnabled = false;
		}
		return phoneEnabled;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		final AlertDialog.Builder builder;
		switch (id) {
		case AUDIO_DIALOG_TRACK_INFO:
			// infoView is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll.
			infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(infoView)
				.setPositiveButton(android.R.string.ok, new Radio102561TrackInfoOkListener(this))
				.setOnCancelListener(new Radio102561TrackInfoCancelListener(this));
			dialog = builder.create();
			break;
		case AUDIO_DIALOG_GET_TRACK_INFO:
			dialog = new ProgressDialog(this);
			final ProgressDialog pd = (ProgressDialog)dialog;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Radio102561GetTrackInfoCancelListener(this));
			break;
		case AUDIO_DIALOG_GETTING_LIST:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private View infoView;

	boolean progressInitialized;
	private int rotation = -1;

	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {
			final com.actionbarsherlock.view.MenuInflater inflater =
				getSupportMenuInflater();
			inflater.inflate(R.menu.radio_list_options_menu, pMenu);
			// The share item is kept only when showShare is set, and then its provider gets an
			// intent built from the current track.
			if (showShare) {
				final MenuItem shareItem = pMenu.findItem(R.id.share);
				if (shareItem != null) {
					final ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
					if (provider != null) {
						final String shareHistoryFileName = "share_history.xml";
						provider.setShareHistoryFileName(shareHistoryFileName);
						final Intent shareIntent = buildShareIntent();
						provider.setShareIntent(shareIntent);
					}
				}
			} else {
				pMenu.removeItem(R.id.share);
			}
			inflater.inflate(R.menu.default_options_menu, pMenu);

			// The refresh item is kept only when refreshNeeded, and a spinner queued earlier
			// through progressStarted is shown now that refreshItem exists.
			if (refreshNeeded) {
				refreshItem = pMenu.findItem(R.id.refresh);
				if (progressStarted) {
					showProgress();
				}
			} else {
				refreshItem = null;
				pMenu.removeItem(R.id.refresh);
			}
			return super.onCreateOptionsMenu(pMenu);
		}

	private void showProgress() {
		// Without the menu item the request is only queued and applied later in
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressStarted = false;
		} else {
			progressStarted = true;
		}
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also cancels any queued request.
		progressStarted = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Prefers the service's now-playing text plus the URI when it has a current track, otherwise
	 * describes the playlist's current item; an empty result falls back to listening_to with the
	 * app title.
	 */
	private Intent buildShareIntent() {
		String trackInfo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, title);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.showsUri()) {
				if (trackInfo.length() > 0) trackInfo += " ";
				trackInfo += trackItem.getUri();
			}
		} else if (playlist != null) {
			int currentTrackIndex = playlist.getCurrentIndex();
			if (currentTrackIndex != -1) {
				AudioItem trackItem = playlist.getCurrentItem();
				trackInfo = buildNowPlaying(trackItem);
			}
		}
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));					
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return shareIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasItem;
		switch (item.getItemId()) {
		case R.id.share:
			startActivity(buildShareIntent());
			hasItem = true;
			break;
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			hasItem = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Returning false lets MenuHelper and the superclass also handle the item.
			hasItem = false; // Send to default handler.
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			hasItem = false; // Send to default handler.
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				hasItem = true;
			} else {
				hasItem = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				hasItem = true;
			} else {
				hasItem = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				hasItem = true;
			} else {
				hasItem = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			hasItem = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			hasItem = true;
			break;
		default:
			hasItem = false;
			break;
		}
		// Items not handled above go to MenuHelper, then to the superclass.
		if (!hasItem) {
			hasItem = MenuHelper.handleMenuItem(this, item);
		}
		if (!hasItem) {
			hasItem = super.onOptionsItemSelected(item);
		}
		return hasItem;
	}
	
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands the playlist to the service and starts it at the playlist's current
			// index, or at 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					} else {
						trackIndex = 0;
					}
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next drive the service only while it plays this playlist; otherwise
				// they move the playlist's own current index and redraw the list.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();		
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();		
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
				// without a playlist.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onListItemClick(final ListView listView,
			final View view,
			final int position,
			final long id) {
		int realPosition = listOffset + position;
		// A negative position after adding the offset is ignored.
		if (realPosition >= 0) {
			playTrack(realPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	final private static int AUDIO_DIALOG_TRACK_INFO = 2;
	final private static int AUDIO_DIALOG_GET_TRACK_INFO = 3;
	final private static int AUDIO_DIALOG_GETTING_LIST = 0;

}
