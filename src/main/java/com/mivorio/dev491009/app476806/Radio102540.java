/*
 * Drives a list screen for a radio playlist: it builds or loads the playlist, shows it through a
 * list adapter and forwards play, pause, stop and skip requests to a bound audio service as
 * start-service intents. Loading, expanding and saving the playlist go to a separate
 * playlist-manager service, and the playlist itself passes between them through that manager's
 * static current-playlist slot; results come back as broadcasts handled by a receiver that calls
 * into this activity. onStart binds the audio service and registers three receivers, and onStop
 * unbinds and unregisters them, so broadcasts only reach the screen between those calls. A context
 * menu sets tracks as sounds, shares them and opens a track-info dialog filled by background
 * tasks.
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

/**
 * Acts as its own click listener for the play, pause, stop, skip, shuffle and repeat controls, all
 * dispatched by view id in onClick.
 */
public class Radio102540 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugLogging = true;
    /**
     * Shared by all instances; resolves the action-bar icon resource by name in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio102540$PlaylistManagerReceiver playlistReceiver;
    private AsyncTask<Object, Object, Object> loadTask;
    /**
     * Content view of the track-info dialog, inflated when dialog 2 is created and filled each
     * time it is prepared; onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info description, saved while the dialog shows and read back in
     * onCreate with 0 as default.
     */
    int trackInfoScrollY;
    /**
     * Metadata for the track-info dialog; each value that is null or empty hides its heading,
     * divider and text there.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; preparing dialog 3 starts a task for it, and a non-null
     * value survives recreation under the GettingTrackInfo key.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the resource track list can be expanded by the playlist manager. It decides
     * between asking for a load and building the list directly, and gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * When set, the next refreshListContents with a service present starts track 0 if the service
     * is idle, then clears the flag; onCreate starts it false.
     */
    boolean pendingPlaylistSync;
    private boolean retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh action item; null until the options menu is built and whenever the menu has no
     * refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed so onCreateOptionsMenu can replay
     * it; it is also carried across recreation.
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps the refresh action; only set true for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to every list position to turn it into a playlist index, in clicks and in both
     * context-menu methods.
     */
    private int positionOffset;
    /**
     * The screen's playlist, null until one is built or loaded; the playlist receiver replaces it
     * after a load or expansion.
     */
    Playlist playlist;
    PlaylistLoader pendingLoadTask;
    /**
     * Found lazily by the audio receiver and cleared in onStop so a stale view is never reused.
     */
    SeekBar seekBar;

    /**
     * Elapsed-time text; also the view through which progressUpdater is posted.
     */
    TextView currentTimeView;

    /**
     * Cached title view, cleared in playTrack and onStop so the next setTrackTitle looks it up
     * again; updateNowPlaying only sets the title while it is null.
     */
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, saved across recreation; both receivers compare it with
     * the no-track placeholder.
     */
    String statusText;
    /**
     * Audio service the screen talks to, or null; nearly every playback call checks it first, and
     * onDestroy clears it.
     */
    AudioService audioService;
    private Radio102540$AudioServiceReceiver audioReceiver;
    boolean serviceFlag;
    /**
     * Cache service, or null; when null the download and delete actions fall back to start-service
     * intents.
     */
    AudioCacheService audioCacheService;
    private Radio102540$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate resolves the theme through MenuHelper.
     */
    int themeId = -1;
    /**
     * Replaced by the default play mode on every onStart.
     */
    PlayerType playerType;
    /**
     * One toast reused by showToast, so each message updates it instead of creating a new one.
     */
    private Toast toast;
    /**
     * serviceConnected and serviceBinding together keep onStart and playTrack from binding twice;
     * onStop clears both after unbinding.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    /**
     * Switches for the ringtone, notification and alarm context entries and the share action
     * provider; of these and shareMenuEnabled, only shareMenuEnabled starts true.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareActionEnabled;
    boolean blinkVisible;
    /**
     * Main-thread handler that onPrepareDialog posts its no-item and item-error runnables to.
     */
    private final Handler mainHandler;
    /**
     * Display rotation recorded at the end of onCreate, -1 before that.
     */
    private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;  // never used
    ProgressTicker progressTimer;
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater;

    /**
     * Builds the connection, ticker and updater objects around this instance up front, so they
     * exist before onStart binds the service.
     */
    public Radio102540() {
        playerType = PlayerType.STREAM;
        toast = null;
        serviceConnected = false;
        serviceBinding = false;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        shareActionEnabled = false;
        blinkVisible = false;
        mainHandler = new Handler();
        lastRotation = -1;
        audioConnection = new Radio102540AudioConnection(this);
        cacheConnection = new Radio102540CacheConnection(this);
        progressTimer = new ProgressTicker(new Radio102540ProgressCallback(this));
        progressUpdater = new Radio102540ProgressUpdater(this);
    }

    /**
     * Builds the listening_to text for one track: the title, then a parenthesised list of
     * whichever of artist, album and year are non-empty, then the URI when the item shows it. For
     * example title "A" with an empty artist, album "B" and year "C" gives "A (B, C)", and an
     * artist alone would give "A (artist)".
     */
    private String describeTrack(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String performer = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasPerformer = performer != null && performer.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasPerformer || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasPerformer) {
                        title = title + performer;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (audioItem.showsUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.getUri();
                }
            } else {
                // Without a title only the URI is used, or an empty string when it is null or
                // empty; either result still goes through the listening_to format.
                title = audioItem.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    title = audioItem.getUri();
                }
            }
        }
        // getString formats the resource with the description as its single argument, so the
        // result is never empty unless the resource format is.
        return getString(R.string.listening_to, title);
    }

    /**
     * Starts SetRingtoneService for one track after checking, in order, that external storage is
     * mounted, a playlist exists, the index is valid, the item is not a live stream, and for type
     * 1 that the device has phone service. Each failed check shows a long toast instead and
     * nothing is started.
     */
    private void setAsRingtone(int trackIndex, int ringtoneMode) {
        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        // getRingtoneTypeLabel throws IllegalArgumentException for any mode other
                        // than 1, 2 or 4, so callers must pass one of those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeLabel(ringtoneMode)}), 1).show();
                    } else if (!hasPhoneService() && ringtoneMode == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
                        // The service receives the item, the playlist folder and the
                        // RingtoneManager type.
                        ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneMode);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeLabel(ringtoneMode)}), 1).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing expiry as the maximum age
     * in milliseconds; the loaded and not-loaded results are handled by the playlist receiver.
     */
    private void loadPlaylist(long expiry) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.action.LOAD", null, this, Radio102540_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102540_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", expiry);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the current playlist into it, then
     * restores the scroll position stored by savePlayerState. A null list view makes the call a
     * no-op.
     */
    void refreshListContents(ListView listView) {
        if (listView == null) {
            return;
        }
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102540));
        } else {
            // The adapter is assumed to be the PlaylistAdapter created above; any other adapter
            // type would throw ClassCastException.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            // Defaults of 0 put the list at its top when nothing has been saved yet.
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        // A pending sync starts track 0 when the service is idle, then clears the flag; with no
        // playlist or service the flag stays set for a later call.
        if (pendingPlaylistSync && playlist != null && audioService != null) {
            boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isIdle() && !playingPlaylist)) {
                playTrack(0);
            }
            pendingPlaylistSync = false;
        }
    }

    /**
     * True only when a cache service is present, the URI is non-empty and the cache's file path
     * for it exists on disk.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds newPlaylist itself, the index is not recovered,
                // but the player state is still copied.
                if (servicePlaylist != newPlaylist) {
                    // A service playlist for another list is left alone and nothing is handed
                    // over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only when the item at it is the service's
                    // current item. Otherwise the current item is looked up in newPlaylist with
                    // indexOf and then by URI; for example a current item found at 5 makes 5 the
                    // new index, and no current item gives -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range keeps newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service already had a playlist, so the
                // list shows the same play state as the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // When the service had no playlist, the new one is handed over with no index or state
            // copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the mode to both the screen's and the service's playlist, which may be different
     * objects, then stores it under PLAYLIST_MODE in the shared AudioActivity preferences. Null or
     * empty messages, as the menu path passes, show no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets repeat on the service itself rather than on its playlist, then on the screen's
     * playlist, and stores it under REPEAT_MODE; loads and expansions still reset the playlist to
     * repeat off.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The toast is created once with empty text and short duration, then given each new message.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service is on this playlist;
     * every other case shows play. Visibility 8 is View.GONE and 0 is View.VISIBLE, so exactly one
     * of the two buttons is visible.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean isPlayingPlaylist = false;
        if (isPlaying && isPlayingPlaylist()) {
            isPlayingPlaylist = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * Selects the track, hands the whole playlist to the service and starts its play action with
     * the index. If no connection exists yet the service is also bound; otherwise the now-playing
     * display is refreshed at once.
     */
    void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Requires the list adapter to be set, as refreshListContents does, and reads the item
        // through it rather than the playlist.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying write the title again for the
            // new track.
            trackTitleView = null;
            if (!serviceConnected) {
                // serviceBinding keeps onStart from binding a second time while this bind is
                // pending.
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Finds the time view lazily and does nothing when the layout lacks it.
     */
    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its label; types other than notification, alarm and ringtone
     * throw.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * statusText is updated even when no title view exists, so saved state and the receivers'
     * checks still see the text.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Prefers the screen playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    PlaylistMode getPlaylistMode() {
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
     * Builds a named playlist holder with the current mode and repeat off, parks it in the
     * manager's static slot and asks the manager to fill it from the four track resource arrays
     * and save it as JSON. The refresh spinner runs until the receiver sees PLAYLIST_EXPANDED or
     * an expansion error.
     */
    void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102540_PlaylistManager.class);
        Playlist tempPlaylist = new PlaylistExpander(this).setName("Radio102540/radio_playlist_476806_491009_102540").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (tempPlaylist != null) {
            Radio102540_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102540_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102540_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102540_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102540_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102540_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
            return;
        }
        // If the builder returns null the user is told and the list is redrawn with whatever
        // playlist is held.
        Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
        refreshListContents(getListView());
    }

    /**
     * Saving goes through the manager's static slot, so this overwrites whatever playlist was
     * parked there.
     */
    void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.action.SAVE", null, this, Radio102540_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102540_playlist.json");
        Radio102540_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and its top pixel offset for refreshListContents to restore,
     * plus the playlist's player state and current index. For example row 7 scrolled up by 20
     * pixels saves listIndex 7 and listTop -20; with no child view the offset stays 0.
     */
    private void savePlayerState() {
        int i = getListView().getFirstVisiblePosition();
        int i2 = 0;
        View v = getListView().getChildAt(0);
        if (v != null) {
            i2 = v.getTop();
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", i2);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is present and the screen's playlist matches the service's;
     * receivers and skip buttons use it to tell whether the service is playing this list.
     */
    boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * having phone service.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephony = (TelephonyManager) getSystemService("phone");
        return telephony == null || telephony.getPhoneType() != 0;
    }

    /**
     * Builds plain-text share text from the service's now-playing text plus the URI when a track
     * is current, else from the playlist's selected track, else from the app title under
     * listening_to.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title; with it and no shown URI the
            // text stays empty and the app-title fallback applies.
            if (!(trackTitle == null || trackTitle.length() <= 0 || trackTitle.equals(getString(R.string.no_track)))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUri();
            }
        } else if (!(playlist == null || playlist.getCurrentIndex() == -1)) {
            text = describeTrack(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. Before the menu exists it only
     * sets refreshSpinning so onCreateOptionsMenu can show it later; once shown, the flag goes
     * back to false.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
            return;
        }
        refreshSpinning = true;
    }

    /**
     * Restores the plain refresh action and clears any pending spinner request.
     */
    void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Acts only when the service is on this playlist. A position of -1 shows 0:00; while the
     * service plays, progressUpdater is posted one second ahead, and the buttons follow the
     * service's playing flag.
     */
    void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when no title view is cached, that is after playTrack or
                // onStop cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int i = audioService.getPosition();
                if (i != -1) {
                    setTimeText(TimeFormatter.format(i));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Inflates the radio controls into the music_controls stub, wires buttons, theme and action
     * bar, and restores saved dialog and status fields. It then obtains the playlist: with the
     * manager idle it either requests a load for expandable lists or builds the list from
     * resources directly; with the manager busy it only shows the spinner during an expansion.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 is View.NO_ID, so the inflated controls keep the id from their
            // own layout.
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                // A stub that inflated nothing is hidden with visibility 8, View.GONE.
                controlsStub.setVisibility(8);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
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
            themeId = MenuHelper.getThemeId((Context) this);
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
            frosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was pending or the dialog was
            // showing; that picks the load's maximum age below.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        pendingPlaylistSync = false;
        if (!Radio102540_PlaylistManager.isActive(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio102540_track_types, R.array.Radio102540_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A normal start accepts a saved playlist up to 86400000 ms, one day, old; while
                // track info is shown or restored the maximum age is 0.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays and
                // shown at once, with no manager round trip.
                playlist = new PlaylistExpander(this).setName("Radio102540/radio_playlist_476806_491009_102540")
                        .setTracks(this, R.array.Radio102540_track_files, R.array.Radio102540_track_titles,
                                R.array.Radio102540_track_descriptions, R.array.Radio102540_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListContents(listView);
            }
        } else {
            // With the manager already running, a fresh start still works out expandability; after
            // recreation the bundle supplied it.
            if (bundle == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio102540_track_types, R.array.Radio102540_track_files);
            }
            if (Radio102540_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * List position plus positionOffset gives the playlist index; negative results are ignored.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Inflates the radio menu and then the default menu into the same Menu. The share action
     * provider is used only when shareActionEnabled, which starts false, so the share item is
     * normally removed. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is shown now that the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem shareItem;
        ShareActionProvider shareActionProvider;
        if (shareActionEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * handled is left false for shuffle and for repeat without a playlist, so those items still
     * reach MenuHelper.handleMenuItem and then the superclass; every other handled item returns
     * true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.refresh:
                // Scroll position and player state are saved before expansion so
                // refreshListContents can restore them afterwards.
                savePlayerState();
                expandPlaylist();
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                break;
            default:
                handled = false;
                break;
        }
        return !handled && MenuHelper.handleMenuItem(this, item) ? true : !handled ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Each entry's item id carries the list position and its group id picks the action, both read
     * back in onContextItemSelected. Group 6, track info, is added only for a non-null item;
     * groups 1 to 4 follow their switches, and ringtone also needs phone service. An invalid index
     * adds no entries at all.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + positionOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Turns the item id back into a playlist index with positionOffset and dispatches on the group
     * id. Groups 1, 2 and 3 pass RingtoneManager types 1, 2 and 4; unmatched groups go to the
     * superclass and handled ones return true.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() != -1) {
            int index = item.getItemId() + this.positionOffset;
            AudioItem audioItem;
            Intent intent;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneMenuEnabled) {
                        setAsRingtone(index, 1);
                        break;
                    }
                    break;
                case 2:
                    if (this.notificationMenuEnabled) {
                        setAsRingtone(index, 2);
                        break;
                    }
                    break;
                case 3:
                    if (this.alarmMenuEnabled) {
                        setAsRingtone(index, 4);
                        break;
                    }
                    break;
                case 4:
                    if (this.shareMenuEnabled) {
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String text = describeTrack(audioItem);
                                // describeTrack always wraps its text in listening_to, so this
                                // fallback only applies when that format yields an empty string.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, MenuHelper.getTitle(this, this.themeId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            this.trackInfoItem = audioItem;
                            // Dialog 3 is the progress dialog; preparing it starts the info task
                            // for trackInfoItem.
                            showDialog(3);
                            break;
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        // Groups 11 and 12 differ only in the third download flag and the AUTOPLAY
                        // extra; without a cache service the request goes out as a DOWNLOAD intent
                        // instead. Live streams and items that are not downloadable are skipped.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                            startService(intent);
                            break;
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                            startService(intent);
                            break;
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                            break;
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        // Pause (16) and stop (17) act only when the index is the track the
                        // service is currently on from this list.
                        boolean d = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (d) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean d = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (d) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                    }
                    break;
                case 18:
                    boolean updated;
                    if (this.audioService != null && this.playlist != null) {
                        updated = false;
                        // Group 18 resets play progress: for the current track it resets the
                        // service position and the cached progress, for any other track only the
                        // cached progress, and the list redraws when either ran.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUriAt(index), 0);
                            }
                            updated = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUriAt(index), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                // Deletion uses the cache service when present, otherwise a DELETE
                                // intent for the item's URI.
                                this.audioCacheService.deleteCached(audioItem.getUri());
                                break;
                            }
                            intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track-info dialog wrapping trackInfoView and 3
     * is an indeterminate progress dialog shown while info loads; the listeners are given this
     * activity so they can act on it when the dialogs close.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio102540OkClickListener(this)).setOnCancelListener(new Radio102540CancelListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio102540ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 3 it starts the info task that matches the track's source, each task getting a
     * callback bound to this activity and the item. For dialog 2 it copies the stored metadata
     * into trackInfoView.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView titleText;
        if (id == 3) {
            AudioItem trackItem = this.trackInfoItem;
            // With no item, the no-item runnable is posted to the main handler rather than run
            // during preparation.
            if (trackItem == null) {
                if (this.mainHandler != null) {
                    this.mainHandler.post(new Radio102540NoItemRunnable(this));
                    return;
                }
                return;
            } else if (trackItem.getType().isLiveStream()) {
                this.trackInfoItem = trackItem;
                RemoteInfoTask remoteTask = new RemoteInfoTask(new Radio102540TrackInfoCallback(this, trackItem));
                this.trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{trackItem.getUri()});
                return;
            } else {
                AssetFileDescriptor afd;
                this.trackInfoItem = trackItem;
                Radio102540InfoCallback callback = new Radio102540InfoCallback(this, trackItem);
                if (trackItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    this.trackInfoTask = assetTask;
                    try {
                        String trackFilename = trackItem.getUri();
                        String folder = this.playlist != null ? this.playlist.getFolder() : null;
                        // Asset paths are prefixed with the playlist folder when one is set;
                        // folder "f" and URI "a.mp3" open "f/a.mp3".
                        if (!(folder == null || "".equals(folder))) {
                            trackFilename = folder + "/" + trackFilename;
                        }
                        afd = getAssets().openFd(trackFilename);
                        assetTask.execute(new AssetFileDescriptor[]{afd});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the task and item are cleared and the
                        // error runnable is posted with the item.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.mainHandler != null) {
                            this.mainHandler.post(new Radio102540ItemErrorRunnable(this, trackItem));
                            return;
                        }
                        return;
                    }
                }
                FileInfoTask fileTask = new FileInfoTask(callback);
                this.trackInfoTask = fileTask;
                fileTask.execute(new String[]{trackItem.getUri()});
                return;
            }
        }
        // Dialog 2 is filled only while showingTrackInfo is set and its view has been inflated.
        if (id == 2 && this.showingTrackInfo && this.trackInfoView != null) {
            titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty title shows the no-title text instead of hiding the row.
                if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                    titleText.setText(getString(R.string.track_has_no_title));
                } else {
                    titleText.setText(this.trackInfoTitle);
                }
            }
            View v;
            View div;
            TextView textView;
            // Artist, album, year, shoutcast and description are each shown or hidden as a whole,
            // heading, divider and text together, with 8 as View.GONE and 0 as View.VISIBLE.
            if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                v = this.trackInfoView.findViewById(R.id.artist_heading);
                if (v != null) {
                    v.setVisibility(8);
                }
                div = this.trackInfoView.findViewById(R.id.artist_line);
                if (div != null) {
                    div.setVisibility(8);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (textView != null) {
                    textView.setVisibility(8);
                }
            } else {
                v = this.trackInfoView.findViewById(R.id.artist_heading);
                if (v != null) {
                    v.setVisibility(0);
                }
                div = this.trackInfoView.findViewById(R.id.artist_line);
                if (div != null) {
                    div.setVisibility(0);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (textView != null) {
                    textView.setText(this.trackInfoArtist);
                    textView.setVisibility(0);
                }
            }
            if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                v = this.trackInfoView.findViewById(R.id.album_heading);
                if (v != null) {
                    v.setVisibility(8);
                }
                div = this.trackInfoView.findViewById(R.id.album_line);
                if (div != null) {
                    div.setVisibility(8);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (textView != null) {
                    textView.setVisibility(8);
                }
            } else {
                v = this.trackInfoView.findViewById(R.id.album_heading);
                if (v != null) {
                    v.setVisibility(0);
                }
                div = this.trackInfoView.findViewById(R.id.album_line);
                if (div != null) {
                    div.setVisibility(0);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (textView != null) {
                    textView.setText(this.trackInfoAlbum);
                    textView.setVisibility(0);
                }
            }
            if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                v = this.trackInfoView.findViewById(R.id.year_heading);
                if (v != null) {
                    v.setVisibility(8);
                }
                div = this.trackInfoView.findViewById(R.id.year_line);
                if (div != null) {
                    div.setVisibility(8);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (textView != null) {
                    textView.setVisibility(8);
                }
            } else {
                v = this.trackInfoView.findViewById(R.id.year_heading);
                if (v != null) {
                    v.setVisibility(0);
                }
                div = this.trackInfoView.findViewById(R.id.year_line);
                if (div != null) {
                    div.setVisibility(0);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (textView != null) {
                    textView.setText(this.trackInfoYear);
                    textView.setVisibility(0);
                }
            }
            if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                v = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                if (v != null) {
                    v.setVisibility(8);
                }
                div = this.trackInfoView.findViewById(R.id.shoutcast_line);
                if (div != null) {
                    div.setVisibility(8);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (textView != null) {
                    textView.setVisibility(8);
                }
            } else {
                v = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                if (v != null) {
                    v.setVisibility(0);
                }
                div = this.trackInfoView.findViewById(R.id.shoutcast_line);
                if (div != null) {
                    div.setVisibility(0);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (textView != null) {
                    textView.setText(this.trackInfoShoutcast);
                    textView.setVisibility(0);
                }
            }
            if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                v = this.trackInfoView.findViewById(R.id.description_heading);
                if (v != null) {
                    v.setVisibility(8);
                }
                div = this.trackInfoView.findViewById(R.id.description_line);
                if (div != null) {
                    div.setVisibility(8);
                }
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (textView != null) {
                    textView.setVisibility(8);
                    return;
                }
                return;
            }
            v = this.trackInfoView.findViewById(R.id.description_heading);
            if (v != null) {
                v.setVisibility(0);
            }
            div = this.trackInfoView.findViewById(R.id.description_line);
            if (div != null) {
                div.setVisibility(0);
            }
            textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (textView != null) {
                textView.setText(this.trackInfoDescription);
                textView.setVisibility(0);
                // Only a shown description posts the scroller for the dialog's ScrollView.
                ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollView.post(new Radio102540DescriptionScroller(this, scrollView));
                }
            }
        }
    }

    /**
     * Cancels any info task with interruption and drops the item, service and frosting image
     * references once the activity is destroyed.
     */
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
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Scroll position and player state are saved on every pause, so the next refreshListContents
     * can restore them.
     */
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlayerState();
        retainingInstance = false;
    }

    protected void onResume() {
        super.onResume();
        // The list state from onRestoreInstanceState is applied once and then cleared.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * For expandable lists the manager's stored status decides what to redo: EXPANDED re-expands
     * from resources, SAVED reloads with a one-day maximum age, any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102540_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Saves dialog fields, spinner and menu flags and the status text under the keys onCreate
     * reads back. GettingTrackInfo is written only while an item is pending, so onCreate reads
     * null otherwise.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                // The offset is read live only while the dialog shows; otherwise no offset is
                // saved and onCreate reads 0.
                trackInfoScrollY = v.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless already bound or binding, then registers the three receivers
     * once each; the null checks pair with onStop, which unregisters and clears them.
     * updateNowPlaying then refreshes the display from whatever service is held.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!(serviceConnected || serviceBinding)) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio102540$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio102540$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter taskFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_LOADED");
            taskFilter.addAction("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            taskFilter.addAction("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_SAVED");
            taskFilter.addAction("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            taskFilter.addAction("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.ERROR");
            taskFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio102540$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, taskFilter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is still saving or expanding, then unbinds,
     * unregisters every receiver and drops cached views and the spinner. Clearing the receiver
     * fields lets the next onStart register fresh ones.
     */
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Radio102540_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is pulled back here; onResume applies it once the list is ready.
        listState = savedInstanceState.getParcelable("listState");
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the playlist's current index, or 0 without a playlist, with player type 3. Prev
     * and next go through the service when it is on this list; otherwise they only move the
     * playlist's selection and redraw the rows, and with no playlist a toast is shown.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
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
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, toasting the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each; without
                // a playlist it starts from OFF, so the first tap picks ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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

}
