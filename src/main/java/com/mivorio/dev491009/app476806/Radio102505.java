/*
 * Activity that lists a radio playlist built from resource arrays and drives AudioService playback
 * with play, pause, stop, previous, next, shuffle and repeat controls. Expandable playlists come
 * from the Radio102505_PlaylistManager service: LOAD, EXPAND and SAVE intents pass the playlist
 * through that class's static holder, and the replies arrive at
 * Radio102505$PlaylistManagerReceiver. Other playlists are built directly in onCreate. onStart
 * binds AudioService and registers the three receivers, and onStop unbinds and unregisters them.
 * In between, those receivers write package-visible fields such as playlist, seekBar and
 * statusText directly. Context menu items carry the list position as item id and the chosen action
 * as group id.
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

public class Radio102505 extends SherlockListActivity implements View.OnClickListener {

    private static final boolean debugFlag = true;
    /**
     * Keys for the instance-state Bundle written in onSaveInstanceState and read back in onCreate.
     */
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SHOWING_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String REFRESH_ACTION_NEEDED_KEY = "NeedRefreshAction";
    private static final String REFRESH_PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
    private static final String EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
    /**
     * LIST_STATE_KEY goes into the Bundle. The index and top keys are stored in getPreferences, so
     * the scroll position also survives a full restart.
     */
    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";

    /**
     * Every LOAD, EXPAND and SAVE request names this same file, so they all work on one stored
     * playlist.
     */
    private static final String PLAYLIST_JSON_FILENAME = "Radio102505_playlist.json";
    /**
     * SharedPreferences file where setPlaylistMode and setRepeatMode store the mode names.
     */
    private static final String PLAYLIST_STUFF_SHARED_PREFS_FILENAME = "com.mivorio.dev491009.app476806.AudioActivity";

    private static final String SHARE_HISTORY_FILENAME = "share_history.xml";
    /**
     * Context-menu group ids. onContextItemSelected switches on the group, while the item id
     * carries the list position.
     */
    private static final int RINGTONE_MENU = 1;
    private static final int NOTIFICATION_SOUND_MENU = 2;
    private static final int ALARM_SOUND_MENU = 3;
    private static final int SHARE_MENU = 4;
    private static final int INFO_MENU = 6;
    private static final int PREFETCH_MENU = 11;
    private static final int DOWNLOAD_MENU = 12;
    private static final int CANCEL_DOWNLOAD_MENU = 13;
    private static final int PLAY_ITEM_MENU = 14;
    private static final int AUDIO_MENU_PLAY = 15;
    private static final int AUDIO_MENU_PAUSE = 16;
    private static final int AUDIO_MENU_STOP = 17;
    private static final int AUDIO_MENU_WIPE = 18;
    private static final int AUDIO_MENU_DELETE = 19;
    /**
     * Used as a dialog id. Its value 3 equals TASK_DIALOG, so showDialog(GET_TRACK_INFO) makes
     * onCreateDialog build the indeterminate progress dialog. onPrepareDialog's GET_TRACK_INFO
     * branch then starts the info task.
     */
    private static final int GET_TRACK_INFO = 3;

    /**
     * Ids for showDialog, handled in onCreateDialog and onPrepareDialog.
     */
    private static final int PROGRESS_DIALOG = 0;

    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TASK_DIALOG = 3;

    private static ThemeHelper resourceHelper = new ThemeHelper();
    /**
     * Stays -1 until onCreate fills it from MenuHelper.getThemeId. It is then passed to MenuHelper
     * for the action-bar theme and the fallback share title.
     */
    int selectedRingtoneType = -1;
    /**
     * When set, the next refreshListAdapter with a playlist and a service may start track 0, and
     * then clears the flag. onCreate resets it to false.
     */
    boolean playlistNeedsLoad;
    /**
     * Track-info values shown by onPrepareDialog and kept across recreation through the Bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. When one is restored in onCreate, the playlist file is
     * loaded with max age 0.
     */
    AudioItem trackInfoItem = null;
    /**
     * Running info task. onDestroy cancels it.
     */
    TrackInfoTask infoTask = null;
    boolean trackInfoShowing = false;
    /**
     * The activity's own playlist. Radio102505$PlaylistManagerReceiver replaces it when the
     * manager reports a result.
     */
    Playlist playlist;
    PlaylistLoader playlistTask;
    /**
     * Mirror of the title text, set by setTrackTitle. The receivers compare it with the no-track
     * string, and it is saved in the Bundle.
     */
    String statusText;
    /**
     * Cleared in onStop and looked up again lazily.
     */
    SeekBar seekBar;
    /**
     * Every use is null-checked. onDestroy drops the reference.
     */
    AudioService audioService;
    PlayerType playerPreferenceType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBindRequested stops a second bindService while one is pending. onStop resets both
     * flags only when serviceBound is true.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean stoppedForConfigChange;
    private Radio102505$AudioServiceReceiver audioServiceReceiver;
    private Radio102505$SetRingtoneReceiver ringtoneReceiver;
    private Radio102505$PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareHistoryEnabled = false;
    /**
     * List scroll state taken from the Bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu finds the refresh item. showRefreshProgress relies on that to
     * defer the spinner.
     */
    private MenuItem refreshMenuItem;


    /**
     * Hands newList to the service while keeping its current track. If the service has no
     * playlist, newList is simply installed. If the service's playlist does not match, the method
     * returns without touching the service. Otherwise the current index is remapped: the old index
     * is kept when it still points at the service's current item, and else that item is looked up
     * in newList by identity and then by URI. Only a valid index is applied. For example, if the
     * current item sits at index 5 in newList, newList's index becomes 5. The service's playback
     * state is then copied before the list is installed.
     */
    static void syncAudioPlaylist(Radio102505 activity, Playlist newList) {
        if ((activity.audioService != null) && (newList != null)) {
            Playlist existingList = activity.audioService.getPlaylist();
            if (existingList != null) {
                Playlist.checkState();
                // When the service already holds newList itself, the index remapping below is
                // skipped and only the state is copied.
                if (existingList != newList) {
                    if (!existingList.matches(newList)) {
                        return;
                    }
                    int pos = existingList.getCurrentIndex();
                    // The pos == -1 test comes first, so getItem is never called with -1.
                    if (pos == -1 || !AudioItem.isSame(existingList.getItem(pos), activity.audioService.getCurrentItem()))
                    {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            pos = newList.indexOf(item);
                            if (pos == -1) {
                                // try the item's URL
                                pos = newList.indexOfUri(item.getUri());
                            }
                        } else {
                            // -1 fails isValidIndex below, so newList keeps its own current index.
                            pos = -1;
                        }
                    }
                    if ( newList.isValidIndex(pos)) {
                        newList.setCurrentIndex(pos);
                    }
                }
                newList.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newList);
            activity.audioService.refresh();
        }
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts and the brackets when all
     * three are empty, and adds the URI when showsUri is set. For example, title "A", no artist,
     * album "B", year "1999" gives "A (B, 1999)". With no title the URI alone is used, and with a
     * null item the text is empty. The result is always wrapped in the listening_to format string.
     */
    private String describeItem(AudioItem item) {

        String title = "";

        if (item != null) {

            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean addArtist = false;
                boolean addAlbum = false;
                boolean addYear = false;

                if ((artist != null) && (artist.length() > 0)) {
                    addArtist = true;
                }

                if ((album != null) && (album.length() > 0)) {
                    addAlbum = true;
                }

                if ((year != null) && (year.length() > 0)) {
                    addYear = true;
                }

                if (addArtist || addAlbum || addYear) {
                    title += " (";
                    if (addArtist) {
                        title += artist;
                        if (addAlbum) {
                            title += ", " + album;
                        }
                        if (addYear) {
                            title += ", " + year;
                        }
                    } else if (addAlbum) {
                        title += album;
                        if (addYear) {
                            title += ", " + year;
                        }
                    } else if (addYear) {
                        title += year;
                    }

                    title += ")";
                }

                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }

            } else {
                String urlTitle = item.getUri();
                if ((urlTitle != null) && (urlTitle.length() > 0)) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index is valid, that the item exists, that it is not a live stream, and that telephony is
     * present when the type is a ringtone. Each failed check shows its own toast. When all pass,
     * SetRingtoneService gets the item, the playlist folder and the type. type must be one of the
     * three RingtoneManager constants, or getRingtoneTypeName throws.
     */
    private void setItemAsRingtone(int which, int type) {

        AudioItem item;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {

                if (playlist.isValidIndex(which)) {
                    item = playlist.getItem(which);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the stored JSON playlist, subject to maxAgeMillis. The outcome is
     * handled by the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches of
     * Radio102505$PlaylistManagerReceiver.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.action.LOAD", null, this, Radio102505_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and only swaps its playlist afterwards. It
     * then restores the scroll position stored by saveListPosition. A null lv makes the whole call
     * a no-op.
     */
    void refreshListAdapter(ListView lv) {

        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102505);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
                final int listTop = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (playlistNeedsLoad && (playlist != null) && (audioService != null)) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                // Track 0 is started when the service is playing, or when it is paused on a
                // different playlist. A paused service on this same playlist is left alone.
                if (audioService.isPlaying() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                playlistNeedsLoad = false;
            }
        }
    }

    /**
     * One Toast is reused, so quick messages replace each other's text instead of queueing. Null
     * or empty messages are ignored.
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
     * The mode goes to both the activity's playlist and the service's playlist, since they can be
     * different objects. It is then stored by enum name.
     */
    private void setPlaylistMode(PlaylistMode mode, String description) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_STUFF_SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if ((description != null) && (description.length() > 0)) {
            showToast(description);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service gets the mode through setRepeatMode
     * rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String description) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_STUFF_SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if ((description != null) && (description.length() > 0)) {
            showToast(description);
        }

    }

    /**
     * Exactly one of play and pause is visible. For example, while the service plays another
     * screen's playlist, isPlayingPlaylist is false, so play stays visible even though isPlaying
     * is true.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        // Show the pause button only while our own playlist is playing.
        boolean showPause = (isPlaying && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param which 0-based index of selected track.
     */
    void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }

        if (((AudioItem) getListAdapter().getItem(which) != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", which);
            startService(intent);

            // updateNowPlaying rewrites the title only when this view is null, so clearing it
            // forces the new track's text to be shown.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                // The play intent doubles as the bind intent when the service is not bound yet.
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * True if the cache service holds a local copy of the given track.
     */
    boolean isCached(String url) {
        // A track counts as cached when the cache service is bound and a file exists at the path
        // it reports for the URL.
        return (audioCacheService != null) && (url != null) && (url.length() > 0)
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * The view is looked up lazily because onStop clears the cached references and the controls
     * are inflated from a ViewStub.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private String getRingtoneTypeName(int type) {

        String typeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * statusText is updated even when the view is missing, so the text can still be saved and
     * restored.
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
     * Builds an empty named playlist and puts it in the manager's static holder. It then sends
     * EXPAND with the four track resource arrays and asks the manager to save afterwards, and
     * shows the spinner. The reply goes to the PLAYLIST_EXPANDED branch, or to ERROR with
     * ERROR_EXPANDING. If the builder returns null, a toast is shown and the list is redrawn from
     * the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102505_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio102505/radio_playlist_476806_491009_102505")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio102505_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102505_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102505_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102505_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102505_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Order of precedence: the activity's playlist, then the service, then SEQUENTIAL when neither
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
     * Stores the first visible row and its top's pixel offset, so refreshListAdapter can call
     * setSelectionFromTop with them. For example, row 7 with 12 pixels scrolled off is stored as
     * index 7 and top -12. With no child view the top defaults to 0.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The service's playlist must match the activity's, not merely exist. Most UI updates are
     * gated on this.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Assumes telephony is present when no TelephonyManager is available.
     */
    private boolean hasTelephony() {

        boolean result = true;

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    /**
     * The share text comes from the service's now-playing text (left out when it is the no-track
     * string), followed by the item's URI when shown. Without a current service track it comes
     * from describeItem on the playlist's current item. The theme title is used when nothing else
     * produced text.
     */
    private Intent createShareIntent() {
        String title = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();

            if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.showsUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            title = describeItem(playlist.getCurrentItem());
        }

        if (title.length() == 0) {
            // no track.  Show the theme name.
            title = getString(R.string.listening_to, MenuHelper.getTitle(this, selectedRingtoneType));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);

        return intent;
    }

    /**
     * Before the options menu exists the spinner cannot be shown, so the request is recorded and
     * onCreateOptionsMenu calls this again.
     */
    private void showRefreshProgress() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Also clears a deferred request, so a spinner asked for before the menu existed is never
     * shown later.
     */
    final void hideRefreshProgress() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Runs only while the service plays this playlist. A position of -1 is shown as 0:00. While
     * playing, progressRunnable is posted one second ahead.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && (currentTimeView != null)) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the filename, so the playlist must be placed in the manager's static
     * holder before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.action.SAVE", null, this, Radio102505_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        Radio102505_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Started and stopped by the receivers depending on the playback state.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio102505ProgressTickListener(this));

    Runnable progressRunnable = new Radio102505ProgressUpdateRunnable(this);

    /**
     * Added to list positions to get playlist indices. With 0, the list position is the playlist
     * index.
     */
    private int playlistOffset;

    private ImageButton playButton;

    private ImageButton pauseButton;

    TextView currentTimeView;

    private TextView trackTitleView;

    private ImageView frostingView;

    /**
     * Used by onPrepareDialog to post follow-up work after a failed or missing info request.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;

    /**
     * Used both for bindService and for unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio102505AudioServiceConnection(this);

    private Radio102505CacheSyncTask playlistSaveTask;
    private ImageButton stopButton;
    private ServiceConnection cacheServiceConnection = new Radio102505CacheServiceConnection(this);
    /**
     * Null while the cache service is not bound. The download and delete menus then fall back to
     * sending intents.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Set when the spinner was requested before the refresh menu item existed. Both flags are kept
     * in the Bundle.
     */
    private boolean refreshProgressPending;
    private boolean refreshActionNeeded;
    boolean blinkVisible = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v != null) {

            int id = v.getId();

            // Installs the activity's playlist in the service and plays its current index, or 0
            // when there is no playlist.
            if (id == R.id.play) {

                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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

                // When the service plays this playlist it moves the track. Otherwise only the
                // local playlist's index moves and the rows are redrawn, with nothing played.
                if (isPlayingPlaylist()) {

                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);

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

                if (isPlayingPlaylist()) {

                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);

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

                // Mode indicator clicks are the reverse of the current mode.
                // If current is sequential, shuffle.  If current is shuffle, sequential.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {

                // With no playlist the mode counts as OFF, so the first click turns on
                // single-track repeat.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeatMode) {
                    case OFF:
                        // off -> single
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // single -> all
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // all -> off
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The list position arrives as the item id, and the playlist offset is added here. Unknown
     * groups go straight to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = false;

        /*
           The group id is used to determine which menu was clicked on and the item id
           is the item index.
         */
        int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION) {

            index += playlistOffset;

            switch (item.getGroupId()) {
                case RINGTONE_MENU:
                    if (ringtoneEnabled) {
                        setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_MENU:
                    if (notificationEnabled) {
                        setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_MENU:
                    if (alarmEnabled) {
                        setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String title = describeItem(track);
                                if (title.length() == 0) {
                                    // no track.  Show the theme name.
                                    title = getString(R.string.listening_to, MenuHelper.getTitle(this, this.selectedRingtoneType));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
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
                    break;
                }
                case INFO_MENU:
                    if (playlist != null) {
                        // The chosen item is kept for onPrepareDialog, which starts the info task.
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            boolean remote = item1.getType().isLiveStream();
                            trackInfoItem = item1;
                            showDialog(GET_TRACK_INFO);
                        }
                    }
                    break;
                case PREFETCH_MENU: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);

                        if (item1 != null) {
                            // Live streams and items that cannot be downloaded are skipped. A
                            // bound cache service is called directly; otherwise a DOWNLOAD intent
                            // is sent.
                            if (item1.isDownloadable() && (!item1.getType().isLiveStream())) {
                                AudioCacheService cacheService = audioCacheService;
                                if (cacheService != null) {
                                    audioCacheService.download(item1.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item1.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case DOWNLOAD_MENU: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);

                        if (item1 != null) {
                            if (item1.isDownloadable() && (!item1.getType().isLiveStream())) {
                                AudioCacheService service = audioCacheService;
                                if (service != null) {
                                    service.download(item1.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item1.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case CANCEL_DOWNLOAD_MENU: {
                    if (playlist != null) {
                        AudioCacheService cacheService = audioCacheService;
                        if (cacheService != null) {
                            AudioItem item1 = playlist.getItem(index);

                            if (item1 != null) {
                                cacheService.cancelDownload(item1.getUri());
                            }
                        }
                    }
                    break;
                }
                case PLAY_ITEM_MENU:
                    playTrack(index);
                    break;
                case AUDIO_MENU_PLAY:
                    playTrack(index);
                    break;
                case AUDIO_MENU_PAUSE:
                    if (audioService != null) {
                        if ((playlist != null) && (audioService != null)) {
                            // Pause and stop act only when the row is the current item of the
                            // playlist the service is playing.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent1);
                            }
                        }
                    }
                    break;
                case AUDIO_MENU_STOP:
                    if (audioService != null) {
                        if ((playlist != null) && (audioService != null)) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent1);
                            }
                        }
                    }
                    break;
                case AUDIO_MENU_WIPE:
                    if ((audioService == null) || (playlist == null)) {
                        break;
                    }
                    // The playback position is reset only for the service's current row. The cache
                    // progress for the row's URI is reset whenever the cache service is bound, and
                    // either change redraws the list.
                    boolean changed = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (changed) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                    }
                    if ( audioCacheService != null ) {
                        String url = playlist.getUriAt(index);

                        audioCacheService.setProgress(url, 0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case AUDIO_MENU_DELETE: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);

                        if (item1 != null) {
                             // Without a bound cache service the delete goes out as a DELETE
                             // intent.
                             if (audioCacheService != null) {
                                 audioCacheService.deleteCached(item1.getUri());
                             } else {
                                 Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                 intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item1.getUri());
                                 startService(intent);
                             }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        }

        if (!result) {
            // Not handled here, so let one of our superclasses handle it.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout. The
            // lookups by R.id below rely on that.
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) inflated.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        // If ColorParser rejects the value, the layout's colour stays.
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        if ( playButton == null ) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if ( pauseButton == null ) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if ( stopButton == null ) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (selectedRingtoneType == -1) {
            selectedRingtoneType = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, selectedRingtoneType);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB colour with alpha 0x7F, a roughly half-transparent dark grey over the
            // background.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restores the track-info dialog contents, the title and the refresh flags after
        // recreation.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(TRACK_INFO_SHOWING_KEY);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState.getBoolean(REFRESH_PROGRESS_PENDING_KEY);
            refreshActionNeeded = savedInstanceState.getBoolean(REFRESH_ACTION_NEEDED_KEY);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE_KEY);
        }

        playlistNeedsLoad = false;

        // When the manager is idle, an expandable playlist is loaded from its file, and the
        // refresh action is enabled. A fixed one is built directly from the resource arrays and
        // shown.
        if (!Radio102505_PlaylistManager.isRunning(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102505_track_types, R.array.Radio102505_track_files);

            if (playlistExpandable) {
                refreshActionNeeded = true;
                long maxAge = 86400000; // 24 hours

                if ( trackInfoShowing || trackInfoItem != null ) {
                    // track info pending: load regardless of the file's age.
                    maxAge = 0;
                }

                loadPlaylistFile(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio102505/radio_playlist_476806_491009_102505")
                        .setTracks(this, R.array.Radio102505_track_files, R.array.Radio102505_track_titles,
                                R.array.Radio102505_track_descriptions, R.array.Radio102505_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }

        } else {

            // While the manager is running, both flags are recomputed only on a fresh start.
            // Otherwise the values restored from the Bundle stand.
            if ( savedInstanceState == null ) {
                // Chained assignment: both flags get the same isExpandable result.
                refreshActionNeeded =
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102505_track_types, R.array.Radio102505_track_files);
            }

            // An expansion already in progress gets its spinner back, deferred until the menu
            // exists.
            if ( Radio102505_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }

        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);


        // Remember the current display rotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // info.position, not the offset index, is stored as the item id, because
        // onContextItemSelected adds playlistOffset again.
        int index = info.position;
        index += playlistOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {

            // This gets passed back via onContextItemSelected.  We need to identify the selected index.
            // So we set the item id to the selected track & the group id to the selected option.

            AudioItem item = playlist.getItem(index);

            // The info entry is offered only when the row has an item. The ringtone, notification,
            // alarm and share entries depend only on their flags and, for the ringtone, on
            // telephony.
            if (item != null) {

                menu.setHeaderTitle(item.getTitle());
                menu.add(INFO_MENU, info.position, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // setting a ringtone needs telephony
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_SOUND_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_SOUND_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_MENU, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case PROGRESS_DIALOG:
                d = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                d = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new Radio102505ProgressClickListener(this)).
                        setOnCancelListener(new Radio102505ProgressCancelListener(this)).
                        create();
                break;
            case TASK_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio102505TaskCancelListener(this));
                break;
            }
            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With share history on, the provider's share intent is built once, when the menu is
        // created.
        if (shareHistoryEnabled) {
            // Get the provider and hold onto it to set/change the share intent.
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider) menuItem.getActionProvider();

                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILENAME);
                    mShareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested earlier is
        // applied now that the item exists.
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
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

        final AudioService service = audioService;

        // The running info task is cancelled so its callback does not act after the activity is
        // gone.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = position + playlistOffset;
        // Negative indices are ignored, so only real rows start playback.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        boolean isHandled = false;


        switch (item.getItemId()) {
            case R.id.stop:

                if (audioService != null) {
                    Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent1);
                }

                isHandled = true;
                break;
            case R.id.refresh:

                // The position is saved first, so the refreshListAdapter that follows the
                // expansion restores it.
                saveListPosition();

                // Get fresh track info.
                expandPlaylist();
                isHandled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                isHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }

                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }

                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }

                break;
            case R.id.goto_current_track:

                isHandled = true;
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                break;
        }

        // Items not handled here go to MenuHelper first and then to the superclass.
        if (isHandled) {
            retval = true;
        } else {
            retval = MenuHelper.handleMenuItem(this, item);
            if (!retval) {
                retval = super.onOptionsItemSelected(item);
            }
        }


        return retval;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // The list position is saved on every pause, so refreshListAdapter can restore it later.
        saveListPosition();
        stoppedForConfigChange = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Each optional field shows its heading, divider line and text only when the value is
            // non-empty, and hides all three otherwise. An empty title shows the no-title string
            // instead.
            if (trackInfoShowing && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // hide/set artist stuff
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if ( artistLine != null ) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if ( artistLine != null ) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if ( artistView != null ) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                // hide/set album stuff
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if ( albumHeading != null ) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if ( albumLine != null ) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if ( albumView != null ) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ( albumHeading != null ) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if ( albumLine != null ) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if ( albumView != null ) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                // hide/set year stuff
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if ( yearLine != null ) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if ( yearView != null ) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                // hide/set shoutcast stuff
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if ( shoutcastHeading != null ) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if ( shoutcastLine != null ) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if ( shoutcastView != null ) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ( shoutcastHeading != null ) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if ( shoutcastLine != null ) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if ( shoutcastView != null ) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                // hide/set description stuff
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if ( descriptionHeading != null ) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if ( descriptionLine != null ) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if ( descriptionView != null ) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll work is posted to the scroll view, so it runs after the
                            // current layout pass.
                            sv.post(new Radio102505ScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if ( descriptionHeading != null ) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if ( descriptionLine != null ) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if ( descriptionView != null ) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO) {
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                // Live streams are queried by URI with RemoteInfoTask. Bundled assets are opened
                // through AssetManager, and other items are read with FileInfoTask.
                if (trackItem.getType().isLiveStream()) {
                    trackInfoItem = trackItem;
                    Radio102505RemoteInfoCallback callback = new Radio102505RemoteInfoCallback(this, trackItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;
                    task.execute(trackItem.getUri());
                } else {
                    trackInfoItem = trackItem;
                    Radio102505TrackInfoCallback callback = new Radio102505TrackInfoCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String url = trackItem.getUri();
                            // Assets live under the playlist folder when one is set. For example,
                            // folder "radio" and URI "a.mp3" open "radio/a.mp3".
                            String dir = (playlist != null) ? playlist.getFolder() : null;
                            if ((dir != null) && !"".equals(dir)) {
                                url = dir + "/" + url;
                            }
                            AssetFileDescriptor fd = getAssets().openFd( url );
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the pending task and item are
                            // cleared so they are not saved or retried, and the follow-up runnable
                            // is posted.
                            infoTask = null;
                            trackInfoItem = null;
                            if ( handler != null ) {
                                handler.post(new Radio102505TrackInfoRunnable(this, trackItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        infoTask = task;
                        task.execute(trackItem.getUri());
                    }
                }
            } else {
                if ( handler != null ) {
                    handler.post(new Radio102505ErrorToastRunnable(this));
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

        // Only expandable playlists react. A stored EXPANDED status triggers a fresh expansion,
        // and SAVED reloads the file with a 24-hour max age.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus result = Radio102505_PlaylistManager.readStoredStatus(this);
            if (result == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (result == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000); // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null; // one-shot, clear after restoring state.
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks that the stop comes from a configuration change. onPause resets the flag.
        stoppedForConfigChange = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        }
        outState.putBoolean(TRACK_INFO_SHOWING_KEY, trackInfoShowing);
        // The dialog's scroll offset is captured only while it is showing, since trackInfoView is
        // read live here.
        if (trackInfoShowing) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(REFRESH_PROGRESS_PENDING_KEY, refreshProgressPending);
        outState.putBoolean(REFRESH_ACTION_NEEDED_KEY, refreshActionNeeded);
        outState.putBoolean(EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);

    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), selectedRingtoneType);

        playerPreferenceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binding is skipped while a bind is pending or already done. onStop resets the flags only
        // after an actual unbind.
        if (!serviceBound && !serviceBindRequested) {

            serviceBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);

        }

        // Each receiver is created and registered only if it is null. onStop unregisters and nulls
        // it, so every register is paired with one unregister.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102505$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102505$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio102505$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }

        }

        // Shows the current position and buttons at once, provided a service reference is already
        // set.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is busy, so a pending load or
        // expansion is not overwritten.
        if (playlistExpandable) {
            if (!Radio102505_PlaylistManager.isBusy(this)) {
                savePlaylist();
            }
        }

        if (playlistSaveTask != null) {
            playlistSaveTask.cancel(true);
            playlistSaveTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

        // Cached views are dropped, so the next lookups find the views of the current layout.
        trackTitleView = null;
        seekBar = null;

        // Also clears any deferred spinner, so a refresh started before the stop does not show one
        // later.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

}
