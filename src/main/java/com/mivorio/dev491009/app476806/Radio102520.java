/*
 * Shows a radio playlist in a list and drives playback through a bound AudioService. onCreate
 * inflates the controls, restores saved dialog and title state, and either builds the playlist
 * from resource arrays or asks the Playlist Manager service to load or expand it; results come
 * back through PlaylistManagerReceiver. onStart binds the audio service and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so the two must stay paired. Playback
 * commands go to the service as startService intents, while the receivers call back into
 * package-private members such as setTrackTitle, syncWithService and refreshListAdapter. Track
 * info runs from the context menu through a progress dialog and a background task into the info
 * dialog.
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

/**
 * Controller that keeps track of a set of {@link AudioItem}s in a
 * {@link ListView}.
 * <p>
 * Touching an AudioItem plays it. Its context menu may include:
 * <ul>
 * <li>Track Information
 * <li>Set as ringtone
 * <li>Set as notification sound
 * <li>Set as alarm sound
 * <li>Share
 * </ul>
 * <p>
 * The main view includes:
 * <ul>
 * <li>PLAY/PAUSE: play or pause
 * <li>STOP: stop playback
 * <li>PREV: switches to previous track
 * <li>NEXT: switches to next track
 * <li>seekbar: indicates playback progress
 * <li>Track title and status text
 * <li>Shuffle indicator and toggle
 * <li>Repeat indicator and toggle
 * </ul>
 */
public class Radio102520 extends SherlockListActivity implements View.OnClickListener {

	private static boolean firstRun = true;
	/**
	 * Static, so every instance shares one helper; used to look up the action bar icon resource by
	 * name.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not resolved yet; onCreate asks MenuHelper only in that case, and the same id
	 * themes the action bar and share fallback text.
	 */
	int themeId = -1;

	/** The set of audio items */
	Playlist playlist;

	/**
	 * The default source for audio played from this activity.
	 **/
	PlayerType playbackSource = PlayerType.STREAM;

	/**
	 * True when the resource arrays need expanding through the Playlist Manager. It decides
	 * whether the playlist is loaded, saved in onStop and reloaded in onRestart, and it is kept in
	 * the saved state.
	 */
	private boolean playlistExpandable;

	/**
	 * Used when refreshing the list. If true, playback restarts from the
	 * first track once the list adapter is refreshed.
	 */
	boolean needsListRefresh;

	private boolean retainingConfig;

	/**
	 * Saves the current scroll position during a configuration change.
	 */
	private Parcelable savedListState;

	/**
	 * Null until the options menu is created, and whenever the refresh item is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while there was no menu item to show it in;
	 * onCreateOptionsMenu honours it and the saved state carries it over.
	 */
	private boolean refreshProgressShown;
	/**
	 * Whether the refresh item is kept in the options menu; true whenever the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to adapter positions to get playlist indexes, both on click and in the context menu.
	 */
	private int listOffset; // Offset added to list positions

	boolean tablet;
	/**
	 * Flips on each run of the progress ticker while paused, so the elapsed time blinks.
	 */
	boolean blinkVisible;

	/**
	 * Null until the connection reports the bound service and again after onDestroy; every use
	 * checks for null first.
	 */
	AudioService audioService;
	private Radio102520$AudioServiceReceiver audioServiceReceiver;

	private Radio102520$SetRingtoneReceiver setRingtoneReceiver;
	private Radio102520$PlaylistManagerReceiver playlistManagerReceiver;

	boolean cacheBound;
	/**
	 * May be null, in which case cache operations fall back to sending intents to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask13 loadTask;
	PlaylistLoader trackRequest;

	private TextView trackTitleView;
	private ImageView frostingView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Toast toast = null;

	/**
	 * bindingStarted blocks a second bindService from onStart while a bind is pending; onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindingStarted = false;

	/**
	 * These four flags decide which context menu entries are added and acted on; with these values
	 * only sharing is offered.
	 */
	private boolean ringtoneAllowed = false;

	private boolean notificationAllowed = false;

	private boolean alarmAllowed = false;

	private boolean shareAllowed = true;

	private boolean shareProviderEnabled = false;

	/**
	 * Created on the main thread, so posted runnables report track info results on the UI thread
	 * after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Read from the default display in onCreate; -1 means it could not be read.
	 */
	private int displayRotation = -1; // Undefined

