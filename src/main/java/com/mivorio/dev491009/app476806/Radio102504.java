/*
 * Activity that shows a fixed radio playlist and controls its playback through a bound
 * AudioService and an optional AudioCacheService. When the track arrays are expandable, onCreate
 * asks Radio102504_PlaylistManager to load a stored playlist; otherwise it builds the playlist
 * straight from resource arrays. PlaylistManagerReceiver then installs the result through
 * syncPlaylist and refreshList, while AudioServiceReceiver keeps the buttons, seek bar and title
 * in step with the service. onStart binds the player service and registers three receivers, and
 * onStop undoes both. The fields playlist, audioService, seekBar, timeCurrent, statusText and
 * progressTicker are shared with those receivers and may be null at any time.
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

public class Radio102504 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;

	/**
	 * Shared by all instances; onCreate uses it to look up the button_grid resource id for the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Item id that onContextItemSelected hands to the superclass instead of treating it as a row
	 * index; a list position is never -1.
	 */
	private static final int OPTION_DEACTIVATE = -1;

    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each id.
     */
    private static final int DIALOG_DISABLED = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    /**
     * Context-menu group ids. The group picks the action in onContextItemSelected, and the item id
     * carries the list row.
     */
    private static final int ACTION_NEXT = 14;
    private static final int ACTION_PREV = 15;
    private static final int ACTION_PAUSE = 16;
    private static final int ACTION_STOP = 17;

    private static final int ACTION_CANCEL_DOWNLOAD = 13;
    private static final int ACTION_DOWNLOAD = 12;
    private static final int ACTION_DOWNLOAD_AND_PLAY = 11;
    private static final int ACTION_RESET_CACHED_PROGRESS = 18;
	private static final int ACTION_DELETE_CACHED_FILE = 19;

    /**
     * Ringtone group ids; onContextItemSelected maps each one to the matching RingtoneManager
     * type. They share the id space of the other group ids but not of the dialog ids.
     */
    private static final int ACTION_SET_RINGTONE = 1;
    private static final int ACTION_SET_NOTIFICATION = 2;
    private static final int ACTION_SET_ALARM = 3;

    private static final int ACTION_SHARE = 4;
    private static final int ACTION_TRACK_INFO = 6;

	/**
	 * PREFIX plus PLAYLIST_ID forms the name given to both the resource-built and the expanded
	 * playlist.
	 */
	private static final String PREFIX = "Radio102504/";

	private static final String PLAYLIST_ID = "radio_playlist_476806_491009_102504";

    /**
     * Action of the intent that onStart uses to bind AudioService.
     */
    private static final String BIND_SERVICE_ACTION = "com.mivorio.dev491009.app476806.audio.action.START";

	/**
	 * Key under which setRepeatMode stores the mode name in the shared AudioActivity preferences.
	 */
	private static final String PERSIST_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * -1 means not yet resolved; onCreate fills it from MenuHelper.getThemeId before theming the
	 * action bar.
	 */
	int themeColor = -1;

	/**
	 * Track-info dialog values. They are carried across recreation by onSaveInstanceState and
	 * onCreate, and onPrepareDialog shows only the non-empty ones.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;

	/**
	 * Root of the track-info dialog layout; onCreateDialog creates it, and onPrepareDialog and
	 * onSaveInstanceState read from it.
	 */
	private View trackInfoView;

	/**
	 * Cancelled and cleared in onStop when it is set.
	 */
	private TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the track-info scroll view, saved under TrackInfoScrollY.
     */
    int scrollY;

    /**
     * Item whose info is being fetched. It is set before DIALOG_GETTING_INFO is shown and saved
     * under GettingTrackInfo, so a recreated activity treats the info as pending and requests a
     * fresh load.
     */
    AudioItem pendingItem;
	/**
	 * Info task started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask currentTask;

	PlaylistLoader backgroundTask;

	/**
	 * Overwritten in onStart with the default play mode from PodcastPreferences.
	 */
	PlayerType playerType = PlayerType.STREAM;

	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created on first use by showToast and then reused, so each new message replaces the text of
	 * the same toast.
	 */
	private Toast toast = null;

	/**
	 * Together with bindPending, this keeps onStart and playTrack from binding twice; onStop
	 * clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	/**
	 * These flags gate both the context-menu entries and their handlers; of the four, only sharing
	 * starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShareAction = false;

	boolean cacheReady;
	boolean blinkVisible = false;
	boolean showingTrackInfo;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configurationChanging;

	Playlist playlist;
	/**
	 * List scroll state taken from onRestoreInstanceState; onResume applies it once and then
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * Checked by refreshList, which may start track 0 and then clears it; onCreate resets it to
	 * false.
	 */
	boolean restorePending;
	/**
	 * True when the track arrays can be expanded by the playlist manager; onRestart and onStop
	 * only talk to the manager when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item.
     */
    private boolean needRefreshAction;

	private MenuItem refreshItem;

	AudioService audioService;

	AudioCacheService audioCacheService;

	/**
	 * Views looked up lazily with findViewById. onStop nulls seekBar and trackTitleView so they
	 * are fetched again on the next use.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	/**
	 * Last text passed to setTrackTitle. It is kept even when the view is missing, is compared by
	 * the receivers and is saved under StatusText.
	 */
	String statusText;

	private ImageView imageView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;

    /**
     * Posts the track-info error and no-track runnables from onPrepareDialog back onto the main
     * thread.
     */
    private final Handler handler = new Handler();

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Display rotation captured at the end of onCreate; it stays -1 when no display is returned.
     */
    private int rotation = -1;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Added to list positions to turn them into playlist indexes; this class never changes it from
     * 0.
     */
    private int listOffset;

    /**
     * Builds the listening-to text for an item: the title, then any of artist (modelName), album
     * (make) and year (version) in parentheses, then the URI if the item shows it. Without a
     * title, the URI is used alone. Example: title "Song" with only the album "Live" set gives
     * "Song (Live)". A null item, or one with an empty title and URI, still yields the
     * listening_to string, with an empty argument.
     */
    private String getNowPlayingText(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String name = item.getTitle();
            if (name != null && name.length() > 0) {
                String modelName = item.getArtist();
                String make = item.getAlbum();
                String version = item.getYear();

                boolean hasModel = modelName != null
                        && modelName.length() > 0;
                boolean hasMake = make != null && make.length() > 0;
                boolean hasVersion = version != null
                        && version.length() > 0;

                trackName = name;

                // The parentheses hold only the fields that are present, comma-separated in
                // artist, album, year order; with none present, no parentheses are added.
                if (hasModel || hasMake || hasVersion) {
                    trackName += " (";
                    if (hasModel) {
                        trackName += modelName;
                        if (hasMake) {
                            trackName += ", " + make;
                        }
                        if (hasVersion) {
                            trackName += ", " + version;
                        }
                    } else if (hasMake) {
                        trackName += make;
                        if (hasVersion) {
                            trackName += ", " + version;
                        }
                    } else if (hasVersion) {
                        trackName += version;
                    }
                    trackName += ")";
                }
                // Items that show their URI get it appended after a space.
                if (item.showsUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    trackName = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * The connection callbacks live in Radio102504PlayerConnection, which receives this activity.
     */
    private ServiceConnection playerConnection = new Radio102504PlayerConnection(this);

  	private ServiceConnection cacheConnection = new Radio102504CacheConnection(this);

	/**
	 * AudioServiceReceiver and PlaylistManagerReceiver start this ticker for a paused track and
	 * stop it in the other states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new TickerCallback2(this));
	/**
	 * updateProgress posts this on timeCurrent one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new Radio102504ProgressUpdater(this);

	/**
	 * Checks, in this order, for mounted external storage, a playlist, a valid index, a track that
	 * is not a live stream and, for ringtones, telephony, and shows a toast for the first check
	 * that fails. When all pass, it hands the item, the playlist folder and the type to
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int index, int selectedType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selection = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (selection != null) {
					if (selection.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(selectedType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && selectedType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Update the system settings ringtone
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", selection);
						ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", selectedType);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, (R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, (R.string.error_no_playlist), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(selectedType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored JSON playlist with the given maxAge in
	 * milliseconds. The reply arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.action.LOAD", null, this, Radio102504_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102504_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call, or points the existing one at the current playlist.
	 * It then restores the position saved by saveListPosition: the row index and the pixel offset
	 * of the top row, both 0 by default. If restorePending is set and the service is bound, it
	 * starts track 0 when the service is idle, or when it is paused on a different playlist.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102504));
			} else {
				// Assumes that any adapter set on this list is a PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences(0) opens this activity's private preference file, the same one
			// saveListPosition writes.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}

			if (restorePending && playlist != null && audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isPaused() && !same) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	/**
	 * Hands a playlist to the service. When the service already holds a matching but different
	 * playlist object, the service's current index and playback state are carried over first. If
	 * the service's playlist does not match, the method returns without replacing it, so another
	 * playlist's playback is untouched. A service with no playlist gets the given one as it is.
	 */
	void syncPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (servicePlaylist == playlist) {
					// Already the same
				} else {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// Keeps the service's index if it still points at the item being played.
					// Otherwise it looks that item up in the new playlist, first with indexOf and
					// then by URI, and the index stays -1 if neither finds it.
					int pos = servicePlaylist.getCurrentIndex();
					if (pos != -1 && AudioItem.isSame(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
						// Current index still refers to the playing item
					} else {
						pos = -1;
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							pos = playlist.indexOf(item);
							if (pos == -1) {
								pos = playlist.indexOfUri(item.getUri());
							}
						}
					}
					// -1 fails isValidIndex, so an item that is not found leaves the new
					// playlist's own index in place.
					if (playlist.isValidIndex(pos)) {
						playlist.setCurrentIndex(pos);
					}
				}

				// Runs for both the same-object and the matching cases, so the list reflects the
				// service's state.
				playlist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at the path it gives for the
	 * URI; a null or empty URI counts as not cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Shows pause and hides play only when playing is true and the service is on this playlist;
	 * otherwise it does the reverse. The buttons are looked up lazily because receivers may call
	 * this before onCreate has cached them.
	 */
	void updatePlayButtons(boolean playing) {
		boolean busy = playing && isPlayingThisPlaylist();
		
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (busy) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (busy) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }  
    }

    /**
     * Marks the index as current, pushes the playlist to the service with auto-resume off, and
     * sends the play action with TRACK_INDEX. The item is read from the list adapter, so an
     * adapter must be set before this is called. Nothing is sent while the service reference is
     * null. If the service is not yet bound, it binds with the same intent and sets bindPending so
     * that onStart does not bind again.
     */
    void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropping the cached title view makes the next updateProgress set the title from the
			// service.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
	            updateProgress();
			}
		}
    }

    /**
     * Looks the time label up lazily; if the layout has none, the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

	/**
	 * Returns the localised name of a RingtoneManager type for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int selectedType) {
		String typeName = null;
		switch (selectedType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + selectedType);
		}
		return typeName;
	}

    void setTrackTitle(String text) {

        // Stored before the view lookup, so the receivers that compare statusText see the latest
        // text even when no view exists.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

	/**
	 * Assumes telephony when no TelephonyManager is available; otherwise returns false only for
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
				int deviceType = telephonyManager.getPhoneType();
				hasTelephony = deviceType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}
	/**
	 * Ignores null or empty text.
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
	 * Builds a playlist with this screen's name, mode and owner and repeat OFF, without tracks
	 * set, and publishes it as the manager's current playlist. It then asks the manager to fill it
	 * from the four resource arrays and save it to the JSON file. The reply comes as
	 * PLAYLIST_EXPANDED or ERROR, and both hide the spinner started here. If the builder returns
	 * null, a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102504_PlaylistManager.class);
		Playlist built = new PlaylistExpander(this).setName(PREFIX + PLAYLIST_ID).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName()).build();
		if (built != null) {
			// PlaylistManagerReceiver later reads the expanded result back through
			// getCurrentPlaylist.
			Radio102504_PlaylistManager.setCurrentPlaylist(built);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102504_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102504_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102504_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102504_track_types);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102504_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}	
	}

    /**
     * Prefers the activity's playlist, then the bound service, and falls back to SEQUENTIAL when
     * neither exists.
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
	 * Stores the first visible row and its top pixel offset (0 when no child is laid out), which
	 * refreshList feeds to setSelectionFromTop. It also stores the playlist's player state and
	 * current index. commit writes synchronously.
	 */
	private void saveListPosition() {
		ListView listView = getListView();
		int top = 0;
		int index = listView.getFirstVisiblePosition();
		View child = listView.getChildAt(0);
		if (child != null) {
			top = child.getTop();
		}
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * True only when the service is bound and the activity's playlist matches the service's; most
	 * receiver work is gated on it.
	 */
	final boolean isPlayingThisPlaylist() {
        return audioService != null && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a current service track it uses the service's
	 * now-playing text, skipping the no-track placeholder, plus the item URI when that is shown.
	 * Otherwise it uses the current playlist item's text. If the message is still empty, it falls
	 * back to a listening-to line with the screen title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, name);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += currentItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = getNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, message);
		return share;
	}
	 
	/**
	 * Before the options menu exists, refreshItem is null, so the request is stored in
	 * startProgressWhenReady for onCreateOptionsMenu to replay.
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}		
	}

    /**
     * Sets the seek bar and the time label to 0; either view may be missing.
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

	/**
	 * Also clears the stored request, so a menu created later does not start a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

    /**
     * Acts only while the service is playing this playlist. It shows the service position, or 0:00
     * when that is -1 or there is no track, and sets the title from the service if the title view
     * is not cached. While playing, it posts progressUpdater on timeCurrent one second later.
     * Finally it updates the play and pause buttons.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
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
                    // Needs timeCurrent from an earlier setTimeText lookup; without that view
                    // nothing is scheduled.
                    if (timeCurrent != null) {
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

	/**
	 * The SAVE intent carries only the file name, so the activity's playlist is published as the
	 * manager's current playlist just before the request.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.action.SAVE", null, this, Radio102504_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
				"Radio102504_playlist.json");
		Radio102504_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play sends the current index, or 0 without a playlist, while
     * pause and stop act on whatever the service is playing. Previous and next go through the
     * service only when it is on this playlist; otherwise they move the local current index and
     * redraw. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {
    	if (view != null) {
        	int viewId = view.getId();

        	if (viewId == R.id.play) {
            	if (audioService != null) {
            		// The playlist is pushed first so the play action indexes into this screen's
            		// tracks.
            		audioService.setPlaylist(playlist);
            		audioService.refresh();
            		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            		intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            		startService(intent);
            	}
    		} else if (viewId == R.id.pause) {
            	if (audioService != null) {
            		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            		startService(intent);
            	}
    		} else if (viewId == R.id.stop) {
            	if (audioService != null) {
            		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
            	}
    		} else if (viewId == R.id.prev) {
            	if (isPlayingThisPlaylist()) {
            		Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
            		startService(intent);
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
    		} else if (viewId == R.id.next) {
            	if (isPlayingThisPlaylist()) {
            		Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            		startService(intent);
            	} else {
            		if (playlist != null) {
            			playlist.moveToNext(AdvanceReason.MANUAL);
            			final BaseAdapter adapter = (BaseAdapter) getListAdapter();
            			if (adapter != null) {
            				adapter.notifyDataSetChanged();
            			}
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
            	}
    		} else if (viewId == R.id.indicator_shuffle_box) {
            	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	} else {
            		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
    		} else if (viewId == R.id.indicator_repeat_box) {
            	final RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            	switch (currentMode) {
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
     * Applies the mode to both the activity's and the service's playlists, and saves its name
     * under PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty message skips
     * the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

	/**
	 * Applies the mode to the service and the activity's playlist and saves it under
	 * PERSIST_REPEAT_MODE; a null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PERSIST_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}		
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The item id is the list position set in onCreateContextMenu, and the group id selects the
     * action. Cache actions call the bound cache service directly, or send an intent to
     * AudioCacheService when it is not bound. Pause and stop only act when the chosen row is the
     * service's current track on this playlist.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int selectedIndex = item.getItemId();

        if (selectedIndex != OPTION_DEACTIVATE) {
        	handled = true;
        	// Turns the list row into a playlist index; with listOffset 0, row 3 maps to playlist
        	// index 3.
        	selectedIndex += listOffset;
        	switch (item.getGroupId()) {
        	case ACTION_CANCEL_DOWNLOAD:
    			if (playlist != null && audioCacheService != null) {
    				AudioItem cancel = playlist.getItem(selectedIndex);
    				if (cancel != null) {
        				audioCacheService.cancelDownload(cancel.getUri());
    				}
    			}
    			break;
    		case ACTION_DOWNLOAD:
    			if (playlist != null) {
    				AudioItem download = playlist.getItem(selectedIndex);
    				// Live streams and items that cannot be downloaded are skipped without a
    				// message.
    				if (download != null && download.isDownloadable() && !download.getType().isLiveStream()) {
    					if (audioCacheService != null) {
    						audioCacheService.download(download.getUri(), false, false);
    					} else {
    						Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", download.getUri());
    						intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		case ACTION_DOWNLOAD_AND_PLAY:
    			if (playlist != null) {
    				AudioItem download = playlist.getItem(selectedIndex);
    				if (download != null && download.isDownloadable() && !download.getType().isLiveStream()) {
    					if (audioCacheService != null) {
    						audioCacheService.download(download.getUri(), false, true);
    					} else {
    						Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", download.getUri());
    						intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		// Resetting the current track of this playlist also rewinds the service. Any other row
    		// only has its stored cache progress set to 0, which needs the cache service bound.
    		// The list is redrawn only when something changed.
    		case ACTION_RESET_CACHED_PROGRESS:
    			boolean refreshList = false;
    			if (audioService != null && playlist != null) {
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
    					audioService.refresh();
    					audioService.setAutoResume(false);
    					audioService.resetPosition();
    					if (audioCacheService != null) {
     						audioCacheService.setProgress(playlist.getUriAt(selectedIndex), 0);
     					}
     					refreshList = true;
    				} else if (audioCacheService != null) {
    					audioCacheService.setProgress(playlist.getUriAt(selectedIndex), 0);
    					refreshList = true;
    				}
    				if (refreshList) {
    					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
    				}
    			}
    			break;
			case ACTION_DELETE_CACHED_FILE:
				if (playlist != null) {
					AudioItem delete = playlist.getItem(selectedIndex);
					if (delete != null) {
    					if (audioCacheService != null) {
    						audioCacheService.deleteCached(delete.getUri());
    					} else {
    						Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", delete.getUri());
    						startService(intent);
    					}
    				}
    			}
    			break;
        	// Next and previous both play the row that was picked.
        	case ACTION_NEXT:
    			playTrack(selectedIndex);
    			break;
    		case ACTION_PREV:
    			playTrack(selectedIndex);
    			break;
    		case ACTION_PAUSE:
    			if (audioService != null && playlist != null) {
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
    					audioService.refresh();
    					audioService.setAutoResume(false);
    					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    					startService(intent);
    				}
    			}
    			break;
    		case ACTION_STOP:
    			if (audioService != null && playlist != null) {
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
    					audioService.refresh();
    					audioService.setAutoResume(false);
    					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    					startService(intent);
    				}
    			}
    			break;
			case ACTION_SET_RINGTONE:
				if (ringtoneAllowed) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case ACTION_SET_NOTIFICATION:
				if (notificationAllowed) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ACTION_SET_ALARM:
				if (alarmAllowed) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case ACTION_SHARE:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							String message = getNowPlayingText(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, (R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, (R.string.error_no_playlist), Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case ACTION_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null) {
						// Both branches store the item and show the progress dialog;
						// onPrepareDialog picks the fetch task by item type.
						if (audioItem.getType().isLiveStream()) {
							this.pendingItem = audioItem;
							this.showDialog(DIALOG_GETTING_INFO);
						} else {
							this.pendingItem = audioItem;
							this.showDialog(DIALOG_GETTING_INFO);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
        	}
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls, wires the buttons and action bar, and restores track-info and
     * refresh state from savedInstanceState. If the manager is idle, it either requests a load of
     * the stored playlist (expandable tracks) or builds the playlist straight from the resource
     * arrays. If the manager is busy, its broadcasts will deliver the playlist later, and only the
     * spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		ActionBar actionBar = null;

        // Inflate the radio controls into the music controls stub
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
        	musicControlsStub.setLayoutResource(R.layout.radio_controls);
        	// -1 leaves the inflated layout's own root id in place instead of replacing it.
        	musicControlsStub.setInflatedId(-1);
        	View songBar = musicControlsStub.inflate();
        	if (songBar == null) {
                musicControlsStub.setVisibility(View.GONE);
        	} else {
    	    	TextView trackTitle = (TextView)songBar.findViewById(R.id.track_title);
    	    	if (trackTitle != null) {
        	    	try {
        	    		final int trackTitleColor = ColorParser.parse("#bebebe");
            	    	trackTitle.setTextColor(trackTitleColor);
					} catch (IllegalArgumentException e) {
						// Leave the color the same as other text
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

    	if (themeColor == -1) {
    		themeColor = MenuHelper.getThemeId(this);
    	}
        actionBar = getSupportActionBar();
        if (actionBar != null) {
        	MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));

 			MenuHelper.applyTheme(this, actionBar, themeColor);
 		}

        final ListView list = getListView();
        // Long-pressing a row builds its menu in onCreateContextMenu.
        registerForContextMenu(list);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
        	background.setBackgroundColor(0x7f333333);
        }

        boolean hasTrackInfo = false;

		// Are we recreating an activity after changing orientation or re-creating after an OS kill?
        if (savedInstanceState != null) {
        	this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

        	// A pending track info request counts as track info being shown
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            hasTrackInfo = pendingItem != null || this.showingTrackInfo;

            this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackYear = savedInstanceState.getString("TrackInfoYear");
            this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
            this.scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
        	this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared here, so refreshList does not auto-start a track unless something sets the flag
        // again.
        restorePending = false;

        if (!Radio102504_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio102504_track_types, R.array.Radio102504_track_files);
        	if (playlistExpandable) {
            	// Use a one-day max age unless track info is involved
            	needRefreshAction = true;
        		requestPlaylistLoad(showingTrackInfo || hasTrackInfo ? 0 : 24 * 60 * 60 * 1000);
        	} else {
        		// Use the predefined list
        		playlist = new PlaylistExpander(this).setName(PREFIX + PLAYLIST_ID)
        			.setTracks(this, R.array.Radio102504_track_files, R.array.Radio102504_track_titles, R.array.Radio102504_track_descriptions, R.array.Radio102504_track_types)
        			.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        		refreshList(list);
        	}
        } else {
        	// On recreation these values were already read from the bundle; only a fresh start
        	// recomputes them.
        	if (savedInstanceState == null) {
            	playlistExpandable = Playlist.isExpandable(this, R.array.Radio102504_track_types, R.array.Radio102504_track_files);
            	needRefreshAction = playlistExpandable;
        	}

        	if (Radio102504_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);

		AudioSessionHelper.init(this);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		// rotation stays -1 if the window manager returns no display.
		if (display != null) {
			rotation = display.getRotation();
		}
    }

    /**
     * Every entry uses the list position as its item id, so onContextItemSelected can recover the
     * row; listOffset is added only to reach the playlist. Rows outside the playlist get no
     * entries, and the ringtone entry also needs telephony.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(ACTION_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(ACTION_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(ACTION_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(ACTION_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(ACTION_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_DISABLED:
            dialog = DialogFactory.create(this);
            break;
        case DIALOG_TRACK_INFO:
            // Create an inflater
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflate the track info contents
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            // OkListener2 and Radio102504CancelListener receive this activity to handle closing
            // the dialog.
            dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                        new OkListener2(this))
                .setOnCancelListener(
                        new Radio102504CancelListener(this))
                .create();
            break;
        case DIALOG_GETTING_INFO:
        	// The cancel listener gets this activity, so it can react when the user stops the
        	// fetch.
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new ProgressCancelListener4(this));
        	dialog = progressDialog;
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	/**
	 * Inflates the radio menu and then the default menu into the same Menu. The share and refresh
	 * items are removed when their flags are off. Otherwise refreshItem is kept so
	 * showRefreshProgress can swap its action view, and a spinner requested earlier is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built at the moment the menu is created.
                    provider.setShareIntent(createShareIntent());
                }
    		}
        } else {
        	menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info task, drops the service reference and clears the image view's drawables;
	 * unbinding and unregistering were already done in onStop.
	 */
	@Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        // May be null if we never got bound
        AudioService audioService = this.audioService;
     
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;

        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    /**
     * Converts the list row into a playlist index with listOffset and plays it; negative indexes
     * are skipped.
     */
    @Override
	protected void onListItemClick(ListView list, View view, int index,
			long id) {
    	int trackIndex = index + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, index, id);
	}

	/**
	 * Items not handled here go to MenuHelper, then to the superclass. The shuffle items leave
	 * handled false, so after changing the mode they still pass on. The repeat items count as
	 * handled only when a playlist exists.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
    			Intent intent = new Intent(audioService.getStopAction(), null, this,
    					audioService.getClass());
    			startService(intent);
    		}
    		handled = true;
    		break;
		case R.id.refresh:
			// Saves the scroll position first, so refreshList can restore it when the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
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
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
        }
        if (!handled) {
        	if (MenuHelper.handleMenuItem(this, item)) {
        		handled = true;
        	} else {
        		handled = super.onOptionsItemSelected(item);
        	}
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

		// Persists the list position and playlist state each time the screen leaves the
		// foreground.
		saveListPosition();

        configurationChanging = false;
    }

    /**
     * For the track-info dialog, sets the title (or a no-title text) and shows each of artist,
     * album, year, shoutcast and description, with its heading and divider, only when the value is
     * non-empty. For the getting-info dialog, starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView textView;
        View childView;

        switch (id) {
        case DIALOG_DISABLED:
            break;
        case DIALOG_TRACK_INFO:
            // Skips filling the dialog when info is not marked as showing or its view was never
            // created.
            if (!showingTrackInfo || trackInfoView == null) {
            	break;
            }
            textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                if (trackTitle != null && trackTitle.length() > 0) {
                    textView.setText(trackTitle);
                } else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }
            // Each block below reuses heading, line and textView for one field.
            View heading = textView = null;
            heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackArtist != null && trackArtist.length() > 0) {
            	if (heading != null) {
            		heading.setVisibility(View.VISIBLE);
            	}
            	if (line != null) {
            		line.setVisibility(View.VISIBLE);
            	}
            	if (textView != null) {
                    textView.setText(trackArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
            	if (heading != null) {
            		heading.setVisibility(View.GONE);
            	}
            	if (line != null) {
            		line.setVisibility(View.GONE);
            	}
            	if (textView != null) {
                    textView.setVisibility(View.GONE);
            	}
            }
            heading = textView = null;
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackAlbum != null && trackAlbum.length() > 0) {
            	if (heading != null) {
            		heading.setVisibility(View.VISIBLE);
            	}
            	if (line != null) {
            		line.setVisibility(View.VISIBLE);
            	}
            	if (textView != null) {
                    textView.setText(trackAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
            	if (heading != null) {
            		heading.setVisibility(View.GONE);
            	}
            	if (line != null) {
            		line.setVisibility(View.GONE);
            	}
            	if (textView != null) {
                    textView.setVisibility(View.GONE);
            	}
            }
            heading = textView = null;
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackYear != null && trackYear.length() > 0) {
            	if (heading != null) {
            		heading.setVisibility(View.VISIBLE);
            	}
            	if (line != null) {
            		line.setVisibility(View.VISIBLE);
            	}
            	if (textView != null) {
                    textView.setText(trackYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
            	if (heading != null) {
            		heading.setVisibility(View.GONE);
            	}
            	if (line != null) {
            		line.setVisibility(View.GONE);
            	}
            	if (textView != null) {
                    textView.setVisibility(View.GONE);
            	}
            }
            heading = textView = null;
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackShoutcast != null && trackShoutcast.length() > 0) {
            	if (heading != null) {
            		heading.setVisibility(View.VISIBLE);
            	}
            	if (line != null) {
            		line.setVisibility(View.VISIBLE);
            	}
            	if (textView != null) {
                    textView.setText(trackShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
            	if (heading != null) {
            		heading.setVisibility(View.GONE);
            	}
            	if (line != null) {
            		line.setVisibility(View.GONE);
            	}
            	if (textView != null) {
                    textView.setVisibility(View.GONE);
            	}
            }
            heading = textView = null;
            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackDescription != null && trackDescription.length() > 0) {
            	if (heading != null) {
            		heading.setVisibility(View.VISIBLE);
            	}
            	if (line != null) {
            		line.setVisibility(View.VISIBLE);
            	}
            	if (textView != null) {
                    textView.setText(trackDescription);
                    textView.setVisibility(View.VISIBLE);
                    
            		childView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            		if (childView != null) {
            			// Posted so that it runs after the scroll view has laid out the new
            			// description text.
            			childView.post(new ScrollToEndRunnable3(this, (ScrollView) childView));
                    }
            	}
            } else {
            	if (heading != null) {
            		heading.setVisibility(View.GONE);
            	}
            	if (line != null) {
            		line.setVisibility(View.GONE);
            	}
            	if (textView != null) {
                    textView.setVisibility(View.GONE);
            	}
            }
            break;
        case DIALOG_GETTING_INFO:
        	// Live streams go to RemoteInfoTask. Asset files are read from the APK assets. All
        	// other items are fetched remotely by URI. The running task is kept in currentTask so
        	// onDestroy can cancel it.
        	AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                	// Live stream
                	pendingItem = item;
                
                	MetadataLoadedListenerAlt loader = new MetadataLoadedListenerAlt(this, item);
                	RemoteInfoTask remoteLoader = new RemoteInfoTask(loader);
                	currentTask = remoteLoader;
                	remoteLoader.execute(item.getUri());
                } else {
                	pendingItem = item;

                	Radio102504TrackInfoCallback callback = new Radio102504TrackInfoCallback(this, item);
                	if (item.isAsset()) {
                		AssetInfoTask assetTask = new AssetInfoTask(callback);
                		currentTask = assetTask;
                		try {
                			String fileName = item.getUri();
                			String folder = playlist != null ? playlist.getFolder() : null;
                			// A non-empty folder is put in front of the URI; for example, folder
                			// "f" and URI "t" open asset "f/t".
                			if (folder != null && !"".equals(folder)) {
                				fileName = folder + "/" + fileName;
                			}
                			// openFd throws IOException for a missing or compressed asset. The
                			// catch then clears the task and the pending item and reports through
                			// a posted error runnable.
                			AssetFileDescriptor fd = getAssets().openFd(fileName);
                			AssetFileDescriptor[] fds = new AssetFileDescriptor[] { fd };
                			assetTask.execute(fds);
                		} catch (IOException e) {
                			e.printStackTrace();
                			currentTask = null;
                			
                			pendingItem = null;
                			if (handler != null) {
                				handler.post(new Radio102504TrackInfoErrorRunnable(this, item));
                			}
                		}
                	} else {
                		FileInfoTask remoteTask = new FileInfoTask(callback);
                		currentTask = remoteTask;
                		remoteTask.execute(item.getUri());
                	}
                }
            } else {
   				// Without a pending item, the posted ShowNoTrackRunnable handles the dialog
   				// instead of a fetch.
   				if (handler != null) {
    				handler.post(new ShowNoTrackRunnable(this));
                }
            }
    		break;
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For expandable playlists, acts on the manager's last status: EXPANDED triggers a fresh
     * expansion and SAVED a load with a one-day maximum age (86,400,000 ms). Any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

			PlaylistStatus playlistStatus = Radio102504_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);

    	// Only the list state is kept here; onResume applies it to the list.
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
    	// Flags a configuration change in progress; onPause clears the flag.
    	configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Everything written here is read back in onCreate, except listState, which
     * onRestoreInstanceState picks up.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	listState = getListView().onSaveInstanceState();
   		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the info dialog is showing; otherwise onCreate
        // falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View childView = trackInfoView.findViewById(R.id.scrollview);
        	if (childView != null) {
        		int y = childView.getScrollY();
        		this.scrollY = y;
        		outState.putInt("TrackInfoScrollY", scrollY);
        	}
        }
        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService unless it is already bound or a bind is under way, and registers each of
     * the three receivers that is not yet registered; onStop undoes each of these. updateProgress
     * runs last, so the screen catches up if the service is already connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        // Apply the theme color
		MenuHelper.updateActionBar(getSupportActionBar(), themeColor);

        this.playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the playback service if necessary
        if (!serviceBound) {
            if (!bindPending) {
				bindPending = true;
	            Intent intent = new Intent(BIND_SERVICE_ACTION, null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
	            bindService(intent, playerConnection,
	                    Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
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
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }        	
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
            }	
        }

        updateProgress();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels trackInfoTask, unbinds and unregisters everything that onStart set up, and drops the
     * cached views. Broadcasts sent while the activity is stopped are not received, and the
     * updateProgress call in onStart catches up.
     */
    @Override
    protected void onStop() {
        super.onStop();

		if (playlistExpandable && !Radio102504_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
	        trackInfoTask.cancel(true);
	        trackInfoTask = null;
	    }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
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

        // Dropping the title view also makes the next updateProgress set the title from the
        // service.
        trackTitleView = null;
        seekBar = null;

		// Removes any spinner and clears the stored request, so a later menu does not show a stale
		// spinner.
		hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
