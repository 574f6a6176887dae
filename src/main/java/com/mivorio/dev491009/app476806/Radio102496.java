/*
 * A list screen for a radio playlist built from resource arrays, with play, pause, stop, previous,
 * next, shuffle and repeat controls that drive a bound AudioService. The playlist is built in
 * onCreate, or, when expandable, loaded or expanded by Radio102496_PlaylistManager, whose
 * broadcasts return through PlaylistManagerReceiver. Playback commands go to the service as
 * start-service intents, and AudioServiceReceiver turns its broadcasts back into title, time and
 * button updates. onStart binds the service and registers the three receivers; onStop unbinds,
 * unregisters and saves the playlist.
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

public class Radio102496 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    static final private int
            DIALOG_ALERT = 0,
            DIALOG_TRACK_INFO = 2,
            DIALOG_GET_TRACK_INFO = 3;

    /**
     * PLAYLIST_KEY names every playlist this activity builds; PLAYLIST_FILENAME is the file the
     * manager is asked to load from and save to.
     */
    private static final String
            PLAYLIST_KEY = "Radio102496/radio_playlist_476806_491009_102496",
            PLAYLIST_FILENAME = "Radio102496_playlist.json";

    /**
     * Bundle key for the shown title, written in onSaveInstanceState and reapplied through
     * setTrackTitle in onCreate.
     */
    static final private String
            STATUS_TEXT = "StatusText";

    static private boolean debugMode = true;
    /**
     * The three receivers are created and registered in onStart and unregistered and nulled in
     * onStop. Their null checks keep a receiver from being registered twice.
     */
    private Radio102496$AudioServiceReceiver audioServiceReceiver;
    private Radio102496$SetRingtoneReceiver ringtoneReceiver;
    private Radio102496$PlaylistManagerReceiver playlistReceiver;
    /**
     * Shared resolver that onCreate uses to look up the button_grid resource id for the action bar
     * header.
     */
    private static ThemeHelper themeResolver = new ThemeHelper();
    /**
     * -1 means not resolved yet; onCreate fills it from MenuHelper once, and it is later passed to
     * MenuHelper for titles and theming.
     */
    int themeIndex = -1;

    /**
     * Default play mode, read again from PodcastPreferences on every onStart.
     */
    PlayerType playbackSource = PlayerType.STREAM;

    /**
     * The refresh action in the options menu. It is null before the menu exists or when refresh is
     * not offered, which is why showRefreshProgress may only record a request.
     */
    private MenuItem refreshMenuItem;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Package-visible so the audio receiver can start the ticker on it; setElapsedTime looks it up
     * lazily.
     */
    TextView timeCurrentView;
    /**
     * One reused Toast, so a quick series of mode changes replaces the shown text instead of
     * queueing toasts.
     */
    private Toast toast = null;

    /**
     * Looked up by the audio receiver on a Stopped broadcast and cleared in onStop; the code
     * treats null as no seek bar to update.
     */
    SeekBar seekBar;

    /**
     * These flags decide both which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean shareMenuEnabled = false;

    /** Whether or not we're bound to AudioService */
    boolean serviceBound = false;

    /** Whether or not we're currently trying to bind to AudioService */
    private boolean bindRequested = false;

    /**
     * Saved across recreation; onPrepareDialog fills the info view only while this is set, and
     * onCreate uses it to pick the playlist age limit.
     */
    boolean showingTrackInfo;
    /**
     * The running metadata task, started in onPrepareDialog and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info the progress dialog is fetching. It is saved under GettingTrackInfo so a
     * recreated activity can fetch it again.
     */
    AudioItem pendingTrackItem;
    /**
     * A copy of the title text kept by setTrackTitle, so the receivers can compare it with the
     * no-track placeholder without reading the view.
     */
    String statusText;

    /**
     * Metadata shown by the track info dialog; a null or empty field hides its heading, separator
     * and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Added to adapter positions to get playlist indices in list clicks and context menus.
     */
    private int listOffset;
    /**
     * When set, the next updateListAdapter call that has a playlist and a service may restart
     * playback at track 0 and then clears it. onCreate resets it to false.
     */
    boolean listNeedsRefresh;
    Playlist playlist;
    AudioCacheService audioCacheService;
    PlaylistLoader pendingPlaylistLoader;
    /**
     * The list scroll state, carried from onRestoreInstanceState to onResume and consumed there.
     */
    private Parcelable listState;
    /**
     * True when progress was requested before the refresh item existed; onCreateOptionsMenu then
     * shows the spinner. It is saved in the bundle under StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    /**
     * Whether the resource playlist needs the manager's expand step. It controls loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Created with the activity, so the track info fallback tasks posted to it run on the UI
     * thread after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * The display rotation read in onCreate; it stays -1 if there is no default display.
     */
    private int displayRotation = -1;

    /**
     * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Checks, in order: external storage mounted, a playlist, a valid item, not a live stream,
     * and, for ringtones, a phone radio. The first failing check shows a long toast. Only when
     * every check passes does it hand the item, the playlist folder and the type to
     * SetRingtoneService, whose reply arrives through SetRingtoneReceiver. type must be one of the
     * three RingtoneManager types, or getTypeLabel throws on the live-stream and no-storage
     * messages.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range position becomes null and ends in the could-not-get-item toast
                // instead of an exception.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                            Toast.LENGTH_LONG)
                        .show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only TYPE_RINGTONE is refused on a device without phone service;
                        // notification and alarm sounds still go ahead.
                        Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Intent setRingTone = new Intent(this, SetRingtoneService.class);
                        setRingTone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        setRingTone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingTone.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingTone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis for
     * the manager to judge the saved copy. The answer comes back to PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylist = new Intent("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.action.LOAD", null, this, Radio102496_PlaylistManager.class);
        loadPlaylist.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadPlaylist.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(loadPlaylist);
    }

    /**
     * Points the list at the current playlist: the adapter is created on first use and otherwise
     * has its playlist swapped. It then restores the scroll position saved by saveListState. With
     * a null listView it does nothing, including the pending refresh.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102496));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore previous scroll position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the list at the top when nothing has been saved yet.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // When a refresh is pending, playback restarts at track 0 if the service is active, or
            // if it is paused on a different list. The flag is cleared either way, so it acts at
            // most once.
            if (listNeedsRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isActive() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                listNeedsRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * separate objects, and skips whichever is null. It then stores the mode name under
     * PLAYLIST_MODE in the shared AudioActivity preferences and shows msg if it is not empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist altPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (altPlaylist != null) {
            altPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                // The stored value is the enum name, so it can be read back with
                // PlaylistMode.valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service takes the repeat mode directly and
     * the preference key is PREFS_REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Null or empty messages are ignored. The Toast is created on first use with empty text and
     * retargeted with setText on each call.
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
     * Pause is shown and play hidden only when isPlaying is true and this playlist is the one the
     * service holds. For any other list the play button shows even if the service is playing. The
     * buttons are looked up again if onCreate did not find them.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingActive = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlayingActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlayingActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Whether the given track has a cached copy on disk. */
    final boolean isCached(String uri) {
        // The checks short-circuit, so getFilePath is only reached with a connected cache service
        // and a non-empty uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks trackIndex as current, gives the playlist to the service and sends a play intent
     * carrying the index. The list adapter must exist and hold trackIndex, because getItem runs
     * before any check. A null item or a missing service skips everything after the index change.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi reread the service's
            // now-playing text, because it sets the title only when this field is null.
            trackTitleView = null;
            // If not bound, the same intent is used to bind, and bindRequested keeps onStart from
            // binding a second time; once bound, the UI is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Makes the service use activePlaylist while keeping its current track. If the service already
     * holds the same object, only the playback state is copied. If it holds a non-matching list,
     * the method returns without touching the service. If it holds no playlist, activePlaylist is
     * installed as is. With no service or a null activePlaylist nothing happens.
     */
    void syncAudioPlaylist(Playlist activePlaylist) {
        if (audioService != null && activePlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.checkState();
                boolean tempList = audioPlaylist == activePlaylist;
                if (!tempList) {
                    boolean matchingPlaylists = audioPlaylist.matches(activePlaylist);
                    if (!matchingPlaylists) {
                        return;
                    }

                    int newTrackIndex = -1;
                    int currentIndex = audioPlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is playing. Example: index 4 holds item A but the service plays B, so B is
                    // searched for in activePlaylist, first as an item and then by uri, and if it
                    // is found at 7, then 7 becomes current.
                    if (currentIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newTrackIndex = activePlaylist.indexOf(currentItem);
                            if (newTrackIndex == -1) {
                                newTrackIndex = activePlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                    } else {
                        newTrackIndex = currentIndex;
                    }

                    // isValidIndex rejects -1, so a track that cannot be found leaves
                    // activePlaylist's own current index unchanged.
                    if (activePlaylist.isValidIndex(newTrackIndex)) {
                        activePlaylist.setCurrentIndex(newTrackIndex);
                    }
                }

                // The service's state is copied onto the list so that rows drawn from it show the
                // right playing state.
                activePlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(activePlaylist);
            audioService.refresh();
        }
    }

    /**
     * Looks the view up lazily; if the layout has no time view the text is dropped.
     */
    void setElapsedTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display label. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getTypeLabel(int type) {
        String typeLabel;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeLabel;
    }

    void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the title still reaches
        // onSaveInstanceState and the receivers' comparisons.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the name, source, mode, repeat off and owner but no tracks, publishes
     * it as the manager's current playlist, and asks the manager to expand it from the four
     * resource arrays and save the result. The reply returns to PlaylistManagerReceiver as
     * PLAYLIST_EXPANDED or an ERROR status, and both hide the progress shown here. If build
     * returns null, a toast is shown and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102496_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
            .setName(PLAYLIST_KEY)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(Radio102496.this.getClass().getName())
            .build();

        if (expandedPlaylist != null) {
            // Published before startService, so the playlist is in place when the manager handles
            // the EXPAND request.
            Radio102496_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102496_track_files);
            expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102496_track_titles);
            expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102496_track_descriptions);
            expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102496_track_types);
            expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expand.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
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
     * Records the first visible row and its pixel offset, which updateListAdapter feeds to
     * setSelectionFromTop, plus the playlist's player state and current index. Example: if row 12
     * is first and scrolled 30 px above the top, index 12 and top -30 are stored.
     */
    private void saveListState() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        // An empty list has no first child, so an offset of 0 is stored.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is present and its playlist matches this one. It says nothing about
     * audio actually playing, so paused and stopped states count too.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as phone service; only a device reporting PHONE_TYPE_NONE
     * is refused ringtones.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * When the service has a current track, the share text is listening_to with its now-playing
     * text, unless that text is empty or the no-track placeholder, followed by the uri when the
     * item shows it. Otherwise the playlist's current item is described through describeTrack.
     * Empty text falls back to listening_to with the app title from MenuHelper, and the result
     * goes into a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                // A space is added only when text already precedes the uri.
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += currentItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getCurrentItem();
                    listeningTo = describeTrack(selectedItem);
                }
            }
        }

        if (0 == listeningTo.length()) {
            listeningTo = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        // The intent is built once here; onCreateOptionsMenu hands it to the share provider as it
        // stands at menu creation.
        return intent;
    }

    /**
     * If the menu item exists, the spinner is installed now and nothing is left pending. Otherwise
     * refreshInProgress records the request, and onCreateOptionsMenu calls back here once the item
     * exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag too, so a later menu creation does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Formats the title followed by the present parts among album, artist and year,
     * comma-separated in parentheses, then the uri if the item shows it. An item without a title
     * uses its uri alone. Example: title Song, no album, artist Band and year 1999 give Song
     * (Band, 1999). The label always passes through listening_to, even when it is empty or the
     * item is null.
     */
    private String describeTrack(AudioItem item) {
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    label += " (";
                    if (hasAlbum) {
                        label += album;
                        if (hasArtist) {
                            label += ", " + artist;
                        }
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasArtist) {
                        label += artist;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }

                if (item.showsUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }

                    label += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        }

        return getString(R.string.listening_to, label);
    }

    /**
     * Does nothing unless this playlist is the service's. It then sets the elapsed time from the
     * service position, using 0:00 when the position is -1 or there is no current track, and
     * schedules progressUpdater while playing. Last, it syncs the buttons with the service's
     * playing state.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is filled only when the view reference is null, as after onStop or
                // playTrack cleared it; otherwise the receiver's text broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setElapsedTime(TimeFormatter.format(seekPosition));
                } else {
                    setElapsedTime("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // The first progress update runs 1000 ms later on the time view's queue;
                        // no update is scheduled if that view is not in the layout.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setElapsedTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current playlist, possibly null, as the manager's current one and asks the
     * manager to save it to PLAYLIST_FILENAME. Completion returns as PLAYLIST_SAVED, which the
     * receiver ignores.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.action.SAVE", null, this, Radio102496_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio102496_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play gives the service this playlist and sends
     * its current index. Pause and stop need only the service. Previous and next go to the service
     * when it holds this list; otherwise they only move the local playlist's current index and
     * redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // Without a playlist index 0 is sent; with one its current index is sent
                    // unchanged, which may be -1.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prev);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode oldMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so tapping it returns to
                // SEQUENTIAL.
                if (oldMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // cycle starts from OFF, so the first tap asks for ONE_TRACK.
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
     * A context item carries the list position as its item id and the action as its group id, and
     * listOffset turns the position into a playlist index. Each known group reports the item as
     * handled even when its guard fails, so the press is consumed silently. Unknown groups and
     * INVALID_POSITION go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int listIndex = menuItem.getItemId();
        if (listIndex != android.widget.AdapterView.INVALID_POSITION) {
            int actualIndex = listOffset + listIndex;
            int group = menuItem.getGroupId();
            switch (group) {
                case 1:
                    // The allowed flags are checked again because they also decided what the menu
                    // offered.
                    if (ringtoneAllowed) {
                        setAsRingtone(actualIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(actualIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(actualIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    // Shares one described track; an empty description falls back to listening_to
                    // with the app title.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(actualIndex);
                            if (item != null) {
                                String message = describeTrack(item);
                                if (0 == message.length()) {
                                    message = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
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
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(actualIndex);
                        if (item != null) {
                            item.getType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the metadata task
                            // when the progress dialog is shown.
                            pendingTrackItem = item;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(actualIndex);
                        // Only downloadable, non-live items are cached. A connected cache service
                        // is called directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY
                        // true here and false in group 12.
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(actualIndex);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // Cancelling needs a connected cache service; without one nothing is sent.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(actualIndex);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    // Groups 14 and 15 both start playback of the chosen index.
                    playTrack(actualIndex);
                    handled = true;
                    break;
                case 15:
                    playTrack(actualIndex);
                    handled = true;
                    break;
                case 16:
                    if (audioService != null) {
                        // The command applies only when the chosen row is the current track of the
                        // list the service holds.
                        boolean playingThisTrack = playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(actualIndex);

                        if (playingThisTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Radio102496.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null) {
                        boolean playingThisTrack = playlist != null
                                && playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(actualIndex);

                        if (playingThisTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, Radio102496.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    // For the current track, the service position is reset and the cache's stored
                    // progress set to 0. For another row, only the cached progress is reset, and
                    // that needs the cache service. Rows are redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean playingThisTrack = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(actualIndex);

                        boolean changed = false;
                        if (playingThisTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            changed = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(actualIndex), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(actualIndex), 0);
                                changed = true;
                            }
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(actualIndex);
                        if (item != null) {
                            // A connected cache service deletes the copy directly; otherwise a
                            // DELETE intent with the uri starts the service.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Inflates the list and the radio controls, wires the buttons, theme and context menu,
     * restores dialog and title state from the bundle, and then obtains the playlist. If the
     * manager is idle, an expandable playlist is requested with loadPlaylist; otherwise it is
     * built in place from the resource arrays and shown. If the manager is busy, only the
     * expandable flags and the refresh progress are set, and the result arrives through the
     * receiver once onStart registers it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // initialize controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id the inflated layout already has, so findViewById still finds the
            // controls by their own ids.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser rejects the value, the title keeps the layout's own color.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) { /* ignore */ }
                }
            }
        }

        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // themeIndex is resolved only while it still holds -1.
        if (themeIndex == -1) {
            themeIndex = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The header resource is looked up by name through ThemeHelper and passed to the
            // action bar setup.
            int headerRes = themeResolver.getResourceId(this, "button_grid");
            MenuHelper.setupActionBar(actionBar, false, headerRes);
            MenuHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB value with alpha 0x7f, about half opaque, laid over the background behind the
            // list.
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean haveTrackToShow = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item or an open info dialog means the activity is returning to track info.
            haveTrackToShow = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        listNeedsRefresh = false;
        // No new request is made while the manager is still loading; its result comes back through
        // the receiver instead.
        if (!Radio102496_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102496_track_types, R.array.Radio102496_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is one day; when track info is being restored the age passed is 0
                // instead.
                loadPlaylist(!showingTrackInfo && !haveTrackToShow ? 86400000L : 0L);
            } else {
                // A playlist that needs no expansion is built straight from the four resource
                // arrays and never goes through the manager.
                playlist = new PlaylistExpander(this)
                    .setName(PLAYLIST_KEY)
                    .setTracks(this,
                        R.array.Radio102496_track_files,
                        R.array.Radio102496_track_titles,
                        R.array.Radio102496_track_descriptions,
                        R.array.Radio102496_track_types
                    )
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(Radio102496.this.getClass().getName())
                .build();
                updateListAdapter(listView);
            }
        } else {
            // With a bundle these flags were restored above, so they are computed only on a fresh
            // start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102496_track_types, R.array.Radio102496_track_files);
                needRefreshAction = playlistExpandable;
            }

            boolean isExpanding = Radio102496_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Each entry's id is the adapter position, not
     * the playlist index, and onContextItemSelected adds listOffset back. The group numbers must
     * match the cases in onContextItemSelected. The ringtone entry also needs phone service,
     * besides its flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)info;
        int index = menuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ALERT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView because onPrepareDialog fills it every time
                // the dialog is shown.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearPlayFlagOnClick(this))
                    .setOnCancelListener(new ClearPlayFlagOnCancel(this))
                .create();
                break;
            case DIALOG_GET_TRACK_INFO:
                // An indeterminate progress dialog with a cancel listener stays up while
                // onPrepareDialog's metadata task runs.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoOnDismiss(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item is kept only when
     * shareMenuEnabled, with its provider given the current share text. The refresh item is kept
     * only when needRefreshAction, and a refresh requested before the menu existed now shows its
     * spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem is reset to null when refresh is not offered, so showRefreshProgress
        // falls back to recording the request.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info task and drops the service, the pending item and the background image
     * drawables, so the destroyed activity no longer holds them.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        final AudioService altAudioService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indices are skipped; any other index starts playback of that playlist position.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the option items by id; items it does not handle go to MenuHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, because the expanded playlist is shown
                // through updateListAdapter, which restores the saved position.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle cases leave handled false, so after the mode is set the item is also
                // offered to MenuHelper and the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; otherwise they
                // are passed on.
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
                if (playlist != null) {
                    AudioService altAudioService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The list position is saved on every pause so updateListAdapter can restore it later.
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * For DIALOG_TRACK_INFO, each metadata field shows its heading, separator line and text only
     * when it is non-empty, while the title row shows a placeholder instead. For
     * DIALOG_GET_TRACK_INFO, it starts the metadata task for pendingTrackItem: a remote task for
     * live streams, an asset task for packaged files and a file task otherwise. Each task reports
     * to a callback that holds the activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }

                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }

                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }

                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }

                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }

                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }

                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }

                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }

                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the pending layout, when
                                // the description's height is known.
                                scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }

                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GET_TRACK_INFO:
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        pendingTrackItem = item;
                        MetadataCallback2 remoteCallback = new MetadataCallback2(this, item);
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(remoteCallback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
                    } else {
                        pendingTrackItem = item;
                        RadioMetadataCallback4 callback = new RadioMetadataCallback4(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filePath = null;
                                String url = item.getUri();
                                // Asset paths are relative to the playlist folder when one is set.
                                // Example: folder radio and uri a.mp3 open radio/a.mp3.
                                String tempFolder = playlist != null ? playlist.getFolder() : null;
                                if (tempFolder != null && !"".equals(tempFolder)) {
                                    filePath = tempFolder + "/" + url;
                                } else {
                                    filePath = url;
                                }
                                assetInfoTask.execute(getAssets().openFd(filePath));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (uiHandler != null) {
                                    uiHandler.post(new ShowTrackInfoTask2(this, item));
                                }
                            }
                        } else {
                            FileInfoTask fileInfoTask = new FileInfoTask(callback);
                            trackInfoTask = fileInfoTask;
                            fileInfoTask.execute(item.getUri());
                        }
                    }
                } else {
                    // With no pending item, UnableToGetTrackInfoTask is posted instead of starting
                    // a task.
                    if (uiHandler != null) {
                        uiHandler.post(new UnableToGetTrackInfoTask(this));
                    }
                }
                break;
        }
    }

    /**
     * The vertical scroll of the info dialog, saved under TrackInfoScrollY and read back in
     * onCreate.
     */
    int trackInfoScrollY;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists it picks up from the manager's last status. EXPANDED runs
     * expandPlaylist again, SAVED reloads with a one-day maximum age, and other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102496_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        // Kept until onResume, when the list view applies it and the field is cleared.
        listState = saved.getParcelable("listState");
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
        // Marks that a configuration change is keeping the instance; onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the info dialog's state and text, the refresh flags and the title
     * under the keys that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        listState = getListView().onSaveInstanceState();
        toSave.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            toSave.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        toSave.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is captured only while the dialog is shown; otherwise nothing is written
        // under TrackInfoScrollY.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                toSave.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        toSave.putString("TrackInfoTitle", trackInfoTitle);
        toSave.putString("TrackInfoAlbum", trackInfoAlbum);
        toSave.putString("TrackInfoArtist", trackInfoArtist);
        toSave.putString("TrackInfoYear", trackInfoYear);
        toSave.putString("TrackInfoShoutcast", trackInfoShoutcast);
        toSave.putString("TrackInfoDescription", trackInfoDescription);
        toSave.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        toSave.putBoolean("NeedRefreshAction", needRefreshAction);
        toSave.putBoolean("PlaylistIsExpandable", playlistExpandable);
        toSave.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds AudioService once, registers the receivers for service, ringtone and playlist
     * broadcasts, and refreshes the playback UI. bindRequested is set before binding, so a second
     * onStart before the connection completes does not bind again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        MenuHelper.updateActionBar(actionBar, themeIndex);

        // The play mode is read on every start, so changes made in preferences elsewhere apply on
        // return.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102496$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102496$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio102496$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Runs last so the screen reflects a service that is already connected; while the service
        // is still null it does nothing.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the background task,
     * unbinds the service and unregisters the receivers, so no broadcasts reach the stopped
     * activity. The cached title view and seek bar are cleared so they are looked up again after a
     * restart. Hiding progress also clears refreshInProgress.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio102496_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            // Both flags are reset so the next onStart binds again.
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService altAudioService = audioService;

    }

    /**
     * Preference key under which setRepeatMode stores the repeat mode name.
     */
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

    boolean playbackRefreshPending;
    boolean progressUpdatePending = false;
    private CacheSyncTask7 backgroundTask;
    /**
     * Started on Preparing and Playing and stopped on Paused and Stopped by the audio receiver.
     */
    ProgressTicker progressTicker = new ProgressTicker(new AltToggleVisibilityTask(this));

    /**
     * The connection used for every bind and unbind of AudioService in this class.
     */
    private ServiceConnection audioConnection = new AltPlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    /** Whether AudioCacheService is bound; AltCacheServiceConnection keeps it. */
    boolean restoredFlag;

    /** The elapsed time's next blink state, flipped by AltToggleVisibilityTask. */
    boolean blinkVisible;

    /**
     * Set to null in onDestroy; every use here is guarded by a null check or by
     * isPlayingThisPlaylist.
     */
    AudioService audioService;

    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new AltProgressUpdater2(this);

}
