/*
 * Radio list screen that plays a bundled or expanded playlist through a bound audio service and
 * mirrors its state in play/pause buttons, a title, elapsed time and a seek bar. onStart binds the
 * audio service and registers three broadcast receivers; onStop saves the playlist, unbinds and
 * unregisters them, so broadcast-driven UI updates only arrive between those calls. Playlist
 * loading and expansion run in a playlist manager service whose results come back through the
 * playlist receiver, which replaces the playlist field and synchronises it into the audio service.
 * List clicks, buttons and menus become start-service intents for the audio, cache, ringtone and
 * playlist manager services. List position, track-info dialog contents and refresh flags are saved
 * to preferences and the instance bundle so a recreated activity can restore them.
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

public class Radio102533 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Set when refresh progress was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then shows the progress.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable on the track arrays; gates loading on create, saving on stop
	 * and reloading on restart.
	 */
	private boolean playlistExpandable;
	/**
	 * Shared with the receivers, which replace it after a load or expansion; may be null until
	 * then.
	 */
	Playlist playlist;
	/**
	 * Added to list and context-menu positions to turn them into playlist indices.
	 */
	private int positionOffset;
	/**
	 * When true, the next refreshList starts track 0 if the service is idle or busy with another
	 * playlist, then clears the flag.
	 */
	boolean needsPlaylistSync;

	private final Handler handler = new Handler();

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fetches the theme id once.
	 */
	int themeId = -1;
	private static boolean showHints = true;

	/**
	 * These flags gate which context-menu entries are added and acted on; shareAvailable also
	 * decides whether the options menu keeps its share item.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareAvailable = false;
	/**
	 * List view state taken from the saved bundle and applied once in onResume, then cleared.
	 */
	private Parcelable listState;

	private int displayRotation = -1;
	
	// Audio service
	PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * Checked for null before almost every use; onDestroy clears it.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set before bindService so a second onStart does not bind again while a bind is pending;
	 * onStop resets it with serviceBound.
	 */
	private boolean bindRequested = false;
	private ServiceConnection audioConnection = new AltAudioServiceConnection(this);
	private Radio102533$AudioServiceReceiver audioServiceReceiver;
	private Radio102533$SetRingtoneReceiver ringtoneReceiver;
	private Radio102533$PlaylistManagerReceiver playlistReceiver;
	boolean cacheReady;
	/**
	 * When null, downloads and deletions fall back to start-service intents for the cache service.
	 */
	AudioCacheService audioCacheService;	

	private View trackInfoView;
	private Toast toast = null;

	// Player views
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private TextView trackTitleView;
	/**
	 * Views in this group are looked up lazily on first use; onStop nulls trackTitleView and
	 * seekBar so they are found again after a restart.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing; compared with the
	 * no-track string and saved in the bundle.
	 */
	String statusText;
	private ImageView backgroundView;
	boolean seeking = false;
	/**
	 * Flips on each run of the progress ticker while paused, so the elapsed time blinks.
	 */
	boolean blinkVisible;

	PlaylistLoader imageLoader;
	
	private AsyncTask<?, ?, ?> pendingTask;

	/**
	 * Running track-info loader; onDestroy cancels it.
	 */
	TrackInfoTask loadTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Its blink runnable runs while playback is paused; startTimeBlinking and stopTimeBlinking
	 * drive it.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new AltBlinkRunnable(this));

	/**
	 * Posted one second ahead by updatePlaybackUi while audio is playing.
	 */
	Runnable positionUpdater = new AltProgressUpdater3(this);

	private ServiceConnection cacheConnection = new AltCacheServiceConnection2(this);
	
	/**
	 * Returns false only when a telephony manager exists and reports PHONE_TYPE_NONE. A missing
	 * telephony service is treated as having a phone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null
				&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			return false;
		return true;
	}

	/**
	 * Formats an item as title, then any non-empty album, artist and year in parentheses, then the
	 * URI if the item shows it. For example, title "Song", no album, artist "X" and year "1999"
	 * gives "Song (X, 1999)". With no title, only the URI is used. The text is always wrapped in
	 * the listening-to string, even for a null item.
	 */
	private String describeItem(AudioItem item) {
		StringBuilder builder = new StringBuilder();
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				builder.append(title);
				String album = item.getAlbum();
				String genre = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasGenre || hasYear) {
					builder.append(" (");
					if (hasAlbum) {
						builder.append(album);
						if (hasGenre)
							builder.append(", ").append(genre);
						if (hasYear)
							builder.append(", ").append(year);
					} else if (hasGenre) {
						builder.append(genre);
						if (hasYear)
							builder.append(", ").append(year);
					} else if (hasYear) {
						builder.append(year);
					}
					builder.append(")");
				}
				if (item.showsUri()) {
					if (builder.length() > 0)
						builder.append(" ");
					builder.append(item.getUri());
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0)
					builder.append(item.getUri());
			}
		}
		return getString(R.string.listening_to, builder.toString());
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Checks run in order: external storage mounted, valid index, not a live stream, phone present
	 * for ringtones. Only then is the item, playlist folder and sound type sent to the ringtone
	 * service. Each failed check shows its own long toast. An out-of-range position leaves item
	 * null and reports that the item could not be read.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;
		if (playlist != null) {
			if (playlist.isValidIndex(position))
				item = playlist.getItem(position);
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
									getSoundTypeName(type)),
									Toast.LENGTH_LONG).show();
				} else if (!hasPhoneService()
						&& type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * maxAge is in milliseconds. The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, which the playlist receiver handles.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.LOAD", null, this,
				Radio102533_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102533_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Requires a list adapter to be set, since the item is read from it. The play intent carries
	 * the track index. If the service is not bound yet, the same intent is used to bind; otherwise
	 * the UI is updated at once.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so the next title update finds the view again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Creates the adapter on first use, otherwise swaps its playlist. It then restores the saved
	 * scroll position, which defaults to index 0 with offset 0, and runs any pending playlist
	 * sync.
	 */
	void refreshList(ListView listView) {
		if (listView == null)
			return;

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio102533));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Load the last best known state
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int index = preferences.getInt("listIndex", 0);
			int top = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// Sync the playlist if required
		if (needsPlaylistSync && playlist != null && audioService != null) {
			boolean playingThisPlaylist = playlist.matches(audioService
					.getPlaylist());
			// For example, a service that is active on another radio playlist is switched to track
			// 0 of this one, while a service already playing this playlist is left alone.
			if ((audioService.isIdle())
					|| (audioService.isActive() && !playingThisPlaylist)) {
				playTrack(0);
			}
			needsPlaylistSync = false;
		}
	}

	// Adopts the given playlist in the service, keeping the service's current track selected
	void synchronizePlaylists(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before the identity and match checks below.
				Playlist.checkState();
				if (servicePlaylist != newPlaylist) {
					// A different playlist that does not match the service's is not adopted; the
					// method returns before handing it to the service.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// If the service's current index is unset or points at another item than the
					// one actually playing, the playing item is looked up in the new playlist,
					// first by identity and then by URI. For example, index 3 that no longer
					// matches becomes whatever index the playing item's URI has in the new list,
					// or -1 if it is absent.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Runs also when both playlists are the same object, so the playlist always
				// carries the service's playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only when the cache service is set, the URI is non-empty and a file already exists at
	 * the cache path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Share text comes from the first available of these: the service's now-playing text plus the
	 * URI if shown, the playlist's current item, or the app title. For example, with the service
	 * playing "Song" and a URI shown, the text is the listening-to string for "Song", a space,
	 * then the URI.
	 */
	private Intent createShareIntent() {
		String extraText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0
					&& !track.equals(getString(R.string.no_track)))
				extraText = getString(R.string.listening_to, track);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (extraText.length() > 0)
					extraText += " ";
				extraText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			extraText = describeItem(playlist.getCurrentItem());
		}

		if (extraText.length() == 0)
			extraText = getString(R.string.listening_to,
					MenuHelper.getTitle(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, extraText);
		return intent;
	}


	/**
	 * Applies the mode to both the activity's playlist and the service's playlist and persists its
	 * name under PLAYLIST_MODE in the shared preferences file. A toast appears only for a
	 * non-empty message; menu callers pass null.
	 */
	private void applyShuffleMode(PlaylistMode shuffleMode,
			String message) {
		if (playlist != null)
			playlist.setPlaylistMode(shuffleMode);
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(shuffleMode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Same pattern as applyShuffleMode, but the repeat mode goes to the service directly and is
	 * stored under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses a single Toast, so quick successive messages replace each other instead of queueing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(Radio102533.this, "",
						Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown only when playing and the service holds this playlist; in every other case
	 * play is shown.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean thisPlaylist = playing && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(thisPlaylist ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(thisPlaylist ? View.VISIBLE : View.GONE);
	}

	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	void setCurrentTime(String timeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * Does nothing until the time view has been found. It restores visibility because blinking can
	 * leave the time hidden.
	 */
	void stopTimeBlinking() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (progressTimer != null)
			progressTimer.start();
	}

	void resetPosition() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Builds a named playlist shell and publishes it as the manager's current playlist. It then
	 * asks the manager to expand it from the four track resource arrays and save it.
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING later hides the progress. If the builder returns null,
	 * the existing list is refreshed instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio102533_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this).setName("Radio102533/radio_playlist_476806_491009_102533")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (expanded != null) {
			Radio102533_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102533_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102533_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio102533_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102533_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
					"Radio102533_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Order of preference: the activity's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * If the menu has not been created yet, the request is deferred through
	 * startProgressWhenReady.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Acts only while the service holds this playlist. A position of -1 shows "0:00". The position
	 * updater is scheduled one second ahead only while audio is actually playing.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is only pushed when the view has not been found yet, for example after
				// playTrack or onStop cleared it.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setCurrentTime(TimeFormatter.format(position));
				else
					setCurrentTime("0:00");
				if (audioService.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(positionUpdater, 1000L);
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published as the manager's current playlist before the SAVE intent is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.SAVE", null, this,
				Radio102533_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102533_playlist.json");
		Radio102533_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its top offset, which refreshList restores with
	 * setSelectionFromTop. For example, row 5 scrolled 12 pixels off the top gives index 5 and top
	 * -12. Player state and current track are stored only when a playlist exists.
	 */
	private void savePlaybackState() {
		// Store the current playback status and position
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist
							.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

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
	 * Play hands the playlist to the service and starts the current index, or 0 without a
	 * playlist, as player type 3. Previous and next go to the service only when it plays this
	 * playlist; otherwise the selection moves locally and the list is redrawn.
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		int viewId = v.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist
						.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass()));

		} else if (viewId == R.id.stop) {
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
		} else if (viewId == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass()));
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		} else if (viewId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this,
						audioService.getClass()));
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
				.show();
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			PlaylistMode shuffleMode = getShuffleMode();
			if (shuffleMode == PlaylistMode.SEQUENTIAL) {
				applyShuffleMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				applyShuffleMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
			// first tap turns on single-track repeat.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (repeatMode) {
			case OFF:
				applyRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				applyRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				applyRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The menu item id holds the list position and the group id selects the action; an id of -1 or
	 * an unknown group falls through to the superclass. Groups 1 to 4 match the entries added in
	 * onCreateContextMenu. Group 6 opens progress dialog 3, which loads track info. Groups 11 and
	 * 12 download with and without autoplay, 13 cancels a download, 14 and 15 play, 16 to 18
	 * pause, stop or rewind, and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int selectedPosition = item.getItemId();
		if (selectedPosition != -1) {
			selectedPosition += positionOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed)
					setAsSound(selectedPosition, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationAllowed)
					setAsSound(selectedPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmAllowed)
					setAsSound(selectedPosition, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);
						if (audioItem != null) {
							String description = describeItem(audioItem);
							if (description.length() == 0)
								description = getString(R.string.listening_to,
										MenuHelper.getTitle(this,
												themeId));
							String body = description;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, body);
						} else {
							Toast
									.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(selectedPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(selectedPosition);
					boolean isMusicStream = (audioItem != null
							&& audioItem.isDownloadable());
					// Downloads need a downloadable item that is not a live stream; a bound cache
					// service is called directly, otherwise a DOWNLOAD intent is sent.
					if (isMusicStream) {
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
				
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(selectedPosition);
					boolean isMusicStream = (audioItem != null
							&& audioItem.isDownloadable());
					if (isMusicStream) {
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
				
			case 13:
				if (playlist != null  && audioCacheService != null) {
					audioItem = playlist.getItem(selectedPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			case 14:
				playTrack(selectedPosition);
				break;
			case 15:
				playTrack(selectedPosition);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist
							.matches(audioService.getPlaylist());
					if (playingThisPlaylist) {
						// Pause and stop act only on the track that is current in the playlist the
						// service is playing.
						boolean isThisTrack = playlist.isCurrentIndex(selectedPosition);
						if (isThisTrack) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist
							.matches(audioService.getPlaylist());
					if (playingThisPlaylist) {
						boolean isThisTrack = playlist.isCurrentIndex(selectedPosition);
						if (isThisTrack) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean resetPlayer = false;
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					// For the current track, the service position is rewound and the cached
					// progress for its URI is set to 0.
					if (playingThisPlaylist && playlist.isCurrentIndex(selectedPosition)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
						}
						resetPlayer = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
							resetPlayer = true;
						}
					}
					if (resetPlayer) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(selectedPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 leaves the inflated controls with their own id.
			vs.setInflatedId(-1);
			View controls = vs.inflate();
			if (controls == null) {
				vs.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView)controls.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// If parsing throws, the title keeps its default colour.
						int trackTitleColour = ColorParser.parse("#bebebe");
						tv.setTextColor(trackTitleColour);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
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
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The colour is an ARGB int: alpha 0x7f, 127 of 255, over grey 0x333333.
			int frostingColour = 0x7f333333;
			frosting.setBackgroundColor(frostingColour);
		}

		boolean restoredTrackInfo = false;
		// Restores the track-info dialog fields, the title and the refresh flags saved by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			restoredTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// If the manager is idle, an expandable playlist is loaded from its saved copy and a fixed
		// one is built straight from the resource arrays. If the manager is still loading or
		// expanding, its result arrives through the playlist receiver instead.
		needsPlaylistSync = false;
		if (!Radio102533_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio102533_track_types, R.array.Radio102533_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				// A saved playlist may be one day old, 24 * 3600000 = 86,400,000 ms. With track
				// info shown or restored, maxAge stays 0.
				if (!showingTrackInfo && !restoredTrackInfo)
					maxAge = 24 * 3600000;
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this).setName("Radio102533/radio_playlist_476806_491009_102533")
						.setTracks(this, R.array.Radio102533_track_files,
								R.array.Radio102533_track_titles,
								R.array.Radio102533_track_descriptions,
								R.array.Radio102533_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// On recreation the bundle already restored these flags, so they are only recomputed
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio102533_track_types, R.array.Radio102533_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio102533_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Each entry stores the list position, not the playlist index, as its item id;
	 * onContextItemSelected adds positionOffset again. The ringtone entry also needs phone
	 * service. Entries are added only for a valid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		AudioItem audioItem = null;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed && hasPhoneService()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed)
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				if (alarmAllowed)
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);

				if (shareAllowed)
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, dialog 2 shows track info and dialog 3 is the progress
	 * shown while info loads. onPrepareDialog fills dialogs 2 and 3 each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			return DialogFactory.create(this);
		}
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new TrackInfoOkListener102533(this))
			.setOnCancelListener(new TrackInfoCancelListener102533(this))
			.create();
		}
		case 3: {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new InfoLoadCancelListener(this));
			return dialog;
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The refresh item is kept only when needRefreshAction is set; a progress request deferred
	 * before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem
						.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info loader and drops the service and item references. The background view's
	 * drawables are also cleared.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService doomedService = audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	// Start audio playback for the selected item
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Positions that give a negative index are not played, but the superclass is still told of
		// the click.
		int trackIndex = position + positionOffset;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			break;
		}
		case R.id.refresh:
			// The list position is saved first, so refreshList can restore it after the expansion
			// replaces the playlist.
			savePlaybackState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			// Marked unhandled so MenuHelper and the superclass still see the item after the mode is
			// applied.
			handled = false;
			applyShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			handled = false;
			applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Without a playlist, the item falls through to MenuHelper and the superclass.
			if (playlist != null)
				applyRepeatMode(RepeatMode.OFF, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService s = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}
		// Short-circuits: MenuHelper and then the superclass are consulted only for items not
		// handled above.
		return handled || MenuHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so the scroll position and track state survive even without a saved
		// bundle.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field's heading, divider line and text are hidden together when the value
		// is empty, and shown when it is present.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				View heading = null;
				View line = null;
				textView = null;

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posted so the saved scroll offset is applied after the dialog has laid
						// out its text.
						if (scrollView != null)
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams load remote info from the URI, assets load through a file
				// descriptor and other items load from their file path. The task is kept in
				// loadTask so onDestroy can cancel it.
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					AltMetadataLoadCallback loadCallback = new AltMetadataLoadCallback(this, item);
					RemoteInfoTask task = new RemoteInfoTask(loadCallback);
					this.loadTask = task;
					task.execute(new String[]{ item.getUri() });
				} else {
					trackInfoItem = item;
					TrackInfoLoadCallback loadCallback = new TrackInfoLoadCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(loadCallback);
						this.loadTask = task;
						try {
							String path = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							// The asset path is prefixed with the playlist folder when one is set.
							// For example, folder "music" and URI "a.mp3" give "music/a.mp3".
							if (dir != null && !"".equals(dir)) {
								path = dir + "/" + path;
							}
							task.execute(new AssetFileDescriptor[]{ getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable102533(this, item));
						}
					} else {
						FileInfoTask task = new FileInfoTask(loadCallback);
						this.loadTask = task;
						task.execute(new String[]{ item.getUri() });
					}
				}
			} else {
				// With no item to describe, a no-info runnable is posted instead.
				if (handler != null)
					handler.post(new NoTrackInfoRunnable(this));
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

		// Reload or re-expand the playlist depending on its last status
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102533_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 3600000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once, then dropped so a later resume does not reuse it.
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

	/**
	 * Saves the list position, the track info dialog state and the playlist
	 * flags so they can be restored when the activity is recreated.
	 * 
	 * @param outState
	 *            bundle that receives the saved state
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state goes both into the field and the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the track info is being shown.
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

		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	// Bind to the service as early as possible
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound && !bindRequested) {
			// Binds with the START action and player type 3.
			bindRequested = true;

			Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, which keeps registrations
		// paired with the unregister calls in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio102533$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102533$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102533$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Synchronize the UI with the current state
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is neither saving nor expanding.
		if (playlistExpandable && !Radio102533_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Clearing both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioConnection);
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

		// The cached views are dropped so they are looked up again, and the refresh progress is
		// cleared before the activity stops.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
