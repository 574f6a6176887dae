/*
 * Radio playlist screen: shows the station list, transport buttons and a track title, and drives a
 * bound AudioService by starting it with intents named by the service's own actions. The playlist
 * is built at once from resource arrays or, when expandable, requested from
 * Radio102546_PlaylistManager as a load that may fall back to an expansion. Results return as
 * broadcasts that the playlist receiver writes back into the playlist field. The audioService,
 * playlist and view fields are shared with the nested receivers and service connections. onStart
 * binds and registers the receivers; onStop saves, unbinds and unregisters.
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

public class Radio102546
  extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean sAllowFlag = true;
  /**
   * Static helper used by onCreate to resolve the "button_grid" resource id for the action bar.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Non-null only while registered, from onStart until onStop; the null check in onStart prevents
   * a second registration.
   */
  private Radio102546$PlaylistManagerReceiver playlistReceiver;
  /**
   * Cancelled with interruption and cleared in onStop.
   */
  private AsyncTask<Object, Object, Object> pendingTask;
  private View trackInfoView;
  /**
   * Scroll offset of the track-info dialog, refreshed in onSaveInstanceState only while that
   * dialog is showing and restored in onCreate.
   */
  int trackInfoScrollY;
  /**
   * Track-info texts shown by onPrepareDialog for dialog 2; a null or empty field hides its
   * heading, line and text there.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details dialog 3 loads; set before showDialog(3) and saved as "GettingTrackInfo",
   * so a non-null value after recreation marks a lookup that was in progress.
   */
  AudioItem trackInfoItem;
  /**
   * Info task started by onPrepareDialog for dialog 3; cancelled in onDestroy.
   */
  TrackInfoTask pendingLoadTask;
  /**
   * True when the playlist goes through the playlist manager rather than being built directly;
   * gates reloading in onRestart and saving in onStop.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next updateListView starts track 0 if the service is idle or busy with another
   * playlist, then clears it.
   */
  boolean pendingSelection;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingInstance;
  /**
   * List view state carried from onRestoreInstanceState or onSaveInstanceState to onResume, where
   * it is applied once and cleared.
   */
  private Parcelable listState;
  /**
   * Refresh action from the options menu; null until the menu exists, and null when the refresh
   * action is removed.
   */
  private MenuItem refreshItem;
  /**
   * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to list positions to get playlist indexes, in list clicks and in both context-menu
   * methods.
   */
  private int listOffset;
  Playlist playlist;
  PlaylistLoader loadTask;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView trackTitleView;
  private ImageView frostingView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  String statusText;
  AudioService audioService;
  private Radio102546$AudioServiceReceiver audioReceiver;
  boolean serviceActive;
  AudioCacheService audioCacheService;
  private Radio102546$SetRingtoneReceiver ringtoneReceiver;
  /**
   * -1 means not yet resolved; onCreate then fetches the theme id from MenuHelper.
   */
  int themeId = -1;
  /**
   * Replaced in each onStart by the default play mode from preferences.
   */
  PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * serviceBound marks an active binding and bindRequested blocks a second bindService while one
   * is pending; onStop clears both together when it unbinds.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * These three flags gate the ringtone, notification and alarm context entries and the actions
   * behind them.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  /**
   * shareAllowed gates the context-menu share entry; shareAvailable decides whether the options
   * menu keeps the share action provider.
   */
  private boolean shareAllowed = true;
  private boolean shareAvailable = false;
  boolean blinkVisible = false;
  /**
   * Posts the track-info error and no-track runnables from onPrepareDialog so they run after it
   * returns.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation captured at the end of onCreate.
   */
  private int lastRotation = -1;
  private ServiceConnection serviceConnection = new Radio102546AudioServiceConnection(this);
  private ServiceConnection secondaryConnection = new Radio102546CacheServiceConnection(this);
  /**
   * Ticker that the receivers start for a paused track and stop in the other states.
   */
  ProgressTicker progressTimer = new ProgressTicker(new Radio102546ProgressListener(this));
  /**
   * Posted on the time view one second ahead by refreshPlaybackUi while the service is playing.
   */
  Runnable positionUpdater = new Radio102546PositionUpdater(this);
  
  /**
   * Builds share text for an item: the title, then in parentheses whichever of artist, album and
   * year are non-empty, joined by commas, then the URI after a space when the item asks for it.
   * With no title the URI alone is used, and a null item gives "". The result is always passed
   * through the listening_to format. Example: title "Song", no artist, album "Live", year "1999"
   * gives "Song (Live, 1999)".
   */
  private String buildItemText(AudioItem paramAudioItem)
  {
    String str;
    if (paramAudioItem != null)
    {
      str = paramAudioItem.getTitle();
      if ((str != null) && (str.length() > 0))
      {
        String str1 = paramAudioItem.getArtist();
        String str2 = paramAudioItem.getAlbum();
        String str3 = paramAudioItem.getYear();
        boolean bool1 = (str1 != null) && (str1.length() > 0);
        boolean bool2 = (str2 != null) && (str2.length() > 0);
        boolean bool3 = (str3 != null) && (str3.length() > 0);
        // Parentheses are added only when at least one part is present, so a bare title stays
        // "Song".
        if ((bool1) || (bool2) || (bool3))
        {
          String str4 = str + " (";
          if (bool1)
          {
            str4 = str4 + str1;
            if (bool2) {
              str4 = str4 + ", " + str2;
            }
            if (bool3) {
              str4 = str4 + ", " + str3;
            }
          }
          else if (bool2)
          {
            str4 = str4 + str2;
            if (bool3) {
              str4 = str4 + ", " + str3;
            }
          }
          else if (bool3)
          {
            str4 = str4 + str3;
          }
          str = str4 + ")";
        }
        if (paramAudioItem.showsUri())
        {
          if (str.length() > 0) {
            str = str + " ";
          }
          str = str + paramAudioItem.getUri();
        }
      }
      else
      {
        // Without a title showsUri is not consulted; the URI stands in for the title, or "" when
        // it is empty too.
        String str5 = paramAudioItem.getUri();
        if ((str5 != null) && (str5.length() > 0)) {
          str = paramAudioItem.getUri();
        } else {
          str = "";
        }
      }
    }
    else
    {
      str = "";
    }
    return getString(R.string.listening_to, new Object[] { str });
  }
  
  /**
   * Hands one playlist item to SetRingtoneService with the item, the playlist's folder and the
   * type code (1 ringtone, 2 notification sound, 4 alarm sound, labelled by getTypeLabel). Checks
   * run in order: external storage is mounted, a playlist exists, the index is valid, the item is
   * not a live stream, and for code 1 the device has a phone radio. The first failure shows a long
   * toast and stops. The ringtone receiver is registered for the service's result actions.
   */
  private void setAsRingtone(int paramInt1, int paramInt2)
  {
    // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state refuses with a
    // toast.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem;
        if (this.playlist.isValidIndex(paramInt1)) {
          localAudioItem = this.playlist.getItem(paramInt1);
        } else {
          localAudioItem = null;
        }
        if (localAudioItem != null)
        {
          if (localAudioItem.getType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getTypeLabel(paramInt2) }), 1).show();
          }
          else if ((!isPhoneIdle()) && (paramInt2 == 1))
          {
            // isPhoneIdle is false only when the device reports no phone radio, so ringtones are
            // refused there; notification and alarm sounds skip this check.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
          else
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            localIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", paramInt2);
            startService(localIntent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getTypeLabel(paramInt2) }), 1).show();
    }
  }
  
  /**
   * Asks the playlist manager to load the saved JSON playlist file, passing the caller's maximum
   * age in milliseconds. The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
   * broadcasts, the second by expanding from resources.
   */
  private void loadPlaylistWithAge(long paramLong)
  {
    Intent localIntent = new Intent("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.LOAD", null, this, Radio102546_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102546_playlist.json");
    localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }
  
  /**
   * Creates the playlist adapter on first use, otherwise swaps the new playlist into the existing
   * one. It then scrolls to the position savePosition stored (row 0, offset 0 when nothing was
   * saved) and finally resolves a pending auto-start. A null list view does nothing. The receiver
   * calls this after every load or expansion, so each reload returns to the saved scroll position.
   */
  void updateListView(ListView paramListView)
  {
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio102546));
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(this.playlist);
        }
      }
      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, j);
      }
      if ((this.pendingSelection) && (this.playlist != null) && (this.audioService != null))
      {
        boolean bool = this.playlist.matches(this.audioService.getPlaylist());
        // Example: an idle service plays index 0; an active service on a matching playlist is left
        // alone; one on another playlist is taken over at index 0. The flag is cleared in every
        // case.
        if ((this.audioService.isIdle()) || ((this.audioService.isActive()) && (!bool))) {
          playTrack(0);
        }
        this.pendingSelection = false;
      }
    }
  }
  
  /**
   * Applies the shuffle mode to the activity's playlist and to the service's playlist, which may
   * be the same object. It then stores the enum name under PLAYLIST_MODE in the shared
   * AudioActivity preferences with a synchronous commit. The message is toasted only when
   * non-empty; menu callers pass null and get no toast.
   */
  private void setPlaylistMode(PlaylistMode paramPlaylistMode, String paramString)
  {
    if (this.playlist != null) {
      this.playlist.setPlaylistMode(paramPlaylistMode);
    }
    Playlist localPlaylist;
    if (this.audioService != null) {
      localPlaylist = this.audioService.getPlaylist();
    } else {
      localPlaylist = null;
    }
    if (localPlaylist != null) {
      localPlaylist.setPlaylistMode(paramPlaylistMode);
    }
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramPlaylistMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0)) {
      showToast(paramString);
    }
  }
  
  /**
   * Same pattern as setPlaylistMode for repeat mode: the service is told directly, the activity
   * playlist is updated and the enum name is committed under REPEAT_MODE. This works even with no
   * playlist, so the repeat toggle in onClick still stores a mode.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(paramRepeatMode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(paramRepeatMode);
    }
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0)) {
      showToast(paramString);
    }
  }
  
  /**
   * Reuses one short toast, so rapid toggles replace the text on screen instead of queueing
   * several toasts; null or empty text shows nothing.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", 0);
      }
      if (this.toast != null)
      {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }
  
  /**
   * The pause button is visible only when playing is requested and the service holds this
   * playlist; in every other case the play button shows instead. Buttons are found lazily and set
   * to GONE (8) or VISIBLE (0), and a missing button is skipped.
   */
  void updatePlayPauseButtons(boolean paramBoolean)
  {
    boolean bool = (paramBoolean) && (isPlayingThisPlaylist());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (bool) {
        this.playButton.setVisibility(8);
      } else {
        this.playButton.setVisibility(0);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (bool) {
        this.pauseButton.setVisibility(0);
      } else {
        this.pauseButton.setVisibility(8);
      }
    }
  }
  
  static boolean showsSeekBar()
  {
    return false;
  }
  
  /**
   * True only when the cache service is bound, the URI is non-empty and the cache service's file
   * path for it exists on disk; a null or empty URI is false without asking the service.
   */
  boolean isCached(String paramString)
  {
    return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.audioCacheService.getFilePath(paramString)).exists());
  }
  
  /**
   * Starts playback of one playlist index: marks it current, hands the playlist to the service,
   * turns off auto-resume and starts the service's play action with TRACK_INDEX. A list adapter
   * must be set, since getListAdapter() is dereferenced directly. Nothing is sent when the
   * adapter's item is null or the service is not connected.
   */
  void playTrack(int paramInt)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(paramInt);
    }
    if ((((AudioItem)getListAdapter().getItem(paramInt)) != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoResume(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", paramInt);
      startService(localIntent);
      // Dropping the cached title view makes refreshPlaybackUi, which sets the title only while
      // this field is null, write the new now-playing text.
      this.trackTitleView = null;
      if (!this.serviceBound)
      {
        // bindRequested stops onStart from binding a second time while this bind (flag 1,
        // auto-create) is pending.
        this.bindRequested = true;
        bindService(localIntent, this.serviceConnection, 1);
      }
      else
      {
        refreshPlaybackUi();
      }
    }
  }
  
  /**
   * Reconciles a newly loaded playlist with the one the service holds before handing it over. If
   * the service's playlist is another object that does not match, the method returns and the
   * service keeps its own. For a matching copy, the current index is carried over. If the
   * service's index is -1 or no longer points at the service's current item, that item is searched
   * in the new list, first as an item, then by URI. The playback state is copied, then the new
   * list replaces the service's and is refreshed. Without a service or playlist nothing happens.
   */
  void attachPlaylist(Playlist paramPlaylist)
  {
    if ((this.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = this.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        Playlist.checkState();
        if (localPlaylist != paramPlaylist)
        {
          if (!localPlaylist.matches(paramPlaylist)) {
            return;
          }
          int i = localPlaylist.getCurrentIndex();
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), this.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              // Example: the service plays an item its list holds at index 3, but the reloaded
              // list has it at 5; indexOf gives 5, or indexOfUri finds it when the item objects
              // differ.
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1) {
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
              }
            }
            else
            {
              i = -1;
            }
          }
          // An unresolved index of -1 leaves the new playlist's own current index in place.
          if (paramPlaylist.isValidIndex(i)) {
            paramPlaylist.setCurrentIndex(i);
          }
        }
        paramPlaylist.setPlaybackState(this.audioService.getState());
      }
      this.audioService.setPlaylist(paramPlaylist);
      this.audioService.refresh();
    }
  }
  
  /**
   * Caches the time view on first use; onStop does not clear this view, unlike the title view and
   * seek bar.
   */
  void setTimeText(String paramString)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(paramString);
    }
  }
  
  static boolean showsTrackTime()
  {
    return true;
  }
  
  /**
   * Maps the ringtone type codes to their labels; any code other than 1, 2 or 4 throws
   * IllegalArgumentException. setAsRingtone receives only these codes from onContextItemSelected.
   */
  private String getTypeLabel(int paramInt)
  {
    switch (paramInt)
    {
    case 1: 
      return getString(R.string.ringtone);
    case 2: 
      return getString(R.string.notification_sound);
    case 4: 
      return getString(R.string.alarm_sound);
    default: 
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    }
  }
  
  /**
   * statusText is stored even when the view is missing, because the receivers compare it with the
   * no-track text and onSaveInstanceState saves it.
   */
  void setTrackTitle(String paramString)
  {
    this.statusText = paramString;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(paramString);
    }
  }
  
  static boolean showsNowPlayingText()
  {
    return true;
  }
  
  static boolean usesAudioCache()
  {
    return false;
  }
  
  /**
   * The playlist receiver resets every loaded or expanded playlist to this repeat mode.
   */
  static RepeatMode getDefaultRepeatMode()
  {
    return RepeatMode.OFF;
  }
  
  /**
   * Rebuilds the playlist from resource arrays through the playlist manager's EXPAND action. A
   * shell playlist carrying the name, source, current shuffle mode, repeat OFF and this class as
   * owner is put into the manager's static slot before the service starts. The intent also carries
   * the ids of the file, title, description and type arrays, the JSON file name and a request to
   * save afterwards. The spinner stays until the receiver gets PLAYLIST_EXPANDED or an
   * ERROR_EXPANDING status. If the builder returns null, a toast appears and the list is redrawn
   * with the current playlist.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102546_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistExpander(this).setName("Radio102546/radio_playlist_476806_491009_102546").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (localPlaylist != null)
    {
      Radio102546_PlaylistManager.setPlaylist(localPlaylist);
      localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102546_track_files);
      localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102546_track_titles);
      localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102546_track_descriptions);
      localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102546_track_types);
      localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102546_playlist.json");
      localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      showRefreshProgress();
      return;
    }
    Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
    updateListView(getListView());
  }
  
  /**
   * Precedence: the activity's playlist, else the service's mode, else SEQUENTIAL when neither
   * exists.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode localPlaylistMode = null;
    if (localPlaylistMode == null)
    {
      if (this.playlist != null) {
        localPlaylistMode = this.playlist.getPlaylistMode();
      } else if (this.audioService != null) {
        localPlaylistMode = this.audioService.getPlaylistMode();
      } else {
        localPlaylistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return localPlaylistMode;
  }
  
  /**
   * Stores the first visible row and the pixel offset of its top edge (0 when the list has no
   * children) in this activity's private preferences, where updateListView reads them back. With a
   * playlist it also stores the player state name and the current index. Called from onPause and
   * before a manual refresh.
   */
  private void savePosition()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    int j = localView == null ? 0 : localView.getTop();
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (this.playlist != null)
        {
          localEditor.putString("playerState", this.playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }
  
  /**
   * Compares with matches() rather than identity, so a reloaded copy of the list still counts as
   * the one the service plays; false whenever the service or playlist is missing.
   */
  final boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }
  
  /**
   * Acts only once the time view has been found; before that the ticker is left running. The time
   * text is made visible when the ticker stops.
   */
  void stopProgressTicker()
  {
    if ((this.progressTimer != null) && (this.currentTimeView != null))
    {
      this.progressTimer.stop();
      this.currentTimeView.setVisibility(0);
    }
  }
  
  // true unless the device reports no phone radio
  private boolean isPhoneIdle()
  {
    // A missing TelephonyManager also counts as true. Gates the ringtone entry in the context menu
    // and type code 1 in setAsRingtone.
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
  }
  
  /**
   * Builds the text for a plain-text ACTION_SEND intent. With a current service track it uses the
   * now-playing text in the listening_to format, skipping the no-track text, plus the item's URI
   * when it is to be shown. Otherwise the activity playlist's current item goes through
   * buildItemText. If the text is still empty, the app title from MenuHelper is used. Serves the
   * share provider when the menu is built and the share menu item.
   */
  private Intent createShareIntent()
  {
    String str = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
    {
      String str1 = this.audioService.getNowPlayingText();
      if ((str1 != null) && (str1.length() > 0) && (!str1.equals(getString(R.string.no_track)))) {
        str = getString(R.string.listening_to, new Object[] { str1 });
      }
      AudioItem localAudioItem = this.audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.showsUri()))
      {
        if (str.length() > 0) {
          str = str + " ";
        }
        str = str + localAudioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      str = buildItemText(this.playlist.getCurrentItem());
    }
    String str2 = str.length() == 0 ? getString(R.string.listening_to, new Object[] { MenuHelper.getTitle(this, this.themeId) }) : str;
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", str2);
    return localIntent;
  }
  
  /**
   * Swaps the refresh menu item for an indeterminate progress view; if the menu does not exist
   * yet, the request is remembered and replayed by onCreateOptionsMenu.
   */
  private void showRefreshProgress()
  {
    if (this.refreshItem != null)
    {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.startProgressWhenReady = false;
      return;
    }
    this.startProgressWhenReady = true;
  }
  
  /**
   * Looks the seek bar up again after onStop cleared it, then zeroes it and the time text.
   */
  void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }
  
  /**
   * Also drops any remembered request, so a later menu creation shows no spinner.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }
    this.startProgressWhenReady = false;
  }
  
  /**
   * Brings the controls in line with the service, but only while it holds this playlist. With a
   * current track it writes the position ("0:00" when the service reports -1) and, while playing,
   * posts the position updater one second later on the time view that setTimeText has just looked
   * up. Without a track the time reads "0:00". The title is set only after playTrack or onStop
   * cleared the cached view, so a title from a broadcast is not overwritten on every refresh.
   */
  final void refreshPlaybackUi()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.hasCurrentTrack())
      {
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int i = this.audioService.getPosition();
        if (i != -1) {
          setTimeText(TimeFormatter.format(i));
        } else {
          setTimeText("0:00");
        }
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
          this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }
  
  /**
   * Fills the manager's static slot with the current playlist before starting its SAVE action for
   * the JSON file; called after a load and from onStop.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.SAVE", null, this, Radio102546_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102546_playlist.json");
    Radio102546_PlaylistManager.setPlaylist(this.playlist);
    startService(localIntent);
  }
  
  void startProgressTicker()
  {
    if (this.progressTimer != null) {
      this.progressTimer.start();
    }
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }
  
  /**
   * The tracker is notified before super, which may finish the activity.
   */
  @Override
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }
  
  /**
   * Dispatches the control buttons by view id. Play, pause and stop need a connected service and
   * do nothing without one. The shuffle box turns SEQUENTIAL into SHUFFLE and any other mode back
   * into SEQUENTIAL. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View paramView)
  {
    if (paramView == null) {
      return;
    }
    int i = paramView.getId();
    if (i == R.id.play)
    {
      // Play hands this playlist to the service first, so the service plays this list at its
      // current index (0 without a playlist) with player type 3.
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refresh();
        Intent localIntent1 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        localIntent1.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        localIntent1.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
        startService(localIntent1);
      }
    }
    else if (i == R.id.pause)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (i == R.id.stop)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (i == R.id.prev)
    {
      // Previous and next go to the service only when it holds this playlist; otherwise the cursor
      // moves locally and the list is redrawn without starting playback, or a toast appears when
      // there is no playlist.
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
      }
      else if (this.playlist != null)
      {
        this.playlist.moveToPrevious();
        BaseAdapter localBaseAdapter1 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter1 != null) {
          localBaseAdapter1.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (i == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
      }
      else if (this.playlist != null)
      {
        this.playlist.moveToNext(AdvanceReason.MANUAL);
        BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter2 != null) {
          localBaseAdapter2.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (i == R.id.indicator_shuffle_box)
    {
      if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (i == R.id.indicator_repeat_box)
    {
      // With no playlist the mode counts as OFF, so the first tap selects ONE_TRACK and stores it
      // in the service and preferences only.
      RepeatMode localRepeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
      switch (localRepeatMode)
      {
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
   * Item ids carry the raw list position, and adding listOffset gives the playlist index. The
   * group id picks the action: 1, 2 and 3 set ringtone codes 1, 2 and 4; 4 shares; 6 opens the
   * track-info progress dialog; 11 and 12 download with and without autoplay; 13 cancels a
   * download; 14 and 15 play; 16 and 17 pause or stop the current track; 18 rewinds it; 19 deletes
   * the cached file. Handled groups return true even when a guard skipped the action, and unknown
   * groups and id -1 go to super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    if (i == -1) {
      return super.onContextItemSelected(paramMenuItem);
    }
    // Example: row 2 with listOffset 0 acts on playlist index 2.
    int j = this.listOffset + i;
    switch (paramMenuItem.getGroupId())
    {
    case 1: 
      if (this.ringtoneAllowed) {
        setAsRingtone(j, 1);
      }
      break;
    case 2: 
      if (this.notificationAllowed) {
        setAsRingtone(j, 2);
      }
      break;
    case 3: 
      if (this.alarmAllowed) {
        setAsRingtone(j, 4);
      }
      break;
    case 4: 
      if (this.shareAllowed)
      {
        Intent localIntent = null;
        if (this.playlist != null)
        {
          AudioItem localAudioItem3 = this.playlist.getItem(j);
          if (localAudioItem3 != null)
          {
            String str1 = buildItemText(localAudioItem3);
            // An empty text falls back to the app title in the listening_to format, as in
            // createShareIntent.
            String str2 = str1.length() == 0 ? getString(R.string.listening_to, new Object[] { MenuHelper.getTitle(this, this.themeId) }) : str1;
            localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("text/plain");
            localIntent.putExtra("android.intent.extra.TEXT", str2);
          }
          else
          {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
        if (localIntent != null) {
          startActivity(localIntent);
        }
      }
      break;
    case 6: 
      if (this.playlist != null)
      {
        AudioItem localAudioItem2 = this.playlist.getItem(j);
        if (localAudioItem2 != null)
        {
          localAudioItem2.getType().isLiveStream();
          // Stored before showDialog(3) because onPrepareDialog reads it to choose which info task
          // to start.
          this.trackInfoItem = localAudioItem2;
          showDialog(3);
        }
      }
      break;
    case 11: 
      if (this.playlist != null)
      {
        AudioItem localAudioItem1 = this.playlist.getItem(j);
        if ((localAudioItem1 != null) && (localAudioItem1.isDownloadable()) && (!localAudioItem1.getType().isLiveStream()))
        {
          // A bound cache service downloads directly and the break skips the intent; otherwise
          // AudioCacheService is started with a DOWNLOAD intent carrying the URI and the autoplay
          // flag.
          if (this.audioCacheService != null)
          {
            this.audioCacheService.download(localAudioItem1.getUri(), false, true);
            break;
          }
          Intent localIntent2 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          localIntent2.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", localAudioItem1.getUri());
          localIntent2.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
          startService(localIntent2);
        }
      }
      break;
    case 12: 
      if (this.playlist != null)
      {
        AudioItem localAudioItem4 = this.playlist.getItem(j);
        if ((localAudioItem4 != null) && (localAudioItem4.isDownloadable()) && (!localAudioItem4.getType().isLiveStream()))
        {
          if (this.audioCacheService != null)
          {
            this.audioCacheService.download(localAudioItem4.getUri(), false, false);
            break;
          }
          Intent localIntent1 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          localIntent1.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", localAudioItem4.getUri());
          localIntent1.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
          startService(localIntent1);
        }
      }
      break;
    case 13: 
      if ((this.playlist != null) && (this.audioCacheService != null))
      {
        AudioItem localAudioItem6 = this.playlist.getItem(j);
        if (localAudioItem6 != null) {
          this.audioCacheService.cancelDownload(localAudioItem6.getUri());
        }
      }
      break;
    case 14: 
      playTrack(j);
      break;
    case 15: 
      playTrack(j);
      break;
    case 16: 
      // Pause applies only when this row is the current track of the playlist the service holds;
      // other rows are ignored.
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
      {
        this.audioService.refresh();
        this.audioService.setAutoResume(false);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 17: 
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
      {
        this.audioService.refresh();
        this.audioService.setAutoResume(false);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 18: 
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean bool;
        // Rewind: for the service's current track the position is reset and the cached progress
        // zeroed. For any other row only the cached progress is zeroed, which needs the cache
        // service. The list is redrawn only when something changed.
        if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
        {
          this.audioService.refresh();
          this.audioService.setAutoResume(false);
          this.audioService.resetPosition();
          if (this.audioCacheService != null) {
            this.audioCacheService.setProgress(this.playlist.getUriAt(j), 0);
          }
          bool = true;
        }
        else if (this.audioCacheService != null)
        {
          this.audioCacheService.setProgress(this.playlist.getUriAt(j), 0);
          bool = true;
        }
        else
        {
          bool = false;
        }
        if (bool)
        {
          BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
          if (localBaseAdapter != null) {
            localBaseAdapter.notifyDataSetChanged();
          }
        }
      }
      break;
    case 19: 
      if (this.playlist != null)
      {
        AudioItem localAudioItem5 = this.playlist.getItem(j);
        if (localAudioItem5 != null)
        {
          // Same bound-or-intent choice as downloading, with the DELETE action.
          if (this.audioCacheService != null)
          {
            this.audioCacheService.deleteCached(localAudioItem5.getUri());
            break;
          }
          Intent localIntent3 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          localIntent3.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", localAudioItem5.getUri());
          startService(localIntent3);
        }
      }
      break;
    default: 
      return super.onContextItemSelected(paramMenuItem);
    }
    return true;
  }
  
  /**
   * Builds the screen and picks how the playlist arrives. The controls layout is inflated into the
   * stub, the buttons get this activity as click listener, the theme and action bar are applied
   * and the list gets a context menu. Saved state restores the track-info fields, title and flags.
   * If the manager is not already loading or expanding, an expandable playlist is requested by
   * loadPlaylistWithAge and any other is built at once from the resource arrays. If the manager is
   * busy, the result arrives by broadcast and only the spinner is restored.
   */
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking the
      // stub's.
      localViewStub.setInflatedId(-1);
      View localView2 = localViewStub.inflate();
      if (localView2 == null)
      {
        localViewStub.setVisibility(8);
      }
      else
      {
        TextView localTextView = (TextView)localView2.findViewById(R.id.track_title);
        if (localTextView != null) {
          try
          {
            localTextView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
            // invalid color, keep the default one
          }
        }
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    if (this.themeId == -1) {
      this.themeId = MenuHelper.getThemeId(this);
    }
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      MenuHelper.setupActionBar(localActionBar, false, themeHelper.getResourceId(this, "button_grid"));
      MenuHelper.applyTheme(this, localActionBar, this.themeId);
    }
    ListView localListView = getListView();
    registerForContextMenu(localListView);
    View localView1 = findViewById(R.id.background_frosting);
    if (localView1 != null) {
      localView1.setBackgroundColor(2134061875);
    }
    boolean bool;
    if (paramBundle != null)
    {
      this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      this.trackInfoItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      // True when the saved state shows track info was being fetched or displayed; it sets the
      // playlist's allowed age below to 0.
      bool = (this.trackInfoItem != null) || (this.showingTrackInfo);
      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.startProgressWhenReady = paramBundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool = false;
    }
    this.pendingSelection = false;
    if (!Radio102546_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102546_track_types, R.array.Radio102546_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // A maximum age of 86400000 ms is 24 hours; when track info was in progress or showing, 0
        // is passed instead.
        loadPlaylistWithAge((!this.showingTrackInfo) && (!bool) ? 86400000L : 0L);
      }
      else
      {
        // Not expandable: the playlist is built synchronously from the four resource arrays with
        // repeat OFF and shown at once, with no manager round trip.
        this.playlist = new PlaylistExpander(this).setName("Radio102546/radio_playlist_476806_491009_102546").setTracks(this, R.array.Radio102546_track_files, R.array.Radio102546_track_titles, R.array.Radio102546_track_descriptions, R.array.Radio102546_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        updateListView(localListView);
      }
    }
    else
    {
      // Without saved state the expandable flag is recomputed; with it, the restored values stand.
      if (paramBundle == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102546_track_types, R.array.Radio102546_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      if (Radio102546_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
    setVolumeControlStream(3);
    ActivityTracker.onCreate(this);
    ServiceHelper.init(this);
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null) {
      this.lastRotation = localDisplay.getRotation();
    }
  }
  
  /**
   * Adds entries only for a valid playlist index (list position plus listOffset); each item id
   * stores the raw position, and onContextItemSelected adds the offset again. The header shows the
   * item's title with a track-info entry, or a generic title when the item is null. Ringtone,
   * notification, alarm and share entries follow their flags, and the ringtone entry also needs a
   * phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = this.playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneAllowed) && (isPhoneIdle())) {
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationAllowed) {
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmAllowed) {
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareAllowed) {
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Dialog 0 comes from DialogFactory. Dialog 2 is the track-info dialog, whose inflated view is
   * kept for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog
   * shown while info loads. Managed dialogs are created once per id and prepared on every show, so
   * per-track content belongs in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      return DialogFactory.create(this);
    case 2: 
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio102546TrackInfoOkListener(this)).setOnCancelListener(new Radio102546TrackInfoCancelListener(this)).create();
    case 3: 
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new Radio102546ProgressCancelListener(this));
      return localProgressDialog;
    default: 
      return super.onCreateDialog(paramInt);
    }
  }
  
  /**
   * Inflates the radio menu, keeping the share action provider only when shareAvailable is set and
   * otherwise removing the share item, then inflates the default menu. The refresh item is kept
   * only when needRefreshAction is set, and a spinner requested before the menu existed is shown
   * now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
    if (this.shareAvailable)
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
        if (localShareActionProvider != null)
        {
          localShareActionProvider.setShareHistoryFileName("share_history.xml");
          // The share intent is built once here, from the track that is current when the menu is
          // created.
          localShareActionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
    if (this.needRefreshAction)
    {
      this.refreshItem = paramMenu.findItem(R.id.refresh);
      if (this.startProgressWhenReady) {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }
  
  /**
   * Cancels a pending info task, clears the service and item references and detaches the frosting
   * image's drawables.
   */
  @Override
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService localAudioService = this.audioService;
    if (this.pendingLoadTask != null)
    {
      this.pendingLoadTask.cancel(true);
      this.pendingLoadTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    if (this.frostingView != null)
    {
      this.frostingView.setImageDrawable(null);
      this.frostingView.setBackgroundDrawable(null);
      this.frostingView = null;
    }
  }
  
  /**
   * Negative playlist indexes are skipped; any other click starts that track.
   */
  @Override
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    int i = this.listOffset + paramInt;
    if (i >= 0) {
      playTrack(i);
    }
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }
  
  /**
   * Returns true for handled items. Shuffle items return false, and repeat items return false
   * without a playlist, so MenuHelper and then super also get them.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    switch (paramMenuItem.getItemId())
    {
    case R.id.stop: 
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      bool = true;
      break;
    case R.id.refresh: 
      // Saving the scroll first lets updateListView return to it once the expanded list arrives.
      savePosition();
      expandPlaylist();
      bool = true;
      break;
    case R.id.share: 
      startActivity(createShareIntent());
      bool = true;
      break;
    case R.id.shuffle_mode_on: 
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      bool = false;
      break;
    case R.id.shuffle_mode_off: 
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      bool = false;
      break;
    case R.id.repeat_mode_off: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.goto_current_track: 
      if (this.playlist != null) {
        AudioService localAudioService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      bool = true;
      break;
    default: 
      bool = false;
      break;
    }
    return (bool) || (MenuHelper.handleMenuItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
  }
  
  /**
   * Saves list scroll and the current track each time the activity leaves the foreground.
   */
  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();
    savePosition();
    this.retainingInstance = false;
  }
  
  /**
   * For dialog 2, while track info is showing, fills the title, using a fallback when it is empty.
   * For artist, album, year, shoutcast and description it shows heading, line and text only when
   * the value is non-empty and hides all three otherwise. For dialog 3 it starts the info task for
   * trackInfoItem: remote for live streams, asset or file otherwise. With no item, a no-track
   * runnable is posted.
   */
  @Override
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
            localTextView1.setText(this.trackInfoTitle);
          } else {
            localTextView1.setText(getString(R.string.track_has_no_title));
          }
        }
        View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView1 != null) {
            localView1.setVisibility(0);
          }
          if (localView2 != null) {
            localView2.setVisibility(0);
          }
          if (localTextView2 != null)
          {
            localTextView2.setText(this.trackInfoArtist);
            localTextView2.setVisibility(0);
          }
        }
        else
        {
          if (localView1 != null) {
            localView1.setVisibility(8);
          }
          if (localView2 != null) {
            localView2.setVisibility(8);
          }
          if (localTextView2 != null) {
            localTextView2.setVisibility(8);
          }
        }
        View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView4 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView3 != null) {
            localView3.setVisibility(0);
          }
          if (localView4 != null) {
            localView4.setVisibility(0);
          }
          if (localTextView3 != null)
          {
            localTextView3.setText(this.trackInfoAlbum);
            localTextView3.setVisibility(0);
          }
        }
        else
        {
          if (localView3 != null) {
            localView3.setVisibility(8);
          }
          if (localView4 != null) {
            localView4.setVisibility(8);
          }
          if (localTextView3 != null) {
            localTextView3.setVisibility(8);
          }
        }
        View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView6 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView5 != null) {
            localView5.setVisibility(0);
          }
          if (localView6 != null) {
            localView6.setVisibility(0);
          }
          if (localTextView4 != null)
          {
            localTextView4.setText(this.trackInfoYear);
            localTextView4.setVisibility(0);
          }
        }
        else
        {
          if (localView5 != null) {
            localView5.setVisibility(8);
          }
          if (localView6 != null) {
            localView6.setVisibility(8);
          }
          if (localTextView4 != null) {
            localTextView4.setVisibility(8);
          }
        }
        View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView7 != null) {
            localView7.setVisibility(0);
          }
          if (localView8 != null) {
            localView8.setVisibility(0);
          }
          if (localTextView5 != null)
          {
            localTextView5.setText(this.trackInfoShoutcast);
            localTextView5.setVisibility(0);
          }
        }
        else
        {
          if (localView7 != null) {
            localView7.setVisibility(8);
          }
          if (localView8 != null) {
            localView8.setVisibility(8);
          }
          if (localTextView5 != null) {
            localTextView5.setVisibility(8);
          }
        }
        View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView10 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView9 != null) {
            localView9.setVisibility(0);
          }
          if (localView10 != null) {
            localView10.setVisibility(0);
          }
          if (localTextView6 != null)
          {
            localTextView6.setText(this.trackInfoDescription);
            localTextView6.setVisibility(0);
            ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (localScrollView != null) {
              // Posted to the scroll view so the runnable runs after this preparation has set the
              // description text.
              localScrollView.post(new Radio102546ScrollToEndRunnable(this, localScrollView));
            }
          }
        }
        else
        {
          if (localView9 != null) {
            localView9.setVisibility(8);
          }
          if (localView10 != null) {
            localView10.setVisibility(8);
          }
          if (localTextView6 != null) {
            localTextView6.setVisibility(8);
          }
        }
      }
    }
    else if (paramInt == 3)
    {
      AudioItem localAudioItem = this.trackInfoItem;
      if (localAudioItem != null)
      {
        if (localAudioItem.getType().isLiveStream())
        {
          this.trackInfoItem = localAudioItem;
          Radio102546TrackInfoCallbackWrapper localTrackInfoCallbackWrapper = new Radio102546TrackInfoCallbackWrapper(this, localAudioItem);
          RemoteInfoTask localRemoteInfoTask = new RemoteInfoTask(localTrackInfoCallbackWrapper);
          this.pendingLoadTask = localRemoteInfoTask;
          // Live streams are queried by URI through the remote task.
          localRemoteInfoTask.execute(new String[] { localAudioItem.getUri() });
        }
        else
        {
          this.trackInfoItem = localAudioItem;
          Radio102546TrackInfoCallback localTrackInfoCallback = new Radio102546TrackInfoCallback(this, localAudioItem);
          if (localAudioItem.isAsset())
          {
            AssetInfoTask localAssetInfoTask = new AssetInfoTask(localTrackInfoCallback);
            this.pendingLoadTask = localAssetInfoTask;
            try
            {
              String str1 = localAudioItem.getUri();
              String str2 = this.playlist != null ? this.playlist.getFolder() : null;
              // The asset path is folder/uri when the playlist has a non-empty folder, else the
              // URI alone; example: folder "radio" and URI "a.mp3" give "radio/a.mp3".
              String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
              localAssetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            }
            catch (IOException localIOException)
            {
              // When the asset cannot be opened, the task and item are cleared and the error
              // runnable is posted through the handler rather than run during dialog preparation.
              localIOException.printStackTrace();
              this.pendingLoadTask = null;
              this.trackInfoItem = null;
              if (this.handler != null) {
                this.handler.post(new Radio102546TrackInfoErrorRunnable(this, localAudioItem));
              }
            }
          }
          else
          {
            FileInfoTask localFileInfoTask = new FileInfoTask(localTrackInfoCallback);
            this.pendingLoadTask = localFileInfoTask;
            localFileInfoTask.execute(new String[] { localAudioItem.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // Posted rather than run inline, as for the asset error.
        this.handler.post(new Radio102546NoTrackRunnable(this));
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    return super.onPrepareOptionsMenu(paramMenu);
  }
  
  /**
   * Only expandable playlists react: status EXPANDED expands again, SAVED reloads with a 24-hour
   * maximum age, and other statuses do nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus localPlaylistStatus = Radio102546_PlaylistManager.getStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (localPlaylistStatus == PlaylistStatus.SAVED) {
        loadPlaylistWithAge(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    this.listState = paramBundle.getParcelable("listState");
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Applied once and cleared, so a later resume does not jump the list back.
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityTracker.onResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * Keys match those read in onCreate, except listState, which onRestoreInstanceState reads. The
   * scroll offset is refreshed only while the track-info dialog is showing; otherwise the
   * previously stored value is saved. listState is also kept in the field, so a resume without
   * recreation restores the same list position.
   */
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", this.listState);
    if (this.trackInfoItem != null) {
      paramBundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
    }
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    paramBundle.putString("StatusText", this.statusText);
  }
  
  /**
   * Reads the default play mode, then binds to AudioService with the START action and player type
   * 3 unless it is bound or a bind is pending. It registers the audio, ringtone and playlist
   * receivers, each only when its field is null. The final refreshPlaybackUi updates the controls
   * when a service is already present.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    MenuHelper.updateActionBar(getSupportActionBar(), this.themeId);
    this.playerType = PodcastPreferences.getDefaultPlayMode(this);
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      Intent localIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
      bindService(localIntent, this.serviceConnection, 1);
    }
    if (this.audioReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
      localIntentFilter1.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter1.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
      localIntentFilter1.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
      localIntentFilter1.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      this.audioReceiver = new Radio102546$AudioServiceReceiver(this);
      if (this.audioReceiver != null) {
        registerReceiver(this.audioReceiver, localIntentFilter1);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
      localIntentFilter2.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Radio102546$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null) {
        registerReceiver(this.ringtoneReceiver, localIntentFilter2);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter localIntentFilter3 = new IntentFilter("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter3.addAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter3.addAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter3.addAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter3.addAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.ERROR");
      localIntentFilter3.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Radio102546$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null) {
        registerReceiver(this.playlistReceiver, localIntentFilter3);
      }
    }
    refreshPlaybackUi();
  }
  
  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * pending task, and unbinds, clearing both bind flags so onStart binds afresh. It unregisters
   * the three receivers and nulls them so onStart registers new ones, and drops the cached title
   * view and seek bar so they are looked up again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Radio102546_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.pendingTask != null)
    {
      this.pendingTask.cancel(true);
      this.pendingTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.serviceConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    if (this.audioReceiver != null)
    {
      unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }
  
  @Override
  protected void onUserLeaveHint()
  {
    AudioService localAudioService = this.audioService;
  }
}
