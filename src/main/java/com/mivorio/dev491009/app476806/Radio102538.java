/*
 * Shows a fixed radio station list, lets the user play tracks through a bound AudioService, and
 * keeps the list, buttons and title in step with that service. onCreate either builds the playlist
 * directly from resource arrays or asks Radio102538_PlaylistManager to load or expand it; the
 * result comes back as a broadcast that installs the playlist, hands it to the service through
 * syncPlaylistToService and refreshes the adapter. User actions in onClick, the context menu and
 * the options menu are sent to the service as startService intents, while AudioServiceReceiver
 * turns the service's state, position, title and error broadcasts into UI updates. onStart binds
 * the service and registers the three receivers, and onStop saves the playlist, unbinds and
 * unregisters them. The activity's playlist and the service's playlist are separate objects,
 * compared with matches(), and most UI updates run only when they match.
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

public class Radio102538 extends SherlockListActivity
  implements View.OnClickListener
{
  /**
   * Theme resource id, or -1 until onCreate resolves it through MenuHelper.getThemeId; the share
   * fallback text also reads it.
   */
  int themeId;
  /**
   * Starts as STREAM and is replaced in every onStart by the user's default play mode from
   * PodcastPreferences.
   */
  PlayerType playbackSource;
  /**
   * One Toast reused by showToast, so each shuffle or repeat message replaces the text of a single
   * toast instead of creating a new one per call.
   */
  private Toast toast;
  private MenuItem refreshItem;
  AudioService audioService;
  AudioCacheService audioCacheService;
  /** Whether AudioCacheService is bound; CacheServiceConnection2 keeps it. */
  boolean bound;
  /**
   * True while the AudioService connection is bound; onStop unbinds only when it is set and then
   * clears it together with bindRequested.
   */
  boolean serviceBound;
  /**
   * Set as soon as bindService is called, so onStart does not send a second bind while the first
   * is still pending; onStop resets it.
   */
  private boolean bindRequested;
  /**
   * Set in onRetainNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingConfig;
  /**
   * The ringtone, notification and alarm flags both add the matching context menu entries and
   * allow their handlers to run; all three start false.
   */
  private boolean allowRingtone;
  private boolean allowNotificationSound;
  private boolean allowAlarmSound;
  /**
   * Share is on by default, so the context menu offers a share entry for each valid row.
   */
  private boolean allowShare;
  /**
   * Decides whether the options menu keeps the share item with a ShareActionProvider or removes
   * it.
   */
  private boolean shareAvailable;
  boolean blinkVisible;
  /**
   * Created in the constructor, so it posts to the looper of the thread that builds the activity;
   * track-info results are posted through it.
   */
  private final Handler handler;
  /**
   * Display rotation read in onCreate; -1 until then or when no display is returned.
   */
  private int rotation;
  /**
   * Posted on currentTimeView one second ahead by updatePlaybackUi while the service is playing.
   */
  Runnable positionRunnable;
  /**
   * Used for both bindService calls (onStart and playTrackAt) and for unbindService in onStop.
   */
  private ServiceConnection playerConnection;
  private Radio102538.AudioServiceReceiver audioServiceReceiver;
  private Radio102538.SetRingtoneReceiver setRingtoneReceiver;
  private ServiceConnection playlistConnection;
  private Radio102538.PlaylistManagerReceiver playlistReceiver;
  private View trackInfoView;
  boolean showingTrackInfo;
  /**
   * ListView state saved in onSaveInstanceState and picked up in onRestoreInstanceState; onResume
   * applies it once and then clears it.
   */
  private Parcelable listState;
  /**
   * Cancelled with interruption and dropped in onStop.
   */
  private RadioPlayerCacheSyncTask loadTask;
  /**
   * The playlist shown in the list; it may be a different object from the service's playlist, and
   * matches() decides whether the two count as the same list.
   */
  Playlist playlist;
  /**
   * When set, refreshListAdapter starts track 0 if the service is idle; onCreate always clears it.
   */
  boolean pendingSelection;
  /**
   * Background task fetching metadata for the track-info progress dialog; onDestroy cancels it.
   */
  TrackInfoTask infoTask;
  /**
   * Item whose info is being fetched; it is saved as "GettingTrackInfo" so a recreated activity
   * reopens the info dialog for the same item.
   */
  AudioItem pendingInfoItem;
  /**
   * Whether the options menu keeps the refresh item; it is true for expandable playlists and
   * survives recreation as "NeedRefreshAction".
   */
  private boolean needRefreshAction;
  /**
   * True when the resource arrays describe a playlist that the manager must expand; it also
   * controls saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  boolean pendingSongClick;
  /**
   * Remembers a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
   * can show it later.
   */
  private boolean progressWhenReady;
  /**
   * Added to list positions to get playlist indices; it stays 0 here, so a row position and its
   * playlist index are the same number.
   */
  private int playlistOffset;
  TextView currentTimeView;
  SeekBar seekBar;
  private TextView trackTitleView;
  private ImageView frostingView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Last text given to setTrackTitle; it is saved as "StatusText" and compared with the no_track
   * placeholder when playback stops.
   */
  String statusText;
  /**
   * Scroll offset and the fields below fill the track-info dialog; all of them are saved and
   * restored across recreation.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  PlaylistLoader playlistLoader;
  /**
   * Static, so one ThemeHelper is shared by every instance of this activity.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Wraps BlinkRunnable; it is started when playback pauses and stopped on preparing, playing and
   * stopped states.
   */
  ProgressTicker positionTimer;
  private static boolean keepScreenOn = true;

  /**
   * The helper objects created here keep a reference to this activity, so each instance has its
   * own listeners, connections and ticker.
   */
  public Radio102538()
  {
    this.themeId = -1;

    this.playbackSource = PlayerType.STREAM;
    this.toast = null;
    this.serviceBound = false;
    this.bindRequested = false;

    this.allowRingtone = false;

    this.allowNotificationSound = false;

    this.allowAlarmSound = false;

    this.allowShare = true;

    this.shareAvailable = false;

    this.blinkVisible = false;

    this.handler = new Handler();

    this.rotation = -1;

    this.positionRunnable = new PlaybackProgressRunnable(this);
    this.playerConnection = new RadioServiceConnection(this);

    this.playlistConnection = new CacheServiceConnection2(this);
    this.pendingSelection = false;

    this.pendingSongClick = false;

    this.playlistOffset = 0;
    // Ticker for the paused state; AudioServiceReceiver starts and stops it.
    this.positionTimer = new ProgressTicker(new BlinkRunnable(this));
  }

  /**
   * Builds the share text for an item as "title (artist, album, year)", leaving out the empty
   * parts. For example, title "Song" with artist "A", no album and year "1999" gives "Song (A,
   * 1999)". If the title is empty, the URI is used instead. The result is always passed through
   * the listening_to string, and a null item formats an empty name.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String text = "";
    if (item != null) {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0)) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Parentheses are added only when at least one of artist, album or year is present;
        // otherwise the bare title is used.
        if (hasArtist || hasAlbum || hasYear) {
          text = text + " (";
          if (hasArtist) {
            text = text + artist;
            if (hasAlbum) text = text + ", " + album;
            if (hasYear) text = text + ", " + year; 
          }
          else if (hasAlbum) {
            text = text + album;
            if (hasYear) text = text + ", " + year; 
          }
          else if (hasYear) {
            text = text + year;
          }
          text = text + ")";
        }
        // Items that show their URI have it appended after a space, even when metadata was added
        // before it.
        if (item.showsUri()) {
          if (text.length() > 0) text = text + " ";
          text = text + item.getUri();
        }
      } else {
        // With no title, the URI becomes the whole text, or "" when the URI is also empty.
        String title = item.getUri();
        if ((title != null) && (title.length() > 0)) text = item.getUri(); else
          text = "";
      }
    }
    return getString(R.string.listening_to, new Object[] { text });
  }

  /**
   * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
   * and phone radio present for ringtones. Only then does it ask SetRingtoneService to do the
   * work. The outcome comes back as a RINGTONE_SET or ERROR broadcast, and each failed check shows
   * its own long toast.
   */
  private void setAsRingtone(int position, int ringtoneType)
  {
    // "mounted" is Environment.MEDIA_MOUNTED; any other storage state refuses the request for all
    // three types.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      if (this.playlist != null) {
        AudioItem item = null;
        if (this.playlist.isValidIndex(position)) item = this.playlist.getItem(position); 
        if (item != null) {
          // A live stream has no file to install, so it is refused with a message that names the
          // requested sound type.
          if (item.getType().isLiveStream())
          {
            Toast.makeText(this, 
              getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(ringtoneType) }), 1).show();
          }
          else if ((!hasCellularRadio()) && (ringtoneType == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
          else
          {
            // The item, playlist folder and type travel as extras; the folder lets the service
            // find asset files stored under a subfolder.
            Intent i = new Intent(this, SetRingtoneService.class);
            i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
            i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(i);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    } else {
      Toast.makeText(this, 
        getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(ringtoneType) }), 1).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist within the given age limit. The
   * answer arrives as PLAYLIST_LOADED, which installs the playlist, or PLAYLIST_NOT_LOADED, which
   * makes PlaylistManagerReceiver call expandPlaylist. onCreate passes 0 while a track-info dialog
   * is being restored and one day otherwise.
   */
  private void loadPlaylist(long maxAgeMillisecs)
  {
    Intent request = new Intent("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.action.LOAD", null, this, Radio102538_PlaylistManager.class);

    request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102538_playlist.json");
    request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(request);
  }

  /**
   * Creates the adapter on first use and afterwards only swaps in the current playlist, so the
   * ListView keeps the same adapter. It then restores the scroll position saved by
   * saveListPosition and, if a selection is pending, may start playback. A null list view makes it
   * do nothing.
   */
  void refreshListAdapter(ListView lv)
  {
    if (lv != null) {
      if (getListAdapter() == null)
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio102538));
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) { adapter.setPlaylist(this.playlist);
        }
      }
      // Mode 0 is the private per-activity preferences file; missing keys give row 0 with offset
      // 0, which scrolls to the top.
      SharedPreferences ui_state = getPreferences(0);
      if (ui_state != null) {
        int index = ui_state.getInt("listIndex", 0);
        int top = ui_state.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      if ((this.pendingSelection) && (this.playlist != null) && (this.audioService != null)) {
        boolean playlistIsLoaded = this.playlist.matches(this.audioService.getPlaylist());

        // Track 0 starts only when the service is idle, or paused on some other playlist, so a
        // session already playing or paused on this list is not interrupted.
        if ((this.audioService.isIdle()) || ((this.audioService.isPaused()) && (!playlistIsLoaded))) {
          playTrackAt(0);
        }
        // Cleared whether or not playback started, so the automatic start happens at most once per
        // request.
        this.pendingSelection = false;
      }
    }
  }

  /**
   * Applies the mode to both the activity's playlist and the service's one, because they can be
   * separate objects. It then saves the mode name under PLAYLIST_MODE, which getPlayMode does not
   * read back itself. A null or empty toastText shows no toast, which is how the options menu
   * calls it.
   */
  private void setPlayMode(PlaylistMode playMode, String toastText)
  {
    if (this.playlist != null) this.playlist.setPlaylistMode(playMode);
    Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
    if (servicePlaylist != null) servicePlaylist.setPlaylistMode(playMode);

    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playMode.name());
        // commit() writes synchronously, so the new mode is on disk before the toast appears.
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) showToast(toastText);
  }

  /**
   * Same pattern as setPlayMode, except that the repeat mode is set on the service itself rather
   * than on the service's playlist, and it is saved under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastText)
  {
    if (this.audioService != null) this.audioService.setRepeatMode(repeatMode);
    if (this.playlist != null) this.playlist.setRepeatMode(repeatMode);

    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) showToast(toastText);
  }

  /**
   * Empty or null text is ignored, so callers can pass null to skip the message.
   */
  private void showToast(String text) {
    if ((text == null) || (text.length() <= 0)) {
      return;
    }
    if (this.toast == null) {
      this.toast = Toast.makeText(this, "", 0);
    }
    if (this.toast != null) {
      this.toast.setText(text);
      this.toast.show();
    }
  }

  /**
   * The pause button shows only while the service is playing this activity's playlist; otherwise
   * the play button shows, so another list's playback leaves this screen offering Play. Visibility
   * 8 is View.GONE and 0 is View.VISIBLE, and the buttons are looked up lazily in case onCreate
   * did not find them.
   */
  private void updatePlayPauseButtons(boolean isPlaying)
  {
    boolean isPlayingPlaylist = (isPlaying) && (isPlayingPlaylist());
    if (this.playButton == null) this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      if (isPlayingPlaylist)
        this.playButton.setVisibility(8);
      else {
        this.playButton.setVisibility(0);
      }
    if (this.pauseButton == null) this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      if (isPlayingPlaylist)
        this.pauseButton.setVisibility(0);
      else
        this.pauseButton.setVisibility(8);
  }

  /**
   * True only when the cache service is connected, the URI is non-empty and a file exists at the
   * cache path for that URI; any missing part counts as not cached.
   */
  boolean isCached(String uri)
  {
    return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
      && (new File(this.audioCacheService.getFilePath(uri)).exists());
  }

  /**
   * Makes index current in the activity's playlist, hands that playlist to the service and starts
   * the play action for that index. The item is read through the list adapter, so the adapter must
   * already be set. Nothing is sent when the adapter returns no item for the index or when no
   * service is connected.
   */
  void playTrackAt(int index)
  {
    if (this.playlist != null) this.playlist.setCurrentIndex(index);
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (this.audioService != null)) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      // Auto-resume is turned off so an explicit choice of track is not overridden by a saved
      // resume position.
      this.audioService.setAutoResume(false);

      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
      startService(intent);

      // Dropping the cached title view makes updatePlaybackUi look it up again and rewrite the
      // now-playing text for the new track.
      this.trackTitleView = null;

      // When not yet bound, the same play intent is used to bind with flag 1 (BIND_AUTO_CREATE);
      // otherwise the UI is refreshed at once.
      if (!this.serviceBound) {
        this.bindRequested = true;
        bindService(intent, this.playerConnection, 1);
      } else {
        updatePlaybackUi();
      }
    }
  }

  /**
   * Reconciles a freshly loaded playlist with whatever the bound service is already playing, then
   * hands it to the service. If the service holds a different playlist (matches false), it
   * returns early and the service is left untouched. With no service playlist at all, the new
   * playlist is simply handed over.
   */
  static void syncPlaylistToService(Radio102538 activity, Playlist playlist) {
    // Without a connected service or a playlist there is nothing to reconcile.
    if ((activity.audioService == null) || (playlist == null)) {
      return;
    }
    Playlist servicePlaylist = activity.audioService.getPlaylist();
    if (servicePlaylist != null) {
      Playlist.checkState();
      // When the service already holds this very object, index reconciliation is skipped and only
      // the playback state is copied.
      if (servicePlaylist != playlist) {
        if (!servicePlaylist.matches(playlist)) return;
        // The service's index is kept while it still points at the item the service is playing.
        // Otherwise the item is searched for in the new list, first as an item and then by URI.
        // For example, if the service is playing item X at its index 4 and X sits at index 2 in
        // the reloaded list, the new playlist becomes current at 2.
        int index = servicePlaylist.getCurrentIndex();
        if ((index == -1) || 
          (!AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))) {
          AudioItem currentItem = activity.audioService.getCurrentItem();
          if (currentItem != null) {
            index = playlist.indexOf(currentItem);
            if (index == -1)
              index = playlist.indexOfUri(currentItem.getUri());
          }
          else {
            index = -1;
          }
        }

        // A -1 result, or any index outside the list, leaves the new playlist's own current index
        // unchanged.
        if (playlist.isValidIndex(index)) playlist.setCurrentIndex(index);
      }

      // Copying the service's state lets the list rows show playing or paused marks right after a
      // reload.
      playlist.setPlaybackState(activity.audioService.getState());
    }
    // The service's playlist is replaced even when it had none before, and refresh() follows so
    // the service picks up the change.
    activity.audioService.setPlaylist(playlist);
    activity.audioService.refresh();
  }

  /**
   * The time view is looked up lazily and cached; onStop drops the cached seek bar and title view
   * but keeps this one.
   */
  void setTimeText(String timeText)
  {
    if (this.currentTimeView == null) this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeView != null) this.currentTimeView.setText(timeText);
  }

  /**
   * Maps the RingtoneManager types 1 (ringtone), 2 (notification) and 4 (alarm) to readable names;
   * any other value throws IllegalArgumentException, and setAsRingtone only passes these three.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    switch (ringtoneType) {
    case 1:
      return getString(R.string.ringtone);
    case 2:
      return getString(R.string.notification_sound);
    case 4:
      return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
  }

  /**
   * statusText is recorded even when the view is missing, so the text is still saved with the
   * instance state.
   */
  private void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null) this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null) this.trackTitleView.setText(title);
  }

  /**
   * Builds an empty playlist shell with the list's name, current play mode, repeat off and this
   * class as owner. It publishes the shell through the manager's static holder and asks the
   * manager to fill it from the resource arrays and save it to the JSON file. The spinner stays up
   * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the shell cannot be built,
   * the user gets a toast and the list is redrawn with whatever playlist it already has.
   */
  final void expandPlaylist()
  {
    // The application context is used as the intent's context, so the request does not depend on
    // this activity instance.
    Intent request = new Intent("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102538_PlaylistManager.class);

    Playlist expandedPlaylist = new PlaylistExpander(this).setName("Radio102538/radio_playlist_476806_491009_102538").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlayMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

    if (expandedPlaylist != null) {
      // The playlist is handed over through the static setter rather than as an extra, so the
      // manager works on this same object.
      Radio102538_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
      request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102538_track_files);
      request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102538_track_titles);
      request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102538_track_descriptions);
      request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102538_track_types);
      request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102538_playlist.json");
      request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(request);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
      refreshListAdapter(getListView());
    }
  }

  /**
   * Takes the play mode from the activity's playlist when one exists, otherwise from the service,
   * and falls back to SEQUENTIAL when neither is available.
   */
  final PlaylistMode getPlayMode()
  {
    PlaylistMode playMode = null;
    if (playMode == null) {
      if (this.playlist != null) playMode = this.playlist.getPlaylistMode(); else
        playMode = this.audioService != null ? this.audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }
    return playMode;
  }

  /**
   * Saves the first visible row and the pixel top of its view. For example, row 12 scrolled 30 px
   * out of view is stored as index 12, top -30, and setSelectionFromTop(12, -30) later brings back
   * the same view. An empty list has no child, so the top becomes 0. The player state and current
   * track are saved too when a playlist exists.
   */
  private void saveListPosition()
  {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = v == null ? 0 : v.getTop();

    SharedPreferences preferences = getPreferences(0);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (this.playlist != null) {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True whenever the connected service holds a playlist matching this one, even while paused or
   * stopped; it gates the broadcasts and the prev and next routing.
   */
  final boolean isPlayingPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }

  /**
   * Phone type 0 is PHONE_TYPE_NONE; if no TelephonyManager is returned, the device is treated as
   * having a radio.
   */
  private boolean hasCellularRadio()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");
    return (tm == null) || (tm.getPhoneType() != 0);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The tracker is told before the default handling finishes the activity.
   */
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Dispatches on view id; a null view is ignored.
   */
  public void onClick(View v) {
    if (v == null) {
      return;
    }
    int id = v.getId();

    if (id == R.id.play) {
      // Play always reloads the activity's playlist into the service before sending the play
      // action, so Play switches the service to this list at its current index, or index 0 when
      // there is no playlist.
      if (this.audioService != null) {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refresh();

        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

        intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
        startService(intent);
      }
    } else if (id == R.id.pause) {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    }
    else if (id == R.id.stop) {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    }
    else if (id == R.id.prev) {
      // Prev and next go to the service only when it holds this list. Otherwise they just move
      // this playlist's current index and redraw the rows, without starting playback.
      if (isPlayingPlaylist()) {
        Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
        startService(intent);
      } else if (this.playlist != null) {
        this.playlist.moveToPrevious();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged(); 
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (id == R.id.next) {
      if (isPlayingPlaylist()) {
        Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
        startService(intent);
      } else if (this.playlist != null) {
        this.playlist.moveToNext(AdvanceReason.MANUAL);
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged(); 
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (id == R.id.indicator_shuffle_box)
    {
      // Shuffle toggles between the two modes, and any mode other than SEQUENTIAL turns into
      // SEQUENTIAL.
      if (getPlayMode() == PlaylistMode.SEQUENTIAL) {
        setPlayMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlayMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (id == R.id.indicator_repeat_box)
    {
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the cycle
      // starts from OFF, and only the service receives the new mode.
      switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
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

  /**
   * The menu item id holds the list position set in onCreateContextMenu, and the group id selects
   * the action. An id of -1 means the item is not a row action and goes straight to the
   * superclass, as do unknown groups.
   */
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    AudioItem audioItem = null;

    boolean consumed = true;
    int playlistIndex = -1;
    int menuIndex = item.getItemId();

    if (menuIndex != -1) {
      // The stored position is turned into a playlist index by adding playlistOffset, matching
      // onCreateContextMenu.
      playlistIndex = menuIndex + this.playlistOffset;
      switch (item.getGroupId()) {
      case 1:
        if (this.allowRingtone) setAsRingtone(playlistIndex, 1); 
        break;
      case 2:
        if (this.allowNotificationSound) setAsRingtone(playlistIndex, 2); 
        break;
      case 3:
        if (this.allowAlarmSound) setAsRingtone(playlistIndex, 4); 
        break;
      // Groups 11 and 12 download the item, with and without autoplay. They skip missing items,
      // items that cannot be downloaded and live streams. They call the connected cache service
      // directly, or else start it with a DOWNLOAD intent.
      case 11:
        if (this.playlist == null) break;
        audioItem = this.playlist.getItem(playlistIndex);
        if ((audioItem == null) || (!audioItem.isDownloadable())) break;
        if (audioItem.getType().isLiveStream()) break;
        if (this.audioCacheService != null)
        {
          this.audioCacheService.download(audioItem.getUri(), false, true);
        } else {
          Intent request = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

          request.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
          request.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
          startService(request);
        }break;
      case 12:
        if (this.playlist == null) break;
        audioItem = this.playlist.getItem(playlistIndex);
        if ((audioItem == null) || (!audioItem.isDownloadable())) break;
        if (audioItem.getType().isLiveStream()) break;
        if (this.audioCacheService != null)
        {
          this.audioCacheService.download(audioItem.getUri(), false, false);
        } else {
          Intent request = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

          request.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
          request.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
          startService(request);
        }break;
      // Cancelling needs the connected cache service; without it the request is dropped.
      case 13:
        if ((this.playlist != null) && (this.audioCacheService != null)) {
          audioItem = this.playlist.getItem(playlistIndex);
          if (audioItem != null) this.audioCacheService.cancelDownload(audioItem.getUri());
        }
        break;
      // Unlike the downloads, deleting a cached copy does not check whether the item can be
      // downloaded, and it falls back to a DELETE intent.
      case 19:
        if (this.playlist == null) break;
        audioItem = this.playlist.getItem(playlistIndex);
        if (audioItem == null) break;
        if (this.audioCacheService != null)
        {
          this.audioCacheService.deleteCached(audioItem.getUri());
        } else {
          Intent request = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

          request.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
          startService(request);
        }break;
      case 4:
        Intent shareIntent = null;
        if (this.allowShare) {
          if (this.playlist != null) {
            AudioItem sharedItem = this.playlist.getItem(playlistIndex);
            if (sharedItem != null) {
              String text = buildNowPlayingText(sharedItem);

              // Falls back to a message built around the app's title when the item yields no text.
              if (text.length() == 0) {
                text = getString(R.string.listening_to, new Object[] { 
                  MenuHelper.getTitle(this, this.themeId) });
              }
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", text);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      case 6:
        if (this.playlist == null) break;
        audioItem = this.playlist.getItem(playlistIndex);
        if (audioItem == null) break;
        audioItem.getType().isLiveStream();
        // The item is stored before showDialog(3) so that onPrepareDialog can start the fetch for
        // it and a restart can resume it.
        this.pendingInfoItem = audioItem;
        showDialog(3);
        break;
      // Groups 14 and 15 both start playback of the chosen row.
      case 14:
        playTrackAt(playlistIndex);
        break;
      case 15:
        playTrackAt(playlistIndex);
        break;
      // Pause and stop act only when the chosen row is the track the service is playing from this
      // list; for other rows they do nothing.
      case 16:
        if ((this.audioService != null) && (this.playlist != null)) {
          boolean isPlayingTrack = (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(playlistIndex));
          if (isPlayingTrack) {
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
          }
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null)) {
          boolean isPlayingTrack = (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(playlistIndex));
          if (isPlayingTrack) {
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
          }
        }
        break;
      // Rewind clears the saved cache progress, keyed by URI, for the row. For the row that is
      // currently playing it also resets the service's position, even without the cache service.
      // The rows are redrawn only when something was reset.
      case 18:
        if ((this.audioService != null) && (this.playlist != null)) {
          boolean playingTrack = (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(playlistIndex));
          boolean needListUpdate = false;
          if (playingTrack) {
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            this.audioService.resetPosition();
            if (this.audioCacheService != null)
            {
              // Progress is keyed by the item's URI.
              this.audioCacheService.setProgress(this.playlist.getUriAt(playlistIndex), 0);
            }
            needListUpdate = true;
          } else if (this.audioCacheService != null)
          {
            this.audioCacheService.setProgress(this.playlist.getUriAt(playlistIndex), 0);
            needListUpdate = true;
          }
          if (needListUpdate) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged(); 
          }
        }break;
      default:
        return super.onContextItemSelected(item);
      }
      consumed = true;
    } else {
      consumed = super.onContextItemSelected(item);
    }return consumed;
  }

  /**
   * Inflates the radio controls into the stub and wires the buttons. It restores the dialog and
   * title state from the bundle, then builds the playlist or asks the manager for it, unless a
   * load or expansion is already running. The volume stream and display rotation are set last.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
      stub.setInflatedId(-1);
      View v = stub.inflate();
      if (v == null) {
        stub.setVisibility(8);
      } else {
        TextView title = (TextView)v.findViewById(R.id.track_title);
        if (title != null)
          try {
            // A colour that cannot be parsed is ignored, leaving the layout's colour on the title.
            title.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
          }
      }
    }
    if (this.playButton == null) this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null) this.playButton.setOnClickListener(this);
    if (this.pauseButton == null) this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);
    if (this.stopButton == null) this.stopButton = ((ImageButton)findViewById(R.id.stop));
    if (this.stopButton != null) this.stopButton.setOnClickListener(this);

    if (this.themeId == -1) this.themeId = MenuHelper.getThemeId(this);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
      MenuHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView lv = getListView();
    registerForContextMenu(lv);

    boolean restoreInfoDialog = false;
    View background = findViewById(R.id.background_frosting);
    if (background != null) {
      background.setBackgroundColor(2134061875);
    }
    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      this.pendingInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // The info dialog is restored when a fetch was in progress or the info dialog was open.
      if (this.pendingInfoItem != null) restoreInfoDialog = true; else {
        restoreInfoDialog = this.showingTrackInfo;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) setTrackTitle(this.statusText);

      this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Cleared on every creation, so a restored activity never starts track 0 on its own.
    this.pendingSelection = false;

    // When the manager is idle, an expandable list is loaded from its saved file: age limit 0
    // while an info dialog is being restored, otherwise 86,400,000 ms (one day). A fixed list is
    // built straight from the four resource arrays and shown at once.
    if (!Radio102538_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102538_track_types, R.array.Radio102538_track_files);
      if (this.playlistExpandable) {
        this.needRefreshAction = true;
        boolean loadNowAllowed = (!this.showingTrackInfo) && 
          (!restoreInfoDialog);

        long maxAge = !loadNowAllowed ? 0L : 86400000L;

        loadPlaylist(maxAge);
      } else {
        this.playlist = new PlaylistExpander(this).setName("Radio102538/radio_playlist_476806_491009_102538").setTracks(this, R.array.Radio102538_track_files, R.array.Radio102538_track_titles, R.array.Radio102538_track_descriptions, R.array.Radio102538_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlayMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        refreshListAdapter(lv);
      }
    } else {
      // While the manager is busy no new request is sent; the result still arrives as a broadcast.
      // Only a fresh start works out the refresh flags, since a restored bundle already holds
      // them.
      if (savedInstanceState == null) {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102538_track_types, R.array.Radio102538_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      if (Radio102538_PlaylistManager.isExpanding(this)) showRefreshProgress();
    }
    // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
    // screen.
    setVolumeControlStream(3);
    ActivityTracker.onCreate(this);
    ServiceHelper.init(this);

    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) this.rotation = display.getRotation();
  }

  /**
   * Each entry gets the row position as its item id, and onContextItemSelected adds playlistOffset
   * back. Rows whose index is not valid get no menu entries. The track info entry appears only
   * when the row has an item, and the ringtone entry also needs a phone radio.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int playlistIndex = info.position + this.playlistOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(playlistIndex))) {
      AudioItem item = this.playlist.getItem(playlistIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.allowRingtone) && (hasCellularRadio())) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.allowNotificationSound) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.allowAlarmSound) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.allowShare)
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Builds the three dialogs by id: 0 from DialogFactory, 3 an indeterminate "getting track info"
   * progress dialog with a cancel listener, and 2 the track info alert. Dialog 2 keeps its
   * inflated view in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its
   * fields. Any other id goes to the superclass.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id) {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));

      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new RadioPlayerCancelListener(this));
      break;
    case 2:
      LayoutInflater li = LayoutInflater.from(this);
      this.trackInfoView = li.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this)).setOnCancelListener(new ResetFlagCancelListener(this));

      dialog = builder.create();
    }

    return dialog;
  }

  /**
   * Inflates the radio menu and then the default menu. The share item is either fitted with a
   * share provider or removed. The refresh item is kept only for expandable lists, and its
   * reference is stored so the spinner can be shown on it.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (this.shareAvailable) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction) {
      this.refreshItem = menu.findItem(R.id.refresh);
      // A spinner requested before the menu existed is shown now.
      if (this.progressWhenReady) showRefreshProgress(); 
    }
    else {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels the info task with interruption, forgets the pending item and drops the service
   * reference, so the null checks elsewhere skip service calls from now on. The frosting view's
   * drawables are cleared as well.
   */
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();

    AudioService service = this.audioService;

    if (this.infoTask != null) {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    this.pendingInfoItem = null;

    this.audioService = null;

    if (this.frostingView != null) {
      this.frostingView.setImageDrawable(null);
      this.frostingView.setBackgroundDrawable(null);
      this.frostingView = null;
    }
  }

  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // The row position plus the offset gives the playlist index; a negative index is ignored.
    int index = this.playlistOffset + position;
    if (index >= 0) playTrackAt(index);
    super.onListItemClick(l, v, position, id);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean consumed = true;

    switch (item.getItemId()) {
    // The scroll position is saved first, so the list returns to the same place once the expanded
    // playlist is installed.
    case R.id.refresh:
      saveListPosition();
      expandPlaylist();
      break;
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      break;
    case R.id.share:
      startActivity(createShareIntent());
      break;
    // The shuffle and repeat items are applied here and still left unconsumed, so
    // MenuHelper.handleMenuItem and the superclass also see them; repeat items need a playlist.
    case R.id.shuffle_mode_on:
      setPlayMode(PlaylistMode.SHUFFLE, null);
      consumed = false;
      break;
    case R.id.shuffle_mode_off:
      setPlayMode(PlaylistMode.SEQUENTIAL, null);
      consumed = false;
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null) setRepeatMode(RepeatMode.OFF, null); else
        consumed = false;
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null) setRepeatMode(RepeatMode.ONE_TRACK, null); else
        consumed = false;
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null) setRepeatMode(RepeatMode.ALL_TRACKS, null); else
        consumed = false;
      break;
    case R.id.goto_current_track:
      if (this.playlist != null) {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      break;
    default:
      consumed = false;
    }
    // Items not fully handled here go to MenuHelper first and then to the superclass.
    if (!consumed)
      consumed = MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    return consumed;
  }

  /**
   * Saving the scroll position and current track here lets refreshListAdapter restore them after
   * the activity returns or is recreated.
   */
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();

    saveListPosition();

    this.retainingConfig = false;
  }

  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 is filled only while the info is shown and its view exists. Each section (artist,
    // album, year, shoutcast, description) shows its heading, divider and text when the value is
    // non-empty and hides all three otherwise. An empty title shows the track_has_no_title text
    // instead.
    if (id == 2) {
      if ((!this.showingTrackInfo) || (this.trackInfoView == null)) {
        return;
      }

      TextView text = (TextView)this.trackInfoView.findViewById(R.id.title_text);
      if (text != null) {
        if ((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0))
          text.setText(getString(R.string.track_has_no_title));
        else {
          text.setText(this.trackInfoTitle);
        }
      }

      View heading = this.trackInfoView.findViewById(R.id.artist_heading);
      View line = this.trackInfoView.findViewById(R.id.artist_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
      if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
        if (heading != null) heading.setVisibility(0);
        if (line != null) line.setVisibility(0);
        if (text != null) {
          text.setText(this.trackInfoArtist);

          text.setVisibility(0);
        }
      } else {
        if (heading != null) heading.setVisibility(8);
        if (line != null) line.setVisibility(8);
        if (text != null) text.setVisibility(8);
      }

      heading = this.trackInfoView.findViewById(R.id.album_heading);
      line = this.trackInfoView.findViewById(R.id.album_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
      if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
        if (heading != null) heading.setVisibility(0);
        if (line != null) line.setVisibility(0);
        if (text != null) {
          text.setText(this.trackInfoAlbum);

          text.setVisibility(0);
        }
      } else {
        if (heading != null) heading.setVisibility(8);
        if (line != null) line.setVisibility(8);
        if (text != null) text.setVisibility(8);
      }

      heading = this.trackInfoView.findViewById(R.id.year_heading);
      line = this.trackInfoView.findViewById(R.id.year_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
      if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
        if (heading != null) heading.setVisibility(0);
        if (line != null) line.setVisibility(0);
        if (text != null) {
          text.setText(this.trackInfoYear);

          text.setVisibility(0);
        }
      } else {
        if (heading != null) heading.setVisibility(8);
        if (line != null) line.setVisibility(8);
        if (text != null) text.setVisibility(8);
      }

      heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
      line = this.trackInfoView.findViewById(R.id.shoutcast_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
      if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
        if (heading != null) heading.setVisibility(0);
        if (line != null) line.setVisibility(0);
        if (text != null) {
          text.setText(this.trackInfoShoutcast);

          text.setVisibility(0);
        }
      } else {
        if (heading != null) heading.setVisibility(8);
        if (line != null) line.setVisibility(8);
        if (text != null) text.setVisibility(8);
      }

      heading = this.trackInfoView.findViewById(R.id.description_heading);
      line = this.trackInfoView.findViewById(R.id.description_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
      if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
        if (heading != null) heading.setVisibility(0);
        if (line != null) line.setVisibility(0);
        if (text != null) {
          text.setText(this.trackInfoDescription);

          text.setVisibility(0);

          ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
          // Posted rather than run inline, so the scroll step runs after this method returns and
          // the dialog's views are in place.
          if (sv != null) sv.post(new RadioPlayerScrollRunnable(this, sv));
        }
      }
      else {
        if (heading != null) heading.setVisibility(8);
        if (line != null) line.setVisibility(8);
        if (text != null) text.setVisibility(8);
      }
    } else if (id == 3) {
      AudioItem item = this.pendingInfoItem;
      if (item != null) {
        if (item.getType().isLiveStream()) {
          this.pendingInfoItem = item;
          StreamInfoCallback callback = new StreamInfoCallback(this, item);

          RemoteInfoTask task = new RemoteInfoTask(callback);
          this.infoTask = task;
          task.execute(new String[] { item.getUri() });
        } else {
          this.pendingInfoItem = item;
          TrackInfoCallback callback = new TrackInfoCallback(this, item);

          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(callback);
            this.infoTask = task;
            try {
              String filename = item.getUri();
              String folder = this.playlist != null ? this.playlist.getFolder() : null;
              // For example, folder "radio" and URI "a.mp3" open "radio/a.mp3", while an empty or
              // missing folder opens "a.mp3".
              if ((folder != null) && (!"".equals(folder))) filename = folder + 
                  "/" + filename;
              AssetFileDescriptor fd = getAssets().openFd(filename);
              task.execute(new AssetFileDescriptor[] { fd });
            } catch (IOException e) {
              e.printStackTrace();

              this.infoTask = null;
              this.pendingInfoItem = null;
              if (this.handler != null)
                this.handler.post(new ShowTrackInfoRunnable(this, item));
            }
          }
          else {
            FileInfoTask task = new FileInfoTask(callback);
            this.infoTask = task;
            task.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (this.handler != null) this.handler.post(new ShowTrackInfoErrorRunnable(this));
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    boolean result = super.onPrepareOptionsMenu(menu);
    return result;
  }

  /**
   * Only expandable lists are rechecked. An EXPANDED status triggers a new expansion and SAVED
   * reloads the file with a one-day age limit; any other status leaves the list alone.
   */
  protected void onRestart()
  {
    super.onRestart();

    if (this.playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio102538_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept for onResume rather than applied here.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  protected void onResume()
  {
    super.onResume();

    // Applied once and then cleared, so later resumes keep the user's current scroll position.
    if (this.listState != null) {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityTracker.onResume(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the keys that onCreate reads back. The dialog's scroll offset is captured only while
   * the info dialog is open; otherwise the last stored value is saved again.
   */
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    this.listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", this.listState);

    if (this.pendingInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
    }
    savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);

    savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    savedInstanceState.putString("StatusText", this.statusText);
  }

  /**
   * Rereads the default play mode, binds to AudioService unless a bind is done or pending, and
   * registers the service, ringtone and playlist receivers. Each receiver is created only when its
   * field is null, and onStop unregisters it and clears the field, so every start is matched by
   * one stop. The UI is then refreshed from whatever service is already connected.
   */
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);

    ActionBar actionBar = getSupportActionBar();

    MenuHelper.updateActionBar(actionBar, this.themeId);

    this.playbackSource = PodcastPreferences.getDefaultPlayMode(this);

    if ((!this.serviceBound) && (!this.bindRequested)) {
      this.bindRequested = true;
      // The START action carries PLAYER_TYPE 3, the same value onClick sends with play.
      Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);

      intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
      bindService(intent, this.playerConnection, 1);
    }

    if (this.audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");

      filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio102538.AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) registerReceiver(this.audioServiceReceiver, filter);
    }
    if (this.setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");

      filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Radio102538.SetRingtoneReceiver(this);
      if (this.setRingtoneReceiver != null) registerReceiver(this.setRingtoneReceiver, filter);
    }
    if (this.playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Radio102538.PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null) registerReceiver(this.playlistReceiver, filter); 
    }
    updatePlaybackUi();
  }

  /**
   * Saves an expandable list unless the manager is already saving or expanding, and cancels the
   * load task. It then unbinds the service and unregisters every receiver. The cached title view
   * and seek bar are dropped so they are looked up again on the next start, and any spinner is
   * hidden.
   */
  protected void onStop()
  {
    super.onStop();

    if ((this.playlistExpandable) && 
      (!Radio102538_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.loadTask != null) {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }

    if (this.serviceBound) {
      unbindService(this.playerConnection);

      this.serviceBound = false;
      this.bindRequested = false;
    }
    if (this.audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null) {
      unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistReceiver != null) {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }

    this.trackTitleView = null;
    this.seekBar = null;

    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  /**
   * The playlist goes through the manager's static holder rather than as an extra; only the file
   * name is sent in the SAVE intent.
   */
  final void savePlaylist()
  {
    Intent request = new Intent("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.action.SAVE", null, this, Radio102538_PlaylistManager.class);

    request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102538_playlist.json");
    Radio102538_PlaylistManager.setCurrentPlaylist(this.playlist);

    startService(request);
  }

  /**
   * Shows the indeterminate progress view on the refresh item when the item exists; otherwise it
   * sets progressWhenReady so onCreateOptionsMenu shows the spinner later.
   */
  private void showRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

      this.progressWhenReady = false;
    } else {
      this.progressWhenReady = true;
    }
  }

  /**
   * Removes the progress view and clears any pending request, so a menu built later shows no
   * spinner.
   */
  final void hideRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }
    this.progressWhenReady = false;
  }

  /**
   * Runs only while the service holds this list. The title is written only when the cached title
   * view is null, that is after playTrackAt or onStop dropped it. A position of -1 shows "0:00",
   * and while playing the position runnable is scheduled one second later.
   */
  final void updatePlaybackUi()
  {
    if ((this.audioService != null) && (isPlayingPlaylist())) {
      if (this.audioService.hasCurrentTrack()) {
        if (this.trackTitleView == null) setTrackTitle(this.audioService.getNowPlayingText());
        int position = this.audioService.getPosition();
        if (position != -1)
          setTimeText(TimeFormatter.format(position));
        else {
          setTimeText("0:00");
        }
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null))
          this.currentTimeView.postDelayed(this.positionRunnable, 1000L);
      }
      else {
        setTimeText("0:00");
      }

      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Builds the share text in this order: the service's now-playing text plus the URI when the item
   * shows it, then the playlist's current item through buildNowPlayingText, then a message with
   * the app's title. The no_track placeholder never counts as a title.
   */
  private Intent createShareIntent() {
    String text = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
      String title = this.audioService.getNowPlayingText();

      if ((title != null) && (title.length() > 0) && 
        (!title.equals(getString(R.string.no_track)))) {
        text = getString(R.string.listening_to, new Object[] { title });
      }
      AudioItem item = this.audioService.getCurrentItem();

      if ((item != null) && (item.showsUri())) {
        if (text.length() > 0) text = text + " ";
        text = text + item.getUri();
      }
    } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
      AudioItem item = this.playlist.getCurrentItem();
      text = buildNowPlayingText(item);
    }
    if (text.length() == 0) {
      text = getString(R.string.listening_to, new Object[] { 
        MenuHelper.getTitle(this, this.themeId) });
    }

    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", text);

    return shareIntent;
  }

  protected void onUserLeaveHint() {
    AudioService service = this.audioService;
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    Radio102538 activity;

    public void onReceive(Context context, Intent intent)
    {
      Radio102538 activity = this.activity;
    }
  }

  /**
   * Inner class, so Radio102538.this and the activity field refer to the same instance created in
   * onStart.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    final Radio102538 activity;

    public AudioServiceReceiver(Radio102538 activity) {
      this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      // Broadcasts are ignored unless the service holds this activity's playlist, so playback from
      // another list does not change this screen.
      if (!this.activity.isPlayingPlaylist())
      {
        return;
      }
      if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");

        int typeValue = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

        // valueOf throws if the STATE extra is missing or not a constant name.
        PlaybackState state = PlaybackState.valueOf(stateName);
        switch (state) {
        // Preparing shows the service's title and the pause button, stops the paused ticker with
        // the time visible, and zeroes the seek bar and time.
        case Preparing:
          if (Radio102538.this.audioService != null)
            this.activity.setTrackTitle(Radio102538.this.audioService.getNowPlayingText());
          Radio102538.this.updatePlayPauseButtons(true);
          if ((Radio102538.this.positionTimer != null) && (Radio102538.this.currentTimeView != null)) {
            Radio102538.this.positionTimer.stop();
            Radio102538.this.currentTimeView.setVisibility(0);
          }
          if (Radio102538.this.seekBar != null) Radio102538.this.seekBar.setProgress(0);
          this.activity.setTimeText("0:00");
          break;
        default:
          break;
        // Playing refreshes the whole UI and stops the paused ticker, leaving the time visible.
        case Playing:
          this.activity.updatePlaybackUi();
          Radio102538.this.updatePlayPauseButtons(true);
          if ((Radio102538.this.positionTimer != null) && (Radio102538.this.currentTimeView != null)) {
            Radio102538.this.positionTimer.stop();
            Radio102538.this.currentTimeView.setVisibility(0);
          }
          break;
        // Stopped zeroes the seek bar and time, shows Play and stops the ticker. The title is
        // cleared unless it already shows the no_track placeholder.
        case Stopped:
          if (Radio102538.this.seekBar == null) Radio102538.this.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
          if (Radio102538.this.seekBar != null) Radio102538.this.seekBar.setProgress(0);
          this.activity.setTimeText("0:00");
          Radio102538.this.updatePlayPauseButtons(false);
          if ((Radio102538.this.positionTimer != null) && (Radio102538.this.currentTimeView != null)) {
            Radio102538.this.positionTimer.stop();
            Radio102538.this.currentTimeView.setVisibility(0);
          }
          if ((this.activity.statusText != null) && 
            (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          {
            this.activity.setTrackTitle("");
          }
          break;
        // Paused shows Play and starts the ticker.
        case Paused:
          Radio102538.this.updatePlayPauseButtons(false);
          if (Radio102538.this.positionTimer != null) Radio102538.this.positionTimer.start();
        }

        // The rows are redrawn after every state change so their playing marks follow the service.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
      } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
        // The seek bar moves only if it was already found; the time text is updated either way.
        if (Radio102538.this.seekBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

          Radio102538.this.seekBar.setProgress(position);
          this.activity.setTimeText(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
          this.activity.setTimeText(TimeFormatter.format(position));
        }
      } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String title = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

        // An empty title becomes the no_track placeholder. While stopped, any other title is
        // blanked unless the current status already is the placeholder.
        if ((title == null) || (title.length() == 0)) {
          title = this.activity.getString(R.string.no_track);
        }
        else if ((Radio102538.this.audioService != null) && (Radio102538.this.audioService.getState() == PlaybackState.Stopped)) if ((this.activity.statusText != null) && 
            (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            title = "";
        this.activity.setTrackTitle(title);
      } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
        String errorText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
        // The service's error message takes the place of the title; a null message changes
        // nothing.
        if (errorText != null)
          this.activity.setTrackTitle(errorText);
      }
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    final Radio102538 activity;

    public PlaylistManagerReceiver(Radio102538 activity)
    {
      this.activity = activity;
    }

    /**
     * Handles the results of load and expand requests sent to the playlist manager. The ERROR
     * branch uses valueOf, which throws on an unknown status name.
     */
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Worked out before the playlist is replaced: true when the service has no playlist or
        // holds one matching the old list, so it should follow the new one.
        boolean reimport = (Radio102538.this.audioService != null) && ((Radio102538.this.audioService.getPlaylist() == null) || (Radio102538.this.audioService.getPlaylist().matches(Radio102538.this.playlist)));

        RepeatMode repeatMode = RepeatMode.OFF;
        // Read before the swap, so the old list's play mode carries over while repeat is reset to
        // OFF.
        PlaylistMode playMode = this.activity.getPlayMode();
        Playlist playlist = Radio102538_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          this.activity.playlist = playlist;
          this.activity.playlist.setRepeatMode(repeatMode);
          this.activity.playlist.setPlaylistMode(playMode);
          Radio102538.syncPlaylistToService(this.activity, this.activity.playlist);
          this.activity.refreshListAdapter(this.activity.getListView());
          // A freshly loaded list is saved again at once.
          this.activity.savePlaylist();
          if (reimport) {
            Radio102538.this.audioService.setPlaylist(this.activity.playlist);
            Radio102538.this.audioService.refresh();
          }
          this.activity.updatePlaybackUi();
          // If the service is paused on this list, the paused ticker starts so the UI matches the
          // state.
          if ((Radio102538.this.audioService != null) && (this.activity.isPlayingPlaylist()) && (Radio102538.this.audioService.getState() == PlaybackState.Paused)) {
            if (Radio102538.this.positionTimer != null) Radio102538.this.positionTimer.start();
          }
        }
      }
      else if ("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // A missing or stale saved file falls back to building the list from the resource arrays.
        this.activity.expandPlaylist();
      }
      else if ("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same installation as LOADED but without a save, since the expansion request already
        // asked the manager to save. The spinner is hidden whether or not a playlist came back.
        boolean reimport = (Radio102538.this.audioService != null) && ((Radio102538.this.audioService.getPlaylist() == null) || (Radio102538.this.audioService.getPlaylist().matches(Radio102538.this.playlist)));

        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playMode = this.activity.getPlayMode();
        Playlist playlist = Radio102538_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          this.activity.playlist = playlist;
          this.activity.playlist.setRepeatMode(repeatMode);
          this.activity.playlist.setPlaylistMode(playMode);
          Radio102538.syncPlaylistToService(this.activity, this.activity.playlist);
          this.activity.refreshListAdapter(this.activity.getListView());
          if (reimport) {
            Radio102538.this.audioService.setPlaylist(this.activity.playlist);
            Radio102538.this.audioService.refresh();
          }
        }
        this.activity.hideRefreshProgress();
      }
      else if ("com.mivorio.dev491009.app476806.Radio102538.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String statusStr = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

        if (statusStr != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
          // Only ERROR_EXPANDING hides the spinner; other error statuses leave the UI as it is.
          switch (status) {
          case ERROR_EXPANDING:
            this.activity.hideRefreshProgress();
            break;
          default:
            break;
          }
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102538 activity;

    public SetRingtoneReceiver(Radio102538 activity) {
      this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
}
