/*
 * Drives a radio track list screen: it builds or fetches a Playlist, shows it in the list, and
 * steers a bound AudioService through start-service intents carrying action names the service
 * supplies. The playlist comes either straight from the Radio102502 resource arrays or, when
 * Playlist.isExpandable says so, from the Radio102502_PlaylistManager service, whose broadcasts
 * PlaylistManagerReceiver turns back into calls on syncServicePlaylist, refreshList and
 * savePlaylist. onStart binds the service and registers three receivers, and onStop unbinds and
 * unregisters them. Package-private fields such as playlist, audioService, statusText and seekBar
 * are shared with the receivers, and most service-driven updates apply only while
 * isServicePlaylistActive holds.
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

public class Radio102502 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Each of these permission flags gates a context-menu entry twice. onCreateContextMenu adds
	 * the group only when the flag is set, and onContextItemSelected ignores a selection of that
	 * group when it is not. Ringtone entries also need hasTelephony to be true.
	 */
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private static boolean debugFlag = true;
	boolean blinkVisible = false;
	private static ThemeHelper themeResolver = new ThemeHelper();
	private final Handler uiHandler = new Handler();
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	/**
	 * When true, onCreateOptionsMenu keeps the share item and gives it a ShareActionProvider;
	 * otherwise the item is removed.
	 */
	private boolean shareEnabled = false;
	/**
	 * -1 marks the theme as not yet resolved; onCreate replaces it with MenuHelper.getThemeId, and
	 * the value is reused for action-bar styling and the fallback share title.
	 */
	int themeId = -1;
	private int lastRotation = -1;
	/**
	 * List scroll state taken in onSaveInstanceState and read back in onRestoreInstanceState;
	 * onResume applies it once and then clears it.
	 */
	private Parcelable savedListState;
	private ServiceConnection audioConnection = new Radio102502PlayerConnection(this);
	private ServiceConnection cacheConnection = new Radio102502CacheConnection(this);
	/**
	 * Only cleared here, in onDestroy; code in this class checks it for null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheBound;
	Playlist playlist;
	PlayerType streamType = PlayerType.STREAM;
	private View trackInfoView;
	/**
	 * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved as
	 * StatusText, and the receivers compare it with the no_track string to decide whether to blank
	 * the title.
	 */
	String statusText;
	int trackInfoScrollY;
	private Toast toast = null;
	/**
	 * Blinks the time display while paused: startBlinking starts it, and stopBlinking stops it and
	 * forces the time view visible again.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Radio102502IndicatorBlinker(this));
	/**
	 * Posted on currentTimeView with a 1000 ms delay by updateNowPlaying whenever the service is
	 * playing.
	 */
	Runnable positionUpdater = new Radio102502ProgressUpdater(this);
	/**
	 * serviceConnected and bindingRequested together stop onStart from binding twice. onStart
	 * binds only when both are false, playTrack sets bindingRequested before its own bind, and
	 * onStop resets both only after an unbind.
	 */
	boolean serviceConnected = false;
	private boolean bindingRequested = false;
	private Radio102502$AudioServiceReceiver audioServiceReceiver;
	private Radio102502$SetRingtoneReceiver setRingtoneReceiver;
	private Radio102502$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Item whose details dialog 3 is fetching. It is saved under GettingTrackInfo so that onCreate
	 * knows a lookup was in progress and loads the playlist with a zero max age.
	 */
	AudioItem pendingTrackItem;
	PlaylistLoader trackInfoLoader;
	TrackInfoTask trackInfoTask;
	private CacheSyncTask9 loadTask;
	/**
	 * When true, the next bindListAdapter call that has both a playlist and a service may start
	 * track 0, and then it clears the flag.
	 */
	boolean syncPending;
	/**
	 * Set when the refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows the spinner as soon as it finds the item.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	boolean showingTrackInfo;
	private boolean playlistExpandable;
	/**
	 * Set true in onRetainNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Added to list positions and context-menu item ids to turn them into playlist indexes.
	 */
	private int indexOffset;
	/**
	 * Most of the view fields below are looked up lazily with findViewById and cached. onStop
	 * drops trackTitleView and seekBar so the next use looks them up again.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView artworkView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Details shown by dialog 2; written to and read from the instance state so they survive
	 * activity recreation.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;

	/**
	 * Builds the title followed by a parenthesised list of the non-empty album, artist and year,
	 * joined by comma and space, then adds the URI after a space when the item asks for it. With
	 * no title the URI alone is used. The result always passes through the listening_to format
	 * string, also for a null item. Example: title Song, no album, artist Band and year 1999 give
	 * Song (Band, 1999).
	 */
	private String getNowPlayingText(AudioItem currentTrackItem) {
		String nowPlayingText = "";
		if (currentTrackItem != null) {
			nowPlayingText = currentTrackItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String album = currentTrackItem.getAlbum();
				String artist = currentTrackItem.getArtist();
				String year = currentTrackItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText = nowPlayingText + " (";
					if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (hasArtist) {
							nowPlayingText = nowPlayingText + ", " + artist;
						}

						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText = nowPlayingText + artist;
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText = nowPlayingText + year;
					}

					nowPlayingText = nowPlayingText + ")";
				}

				if (currentTrackItem.showsUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}

					nowPlayingText = nowPlayingText + currentTrackItem.getUri();
				}
			} else {
				String fileName = currentTrackItem.getUri();
				if (fileName != null && fileName.length() > 0) {
					nowPlayingText = currentTrackItem.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}

		nowPlayingText = this.getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * soundType is 1 for ringtone, 2 for notification and 4 for alarm, matching getSoundTypeName.
	 * The checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and telephony present for ringtones. The first failure shows a long toast
	 * (duration 1). On success the item, the playlist folder and the type go to
	 * SetRingtoneService.
	 */
	private void setAsSound(int trackIndex, int soundType) {
		String errorText;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem selectedItem = null;
				if (this.playlist.isValidIndex(trackIndex)) {
					selectedItem = this.playlist.getItem(trackIndex);
				}

				if (selectedItem != null) {
					if (selectedItem.getType().isLiveStream()) {
						// getSoundTypeName throws IllegalArgumentException for any type other than
						// 1, 2 or 4, so other types end in an exception on these error paths.
						errorText = this.getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
						Toast.makeText(this, errorText, 1).show();
					} else if (!this.hasTelephony() && soundType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					} else {
						Intent requestIntent = new Intent(this, SetRingtoneService.class);
						requestIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", selectedItem);
						requestIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						requestIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", soundType);
						this.startService(requestIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else {
			errorText = this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
			Toast.makeText(this, errorText, 1).show();
		}
	}

	/**
	 * Asks the playlist manager service to load Radio102502_playlist.json, passing maxAge as the
	 * MAX_AGE_MILLISECS extra. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED actions. Callers pass 86400000 ms, which is 24 hours, or 0.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.action.LOAD", null, this, Radio102502_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102502_playlist.json");
		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(loadIntent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
	 * list keeps one adapter. It then restores the saved scroll position and finally handles a
	 * pending sync. The listView argument only guards against null; the adapter and scroll calls
	 * go through getListView.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio102502));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// listIndex is the first visible row and listTop its pixel offset, both written by
			// saveListPosition; without saved values the list scrolls to row 0 at offset 0.
			SharedPreferences preferences = this.getPreferences(0);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (this.syncPending && this.playlist != null && this.audioService != null) {
				boolean sameList = this.playlist.matches(this.audioService.getPlaylist());
				// Track 0 is played when the service reports idle, or reports active on a list
				// that does not match; a service already on this list keeps its track.
				if (this.audioService.isIdle() || this.audioService.isActive() && !sameList) {
					this.playTrack(0);
				}

				this.syncPending = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist so they agree. It
	 * persists the enum name under PLAYLIST_MODE in the shared AudioActivity preferences with a
	 * synchronous commit, and toasts the message when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode, but the service is updated through its
	 * own setRepeatMode rather than through its playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	/**
	 * Reuses one Toast created with empty text and short duration (0), replacing its text each
	 * time instead of making a toast per message; null or empty text is ignored.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", 0);
			}

			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}

	}

	/**
	 * Shows pause and hides play only when hasState is true and the service is playing this
	 * activity's playlist; otherwise the reverse. Visibility 8 is GONE and 0 is VISIBLE.
	 */
	private void updatePlayPauseButtons(boolean hasState) {
		boolean serviceInUse = hasState && this.isServicePlaylistActive();
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (serviceInUse) {
				this.playButton.setVisibility(8);
			} else {
				this.playButton.setVisibility(0);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (serviceInUse) {
				this.pauseButton.setVisibility(0);
			} else {
				this.pauseButton.setVisibility(8);
			}
		}
	}

	/**
	 * Moves the playlist cursor, hands the whole playlist to the service with auto-resume off, and
	 * sends the service's play action with TRACK_INDEX. The item is read from the list adapter, so
	 * the adapter must already be set. A null item or a missing service sends nothing.
	 */
	void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}

		AudioItem track = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if (track != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoResume(false);
			Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
			this.startService(playIntent);
			// Dropping the cached title view makes the next updateNowPlaying rewrite the title,
			// because it only sets the title while that field is null.
			this.trackTitleView = null;
			// If not yet connected, this binds with flag 1 (BIND_AUTO_CREATE) and marks the
			// request so onStart does not bind again; otherwise the screen is refreshed at once.
			if (!this.serviceConnected) {
				this.bindingRequested = true;
				this.bindService(playIntent, this.audioConnection, 1);
			} else {
				this.updateNowPlaying();
			}
		}

	}

	private void setTimeText(String time) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}

	}

	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch(soundType) {
			case 1:
				soundTypeName = this.getString(R.string.ringtone);
				break;
			case 2:
				soundTypeName = this.getString(R.string.notification_sound);
				break;
			case 4:
				soundTypeName = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return soundTypeName;
	}

	/**
	 * Records the text in statusText before touching the view, so onSaveInstanceState keeps the
	 * title even when the view is absent.
	 */
	private void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(trackTitle);
		}

	}

	/**
	 * Builds a fresh automatic playlist with the current playlist mode and repeat OFF, and
	 * publishes it through the manager's static current playlist. It then starts the EXPAND action
	 * with the resource ids of the track arrays and SAVE_AFTER_EXPANDING set. The refresh spinner
	 * stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If
	 * the builder returns null, a toast is shown and the list is rebound to whatever playlist the
	 * activity already holds.
	 */
	final void expandPlaylist() {
		Intent playlistManagerIntent = new Intent("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio102502_PlaylistManager.class);
		Playlist newPlaylist = (new PlaylistExpander(this)).setName("Radio102502/radio_playlist_476806_491009_102502").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Radio102502_PlaylistManager.setCurrentPlaylist(newPlaylist);
			playlistManagerIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102502_track_files);
			playlistManagerIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102502_track_titles);
			playlistManagerIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102502_track_descriptions);
			playlistManagerIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102502_track_types);
			playlistManagerIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102502_playlist.json");
			playlistManagerIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(playlistManagerIntent);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			this.bindListAdapter(this.getListView());
		}

	}

	/**
	 * Mode precedence: the activity's playlist, then the service's playlist mode, then SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and the top pixel offset of the first child view (0 when the
	 * list has no children) in the activity's private preferences. When a playlist exists, it also
	 * stores the playlist's player state name and current index.
	 */
	private void saveListPosition() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = this.getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}

				editor.commit();
			}

		}
	}

	/**
	 * True only when a service is bound, the activity has a playlist, and that playlist matches
	 * the service's; the receivers use it to ignore service events about other lists.
	 */
	final boolean isServicePlaylistActive() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Phone type 0 is PHONE_TYPE_NONE, so this is false only on devices that report no phone
	 * radio; a missing TelephonyManager counts as telephony present.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService("phone");
		return tm == null || tm.getPhoneType() != 0;
	}

	/**
	 * Picks the share text in order. First comes the service's now-playing text, skipping the
	 * no_track placeholder, with the item's URI appended when the item shows it. Next is the
	 * activity playlist's current item through getNowPlayingText. Last is listening_to with the
	 * app title from MenuHelper. The text is wrapped in an ACTION_SEND text/plain intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		String trackTitle;
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
				shareText = this.getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = this.audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}

				shareText = shareText + audioItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			shareText = this.getNowPlayingText(this.playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = this.getString(R.string.listening_to, new Object[]{MenuHelper.getTitle(this, this.themeId)});
		}

		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", shareText);
		return shareIntent;
	}

	/**
	 * If the refresh item exists, the spinner replaces it now; otherwise progressPending defers it
	 * to onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}

	}

	/**
	 * Clears the spinner and the pending flag, so a spinner requested before the menu was built is
	 * also cancelled.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.progressPending = false;
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. It writes the title only
	 * while trackTitleView is null, and it shows position -1 as 0:00. While the service plays, it
	 * reschedules positionUpdater one second ahead, which needs currentTimeView to exist. The
	 * button state follows isPlaying.
	 */
	final void updateNowPlaying() {
		if (this.audioService != null && this.isServicePlaylistActive()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}

				int position = this.audioService.getPosition();
				if (position != -1) {
					this.setTimeText(TimeFormatter.format(position));
				} else {
					this.setTimeText("0:00");
				}

				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
				}
			} else {
				this.setTimeText("0:00");
			}

			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}

	}

	/**
	 * The playlist is handed to the manager through its static current playlist rather than
	 * through the intent, so it is set before the SAVE action starts.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.action.SAVE", null, this, Radio102502_PlaylistManager.class);
		i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102502_playlist.json");
		Radio102502_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(i);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators. Play, pause and stop go
	 * to the service only when one is bound. Previous and next use the service while it plays this
	 * playlist. Otherwise they only move the local cursor and redraw the list, or show a toast
	 * when there is no playlist.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			Intent i;
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// Play resumes at the playlist's current index, or 0 without a playlist, and
					// tags the request with PLAYER_TYPE 3, the same value onStart binds with.
					i.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					this.startService(i);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}
			} else if (id == R.id.prev) {
				if (this.isServicePlaylistActive()) {
					i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(i);
				} else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			} else if (id == R.id.next) {
				if (this.isServicePlaylistActive()) {
					i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(i);
				} else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			} else {
				RepeatMode repeatMode;
				String message;
				if (id == R.id.indicator_shuffle_box) {
					if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						message = this.getString(R.string.audio_shuffle_is_on);
						this.setPlaylistMode(PlaylistMode.SHUFFLE, message);
					} else {
						message = this.getString(R.string.audio_shuffle_is_off);
						this.setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
					}
				} else if (id == R.id.indicator_repeat_box) {
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. With no playlist it starts
					// from OFF, so the first tap selects ONE_TRACK.
					repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
					switch(repeatMode) {
						case OFF:
							message = this.getString(R.string.repeating_current_song);
							this.setRepeatMode(RepeatMode.ONE_TRACK, message);
							break;
						case ONE_TRACK:
							message = this.getString(R.string.repeating_all_songs);
							this.setRepeatMode(RepeatMode.ALL_TRACKS, message);
							break;
						case ALL_TRACKS:
							message = this.getString(R.string.repeat_is_off);
							this.setRepeatMode(RepeatMode.OFF, message);
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Item ids are list positions, as onCreateContextMenu adds them, so indexOffset is added to
	 * get the playlist index, and the group id chooses the action. Groups 1 to 3 set a ringtone,
	 * notification or alarm sound (type 4), and group 4 shares. Group 6 opens track-info dialog 3,
	 * groups 11 to 13 and 19 drive the audio cache, and groups 14 to 18 control playback. An item
	 * id of -1 or an unknown group goes to the superclass; each handled group returns true even
	 * when its guard skips the work.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackIndex = this.indexOffset + itemId;
			AudioItem selectedItem;
			Intent requestIntent;
			switch(item.getGroupId()) {
				case 1:
					if (this.ringtoneAllowed) {
						this.setAsSound(trackIndex, 1);
					}
					break;
				case 2:
					if (this.notificationAllowed) {
						this.setAsSound(trackIndex, 2);
					}
					break;
				case 3:
					if (this.alarmAllowed) {
						this.setAsSound(trackIndex, 4);
					}
					break;
				case 4:
					if (this.shareAllowed) {
						Intent intent = null;
						if (this.playlist != null) {
							selectedItem = this.playlist.getItem(trackIndex);
							if (selectedItem != null) {
								String nowPlayingText = this.getNowPlayingText(selectedItem);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = this.getString(R.string.listening_to, MenuHelper.getTitle(this, this.themeId));
								}

								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, 1).show();
						}

						if (intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				case 6:
					if (this.playlist != null) {
						selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null) {
							selectedItem.getType().isLiveStream();
							// The item is stored before showDialog so onPrepareDialog(3) can pick
							// the lookup task for it.
							this.pendingTrackItem = selectedItem;
							this.showDialog(3);
						}
					}
					break;
				case 11:
					if (this.playlist != null) {
						selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
							// With the cache service bound, the download is requested directly;
							// otherwise a DOWNLOAD intent starts it. Groups 11 and 12 differ only
							// in the final download argument and the AUTOPLAY extra, true for 11
							// and false for 12.
							if (this.audioCacheService != null) {
								this.audioCacheService.download(selectedItem.getUri(), false, true);
							} else {
								requestIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								requestIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								requestIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								this.startService(requestIntent);
							}
						}
					}
					break;
				case 12:
					if (this.playlist != null) {
						selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(selectedItem.getUri(), false, false);
							} else {
								requestIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								requestIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								requestIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								this.startService(requestIntent);
							}
						}
					}
					break;
				case 13:
					if (this.playlist != null && this.audioCacheService != null) {
						selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null) {
							this.audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case 14:
					this.playTrack(trackIndex);
					break;
				case 15:
					this.playTrack(trackIndex);
					break;
				case 16:
					// Pause and stop act only on the track that is current in a playlist matching
					// the service's; other rows are ignored.
					if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						requestIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(requestIntent);
					}
					break;
				case 17:
					if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						requestIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(requestIntent);
					}
					break;
				case 18:
					if (this.audioService != null && this.playlist != null) {
						boolean removed;
						// For the current track the service position is reset as well. The cache
						// progress for the row's URI is set to 0 whenever the cache service is
						// bound, and the list is redrawn only if one of these happened.
						if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
							this.audioService.refresh();
							this.audioService.setAutoResume(false);
							this.audioService.resetPosition();
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUriAt(trackIndex), 0);
							}
							removed = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUriAt(trackIndex), 0);
							removed = true;
						} else {
							removed = false;
						}

						if (removed) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (this.playlist != null) {
						selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null) {
							if (this.audioCacheService != null) {
								// Deletion goes directly to the bound cache service or, when none
								// is bound, through a DELETE intent.
								this.audioCacheService.deleteCached(selectedItem.getUri());
							} else {
								requestIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								requestIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", selectedItem.getUri());
								this.startService(requestIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			itemHandled = true;
		} else {
			itemHandled = super.onContextItemSelected(item);
		}

		return itemHandled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, styles the action bar and
	 * restores saved state, then chooses how to get the playlist. When the manager is idle, an
	 * expandable playlist is loaded from the saved file and any other playlist is built from the
	 * resource arrays and bound at once. When the manager is already loading or expanding, no new
	 * request is made and only the spinner state is set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id given in its own layout.
			controlsStub.setInflatedId(-1);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(8);
			} else {
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null) {
					// An IllegalArgumentException from parsing leaves the layout's text colour in
					// place.
					try {
						int color = ColorParser.parse("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if (this.stopButton == null) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}

		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeResolver.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		boolean gettingTrackInfo = false;
		// Restores the values onSaveInstanceState wrote under the same keys; a saved
		// pendingTrackItem marks a lookup that was in progress.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingTrackItem != null) {
				gettingTrackInfo = true;
			}

			this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackYear = savedInstanceState.getString("TrackInfoYear");
			this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so bindListAdapter does not auto-start track 0 unless something sets the flag
		// again.
		this.syncPending = false;
		if (!Radio102502_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102502_track_types, R.array.Radio102502_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// A zero max age is passed while track info is shown or being fetched; otherwise
				// 86400000 ms, one day.
				long maxAge = this.showingTrackInfo || gettingTrackInfo ? 0L : 86400000L;
				this.loadPlaylist(maxAge);
			} else {
				this.playlist = (new PlaylistExpander(this)).setName("Radio102502/radio_playlist_476806_491009_102502").setTracks(this, R.array.Radio102502_track_files, R.array.Radio102502_track_titles, R.array.Radio102502_track_descriptions, R.array.Radio102502_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.bindListAdapter(listView);
			}
		} else {
			// Expandability is recomputed only on a fresh start; after recreation the restored
			// flags stay.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102502_track_types, R.array.Radio102502_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			if (Radio102502_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
		// screen.
		this.setVolumeControlStream(3);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		WindowManager wm = (WindowManager)this.getSystemService("window");
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			this.lastRotation = d.getRotation();
		}

	}

	/**
	 * Offers entries only when the long-pressed row maps to a valid playlist index. The row
	 * position becomes each item's id and the group id names the action that onContextItemSelected
	 * handles. A null item still gets the permission-gated entries but no track-info entry.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = contextMenuInfo.position + this.indexOffset;
		if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
			String currentTitle = null;
			AudioItem audioItem = this.playlist.getItem(trackIndex);
			if (audioItem != null) {
				currentTitle = audioItem.getTitle();
				menu.setHeaderTitle(currentTitle);
				menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (this.ringtoneAllowed && this.hasTelephony()) {
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationAllowed) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmAllowed) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareAllowed) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 shows track info in an inflated view kept in
	 * trackInfoView for onPrepareDialog, and dialog 3 is an indeterminate progress dialog with
	 * TaskCancelListener3 as its cancel listener. Any other id goes to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Object dialog = null;
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClick2(this)).setOnCancelListener(new ResetFlagOnCancel2(this)).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener3(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return (Dialog)dialog;
	}

	/**
	 * Inflates the list menu, then the default menu. The share item survives only when
	 * shareEnabled, and its intent comes from createShareIntent at menu creation time. The refresh
	 * item survives only when needRefreshAction, and its reference is kept for the spinner; a
	 * spinner requested earlier is applied here.
	 */
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = this.createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task with interruption, drops the pending item and the service
	 * reference, and detaches the artwork drawables from the image view.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.pendingTrackItem = null;
		this.audioService = null;
		if (this.artworkView != null) {
			this.artworkView.setImageDrawable(null);
			this.artworkView.setBackgroundDrawable(null);
			this.artworkView = null;
		}

	}

	/**
	 * Tapping a row plays it; indexes below 0 after adding indexOffset are skipped.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + this.indexOffset;
		if (trackIndex >= 0) {
			this.playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave handled false, so MenuHelper.handleMenuItem and then the superclass
	 * still see them; repeat items count as handled only when a playlist exists.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}

				handled = true;
				break;
			case R.id.refresh:
				// The list position is stored first so the rebind after expansion can scroll back
				// to it.
				this.saveListPosition();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				this.startActivity(this.createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (this.playlist != null) {
					AudioService service = this.audioService;
				}

				Toast.makeText(this, R.string.no_current_track, 1).show();
				handled = true;
				break;
			default:
				break;
		}

		return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on every pause so bindListAdapter can restore it later.
	 */
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		this.saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * For dialog 2, each row for artist, album, year, shoutcast and description shows its heading,
	 * divider and value only when that value is non-empty, and is set GONE otherwise. A missing
	 * title shows track_has_no_title. For dialog 3 it starts the lookup task suited to
	 * pendingTrackItem.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackTitle != null && this.trackTitle.length() > 0) {
						titleText.setText(this.trackTitle);
					} else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				TextView valueText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackArtist != null && this.trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(0);
					}

					if (line != null) {
						line.setVisibility(0);
					}

					if (valueText != null) {
						valueText.setText(this.trackArtist);
						valueText.setVisibility(0);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(8);
					}

					if (line != null) {
						line.setVisibility(8);
					}

					if (valueText != null) {
						valueText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				valueText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(0);
					}

					if (line != null) {
						line.setVisibility(0);
					}

					if (valueText != null) {
						valueText.setText(this.trackAlbum);
						valueText.setVisibility(0);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(8);
					}

					if (line != null) {
						line.setVisibility(8);
					}

					if (valueText != null) {
						valueText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				valueText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackYear != null && this.trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(0);
					}

					if (line != null) {
						line.setVisibility(0);
					}

					if (valueText != null) {
						valueText.setText(this.trackYear);
						valueText.setVisibility(0);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(8);
					}

					if (line != null) {
						line.setVisibility(8);
					}

					if (valueText != null) {
						valueText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				valueText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(0);
					}

					if (line != null) {
						line.setVisibility(0);
					}

					if (valueText != null) {
						valueText.setText(this.trackShoutcast);
						valueText.setVisibility(0);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(8);
					}

					if (line != null) {
						line.setVisibility(8);
					}

					if (valueText != null) {
						valueText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				valueText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackDescription != null && this.trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(0);
					}

					if (line != null) {
						line.setVisibility(0);
					}

					if (valueText != null) {
						valueText.setText(this.trackDescription);
						valueText.setVisibility(0);
						ScrollView descriptionScroll = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (descriptionScroll != null) {
							descriptionScroll.post(new ScrollToPositionRunnable4(this, descriptionScroll));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(8);
					}

					if (line != null) {
						line.setVisibility(8);
					}

					if (valueText != null) {
						valueText.setVisibility(8);
					}
				}
			}
		} else if (id == 3) {
			// Live streams are queried remotely by URI, packaged assets through an asset file
			// descriptor, and other items as files by URI. The running task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem currentItem = this.pendingTrackItem;
			if (currentItem != null) {
				if (currentItem.getType().isLiveStream()) {
					this.pendingTrackItem = currentItem;
					Radio102502MetadataUpdater updater = new Radio102502MetadataUpdater(this, currentItem);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(updater);
					this.trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[]{currentItem.getUri()});
				} else {
					this.pendingTrackItem = currentItem;
					Radio102502TrackInfoCallback callback = new Radio102502TrackInfoCallback(this, currentItem);
					if (currentItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						this.trackInfoTask = assetInfoTask;
						try {
							String fileName = currentItem.getUri();
							String folderName = this.playlist != null ? this.playlist.getFolder() : null;
							// Example: folder radio and file a.mp3 give radio/a.mp3; a null or
							// empty folder uses the file name alone.
							String assetPath = folderName != null && !"".equals(folderName) ? folderName + "/" + fileName : fileName;
							assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new Radio102502TrackInfoRunnable(this, currentItem));
							}
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(callback);
						this.trackInfoTask = fileInfoTask;
						fileInfoTask.execute(new String[]{currentItem.getUri()});
					}
				}
			} else if (this.uiHandler != null) {
				// With no pending item, an error runnable is posted instead of starting a task.
				this.uiHandler.post(new TrackInfoErrorRunnable3(this));
			}
		}

	}

	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-expands when the manager's status is EXPANDED and reloads with
	 * a one-day max age when it is SAVED; other statuses start nothing.
	 */
	protected void onRestart() {
		super.onRestart();

		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102502_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}

	}

	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		this.savedListState = bundle.getParcelable("listState");
	}

	/**
	 * Applies the list state kept by onRestoreInstanceState once, then drops it.
	 */
	protected void onResume() {
		super.onResume();
		if (this.savedListState != null) {
			this.getListView().onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The track-info scroll offset is refreshed only while
	 * the dialog is showing and its scroll view exists.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		this.savedListState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.savedListState);
		if (this.pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", this.trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the service with the START action and PLAYER_TYPE 3 unless a bind is done or already
	 * requested. It registers the three receivers only when their fields are null, then refreshes
	 * the now-playing display. onStop unregisters and nulls each receiver, so each start registers
	 * them once.
	 */
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar actionBar = this.getSupportActionBar();
		MenuHelper.updateActionBar(actionBar, this.themeId);
		this.streamType = PodcastPreferences.getDefaultPlayMode(this);
		if (!this.serviceConnected && !this.bindingRequested) {
			this.bindingRequested = true;
			Intent audioIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			this.bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			f.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			f.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			f.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			f.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			f.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Radio102502$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, f);
			}
		}

		if (this.setRingtoneReceiver == null) {
			IntentFilter f1 = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			f1.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			f1.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Radio102502$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, f1);
			}
		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter f2 = new IntentFilter("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_LOADED");
			f2.addAction("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			f2.addAction("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_SAVED");
			f2.addAction("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			f2.addAction("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.ERROR");
			f2.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio102502$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, f2);
			}
		}

		this.updateNowPlaying();

	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * load task, and unbinds and resets the binding flags. It unregisters the receivers and drops
	 * the cached title view and seek bar so later updates look them up again.
	 */
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Radio102502_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		if (this.serviceConnected) {
			this.unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.bindingRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Static bridges used by the receivers; they forward to private members or return fixed
	 * values.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshList(Radio102502 radio, ListView listView) {
		radio.bindListAdapter(listView);
	}

	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty path, and an existing file at the path the
	 * service maps it to.
	 */
	static boolean isCached(Radio102502 radio, String path) {
		return radio.audioCacheService != null && path != null && path.length() > 0 && new File(radio.audioCacheService.getFilePath(path)).exists();
	}

	// Points the service at the given playlist, carrying over the current track and playback state.
	static void syncServicePlaylist(Radio102502 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds this very list object, only the playback state
				// is copied. A different list makes the method return without touching the
				// service.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}

					// The service's current index is kept when it still points at the item the
					// service is playing. Otherwise the playing item is looked up in the new
					// playlist, first as an item and then by URI, and with nothing playing the
					// index is -1. Example: service index 3 holding an item other than
					// getCurrentItem leads to playlist.indexOf, then indexOfUri.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// When the lookup gives -1 or an index not valid for the new list, the
					// playlist's current index is left as it was.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}

				playlist.setPlaybackState(radio.audioService.getState());
			}

			// Reached with matching or identical lists, or when the service had no playlist and so
			// simply adopts this one.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	static void showPlayState(Radio102502 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static boolean hasTimeDisplay() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * These reset helpers clear one field and return the value just written.
	 */
	static AudioItem clearPendingTrackItem(Radio102502 radio) {
		radio.pendingTrackItem = null;
		return null;
	}

	static boolean hasCacheSupport() {
		return false;
	}

	static int resetTrackInfoScroll(Radio102502 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio102502 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void showTrackTitle(Radio102502 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void showTime(Radio102502 radio, String time) {
		radio.setTimeText(time);
	}

	/**
	 * Acts only when both the ticker and the time view exist; it then sets the time view VISIBLE
	 * (0) so it does not stay in whatever state the blink left it.
	 */
	static void stopBlinking(Radio102502 radio) {
		if (radio.progressUpdater != null && radio.currentTimeView != null) {
			radio.progressUpdater.stop();
			radio.currentTimeView.setVisibility(0);
		}
	}

	/**
	 * Looks the seek bar up on first use, zeroes it and writes 0:00 as the time.
	 */
	static void resetProgress(Radio102502 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}

		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}

		radio.setTimeText("0:00");
	}

	static void startBlinking(Radio102502 radio) {
		if (radio.progressUpdater != null) {
			radio.progressUpdater.start();
		}
	}

	static void playFirstTrack(Radio102502 radio) {
		radio.playTrack(0);
	}

	static boolean clearSyncPending(Radio102502 radio) {
		radio.syncPending = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Radio102502 radio) {
		radio.trackInfoLoader = null;
		return null;
	}
}
