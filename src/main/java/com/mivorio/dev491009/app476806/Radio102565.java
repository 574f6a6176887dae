/*
 * Shows a radio playlist built from resource arrays and drives playback through a bound
 * AudioService. An expandable list is loaded or expanded by the Radio102565_PlaylistManager
 * service, whose broadcasts Radio102565$PlaylistManagerReceiver applies; any other list is built
 * directly in onCreate. onStart binds the service and registers receivers, and onStop saves,
 * unbinds and unregisters. Player commands go as intents to the service class after the playlist
 * has been handed to the bound instance. Track info passes from dialog 3, which starts a lookup,
 * to dialog 2, which displays the result.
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

public class Radio102565 extends SherlockListActivity implements View.OnClickListener {
	private Parcelable listState;
	private static boolean enabledFlag = true;

	/**
	 * When null, the download, delete and cache-check paths fall back to starting
	 * AudioCacheService by intent or report the track as not cached.
	 */
	AudioCacheService audioCacheService;

	private Radio102565$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Feature switches checked both when the context menu is built and when an item is chosen:
	 * ringtone, notification and alarm entries are off, sharing a row is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable lists and carried
	 * through saved instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * False means onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareProviderEnabled = false;
	/**
	 * When true, updateListView starts track 0 once both a playlist and the service exist;
	 * onCreate clears it.
	 */
	boolean refreshPending;
	boolean blinkVisible = false;
    /**
     * Used to post track-info failure and error tasks instead of running them inside
     * onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();

	private RadioCacheRefreshTask expandTask;

	private boolean playlistExpandable;
	/**
	 * Remembers a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
	 * can replay it; saved across recreation.
	 */
	private boolean refreshProgressPending;
	private MenuItem refreshMenuItem;

	private static ThemeHelper styleHelper = new ThemeHelper();

	/**
	 * Set from the default display in onCreate; stays -1 if no display is returned.
	 */
	private int displayRotation = -1;

	AudioService audioService;

    private ServiceConnection audioServiceConnection = new AudioServiceConnection102565(this);
	private ServiceConnection cacheServiceConnection = new RadioCacheConnection3(this);
	private Radio102565$AudioServiceReceiver audioServiceReceiver;

    private Radio102565$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * The list this screen shows; playlist broadcasts replace it with the manager's current
	 * playlist.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to get playlist indexes; it stays 0 in this class, so positions
	 * equal indexes.
	 */
	private int listOffset = 0;
	/**
	 * -1 means not yet resolved; onCreate looks the theme up only in that case.
	 */
	int themeColor = -1;

	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar progressSeekBar;
	private ImageView artwork;
	PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by showToast, so rapid mode toggles replace the text instead of queuing
	 * toasts.
	 */
	private Toast toast = null;

	/**
	 * Last text passed to setTrackTitle, saved in instance state and compared against the no-track
	 * string by the playback receiver.
	 */
	String statusText;

	boolean serviceConnected = false;
	/**
	 * onStart binds only while both this and serviceConnected are false; onStop resets both, but
	 * only when serviceConnected is true.
	 */
	private boolean serviceBindRequested = false;

	boolean serviceBound;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;
	PlaylistLoader pendingRingtoneTask;
	/**
	 * Track info fields are filled by the lookup callbacks, displayed by dialog 2 and kept across
	 * recreation through the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	AudioItem trackInfoItem;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	private View trackInfoView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Started and stopped by the playback receiver as the service changes state.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new RadioBlinkTask(this));
	/**
	 * Posted to the time view one second after updatePlaybackState finds the service playing.
	 */
	Runnable progressUpdater = new RadioProgressTask(this);

	/**
	 * Builds the share and display text for one item, wrapped in the listening_to string; a null
	 * item gives that string around an empty text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying;

		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();

			// With no title the URI stands in (or empty text if there is none) and artist, album,
			// year and showsUri are skipped.
			if ((nowPlaying == null) || (nowPlaying.length() <= 0)) {
				String url = audioItem.getUri();
				if ((url != null) && (url.length() > 0)) {
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				// Present details go in parentheses in artist, album, year order, comma separated:
				// title "Song", album "B" and year "2001" with no artist give "Song (B, 2001)".
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// The URI is appended after a space when the item asks to show it.
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else {
			nowPlaying = "";
		}

		return getString(R.string.listening_to, nowPlaying);
	}

    /**
     * Checks storage, playlist, index and track type in turn, showing a long toast on the first
     * failure; otherwise starts SetRingtoneService with the item, the playlist folder and the
     * type, and the outcome returns as a SetRingtoneReceiver broadcast.
     */
    private void setRingtone(int index, int type) {
		boolean okay = false;
		String state = Environment.getExternalStorageState();
		// Any external storage state other than MEDIA_MOUNTED refuses the request.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			okay = true;
		}
		if (okay) {
			AudioItem audioItem = null;

			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					// A live stream has no fixed file to use, so it is refused for every type.
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
						service.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						service.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
						startService(service);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else {
			// getRingtoneTypeLabel throws IllegalArgumentException for any type other than
			// ringtone, notification or alarm.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds (86,400,000
     * for one day, or 0); the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.LOAD", null, this, Radio102565_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102565_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
    }

	void updateListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter over the current playlist; later calls hand the
			// existing adapter the new playlist object.
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102565);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// Get position and restore it
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				// Reads the listIndex and listTop values that savePlaybackPosition wrote, both
				// defaulting to 0.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (refreshPending) {
				if ((playlist != null) && (audioService != null)) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean matches = playlist.matches(audioServicePlaylist);
					// Starts track 0 when the service is still preparing, or is active on a
					// different list; refreshPending is cleared only once both playlist and
					// service exist, so earlier calls leave it for a later one.
					if (audioService.isPreparing() || (audioService.isActive() && !matches)) {
						playTrack(0);
					}
					refreshPending = false;
				}
			}
		}
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, then stores its name
	 * under PLAYLIST_MODE in the shared AudioActivity preferences.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		Playlist serviceListPlaylist = null;

		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			serviceListPlaylist = audioService.getPlaylist();
		}
		if (serviceListPlaylist != null) {
			serviceListPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// A null or empty message changes the mode without a toast, as the options menu paths do.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets repeat on the service and on the activity's playlist, then stores its name under
	 * REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause in place of play only when the caller reports playing and the service is on this
	 * list; otherwise play is shown. Buttons are looked up on first use and stop is left
	 * untouched.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean playing = false;

		if (isPlaying && isPlayingThisPlaylist()) {
			playing = true;
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isTrackCached(String url) {
		return (audioCacheService != null) && (url != null) && (url.length() > 0)
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * The time view is found on first use because onCreate does not look it up.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Marks the index current, reads the row from the adapter, which must already be set, and then
	 * asks the service to play it.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);

		if (audioItem != null) {
			if (audioService != null) {
				// The service is given this playlist and auto-resume is turned off before the play
				// intent, so the command applies to this list.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				service.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
				startService(service);
				// Clearing the view reference makes the next updatePlaybackState set the title
				// again from the service.
				trackTitleView = null;
				// Binding again when not connected lets the connection finish the refresh;
				// otherwise the display is updated now.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(service, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackState();
				}
			}
		}
	}

	// Carries the service's current track and state over to a newly loaded playlist
	void transferPlaybackState(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist serviceListPlaylist = audioService.getPlaylist();
			if (serviceListPlaylist != null) {
				Playlist.checkState();
				// When the service already holds this same object only the playback state needs
				// copying.
				if (serviceListPlaylist != newPlaylist) {
					// A different list that does not match the service's is left alone and not
					// handed to the service.
					if (!serviceListPlaylist.matches(newPlaylist)) {
						return;
					}
					int serviceTrackNumber = serviceListPlaylist.getCurrentIndex();
					boolean isCurrent = false;
					// The service's index is kept only if it points at the item the service is
					// playing; otherwise that item is searched in the new list first as an item,
					// then by URI. Example: service index 3 but playing an item found at index 5
					// of the new list gives current index 5.
					if (serviceTrackNumber != -1) {
						isCurrent = AudioItem.isSame(serviceListPlaylist.getItem(serviceTrackNumber), audioService.getCurrentItem());
					}
					if (!isCurrent) {
						AudioItem thisItem = audioService.getCurrentItem();
						if (thisItem != null) {
							serviceTrackNumber = newPlaylist.indexOf(thisItem);
							if (serviceTrackNumber == -1) {
								serviceTrackNumber = newPlaylist.indexOfUri(thisItem.getUri());
							}
						} else {
							serviceTrackNumber = -1;
						}
					}
					// -1 or any other invalid index leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(serviceTrackNumber)) {
						newPlaylist.setCurrentIndex(serviceTrackNumber);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached also when the service had no playlist, so the new list is handed to it in
			// that case too.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private String getRingtoneTypeLabel(int type) {
		String label;

		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * Builds an empty resource playlist, publishes it as the manager's static current playlist
	 * before starting the EXPAND request with the resource array ids, and shows the spinner; the
	 * result arrives as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102565_PlaylistManager.class);

		Playlist resourcePlaylist = new PlaylistExpander(this).setName("Radio102565/radio_playlist_476806_491009_102565").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (resourcePlaylist != null) {
			Radio102565_PlaylistManager.setCurrentPlaylist(resourcePlaylist);
			expandPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102565_track_files);
		expandPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102565_track_titles);
		expandPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102565_track_descriptions);
		expandPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102565_track_types);
        expandPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102565_playlist.json");
			expandPlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandPlaylistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Takes the mode from the activity's playlist, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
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
	 * Stores the first visible row and its pixel offset (0 when no row is laid out) for
	 * updateListView, plus the playlist's player state and current index, in the activity's
	 * private preferences.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		// Save position to preferences
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service's playlist matches this one, whether the service is playing, paused or
	 * stopped.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaying = false;

		if ((audioService != null) && (playlist != null)) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			isPlaying = playlist.matches(audioServicePlaylist);
		}

		return isPlaying;
	}

	/**
	 * Counts as phone-capable unless telephony reports PHONE_TYPE_NONE; a missing TelephonyManager
	 * also counts as capable.
	 */
	private boolean isPhoneCapable() {
		boolean phoneCapable = true;

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				phoneCapable = false;
			}
		}

		return phoneCapable;
	}

	/**
	 * Prefers the service's now-playing text, blanked when it is empty or the no-track string,
	 * then the activity's current item; if both give nothing, the theme title is shared instead.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying == null) || (nowPlaying.length() <= 0) || (nowPlaying.equals(getString(R.string.no_track)))) {
				nowPlaying = "";
			} else {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(audioItem);
		}

		if (nowPlaying.length() == 0) {
			String themeName = MenuHelper.getTitle(this, themeColor);
			nowPlaying = getString(R.string.listening_to, themeName);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Without a refresh menu item yet, the request is remembered and replayed when the menu is
	 * created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Does nothing unless the service is on this list. The title is set only when no view
	 * reference is cached, and a position of -1 shows 0:00.
	 */
	final void updatePlaybackState() {
		if ((audioService != null) && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTime = audioService.getPosition();
				if (currentTime != -1) {
					setCurrentTimeText(TimeFormatter.format(currentTime));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published as the manager's current playlist before the SAVE request starts,
	 * because the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.SAVE", null, this, Radio102565_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102565_playlist.json");
		Radio102565_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// Play resumes from the playlist's current index, or 0 without a playlist, after
			// handing the playlist to the service.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					service.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
					service.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(service);
				}
				break;
			case R.id.pause: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// When the service is on this list it moves tracks itself; otherwise only the local
			// current index moves and the list is redrawn.
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast.
			case R.id.indicator_shuffle_box: {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			case R.id.indicator_repeat_box: {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
				// the cycle starts from OFF.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		// Item ids carry the list position set by onCreateContextMenu and group ids select the
		// action; id -1 goes to the superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case Menu.FIRST:
				// The feature flags are checked again, so a disabled feature does nothing even if
				// its item is chosen.
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case Menu.FIRST + 1:
				if (notificationSoundEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case Menu.FIRST + 2:
				if (alarmSoundEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the chosen row's text, not the current track's.
			case Menu.FIRST + 3: {
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								String themeName = MenuHelper.getTitle(this, themeColor);
								nowPlaying = getString(R.string.listening_to, themeName);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Stores the row as trackInfoItem and opens dialog 3, whose onPrepareDialog starts the
			// lookup.
			case Menu.FIRST + 5: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						PlayerType audioType = audioItem.getType();
						audioType.isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			}
			case Menu.FIRST + 10: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only downloadable, non-live items are fetched, by the bound cache service or
					// else by a DOWNLOAD intent whose AUTOPLAY flag is true here and false in the
					// next group.
					if ((audioItem != null) && (audioItem.isDownloadable()) && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent svc = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							svc.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
							startService(svc);
						}
					}
				}
				break;
			}
			case Menu.FIRST + 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && (audioItem.isDownloadable()) && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent svc = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							svc.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
							startService(svc);
						}
					}
				}
				break;
			case Menu.FIRST + 12: {
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}
			case Menu.FIRST + 13:
				playTrack(index);
				break;
			case Menu.FIRST + 14: {
				playTrack(index);
				break;
			}
			case Menu.FIRST + 15: {
				if ((audioService != null) && (playlist != null)) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					// Pause and stop act only when this row is the service's current track on this
					// list.
					if (playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case Menu.FIRST + 16:
				if ((audioService != null) && (playlist != null)) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					if (playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case Menu.FIRST + 17: {
				if ((audioService != null) && (playlist != null)) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean changed = false;
					// For the current track the service's position is reset too; in both cases the
					// cached progress for the URI is zeroed, and the list is redrawn only when
					// something changed.
					if (playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case Menu.FIRST + 18: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deletes through the bound cache service, or by a DELETE intent when it
						// is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent svc = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							startService(svc);
						}
					}
				}
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the radio controls into the stub, wires the buttons and theme, restores saved
		// track-info state, then chooses how to obtain the playlist.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// If parsing throws IllegalArgumentException the title keeps its default
						// color.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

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

		if (themeColor == -1) {
			themeColor = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// Half-transparent dark grey (alpha 0x7f).
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		refreshPending = false;

		boolean refreshActionOfSaved = false;

		// When the manager is idle an expandable list is requested from it and any other list is
		// built here; when it is busy its broadcast will deliver the result.
		if (!Radio102565_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102565_track_types, R.array.Radio102565_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long expireMillis = 24L * 60L * 60L * 1000L; // expire one day
				// A max age of 0 is passed when track info is showing or pending.
				if (showingTrackInfo || trackInfoItem != null) {
					expireMillis = 0;
				}
				loadPlaylist(expireMillis);
			} else {
				playlist = new PlaylistExpander(this).
						setName("Radio102565/radio_playlist_476806_491009_102565").
						setTracks(this, R.array.Radio102565_track_files, R.array.Radio102565_track_titles, R.array.Radio102565_track_descriptions, R.array.Radio102565_track_types).
						setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).
						setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// Expandability is worked out again only on a fresh start; after recreation the saved
			// value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102565_track_types, R.array.Radio102565_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio102565_PlaylistManager.isExpanding(this)) {
				refreshActionOfSaved = true;
			}
			// A running expansion shows the spinner now, or as soon as the menu exists.
			if (refreshActionOfSaved) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		final WindowManager wm = (WindowManager)Radio102565.this.getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// Items get the raw position as their id; onContextItemSelected adds listOffset back.
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(Menu.FIRST + 5, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also requires a phone-capable device.
				if (ringtoneEnabled && isPhoneCapable()) {
					menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					menu.add(Menu.FIRST + 1, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(Menu.FIRST + 2, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it; dialog
		// 3 is an indeterminate progress dialog with a cancel listener.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder showTrackInfoDialogBuilder = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new RadioDismissClickListener(this)).
					setOnCancelListener(new RadioDismissCancelListener(this));
			dialog = showTrackInfoDialogBuilder.create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioLoadCancelListener(this));
			dialog = progressDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed, and a spinner requested earlier is shown now
		// that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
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

		// Cancels any running track-info lookup and drops references to the item, the service and
		// the artwork images.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		this.audioService = null;

		if (artwork != null) {
			artwork.setImageDrawable(null);
			artwork.setBackgroundDrawable(null);
			artwork = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes are ignored; any other row starts playing.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		case R.id.refresh: {
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		}
		// The shuffle items leave handled false, so MenuHelper and then the superclass also get
		// the item.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		}
		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		default:
			break;
		}

		// Items not handled above go to MenuHelper first, then to the superclass.
		if (!handled) {
			if (!MenuHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the list position on every pause so updateListView can restore it later.
		savePlaybackPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		// Starts the lookup for trackInfoItem: a remote task on the URI for live streams, an asset
		// task for assets and a file task otherwise.
		case 3: {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				PlayerType audioType = audioItem.getType();
				if (audioType.isLiveStream()) {
					trackInfoItem = audioItem;
					MetadataCallback102565 callback = new MetadataCallback102565(this, audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteTask;
					String[] params = {audioItem.getUri()};
					remoteTask.execute(params);
				} else {
					trackInfoItem = audioItem;
					RadioTrackInfoCallback2 callback = new RadioTrackInfoCallback2(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String fileUri = audioItem.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							// Assets are opened under the playlist folder when it is non-empty:
							// folder "music" and URI "a.mp3" open "music/a.mp3".
							if ((audioFolder != null) && !"".equals(audioFolder)) {
								fileUri = audioFolder + "/" + fileUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileUri);
							assetTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new RadioTrackInfoFailedTask(this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;
						String[] params = {audioItem.getUri()};
						fileTask.execute(params);
					}
				}
			} else {
				// With no item to look up an error task is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new RadioTrackInfoErrorTask(this));
				}
			}
		}
		break;
		case 2: {
			// Fills the dialog from the trackInfo fields; a missing title shows the no-title text,
			// and each other field hides its heading, line and text when empty.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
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

				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The scroll view gets RadioScrollRunnable2 queued to run after this
							// method returns.
							scroller.post(new RadioScrollRunnable2(this, scroller));
						}
					}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(View.GONE);
					}
				}
			}
		}
		break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists reload on restart: status EXPANDED expands again, SAVED loads with
		// a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102565_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long expireMillis = 24L * 60L * 60L * 1000L; // expire one day
				loadPlaylist(expireMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list and clears it.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state and every value onCreate restores; the dialog's scroll offset only
	 * while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeColor);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds with the START action unless a connection exists or a bind is already pending.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only if none is held, so repeated onStart calls
		// without onStop do not register twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102565$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102565$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102565$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

		// Refreshes the controls; this does nothing until the service is connected and on this
		// list.
		updatePlaybackState();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable list unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio102565_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Unbinds only a live connection and resets both flags so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		// Receivers are cleared after unregistering so onStart registers new ones.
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

		// Cached view references are dropped so they are looked up again after restart.
		trackTitleView = null;
		progressSeekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	void setTrackTitle(String text) {
		// statusText is kept even when no title view is found, so it still reaches instance state
		// and the receivers' checks.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
}
