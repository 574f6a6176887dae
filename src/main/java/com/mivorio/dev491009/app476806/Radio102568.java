/*
 * Shows a radio playlist built from string-array resources in a list screen and drives playback
 * through a bound AudioService, with downloads going through an AudioCacheService. onCreate either
 * asks Radio102568_PlaylistManager to load a stored JSON playlist, when the tracks need expanding,
 * or builds the playlist at once. Results come back by broadcast to the playlist and audio
 * receivers, which onStart registers and onStop removes, and which read and write fields such as
 * playlist, audioService, seekBar, elapsedView and statusText. Buttons and menus mostly become
 * intents to the audio service, while shuffle and repeat changes go to both the local and the
 * service playlist and into shared preferences. Views are looked up lazily, because onStop and
 * playTrackAt set some of them to null.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Radio102568 extends SherlockListActivity implements View.OnClickListener {

	
	private static boolean debugEnabled = true;

    private static ThemeHelper themeResolver = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in from MenuHelper.
     */
    int themeId = -1;
	
    /**
     * True when the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is created.
     */
    private boolean refreshProgressActive;
    /**
     * Decides whether the options menu keeps the refresh item; onCreate sets it only for
     * expandable playlists.
     */
    private boolean refreshActionNeeded;
    private MenuItem refreshMenuItem;
    /**
     * Added to adapter positions before indexing the playlist; at its default of 0 a row position
     * and a playlist index are the same.
     */
    private int listOffset;
	
	private View trackInfoView;
	int trackInfoScrollY;
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * True when the track resources must be expanded by the playlist manager; it controls saving
	 * in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private PlaylistCacheSyncTask playlistSaveTask;
	/**
	 * When true, the next refreshPlaylistView may start track 0 and then clears the flag; onCreate
	 * resets it to false.
	 */
	boolean refreshOnAttach;

	/**
	 * Last text passed to setTrackTitle; it survives recreation through the saved state and is
	 * compared with the no_track string by the receivers.
	 */
	String statusText;
	
	// Audio Service state
    PlayerType playerType = PlayerType.STREAM;
	AudioService audioService;
    private Toast toast = null;
    SeekBar seekBar;
    TextView elapsedView;
    private TextView titleView;
    private ImageView albumArtView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * bindPending stops a second bindService call while one is outstanding; onStop clears both
     * flags only when serviceBound is true.
     */
    boolean serviceBound = false;
	private boolean bindPending = false;
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    private boolean showShareAction = false;
    
    Playlist playlist;
    /*package*/ boolean blinkVisible = false;
    /**
     * Created while the activity is being built, and used to post dialog work back from
     * onPrepareDialog.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    private Radio102568$AudioServiceReceiver audioReceiver;
    private Radio102568$SetRingtoneReceiver ringtoneReceiver;
    private Radio102568$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
    boolean serviceReady;

	// Audio Cache Service state
	AudioCacheService cacheService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection10(this);
	
	// Playback progress display state
    ProgressTicker playbackPoller = new ProgressTicker(new BlinkRunnable5(this));
    /**
     * Posted with a 1000 ms delay by updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);
	PlaylistLoader trackInfoFetcher;
	
	// Track Info related state
	boolean showingTrackInfo;
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Formats a single line string for now playing text.
	 * 
	 * @param item
	 *            The current audio item.
	 * @return The formatted string.
	 */
	private String formatNowPlayingText(AudioItem item) {

		// A null item leaves the text empty, so the result is the listening_to string formatted
		// with an empty argument.
		String text = "";
		String title = null;
		
		if (item != null) {

			title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));

				// Only the non-empty parts go inside the brackets, separated by commas. Example:
				// title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)"; with
				// only an artist "B" it gives "Song (B)".
				if (hasAlbum || hasArtist || hasYear) {

					StringBuilder buf = new StringBuilder(title);
					buf.append(" (");

					if (hasAlbum) {
						buf.append(album);
						if (hasArtist) {
							buf.append(", ").append(artist);
						}
						if (hasYear) {
							buf.append(", ").append(year);
						}
					} else if (hasArtist) {
						buf.append(artist);
						if (hasYear) {
							buf.append(", ").append(year);
						}
					} else if (hasYear) {
						buf.append(year);
					}
					
					buf.append(")");
					title = buf.toString();
				}

				// For items that show their URI, the URI follows the formatted title after a
				// single space.
				if (item.showsUri()) {
				
					if (title.length() > 0) {
						title = title + " ";
					}
					
					title = title + item.getUri();
				}
				
			} else {
				// An item with no title falls back to its URI, or to an empty string when there is
				// no URI.
				title = item.getUri();
				if ((title != null) && (title.length() > 0)) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
			
			text = title;
		}

		// listening_to is a format resource that takes the built text as its one argument.
		text = getString(R.string.listening_to, text);
		return text;
	}
    
	/**
	 * Every refusal is reported with a toast: no external storage, no playlist, an invalid
	 * position, a live stream, or a ringtone request on a device without telephony. Otherwise the
	 * work goes to SetRingtoneService. ringtoneTypeLabel throws for any type other than the three
	 * RingtoneManager types, so only those may be passed.
	 */
	private void setAsRingtone(int position, int ringtoneType) {

		// External storage must be mounted before any other check is made.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			AudioItem clickItem = null;
			Playlist thePlaylist = null;

			thePlaylist = playlist;

			if (thePlaylist != null) {

				if (thePlaylist.isValidIndex(position)) {
					clickItem = thePlaylist.getItem(position);
				}

				if (clickItem != null) {

					PlayerType clickItemType = clickItem.getType();
					// Live streams are refused, and the toast names the requested sound type.
					if (clickItemType.isLiveStream()) {

						Toast
								.makeText(
										Radio102568.this,
										getString(
												R.string.unable_to_set_live_stream,
												ringtoneTypeLabel(ringtoneType)),
										Toast.LENGTH_LONG).show();

					} else {

						// Without telephony only TYPE_RINGTONE is refused; notification and alarm
						// sounds go ahead.
						if (!hasPhoneService()) {

							if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								Toast
										.makeText(
												Radio102568.this,
												R.string.unable_to_set_ringtone_on_wifi,
												Toast.LENGTH_LONG).show();
								return;
							}
						}

						// The service gets the item, the playlist folder and the sound type as
						// extras, so AudioItem must be Parcelable or Serializable to fit putExtra.
						Intent intent = new Intent(Radio102568.this,
								SetRingtoneService.class);

						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM",
								clickItem);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
								thePlaylist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);

						startService(intent);
					}

				} else {
					Toast.makeText(Radio102568.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio102568.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}

		} else {

			Toast
					.makeText(
							Radio102568.this,
							getString(
									R.string.unable_to_set_no_external_storage,
									ringtoneTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored JSON playlist no older than maxAge
	 * milliseconds; onCreate passes 0 when track info is pending and 86400000 (24 hours)
	 * otherwise, and PlaylistManagerReceiver handles the result.
	 */
	private void requestPlaylistLoad(long maxAge) {
		
		Intent load = new Intent("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.action.LOAD", null, Radio102568.this, Radio102568_PlaylistManager.class);
		load.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102568_playlist.json");
		load.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(load);
	}
	
	/**
	 * Does nothing for a null list.
	 */
	void refreshPlaylistView(ListView list) {
		
		if (list != null) {
		
			// The first call creates the adapter; later calls swap the playlist into the existing
			// adapter.
			if (getListAdapter() == null) {
				
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102568));
				
			} else {
				
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					
					adapter.setPlaylist(playlist);
				}
			}
			
			// restore the list view position to where we left it
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			// Restores the scroll position that savePlayerState stored under listIndex and
			// listTop; with nothing stored, both default to 0 and the list shows its top.
			if (preferences != null) {
				int firstVisibleItem = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem, top);
			}

			// Auto-play runs once per set flag: an idle service starts track 0, a stopped service
			// starts track 0 only when it holds a different playlist, and a playing or paused
			// service is left alone.
			if (refreshOnAttach && (playlist != null) && (audioService != null)) {
				
				boolean isThisPlaylist = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isIdle()) {
					playTrackAt(0);
					
				} else if (audioService.isStopped()) {
					if (!isThisPlaylist) {
						playTrackAt(0);
					}
				}
				refreshOnAttach = false;
			}
		}
	}
	
	/**
	 * The mode is set on both the local playlist and the service's playlist, which may be separate
	 * objects, then stored under PLAYLIST_MODE in the shared preferences file named after
	 * AudioActivity, not in this activity's own preferences.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String toastMessage) {
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist playingList = null;
		if (audioService != null) {
			playingList = audioService.getPlaylist();
		}
		
		if (playingList != null) {
			playingList.setPlaylistMode(mode);
		}
		
		// save into preferences
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * The service gets the repeat mode through setRepeatMode rather than through its playlist, and
	 * the mode is stored under REPEAT_MODE in the same preferences file as the playlist mode.
	 */
	private void applyRepeatMode(RepeatMode mode, String toastMessage) {
		
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// save into preferences
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Displays the given String as a toast message. Reuses the existing toast
	 * object.
	 * 
	 * @param message
	 *            The String message to display in the toast.
	 */
	private void showToast(String message) {

		// Null or empty messages show nothing.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible: pause only when playing is true and the service
	 * holds this playlist. Example: playing=true while the service is on another playlist still
	 * shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {

		boolean thisPlaylist = false;
		if (playing) {
			thisPlaylist = isPlayingThisPlaylist();
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (!thisPlaylist) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (thisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the file at the
	 * service's path for it exists.
	 */
	boolean isCached(String uri) {

		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Precondition: the list adapter must already be set by refreshPlaylistView, because the item
	 * is taken from it at the same position.
	 */
	void playTrackAt(int position) {

		if (playlist != null) {
			// Selects the row on the local playlist first, so that the playlist handed to the
			// service carries the new index.
			playlist.setCurrentIndex(position);
		}

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {

        	if (audioService != null) {
        	
        		// The service gets this playlist before the play intent, so TRACK_INDEX refers to
        		// this list.
        		audioService.setPlaylist(playlist);
	        	audioService.refresh();
	        	audioService.setAutoResume(false);
	
		        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
		        startService(playIntent);
				
				// Clearing titleView makes the next updatePlaybackUi set the title from the
				// service again, since it only does that when titleView is null.
				titleView = null;
				
				// When not bound yet, the play intent is also used to bind, and the UI update is
				// skipped for now.
				if (!serviceBound) {
					bindPending = true;
					bindService(playIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
					
				} else {
					updatePlaybackUi();
				}
				
			}
        }
	}

	/**
	 * Moves the service onto the given playlist, keeping the track that is
	 * currently playing selected when it is part of the new playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {

		// Nothing happens without a connected service or with a null playlist.
		if ((audioService != null) && (newPlaylist != null)) {

			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {

				Playlist.checkState();
				// The current track is re-selected only when the service holds a different object
				// than newPlaylist.
				if (currentPlaylist != newPlaylist) {

					// A service holding a different playlist that does not match returns here, so
					// the service keeps its own playlist and setPlaylist is never reached.
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}

					// The old index is kept only when it points at the item the service is
					// actually playing; otherwise the new playlist is searched by item and then by
					// URI. Example: old index -1 but the service plays an item found at 5 in the
					// new list gives 5.
					int position = currentPlaylist.getCurrentIndex();
					if ((position == -1)
							|| !AudioItem.isSame(currentPlaylist.getItem(position), audioService.getCurrentItem())) {

						AudioItem leadItem = audioService.getCurrentItem();
						if (leadItem != null) {
							position = newPlaylist.indexOf(leadItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(leadItem.getUri());
							}
						} else {
							position = -1;
						}
					}

					// An index that is not valid, such as -1, leaves the new playlist's own
					// current index alone.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}

				// The playback state is copied even when the service already holds this same
				// object.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Reached when the service had no playlist, held this same object, or held a matching
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Looks the view up on first use and caches it; the text is dropped when the layout has no
	 * time_current view.
	 */
	void setElapsedTime(String elapsedTime) {

		if (elapsedView == null) {
			elapsedView = (TextView) findViewById(R.id.time_current);
		}

		if (elapsedView != null) {
			elapsedView.setText(elapsedTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other value.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {

		String result = null;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return result;
	}

	void setTrackTitle(String title) {

		// statusText is recorded even when no title view exists, so it can still be saved and
		// compared.
		this.statusText = title;
		
		// The view is looked up again after onStop or playTrackAt sets titleView to null.
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	final void expandPlaylist() {

		Intent expand = new Intent("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102568_PlaylistManager.class);

		// Unlike the non-expandable path in onCreate, no tracks are set here; the manager gets the
		// resource array ids as intent extras.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Radio102568/radio_playlist_476806_491009_102568")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();

		if (newPlaylist != null) {
		
			// Publishes the shell playlist through the manager's static holder before the service
			// starts, so the manager and PlaylistManagerReceiver see the same object.
			Radio102568_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102568_track_files);
			expand.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102568_track_titles);
			expand.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio102568_track_descriptions);
			expand.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102568_track_types);
			expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
					"Radio102568_playlist.json");
			expand
					.putExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
	
			// The spinner goes up after the request; a PLAYLIST_EXPANDED or ERROR_EXPANDING
			// broadcast takes it down.
			startService(expand);
			showRefreshProgress();
			
		} else {
		
			// When no playlist could be built, the list is redrawn with the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshPlaylistView(getListView());
		}
		
	}
	
	/**
	 * The order is the local playlist's mode, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode result = null;

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	private void savePlayerState() {

		// remember the current list view position
		ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		View firstItem = list.getChildAt(0);
		// The pixel offset of the first visible row, or 0 for an empty list; refreshPlaylistView
		// passes it back to setSelectionFromTop.
		int top = (firstItem == null) ? 0 : firstItem.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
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
	 * False while the service is not connected or the playlist is null. Matching uses
	 * matches, not object identity.
	 */
	final boolean isPlayingThisPlaylist() {

		boolean result = false;

		if (audioService != null) {

			if (playlist != null) {
				result = playlist.matches(audioService.getPlaylist());
			}
		}
		return result;
	}

	void stopBlinking() {

		if ((playbackPoller != null) && (elapsedView != null)) {
			playbackPoller.stop();
			elapsedView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes a phone when TelephonyManager is unavailable; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhoneService() {

		boolean result = true;
		
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			
			result = mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	private Intent createShareIntent() {
		
		String text = "";
		
		// Uses the service's now-playing text unless it equals the no_track string, then adds the
		// current item's URI when that item shows it.
		if ((audioService != null) && audioService.hasCurrentTrack()) {

			String title = audioService.getNowPlayingText();
			boolean hasTitle = (title != null) && (title.length() > 0);
			if (hasTitle && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			
			AudioItem leadItem = audioService.getCurrentItem();
			if ((leadItem != null) && leadItem.showsUri()) {

				if (text.length() > 0) {
					text = text + " ";
				}
				
				text = text + leadItem.getUri();
			}
			
		} else if (playlist != null) {
		
			// Without a service track, the selected item of the local playlist is formatted
			// instead; with no selection (-1) the text stays empty.
			if (playlist.getCurrentIndex() != -1) {

				AudioItem pendingItem = playlist.getCurrentItem();
				text = formatNowPlayingText(pendingItem);
			}
		}
		
		// The fallback covers an empty text. Example: a service title equal to no_track and an
		// item without a shown URI leads to the app title.
		if (text.length() == 0) {
			
			text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	private void showRefreshProgress() {
		
		// When the menu item exists the spinner is shown now and nothing is left pending;
		// otherwise the request is remembered until onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {			
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshProgressActive = false;
			
		} else {
			this.refreshProgressActive = true;
		}
	}

	void resetProgress() {

		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setElapsedTime("0:00");
	}
	
	final void hideRefreshProgress() {
		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also drops any request still waiting for the menu item.
		this.refreshProgressActive = false;
	}
	
	/**
	 * Does nothing unless the service is connected and holds this playlist.
	 */
	final void updatePlaybackUi() {
	
		if ((audioService != null)
				&& (isPlayingThisPlaylist())) {

			if (audioService.hasCurrentTrack()) {
				
				// The title is taken from the service only when titleView is null, which is the
				// case after onStop or playTrackAt.
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				// A position of -1 is shown as "0:00".
				int position = audioService.getPosition();
				if (position != -1) {

					setElapsedTime(TimeFormatter.format(position));
	
				} else {
					
					setElapsedTime("0:00");
				}

				if (audioService.isPlaying()) {
					if (elapsedView != null) {
						
						// Schedules one run of progressUpdater 1000 ms later on the elapsed view;
						// setElapsedTime just looked that view up, so it is missing only when the
						// layout lacks it.
						elapsedView.postDelayed(progressUpdater, 1000);
					}
				}
				
			} else {
				
				setElapsedTime("0:00");
			}

			// The buttons follow the service's playing state.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
	
		Intent save = new Intent("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.action.SAVE", null, Radio102568.this, Radio102568_PlaylistManager.class);
		save.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102568_playlist.json");
		// The manager reads the playlist from its static holder, so the holder must be set before
		// the SAVE intent is sent.
		Radio102568_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	void startBlinking() {

		if (playbackPoller != null) {
			playbackPoller.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		if (v != null) {

			if (v.getId() == R.id.play) {

				if ((audioService != null)) {

					// Play always hands this playlist to the service first, so it takes over from
					// any other playlist; TRACK_INDEX is the current index, or 0 without a
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}

			} else if (v.getId() == R.id.pause) {

				if ((audioService != null)) {
					
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}

			} else if (v.getId() == R.id.stop) {
				
				if ((audioService != null)) {

			        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}

			} else if (v.getId() == R.id.prev) {
				
				// When this playlist is the one playing, the service moves; otherwise only the
				// local selection moves and the rows redraw, and nothing starts playing.
				if (isPlayingThisPlaylist()) {
					
			        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
					
				} else {
					
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {

						Toast.makeText(Radio102568.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				
			} else if (v.getId() == R.id.next) {
	
				if (isPlayingThisPlaylist()) {
					
			        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
					
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio102568.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
				
			} else if (v.getId() == R.id.indicator_shuffle_box) {
	
				// SEQUENTIAL switches to SHUFFLE and any other mode switches to SEQUENTIAL, each
				// with a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));

				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (v.getId() == R.id.indicator_repeat_box) {
	
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the cycle
				// starts from OFF, so the first tap sets ONE_TRACK.
				final RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (currentMode) {

				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean result = true;
		
		int index = item.getItemId();
		// The item id holds the row position that onCreateContextMenu passed to menu.add, and the
		// group id selects the action; an id of -1 goes straight to super.
		if (index != -1) { 

			index = listOffset + index;
			switch (item.getGroupId()) {
	        
				// play
				case 14:
				case 15:
					
					playTrackAt(index);

					break;
					
				// pause
				case 16:
					
				    // Pause and stop act only when this playlist is playing and the row is its
				    // current track; any other row is ignored with no message.
				    if ((audioService != null) && (playlist != null)) {

				    	boolean isThisPlaylist = false;
						isThisPlaylist = playlist.matches(audioService.getPlaylist());
						
						if (isThisPlaylist) {
							
							if (playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoResume(false);
								
		    			        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    					startService(pauseIntent);
							}
						}
				    }

					break;
					
				// stop
				case 17:
					
				    if ((audioService != null) && (playlist != null)) {

				    	boolean isThisPlaylist = false;
						isThisPlaylist = playlist.matches(audioService.getPlaylist());
						
						if (isThisPlaylist) {
							
							if (playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoResume(false);
								
		    			        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    					startService(stopIntent);
							}
						}
				    }

					break;
					
				// start over
				case 18:
					
				    if ((audioService != null) && (playlist != null)) {

				    	boolean isThisPlaylist = false;
						isThisPlaylist = playlist.matches(audioService.getPlaylist());
						
						boolean update = false;
						
						// For the current track of this playlist, the service position is reset
						// along with the cached progress; for any other row only the cached
						// progress is reset, which needs a connected cache service.
						if (isThisPlaylist && playlist.isCurrentIndex(index)) {
							
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (cacheService != null) {
								
								cacheService.setProgress(playlist.getUriAt(index), 0);
							}
							update = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
								update = true;
							}
						}
						
						// Rows are redrawn only when some progress was actually reset.
						if (update) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
				    }

					break;
					
				// track info
				case 6:
	
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							trackItem.getType().isLiveStream();
							pendingTrackItem = trackItem;
							// Shows the progress dialog; onPrepareDialog then starts the info task
							// for pendingTrackItem.
							showDialog(3);
						}
					}

					break;
					
				// share
				case 4:

					if (canShare) {
					
						Intent shareIntent = null;
						
						if (playlist != null) {
				
							AudioItem clickItem = playlist.getItem(index);
							if (clickItem != null) {
				
								// create a custom string to share
								String listeningTo = formatNowPlayingText(clickItem);
								// Falls back to the app title when the formatted text is empty.
								if (listeningTo.length() == 0) {
				
									listeningTo = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
								}
				
								shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										listeningTo);
				
							} else {
				
								Toast
										.makeText(
												Radio102568.this,
												R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
							}
						} else {
				
							Toast.makeText(Radio102568.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
				
						if (shareIntent != null) {
				
							startActivity(shareIntent);
						}
					}
					break;
	
				// set as ringtone
				case 1:

					if (canSetRingtone) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
						
				// set as notification sound
				case 2:
					
					if (canSetNotificationSound) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				// set as alarm sound
				case 3:
					
					if (canSetAlarmSound) {
						setAsRingtone(index,
								RingtoneManager.TYPE_ALARM);
					}
					break;
				
				// download to cache and play when done
				case 11:
					
					if (playlist != null) {
						
						AudioItem trackItem = playlist.getItem(index);
						// Only downloadable, non-live items are fetched. Without a connected cache
						// service the same URI and autoplay flag go in a DOWNLOAD intent; the next
						// case differs only in passing false for autoplay.
						if ((trackItem != null) && trackItem.isDownloadable() && !trackItem.getType().isLiveStream()) {
							
							if (cacheService != null) {
							
								cacheService.download(trackItem.getUri(), false, true);
								
							} else {
								
								Intent cache = new Intent(
										"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								
								cache.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
										trackItem.getUri());
								cache.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								
								startService(cache);
							}
						}
					}
					break;
					
				// download to cache
				case 12:
					
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if ((trackItem != null) && trackItem.isDownloadable() && !trackItem.getType().isLiveStream()) {

							if (cacheService != null) {
								
								cacheService.download(trackItem.getUri(), false, false);
								
							} else {
								
								Intent cache = new Intent(
										"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								
								cache.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
										trackItem.getUri());
								cache.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								
								startService(cache);
							}
						}
					}
					break;
					
				// stop adding to cache
				case 13:
			
					// Cancelling needs a connected cache service and has no intent fallback.
					if ((playlist != null) && (cacheService != null)) {
						
						final AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							
							cacheService.cancelDownload(trackItem.getUri());
						}
					}
					
					break;
					
				// delete from cache
				case 19:
					
					// Deletion uses the connected service when there is one, otherwise a DELETE
					// intent for the same URI.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
			
							if (cacheService != null) {
								
								cacheService.deleteCached(trackItem.getUri());
								
							} else {
								
								Intent cache = new Intent(
										"com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
										this.getApplicationContext(), AudioCacheService.class);
			
								cache.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
										trackItem.getUri());
								
								startService(cache);
							}
						}
					}
					break;
			
				default:
					
					// Group ids not listed here are passed to super.
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
		
		result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is filled with the radio_controls layout; an inflated id of -1
		// (View.NO_ID) lets the inflated root keep its own id.
		ViewStub stubView = (ViewStub) findViewById(R.id.music_controls);
		if (stubView != null) {

			stubView.setLayoutResource(R.layout.radio_controls);
			stubView.setInflatedId(-1);

			View inflatedView = stubView.inflate();

			if (inflatedView == null) {
				stubView.setVisibility(View.GONE);

			} else {

				TextView title = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (title != null) {
					// ColorParser failures leave the text color unchanged.
					try {
						title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// leave the text color unchanged
					}
				}
			}
		}

        // Done after the stub is inflated, so buttons from that layout can be found.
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
		
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {

			MenuHelper.setupActionBar(supportActionBar, false, themeResolver.getResourceId(this, "button_grid"));

			MenuHelper.applyTheme(this, supportActionBar, themeId);
		}


		ListView list = getListView();
		// The context menu on rows relies on this registration.
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// The keys read here are the ones onSaveInstanceState writes.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");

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
			refreshProgressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		refreshOnAttach = false;
		// While the manager is idle, the activity chooses between loading a stored expandable
		// playlist and building one directly; while it is busy, the result is left to arrive by
		// broadcast.
		if (!Radio102568_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Radio102568_track_types,
							R.array.Radio102568_track_files);

			if (playlistExpandable) {
				
				refreshActionNeeded = true;
				// A max age of 0 is requested when track-info state was restored, and 86400000 ms
				// otherwise.
				requestPlaylistLoad((showingTrackInfo || (pendingTrackItem != null)) ? 0 : 86400000);

			} else {

				// In a new instance playlist and audioService are still null here, so
				// getPlaylistMode yields SEQUENTIAL.
				playlist = new PlaylistExpander(this)
											.setName("Radio102568/radio_playlist_476806_491009_102568")
											.setTracks(this, 
													R.array.Radio102568_track_files,
													R.array.Radio102568_track_titles, 
													R.array.Radio102568_track_descriptions,
													R.array.Radio102568_track_types)
														.setSource(PlaylistSource.AUTOMATIC)
														.setPlaylistMode(getPlaylistMode())
														.setRepeatMode(RepeatMode.OFF)
														.setOwner(this.getClass().getName())
														.build();

				refreshPlaylistView(list);
			}

		} else {
			
			// The saved bundle already carries playlistExpandable, so it is worked out again only
			// on a fresh start.
			if (savedInstanceState == null) {

				refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this,
										R.array.Radio102568_track_types,
										R.array.Radio102568_track_files);
			}
			
			// The spinner is shown only while expanding, not while loading.
			if (Radio102568_PlaylistManager.isExpanding(this)) {
				
				showRefreshProgress();
			}
			
			// listener will pick up the playlist loaded broadcast
		}

		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
		
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			
            displayRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast expects the menu to come from the list registered in onCreate.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		
		// add the list view offset to the position to allow for the scrolling position
		int position = listOffset + info.position;
		
		// No menu items are added for a missing playlist or an invalid position.
		if ((playlist != null) && playlist.isValidIndex(position)) {
		
			AudioItem item = playlist.getItem(position);
			if (item != null) {
	
				menu.setHeaderTitle(item.getTitle());
	
				// The raw row position is stored, and onContextItemSelected adds listOffset to it
				// again.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	
			} else {
				
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			// The ringtone option also needs telephony, which matches the check in setAsRingtone.
			if (canSetRingtone && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog result = null;
		
		switch (id) {
	        // about the player
	        case 0:            
	            // Ids 0, 3 and 2 are the about dialog, the track-info progress dialog and the
	            // track-info view; any other id goes to super.
	            result = DialogFactory.create(this);
	            break;
	            
	        // getting track info
	        case 3:

	        	ProgressDialog progressDialog = new ProgressDialog(this);
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	        	progressDialog.setIndeterminate(true); 
	        	// Cancelling the progress dialog goes through CancelTaskListener4 with this
	        	// activity.
	        	progressDialog.setOnCancelListener(new CancelTaskListener4(this));

	        	result = progressDialog;
				break;
				
	        // showing track info
	        case 2:
	        	
				LayoutInflater factory = LayoutInflater.from(this);

				// The inflated view is kept in trackInfoView so that onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll position.
				trackInfoView = factory
						.inflate(R.layout.audio_track_info, null);

				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ClickDismissListener2(this))
						.setOnCancelListener(new DismissCancelListener(this))
						.create();
				
	        	result = dialog;
	        	break;
	            
		        default:
		        	
	        	result = super.onCreateDialog(id);
	            break;
		}
	    
	    return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result = false;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {

			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {

				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {

					shareProvider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed, and any spinner requested before the menu
		// existed is shown now.
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressActive) {
				
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

		// A track-info task that is still running is cancelled so it cannot deliver to a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		// Album art drawables are released along with the view reference.
		if (albumArtView != null) {

			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

    	// add the list view offset to the position to allow for the scrolling position
		int index = listOffset + position;
		// Negative indexes, possible only with a negative listOffset, are ignored.
		if (index >= 0) {

			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean doSuper = false;

		boolean handled = false;

		switch (item.getItemId()) {

        case R.id.stop:
        	
			if (audioService != null) {
		        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

        case R.id.refresh:
        	
    		// The scroll position is saved before expanding, so the refreshed list can return to
    		// it.
    		savePlayerState();
    		expandPlaylist();
    		handled = true;
            break;
            
		case R.id.share:

			startActivity(createShareIntent());
			handled = true;
			break;

		// The shuffle items leave handled false, so they also pass through
		// MenuHelper.handleMenuItem and possibly super after the mode is applied.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {

				applyRepeatMode(RepeatMode.OFF, null);

				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {

				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {

				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// Always reports that there is no current track.
		case R.id.goto_current_track:

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;

			break;
		}
		
		// Unhandled items go to MenuHelper and then to super; handled items return true.
		if (!handled) {
			
			handled = MenuHelper.handleMenuItem(this, item);				
		}

		if (!handled) {
			
			doSuper = true;
		}

		if (doSuper) {

			boolean resultFromSuper = super.onOptionsItemSelected(item);

			return resultFromSuper;

		} else {

			return true;
		}
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);
		
		super.onPause();
		// Saving on every pause lets refreshPlaylistView restore the scroll position.
		savePlayerState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

        // showing track info
        if (id == 2) {
        	
        	// Each section is filled from the trackInfo fields only while showingTrackInfo is set
        	// and the dialog view exists.
        	if (showingTrackInfo && (trackInfoView != null)) {
        		
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					
					// An empty title shows the track_has_no_title text.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
						
					} else {
						
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, shoutcast and description are each shown or hidden as a
				// whole, with heading, divider and text together, depending on whether the value
				// is non-empty.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						// Restoring the scroll offset is posted so that it runs after the current
						// layout pass rather than at once.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable5(this, scrollView));
						}
					}
				} else {
					
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
        	
        // getting track info
        } else if (id == 3) {
    		
				// Each show of the progress dialog starts a new task, chosen by item kind: live
				// streams use RemoteInfoTask on the URI, assets use AssetInfoTask on a descriptor,
				// and other files use FileInfoTask; trackInfoTask is kept so it can be cancelled.
				if (pendingTrackItem != null) {
					
					if (pendingTrackItem.getType().isLiveStream()) {
						
						final AudioItem item = pendingTrackItem;
						
						RadioMetadataCallback3 callback = new RadioMetadataCallback3(this, item);
						
						RemoteInfoTask metadataTask = new RemoteInfoTask(callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(item.getUri());
						
					} else {
						
						final AudioItem item = pendingTrackItem;

						TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
						
						// the file is bundled in the app's assets
				        if (item.isAsset()) {

				        	AssetFileDescriptor descriptor = null;
				        	AssetInfoTask assetTask = new AssetInfoTask(callback);
				        	trackInfoTask = assetTask;
							try {
							
								String filenameStr = item.getUri();
						        String folderNameStr = (playlist != null) ? playlist.getFolder() : null;
						        // A non-empty playlist folder is put in front of the asset name.
						        // Example: folder "music" and uri "a.mp3" open "music/a.mp3".
						        if((folderNameStr != null) && !("".equals(folderNameStr))) {
						        	
						        	filenameStr = folderNameStr + "/" + filenameStr; 
						        }
					        	
					        	descriptor = getAssets().openFd(filenameStr);
					        	assetTask.execute(descriptor);
								
							} catch (IOException e) {
								// When the asset cannot be opened, the task and pending item are
								// cleared and ShowItemInfoRunnable is posted with the item.
								e.printStackTrace();
								
								trackInfoTask = null;
								pendingTrackItem = null;

								if (mainHandler != null) {	
									
									mainHandler.post(new ShowItemInfoRunnable(this, item));
								}
							}
			                
				        } else {
				        	
				        	FileInfoTask fileTask = new FileInfoTask(callback);
				        	trackInfoTask = fileTask;
				        	fileTask.execute(item.getUri());
				        }
						
						
					}
					
				} else {

					// With no pending item, UnableToGetInfoRunnable is posted instead.
					if (mainHandler != null) {	
						mainHandler.post(new UnableToGetInfoRunnable(this));
					}
				}
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean result = false;

		result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		
    	// Only expandable playlists react: an EXPANDED status expands again, a SAVED status loads
    	// with a 24-hour max age, and any other status does nothing.
    	if (playlistExpandable) {

    		ActivityTracker.onRestart();
			PlaylistStatus status = Radio102568_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				
	    		expandPlaylist();
				
			} else if (status == PlaylistStatus.SAVED) {
				
				requestPlaylistLoad(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is kept until onResume applies it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// The state is applied once and then cleared, so later resumes keep the current scroll.
		if (savedListState != null) {
			final ListView list = getListView();
			if (list != null) {
				list.onRestoreInstanceState(savedListState);
			}
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if (pendingTrackItem != null) {
			// The cast requires AudioItem to be Parcelable.
			outState.putParcelable("GettingTrackInfo", (Parcelable)pendingTrackItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while it is showing.
		if (showingTrackInfo && (trackInfoView != null)) {
			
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
		
		// A spinner already visible was recorded as false by showRefreshProgress, so only a
		// request still pending is restored.
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressActive);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();
		
		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		// The default play mode is read again from preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

    	// Binds only when no binding exists or is in progress.
    	if (!serviceBound && !bindPending) {

    		bindPending = true;
    		
	        Intent svcIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
					Radio102568.this, AudioService.class);
	        svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
	        bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
    	
    	// Each receiver is created and registered only when its field is null; onStop unregisters
    	// them and sets the fields to null, so each start pairs with one registration.
    	if (audioReceiver == null) {
        	
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
        	
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioReceiver = new Radio102568$AudioServiceReceiver(Radio102568.this);
        	if (audioReceiver != null) {
        		registerReceiver(audioReceiver, intentFilter);
			}
    	}

    	if (ringtoneReceiver == null) {
        	
        	IntentFilter rtIntentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
        	rtIntentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
        	
        	rtIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Radio102568$SetRingtoneReceiver(Radio102568.this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, rtIntentFilter);
			}
    	}
    	
    	if (playlistReceiver == null) {
        	
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.ERROR");
        	
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Radio102568$PlaylistManagerReceiver(Radio102568.this);
        	if (playlistReceiver != null) {
        		registerReceiver(playlistReceiver, intentFilter);
			}
    	}

    	// Brings the screen up to date with a service that is already connected.
    	updatePlaybackUi();
	}

	@Override
	protected void onStop() {

		super.onStop();

        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding.
        if (playlistExpandable && !Radio102568_PlaylistManager.isSavingOrExpanding(this)) {
        	
        	savePlaylist();
        }

		// A pending playlist cache sync task is cancelled and dropped.
		if (playlistSaveTask != null) {
			playlistSaveTask.cancel(true);
			playlistSaveTask = null;
		}
		
		// Unbinding happens only when bound, and it clears bindPending too.
		if (serviceBound) {
			this.unbindService(this.audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}
				
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
    	if (ringtoneReceiver != null) {
    		this.unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
    	
    	if (playlistReceiver != null) {
    		this.unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	
		// These views are looked up again on next use, and the null titleView also makes
		// updatePlaybackUi refresh the title after the next start.
		titleView = null;
		seekBar = null;
		
		// Also drops any spinner request still waiting for the menu.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}
    
	@Override
    protected void onUserLeaveHint() {
        // nothing to do when the user leaves the activity
    }

	
}
