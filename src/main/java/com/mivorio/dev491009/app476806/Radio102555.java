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
 * List activity for the radio playlist. Playback runs in the bound AudioService. Loading,
 * expanding and saving the playlist run in the Radio102555_PlaylistManager service, and results
 * come back as broadcasts. The three receivers and the service binding live only between onStart
 * and onStop, so broadcasts sent while the activity is stopped are never seen here.
 */
public class Radio102555 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not resolved yet. onCreate fills it from MenuHelper only while it is still -1,
     * so a value already set survives.
     */
    int sourceId = -1;

    private static boolean enabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Dialog ID for the dialog created by the dialog factory.
     */
    private static final int PROGRESS_DIALOG = 0;

    /**
     * Dialog ID for track info dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Dialog ID for the progress dialog shown while the track information is fetched.
     */
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Identifier for context menu group:  Set ringtone.
     */
    private static final int MENU_GROUP_CONTEXT_RINGTONE = 1;

    /**
     * Identifier for context menu group:  Set notification sound.
     */
    private static final int MENU_GROUP_CONTEXT_NOTIFICATION_SOUND = 2;

    /**
     * Identifier for context menu group:  Set alarm sound.
     */
    private static final int MENU_GROUP_CONTEXT_ALARM_SOUND = 3;

    /**
     * Identifier for context menu group:  Share.
     */
    private static final int MENU_GROUP_CONTEXT_SHARE = 4;

    /**
     * Identifier for context menu group:  Show track info.
     */
    private static final int MENU_GROUP_CONTEXT_TRACK_INFO = 6;

    /**
     * Identifier for context menu group:  Cache the audio item locally and play it when done.
     */
    private static final int MENU_GROUP_CONTEXT_DOWNLOAD_AND_PLAY_AUDIO = 11;

    /**
     * Identifier for context menu group:  Cache the audio item locally without playing it.
     */
    private static final int MENU_GROUP_CONTEXT_DOWNLOAD_AUDIO = 12;

    private static final int MENU_GROUP_CONTEXT_DELETE_CACHED_AUDIO = 13;

    /**
     * Identifier for context menu group:  Play track now.
     */
    private static final int MENU_GROUP_CONTEXT_PLAY_NOW = 14;

    /**
     * Identifier for context menu group:  Play track now.
     */
    private static final int MENU_GROUP_CONTEXT_PLAY_NOW_BACKGROUND_ONLY = 15;

    private static final int MENU_GROUP_CONTEXT_PAUSE = 16;

    private static final int MENU_GROUP_CONTEXT_STOP = 17;

    private static final int MENU_GROUP_CONTEXT_RESET_AUDIO = 18;

    private static final int MENU_GROUP_CONTEXT_RELOAD_CACHED_AUDIO = 19;

    /**
     * The service action used to launch the service.
     */
    private static final String SERVICE_START_ACTION = "com.mivorio.dev491009.app476806.audio.action.START";

    /**
     * Key used to store the player type within the intent that starts the service.
     */
    private static final String SERVICE_START_EXTRA_PLAYER_TYPE = "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE";

    /**
     * File name passed with every LOAD and SAVE request, so both services read and write the same
     * saved playlist.
     */
    private static final String PLAYLIST_MANAGER_FILENAME = "Radio102555_playlist.json";

    /**
     * Joined with the default playlist folder below. The result,
     * "Radio102555/radio_playlist_476806_491009_102555", is used as the playlist folder in both
     * onCreate and expandPlaylist, so the two constants must stay in step.
     */
    private static final String PLAYLIST_MANAGER_BASE_FOLDER = "Radio102555/";

    private static final String PLAYLIST_MANAGER_DEFAULT_PLAYLIST_FOLDER = "radio_playlist_476806_491009_102555";

    /**
     * The current instance of the audio service.  May be null if not bound.
     */
    AudioService audioService;

    /**
     * The connection used to bind the audio service.  We need to keep track of this
     * reference so we can unbind later.
     */
    private ServiceConnection playerServiceConnection = new AltRadioPlayerConnection(this);

    /**
     * The connection used to bind the audio cache service.
     */
    private ServiceConnection cacheServiceConnection = new AltRadioCacheConnection(this);

    /**
     * Each receiver is null while unregistered. onStart registers only a null receiver and onStop
     * unregisters and nulls it, so no receiver is ever registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /* package */ AudioCacheService audioCacheService;

    /**
     * The view the track title is shown on.
     */
    private TextView trackTitleView;

    /**
     * The background image view; its drawables are cleared when the activity is destroyed.
     */
    private ImageView backgroundImageView;

    /**
     * A pending load task; cancelled when the activity stops.
     */
    private PendingLoadTask pendingLoadTask;

    /* package */ PlaylistLoader backgroundTask;

    /**
     * The current playlist, if one has been loaded.
     */
    /* package */ Playlist playlist;

    /**
     * The current play button.
     */
    private ImageButton playButton;

    /**
     * The current pause button
     */
    private ImageButton pauseButton;

    private ImageButton stopButton;

    /* package */ AudioItem pendingTrackInfoItem;

    /**
     * The task that gets the track information shown in the track info dialog.
     */
    TrackInfoTask trackInfoTask;

    /**
     * The status text shown as the track title.
     */
    /* package */ String statusText;

    /**
     * The player type read from the podcast preferences.
     */
    PlayerType playerType = PlayerType.STREAM;

    /**
     * A single toast that we use for status.  We use one toast so that each new
     * usage replaces the old usage rather than stacking up one after another.
     */
    private Toast statusToast = null;

    /**
     * Indicates if the service is currently bound or not.
     */
    boolean serviceBound = false;

    /**
     * Set before bindService so a second onStart cannot issue another bind while the first
     * connection is pending. onStop clears it only when serviceBound was true.
     */
    private boolean bindRequested = false;

    /* package */ boolean hasPendingAction;

    /**
     * If true, then we can toggle ringtone context menus.
     */
    private boolean ringtoneEnabled = false;

    /**
     * If true, then we can toggle notification sound context menus.
     */
    private boolean notificationSoundEnabled = false;

    /**
     * If true, then we can toggle alarm sound context menus.
     */
    private boolean alarmSoundEnabled = false;

    private View trackInfoView;

    /**
     * If this is true, then track info is being shown.
     */
    /* package */ boolean showingTrackInfo;

    private boolean shareEnabled = true;

    private boolean shareActionEnabled = false;

    /* package */ boolean blinkVisible = false;

    /**
     * The progress ticker that drives the seek bar while a track plays.
     */
    /* package */ ProgressTicker progressTicker = new ProgressTicker(new AltBlinkTask(this));

    /**
     * The task which handles updating the progress value.
     */
    Runnable progressUpdater = new AltProgressUpdater(this);

    /**
     * List view state captured in onSaveInstanceState. onResume applies it once and then clears
     * it, so a later resume does not jump back to an old scroll position.
     */
    private Parcelable listState;

    private final Handler uiHandler = new Handler();

    /**
     * The view that shows the current play time.
     */
    TextView currentTimeView;

    /**
     * The seek bar we use.
     */
    /* package */ SeekBar seekBar;

    /**
     * Indicates if we're retaining instance or not.
     */
    private boolean retainingInstance;

    /* package */ boolean needsPlaylistSync;

    /**
     * Offset added to list positions to get the playlist index.
     */
    private int listOffset;

    /**
     * The track info to show when giving the details of a track.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The scroll position of the track info dialog.
     */
    int trackInfoScrollY;

    private MenuItem refreshMenuItem;

    private boolean needRefreshAction;

    private boolean playlistExpandable;

    /**
     * If true, then the progress icon wants to start off being shown as soon as we're
     * ready for it.
     */
    private boolean showProgressWhenReady;

    /**
     * The screen rotation read when the activity was created.
     */
    private int screenRotation = -1;

    /**
     * Generate the text that shows the current type and remote track information.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Builds "title (album, artist, year)" with only the fields that are non-empty. For
        // example, title "T", no album, artist "A" and year "Y" gives "T (A, Y)". An item with no
        // title falls back to getUri(). A null item leaves the inner text empty.
        String nowPlayingText = "";
        String trackTitle = null;

        if (audioItem != null) {
            trackTitle = audioItem.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackAlbum;
                String trackArtist;
                String trackYear;
                boolean gotAlbum;
                boolean gotArtist;
                boolean gotYear;

                nowPlayingText = trackTitle;

                trackAlbum = audioItem.getAlbum();
                trackArtist = audioItem.getArtist();
                trackYear = audioItem.getYear();
                // See which fields we have.
                gotAlbum = trackAlbum != null && trackAlbum.length() > 0;
                gotArtist = trackArtist != null && trackArtist.length() > 0;
                gotYear = trackYear != null && trackYear.length() > 0;

                // The parentheses appear only when at least one of album, artist or year is
                // present, so a bare title gets no "()".
                if (gotAlbum || gotArtist || gotYear) {
                    nowPlayingText += " (";
                    if (gotAlbum) {
                        nowPlayingText += trackAlbum;
                        if (gotArtist) {
                            nowPlayingText += ", " + trackArtist;
                        }
                        if (gotYear) {
                            nowPlayingText += ", " + trackYear;
                        }
                    } else {
                        if (gotArtist) {
                            nowPlayingText += trackArtist;
                            if (gotYear) {
                                nowPlayingText += ", " + trackYear;
                            }
                        } else if (gotYear) {
                            nowPlayingText += trackYear;
                        }
                    }
                    nowPlayingText += ")";
                }

                // When showsUri() is true, getUri() is appended after one space, e.g. "T (A)" becomes "T (A) "
                // followed by getUri(). The space is skipped if nothing came before.
                if (audioItem.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                // With no title, getUri() is used as is, and only when it is non-empty. Album, artist
                // and year are never shown in this case.
                trackTitle = audioItem.getUri();
                if (trackTitle != null && trackTitle.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }

        // The text is always wrapped in the listening_to format, even when the inner text is
        // empty.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Set the specified item as the ringtone, notification sound, or alarm.
     *
     * @param index the position in the list of the item.
     * @param ringtoneType the type of ringtone to set:  RingtoneManager.TYPE_RINGTONE,
     * RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
     */
    private void setRingtoneFor(int index, int ringtoneType) {
        // Checks run in a fixed order, and the first failure shows a toast: external storage
        // mounted, playlist present, item at index found, item kind, then telephony for ringtones.
        // Only when every check passes is the work handed to SetRingtoneService.
        String storageState;
        AudioItem audioItem;
        Intent intent;

        storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Only TYPE_RINGTONE is refused on devices without telephony. Notification
                        // and alarm sounds still go ahead there.
                        if (!isTelephoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Set the ringtone in the background.
                            intent = new Intent(this, SetRingtoneService.class);
                            // The work runs in SetRingtoneService. Its RINGTONE_SET or ERROR
                            // broadcast reaches ringtoneReceiver only while the activity is
                            // started.
                            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Load the playlist through the playlist manager service.
     *
     * @param maxAgeMillisecs the maximum age in milliseconds before a saved playlist is considered too old.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // Asynchronous. The outcome arrives in PlaylistManagerReceiver as PLAYLIST_LOADED, or as
        // PLAYLIST_NOT_LOADED, which then triggers expandPlaylist. Callers pass 86400000 ms (24
        // hours) or 0.
        Intent intent;

        // Load the playlist in the background.
        intent = new Intent("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.LOAD", null, this, Radio102555_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list and restores the scroll position saved by
     * savePlaylistPosition. If a sync was requested and the service is bound, it may also start
     * the first track.
     */
    void updateListAdapter(ListView listView) {
        boolean isPlaying;

        if (listView != null) {
            // The first call creates the adapter. Later calls hand the new playlist to the
            // existing adapter, so the list view keeps its adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102555));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop are written by savePlaylistPosition. Both default to 0, which
            // puts the first row at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int currentIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(currentIndex, top);
            }

            // needsPlaylistSync is consumed once. It is cleared whether or not a track was
            // started.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                isPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !isPlaying)) {
                    playTrackAt(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Static, so the activity is passed in explicitly. Both callers set activity.playlist to the
     * same object as playlist before calling.
     */
    private static void syncPlaylist(Radio102555 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // The lookup runs only when the service holds a different object than the new playlist.
                // The early return leaves the service's own playlist untouched.
                if (servicePlaylist != playlist) {
                    // If the service playlist doesn't match the new playlist, leave the service alone.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }

                    // Figure out which is the current index in the service playlist.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // If the service playlist has no current index, or its current item is not
                    // getCurrentItem(), look it up in the new playlist: first by item, then by getUri().
                    // currentIndex stays -1 when neither lookup matches.
                    if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        // Fall back to looking up the item the service is playing.
                        AudioItem playingAudioItem = activity.audioService.getCurrentItem();
                        currentIndex = -1;
                        if (playingAudioItem != null) {
                            currentIndex = playlist.indexOf(playingAudioItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(playingAudioItem.getUri());
                            }
                        }
                    }

                    // setCurrentIndex() is called only when isValidIndex(currentIndex) is true, so an unmatched item leaves
                    // the new playlist's own position unchanged.
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }

                playlist.setPlaybackState(activity.audioService.getState());
            }

            // Every path that gets here hands the playlist to the service. Only the early return
            // above skips it.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist so both stay in step,
     * even when they are different objects. It then persists the mode and optionally shows a
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String messageText) {
        Playlist servicePlaylist;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum constant's name, so renaming a PlaylistMode constant changes
                // the stored value.
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously, so the value is on disk before this method
                // returns.
                editor.commit();
            }
        }
        // Menu callers pass null, which means a silent change with no toast.
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, for the repeat mode. The value is stored under REPEAT_MODE
     * in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum constant's name, so renaming a RepeatMode constant changes
                // the stored value.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Show the specified text within the toast.
     *
     * @param messageText a non-null, non-empty message we display momentarily.
     */
    private void showToast(String messageText) {
        // Reuses one Toast, so rapid status changes replace each other instead of queueing. Null
        // or empty text is ignored.
        if (messageText != null && messageText.length() > 0) {
            if (statusToast == null) {
                // Created with empty text because the real text is set on every call below.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(messageText);
                statusToast.show();
            }
        }
    }

    /**
     * Start playing the specified track according to its position in the list.
     *
     * @param position the position in the list of the track to play.
     */
    void playTrackAt(int position) {
        // Precondition: the list adapter must already be set, because getItem is called on it
        // without a null check.
        AudioItem audioItem;
        Intent intent;

        audioItem = null;
        if (playlist != null) {
            // The position is recorded on the playlist first. This happens even when the service
            // is not bound and nothing else follows.
            playlist.setCurrentIndex(position);
        }
        audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                // Starts the service with its own play action and the chosen index. startService
                // keeps the service running past the binding.
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
                startService(intent);
                // Nulling the cached view makes the next refreshPlaybackUi call setTrackTitle
                // again, because that call sets the title only when this view is null.
                trackTitleView = null;
                // Not bound yet: bind now. The UI is refreshed only on the bound path, where the
                // service state is readable.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // If we can see the service then go ahead and update
                    // the UI based on the current player state.
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Set the current time text.
     *
     * @param text the text to set on the view.
     */
    void setCurrentTimeText(String text) {
        // Looks up the view lazily. Does nothing if the current layout has no time_current view.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Get the toast suffix for the specified ringtone type.
     *
     * @param ringtoneType the type of ringtone to get the toast suffix for.
     *
     * @return the toast suffix for the ringtone type.
     *
     * @throws IllegalArgumentException if the ringtoneType parameter is invalid.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String label;

        // An invalid type throws here. In setRingtoneFor this method is reached only on the toast
        // paths, so a bad type passes silently when every check succeeds.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return label;
    }

    /**
     * Set the track title on the mini-controls.
     *
     * @param title the string to set on the title.
     */
    private void setTrackTitle(String title) {
        // Set the current status text...
        statusText = title;
        // and then try to show it if there's a title view.
        if (trackTitleView == null) {
            // statusText is kept even when no title view exists, so onSaveInstanceState can store
            // it under "StatusText" and onCreate can restore it.
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Checks whether the given uri has a cached file on local storage.
     */
    boolean isCachedLocally(String uri) {
        // False while the cache service is not bound, or when uri is null or empty. Otherwise it
        // tests whether the file named by audioCacheService.getFilePath(uri) exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    final void expandPlaylist() {
        // Rebuilds the playlist from the resource arrays in the manager service. The result
        // arrives as PLAYLIST_EXPANDED, or as ERROR with status ERROR_EXPANDING.
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102555_PlaylistManager.class);
        Playlist defaultPlaylist = new PlaylistExpander(this)
                .setName(PLAYLIST_MANAGER_BASE_FOLDER + PLAYLIST_MANAGER_DEFAULT_PLAYLIST_FOLDER)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (defaultPlaylist != null) {
            // The template playlist is handed to the manager before the service starts, so it is
            // in place when EXPAND runs.
            Radio102555_PlaylistManager.setPlaylist(defaultPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102555_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102555_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102555_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102555_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
            // The expanded playlist is saved right away, so a later LOAD can find it.
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives, or until
            // onStop hides it.
            showPlaylistProgress();
        } else {
            // If no template could be built, the list is still shown with whatever playlist is
            // current, which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /* package */ final PlaylistMode getPlaylistMode() {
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
     * Saves the scroll position, and the player state when there is a playlist, so
     * updateListAdapter can restore them. Called from onPause and before a refresh.
     */
    private void savePlaylistPosition() {
        View view;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        int currentIndex;
        int top;

        // Start off by getting our current position in case we're shutting down.
        currentIndex = getListView().getFirstVisiblePosition();
        view = getListView().getChildAt(0);
        // Saves the first visible row and the pixel offset of its top edge. For example, row 5
        // scrolled 12 px up stores listIndex 5 and listTop -12, and setSelectionFromTop(5, -12)
        // puts it back. An empty list stores 0.
        top = (view == null) ? 0 : view.getTop();
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                // Save the current position in the preferences.
                editor.putInt("listIndex", currentIndex);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // Stored by enum name, with getCurrentIndex() as the current track index.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit() is synchronous so the position is written before the activity can be
                // killed after onPause.
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // False whenever the service or the playlist is null. Every broadcast handled by
        // AudioServiceReceiver is gated on this.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Determines if this is a telephone device or not.  We need to determine this so we can
     * disable the option to set ringtone on devices without telephony.
     *
     * @return true if the device is a telephone or the telephony manager is unavailable; otherwise, false.
     */
    private boolean isTelephoneDevice() {
        boolean telephone;
        TelephonyManager tm;

        tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        telephone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return telephone;
    }

    /**
     * Create a share {@link android.content.Intent Intent} for the currently playing track.
     *
     * @return an non-null intent object.
     */
    private Intent createShareIntent() {
        // Text priority: the service's now-playing text when hasCurrentTrack() is true, skipping the no_track
        // text; then the playlist's item when getCurrentIndex() is not -1; then a generic line naming the
        // source. The result always has text.
        Intent intent;
        String nowPlayingText;
        String serviceText;
        AudioItem audioItem;

        nowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            serviceText = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as if it were a title.
            if (serviceText != null && serviceText.length() > 0 && !serviceText.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, serviceText);
            }

            audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += audioItem.getUri();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
            }
        }

        // Falls back to "listening to" plus the source title from MenuHelper.
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, sourceId));
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return intent;
    }

    private void showPlaylistProgress() {
        // The refresh menu item may not exist yet, because the menu is created after onCreate. In
        // that case the request is kept in showProgressWhenReady and onCreateOptionsMenu shows the
        // spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        } else {
            showProgressWhenReady = true;
        }
    }

    final void hidePlaylistProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also cleared so that a menu created later does not bring back a spinner that was already
        // hidden.
        showProgressWhenReady = false;
    }

    final void refreshPlaybackUi() {
        int progress;

        // Does nothing unless the service is bound and playing this activity's playlist, so
        // another playlist's progress is never shown here.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when the view is not cached. playTrackAt and onStop null
                // it to force this update.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                progress = audioService.getPosition();
                // -1 means no position yet, which shows as "0:00".
                if (progress != -1) {
                    setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    setCurrentTimeText("0:00");
                }

                // If we're playing and the current time view is not null, then
                // schedule the progress updater on that view.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // The first progress update runs one second later. It is posted only when
                        // isPlaying() is true and a time view exists.
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }

            // isPlaying() is passed as the playing flag, so the buttons follow the service and not the
            // last broadcast.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlayingThisPlaylist;

        // Play and pause are never both visible. Pause shows only when playing is true and the
        // service is on this playlist, so another playlist playing still shows the play button
        // here.
        isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            // Show the play button unless we're actually playing.
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            // Show the pause button only if we're actually playing.
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.SAVE", null, this, Radio102555_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
        // The playlist is handed to the manager before the SAVE request starts, so the service
        // saves this exact object. PLAYLIST_SAVED is sent when it is done.
        Radio102555_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio102555 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to update for cache broadcasts.
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Inner class, so unqualified calls such as updatePlayPauseButtons go to the enclosing
         * activity. That is the same object as activity, because it is built with this in onStart.
         */
        final Radio102555 activity;

        public AudioServiceReceiver(Radio102555 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            BaseAdapter adapter;
            int position;
            PlaybackState state;
            String statusText;
            String stateText;

            action = intent.getAction();
            // Broadcasts are ignored unless the service is on this playlist, so one playlist's
            // state never updates another's screen.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                    // See what the player is doing and update the UI accordingly.
                    stateText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the STATE extra is null or is not an exact PlaybackState
                    // constant name.
                    state = PlaybackState.valueOf(stateText);
                    switch (state) {
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            // While preparing, the pause button shows and the seek bar and time
                            // reset to zero before any audio is heard.
                            updatePlayPauseButtons(true);
                            if (progressTicker != null && currentTimeView != null) {
                                progressTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;

                        case Stopped:
                            // Move the seek handle and the current time back to zero.
                            if (seekBar == null) {
                                seekBar = (SeekBar)findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");

                            // Show the play button now.
                            updatePlayPauseButtons(false);

                            if (progressTicker != null && currentTimeView != null) {
                                progressTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // The title is blanked only if it is not already the no_track text, so
                            // that message stays visible after a stop.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;

                        case Playing:
                            refreshPlaybackUi();
                            updatePlayPauseButtons(true);
                            if (progressTicker != null && currentTimeView != null) {
                                progressTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Paused:
                            // The service is paused so we display the play button so the
                            // user can resume playing.
                            updatePlayPauseButtons(false);

                            if (progressTicker != null) {
                                progressTicker.start();
                            }
                            break;

                        default:
                            break;
                    }
                    // Rows are redrawn after every state change so the list can reflect the new
                    // state.
                    adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                    // The same SEEK_POSITION drives the seek bar and the time text. Without a seek
                    // bar only the text moves. A missing extra counts as 0.
                    if (seekBar != null) {
                        position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        activity.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text becomes no_track. When the service is stopped and the
                    // title already shows something other than no_track, incoming text is blanked
                    // instead. For example, a late "Song A" after a stop shows "".
                    if (statusText == null || statusText.length() == 0) {
                        statusText = getString(R.string.no_track);
                    } else {
                        if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                statusText = "";
                            }
                        }
                    }
                    setTrackTitle(statusText);
                } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do for a track change.
                } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                    statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                    // A missing error message leaves the current title in place.
                    if (statusText != null) {
                        setTrackTitle(statusText);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio102555 activity;

        public SetRingtoneReceiver(Radio102555 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Nothing to do for these broadcasts.
            if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Applies manager results. LOADED and EXPANDED replace the activity's playlist and sync it
         * into the service. NOT_LOADED falls back to expanding. ERROR_EXPANDING only hides the
         * spinner.
         */
        final Radio102555 activity;

        public PlaylistManagerReceiver(Radio102555 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean shouldPlay;
            String action;
            String statusText;
            Playlist playlist;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, so it compares the service
                // against the old playlist. The service is told to play only if it had no playlist
                // or was on the old one.
                shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(activity.playlist));

                // When the playlist has been loaded we update the UI based on the current playlist.
                // To do that we ask the playlist manager for the current playlist.
                repeatMode = RepeatMode.OFF;
                playlistMode = getPlaylistMode();
                playlist = Radio102555_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    // Repeat mode is reset to OFF on every load, whatever was persisted.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    syncPlaylist(activity, activity.playlist);

                    updateListAdapter(getListView());
                    // After a load the playlist is saved again through the manager.
                    savePlaylist();

                    if (shouldPlay) {
                        audioService.setPlaylist(activity.playlist);
                        audioService.refresh();
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
                        if (progressTicker != null) {
                            progressTicker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so one is built from resources. Its result
                // comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same capture-before-replace order as PLAYLIST_LOADED.
                shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(activity.playlist));

                repeatMode = RepeatMode.OFF;
                playlistMode = getPlaylistMode();
                playlist = Radio102555_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    syncPlaylist(activity, activity.playlist);

                    updateListAdapter(getListView());

                    if (shouldPlay) {
                        audioService.setPlaylist(activity.playlist);
                        audioService.refresh();
                    }
                }

                // The spinner is hidden whether or not the manager returned a playlist.
                hidePlaylistProgress();
            } else if ("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.ERROR".equals(action)) {
                statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws if the STATUS extra is not an exact PlaylistStatus name. A
                    // missing extra is skipped.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hidePlaylistProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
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

    @Override
    public void onClick(View v) {
        Intent intent;

        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Hands the playlist to the service before starting it, so the TRACK_INDEX
                    // below refers to this playlist.
                    if (audioService != null) {
                        // Set up the audio service and start the player.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Without a playlist, index 0 is sent. PLAYER_TYPE 3 matches the value
                        // used when binding in onStart.
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    // When the service is on another playlist, or not bound, prev and next only
                    // move the local selection via moveToPrevious() or moveToNext(MANUAL) and redraw the list. Nothing
                    // starts playing.
                    if (isPlayingThisPlaylist()) {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // If we're not in shuffle mode, then we need to be go
                    // to shuffle mode.  Otherwise, go to sequential mode.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                        // If we're not repeating, then switch to repeating one track.
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        // If we're repeating one track, then switch to repeating all tracks.
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        // If we're currently repeating all tracks, then just turn off repeat.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemPosition;
        AudioItem audioItem;
        Intent intent;
        boolean playlistChange;

        handled = true;
        // The item id carries the raw list position, because onCreateContextMenu adds items with
        // info.position. listOffset is added only here. An id of -1 goes to super.
        itemPosition = item.getItemId();
        if (itemPosition != -1) {
            itemPosition += listOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_CONTEXT_PLAY_NOW:
                    playTrackAt(itemPosition);
                    break;

                case MENU_GROUP_CONTEXT_PLAY_NOW_BACKGROUND_ONLY:
                    playTrackAt(itemPosition);
                    break;

                case MENU_GROUP_CONTEXT_RINGTONE:
                    // The enabled flags are checked again here, and not only when the menu is
                    // built.
                    if (ringtoneEnabled) {
                        setRingtoneFor(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_GROUP_CONTEXT_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setRingtoneFor(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_GROUP_CONTEXT_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setRingtoneFor(itemPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_GROUP_CONTEXT_SHARE:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(itemPosition);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, sourceId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        // If we have a valid intent ready to go, then launch the share intent.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_TRACK_INFO:
                    // Remember the audio item and show the dialog that fetches its info.
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_DOWNLOAD_AND_PLAY_AUDIO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getType().isLiveStream()) {
                                    // A bound cache service is called directly. Otherwise the
                                    // cache service is started with an intent carrying the same
                                    // URI and autoplay flag, so both paths ask for the same
                                    // download.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_DOWNLOAD_AUDIO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_DELETE_CACHED_AUDIO:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_RELOAD_CACHED_AUDIO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_PAUSE:
                    playlistChange = false;
                    if (audioService != null && playlist != null) {
                        // Acts only when the service is on this playlist and isCurrentIndex(itemPosition) is
                        // true. Otherwise the menu choice does nothing.
                        playlistChange = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
                        if (playlistChange) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_STOP:
                    playlistChange = false;
                    if (audioService != null && playlist != null) {
                        playlistChange = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
                        if (playlistChange) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case MENU_GROUP_CONTEXT_RESET_AUDIO:
                    playlistChange = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                            // The track being reset is the one currently playing.
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(itemPosition), 0);
                            }
                            playlistChange = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(itemPosition), 0);
                            playlistChange = true;
                        }
                        // The list is redrawn only when a reset was actually issued.
                        if (playlistChange) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the controls and action bar, restores the saved dialog and status fields, then
        // either loads, builds or waits for the playlist depending on the manager's state.
        super.onCreate(savedInstanceState);
        boolean expandPlaylist;

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated layout keeps its own root id, so findViewById still finds
            // the controls by their ids.
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // If parsing fails the default text color stays, and onCreate still completes.
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing here, the color just won't be set.
                    }
                }
            }
        }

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

        if (sourceId == -1) {
            sourceId = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, sourceId);
        }

        ListView listView = getListView();
        // Enables long-press menus on the list rows. They are built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Tint the frosting overlay.
        final View frostingOverlay = findViewById(R.id.background_frosting);
        if (frostingOverlay != null) {
            // ARGB 0x7f333333 is a dark gray at alpha 0x7f, which is 127 of 255, about 50%
            // opacity.
            frostingOverlay.setBackgroundColor(0x7f333333);
        }
        expandPlaylist = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog counts as needing a fresh load. It changes
            // the max age passed to loadPlaylist below.
            expandPlaylist = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;
        // Branches on the manager's isLoadingOrExpanding(this). When it is false, the playlist is either loaded
        // asynchronously or built directly from resources. When it is true, only the flags and
        // spinner are set up.
        if (!Radio102555_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102555_track_types, R.array.Radio102555_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is 86400000 ms (24 h) on a normal start, and 0 when track info is being
                // restored.
                loadPlaylist(!showingTrackInfo && !expandPlaylist ? 86400000L : 0L);
            } else {
                // A playlist that cannot be expanded is built synchronously from the resource
                // arrays and shown right away.
                playlist = new PlaylistExpander(this)
                        .setName(PLAYLIST_MANAGER_BASE_FOLDER + PLAYLIST_MANAGER_DEFAULT_PLAYLIST_FOLDER)
                        .setTracks(this, R.array.Radio102555_track_files, R.array.Radio102555_track_titles, R.array.Radio102555_track_descriptions, R.array.Radio102555_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // Only on a fresh start. After recreation, the flags restored from savedInstanceState
            // are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio102555_track_types, R.array.Radio102555_track_files);
            }

            // If the manager reports isExpanding(this), a spinner is requested now. It is deferred if the
            // menu does not exist yet.
            if (Radio102555_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AudioSessionHelper.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Make sure we have a display object.
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        int itemPosition;
        AudioItem audioItem;
        AdapterView.AdapterContextMenuInfo info;

        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Raw list position plus listOffset gives the playlist index. Rows for which isValidIndex() is false
        // get no menu items.
        itemPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            audioItem = playlist.getItem(itemPosition);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The raw info.position is used as the item id, and onContextItemSelected adds
                // listOffset to it. Adding the offset here as well would apply it twice.
                menu.add(MENU_GROUP_CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone option is hidden on devices without telephony. setRingtoneFor repeats
            // that check.
            if (ringtoneEnabled && isTelephoneDevice()) {
                menu.add(MENU_GROUP_CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(MENU_GROUP_CONTEXT_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(MENU_GROUP_CONTEXT_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(MENU_GROUP_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater inflater;

        // Managed dialogs are created once per id and reused. Content that changes is filled in by
        // onPrepareDialog each time the dialog is shown.
        switch (id) {
            case PROGRESS_DIALOG:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoFetchCancelListener(this));
                break;

            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState read its child
                // views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        ShareActionProvider shareProvider;
        MenuInflater mi;

        // The share item exists only when shareActionEnabled is true. Its provider gets an intent
        // built once, at menu creation time.
        mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        mi.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is true. Otherwise refreshMenuItem
        // is nulled, so showPlaylistProgress falls back to the deferred flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressWhenReady) {
                // Progress was requested before the menu item existed, so show it now.
                showPlaylistProgress();
            }
        } else {
            // We don't need the refresh menu item, so remove it.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending track info task and drops the background drawables so they do not
        // outlive the activity.
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        // Shut down any pending track info task.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // onSaveInstanceState has already stored this item by the time onDestroy runs, so a
        // recreated activity still resumes the fetch.
        pendingTrackInfoItem = null;

        audioService = null;

        // Both the image and the background drawable are cleared.
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int itemPosition;

        // Negative playlist indexes are skipped, but super is still called.
        itemPosition = listOffset + position;
        if (itemPosition >= 0) {
            playTrackAt(itemPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                Intent intent = null;

                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                }

                // If we have a intent, then start the service with it.
                if (intent != null) {
                    startService(intent);
                }

                handled = true;
                break;

            case R.id.refresh:
                // The position is saved first so that updateListAdapter restores it after the
                // expanded playlist arrives.
                savePlaylistPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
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

            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }

        if (!handled) {
            // We didn't handle this one so see if the action bar can.
            if (MenuHelper.handleMenuItem(this, item)) {
                handled = true;
            } else {
                // We neither handled this one so let the super class see if it can.
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // Saved on every pause so the position survives if the process is killed while in the
        // background.
        savePlaylistPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        TextView view;
        AudioItem audioItem;

        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Set the track info on the dialog view each time it is displayed.
            if (showingTrackInfo && trackInfoView != null) {
                // Re-filled on every show because the dialog instance is reused for different
                // tracks.
                view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field hides its heading, divider line and text together when
                // empty, so no empty labels are left. Title alone always shows, using
                // track_has_no_title when empty.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                view = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                view = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                view = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        // Also post a scroll on the scroll view.
                        final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted so the scroll runs after the newly shown text has been laid
                            // out.
                            scroller.post(new ScrollToDescriptionRunnable(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Picks a fetch task by item type: remote metadata, an asset file descriptor, or a
            // file path. The callback later fills the track info fields.
            audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    // This is a stream so we only get the meta info.
                    pendingTrackInfoItem = audioItem;
                    AltRadioMetadataCallback callback = new AltRadioMetadataCallback(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{audioItem.getUri()});
                } else {
                    pendingTrackInfoItem = audioItem;
                    AltRadioTrackInfoCallback callback = new AltRadioTrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String path = audioItem.getUri();
                            // Without a playlist (still loading) the URI is used alone.
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                // An asset path is prefixed with the playlist folder when there is
                                // one. For example, folder "F" and getUri() "x.mp3" give "F/x.mp3".
                                path = playlistFolder + "/" + path;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();

                            // If the asset cannot be opened, the fetch state is cleared and the
                            // dialog is shown for the item as posted. The task is never started.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new AltShowTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // There is no pending track to show info for.
                if (uiHandler != null) {
                    // No pending item, which can happen after recreation. NoTrackPoster is posted
                    // to the handler.
                    uiHandler.post(new NoTrackPoster(this));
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
        // Only an expandable playlist is refreshed on restart. EXPANDED expands again, SAVED
        // reloads with a 24 h max age, and any other status leaves the list alone.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102555_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Only stored here. onResume applies it, by which point the list has its adapter.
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
        // Marks a configuration change in progress. onPause sets it back to false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Also kept in the field, so onResume after this call restores the same state.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while it is showing. Otherwise the last restored
        // value is saved again.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Every key written here is read back under the same name in onCreate or
        // onRestoreInstanceState.
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), sourceId);
        // Read on each start so preference changes apply without recreating the activity.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Bind to the service if we're not bound to it already.
        if (!serviceBound && !bindRequested) {
            Intent intent;

            // Marked before bindService so a repeated onStart does not issue a second bind.
            bindRequested = true;
            intent = new Intent(SERVICE_START_ACTION, null, this, AudioService.class);
            // The same PLAYER_TYPE value that onClick sends with play.
            intent.putExtra(SERVICE_START_EXTRA_PLAYER_TYPE, 3);
            bindService(intent, playerServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            // Matches the default category that broadcast intents carry.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Has no effect while the service is still unbound, because refreshPlaybackUi needs
        // audioService.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist if it is expandable and the manager isn't already busy with it.
        if (playlistExpandable) {
            if (!Radio102555_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // The pending load task is cancelled so it cannot run against a stopped activity.
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }

        // Unbinds only a bound service. bindRequested is cleared so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Receivers are unregistered on every stop. Manager results that arrive while stopped are
        // lost, and onRestart checks the manager's status to catch up.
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
        // The cached views are dropped so they are looked up again after restart, and the next
        // refreshPlaybackUi resets the title.
        trackTitleView = null;
        seekBar = null;
        // The spinner is hidden because the EXPANDED broadcast that would hide it can no longer be
        // received.
        hidePlaylistProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
