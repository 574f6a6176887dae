/*
 * Drives a list screen for one fixed radio playlist. It shows the tracks, plays them through an
 * AudioService by sending play, pause, stop, next and previous intents, and mirrors the service's
 * state in buttons, a title, a time label and a seek bar. The playlist is either built straight
 * from resource arrays or, when expandable, loaded or expanded by Radio102511_PlaylistManager,
 * whose result broadcasts come back through the playlist receiver and replace the playlist field.
 * Binding and the three receivers are set up in onStart and torn down in onStop, and the receivers
 * read and write this activity's package-private fields directly. Shuffle and repeat persist in
 * shared preferences, scroll position in activity preferences, and track-info dialog state in the
 * saved instance bundle.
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

public class Radio102511 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Shared-preferences file holding the PLAYLIST_MODE and REPEAT_MODE names; the list position is
   * kept separately in getPreferences.
   */
  public static final String PREFERENCES_FILE = "com.mivorio.dev491009.app476806.AudioActivity";

  /**
   * Dialog ids for showDialog: onCreateDialog builds the track info view for this one and an
   * indeterminate progress dialog for the next, while id 0 comes from DialogFactory.
   */
  private static final int TRACK_INFO_DIALOG = 2;
  private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
  /**
   * Static, so one helper serves every instance; onCreate uses it to resolve the button_grid
   * resource id for the action bar.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();

  static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

  /**
   * -1 means unresolved; onCreate fills it once from MenuHelper and it is reused for the action
   * bar and for the fallback share title.
   */
  int themeId = -1;
  /**
   * The receivers read this directly and null-check it; onStop clears it, so resetSeekBar looks it
   * up again.
   */
  SeekBar seekBar;
  /**
   * Null until onCreate builds it or the playlist manager receiver delivers one, which replaces
   * the whole object.
   */
  Playlist playlist;
  /**
   * Holds the last text passed to setTrackTitle, even when no title view exists; the receiver
   * compares it with the no_track string, and it is saved and restored across recreation.
   */
  String statusText;
  TextView timeView;
  /**
   * Never assigned a service in this file and cleared in onDestroy; each use here is guarded by a
   * null check or by isPlayingThisPlaylist.
   */
  AudioService audioService;
  AudioCacheService cacheService;
  boolean cacheBound;
  boolean blinkVisible = false;
  TrackInfoTask trackInfoTask;
  /**
   * bound marks a live binding that onStop must undo; binding marks a bindService call in flight,
   * so onStart does not bind twice while one is pending.
   */
  boolean bound = false;
  private boolean binding = false;
  /**
   * Request to start playback once bindList has both a playlist and a service; bindList clears it
   * after one check.
   */
  boolean autoPlayPending;
  /**
   * True while the track info dialog is up; it drives onPrepareDialog and the saved state, and on
   * recreation it forces a playlist load with no cached copy.
   */
  boolean showingTrackInfo;
  /**
   * The item whose info is being fetched; a non-null value survives recreation under
   * GettingTrackInfo and is cleared when the asset fetch fails or the activity is destroyed.
   */
  AudioItem infoItem;
  String infoTitle;
  String infoAlbum;
  String infoArtist;
  String infoYear;
  String infoShoutcast;
  String infoDescription;
  int infoScrollY;
  private TextView trackTitleView;
  private boolean ignoreChanges;
  /**
   * Feature switches for the context menu entries and the options-menu share action; of these,
   * only the context-menu share entry starts on.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareInMenu = false;
  /**
   * Request to show the refresh spinner, made before the options menu existed; onCreateOptionsMenu
   * honours it, and it is saved across recreation.
   */
  private boolean progressActive;
  /**
   * Whether the options menu keeps its refresh item; it is set for expandable playlists.
   */
  private boolean needRefresh;
  /**
   * Whether the manager service builds the playlist rather than this activity; it decides loading
   * in onCreate, reloading in onRestart and saving in onStop.
   */
  private boolean expandable;
  private Radio102511$AudioServiceReceiver receiver;
  private Radio102511$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Added to adapter positions to get playlist indexes; it is private and never assigned here, so
   * it stays 0.
   */
  private int listOffset;
  /**
   * List scroll state held from onRestoreInstanceState until onResume applies it once.
   */
  private Parcelable listState;
  /**
   * One Toast reused by showToast, so a new message replaces the text of the visible toast instead
   * of queueing behind it.
   */
  private Toast toast = null;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private CacheRefreshTask6 loadTask;
  private Radio102511$SetRingtoneReceiver setRingtoneReceiver;

  /**
   * The refresh menu item, null until the menu is created with refreshing enabled; the spinner
   * methods set its action view.
   */
  private MenuItem refreshItem;
  private ImageView backgroundView;
  private View trackInfoView;
  PlaylistLoader playlistLoader;
  PlayerType playerType = PlayerType.STREAM;
  /**
   * Main-thread handler that the track-info path posts its clear and error runnables to.
   */
  private final Handler handler = new Handler();
  private ServiceConnection audioConnection = new AudioServiceConnection5(this);
  private ServiceConnection cacheConnection = new Radio102511CacheConnection(this);
  private int rotation = -1;
  /**
   * Started on Playing and Preparing broadcasts and stopped on Paused and Stopped ones.
   */
  ProgressTicker progressTicker = new ProgressTicker(new Radio102511IconBlinker(this));


  /**
   * Posted on the time view one second later whenever refreshPlaybackUi finds the service playing.
   */
  Runnable progressUpdater = new Radio102511ProgressUpdater(this);

  /**
   * Builds share text for one item inside the listening_to string. The title comes first, then a
   * parenthesised group of whichever of artist, album and year are non-empty, then the URI if the
   * item shows it. With no title only the URI is used, and a null item gives an empty argument.
   * Example: title Song, artist A, no album and year 1999 give Song (A, 1999).
   */
  private String describeItem(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.getTitle();
      if (title != null && title.length() > 0)
      {
        text = title;
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean haveArtist = artist != null && artist.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveYear = year != null && year.length() > 0;

        if (haveArtist || haveAlbum || haveYear)
        {
          text += " (";
          if (haveArtist)
          {
            text += artist;
            if (haveAlbum)
            {
              text += ", " + album;
            }
            if (haveYear)
            {
              text += ", " + year;
            }
          }
          else if (haveAlbum)
          {
            text += album;
            if (haveYear)
            {
              text += ", " + year;
            }
          }
          else if (haveYear)
          {
            text += year;
          }
          text += ")";
        }
        if (item.showsUri())
        {
          if (text.length() > 0)
          {
            text += " ";
          }
          text += item.getUri();
        }
      }
      else
      {
        // Without a title the URI is used whether or not showsUri is set.
        String url = item.getUri();
        if (url != null && url.length() > 0)
        {
          text += item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Asks SetRingtoneService to install a track as a ringtone, notification or alarm sound. It
   * checks in order that storage is mounted, a playlist exists, the index is valid, the item is
   * not a live stream and, for ringtones, the device has a phone radio. Each failed check shows
   * its own toast.
   */
  private void setSound(final int position, final int type)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (item != null)
        {
          if (item.getType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeType(type)), Toast.LENGTH_LONG).show();
          }
          else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeType(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds
   * (86400000 is 24 hours, and onCreate may pass 0); the playlist receiver handles the LOADED and
   * NOT_LOADED results.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.action.LOAD", null, this, Radio102511_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102511_playlist.json");
    intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Attaches the playlist to the list, creating the adapter on the first call and swapping its
   * playlist after that, then restores the scroll position saved by saveListPosition. It is re-run
   * after every playlist replacement.
   */
  void bindList(ListView list)
  {
    if (list != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102511));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        // The defaults of 0 put a list seen for the first time at the top.
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      if (autoPlayPending && playlist != null && audioService != null)
      {
        boolean sameList = playlist.matches(audioService.getPlaylist());
        // && binds tighter than ||, so this reads isActive() || (isPaused() && !sameList):
        // playback restarts at track 0 when the service is active, or when it is paused on a
        // different list.
        if (audioService.isActive() || audioService.isPaused() && !sameList)
        {
          playTrack(0);
        }
        // Cleared whether or not playback started, so an auto-play request is checked only once.
        autoPlayPending = false;
      }
    }
  }

  /**
   * Applies the mode to both the local playlist and the service's playlist, because they can be
   * separate objects, then persists its name under PLAYLIST_MODE. It shows a toast only when given
   * a message; the options menu passes null.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    if (playlist != null)
    {
      playlist.setPlaylistMode(mode);
    }

    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null)
    {
      servicePlaylist.setPlaylistMode(mode);
    }

    SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so the choice is stored before the toast appears.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * Follows the same pattern as setPlaylistMode, except the service takes the mode itself rather
   * than through its playlist, and the key is REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null)
    {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Shows pause and hides play only when playing is passed and the service holds this playlist;
   * otherwise play shows, so playback of another playlist leaves play visible here. Each button is
   * looked up again while its field is null.
   */
  void setPlayingUi(boolean playing)
  {
    boolean show = playing && isPlayingThisPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (show)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (show)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only when a cache service exists, the URL is non-empty and the cache's file path for it
   * exists on disk.
   */
  boolean isCachedFile(String url)
  {
    return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getFilePath(url)).exists();
  }

  /**
   * Starts playback at a playlist index: it marks the index current, reads the item through the
   * adapter, gives the service the playlist with auto-resume off, and sends the play action with
   * TRACK_INDEX. It needs the adapter set by bindList, and with no item or no service only the
   * index changes.
   */
  void playTrack(int position)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(position);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoResume(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
      startService(intent);

      // Dropping the cached title view makes the next refreshPlaybackUi rewrite the title from the
      // service, since that method sets the title only when this field is null.
      trackTitleView = null;
      // Without a binding the same intent is also bound; otherwise the UI refreshes at once.
      if (!bound)
      {
        binding = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        refreshPlaybackUi();
      }
    }
  }

  // Matches the given playlist up with the one the service is playing, then hands it to the service.
  void syncServicePlaylist(Playlist newPlaylist)
  {
    if (audioService != null && newPlaylist != null)
    {
      Playlist pl = audioService.getPlaylist();
      if (pl != null)
      {
        Playlist.checkState();
        // The same object needs no reconciling. A different object that does not match returns
        // early, and the service keeps its own list untouched.
        if (pl != newPlaylist)
        {
          if (!pl.matches(newPlaylist))
          {
            return;
          }
          int service = pl.getCurrentIndex();
          // The service's index is trusted only when it points at the item the service is playing.
          // Otherwise that item is searched for in the new list by indexOf and then by URI, giving
          // -1 when nothing is found. Example: if the service's index 3 no longer holds its
          // current item and that item sits at 5 in the new list, 5 becomes current.
          if (service == -1 || !AudioItem.isSame(pl.getItem(service), audioService.getCurrentItem()))
          {
            // Try to get the track index from the current track in the service:
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
              service = newPlaylist.indexOf(item);
              if (service == -1)
              {
                service = newPlaylist.indexOfUri(item.getUri());
              }
            }
            else
            {
              service = -1;
            }
          }

          // Move the current item to the one in the list from the service if it is valid:
          if (newPlaylist.isValidIndex(service))
          {
            newPlaylist.setCurrentIndex(service);
          }
        }
        // Whenever the service already had a playlist, the new list takes the service's playback
        // state.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      // A service with no playlist simply receives the new one.
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * The time view is looked up once and reused; startProgressTicker depends on this lookup having
   * run.
   */
  void setTimeText(String value)
  {
    if (timeView == null)
    {
      timeView = (TextView) findViewById(R.id.time_current);
    }
    if (timeView != null)
    {
      timeView.setText(value);
    }
  }

  /**
   * Does nothing until timeView has been found, so the ticker starts only after setTimeText has
   * located the view.
   */
  void startProgressTicker()
  {
    if (progressTicker != null && timeView != null)
    {
      progressTicker.start();
      timeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Maps the three RingtoneManager types to labels for toasts; any other value throws, so callers
   * must pass one of the three.
   */
  private String describeType(int ringtoneType)
  {
    String desc;
    switch (ringtoneType)
    {
      case RingtoneManager.TYPE_RINGTONE:
        desc = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        desc = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        desc = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return desc;
  }

  void setTrackTitle(String title)
  {
    // statusText is updated before the view lookup, so the text is kept for saving even when the
    // layout has no title view.
    statusText = title;
    if (trackTitleView == null)
    {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  /**
   * Has the playlist manager expand and save this screen's playlist from its four resource arrays.
   * A builder-made playlist carrying the name, the current shuffle mode, repeat OFF and this class
   * as owner is published as the manager's current playlist. The local variable shadows the field,
   * which stays unchanged until the EXPANDED broadcast hands back the result. The refresh spinner
   * is shown while the work runs.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102511_PlaylistManager.class);
    Playlist playlist = new PlaylistExpander(this).setName("Radio102511/radio_playlist_476806_491009_102511").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (playlist != null)
    {
      Radio102511_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102511_track_files);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102511_track_titles);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102511_track_descriptions);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102511_track_types);
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102511_playlist.json");
      intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      showRefreshIndicator();
    }
    else
    {
      // When the builder returns null, the old playlist stays and the list is bound with it.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindList(getListView());
    }
  }

  /**
   * Uses the local playlist's mode first, then the service's, and SEQUENTIAL when neither exists.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode mode = null;
    if (mode == null)
    {
      if (playlist != null)
      {
        mode = playlist.getPlaylistMode();
      }
      else
      {
        mode = audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private void saveListPosition()
  {
    // Save list position for when we resume the activity
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    // The pixel offset of the first visible row's top, which is 0 or negative when scrolled
    // part-way and 0 for an empty list; with bindList's setSelectionFromTop it restores the exact
    // scroll.
    int top = (view == null) ? 0 : (view.getTop());

    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null)
        {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * Uses matches rather than identity, because the service may hold a different Playlist object
   * for the same list.
   */
  final boolean isPlayingThisPlaylist()
  {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Zeroes the bar and shows 0:00; the time text resets even when the layout has no seek bar.
   */
  void resetSeekBar()
  {
    if (seekBar == null)
    {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  void stopProgressTicker()
  {
    if (progressTicker != null)
    {
      progressTicker.stop();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Routes the control buttons. Play, pause and stop become service intents. Previous and next
   * either command the service or, when it is not playing this list, only move this playlist's
   * cursor and redraw. The two indicator boxes toggle shuffle and cycle repeat.
   */
  @Override
  public void onClick(View v)
  {
    if (v != null)
    {
      int id = v.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

          // Playback starts at the playlist's current index, or at index 0 when there is no
          // playlist.
          int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", currentTrack);
          intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev)
      {
        if (isPlayingThisPlaylist())
        {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else
        {
          // Moving the cursor here changes only which row is current; nothing starts playing.
          if (playlist != null)
          {
            playlist.moveToPrevious();
            BaseAdapter rA = (BaseAdapter) getListAdapter();
            if (rA != null)
            {
              rA.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else
        {
          if (playlist != null)
          {
            playlist.moveToNext(AdvanceReason.MANUAL);
            BaseAdapter rA = (BaseAdapter) getListAdapter();
            if (rA != null)
            {
              rA.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        PlaylistMode mode = getPlaylistMode();
        if (mode == PlaylistMode.SEQUENTIAL)
        {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // Walk through the modes: OFF, ONE_TRACK, ALL_TRACKS
        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (mode)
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
  }

  /**
   * Context items carry the adapter position as the item id and the action as the group id, and
   * listOffset converts the position back to a playlist index. Every recognised group returns
   * handled even when its feature flag is off or its preconditions fail, so only unknown groups or
   * id -1 reach super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;
    final int ITEM_POSITION = item.getItemId();
    boolean badId = ITEM_POSITION == -1;
    if (!badId)
    {
      int position = ITEM_POSITION + listOffset;

      switch (item.getGroupId())
      {
        case 6: // track info
        {
          AudioItem selectedItem = playlist != null ? playlist.getItem(position) : null;
          if (selectedItem != null)
          {
            selectedItem.getType().isLiveStream();
            infoItem = selectedItem;
            // This only opens the progress dialog; onPrepareDialog starts the actual fetch for
            // infoItem.
            showDialog(TRACK_INFO_PROGRESS_DIALOG);
          }
          handled = true;
          break;
        }
        case 1: // ringtone
          if (ringtoneEnabled)
          {
            setSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          handled = true;
          break;
        case 2: // notification sound
          if (notificationEnabled)
          {
            setSound(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          handled = true;
          break;
        case 4: // share
        {
          if (shareEnabled)
          {
            Intent intent = null;
            if (playlist != null)
            {
              AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null)
              {
                String text = describeItem(audioItem);
                if (text.length() == 0)
                {
                  text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              }
              else
              {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null)
            {
              startActivity(intent);
            }
          }
          handled = true;
          break;
        }
        case 3: // alarm sound
          if (alarmEnabled)
          {
            setSound(position, RingtoneManager.TYPE_ALARM);
          }
          handled = true;
          break;
        case 11: // download and play
        {
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(position);
            // Live streams and non-downloadable items are skipped without a message. A bound cache
            // service downloads directly; otherwise an intent starts the cache service with
            // AUTOPLAY set.
            if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
            {
              if (cacheService != null)
              {
                cacheService.download(audioItem.getUri(), false, true);
              }
              else
              {
                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        }
        case 12: // download
        {
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(position);
            // Same as the download-and-play case, but with autoplay false on both paths.
            if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
            {
              if (cacheService != null)
              {
                cacheService.download(audioItem.getUri(), false, false);
              }
              else
              {
                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        }
        case 13: // cancel download
        {
          // Cancelling needs the bound cache service; there is no intent path for it.
          if (playlist != null && cacheService != null)
          {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          handled = true;
          break;
        }
        case 19: // delete downloaded file
        {
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
              if (cacheService != null)
              {
                cacheService.deleteCached(audioItem.getUri());
              }
              else
              {
                Intent i = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                startService(i);
              }
            }
          }
          handled = true;
          break;
        }
        // Play and resume both go through playTrack.
        case 14: // play
          playTrack(position);
          handled = true;
          break;
        case 15: // resume
          playTrack(position);
          handled = true;
          break;
        case 16: // pause
        {
          boolean mustPause = false;
          if (audioService != null)
          {
            if (playlist != null)
            {
              // Pause acts only when the service holds this playlist and the chosen row is its
              // current track.
              mustPause = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            }
          }
          if (mustPause)
          {
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          handled = true;
          break;
        }
        case 17: // stop
        {
          boolean mustStop = false;
          if (audioService != null)
          {
            if (playlist != null)
            {
              mustStop = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            }
          }
          if (mustStop)
          {
            audioService.refresh();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          handled = true;
          break;
        }
        case 18: // play from start
        {
          // This local shadows the needRefresh field, so the options menu's refresh flag is
          // unaffected.
          boolean needRefresh = false;
          if (audioService != null && playlist != null)
          {
            // For the track in progress the service position is reset as well. In both cases the
            // cache's saved progress for the URI goes to 0, and the list redraws when anything
            // changed.
            boolean mustStart = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            if (mustStart)
            {
              audioService.refresh();
              audioService.setAutoResume(false);
              audioService.resetPosition();
              needRefresh = true;
              if (cacheService != null)
              {
                cacheService.setProgress(playlist.getUriAt(position), 0);
              }
            }
            else
            {
              if (cacheService != null)
              {
                cacheService.setProgress(playlist.getUriAt(position), 0);
                needRefresh = true;
              }
            }
            if (needRefresh)
            {
              BaseAdapter rA = (BaseAdapter) getListAdapter();
              if (rA != null)
              {
                rA.notifyDataSetChanged(); // Because download point has changed
              }
            }
          }
          handled = true;
          break;
        }
      }
    }
    return handled ? handled : super.onContextItemSelected(item);
  }

  /**
   * Builds the screen, restores track-info and flag state, then gets a playlist. When the manager
   * is idle it either loads an expandable playlist or builds one from the resource arrays and
   * binds it. When the manager is busy it only restores flags and the spinner, and the playlist
   * arrives later by broadcast.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep their own id.
      stub.setInflatedId(-1);
      View v = stub.inflate();
      if (v == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView tv = (TextView) v.findViewById(R.id.track_title);
        if (tv != null)
        {
          // An unparseable color leaves the title in its default color.
          try
          {
            tv.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {

          }
        }
      }
    }

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null)
    {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null)
    {
      stopButton.setOnClickListener(this);
    }
    if (themeId == -1)
    {
      themeId = MenuHelper.getThemeId(this);
    }

    ActionBar bar = getSupportActionBar();
    if (bar != null)
    {
      MenuHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
      MenuHelper.applyTheme(this, bar, themeId);
    }

    ListView list = getListView();
    registerForContextMenu(list);
    View v = findViewById(R.id.background_frosting);
    if (v != null)
    {
      v.setBackgroundColor(0x7f333333);
    }
    boolean trackInfoPending;
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A fetch in progress or an open dialog both count as pending track info.
      trackInfoPending = infoItem != null ? true : showingTrackInfo;
      infoTitle = savedInstanceState.getString("TrackInfoTitle");
      infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      infoArtist = savedInstanceState.getString("TrackInfoArtist");
      infoYear = savedInstanceState.getString("TrackInfoYear");
      infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      infoDescription = savedInstanceState.getString("TrackInfoDescription");
      infoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }

      progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      trackInfoPending = false;
    }

    autoPlayPending = false;
    boolean loading = Radio102511_PlaylistManager.isLoadingOrExpanding(this);
    if (!loading)
    {
      // See if we need to load or expand:
      expandable = Playlist.isExpandable(this, R.array.Radio102511_track_types, R.array.Radio102511_track_files);
      if (expandable)
      {
        // Set flag so the refresh action will be shown:
        needRefresh = true;
        // Load the playlist, ignoring any cached copy when track info was showing or being fetched:
        long maxAge = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0;
        loadPlaylist(maxAge);
      }
      else
      {
        // Build the playlist from the resource arrays:
        playlist = new PlaylistExpander(this).setName("Radio102511/radio_playlist_476806_491009_102511").setTracks(this, R.array.Radio102511_track_files, R.array.Radio102511_track_titles, R.array.Radio102511_track_descriptions, R.array.Radio102511_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        bindList(list);
      }
    }
    else
    {
      // Without saved state the flags are recomputed; with saved state the restored values stand.
      if (savedInstanceState == null)
      {
        expandable = Playlist.isExpandable(this, R.array.Radio102511_track_types, R.array.Radio102511_track_files);
        needRefresh = expandable;
      }
      if (Radio102511_PlaylistManager.isExpanding(this))
      {
        showRefreshIndicator();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    ServiceHelper.init(this);

    // The display rotation is recorded once, at creation.
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null)
    {
      rotation = display.getRotation();
    }
  }

  /**
   * Adds entries only for a valid playlist index, using the raw adapter position as the item id,
   * which onContextItemSelected offsets again. Track info appears only for a non-null item, and
   * ringtone only when it is enabled and the device has a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int position = info.position + listOffset;

    if (playlist != null && playlist.isValidIndex(position))
    {
      AudioItem item = playlist.getItem(position);

      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled && isPhone())
      {
        menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled)
      {
        menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled)
      {
        menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled)
      {
        menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 0:
      {
        dialog = DialogFactory.create(this);
        break;
      }
      case TRACK_INFO_PROGRESS_DIALOG:
      {
        ProgressDialog pd = new ProgressDialog(this);
        dialog = pd;
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        pd.setOnCancelListener(new CancelTaskCancelListener(this));
        break;
      }
      case TRACK_INFO_DIALOG:
      {
        LayoutInflater li = LayoutInflater.from(this);
        // The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
        // onSaveInstanceState reads its scroll offset.
        trackInfoView = li.inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder ab = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener2(this)).setOnCancelListener(new ResetFlagCancelListener2(this));
        dialog = ab.create();
        break;
      }
      default:
      {
        dialog = super.onCreateDialog(id);
      }
    }
    return dialog;
  }

  /**
   * Inflates this screen's menu, then the shared default menu. The share action provider is set up
   * only when shareInMenu is true, and its item is removed otherwise. The refresh item is kept
   * only while needRefresh is set.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareInMenu)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
        if (sap != null)
        {
          sap.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          sap.setShareIntent(shareIntent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    menuInflater.inflate(R.menu.default_options_menu, menu);
    if (needRefresh)
    {
      refreshItem = menu.findItem(R.id.refresh);
      // A spinner request made before the menu existed is applied now, and showRefreshIndicator
      // then clears the request.
      if (progressActive)
      {
        showRefreshIndicator();
      }
    }
    else
    {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running track-info fetch with interruption, and drops the info item, service and
   * background image references.
   */
  @Override
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();

    AudioService s = this.audioService;
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    infoItem = null;

    this.audioService = null;
    if (backgroundView != null)
    {
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // Converts the row position to a playlist index; a negative result is ignored.
    int index = position + listOffset;
    if (index >= 0)
    {
      playTrack(index);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Shuffle items apply the mode but leave handled false, so MenuHelper and super still see them;
   * repeat items count as handled only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    switch (item.getItemId())
    {
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.goto_current_track:
        handled = true;
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        else
        {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        else
        {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        else
        {
          handled = false;
        }
        break;
      case R.id.stop:
        if (audioService != null)
        {
          startService(new Intent(this.audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.refresh:
      {
        // Saving the scroll position first lets bindList restore it once the expanded playlist
        // arrives.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
      }
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
    }

    if (!handled)
    {
      handled = MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();

    // Saving here lets bindList restore the scroll when the list is rebound.
    saveListPosition();
    ignoreChanges = false;
  }

  /**
   * Fills the track info dialog from the info fields or, for the progress dialog, starts the fetch
   * that supplies them. Artist, album, year, shoutcast and description each show heading, line and
   * text together when non-empty and hide all three otherwise; the title falls back to the
   * no-title string.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == TRACK_INFO_DIALOG)
    {
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (tv != null)
        {
          if (infoTitle != null && infoTitle.length() > 0)
          {
            tv.setText(infoTitle);
          }
          else
          {
            tv.setText(getString(R.string.track_has_no_title));
          }
        }

        View vH = trackInfoView.findViewById(R.id.artist_heading);
        View vL = trackInfoView.findViewById(R.id.artist_line);
        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (infoArtist != null && infoArtist.length() > 0)
        {
          if (vH != null)
          {
            vH.setVisibility(View.VISIBLE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(infoArtist);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (vH != null)
          {
            vH.setVisibility(View.GONE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        vH = trackInfoView.findViewById(R.id.album_heading);
        vL = trackInfoView.findViewById(R.id.album_line);
        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (infoAlbum != null && infoAlbum.length() > 0)
        {
          if (vH != null)
          {
            vH.setVisibility(View.VISIBLE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(infoAlbum);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (vH != null)
          {
            vH.setVisibility(View.GONE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        vH = trackInfoView.findViewById(R.id.year_heading);
        vL = trackInfoView.findViewById(R.id.year_line);
        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (infoYear != null && infoYear.length() > 0)
        {
          if (vH != null)
          {
            vH.setVisibility(View.VISIBLE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(infoYear);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (vH != null)
          {
            vH.setVisibility(View.GONE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        vH = trackInfoView.findViewById(R.id.shoutcast_heading);
        vL = trackInfoView.findViewById(R.id.shoutcast_line);
        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (infoShoutcast != null && infoShoutcast.length() > 0)
        {
          if (vH != null)
          {
            vH.setVisibility(View.VISIBLE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(infoShoutcast);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (vH != null)
          {
            vH.setVisibility(View.GONE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        vH = trackInfoView.findViewById(R.id.description_heading);
        vL = trackInfoView.findViewById(R.id.description_line);
        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (infoDescription != null && infoDescription.length() > 0)
        {
          if (vH != null)
          {
            vH.setVisibility(View.VISIBLE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(infoDescription);
            tv.setVisibility(View.VISIBLE);

            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
              // The scroll runs from the scroll view's message queue rather than inline, after the
              // text has been set.
              sv.post(new ScrollToBottomRunnable3(this, sv));
            }
          }
        }
        else
        {
          if (vH != null)
          {
            vH.setVisibility(View.GONE);
          }
          if (vL != null)
          {
            vL.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == TRACK_INFO_PROGRESS_DIALOG)
    {
      final AudioItem item = infoItem;
      // If saved/restored then this may be null here:
      if (item != null)
      {
        // Live streams use the remote task; other items use the asset task for bundled assets and
        // the file task otherwise, each reporting to a callback tied to this item.
        if (item.getType().isLiveStream())
        {
          infoItem = item;
          Radio102511StatsCallback cb = new Radio102511StatsCallback(this, item);
          RemoteInfoTask remoteTask = new RemoteInfoTask(cb);
          trackInfoTask = remoteTask;
          remoteTask.execute(item.getUri());
        }
        else
        {
          infoItem = item;
          Radio102511InfoCallback cb = new Radio102511InfoCallback(this, item);
          if (item.isAsset())
          {
            AssetInfoTask assetTask = new AssetInfoTask(cb);
            trackInfoTask = assetTask;
            try
            {
              String filename = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // A non-empty playlist folder prefixes the asset name: folder radio and URI a.mp3
              // open radio/a.mp3.
              if (folder != null && !"".equals(folder))
              {
                filename = folder + "/" + filename;
              }
              assetTask.execute(getAssets().openFd(filename));
            }
            catch (IOException e)
            {
              // When the asset cannot be opened, the task and item are cleared and the clear
              // runnable is posted to the handler instead of run inline.
              e.printStackTrace();
              trackInfoTask = null;
              infoItem = null;
              if (handler != null)
              {
                handler.post(new Radio102511ClearInfoRunnable(this, item));
              }
            }
          }
          else
          {
            FileInfoTask fileTask = new FileInfoTask(cb);
            trackInfoTask = fileTask;
            fileTask.execute(item.getUri());
          }
        }
      }
      else
      {
        if (handler != null)
        {
          handler.post(new TrackInfoErrorRunnable4(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only expandable playlists are refreshed here: an EXPANDED status re-runs expansion, SAVED
   * reloads with a 24-hour max age, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (expandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio102511_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The state is applied once and then cleared, so a later resume keeps the current scroll.
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    ignoreChanges = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list state, the pending info item, the dialog flag and fields, the spinner and menu
   * flags, and the status text, for onCreate and onRestoreInstanceState to read back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (infoItem != null)
    {
      outState.putParcelable("GettingTrackInfo", infoItem);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is saved only while the dialog is showing; otherwise the key is absent and
    // onCreate restores 0.
    if (showingTrackInfo && trackInfoView != null)
    {
      View v = trackInfoView.findViewById(R.id.scrollview);
      if (v != null)
      {
        infoScrollY = v.getScrollY();
        outState.putInt(TRACK_INFO_SCROLL_Y_KEY, infoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", infoTitle);
    outState.putString("TrackInfoAlbum", infoAlbum);
    outState.putString("TrackInfoArtist", infoArtist);
    outState.putString("TrackInfoYear", infoYear);
    outState.putString("TrackInfoShoutcast", infoShoutcast);
    outState.putString("TrackInfoDescription", infoDescription);

    outState.putBoolean("StartProgressWhenActionReady", progressActive);
    outState.putBoolean("NeedRefreshAction", needRefresh);
    outState.putBoolean("PlaylistIsExpandable", expandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds to the audio service unless it is bound or already binding, and registers each of the
   * three receivers that is not registered yet. It then refreshes the playback UI, which does
   * nothing until a service is set and playing this playlist.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    MenuHelper.updateActionBar(getSupportActionBar(), themeId);

    // Read on every start, so a changed preference takes effect on return.
    playerType = PodcastPreferences.getDefaultPlayMode(this);

    if (!bound && !binding)
    {
      binding = true;
      Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Each null check keeps a receiver from being registered twice, since onStop nulls each one
    // after unregistering it.
    if (receiver == null)
    {
      // Listen for playback state, text, position, track and error broadcasts:
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      receiver = new Radio102511$AudioServiceReceiver(this);
      if (receiver != null)
      {
        registerReceiver(receiver, intentFilter);
      }
    }

    if (setRingtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio102511$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null)
      {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio102511$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    refreshPlaybackUi();
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    // The save is skipped while the manager is already saving or expanding, so no second request
    // is sent over one in progress.
    if (expandable && !Radio102511_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }

    if (loadTask != null)
    {
      loadTask.cancel(true);
      loadTask = null;
    }

    // Unbinding resets both flags so the next onStart binds afresh.
    if (bound)
    {
      unbindService(audioConnection);
      bound = false;
      binding = false;
    }

    if (receiver != null)
    {
      unregisterReceiver(receiver);
      receiver = null;
    }

    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // The cached view references are cleared so their lookups run again after a restart.
    trackTitleView = null;
    seekBar = null;

    // Both the shown spinner and any pending spinner request are dropped.
    hideRefreshIndicator();
    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService player = audioService;
  }

  /**
   * Treats the device as a phone when no telephony manager is available; otherwise any phone type
   * other than NONE counts as a phone radio.
   */
  private boolean isPhone()
  {
    boolean isPhone = true;
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null)
    {
      isPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return isPhone;
  }

  /**
   * Share text prefers the service's now-playing text when the service has a current track,
   * skipping the no_track placeholder, and appends the item's URI when it shows it. Without a
   * service track it describes the playlist's current item, and empty text falls back to
   * listening_to with the app title. Example: now-playing text Jazz with a shown URI gives the
   * listening_to text, a space, then the URI.
   */
  private Intent createShareIntent()
  {
    String texto = "";
    if (audioService != null && audioService.hasCurrentTrack())
    {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
      {
        texto = getString(R.string.listening_to, title);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.showsUri())
      {
        if (texto.length() > 0)
        {
          texto += " ";
        }
        texto += item.getUri();
      }
    }
    else
    {
      if (playlist != null && playlist.getCurrentIndex() != -1)
      {
        texto = describeItem(playlist.getCurrentItem());
      }
    }
    if (texto.length() == 0)
    {
      texto = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, texto);
    return intent;
  }

  private void showRefreshIndicator()
  {
    // Before the menu exists refreshItem is null, so only set the flag; the progress view is shown when the menu is created.
    if (refreshItem != null)
    {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      // The request has been applied, so the pending flag is cleared.
      progressActive = false;
    }
    else
    {
      progressActive = true;
    }
  }

  /**
   * Also clears any pending request, so onCreateOptionsMenu will not show the spinner later.
   */
  final void hideRefreshIndicator()
  {
    if (refreshItem != null)
    {
      refreshItem.setActionView(null);
    }
    progressActive = false;
  }

  /**
   * Copies title, time and buttons from the service, but only while it plays this playlist. The
   * title is rewritten only when no title view is cached, as after onStop or playTrack cleared it.
   * A position of -1 shows 0:00, and while the service is playing the progress updater is posted
   * one second ahead.
   */
  final void refreshPlaybackUi()
  {
    if (audioService != null && isPlayingThisPlaylist())
    {
      if (audioService.hasCurrentTrack())
      {
        if (trackTitleView == null)
        {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int pos = audioService.getPosition();
        if (pos != -1)
        {
          setTimeText(TimeFormatter.format(pos));
        }
        else
        {
          setTimeText("0:00");
        }

        if (audioService.isPlaying())
        {
          if (timeView != null)
          {
            timeView.postDelayed(progressUpdater, 1000);
          }
        }
      }
      else
      {
        setTimeText("0:00");
      }
      setPlayingUi(audioService.isPlaying());
    }
  }

  /**
   * The playlist reaches the manager through its static current-playlist slot, set before the SAVE
   * intent starts, because the intent carries only the file name.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.action.SAVE", null, this, Radio102511_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102511_playlist.json");
    Radio102511_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
}
