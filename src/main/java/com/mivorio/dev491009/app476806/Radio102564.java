/*
 * An Android list screen that shows a radio playlist built from resource arrays and controls
 * playback through a bound audio service. onStart binds the service and registers three receivers;
 * onStop saves the playlist, unbinds and unregisters them, so the receivers only act while the
 * screen is started. When the resource playlist is expandable it arrives through the playlist
 * manager service, which hands back its static current playlist via broadcasts; otherwise it is
 * built directly in onCreate. Transport buttons and menu items mostly start intents on the audio
 * service, while shuffle and repeat choices go both to the playlist objects and to shared
 * preferences. Scroll position, the current track and the dialog state survive in preferences or
 * in the instance bundle.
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

/**
 * Acts as click listener for the play, pause and stop buttons registered in onCreate. onClick
 * dispatches on the clicked view's id.
 */
public class Radio102564 extends SherlockListActivity implements View.OnClickListener
{
     private static boolean debugFlag = true;
    /**
     * A shared helper that onCreate uses to resolve the action bar's button_grid resource by name.
     */
    private static ThemeHelper buttonGridHelper = new ThemeHelper();

     /**
      * A cached title view. It is cleared after playTrack and in onStop, and updateNowPlaying
      * takes a null value as the cue to reload the title from the service.
      */
     private TextView trackTitleView;
     private ImageButton playButton;
     private ImageButton pauseButton;
     private ImageButton stopButton;
     /**
      * Package-visible so the service receiver can reach it. setElapsedText looks it up lazily,
      * and updateNowPlaying posts the position runnable on it.
      */
     TextView timeCurrentView;
     boolean serviceBound;
     boolean blinkVisible = false;
     private View trackInfoView;
     private boolean retainingConfig;
     /**
      * Decides whether the options menu keeps the refresh item. It is true only for an expandable
      * playlist and survives recreation through the instance bundle.
      */
     private boolean needRefreshAction;
     /**
      * Records a refresh that started before the refresh menu item existed, so onCreateOptionsMenu
      * can show the spinner once the item is created.
      */
     private boolean refreshInProgress;
     /**
      * Saved across recreation. onPrepareDialog fills the track info view only while this is true,
      * and in onCreate it forces a zero-age playlist load.
      */
     boolean showingTrackInfo;
     /**
      * Whether the resource playlist needs the manager to expand it. This decides whether onStop
      * saves the playlist and whether onRestart reloads it.
      */
     private boolean playlistExpandable;
     /**
      * The bound player service, or null when none is attached. Nearly every playback path checks
      * it and does nothing when it is null, and onDestroy clears it.
      */
     AudioService audioService;
     /**
      * Refreshed from the stored default play mode in each onStart.
      */
     PlayerType playbackStream = PlayerType.STREAM;
     private Toast toast = null;
     /**
      * Private and never assigned, so it stays 0 and list positions map one-to-one to playlist
      * indices.
      */
     private int listOffset;
     /**
      * When true, the next refreshTrackList starts track 0 once, provided the service is idle or
      * paused on another playlist, and then clears the flag.
      */
     boolean skipInitialTrackIndex;
     /**
      * Package-visible for the service receiver, which looks it up again on Stopped because onStop
      * clears it.
      */
     SeekBar seekBar;
     /**
      * serviceBinding blocks a second bindService in onStart while a bind is pending. onStop
      * resets both flags only when serviceConnected is true.
      */
     boolean serviceConnected = false;
     private boolean serviceBinding = false;
     /**
      * These flags are private and only ringtoneAllowed, notificationAllowed and alarmAllowed
      * start false; none is ever reassigned, so the context menu offers track info and share but
      * no ringtone, notification or alarm entries.
      */
     private boolean ringtoneAllowed = false;
     private boolean notificationAllowed = false;
     private boolean alarmAllowed = false;
     private boolean shareAllowed = true;
     /**
      * The refresh item from the last menu inflation. It is null when the menu dropped that item
      * or no menu has been built yet.
      */
     private MenuItem refreshMenuItem;
     /**
      * Private and always false, so onCreateOptionsMenu always removes the share item.
      */
     private boolean shareMenuShown = false;
     /**
      * List state carried from onRestoreInstanceState to onResume, where it is applied once and
      * then cleared.
      */
     private Parcelable savedListState;
     private ImageView backgroundView;

    /**
     * Scroll offset of the track info dialog's scroll view, saved and restored across recreation.
     */
    int scrollY;
    PlaylistLoader playlistTask;
    /**
     * The last text given to setTrackTitle. The service receiver compares it with the no-track
     * string, and it is saved across recreation.
     */
    String statusText;
    /**
     * -1 means not yet resolved; onCreate fills it once from MenuHelper, and the action bar and
     * share fallback text use it.
     */
    int shareTheme = -1;

 /**
  * Created with the activity, so it posts to the looper of the thread that builds the activity.
  * onPrepareDialog uses it to post track info follow-ups.
  */
 private final Handler handler = new Handler();

private CacheStateTask102564 playlistLoadTask;

    private int rotation = -1;
    private static final int DIALOG_DOWNLOADING = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    private static final int MENU_RINGTONE = 1;
    /**
     * Each constant is a context menu group id. onCreateContextMenu stores the row position in the
     * item id, and onContextItemSelected switches on the group.
     */
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_RESUME = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_CANCEL = 18;
    private static final int MENU_DELETE = 19;

    /**
     * The item whose details the progress dialog is fetching. onContextItemSelected sets it before
     * showDialog, and it is saved in the bundle so an in-flight fetch survives recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The optional cache service. While it is null, download and delete fall back to startService
     * intents and isCachedFile reports false.
     */
    AudioCacheService audioCacheService;
    private Radio102564$AudioServiceReceiver audioServiceReceiver;

    private Radio102564$SetRingtoneReceiver setRingtoneReceiver;
    private Radio102564$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The running info task, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The metadata shown in the track info dialog. A null or empty field hides its heading, rule
     * and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The playlist shown in the list. It is null until loading or building finishes, and the
     * manager receiver replaces it.
     */
    Playlist playlist;
    private ServiceConnection playerConnection = new AudioServiceConnection102564(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection102564(this);
     /**
      * Started while playback is paused and stopped in the other handled states, wrapping
      * BlinkRunnable4.
      */
     ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable4(this));

     /**
      * Posted on the elapsed view one second after updateNowPlaying finds the service playing.
      */
     Runnable positionUpdateRunnable =
         new ProgressUpdateRunnable3(this);

     /**
      * Builds the share label for one item: the title, then artist, album and year in parentheses,
      * joined by commas with empty parts skipped, then the URI when the item shows it. Without a
      * title the label is the URI alone, or empty if there is none. Example: title X, no artist,
      * album A and year Y gives X (A, Y). The label is always wrapped in the listening_to string,
      * even when empty or when the item is null.
      */
     private String getTrackLabel(AudioItem item)
     {
         boolean hasArtist;
         boolean hasAlbum;
         boolean hasTitle;

         //
         // First, try to get it from metadata
         //
         String trackLabel = "";
         if (item != null)
         {
             trackLabel = item.getTitle();
             if (trackLabel != null && trackLabel.length() > 0)
             {
                 String artist = item.getArtist();
                 String album = item.getAlbum();
                 // This local holds item.getYear(), so hasTitle below tests for a year, which is
                 // why it comes last in the parentheses.
                 String title = item.getYear();

                 hasArtist = artist != null && artist.length() > 0;
                 hasAlbum = album != null && album.length() > 0;
                 hasTitle = title != null && title.length() > 0;
                 if (hasArtist || hasAlbum || hasTitle)
                 {
                     trackLabel += " (";
                     if (hasArtist)
                     {
                         trackLabel += artist;
                         if (hasAlbum)
                         {
                             trackLabel += ", " + album;
                         }
                         if (hasTitle)
                         {
                             trackLabel += ", " + title;
                         }
                     }
                     else if (hasAlbum)
                     {
                         trackLabel += album;
                         if (hasTitle)
                         {
                             trackLabel += ", " + title;
                         }
                     }
                     else if (hasTitle)
                     {
                         trackLabel += title;
                     }
                     trackLabel += ")";
                 }
                 // The URI is appended only on the titled path, separated by a space. The untitled
                 // path below already uses the URI as the whole label.
                 if (item.showsUri())
                 {
                     if (trackLabel.length() > 0)
                     {
                         trackLabel += " ";
                     }
                     trackLabel += item.getUri();
                 }
             }
             else
             {
                 //
                 // Get the file name
                 //
                 String filename = item.getUri();
                 // A null or empty URI leaves the label empty, so only the wrapping string
                 // remains.
                 if (filename != null && filename.length() > 0)
                 {
                     trackLabel = item.getUri();
                 }
                 else
                 {
                     trackLabel = "";
                 }
             }
         }

         return getString(R.string.listening_to, trackLabel);
     }

