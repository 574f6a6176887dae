/*
 * Shows a fixed radio playlist and drives a bound audio player service from it. onCreate inflates
 * the controls and then either asks the playlist manager service to load or expand the playlist,
 * or builds it directly from resource arrays. Manager replies come back through the
 * playlist-manager receiver, which calls refreshListAdapter and syncServicePlaylist. onStart binds
 * the player service and registers three receivers; onStop saves, unbinds and unregisters.
 * Buttons, list taps and menus become intents to the player, cache or ringtone services, and the
 * shuffle and repeat choices are written to shared preferences.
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

public class Radio102524 extends SherlockListActivity implements View.OnClickListener {
	private View trackInfoView;
	private static boolean active = true;
	private Toast toast = null;
	/**
	 * bound and binding guard bindService: onStart binds only when neither is set, and onStop
	 * clears both after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	/**
	 * These flags decide both which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on a chosen entry.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Set while the player service connection is in use.
	 */
	boolean stateFlag = false;
	/**
	 * Set while the cache service is bound (CacheServiceConnection22).
	 */
	boolean serviceBound;
	/**
	 * List scroll state: it is saved in onSaveInstanceState, read back in onRestoreInstanceState,
	 * applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * True when a spinner was asked for before the refresh menu item existed. onCreateOptionsMenu
	 * shows the spinner once it finds the item, and the flag survives recreation as
	 * StartProgressWhenActionReady.
	 */
	private boolean progressSpinnerActive;
	/**
	 * Whether the options menu keeps its refresh item; it is set when the playlist can be
	 * expanded.
	 */
	private boolean refreshNeeded;
	/**
	 * Whether the track arrays describe an expandable playlist; onRestart and onStop act only when
	 * this is set.
	 */
	private boolean playlistExpandable;
	private static ThemeHelper gridStyler = new ThemeHelper();
	/**
	 * -1 means the theme hasn't been read yet; onCreate fills it from MenuHelper.
	 */
	int themeId = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	private int rotation = -1;

	/**
	 * Receives results from the {@link SetRingtoneService}.
	 */
	private Radio102524$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Handler to execute callbacks on the UI thread
	 */
	private final Handler handler = new Handler();

	/**
	 * Replaced from the stored preferences in every onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;

	/**
	 * onCreateDialog handles dialog ids 0, 2 (track info) and 3 (loading progress).
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * The running metadata task for the info dialog; onDestroy cancels it.
	 */
	TrackInfoTask loadTask;
	/**
	 * The item whose info is being fetched; it is saved across recreation as GettingTrackInfo.
	 */
	AudioItem pendingItem;

	// Service state
	AudioService audioService;

	/**
	 * Used directly while set; otherwise download and delete requests go out as intents to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	// Service connection
	private ServiceConnection playerConnection = new AudioServiceConnection11(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection22(this);

	private TextView trackTitleText;
	private ImageView frostingView;
	TextView timeText;
	SeekBar seekBar;
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Copy of the last title given to setTrackTitle. The service receiver compares it with
	 * no_track, and it is saved as StatusText.
	 */
	String statusText;
	private Radio102524$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Added to each adapter position to form a playlist index; its default is 0.
	 */
	private int listOffset;
	private MenuItem refreshMenuItem;
	private Radio102524$PlaylistManagerReceiver playlistManagerReceiver;
	PlaylistLoader playlistTask;
	boolean showingTrackInfo;
	private CacheSyncTaskB2 trackInfoTask;

	/**
	 * Track-info fields that onPrepareDialog shows and that are kept across recreation in the
	 * saved state.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	/**
	 * Scroll offset of the info dialog's description, saved as TrackInfoScrollY.
	 */
	int scrollY;
	boolean blinkVisible;
	/**
	 * When set, the next refreshListAdapter with a service present may start track 0, and then the
	 * flag is cleared; onCreate resets it to false.
	 */
	boolean pendingSync;

	/**
	 * Sends the item at position to SetRingtoneService together with the playlist folder and the
	 * ringtone type. The checks run in this order: external storage mounted, playlist present,
	 * valid index, not a live stream, then a phone radio for TYPE_RINGTONE. Each failed check
	 * shows a long toast instead.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (item != null) {
					if (!item.getType().isLiveStream()) {
						// Devices without a phone type can't take a ringtone, but notification and
						// alarm sounds still go through.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Radio102524.this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						} else {
							Intent intent = new Intent(Radio102524.this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					} else {
						// getRingtoneTypeName throws for any other type; the callers in this class
						// pass only the three RingtoneManager types.
						String typeName = getRingtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(Radio102524.this, message, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Radio102524.this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio102524.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			String typeName = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(Radio102524.this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file and passes maxAgeMillisecs through
	 * unchanged. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the manager
	 * receiver.
	 */
	private void loadPlaylistFile(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.action.LOAD",
				null, Radio102524.this, Radio102524_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
				"Radio102524_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
	 * then restores the scroll position and handles a pending sync. A null listView skips all of
	 * this.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio102524.this, playlist,
						R.layout.audio_list_row_radio102524);

				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the saved scroll position.

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop are written by savePlaybackState into the same
				// per-activity preferences from getPreferences, so the two places must keep using
				// the same store.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingSync && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.matches(audioService.getPlaylist());

				// Starts track 0 when the service is idle, or when it is preparing a playlist that
				// doesn't match this one. Example: the service is preparing another list, so
				// playback of this list starts from its first row.
				if (audioService.isIdle() || (audioService.isPreparing() && !playlistsMatch)) {
					playTrack(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist and stores it as
	 * PLAYLIST_MODE in the AudioActivity preferences. A non-empty message is then shown as a
	 * toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist service_playlist = (audioService != null) ? audioService.getPlaylist() : null;

		if (service_playlist != null) {
			service_playlist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the local playlist, then stores it as REPEAT_MODE
	 * next to PLAYLIST_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * A single Toast is created lazily and reused, and its text is replaced on each call; null or
	 * empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio102524.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause shows and play hides only when isPlaying is true and the service holds this playlist;
	 * in every other case play shows and pause hides. Both buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean serviceIsPlayingPlaylist = isPlaying && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (serviceIsPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (serviceIsPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the audio at the given uri has a cached file.
	 */
	boolean isCached(String uri) {
		// False when the cache service isn't bound or the uri is null or empty; otherwise it
		// checks whether the file exists at the path the cache service gives for the uri.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks trackIndex as current, hands the playlist to the service and sends its play action
	 * with TRACK_INDEX. Nothing happens without an adapter item or a service.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Needs the list adapter that refreshListAdapter creates; its items are read by adapter
		// position.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();

				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, Radio102524.this,
						audioService.getClass());

				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);

				startService(intent);

				// Clearing the cached title view makes updateNowPlaying, whose title update runs
				// only while that view is null, set the service's now-playing text.
				trackTitleText = null;

				if (!bound) {
					binding = true;
					// The play intent doubles as the bind intent, and binding keeps onStart from
					// binding a second time.
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the service. When the service holds a different playlist with
	 * the same items, the track the service is on becomes the current one of the new playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds an equal but distinct playlist, its current track becomes current
		// in newPlaylist. Example: the service's list is on index 2 and that item is the service's
		// current item, so newPlaylist.setCurrentIndex(2). Otherwise the index is searched by item
		// and then by uri.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();

				if (servicePlaylist != newPlaylist) {
					// A service playlist that doesn't match is left in place, and the method
					// returns before setPlaylist.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if it exists and points at the item
					// the service reports as current.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						// First try to find the same item, then the same uri
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// If neither search found the item, the index stays -1 and newPlaylist keeps
					// its current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The playback state is copied even when the service already holds this same
				// instance.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * statusText is updated even when the view isn't found, so the saved state and the receiver
	 * still see the latest title.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for the toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * The view is looked up lazily because onCreate doesn't cache it.
	 */
	void setTimeText(String text) {
		if (timeText == null) {
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist and save it afterwards.
	 */
	final void expandPlaylist() {
		// Builds a playlist carrying the name, mode, repeat off and owner, stores it as the
		// manager's current playlist, and sends EXPAND with the resource arrays and
		// SAVE_AFTER_EXPANDING. The result returns as PLAYLIST_EXPANDED. If build returns null, a
		// toast is shown and the list is rebound to the existing playlist.
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio102524_PlaylistManager.class);

		final PlaylistExpander playlistExpander = (new PlaylistExpander(this)).setName(
				"Radio102524/radio_playlist_476806_491009_102524").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());

		Playlist playlist = playlistExpander.build();

		if (playlist != null) {
			Radio102524_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102524_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102524_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio102524_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102524_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
					"Radio102524_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// If the refresh menu item doesn't exist yet, this only sets the flag, and
			// onCreateOptionsMenu shows the spinner later.
			showRefreshProgress();
		} else {
			Toast.makeText(Radio102524.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();

			ListView listView = getListView();
			refreshListAdapter(listView);
		}
	}

	/**
	 * Takes the mode from the activity's playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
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
	 * Stores the first visible row and its top pixel offset for setSelectionFromTop. Example: row
	 * 5 half scrolled away by 12 px saves listIndex 5 and listTop -12.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();

		View firstVisibleChild = getListView().getChildAt(0);
		int top = (firstVisibleChild == null) ? 0 : firstVisibleChild.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The player state and the current track index are saved only when a playlist
					// exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service or the local playlist is missing; otherwise the playlists must
	 * match.
	 */
	final boolean isServicePlayingPlaylist() {
		return (audioService != null && playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Indicates whether the device has a phone radio
	 */
	private boolean hasTelephony() {
		// When no TelephonyManager is available, the answer is true, so the ringtone option isn't
		// hidden.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return true;
	}

	/**
	 * Builds the listening_to text for an item. Example: title Song, artist A, no album, year 1999
	 * gives Song (A, 1999). Without a title the uri is used, and when showsUri is set the uri is
	 * appended after a space.
	 */
	private String describeTrack(AudioItem item) {
		String trackName = (item != null) ? item.getTitle() : "";

		// If we have a track title
		if (trackName != null && trackName.length() > 0) {
			String trackArtist = item.getArtist();
			String trackAlbum = item.getAlbum();
			String trackYear = item.getYear();
			boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
			boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
			boolean hasYear = (trackYear != null) && (trackYear.length() > 0);

			if (hasArtist || hasAlbum || hasYear) {
				StringBuilder sb = new StringBuilder(trackName);
				sb.append(" (");
				if (hasArtist) {
					sb.append(trackArtist);
					if (hasAlbum)
						sb.append(", ").append(trackAlbum);
					if (hasYear)
						sb.append(", ").append(trackYear);
				} else if (hasAlbum) {
					sb.append(trackAlbum);
					if (hasYear)
						sb.append(", ").append(trackYear);
				} else if (hasYear) {
					sb.append(trackYear);
				}
				sb.append(")");
				trackName = sb.toString();
			}
			if (item.showsUri()) {
				if (trackName.length() > 0) {
					trackName = trackName + ' ';
				}

				trackName = trackName + item.getUri();
			}
		} else if (item != null) {
			String uri = item.getUri();
			trackName = (uri != null && uri.length() > 0) ? item.getUri() : "";
		}
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * While the service is active, the subject comes from its now-playing text (unless that is
	 * no_track) plus the uri when shown. Otherwise it comes from describeTrack of the playlist's
	 * current item, and an empty result falls back to the app title.
	 */
	private Intent createShareIntent() {
		String shareSubject = "";

		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareSubject = getString(R.string.listening_to, trackTitle);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null) {
				if (currentItem.showsUri()) {
					if (shareSubject.length() > 0) {
						shareSubject = shareSubject + ' ';
					}

					shareSubject = shareSubject + currentItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();

			shareSubject = describeTrack(currentItem);
		}

		if (shareSubject.length() == 0) {
			shareSubject = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);

		return shareIntent;
	}

	/**
	 * With the menu item present, the spinner replaces its action view and the flag is cleared;
	 * without it the flag stays set for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressSpinnerActive = false;
		} else {
			progressSpinnerActive = true;
		}
	}

	/**
	 * Clears the spinner and the deferred flag together, so a later onCreateOptionsMenu won't show
	 * it again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressSpinnerActive = false;
	}

	/**
	 * Acts only while the service holds this playlist. A position of -1, or an inactive service,
	 * shows 0:00. While playing, updateTimeRunnable is posted on the time view after 1000 ms, and
	 * the buttons follow isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int duration = audioService.getPosition();
				if (duration != -1) {
					setTimeText(TimeFormatter.format(duration));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeText != null) {
					timeText.postDelayed(updateTimeRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Ticker that drives the time display.
	 */
	ProgressTicker timeUpdater = new ProgressTicker(new ToggleVisibilityRunnable(this));

	/**
	 * Refreshes the elapsed time shown in the controls.
	 */
	Runnable updateTimeRunnable = new ProgressUpdateRunnable9(this);

	/**
	 * Hands the playlist to the manager through its static slot before sending SAVE with the JSON
	 * file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.action.SAVE",
				null, this, Radio102524_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
				"Radio102524_playlist.json");
		Radio102524_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityTracker is told before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index (0 without a playlist) and PLAYER_TYPE 3. Pause and
	 * stop go straight to the service.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
						.getClass());

				int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService
						.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService
						.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service isn't on this playlist, previous and next only move the local
			// current index and redraw, without starting playback.
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService
						.getClass()));
			} else if (playlist != null) {
				playlist.moveToPrevious();

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Radio102524.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else if (id == R.id.next) {
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService
						.getClass()));
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Radio102524.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			PlaylistMode playlistMode = getPlaylistMode();

			// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
			if (playlistMode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
			// cycle starts from OFF.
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

	/**
	 * Context entries carry the adapter position as item id and the action as group id; listOffset
	 * turns the position into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();

		boolean handled;
		if (index != -1) {
			int globalIndex = listOffset + index;

			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneAllowed) {
					setAsRingtone(globalIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // Notification Sound
				if (notificationAllowed) {
					setAsRingtone(globalIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // Alarm Sound
				if (alarmAllowed) {
					setAsRingtone(globalIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // Share
				if (shareAllowed) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem item2 = playlist.getItem(globalIndex);

						if (item2 != null) {
							String shareSubject = describeTrack(item2);

							if (shareSubject.length() == 0) {
								shareSubject = getString(R.string.listening_to, MenuHelper
										.getTitle(this, themeId));
							}

							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);

							intent = shareIntent;
						} else {
							Toast.makeText(Radio102524.this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(Radio102524.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6: // Info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(globalIndex);

					if (item2 != null) {
						boolean isLiveStream = item2.getType().isLiveStream();
						pendingItem = item2;
						// Dialog 3 is the loading dialog; its onPrepareDialog starts the metadata
						// task for pendingItem.
						showDialog(3);
					}
				}
				break;

			case 11: // Download and play
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(globalIndex);

					if (item2 != null && item2.isDownloadable()) {
						if (!item2.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// When the cache service isn't bound, the same request is sent as
								// a DOWNLOAD intent with AUTOPLAY true. Items that are live
								// streams or not downloadable are skipped.
								audioCacheService.download(item2.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
										item2.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;

			case 12: // Download
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(globalIndex);

					if (item2 != null && item2.isDownloadable()) {
						if (!item2.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// Same as the entry above, but with AUTOPLAY false.
								audioCacheService.download(item2.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
										item2.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;

			case 13: // Cancel Download
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(globalIndex);

					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;

			case 14: // Play
				playTrack(globalIndex);
				break;

			case 15: // Play
				playTrack(globalIndex);
				break;

			case 16: // Pause
				if (audioService != null && playlist != null) {
					boolean servicePlayingPlaylist = playlist
							.matches(audioService.getPlaylist());

					// Pause and stop act only on the row that is current in the playlist the
					// service holds.
					if (servicePlayingPlaylist && playlist.isCurrentIndex(globalIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				break;

			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean servicePlayingPlaylist = playlist
							.matches(audioService.getPlaylist());

					if (servicePlayingPlaylist && playlist.isCurrentIndex(globalIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				break;

			case 18: // Clear Resume
				if (audioService != null && playlist != null) {
					boolean handled1 = false;

					boolean servicePlayingPlaylist = playlist
							.matches(audioService.getPlaylist());

					// For the current row, the service position is reset and the cache progress
					// zeroed. For any other row only the cache progress is cleared, and only with
					// a bound cache service.
					if (servicePlayingPlaylist && playlist.isCurrentIndex(globalIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						handled1 = true;

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(globalIndex), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(globalIndex), 0);
							handled1 = true;
						}
					}

					if (handled1) {
						// Force the list items to redraw to show the progress (if any)
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(globalIndex);

					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(item2.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown group ids go to the superclass and skip setting handled.
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sets up the views and listeners, restores the saved dialog and title state, then either
	 * requests a playlist load or builds the playlist. The last steps initialise the tracker and
	 * ServiceHelper and read the display rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);

			// Replaces the stub with the radio controls; a failed colour parse leaves the default
			// title colour.
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleText = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleText != null) {
					try {
						trackTitleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Set up the click listeners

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

		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, gridStyler.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}

		boolean haveRestoreState = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				haveRestoreState = true;
			}
			// A pending info request also counts as state to restore, which makes the load below
			// skip the age limit.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				haveRestoreState = true;
			}

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressSpinnerActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		long maxAge = 0;

		pendingSync = false;

		// While the manager is idle, an expandable playlist is loaded from its file; otherwise it
		// is built straight from the resource arrays. While the manager is busy, the flags are
		// only worked out on a fresh start, and a spinner is shown during expansion.
		if (!Radio102524_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102524_track_types,
					R.array.Radio102524_track_files);

			if (playlistExpandable) {
				refreshNeeded = true;

				// Refresh the playlist if it's more than a day old,
				// unless there is some pending state that needs to be
				// restored.

				if (showingTrackInfo || haveRestoreState) {
					maxAge = 0;
				} else {
					// 86400 * 1000 ms is 86,400,000, the same period onRestart uses.
					maxAge = 86400 * 1000;
				}

				loadPlaylistFile(maxAge);
			} else {
				playlist = (new PlaylistExpander(this)).setName("Radio102524/radio_playlist_476806_491009_102524")
						.setTracks(this, R.array.Radio102524_track_files,
								R.array.Radio102524_track_titles, R.array.Radio102524_track_descriptions,
								R.array.Radio102524_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				refreshNeeded = Playlist.isExpandable(this, R.array.Radio102524_track_types,
						R.array.Radio102524_track_files);
				playlistExpandable = refreshNeeded;
			}

			if (Radio102524_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys then control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Entries use the adapter position as item id, and onContextItemSelected adds listOffset back.
	 * The ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = acmi.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows track info, with OK and cancel listeners that reset the loading state; dialog
	 * 3 is an indeterminate progress whose cancel cancels the load task.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);

			builder.setPositiveButton(android.R.string.ok, new ResetLoadingOnClickListenerB(this));

			builder.setOnCancelListener(new ResetLoadingOnCancelListenerB(this));

			dialog = builder.create();
			break;
		}

		case 3: {
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new CancelLoadTaskOnCancelListenerB(
					this));
			dialog = loadingDialog;
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share item stays only when shareMenuEnabled is set. The refresh item stays only when
	 * refreshNeeded is set, and a deferred spinner is applied to it here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem
						.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressSpinnerActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task and drops the service reference and the frosting drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		pendingItem = null;

		this.audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Tapping a row plays the playlist entry at position plus listOffset.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int globalPosition = position + listOffset;

		if (globalPosition >= 0) {
			playTrack(globalPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();

		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// Saving the scroll position first lets refreshListAdapter reopen the rebuilt list at
			// the same row.
			savePlaybackState();

			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService audioService2 = audioService;
			}
			Toast.makeText(Radio102524.this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
		}

		if (handled) {
			return true;
		}

		return MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and playback state on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		savePlaybackState();

		configChanging = false;
	}

	/**
	 * For dialog 2, each field's heading, divider and text are shown only when the value is
	 * non-empty. For dialog 3 a loader is chosen: live streams use RemoteInfoTask on the uri,
	 * assets AssetInfoTask on an opened descriptor, and anything else FileInfoTask on the uri.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						titleText.setText(infoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(infoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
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

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(infoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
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

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(infoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(infoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(infoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Scroll the dialog once its layout is done
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scrollView.post(new ScrollToPositionRunnableB(this, scrollView));
						}
					}
				} else {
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
		} else if (id == 3) {
			AudioItem item = pendingItem;

			// With no pending item, an error runnable is posted and no task starts.
			if (item == null) {
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorRunnableB(this));
				}
				return;
			}

			if (item.getType().isLiveStream()) {
				pendingItem = item;

				StreamMetadataListener listener = new StreamMetadataListener(this, item);

				RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
				loadTask = remoteTask;
				remoteTask.execute(item.getUri());
			} else {
				pendingItem = item;

				RadioTrackInfoListenerB listener = new RadioTrackInfoListenerB(this, item);

				if (item.isAsset()) {
					AssetInfoTask localTask = new AssetInfoTask(listener);
					loadTask = localTask;
					try {
						String assetFilename = item.getUri();
						// Without a playlist no folder is added. For example, folder "audio" and
						// uri "a.mp3" open "audio/a.mp3".
						String folder = (playlist != null) ? playlist.getFolder() : null;
						if (folder != null && !"".equals(folder)) {
							assetFilename = folder + "/" + assetFilename;
						}
						AssetFileDescriptor afd = getAssets().openFd(assetFilename);
						localTask.execute(afd);
					} catch (IOException e) {
						e.printStackTrace();
						loadTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new RadioTrackInfoRunnableB(this, item));
						}
					}
				} else {
					FileInfoTask localTask = new FileInfoTask(listener);
					loadTask = localTask;
					localTask.execute(item.getUri());
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, an EXPANDED status triggers a new expansion and a SAVED status
	 * reloads the file with a one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Radio102524_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				// Reload the playlist
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				final long CACHE_EXPIRATION_PERIOD = 24 * 60 * 60 * 1000L;

				loadPlaylistFile(CACHE_EXPIRATION_PERIOD);
			}
		}
	}

	/**
	 * Only the list state is taken here; it is applied in onResume, once the list exists.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Flags a configuration change; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The info dialog's scroll offset is read from the live view, so a rotation restores the
	 * description where it was.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressSpinnerActive);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service with the START action and PLAYER_TYPE 3 unless a bind is held or
	 * pending. Each receiver is registered only while its field is null, and onStop clears the
	 * fields, so start and stop stay paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					Radio102524.this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for broadcasts from the player service.

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102524$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102524$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction(
					"com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102524$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the info task, unbinds, unregisters the receivers and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Radio102524_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (bound) {
			unbindService(playerConnection);
			bound = false;
			binding = false;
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

		// Dropping the cached views makes setTrackTitle and the service receiver look them up
		// again after the next start.
		trackTitleText = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
