/*
 * Shows a radio track list with play, pause and stop controls, and keeps it in step with a bound
 * audio service and a playlist manager service. onCreate either builds the playlist directly from
 * resource arrays or, when the playlist is expandable, asks the manager to load a saved copy; the
 * manager's answers come back through the playlist receiver, which installs the playlist and hands
 * it to the audio service. onStart binds the audio service and registers the three receivers, and
 * onStop saves the playlist, unbinds and unregisters them, so audioService is checked for null at
 * every use. Playback commands go out as service intents whose actions come from the bound
 * service. The service's state and position broadcasts update the title, time, seek bar and
 * buttons. List scroll, player state and the shuffle and repeat modes are persisted in shared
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
import android.content.res.AssetManager;
import android.media.AudioManager;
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

public class Radio102537 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugFlag = true;

    /**
     * Content view of the track-info dialog. It is inflated in onCreateDialog, read by
     * onPrepareDialog and onSaveInstanceState, and stays null until dialog 2 is first created.
     */
    private View trackInfoView;
    private Radio102537$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and dropped in onStop when set.
     */
    private RadioScreenCacheSyncTask loadPlaylistTask;
    /**
     * True when the resource arrays describe an expandable playlist. In that case the playlist
     * comes from the manager service, is saved in onStop, and is reloaded or re-expanded in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
     */
    private Parcelable savedListState;
    /**
     * Refresh action captured in onCreateOptionsMenu. It is null before the menu exists or when no
     * refresh action is wanted.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed, so that
     * onCreateOptionsMenu can show it later; it is also saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item; onCreate sets it from
     * playlistExpandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * When true, the next refreshList starts track 0 if the service is idle or paused on a
     * different playlist, and then clears the flag.
     */
    boolean needsPlaylistSync;
    /**
     * Saved scroll offset of the track-info dialog, captured in onSaveInstanceState only while the
     * dialog shows.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track-info dialog. onPrepareDialog hides the section of each null or
     * empty text, and all of them are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching. It is saved as a parcelable so the fetch can start
     * again after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info task; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Playlist shown by the list. It can be a different object from the service's playlist, so the
     * code compares the two with matches rather than by identity.
     */
    Playlist playlist;
    PlaylistLoader pendingPlaylistTask;
    /**
     * Found lazily and cleared in onStop, so the service receiver looks it up again before use.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cleared in playTrack and onStop. updateNowPlaying writes the title only while this is null,
     * so clearing it lets the next call refresh the title.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle, kept even when there is no view. The service receiver
     * compares it with the no-track string, and it is saved across recreation.
     */
    String statusText;
    /**
     * Bound audio service or null; every use checks for null, and onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Replaced in onStart with the default play mode read from preferences.
     */
    PlayerType streamType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * Gates unbindService in onStop, and decides in playTrack between binding and refreshing the
     * display.
     */
    boolean serviceBound = false;
    boolean serviceFlag;
    /**
     * Stops onStart and playTrack from calling bindService again while a bind is pending; onStop
     * clears it together with serviceBound after unbinding.
     */
    private boolean bindingStarted = false;
    private Radio102537$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    private Radio102537$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Feature switches for the context menu: the ringtone, notification and alarm entries are
     * added and acted on only when their switch is true. shareEnabled decides whether the options
     * menu keeps the share action.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it from MenuHelper.
     */
    int themeId = -1;
    ProgressTicker positionTimer;
    boolean blinkVisible = false;
    /**
     * Added to list row positions to get playlist indexes; at its default of 0 the two are the
     * same.
     */
    private int listOffset;
    /**
     * Created together with the activity, so the runnables posted to it run on the main thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new StreamConnection(this);

    private ServiceConnection cacheConnection = new Radio102537CacheConnection(this);

    /**
     * Posted one second ahead from updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater2(this);

    /**
     * The ticker lives for the whole activity. The service receiver starts it on Playing and
     * Preparing, and stops it on Paused and Stopped.
     */
    public Radio102537() {
        this.positionTimer = new ProgressTicker(new BlinkTask2(this));
    }

    /**
     * Builds share text for a track: the title, then artist, album and year in parentheses joined
     * by commas, then the URI when the item shows it, all wrapped in the listening_to string.
     * Example: title Song, no artist, album Live and year 1999 give Song (Live, 1999). An item
     * without a title uses its URI instead, and a null item gives the wrapper around an empty
     * reference.
     */
    private String getListeningToText(AudioItem audioitem) {
        String audioRef = "";
        if (audioitem != null) {
            String title = audioitem.getTitle();
            boolean titleExists = title != null && title.length() > 0;
            if (titleExists) {
                boolean hasArtist;
                String artist = audioitem.getArtist();
                hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum;
                String album = audioitem.getAlbum();
                hasAlbum = album != null && album.length() > 0;
                boolean hasYear;
                String year = audioitem.getYear();
                hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else
                    if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else
                    if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // The URI is appended only on the titled path, because an untitled item already
                // uses its URI as the text.
                if (audioitem.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += audioitem.getUri();
                }
            }
            else {
                // An untitled item falls back to its URI, or to an empty string when the URI is
                // missing too.
                String uri = audioitem.getUri();
                if (uri != null && uri.length() > 0) {
                    title = audioitem.getUri();
                }
                else {
                    title = "";
                }
            }

            audioRef = title;
        }
        return getString(R.string.listening_to, new Object[] {
            audioRef
        });
    }

    /**
     * Handles a request for a ringtone, notification or alarm sound from the row at position. It
     * needs mounted external storage and a valid index. Live streams are refused, and type 1 is
     * refused on devices with no phone radio; any other request starts SetRingtoneService with the
     * item, the playlist folder and the type. A toast duration of 1 is Toast.LENGTH_LONG.
     */
    private void setRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (playlist != null) {
                AudioItem audioitem = null;
                if (playlist.isValidIndex(position)) {
                    audioitem = playlist.getItem(position);
                }
                if (audioitem != null) {
                    if (audioitem.getType().isLiveStream()) {
                        String toastText = getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(ringtoneType)
                        });
                        Toast.makeText(this, toastText, 1).show();
                    }
                    else if (!isPhone()) {
                        if (ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        }
                        else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioitem);
                            setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                    else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioitem);
                        setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            String toastText = getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(ringtoneType)
            });
            Toast.makeText(this, toastText, 1).show();
        }
    }

    /**
     * Asks the manager service to load the saved playlist file. refreshTime is the maximum age in
     * milliseconds, and callers here pass either 86400000, which is 24 hours, or 0.
     */
    private void loadPlaylist(long refreshTime) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.action.LOAD", null, this, Radio102537_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102537_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", refreshTime);
        startService(intent);
    }

    /**
     * Installs or updates the adapter, then restores the list scroll saved by savePlaybackState,
     * which is row 0 at offset 0 when nothing was saved. A null listView does nothing, and that
     * includes skipping the needsPlaylistSync step.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap in the current playlist,
            // so the existing adapter is reused.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102537));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int pos = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(pos, top);
            }

            // Auto-start runs once: track 0 starts when the service is idle, or paused on a
            // playlist that does not match this one, and the flag is cleared even when nothing was
            // played.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }

                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, since they can be
     * separate objects, and stores its name under PLAYLIST_MODE in the shared preferences file.
     * Menu callers pass null text so no toast appears; the indicator button passes a message.
     */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist asyncPlaylist = null;
        if (audioService != null) {
            asyncPlaylist = audioService.getPlaylist();
        }

        if (asyncPlaylist != null) {
            asyncPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Repeat follows the same pattern as setShuffleMode: the service receives the mode through its
     * own setter, the playlist receives it directly, and its name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatmode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, so rapid taps replace the shown text instead of queueing one toast per
     * tap; null or empty text is ignored.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }

    /**
     * The pause button shows only when state is true and the service is playing this playlist; in
     * every other case the play button shows. Both buttons are looked up lazily in case the fields
     * are still null.
     */
    void updatePlayPauseButtons(boolean state) {
        boolean visibilityState = state && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visibilityState) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visibilityState) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the audio cache already holds a file for the given uri
    boolean isTrackCached(String uri) {
        // The order of the checks matters: the cache service is asked for a path only when it is
        // bound and the URI is not empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Plays the row at index. It needs an adapter already installed by refreshList, since the item
     * is read through getListAdapter. The playlist is pushed to the service first so the
     * TRACK_INDEX in the play intent refers to it, and auto-resume is switched off for this
     * explicit choice.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes the next updateNowPlaying write the title
            // again, since it sets the title only while this field is null.
            trackTitleView = null;

            // Bind to the service if that hasn't happened yet
            if (!serviceBound) {
                // When the activity is not bound yet, the same play intent is used to bind, and
                // bindingStarted keeps onStart from starting a second bind.
                bindingStarted = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Finds the time view lazily; if the layout has none, the text is dropped.
     */
    void setTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Maps the type codes used by setRingtone to display names: 1 is the ringtone, 2 the
     * notification sound and 4 the alarm sound. Any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i) {
        switch (i) {
            case 1:
                return getString(R.string.ringtone);

            case 2:
                return getString(R.string.notification_sound);

            case 4:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + i);
    }

    /**
     * statusText is updated even when no title view exists, so the text still reaches
     * onSaveInstanceState and the receivers' no-track checks.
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
     * Starts a rebuild of the playlist from the bundled resource arrays. An empty named playlist
     * with the current shuffle mode and repeat OFF goes into the manager's static holder, then the
     * EXPAND intent passes the resource IDs and asks for a save afterwards, and the refresh
     * spinner is shown. If the builder returns null, a toast is shown and the list is refreshed
     * with the current playlist.
     */
    final void expandPlaylist() {
        // Create a service intent with an action and some extras
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102537_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        // This local shadows the field; the field is replaced only when the playlist receiver
        // handles the expanded broadcast.
        Playlist playlist = expander.setName("Radio102537/radio_playlist_476806_491009_102537")
                                    .setSource(PlaylistSource.AUTOMATIC)
                                    .setPlaylistMode(getPlaylistMode())
                                    .setRepeatMode(RepeatMode.OFF)
                                    .setOwner(getClass().getName())
                                    .build();
        if (playlist != null) {
            Radio102537_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102537_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102537_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102537_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102537_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102537_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();

            refreshList(getListView());
        }
    }

    /**
     * Uses the activity's playlist first, then the bound service, then falls back to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else
            if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels so that refreshList can put the
     * list back with setSelectionFromTop. For example, row 7 scrolled 30 pixels above the top is
     * saved as 7 and -30. The player state and current index are stored alongside when a playlist
     * exists.
     */
    private void savePlaybackState() {
        int position = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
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
     * Uses matches rather than identity, so a reloaded copy of the same playlist still counts.
     * Always false while unbound or without a playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as a phone, so the ringtone path is not refused.
     */
    private boolean isPhone() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        else {
            return true;
        }
    }

    /**
     * Share text is chosen in this order: the service's now-playing text wrapped in listening_to,
     * skipped when it is the no-track string, with the URI added for items that show it. Next
     * comes the playlist's current item through getListeningToText. If the text is still empty,
     * the app title from MenuHelper is used.
     */
    private Intent createShareIntent() {
        String songName = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && ! trackTitle.equals(getString(R.string.no_track))) {
                songName = getString(R.string.listening_to, new Object[] {
                    trackTitle
                });
            }

            AudioItem aitem = audioService.getCurrentItem();
            if (aitem != null && aitem.showsUri()) {
                if (songName.length() > 0) {
                    songName += " ";
                }
                songName += aitem.getUri();
            }
        }
        else
        if (playlist != null && playlist.getCurrentIndex() != -1) {
            songName = getListeningToText(playlist.getCurrentItem());
        }

        if (songName.length() == 0) {
            songName = getString(R.string.listening_to, new Object[] {
                MenuHelper.getTitle(this, themeId)
            });
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, songName);

        return shareIntent;
    }

    /**
     * Before onCreateOptionsMenu has captured the refresh item, the request is remembered in
     * progressWhenReady instead.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, whether or not the menu exists yet.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes the title, time and buttons only while the service plays this playlist; otherwise
     * nothing changes. A position of -1 shows as 0:00, and while the service plays,
     * progressRunnable is posted one second later.
     */
    final void updateNowPlaying() {
        final boolean playingThisPlaylist = isPlayingThisPlaylist();
        if (audioService != null && playingThisPlaylist) {
            if (audioService.hasCurrentTrack()) {
                String trackTitle;
                // The title is written only while the cached view is null, which is the case after
                // playTrack, after onStop, and before the first setTrackTitle.
                if (trackTitleView == null) {
                    trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }

                int time = audioService.getPosition();
                if (time != -1) {
                    setTimeText(TimeFormatter.format(time));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the current playlist in the manager's static holder before starting the SAVE intent,
     * because the intent carries only the file name.
     */
    final void savePlaylist() {
        // Create a service intent with an action and some extras
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.action.SAVE", null, this, Radio102537_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102537_playlist.json");
        Radio102537_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the current index, or 0 without a playlist, with the service's play action.
     * Previous and next go through the service only when it plays this playlist; otherwise the
     * playlist's own position moves and the list redraws. The shuffle indicator toggles the mode,
     * and the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else
            if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else
            if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else
            if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else
            if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else
            if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else
            if (id == R.id.indicator_repeat_box) {
                // With no playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
                switch(playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    default:
                        break;

                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item ID carries the list row position set in onCreateContextMenu, the group ID picks the
     * action, and listOffset turns the row into a playlist index. Every handled group returns true
     * even when its feature switch is off, so the tap is always consumed.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        boolean status = false;
        int position = menuitem.getItemId();
        // An item ID of -1 goes straight to the base class.
        if (position != -1) {
            position += listOffset;

            switch (menuitem.getGroupId()){
                default:
                    status = super.onContextItemSelected(menuitem);
                    break;

                case 1:
                    if (ringtoneAllowed) {
                        setRingtone(position, 1);
                    }
                    status = true;
                    break;

                case 2:
                    if (notificationAllowed) {
                        setRingtone(position, 2);
                    }
                    status = true;
                    break;

                case 3:
                    if (alarmAllowed) {
                        setRingtone(position, 4);
                    }
                    status = true;
                    break;

                case 4:
                {
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // A null item gives an error toast and no share chooser.
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String audioRef = getListeningToText(item);
                                if (audioRef.length() == 0) {
                                    audioRef = getString(R.string.listening_to, new Object[] {
                                        MenuHelper.getTitle(this, themeId)
                                    });
                                }

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, audioRef);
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
                    status = true;
                    break;
                }

                case 6:
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            item.getType().isLiveStream();
                            // Dialog 3 reads this item in onPrepareDialog to start the info fetch.
                            pendingTrackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    status = true;
                    break;
                }

                case 11:
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        // Groups 11 and 12 differ only in the autoplay flag. Items that are not
                        // downloadable, or are live streams, are skipped. When no cache service is
                        // bound, the request goes to AudioCacheService as a DOWNLOAD intent
                        // instead.
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    status = true;
                    break;
                }

                case 12:
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    status = true;
                    break;
                }

                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    status = true;
                    break;

                case 14:
                    // Groups 14 and 15 both play the chosen row.
                    playTrack(position);
                    status = true;
                    break;

                case 15:
                    playTrack(position);
                    status = true;
                    break;

                case 16:
                {
                    boolean canPlayTrack = false;
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the service's current track in a
                        // matching playlist.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            canPlayTrack = true;
                        }

                        if (canPlayTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    status = true;
                    break;
                }

                case 17:
                {
                    boolean canPlayTrack = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            canPlayTrack = true;
                        }

                        if (canPlayTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    status = true;
                    break;
                }

                case 18:
                {
                    boolean refreshAdapter = false;
                    if (audioService != null && playlist != null) {
                        // For the current track, the service position is reset as well as the
                        // cached progress; for any other row, only the cached progress goes back
                        // to 0. Either way the list is redrawn.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            refreshAdapter = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            refreshAdapter = true;
                        }

                        if (refreshAdapter) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    status = true;
                    break;
                }

                case 19:
                    // Deleting the cached copy falls back to a DELETE intent when the cache
                    // service is not bound.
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
                    status = true;
                    break;
            }
        }
        else {
            status = super.onContextItemSelected(menuitem);
        }

        return status;
    }

    /**
     * Builds the screen, restores dialog and title state, and decides where the playlist comes
     * from. If the manager is idle, an expandable playlist is loaded from the saved file, while a
     * plain one is built straight from the resource arrays. If the manager is busy, the activity
     * waits for it and shows the spinner while it expands.
     */
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated layout keep its own ID instead of taking the stub's.
            controlStub.setInflatedId(View.NO_ID);

            View playerControlsView = controlStub.inflate();
            if (playerControlsView == null) {
                controlStub.setVisibility(View.GONE);
            }
            else {
                TextView t = (TextView)playerControlsView.findViewById(R.id.track_title);
                if (t != null) {
                    try {
                        int c = ColorParser.parse("#bebebe");
                        t.setTextColor(c);
                    }
                    catch (IllegalArgumentException ex) {
                        // The color could not be parsed; keep the default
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

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB color with alpha 0x7F, so about half opaque.
            background.setBackgroundColor(0x7F333333);
        }

        boolean needTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open dialog both mean the track info has to be restored.
            needTrackInfo = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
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

        if (! Radio102537_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102537_track_types, R.array.Radio102537_track_files);
            if (playlistExpandable) {
                needRefreshAction = playlistExpandable;
                // One day in milliseconds when no dialog needs restoring, and 0 otherwise.
                loadPlaylist((! showingTrackInfo && ! needTrackInfo) ? 86400000L : 0);
            }
            else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio102537/radio_playlist_476806_491009_102537")
                        .setTracks(this, R.array.Radio102537_track_files, R.array.Radio102537_track_titles, R.array.Radio102537_track_descriptions, R.array.Radio102537_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(lv);
            }
        }
        else {
            // On recreation the saved flags are kept; only a fresh start recomputes whether the
            // playlist is expandable.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102537_track_types, R.array.Radio102537_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio102537_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AudioSessionHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries carry the raw row position as their item ID, and onContextItemSelected adds
     * listOffset back. Nothing is added for an invalid index. The ringtone entry also needs
     * isPhone, unlike the other sound entries.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = itemInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, itemInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhone()) {
                menu.add(1, itemInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, itemInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, itemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, itemInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3:
                ProgressDialog mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.getting_track_info));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setOnCancelListener(new RadioScreenCancelListener(this));
                dialog = mProgressDialog;
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new ClickListener2(this));
                builder.setOnCancelListener(new CancelListener2(this));
                AlertDialog alertDialog = builder.create();
                dialog = alertDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider receives its intent once, when the menu is built. The refresh item is
     * kept only when needRefreshAction is set, and any pending spinner request is applied to it
     * here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops the service reference and the background drawables;
     * unbinding and unregistering the receivers happen earlier, in onStop.
     */
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService toBeDestroyed = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * Negative indexes are ignored.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that leave result false fall through to MenuHelper and then to the base class. The
     * shuffle items do this even after applying the mode, and the repeat items only when there is
     * no playlist.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean result = true;
        switch (menuitem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.refresh:
                // Saving the scroll first lets refreshList restore it after the expansion.
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                result = false;
                break;
        }

        if (!result) {
            result = MenuHelper.handleMenuItem(this, menuitem);
            if (!result) {
                result = super.onOptionsItemSelected(menuitem);
            }
        }

        return result;
    }

    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Persists the list scroll, the player state and the current index whenever the activity
        // leaves the foreground.
        savePlaybackState();

        retainingConfiguration = false;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each
        // section's heading, divider and text are shown together with the text, or all hidden when
        // the text is null or empty; a missing title shows the no-title string instead.
        if (id == 2) {
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textView.setText(trackInfoTitle);
                }
                else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }

            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);

            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);

            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);

            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posting defers the runnable until the scroll view has laid out the new
                        // description.
                        scrollView.post(new RadioScreenScrollRunnable(this, scrollView));
                    }
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        }
        else
        if (id == 3) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    StreamInfoListener resultCallback = new StreamInfoListener(this, item);
                    RemoteInfoTask infoTask = new RemoteInfoTask(resultCallback);
                    trackInfoTask = infoTask;
                    infoTask.execute(new String[] {
                        item.getUri()
                    });
                }
                else {
                    pendingTrackInfoItem = item;
                    MetadataListener2 resultCallback = new MetadataListener2(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(resultCallback);
                        trackInfoTask = infoTask;

                        try {
                            String sourceFilename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String fileName = "";
                            // Example: folder tracks and URI a.mp3 open tracks/a.mp3, while a null
                            // or empty folder opens the URI alone.
                            if (folder != null && !"".equals(folder))
                                fileName = folder + "/" + sourceFilename;
                            else
                                fileName = sourceFilename;

                            AssetManager assetManager = getAssets();
                            AssetFileDescriptor fd = assetManager.openFd(fileName);
                            infoTask.execute(new AssetFileDescriptor[] {
                                fd
                            });
                        }
                        catch (IOException ioexception1) {
                            // When the open fails, the task and the pending item are cleared and
                            // ShowInfoTask2 is posted for the item.
                            ioexception1.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowInfoTask2(this, item));
                            }
                        }
                    }
                    else {
                        FileInfoTask infoTask = new FileInfoTask(resultCallback);
                        trackInfoTask = infoTask;
                        infoTask.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            }
            else {
                // Without a pending item, ErrorToast2 is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new ErrorToast2(this));
                }
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are synced again. A status of EXPANDED starts a new expansion,
     * SAVED starts a reload with a one-day maximum age, and any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio102537_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        savedListState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the current scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in the field, which onResume applies if it is still set.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
 
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog shows; otherwise no offset is
        // saved and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScroll != null) {
                trackInfoScrollY = trackInfoScroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
     * Binds the audio service unless it is bound or binding, and registers the three receivers.
     * Each receiver is created only when its field is null, and onStop nulls them all.
     * updateNowPlaying then refreshes the screen if a service is already connected.
     */
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar ab = getSupportActionBar();
        MenuHelper.updateActionBar(ab, themeId);

        streamType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && ! bindingStarted) {
            bindingStarted = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio102537$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio102537$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio102537$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Undoes onStart. The playlist is saved only when it is expandable and the manager is not
     * already saving or expanding. Cached views are dropped so later lookups find them again, and
     * the spinner is cleared.
     */
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && ! Radio102537_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadPlaylistTask != null) {
            loadPlaylistTask.cancel(true);
            loadPlaylistTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound=false;
            bindingStarted = false;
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

    protected void onUserLeaveHint() {
        AudioService asyncService = this.audioService;
    }
}
