/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives a bound
 * AudioService by starting it with intents for play, pause, stop, previous and next. The playlist
 * is either built at once from the Radio102514 resource arrays or, when those arrays make it
 * expandable, requested from Radio102514_PlaylistManager. That service hands the playlist back
 * through its static current playlist and a broadcast handled by the playlist manager receiver.
 * onStart binds the service and registers three receivers, onStop saves the playlist and undoes
 * both, and the receivers update the shared fields playlist, statusText and the cached widgets.
 * Context menu groups map to sound setting, sharing, track info and cache actions.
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

/**
 * This is the activity class for {@code audio_list} layout
 */

public class Radio102514 extends SherlockListActivity implements
        View.OnClickListener {

    // ActionBar item ID
    private static final int ACTION_REFRESH = R.id.refresh;
    private static final int ACTION_SHARE = R.id.share;

    // Context menu groups
    private static final int ENABLE_RINGTONE = 1;
    private static final int ENABLE_NOTIFICATION = 2;
    private static final int ENABLE_ALARM = 3;
    private static final int ENABLE_SHARE = 4;

    // Dialogs
    private static final int DIALOG_ABOUT = 0;
    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog, and onPrepareDialog either
     * refills the track info view or, for DIALOG_GETTING_TRACK_INFO, starts the metadata task.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Saved state.
    private static final String SAVE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Keys of the instance-state Bundle, written in onSaveInstanceState and read in onCreate.
     * Changing a key's text means state saved under the old text is not found on restore.
     */
    private static final String SAVE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SAVE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVE_REFRESH_SPINNING = "StartProgressWhenActionReady";
    private static final String SAVE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVE_STATUS_TEXT = "StatusText";

    private static boolean enabled = true;

    // Configuration parameters
    private boolean ringtoneEnabled = false;
    /**
     * These flags gate both the entries added in onCreateContextMenu and the actions in
     * onContextItemSelected, so with these values only sharing appears. shareActionEnabled decides
     * whether the share item stays in the action bar.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    // Display rotation when the activity was created.
    private int displayRotation = -1;

    // Allows triggering of autoplay after the playlist is initially loaded.
    boolean autoplayPending = false;

    // Saved for UI changes.
    String statusText = null;
    /**
     * -1 means the theme has not been looked up yet. onCreate fills it from MenuHelper, and
     * sharing falls back to the title MenuHelper gives for it.
     */
    int themeId = -1;

    // Player type
    PlayerType playerType = PlayerType.STREAM;

    // Toast
    private Toast toast = null;

    // Track info dialog.
    private View trackInfoView = null;
    /**
     * Values shown by the track info dialog. onPrepareDialog hides the heading, line and text
     * views of any value that is null or empty, and all of them survive recreation through the
     * saved Bundle.
     */
    String trackInfoTitle = null;
    String trackInfoAlbum = null;
    String trackInfoArtist = null;
    String trackInfoYear = null;
    String trackInfoShoutcast = null;
    String trackInfoDescription = null;
    int trackInfoScrollY = 0;

    // Indicates if the track info dialog is presently being shown.
    boolean showingTrackInfo = false;

    // Holds the reference to a pending item (used for obtaining track info).
    AudioItem pendingItem = null;

    // Playlist
    Playlist playlist = null;
    /**
     * True when the playlist comes from the playlist manager rather than being built directly from
     * resource arrays. It is decided in onCreate and also gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable = false;
    /**
     * Added to list positions to get playlist indices. Nothing in this class changes it from 0, so
     * a row's position equals its playlist index.
     */
    private int listOffset = 0;

    // Service connection states
    boolean serviceBound = false;
    /**
     * Stops onStart from binding again while a bind is outstanding; playTrack sets it as well.
     * onStop clears it, but only when serviceBound is set.
     */
    private boolean bindRequested = false;

    // Reference to audio service.
    AudioService audioService = null;

    // Reference to cache service.
    AudioCacheService cacheService = null;
    boolean serviceBound2 = false;
    boolean blinkVisible = false;

    // Handler for comunication between tasks.
    private final Handler uiHandler = new Handler();

    // List state for preserving position of listview.
    private Parcelable listState = null;

    // Receivers
    private Radio102514$AudioServiceReceiver audioServiceReceiver = null;
    /**
     * Each receiver field is non-null only while registered: onStart creates and registers it when
     * null, and onStop unregisters it and sets it back to null.
     */
    private Radio102514$SetRingtoneReceiver ringtoneReceiver = null;
    private Radio102514$PlaylistManagerReceiver playlistManagerReceiver = null;

    // Theme selection.
    private static ThemeHelper themeHelper = new ThemeHelper();

    // Widgets
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private ImageButton stopButton = null;
    private TextView trackTitleView = null;
    private ImageView albumArtView = null;
    /**
     * These two are package-visible so the receivers can reach them. Both are found lazily by
     * findViewById, and onStop drops seekBar, so a later use looks it up again.
     */
    SeekBar seekBar = null;
    TextView timeCurrentView = null;

    // Action bar refresh item.
    private MenuItem refreshItem = null;

    // Flags for whether refresh progress should be shown.
    private boolean refreshSpinning = false;
    /**
     * refreshSpinning remembers a progress request made before the refresh menu item existed, so
     * onCreateOptionsMenu can show it later. needRefreshAction decides whether that item is kept
     * in the menu at all.
     */
    private boolean needRefreshAction = false;

    // Progress updater task.
    ProgressTicker progressUpdater = new ProgressTicker(
            new ToggleVisibilityAltTask(this));
    /**
     * Posted by updateProgress on timeCurrentView with a 1000 ms delay whenever the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateAltTask(this);

    // Service connections
    private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection17(this);

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig = false;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask11 loadTask = null;

    // Task that downloads track info for an item.
    TrackInfoTask asyncTask = null;

    PlaylistLoader loadingTask = null;

    /**
     * Builds the sharing text for one item. It takes the title, then any non-empty album, artist
     * and year inside parentheses, then the URI if the item shows it. For example, title "Song",
     * album "LP", no artist and year "1999" give "Song (LP, 1999)". Without a title only the URI
     * is used and the metadata is skipped. The text always passes through the listening_to format,
     * even when it stays empty for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Return a string useful for showing to the user or including in
        // an intent.
        String nowPlaying = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                nowPlaying = title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Only the non-empty fields are listed, separated by commas. Album and year give
                // "(LP, 1999)", artist alone gives "(Artist)", and none of the three omits the
                // parentheses.
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // The URI is appended even without metadata, with a separating space only when
                // something precedes it.
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // An untitled item shows its URI without metadata; if the URI is empty too, the
                // text stays empty.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index, a non-live item
     * and, for ringtones only, a telephone. The first failure shows a long toast naming the sound
     * type. When every check passes, SetRingtoneService receives the item, the playlist folder and
     * the RingtoneManager type.
     */
    private void setAsSound(int position, int type) {
        // Check for external storage availability.
        if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        } else if (playlist != null) {
            AudioItem item = null;
            // Only a valid index is passed to getItem; otherwise item stays null and the
            // could-not-get-item toast is shown.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                // Live streams are refused for every sound type, before the telephone check that
                // only ringtones need.
                if (item.getType().isLiveStream()) {
                    // Do not support setting live streams as ringtones.
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else if (!isPhoneAvailable()
                        && type == RingtoneManager.TYPE_RINGTONE) {
                    // No phone so notify the user that ringtones can't be set.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The service gets the item itself, the folder it lives in and the type. This
                    // activity hears the outcome only through the ringtone receiver's broadcasts.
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
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist if it is no older than
     * maxAgeMillis. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads
     * to expandPlaylist. Callers pass 24L * 60 * 60 * 1000 = 86,400,000 ms, or 0 from onCreate
     * when track info was showing or being fetched.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistServiceIntent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.action.LOAD", null,
                this, Radio102514_PlaylistManager.class);
        playlistServiceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102514_playlist.json");
        playlistServiceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(playlistServiceIntent);
    }

    /**
     * Installs the playlist in the list, restores the scroll position that savePosition stored,
     * and may start autoplay. A null listView makes the whole call do nothing, autoplay included.
     */
    @SuppressWarnings("deprecation")
    void refreshList(ListView listView) {
        if (listView != null) {
            // The adapter is created only once. Later calls keep the same adapter and only give it
            // the current playlist, which may be null.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio102514));
            } else {
                PlaylistAdapter plAdapter = (PlaylistAdapter) getListAdapter();
                if (plAdapter != null) {
                    plAdapter.setPlaylist(playlist);
                }
            }

            // These are this activity's private getPreferences values, the same ones savePosition
            // writes, not the AudioActivity file that holds the playlist and repeat modes.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int savedIndex = prefs.getInt("listIndex", 0);
                int savedTop = prefs.getInt("listTop", 0);
                // listIndex and listTop default to 0, so without saved values the list starts at
                // the top. For example, index 12 and top -30 put row 12 thirty pixels above the
                // list's top edge.
                getListView().setSelectionFromTop(savedIndex, savedTop);
            }
            // Autoplay starts track 0 only when the service is idle, or stopped on a different
            // playlist, so a stopped session of this same list isn't restarted. autoplayPending is
            // cleared once this check has run, so it fires at most once per request.
            if (autoplayPending && playlist != null && audioService != null) {
                boolean samePlaylist = playlist
                        .matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                autoplayPending = false;
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the current
    // track selected where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing is handed over while either the service or the new playlist is null. When the
        // service has no playlist yet, the new one is set without any index or state changes.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the two are different objects, a service playlist that doesn't match the
                // new one causes an early return and stays in place. A matching one has its
                // current track carried over. When they are the same object, the search is
                // skipped.
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Attempt to reflect the current track in the
                    // new list.
                    int tempIndex = servicePlaylist.getCurrentIndex();

                    // The service's stored index is trusted only when its item is the service's
                    // current item. Otherwise the current item is searched in the new list with
                    // indexOf, then with indexOfUri. For example, current item X at index 3 of the
                    // old list and at index 5 of the new one gives 5. Not finding it gives -1,
                    // which leaves the new list's index unchanged.
                    if (tempIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(tempIndex),
                                    audioService.getCurrentItem())) {
                        // Unable to get expected item so try again
                        // by looking up actual track info in the
                        // new playlist.
                        AudioItem trackInfo = audioService.getCurrentItem();
                        if (trackInfo != null) {
                            tempIndex = newPlaylist.indexOf(trackInfo);
                            if (tempIndex == -1) {
                                tempIndex = newPlaylist.indexOfUri(trackInfo.getUri());
                            }
                        } else {
                            tempIndex = -1;
                        }
                    }

                    // Set index of new playlist to match current
                    // item.
                    if (newPlaylist.isValidIndex(tempIndex)) {
                        newPlaylist.setCurrentIndex(tempIndex);
                    }
                }
                // The new list takes the service's playback state before it replaces the service's
                // list.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Every call that doesn't return early ends by setting and refreshing the service's
            // playlist, including the case where the service had none.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty, and a file exists at
     * the path the cache service gives for that URI. Without a cache service the answer is false
     * even if the file exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, which may be different
     * objects. It then stores the enum name under PLAYLIST_MODE in the AudioActivity preferences
     * file, written synchronously by commit. A null or empty message, as menu selections pass,
     * shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        // Save the shuffle mode.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        playlistMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * The repeat mode goes to the service itself rather than to its playlist, and to the
     * activity's playlist. It is stored under REPEAT_MODE beside the playlist mode. Loaded and
     * expanded playlists are still reset to OFF by the playlist manager receiver, whatever value
     * is stored.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the repeat mode.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the text of the one already showing
     * instead of queuing another.
     */
    private void showToast(String msg) {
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
     * When both buttons exist, exactly one is visible. Pause shows only when active is true and
     * this activity's playlist is the one the service plays, and play shows otherwise. Buttons are
     * looked up lazily, and a missing one is skipped.
     */
    void updatePlayPauseButtons(boolean active) {
        boolean playingPlaylist = (active && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the track, hands the whole playlist to the service, and sends the service's play
     * action with TRACK_INDEX. The adapter row is checked after the selection, so an index with no
     * row changes only the selection.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if (getListAdapter().getItem(position) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
                startService(intent);

                // Nulling trackTitleView makes the next updateProgress set the title from the
                // service, because it only does that when no view is cached. When the service is
                // not yet bound, the same play intent is used to bind; when it is bound, progress
                // is refreshed at once.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateProgress();
                }
            }
        }
    }

    /**
     * Looks the time view up on first use; if the layout has no such view, the time is silently
     * dropped.
     */
    void setElapsedTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException. setAsSound is only called with these three.
     */
    private String getSoundTypeName(int type) {
        String soundType;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                soundType = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundType;
    }

    /**
     * statusText is recorded even when the view is missing, because it is saved in the Bundle and
     * compared against no_track by the audio receiver.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone being available; otherwise any phone type other
     * than PHONE_TYPE_NONE does.
     */
    private boolean isPhoneAvailable() {
        boolean available = false;
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            available = true;
        } else {
            available = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return available;
    }

    /**
     * Builds a descriptor playlist with the name, automatic source, current mode, repeat OFF and
     * this class as owner. It then starts EXPAND with the four resource arrays, the JSON filename
     * and SAVE_AFTER_EXPANDING, and the result returns as PLAYLIST_EXPANDED or ERROR. The local
     * playlist shadows the field, which this method leaves unchanged.
     */
    final void expandPlaylist() {
        Intent playlistServiceIntent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102514_PlaylistManager.class);

        // Create Playlist object that specifies playlist to expand.
        Playlist playlist = new PlaylistExpander(this)
                .setName("Radio102514/radio_playlist_476806_491009_102514")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
                        RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            // The manager takes this descriptor from its static current playlist, so it is stored
            // before the intent is started.
            Radio102514_PlaylistManager.setCurrentPlaylist(playlist);
            playlistServiceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102514_track_files);
            playlistServiceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102514_track_titles);
            playlistServiceIntent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102514_track_descriptions);
            playlistServiceIntent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102514_track_types);
            playlistServiceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102514_playlist.json");
            playlistServiceIntent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistServiceIntent);
            // The playlist manager receiver hides the spinner again on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // If the builder yields null, the list is redrawn with the existing playlist and no
            // spinner is shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            refreshList(getListView());
        }
    }

    /**
     * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels for refreshList, plus the
     * playlist's player state and current index.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // getChildAt(0) is the first visible row, so its top is the pixel offset of a partly
        // scrolled row; with no rows laid out the offset is 0.
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the playlist matches the
     * service's. Receivers and controls use it to decide whether playback events concern this
     * screen.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if ((audioService != null) && (playlist != null)) {
            isPlaying = playlist.matches(audioService.getPlaylist());
        }
        return isPlaying;
    }

    /**
     * Runs only when this activity's list is the service's. The title is set only when
     * trackTitleView is not cached, and a position of -1 shows 0:00. The buttons then follow
     * isPlaying.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                if (pos != -1) {
                    setElapsedTime(TimeFormatter.format(pos));
                } else {
                    setElapsedTime("0:00");
                }

                // The runnable is posted only when the time view has been found, so a layout
                // without that view never ticks.
                if (audioService.isPlaying()) {
                    // Start updating progress if playing.
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static current playlist, so it must be set before
     * the SAVE intent starts. The PLAYLIST_SAVED broadcast that follows is ignored.
     */
    final void savePlaylist() {
        Intent playlistServiceIntent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.action.SAVE", null, this,
                Radio102514_PlaylistManager.class);
        playlistServiceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102514_playlist.json");
        Radio102514_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistServiceIntent);
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Until onCreateOptionsMenu has found the refresh item, the request is only remembered in
     * refreshSpinning. Once the item exists, the progress layout replaces its view and the flag is
     * cleared.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            // Use a custom layout that allows an the progress animation to
            // fit in the menu hole.
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * The text prefers the service's current track, whichever playlist it belongs to, adding its
     * URI if shown. It falls back to the playlist's current item through buildNowPlayingText, then
     * to the app title. The no_track text is never shared as a title.
     */
    private Intent createShareIntent() {
        // Build an intent that shares the current track.
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null
                    && title.length() > 0
                    && !(title.equals(getString(R.string.no_track)))) {
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem trackInfo = audioService.getCurrentItem();
            if (trackInfo != null
                    && trackInfo.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += trackInfo.getUri();
            }
        } else if (playlist != null
                && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, MenuHelper
                    .getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker is told before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the activity's playlist to the service and starts at its current
                // index, or at 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                // Just pause.
                if (audioService != null) {
                    // Pause and stop only send the service's own actions; the buttons and the time
                    // change later through STATE_CHANGED broadcasts, not here.
                    Intent serviceIntent = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // While another list, or none, is playing, previous and next only move this list's
                // selection and redraw it. Otherwise the request goes to the service, which
                // isPlayingPlaylist guarantees is non-null.
                if (!isPlayingPlaylist()) {
                    // Select the previous item.
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent serviceIntent = new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.next) {
                if (!isPlayingPlaylist()) {
                    // Select the next item.
                    if (playlist != null) {
                        playlist
                                .moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle the shuffle mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    // Any mode other than SEQUENTIAL, not only SHUFFLE, switches back to
                    // SEQUENTIAL.
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Toggle the repeat mode.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. With no playlist the mode
                    // counts as OFF, so a press sets ONE_TRACK on the service only.
                    case OFF:
                        // Repeat single song.
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // Repeat all.
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // No repeat.
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu item ids are list positions, so adding listOffset turns them into playlist indices. An
     * id of -1 or an unknown group goes to the superclass. Of these groups, onCreateContextMenu
     * adds only 6 and the ENABLE_ groups, and each ENABLE_ case checks its flag again before
     * acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            int group = item.getGroupId();
            index += listOffset;
            switch (group) {
                case ENABLE_RINGTONE:
                    if (ringtoneEnabled) {
                        // Start SetRingtoneService
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case ENABLE_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ENABLE_ALARM:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case ENABLE_SHARE:
                    // Share builds the text for the chosen item and falls back to the app title
                    // when that text is empty. A missing playlist or item shows a toast and starts
                    // nothing.
                    if (shareEnabled) {
                        Intent intent = null;
                        // Start a activity that allows user to select from other
                        // apps that they can share with.
                        if (playlist != null) {
                            AudioItem item2 = playlist
                                    .getItem(index);
                            if (item2 != null) {
                                String trackTitle = buildNowPlayingText(item2);
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(
                                            R.string.listening_to, MenuHelper
                                                    .getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Get track info.
                    if (playlist != null) {
                        // Track info only records the item and shows the progress dialog;
                        // onPrepareDialog then starts the loader for pendingItem.
                        AudioItem source = playlist
                                .getItem(index);
                        if (source != null) {
                            boolean asyncTaskNeeded = source.getType()
                                    .isLiveStream();
                            pendingItem = source;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    // Download and play.
                    if (playlist != null) {
                        // Downloads skip live streams and items that aren't downloadable. With a
                        // connected cache service the call is direct; otherwise an
                        // AudioCacheService DOWNLOAD intent carries the URI and AUTOPLAY, which is
                        // true here and false for download only.
                        AudioItem item2 = playlist
                                .getItem(index);
                        if (item2 != null && item2.isDownloadable()) {
                            // Only attempt to cache if not a live stream.
                            boolean liveStream = item2.getType()
                                    .isLiveStream();
                            if (!liveStream) {
                                // Start cache service to download track and play
                                // it.
                                if (cacheService != null) {
                                    cacheService.download(item2.getUri(),
                                            false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                            item2.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    // Download only.
                    if (playlist != null) {
                        AudioItem item2 = playlist
                                .getItem(index);
                        if (item2 != null && item2.isDownloadable()) {
                            // Only attempt to cache if not a live stream.
                            boolean liveStream = item2.getType()
                                    .isLiveStream();
                            if (!liveStream) {
                                // Start cache service to download track.
                                if (cacheService != null) {
                                    cacheService.download(item2.getUri(),
                                            false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                            item2.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel download.
                    if (playlist != null && cacheService != null) {
                        // Cancelling needs a connected cache service; without one, it does
                        // nothing.
                        AudioItem item2 = playlist
                                .getItem(index);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case 14:
                    // Start AudioService if not already started and play the
                    // track.
                    playTrack(index);
                    break;
                case 15:
                    // Start AudioService if not already started and play the
                    // track.
                    playTrack(index);
                    break;
                case 16:
                    // Pause if the selected track is the current one.
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service plays, and auto-resume is turned off first.
                        boolean playing = (playlist
                                .matches(audioService.getPlaylist())
                                && playlist
                                .isCurrentIndex(index));

                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    // Stop if the selected track is the current one.
                    if (audioService != null && playlist != null) {
                        boolean playing = (playlist
                                .matches(audioService.getPlaylist())
                                && playlist
                                .isCurrentIndex(index));

                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 18:
                    // Reset the progress on the selected track.
                    // If track is currently playing, then start over from specified position.
                    if (audioService != null && playlist != null) {
                        boolean playing = (playlist
                                .matches(audioService.getPlaylist())
                                && playlist
                                .isCurrentIndex(index));

                        // For the current track, the service position is reset and the cached
                        // progress is zeroed when possible. For another track only the cached
                        // progress is zeroed, which needs the cache service. The list redraws only
                        // if something changed.
                        boolean updated = false;

                        if (playing) {
                            // Reset the position and current progress to 0.
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(index), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the cached file.
                    if (playlist != null) {
                        // Deletion goes to the connected cache service, or else as an
                        // AudioCacheService DELETE intent carrying the URI.
                        AudioItem item2 = playlist
                                .getItem(index);
                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.deleteCached(item2.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                        item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every matched group, including one whose flag is off, counts as handled and is not
            // passed on.
            handled = true;
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into their stub, wires the three buttons and the theme, and
     * restores saved state. It then decides where the playlist comes from, before registering with
     * ActivityTracker and recording the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            // If the stub inflates to nothing, it is hidden; an unparseable title colour is
            // ignored.
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Not a valid color.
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

        // The theme id is looked up only once and then used for the action bar here and in
        // onStart.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set style and then override background
            MenuHelper.setupActionBar(actionBar, false, themeHelper
                    .getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background
                    .setBackgroundColor(0x7f333333);
        }

        boolean showTrackInfoInProgress = false;
        // Saved state restores the track info values, the title, and the refresh and expandability
        // flags before the playlist decision below uses them.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SAVE_SHOWING_TRACK_INFO);
            pendingItem = savedInstanceState
                    .getParcelable(SAVE_GETTING_TRACK_INFO);
            // A restored pendingItem means track info was being fetched, which also makes the
            // playlist load below use a maximum age of 0.
            if (pendingItem != null) {
                showTrackInfoInProgress = true;
            }
            trackInfoTitle = savedInstanceState
                    .getString(SAVE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(SAVE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                    .getString(SAVE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(SAVE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(SAVE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(SAVE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SAVE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(SAVE_STATUS_TEXT);
            // The saved title is shown again at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshSpinning = savedInstanceState
                    .getBoolean(SAVE_REFRESH_SPINNING);
            needRefreshAction = savedInstanceState
                    .getBoolean(SAVE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(SAVE_PLAYLIST_IS_EXPANDABLE);
        }

        // Autoplay is always off after creation.
        autoplayPending = false;
        // If the manager isn't busy, an expandable playlist is requested with loadPlaylist and
        // arrives later through the receiver. It uses a maximum age of 0 while track info is
        // involved and 24 hours otherwise. A non-expandable playlist is built here and shown at
        // once.
        if (!Radio102514_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102514_track_types,
                    R.array.Radio102514_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeInMillis = (showingTrackInfo
                        || showTrackInfoInProgress ? 0L
                        : 24L * 60L * 60L * 1000L);
                loadPlaylist(maxAgeInMillis);
            } else {
                // The direct playlist gets the same name, source, mode, repeat OFF and owner as
                // the expansion descriptor, plus its tracks from the four arrays.
                playlist = new PlaylistExpander(this)
                        .setName("Radio102514/radio_playlist_476806_491009_102514")
                        .setTracks(this, R.array.Radio102514_track_files,
                                R.array.Radio102514_track_titles,
                                R.array.Radio102514_track_descriptions,
                                R.array.Radio102514_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(
                                RepeatMode.OFF).setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // Playlist manager is busy.
            if (savedInstanceState == null) {
                // While the manager is busy, nothing is requested. A fresh start recomputes
                // expandability, a recreation keeps the restored flags, and a running expansion
                // shows the spinner.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102514_track_types,
                        R.array.Radio102514_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio102514_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }


        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AudioSessionHelper.init(this);

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Items use the list position as their id and the group for the action. Nothing is added for
     * an invalid index. The track info entry, group 6, needs a non-null item, and the ringtone
     * entry also needs a telephone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int m = 0;
        int index = info.position + listOffset;
        boolean hasAudioItem = false;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            hasAudioItem = (item != null);
            if (hasAudioItem) {
                menu.setHeaderTitle(item.getTitle());
                m = 6;
                menu.add(m, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Entries are added in the order ringtone, notification, alarm and share, after track
            // info, each under its own group id.
            if (ringtoneEnabled
                    && isPhoneAvailable()) {
                m = ENABLE_RINGTONE;
                menu.add(m, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                m = ENABLE_NOTIFICATION;
                menu.add(m, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                m = ENABLE_ALARM;
                menu.add(m, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                m = ENABLE_SHARE;
                menu.add(m, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is built here and then reused. trackInfoView is kept so onPrepareDialog and
     * onSaveInstanceState can reach its children. The getting-info dialog is indeterminate and has
     * its own cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflator = LayoutInflater.from(this);
                trackInfoView = inflator.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(android.R.string.ok,
                        new AltDialogOkListener(this))
                        .setOnCancelListener(
                                new AltDialogCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new AltTaskCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider's intent is built once here, so it describes the track playing when the
     * menu is created. The default options are appended after the radio menu. The refresh item is
     * kept only when needRefreshAction is set, and a spinner requested earlier is shown now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With sharing as an action, the share history is kept in share_history.xml; otherwise the
        // share item is removed from the menu.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(ACTION_SHARE);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(ACTION_SHARE);
        }

        // Load common menu options from XML.
        inflater.inflate(R.menu.default_options_menu, menu);
        // Adjust some options.
        if (needRefreshAction) {
            refreshItem = menu.findItem(ACTION_REFRESH);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(ACTION_REFRESH);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task, drops pendingItem and the service reference, and clears the
     * album art drawables so the view holds no images.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        // Cancel any pending tasks.

        AudioService audioService = this.audioService;
        // cancel(true) allows the running task to be interrupted.
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

        pendingItem = null;
        this.audioService = null;

        if (albumArtView != null) {
            // Release the background view
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row taps play the matching playlist index.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items are applied here but left unhandled, so MenuHelper or the superclass also sees
     * them. Repeat items count as handled only when there is a playlist. Refresh saves the list
     * position first, so refreshList can restore it after the expanded playlist arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                // The action bar stop item sends the same stop action as the stop button.
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case ACTION_REFRESH:
                savePosition();
                expandPlaylist();
                break;
            case ACTION_SHARE:
                // Sharing from the action bar builds a fresh intent at tap time.
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(
                        PlaylistMode.SEQUENTIAL,
                        null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // This screen always reports that there is no current track to go to.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;
            default: handled = false;
        }
        if (!handled) {
            handled = (MenuHelper.handleMenuItem(this, item) || super
                    .onOptionsItemSelected(item));
        }
        return handled;
    }

    /**
     * Saves the list position on every pause so refreshList can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Nothing is filled unless showingTrackInfo is set and the view from onCreateDialog
        // exists. Each of the five values is shown when non-empty; otherwise its heading, line and
        // text views are hidden. A missing title shows track_has_no_title instead.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // Fill layout views with track info values.
                    TextView title = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);

                            ScrollView scrollview = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            // With a description, a task is posted on the scroll view, so it runs
                            // after this method returns and the view has been updated.
                            if (scrollview != null) {
                                scrollview
                                        .post(new AltScrollToBottomTask(this, scrollview));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The loader depends on the item. Live streams use RemoteInfoTask on the URI.
            // Assets are opened from the playlist folder and read through a file descriptor.
            // Everything else goes to FileInfoTask. The task is kept in asyncTask so onDestroy
            // can cancel it.
            if (pendingItem != null) {
                if (pendingItem.getType().isLiveStream()) {
                    // Remote track info for a live stream.
                    AudioItem item = this.pendingItem;
                    MetadataCallback3 callback = new MetadataCallback3(
                            this, item);
                    RemoteInfoTask metadataLoader = new RemoteInfoTask(callback);
                    this.asyncTask = metadataLoader;
                    metadataLoader.execute(item.getUri());
                } else {
                    // Get metadata from the track.
                    AudioItem item2 = this.pendingItem;
                    TrackInfoAltCallback callback2 = new TrackInfoAltCallback(
                            this, item2);
                    if (item2.isAsset()) {
                        AssetInfoTask taskInfoAsyncTask = new AssetInfoTask(
                                callback2);

                        this.asyncTask = taskInfoAsyncTask;

                        try {
                            String filename = item2.getUri();
                            // The asset path is the URI joined to the playlist's folder when that
                            // folder is non-empty; for example, folder "tracks" and URI "a.mp3"
                            // open "tracks/a.mp3".
                            String folder = playlist == null ? null : playlist
                                    .getFolder();
                            if (folder != null && !("".equals(folder))) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            taskInfoAsyncTask.execute(fd);
                        } catch (IOException e) {
                            // If the asset can't be opened, the task and pendingItem are cleared
                            // and a task is posted that shows the dialog for the item anyway.
                            e.printStackTrace();

                            this.asyncTask = null;
                            this.pendingItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ShowTrackAltDialogTask(this, item2));
                            }
                        }
                    } else {
                        FileInfoTask mp3TrackInfoAsyncTask = new FileInfoTask(
                                callback2);

                        this.asyncTask = mp3TrackInfoAsyncTask;
                        mp3TrackInfoAsyncTask.execute(item2.getUri());
                    }
                }
            } else if (uiHandler != null) {
                // Without a pending item, an error task is posted instead of starting a loader.
                uiHandler.post(new TrackInfoAltErrorTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are reloaded on restart. An EXPANDED status expands again, SAVED
     * loads with a 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // Resume playlist activity so reload playlist from cache
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio102514_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }

    /**
     * The list state is only kept here and is applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then discarded, so later resumes don't jump
        // back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining this instance; onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending track info item, the dialog's scroll offset, and the track
     * info, refresh and status values that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // pendingItem is written only when present, because onCreate treats any restored value as
        // a fetch still in progress.
        if (pendingItem != null) {
            outState.putParcelable(SAVE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putBoolean(SAVE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The scroll offset is read from the live view only while the dialog shows and
                    // its scroll view is found; onCreate reads it back into trackInfoScrollY.
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(SAVE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(SAVE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(SAVE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(SAVE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(SAVE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(SAVE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(SAVE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(SAVE_REFRESH_SPINNING, refreshSpinning);
        outState.putBoolean(SAVE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(SAVE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(SAVE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service once, registers whichever of the three receivers are not yet
     * registered, and refreshes progress. The default play mode is reread from preferences on
     * every start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        // Set theme.
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // The START intent carries PLAYER_TYPE 3, the same value the play button sends.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // Register broadcast receivers.
        if (audioServiceReceiver == null) {
            // Each filter also gets CATEGORY_DEFAULT, and the null check keeps a receiver from
            // being registered twice.
            IntentFilter ifilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            ifilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ifilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            ifilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            ifilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");

            ifilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102514$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, ifilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ifilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            ifilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");

            ifilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102514$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ifilter);
            }
        }
        // This filter covers loaded, not loaded, saved, expanded and error, the five actions the
        // playlist manager receiver tests.
        if (playlistManagerReceiver == null) {
            IntentFilter ifilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_LOADED");
            ifilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            ifilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_SAVED");
            ifilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            ifilter.addAction("com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.ERROR");

            ifilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102514$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, ifilter);
            }
        }

        // updateProgress catches up with playback only when the service is already connected;
        // otherwise it does nothing.
        updateProgress();
    }

    /**
     * Saves an expandable playlist, cancels loadTask, unbinds, and unregisters each receiver,
     * mirroring onStart. The cached title and seek bar views are dropped, and hiding the spinner
     * also clears refreshSpinning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saving is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Radio102514_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding happens only when bound, and it also resets bindRequested so the next onStart
        // binds again. A bind that is still pending keeps bindRequested set.
        if (serviceBound) {
            unbindService(audioConnection);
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
