/*
 * Shows a radio playlist in a list screen and drives an AudioService from it. The playlist is
 * built directly from four resource arrays, or, when those arrays mark it as expandable, it is
 * loaded, expanded and saved as Radio102569_playlist.json through the Radio102569_PlaylistManager
 * service, and Radio102569$PlaylistManagerReceiver applies the results. onStart binds the audio
 * service and registers three receivers, and onStop undoes both, so the code checks audioService
 * and the cached views for null before use. Commands go to the service as startService intents
 * built from its action getters, while its broadcasts update the controls through the static
 * ...For helpers. Context menus, sharing and a two-step track-info dialog act on single playlist
 * items.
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

public class Radio102569 extends SherlockListActivity
        implements View.OnClickListener
{
    private static boolean defaultFlag = true;
    /**
     * One shared instance for all activities; onCreate uses it to look up the "button_grid"
     * resource id for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio102569$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask6 loadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState while the dialog
     * shows and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The track-info fields hold the text for the rows of dialog 2; each is saved and restored
     * through the instance-state bundle, and onPrepareDialog hides the row of any that is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching. It is set from context menu group 6, saved as
     * "GettingTrackInfo", and cleared when the asset cannot be opened and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task, cancelled and dropped in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the track arrays call for expansion. The playlist then comes from the manager
     * service, the refresh action is shown, onStop saves the playlist and onRestart reloads or
     * re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListAdapter call that has both a playlist and a service may start
     * track 0, and it then clears the flag.
     */
    boolean playlistSyncPending;
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable savedListState;
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before the refresh menu item existed;
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable
     * and saved across recreation.
     */
    private boolean refreshActionNeeded;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. This class never assigns it, so it stays 0
     * and list positions equal playlist indices.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader pendingLoader;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no_track string, and it
     * is saved as "StatusText" so the title survives recreation.
     */
    String statusText;
    AudioService audioService;
    private Radio102569$AudioServiceReceiver audioServiceReceiver;
    boolean cacheFlag;
    AudioCacheService audioCacheService;
    private Radio102569$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it in once from MenuHelper.
     */
    int themeIndex = -1;
    /**
     * Replaced in every onStart by the default play mode from PodcastPreferences.
     */
    PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast that showToast reuses, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;
    /**
     * serviceBinding marks a bindService call already made, so onStart and playTrackAt do not bind
     * twice; onStop clears both flags when it unbinds.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches: the ringtone, notification and alarm entries are off and sharing from the
     * context menu is on; shareMenuEnabled controls the share action in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the main thread; onPrepareDialog uses it to defer
     * follow-up work.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int rotation = -1;
    private ServiceConnection audioServiceConnection = new SecondaryAudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new SecondaryCacheServiceConnection2(this);
    /**
     * Drives the blinking of the elapsed time while paused, through startTimeBlink and
     * stopTimeBlink.
     */
    ProgressTicker progressTimer = new ProgressTicker(new SecondaryBlinkRunnable(this));
    /**
     * Posted 1000 ms after updatePlaybackUi while the service is playing.
     */
    Runnable elapsedTimeUpdater = new PlaybackProgressRunnable569(this);

    /**
     * Static so the service receiver can format a SEEK_POSITION extra for the elapsed-time text.
     */
    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share text for one item. A non-empty title gets its non-empty artist, album and
     * year in parentheses, joined by ", ", and then the URI if the item shows it. An empty title
     * falls back to the bare URI, and the metadata and showsUri are then skipped. The result is
     * always wrapped by the listening_to string, even when the item is null. For example, title
     * "Song", no artist, album "LP" and year "1999" give "Song (LP, 1999)".
     */
    private String describeTrack(AudioItem trackItem)
    {
        String trackDescription = "";
        if (trackItem != null) {
            trackDescription = trackItem.getTitle();
            if (trackDescription == null || trackDescription.length() <= 0) {
                trackDescription = trackItem.getUri();
                if (trackDescription == null || trackDescription.length() <= 0) {
                    trackDescription = "";
                }
                else {
                    trackDescription = trackItem.getUri();
                }
            }
            else {
                String extra1 = trackItem.getArtist();
                String extra2 = trackItem.getAlbum();
                String extra3 = trackItem.getYear();
                boolean hasExtra1 = extra1 != null && extra1.length() > 0;
                boolean hasExtra2 = extra2 != null && extra2.length() > 0;
                boolean hasExtra3 = extra3 != null && extra3.length() > 0;
                // The parentheses appear only when at least one of the three parts is present; the
                // nested branches place a comma only between present parts.
                if (hasExtra1 || hasExtra2 || hasExtra3) {
                    trackDescription = trackDescription + " (";
                    if (hasExtra1) {
                        trackDescription = trackDescription + extra1;
                        if (hasExtra2) {
                            trackDescription = trackDescription + ", " + extra2;
                        }
                        if (hasExtra3) {
                            trackDescription = trackDescription + ", " + extra3;
                        }
                    }
                    else if (hasExtra2) {
                        trackDescription = trackDescription + extra2;
                        if (hasExtra3) {
                            trackDescription = trackDescription + ", " + extra3;
                        }
                    }
                    else if (hasExtra3) {
                        trackDescription = trackDescription + extra3;
                    }
                    trackDescription = trackDescription + ")";
                }
                // A space separates the URI from the text before it.
                if (trackItem.showsUri()) {
                    if (trackDescription.length() > 0) {
                        trackDescription = trackDescription + " ";
                    }
                    trackDescription = trackDescription + trackItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Sets a playlist item as the ringtone, notification or alarm sound through
     * SetRingtoneService, passing the item, the playlist folder and the type. It refuses, with a
     * toast, when external storage is not mounted, there is no playlist, the position is invalid,
     * the item is a live stream, or a ringtone is asked for on a device without telephony. type
     * must be TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, because ringtoneTypeName throws for
     * any other value.
     */
    private void setAsSound(int position, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Playlist targetPlaylist = playlist;
            AudioItem targetItem = null;
            if (targetPlaylist != null) {
                if (targetPlaylist.isValidIndex(position)) {
                    targetItem = targetPlaylist.getItem(position);
                }
                if (targetItem != null) {
                    if (targetItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", targetItem);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", targetPlaylist.getFolder());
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
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. Callers pass 0 or 86,400,000 ms, which is 24 hours. The playlist-manager
     * receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle the outcome.
     */
    private void loadPlaylistFile(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.LOAD", null, this, Radio102569_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102569_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the list to the current playlist: it creates the adapter on the first call and swaps
     * the playlist on later ones. It then restores the scroll position that savePlaybackState
     * stored as "listIndex" and "listTop" in this activity's preferences. Finally it handles a
     * pending playlist sync. A null listView makes the call do nothing.
     */
    private void refreshListAdapter(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio102569));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (playlistSyncPending && this.playlist != null && this.audioService != null) {
                // Here differentPlaylists is true when the service holds a playlist that does not
                // match this one, or holds none.
                boolean differentPlaylists = this.playlist.matches(this.audioService.getPlaylist()) ? false : true;
                // Track 0 is started only if the service is idle, or is paused on a playlist
                // other than this one, so a running or paused track is never interrupted.
                if (this.audioService.isIdle() || (this.audioService.isPaused() && differentPlaylists)) {
                    playTrackAt(0);
                }
                playlistSyncPending = false;
            }
        }
    }

    /**
     * The static ...For helpers let the receiver classes call private members of the activity.
     */
    static void refreshListAdapterFor(Radio102569 radio, ListView listView)
    {
        radio.refreshListAdapter(listView);
    }

    /**
     * Applies the shuffle mode to the local playlist and to the service's playlist, which may be
     * the same object. It then persists the mode as "PLAYLIST_MODE" in the shared "AudioActivity"
     * preferences, where commit writes synchronously. A null or empty toastText, as the options
     * menu passes, shows no toast.
     */
    private void applyPlaylistMode(PlaylistMode mode, String toastText)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist sp = null;
        if (audioService != null) {
            sp = audioService.getPlaylist();
        }
        if (sp != null) {
            sp.setPlaylistMode(mode);
        }
        SharedPreferences ps = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (ps != null) {
            SharedPreferences.Editor ed = ps.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Like applyPlaylistMode, but for repeat. The mode goes to the service itself rather than to
     * its playlist, and is persisted as "REPEAT_MODE".
     */
    private void applyRepeatMode(RepeatMode mode, String toastText)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences ps = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (ps != null) {
            SharedPreferences.Editor ed = ps.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showToast(String text)
    {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows and the play button hides only when streaming is true and the service
     * is playing this playlist. In every other case play shows and pause hides. Both views are
     * looked up once and then cached.
     */
    private void updatePlayPauseButtons(boolean streaming)
    {
        boolean showStream = streaming && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showStream) {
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
            if (showStream) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isPodcastMode()
    {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isTrackCached(Radio102569 radio, String uri)
    {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes position the current index and starts playing it through the service. It needs the
     * list adapter to exist, because the item is read from the adapter. Nothing is sent when the
     * item or the service is null.
     */
    private void playTrackAt(int position)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Auto-resume is turned off for a track the user picks.
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached view makes updatePlaybackUi set the title again from the
                // service's now-playing text.
                trackTitleView = null;
                // Without a binding, the play intent is also used to bind; updatePlaybackUi runs
                // now only when the service is already bound.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the service on its
     * current track. The first check skips remapping only when the service already holds
     * newPlaylist itself.
     */
    static void syncServicePlaylist(Radio102569 radio, Playlist newPlaylist)
    {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Nothing needs remapping when the service already holds this very object.
                if (servicePlaylist != newPlaylist) {
                    // A service playing a different playlist keeps it, and the method returns
                    // without handing newPlaylist over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The old index is kept while it still points at the service's current item.
                    // Otherwise the item is looked up in newPlaylist by object and then by URI.
                    // For example, a current item moved from index 4 to 2 by expansion gives 2.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), radio.audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = radio.audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentTrack = newPlaylist.indexOf(currentAudioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        }
                        else {
                            currentTrack = -1;
                        }
                    }
                    // When the item is not found (-1), newPlaylist keeps its own current index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies the service's playback state onto the playlist the service is about to
                // receive.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            // Also reached when the service has no playlist yet, in which case newPlaylist is
            // handed over unchanged.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    static void updatePlayPauseButtonsFor(Radio102569 radio, boolean streaming)
    {
        radio.updatePlayPauseButtons(streaming);
    }

    /**
     * Looks up the time view once and caches it; until the view exists the text is dropped.
     */
    private void setElapsedText(String text)
    {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static boolean isStreamMode()
    {
        return true;
    }

    private String ringtoneTypeName(int type)
    {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is updated even when the view is not found, so the text is still saved and
     * restored.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static boolean showsNowPlayingText()
    {
        return true;
    }

    static AudioItem clearPendingTrackInfoItem(Radio102569 radio)
    {
        radio.pendingTrackInfoItem = null;
        return null;
    }

    static boolean usesAudioCache()
    {
        return false;
    }

    static int resetTrackInfoScrollY(Radio102569 radio)
    {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getDefaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio102569 radio)
    {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Starts an expansion of the playlist from the four track resource arrays. A playlist with
     * this screen's name, owner and shuffle mode, and with repeat off, is built and stored as the
     * manager's current playlist. An EXPAND intent then carries the array ids and filename and
     * asks for a save afterwards. If the builder returns null, a toast is shown and the list is
     * rebuilt from the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102569_PlaylistManager.class);
        Playlist current = new PlaylistExpander(this)
                .setName("Radio102569/radio_playlist_476806_491009_102569")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (current != null) {
            Radio102569_PlaylistManager.setCurrentPlaylist(current);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102569_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102569_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102569_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102569_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102569_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows progress until the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The mode comes from the local playlist first, then from the service, and is SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else {
                mode = audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the scroll position as the first visible row and the pixel offset of its top, for
     * example row 7 at -20, which refreshListAdapter restores with setSelectionFromTop. With a
     * playlist it also stores the player state and current track. getPreferences is this
     * activity's own file, separate from the "AudioActivity" file that holds the modes.
     */
    private void savePlaybackState()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstVisible = getListView().getChildAt(0);
        int listTop = firstVisible == null ? 0 : firstVisible.getTop();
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

    static void setTrackTitleFor(Radio102569 radio, String text)
    {
        radio.setTrackTitle(text);
    }

    static void setElapsedTextFor(Radio102569 radio, String text)
    {
        radio.setElapsedText(text);
    }

    /**
     * True only when the service is bound and its playlist matches this one. Most UI updates
     * check this, so playback started from elsewhere doesn't drive these controls.
     */
    final boolean isPlayingPlaylist()
    {
        boolean show = false;
        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
            show = true;
        }
        return show;
    }

    /**
     * Stops the blink and forces the time view visible, so a blink cannot leave it hidden. It does
     * nothing until the time view has been looked up.
     */
    static void stopTimeBlink(Radio102569 radio)
    {
        if (radio.progressTimer != null && radio.timeCurrentView != null) {
            radio.progressTimer.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only for PHONE_TYPE_NONE; a missing TelephonyManager counts as telephony being
     * present.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text. With a current track in the service it uses the service's now-playing
     * text, skipping the no_track placeholder, and adds the item URI when the item shows it.
     * Otherwise it describes the playlist's current item. If the result is still empty it falls
     * back to the app title from MenuHelper.
     */
    private Intent createShareIntent()
    {
        String trackDescription = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String primary = audioService.getNowPlayingText();
            if (primary != null && primary.length() > 0 && !primary.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, primary);
            }
            AudioItem next = audioService.getCurrentItem();
            if (next != null && next.showsUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription = trackDescription + " ";
                }
                trackDescription = trackDescription + next.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackDescription = describeTrack(playlist.getCurrentItem());
        }
        if (trackDescription.length() == 0) {
            trackDescription = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return shareIntent;
    }

    /**
     * When the refresh menu item does not exist yet, the request is kept in
     * refreshProgressPending, and onCreateOptionsMenu shows it once the item is created.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else {
            refreshProgressPending = true;
        }
    }

    /**
     * Zeroes the seek bar, after looking it up if needed, and resets the elapsed text to 0:00.
     */
    static void resetSeekBar(Radio102569 radio)
    {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setElapsedText("0:00");
    }

    /**
     * The pending flag is also cleared, so a menu created later does not show progress again.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Refreshes title, elapsed time and buttons from the service, but only while it plays this
     * playlist. The title is set only when trackTitleView is null, which is after playTrackAt or
     * onStop clear it. setTrackTitle then caches the view, so this happens once per reset. A
     * position of -1 shows 0:00. While playing, elapsedTimeUpdater is posted after 1000 ms, which
     * needs the time view.
     */
    final void updatePlaybackUi()
    {
        if (audioService != null && isPlayingPlaylist()) {
            String s;
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int sec = audioService.getPosition();
                if (sec != -1) {
                    s = TimeFormatter.format(sec);
                    setElapsedText(s);
                }
                else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(elapsedTimeUpdater, 1000);
                }
            }
            else {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the static setCurrentPlaylist before the SAVE intent
     * starts, because the intent carries only the filename.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.SAVE", null, this, Radio102569_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102569_playlist.json");
        Radio102569_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Radio102569 radio)
    {
        if (radio.progressTimer != null) {
            radio.progressTimer.start();
        }
    }

    static void playFirstTrack(Radio102569 radio)
    {
        radio.playTrackAt(0);
    }

    static boolean clearPlaylistSyncPending(Radio102569 radio)
    {
        radio.playlistSyncPending = false;
        return false;
    }

    static PlaylistLoader clearPendingLoader(Radio102569 radio)
    {
        radio.pendingLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent)
    {
        super.onActivityResult(reqCode, resultCode, intent);
    }

    /**
     * ActivityTracker is notified before super, which may finish the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null) {
            switch (view.getId()) {

                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // The service plays the playlist's current index, or index 0 without a
                        // playlist, with PLAYER_TYPE 3.
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    // While the service plays this playlist, previous goes through the service.
                    // Otherwise only the local cursor moves and the list is redrawn, and nothing
                    // plays.
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter arrayAdapter = (BaseAdapter)getListAdapter();
                        if (arrayAdapter != null) {
                            arrayAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter arrayAdapter = (BaseAdapter)getListAdapter();
                        if (arrayAdapter != null) {
                            arrayAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        applyPlaylistMode(PlaylistMode.SEQUENTIAL,getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                    // cycle starts from OFF.
                    RepeatMode rm = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                    switch (rm) {
                        case OFF:
                            applyRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            applyRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            applyRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Handles the context menu. The item id carries the list position, as onCreateContextMenu adds
     * it, and the group id picks the action. An id of -1, or an unknown group, goes to super,
     * whose result is returned. Every known group reports the event as handled, even when its
     * checks stop it from doing anything.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled;
        int position = item.getItemId();
        if (position != -1) {
            // listOffset is added again here, because onCreateContextMenu stores the raw list
            // position as the item id.
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Playlist targetPlaylist = playlist;
                        Intent shareIntent = null;
                        if (targetPlaylist != null) {
                            AudioItem shareItem = targetPlaylist.getItem(position);
                            if (shareItem != null) {
                                String trackDescription = describeTrack(shareItem);
                                if (trackDescription.length() == 0) {
                                    trackDescription = getString(R.string.listening_to, MenuHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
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
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Showing dialog 3 runs onPrepareDialog, which starts fetching info
                            // for pendingTrackInfoItem.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only downloadable items that are not live streams are fetched. This
                        // group asks for autoplay, while group 12 does not. The bound cache
                        // service is used directly when present, and otherwise a DOWNLOAD intent
                        // starts it.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                case 16:
                    // Pause applies only to the current track of the playlist the service is
                    // playing; the same check guards stop in group 17.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // Resetting the current track also resets the service's position. For any
                        // track the cached progress is set to 0 when the cache service is bound.
                        // The list is redrawn only when something was reset.
                        boolean currentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        boolean refresh = false;
                        if (currentTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            refresh = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter arrayAdapter = (BaseAdapter)getListAdapter();
                            if (arrayAdapter != null) {
                                arrayAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else {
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
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen and decides where the playlist comes from. It restores the dialog and
     * status fields from savedState. If the manager is idle, the playlist is either requested from
     * the manager, when expandable, or built at once from the resource arrays. If the manager is
     * busy, the saved expandable flag is kept on recreation and the progress is shown while
     * expanding.
     */
    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);
        View controlsStub = findViewById(R.id.music_controls);
        if (controlsStub != null) {
            ViewStub viewStub = (ViewStub)controlsStub;
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(-1);
            View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                TextView statusView = (TextView)controls.findViewById(R.id.track_title);
                if (statusView != null) {
                    // If the colour string is rejected, the title keeps its default colour.
                    try {
                        statusView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (this.themeIndex == -1) {
            themeIndex = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frostingBackground = findViewById(R.id.background_frosting);
        if (frostingBackground != null) {
            // ARGB colour with alpha 0x7F, about half opaque, over dark grey.
            frostingBackground.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoShowing = false;
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            trackInfoShowing = showingTrackInfo;
            pendingTrackInfoItem = savedState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                trackInfoShowing = true;
            }
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create, so refreshListAdapter never autoplays on its own.
        playlistSyncPending = false;
        if (!Radio102569_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio102569_track_types,
                    R.array.Radio102569_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // The max age is 0 while track info is shown or being fetched, and otherwise
                // 86,400,000 ms, which is 24 hours.
                loadPlaylistFile(trackInfoShowing || showingTrackInfo ? 0L : 86400000L);
            }
            else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio102569/radio_playlist_476806_491009_102569")
                        .setTracks(this,
                                R.array.Radio102569_track_files,
                                R.array.Radio102569_track_titles,
                                R.array.Radio102569_track_descriptions,
                                R.array.Radio102569_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }
        }
        else {
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102569_track_types,
                        R.array.Radio102569_track_files);
                refreshActionNeeded = playlistExpandable;
            }
            if (Radio102569_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu only for a valid playlist index. Each entry stores the raw list
     * position as its item id. A track-info entry and a title header appear when the item exists.
     * The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int adapterIndex = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(adapterIndex)) {
                AudioItem trackItem = playlist.getItem(adapterIndex);
                if (trackItem != null) {
                    menu.setHeaderTitle(trackItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 3 is an indeterminate progress dialog whose cancel
     * listener gets this activity. Dialog 2 inflates trackInfoView, which onPrepareDialog fills,
     * and its OK and cancel listeners also get this activity. Managed dialogs are created once and
     * then reused, and onPrepareDialog runs each time one is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    /**
     * The share action gets an intent built now, so it describes the track current when the menu
     * is created. The refresh item is kept only when refreshActionNeeded is true. It is then
     * remembered so that progress can be shown on it, and any deferred request is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (!refreshActionNeeded) {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        else {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task and releases the frosting drawables after super.onDestroy.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Playlist index = listOffset + list position; a tap starts that track.
        int adapterIndex = listOffset + position;
        if (adapterIndex >= 0) {
            playTrackAt(adapterIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the list rebuilt after expansion can
                // restore it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                handled = true;
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;
            // The shuffle entries leave handled false, so they also reach
            // MenuHelper.handleMenuItem and possibly super. The repeat entries do the same when
            // there is no playlist.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Items not handled here go to MenuHelper, and then to super when MenuHelper declines.
        if (!handled) {
            if (!MenuHelper.handleMenuItem(this, item)) {
                return super.onOptionsItemSelected(item);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // Scroll position and playback state are saved whenever the screen leaves the foreground.
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Dialog 3 starts the fetch for pendingTrackInfoItem. Live streams use RemoteInfoTask on the
     * URI, assets use AssetInfoTask on an opened descriptor, and other items use FileInfoTask on
     * the URI. Dialog 2 fills its five optional rows from the stored track-info fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                AudioItem infoItem = pendingTrackInfoItem;
                if (infoItem != null) {
                    if (infoItem.getType().isLiveStream()) {
                        pendingTrackInfoItem = infoItem;
                        SecondaryMetadataCallback streamListener = new SecondaryMetadataCallback(this, infoItem);
                        RemoteInfoTask remoteTask = new RemoteInfoTask(streamListener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[] {infoItem.getUri()});
                    }
                    else {
                        pendingTrackInfoItem = infoItem;
                        ShowTrackInfoListener listener = new ShowTrackInfoListener(this, infoItem);
                        if (infoItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                String filename = infoItem.getUri();
                                // Without a playlist the URI is used alone. A non-empty folder is prefixed
                                // to the asset name, for example "music" + "/" + "a.mp3".
                                String prefix = playlist != null ? playlist.getFolder() : null;
                                if (prefix != null && !"".equals(prefix)) {
                                    filename = prefix + "/" + filename;
                                }
                                assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                            }
                            catch (IOException ioe) {
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(
                                            new ResetTrackInfoRunnable(this, infoItem)
                                    );
                                }
                            }
                        }
                        else {
                            FileInfoTask fileTask = new FileInfoTask(listener);
                            trackInfoTask = fileTask;
                            fileTask.execute(new String[] {infoItem.getUri()});
                        }
                    }
                }
                else if (mainHandler != null) {
                    // Without a pending item, an error toast runnable is posted to the main
                    // handler.
                    mainHandler.post(new TrackInfoErrorToastRunnable(this));
                }
                break;
            case 2:
                // The dialog is filled only while showingTrackInfo is set. A missing title shows a
                // placeholder, while a missing artist, album, year, Shoutcast or description hides
                // its heading, line and text together.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        }
                        else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll restore is posted, so it runs after the current pass
                                // instead of during it.
                                scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;

    }

    /**
     * When expandable, an EXPANDED status re-expands the playlist and a SAVED status reloads the
     * file with a 24-hour max age; any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102569_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        // The list state is applied in onResume.
        savedListState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change keeps this instance; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);
        // The list state is also kept in savedListState, besides being written to the bundle.
        savedListState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null) {
            savedState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is captured only while the dialog shows; otherwise no value is written
        // and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent and PLAYER_TYPE 3 unless it is bound or being
     * bound. It then registers the service, ringtone and playlist-manager receivers, and the null
     * checks keep one registration each. Finally it refreshes the controls, which only takes
     * effect once the service is bound and playing this playlist.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102569$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio102569$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, f);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102569$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, f);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Reverses onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. Then loadTask is cancelled, the service is unbound and the three receivers are
     * unregistered. trackTitleView and seekBar are dropped so they are looked up again, which also
     * lets updatePlaybackUi reset the title.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio102569_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
