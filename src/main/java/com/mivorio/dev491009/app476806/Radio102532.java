/*
 * Shows one radio playlist as a list with play, pause and stop controls and keeps the screen in
 * step with AudioService. onCreate restores saved state, then either builds the playlist from
 * resource arrays or asks the playlist manager to load it. onStart binds the service and registers
 * the receivers, and onStop saves, unbinds and unregisters. Results arrive later as broadcasts,
 * which the nested receivers turn into calls on the package-private fields and methods such as
 * playlist, audioService, syncAudioPlaylist and updateListAdapter. Any playlist sent to the
 * manager goes through its static current-playlist slot, so that slot is set right before each
 * EXPAND or SAVE request.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
 * List activity for one radio playlist. It binds to AudioService and registers its three receivers
 * in onStart, and releases all of them in onStop. The playlist is either built straight from
 * bundled resource arrays or loaded, expanded and saved through Radio102532_PlaylistManager. Its
 * helper classes (service connections, runnables, dialog listeners, track-info callbacks) reach
 * the package-private members below.
 */
public class Radio102532 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on these same values.
	 */
	private static final int
			DIALOG_ALERT = 0,
			DIALOG_TRACK_INFO = 2,
			DIALOG_GET_TRACK_INFO = 3;

	/**
	 * The key names the playlist built here (its folder, "Radio102532", holds the bundled assets).
	 * The filename must be the same in the LOAD, SAVE and EXPAND intents so they all work on one
	 * stored file.
	 */
	private static final String
			PLAYLIST_KEY = "Radio102532/radio_playlist_476806_491009_102532",
			PLAYLIST_FILENAME = "Radio102532_playlist.json";

	/**
	 * Bundle key for the title text kept in statusText, written in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Key for the repeat mode in the named preferences file that setRepeatMode writes. The
	 * playlist mode sits beside it under PLAYLIST_MODE.
	 */
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Static, so every instance of this screen shares one ThemeHelper. It is used only in onCreate
	 * to look up the button_grid resource id.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Handles playback state, position, now-playing text, track and error broadcasts from
	 * AudioService. It is non-null only while registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Handles the outcome of a setAsRingtone request, in the form of RINGTONE_SET or ERROR.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Handles LOAD, SAVE and EXPAND results from Radio102532_PlaylistManager and swaps in the
	 * playlist they carry.
	 */
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * The station's index; -1 until onCreate asks MenuHelper for it.
	 */
	int themeIndex = -1;

	/**
	 * The default play mode from the preferences, read in onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again whenever
	 * needRefreshAction removes it. While it is null, showRefreshProgress only records the
	 * request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Found in onCreate. updatePlayPauseButtons repeats the lookup while a button field is still
	 * null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Cached title view. playTrack and onStop set it to null, so the next setTrackTitle looks it
	 * up again and updateNowPlayingUi knows it must fetch the title.
	 */
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setCurrentTimeText. updateNowPlayingUi posts positionUpdater on this
	 * view, so no updates are scheduled while it is null.
	 */
	TextView currentTimeView;
	/**
	 * Looked up only in the Stopped branch of AudioServiceReceiver. Elsewhere it is used only if
	 * already set, and onStop clears it.
	 */
	SeekBar seekBar;
	/**
	 * Created on the first showToast call and reused afterwards.
	 */
	private Toast toast = null;

	/**
	 * Each flag gates both adding its context-menu entry and acting on it in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	/**
	 * Of the four context actions, only share starts enabled.
	 */
	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item from the action bar.
	 */
	private boolean shareMenuEnabled = false;

	/** Whether or not we're bound to AudioService */
	boolean serviceBound = false;

	/** Whether or not we're currently trying to bind to AudioService */
	private boolean bindRequested = false;

	/**
	 * Set by the audio service connection once bound, and cleared only in onDestroy. Almost every
	 * control checks it for null because clicks can arrive before the binding completes.
	 */
	AudioService audioService;

	/** Set by the cache service connection while the cache service is bound. */
	boolean cacheBound;
	/**
	 * isCached uses it to map a track URI to its cache file path. While it is null, no track
	 * counts as cached.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Null until onCreate builds it from resources or a LOADED or EXPANDED broadcast arrives.
	 * PlaylistManagerReceiver replaces it with the manager's current playlist.
	 */
	Playlist playlist;

	/**
	 * One-shot request, consumed by updateListAdapter once a playlist and the audio service are
	 * both available.
	 */
	boolean pendingPlaylistSync;

	/** The blink state of the elapsed time while paused. */
	boolean blinkVisible;

	/**
	 * True while the track-info dialog is up. It is saved across recreation, lets onPrepareDialog
	 * fill the dialog, and lets onSaveInstanceState store the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * The lookup that onPrepareDialog starts for DIALOG_GET_TRACK_INFO. onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Set from the context menu and saved as GettingTrackInfo. A non-null value after recreation
	 * makes onCreate load the stored playlist with no age limit.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Last text given to setTrackTitle. AudioServiceReceiver compares it with the no_track string
	 * before blanking the title.
	 */
	String statusText;

	/**
	 * These strings fill DIALOG_TRACK_INFO, and each is saved in onSaveInstanceState so the dialog
	 * can be rebuilt after recreation. An empty value hides its section.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Fills the description section of the dialog and is saved under the TrackInfoDescription key.
	 */
	String trackInfoArtUrl;

	/**
	 * Scroll offset of the track-info dialog, saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Inflated by onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog and showInfoSection find
	 * their views inside it, and onSaveInstanceState reads the scroll offset from it.
	 */
	private View trackInfoView;

	/**
	 * ListView state taken from onRestoreInstanceState and applied once in onResume, which then
	 * clears it.
	 */
	private Parcelable listState;

	/**
	 * Set when progress should be shown but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu replays it. Saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; true only for playlists that go
	 * through the playlist manager.
	 */
	private boolean needRefreshAction;

	/**
	 * True when the playlist is handled by the playlist manager. It enables the refresh flow, the
	 * save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Created with the activity on the UI thread, so runnables posted from onPrepareDialog run on
	 * that thread after the current call returns.
	 */
	private final Handler uiHandler = new Handler();

	/** The cache check over the playlist's entries; cancelled in onStop. */
	AltPlaylistCacheSyncTask cacheTask;

	/**
	 * One connection object serves every bind: onStart and playTrack both pass it, and onStop
	 * unbinds it.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection12(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection25(this);

	/** Blinks the elapsed time while playback is paused. */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable14(this));

	/**
	 * updateNowPlayingUi posts this on currentTimeView with a 1000 ms delay while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdater10(this);

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and phone service for TYPE_RINGTONE only. The first check that fails shows a
	 * toast and stops.
	 */
	private void setAsRingtone(int position, int type) {
		// getExternalStorageState returns MEDIA_MOUNTED only for storage that is both readable and
		// writable, so a read-only mount ends in the last toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position gives null instead of an exception, which leads to the
				// could-not-get-item toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getTypeLabel names the kind of sound in the toast; for example,
						// TYPE_ALARM inserts the alarm_sound text.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						// Only ringtones need a phone. Notification and alarm sounds are still
						// allowed on a device without telephony.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The outcome comes back as RINGTONE_SET or ERROR broadcasts.
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						// The playlist folder travels with the item because asset items are stored
						// relative to it, as the asset path in onPrepareDialog also shows.
						setRingtone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
						setRingtone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtone);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Every failed check ends in a LENGTH_LONG toast, and no request is sent.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Throws IllegalArgumentException for anything other than RINGTONE, NOTIFICATION or ALARM.
	 */
	private String getTypeLabel(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				// All callers in this class pass one of the three constants above.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * A missing TelephonyManager counts as having phone service.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE marks a device without telephony, which setAsRingtone then answers with
		// the wifi toast for ringtones.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Asks the playlist manager to load the stored playlist file. The result arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass 86400000 (24 hours) or 0.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The action string belongs to this playlist's manager. The receiver registered in onStart
		// listens for the broadcasts that match it.
		Intent load = new Intent("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.action.LOAD", null, this, Radio102532_PlaylistManager.class);
		load.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager checks the stored file against this age. A PLAYLIST_NOT_LOADED reply sends
		// PlaylistManagerReceiver into expandPlaylist.
		load.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}

	/**
	 * Builds a fresh playlist and asks the playlist manager to fill it from the resource arrays and
	 * save it. The result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102532_PlaylistManager.class);
		// The builder gets no tracks here; the manager fills them from the four arrays in the
		// extras. The current playlist mode carries over, so a refresh keeps shuffle, while repeat
		// always starts as OFF.
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setName(PLAYLIST_KEY)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		// When build returns null, no request goes out and the list is redrawn with the playlist
		// it already has.
		if (expandedPlaylist != null) {
			// The playlist goes through the manager's static slot, so it is set before
			// startService.
			Radio102532_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			// These are the same four arrays that onCreate passes to setTracks for a playlist that
			// needs no manager.
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102532_track_files);
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102532_track_titles);
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102532_track_descriptions);
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102532_track_types);
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// With this flag the manager writes PLAYLIST_FILENAME itself, so no separate
			// savePlaylist follows an expansion.
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast calls
			// hideRefreshProgress, or until onStop clears it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Passing the list view still restores the saved scroll position and runs a pending
			// sync if the service is bound.
			updateListAdapter(getListView());
		}
	}

	/**
	 * The playlist goes through the manager's static slot, set before the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.action.SAVE", null, this, Radio102532_PlaylistManager.class);
		save.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Sets the slot to this screen's playlist as it is now, which may be null.
		Radio102532_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. A null
	 * listView makes this a no-op.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// The adapter receives the playlist reference even when that reference is still
				// null.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102532));
			} else {
				((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);
			}

			// Restores the first visible row and its offset saved by saveListState.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 and 0 put the list at the top when nothing was saved.
				listView.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
			}

			// Starts track 0 when the service has no track, or is paused on another playlist. The
			// flag is cleared only here, so without a bound service the request waits.
			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Example: an idle service starts track 0. A service paused on this playlist
				// starts nothing, so the user can resume. A playing service starts nothing,
				// whichever list it is on.
				if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				// Also cleared when neither condition started playback, so a later call never
				// replays the request.
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Hands activePlaylist to the service. When the service holds a different list with the same
	 * contents, it first carries the playing track's position over.
	 */
	void syncAudioPlaylist(Playlist activePlaylist) {
		// PlaylistManagerReceiver calls this right after a new playlist arrives, before
		// updateListAdapter redraws the rows.
		if (audioService != null && activePlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				// Same list object as the one handed over: its index is already right, so only the
				// playback state is copied. A different, unrelated list in the service is left alone.
				if (audioPlaylist != activePlaylist) {
					if (!audioPlaylist.matches(activePlaylist)) {
						return;
					}

					int newTrackIndex = -1;
					// -1 means the service's playlist has no current index.
					int currentIndex = audioPlaylist.getCurrentIndex();
					// The search runs when there is no current index or when the service's current
					// entry is not the item actually playing. Otherwise the index carries over
					// unchanged.
					if (currentIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Searches by item first, then by URI, so an entry that indexOf misses
							// can still be found. Example: the playing item's URI sits at index 5
							// of the new list, which gives 5.
							newTrackIndex = activePlaylist.indexOf(currentItem);
							if (newTrackIndex == -1) {
								newTrackIndex = activePlaylist.indexOfUri(currentItem.getUri());
							}
						}
					} else {
						newTrackIndex = currentIndex;
					}

					// When both searches return -1, isValidIndex fails and the new list keeps its
					// own index.
					if (activePlaylist.isValidIndex(newTrackIndex)) {
						activePlaylist.setCurrentIndex(newTrackIndex);
					}
				}
				// The state is copied for a matching list and for the same object alike. An
				// unrelated list returned earlier without reaching this line.
				activePlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no playlist yet. activePlaylist is then handed
			// over with its own index and state.
			audioService.setPlaylist(activePlaylist);
			// Every setPlaylist call in this class is followed by refresh.
			audioService.refresh();
		}
	}

	/**
	 * The mode goes to this screen's playlist and to the service's playlist so they never
	 * disagree, and is kept in the preferences.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		// A named preferences file rather than getPreferences, so other components that open the
		// same name can read these modes.
		SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes the value before it returns, on the calling thread.
				editor.commit();
			}
		}
		// onOptionsItemSelected passes null, which showToast ignores, so only the indicator taps
		// in onClick produce a toast.
		showToast(msg);
	}

	/**
	 * Same pattern as setPlaylistMode: service, local playlist, then the preferences.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		// Unlike setPlaylistMode, the service receives the mode through its own setter instead of
		// through its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		showToast(msg);
	}

	/**
	 * Checks the local playlist first, then the service, then falls back to SEQUENTIAL.
	 * expandPlaylist and PlaylistManagerReceiver read it so a playlist swap keeps the mode.
	 */
	final PlaylistMode getPlaylistMode() {
		if (playlist != null) {
			return playlist.getPlaylistMode();
		}
		return audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * Reads only the local playlist. Without one it returns OFF, so the next tap of the repeat box
	 * selects ONE_TRACK.
	 */
	private RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	/**
	 * Null or empty messages are ignored. A single Toast is reused, so rapid messages replace
	 * each other.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				// Created with empty text and filled by setText, so one toast can carry any
				// message.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
	 * service is on this screen's playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Example: while the service plays another screen's playlist, isPlayingActive is false and
		// this screen shows play.
		boolean isPlayingActive = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlayingActive ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlayingActive ? View.VISIBLE : View.GONE);
		}
	}

	/** Whether the given track has a cached copy on disk. */
	final boolean isCached(String uri) {
		// Returns false for a missing service or an empty URI before touching the disk. Otherwise
		// exists checks the file the cache service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Makes trackIndex current and asks AudioService to play it, binding first if needed.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			// Set before the service gets the playlist, so the list and the service both point at
			// trackIndex.
			playlist.setCurrentIndex(trackIndex);
		}

		// Taken from the adapter, so a position from onListItemClick maps directly to the row
		// shown. This line needs the adapter to exist.
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
		// Without a bound service nothing plays, but the index change above still stands.
		if (selectedItem != null && audioService != null) {
			// The same hand-over as the play button in onClick, except that the track index comes
			// from the click.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
			// startService runs first so the play request reaches the service even while the bind
			// below is still pending.
			startService(intent);
			// Cleared so updateNowPlayingUi looks the view up again and refreshes the title.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// The play intent also serves as the bind intent. bindRequested stops onStart from
				// starting a second bind.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Also keeps the text in statusText so onSaveInstanceState can restore it after recreation.
	 */
	void setTrackTitle(String title) {
		// Stored before the view lookup, so the text survives even when the view is not found.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist.
	 */
	final void updateNowPlayingUi() {
		// Returns without change when the service is missing or playing another list, which leaves
		// this screen's controls as they were.
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// Fetches the title only when the view was cleared, as playTrack and onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// A position of -1 is shown as 0:00, and any other value goes through
				// TimeFormatter.format.
				int position = audioService.getPosition();
				setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				// The elapsed time is updated each second while playing.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				// A service on this playlist with no current track shows 0:00 but still updates
				// the buttons below.
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Stops the paused-state blinking and leaves the elapsed time visible.
	 */
	void stopBlinking() {
		// Stopping the ticker alone could leave the time hidden mid-blink, so the view is made
		// visible again.
		progressTicker.stop();
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the first visible row and its pixel offset for updateListAdapter.
	 */
	private void saveListState() {
		ListView listView = getListView();
		// The first visible row, or null for an empty list; a null row stores a top of 0.
		View firstChild = listView.getChildAt(0);
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Example: row 12 at the top, shifted 30 pixels up, stores listIndex 12 and
				// listTop -30, which setSelectionFromTop later replays.
				editor.putInt("listIndex", listView.getFirstVisiblePosition());
				editor.putInt("listTop", firstChild == null ? 0 : firstChild.getTop());
				if (playlist != null) {
					// Stored only when a playlist exists, beside the scroll position.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * A plain-text share of the now-playing text and URI, else of the playlist's current item,
	 * else of the station's name.
	 */
	private Intent createShareIntent() {
		// Starts empty, and each branch that finds nothing leaves it empty for the station-name
		// fallback below.
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as if it were a title.
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			// showsUri decides whether an item's URI appears in shared text, both here and in
			// describeTrack.
			if (currentItem != null && currentItem.showsUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Reached only when the service has no current track. describeTrack already wraps its
			// text in listening_to.
			listeningTo = describeTrack(playlist.getCurrentItem());
		}
		if (listeningTo.length() == 0) {
			// Example: with nothing playing and no current index, the text is listening_to filled
			// with the station title for themeIndex.
			listeningTo = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));
		}
		return createShareIntent(listeningTo);
	}

	private static Intent createShareIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Example: title "Song", album "A", year "1999" gives "Song (A, 1999)", followed by " " and the
	 * URI when the item shows it; without a title only the URI. Wrapped in listening_to.
	 */
	private String describeTrack(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String details = "";
				// The parts go in the order album, artist, year, and null or empty ones are
				// skipped. Example: title "Song" with only artist "B" gives "Song (B)".
				String[] parts = { item.getAlbum(), item.getArtist(), item.getYear() };
				for (String part : parts) {
					if (part != null && part.length() > 0) {
						details += (details.length() > 0 ? ", " : "") + part;
					}
				}
				if (details.length() > 0) {
					label += " (" + details + ")";
				}
				if (item.showsUri()) {
					label += " " + item.getUri();
				}
			} else {
				// Example: an untitled item with URI U gives a label of U, and a null URI gives an
				// empty label.
				String uri = item.getUri();
				label = uri != null ? uri : "";
			}
		}
		// A null item still produces listening_to, with an empty label.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Before the menu exists there is no item to show progress in, so the request is remembered
	 * and applied in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared because the request is now showing and needs no replay.
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even when no menu item exists, so a deferred request is dropped and
		// onCreateOptionsMenu will not replay it.
		refreshInProgress = false;
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			// Hands this playlist to the service and resumes at its current index.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Sends 0 when there is no playlist. A playlist with no current index passes its
				// own -1.
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null) {
				audioService.setAutoResume(false);
				// Pause and stop differ only in the action string; both go to the same service
				// class.
				String action = id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction();
				startService(new Intent(action, null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// On this screen's playlist prev and next go to the service; otherwise only the local
			// selection moves.
			if (isServicePlayingPlaylist()) {
				// isServicePlayingPlaylist already proved audioService non-null here.
				String action = id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction();
				startService(new Intent(action, null, this, audioService.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					// Only the local current index moves; nothing starts playing.
					playlist.moveToPrevious();
				} else {
					playlist.moveToNext(AdvanceReason.MANUAL);
				}
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					// Redraws the rows after the index change.
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL counts as shuffle on, so the tap switches it back to
			// SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; any other value also goes to
			// OFF.
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	/**
	 * The menu item id is the list position and the group id picks the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The item id is the list position that onCreateContextMenu stored.
		int index = menuItem.getItemId();
		// Looked up before the switch, but only the share and track-info groups use it. The
		// ringtone groups check the index again inside setAsRingtone.
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		switch (menuItem.getGroupId()) {
			// Groups 1 to 3 return true even when their flag is false, so the selection is
			// consumed either way.
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case 4:
				if (shareAllowed) {
					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} else if (item == null) {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else {
						startActivity(createShareIntent(describeTrack(item)));
					}
				}
				return true;
			// A null item consumes the selection without opening any dialog.
			case 6:
				if (item != null) {
					// Kept so onPrepareDialog for DIALOG_GET_TRACK_INFO knows which item to query.
					pendingTrackItem = item;
					showDialog(DIALOG_GET_TRACK_INFO);
				}
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
	}

	/**
	 * Controls are inflated before the buttons are looked up. Saved state is restored before the
	 * playlist load, because it decides the load's max age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the ViewStub and the buttons are looked up.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep their own root id instead of taking the stub's
			// id.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			TextView titleView = (TextView)controls.findViewById(R.id.track_title);
			if (titleView != null) {
				try {
					titleView.setTextColor(ColorParser.parse("#bebebe"));
				} catch (IllegalArgumentException e) { /* keeps the default color */ }
			}
		}

		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// On a fresh instance themeIndex is still -1, so MenuHelper supplies it here before the
		// action bar is themed.
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu with an
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// A pending or open track-info dialog makes the load below accept a file of any age.
		boolean haveTrackToShow = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			haveTrackToShow = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			// Restored into trackInfoArtUrl because onSaveInstanceState writes that field under
			// this key.
			trackInfoArtUrl = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				// setTrackTitle also looks up the title view, so the restored text appears at
				// once.
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Starts cleared, so no updateListAdapter call from onCreate starts playback.
		pendingPlaylistSync = false;
		// If the manager is already loading, for example after a rotation, no second request is
		// started.
		if (!Radio102532_PlaylistManager.isLoadingOrExpanding(this)) {
			// isExpandable inspects the track types and files arrays. A false result means bundled
			// assets only, which are built below without the manager.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102532_track_types, R.array.Radio102532_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a fresh start passes 86400000, one day. Recreation while a track-info
				// lookup or dialog is pending passes 0.
				loadPlaylist(!haveTrackToShow ? 86400000L : 0L);
			} else {
				// Only bundled assets: built right here from the resource arrays.
				playlist = new PlaylistExpander(this)
					.setName(PLAYLIST_KEY)
					.setTracks(this,
						R.array.Radio102532_track_files,
						R.array.Radio102532_track_titles,
						R.array.Radio102532_track_descriptions,
						R.array.Radio102532_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				// This path fills the list at once, with no broadcast round trip.
				updateListAdapter(listView);
			}
		} else {
			// With saved state, the restored playlistExpandable and needRefreshAction are kept. A
			// fresh instance computes them here instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102532_track_types, R.array.Radio102532_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion in progress shows the spinner; a running load does not.
			if (Radio102532_PlaylistManager.isExpanding(this)) {
				// The menu does not exist yet, so this only sets refreshInProgress for
				// onCreateOptionsMenu to replay.
				showRefreshProgress();
			}
		}

		// The volume keys on this screen then adjust music volume, even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);

		// Each entry stores the list position as its item id.
		int position = ((AdapterView.AdapterContextMenuInfo)info).position;
		// An invalid position adds no entries, so the menu shows no actions.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Added only for a real item. Group 6 leads to the track-info case of
				// onContextItemSelected.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs phone service, the same check that setAsRingtone
			// makes.
			if (ringtoneAllowed && hasPhoneService()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once per id. Later showDialog calls reuse the dialog, and only onPrepareDialog runs
		// again.
		switch (id) {
			case DIALOG_ALERT:
				return DialogFactory.create(this);
			case DIALOG_TRACK_INFO:
				// Replaced every time the dialog is created, so onPrepareDialog fills the view of
				// the live dialog.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener6(this))
					.setOnCancelListener(new DismissCancelListener2(this))
					.create();
			case DIALOG_GET_TRACK_INFO:
				// Indeterminate, and cancelling it is handled by CancelTaskListener6.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener6(this));
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * The share item stays only when shareMenuEnabled is true. The refresh item stays only when
	 * needRefreshAction is true, and any progress deferred by showRefreshProgress is replayed on
	 * it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		// radio_list_options_menu is inflated first, so its items come before those of
		// default_options_menu.
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The provider gets the share intent built now. Nothing in this class updates it
				// until the menu is created again.
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				// Replays a request made before the menu existed, for example from onCreate or
				// restored state.
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			// refreshMenuItem stays null here, so later progress requests are only recorded.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task and drops the reference to the service.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding is left to onStop; here only the references are dropped.
		pendingTrackItem = null;
		audioService = null;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative positions do not start playback, but the superclass still receives the click.
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.refresh:
				// The scroll position is saved first so updateListAdapter can restore it after the
				// expansion.
				saveListState();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(createShareIntent());
				break;
			case R.id.shuffle_mode_on:
				// A null message makes these menu choices silent.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				setRepeatMode(RepeatMode.OFF, null);
				break;
			case R.id.repeat_mode_single:
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				break;
			case R.id.repeat_mode_all:
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				break;
			case R.id.goto_current_track:
				// This item only shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
				break;
		}
		// Unhandled items go to MenuHelper first, then to the superclass.
		return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause so a later updateListAdapter can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so updateListAdapter can restore the position whenever the list is
		// refilled.
		saveListState();
	}

	/**
	 * Fills DIALOG_TRACK_INFO from the track-info fields, or starts the lookup for
	 * DIALOG_GET_TRACK_INFO.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO:
				// Without showingTrackInfo the dialog keeps whatever it showed last.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						// An empty or null title shows the track_has_no_title text instead of
						// hiding the row.
						titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					// Each section hides its heading, divider line and text together when empty.
					showInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
					showInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
					showInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
					showInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
					// The saved scroll offset is applied only when the description section is
					// shown.
					if (showInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoArtUrl)) {
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after the dialog has laid out its
							// content.
							scrollView.post(new ScrollRunnable8(this, scrollView));
						}
					}
				}
				break;
			case DIALOG_GET_TRACK_INFO:
				AudioItem item = pendingTrackItem;
				if (item == null) {
					// Posted, so it runs after onPrepareDialog returns.
					uiHandler.post(new UnableToGetInfoRunnable2(this));
				} else if (item.getType().isLiveStream()) {
					// A live stream is asked for its status and the title playing now.
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new MetadataLoadCallback(this, item));
					// Kept in trackInfoTask so onDestroy can cancel it.
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(item.getUri());
				} else if (item.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(new TrackInfoCallback8(this, item));
					trackInfoTask = assetInfoTask;
					try {
						// Assets lie in the playlist's folder.
						String folder = playlist != null ? playlist.getFolder() : null;
						// Example: folder "Radio102532" and URI "a.mp3" give "Radio102532/a.mp3";
						// an empty or missing folder leaves the URI alone.
						String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
						// openFd throws for a missing asset and also for one stored compressed,
						// which leads to the catch below.
						assetInfoTask.execute(getAssets().openFd(path));
					} catch (IOException e) {
						// An asset that cannot be opened still shows its title and description.
						trackInfoTask = null;
						pendingTrackItem = null;
						uiHandler.post(new ShowTrackInfoRunnable2(this, item));
					}
				} else {
					FileInfoTask fileInfoTask = new FileInfoTask(new TrackInfoCallback8(this, item));
					trackInfoTask = fileInfoTask;
					// Any item that is neither a live stream nor an asset is read as a file from
					// its URI.
					fileInfoTask.execute(item.getUri());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the section's heading, line and text when text is not empty, else hides them.
	 * Returns whether it is shown.
	 */
	private boolean showInfoSection(int headingId, int lineId, int textId, String text) {
		// Example: null or "" hides the section, and "1999" shows it with that text.
		boolean show = text != null && text.length() > 0;
		int visibility = show ? View.VISIBLE : View.GONE;
		// trackInfoView must be non-null here; onPrepareDialog checks it before calling.
		View heading = trackInfoView.findViewById(headingId);
		if (heading != null) {
			heading.setVisibility(visibility);
		}
		View line = trackInfoView.findViewById(lineId);
		if (line != null) {
			line.setVisibility(visibility);
		}
		TextView textView = (TextView)trackInfoView.findViewById(textId);
		if (textView != null) {
			if (show) {
				// A hidden text view keeps its old text; only a shown one is updated.
				textView.setText(text);
			}
			textView.setVisibility(visibility);
		}
		return show;
	}

	/**
	 * Returning to the screen refreshes the playlist: it is expanded again after an expansion, or
	 * reloaded with a 24-hour max age after a save.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityTracker.onRestart();
		if (playlistExpandable) {
			// Any other status leaves the current playlist as it is.
			PlaylistStatus status = Radio102532_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// A reload older than a day comes back as PLAYLIST_NOT_LOADED and leads to an
				// expansion.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		// Held until onResume, which runs after onRestoreInstanceState.
		listState = saved.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, after the adapter is set.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		// The state is also kept in listState, not only written to the bundle.
		listState = getListView().onSaveInstanceState();
		toSave.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			// Written only while a lookup is pending. onCreate reads a missing key back as null.
			toSave.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		toSave.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while it is shown.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// Refreshed from the live view, so the saved value matches the dialog as it is
				// now.
				trackInfoScrollY = view.getScrollY();
				toSave.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		toSave.putString("TrackInfoTitle", trackInfoTitle);
		toSave.putString("TrackInfoAlbum", trackInfoAlbum);
		toSave.putString("TrackInfoArtist", trackInfoArtist);
		toSave.putString("TrackInfoYear", trackInfoYear);
		toSave.putString("TrackInfoShoutcast", trackInfoShoutcast);
		toSave.putString("TrackInfoDescription", trackInfoArtUrl);
		// Lets a spinner that was deferred or shown survive recreation through
		// onCreateOptionsMenu.
		toSave.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		toSave.putBoolean("NeedRefreshAction", needRefreshAction);
		toSave.putBoolean("PlaylistIsExpandable", playlistExpandable);
		toSave.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Read on every start, so a changed preference applies the next time the screen becomes
		// visible.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// bindRequested stops a second bind while one is pending. onStop resets both flags after
		// unbinding.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null and unregistered in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, filter);
		}

		// After a restart audioService is still set, since only onDestroy clears it, so the
		// controls refresh at once. On a first start it is null and this does nothing.
		updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only when the manager is idle, so the save does not overlap a running expansion.
		if (playlistExpandable && !Radio102532_PlaylistManager.isSavingOrExpanding(this)) {
			// Sends this screen's playlist through the manager's static slot.
			savePlaylist();
		}

		if (cacheTask != null) {
			// Cancelled and dropped so the cache check does not outlive the visible screen.
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound) {
			// Unbinds only when bound, and clears both flags so the next onStart binds again.
			unbindService(audioConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// Only the ticker stops here; stopBlinking would also make the time visible.
		progressTicker.stop();

		// Drops any spinner that is shown or deferred, so none survives into the next start.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	/**
	 * Updates the screen from AudioService broadcasts, only while the service plays this screen's
	 * playlist.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The receiver holds the activity, and onStop unregisters it before the activity goes
		 * away.
		 */
		final Radio102532 radio;

		AudioServiceReceiver(Radio102532 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts about another screen's playlist are ignored entirely, errors included.
			if (!radio.isServicePlayingPlaylist()) {
				return;
			}
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				// valueOf throws for a missing or unknown state.
				PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE"));
				switch (state) {
					case Preparing:
						if (radio.audioService != null) {
							// Preparing shows the now-playing text before any audio starts.
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						// The button flips to pause as soon as preparation begins.
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setCurrentTimeText("0:00");
						break;
					case Playing:
						radio.updateNowPlayingUi();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
					case Paused:
						// Shows play while paused; the elapsed time keeps its last value.
						radio.updatePlayPauseButtons(false);
						// While paused, the elapsed time blinks.
						radio.progressTicker.start();
						break;
					case Stopped:
						if (radio.seekBar == null) {
							// Looked up here if missing, so a stop always resets the seek bar when
							// it exists.
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setCurrentTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						radio.stopBlinking();
						// The title is blanked unless it already shows the "no track" text.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Rows redraw after every state change so the playing marker follows the service.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// Defaults to 0 when the extra is missing, which shows 0:00.
				int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(position);
				}
				radio.setCurrentTimeText(TimeFormatter.format(position));
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// Empty text shows as "no track"; while stopped other text is blanked unless the
				// title already reads "no track".
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					text = "";
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (error != null) {
					// A null message leaves the title unchanged.
					radio.setTrackTitle(error);
				}
			}
		}
	}

	/**
	 * Registered for both ringtone broadcasts; neither leads to any update here.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio102532 radio;

		SetRingtoneReceiver(Radio102532 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Applies the playlist manager's results. LOADED and EXPANDED swap in the manager's current
	 * playlist; NOT_LOADED expands the resource arrays again.
	 */
	static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio102532 radio;

		PlaylistManagerReceiver(Radio102532 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
					|| "com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// endsWith tells apart the two actions accepted above.
				boolean expanded = action.endsWith("PLAYLIST_EXPANDED");
				// Evaluated before radio.playlist is replaced: the service has no playlist or
				// holds this screen's previous one.
				boolean setPlaylist = radio.audioService != null
						&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				// Read before the swap, so the new playlist inherits the mode from the old
				// playlist or from the service.
				PlaylistMode playlistMode = radio.getPlaylistMode();
				// The manager's static slot holds the playlist it loaded or expanded. Null skips
				// every update except the spinner.
				Playlist playlist = Radio102532_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					// Repeat always restarts at OFF after a load or expansion, whatever the stored
					// file held.
					radio.playlist.setRepeatMode(RepeatMode.OFF);
					radio.playlist.setPlaylistMode(playlistMode);
					// Runs before the adapter update and before the hand-over below, so the
					// playing index carries over while the service still holds its old list.
					radio.syncAudioPlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					if (!expanded) {
						// Saved again right after loading, which renews the file's age.
						radio.savePlaylist();
					}
					if (setPlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						// Reached only when setPlaylist was true, which was decided against the
						// old playlist.
						radio.audioService.refresh();
					}
					if (!expanded) {
						// Only after a load, since loads arrive when the screen starts or returns
						// rather than on a refresh.
						radio.updateNowPlayingUi();
						// A paused service keeps the elapsed time blinking.
						if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
							// Restarts the blink that onStop stopped, now that the service is
							// known to be paused on this list.
							radio.progressTicker.start();
						}
					}
				}
				// Runs even when the slot was null, so a failed expansion never leaves the spinner
				// up.
				if (expanded) {
					// The expand request asked the manager to save the playlist as well.
					radio.hideRefreshProgress();
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no fresh stored playlist, it is built again from the resource arrays.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev491009.app476806.Radio102532.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an expansion error clears the spinner; other statuses leave the screen
				// unchanged.
				String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
				if (PlaylistStatus.ERROR_EXPANDING.name().equals(status)) {
					radio.hideRefreshProgress();
				}
			}
		}
	}
}
