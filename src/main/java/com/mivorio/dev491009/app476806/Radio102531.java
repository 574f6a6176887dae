/*
 * A list activity that shows a radio playlist with play, pause and stop controls, drives a bound
 * AudioService through start intents, and follows that service through broadcast receivers that
 * are registered in onStart and unregistered in onStop. The playlist is either built directly from
 * resource arrays or, when expandable, obtained through Radio102531_PlaylistManager load, expand
 * and save requests, whose results come back through that class's static current playlist and its
 * PLAYLIST_* broadcasts. The receivers and the service connection read and write package-private
 * fields such as playlist, audioService, seekBar, statusText and positionTimer directly, so these
 * fields are shared state. Context-menu entries and dialogs offer track info loaded by async
 * tasks, sharing, ringtone setting and cache download or delete, while list position, modes and
 * dialog contents are kept in preferences or the instance-state bundle.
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

public class Radio102531 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Preferences file for the playlist and repeat modes. It is separate from
	 * getPreferences(MODE_PRIVATE), which holds list position, player state and current track.
	 */
	static final String PREF_NAME = "com.mivorio.dev491009.app476806.AudioActivity";
	static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	static final String PLAYER_STATE_KEY = "playerState";
	static final String LIST_INDEX_KEY = "listIndex";
	static final String LIST_TOP_KEY = "listTop";
	static final String CURRENT_TRACK_KEY = "currentTrack";

	/**
	 * Bundle key for the ListView's own parcelable state, saved in onSaveInstanceState and applied
	 * once in onResume.
	 */
	static final String LIST_STATE = "listState";
	
	static final String STATUS_TEXT_KEY = "StatusText";
	/**
	 * Keys for the flags that decide whether the refresh action exists and whether its spinner
	 * must be shown once the menu is built.
	 */
	static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
	static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

	/**
	 * Holds pendingTrackItem as a parcel; its presence in a bundle means a track-info load was in
	 * progress when the activity was destroyed.
	 */
	static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	/**
	 * The list on screen. The playlist receiver replaces it, and matches() against the service's
	 * playlist decides whether this screen controls playback.
	 */
	Playlist playlist;
	private Parcelable listState;
	/**
	 * Added to every adapter position before that position is used as a playlist index in the
	 * click and context-menu handlers.
	 */
	private int listOffset;
	PlaylistLoader playlistTask;
	private Radio102531$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the resource arrays describe a playlist that the manager service must expand; it
	 * gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;
	boolean cacheBound;
	
	private View trackInfoView;

	/**
	 * When true, the next updateListAdapter with a connected service may start track 0; onCreate
	 * sets it false.
	 */
	boolean listRestorePending;

	private Toast statusToast = null;

	private PlaylistCacheSyncTask2 trackInfoTask;

	private MenuItem refreshMenuItem;
	
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;

	/**
	 * The last text given to setTrackTitle, kept even when no title view exists. It is saved in
	 * the bundle and compared with no_track by the audio receiver.
	 */
	String statusText;
	
	/**
	 * serviceConnected and bindRequested together stop onStart from binding twice; onStop clears
	 * both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * True only between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * These flags gate the context-menu entries and their handlers. With these initial values,
	 * only the share entry is offered.
	 */
	private boolean alarmAllowed = false;
	private boolean notificationAllowed = false;
	private boolean ringtoneAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = false;
	/**
	 * needRefreshAction keeps the refresh item in the menu. progressActionPending records a
	 * spinner request made before that menu item existed.
	 */
	private boolean needRefreshAction;
	private boolean progressActionPending;
	
	boolean blinkVisible = false;

	/**
	 * Track-info dialog state: whether it is showing, the item being looked up, the running
	 * loader, and the texts onPrepareDialog puts into the dialog. All except the loader survive
	 * recreation through the bundle.
	 */
	boolean showingTrackInfo;
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoLoader;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info scroll view, read from that view in onSaveInstanceState and
	 * read back from the bundle in onCreate.
	 */
	int scrollY;

	private static ThemeHelper sThemeStyles = new ThemeHelper();

	private static boolean mEnabled = true;

	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once through MenuHelper.
	 */
	int themeId = -1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The setup order is: layout and control views, action bar, context menu, restored dialog
		// and status state, then playlist acquisition, and finally volume stream and rotation.
		super.onCreate(savedInstanceState);

		// initialize UI
		setContentView(R.layout.audio_list);

		// -1 is View.NO_ID, so the inflated root keeps the id from radio_controls. If inflation
		// returns null, the stub is hidden.
		ViewStub view = (ViewStub) findViewById(R.id.music_controls);
		if(view != null) {
			view.setLayoutResource(R.layout.radio_controls);
			view.setInflatedId(-1);
			View v = view.inflate();
			if(v == null) {
				view.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView)v.findViewById(R.id.track_title);
				if(tv != null) {
					try {
						// If ColorParser throws, the title keeps the colour from its layout.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}
			}
		}
		// Each control button is looked up once and routed to this activity's onClick.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if(themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar bar = this.getSupportActionBar();
		if(bar != null) {
			MenuHelper.setupActionBar(bar, false, sThemeStyles.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, bar, themeId);
		}
		ListView lv = this.getListView();
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean trackInfoRequested = false;
		// trackInfoRequested is true when the track-info dialog was showing or loading; it changes
		// the maximum playlist age requested below.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			trackInfoRequested = (pendingTrackItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		}

		listRestorePending = false;
		// While the manager is already loading, no new request is sent. On a fresh start,
		// expandability is computed so the refresh action appears, and the spinner is shown only
		// if the manager is expanding.
		if(Radio102531_PlaylistManager.isLoading(this)) {
			// need to wait for playlist to load!
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio102531_track_types, R.array.Radio102531_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio102531_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		} else {
			// playlist isn't loading
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio102531_track_types, R.array.Radio102531_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day; 0 is passed instead when a
				// track-info dialog is being restored. The result comes back to the playlist
				// receiver.
				loadPlaylist((!showingTrackInfo && !trackInfoRequested) ? 24 * 60 * 60 * 1000 : 0);
			} else {
				// A non-expandable playlist is built straight from the resource arrays and shown
				// at once, without the manager service.
				playlist = new PlaylistExpander(this)
				.setName("Radio102531/radio_playlist_476806_491009_102531")
				.setTracks(this,
						R.array.Radio102531_track_files,
						R.array.Radio102531_track_titles,
						R.array.Radio102531_track_descriptions,
						R.array.Radio102531_track_types
				)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
				updateListAdapter(lv);
			}
		}

		// Volume keys control the music stream.
		this.setVolumeControlStream(
				AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AudioSessionHelper.init(this);

		// The rotation is recorded at creation in lastRotation.
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			lastRotation = display.getRotation();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refetched. An EXPANDED status triggers a fresh expand,
		// SAVED triggers a load with a one-day maximum age, and any other status does nothing.
		if(playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102531_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in the field rather than applied here, so onResume restores the scroll after the
		// adapter is in place.
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The fresh list state is also stored in the field, and onResume will reapply it if the
		// activity is not recreated.
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if(pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is written only while the dialog is showing; otherwise the key is
		// absent and onCreate falls back to 0.
		if(showingTrackInfo && (trackInfoView != null)) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if(sv != null) {
				scrollY = sv.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, scrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(PROGRESS_PENDING_KEY, progressActionPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied only once and then cleared, so later resumes keep the
		// user's current scroll.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		// The scroll position is persisted on every pause so that updateListAdapter can restore it
		// from preferences.
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		// The player type is refreshed from preferences before anything starts playback.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if(!serviceConnected && !bindRequested) {
			bindRequested = true;
			// bind the service
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// and nulls it, so every start/stop pair registers it once.
		if(audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");		
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102531$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if(setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");		
			intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102531$SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102531$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Run after registration so the controls match the service before the next broadcast
		// arrives.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is not saved again while the manager is already saving.
		if(playlistExpandable && !Radio102531_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding only when connected; clearing bindRequested lets the next onStart bind again.
		if(serviceConnected) {
			this.unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if(audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// These views are dropped so they are looked up again. A null trackTitleView also makes
		// updateNowPlaying re-read the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshing();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		// A running track-info loader is cancelled so it cannot report back to a destroyed
		// activity.
		if(trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if(albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Creates the adapter on first use, or else points the existing one at the current playlist,
	 * then restores the scroll saved by saveListState. The restore uses getListView rather than
	 * lv, and nothing happens when lv is null.
	 */
	void updateListAdapter(ListView lv) {

		int listIndex = -1;
		int listTop = 0;
		SharedPreferences settings = null;
		if(lv != null) {
			PlaylistAdapter pa;
			if(getListAdapter() == null) {
				pa = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio102531);
				this.setListAdapter(pa);
			} else {
				pa = (PlaylistAdapter) this.getListAdapter();
				if(pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			settings = getPreferences(MODE_PRIVATE);
			if(settings != null) {
				listIndex = settings.getInt(LIST_INDEX_KEY, 0);
				listTop = settings.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// An auto-start requested through listRestorePending plays track 0 only if the service
			// is idle, or stopped on a different playlist; the flag is cleared either way.
			if(listRestorePending && (playlist != null) && (audioService != null)) {
				boolean controllingPlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isIdle() || (audioService.isStopped() && !controllingPlaylist)) {
					playTrack(0);
				}
				listRestorePending = false;
			}
		}
	}

	// Hands a reloaded or expanded playlist to the audio service, keeping its current track.
	void syncServicePlaylist(Playlist newList) {
		// Without a service or a new list, nothing changes. If the service has no playlist,
		// newList is handed over without mapping the index.
		if((audioService != null) && (newList != null)) {
			Playlist svcList = audioService.getPlaylist();
			if(svcList != null) {
				Playlist.checkState();
				if(svcList != newList) {
					// When the lists don't match, the method returns before setPlaylist, so the
					// service keeps its own playlist.
					if(!svcList.matches(newList)) {
						return;
					}
					// The index is re-derived when it is unset or no longer points at the
					// service's current item: first by equal item, then by URI. For example, a
					// track at index 2 that moved to index 5 makes 5 current in newList.
					int currentIndex = svcList.getCurrentIndex();
					if((currentIndex == -1)
							|| !AudioItem.isSame(svcList.getItem(currentIndex), audioService.getCurrentItem())) {
						// index not set or current item has changed - set current index from current item
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							// first check whole object, then its location
							currentIndex = newList.indexOf(item);
							if(currentIndex == -1) {
								currentIndex = newList.indexOfUri(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newList's own current index unchanged.
					if(newList.isValidIndex(currentIndex)) {
						newList.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's playback state onto the new list so the rows show the
				// correct state.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	boolean isCached(String uri) {
		// Needs a bound cache service and a non-empty URI, then checks that the file exists at the
		// path the cache service gives.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Applies the mode to both this list and the service's list, persists it under PREF_NAME with
	 * a synchronous commit, and shows a toast only for non-empty text.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastText) {
		if(playlist != null) {
			playlist.setPlaylistMode(newMode);
		}
		Playlist pl = null;
		if(audioService != null){
			pl = audioService.getPlaylist();
		}
		if(pl != null) {
			pl.setPlaylistMode(newMode);
		}
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor prefsWriter = settings.edit();
			if(prefsWriter != null) {
				prefsWriter.putString(PLAYLIST_MODE_KEY, newMode.name());
				prefsWriter.commit();
			}
		}
		if((toastText != null) && (toastText.length() > 0)) {
			showStatusToast(toastText);
		}
	}

	/**
	 * Same flow as setPlaylistMode, except that the service is told through setRepeatMode instead
	 * of through its playlist.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText) {
		if(audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor prefsWriter = settings.edit();
			if(prefsWriter != null) {
				prefsWriter.putString(REPEAT_MODE_KEY, newMode.name());
				prefsWriter.commit();
			}
		}
		if((toastText != null) && (toastText.length() > 0)) {
			showStatusToast(toastText);
		}
	}

	private void showStatusToast(String statusText) {
		if((statusText != null) && (statusText.length() > 0)) {
			// A single toast is reused, so quick repeated changes replace its text instead of
			// queueing several toasts.
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if(statusToast != null) {
				statusToast.setText(statusText);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing on this screen's playlist; in every other case play shows.
		// The stop button is never touched here.
		boolean isPlaylist = (playing && isServicePlayingPlaylist());
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable positionRunnable = new Radio102531ProgressTask(this);
	void playTrack(int position) {

		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// Requires a list adapter, because getListAdapter() is dereferenced without a null check.
		AudioItem track = (AudioItem) this.getListAdapter().getItem(position);
		if((track != null) && (audioService != null)) {
			// The service is switched to this playlist and told not to auto-resume before the play
			// intent, carrying TRACK_INDEX, is sent.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
			this.startService(intent);
			// Clearing trackTitleView makes updateNowPlaying fetch the title for the new track
			// from the service.
			trackTitleView = null;
			// If the service is not yet connected, it is bound with the same play intent, and the
			// now-playing update waits for the connection.
			if(!serviceConnected) {
				bindRequested = true;
				this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	void setElapsedTime(final String str) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(str);
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so it still reaches the
	 * saved bundle.
	 */
	void setTrackTitle(String str) {
		statusText = str;
		if(trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(str);
		}
	}

	/**
	 * Used to post the error and retry runnables from onPrepareDialog.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * The audio receiver starts this ticker when playback pauses and stops it when playback is
	 * preparing, playing or stopped.
	 */
	ProgressTicker positionTimer =
		new ProgressTicker(new Radio102531BlinkTask(this));

	private int lastRotation = -1;

	private String getTypeName(int type) {
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
		// Any value other than the three RingtoneManager types throws.
		default: throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setAsRingtoneType(int selected, int rType) {
		// The checks run in order: external storage mounted, playlist present, valid item, not a
		// live stream, and, for ringtones only, isPhoneIdle. Only then is SetRingtoneService
		// started, and it reports back through SetRingtoneReceiver.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem toSet = null;
			if(playlist != null) {
				if(playlist.isValidIndex(selected)) {
					toSet = playlist.getItem(selected);
				}
				if(toSet != null) {
					if(toSet.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(rType)),
								Toast.LENGTH_LONG).show();
					} else if(!isPhoneIdle() && (rType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", toSet);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", rType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeName(rType)),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The adapter position is shifted by listOffset to get the playlist index. Menu item ids
		// carry the raw position and the group id selects the action, and onContextItemSelected
		// adds the offset back.
		final int position = acmi.position + listOffset;
		if((playlist != null) && (playlist.isValidIndex(position))) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6 is the track-info entry that onContextItemSelected turns into
				// LOADING_TRACK_DIALOG.
				int grpid = 6;
				int itemid = acmi.position;
				menu.add(grpid, itemid, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if((ringtoneAllowed) && isPhoneIdle()) {
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed) {
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed) {
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available or the phone type is anything other
		// than PHONE_TYPE_NONE, so a device without telephony counts as not idle.
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int LOADING_TRACK_DIALOG = 3;
	static final int TRACK_INFO_DIALOG = 2;
	static final int ERROR_DIALOG = 0;
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case ERROR_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept because onPrepareDialog fills it and onSaveInstanceState reads
			// its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio102531DialogClickListener(this))
			.setOnCancelListener(new Radio102531DialogCancelListener(this))
			.create();
			break;
		case LOADING_TRACK_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Radio102531CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field follows the same rule: text present shows its heading, line and
		// text; empty or null hides all three. An empty title falls back to track_has_no_title.
		if(id == TRACK_INFO_DIALOG) {
			if(showingTrackInfo && (trackInfoView != null)) {
				View v = null;
				TextView tv = null;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(tv != null) {
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				v = trackInfoView.findViewById(R.id.artist_heading);
				View v2 = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if(v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if(v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(v != null) {
						v.setVisibility(View.GONE);
					}
					if(v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = trackInfoView.findViewById(R.id.album_heading);
				v2 = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if(v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if(v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(v != null) {
						v.setVisibility(View.GONE);
					}
					if(v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = trackInfoView.findViewById(R.id.year_heading);
				v2 = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if(v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if(v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(v != null) {
						v.setVisibility(View.GONE);
					}
					if(v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				v2 = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if(v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if(v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(v != null) {
						v.setVisibility(View.GONE);
					}
					if(v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = trackInfoView.findViewById(R.id.description_heading);
				v2 = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if(v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if(v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(sv != null) {
							// When a description is shown, a scroll task is posted after layout.
							sv.post(new Radio102531ScrollTask(this, sv));
						}
					}
				} else {
					if(v != null) {
						v.setVisibility(View.GONE);
					}
					if(v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == LOADING_TRACK_DIALOG) {
			// onPrepareDialog runs every time the dialog is shown, so each showDialog call starts
			// a new loader for pendingTrackItem.
			AudioItem item = pendingTrackItem;
			if(item != null) {
				// Live streams are queried remotely by URI; other items are read by AssetInfoTask
				// or FileInfoTask depending on isAsset.
				if(item.getType().isLiveStream()) {
					// shoutcast item
					pendingTrackItem = item;
					RemoteInfoTask task = new RemoteInfoTask(new Radio102531StatsCallback(this, item));
					trackInfoLoader = task;
					task.execute(new String[] { item.getUri() });
				} else {
					// regular item
					pendingTrackItem = item;
					Radio102531TrackInfoCallback listener = new Radio102531TrackInfoCallback(this, item);
					if(item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoLoader = task;
						try {
							String file = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The folder is prefixed when non-empty. For example, folder "audio"
							// and URI "a.mp3" open "audio/a.mp3", while a null folder opens
							// "a.mp3".
							String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + file : file;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// If the asset cannot be opened, the load state is cleared and a
							// follow-up task for this item is posted rather than run inline.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if(uiHandler != null) {
								uiHandler.post(new Radio102531TrackLoadTask(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoLoader = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if(uiHandler != null) {
					// Reached when the dialog is shown with no pending item.
					uiHandler.post(new Radio102531ErrorToast(this));
				}
			}
		}
	}

	private Intent buildShareIntent() {
		String s = "";
		// An active service supplies the text: listening_to with its now-playing text unless that
		// is empty or no_track, and the URI appended for downloadable items.
		if((audioService != null) && audioService.isActive()) {
			String track = audioService.getNowPlayingText();
			if((track != null) && (track.length() > 0)
					&& !track.equals(getString(R.string.no_track))) {
				s = getString(R.string.listening_to, track);
			}
			AudioItem detail = audioService.getCurrentItem();
			if((detail != null) && detail.isDownloadable()) {
				if(s.length() > 0) {
					s = s + " ";
				}
				s = s + detail.getUri();
			}
		} else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			s = buildNowPlayingText(item);
		}
		if(s.length() == 0) {
			s = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		return intent;
	}
	/**
	 * Builds "title (album, artist, year)", skipping empty parts, e.g. "Show (Album, 1999)".
	 * Remote items append their location, and with no title only the location is used. The result
	 * is always wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		if(item != null) {
			// Get the show name and description
			String showname = item.getTitle();
			if((showname != null) && (showname.length() > 0)) {
				String pub = item.getAlbum();
				String mod = item.getArtist();
				String mem = item.getYear();
				boolean havePub = ((pub != null) && (pub.length() > 0));
				boolean haveMod = ((mod != null) && (mod.length() > 0));
				boolean haveMem = ((mem != null) && (mem.length() > 0));
				// Parts are joined with ", " inside one pair of parentheses. For example, artist
				// "X" and year "2001" with no album give "Show (X, 2001)".
				if(havePub || haveMod || haveMem) {
					showname += " (";
					if(havePub) {
						showname += pub;
						if(haveMod) {
							showname += ", " + mod;
						}
						if(haveMem) {
							showname += ", " + mem;
						}
					} else if(haveMod) {
						showname += mod;
						if(haveMem) {
							showname += ", " + mem;
						}
					} else if(haveMem) {
						showname += mem;
					}
					showname += ")";
				}
				s = showname;
				if(item.isDownloadable()) {
					if(s.length() > 0) {
						s =  s + " ";
					}
					String showdesc = item.getUri();
					s = s + showdesc;
				}
			} else {
				String showdesc = item.getUri();
				if((showdesc != null) && (showdesc.length() > 0)) {
					s = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, s);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The connection passed to every bindService and unbindService call for AudioService.
	 */
	private ServiceConnection playerConnection = new Radio102531ServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio102531CacheConnection(this);
	private Radio102531$AudioServiceReceiver audioServiceReceiver;
	private Radio102531$SetRingtoneReceiver setRingtoneReceiver;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider is configured only when showShareAction is set; otherwise the share
		// item is removed.
		if(showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
				if(sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					sap.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set. A spinner requested before
		// the menu existed is shown now.
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressActionPending) {
				showRefreshing();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	private void showRefreshing() {
		// Without a menu item yet, the request is only remembered, and onCreateOptionsMenu will
		// show it.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}
	final void hideRefreshing() {
		// The pending flag is cleared even when there is no menu item, so a later menu build shows
		// no spinner.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				this.startService(intent);				
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the list is replaced by the expanded playlist.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			this.startActivity(intent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle cases leave handled false, so MenuHelper and then super are still
			// consulted.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat cases count as handled only when a playlist exists.
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if(playlist != null) {
				AudioService svc = audioService;
			}
			// This item always shows no_current_track.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		// Items not handled here go to MenuHelper first, then to the superclass.
		if(!handled) {
			if(MenuHelper.handleMenuItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Adding listOffset maps the row to its playlist index; negative results are ignored.
		int index = position + listOffset;
		if(index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// An id of -1 means there is no row position, so the item goes to the superclass. Unknown
		// groups return from the default case.
		if(id != -1) {
			id = id + listOffset;
			int grpid = item.getGroupId();
			switch(grpid) {
			case 1:
				if(ringtoneAllowed) {
					setAsRingtoneType(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationAllowed) {
					setAsRingtoneType(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmAllowed) {
					setAsRingtoneType(id, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareAllowed) {
					Intent intent = null;
					if(playlist != null) {
						AudioItem item1 = playlist.getItem(id);
						if(item1 != null) {
							String s = buildNowPlayingText(item1);
							if(s.length() == 0) {
								s = getString(R.string.listening_to, MenuHelper.getTitle(this, this.themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if(playlist != null) {
					AudioItem detail = playlist.getItem(id);
					if(detail != null) {
						detail.getType().isLiveStream();
						pendingTrackItem = detail;
						showDialog(LOADING_TRACK_DIALOG);
					}
				}
				break;
			// Groups 11 and 12 both download non-live, downloadable items; 11 asks for autoplay
			// and 12 does not. The bound cache service is used if present, and otherwise a
			// DOWNLOAD intent is started.
			case 11: // download
				if(playlist != null) {
					AudioItem detail = playlist.getItem(id);
					if((detail != null)
							&& detail.isDownloadable()
							&& !detail.getType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(detail.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", detail.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // download
				if(playlist != null) {
					AudioItem detail = playlist.getItem(id);
					if((detail != null)
							&& detail.isDownloadable()
							&& !detail.getType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(detail.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", detail.getUri());
							intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // cancel
				if((playlist != null) && (audioCacheService != null)) {
					AudioItem detail = playlist.getItem(id);
					if(detail != null) {
						audioCacheService.cancelDownload(detail.getUri());
					}
				}
				break;
			case 14:
				playTrack(id);
				break;
			case 15:
				playTrack(id);
				break;
			// Pause and stop act only on the current track of the playlist the service is playing.
			case 16:
				if((audioService != null) && (playlist != null) &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					this.startService(intent);
				}
				break;
			case 17:
				if((audioService != null) && (playlist != null) &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					this.startService(intent);
				}
				break;
			// The progress is reset in the cache for this URI; the service position is also reset
			// when the item is the current track of the controlled playlist. The list is redrawn
			// only if something changed.
			case 18:
				if((audioService != null) && (playlist != null)) {
					boolean refreshList = false;
					boolean controllingPlaylist = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id));
					if(controllingPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(id), 0);
						}
						refreshList = true;
					} else if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(id), 0);
						refreshList = true;
					}
					if(refreshList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes through the bound cache service if present, and otherwise starts a DELETE
			// intent.
			case 19: // delete
				if(playlist != null) {
					AudioItem detail = playlist.getItem(id);
					if(detail != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteCached(detail.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", detail.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	@Override
	public void onClick(View v) {
		if(v == null) {
			return;
		}
		int id = v.getId();
		switch(id) {
		case R.id.play:
			// Play sends the playlist's current index, or 0 with no playlist, after handing this
			// playlist to the service.
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
				this.startService(intent);
			}
			break;
		case R.id.pause:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
				this.startService(intent);				
			}
			break;
		case R.id.stop:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				this.startService(intent);				
			}
			break;
		case R.id.prev:
			// When the service is not on this playlist, only the local cursor moves and the rows
			// are redrawn. The else branch can use audioService because isServicePlayingPlaylist
			// being true implies it is non-null.
			if(!isServicePlayingPlaylist()) {
				if(playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Intent intent = new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.next:
			if(!isServicePlayingPlaylist()) {
				if(playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Intent intent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.indicator_shuffle_box:
			PlaylistMode mode = getPlaylistMode();
			if(mode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat_box:
			// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
			// cycle starts from OFF.
			RepeatMode rMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch(rMode) {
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
	}
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if(mode == null) {
			// The mode comes from this playlist first, then from the service, and defaults to
			// SEQUENTIAL.
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	final void expandPlaylist() {

		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio102531_PlaylistManager.class);
		// An empty named playlist is built and published as the manager's current playlist; the
		// manager is sent the resource ids and file name. The result arrives as PLAYLIST_EXPANDED
		// or ERROR, which hide the spinner shown here.
		Playlist newList = new PlaylistExpander(this)
		.setName("Radio102531/radio_playlist_476806_491009_102531")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if(newList != null) {
			Radio102531_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102531_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102531_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102531_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102531_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102531_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showRefreshing();
		} else {
			// If building fails, the current list is redisplayed and no request is sent.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	private void loadPlaylist(long maxAge) {
		// The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
		// receiver fall back to expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.LOAD", null,
				this, Radio102531_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102531_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}
	private void saveListState() {
		// Saves the first visible row and its top pixel offset. For example, row 7 scrolled up 12
		// px stores index 7 and top -12, which setSelectionFromTop later restores.
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int listTop = itemView == null ? 0 : itemView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor prefsWriter = settings.edit();
			if(prefsWriter != null) {
				prefsWriter.putInt(LIST_INDEX_KEY, listIndex);
				prefsWriter.putInt(LIST_TOP_KEY, listTop);
				// Player state and current index are stored only when a playlist exists.
				if(playlist != null) {
					prefsWriter.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					prefsWriter.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				prefsWriter.commit();
			}
		}
	}

	final boolean isServicePlayingPlaylist() {
		// True whenever the service holds a matching playlist, whether or not audio is actually
		// playing.
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}
	final void updateNowPlaying() {
		if((audioService != null) && isServicePlayingPlaylist()) {
			int elapsed;
			if(audioService.isActive()) {
				// The title is fetched only when the view reference was dropped, so an existing
				// title is not overwritten.
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				elapsed = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if(elapsed != -1) {
					setElapsedTime(TimeFormatter.format(elapsed));
				} else {
					setElapsedTime("0:00");
				}
				// While playing, positionRunnable is posted one second ahead on the elapsed-time
				// view.
				if(audioService.isPlaying()) {
					if(timeCurrentView != null) {
						timeCurrentView.postDelayed(positionRunnable, 1000);
					}
				}
			} else {
				setElapsedTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.SAVE", null,
				this, Radio102531_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102531_playlist.json");
		// The list is published as the manager's current playlist before SAVE is sent, the same
		// handoff expandPlaylist uses.
		Radio102531_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(saveIntent);
	}
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the superclass finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

}
