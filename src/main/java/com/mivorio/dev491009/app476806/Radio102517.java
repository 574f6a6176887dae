/*
 * Activity that lists a radio playlist and drives playback through AudioService, AudioCacheService
 * and the playlist manager service. The playlist is either built at once from resource arrays in
 * onCreate or requested from the manager (load, expand, save). The manager's answers come back as
 * broadcasts to Radio102517$PlaylistManagerReceiver, which replaces the playlist field and calls
 * updateListAdapter. Playback commands go out as service intents, and the bound AudioService
 * reports back through Radio102517$AudioServiceReceiver, which calls the package-private UI
 * helpers here. onStart binds and registers, onStop undoes both, and onPause saves the list scroll
 * position that updateListAdapter restores.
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

public class Radio102517 extends SherlockListActivity implements View.OnClickListener
{
   // =====================public static fields, constants and static methods==========================

   private static ThemeHelper resourceLookup = new ThemeHelper();
   private static boolean sFirstLaunch = true; // statics persist for lifetime of process
   /**
    * Bundle keys: onSaveInstanceState writes each of these and onCreate reads them back, except
    * the list selection, which onRestoreInstanceState reads.
    */
   static private final String STATE_LIST_SELECTION = "listState";
   static private final String STATE_TRACK_INFO = "GettingTrackInfo";
   static private final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
   static private final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
   static private final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
   static private final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
   static private final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
   static private final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
   static private final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
   static private final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
   static private final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
   static private final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
   static private final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
   static private final String STATE_STATUS_TEXT = "StatusText";
   /**
    * File name the manager service uses when loading, expanding and saving this activity's
    * playlist.
    */
   static private final String PLAYLIST_FILENAME = "Radio102517_playlist.json";
   /**
    * Maximum playlist age passed to the manager's load action, 24 × 60 × 60 × 1000 = 86,400,000
    * ms; onCreate passes 0 instead when track info is being restored.
    */
   static private final long ONE_DAY_MILLIS = 86400000L;
   /**
    * Delay in milliseconds before the single post of progressUpdater in updateNowPlayingUi.
    */
   static private final long PROGRESS_UPDATE_RATE = 1000L;
   /**
    * Dialog ids for showDialog; onCreateDialog also handles id 0, so these must stay distinct from
    * it and from each other.
    */
   static private final int TRACK_INFO_DIALOG = 2;
   static private final int FETCH_TRACK_INFO_DIALOG = 3;
   /*package*/ static final PlaylistMode DEFAULT_PLAYLIST_MODE = PlaylistMode.SEQUENTIAL;
   // =====================Fields, constants and methods specific to this instance=====================
   private boolean startProgressWhenReady;
   /**
    * Set from Playlist.isExpandable in onCreate and saved across recreation; onRestart reloads and
    * onStop saves through the manager only when it is true.
    */
   private boolean playlistExpandable;
   /**
    * When set, the next updateListAdapter call that has both a playlist and a service may start
    * track 0 and then clears the flag; onCreate resets it to false.
    */
   boolean playlistNeedsReload;
   /**
    * These three flags gate both the ringtone, notification and alarm entries added in
    * onCreateContextMenu and the actions taken on them in onContextItemSelected.
    */
   private boolean alarmEnabled;
   private boolean notificationEnabled;
   private boolean ringtoneEnabled;
   /**
    * Decides in onCreateOptionsMenu whether the refresh item is kept; onCreate sets it when the
    * playlist is found expandable.
    */
   private boolean needRefreshAction;

   /**
    * The kept refresh item, or null when it was removed or the menu isn't built yet;
    * showRefreshProgress and hideRefreshProgress swap its action view.
    */
   private MenuItem refreshMenuItem;

   int playlistPosition = -1; // -1 until looked up in onCreate
   /**
    * Last text given to setTrackTitle, kept even when the title view is missing; it is saved
    * across recreation and compared with the no_track text by the receivers.
    */
   String statusText;

   private Radio102517$AudioServiceReceiver audioServiceReceiver;
   /**
    * Used for both binds, in onStart and in playTrack, and for the unbind in onStop.
    */
   private ServiceConnection audioServiceConnection = new Radio102517AudioServiceConnection(this);
   private Radio102517$SetRingtoneReceiver ringtoneReceiver;
   /**
    * Item whose details the fetch dialog loads; set from the context menu or restored from the
    * bundle, and cleared when an asset cannot be opened or the activity is destroyed.
    */
   AudioItem trackInfoItem;
   /**
    * Inflated once in onCreateDialog for the track info dialog and filled each time it is shown,
    * in onPrepareDialog.
    */
   private View trackInfoView;
   boolean showingTrackInfo;
   /**
    * Scroll offset of the track info text; onSaveInstanceState captures it only while that dialog
    * shows, and it is reapplied after the description is set.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   private Radio102517$PlaylistManagerReceiver playlistManagerReceiver;

   /**
    * Cancelled and dropped in onStop.
    */
   private CacheSyncTask12 backgroundTask;
   /**
    * The running track info loader, replaced on each showing of the fetch dialog and cancelled in
    * onDestroy.
    */
   TrackInfoTask trackInfoLoader;

   /**
    * The activity's own playlist; the manager receiver replaces it, and comparing it with the
    * service's playlist decides whether broadcasts and controls apply.
    */
   Playlist playlist;
   PlaylistLoader playlistLoader;
   /**
    * Bound audio service, null until the connection sets it and again after onDestroy; most
    * methods check it before use.
    */
   AudioService audioService;
   /**
    * When null, the download and delete actions fall back to starting AudioCacheService with an
    * intent.
    */
   AudioCacheService audioCacheService;
   /**
    * Found lazily in resetProgress and dropped in onStop, so it is looked up again after a
    * restart.
    */
   SeekBar seekBar;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   TextView timeCurrentView;
   /**
    * Dropped in playTrack and onStop; updateNowPlayingUi sets the title only while this is null,
    * and setTrackTitle then finds the view again.
    */
   private TextView trackTitleView;
   private ImageView albumArtView;

   /**
    * Reset from PodcastPreferences on every onStart.
    */
   PlayerType sourceType = PlayerType.STREAM;

   /**
    * One Toast reused by showToast, so quick successive messages replace each other rather than
    * queue.
    */
   private Toast toast = null;
   /**
    * Added to list and menu positions to turn them into playlist indexes.
    */
   private int listOffset;
   /**
    * List view state from the saved bundle, applied once in onResume and then cleared.
    */
   private Parcelable listState;

   boolean serviceBound;
   /**
    * Together with bindRequested this keeps onStart and playTrack from binding twice; onStop
    * clears both after unbinding.
    */
   boolean audioBound = false;
   /**
    * Flips on each run of the progress ticker while paused, so the elapsed time blinks.
    */
   boolean blinkVisible;
   private boolean bindRequested = false;
   /**
    * Controls whether the context menu offers sharing; shareHistoryEnabled separately decides
    * between a ShareActionProvider on the share item and removing that item.
    */
   private boolean shareEnabled = true;
   private boolean shareHistoryEnabled = false;
   boolean pendingRestart = false;

   /**
    * Posts the reset and error tasks from onPrepareDialog so they run after dialog preparation
    * returns.
    */
   private final Handler handler = new Handler();
   private int displayRotation = -1;

   /**
    * True between onRetainNonConfigurationInstance and the next onPause.
    */
   private boolean retainingConfig = false;

   private ServiceConnection cacheServiceConnection = new Radio102517CacheServiceConnection(this);

   /**
    * Posted once on the time view by updateNowPlayingUi, PROGRESS_UPDATE_RATE ms later, while the
    * service is playing.
    */
   Runnable progressUpdater = new Radio102517ProgressRunnable(this);
   /**
    * Ticker around the blink runnable; startProgressTicker and stopProgressTicker start and stop
    * it as the receivers report state changes.
    */
   ProgressTicker updateHelper = new ProgressTicker(new Radio102517BlinkRunnable(this));

   /**
    * Builds the share line for an item: the title, then a parenthesised list of album, year and
    * artist with empty parts skipped, then the URI when the item shows it, all wrapped in the
    * listening_to string. Title "Song", no album, year "1999" and artist "X" give "Song (1999,
    * X)". With no title the URI alone is used, and with neither the string is formatted with empty
    * text.
    */
   private String buildTrackText(AudioItem item) {
      String trackText = "";

      if (item != null) {
         trackText = item.getTitle();

         if (trackText != null && trackText.length() > 0) {
            String albumText = item.getAlbum();
            String yearText = item.getYear();
            String genreText = item.getArtist();

            boolean hasAlbum = albumText != null && albumText.length() > 0;
            boolean hasYear = yearText != null && yearText.length() > 0;
            boolean hasGenre = genreText != null && genreText.length() > 0;

            if (hasAlbum || hasYear || hasGenre) {
               trackText += " (";

               if (hasAlbum) {
                  trackText += albumText;

                  if (hasYear) {
                     trackText += ", " + yearText;
                  }

                  if (hasGenre) {
                     trackText += ", " + genreText;
                  }
               } else if (hasYear) {
                  trackText += yearText;

                  if (hasGenre) {
                     trackText += ", " + genreText;
                  }
               } else if (hasGenre) {
                  trackText += genreText;
               }

               trackText += ")";
            }

            // The URI goes after a space, even when no parenthesised part was added.
            if (item.showsUri()) {
               if (trackText.length() > 0) {
                  trackText += " ";
               }

               trackText += item.getUri();
            }
         } else {
            String trackName = item.getUri();

            if (trackName != null && trackName.length() > 0) {
               trackText = item.getUri();
            } else {
               trackText = "";
            }
         }
      }

      // A null item also reaches this line, so it yields the listening_to string with empty text.
      return getString(R.string.listening_to, trackText);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // The tracker hears about the back press before super, which may finish the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
    * track is not a live stream and the device can use the sound type, and shows a specific toast
    * at the first check that fails. On success SetRingtoneService is started with the item, the
    * playlist folder and the type, and its result comes back as a broadcast to the ringtone
    * receiver.
    */
   private void setAsRingtone(int position, int type)
   {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         Playlist playlist = this.playlist;

         if (playlist != null) {
            AudioItem audioItem = null;

            if (playlist.isValidIndex(position)) {
               audioItem = playlist.getItem(position);
            }

            if (audioItem != null) {
               PlayerType streamType = audioItem.getType();

               if (!streamType.isLiveStream()) {
                  // Only a ringtone needs a phone radio; notification and alarm sounds are allowed
                  // on devices without one.
                  if (hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE) {
                     Intent setter = new Intent(this, SetRingtoneService.class);
                     setter.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", (Parcelable) audioItem);
                     setter.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     setter.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(setter);
                  } else {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
               } else {
                  // getRingtoneTypeName throws for unknown types, but the callers only pass the
                  // three RingtoneManager types it handles.
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the manager service for the saved playlist no older than maxAge; the outcome arrives as
    * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, not as a return value.
    */
   private void loadPlaylist(long maxAge)
   {
      Intent load = new Intent("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.action.LOAD", null, this, Radio102517_PlaylistManager.class);
      load.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      load.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(load);
   }

   /**
    * Binds the playlist to the list: it creates the PlaylistAdapter on first use, otherwise swaps
    * the playlist into the existing adapter, then restores the scroll position that
    * savePlaybackState stored. It does nothing without a list view.
    */
   void updateListAdapter(ListView lv)
   {
      if (lv != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102517));
         } else {
            // The cast relies on the adapter being the PlaylistAdapter set above, the only kind
            // this class installs.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         final SharedPreferences p = getPreferences(MODE_PRIVATE);

         if (p != null) {
            final int index = p.getInt("listIndex", 0);
            final int top = p.getInt("listTop", 0);

            // Defaults of 0 and 0 put the first row at the top; a saved index 5 with top -20 shows
            // row 5 scrolled 20 pixels up.
            getListView().setSelectionFromTop(index, top);
         }

         if (playlistNeedsReload && playlist != null && audioService != null) {
            boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());

            // Playback starts only when the service is idle or busy with another playlist; a
            // service already on this playlist is left alone. The flag is cleared either way, so
            // this runs once per request.
            if (audioService.isIdle() || (audioService.isActive() && !playlistIsCurrent)) {
               playTrack(0);
            }

            playlistNeedsReload = false;
         }
      }
   }

   /**
    * Applies the mode to both the activity's playlist and the service's playlist so they stay in
    * step, and stores its name under PLAYLIST_MODE; commit writes synchronously. A null or empty
    * message skips the toast, and the options menu uses that to stay silent.
    */
   private void setPlaylistMode(PlaylistMode mode, String toastMessage)
   {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }

      Playlist serviceMasterPlaylist = audioService != null ? audioService.getPlaylist() : null;

      if (serviceMasterPlaylist != null) {
         serviceMasterPlaylist.setPlaylistMode(mode);
      }

      SharedPreferences config = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);

      if (config != null) {
         SharedPreferences.Editor edit = config.edit();

         if (edit != null) {
            edit.putString("PLAYLIST_MODE", mode.name());
            edit.commit();
         }
      }

      if (toastMessage != null && toastMessage.length() > 0) {
         showToast(toastMessage);
      }
   }

   /**
    * Same pattern for repeat mode, which is set through the service itself rather than its
    * playlist and stored under REPEAT_MODE.
    */
   private void setRepeatMode(RepeatMode mode, String toastMessage) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }

      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      SharedPreferences config = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);

      if (config != null) {
         SharedPreferences.Editor edit = config.edit();

         if (edit != null) {
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
         }
      }

      if (toastMessage != null && toastMessage.length() > 0) {
         showToast(toastMessage);
      }
   }

   /**
    * Creates the single toast lazily with empty text and sets new text on it for each message.
    */
   private void showToast(String toastMessage) {
      if (toastMessage != null && toastMessage.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (toast != null) {
            toast.setText(toastMessage);
            toast.show();
         }
      }
   }

   /**
    * Shows exactly one of the play and pause buttons, looking each one up lazily.
    */
   void updatePlayPauseButtons(boolean isPlaying)
   {
      // A playing state only counts when the service is on this playlist, so playback of another
      // list shows the play button.
      isPlaying = isPlaying && isPlayingThisPlaylist();

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null) {
         playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (pauseButton != null) {
         pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }

   // true when the cache service holds a downloaded file for this uri
   boolean isTrackCached(String uri)
   {
      // The checks run first, so getFilePath is only reached with a bound cache service and a
      // non-empty uri.
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   // carries the service's current track and state over into a newly loaded playlist
   void syncWithServicePlaylist(Playlist newPlaylist)
   {
      // Nothing happens without a service or a new list; otherwise the service adopts the new list
      // at the end unless the early return below fires.
      if (audioService != null && newPlaylist != null) {
         Playlist masterPlaylist = audioService.getPlaylist();

         if (masterPlaylist != null) {
            Playlist.checkState();

            // The same instance needs no index matching, only the state copy below.
            if (masterPlaylist != newPlaylist) {
               // A list that does not match the service's own is never handed to the service.
               if (!masterPlaylist.matches(newPlaylist)) {
                  return;
               }

               // The service's track index is trusted only if it still points at the service's
               // current item; otherwise that item is looked up in the new list by equality, then
               // by URI, and a missing item gives -1. For example, a master index 2 pointing at a
               // different item, with the item found at 4 by URI, sets the new list to 4.
               int masterTrack = masterPlaylist.getCurrentIndex();

               if (masterTrack == -1 || !AudioItem.isSame(masterPlaylist.getItem(masterTrack),
                     audioService.getCurrentItem())) {
                  AudioItem audioItem = audioService.getCurrentItem();

                  if (audioItem != null) {
                     masterTrack = newPlaylist.indexOf(audioItem);

                     if (masterTrack == -1) {
                        masterTrack = newPlaylist.indexOfUri(audioItem.getUri());
                     }
                  } else {
                     masterTrack = -1;
                  }
               }

               // An index of -1 or one out of range leaves the new list's own current index
               // untouched.
               if (newPlaylist.isValidIndex(masterTrack)) {
                  newPlaylist.setCurrentIndex(masterTrack);
               }
            }

            newPlaylist.setPlaybackState(audioService.getState());
         }

         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Needs the time view; without it the ticker is not started. It also forces the elapsed time
    * visible.
    */
   void startProgressTicker()
   {
      if (updateHelper != null && timeCurrentView != null) {
         updateHelper.start();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void stopProgressTicker()
   {
      if (updateHelper != null) {
         updateHelper.stop();
      }
   }

   /**
    * Zeroes the seek bar, looking it up if needed, and resets the time text.
    */
   void resetProgress()
   {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      if (seekBar != null) {
         seekBar.setProgress(0);
      }

      setTimeText("0:00");
   }

   /**
    * Looks the time view up lazily; with no such view the text is dropped.
    */
   void setTimeText(String timeStr)
   {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }

      if (timeCurrentView != null) {
         timeCurrentView.setText(timeStr);
      }
   }

   /**
    * Requires the list adapter to be set, because the item is read from it. Makes i the current
    * track, hands the playlist to the service, turns auto resume off and starts the service's play
    * action with TRACK_INDEX = i.
    */
   void playTrack(int i)
   {
      if (playlist != null) {
         playlist.setCurrentIndex(i);
      }

      AudioItem track = (AudioItem) getListAdapter().getItem(i);

      if (track != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoResume(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", i);
         startService(intent);
         // Dropping the cached title view makes updateNowPlayingUi set the title again from the
         // service.
         trackTitleView = null;

         // Without a bound service the same play intent is used to bind, and the UI is refreshed
         // once the connection reports; a bound service gets the UI refreshed now.
         if (!audioBound) {
            bindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateNowPlayingUi();
         }
      }
   }

   /**
    * statusText is recorded before the view lookup, so the text survives even when no title view
    * exists yet.
    */
   void setTrackTitle(String title)
   {
      statusText = title;

      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }

      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   /**
    * Maps the three RingtoneManager types to their display names; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type) {
      String msg = "";

      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            msg = getString(R.string.ringtone);
            break;

         case RingtoneManager.TYPE_NOTIFICATION:
            msg = getString(R.string.notification_sound);
            break;

         case RingtoneManager.TYPE_ALARM:
            msg = getString(R.string.alarm_sound);
            break;

         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }

      return msg;
   }

   /**
    * Item id -1 marks a sub menu and goes to super. Other items carry the list position as their
    * id, set in onCreateContextMenu, and a group id naming the action; each handled group returns
    * true, and unknown groups go straight to super.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean result;

      switch (item.getItemId()) {
         case -1: // sub menu
            result = super.onContextItemSelected(item);

            break;

         default:
            // List position plus listOffset gives the playlist index; position 3 with offset 0 is
            // track 3.
            int index = listOffset + item.getItemId();

            switch (item.getGroupId()) {
               case 1: // ringtone
                  if (ringtoneEnabled) {
                     setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                  }

                  break;

               case 2: // notification sound
                  if (notificationEnabled) {
                     setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                  }

                  break;

               case 3: // alarm noise
                  if (alarmEnabled) {
                     setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                  }

                  break;

               case 4: // share
                  if (shareEnabled) {
                     Intent shareIntent = null;
                     String trackName;

                     if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                           trackName = buildTrackText(audioItem);

                           // An empty built text falls back to the station title from MenuHelper.
                           if (trackName.length() == 0) {
                              trackName = getString(R.string.listening_to, MenuHelper.getTitle(this, playlistPosition));
                           }

                           shareIntent = new Intent(Intent.ACTION_SEND);
                           shareIntent.setType("text/plain");
                           shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
                        } else {
                           Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                     } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                     }

                     if (shareIntent != null) {
                        startActivity(shareIntent);
                     }
                  }

                  break;

               case 6: // track info
                  if (playlist != null) {
                     AudioItem audioItem = playlist.getItem(index);

                     if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        trackInfoItem = audioItem;
                        // Only records the item; onPrepareDialog for this dialog starts the
                        // matching loader.
                        showDialog(FETCH_TRACK_INFO_DIALOG);
                     }
                  }

                  break;

               case 11: // download and play now
                  if (playlist != null) {
                     final AudioItem podcastItem = playlist.getItem(index);

                     // Only downloadable items that are not live streams can be cached.
                     if (podcastItem != null && podcastItem.isDownloadable() && !podcastItem.getType().isLiveStream()) {
                        // The bound cache service is called directly; otherwise the service is
                        // started with a DOWNLOAD intent carrying the same autoplay choice, true
                        // here and false for a plain download.
                        if (audioCacheService != null) {
                           audioCacheService.download(podcastItem.getUri(), false, true);
                        } else {
                           Intent download = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           download.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", podcastItem.getUri());
                           download.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                           startService(download);
                        }
                     }
                  }

                  break;

               case 12: // download
                  if (playlist != null) {
                     final AudioItem podcastItem = playlist.getItem(index);

                     if (podcastItem != null && podcastItem.isDownloadable() && !podcastItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(podcastItem.getUri(), false, false);
                        } else {
                           Intent download = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           download.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", podcastItem.getUri());
                           download.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                           startService(download);
                        }
                     }
                  }

                  break;

               case 13: // cancel download
                  // Cancelling needs the bound cache service; there is no intent fallback.
                  if (playlist != null && audioCacheService != null) {
                     AudioItem podcastItem = playlist.getItem(index);
                     if (podcastItem != null) {
                        audioCacheService.cancelDownload(podcastItem.getUri());
                     }
                  }

                  break;

               case 14: // play now
                  playTrack(index);

                  break;

               case 15:
                  playTrack(index);

                  break;

               case 16: // pause
                  // Pause and stop only act on the track the service is currently playing from
                  // this playlist.
                  if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                     audioService.refresh();
                     audioService.setAutoResume(false);
                     Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(pause);
                  }

                  break;

               case 17: // stop
                  if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                     audioService.refresh();
                     audioService.setAutoResume(false);
                     Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(stop);
                  }

                  break;

               case 18: // restart
                  if (audioService != null && playlist != null) {
                     boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                     boolean updateRequired = false;

                     // The service position is reset only for the current track, while the cached
                     // progress is zeroed for any track; either change redraws the list.
                     if (isCurrent) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        updateRequired = true;
                     }

                     if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        updateRequired = true;
                     }

                     if (updateRequired) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                           adapter.notifyDataSetChanged();
                        }
                     }
                  }

                  break;

               case 19: // clear cached podcast
                  if (playlist != null) {
                     final AudioItem podcastItem = playlist.getItem(index);

                     if (podcastItem != null) {
                        // Deletes the cached file directly, or through a DELETE intent when the
                        // cache service isn't bound.
                        if (audioCacheService != null) {
                           audioCacheService.deleteCached(podcastItem.getUri());
                        } else {
                           Intent delete = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                                 null, getApplicationContext(), AudioCacheService.class);
                           delete.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", podcastItem.getUri());
                           startService(delete);
                        }
                     } // END if podcastItem not null
                  } // END if playlist not null

                  break;

               default:
                  return super.onContextItemSelected(item);

            } // END item group selector

            result = true;

            break;

      } // END item id selector

      return result;
   }

   /**
    * Handles the control buttons: play, pause and stop go to the service as intents, while
    * previous and next move the playlist's own cursor instead when the service is not playing this
    * list.
    */
   @Override
   public void onClick(View v)
   {
      if (v != null) {
         int id = v.getId();

         if (id == R.id.play) {
            if (audioService != null) {
               // The service is given this playlist before play, so tapping play switches it to
               // this list; the index falls back to 0 without a playlist.
               audioService.setPlaylist(playlist);
               audioService.refresh();

               Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               playIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
               startService(playIntent);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(pauseIntent);
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }
         } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
               Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(prevIntent);
            } else {
               // Only the highlighted track moves, without playback; redrawing the adapter shows
               // the new current row.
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
         } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(nextIntent);
            } else {
               if (playlist != null) {
                  playlist.moveToNext(AdvanceReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();

                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Toggle: any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the current mode
            // reads as OFF, so the first tap sets ONE_TRACK.
            RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

            switch (repeatMode) {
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
    * Builds the screen and restores saved track info and status. It then either builds the static
    * playlist at once or asks the manager for an expandable one, in which case the list fills when
    * the manager's broadcast arrives.
    */
   @Override
   public void onCreate(Bundle savedInstance)
   {
      super.onCreate(savedInstance);

      setContentView(R.layout.audio_list);

      // inflate the radio controls into the stub
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(View.NO_ID); // NO_ID means we won't be able to do findViewById later on the stub
         View inflated = stub.inflate();

         // A failed inflation hides the stub so no empty controls area remains.
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         } else {
            // set the color for the title text in the now playing area
            TextView title = (TextView) inflated.findViewById(R.id.track_title);

            if (title != null) {
               try {
                  // An unparseable colour is ignored, leaving the layout's own title colour.
                  title.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException ex) {
                  // do nothing
               }
            }
         }
      }

      // find the play button and set up its click listener
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null) {
         playButton.setOnClickListener(this);
      }

      // find the pause button and set up its click listener
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }

      // find the stop button and set up its click listener
      if (stopButton == null) {
         stopButton = (ImageButton)findViewById(R.id.stop);
      }

      if (stopButton != null) {
         stopButton.setOnClickListener(this);
      }

      // Looked up only once, while still at its initial -1.
      if (playlistPosition == -1) {
         playlistPosition = MenuHelper.getThemeId(this);
      }

      // set the icon in the action bar
      final ActionBar ab = getSupportActionBar();

      if (ab != null) {
         MenuHelper.setupActionBar(ab, false, resourceLookup.getResourceId(this, "button_grid"));
         MenuHelper.applyTheme(this, ab, playlistPosition);
      }

      // add this activity's list view to the context menu
      ListView l = getListView();
      // Registration makes long presses build the menu in onCreateContextMenu.
      registerForContextMenu(l);

      // set the background frosting color
      View v = findViewById(R.id.background_frosting);

      if (v != null) {
         v.setBackgroundColor(0x7f333333);
      }

      boolean needTrackInfo = false;

      if (savedInstance != null) {
         showingTrackInfo = savedInstance.getBoolean(STATE_SHOWING_TRACK_INFO);
         trackInfoItem = savedInstance.getParcelable(STATE_TRACK_INFO); // ok if trackInfoItem gets set to null
         // Track info is needed again when an item was being fetched or the info dialog was
         // showing.
         needTrackInfo = trackInfoItem != null || showingTrackInfo;
         trackInfoTitle = savedInstance.getString(STATE_TRACK_INFO_TITLE);
         trackInfoAlbum = savedInstance.getString(STATE_TRACK_INFO_ALBUM);
         trackInfoArtist = savedInstance.getString(STATE_TRACK_INFO_ARTIST);
         trackInfoYear = savedInstance.getString(STATE_TRACK_INFO_YEAR);
         trackInfoShoutcast = savedInstance.getString(STATE_TRACK_INFO_SHOUTCAST);
         trackInfoDescription = savedInstance.getString(STATE_TRACK_INFO_DESCRIPTION);
         trackInfoScrollY = savedInstance.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
         statusText = savedInstance.getString(STATE_STATUS_TEXT);

         // The title view is filled at once from the saved text.
         if (statusText != null) {
            setTrackTitle(statusText);
         }

         startProgressWhenReady = savedInstance.getBoolean(STATE_START_PROGRESS_WHEN_READY);
         needRefreshAction = savedInstance.getBoolean(STATE_NEED_REFRESH_ACTION);
         playlistExpandable = savedInstance.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
      }

      playlistNeedsReload = false;

      // When the manager is idle, an expandable playlist is requested through loadPlaylist, with
      // maxAge 0 when track info must be restored and one day otherwise. A fixed playlist is
      // instead built from the resource arrays with repeat off and shown immediately.
      if (!Radio102517_PlaylistManager.isWorking(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio102517_track_types, R.array.Radio102517_track_files);

         if (playlistExpandable) {
            needRefreshAction = true;
            loadPlaylist(showingTrackInfo || needTrackInfo ? 0l : ONE_DAY_MILLIS);
         } else {
            // Load the static playlist
            playlist = new PlaylistExpander(this)
                  .setName("Radio102517/radio_playlist_476806_491009_102517")
                  .setTracks(this, R.array.Radio102517_track_files, R.array.Radio102517_track_titles,
                        R.array.Radio102517_track_descriptions, R.array.Radio102517_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName())
                  .build();
            updateListAdapter(l);
         }
      } else {
         // The manager is already busy, and its result will arrive by broadcast; a fresh start
         // recomputes both flags, and a running refresh shows the spinner.
         if (savedInstance == null) {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio102517_track_types,
                                                              R.array.Radio102517_track_files);
         }

         boolean refreshing = Radio102517_PlaylistManager.isRefreshing(this);

         if (refreshing) {
            showRefreshProgress();
         }
      }

      // Volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityTracker.onCreate(this);
      ServiceHelper.init(this);
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();

      if (display != null) {
         // Rotation read at creation; it stays -1 when no display is available.
         displayRotation = display.getRotation();
      }
   }

   /**
    * Adds entries only for a valid playlist index. Each entry's id is the raw list position, and
    * its group is the action number onContextItemSelected switches on: 6 info, 1 ringtone, 2
    * notification, 3 alarm, 4 share.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int index = listOffset + info.position;

      Playlist playlist = this.playlist;

      if (playlist != null && playlist.isValidIndex(index)) {
         AudioItem item = playlist.getItem(index);

         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, Menu.NONE,
                  R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
         if (ringtoneEnabled && hasPhoneRadio()) {
            menu.add(1, info.position, Menu.NONE,
                  R.string.audio_context_menu_ringtone);
         }

         if (notificationEnabled) {
            menu.add(2, info.position, Menu.NONE,
                  R.string.audio_context_menu_notification_sound);
         }

         if (alarmEnabled) {
            menu.add(3, info.position, Menu.NONE,
                  R.string.audio_context_menu_alarm_sound);
         }

         if (shareEnabled) {
            menu.add(4, info.position, Menu.NONE,
                  R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Cancels any running track info loader and releases the item, service and album art references
    * after super.onDestroy.
    */
   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      AudioService service = audioService;

      if (trackInfoLoader != null) {
         trackInfoLoader.cancel(true);
         trackInfoLoader = null;
      }

      trackInfoItem = null;
      audioService = null;

      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      // Maps the tapped row to a playlist index and plays it; negative indexes are ignored.
      int trackIndex = position + listOffset;

      if (trackIndex >= 0) {
         playTrack(trackIndex);
      }

      super.onListItemClick(l, v, position, id);
   }

   @Override
   protected void onPause()
   {
      ActivityTracker.onPause(this);
      super.onPause();

      // Saves the list scroll position and playback state on every pause; updateListAdapter later
      // restores the scroll position.
      savePlaybackState();
      retainingConfig = false;
   }

   /**
    * Fills the track info dialog from the trackInfo fields, or starts a loader for the fetch
    * spinner.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      switch (id) {
         case TRACK_INFO_DIALOG:
            // Each section's heading, divider and text are shown only when its field is non-empty
            // and hidden otherwise; a missing title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
               TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);

               if (tv != null) {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     tv.setText(trackInfoTitle);
                  } else {
                     tv.setText(getString(R.string.track_has_no_title));
                  }
               }

               View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = trackInfoView.findViewById(R.id.artist_line);
               tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                  if (artistHeading != null)    artistHeading.setVisibility(View.VISIBLE);
                  if (artistLine != null)       artistLine.setVisibility(View.VISIBLE);

                  if (tv != null) {
                     tv.setText(trackInfoArtist);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (artistHeading != null)    artistHeading.setVisibility(View.GONE);
                  if (artistLine != null)       artistLine.setVisibility(View.GONE);
                  if (tv != null)               tv.setVisibility(View.GONE);
               }

               View albumHeading = trackInfoView.findViewById(R.id.album_heading);
               View albumLine = trackInfoView.findViewById(R.id.album_line);
               tv = (TextView) trackInfoView.findViewById(R.id.album_text);

               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                  if (albumHeading != null)     albumHeading.setVisibility(View.VISIBLE);
                  if (albumLine != null)        albumLine.setVisibility(View.VISIBLE);

                  if (tv != null) {
                     tv.setText(trackInfoAlbum);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (albumHeading != null)     albumHeading.setVisibility(View.GONE);
                  if (albumLine != null)        albumLine.setVisibility(View.GONE);
                  if (tv != null)               tv.setVisibility(View.GONE);
               }

               View yearHeading = trackInfoView.findViewById(R.id.year_heading);
               View yearLine = trackInfoView.findViewById(R.id.year_line);
               tv = (TextView) trackInfoView.findViewById(R.id.year_text);

               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                  if (yearHeading != null)      yearHeading.setVisibility(View.VISIBLE);
                  if (yearLine != null)         yearLine.setVisibility(View.VISIBLE);

                  if (tv != null) {
                     tv.setText(trackInfoYear);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (yearHeading != null)      yearHeading.setVisibility(View.GONE);
                  if (yearLine != null)         yearLine.setVisibility(View.GONE);
                  if (tv != null)               tv.setVisibility(View.GONE);
               }

               View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
               tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                  if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                  if (shoutcastLine != null)    shoutcastLine.setVisibility(View.VISIBLE);

                  if (tv != null) {
                     tv.setText(trackInfoShoutcast);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                  if (shoutcastLine != null)    shoutcastLine.setVisibility(View.GONE);
                  if (tv != null)               tv.setVisibility(View.GONE);
               }

               View descHeading = trackInfoView.findViewById(R.id.description_heading);
               View descLine = trackInfoView.findViewById(R.id.description_line);
               tv = (TextView) trackInfoView.findViewById(R.id.description_text);

               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                  if (descHeading != null)      descHeading.setVisibility(View.VISIBLE);
                  if (descLine != null)         descLine.setVisibility(View.VISIBLE);

                  if (tv != null) {
                     tv.setText(trackInfoDescription);
                     tv.setVisibility(View.VISIBLE);

                     // scroll to saved offset after setting description text
                     ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                     if (scrollView != null) {
                        // Posted so the saved offset is applied after the new text has been laid
                        // out.
                        scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                     }
                  }
               } else {
                  if (descHeading != null)      descHeading.setVisibility(View.GONE);
                  if (descLine != null)         descLine.setVisibility(View.GONE);
                  if (tv != null)               tv.setVisibility(View.GONE);
               }
            }

            break;

         // Starts a new loader every time the spinner is shown. Live streams use RemoteInfoTask,
         // bundled assets an AssetFileDescriptor, and anything else the URI.
         case FETCH_TRACK_INFO_DIALOG: {
            AudioItem item = trackInfoItem;

            if (item != null) {
               // Live streams are queried remotely through RemoteInfoTask with the stream URI.
               if (item.getType().isLiveStream()) {
                  trackInfoItem = item;
                  Radio102517MetadataCallback streamListener = new Radio102517MetadataCallback(this, item);
                  RemoteInfoTask streamTask = new RemoteInfoTask(streamListener);
                  trackInfoLoader = streamTask;
                  streamTask.execute(new String[]{item.getUri()});
               } else {
                  trackInfoItem = item;
                  Radio102517MetadataCallbackAlt trackListener = new Radio102517MetadataCallbackAlt(this, item);

                  if (item.isAsset()) {
                     AssetInfoTask assetTask = new AssetInfoTask(trackListener);
                     trackInfoLoader = assetTask;

                     try {
                        String fileName = item.getUri();
                        // The folder comes from the playlist; while it is still loading the track
                        // is reported the same way as an asset that cannot be opened.
                        if (playlist == null) {
                           throw new IOException("Playlist not loaded");
                        }

                        String folder = playlist.getFolder();
                        // Folder "radio" and file "a.mp3" give "radio/a.mp3"; a null or empty
                        // folder uses the file name alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                     } catch (IOException ex) {
                        // On failure the loader and item are cleared, and a reset task for the
                        // item is posted rather than run inline.
                        ex.printStackTrace();
                        trackInfoLoader = null;
                        trackInfoItem = null;

                        if (handler != null) {
                           handler.post(new Radio102517TrackResetTask(this, item));
                        }
                     }
                  } else {
                     FileInfoTask uriTask = new FileInfoTask(trackListener);
                     trackInfoLoader = uriTask;
                     uriTask.execute(new String[]{item.getUri()});
                  }
               }
            } else if (handler != null) {
               // With no item to fetch, an error task is posted instead.
               handler.post(new Radio102517TrackInfoErrorTask(this));
            }

            break;
         }

         default:
            break;

      } // END switch
   }

   /**
    * Only expandable playlists react: a manager status of EXPANDED repeats the expansion, SAVED
    * reloads with a one-day limit, and any other status does nothing.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();

      if (playlistExpandable) {
         ActivityTracker.onRestart();

         switch (Radio102517_PlaylistManager.getStatus(this)) {
            case EXPANDED:
               expandPlaylist();

               break;

            case SAVED:
               loadPlaylist(ONE_DAY_MILLIS);

               break;

            default:
               break;

         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstance)
   {
      super.onRestoreInstanceState(savedInstance);
      // Kept until onResume applies it to the list view.
      listState = savedInstance.getParcelable(STATE_LIST_SELECTION);
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is being recreated for a configuration change; onPause clears the
      // mark.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      listState = getListView().onSaveInstanceState();
      outState.putParcelable(STATE_LIST_SELECTION, listState);

      if (trackInfoItem != null) {
         outState.putParcelable(STATE_TRACK_INFO, trackInfoItem);
      }

      outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

      // The scroll offset is captured only while the dialog shows; otherwise no key is written and
      // onCreate reads 0.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);

         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
         }
      }

      outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
      outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
      outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
      outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
      outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
      outState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
      outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
      outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      outState.putString(STATE_STATUS_TEXT, statusText);
   }

   /**
    * Binds the audio service once, registers the three receivers unless they are already
    * registered, then refreshes the now-playing area.
    */
   @Override
   protected void onStart()
   {
      super.onStart();

      ActivityTracker.onStart(this);

      // set/update the position indicator on the main action bar icon
      MenuHelper.updateActionBar(getSupportActionBar(), playlistPosition);

      sourceType = PodcastPreferences.getDefaultPlayMode(this);

      // bindRequested stops a second bind while the first is still pending.
      if (!audioBound && !bindRequested) {
         bindRequested = true;
         Intent i = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
         i.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
         bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null) {
         IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
         audioServiceFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioServiceFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
         audioServiceFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
         audioServiceFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
         // With the default category in the filter, broadcasts with no category or only the
         // default one are delivered.
         audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio102517$AudioServiceReceiver(this);

         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, audioServiceFilter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
         setRingtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
         setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio102517$SetRingtoneReceiver(this);

         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, setRingtoneFilter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistManagerFilter.addAction("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistManagerFilter.addAction("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistManagerFilter.addAction("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistManagerFilter.addAction("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.ERROR");
         playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio102517$PlaylistManagerReceiver(this);

         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, playlistManagerFilter);
         }
      }

      updateNowPlayingUi();
   }

   @Override
   protected void onStop()
   {
      super.onStop();

      // An expandable playlist is handed to the manager to save unless a save is already in
      // progress.
      if (playlistExpandable && !Radio102517_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }

      if (backgroundTask != null) {
         backgroundTask.cancel(true);
         backgroundTask = null;
      }

      // Unbinding clears both bind flags so the next onStart binds again.
      if (audioBound) {
         unbindService(audioServiceConnection);
         audioBound = false;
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

      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      // Cached views are dropped so they are looked up again after a restart, and the refresh
      // spinner is cleared.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();
      ActivityTracker.onStop(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      AudioService service = audioService;
   }

   /**
    * Id 0 comes from DialogFactory. The track info dialog keeps its inflated view in trackInfoView
    * for onPrepareDialog, and the fetch dialog is an indeterminate spinner whose cancel listener
    * is given the activity.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;

      switch(id) {

         case 0:
            dialog = DialogFactory.create(this);
            break;

         case TRACK_INFO_DIALOG: // track info dialog
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                     .setTitle(R.string.track_info_dialog_title)
                     .setView(trackInfoView)
                     .setPositiveButton(android.R.string.ok, new Radio102517ClickListener(this))
                     .setOnCancelListener(new Radio102517CancelListener(this))
                     .create();
            break;

         case FETCH_TRACK_INFO_DIALOG: // spinner while getting track info
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new Radio102517CancelTaskListener(this));
            break;

         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   /**
    * The share item gets a ShareActionProvider only when share history is enabled; otherwise it is
    * removed. The refresh item is kept only when needRefreshAction is set, and a spinner requested
    * before the menu existed is shown now.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      final MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareHistoryEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(createShareIntent());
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
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = true;

      switch (item.getItemId()) {
         case R.id.refresh:
            handled = true;

            // The scroll position is saved before the expansion replaces the list, so
            // updateListAdapter can restore it.
            savePlaybackState();

            expandPlaylist();

            break;

         case R.id.goto_current_track:
            Playlist playlist = this.playlist;

            if (playlist != null) {
               AudioService audioService = this.audioService;
            }

            handled = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            break;

         case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;

            break;

         case R.id.stop:
            handled = true;

            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }

            break;

         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);

            // Leaves handled false so MenuHelper and super still see the item.
            handled = false;

            break;

         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

            handled = false;

            break;

         case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists; otherwise they are passed
            // on.
            if (this.playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            } else {
               handled = false;
            }

            break;

         case R.id.repeat_mode_single:
            if (this.playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            } else {
               handled = false;
            }

            break;

         case R.id.repeat_mode_all:
            if (this.playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            } else {
               handled = false;
            }

            break;

         default:
            handled = false;

            break;
      }

      // MenuHelper and then super are only consulted while nothing has handled the item.
      handled = handled || MenuHelper.handleMenuItem(this, item);
      handled = handled || super.onOptionsItemSelected(item);
      return handled;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * True only when the service is bound and holds a playlist matching this activity's; the
    * receivers and controls use it to decide whether service state applies here.
    */
   final boolean isPlayingThisPlaylist() {
      return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
   }

   private boolean hasPhoneRadio()
   {
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

      // Without a TelephonyManager the device is treated as having a phone radio.
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Share text priority: the service's now-playing text, unless empty or the no_track text, plus
    * the URI when shown; else this playlist's current track via buildTrackText; else the station
    * title. For example, now-playing text "Song" with no URI gives the listening_to string for
    * "Song".
    */
   private Intent createShareIntent()
   {
      String trackName = "";

      if (audioService != null && audioService.hasCurrentTrack()) {
         trackName = audioService.getNowPlayingText();

         if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
            trackName = getString(R.string.listening_to, trackName);
         } else {
            trackName = "";
         }

         AudioItem item = audioService.getCurrentItem();

         if (item != null && item.showsUri()) {
            if (trackName.length() > 0)   trackName += " ";

            trackName += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1 ){
         trackName = buildTrackText(playlist.getCurrentItem());
      }

      if (trackName.length() == 0) {
         String stationName = MenuHelper.getTitle(this, playlistPosition);

         trackName = getString(R.string.listening_to, stationName);
      }

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);

      return shareIntent;
   }

   /**
    * Takes the mode from the activity's playlist, then from the service, and falls back to
    * SEQUENTIAL when neither exists.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;

      if (mode == null) {
         Playlist playlist = this.playlist;

         if (playlist != null) {
            mode = playlist.getPlaylistMode();
         } else {
            AudioService audioService = this.audioService;

            if (audioService != null) {
               mode = audioService.getPlaylistMode();
            } else {
               mode = PlaylistMode.SEQUENTIAL;
            }
         }
      }

      return mode;
   }

   /**
    * Builds a named playlist, with no tracks set here, using the current mode and repeat off. It
    * hands the playlist to the manager through its static slot and starts an EXPAND with the
    * resource array ids and SAVE_AFTER_EXPANDING. The spinner runs until the manager receiver
    * hides it on PLAYLIST_EXPANDED or on an expansion error.
    */
   final void expandPlaylist() {
      Intent expand = new Intent("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.action.EXPAND", null,
                                 getApplicationContext(), Radio102517_PlaylistManager.class);
      Playlist p = new PlaylistExpander(this)
            .setName("Radio102517/radio_playlist_476806_491009_102517")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

      if (p != null) {
         Radio102517_PlaylistManager.setPlaylist(p);
         expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102517_track_files);
         expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102517_track_titles);
         expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102517_track_descriptions);
         expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102517_track_types);
         expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expand);
         showRefreshProgress();
      } else {
         // If no playlist could be built, the user is told and the list is rebound to the existing
         // playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }

   /**
    * Updates only while the service is playing this playlist. Position -1 or no current track
    * shows 0:00, a playing service schedules one progressUpdater run after PROGRESS_UPDATE_RATE
    * ms, and the buttons follow isPlaying.
    */
   final void updateNowPlayingUi()
   {
      if (audioService != null && isPlayingThisPlaylist()) {
         if (audioService.hasCurrentTrack())   {
            // The title is set only when the cached view is null, which playTrack and onStop
            // arrange.
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }

            int currentPosition = audioService.getPosition();

            if (currentPosition != -1) {
               setTimeText(TimeFormatter.format(currentPosition));
            } else {
               setTimeText("0:00");
            }

            if (audioService.isPlaying()) {
               if (timeCurrentView != null) {
                  timeCurrentView.postDelayed(progressUpdater, PROGRESS_UPDATE_RATE);
               }
            }
         } else {
            setTimeText("0:00");
         }

         boolean isPlaying = audioService.isPlaying();
         updatePlayPauseButtons(isPlaying);
      }
   }

   /**
    * Before the options menu exists, the request is remembered in startProgressWhenReady and
    * onCreateOptionsMenu shows the spinner later; the flag is also saved across recreation.
    */
   private void showRefreshProgress()
   {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenReady = false;
      } else {
         startProgressWhenReady = true;
      }
   }

   /**
    * Clearing startProgressWhenReady also cancels a spinner that is still waiting for the menu.
    */
   final void hideRefreshProgress()
   {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }

      startProgressWhenReady = false;
   }

   /**
    * The playlist travels through the manager's static slot, so it is set before the SAVE intent
    * is started.
    */
   final void savePlaylist()
   {
      Intent savePlaylist = new Intent("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.action.SAVE", null, this, Radio102517_PlaylistManager.class);
      savePlaylist.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Radio102517_PlaylistManager.setPlaylist(playlist);
      startService(savePlaylist);
   }

   /**
    * Stores the first visible row and its pixel offset, for example row 5 with top -20, under
    * listIndex and listTop. When a playlist exists it also stores the playlist's player state name
    * and current index.
    */
   private void savePlaybackState()
   {
      int index = getListView().getFirstVisiblePosition();
      View firstItem = getListView().getChildAt(0);
      int top = firstItem == null ? 0 : firstItem.getTop();

      SharedPreferences p = getPreferences(MODE_PRIVATE);

      if (p != null) {
         SharedPreferences.Editor e = p.edit();

         if (e != null) {
            e.putInt("listIndex", index);
            e.putInt("listTop", top);

            Playlist playlist = this.playlist;

            if (playlist != null) {
               e.putString("playerState", playlist.getPlayerState().name());

               int currentTrack = playlist.getCurrentIndex();
               e.putInt("currentTrack", currentTrack);
            }

            e.commit();
         } // END not null edit
      } // END not null p
   }
}
