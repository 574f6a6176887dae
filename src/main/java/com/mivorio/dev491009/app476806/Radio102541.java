/*
 * Lists the tracks named by this screen's resource arrays and plays them through the bound audio
 * service, mostly by sending it action intents. The playlist is built straight from the resource
 * arrays or, when they need expanding, loaded or expanded by the playlist manager service, whose
 * results return through the manager receiver. The audio service's state and position broadcasts
 * return through the service receiver. Both receivers write this activity's package-visible fields
 * and call its helpers, so playlist, audioService, the cached views, statusText and progressTicker
 * are shared state. onStart binds the service and registers the receivers; onStop saves, unbinds,
 * unregisters and drops cached views, which the helpers look up again when needed.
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

/**
 * Displays a list of audio items that can all be queued for play or installed as ringtones.
 */
@SuppressWarnings({"ClassNamingConvention"})
public class Radio102541 extends SherlockListActivity implements View.OnClickListener
{

    // Dialog ID of the track info view, which onCreateDialog inflates and onPrepareDialog fills.
    // ID 3 is the progress dialog whose preparation starts the info lookup, and ID 0 comes from
    // DialogFactory.
    private static final int DIALOG_TRACK_INFO = 2;

    // Package-visible so the receivers can reach the service. onDestroy sets it to null, and most
    // uses test it directly or through isPlayingThisPlaylist.
    AudioService audioService;
    private ServiceConnection audioServiceConnection;
    private Radio102541$AudioServiceReceiver audioServiceReceiver;
    // -1 means the theme is not resolved yet; onCreate fills it from MenuHelper.getThemeId only
    // while it is still -1.
    int actionBarStyle = -1;
    // onStart reloads this from the stored default play mode each time the activity becomes
    // visible.
    PlayerType playerType = PlayerType.STREAM;
    // Only the constructor assigns these menu flags, and it enables only shareMenuEnabled. So of
    // the ringtone, notification, alarm and share context entries, only share is ever added, and
    // the share action provider branch is never taken.
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareActionEnabled;
    boolean blinkVisible;
    // Track details shown by onPrepareDialog. They go through the saved instance state so the
    // dialog can be rebuilt after recreation, and a null or empty value hides that section of the
    // dialog.
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    // When this is null, cache download and delete requests are sent as intents to
    // AudioCacheService, and cancel is skipped.
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private ServiceConnection cacheServiceConnection;
    private Radio102541$SetRingtoneReceiver setRingtoneReceiver;
    private Radio102541$PlaylistManagerReceiver playlistManagerReceiver;
    // Created on the thread that constructs the activity. Runnables posted to it run after the
    // current callback, such as onPrepareDialog, has returned.
    private final Handler uiHandler = new Handler();
    Playlist playlist;
    // Added to a list row position to get a playlist index. Nothing in this class assigns it, so
    // it stays 0 and rows map one to one onto playlist indexes.
    private int listOffset;
    // -1 until onCreate reads the display rotation.
    private int displayRotation = -1;
    // playTrack reads serviceConnected to choose between binding and just refreshing progress.
    // binding is set whenever bindService is called, and onStart binds only when neither flag is
    // set. onStop resets both after unbinding.
    boolean serviceConnected = false;
    private boolean binding = false;
    boolean showingTrackInfo;
    private static ThemeHelper themeHelper;

    // Vertical scroll of the track info dialog. It is saved with the instance state only while the
    // dialog is showing.
    int scrollPosition;
    TrackInfoTask trackInfoTask;
    // The item whose details dialog 3 is fetching. It is saved in the instance state, so a
    // recreated activity reopens the lookup; error paths null it so it is not saved again.
    AudioItem pendingTrackItem;
    PlaylistLoader pendingLoad;
    private Parcelable listState;
    private AsyncTask<Object, Object, Object> audioLoadTask;
    private static boolean defaultEnabled;
    private boolean retainingInstance;
    // Started only when playback is paused and stopped by the other playback states. Its listener
    // receives this activity.
    ProgressTicker progressTicker;
    // updateProgress posts this on the time text view one second later while the service is
    // playing.
    Runnable progressUpdater;
    // The refresh menu item, or null before onCreateOptionsMenu runs or when the refresh action is
    // removed. progressWhenReady records a progress request made while it was null, so the menu
    // can show progress once it exists.
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    // The text last passed to setTrackTitle, kept even when the view is missing. The receivers
    // compare it with the no-track string, and it is saved with the instance state.
    String statusText;

