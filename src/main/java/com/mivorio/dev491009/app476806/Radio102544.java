/*
 * List screen that shows a radio playlist built from resource arrays and controls a bound
 * AudioService. onCreate either builds the playlist directly or asks Radio102544_PlaylistManager
 * to load or expand it, and that service answers through PlaylistManagerReceiver. onStart binds
 * the audio service and registers three receivers; onStop saves the list, unbinds and unregisters
 * them. Taps on the list, buttons and menus become intents to the service, and its playback
 * broadcasts come back through AudioServiceReceiver. The receivers call the static helpers here
 * because those wrap private methods. Shuffle and repeat are stored in shared preferences and the
 * list scroll position in activity preferences.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Radio102544 extends SherlockListActivity implements View.OnClickListener {

    private static boolean trackingEnabled = true;
    /**
     * Used in onCreate to resolve the action bar's button_grid resource by name.
     */
    private static ThemeHelper buttonStyles = new ThemeHelper();

    // Identifiers for dialogs
    private static final int DIALOG_WAITING = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Assets
    private static final String PLAYLIST_FILENAME = "Radio102544_playlist.json";
    /**
     * Name given to every playlist this screen builds, both the one made directly in onCreate and
     * the options sent with an expansion.
     */
    private static final String PLAYLIST_NAME = "Radio102544/radio_playlist_476806_491009_102544";

    /**
     * Overwritten in onStart with the stored default play mode, so this initial value only holds
     * until the first start.
     */
    PlayerType playbackType = PlayerType.STREAM;
    /**
     * Created lazily by showMessage and then reused, so quick successive messages update one toast
     * instead of queueing several.
     */
    private Toast toast = null;
    /**
     * Cleared in onStop after unbinding; together with serviceBindRequested it keeps onStart and
     * playTrack from binding a second time.
     */
    boolean serviceBound = false;
    /**
     * Set when a bind is requested and cleared in onStop, so onStart does not request another bind
     * while one is pending.
     */
    private boolean serviceBindRequested = false;
    /**
     * Each of these flags both adds a context-menu entry in onCreateContextMenu and guards the
     * matching handler in onContextItemSelected; ringtone, notification and alarm start false and
     * share starts true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action provider stays in the menu or is
     * removed.
     */
    private boolean shareVisible = false;
    boolean blinkVisible = false;
    /**
     * The list shown on screen. The playlist manager receiver replaces it, and it is compared with
     * the service's list via matches to decide whether playback broadcasts and controls apply to
     * it.
     */
    Playlist playlist;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied, then cleared,
     * in onResume once the list view can accept it.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to get playlist indexes; with an offset of 0, row 3 is playlist
     * item 3.
     */
    private int listOffset;

    /**
     * Posts the placeholder-info and error-toast runnables from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
     */
    private int rotation = -1;
    private Radio102544$AudioServiceReceiver audioServiceReceiver;
    private Radio102544$SetRingtoneReceiver ringtoneReceiver;
    private Radio102544$PlaylistManagerReceiver playlistManagerReceiver;

    // Dialogs
    boolean showingTrackInfo;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills its fields, and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Item whose metadata is being fetched. It is saved in the bundle while set, so a recreated
     * activity knows to reopen the info dialog.
     */
    AudioItem trackInfoItem;
    /**
     * Metadata shown in the track info dialog, written to the bundle in onSaveInstanceState and
     * read back in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running metadata task; it is cancelled when the progress dialog is cancelled and in
     * onDestroy, and onPrepareDialog replaces it for each fetch.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the description view, saved while the info dialog is showing.
     */
    int trackInfoScrollY;

    private boolean retainingInstance; // Set while the instance is retained across a configuration change

    // Time update blink
    ProgressTicker positionTicker = new ProgressTicker(new SecondaryBlinkTask(this));
    /**
     * Posted one second ahead on the time view by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new SecondaryProgressUpdater(this);

    // UI
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;

    // Service connection
    private ServiceConnection playbackConnection = new SecondaryServiceConnection(this);
    /**
     * When not bound, the download and delete context actions fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private ServiceConnection audioCacheConnection = new SecondaryCacheServiceConnection(this);

    /**
     * Null until the playback connection supplies the service, and again after onDestroy; code
     * here checks it for null before use.
     */
    AudioService audioService;

    /**
     * Last title passed to setTrackTitle. It is saved and restored with the instance state, and
     * the receiver compares it with the no-track string.
     */
    String statusText;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask2 statusTask;
    AsyncTask<Object, Object, Object> pendingLoad;

    /**
     * Kept only when refreshNeeded and the options menu exists; while it is null, a spinner
     * request is remembered in progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it and
     * it survives recreation through the bundle.
     */
    private boolean progressWhenReady;
    /**
     * Whether the track arrays need expansion by the playlist manager. It chooses between load and
     * direct build in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * -1 means not resolved yet; onCreate asks MenuHelper only in that case, so a value
     * already set is kept.
     */
    int themeId = -1;
    /**
     * When true, refreshList may start track 0 once and then clears it; onCreate always starts it
     * as false.
     */
    boolean selectionRestorePending;
    /**
     * Keeps the refresh item in the options menu; set whenever the playlist is expandable.
     */
    private boolean refreshNeeded;

    /**
     * Builds "title (album, artist, year)", leaving out empty parts and the parentheses when all
     * three are empty, then appends the URI when the item shows it. With no title, the URI alone
     * is used, or an empty string. Example: title "Song", no album, artist "Band", year "1999"
     * gives "Song (Band, 1999)". The built text is returned as the argument of the listening_to
     * string.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);
                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // If there is no title set, display the URL
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sends the item at position to SetRingtoneService together with the playlist folder and sound
     * type. Checks run in this order: external storage mounted, a playlist present, a valid index,
     * not a live stream, and a phone radio for ringtones; each failure shows its own long toast
     * instead. getSoundTypeLabel throws for any type other than the three RingtoneManager ones.
     */
    private void setItemAsSound(int position, int type) {
        // The ringtone can only be set if external storage is being used
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {

                // Get the selected audio item
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {

                    // Start the operation
                    if (item.getType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // No phone to ring
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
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
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts the playlist manager's LOAD action for the playlist file and passes maxAgeMillis as
     * its MAX_AGE_MILLISECS extra. Callers pass 0 or one day (24*60*60*1000 = 86,400,000 ms). The
     * reply arrives in PlaylistManagerReceiver as a loaded or not-loaded broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(this, Radio102544_PlaylistManager.class);
        intent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.LOAD");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then scrolls to the row saved by savePlaybackState. If a selection restore is pending, track
     * 0 is started when the service is active, or paused on a different list. Example: service
     * paused on a matching list, no restart; paused on another list, playTrack(0). The pending
     * flag is then cleared.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102544));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Scroll to the previous position
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // Defaults of 0 put the first row at the top when nothing has been saved yet.
                int selectedIndex = preferences.getInt("listIndex", 0);
                int selectedTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(selectedIndex, selectedTop);
            }

            // Select the playing track if it was playing before we got updated
            if (selectionRestorePending && (playlist != null) && (audioService != null)) {
                Playlist oldPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.matches(oldPlaylist);
                if (audioService.isActive() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                selectionRestorePending = false;
            }
        }
    }

    /**
     * Static entry point for the receivers, which cannot call the private refreshList.
     */
    static void refreshListView(Radio102544 activity, ListView listView) {
        activity.refreshList(listView);
    }

    /**
     * Sets the order on both the shown list and the service's list, so the next track choice
     * follows it. It then stores the mode's name under PLAYLIST_MODE in the shared AudioActivity
     * preferences with a synchronous commit. Finally it toasts the message when it is non-empty;
     * menu callers pass null to skip the toast.
     */
    private void setPlaylistOrder(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist playerPlaylist = null;
        if (audioService != null) {
            playerPlaylist = audioService.getPlaylist();
        }
        if (playerPlaylist != null) {
            playerPlaylist.setPlaylistMode(mode);
        }

        // Save the state
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Same pattern as setPlaylistOrder for repeat: the service, then the shown list, then
     * REPEAT_MODE in the shared preferences, with a toast only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the state
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * The toast starts with empty text and is reused afterwards, so a second tap replaces the
     * visible text rather than queueing another toast.
     */
    private void showMessage(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service is playing this
     * screen's list; every other case shows play. Example: the service is playing another list, so
     * play stays visible. The buttons are looked up lazily when not yet cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean forcePause = false;
        if (isPlaying && isPlayingPlaylist()) {
            forcePause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (forcePause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (forcePause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    // Returns whether the given URL has already been cached
    static boolean isCached(Radio102544 activity, String url) {
        // Needs a bound cache service and a non-empty URL; the cache service maps the URL to the
        // file path whose existence is checked.
        return activity.audioCacheService != null && url != null && url.length() > 0
                && new File(activity.audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Sets the list's current index and, when a service is bound, hands it the list, turns auto
     * resume off and starts its play action with TRACK_INDEX. trackTitleView is cleared so that
     * the next updateNowPlaying rewrites the title. If the service is not bound yet, the same
     * intent is used to bind; otherwise now-playing is refreshed at once. Nothing happens without
     * a service.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Make sure that there is an audioItem
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        // The item is read through the adapter that refreshList installs, so position must be a
        // valid row of the shown list.
        if (item != null) {

            // Update the controller
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                        .getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the track that the service is currently on
    static void syncServicePlaylist(Radio102544 activity, Playlist newPlaylist) {
        // Nothing happens without a service or new list, and a service holding a different,
        // non-matching list is left alone. Otherwise the current track is carried over: the old
        // list's index if it still names the service's current item, else the position of that
        // item in the new list, found first as an item and then by URI. Example: old index 2 no
        // longer matches, and the item is found at 4 in the new list, so the new list's index
        // becomes 4.
        if ((activity.audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.checkState();
                // The same object needs no remapping, only the state copy below.
                if (oldPlaylist != newPlaylist) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // -1 means the old list had no current track, which also forces the lookup in
                    // the new list.
                    int track = oldPlaylist.getCurrentIndex();
                    if ((track == -1) || !AudioItem.isSame(oldPlaylist.getItem(track), activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            track = newPlaylist.indexOf(currentItem);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            track = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentIndex(track);
                    }
                }
                // The playback state is copied only when the service already held a list.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Static wrapper that lets the receivers reach the private button update.
     */
    static void showPlaying(Radio102544 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks the time view up on first use and caches it; the text is dropped when the layout has
     * no such view.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label for the toast messages; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        String text = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return text;
    }

    /**
     * statusText is updated even when the view is missing, so the saved state and the receivers'
     * checks see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Clears the info item and returns the new value, null.
     */
    static AudioItem clearTrackInfoItem(Radio102544 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * Resets the saved description scroll and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Radio102544 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Drops the metadata task reference without cancelling it and returns null.
     */
    static TrackInfoTask clearTrackInfoTask(Radio102544 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Expands or refreshes the current playlist
     */
    final void expandPlaylist() {
        // Builds template options with this screen's name, current order and repeat off, and
        // stores them as the manager's current playlist. It then starts EXPAND with the four track
        // resource arrays, the file name and save-after-expanding. The spinner stays until
        // PlaylistManagerReceiver sees the expanded broadcast or an expansion error. When build
        // returns null, a toast appears and the list is redrawn with the existing playlist.
        Intent intent = new Intent(getApplicationContext(), Radio102544_PlaylistManager.class);
        intent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.EXPAND");
        Playlist playlistOptions = new PlaylistExpander(this).setName(PLAYLIST_NAME).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlistOptions != null) {
            Radio102544_PlaylistManager.setCurrentPlaylist(playlistOptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102544_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102544_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102544_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102544_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);

        }
    }

    /**
     * Prefers the shown list's mode, then the service's, and gives SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Stores the first visible row and its top offset (0 when the list has no children) for
     * refreshList to restore. With a playlist it also stores the player state and current index.
     * Example: row 5 starts 12 px above the list top, giving listIndex 5 and listTop -12.
     */
    private void savePlaybackState() {
        int selectedIndex = getListView().getFirstVisiblePosition();
        View selectedView = getListView().getChildAt(0);
        int selectedTop = (selectedView == null) ? 0 : selectedView.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", selectedIndex);
                editor.putInt("listTop", selectedTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static wrapper for the receivers; it also updates statusText.
     */
    static void showTrackTitle(Radio102544 activity, String title) {
        activity.setTrackTitle(title);
    }

    /**
     * Static wrapper for the receivers' time label updates.
     */
    static void showCurrentTime(Radio102544 activity, String text) {
        activity.setCurrentTime(text);
    }

    /**
     * Compares track content with matches, not object identity, so a reloaded copy of the
     * same list still counts as playing. False when either the service or the playlist is missing.
     */
    final boolean isPlayingPlaylist() {
        // False stays the answer when either the service or the shown list is missing.
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.matches(servicePlaylist)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts the ticker only once the time view exists, and makes that view visible.
     */
    static void startPositionTicker(Radio102544 activity) {
        if ((activity.positionTicker != null) && (activity.currentTimeView != null)) {
            activity.positionTicker.start();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone when no TelephonyManager is returned; otherwise a phone type of NONE means
     * no phone.
     */
    private boolean hasPhone() {
        boolean hasPhone = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            hasPhone = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasPhone;
    }

    /**
     * Share text comes from the first source that yields something. The first is the service's
     * now-playing text, unless it is the no-track string, followed by the item's URI when it shows
     * one. Without a current service track it is the shown list's current item through
     * describeItem. The shared intent is plain text under EXTRA_TEXT.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            // If the URL should be displayed, append it
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }

                // Append the URL or path
                text += item.getUri();
            }

        } else {
            if (playlist != null) {
                int currentTrack = playlist.getCurrentIndex();
                if (currentTrack != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    text = describeItem(item);
                }
            }
        }
        // Falls back to the page title from MenuHelper when neither the service nor the list gave
        // any text.
        if (text.length() == 0) {
            String pageTitle = MenuHelper.getTitle(this, themeId);
            text = getString(R.string.listening_to, pageTitle);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view.
     */
    private void showRefreshProgress() {

        // The menu may not be available yet, so remember the request for later
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Resets the seek bar to 0 and the time to 0:00, looking the seek bar up again after onStop
     * has cleared it.
     */
    static void resetPosition(Radio102544 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Also clears any pending request, so a menu created later does not start the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Acts only when the service is playing this screen's list. The title is fetched only while
     * trackTitleView is null, which playTrack and onStop arrange, so routine calls keep the
     * current title. A position of -1 shows 0:00, and with no current track the time shows 0:00.
     * While playing, positionUpdater is posted to run one second later on the time view.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        setCurrentTime("0:00");
                    }

                    // While playing, schedule the next position update
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setCurrentTime("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The manager saves its current playlist, so this screen's list is set there before the SAVE
     * intent starts.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(this, Radio102544_PlaylistManager.class);
        saveIntent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.SAVE");
        saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio102544_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stops the ticker from the receivers without touching the time view.
     */
    static void stopPositionTicker(Radio102544 activity) {
        if (activity.positionTicker != null) {
            activity.positionTicker.stop();
        }
    }

    /**
     * Static entry that always starts playback at the first row.
     */
    static void playFirstTrack(Radio102544 activity) {
        activity.playTrack(0);
    }

    /**
     * Clears the pending selection restore and returns the new value, false.
     */
    static boolean clearSelectionRestore(Radio102544 activity) {
        activity.selectionRestorePending = false;
        return false;
    }

    /**
     * Drops the pending load reference without cancelling it and returns null.
     */
    static AsyncTask<Object, Object, Object> clearPendingLoad(Radio102544 activity) {
        activity.pendingLoad = null;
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

    /**
     * Routes taps on the controls. Play re-sends the shown list to the service and starts its play
     * action at the list's current index (0 with no list), with player type 3. Pause and stop only
     * send the matching action. Prev and next go to the service when it plays this list; otherwise
     * they move the shown list's index and redraw the rows. Shuffle toggles between SEQUENTIAL and
     * SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist); // Just in case
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist is true only with a bound service, so audioService is not null
                // in this branch.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF, so the first tap asks for
                // ONE_TRACK.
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
                        // Do nothing
                        break;
                }
            }
        }
    }

    /**
     * The group id chooses the action and the item id, offset by listOffset, is the playlist
     * index. Groups 1 to 4 are the sound and share entries, checked again against their flags; 6
     * opens track info; 11 and 12 download with and without autoplay; 13 cancels a download; 14
     * and 15 play. Groups 16 to 18 act only on the service's current track of this list, and 19
     * deletes the cached copy. An id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Handle item selection; the item id holds the list position
        boolean result = true;
        int longPosition = item.getItemId();
        if (longPosition != -1) {
            longPosition += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setItemAsSound(longPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setItemAsSound(longPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setItemAsSound(longPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audio = playlist.getItem(longPosition);
                            if (audio != null) {
                                String text = describeItem(audio);
                                if (text.length() == 0) {
                                    String pageTitle = MenuHelper.getTitle(this, themeId);
                                    text = getString(R.string.listening_to, pageTitle);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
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

                case 6: {
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(longPosition);
                        if (audio != null) {
                            boolean isRadio = audio.getType().isLiveStream();

                            // The metadata is fetched when the progress dialog is prepared
                            trackInfoItem = audio;
                            // onPrepareDialog reads trackInfoItem and starts the metadata task
                            // that suits the item.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                }
                break;

                case 11: {
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(longPosition);
                        // Live streams and items that are not downloadable are skipped; the last
                        // download argument carries the autoplay choice.
                        if ((audio != null) && audio.isDownloadable() && !audio.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audio.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                case 12: {
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(longPosition);
                        if ((audio != null) && audio.isDownloadable() && !audio.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audio.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                case 13: {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audio = playlist.getItem(longPosition);
                            if (audio != null) {
                                audioCacheService.cancelDownload(audio.getUri());
                            }
                        }
                    }
                }
                break;

                case 14:
                    playTrack(longPosition);
                    break;

                case 15:
                    playTrack(longPosition);
                    break;

                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlayingList = false;
                        boolean isCurrentIndex = false;
                        Playlist service = audioService.getPlaylist();
                        isPlayingList = playlist.matches(service);
                        // Can only be true when the lists match, so another list's current index
                        // never pauses the service.
                        isCurrentIndex = isPlayingList && playlist.isCurrentIndex(longPosition);
                        if (isPlayingList && isCurrentIndex) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlayingList = false;
                        boolean isCurrentIndex = false;
                        Playlist service = audioService.getPlaylist();
                        isPlayingList = playlist.matches(service);
                        isCurrentIndex = isPlayingList && playlist.isCurrentIndex(longPosition);
                        if (isPlayingList && isCurrentIndex) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlayingList = false;
                        boolean isCurrentIndex = false;
                        Playlist service = audioService.getPlaylist();
                        isPlayingList = playlist.matches(service);
                        isCurrentIndex = isPlayingList && playlist.isCurrentIndex(longPosition);
                        // For the service's current track the playback position is reset as well
                        // as the cached progress; for any other row only the cached progress is
                        // zeroed, and only when the cache service is bound. The rows redraw when
                        // something changed.
                        boolean changed = false;
                        if (isPlayingList && isCurrentIndex) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(longPosition), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(longPosition), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }// Updates the cache state display
                        }
                    }
                }
                break;

                case 19: {
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(longPosition);
                        if (audio != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audio.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audio.getUri());
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the layout and controls, wires the buttons, applies the theme, then restores dialog
     * and title state from the bundle. The playlist then comes from one of three paths. If the
     * manager is already loading or expanding, only flags are set and the spinner shows during an
     * expansion. Expandable tracks load a saved copy, forced fresh when the info dialog is being
     * reopened. Otherwise the list is built from the resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the app's main layout
        setContentView(R.layout.audio_list);

        // Inflate the layout for the playback controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated layout with its own id instead of the stub's.
            stub.setInflatedId(View.NO_ID);
            View include = stub.inflate();
            if (include == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) include.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // If the colour string is rejected, the title keeps its layout colour.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Suppress the error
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

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, buttonStyles.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView playlistView = getListView();
        registerForContextMenu(playlistView);

        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {

            // Use a shade to tone down the background
            backgroundFrostingView.setBackgroundColor(0x7F333333);
        }

        boolean showDialog = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a fetch in progress or an open info dialog means the dialog state was live,
            // which forces a fresh playlist load below.
            if (trackInfoItem != null) {
                showDialog = true;
            } else {
                if (showingTrackInfo) {
                    showDialog = true;
                }
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        selectionRestorePending = false;

        // Get the playlist if we can
        if (Radio102544_PlaylistManager.isLoadingOrExpanding(this)) {
            // After recreation these flags come from the bundle instead of being computed again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102544_track_types, R.array.Radio102544_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio102544_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102544_track_types, R.array.Radio102544_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // 0 when the info dialog is being reopened, otherwise one day, 86,400,000 ms.
                loadPlaylist(showingTrackInfo || showDialog ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // Tracks needing no expansion are built here from the four resource arrays; no
                // list exists yet, so getPlaylistOrder falls back to the service's mode or
                // SEQUENTIAL.
                playlist = new PlaylistExpander(this).setName(PLAYLIST_NAME).setTracks(this, R.array.Radio102544_track_files, R.array.Radio102544_track_titles, R.array.Radio102544_track_descriptions, R.array.Radio102544_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(playlistView);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        // Remember the current display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int longPosition = info.position + listOffset;
        // Only a valid row gets entries. Each entry uses the row position as its item id and its
        // group id as the action code that onContextItemSelected switches on.
        if ((playlist != null) && playlist.isValidIndex(longPosition)) {
            final AudioItem audio = playlist.getItem(longPosition);
            if (audio != null) {
                menu.setHeaderTitle(audio.getTitle());
                int groupId = 6;
                menu.add(groupId, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                int groupId = 1;
                menu.add(groupId, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                int groupId = 2;
                menu.add(groupId, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                int groupId = 3;
                menu.add(groupId, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                int groupId = 4;
                menu.add(groupId, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is created once through showDialog and refreshed by onPrepareDialog on every
     * showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            case DIALOG_WAITING: {
                d = DialogFactory.create(this);
                break;
            }
            // Both OK and cancel clear showingTrackInfo, so the dialog is not reopened after
            // recreation.
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                d = new AlertDialog.Builder(Radio102544.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(Radio102544.this);
                d = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {

                        // Cancel the task and reset it so that it can run again later
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                    }
                });
                break;
            }
            default: {
                d = super.onCreateDialog(id);
                break;
            }
        }
        return d;
    }

    /**
     * Share stays only when shareVisible, and its provider gets an intent built now, so it
     * describes the playback at the time the menu is created. Refresh stays only when
     * refreshNeeded; a spinner requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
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
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels any metadata task and drops the info item, the service reference and the background
     * images; unbinding and unregistering happen in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
     * Plays the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int longPosition = position + listOffset;
        if (longPosition >= 0) {
            playTrack(longPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items that set handled stop here, and the rest go to MenuHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }

            case R.id.refresh: {
                // Saves the scroll position first so refreshList can restore it once the expanded
                // list arrives.
                savePlaybackState();
                expandPlaylist(); // Reloads the list
                handled = true;
            }

            break;
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            // The shuffle items leave handled false, so the item also goes to
            // MenuHelper.handleMenuItem and then to the superclass.
            case R.id.shuffle_mode_on: {
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only with a playlist; otherwise MenuHelper and the
                // superclass get them.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
            break;
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
        }
        if (!handled) {
            handled = MenuHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves scroll and playback state every time the screen leaves the foreground, and clears
     * retainingInstance.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Save the list position
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * For the info dialog, the title falls back to track_has_no_title. Artist, album, year,
     * shoutcast and description each show their heading, line and value only when non-empty, and a
     * shown description restores its scroll. For the progress dialog, a task is started by item
     * kind: remote info for live streams, asset info for assets, file info otherwise. The task is
     * kept in trackInfoTask so cancelling the dialog can stop it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set the artist information
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }

                // Set the album information
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }

                // Set the year information
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }

                // Set the shoutcast information
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                }

                // Set description information
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position of the dialog
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll is applied after this method returns and the
                            // description text is in place.
                            scrollView.post(new Radio102544ScrollToEndRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem audio = trackInfoItem;
            if (audio != null) {
                boolean isRadio = audio.getType().isLiveStream();
                if (isRadio) {
                    trackInfoItem = audio;
                    SecondaryMetadataListener metaDataListener = new SecondaryMetadataListener(this, audio);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(metaDataListener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(audio.getUri());
                } else {
                    trackInfoItem = audio;
                    Radio102544TrackInfoCallback metaDataListener = new Radio102544TrackInfoCallback(this, audio);
                    if (audio.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(metaDataListener);
                        trackInfoTask = assetTask;

                        try {
                            String url = audio.getUri();
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; an empty
                            // or missing folder leaves the URI unchanged.
                            if ((playlistFolder != null) && !"".equals(playlistFolder)) {
                                url = playlistFolder + "/" + url;
                            }
                            assetTask.execute(getAssets().openFd(url));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The asset could not be opened, so the task and item are cleared and
                            // a placeholder result is posted instead.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio102544PlaceholderInfoRunnable(this, audio));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(metaDataListener);
                        trackInfoTask = fileTask;
                        fileTask.execute(audio.getUri());
                    }
                }
            } else {
                // Without an item to describe, an error toast is posted.
                if (handler != null) {
                    handler.post(new Radio102544TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists reload: a status of EXPANDED expands again, SAVED loads a copy up
        // to a day old, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102544_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view can take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset the scroll position here
        if (listState != null) {
            // Cleared after use so a later resume does not jump back to this scroll position.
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Saved only while set; its presence tells onCreate that a fetch was in progress.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the scroll position
        if (showingTrackInfo && (trackInfoView != null)) {
            // The description scroll is read only while the info dialog is showing; otherwise the
            // last saved value is not written.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds only when neither bound nor already requested; playTrack can also have requested
        // the bind.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true; // Started bind
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Register to get service info
        if (audioServiceReceiver == null) {
            // A null receiver field means not registered, so each receiver is registered once and
            // stays registered until onStop clears the field.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102544$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102544$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102544$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateNowPlaying();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist
        if (playlistExpandable && !Radio102544_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager is already saving or expanding, so a save does not compete
            // with work in progress.
            savePlaylist();
        }
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        // Cached views are dropped so they are looked up again. Clearing trackTitleView also makes
        // the next updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
