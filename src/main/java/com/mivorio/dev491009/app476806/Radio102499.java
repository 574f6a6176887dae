/*
 * A list activity that shows a radio playlist, drives a separately running audio service through
 * action intents, and keeps its on-screen controls in step with the service's broadcasts. On
 * creation it either builds the playlist straight from resource arrays or asks the playlist
 * manager service to load or expand it from a saved file. onStart binds to the audio service and
 * registers three broadcast receivers; onStop undoes all of that, saves the playlist and drops
 * cached view references so they are looked up again. The playlist, the service references and
 * lazily found views are shared between the activity, its receivers and helper runnables.
 * Per-track actions come from a context menu whose group ids select the action and whose item ids
 * carry the list position.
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

public class Radio102499 extends SherlockListActivity
  implements View.OnClickListener {
  
  private static boolean debugEnabled = true;  
  
  /**
   * Layout of the track-info dialog, inflated in onCreateDialog and read in onPrepareDialog and
   * onSaveInstanceState to fill fields and save its scroll offset.
   */
  private View trackInfoView;
  /**
   * showingTrackInfo, trackInfoScrollY and the trackInfo strings below are written to the
   * saved-instance bundle and read back in onCreate, so the dialog contents survive the activity
   * being recreated.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched; saved as "GettingTrackInfo", read by onPrepareDialog to
   * choose the fetch task, and cleared on failure or destroy.
   */
  AudioItem pendingInfoItem;
  /**
   * Running metadata task, kept so onDestroy can cancel it.
   */
  TrackInfoTask infoTask;
  private MenuItem refreshMenuItem;
  boolean blinkVisible = false;
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
   * compare it with the no-track message and it is saved and restored across recreation.
   */
  String statusText;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; true whenever the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  private boolean shareEnabled = true;
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  /**
   * True when the track resources describe a playlist that must be expanded by the playlist
   * manager rather than built directly; it gates loading, saving in onStop and reloading in
   * onRestart.
   */
  private boolean playlistExpandable;
  /**
   * When true, refreshList starts track 0 once a service is bound that is idle, or stopped on a
   * different playlist, and then clears the flag; onCreate resets it to false.
   */
  boolean needsPlaylistRestore;
  /**
   * Ticker around a blink runnable; startTimeBlink and stopTimeBlink start and stop it while
   * playback is paused or resumed.
   */
  ProgressTicker progressHelper = new ProgressTicker(new BlinkRunnableAlt2(this));
  private static ThemeHelper themeHelper = new ThemeHelper();
  private boolean retainingConfig;
  /**
   * -1 means the theme is not resolved yet; onCreate resolves it once from MenuHelper.
   */
  int themeIndex = -1;
  private ImageView backgroundFrosting;
  private Toast toast = null;  
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  PlayerType streamType = PlayerType.STREAM;
  private TextView trackTitleView;
  private boolean showShareAction = false;
  /**
   * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
   * onContextItemSelected.
   */
  private int listOffset;
  private Radio102499$PlaylistManagerReceiver playlistReceiver;
  private PlaylistSyncTask102499 pendingTask;
  PlaylistLoader infoLoadTask;
  Playlist playlist;
  /**
   * Remembers that the refresh spinner was requested before the options menu existed;
   * onCreateOptionsMenu applies it once the refresh item is found, and it is saved across
   * recreation.
   */
  private boolean progressPending;
  AudioService audioService;
  AudioCacheService audioCacheService;
  SeekBar seekBar;
  TextView timeCurrentView;
  private Radio102499$AudioServiceReceiver audioServiceReceiver;
  boolean isBound;
  private Radio102499$SetRingtoneReceiver ringtoneReceiver;
  /**
   * Created with the activity, so the track-info runnables it posts run on the thread that created
   * the activity.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation read at the end of onCreate; -1 until then.
   */
  private int lastRotation = -1;
  
  /**
   * Starts the ringtone service for the track at pos, with type one of the three RingtoneManager
   * sound types. Each refusal shows a toast instead: no mounted external storage, no playlist, an
   * invalid index, a live stream, or a ringtone on a device without phone service. An invalid
   * index with a playlist present leaves both item and error null, which gives the generic "could
   * not get selected item" message.
   */
  private void setAsSound(
    final int pos, 
    final int type) {
    if (Environment.MEDIA_MOUNTED.equals(
      Environment.getExternalStorageState())) {    
      AudioItem audioItem = null;
      String errorMessage = null;    
      if (playlist != null) {
        if (playlist.isValidIndex(pos)) {
          audioItem = playlist.getItem(pos);
        }
      }
      else {
        errorMessage = getString(
          R.string.error_no_playlist);
      }
      if (audioItem != null) {    
        // A live stream cannot be saved as a sound, so the toast names the requested sound type
        // and nothing is started.
        if (audioItem.getType().isLiveStream()) {
          Toast toast = Toast.makeText(
              this, 
              getString(
                R.string.unable_to_set_live_stream, 
                ringtoneTypeLabel(type)), 
              Toast.LENGTH_LONG);
            toast.show();
          }
        else {          
          boolean hasPhoneService = hasPhoneService();        
          if (!hasPhoneService && (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(
                this, 
                R.string.unable_to_set_ringtone_on_wifi, 
                Toast.LENGTH_LONG).show();        
          }
          else {
            // The service receives the item, the playlist folder it lives under and the sound
            // type; its result comes back as a broadcast to the ringtone receiver.
            Intent intent = new Intent(
              this, 
              SetRingtoneService.class);
            intent.putExtra(
              "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", 
              audioItem);
            intent.putExtra(
              "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", 
              playlist.getFolder());    
            intent.putExtra(
              "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", 
              type);
            startService(intent);
          }
        }
      }
      else if (errorMessage != null) {
        Toast.makeText(
          this,
          errorMessage,
          Toast.LENGTH_LONG).show();
      }
      else {
        Toast.makeText(
          this, 
          R.string.error_could_not_get_selected_item, 
          Toast.LENGTH_LONG).show();
      }
    }
    else {
      // ringtoneTypeLabel throws for any type other than the three sound types, so this path also
      // requires a valid type.
      Toast.makeText(
        this, 
        getString(
          R.string.unable_to_set_no_external_storage, 
          ringtoneTypeLabel(type)), 
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load the playlist from its JSON file, accepting a stored
   * copy no older than expiration milliseconds; for example 86400000 ms allows a copy up to 24
   * hours old. The result arrives as a broadcast to the playlist receiver.
   */
  private void loadPlaylist(
    final long expiration) {
    Intent intent = new Intent(
      "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.action.LOAD", 
      null,
      this, 
      Radio102499_PlaylistManager.class);

    intent.putExtra(
      "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", 
      "Radio102499_playlist.json");
    intent.putExtra(
      "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 
      expiration);
    startService(intent);
  }
  
  /**
   * Shows the current playlist in the list: the first call creates the adapter, later calls only
   * swap in the playlist. The scroll position saved by savePlaybackState is then restored from the
   * activity's private preferences, defaulting to row 0 at offset 0. The argument is only checked
   * for null; the activity's own list view is used.
   */
  void refreshList(
    final ListView l) {
    if (l != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(
          this,
          playlist,
          R.layout.audio_list_row_radio102499));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(
            playlist);
        }
      }
      
      SharedPreferences prefs = getPreferences(
        MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt(
          "listIndex", 0);
        int listTop = prefs.getInt(
          "listTop", 0);
        getListView().setSelectionFromTop(
          listIndex, 
          listTop);
      }
      
      // The restore waits until both a playlist and a bound service exist; until then the flag
      // stays set so a later call can finish it.
      if (needsPlaylistRestore) {
        if ((playlist != null) && (audioService != null)) {
          boolean playlistIsSame = 
            playlist.matches(audioService.getPlaylist());
          // Playback starts at track 0 only when the service is idle, or stopped while holding a
          // different playlist; a service stopped on this same playlist is left alone.
          if (audioService.isIdle() ||
              ((audioService.isStopped()) && 
               (!playlistIsSame))) {
            playTrack(0);
          }          
          needsPlaylistRestore = false;
        }
      }
    }
  }
  
  /**
   * Builds the "listening to" text for an item: its title followed by whatever of artist, album
   * and year are non-empty in parentheses, then the URI when the item shows it. For example title
   * "Song", artist "A", no album and year "1999" give "Song (A, 1999)". An item without a title
   * uses its URI alone, and a null item or empty URI gives an empty string, still wrapped in the
   * listening_to format.
   */
  private String buildNowPlayingText(AudioItem audioItem) {
    String s = "";    
    if (audioItem != null) {
      s = audioItem.getTitle();
      if ((s != null) && (s.length() > 0)) {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        boolean hasArtist = 
          ((artist != null) && (artist.length() > 0));
        boolean hasAlbum = 
          ((album != null) && (album.length() > 0));
        boolean hasYear = 
          ((year != null) && (year.length() > 0));
        if ((hasArtist) || (hasAlbum) || (hasYear)) {
          // The parentheses are added only when at least one of artist, album or year exists, and
          // commas go only between present parts.
          s += " (";        
          if (hasArtist) {
            s += artist;
            if (hasAlbum) {
              s += ", " + album;
            }
            if (hasYear) {
              s += ", " + year;
            }
          }
          else if (hasAlbum) {
            s += album;
            if (hasYear) {
              s += ", " + year;
            }
          }
          else if (hasYear) {
            s += year;
          }
          s += ")";
        }
        if (audioItem.showsUri()) {
          if (s.length() > 0) {
            s += " ";
          }
          s += audioItem.getUri();
        }
      }
      else {
        s = audioItem.getUri();
        if ((s == null) || (s.length() == 0)) {
          s = "";
        }
        else {
          s = audioItem.getUri();
        }
      }
    }
    return getString(
      R.string.listening_to, 
      s);
  }
  
  /**
   * Sets shuffle or sequential mode on both the activity's playlist and the playlist the service
   * holds, which can be different objects, then stores the mode name under PLAYLIST_MODE in a
   * shared preferences file; commit writes synchronously. A null or empty message means no toast,
   * as the options-menu path uses.
   */
  private void setPlaylistMode(
    final PlaylistMode newMode,
    final String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(
        newMode);
    }
    Playlist apl = null;
    if (audioService != null) {
      apl = audioService.getPlaylist();
    }
    if (apl != null) {
      apl.setPlaylistMode(
        newMode);
    }    
    SharedPreferences settings = 
      getSharedPreferences(
        "com.mivorio.dev491009.app476806.AudioActivity", 
        MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(
          "PLAYLIST_MODE", 
            newMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Same pattern as setPlaylistMode for the repeat mode, except that the service receives the mode
   * itself rather than through its playlist; the name is stored under REPEAT_MODE in the same
   * preferences file.
   */
  private void setRepeatMode(
    final RepeatMode newMode,
    final String message) {
    if (audioService != null) {
      audioService.setRepeatMode(
        newMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(
        newMode);
    }    
    SharedPreferences settings = 
      getSharedPreferences(
        "com.mivorio.dev491009.app476806.AudioActivity", 
        MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(
          "REPEAT_MODE", 
            newMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * One Toast is created and then reused, so repeated taps replace the text of the visible toast
   * instead of queueing new ones.
   */
  private void showToast(final String message) {
    if ((message != null) && (message.length() > 0)) {
      if (toast == null) {        
        toast = Toast.makeText(
          this,
          "",
          Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause ends up visible: pause only when isPlaying is true and the
   * service holds this activity's playlist, play otherwise. Both buttons are looked up lazily, so
   * the method works after onStop.
   */
  void updatePlayPauseButtons(
    final boolean isPlaying) {
    boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(
        R.id.play);
    }
    if (playButton != null) {
      if (playingThisPlaylist) {
        playButton.setVisibility(
          View.GONE);
      }
      else {
        playButton.setVisibility(
          View.VISIBLE);
      }
    }    
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(
        R.id.pause);
    }
    if (pauseButton != null) {      
      if (playingThisPlaylist) {
        pauseButton.setVisibility(
          View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(
          View.GONE);
      }
    }
  }
  
  /**
   * @return True if the audio cache holds a local file for the given address
   */
  boolean isCached(
    final String uri) {
    // Needs the cache service to be bound; the file path comes from that service and the existence
    // check touches the file system on the calling thread.
    return (audioCacheService != null) &&
      (uri != null) &&
      (uri.length() > 0) &&
      new File(audioCacheService.getFilePath(uri)).exists();
  }
  
  /**
   * Starts playback of the track at pos. The list adapter must already be set, as refreshList
   * does, because the item is read from it; the playlist's current index moves even when no item
   * comes back. The service receives the playlist, has auto-resume turned off and gets a play
   * intent carrying TRACK_INDEX. Nothing is started while the service reference is null.
   */
  void playTrack(
    final int pos) {
    if (playlist != null) {
      playlist.setCurrentIndex(pos);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(pos);            
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(
          playlist);      
        audioService.refresh();
        audioService.setAutoResume(false);
        Intent intent = new Intent(
          audioService.getPlayAction(), 
          null, 
          this, 
          audioService.getClass());
        intent.putExtra(
          "com.mivorio.dev491009.app476806.extra.TRACK_INDEX", 
          pos);      
        startService(intent);        
        // Clearing the cached title view makes the next updateNowPlaying rewrite the title,
        // because it only sets the title while that reference is null.
        trackTitleView = null;
        // Binding happens here only when no bind is already in place; once bound, the controls are
        // refreshed at once.
        if (!serviceBound) {
          bindRequested = true;
          bindService(
            intent, 
            serviceConnection, 
            Context.BIND_AUTO_CREATE);
        }
        else {
          updateNowPlaying();
        }
      }
    }
  }
  
  /**
   * Hands a newly loaded playlist to the audio service, carrying over
   * the current track and playback state when it is the same playlist.
   */
  void syncServicePlaylist(
    final Playlist newPlaylist) {
    // Nothing happens until both the service and the new playlist exist. When the service holds no
    // playlist yet, the new one is handed over directly without any state copy.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.checkState();
        // Handing over the same object skips the index search and only copies the playback state.
        if (current != newPlaylist) {
          // A different playlist that does not match the one playing is not handed to the service
          // at all.
          if (!current.matches(newPlaylist)) {
            return;
          }
          int trackIndex = current.getCurrentIndex();
          // The old current index is trusted only when it is set and still points at the service's
          // current item; otherwise the service's item is looked up in the new playlist, first
          // with indexOf and then by URI. For example an item playing at index 4 of the old list
          // and found at index 2 of the new one makes 2 current.
          if ((trackIndex == -1) ||
              !AudioItem.isSame(
                current.getItem(trackIndex),
                audioService.getCurrentItem())) {
            AudioItem triggerItem = audioService.getCurrentItem();
            if (triggerItem != null) {
              trackIndex = newPlaylist.indexOf(
                triggerItem);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(
                  triggerItem.getUri());
              }
            }
            else {
              trackIndex = -1;
            }
          }
          // An index that is still -1 or out of range leaves the new playlist's own current index
          // unchanged.
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(
              trackIndex);
          }
        }
        newPlaylist.setPlaybackState(
          audioService.getState());
      }
      audioService.setPlaylist(
        newPlaylist);
      audioService.refresh();
    }
  }
  
  /**
   * The time view is looked up on first use; if the layout has none the call does nothing.
   */
  void setTimeText(
    final String s) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(
        R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(
        s);
    }
  }
  
  /**
   * Maps a RingtoneManager type to its display label and throws IllegalArgumentException for any
   * other value.
   */
  private String ringtoneTypeLabel(
    final int type) {
    String label = "";
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(
          R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(
          R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(
          R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException(
          "Invalid type: " + type);
    }
    return label;
  }
  
  void setTrackTitle(
    final String text) {
    // statusText is updated even when the view cannot be found, so the text is still saved in the
    // instance state.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(
        R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(
        text);
    }
  }
  
  /**
   * Passed to bindService in onStart and playTrack and to unbindService in onStop.
   */
  ServiceConnection serviceConnection = 
    new PlaybackServiceConnectionAlt(
      this);
  private ServiceConnection cacheServiceConnection = 
    new CacheServiceConnectionAlt2(
      this);
  /**
   * Checked before binding and unbinding, and reset to false in onStop after unbinding.
   */
  boolean serviceBound = false;  
  /**
   * Keeps onStart from sending a second bind while one is already requested; playTrack also sets
   * it, and onStop clears it when it unbinds.
   */
  private boolean bindRequested = false;  
  
  /**
   * Starts expansion of the playlist by the manager service. A new playlist with this activity's
   * name, automatic source, current shuffle mode, repeat off and this class as owner is registered
   * with the manager before the EXPAND intent is sent. The intent carries the resource ids of the
   * four track arrays, the JSON file name and a request to save after expanding, and the refresh
   * spinner is shown. If the builder returns null, a toast appears and the existing list is
   * redrawn.
   */
  final void expandPlaylist() {
    Intent intent = new Intent(
      "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.action.EXPAND", 
      null,
      getApplicationContext(), 
      Radio102499_PlaylistManager.class);
    Playlist newPlaylist = 
      new PlaylistExpander(this)
        .setName(
          "Radio102499/radio_playlist_476806_491009_102499")
        .setSource(
          PlaylistSource.AUTOMATIC)
        .setPlaylistMode(
          getPlaylistMode())
        .setRepeatMode(
          RepeatMode.OFF)
        .setOwner(
          getClass().getName())
        .build();
    
    if (newPlaylist != null) {
      Radio102499_PlaylistManager.setCurrentPlaylist(
        newPlaylist);
      intent.putExtra(
        "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 
        R.array.Radio102499_track_files);
      intent.putExtra(
        "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 
        R.array.Radio102499_track_titles);
      intent.putExtra(
        "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
        R.array.Radio102499_track_descriptions);
      intent.putExtra(
        "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
        R.array.Radio102499_track_types);
      intent.putExtra(
        "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", 
        "Radio102499_playlist.json");
      intent.putExtra(
        "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
        true);
      startService(intent);
      showRefreshProgress();
    }
    else {
      Toast.makeText(
        this, 
        R.string.unable_to_expand_playlist, 
        Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }
  
  /**
   * Shuffle mode comes from the activity's playlist first, then from the service, and is
   * SEQUENTIAL when neither exists.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode result = null;
    if (result == null) {
      if (playlist != null) {
        result = playlist.getPlaylistMode();
      }
      else if (audioService != null) {
        result = audioService.getPlaylistMode();
      }
      else {
        result = PlaylistMode.SEQUENTIAL;
      }
    }
    return result;
  }
  
  /**
   * Records the list position that refreshList restores: the first visible row and the pixel top
   * of the first child, 0 when no child exists. For example row 12 scrolled 30 px off the top
   * stores index 12 and top -30, which setSelectionFromTop puts back. With a playlist, its player
   * state name and current index are stored too. These go to the activity's private preferences,
   * not the shared file used by the mode setters.
   */
  private void savePlaybackState() {
    int index = getListView().getFirstVisiblePosition();    
    View v = getListView().getChildAt(
      0);
    int top = (v == null) ? 0 : v.getTop();    
    SharedPreferences prefs = getPreferences(
      MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {                
        editor.putInt(
          "listIndex",
          index);
        editor.putInt(
          "listTop",
          top);
        if (playlist != null) {
          editor.putString(
            "playerState", 
            playlist.getPlayerState().name());
          editor.putInt(
            "currentTrack",
            playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  
  /**
   * False unless the service is bound, the activity has a playlist and that playlist matches the
   * service's.
   */
  final boolean isPlayingThisPlaylist() {
    boolean result = false;
    if (audioService != null) {
      if (playlist != null) {
        result = playlist.matches(
          audioService.getPlaylist());
      }
    }
    return result;
  }
  
  /**
   * Stops the blinking of the elapsed time and makes it visible again.
   */
  void stopTimeBlink() {
    // Needs the time view to have been looked up; while timeCurrentView is still null, the ticker
    // is left as it is.
    if ((progressHelper != null) && (timeCurrentView != null)) {
      progressHelper.stop();
      timeCurrentView.setVisibility(
        View.VISIBLE);
    }
  }
  
  /**
   * Only PHONE_TYPE_NONE counts as no phone service; a missing TelephonyManager is treated as
   * having one.
   */
  private boolean hasPhoneService() {
    TelephonyManager telephonyManager = 
      (TelephonyManager)getSystemService(
        Context.TELEPHONY_SERVICE);
    return ((telephonyManager == null) ||
      (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
  }
  
  /**
   * Builds the share text for the options menu. With a bound service on a current track, the
   * service's now-playing text is used unless it is empty or the no-track message, with the item's
   * URI appended when it shows one. Otherwise the playlist's current item is formatted by
   * buildNowPlayingText. When nothing is found the text names the app's themed title.
   */
  private Intent buildShareIntent() {
    String nowPlayingText = "";
    if ((audioService != null) && (audioService.hasCurrentTrack())) {      
      String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && 
          trackTitle.length() > 0 &&
          !trackTitle.equals(getString(R.string.no_track))) {
        nowPlayingText = getString(
          R.string.listening_to, 
          trackTitle);
      }    
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.showsUri())) {
        if (nowPlayingText.length() > 0) {
          nowPlayingText += " ";
        }
        nowPlayingText += item.getUri();        
      }
    }
    else if ((playlist != null) &&
             (playlist.getCurrentIndex() != -1)) {
      nowPlayingText = buildNowPlayingText(
        playlist.getCurrentItem());
    }
    if (nowPlayingText.length() == 0) {
      nowPlayingText = getString(
        R.string.listening_to, 
        MenuHelper.getTitle(this, themeIndex));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
    return shareIntent;
  }
  
  @Override
  protected void onActivityResult(
    final int requestCode, 
    final int resultCode, 
    final Intent data) {
    super.onActivityResult(
      requestCode, 
      resultCode, 
      data);
  }

  /**
   * The tracker is notified before the superclass handles the key, which by default finishes the
   * activity.
   */
  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(
      this);
    super.onBackPressed();
  }
  
  /**
   * If the refresh menu item does not exist yet, only the flag is set; onCreateOptionsMenu calls
   * back here once the item is found.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(
        R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }
  
  /**
   * Looks up the seek bar lazily, then puts both the bar and the time text back to zero.
   */
  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(
        R.id.seekbar);
    }      
    if (seekBar != null) {
      seekBar.setProgress(
        0);
    }        
    setTimeText(
      "0:00");
  }
  
  /**
   * Clears the pending flag as well, so a later menu rebuild does not bring the spinner back.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(
        null);
    }
    progressPending = false;
  }

  /**
   * Refreshes title, time and buttons from the service, but only when the service is bound and
   * holds this activity's playlist. A position of -1 shows "0:00". While playing, progressUpdater
   * is posted one second later on the time view; the post is skipped when that view cannot be
   * found.
   */
  final void updateNowPlaying() {
    if (audioService != null) {
      if (isPlayingThisPlaylist()) {
        if (audioService.hasCurrentTrack()) {
          if (trackTitleView == null) {
            setTrackTitle(
              audioService.getNowPlayingText());
          }          
          int pos = audioService.getPosition();
          if (pos != -1) {
            setTimeText(
              TimeFormatter.format(
                pos));
          }
          else {
            setTimeText(
              "0:00");
          }
          if ((audioService.isPlaying()) && (timeCurrentView != null)) {
            timeCurrentView.postDelayed(
              progressUpdater, 
              1000);          
            }
        }
        else {
          setTimeText(
            "0:00");
        }
        updatePlayPauseButtons(
          audioService.isPlaying());
      }
    }
  }  
  
  /**
   * Registers the activity's playlist with the manager and asks the service to write it to the
   * JSON file.
   */
  final void savePlaylist() {
    Intent intent = new Intent(
      "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.action.SAVE", 
      null, 
      this, 
      Radio102499_PlaylistManager.class);
    intent.putExtra(
      "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", 
      "Radio102499_playlist.json");    
    Radio102499_PlaylistManager.setCurrentPlaylist(
      playlist);
    startService(intent);
  }
  
  /**
   * Starts blinking the elapsed time, as shown while paused.
   */
  void startTimeBlink() {
    // The ticker exists from construction, so the null check only guards against it being cleared.
    if (progressHelper != null) {
      progressHelper.start();
    }
  }

  /**
   * Handles the on-screen controls and the shuffle and repeat indicators. Play, pause and stop
   * need a bound service and otherwise do nothing.
   */
  @Override
  public void onClick(
    final View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {        
        if (audioService != null) {
          // Play hands the service this activity's playlist and asks for its current index, or 0
          // without a playlist; the player type extra is fixed at 3, as in onStart.
          audioService.setPlaylist(
            playlist);
          audioService.refresh();          
          Intent serviceIntent = new Intent(
            audioService.getPlayAction(), 
            null, 
            this, 
            audioService.getClass());
          int trackIndex = 0;
          if (playlist != null) {
            trackIndex = playlist.getCurrentIndex();
          }
          serviceIntent.putExtra(
            "com.mivorio.dev491009.app476806.extra.TRACK_INDEX", 
            trackIndex);
          serviceIntent.putExtra(
            "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 
            3);
          startService(
            serviceIntent);        
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          startService(
            new Intent(
              audioService.getPauseAction(), 
              null, 
              this, 
              audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(
            new Intent(
              audioService.getStopAction(), 
              null, 
              this, 
              audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        // When the service is playing this playlist, previous and next go to the service;
        // otherwise only the playlist's own cursor moves and the list is redrawn, without starting
        // playback.
        if (isPlayingThisPlaylist()) {
          startService(
            new Intent(
              audioService.getPreviousAction(), 
              null, 
              this, 
              audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();        
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(
            this, 
            R.string.error_no_playlist, 
            Toast.LENGTH_LONG).show();
        }      
      }
      else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          startService(
            new Intent(
              audioService.getNextAction(), 
              null, 
              this, 
              audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.moveToNext(
            AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();        
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(
            this, 
            R.string.error_no_playlist, 
            Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as shuffle, so a tap always switches between the
        // two.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(
            PlaylistMode.SHUFFLE,
            getString(
              R.string.audio_shuffle_is_on));        
        }
        else {
          setPlaylistMode(
            PlaylistMode.SEQUENTIAL,
            getString(
              R.string.audio_shuffle_is_off));        
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the mode is
        // read as OFF, so a tap still selects ONE_TRACK on the service and in preferences.
        RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;        
        switch (currentMode) {
          case OFF:
            setRepeatMode(
              RepeatMode.ONE_TRACK,
              getString(
                R.string.repeating_current_song));
            break;
        case ONE_TRACK:
          setRepeatMode(
            RepeatMode.ALL_TRACKS,
            getString(
              R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(
            RepeatMode.OFF,
            getString(
              R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Carries out a context-menu choice: the item id holds the list position and the group id picks
   * the action. The position is shifted by listOffset to get the playlist index. An item id of -1
   * or an unknown group goes to the superclass; every handled group returns true.
   */
  @Override
  public boolean onContextItemSelected(
    final android.view.MenuItem item) {
    boolean result;
    int offset = item.getItemId();
    if (offset != -1) {
      int pos = listOffset + offset;
      switch (item.getGroupId()) {
        // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only while
        // its enabled flag is on; all three flags start false.
        case 1:
          if (ringtoneEnabled) {
            setAsSound(
              pos, 
              RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationEnabled) {
            setAsSound(
              pos, 
              RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmEnabled) {
            setAsSound(
              pos,
              RingtoneManager.TYPE_ALARM);
          }
          break;
        // Share builds the same listening-to text as buildNowPlayingText and starts the send
        // activity only when an item was found; each failure shows a toast instead.
        case 4:
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(
                pos);
              if (audioItem != null) {    
                String textExtra = buildNowPlayingText(
                  audioItem);
                if (textExtra.length() == 0) {
                  textExtra = getString(
                    R.string.listening_to, 
                    MenuHelper.getTitle(this, themeIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, textExtra);
              }
              else {
                Toast.makeText(
                  this, 
                  R.string.error_could_not_get_selected_item, 
                  Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(
                this, 
                R.string.error_no_playlist, 
                Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case 6:
          // The item is stored and the progress dialog shown; onPrepareDialog for that dialog
          // starts the actual metadata fetch.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
              audioItem.getType().isLiveStream();
              pendingInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          break;
        // Groups 11 and 12 download a downloadable, non-live item, with autoplay on and off
        // respectively. A bound cache service is called directly; otherwise a DOWNLOAD intent with
        // the URI and autoplay flag starts the cache service.
        case 11:
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if ((audioItem != null) && 
                  (audioItem.isDownloadable()) &&
                  (!audioItem.getType().isLiveStream())) {
                if (audioCacheService != null) {
                  audioCacheService.download(
                    audioItem.getUri(),
                    false,
                    true);
                }
                else {
                  Intent downloadIntent = new Intent(
                    "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                    null, 
                    getApplicationContext(), 
                    AudioCacheService.class);
                  downloadIntent.putExtra(
                    "com.mivorio.dev491009.app476806.extra.FROM_URI",
                    audioItem.getUri());
                  downloadIntent.putExtra(
                    "com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                    true);
                  startService(
                    downloadIntent);
                }
              }
            }
          break;
        case 12:
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if ((audioItem != null) && 
                  (audioItem.isDownloadable()) &&
                  (!audioItem.getType().isLiveStream())) {
                if (audioCacheService != null) {
                  audioCacheService.download(
                    audioItem.getUri(),
                    false,
                    false);
                }
                else {
                  Intent downloadIntent = new Intent(
                    "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                    null, 
                    getApplicationContext(), 
                    AudioCacheService.class);
                  downloadIntent.putExtra(
                    "com.mivorio.dev491009.app476806.extra.FROM_URI",
                    audioItem.getUri());
                  downloadIntent.putExtra(
                    "com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                    false);
                  startService(
                    downloadIntent);
                }
              }
            }
          break;
        // Cancelling a download needs the cache service to be bound; otherwise nothing happens.
        case 13:
          if (playlist != null) {
            if (audioCacheService != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if (audioItem != null) {
                audioCacheService.cancelDownload(
                  audioItem.getUri());
              }
            }
          }
          break;
        // Groups 14 and 15 both play the chosen track.
        case 14:
          playTrack(
            pos);
          break;
        case 15:
          playTrack(
            pos);
          break;
        // Groups 16 and 17 pause or stop only when the chosen row is the current track of the
        // playlist the service is playing; auto-resume is turned off first.
        case 16:
          if (audioService != null) {
            if (playlist != null) {
              if (playlist.matches(
                    audioService.getPlaylist()) &&
                  (playlist.isCurrentIndex(pos))) {
                audioService.refresh();
                audioService.setAutoResume(
                  false);
                startService(
                  new Intent(
                    audioService.getPauseAction(), 
                    null, 
                    this, 
                    audioService.getClass()));
              }
            }
          }
          break;
        case 17:
          if (audioService != null) {
            if (playlist != null) {
              if (playlist.matches(
                    audioService.getPlaylist()) &&
                  (playlist.isCurrentIndex(pos))) {
                audioService.refresh();
                audioService.setAutoResume(
                  false);
                startService(
                  new Intent(
                    audioService.getStopAction(), 
                    null, 
                    this, 
                    audioService.getClass()));
              }
            }
          }
          break;
        // Resets a track's position. For the service's current track the service position goes
        // back to zero as well; for any other track only the cache's stored progress is reset,
        // which needs the cache service. The list is redrawn only when something changed, and the
        // whole case needs a bound audio service.
        case 18:
          if (audioService != null) {
            boolean needsDataRefresh = false;
            if (playlist != null) {
              if (playlist.matches(
                    audioService.getPlaylist()) &&
                  (playlist.isCurrentIndex(pos))) {
                audioService.refresh();
                audioService.setAutoResume(
                  false);
                audioService.resetPosition();
                if (audioCacheService != null) {
                  audioCacheService.setProgress(
                    playlist.getUriAt(pos), 0);
                }
                needsDataRefresh = true;
              }
              else if (audioCacheService != null) {
                audioCacheService.setProgress(
                  playlist.getUriAt(pos), 0);
                needsDataRefresh = true;
              }
            }
            if (needsDataRefresh) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();        
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        // Deleting a cached file uses the bound cache service, or starts the service with a DELETE
        // intent carrying the URI.
        case 19:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCached(
                    audioItem.getUri());
              }
              else {
                Intent deleteIntent = new Intent(
                  "com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                  null, 
                  getApplicationContext(), 
                  AudioCacheService.class);
                deleteIntent.putExtra(
                  "com.mivorio.dev491009.app476806.extra.FROM_URI",
                  audioItem.getUri());
                startService(
                  deleteIntent);
              }
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      result = true;
    }
    else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }
  
  @Override
  public void onCreate(
    final Bundle savedInstanceState) {
    // Sets up the activity: inflates the radio controls, wires the buttons, applies the theme and
    // restores saved state, then obtains the playlist. The playlist is built directly from
    // resources, requested from the manager service, or left to an expansion the manager is
    // already running.
    super.onCreate(
      savedInstanceState);
    setContentView(
      R.layout.audio_list);

    ViewStub controlStub = 
      (ViewStub)findViewById(
        R.id.music_controls);
    if (controlStub != null) {
      controlStub.setLayoutResource(
        R.layout.radio_controls);
      // An inflated id of -1, View.NO_ID, keeps the id the root view has in its own layout.
      controlStub.setInflatedId(
        -1);
      View controlView = controlStub.inflate();
      if (controlView == null) {
        controlStub.setVisibility(
          View.GONE);
      }
      else {
        TextView textView = 
          (TextView)controlView.findViewById(
            R.id.track_title);
        if (textView != null) {
          // A colour that fails to parse leaves the text view's default colour.
          try {
           textView.setTextColor(
             ColorParser.parse(
               "#bebebe"));
          } catch (IllegalArgumentException iaex) {
            // keep the default text color
          }
        }        
      }
    }
        
    if (playButton == null) {
      playButton = (ImageButton)findViewById(
        R.id.play);
    }    
    if (playButton != null) {
      playButton.setOnClickListener(
        this);
    }    
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(
        R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(
        this);
      }    
    if (stopButton == null) {
      stopButton = (ImageButton)findViewById(
        R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(
        this);
    }
    // The theme is resolved only once; a later onCreate on the same instance keeps the resolved
    // index.
    if (themeIndex == -1) {
      themeIndex = MenuHelper.getThemeId(this);
    }
    ActionBar ab = getSupportActionBar();    
    if (ab != null) {
      MenuHelper.setupActionBar(
        ab, 
        false,
        themeHelper.getResourceId(this, "button_grid"));
      MenuHelper.applyTheme(
        this, 
        ab, 
        themeIndex);
    }
    ListView listView = getListView();
    // Long presses on the list open the context menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
        frostingView.setBackgroundColor(        
            0x7F333333);
    }
    
    boolean hadPendingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(
        "ShowingTrackInfo");
      pendingInfoItem = (AudioItem)savedInstanceState.getParcelable(
        "GettingTrackInfo");
      // A track-info fetch counts as pending when an item was being fetched or the info dialog was
      // showing.
      hadPendingTrackInfo = pendingInfoItem != null ? true : showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString(
        "TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString(
        "TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString(
        "TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString(
        "TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString(
        "TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString(
        "TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt(
        "TrackInfoScrollY", 
        0);
      
      statusText = savedInstanceState.getString(
        "StatusText");
      // The title view exists at this point because the controls were inflated above, so the
      // restored text appears at once.
      if (statusText != null) {
        setTrackTitle(
          statusText);
      }
      progressPending = savedInstanceState.getBoolean(
        "StartProgressWhenActionReady");
      
      needRefreshAction = savedInstanceState.getBoolean(
        "NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean(
        "PlaylistIsExpandable");
    }    
    needsPlaylistRestore = false;
    // When the manager is not already loading or expanding, the activity decides here how the
    // playlist is obtained.
    if (!Radio102499_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(
        this, 
        R.array.Radio102499_track_types,
        R.array.Radio102499_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // When track info was involved before recreation, a max age of 0 is passed instead of the
        // 24-hour value.
        long expiration = (!(showingTrackInfo || hadPendingTrackInfo)) ? 86400000L : 0L;
        loadPlaylist(expiration);
      }
      else {
        // A non-expandable playlist is built synchronously from the four resource arrays and shown
        // at once.
        playlist = new PlaylistExpander(this)
          .setName("Radio102499/radio_playlist_476806_491009_102499")
          .setTracks(
            this,
              R.array.Radio102499_track_files,
              R.array.Radio102499_track_titles,
              R.array.Radio102499_track_descriptions,
              R.array.Radio102499_track_types)
          .setSource(PlaylistSource.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwner(getClass().getName())
          .build();
        refreshList(listView);
      }
    }
    else {
      // When the manager is busy, a fresh start still works out whether the playlist is
      // expandable, while a recreation keeps the restored flags; the spinner is shown only during
      // an expansion.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(
          this, 
          R.array.Radio102499_track_types,
          R.array.Radio102499_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio102499_PlaylistManager.isExpanding(
            this)) {
        showRefreshProgress();
      }
    }
    int stream = AudioManager.STREAM_MUSIC;
    // Volume keys then control the music stream while this activity is in front.
    setVolumeControlStream(
      stream);
    ActivityTracker.onCreate(
      this);
    AudioSessionHelper.init(
      this);
    Display disp = ((WindowManager)getSystemService(
      Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (disp != null) {
      lastRotation = disp.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(
    final ContextMenu menu, 
    final View v, 
    final ContextMenu.ContextMenuInfo menuInfo) {
    // Builds the context menu for a playlist row. Each item's id is the raw list position, and
    // onContextItemSelected adds listOffset back. Nothing is added when there is no playlist or
    // the index is invalid. The cast requires the menu to come from the list view registered in
    // onCreate.
    super.onCreateContextMenu(
      menu, 
      v, 
      menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;    
    int pos = info.position + listOffset;
    if (playlist != null) {
      if (playlist.isValidIndex(pos)) {
        AudioItem audioItem = playlist.getItem(pos);
        if (audioItem != null) {
          menu.setHeaderTitle(
            audioItem.getTitle());          
          // Track info is offered only when the item exists; the other entries depend only on
          // their enabled flags.
          menu.add(
            6, 
            info.position, 
            0, 
            R.string.audio_context_menu_track_info);
        }
        else {
          menu.setHeaderTitle(
            R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled) {
          // The ringtone entry also needs phone service, the same check setAsSound makes.
          if (hasPhoneService()) {
            menu.add(
              1, 
              info.position, 
              0, 
              R.string.audio_context_menu_ringtone);
          }
        }
        if (notificationEnabled) {
          menu.add(
            2, 
            info.position, 
            0, 
            R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
          menu.add(
            3, 
            info.position, 
            0, 
            R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          menu.add(
            4, 
            info.position, 
            0, 
            R.string.audio_context_menu_share);
        }
      }
    }
  }
  
  /**
   * Dialog ids: 0 comes from DialogFactory, DIALOG_STREAM_TRACK_INFO shows the fields and
   * DIALOG_GETTING_TRACK_INFO is the spinner during a fetch.
   */
  static final int DIALOG_STREAM_TRACK_INFO = 2;  
  static final int DIALOG_GETTING_TRACK_INFO = 3;
  
  @Override
  protected Dialog onCreateDialog(
    final int id) {
    Dialog dialog = null;
    switch (id) {
      case 0:
        dialog = DialogFactory.create(this);
        break;
      case DIALOG_GETTING_TRACK_INFO:
        // Indeterminate spinner; its cancel listener gets the activity, so cancelling can reach
        // the running task.
        ProgressDialog pd = new ProgressDialog(this);
        dialog = pd;
        pd.setMessage(
          getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        pd.setOnCancelListener(
          new CancelTaskListener102499(this));
        break;
      case DIALOG_STREAM_TRACK_INFO:
        LayoutInflater li = LayoutInflater.from(this);
        // The inflated layout is kept in trackInfoView because onPrepareDialog fills it and
        // onSaveInstanceState reads its scroll offset.
        trackInfoView = li.inflate(
          R.layout.audio_track_info, 
          null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(
            android.R.string.ok, 
            new ClickListener102499(
              this))
          .setOnCancelListener(
            new CancelListener102499(
              this));
        dialog = adb.create();        
        break;
      default:
        dialog = super.onCreateDialog(
          id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(
    final Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(
      R.menu.radio_list_options_menu, 
      menu);
    // With the share action enabled, the intent is built once when the menu is created, so it
    // holds the text current at that moment.
    if (showShareAction) {
      MenuItem menuItem = menu.findItem(
          R.id.share);
      if (menuItem != null) {    
        ShareActionProvider shareActionProvider = 
          (ShareActionProvider)menuItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName(
            "share_history.xml");                
          shareActionProvider.setShareIntent(
            buildShareIntent());        
        }      
      }
    }
    else {
      menu.removeItem(
        R.id.share);
    }
    // The shared default menu is added after the radio menu, so its refresh item can be found or
    // removed below.
    inflater.inflate(
      R.menu.default_options_menu, 
      menu);
    // The refresh item is kept only when needed, and a spinner requested before the menu existed
    // is shown now.
    if (needRefreshAction) {     
      refreshMenuItem = menu.findItem(
        R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    }
    else {
      // With no item, showRefreshProgress and hideRefreshProgress fall back to the pending flag.
      refreshMenuItem = null;
      menu.removeItem(
        R.id.refresh);
    }
    return super.onCreateOptionsMenu(
      menu);
  }

  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(
      this);
    super.onDestroy();
    AudioService aservice = audioService;
    if (infoTask != null) {
      // The running metadata task is cancelled with interruption, and the references are dropped
      // so callbacks that still arrive find no service or pending item.
      infoTask.cancel(
        true);
      infoTask = null;
    }
    pendingInfoItem = null;
    audioService = null;
    if (backgroundFrosting != null) {
      backgroundFrosting.setImageDrawable(null);
      backgroundFrosting.setBackgroundDrawable(null);
      backgroundFrosting = null;
    }
  }  

  @Override
  protected void onListItemClick(
    final ListView l, 
    final android.view.View v, 
    final int position, 
    final long id) {
    // The list position is shifted by listOffset, and negative results are ignored.
    int pos = position + listOffset;

    if (pos >= 0) {
      playTrack(pos);
    }
    super.onListItemClick(
      l, 
      v, 
      position, 
      id);
  }
  
  @Override
  public boolean onOptionsItemSelected(
    final MenuItem item) {
    boolean result = false;
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.refresh:
      // The scroll position is saved first so refreshList can restore it once the expanded
      // playlist arrives.
      savePlaybackState();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      startActivity(buildShareIntent());
      handled = true;
      break;
    // The shuffle cases leave handled false, so after switching mode the item is still offered to
    // MenuHelper and then to the superclass.
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // The repeat items act only with a playlist; without one they fall through to MenuHelper.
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
    case R.id.stop:
      if (audioService != null) {
        startService(
          new Intent(audioService.getStopAction(),
            null, 
            this, 
            audioService.getClass()));
      }
      handled = true;
      break;    
    case R.id.goto_current_track:
      // Going to the current track always just shows the no-current-track message here.
      Toast.makeText(
        this,
        R.string.no_current_track,
        Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      break;
    }
    // Items not handled above go to MenuHelper, then to the superclass; the result is true when
    // either this method or MenuHelper handled the item.
    if (!handled) {
      handled = MenuHelper.handleMenuItem(this, item);
    }
    if (!handled) {
      result = super.onOptionsItemSelected(
        item);
    }
    else {
      result = true;
    }
    return result;
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // The scroll position and player state are saved on every pause, so refreshList can restore
    // them later.
    savePlaybackState();
    // Cleared on each pause; onRetainNonConfigurationInstance sets it again when the activity is
    // kept across a configuration change.
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(
    final int id, 
    final Dialog dialog) {
    super.onPrepareDialog(
      id, 
      dialog);
    // Fills the track-info layout from the trackInfo fields; it works only after onCreateDialog
    // has inflated trackInfoView and while showingTrackInfo is true.
    if (id == DIALOG_STREAM_TRACK_INFO) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView titleText = (TextView)trackInfoView.findViewById(
              R.id.title_text);
          if (titleText != null) {
            // An empty or missing title shows the track_has_no_title string.
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                titleText.setText(
                  trackInfoTitle);
            }
            else {
              titleText.setText(
                getString(R.string.track_has_no_title));
            }
          }
          
          View artistHeading = trackInfoView.findViewById(
              R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(
              R.id.artist_line);
          TextView artistText = (TextView)trackInfoView.findViewById(
              R.id.artist_text);
          // Each optional field shows or hides its heading, divider line and text together, so an
          // empty artist, album, year, Shoutcast or description field leaves no gap.
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
              if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
              }
              if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
              }
            if (artistText != null) {
              artistText.setText(
                trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
              artistText.setVisibility(View.GONE);
            }
          }          
                    
          View albumHeading = trackInfoView.findViewById(
            R.id.album_heading);
          View albumLine = trackInfoView.findViewById(
            R.id.album_line);
          TextView albumText = (TextView)trackInfoView.findViewById(
            R.id.album_text);
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(
                trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
              }
          }
          else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumText != null) {
              albumText.setVisibility(View.GONE);
            }
            }

          View yearHeading = trackInfoView.findViewById(
            R.id.year_heading);
          View yearLine = trackInfoView.findViewById(
            R.id.year_line);
          TextView yearText = (TextView)trackInfoView.findViewById(
            R.id.year_text);
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
              if (yearHeading != null) {
                yearHeading.setVisibility(View.VISIBLE);
              }
              if (yearLine != null) {
                yearLine.setVisibility(View.VISIBLE);
              }
              if (yearText != null) {
                yearText.setText(
                  trackInfoYear);
                yearText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearText != null) {
              yearText.setVisibility(View.GONE);
            }
            }
          
          View shoutcastHeading = trackInfoView.findViewById(
            R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(
            R.id.shoutcast_line);
          TextView shoutcastText = (TextView)trackInfoView.findViewById(
            R.id.shoutcast_text);            
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
              if (shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.VISIBLE);
              }
              if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.VISIBLE);
              }              
              if (shoutcastText != null) 
              {
                shoutcastText.setText(
                  trackInfoShoutcast);
                shoutcastText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
              shoutcastText.setVisibility(View.GONE);
            }
            }
          
          View descriptionHeading = trackInfoView.findViewById(
            R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(
            R.id.description_line);
          TextView descriptionText = (TextView)trackInfoView.findViewById(
            R.id.description_text);
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(
                trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);
              ScrollView sv = (ScrollView)trackInfoView.findViewById(
                R.id.scrollview);
              if (sv != null) {
                // The scroll is posted rather than run now, so it happens after this method
                // returns and the description text has been set.
                sv.post(
                  new ScrollRunnable102499(this, sv));
              }
            }
          }
          else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
      }
    }
    else if (id == DIALOG_GETTING_TRACK_INFO) {
      // Starts the metadata fetch for the pending item. Without an item, an error runnable is
      // posted. Live streams are read remotely by URI, assets through a file descriptor from the
      // asset manager, and any other item as a file by URI. Each task is stored in infoTask so
      // onDestroy can cancel it.
      AudioItem item = pendingInfoItem;
      if (item == null) {
        if (handler != null) {          
          handler.post(
            new TrackInfoErrorRunnable102499(this));
        }
      }
      else if (item.getType().isLiveStream()) {
        pendingInfoItem = item;
        StreamMetadataHandlerAlt mh = new StreamMetadataHandlerAlt(this, item);
        RemoteInfoTask remoteTask = new RemoteInfoTask(mh);
        infoTask = remoteTask;
        remoteTask.execute(
          new String[] { item.getUri() });
      }
      else {
        pendingInfoItem = item;
        MetadataCallback102499 mh = new MetadataCallback102499(this, item);
        if (item.isAsset()) {
          AssetInfoTask assetTask = new AssetInfoTask(mh);
          infoTask = assetTask;
          try {
            String uri = item.getUri();
            String folder = playlist != null ? playlist.getFolder() : null;
            // Assets sit under the playlist folder when it is non-empty. For example, folder "F"
            // and URI "a.mp3" give "F/a.mp3". Without a playlist the URI is used alone.
            String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + uri : uri;
            assetTask.execute(
              new AssetFileDescriptor[] { getAssets().openFd(path) });
          } catch (IOException ioex) {
            // If the asset cannot be opened, the task and pending item are cleared and a runnable
            // for the item is posted instead of starting the task.
            ioex.printStackTrace();
            infoTask = null;
            pendingInfoItem = null;
            if (handler != null) {          
              handler.post(
                new TrackInfoRunnable102499(this, item));
            }
          }
        }
        else {
          FileInfoTask fileTask = new FileInfoTask(mh);
          infoTask = fileTask;
          fileTask.execute(
            new String[] { item.getUri() });
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(
    final Menu menu) {
    return super.onPrepareOptionsMenu(
      menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // On return to the activity an expandable playlist is refreshed by what the manager last
    // recorded: an expanded list is expanded again and a saved one is reloaded with the 24-hour
    // limit. Other statuses do nothing.
    if (playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio102499_PlaylistManager.readStatus(this);      
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }
  
  /**
   * Holds the list's saved state between onRestoreInstanceState or onSaveInstanceState and the
   * next onResume, which applies it once and clears it.
   */
  private Parcelable unusedParcelable;
  
  @SuppressWarnings(
    "deprecation")
  @Override
  protected void onRestoreInstanceState(
    final Bundle state) {
    super.onRestoreInstanceState(
      state);
    unusedParcelable = state.getParcelable(
      "listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Applying it here rather than on restore lets the list restore its scroll after the adapter
    // may have been set.
    if (unusedParcelable != null) {
      getListView().onRestoreInstanceState(
        unusedParcelable);
      unusedParcelable = null;
    }
    ActivityTracker.onResume(
      this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being kept across a configuration change; onPause resets it.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(
    final Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list state is also kept in the field, so an onResume of this same instance after the
    // save puts the list back to it.
    unusedParcelable = getListView().onSaveInstanceState();
    outState.putParcelable("listState", unusedParcelable);
    if (pendingInfoItem != null) {
      outState.putParcelable(
        "GettingTrackInfo", 
        pendingInfoItem);
    }
    outState.putBoolean(
      "ShowingTrackInfo", 
      showingTrackInfo);
    // The scroll offset is read live from the dialog only while it is showing; otherwise the
    // bundle has no scroll key and onCreate falls back to 0.
    if (showingTrackInfo && (trackInfoView != null)) {
      View scroller = trackInfoView.findViewById(
        R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        outState.putInt(
          "TrackInfoScrollY",
          trackInfoScrollY);
      }
    }
    outState.putString(
      "TrackInfoTitle", 
      trackInfoTitle);
    outState.putString(
      "TrackInfoAlbum", 
      trackInfoAlbum);
    outState.putString(
      "TrackInfoArtist", 
      trackInfoArtist);
    outState.putString(
      "TrackInfoYear", 
      trackInfoYear);
    outState.putString(
      "TrackInfoShoutcast", 
      trackInfoShoutcast);
    outState.putString(
      "TrackInfoDescription", 
      trackInfoDescription);
    outState.putBoolean(
      "StartProgressWhenActionReady", 
      progressPending);
    outState.putBoolean(
      "NeedRefreshAction", 
      needRefreshAction);
    outState.putBoolean(
      "PlaylistIsExpandable", 
      playlistExpandable);
    outState.putString(
      "StatusText", 
      statusText);
  }  
  
  @Override
  protected void onStart() {
    // Binds to the audio service once per start and registers the three receivers, each only if
    // not already registered. The player type preference is read on every start.
    super.onStart();
    ActivityTracker.onStart(
      this);
    MenuHelper.updateActionBar(
      getSupportActionBar(),
      themeIndex);
    streamType = PodcastPreferences.getDefaultPlayMode(
      this);
    if (!serviceBound) {
      if (!bindRequested) {
        bindRequested = true;
        // The bind intent carries the START action and player type 3; BIND_AUTO_CREATE creates the
        // service if it is not running.
        Intent bindIntent = new Intent(
          "com.mivorio.dev491009.app476806.audio.action.START", 
          null, 
          this, 
          AudioService.class);
        bindIntent.putExtra(
          "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 
          3);
        bindService(
          bindIntent, 
          serviceConnection, 
          Context.BIND_AUTO_CREATE);
      }
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.broadcast.ERROR");
      // CATEGORY_DEFAULT is added to every filter, so the broadcasts must carry it too to be
      // delivered.
      filter.addCategory(
        Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio102499$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(
          audioServiceReceiver, 
          filter);        
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter(
        "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction(
        "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(
        Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio102499$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(
          ringtoneReceiver, 
          ringtoneFilter);        
      }
    }    
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction(
        "com.mivorio.dev491009.app476806.Radio102499.PlaylistManager.broadcast.ERROR");
      filter.addCategory(
        Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio102499$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(
          playlistReceiver, 
          filter);        
      }
    }
    // The controls are refreshed at once; without a bound service, or when it holds another
    // playlist, this does nothing.
    updateNowPlaying();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // An expandable playlist is saved on stop unless the manager is already saving or expanding
    // it.
    if (playlistExpandable && 
        (!Radio102499_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    // Unbinding also clears bindRequested, so the next onStart binds again.
    if (serviceBound) {
      unbindService(serviceConnection);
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
    // Cached views are dropped so they are looked up again after the next start.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(
      this);
  }
    
  /**
   * Posted by updateNowPlaying one second after each refresh while the service is playing.
   */
  Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);
  
  @Override
  protected void onUserLeaveHint() {
  }
}
