/*
 * Drives a list screen for one fixed radio playlist, sending play, pause, stop, previous and next
 * requests to a bound audio service and offering per-track context actions for ringtones, sharing,
 * track info and cache downloads. The playlist is either built from track resource arrays in
 * onCreate or supplied by a playlist-manager service that loads, expands and saves it and answers
 * by broadcast. PlaylistManagerReceiver adopts that playlist, syncPlaylist aligns it with the
 * service, and updateList refreshes the adapter. AudioServiceReceiver turns playback broadcasts
 * into button, seek bar, time and status updates while this playlist matches the service's.
 * onStart binds the service and registers the receivers, and onStop undoes both.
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
 * This activity plays a single playlist.  The audio being streamed or played from known static
 * audio files is pre-determined.
 */
public class Radio102557 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * Preparing PROGRESS_DIALOG is also what starts the track-info fetch for trackInfoItem.
     */
    private static final int DEBUG_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;

    /**
     * Context-menu group ids. onCreateContextMenu adds each entry with one of these as its group
     * and the list row position as its item id, and onContextItemSelected switches on the group to
     * pick the action and uses the item id to find the row.
     */
    private static final int RINGTONE_MENU_ITEM = 1;
    private static final int NOTIFICATION_MENU_ITEM = 2;
    private static final int ALARM_MENU_ITEM = 3;
    private static final int SHARE_MENU_ITEM = 4;
    private static final int TRACK_INFO_MENU_ITEM = 6;
    private static final int DOWNLOAD_AUTO_MENU_ITEM = 11;
    private static final int DOWNLOAD_MENU_ITEM = 12;
    private static final int CANCEL_DOWNLOAD_MENU_ITEM = 13;
    private static final int PLAY_MENU_ITEM = 14;
    private static final int RESUME_MENU_ITEM = 15;
    private static final int PAUSE_MENU_ITEM = 16;
    private static final int STOP_MENU_ITEM = 17;
    private static final int CLEAR_CACHE_MENU_ITEM = 18;
    private static final int DELETE_MENU_ITEM = 19;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private static boolean enabled = true;
    /**
     * Shared by every instance of the activity; onCreate uses it to look up the action bar's
     * button resource by name.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * The id for the theme to use (from {@link MenuHelper}).
     */
    int themeId = -1;
    /**
     * Replaced in onStart with the default play mode read from PodcastPreferences.
     */
    PlayerType playerType = PlayerType.STREAM;
    /**
     * Cached Toast used to save new Toasts to create.  The same instance can be used by changing
     * what it displays using {@link Toast#setText(CharSequence)}.
     */
    private Toast toast = null;
    /**
     * When false, onCreateOptionsMenu removes the share action item and never builds a share
     * intent for it.
     */
    private boolean showShare = false;
    boolean bound;
    /**
     * connected and binding together keep onStart from binding twice: a bind starts only when both
     * are false, and onStop clears both only after unbinding a connected service.
     */
    boolean connected = false;
    private boolean binding = false;
    private boolean retainingConfig;
    boolean blinkVisible = false;
    /**
     * When set, the next updateList that has both a playlist and a service starts item 0 if the
     * service is stopped, or paused on another playlist, and then clears the flag so this runs
     * once.
     */
    boolean restorePending;
    /**
     * Feature switches checked both when the context menu is built and again when an entry is
     * chosen, so an entry with a false switch is neither offered nor acted on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Created on the main thread, so runnables posted here after a track-info failure run on the
     * UI thread once onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Added to a list row position to turn it into a playlist index in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int offset;
    /**
     * Holds the display rotation read at the end of onCreate; -1 means it has not been read yet.
     */
    private int rotation = -1;
    /**
     * The playlist currently being played.
     */
    Playlist playlist;
    /**
     * The service that plays the audio.
     */
    AudioService audioService;
    /**
     * The service that caches audio files (may be <code>null</code> if there is no cache service).
     */
    AudioCacheService cacheService;
    private Radio102557PendingLoadTask loadTask;
    PlaylistLoader playlistTask;
    /**
     * The running track-info task started from onPrepareDialog; onDestroy cancels it and clears
     * the reference.
     */
    TrackInfoTask downloadTask;
    /**
     * Inflated once when TRACK_INFO_DIALOG is first created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Track details shown in the track-info dialog; all of them, plus scrollY, are written in
     * onSaveInstanceState and read back in onCreate so the dialog survives recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    int scrollY;
    /**
     * The item whose info is being fetched or shown; it is saved as "GettingTrackInfo", and a
     * non-null value after recreation makes onCreate ask for a fresh playlist load.
     */
    AudioItem trackInfoItem;
    boolean showingTrackInfo;
    /**
     * These views are looked up lazily by the setters that use them; onStop sets seekBar and
     * titleView back to null so the next lookup finds the current layout.
     */
    TextView timeView;
    SeekBar seekBar;
    /**
     * playItem and onStop set this to null; updateNowPlaying writes the now-playing text only
     * while it is null, and setStatusText then finds the view again.
     */
    private TextView titleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, after which
     * it is cleared.
     */
    private Parcelable listState;
    /**
     * Binding callbacks for the audio service and the cache service; they are expected to set
     * audioService, cacheService and the connection flags.
     */
    private ServiceConnection connection = new Radio102557ServiceConnection(this);
    private ServiceConnection loaderConnection = new Radio102557CacheServiceConnection(this);
    /**
     * Drives the status blinker while playback runs; startTicker and stopTicker switch it on and
     * off as playback broadcasts arrive.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio102557StatusBlinker(this));
    /**
     * Posted on timeView one second after updateNowPlaying finds the service playing, to refresh
     * the elapsed time.
     */
    Runnable tickRunnable = new Radio102557ProgressUpdater(this);
    /**
     * The last text given to setStatusText; the receivers compare it with the no-track string so a
     * "no track" message is not blanked when playback stops, and it is saved across recreation.
     */
    String statusText;
    /**
     * The refresh action item from the options menu, or null when the menu is not built yet or has
     * no refresh item.
     */
    private MenuItem refreshItem;
    /**
     * True when a refresh spinner was requested before refreshItem existed; onCreateOptionsMenu
     * shows the spinner when it finds this set.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist can be expanded from
     * resources.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist can be expanded from the track resource arrays; it decides whether
     * onRestart reloads and whether onStop saves the playlist file.
     */
    private boolean playlistExpandable;

    /**
     * Registered in onStart for the audio service's state, position, now-playing text, track and
     * error broadcasts, and unregistered in onStop.
     */
    static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio102557 activity;

        public AudioServiceReceiver(Radio102557 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing a playlist that matches
            // this one, so another playlist's playback never changes this screen.
            if (activity.isCurrentPlaylist()) {
                if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                    final String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant; valueOf throws on a null
                    // or unknown name.
                    switch (PlaybackState.valueOf(state)) {
                        // A track is starting, so the seek bar and elapsed time go back to zero
                        // and the pause button replaces the play button.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setStatusText(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPause(true);
                            activity.startTicker();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        case Playing:
                            activity.updateNowPlaying();
                            activity.updatePlayPause(true);
                            activity.startTicker();
                            break;
                        case Paused:
                            activity.updatePlayPause(false);
                            activity.stopTicker();
                            break;
                        // After a stop the time stays visible at its reset value, and the status
                        // line is blanked unless it already shows the no-track message.
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPause(false);
                            activity.stopTicker();
                            if (activity.timeView != null) {
                                activity.timeView.setVisibility(View.VISIBLE);
                            }

                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setStatusText("");
                            }

                            break;
                        default:
                            break;
                    }

                    // Every state change redraws the rows so the adapter can show the new state of
                    // the playing row.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position feeds both the seek bar and the time label; when the seek
                        // bar is missing only the label changes. For example, a position of 75000
                        // is shown in whatever form TimeFormatter gives it.
                        int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String now = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text becomes the no-track message. Otherwise, if the
                    // service is stopped and the status line does not already show the no-track
                    // message, the new text is replaced with an empty string so a stopped player
                    // shows no title.
                    if (now == null || now.length() == 0) {
                        now = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            now = "";
                        }
                    }
                    activity.setStatusText(now);
                } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                    // A track change needs no handling here.
                } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                    // Only a non-null error message replaces the status text; an error broadcast
                    // without one changes nothing.
                    final String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                    if (error != null) {
                        activity.setStatusText(error);
                    }
                }
            }
        }
    }

    static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio102557 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions, and
     * unregistered in onStop.
     */
    static class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio102557 activity;

        public SetRingtoneReceiver(Radio102557 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's results. A loaded or expanded playlist is read back through
     * the manager's static getPlaylist, since the broadcast itself carries only the action.
     */
    static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio102557 activity;

        public PlaylistManagerReceiver(Radio102557 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is worked out before activity.playlist is replaced, because it compares the
                // service's playlist with the old one: the service is handed the new playlist only
                // if it had none or was playing a matching one.
                boolean update = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode repeat = RepeatMode.OFF;
                // Read before the replacement too, so the new playlist keeps the shuffle mode of
                // the old playlist, or the service's mode, while repeat is always reset to OFF.
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist playlist = Radio102557_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;

                    activity.playlist.setRepeatMode(repeat);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // syncPlaylist runs first so the new playlist takes the service's current
                    // track index and playback state before the list is redrawn from it.
                    activity.syncPlaylist(activity.playlist);
                    ListView view = activity.getListView();
                    activity.updateList(view);

                    // The loaded playlist is written back to file through the manager.
                    activity.savePlaylistFile();
                    if (update) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.updateNowPlaying();
                    // A paused service does not need the ticker that updateNowPlaying may have
                    // left running.
                    if (activity.audioService != null && activity.isCurrentPlaylist()) {
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Paused) {
                            activity.stopTicker();
                        }
                    }
                }
            } else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so the playlist is rebuilt from the track
                // resource arrays, which raises PLAYLIST_EXPANDED when it is done.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption steps as PLAYLIST_LOADED, without an explicit save because
                // expandPlaylist asks the manager to save after expanding; the refresh spinner is
                // hidden whether or not a playlist arrived.
                boolean update = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode repeat = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist playlist = Radio102557_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;

                    activity.playlist.setRepeatMode(repeat);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncPlaylist(activity.playlist);
                    ListView view = activity.getListView();
                    activity.updateList(view);

                    if (update) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.hideRefreshing();
            } else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
                    // stops the refresh spinner; other errors leave the screen as it is.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the "listening to" text for an item. Artist, album and year go in parentheses after
     * the title, separated by commas and skipping empty ones: title "Song", artist "A" and year
     * "1999" give "Song (A, 1999)", while album "B" alone gives "Song (B)". The URI is appended
     * after a space when the item shows it. Without a title the URI is used, and an empty string
     * is used when there is no URI either or the item is null, before it is wrapped in the
     * listening_to format.
     */
    private String buildNowPlaying(AudioItem audioItem) {
        String title;
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String artistName = audioItem.getArtist();
                final String albumName = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artistName != null && artistName.length() > 0;
                final boolean hasAlbum = albumName != null && albumName.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(title);
                    builder.append(" (");
                    if (hasArtist) {
                        builder.append(artistName);
                        if (hasAlbum) {
                            builder.append(", ");
                            builder.append(albumName);
                        }
                        if (hasYear) {
                            builder.append(", ");
                            builder.append(year);
                        }
                    } else if (hasAlbum) {
                        builder.append(albumName);
                        if (hasYear) {
                            builder.append(", ");
                            builder.append(year);
                        }
                    } else if (hasYear) {
                        builder.append(year);
                    }
                    builder.append(")");
                    title = builder.toString();
                }
                if (audioItem.showsUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    // Fall back to the item's URI.
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
        } else {
            title = "";
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * The checks run in order: external storage must be mounted, a playlist must exist, the
     * position must be a valid index, the item must not be a live stream, and a ringtone (but not
     * a notification or alarm sound) needs a phone radio. Each failure shows its own message;
     * otherwise SetRingtoneService gets the item, the playlist folder and the type. type must be
     * one of the three RingtoneManager types, or getRingtoneTypeName throws.
     */
    private void setRingtoneFor(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                } else {
                    audioItem = null;
                }

                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the Playlist Manager service to load the playlist.
     * @param maxAgeMillis The maximum age, in milliseconds, passed to the service.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The playlist is loaded from "Radio102557_playlist.json", the same file name used for
        // saving and expanding. onCreate passes 0 or 86400000 ms (24 hours), and onRestart passes
        // 86400000.
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.LOAD", null, this, Radio102557_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102557_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Loads or refreshes the list, reflecting the list of items currently in the playlist.
     * @param listView The list view to load the list in.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio102557.this, playlist, R.layout.audio_list_row_radio102557));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int position = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            // Example: with the service paused on another playlist, serviceRunning is false, so
            // item 0 of this playlist starts; if the service is paused on this same playlist,
            // nothing starts and the pause is kept.
            if (restorePending && playlist != null && audioService != null) {
                boolean serviceRunning = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !serviceRunning)) {
                    playItem(0);
                }
                restorePending = false;
            }
        }
    }

    /**
     * Brings the service's playlist in line with the given playlist and hands it to the service.
     * @param playlist The playlist to give to the service.
     */
    private void syncPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                if (current != playlist) {
                    if (!current.matches(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied even when the same object is already
                // installed, so adapter rows reflect the live state.
                playlist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    /**
     * Checks whether the cache service holds a file for the given URI.
     * @param uri The URI of the audio item.
     * @return <code>true</code> if a cached file exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Saves the playlist file using the Playlist Manager service.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.SAVE", null, this, Radio102557_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102557_playlist.json");
        Radio102557_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the Playlist Manager service to expand the playlist from the track resources.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102557_PlaylistManager.class);
        Playlist unexpanded = new PlaylistExpander(this).setName("Radio102557/radio_playlist_476806_491009_102557")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (unexpanded != null) {
            Radio102557_PlaylistManager.setPlaylist(unexpanded);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102557_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102557_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102557_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102557_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102557_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            // Without a playlist to expand, the list is redrawn from whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Gets the playlist mode to use for the playlist.
     * @return The playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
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

    /**
     * Checks if the current playlist is the one being played by the {@link #audioService}, if any.
     * @return <code>true</code> if the current playlist is being played, <code>false</code> if not,
     *  or if the service is not running.
     */
    final boolean isCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * The pause button shows only when playback is running and the service is on this playlist; in
     * every other case the play button shows. Both buttons are looked up lazily and skipped if the
     * layout lacks them.
     */
    private void updatePlayPause(boolean playing) {
        if (playing && isCurrentPlaylist()) {
            playing = true;
        } else {
            playing = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * index is a playlist index and is also used as the adapter position, and the list adapter
     * must already be set. The service gets this playlist, auto-resume is turned off and a play
     * request with TRACK_INDEX is sent. titleView is cleared so the next now-playing update
     * rewrites the status line. If the service is not connected yet the same intent is used to
     * bind, and the status is updated from the binding callbacks instead.
     */
    void playItem(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
            startService(intent);
            titleView = null;
            if (!connected) {
                binding = true;
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Does nothing unless the service is bound and playing this playlist. A position of -1 is
     * shown as "0:00", and while the service is playing the elapsed-time update is scheduled one
     * second ahead. The buttons are set from the service's state in every case.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isCurrentPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (titleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int longPosition = audioService.getPosition();
                    if (longPosition != -1) {
                        setTimeText(TimeFormatter.format(longPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeView != null) {
                            timeView.postDelayed(tickRunnable, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPause(audioService.isPlaying());
            }
        }
    }

    /**
     * The spinner replaces the refresh item's icon at once when the item exists; otherwise
     * refreshing stays true so onCreateOptionsMenu can show it once the menu is built.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            // Show the progress once the refresh item exists.
            refreshing = true;
        }
    }

    /**
     * Clearing refreshing also cancels any spinner that was still waiting for the menu.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Resets both the seek bar, looked up lazily, and the time label, so the label resets even
     * when the layout has no seek bar.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Stores the first visible row and its top pixel offset, so updateList can restore the exact
     * scroll. For example, row 4 scrolled 30 px up is saved as listIndex 4 and listTop -30. The
     * player state name and current track index are saved too when a playlist exists, and commit
     * writes them before returning.
     */
    private void saveListState() {
        int position = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int top = firstItem == null ? 0 : firstItem.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Does nothing until timeView has been looked up, so the ticker starts only once the time
     * label exists.
     */
    private void startTicker() {
        if (progressTicker != null && timeView != null) {
            progressTicker.start();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private void stopTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }

    /**
     * Sets the text shown in the title view.
     * @param title The text to show as the title.
     */
    private void setStatusText(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Sets the playlist mode to apply to the playlist, which changes how tracks are selected.
     * @param mode The playlist mode to use to select tracks.
     * @param message Optional message to show to indicate the new mode; <code>null</code> or empty
     *  for no message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                servicePlaylist.setPlaylistMode(mode);
            }
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode, and optionally shows a message to describe the mode change.
     * @param mode The repeat mode to change to.
     * @param message A message to explain the mode change; null or empty to show no message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio102557.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sets the text shown for the elapsed time for the current track.
     * @param time The elapsed time formatted for display.
     */
    void setTimeText(String time) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Determines whether this device has a phone radio.
     * @return <code>false</code> if the phone type is none; <code>true</code> otherwise, including
     *  when the telephony service is not available.
     */
    private boolean hasTelephony() {
        boolean supported = true;
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            supported = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return supported;
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException, which callers avoid by passing only the three menu types.
     */
    private String getRingtoneTypeName(int type) {
        String result;

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Prefers the service's current track: its now-playing text, unless empty or the no-track
     * message, is wrapped in listening_to and the URI is appended when the item shows it. Without
     * a service track, the playlist's current item is described through buildNowPlaying. If the
     * text is still empty, it falls back to "listening to" plus the screen title. For example, a
     * service with text "X" and no shown URI gives listening_to("X").
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    String uri = item.getUri();
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += uri;
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlaying(playlist.getCurrentItem());
        }
        String shareText = nowPlaying.length() == 0
                ? getString(R.string.listening_to, MenuHelper.getTitle(this, themeId)) : nowPlaying;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before the superclass handles back, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Each button is matched by view id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist the play request asks for track 0.
                    int value = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", value);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                // While the service plays this playlist the request goes to the service; otherwise
                // only this playlist's cursor moves and the rows are redrawn, without starting
                // playback.
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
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
                break;
            case R.id.next:
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                break;
            // Toggles between SEQUENTIAL and SHUFFLE and reports the new mode in a toast.
            case R.id.indicator_shuffle_box:
                PlaylistMode currentMode = getPlaylistMode();
                if (currentMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // mode is read as OFF, so the next mode is ONE_TRACK.
                RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentRepeatMode) {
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
                break;
            }
        }
    }

    /**
     * Item id -1 goes straight to the superclass. Any other id is a list row position, so
     * fullIndex is the playlist index and the group id chooses the action. For example, row 2 with
     * offset 0 acts on playlist item 2. Unknown groups return the superclass's result directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selected = true;
        final int position = item.getItemId();
        switch (position) {
        case -1:
            selected = super.onContextItemSelected(item);
            break;
        default:
            // The item gives the list position but not the offset.
            final int fullIndex = position + offset;
            switch (item.getGroupId()) {
            case RINGTONE_MENU_ITEM:
                if (ringtoneEnabled) {
                    setRingtoneFor(fullIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_MENU_ITEM:
                if (notificationEnabled) {
                    setRingtoneFor(fullIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_MENU_ITEM:
                if (alarmEnabled) {
                    setRingtoneFor(fullIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Shares one track's description from buildNowPlaying, not the playing track, and
            // starts the send only after an intent was built.
            case SHARE_MENU_ITEM:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(fullIndex);
                        if (audioItem != null) {
                            final String shareInfoAboutCurrentTrack = buildNowPlaying(audioItem);
                            String nowPlaying = shareInfoAboutCurrentTrack.length() == 0
                                    ? getString(R.string.listening_to, MenuHelper.getTitle(this, themeId))
                                    : shareInfoAboutCurrentTrack;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Only records the item and shows the progress dialog; the fetch itself is started
            // when onPrepareDialog runs for that dialog.
            case TRACK_INFO_MENU_ITEM:
                // Track info for the item on this list row.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(fullIndex);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(PROGRESS_DIALOG);
                    }
                }
                break;
            // Live streams and non-downloadable items are skipped. A bound cache service is called
            // directly; otherwise a DOWNLOAD intent starts the cache service with AUTOPLAY true.
            // The plain download below differs only in that flag.
            case DOWNLOAD_AUTO_MENU_ITEM:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(fullIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case DOWNLOAD_MENU_ITEM:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(fullIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case CANCEL_DOWNLOAD_MENU_ITEM:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(fullIndex);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Play and resume both restart the row through playItem.
            case PLAY_MENU_ITEM:
                playItem(fullIndex);
                break;
            case RESUME_MENU_ITEM:
                playItem(fullIndex);
                break;
            // Pause and stop act only on the row that is the current track of the playlist the
            // service is playing; other rows are ignored.
            case PAUSE_MENU_ITEM:
                if (audioService != null) {
                    if (isCurrentPlaylist() && playlist.isCurrentIndex(fullIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case STOP_MENU_ITEM:
                if (audioService != null) {
                    if (isCurrentPlaylist() && playlist.isCurrentIndex(fullIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // For the playing track the service first drops auto-resume and resets its position,
            // then the cached progress for that URI is set to 0. Other rows need the cache
            // service. Rows are redrawn only when something was cleared.
            case CLEAR_CACHE_MENU_ITEM:
                if (audioService != null && playlist != null) {
                    boolean cleared;
                    if (isCurrentPlaylist() && playlist.isCurrentIndex(fullIndex)) {
                        // Release the track being played before clearing its cache.
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(fullIndex), 0);
                        }
                        cleared = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUriAt(fullIndex), 0);
                        cleared = true;
                    } else {
                        cleared = false;
                    }
                    if (cleared) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file through the bound cache service, or through a DELETE intent
            // when it is not bound.
            case DELETE_MENU_ITEM:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(fullIndex);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            break;
        }
        return selected;
    }

    /**
     * Sets up the layout, the control buttons, the theme and context-menu registration, then
     * restores saved state and chooses how the playlist arrives: a manager load when the playlist
     * can be expanded, a direct build from the resource arrays otherwise, and nothing new when the
     * manager is already active.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls are inflated into the stub and their title colour is set; if inflation
        // gives no view the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A colour that cannot be parsed throws IllegalArgumentException, which
                        // leaves the layout's own colour.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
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

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean needLoadPlaylist;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored track-info fetch or open dialog counts as needing a fresh load, which
            // later selects a max age of 0.
            needLoadPlaylist = trackInfoItem != null ? true : showingTrackInfo;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            // Restores a pending refresh spinner and the menu flags so onCreateOptionsMenu
            // rebuilds the same refresh item after recreation.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needLoadPlaylist = false;
        }

        restorePending = false;
        // An idle manager means no load is running. An expandable playlist is requested from the
        // manager with a max age of 0 when track info was in progress and 86400000 ms otherwise,
        // while a fixed playlist is built from the four resource arrays and shown at once.
        if (!Radio102557_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102557_track_types, R.array.Radio102557_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (showingTrackInfo || needLoadPlaylist) ? 0L : 86400000L;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this).setName("Radio102557/radio_playlist_476806_491009_102557")
                        .setTracks(this, R.array.Radio102557_track_files, R.array.Radio102557_track_titles, R.array.Radio102557_track_descriptions, R.array.Radio102557_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // The manager is already working: flags are worked out only on a fresh start, since
            // restored state already holds them, and the spinner is shown while expansion runs.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102557_track_types, R.array.Radio102557_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio102557_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        // Hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * The context menu is built only for a valid playlist index; every entry carries the raw row
     * position as its id, and onContextItemSelected adds the offset again. Track info is offered
     * only for a non-null item, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item gives the list position but not the offset.
        int fullIndex = info.position + offset;
        if (playlist != null && playlist.isValidIndex(fullIndex)) {
            AudioItem audioItem = playlist.getItem(fullIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_MENU_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_MENU_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_MENU_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called once per dialog id, the first time it is shown; the track-info view is kept in
     * trackInfoView so onPrepareDialog can fill it on each showing. Cancelling the progress dialog
     * goes to its own fetch-cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DEBUG_DIALOG:
            dialog = DialogFactory.create(this);
            break;
        case TRACK_INFO_DIALOG:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio102557TrackInfoOkListener(this))
                .setOnCancelListener(new Radio102557TrackInfoCancelListener(this))
                .create();
            break;
        case PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio102557TrackInfoFetchCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets a fresh share intent only when showShare is set. The default menu is
     * inflated after the radio menu so its items follow. The refresh item is kept only when
     * needRefreshAction is set, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track-info task and drops the service, item and background drawables so they are
     * not held after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService empty = audioService;

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * The row position plus the offset gives the playlist index; a negative index does not start
     * playback.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        final int fullIndex = offset + position;

        if (fullIndex >= 0) {
            playItem(fullIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handled items set selected to true; the shuffle items change the mode but leave it false.
     * Anything not handled here goes to MenuHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            selected = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before the rebuild so the refreshed list returns to the
            // same row.
            saveListState();
            expandPlaylist();
            selected = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            selected = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat changes from the menu need a playlist; without one the item falls through to
            // MenuHelper and the superclass.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                selected = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                selected = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                selected = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService current = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            selected = true;
            break;
        }
        return selected || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, so the next updateList restores it even if the
     * activity is destroyed.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListState();
        retainingConfig = false;
    }

    /**
     * Runs on each showing of a managed dialog. For track info, every detail section (heading,
     * divider line and text) is shown only when its value is non-empty, and an empty title shows a
     * placeholder. For the progress dialog, it starts the fetch that fills those details.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleText.setText(trackTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The runnable is posted so it runs after the dialog's views are laid out,
                        // when a scroll position can take effect.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Radio102557ScrollRunnable(this, scroll));
                        }
                    }
                } else {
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
        } else if (id == PROGRESS_DIALOG) {
            // Live streams are read by RemoteInfoTask from the URI. Asset items are opened from
            // the app's assets under the playlist folder, for example folder "music" and URI
            // "a.mp3" give "music/a.mp3", or by the bare URI when there is no folder. Any other
            // item goes to FileInfoTask by URI.
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams go to RemoteInfoTask. Other items are read from the app's assets
                // or fetched by URI.
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    Radio102557MetadataListener callback = new Radio102557MetadataListener(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    downloadTask = task;
                    String[] urlParts = new String[1];
                    urlParts[0] = audioItem.getUri();
                    task.execute(urlParts);
                } else {
                    trackInfoItem = audioItem;
                    Radio102557TrackInfoListener callback = new Radio102557TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        downloadTask = task;
                        try {
                            String audioItemUri = audioItem.getUri();
                            String audioItemUrl = playlist != null ? playlist.getFolder() : null;
                            if (audioItemUrl != null && !("".equals(audioItemUrl))) {
                                audioItemUrl += "/" + audioItemUri;
                            } else {
                                audioItemUrl = audioItemUri;
                            }
                            AssetFileDescriptor file = getAssets().openFd(audioItemUrl);
                            task.execute(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            downloadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio102557TrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        downloadTask = task;
                        String[] urlParts = new String[1];
                        urlParts[0] = audioItem.getUri();
                        task.execute(urlParts);
                    }
                }
            } else if (handler != null) {
                handler.post(new Radio102557TrackInfoFailedRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: an EXPANDED status rebuilds from the
     * resources, and a SAVED status reloads the file with a max age of 86400000 ms; any other
     * status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio102557_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, when the list view exists and can take the restored scroll state.
        listState = state.getParcelable("listState");
    }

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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the track-info item and details, the menu flags and the status text
     * for onCreate to read back. The dialog scroll is read only while the dialog shows; otherwise
     * the last scrollY is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                scrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service with its START action unless a bind is already done or pending,
     * and registers each of the three receivers once; each stays registered until onStop sets it
     * back to null. The final now-playing update fills the screen from a service that was already
     * bound.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!connected && !binding) {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the pending load, unbinds
     * the service and unregisters every receiver. The receivers are set to null so onStart
     * registers them again, and the cached views are cleared so they are looked up afresh.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio102557_PlaylistManager.isBusy(this)) {
            savePlaylistFile();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (connected) {
            unbindService(connection);
            connected = false;
            binding = false;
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

        titleView = null;
        seekBar = null;

        hideRefreshing();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService empty = audioService;
    }

}
