/*
 * Activity that lists a radio playlist built from resource arrays and controls playback through a
 * bound AudioService. onCreate either asks the playlist manager service to load a saved copy (for
 * expandable playlists) or builds the playlist directly. Results come back through the receivers
 * registered in onStart and unregistered in onStop, which adopt the playlist and call the static
 * helpers here. The activity and the service share the current playlist: commands are sent as
 * service intents after setPlaylist and refresh, and isPlayingThisPlaylist gates every screen
 * update that depends on the service. Track info, ringtones, sharing and cache downloads are
 * driven from the context menu and the dialogs.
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

public class Radio102506 extends SherlockListActivity implements View.OnClickListener {
    PlaylistLoader infoLoader;
    /**
     * Looked up lazily by resetSeekBar and set to null in onStop, so every use checks it for null
     * first.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText. While it is null, stopProgressTicker does nothing
     * and refreshPlaybackUi cannot post the position updater.
     */
    TextView timeCurrentView;
    /**
     * Cached title view. playTrack and onStop set it to null, which makes the next
     * refreshPlaybackUi write the service's now-playing text again.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is kept in the saved instance state, and the service
     * receiver compares it with the no-track string.
     */
    String statusText;
    private static ThemeHelper sResourceHelper = new ThemeHelper();
    /**
     * -1 means the theme is not resolved yet; onCreate fills it in from MenuHelper.
     */
    int themeId = -1;
    private Radio102506$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio102506CacheSyncTask loadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog; it is saved with the instance state and reset
     * through resetTrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The audio service, or null; most commands check it and do nothing when it is null, and
     * onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Item whose info lookup is pending. It is saved in the instance state, so after a restart
     * onCreate loads the playlist with a zero max age.
     */
    AudioItem trackInfoItem;
    TrackInfoTask infoTask;
    Playlist playlist;
    /**
     * Replaced from preferences on every onStart.
     */
    PlayerType playerType = PlayerType.STREAM;
    private Radio102506$AudioServiceReceiver audioServiceReceiver;
    private Radio102506$SetRingtoneReceiver setRingtoneReceiver;
    private Toast toast = null;
    static private boolean sEnabled = true;
    boolean ringtoneInProgress;
    /**
     * serviceBinding marks a bind in progress so onStart does not bind twice; onStop resets both
     * flags only when serviceBound was set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These four flags gate the matching context-menu entries and their handlers; of them, only
     * shareAllowed starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * True when the track arrays can be expanded by the manager service. The playlist is then
     * loaded, saved and refreshed through that service instead of being built in place.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps the refresh item that carries the progress indicator.
     */
    private boolean refreshActionNeeded;
    /**
     * Set when the progress indicator is asked for before the refresh item exists;
     * onCreateOptionsMenu shows it once the item is created.
     */
    private boolean progressRequested;

    String trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * When set, the next updateListAdapter with a bound service may start the first track;
     * onCreate clears it.
     */
    boolean pendingPlaylistSync;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    private boolean configurationRetained;

    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int listOffset;
    private boolean showShareAction = false;
    boolean blinkVisible = false;
    private MenuItem refreshMenuItem;
    /**
     * Handler() binds to the looper of the thread that constructs it, so posted runnables run on
     * that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection = new Radio102506PlaybackServiceConnection(this);

    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new Radio102506CacheServiceConnection(this);

    /**
     * Started while paused and stopped in the other states; stopProgressTicker also makes the time
     * view visible again.
     */
    ProgressTicker progressBarController = new ProgressTicker(new Radio102506BlinkRunnable(this));
    /**
     * Posted one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new Radio102506ProgressUpdateRunnable(this);

    /**
     * Static bridge so the receivers format positions the same way refreshPlaybackUi does.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    private String buildTrackLabel(AudioItem item) {
        // A null item gives an empty label. A title is preferred; with none, the URI alone is
        // used, and with neither the label is empty. All labels are wrapped in the listening_to
        // string.
        String trackLabel = "";

        if (item != null) {
            trackLabel = item.getTitle();

            // On the URI fallback the parenthesised details and showsUri are not applied.
            if (trackLabel == null || trackLabel.length() <= 0) {
                trackLabel = item.getUri();
                if (trackLabel == null || trackLabel.length() <= 0) {
                    trackLabel = "";
                }
                else {
                    trackLabel = item.getUri();
                }
            }
            else {
                String trackAlbum = item.getAlbum();
                String trackArtist = item.getArtist();
                String trackYear = item.getYear();

                final boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                final boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                final boolean hasYear = trackYear != null && trackYear.length() > 0;
                // Non-empty album, artist and year are joined with commas inside parentheses. For
                // example, title "Song", empty album, artist "Band" and year "1999" give "Song
                // (Band, 1999)", and with only a year they give "Song (1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel += " (";
                    if (hasAlbum) {
                        trackLabel += trackAlbum;
                        if (hasArtist) {
                            trackLabel += ", " + trackArtist;
                        }
                        if (hasYear) {
                            trackLabel += ", " + trackYear;
                        }
                    }
                    else if (hasArtist) {
                        trackLabel += trackArtist;
                        if (hasYear) {
                            trackLabel += ", " + trackYear;
                        }
                    }
                    else if (hasYear) {
                        trackLabel += trackYear;
                    }
                    trackLabel += ")";
                }

                if (item.showsUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            }

        }
        
        return getString(R.string.listening_to, trackLabel);
    }

    // Sets the given playlist item as ringtone, notification sound or alarm sound.
    private void setItemAsSound(int position, int type) {
        // Checks run in order: storage is mounted, a playlist exists, the index is valid, the item
        // is not a live stream, and for ringtones the device has a phone radio. Each failure shows
        // a toast and returns. Otherwise SetRingtoneService receives the item, the playlist folder
        // and the type.
        final String sdState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdState))  {
            // soundTypeName throws for anything but the three RingtoneManager types, so type must
            // be one of them even on this error path.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                }
                else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void loadSavedPlaylist(long maxAgeMillis) {
        // Asks the manager service to read the playlist file, passing the allowed age in
        // milliseconds. Callers pass 86400000 (24 × 60 × 60 × 1000, one day), or 0 in onCreate
        // while track info is shown or pending. The receiver handles the PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED reply.
        Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.LOAD", null, this, Radio102506_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102506_playlist.json");
        loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void updateListAdapter(ListView listView) {
        // A null listView returns before the adapter, the scroll or the pending sync are touched.
        if (listView == null) {
            return;
        }

        // The adapter is created once; later calls only swap its playlist so the list keeps its
        // adapter object.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102506));
        }
        else {
            PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(playlist);
            }
        }
        
        // The row index and pixel offset come from savePlaybackState; with nothing saved the list
        // goes to the top (0, 0). The list is read from getListView, not from the parameter.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            ListView list = getListView();
            list.setSelectionFromTop(index, top);
        }

        // A pending sync starts track 0 when the service is idle, or paused on a playlist that
        // does not match. The flag is cleared once a playlist and a service exist, whether or not
        // a track starts.
        if (pendingPlaylistSync && playlist != null && audioService != null) {
            boolean alreadyPlaying = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isPaused() && !alreadyPlaying)) {
                playTrack(0);
            }
            pendingPlaylistSync = false;
        }
    }

    /**
     * Static bridge used by the playlist manager receiver.
     */
    static void updateListAdapter(Radio102506 radio, ListView listView) {
        radio.updateListAdapter(listView);
    }

    private void applyShuffleMode(PlaylistMode mode, String toastMsg) {
        // The mode is set on both the activity playlist and the service's playlist, because they
        // may be separate objects. It is then stored as PLAYLIST_MODE in the shared AudioActivity
        // preferences.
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

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message skips the toast; the options-menu items pass null and the
        // shuffle button passes a message.
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    private void applyRepeatMode(RepeatMode mode, String toastMsg) {
        // Same pattern as applyShuffleMode, except that the service takes the repeat mode directly
        // instead of through its playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    private void showToast(String msg) {
        // One Toast is reused, so rapid taps replace the shown message instead of queueing several
        // toasts.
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

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of play and pause is visible: pause only when isPlaying is true and the
        // service holds this playlist, play otherwise. The buttons are looked up lazily because
        // they live in the controls inflated from the stub.
        final boolean serviceValid = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (serviceValid) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (serviceValid) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isSeekEnabled() {
        return false;
    }

    // Whether the track for the given URI is already in the audio cache.
    static boolean isCached(Radio102506 radio, String fromURI) {
        // False without a cache service or with a null or empty URI; otherwise true when the file
        // path the cache gives for the URI exists on disk.
        return radio.audioCacheService != null && fromURI != null && fromURI.length() > 0
                && new File(radio.audioCacheService.getFilePath(fromURI)).exists();
    }

    void playTrack(int position) {
        // The playlist index changes even when no service is bound, so the list selection moves
        // without playback starting.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // position is used both as the playlist index and as the adapter index; getListAdapter
        // must not be null here.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            // The play intent carries the track index; the service receives the playlist first so
            // the index refers to it.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
            startService(intent);

            // Setting the title view to null makes the next refreshPlaybackUi write the service's
            // now-playing text.
            trackTitleView = null;

            // Without a binding the same intent is used to bind, and the screen is refreshed later
            // by broadcasts. When already bound, the screen refreshes at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected if it is in it.
    static void syncServicePlaylist(Radio102506 radio, Playlist playlist) {
        // Needs both a service and a playlist. When the service holds a different, matching
        // object, its current index is carried over. If that index is -1 or points to another item
        // than the service's current item, the item is searched in the new playlist, first with
        // indexOf and then by URI.
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // The track is matched only when the service holds another object than playlist.
                // Returning at the next check leaves the service with its own playlist: neither
                // a() nor b() runs on it.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // For example, a service index of -1 with current item X, where X is found in
                    // the new playlist only by URI at index 5, selects index 5. A missing service
                    // item leaves the index at -1, and the selection stays as it was.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), radio.audioService.getCurrentItem())) {
                        AudioItem serviceItem = radio.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            trackIndex = playlist.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(serviceItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The playlist records the service's playback state, including when the service
                // already held this same object.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            // Also reached when the service had no playlist yet, which installs this one.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    static void updatePlayPauseButtons(Radio102506 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    private void setCurrentTimeText(String currentTime) {
        // Looked up lazily because the time view lives in the inflated controls.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    static boolean isPositionShown() {
        return true;
    }

    // Gets a string that identifies the sound type for toast messages and etc.
    private String soundTypeName(int soundType) {
        // Any type but alarm, notification or ringtone throws IllegalArgumentException.
        String name = null;

        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return name;
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the saved-state title stays
        // correct.
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static boolean isNowPlayingTextShown() {
        return true;
    }

    /**
     * These static setters let helper objects holding the activity clear its fields; each returns
     * the value it stored.
     */
    static AudioItem clearTrackInfoItem(Radio102506 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static boolean isAudioCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio102506 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getRepeatMode() {
        // Always OFF, so every playlist adopted from the manager starts without repeat.
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearInfoTask(Radio102506 radio) {
        radio.infoTask = null;
        return null;
    }

    final void expandPlaylist() {
        // Builds a playlist with name, shuffle mode, repeat off and owner, without setting tracks,
        // and publishes it as the manager's current playlist. The manager service is then asked to
        // fill it from the four track arrays and save it to the playlist file. The receiver hides
        // the indicator started here on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
        Intent expandIntent = new Intent("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102506_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setName("Radio102506/radio_playlist_476806_491009_102506")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (expandedPlaylist != null) {
            Radio102506_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102506_track_files);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102506_track_titles);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102506_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102506_track_types);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102506_playlist.json");
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgressIndicator();
        }
        else {
            // When the builder gives null, the user is told and the list is redrawn with whatever
            // playlist is current.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // Order of precedence: the activity playlist's mode, then the service's mode, then
        // SEQUENTIAL.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void savePlaybackState() {
        // Records the first visible row and its pixel offset so updateListAdapter can restore the
        // same scroll. An empty list stores offset 0. The playlist's player state and current
        // index are stored too. Called on each pause and before a refresh.
        ListView list = getListView();
        int listIndex = list.getFirstVisiblePosition();

        int listTop = 0;
        View v = list.getChildAt(0);
        listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }                
                
                editor.commit();
            }
        }
    }

    static void setTrackTitle(Radio102506 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void setCurrentTimeText(Radio102506 radio, String currentTime) {
        radio.setCurrentTimeText(currentTime);
    }

    final boolean isPlayingThisPlaylist() {
        // False whenever the service, its playlist or the activity playlist is missing; otherwise
        // Playlist.matches decides.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    // Stops the progress ticker and makes the current time visible again.
    static void stopProgressTicker(Radio102506 radio) {
        // While the time view has not been looked up, the ticker is not stopped either.
        if (radio.progressBarController != null && radio.timeCurrentView != null) {
            radio.progressBarController.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhoneService() {
        // True unless a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
        // TelephonyManager counts as a phone.
        boolean hasService = false;

        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasService = true;
        }

        return hasService;
    }

    private Intent buildShareIntent() {
        // With a current service track, the message is the listening_to text of the now-playing
        // text (skipped if it is empty or the no-track string), then the item URI if the item
        // shows URIs. Otherwise the label of the playlist's current item is used. If the message
        // is still empty, the screen title from MenuHelper is used.
        String shareMessage = "";
        
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (shareMessage.length() > 0) {
                        shareMessage += " ";
                    }

                    shareMessage += item.getUri();
                }
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareMessage = buildTrackLabel(playlist.getCurrentItem());
            }
        }

        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return intent;
    }

    private void showProgressIndicator() {
        // Before the refresh item exists the request is only recorded; onCreateOptionsMenu calls
        // this again once the item is there, which clears the flag.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        }
        else {
            progressRequested = true;
        }
    }

    static void resetSeekBar(Radio102506 radio) {
        // The lookup can revive a seek bar that onStop set to null.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }

        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTimeText("0:00");
    }

    final void hideProgressIndicator() {
        // The flag is cleared even without an item, so a later menu creation does not show a
        // finished indicator.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressRequested = false;
    }
    
    final void refreshPlaybackUi() {
        // Returns at once while audioService is null or does not hold this playlist.
        if (audioService == null || !isPlayingThisPlaylist()) {
            return;
        }

        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int seekPosition = audioService.getPosition();
            String seekPosText = "";
            // A position of -1 means unknown and shows "0:00"; any other value goes through
            // TimeFormatter.
            if (seekPosition != -1) {
                seekPosText = TimeFormatter.format(seekPosition);
            }
            else {
                seekPosText = "0:00";
            }

            setCurrentTimeText(seekPosText);

            // The updater is posted only if the time view was found by setCurrentTimeText just
            // before.
            if (audioService.isPlaying()) {
                if (timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
        }
        else {
            setCurrentTimeText("0:00");
        }

        updatePlayPauseButtons(audioService.isPlaying());
    }

    final void savePlaylist() {
        // The playlist reaches the manager through its static current-playlist slot, not through
        // the intent, so the slot is set before the service is started.
        Intent saveIntent = new Intent("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.SAVE", null, this, Radio102506_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102506_playlist.json");
        Radio102506_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Only onPause broadcasts and a reload of a paused playlist start the ticker.
     */
    static void startProgressTicker(Radio102506 radio) {
        if (radio.progressBarController != null) {
            radio.progressBarController.start();
        }
    }

    static void playFirstTrack(Radio102506 radio) {
        radio.playTrack(0);
    }

    static boolean clearPendingPlaylistSync(Radio102506 radio) {
        radio.pendingPlaylistSync = false;
        return false;
    }

    static PlaylistLoader clearInfoLoader(Radio102506 radio) {
        radio.infoLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // Called when a button is clicked.
    @Override
    public void onClick(View view) {
        // Dispatches the control buttons by view id. Play sends the playlist's current index, or 0
        // without a playlist. Prev and next go through the service only when it plays this
        // playlist; otherwise they move the local selection and redraw the rows.
        if (view == null) {
            return;
        }

        final int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                // The service receives the current playlist before the play intent, so the index
                // sent refers to it.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                AudioService service = audioService;
                Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                startService(intent);
            }
            else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                AudioService service = audioService;
                Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
                startService(intent);
            }
            else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // The shuffle box toggles between SEQUENTIAL and SHUFFLE and reports the new state in
            // a toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist
            // the cycle starts from OFF, so the first tap selects ONE_TRACK.
            RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

            switch (repeatMode) {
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

    // Called when something is selected from the context menu.
    // We return true if we processed the mesage, false if we did not.
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        {
            // The item id carries the list position and the group id the action; listOffset turns
            // the position into a playlist index. An id of -1 and unknown groups go to the
            // superclass.
            boolean handled = true;
            boolean refreshList = false;
            final int holda = menuItem.getItemId();

            if (holda != -1) {
                int position = holda + listOffset;
                switch (menuItem.getGroupId()) {
                    case 1:
                        // Groups 1 to 3 set the item as a sound only while the matching flag
                        // allows it, even if the menu entry exists.
                        if (ringtoneAllowed) {
                            setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                        }
                        break;

                    case 2:
                        if (notificationSoundAllowed) {
                            setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break;

                    case 3:
                        if (alarmSoundAllowed) {
                            setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                        }
                        break;

                    case 4:
                        // The label is built from the tapped item, not from the current track as
                        // in the options-menu share.
                        if (shareAllowed) {
                            Intent shareIntent = null;

                            if (playlist != null) {
                                AudioItem item = playlist.getItem(position);

                                if (item != null) {
                                    String shareMessage = buildTrackLabel(item);
                                    if (shareMessage.length() == 0) {
                                        shareMessage = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                                    }
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;

                    case 6:
                        // The item is stored and dialog 3 is shown; onPrepareDialog starts the
                        // info lookup for it.
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null) {
                                item.getType().isLiveStream();

                                trackInfoItem = item;
                                showDialog(3);
                            }
                        }
                        break;

                    case 11:
                        // Groups 11 and 12 skip live streams and items that cannot be downloaded,
                        // and without a bound cache service they send a DOWNLOAD intent instead.
                        // The last flag passed to download matches the AUTOPLAY extra: true here,
                        // false in group 12.
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, true);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                        break;

                    case 12:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, false);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                        break;

                    case 13:
                        // Cancelling needs a bound cache service; without one nothing happens.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                audioCacheService.cancelDownload(item.getUri());
                            }
                        }
                        break;

                    case 14:
                        // Groups 14 and 15 both play the tapped row.
                        playTrack(position);
                        break;

                    case 15:
                        playTrack(position);
                        break;

                    case 16:
                        // Pause, and stop in group 17, act only when the tapped row is the current
                        // track of the playlist the service holds.
                        if (audioService != null && playlist != null) {
                            boolean isActive = playlist.matches(audioService.getPlaylist());

                            if (isActive && playlist.isCurrentIndex(position)) {
                                final AudioService service = audioService;
                                service.refresh();
                                service.setAutoResume(false);
                                Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                                startService(intent);
                            }
                        }
                        break;

                    case 17:
                        if (audioService != null && playlist != null) {
                            boolean isActive = playlist.matches(audioService.getPlaylist());

                            if (isActive && playlist.isCurrentIndex(position)) {
                                final AudioService service = audioService;
                                service.refresh();
                                service.setAutoResume(false);
                                Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                                startService(intent);
                            }
                        }
                        break;

                    case 18:
                        // For the current track of the served playlist, the service position is
                        // reset and any cached progress is set to 0. For any other row only the
                        // cached progress is cleared, which needs the cache service. Rows are
                        // redrawn only when something changed.
                        if (audioService != null && playlist != null) {
                            boolean isActive = playlist.matches(audioService.getPlaylist());

                            if (isActive && playlist.isCurrentIndex(position)) {
                                final AudioService service = audioService;
                                service.refresh();
                                service.setAutoResume(false);
                                service.resetPosition();

                                if (audioCacheService != null) {
                                    final AudioCacheService cacheService = audioCacheService;
                                    final String fromURI = playlist.getUriAt(position);
                                    cacheService.setProgress(fromURI, 0);
                                }
                                
                                refreshList = true;
                            }
                            else if (audioCacheService != null) {
                                final AudioCacheService cacheService = audioCacheService;
                                final String fromURI = playlist.getUriAt(position);
                                cacheService.setProgress(fromURI, 0);
                                refreshList = true;
                            }

                            if (refreshList) {
                                final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;

                    case 19:
                        // Without a bound cache service the deletion is sent as a DELETE intent.
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCached(item.getUri());
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                    startService(intent);
                                }
                            }
                        }
                        break;

                    default:
                        handled = super.onContextItemSelected(menuItem);
                        break;
                }

            } else {
                handled = super.onContextItemSelected(menuItem);
            }

            return handled;
        }
    }

    // Called when the activity is created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons, theme and context menu, and restores
        // track-info state from a saved bundle. It then obtains the playlist: nothing new is
        // requested while the manager is busy, an expandable playlist is loaded from the saved
        // file, and a plain one is built at once from the resource arrays.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id the inflated layout root already has, so lookups by the controls'
            // own ids still work.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If parsing fails, the layout's own text colour is kept.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
                
            }
        }
        
        // Buttons found here are cached for updatePlayPauseButtons.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (this.themeId == -1) {
            this.themeId = MenuHelper.getThemeId((Context) this);
        }
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            MenuHelper.setupActionBar(bar, false, sResourceHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            final int backgroundColor = 0x7f333333;
            frosting.setBackgroundColor(backgroundColor);   // Semi-transparent gray
        }

        boolean isGettingTrackInfo = false;
        // A saved GettingTrackInfo item means a lookup was under way before the restart.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                isGettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is written back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // The sync flag is cleared on each create, so no pending first-track start carries over.
        pendingPlaylistSync = false;
        // While the manager is already loading or expanding, no new request is made; the
        // registered receiver picks up what the manager broadcasts.
        if (!Radio102506_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102506_track_types, R.array.Radio102506_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // Max age 0 while track info is shown or pending, otherwise 86400000 ms.
                loadSavedPlaylist(showingTrackInfo || isGettingTrackInfo ? 0L : 86400000L);
            }
            else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio102506/radio_playlist_476806_491009_102506")
                        .setTracks(this, 
                                R.array.Radio102506_track_files, 
                                R.array.Radio102506_track_titles, 
                                R.array.Radio102506_track_descriptions, 
                                R.array.Radio102506_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }
        else {
            // After a restart the expandable and refresh flags come from the saved bundle; only a
            // fresh start computes them again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102506_track_types, R.array.Radio102506_track_files);
                refreshActionNeeded = playlistExpandable;
            }

            if (Radio102506_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);

        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    // Called when the context menu is created.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries use the raw list position as their id; onContextItemSelected adds listOffset to
        // it. The position is checked against the playlist before any entry is added.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track-info entry is added only for an existing item; the ringtone entry also
                // needs a phone radio.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Called to create one of our dialogs.
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 3 is the waiting dialog shown during a lookup and can be cancelled through
        // Radio102506TaskCancelListener. Dialog 2 inflates the track-info layout and keeps it in
        // trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 0 comes from
        // DialogFactory.
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3:
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio102506TaskCancelListener(this));
                dialog = pd;
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                View layout = factory.inflate(R.layout.audio_track_info, null);
                trackInfoView = layout;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new Radio102506ProgressClickListener(this))
                    .setOnCancelListener(new Radio102506ProgressCancelListener(this))
                    .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    // Called to create our options menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Without the share action the share item is removed; with it, its provider gets
        // buildShareIntent's text.
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                final ShareActionProvider sap = (ShareActionProvider)share.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    sap.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // Keeping the refresh item lets showProgressIndicator attach the spinner, and a request
        // made before the menu existed is honoured now.
        if (refreshActionNeeded) {
            MenuItem item = menu.findItem(R.id.refresh);
            refreshMenuItem = item;
            
            if (progressRequested) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Called when our activity is being destroyed.
    @Override
    protected void onDestroy() {
        // Cancels a running info lookup, drops the service reference and releases the album art
        // drawables. Unbinding and unregistering the receivers already happen in onStop.
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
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
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays it; indexes that are negative after the offset are ignored.
        int posWithOffset = position + listOffset;
        if (posWithOffset >= 0) {
            playTrack(posWithOffset);
        }

        super.onListItemClick(l, v, position, id);
    }

    // Called when the user selects an options menu item.
    // We return true if we handled the menu selection, false otherwise.
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // didAction false passes the item to MenuHelper and then to the superclass. The shuffle
        // items apply the mode and still pass the item on; the repeat items pass it on only
        // without a playlist.
        boolean didAction = true;

        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    AudioService service = audioService;
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
                break;
            }

            case R.id.refresh: {
                // Saving the scroll first lets updateListAdapter restore it when the re-expanded
                // playlist arrives.
                savePlaybackState();
                expandPlaylist();
                break;
            }

            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            }

            case R.id.shuffle_mode_on: {
                applyShuffleMode(PlaylistMode.SHUFFLE, null);
                didAction = false;
                break;
            }

            case R.id.shuffle_mode_off: {
                applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
                didAction = false;
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    didAction = false;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    didAction = false;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    didAction = false;
                }
                break;
            }

            default: {
                didAction = false;
                break;
            }
            
        }

        if (!didAction && !MenuHelper.handleMenuItem(this, menuItem)) {
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll is saved on every pause so updateListAdapter can restore it later.
        savePlaybackState();

        configurationRetained = false;
    }

    // Called before one of our dialogs is shown.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For dialog 2, each optional field (artist, album, year, shoutcast, description) hides
        // its heading, rule and text when empty and shows them otherwise; an empty title shows the
        // no-title string. The values come from the trackInfo strings, which survive a restart
        // through the saved state.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        tv.setText(trackInfoTitle);
                    }
                }

                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {                    
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {                    
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posting runs Radio102506ScrollRunnable after the current message,
                            // once the new text is in the scroll view.
                            sv.post(new Radio102506ScrollRunnable(this, sv));
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 picks a lookup by item kind: live streams use RemoteInfoTask on the URI,
            // assets open a descriptor from the app's assets, and other items use FileInfoTask on
            // the URI. The task is kept in infoTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                boolean isStream = item.getType().isLiveStream();
                if (isStream) {
                    trackInfoItem = item;
                    final Radio102506MetadataCallback metadataCallback = new Radio102506MetadataCallback(this, item);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
                    infoTask = remoteInfoTask;
                    remoteInfoTask.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    final Radio102506TrackInfoCallback trackInfoCallback = new Radio102506TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);
                        infoTask = assetInfoTask;
                        try {
                            String fromURI = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder becomes a prefix of the asset path. For example,
                            // folder "music" and file "a.mp3" open "music/a.mp3". A null or empty
                            // folder, or a playlist still loading, opens the name unchanged.
                            if (folder != null && !"".equals(folder)) {
                                fromURI = folder + "/" + fromURI;
                            }
                            final AssetFileDescriptor afd = getAssets().openFd(fromURI);
                            assetInfoTask.execute(afd);
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the pending lookup is cleared and
                            // Radio102506TrackInfoRunnable is posted with the item instead of
                            // running a task.
                            ex.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Radio102506TrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        FileInfoTask fileInfoTask = new FileInfoTask(trackInfoCallback);
                        infoTask = fileInfoTask;
                        fileInfoTask.execute(item.getUri());
                    }
                }
            }
            else {
                // With no pending item an error toast runnable is posted instead.
                if (handler != null) {
                    handler.post(new Radio102506ErrorToastRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean refreshResult = super.onPrepareOptionsMenu(menu);
        return refreshResult;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are synced again: a stored EXPANDED status expands again,
        // SAVED reloads with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102506_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    // Called when the activity is resumed.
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
        // Flags a configuration change; onPause clears it again.
        configurationRetained =  true;
        return super.onRetainNonConfigurationInstance();
    }

    // Called to save the activity state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list scroll, the pending info item, the info dialog texts and scroll, and the
        // flags that onCreate reads back under the same keys.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the dialog only while it shows; otherwise no scroll key is
        // written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Called when our activity is starting.
    @Override
    protected void onStart() {
        // Binds to AudioService when neither bound nor binding, registers each of the three
        // receivers once (a null field means not registered), then refreshes the screen. onStop
        // undoes the binding and the registrations.
        super.onStart();

        ActivityTracker.onStart(this);
        final ActionBar actionBar = getSupportActionBar();

        MenuHelper.updateActionBar(actionBar, themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102506$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio102506$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter pmFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmFilter.addAction("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmFilter.addAction("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmFilter.addAction("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmFilter.addAction("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.ERROR");
            pmFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102506$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, pmFilter);
            }
        }

        // Returns at once while audioService is null.
        refreshPlaybackUi();
    }

    // Called when our activity is being shut down.
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio102506_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // If a bind was still pending without serviceBound set, serviceBinding stays true and the
        // next onStart does not bind again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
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

        // Cached views are dropped, so the title and seek bar are looked up again on their next
        // use, and the progress indicator is hidden.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

}
