/*
 * Activity that lists the radio playlist's tracks and drives an AudioService through start
 * intents. It mirrors playback in a track title, elapsed-time text, seek bar and play/pause
 * buttons. onStart binds the service and registers three receivers, and onStop undoes all of it,
 * so broadcast-driven updates arrive only while the activity is started. The playlist is either
 * built at once from four string-array resources or, when expandable, obtained from
 * Radio102515_PlaylistManager through LOAD, SAVE and EXPAND intents whose reply broadcasts swap it
 * in via the static helpers at the bottom. Those receivers and helper classes read and write
 * playlist, audioService, statusText and the cached views directly. Track details are fetched by a
 * background task started when dialog 3 is prepared, and dialog 2 renders the stored fields.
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

public class Radio102515 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugFlag = true;

    /**
     * Shared by all instances; onCreate uses it only to resolve the "button_grid" resource id for
     * the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it once from MenuHelper; it then themes the action
     * bar in onStart and supplies the app title for the default share text.
     */
    int themeId = -1;

    // Persistent state
    AudioService audioService;
    /**
     * The playlist shown in the list. It can be a different object from the service's playlist, so
     * isPlayingPlaylist compares the two with matches() rather than by identity.
     */
    Playlist playlist;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTaskSecond playlistLoadTask;
    /**
     * Null until the cache service is connected. While it is null, the download and delete context
     * actions fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;

    /**
     * Bound to the thread that constructs the activity, so the runnables posted from
     * onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Captured from the default display at the end of onCreate; it stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;

    // Player type
    PlayerType streamType = PlayerType.STREAM;

    // UI stuff
    private Toast toast = null;
    /**
     * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps
     * it from being registered twice.
     */
    private Radio102515$PlaylistManagerReceiver playlistManagerReceiver;
    boolean blinkVisible;
    boolean updatePending = false;

    /**
     * Set to true by onRetainNonConfigurationInstance during a configuration change and reset to
     * false in onPause.
     */
    private boolean retainingInstance;

    // Define state that can be lost when the app is rotated or killed
    private Parcelable listState;
    private boolean needRefreshAction;  // Whether we should have a refresh button
    private boolean progressWhenReady;  // Whether we should start the progress bar when it is shown
    private MenuItem refreshMenuItem;   // Holds the menu item with the action view
    /**
     * True when the track-type and file arrays describe an expandable playlist. It decides whether
     * the playlist comes from the manager service, whether onStop saves it and whether onRestart
     * refreshes it.
     */
    private boolean playlistExpandable;

    /**
     * When true, updateListAdapter may start track 0 once both the playlist and the service are
     * present, then clears the flag; onCreate always begins with it false.
     */
    boolean listRestorePending;
    /**
     * While false, onCreateOptionsMenu removes the share item from the action bar.
     */
    private boolean showShareAction = false;

    // Offset between list positions and playlist track indices
    private int listOffset;

    // For handling binding to the service
    boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared only in onStop, so onStart does not bind again
     * while a connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * Set while the cache service is bound (CacheServiceConnection18).
     */
    boolean audioBound;
    /**
     * The same connection object is passed to every bindService and unbindService call;
     * AudioServiceConnection8 is given this activity.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection8(this);
    private Radio102515$AudioServiceReceiver audioServiceReceiver;

    // For setting ringtones
    private Radio102515$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * These four flags gate both the entries added in onCreateContextMenu and the matching actions
     * in onContextItemSelected. With these values, the menu offers only track info and share.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;

    // For handling downloading
    private ServiceConnection audioCacheConnection = new CacheServiceConnection18(this);

    // For showing track info
    boolean showingTrackInfo;
    /**
     * The item whose details are being fetched. Context group 6 sets it, onPrepareDialog reads it
     * for dialog 3, and it is saved as a parcelable so a recreated activity can restore it.
     */
    AudioItem trackInfoItem;
    /**
     * The running track-info task, cancelled with interruption in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the track-info dialog; it is saved while that dialog is shown and read back
     * in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Cleared by clearSetRingtoneTask.
     */
    PlaylistLoader setRingtoneTask;

    private ImageView frostingView;

    // Cache some of the views for efficiency
    TextView timeCurrentView;
    /**
     * Looked up lazily and nulled in onStop, so every use must handle null; only the Stopped state
     * handling and resetTimeDisplay look it up again.
     */
    SeekBar seekBar;
    /**
     * Cached by setTrackTitle. playTrack and onStop null it, which also makes updateNowPlaying
     * take the title from the service again.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Blinks the time view while playback is paused
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable9(this));

    // Posted to update the elapsed time
    Runnable progressRunnable = new ProgressUpdater7(this);
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no_track string, and it is saved and restored across recreation.
     */
    String statusText;

    /*
     * Builds the "listening to" label for a track from its title, artist, album and year.
     */
    private String formatTrackLabel(AudioItem item) {
        // For a null item trackName stays empty, and the result is the listening_to string with an
        // empty argument.
        String trackName = "";
        if (item != null) {
            trackName = item.getTitle();
            // Without a title only the URI is used, or an empty string; artist, album, year and
            // showsUri are then ignored.
            if (trackName == null || trackName.length() <= 0) {
                trackName = item.getUri();
                if (trackName == null || trackName.length() <= 0) {
                    trackName = "";
                }
                else {
                    trackName = item.getUri();
                }
            }
            else {
                String artistName = item.getArtist();
                String albumName = item.getAlbum();
                String yearName = item.getYear();
                boolean hasArtist = (artistName != null && artistName.length() > 0);
                boolean hasAlbum = (albumName != null && albumName.length() > 0);
                boolean hasYear = (yearName != null && yearName.length() > 0);

                // Present parts are joined with ", " inside parentheses and missing ones are
                // skipped. For example, title "Song", no artist, album "Live" and year "1999" give
                // "Song (Live, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    trackName += " (";
                    if (hasArtist) {
                        trackName += artistName;
                        if (hasAlbum) trackName += ", " +albumName;
                        if (hasYear) trackName += ", " + yearName;
                    }
                    else if (hasAlbum) {
                        trackName += albumName;
                        if (hasYear) trackName += ", " + yearName;
                    }
                    else if (hasYear){
                        trackName += yearName;
                    }
                    trackName += ")";
                }
                // The URI is appended after a single space, so that example becomes "Song (Live,
                // 1999)" followed by a space and the URI.
                if (item.showsUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            }
        }
        // The result is always the listening_to format string filled with trackName, even when
        // trackName is empty.
        return getString(R.string.listening_to, trackName);
    }

    /*
     * Persistent state
     */
    private void savePlaybackState() {
        // Stores the first visible row and its pixel offset in this activity's private
        // preferences, so updateListAdapter can restore the scroll position with
        // setSelectionFromTop.
        int listIndex, listTop;
        listIndex = getListView().getFirstVisiblePosition();
        View listView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        listTop = (listView == null) ? 0 : listView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists; commit
                // writes synchronously before returning.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The refresh item may not exist yet, because the options menu is built later. In that case
     * progressWhenReady records the request, and onCreateOptionsMenu calls this again once
     * refreshMenuItem is set.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Clearing the action view restores the plain refresh item. progressWhenReady is cleared even
     * without a menu item, so a pending spinner is not shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * False when the service is not bound or no playlist exists; otherwise true when the
     * activity's playlist matches the service's.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    /*
     * Update the UI
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows and play hides only while playing with the service on this playlist; every
        // other case shows play. Buttons are looked up lazily, and missing ones are skipped.
        boolean isListView = isPlaying && isPlayingPlaylist();
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isListView) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isListView) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only while the service holds this playlist. It re-sets the title if the cached title
     * view was dropped, shows the position, schedules one elapsed-time update and syncs the
     * buttons.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only when trackTitleView is null, as after
                // playTrack or onStop cleared it; setTrackTitle then looks the view up again.
                if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                
                int curPos = audioService.getPosition();
                // A position of -1 is shown as "0:00"; any other value goes through TimeFormatter.
                if (curPos != -1) {
                    setTimeText(TimeFormatter.format(curPos));
                }
                else {
                    setTimeText("0:00");
                }

                // Start ticker
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Schedules progressRunnable once, 1000 ms later, through the time view.
                    // Nothing is scheduled while paused or before the time view has been found.
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Finds and caches the time view on first use; if the layout lacks it, nothing is shown.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(text);
    }

    private void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so it holds the intended title even when
        // no title view exists.
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /*
     * Start the selected track
     */
    private void playTrack(int trackIndex) {
        // trackIndex is a playlist index, and the item is fetched from the list adapter with the
        // same value, so the adapter must expose tracks at matching positions. With no item or no
        // service, only the playlist's current index changes.
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
                // The service is given this playlist and refreshed before the play intent carrying
                // TRACK_INDEX is sent; auto-resume is turned off for an explicit selection.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                startService(playIntent);
                // Dropping the cached title view makes the next updateNowPlaying reload the title
                // from the service.
                trackTitleView = null;
                // If not yet bound, binds with the same intent and marks the bind as requested; if
                // already bound, the UI is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }

    /*
     * Playlist manager
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // Asks the manager service to load the saved JSON playlist, with maxAgeMillisecs as the
        // age limit. The outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
        // and the latter makes the receiver call expandPlaylist.
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.action.LOAD", null,
                this, Radio102515_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102515_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    final void savePlaylist() {
        // The intent carries only the file name, so the playlist itself goes through the manager's
        // static current-playlist slot, set before the service is started.
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.action.SAVE", null,
                this, Radio102515_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102515_playlist.json");
        Radio102515_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist() {
        // Builds a named playlist shell without tracks, unlike the fixed build in onCreate. It
        // hands the shell to the manager with the resource ids of the four track arrays and
        // SAVE_AFTER_EXPANDING set. The receiver handles the PLAYLIST_EXPANDED and ERROR replies.
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102515_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(Radio102515.this);
        Playlist newPlaylist = expander.setName("Radio102515/radio_playlist_476806_491009_102515")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // When the build fails, a toast is shown and the list is redrawn from the existing
        // playlist; no spinner is started.
        if (newPlaylist != null) {
            Radio102515_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102515_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102515_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102515_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102515_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102515_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The receiver stops this spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING error.
            showRefreshProgress();
        }
        else {
            Toast.makeText(Radio102515.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
     * one adapter serves all reloads; a null listView skips everything.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio102515);
                this.setListAdapter(playlistAdapter);
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
            }

            // Every call re-applies the scroll position stored by savePlaybackState, defaulting to
            // the top, and acts on getListView() rather than the argument.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Track 0 starts only if the service is idle, or stopped while holding another
            // playlist. The pending flag is cleared whenever this check runs, but stays set while
            // the playlist or service is missing.
            if (listRestorePending                      // flagged for restoration
                    && playlist != null                 // we have a playlist
                    && audioService != null) {          // audio service is running

                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isStopped() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                listRestorePending = false;
            }
        }
    }

    /**
     * Precedence: the activity's playlist, then the service's mode, and SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Updates both the activity's and the service's playlist, which may be the same object. Stores
     * the mode name under PLAYLIST_MODE in the shared AudioActivity preferences. A toast appears
     * only for a non-empty message, so the options menu passes null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) playlist.setPlaylistMode(mode);

        Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) currentPlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if  (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Mirrors setPlaylistMode but sets the repeat mode on the service itself rather than on its
     * playlist, and stores it under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) audioService.setRepeatMode(mode);

        if (playlist != null) playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if  (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the one on
     * screen instead of queuing another; empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /*
     * For setting ringtones
     */
    private void requestSetRingtone(int listIndex, int ringtoneType) {
        // External storage needed
        String state = Environment.getExternalStorageState();
        // Checks run in order: external storage mounted, a playlist, an item at a valid index, not
        // a live stream, and telephony when a ringtone is requested. Each failure shows a long
        // toast naming the problem. "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (!"mounted".equals(state)) {
            String toastText = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(Radio102515.this, toastText, Toast.LENGTH_LONG).show();
        }
        else if (playlist == null) {
            Toast.makeText(Radio102515.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else {
            AudioItem audioItem = null;
            // An invalid index leaves the item null, which produces the could-not-get-item toast.
            if (playlist.isValidIndex(listIndex)) audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    String toastText = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType));
                    Toast.makeText(Radio102515.this, toastText, Toast.LENGTH_LONG).show();
                }
                else if (hasTelephony() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(Radio102515.this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                }
                else {
                    // The service receives the item, the playlist folder and the ringtone type;
                    // its result returns as a RINGTONE_SET or ERROR broadcast, which
                    // SetRingtoneReceiver handles.
                    Intent intent = new Intent(Radio102515.this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            }
            else {
                Toast.makeText(Radio102515.this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String string;
        // Only the three RingtoneManager types have names, and any other value throws
        // IllegalArgumentException; requestSetRingtone is only called with those three.
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
            string = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            string = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            string = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return string;
    }

    /*
     * For setting ringtones
     */
    private boolean hasTelephony() {
        // Assumes telephony when no TelephonyManager is available; only a phone type of
        // PHONE_TYPE_NONE returns false.
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null &&
                telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }
        return hasTelephony;
    }

    /*
     * Share intent
     */
    private Intent createShareIntent() {
        // Prefers the service's current track: its now-playing text, unless empty or equal to
        // no_track, plus the URI when the item shows it. Otherwise it uses the activity playlist's
        // current item, formatted by formatTrackLabel. The service branch does not check that the
        // service holds this playlist.
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String audioText = audioService.getNowPlayingText();
            if (audioText != null && audioText.length() > 0
                    && !audioText.equals(getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, audioText);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = formatTrackLabel(playlist.getCurrentItem());
        }

        // Default to a generic message if the label is empty
        if (shareText.length() == 0 ) {
            // Reached when the service has a track but no usable text and no shown URI, or when
            // nothing is current; the app title from MenuHelper is used instead.
            shareText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        }

        // Build the share intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /*
     * Button handling
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored; otherwise the view id selects the action, and ids not listed
        // here do nothing.
        if (v != null) {
            int id = v.getId();
            Intent intent;
            if (id == R.id.play) {
                // Play hands the activity's playlist to the service and sends the play action with
                // the current index, or 0 without a playlist. It also sends PLAYER_TYPE 3, the
                // same value onStart uses when binding.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                // Pause and stop send the bare action; nothing happens while the service is
                // unbound.
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist, previous and next go to the service.
                // Otherwise only the activity playlist's cursor moves and the list is redrawn,
                // without starting playback.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE and confirms the new mode with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. Without a playlist the mode
                // reads as OFF, so the next mode is ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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

    /*
     * Main activity methods
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before super, since the default back handling finishes the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int trackIndex;
        int itemId = item.getItemId();
        // Items carry the list position as itemId and the action as groupId, both set in
        // onCreateContextMenu. The track index adds listOffset back, so row 2 with listOffset 0 is
        // track 2. An itemId of -1 is left to super.
        if (itemId != -1) {
            trackIndex = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 set the ringtone, notification sound or alarm sound, each only
                // while its menu flag is enabled.
                if (ringtoneMenuEnabled) requestSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationMenuEnabled) requestSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmMenuEnabled) requestSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                // Share with social media
                if (shareMenuEnabled) {
                    // Shares the selected track's formatTrackLabel text as plain text; a missing
                    // item or playlist shows a toast and launches nothing.
                    Intent newIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String shareText = formatTrackLabel(audioItem);

                            // Default to a generic message if the label is empty
                            if (shareText.length() == 0 ) {
                                shareText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                            }

                            // Build the share intent
                            newIntent = new Intent(android.content.Intent.ACTION_SEND);
                            newIntent.setType("text/plain");
                            newIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Radio102515.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (newIntent != null) {
                        // Share to the target social media
                        startActivity(newIntent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // Stores the item and shows progress dialog 3; preparing that dialog
                        // starts the info task for this item.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Group 11 downloads with autoplay and group 12 without; live streams and
                    // non-downloadable items are skipped. Without a connected cache service, the
                    // request goes out as a DOWNLOAD intent carrying the URI and the AUTOPLAY
                    // flag.
                    if (    audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            // Request service start
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (    audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            // Request service start
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the connected cache service; without one, nothing is sent.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;
            // Groups 14 and 15 both start the track through playTrack.
            case 14:
                playTrack(trackIndex);
                break;
            case 15:
                playTrack(trackIndex);
                break;
            case 16:
                // Pause (16) and stop (17) act only when this playlist is the service's and the
                // row is its current track; other rows are ignored.
                if (playlist != null && audioService != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (playlist != null && audioService != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                if (playlist != null && audioService != null) {
                    // Group 18 rewinds. On the current track of the service's playlist the service
                    // position is also reset. Any track gets cache progress 0 when the cache
                    // service is connected, and the list redraws only if something changed.
                    boolean listItemChanged = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                        }
                        listItemChanged = true;
                    }
                    else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            listItemChanged = true;
                        }
                    }

                    if (listItemChanged) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                // Group 19 deletes the cached file, either directly or through a DELETE intent
                // when the cache service is not connected.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (    audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.getUri());
                        }
                        else {
                            // Request service start
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return super's result directly, without setting handled.
                return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Get the music controls view and attach it to the view stub
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The controls layout is set on the stub before inflating. NO_ID lets the inflated root
        // keep its own id, and the stub is hidden if inflation yields nothing.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleViewTemp = (TextView)musicControls.findViewById(R.id.track_title);
                if (titleViewTemp != null) {
                    // Set track title color
                    try {
                        // If ColorParser rejects the value with IllegalArgumentException, the
                        // layout's default color stays.
                        titleViewTemp.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

        // Set up controller
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        // Only play, pause and stop get this listener here, although onClick also handles the
        // prev, next, shuffle and repeat ids.
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // Resolved once per instance, since the field starts at -1 in every new activity.
        if (themeId == -1) themeId = MenuHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false,
                    themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        // Set up the list view
        ListView listView = getListView();
        // Long-presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Get frosting view and show frosting overlay
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) frostingView.setBackgroundColor(0x7F333333);

        // Restore instance state if applicable
        boolean getI = false;
        // Saved state restores the track-info fields and the dialog and refresh flags. getI
        // records that track info was pending or showing; when a load starts below, this makes it
        // pass an age limit of 0.
        if (savedInstanceState != null) {
            // Restore any tracks that are getting info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null || showingTrackInfo) getI = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown again at once, and statusText keeps it.
            if (statusText != null) setTrackTitle(statusText);

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Reset here, so the auto-play in updateListAdapter happens only after something else sets
        // this flag.
        listRestorePending = false;

        // Load, expand or build the playlist
        if (Radio102515_PlaylistManager.isLoadingOrExpanding(this) == true) {
            // While the manager is loading or expanding, no new request is made, because its
            // broadcast will deliver the playlist. Expandability is computed only on a fresh
            // start, since saved state already holds it. The spinner is shown only for an
            // expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102515_track_types,
                        R.array.Radio102515_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio102515_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102515_track_types,
                    R.array.Radio102515_track_files);
            // An expandable playlist is loaded with a one-day age limit (86400000 ms = 24 × 60 ×
            // 60 × 1000), or with 0 when track info is pending.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || getI) ? 0 : 86400000L);
            }
            else {
                // Build the fixed list from the string arrays
                PlaylistExpander expander = new PlaylistExpander(Radio102515.this);
                // Otherwise the playlist is built synchronously from the four track arrays and
                // shown at once.
                playlist = expander.setName("Radio102515/radio_playlist_476806_491009_102515")
                        .setTracks(this, R.array.Radio102515_track_files,
                        R.array.Radio102515_track_titles, R.array.Radio102515_track_descriptions,
                        R.array.Radio102515_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }

        // Set up the volume buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Register activity with ActivityTracker
        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

        // Save the current display rotation
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // A null display leaves displayRotation at -1.
        if (display != null) displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu comes from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Each item's itemId stores the raw list position, and onContextItemSelected adds
        // listOffset back. A row with an invalid index, or no playlist, gets no items at all.
        int trackIndex = info.position + listOffset;

        // Set up context menu
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track-info entry (group 6) is added only when the item exists; otherwise
                // only the generic header is set.
                int groupId = 6;
                int itemId = info.position;
                int order = 0;
                int titleId = R.string.audio_context_menu_track_info;
                menu.add(groupId, itemId, order, titleId);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry additionally requires telephony.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog 0 comes from DialogFactory, 2 is the track-info dialog and 3 is the progress
        // dialog shown while info is fetched. The activity creates each once and calls
        // onPrepareDialog before every showing.
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new ClickFlagListener2(this))
            .setOnCancelListener(new CancelFlagListener2(this))
            .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // CancelTaskListener5 receives this activity and runs when the progress dialog is
            // cancelled.
            progressDialog.setOnCancelListener(new CancelTaskListener5(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The radio menu is inflated before the default menu. Items are then removed according to
        // showShareAction and needRefreshAction.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up the ActionBar share button
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem is captured here, and a spinner requested before the menu existed is
        // shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        // Clean up
        AudioService audioService = this.audioService;
        // The info task is cancelled with interruption and the item cleared; the service reference
        // is dropped and the frosting view's drawables are released.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int listPosition, long id) {
        // List position plus listOffset gives the playlist index. A negative result starts
        // nothing, and super is called in every case.
        int trackIndex = listOffset + listPosition;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here, including the shuffle items that leave handled false, go on to
        // MenuHelper.handleMenuItem and then to super.
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
            }
            if (!handled) {
                Toast.makeText(Radio102515.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists.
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
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first, so the list redrawn after expansion returns to
            // it.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
        // The share text is built from the playback state at the moment of the click.
        case R.id.share:
            // Launch the share intent
            startActivity(createShareIntent());
            handled = true;
            break;
        default:
            break;
        }

        // Check menu items in the menu helper
        return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // Persists the list scroll position and current track whenever the activity leaves the
        // foreground.
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2:
            // Dialog 2 is filled only while showingTrackInfo is set and the view exists. Each
            // field shows its heading, divider line and text when non-empty and hides all three
            // otherwise; an empty title shows track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tvTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tvTitle != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tvTitle.setText(trackInfoTitle);
                    }
                    else {
                        tvTitle.setText(getString(R.string.track_has_no_title));
                    }
                }
                View vArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View vArtistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView tvArtist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (vArtistHeading != null) vArtistHeading.setVisibility(View.VISIBLE);
                    if (vArtistLine != null) vArtistLine.setVisibility(View.VISIBLE);
                    if (tvArtist != null) {
                        tvArtist.setText(trackInfoArtist);
                        tvArtist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vArtistHeading != null) vArtistHeading.setVisibility(View.GONE);
                    if (vArtistLine != null) vArtistLine.setVisibility(View.GONE);
                    if (tvArtist != null) tvArtist.setVisibility(View.GONE);
                }
                View vAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
                View vAlbumLine = trackInfoView.findViewById(R.id.album_line);
                TextView tvAlbum = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (vAlbumHeading != null) vAlbumHeading.setVisibility(View.VISIBLE);
                    if (vAlbumLine != null) vAlbumLine.setVisibility(View.VISIBLE);
                    if (tvAlbum != null) {
                        tvAlbum.setText(trackInfoAlbum);
                        tvAlbum.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vAlbumHeading != null) vAlbumHeading.setVisibility(View.GONE);
                    if (vAlbumLine != null) vAlbumLine.setVisibility(View.GONE);
                    if (tvAlbum != null) tvAlbum.setVisibility(View.GONE);
                }
                View vYearHeading = trackInfoView.findViewById(R.id.year_heading);
                View vYearLine = trackInfoView.findViewById(R.id.year_line);
                TextView tvYear = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (vYearHeading != null) vYearHeading.setVisibility(View.VISIBLE);
                    if (vYearLine != null) vYearLine.setVisibility(View.VISIBLE);
                    if (tvYear != null) {
                        tvYear.setText(trackInfoYear);
                        tvYear.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vYearHeading != null) vYearHeading.setVisibility(View.GONE);
                    if (vYearLine != null) vYearLine.setVisibility(View.GONE);
                    if (tvYear != null) tvYear.setVisibility(View.GONE);
                }
                View vShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View vShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView tvShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (vShoutcastHeading != null) vShoutcastHeading.setVisibility(View.VISIBLE);
                    if (vShoutcastLine != null) vShoutcastLine.setVisibility(View.VISIBLE);
                    if (tvShoutcast != null) {
                        tvShoutcast.setText(trackInfoShoutcast);
                        tvShoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vShoutcastHeading != null) vShoutcastHeading.setVisibility(View.GONE);
                    if (vShoutcastLine != null) vShoutcastLine.setVisibility(View.GONE);
                    if (tvShoutcast != null) tvShoutcast.setVisibility(View.GONE);
                }
                View vDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View vDesciptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView tvDescription = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (vDescriptionHeading != null) vDescriptionHeading.setVisibility(View.VISIBLE);
                    if (vDesciptionLine != null) vDesciptionLine.setVisibility(View.VISIBLE);
                    if (tvDescription != null) {
                        tvDescription.setText(trackInfoDescription);
                        tvDescription.setVisibility(View.VISIBLE);

                        // Scroll the ScrollView if necessary
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after this method has
                            // set the texts.
                            scrollView.post(new ScrollRunnable6(this, scrollView));
                        }
                    }
                }
                else {
                    if (vDescriptionHeading != null) vDescriptionHeading.setVisibility(View.GONE);
                    if (vDesciptionLine != null) vDesciptionLine.setVisibility(View.GONE);
                    if (tvDescription != null) tvDescription.setVisibility(View.GONE);
                }
            }
            break;
        case 3:
            // Dialog 3 starts the info task that fits the item: RemoteInfoTask on the URI for live
            // streams, AssetInfoTask on an opened asset for bundled items, and FileInfoTask on the
            // URI otherwise.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoHandler streamHandler = new StreamInfoHandler(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(streamHandler);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { audioItem.getUri() });
                }
                else {
                    trackInfoItem = audioItem;
                    TrackInfoHandler infoHandler = new TrackInfoHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoHandler);
                        trackInfoTask = assetTask;
                        try {
                            String fromUri = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder; for example, folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) fromUri = folder + "/" + fromUri;
                            AssetFileDescriptor afd = getAssets().openFd(fromUri);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e) {
                            // A missing asset clears the task and item and posts
                            // ClearTrackInfoRunnable instead of starting the task.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new ClearTrackInfoRunnable(this, audioItem));
                        }
                    }
                    else {
                        FileInfoTask fileTask = new FileInfoTask(infoHandler);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            }
            else {
                // Without an item, TrackInfoErrorRunnable5 is posted to the handler.
                if (handler != null) handler.post(new TrackInfoErrorRunnable5(this));
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refresh stale playlist
        if (playlistExpandable == true) {
            // Only expandable playlists are refreshed. The manager's stored status selects
            // expanding again (EXPANDED) or reloading the saved file with a one-day limit (SAVED);
            // other statuses change nothing.
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102515_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // listState is held until onResume, which applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then dropped, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Get state
        listState = getListView().onSaveInstanceState();
        // The keys written here must match those read in onCreate and onRestoreInstanceState.
        outState.putParcelable("listState", listState);

        // The item is saved only while set; otherwise onCreate reads null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the info dialog is shown and its scroll view
        // exists; otherwise onCreate reads the default 0.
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

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resume ActivityTracker
        ActivityTracker.onStart(this);

        // Apply the action bar theme
        MenuHelper.updateActionBar(this.getSupportActionBar(), themeId);

        // Get player type preference
        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // Get running service or start a new one
        if (serviceBound == false && bindRequested == false) {
            // Binds only if neither bound nor already requested. BIND_AUTO_CREATE creates the
            // service if it is not running, and the START intent carries PLAYER_TYPE 3 as in
            // onClick.
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Registers audio service receivers
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only while its field is null, and onStop
            // unregisters and nulls it, so registrations stay paired across start and stop cycles.
            // Receivers are absent while stopped, so the final updateNowPlaying re-reads the
            // service state directly.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102515$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, intentFilter);
        }

        // Registers ringtone receivers
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio102515$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, intentFilter);
        }

        // Causes the playlist UI to update on expansion
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102515$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
        }

        // Update UI
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save playlist
        if (playlistExpandable && !Radio102515_PlaylistManager.isSavingOrExpanding(this)) {
            // An expandable playlist is saved on stop unless the manager is already saving or
            // expanding it.
            savePlaylist();
        }

        // Task cleanup
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbind the audio service
        if (serviceBound) {
            // Both flags are reset so the next onStart binds again.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister receivers
        if (audioServiceReceiver != null) {
            // While the activity is stopped, state broadcasts do not reach it.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clear some UI controls as they will be redrawn anyway
        trackTitleView = null;
        // trackTitleView and seekBar are dropped and looked up again on use; timeCurrentView stays
        // cached.
        seekBar = null;

        // Hide the progress bar
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    /*
     * Helpers used by the receivers and other classes of this activity
     */
    static String formatTime(int position) {
        // Delegates to TimeFormatter, so the receivers format positions the same way as
        // updateNowPlaying.
        return TimeFormatter.format(position);
    }

    static void showPlaylist(Radio102515 radio, ListView listView) {
        // Lets the receivers refresh the list through the private updateListAdapter.
        radio.updateListAdapter(listView);
    }

    static boolean isPodcastMode() {
        // Constant false; the receivers call it and discard the result.
        return false;
    }

    static boolean isCached(Radio102515 radio, String uri) {
        // True only when the cache service is connected, the URI is non-empty, and a file exists
        // at the cache path the service reports for that URI.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    // Moves the playing position of the service over to the updated playlist
    static void replaceServicePlaylist(Radio102515 radio, Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. With no service playlist, the new
        // one is installed directly. The same object only gets its playback state copied, and a
        // non-matching playlist makes the method return without installing anything.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                if (serviceList != newPlaylist) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's current index is kept when it still names the
                    // service's current item. Otherwise the item is searched in the new playlist
                    // by indexOf and then by URI. For example, an old index of -1 with the playing
                    // URI found at position 5 of the new list gives 5.
                    int currentIndex = serviceList.getCurrentIndex();
                    if (    currentIndex == -1 ||
                            !AudioItem.isSame(serviceList.getItem(currentIndex), radio.audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = radio.audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentIndex = newPlaylist.indexOf(currentAudioItem);
                            if (currentIndex == -1) currentIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) newPlaylist.setCurrentIndex(currentIndex);
                }
                // The service's playback state is copied onto the playlist before it is installed,
                // and refresh follows setPlaylist.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    static void showPlayPause(Radio102515 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    static boolean showsTime() {
        // Constant true; the receivers call it before updating the time text.
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static AudioItem clearTrackInfoItem(Radio102515 radio) {
        // Clears the field and returns null, the field's new value.
        radio.trackInfoItem = null;
        return null;
    }

    static boolean supportsCaching() {
        // Constant false.
        return false;
    }

    static int clearTrackInfoScroll(Radio102515 radio) {
        // Resets the info dialog's scroll offset and returns the new value, 0.
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getDefaultRepeatMode() {
        // The playlist manager receiver applies this to every loaded or expanded playlist, so
        // repeat starts at OFF after each reload.
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio102515 radio) {
        // Clears the task reference without cancelling the task.
        radio.trackInfoTask = null;
        return null;
    }

    static void showTrackTitle(Radio102515 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showTimeText(Radio102515 radio, String text) {
        radio.setTimeText(text);
    }

    static void stopBlinking(Radio102515 radio) {
        // Stops the ticker and makes the time view visible again, so a blink cycle does not leave
        // it hidden; both must exist.
        if (radio.progressTicker != null && radio.timeCurrentView != null) {
            radio.progressTicker.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void resetTimeDisplay(Radio102515 radio) {
        // Looks the seek bar up again because onStop drops it, then zeroes it and the time text.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void startBlinking(Radio102515 radio) {
        // Blinking runs through progressTicker until stopBlinking or a state change stops it.
        if (radio.progressTicker != null) {
            radio.progressTicker.start();
        }
    }

    static void playFirstTrack(Radio102515 radio) {
        // Starts track 0 through playTrack, with the same binding rules.
        radio.playTrack(0);
    }

    static boolean clearListRestorePending(Radio102515 radio) {
        // Returns the flag's new value, false.
        radio.listRestorePending = false;
        return false;
    }

    static PlaylistLoader clearSetRingtoneTask(Radio102515 radio) {
        // Clears the field and returns null, the field's new value.
        radio.setRingtoneTask = null;
        return null;
    }
}
