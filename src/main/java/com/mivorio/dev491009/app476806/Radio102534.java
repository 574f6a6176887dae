/*
 * Shows a radio playlist as a list with play, pause and stop controls, drives a bound audio
 * service, and asks a playlist manager service to load, expand and save that playlist. Playlist
 * data arrives asynchronously: loadPlaylist and expandPlaylist start the manager, and its
 * broadcasts reach the playlist receiver registered in onStart, which replaces the playlist field
 * and calls refreshList, syncPlaylist and updateNowPlaying. Playback changes come back as audio
 * service broadcasts that update buttons, elapsed time and title through package-private fields
 * and methods shared with the receivers. onStart binds the service and registers receivers, and
 * onStop undoes both, so the two must stay paired.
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

public class Radio102534 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;

	/**
	 * Shared by all instances; onCreate uses it to resolve the action bar's button_grid resource
	 * id.
	 */
	private static ThemeHelper themeCache = new ThemeHelper();
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState while the dialog
	 * shows and read back from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata shown by dialog 2. For each of these that is null or empty, onPrepareDialog hides
	 * its heading, line and text. All of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; set before showDialog(3) and read by onPrepareDialog
	 * to choose a remote, asset or file lookup. When the bundle holds it, onCreate passes 0
	 * instead of a day to loadPlaylist.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task; onDestroy cancels it, and it is cleared when an asset cannot be opened.
	 */
	TrackInfoTask trackInfoTask ;

	/**
	 * Whether the track resource arrays form an expandable playlist. This decides whether onCreate
	 * loads through the manager or builds the list in place, and whether onRestart reloads and
	 * onStop saves.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, the next refreshList with a bound service may start track 0 and then clears it;
	 * onCreate sets it false.
	 */
	boolean pendingRestore;
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it when the item appears.
	 */
	private boolean progressActive;
	/**
	 * Keeps the refresh item in the options menu; without it the item is removed.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;

	/**
	 * Added to list positions in the click and context menu handlers to turn a row into a playlist
	 * index.
	 */
	private int listOffset;

    /**
     * Playlist shown in the list. The playlist receiver replaces it whole. Comparing it with the
     * service's playlist through matches decides whether a control goes to the service or changes
     * this list locally.
     */
    Playlist playlist;
    PlaylistLoader playlistSync;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last text given to setTrackTitle. It is saved with the instance state, and the audio
	 * receiver compares it with the no_track string to decide whether to blank the title.
	 */
	String statusText;
	/**
	 * Bound audio service; null before connection and after onDestroy, so callers check it or go
	 * through isPlayingCurrentPlaylist.
	 */
	AudioService audioService;
	private Radio102534$AudioServiceReceiver audioReceiver;
	/**
	 * -1 means the theme has not been resolved; onCreate then reads it from MenuHelper.
	 */
	int themeId = -1;
	PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Together with bindingPending, keeps onStart and playTrack from binding twice; onStop clears
	 * both after unbinding.
	 */
	boolean serviceBound = false;
    private boolean bindingPending = false;
	/**
	 * Cache service, called directly when non-null; otherwise the cache actions are sent as
	 * intents to AudioCacheService.
	 */
	AudioCacheService ps;
	boolean psIsBound;
	private Radio102534$SetRingtoneReceiver ringtoneReceiver;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean pendingPlay = false;
	/**
	 * Flips on each run of the progress ticker, so the elapsed time blinks.
	 */
	boolean blinkVisible;
	private Radio102534$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Handler on the thread that builds the activity; onPrepareDialog posts track info results and
	 * errors through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; stays -1 when no display is returned.
	 */
	private int rotation = -1;

	/**
	 * Used by bindService in onStart and playTrack and by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new Radio102534AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio102534CacheServiceConnection(this);
	private Radio102534CacheRefreshTask cacheRefreshTask;

	/**
	 * The audio receiver starts this ticker on Preparing and Playing and stops it on Stopped and
	 * Paused.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Radio102534ProgressListener(this));
	/**
	 * updateNowPlaying posts this one second ahead on the time view while the service is playing.
	 */
	Runnable positionRunnable = new Radio102534PositionRunnable(this);

	/**
	 * Creates a user-displayable description of the track, in the form:
	 * <code>&lt;title&gt; (&lt;album&gt;, &lt;year&gt;, &lt;artist&gt;) &lt;uri&gt;</code>
	 * Parts are omitted when there is no appropriate metadata for them.
	 */
	private String describeTrack(AudioItem info) {
		// Builds the text passed to the listening_to format string. Example: title "Song", album
		// "A", no year, artist "B" gives "Song (A, B)", followed by a space and the URI when the
		// item shows it. Without a title only the URI is used, or an empty string. A null item
		// still yields the format string with an empty argument.
		String trackText = "";
		if (null != info) {
			String title = info.getTitle();
			if (null != title && 0 < title.length()) {
				trackText = title;
				String album = info.getAlbum();
				String year = info.getYear();
				String artist = info.getArtist();
				boolean haveAlbum = null != album && album.length() > 0;
				boolean haveYear = null != year && year.length() > 0;
				boolean haveArtist = null != artist && artist.length() > 0;
				// Parentheses appear only if some metadata exists, and ", " goes only between the
				// parts present, in album, year, artist order.
				if (haveAlbum || haveYear || haveArtist) {
					trackText += " (";
					if (haveAlbum) {
						trackText += album;
						if (haveYear) {
							trackText += ", " + year;
						}
						if (haveArtist) {
							trackText += ", " + artist;
						}
					} else if (haveYear) {
						trackText += year;
						if (haveArtist) {
							trackText += ", " + artist;
						}
					} else if (haveArtist) {
						trackText += artist;
					}
					trackText += ")";
				}

				if (info.showsUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += info.getUri();
				}
			} else {
				trackText = info.getUri();
				if (null == trackText || 0 >= trackText.length()) {
					trackText = "";
				}
			}
		}
		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Sets the specified item as a ringtone, notification or alarm sound.
	 *
	 * @param position The position of the track in the play list.
	 * @param soundType The type of sound: notification, ringtone, or alarm.
	 */
	private void setAsSound(int position, int soundType) {
		// Checks run in order: mounted external storage, a playlist, a valid index, a non-stream
		// item, then ringtone support. Each failure shows its own long toast. getSoundTypeName
		// throws for any type other than ringtone, notification or alarm, and that applies in the
		// toast branches too.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (null != playlist) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (null != selectedItem) {
					if (selectedItem.getType().isLiveStream()) {
						// Can't set a streaming URL as a sound.
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Only ringtones need a phone radio; notification and alarm sounds pass on
						// any device.
						if (!isVoiceCapable() && soundType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// The service gets the item, the playlist folder and the sound type.
							// The ringtone receiver registered in onStart listens for its
							// RINGTONE_SET and ERROR broadcasts.
							Intent setRingtone = new Intent(Radio102534.this, SetRingtoneService.class);
							setRingtone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", selectedItem);
							setRingtone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", soundType);

							startService(setRingtone);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, with minAge as the max-age extra
	 * in milliseconds. The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED,
	 * which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long minAge) {
		// Load the saved playlist.
		Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.LOAD",
				null, this, Radio102534_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102534_playlist.json");
		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", minAge);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. A null list
	 * makes the whole method do nothing, including the auto-start.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102534));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore saved position in list.
			SharedPreferences saved = getPreferences(Context.MODE_PRIVATE);
			// Reads the row and pixel offset written by savePlaybackState; with no saved values, 0
			// and 0 scroll to the top.
			if (null != saved) {
				int listIndex = saved.getInt("listIndex", 0);
				int listTop = saved.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// pendingRestore is cleared after one pass, so track 0 is auto-started at most once
			// per restore. It starts if the service is idle with no track, or if the service is idle
			// and holding a different playlist.
			if (pendingRestore && null != playlist && null != audioService) {
				boolean playingCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isIdle() && !playingCurrentPlaylist)) {
					playTrack(0);
				}
				// Cleared whether or not a track started, so later refreshes skip this block until
				// pendingRestore is set again.
				pendingRestore = false;
			}
		}
	}

	/**
	 * Returns whether the track with the given URI has a cached copy on disk.
	 */
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the file path the
		// service maps it to exists. An unbound cache service counts as not cached.
		return null != ps && null != uri && uri.length() > 0 && new File(ps.getFilePath(uri)).exists();
	}

	/**
	 * Moves the service's current track position onto a replacement playlist so playback stays on
	 * the same track. With no service playlist, newPlaylist is handed over as is, and a
	 * non-matching service playlist is left alone. Otherwise the index is kept while it still
	 * points at the service's current item; if not, the item is searched for by indexOf and then
	 * by URI. Example: service index -1, current item Y at index 2 of the new list, so 2 becomes
	 * current.
	 */
	static void syncPlaylist(Radio102534 activity, Playlist newPlaylist) {
		if (null != activity.audioService && null != newPlaylist) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (null != servicePlaylist) {
                Playlist.checkState();
				// When both are the same object the index is already right, and only the playback
				// state is copied.
				if (servicePlaylist != newPlaylist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// The service is playing a different playlist, so there's
						// no point in updating it.
						return;
					}
					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					int newPlaylistIndex;
					if (servicePlaylistIndex == -1 ||
							!AudioItem.isSame(servicePlaylist.getItem(servicePlaylistIndex),
									activity.audioService.getCurrentItem())) {
						// The service's playlist index is not the currently
						// playing item, so we have to find it within the new
						// playlist and use that.
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (null != audioItem) {
							newPlaylistIndex = newPlaylist.indexOf(audioItem);
							if (-1 == newPlaylistIndex) {
								newPlaylistIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							newPlaylistIndex = -1;
						}
					} else {
						// Keep the existing track index.
						newPlaylistIndex = servicePlaylistIndex;
					}
					// A lookup that finds nothing (-1) leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(newPlaylistIndex)) {
						newPlaylist.setCurrentIndex(newPlaylistIndex);
					}
				}
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// Reached when the service had no playlist or the two match; refresh follows every
			// hand-over.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	/**
	 * Sets the mode on both the local playlist and the service's playlist object. It then stores
	 * the enum name under PLAYLIST_MODE in the shared AudioActivity preferences, and a null or
	 * empty toastText shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (null != playlist) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (null != audioService) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (null != servicePlaylist) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences saved = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (null != saved) {
			SharedPreferences.Editor editor = saved.edit();
			if (null != editor) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (null != toastText && 0 < toastText.length()) {
			showToast(toastText);
		}
	}

	/**
	 * Unlike setPlaylistMode, this tells the service through its own setRepeatMode rather than its
	 * playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Update the service.
		if (null != audioService) {
			audioService.setRepeatMode(mode);
		}

		// Update our local playlist.
		if (null != playlist) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences saved = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (null != saved) {
			SharedPreferences.Editor editor = saved.edit();
			if (null != editor) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (null != toastText && 0 < toastText.length()) {
			showToast(toastText);
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace the text instead of queueing separate
	 * toasts.
	 */
	private void showToast(String text) {
		if (null != text && 0 < text.length()) {
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (null != toast) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Pause shows only when isPlaying is true and the service holds this playlist; every other
	 * case shows play. The button views are looked up lazily because the receivers also call this.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playerIsActive = isPlaying && isPlayingCurrentPlaylist();
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			if (playerIsActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (playerIsActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * position indexes both the playlist and the list adapter, so the two must line up. Without a
	 * bound service only the playlist index changes.
	 */
	private void playTrack(int position) {
		// Update the playlist with the new track.
		if (null != playlist) {
			playlist.setCurrentIndex(position);
		}

		int trackIndex = position;
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (null != item) {
			if (null != audioService) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);

				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
				startService(startIntent);
				// updateNowPlaying sets the title only while this reference is null, so clearing
				// it makes the next call show the service's text.
				trackTitleView = null;

				// While unbound, binds with the same intent; bindingPending stops onStart from
				// starting a second bind.
				if (!serviceBound) {
					bindingPending = true;
					bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Sets the current track's elapsed time.
	 *
	 * @param timeText The text to use for the current time display.
	 */
	void setCurrentTime(String timeText) {
		// Looked up lazily since the audio receiver can call this before the view has been
		// fetched.
		if (null == currentTimeView) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (null != currentTimeView) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string and throws IllegalArgumentException for
	 * any other value.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {

			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				soundTypeName = getString(R.string.ringtone);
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
	 * statusText keeps the title even when the view cannot be found, so it can still be saved and
	 * compared.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		// Make sure we have a reference to the track title view.
		if (null == trackTitleView) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Publishes an empty named playlist as the manager's current playlist, then starts EXPAND with
	 * the file, title, description and type resource arrays and a save-after-expanding flag. The
	 * receiver reads the result back through getCurrentPlaylist on PLAYLIST_EXPANDED. The spinner
	 * shown here ends on that broadcast or on an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio102534_PlaylistManager.class);
        // This local shadows the field; the activity's playlist stays unchanged until the receiver
        // replaces it.
        Playlist playlist = new PlaylistExpander(this)
                .setName("Radio102534/radio_playlist_476806_491009_102534")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
		if (null != playlist) {
			Radio102534_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102534_track_files);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102534_track_titles);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102534_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102534_track_types);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102534_playlist.json");
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			// Add a progress item to the action bar.
			showRefreshProgress();
		} else {
			// If the builder returns null, the current playlist is shown again and no request is
			// sent.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (null == mode) {
			if (null != playlist) {
				mode = playlist.getPlaylistMode();
			} else if (null != audioService) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel top for refreshList, plus the player state name
	 * and current index when a playlist exists. An empty list stores a top of 0.
	 */
	private void savePlaybackState() {
		// Remember which item in the list was visible and its offset
		int index = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int top = childView == null ? 0 : childView.getTop();
		SharedPreferences saved = getPreferences(Context.MODE_PRIVATE);
		if (null != saved) {
			SharedPreferences.Editor editor = saved.edit();
			if (null != editor) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (null != playlist) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Gate for most controls: true only with a bound service whose playlist matches the local one.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return null != audioService && null != playlist && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing telephony service counts as voice capable; only PHONE_TYPE_NONE rules a device
	 * out.
	 */
	private boolean isVoiceCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return null == telephonyManager || TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType();
	}

	/**
	 * Takes the share text from the first source that applies. First comes the service's
	 * now-playing text, skipped if it equals no_track, plus the item URI when shown. Next the
	 * local playlist's current item through describeTrack, and last the app title from MenuHelper.
	 */
	private Intent buildShareIntent() {
		String intentText = "";

		if (null != audioService && audioService.hasCurrentTrack()) {
			String titleText = audioService.getNowPlayingText();
			if (null != titleText && 0 < titleText.length() &&
					!titleText.equals(getString(R.string.no_track))) {
				intentText = getString(R.string.listening_to, titleText);
			}

			AudioItem item = audioService.getCurrentItem();
			if (null != item && item.showsUri()) {
				if (intentText.length() > 0) {
					intentText += " ";
				}
				intentText += item.getUri();
			}
		} else if (null != playlist && -1 != playlist.getCurrentIndex()) {
			intentText = describeTrack(playlist.getCurrentItem());
		}

		if (0 == intentText.length()) {
			intentText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, intentText);
		return shareIntent;
	}

	/**
	 * If the refresh item is not in the menu yet, only the request is recorded.
	 * onCreateOptionsMenu calls back here once the item exists, and that clears the flag.
	 */
	private void showRefreshProgress() {
		if (null != refreshMenuItem) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/**
	 * Clears the pending request as well, so a spinner requested while the menu was absent does
	 * not show up later.
	 */
	final void hideRefreshProgress() {
		if (null != refreshMenuItem) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Acts only when the service holds this playlist. A position of -1 shows 0:00. While the
	 * service plays, the position runnable is posted on the time view a second later to keep the
	 * time moving. The play and pause buttons are synced last.
	 */
	final void updateNowPlaying() {
		if (null != audioService && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (null == trackTitleView) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (-1 != currentPosition) {
					setCurrentTime(TimeFormatter.format(currentPosition));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying()) {
					// Keep updating.
					if (null != currentTimeView) {
						currentTimeView.postDelayed(positionRunnable, 1000L);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the playlist from its static holder, so setCurrentPlaylist has to run
	 * before startService.
	 */
	final void savePlaylist() {
		// Save the updated playlist.
		Intent saveIntent = new Intent("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.SAVE",
				null, this, Radio102534_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102534_playlist.json");
		Radio102534_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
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
	 * Play always hands the local playlist to the service first, so a tap switches the service to
	 * this list at its current index, or 0 when there is no playlist.
	 */
	@Override
	public void onClick(View view) {
		if (null != view) {
			int id = view.getId();
			if (R.id.play == id) {
				if (null != audioService) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
							null != playlist ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if (R.id.pause == id) {
				if (null != audioService) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (R.id.stop == id) {
				if (null != audioService) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (R.id.prev == id) {
				// Goes to the service only when it plays this playlist. Otherwise the local index
				// moves and the list redraws to reflect it.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					// Not playing, so update the local playlist directly.
					playlist.moveToPrevious();

					// Tell the list view that the playlist may have changed.
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (null != baseAdapter) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (R.id.next == id) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (null != playlist) {
					// Not playing, so update the local playlist directly.
					playlist.moveToNext(AdvanceReason.MANUAL);

					// Tell the list view that the playlist may have changed.
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (null != baseAdapter) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (R.id.indicator_shuffle_box == id) {
				// Any mode other than SEQUENTIAL counts as shuffle and is toggled back to
				// SEQUENTIAL.
				if (PlaylistMode.SEQUENTIAL == getPlaylistMode()) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (R.id.indicator_repeat_box == id) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; a null playlist
				// counts as OFF.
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
				}
			}
		}
	}

	/**
	 * Each item's id is the raw list position given in onCreateContextMenu, and listOffset is
	 * added here to reach the playlist index. The group id selects the action. An id of -1 skips
	 * every action and goes to the superclass. Each known group reports handled even when its
	 * feature flag is off.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if (-1 != position) {
			// Adjust for the offset of the first track in the list.
			position += listOffset;
			int groupId = item.getGroupId();
			switch(groupId) {
				case 6:
					// Track info.
					if (null != playlist) {
						AudioItem trackInfo = playlist.getItem(position);
						if (null != trackInfo) {
							trackInfo.getType().isLiveStream();
							trackInfoItem = trackInfo;
							// Dialog 3 is the progress dialog, and onPrepareDialog starts the
							// lookup for trackInfoItem.
							showDialog(3);
						}
					}
					handled = true;
					break;

				case 1:
					// Ringtone.
					if (ringtoneEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;

				case 2:
					// Notification sound.
					if (notificationEnabled) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;

				case 3:
					// Alarm sound.
					if (alarmEnabled) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;

				case 4:
					// Share.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (null != playlist) {
							AudioItem selectedItem = playlist.getItem(position);
							if (null != selectedItem) {
								String selectedText = describeTrack(selectedItem);
								if (0 == selectedText.length()) {
									selectedText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (null != shareIntent) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;

				// Both groups play the chosen track the same way a row tap does.
				case 14:
				case 15:
					playTrack(position);
					handled = true;
					break;

				case 19:
					// Remove from cache.
					if (null != playlist) {
						AudioItem selectedItem = playlist.getItem(position);
						if (null != selectedItem) {
							// Calls the bound cache service directly, or sends the same request as
							// a DELETE intent when it is not bound.
							if (null != ps) {
								ps.deleteCached(selectedItem.getUri());
							} else {
								Intent psIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								psIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								startService(psIntent);
							}
						}
					}
					handled = true;
					break;

				// Group 16 pauses and 17 stops, only when the row is the service's current track
				// in this playlist; auto-resume is turned off first.
				case 16:
				case 17:
					if (null != audioService && null != playlist) {
						if (playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							if (16 == groupId) {
								audioService.refresh();
								audioService.setAutoResume(false);
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(pauseIntent);
							} else {
								audioService.refresh();
								audioService.setAutoResume(false);
								Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(stopIntent);
							}
						}
					}
					handled = true;
					break;

				// Resets the stored progress for the row's URI to 0, and for the current track
				// also the service's position. The list redraws only when something was reset.
				case 18:
					// Reset play count.
					if (null != audioService && null != playlist) {
						boolean update = false;
						if (playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							update = true;
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (null != ps) {
								ps.setProgress(playlist.getUriAt(position), 0);
							}
						} else if (null != ps) {
							ps.setProgress(playlist.getUriAt(position), 0);
							update = true;
						}
						if (update) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;

				// Caches only downloadable, non-stream items. The last download argument and the
				// AUTOPLAY extra are true here and false in group 12.
				case 11:
					// Cache and play.
					if (null != playlist) {
						AudioItem selectedItem = playlist.getItem(position);
						if (null != selectedItem && selectedItem.isDownloadable() &&
								!selectedItem.getType().isLiveStream()) {
							if (null != ps) {
								ps.download(selectedItem.getUri(), false, true);
							} else {
								Intent psIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								psIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								psIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(psIntent);
							}
						}
					}
					handled = true;
					break;

				case 12:
					// Cache for later.
					if (null != playlist) {
						AudioItem selectedItem = playlist.getItem(position);
						if (null != selectedItem && selectedItem.isDownloadable() &&
								!selectedItem.getType().isLiveStream()) {
							if (null != ps) {
								ps.download(selectedItem.getUri(), false, false);
							} else {
								Intent psIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								psIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								psIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(psIntent);
							}
						}
					}
					handled = true;
					break;

				// Cancelling needs the bound cache service; unlike the other cache actions there
				// is no intent fallback.
				case 13:
					// Cancel caching.
					if (null != playlist && null != ps) {
						AudioItem selectedItem = playlist.getItem(position);
						if (null != selectedItem) {
							ps.cancelDownload(selectedItem.getUri());
						}
					}
					handled = true;
					break;

				default:
					break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The stub is inflated with the radio controls layout; if nothing comes back the stub is
		// hidden.
		final ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		if (null != playerControls) {
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(View.NO_ID);
			View controlsViewRoot = playerControls.inflate();
			if (null == controlsViewRoot) {
				playerControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlsViewRoot.findViewById(R.id.track_title);
				if (null != trackTitle) {
					// A parse failure leaves the layout's own colour.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Invalid color, so just use the default color.
					}
				}
			}
		}

		// Set up our button handlers.
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}
		if (null == stopButton) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (null != stopButton) {
			stopButton.setOnClickListener(this);
		}

		if (-1 == themeId) {
			themeId = MenuHelper.getThemeId(this);
		}

		// Set the action bar theme.
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			MenuHelper.setupActionBar(actionBar, false, themeCache.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		// Register context menu on list view.
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (null != frosting) {
			// ARGB value; the 0x7F alpha makes the grey about half transparent.
			frosting.setBackgroundColor(0x7F333333);
		}

		// Initialize from saved state, if we have it.
		boolean hasSavedState = false;
		// Reads the keys written in onSaveInstanceState; a saved trackInfoItem sets hasSavedState.
		if (null != savedInstanceState) {
			// Restore state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (null != trackInfoItem) {
				hasSavedState = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (null != statusText) {
				setTrackTitle(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A fresh creation never auto-starts track 0 until something sets this again.
		pendingRestore = false;
		// With the manager idle, an expandable list is requested from storage with a max age of 0
		// when track info state exists, otherwise 86400000 ms, one day. A non-expandable list is
		// built from the resource arrays and shown at once. With the manager busy, its later
		// broadcast delivers the list.
		if (!Radio102534_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Radio102534_track_types, R.array.Radio102534_track_files);
			if (playlistExpandable) {
				// Load the saved playlist.
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || hasSavedState ? 0L : 86400000L);
			} else {
				// Use the default playlist.
                playlist = new PlaylistExpander(this)
                        .setName("Radio102534/radio_playlist_476806_491009_102534")
                        .setTracks(this, R.array.Radio102534_track_files,
                                R.array.Radio102534_track_titles,
                                R.array.Radio102534_track_descriptions,
                                R.array.Radio102534_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// The playlist manager is still loading or expanding the playlist.
			if (null == savedInstanceState) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Radio102534_track_types, R.array.Radio102534_track_files);
				// On a fresh start while the manager is busy, expandability is recomputed; after
				// recreation the bundle values stay.
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion in progress restores the spinner; a load shows none.
			if (Radio102534_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		WindowManager windowService = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowService.getDefaultDisplay();
		if (null != display) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Items get the raw list position as their id, and onContextItemSelected adds listOffset back.
	 * The ringtone item also needs a voice-capable device. Rows outside the playlist get no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Adjust for the offset of the first track in the list.
		int position = info.position;
		position += listOffset;
		if (null != playlist && playlist.isValidIndex(position)) {
			AudioItem trackInfo = playlist.getItem(position);
			if (null != trackInfo) {
				menu.setHeaderTitle(trackInfo.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isVoiceCapable()) {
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

	/**
	 * Dialog 0 comes from DialogFactory, 2 shows the fetched track info, and 3 is an indeterminate
	 * progress dialog whose lookup onPrepareDialog starts. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio102534OkListener(this))
						.setOnCancelListener(new Radio102534CancelListener(this))
						.create();
				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio102534CancelTaskListener(this));
				break;


			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action provider gets its intent when the menu is built, so later track changes
		// need the overflow share path to reach the current text.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (null != item) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (null != actionProvider) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// A spinner requested before the menu existed is applied here through showRefreshProgress.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels the lookup task with interruption, then drops the service reference and the album
	 * art drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (null != trackInfoTask) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		if (null != albumArtView) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adjust for the offset of the first track in the list.
		int trackPosition = position + listOffset;
		// Rows whose adjusted position is negative are ignored.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items reported as handled stop here. Anything else goes on to MenuHelper and then the
	 * superclass, including the shuffle items, which report false after applying their mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (null != audioService) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				// Scroll and track state are saved before expanding so refreshList can restore
				// them when the new playlist arrives.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				// Occurs when using the overflow option to share.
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

			// Each repeat item needs a playlist; without one it is left unhandled for the
			// fallbacks below.
			case R.id.repeat_mode_off:
				if (null != playlist) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (null != playlist) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (null != playlist) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;

			case R.id.goto_current_track:
				if (null != playlist) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				handled = false;
				break;
		}

		// Look for a standard menu item, or invoke the superclass.
		return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Runs on every pause, so refreshList has the latest scroll position to restore.
		savePlaybackState();

		retainingConfig = false;
	}


	/**
	 * For dialog 2, the title falls back to track_has_no_title. Each of artist, album, year,
	 * shoutcast and description shows its heading, line and text when non-empty, or hides all
	 * three. For dialog 3, a lookup task is chosen by the item's kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (2 == id) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (null != titleText) {
					if (null != trackInfoTitle && 0 < trackInfoTitle.length()) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (null != trackInfoArtist && 0 < trackInfoArtist.length()) {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (null != artistText) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.GONE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					if (null != artistText) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (null != trackInfoAlbum && 0 < trackInfoAlbum.length()) {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (null != albumText) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.GONE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					if (null != albumText) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (null != trackInfoYear && 0 < trackInfoYear.length()) {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (null != yearText) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.GONE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					if (null != yearText) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (null != trackInfoShoutcast && 0 < trackInfoShoutcast.length()) {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastText) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (null != shoutcastText) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (null != trackInfoDescription && 0 < trackInfoDescription.length()) {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (null != descriptionText) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Scroll after the dialog has settled down.
						final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (null != scrollView) {
							// Posted so the scroll is applied after the dialog has laid out its
							// views.
							scrollView.post(new Radio102534ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (null != descriptionText) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (3 == id) {
			if (null != trackInfoItem) {
				// Streams query the remote server with the URI. Assets open a descriptor, with the
				// playlist folder prepended when non-empty: folder "radio" and URI "a.mp3" open
				// "radio/a.mp3". Other items are read from the URI.
				if (trackInfoItem.getType().isLiveStream()) {
					// Get the track info from the remote server.
					final AudioItem trackInfoItemCopy = trackInfoItem;
					Radio102534RemoteTrackCallback callback = new Radio102534RemoteTrackCallback(this, trackInfoItemCopy);
					RemoteInfoTask remoteTask =
							new RemoteInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(trackInfoItemCopy.getUri());
				} else {
					final AudioItem trackInfoItemCopy = trackInfoItem;
					Radio102534TrackInfoCallback callback = new Radio102534TrackInfoCallback(this, trackInfoItemCopy);
					if (trackInfoItemCopy.isAsset()) {
						// Get the track info from the app's assets.
						AssetInfoTask assetTask =
								new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String filename = trackInfoItemCopy.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (null != audioFolder && !"".equals(audioFolder)) {
                                filename = audioFolder + "/" + filename;
                            }
                            final AssetFileDescriptor afd = getAssets().openFd(filename);
                            assetTask.execute(afd);
                        } catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (null != uiHandler) {
								uiHandler.post(new Radio102534TrackInfoTask(this, trackInfoItemCopy));
							}
						}
					} else {
						// Get the track info from the track's URI.
						FileInfoTask fileTask =
								new FileInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(trackInfoItemCopy.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted.
				if (null != uiHandler) {
					uiHandler.post(new Radio102534TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an EXPANDED status expands again, and SAVED reloads with a
	 * one-day max age. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102534_PlaylistManager.getStoredStatus(this);
			if (PlaylistStatus.EXPANDED == status) {
				expandPlaylist();
			} else if (PlaylistStatus.SAVED == status) {
				loadPlaylist(86400000L);
			}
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
		// Applied once the adapter exists and then cleared, so the state is used only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys match the ones onCreate and onRestoreInstanceState read back. The open info
		// dialog's scroll offset is read live from its view.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (null != trackInfoItem) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && null != trackInfoView) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != scrollView) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		// Read on every start, so a changed preference takes effect when the screen returns.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds unless already bound or a bind is pending. Each receiver is created only when
		// null, and onStop unregisters and nulls all three, so each start registers them once.
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent startIntent =
					new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (null == audioReceiver) {
			IntentFilter brdFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			brdFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			brdFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			brdFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			brdFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			brdFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio102534$AudioServiceReceiver(this);
			if (null != audioReceiver) {
				registerReceiver(audioReceiver, brdFilter);
			}
		}

		if (null == ringtoneReceiver) {
			IntentFilter ringtoneBroadcastFilter =
					new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			ringtoneBroadcastFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			ringtoneBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio102534$SetRingtoneReceiver(this);
			if (null != ringtoneReceiver) {
				registerReceiver(ringtoneReceiver, ringtoneBroadcastFilter);
			}
		}

		if (null == playlistReceiver) {
			IntentFilter playlistBroadcastFilter =
					new IntentFilter("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistBroadcastFilter.addAction("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistBroadcastFilter.addAction("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistBroadcastFilter.addAction("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistBroadcastFilter.addAction("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.ERROR");
			playlistBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio102534$PlaylistManagerReceiver(this);
			if (null != playlistReceiver) {
				registerReceiver(playlistReceiver, playlistBroadcastFilter);
			}
		}

		// Syncs the display with the service; this does nothing until the service is connected.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding, so two writes do
		// not overlap.
		if (playlistExpandable && !Radio102534_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (null != cacheRefreshTask) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbind from the audio service.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingPending = false;
		}

		if (null != audioReceiver) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (null != ringtoneReceiver) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (null != playlistReceiver) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clearing these makes setTrackTitle, updateNowPlaying and the audio receiver look the
		// views up again after a restart.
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
