/*
 * Activity that shows a radio playlist in a list and drives a bound AudioService through start
 * intents. onCreate either builds the playlist straight from resource arrays or, when those make
 * it expandable, asks Radio102548_PlaylistManager to load a saved copy or expand a new one;
 * results return as broadcasts to Radio102548$PlaylistManagerReceiver. onStart binds the service
 * and registers three receivers, and onStop saves, unbinds and unregisters them. The playlist
 * field is handed to the service on each play, and isPlaylistPlaying, a content match between both
 * playlists, gates playback UI updates. Preferences keep modes and scroll position.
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
import android.text.format.DateUtils;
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

@SuppressWarnings("deprecation")
public class Radio102548 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. Receivers
	 * compare it with the no-track string, and it survives recreation under the StatusText key.
	 */
	String statusText;
	String trackInfoTitle;

	/**
	 * Null until the service connection supplies it and again after onDestroy; callers check it or
	 * rely on isPlaylistPlaying, which also requires it.
	 */
	AudioService audioService = null;
	boolean serviceReady = false;
	/**
	 * Optional cache service. Download and delete fall back to starting AudioCacheService with an
	 * intent when it is null, while the other cache actions simply skip.
	 */
	AudioCacheService audioCacheService;
	/**
	 * -1 means unresolved; onCreate fills it from MenuHelper once, and onStart reuses it for the
	 * action bar colors.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	PlayerType playbackMode = PlayerType.STREAM;
	PlaylistLoader currentTask;
	/**
	 * Activity-side playlist, replaced whenever a load or expand completes. Playback hands this
	 * same object to the service, and matches() against the service's playlist decides whether UI
	 * updates apply.
	 */
	Playlist playlist;
	private TextView trackTitleView;
	/**
	 * Package-visible so the receivers can move it; onStop nulls it, and the Stopped branch of the
	 * service receiver looks it up again.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; the position updater is posted on this view, so nothing is
	 * scheduled while it is null.
	 */
	TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundView;
	/**
	 * One Toast reused by showToast, so quick mode toggles replace the visible message instead of
	 * queuing new toasts.
	 */
	private Toast statusToast = null;
	/**
	 * serviceConnected and bindRequested together keep onStart and playTrack from binding twice;
	 * onStop clears both, but only when connected.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These private flags are never reassigned, so context menus never get ringtone, notification
	 * or alarm entries, while the share entry is added.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * False makes onCreateOptionsMenu remove the share action from the menu.
	 */
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Whether the options menu keeps the refresh action; it is set when the playlist is expandable
	 * and saved across recreation.
	 */
	private boolean refreshNeeded;
	private static boolean sEnabled = true;
	/**
	 * Shared across instances; used only to look up the button_grid resource for the action bar.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * When true, the next updateListView that sees both a playlist and a bound service may
	 * auto-play track 0, then clears the flag.
	 */
	boolean restorePending;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean configChanging;
	/**
	 * Whether the track info dialog is up; it controls whether onPrepareDialog fills the dialog
	 * and whether its scroll position is saved.
	 */
	boolean showingTrackInfo;
	/**
	 * Description scroll offset, saved in onSaveInstanceState and reapplied by a runnable posted
	 * after layout.
	 */
	int trackInfoScrollY;

	/**
	 * Whether the playlist is expandable or not.
	 */
	private boolean playlistExpandable;

	/**
	 * Created with the activity, so its posts run on the thread that built it; used to report
	 * track info failures.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; it stays -1 when no display is returned.
	 */
	private int rotation = -1;
	/**
	 * Holds the list view state from onRestoreInstanceState until onResume applies and clears it.
	 */
	private Parcelable listState;

	/**
	 * Refresh action item, set only when onCreateOptionsMenu keeps the refresh action and null
	 * otherwise.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the menu existed; onCreateOptionsMenu honors it,
	 * and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	String trackInfoArtist;
	String trackInfoShoutcast;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched; saved as a parcelable so a recreated activity can
	 * resume the request.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	/**
	 * Running track info task, cancelled with interruption in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	private Radio102548$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio102548$SetRingtoneReceiver setRingtoneReceiver;
	private Radio102548$AudioServiceReceiver audioServiceReceiver;
	private CacheSyncTask3 playlistLoadTask;

	// Create runnable for posting
	ProgressTicker positionTicker = new ProgressTicker(new Radio102548VisibilityBlinkRunnable(this));
	/**
	 * Posted on the time view one second after updatePlaybackUi sees the service playing.
	 */
	Runnable positionUpdater = new Radio102548ProgressUpdater(this);

	/**
	 * Added to adapter positions to get playlist indexes; nothing reassigns it, so it stays 0 and
	 * the two values are equal.
	 */
	private int listOffset;

	/**
	 * Both connections receive this activity; the audio one is used by every bindService and
	 * unbindService call here.
	 */
	private ServiceConnection audioServiceConnection = new Radio102548AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Radio102548CacheServiceConnection(this);

	/**
	 * Applies the mode to the activity's and the service's playlists, which may be the same
	 * object, then stores its name under PLAYLIST_MODE. getPlaylistMode reads the mode back from
	 * these playlists, not from this preference.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		// Save setting
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes the preference synchronously before any toast is shown.
				ed.commit();
			}
		}

		// Menu callers pass null, so only the shuffle indicator toggle shows a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The first call creates the PlaylistAdapter, and later calls swap the new playlist into the
	 * existing adapter, which must be a PlaylistAdapter. Nothing happens when listView is null.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio102548));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the scroll position that saveListPosition stored under listIndex and
			// listTop, defaulting to the top.
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}

			// Initialize from audio service
			if (restorePending && playlist != null && audioService != null) {
				// Example: if the service is paused on a different playlist, wasPlaying is false
				// and track 0 starts; if it is paused on a matching playlist, it stays paused.
				boolean wasPlaying = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isPaused() && !wasPlaying)) {
					playTrack(0);
				}

				// Cleared only when both the playlist and the service were present, so the restore
				// waits until both exist.
				restorePending = false;
			}
		}
	}

	/**
	 * Sends the mode to the service first, then to the activity's playlist, then stores its name
	 * under REPEAT_MODE; a null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Send to audio service
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		// Send to activity playlist
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save setting
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Creates the reusable toast on first use with empty text, then sets the message and shows it;
	 * empty messages do nothing.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(toastMessage);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only if isPlaying is true and the
	 * service holds this activity's playlist; for example, isPlaying true while the service plays
	 * another playlist shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlaylistPlaying = isPlaying && isPlaylistPlaying();
		// Looked up again here in case the lookup in onCreate returned null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaylistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaylistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the audio at the given URI has been downloaded to the cache
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty, and a file exists at
		// the path the cache service maps it to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes index current, hands the activity's playlist to the service, turns auto-resume off and
	 * sends a play intent carrying TRACK_INDEX. The list adapter must be set, since the item is
	 * read from it; nothing is sent when that item or the service is null.
	 */
	void playTrack(int index) {
		// Set current track
		if (playlist != null) {
			// The index is set before the handoff, so the service receives the playlist already
			// pointing at the chosen track.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Nulling the title view makes updatePlaybackUi re-read the now-playing text from the
			// service instead of keeping the old title.
			trackTitleView = null;
			// Without a connection, the same play intent is used to bind; with one, the UI
			// refreshes at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the service's current track.
	 * @param newPlaylist The playlist that was loaded or expanded.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Acts only when both a service and a playlist exist; when the service has no playlist
		// yet, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// A different object with different content leaves the service on its own playlist
				// and returns before any handoff.
				if (servicePlaylist != newPlaylist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Find the track that is playing in the service
					int trackIndex = servicePlaylist.getCurrentIndex();
					// Keeps the service's track. Its current index is trusted only if the item
					// there is the service's current item; otherwise the new list is searched by
					// item, then by URI. Example: a service on index 4 whose track sits at 7 after
					// a reload gives index 7.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A -1 or out-of-range result leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playback state so the list indicators match what is
				// playing.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Means the service's playlist has the same content as the activity's, not that audio is
	 * playing; both references must be non-null.
	 */
	final boolean isPlaylistPlaying() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Looks up the time view on first use and ignores the text when the layout has no such view.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Stores the text in statusText before the view lookup, so the value is kept and saved even
	 * when no title view exists.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Get the localized name of a ringtone type.
	 * @param ringtoneType RingtoneManager.TYPE_RINGTONE,
	 * RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
	 * @return The string to use in context menus, etc.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label = null;
		switch (ringtoneType) {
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
				// Any other type throws, so callers pass only the three RingtoneManager constants.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	private boolean hasTelephony() {
		TelephonyManager tpm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports
		// false.
		return tpm == null || tpm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Start a service to set the ringtone.
	 * @param listPosition The position of the item in the playlist.
	 * @param ringtoneType RingtoneManager.TYPE_RINGTONE,
	 * RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
	 */
	private void setRingtone(int listPosition, int ringtoneType) {
		// Make sure external storage is mounted
		String state = Environment.getExternalStorageState();
		// Checks run in this order: external storage mounted, a playlist, a valid position, not a
		// live stream, and telephony for the ringtone type. Each failure shows its own long toast
		// and stops.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem item = playlist.isValidIndex(listPosition)
					? playlist.getItem(listPosition) : null;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Sorry, unable to set a local ringtone from a stream
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
				} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					// Can't set ringtone on devices without telephony
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// SetRingtoneService gets the item, the playlist folder and the type; its
					// result comes back as a broadcast to SetRingtoneReceiver.
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
					setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(setRingtoneIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Start a service to load the playlist.
	 * @param maxAge Length of time since last saved playlist was considered stale, or 0 to not check age.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the playlist
		// receiver expands the playlist in the second case.
		Intent playlistIntent = new Intent("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.action.LOAD", null, this,
				Radio102548_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102548_playlist.json");
		// onCreate passes 0, which skips the age check, while track info is pending; otherwise it
		// passes one day.
		playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistIntent);
	}

	/**
	 * Start a service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio102548_PlaylistManager.class);
		// Builds a playlist with name, source, modes and owner but without tracks, then parks it
		// in the manager's static holder. The manager gets the track resource arrays by id and
		// saves the result after expanding.
		Playlist newPlaylist = new PlaylistExpander(this).setName("Radio102548/radio_playlist_476806_491009_102548")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio102548_PlaylistManager.setPlaylist(newPlaylist);
			playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102548_track_files);
			playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102548_track_titles);
			playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102548_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102548_track_types);
			playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102548_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			// Progress stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
			// playlist receiver, which calls hideRefreshProgress.
			showRefreshProgress();
		} else {
			// When the builder returns null, a toast is shown and the list is redrawn from the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Get the playlist mode; falls back to the playlist or audio service when no default is set.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// Priority goes to the activity's playlist, then the service's mode, then SEQUENTIAL
			// when neither exists.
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
	 * Save list position and playback state.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its pixel top, or 0 when the list has no children;
		// updateListView passes both to setSelectionFromTop.
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int offset = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", position);
				ed.putInt("listTop", offset);

				// Playlist
				if (playlist != null) {
					// The player state name and current index are stored too when a playlist
					// exists.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	/**
	 * Get the formatted string for the "now playing" text.
	 * @param item The item to describe, or null.
	 * @return The "listening to" text for the item.
	 */
	private String getNowPlayingText(AudioItem item) {
		// Builds the title text, then formats it into the listening_to string; a null item formats
		// an empty title.
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// Without a title the URI is used alone, with no details or extra URI appended.
			if (title == null || title.length() == 0) {
				String temp = item.getUri();
				if (temp != null && temp.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Details go in parentheses in artist, album, year order, skipping empty parts.
				// Example: title Song, no artist, album A and year 1999 give Song (A, 1999).
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// The URI is appended after a space only for items that show it.
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	private Intent createShareIntent() {
		String now = "";
		// Add audio service data
		if (audioService != null && audioService.hasCurrentTrack()) {
			// Prefers the service's now-playing text, ignoring the no-track string, plus the
			// current item's URI when that item shows one.
			String nowStation = audioService.getNowPlayingText();
			if (nowStation != null && nowStation.length() > 0 && !nowStation.equals(getString(R.string.no_track))) {
				now = getString(R.string.listening_to, nowStation);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (now.length() > 0) {
					now += " ";
				}
				now += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a service track, the playlist's current item is described; -1 means no
			// current item.
			now = getNowPlayingText(playlist.getCurrentItem());
		}
		// If nothing was found, the share text names the app title for the current theme.
		if (now.length() == 0) {
			now = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, now);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Swaps the refresh action for an indeterminate progress view. Before the menu exists,
		// only the flag is set, and onCreateOptionsMenu calls this method again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// MenuItem is not available until options menu is created.
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		// Get ready for next refresh
		if (refreshMenuItem != null) {
			// Clearing the action view brings back the normal refresh action; the flag is cleared
			// too, so a later menu creation shows no spinner.
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	final void updatePlaybackUi() {
		// Runs only while the service holds this activity's playlist; otherwise the buttons and
		// time are left as they are.
		if (this.audioService != null && this.isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				// Sets the title only when the view has not been looked up yet, for example after
				// playTrack or onStop nulled it, so an existing title is kept.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				// A value of -1 from the service means no position, which is shown as 0:00.
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// Update every one second
					if(timeCurrentView != null){
						// Schedules positionUpdater one second later, but only when the time view
						// exists to post on.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				// With no current track, the time resets to 0:00 while the buttons still follow
				// isPlaying.
				setTimeText("0:00");
			}

			// Turn on correct button
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Start a service to save the playlist.
	 */
	final void savePlaylist() {
		// The playlist itself goes through the manager's static holder while the intent only names
		// the file; the holder is set before startService so it is in place when the request is
		// sent.
		Intent playlistIntent = new Intent("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.action.SAVE", null, this,
				Radio102548_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102548_playlist.json");
		Radio102548_PlaylistManager.setPlaylist(playlist);
		startService(playlistIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker hears the back press before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play always hands the activity's playlist over again and starts at its current
			// index, or at 0 without a playlist; PLAYER_TYPE is sent as 3.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(playIntent);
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
				// If the service holds this playlist, the service moves. Otherwise only the
				// activity's playlist cursor moves and the list redraws, and nothing is played.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist it starts
				// from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						// Change it to ONE_TRACK
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						// Change it to ALL_TRACKS
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						// Change it to OFF
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Context menu items carry the adapter position as item id and the action as group id;
	 * listOffset converts the id back to a playlist index before the group selects the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// Adjust for filtered list
		int pos = item.getItemId();
		// An item id of -1 carries no position and goes straight to the superclass.
		if (pos != -1) {
			int playlistPosition = pos + listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
				// Menu.FIRST is 1, so the four groups starting there are 1 to 4 and do not collide
				// with the numeric groups below; the allowed flags are checked again here.
				case Menu.FIRST: {
					if (ringtoneAllowed) {
						setRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case Menu.FIRST + 1: {
					if (notificationAllowed) {
						setRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case Menu.FIRST + 2: {
					if (alarmAllowed) {
						setRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case Menu.FIRST + 3: {
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(playlistPosition);
							if (audioItem != null) {
								String now = getNowPlayingText(audioItem);
								if (now.length() == 0) {
									now = getString(R.string.listening_to,
											MenuHelper.getTitle(this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, now);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				case 13: {
					// Cancel a download
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(playlistPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case 6: {
					// Track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPosition);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							trackInfoItem = audioItem;
							// Shows the progress dialog; onPrepareDialog for id 3 then starts the
							// fetch for trackInfoItem.
							showDialog(3);
						}
					}
					break;
				}
				case 12: {
					// Download without playing
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPosition);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							// A bound cache service is called directly; otherwise the same request
							// goes to AudioCacheService as a DOWNLOAD intent. The last download
							// flag is false here and true in group 11, matching the AUTOPLAY
							// extras.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				case 11: {
					// Download, then play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPosition);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				case 14: {
					playTrack(playlistPosition);
					break;
				}
				case 15: {
					playTrack(playlistPosition);
					break;
				}
				case 16: {
					// Pause the track if it is the current one in the service
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition)) {
						// Pause and stop in groups 16 and 17 act only when the row is the
						// service's current track in a matching playlist.
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					break;
				}
				case 17: {
					// Stop the track if it is the current one in the service
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition)) {
						audioService.refresh();
						audioService.setAutoResume(false);

						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					break;
				}
				case 18: {
					// Reset the saved position
					if (audioService != null && playlist != null) {
						boolean updated = false;
						// The service position is reset only for its current track. The cached
						// progress is set to 0 whenever the cache service is bound, and the list
						// redraws when anything changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(playlistPosition), 0);
							}
							updated = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(playlistPosition), 0);
								updated = true;
							}
						}
						if (updated) {
							// Remove dots and reset seek position immediately
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					// Delete the cached file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPosition);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				}
				default:
					// Unknown groups return the superclass result without marking the item
					// handled.
					handled = super.onContextItemSelected(item);
					return handled;
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Set player control layout
		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null) {
			int layoutRes = R.layout.radio_controls;
			controlsView.setLayoutResource(layoutRes);
			// -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
			controlsView.setInflatedId(-1);
			View inflated = controlsView.inflate();
			if (inflated == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure is ignored, leaving the title at its layout color.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Set listeners for the playback control buttons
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

		// Kept if already set, so the theme is resolved once per instance.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		// Set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Context menus come only from the list's rows.
		registerForContextMenu(listView);

		// Tint background photo with translucent charcoal
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color with alpha 0x7f, about half opaque, so the background image shows
			// through.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean needTrackInfo = false;

		// Restore saved state
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Remember which item is getting track info
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Either a saved item or an open dialog means track info is pending.
			needTrackInfo = trackInfoItem != null || showingTrackInfo;

			// Get any previously loaded track info
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved title is shown before any service broadcast arrives.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every create, so any auto-play in updateListView needs a later caller to set
		// the flag.
		restorePending = false;

		// When the manager is already loading or expanding, no new request is sent; only the
		// expandable flag and the progress indicator are updated.
		if (!Radio102548_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102548_track_types,
					R.array.Radio102548_track_files);

			// If playlist is expandable, start loading it.
			if (playlistExpandable) {
				refreshNeeded = true;

				// Accept a saved playlist of any age while track info is pending.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				// Example: after recreation with track info pending, maxAge is 0, so a saved copy
				// of any age counts as fresh.
				if (showingTrackInfo || needTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);

			} else {
				// It's not expandable, so use the final playlist.
				playlist = new PlaylistExpander(this)
						.setName("Radio102548/radio_playlist_476806_491009_102548")
						.setTracks(this, R.array.Radio102548_track_files,
								R.array.Radio102548_track_titles,
								R.array.Radio102548_track_descriptions,
								R.array.Radio102548_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				// Non-expandable playlists are built synchronously from the track arrays and shown
				// at once.
				updateListView(listView);

			}

		} else {
			// If the activity was just created, figure out if the playlist is expandable
			if (savedInstanceState == null) {
				// Only a fresh create recomputes this; after recreation the saved values are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102548_track_types,
						R.array.Radio102548_track_files);
				refreshNeeded = playlistExpandable;
			}

			if (Radio102548_PlaylistManager.isExpanding(this)) {
				// Show progress
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Initialize the app
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		// Initialize display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
								 ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The list is the only view registered here for context menus, so menuInfo is read as an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Menu items use the raw adapter position as item id, and onContextItemSelected adds
		// listOffset again.
		int position = info.position + listOffset;
		// No entries are added for positions outside the playlist.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				// Set context menu title
				menu.setHeaderTitle(item.getTitle());

				// Add track info menu item
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				// Fall back to the generic context menu title
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone entries also need telephony, matching the check in setRingtone.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(Menu.FIRST + 1, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(Menu.FIRST + 2, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Managed dialogs: each id is built once here, and onPrepareDialog fills it on every show.
		switch (id) {
			case 0: {
				dialog = DialogFactory.create(this);
				break;
			}
			case 2: {
				// Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// fields and scroll view.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio102548FlagResetOnClickListener(this))
						.setOnCancelListener(new Radio102548FlagResetOnCancelListener(this))
						.create();
				break;
			}
			case 3: {
				// Progress while getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio102548CancelTaskOnCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// Set share feed intent
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share provider gets a fresh share intent each time the menu is created.
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// Remove the item from the menu
			menu.removeItem(R.id.share);
		}

		// Add the default options menu
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// Show the refresh action only when the playlist can be refreshed
		if (refreshNeeded) {
			// The refresh item is kept only when refreshNeeded is set, and a progress request made
			// before the menu existed is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		// The track info task is cancelled and the service reference dropped, so later callbacks
		// find audioService null.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;

		// Make sure the bitmaps get released
		if (backgroundView != null) {
			// Clearing both drawables releases the background bitmaps.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int playlistPosition = position + listOffset;

		// Negative playlist positions are ignored.
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved before expanding so the refreshed list can return to
			// it.
			saveListPosition();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			// Shuffle items report unhandled after applying the mode, so MenuHelper and the
			// superclass still see them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
		} else if (id == R.id.repeat_mode_off) {
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		} else {
			handled = false;
		}
		// Short-circuits: MenuHelper runs only for unhandled items, and the superclass runs only
		// when MenuHelper also declines.
		return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Saving on each pause gives updateListView a position to restore.
		saveListPosition();

		// Reset to start state for restoration
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Fills the info dialog only after track info has arrived; each section's heading,
			// rule and text are hidden together when its value is null or empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				TextView sectionView;
				View headingView;
				View headingLineView;

				// Title
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						// An empty title falls back to the no-title string instead of being
						// hidden.
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				headingLineView = trackInfoView.findViewById(R.id.artist_line);
				sectionView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.VISIBLE);
					}
					if (sectionView != null) {
						sectionView.setText(trackInfoArtist);
						sectionView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.GONE);
					}
					if (sectionView != null) {
						sectionView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				headingLineView = trackInfoView.findViewById(R.id.album_line);
				sectionView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null  && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.VISIBLE);
					}
					if (sectionView != null) {
						sectionView.setText(trackInfoAlbum);
						sectionView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.GONE);
					}
					if (sectionView != null) {
						sectionView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				headingLineView = trackInfoView.findViewById(R.id.year_line);
				sectionView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.VISIBLE);
					}
					if (sectionView != null) {
						sectionView.setText(trackInfoYear);
						sectionView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.GONE);
					}
					if (sectionView != null) {
						sectionView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				headingLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				sectionView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.VISIBLE);
					}
					if (sectionView != null) {
						sectionView.setText(trackInfoShoutcast);
						sectionView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.GONE);
					}
					if (sectionView != null) {
						sectionView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				headingLineView = trackInfoView.findViewById(R.id.description_line);
				sectionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.VISIBLE);
					}
					if (sectionView != null) {
						sectionView.setText(trackInfoDescription);
						sectionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the scroll position after the text is laid out.
							scrollView.post(new Radio102548ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (headingLineView != null) {
						headingLineView.setVisibility(View.GONE);
					}
					if (sectionView != null) {
						sectionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Each showing of dialog 3 starts a new fetch for trackInfoItem, with the task chosen
			// by item type.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Get the metadata
					trackInfoItem = item;
					Radio102548MetadataStatusCallback callback = new Radio102548MetadataStatusCallback(this, item);
					// Live streams get remote metadata by URI.
					final RemoteInfoTask t = new RemoteInfoTask(callback);
					trackInfoTask = t;
					t.execute(item.getUri());
				} else {
					trackInfoItem = item;
					Radio102548TrackInfoCallback callback = new Radio102548TrackInfoCallback(this, item);

					// Asset items are opened as a file descriptor under the playlist folder.
					// Example: folder music and URI a.mp3 open music/a.mp3.
					if (item.isAsset()) {
						final AssetInfoTask t = new AssetInfoTask(callback);
						trackInfoTask = t;
						AssetFileDescriptor afd = null;
						try {
							String fileName = item.getUri();
							// Without a playlist (still loading) the URI is used alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							afd = getAssets().openFd(fileName);
							t.execute(afd);
						} catch (IOException e1) {
							e1.printStackTrace();
							// On an open failure the task and item are cleared, so a recreated
							// activity does not retry the request.
							trackInfoTask = null;
							trackInfoItem = null;
							// Report the failure on the main thread
							if (handler != null) {
								handler.post(new Radio102548TrackInfoRunnable(this, item));
							}
						}
					} else {
						final FileInfoTask t = new FileInfoTask(callback);
						trackInfoTask = t;
						t.execute(item.getUri());
					}
				}
			} else {
				// No item to get track info for
				if (handler != null) {
					// Without an item, an error runnable is posted to the handler.
					handler.post(new Radio102548TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. Status EXPANDED runs a new expansion, SAVED
		// loads the copy if it is under a day old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			// Expand or reload the playlist depending on the playlist manager's state
			PlaylistStatus status = Radio102548_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Let the super method restore the listview
		super.onRestoreInstanceState(savedInstanceState);

		// The list state waits here until onResume.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			// Applied once, then cleared so a later resume keeps the user's scroll.
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Remember that a configuration change is in progress.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The same list state is both stored in the bundle and kept in the field.
		this.listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			savedInstanceState
					.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is shown; otherwise no
		// TrackInfoScrollY is stored and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		// These keys mirror the ones read back in onCreate.
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		// Update action bar color
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get the current playback mode from preferences
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);

		// Connect to the audio service
		if (!serviceConnected && !bindRequested) {
			// Set before binding so a second onStart does not bind again while the connection is
			// pending.
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null; onStop unregisters and nulls it,
		// pairing each register with one unregister.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102548$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102548$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102548$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Syncs the controls with the service when it is already bound.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the playlist manager is already saving or expanding it
		if (playlistExpandable && !Radio102548_PlaylistManager.isSavingOrExpanding(this)) {
			// Saves only expandable playlists, and skips when the manager is already saving or
			// expanding.
			savePlaylist();
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Unbinds only an established connection, clearing bindRequested along with it.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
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

		// Reset for next start
		trackTitleView = null;
		// The views are forgotten so the next start looks them up again and updatePlaybackUi
		// rewrites the title.
		seekBar = null;
		// Also clears any pending progress request so the next menu starts without a spinner.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
