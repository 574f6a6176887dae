/*
 * Shows one fixed radio playlist and lets the user pick and control tracks played by a bound
 * AudioService. onCreate either asks Radio102542_PlaylistManager to load the saved list or builds
 * it directly from resource arrays; manager results arrive as broadcasts and flow back through
 * refreshList, syncPlaylistWithService and savePlaylist. onStart binds the service and registers
 * three receivers, and onStop saves, unbinds and unregisters them, so receiver callbacks only
 * arrive in between. Playback commands go out as service intents, while the service's state
 * broadcasts update the controls through package-visible fields shared with the receivers. Shuffle
 * and repeat are applied to both the local and the service's playlist and stored in shared
 * preferences.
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

public class Radio102542 extends SherlockListActivity implements View.OnClickListener {
    private static boolean initialized = true;
    private static ThemeHelper styleCache = new ThemeHelper();
    private Radio102542$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask2 loadTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog; captured in onSaveInstanceState only while
     * that dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Values shown in the track-info dialog (id 2); each is saved and restored across recreation,
     * and a null or empty value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched or shown. A non-null value restored in onCreate makes
     * the playlist load with a maximum age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Running info fetch started in onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the track resources need expanding through the playlist manager; onRestart and
     * onStop only reload or save when it is set.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList may start track 0 on the service and then clears the flag;
     * onCreate resets it to false.
     */
    boolean pendingSync;
    private boolean retainingConfig;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed;
     * showRefreshProgress and onCreateOptionsMenu apply it once the item is there.
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is only true when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader loadingTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored with the instance state.
     */
    String statusText;
    AudioService audioService;
    private Radio102542$AudioServiceReceiver audioServiceReceiver;
    boolean pendingPlayback;
    AudioCacheService audioCacheService;
    private Radio102542$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up only then.
     */
    int themeId = -1;
    PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once and reused by showToast so each new message replaces the one on screen.
     */
    private Toast toast = null;
    /**
     * onStop unbinds only when this is true and then clears it together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Set when a bind has been issued, so onStart and playTrack do not bind a second time before
     * the connection completes.
     */
    private boolean bindRequested = false;
    /**
     * Flags that decide which context-menu items are offered; as initialised only sharing is
     * enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;
    boolean blinkVisible = false;
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int rotation = -1;
    private ServiceConnection audioServiceConnection = new Radio102542AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio102542CacheServiceConnection(this);
    /**
     * Started when the service pauses and stopped on Preparing, Playing and Stopped, as driven by
     * the service receiver and the playlist receiver.
     */
    ProgressTicker playbackTicker = new ProgressTicker(new Radio102542TickerCallback(this));
    Runnable timeUpdateRunnable = new Radio102542TimeUpdateRunnable(this);

    /**
     * Builds "Title (Artist, Album, Year)", skipping empty parts and the separators they would
     * need. For example, a title of "Song" with an empty artist, album "A" and year "1999" gives
     * "Song (A, 1999)". With no title the URI alone is used, or "" when that is empty too. The
     * result is then placed into the listening_to format string.
     */
    private String buildListeningText(AudioItem item) {
        String listeningTo;
        if (item != null) {
            listeningTo = item.getTitle();
            if (listeningTo != null && listeningTo.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // present, so a bare title stays unadorned.
                if (hasArtist || hasAlbum || hasYear) {
                    String listeningTo3 = listeningTo + " (";
                    if (hasArtist) {
                        listeningTo3 = listeningTo3 + artist;
                        if (hasAlbum) {
                            listeningTo3 = listeningTo3 + ", " + album;
                        }
                        if (hasYear) {
                            listeningTo3 = listeningTo3 + ", " + year;
                        }
                    } else if (hasAlbum) {
                        listeningTo3 = listeningTo3 + album;
                        if (hasYear) {
                            listeningTo3 = listeningTo3 + ", " + year;
                        }
                    } else if (hasYear) {
                        listeningTo3 = listeningTo3 + year;
                    }
                    listeningTo = listeningTo3 + ")";
                }
                // Items that show their URI get it after the title text, separated by a space.
                if (item.showsUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo = listeningTo + " ";
                    }
                    listeningTo += item.getUri();
                }
            } else {
                String trackTitle = item.getUri();
                if (trackTitle != null && trackTitle.length() > 0) {
                    listeningTo = item.getUri();
                } else {
                    listeningTo = "";
                }
            }
        } else {
            listeningTo = "";
        }
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Checks run in this order: external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream, and a ringtone has telephony. Each failure shows a long
     * toast and stops. On success the work is handed to SetRingtoneService with the item, the
     * playlist folder and the type.
     */
    private void setRingtoneFromItem(int listIndex, int type) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            AudioItem selectedItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(listIndex)) {
                    selectedItem = this.playlist.getItem(listIndex);
                }
                if (selectedItem != null) {
                    if (selectedItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(type)}), 1).show();
                        return;
                    } else if (!isPhoneAvailable() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(type)}), 1).show();
    }

    /**
     * Asks the manager to load the saved JSON playlist subject to maxAge in milliseconds; the
     * result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.action.LOAD", null, this, Radio102542_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102542_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so list state
     * is kept. It then restores the scroll position saved by savePlaybackState and handles a
     * pending sync. A null listView does nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio102542));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int restoredIndex = settings.getInt("listIndex", 0);
                int restoredTop = settings.getInt("listTop", 0);
                // listIndex and listTop come from savePlaybackState and default to 0, meaning the
                // top of the list.
                getListView().setSelectionFromTop(restoredIndex, restoredTop);
            }
            if (this.pendingSync && this.playlist != null && this.audioService != null) {
                boolean playlistsMatch = this.playlist.matches(this.audioService.getPlaylist());
                // With a pending sync, an idle service starts track 0. A service paused on a
                // different list is also switched to track 0, while a service paused on this list
                // or playing is left alone.
                if (this.audioService.isIdle() || (this.audioService.isPaused() && !playlistsMatch)) {
                    playTrack(0);
                }
                // Cleared after one check whether or not playback started, so the auto-start
                // happens at most once per request.
                this.pendingSync = false;
            }
        }
    }

    /**
     * The local and the service's playlist may be separate objects, so each gets the mode. The
     * choice is then stored as PLAYLIST_MODE in the AudioActivity preferences. A null or empty
     * message, which the options-menu callers pass, skips the toast.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        Playlist liveList;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(newMode);
        }
        if (this.audioService != null) {
            liveList = this.audioService.getPlaylist();
        } else {
            liveList = null;
        }
        if (liveList != null) {
            liveList.setPlaylistMode(newMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                // commit writes synchronously, so the new mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service is told through its own setRepeatMode,
     * and the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(newMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(newMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A null or empty message shows nothing; otherwise the shared short Toast gets the new text,
     * so rapid toggles replace each other instead of queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * The pause button is shown only when playing is true and the service holds this screen's
     * playlist; otherwise the play button is shown. Exactly one of the two is visible whenever
     * both views exist. Views are looked up lazily because onStop and the service receiver may run
     * before they are cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isListPlaying = false;
        if (playing && isPlaylistPlaying()) {
            isListPlaying = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isListPlaying) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isListPlaying) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise true only
     * if the cache's file for the URI exists on disk.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter to exist, which means refreshList has run. The selected index is set
     * on the local playlist, which is then handed to the service with auto-resume off, and a play
     * intent carrying TRACK_INDEX is started.
     */
    void playTrack(int item) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(item);
        }
        AudioItem ai = (AudioItem) getListAdapter().getItem(item);
        if (ai != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", item);
            startService(intent);
            // updateNowPlaying writes the title only while trackTitleView is null, so clearing it
            // here makes the new track's title get fetched; setTrackTitle looks the view up again.
            this.trackTitleView = null;
            if (this.serviceBound) {
                updateNowPlaying();
            } else {
                this.bindRequested = true;
                // When not yet bound, the same play intent is used to bind, and bindRequested
                // stops onStart from binding again meanwhile.
                bindService(intent, this.audioServiceConnection, 1);
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping the current track where it can be found.
    void syncPlaylistWithService(Playlist newPlaylist) {
        // Does nothing when no service is bound or newPlaylist is null. If the service holds a
        // different list that does not match, it returns early and the service keeps its own list.
        // If the service has no list, the new one is simply handed over.
        if (this.audioService != null && newPlaylist != null) {
            Playlist liveList = this.audioService.getPlaylist();
            if (liveList != null) {
                Playlist.checkState();
                if (liveList != newPlaylist) {
                    if (!liveList.matches(newPlaylist)) {
                        return;
                    }
                    // The live list's index is kept when it still points at the service's current
                    // item. Otherwise the item is searched for in the new list, first as an item
                    // and then by URI, and -1 means it was not found.
                    int trackIndex = liveList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(liveList.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem liveAudioItem = this.audioService.getCurrentItem();
                        if (liveAudioItem != null) {
                            trackIndex = newPlaylist.indexOf(liveAudioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(liveAudioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the new playlist's own current index
                    // as built.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's state onto the new list so its rows show the live playing
                // or paused state.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Looks the time view up lazily so callers such as the service receiver can use it before it
     * has been cached.
     */
    void setTimeText(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    /**
     * Maps the ringtone types 1, 2 and 4, which are RingtoneManager's ringtone, notification and
     * alarm types, to display names. Any other value throws IllegalArgumentException; the callers
     * here pass only these three.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    void setTrackTitle(String title) {
        // Stored before the view check so the text survives in the instance state even when the
        // view isn't found.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Builds a named playlist with no tracks set, carrying the current shuffle mode, repeat OFF
     * and this class as owner, and publishes it as the manager's current playlist. It then starts
     * EXPAND with the track resource arrays and asks for the result to be saved. The filled list
     * comes back as PLAYLIST_EXPANDED. If build returns null, a toast is shown and the existing
     * list is redisplayed.
     */
    final void expandPlaylist() {
        Context ctx = getApplicationContext();
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.action.EXPAND", null, ctx, Radio102542_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        // Registered through the static setter before startService, because the intent carries
        // only resource ids and the file name.
        Playlist playlist = expander.setName("Radio102542/radio_playlist_476806_491009_102542").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio102542_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102542_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102542_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102542_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102542_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102542_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
        refreshList(getListView());
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset, which refreshList uses with
     * setSelectionFromTop, plus the player state and current track. An empty list has no child 0,
     * so the offset is 0.
     */
    private void savePlaybackState() {
        int position = getListView().getFirstVisiblePosition();
        View first = getListView().getChildAt(0);
        int y = first == null ? 0 : first.getTop();
        SharedPreferences mPlayState = getPreferences(0);
        if (mPlayState != null) {
            SharedPreferences.Editor editor = mPlayState.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", y);
                if (this.playlist != null) {
                    // Only written when a playlist exists, so earlier values stay in the
                    // preferences otherwise.
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * "Playing" here means the service holds a playlist matching this one, whatever its actual
     * play state; it is false when unbound or when there is no local list.
     */
    final boolean isPlaylistPlaying() {
        boolean ret = false;
        if (this.audioService != null && this.playlist != null) {
            ret = this.playlist.matches(this.audioService.getPlaylist());
        }
        return ret;
    }

    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // A missing TelephonyManager counts as available; only PHONE_TYPE_NONE (0) reports no
        // phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Share text priority: first the service's now-playing text (unless it is the no_track
     * placeholder) plus the current item's URI when it shows one; then, when nothing is playing,
     * the playlist's current item; finally the app title formatted with listening_to.
     */
    private Intent createShareIntent() {
        String item = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String trackTitle = this.audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                item = getString(R.string.listening_to, new Object[]{trackTitle});
            }
            AudioItem item2 = this.audioService.getCurrentItem();
            if (item2 != null && item2.showsUri()) {
                if (item.length() > 0) {
                    item = item + " ";
                }
                item = item + item2.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            item = buildListeningText(this.playlist.getCurrentItem());
        }
        if (item.length() == 0) {
            item = getString(R.string.listening_to, new Object[]{MenuHelper.getTitle(this, this.themeId)});
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", item);
        return intent;
    }

    /**
     * The refresh menu item may not exist yet, before onCreateOptionsMenu has run; in that case
     * the request is recorded and applied when the menu is built.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // Cleared once the spinner is shown so onCreateOptionsMenu does not apply it again.
            this.refreshProgressPending = false;
            return;
        }
        this.refreshProgressPending = true;
    }

    /**
     * Clears the pending flag too, so a menu created later does not bring back a spinner that was
     * meant to be hidden.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }
        this.refreshProgressPending = false;
    }

    /**
     * Runs only when the service is bound and holds this screen's playlist. With a current track
     * it shows the position, or 0:00 when the position is -1, and syncs the buttons with the
     * actual play state.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && isPlaylistPlaying()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is only filled in when no title view is cached; playTrack clears the
                // cache to force this.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    // Posted on the time view one second later, and only while playing and once
                    // the view is known.
                    this.timeCurrentView.postDelayed(this.timeUpdateRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is published through the static setter before the SAVE intent starts, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.action.SAVE", null, this, Radio102542_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102542_playlist.json");
        Radio102542_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Notifies the tracker before the default handling, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the local list to the service and starts it at the current index, or 0 without a
     * playlist. Pause and stop are sent only when a service is bound. Previous and next go to the
     * service while it plays this list; otherwise they only move the local selection and redraw
     * the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent3 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // PLAYER_TYPE 3 matches the value used for the bind in onStart.
                    intent3.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent3.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent3);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Without a service playing this list and without a playlist, there is nothing
                    // to move, so the user is told.
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter2 = (BaseAdapter) getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist it is treated
                // as OFF, so the first tap selects ONE_TRACK.
                switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id carries the row's list position, which
     * listOffset turns into a playlist index. Any known group returns true even if its checks skip
     * the action, while unknown groups and items with id -1 go to the superclass.
     * onCreateContextMenu adds only groups 1, 2, 3, 4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            handled = true;
            AudioItem ai = null;
            int listIndex = item.getItemId() + this.listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 map to ringtone types 1, 2 and 4 and act only when that kind of
                // sound is allowed.
                case 1:
                    if (this.ringtoneAllowed) {
                        setRingtoneFromItem(listIndex, 1);
                        break;
                    }
                    break;
                case 2:
                    if (this.notificationSoundAllowed) {
                        setRingtoneFromItem(listIndex, 2);
                        break;
                    }
                    break;
                case 3:
                    if (this.alarmSoundAllowed) {
                        setRingtoneFromItem(listIndex, 4);
                        break;
                    }
                    break;
                // Shares the selected row rather than the playing track, falling back to the app
                // title when the text is empty.
                case 4:
                    if (this.shareAllowed) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            ai = this.playlist.getItem(listIndex);
                            if (ai != null) {
                                String listeningTo = buildListeningText(ai);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, new Object[]{MenuHelper.getTitle(this, this.themeId)});
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                // Stores the item for onPrepareDialog, which starts the info fetch when progress
                // dialog 3 is shown.
                case 6:
                    if (this.playlist != null) {
                        ai = this.playlist.getItem(listIndex);
                        if (ai != null) {
                            ai.getType().isLiveStream();
                            this.trackInfoItem = ai;
                            showDialog(3);
                            break;
                        }
                    }
                    break;
                // Downloads through the bound cache service when available, otherwise by a
                // DOWNLOAD intent; group 11 sets AUTOPLAY true and group 12 false. Live streams
                // and items that aren't downloadable are skipped.
                case 11:
                    if (this.playlist != null) {
                        ai = this.playlist.getItem(listIndex);
                        if (ai != null && ai.isDownloadable() && !ai.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(ai.getUri(), false, true);
                                break;
                            } else {
                                Context ctx = getApplicationContext();
                                Intent intent2 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, ctx, AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", ai.getUri());
                                intent2.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent2);
                                break;
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        ai = this.playlist.getItem(listIndex);
                        if (ai != null && ai.isDownloadable() && !ai.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(ai.getUri(), false, false);
                                break;
                            } else {
                                Context ctx2 = getApplicationContext();
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, ctx2, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", ai.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                                break;
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        ai = this.playlist.getItem(listIndex);
                        if (ai != null) {
                            this.audioCacheService.cancelDownload(ai.getUri());
                            break;
                        }
                    }
                    break;
                // Groups 14 and 15 both start the selected row.
                case 14:
                    playTrack(listIndex);
                    break;
                case 15:
                    playTrack(listIndex);
                    break;
                // Pause and stop are sent only when the row is the current track of the list the
                // service is playing, with auto-resume turned off first.
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        boolean playing = this.playlist.matches(this.audioService.getPlaylist());
                        if (playing && this.playlist.isCurrentIndex(listIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean playing2 = this.playlist.matches(this.audioService.getPlaylist());
                        if (playing2 && this.playlist.isCurrentIndex(listIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                    }
                    break;
                // For the playing row, the service's position and the cache's stored progress are
                // both reset. For other rows only the cache progress is reset, which needs the
                // cache service. Rows are redrawn only if something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean updated = false;
                        boolean playing3 = this.playlist.matches(this.audioService.getPlaylist());
                        if (playing3 && this.playlist.isCurrentIndex(listIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUriAt(listIndex), 0);
                            }
                            updated = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUriAt(listIndex), 0);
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
                // Deletes the cached file through the bound cache service, or with a DELETE intent
                // when none is bound.
                case 19:
                    if (this.playlist != null) {
                        ai = this.playlist.getItem(listIndex);
                        if (ai != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCached(ai.getUri());
                                break;
                            } else {
                                Context ctx3 = getApplicationContext();
                                Intent intent3 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, ctx3, AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", ai.getUri());
                                startService(intent3);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return handled;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the controls and action bar, restores the saved dialog and title state, and then
     * decides how to get the playlist. If the manager is idle, an expandable list is loaded from
     * the saved file, and a non-expandable one is built straight from the resource arrays and
     * shown. If the manager is already busy, no new request is started and the spinner is shown
     * while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub2 = (ViewStub) findViewById(R.id.music_controls);
        if (stub2 != null) {
            stub2.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub2.setInflatedId(-1);
            View inflated = stub2.inflate();
            if (inflated == null) {
                stub2.setVisibility(8);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the colour string is rejected, the title keeps its layout colour.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Only play, pause and stop are wired here; all three route through onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = MenuHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, styleCache.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View recalcSwimlaneWidth = findViewById(R.id.background_frosting);
        if (recalcSwimlaneWidth != null) {
            recalcSwimlaneWidth.setBackgroundColor(2134061875);
        }
        boolean initWasRestarted = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                // A track-info fetch was in progress before recreation, so the playlist is
                // reloaded with a maximum age of 0 below.
                initWasRestarted = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared before any load starts, so the first refreshList does not auto-start playback.
        this.pendingSync = false;
        if (!Radio102542_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102542_track_types, R.array.Radio102542_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A maximum age of 0 is used when the track-info dialog was showing or being
                // fetched; otherwise 86400000 ms, which is one day.
                loadPlaylist((this.showingTrackInfo || initWasRestarted) ? 0L : 86400000L);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                this.playlist = expander.setName("Radio102542/radio_playlist_476806_491009_102542").setTracks(this, R.array.Radio102542_track_files, R.array.Radio102542_track_titles, R.array.Radio102542_track_descriptions, R.array.Radio102542_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // After a restart with saved state these flags were restored above, so they are only
            // computed on a fresh start.
            if (savedInstanceState == null) {
                this.needRefreshAction = Playlist.isExpandable(this, R.array.Radio102542_track_types, R.array.Radio102542_track_files);
                this.playlistExpandable = this.needRefreshAction;
            }
            if (Radio102542_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Stream 3 is STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids carry the raw adapter position; onContextItemSelected adds listOffset
        // again itself.
        int listIndex = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(listIndex)) {
            AudioItem ai = this.playlist.getItem(listIndex);
            if (ai != null) {
                // Track info is offered only for a real item; invalid indices get no menu entries
                // at all.
                menu.setHeaderTitle(ai.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtoneFromItem.
            if (this.ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track-info alert, whose inflated view is
     * kept for onPrepareDialog to fill. Dialog 3 is an indeterminate progress dialog shown while
     * info is fetched. Ids 1 and others go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case 1:
            default:
                return super.onCreateDialog(id);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio102542TrackInfoOkListener(this)).setOnCancelListener(new Radio102542TrackInfoCancelListener(this)).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new Radio102542ProgressCancelListener(this));
                return dialog;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // With the share provider disabled, as initialised, the share item is removed from the
        // inflated menu.
        if (this.shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is applied now that refreshMenuItem is set.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        // The running info fetch is cancelled so its callback does not run after the activity is
        // gone.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        // The frosting view's drawables are dropped so they are not held after destroy.
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int listIndex = position + this.listOffset;
        // Negative indices, which a negative listOffset could produce, are ignored.
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == R.id.goto_current_track) {
            if (this.playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, 1).show();
            handled = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved first so refreshList can restore it after the expanded
            // list arrives.
            savePlaybackState();
            expandPlaylist();
            handled = true;
        } else if (itemId == R.id.stop) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            handled = true;
        }
        // Checked in order: a branch here, then MenuHelper, then the superclass; the shuffle items
        // leave handled false, so the later handlers are consulted for them too.
        return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll position and current track in preferences before
        // the activity can be stopped or killed.
        savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * For dialog 3 it starts an info fetch: a remote task on the URI for live streams, an asset
     * task for bundled items, and a file task otherwise. For dialog 2 it fills the track-info rows
     * and hides each one whose value is empty. With no item to fetch, a no-item runnable is
     * posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id != 2) {
            if (id == 3) {
                AudioItem ai = this.trackInfoItem;
                if (ai != null) {
                    if (ai.getType().isLiveStream()) {
                        this.trackInfoItem = ai;
                        Radio102542RemoteInfoCallback callback = new Radio102542RemoteInfoCallback(this, ai);
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        this.trackInfoTask = task;
                        task.execute(ai.getUri());
                    } else {
                        this.trackInfoItem = ai;
                        Radio102542TrackInfoCallback callback2 = new Radio102542TrackInfoCallback(this, ai);
                        if (ai.isAsset()) {
                            AssetInfoTask task2 = new AssetInfoTask(callback2);
                            this.trackInfoTask = task2;
                            try {
                                String path = ai.getUri();
                                String folder = this.playlist != null ? this.playlist.getFolder() : null;
                                // Assets live under the playlist folder when one is set; for
                                // example folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
                                task2.execute(fileDescriptor);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                // When the asset can't be opened, the task and item are cleared so
                                // no fetch is left pending, and the error runnable is posted.
                                this.trackInfoTask = null;
                                this.trackInfoItem = null;
                                if (this.mainHandler != null) {
                                    this.mainHandler.post(new Radio102542AssetErrorRunnable(this, ai));
                                }
                            }
                        } else {
                            FileInfoTask task3 = new FileInfoTask(callback2);
                            this.trackInfoTask = task3;
                            task3.execute(ai.getUri());
                        }
                    }
                } else if (this.mainHandler != null) {
                    this.mainHandler.post(new Radio102542NoItemRunnable(this));
                }
            }
        } else if (this.showingTrackInfo) {
            View titleTextView = this.trackInfoView;
            if (titleTextView != null) {
                TextView titleText = (TextView) titleTextView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(this.trackInfoTitle);
                    }
                }
                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(8);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(0);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                }
                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(8);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(0);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                }
                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(8);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(0);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                }
                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(8);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(8);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(0);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(0);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                }
                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                // With an empty description the method returns here, so the scroll-to-bottom below
                // runs only when a description is shown.
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(8);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(8);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                        return;
                    }
                    return;
                }
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(0);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(0);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(0);
                    ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll happens after the ScrollView has laid out its new
                        // text.
                        scrollView.post(new Radio102542ScrollToBottomRunnable(this, scrollView));
                    }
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
        // Only expandable playlists reload. An EXPANDED status expands again, a SAVED status loads
        // with a one-day maximum age, and any other status starts nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102542_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, where it is applied to the list and then discarded so it is only
        // applied once.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set only during a configuration change; onPause resets it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list's own state goes into the bundle alongside the keys that onCreate reads back;
        // trackInfoItem is only written when a fetch is pending.
        this.listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing and its view exists.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), this.themeId);
        // Refreshes the default play mode from preferences each time the activity becomes visible.
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only when neither bound nor already requested; bindRequested prevents a duplicate
        // bind before the connection reports back.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioServiceConnection, 1);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so a later onStart registers it again exactly once.
        if (this.audioServiceReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            broadcastFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio102542$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, broadcastFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter broadcastFilter2 = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            broadcastFilter2.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            broadcastFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio102542$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, broadcastFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter broadcastFilter3 = new IntentFilter("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter3.addAction("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter3.addAction("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter3.addAction("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter3.addAction("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.ERROR");
            broadcastFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio102542$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, broadcastFilter3);
            }
        }
        // Brings the controls up to date at once when a service reference is already held; it does
        // nothing while audioService is null.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list is saved only when it is expandable and the manager is not already saving or
        // expanding it.
        if (this.playlistExpandable && !Radio102542_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinds only when bound and clears both flags so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached title and seek views are dropped so they are looked up again the next time they
        // are needed; the receivers re-find them lazily.
        this.trackTitleView = null;
        this.seekBar = null;
        // Hiding the spinner also clears the pending flag, so no spinner is started again for this
        // stopped instance.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
