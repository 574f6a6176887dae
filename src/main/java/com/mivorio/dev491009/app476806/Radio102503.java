/*
 * Shows a radio playlist in a list and drives playback through a bound audio service, with a cache
 * service for downloads and a playlist manager service for loading, expanding and saving the
 * playlist as JSON. onCreate either builds the playlist straight from resource arrays or asks the
 * manager to load the saved file. The manager answers with broadcasts that PlaylistManagerReceiver
 * turns into a new audioPlaylist, which is then synced to the audio service and pushed into the
 * list adapter. Playback commands go out as service intents, and AudioServiceReceiver feeds state,
 * position and title broadcasts back into the controls, but only while the service holds this
 * activity's playlist. onStart binds the service and registers receivers, and onStop undoes both,
 * so the two must stay paired.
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
 * The activity is its own click listener; onClick dispatches on view id for the play, pause, stop,
 * prev, next, shuffle and repeat controls.
 */
public class Radio102503 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Package-visible so the nested receivers can update them directly; both are looked up lazily
	 * with findViewById, and onStop drops the seekbar reference so it is found again later.
	 */
	TextView currentTimeView;
	SeekBar seekbar;

	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	/**
	 * Filled from the track info dialog's scroll view in onSaveInstanceState and read back in
	 * onCreate under the same key, so the description keeps its scroll position across recreation.
	 */
	int trackInfoScrollY;
	// Track info retained when screen orientation changes
	String statusText;
	/**
	 * These track info strings are saved and restored under "TrackInfo..." keys, and
	 * onPrepareDialog for dialog 2 builds its sections from them; a null or empty value hides that
	 * section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * While set, onPrepareDialog fills the info dialog, and onCreate passes a max age of 0 to
	 * loadPlaylist instead of one day.
	 */
	boolean showingTrackInfo;

	/**
	 * When true, the next refreshList with both playlist and service present may auto-start track
	 * 0, and then clears the flag so this happens at most once per request.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied to
	 * the ListView once in onResume, then set back to null.
	 */
	private Parcelable savedListState;
	/**
	 * Added to adapter positions in the click and context menu handlers to turn them into playlist
	 * indexes.
	 */
	private int listOffset;
	/**
	 * Starts at -1 as a "not yet set" marker; onCreate fills it from MenuHelper.getThemeId, and it
	 * is passed to MenuHelper for theming and for the fallback share title.
	 */
	int contextMenuIndex = -1;
	/**
	 * Records a request to show the refresh spinner made before the options menu exists;
	 * onCreateOptionsMenu replays it once refreshMenuItem is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh item stays in the options menu; it is only set true when the
	 * playlist is expandable, and it survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Overwritten in every onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	PlayerType playbackType = PlayerType.STREAM;
	Playlist audioPlaylist;
	private Toast toast = null;
	/**
	 * The running info loader started by onPrepareDialog for dialog 3; cancelled and cleared in
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The item whose info is being fetched; it is parcelled into the saved state so a request in
	 * flight survives recreation.
	 */
	AudioItem pendingInfoItem;
	PlaylistLoader pendingLoadRequest;
	private CacheSyncTaskAlt2 listLoadTask;

	private static boolean sAutoPlayEnabled = true;
	/**
	 * Shared across instances; onCreate uses it to look up the "button_grid" resource id for the
	 * action bar.
	 */
	private static ThemeHelper sButtonStyles = new ThemeHelper();
	/**
	 * serviceConnected and serviceBinding together stop double binding: onStart binds only when
	 * both are false, and onStop unbinds only when connected, then clears both.
	 */
	boolean serviceConnected = false;
	boolean serviceBound;
	private boolean serviceBinding = false;
	boolean blinkVisible = false;
	/**
	 * These flags gate the ringtone, notification, alarm, share and share-provider entries; the
	 * first three start false, so those context menu items are not added unless the flags change.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;

	/**
	 * Posts the dialog follow-up runnables from onPrepareDialog so they run after the current
	 * callback returns instead of inside it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; showRefreshProgress and
	 * hideRefreshProgress fall back to the deferred flag while it is null.
	 */
	private MenuItem refreshMenuItem;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	AudioService audioService;
	AudioCacheService cacheService;

	/**
	 * Both connections are built with this activity so their callbacks can reach its fields.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection4(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection16(this);

	/**
	 * Started by startTimeBlink and stopped by stopTimeBlink as playback pauses and resumes.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable8(this));

	/**
	 * Posted on the time view 1000 ms after updateNowPlaying whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable7(this);

	/**
	 * Builds the "listening to" text for an item. A non-empty title gets a parenthetical of
	 * whichever of artist, album and year are present, in that order and comma-separated, then the
	 * URI when showsUri is true. With no title, the URI alone is used. For example, title "Song",
	 * artist "A", no album and year "1999" gives "Song (A, 1999)". A null item, or one with no
	 * title and no URI, still goes through the format string with an empty string.
	 */
	private String buildTrackTitle(final AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			// Falls back to the URI when the title is empty; an empty URI leaves an empty string.
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					trackTitle = item.getUri();
				} else {
					trackTitle = "";
				}
			} else {
				final String artistName = item.getArtist();
				final String albumName = item.getAlbum();
				final String yearName = item.getYear();

				final boolean haveArtist = artistName != null && artistName.length() > 0;
				final boolean haveAlbum = albumName != null && albumName.length() > 0;
				final boolean haveYear = yearName != null && yearName.length() > 0;
				// The parenthesis is only added when at least one field is present. For example,
				// only album "X" and year "2001" gives " (X, 2001)" after the title.
				if (haveArtist || haveAlbum || haveYear) {
					trackTitle += " (";
					if (haveArtist) {
						trackTitle += artistName;
						if (haveAlbum)
							trackTitle += ", " + albumName;
						if (haveYear)
							trackTitle += ", " + yearName;
					} else if (haveAlbum) {
						trackTitle += albumName;
						if (haveYear)
							trackTitle += ", " + yearName;
					} else if (haveYear) {
						trackTitle += yearName;
					}

					trackTitle += ")";
				}

				// The URI is appended only on the titled path, separated by a space when text
				// already exists.
				if (item.showsUri()) {
					if (trackTitle.length() > 0)
						trackTitle += " ";
					trackTitle += item.getUri();
				}
			}
		}

		// The result always passes through the listening_to format, even when trackTitle is empty.
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and a phone radio present when the type is a ringtone. Any failing check
	 * shows a long toast. Otherwise the item, the playlist folder and the type go to
	 * SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts are registered in onStart.
	 */
	private void setAsRingtone(final int itemIndex, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (audioPlaylist != null) {
				final AudioItem item = audioPlaylist.isValidIndex(itemIndex) ? audioPlaylist
						.getItem(itemIndex) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
								audioPlaylist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display label. Any other value throws
	 * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Returns true when no TelephonyManager is available, and false only when the phone type is
	 * PHONE_TYPE_NONE, meaning the device has no phone radio.
	 */
	private boolean isTelephonyAvailable() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Asks the playlist manager to load Radio102503_playlist.json with the given max age in
	 * milliseconds. The answer arrives as PLAYLIST_LOADED, handled by onPlaylistLoaded, or
	 * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist. The callers here pass 0
	 * or 86400000, which is one day.
	 */
	private void loadPlaylist(final long maxAgeMS) {
		final Intent intent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.LOAD", null, this,
				Radio102503_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
				"Radio102503_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and only swaps the playlist on later calls, so the list
	 * keeps its adapter. It then restores the scroll index and pixel offset that saveListPosition
	 * stored, and may auto-start playback when needsListRefresh is set. A null listView makes the
	 * whole call a no-op.
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, audioPlaylist, R.layout.audio_list_row_radio102503));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(audioPlaylist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);

				// Missing keys default to index 0 and offset 0, which is the top of the list.
				getListView().setSelectionFromTop(index, top);
			}

			if (needsListRefresh && audioPlaylist != null && audioService != null) {
				final boolean samePlaylist = audioPlaylist.matches(audioService.getPlaylist());

				// Auto-plays track 0 when the service is idle, or when it is stopped on a
				// different playlist. A service stopped on this same playlist is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}

				needsListRefresh = false;
			}
		}
	}

	/**
	 * Reuses one Toast so rapid messages replace each other instead of queuing; null or empty text
	 * is ignored.
	 */
	private void showToast(final String text) {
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
	 * Keeps exactly one of play and pause visible. Pause shows only when isPlaying is true and the
	 * service holds this playlist. For example, if the service plays another playlist, isPlaying
	 * is true but play stays visible.
	 */
	private void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded copy of the given track
	boolean isCached(final String uri) {
		// Returns false while the cache service is unbound or the URI is null or empty; otherwise
		// it checks the filesystem on the calling thread.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping its current track where possible
	private void syncServicePlaylist(final Playlist playlist) {
		// With no service playlist, the new playlist is simply installed. If the service holds a
		// different object that doesn't match, the method returns and hands nothing over. If it
		// matches, the new playlist takes over the service's current track and playback state. For
		// example, if the service index is -1 and its current item has URI u at index 2 of the new
		// playlist, the new playlist's current index becomes 2.
		if (audioService != null && playlist != null) {
			final Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.checkState();

				if (svcPlaylist != playlist) {
					if (!svcPlaylist.matches(playlist)) {
						// This early return also skips setPlaylist and refresh, so the service
						// keeps its own, different playlist.
						return;
					}

					int oldIndex = svcPlaylist.getCurrentIndex();
					// The service playlist's own index is trusted only when it points at the item
					// the service reports as current. Otherwise the item is found in the new
					// playlist, first by indexOf and then by URI.
					if (oldIndex == -1
							|| !AudioItem.isSame(svcPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						final AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							oldIndex = playlist.indexOf(serviceTrack);
							if (oldIndex == -1) {
								oldIndex = playlist.indexOfUri(serviceTrack.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}

					// An index of -1, or any other out-of-range index, leaves the new playlist's
					// own current index unchanged.
					if (playlist.isValidIndex(oldIndex)) {
						playlist.setCurrentIndex(oldIndex);
					}
				}
				// Copies the service's playback state onto the playlist before handing it over.
				playlist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects. It stores the mode name as PLAYLIST_MODE in the shared "AudioActivity"
	 * preferences with a synchronous commit, then shows the optional toast.
	 */
	private void setShuffleMode(final PlaylistMode mode, final String toastText) {
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		final Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setShuffleMode: the service, the activity playlist, and the REPEAT_MODE
	 * preference in the same file. A null or empty toastText shows nothing.
	 */
	private void setRepeatMode(final RepeatMode newRepeatMode, final String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}

		if (audioPlaylist != null) {
			audioPlaylist.setRepeatMode(newRepeatMode);
		}

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newRepeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Looks the view up lazily; if the layout has no time view, the text is silently dropped.
	 */
	void setCurrentTime(final String displayText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(displayText);
		}
	}

	/**
	 * Sets the playlist cursor and gives the playlist to the service with auto-resume off, then
	 * starts the service's play action with the chosen index. The adapter must already be set,
	 * because the item is read from it. If the service is not yet connected, it binds with the
	 * same intent; otherwise it refreshes the now-playing display at once.
	 */
	void playTrack(final int itemIndex) {
		if (audioPlaylist != null) {
			audioPlaylist.setCurrentIndex(itemIndex);
		}

		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(itemIndex);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(audioPlaylist);
			audioService.refresh();
			audioService.setAutoResume(false);

			final Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", itemIndex);

			startService(svcIntent);

			// Dropping the cached title view makes updateNowPlaying look it up again and reset it
			// to the service's now-playing text.
			trackTitleView = null;

			if (!serviceConnected) {
				serviceBinding = true;
				bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	private void setTrackTitle(final String trackTitle) {
		// Kept in statusText so the title can be saved under "StatusText" and restored in
		// onCreate.
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Asks the playlist manager service to expand the playlist resources.
	 */
	final void expandPlaylist() {
		// Builds an empty playlist shell with this activity's name, automatic source, current
		// playlist mode, repeat off and class-name owner, and publishes it on the manager class
		// before sending the EXPAND intent. The intent carries the four resource array ids and
		// asks for a save afterwards. The spinner then stays up until PLAYLIST_EXPANDED or an
		// ERROR_EXPANDING status hides it.
		final Intent intent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio102503_PlaylistManager.class);

		final PlaylistExpander expander = new PlaylistExpander(this)
				.setName("Radio102503/radio_playlist_476806_491009_102503")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());

		final Playlist expandedPlaylist = expander.build();

		if (expandedPlaylist != null) {
			// Published before startService so it is in place when the EXPAND intent is sent.
			Radio102503_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102503_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102503_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio102503_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102503_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
					"Radio102503_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		} else {
			// If build returns null, a toast is shown and the list is redrawn with whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		if (mode == null) {
			// Precedence is the activity's playlist, then the service, then SEQUENTIAL when
			// neither exists.
			if (audioPlaylist != null) {
				mode = audioPlaylist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, using 0 when the list has no
	 * children, for refreshList to restore. It also stores the player state and current index when
	 * a playlist exists. It is called from onPause and before a manual refresh.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if ( audioPlaylist != null ) {
					editor.putString("playerState", audioPlaylist.getPlayerState().name());
					editor.putInt("currentTrack", audioPlaylist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds a playlist matching this one, whether or not it is playing;
	 * callers combine it with isPlaying where playback matters.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && audioPlaylist != null
				&& audioPlaylist.matches(audioService.getPlaylist());
	}

	// Shows the current time and stops it from blinking
	private void stopTimeBlink() {
		// Does nothing until the time view has been looked up; otherwise it stops the ticker and
		// forces the time visible.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prefers the service's now-playing text, unless it equals the no_track string, and appends
	 * the current item's URI when showsUri is set. Without a current service track, it uses the
	 * activity playlist's current item through buildTrackTitle. If both give nothing, it falls
	 * back to MenuHelper.getTitle, and it always returns a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			final String audioTitle = audioService.getNowPlayingText();
			if (audioTitle != null && audioTitle.length() > 0
					&& !audioTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, audioTitle);
			}

			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (audioPlaylist != null && audioPlaylist.getCurrentIndex() != -1) {
			shareText = buildTrackTitle(audioPlaylist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = getString(
					R.string.listening_to,
					MenuHelper.getTitle(this, contextMenuIndex));

		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view; before the menu exists it only
	 * sets the flag for onCreateOptionsMenu to replay.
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
	 * Zeroes the seekbar and shows "0:00"; used when playback stops.
	 */
	private void resetSeekbar() {
		if (seekbar == null) {
			seekbar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekbar != null) {
			seekbar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Clears the deferred flag too, so a hidden spinner is not brought back when the menu is
	 * rebuilt.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Acts only while the service holds this playlist. A position of -1 shows "0:00"; any other
	 * value is formatted by TimeFormatter. While playing, it schedules progressUpdater one second
	 * later on the time view, and it always finishes by syncing the play and pause buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				final int curPos = audioService.getPosition();
				if (curPos != -1) {
					setCurrentTime(TimeFormatter.format(curPos));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes audioPlaylist on the manager class, then sends the SAVE intent for
	 * Radio102503_playlist.json. It is called from onStop and after a playlist finishes loading.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.SAVE", null, this,
				Radio102503_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
				"Radio102503_playlist.json");
		Radio102503_PlaylistManager.setCurrentPlaylist(audioPlaylist);

		startService(intent);
	}

	// Makes the current time blink while playback is paused
	private void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Each lifecycle method reports to ActivityTracker alongside the framework call.
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(audioPlaylist);
					
					audioService.refresh();
					
					final Intent svcIntent = new Intent(
							audioService.getPlayAction(),
							null, this,
							audioService
									.getClass());
					svcIntent.putExtra(
							"com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
							audioPlaylist != null ? audioPlaylist.getCurrentIndex() : 0);
					svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

					startService(svcIntent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;

			case R.id.prev:
				if (isPlayingThisPlaylist()) {
						startService(new Intent(
								audioService.getPreviousAction(), null,
								this, audioService.getClass()));
				} else if (audioPlaylist != null) {
					// Without the service on this playlist, only the current index moves, and
					// notifyDataSetChanged redraws the rows.
					audioPlaylist.moveToPrevious();

					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
					startService(new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (audioPlaylist != null) {
					audioPlaylist.moveToNext(AdvanceReason.MANUAL);

					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist it
				// starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = audioPlaylist != null ? audioPlaylist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode) {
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
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean consumed = false;

		if (item.getItemId() != -1) {
			// For example, adapter position 2 with an offset of 0 gives playlist index 2.
			final int id = listOffset + item.getItemId();

			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification sound
				if (notificationEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm sound
				if (alarmEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled) {
					Intent intent = null;

					if (audioPlaylist != null) {
						final AudioItem selectedItem = audioPlaylist
								.getItem(id);
						if (selectedItem != null) {
							String shareText = buildTrackTitle(selectedItem);
							if (shareText.length() == 0) {
								shareText = getString(
										R.string.listening_to,
										MenuHelper.getTitle(this, contextMenuIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6: // track info
				if (audioPlaylist != null) {
					final AudioItem item2 = audioPlaylist.getItem(id);
					if (item2 != null) {
						item2.getType().isLiveStream();

						pendingInfoItem = item2;
						// Shows the progress dialog 3; its onPrepareDialog starts the info task
						// for pendingInfoItem.
						showDialog(3);
					}
				}
				break;

			case 11: // download and play
				if (audioPlaylist != null) {
					final AudioItem item4 = audioPlaylist.getItem(id);
					if (item4 != null && item4.isDownloadable()
							&& !item4.getType().isLiveStream()) {
						// The bound cache service is used directly when available; otherwise a
						// DOWNLOAD intent starts it. Here the third download argument and the
						// AUTOPLAY extra are true, and for group 12 both are false.
						if (cacheService != null) {
							cacheService.download(item4.getUri(), false, true);
						} else {
							final Intent dlIntent = new Intent(
									"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							dlIntent.putExtra(
									"com.mivorio.dev491009.app476806.extra.FROM_URI",
									item4.getUri());
							dlIntent.putExtra(
									"com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);

							startService(dlIntent);
						}
					}
				}
				break;

			case 12: // download
				if (audioPlaylist != null) {
					final AudioItem item5 = audioPlaylist.getItem(id);
					if (item5 != null && item5.isDownloadable()
							&& !item5.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item5.getUri(), false, false);
						} else {
							final Intent dlIntent = new Intent(
									"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							dlIntent.putExtra(
									"com.mivorio.dev491009.app476806.extra.FROM_URI",
									item5.getUri());
							dlIntent.putExtra(
									"com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);

							startService(dlIntent);
						}
					}
				}
				break;

			case 13: // cancel download
				if (audioPlaylist != null && cacheService != null) {
					final AudioItem item6 = audioPlaylist.getItem(id);
					if (item6 != null) {
						cacheService.cancelDownload(item6.getUri());
					}
				}
				break;

			case 14:
				playTrack(id);
				break;

			case 15:
				playTrack(id);
				break;

			case 16: // pause
				// Pause and stop act only on the row that is the current track of the playlist the
				// service holds; other rows are ignored.
				if (audioService != null
						&& audioPlaylist != null
						&& audioPlaylist.matches(audioService
								.getPlaylist())
						&& audioPlaylist.isCurrentIndex(id)) {
					audioService.refresh();
					audioService.setAutoResume(false);

					startService(new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;

			case 17: // stop
				if (audioService != null
						&& audioPlaylist != null
						&& audioPlaylist.matches(audioService
								.getPlaylist())
						&& audioPlaylist.isCurrentIndex(id)) {
					audioService.refresh();
					audioService.setAutoResume(false);

					startService(new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;

			case 18: // remove from memory card
				// Resets the cached progress for the row's URI to 0. When the row is the service's
				// current track, the service position is reset as well. The list is redrawn only
				// if something changed.
				if (audioService != null && audioPlaylist != null) {
					int dirty = 0;

					if (audioPlaylist
							.matches(audioService.getPlaylist())
							&& audioPlaylist.isCurrentIndex(id)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();

						if (cacheService != null) {
							cacheService.setProgress(
									audioPlaylist.getUriAt(id),
									0);
						}

						dirty = 1;
					} else if (cacheService != null) {
						cacheService.setProgress(
								audioPlaylist.getUriAt(id), 0);

						dirty = 1;
					}

					if (dirty != 0) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // delete from memory card
				// Deletes through the bound cache service, or starts it with a DELETE intent when
				// unbound.
				if (audioPlaylist != null) {
					final AudioItem item3 = audioPlaylist.getItem(id);
					if (item3 != null) {
						if (cacheService != null) {
							cacheService.deleteCached(item3.getUri());
						} else {
							final Intent delIntent = new Intent(
									"com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							delIntent.putExtra(
									"com.mivorio.dev491009.app476806.extra.FROM_URI",
									item3.getUri());

							startService(delIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			consumed = true;
		} else if (super.onContextItemSelected(item)) {
			consumed = true;
		}

		return consumed;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstance) {
		// Inflates the radio controls into the stub, wires the buttons and action bar, and
		// restores retained track info and flags from the bundle. It then picks the playlist
		// source. If the manager is already loading or expanding, nothing new is started.
		// Otherwise an expandable playlist is loaded from the saved file, and a plain one is built
		// straight from the resource arrays and shown.
		super.onCreate(savedInstance);

		setContentView(R.layout.audio_list);

		final ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with the stub's.
			controlStub.setInflatedId(View.NO_ID);

			final View controlsView = controlStub.inflate();
			if (controlsView == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored, so the title keeps its default color.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (final IllegalArgumentException e) {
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

		if (contextMenuIndex == -1)
			contextMenuIndex = MenuHelper.getThemeId(this);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					sButtonStyles.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, contextMenuIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView
					.setBackgroundColor(0x7f333333);
		}

		boolean resumeTrackInfo = false;
		if (savedInstance != null) {
			showingTrackInfo = savedInstance
					.getBoolean("ShowingTrackInfo");

			pendingInfoItem = (AudioItem) savedInstance
					.getParcelable("GettingTrackInfo");

			// True when an info request was in flight or the dialog was showing; it makes the load
			// below use a max age of 0.
			resumeTrackInfo = pendingInfoItem != null
					|| showingTrackInfo;

			trackInfoTitle = savedInstance
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstance
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstance
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstance
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstance
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstance
					.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstance.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstance
					.getString("StatusText");
			// Restores the last title text without waiting for the service.
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = savedInstance
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstance
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstance
					.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;

		if (Radio102503_PlaylistManager
				.isLoadingOrExpanding(this)) {
			// On a fresh start while the manager is busy, expandability is computed here; after
			// recreation the saved value is kept.
			if (savedInstance == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Radio102503_track_types,
								R.array.Radio102503_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio102503_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Radio102503_track_types,
							R.array.Radio102503_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is used while track info is showing or being fetched, and
				// 86400000 ms, one day, otherwise.
				final long ms = showingTrackInfo || resumeTrackInfo ? 0
						: 86400000;
				loadPlaylist(ms);
			} else {
				audioPlaylist = new PlaylistExpander(this)
						.setName("Radio102503/radio_playlist_476806_491009_102503")
						.setTracks(this,
								R.array.Radio102503_track_files,
								R.array.Radio102503_track_titles,
								R.array.Radio102503_track_descriptions,
								R.array.Radio102503_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();

				// The non-expandable playlist is complete right away, so the list is filled
				// without a manager round trip.
				refreshList(listView);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because only the list view is registered for context menus in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int itemIndex = info.position + listOffset;

		if (audioPlaylist != null && audioPlaylist.isValidIndex(itemIndex)) {
			final AudioItem menuItem = audioPlaylist.getItem(itemIndex);
			if (menuItem != null) {
				menu.setHeaderTitle(menuItem.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case 3: // waiting for track info
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListenerAlt(this));
			dialog = progressDialog;
			break;

		case 2: // track info
			final LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetFlagOnClickAlt(this))
					.setOnCancelListener(new ResetFlagOnCancelAlt(this)).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			final MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) menuItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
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

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		final AudioService audioServiceCopy = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Negative indexes are skipped; any other index goes to playTrack.
		final int itemIndex = listOffset + position;

		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			consumed = true;
			break;

		case R.id.refresh:
			// Saving the position first lets refreshList restore it once the expanded playlist
			// arrives.
			saveListPosition();

			expandPlaylist();

			consumed = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (audioPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (audioPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (audioPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;

		case R.id.goto_current_track:
			if (audioPlaylist != null) {
				final AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		}

		if (!consumed && MenuHelper.handleMenuItem(this, item)) {
			consumed = true;
		} else if (!consumed && super.onOptionsItemSelected(item)) {
			consumed = true;
		}

		return consumed;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// Saves the scroll position on every pause so refreshList can restore it later.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				final View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLineView = trackInfoView
						.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLineView = trackInfoView
						.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				final View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after the dialog has laid out its
							// text.
							scrollView
									.post(new ScrollToPositionAlt(this,
											scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem infoItem = pendingInfoItem;
			if (infoItem != null) {
				if (infoItem.getType().isLiveStream()) {
					pendingInfoItem = infoItem;
					final MetadataLoadedListener urlPlayerListener = new MetadataLoadedListener(
							this, infoItem);
					trackInfoTask = new RemoteInfoTask(
							urlPlayerListener);
					((RemoteInfoTask) trackInfoTask).execute(infoItem.getUri());
				} else {
					pendingInfoItem = infoItem;
					final PlayerResultListener resultListener = new PlayerResultListener(
							this, infoItem);
					if (infoItem.isAsset()) {
						trackInfoTask = new AssetInfoTask(resultListener);

						try {
							final String fileName = infoItem.getUri();
							final String assetDir = audioPlaylist != null ? audioPlaylist.getFolder() : null;

							String uri = fileName;
							// The playlist folder prefixes asset names; for example, folder
							// "radio" and file "a.mp3" open "radio/a.mp3", while a null or empty
							// folder leaves the name unchanged.
							if (assetDir != null && !"".equals(assetDir))
								uri = assetDir + "/" + fileName;

							final AssetFileDescriptor afd = getAssets()
									.openFd(uri);

							((AssetInfoTask) trackInfoTask).execute(afd);
						} catch (final IOException e) {
							e.printStackTrace();

							// If the asset cannot be opened, the task and pending item are cleared
							// and ShowDialogRunnable is posted with the item.
							trackInfoTask = null;
							pendingInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new ShowDialogRunnable(this,
										infoItem));
							}
						}
					} else {
						trackInfoTask = new FileInfoTask(resultListener);
						((FileInfoTask) trackInfoTask).execute(infoItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, an error toast runnable is posted instead.
				uiHandler.post(new TrackInfoErrorToastRunnable2(this));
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

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			final PlaylistStatus status = Radio102503_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, once the list exists, applies it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while the activity hands over state across a configuration change and cleared in the
		// next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",
					pendingInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean(
				"NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean(
				"PlaylistIsExpandable",
				playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), contextMenuIndex);

		playbackType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;

			final Intent svcIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					this, AudioService.class);
			svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

			bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio102503_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (listLoadTask != null) {
			listLoadTask.cancel(true);
			listLoadTask = null;
		}

		if (serviceConnected) {
			unbindService(audioConnection);

			serviceConnected = false;
			serviceBinding = false;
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

		// Dropping the cached views makes them be looked up again, and the title reset, after the
		// next start.
		trackTitleView = null;
		seekbar = null;

		// Hides the spinner and clears the deferred flag, so it is not replayed after a restart.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {		
		final AudioService service = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio102503 activity;

		public AudioCacheServiceReceiver() {
			super();
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final Radio102503 activity = this.activity;
		}
	}

	/**
	 * Holds the activity and applies audio service broadcasts to it, but ignores every broadcast
	 * while the service holds another playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio102503 activity;

		public AudioServiceReceiver(final Radio102503 activity) {
			super();

			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// STATE_CHANGED parses the STATE extra with valueOf, so the extra must name a
			// PlaybackState constant. Preparing shows the title and pause button and zeroes the
			// time, Playing refreshes the display, Paused starts the time blink, and Stopped
			// resets the controls. Every state ends with a redraw of the list rows.
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
					final String stateString = intent
							.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
					intent.getIntExtra(
							"com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekbar != null)
							activity.seekbar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;

					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;

					case Stopped:
						activity.resetSeekbar();

						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();

						// On Stopped, the title is blanked unless it already shows the no_track
						// text.
						if (activity.statusText != null
								&& activity.statusText
										.equals(activity
												.getString(R.string.no_track)) == false) {
							activity.setTrackTitle("");
						}
						break;
					}

					final BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
					// The seekbar moves only if it has been looked up, but the time text is always
					// updated; a missing extra counts as position 0.
					if (activity.seekbar != null) {
						final int seekPos = intent.getIntExtra(
								"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						activity.seekbar.setProgress(seekPos);
						final String displayTime = TimeFormatter.format(seekPos);
						activity.setCurrentTime(displayTime);
					} else {
						final int seekPos = intent.getIntExtra(
								"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						final String displayTime = TimeFormatter.format(seekPos);
						activity.setCurrentTime(displayTime);
					}
				} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Empty text becomes the no_track string. Non-empty text is blanked while the
					// service is stopped and the title isn't already no_track, so a stopped player
					// shows no stale title.
					String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
								&& activity.statusText.equals(activity
										.getString(R.string.no_track)) == false) { 
							text = "";
						}
					}
					activity.setTrackTitle(text);
				} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
					// A null message leaves the title unchanged.
					final String errorMessage = intent
							.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Holds the activity and handles playlist manager broadcasts. LOADED and EXPANDED install the
	 * manager's playlist, and NOT_LOADED falls back to expandPlaylist. An ERROR whose status is
	 * ERROR_EXPANDING hides the spinner, and other statuses are ignored.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio102503 activity;

		public PlaylistManagerReceiver(final Radio102503 activity) {
			super();

			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				onPlaylistLoaded();
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				activity.expandPlaylist();
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				onPlaylistExpanded();
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				final String playlistStatus = intent
						.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					final PlaylistStatus status = PlaylistStatus
							.valueOf(playlistStatus);
					
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					}
				}
			}
		}

		private void onPlaylistExpanded() {
			// Computed before audioPlaylist is replaced. It is true when the service has no
			// playlist or its playlist matches the old one, and false when there is no service at
			// all.
			final boolean serviceIsPlaying = activity.audioService != null ? (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().matches(activity.audioPlaylist) : true): false;

			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			final Playlist playlist = Radio102503_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Installs the manager's playlist with repeat forced off and the playlist mode
				// read from the previous playlist or the service.
				activity.audioPlaylist = playlist;

				activity.audioPlaylist.setRepeatMode(repeatMode);
				activity.audioPlaylist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.audioPlaylist);

				activity.refreshList(activity.getListView());

				// When flagged, the service gets the new playlist again after the sync; this also
				// covers the case where syncServicePlaylist returned early on a mismatch.
				if (serviceIsPlaying) {
					activity.audioService.setPlaylist(activity.audioPlaylist);
					activity.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when the manager supplied no playlist.
			activity.hideRefreshProgress();
		}

		/**
		 * Same install sequence as onPlaylistExpanded, then the loaded playlist is saved back and
		 * the now-playing display refreshed. If the service is paused on this playlist, the time
		 * blink is restarted.
		 */
		private void onPlaylistLoaded() {
			final boolean serviceIsPlaying = activity.audioService != null ? (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().matches(activity.audioPlaylist) : true): false;

			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			final Playlist playlist = Radio102503_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.audioPlaylist = playlist;

				activity.audioPlaylist.setRepeatMode(repeatMode);
				activity.audioPlaylist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.audioPlaylist);

				activity.refreshList(activity.getListView());

				// Writes the just-loaded playlist back through the manager right away.
				activity.savePlaylist();
				
				if (serviceIsPlaying) {
					activity.audioService.setPlaylist(activity.audioPlaylist);
					activity.audioService.refresh();
				}
				
				activity.updateNowPlaying();

				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio102503 activity;

		public SetRingtoneReceiver(final Radio102503 activity) {
			super();

			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
