/*
 * Shows a fixed radio playlist in a list and drives the audio service that plays it. onCreate
 * builds the views and either asks the playlist manager service to load a saved copy or builds the
 * list directly from resource arrays. onStart binds the audio service and registers three
 * receivers, which onStop unregisters; the receivers call back into package-private methods here
 * such as setTrackTitle, updatePlayPauseButtons and syncServicePlaylist. Transport buttons, list
 * taps and context-menu items send action intents to the service, while shuffle and repeat are
 * applied to both the local and service playlists and stored in shared preferences. Track details
 * are fetched by background tasks started from onPrepareDialog.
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

/**
 * Activity which lists the radio playlist and controls playback through the
 * audio service.
 **/
public class Radio102498 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstRun = true;
	/**
	 * Shared by all instances; resolves the action-bar icon resource by name in onCreate.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	private static final long HOUR_MILLIS = 3600000L;
	/**
	 * One day, 24 × 3,600,000 = 86,400,000 ms, is the age limit passed to the playlist manager
	 * when loading a saved copy.
	 */
	private static final long DAY_MILLIS = HOUR_MILLIS * 24;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups
	private static final int GROUP_SET_RINGTONE = 1;
	/**
	 * Group ids tag context-menu items; onContextItemSelected dispatches on the group and reads
	 * the list row from the item id.
	 */
	private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int GROUP_SET_ALARM_SOUND = 3;
	private static final int GROUP_AUDIO_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;

	/**
	 * File the playlist manager loads this list from and saves it to.
	 */
	private static final String PLAYLIST_FILENAME = "Radio102498_playlist.json";

	/**
	 * Preferences key for the playlist's player state, written in savePlaybackPosition.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";

	/**
	 * Looked up lazily by setTimeText; the audio receiver also reads it directly and checks it for
	 * null.
	 */
	TextView timeCurrentView;
	/**
	 * Found lazily by resetProgress and cleared in onStop; every user checks for null since the
	 * layout may lack it.
	 */
	SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;

    // Keys for the saved instance state
    private static final String LIST_STATE_KEY = "listState";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String PROGRESS_ON_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_CAN_BE_EXPANDED_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from MenuHelper once.
	 */
	int themeId = -1;

	// Default playback mode
	PlayerType preferenceMode = PlayerType.STREAM;

	/**
	 * Vertical scroll offset of the track-info dialog, saved so the dialog can scroll back after
	 * recreation.
	 */
	int trackInfoScrollY;

	// Reused for status messages
	private Toast toast = null;

	/**
	 * Null until the service is bound and again after onDestroy, so every use checks it first.
	 */
	AudioService audioService;
	/**
	 * Null when the cache service is not connected; download and delete actions then fall back to
	 * sending intents.
	 */
	AudioCacheService audioCacheService;

    // State we need to save so we don't have to reload
    private Parcelable listState;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        // Inflate the included layout for music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // Without the stub no controls are inflated, and the null checks below simply skip the
        // missing buttons.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps its own id from the layout.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                // No controls, collapse the layout
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException x) {
                        // Ignore, use color from XML
                    }
                }
            }
        }

        // Each button is looked up only if not already set and then routed to onClick, which
        // dispatches on the view id.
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

        ActionBar action = getSupportActionBar();
        if (action != null) {
            MenuHelper.setupActionBar(action, false, sThemeHelper.getResourceId(Radio102498.this, "button_grid"));
            MenuHelper.applyTheme(this, action, themeId);
        }

		ListView listView = getListView();

		registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // True when a track-info fetch was in progress at save time; together with a visible info
        // dialog it makes the age limit below 0 instead of a day.
        boolean needTrackInfo = false;
		// Restores the state written by onSaveInstanceState; the list scroll state comes
		// separately through onRestoreInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_KEY);

			trackInfoItem = savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_KEY);
			needTrackInfo = trackInfoItem != null;

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            // Putting the saved status back through setTrackTitle also refills statusText for the
            // next save.
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

			progressOnReady = savedInstanceState
					.getBoolean(PROGRESS_ON_READY_KEY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_CAN_BE_EXPANDED_KEY);
        }

        // Cleared on every creation; bindListAdapter starts a pending playlist only if this is set
        // later.
        playlistPending = false;
        // If the PlaylistManager service is loading or expanding a playlist
        // now then just wait for it to finish. Otherwise load a saved version
        // of the playlist if it's available.
        if (!Radio102498_PlaylistManager.isLoadingOrExpanding(this)) {
            // The track types and files arrays decide whether the list is expanded through the
            // manager service or built here synchronously.
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Radio102498_track_types,
                            R.array.Radio102498_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 is passed while track info is shown or being fetched; otherwise a saved copy
                // may be up to a day old.
                long maxAgeMillis = 0;
                if (!showingTrackInfo && !needTrackInfo) {
                    maxAgeMillis = DAY_MILLIS;
                }
                // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the playlist
                // receiver expands the list in the second case.
                loadPlaylistIfStale(maxAgeMillis);
            } else {
                // Show playlist from embedded file
                playlist = new PlaylistExpander(this)
                        .setName("Radio102498/radio_playlist_476806_491009_102498")
                        .setTracks(
                                this,
                                R.array.Radio102498_track_files,
                                R.array.Radio102498_track_titles,
                                R.array.Radio102498_track_descriptions,
                                R.array.Radio102498_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                // The embedded list is already complete, so the adapter can be bound at once.
                bindListAdapter(listView);
            }
        } else {
            // A running load or expansion will deliver the list by broadcast; on a fresh start the
            // expandable flag is computed here, after recreation it came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102498_track_types,
                        R.array.Radio102498_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio102498_PlaylistManager.isExpanding(this)) {
                // In case it takes a few seconds to load
                showRefreshProgress();
            }
        }

		// Set the hardware buttons to control the music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

        // Remember the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
	 * to the position saved by savePlaybackPosition. Called from onCreate, from the playlist
	 * receiver after a load or expansion, and from expandPlaylist on failure.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio102498));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences savedState = getPreferences(Context.MODE_PRIVATE);
			if (savedState != null) {
				// Missing keys give row 0 at offset 0, the top of the list.
				int listIndex = savedState.getInt("listIndex", 0);
				int top = savedState.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			// A pending start needs both a playlist and a bound service; the flag is cleared
			// whether or not playback starts.
			if (playlistPending && playlist != null && audioService != null) {
				boolean playlistCurrent = playlist
						.matches(audioService.getPlaylist());
				// && binds tighter than ||, so playback starts when the service is stopped, or
				// when it is paused on a different playlist.
				if (audioService.isStopped() || audioService.isPaused()
						&& !playlistCurrent) {
					// Start the pending playlist from its first track
					playTrack(0);
				}
				playlistPending = false;
			}
		}
	}

	/**
	 * Falls back from the local playlist's mode to the service's, then to SEQUENTIAL when neither
	 * exists.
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
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

        // Runs on every pause so the next bindListAdapter can scroll back to the same row.
        savePlaybackPosition();

		retainingConfig = false;
	}

	/**
	 * Stores the first visible row and its pixel offset. For example, row 5 scrolled 40 px above
	 * the top saves listIndex 5 and listTop -40, which setSelectionFromTop in bindListAdapter
	 * restores exactly. Player state and current index are stored only when a playlist exists.
	 */
	private void savePlaybackPosition() {
		// Save playlist position
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int top = (itemView == null ? 0 : itemView.getTop());
		SharedPreferences savedState = getPreferences(Context.MODE_PRIVATE);
		if (savedState != null) {
			SharedPreferences.Editor prefsEditor = savedState.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString(PLAYER_STATE_KEY, playlist.getPlayerState()
							.name());
					prefsEditor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before the activity can
				// be stopped.
				prefsEditor.commit();
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// listState comes from onRestoreInstanceState and is applied once, after the adapter
		// exists, then dropped so later resumes do not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Details gathered for the info dialog; saved in the bundle, and onPrepareDialog hides each
	 * field whose value is null or empty.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
			trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so a later onResume without recreation restores the same scroll
		// state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		// Only a pending fetch is saved; onCreate restores it into trackInfoItem, which
		// onPrepareDialog uses to start fetching again.
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
		}

		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

        // The scroll offset is read only while the dialog is showing and its view exists;
        // otherwise the previous value is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
                }
            }
        }

		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(PROGRESS_ON_READY_KEY, progressOnReady);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_CAN_BE_EXPANDED_KEY, playlistExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the audio service once, registers the three broadcast receivers and refreshes the
	 * playback controls; onStop undoes the binding and registrations.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		preferenceMode = PodcastPreferences.getDefaultPlayMode(this);
		// bindRequested blocks a second bind while one is in flight; onStop resets both flags
		// after unbinding.
		if (!serviceBound && !bindRequested) {
			// Launch the audio service.
			bindRequested = true;
			Intent service = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					this, AudioService.class);
			service.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null, and onStop unregisters and nulls
		// it, so every start/stop cycle has one registration per receiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102498$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102498$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102498$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings controls up to date at once when the service is already bound; otherwise it
		// returns without change until a broadcast arrives.
		refreshPlaybackUi();
	}

    private ServiceConnection serviceConnection = new PlaybackServiceConnection3(
			this);

	// Connection to the cache service
	private ServiceConnection playerConnection = new CacheServiceConnection15(
			this);

	/**
	 * List shown on screen; replaced by the playlist receiver when the manager finishes loading or
	 * expanding.
	 */
	Playlist playlist;

	PlaylistLoader listHelper;

	/**
	 * When set, the next bindListAdapter with a bound service starts the list from track 0.
	 */
	boolean playlistPending;

	private Radio102498$PlaylistManagerReceiver playlistReceiver;
	private Radio102498$SetRingtoneReceiver ringtoneReceiver;

	private Radio102498$AudioServiceReceiver audioServiceReceiver;
	boolean playbackActive;

	boolean blinkVisible = false;

	/**
	 * Switches for the context-menu items; with these values only share is offered, and the
	 * ringtone, notification and alarm handlers do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	/**
	 * Asks the manager service to load PLAYLIST_FILENAME with the given age limit in milliseconds;
	 * the outcome arrives later as a broadcast, not as a return value.
	 */
	private void loadPlaylistIfStale(long minAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.LOAD",
				null, this, Radio102498_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", minAge);
		startService(intent);
	}

	/**
	 * The intent carries only the file name, so the playlist is placed in the manager's static
	 * slot before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.SAVE",
				null, this, Radio102498_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio102498_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);

	}

	private MenuItem refreshMenuItem;

	private boolean progressOnReady;

	private boolean needRefreshAction;

    private boolean playlistExpandable;

	/**
	 * Replaces the refresh icon with a spinner; if the options menu has not been built yet,
	 * progressOnReady defers this to onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem
                .setActionView(R.layout.actionbar_indeterminate_progress);
			progressOnReady = false;
		} else {
			// Wait until the menu item exists
			progressOnReady = true;
		}
	}

	/**
	 * Also clears the deferred request, so a menu built later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressOnReady = false;
	}

	/**
	 * True only with a bound service, a local playlist, and a match between the two; the receivers
	 * use it to ignore broadcasts about other lists.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Moves the local current index, hands the playlist to the service and sends its play action
	 * with the track index. Without a bound service or an adapter row at that position only the
	 * local index changes.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if (getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackUi reread the now-playing text
			// instead of keeping the old title.
			trackTitleView = null;
			// When unbound, the same play intent is also used to bind, and the UI is refreshed
			// once the connection arrives rather than here.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Brings the service's playlist in line with the given playlist and hands it over
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist; with no playlist in the service,
		// the new one is simply handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// When the service already holds this very object, its index is left as it is.
				if (current != newPlaylist) {
					// A service playing a non-matching list keeps it, and the new list is not
					// handed over.
					if (!current.matches(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it points at the item actually
					// playing; otherwise that item is searched in the new list, first as an item
					// and then by URI. For example, service index 3 with the playing item at 5 in
					// the new list gives 5.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							// No current item gives -1, which isValidIndex rejects, so the new
							// list keeps its own index.
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a playlist, including the
				// same-object case.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Needs a connected cache service and a non-empty URI; the result is whether the cache's file
	 * path for that URI exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Does nothing until both the ticker and the time view exist, so an early call has no effect.
	 */
	void restartTicker() {
		if (ticker != null && timeCurrentView != null) {
			ticker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void pauseTicker() {
		if (ticker != null) {
			ticker.stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding it, so
		// this method starts no second write of the file.
		if (playlistExpandable && !Radio102498_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Stop getting track info if not finished
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		// Unbind from the audio service
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped and looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		// The fetch task is cancelled and the pending item dropped so nothing is delivered to a
		// destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;

        audioService = null;
        // Releases the background image's drawables along with the view reference.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
	}

	/**
	 * Pause shows only when the caller reports an active player and the service is playing this
	 * screen's list; otherwise play shows. Once both buttons are found, one of the two is visible.
	 */
	void updatePlayPauseButtons(boolean playerActive) {
		final boolean playingThisPlaylist = playerActive
				&& isPlayingThisPlaylist();
		if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(playingThisPlaylist ? View.GONE
					: View.VISIBLE);
		}
		if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playingThisPlaylist ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Pulls title, position and play state from the service, but only while it plays this list;
	 * otherwise the controls stay as they are.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null
				&& isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// -1 from the service means no position, shown as 0:00.
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// Start the progress ticker while playing
				if (audioService.isPlaying() && timeCurrentView != null) {
					// The progress runnable is posted to run after 1000 ms, and only while the
					// service is playing.
					timeCurrentView.postDelayed(
							progressTicker, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			// Make play/pause button reflect current state
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}

	/**
	 * Builds the listening_to text for an item: the title, then album, artist and year in
	 * parentheses joined by commas with empty parts skipped, then the URI when the item shows it.
	 * For title "News" with only artist "Host", the name is "News (Host)". Without a title the URI
	 * alone is used, or an empty name when that is missing too, and a null item also gives an
	 * empty name.
	 */
	private String buildTrackLabel(AudioItem item) {
		String itemName = "";
		if (item != null) {
			itemName = item.getTitle();
			if (itemName != null && itemName.length() > 0) {
				String album = item.getAlbum();
				String series = item.getArtist();
				String seasonEpisode = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasSeries = series != null && series.length() > 0;
				boolean hasSeasonEpisode = seasonEpisode != null
						&& seasonEpisode.length() > 0;
				if (hasAlbum || hasSeries || hasSeasonEpisode) {
					itemName += " (";
					if (hasAlbum) {
						itemName += album;
						if (hasSeries) {
							itemName += ", " + series;
						}
						if (hasSeasonEpisode) {
							itemName += ", " + seasonEpisode;
						}
					} else if (hasSeries) {
						itemName += series;
						if (hasSeasonEpisode) {
							itemName += ", " + seasonEpisode;
						}
					} else if (hasSeasonEpisode) {
						itemName += seasonEpisode;
					}
					itemName += ")";
				}
				if (item.showsUri()) {
					itemName += (itemName.length() > 0 ? " " : "") + item.getUri();
				}
			} else {
				itemName = item.getUri();
				if (itemName == null || itemName.length() <= 0) {
					itemName = "";
				} else {
					itemName = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, itemName);
	}

	/**
	 * Hands the item to the ringtone service only when external storage is mounted, a playlist
	 * exists, the position is valid and the item is not a live stream; a ringtone also needs
	 * telephony. Every failed check shows a toast instead, and the service's result comes back as
	 * a broadcast to the ringtone receiver.
	 */
	private void setItemAsSound(int position, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
				    if (item.getType().isLiveStream()) {
				        Toast.makeText(this,
				                getString(R.string.unable_to_set_live_stream,
				                        getSoundTypeName(soundType)),
				                        Toast.LENGTH_LONG).show();
				    } else {
				        if (!isTelephonyAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
				            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				        } else {
	                        Intent intent = new Intent(this,
	                                SetRingtoneService.class);
	                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM",
	                                item);
	                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
	                                playlist.getFolder());
	                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
	                                soundType);
	                        startService(intent);
				        }
				    }
				} else {
					Toast toast = Toast
							.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			String soundTypeName = getSoundTypeName(soundType);
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing TelephonyManager counts as available; only a reported phone type of NONE counts as
	 * no telephony.
	 */
	private boolean isTelephonyAvailable() {
			TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (phoneMgr == null || phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// listOffset is private and not assigned in this class, so it is 0 and row n plays track
		// n; negative indexes are skipped.
		int itemIndex = listOffset + position;
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
            Intent intent;
			switch (view.getId()) {
                // Play hands the local playlist to the service and starts it at the playlist's
                // current index, or 0 when there is no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
    					intent = new Intent(audioService.getPlayAction(),
    							null, this,
    							audioService.getClass());
    					intent.putExtra(
    							"com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
    							playlist != null ? playlist.getCurrentIndex() : 0);
    					intent.putExtra(
    							"com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
    							3);
    					startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(),
                                    null, this,
                                    audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(),
                                    null, this,
                                    audioService.getClass()));
                    }
                    break;
                // Prev and next go through the service when it is playing this list; otherwise
                // they move only the local current index and redraw the rows.
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(),
                                    null, this,
                                    audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(),
                                    null, this,
                                    audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                case R.id.indicator_shuffle_box:
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
                    // counts as OFF, so the next is ONE_TRACK.
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
				}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be separate
	 * objects, and stores it under PLAYLIST_MODE in the AudioActivity preferences file. A null or
	 * empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// Set the playlist mode and display a toast notification
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			Playlist list = audioService.getPlaylist();
			if (list != null) {
				list.setPlaylistMode(mode);
			}
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE",
						mode.name());
				prefsEditor.commit();
			}
		}

		// Display a toast message showing shuffle mode
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Repeat goes to the service itself rather than to its playlist, then to the local list, and
	 * is stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Set the repeat mode and display a toast notification
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE",
						mode.name());
				prefsEditor.commit();
			}
		}

		// Display a toast message showing repeat mode
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * A single Toast is reused, so a quick series of mode changes replaces the text instead of
	 * queueing several toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

    /**
     * Last title passed to setTrackTitle; saved in the bundle and compared by the audio receiver
     * with the no-track text.
     */
    String statusText;

    /**
     * Asks the manager to build the list from the resource arrays and save it afterwards. A
     * playlist carrying only name, source, modes and owner is placed in the manager's static slot
     * before the service starts. Completion arrives as PLAYLIST_EXPANDED, whose handler hides the
     * spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio102498_PlaylistManager.class);
        Playlist expandlist = new PlaylistExpander(this)
                .setName("Radio102498/radio_playlist_476806_491009_102498")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(
                        getClass().getName()).build();
        if (expandlist != null) {
            Radio102498_PlaylistManager.setCurrentPlaylist(expandlist);
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102498_track_files );
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102498_track_titles );
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102498_track_descriptions );
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102498_track_types );
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When no playlist could be built, the user is told and the adapter is rebound to the
            // current playlist.
            Toast toast = Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            bindListAdapter(getListView());
        }
    }

    private ImageView backgroundView;

    /**
     * statusText is set before the view lookup, so the title is saved across recreation even when
     * no title view is found.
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
     * Posted by refreshPlaybackUi while the service is playing.
     */
    Runnable progressTicker = new ProgressUpdateRunnable6(this);
    /**
     * Posts track-info follow-ups from onPrepareDialog onto the main thread's queue.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Cached title view; nulling it forces a fresh lookup and, in refreshPlaybackUi, a reread of
     * the now-playing text.
     */
    private TextView trackTitleView;

    private int displayRotation = -1;

    private View trackInfoView;
	/**
	 * Item whose details are being fetched; set before the progress dialog is shown.
	 */
	AudioItem trackInfoItem;
    /**
     * infoTask is the fetch started by onPrepareDialog and cancelled in onDestroy; trackInfoLoader
     * is cancelled in onStop.
     */
    TrackInfoTask infoTask;
    private TrackInfoTask trackInfoLoader;
    boolean showingTrackInfo;

	ProgressTicker ticker = new ProgressTicker(new BlinkRunnable7(this));

	private int listOffset;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The title field always shows, with a placeholder when empty; each other field shows its
		// heading, separator and text only when its value is non-empty, and is hidden otherwise.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				// Update the dialog content with the newly gathered info
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scroll = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroll != null) {
                            // The scroll is posted rather than done now, because the text just set
                            // has not been laid out yet.
                            scroll.post(new ScrollToPositionRunnable3(this, scroll));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts the fetch that fits the item: stream metadata for a live stream, an asset
			// descriptor for a bundled asset, or a lookup by URI for anything else. Each task
			// reports to its handler.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					StreamMetadataHandler handler = new StreamMetadataHandler(
							this, item);
                    infoTask = new RemoteInfoTask(handler);
					((RemoteInfoTask) infoTask).execute(item
							.getUri());
				} else {
					trackInfoItem = item;
					TrackDetailsHandler handler = new TrackDetailsHandler(this,
							item);
					if (item.isAsset()) {
                        infoTask = new AssetInfoTask(handler);
						try {
							String filePath = item.getUri();
							// Asset paths are relative to the playlist folder when one is set;
							// folder "radio" and URI "a.mp3" give "radio/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filePath = folder + "/" + filePath;
							}
							((AssetInfoTask) infoTask)
									.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch is abandoned, the item is
							// cleared and the follow-up runnable is posted with the item instead.
							e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable102498(this, item));
							}
						}
					} else {
						infoTask = new FileInfoTask(handler);
						((FileInfoTask) infoTask).execute(item.getUri());
					}
				}
			} else {
				// Tried to show track info for current track but it was null
				// Show error message
				if (uiHandler != null) {
					// No item to look up, so an error toast is posted instead of starting a task.
					uiHandler.post(new InfoErrorToastRunnable(this));
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
            // Inflated once with the dialog and kept in trackInfoView, where onPrepareDialog and
            // onSaveInstanceState find its fields.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener4(this))
					.setOnCancelListener(new DialogCancelListener5(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new LoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	boolean serviceBound = false;

	private boolean bindRequested = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item stays only when shareMenuEnabled is set; with its value here it is
        // removed.
        if (shareMenuEnabled) {
            MenuItem actionItem = menu.findItem(R.id.share);
            if (actionItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) actionItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable lists; a spinner requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
            // Set up the action for the refresh operation
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressOnReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cases that leave handled false are passed on to MenuHelper and then the superclass; the
		// shuffle items do so even after applying the mode.
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		// Position is saved before expanding so that the rebind after expansion scrolls back to
		// the same row.
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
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
			// Repeat items need a local playlist; without one they are passed on unhandled.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || MenuHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * With an active service the text is its now-playing line plus the item URI when shown;
	 * otherwise a label for the playlist's current track; if still empty, listening_to with the
	 * app title. Returns a plain-text SEND intent.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
        boolean isPlayingOrStopped = (audioService != null
                && audioService.isActive());
		if (isPlayingOrStopped) {
			// Begin with the track name
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
				    shareText += (shareText.length() > 0 ? " "
                        : "") + item.getUri();
                }
			}
		} else {
			// Construct track description
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem track = playlist.getCurrentItem();
				shareText = buildTrackLabel(track);
			}
		}
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		return sendIntent;
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * For an expandable list, a manager status of EXPANDED starts a new expansion and SAVED
	 * reloads the saved copy with a one-day age limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102498_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(DAY_MILLIS);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Items carry the list row as item id, which onContextItemSelected turns back into a playlist
	 * index; rows outside the playlist get no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast holds because the context menu is registered only on the list view in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int itemIndex = info.position + listOffset;
		boolean validTrack = playlist != null && playlist.isValidIndex(itemIndex);

		if (validTrack) {
			AudioItem item = playlist.getItem(itemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item.
				menu.add(GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				if (isTelephonyAvailable()) {
					menu.add(GROUP_SET_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationEnabled) {
				menu.add(GROUP_SET_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_SET_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(GROUP_AUDIO_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}

		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		// An item id of -1 carries no row and goes to the superclass.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int position = listOffset + itemId;
		switch (item.getGroupId()) {
		case GROUP_SET_RINGTONE:
			if (ringtoneEnabled) {
				setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case GROUP_SET_NOTIFICATION_SOUND:
			if (notificationEnabled) {
				setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case GROUP_SET_ALARM_SOUND:
			if (alarmEnabled) {
				setItemAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case GROUP_AUDIO_SHARE:
			if (shareEnabled) {
				Intent intent;
				if (playlist != null) {
					AudioItem shareItem = playlist.getItem(position);
					if (shareItem != null) {
						String shareText = buildTrackLabel(shareItem);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to,
									MenuHelper.getTitle(this, themeId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					intent = null;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case GROUP_TRACK_INFO:
			if (playlist != null) {
				AudioItem infoItem = playlist.getItem(position);
				if (infoItem != null) {
					infoItem.getType().isLiveStream();
					// The item is stored before showDialog so that onPrepareDialog can start the
					// matching fetch.
					trackInfoItem = infoItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		// Only downloadable, non-live items are fetched; a connected cache service is called
		// directly, otherwise a download intent is sent with autoplay true.
		case 11:
			if (playlist != null) {
				AudioItem downloadItem = playlist.getItem(position);
				if (downloadItem != null && downloadItem.isDownloadable()
						&& !downloadItem.getType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(downloadItem.getUri(), false, true);
						break;
					}
					Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
					startService(intent);
				}
			}
			break;
		// Same as the previous case except that autoplay is false.
		case 12:
			if (playlist != null) {
				AudioItem downloadItem = playlist.getItem(position);
				if (downloadItem != null && downloadItem.isDownloadable()
						&& !downloadItem.getType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(downloadItem.getUri(), false, false);
						break;
					}
					Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", downloadItem.getUri());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
					startService(intent);
				}
			}
			break;
		// Cancelling needs a connected cache service; there is no intent fallback here.
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem downloadItem = playlist.getItem(position);
				if (downloadItem != null) {
					audioCacheService.cancelDownload(downloadItem.getUri());
				}
			}
			break;
		case 14:
			playTrack(position);
			break;
		case 15:
			playTrack(position);
			break;
		// Pause and stop act only when the row is the service's current track in this same
		// playlist.
		case 16:
			if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass()));
			}
			break;
		case 17:
			if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;
		// Resets the row's saved progress to 0. For the service's current track the player
		// position is reset as well; otherwise only the cache record changes, and without a cache
		// service nothing changes and the list is not redrawn.
		case 18:
			if (audioService != null && playlist != null) {
				boolean changed;
				if (playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					audioService.resetPosition();
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(position), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUriAt(position), 0);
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
		// Deletes the cached copy directly when the cache service is connected, else through a
		// DELETE intent.
		case 19:
			if (playlist != null) {
				AudioItem cachedItem = playlist.getItem(position);
				if (cachedItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteCached(cachedItem.getUri());
						break;
					}
					Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", cachedItem.getUri());
					startService(intent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Every known group reports the event as consumed, even when its checks stopped it from
		// acting.
		return true;
	}
}
