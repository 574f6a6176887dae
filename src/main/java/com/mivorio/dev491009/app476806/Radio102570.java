/*
 * A list screen for a fixed radio playlist that drives and mirrors a separately running
 * AudioService. onCreate either builds the playlist directly from resource arrays or asks
 * Radio102570_PlaylistManager to load or expand a saved copy, whose results come back through the
 * playlist-manager receiver. onStart binds the audio service and registers three receivers; onStop
 * reverses that and, for an expandable playlist, saves it. Buttons, list taps and menus become
 * intents to the audio, cache, ringtone and playlist services, while service broadcasts flow back
 * through the receivers into the static helpers at the end, which expose private state to those
 * classes. The activity's playlist and the service's are kept in step by syncServicePlaylist and
 * by matches checks before most commands.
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

public class Radio102570 extends SherlockListActivity implements View.OnClickListener {
    private static boolean flagEnabled = true;

    /**
     * Used in onCreate to look up the action bar's "button_grid" resource id by name.
     */
    private static ThemeHelper resourceLookup = new ThemeHelper();

    /**
     * Checked for null before nearly every playback command; onDestroy clears it, so later
     * broadcasts and clicks fall into the null branches.
     */
    AudioService audioService;

    /**
     * -1 means not yet resolved; onCreate fills it once from MenuHelper, and onStart, sharing and
     * the menus reuse the value.
     */
    int themeId = -1;

    /**
     * Decided in onCreate from the track-type and file arrays and carried in the state bundle; it
     * decides whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable; // whether playlist needs saved/expanded

    private View trackInfoView;

    AudioCacheService audioCacheService;

    Playlist playlist;

    String statusText;

    /**
     * Added to every list position to get a playlist index; it is private and not assigned in this
     * class, so it stays 0 and positions equal playlist indices.
     */
    private int listOffset;

    /**
     * When true, the next refreshListAdapter may start track 0 automatically; onCreate sets it
     * false and refreshListAdapter clears it after checking.
     */
    boolean pendingSync;

    private TextView trackTitleView;

    /**
     * Holds list scroll state between onRestoreInstanceState and onResume, which applies it once
     * and clears it.
     */
    private Parcelable savedListState;

    TextView currentTimeView;

    SeekBar seekBar;

    /**
     * The three receivers are created and registered in onStart only while null and are
     * unregistered and nulled in onStop, so none is registered twice.
     */
    private Radio102570$AudioServiceReceiver audioReceiver;

    private Radio102570$SetRingtoneReceiver ringtoneReceiver;

    private Radio102570$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private AsyncTask<?, ?, ?> loadTask;

    /**
     * True while the track-info dialog is up; saved in the bundle so a recreated activity reopens
     * the info flow with a fresh playlist load.
     */
    boolean showingTrackInfo;

    /**
     * Track metadata shown by dialog 2; each empty or null field hides its section there, and all
     * are kept across recreation via the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState while it is
     * showing.
     */
    int trackInfoScrollY;

    /**
     * The running metadata lookup started for dialog 3; onDestroy cancels it so it cannot report
     * to a destroyed activity.
     */
    TrackInfoTask trackInfoTask;

    PlaylistLoader pendingTask;

    /**
     * Set true when a configuration-change instance is retained and reset in onPause.
     */
    private boolean retainingConfig;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    PlayerType streamType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast so rapid messages replace each other instead of queuing up.
     */
    private Toast toast = null;

    /**
     * serviceBound and bindRequested together stop onStart and playTrack from calling bindService
     * again while a bind is already in place or pending; onStop resets both after unbinding.
     */
    boolean serviceBound = false;

    private boolean bindRequested = false;

    /**
     * These menu flags are private constants here: ringtone, notification and alarm are off and
     * share is on, so the context menu offers only track info and share, and the action-bar share
     * provider is removed.
     */
    private boolean ringtoneMenuEnabled = false;

    private boolean notificationMenuEnabled = false;

    private boolean alarmMenuEnabled = false;

    private boolean shareMenuEnabled = true;

    private boolean shareProviderEnabled = false;

    boolean queryingTrackInfo = false;

    /**
     * Remembers a request to show refresh progress made before the refresh menu item exists;
     * onCreateOptionsMenu replays it.
     */
    private boolean progressActionPending;

    /**
     * Only set when the options menu keeps its refresh item; null otherwise, which
     * showRefreshProgress treats as "not yet available".
     */
    private MenuItem refreshMenuItem;

    /**
     * Controls whether the refresh item stays in the options menu; true whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * The item whose info dialog 3 is fetching; it must be set before showDialog(3) because
     * onPrepareDialog reads it to pick the lookup task.
     */
    AudioItem pendingTrackItem;

    private ImageView albumArtView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    boolean blinkVisible;

    /**
     * Created with the activity, so it posts onto the UI thread; used to report track-info
     * failures from onPrepareDialog.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Cached in onCreate from the default display.
     */
    private int displayRotation = -1;

    /**
     * The connection used for every bindService and unbindService call on the audio service.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection7(this);

    private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection11(this);

    /**
     * Driven by startBlinking and stopBlinking to blink the time text while playback is paused.
     */
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable6(this));

    /**
     * Posted on the time view one second after updateNowPlayingUi finds the service playing.
     */
    Runnable timeTickRunnable = new PlaybackProgressRunnable570(this);

    /**
     * A device with no TelephonyManager counts as having telephony; only an explicit
     * PHONE_TYPE_NONE reports false, which blocks setting ringtones.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telManager == null) || (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /** Build text for status bar and lock screen. **/
    private String buildNowPlayingText(AudioItem item) {
        // With a title, metadata is appended in brackets in album, artist, year order, e.g. title
        // "Song", album "A", no artist, year "Y" gives "Song (A, Y)"; with no title the URI is
        // used, or "" if there is none. The result is always passed through the listening_to
        // template.
        String baseText = "";
        if (item != null) {
            baseText = item.getTitle();
            if ((baseText != null) && (baseText.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));
                if (haveAlbum || haveArtist || haveYear) {
                    baseText += " (";
                    boolean prependSymbol = false;
                    if (haveAlbum) {
                        baseText += album;
                        prependSymbol = true;
                        if (haveArtist) {
                            baseText += String.format(", %s", artist);
                        }
                        if (haveYear) {
                            baseText += String.format(", %s", year);
                        }
                    }
                    else if (haveArtist) {
                        baseText += artist;
                        prependSymbol = true;
                        if (haveYear) {
                            baseText += String.format(", %s", year);
                        }
                    }
                    else if (haveYear) {
                        baseText += year;
                        prependSymbol = true;
                    }
                    if (prependSymbol)
                        baseText += ")";
                }
                // The URI goes after the closing bracket, separated by a space, only for items
                // that ask for it.
                if (item.showsUri())
                    baseText += " " + item.getUri();
            }
            else {
                String url = item.getUri();
                if ((url != null) && (url.length() > 0))
                    baseText = item.getUri();
                else
                    baseText = "";
            }
        }
        return getString(R.string.listening_to, baseText);
    }

    /**
     * False whenever either side is missing; otherwise defers to Playlist.matches against the
     * service's current playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = false;
        if ((audioService != null) && (playlist != null))
            playingThisPlaylist = playlist.matches(audioService.getPlaylist());
        return playingThisPlaylist;
    }

    /**
     * Returns the shuffle mode used for the playlist.
     *
     * @return The shuffle mode used for the playlist.
     */
    final PlaylistMode getPlaylistMode() {
        // Precedence is the activity's playlist, then the service's mode, then SEQUENTIAL when
        // neither exists.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and that row's pixel offset from the top so refreshListAdapter
     * can restore the scroll with setSelectionFromTop, plus the playlist's player state and
     * current index, in this activity's private preferences.
     */
    private void savePlaybackPosition() {
        // remember the scroll position of the list so that it
        // can be restored if the user switches back to it
        int firstIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child views, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(android.content.Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * The view is looked up lazily and cached; if the layout has no time view the call does
     * nothing.
     */
    private void setCurrentTime(String formattedTime) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(formattedTime);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream and, for ringtones only, telephony exists; only then
     * does SetRingtoneService get the item, folder and type. ringtoneType must be one of the three
     * RingtoneManager types, since getTypeLabel throws for any other.
     */
    private void setAsSound(int position, int ringtoneType) {
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    // live streams can't be used as sounds
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(Radio102570.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio102570.this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // run service to set ringtone
                        Intent serviceIntent = new Intent(Radio102570.this,
                                SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(serviceIntent);
                    }
                }
                else {
                    Toast.makeText(Radio102570.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Radio102570.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(Radio102570.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     * @param maxAgeMillis Allow a preexisting playlist if it was created less than this many
     *                     milliseconds before now.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The result is handled by the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches of the
        // playlist-manager receiver; onCreate passes 0 as the age while track info is pending and
        // a day otherwise.
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.LOAD",
                null, this, Radio102570_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102570_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards swaps the playlist into it, restores the
     * scroll saved by savePlaybackPosition, and if pendingSync is set starts track 0 when the
     * service is idle or stopped on another playlist. A null list makes the whole call a no-op.
     */
    private void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102570));
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // resume selected track, if any
            SharedPreferences preferences = getPreferences(android.content.Context.MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // The restore uses getListView rather than the argument; with no saved values it
                // scrolls to row 0 at offset 0.
                getListView().setSelectionFromTop(listIndex, top);
            }

            if (pendingSync && (playlist != null) && (audioService != null)) {
                boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isStopped() && !playlistIsActive)) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the automatic start is tried at most
                // once per request.
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlists so each stays
     * consistent, then persists it as PLAYLIST_MODE; a null or empty message skips the toast,
     * which is how the options menu calls it.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String successMessage) {
        if (playlist != null)
            playlist.setPlaylistMode(playlistMode);
        Playlist activePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (activePlaylist != null)
            activePlaylist.setPlaylistMode(playlistMode);
        // save for later
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if ((successMessage != null) && (successMessage.length() > 0))
            showToast(successMessage);
    }

    /**
     * Like setPlaylistMode but the service is given the mode directly; persisted as REPEAT_MODE in
     * the same preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String successMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        // save for later
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((successMessage != null) && (successMessage.length() > 0))
            showToast(successMessage);
    }

    /**
     * Empty or null messages are ignored; the single Toast is created on first use and its text
     * replaced on each call.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(Radio102570.this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing and the service holds this
     * playlist, so playback of another playlist still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPauseButton)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPauseButton)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands this playlist to the service and starts it at the current index (0 without a
     * playlist); pause and stop send intents; prev and next either command the service or, when it
     * is not playing this playlist, only move the local index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
            }
            else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
            }
            else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    // Moving locally changes only which row is current; nothing plays until play
                    // is pressed.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes; anything other than SEQUENTIAL, including
                // SHUFFLE, turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the mode
                // counts as OFF, so the first tap selects ONE_TRACK.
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
     * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the metadata lookup chosen by
     * item type: RemoteInfoTask for live streams, AssetInfoTask for bundled assets, FileInfoTask
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // set track title and description
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                        title.setText(trackInfoTitle);
                    else
                        title.setText(getString(R.string.track_has_no_title));
                }
                //
                // artist
                //
                View admin = trackInfoView.findViewById(R.id.artist_heading);
                View separator = trackInfoView.findViewById(R.id.artist_line);
                TextView body = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (admin != null)
                        admin.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (body != null) {
                        body.setText(trackInfoArtist);
                        body.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (admin != null)
                        admin.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (body != null)
                        body.setVisibility(View.GONE);
                }
                //
                // album
                //
                admin = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                body = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (admin != null)
                        admin.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (body != null) {
                        body.setText(trackInfoAlbum);
                        body.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (admin != null)
                        admin.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (body != null)
                        body.setVisibility(View.GONE);
                }
                //
                // year
                //
                admin = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                body = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (admin != null)
                        admin.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (body != null) {
                        body.setText(trackInfoYear);
                        body.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (admin != null)
                        admin.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (body != null)
                        body.setVisibility(View.GONE);
                }
                //
                // shoutcast data
                //
                admin = trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(R.id.shoutcast_line);
                body = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (admin != null)
                        admin.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (body != null) {
                        body.setText(trackInfoShoutcast);
                        body.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (admin != null)
                        admin.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (body != null)
                        body.setVisibility(View.GONE);
                }
                //
                // description
                //
                admin = trackInfoView.findViewById(R.id.description_heading);
                separator = trackInfoView.findViewById(R.id.description_line);
                body = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (admin != null)
                        admin.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (body != null) {
                        body.setText(trackInfoDescription);
                        body.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Deferred with post so it runs on the UI thread after this method
                            // returns and the new description text has been laid out.
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                        }
                    }
                }
                else {
                    if (admin != null)
                        admin.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (body != null)
                        body.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // With no pending item there is nothing to look up, and the else branch posts an error
            // toast instead.
            AudioItem item = pendingTrackItem;
            if (item != null) {

                if (item.getType().isLiveStream()) {
                    pendingTrackItem = item;
                    ShowMetadataCallback callback = new ShowMetadataCallback(
                            Radio102570.this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                }
                else {
                    pendingTrackItem = item;
                    ShowTrackInfoListenerAlt callback = new ShowTrackInfoListenerAlt(
                            Radio102570.this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String startFilename = item.getUri();
                            // Asset paths are built as folder plus "/" plus URI, e.g. folder
                            // "sounds" and URI "a.mp3" give "sounds/a.mp3"; a null or empty folder
                            // leaves the URI unchanged.
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            if ((audioFolder != null) && !audioFolder.equals(""))
                                startFilename = audioFolder + "/" + startFilename;
                            AssetFileDescriptor requestFd = getAssets().openFd(startFilename);
                            task.execute(requestFd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // so no stale lookup remains, and a reset is posted to the main
                            // thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ResetTrackInfoRunnableAlt(Radio102570.this, item));
                            }
                        }
                    }
                    else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorToastRunnableAlt(Radio102570.this));
                }
            }
        }
    }

    /**
     * Id 0 comes from DialogFactory, 3 is an indeterminate progress dialog whose cancel listener
     * stops the lookup, and 2 is the track-info dialog whose OK and cancel listeners reset the
     * showing flag; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerAlt(this));
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListenerAlt(this))
                        .setOnCancelListener(new ResetFlagOnCancelListenerAlt(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Inflates the controls, wires the buttons and theme, restores saved state, then obtains
        // the playlist: waits if the manager is busy, loads or expands through the manager if
        // expandable, or builds it directly from resource arrays.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        boolean needLoadTrackInfo = false;

        TextView textView = null;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                View topLevel = v;
                textView = (TextView) topLevel.findViewById(R.id.track_title);
                if (textView != null) {
                    // A rejected color string throws IllegalArgumentException, which is swallowed
                    // so the title keeps its default color.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch(IllegalArgumentException ex) {
                    }

                }
            }
        }
        //
        // playback controls
        //
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme id is resolved only once, so a value already set is reused.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId((Context) this);
        }

        // set action bar background
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            MenuHelper.setupActionBar(bar, false, resourceLookup.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, bar, themeId);
        }

        final ListView list = getListView();
        registerForContextMenu(list);
        final View backgroundFrostingLayout = findViewById(R.id.background_frosting);
        if (backgroundFrostingLayout != null)
            backgroundFrostingLayout.setBackgroundColor(0x7f333333);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup or open info dialog means track info must be restored, which forces
            // a fresh playlist load below.
            if ((pendingTrackItem != null) || showingTrackInfo)
                needLoadTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            statusText = savedInstanceState.getString("StatusText");
            // Restoring statusText into the title also caches the title view for later updates.
            if (statusText != null)
                setTrackTitle(statusText);
        }

        pendingSync = false;

        // While the manager is already loading or expanding, no second request is sent; the
        // running one reports through the receiver.
        boolean playlistManagerBusy = Radio102570_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistManagerBusy) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102570_track_types,
                    R.array.Radio102570_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // attempt to load playlist if younger than 24 hrs old
                long maxAgeMillis = 86400000L; // 24 hrs in ms
                // An age of 0 is requested when track info has to be restored, instead of the
                // one-day limit.
                if (showingTrackInfo || needLoadTrackInfo)
                    maxAgeMillis = 0;
                loadPlaylist(maxAgeMillis);
            }
            else {
                // Non-expandable playlists are built synchronously from the four resource arrays
                // and shown at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setName("Radio102570/radio_playlist_476806_491009_102570")
                        .setTracks(this,
                                R.array.Radio102570_track_files,
                                R.array.Radio102570_track_titles,
                                R.array.Radio102570_track_descriptions,
                                R.array.Radio102570_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(Radio102570.this.getClass().getName())
                        .build();
                refreshListAdapter(list);
            }
        }
        else {
            // Only a first creation recomputes these; after recreation the bundle already supplied
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102570_track_types,
                        R.array.Radio102570_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Progress is shown only for expansion; the expanded or ERROR_EXPANDING broadcast
            // hides it again.
            if (Radio102570_PlaylistManager.isExpanding(this)) { // wait for expansion
                showRefreshProgress();
            }
        }

        // allow volume buttons to control audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        // cache display rotation type
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Cancels any running track-info lookup and drops the service, pending item and album-art
     * image so nothing outlives the activity.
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
        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Persists the scroll position and current track so refreshListAdapter can restore them later.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * Only expandable playlists are refreshed on return: EXPANDED triggers another expansion and
     * SAVED a load of a copy younger than one day; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio102570_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L; // 24 hrs in ms
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * Marks that this instance is being recreated for a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The list state is only stashed here; onResume applies it once the list has been set up
     * again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * The keys written here must match those onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The dialog's current scroll offset replaces the stored field before saving.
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActionPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, registers the three receivers once each, and refreshes the
     * now-playing display, which does nothing until the service connection has set audioService.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // connect to service
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            // Each filter also requires CATEGORY_DEFAULT.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio102570$AudioServiceReceiver(Radio102570.this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, intentFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102570$SetRingtoneReceiver(Radio102570.this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102570$PlaylistManagerReceiver(Radio102570.this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // update UI
        updateNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds, unregisters all receivers and clears cached views so they are looked up
     * again on the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // save if not already saving or expanding
            if (!Radio102570_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) { 
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing trackTitleView makes the next updateNowPlayingUi set the title again, since it
        // only writes the title while this reference is null.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Each entry's item id is the list position and its group selects the action;
     * onContextItemSelected adds listOffset back to reach the playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, // track info
                        info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled) {
                // A ringtone entry is offered only where telephony exists.
                if (isTelephonyAvailable())
                    menu.add(1, // ringtone
                            info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled)
                menu.add(2, // notification sound
                        info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmMenuEnabled)
                menu.add(3, // alarm sound
                        info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareMenuEnabled)
                menu.add(4, // share
                        info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Any item id other than -1 counts as handled in the known groups, even when the action did
     * nothing; unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem;
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1)
            handled = true;
        else return super.onContextItemSelected(item);

        switch (item.getGroupId()) {

            case 1: // ringtone
                if (ringtoneMenuEnabled) {
                    setAsSound(itemId + listOffset, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // notification sound
                if (notificationMenuEnabled) {
                    setAsSound(itemId + listOffset, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // alarm sound
                if (alarmMenuEnabled) {
                    setAsSound(itemId + listOffset, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 6: // track info
                if (playlist != null) {
                    audioItem = playlist.getItem(itemId + listOffset);
                    if (audioItem != null) {
                        // pendingTrackItem is set before showDialog(3) because onPrepareDialog
                        // reads it to choose the metadata task.
                        audioItem.getType().isLiveStream();
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 4: // share
                if (shareMenuEnabled) {
                    Intent sendIntent = null;
                    String nowPlayingText = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId + listOffset);
                        if (audioItem != null) {
                            nowPlayingText = buildNowPlayingText(audioItem);
                            // An empty result falls back to the listening_to text built from the
                            // app's title.
                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to,
                                        MenuHelper.getTitle(this, themeId));
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(Radio102570.this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Radio102570.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;

            case 11: // download, then play
                if (playlist != null) {
                    audioItem = playlist.getItem(itemId + listOffset);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable()) {
                            if (!audioItem.getType().isLiveStream()) { // live streams can't be downloaded
                                // A bound cache service downloads directly; otherwise a DOWNLOAD
                                // intent starts it, here with AUTOPLAY true so the track plays
                                // once fetched.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;

            case 14: // play
                playTrack(itemId + listOffset);
                break;

            case 15: // play now
                playTrack(itemId + listOffset);
                break;

            case 18: // clear cached track
                if (audioService != null && playlist != null) {
                    boolean trackChanged = false;
                    // Only the current track of the playlist the service is playing needs the
                    // service reset: auto-resume is disabled and the position zeroed before the
                    // cached progress is set to 0.
                    boolean currentTrack = (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId + listOffset));
                    if (currentTrack) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        trackChanged = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(itemId + listOffset), 0);
                        }
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(itemId + listOffset), 0);
                        trackChanged = true;
                    }

                    // Rows are redrawn only if something changed, so progress indicators update at
                    // once.
                    if (trackChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 17: // stop
                if (audioService != null && playlist != null) {
                    // Stop and pause act only when the chosen row is the service's current track
                    // of this playlist; any other row is ignored.
                    boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId + listOffset);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(),
                                null, Radio102570.this, audioService.getClass()));
                    }
                }
                break;

            case 16: // pause
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId + listOffset);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(),
                                null, Radio102570.this, audioService.getClass()));
                    }
                }
                break;

            case 12: // download
                if (playlist != null) {
                    audioItem = playlist.getItem(itemId + listOffset);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable()) {
                            if (!audioItem.getType().isLiveStream()) { // live streams can't be downloaded
                                if (audioCacheService != null) {
                                    // Same as the download-then-play case but with autoplay false.
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;

            case 19: // delete
                if (playlist != null) {
                    audioItem = playlist.getItem(itemId + listOffset);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // A bound cache service deletes the cached file directly; otherwise a
                            // DELETE intent is sent.
                            audioCacheService.deleteCached(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            case 13: // cancel download
                // Cancelling needs the bound cache service; without it the request is dropped.
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(itemId + listOffset);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Any row at or above index 0 starts playback from that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int listIndex = listOffset + position;

        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Plays the indicated track.
     *
     * @param fromIndex
     *            Index of item in the playlist.
     */
    private void playTrack(int fromIndex) {
        // Sets the playlist's current index, then reads the item through the list adapter, so the
        // adapter must already be set. The service receives the playlist with auto-resume off and
        // a play intent for the index; an unbound service is then bound with the same intent, a
        // bound one just refreshes the UI.
        if (playlist != null) {
            playlist.setCurrentIndex(fromIndex);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(fromIndex);
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", fromIndex);
            startService(intent);

            // force title to be redrawn so that new song is displayed
            trackTitleView = null;

            // bind to service
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch(type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * statusText is stored even when no title view exists, so it survives recreation and the
     * receivers can compare against it.
     */
    private void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(statusText);
    }

    /**
     * Builds the playlist header without tracks, publishes it as the manager's current playlist
     * and sends EXPAND with the resource array ids and a save-after flag; the PLAYLIST_EXPANDED
     * branch later adopts the result. If building fails, a toast is shown and the list is redrawn
     * with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio102570_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander
                .setName("Radio102570/radio_playlist_476806_491009_102570")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(Radio102570.this.getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Radio102570_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102570_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102570_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102570_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102570_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102570_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // show progress indicator until done
            showRefreshProgress();
        }
        else {
            Toast.makeText(Radio102570.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The playlist is published as the manager's current playlist before the SAVE intent is sent,
     * so the request has it when it runs.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.SAVE",
                null, this, Radio102570_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102570_playlist.json");
        // hand the playlist to the manager
        Radio102570_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The refresh item is kept only when needRefreshAction is set, and a progress request made
     * before the menu existed is replayed now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu specific to this activity
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            // remove share menu item
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
             refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending)
                showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Prefers the service's now-playing text, unless it is empty or the no-track placeholder, plus
     * the stream URI when the item shows it; e.g. text "X" with URI "u" gives the listening_to
     * text for "X" then " u". Without a current service track it uses the playlist's current item,
     * and with nothing at all it falls back to the app title.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, nowPlaying);
            // add URL if it is a stream
            AudioItem streamItem = audioService.getCurrentItem();
            if (streamItem != null && streamItem.showsUri()) {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += streamItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * Before the options menu exists the request is only remembered in progressActionPending.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        }
        else
            progressActionPending = true;
    }

    /**
     * Clears the pending flag as well, so a later menu creation does not show progress again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    /**
     * Does nothing unless the service holds this playlist; it then sets the title only when the
     * title view is not yet cached, shows the position or "0:00", schedules the one-second tick
     * while playing, and updates the play/pause buttons.
     */
    final void updateNowPlayingUi() {
        if (audioService != null) {
            boolean currentPlaylist = isPlayingThisPlaylist();
            if (currentPlaylist) {

                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    // update indicator based on current track position
                    int position = audioService.getPosition();
                    // A position of -1 means none is known and is shown as "0:00".
                    if (position != -1)
                        setCurrentTime(TimeFormatter.format(position));
                    else
                        setCurrentTime("0:00");
                    // start timer to update progress bar and time text
                    if (audioService.isPlaying()
                            && (currentTimeView != null))
                        currentTimeView.postDelayed(timeTickRunnable, 1000);
                }
                else {
                    setCurrentTime("0:00");
                }

                // update play/pause buttons
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Items this method leaves unhandled go to MenuHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh:
                // The scroll is saved first so the list returns to the same place after expansion
                // redraws it.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(),
                            null, Radio102570.this, audioService.getClass()));
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle cases leave handled false, so the item still goes on to MenuHelper and
            // the superclass after the mode is set.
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

            // This item always shows the no-current-track toast and counts as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled)
            handled = MenuHelper.handleMenuItem(this, item);

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    //
    // helpers used by the receivers and callbacks
    //

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Static helpers below let the receivers and callbacks, which are separate classes, reach this
     * activity's private members.
     */
    static void refreshList(Radio102570 activity, ListView list) {
        activity.refreshListAdapter(list);
    }

    static boolean isAlbumArtShown() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for it
     * exists.
     */
    static boolean isCached(Radio102570 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /** Hands the new playlist to the audio service, keeping its current track if possible. */
    static void syncServicePlaylist(Radio102570 activity, Playlist newPlaylist) {
        // With no service or no new playlist nothing happens. If the service holds a different
        // object that does not match, it returns without touching the service. Otherwise the
        // current index is kept when the service's index still points at its current item, or
        // found again by identity and then URI, e.g. item at index 2 stays 2 and an item moved to
        // 5 is found at 5. The service's state is copied and the playlist handed over.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.checkState();
                if (audioPlaylist != newPlaylist) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = audioPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem previousItem = activity.audioService.getCurrentItem();
                        if (previousItem != null) {
                            index = newPlaylist.indexOf(previousItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(previousItem.getUri());
                            }
                        }
                        else {
                            // With no current item the index becomes -1, which isValidIndex
                            // rejects, so the new playlist keeps its own index.
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        // sync playlist indexes
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // sync playback state
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Thin wrapper so the receivers can reach the private updatePlayPauseButtons.
     */
    static void showPlaying(Radio102570 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean isTimeShown() {
        return true;
    }

    static boolean isTitleShown() {
        return true;
    }

    /**
     * These clear* helpers reset one activity field and return the reset value so callers can
     * assign it in the same expression.
     */
    static AudioItem clearPendingTrackItem(Radio102570 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScroll(Radio102570 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio102570 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    static void showTrackTitle(Radio102570 activity, String text) {
        activity.setTrackTitle(text);
    }

    static void showCurrentTime(Radio102570 activity, String formattedTime) {
        activity.setCurrentTime(formattedTime);
    }

    /**
     * Both the timer and the time view must exist; the time text is forced visible after stopping
     * so it is not left hidden by a blink.
     */
    static void stopBlinking(Radio102570 activity) {
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up lazily here, the only place in this class that assigns it after
     * onStop clears it; the time text is reset to "0:00" even without one.
     */
    static void resetProgress(Radio102570 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Started by the receivers when playback is paused; stopBlinking undoes it.
     */
    static void startBlinking(Radio102570 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * Starts playback from the first playlist entry through the normal playTrack path.
     */
    static void playFirstTrack(Radio102570 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingSync(Radio102570 activity) {
        activity.pendingSync = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Radio102570 activity) {
        activity.pendingTask = null;
        return null;
    }

}
