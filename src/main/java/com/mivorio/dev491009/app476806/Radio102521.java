/*
 * Shows a radio playlist as a list with play, pause and stop controls, which drive a bound audio
 * service through intents. onCreate builds the playlist or asks the playlist manager to load it.
 * onStart binds the audio service and registers three broadcast receivers, and onStop unbinds and
 * unregisters them, so the receivers only update the screen between those two calls. The manager
 * hands lists back through its static current playlist plus PLAYLIST_* broadcasts. Package-level
 * static helpers let the receivers reach private members. Long-press items set sounds, share,
 * download and show track info through numbered dialogs.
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

public class Radio102521 extends SherlockListActivity  implements
        View.OnClickListener {
    
    private static boolean enabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet looked up; onCreate fills it from MenuHelper, and the share text and action
     * bar reuse it.
     */
    int themeId = -1;

    /**
     * Overwritten in onStart from the stored default play mode.
     */
    PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast = null;

    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop; the same
     * object must be used for both.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection10(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection21(this);
    /**
     * Each receiver stays null while unregistered. onStart creates and registers it only when
     * null, and onStop unregisters and nulls it, so a start/stop pair never registers twice.
     */
    private Radio102521$AudioServiceReceiver audioServiceReceiver;
    private Radio102521$SetRingtoneReceiver setRingtoneReceiver;
    private Radio102521$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTaskAlt3 cacheSyncTask;

    AudioCacheService cacheService;
    /**
     * connected and binding keep onStart and playTrack from binding twice. binding is set whenever
     * bindService is called, and onStop clears both after unbinding.
     */
    boolean connected = false;
    private boolean binding = false;

    /**
     * Every call on it in this class sits behind a null check, directly or through
     * isPlayingThisPlaylist. onDestroy sets it to null.
     */
    AudioService audioService;
    /**
     * The list shown on screen; isPlayingThisPlaylist compares it with the service's list through
     * matches, so the two may be different objects.
     */
    Playlist playlist;

    /**
     * Only shareAllowed starts true and none of these is assigned in this class, so the long-press
     * menu offers track info and share but no ringtone, notification or alarm entry.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it survives recreation through
     * NeedRefreshAction.
     */
    private boolean needRefreshAction;
    boolean ready;
    private boolean showShareAction = false;
    /**
     * The item whose info dialog 3 fetches; it is saved as GettingTrackInfo so a recreated
     * activity knows a fetch was in progress.
     */
    AudioItem gettingItem;
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and restored in onCreate.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean startProgressOnReady;
    /**
     * Added to list positions to get playlist indexes. It is only read in this class, so it keeps
     * its default 0 and positions equal indexes.
     */
    private int listOffset;
    /**
     * When set, the next refreshList plays track 0 if the service is idle, or stopped on another
     * list; onCreate clears it.
     */
    boolean pendingTrackSelect;
    boolean pendingUpdate = false;
    /**
     * Set while the cache service is bound (CacheServiceConnection21).
     */
    boolean cacheBound;
    /**
     * Flips on each run of the progress ticker while paused, so the elapsed time blinks.
     */
    boolean blinkVisible;
    PlaylistLoader playlistLoader;
    /**
     * Saved list scroll state, set by onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * The last text given to setTrackTitle. The receivers compare it with no_track, and it
     * survives recreation as StatusText.
     */
    String statusText;
    private ImageView artView;
    private TextView titleView;
    TextView timeView;
    SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the activity.
     */
    private final Handler handler = new Handler();
    private boolean retainingConfig;
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable12(this));
    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;

    /**
     * Posted one second later by refreshPlaybackState while the service is playing this list.
     */
    Runnable progressUpdater = new ProgressUpdater9(this);
    /**
     * Builds the share text for an item: its title, then album, year and artist in parentheses
     * joined by commas, then the URI when the item shows it, all filled into listening_to.
     * Example: title "Song", album "A", no year, artist "B" gives "Song (A, B)". An item with
     * showsUri adds a space and its URI.
     */
    private String getNowPlayingText(AudioItem currentItem) {
        String result = "";
        if (currentItem != null) {
            result = currentItem.getTitle();
            // Without a title the URI stands in alone, and the album, year, artist and showsUri
            // suffix are all skipped.
            if ((result == null) || (result.length() == 0)) {
                result = currentItem.getUri();
                if ((result == null) || (result.length() == 0)) {
                    result = "";
                } else {
                    result = currentItem.getUri();
                }
            } else {
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                String shoutcast = currentItem.getArtist();
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                boolean hasShoutcast = ((shoutcast != null) && (shoutcast.length() > 0));
                
                // The parentheses appear only when at least one of the three fields is non-empty,
                // so a bare title gets no "()".
                if (hasAlbum || hasYear || hasShoutcast) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " +year;
                        }
                        if (hasShoutcast) {
                            result += ", " + shoutcast;
                        }
                    } else if (hasYear) {
                        result += year;
                        if (hasShoutcast) {
                            result += ", " + shoutcast;
                        }
                    } else if (hasShoutcast) {
                        result += shoutcast;
                    }
                    result += ")";
                }

                if (currentItem.showsUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += currentItem.getUri();
                }
            }
        }
        
        // Every path, including a null item with result "", returns the listening_to template
        // filled with result.
        result = getString(R.string.listening_to, result);
        return result;
    }
    
    /**
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and a phone radio for ringtones. Only then does it ask SetRingtoneService to do the
     * work, passing the item, the playlist folder and the type. Each failure shows a long toast
     * instead.
     */
    private void setAsSound(int position, int type) {
        
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // getTypeLabel throws IllegalArgumentException for any type other than ringtone,
            // notification or alarm, so callers must pass one of those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(position)) {
                audioItem =playlist.getItem(position); 
            }
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                } else if ((!hasPhone()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(this, SetRingtoneService.class);
                    i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
                    i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    i.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                    // The outcome comes back as a broadcast to SetRingtoneReceiver.
                    startService(i);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON list, passing maxAgeMillisecs as the max-age extra.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.LOAD", null, this, Radio102521_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102521_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * scrolls back to the position saved by saveListPosition and, when requested, starts the first
     * track.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102521);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop default to 0, so a first run starts at the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                // The scroll is applied to the activity's own list view, not to the listView
                // argument, which only gates the whole method.
                ListView lv = getListView();
                lv.setSelectionFromTop(position, offset);
            }

            if (pendingTrackSelect && (playlist != null) && (audioService != null)) {
                boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                // Autoplay happens only when the service is idle, or stopped on a different list;
                // a list the service already stopped on isn't restarted. The flag clears in every
                // case.
                if (audioService.isIdle() || (audioService.isStopped() && (!playlistIsActive))) {
                    int trackIndex = 0;
                    playTrack(trackIndex);
                }
                pendingTrackSelect = false;
            }
        }
    }

    /**
     * Applies the mode to the on-screen list and to the service's list, which may be a separate
     * object, then stores the mode name under PLAYLIST_MODE. A null or empty message skips the
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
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
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously on this thread and returns once the file is written.
                edit.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Mirrors setPlaylistMode, but goes through audioService.setRepeatMode instead of the
     * service's list and stores the name under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }
    /**
     * Reuses one lazily created Toast, so each message replaces the text of the same toast object;
     * null or empty messages are dropped.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Play and pause are shown as alternatives: pause is visible only when isPlaying is true and
     * the service plays this list, otherwise play is visible. Both are looked up on first use, and
     * the stop button is never changed here.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean playing = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes position the list's current index, hands the list to the service and sends it a play
     * intent with TRACK_INDEX. If the service isn't connected yet, it also binds; otherwise the
     * controls refresh at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // An adapter must already be set, as refreshList does. The item is only used to check that
        // position holds something.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping titleView makes the next refreshPlaybackState set the title from the
            // service, since that method only sets it while titleView is null.
            titleView = null;
            // startService alone doesn't connect, so an unconnected activity also binds and marks
            // binding to keep onStart from binding again.
            if (!connected) {
                binding = true; 
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }
    
    /**
     * Makes source reflect what the service is doing, then hands source to the service. If the
     * service's list is neither source itself nor the same list as source, it
     * returns without touching the service. If the service has no list, source is handed over
     * without any track or state sync.
     */
    static void syncPlaylist(Radio102521 radio, Playlist source) {
        if ((radio.audioService != null) && (source != null)) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                if (serviceList != source) {
                    if (!serviceList.matches(source)) {
                        // The service's list can't be matched to this one
                        return;
                    }

                    // The service's own index is kept only if the item there is the service's
                    // current item. Otherwise the current item is searched in source, first with
                    // indexOf and then by URI. Example: index -1 and the service's current item
                    // found at source position 4 gives 4.
                    int selectedTrackIndex = serviceList.getCurrentIndex();
                    if ((selectedTrackIndex == -1)
                            || (!AudioItem.isSame(serviceList
                                    .getItem(selectedTrackIndex), radio.audioService
                                    .getCurrentItem()))) {
                        AudioItem serviceItem = radio.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            selectedTrackIndex = source.indexOf(serviceItem);
                            if (selectedTrackIndex == -1) {
                                String serviceFilename = serviceItem.getUri();
                                selectedTrackIndex = source
                                        .indexOfUri(serviceFilename);
                            }
                        } else {
                            // No current item in the service means no index to copy.
                            selectedTrackIndex = -1;
                        }
                    }

                    // An index still -1 or out of range leaves source's own current index as it
                    // was.
                    if (source.isValidIndex(selectedTrackIndex)) {
                        source.setCurrentIndex(selectedTrackIndex);
                    }
                }
                // The state is copied whenever the service holds a list, including when that list
                // is source itself.
                source.setPlaybackState(radio.audioService.getState());
            }
            // Reached both after a sync and when the service had no list at all.
            radio.audioService.setPlaylist(source);
            radio.audioService.refresh();
        }
    }

    /**
     * Looks up time_current on first use; a layout without that view makes this a no-op.
     */
    private void setTimeText(String value) {
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(value);
        }
    }
    /**
     * Gives the label used in the storage and live-stream toasts. An unknown type throws instead
     * of returning null.
     */
    private String getTypeLabel(int type) {
        
        String result = null;
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: "+type);
        }
        return result;
    }

    /**
     * statusText is updated even when no title view exists, so the receivers' no_track comparisons
     * see the latest text.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }

    /**
     * Builds an empty named list and publishes it as the manager's current playlist, then asks the
     * manager to fill it from the four track resource arrays and save it; the result returns as
     * PLAYLIST_EXPANDED. If the builder returns null, a toast is shown and the existing list is
     * redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102521_PlaylistManager.class);
        String playlistName = "Radio102521/radio_playlist_476806_491009_102521";
        PlaylistExpander expander = new PlaylistExpander(this);
        // Repeat is fixed to OFF, while the shuffle mode carries over from getPlaylistMode.
        Playlist expandedList = expander.setName(playlistName).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

        if (expandedList != null) {
            // The manager reads its input list from this static slot, so the slot must be filled
            // before startService.
            Radio102521_PlaylistManager.setCurrentPlaylist(expandedList);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102521_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102521_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102521_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102521_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102521_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Fallback order: the current list's mode, then the service's, then SEQUENTIAL when neither
     * exists.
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
     * Stores the first visible row and its pixel offset so refreshList can scroll back to them.
     * Example: row 7 with its top 12 px above the list edge stores listIndex 7 and listTop -12. An
     * empty list stores offset 0.
     */
    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int offset = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", position);
                edit.putInt("listTop", offset);
                if (playlist != null) {
                    // Saved only when a list exists, so the player state and current track keys
                    // may be absent.
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * False without a service or a list; otherwise whether the shown list matches the service's
     * list.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Does nothing until timeView has been found, for example by setTimeText, so the ticker never
     * runs without a visible time view.
     */
    static void startTicker(Radio102521 radio) {
        if ((radio.progressTicker != null) && (radio.timeView != null)) {
            radio.progressTicker.start();
            radio.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE blocks ringtones.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return result;
    }
    /**
     * Text priority: the service's now-playing text in listening_to, skipped when it equals
     * no_track, plus the URI when the item shows it. Next comes the list's current item through
     * getNowPlayingText, and last listening_to filled with the app title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && (!title.equals(this.getString(R.string.no_track)))) {
                nowPlaying = this.getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.showsUri()) {
                    // The space separates the URI only when some text precedes it.
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += currentItem.getUri();
                }
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlaying = getNowPlayingText(playlist.getCurrentItem());
        }
        // Covers a service track whose text is no_track and has no URI suffix.
        if (nowPlaying.length() == 0) {
            nowPlaying = getResources().getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Swaps the refresh item for a spinner. Before the options menu exists, it records the request
     * in startProgressOnReady so onCreateOptionsMenu can replay it.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressOnReady = false;
        } else {
            startProgressOnReady = true;
        }
    }

    /**
     * Zeroes the seek bar, looking it up first if onStop dropped it, and writes 0:00.
     */
    static void resetProgress(Radio102521 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Also clears a request still waiting for the menu, so a later onCreateOptionsMenu won't show
     * the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressOnReady = false;
    }

    /**
     * Acts only when the service plays this list. It sets the title only while titleView is null,
     * writes the position or 0:00, schedules progressUpdater while playing and updates the
     * play/pause pair.
     */
    final void refreshPlaybackState() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && (timeView != null)) {
                    // postDelayed needs timeView, which setTimeText above has just tried to find.
                    timeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current list to the manager's static slot before asking it to write
     * Radio102521_playlist.json; a null playlist is passed through as it is.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.SAVE", null, this, Radio102521_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102521_playlist.json");
        Radio102521_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void stopTicker(Radio102521 radio) {
        if (radio.progressTicker != null) {
            radio.progressTicker.stop();
        }
    }

    // Static helpers used by the broadcast receivers

    static String formatTime(int position) {
        // Static so the receivers can reach the formatter through the activity class.
        return TimeFormatter.format(position);
    }

    static void refreshListOf(Radio102521 radio, ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * These shows* and usesAudioCache helpers only return constants: no artwork, time and
     * now-playing text shown, no audio cache.
     */
    static boolean showsArtwork() {
        return false;
    }

    /**
     * True only with a bound cache service, a non-empty path and an existing file at the cache
     * service's path for it.
     */
    static boolean isCached(Radio102521 radio, String path) {
        return radio.cacheService != null && path != null && path.length() > 0
                && new File(radio.cacheService.getFilePath(path)).exists();
    }

    static void updatePlayButtonsOf(Radio102521 radio, boolean isPlaying) {
        radio.updatePlayButtons(isPlaying);
    }

    static boolean showsTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Each clear* helper resets one field and returns the same null, zero or false value it just
     * stored.
     */
    static AudioItem clearGettingItem(Radio102521 radio) {
        radio.gettingItem = null;
        return null;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static int resetTrackInfoScroll(Radio102521 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * The receivers apply this to every loaded or expanded list.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio102521 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void setTrackTitleOf(Radio102521 radio, String trackTitle) {
        radio.setTrackTitle(trackTitle);
    }

    static void setTimeTextOf(Radio102521 radio, String value) {
        radio.setTimeText(value);
    }

    static void playFirstTrack(Radio102521 radio) {
        radio.playTrack(0);
    }

    static boolean clearPendingTrackSelect(Radio102521 radio) {
        radio.pendingTrackSelect = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Radio102521 radio) {
        radio.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker sees the back press before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators; a null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.play:
                // Play hands the list to the service and plays its current index, or index 0 when
                // there is no list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    // Pause and stop send the service's own actions regardless of which list it is
                    // playing.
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
                // Prev and next go to the service only when it plays this list. Otherwise they
                // just move the list's selection and redraw the rows, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                // Any mode other than SEQUENTIAL turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no list the
                // mode reads as OFF, so the first tap asks for ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * The item id carries the list position and the group id picks the action; listOffset turns
     * the position into a playlist index. Each known group reports the event as handled even when
     * its action is skipped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int listIndex = item.getItemId();
        // An id of -1 carries no position and goes straight to the default handling.
        if (listIndex != -1) {
            listIndex += listOffset;
            Intent intent = null;
            switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 report handled even when the feature is off, so a disabled entry
                // does nothing.
                if (ringtoneAllowed) {
                    setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                result = true;
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                result = true;
                break;
            case 3:
                if (alarmAllowed) {
                    setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                }
                result = true;
                break;
            case 4: // Share
                if (shareAllowed) {
                    String nowPlaying = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            nowPlaying = getNowPlayingText(audioItem);
                            // getNowPlayingText always wraps its text in listening_to, so the
                            // app-title fallback is used only when that whole result is empty.
                            if (nowPlaying.length() == 0) {
                                nowPlaying = this.getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                            }
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    // The share chooser opens only when an item was found; otherwise only the
                    // error toast shows.
                    if (nowPlaying != null) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                result = true;
                break;
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        boolean syncMetadata = audioItem.getType().isLiveStream();
                        // onPrepareDialog for dialog 3 starts the info task for gettingItem.
                        this.gettingItem = audioItem;
                        this.showDialog(3);
                    }
                }
                result = true;
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    // Only downloadable, non-live items are fetched. Group 11 passes true as the
                    // last download argument and as AUTOPLAY, and group 12 passes false.
                    boolean isValid = (audioItem != null)
                            && (audioItem.isDownloadable() && (!audioItem.getType().isLiveStream()));
                    if (isValid) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            // Start the service
                            intent = new Intent(
                                    "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                result = true;
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    boolean isValid = (audioItem != null)
                            && (audioItem.isDownloadable() && (!audioItem.getType().isLiveStream()));
                    if (isValid) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            // Start the service
                            intent = new Intent(
                                    "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                result = true;
                break;
            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13:
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                result = true;
                break;
            case 14:
                // Groups 14 and 15 both play the chosen row.
                playTrack(listIndex);
                result = true;
                break;
            case 15:
                playTrack(listIndex);
                result = true;
                break;
            case 16:
                // Pause and stop act only on the row that is the current track of the list the
                // service is playing.
                if ((audioService != null) && (playlist != null)) {
                    boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                    if (playlistIsActive && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                result = true;
                break;
            case 17:
                if ((audioService != null) && (playlist != null)) {
                    boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                    if (playlistIsActive && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                result = true;
                break;
            case 18:
                // Resets the row's saved progress to 0; for the playing row the service position
                // is reset too. The rows redraw only when some service was updated.
                if ((audioService != null) && (playlist != null)) {
                    boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
                    boolean serviceUpdated = true;
                    if (playlistIsActive && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(listIndex), 0);
                        }
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUriAt(listIndex), 0);
                    } else {
                        serviceUpdated = false;
                    }
                    if (serviceUpdated) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                result = true;
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        // Deletes the cached copy through the bound cache service, or by starting
                        // the service with a DELETE intent when none is bound.
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem.getUri());
                        } else {
                            intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                result = true;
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
     * Inflates the list layout and the radio controls, wires the buttons and the action bar, and
     * restores saved fields. It then either requests the playlist from the manager or builds it
     * directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        int controlId = R.id.music_controls;
        ViewStub stub = (ViewStub)findViewById(controlId);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
            stub.setInflatedId(-1);
            View controlView = stub.inflate();
            if (controlView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)controlView.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        int color = ColorParser.parse("#bebebe");
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // an invalid color leaves the default text color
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        View bg = findViewById(R.id.background_frosting);
        if (bg != null) {
            bg.setBackgroundColor(2134061875);
        }
        boolean isGettingTrackInfo = false;
        // Keys match those written by onSaveInstanceState. The title is redrawn from StatusText
        // before any service broadcast arrives.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            isGettingTrackInfo = (gettingItem != null);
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
            startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingTrackSelect = false;
        // When the manager is idle, an expandable list is loaded from the saved file with a max
        // age of 86,400,000 ms (24 h), or 0 while track info is shown or being fetched. A fixed
        // list is built directly from the resource arrays.
        if (!Radio102521_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102521_track_types, R.array.Radio102521_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillisecs = 86400000L;
                if (showingTrackInfo || isGettingTrackInfo) {
                    maxAgeMillisecs = 0;
                }
                requestPlaylistLoad(maxAgeMillisecs);
            } else {
                String playlistName = "Radio102521/radio_playlist_476806_491009_102521";
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName(playlistName).setTracks(this, R.array.Radio102521_track_files, R.array.Radio102521_track_titles, R.array.Radio102521_track_descriptions, R.array.Radio102521_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                refreshList(lv);
            }
        } else {
            // While the manager is busy, its broadcast will deliver the list; only the refresh
            // flags are computed, on first creation, and the spinner is shown during expansion.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio102521_track_types, R.array.Radio102521_track_files);
            }
            if (Radio102521_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each item carries the row position as its id. Track info needs a non-null item, and the
     * ringtone entry also needs a phone; an invalid index adds no items at all.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int listIndex = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(listIndex)) {
                AudioItem audioItem = playlist.getItem(listIndex); 
                if (audioItem != null) {
                    
                    menu.setHeaderTitle(audioItem.getTitle());
                    int groupId = 6;
                    menu.add(groupId, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && hasPhone()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 keeps its inflated view in trackInfoView for
     * onPrepareDialog. Dialog 3 is an indeterminate spinner whose cancel goes to
     * CancelTaskOnCancelListener2.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2: // Track Info
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                    android.R.string.ok, new DismissOnClickListener(this))
                .setOnCancelListener(new DismissOnCancelListener(this));
            dialog = builder.create();
            break;
        case 3: // Getting Track Info
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskOnCancelListener2(this));
            dialog = pd;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider is set up only when showShareAction is true; it stays false in this
     * class, so the share item is removed. Then the refresh item is kept or removed according to
     * needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        int menuId = R.menu.radio_list_options_menu;
        inflater.inflate(menuId, menu);
        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // refreshItem must be set before showRefreshProgress so the spinner can replace it.
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressOnReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancels a running info task and drops the service and the artwork drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService audioServiceToDestroy = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingItem = null;
        audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Plays the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position,
            long id) {
        int listIndex = position + listOffset;
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
            // The scroll position is saved first so refreshList can restore it when the expanded
            // list returns.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;
        // The shuffle cases leave handled false, so MenuHelper and the default handler also see
        // them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat items are handled only when a list exists.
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
                AudioService currentService = audioService;
            }
            // This item always shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        if (!handled) {
            // Unhandled items go to MenuHelper first and reach the default handling only if it
            // declines.
            if (!MenuHelper.handleMenuItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause so refreshList can restore it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 fills in the fetched fields. Each optional field's heading, divider and text
        // are hidden together when the value is empty.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                // Set the info on the dialog
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                } else {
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
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                } else {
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
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                } else {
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
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                } else {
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
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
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
                            // Restoring the scroll is posted so it runs after the dialog lays out
                            // its text.
                            scrollView.post(new ScrollRunnable7(this, scrollView));
                        }
                    }
                } else {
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
        } else if (id == 3) {
            // Dialog 3 starts the info task that fits the item: remote for live streams, asset for
            // packaged files, file otherwise.
            AudioItem audioItem = gettingItem;
            if (audioItem != null) {
                boolean syncMetadata = audioItem.getType().isLiveStream();
                if (syncMetadata) {
                    this.gettingItem = audioItem;
                    MetadataCallback4 callback = new MetadataCallback4(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { audioItem.getUri() });
                } else {
                    this.gettingItem = audioItem;
                    TrackInfoCallback7 callback = new TrackInfoCallback7(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String assetPath = audioItem.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if ((playlistFolder != null)
                                    && (!"".equals(playlistFolder))) {
                                // Example: folder "radio" and URI "a.mp3" open the asset
                                // "radio/a.mp3"; a null or empty folder leaves the URI as it is.
                                assetPath = playlistFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor afd = getAssets()
                                    .openFd(assetPath);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset can't be opened, the task and item are cleared and
                            // ResetDisplayRunnable is posted for the item.
                            trackInfoTask = null;
                            gettingItem = null;
                            if (handler != null) {
                                handler.post(new ResetDisplayRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else if (handler != null) {
                // Reopening dialog 3 with no item posts an error toast.
                handler.post(new ToastErrorRunnable2(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable lists react. A stored EXPANDED status re-expands, and SAVED reloads with the
     * 24 h max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102521_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept here and applied in onResume, after the list has been rebuilt.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView listView = getListView();
            // Applied once and then cleared, so later resumes keep the current scroll.
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The info dialog's scroll
     * is captured only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressOnReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three receivers, then refreshes the controls from the
     * service.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), this.themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service
        if (!connected && !binding) {
            binding = true;
            // BIND_AUTO_CREATE creates the service if it isn't running yet.
            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            // CATEGORY_DEFAULT is added because the filter must list every category a sent intent
            // carries.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102521$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio102521$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102521$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // If the service is already bound, this redraws the title, time and buttons at once.
        refreshPlaybackState();
    }

    /**
     * Saves an expandable list unless the manager is saving or expanding, then cancels the cache
     * sync, unbinds and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable && (!Radio102521_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (connected) {
            unbindService(audioConnection);
            connected = false;
            binding = false;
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

        // Dropping the cached views makes the setters look them up again after the next start.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
            
        }
    }
}