	/**
	 * Kept in step by setTrackTitle, saved across recreation and compared with the "no track"
	 * message by AudioServiceReceiver.
	 */
	String statusText; // Use this to avoid calling getText() too much

	private ServiceConnection audioConnection = new AudioServiceConnection9(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection20(this);

	/**
	 * startBlinking and stopBlinking drive this ticker; stopBlinking also makes the elapsed time
	 * visible again.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable11(this));

	/**
	 * Posted on the elapsed time view one second after refreshPlaybackUi finds the service
	 * playing.
	 */
	Runnable progressRunnable = new RemoteProgressUpdater(this);

	/**
	 * Inflated when dialog 2 is created, then filled by onPrepareDialog and read for its scroll
	 * offset on save.
	 */
	View trackInfoView;
	/** Indicator for whether we are currently showing the track info dialog */
	boolean showingTrackInfo;
	/**
	 * The track info stored so we can reference it when recreating the dialog
	 */
	int trackInfoScrollY;
	/**
	 * These strings are written to the saved state, so the info dialog can be refilled after the
	 * activity is recreated.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Non-null while track info is being fetched; saved so a recreated activity reopens the fetch
	 * and loads the playlist with no age limit.
	 */
	AudioItem pendingTrackItem;

	/**
	 * Cancelled and cleared in onDestroy.
	 */
	TrackInfoTask fetchTask;

	/**
	 * Builds "title (artist, album, year)" from whichever parts are non-empty. For example title
	 * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)", then " " plus the URI if
	 * the item shows it. With no title it uses the URI alone, and with no item or URI an empty
	 * string. The text is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Needs mounted external storage, a playlist and a valid index. Live streams are refused, and
	 * the ringtone type 1 is refused on devices without telephony. Otherwise SetRingtoneService
	 * does the work. ringtoneType should be 1, 2 or 4, because the error toasts pass it to
	 * getRingtoneTypeName, which throws for any other value.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhone() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
						// The folder is sent along with the item, since item URIs can be relative
						// to the playlist folder.
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the playlist file, passing maxAgeMillis under the max age extra.
	 * The outcome returns as PLAYLIST_LOADED, which installs it, or PLAYLIST_NOT_LOADED, which
	 * starts an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.LOAD", null,
				this, Radio102520_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102520_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Use radio_controls as the playback controls.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated root keeps the id from its own layout instead of taking one
			// from the stub.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();

			// If inflation gives no view, the stub is hidden so it takes no space.
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView)v.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A parse failure is ignored, and the title keeps its layout color.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}

		// Buttons are found lazily and the activity is their click listener; onClick dispatches on
		// the view id.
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

		// Resolved only once, so the id survives later onCreate calls on the same instance.
		if (themeId == -1) themeId = MenuHelper.getThemeId(this);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			MenuHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, bar, themeId);
		}

		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Semi-transparent background color
			frosting.setBackgroundColor(0x7f333333);
		}

		// Restore previous activity state, if any
		boolean flagRestore;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// True when an info fetch was pending or the info dialog was open. That makes
			// loadPlaylist below pass a max age of 0 instead of 24 hours.
			flagRestore = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// The key name differs from the field; onSaveInstanceState writes the same key.
			refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			flagRestore = false;
		}

		// Load list data if possible
		needsListRefresh = false;
		// While the manager is already loading or expanding, no second request is sent; its
		// broadcast will deliver the playlist. Expandability is computed only on a fresh start,
		// since a restore already read it.
		if (Radio102520_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio102520_track_types,
						R.array.Radio102520_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio102520_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else // Playlist Manager not working
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio102520_track_types,
					R.array.Radio102520_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Load the playlist in the background
				loadPlaylist(flagRestore ? 0 : (24 * 3600000)); // 24h
			} else {
				// Build the playlist directly from the resources
				playlist = new PlaylistExpander(this)
				.setName("Radio102520/radio_playlist_476806_491009_102520")
				.setTracks(this,
						R.array.Radio102520_track_files,
						R.array.Radio102520_track_titles,
						R.array.Radio102520_track_descriptions,
						R.array.Radio102520_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				// The playlist exists right away here, so the list is bound now instead of waiting
				// for a broadcast.
				refreshListAdapter(listView);
			}
		}

		// Volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	/**
	 * Binds the service, registers the three receivers and refreshes the playback UI. The UI
	 * refresh does nothing until audioService is set.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Ensure service is running (so it will persist once unbinds)
		if (!serviceConnected && !bindingStarted) {
			// Set before binding so that another onStart before the connection arrives does not
			// bind twice.
			bindingStarted = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					this, AudioService.class);
			// The same player type is sent when Play is pressed.
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if its field is null; onStop unregisters and nulls all
		// three, so start and stop stay balanced.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102520$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102520$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102520$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Runs only while the service plays this screen's playlist. A null title view marks the title
	 * as stale, and onStop and playTrackAt null it to force a reload. A position of -1 means there
	 * is none yet and shows "0:00", as does an inactive service.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int t = audioService.getPosition();
				if (t != -1) {
					setElapsedText(TimeFormatter.format(t));
				} else {
					setElapsedText("0:00");
				}
				// Only a playing service starts the one-second progress update; a paused one
				// leaves the ticker to blink the time.
				if (audioService.isPlaying() && timeCurrentView != null) {
					// Update timer every 1000ms
					timeCurrentView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setElapsedText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());

		}
	}

	/**
	 * Uses matches(), not identity, so a rebuilt playlist with the same content still counts as
	 * the one being played.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Save the list position and playlist state so they can be restored after restart
	 */
	private void savePlaybackPreferences() {
		// Stores the first visible row and its top pixel offset. For example row 5 with its top 30
		// px above the list edge is saved as 5 and -30, and setSelectionFromTop in
		// refreshListAdapter puts it back exactly.
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = (listItem == null ? 0 : listItem.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// The player state is stored by enum name next to the current index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Creates the adapter once and later only swaps its playlist, then restores the saved scroll
	 * position. When needsListRefresh is set and both playlist and service exist, it starts from
	 * track 0 if the service is idle, or stopped on a playlist that does not match this one. The
	 * flag stays pending until both exist.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102520));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If the 'refresh' flag is on, then we are going to (re)start playback
			// on the list and NOT attempt to resume where we left off before
			if (needsListRefresh && (playlist != null) && (audioService != null)) {
				boolean playlistChanged = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| ((audioService.isStopped()) && !playlistChanged)) {
					playTrackAt(0);
				}
				needsListRefresh = false;
			}

		}
	}

	/**
	 * Hands the given playlist to the audio service, taking over the current
	 * track and playback state of the service's playlist where it matches.
	 */
	void syncWithService(Playlist newPlaylist) {
		// When the playlists are different objects that match, the new one takes the service's
		// current index. If the service's index is -1 or points at another item, the current item
		// is searched by identity and then by URI. An index that is still invalid leaves the new
		// playlist's own index unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (servicePlaylist != newPlaylist) {
					// A playlist that does not match is not handed over, so the service keeps
					// playing what it has.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int serviceTrack = servicePlaylist.getCurrentIndex();
					if (serviceTrack == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(serviceTrack),
									audioService.getCurrentItem())) {
						// Look up the service's current item in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							serviceTrack = newPlaylist.indexOf(currentItem);
							if (serviceTrack == -1) {
								serviceTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							serviceTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceTrack)) {
						newPlaylist.setCurrentIndex(serviceTrack);
					}
				}
				// Copies the service state so the rows show the right state; a service with no
				// playlist skips this and takes the new one directly.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The playlist goes through the manager's static setter before the service starts, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.SAVE", null, this, Radio102520_PlaylistManager.class);
		String k = "Radio102520_playlist.json";
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", k);
		Radio102520_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102520_PlaylistManager.class);
		// Only a shell is built here: name, source, modes and owner, without tracks. The manager
		// fills it from the resource ids in the intent, saves it afterwards and reports
		// PLAYLIST_EXPANDED.
		Playlist p = new PlaylistExpander(this)
		.setName("Radio102520/radio_playlist_476806_491009_102520")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (p != null) {
			Radio102520_PlaylistManager.setPlaylist(p);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102520_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102520_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102520_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102520_track_types);
			String fn = "Radio102520_playlist.json";
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fn);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no shell could be built, the list is rebound to the existing playlist so the
			// screen is still usable.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshListAdapter(listView);
		}
	}

	/**
	 * With no refresh item yet the request is only recorded, and onCreateOptionsMenu shows the
	 * spinner later; once it is shown the record is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressShown = false;
		} else {
			refreshProgressShown = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressShown = false;
	}

	/**
	 * Returns the mode of this screen's playlist, else the service's mode, else SEQUENTIAL when
	 * neither is available.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Sets the mode on this screen's playlist and on the service's playlist, which can be
	 * different objects, then stores the enum name under PLAYLIST_MODE. Passing null or an empty
	 * message shows no toast, as the options menu does.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist p = (audioService == null ? null : audioService.getPlaylist());
		if (p != null) p.setPlaylistMode(mode);
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String k = "PLAYLIST_MODE";
				editor.putString(k, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Updates the service and this playlist, then stores the enum name under REPEAT_MODE in the
	 * same preferences file as the playlist mode.
	 */
	private void applyRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String k = "REPEAT_MODE";
				editor.putString(k, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * One Toast is reused, so a quick series of toggles replaces the shown text instead of
	 * queueing new toasts.
	 */
	private void showToast(String message) {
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

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing this playlist; if the service plays something else, Play
		// stays visible so it can take over.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when the cache service is not bound or the URI is empty; otherwise checks for the file
	 * at the path the cache service gives.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void setElapsedText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the codes used with SetRingtoneService: context menu groups 1, 2 and 3 send types 1, 2
	 * and 4.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case 1:
			name = getString(R.string.ringtone);
			break;
		case 2:
			name = getString(R.string.notification_sound);
			break;
		case 4:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	void setTrackTitle(String text) {
		// Stored even when the view is missing, so saved state and receiver checks still see the
		// latest title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/** Stops blinking the elapsed time and shows it again. */
	void stopBlinking() {
		// Makes the time visible again so it is not left hidden partway through a blink.
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts blinking the elapsed time. */
	void startBlinking() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedText("0:00");
	}

	void playFirstTrack() {
		playTrackAt(0);
	}

	/** Returns true unless the device has no telephony radio. */
	private boolean isPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Counts the device as a phone when no TelephonyManager is returned; only PHONE_TYPE_NONE
		// rules it out.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// The service is handed this playlist before the play intent, which names the
				// current index, or 0 with no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				// When the service plays this playlist, the service moves the track; otherwise
				// only the local index changes and the rows are redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each press cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF
				// when there is no playlist.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			// The item id holds the adapter position, so the offset turns it into a playlist
			// index; for example id 3 with offset 0 gives index 3. The group id picks the action.
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(position, 1);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(position, 2);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(position, 4);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent intent;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String text = buildNowPlayingText(track);
							String extraText = text.length() == 0
									? getString(R.string.listening_to, MenuHelper.getTitle(this, themeId))
									: text;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, extraText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						track.getType().isLiveStream();
						pendingTrackItem = track;
						// onPrepareDialog for dialog 3 starts the fetch for pendingTrackItem; the
						// result then fills the track info dialog.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// With the cache service bound it is called directly and break skips
							// the intent; otherwise an intent starts it. Both forms ask to
							// autoplay after download here, and not in group 12.
							audioCacheService.download(track.getUri(), false, true);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
						intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
						intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					// Resets the service's position when this is the current track, and clears
					// cached progress through the cache service. The rows are redrawn only if
					// something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(track.getUri());
							break;
						}
						Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups go to the superclass without setting handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Items are added with the raw adapter position as their id, and onContextItemSelected
		// adds the offset again.
		int position = adapterInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs the flag and a telephony device.
			if (ringtoneAllowed && isPhone()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids: 0 comes from DialogFactory, 2 is the track info dialog and 3 the progress shown
		// while info is fetched.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RemoteDialogOkReset(this))
					.setOnCancelListener(new RemoteDialogCancelReset(this))
					.create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RemoteDialogCancelTaskStopper(this));
		}	break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set. Each optional field shows its
			// heading, divider and text together when non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the scroll position once laid out
							scrollView.post(new RemoteScrollToLastRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams are queried by URI through RemoteInfoTask. Assets open a file
			// descriptor, for example folder "audio" and URI "a.mp3" give "audio/a.mp3", or the
			// URI alone with no folder. Other tracks go to FileInfoTask.
			AudioItem track = pendingTrackItem;
			if (track != null) {
				if (track.getType().isLiveStream()) {
					pendingTrackItem = track;
					ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, track);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					fetchTask = task;
					task.execute(new String[] { track.getUri() });
				} else {
					pendingTrackItem = track;
					RemoteInfoCallback callback = new RemoteInfoCallback(this, track);
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						fetchTask = task;
						try {
							String uri = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset can't be opened, the pending state is cleared before
							// the fallback is posted, so a later save does not restart the fetch.
							fetchTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new RemoteTrackLoader(this, track));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						fetchTask = task;
						task.execute(new String[] { track.getUri() });
					}
				}
			} else if (handler != null) {
				// Dialog 3 with no pending item posts the error runnable instead of starting a
				// task.
				handler.post(new RemoteTrackLoadError(this));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list scroll position
		if (savedListState != null) {
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// Saves the scroll position and playlist state on every pause.
		savePlaybackPreferences();
		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status expands again, and SAVED
		// reloads the file with a 24 hour limit of 86,400,000 ms; other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102520_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Update the playlist
		if (playlistExpandable && !Radio102520_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds only if connected, then clears both flags so the next onStart binds again.
		if (serviceConnected) {
			// Disconnect from the service without killing it.
			unbindService(audioConnection);
			serviceConnected = false;
			bindingStarted = false;
		}

		// Receivers are removed so no broadcast reaches a stopped activity; onStart creates fresh
		// ones.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again. A null title view also makes
		// refreshPlaybackUi rewrite the title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// Remove references to prevent leaks
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// First inflate and process share provider so that it is enabled or disabled
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is set up first and removed when the share provider is off.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Without a refresh action the item is removed and the field nulled, so
		// showRefreshProgress only records requests.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressShown) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Stop, refresh, share, the repeat items and goto set result. The shuffle items leave it
		// false, so they are still offered to MenuHelper and then the superclass.
		case R.id.stop: {
			final AudioService s = audioService;
			if (s != null) {
				Intent intent = new Intent(s.getStopAction(), null, this, s.getClass());
				startService(intent);
			}
			result = true;
		}	break;
		case R.id.refresh:
			// Saves the scroll position first so refreshListAdapter can restore it once the
			// expanded playlist arrives.
			savePlaybackPreferences();
			expandPlaylist();
			result = true;
			break;
		case R.id.share: {
			startActivity(createShareIntent());
			result = true;
		} break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
		} break;
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
		} break;
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		} break;
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		} break;
		}

		if (result || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	private Intent createShareIntent() {
		// An active service gives its now playing text, unless that is the "no track" message,
		// plus the item URI when shown. Otherwise the current playlist item is used. An empty
		// result falls back to the screen title.
		String extraText = "";
		if (audioService != null && audioService.isActive()) {
			String s = audioService.getNowPlayingText();
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
				extraText = getString(R.string.listening_to, s);
			}
			AudioItem i = audioService.getCurrentItem();
			if (i != null) {
				if (i.showsUri()) {
					if (extraText.length() > 0) extraText += " ";
					extraText += i.getUri();
				}
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					extraText = buildNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		if (extraText.length() == 0) {
			extraText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, extraText);
		return intent;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + listOffset;
		// Negative positions are ignored; the superclass still sees the click.
		if (trackPosition >= 0) playTrackAt(trackPosition);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Needs a list adapter set, since the item is read from the adapter at the same position. The
	 * service gets this playlist, auto-resume off and a play intent for the index. If not
	 * connected, the same intent also binds; otherwise the UI refreshes at once.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			// Start the service
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
			startService(intent);
			// Marks the title as stale so the next refreshPlaybackUi reads it again from the
			// service.
			trackTitleView = null;
			if (!serviceConnected) {
				bindingStarted = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore list scroll position
		super.onRestoreInstanceState(savedInstanceState);
		// Only stashed here; onResume applies it to the list view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match those read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);

		// Save list scroll position
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the info dialog is showing;
		// otherwise the key is left out, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle",trackInfoTitle);
		outState.putString("TrackInfoAlbum",trackInfoAlbum);
		outState.putString("TrackInfoArtist",trackInfoArtist);
		outState.putString("TrackInfoYear",trackInfoYear);
		outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
		outState.putString("TrackInfoDescription",trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

}
