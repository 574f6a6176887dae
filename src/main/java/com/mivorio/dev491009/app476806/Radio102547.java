/*
 * Presents a fixed radio playlist as a list and drives playback through a separately bound audio
 * service. When the screen starts, onStart binds the service and registers three broadcast
 * receivers. The playlist is either built directly from resource arrays or, when those arrays are
 * expandable, obtained from a manager service that loads a saved JSON file or expands the arrays
 * and broadcasts the result back. Playback commands go out as started-service intents. State,
 * position and title updates come back through the receivers, which write into package-visible
 * fields such as seekBar, statusText and progressTimer. Shuffle and repeat choices are stored in
 * shared preferences. The list's scroll position and the track-info dialog state are restored from
 * preferences and the saved-instance bundle when the activity is recreated.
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

public class Radio102547 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The info lookup started by onPrepareDialog for dialog 3. onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose details were requested from the context menu. It is set before showDialog(3)
     * and saved under GettingTrackInfo, so a recreated activity knows that a lookup was in
     * progress.
     */
    AudioItem pendingTrackItem;
    /**
     * The list's scroll state from the saved bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * A single toast that showToast creates lazily and reuses, so each new message replaces the
     * text of the same toast.
     */
    private Toast toast = null;

    boolean serviceBound = false;
    /**
     * Set while a bind request is outstanding. onStart binds only when neither this flag nor
     * serviceBound is set, which keeps it from binding twice.
     */
    private boolean serviceBinding = false;
    /**
     * These three receivers are non-null exactly while they are registered. onStart creates and
     * registers each one only when it is null, and onStop unregisters and nulls it.
     */
    private Radio102547$AudioServiceReceiver audioServiceReceiver;
    private Radio102547$SetRingtoneReceiver setRingtoneReceiver;
    private Radio102547$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private Radio102547CacheRefreshTask loadTask;
    /**
     * True when the track arrays need the playlist manager to expand them. onCreate uses it to
     * choose between a manager load and a direct build, and it also gates saving in onStop and
     * reloading in onRestart. It survives recreation through the bundle.
     */
    private boolean playlistExpandable;

    /**
     * These flags control both which context menu entries are added and whether selecting them
     * does anything.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    boolean blinkVisible = false;

    private boolean retainingInstance;

    /**
     * Added to list positions to form playlist indices. It is private and never assigned, so it
     * keeps its default of 0, and list row 5 maps to playlist index 5.
     */
    private int listOffset;

    private ImageButton pauseButton;
    private ImageView albumArtView;
    /**
     * The bound playback service. It is null before the connection completes and after onDestroy,
     * so most methods test it first.
     */
    AudioService audioService;
    /**
     * The optional cache service. When it is null, download and delete requests are sent as
     * started intents instead of direct calls.
     */
    AudioCacheService audioCacheService;

    /**
     * The activity's own playlist object. The manager receiver replaces it, and it is compared
     * with the service's playlist through matches() to decide whether playback events concern this
     * screen.
     */
    Playlist playlist;
    PlaylistLoader loadingTask;
    private ImageButton playButton;
    private ImageButton stopButton;

    private TextView trackTitleText;
    TextView timeCurrentText;

    /**
     * The audio receiver's Stopped branch looks this up lazily, and onStop nulls it.
     */
    SeekBar seekBar;

    /**
     * Overwritten in every onStart from the default play-mode preference.
     */
    PlayerType playerType = PlayerType.STREAM;

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * This private field is never set to true here, so onCreateOptionsMenu always takes the branch
     * that removes the share item.
     */
    private boolean shareFlag = false;

    /**
     * Non-null only while the inflated options menu contains the refresh item. showRefreshProgress
     * needs it to attach the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether the refresh item stays in the options menu. It is set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean refreshPending;
    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it and
     * hideRefreshProgress cancels it.
     */
    private boolean progressPending;

    // Theme-related members
    int themeId = -1;
    private static boolean defaultEnabled = true;

    // Dialog and AlertDialog members
    private View trackInfoView;
    /**
     * True while dialog 2 shows track info. onPrepareDialog fills the dialog only when this is
     * set, and a true value restored in onCreate makes the playlist load pass a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * These strings are the dialog 2 contents. They are saved in the bundle so that a recreated
     * dialog shows the same text. A null or empty value hides the heading, divider and text for
     * that field.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The dialog's vertical scroll offset. It is captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;

    boolean serviceFlag;

    /**
     * A handler bound to the thread that constructs the activity. onPrepareDialog uses it to post
     * its error follow-ups rather than running them inside dialog preparation.
     */
    private final Handler handler = new Handler();

    /**
     * Started and stopped by the audio receiver on the Playing, Preparing, Paused and Stopped
     * broadcasts, and stopped by the playlist receiver when it finds the service paused.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Radio102547TimerCallback(this));

    /**
     * Returns false whenever the service is unbound or this screen has no playlist yet. Otherwise
     * the answer comes from Playlist.matches against the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && playlist != null &&
                playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * The playlist travels through the manager's static slot rather than the intent. Setting that
     * slot before startService guarantees the service finds it when it handles SAVE. The file name
     * is the same one that the LOAD and EXPAND requests use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.action.SAVE", null,
                this, Radio102547_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102547_playlist.json");
        Radio102547_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    int displayRotation = -1;

    private ServiceConnection audioConnection = new Radio102547AudioConnection(this);
    private ServiceConnection cacheConnection = new Radio102547CacheConnection(this);

    /**
     * Builds the share and now-playing line for one item. For example, title "Song" with artist
     * "A" and year "1999" but no album gives "Song (A, 1999)". If the item shows its URI, a space
     * and the URI are appended. With an empty title, the URI alone is used. A null item yields the
     * listening_to string with an empty value.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The parenthesised part appears only if at least one of artist, album or year is
                // present. The fields that are present are separated by ", " in the order artist,
                // album, year.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (item.showsUri()) {
                    // nowPlayingText is non-empty at this point because the title was non-empty,
                    // so the separating space is always added in this branch.
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                // Title is empty or missing
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    // Use URI instead
                    nowPlayingText = item.getUri();
                } else {
                    // No title or URI
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the item is not a live stream and, for ringtones only, that the device has
     * telephony. The first check that fails produces a toast. Only when all pass is the item, its
     * folder and the sound type handed to SetRingtoneService, whose result arrives as a broadcast.
     */
    private void setAsSound(final int i, final int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // isValidIndex keeps an out-of-range context-menu position from reaching getItem.
                // Such a position ends in the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(i) ? playlist.getItem(i) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        String soundTypeName = getSoundTypeName(ringtoneType);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName),
                                Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            // getSoundTypeName throws for any type other than the three RingtoneManager constants,
            // and all three callers in onContextItemSelected pass one of those.
            final String soundTypeName = getSoundTypeName(ringtoneType);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to read the saved JSON playlist if it is no older than maxAge milliseconds.
     * For example, 86400000 is 24 hours. The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.action.LOAD",
                null, this, Radio102547_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102547_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Builds a playlist shell with a fixed name, automatic source, the current playlist mode and
     * repeat mode OFF, then parks it in the manager's static slot. The manager is asked to fill it
     * from four resource arrays and save it afterwards, and completion arrives as
     * PLAYLIST_EXPANDED. The spinner starts immediately, or is deferred if the menu has not been
     * inflated yet.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio102547_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio102547/radio_playlist_476806_491009_102547")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The shell has to be in the static slot before the EXPAND intent is handled, because
            // the intent carries only resource ids and the file name.
            Radio102547_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102547_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102547_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102547_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102547_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102547_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the shell cannot be built, the user gets a toast and the list is redrawn from
            // whatever playlist the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(this.getListView());
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then restores the scroll position that saveListPosition stored. The list is scrolled through
     * getListView(), and the list argument serves only as the null guard.
     */
    void refreshList(final ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio102547));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restore previous top position
                int index = prefs.getInt("listIndex", 0);
                // Restore previous top offset
                int top = prefs.getInt("listTop", 0);
                // For example, stored values listIndex 7 and listTop -12 put row 7 at the top,
                // shifted 12 pixels up as it was when saved.
                getListView().setSelectionFromTop(index, top);
            }
            // pendingRestore is cleared only once both a playlist and the service exist, so
            // earlier calls leave it set and a later refresh retries. If the service is preparing,
            // or is paused on a different playlist, track 0 is played.
            if (pendingRestore) {
                if (playlist != null && audioService != null) {
                    Playlist sp = audioService.getPlaylist();
                    boolean matches = playlist.matches(sp);
                    if (audioService.isPreparing() || (audioService.isPaused() && !matches)) {
                        playTrack(0);
                    }
                    pendingRestore = false;
                }
            }
        }
    }

    /**
     * The mode is applied to the activity's playlist and also to the service's playlist object,
     * because the two can be distinct objects. It is then stored under PLAYLIST_MODE in the
     * preferences file with the fixed AudioActivity name, using a synchronous commit.
     */
    private void setPlaylistMode(PlaylistMode mode, final String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist sp = audioService != null ? audioService.getPlaylist() : null;
        if (sp != null) {
            sp.setPlaylistMode(mode);
        }
        // Save to the UI-specific activity preferences
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Unlike setPlaylistMode, this method informs the service through its own setRepeatMode rather
     * than through the service's playlist object. It then updates the activity's playlist and
     * stores REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Chooses the share text by priority. First comes the service's current track text, unless it
     * is the no-track placeholder, plus the URI when the item shows it. Next comes the activity's
     * current playlist item. The final fallback is the theme's title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                    if (!title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getNowPlayingText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            // No playlist item, so use the theme name
            final String themeName = MenuHelper.getTitle(this, themeId);
            shareText = getString(R.string.listening_to, themeName);
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }


    /**
     * Show an indeterminate progress indicator in the action bar.
     */
    private void showRefreshProgress() {
        // With no menu inflated yet, the request is remembered in progressPending and
        // onCreateOptionsMenu shows the spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hide the indeterminate progress indicator from the action bar.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the pending flag as well stops a later onCreateOptionsMenu from turning the
        // spinner back on.
        progressPending = false;
    }

    /**
     * Maps the three RingtoneManager sound types to display names for toasts. Any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    final void updatePlaybackUi() {
        // This method does nothing unless the service is playing this screen's playlist, so it
        // cannot paint another playlist's state here.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is written only when the cached view reference is null. That happens
                // after onStop or playTrack has cleared it, so the first update after either one
                // sets the title.
                if (trackTitleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                // A position of -1 means the service has none, and it is shown as 0:00, the same
                // as when there is no current track.
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentText != null) {
                    // While playing, the position updater runs one second later on the time view's
                    // thread.
                    this.timeCurrentText.postDelayed(positionUpdater, 1000);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // bundle and the receivers' no-track comparisons.
        statusText = title;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(statusText);
        }
    }
    /**
     * The last title shown. It is compared with the no-track string by both the audio receiver and
     * onCreate's restore.
     */
    String statusText;

    void setElapsedTime(String formattedText) {
        if (timeCurrentText == null) {
            timeCurrentText = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentText != null) {
            timeCurrentText.setText(formattedText);
        }
    }

    /**
     * Exactly one of play and pause is visible once both are found. Pause shows only when the
     * caller reports playing and the service holds this screen's playlist; any other playlist
     * shows play.
     */
    void updatePlayPauseButtons(final boolean playState) {
        boolean visible = playState && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the given URI has a downloaded file in the audio cache
    boolean isCached(String uri) {
        // The cache service's getFilePath supplies the path, and the answer is true only if a file
        // exists at that path on disk. Without a cache service or a non-empty URI, the answer is
        // false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Posted from updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new Radio102547ProgressUpdater(this);
    /**
     * Priority order is the activity's playlist, then the service, then SEQUENTIAL. The local
     * starts as null, so the outer check always passes.
     */
    PlaylistMode getPlaylistMode() {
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
     * The item is looked up through the list adapter, so refreshList must have installed one
     * first. The service then receives this playlist with auto-resume off and a play intent
     * carrying the index. If the service is not bound yet, the same intent is used to bind, and
     * updatePlaybackUi waits for the connection.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the cached view makes the next updatePlaybackUi write the new track's title.
            trackTitleText = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Keeps the service's current track when its playlist is replaced by an equivalent one. A
     * service playlist that does not match leaves the service untouched. A matching distinct
     * object passes its current index on, and when that index no longer points at the service's
     * current item, the index is found in the new playlist by item and then by URI. For example,
     * if the service plays an item now at position 5 in the new list, the new list's current index
     * becomes 5.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist curPlaylist = audioService.getPlaylist();
            if (curPlaylist != null) {
                Playlist.checkState();
                if (curPlaylist != newPlaylist) {
                    if (!curPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Select the service's current track in the new playlist
                    int curTrackIndex = curPlaylist.getCurrentIndex();
                    boolean matched = false;
                    // The stored index is trusted only if the item at that index is the same one
                    // the service is actually playing.
                    if (curTrackIndex != -1) {
                        matched = AudioItem.isSame(curPlaylist.getItem(curTrackIndex),
                                audioService.getCurrentItem());
                    }
                    if (!matched) {
                        // Get current item from the running service
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            curTrackIndex = newPlaylist.indexOf(item);
                            if (curTrackIndex == -1) {
                                curTrackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            curTrackIndex = -1;
                        }
                    }
                    // The index can still be -1 when the item is absent from the new playlist, and
                    // then the new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(curTrackIndex)) {
                        newPlaylist.setCurrentIndex(curTrackIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // When the service has no playlist at all, execution skips the matching above and goes
            // straight here, installing the new playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private boolean isTelephonyAvailable() {
        // A missing TelephonyManager counts as telephony being available. Only a device that
        // reports PHONE_TYPE_NONE returns false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only the list state is kept here. onResume applies it after the list has data.
        listState = state.getParcelable("listState");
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
     * Play resends the current playlist and its current index (0 with no playlist). Prev and next
     * go to the service when it plays this playlist, and otherwise only move the local selection
     * and redraw the list. Shuffle toggles, and repeat cycles from OFF to ONE_TRACK to ALL_TRACKS
     * and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent;
            final int vid = v.getId();
            switch (vid) {
                case (R.id.play):
                    if (this.audioService != null) {
                        // The service gets this screen's playlist before every play, so pressing
                        // play switches the service over from any other playlist.
                        this.audioService.setPlaylist(playlist);
                        this.audioService.refresh();
                        intent = new Intent(this.audioService.getPlayAction(), null, this,
                                this.audioService.getClass());
                        int trackIndex = playlist != null? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null,
                                this, this.audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null,
                                this, this.audioService.getClass()));
                    }
                    break;
                case (R.id.prev):
                    if (isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this,
                                this.audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case (R.id.next):
                    if (isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this,
                                this.audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case (R.id.indicator_shuffle_box):
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case (R.id.indicator_repeat_box):
                    // With no playlist the current mode is taken as OFF, so the first press asks
                    // for ONE_TRACK.
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                        case ALL_TRACKS:
                            // Change to OFF
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * The menu item id carries the list row, and onCreateContextMenu adds items with info.position
     * as the id. The group id selects the action. For example, a long press on row 2 followed by
     * "track info" arrives as id 2, group 6, and requests info for playlist index 2 once
     * listOffset is added.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = true;
        final int i = menuItem.getItemId();
        if (i != -1) {
            Intent shareIntent;
            final int listPosition = listOffset + i;
            switch (menuItem.getGroupId()) {
                case 1:
                    // Each sound entry acts only while its enable flag is set, matching the flag
                    // checks used when the menu was built.
                    if (ringtoneEnabled) {
                        setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if(shareEnabled) {
                        shareIntent = null;
                        if (playlist != null) {
                            // Unlike createShareIntent, this path shares the long-pressed item
                            // rather than the track that is playing.
                            AudioItem item = playlist.getItem(listPosition);
                            if (item != null) {
                                String shareText = getNowPlayingText(item);
                                if (shareText.length() == 0) {
                                    // No playlist item, so use the theme name
                                    final String themeName = MenuHelper.getTitle(this, themeId);
                                    shareText = getString(R.string.listening_to, themeName);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listPosition);
                        if (item != null) {
                            item.getType().isLiveStream();
                            // The item is stored before showDialog(3), because onPrepareDialog for
                            // dialog 3 reads pendingTrackItem to choose and start the info lookup.
                            pendingTrackItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 14:
                    playTrack(listPosition);
                    break;
                case 15:
                    playTrack(listPosition);
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listPosition);
                        // Only downloadable items that are not live streams are fetched. The
                        // direct call's third argument differs between groups 12 and 11 in step
                        // with the AUTOPLAY extra on the intent path.
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listPosition);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }

                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service, and nothing happens without it.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(listPosition);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listPosition);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean cacheUpdated;
                        // An item counts as the current track only when the service plays this
                        // playlist and the row is the playlist's current index.
                        final boolean isCurrentTrack = playlist.matches(audioService
                                .getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (isCurrentTrack) {
                            // Reset the player
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            // The player is reset before the cache progress is zeroed, so the
                            // service does not keep playing from a position past the reset data.
                            audioService.resetPosition();
                            // Now update the status
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(listPosition), 0);
                            }
                            cacheUpdated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(listPosition), 0);
                            cacheUpdated = true;
                        } else {
                            cacheUpdated = false;
                        }
                        // The rows are redrawn only when some progress was actually reset.
                        if (cacheUpdated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        final boolean isCurrentTrack = playlist.matches(audioService
                                .getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        // Pause and stop from the context menu act only on the service's current
                        // track, and rows for other tracks are ignored.
                        if (isCurrentTrack) {

                            // Pause the player
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean isCurrentTrack = playlist.matches(audioService
                                .getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (isCurrentTrack) {
                            // Stop the player
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controls stub is inflated with View.NO_ID, so its views are found by their own ids,
        // such as track_title, play and pause.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controls.findViewById(R.id.track_title);
                if (title != null) {
                    // An unparsable colour throws IllegalArgumentException, and catching it leaves
                    // the title in its default colour.
                    try {
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Unparsable color, so just ignore it
                    }
                }
            }
        }

        // Prev, next and the shuffle and repeat indicators are not wired here. Only play, pause
        // and stop get this activity as click listener in onCreate.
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
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            final boolean show = false;

            final int useGrid = themeHelper.getResourceId(this, "button_grid");
            MenuHelper.setupActionBar(bar, show, useGrid);
            MenuHelper.applyTheme(this, bar, themeId);
        }
        final ListView list = getListView();
        // Long presses on the list create the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View pageFrosting = this.findViewById(R.id.background_frosting);
        if (pageFrosting != null) {
            pageFrosting.setBackgroundColor(0x7F333333);
        }
        boolean showTrackInfoPending = false;
        // These keys are the ones written by onSaveInstanceState. Restoring statusText puts the
        // last title back before any broadcast arrives.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                showTrackInfoPending = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingRestore = false;
        // When the manager is idle, an expandable playlist is requested from it, and a
        // non-expandable one is built synchronously from the four resource arrays and shown at
        // once.
        if (!Radio102547_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio102547_track_types, R.array.Radio102547_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // Playlist is not already loaded, so try it now
                long maxAgeSec = showingTrackInfo || showTrackInfoPending ? 0 :
                        86400000L;
                loadPlaylist(maxAgeSec);
            } else {
                playlist = new PlaylistExpander(this)
                    .setName("Radio102547/radio_playlist_476806_491009_102547")
                    .setTracks(this, R.array.Radio102547_track_files,
                                        R.array.Radio102547_track_titles,
                                        R.array.Radio102547_track_descriptions,
                                        R.array.Radio102547_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                refreshList(list);
            }
        } else {
            // The manager is already loading or expanding, so its broadcast will deliver the
            // playlist. Only a fresh start recomputes whether the playlist is expandable, because
            // a recreated activity has the value from its bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102547_track_types, R.array.Radio102547_track_files);
                refreshPending = playlistExpandable;
            }
            if (Radio102547_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display rotation at creation is kept in displayRotation.
            displayRotation = display.getRotation();
        }
    }
    /**
     * onCreate resets this to false, and refreshList clears it once it has run its restore.
     */
    boolean pendingRestore;
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id stores the raw list row (info.position), and onContextItemSelected adds
        // listOffset again. Rows outside the playlist get no entries.
        final int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, mirroring the refusal in setAsSound.
            if (ringtoneEnabled && isTelephonyAvailable()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 3: {
                dialog = new ProgressDialog(this);
                final ProgressDialog progress = (ProgressDialog) dialog;
                final String message = getString(R.string.getting_track_info);
                progress.setMessage(message);
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio102547CancelTaskOnCancelListener(this));
            }
            break;
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                final int layoutId = R.layout.audio_track_info;
                trackInfoView = factory.inflate(layoutId, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok,
                        new Radio102547FlagResetOnClickListener(this));
                builder.setOnCancelListener(new Radio102547FlagResetOnCancelListener(this));
                dialog = builder.create();
            }
            break;
            case 0: {
                dialog = DialogFactory.create(this);
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareFlag) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider= (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        // Cancels any info lookup and drops the service reference, so callbacks after destruction
        // find audioService null. Album art drawables are detached from the view.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService player = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row is mapped to a playlist index, and negative indices are ignored.
        int listPosition = position + listOffset;
        if (listPosition >= 0) {
            playTrack(listPosition);
        }
        super.onListItemClick(l, v, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expansion, so the refreshList run by the
                // PLAYLIST_EXPANDED receiver restores it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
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
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on every pause keeps the stored scroll position current for the next refreshList.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Stores the first visible row and its top offset in pixels under listIndex and listTop, the
     * keys that refreshList reads. When there is a playlist, its player state and current index
     * are stored as well, all in one synchronous commit.
     */
    private void saveListPosition() {
        // Save current position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional field (artist, album, year, shoutcast, description) shows or hides its
            // heading, divider and text together. An empty title falls back to the
            // track_has_no_title string rather than being hidden.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                View div1;
                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        final String textStr = getString(R.string.track_has_no_title);
                        text.setText(textStr);
                    } else {
                        text.setText(trackInfoTitle);
                    }
                }
                View div2 = trackInfoView.findViewById(R.id.artist_heading);
                div1 = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (div2 != null) {
                        div2.setVisibility(View.VISIBLE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (div2 != null) {
                        div2.setVisibility(View.GONE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                div2 = trackInfoView.findViewById(R.id.album_heading);
                div1 = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (div2 != null) {
                        div2.setVisibility(View.VISIBLE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (div2 != null) {
                        div2.setVisibility(View.GONE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                div2 = trackInfoView.findViewById(R.id.year_heading);
                div1 = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (div2 != null) {
                        div2.setVisibility(View.VISIBLE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (div2 != null) {
                        div2.setVisibility(View.GONE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                div2 = trackInfoView.findViewById(R.id.shoutcast_heading);
                div1 = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (div2 != null) {
                        div2.setVisibility(View.VISIBLE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (div2 != null) {
                        div2.setVisibility(View.GONE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                div2 = trackInfoView.findViewById(R.id.description_heading);
                div1 = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (div2 != null) {
                        div2.setVisibility(View.VISIBLE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted rather than run directly, so that it
                            // executes after the new description text has been laid out.
                            scrollView.post(new Radio102547ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (div2 != null) {
                        div2.setVisibility(View.GONE);
                    }
                    if (div1 != null) {
                        div1.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup that suits the item. Live streams get a remote query,
            // packaged assets get an asset-descriptor task, and any other item gets a file task.
            // The chosen task is kept in trackInfoTask so it can be cancelled.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingTrackItem = item;
                    Radio102547ItemInfoCallback infoCallback = new Radio102547ItemInfoCallback(this, item);
                    RemoteInfoTask infoTask = new RemoteInfoTask(infoCallback);
                    trackInfoTask = infoTask;
                    String[] params = { item.getUri() };
                    infoTask.execute(params);
                } else {
                    pendingTrackItem = item;
                    Radio102547TrackInfoCallback trackCallback = new Radio102547TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(trackCallback);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // Assets live under the playlist's folder. For example, folder
                                // "music" and URI "a.mp3" open "music/a.mp3".
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor[] params = { getAssets().openFd(fileName) };
                            assetTask.execute(params);
                        } catch (IOException ex) {
                            // If the asset cannot be opened, no task is left running. The failure
                            // is reported through a runnable posted to the handler instead of
                            // being handled inside dialog preparation.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio102547TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(trackCallback);
                        trackInfoTask = fileTask;
                        String[] params = { item.getUri() };
                        fileTask.execute(params);
                    }
                }
            } else {
                // With no pending item, an error runnable is posted in the same way.
                if (handler != null) {
                    handler.post(new Radio102547TrackInfoErrorRunnable(this));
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
        // Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
        // expansion, and a SAVED status triggers a reload of the file with a 24-hour maximum age.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102547_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // The saved scroll state is restored once, after the list exists, and then dropped so
            // later resumes do not jump back.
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
    public void onSaveInstanceState(Bundle savedState) {
        // The keys written here are exactly the ones onCreate and onRestoreInstanceState read
        // back. The dialog scroll offset is captured only while dialog 2 is showing.
        super.onSaveInstanceState(savedState);
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            savedState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedState.putBoolean("NeedRefreshAction", refreshPending);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }
    @Override
    protected void onStart() {
        // Binds to the audio service unless a bind is already done or pending, then registers the
        // three receivers. updatePlaybackUi runs only after that. Until the connection completes,
        // audioService may still be null, and then the update does nothing.
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            // Register a BroadcastReceiver to receive the Audio Service broadcasts
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102547$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            // Register a BroadcastReceiver to receive the SetRingtone broadcasts
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio102547$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Register a BroadcastReceiver to receive the PlaylistManager broadcasts
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102547$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlaybackUi();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Radio102547_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            // Unbind from already-bound service
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // Unregistering here balances each registration made in onStart, and nulling each field
        // lets onStart register again.
        if (audioServiceReceiver != null) {
            // Unregister BroadcastReceiver to receive the Audio Service broadcasts
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            // Unregister BroadcastReceiver to receive the SetRingtone broadcasts
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Reset the UI elements
        trackTitleText = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }


    /**
     * Null or empty messages are skipped. Otherwise the one shared toast has its text replaced and
     * is shown again.
     */
    private void showToast(final String msg) {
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


}
