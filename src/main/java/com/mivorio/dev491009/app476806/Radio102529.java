/*
 * Player screen for one fixed radio playlist: it lists the tracks, binds to AudioService for
 * playback and mirrors the service's state through three broadcast receivers registered in onStart
 * and removed in onStop. The playlist is either built directly from resource arrays or, when
 * expandable, loaded from or expanded into a JSON file by Radio102529_PlaylistManager, whose
 * results come back through the playlist receiver. Playback commands go to the service as intents,
 * while package-visible fields such as playlist, audioService, seekBar and statusText are shared
 * with the receivers and helper tasks. Context menu items start ringtone, download, cache and
 * track-info work, and instance state carries track-info and spinner state across recreation.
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

public class Radio102529 extends SherlockListActivity implements View.OnClickListener {
	private static boolean entitlementPassed = true;
	private static ThemeHelper styleHelper = new ThemeHelper();

	private static final String PREFS_NAME = "com.mivorio.dev491009.app476806.AudioActivity";
	/**
	 * Milliseconds in one day (24 * 60 * 60 * 1000 = 86,400,000), used as the maximum age of a
	 * saved playlist when loading.
	 */
	private static final long ONE_DAY = 24L * 60L * 60L * 1000L;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	
	// ListView state
	private Parcelable listState;
	/**
	 * Added to list positions to map them to playlist indices; nothing in this class changes it
	 * from 0.
	 */
	private int listOffset;
	
	// Items in playlist actionbar/menu
	private MenuItem refreshMenuItem;
	
	// Player UI
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText; package-visible so the receiver can make it visible again
	 * after a stop.
	 */
	TextView currentTimeView;
	private ImageView backgroundView;		
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Cleared in onStop and looked up again by resetProgressDisplay, so it may be null between
	 * those calls.
	 */
	SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no_track string and
	 * onSaveInstanceState keeps it.
	 */
	String statusText;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
	// Track info dialog
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription; 
	/**
	 * Item whose details the progress dialog is fetching; set from the context menu, read by
	 * onPrepareDialog and saved across recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running metadata task, cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	
	// Audio player helpers
	AudioService audioService;	
	private Radio102529$AudioServiceReceiver audioReceiver;	

	AudioCacheService audioCacheService;
	
	// What to do when service connects or disconnects
	private ServiceConnection playerConnection = new PlayerServiceConnection6(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection24(this);	

	// Playlists
	Playlist playlist;
	private Radio102529$SetRingtoneReceiver ringtoneReceiver;
	private Radio102529$PlaylistManagerReceiver playlistReceiver;
	/**
	 * When set, refreshList restarts playback once both the playlist and the service exist;
	 * onCreate clears it.
	 */
	boolean pendingRestore;
	
	/**
	 * Stays -1 until onCreate reads the theme, so an index already set is kept.
	 */
	int themeIndex = -1;
	PlayerType playerType = PlayerType.STREAM;
	private Toast statusToast = null;

	// Settings
	boolean serviceConnected = false; // Is my mediaplayer service connected
	/**
	 * Keeps onStart from binding a second time before the connection callback arrives; onStop
	 * clears it together with serviceConnected.
	 */
	private boolean bindRequested = false; // Has a bind request been made
	private boolean ringtoneAllowed = false; // Can ringtones be set?
	private boolean notificationAllowed = false; // Can notification sounds be set?
	private boolean alarmAllowed = false; // Can alarms be set?
	private boolean shareAllowed = true; // Can tracks be shared?
	private boolean shareProviderEnabled = false; // Can use share action provider?
	boolean entitlementScreenExists = false;
	
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays; true only for expandable
	 * playlists.
	 */
	private boolean refreshActionNeeded;
	/**
	 * Remembers a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
	 * can show it later.
	 */
	private boolean progressWhenReady;
	
	/**
	 * Whether the playlist comes from the manager rather than straight from resources; onRestart
	 * and onStop only act when it is true.
	 */
	private boolean playlistExpandable;
	private PlaylistCacheTaskAlt pendingTask;

	boolean blinkVisible;
	/**
	 * Set while the cache service is bound (CacheServiceConnection24).
	 */
	boolean cacheBound;
	
	/**
	 * Posts dialog fallbacks from onPrepareDialog so they run after the current dialog callback
	 * has returned.
	 */
	private final Handler handler = new Handler();
	
	PlaylistLoader refreshTask;
	
	/**
	 * Builds the listening_to text for one item: the title, then artist, album and year in
	 * parentheses, for example title Song with artist A and album B gives "Song (A, B)". A null
	 * item gives the format with an empty string.
	 */
	private String getTrackDescription(AudioItem playlistItem) {
		String trackText = "";
		String artistText = "";
		String albumText = "";
		String yearText = "";
		if (playlistItem != null) {
			trackText = playlistItem.getTitle();
			// An untitled item uses its URI, or an empty string when it has none, and skips the
			// parentheses and the URI suffix.
			if (trackText == null || trackText.length() <= 0) {
				trackText = playlistItem.getUri();
				if (trackText != null && trackText.length() > 0) {
					trackText = playlistItem.getUri();
				}
				else {
					trackText = "";
				}
			} else {
				artistText = playlistItem.getArtist();
				albumText = playlistItem.getAlbum();
				yearText = playlistItem.getYear();
				// Parentheses appear only when at least one of the three fields is non-empty, and
				// present fields are joined with ", " in artist, album, year order.
				if ((artistText != null && artistText.length() > 0) || (albumText != null && albumText.length() > 0) || (yearText != null && yearText.length() > 0)) {
					trackText += " (";
					if (artistText != null && artistText.length() > 0) {
						trackText += artistText;
						if (albumText != null && albumText.length() > 0) {
							trackText += ", " + albumText;
						}
						if (yearText != null && yearText.length() > 0) {
							trackText += ", " + yearText;
						}
					} else if (albumText != null && albumText.length() > 0) {
						trackText += albumText;
						if (yearText != null && yearText.length() > 0) {
							trackText += ", " + yearText;
						}
					} else if (yearText != null && yearText.length() > 0) {
						trackText += yearText;
					}
					trackText += ")";
				}
				
				// Append the URI when the item asks for it
				if (playlistItem.showsUri()) {
					if (trackText.length() > 0)
						trackText += " ";
					trackText += playlistItem.getUri();
				}			
			}
		}
		
		return getString(R.string.listening_to, trackText);
	}	

	/**
	 * Starts SetRingtoneService for one playlist item after checking, in order, that external
	 * storage is mounted, a playlist exists, the index is valid, the item is not a live stream
	 * and, for a ringtone, that the device has telephony. Each failed check shows a long toast
	 * instead of starting the service.
	 */
	private void startSetRingtone(int trackIndex, int ringtoneType) {
		// Check if external storage is mounted
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range index gives null and leads to the could-not-get-item toast
				// rather than an exception.
				AudioItem playlistItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (playlistItem != null) {
					// Check if this is a stream.
					if (playlistItem.getType().isLiveStream()) {
						// Can't set a live stream as a ringtone.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony()&&(ringtoneType==RingtoneManager.TYPE_RINGTONE)) {
						// A device without telephony can't have a ringtone.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					}
					else {
						// Start the set ringtone service, passing in the playlist item to set as ringtone.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", playlistItem);

						ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);																
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than the given age; the
	 * playlist receiver handles the loaded or not-loaded answer.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.LOAD", null, this, Radio102529_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102529_playlist.json");
		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);					
		startService(loadIntent);		
	}

	/**
	 * Creates the adapter on first use or points the existing one at the current playlist, then
	 * restores the row and offset stored by saveListPosition. A null list view leaves everything
	 * unchanged.
	 */
	void refreshList(ListView l) {
		if (l == null)
			return;

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102529));
		} else {
			// Get the adapter and make sure playlist is set.
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}				
		}	
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			int index = settings.getInt("listIndex", 0);
			int top = settings.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// The pending flag is cleared only after playlist and service both exist, so the restore
		// waits until both are available.
		if (pendingRestore)
			if (playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				boolean playlistsAreEquivalent = playlist.matches(audioServicePlaylist);

				int restoredTrackIndex = 0;
				// Java precedence makes this "preparing, or stopped with a different playlist"; in
				// either case playback restarts at track 0.
				if (audioService.isPreparing() || (audioService.isStopped()) && !playlistsAreEquivalent) {					 
					// Start over from the first track.
					playTrack(restoredTrackIndex);
				}

				pendingRestore = false;
			}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, stores it under
	 * PLAYLIST_MODE and shows the optional confirmation.
	 */
	private void setPlaylistMode(PlaylistMode mode, String confirmationMessage) {
		// Update playlist and preference
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null)
			audioServicePlaylist.setPlaylistMode(mode);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		// Show confirmation message
		if (confirmationMessage != null && confirmationMessage.length() > 0)		
			showToast(confirmationMessage);
	}
	
	/**
	 * Unlike the shuffle mode, repeat goes to the service through setRepeatMode rather than
	 * through its playlist; the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String confirmationMessage) { 
		// Update audio service
		if (audioService != null)  
			audioService.setRepeatMode(mode);
		// Update playlist and preference		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		// Show confirmation message
		if (confirmationMessage != null && confirmationMessage.length() > 0)
			showToast(confirmationMessage);
	}
	
	/**
	 * A single toast is reused, so quick mode changes replace the message instead of queueing
	 * several toasts.
	 */
	private void showToast(String confirmationMessage) {
		// Show confirmation message
		if (confirmationMessage != null && confirmationMessage.length() > 0) {
			// Use a common toast for all confirmation messages
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(confirmationMessage);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Shows pause only when playing is requested and this activity's playlist is the one being
	 * played; in every other case play is shown, and the other button is hidden.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playPauseButtonsValid = isPlaying ? isPlayingPlaylist() : false;
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setVisibility(playPauseButtonsValid ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setVisibility(playPauseButtonsValid ? View.VISIBLE : View.GONE);
		}		
	}
	
	/**
	 * Makes the index current, hands the playlist to the service and sends its play action with
	 * the track index. The item is read through the adapter, so an adapter must be set first.
	 * trackTitleView is cleared so updatePlaybackUi sets the title again; without a connection the
	 * same intent is used to bind, otherwise the UI refreshes at once.
	 */
	void playTrack(int position) {		
	    if (playlist != null)
	    	playlist.setCurrentIndex(position);
	    
	    AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {				
				// Set playlist, then start service in media player mode.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);			
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
				startService(audioIntent);
				
				// Update the text view.
				trackTitleView = null;
				
				// Bind to playback service
				if (!serviceConnected) {
					bindRequested = true;
					bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);					
				} else {
					updatePlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Hands a playlist to the service while keeping the played item current. A service holding a
	 * different, non-matching playlist is left alone; with a matching one the new playlist's index
	 * moves to the item the service is playing and takes its playback state. A service with no
	 * playlist simply receives the new one.
	 */
	static void applyPlaylistToService(Radio102529 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist existingPlaylist = activity.audioService.getPlaylist();					
			if (existingPlaylist != null) {
				Playlist.checkState();
				if (existingPlaylist != playlist) {
					// Leave the service alone if it is playing an unrelated playlist.
					if (!existingPlaylist.matches(playlist))
						return;

					// Keep the current index if it still points at the item being played.
					int currentTrackIndex = existingPlaylist.getCurrentIndex();
					// The old index is kept when it still names the service's current item; -1
					// means there is no current index.
					if (currentTrackIndex == -1 || !AudioItem.isSame(existingPlaylist.getItem(currentTrackIndex), 
							activity.audioService.getCurrentItem())) {
						// Otherwise look for the playing item in the new playlist.
						AudioItem currentAudioItem = activity.audioService.getCurrentItem();
						// The playing item is looked up first as an item and then by URI; with no
						// current item the index stays -1.
						if (currentAudioItem != null) {
							// Try and find by item.
							currentTrackIndex = playlist.indexOf(currentAudioItem);
							
							// Try and find by URI
							if (currentTrackIndex == -1)								
								currentTrackIndex = playlist.indexOfUri(currentAudioItem.getUri());
						} else {
							currentTrackIndex = -1;
						}
					}
					
					// If the track was found, then sync the new playlist with it.
					if (playlist.isValidIndex(currentTrackIndex))
						playlist.setCurrentIndex(currentTrackIndex);						
				}
				
				playlist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}		
	}	

	void setTimeText(String timeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);		
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}			
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers pass only the three types used by the context menu.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}	
	
	/**
	 * The text is stored in statusText even when the title view is missing, so saved state and the
	 * receivers still see it.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);	
	}				

	/**
	 * Puts the seek bar and time text back to zero, looking the seek bar up again if onStop
	 * cleared it.
	 */
	static void resetProgressDisplay(Radio102529 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		String timeText = "0:00";
		activity.setTimeText(timeText);
	}
	
	/**
	 * Builds a playlist with the fixed name, automatic source, current shuffle mode and repeat
	 * off, stores it in the manager's static holder and asks the manager to fill it from the four
	 * track resource arrays and save it to the JSON file. The spinner shows until the playlist
	 * receiver hides it. If the builder returns null, a toast is shown and the list is redrawn
	 * with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102529_PlaylistManager.class);			
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandPlaylist = expander.setName("Radio102529/radio_playlist_476806_491009_102529").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (expandPlaylist != null) {
			Radio102529_PlaylistManager.setPlaylist(expandPlaylist);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102529_track_files);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102529_track_titles);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102529_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102529_track_types);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102529_playlist.json");
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Prefers the activity's playlist, then the service, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}			
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its top offset, which refreshList passes to
	 * setSelectionFromTop, plus the player state and current track when a playlist exists. An
	 * empty list gives an offset of 0.
	 */
	private void saveListPosition() {
		// Save list position.
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", top);

				if (playlist != null) {
					// Store player state and current track
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				ed.commit();
			}
		}
	}
	
	/**
	 * True only when the service's playlist matches this activity's; the receivers and buttons use
	 * it to ignore playback of other playlists.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	static void startProgressTicker(Radio102529 activity) {
		// The ticker starts only after the time view has been looked up.
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.start();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}	
	
	/**
	 * Builds a plain-text ACTION_SEND intent. The text is the service's now-playing text when it
	 * has a current track (no_track is skipped), plus the URI for items that show it; otherwise
	 * the playlist's current item; and if still empty, the app title.
	 */
	private Intent buildShareIntent() {
		// Share the player status
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, trackText);
			
			// Append the URI when the item asks for it
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += audioItem.getUri();
			}			
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText += this.getTrackDescription(playlist.getCurrentItem());			
		}

		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return sharingIntent;
	}
	
	/**
	 * If refresh action exists, show indeterminate progress bar.
	 */
	private void showRefreshProgress() {
		// Without the menu item, the request is kept in progressWhenReady and shown by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else
			progressWhenReady = true;	
	}

	static void resetProgressTicker(Radio102529 activity) { 
		if (activity.progressTicker != null) {
			activity.progressTicker.stop();
		}		
	}

	// Whether the cache already holds a file for this URI.
	static boolean isCachedFileAvailable(Radio102529 activity, String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise the
		// cache service's path for the URI is checked on disk.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Clears the deferred flag as well, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressWhenReady = false;
	}	

	/**
	 * Refreshes title, time and buttons from the service, only while this activity's playlist is
	 * being played. The title is set only when trackTitleView is null, which playTrack and onStop
	 * arrange. A position of -1 shows 0:00, and while playing progressRunnable is posted after one
	 * second to keep the time moving.
	 */
	final void updatePlaybackUi() {
		// Update UI
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService != null && audioService.hasCurrentTrack()) {
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					String timeText = "0:00";
					int position = audioService.getPosition();
					if (position != -1) 
						timeText = TimeFormatter.format(position);
					setTimeText(timeText);
					
					// Keep the time display updating while playing
					if (audioService.isPlaying() && currentTimeView != null) 
						currentTimeView.postDelayed(progressRunnable, 1000);
				} else {
					String timeText = "0:00";
					setTimeText(timeText);
				}
				
				// Set button image
				updatePlayPauseButtons(audioService.isPlaying());
			} 
		}
	}

	/**
	 * The playlist goes into the manager's static holder before the SAVE intent starts, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.SAVE", null, this, Radio102529_PlaylistManager.class);				
		saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102529_playlist.json");		
		Radio102529_PlaylistManager.setPlaylist(playlist);		
		startService(saveIntent);
	}
	
	// Ticker driving the progress display
	ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorTask2(this));
	
	// Updates the current time while playing
	Runnable progressRunnable = new ProgressUpdateTask3(this);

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
	 * Handles the player buttons and mode indicators. Play sends the playlist again and plays its
	 * current index, or 0 without a playlist; pause and stop go straight to the service. Previous
	 * and next go through the service when it plays this playlist, otherwise they only move the
	 * playlist's cursor and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {				
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();					
					
					Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					audioIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					audioIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);		
					startService(audioIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					// pause audio player
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == com.mivorio.dev491009.app476806.R.id.stop) {
				// stop audio player
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();

					// Manually notify observers
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) 
						adapter.notifyDataSetChanged();						
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) 
						adapter.notifyDataSetChanged();						
				}				
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
				}				
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle switches between SEQUENTIAL and SHUFFLE based on the mode
				// getPlaylistMode reports.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist it starts from OFF.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					// Cycling to single-track repeat mode
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Cycling to all-tracks repeat mode
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Cycling to repeat off mode
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:	
					// Don't respond to any other types of repeat mode
					break;
				}
			}
		}
	}
	
	/**
	 * The item id is the list position, and listOffset turns it into a playlist index; the group
	 * id picks the action. Groups 1 to 3 set a ringtone, notification or alarm sound when allowed,
	 * 4 shares, 6 fetches track info, 11 and 12 download with or without autoplay, 13 cancels a
	 * download, 14 and 15 play, 16 and 17 pause or stop, 18 resets cached progress and 19 deletes
	 * the cached file. An id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = true;
		int selectedTrackIndex = menuItem.getItemId();
		if (selectedTrackIndex != -1) {
			selectedTrackIndex += listOffset;
			int groupId = menuItem.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneAllowed) {
					startSetRingtone(selectedTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					startSetRingtone(selectedTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					startSetRingtone(selectedTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				Intent action = null;
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(selectedTrackIndex);
						if (playlistItem != null) {
							String shareText = getTrackDescription(playlistItem);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));

							action = new Intent(android.content.Intent.ACTION_SEND);
							action.setType("text/plain");
							action.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();				
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}
					
					if (action != null) 
						startActivity(action);
				}
				break;
			case 6:
				AudioItem playlistItem6 = playlist != null ? playlist.getItem(selectedTrackIndex) : null;
				if (playlistItem6 != null) {
					// View track info
					if (playlistItem6.getType().isLiveStream()) {
						pendingTrackItem = playlistItem6;
						// onPrepareDialog starts the metadata fetch for pendingTrackItem when this
						// progress dialog is shown.
						showDialog(PROGRESS_DIALOG_ID);
					}
					else {					
						pendingTrackItem = playlistItem6;
						showDialog(PROGRESS_DIALOG_ID);
					}
				}
				break;
			case 11: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(selectedTrackIndex);
						if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// With the cache service bound the download is requested directly;
								// otherwise a DOWNLOAD intent starts the service with the same URI
								// and autoplay flag.
								audioCacheService.download(item.getUri(), false, true);
							} else {
								// Download and play once cached.
								Intent startIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
								startIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(startIntent);
							}
						}
					}					
				}
				break;
			case 12: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(selectedTrackIndex);
						if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, false);
							} else {
								// Download without playing.
								Intent startIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
								startIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(startIntent);
							}
						}
					}									
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(selectedTrackIndex);
					if (item != null)
						audioCacheService.cancelDownload(item.getUri());
				}
				break;
			case 14:
				playTrack(selectedTrackIndex);
				break;
			case 15:
				playTrack(selectedTrackIndex);
				break;
			case 16:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
					boolean restoreNonLiveState = false;
					// Only the row that is current in the played playlist is paused; other rows do
					// nothing.
					if (playlist.isCurrentIndex(selectedTrackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						restoreNonLiveState = true;
					}

					if (restoreNonLiveState)
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
					boolean restoreNonLiveState = false;
					if (playlist.isCurrentIndex(selectedTrackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						restoreNonLiveState = true;
					}

					if (restoreNonLiveState)
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean listRefreshNeeded = false;
					// The playing item also has its player refreshed and its position reset before
					// its cached progress goes to 0; other items only lose their cached progress.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrackIndex)) {
						// The item is playing: release the player before removing it.
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(selectedTrackIndex), 0);
						}
						listRefreshNeeded = true;
					}
					else if (audioCacheService != null) {
						// Just remove the item from the cache
						audioCacheService.setProgress(playlist.getUriAt(selectedTrackIndex), 0);
						listRefreshNeeded = true;
					}

					if (listRefreshNeeded) {
						// Update UI if there has been deletion
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) 
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(selectedTrackIndex);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(item.getUri());
						} else {
							Intent startIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
							startService(startIntent);
						}
					}
				} 
				break;
			default:
				handled = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			// No track position attached: let the superclass handle it
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	} 

	/**
	 * Inflates the controls into the stub, wires the buttons, applies theme and action bar,
	 * restores saved dialog and spinner state, then obtains the playlist. With the manager idle,
	 * an expandable playlist loads asynchronously and a non-expandable one is built at once from
	 * the resource arrays. With the manager busy, only the flags are recomputed and the spinner
	 * shown while expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ListView listView;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		//
		// Prepare the main player UI
		//
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackName;
				trackName = (TextView) view.findViewById(R.id.track_title);
				if (trackName != null) {
					// A colour string that fails to parse leaves the default text colour.
					try {
						trackName.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {}
				}
			}
		}
        
		// Set up click listeners for player buttons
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

		// Look up the theme
		if (themeIndex == -1) // Don't get theme if already set
			themeIndex = MenuHelper.getThemeId(this);

		// Initialize embedded action bar and styling
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			MenuHelper.setupActionBar(ab, false, styleHelper.getResourceId(this, "button_grid"));						
			MenuHelper.applyTheme(this, ab, themeIndex);			
		}		
		
		listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean showingOrGettingTrackInfo = false;
		if (savedInstanceState != null) {
			// Restore show/flip state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Restore the item whose metadata was being fetched
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"); 
			// A fetch in progress counts as showing track info when the load age is chosen below.
			if (pendingTrackItem != null)
				showingOrGettingTrackInfo = true;
			else
				showingOrGettingTrackInfo = showingTrackInfo;
			
			// Restore track info dialog fields
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); 
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");			
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingRestore = false;

		// Load the playlist unless the playlist manager is already working on it
		if (!Radio102529_PlaylistManager.isWorking(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102529_track_types, R.array.Radio102529_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// An age of 0 is used while track info was showing or being fetched; otherwise a
				// playlist up to one day old is accepted.
				long maxAgeMilliseconds = showingTrackInfo || showingOrGettingTrackInfo ? 0 : ONE_DAY;
				loadPlaylist(maxAgeMilliseconds);
			} else {				
				// Build the playlist from the XML playlist resources.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Radio102529/radio_playlist_476806_491009_102529").
					setTracks(this, R.array.Radio102529_track_files, R.array.Radio102529_track_titles, R.array.Radio102529_track_descriptions, R.array.Radio102529_track_types).setSource(PlaylistSource.AUTOMATIC).
					setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				
				refreshList(listView);				
			}
		} else {
			// After recreation these flags come from the saved state, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {	
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102529_track_types, R.array.Radio102529_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			// Show progress while the playlist is being expanded.
			if (Radio102529_PlaylistManager.isExpanding(this))
				showRefreshProgress();				
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		
		// Get the rotation
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	/**
	 * Each entry's id is the list position, which onContextItemSelected offsets back to a playlist
	 * index. Track info is added only for an existing item, and ringtone, notification, alarm and
	 * share entries each sit behind their own flag, with the ringtone entry also requiring
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);

			// Set context menu title and buttons.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());			
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else { 
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}						

			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ENTITLEMENT_CHECK_FAILED_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int PROGRESS_DIALOG_ID = 3;
	
	/**
	 * Each dialog is built once per id; trackInfoView is kept so onPrepareDialog can refill the
	 * track info dialog every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ENTITLEMENT_CHECK_FAILED_ID:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissDialogListenerAlt(this))
			.setOnCancelListener(new CancelDialogListenerAlt(this))
			.create();
			break;
		case PROGRESS_DIALOG_ID:
			ProgressDialog progressDialog;
			dialog = progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelPlaybackListenerAlt(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Share and refresh items are removed when not enabled or not needed. The refresh item is kept
	 * in refreshMenuItem, and a spinner requested earlier through progressWhenReady is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// If share provider exists and is supported, set it up; otherwise, delete it.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {					
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// If this menu does not handle refreshing then get rid of it immediately
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}		 
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the metadata task and drops the service, pending item and background images.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;				
		}
		
		pendingTrackItem = null;

		this.audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Negative indices are ignored, but the superclass still sees the click.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) 
			playTrack(trackIndex);
		super.onListItemClick(list, view, position, id);
	}
	
	/**
	 * Refresh saves the list position before expanding so refreshList can restore it. Items left
	 * unhandled, which include the shuffle items after they change the mode and repeat items
	 * without a playlist, are offered to MenuHelper and then to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, Radio102529.this, audioService.getClass());
				startService(serviceIntent);
			}
			break;			
		default:
			handled = false;
			break;
		case R.id.refresh:
			// Save list position and progress.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			// This screen always answers with the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
        }

        if (!handled) {
        	handled = MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }	
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// The position saved here is what refreshList restores later.
		saveListPosition();
		
		retainingInstance = false; 
	}
	
	/**
	 * For the track info dialog, artist, album, year, shoutcast and description each show their
	 * heading, divider and text only when non-empty, and the title falls back to
	 * track_has_no_title. For the progress dialog it starts the metadata task matching the item:
	 * RemoteInfoTask for live streams, AssetInfoTask for bundled assets and FileInfoTask for
	 * everything else.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistDivider = trackInfoView.findViewById(R.id.artist_line);					
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);					
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistDivider != null)
							artistDivider.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistDivider != null)
							artistDivider.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumDivider = trackInfoView.findViewById(R.id.album_line);					
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);					
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumDivider != null)
							albumDivider.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumDivider != null)
							albumDivider.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}					

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearDivider = trackInfoView.findViewById(R.id.year_line);					
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);					
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearDivider != null)
							yearDivider.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearDivider != null)
							yearDivider.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}					


					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);					
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);					
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastDivider != null)
							shoutcastDivider.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastDivider != null)
							shoutcastDivider.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}					

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);	
					View descriptionDivider = trackInfoView.findViewById(R.id.description_line);										
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);					
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionDivider != null)
							descriptionDivider.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// Scroll to the same scroll position when dialog is shown.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new ScrollToPositionTaskAlt2(this, scrollView));
						}
					} else {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionDivider != null)
							descriptionDivider.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}					
				}
			}
		} else if (id == PROGRESS_DIALOG_ID) {
			// Begin getting metadata
			if (pendingTrackItem != null) {
				if (pendingTrackItem.getType().isLiveStream()) {
					AudioItem item = pendingTrackItem;
					pendingTrackItem = item;
					MetadataDialogListener dialogListener = new MetadataDialogListener(this, item);						
					RemoteInfoTask remoteTask = new RemoteInfoTask(dialogListener);
					infoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				} else {
					AudioItem item = pendingTrackItem;
					pendingTrackItem = item;
					
					TrackInfoDialogListener dialogListener = new TrackInfoDialogListener(this, item);	
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(dialogListener);
						infoTask = assetTask;
						boolean error = false;
						try {
							String assetUri = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null; 
							String actualPath;							
							// A null or empty folder means the URI is already the asset path;
							// folder a and URI b.mp3 give a/b.mp3.
							if (assetFolder != null && !"".equals(assetFolder)) {
								actualPath = assetFolder + "/" + assetUri;
							} else {
								actualPath = assetUri;
							}
							AssetFileDescriptor []afds = new AssetFileDescriptor[1]; 
							afds[0] = this.getAssets().openFd(actualPath);													
							assetTask.execute(afds);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							error = true;										
						}
						// An asset that cannot be opened drops the task and pending item and posts
						// a fallback dialog instead.
						if (error) {
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null)
								handler.post(new ShowTrackDialogFallbackTask(this, item));
						}						
					} else {
						FileInfoTask fileTask = new FileInfoTask(dialogListener);
						infoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// Without a pending item, an error toast is posted instead of starting a task.
				if (handler != null)
					handler.post(new TrackInfoErrorToastTaskAlt(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable playlists: an EXPANDED status runs the expansion again and a SAVED
	 * status reloads a playlist up to a day old; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus playlistManagerStatus = Radio102529_PlaylistManager.getStatus(this);
			if (playlistManagerStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistManagerStatus == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore ListView scroll position.
		listState = savedInstanceState.getParcelable("listState");
	}	

	@Override
	protected void onResume() {
		super.onResume();

		// The saved scroll state is applied once and then dropped.
		if (listState != null) { 
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated; onPause resets it.
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll state and all track-info fields so onCreate can rebuild the dialog. The
	 * scroll offset is written only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);	

		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		
		// Save show/flip state
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		// Save the track info fields
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save whether the action needs to start an indeterminate progress wheel
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);		
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);		
	}
	
	/**
	 * Binds to AudioService once, guarded by serviceConnected and bindRequested, and registers
	 * each of the three receivers only if it is not registered yet; onStop undoes both. The final
	 * updatePlaybackUi covers a service that is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		// Set theme of the action bar
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Get preferred player type to play streams.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Start media player service if it's not already alive.
		if (!serviceConnected && !bindRequested) {
			// Bind to the audio service
			bindRequested = true;
			
			Intent audioIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}		

		// Prepare to receive track notifications
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio102529$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		
		// Listen for set ringtone messages
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102529$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}		
		
		// Listen for playlist manager messages.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102529$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		// Now update UI and buttons if bound to playback service
		updatePlaybackUi();		
	}
	
	/**
	 * Saves an expandable playlist unless a save is already running, cancels the pending task,
	 * unbinds, unregisters the receivers, drops cached views and hides the spinner. Clearing
	 * trackTitleView and seekBar makes the next start look them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the playlist manager is already saving it.
		if (playlistExpandable && !Radio102529_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}		
		
		// Stop listening for track notifications
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		// Stop listening for set ringtone messages
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		// Stop listening to playlist manager messages
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Look the views up again next time.
		trackTitleView = null;
		seekBar = null;
		
		// Cancel progress spinner
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