    private Toast toast;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView frostingView;
    TextView timeCurrentText;
    SeekBar seekBar;
    private TextView trackTitleText;
    // When set, refreshList may start track 0 once and then clears it; onCreate starts it as
    // false.
    boolean restorePending;

    // Keys under which onSaveInstanceState stores track info, list and menu progress state;
    // onCreate and onRestoreInstanceState read them back.
    private static final String PENDING_TRACK_INFO_TAG = "GettingTrackInfo";
    private static final String LIST_STATE_TAG = "listState";
    private static final String TRACK_INFO_SHOWING_TAG = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_TAG = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_TAG = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_TAG = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_TAG = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_TAG = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_TAG = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT_TAG = "StatusText";
    private static final String START_PROGRESS_TAG = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_TAG = "NeedRefreshAction";
    private static final String EXPANDABLE_TAG = "PlaylistIsExpandable";

    // themeHelper is shared by every instance of this activity and supplies the action bar's
    // "button_grid" resource.
    static
    {
        defaultEnabled = true;
        themeHelper = new ThemeHelper();
    }

    // Service connections, the ticker and the progress runnable exist before onCreate, so
    // lifecycle calls can use them. Views start null and are looked up on demand.
    public Radio102541()
    {
        trackTitleText = null;
        seekBar = null;
        toast = null;
        audioServiceConnection = new Radio102541AudioServiceConnection(this);
        cacheServiceConnection = new Radio102541CacheServiceConnection(this);
        progressTicker = new ProgressTicker(new Radio102541TickListener(this));
        progressUpdater = new Radio102541ProgressRunnable(this);
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        shareActionEnabled = false;
        blinkVisible = false;
    }

