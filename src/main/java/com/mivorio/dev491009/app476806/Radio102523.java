/*
 * Radio list screen that shows a fixed playlist built from resource arrays (track files, titles,
 * descriptions, types) and drives the audio service from a control strip, a context menu and the
 * options menu. In onCreate the playlist is either built directly or, when expandable, requested
 * from Radio102523_PlaylistManager by intent; the answer returns through the playlist receiver,
 * which replaces playlist and syncs it into the service. onStart binds the audio service and
 * registers three receivers, and onStop undoes both, so broadcast updates reach the screen only
 * while it is started. Package-visible fields such as playlist, audioService, seekBar,
 * progressTimer and statusText are shared with those receivers and helper classes. Scroll position
 * and playback modes persist in SharedPreferences.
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
import android.text.format.DateUtils;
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

public class Radio102523 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * fills it every time it is shown.
     */
    private static final int DIALOG_DEFAULT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // context menu group ids
    private static final int MENU_SET_AS_DEFAULT_RINGTONE = 1;
    private static final int MENU_SET_AS_DEFAULT_NOTIFICATION = 2;
    private static final int MENU_SET_AS_DEFAULT_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_GET_TRACK_INFO = 6;
    private static final int MENU_PLAY_AND_DOWNLOAD = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_UNACCELERATE = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_RESUME = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_START_OVER = 18;
    private static final int MENU_DELETE = 19;

    /**
     * Inflated with the track-info dialog and reused by onPrepareDialog to fill fields and by
     * onSaveInstanceState to read the scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and restored in
     * onCreate, with 0 when it was not saved.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings feed onPrepareDialog, where a null or empty value hides that
     * field's heading, line and text; all are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being fetched; saved under "GettingTrackInfo" so a pending fetch is
     * known after recreation, and cleared when the asset cannot be opened or the activity is
     * destroyed.
     */
    AudioItem pendingTrackItem;

    /**
     * Running track-info task; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoLoader;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask14 refreshTask;

    /**
     * True when the resource tracks must be expanded by the playlist manager; decides whether
     * onRestart reloads and onStop saves, and survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    
    /**
     * One-shot request read by refreshListView to start track 0 when the service is idle or busy
     * with another list; reset in onCreate and after use.
     */
    boolean needsPlaylistSync;

    /**
     * Set while a configuration change retains state and reset in onPause.
     */
    private boolean retainingConfiguration;

    /**
     * List view state carried from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    
    /**
     * Refresh action item, null until the options menu exists or when the refresh item is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * once the refresh item is found.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh item stays in the options menu; set when the playlist is expandable and
     * kept across recreation.
     */
    private boolean needRefreshAction;

    private static ThemeHelper sThemeHelper = new ThemeHelper();
    /**
     * -1 means the theme has not been read yet; onCreate asks MenuHelper for it.
     */
    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    PlayerType sourceType = PlayerType.STREAM;

    /**
     * Created once by showToast and reused, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;

    /**
     * True while the track-info dialog is shown; saved with the instance state and, in onCreate,
     * makes the playlist load request use a maximum age of 0.
     */
    boolean showingTrackInfo;

    boolean resumeRequested = false;
    /**
     * Flips on each run of the progress ticker while paused, so the elapsed time blinks.
     */
    boolean blinkVisible;

    private static boolean sLoggingEnabled = true;

    /**
     * Posts the track-info error and fallback runnables from onPrepareDialog back onto the thread
     * that created the activity.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Added to list positions in click and context-menu handlers to turn adapter positions into
     * playlist indices.
     */
    private int listOffset;

    /**
     * List shown by the adapter and handed to the audio service; the playlist receiver replaces it
     * when a load or expansion completes.
     */
    Playlist playlist;
    PlaylistLoader currentLoader;

    /**
     * seekBar and trackTitleView are cleared in onStop and looked up again on next use;
     * timeCurrentView is looked up lazily by setElapsedTime.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; saved as "StatusText"
     * and compared with the no-track placeholder by the audio receiver.
     */
    String statusText;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Builds share text as title, then album, artist and year in parentheses with missing parts
     * left out, then the URI when the track shows it; without a title only the URI is used, and
     * the result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem track) {
        String output = "";
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                output = title;
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)";
                // with all three missing no parentheses are added.
                if (hasAlbum || hasArtist || hasYear) {
                    output += " (";
                    if (hasAlbum) {
                        output += album;
                        if (hasArtist) {
                            output += ", " + artist;
                        }
                        if (hasYear) {
                            output += ", " + year;
                        }
                    } else if (hasArtist) {
                        output += artist;
                        if (hasYear) {
                            output += ", " + year;
                        }
                    } else if (hasYear) {
                        output += year;
                    }
                    output += ")";
                }
                // The URI is appended after a single space, so the example above becomes "Song (A,
                // 1999) " followed by the URI.
                if (track.showsUri()) {
                    if (output.length() > 0) {
                        output += " ";
                    }
                    output += track.getUri();
                }
            } else {
                String streamUrl = track.getUri();
                if (streamUrl != null && streamUrl.length() > 0) {
                    output = track.getUri();
                }
            }
        }
        // A null track or one with no title and no URI formats listening_to with an empty string.
        return getString(R.string.listening_to, output);
    }

    AudioService audioService;
    private Radio102523$AudioServiceReceiver audioServiceReceiver;
    private Radio102523$SetRingtoneReceiver ringtoneReceiver;
    private Radio102523$PlaylistManagerReceiver playlistReceiver;
    boolean playerBound;

    AudioCacheService audioCacheService;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    /**
     * True only when both the service and playlist exist and the playlist matches the service's;
     * the receivers and controls use it to decide whether playback belongs to this screen.
     */
    final boolean isPlaybackOfPlaylist() {
        boolean result = false;
        if (audioService != null
                && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Reports a phone radio when the TelephonyManager is missing; only PHONE_TYPE_NONE counts as
     * none, which blocks setting a ringtone.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps a RingtoneManager type to its label; any value other than alarm, notification or
     * ringtone throws IllegalArgumentException, so callers must pass one of those three.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String result = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the track is not a live stream and, for ringtones, the device has a phone radio; each failed
     * check shows a toast, and success sends the track, folder and type to SetRingtoneService.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem track = null;
                // An invalid position leaves track null, which leads to the could-not-get-item
                // toast below.
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }
                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        String s = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType));
                        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio()
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", track);
                        String folder = playlist.getFolder();
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", folder);
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String s = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType));
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prefers the service's now-playing text when it has a current track; otherwise describes the
     * playlist's current item; if both give nothing the station title from MenuHelper is used. The
     * result is a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String output = "";
        if (audioService == null
                || !audioService.hasCurrentTrack()) {
            if (playlist != null
                    && playlist.getCurrentIndex() != -1) {
                AudioItem track = playlist.getCurrentItem();
                output = describeTrack(track);
            }
        } else {
            String title = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                output = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            // The current item's URI is appended after a space, even when no title text was found.
            if (track != null && track.showsUri()) {
                if (output.length() > 0) {
                    output += " ";
                }
                output += track.getUri();
            }
        }
        if (output.length() == 0) {
            String station = MenuHelper.getTitle(this, themeId);
            output = getString(R.string.listening_to, station);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, output);
        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh item when it exists; otherwise records the request so
     * onCreateOptionsMenu shows it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a later menu creation does not bring the
     * spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Builds an empty named playlist with the current mode and repeat off, publishes it through
     * the manager's static setCurrentPlaylist and starts EXPAND with the resource array ids and
     * file name. The local playlist shadows the field, which stays unchanged until the receiver
     * handles PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent listIntent = new Intent("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102523_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setName("Radio102523/radio_playlist_476806_491009_102523")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
        // When the builder returns null, a toast is shown and the list is redrawn with the
        // existing playlist.
        if (playlist != null) {
            Radio102523_PlaylistManager.setCurrentPlaylist(playlist);
            listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102523_track_files);
            listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102523_track_titles);
            listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102523_track_descriptions);
            listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102523_track_types);
            listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102523_playlist.json");
            // Asks the manager to save the expanded list to the same file name that
            // refreshPlaylist loads.
            listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(listIntent);
            // The spinner is hidden by the playlist receiver after expansion or on an expansion
            // error, or by onStop.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Takes the mode from the activity's playlist first, then from the bound service, and falls
     * back to SEQUENTIAL when neither exists.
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
     * The manager takes the playlist through the static setCurrentPlaylist, not through intent
     * extras, so that call must come before startService.
     */
    final void savePlaylist() {
        Intent revertIntent = new Intent("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.action.SAVE", null,
                this, Radio102523_PlaylistManager.class);
        revertIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102523_playlist.json");
        Radio102523_PlaylistManager.setCurrentPlaylist(playlist);
        startService(revertIntent);
    }

    /**
     * Starts a LOAD of the saved playlist file with a maximum age in milliseconds, for example 24
     * * HOUR_IN_MILLIS = 86,400,000; the manager answers with PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void refreshPlaylist(long maxAgeMilliSeconds) {
        Intent listIntent = new Intent("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.action.LOAD", null,
                this, Radio102523_PlaylistManager.class);
        listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102523_playlist.json");
        listIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
        startService(listIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist in; then
     * restores the scroll position and runs the one-shot sync. A null list view skips everything.
     */
    void refreshListView(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102523);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The activity's own preferences file, the same one savePlayerState writes listIndex
            // and listTop to; without saved values the list scrolls to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int i = prefs.getInt("listIndex", 0);
                int t = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, t);
            }

            // Example: the service is idle, or active on another list, so track 0 of this playlist
            // starts; if it already plays a matching list nothing starts, and the flag is cleared
            // either way.
            if (needsPlaylistSync
                    && playlist != null
                    && audioService != null) {
                boolean matchesAudioServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !matchesAudioServicePlaylist)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Moves the service onto newPlaylist while keeping its place. If the service holds a different
     * but matching playlist object, its playing position is carried over and its playback state
     * copied; a non-matching service list ends the method with the service unchanged; with no
     * service list, newPlaylist is installed directly.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // For the same object the index search is skipped, but the state is still copied
                // below.
                if (serviceList != newPlaylist) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    int position = serviceList.getCurrentIndex();
                    // The service list's current index is trusted only if it still points at the
                    // service's current item; otherwise the item is looked up in the new list,
                    // first with indexOf and then by URI.
                    if (position == -1
                            || !AudioItem.isSame(serviceList.getItem(position), audioService.getCurrentItem())) {
                        // position might still be valid - check current audio item
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            position = newPlaylist.indexOf(item);
                            if (position == -1) {
                                // audio item is not on loaded playlist, search by its uri
                                position = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // -1 or any other invalid result leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Sets the mode on both the activity playlist and the service playlist, which can be distinct
     * objects, stores its name under PLAYLIST_MODE and shows the message when it is non-empty.
     */
    private void applyPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null
                && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the service and the activity playlist, stores its name under REPEAT_MODE
     * and shows the message when it is non-empty.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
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
        if (message != null
                && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * serviceConnected tells whether the audio connection is live; bindRequested stops onStart and
     * playTrack from binding again while a bind is pending, and onStop clears both only when
     * connected.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;

    private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt3(this);

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * playing this playlist, play in every other case.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playback = false;
        if (playing
                && isPlaybackOfPlaylist()) {
            playback = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playback) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playback) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // true when the given uri has a cached file on disk
    boolean isCached(String uri) {
        // getFilePath maps the URI to its cache location; with no cache service or an empty URI
        // the answer is false without touching the file system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback at a playlist index: sets the current index, checks the row through the list
     * adapter, hands the playlist to the service with auto-resume off, starts the play action with
     * TRACK_INDEX and binds when not yet connected. The adapter must already be set, since
     * getListAdapter() is dereferenced without a check.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying write the new track's
            // title, because it sets the title only when this view is null.
            trackTitleView = null;
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The view is looked up on first use; when it is not in the layout the text is dropped.
     */
    void setElapsedTime(String s) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * with the instance state.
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
     * progressTimer wraps the blink runnable and runs only while paused; progressRunnable is
     * posted one second ahead by updateNowPlaying while audio plays.
     */
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnableAlt3(this));
    Runnable progressRunnable = new ProgressUpdaterAlt2(this);

    /**
     * Does nothing unless the service is playing this playlist. With a current track it sets the
     * title only when no title view is cached, shows the position (-1 shows 0:00) and, while
     * playing, schedules progressRunnable for 1000 ms later on the elapsed view; then it syncs the
     * play and pause buttons.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isPlaybackOfPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        String text = audioService.getNowPlayingText();
                        setTrackTitle(text);
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setElapsedTime(TimeFormatter.format(pos));
                    } else {
                        setElapsedTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(progressRunnable, 1000);
                        }
                    }
                } else {
                    setElapsedTime("0:00");
                }
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
        }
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

    /**
     * Handles the control strip: play hands this playlist to the service and plays its current
     * index (0 without a playlist); pause and stop forward service actions; previous and next go
     * to the service only while it plays this list, otherwise they only move the local current
     * index and redraw.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    startIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
                    // The same player-type value is sent by onStart when binding.
                    startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaybackOfPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackOfPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and every other mode becomes
                // SEQUENTIAL.
                PlaylistMode pm = getPlaylistMode();
                String msg;
                if (pm == PlaylistMode.SEQUENTIAL) {
                    pm = PlaylistMode.SHUFFLE;
                    msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    pm = PlaylistMode.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                }
                applyPlaylistMode(pm, msg);
            } else if (id == R.id.indicator_repeat_box) {
                String msg;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the playlist's mode or OFF
                // when there is no playlist; any other value returns with nothing changed.
                RepeatMode rm = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (rm) {
                    case OFF:
                        rm = RepeatMode.ONE_TRACK;
                        msg = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        rm = RepeatMode.ALL_TRACKS;
                        msg = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        rm = RepeatMode.OFF;
                        msg = getString(R.string.repeat_is_off);
                        break;
                    default:
                        return;
                }
                applyRepeatMode(rm, msg);
            }
        }
    }

    /**
     * Context items carry the adapter position as their item id and the action as their group id,
     * so the playlist index is the item id plus listOffset; an id of -1 or an unknown group goes
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int i = item.getItemId();
        if (i != -1) {
            int position = i + listOffset;
            switch (item.getGroupId()) {
                case MENU_SET_AS_DEFAULT_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_SET_AS_DEFAULT_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_SET_AS_DEFAULT_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String output = describeTrack(track);
                                if (output.length() == 0) {
                                    String station = MenuHelper.getTitle(this, themeId);
                                    output = getString(R.string.listening_to, station);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, output);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case MENU_GET_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            track.getType().isLiveStream();
                            // onPrepareDialog reads pendingTrackItem when the progress dialog
                            // opens and starts the matching info task.
                            pendingTrackItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case MENU_PLAY_AND_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Only downloadable, non-live tracks are fetched: directly through the
                            // cache service when bound, otherwise with a DOWNLOAD intent whose
                            // AUTOPLAY extra is true here and false for a plain download.
                            if (track.isDownloadable() && !track.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (track.isDownloadable() && !track.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case MENU_PLAY:
                    playTrack(position);
                    break;
                case MENU_PAUSE:
                    if (audioService != null) {
                        boolean p = false;
                        if (playlist != null) {
                            p = playlist.matches(audioService.getPlaylist());
                            if (p) {
                                // Pause and stop act only on the row that is the current item of
                                // the playlist the service is playing; other rows are ignored.
                                boolean b = playlist.isCurrentIndex(position);
                                p = b;
                            }
                        }
                        if (p) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case MENU_RESUME:
                    playTrack(position);
                    break;
                case MENU_STOP:
                    if (audioService != null) {
                        boolean p = false;
                        if (playlist != null) {
                            p = playlist.matches(audioService.getPlaylist());
                            if (p) {
                                boolean b = playlist.isCurrentIndex(position);
                                p = b;
                            }
                        }
                        if (p) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case MENU_START_OVER:
                    if (audioService != null) {
                        boolean updated = false;
                        if (playlist != null) {
                            boolean p = playlist.matches(audioService.getPlaylist());
                            // For the row now playing, the service position and the cached
                            // progress are both reset to 0; for any other row only the cached
                            // progress is reset, which needs the cache service.
                            if (p && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                }
                                updated = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                updated = true;
                            }
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_UNACCELERATE:
                    if (audioCacheService != null
                            && playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Passes the track URI to the cache service's cancelDownload; nothing
                            // happens when no cache service is bound.
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case MENU_DELETE:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService != null) {
                                // Deletes the cached file directly when the cache service is
                                // bound, otherwise through a DELETE intent.
                                audioCacheService.deleteCached(track.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
                                startService(intent);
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
     * Inflates the controls into the music_controls stub, wires the buttons, applies the theme,
     * restores saved fields, then chooses where the playlist comes from. If the playlist manager
     * is idle, an expandable list is requested with LOAD and any other list is built straight from
     * the resource arrays and shown; if the manager is already running, only the flags and spinner
     * are set and the result comes through the playlist receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controls.setInflatedId(-1);
            View v = controls.inflate();
            if (v == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) v.findViewById(R.id.track_title);
                if (tv != null) {
                    // A parse failure is swallowed and the title keeps its default color.
                    try {
                        int textColor = ColorParser.parse("#bebebe");
                        tv.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {}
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
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false, sThemeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean pendingTrackInfo = false;
        // Restores the track-info, title, spinner and refresh flags that onSaveInstanceState wrote
        // under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                pendingTrackInfo = true;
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        if (!Radio102523_PlaylistManager.isRunning(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio102523_track_types, R.array.Radio102523_track_files);
            // An expandable list shows the refresh action and is loaded through the manager; the
            // load is limited to 86,400,000 ms unless track info is involved.
            if (playlistExpandable) {
                needRefreshAction = true;
                // no age limit while track info is shown or being fetched
                long maxAge = showingTrackInfo || pendingTrackInfo ? 0 : 24 * DateUtils.HOUR_IN_MILLIS;
                refreshPlaylist(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio102523/radio_playlist_476806_491009_102523")
                        .setTracks(this, R.array.Radio102523_track_files,
                                R.array.Radio102523_track_titles, R.array.Radio102523_track_descriptions,
                                R.array.Radio102523_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName())
                                .build();
                refreshListView(listView);
            }
        } else {
            // After recreation the saved flags are kept; only a fresh start recomputes whether the
            // list is expandable.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102523_track_types,
                        R.array.Radio102523_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Brings the spinner back when the manager is still expanding.
            if (Radio102523_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu only for a row with a valid playlist index, using info.position as the item
     * id so onContextItemSelected can add listOffset again; ringtone also needs a phone radio.
     * With the initial flag values only track info and share are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realPosition = info.position
                + (listOffset);
        if (playlist != null && playlist.isValidIndex(realPosition)) {
            AudioItem track = playlist.getItem(realPosition);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(MENU_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(MENU_SET_AS_DEFAULT_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_SET_AS_DEFAULT_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_SET_AS_DEFAULT_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The track-info dialog stores its inflated view in trackInfoView for onPrepareDialog; the
     * progress dialog is indeterminate, and onPrepareDialog starts its loading.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DEFAULT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetLoadingOnClickListener(this))
                        .setOnCancelListener(new ResetLoadingOnCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadTaskOnCancelListener(this));
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the activity menu and then the default menu. The share item is kept only with
     * shareProviderEnabled, and its intent is built here, so it reflects the state at menu
     * creation. The refresh item is kept only when needRefreshAction is set, and a spinner request
     * made before the menu existed is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)
                        shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels the running track-info task with interruption, drops the pending track and the
     * service reference, and clears the frosting image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService tempService = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    /**
     * The list position plus listOffset gives the playlist index; a negative index is skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int realPosition = position + (listOffset);
        if (realPosition >= 0) {
            playTrack(realPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles share, stop, mode and refresh items here; ids left unhandled go to MenuHelper and
     * then to the superclass. Repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                result = true;
                startActivity(createShareIntent());
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                result = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService tempService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before expansion replaces the list, so refreshListView
                // can restore it.
                savePlayerState();
                expandPlaylist();
                result = true;
                break;
        }
        if (!result) {
            result = MenuHelper.handleMenuItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves scroll and playlist state every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlayerState();
        retainingConfiguration = false;
    }

    /**
     * Fills the track-info dialog, where each optional field shows its heading, line and text only
     * when non-empty, or starts the info task for pendingTrackItem: RemoteInfoTask on the URI for
     * live streams, AssetInfoTask on the asset file descriptor for assets, and FileInfoTask on the
     * URI otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View ardv = trackInfoView.findViewById(R.id.artist_heading);
                View arlv = trackInfoView.findViewById(R.id.artist_line);
                TextView artv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (ardv != null) {
                        ardv.setVisibility(View.VISIBLE);
                    }
                    if (arlv != null) {
                        arlv.setVisibility(View.VISIBLE);
                    }
                    if (artv != null) {
                        artv.setText(trackInfoArtist);
                        artv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ardv != null) {
                        ardv.setVisibility(View.GONE);
                    }
                    if (arlv != null) {
                        arlv.setVisibility(View.GONE);
                    }
                    if (artv != null) {
                        artv.setVisibility(View.GONE);
                    }
                }
                View abdv = trackInfoView.findViewById(R.id.album_heading);
                View ablv = trackInfoView.findViewById(R.id.album_line);
                TextView abtv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (abdv != null) {
                        abdv.setVisibility(View.VISIBLE);
                    }
                    if (ablv != null) {
                        ablv.setVisibility(View.VISIBLE);
                    }
                    if (abtv != null) {
                        abtv.setText(trackInfoAlbum);
                        abtv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (abdv != null) {
                        abdv.setVisibility(View.GONE);
                    }
                    if (ablv != null) {
                        ablv.setVisibility(View.GONE);
                    }
                    if (abtv != null) {
                        abtv.setVisibility(View.GONE);
                    }
                }
                View ydv = trackInfoView.findViewById(R.id.year_heading);
                View ylv = trackInfoView.findViewById(R.id.year_line);
                TextView ytv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (ydv != null) {
                        ydv.setVisibility(View.VISIBLE);
                    }
                    if (ylv != null) {
                        ylv.setVisibility(View.VISIBLE);
                    }
                    if (ytv != null) {
                        ytv.setText(trackInfoYear);
                        ytv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ydv != null) {
                        ydv.setVisibility(View.GONE);
                    }
                    if (ylv != null) {
                        ylv.setVisibility(View.GONE);
                    }
                    if (ytv != null) {
                        ytv.setVisibility(View.GONE);
                    }
                }
                View sdv = trackInfoView.findViewById(R.id.shoutcast_heading);
                View slv = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView stv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (sdv != null) {
                        sdv.setVisibility(View.VISIBLE);
                    }
                    if (slv != null) {
                        slv.setVisibility(View.VISIBLE);
                    }
                    if (stv != null) {
                        stv.setText(trackInfoShoutcast);
                        stv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sdv != null) {
                        sdv.setVisibility(View.GONE);
                    }
                    if (slv != null) {
                        slv.setVisibility(View.GONE);
                    }
                    if (stv != null) {
                        stv.setVisibility(View.GONE);
                    }
                }
                View ddv = trackInfoView.findViewById(R.id.description_heading);
                View dlv = trackInfoView.findViewById(R.id.description_line);
                TextView dtv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (ddv != null) {
                        ddv.setVisibility(View.VISIBLE);
                    }
                    if (dlv != null) {
                        dlv.setVisibility(View.VISIBLE);
                    }
                    if (dtv != null) {
                        dtv.setText(trackInfoDescription);
                        dtv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll is posted so it runs after the dialog lays out its new
                            // text.
                            sv.post(new ScrollToPositionRunnable5(this, sv));
                        }
                    }
                } else {
                    if (ddv != null) {
                        ddv.setVisibility(View.GONE);
                    }
                    if (dlv != null) {
                        dlv.setVisibility(View.GONE);
                    }
                    if (dtv != null) {
                        dtv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem track = pendingTrackItem;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    pendingTrackItem = track;
                    MetadataCallbackAlt2 mdc = new MetadataCallbackAlt2(this, track);
                    RemoteInfoTask task = new RemoteInfoTask(mdc);
                    trackInfoLoader = task;
                    task.execute(track.getUri());
                } else {
                    pendingTrackItem = track;
                    RadioTrackInfoListener listener = new RadioTrackInfoListener(
                            this, track);

                    if (track.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoLoader = task;
                        try {
                            String filename = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder prefixes the asset path: folder "radio" and URI
                            // "a.mp3" open "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            task.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the loader and pending track are
                            // cleared and a runnable for this track is posted instead.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new RadioTrackInfoRunnable2(this, track));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(listener);
                        trackInfoLoader = task;
                        task.execute(track.getUri());
                    }
                }
            } else if (uiHandler != null) {
                // Without a pending track the error runnable is posted.
                uiHandler.post(new ShowTrackInfoErrorRunnable4(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Only for expandable lists: an EXPANDED status expands again, SAVED reloads the file with a
     * 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102523_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                refreshPlaylist(24 * DateUtils.HOUR_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it, when the list view holds its data again.
        listState = savedInstanceState.getParcelable("listState");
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
        // Marks that state is being retained across a configuration change; onPause resets the
        // flag.
        retainingConfiguration = true;
        Object o = super.onRetainNonConfigurationInstance();
        return o;
    }

    /**
     * Keys match those read by onCreate and onRestoreInstanceState; the dialog scroll offset is
     * written only while the track-info dialog is showing, so otherwise it restores as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    /**
     * Binds the audio service with a START intent only when neither connected nor pending,
     * registers each of the three receivers once, since onStop unregisters and clears them, and
     * then refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent playerIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this,
                    AudioService.class);
            playerIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102523$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102523$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio102523$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable list unless the manager is busy, cancels the refresh task, unbinds when
     * connected, removes all three receivers, drops cached views so they are found again after a
     * restart, and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio102523_PlaylistManager.isBusy(this)) {
                savePlaylist();
            }
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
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
        AudioService ts = audioService;
    }

    /**
     * Records the first visible row and its top offset, for example row 5 scrolled 12 pixels up
     * gives listIndex 5 and listTop -12, which refreshListView restores with setSelectionFromTop;
     * with a playlist it also records the player state name and the current track index.
     */
    private void savePlayerState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int t = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", t);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
}
