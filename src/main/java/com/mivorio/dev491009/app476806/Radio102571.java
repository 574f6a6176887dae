/*
 * Shows a radio station's playlist as an Android list screen, plays its tracks through a bound
 * audio service, and offers per-track context actions such as share, track info, set as ringtone
 * and cache downloads. When the playlist is not expandable it is built directly from resource
 * arrays. Otherwise a playlist manager service loads, expands and saves it, handing the object
 * over through a static setter and getter, and PlaylistManagerReceiver installs the result in the
 * activity and the service. onStart requests the service bind and registers three broadcast
 * receivers, and onStop saves the playlist, unbinds and unregisters them. The audio service's
 * broadcasts drive the title, time text and play/pause buttons, and track-info dialog state is
 * carried through the instance-state bundle.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the transport and mode views; onClick tells them apart by view
 * id.
 */
public class Radio102571 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sAllowPlayback = true;
	/**
	 * Shared by every instance; onCreate uses it to look up the "button_grid" resource id for the
	 * action bar.
	 */
	private static ThemeHelper sThemeStyler = new ThemeHelper();

	/**
	 * A value of -1 means the theme has not been resolved yet; onCreate asks MenuHelper for it
	 * only in that case.
	 */
	int themeResId = -1;
	/**
	 * Starts as STREAM and is replaced in every onStart by the default play mode read from
	 * PodcastPreferences.
	 */
	PlayerType playerType = PlayerType.STREAM;
	/**
	 * Non-null only between onStart and onStop; the null check in onStart keeps it from being
	 * registered twice.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * One toast is kept and its text replaced, so quick repeated status messages update one toast
	 * instead of queueing several.
	 */
	private Toast statusToast = null;
	/**
	 * The activity's own playlist, null until it is built in onCreate or delivered by the playlist
	 * manager; almost every method checks it for null first.
	 */
	Playlist playlist;
	
	/**
	 * bindRequested is set before bindService is called, so a second onStart or playTrack does not
	 * bind again while one request is pending; onStop clears both flags only when the connection
	 * was established.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Both service references are null while unbound and are checked before each use; onDestroy
	 * drops audioService.
	 */
	AudioCacheService audioCacheService;
	AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * These flags decide which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; with the values here only Share and Track info appear.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the options menu.
	 */
	private boolean showShareAction = false;

	/**
	 * When true, the next updateListAdapter call with both a playlist and a bound service may
	 * start track 0, then clears the flag.
	 */
	boolean needsListRefresh;
	boolean playerReady;
	boolean blinkVisible = false;
	/**
	 * Created on the main thread, so runnables posted from onPrepareDialog run there after the
	 * callback returns.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Holds the list view state between onRestoreInstanceState and onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable listState;
	/**
	 * Set at the end of onCreate from the default display; stays -1 if no display is returned.
	 */
	private int lastRotation = -1;
	/**
	 * Added to adapter positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;

	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled in onPrepareDialog each time that
	 * dialog is shown.
	 */
	private View trackInfoView;
	/**
	 * These track-info values are written to the instance-state bundle and read back in onCreate,
	 * so an open info dialog can be redrawn after recreation.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	String statusText;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose metadata dialog 3 is loading; it is saved under "GettingTrackInfo" and, when
	 * restored, makes onCreate pass a zero age limit to the playlist load.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata task; onDestroy cancels it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	PlaylistLoader pendingRequest;
	
	/**
	 * True when the track arrays describe an expandable playlist; it selects the manager-based
	 * load, expand and save path in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * applies it once the item is created.
	 */
	private boolean showRefreshProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * Cancelled with interruption and dropped in onStop when set.
	 */
	private AsyncTask<?, ?, ?> loadTask;

	/**
	 * The view fields are looked up lazily with findViewById; onStop nulls trackTitleView and
	 * seekBar so they are looked up again on the next use.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	ProgressTicker progressTimer;
	Runnable progressUpdater;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The timer listener and updater take the activity instance, so they are built here rather
	 * than in static initializers.
	 */
	public Radio102571() {
		super();
		progressTimer = new ProgressTicker(new ProgressTickListener102571(this));
		progressUpdater = new ProgressUpdateRunnable102571(this);
	}
	
	/**
	 * For example, title "Song", artist "A", no genre and year "1999" give "Song (A, 1999)", and
	 * the URI is appended with a space when showsUri() is true. The result is then placed in
	 * the listening_to string.
	 */
	private String buildListeningText(AudioItem playingItem)
	{
		// Build the "Listening to" text. If there's a title, show it and append (artist, album, year).
		// If there's no title, show the URI.
		String itemText = "";
		
		if (playingItem != null) {
			itemText = playingItem.getTitle();
			if (itemText != null && itemText.length() > 0) {
				// There's a title: append (artist, album, year)
				String artist = playingItem.getArtist();
				// The value named genre here is the item's album, and it is placed between artist
				// and year.
				String genre = playingItem.getAlbum();
				String year = playingItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// With only a year the result is "Song (1999)"; with album "B" and year "1999" but
				// no artist it is "Song (B, 1999)".
				if (hasArtist || hasGenre || hasYear) {
					itemText += " (";
					
					if (hasArtist) {
						itemText += artist;
						
						if (hasGenre)
							itemText += ", " + genre;
						if (hasYear)
							itemText += ", " + year;
					} else if (hasGenre) {
						itemText += genre;
						if (hasYear)
							itemText += ", " + year;
					} else if (hasYear)
						itemText += year;
					
					itemText += ")";
				}
				
				// Append the URI if the item should share it.
				if (playingItem.showsUri()) {
					if (itemText.length() > 0)
						itemText += " ";
					itemText += playingItem.getUri();
				}
			} else {
				// There's no title; use the URI.
				itemText = playingItem.getUri();
				// A null or empty URI gives an empty item text, so the result is the listening_to
				// string with nothing filled in; a null item reaches the same result.
				if (itemText != null && itemText.length() > 0)
					itemText = playingItem.getUri();
				else
					itemText = "";
			}
		}
		
		// The item text fills the format argument of the listening_to string resource.
		return getString(R.string.listening_to, itemText);		
	}
	
	/**
	 * Checks run in order: storage mounted, playlist present, valid index, item present, not a
	 * live stream, and for ringtones isNotGsmPhone() true. The first failure chooses the toast
	 * text. On success the SetRingtoneService gets the item, folder and type, and the method
	 * returns before the toast. Notification and alarm types skip the phone check.
	 * getSoundTypeName throws for any type other than the three RingtoneManager constants, so only
	 * those may be passed.
	 */
	private void setTrackAsSound(int position, int type) {
		String errorMessage;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Get the AudioItem.
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				
				if (item != null) {
					if (item.getType().isLiveStream())
						errorMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
					else if (isNotGsmPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						// OK to set the ringtone. Launch the service.
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The item travels as a Parcelable extra, with the playlist folder so the
						// service can locate the file.
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
						return;
					} else
						errorMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
				} else
					errorMessage = getString(R.string.error_could_not_get_selected_item);
			} else
				errorMessage = getString(R.string.error_no_playlist);
		} else
			errorMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
		
		// Show the error.
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}
		
	/**
	 * The playlist object is handed over through the manager's static setter, not the intent, so
	 * it must be set before startService; the intent carries only the file name.
	 */
	void savePlaylist() {
		// Launch the PlaylistManager service to save the playlist.
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.SAVE", null, this, Radio102571_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102571_playlist.json");
		Radio102571_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Callers pass 86400000 ms (one day) for routine reloads and 0 when track info is involved;
	 * the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylistIfStale(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.LOAD", null, this, Radio102571_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102571_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter; later calls hand the current playlist to the existing
	 * adapter. The scroll position then comes from the listIndex and listTop preferences written
	 * by savePlaybackState, defaulting to the top.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// Reset the list's adapter and restore its position.
			// Set the list adapter if it hasn't been set yet.
			PlaylistAdapter adapter;
			
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102571);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Restore the list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// If a list refresh is pending, start the first track when the service calls for it.
			if (needsListRefresh && playlist != null && audioService != null) {
				// Whether the service's list is the same one decides if a pending refresh may
				// replace what is playing.
				boolean sameThePlaylist = playlist.matches(audioService.getPlaylist());
				
				// With the service idle, track 0 starts; with the service active on another list,
				// track 0 replaces it; with the service active on this list, nothing changes.
				// needsListRefresh is cleared only on this path, so it stays pending while the
				// playlist or service is missing.
				if (audioService.isIdle() || (audioService.isActive() && !sameThePlaylist))
					playTrack(0);
				
				needsListRefresh = false;
			}
		}
	}
	
	/**
	 * The activity's list and the service's list can be different objects, so the mode is applied
	 * to each. It is then saved under PLAYLIST_MODE with a synchronous commit, and a toast shows
	 * only for a non-empty message; options-menu callers pass null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
		// Tell the playlist instances what mode it should use.
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist servicesPlaylist = null;
		if (audioService != null)
			servicesPlaylist = audioService.getPlaylist();
		if (servicesPlaylist != null)
			servicesPlaylist.setPlaylistMode(mode);

		// Save the new value.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Show the status message.
		if (toastMsg != null && toastMsg.length() > 0)
			showStatus(toastMsg);
	}
	
	/**
	 * The mode goes to the service itself, not to the service's playlist, and to the activity's
	 * list, then is saved under REPEAT_MODE; the toast rule matches setPlaylistMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		// Tell the service what mode it should use.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		// Tell the playlist instance what mode it should use.
		if (playlist != null)
			playlist.setRepeatMode(mode);

		// Save the new value.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Show the status message.
		if (toastMsg != null && toastMsg.length() > 0)
			showStatus(toastMsg);
	}
	
	/**
	 * Null or empty messages are ignored; otherwise the single cached toast gets the new text and
	 * is shown again.
	 */
	private void showStatus(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean audioIsPlaying) {
		// The caller's flag counts only when this playlist is the one loaded in the service, so a
		// track from another list leaves the play button showing.
		audioIsPlaying = audioIsPlaying && isPlaylistPlaying();
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// Exactly one of play and pause is visible whenever both buttons exist.
		if (playButton != null) {
			if (audioIsPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (audioIsPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty playlist with this station's name, the current shuffle mode, repeat OFF and this
	 * class as owner is handed to the manager. The intent adds the four track array ids, the save
	 * file name and save-after-expanding. The spinner shown here is hidden by the
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102571_PlaylistManager.class);

		// Create an empty Playlist object for the PlaylistManager to expand.
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist serviceList = builder
				.setName("Radio102571/radio_playlist_476806_491009_102571")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (serviceList != null) {
			Radio102571_PlaylistManager.setCurrentPlaylist(serviceList);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102571_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102571_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102571_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102571_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102571_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshIndicator();
		} else {
			// If the builder returns null no service is started; the toast is shown and the
			// current list redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Show the playlist anyway. At least they'll see that no tracks were added.
			updateListAdapter(getListView());
		}				
	}
	
	/**
	 * The mode comes from the activity's playlist first, then from the bound service, and is
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL; // default
		}
		
		return mode;
	}
		
	private String getSoundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Records the first visible row and its pixel offset from the top of the list (0 when the list
	 * has no child views), plus the player state and current index. updateListAdapter reads the
	 * list values back; the method runs in onPause and before a manual refresh.
	 */
	private void savePlaybackState() {
		int curListIndex = getListView().getFirstVisiblePosition();
		View curListTop = getListView().getChildAt(0);
		int curItemTop = (curListTop == null) ? 0 : curListTop.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", curListIndex);
				editor.putInt("listTop", curItemTop);
				
				// Save the player and playlist state here.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
						
				editor.commit();
			}
		}
	}
	
	/**
	 * True whenever the bound service holds a list matching this one, even if that service is
	 * paused or stopped.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Returns true when no TelephonyManager is available or the phone type is anything other than
	 * PHONE_TYPE_NONE; a device with no telephony radio therefore gets false, which blocks the
	 * ringtone path.
	 */
	private boolean isNotGsmPhone() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (mgr == null)
				|| (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {
		String trackTitle = "";
		
		// The service's now-playing text is used unless it is empty or equals the no_track
		// placeholder; the current item's URI is then added when it should be shown.
		if (audioService != null && audioService.hasCurrentTrack()) {
			// Start with the service's Now Playing text.
			String buff = audioService.getNowPlayingText();
			if (buff != null && buff.length() > 0 && !buff.equals(getString(R.string.no_track)))
				trackTitle = getString(R.string.listening_to, buff);
			
			// Append the current item's URI if it should be shared.
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.showsUri()) {
					if (trackTitle.length() > 0)
						trackTitle += " ";
					trackTitle += currentItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			trackTitle = buildListeningText(item);
		}
				
		// If we still have no title, send a generic message containing the app name
		// so we don't send an empty message.
		if (trackTitle.length() == 0)
			trackTitle = getString(R.string.listening_to, MenuHelper.getTitle(this, themeResId));
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}
	
	// Use refreshItem to enable or disable the refresh spinner.
	private void showRefreshIndicator() {
		// Before onCreateOptionsMenu has run, refreshItem is null, so the request is stored in
		// showRefreshProgress and applied when the menu is built.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else
			showRefreshProgress = true;
	}
	
	/**
	 * Clears both the visible spinner and any deferred request, so a later menu rebuild does not
	 * show a stale spinner.
	 */
	final void hideRefreshIndicator() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		showRefreshProgress = false;
	}
	
	/**
	 * Does nothing unless the bound service holds this playlist.
	 */
	final void updateNowPlayingUi() {
        if (audioService != null && isPlaylistPlaying()) {
            // Get the title.
            if (audioService.hasCurrentTrack()) {
                // The title is written only when trackTitleView is null, as it is after onStop or
                // playTrack; setTrackTitle then caches the view so later calls keep the
                // broadcast-driven text.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                // A position of -1 is shown as "0:00".
                int currentPos = audioService.getPosition();
                if (currentPos != -1)
                    setCurrentTimeText(TimeFormatter.format(currentPos));
                else
                    setCurrentTimeText("0:00");
                
                // Restart the progress timer if necessary.
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(progressUpdater, 1000);
            } else
                setCurrentTimeText("0:00");

            // Update the buttons.
            updatePlayPauseButtons(audioService.isPlaying());
        }
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands the service this playlist, then sends the play action with the list's
			// current index (0 without a list) and a player type of 3. The intent targets the
			// bound instance's own class.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service holds this list, the service moves tracks; otherwise only the
				// list's current index moves, and the adapter is told so the highlight updates.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();

					// Allow the adapter to require a refresh.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);

					// Allow the adapter to require a refresh.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Change to the next play mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// Change to the next repeat mode.
				RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentMode) {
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
	 * The item id carries the list row position set in onCreateContextMenu and the group id
	 * selects the action; an item id of -1 goes straight to super. listOffset is added to turn the
	 * row into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			result = true;
			itemIndex += listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				if (canSetRingtone)
					setTrackAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (canSetNotificationSound)
					setTrackAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (canSetAlarmSound)
					setTrackAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// The share text is built from the selected item, not from the now-playing track
				// as createShareIntent does.
				if (canShare) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem context_item = playlist.getItem(itemIndex);
						if (context_item != null) {
							String trackTitle = buildListeningText(context_item);
							
							// If we still have no title, send a generic message containing the app name
							// so we don't send an empty message.
							if (trackTitle.length() == 0)
								trackTitle = getString(R.string.listening_to, MenuHelper.getTitle(this, themeResId));

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					// Launch the chooser.
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 6:	// Track info.
				// Get the selected AudioItem to show info about.
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(itemIndex);
					if (infoItem != null) {
						infoItem.getType().isLiveStream();
						
						// onPrepareDialog() starts the asynchronous load of the metadata.
						pendingTrackInfoItem = infoItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				// Download and play when done.
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(itemIndex);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(downloadItem.getUri(), false, true);
						else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Download but don't play when done.
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(itemIndex);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(downloadItem.getUri(), false, false);
						else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel download.
				if (playlist != null && audioCacheService != null) {
					AudioItem downloadItem = playlist.getItem(itemIndex);
					if (downloadItem != null)
						audioCacheService.cancelDownload(downloadItem.getUri());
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
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// For the service's current track, the playback position is reset and the cached
				// progress zeroed when the cache service is bound; for any other row only the
				// cached progress is zeroed, and only with a bound cache service. The list is
				// redrawn only if one of those ran.
				BaseAdapter adapter;
				boolean refreshList = false;
				if (audioService != null && playlist != null) {
					// Reset the position.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUriAt(itemIndex), 0);
						refreshList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(itemIndex), 0);
						refreshList = true;
					}
				}
				if (refreshList) {
					adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				break;
			case 19:
				// Delete the file from the cache.
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemIndex);
					if (cacheItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteCached(cacheItem.getUri());
						else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", cacheItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else
			result = super.onContextItemSelected(item);
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls stub is inflated from radio_controls. setInflatedId(-1) (View.NO_ID) lets
		// the inflated view keep its own id, and the stub is hidden if inflation returns nothing.
		setContentView(R.layout.audio_list);

		// Inflate the music controls.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(-1);
			View view = controls.inflate();
			if (view != null) {
				// Set the title color if we have a title view.
				TextView addressView = (TextView) view.findViewById(R.id.track_title);
				if (addressView != null) {
					try {
						// If the colour string cannot be parsed, the exception is swallowed and
						// the title keeps its layout colour.
						addressView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						
					}
				}
			} else
				controls.setVisibility(View.GONE);
		}
		
		// Hook up controls if available.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		// Set up the ActionBar.
		if (themeResId == -1)
			themeResId = MenuHelper.getThemeId(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, sThemeStyler.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeResId);
		}
		
		// Set up the list view.
		ListView listView = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Dim the background behind button and status bars.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// An ARGB colour with alpha 0x7F, about half opacity, over dark grey, so the list
			// shows through behind the bars.
			int color = 0x7F333333;
			frostingView.setBackgroundColor(color);
		}
		
		boolean loadNeeded = false;
		
		// If there is a saved-state bundle, restore the track info state.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A restore needs a fresh metadata load when an info load was pending or the info
			// dialog was open.
			loadNeeded = pendingTrackInfoItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			// The saved status text goes straight back into the title view.
			if (statusText != null)
				setTrackTitle(statusText);
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else
			loadNeeded = false;
		
		needsListRefresh = false;
		
		// When the manager is not already loading or expanding, an expandable playlist is
		// requested from it, and otherwise the list is built from the resource arrays and shown at
		// once.
		if (!Radio102571_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
												R.array.Radio102571_track_types,
												R.array.Radio102571_track_files);
					
			if (playlistExpandable) {
				// The PlaylistManager loads the playlist; reload it at once if track info is involved.
				needRefreshAction = true;
				// The one-day age limit is used unless track info is open or pending, in which
				// case 0 is passed.
				loadPlaylistIfStale(!showingTrackInfo && !loadNeeded ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this)
						.setName("Radio102571/radio_playlist_476806_491009_102571")
						.setTracks(	this,
							R.array.Radio102571_track_files,
							R.array.Radio102571_track_titles,
							R.array.Radio102571_track_descriptions,
							R.array.Radio102571_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start works out the expandable and refresh flags
			// itself; a restore already took them from the bundle. The manager's result arrives
			// through the receiver registered in onStart.
			if (savedInstanceState == null)
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
														R.array.Radio102571_track_types,
														R.array.Radio102571_track_files);
						
			// Show the refresh indicator while the playlist is expanding.
			if (Radio102571_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}
		
		// Let the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		// The window manager's default display gives the rotation recorded in lastRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu items store the raw row position as their id; onContextItemSelected adds
		// listOffset again when one is chosen.
		int context_index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(context_index)) {
			int res_id;
			
			// Set the menu header title.
			AudioItem item = playlist.getItem(context_index);
			// Track info is offered only when the item exists; otherwise a generic header is used.
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// The ringtone entry also needs isNotGsmPhone(), matching the check in
			// setTrackAsSound.
			if (canSetRingtone && isNotGsmPhone()) {
				res_id = R.string.audio_context_menu_ringtone;
					menu.add(1, info.position, 0, res_id);
			}
			
			if (canSetNotificationSound) {
				res_id = R.string.audio_context_menu_notification_sound;
				menu.add(2, info.position, 0, res_id);
			}
			
			if (canSetAlarmSound) {
				res_id = R.string.audio_context_menu_alarm_sound;
				menu.add(3, info.position, 0, res_id);
			}
			
			if (canShare)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// These dialogs are managed by showDialog, so each id is created once here and refreshed
		// in onPrepareDialog on every show. Id 0 comes from DialogFactory, id 2 is the track info
		// dialog and id 3 the progress dialog shown while metadata loads.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // Track info dialog.
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it each time the dialog is
			// shown.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new TrackInfoOkListener102571(this))
			.setOnCancelListener(new TrackInfoCancelListener102571(this))
			.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new InfoProgressCancelListener102571(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		boolean result;
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share provider gets an intent built now, from whatever is playing at menu creation
		// time.
		if (showShareAction) {
			// Set up the provider.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				 ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				 if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner request
		// deferred before the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress)
				showRefreshIndicator();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		result = super.onCreateOptionsMenu(menu);
		
		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		// Cancels the metadata task and drops references to the service and the frosting view's
		// drawables.
		AudioService audioService = this.audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		
		this.audioService = null;		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id) {
		// Only non-negative playlist indices start a track.
		int index = position + listOffset;
		if (index >= 0)
			playTrack(index);
		
		super.onListItemClick(listView, itemView, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// result stays true only for items handled here; false lets MenuHelper and then super try
		// the item, and the check stops at the first that handles it.
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh: {
			// The list position is saved first so updateListAdapter can restore it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			break;
		} case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		// The shuffle items set result to false after changing the mode, so the item is still
		// passed to MenuHelper and super.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		// Repeat choices are applied only with a playlist; without one the item falls through to
		// the other handlers.
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				result = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				result = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				result = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
			break;
		}
		
		// If we didn't process it here, pass it to our standard handler.
		if (result || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item))
			result = true;
		
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving here keeps the list position and track state when the activity leaves the
		// foreground.
		savePlaybackState();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Each optional field is shown with its heading and separator line when it has text, and
		// all three are hidden when it is null or empty; a missing title shows track_has_no_title
		// instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// Update the views with the track info, hiding any fields and their separator lines if they don't have data to show.
				TextView titleView;
				
				titleView = (TextView) trackInfoView.findViewById(R.id.title_text); 
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}
				
				View headingView = trackInfoView.findViewById(R.id.artist_heading); 
				View lineView = trackInfoView.findViewById(R.id.artist_line); 
				TextView fieldView = (TextView) trackInfoView.findViewById(R.id.artist_text); 
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (fieldView != null) {
						fieldView.setText(trackInfoArtist);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (fieldView != null)
						fieldView.setVisibility(View.GONE);
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading); 
				lineView = trackInfoView.findViewById(R.id.album_line); 
				fieldView = (TextView) trackInfoView.findViewById(R.id.album_text); 
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (fieldView != null) {
						fieldView.setText(trackInfoAlbum);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (fieldView != null)
						fieldView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.year_heading); 
				lineView = trackInfoView.findViewById(R.id.year_line); 
				fieldView = (TextView) trackInfoView.findViewById(R.id.year_text); 
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (fieldView != null) {
						fieldView.setText(trackInfoYear);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (fieldView != null)
						fieldView.setVisibility(View.GONE);
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading); 
				lineView = trackInfoView.findViewById(R.id.shoutcast_line); 
				fieldView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text); 
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (fieldView != null) {
						fieldView.setText(trackInfoShoutcast);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (fieldView != null)
						fieldView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.description_heading); 
				lineView = trackInfoView.findViewById(R.id.description_line); 
				fieldView = (TextView) trackInfoView.findViewById(R.id.description_text); 
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (fieldView != null) {
						fieldView.setText(trackInfoDescription);
						fieldView.setVisibility(View.VISIBLE);
						
						// The runnable is posted to the scroll view, so it runs after this
						// callback returns and the new text is laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollToBottomRunnable102571(this, scrollView));
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (fieldView != null)
						fieldView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Start the metadata load.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Launch an AsyncTask to collect the data from the remote source.
					pendingTrackInfoItem = item;
					RemoteInfoListener102571 listener = new RemoteInfoListener102571(this, item);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					LocalInfoListener102571 listener = new LocalInfoListener102571(this, item);
                	if (item.isAsset()) {
                		AssetInfoTask task2 = new AssetInfoTask(listener);
                		trackInfoTask = task2;
                		
                		try {
                			String assetFileName = item.getUri();
                			// A non-empty playlist folder is prefixed, so folder "music" and URI
                			// "a.mp3" open "music/a.mp3" from the assets.
                			String audioFolder = playlist != null ? playlist.getFolder() : null;
                			if (audioFolder != null && !"".equals(audioFolder))
                				assetFileName = audioFolder + "/" + assetFileName;
							AssetFileDescriptor afd = getAssets().openFd(assetFileName);
							task2.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the task and pending item are
							// cleared and the error runnable is posted to run after this callback.
							e.printStackTrace();
							
							// Cancel the wait dialog.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null)
								uiHandler.post(new ItemErrorRunnable102571(this, item));
						}
                	} else {
                		FileInfoTask task2 = new FileInfoTask(listener);
                		trackInfoTask = task2;
                		
                		task2.execute(item.getUri());
                	}
				}
			} else {
				// Cancel the wait dialog.
				if (uiHandler != null)
					uiHandler.post(new NoItemRunnable102571(this));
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
		
		// Only expandable playlists are refreshed: an EXPANDED status triggers a new expansion and
		// a SAVED status a reload limited to one day's age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			// Get the current playlist status.
			PlaylistStatus status = Radio102571_PlaylistManager.readStatus(this);

			// Expand/reload the playlist as necessary.
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylistIfStale(86400000L);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Keep the saved list position; onResume() applies it.
		listState = savedInstanceState.getParcelable("listState");		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The state is applied once and cleared so later resumes do not jump back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set while a configuration change is in progress and cleared again in
		// onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save the listview position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while the info dialog is showing; otherwise the last
		// known value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		// Set up the ActionBar.
		MenuHelper.updateActionBar(getSupportActionBar(), themeResId);

		// Read the default play mode.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service if not already bound or binding.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		// Register the listener for broadcasts from the audio service.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The audio service's state, position, now-playing text, track and error broadcasts
			// all reach AudioServiceReceiver.
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
				
		// Register the PlaylistManager receiver. It's taken down in onStop().
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Reflects the service's current state right away if it is already bound; with no service
		// the call does nothing.
		updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist if necessary.
		if (playlistExpandable && !Radio102571_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Only an established connection is unbound; both flags are then cleared so the next
		// onStart binds again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		// Unregister the broadcast receivers.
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
		
		// Clearing the cached views makes the next use look them up again, and a null
		// trackTitleView lets updateNowPlayingUi rewrite the title.
		trackTitleView = null;
		seekBar = null;
		
		// Hides the spinner, since the manager's result broadcast cannot reach this activity once
		// its receiver is unregistered.
		hideRefreshIndicator();

		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * The list adapter must already be set, because the item is read from it at the given index.
	 * The service gets this playlist, auto-resume is turned off and the play action carries the
	 * index. If the service is not connected yet, the same intent is used to bind.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
			startService(intent);		// This will start the track when the service is ready to run.

			// Nulling the title view makes updateNowPlayingUi write the new track's title.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else
				updateNowPlayingUi();
		}		
	}

	/**
	 * Both connection objects take the activity instance, so they are created as instance fields.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection102571(this);
	private ServiceConnection secondaryConnection = new CacheServiceConnection102571(this);

	private static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Switches for this station's controls: seek bar off, time display on, now-playing text on,
	 * cache off.
	 */
	private static boolean isSeekBarEnabled() {
		return false;
	}

	private static boolean isTimeDisplayEnabled() {
		return true;
	}

	private static boolean isNowPlayingTextEnabled() {
		return true;
	}

	private static boolean isCacheEnabled() {
		return false;
	}

	/**
	 * PlaylistManagerReceiver applies this repeat mode to every loaded or expanded playlist.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	private boolean isTrackCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the cache
		// path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current track selected.
	private void switchServicePlaylist(Playlist newPlaylist) {
		// Runs only with a bound service and a non-null new playlist. If the service already holds
		// a playlist that is not the new one itself and is not the same as the new one, it returns
		// early and the service keeps its own list. Otherwise the new list's current index is
		// aligned with the service's track, the service's playback state is copied onto it, and
		// the service is handed the new list.
		if (audioService != null && newPlaylist != null) {
			Playlist servicesPlaylist = audioService.getPlaylist();
			if (servicesPlaylist != null) {
				Playlist.checkState();
				// When the service already holds this very object, the index is left alone and
				// only the playback state is copied.
				if (servicesPlaylist != newPlaylist) {
					if (!servicesPlaylist.matches(newPlaylist))
						return;
					int index = servicesPlaylist.getCurrentIndex();
					// If the service list's current index is unset or points at a different item
					// than the service is playing, the item is looked up in the new list, first by
					// item and then by URI; only a valid index found this way is applied.
					if (index == -1 || !AudioItem.isSame(servicesPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void startProgressTimer() {
		// Starts only when the time view exists, and makes sure that view is visible.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void stopProgressTimer() {
		if (progressTimer != null)
			progressTimer.stop();
	}

	/**
	 * Clears the seek bar, looked up if needed, and shows "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}
    	
	/**
	 * Broadcasts are ignored unless the service holds this activity's playlist, so another list's
	 * playback does not change this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio102571 activity;
		
		public AudioServiceReceiver(Radio102571 activity) {
			super();
			this.activity = activity;
		}
		
		/**
		 * Handles the audio service's broadcasts while this activity's playlist is playing.
		 * @param context The context of the broadcaster of the intent.
		 * @param intent The broadcast intent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	
			if (activity.isPlaylistPlaying()) {
				if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
					intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
					// Enum.valueOf throws for a null or unknown state string, so the service must
					// send one of PlaybackState's names.
					PlaybackState playbackState = PlaybackState.valueOf(state);
					
					switch (playbackState) {
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTimer();
						break;
					case Playing:
						isSeekBarEnabled();
						isTimeDisplayEnabled();
						activity.updateNowPlayingUi();
						activity.updatePlayPauseButtons(true);
						activity.startProgressTimer();
						break;
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.startProgressTimer();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					// A stop resets the time and buttons and clears the title, unless the title
					// already shows the no_track placeholder.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTimer();
						if (activity.currentTimeView != null)
							activity.currentTimeView.setVisibility(View.VISIBLE);
						
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					default:
						break;
					}
					
					// Allow the adapter to require a refresh.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The reported position updates the seek bar when one exists and the time
						// text in either case; a missing extra reads as 0.
						int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTimeText(formatTime(seekPosition));
					} else {
						isTimeDisplayEnabled();
						int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						activity.setCurrentTimeText(formatTime(seekPosition));
					}
				} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					isNowPlayingTextEnabled();
					String newText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
					
					// Show the default if we have no text.
					if (newText == null || newText.length() == 0)
						newText = activity.getString(R.string.no_track);
					else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						// The player is stopped: clear the text unless it's already the default.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							newText = "";
					}
					
					activity.setTrackTitle(newText);
				} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to update when the track changes.
				} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
					
					// Show on status bar.
					if (errorMessage != null)
						activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio102571 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			isCacheEnabled();
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio102571 activity;
		
		public SetRingtoneReceiver(Radio102571 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	/**
	 * Receives the playlist manager's results and installs each delivered playlist in the activity
	 * and, when needed, the audio service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio102571 activity;
		
		public PlaylistManagerReceiver(Radio102571 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The list was loaded.
			if ("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the activity's playlist is replaced: true when the service is
				// bound and either has no playlist or has one matching the old activity list. A
				// null service or a service playing another list gives false, and that list is
				// left alone.
				boolean needsPlaylistChange = !(activity.audioService == null
												|| activity.audioService.getPlaylist() != null
												&& !activity.audioService.getPlaylist().matches(activity.playlist));
				
				RepeatMode repeatMode = getRepeatMode();
				// The shuffle mode is read from the old playlist before it is replaced, so a
				// loaded file cannot change the user's setting.
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Radio102571_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					
					// The PlaylistManager may have loaded a saved Playlist config;
					// replace its mode settings.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.switchServicePlaylist(activity.playlist);
					
					activity.updateListAdapter(activity.getListView());
					
					// Save the updated playlist.
					activity.savePlaylist();
					
					// If necessary, replace the service's playlist.
					if (needsPlaylistChange) {
						// needsPlaylistChange is true only with a bound service, so audioService
						// is non-null here.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					
					// Update the info and buttons for the new Playlist.
					isSeekBarEnabled();
					isTimeDisplayEnabled();
					activity.updateNowPlayingUi();
					if (activity.audioService != null && activity.isPlaylistPlaying()) {
						// A paused service gets no running progress timer.
						if (activity.audioService.getState() == PlaybackState.Paused) {
							// Stop the progress timer.
							activity.stopProgressTimer();
						}
					}
					isCacheEnabled();
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	// No playlist. Go get one.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same rule as for a loaded list; the list is not saved here because the expand
				// request already asked the manager to save after expanding.
				boolean needsPlaylistChange = !(activity.audioService == null
												|| activity.audioService.getPlaylist() != null
												&& !activity.audioService.getPlaylist().matches(activity.playlist));
				
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist expandedPlaylist = Radio102571_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					
					// Replace mode settings.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.switchServicePlaylist(activity.playlist);
								
					activity.updateListAdapter(activity.getListView());
					
					// If necessary, replace the service's playlist.
					if (needsPlaylistChange) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					isCacheEnabled();
				}

				// Hide the refresh indicator if it's showing.
				activity.hideRefreshIndicator();
			} else if ("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            	// Playlist was saved. Nothing to do.
            } else if ("com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

				if (status != null) {
					// Enum.valueOf throws for a status name that PlaylistStatus does not define.
					PlaylistStatus newStatus = PlaylistStatus.valueOf(status);
					
					switch (newStatus) {
					// Only a failed expansion needs UI work here: the spinner started by
					// expandPlaylist is removed.
					case ERROR_EXPANDING:
						// Hide the refresh indicator
						activity.hideRefreshIndicator();
						break;
					default:
						break;
					}
				}
            }
		}	
	}

	private void setTrackTitle(String text) {
        // statusText is saved in the instance state and compared against the no_track placeholder
        // by the receiver, so it tracks every title change.
        statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
	}
	
	void setCurrentTimeText(String text) {
		// The time view is looked up on first use and cached for later calls.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}
}
