/*
 * A list activity that shows a radio playlist and controls a bound AudioService by sending it
 * start-service intents built from the service's own action names. onCreate either asks the
 * playlist manager service to load a saved playlist or builds one directly from resource arrays.
 * The manager's answers arrive as broadcasts and are installed by the playlist receiver. onStart
 * binds the service and registers three receivers; onStop unbinds, unregisters them and drops
 * cached views, so service and view fields hold values only between those calls. Playback state
 * comes back through the audio receiver, which calls this class's package-private methods. List
 * scroll position and the repeat and shuffle modes persist in preferences.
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

public class Radio102519 extends SherlockListActivity implements View.OnClickListener {

	// Theme Selection 

	private static boolean debugEnabled = true;
	/**
	 * Resolves the "button_grid" resource id that onCreate passes to the action bar setup.
	 */
	private static ThemeHelper actionBarStyler = new ThemeHelper();

    /**
     * -1 means the theme is not yet resolved; onCreate fills it from MenuHelper only while it is
     * still -1.
     */
    int themeId = -1;

	// General Settings
	
	PlayerType playerMode = PlayerType.STREAM;
	/**
	 * A single Toast created on first use by showToast and reused afterwards.
	 */
	private Toast toast = null;
	
	// Player Directives
	
	boolean serviceBound = false;
	/**
	 * Set whenever a bind is issued and cleared together with serviceBound in onStop, so onStart
	 * does not issue a second bind while one is pending.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which context-menu entries are added and acted on. Ringtone, notification
	 * and alarm start off; share starts on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction = false;

	// Save Playlist Settings

	boolean blinkVisible = false;

    // Handler and Timers
	
	private final Handler handler = new Handler();
	private int displayRotation = -1;

    // Player State Variables
	
	String statusText;
	private TextView trackTitleView;
	private View trackInfoView;
    /**
     * Whether the track arrays need the playlist manager to expand them. onRestart and onStop act
     * only when it is true.
     */
    private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can replay it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * When true, the next updateListView with a bound service may start track 0. The flag is
	 * cleared after that one check.
	 */
	boolean pendingSync;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes in the click and context-menu handlers.
	 */
	private int listOffset;

	// Cached Song Info Strings

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	// Local Object States

	AudioService audioService;
    Playlist playlist;
	PlaylistLoader loadingTask;
	/**
	 * The item whose info dialog 3 is loading. It is saved as "GettingTrackInfo" so the lookup
	 * restarts after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running track-info task, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoLoader;

	// Local Object References

	private Radio102519$AudioServiceReceiver audioServiceReceiver;
	private Radio102519$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio102519$SetRingtoneReceiver setRingtoneReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);

	// List Widgets
	
	SeekBar seekBar;
	TextView timeCurrentView;

	// Async Tasks

	private CacheRefreshTask7 backgroundTask;

	// Player Animations
	
	ProgressTicker screenTimer = new ProgressTicker(new BlinkRunnableB(this));
	Runnable progressUpdater = new ProgressUpdater8(this);

	// Share Text

	private String buildNowPlayingText(AudioItem audioItem) {
		String trackTitle = "";
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			// Titleless items fall back to the URI, and on this path showsUri is not consulted.
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = audioItem.getUri();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = audioItem.getUri();
				}
			} else {
				String trackArtist = audioItem.getArtist();
				String trackAlbum = audioItem.getAlbum();
				String trackYear = audioItem.getYear();
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					// ", " goes before every part after the first present one. For example, album
					// "B" and year "2001" alone give " (B, 2001)".
					boolean needDelimiter = false;
					if (hasArtist) {
						trackTitle += trackArtist;
						needDelimiter = true;
					}
					if (hasAlbum) {
						if (needDelimiter) {
							trackTitle += ", " + trackAlbum;
						} else {
							trackTitle += trackAlbum;
							needDelimiter = true;
						}
					}
					if (hasYear) {
						if (needDelimiter) {
							trackTitle += ", " + trackYear;
						} else {
							trackTitle += trackYear;
							needDelimiter = true;
						}
					}
					trackTitle += ")";
				}
				// Items that show their URI also get it appended after a space.
				if (audioItem.showsUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += audioItem.getUri();
				}
			}
		}
		// A null item still returns the format with an empty argument.
		return getString(R.string.listening_to, trackTitle);		
	}

	// Player Control

	private void setAsSound(int trackIndex, int target) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(target)), Toast.LENGTH_LONG).show();
					} else {
						// Devices without telephony may still set notification and alarm sounds;
						// only the ringtone target is refused.
						if (hasTelephony() || target != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", target);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(target)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to LOAD the saved JSON file if it is no older than maxAge
	 * milliseconds. The outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.action.LOAD", null, this, Radio102519_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102519_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and later just swaps its playlist. It then restores the
	 * scroll position saved by savePlaybackPosition. The parameter is only tested for null; the
	 * list view is fetched again before scrolling. If a sync is pending, track 0 starts when the
	 * service is idle, or when it is paused on a different list.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102519));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			if (pendingSync && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as isIdle() || (isPaused() &&
				// !isSamePlaylist).
				if (audioService.isIdle() || audioService.isPaused() && !isSamePlaylist) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the auto-start is tried only once.
				pendingSync = false;
			}
		}
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which may be the
	 * same object. It persists the enum name under PLAYLIST_MODE with a synchronous commit, and
	 * toasts only a non-empty message. The options-menu callers pass null, so they show no toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService == null ? null : audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Works like applyPlaylistMode but sets the service's repeat mode through its own setter, and
	 * stores the enum name under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast and replaces its text, so rapid mode toggles do not stack separate toasts.
	 * Null or empty messages are ignored.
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

	/**
	 * playing is forced false unless the service plays this activity's playlist. Exactly one of
	 * the play and pause buttons is then visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlaybackActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether a cached copy of the given URI exists on disk.
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise the
		// service's path for the URI is checked on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the index as current, then hands the whole playlist to the service, turns off
	 * auto-resume and sends a play intent carrying TRACK_INDEX. If not yet bound, it binds with
	 * the same intent; otherwise it refreshes the UI at once. Without a service only the current
	 * index changes.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// getListAdapter() must be non-null here, and the adapter is indexed with the playlist
		// index directly.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
				startService(intent);
				// updateNowPlayingUi writes the title only when this view is null, so clearing it
				// forces a fresh title.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlayingUi();
				}
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping its current track and state when the service was playing the same list.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (servicePlaylist != newPlaylist) {
					// A playlist that does not match the service's list is dropped without
					// reaching the service.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service list's current index is trusted only if it points at the item
					// the service is playing. Otherwise that item is searched for in the new list,
					// first as an item and then by URI. For example, an item playing at index 3 of
					// the old list that sits at index 5 of the new one gives index 5.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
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
					// A result of -1 or an out-of-range index leaves the new list's own current
					// index in place.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's state onto the new list, even when it is the same object as
				// the service's.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, which simply adopts the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    // Text Formatting

	void setTimeText(String text) {
		// Looked up lazily; the call does nothing if the layout has no such view.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
	 * other value.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String typeLabel = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	void setTrackTitle(String text) {
		// Recorded even when the view is missing, so the text is still saved and compared by the
		// receivers.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

    // Ask the playlist manager to expand the playlist

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio102519_PlaylistManager.class);
		Playlist repeatPlaylist = new PlaylistExpander(this).setName("Radio102519/radio_playlist_476806_491009_102519").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (repeatPlaylist != null) {
			Radio102519_PlaylistManager.setPlaylist(repeatPlaylist);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102519_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102519_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102519_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102519_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102519_playlist.json");            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode currentPlaylistMode() {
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
	 * Stores the first visible row and its top offset so that updateListView can call
	 * setSelectionFromTop. For example, row 4 scrolled up by 12 pixels stores listIndex 4 and
	 * listTop -12. The playlist's player state and current index are stored when a playlist
	 * exists.
	 */
	private void savePlaybackPosition() {
		// Save list position and player state to preferences
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View row = listView.getChildAt(0);
		int listTop = row == null ? 0 : row.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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

	final boolean isPlaybackActive() {
		// Requires a bound service whose playlist matches this one. The receivers and most
		// playback UI are gated on it.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
		// absent.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * While the service is active, uses its now-playing text unless it is the no-track
	 * placeholder, and appends the current item's URI when that item shows URIs. Otherwise the
	 * text is built from the playlist's current item. Empty text falls back to listening_to with
	 * the menu title, sent as a plain-text ACTION_SEND.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		String title = null;
		if (audioService != null && audioService.isActive()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += item.getUri();
			}
		} else {
			if (playlist != null) {
				int trackIndex = playlist.getCurrentIndex();
				if (trackIndex != -1) {
					trackTitle = buildNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		if (trackTitle.length() == 0) {
			trackTitle = MenuHelper.getTitle(this, themeId);
			trackTitle = getString(R.string.listening_to, trackTitle);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}

	// Action Bar Interaction 

	private void showRefreshProgress() {
		// Before the options menu exists there is no item to animate, so the request is remembered
		// for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a pending spinner is not replayed later.
		startProgressWhenReady = false;
	}

	final void updateNowPlayingUi() {
		// Does nothing unless this activity's playlist is the one playing.
		if (audioService != null && isPlaybackActive()) {
			if (audioService.isActive()) {
				// The title is rewritten only after onStop or playTrack has dropped the cached
				// view.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows "0:00".
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// timeCurrentView was just looked up by setTimeText, so the post reaches the
					// current view.
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist travels through the manager's static setter rather than the intent, so it is
	 * set before the SAVE request goes out.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.action.SAVE", null, this, Radio102519_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102519_playlist.json");
		Radio102519_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

    // Lifecycle Methods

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
	public void onClick(View view) {
		if (view != null) {
			int buttonId = view.getId();
			if (buttonId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (buttonId == R.id.prev) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.next) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					// set shuffle on
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (buttonId == R.id.indicator_repeat_box) {
				// read the current repeat mode (OFF when there is no playlist)
				RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeat) {
				case OFF:
					// set repeat my track and show a message
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// set repeat my playlist and show a message
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// set repeat off and show a message
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			trackIndex += listOffset;
			handled = true;
			boolean needRedraw = false;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// The permission flag is checked again on selection, not only when the menu is
				// built.
				if (ringtoneAllowed) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundAllowed) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundAllowed) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String trackTitle = buildNowPlayingText(audioItem);
							if (trackTitle.length() == 0) {
								trackTitle = MenuHelper.getTitle(this, themeId);
								trackTitle = getString(R.string.listening_to, trackTitle);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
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
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// onPrepareDialog reads this item when dialog 3 is shown and starts the
						// matching info task.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Group 11 downloads with autoplay and group 12 without. If the cache service is
			// unbound, the same request goes out as a DOWNLOAD intent. Live streams and
			// non-downloadable items are skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; otherwise nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			// Pause and stop act only when the chosen row is the current track of the list the
			// service is playing; any other row does nothing.
			case 16:
				if (audioService != null && playlist != null) {
					needRedraw = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					if (needRedraw) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					needRedraw = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					if (needRedraw) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Rewinds the service too when the row is the playing track. Otherwise it only clears
			// the cached progress, which requires the cache service. The rows are redrawn whenever
			// something changed.
			case 18:
				if (audioService != null && playlist != null) {
					needRedraw = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					if (needRedraw) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}
						needRedraw = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
							needRedraw = true;
						}
					}
					if (needRedraw) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy directly, or through a DELETE intent when the cache service
			// is not bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsHolder = (ViewStub) findViewById(R.id.music_controls);
		if (controlsHolder != null) {
			controlsHolder.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			controlsHolder.setInflatedId(-1);
			View controls = controlsHolder.inflate();
			if (controls == null) {
				controlsHolder.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// If ColorParser rejects the string, the title keeps its layout colour.
						title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// ignore
					}
				}
			}
		}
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
			MenuHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// An ARGB value whose 0x7f alpha makes the dark grey about half transparent.
			frosting.setBackgroundColor(0x7f333333);
		}
		// True when a track-info lookup was pending at save time; it makes the playlist load use a
		// max age of 0.
		boolean isCreatingTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				isCreatingTrackInfo = true;
			}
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;

		// A manager already loading or expanding, for example across a rotation, gets no new
		// request; its broadcast will deliver the playlist.
		if (!Radio102519_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102519_track_types, R.array.Radio102519_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age 0 while a track-info dialog is showing or pending, otherwise 86400000
				// ms, which is 24 hours.
				loadPlaylist(showingTrackInfo || isCreatingTrackInfo ? 0 : 86400000);
			} else {
				playlist = new PlaylistExpander(this).setName("Radio102519/radio_playlist_476806_491009_102519").setTracks(this, R.array.Radio102519_track_files, R.array.Radio102519_track_titles, R.array.Radio102519_track_descriptions, R.array.Radio102519_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListView(listView);
			}

		} else {

			if (savedInstanceState == null) {
				// Only on a fresh start; on recreation the flags restored from the bundle are
				// kept.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio102519_track_types, R.array.Radio102519_track_files);
			}
			if (Radio102519_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}


    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkReset(this))
				.setOnCancelListener(new DialogCancelReset(this))
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTaskStopper(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Null until the menu is built, and again whenever the refresh item is removed.
	 */
	private MenuItem refreshMenuItem;

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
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
        if (needRefreshAction) {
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

	/**
	 * Cancels any running info task and drops the service and view references held here.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = Radio102519.this.audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative playlist index is skipped, but the click still reaches super.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

    /**
     * Scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		switch(itemId) {
		case R.id.stop:
            if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
			break;
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}				
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}				
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}				
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the scroll position and player state every time the activity leaves the foreground.
	 */
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingInstance = false;	
	}

	/**
	 * For dialog 2, the artist, album, year, shoutcast and description sections, each a heading, a
	 * line and a text, are hidden when empty and shown with their text otherwise. For dialog 3, an
	 * info loader starts for the pending item: a remote task for live streams, an asset task for
	 * assets and a file task for the rest.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the dialog's layout pass.
							scroller.post(new ScrollToLastRunnable(this, scroller));
						}
					}
				}
			}
		} else if (id == 3) {
			if (pendingTrackItem != null) {
				final AudioItem audioItem = pendingTrackItem;
				if (audioItem.getType().isLiveStream()) {
					pendingTrackItem = audioItem;
					StreamMetadataCallbackB titleListener = new StreamMetadataCallbackB(this, audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(titleListener);
					trackInfoLoader = remoteTask;
					remoteTask.execute(audioItem.getUri());
				} else {
					pendingTrackItem = audioItem;
					LocalInfoCallback infoListener = new LocalInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(infoListener);
						trackInfoLoader = infoTask;
						try {
							String fileName = audioItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// For example, folder "music" and URI "a.mp3" open "music/a.mp3"; a
							// null or empty folder leaves the URI unchanged.
							if (!(folderName == null || "".equals(folderName))) {
								fileName = folderName + "/" + fileName;
							}
							infoTask.execute(getAssets().openFd(fileName));
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if (handler != null) {
								// When the asset cannot be opened, the task and pending item are
								// cleared and a fallback is posted to the handler.
								handler.post(new LocalTrackLoader(this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(infoListener);
						trackInfoLoader = fileTask;
						fileTask.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item, an error notifier is posted instead of starting a
					// task.
					handler.post(new TrackLoadErrorNotifier(this));
				}
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an EXPANDED manager status triggers another expansion, and
	 * SAVED reloads with a 24-hour max age.
	 */
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102519_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		// The bundle is named outState but holds the restored state; the scroll state is applied
		// later in onResume.
		listState = outState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog scroll offset is written only while track info is showing, so onCreate otherwise
	 * reads its default of 0.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
 			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService with the START action and PLAYER_TYPE 3 unless it is already bound or a
	 * bind is pending. Each receiver is registered only while its field is null, and onStop nulls
	 * them, giving one registration per start and stop cycle. The final UI refresh does nothing
	 * until the service is connected.
	 */
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102519$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102519$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102519$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateNowPlayingUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * unbinds, unregisters all three receivers and drops cached views so onStart and the receivers
	 * look them up again.
	 */
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio102519_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