    // Maps the three RingtoneManager types to their display names for toasts. Any other value
    // throws IllegalArgumentException; setAsSound's callers pass only these three constants.
    private String ringtoneTypeName(int ringtoneType)
    {
        String result;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE: // 1
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION: // 2
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM: // 4
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    // Builds "listening to" text for an item, with its details in parentheses. For example, title
    // "Song", artist "A" and year "1999" give "Song (A, 1999)". Title "Song", no artist, album "B"
    // and year "2001" give "Song (B, 2001)".
    private String formatTrackLabel(AudioItem audioItem)
    {
        String label = "";

        if (audioItem != null)
        {
            label = audioItem.getTitle();

            // A title is required before artist, album, year or URI are appended. An untitled item
            // falls back to its bare URI.
            if ((label != null) && (label.length() > 0))
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if ((hasArtist) || (hasAlbum) || (hasYear))
                {
                    label += " (";

                    if (hasArtist)
                    {
                        label += artist;

                        if (hasAlbum)
                        {
                            label += ", " + album;
                        }

                        if (hasYear)
                        {
                            label += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        label += album;

                        if (hasYear)
                        {
                            label += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        label += year;
                    }

                    label += ")";
                }

                // Items flagged to show their URI get it appended after a space, for example "Song
                // (A) uri".
                if (audioItem.showsUri())
                {
                    if (label.length() > 0)
                    {
                        label += " ";
                    }
                    label += audioItem.getUri();
                }
            }
            else
            {
                final String title = audioItem.getUri();
                if ((title != null) && (title.length() > 0))
                {
                    label = audioItem.getUri();
                }
                else
                {
                    label = "";
                }
            }
        }

        // Even a null item or an empty label passes through the listening_to format, so the result
        // is the format text with an empty argument rather than an empty string.
        label = getString(R.string.listening_to, label);

        return label;
    }

    // Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
    // item is not a live stream, and a cellular radio exists for the ringtone type. The first
    // failed check shows a toast and stops. Notification and alarm sounds skip the radio check.
    private void setAsSound(int which, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                // An invalid index leaves audioItem null, which reports that the selected item
                // could not be read.
                if (playlist.isValidIndex(which))
                {
                    audioItem = playlist.getItem(which);
                }

                if (audioItem != null)
                {
                    if (audioItem.getType().isLiveStream())
                    {
                        String soundType = ringtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundType), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // SetRingtoneService receives the item, the playlist folder and the sound
                        // type; its result broadcasts reach SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String soundType = ringtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundType), Toast.LENGTH_LONG).show();
        }
    }

    // Asks the playlist manager to load the saved JSON copy no older than expires milliseconds.
    // onCreate passes 0 while a dialog is being restored and 86,400,000 (24 × 60 × 60 × 1000, one
    // day) otherwise. The manager receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
    // answer.
    private void requestPlaylistLoad(long expires)
    {
        String fileName = "Radio102541_playlist.json";
        Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.LOAD", null,
                this, Radio102541_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
        loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", expires);
        startService(loadIntent);
    }

    // Creates the adapter on the first call and afterwards swaps in the current playlist, so the
    // existing adapter keeps its list binding. A null ListView makes the call do nothing.
    void refreshList(ListView l)
    {
        if (l != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102541);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Mode 0 is MODE_PRIVATE, so this reads the activity preferences that
            // savePlaybackState writes. Each call jumps back to the saved row and offset.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null)
            {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // With a pending restore, track 0 is started if the service is idle, or paused on a
            // different playlist. The flag is cleared either way, so this happens at most once per
            // pending restore.
            if ((restorePending) && (playlist != null) && (audioService != null))
            {
                boolean isCurrent = playlist.matches(audioService.getPlaylist());
                if ((audioService.isIdle()) || ((audioService.isPaused()) && (!isCurrent)))
                {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    // Applies the mode to the activity's playlist and to the service's playlist, which can be a
    // different object. It then stores the mode's name under PLAYLIST_MODE in the shared
    // preferences file that setRepeatMode also writes. A null or empty message shows no toast.
    private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist svcPlaylist = null;
        if (audioService != null)
        {
            svcPlaylist = audioService.getPlaylist();
        }

        if (svcPlaylist != null)
        {
            svcPlaylist.setPlaylistMode(playlistMode);
        }

        final String SHARED_PREFS_NAME = "com.mivorio.dev491009.app476806.AudioActivity";
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    // Reuses one Toast, so repeated taps replace its text instead of queueing several toasts. Null
    // or empty messages are ignored.
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Same order as setPlaylistMode: the service, then the activity playlist, then REPEAT_MODE in
    // the shared preferences file, then an optional toast.
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        final String SHARED_PREFS_NAME = "com.mivorio.dev491009.app476806.AudioActivity";
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean playing)
    {
        // Playback counts only when this activity's playlist is the service's. Otherwise the play
        // button shows even if the service is playing something else. At most one of play and
        // pause is visible after the call.
        playing = playing && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = ((ImageButton) findViewById(R.id.play));
        }

        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }

        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True only when the cache service is bound, the URI is non-empty and a file exists at the
    // cache path the service gives for that URI.
    boolean isCached(String uri)
    {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Marks the index as current, installs the playlist in the service and starts it with a play
    // intent that carries the track index. If the service is not yet connected, the same intent is
    // also used to bind.
    void playTrack(int which)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(which);
        }

        // The item is read through the list adapter, so the list adapter must already be set; a
        // null item sends nothing to the service.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(which);

        if (audioItem != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Auto-resume is switched off before the play request, as it is on the pause, stop
                // and reset paths in the context menu.
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, Radio102541.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", which);
                startService(intent);

                // updateProgress sets the title from the service's now-playing text only while
                // this field is null. Clearing it makes the next update refresh the title, and
                // setTrackTitle then finds the view again.
                trackTitleText = null;

                if (!serviceConnected)
                {
                    binding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateProgress();
                }
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current track when it is the same list.
     */
    void syncServicePlaylist(Playlist savedList)
    {
        if ((audioService != null) && (savedList != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();

                // When the service already holds this same object, no index search is needed; only
                // the playback state is copied.
                if (servicePlaylist != savedList)
                {
                    // A different list that does not match is left out entirely: the service keeps
                    // its own playlist and is not refreshed.
                    if (!servicePlaylist.matches(savedList))
                    {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's current index is trusted only if it points at the item
                    // the service is playing. Otherwise the playing item is searched in the new
                    // list, first with indexOf and then by URI. For example, if the service plays
                    // the item at 4 but its index is -1, the search finds 4.
                    if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())))
                    {
                        index = -1;
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null)
                        {
                            index = savedList.indexOf(track);
                            if (index == -1)
                            {
                                index = savedList.indexOfUri(track.getUri());
                            }
                        }
                    }

                    // A -1 or out-of-range result leaves the new list's own current index
                    // unchanged.
                    if (savedList.isValidIndex(index))
                    {
                        savedList.setCurrentIndex(index);
                    }
                }
                savedList.setPlaybackState(audioService.getState());
            }
            // Also reached when the service has no playlist, in which case the new list is simply
            // installed.
            audioService.setPlaylist(savedList);
            audioService.refresh();
        }
    }

    // The time view is looked up only once per cached lifetime; onStop does not clear it, unlike
    // the title and seek bar.
    void setTimeText(String text)
    {
        if (timeCurrentText == null)
        {
            timeCurrentText = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentText != null)
        {
            timeCurrentText.setText(text);
        }
    }

    // statusText is updated even when the view cannot be found, so the receivers and the saved
    // state still see the latest text.
    void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleText == null)
        {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleText != null)
        {
            trackTitleText.setText(statusText);
        }
    }

