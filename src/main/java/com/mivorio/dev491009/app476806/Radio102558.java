/*
 * Activity that shows a radio playlist built from resource arrays and drives playback through a
 * bound audio service, a cache service and a playlist manager service. onCreate either builds the
 * playlist directly or, when it is expandable, asks the manager to load a saved copy. The
 * manager's broadcasts then install the playlist by calling back into refreshListAdapter,
 * syncServicePlaylist and savePlaylist. onStart binds the audio service and registers the three
 * receivers, and onStop unbinds, unregisters them and saves the playlist, so those links exist
 * only between the two calls. Package-private fields such as seekBar, statusText and
 * progressTicker are shared state written by the receiver classes as well as by this activity.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class Radio102558 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keys written by onSaveInstanceState and read back in onCreate. The string values, not the
	 * constant names, are what the bundle stores.
	 */
	private static abstract interface BundleKey {
		final static String SHOWING_TRACK_INFO       = "ShowingTrackInfo";
		final static String GETTING_TRACK_INFO       = "GettingTrackInfo";
		final static String TRACK_INFO_TITLE         = "TrackInfoTitle";
		final static String TRACK_INFO_ALBUM         = "TrackInfoAlbum";
		final static String TRACK_INFO_ARTIST        = "TrackInfoArtist";
		final static String TRACK_INFO_YEAR          = "TrackInfoYear";
		final static String TRACK_INFO_SHOUTCAST     = "TrackInfoShoutcast";
		final static String TRACK_INFO_DESCRIPTION   = "TrackInfoDescription";
		final static String TRACK_INFO_SCROLL_Y      = "TrackInfoScrollY";
		final static String STATUS_TEXT              = "StatusText";
		final static String REFRESH_IN_PROGRESS      = "StartProgressWhenActionReady";
		final static String NEED_REFRESH_ACTION      = "NeedRefreshAction";
		final static String PLAYLIST_EXPANDABLE      = "PlaylistIsExpandable";
	}

	/**
	 * Preference keys for the list's scroll position, written by savePlaylistState and read by
	 * refreshListAdapter.
	 */
	private static abstract interface PrefsKey {
		final static String LIST_INDEX = "listIndex";
		final static String LIST_TOP   = "listTop";
	}

	/**
	 * Managed dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static abstract interface DialogId {
		final static int ABOUT           = 0;
		final static int TRACK_INFO      = 2;
		final static int GETTING_INFO    = 3;
	}

	/**
	 * File name passed to the playlist manager on every load, expand and save request, so all
	 * three act on the same stored copy.
	 */
	private static final String PLAYLIST_FILE = "Radio102558_playlist.json";

	private static boolean initialized = true;
	/**
	 * Decided in onCreate from the track resources. It gates saving in onStop and reloading in
	 * onRestart, and it survives recreation through the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Records a progress request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can replay it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared once
	 * applied.
	 */
	private Parcelable savedListState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Looked up lazily by the audio service receiver and cleared in onStop.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * When true, the next refreshListAdapter call that has both a playlist and a service starts
	 * track 0 if the service is idle.
	 */
	boolean needsPlaylistSync;
	PlaylistLoader pendingFetch;
	/**
	 * serviceBound and bindingPending together keep onStart and playTrack from issuing a second
	 * bind while one is active or in flight.
	 */
	boolean serviceBound = false;
	boolean cacheBound;
	private boolean bindingPending = false;
	/**
	 * Added to adapter positions to get playlist indices in list clicks and context menus.
	 */
	private int listOffset;
	/**
	 * Display rotation recorded in onCreate; it stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	/**
	 * Content view of the track info dialog. It is set when the dialog is created and cleared when
	 * the dialog is dismissed, so onPrepareDialog and onSaveInstanceState skip their work while it
	 * is null.
	 */
	private View trackInfoView;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask5 loadTask;
	/**
	 * Receivers are created and registered in onStart only when null, and onStop unregisters and
	 * nulls them, so each is registered at most once per start.
	 */
	private Radio102558$PlaylistManagerReceiver playlistReceiver;
	private Radio102558$SetRingtoneReceiver setRingtoneReceiver;
	private Radio102558$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Feature switches that decide which context menu entries are offered and which handlers act.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action.
	 */
	private boolean showShareAction = false;

	/**
	 * Cached title view. Setting it to null makes updatePlaybackUi rewrite the title from the
	 * service on its next call.
	 */
	private TextView trackTitleView;

	private ImageView albumArtView;
	 
	/**
	 * Looked up lazily and given this activity as click listener in onCreate.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Single reused toast created by showToast on first use.
	 */
	private Toast toast = null;

	/**
	 * Handler created with the activity, used to post track-info results and error toasts back to
	 * the main thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * The track info dialog state below is saved and restored across recreation and cleared when
	 * that dialog is dismissed.
	 */
	boolean showingTrackInfo;
	/**
	 * Metadata fetch started by onPrepareDialog for the getting-info dialog; it is cancelled when
	 * that dialog is cancelled or the activity is destroyed.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Item whose info is being fetched. It is saved in the bundle, and its presence after
	 * recreation makes onCreate treat track info as showing.
	 */
	AudioItem trackInfoItem;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info text, saved only while the dialog is up.
	 */
	int trackInfoScrollY;
	/**
	 * Last title passed to setTrackTitle. It is saved in the bundle, and the receivers compare it
	 * against the "no track" text.
	 */
	String statusText;
	boolean blinkVisible = false;
	/**
	 * Replaced in onStart from preferences and pushed to the service on each connection.
	 */
	PlayerType sourceType = PlayerType.STREAM;
	/**
	 * Theme id, resolved once in onCreate while it is still -1.
	 */
	int listeningStyle = -1;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Started by the receivers only while this playlist is paused and stopped for every other
	 * state.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable3(this));

	/**
	 * Builds the share and description text: the title, then a bracketed list of whichever of
	 * album, artist and year are non-empty, then the URI when the item shows it, all formatted
	 * through the listening_to string. An item with no title falls back to its URI, and a null
	 * item gives an empty name.
	 */
	private String describeItem(AudioItem item) {
		String trackName = "";

		if (item != null) {
			trackName = item.getTitle();
			if ((trackName != null) && (trackName.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));
				
				// For example, title "Song" with an empty album, artist "Band" and year "1999"
				// becomes "Song (Band, 1999)"; with only an album it becomes "Song (Album)".
				if (haveAlbum || haveArtist || haveYear) {
					// Album, Artist, and Year
					trackName += " (";
					if (haveAlbum) {
						trackName += album;
						if (haveArtist) {
							trackName += ", " + artist;
						}
						if (haveYear) {
							trackName += ", " + year;
						}
					}
					else if (haveArtist) {
						trackName += artist;
						if (haveYear) {
							trackName += ", " + year;
						}
					}
					else if (haveYear) {
						trackName += year;
					}
					trackName += ")";
				}
	
				// The URI is appended only in the titled branch; an item without a title already
				// uses the URI as its whole name.
				if (item.showsUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			}
			else {
				String fileName = item.getUri();
				if ((fileName != null) && (fileName.length() > 0)) {
					trackName = item.getUri();
				}
				else {
					trackName = "";
				}
			}
		}
			
		// The result is always passed through the format resource, even when trackName is empty.
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Sends a playlist item to SetRingtoneService as the ringtone (type 1), notification sound (2)
	 * or alarm sound (4). It refuses, with a toast, when external storage is not mounted, there is
	 * no playlist, the index is invalid, the item is a live stream, or a ringtone is requested
	 * while isPhoneIdle is false. The outcome arrives later as a broadcast to the ringtone
	 * receiver.
	 */
	private void setAsSound(int listIndex, int type) {
		String sdcardState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			// Find the selected track
			AudioItem selectedItem = null;

			if (playlist != null) {
				if (playlist.isValidIndex(listIndex)) {
					selectedItem = playlist.getItem(listIndex);
				}

				if (selectedItem != null) {
					// Cannot set live streams as system sounds
					PlayerType source = selectedItem.getType();
					if (source.isLiveStream()) {
						// soundTypeName throws IllegalArgumentException for any type other than 1,
						// 2 or 4.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneIdle() && (type == 1)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", selectedItem);
						// The folder travels with the item because item URIs are resolved relative
						// to the playlist folder, as onPrepareDialog does for assets.
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the stored playlist if it is no older than maxAge milliseconds;
	 * onCreate and onRestart pass 86400000 (24 hours). The answer comes back as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.action.LOAD", null, this, Radio102558_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the list adapter on the first call and later only swaps its playlist, so adapter
	 * state survives reloads. It then restores the scroll position saved by savePlaylistState, and
	 * when a sync is pending it starts track 0 if the service is stopped, or paused on a different
	 * playlist.
	 */
	final protected void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102558);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the top of the list, not what was selected
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt(PrefsKey.LIST_INDEX, 0);
				int listTop = settings.getInt(PrefsKey.LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsPlaylistSync) {
				if ((playlist != null) && (audioService != null)) {
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					
					if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
						playTrack(0);
					}

					// Cleared only once both a playlist and a service are present, so a call made
					// before the service connects leaves the sync pending for a later call.
					needsPlaylistSync = false;
				}
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects, and then persists it under PLAYLIST_MODE. commit writes synchronously.
	 * The toast appears only for a non-empty message, so menu paths that pass null change the mode
	 * silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name()); 
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, for the repeat mode: the service, the local playlist and
	 * the REPEAT_MODE preference are updated, and the toast appears only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name()); 
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	/**
	 * Reuses one Toast, changing its text, instead of creating a new toast for every message.
	 */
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
	 * Keeps exactly one of the play and pause buttons visible. Pause shows only when the caller
	 * asks for it and this playlist is the service's. For example, a Playing broadcast while the
	 * service plays another playlist still leaves the play button visible.
	 */
	void updatePlayPauseButtons(boolean showPlaying) {
		// Only show the play/pause buttons that are appropriate for current audio state of the played playlist
		showPlaying = (showPlaying && isPlayingThisPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty, and a file exists at
	 * the path the cache service maps that URI to.
	 */
	boolean isTrackCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Requires the list adapter to be set, because the item is read through getListAdapter. It
	 * makes the playlist current on the service with auto-resume off, then starts the service's
	 * play action for the index. When already bound it refreshes the UI at once; otherwise it
	 * binds, and onServiceConnected does the refresh.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();

			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached view makes updatePlaybackUi reload the title from the service
			// for the new track.
			trackTitleView = null;

			// Only accept a bind request if we are not currently bound
			if (!serviceBound) {
				bindingPending = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}

		}
	}

	// Moves the service over to a newly loaded playlist, keeping its current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				if (currentPlaylist != newPlaylist) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int trackIndex = currentPlaylist.getCurrentIndex();
					if ((trackIndex == -1) ||
						(!AudioItem.isSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem()))) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							trackIndex = newPlaylist.indexOf(trackItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(trackItem.getUri());
							}
						}
						else {
							// A service with no current item leaves the index at -1, which
							// isValidIndex rejects, so the new playlist keeps its own index.
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Runs for both distinct and identical objects, so the playlist always reflects
				// the service's current state before it is handed back.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Looks up the elapsed-time view lazily; it does nothing if the layout has no such view.
	 */
	void setElapsedText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps the setAsSound type codes to display names. Codes 1, 2 and 4 are the only accepted
	 * values; the context menu maps its alarm group 3 to code 4 before calling setAsSound.
	 */
	private String soundTypeName(int type) {
		String name;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
	
	/**
	 * statusText is recorded even when the view is missing, so the title still reaches
	 * onSaveInstanceState and the receivers' comparisons.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a track-less playlist shell with the current playlist mode and repeat off, publishes
	 * it as the manager's current playlist, and passes the resource array ids so the manager fills
	 * it in, saves it, and broadcasts PLAYLIST_EXPANDED. If the builder returns null, the user
	 * gets a toast and the list is redrawn from the existing playlist.
	 */
	final protected void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102558_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this); 
		// create it
		Playlist searchPlaylist = expander.setName("Radio102558/radio_playlist_476806_491009_102558")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(currentPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();		

		if (searchPlaylist != null) {
			// expand it
			Radio102558_PlaylistManager.setCurrentPlaylist(searchPlaylist);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102558_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102558_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102558_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102558_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// If the options menu does not exist yet, this only records the request for
			// onCreateOptionsMenu to replay.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Precedence is the local playlist's mode, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	final protected PlaylistMode currentPlaylistMode() {
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the first visible row and its pixel offset. For example, with row 12 at the top and 30
	 * pixels of it scrolled off, this stores index 12 and top -30, and setSelectionFromTop later
	 * puts the list back in exactly that spot. It also stores the playlist's player state name and
	 * current index.
	 */
	private void savePlaylistState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = (topView == null ? 0 : topView.getTop());
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Position of top of the list
				editor.putInt(PrefsKey.LIST_INDEX, listIndex);
				editor.putInt(PrefsKey.LIST_TOP, listTop);

				// Playlist state
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service is unbound or the playlist is not loaded yet, so every caller
	 * treats those cases as "not playing here".
	 */
	final protected boolean isPlayingThisPlaylist() {
		boolean show = ((audioService != null) &&
						(playlist != null) &&
						(playlist.matches(audioService.getPlaylist())));

		return show;
	}

	/**
	 * Binder callbacks for the audio service. On connect they take the service from its
	 * ServiceBinder, push the preferred player type, reset repeat to OFF, clear the pending-bind
	 * flag and refresh the UI. On disconnect they drop the reference and the bound flag.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className, IBinder binder) {
			ServiceBinder sb = (ServiceBinder) binder;
			if (sb != null) {
				audioService = (AudioService) sb.getOwner();
				if (audioService != null) {
					if (audioService != null) {
						audioService.setPlayerType(sourceType);
						// Each connection resets the service's repeat mode to OFF, regardless of
						// the mode saved by setRepeatMode.
						audioService.setRepeatMode(RepeatMode.OFF);
					}

					serviceBound = true;				
					bindingPending = false;				

					// Make sure the current pause state is showing properly
					updatePlaybackUi();
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			audioService = null;
			serviceBound = false;
		}
	};

	/**
	 * Callbacks for the cache service. Rows are redrawn on both connect and disconnect because
	 * cached-state display depends on whether audioCacheService is set.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className, IBinder binder) {
			ServiceBinder sb = (ServiceBinder) binder;
			if (sb != null) {
				audioCacheService = (AudioCacheService) sb.getOwner();
				if (audioCacheService != null) {
					cacheBound = true;				
					getListView().invalidateViews();
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			audioCacheService = null;
			cacheBound = false;
			getListView().invalidateViews();
		}
	};

	/**
	 * True when no TelephonyManager is available or the device reports any phone type other than
	 * PHONE_TYPE_NONE; no call state is consulted.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Share text comes first from the service's now-playing text (unless it is the "no track"
	 * text), with the item URI appended when the item shows it. Without a current service track it
	 * comes from the playlist's current item through describeItem. If both are empty, it falls
	 * back to the listening_to text with the menu title.
	 */
	private Intent buildShareIntent() {
		String status = "";
				
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String text = audioService.getNowPlayingText();
			if ((text != null) && (text.length() > 0) && (!text.equals(getString(R.string.no_track)))) {
				status = getString(R.string.listening_to, text);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.showsUri() == true)) {
				// Append the current item's link to the status text
				if (status.length() > 0) {
					status += " ";
				}
				status += currentItem.getUri();
			}
		}
		else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				AudioItem item = playlist.getCurrentItem();
				status = describeItem(item);
			}
		}

		// Fall back to the default title
		if (status.length() == 0) {
			status = getString(R.string.listening_to, MenuHelper.getTitle(this, listeningStyle));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, status);

		return sendIntent;
	}

	/**
	 * With the menu item present, the spinner is shown and the pending flag cleared; otherwise the
	 * flag is set so onCreateOptionsMenu can replay the call.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Safe to call with no menu; it always clears the pending flag, and onStop calls it on every
	 * stop.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Acts only when this playlist is the service's. The title is set only if trackTitleView is
	 * null, which happens after playTrack, after onStop, or before the first lookup. A position of
	 * -1 is shown as 0:00. While playing, the first progress update is posted one second later on
	 * the time view.
	 */
	final void updatePlaybackUi() {
		if (audioService != null) {
			boolean playingThisPlaylist = isPlayingThisPlaylist();
			
			if (playingThisPlaylist) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
	
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						setElapsedText(TimeFormatter.format(currentPosition));
					}
					else {
						setElapsedText("0:00");
					}
					
					// While playing, post an initial progress update
					if (audioService.isPlaying() && (timeCurrentView != null)) {
						timeCurrentView.postDelayed(progressUpdateRunnable, 1000);
					}
				}
				else {
					setElapsedText("0:00");	
				}
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist is published to the manager's static slot before the service starts, so the
	 * save writes this activity's playlist.
	 */
	final protected void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.action.SAVE", null, this, Radio102558_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio102558_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides of parent methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play and pause act only through a connected service.
	 * Previous and next go to the service when it plays this playlist; otherwise they just move
	 * the local cursor and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play Button
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, Radio102558.this, audioService.getClass());
					// Without a playlist, play starts from index 0.
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				// Pause Button
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio102558.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				// Stop Button
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Radio102558.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// Change audio playback to previous track.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio102558.this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio102558.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				// Change audio playback to next track.
				if (isPlayingThisPlaylist()) {
					// Allow the audio to switch directly to the next track 
					Intent intent = new Intent(audioService.getNextAction(), null, Radio102558.this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio102558.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Cycle through the playlist modes
				PlaylistMode newMode = ((currentPlaylistMode() == PlaylistMode.SEQUENTIAL) ? PlaylistMode.SHUFFLE : PlaylistMode.SEQUENTIAL);
				setPlaylistMode(newMode, (newMode == PlaylistMode.SHUFFLE ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off)));
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycle through the repeat modes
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
	}

	/**
	 * The menu item id carries the list position set in onCreateContextMenu, and listOffset turns
	 * it into a playlist index. The group id selects the action: 1 to 3 set sounds, 4 shares, 6
	 * fetches track info, 11 and 12 download with or without autoplay, 13 cancels a download, 14
	 * and 15 play, 16 to 18 pause, stop or reset, and 19 deletes the cached copy. Items with id -1
	 * and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
 		boolean ok = true;
 		
		int itemIndex = item.getItemId();
		AudioService service = audioService;
		
		if (itemIndex != -1) {
			itemIndex += listOffset;
			
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsSound(itemIndex, 1);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsSound(itemIndex, 2);
					}
					break;
				case 3:
					if (alarmEnabled) {
						// The alarm group 3 maps to sound type 4, the code soundTypeName expects.
						setAsSound(itemIndex, 4);
					}
					break;
				case 4:
					// share intent
					Intent i = null;
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemIndex);
							if (audioItem != null) {
								// show the track name
								String name = describeItem(audioItem);
								// Fall back to the default title
								if (name.length() == 0) {
									name = getString(R.string.listening_to, MenuHelper.getTitle(this, listeningStyle));
								}
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, name);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (i != null) {
							startActivity(i);
						}
					}
					break;
				case 6:
					// Show the progress dialog while the track info is fetched
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// onPrepareDialog reads trackInfoItem to start the fetch, so it must
							// be set before showDialog.
							trackInfoItem = audioItem;
							showDialog(DialogId.GETTING_INFO);
						}
					}
					break;
		
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if ((audioItem != null) &&
							(audioItem.isDownloadable()) &&
							(!audioItem.getType().isLiveStream())) {
							// A connected cache service is called directly; otherwise the same
							// request is sent as a service intent.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								// Otherwise ask the cache service through an intent
								Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if ((audioItem != null) &&
							(audioItem.isDownloadable()) &&
							(!audioItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								// Otherwise ask the cache service through an intent
								Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 13:
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(itemIndex);
					break;
				case 15:
					playTrack(itemIndex);
					break;
				case 16:
					// Pause
					// Make sure the item is relevant for current audio state					
					if ((service != null) && (playlist != null)) {
						boolean playingThisPlaylist = playlist.matches(service.getPlaylist());
						boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(itemIndex);
			
						if (playingThisTrack) {
							service.refresh();
							service.setAutoResume(false);
							Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					// Stop
					if ((service != null) && (playlist != null)) {
						boolean playingThisPlaylist = playlist.matches(service.getPlaylist());
						boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(itemIndex);
			
						if (playingThisTrack) {
							service.refresh();
							service.setAutoResume(false);
							Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
							startService(intent);
						}
					}
					break;
	
				case 18:
					// Reset
					if ((service != null) && (playlist != null)) {
						boolean playingThisPlaylist = playlist.matches(service.getPlaylist());
						boolean playingThisTrack = playingThisPlaylist && playlist.isCurrentIndex(itemIndex);
						boolean update = false;
			
						if (playingThisTrack) {
							service.refresh();
							service.setAutoResume(false);
							// Reset also zeroes the cache's stored progress for the URI, and the
							// list is redrawn only if something actually changed.
							service.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(itemIndex), 0);
							}
							update = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(itemIndex), 0);
								update = true;
							}
						}
			
						if (update) {
							// Update the list display
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
	
				case 19:
					// Remove cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(audioItem.getUri());
							}
							else {
								// Otherwise ask the cache service through an intent
								Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					break;
	
				default:
					ok = super.onContextItemSelected(item);
			}
		}
		else {
			ok = super.onContextItemSelected(item); 
		}
		
		return ok;
	}

	/**
	 * Sets up the controls, theme and context menu and restores the saved bundle state. It then
	 * obtains the playlist: when the manager is idle, an expandable playlist is requested through
	 * loadPlaylist and a fixed one is built straight from the resource arrays. When the manager is
	 * busy, only the refresh flags are recomputed on a fresh start, and progress is shown if an
	 * expansion is running; the result then arrives through the playlist receiver registered in
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
        boolean showTrackInfo = false;

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// The inflated controls keep the id from their own layout, since -1 is View.NO_ID.
			stub.setInflatedId(-1);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
                TextView titleText = (TextView) stubView.findViewById(R.id.track_title);
                if (titleText != null) {
                    // Custom foreground color for track title
                    String textColor = "#bebebe";
                    // A colour string that fails to parse leaves the layout's default colour in
                    // place.
                    try {
                        titleText.setTextColor(ColorParser.parse(textColor));
                    }
                    catch (IllegalArgumentException e) {
                        // Use default color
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

		if (listeningStyle == -1) {
			listeningStyle = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, listeningStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BundleKey.SHOWING_TRACK_INFO);
	        trackInfoItem = (AudioItem) savedInstanceState.getParcelable(BundleKey.GETTING_TRACK_INFO);
	        // A fetch that was still in progress (trackInfoItem saved) counts as showing track
	        // info, just like an open dialog.
	        showTrackInfo = showingTrackInfo || (trackInfoItem != null);
	        trackInfoTitle = savedInstanceState.getString(BundleKey.TRACK_INFO_TITLE);
	        trackInfoAlbum = savedInstanceState.getString(BundleKey.TRACK_INFO_ALBUM);
	        trackInfoArtist = savedInstanceState.getString(BundleKey.TRACK_INFO_ARTIST);
	        trackInfoYear = savedInstanceState.getString(BundleKey.TRACK_INFO_YEAR);
	        trackInfoShoutcast = savedInstanceState.getString(BundleKey.TRACK_INFO_SHOUTCAST);
	        trackInfoDescription = savedInstanceState.getString(BundleKey.TRACK_INFO_DESCRIPTION);
	        trackInfoScrollY = savedInstanceState.getInt(BundleKey.TRACK_INFO_SCROLL_Y, 0);
	        statusText = savedInstanceState.getString(BundleKey.STATUS_TEXT);
	        // The title is restored immediately, before the service connects, so the restored text
	        // shows at once.
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
	        refreshInProgress = savedInstanceState.getBoolean(BundleKey.REFRESH_IN_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(BundleKey.NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BundleKey.PLAYLIST_EXPANDABLE);
		}

		needsPlaylistSync = false;
		
        if (!Radio102558_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Determine if the playlist is expandable, and need a menu
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio102558_track_types, R.array.Radio102558_track_files);

        	// If not expandable, create normally
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// While track info is showing, a max age of 0 is requested instead of the 24-hour
        		// limit.
        		long maxAge = (showingTrackInfo || showTrackInfo) ? 0L : 86400000L;
        		loadPlaylist(maxAge);
        	}
        	else {
				PlaylistExpander expander = new PlaylistExpander(this); 
				
				playlist = expander.setName("Radio102558/radio_playlist_476806_491009_102558")
										.setTracks(this, R.array.Radio102558_track_files,
											R.array.Radio102558_track_titles,
											R.array.Radio102558_track_descriptions,
											R.array.Radio102558_track_types)
										.setSource(PlaylistSource.AUTOMATIC)
										.setPlaylistMode(currentPlaylistMode())
										.setRepeatMode(RepeatMode.OFF)
										.setOwner(getClass().getName())
										.build();		

				refreshListAdapter(listView);
			}
        }
        else {
        	if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio102558_track_types, R.array.Radio102558_track_files);
	        	// A recreated instance keeps the flags from the bundle instead of recomputing
	        	// them.
	        	needRefreshAction = playlistExpandable;
        	}
        	if (Radio102558_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
        	}
        }

		// Set volume controls to affect the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
		
		// Track the display rotation
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries are added only for a valid playlist index, and each uses the list position as its
	 * item id, to which onContextItemSelected adds listOffset again. The track-info entry needs a
	 * non-null item, and the ringtone entry also requires isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());

					// Track Info
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled && isPhoneIdle()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
	
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
	
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Builds the about, track-info and progress dialogs. Dismissing the track-info dialog by OK or
	 * cancel clears all track info fields and removes the dialog, so it is rebuilt on the next
	 * show. Cancelling the progress dialog cancels the pending fetch and posts TrackInfoRunnable
	 * for the item.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DialogId.ABOUT:
				dialog = DialogFactory.create(this);
				break;
	
			case DialogId.TRACK_INFO:
		        LayoutInflater factory = LayoutInflater.from(this);
		        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
		        	.setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok,
			            new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
								trackInfoTitle = null;
								trackInfoAlbum = null;
								trackInfoArtist = null;
								trackInfoYear = null;
								trackInfoShoutcast = null;
								trackInfoDescription = null;
								trackInfoView = null;
								removeDialog(DialogId.TRACK_INFO);
							}
		        	})
		        	.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
							trackInfoTitle = null;
							trackInfoAlbum = null;
							trackInfoArtist = null;
							trackInfoYear = null;
							trackInfoShoutcast = null;
							trackInfoDescription = null;
							trackInfoView = null;
							removeDialog(DialogId.TRACK_INFO);
						}
		            })
		        	.create();
		        break;

			case DialogId.GETTING_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override            
					public void onCancel(DialogInterface dialog) {        
						if (pendingTask != null) {												
							pendingTask.cancel(true);												
							pendingTask = null;
							// The runnable is posted only when a task was actually cancelled;
							// otherwise the dialog is simply removed.
							uiHandler.post(new TrackInfoRunnable(Radio102558.this, trackInfoItem));
						}
						removeDialog(DialogId.GETTING_INFO);
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/**
	 * Inflates the radio menu, then the default items. The share provider is wired only when
	 * showShareAction is set. The refresh item is kept only when needRefreshAction is set, and a
	 * progress request recorded earlier is replayed now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Append the default items
		inflater.inflate(R.menu.default_options_menu, menu);

		// Without an expandable playlist, remove the refresh action
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info fetch and drops the service and album art references so the destroyed
	 * activity holds no drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;

		if (pendingTask != null) {												
			pendingTask.cancel(true);												
			pendingTask = null;												
		}
		
		trackInfoItem = null;

		audioService = null;

        if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
	}

	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		// Negative indices are skipped, so only rows at or after listOffset start playback.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items set the mode and then report themselves unhandled, so MenuHelper and the
	 * superclass also see them. Repeat items count as handled only when a playlist exists.
	 * Anything still unhandled goes to MenuHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;
		
		switch (item.getItemId()) {
			case R.id.stop:
				// Stop Button
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Radio102558.this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				break;

			case R.id.refresh:
	        	// The scroll position is saved first so refreshListAdapter can restore it when the
	        	// expanded playlist arrives.
	        	savePlaylistState();
				expandPlaylist();
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				itemHandled = false;
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				itemHandled = false;
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					itemHandled = false;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					itemHandled = false;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					itemHandled = false;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
				
			default:
				itemHandled = false;
		}
		
		if (!itemHandled) {
			itemHandled = MenuHelper.handleMenuItem(this, item);
			if (!itemHandled) {
				itemHandled = super.onOptionsItemSelected(item);
			}
		}
		
		return itemHandled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// List position and player state are written on every pause.
		savePlaylistState();
		retainingConfig = false;
	}

	/**
	 * For track info, each section is shown only when its field is non-empty, and a missing title
	 * shows a placeholder instead. For the progress dialog it starts the metadata fetch for
	 * trackInfoItem: live streams use a remote task on the URI, assets an asset task on a file
	 * descriptor, and anything else a file task. A missing item posts an error toast.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DialogId.TRACK_INFO) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));									
					}
				}

				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Post scroll request so it occurs after everything is inserted
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after layout has measured the newly
							// inserted text.
							scrollView.post(new ScrollRunnable4(this, scrollView));
						}
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DialogId.GETTING_INFO) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				PlayerType source = audioItem.getType();
				
				if (source.isLiveStream()) {
					final AudioItem item = audioItem;
					trackInfoItem = item;
					final Radio102558MetadataListener callback = new Radio102558MetadataListener(this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					pendingTask = remoteTask;
					remoteTask.execute(item.getUri());
				}
				else {
					final AudioItem item = audioItem;
					trackInfoItem = item;
					final TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						pendingTask = assetTask;
						try {
							// For asset files, need the path to the file, not simply the file name							
							String filename = item.getUri();
							String dirname = playlist != null ? playlist.getFolder() : null;
							// For example, folder "music" and URI "a.mp3" give "music/a.mp3",
							// while a null or empty folder leaves "a.mp3".
							String assetPath = ((dirname != null) && (!"".equals(dirname)) ? dirname + "/" + filename : filename);
							assetTask.execute(getAssets().openFd(assetPath));
						}
						catch (IOException e) {
							e.printStackTrace();
							// On failure the pending state is cleared and TrackInfoRunnable is
							// posted, so the dialog still gets a completion call.
							pendingTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable(this, item));
							}
						}
					}
					else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						pendingTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					uiHandler.post(new ToastErrorRunnable(this));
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

		// Only expandable playlists are re-read on restart: a manager status of EXPANDED triggers
		// another expansion, and SAVED reloads with a 24-hour max age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus playlistStatus = Radio102558_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Applied in onResume, after the list content is in place.
		savedListState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list's scroll position
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// Also stored in savedListState so onResume can apply the same value without a restore.
		savedListState = getListView().onSaveInstanceState();
		out.putParcelable("listState", savedListState);

		if (trackInfoItem != null) {
			out.putParcelable(BundleKey.GETTING_TRACK_INFO, trackInfoItem);
		}

		out.putBoolean(BundleKey.SHOWING_TRACK_INFO, showingTrackInfo);

		// The scroll offset is saved only while the dialog is up with its view; otherwise the
		// previously saved value is not rewritten.
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Save the scroll position
				trackInfoScrollY = scrollView.getScrollY();
				out.putInt(BundleKey.TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		out.putString(BundleKey.TRACK_INFO_TITLE, trackInfoTitle);
		out.putString(BundleKey.TRACK_INFO_ALBUM, trackInfoAlbum);
		out.putString(BundleKey.TRACK_INFO_ARTIST, trackInfoArtist);
		out.putString(BundleKey.TRACK_INFO_YEAR, trackInfoYear);
		out.putString(BundleKey.TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		out.putString(BundleKey.TRACK_INFO_DESCRIPTION, trackInfoDescription);

		out.putBoolean(BundleKey.REFRESH_IN_PROGRESS, refreshInProgress);
		out.putBoolean(BundleKey.NEED_REFRESH_ACTION, needRefreshAction);
		out.putBoolean(BundleKey.PLAYLIST_EXPANDABLE, playlistExpandable);
		out.putString(BundleKey.STATUS_TEXT, statusText);
	}

	/**
	 * Reads the preferred play mode, binds the audio service unless it is bound or a bind is
	 * pending, registers the three receivers if they are absent, and refreshes the playback UI.
	 * updatePlaybackUi does nothing until the service connects, so the connection callback repeats
	 * the refresh.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), listeningStyle);
		
		// Check source type, stream or file
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// Only accept a bind request if we are not currently bound
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, Radio102558.this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102558$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102558$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102558$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

        updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
	 * the load task, unbinds and unregisters everything onStart set up, and clears the cached
	 * views so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio102558_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist	
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingPending = false;				
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
				
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
				
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// A null title view makes the next updatePlaybackUi reload the title from the service.
		trackTitleView = null;

		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	/**
	 * Posted by updatePlaybackUi one second after playback is found running.
	 */
	Runnable progressUpdateRunnable = new ProgressUpdateRunnable2(this);
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
