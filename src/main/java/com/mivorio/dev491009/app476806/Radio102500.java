/*
 * Runs a list screen for a radio playlist and drives a bound AudioService from it. At creation the
 * playlist is built at once from resource arrays. When those arrays make it expandable, it is
 * instead obtained from Radio102500_PlaylistManager by loading a cached JSON file or expanding the
 * arrays, and the PlaylistManager receiver swaps in each reply. onStart binds the audio service
 * and registers three receivers, and onStop undoes both and saves the playlist. Commands reach the
 * service as startService intents, and its broadcasts update the title, play/pause buttons, seek
 * bar and elapsed time. Context-menu actions set sounds, share, download or show track info, and
 * saved state carries dialog and refresh flags across rotation.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio102500 extends SherlockListActivity implements View.OnClickListener {
    
    private static boolean sFirstLaunch = true;
	/**
	 * Shared by all instances; used here only to resolve the action bar's button_grid resource id.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	
	/**
	 * -1 means not yet resolved; onCreate fills it from MenuHelper, and it styles the action bar
	 * and supplies the fallback share title.
	 */
	int themeId = -1;
    
	/**
	 * The activity's playlist, replaced whenever the playlist manager delivers a new one.
	 * Comparing it with the service's list through matches decides whether service broadcasts and
	 * controls apply to this screen.
	 */
	Playlist playlist;
	PlayerType mediaType = PlayerType.STREAM;
    /**
     * Added to list positions to get playlist indices in clicks and context menus; at its initial
     * 0, row 3 is track 3.
     */
    private int playlistOffset;
	/**
	 * One Toast reused by showMessage, so repeated messages update the same toast.
	 */
	private Toast toast = null;

	/**
	 * Service used for playback commands and queries; it may be null, so callers check it, and
	 * onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * Cache service for download, progress, deletion and cache-path calls; when it is null those
	 * actions either fall back to intents sent to AudioCacheService or are skipped.
	 */
	AudioCacheService audioCacheService;

	PlaylistLoader pendingLoad;

    /**
     * serviceConnected marks a live binding, and bindRequested stops onStart from binding again
     * while one is pending. onStop resets both only after a completed connection.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    boolean cacheBound;
    
	private boolean retainingConfig;
	boolean blinkVisible = false;
    
    /**
     * Feature switches checked both when the context menu is built and when its entries are
     * chosen; as initialised, only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled = false;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private TextView trackTitleView;
	
    SeekBar seekBar;
	
    TextView timeCurrentView;
	
	/**
	 * Created on the thread that builds the activity; track-info results are posted through it so
	 * they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * State of the track-info flow: whether the result dialog is up, the item being looked up and
	 * the running lookup task. The pending item and the flag survive rotation through saved state.
	 */
	boolean showingTrackInfo;
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	
	/**
	 * List scroll state from the saved bundle, held until onResume applies it to the populated
	 * list and clears it.
	 */
	private Parcelable listState;
	
	private ImageView frostingView;
	
	private PlaylistSyncTask102500 loadTask;
	/**
	 * When set, the next refreshList with a bound service starts track 0 if the service is stopped
	 * or paused on another list; refreshList then clears it.
	 */
	boolean needsSync;
	
	private View trackInfoView;
    /**
     * Text shown by the track info dialog, saved and restored along with its scroll offset across
     * configuration changes.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_MOBILE_NETWORK = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Records a request for the refresh spinner made before the refresh menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it follows the expandable flag.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a playlist the manager must load or expand rather
     * than one built directly.
     */
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again whenever that item is
     * removed.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Rotation of the default display at creation; stays -1 if no display was returned.
     */
    private int screenRotation = -1;
    
	/**
	 * Connection objects given to bindService; the player connection is also the one passed to
	 * unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new ServiceConnection102500(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection102500(this);

	// Blinks the elapsed time while playback is paused
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable102500(this));

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. Receivers
	 * compare it with the no_track string, and it survives rotation through saved state.
	 */
	String statusText;
	
    /**
     * Each receiver is non-null exactly while registered, from onStart to onStop, which keeps
     * registration from happening twice.
     */
    private Radio102500$AudioServiceReceiver audioServiceReceiver;
	private Radio102500$SetRingtoneReceiver ringtoneReceiver;
	private Radio102500$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.audio_list);

		// The control bar is inflated into the music_controls stub at runtime; an inflated id of
		// -1 (View.NO_ID) keeps the id set in the radio_controls layout.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
		    viewStub.setLayoutResource(R.layout.radio_controls);
		    viewStub.setInflatedId(-1);
		    View view = viewStub.inflate();
		    if (view != null) {
                TextView titleView = (TextView)view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser rejects the colour string, the title keeps its layout colour.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }                                
                }
		    } else {
		        // A stub that yields no view is hidden so it takes no space.
		        viewStub.setVisibility(View.GONE);
		    }
		}
		// Buttons are looked up only if not already cached, and every click lands in onClick,
		// which dispatches on the view id.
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
    
        // Looked up from MenuHelper; the result styles the action bar here and again in onStart.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        
        final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    MenuHelper.setupActionBar(actionBar, false, sThemeHelper.getResourceId(this, "button_grid"));
		    MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		final ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        
		boolean gettingTrackInfo = false;
		// After a restart this restores the track-info dialog text, the deferred spinner flags and
		// the title; a saved pending item means a lookup was in progress when state was saved.
		if (savedInstanceState != null) {
		    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        if (pendingTrackInfoItem != null) {
	            gettingTrackInfo = true;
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
	        // These keys mirror those written in onSaveInstanceState and must change together with
	        // them.
	        startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        needsSync = false;

        // When the manager is idle the activity decides itself. Expandable arrays lead to a load
        // request whose reply goes to the PlaylistManager receiver; otherwise the playlist is
        // built here and shown at once.
        if (!Radio102500_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio102500_track_types,
                    R.array.Radio102500_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is 0 while a track-info dialog is showing or pending, otherwise
                // 86,400,000 ms, that is 24 hours.
                long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L;
                loadPlaylistIfStale(maxAge); 
            } else {
                // Built synchronously from the file, title, description and type arrays, with
                // repeat off. Since playlist is still null here, getPlaylistMode takes the mode
                // from the service or falls back to SEQUENTIAL.
                playlist = new PlaylistExpander(this)
                        .setName("Radio102500/radio_playlist_476806_491009_102500")
                        .setTracks(this,
                                R.array.Radio102500_track_files,
                                R.array.Radio102500_track_titles,
                                R.array.Radio102500_track_descriptions,
                                R.array.Radio102500_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }                        
        } else {
            // While the manager is busy its reply is left to the receiver. A fresh start
            // recomputes the expandable flags, while a restored start keeps the saved ones.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102500_track_types,
                        R.array.Radio102500_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio102500_PlaylistManager.isExpanding(this)) {
                // Shows the spinner now, or defers it until the menu exists.
                showRefreshProgress();
            }
        }

		/*
		 * Set the hardware buttons to control the music
		 */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);
        
        // Remember the rotation of the screen
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }
	
	/**
	 * Builds the "listening to" text for an item: the title, then whichever of artist, album and
	 * year are non-empty in brackets, then the URI when showsUri is set. Without a title only the
	 * URI is used, or an empty string if that is missing too. For title "Song", no artist, album
	 * "Live" and year "1999" the inner text is "Song (Live, 1999)", and a null item gives an empty
	 * inner text.
	 */
	private String describeItem(AudioItem item) {
	    String description = "";
	    if (item != null) {
	        description = item.getTitle();
	        
	        if (description != null && description.length() > 0) {
    	        String artist = item.getArtist();
    	        String album = item.getAlbum();
    	        String year = item.getYear();
    	        
    	        boolean useArtist = artist != null && artist.length() > 0;
    	        boolean useAlbum = album != null && album.length() > 0;
    	        boolean useYear = year != null && year.length() > 0;
    	        
    	        // Brackets appear only if at least one part is present, and commas join the parts
    	        // in the order artist, album, year.
    	        if (useArtist || useAlbum || useYear) {
    	            description += " (";
    	            if (useArtist) {
    	                description += artist;
    	                if (useAlbum) {
    	                    description += ", " + album;
    	                }
    	                if (useYear) {
                            description += ", " + year;
    	                }
        	        } else if (useAlbum) {
        	            description += album;
        	            if (useYear) {
                            description += ", " + year;
                        }
        	        } else if (useYear) {
        	            description += year;
        	        }
                    description += ")";
    	        }
    
    	        if (item.showsUri()) {
    	            if (description.length() > 0) {
    	                description += " ";
    	            }
    	            description += item.getUri();
    	        }            	            
	        } else {
	            // Untitled items fall back to the URI; a null or empty URI becomes an empty
	            // string.
	            description = item.getUri();
	            String d = "";
	            if (description != null && description.length() > 0) {
	                d = item.getUri();
	            }
                description = d;
	        }
	    }
	    return getString(R.string.listening_to, description);
	}
	
	/**
	 * Sets the item at playlist index pos as a ringtone, notification or alarm sound through
	 * SetRingtoneService, passing the item, the playlist folder and the RingtoneManager type.
	 * External storage must be mounted and live streams are refused. A ringtone also needs a phone
	 * radio, while the other two types do not. Every failure ends in a toast naming the reason.
	 */
	private void setAsSound(int pos, int type) {
        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState)) {                                
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(pos)) {                                                                
                    item = playlist.getItem(pos);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {                        
                        // Reached for notification and alarm types whatever the phone type, and
                        // for a ringtone only when hasPhoneService is true; a ringtone on a device
                        // with phone type NONE gets the wifi message instead.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
	}
	
    /**
     * Asks the playlist manager to load Radio102500_playlist.json unless it is older than
     * maxAgeMillis. The PlaylistManager receiver handles PLAYLIST_LOADED by adopting the list and
     * PLAYLIST_NOT_LOADED by starting an expansion.
     */
    private void loadPlaylistIfStale(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.LOAD",
                null,
                this,
                Radio102500_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102500_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);        
    }
    
    /**
     * Binds the current playlist to the list view, creating the PlaylistAdapter once and
     * afterwards only swapping its playlist. It then restores the scroll position that
     * savePlaybackState stored, and does nothing when listView is null.
     */
    void refreshList(ListView listView) {

		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102500));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// Scroll is restored on the activity's own list view whatever the argument; e.g.
				// listIndex 5 with listTop -12 puts row 5 twelve pixels above the top edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}				

			// Auto-start consumes needsSync once: with the service stopped, or paused on a
			// different list, track 0 is played; otherwise playback is left alone.
			if (needsSync && playlist != null && audioService != null) {
				boolean trackServicePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !trackServicePlaylist)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}    
    
    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
     * be separate objects. It then stores the mode's name under PLAYLIST_MODE in the AudioActivity
     * preferences, and commit writes it synchronously. A null or empty message changes the mode
     * silently, as the options-menu callers do.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Set the mode in the playlist
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        
        // Set the mode in the service's playlist
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        
        // Save the mode
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

	/**
	 * Same flow for repeat, except that the service gets the mode through its own setRepeatMode
	 * rather than through its playlist, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
	    // Set the mode in the service
	    if (audioService != null) {
	        audioService.setRepeatMode(mode);
	    }
        
	    // Set the mode in the playlist
	    if (playlist != null) {
	        playlist.setRepeatMode(mode);
	    }

        // Save the mode
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
	    }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
	}
	
    /**
     * Lazily creates the shared toast with the activity context and reuses it for every later
     * message.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio102500.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
	/**
	 * Shows the pause button while playback is active and the play button otherwise. The flag is
	 * ANDed with isServicePlayingPlaylist, so true with no bound service still shows play.
	 */
	void updatePlayPauseButtons(boolean playbackActive) {
		playbackActive = playbackActive && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playbackActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playbackActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Plays the given track.
	 */
	void playTrack(int pos) {

	    // The local list moves to pos first, so the service receives it already pointing at the
	    // chosen track.
	    if (playlist != null) {
	        playlist.setCurrentIndex(pos);
	    }
	    
        // Requires the list adapter to be set, as refreshList does; a null item at pos skips
        // playback.
        AudioItem item = (AudioItem)getListAdapter().getItem(pos);
        if (item != null) {
            if (audioService != null) {
                // Hands the activity's playlist to the service, refreshes it and turns off
                // auto-resume before the play intent carries the track index.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", pos);
                startService(intent);
                // Dropping the cached title view makes the next updateNowPlaying copy the
                // service's now-playing text into the title, since it only sets the title when the
                // view is not cached.
                trackTitleView = null;
                // The same play intent is used to bind when no connection exists yet;
                // bindRequested then keeps onStart from binding again.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
	}
	
	/**
	 * Looks up the time view on first use and ignores the text if the layout has none.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}	
	}
	
	/**
	 * Maps a RingtoneManager type to its label, and any other value throws
	 * IllegalArgumentException. setAsSound, its only caller, receives just those three constants.
	 */
	private String getTypeLabel(int type) {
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
	 * Records the text in statusText before touching the view, so it is saved for rotation even
	 * when the title view is absent.
	 */
	void setTrackTitle(String text) {
	    statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}			
	}
	
	/**
	 * Starts a playlist expansion. It builds a named playlist with no tracks yet, repeat off and
	 * the current shuffle mode, and publishes it as the manager's current playlist. It then sends
	 * the manager the resource ids of the file, title, description and type arrays plus the JSON
	 * filename, with save-after-expanding set. The spinner stays up until the PlaylistManager
	 * receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
        
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio102500_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio102500/radio_playlist_476806_491009_102500")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        
        // A null build shows an error and rebinds the list so it still matches the current
        // playlist.
        if (newPlaylist != null) {
            Radio102500_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102500_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102500_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102500_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102500_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102500_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Make sure the ListView reflects the current state of the Playlist
            refreshList(getListView());
        }
	}
	
    /**
     * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
        	// No good playlist mode? Try looking it up somewhere else.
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
     * Stores the first visible row and its top offset under listIndex and listTop, which
     * refreshList reads back, plus the playlist's player state and current index. A first row
     * scrolled 12 px out of view gives listTop -12; an empty list gives listTop 0.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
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
	 * True only when the service and a playlist both exist and the service's playlist matches this
	 * one; it compares lists, not playback state.
	 */
	final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());		
	}

	/**
	 * True when the cache service's file path for uri exists on disk. It is false without a cache
	 * service or for a null or empty uri, and getFilePath is then not called.
	 */
	boolean isCached(String uri) {
	    return audioCacheService != null && uri != null && uri.length() > 0
	            && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Treats a missing TelephonyManager as a phone being present; only PHONE_TYPE_NONE counts as
	 * no phone service.
	 */
	private boolean hasPhoneService() {
	    boolean hasPhoneService = false;
	    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    if (telephonyManager == null || 
	        telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
	        hasPhoneService = true;
	    }
	    return hasPhoneService;
	}

    /**
     * Builds a plain-text ACTION_SEND intent. Its text is, in order of preference, the active
     * service's now-playing text (unless it is the no_track placeholder) with the current item's
     * URI appended when showsUri is set. Failing that, it uses describeItem for the playlist's
     * current track, and as a last resort "listening to" with the app title from MenuHelper.
     */
    private Intent buildShareIntent() {

        String nowPlaying = "";
        
        if (audioService != null && audioService.isActive()) {
            // If music is playing, get the info being shown
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(getString(R.string.no_track))) {                    
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // If music is not playing, get the info for the current track of the list
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = describeItem(item);
        }
        // Covers an active service with no usable title or URI, and no service with a playlist
        // that has no current track.
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, MenuHelper.getTitle(Radio102500.this, themeId));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return shareIntent;                
    }
    
    /**
     * With the refresh item present, replaces its icon with an indeterminate progress view;
     * without it, only records the request for onCreateOptionsMenu.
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
     * Clearing the action view gives the refresh item back its normal icon.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Reset the progress boolean so we don't restart the progress when
        // restarting the activity after rotation if the menu item hasn't been
        // created.
        startProgressWhenReady = false;
    }
    
    /**
     * Brings time text, title and buttons in line with the service, but only when the service
     * holds this playlist. A position of -1 and an inactive service both show "0:00". While the
     * service is playing, progressUpdater is posted on the time view after 1000 ms and calls this
     * method again. The time therefore advances once per second until playback stops, the lists
     * stop matching or the time view is missing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {            
            if (audioService.isActive()) {
                // The title is copied only when the view is not cached, which is the case on first
                // use and after playTrack or onStop drop it.
                if (trackTitleView == null) {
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
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one before sending the SAVE
     * intent that writes it to Radio102500_playlist.json. The PLAYLIST_SAVED reply has no effect
     * in the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.SAVE",
                null,
                this,
                Radio102500_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102500_playlist.json");
        Radio102500_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
        
    }

    /**
     * Hands the given playlist to the service, keeping the service's current
     * track selected in it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new list, and when the service holds no list the
        // new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            Playlist currentServicePlaylist = audioService.getPlaylist();
            if (currentServicePlaylist != null) {
                Playlist.checkState();
                // For a different object that does not match, the service keeps its own list and
                // nothing is handed over.
                if (currentServicePlaylist != newPlaylist) {
                    if (!currentServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service list's index is reused if its item there is the service's
                    // current item; otherwise the new list is searched for that item, then for its
                    // URI. E.g. index 4 holding the current item makes 4 the new list's index. An
                    // index of -1 triggers the search, and a failed search leaves -1.
                    int newServiceIndex = currentServicePlaylist.getCurrentIndex();
                    if (newServiceIndex == -1 || 
                        !AudioItem.isSame(currentServicePlaylist.getItem(newServiceIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            newServiceIndex = newPlaylist.indexOf(serviceItem);
                            if (newServiceIndex == -1) {
                                newServiceIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            newServiceIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(newServiceIndex)) {
                        newPlaylist.setCurrentIndex(newServiceIndex);
                    }
                }
                // Also reached when both are the same object, so the shared list still gets the
                // service's playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stops the blink and makes the time text visible again in case a blink left it hidden; it
     * does nothing while the time view has not been found.
     */
    void stopProgressTicker() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Fills the seekBar field if it is empty and puts the bar and the time text back to zero;
     * onStop clears the field again.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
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
	 * Dispatches clicks on the control buttons by view id. Play hands the playlist to the service
	 * and plays its current index, or 0 without a playlist, but unlike playTrack it neither binds
	 * nor resets the title view. Pause and stop just send the service's actions.
	 */
	public void onClick(View clickedView) {
		if (clickedView != null) {
			int id = clickedView.getId();
			if (id == R.id.play) {
				if (audioService != null) {
				    audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
						    null,
                            this,
						    audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
						    null,
                            this,
						    audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
						    null,
                            this,
						    audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this list it moves tracks itself; otherwise only the
				// local current index moves and rows redraw, without starting playback.
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
						    null,
                            this,
						    audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
					    BaseAdapter adapter = (BaseAdapter)getListAdapter();
					    if (adapter != null) {
					        adapter.notifyDataSetChanged();
					    }
					} else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
						    null,
                            this,
						    audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
					    BaseAdapter adapter = (BaseAdapter)getListAdapter();
					    if (adapter != null) {
					        adapter.notifyDataSetChanged();
					    }
					} else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}				    
			} else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
				// mode counts as OFF, so the first tap sets ONE_TRACK.
				final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
				}
			}
		}
	}
	
	/**
	 * Posted by updateNowPlaying, which it calls, so each run schedules the next while playback
	 * continues.
	 */
	Runnable progressUpdater = new Runnable() {

		public void run() {
			updateNowPlaying();
		}
	};
	
	/**
	 * Runs a context-menu action for a row. The item id holds the row's adapter position, to which
	 * playlistOffset is added to get the playlist index, and the group id picks the action; an id
	 * of -1 goes to the default handling. Every recognised group reports the event handled, even
	 * when its switch is off or nothing could be done.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = false;
	    int pos = item.getItemId(); // The item id holds the list position
	    if (pos != -1) {
	        pos += playlistOffset;
    		switch (item.getGroupId()) {
    		case 1: // Set as ringtone
                if (ringtoneEnabled) {
                    setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                }
    			handled = true;
    			break;
    		case 2: // Set as notification sound
    		    if (notificationEnabled) {
    		        setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
    		    }
    			handled = true;
    			break;
    		case 3: // Set as alarm sound
    		    if (alarmEnabled) {
    		        setAsSound(pos, RingtoneManager.TYPE_ALARM);
    		    }
    			handled = true;
    			break;
    		case 4: // Share
    		    if (shareEnabled) {
    		        Intent shareIntent = null;
    		        if (playlist != null) {
    		            AudioItem audioItem = playlist.getItem(pos);
    		            if (audioItem != null) {
                            String description = describeItem(audioItem);
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                            }                            
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, description);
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
                handled = true;
    		    break;
    		case 6: // Track info
    		    if (playlist != null) {
    		        AudioItem item2 = playlist.getItem(pos);
    		        if (item2 != null) {
                        item2.getType().isLiveStream();
                        pendingTrackInfoItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
    		        }
    		    }
    			handled = true;    		    
    		    break;
    		case 14: // Play
                playTrack(pos);
    			handled = true;
    		    break;
    		case 15: // Play
                playTrack(pos);
                handled = true;
                break;
    		case 16: // Pause
                // Pause and stop act only when the service holds this list and the chosen row is
                // its current track; a long press on another row does nothing.
                if (audioService != null && playlist != null) {
                    boolean pausePlaylist = 
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                    if (pausePlaylist) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
    		case 17: // Stop
                if (audioService != null && playlist != null) {
                    boolean stopPlaylist = 
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                    if (stopPlaylist) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
    			handled = true;
    			break;
    		case 18: // Clear
                // Clear resets the service's position if the row is its current track, and resets
                // cache progress for the row's URI when a cache service exists; rows redraw when
                // either happened.
                if (audioService != null && playlist != null) {
                    boolean stopPlaylist = 
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                    if (stopPlaylist) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(pos), 0);
                        stopPlaylist = true;
                    }
                    if (stopPlaylist) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
    			handled = true;
    		    break;
    		// The two download groups differ only in autoplay, true for 11 and false for 12. The
    		// flag goes to the cache service or, without one, into the AUTOPLAY extra of a
    		// DOWNLOAD intent, and live streams and non-downloadable items are skipped.
    		case 11: // Download
	             if (playlist != null) {
	    		     AudioItem selectedItem = playlist.getItem(pos);
	    		     if (selectedItem != null && selectedItem.isDownloadable()) {
                        if (!selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                                               null,
                                                               getApplicationContext(),
                                                               AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
	    		     }
	    	     }
    			handled = true;
    		    break;
    		case 12: // Download in background
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(pos);
                    if (selectedItem != null && selectedItem.isDownloadable()) {
                        if (!selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                                               null,
                                                               getApplicationContext(),
                                                               AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;
    		case 13: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(pos);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                handled = true;
                break;
    		// Without a bound cache service the deletion is sent to AudioCacheService as a DELETE
    		// intent.
    		case 19: // Delete cached file
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(pos);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
    		    break;
    		default:
    		    handled = super.onContextItemSelected(item);
    		}
	    } else {
	        handled = super.onContextItemSelected(item);
	    }
		return handled;
	}

	/**
	 * Builds the context menu for a row whose index is valid: the item's title as header and a
	 * track-info entry, then ringtone (also needing a phone radio), notification, alarm and share
	 * entries as their switches allow. Each item id is the raw adapter position, so
	 * onContextItemSelected adds playlistOffset exactly once.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the ListView registered in onCreate, which supplies
		// AdapterContextMenuInfo for its rows.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = acmi.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
		    AudioItem item = playlist.getItem(pos);
		    if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
		    } else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
	        if (ringtoneEnabled && hasPhoneService()) {
	            menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationEnabled) {
	            menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled) {
	            menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}

	/**
	 * Creates each managed dialog once, and onPrepareDialog fills it before every showing. The
	 * track-info dialog clears the flow's state on OK or cancel. Cancelling the progress dialog
	 * also cancels the lookup task with interruption allowed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MOBILE_NETWORK:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
		    // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
		    // fields and scroll view.
		    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.track_info_dialog_title);
		    builder.setView(trackInfoView);
		    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            showingTrackInfo = false;
		            pendingTrackInfoItem = null;
		        }
		    });
		    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                    pendingTrackInfoItem = null;		                    
		        }
		    });
		    dialog = builder.create();
		    break;
		case DIALOG_GETTING_TRACK_INFO:
		    ProgressDialog pdialog = new ProgressDialog(this);
		    pdialog.setMessage(getString(R.string.getting_track_info));
		    pdialog.setIndeterminate(true);
            pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                    pendingTrackInfoItem = null;
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                    }
                }
            });		    
            dialog = pdialog;
			break;
        default:
            dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
    /**
     * Inflates the radio menu, then the default menu. The share item gets a ShareActionProvider
     * with the current share intent only when shareMenuEnabled is set, and is removed otherwise.
     * The refresh item is kept and remembered when needRefreshAction is set, replaying a spinner
     * requested before the menu existed; otherwise it is removed and the reference cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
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
	 * Cancels any track-info lookup with interruption, forgets the pending item and the service
	 * reference, and detaches the frosting view's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService aService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	/**
	 * A tap plays the row's track; a negative playlist index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View listItemView, int pos, long id) {
	    int trackPos = pos + playlistOffset;
		if (trackPos >= 0) {
			playTrack(trackPos);
		}
		super.onListItemClick(listView, listItemView, pos, id);
	}
	
    @Override
    public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it when the
                // expanded playlist is rebound.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // Shuffle items leave handled false, so the event also passes on to MenuHelper and the
            // superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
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
                if (playlist != null) {
                    AudioService aService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                // Do nothing
        }
        // Short-circuit order: MenuHelper sees only items not handled here, and the superclass
        // only those MenuHelper declined.
        return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    
	/**
	 * Saves scroll and track state whenever the activity leaves the foreground, and clears the
	 * retain flag set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * Fills dialogs before they are shown. In the track-info dialog the title always appears, with
	 * a fallback string when empty. Each of the artist, album, year, trackInfoShoutcast and
	 * description texts shows its heading, divider and text only when non-empty, and otherwise all
	 * three are hidden. For the getting-track-info dialog, a lookup task is chosen and started for
	 * the pending item.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set and onCreateDialog has inflated
            // the layout.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View headingView;
                View lineView;
                
                // Track title
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Artist name
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Album name
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Year
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Shoutcast Info
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Description
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so restoring trackInfoScrollY waits until the
                            // view has been laid out with the new text.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    if (trackInfoView != null) {
                                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                        if (scrollView != null) {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    }
                                }                                
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }                        
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are queried remotely by URI; other items use a
                // MetadataCallbackB102500 with an asset task or a file task.
                if (item.getType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    MetadataCallback102500 callback = new MetadataCallback102500(Radio102500.this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    MetadataCallbackB102500 callback = new MetadataCallbackB102500(Radio102500.this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            // Asset paths are prefixed with the playlist folder: folder "radio"
                            // and URI "a.mp3" give "radio/a.mp3", while a null or empty folder
                            // leaves "a.mp3".
                            String path = item.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            if (folderName != null && !"".equals(folderName)) {
                                path = folderName + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch(IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable102500(Radio102500.this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // No item to retrieve data for, report the failure right away
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable102500(Radio102500.this));
                }
            }
        }
	}	
	
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * For expandable playlists the manager's stored status decides: EXPANDED re-runs the
	 * expansion, SAVED reloads the file if it is older than 24 hours, and anything else does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus result = Radio102500_PlaylistManager.readStatus(this);
			if (result == PlaylistStatus.EXPANDED) {
				expandPlaylist();				
			} else if (result == PlaylistStatus.SAVED){
				loadPlaylistIfStale(86400000L);
			}
		}
	}
	
    /**
     * The list state waits in listState until onResume, where it is applied once and cleared.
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
	 * Sets retainingConfig, which onPause clears; the superclass value is returned unchanged.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Each key written here is read back in onCreate or onRestoreInstanceState, so the names must
     * stay in step. The dialog's scroll offset is captured only while the dialog is showing. The
     * pending item is written only when non-null, so a restore otherwise reads null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save list and scroll position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save track info dialog state
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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
        
        // Save current state to determine state when restored
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);       
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds the audio service once, with bindRequested guarding against a second request until
     * onStop. It registers the three receivers for the actions their onReceive methods test, each
     * only if not already registered, and finally updates the controls from the service.
     */
    @Override
	protected void onStart() {

		super.onStart();
        ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		
		mediaType = PodcastPreferences.getDefaultPlayMode(this);
		   
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START",
					null,
                    this,
				    AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102500$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102500$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102500$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        /*
         * Update the play/pause state in the controls
         */
        updateNowPlaying();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * the load task. It unbinds only a completed connection and unregisters every receiver. It
	 * then drops the cached title and seek bar views so they are looked up again, and clears the
	 * refresh spinner.
	 */
	@Override
	protected void onStop() {

		super.onStop();

        if (playlistExpandable && !Radio102500_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();            
        }
        
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
	    }
        // A bind that was requested but not yet connected keeps bindRequested set, so onStart will
        // not request another.
        if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;          
        }
    	
        // Clearing trackTitleView makes the next updateNowPlaying copy the service's title again.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService aService = audioService;
	}
}
