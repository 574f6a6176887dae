/*
 * Presents a radio playlist as a list screen, drives playback through a bound AudioService and
 * mirrors that service's state in the play, pause, seek and time controls. The playlist is either
 * built at once from resource arrays or, when expandable, loaded, expanded and saved by the
 * Radio102501_PlaylistManager service. That service passes the playlist back through its static
 * slot and reports by broadcast. Three receivers, registered in onStart and unregistered in
 * onStop, react by reading and writing this activity's package-access fields. Track info is
 * fetched behind progress dialog 3 and shown in dialog 2.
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

public class Radio102501 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/* Player preferences */
	
	Playlist playlist;	// This is how we maintain the playlist outside the service
	/**
	 * Replaced in onStart by the stored default play mode each time the activity becomes visible.
	 */
	PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;
	private MenuItem refreshMenuItem;
	/**
	 * Records that refresh progress was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu shows it once the item is found, and the flag survives recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It decides
	 * between loading and building in onCreate, saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	boolean blinkVisible = false;
	/**
	 * Set when the framework asks to retain a non-configuration instance and cleared again in
	 * onPause.
	 */
	private boolean retainingInstance;

	/**
	 * These flags decide which context menu entries onCreateContextMenu adds and
	 * onContextItemSelected acts on; showShareAction decides whether the action bar gets a share
	 * provider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	
	/* Audio Service binding and control */

	AudioService audioService;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so none is registered twice.
	 */
	private Radio102501$AudioServiceReceiver audioServiceReceiver;
	private Radio102501$SetRingtoneReceiver setRingtoneReceiver;
	private Radio102501$PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection audioConnection = new RadioPlayerConnection2(this);
	private ServiceConnection cacheConnection = new RadioCacheConnection4(this);
	AudioCacheService audioCacheService;
	/**
	 * onStop unbinds only while this is true, then clears it together with bindRequested.
	 */
	boolean serviceBound = false;
	boolean serviceReady;
	/**
	 * Stops onStart from issuing a second bindService while a bind is pending; playTrack sets it
	 * too when it binds.
	 */
	private boolean bindRequested = false;
	/* UI */

	// These have "package" access so they can be used by the receivers.
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private TextView trackTitleView;
	TextView timeCurrentView;
	
	private ImageView frostingView;
	
	/**
	 * Created with the activity on the UI thread; onPrepareDialog posts track-info fallbacks and
	 * error toasts through it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Started and stopped by the audio service receiver as the playback state changes.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new RadioIndicatorBlinker(this));
	/**
	 * Posted one second ahead by refreshPlaybackState while the service is playing.
	 */
	Runnable progressUpdater = new RadioProgressUpdater(this);
	
	/* Track info dialog */
	
	private boolean needRefreshAction;
	
	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled from the trackInfo fields in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo strings hold the last track info fetched. onSaveInstanceState saves them and
	 * onCreate restores them, so dialog 2 can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, read from its scroll view when state is saved while
	 * the dialog is showing.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	
	/**
	 * Track whose info is being fetched; set before dialog 3 is shown and saved as
	 * GettingTrackInfo so a fetch in progress counts as restored track info.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Cancelled and cleared in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private RadioCacheRefreshTask2 backgroundTask;
	PlaylistLoader pendingTask;
	
	/* Current playlist status */
	
	private Parcelable listState;
	/**
	 * Cleared in onCreate; when true, refreshList may start track 0 and then clears it.
	 */
	boolean needsScrollRestore;
	
	/**
	 * Builds the share text as title, then artist, album and year in brackets, then the URI when
	 * the track shows it. Worked example: title Song, artist A, no album, year 1999 gives "Song
	 * (A, 1999)". Without a title only the URI is used, and a null track leaves the inner text
	 * empty. The result is always passed through the listening_to format.
	 */
	private String buildListeningTextOf(AudioItem track) {
		String trackTitle = "";
		if ((track != null)) {
			String title = track.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				// Start with track title
				trackTitle = title;

				// Add artist, album and year
				if (hasArtist || hasAlbum || hasYear) {
					// Only present parts are joined, with a comma and space between them; the
					// bracket is skipped when all three are empty.
					trackTitle += " (";
					if (hasArtist) {
						trackTitle += artist;
						if (hasAlbum) trackTitle += ", " + album;
						if (hasYear) trackTitle += ", " + year;
					} else if (hasAlbum) {
						trackTitle += album;
						if (hasYear) trackTitle += ", " + year;
					} else {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				
				// A title is set on this path, so the URI is always preceded by a space.
				if (track.showsUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += track.getUri();
				}
			} else {
				String url = track.getUri();
				if ((url != null) && (url.length() > 0)) {
					trackTitle = track.getUri();
				}
			}
		}
		// The assembled text is substituted into the listening_to string resource.
		String listeningText = getString(R.string.listening_to, trackTitle);
		return listeningText;
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, track not a
	 * live stream, and a phone radio present unless the type is notification or alarm. The first
	 * failing check shows a toast. On success SetRingtoneService does the work in the background,
	 * and its result actions are those SetRingtoneReceiver is registered for. ringtoneType must be
	 * one of the three RingtoneManager types, because getTypeLabel throws for any other.
	 */
	private void setAsSound(int trackPosition, int ringtoneType) {
		/* Check external storage is available. */
		
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {

			/* Find track with given position.  Position is position in playlist. */
			
			AudioItem itemToSet = null;
				
			if (playlist != null) {
				if (playlist.isValidIndex(trackPosition)) {
					itemToSet = playlist.getItem(trackPosition);
				}
				if (itemToSet != null) {
					if (itemToSet.getType().isLiveStream()) {	// Live stream
				        Toast.makeText(
				        		this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (isPhoneAvailable() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						/* Set ringtone in the background. */
						
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", itemToSet);	// AudioItem
						i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());	// Folder
						i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						// Returns at once; the item, playlist folder and type travel as intent
						// extras.
						startService(i);
					} else {
				        // Reached only for TYPE_RINGTONE on a device whose TelephonyManager
				        // reports no phone type.
				        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
			        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
		        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
	        Toast.makeText(
	        		this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Order matters: the controls stub is inflated before the buttons are looked up, the theme is
	 * applied before the list is set up, and saved state is restored before the playlist load is
	 * chosen. Whether track info was restored decides how old a loaded playlist may be.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		/*
		 * The player controls are inflated from radio_controls.xml.
		 */
		View bottomSection;
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
    		// Inflate stub.
    		stub.setLayoutResource(R.layout.radio_controls);
    		// With NO_ID the inflated controls keep the id given in their own layout.
    		stub.setInflatedId(View.NO_ID);
    		bottomSection = stub.inflate();
			if (bottomSection == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) bottomSection.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If ColorParser rejects the value with IllegalArgumentException, the
						// title keeps its layout colour.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}

		// The three buttons get this activity as click listener, and onClick dispatches on the
		// view id.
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
		
		/* Load theme */
		
		if (themeId == -1) {
			// -1 means no theme has been looked up yet, so the id is fetched only once.
			themeId = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Apply the theme's background image
			MenuHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
			
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Configure frosting
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB value: alpha 0x7f, about half opaque, over dark grey 0x333333.
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		/* 
		 * Restore status.
		 */
		
		boolean restoredTrackInfo = false;	// Is set if showingTrackInfo or we had loaded track info
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			// True if a track info fetch was in progress or its dialog was showing when state was
			// saved.
			restoredTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the last title back on screen and records it in statusText again.
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsScrollRestore  = false;

		/* Load playlist. */
		
		if (Radio102501_PlaylistManager.isLoadingOrExpanding(this)) {
			/* Another task is loading or expanding the playlist. */

			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio102501_track_types,
						R.array.Radio102501_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio102501_PlaylistManager.isExpanding(this)) {
				// showRefreshProgress defers the spinner until onCreateOptionsMenu if the refresh
				// item does not exist yet.
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio102501_track_types,
					R.array.Radio102501_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours) is passed as the maximum age; 0
				// is passed when track info was showing or being fetched.
				loadPlaylist(((!showingTrackInfo) && (!restoredTrackInfo)) ? 1000 * 60 * 60 * 24 : 0);
			} else {
				// A non-expandable playlist is built at once from the four resource arrays and
				// shown without the manager.
				playlist = new PlaylistExpander(this)
					.setName("Radio102501/radio_playlist_476806_491009_102501")
					.setTracks(
						this,
						R.array.Radio102501_track_files,
						R.array.Radio102501_track_titles,
						R.array.Radio102501_track_descriptions,
						R.array.Radio102501_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		}
		
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);	// Volume control affects music stream
        
		ActivityTracker.onCreate(this);
		
        ServiceHelper.init(this);

    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display defaultDisplay = wm.getDefaultDisplay();
    	if (defaultDisplay != null) {
    		displayRotation = defaultDisplay.getRotation();
    	}
	}

	/**
	 * The playlist goes to the manager through its static slot, so setCurrentPlaylist must run
	 * before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.SAVE", null, this, Radio102501_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102501_playlist.json");
		Radio102501_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver expands
	 * the playlist on the latter.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.LOAD", null, this, Radio102501_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102501_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Builds a named playlist shell with no tracks as the manager's current playlist and passes
	 * the resource array ids, so the manager fills in the tracks and saves afterwards. The
	 * application context is used for the intent. The spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it. If build returns null, a toast is shown and the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102501_PlaylistManager.class);
		Playlist p = new PlaylistExpander(this)
			.setName("Radio102501/radio_playlist_476806_491009_102501")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (p != null) {
			Radio102501_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",R.array.Radio102501_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",R.array.Radio102501_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Radio102501_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102501_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102501_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The first call creates the adapter and later calls swap its playlist. It then restores the
	 * scroll from the listIndex and listTop preferences saved by savePlaybackPrefs, which default
	 * to the top row with no offset. When needsScrollRestore is set, it starts track 0 if the
	 * service is idle or paused on another playlist.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			/* Refresh list. */
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102501));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}
	
			/* Restore scroll location. */
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			/* If the service is idle, or paused on another playlist, play the first track. */
			
			if (needsScrollRestore && (playlist != null) && (audioService != null)) {
				boolean bTracksMatch = playlist.matches(audioService.getPlaylist());
	            if (audioService.isIdle() ||
	            		(audioService.isPaused() && !bTracksMatch)) {
	            	playTrack(0);
	            }
				needsScrollRestore = false;
			}
		}
	}

	/*
	 * Hands a newly loaded playlist to the service, keeping the service's current track selected.
	 */
	void applyPlaylistToService(Playlist newPlaylist) {
		// If the service's playlist does not match the new one, it returns before setPlaylist, so
		// the service keeps its own playlist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (servicePlaylist != newPlaylist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					
					// Reuses the service's index when the item there is still the one playing.
					// Otherwise the playing item is searched in the new playlist, first as an item
					// and then by URI. Example: the service holds index 3 but is playing an item
					// that now sits at 4, so indexOf gives 4. An index of -1 or an out-of-range
					// index leaves the new playlist's own index untouched.
					int currentTrackPosition = servicePlaylist.getCurrentIndex();
					if ((currentTrackPosition == -1) ||
						(!AudioItem.isSame(
							servicePlaylist.getItem(currentTrackPosition),
							audioService.getCurrentItem()))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrackPosition = newPlaylist.indexOf(item);
							if (currentTrackPosition == -1) {
								currentTrackPosition = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currentTrackPosition = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackPosition)) {
						newPlaylist.setCurrentIndex(currentTrackPosition);
					}
				}
				// The playback state is copied even when the new playlist is the service's own
				// object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be the
	 * same object. It stores the mode name under PLAYLIST_MODE in the PREFS_NAME preferences, and
	 * a null or empty message shows no toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist p = (audioService != null) ? audioService.getPlaylist() : null;
		if (p != null) {
			p.setPlaylistMode(mode);
		}
		
        /* Save shuffle mode. */
        
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, mode.name());
		    	editor.commit();
			}
		}

        if ((message != null) && (message.length() > 0)) {
        	showToast(message); 
        }
	}
	
	/**
	 * Goes through the service so it applies the repeat mode itself, then mirrors it on the local
	 * playlist and stores its name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
        /* Save repeat mode. */
        
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, mode.name());
		    	editor.commit();
			}
		}

        if ((message != null) && (message.length() > 0)) {
        	showToast(message); 
        }
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the last one instead of queuing
	 * behind it.
	 */
	private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
        	if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
    		if (toast != null) {
    			toast.setText(text); 
    			toast.show();
    		}
        }
	}
	
	/*
	 * UI
	 */
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button is shown only while the service plays this activity's playlist; exactly
		// one of play and pause is visible when both views exist.
		isPlaying = isPlaying && isPlaylistActive();
		
		/*
		 * Show either the play or the pause button.
		 */
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The view is looked up lazily, so this works after onStop or before the controls were first
	 * found.
	 */
	void setTimeText(String s) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}
	
	/**
	 * The position is taken as both playlist index and adapter position, and an adapter must
	 * already be set by refreshList. Without a bound service only the playlist index moves.
	 * Otherwise the service gets this playlist, auto-resume is turned off and the play action is
	 * sent with TRACK_INDEX. If not yet bound, it binds with the same intent.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem trackItem = (AudioItem) getListAdapter().getItem(position);
		if (trackItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
				startService(intent);
				
				// refreshPlaybackState rewrites the title only when this view is null, so clearing
				// it forces the new track's title in.
				trackTitleView = null;	// Force refresh of UI
				
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
		            refreshPlaybackState();
				}
			}
		}
	}
	
	/**
	 * Any value other than the three RingtoneManager types throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String sLabel = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			sLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			sLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			sLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return sLabel;
	}
	
	private final static String PREFS_NAME = "com.mivorio.dev491009.app476806.AudioActivity";
	private final static String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private final static String PREFS_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/*
	 * Theming
	 */
	
	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * -1 means the theme has not been resolved; onCreate fills it and onStart passes it to the
	 * action bar.
	 */
	int themeId = -1;
	
	/*
	 * Metadata update support.
	 */
	
	String statusText;	// Set in setTrackTitle
	
	void setTrackTitle(String title) {
		// statusText keeps the last title so the receivers can compare it with the no-track string
		// and it survives recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/*
	 * Share provider
	 */

	private Intent buildShareIntent() {
		// Text comes from the first source that gives any: the service's now-playing text (unless
		// it is the no-track string) plus the URI when the track shows it, then the playlist's
		// current item, then listening_to with the theme title.
		String listeningText = "";
		Intent shareIntent = null;
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			// Add track title
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.showsUri()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += track.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			listeningText = buildListeningTextOf(playlist.getCurrentItem());
		}
		
		if (listeningText.length() == 0) {
			String pluralSubject = MenuHelper.getTitle(this, themeId);
			listeningText = getString(R.string.listening_to, pluralSubject);
		}
		// A plain-text ACTION_SEND intent; the caller starts it or gives it to the share provider.
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");	// MIME type
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
	    
	    return shareIntent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the framework finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id. Play, pause and stop need a bound service. Prev and next go to
		// the service when it plays this playlist, and otherwise move the local cursor and redraw
		// the list. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
		// ONE_TRACK, ALL_TRACKS, back to OFF.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, index 0 is sent.
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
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
				if (isPlaylistActive()) {
					// isPlaylistActive already checked that audioService is not null.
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
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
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
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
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
	
	/*
	 * Offset added to list positions to get playlist positions.
	 */
	
	private int positionOffset;
	
	final boolean isPlaylistActive() {
		// True only when the service is bound and its playlist matches this one; the receivers use
		// it to ignore other playlists.
		return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
	}
	
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, counts as not cached; otherwise the
		// file at the cache path for the URI must exist.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The group id encodes the action and the item id the list row. onContextItemSelected adds
		// positionOffset back to find the track. The track info entry is added only for a non-null
		// track, and the ringtone entry only when a phone radio is present.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean isHandled;
		
		// An item id of -1 carries no row, so it goes to the superclass; unknown groups also
		// return the superclass result directly.
		final int trackPosition = item.getItemId();
		if (trackPosition != -1) {
			// Example: row 5 with an offset of 0 gives track index 5.
			int trackIndex = trackPosition + positionOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							String listeningText = buildListeningTextOf(track);
							if (listeningText.length() == 0) {
								String pluralSubject = MenuHelper.getTitle(this, themeId);
								listeningText = getString(R.string.listening_to, pluralSubject);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");	// MIME type
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
				        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				/* View track info.  Pop up a progress dialog while getting track info. */
				
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						boolean isRemote = track.getType().isLiveStream();

						pendingTrackItem = track;
						// Dialog 3 is the progress dialog; preparing it starts the task that reads
						// pendingTrackItem.
						showDialog(3);
					}
				}
		        break;
			case 11:
				/* Download the track and play it. */

				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if ((track != null) && track.isDownloadable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// The bound cache service is called directly; otherwise the same
							// request goes as a DOWNLOAD intent with AUTOPLAY true.
							audioCacheService.download(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				/* Download the track without playing it. */
				
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if ((track != null) && track.isDownloadable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// Same as the case above but with AUTOPLAY false.
							audioCacheService.download(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				/* Cancel download. */

				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							// Cancelling needs the bound cache service; without it nothing
							// happens.
							audioCacheService.cancelDownload(track.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				/* Pause playback if the service is playing the selected item. */

				if (audioService != null) {
					if (playlist != null) {
						boolean bTracksMatch = playlist.matches(audioService.getPlaylist());
						if (bTracksMatch) {
							// Only the track the service is on in this playlist can be paused from
							// its row.
							if (playlist.isCurrentIndex(trackIndex)) {
								audioService.refresh();
								audioService.setAutoResume(false);
								
								// Start service with pause action
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
				}
				break;
			case 17:
				/* Stop playback if the service is playing the selected item. */

				if (audioService != null) {
					if (playlist != null) {
						boolean bTracksMatch = playlist.matches(audioService.getPlaylist());
						if (bTracksMatch) {
							// As with pause, only the service's current track in this playlist can
							// be stopped.
							if (playlist.isCurrentIndex(trackIndex)) {
								audioService.refresh();
								audioService.setAutoResume(false);

								// Start service with stop action
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
				}
				break;
			case 18:
				/*
				 * Reset playback progress.  If the service is playing the selected item,
				 * clear its progress as well.
				 */

				if ((audioService != null) && (playlist != null)) {
					// Tracks whether any progress was cleared, so the list is redrawn only then.
					boolean changed;
					boolean bTracksMatch = playlist.matches(audioService.getPlaylist());
					if (bTracksMatch && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}
						
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				/* Delete cached track. */
				
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						if (audioCacheService != null) {
							// Falls back to a DELETE intent to the cache service when it is not
							// bound.
							audioCacheService.deleteCached(track.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			isHandled = true;
		} else {
			isHandled = super.onContextItemSelected(item);
		}
		
		return isHandled;
	}

	private boolean isPhoneAvailable() {
		// Assumes a phone when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
		// phone.
		boolean isPhoneAvailable = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				isPhoneAvailable = false;
			}
		}

		return isPhoneAvailable;
	}

	final PlaylistMode getPlaylistMode() {
		// The mode is read from the playlist if present, then from the bound service, and
		// otherwise defaults to SEQUENTIAL.
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				mode = (audioService != null) ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
	    
	    // The share provider gets a share intent built now, so its text reflects the track at menu
	    // creation.
	    if (showShareAction) {
		    MenuItem item = menu.findItem(R.id.share);
		    if (item != null) {
		    	final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
		    	if (actionProvider != null) {
		    		actionProvider.setShareHistoryFileName("share_history.xml");
		    		actionProvider.setShareIntent(buildShareIntent());
		    	}
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }

	    inflater.inflate(R.menu.default_options_menu, menu);
	    
	    // The refresh item is kept only for an expandable playlist, and a spinner requested
	    // earlier is shown now that it exists.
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean handled = false;
	    switch (item.getItemId()) {
	    case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
	    	handled = true;
	        break;
	    case R.id.refresh:
	    	/* Expand playlist. */

			savePlaybackPrefs();	// Save scroll location in list and playback state
			
	    	expandPlaylist();
	    	
	    	handled = true;
	        break;
	    case R.id.share:
			startActivity(buildShareIntent());
	    	
	    	handled = true;
	    	break;
	    case R.id.shuffle_mode_on:
	    	setShuffleMode(PlaylistMode.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setShuffleMode(PlaylistMode.SEQUENTIAL, null);
	    	break;
	    case R.id.repeat_mode_off:
	    	// Without a playlist the repeat items are not handled here and go on to MenuHelper.
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
	    		handled = true;
	    	}
	    	break;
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
	    case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
	    	break;
	    }
	    
	    return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then prepared on each show: 0 comes from
		// DialogFactory, 2 shows track info and 3 is a cancelable progress dialog.
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
		    	.setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new RadioDialogClickFlagger(this))
		        .setOnCancelListener(new RadioDialogCancelFlagger(this))
		        .create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioDialogCancelTask(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Each field shows its heading, line and text only when it is non-empty, and hides all
		// three otherwise.
		super.onPrepareDialog(id, dialog);

		/*
		 * For the track info dialog (2), fill its views from the trackInfo* fields.
		 * For the progress dialog (3), start the task that gets the track info.
		 */
		
		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set and the view has been inflated.
			if (showingTrackInfo && (trackInfoView != null)) {
				// Set the song title
				
				TextView trackInfoTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						trackInfoTitleText.setText(trackInfoTitle);
					} else {
						trackInfoTitleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Display the track artist

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setText(trackInfoArtist);
						trackInfoArtistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (trackInfoArtistText != null) trackInfoArtistText.setVisibility(View.GONE);
				}
	
				// Display the track album

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setText(trackInfoAlbum);
						trackInfoAlbumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (trackInfoAlbumText != null) trackInfoAlbumText.setVisibility(View.GONE);
				}
	
				// Display the track year

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (trackInfoYearText != null) {
						trackInfoYearText.setText(trackInfoYear);
						trackInfoYearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (trackInfoYearText != null) trackInfoYearText.setVisibility(View.GONE);
				}
				
				// Display the Shoutcast info

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setText(trackInfoShoutcast);
						trackInfoShoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (trackInfoShoutcastText != null) trackInfoShoutcastText.setVisibility(View.GONE);
				}
				
				// Display the track description
	
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setText(trackInfoDescription);
						trackInfoDescriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after the current pass
							// rather than during preparation.
							scrollView.post(new RadioScrollRunnable102501(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (trackInfoDescriptionText != null) trackInfoDescriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Picks the info task by track kind: a live stream goes to RemoteInfoTask with its
			// URI, an asset to AssetInfoTask with an opened file descriptor, and anything else to
			// FileInfoTask with its URI.
			AudioItem track = this.pendingTrackItem;
			if (track != null) {
				// Track info comes from a remote stream, an asset or a file.
				boolean isRemote = track.getType().isLiveStream();
				if (isRemote) {
					this.pendingTrackItem = track;
					
					RadioMetadataUpdater callback = new RadioMetadataUpdater(this, track);

					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					this.trackInfoTask = remoteInfoTask;
					
					remoteInfoTask.execute(track.getUri());
				} else {
					this.pendingTrackItem = track;
					
					RadioTrackInfoCallback3 callback = new RadioTrackInfoCallback3(this, track);

					boolean isAsset = track.isAsset();
					if (isAsset) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						this.trackInfoTask = assetInfoTask;

						String uri = track.getUri();
						String playlistFolder = null;
						try {
							playlistFolder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed. Example: folder radio and URI a.mp3
							// open radio/a.mp3; an empty or null folder leaves the URI as it is.
							if ((playlistFolder != null) && (!"".equals(playlistFolder))) {
								playlistFolder += "/";
								uri = playlistFolder + uri;
							}
							
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(uri);
							assetInfoTask.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackItem = null;
							if (handler != null) {
								handler.post(new RadioTrackInfoRunnable(this, track));
							}
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(callback);
						this.trackInfoTask = fileInfoTask;
						
						fileInfoTask.execute(track.getUri());
					}
				}
			} else {
				// No pending track gives an error toast posted through the handler.
				if (handler != null) {
					handler.post(new RadioTrackInfoErrorToast(this));
				}
			}
		}
	}
			
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		
		// The service reference is dropped here; unbinding already happened in onStop.
		AudioService audioService = this.audioService;
		
        // A running track info task is cancelled so it does not call back into a destroyed
        // activity.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

        pendingTrackItem = null;

        this.audioService = null;
		
		// Drawables are released from the frosting view before the field is dropped.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows whose index plus offset is negative do not start playback.
		int trackIndex = position + positionOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved under listState and applied in onResume after onRestoreInstanceState reads it
		// back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is refreshed only while it is showing; otherwise no scroll
		// offset is written.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Keys must match those read in onCreate.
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

	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    /* Restore the list state. */
	    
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
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// The list position and playback state are stored on every pause.
		savePlaybackPrefs();
        
        retainingInstance = false;
	}
	
	private void savePlaybackPrefs() {
        /* Save list position. */
        
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());
        
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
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

	@Override
	protected void onRestart() {
		super.onRestart();
		
		/* See if we can expand the playlist. */
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102501_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}
	
	@Override
	protected void onStart() {
		// Binds unless bound or already binding, registers the three receivers if not yet
		// registered, and then refreshes the controls from the service.
		super.onStart();
		
		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
        
		/* Bind to local service. */
		
        if (!serviceBound && !bindRequested) {	// onStop sets serviceBound to false
        	bindRequested = true;
        	
        	Intent audioIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
        	// The same PLAYER_TYPE value as the play button sends.
        	audioIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
        	  
    		bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        /* Register for audio broadcasts. */
        
        if (audioServiceReceiver == null) {
    		IntentFilter i = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
    		i.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		i.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
    		i.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
    		i.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
    		// Intents that carry no category still match a filter with this category.
    		i.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio102501$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, i);
    		}
        }
        
        /* Register for ringtone broadcasts. */
        
		if (setRingtoneReceiver == null) {
    		IntentFilter i = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
    		i.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
    		i.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio102501$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, i);
    		}
        }
		
        /* Register for playlist manager broadcasts. */
		
		if (playlistManagerReceiver == null) {
    		IntentFilter i = new IntentFilter("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		i.addAction("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		i.addAction("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		i.addAction("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		i.addAction("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.ERROR");
    		i.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio102501$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, i);
    		}
        }
		
		refreshPlaybackState();
	}
	
	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		super.onStop();

		if (playlistExpandable && !Radio102501_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
        if (backgroundTask != null) {
        	/* Cancel task */
        
        	backgroundTask.cancel(true);
        	backgroundTask = null;
        }
		
        if (serviceBound) {
        	/* Unbind from the service. */

    		unbindService(audioConnection);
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
		
		// Cached views are dropped so their lazy lookups fetch them again next time.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears startProgressWhenReady, so a stopped screen does not bring back the spinner
		// on its next menu creation.
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}
	
	/**
	 * With no refresh item yet, it only sets the flag that onCreateOptionsMenu checks.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Clearing the flag also cancels a spinner that was deferred until menu creation.
	 */
	final void hideRefreshProgress() {
    	/* Turn off the indeterminate progress in the action bar. */

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}
	
	final void refreshPlaybackState() {
		// Does nothing unless the service plays this playlist. The title is refetched only when
		// its view was dropped, a position of -1 shows 0:00, and the play and pause buttons follow
		// isPlaying.
		if ((audioService != null) && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {	// Refetch if for some reason track title view was destroyed
					setTrackTitle(audioService.getNowPlayingText());
				}
				
		        int position = audioService.getPosition();
				if (position != -1) {
			        setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// The updater is posted only while playing and only once the time view has
						// been found.
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		retainingInstance = true;
		
		Object retainedObject = super.onRetainNonConfigurationInstance();
		
		return retainedObject;
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
