/*
 * Shows a radio playlist in a list and controls an AudioService through play, pause, stop and skip
 * intents plus a bound connection. Loading the playlist, expanding it from resource arrays and
 * saving it all go to Radio102513_PlaylistManager, through intents and its static current
 * playlist, and the playlist receiver installs the result. onCreate either builds the playlist
 * directly or starts a load; onStart binds the service and registers the audio, ringtone and
 * playlist receivers, and onStop undoes both. The receivers read and write this activity's
 * package-private fields and call refreshList, syncServicePlaylist and updatePlaybackUi. Track
 * info is fetched by async tasks behind a progress dialog and then shown in a dialog whose
 * contents survive recreation through the saved state.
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

public class Radio102513 extends SherlockListActivity implements View.OnClickListener {
	private static boolean playlistEnabled = true;
	private Radio102513$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Shared by all instances; onCreate asks it for the "button_grid" resource id, which it passes
	 * to MenuHelper.setupActionBar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Dialog ids for showDialog. DIALOG_GET_TRACK_INFO is the progress dialog whose
	 * onPrepareDialog starts the fetch, DIALOG_TRACK_INFO shows the fetched fields, and id 0 is
	 * built by DialogFactory.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	
	/**
	 * File name handed to the ShareActionProvider for its share history when shareProviderEnabled
	 * is true.
	 */
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	
	private CacheSyncTask10 loadTask;
	
	Playlist playlist;
	
	/**
	 * Stays -1 until onCreate replaces it with MenuHelper.getThemeId. It then picks the theme and
	 * the title used as fallback share text.
	 */
	int selectedIndex = -1;
	
	private View trackInfoView;
	/**
	 * Scroll offset and fields for DIALOG_TRACK_INFO. Each string is saved in onSaveInstanceState
	 * and restored in onCreate, and a null or empty string hides its section of the dialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched. It is kept across recreation as the "GettingTrackInfo"
	 * parcelable and cleared on destroy or when its asset can't be opened.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * True when the resource arrays need the playlist manager to expand them. In that case
	 * loading, restarting and stopping go through the manager instead of building the playlist in
	 * place.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList starts track 0 if the service is idle or stopped on another
	 * playlist, then clears the flag; onCreate resets it to false.
	 */
	boolean pendingServiceSync;
	private boolean retainingConfig;
	/**
	 * List scroll state from the saved bundle. onResume applies it once and then drops it, so a
	 * later resume keeps the current scroll.
	 */
	private Parcelable listState;
	
	private MenuItem refreshMenuItem;
	
	/**
	 * Remembers that the refresh spinner was requested before refreshMenuItem existed.
	 * onCreateOptionsMenu applies it, and the saved state carries it across recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Added to a list position to get a playlist index. It defaults to 0, so the two coincide
	 * unless it is set.
	 */
	private int listOffset;
	PlaylistLoader pendingAction;
	PlayerType playerType = PlayerType.STREAM;
	
	private Toast toast = null;
	
	/**
	 * bindRequested keeps onStart from calling bindService again while connected is still false;
	 * onStop resets both flags after unbinding.
	 */
	boolean connected = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags gate both adding the context menu entries and acting on them; only sharing is on
	 * by default.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	// Whether the share menu item uses a ShareActionProvider.
	private boolean shareProviderEnabled = false;
	
	boolean blinkVisible = false;
	
	/**
	 * Created together with the activity on its UI thread, so tasks posted from onPrepareDialog
	 * run there after the current call returns.
	 */
	private final Handler handler = new Handler();
	
	// Display rotation at creation time.
	private int rotation = -1;
	
	private ServiceConnection audioConnection = 
			new AudioServiceConnection513(this);

	/**
	 * The audio receiver starts it when playback pauses and stops it on the other states; its
	 * ToggleVisibilityTask2 is built with this activity.
	 */
	ProgressTicker seekUpdater =
			new ProgressTicker(new ToggleVisibilityTask2(this));

	/**
	 * Posted on the time view one second after updatePlaybackUi sees the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask2(this);
	
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	/**
	 * Last title passed to setTrackTitle, kept even when the view is missing. The receivers
	 * compare it with the no_track string, and it is saved as "StatusText".
	 */
	String statusText;
	
	boolean showingTrackInfo;
	
	/**
	 * Set to null in onDestroy. Most uses check it first or go through isServicePlayingPlaylist,
	 * which does.
	 */
	AudioService audioService;
	
	private ServiceConnection cacheConnection =
			new CacheServiceConnection513(this);
	
	boolean cacheConnected;
	/**
	 * When this is null, the download and delete actions send intents to AudioCacheService instead
	 * of calling it, and isCached returns false.
	 */
	AudioCacheService audioCacheService;
	
	private Radio102513$AudioServiceReceiver audioReceiver; 
	private Radio102513$SetRingtoneReceiver ringtoneReceiver;
    
	/**
	 * Checks, in order, that external storage is mounted, that a playlist and item exist and that
	 * the item is not a live stream, then starts SetRingtoneService with the item, the playlist
	 * folder and the type. The outcome comes back as a broadcast to the ringtone receiver. rtType
	 * must be one of the three RingtoneManager types, because the messages go through
	 * getRingtoneTypeName, which throws for anything else.
	 */
	private void setSoundTo(int position, int rtType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				return;
			}

			AudioItem item = null;
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				return;
			}
			
			// A device without phone service can't have a ringtone set.
			final boolean hasPhoneService = hasPhoneService(); 
			if (item.getType().isLiveStream()) {
				Toast.makeText(
						this,
						getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(rtType)),
						Toast.LENGTH_LONG).show();					
			}
			else if ((!hasPhoneService) && (rtType == RingtoneManager.TYPE_RINGTONE)) {
				// Only the ringtone type needs a phone radio; notification and alarm sounds are
				// still set on a Wi-Fi-only device.
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
						.show();					
			}
			else {
				Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
				ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
				ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", rtType);
				startService(ringtoneIntent);
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(rtType)),
					Toast.LENGTH_LONG).show();					
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist file, sending maxAgeMillis as its
	 * maximum age. The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.LOAD", null, this, Radio102513_PlaylistManager.class); 
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102513_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);		
	}
	
	/**
	 * Adds the items from the playlist to the ListView.
	 * 
	 * @param lv The ListView to be updated.
	 */
	void refreshList(ListView lv) {
		// Builds the adapter on the first call and afterwards only swaps its playlist, so the list
		// keeps one adapter. It then restores the scroll saved by savePlaybackState and finally
		// runs any pending service sync. For example, listIndex 7 and listTop -20 put row 7 twenty
		// pixels above the top. A null ListView skips all of this.
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new 
						PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102513);
	
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			int position = 0;
			int top = 0;
			if (settings != null) {
				position = settings.getInt("listIndex", 0);
				top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);					
			}
			
			if (pendingServiceSync && (playlist != null) && (audioService != null)) {
				final boolean inPlaylist = playlist.matches(audioService.getPlaylist());
				// Starts the first track only when the service reports idle, or is stopped on a
				// playlist that doesn't match this one.
				if (audioService.isIdle() ||
						(audioService.isStopped() && !inPlaylist)) {
					playTrack(0);
				}
				pendingServiceSync = false;
			}
		}
	}
	
	/**
	 * Sets and saves the new playlist mode.
	 * 
	 * @param mode new playlist mode
	 * @param message message to show, or null for none
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// Applies the mode to the activity's playlist and to the service's playlist, which may be
		// a different object. It then stores the enum name under PLAYLIST_MODE and shows the
		// optional message.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		// This local shadows the field, so from here on playlist means the service's playlist, not
		// the activity's.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		// Save the change.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}	
		
		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
	}
	
	/**
	 * Sets and saves the new repeat mode.
	 * 
	 * @param mode new repeat mode
	 * @param message message to show, or null for none
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Follows the same pattern as setPlaylistMode, but the service is told directly and the
		// name is stored under REPEAT_MODE in the same preferences file.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);			
		}
		
		// Save the change.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}	
		
		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
	}	
	
	/**
	 * Shows a toast with the provided message.
	 * 
	 * @param message The message to display. If <code>null</code> or empty, does nothing.
	 */
	private void showMessage(String message) {
		// One Toast is reused, so quickly repeated messages replace its text instead of each
		// queueing a toast.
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
	 * Play and Pause swap visibility so only one of them shows. Pause appears only when isPlaying
	 * is true and the service is playing this playlist, so playback of another playlist shows
	 * Play. Both buttons are looked up lazily.
	 */
	void updatePlaybackButtons(boolean isPlaying) {
		// Show the Pause button instead of Play while this playlist is playing.
		boolean setPauseButton = isPlaying && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (setPauseButton) {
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
			if (setPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * @return true if the cache service has a local file for the given URI.
	 */
	boolean isCached(String uri) {
		// Returns false while the cache service is unbound or the URI is null or empty; otherwise
		// it checks that the file at the service's path for the URI exists.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Marks the position as current, then hands the playlist to the service, turns off auto-resume
	 * and sends the play action with TRACK_INDEX. The item comes from the list adapter, so
	 * refreshList must have set one first. Clearing trackTitleView makes the next updatePlaybackUi
	 * fill the title with the now-playing text. That call runs at once when connected; otherwise
	 * the service is bound. Without a service only the playlist's current index changes.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				final Intent startIntent =
						new Intent(audioService.getPlayAction(), null, Radio102513.this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
				startService(startIntent);
				
				// Force the track title view to requery
				trackTitleView = null;
				
				if (connected == false) {
	            	bindRequested = true;
	            	bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
	            }
				else {		        
					updatePlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Sets the text of the time view appropriately.
	 * 
	 * @param text The text to set.
	 */
	void setCurrentTimeText(String text) {
		// Looks the view up once and caches it; the text is dropped if the layout has no time
		// view.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int rtType) {
		String typeName;
		switch (rtType) {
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
			throw new IllegalArgumentException("Invalid type: " + rtType);
		}
		return typeName;
	}

	/**
	 * statusText is updated before the view check, so the title survives in the saved state even
	 * when the view isn't there.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the current track
	 * and playback state of the playlist the service already has.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service playlist, the new one is simply handed over. If the service holds a
		// different object that doesn't match, the method returns and the service keeps its own.
		// Otherwise the current index carries over. If the old index still points at the item the
		// service is playing, it is reused; if not, the playing item is found in the new playlist
		// by indexOf and then by indexOfUri. Example: the service plays what was index 3 and is
		// now index 5, so the new index is 5. An invalid index such as -1 leaves the new
		// playlist's index alone. The service's playback state is copied onto the new playlist
		// whenever the service already held a playlist and the method didn't return.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				if (oldPlaylist != newPlaylist) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					if ((index == -1) ||
							!AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem curPlaying = audioService.getCurrentItem();
						if (curPlaying != null) {
							index = newPlaylist.indexOf(curPlaying);
							if (index == -1) {
								index = newPlaylist.indexOfUri(curPlaying.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Unlike the non-expandable path in onCreate, the builder gets no tracks. The four resource
	 * array ids go to the manager with the EXPAND action, along with the file name and a request
	 * to save afterwards. The built playlist is published as the manager's current playlist before
	 * the intent is sent. If the builder returns null, a toast is shown and the existing list is
	 * refreshed, with no spinner.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102513_PlaylistManager.class); 
		Playlist playlist = new PlaylistExpander(this)
				.setName("Radio102513/radio_playlist_476806_491009_102513")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();

		if (playlist != null) {
			Radio102513_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102513_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102513_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102513_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102513_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102513_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Falls back from the activity's playlist to the service's mode, then to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {	
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				}
				else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Records the first visible row and its top pixel offset for refreshList, using 0 when the
	 * list has no children. When there is a playlist it also records the player state and current
	 * index.
	 */
	private void savePlaybackState() {
		int index = 0;
		int top = 0;
		
		index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
	    top = (v == null) 
	    	? 0 : v.getTop();
	    
	    // Set index and top (= offset) back to settings
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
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
	 * Compares with Playlist.matches rather than ==, and returns false whenever the service or the
	 * playlist is null.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean servicePlaying = false;
		if (audioService != null) {
			if (playlist != null)  {
				servicePlaying = playlist.matches(audioService.getPlaylist());
			}
		}
		return servicePlaying;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling, which finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop only send intents to the service and do nothing while it is null.
	 * Previous and next go through the service only when it is playing this playlist. Otherwise
	 * they just move this playlist's current index and redraw the rows, without starting playback.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					audioService.refresh();
					
					final Intent playIntent =
							new Intent(audioService.getPlayAction(), null, this, audioService.getClass()); 
					// Resumes at the playlist's current index, or at 0 when there is no playlist.
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {	            	
					final Intent pauseIntent =
							new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent stopIntent =
							new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
 			else if (id == R.id.prev) {
 				if (isServicePlayingPlaylist()) {
					final Intent prevIntent =
							new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
 					startService(prevIntent);
 				}
 				else {
 					if (playlist != null) {
 						playlist.moveToPrevious();

						// Force the adapter to notify the ListView to redraw, so the play icons
						// will update
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
 					}
 					else {
 						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
 								.show();
 					}
 				}
 			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					final Intent nextIntent =
							new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						
						// Force the adapter to notify the ListView to redraw, so the play icons
						// will update
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode
				// reads as OFF, so the first tap asks for ONE_TRACK.
				final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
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
	 * onCreateContextMenu stores the raw list position as the item id and the action as the group
	 * id, and listOffset is added back here to get the playlist index. An id of -1 and any unknown
	 * group go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true; 
		
		int position = item.getItemId();
		if (position != -1) {
			// Add the list offset
			position += listOffset;
			
			switch (item.getGroupId()) {
				// Each sound action runs only when its flag is set, matching the check that added
				// the entry.
				case 1:  // Set ringtone
					if (ringtoneAllowed) {
						setSoundTo(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Set notification sound
					if (notificationAllowed) {
						setSoundTo(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Set alarm sound
					if (alarmAllowed) {
						setSoundTo(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:  // Share
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
								String text = buildTrackDescription(track);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, MenuHelper.getTitle(this,
											selectedIndex));
								}								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// onPrepareDialog reads pendingTrackInfoItem to start the fetch, so it must be set
				// before showDialog.
				case 6:  // Track info
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							item2.getType().isLiveStream();
							pendingTrackInfoItem = item2;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				// Groups 11 and 12 differ only in autoplay: the third download argument and the
				// AUTOPLAY extra are true for 11 and false for 12. Live streams and items that are
				// not downloadable are skipped.
				case 11:  // Download
					if (playlist != null) {
						AudioItem downloadItem = playlist.getItem(position);
						if (downloadItem != null) {
							if (downloadItem.isDownloadable()) {
								// Don't try to download a live stream
								if (downloadItem.getType().isLiveStream() == false) {
									if (audioCacheService != null) {
										audioCacheService.download(downloadItem.getUri(), false, true);
									}
									else {
										Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);    
										intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());    
										intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				case 12:  // Download for later
					if (playlist != null) {
						AudioItem downloadItem = playlist.getItem(position);
						if (downloadItem != null) {
							if (downloadItem.isDownloadable()) {
								// Don't try to download a live stream
								if (downloadItem.getType().isLiveStream() == false) {
									if (audioCacheService != null) {
										audioCacheService.download(downloadItem.getUri(), false, false);
									}
									else {
										Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);    
										intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());    
										intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				// Needs the cache service bound; unlike the download actions, there is no intent
				// fallback.
				case 13:  // Unmark for download
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem downloadItem = playlist.getItem(position);
						if (downloadItem != null) {
							audioCacheService.cancelDownload(downloadItem.getUri());
						}
					}
					break;
				case 14:  // Play from list
					playTrack(position);
					break;

				case 15:  // Play marked track
					playTrack(position);
					break;
				// Pause and stop act only when the service is playing this playlist and the
				// position is its current track.
				case 16:  // Pause marked track
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.matches(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(position)) {
									audioService.refresh();
									audioService.setAutoResume(false);
									final Intent intent =
										new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
									startService(intent);
								}
							}
						}
					}
					break;
				case 17:  // Stop marked track
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.matches(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(position)) {
									audioService.refresh();
									audioService.setAutoResume(false);
									final Intent intent =
										new Intent(audioService.getStopAction(), null, this, audioService.getClass());
									startService(intent);
						        }
							}
						}
					}
					break;
				// Resets the service's position when this row is current and zeroes the cache
				// progress for its URI; the rows are redrawn if either of these ran.
				case 18:  // Remove from list (unmark for download and stop if playing)
					if (audioService != null) {
						if (playlist != null) {
							boolean needUpdate = false;
							if (playlist.matches(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(position)) {
									audioService.refresh();
									audioService.setAutoResume(false);
									audioService.resetPosition();
									needUpdate = true;
								}
							}
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
								needUpdate = true;
							}
							if (needUpdate) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				// Deletes the cached file for the URI, directly when the cache service is bound
				// and through a DELETE intent otherwise.
				case 19:  // Delete from flash
					if (playlist != null) {
						AudioItem downloadItem = playlist.getItem(position);
						if (downloadItem != null) {
							if (audioCacheService != null) {			
								audioCacheService.deleteCached(downloadItem.getUri());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);    
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Fills the controls stub, wires the play, pause and stop buttons, themes the action bar and
	 * restores the track info state, then decides how the playlist appears. If the manager isn't
	 * busy, an expandable playlist is loaded through it, while a non-expandable one is built from
	 * the resource arrays and shown at once. If the manager is busy, the list waits for its
	 * broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 equals View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) stubView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the colour can't be parsed, the title keeps its layout colour.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
				    } catch (IllegalArgumentException iae) {
				    }
				}
			}
		}
		
		// Set up the image buttons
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

		// Configure the ActionBar
		if (selectedIndex == -1) {
			selectedIndex = MenuHelper.getThemeId(this);
		}		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
      		
			MenuHelper.applyTheme(this, actionBar, selectedIndex);
		}		
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			// ARGB 0x7f333333 is dark grey at alpha 127 of 255, about half opacity.
			frost.setBackgroundColor(0x7f333333);
		}

		// trackInfoActive is true when the info dialog was showing or a fetch was pending when the
		// state was saved.
		boolean trackInfoActive = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoActive = showingTrackInfo;
			if (pendingTrackInfoItem != null) {
				trackInfoActive = true;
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
			
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingServiceSync = false;
		
		if (!Radio102513_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102513_track_types, R.array.Radio102513_track_files);
			// 86400000 ms is 24 × 60 × 60 × 1000, one day; a max age of 0 is passed instead while
			// track info is being restored.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load and possibly expand the playlist using the PlaylistManager service.
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
			}
			else {
				// playlist and audioService are both still null in a new instance, so
				// getPlaylistMode yields SEQUENTIAL here.
				playlist = new PlaylistExpander(this)
						.setName("Radio102513/radio_playlist_476806_491009_102513")
						.setTracks(this,
								R.array.Radio102513_track_files,
								R.array.Radio102513_track_titles,
								R.array.Radio102513_track_descriptions,
								R.array.Radio102513_track_types)
						.setSource(PlaylistSource.AUTOMATIC)	
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				
				// Set up the list from the playlist
				refreshList(lv);
			}
		}
		else {
			// The PlaylistManager is still working; wait for its broadcast
			// before setting up the list.
			if (savedInstanceState == null) {
				// After recreation these values come from the bundle; only a fresh start
				// recomputes them.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102513_track_types, R.array.Radio102513_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio102513_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Route the volume control to the music audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		
		ServiceHelper.init(this);

		final WindowManager windowManager =
				(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Entries use info.position without listOffset as their item id, and onContextItemSelected
	 * adds the offset back. Nothing is added when the offset position isn't valid in the playlist.
	 * The ringtone entry also needs a phone radio, and the track info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Add the list offset
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				 boolean hasService = hasPhoneService(); 
				 if (hasService) {
					 menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone); 
				 }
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
	 * showDialog calls this only the first time for each id. The info layout is kept in
	 * trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its scroll.
	 * The progress dialog only shows a message, because onPrepareDialog starts the work.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) { 
		case 0:
			dialog = DialogFactory.create(this);
	    	break;

		case DIALOG_TRACK_INFO: 
			// Create the layout for the AlertDialog
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this) 
		    	.setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new DialogOkListener2(this))
				.setOnCancelListener(new DialogCancelListener6(this))
				.create();				
			break; 

		case DIALOG_GET_TRACK_INFO: 
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new TaskCancelListener4(this));
			break; 

		default: 
			dialog = super.onCreateDialog(id);
			break;
		} 
		return dialog; 
	}

	/**
	 * The share item stays only with a ShareActionProvider, which gets the history file and the
	 * current share intent. The refresh item stays only when needRefreshAction is set, and a
	 * spinner requested earlier is started on it now.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Create menu from XML
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// Configure the ShareActionProvider if present
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);	    	
			if (shareItem != null) {
				ShareActionProvider shareAction = (ShareActionProvider)
						shareItem.getActionProvider();
				if (shareAction != null) {
					shareAction.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
					shareAction.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// Get the default options
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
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
	 * Cancels a running track info fetch and drops the pending item and the service reference,
	 * then clears and releases the album art view.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
    	
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		// Add the list offset
		int trackPosition = position + listOffset;
		// A negative index, which only a negative offset can produce, is not played; the
		// superclass still gets the click.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle entries leave handled false, so after the mode changes they are also passed to
	 * MenuHelper and the superclass. The repeat entries count as handled only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;

		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent stopIntent =
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			savePlaybackState();
			// The scroll is saved first so refreshList can restore it once the expanded playlist
			// replaces the list.
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
		{
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single:
		{
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all:
		{
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track:
		{
			// Always reports that there is no current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		}

		if (!handled) {
			if (MenuHelper.handleMenuItem(this, menuItem) ||
					super.onOptionsItemSelected(menuItem)) {
				handled = true;
			}
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause gives refreshList a scroll position to restore later.
		savePlaybackState();
		retainingConfig = false;
	}
	
	/**
	 * For the info dialog, the artist, album, year, shoutcast and description sections each show
	 * their heading, divider and text only when their string is non-empty. A missing title shows
	 * the track_has_no_title string.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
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
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}					
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}					
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}					
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}					
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted to the scroll view so the task runs after the new description
							// has been laid out.
							sv.post(new ScrollToBottomTask(this, sv));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}					
				}
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO) {
			// Chooses the fetch by item type. Live streams use RemoteInfoTask on the URI, assets
			// are opened from the app's assets and read by AssetInfoTask, and anything else goes
			// to FileInfoTask. The running task is kept in trackInfoTask so onDestroy can cancel
			// it.
			if (pendingTrackInfoItem != null) {
				final AudioItem item = pendingTrackInfoItem; 
				if (item.getType().isLiveStream()) {
					pendingTrackInfoItem = item; 
					MetadataCallback513 metadataCallback = new
							MetadataCallback513(this, item);
					RemoteInfoTask remoteTask = new
							RemoteInfoTask(metadataCallback);
					trackInfoTask = remoteTask;
					remoteTask.execute(new
							String[] { item.getUri() });
				}
				else {
					pendingTrackInfoItem = item; 

					TrackInfoFetchTask trackInfoFetchTask = new TrackInfoFetchTask(this, item);
	        		boolean isAssetFile = item.isAsset(); 
					if (isAssetFile) {
						AssetInfoTask task = new AssetInfoTask(trackInfoFetchTask);
						trackInfoTask = task;
						try {
							String assetPath = item.getUri();
					        // An asset path is prefixed with the playlist folder: folder "audio"
					        // and URI "a.mp3" give "audio/a.mp3". A null or empty folder leaves
					        // the URI unchanged.
					        String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((audioFolder != null) && (!"".equals(audioFolder))) {
								assetPath = audioFolder + "/" + assetPath;
							}

					        AssetFileDescriptor afd = getAssets().openFd(assetPath);						
							task.execute(new AssetFileDescriptor[] { 
									afd });
						} catch (IOException e) {
							e.printStackTrace();
							// We don't have any track info
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							// On failure the dialog task is posted rather than run directly, so it
							// runs after onPrepareDialog returns.
							if (handler != null) {
								handler.post(new
										ShowTrackDialogTask(this, item));
							}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(trackInfoFetchTask);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
        		// With no pending item, an error task is posted to the handler instead.
        		if (handler != null) {
    				handler.post(new TrackInfoErrorTask(this));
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
		// Only expandable playlists are reloaded. Status EXPANDED starts a new expansion, SAVED
		// reloads with the one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio102513_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState =
				savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The dialog's scroll offset is read only while it is showing; otherwise the field keeps
		// its last value but is not saved. The track info strings are saved even when null.
		// refreshSpinning is saved under "StartProgressWhenActionReady" so the restored activity
		// can start the spinner once its menu exists.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		// Binds to the audio service with the START action unless a bind is already requested,
		// registers the three receivers that onStop unregisters, and then redraws the playback UI
		// from the service state. The receiver fields are null after onStop, so each start creates
		// and registers new receivers.
		super.onStart();
		ActivityTracker.onStart(this);

		// Set the indicated selected item, if any.
		MenuHelper.updateActionBar(getSupportActionBar(), selectedIndex);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (connected == false) {
        	if (bindRequested == false) {
        		bindRequested = true;
            	final Intent startIntent =
						new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            	startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
    			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
		
        if (audioReceiver == null) {
			final IntentFilter audioStatusIntentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			audioStatusIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioStatusIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			audioStatusIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			audioStatusIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			audioStatusIntentFilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Radio102513$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioStatusIntentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneSetIntentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			ringtoneSetIntentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			ringtoneSetIntentFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio102513$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneSetIntentFilter);
			}
		}
		if (playlistReceiver == null) { 
			IntentFilter playlistIntentFilter;
			playlistIntentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.ERROR"); 
			playlistIntentFilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Radio102513$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		} 
		
		// Make sure we display state correctly
		updatePlaybackUi();

	}
	
	@Override
	protected void onStop() {
		// The playlist is saved only for expandable playlists, and only when the manager isn't
		// already saving or expanding. After unbinding, connected and bindRequested are reset so
		// the next onStart binds again.
		super.onStop();
		if (playlistExpandable && !Radio102513_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
        if (connected) {
        	unbindService(audioConnection);
        	connected = false;
        	bindRequested = false;
        }
        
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
        
        // Clear references to views so they are looked up again.
        trackTitleView = null; 
        // The receivers check seekBar for null, and the Stopped branch looks it up again.
        seekBar = null;

        hideRefreshProgress();
    	
		ActivityTracker.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
	
	/**
	 * @return true if the device has a phone radio, false if it's
	 * Wi-Fi-only.
	 */
	private boolean hasPhoneService() {
		// A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means none.
		final TelephonyManager telManager =
				(TelephonyManager) getSystemService(
					TELEPHONY_SERVICE);
		return (telManager == null) || (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}	
	
	/**
	 * Builds "title (artist, album, year)" from the non-empty parts, appends the URI when the item
	 * shows it, and wraps the result in the listening_to string. Example: title "Song", artist
	 * "A", no album and year "1999" give "Song (A, 1999)". With no title, the URI alone is used
	 * whether or not the item shows it. A null item wraps an empty string.
	 */
	private String buildTrackDescription(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if ((text != null) && (text.length() > 0)) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year; 
						}
					}
					else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				final String filename = item.getUri();
				if ((filename != null) && (filename.length() > 0)) {
					text = item.getUri();			
				}
				else {
					text = "";
				}
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}
	
	/**
	 * Creates a share intent describing the current track.
	 */
	private Intent createShareIntent() {
		// When the service has a current track, its now-playing text is used unless it is the
		// no_track placeholder, with the URI appended when the item shows it. Without one, the
		// playlist's current item is described. If the text is still empty, the theme title for
		// selectedIndex is shared.
		String text = "";
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) &&
					(title.equals(getString(R.string.no_track)) == false)) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = buildTrackDescription(playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, MenuHelper.getTitle(this, selectedIndex));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	private void showRefreshProgress() {
		// With no menu item yet, the request is only recorded in refreshSpinning for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else {
			refreshSpinning = true;
		}		
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);			
		}
		refreshSpinning = false;
	}
			
	final void updatePlaybackUi() {
		// Does nothing unless the service is playing this playlist. The title is set only while
		// trackTitleView is null, that is on first use or after playTrack or onStop cleared it, so
		// later calls keep titles set by broadcasts. A position of -1 shows "0:00". While the
		// service is playing, positionUpdater is posted on the time view one second later.
		if ((audioService != null) && isServicePlayingPlaylist()) {
			final boolean canSeek = audioService.hasCurrentTrack();
			if (canSeek) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTimeInt = -1;
	    		currentTimeInt = audioService.getPosition();
				if (currentTimeInt != -1) {
					String timeString = TimeFormatter.format(currentTimeInt); 
					setCurrentTimeText(timeString);
				}
				else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if ((currentTimeView != null))	{ 
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else {
				setCurrentTimeText("0:00");
			}
			
			updatePlaybackButtons(audioService.isPlaying());
        }
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.SAVE", null, this, Radio102513_PlaylistManager.class); 
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102513_playlist.json");
		// The playlist is published before the SAVE intent is sent, so it is in place by the time
		// the manager handles that intent.
		Radio102513_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
}