    // Builds an empty base playlist with the current playlist mode and repeat OFF, and publishes
    // it as the manager's current playlist. It then sends EXPAND with the resource array IDs and
    // file name, asking the manager to save after expanding. The result arrives as
    // PLAYLIST_EXPANDED or ERROR in the manager receiver, which hides the progress.
    final void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102541_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        String rootDir = "Radio102541/radio_playlist_476806_491009_102541";
        Playlist basePlaylist = expander.setName(rootDir).setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (basePlaylist != null)
        {
            Radio102541_PlaylistManager.setCurrentPlaylist(basePlaylist);

            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102541_track_files);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102541_track_titles);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102541_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102541_track_types);

            String fileName = "Radio102541_playlist.json";
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
            expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);
            showActionProgress();
        }
        else
        {
            // If no base playlist could be built, the list is redrawn with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    // Takes the mode from the activity's playlist first, then from the service, and defaults to
    // SEQUENTIAL when neither exists.
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    // Stores the first visible row and its top offset. For example, row 12 scrolled 30 pixels up
    // is stored as listIndex 12 and listTop -30, which refreshList restores with
    // setSelectionFromTop. Player state and current track are added only when a playlist exists.
    private void savePlaybackState()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int listTop = (item == null) ? 0 : item.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // This compares lists only: it can be true while the service is paused or stopped, and false
    // while the service plays another list.
    final boolean isPlayingThisPlaylist()
    {
        boolean playing = (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
        return playing;
    }

    // A phone type of PHONE_TYPE_NONE means no cellular radio. Ringtones are refused when that is
    // the case.
    private boolean hasCellularRadio()
    {
        boolean result = false;

        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null)
        {
            result = telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        else
        {
            result = true; // Just in case, it might exist
        }

        return result;
    }

    // Share text comes from the first source that yields something. First the service's
    // now-playing text, wrapped in listening_to unless empty or the no-track string, plus the URI
    // when the item shows it. Otherwise the activity's current item is formatted, and last comes
    // listening_to with the screen title.
    private Intent buildShareIntent()
    {
        String nowPlaying = "";

        if ((audioService != null) && (audioService.hasCurrentTrack()))
        {
            nowPlaying = audioService.getNowPlayingText();

            // For example, now-playing "Station X" becomes the listening_to text for "Station X".
            // If it reads the no-track string and the item shows its URI, the share text is just
            // that URI.
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track))))
            {
                nowPlaying = getString(R.string.listening_to, nowPlaying);
            }
            else
            {
                nowPlaying = "";
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && (audioItem.showsUri()))
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            AudioItem audioItem = playlist.getCurrentItem();
            nowPlaying = formatTrackLabel(audioItem);
        }

        if (nowPlaying.length() == 0)
        {
            nowPlaying = getString(R.string.listening_to, MenuHelper.getTitle(this, actionBarStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    // Before the options menu exists there is no item to show progress on, so the request is
    // remembered and onCreateOptionsMenu replays it.
    private void showActionProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    // Clears any pending request too, so a menu created later does not show a stale spinner.
    final void hideActionProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    // Does nothing unless this playlist is the service's. The service's position is shown, or
    // "0:00" when it reports -1 or there is no current track. The buttons are then synced to
    // whether the service is playing.
    final void updateProgress()
    {
        if ((audioService != null) && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleText == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int msecs = audioService.getPosition();
                if (msecs != -1)
                {
                    setTimeText(TimeFormatter.format(msecs));
                }
                else
                {
                    setTimeText("0:00");
                }

                // The delayed repost happens only while playing and only if the time view exists,
                // so a pause or stop ends the one-second updates.
                if ((audioService.isPlaying()) && (timeCurrentText != null))
                {
                    timeCurrentText.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // The manager's static current playlist is set before the SAVE intent is sent, because the
    // manager reads the playlist from there. The PLAYLIST_SAVED reply changes nothing in the
    // receiver.
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.SAVE", null,
                this, Radio102541_PlaylistManager.class);
        String fileName = "Radio102541_playlist.json";
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
        Radio102541_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Play resumes at the playlist's current index, or at 0 with no playlist. Prev and next go
        // to the service only when it holds this playlist; otherwise they move the local cursor
        // and redraw the list.
        if (view != null)
        {
            switch (view.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        Intent intent = new Intent(audioService.getPlayAction(), null, Radio102541.this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getPauseAction(), null, Radio102541.this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getStopAction(), null, Radio102541.this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    if (isPlayingThisPlaylist())
                    {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, Radio102541.this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist())
                    {
                        Intent intent = new Intent(audioService.getNextAction(), null, Radio102541.this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Shuffle toggles between SEQUENTIAL and SHUFFLE. The mode read is the
                    // activity's, falling back to the service's, so one tap always flips it.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no
                    // playlist the current mode counts as OFF, so the first tap selects ONE_TRACK.
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
                    {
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
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled;
        int position;

        final int notSet = -1;
        // onCreateContextMenu uses the list row position as the item ID and the action as the
        // group ID, so the ID gives the row and the group chooses what to do.
        int menuIndex = menuItem.getItemId();

        if (menuIndex != notSet)
        {
            position = listOffset + menuIndex;

            switch (menuItem.getGroupId())
            {
                case 1:
                    // Each sound entry is acted on only while its flag is set, matching the
                    // condition under which the menu added it.
                    if (ringtoneMenuEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareMenuEnabled)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String audioDescription = formatTrackLabel(audioItem);

                                // formatTrackLabel always wraps its text in the listening_to
                                // format, so the fallback here runs only if that format yields an
                                // empty string.
                                if (audioDescription.length() == 0)
                                {
                                    audioDescription = getString(R.string.listening_to, MenuHelper.getTitle(this, actionBarStyle));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, audioDescription);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioItem.getType().isLiveStream();
                            // Keeps the item for dialog 3, whose preparation starts the info
                            // lookup and keeps the item across recreation.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // Downloads apply only to downloadable items that are not live
                            // streams. Group 11 asks for autoplay and group 12 does not, either
                            // directly through the bound cache service or as a DOWNLOAD intent
                            // when it is unbound.
                            if (audioItem.isDownloadable())
                            {
                                if (!audioItem.getType().isLiveStream())
                                {
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    }
                                    else
                                    {
                                        Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                        cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (audioItem.isDownloadable())
                            {
                                if (!audioItem.getType().isLiveStream())
                                {
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                    else
                                    {
                                        Intent cacheIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                        cacheIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // A download can be cancelled only through a bound cache service; without one
                    // this entry does nothing.
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                case 16:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            // Pause and stop act only when the row is the service's current track
                            // in a matching playlist, so they never interrupt a different track.
                            boolean isCurrentTrack = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
                            if (isCurrentTrack)
                            {
                                audioService.refresh();
                                audioService.setAutoResume(false);

                                Intent intent = new Intent(audioService.getPauseAction(), null, Radio102541.this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 17:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean isCurrentTrack = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
                            if (isCurrentTrack)
                            {
                                audioService.refresh();
                                audioService.setAutoResume(false);

                                Intent intent = new Intent(audioService.getStopAction(), null, Radio102541.this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 18:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            // Resetting the current track rewinds the service and zeroes its
                            // cached progress. Any other row only has its cached progress zeroed,
                            // which needs the cache service. The list is redrawn when something
                            // changed.
                            boolean isCurrentTrack = (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
                            boolean filterListView = false;

                            if (isCurrentTrack)
                            {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                audioService.resetPosition();

                                if (audioCacheService != null)
                                {
                                    audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                }

                                filterListView = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                filterListView = true;
                            }

                            if (filterListView)
                            {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // Deletes the cached copy directly through the bound cache service, or
                            // with a DELETE intent when none is bound.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                Intent extractIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                extractIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                startService(extractIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return here directly and skip setting handled; an item ID of
                    // -1 also goes to the superclass.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        long expires;
        Display display;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio controls layout. If inflation yields
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();

            if (controlsView != null)
            {
                TextView txtView = (TextView) controlsView.findViewById(R.id.track_title);
                if (txtView != null)
                {
                    try
                    {
                        // The track title text is set to light grey; an unparsable color string
                        // keeps the default.
                        int textColor = ColorParser.parse("#bebebe");
                        txtView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // An unparsable color leaves the default text color
                    }
                }
            }
            else
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if (actionBarStyle == -1)
        {
            actionBarStyle = MenuHelper.getThemeId((Context) this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            MenuHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, bar, actionBarStyle);
        }

        ListView view = getListView();
        registerForContextMenu(view);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            // Covers the background with ARGB 0x7F333333, a dark grey at about half opacity.
            frosting.setBackgroundColor(0x7F333333);
        }

        expires = 0L;

        boolean launchDialog = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING_TAG);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(PENDING_TRACK_INFO_TAG);
            // A pending lookup or an open info dialog counts as a dialog to restore, which makes
            // the playlist load below accept any age of saved copy.
            launchDialog = (pendingTrackItem != null) || (showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_TAG);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_TAG);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_TAG);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_TAG);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_TAG);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_TAG);
            scrollPosition = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_TAG);

            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_TAG);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_TAG);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE_TAG);
        }

        restorePending = false;
        // A new request is made only if the manager is not already loading or expanding. An
        // expandable playlist is loaded from its saved copy; a plain one is built at once from the
        // four resource arrays and shown.
        if (!Radio102541_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102541_track_types, R.array.Radio102541_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                if ((!showingTrackInfo) && (!launchDialog))
                {
                    expires = 86400000L; // Expires after 24 hours
                }
                requestPlaylistLoad(expires);
            }
            else
            {
                PlaylistExpander expander = new PlaylistExpander(this);
                String rootDir = "Radio102541/radio_playlist_476806_491009_102541";
                playlist = expander.setName(rootDir)
                        .setTracks(this, R.array.Radio102541_track_files, R.array.Radio102541_track_titles,
                                R.array.Radio102541_track_descriptions, R.array.Radio102541_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).
                                setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(view);
            }
        }
        else
        {
            // The manager is busy, so nothing new is requested. On a fresh start expandability is
            // computed here, and the spinner is shown again if an expansion is running.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102541_track_types, R.array.Radio102541_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio102541_PlaylistManager.isExpanding(this))
            {
                showActionProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            // The rotation is recorded only if a default display is available.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View list, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(menu, list, contextMenuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        // Adding listOffset turns the clicked row into a playlist index; an invalid index leaves
        // the menu empty.
        int index = info.position + listOffset;

        if ((playlist != null) && (playlist.isValidIndex(index)))
        {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a cellular radio as well as its flag, mirroring
            // setAsSound's check.
            if ((ringtoneMenuEnabled) && (hasCellularRadio()))
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int ID)
    {
        Dialog dialog = null;

        switch (ID)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio102541DialogOkListener(this)).setOnCancelListener(new Radio102541DialogCancelListener(this)).create();
                break;

            case 3:
            {
                // Cancelling this progress dialog goes to its cancel listener; the lookup itself
                // is started in onPrepareDialog.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio102541ProgressCancelListener(this));
                dialog = progressDialog;
                break;
            }

            default:
                dialog = super.onCreateDialog(ID);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null)
                {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. Any progress requested before
        // the menu existed is shown on it now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showActionProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

        // A running info lookup is cancelled with interruption allowed, and the pending item is
        // dropped so nothing refers to it afterwards.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);

            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Rows map to playlist indexes through listOffset; a negative result plays nothing.
        int index = position + listOffset;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option)
    {
        boolean handled;
        Intent intent;
        switch (option.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    intent = new Intent(audioService.getStopAction(), null, Radio102541.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // The scroll position is saved first, so refreshList can return to the same row after
            // the expansion finishes.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            // The shuffle items change the mode but leave handled false, so MenuHelper and then
            // the superclass still receive them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat items count as handled only when a playlist exists; otherwise they pass on to
            // MenuHelper.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService svc = audioService;
                }

                // This item always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
        }

        if (!handled) // The activity didn't handle it so give the ActionBar wrapper a chance
        {
            handled = MenuHelper.handleMenuItem(this, option);
            if (!handled)
            {
                handled = super.onOptionsItemSelected(option);
            }
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();

        // Scroll position, player state and current track are written every time the activity
        // pauses.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int ID, Dialog dialog)
    {
        super.onPrepareDialog(ID, dialog);

        if (ID == DIALOG_TRACK_INFO)
        {
            // Each of the five sections is shown with its heading and line only when its text is
            // non-empty, and hidden otherwise. A missing title shows the no-title string instead.
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView content = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (header != null)
                    {
                        header.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (content != null)
                    {
                        content.setText(trackInfoArtist);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                    {
                        header.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                content = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (header != null)
                    {
                        header.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (content != null)
                    {
                        content.setText(trackInfoAlbum);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                    {
                        header.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                content = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (header != null)
                    {
                        header.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (content != null)
                    {
                        content.setText(trackInfoYear);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                    {
                        header.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (header != null)
                    {
                        header.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (content != null)
                    {
                        content.setText(trackInfoShoutcast);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                    {
                        header.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                content = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (header != null)
                    {
                        header.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (content != null)
                    {
                        content.setText(trackInfoDescription);
                        content.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // When a description is present, the posted runnable scrolls the
                            // dialog once layout has run.
                            scrollView.post(new Radio102541ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (header != null)
                    {
                        header.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (ID == 3)
        {
            if (pendingTrackItem != null)
            {
                AudioItem audioItem = pendingTrackItem;
                if (audioItem != null)
                {
                    // Live streams are queried remotely by URI, assets through an opened asset
                    // descriptor, and other items as files by URI. Each task reports to a listener
                    // that holds the item.
                    if (audioItem.getType().isLiveStream())
                    {
                        Radio102541UrlInfoListener listener = new Radio102541UrlInfoListener(this, audioItem);
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{ pendingTrackItem.getUri() });
                    }
                    else
                    {
                        Radio102541TrackInfoListener listener = new Radio102541TrackInfoListener(this, audioItem);
                        if (audioItem.isAsset())
                        {
                            try
                            {
                                AssetInfoTask task = new AssetInfoTask(listener);
                                trackInfoTask = task;

                                String audioUri = pendingTrackItem.getUri();
                                // Without a playlist the asset cannot be located, so it is treated
                                // as unopenable. An asset "a.mp3" in folder "F" opens
                                // "F/a.mp3", and an empty or null folder opens "a.mp3".
                                if (playlist == null)
                                {
                                    throw new IOException("Playlist not loaded");
                                }
                                String audioFolder = playlist.getFolder();
                                if ((audioFolder != null) && !"".equals(audioFolder))
                                {
                                    audioUri = audioFolder + "/" + audioUri;
                                }

                                AssetFileDescriptor assetFile = getAssets().openFd(audioUri);
                                task.execute(new AssetFileDescriptor[]{ assetFile });
                            }
                            catch (IOException e)
                            {
                                // On failure the task and pending item are cleared, so
                                // onSaveInstanceState does not store the item for another attempt.
                                // The error runnable runs after this method returns.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (uiHandler != null)
                                {
                                    uiHandler.post(new Radio102541ItemErrorRunnable(this, audioItem));
                                }
                            }
                        }
                        else
                        {
                            FileInfoTask task = new FileInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{ pendingTrackItem.getUri() });
                        }
                    }
                }
            }
            else if (uiHandler != null)
            {
                // Dialog 3 shown without a pending item posts a runnable that handles the missing
                // item.
                uiHandler.post(new Radio102541NullItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An expanded status triggers a new
        // expansion, a saved status loads the saved copy with a one-day maximum age, and any other
        // status does nothing.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio102541_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(86400000L); // Expires after 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume applies it to the list, then cleared so it is applied once.
        listState = savedInstanceState.getParcelable(LIST_STATE_TAG);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set when the activity is being replaced by a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE_TAG, listState);

        if (pendingTrackItem != null)
        {
            savedInstanceState.putParcelable(PENDING_TRACK_INFO_TAG, pendingTrackItem);
        }

        savedInstanceState.putBoolean(TRACK_INFO_SHOWING_TAG, showingTrackInfo);

        if ((showingTrackInfo) && (trackInfoView != null))
        {
            // The dialog's scroll position is saved only while the dialog shows and its view
            // exists; otherwise the last value is not written.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                scrollPosition = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, scrollPosition);
            }
        }

        savedInstanceState.putString(TRACK_INFO_TITLE_TAG, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_TAG, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_TAG, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_TAG, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_TAG, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_TAG, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_TAG, progressWhenReady);
        savedInstanceState.putBoolean(NEED_REFRESH_TAG, needRefreshAction);
        savedInstanceState.putBoolean(EXPANDABLE_TAG, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT_TAG, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        MenuHelper.updateActionBar(actionBar, actionBarStyle);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with the START action unless a bind is connected or already requested, so repeated
        // starts do not stack bindings.
        if ((!serviceConnected) && (!binding))
        {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, Radio102541.this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and
        // nulls the field, so every start registers each receiver exactly once.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio102541$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio102541$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio102541$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Syncs time, title and buttons with the service as soon as the screen is visible.
        updateProgress();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable)
        {
            if (!Radio102541_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (audioLoadTask != null)
        {
            audioLoadTask.cancel(true);
            audioLoadTask = null;
        }

        // Unbinding happens only if the connection was established; the flags are reset so the
        // next onStart binds again.
        if (serviceConnected)
        {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            binding = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These cached views are dropped so the helpers and receivers look them up again after the
        // next start.
        trackTitleText = null;
        seekBar = null;

        hideActionProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService svc = audioService;
    }
}
