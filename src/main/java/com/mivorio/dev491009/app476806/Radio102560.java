/*
 * Shows a radio playlist in a list, with play, pause and stop controls, and drives a bound audio
 * service. onCreate builds the UI. It then either asks the playlist manager service to load a
 * stored playlist or, when the tracks need no expansion, builds the playlist directly from
 * resource arrays. onStart binds the audio service and registers three receivers that report back;
 * onStop unbinds, unregisters and saves. User actions reach the service through startService
 * intents, and mode changes go to both playlists and to shared preferences. The package-visible
 * fields form state shared with the receivers, connections and runnables.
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

public class Radio102560 extends SherlockListActivity implements View.OnClickListener {
	private static boolean autoRefreshEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fills it from MenuHelper only while it is still -1.
	 */
	int styleId = -1;
	AudioCacheService audioCacheService;
	/**
	 * True while the track info dialog is shown; it survives recreation through the instance state
	 * bundle.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	TrackInfoTask trackInfoTask;
	/**
	 * Track whose info is being fetched. It is set before dialog 3 opens and saved in the instance
	 * state, so a recreated activity knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	private MenuItem refreshMenuItem;
	private Radio102560$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable savedListState;
	PlaylistLoader pendingPlaylistTask;
	/**
	 * When true, the next refreshList that sees both a playlist and a service may start track 0,
	 * then clears the flag.
	 */
	boolean pendingListRestore;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show refresh progress made before the menu item existed, so
	 * onCreateOptionsMenu can honour it later.
	 */
	private boolean progressWhenReady;
	private boolean playlistExpandable;
	/**
	 * Added to list positions to turn them into playlist indices.
	 */
	private int listOffset;
	PlayerType playerType=PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Stops onStart from issuing a second bindService while one is pending; onStop resets it
	 * together with serviceBound.
	 */
	private boolean bindingStarted = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries of the context menu and
	 * the share action in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	AudioService audioService;
	private Radio102560$AudioServiceReceiver audioServiceReceiver;
	boolean blinkVisible=false;
	boolean serviceReady;
	/**
	 * Created on the thread that builds the activity; onPrepareDialog posts track-info reset and
	 * error runnables to it so they run after preparation returns.
	 */
	private final Handler handler=new Handler();
	private Radio102560$SetRingtoneReceiver setRingtoneReceiver;
	private int displayRotation = -1;
	private ServiceConnection playerConnection=new Radio102560PlaybackConnection(this);

	private ServiceConnection cacheConnection=new Radio102560CacheConnection(this);

	Playlist playlist;
	TextView currentTimeView;
	/**
	 * The ticker runs the activity's blink runnable. The Paused broadcast starts it, and the other
	 * playback states stop it.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Radio102560BlinkRunnable(this));
	SeekBar seekBar;
	private ImageButton playButton, pauseButton, stopButton;
	private TextView trackTitleView;
	private ImageView albumArtView;
	/**
	 * Mirrors the last title passed to setTrackTitle; the receivers compare it with the no-track
	 * placeholder.
	 */
	String statusText;
	private Radio102560CacheSyncTask loadTask;
	/**
	 * Posted one second after updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new Radio102560ProgressUpdater(this);
	@Override protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), styleId);

		// The default play mode is re-read from preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binding happens only once per start cycle; onStop unbinds and clears both flags so the
		// next start binds again.
		if (!serviceBound && !bindingStarted) {
			bindingStarted = true;
			Intent intent=new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent,
					playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created only when its field is null, and onStop nulls them, so every
		// start registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102560$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio102560$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio102560$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Called last; if the service is not connected yet, audioService is null and this does
		// nothing.
		updateNowPlaying();
	}

	final void updateNowPlaying() {
		// Acts only while the service is playing this playlist.
		if ((audioService != null )&& (isPlayingThisPlaylist())) {
			if (audioService.hasCurrentTrack()) {
				// The title is refreshed only when the view field is null, for example after
				// playTrack clears it or onStop drops it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int nowPlayingPosition = audioService.getPosition();
				// A position of -1 means the service has none, so the time shows "0:00".
				if (nowPlayingPosition!=-1) {
					setTimeText(TimeFormatter.format(nowPlayingPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView!=null) {
						// Schedules positionUpdater one second ahead, and only while the service
						// reports it is playing.
						currentTimeView.postDelayed(positionUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void setTimeText(String timeString) {
		// Looked up lazily; if the layout has no such view, the call does nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}
	void setTrackTitle(String title) {
		// The text is stored even when no view exists, so onSaveInstanceState can still save it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void updatePlayPauseButtons(boolean show) {
		// Pause shows only when asked and when the service plays this playlist; otherwise play
		// shows. For example, show=true while the service plays another playlist still leaves play
		// visible.
		boolean playing = show && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the playlist into the existing
			// adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio102560));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Restores the scroll position that saveListState wrote, defaulting to the top row
				// with offset 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// The flag is cleared only once both a playlist and a service exist, so the restore
			// waits for the service connection. When the service is idle, track 0 starts playing.
			if (pendingListRestore) {
				if ((playlist != null) && (audioService != null)) {
					boolean playing;

					playing = playlist.matches(audioService.getPlaylist());
					if (audioService.isIdle() || (audioService.isIdle() && !playing)) {
						playTrack(0);
					}
					pendingListRestore = false;
				}
			}
		}
	}
	void playTrack(int position) {
		if (playlist != null) {
			// The index is set before the service receives the playlist, so the service sees the
			// chosen track as current.
			playlist.setCurrentIndex(position);
		}
		// Position doubles as the adapter position, so the list and playlist have to share
		// indices.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-resume is disabled before the explicit play request is sent.
				audioService.setAutoResume(false);
				Intent intent=new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so the next updateNowPlaying looks up the view again and rewrites the
				// title.
				trackTitleView = null;
				// When not yet bound, the same play intent is also used to bind; otherwise the
				// display updates at once.
				if (!serviceBound) {
					bindingStarted = true;
					bindService(intent,	playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	// Whether the cache service holds a local copy of the given track
	boolean isCached(String uri) {
		// Null or empty URIs count as not cached; otherwise the result depends on whether the file
		// at the cache service's path exists.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	@Override public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// The track info task is cancelled, and the service and album art references are dropped,
		// so the destroyed activity lets go of them.
		if (trackInfoTask!=null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only expandable playlists are saved here, and not while the manager reports it is saving
		// or expanding.
		if (playlistExpandable && !Radio102560_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancels any running cache sync.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingStarted = false;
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

		// Cached views are dropped so the lookups repeat after a restart; hideRefreshProgress also
		// clears the pending-progress flag.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.action.SAVE", null, this, Radio102560_PlaylistManager.class);
		// Only the file name travels in the intent; the playlist itself goes through the manager's
		// static holder.
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102560_playlist.json");
		// This has to come before startService so the manager finds the playlist when it handles
		// SAVE.
		Radio102560_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	final boolean isPlayingThisPlaylist() {
		// False when either the service or the playlist is missing.
		boolean playingThisPlaylist = (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
		return playingThisPlaylist;
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// The mode goes to the service, the activity's playlist and preferences, under REPEAT_MODE
		// by enum name; commit writes synchronously.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		// Null or empty messages skip the toast, which is how the options menu sets modes
		// silently.
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// A single Toast is reused, so a new message replaces the previous text instead of
			// queuing a second toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setAsSound(final int position, final int type) {
		String folderState = Environment.getExternalStorageState();
		// Each check has its own error toast: mounted external storage, then a playlist, then a
		// valid index, then not a live stream, then phone service for ringtones.
		if (Environment.MEDIA_MOUNTED.equals(folderState)) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist's folder and the sound type are handed to
						// SetRingtoneService, whose result arrives through setRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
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

	private String getTypeLabel(int type) {
		String soundType;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			soundType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundType = getString(R.string.alarm_sound);
			break;
		default:
			// Any type other than the three RingtoneManager constants throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundType;
	}

	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives
		// false.
		boolean hasPhoneService = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasPhoneService;
	}

	@Override public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over first, so the service plays from this playlist
					// at its current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent=new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {
				// If the service plays this playlist, the move goes to the service. Otherwise only
				// the local playlist's cursor moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; any other mode switches to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS to OFF; without a playlist it
				// starts at OFF, so the first tap sets ONE_TRACK.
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

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// The activity's playlist takes priority, then the service, and SEQUENTIAL when
			// neither exists.
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		// The mode is applied to both the activity's playlist and the service's playlist, which
		// may be the same object, and persisted under PLAYLIST_MODE.
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	@Override protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfiguration = false;
	}

	private void saveListState() {
		// Records the first visible row and its pixel offset; an empty list stores offset 0.
		int index = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload on restart. EXPANDED re-expands, SAVED loads with a
		// maximum age of 24*60*60*1000 = 86,400,000 ms, one day, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102560_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
			}
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102560_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		// Builds a named playlist shell with the current mode and repeat off; the manager fills
		// its tracks from the resource arrays passed below.
		Playlist newPlaylist = playlistExpander.setName("Radio102560/radio_playlist_476806_491009_102560").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio102560_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102560_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102560_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102560_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102560_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102560_playlist.json");
			// Asks the manager to store the result after expanding, which is why loadNewPlaylist
			// saves only loaded playlists.
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is redrawn with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	private void loadPlaylist(long ageMillis) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.action.LOAD", null, this, Radio102560_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102560_playlist.json");
		// onCreate passes 0 when restoring a track-info state and one day otherwise; onRestart
		// always passes one day.
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
		startService(intent);
	}

	private Intent buildShareIntent() {
		String whatUserIsListeningTo = "";
		// The service's track is used whenever it has one, even if it plays another playlist. The
		// title is skipped if it is the placeholder, and the URI is appended when the item shows
		// it.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				whatUserIsListeningTo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (whatUserIsListeningTo.length() > 0) {
					whatUserIsListeningTo = whatUserIsListeningTo + " ";
				}
				whatUserIsListeningTo = whatUserIsListeningTo + item.getUri();
			}
		} else if (playlist != null) {
			// With no service track, the playlist's current item is described; index -1 leaves the
			// text empty.
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				AudioItem item = playlist.getCurrentItem();
				whatUserIsListeningTo = describeTrack(item);
			}
		}

		// An empty result falls back to "listening to" plus the app title.
		if (whatUserIsListeningTo.length() == 0) {
			whatUserIsListeningTo = getString(R.string.listening_to, MenuHelper.getTitle(this, styleId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, whatUserIsListeningTo);
		return intent;
	}

	private String describeTrack(AudioItem item) {
		String whatUserIsListeningTo = "";
		if (item != null) {
			whatUserIsListeningTo = item.getTitle();
			// For example, title "Song", album "LP", no artist and year "1999" give "Song (LP,
			// 1999)". With no album, year or artist, no parentheses are added.
			if ((whatUserIsListeningTo != null) && (whatUserIsListeningTo.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					whatUserIsListeningTo += " (";
					if (hasAlbum) {
						whatUserIsListeningTo += album;
						if (hasArtist) {
							whatUserIsListeningTo += ", " + artist;
						}
						if (hasYear) {
							whatUserIsListeningTo += ", " + year;
						}
					} else if (hasArtist) {
						whatUserIsListeningTo += artist;
						if (hasYear) {
							whatUserIsListeningTo += ", " + year;
						}
					} else if (hasYear) {
						whatUserIsListeningTo += year;
					}
					whatUserIsListeningTo += ")";
				}
				if (item.showsUri()) {
					if (whatUserIsListeningTo.length() > 0) {
						whatUserIsListeningTo = whatUserIsListeningTo + " ";
					}
					whatUserIsListeningTo = whatUserIsListeningTo + item.getUri();
				}
			} else {
				// Without a title, the URI stands in, or "" if there is none.
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					whatUserIsListeningTo = item.getUri();
				} else {
					whatUserIsListeningTo = "";
				}
			}
		}
		// Always wrapped in the listening_to format, even an empty description.
		whatUserIsListeningTo = getString(R.string.listening_to, whatUserIsListeningTo);
		return whatUserIsListeningTo;
	}

	@Override public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override protected void onResume() {
		super.onResume();
		// Saved list state is applied once and then cleared, so later resumes keep the live scroll
		// position.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		savedListState = savedState.getParcelable("listState");
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so onResume can reapply it if the activity is resumed without
		// being recreated.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem!=null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the track info dialog is shown.
		if (showingTrackInfo) {
			if (trackInfoView!=null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView!=null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own id instead of taking one from
			// the stub.
			musicControls.setInflatedId(-1);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the colour string cannot be parsed, the title keeps its default
						// colour.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text colour
					}
				}
			}
		}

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

		if (styleId==-1) {
			styleId = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this,
					"button_grid"));
			MenuHelper.applyTheme(this, actionBar, styleId);
		}
		ListView listView = getListView();

		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean startedFromBackground = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A recreation that has a track info fetch pending or its dialog shown counts as
			// started from background, and then the playlist loads with age 0.
			startedFromBackground = (pendingTrackItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText!=null) {
				// Restores the title text saved by onSaveInstanceState.
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingListRestore = false;
		// When the manager is idle, expandable playlists are loaded from storage and others are
		// built at once from four resource arrays. When it is busy, its running operation is left
		// to finish and report back through playlistManagerReceiver.
		if (!Radio102560_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102560_track_types, R.array.Radio102560_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !startedFromBackground ? (24*60*60*1000) : 0L);
			} else {
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				PlaylistMode playlistMode = getPlaylistMode();
				playlist = playlistExpander.setName("Radio102560/radio_playlist_476806_491009_102560")
						.setTracks(this,
								R.array.Radio102560_track_files,
								R.array.Radio102560_track_titles,
								R.array.Radio102560_track_descriptions,
								R.array.Radio102560_track_types)
								.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(playlistMode)
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// On a fresh start expandability is computed again; a recreated activity keeps the
			// value restored from its bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio102560_track_types,
						R.array.Radio102560_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If an expansion is running, the refresh spinner appears, or is deferred until the
			// menu exists.
			if (Radio102560_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the list position, and onContextItemSelected adds listOffset back to
		// find the playlist index.
		int itemIndex = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(itemIndex)) {
			AudioItem item = playlist.getItem(itemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry appears only when an item exists at that index; the sound
				// and share entries depend on the feature flags.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires phone service, just as setAsSound does.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int index = item.getItemId();

		// An id of -1 goes straight to super; otherwise the group id selects the action and ends
		// as handled, except for unknown groups.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// The flags are checked again, since the menu was built with their earlier values.
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Shares the chosen item's description instead of the current track's.
							String whatUserIsListeningTo = describeTrack(audioItem);
							if (whatUserIsListeningTo.length() == 0) {
								whatUserIsListeningTo = getString(R.string.listening_to, MenuHelper.getTitle(this, styleId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, whatUserIsListeningTo);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// onPrepareDialog for id 3 starts the info fetch from this pending item.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getType().isLiveStream()) {
								// A bound cache service is called directly; otherwise a DOWNLOAD
								// intent starts the cache service. This group autoplays, while
								// group 12 passes false for both.
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent service = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									service.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
									service.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
									startService(service);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent service = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									service.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
									service.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
									startService(service);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.matches(audioService.getPlaylist())) {
							// Pause and stop act only when the chosen index is the current track
							// of the playlist the service holds.
							if (playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
							}
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.matches(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
							}
						}
					}
				}
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean changed=false;
					// For the service's current track, the service position is reset and the
					// cached progress set to 0. For other tracks, only the cached progress is
					// reset, and only with a bound cache service.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService!=null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
						}
						changed = true;
					} else if (audioCacheService!=null) {
						audioCacheService.setProgress(playlist.getUriAt(index), 0);
						changed = true;
					}
					// The list is redrawn only when something was reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)Radio102560.this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deletes through the bound cache service, or through a DELETE intent
							// when it is not bound.
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent service = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							startService(service);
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

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indices are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so the item is also passed on to MenuHelper
			// and super.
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
		case R.id.refresh:
			// List state is saved first, so refreshList can restore the scroll position after the
			// playlist is rebuilt.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
		}

		// Unhandled items go to MenuHelper first, then to super.
		return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is removed unless shareMenuEnabled; when kept, its provider receives the
		// intent built now, at menu creation.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a progress request made
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private void showRefreshProgress() {
		// Without the menu item, the request is remembered in progressWhenReady until
		// onCreateOptionsMenu runs.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag stops a later menu creation from showing the spinner again.
		progressWhenReady = false;
	}

	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog=DialogFactory.create(this);
			break;
		case 3:
			// Dialog 3 is an indeterminate progress dialog shown while track info is fetched; its
			// cancel listener stops the fetch.
			ProgressDialog progressDialog=new ProgressDialog(this);
			dialog=progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio102560TrackInfoCancelListener(this));
			break;
		case 2:
			// The inflated view is kept in a field so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog=new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio102560DialogClickListener(this))
					.setOnCancelListener(new Radio102560DialogCancelListener(this))
					.create();
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// The fields are filled only while showingTrackInfo is set. An empty title shows the
			// no-title text, and each other empty field hides its heading, divider line and text.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView text;
					text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text!=null) {
						if (trackInfoTitle==null || trackInfoTitle.length()==0) {
							text.setText(getString(R.string.track_has_no_title));
						} else {
							text.setText(trackInfoTitle);
						}
					}
					View heading, line;
					heading = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist==null || trackInfoArtist.length()==0) {
						if (heading!=null) {
							heading.setVisibility(View.GONE);
						}
						if (line!=null) {
							line.setVisibility(View.GONE);
						}
						if (text!=null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (heading!=null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line!=null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text!=null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum==null || trackInfoAlbum.length()==0) {
						if (heading!=null) {
							heading.setVisibility(View.GONE);
						}
						if (line!=null) {
							line.setVisibility(View.GONE);
						}
						if (text!=null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (heading!=null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line!=null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text!=null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear==null || trackInfoYear.length()==0) {
						if (heading!=null) {
							heading.setVisibility(View.GONE);
						}
						if (line!=null) {
							line.setVisibility(View.GONE);
						}
						if (text!=null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (heading!=null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line!=null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text!=null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast==null || trackInfoShoutcast.length()==0) {
						if (heading!=null) {
							heading.setVisibility(View.GONE);
						}
						if (line!=null) {
							line.setVisibility(View.GONE);
						}
						if (text!=null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (heading!=null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line!=null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text!=null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription==null || trackInfoDescription.length()==0) {
						if (heading!=null) {
							heading.setVisibility(View.GONE);
						}
						if (line!=null) {
							line.setVisibility(View.GONE);
						}
						if (text!=null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (heading!=null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line!=null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text!=null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView!=null) {
								// Posted so the saved scroll offset is applied after the dialog
								// has been laid out.
								scrollView.post(new Radio102560ScrollRunnable(this, scrollView));
							}
						}
					}
				}
			}
			break;
		case 3:
			AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams are queried remotely by URI, assets through a file descriptor and
				// other tracks as files by URI.
				if (item.getType().isLiveStream()) {
					pendingTrackItem = item;
					Radio102560MetadataListener listener = new Radio102560MetadataListener(this, item);
					trackInfoTask = new RemoteInfoTask(listener);
					((RemoteInfoTask)trackInfoTask).execute(item.getUri());
				} else {
					pendingTrackItem = item;
					Radio102560TrackInfoListener listener = new Radio102560TrackInfoListener(this, item);
					if (item.isAsset()) {
						trackInfoTask = new AssetInfoTask(listener);
						try {
							String path = item.getUri();
							// The asset path is prefixed with the playlist folder when there is
							// one; for example, folder "music" and URI "a.mp3" give "music/a.mp3".
							String dir = (playlist != null) ? playlist.getFolder() : null;
							if ((dir != null) && !"".equals(dir)) {
								path = dir + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							((AssetInfoTask)trackInfoTask).execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and a reset is posted to run after this method returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler!=null) {
								handler.post(new Radio102560ResetTrackInfo(this, item));
							}
						}
					} else {
						trackInfoTask = new FileInfoTask(listener);
						((FileInfoTask)trackInfoTask).execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead of starting a task.
				if (handler!=null) {
					handler.post(new Radio102560TrackInfoError(this));
				}
			}
		}
	}

	@Override protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
