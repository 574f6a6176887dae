/*
 * Runs a playlist screen for radio and audio tracks and drives playback through AudioService.
 * Playback commands go out as service intents, and the service's replies come back as broadcasts
 * that update the title, elapsed time, seek bar, play/pause buttons and list rows. The playlist is
 * either built straight from resource arrays or, when those arrays are expandable, loaded or
 * expanded by Radio102516_PlaylistManager. That manager reports results as broadcasts and passes
 * the playlist through its static getPlaylist/setPlaylist pair. onStart binds the service and
 * registers the three receivers; onStop unbinds, unregisters and saves the playlist, so broadcasts
 * only update the UI between those two calls.
 */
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
import android.graphics.Color;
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
 * Implementing View.OnClickListener lets the play, pause and stop buttons (wired in onCreate) and
 * the prev, next, shuffle and repeat views all route through the single onClick method by view id.
 */
public class Radio102516 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Static, so one instance is shared by every instance of this activity; the shown code uses it
     * only in onCreate to resolve the "button_grid" resource id for the action bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    private static boolean sEnabled = true;

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio102516 activity = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Cache events are not acted on by this activity.
        }
    }

    /**
     * Null means no receiver is registered. onStart creates and registers one only when this is
     * null, and onStop unregisters it and sets it back to null, so at most one registration is
     * live at a time.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * An inner class that also holds the activity explicitly and reaches into its package-visible
     * fields. It acts on a broadcast only while the service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio102516 activity;

        public AudioServiceReceiver(Radio102516 radio)
        {
            activity = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // isPlayingThisPlaylist needs audioService to be set and the playlists to match. Until
            // the service connection has filled in audioService, every broadcast is dropped here,
            // including errors.
            if (activity.isPlayingThisPlaylist())
            {
                if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
                {
                    String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                    // The STATE extra must hold the exact name of a PlaybackState constant.
                    // Enum.valueOf throws IllegalArgumentException for an unknown name and
                    // NullPointerException when the extra is missing.
                    switch (PlaybackState.valueOf(state))
                    {
                        // A new track starts preparing: the title comes from the service, the
                        // pause button is shown, the ticker starts, and the seek bar and elapsed
                        // text go back to zero, so the old track's position is not left on screen.
                        case Preparing:
                            if (activity.audioService != null)
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            activity.updatePlayPauseButtons(true);
                            if ((activity.seekUpdater != null) && (activity.timeCurrentView != null))
                            {
                                activity.seekUpdater.start();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            activity.setElapsedText("0:00");
                            break;
    
                        // updateProgressDisplay reads the service's current position and schedules
                        // positionUpdater. The ticker is started again here so playback that
                        // resumes after a pause starts ticking again.
                        case Playing:
                            activity.updateProgressDisplay();
                            activity.updatePlayPauseButtons(true);
                            if ((activity.seekUpdater != null) && (activity.timeCurrentView != null))
                            {
                                activity.seekUpdater.start();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
    
                        // Stopping the ticker freezes the elapsed display. The seek bar is left at
                        // its last progress so a resume continues from what is shown.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.seekUpdater != null)
                                activity.seekUpdater.stop();
                            break;
    
                        case Stopped:
                            // onStop sets seekBar to null, so a Stopped broadcast that arrives
                            // after a restart looks the view up again before resetting it.
                            if (activity.seekBar == null)
                                activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            activity.setElapsedText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if ((activity.seekUpdater != null) && (activity.timeCurrentView != null))
                            {
                                activity.seekUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            // The title is cleared only when it is not already the no_track text.
                            // For example, a status of "Station A" becomes "", while a status
                            // equal to getString(R.string.no_track) is left alone.
                            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                                activity.setTrackTitle("");
                            break;

                        default:
                            break;
                    }

                    // Redraw the list to reflect the new state.
                    BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
                    if (baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
                {
                    // The position extra defaults to 0, and the same value feeds both the seek bar
                    // progress and the formatted elapsed text. When the seek bar has not been
                    // found, only the text is updated.
                    if (activity.seekBar != null)
                    {
                        int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        activity.setElapsedText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.setElapsedText(TimeFormatter.format(pos));
                    }
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String title = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                    // A missing or empty title shows the no_track string. A non-empty title is
                    // replaced by "" while the service is Stopped and the current status is not
                    // no_track, which matches the blanking done by the Stopped branch above.
                    if ((title == null) || (title.length() == 0))
                        title = activity.getString(R.string.no_track);
                    else if (activity.audioService != null)
                    {
                        if ((activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                            title = "";
                    }
                    activity.setTrackTitle(title);
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
                {
                    // The error message takes the place of the track title; a null message leaves
                    // the previous title showing.
                    String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                    if (error != null)
                        activity.setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio102516 activity;

        public SetRingtoneReceiver(Radio102516 radio)
        {
            activity = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
                "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Handles the replies to the LOAD and EXPAND requests that loadPlaylist and expandPlaylist
     * send to Radio102516_PlaylistManager. The resulting playlist is read from the manager's
     * static getPlaylist, not from the intent. PLAYLIST_SAVED is also in the filter but has no
     * branch here, so it is ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio102516 activity;

        public PlaylistManagerReceiver(Radio102516 radio)
        {
            activity = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // sync is computed before activity.playlist is replaced. It is true when the
                // service has no playlist or holds one matching the old activity playlist;
                // computing it after the assignment would compare against the new list instead.
                boolean sync = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist))));
                // Repeat is always reset to OFF on load. Shuffle is carried over from
                // getPlaylistMode, which still reads the old playlist because the assignment comes
                // after it.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist pl = Radio102516_PlaylistManager.getPlaylist();
                // When the manager has no playlist, the screen keeps its current list and nothing
                // is synced, saved or redrawn.
                if (pl != null)
                {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // syncWithService runs before refreshList, so the current index and playback
                    // state copied from the service are already set when the rows are drawn.
                    syncWithService(activity, activity.playlist);
                    activity.refreshList(activity.getListView());
                    // savePlaylist hands the new playlist back to the manager and starts a SAVE
                    // request, so the loaded list is written to the playlist file again.
                    activity.savePlaylist();

                    if (sync)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    activity.updateProgressDisplay();
                    // updateProgressDisplay on the line above may leave the ticker running. If the
                    // service is paused on this playlist, the ticker is stopped so the elapsed
                    // time does not move.
                    if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused) && (activity.seekUpdater != null))
                        activity.seekUpdater.stop();
                }
            }
            else if ("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
                activity.expandPlaylist();
            else if ("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same handling as PLAYLIST_LOADED, except there is no savePlaylist call. The
                // EXPAND request already set SAVE_AFTER_EXPANDING to true, so the manager does the
                // save.
                boolean sync = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist))));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist pl = Radio102516_PlaylistManager.getPlaylist();
                if (pl != null)
                {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    syncWithService(activity, activity.playlist);
                    activity.refreshList(activity.getListView());

                    if (sync)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }

                // The refresh spinner is hidden even when the manager returned no playlist, so a
                // failed expansion does not leave it spinning.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The STATUS extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING
                // hides the spinner; any other error status leaves the UI unchanged.
                String val = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
                if (val != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(val);

                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private TextView trackTitleView;
    private ImageView artView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the receivers and the helper runnables can reach them. Both are looked up
     * lazily by id, and onStop sets seekBar to null so it is found again after a restart.
     */
    TextView timeCurrentView;
    SeekBar seekBar;

    /**
     * The last text shown as the track title, kept even when the title view is missing. It is
     * saved as "StatusText" and compared with the no_track string to decide whether to blank the
     * title.
     */
    String statusText;

    /**
     * Null until the service connection fills it in and set back to null in onDestroy. Every use
     * in this class checks for null first or goes through isPlayingThisPlaylist, which does.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    boolean bound;
    /**
     * Color.WHITE serves as the "not yet themed" value: onCreate replaces it with
     * MenuHelper.getThemeId, and it is then used for the action bar and for the share fallback
     * title.
     */
    int accentColor = Color.WHITE;

    /**
     * Refreshed from PodcastPreferences.getDefaultPlayMode on every onStart.
     */
    PlayerType streamType = PlayerType.STREAM;

    /**
     * A single Toast is reused by showToast, so quick repeated shuffle or repeat taps replace the
     * text instead of queueing one toast per tap.
     */
    private Toast toast = null;

    /**
     * serviceConnected and serviceBinding together guard binding: onStart binds only when both are
     * false, playTrack binds when not connected, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * These flags decide which context-menu entries onCreateContextMenu offers and which of those
     * actions onContextItemSelected carries out.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item, and sharing stays available
     * only through the menu id handled in onOptionsItemSelected.
     */
    private boolean shareProviderAvailable = false;

    boolean blinkVisible = false;

    /**
     * Used to post the track-info reset and error tasks back onto the main thread's queue from
     * onPrepareDialog.
     */
    private final Handler handler = new Handler();

    /**
     * The item whose track information is being fetched. It is set before showDialog(3), saved as
     * "GettingTrackInfo", and its presence after a restore makes onCreate pass a max age of 0 to
     * loadPlaylist.
     */
    AudioItem pendingItem;
    private Radio102516CacheSyncTask loadTask;
    TrackInfoTask infoTask;
    PlaylistLoader backgroundTask;

    /**
     * playlistExpandable records whether the resource arrays need expanding by the manager,
     * needRefreshAction decides whether the refresh menu item is kept, and progressVisible
     * remembers a spinner request made before the menu existed. All three are saved in
     * onSaveInstanceState.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private boolean progressVisible;

    /**
     * State of the track information dialog (id 2). Each string is saved and restored across
     * recreation and shown by onPrepareDialog only when non-empty; trackInfoScrollY holds the
     * dialog's scroll offset.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    Playlist playlist;
    /**
     * When true, refreshList may start track 0 on the service and then clears the flag; onCreate
     * sets it to false.
     */
    boolean needsSync;
    /**
     * Added to adapter positions to turn them into playlist indexes. With its default of 0, list
     * positions and playlist indexes are the same.
     */
    private int listOffset;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int rotation = -1;

    /**
     * The refresh action item, kept only when needRefreshAction is true. showRefreshProgress and
     * hideRefreshProgress swap its action view between the indeterminate progress layout and none.
     */
    private MenuItem refreshItem;
    /**
     * List scroll state: stored by onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied to the list and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingConfig;

    /**
     * One connection object per activity instance. It is used for bindService in onStart and
     * playTrack and for unbindService in onStop.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnectionSecond(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionSecond(this);

    /**
     * Hands pl to the service, carrying over the service's current track and playback state when
     * both lists come from the same source. When the service already holds pl itself, only the
     * playback state is copied. If the service holds a list from a different source,
     * the method returns without touching the service. If the service has no list, pl is handed
     * over as it is.
     */
    private static void syncWithService(Radio102516 activity, Playlist pl)
    {
        // Does nothing while the service is unbound or when pl is null.
        if ((activity.audioService != null) && (pl != null))
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // When the service already holds this very object, the index lookup is skipped and
                // only the playback state is copied.
                if (servicePlaylist != pl)
                {
                    // Only a playlist for the same source is synced; otherwise the service is left alone.
                    if (servicePlaylist.matches(pl))
                    {
                        // Point the passed-in playlist at the item the service is playing.
                        int index = servicePlaylist.getCurrentIndex();
                        // The service's own index is trusted only if it points at the item the
                        // service reports as current. Otherwise that item is looked up in pl,
                        // first with indexOf and then by URI. For example, a current item at index
                        // 3 in the service's list but at index 5 in pl gives index 5.
                        if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
                        {
                            AudioItem temp = activity.audioService.getCurrentItem();
                            if (temp != null)
                            {
                                index = pl.indexOf(temp);
                                if (index == -1)
                                    index = pl.indexOfUri(temp.getUri());
                            }
                            else
                                index = -1;
                        }
                        // An index that is not valid for pl, such as -1 when the item was not
                        // found, leaves pl's current index unchanged.
                        if (pl.isValidIndex(index))
                            pl.setCurrentIndex(index);
                    }
                    else
                        return;
                }
                pl.setPlaybackState(activity.audioService.getState());
            }
            // Also reached when the service had no playlist, in which case pl is handed over
            // without any state copied.
            activity.audioService.setPlaylist(pl);
            activity.audioService.refresh();
        }
    }

    /**
     * Returns the local playlist's mode, then the service's mode, then SEQUENTIAL, in that order
     * of preference.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told about the back press before super.onBackPressed runs.
        ActivityTracker.onBackPressed(this);

        // Calls finish()
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                // Play first hands the activity's playlist to the service, so the service plays
                // this list even if it was playing another. TRACK_INDEX falls back to 0 when there
                // is no playlist.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.prev)
            {
                // While the service is playing this list, previous and next are sent to the
                // service. Otherwise only the local playlist's cursor moves and the rows are
                // redrawn, and no playback starts.
                if (isPlayingThisPlaylist())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL counts as "on", so the tap switches it to
                // SEQUENTIAL; SEQUENTIAL switches to SHUFFLE. Each switch shows a confirmation
                // toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a
                // playlist the mode reads as OFF, so the first tap sets ONE_TRACK (setRepeatMode
                // still updates the service and preferences). The switch has no default, so any
                // other mode does nothing.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode)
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
            }
        }
    }

    /**
     * onCreateContextMenu stores the adapter position as the item id, so listOffset is added back
     * here to get the playlist index, and the group id chooses the action. An id of -1 or an
     * unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;

        int index = item.getItemId();
        if (index != -1)
        {
            index += listOffset;
            switch (item.getGroupId())
            {
                case 1:     // Playlist Item - Set as Ringtone
                    if (ringtoneAllowed)
                        setRingtoneFor(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:     // Playlist Item - Set as Notification Sound
                    if (notificationAllowed)
                        setRingtoneFor(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:     // Playlist Item - Set as Alarm Sound
                    if (alarmAllowed)
                        setRingtoneFor(index, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:     // Playlist Item - Share with
                    if (shareAllowed)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0)
                                    nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, accentColor));
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                case 6:     // Playlist Item - Track Information
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            audioItem.getType().isLiveStream();
                            // The item is stored before showDialog(3), because onPrepareDialog for
                            // id 3 reads pendingItem to choose and start the fetch task.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:    // Playlist Item - Download for Playback
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // Only downloadable items that are not live streams are cached. A
                            // bound cache service is called directly; otherwise a DOWNLOAD intent
                            // starts the service. This case and the next differ only in the
                            // autoplay value, true here and false for download-for-later.
                            if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 12:    // Playlist Item - Download for later
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 13:    // Playlist Item - Remove Download
                    // Removing a download needs the bound cache service; unlike the download cases
                    // there is no intent fallback, so nothing happens while it is unbound.
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                            audioCacheService.deleteCached(audioItem.getUri());
                    }
                    break;

                case 14:    // Playlist Item - Play Now
                    playTrack(index);
                    break;

                case 15:
                    // Group 15 behaves exactly like group 14 and plays the track at the selected
                    // index.
                    playTrack(index);
                    break;

                case 16:    // Playlist Item - Pause
                    if (audioService != null)
                    {
                        // Pause and stop act only when the selected row is the current track of
                        // the same playlist the service is playing. Auto-resume is turned off
                        // first so the service does not restart it by itself.
                        if ((playlist != null) && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
                        {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:    // Playlist Item - Stop
                    if (audioService != null)
                    {
                        if ((playlist != null) && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
                        {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 18:    // Playlist Item - Clear Progress
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean playlistChanged = false;
                        // For the current track, the service's position is reset and the cached
                        // progress is zeroed when the cache service is bound. For any other row,
                        // only the cached progress is zeroed, and only with the cache service
                        // bound. The rows are redrawn only when something was changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            playlistChanged = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            playlistChanged = true;
                        }

                        if (playlistChanged)
                        {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:    // Playlist Item - Cancel Download
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // Without the bound cache service, cancelling falls back to starting
                            // the cache service with its DELETE action for the item's URI.
                            if (audioCacheService != null)
                                audioCacheService.cancelDownload(audioItem.getUri());
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            result = super.onContextItemSelected(item);

        return result;
    }

    /**
     * Builds the controls, restores saved dialog and status state, and then decides how the
     * playlist is obtained: loaded or expanded by the manager, or built directly from the resource
     * arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The stub is replaced by the radio controls layout. setInflatedId(-1) passes View.NO_ID,
        // so the inflated root keeps the id given in its own layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView title = (TextView)v.findViewById(R.id.track_title);
                if (title != null)
                {
                    // A parse failure is swallowed and the title keeps its layout colour.
                    try
                    {
                        int color = ColorParser.parse("#bebebe");
                        title.setTextColor(color);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Ignore it
                    }
                }
            }
        }

        // The buttons are looked up once here and get this activity as their listener;
        // updatePlayPauseButtons uses the same lazy lookup later.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // Replaced only while still at the Color.WHITE starting value.
        if (accentColor == Color.WHITE)
            accentColor = MenuHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            MenuHelper.setupActionBar(actionBar, false, sThemeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, accentColor);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        // An alpha of 127 out of 255 makes the frosting layer about half transparent.
        if (v != null)
            v.setBackgroundColor(Color.argb(127, 51, 51, 51));

        boolean gettingTrackInfo = false;
        // Restores the track-info dialog values and the status text, which is shown again as the
        // title at once. It also restores the three flags that control the refresh action and the
        // spinner.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        // When the manager is idle and the arrays are expandable, a saved playlist is requested
        // with a max age of 86400000 ms (24 hours), or 0 while track info is shown or being
        // fetched. The result arrives through PlaylistManagerReceiver.
        if (!Radio102516_PlaylistManager.isBusy(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102516_track_types, R.array.Radio102516_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(((showingTrackInfo) || (gettingTrackInfo)) ? 0 : 86400000L);
            }
            else
            {
                // A playlist that does not need expanding is built straight from the four resource
                // arrays and shown at once, without going through the manager.
                PlaylistExpander pe = new PlaylistExpander(this);
                playlist = pe.setName("Radio102516/radio_playlist_476806_491009_102516")
                    .setTracks(this, R.array.Radio102516_track_files, R.array.Radio102516_track_titles, R.array.Radio102516_track_descriptions, R.array.Radio102516_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                refreshList(listView);
            }
        }
        else
        {
            // The manager is already busy. On a fresh start the flags are worked out again; after
            // recreation the restored values are kept. If an expansion is running, its spinner is
            // shown.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102516_track_types, R.array.Radio102516_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio102516_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Each entry uses the adapter position as its item id, and onContextItemSelected adds
     * listOffset to it again. Rows without a valid playlist index get no entries. The ringtone
     * entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, v, menuInfo );
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(pos))
        {
            AudioItem item = playlist.getItem(pos);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneAllowed && hasTelephony())
                 menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll offset.
            case 2:     // Track information
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio102516ClickListener(this))
                        .setOnCancelListener(new Radio102516CancelListener(this))
                        .create();
                break;

            case 3:     // Getting track information
                // An indeterminate progress dialog shown while onPrepareDialog's fetch task runs;
                // cancelling it goes to Radio102516CancelTaskListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio102516CancelTaskListener(this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider, if present, gets a history file name and a share intent built from
        // the current track at menu creation time.
        if (shareProviderAvailable)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                if (actionProvider != null)
                {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        // When the refresh action is kept and a spinner was requested before the menu existed, it
        // is shown now that refreshItem is available.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible)
                showRefreshProgress();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        // Cancels a running track-info fetch, drops the pending item and the service reference,
        // and clears the art view's drawables and reference.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        this.audioService = null;

        if (artView != null)
        {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative playlist indexes are skipped; any other position plays that track.
        int pos = position + listOffset;
        if (pos >= 0)
            playTrack(pos);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;

            case R.id.refresh:
                // The list position and playback state are saved before the expansion replaces the
                // playlist.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // The shuffle and mode-off cases do not set handled, so the result below also depends
            // on MenuHelper.handleMenuItem and the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // The method returns true if the item was handled here, by MenuHelper.handleMenuItem, or
        // by the superclass, and false only when all three decline.
        if (!handled && !MenuHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
            handled = false;
        else
            handled = true;

        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        // The list position and playback state are written to preferences on every pause, so they
        // survive if the process is killed before onStop.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 shows only the fields that have text. Each field's heading, divider line and
        // text are shown or hidden together.
        if (id == 2)
        {
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView text;
                View label, view;

                text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null)
                {
                    // A missing or empty title shows the track_has_no_title string instead of a
                    // blank.
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0))
                        text.setText(getString(R.string.track_has_no_title));
                    else
                        text.setText(trackInfoTitle);
                }

                label = trackInfoView.findViewById(R.id.artist_heading);
                view = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.album_heading);
                view = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.year_heading);
                view = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.shoutcast_heading);
                view = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (label != null)
                        label.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null)
                    {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The runnable is posted to the scroll view so it runs after the dialog's
                        // pending layout pass.
                        if (scrollView != null)
                            scrollView.post(new Radio102516ScrollRunnable(this, scrollView));
                    }
                }
                else
                {
                    if (label != null)
                        label.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // Dialog 3 starts the fetch for pendingItem. Live streams use RemoteInfoTask on the
            // URI, asset items use AssetInfoTask on an asset descriptor, and other items use
            // FileInfoTask on the URI. The running task is stored in infoTask so onDestroy can
            // cancel it.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null)
            {
                if (audioItem.getType().isLiveStream())
                {
                    pendingItem = audioItem;
                    StreamInfoHandlerSecond handler = new StreamInfoHandlerSecond(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(handler);
                    infoTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                }
                else
                {
                    pendingItem = audioItem;
                    Radio102516MetadataCallback callback = new Radio102516MetadataCallback(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try
                        {
                            String uri = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // A non-empty playlist folder is put in front of the asset path. For
                            // example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            if ((folder != null) && (!"".equals(folder)))
                                uri = folder + "/" + uri;
                            assetTask.execute(getAssets().openFd(uri));
                        }
                        catch (IOException ex)
                        {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared. Here handler is the activity's Handler field, since the
                            // local handler exists only in the live-stream branch.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new Radio102516TrackResetTask(this, audioItem));
                        }
                    }
                    else
                    {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(audioItem.getUri());
                    }
                }
            }
            else if (handler != null)
                handler.post(new Radio102516TrackInfoErrorTask(this));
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

        // Only expandable playlists are refreshed on restart. EXPANDED expands again and SAVED
        // reloads with the 24-hour max age; any other status leaves the list as it is.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio102516_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here and is applied to the list in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The stored scroll state is applied once and then cleared, so later resumes do not jump
        // back to it.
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        // The keys written here match the ones onCreate and onRestoreInstanceState read.
        // "GettingTrackInfo" is written only when an item is pending, so a restore without one
        // reads null.
        outState.putParcelable("listState", listState);

        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog only while it is showing; otherwise the last
        // stored trackInfoScrollY is written.
        if ((showingTrackInfo) && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() 
    {
        super.onStart();

        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), accentColor);

        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with the START action and BIND_AUTO_CREATE. serviceBinding is set first so a
        // second onStart before the connection arrives does not bind again.
        if ((!serviceConnected) && (!serviceBinding))
        {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            // TRACK_CHANGED is in the filter but AudioServiceReceiver has no branch for it, so it
            // is ignored.
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        // Does nothing while audioService is still null; the display is updated again once the
        // connection or a broadcast arrives.
        updateProgressDisplay();
    }

    @Override
    protected void onStop() 
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving.
        if (playlistExpandable && !Radio102516_PlaylistManager.isSaving(this))
            savePlaylist();

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Only an established connection is unbound; both binding flags are then reset so the next
        // onStart binds again.
        if (serviceConnected)
        {
            unbindService(serviceConnection);

            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Both views are dropped so they are looked up again after a restart. Because
        // trackTitleView is null, the next updateProgressDisplay also takes the title from the
        // service again.
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and clears progressVisible, so a stopped screen does not bring it back
        // when the menu is rebuilt.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * Asks the manager to load the playlist file if it is no older than maxAge milliseconds. The
     * reply comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.LOAD", null, this, Radio102516_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102516_playlist.json");
        loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.SAVE", null, this, Radio102516_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102516_playlist.json");
        // The intent carries only the file name, so the playlist is handed to the manager through
        // its static setter before the service is started.
        Radio102516_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    private void savePlaybackState()
    {
        // Saves the first visible row and its pixel offset from the top. For example, row 12
        // scrolled 30 px up stores listIndex 12 and listTop -30, which refreshList passes to
        // setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // The player state and current track are saved only when a playlist exists; the
                // list position is saved either way.
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressVisible = false;
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only gives the existing adapter
     * the current playlist. It then restores the saved scroll position and, when needsSync is set,
     * may start playback.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102516));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore the last saved list position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsSync && (playlist != null) && (audioService != null))
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sync = playlist.matches(servicePlaylist);
                // Track 0 is played when the service is idle, or when it is stopped and holding a
                // different playlist. needsSync is cleared whether or not playback started.
                if ((audioService.isIdle()) || ((audioService.isStopped() && !sync)))
                    playTrack(0);
                needsSync = false;
            }
        }
    }

    final void expandPlaylist()
    {
        Intent loadIntent = new Intent("com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102516_PlaylistManager.class);
        PlaylistExpander pe = new PlaylistExpander(this);
        // Unlike onCreate, no tracks are set on this playlist. The manager receives it along with
        // the resource ids of the four arrays and fills it in, then saves it afterwards because of
        // SAVE_AFTER_EXPANDING.
        Playlist expandedPlaylist = pe.setName("Radio102516/radio_playlist_476806_491009_102516")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null)
        {
            Radio102516_PlaylistManager.setPlaylist(expandedPlaylist);
            loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102516_track_files);
            loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102516_track_titles);
            loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102516_track_descriptions);
            loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102516_track_types);
            loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102516_playlist.json");
            loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loadIntent);
            showRefreshProgress();
        }
        else
        {
            // If the builder returns null, a toast is shown and the list is redrawn with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    private void updatePlayPauseButtons(boolean playing)
    {
        // Exactly one of play and pause is visible. Pause is shown only when playing is true and
        // the service is playing this playlist.
        boolean showPause = (playing && isPlayingThisPlaylist());

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    void setElapsedText(String s)
    {
        // The view is looked up lazily because onStop and the controls stub can leave the field
        // null.
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    /**
     * Maps the three RingtoneManager types to their display strings and throws
     * IllegalArgumentException for any other value. setRingtoneFor is the only caller here and
     * passes one of those three types.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    private void setTrackTitle(String text)
    {
        // statusText is updated even when the title view cannot be found, so the saved state still
        // holds the last text.
        this.statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    final void updateProgressDisplay()
    {
        // Runs only while the service plays this playlist. The title is taken from the service
        // only when trackTitleView is null, which happens after onStop or playTrack reset it.
        if ((audioService != null) && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                // A position of -1 from the service shows "0:00". While the service is playing,
                // positionUpdater is posted to run again after 1000 ms.
                if (position != -1)
                    setElapsedText(TimeFormatter.format(position));
                else
                    setElapsedText("0:00");
                if (audioService.isPlaying() && (timeCurrentView != null))
                    timeCurrentView.postDelayed(positionUpdater, 1000);
            }
            else
            {
                setElapsedText("0:00");
            }
        
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Posted from updateProgressDisplay with a one-second delay while playback runs.
     */
    Runnable positionUpdater = new ProgressUpdaterSecond(this);

    /**
     * True only when the service is bound, a local playlist exists, and it matches the service's
     * playlist; most UI updates are gated on this.
     */
    final boolean isPlayingThisPlaylist()
    {
        return ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));
    }

    /**
     * Started and stopped by the STATE_CHANGED branches and by the PLAYLIST_LOADED handling,
     * according to the playback state.
     */
    ProgressTicker seekUpdater = new ProgressTicker(new BlinkRunnableSecond(this));

    boolean isTrackCached(String uri)
    {
        // Needs the bound cache service and a non-empty URI, then checks whether the file at the
        // service's cache path for that URI exists.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
    }

    private void setShuffleMode(PlaylistMode mode, String infoText)
    {
        // The mode is set on both the local playlist and the service's playlist, then saved as
        // PLAYLIST_MODE in the shared "AudioActivity" preferences. Menu callers pass null, so only
        // the indicator taps show a toast.
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((infoText != null) && (infoText.length() > 0))
            showToast(infoText);
    }

    private void setRepeatMode(RepeatMode mode, String infoText)
    {
        // Unlike shuffle, the repeat mode is set on the service itself, not on the service's
        // playlist. It is also saved as REPEAT_MODE in the same preferences file.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((infoText != null) && (infoText.length() > 0))
            showToast(infoText);
    }

    private void showToast(String text)
    {
        if ((text != null) && (text.length() > 0))
        {
            // The toast is created once with empty text and reused; later calls only change its
            // text and show it again.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void showRefreshProgress()
    {
        // If the menu has not been created yet, the request is recorded in progressVisible and
        // onCreateOptionsMenu applies it once refreshItem exists.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else
            progressVisible = true;
    }

    void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The item is taken from the adapter at the same index, which relies on adapter positions
        // equalling playlist indexes, as they do with listOffset at 0.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if ((audioItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
            startService(intent);
            // Resetting the title view makes the next updateProgressDisplay take the title from
            // the service for the new track.
            trackTitleView = null;

            // If the service is not connected yet, the same play intent is used to bind. Otherwise
            // the display is updated at once.
            if (!serviceConnected)
            {
                serviceBinding = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else
                updateProgressDisplay();
        }
    }

    private Intent buildShareIntent()
    {
        String nowPlayingText = "";
        // A track on the service takes precedence: its non-placeholder title wrapped in
        // listening_to, plus its URI when the item shows it. Otherwise the playlist's current item
        // is used, and failing that the themed app title.
        if ((audioService != null) && (audioService.hasCurrentTrack()))
        {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
                nowPlayingText = getString(R.string.listening_to, title);
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && (item.showsUri()))
            {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, accentColor));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Builds "title (album, artist, year)", leaving out empty parts, then appends the URI when the
     * item shows it, and wraps the result in the listening_to format. For example, title "Song",
     * no album, artist "Band" and year "1999" give "Song (Band, 1999)". An item without a title
     * uses its URI instead.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String nowPlayingText = "";
        if (audioItem != null)
        {
            String title = audioItem.getTitle();
            if ((title != null) && (title.length() > 0))
            {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean showAlbum = (album != null) && (album.length() > 0);
                boolean showArtist = (artist != null) && (artist.length() > 0);
                boolean showYear = (year != null) && (year.length() > 0);
                nowPlayingText = title;
                if (showAlbum || showArtist || showYear)
                {
                    nowPlayingText += " (";
                    if (showAlbum)
                    {
                        nowPlayingText += album;
                        if (showArtist)
                            nowPlayingText += ", " + artist;
                        if (showYear)
                            nowPlayingText += ", " + year;
                    }
                    else if (showArtist)
                    {
                        nowPlayingText += artist;
                        if (showYear)
                            nowPlayingText += ", " + year;
                    }
                    else if (showYear)
                        nowPlayingText += year;
                    nowPlayingText += ")";
                }
                if (audioItem.showsUri())
                {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += audioItem.getUri();
                }
            }
            else
            {
                String uri = audioItem.getUri();
                if ((uri != null) && (uri.length() > 0))
                    nowPlayingText = audioItem.getUri();
            }
        }
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    private void setRingtoneFor(final int index, int ringtoneType)
    {
        // The checks run in order: external storage mounted, a playlist exists, the index is
        // valid, the item is not a live stream, and telephony is present when setting a phone
        // ringtone. Each failure shows its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null)
                {
                    if (item.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        // The item, the playlist folder and the ringtone type are passed to
                        // SetRingtoneService, which reports back through the broadcasts registered
                        // for SetRingtoneReceiver.
                        Intent svcIntent = new Intent(this, SetRingtoneService.class);

                        svcIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        svcIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        svcIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(svcIntent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    private boolean hasTelephony()
    {
        boolean hasTelephony = false;
        // A phone type other than PHONE_TYPE_NONE means the device has a phone radio.
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null)
            hasTelephony = (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        else
            hasTelephony = true;    // Assume telephony when the service can't be queried.
        return hasTelephony;
    }
}
