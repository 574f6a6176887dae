/*
 * Shows a list of radio streams and tracks, drives playback through the bound AudioService, and
 * uses the Radio102509_PlaylistManager service to load, expand and save the playlist as a JSON
 * file. onCreate either builds the playlist directly from resource arrays or, when the playlist is
 * expandable, asks the manager to load it. The manager hands results back through a static shared
 * playlist and a broadcast. Three receivers and the service binding are set up in onStart and torn
 * down in onStop; the receivers write this activity's package-private fields directly. Playback
 * commands reach the service as startService intents, while list scroll, shuffle and repeat
 * choices are stored in SharedPreferences.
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
import android.widget.ListAdapter;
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

public class Radio102509 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	
	/**
	 * Shared by all instances; onCreate uses it to resolve the "button_grid" resource for the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Each receiver is non-null exactly while it is registered: onStart creates and registers it
	 * only when it is null, and onStop unregisters it and clears it.
	 */
	private Radio102509$AudioServiceReceiver audioServiceReceiver;
	
	private Radio102509$PlaylistManagerReceiver playlistManagerReceiver;
	
	private Radio102509$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * When set, onStop cancels and clears it.
	 */
	private PlayerCacheSyncTask trackInfoTask;
	
	/**
	 * Vertical scroll of the track-info dialog's scroll view; it is saved in onSaveInstanceState
	 * and read back in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Values shown by the track-info dialog. In onPrepareDialog, a null or empty value hides its
	 * heading, line and text. They are saved and restored across recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	
	/**
	 * The item whose details dialog 3 fetches. It is saved as "GettingTrackInfo", and a restored
	 * non-null value makes onCreate load the playlist with a zero max age.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Holds the running remote, asset or file info task, so that onDestroy can cancel it.
	 */
	TrackInfoTask expandTask;
	
	/**
	 * True when the resource arrays must be expanded by the manager. This decides between loading
	 * and building the playlist directly, and whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, the next refreshList starts track 0 under the conditions it checks and then
	 * clears the flag; onCreate resets it to false.
	 */
	boolean syncPending;

	private boolean configChanging;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once and then
	 * cleared.
	 */
	private Parcelable listState;

	/**
	 * Null until the options menu is built, and also null when the refresh action is removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu honours
	 * it once the item is created. It is saved across recreation.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Decides whether the refresh item stays in the options menu; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to every list position to obtain a playlist index; it starts at 0.
	 */
	private int listOffset;
	
	Playlist playlist;
	
	PlaylistLoader ringtoneTask;

	/**
	 * Cleared in onStop; the Stopped state broadcast looks it up again.
	 */
	SeekBar seekBar;
	
	/**
	 * Found lazily by setTimeText. updateNowPlaying also posts the position timer on this view.
	 */
	TextView timeCurrentText;
	
	/**
	 * Cleared in onStop and playTrack. Because updateNowPlaying sets the title only while this is
	 * null, clearing it makes the next refresh rewrite the title.
	 */
	private TextView trackTitleText;
	
	private ImageView frostingView;
	
	/**
	 * Found lazily; updatePlayPauseButtons keeps exactly one of play and pause visible when both
	 * exist.
	 */
	private ImageButton playButton, pauseButton, stopButton;
	
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation and compared against
	 * the no_track string by the receiver.
	 */
	String statusText;
	
	/**
	 * Uses are guarded by a null check or by isPlayingPlaylist, which returns false while this is
	 * null; onDestroy clears it.
	 */
	AudioService audioService;
	
	boolean cacheBinding;
	
	/**
	 * When this is null, download and delete requests fall back to startService intents aimed at
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Stays at -1 until onCreate fills it from MenuHelper.getThemeId. It is then passed to the
	 * action-bar theming calls and to MenuHelper.getTitle.
	 */
	int ringtoneMenuIndex = -1;
	
	/**
	 * Overwritten in every onStart from PodcastPreferences.
	 */
	PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * A single Toast is reused so that quick toggles replace the shown text rather than queue up
	 * new toasts.
	 */
	private Toast toast = null;

	boolean bound = false;
	
	/**
	 * Stops onStart from binding again while a bind is outstanding; onStop resets it, but only
	 * when bound is true.
	 */
	private boolean bindRequested = false;
	
	/**
	 * The ringtone, notification and alarm entries are added to the context menu and acted on only
	 * when their flag is set; all three start false.
	 */
	private boolean canSetRingtone = false;

	private boolean canSetNotification = false;

	private boolean canSetAlarm = false;

	private boolean canShare = true;

	/**
	 * Decides whether the share entry uses a ShareActionProvider with a history file or is removed
	 * from the menu.
	 */
	private boolean hasShareHistory = false;
	
	boolean blinkVisible = false;
	
	/**
	 * Created on the main thread; it posts the follow-ups of the track-info dialog.
	 */
	private final Handler handler = new Handler();
	
	private int lastRotation = -1;
	
	private ServiceConnection radioServiceConnection = new RadioServiceConnection2(this);
	private ServiceConnection radioCacheServiceConnection = new RadioCacheServiceConnection2(this);
	
	/**
	 * The instance initializer runs at construction, before any lifecycle callback, so the ticker
	 * and the position runnable exist before the receivers or updateNowPlaying touch them.
	 */
	ProgressTicker playbackTimer;
	Runnable timerRunnable;
	
	{
		playbackTimer = new ProgressTicker(new RadioBlinkRunnable2(this));
		
		timerRunnable = new RadioProgressRunnable2(this);
	}
	
	/**
	 * Builds "Title (Artist, Album, Year)", optionally followed by the URI, and wraps it in the
	 * listening_to string. For example, title "Jazz", no artist, album "Live" and year "1999" give
	 * "Jazz (Live, 1999)". Without a title, the URI or an empty string is used instead.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist, album, year;
				boolean hasArtist, hasAlbum, hasYear;
				
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasYear = year != null && year.length() > 0;
				
				// Parentheses appear only when at least one of artist, album or year is non-empty,
				// and commas appear only between parts that are present.
				if (hasArtist || hasAlbum || hasYear) {
					label += " (";

					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", ";
							label += album;
						}
						
						if (hasYear) {
							label += ", ";
							label += year;
						}
					} else if (hasAlbum) {
						label += album;
						
						if (hasYear) {
							label += ", ";
							label += year;
						}
					} else if (hasYear) {
						label += year;
					}
					
					label += ")";
				}
				
				// When the item asks for its URI to be shown, the URI is appended after a space.
				if (item.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					
					label += item.getUri();
				}
			} else {
				label = item.getUri();
				
				if (label == null || label.length() <= 0) {
					label = "";
				}
			}
		}
		
		// Even an empty label, for example from a null item, is wrapped in the listening_to
		// format.
		return getString(R.string.listening_to, label);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			// The current playlist is handed to the service before playing so that the service
			// plays this list. TRACK_INDEX is the playlist's current index, or 0 without a
			// playlist; PLAYER_TYPE uses the same value as the bind intent in onStart.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			// When the service is playing this list, the service moves to the previous track.
			// Otherwise only the local cursor moves and the rows are redrawn, and no playback
			// starts.
			case R.id.prev:
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				// This toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist, the
				// mode counts as OFF, so the first tap selects ONE_TRACK.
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
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		// The item id carries the list position set in onCreateContextMenu, and the group id
		// selects the action. An id of -1 goes straight to super.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			trackIndex += listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// The capability flags are checked again here, as well as when the menu is built.
				if (canSetRingtone) {
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotification) {
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarm) {
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (canShare) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(trackIndex);
						if (shareItem != null) {
							String message;
							
							message = buildTrackLabel(shareItem);
							// When the label comes out empty, the share text falls back to the
							// title from MenuHelper.
							if (message.length() == 0) {
								message = getString(R.string.listening_to, MenuHelper.getTitle(this, ringtoneMenuIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							
							intent.putExtra(Intent.EXTRA_TEXT, message);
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
				// Track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						trackInfoItem = selectedItem;
						// Opens the progress dialog; its onPrepareDialog starts fetching details
						// for trackInfoItem.
						showDialog(3);
					}
				}
				break;
				
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					// Live streams are never downloaded. A bound cache service is called directly;
					// otherwise an intent starts AudioCacheService. The last argument and the
					// AUTOPLAY extra are true here and false for plain download.
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				// Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);

					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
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
				// Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service holds this list and the chosen row
					// is its current track; otherwise nothing happens.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				// Reset
				if (audioService != null && playlist != null) {
					boolean invalidate = false;
					
					// For the current track, the service's position and the cached progress are
					// both reset. For any other track, only the cached progress is reset, which
					// needs the cache service. The rows are redrawn only when something was reset.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}
						
						invalidate = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
							invalidate = true;
						}
					}
					
					if (invalidate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						
						if (audioCacheService != null) {
							// Deletes a cached copy the same way: directly through a bound cache
							// service, or by starting AudioCacheService with a DELETE intent.
							audioCacheService.deleteCached(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
							
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return super's answer directly; every known group is reported as
				// handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			// setInflatedId(-1) passes View.NO_ID, so the inflated controls keep the id from their
			// own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView txt = (TextView) inflatedView.findViewById(R.id.track_title);
				if (txt != null) {
					try {
						// A colour that fails to parse leaves the default text colour.
						txt.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		
		if (ringtoneMenuIndex == -1) {
			ringtoneMenuIndex = MenuHelper.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			int gridBg = themeHelper.getResourceId(this, "button_grid");
			MenuHelper.setupActionBar(actionBar, false, gridBg);
			
			MenuHelper.applyTheme(this, actionBar, ringtoneMenuIndex);
		}
		
		ListView listView = getListView();
		// Long presses on rows then reach onCreateContextMenu.
		registerForContextMenu(listView);

		View tempView;
		
		tempView = findViewById(R.id.background_frosting);
		if (tempView != null) {
			// setBackgroundColor reads this as ARGB: alpha 0x7f, about half opaque, over the grey
			// 0x333333.
			tempView.setBackgroundColor(0x7f333333);
		}
		
		boolean createPlaylist = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Restoring a track-info dialog forces the playlist load below to use a zero max age.
			createPlaylist = trackInfoItem != null || showingTrackInfo;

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
		
		syncPending = false;
		
		// When the manager is idle, an expandable playlist is loaded (with a 24-hour age limit of
		// 86,400,000 ms, or 0 when track info is being restored), and any other playlist is built
		// straight from the resource arrays. When the manager is busy, its pending result arrives
		// through the receiver; here only the flags are recomputed on a fresh start, and the
		// spinner is shown if an expansion is running.
		if (!Radio102509_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102509_track_types, R.array.Radio102509_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				long maxAge;
				if (!showingTrackInfo && !createPlaylist) {
					maxAge = 24 * 60 * 60 * 1000L;
				} else {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander;
				
				expander = new PlaylistExpander(this);
				// The built playlist starts with repeat OFF and takes its shuffle mode from
				// getPlaylistMode.
				playlist = expander.setName("Radio102509/radio_playlist_476806_491009_102509").setTracks(this, R.array.Radio102509_track_files, R.array.Radio102509_track_titles, R.array.Radio102509_track_descriptions, R.array.Radio102509_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102509_track_types, R.array.Radio102509_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Radio102509_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		
		ServiceHelper.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Only the list view is registered for context menus, so the menu info is always an
		// adapter menu info.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int trackIndex = info.position + listOffset;
		AudioItem selectedItem = null;
		// An invalid index produces a menu with no header and no entries.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			selectedItem = playlist.getItem(trackIndex);
			
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				
				// Entries store the raw list position as their id; onContextItemSelected adds
				// listOffset to it again.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry additionally requires a device with telephony.
			if (canSetRingtone && this.hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (canSetNotification) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (canSetAlarm) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// The inflated view is kept so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this))
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new PlayerDialogClickListener(this))
			.setOnCancelListener(new PlayerDialogCancelListener(this))
			.create();
			break;
		case 3:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlayerTaskCancelListener(this));
			
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share intent is built when the menu is created, so it reflects what was playing at
		// that moment.
		if (hasShareHistory) {
			MenuItem item;
			ShareActionProvider share;
			
			item = menu.findItem(R.id.share);
			if (item != null) {
				share = (ShareActionProvider) item.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh entry survives only for expandable playlists, and a spinner requested
		// earlier is shown now that the item exists.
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
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService tempPlayerService = audioService;

		// Any pending track-info task is cancelled and dropped along with the selected item.
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		
		// Rows map to playlist indexes by adding listOffset; a negative result is ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean idMatched = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			idMatched = true;
			break;
		case R.id.refresh:
			// The list scroll is stored before expanding, so that refreshList can restore it when
			// the expanded playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			idMatched = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			idMatched = true;
			break;
		// The shuffle cases do not set idMatched, so the item also continues to
		// MenuHelper.handleMenuItem and super.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Without a playlist, the repeat items are not consumed here and fall through to the
			// chain below.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				idMatched = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				idMatched = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				idMatched = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				if (audioService != null) {
				}
			}
			// This entry always shows the no_current_track toast and consumes the item.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			idMatched = true;
			break;
		}
		
		// Unmatched items go first to MenuHelper, then to super.
		return idMatched || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// The scroll position is stored on every pause, so refreshList can restore it later.
		savePlaybackPosition();
		
		configChanging = false;
	}

	private View trackInfoView;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Dialog 2 is filled only while track info is being shown and its view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView txt;
				View tempView;
				
				txt = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (txt != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						txt.setText(trackInfoTitle);
					} else {
						txt.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// The artist, album, year, shoutcast and description sections follow the same
				// pattern: a non-empty value shows its heading, line and text, and an empty one
				// hides all three.
				tempView = trackInfoView.findViewById(R.id.artist_heading);
				View tempView2 = trackInfoView.findViewById(R.id.artist_line);
				txt = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (tempView != null) {
						tempView.setVisibility(View.VISIBLE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.VISIBLE);
					}
					
					if (txt != null) {
						txt.setText(trackInfoArtist);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (tempView != null) {
						tempView.setVisibility(View.GONE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.GONE);
					}
					
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}
				
				tempView = trackInfoView.findViewById(R.id.album_heading);
				tempView2 = trackInfoView.findViewById(R.id.album_line);
				txt = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (tempView != null) {
						tempView.setVisibility(View.VISIBLE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.VISIBLE);
					}
					
					if (txt != null) {
						txt.setText(trackInfoAlbum);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (tempView != null) {
						tempView.setVisibility(View.GONE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.GONE);
					}
					
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}
				
				tempView = trackInfoView.findViewById(R.id.year_heading);
				tempView2 = trackInfoView.findViewById(R.id.year_line);
				txt = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (tempView != null) {
						tempView.setVisibility(View.VISIBLE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.VISIBLE);
					}
					
					if (txt != null) {
						txt.setText(trackInfoYear);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (tempView != null) {
						tempView.setVisibility(View.GONE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.GONE);
					}
					
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}
				
				tempView = trackInfoView.findViewById(R.id.shoutcast_heading);
				tempView2 = trackInfoView.findViewById(R.id.shoutcast_line);
				txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (tempView != null) {
						tempView.setVisibility(View.VISIBLE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.VISIBLE);
					}
					
					if (txt != null) {
						txt.setText(trackInfoShoutcast);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (tempView != null) {
						tempView.setVisibility(View.GONE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.GONE);
					}
					
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}
				
				tempView = trackInfoView.findViewById(R.id.description_heading);
				tempView2 = trackInfoView.findViewById(R.id.description_line);
				txt = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (tempView != null) {
						tempView.setVisibility(View.VISIBLE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.VISIBLE);
					}
					
					if (txt != null) {
						txt.setText(trackInfoDescription);
						txt.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll runnable is posted rather than run directly, so it runs
							// after the new text has been set.
							sv.post(new PlayerScrollRunnable(this, sv));
						}
					}
				} else {
					if (tempView != null) {
						tempView.setVisibility(View.GONE);
					}
					
					if (tempView2 != null) {
						tempView2.setVisibility(View.GONE);
					}
					
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem lastSelectedItem;

			lastSelectedItem = trackInfoItem;
			
			if (lastSelectedItem != null) {
				// Details are fetched according to the source: live streams through RemoteInfoTask
				// on the URI, assets through AssetInfoTask on an opened asset descriptor, and
				// other files through FileInfoTask on the URI. Each task is kept in expandTask.
				if (lastSelectedItem.getType().isLiveStream()) {
					trackInfoItem = lastSelectedItem;
					RemoteInfoTask task = new RemoteInfoTask(new RadioMetadataCallback5(this, lastSelectedItem));
					expandTask = task;
					task.execute(lastSelectedItem.getUri());
				} else {
					trackInfoItem = lastSelectedItem;
					AssetInfoTask task;
					PlayerTrackCallback callback = new PlayerTrackCallback(this, lastSelectedItem);
					if (lastSelectedItem.isAsset()) {
						task = new AssetInfoTask(callback);
						expandTask = task;
						try {
							String trackFile = lastSelectedItem.getUri();
							String assetPath = playlist != null ? playlist.getFolder() : null;
							if (assetPath != null && !"".equals(assetPath)) {
								// The asset path is prefixed with the playlist folder when one is
								// set; folder "radio" and URI "a.mp3" open "radio/a.mp3".
								trackFile = assetPath + "/" + trackFile;
							}
							task.execute(getAssets().openFd(trackFile));
						} catch (IOException e) {
							e.printStackTrace();
							expandTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new PlayerTrackRefreshRunnable(this, lastSelectedItem));
							}
						}
					} else {
						FileInfoTask task2;
						task2 = new FileInfoTask(callback);
						expandTask = task2;
						task2.execute(lastSelectedItem.getUri());
					}
				}
			} else {
				// With no item selected, an error notifier is posted instead of starting a fetch.
				if (handler != null) {
					handler.post(new PlayerTrackErrorNotifier(this));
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
		
		// Only expandable playlists are refreshed. A stored EXPANDED status triggers a new
		// expansion, SAVED triggers a load with a 24-hour age limit, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status;
			status = Radio102509_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge;
				maxAge = 24 * 60 * 60 * 1000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Applying the state is deferred to onResume, which runs after this method.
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is written to both the field and the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the bundle
		// gets no TrackInfoScrollY value.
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
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), ringtoneMenuIndex);
		
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		
		// The service is bound once per start; bindRequested blocks repeat requests until onStop
		// clears it. BIND_AUTO_CREATE creates the service if it is not running.
		if (!bound && !bindRequested) {
			bindRequested = true;
			
			Intent intent;
			intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, radioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when absent, so a second onStart without an onStop does
		// not register it twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio102509$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Radio102509$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio102509$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// If the service is already bound, the now-playing display is refreshed from it at once.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding, so this
		// request never overlaps one in flight.
		if (playlistExpandable && !Radio102509_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		if (bound) {
			unbindService(radioServiceConnection);
			bound = false;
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
		
		// Dropping these view references makes the next use look them up again; a null
		// trackTitleText also lets updateNowPlaying rewrite the title.
		trackTitleText = null;
		seekBar = null;
		
		// This also clears any deferred spinner request.
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid and that the item is not a live stream, plus telephony when the type is a ringtone.
	 * It then starts SetRingtoneService with the item, the folder and the type. Each failed check
	 * shows a toast instead.
	 */
	private void setRingtone(int trackIndex, final int type) {
		boolean mountedReadWrite = false;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mountedReadWrite = true;
		}

		if (mountedReadWrite) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String message;
						message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						boolean hasTelephony = this.hasTelephony();
						
						if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
	
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
							
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message;
			
			message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other type throws
	 * IllegalArgumentException, so callers must pass one of these three.
	 */
	private String getRingtoneTypeName(int type) {
		final StringBuilder builder = new StringBuilder();
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
		{
			builder.append(getString(R.string.ringtone));
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION:
		{
			builder.append(getString(R.string.notification_sound));
			break;
		}
		case RingtoneManager.TYPE_ALARM:
		{
			builder.append(getString(R.string.alarm_sound));
			break;
		}
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return builder.toString();
	}
	
	/**
	 * Looks up the time view lazily and does nothing if the layout has none.
	 */
	void setTimeText(String text) {
		if (timeCurrentText == null) {
			timeCurrentText = (TextView) findViewById(R.id.time_current);
		}
		
		if (timeCurrentText != null) {
			timeCurrentText.setText(text);
		}
	}
	
	/**
	 * Asks the manager to load the JSON playlist, passing maxAge in milliseconds. The manager
	 * replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
	 * Radio102509$PlaylistManagerReceiver handles.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.LOAD", null, this, Radio102509_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102509_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	void playTrack(int trackIndex) {
		if (playlist != null) {
			// The index is set first, so the playlist handed to the service already points at the
			// chosen track.
			playlist.setCurrentIndex(trackIndex);
		}

		Object item = null;
		ListAdapter adapter;
		adapter = getListAdapter();
		
		// This needs a list adapter to be set, which refreshList does; the adapter is queried with
		// the playlist index.
		item = adapter.getItem(trackIndex);
		
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
				startService(playIntent);

				// Clearing the title view makes the next updateNowPlaying rewrite the title for
				// the new track.
				trackTitleText = null;

				// When the service is not bound, the play intent is also used to bind it;
				// otherwise the display is refreshed at once.
				if (!bound) {
					bindRequested = true;
					
					bindService(playIntent, radioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	void setTrackTitle(String text) {
		// statusText is recorded even when no title view exists, so the saved state still carries
		// the text.
		statusText = text;
		
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleText != null) {
			trackTitleText.setText(text);
		}
	}
	
	// Whether a cached copy of the given track exists on disk
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	// Hands the given playlist to the audio service, keeping the service's current track when it plays the same tracks
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				
				// When the service already holds the same instance, the index matching is skipped
				// and only the playback state is copied.
				if (oldPlaylist != newPlaylist) {
					if (!oldPlaylist.matches(newPlaylist)) {
						// Another playlist is playing; leave it alone
						return;
					}
					
					// The old index is kept only if the item at it is the service's current item.
					// Otherwise, the service's current item is looked up in the new list, first as
					// an item and then by URI. For example, if old index 3 no longer holds the
					// playing item and the new list has it at 5, the index becomes 5. If both
					// lookups fail, the new list's index is left unchanged.
					int currentTrack = oldPlaylist.getCurrentIndex();
					
					if (currentTrack != -1) {
						if (!AudioItem.isSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
							currentTrack = -1;
						}
					}
					
					if (currentTrack == -1) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrack = newPlaylist.indexOf(item);
							
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(item.getUri());
							}
						}
					}
					
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			// This is also reached when the service had no playlist, in which case the new list is
			// handed over without matching.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio102509_PlaylistManager.class);
		Playlist expandingPlaylist;
		
		PlaylistExpander expander;
		expander = new PlaylistExpander(this);
		// Builds a named, trackless playlist with the current shuffle mode and repeat OFF, and
		// publishes it as the shared playlist. The manager fills it from the resource arrays named
		// in the extras and saves it afterwards; the result comes back as PLAYLIST_EXPANDED.
		expandingPlaylist = expander.setName("Radio102509/radio_playlist_476806_491009_102509").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		
		if (expandingPlaylist != null) {
			Radio102509_PlaylistManager.setSharedPlaylist(expandingPlaylist);
			
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102509_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102509_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102509_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102509_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102509_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the playlist cannot be built, a toast is shown and the current list is redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The mode comes from this activity's playlist first, then from the service's, and defaults to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		
		return playlistMode;
	}

	private void savePlaybackPosition() {
		int position;
		int top;
		// The first visible row and its top pixel offset are stored for refreshList's
		// setSelectionFromTop. For example, row 7 scrolled 12 px above the top is stored as
		// listIndex 7 and listTop -12, and an empty list stores top 0.
		position = getListView().getFirstVisiblePosition();
		
		View firstChild = getListView().getChildAt(0);
		if (firstChild == null) {
			top = 0;
		} else {
			top = firstChild.getTop();
		}
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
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
	 * True when the service's playlist matches this activity's playlist, whether or not audio is
	 * actually playing; false while either one is null.
	 */
	final boolean isPlayingPlaylist() {
		boolean tempPlaying = false;
		
		if (audioService != null && playlist != null) {
			Playlist playingPlaylist = audioService.getPlaylist();
				
			tempPlaying = playlist.matches(playingPlaylist);
		}
		
		return tempPlaying;
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing is true and the service holds this list; in
		// every other case the play button shows.
		boolean playingPlaylist = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Applies the mode to this activity's playlist and to the service's playlist and stores it
	 * under PLAYLIST_MODE. A toast appears only for non-empty text, and the menu paths pass null.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String text) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist playingPlaylist;
		if (audioService != null) {
			playingPlaylist = audioService.getPlaylist();
		} else {
			playingPlaylist = null;
		}
		
		if (playingPlaylist != null) {
			playingPlaylist.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Sets the repeat mode through the service, then on this activity's playlist, and stores it
	 * under REPEAT_MODE. A toast appears only for non-empty text.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}
	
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

	private boolean hasTelephony() {
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager also counts as having telephony; only a reported
		// PHONE_TYPE_NONE returns false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The share text is chosen in order: the service's now-playing text (unless it equals
	 * no_track), followed by the URI when the item shows it; then the label of the playlist's
	 * current item; and finally listening_to with the title from MenuHelper.
	 */
	private Intent createShareIntent() {
		String message = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (message.length() > 0) {
						message = message + " ";
					}
					
					message = message + item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (message.length() == 0) {
			message = getString(R.string.listening_to, MenuHelper.getTitle(this, ringtoneMenuIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}

	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the PlaylistAdapter with the radio row layout; later calls
			// swap the playlist into the existing adapter, which must therefore be a
			// PlaylistAdapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102509);
				
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll position written by savePlaybackPosition, defaulting to row 0 at
			// offset 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index;
				int top;

				index = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}

			if (syncPending && playlist != null && audioService != null) {
				boolean alreadyPlaying = playlist.matches(audioService.getPlaylist());
				
				// The && binds tighter than ||, so an idle service starts track 0 even when it
				// already holds this list, while a paused service starts it only when it holds
				// another list. The flag is then cleared so this happens at most once.
				if (audioService.isIdle() || audioService.isPaused() && !alreadyPlaying) {
					playTrack(0);
				}
				
				syncPending = false;
			}
		}
	}

	/**
	 * If the refresh item does not exist yet, the request is only recorded, to be shown by
	 * onCreateOptionsMenu.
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
	 * Clears the deferred request too, so a later menu creation does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		startProgressWhenReady = false;
	}
	
	/**
	 * Acts only while the service plays this list. The title is set only when the title view has
	 * not been looked up yet. A position of -1 shows "0:00". While the service is playing,
	 * timerRunnable is posted on the time view after 1000 ms; setTimeText has just tried to find
	 * that view.
	 */
	final void updateNowPlaying() {
		int current = -1;
		
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				current = audioService.getPosition();
				if (current != -1) {
					setTimeText(TimeFormatter.format(current));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (timeCurrentText != null) {
						// Start the position timer
						timeCurrentText.postDelayed(timerRunnable, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is published as the shared playlist before SAVE starts, so the manager finds
	 * it; the manager answers with PLAYLIST_SAVED or ERROR.
	 */
	final void savePlaylist() {
		Intent intent;
		intent = new Intent("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.SAVE", null, this, Radio102509_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102509_playlist.json");
		Radio102509_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent);
	}
}
