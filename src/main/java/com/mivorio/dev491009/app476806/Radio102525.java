/*
 * Activity that lists a radio playlist, plays it through a bound AudioService, and mirrors the
 * service's state using broadcast receivers registered in onStart and unregistered in onStop. The
 * playlist is either built directly from resource arrays or loaded and expanded by
 * Radio102525_PlaylistManager. That service's results come back through PlaylistManagerReceiver,
 * which calls applyPlaylist, refreshListAdapter and savePlaylistToFile on this class. The
 * playlist, the audioService field and several lazily found views are shared with the receivers,
 * so each helper null-checks them. Views are nulled in onStop and looked up again on next use. The
 * scroll position and player state are written to preferences on pause and restored when the
 * adapter is refreshed.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio102525 extends SherlockListActivity implements View.OnClickListener {

  /**
   * Combined with the directory name as "Radio102525/<name>" to name every playlist built here.
   */
  static final String DEFAULT_PLAYLIST_NAME = "radio_playlist_476806_491009_102525";
  static final String PLAYLIST_DIRECTORY_NAME = "Radio102525";

  /**
   * Dialog ids passed to showDialog. Id 0 is handled separately in onCreateDialog.
   */
  private static final int DIALOG_TRACK_INFORMATION = 2;
  private static final int DIALOG_DOWNLOADING_TRACK_INFO_ID = 3;

  /**
   * Context-menu group ids. Each menu item's id holds the list position, so the group alone
   * selects the action in onContextItemSelected.
   */
  private static final int MENU_GROUP_RINGTONE = 1;
  private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
  private static final int MENU_GROUP_ALARM_SOUND = 3;
  private static final int MENU_GROUP_SHARE = 4;
  private static final int MENU_GROUP_TRACK_INFO = 6;
  private static final int MENU_GROUP_DOWNLOAD_CACHED = 11;
  private static final int MENU_GROUP_DOWNLOAD_NONCACHED = 12;
  private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
  private static final int MENU_GROUP_PLAY = 14;
  private static final int MENU_GROUP_AUDIO_PLAY = 15;
  private static final int MENU_GROUP_AUDIO_PAUSE = 16;
  private static final int MENU_GROUP_AUDIO_STOP = 17;
  private static final int MENU_GROUP_AUDIO_RESTART = 18;
  private static final int MENU_GROUP_DELETE_CACHED = 19;

  /**
   * Shared by all instances. It is used only to resolve the action bar's button_grid resource.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();

  private static boolean firstRun = true;

  /**
   * Null whenever the receiver is not registered. onStart creates and registers it, and onStop
   * unregisters and clears it.
   */
  private Radio102525$PlaylistManagerReceiver playlistReceiver;

  /**
   * Cancelled and cleared in onStop.
   */
  private CacheSyncTask15 trackInfoTask;

  private View trackInfoView;

  /**
   * The track info shown in the dialog. These values are saved into the instance state and read
   * back in onCreate, so the dialog survives rotation.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose information is being fetched. onContextItemSelected sets it before showing the
   * progress dialog, and it is saved as GettingTrackInfo.
   */
  AudioItem pendingTrackItem;
  /**
   * The running info task started in onPrepareDialog. It is cancelled in onDestroy.
   */
  TrackInfoTask trackInfoLoader;

  /**
   * Whether the track resources need expansion by the playlist manager, rather than being built
   * directly in onCreate.
   */
  private boolean playlistExpandable;

  /**
   * When true, the next refreshListAdapter may start track 0 and then clears the flag.
   */
  boolean pendingSelectionRestore;

  /**
   * Set in onRetainNonConfigurationInstance and reset in onPause.
   */
  private boolean retainingConfig;

  /**
   * The list view state captured in onSaveInstanceState, applied once in onResume and then
   * dropped.
   */
  private Parcelable listState;

  /**
   * The action bar refresh item. It is null before the options menu exists or when the menu has no
   * refresh action.
   */
  private MenuItem refreshMenuItem;

  /**
   * Records that the spinner was requested before the refresh item existed, so onCreateOptionsMenu
   * can show it later.
   */
  private boolean refreshInProgress;

  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item.
   */
  private boolean needRefreshAction;

  boolean showingTrackInfo;
  /**
   * Added to adapter positions to turn them into playlist indices.
   */
  private int listOffset;
  Playlist playlist;
  PlaylistLoader pendingTask;

  /* Audio Player */

  SeekBar seekBar;

  TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageView frostingView;
  private ImageButton playButton, pauseButton, stopButton;

  /**
   * The last text given to setTrackTitle, kept even when the title view is missing. It is compared
   * against the no-track placeholder and saved as StatusText.
   */
  String statusText;

  AudioService audioService;
  private Radio102525$AudioServiceReceiver audioReceiver;
  boolean serviceReady;
  AudioCacheService cacheService;

  private Radio102525$SetRingtoneReceiver ringtoneReceiver;

  // Action bar style, looked up when the activity is first created
  int actionBarStyle = -1;

  /**
   * Read again from preferences on every onStart.
   */
  PlayerType playbackSource = PlayerType.STREAM;
  /**
   * A single toast is reused, so quick messages replace each other instead of queueing.
   */
  private Toast toast = null;

  /**
   * bindRequested stops onStart from issuing a second bindService while one is pending. onStop
   * resets both flags after unbinding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;

  /**
   * Capability flags that decide which entries onCreateContextMenu offers and whether
   * onContextItemSelected acts on them.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareMenuEnabled = false;

  boolean blinkVisible = false;

  /**
   * Created at field initialisation on the activity's thread, so the info-error runnables it posts
   * run on the UI thread.
   */
  private final Handler handler = new Handler();

  private int displayRotation = -1;

  private ServiceConnection serviceConnection = new RadioServiceConnection3(this);

  private ServiceConnection playerConnection = new CacheServiceConnection23(this);

  /**
   * The ticker drives BlinkRunnable13 between startProgressTicker and stopProgressTicker.
   */
  ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable13(this));

  /**
   * Runnable to post update of timestamp display.
   */
  Runnable progressUpdater = new ProgressUpdateRunnable10(this);

  /**
   * Builds "title (album, artist, year)" and leaves out missing parts. For example, title "Song",
   * no album, artist "X" and year "1999" give "Song (X, 1999)". The URI is appended when the item
   * shows it. An item without a title falls back to its URI alone. The result is always wrapped in
   * the listening_to format, even when no text was found.
   */
  private String describeItem(AudioItem item) {
    String working = "";

    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        working = title;
        if (hasAlbum || hasArtist || hasYear) {
          working += " (";
          if (hasAlbum) {
            working += album;
            if (hasArtist) {
              working += ", " + artist;
            }
            if (hasYear) {
              working += ", " + year;
            }
          } else if (hasArtist) {
            working += artist;
            if (hasYear) {
              working += ", " + year;
            }
          } else if (hasYear) {
            working += year;
          }
          working += ")";
        }
        // For items that show their URI, the URI is appended after a space so the shared text
        // points at the stream.
        boolean hasNowPlaying = item.showsUri();
        if (hasNowPlaying) {
          if (working.length() > 0) {
            working += " ";
          }
          working += item.getUri();
        }
      } else {
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          working = item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, working);
  }

  /**
   * Needs mounted external storage, a playlist and a valid index. Live streams are refused. The
   * work itself is done by SetRingtoneService, which reports back with broadcasts.
   */
  private void setAsSound(int position, int type) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.getType().isLiveStream()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
          } else if (!(isPhoneNotGsm() || type != RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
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
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON list if it is no older than maxAgeMillis.
   * onCreate passes 0 while track info is being restored and 86400000 (24 hours) otherwise. The
   * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylistWithMaxAge(long maxAgeMillis) {
    Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.LOAD",
        null, this, Radio102525_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
        "Radio102525_playlist.json");
    intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    startService(intent);
  }

  /**
   * The first call creates the adapter, and later calls only swap in the current playlist. The
   * scroll position written by savePlaybackState is then restored, defaulting to the top (0, 0).
   */
  void refreshListAdapter(ListView listView) {

    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102525));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // This runs once per set flag. Track 0 starts if the service is preparing, or if it is
      // paused on a different list.
      if (pendingSelectionRestore && playlist != null && audioService != null) {
        boolean serviceHasList = playlist.matches(audioService.getPlaylist());
        if (audioService.isPreparing() || (audioService.isPaused() && !serviceHasList)) {
          playTrackAt(0);
        }
        pendingSelectionRestore = false;
      }
    }
  }

  /**
   * The mode is applied to both the activity's list and the service's list, because they can be
   * different objects. It is then persisted under PLAYLIST_MODE. A null or empty toast string
   * makes the change silent, which the options-menu paths use.
   */
  private void applyPlaylistMode(PlaylistMode mode, String toastString) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
    }

    SharedPreferences prefs = getSharedPreferences(
        "com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastString != null && toastString.length() > 0) {
      showMessage(toastString);
    }
  }

  /**
   * The mode goes to the service through its own setter and also to the local list. It is
   * persisted under REPEAT_MODE in the same preferences file as the playlist mode.
   */
  private void applyRepeatMode(RepeatMode mode, String toastString) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    SharedPreferences prefs = getSharedPreferences(
        "com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastString != null && toastString.length() > 0) {
      showMessage(toastString);
    }
  }

  /**
   * The toast is created once with empty text. Later calls only replace its text and show it
   * again.
   */
  private void showMessage(String msg) {
    if (msg != null && msg.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(msg);
        toast.show();
      }
    }
  }

  /**
   * Pause shows only when playing is true and the service is on this list. In every other case
   * play shows. The buttons are looked up lazily because their fields can be null.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean enablePause = false;
    if (playing && isServicePlayingThisList()) {
      enablePause = true;
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (enablePause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (enablePause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns whether the given uri has a cached file on disk.
   */
  boolean isCached(String uri) {
    // The path comes from the cache service. The result is false without a cache service or when
    // the uri is null or empty.
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getFilePath(uri)).exists();
  }

  /**
   * Precondition: the list adapter must already be set, because its getItem is called without a
   * null check. Nothing is played until the audio service is available.
   */
  void playTrackAt(int index) {

    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem selected = (AudioItem) getListAdapter().getItem(index);
    if (selected != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      // Auto-resume is turned off before starting, so the explicit TRACK_INDEX decides what plays.
      audioService.setAutoResume(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes refreshNowPlayingUi set the title again, because it writes
      // the title only when this field is null.
      trackTitleView = null;
      // When the service is not yet bound, the same play intent is used to bind. Otherwise the
      // screen is refreshed straight away.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
      } else {
        refreshNowPlayingUi();
      }
    }
  }

  /**
   * Hands the given playlist to the audio service, keeping the service's current
   * track selected when both lists hold it.
   */
  void applyPlaylist(Playlist newPlaylist) {
    // If the service is playing a different list (not matches), the method returns without handing
    // over the new list. For a matching list that is a different object, the current index is
    // carried over. The service's index is used when it still points at the service's current
    // item. Otherwise the current item is searched for by identity, then by URI. For example, a
    // current item whose URI sits at index 5 in the new list makes 5 current. The index is set
    // only when it is valid.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkState();
        if (servicePlaylist != newPlaylist) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1
              || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              index = newPlaylist.indexOf(current);
              if (index == -1) {
                index = newPlaylist.indexOfUri(current.getUri());
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The service's playback state is copied as well, so the new list's rows show the same
        // state.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * Sets the elapsed position label.
   * 
   * @param time
   * formatted time value.
   */
  void setElapsedText(final String time) {
    // Looked up lazily, because onStop does not clear this view but it may not have been found
    // yet.
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(time);
    }
  }

  /**
   * Only the three RingtoneManager types are accepted. Any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int type) {
    String name = null;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        name = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        name = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        name = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  void setTrackTitle(String trackTitle) {
    // statusText is updated even when the view cannot be found, so the title still reaches the
    // saved instance state.
    statusText = trackTitle;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(trackTitle);
    }
  }

  /**
   * Builds the playlist's settings and publishes them as the manager's current playlist. It then
   * sends the resource array ids for the manager to fill the list, which also saves the list after
   * expanding. The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status
   * arrives.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Radio102525_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistExpander(this)
        .setName(PLAYLIST_DIRECTORY_NAME + "/" + DEFAULT_PLAYLIST_NAME)
        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaybackOrder())
        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (newPlaylist != null) {
      Radio102525_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio102525_track_files);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio102525_track_titles);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio102525_track_descriptions);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio102525_track_types);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
          "Radio102525_playlist.json");
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshSpinner();
    } else {
      // When the builder returns null, the existing playlist is redrawn instead.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshListAdapter(getListView());
    }
  }

  /**
   * Prefers the activity's playlist, then the service's mode. With neither, the order is
   * SEQUENTIAL.
   */
  final PlaylistMode getPlaybackOrder() {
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

  private void savePlaybackState() {

    // The first visible row and the pixel offset of its top are both stored, so refreshListAdapter
    // can restore the exact scroll position.
    int currentPosition = getListView().getFirstVisiblePosition();

    View firstView = getListView().getChildAt(0);
    int topOfFirstView = (firstView == null ? 0 : firstView.getTop());

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", currentPosition);
        editor.putInt("listTop", topOfFirstView);

        if (playlist != null) {
          // Player state and current track are written only when a playlist exists.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Uses Playlist.matches rather than object identity, so a different instance of the same list
   * still counts.
   */
  final boolean isServicePlayingThisList() {
    return audioService != null && playlist != null
        && playlist.matches(audioService.getPlaylist());
  }

  void startProgressTicker() {
    // The ticker is not started if the elapsed label has not been looked up yet.
    if (progressTicker != null && timeCurrentView != null) {
      progressTicker.start();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns true unless the device reports PHONE_TYPE_NONE. A missing TelephonyManager also counts
   * as true.
   */
  private boolean isPhoneNotGsm() {
    boolean ok = false;
    TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (phone == null) {
      ok = true;
    } else {
      int type = phone.getPhoneType();
      if (type != TelephonyManager.PHONE_TYPE_NONE) {
        ok = true;
      }
    }
    return ok;
  }

  private Intent createShareIntent() {
    String text = "";
    // Prefers the service's now-playing text, leaving out the no-track placeholder, and appends
    // the URI for items that show it. Otherwise it describes the local current item. If no text
    // was found, it falls back to listening to the app title.
    if (audioService != null && audioService.hasCurrentTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, title);
      }
      AudioItem current = audioService.getCurrentItem();
      if (current != null && current.showsUri()) {
        if (text.length() > 0) {
          text += " ";
        }
        text += current.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      text = describeItem(playlist.getCurrentItem());
    }
    String shareText = text.length() == 0
        ? getString(R.string.listening_to, MenuHelper.getTitle(this, actionBarStyle)) : text;
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  /**
   * If the refresh item does not exist yet, the request is remembered in refreshInProgress.
   * onCreateOptionsMenu then calls this method again, and the flag is cleared once the spinner is
   * actually shown.
   */
  private void showRefreshSpinner() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else {
      // Shown once the refresh action exists
      refreshInProgress = true;
    }
  }

  /**
   * The seek bar is looked up again if onStop cleared it.
   */
  void resetPosition() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setElapsedText("0:00");
  }

  final void hideRefreshSpinner() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    // The flag is cleared even without a menu item, so a pending spinner is not shown later.
    refreshInProgress = false;
  }

  final void refreshNowPlayingUi() {
    // Only acts while the service is playing this list. A position of -1 is shown as 0:00.
    if (audioService != null && isServicePlayingThisList()) {
      if (audioService.hasCurrentTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        if (position != -1) {
          setElapsedText(TimeFormatter.format(position));
        } else {
          setElapsedText("0:00");
        }
        // The first progress update is posted after one second, and only while the service is
        // playing.
        if (audioService.isPlaying() && timeCurrentView != null) {
          timeCurrentView.postDelayed(progressUpdater, 1000L);
        }
      } else {
        setElapsedText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The SAVE intent carries only the filename, so the playlist must be published through
   * setCurrentPlaylist before the service starts.
   */
  final void savePlaylistToFile() {
    Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.SAVE",
        null, this, Radio102525_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
        "Radio102525_playlist.json");
    Radio102525_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  void stopProgressTicker() {
    if (progressTicker != null) {
      progressTicker.stop();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // ActivityTracker is told before the default back handling runs.
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      final int id = v.getId();
      if (id == R.id.play) {
        // Play hands the current playlist to the service and starts from its current index, or
        // from 0 without a playlist.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();

          Intent intent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
              (playlist != null ? playlist.getCurrentIndex() : 0));
          intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // When the service is not on this list, previous and next move only the local cursor and
        // redraw the rows. Nothing starts playing.
        if (isServicePlayingThisList()) {
          startService(new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isServicePlayingThisList()) {
          startService(new Intent(audioService.getNextAction(), null, this,
              audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
        boolean shuffle = getPlaybackOrder() == PlaylistMode.SEQUENTIAL;
        if (shuffle) {
          applyPlaylistMode(PlaylistMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          applyPlaylistMode(PlaylistMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A missing playlist
        // counts as OFF.
        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (mode) {
          case OFF:
            applyRepeatMode(RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            applyRepeatMode(RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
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
  public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    boolean handled;
    int itemId = menuItem.getItemId();
    // Item ids are list positions set in onCreateContextMenu. Adding listOffset gives the playlist
    // index. Items with id -1 go straight to the superclass.
    if (itemId != -1) {
      int index = listOffset + itemId;
      switch (menuItem.getGroupId()) {
        case MENU_GROUP_RINGTONE:
          if (ringtoneAllowed) {
            setAsSound(index, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case MENU_GROUP_NOTIFICATION_SOUND:
          if (notificationSoundAllowed) {
            setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case MENU_GROUP_ALARM_SOUND:
          if (alarmSoundAllowed) {
            setAsSound(index, RingtoneManager.TYPE_ALARM);
          }
          break;
        case MENU_GROUP_SHARE:
          // The shared text comes from describeItem, with the app-title text as a fallback when it
          // is empty.
          if (shareAllowed) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem item = playlist.getItem(index);
              if (item != null) {
                String shareText = describeItem(item);
                if (shareText.length() == 0) {
                  shareText = getString(R.string.listening_to,
                      MenuHelper.getTitle(this, actionBarStyle));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, shareText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case MENU_GROUP_TRACK_INFO:
          if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
              item.getType().isLiveStream();
              // Only the item is recorded here. Loading begins when onPrepareDialog prepares the
              // progress dialog.
              pendingTrackItem = item;
              showDialog(DIALOG_DOWNLOADING_TRACK_INFO_ID);
            }
          }
          break;
        case MENU_GROUP_DOWNLOAD_CACHED:
          if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
              // A bound cache service is called directly. Otherwise an intent starts
              // AudioCacheService, with AUTOPLAY true for this cached group and false for the
              // non-cached group below.
              if (cacheService != null) {
                cacheService.download(item.getUri(), false, true);
                break;
              }
              Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
              intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
          break;
        case MENU_GROUP_DOWNLOAD_NONCACHED:
          if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(item.getUri(), false, false);
                break;
              }
              Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
              intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
          break;
        case MENU_GROUP_CANCEL_DOWNLOAD:
          if (playlist != null && cacheService != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
              cacheService.cancelDownload(item.getUri());
            }
          }
          break;
        case MENU_GROUP_PLAY:
          playTrackAt(index);
          break;
        case MENU_GROUP_AUDIO_PLAY:
          playTrackAt(index);
          break;
        case MENU_GROUP_AUDIO_PAUSE:
          // Pause and stop act only when the chosen row is the current track of the list the
          // service is playing.
          if (audioService != null && playlist != null
              && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.refresh();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getPauseAction(), null, this,
                audioService.getClass()));
          }
          break;
        case MENU_GROUP_AUDIO_STOP:
          if (audioService != null && playlist != null
              && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.refresh();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getStopAction(), null, this,
                audioService.getClass()));
          }
          break;
        case MENU_GROUP_AUDIO_RESTART:
          if (audioService != null && playlist != null) {
            boolean updatedList;
            // The current track also has its service position reset. Any track has its cached
            // progress set to 0 when the cache service is bound. The rows are redrawn only if
            // something changed.
            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
              audioService.refresh();
              audioService.setAutoResume(false);
              audioService.resetPosition();
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUriAt(index), 0);
              }
              updatedList = true;
            } else if (cacheService != null) {
              cacheService.setProgress(playlist.getUriAt(index), 0);
              updatedList = true;
            } else {
              updatedList = false;
            }
            if (updatedList) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case MENU_GROUP_DELETE_CACHED:
          if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
              // Deletes through a bound cache service when there is one. Otherwise it sends a
              // DELETE intent to AudioCacheService.
              if (cacheService != null) {
                cacheService.deleteCached(item.getUri());
                break;
              }
              Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
              startService(intent);
            }
          }
          break;
        // Unknown groups return the superclass result directly. Every handled group reports true,
        // even when its checks let it do nothing.
        default:
          return super.onContextItemSelected(menuItem);
      }
      handled = true;
    } else {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      // The controls stub is inflated with the radio layout. Passing View.NO_ID keeps the ids of
      // the inflated layout.
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView trackTitleView = (TextView) inflated
            .findViewById(R.id.track_title);
        if (trackTitleView != null) {
          try {
            // If parsing the colour throws IllegalArgumentException, the default text colour is
            // kept.
            trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException ex) {
            // Just use default color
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

    // The theme id is resolved only once per instance.
    if (actionBarStyle == -1) {
      actionBarStyle = MenuHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
      MenuHelper.applyTheme(this, actionBar, actionBarStyle);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);

    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      frostingView.setBackgroundColor(0x7f333333);
    }

    boolean restoringTrackInfo = false;
    // Restores the track info, title and refresh flags using the keys written in
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;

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

      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    pendingSelectionRestore = false;
    // When the manager is idle, an expandable list is loaded, and the result arrives through the
    // receiver registered in onStart. A non-expandable list is built synchronously from the
    // resource arrays.
    if (!Radio102525_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Radio102525_track_types, R.array.Radio102525_track_files);
      if (playlistExpandable) {
        // The max age is 0 while track info is being shown or restored, and 86400000 ms (24 hours)
        // otherwise.
        long maxAge = (showingTrackInfo || restoringTrackInfo) ? 0L : 86400000L;
        needRefreshAction = true;
        loadPlaylistWithMaxAge(maxAge);
      } else {
        playlist = new PlaylistExpander(this)
            .setName(PLAYLIST_DIRECTORY_NAME + "/" + DEFAULT_PLAYLIST_NAME)
            .setTracks(this, R.array.Radio102525_track_files,
                R.array.Radio102525_track_titles,
                R.array.Radio102525_track_descriptions,
                R.array.Radio102525_track_types).setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName()).build();
        refreshListAdapter(listView);
      }
    } else {
      // The manager is busy, so its result will come by broadcast. The expandable flag is computed
      // only on a fresh start, because saved state already holds it.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Radio102525_track_types, R.array.Radio102525_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio102525_PlaylistManager.isExpanding(this)) {
        showRefreshSpinner();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.onCreate(this);

    ServiceHelper.init(this);

    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    // The menu items store info.position rather than this index, because onContextItemSelected
    // adds listOffset itself.
    int index = info.position + listOffset;

    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);

      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry also requires isPhoneNotGsm.
      if (ringtoneAllowed && isPhoneNotGsm()) {
        menu.add(MENU_GROUP_RINGTONE, info.position, 0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundAllowed) {
        menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundAllowed) {
        menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(MENU_GROUP_SHARE, info.position, 0,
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
      case DIALOG_TRACK_INFORMATION: {
        // The info view is inflated here once and filled in by onPrepareDialog each time the
        // dialog is shown.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
            null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new RadioClickListener(this));
        builder.setOnCancelListener(new RadioCancelListener(this));
        dialog = builder.create();
      }
        break;
      case DIALOG_DOWNLOADING_TRACK_INFO_ID: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DownloadCancelListener(this));
      }
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater mi = getSupportMenuInflater();
    mi.inflate(R.menu.radio_list_options_menu, menu);
    // The share intent is built once, when the menu is created.
    if (shareMenuEnabled) {
      // Locate MenuItem with ShareActionProvider
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
        if (share != null) {
          share.setShareHistoryFileName("share_history.xml");
          share.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    mi.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when needed. A spinner requested before the menu existed is
    // shown now.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        showRefreshSpinner();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Cancels the info loader and drops references to the service and the frosting view's
    // drawables.
    ActivityTracker.onDestroy(this);
    super.onDestroy();

    AudioService tempAudioService = audioService;

    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    pendingTrackItem = null;
    audioService = null;
    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int index = position + listOffset;
    // Negative indices are ignored. Otherwise the tapped row starts playing.
    if (index >= 0) {
      playTrackAt(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position and player state are saved before expansion replaces the list.
        savePlaybackState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        // Shuffle choices return false here, so MenuHelper and the superclass still receive them.
        applyPlaylistMode(PlaylistMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.repeat_mode_off:
        // Repeat choices count as handled only when a playlist exists.
        if (playlist != null) {
          applyRepeatMode(RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          applyRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          applyRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
        }
        // Every path through this case shows the no-current-track toast.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    // Falls through to MenuHelper and then to the superclass when the item was not handled here.
    return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();

    // The scroll position and player state are saved on every pause.
    savePlaybackState();

    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFORMATION) {
      // Each field hides its heading, divider line and text when empty. The title instead falls
      // back to the no-title string.
      if (showingTrackInfo && trackInfoView != null) {
        TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (tv != null) {
          if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
            tv.setText(getString(R.string.track_has_no_title));
          } else {
            tv.setText(trackInfoTitle);
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumView != null) {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumView != null) {
            albumView.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearView != null) {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearView != null) {
            yearView.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView) trackInfoView
            .findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastView != null) {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastView != null) {
            shoutcastView.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView) trackInfoView
            .findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionView != null) {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView
                .findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is posted so it runs after the dialog lays out the description text.
              scrollView.post(new ScrollToRunnable2(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_DOWNLOADING_TRACK_INFO_ID) {
      AudioItem selected = pendingTrackItem;
      if (selected != null) {
        // Live streams get their information from a remote task on the URI. Assets are opened from
        // the playlist folder. Other items are read as local files.
        if (selected.getType().isLiveStream()) {
          pendingTrackItem = selected;
          RadioMetadataListener2 listener = new RadioMetadataListener2(this, selected);
          RemoteInfoTask task = new RemoteInfoTask(listener);
          trackInfoLoader = task;
          task.execute(selected.getUri());
        } else {
          pendingTrackItem = selected;
          RadioTrackInfoListener2 listener = new RadioTrackInfoListener2(this, selected);
          if (selected.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            trackInfoLoader = task;
            // Get track info from asset
            try {
              String uri = selected.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // An asset path gets the playlist folder as a prefix, for example
              // "folder/track.mp3".
              if (folder != null && !"".equals(folder)) {
                uri = folder + "/" + uri;
              }
              AssetFileDescriptor assetFileDescriptor = getAssets().openFd(uri);
              task.execute(assetFileDescriptor);
            } catch (IOException ex) {
              // When the asset cannot be opened, the pending state is cleared and the failure is
              // reported on the handler.
              ex.printStackTrace();
              trackInfoLoader = null;
              pendingTrackItem = null;
              if (handler != null) {
                handler.post(new RadioTrackInfoRunnable3(this, selected));
              }
            }
          } else {
            FileInfoTask task = new FileInfoTask(listener);
            trackInfoLoader = task;
            // Get track info from local file
            task.execute(selected.getUri());
          }
        }
      } else {
        // With no pending item, the error runnable is posted instead.
        if (handler != null) {
          handler.post(new TrackInfoErrorRunnable6(this));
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

    // Re-expands the list if it was left expanded but unsaved. If it was saved, it is reloaded
    // with the 24-hour age limit.
    if (playlistExpandable) {
      ActivityTracker.onRestart();

      PlaylistStatus status = Radio102525_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylistWithMaxAge(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept for onResume, which applies it once.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (listState != null) {
      // Cleared after use, so a later resume does not reapply an old scroll state.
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

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list state and every track info value are saved under keys that onCreate and
    // onRestoreInstanceState read back.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is saved only while the dialog is showing.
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
    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    MenuHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

    playbackSource = PodcastPreferences.getDefaultPlayMode(this);

    // Binds only when not bound and no bind is pending. onStop resets both flags.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
      bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered once. The null checks keep a repeated onStart from
    // registering a receiver twice before onStop removes it.
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Radio102525$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio102525$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio102525$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }
    // Brings the screen in line with the service, which may have changed while the activity was
    // stopped.
    refreshNowPlayingUi();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable) {
      // The playlist is saved unless the manager is already saving or expanding it.
      if (!Radio102525_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylistToFile();
      }
    }

    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    // Unbind service
    if (serviceBound) {
      // Unbinding resets bindRequested, so the next onStart binds again.
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Views are dropped so the next use looks them up again. The spinner is also cleared, because
    // the receiver that would hide it is gone.
    trackTitleView = null;
    seekBar = null;
    hideRefreshSpinner();

    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService playService = audioService;
  }

}