     @Override
     public void onClick(View view)
     {
         if (view != null)
         {
             int viewId = view.getId();
             // Play first pushes the activity's playlist to the service and refreshes it, then
             // starts the selected index (0 without a playlist). PLAYER_TYPE 3 is the same value
             // onStart binds with.
             if (viewId == R.id.play)
             {
                 if (audioService != null)
                 {
                     audioService.setPlaylist(playlist);
                     audioService.refresh();

                     Intent intent =
                         new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                     intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
                                     playlist != null ? playlist.getCurrentIndex() : 0);
                     intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                     startService(intent);
                 }
             }
             else if (viewId == R.id.pause)
             {
                 if (audioService != null)
                 {
                     Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                                audioService.getClass());
                     startService(intent);
                 }
             }
             else if (viewId == R.id.stop)
             {
                 if (audioService != null)
                 {
                     Intent intent = new Intent(audioService.getStopAction(), null, this,
                                                audioService.getClass());
                     startService(intent);
                 }
             }
             else if (viewId == R.id.prev)
             {
                 //
                 // Check if the prev button was pressed while the
                 // playlist was playing
                 //
                 if (isServicePlayingPlaylist())
                 {
                     Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                                audioService.getClass());
                     startService(intent);
                 }
                 else if (playlist != null)
                 {
                     playlist.moveToPrevious();
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null)
                     {
                         adapter.notifyDataSetChanged();
                     }
                 }
                 else
                 {
                     Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                 }
             }
             else if (viewId == R.id.next)
             {
                 //
                 // Check if the next button was pressed while the
                 // playlist was playing
                 //
                 if (isServicePlayingPlaylist())
                 {
                     Intent i = new Intent(audioService.getNextAction(), null, this,
                                           audioService.getClass());
                     startService(i);
                 }
                 else if (playlist != null)
                 {
                     playlist.moveToNext(AdvanceReason.MANUAL);
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null)
                     {
                         adapter.notifyDataSetChanged();
                     }
                 }
                 else
                 {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                 }
             } else if (viewId == R.id.indicator_shuffle_box) {
                 // Any mode other than SEQUENTIAL, including SHUFFLE, toggles back to SEQUENTIAL,
                 // and each tap shows its own toast.
                 PlaylistMode mode = getPlaylistMode();
                 if (mode == PlaylistMode.SEQUENTIAL)
                 {
                     setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                 }
                 else
                 {
                     setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                 }
             } else if (viewId == R.id.indicator_repeat_box){
                 // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist
                 // the cycle starts from OFF, so the first tap selects ONE_TRACK for the service
                 // alone.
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
                 }
             }
         }
     }

     /**
      * Applies the shuffle mode to the activity's playlist and also to the service's playlist,
      * which may be a separate object. It then persists the mode by name under PLAYLIST_MODE in
      * the AudioActivity preferences file. The toast appears only for non-empty text, so the menu
      * handlers pass null to stay silent.
      */
     private void setPlaylistMode(PlaylistMode mode, String toastText)
     {
         if (playlist != null)
         {
             playlist.setPlaylistMode(mode);
         }
         Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
         if (serviceList != null)
         {
             serviceList.setPlaylistMode(mode);
         }

         SharedPreferences prefs = getSharedPreferences(
             "com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
         if (prefs != null)
         {
             SharedPreferences.Editor editor = prefs.edit();
             if (editor != null)
             {
                 editor.putString("PLAYLIST_MODE", mode.name());
                 editor.commit();
             }
         }

         if (toastText != null && toastText.length() > 0)
         {
             showToast(toastText);
         }
     }

     /**
      * Follows the same pattern as setPlaylistMode, except that the mode goes to the service
      * itself rather than to its playlist, and it is stored as REPEAT_MODE.
      */
     private void setRepeatMode(RepeatMode mode, String toastText)
     {
         if (audioService != null)
         {
             audioService.setRepeatMode(mode);
         }
         if (playlist != null)
         {
             playlist.setRepeatMode(mode);
         }

         SharedPreferences prefs = getSharedPreferences(
             "com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
         if (prefs != null)
         {
             SharedPreferences.Editor editor = prefs.edit();
             if (editor != null)
             {
                 editor.putString("REPEAT_MODE", mode.name());
                 editor.commit();
             }
         }

         if (toastText != null && toastText.length() > 0)
         {
             showToast(toastText);
         }
     }

     /**
      * Reuses a single Toast, so rapid mode taps update one message instead of creating a new
      * toast each time. Empty or null text shows nothing.
      */
     private void showToast(String text)
     {
         if (text != null && text.length() > 0)
         {
             if (toast == null)
             {
                 toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
             }
             if (toast != null)
             {
                 toast.setText(text);
                 toast.show();
             }
         }
     }

     void updatePlayPauseButtons(boolean isPlaying)
     {
         // Pause shows only when the caller says playing and the service holds this playlist; in
         // every other case play shows. Once both buttons are found, exactly one is visible.
         boolean showPause = isPlaying && isServicePlayingPlaylist();
         if (playButton == null)
         {
             playButton = (ImageButton) findViewById(R.id.play);
         }
         if (playButton != null)
         {
             if (showPause)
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
             if (showPause)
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
      * Selects listIndex locally and, if the adapter has an item there and the service is
      * attached, starts it. The service receives the playlist and has autoresume turned off before
      * the play intent carries the index. If the activity isn't yet connected, it also binds with
      * the same intent; otherwise it resyncs the display at once.
      */
     void playTrack(int listIndex)
     {
         if (playlist != null)
         {
             playlist.setCurrentIndex(listIndex);
         }
         AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
         if (item != null && audioService != null)
         {
             audioService.setPlaylist(playlist);
             audioService.refresh();
             audioService.setAutoResume(false);

             Intent intent =
                 new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
             intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", listIndex);
             startService(intent);
             // Clearing the cached view makes updateNowPlaying reload the title from the service
             // instead of keeping the old one.
             trackTitleView = null;
             if (!serviceConnected)
             {
                 serviceBinding = true;
                 bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
             }
             else
             {
                 updateNowPlaying();
             }
         }
     }

     /**
      * Looks the view up lazily and does nothing when the layout lacks it.
      */
     void setElapsedText(String text)
     {
         if (timeCurrentView == null)
         {
             timeCurrentView = (TextView) findViewById(R.id.time_current);
         }
         if (timeCurrentView != null)
         {
             timeCurrentView.setText(text);
         }
     }

     void setTrackTitle(String text)
     {
         // statusText is updated even when no title view exists, so it always holds the last
         // requested title for the receiver and for the saved bundle.
         statusText = text;
         if (trackTitleView == null)
         {
             trackTitleView = (TextView) findViewById(R.id.track_title);
         }
         if (trackTitleView != null)
         {
             trackTitleView.setText(text);
         }
     }

     /**
      * True only when the cache service is attached, the URI is non-empty, and a file exists at
      * the path the cache assigns to that URI.
      */
     boolean isCachedFile(String uri)
     {
         return audioCacheService != null && uri != null && uri.length() > 0
                 && new File(audioCacheService.getFilePath(uri)).exists();
     }

     /**
      * Hands the given playlist to the audio service, carrying over the
      * current selection and state when the service plays the same playlist.
      */
     void applyPlaylistToService(Playlist newPlaylist)
     {
         // Only a matching service playlist passes its selection on: the service's index is kept
         // if it still points at the playing item, otherwise that item is searched for in the new
         // list, first by identity and then by URI. Example: the service index is 2 but its
         // current item is another track, which indexOf finds at 5, so 5 becomes the new
         // selection. An index of -1 or an invalid index leaves the new list's selection as it
         // was. A non-matching service playlist returns without touching the service.
         if (audioService != null && newPlaylist != null)
         {
             Playlist servicePlaylist = audioService.getPlaylist();
             if (servicePlaylist != null)
             {
                 Playlist.checkState();
                 if (servicePlaylist != newPlaylist)
                 {
                     if (!servicePlaylist.matches(newPlaylist))
                     {
                         return;
                     }
                     int selectedIndex = servicePlaylist.getCurrentIndex();

                     if (selectedIndex == -1 ||
                             !AudioItem.isSame(servicePlaylist.getItem(selectedIndex),
                                               audioService.getCurrentItem()))
                     {
                         AudioItem currentItem = audioService.getCurrentItem();
                         if (currentItem != null)
                         {
                             selectedIndex = newPlaylist.indexOf(currentItem);
                             if (selectedIndex == -1)
                             {
                                 //
                                 // Look for the current track by its uri
                                 //
                                 selectedIndex = newPlaylist.indexOfUri(currentItem.getUri());
                             }
                         }
                         else
                         {
                             selectedIndex = -1;
                         }
                     }
                     if (newPlaylist.isValidIndex(selectedIndex))
                     {
                         newPlaylist.setCurrentIndex(selectedIndex);
                     }
                 }
                 // The service's playback state is copied even when the service already holds this
                 // same playlist object.
                 newPlaylist.setPlaybackState(audioService.getState());
             }

             // A service without a playlist reaches this point directly and simply receives the
             // new one.
             audioService.setPlaylist(newPlaylist);
             audioService.refresh();
         }
     }

     /**
      * Checks in order that external storage is mounted, that a playlist exists, that the index
      * holds an item, that the item is not a live stream, and, for ringtones only, the telephony
      * test. Each failure shows its own toast; otherwise the item, folder and type go to
      * SetRingtoneService. The type must be one of the three RingtoneManager constants, because
      * the storage and live-stream messages look its name up and that lookup throws on any other
      * value.
      */
     private void setAsRingtoneType(int pos, int type)
     {
         String storageState = Environment.getExternalStorageState();
         if (Environment.MEDIA_MOUNTED.equals(storageState))
         {
             if (playlist != null)
             {
                 AudioItem item =
                     playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                 if (item != null)
                 {
                     if (item.getType().isLiveStream())
                     {
                         Toast.makeText(this,
                                        getString(R.string.unable_to_set_live_stream,
                                                  getRingtoneTypeName(type)),
                                        Toast.LENGTH_LONG).show();
                     }
                     else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE)
                     {
                         // isPhoneIdle is false only when a TelephonyManager exists and reports
                         // PHONE_TYPE_NONE, so this branch blocks ringtones on devices without a
                         // phone radio.
                         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG).show();
                     }
                     else
                     {
                         Intent intent = new Intent(this, SetRingtoneService.class);
                         intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                         intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                         intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                         startService(intent);
                     }
                 }
                 else
                 {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                 }
             }
             else
             {
                 Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
             }
         }
         else
         {
             Toast.makeText(this,
                            getString(R.string.unable_to_set_no_external_storage,
                                      getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
         }
     }

     /**
      * Maps the three RingtoneManager types to display strings; any other value throws
      * IllegalArgumentException instead of returning a default.
      */
     private String getRingtoneTypeName(int type)
     {
         String typeName = "";
         switch (type)
         {
             case RingtoneManager.TYPE_ALARM:
                 typeName = getString(R.string.alarm_sound);
                 break;
             case RingtoneManager.TYPE_NOTIFICATION:
                 typeName = getString(R.string.notification_sound);
                 break;
             case RingtoneManager.TYPE_RINGTONE:
                 typeName = getString(R.string.ringtone);
                 break;
             default:
                 throw new IllegalArgumentException("Invalid type: " + type);
         }

         return typeName;
     }

     /**
      * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
      * onCreate passes 0 while a track info fetch or dialog is live and one day otherwise, and
      * onRestart passes one day. The outcome is handled as manager broadcasts by the playlist
      * manager receiver.
      */
     private void startPlaylistLoad(long maxAge)
     {
         Intent startIntent =
             new Intent("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.action.LOAD", null,
                        this, Radio102564_PlaylistManager.class);
         startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                              "Radio102564_playlist.json");
         startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                              maxAge);
         startService(startIntent);
     }

     final void expandPlaylist()
     {
         // The application context builds this intent, and the request names the same JSON file
         // used by load and save.
         Intent startIntent =
             new Intent("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Radio102564_PlaylistManager.class);

         // Builds the playlist with the current shuffle mode, repeat OFF and this class as owner.
         // It is stored as the manager's current playlist before the EXPAND request starts, and
         // the request names the four track resource arrays and asks for a save afterwards.
         Playlist expandedPlaylist = new PlaylistExpander(this)
                 .setName("Radio102564/radio_playlist_476806_491009_102564")
                 .setSource(PlaylistSource.AUTOMATIC)
                 .setPlaylistMode(getPlaylistMode())
                 .setRepeatMode(RepeatMode.OFF)
                 .setOwner(this.getClass().getName())
                 .build();
         if (expandedPlaylist != null)
         {
             // This must happen before startService, because the manager receiver later reads the
             // expanded result from the same static slot.
             Radio102564_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

             startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                                  R.array.Radio102564_track_files);
             startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                                  R.array.Radio102564_track_titles);
             startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                  R.array.Radio102564_track_descriptions);
             startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                  R.array.Radio102564_track_types);
             startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                                  "Radio102564_playlist.json");
             startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                  true);
             startService(startIntent);
             showRefreshProgress();
         }
         else
         {
             // If the builder yields null, a toast is shown and the list is rebound to whatever
             // playlist the activity already has, so no spinner starts.
             Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                 .show();
             refreshTrackList(getListView());
         }
     }

     final PlaylistMode getPlaylistMode()
     {
         // Returns the activity playlist's mode, else the service's, else SEQUENTIAL; since mode
         // starts null, that order is always followed.
         PlaylistMode mode = null;
         if (mode == null)
         {
             if (playlist != null)
             {
                 mode = playlist.getPlaylistMode();
             }
             else if (audioService != null)
             {
                 mode = audioService.getPlaylistMode();
             }
             else
             {
                 mode = PlaylistMode.SEQUENTIAL;
             }
         }
         return mode;
     }

     /**
      * Stores the first visible row and its pixel offset in the activity's private preferences,
      * which refreshTrackList reads to restore the scroll. When a playlist exists it also stores
      * the player state name and the current index. onPause and a manual refresh call it.
      */
     private void savePlaybackState()
     {
         //
         // Remember the current selection
         //
         int listIndex = getListView().getFirstVisiblePosition();
         View firstChild = getListView().getChildAt(0);
         // With no rows laid out, the offset is 0 and only the row index matters.
         int listTop = firstChild == null ? 0 : firstChild.getTop();

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null)
         {
             SharedPreferences.Editor editor = prefs.edit();
             if (editor != null)
             {
                 editor.putInt("listIndex", listIndex);
                 editor.putInt("listTop", listTop);
                 //
                 // Save the position of the current track and the player state
                 //
                 if (playlist != null)
                 {
                     editor.putString("playerState",
                                      playlist.getPlayerState().name());
                     editor.putInt("currentTrack", playlist.getCurrentIndex());
                 }
                 editor.commit();
             }
         }
     }

     final boolean isServicePlayingPlaylist()
     {
         //
         // Determine whether the audio service is currently playing
         // something from the list
         //
         boolean servicePlaylist =
             audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
         return servicePlaylist;
     }

     private boolean isPhoneIdle()
     {
         // Returns true when no TelephonyManager is available or the phone type is anything but
         // PHONE_TYPE_NONE; in practice this reports whether the device has telephony, not whether
         // a call is in progress.
         TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
         boolean result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
         return result;
     }

     /**
      * Creates the PlaylistAdapter on the first call and otherwise swaps its playlist, then
      * restores the scroll saved by savePlaybackState (row 0, offset 0 if nothing was saved). The
      * restore goes through getListView(), so the argument only acts as a null guard.
      */
     void refreshTrackList(ListView listView)
     {
         if (listView != null)
         {
             if (getListAdapter() == null)
             {
                 setListAdapter(new PlaylistAdapter(this, playlist,
                                                    R.layout.audio_list_row_radio102564));
             }
             else
             {
                 PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                 if (adapter != null)
                 {
                     adapter.setPlaylist(playlist);
                 }
             }

             //
             // Get the selection from the preferences
             //
             SharedPreferences prefs = getPreferences(MODE_PRIVATE);
             if (prefs != null)
             {
                 int listIndex = prefs.getInt("listIndex", 0);
                 int listTop = prefs.getInt("listTop", 0);

                 getListView().setSelectionFromTop(listIndex, listTop);
             }

             if (skipInitialTrackIndex && playlist != null && audioService != null)
             {
                 //
                 // Start the first track if the service is stopped, or paused on another playlist
                 //
                 boolean isSelectedPlaylist = playlist.matches(audioService.getPlaylist());
                 // Example: a stopped service plays track 0. A service paused on this list stays
                 // paused. A service paused on another list is taken over with track 0. Either way
                 // the flag is cleared, so this runs at most once per setting.
                 if (audioService.isStopped() || (audioService.isPaused() && !isSelectedPlaylist))
                 {
                     playTrack(0);
                 }

                 skipInitialTrackIndex = false;
             }
         }
     }

     /**
      * Prefers the service's now-playing text, skipped when it is the no-track string, and appends
      * the current item's URI when that item shows it. Otherwise it labels the activity's selected
      * item, and if both give nothing it falls back to the app title from MenuHelper. The result
      * is a plain-text ACTION_SEND intent.
      */
     private Intent buildShareIntent()
     {
         String listeningTo = "";
         if (audioService != null && audioService.hasCurrentTrack())
         {
             String trackLabel = audioService.getNowPlayingText();
             if (trackLabel != null && trackLabel.length() > 0 &&
                     !trackLabel.equals(getString(R.string.no_track)))
             {
                 listeningTo = getString(R.string.listening_to, trackLabel);
             }
             AudioItem item = audioService.getCurrentItem();
             if (item != null && item.showsUri())
             {
                 if (listeningTo.length() > 0)
                 {
                     listeningTo += " ";
                 }
                 listeningTo += item.getUri();
             }
         }
         else if (playlist != null && playlist.getCurrentIndex() != -1)
         {
             listeningTo = getTrackLabel(playlist.getCurrentItem());
         }
         if (listeningTo.length() == 0)
         {
             listeningTo =
                     getString(R.string.listening_to, MenuHelper.getTitle(this, shareTheme));
         }

         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
         return intent;
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
        super.onActivityResult(requestCode, resultCode, data);
     }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

     /**
      * If the refresh item exists, its action view becomes the indeterminate progress layout and
      * the pending flag is cleared. Otherwise the request is recorded so onCreateOptionsMenu can
      * apply it once the item exists.
      */
     private void showRefreshProgress()
     {
         if (refreshMenuItem != null)
         {
             refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
             refreshInProgress = false;
         }
         else
         {
             refreshInProgress = true;
         }
     }

     /**
      * Always clears the pending flag as well, so a menu created later shows no spinner.
      */
     final void hideRefreshProgress()
     {
         if (refreshMenuItem != null)
         {
             refreshMenuItem.setActionView(null);
         }
         refreshInProgress = false;
     }


     /**
      * Does nothing unless the service holds this playlist. It then reloads the title only when
      * the title view was dropped, and shows the service position or 0:00 when the position is -1
      * or there is no track. While playing, it posts the position runnable one second later on the
      * elapsed view, but only if setElapsedText has already found that view.
      */
     final void updateNowPlaying()
     {
         if (audioService != null)
         {
             if (isServicePlayingPlaylist())
             {

                 if (audioService.hasCurrentTrack())
                 {
                     if (trackTitleView == null)
                     {
                         setTrackTitle(audioService.getNowPlayingText());
                     }
                     int currentPos = audioService.getPosition();
                     if (currentPos != -1)
                     {
                         setElapsedText(TimeFormatter.format(currentPos));
                     }
                     else
                     {
                         setElapsedText("0:00");
                     }
                     if (audioService.isPlaying())
                     {
                         //
                         // Has a title and is playing, so start the update runnable
                         //
                         if (timeCurrentView != null)
                         {
                             timeCurrentView.postDelayed(positionUpdateRunnable, 1000);
                         }
                     }
                 }
                 else
                 {
                     setElapsedText("0:00");
                 }

                 // The buttons follow the service's live playing state rather than any broadcast.
                 updatePlayPauseButtons(audioService.isPlaying());
             }
         }
     }

     /**
      * The intent carries only the file name, so the playlist is published through the manager's
      * static slot before SAVE starts. With a null playlist, null is published.
      */
     final void savePlaylist()
     {
         Intent startIntent =
             new Intent("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.action.SAVE", null,
                        this, Radio102564_PlaylistManager.class);
         startIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                              "Radio102564_playlist.json");

         Radio102564_PlaylistManager.setCurrentPlaylist(playlist);
         startService(startIntent);
     }

     @Override
     public void onCreateContextMenu(ContextMenu menu, View v,
                                     ContextMenu.ContextMenuInfo menuInfo)
     {
         // Every item added here uses the raw row position as its item id and a MENU_* constant as
         // its group. The playlist index (position plus listOffset) is used only to decide what to
         // offer: share for any valid index, track info only when the item exists, and ringtone
         // only when isPhoneIdle also passes.
         super.onCreateContextMenu(menu, v, menuInfo);

         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
         int position = info.position + listOffset;
         if (playlist != null && playlist.isValidIndex(position))
         {
             AudioItem item = playlist.getItem(position);
             if (item != null)
             {
                 menu.setHeaderTitle(item.getTitle());
                 menu.add(MENU_TRACK_INFO, info.position, 0,
                                R.string.audio_context_menu_track_info);
             }
             else
             {
                 menu.setHeaderTitle(R.string.audio_context_menu_title);
             }

             if (ringtoneAllowed && isPhoneIdle())
             {
                 menu.add(MENU_RINGTONE, info.position, 0,
                          R.string.audio_context_menu_ringtone);
             }
             if (notificationAllowed)
             {
                 menu.add(MENU_NOTIFICATION, info.position, 0,
                          R.string.audio_context_menu_notification_sound);
             }
             if (alarmAllowed)
             {
                 menu.add(MENU_ALARM, info.position, 0,
                          R.string.audio_context_menu_alarm_sound);
             }
             if (shareAllowed)
             {
                 menu.add(MENU_SHARE, info.position, 0,
                          R.string.audio_context_menu_share);
             }
         }
     }



     /**
      * Recovers the row position from the item id, turns it into a playlist index with listOffset
      * and lets the group pick the action. An INVALID_POSITION id or an unknown group falls back
      * to the superclass result; every other group reports handled even when it ends up doing
      * nothing.
      */
     @Override
     public boolean onContextItemSelected(android.view.MenuItem item)
     {
         int position = item.getItemId();
         boolean handled = false;
         if (position != AdapterView.INVALID_POSITION)
         {
             handled = true;
             int listIndex = listOffset + position;
             switch (item.getGroupId())
             {
                 case MENU_RINGTONE:
                     if (ringtoneAllowed)
                     {
                         setAsRingtoneType(listIndex, RingtoneManager.TYPE_RINGTONE);
                     }
                     break;
                 case MENU_NOTIFICATION:
                     if (notificationAllowed)
                     {
                         setAsRingtoneType(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                     }
                     break;
                 case MENU_ALARM:
                     if (alarmAllowed)
                     {
                         setAsRingtoneType(listIndex, RingtoneManager.TYPE_ALARM);
                     }
                     break;
                 case MENU_SHARE:
                     if (shareAllowed)
                     {
                         // The label is wrapped in listening_to by getTrackLabel; the app-title
                         // fallback applies only if that result is empty. The chooser starts only
                         // when an intent was built.
                         Intent sendIntent = null;
                         if (playlist != null)
                         {
                             AudioItem audioItem = playlist.getItem(listIndex);
                             if (audioItem != null)
                             {
                                 String listeningTo = getTrackLabel(audioItem);
                                 if (listeningTo.length() == 0)
                                 {
                                     listeningTo =
                                             getString(R.string.listening_to,
                                                       MenuHelper.getTitle(this, shareTheme));
                                 }

                                 sendIntent = new Intent(Intent.ACTION_SEND);
                                 sendIntent.setType("text/plain");
                                 sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                             }
                             else
                             {
                                 Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                             }
                         }
                         else
                         {
                             Toast.makeText(this, R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                         }
                         if (sendIntent != null)
                         {
                             startActivity(sendIntent);
                         }
                     }
                     break;
                 case MENU_TRACK_INFO:
                     if (playlist != null)
                     {
                         AudioItem audioItem = playlist.getItem(listIndex);
                         if (audioItem != null)
                         {
                             audioItem.getType().isLiveStream();
                             // The item is stored before showDialog, because onPrepareDialog reads
                             // it to choose and start the info task.
                             pendingTrackInfoItem = audioItem;
                             showDialog(DIALOG_GETTING_TRACK_INFO);
                         }
                     }
                     break;
                 // The download entries skip items that are not downloadable and live streams.
                 // With the cache service bound, the call is direct; otherwise a DOWNLOAD intent
                 // carries the URI, with AUTOPLAY true here and false for the plain download
                 // below.
                 case MENU_DOWNLOAD_AND_PLAY:
                     if (playlist != null)
                     {
                         AudioItem audioItem = playlist.getItem(listIndex);
                         if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                         {
                             if (audioCacheService != null)
                             {
                                 audioCacheService.download(audioItem.getUri(), false, true);
                             }
                             else
                             {
                                 Intent intent =
                                         new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                                 getApplicationContext(),
                                                 AudioCacheService.class);
                                 intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                 intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                 startService(intent);
                             }
                         }
                     }
                     break;
                 case MENU_DOWNLOAD:
                     if (playlist != null)
                     {
                         AudioItem audioItem = playlist.getItem(listIndex);
                         if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                         {
                             if (audioCacheService != null)
                             {
                                 audioCacheService.download(audioItem.getUri(), false, false);
                             }
                             else
                             {
                                 Intent intent =
                                         new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                                 getApplicationContext(),
                                                 AudioCacheService.class);
                                 intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                 intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                 startService(intent);
                             }
                         }
                     }
                     break;
                 case MENU_CANCEL_DOWNLOAD:
                     // Cancelling a download needs the bound cache service; without it nothing
                     // happens.
                     if (playlist != null && audioCacheService != null)
                     {
                         AudioItem audioItem = playlist.getItem(listIndex);
                         if (audioItem != null)
                         {
                             audioCacheService.cancelDownload(audioItem.getUri());
                         }
                     }
                     break;
                 // Play and resume both go through playTrack, which restarts from the list index
                 // and turns autoresume off.
                 case MENU_PLAY:
                     playTrack(listIndex);
                     break;
                 case MENU_RESUME:
                     playTrack(listIndex);
                     break;
                 case MENU_PAUSE:
                     // Pause and stop act only on the row that is current in a playlist matching
                     // the service's, and other rows do nothing. Autoresume is turned off before
                     // the intent is sent.
                     if (audioService != null && playlist != null)
                     {
                         boolean canStop =
                             playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                         if (canStop)
                         {
                             audioService.refresh();
                             audioService.setAutoResume(false);
                             Intent i = new Intent(audioService.getPauseAction(), null, this,
                                                   audioService.getClass());
                             startService(i);
                         }
                     }
                     break;
                 case MENU_STOP:
                     if (audioService != null && playlist != null)
                     {
                         boolean canStop =
                             playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                         if (canStop)
                         {
                             audioService.refresh();
                             audioService.setAutoResume(false);
                             Intent i = new Intent(audioService.getStopAction(), null, this,
                                                   audioService.getClass());
                             startService(i);
                         }
                     }
                     break;
                 // Cancel resets a row's saved progress to 0 in the cache. For the current row of
                 // the service's playlist it also resets the service position. changed guards a
                 // single list redraw, which is skipped only when neither the service path nor the
                 // cache applies.
                 case MENU_CANCEL:
                     if (audioService != null && playlist != null)
                     {
                         boolean changed;
                         boolean canStop =
                             playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                         if (canStop)
                         {
                             audioService.refresh();
                             audioService.setAutoResume(false);
                             audioService.resetPosition();
                             if (audioCacheService != null)
                             {
                                 audioCacheService.setProgress(playlist.getUriAt(listIndex), 0);
                             }
                             changed = true;
                         }
                         else if (audioCacheService != null)
                         {
                             audioCacheService.setProgress(playlist.getUriAt(listIndex), 0);
                             changed = true;
                         }
                         else
                         {
                             changed = false;
                         }
                         if (changed)
                         {
                             BaseAdapter adapter = (BaseAdapter) getListAdapter();
                             if (adapter != null)
                             {
                                 adapter.notifyDataSetChanged();
                             }
                         }
                     }
                     break;
                 // Delete goes to the bound cache service directly, or to a DELETE intent carrying
                 // the URI when it isn't bound.
                 case MENU_DELETE:
                     if (playlist != null)
                     {
                         AudioItem audioItem = playlist.getItem(listIndex);
                         if (audioItem != null)
                         {
                             if (audioCacheService != null)
                             {
                                 audioCacheService.deleteCached(audioItem.getUri());
                             }
                             else
                             {
                                 Intent intent =
                                         new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                                                 getApplicationContext(),
                                                 AudioCacheService.class);
                                 intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                 startService(intent);
                             }
                         }
                     }
                     break;
                 default:
                     handled = super.onContextItemSelected(item);
             }
         }
         else
         {
             handled = super.onContextItemSelected(item);
         }

         return handled;
     }

     @Override
     public void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.audio_list);

         // The radio controls are inflated into the stub. NO_ID leaves the inflated root without
         // an id, and a null inflation result hides the stub.
         ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
         if (stub != null)
         {
             stub.setLayoutResource(R.layout.radio_controls);
             stub.setInflatedId(View.NO_ID);

             View inflated = stub.inflate();
             if (inflated == null)
             {
                 stub.setVisibility(View.GONE);
             }
             else
             {
                 TextView title = (TextView) inflated.findViewById(R.id.track_title);
                 if (title != null)
                 {
                     // If ColorParser rejects the string, the title keeps the color from its
                     // layout.
                     try
                     {
                         title.setTextColor(ColorParser.parse("#bebebe"));
                     }
                     catch (IllegalArgumentException ignored)
                     {
                     }
                 }
             }
         }

         // Only play, pause and stop get this activity as click listener here.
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

         // shareTheme is resolved once and then reused for the action bar, its theme and the share
         // fallback text.
         if (shareTheme == -1)
         {
             shareTheme = MenuHelper.getThemeId(this);
         }

                  ActionBar bar = getSupportActionBar();
                  if (bar != null)
                  {
                    MenuHelper.setupActionBar(bar, false, buttonGridHelper.getResourceId(this, "button_grid"));
         
                    MenuHelper.applyTheme(this, bar, shareTheme);
                  }
         
        // Registering the list makes a long press open the menu built in onCreateContextMenu.
        final ListView listView = getListView();
        registerForContextMenu(listView);
        View frost = findViewById(R.id.background_frosting);
         if (frost != null)
         {
             frost.setBackgroundColor(0x7F333333);
         }

         boolean gettingTrackInfo = false;

         if (savedInstanceState != null)
         {

             // gettingTrackInfo is true when an info fetch was pending or the info dialog was
             // showing at save time; it later forces a zero-age playlist load.
             showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
             pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
             gettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
             trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
             trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
             trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
             trackInfoYear = savedInstanceState.getString("TrackInfoYear");
             trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
             trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
             scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
             // A restored status text is shown immediately, before any service broadcast arrives.
             statusText = savedInstanceState.getString("StatusText");

             if (statusText != null)
             {
                 setTrackTitle(statusText);
             }

             // Restoring these flags lets onCreateOptionsMenu rebuild the refresh item and its
             // spinner as they were before recreation.
             refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
             needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
             playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
         }

         skipInitialTrackIndex = false;
         // If the manager is idle, the source is chosen afresh. An expandable playlist loads from
         // the saved file with a maximum age of 24*60*60*1000 = 86,400,000 ms (one day), or 0 when
         // track info was in progress. A non-expandable one is built straight from the four
         // resource arrays and shown at once.
         if (!Radio102564_PlaylistManager.isLoadingOrExpanding(this))
         {
             playlistExpandable = Playlist
                 .isExpandable(this, R.array.Radio102564_track_types, R.array.Radio102564_track_files);

             if (playlistExpandable)
             {
                 needRefreshAction = true;

                 long maxAge =
                     (showingTrackInfo || gettingTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
                 startPlaylistLoad(maxAge);
             }
             else
             {
                 //
                 // The playlist is not expandable, so build it directly
                 //
                 playlist = new PlaylistExpander(this)
                         .setName("Radio102564/radio_playlist_476806_491009_102564")
                         .setTracks(this, R.array.Radio102564_track_files,
                                    R.array.Radio102564_track_titles,
                                    R.array.Radio102564_track_descriptions,
                                    R.array.Radio102564_track_types)
                         .setSource(PlaylistSource.AUTOMATIC)
                         .setPlaylistMode(getPlaylistMode())
                         .setRepeatMode(RepeatMode.OFF)
                         .setOwner(this.getClass().getName())
                         .build();
                 refreshTrackList(listView);
             }
         }
         else
         {
             // If the manager is already loading or expanding, the playlist is left to arrive
             // through the manager receiver. Only a fresh start recomputes the refresh flags,
             // since a restored bundle already holds them, and a running expansion shows the
             // spinner.
             if (savedInstanceState == null)
             {
                 playlistExpandable = Playlist
                     .isExpandable(this, R.array.Radio102564_track_types, R.array.Radio102564_track_files);
                 needRefreshAction = playlistExpandable;
             }
             if (Radio102564_PlaylistManager.isExpanding(this))
             {
                 showRefreshProgress();
             }
         }

         // The hardware volume keys adjust the music stream while this screen is in front.
         setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

         WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
         Display display = manager.getDefaultDisplay();
         if (display != null)
         {
             rotation = display.getRotation();
         }
     }

     /**
      * The managed-dialog framework creates each id once and then calls onPrepareDialog before
      * every show. The track info view is kept in a field so onPrepareDialog can fill it.
      */
     @Override
     protected Dialog onCreateDialog(int id)
     {
         Dialog dialog = null;

         switch (id)
         {
             case DIALOG_DOWNLOADING:
                 dialog = DialogFactory.create(this);
                 break;

             case DIALOG_TRACK_INFO:
                 LayoutInflater layoutInflater = LayoutInflater.from(this);
                 trackInfoView = layoutInflater
                     .inflate(R.layout.audio_track_info, null);

                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                     .setPositiveButton(android.R.string.ok, new ResetFlagOnClick102564(this))
                     .setOnCancelListener(new ResetFlagOnCancel102564(this));
                 dialog = builder.create();
                 break;

             case DIALOG_GETTING_TRACK_INFO:

                 ProgressDialog progressDialog = new ProgressDialog(this);
                 dialog = progressDialog;

                 progressDialog.setMessage(getString(R.string.getting_track_info));
                 progressDialog.setIndeterminate(true);
                 progressDialog.setOnCancelListener(new CancelTaskOnCancel102564(this));
                 break;

             default:
                 dialog = super.onCreateDialog(id);
                 break;
         }

         return dialog;
     }

     /**
      * Inflates the radio menu, then the default menu, into the same Menu. The share item is
      * removed because shareMenuShown is false. The refresh item is kept only when
      * needRefreshAction is set, and any pending spinner is applied to it now; otherwise
      * refreshMenuItem is cleared so the spinner calls only set the flag.
      */
     @Override
     public boolean onCreateOptionsMenu(Menu menu)
     {
         MenuInflater inflater = getSupportMenuInflater();
         inflater.inflate(R.menu.radio_list_options_menu, menu);
         if (shareMenuShown)
         {
             MenuItem shareItem = menu.findItem(R.id.share);
             if (shareItem != null)
             {
                 ShareActionProvider provider = (ShareActionProvider) (shareItem.getActionProvider());
                 if (provider != null)
                 {
                     provider.setShareHistoryFileName("share_history.xml");
                     
                     Intent shareIntent = buildShareIntent();
                     provider.setShareIntent(shareIntent);
                 }
             }
         }
         else
         {
             menu.removeItem(R.id.share);
         }
         inflater.inflate(R.menu.default_options_menu, menu);
         if (needRefreshAction)
         {
             refreshMenuItem = menu.findItem(R.id.refresh);
             if (refreshInProgress)
             {
                 showRefreshProgress();
             }
         }
         else
         {
             refreshMenuItem = null;
             menu.removeItem(R.id.refresh);
         }
         return super.onCreateOptionsMenu(menu);
     }

     /**
      * Cancels the info task and drops the pending item, the service reference and the background
      * drawables. Unbinding and receiver removal already happened in onStop.
      */
     @Override
     protected void onDestroy()
     {
         ActivityTracker.onDestroy(this);
     
         super.onDestroy();

         AudioService player = audioService;

         if (trackInfoTask != null)
         {
             trackInfoTask.cancel(true);
             trackInfoTask = null;
         }

         pendingTrackInfoItem = null;

         audioService = null;

         if (backgroundView != null)
         {
             backgroundView.setImageDrawable(null);
             backgroundView.setBackgroundDrawable(null);
             backgroundView = null;
         }
     }

     /**
      * A tap plays the tapped row; negative indices are skipped, and the superclass is called
      * either way.
      */
     @Override
     protected void onListItemClick(ListView listView, View view, int position, long id)
     {
         int listIndex = position + listOffset;
         if (listIndex >= 0)
         {
             playTrack(listIndex);
         }

         super.onListItemClick(listView, view, position, id);
     }

     /**
      * success marks items fully handled here. The shuffle items leave it false, so after changing
      * the mode they also pass through MenuHelper.handleMenuItem and, if that declines, the
      * superclass. Repeat items count as handled only when a playlist exists.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item)
     {
         boolean handled = false;
         boolean success = false;
         switch (item.getItemId())
         {
             case R.id.shuffle_mode_off:
                 setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                 break;
             case R.id.shuffle_mode_on:
                 setPlaylistMode(PlaylistMode.SHUFFLE, null);
                 break;
             case R.id.repeat_mode_off:
                 if (playlist != null)
                 {
                     setRepeatMode(RepeatMode.OFF, null);
                     success = true;
                 }
                 break;
             case R.id.repeat_mode_single:
                 if (playlist != null)
                 {
                     setRepeatMode(RepeatMode.ONE_TRACK, null);
                     success = true;
                 }
                 break;
             case R.id.repeat_mode_all:
                 if (playlist != null)
                 {
                     setRepeatMode(RepeatMode.ALL_TRACKS, null);
                     success = true;
                 }
                 break;
             // This entry always shows the no-current-track toast without looking at the playlist.
             case R.id.goto_current_track:
                 Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                     .show();
                 success = true;
                 break;
             // The scroll is saved before expanding, so the rebound list can return to the same
             // spot.
             case R.id.refresh:
                 savePlaybackState();
                 expandPlaylist();
                 success = true;
                 break;

             // The stop item counts as handled even when no service is attached.
             case R.id.stop:
                 if (audioService != null)
                 {
                     Intent intent =
                         new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                     startService(intent);
                 }
                 success = true;
                 break;

             case R.id.share:
                 Intent sendIntent = buildShareIntent();
                 startActivity(sendIntent);
                 success = true;
                 break;
         }

        if (!success && !MenuHelper.handleMenuItem(this, item))
        {
            handled = super.onOptionsItemSelected(item);
        }
        else
        {
            handled = true;
        }

         return handled;
     }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        // The scroll and current track are saved on every pause, so they survive being killed in
        // the background.
        savePlaybackState();

        retainingConfig = false;
    }

     @Override
     protected void onPrepareDialog(int id, Dialog dialog)
     {
         // The track info view is filled only while showingTrackInfo is set. The title falls back
         // to track_has_no_title. Artist, album, year, shoutcast and description each show their
         // heading, rule and text when non-empty and hide all three otherwise.
         super.onPrepareDialog(id, dialog);

         switch (id)
         {
             case DIALOG_TRACK_INFO:
                 if (showingTrackInfo && trackInfoView != null)
                 {
                     TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                     if (title != null)
                     {
                         if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                         {
                             title.setText(trackInfoTitle);
                         }
                         else
                         {
                             title.setText(getString(R.string.track_has_no_title));
                         }
                     }

                     View artistHeading =
                         trackInfoView.findViewById(R.id.artist_heading);
                     View artistLine = trackInfoView.findViewById(R.id.artist_line);
                     TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                     if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                     {
                         if (artistHeading != null)
                         {
                             artistHeading.setVisibility(View.VISIBLE);
                         }
                         if (artistLine != null)
                         {
                             artistLine.setVisibility(View.VISIBLE);
                         }
                         if (artist != null)
                         {
                             artist.setText(trackInfoArtist);
                             artist.setVisibility(View.VISIBLE);
                         }
                     }
                     else
                     {
                         if (artistHeading != null)
                         {
                             artistHeading.setVisibility(View.GONE);
                         }
                         if (artistLine != null)
                         {
                             artistLine.setVisibility(View.GONE);
                         }
                         if (artist != null)
                         {
                             artist.setVisibility(View.GONE);
                         }
                     }

                     View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                     View albumLine = trackInfoView.findViewById(R.id.album_line);
                     TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                     if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                     {
                         if (albumHeading != null)
                         {
                             albumHeading.setVisibility(View.VISIBLE);
                         }
                         if (albumLine != null)
                         {
                             albumLine.setVisibility(View.VISIBLE);
                         }
                         if (album != null)
                         {
                             album.setText(trackInfoAlbum);
                             album.setVisibility(View.VISIBLE);
                         }
                     }
                     else
                     {
                         if (albumHeading != null)
                         {
                             albumHeading.setVisibility(View.GONE);
                         }
                         if (albumLine != null)
                         {
                             albumLine.setVisibility(View.GONE);
                         }
                         if (album != null)
                         {
                             album.setVisibility(View.GONE);
                         }
                     }

                     View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                     View yearLine = trackInfoView.findViewById(R.id.year_line);
                     TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                     if (trackInfoYear != null && trackInfoYear.length() > 0)
                     {
                         if (yearHeading != null)
                         {
                             yearHeading.setVisibility(View.VISIBLE);
                         }
                         if (yearLine != null)
                         {
                             yearLine.setVisibility(View.VISIBLE);
                         }
                         if (year != null)
                         {
                             year.setText(trackInfoYear);
                             year.setVisibility(View.VISIBLE);
                         }
                     }
                     else
                     {
                         if (yearHeading != null)
                         {
                             yearHeading.setVisibility(View.GONE);
                         }
                         if (yearLine != null)
                         {
                             yearLine.setVisibility(View.GONE);
                         }
                         if (year != null)
                         {
                             year.setVisibility(View.GONE);
                         }
                     }

                     View shoutcastHeading =
                         trackInfoView.findViewById(R.id.shoutcast_heading);
                     View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                     TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                     if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                     {
                         if (shoutcastHeading != null)
                         {
                             shoutcastHeading.setVisibility(View.VISIBLE);
                         }
                         if (shoutcastLine != null)
                         {
                             shoutcastLine.setVisibility(View.VISIBLE);
                         }
                         if (shoutcast != null)
                         {
                             shoutcast.setText(trackInfoShoutcast);
                             shoutcast.setVisibility(View.VISIBLE);
                         }
                     }
                     else
                     {
                         if (shoutcastHeading != null)
                         {
                             shoutcastHeading.setVisibility(View.GONE);
                         }
                         if (shoutcastLine != null)
                         {
                             shoutcastLine.setVisibility(View.GONE);
                         }
                         if (shoutcast != null)
                         {
                             shoutcast.setVisibility(View.GONE);
                         }
                     }

                     View descriptionHeading =
                         trackInfoView.findViewById(R.id.description_heading);
                     View descriptionLine =
                         trackInfoView.findViewById(R.id.description_line);
                     TextView description =
                         (TextView) trackInfoView.findViewById(R.id.description_text);
                     if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                     {
                         if (descriptionHeading != null)
                         {
                             descriptionHeading.setVisibility(View.VISIBLE);
                         }
                         if (descriptionLine != null)
                         {
                             descriptionLine.setVisibility(View.VISIBLE);
                         }
                         if (description != null)
                         {
                             description.setText(trackInfoDescription);
                             description.setVisibility(View.VISIBLE);

                             // Posting defers the scroll until after this method returns and the
                             // description text has been set.
                             final ScrollView scroller =
                                 (ScrollView) trackInfoView.findViewById(
                                         R.id.scrollview);

                             if (scroller != null)
                             {
                                 //
                                 // Scroll to the original position
                                 //
                                 scroller.post(new ScrollToPositionRunnable102564(this,
                                                                                  scroller));
                             }
                         }
                     }
                     else
                     {
                         if (descriptionHeading != null)
                         {
                             descriptionHeading.setVisibility(View.GONE);
                         }
                         if (descriptionLine != null)
                         {
                             descriptionLine.setVisibility(View.GONE);
                         }
                         if (description != null)
                         {
                             description.setVisibility(View.GONE);
                         }
                     }
                 }
                 break;

             // The info task is chosen by item kind: live streams use RemoteInfoTask on the URI,
             // assets open a file descriptor, and all other items use FileInfoTask on the URI. The
             // task is kept in trackInfoTask so onDestroy can cancel it.
             case DIALOG_GETTING_TRACK_INFO:
                 if (pendingTrackInfoItem != null)
                 {
                     //
                     // Start an asynchronous job to get the data
                     //
                     final AudioItem item = pendingTrackInfoItem;

                     if (item.getType().isLiveStream())
                     {
                         pendingTrackInfoItem = item;
                         MetadataCallback102564 callback =
                             new MetadataCallback102564(this, item);
                         RemoteInfoTask task = new RemoteInfoTask(callback);
                         trackInfoTask = task;
                         task.execute(item.getUri());
                     }
                     else
                     {
                         pendingTrackInfoItem = item;
                         TrackDetailsCallback102564 detailsCallback =
                             new TrackDetailsCallback102564(this, item);
                         if (item.isAsset())
                         {
                             AssetInfoTask task = new AssetInfoTask(detailsCallback);
                             trackInfoTask = task;
                             try
                             {
                                 // Asset paths are prefixed with the playlist folder when it is
                                 // non-empty. Example: folder radio and URI a.mp3 open
                                 // radio/a.mp3.
                                 String fileName = item.getUri();
                                 String folder = playlist != null ? playlist.getFolder() : null;
                                 if (folder != null && !"".equals(folder))
                                 {
                                     fileName = folder + "/" + fileName;
                                 }

                                 task.execute(getAssets().openFd(fileName));
                             }
                             catch (IOException e)
                             {
                                 // When the asset can't be opened, the task and pending item are
                                 // cleared and a TrackInfoRunnable102564 is posted for the item
                                 // instead of running a task.
                                 e.printStackTrace();

                                 trackInfoTask = null;
                                 pendingTrackInfoItem = null;
                                 if (handler != null)
                                 {
                                     handler.post(new TrackInfoRunnable102564(this, item));
                                 }
                             }
                         }
                         else
                         {
                             FileInfoTask task = new FileInfoTask(detailsCallback);
                             trackInfoTask = task;

                             task.execute(item.getUri());
                         }
                     }
                 }
                 else
                 {
                     // Preparing the progress dialog with no pending item, as after recreation
                     // without one, posts the error runnable.
                     if (handler != null)
                     {
                         handler.post(new TrackInfoErrorRunnable102564(this));
                     }
                 }
                 break;
         }
     }

     @Override
     public boolean onPrepareOptionsMenu(Menu menu)
     {
         return super.onPrepareOptionsMenu(menu);
     }

    /**
     * For expandable playlists, the manager's saved status is read again on return. EXPANDED
     * triggers a new expansion, SAVED a load with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio102564_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                startPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }


     /**
      * The list state is held here and applied in onResume.
      */
     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState)
     {
         super.onRestoreInstanceState(savedInstanceState);

         savedListState = savedInstanceState.getParcelable("listState");
     }

     /**
      * The restored list state is applied once and then dropped, so later resumes keep the current
      * scroll.
      */
     @Override
     protected void onResume()
     {
         super.onResume();

         if (savedListState != null)
         {
             getListView().onRestoreInstanceState(savedListState);
             savedListState = null;
         }

         ActivityTracker.onResume(this);
     }

     /**
      * The flag is set here and cleared again in onPause.
      */
     @Override
     public Object onRetainNonConfigurationInstance()
     {
         retainingConfig = true;
         return super.onRetainNonConfigurationInstance();
     }

     /**
      * Saves the list scroll, the info dialog state and its scroll offset, the metadata strings,
      * the refresh flags and the status text under the keys onCreate reads. GettingTrackInfo is
      * written only while a fetch is pending, so its absence restores as null.
      */
     @Override
     public void onSaveInstanceState(Bundle outState)
     {
         super.onSaveInstanceState(outState);

         savedListState = getListView().onSaveInstanceState();
         outState.putParcelable("listState", savedListState);

         if (pendingTrackInfoItem != null)
         {
             outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
         }
         outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
         if (showingTrackInfo && trackInfoView != null)
         {
             //
             // Remember the scrollview's position
             //
             View scroller = trackInfoView.findViewById(R.id.scrollview);
             if (scroller != null)
             {
                 scrollY = scroller.getScrollY();
                 outState.putInt("TrackInfoScrollY", scrollY);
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


     /**
      * Refreshes the action bar and play mode, binds to the audio service unless it is connected
      * or a bind is pending, and registers each receiver only when its field is null, so a
      * repeated onStart never registers one twice. Each registration is paired with the
      * unregistration in onStop. updateNowPlaying does nothing until audioService is set.
      */
     @Override
     protected void onStart()
     {
         super.onStart();

        ActivityTracker.onStart(this);

         MenuHelper.updateActionBar(getSupportActionBar(), shareTheme);

         //
         // Get the last used stream mode from preferences
         //
         playbackStream = PodcastPreferences.getDefaultPlayMode(this);

         //
         // Connect to the service layer
         //
         if (!serviceConnected && !serviceBinding)
         {
             serviceBinding = true;

             Intent intent =
                     new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
                             this, AudioService.class);
             intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
             // PLAYER_TYPE 3 matches the value the play button sends. BIND_AUTO_CREATE creates the
             // service if it isn't running.
             bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
         }

         if (audioServiceReceiver == null)
         {
             IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
             filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
             filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
             filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
             filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
             filter.addCategory(Intent.CATEGORY_DEFAULT);
             audioServiceReceiver = new Radio102564$AudioServiceReceiver(this);
             if (audioServiceReceiver != null)
             {
                 registerReceiver(audioServiceReceiver, filter);
             }
         }

         if (setRingtoneReceiver == null)
         {
             IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
             filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
             filter.addCategory(Intent.CATEGORY_DEFAULT);
             setRingtoneReceiver = new Radio102564$SetRingtoneReceiver(this);
             if (setRingtoneReceiver != null)
             {
                 registerReceiver(setRingtoneReceiver, filter);
             }
         }

         if (playlistManagerReceiver == null)
         {
             // These actions match the broadcasts handled by the playlist manager receiver, so
             // loads and expansions finishing while the screen is started update it.
             IntentFilter filter = new IntentFilter(
                     "com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_LOADED");
             filter.addAction("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
             filter.addAction("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_SAVED");
             filter.addAction("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
             filter.addAction("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.ERROR");
             filter.addCategory(Intent.CATEGORY_DEFAULT);
             playlistManagerReceiver = new Radio102564$PlaylistManagerReceiver(this);
             if (playlistManagerReceiver != null)
             {
                 registerReceiver(playlistManagerReceiver, filter);
             }
         }

         updateNowPlaying();
     }

     /**
      * Saves an expandable playlist unless the manager is already saving or expanding it, and
      * cancels the load task. It unbinds only when connected, then unregisters and nulls each
      * receiver so onStart registers fresh ones. Cached views are dropped for the receivers to
      * look up again, and the spinner is hidden.
      */
     @Override
     protected void onStop()
     {
         super.onStop();

         //
         // Save the playlist unless the manager is already saving or expanding it
         //
         if (playlistExpandable && !Radio102564_PlaylistManager.isSavingOrExpanding(this))
         {
             savePlaylist();
         }

         if (playlistLoadTask != null)
         {
             playlistLoadTask.cancel(true);
             playlistLoadTask = null;
         } 

         if (serviceConnected)
         {
             unbindService(playerConnection);
             serviceConnected = false;
             serviceBinding = false;
         }

         if (audioServiceReceiver != null)
         {
             unregisterReceiver(audioServiceReceiver);
             audioServiceReceiver = null;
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

         // Clearing these makes setTrackTitle and the Stopped handler look the views up again
         // after the next start.
         trackTitleView = null;
         seekBar = null;

         hideRefreshProgress();

        ActivityTracker.onStop(this);
     }


     @Override
     protected void onUserLeaveHint()
     {
         AudioService player = audioService;
     }
}
