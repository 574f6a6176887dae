/*
 * Runs a list screen for a radio playlist built from resource arrays. It shows the tracks, sends
 * play, pause, stop, previous and next requests to the audio service, and mirrors the service's
 * state in its controls. A playlist that is not expandable is built directly in onCreate. An
 * expandable one is loaded or expanded by the playlist manager service, and its broadcasts bring
 * the result in through syncServicePlaylist and updateListAdapter. onStart binds the audio service
 * and registers three receivers; onStop unbinds and unregisters them. Most playback actions first
 * compare this playlist with the service's through isPlayingThisPlaylist, and per-track context
 * actions reach the cache and ringtone services.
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

public class Radio102549 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;

    /**
     * The audio service, which may be null. Uses check it for null or rely on
     * isPlayingThisPlaylist, which is false without it, and onDestroy sets it back to null.
     */
    AudioService audioService;
    private Radio102549$PlaylistManagerReceiver playlistManagerReceiver;
    private ImageView backgroundFrosting;
    
    /**
     * audioCacheService is optional. When it is null, download and delete actions fall back to
     * start intents for AudioCacheService, and cancel is dropped.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog, kept in the instance-state bundle across recreation
     * together with the info strings below.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Restored from the bundle and checked by onPrepareDialog before the info dialog's views are
     * filled; while it is set, onSaveInstanceState also records the scroll position.
     */
    boolean showingTrackInfo;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask4 trackInfoFetcher;
    /**
     * Loader started by onPrepareDialog for dialog 3. onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoadTask;
    /**
     * Item whose info is being fetched. While it is non-null it is saved under GettingTrackInfo,
     * and after recreation it makes loadPlaylist use a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Found lazily by setCurrentTime. updateNowPlaying also posts the progress runnable on it, so
     * it must exist for timed updates.
     */
    TextView currentTimeView;
    AsyncTask<Object, Object, Object> pendingRequest;
    
    private Toast statusToast = null;
    
    /**
     * Cleared in onStop and looked up again by the state receiver when it is next needed.
     */
    SeekBar seekBar;
    
    /**
     * bindRequested stops onStart from binding a second time once onStart or playTrack has asked
     * to bind. onStop clears it and serviceBound after unbinding.
     */
    private boolean bindRequested = false;
    boolean serviceBound = false;
    
    /**
     * Saved list state, applied once in onResume and then set to null.
     */
    private Parcelable listState;
    
    /**
     * Set when refresh progress is asked for before the menu item exists. onCreateOptionsMenu
     * shows the progress once it finds the item, and the flag is kept in the bundle.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved in the bundle.
     */
    String statusText;
    /**
     * Keeps the refresh item in the options menu; it is set only when the playlist is expandable.
     */
    private boolean needRefreshAction;
    
    /**
     * Cached title view. playTrack and onStop set it to null, which makes updateNowPlaying write
     * the title on its next call.
     */
    private TextView trackTitleView;

    /**
     * Read from preferences on every onStart.
     */
    PlayerType streamType = PlayerType.STREAM;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    private final Handler handler = new Handler();
    private int displayRotation = -1; // -1 means unknown.
    
    /**
     * When set, the next updateListAdapter may start track 0. onCreate resets it, and
     * updateListAdapter clears it once it has checked it.
     */
    boolean playlistSyncPending;
    
    /**
     * Chooses the manager route: load in onCreate, save in onStop and reload in onRestart.
     */
    private boolean playlistIsExpandable;
    private boolean retainingInstance;
    
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * These flags control both the context menu entries and their handlers. Only sharing starts
     * enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    
    private boolean shareMenuEnabled = false;
    /**
     * Added to each list position to form a playlist index, in the context menu handlers and in
     * item clicks.
     */
    private int playlistOffset;
    
    boolean blinkVisible = false;
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

    /**
     * Started while the player is paused and stopped in the other states.
     */
    ProgressTicker positionTicker = new ProgressTicker(new BlinkRunnable2(this));
    
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater4(this);
    
    private Radio102549$SetRingtoneReceiver setRingtoneReceiver;

    private Radio102549$AudioServiceReceiver audioServiceReceiver;

    /**
     * -1 means the theme has not been read yet; onCreate fills it in once.
     */
    int themeStyle = -1;
    
    /**
     * Playlist shown by the list. Manager broadcasts replace it, and it is compared with the
     * service's through matches.
     */
    Playlist playlist;
    
    /**
     * Creates a Now Playing text string from data stored in the specified {@link AudioItem}
     * object.
     * @param item The AudioItem from which to create the Now Playing text.
     * @return The "Now Playing" text, constructed according to various AudioItem values and
     * properties.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Starts empty, so a null item still produces the listening-to string around empty text.
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // A track without a title uses its URI alone, and artist, album and year are ignored.
            if (text == null || text.length() <= 0) {
                String name = item.getUri(); 
                if (name != null && name.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {
                String trackArtist = item.getArtist();
                String trackAlbum = item.getAlbum();
                String trackYear = item.getYear();
                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean hasYear = (trackYear != null && trackYear.length() > 0);
                // Present details go in one parenthesis in artist, album, year order. For example,
                // title Song with artist A, no album and year 1999 gives "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += trackArtist;
                        if (hasAlbum) {
                            text += ", " + trackAlbum;
                        }
                        if (hasYear) {
                            text += ", " + trackYear;
                        }
                    } else if (hasAlbum) {
                        text += trackAlbum;
                        if (hasYear) {
                            text += ", " + trackYear;
                        }
                    } else if (hasYear) {
                        text += trackYear;
                    }
                    
                    text += ")";
                }
                // Only titled items reach this point; for them the URI is added after a space when
                // showsUri is set. The untitled branch has already used the URI as the whole text.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        // The composed text is put into the listening_to format resource.
        return getString(R.string.listening_to, text);
    }

    /**
     * Implementation for the {@link View.OnClickListener#onClick(View)} method. Inspects the
     * specified view's ID and executes any appropriate code relating to that view.
     * @param view The {@code View} that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service first, so the TRACK_INDEX extra refers to
            // the list the service will play. Without a playlist, index 0 is sent.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // Start the AudioService and use the play feature.
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }
                    serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // The service is used only when it is on this playlist; isPlayingThisPlaylist
                // being true also means audioService is non-null. Otherwise only the selection
                // moves and the list redraws, and playback doesn't change.
                if (isPlayingThisPlaylist()) {
                    // If AudioService is currently playing this playlist, send a PREV message to AudioService.
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    // Otherwise just change the selected item in the Playlist.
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
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    // If AudioService is currently playing this playlist, send a NEXT message to
                    // AudioService.
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    // Otherwise just change the selected item in the Playlist.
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
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle indicator checkbox was clicked.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Advance the repeat mode to the next mode in the cycle.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the cycle
                // starts from OFF, so the first tap sets ONE_TRACK.
                switch (mode) {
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
     * Sets the user's selected audio item as the system default for alert sounds (ringtone,
     * notification sounds, and alarm sounds). The item is selected from the current
     * {@link Playlist} according to the specified index. The type of alert sound is determined
     * from the {@code interactionSoundType} parameter. This method delegates to the
     * {@link SetRingtoneService} for the actual work of setting the sound as the default.
     * @param index The 0-based index of an {@link AudioItem} within the current Playlist.
     * @param interactionSoundType The type of alert sound to set, 
     * e.g, {@link android.media.RingtoneManager#TYPE_RINGTONE}, 
     * {@link android.media.RingtoneManager#TYPE_ALARM}, and 
     * {@link android.media.RingtoneManager#TYPE_NOTIFICATION}.
     */
    private void setAsSound(int index, int interactionSoundType) {
        String storageStatus = Environment.getExternalStorageState();
        // Checks run in order: storage mounted, playlist present, index valid, item not a live
        // stream, and a phone radio for ringtones. Each failure shows its own toast and stops.
        if (Environment.MEDIA_MOUNTED.equals(storageStatus)) {
            if (playlist != null) {
                AudioItem item;
                // An out-of-range index becomes null, so it reports the same error as a missing
                // item.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, 
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(interactionSoundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && interactionSoundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Start the SetRingtoneService and use it to set the user's chosen track as
                        // the default alert sound:
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the sound type; its
                        // result comes back to SetRingtoneReceiver.
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", interactionSoundType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(interactionSoundType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Loads the saved {@code Playlist}. This method merely invokes the
     * {@link Radio102549_PlaylistManager} to do the work asynchronously; the
     * {@link Radio102549$PlaylistManagerReceiver} that receives the resulting broadcast
     * updates the playlist adapter with the new playlist data.
     * @param maxAge The maximum age, in milliseconds, passed on to the playlist manager.
     */
    private void loadPlaylist(long maxAge) {
        // maxAge is passed as given. onCreate sends one day, or 0 while track info is being
        // restored, and onRestart sends one day.
        Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.LOAD", null, this, Radio102549_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102549_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }
    
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // Create the PlaylistAdapter, or hand the current playlist to the existing one.
            if (getListAdapter() == null) {
                // The adapter is created only once. Later calls give the existing adapter the new
                // playlist, so the list keeps its adapter across reloads.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102549));
            } else {
                PlaylistAdapter newAdapter = (PlaylistAdapter) getListAdapter();
                if (newAdapter != null) {
                    newAdapter.setPlaylist(playlist);
                }
            }
            // Retrieve the saved scroll position for the new adapter's data.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // With no saved position the list opens at the top, index 0 and offset 0;
            // savePlayerState writes these keys.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Set the scroll position in the new adapter to be the same as the last saved scroll position.
                ListView lv = getListView();
                lv.setSelectionFromTop(index, top);
            }
            // If a sync with the service is pending, start playing the first track when needed:
            if (playlistSyncPending && playlist != null && audioService != null) {
                // Plays track 0 when the service is idle, or active on a different playlist. The
                // flag is then cleared so this runs once, but it stays set while the playlist or
                // service is missing.
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                playlistSyncPending = false;
            }
        }
    }

    /**
     * Hands the specified playlist to the audio service. If the service is already playing an
     * equivalent playlist, its current track is selected in the new playlist first.
     * @param newPlaylist The playlist to hand to the audio service.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist gets the new one as it is, with no index or state copied.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When it is the same object, only the playback state is copied below.
                if (servicePlaylist != newPlaylist) {
                    // A playlist that doesn't match is not handed to the service, so the service
                    // keeps what it plays. Callers that want to replace it call setPlaylist
                    // themselves.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's index is used only if it still points at the
                    // service's current item. Otherwise the item is searched in the new playlist,
                    // first with indexOf and then by URI. For example, index 2 in the old list
                    // whose current item sits at 4 in the new one gives 4.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the index of the service's current item within the new playlist:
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
                    // If the search finds nothing (-1) or an index out of range, the new playlist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Gives the new object the same playback state the service reports.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Checks whether the audio cache service holds a cached file for the specified track.
     * @param uri The track's URI.
     * @return {@code true} if the cached file exists, {@code false} otherwise.
     */
    boolean isTrackCached(String uri) {
        // Returns false without a cache service or with a null or empty URI, so getFilePath only
        // receives non-empty URIs.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Changes the current audio playlist so that its playlist mode matches the mode specified from 
     * the {@code mode} parameter. Also notifies the user of the result.
     * @param mode The playlist mode that is to be set.
     * @param statusMsg The status message that will be shown on the screen after the playlist mode
     * is successfully changed.
     */
    private void setPlaylistMode(PlaylistMode mode, String statusMsg) {
        // Update the local Playlist object that's being used by the UI.
        if (playlist != null) {
            // The UI playlist and the service's playlist can be different objects, so both are
            // updated; either one may be absent.
            playlist.setPlaylistMode(mode);
        }
        // Update the AudioService's Playlist object.
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        // Store the change in a Preference.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        // The mode is stored by its constant name, such as SHUFFLE, and commit writes it before
        // returning.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Show the statusMsg to notify the user.
        if (statusMsg != null && statusMsg.length() > 0) {
            // Menu callers pass null and show no toast; onClick passes a message.
            showMessage(statusMsg);
        }
    }

    /**
     * Changes the current audio playlist so that its repeat mode matches the mode specified from 
     * the {@code mode} parameter. Also notifies the user of the result.
     * @param mode The repeat mode that is to be set.
     * @param statusMsg The status message that will be shown on the screen after the playlist mode
     * is successfully changed.
     */
    private void setRepeatMode(RepeatMode mode, String statusMsg) {
        // Update the AudioService's Playlist object.
        if (audioService != null) {
            // The service gets the mode through its own setter rather than by editing its
            // playlist, as setPlaylistMode does.
            audioService.setRepeatMode(mode);
        }
        // Update the local Playlist object that's being used by the UI.
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Store the change in a Preference.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Show the statusMsg to notify the user.
        if (statusMsg != null && statusMsg.length() > 0) {
            showMessage(statusMsg);
        }
    }
    
    /**
     * Displays a message to the user in a {@link android.widget.Toast Toast}.
     * @param message The message to display to the user.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            // One toast is created and reused, so each new message replaces the text of the same
            // toast.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Ensures that the correct play/pause controls are visible based on the state of the app
     * and audio player.
     * @param playing {@code true} if audio is currently playing (or it it's buffering in preparation
     * to play), {@code false} otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when the caller reports playing and the service is on this playlist;
        // otherwise play shows. For example, playing set to true while another playlist plays
        // still shows play.
        boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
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
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Plays the specified audio item from the current playlist.
     * @param index The index of the track to play.
     */
    void playTrack(int index) {
        // The index is set before the service gets the playlist, so the service sees the new
        // current track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Reads the item from the list adapter at the same index, so adapter positions must line
        // up with playlist indices and the adapter must be set.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                // Start the AudioService and use the play feature, specifying the track index from
                // the playlist in the startup intent.
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
                startService(serviceIntent);
                trackTitleView = null; // force a fresh lookup of the track title view
                // When the service is not yet bound, the same play intent is used to bind it, and
                // bindRequested stops onStart from binding again. updateNowPlaying runs only when
                // the service is already bound.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    void setCurrentTime(String currentTime) {
        // Looked up lazily; if the layout has no such view, the time is not shown.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only a reported phone type of NONE counts as no phone. A missing TelephonyManager is
        // treated as having one.
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }
        return true;
    }

    private String getSoundTypeName(int interactionSoundType) {
        String result;
        switch (interactionSoundType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            // Any other type throws, so callers must pass one of the three RingtoneManager types.
            throw new IllegalArgumentException("Invalid type: " + interactionSoundType);
        }
        return result;
    }

    /**
     * Creates an Intent for sharing the currently selected song.
     * @return The intent for message sharing.
     */
    private Intent createShareIntent() {
        String text = "";
        // Uses the service's current track even when it plays a different playlist. Its text is
        // left out when it is empty or the no-track string, and the URI is added when the item
        // shows it.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null) {
            // Without a service track, describes this playlist's current item, but only when an
            // index is set.
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != -1) {
                text = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        // With no text from either source, the screen title from MenuHelper is used instead.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, 
                    MenuHelper.getTitle(this, themeStyle));
        }
        // Creates and returns the intent that will be used for sharing the currently-playing track.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    void setTrackTitle(String title) {
        // Stores the title even when the view is missing, so the receivers' no-track check and the
        // saved state still see it.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102549_PlaylistManager.class);
        // Builds a base playlist without tracks, using the same name, source, modes and owner as
        // the direct build in onCreate. The track resource array IDs go in the intent instead.
        Playlist basePlaylist = new PlaylistExpander(this)
        .setName("Radio102549/radio_playlist_476806_491009_102549")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
        if (basePlaylist != null) {
            // The base playlist is passed through the manager's static holder before the service
            // starts, because the intent carries only IDs and options.
            Radio102549_PlaylistManager.setPlaylist(basePlaylist);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102549_track_files);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102549_track_titles);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102549_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102549_track_types);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102549_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // The progress stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast, or
            // onStop, hides it.
            showRefreshProgress();
        } else {
            // If no base playlist can be built, shows an error and refreshes the list with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Gets the playlist mode to use for this activity's playlist.
     * @return The playlist mode; the playlist's or the service's mode is only consulted when no
     * mode is preset.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Looks at this playlist first, then the service, then falls back to SEQUENTIAL.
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
     * Saves the first visible row and its pixel offset, which updateListAdapter reads back, plus
     * the player state and current index when there is a playlist.
     */
    private void savePlayerState() {
        // Save the index and top positions of the ListView.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset is saved as 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }
    
    /**
     * Determine if this activity instance is playing the current Playlist.
     * @return {@code true} if this activity instance is currently playing the current Playlist, {@code false} otherwise.
     */
    final boolean isPlayingThisPlaylist() {
        // False whenever either side is missing, so callers can use it as a guard before touching
        // audioService.
        boolean result = false;
        if (audioService != null) {
            result = (playlist != null && playlist.matches(audioService.getPlaylist()));
        }
        return result;
    }

    private void showRefreshProgress() {
        // Before the options menu exists there is no refresh item, so the request is kept in
        // progressPending and onCreateOptionsMenu acts on it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;    
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clears the pending flag even without a menu item, so a later menu build does not show
        // old progress.
        progressPending = false;
    }

    /**
     * Updates the track title, current time and play/pause buttons from the audio service, and
     * schedules the next time update while audio is playing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Writes the title only when the view is not cached, which is after playTrack or
                // onStop has cleared it. Otherwise the text the receivers set is left alone.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // Schedules progressRunnable one second later, but only while playing and once the
                // time view exists.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.SAVE", null, this, Radio102549_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102549_playlist.json");
        // The playlist is put in the manager's static holder before the SAVE service starts, so
        // that is the playlist written to the named file.
        Radio102549_PlaylistManager.setPlaylist(playlist);
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Override of {@link android.app.Activity#onBackPressed()} that notifies the activity
     * tracker before performing the default processing.
     */
    @Override
    public void onBackPressed() { 
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item IDs carry list positions and group IDs choose the action; an ID of -1 goes to
        // super.
        boolean result = false;
        int id = item.getItemId();
        if (id != -1) {
            result = true;
            // Adds playlistOffset to turn the position into a playlist index, as onListItemClick
            // does.
            int index = id + playlistOffset;
            int group = item.getGroupId();
            AudioItem audioItem;
            boolean changed = false;
            switch (group) {
            // Groups 14 and 15 both just play the chosen track.
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            // Pause and stop act only when the service is on this playlist and the chosen row is
            // its current track; otherwise nothing happens.
            case 16:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) 
                        && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, 
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // The sound groups check their allow flags again, so a disabled action does nothing
            // even if its group ID arrives.
            case 1:
                if (ringtoneAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Group 12 downloads without autoplay and group 11 with it; live streams and items
            // that can't be downloaded are skipped. Without a bound cache service, the same
            // request is sent as a DOWNLOAD start intent.
            case 12:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it the request is dropped.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // On the service's current track, the service position is reset as well and the list
            // always redraws. On other tracks only the cached progress is zeroed, and the list
            // redraws only when the cache service exists.
            case 18:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        }
                        changed = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes through the bound cache service, or through a DELETE start intent when it is
            // not bound.
            case 19:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            // Stores the item and opens progress dialog 3, whose onPrepareDialog starts the
            // lookup.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Builds text for the chosen row instead of calling createShareIntent, which describes
            // the current track.
            case 4:
                if (shareAllowed) {
                    audioItem = null;
                    Intent sendIntent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, 
                                        MenuHelper.getTitle(this, themeStyle));
                            }
                            sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            // Unknown groups go to super, which may return false.
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The radio controls layout is inflated into the stub. setInflatedId(-1) leaves the
        // inflated root with its own ID.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackInfo = (TextView) inflated.findViewById(R.id.track_title);
                if (trackInfo != null) {
                    // If parsing fails, the title keeps its default color.
                    try {
                        trackInfo.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Ignore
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
        // The theme is read only once; later calls keep the stored value.
        if (themeStyle == -1) {
            themeStyle = MenuHelper.getThemeId((Context) this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, ab, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean trackInfoPending;
        // Restores the state onSaveInstanceState wrote, using the same keys. An info lookup in
        // progress or an open info dialog makes the load below use a max age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Setting the title again through setTrackTitle also sets statusText again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        playlistSyncPending = false;
        // If the manager is already loading or expanding, no new request is started and the
        // activity waits for its broadcast.
        if (!Radio102549_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable playlist goes through the manager with a one-day max age, or 0 while
            // info is being restored. Any other playlist is built right away and shown.
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio102549_track_types, R.array.Radio102549_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Load the playlist:
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                playlist = new PlaylistExpander(this)
                .setName("Radio102549/radio_playlist_476806_491009_102549")
                .setTracks(this, R.array.Radio102549_track_files, R.array.Radio102549_track_titles, R.array.Radio102549_track_descriptions, R.array.Radio102549_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
                updateListAdapter(listView);
            }
        } else {
            // A fresh start works out the expandable flag again; after recreation the value from
            // the bundle is kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio102549_track_types, R.array.Radio102549_track_files);
            }
            // If the playlist is currently expanding, show the progress indicator on the refresh option.
            if (Radio102549_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // use this setting to route hardware volume controls for music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);
        
        // Store orientation
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded once, at creation.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item IDs store the raw list position, not the playlist index, because
        // onContextItemSelected adds playlistOffset itself.
        int index = adapterMenuInfo.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The info entry appears only for a real item. The sound and share entries depend
                // on their flags, and ringtones also need a phone radio.
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        ProgressDialog progressDialog;
        LayoutInflater inflater;
        // ID 0 goes to DialogFactory, 2 is the info dialog and 3 is the progress dialog shown
        // while info loads.
        switch (id) {
        case 0:
            return DialogFactory.create(this);
        case 2:
            // Get layout and update with metadata in onPrepareDialog method
            inflater = LayoutInflater.from(this);
            // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
            // reach its fields.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
                    android.R.string.ok,
                    new ClickFlagListener(this))
            .setOnCancelListener(new CancelFlagListener(this)).create();
            return dialog;
        case 3:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener2(this));
            return progressDialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share intent is built when the menu is created, so it describes the track current at
        // that moment.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Set the share history filename and the share intent for the menu item.
                ShareActionProvider mShareActionProvider = 
                        (ShareActionProvider)shareItem.getActionProvider();
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default items are inflated after the screen's own items and appear after them.
        inflater.inflate(R.menu.default_options_menu, menu);            
        // refreshMenuItem is kept only when the refresh item stays. A progress request made
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // Stops any running info task and drops the item, service and frosting references; onStop
        // has already unbound the service.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored; any other position is offset and played.
        int index = position + playlistOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists. Otherwise they fall
            // through to MenuHelper and super.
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
        // The shuffle items change the mode even without a playlist, but they are not marked
        // handled, so MenuHelper and super also get them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            handled = true;
            break;
        // Saving the scroll position first lets updateListAdapter return to it after the new
        // expansion.
        case R.id.refresh:
            savePlayerState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        }
        if (!handled) {
            if (!MenuHelper.handleMenuItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Override of {@link android.app.Activity#onPause()} that saves the list position and
     * player state.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position and player state are saved on every pause, and retainingInstance is
        // cleared.
        savePlayerState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fills the info views only while showingTrackInfo is set. Each optional field hides
            // its heading, divider and text together when empty, so no blank rows show.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted to the scroll view's queue so it runs after the current
                                // layout work; ScrollRunnable3 receives the scroll view.
                                sv.post(new ScrollRunnable3(this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                // The loader depends on the item: live streams use RemoteInfoTask, assets read
                // a file descriptor, and other items are fetched remotely. Each task is recorded
                // in trackInfoLoadTask so that onDestroy can cancel it.
                if (item.getType().isLiveStream()) {
                    MetadataCallback callback = new MetadataCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoItem = item;
                    trackInfoLoadTask = task;
                    String uri = item.getUri();
                    task.execute(uri);
                } else {
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoItem = item;
                        trackInfoLoadTask = task;
                        try {
                            String fullPath = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set.
                            // Without a playlist the path is used as it is.
                            if (folder != null && !"".equals(folder)) {
                                // Asset paths are joined with a slash; for example, folder radio
                                // and URI a.mp3 open radio/a.mp3.
                                fullPath = folder + "/" + fullPath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fullPath);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the lookup state is cleared and ResetInfoRunnable is
                            // posted to the handler instead of being run here.
                            trackInfoLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoItem = item;
                        trackInfoLoadTask = task;
                        String uri = item.getUri();
                        task.execute(uri);
                    }
                }
            } else {
                // With no item to look up, an error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    

    /**
     * Override for {@link android.app.Activity#onRestart()} that reloads or re-expands an
     * expandable playlist according to the playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist reloads. EXPANDED expands it again, SAVED reloads it with a
        // one-day max age, and any other status does nothing.
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102549_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // Stored here and applied in onResume, once the list is ready.
        listState = icicle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume does not restore an old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The state is also kept in the field, so a resume without recreation applies it again.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is written only while the info dialog is shown and its scroll view
        // exists.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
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
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeStyle);
        
        // The default play mode is read again on every start.
        streamType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds once per start. bindRequested, which playTrack also sets, stops a second bind.
        if (!serviceBound) {
            if (!bindRequested) {
                // Bind to the AudioService
                bindRequested = true;
                Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
        // Receivers are created and registered only after onStop has cleared them, so repeated
        // onStart calls don't register twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102549$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver= new Radio102549$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102549$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Refreshes the display right away; it has an effect only if the service is already set
        // and on this playlist.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist only when the manager is not already saving or expanding.
        if (playlistIsExpandable &&
                !Radio102549_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoFetcher != null) {
            trackInfoFetcher.cancel(true);
            trackInfoFetcher = null;
        }
        // Unbinds only when bound, then clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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
        // Cached views are dropped so the next use looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
