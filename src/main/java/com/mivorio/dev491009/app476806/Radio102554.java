/*
 * Shows a radio playlist as a list with player controls and drives playback by sending intents to
 * the audioService and to the Radio102554_PlaylistManager service. onCreate either builds the
 * playlist from resource arrays or asks the manager to load a cached copy. The manager's
 * broadcasts come back through Radio102554$PlaylistManagerReceiver, which replaces the playlist
 * field and calls syncPlaylist. onStart binds AudioService and registers three receivers, and
 * onStop saves, unbinds and unregisters them, so broadcasts reach the activity only between those
 * calls. Most playback UI updates pass through isPlayingPlaylist, which needs a service and a
 * matching playlist.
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

public class Radio102554 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;

    /**
     * Static helper shared by all instances; onCreate uses it to look up the button_grid resource
     * for the action bar background.
     */
    private static ThemeHelper sResources = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate replaces it once with MenuHelper.getThemeId, and the
     * value is then reused for action bar updates and for the share fallback title.
     */
    int themeStyle = -1;
    PlayerType sourceType = PlayerType.STREAM;
    /**
     * Mirror of the last text passed to setTrackTitle. It is saved across recreation, and the
     * audio service receiver compares it with no_track to decide whether to clear the title.
     */
    String statusText;

    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Raised before each bindService call so that onStart does not issue a second bind while one
     * is pending; onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    private ServiceConnection audioServiceConnection;
    /**
     * Each receiver field is non-null only while its receiver is registered: onStart creates and
     * registers it when null, and onStop unregisters and nulls it.
     */
    private Radio102554$AudioServiceReceiver audioServiceReceiver;
    private Radio102554$SetRingtoneReceiver setRingtoneReceiver;

    private Radio102554$PlaylistManagerReceiver playlistManagerReceiver;

    AudioCacheService audioCacheService;
    boolean cacheBound;
    private ServiceConnection audioCacheConnection;

    /**
     * Views are cached on first lookup. onStop nulls seekBar and trackTitleView so the next use
     * looks them up again, and playTrack nulls trackTitleView so that refreshPlaybackState
     * rewrites the title.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private Toast statusToast = null;
    private ImageView frostingView;
    /**
     * Each flag gates both building and handling of its context menu item; with these initial
     * values only the share item of groups 1 to 4 is offered and handled.
     */
    private boolean showRingtoneMenu = false;
    private boolean showNotificationMenu = false;
    private boolean showAlarmMenu = false;
    private boolean showShareMenu = true;
    private boolean showShareAction = false;
    boolean blinkVisible = false;

    /**
     * The audio service receiver starts this timer when playback pauses and stops it on Preparing,
     * Stopped and Playing.
     */
    ProgressTicker progressTimer;
    /**
     * Posted on the time view one second after refreshPlaybackState sees the service playing.
     */
    Runnable positionUpdater;

    Playlist playlist;
    PlaylistLoader playlistLoader;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a showProgressIndicator call made before the refresh menu item exists.
     * onCreateOptionsMenu replays it, and it survives recreation under the
     * StartProgressWhenActionReady key.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh item stays in the options menu; onCreate sets it for expandable
     * playlists, and it is saved across recreation.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * One-shot request consumed by refreshListView: when set and the service is idle, track 0
     * starts playing. It is cleared in onCreate and after each use.
     */
    boolean pendingListSync;

    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details progress dialog 3 is fetching; it is saved under GettingTrackInfo so a
     * recreated activity knows a lookup was under way.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoLoader;
    private CacheSyncTask4 trackInfoTask;

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that constructs the
     * activity; onPrepareDialog posts its failure reports through it so they run after the current
     * call returns.
     */
    private final Handler uiHandler = new Handler();
    private boolean retainingConfig;
    private Parcelable savedListState;
    private int listOffset;

    private int lastRotationValue = -1;

    /**
     * The connections and progress helpers are created once per instance, before onCreate, so the
     * lifecycle methods can use them without null checks.
     */
    public Radio102554() {
        audioServiceConnection = new RadioPlayerConnection(this);
        audioCacheConnection = new RadioCacheConnection2(this);
        progressTimer = new ProgressTicker(new BlinkTask4(this));
        positionUpdater = new ProgressUpdater5(this);
    }

    /**
     * Builds "Title (album, artist, year)" from the non-empty parts. For example, "Jazz FM"
     * with album "Music", artist "Band" and no year gives "Jazz FM (Music, Band)". An untitled
     * item falls back to its URI, and a null item to empty text. The result is always wrapped in
     * the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String streamContent = item.getAlbum();
                String streamQuality = item.getArtist();
                String streamSize = item.getYear();

                boolean hasContent = streamContent != null && streamContent.length() > 0;
                boolean hasQuality = streamQuality != null && streamQuality.length() > 0;
                boolean hasSize = streamSize != null && streamSize.length() > 0;

                if (hasContent || hasQuality || hasSize) {
                    nowPlaying += " (";

                    if (hasContent) {
                        nowPlaying += streamContent;

                        if (hasQuality) {
                            nowPlaying += ", " + streamQuality;
                        }

                        if (hasSize) {
                            nowPlaying += ", " + streamSize;
                        }
                    } else if (hasQuality) {
                        nowPlaying += streamQuality;

                        if (hasSize) {
                            nowPlaying += ", " + streamSize;
                        }
                    } else if (hasSize) {
                        nowPlaying += streamSize;
                    }

                    nowPlaying += ")";
                }

                // For an item that shows its URI, the URI follows the title part after a single
                // space.
                if (item.showsUri()) {
                    /* Append the track's URI */
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, a non-live item and
     * the telephony rule. The first failure shows a long toast and stops. On success
     * SetRingtoneService receives the item, the playlist folder and the type, and it answers with
     * the broadcasts Radio102554$SetRingtoneReceiver listens for. type must be one of the three
     * RingtoneManager types, because getRingtoneTypeName throws for any other value and is also
     * used in the failure toasts.
     */
    private void startSetRingtone(int position, int type) {
        String diskState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(diskState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        /* Can't set to this type of stream. */
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        boolean allow = false;
                        // When isPhoneUnavailable returns true, every type is allowed; otherwise
                        // only the notification and alarm types pass and a ringtone request shows
                        // a toast.
                        if (isPhoneUnavailable()) {
                            allow = true;
                        } else {
                            if (type != RingtoneManager.TYPE_RINGTONE) {
                                allow = true;
                            } else {
                                /* No ringtone on devices without telephony */
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                                Toast.LENGTH_LONG).show();
                            }
                        }

                        if (allow) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra(
                                    "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            serviceIntent.putExtra(
                                    "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            serviceIntent.putExtra(
                                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            /* External storage is not mounted. */
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Radio102554_playlist.json with freshness as the maximum
     * age in milliseconds. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * receiver answers the latter with expandPlaylist.
     */
    private void loadPlaylist(long freshness) {
        Intent fileIntent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.LOAD", null, this,
                Radio102554_PlaylistManager.class);
        fileIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102554_playlist.json");

        fileIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                freshness);

        startService(fileIntent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the current playlist. It then
     * restores the scroll position that saveListPosition wrote to the activity's private
     * preferences.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist,
                        R.layout.audio_list_row_radio102554);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings;
            settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                /* Restore scroll position */
                int index = 0;
                int top = 0;

                index = settings.getInt("listIndex", 0);
                top = settings.getInt("listTop", 0);
                // Both keys default to 0, so with nothing saved the list opens at its first row.
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingListSync && playlist != null && audioService != null) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                // Playback starts at track 0 only when the service is idle, so a service that is
                // already playing keeps its track; the flag is cleared either way.
                if (audioService.isIdle() ||
                        (audioService.isIdle() && !isPlaying)) {
                    playTrack(0);
                }

                pendingListSync = false;
            }
        }
    }

    /**
     * Returns true only when a cache service exists, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    static boolean isCached(Radio102554 instance, String uri) {
        return instance.audioCacheService != null && uri != null && uri.length() > 0
                && new File(instance.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands playlist to the service while keeping the track the service is on. If the service
     * holds no playlist, the new one is simply handed over. If its playlist is a different object
     * that does not match, the method returns without changing anything. For a matching copy, the
     * index comes from the service's playlist when that slot still holds the service's current
     * item. Otherwise the current item is searched for in the new playlist, first by indexOf and
     * then by URI. For example, a service on index 3 of an equal copy sets index 3 here.
     */
    static void syncPlaylist(Radio102554 instance, Playlist playlist) {
        if (instance.audioService != null && playlist != null) {
            Playlist activePlaylist = instance.audioService.getPlaylist();
            if (activePlaylist != null) {
                // This stays ahead of the matches calls below.
                Playlist.checkState();
                if (activePlaylist != playlist) {
                    if (!activePlaylist.matches(playlist)) {
                        return;
                    }

                    /* Find the currently playing item in the active playlist. */
                    int activeIndex = activePlaylist.getCurrentIndex();

                    if (activeIndex == -1 || !AudioItem.isSame(activePlaylist.getItem(activeIndex),
                            instance.audioService.getCurrentItem())) {
                        activeIndex = -1;

                        /* Try finding the track currently playing in the service */
                        AudioItem activeTrack = instance.audioService.getCurrentItem();
                        if (activeTrack != null) {
                            activeIndex = playlist.indexOf(activeTrack);
                            if (activeIndex == -1) {
                                /* Didn't find it; try again by URI */
                                activeIndex = playlist.indexOfUri(activeTrack.getUri());
                            }
                        }
                    }

                    // An index of -1, or one outside the new playlist, leaves that playlist's
                    // current index unchanged.
                    if (playlist.isValidIndex(activeIndex)) {
                        playlist.setCurrentIndex(activeIndex);
                    }
                }

                // Reached both for a matching copy and for the very same object, so the playback
                // state is copied in either case.
                playlist.setPlaybackState(instance.audioService.getState());
            }

            instance.audioService.setPlaylist(playlist);
            instance.audioService.refresh();
        }
    }

    /**
     * Updates the activity's playlist and the service's copy, then stores the mode name under
     * PLAYLIST_MODE in the AudioActivity shared preferences; commit writes synchronously. A null
     * or empty toastText, which the options menu passes, changes the mode without a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist activePlaylist = null;
        if (audioService != null) {
            /* Update the service copy of the playlist, if it is loaded */
            activePlaylist = audioService.getPlaylist();
        }

        if (activePlaylist != null) {
            activePlaylist.setPlaylistMode(mode);
        }

        /*
         * Persist as a preference
         */
        SharedPreferences settings;
        settings = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service is told directly through
     * setRepeatMode rather than through its playlist, and the name goes under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        /*
         * Persist as a preference
         */
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The Toast is created lazily once, and each later call sets the text on that same object and
     * shows it again.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when enabled is true and this playlist matches the
     * service's; otherwise play is visible. For example, enabled true while the service plays
     * another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean enabled) {
        boolean play = enabled;
        if (play && isPlayingPlaylist()) {
            play = true;
        } else {
            play = false;
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks position as current, then hands the playlist to the service and starts its play action
     * with TRACK_INDEX, but only when a service is present. The adapter must already exist,
     * because getListAdapter() is used unchecked; refreshListView sets it. Without a bound service
     * the same intent is used for bindService; otherwise refreshPlaybackState runs at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            /* Let the service know its playlist is up to date */
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                audioService.setAutoResume(false);

                Intent service = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                service.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
                startService(service);

                /* Force a refresh of track title */
                trackTitleView = null;

                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(service, audioServiceConnection,
                            BIND_AUTO_CREATE);
                } else {
                    /* Refresh Ui */
                    refreshPlaybackState();
                }
            }
        }
    }

    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String result = "";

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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state still
     * carries the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Starts a rebuild of the playlist by the manager. A playlist holding only name, source, modes
     * and owner is built here and passed through the manager's static setPlaylist. The intent
     * carries the resource array ids for files, titles, descriptions and types, plus the file name
     * and SAVE_AFTER_EXPANDING. The progress indicator stays up until the receiver gets
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If build returns null, a toast is shown and
     * the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent fileIntent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102554_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        expander.setName("Radio102554/radio_playlist_476806_491009_102554");
        expander.setSource(PlaylistSource.AUTOMATIC);
        expander.setPlaylistMode(getPlaylistMode());
        expander.setRepeatMode(RepeatMode.OFF);
        expander.setOwner(getClass().getName());

        Playlist playlist = expander.build();

        if (playlist != null) {
            Radio102554_PlaylistManager.setPlaylist(playlist);
            fileIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102554_track_files);

            fileIntent
                    .putExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio102554_track_titles);

            fileIntent
                    .putExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio102554_track_descriptions);

            fileIntent
                    .putExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio102554_track_types);

            fileIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102554_playlist.json");
            fileIntent
                    .putExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(fileIntent);

            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Falls back from the activity's playlist to the service's mode, and to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and how far its top sits from the list top. For example, row
     * 12 scrolled 30 px up stores listIndex 12 and listTop -30, which refreshListView feeds back
     * to setSelectionFromTop. An empty list has no child 0, so top is 0.
     */
    private void saveListPosition() {
        /* Save scroll position */
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings;
        settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);

                // The player state and current index are stored only when a playlist exists.
                if (playlist != null) {
                    edit.putString("playerState",
                            playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * True only while bound and the service's playlist matches this one. Most playback UI updates
     * and the service receiver are gated on this.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.matches(
                        audioService.getPlaylist());
    }

    /**
     * True when no TelephonyManager is available or when the reported phone type differs from
     * PHONE_TYPE_NONE.
     */
    private boolean isPhoneUnavailable() {
        /* Check for WiFi-only device */
        TelephonyManager manager = (TelephonyManager)getSystemService(
                Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text share intent. While the service is active, its now-playing text is used
     * unless it equals no_track, and the current item's URI is appended when that item shows its
     * URI. Otherwise the playlist's current item is described by getNowPlayingText. Text that is
     * still empty falls back to listening_to with the title MenuHelper returns.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                /* Append the track's URI */
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlaying = getNowPlayingText(playlist.getCurrentItem());
            }
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, MenuHelper.getTitle(this, themeStyle));
        }

        Intent intent = null;
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        }

        return intent;
    }

    /**
     * If the menu is not created yet, only progressPending is set; onCreateOptionsMenu calls back
     * here once refreshMenuItem exists.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag as well, so a hide that arrives before the menu exists cancels an
     * earlier show.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only when the service plays a playlist matching this activity's. The title is rewritten
     * only when the title view is not cached. The time shows the service position, or 0:00 when
     * the position is -1 or the service is inactive. A playing service gets positionUpdater posted
     * one second later, and the buttons follow audioService.isPlaying().
     */
    final void refreshPlaybackState() {
        if (audioService != null) {
            boolean isPlayingPlaylist = isPlayingPlaylist();

            if (isPlayingPlaylist) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying() && timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist travels through the manager's static setPlaylist rather than the intent, so it
     * is set before the service is started; completion is broadcast as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent fileIntent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.SAVE", null,
                this, Radio102554_PlaylistManager.class);
        fileIntent.putExtra(
                "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102554_playlist.json");

        Radio102554_PlaylistManager.setPlaylist(playlist);

        startService(fileIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told about the back press before super handles it.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // The play button restarts the service on the playlist's current index, or on 0
            // without a playlist; a current index of -1 is sent as is.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent service = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    service.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
                    service.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(service);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(service);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(service);
                }
            } else {
                if (id == R.id.prev) {
                    /*
                     * If the service plays this playlist, pass the previous-track event along;
                     * otherwise move the playlist's current track.
                     */
                    if (isPlayingPlaylist()) {
                        Intent service = new Intent(
                                audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (id == R.id.next) {
                        /*
                         * Same as above, but using the "next track" event
                         */
                        if (isPlayingPlaylist()) {
                            Intent service = new Intent(
                                    audioService.getNextAction(), null, this,
                                    audioService.getClass());
                            startService(service);
                        } else {
                            if (playlist != null) {
                                playlist.moveToNext(AdvanceReason.MANUAL);
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist,
                                                Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (id == R.id.indicator_shuffle_box) {
                            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, and each
                            // change shows its toast.
                            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                                setPlaylistMode(PlaylistMode.SHUFFLE, getString(
                                                R.string.audio_shuffle_is_on));
                            } else {
                                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(
                                                R.string.audio_shuffle_is_off));
                            }
                        } else {
                            if (id == R.id.indicator_repeat_box) {
                                // Without a playlist the cycle starts from OFF, so the first tap
                                // selects ONE_TRACK.
                                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                                /*
                                 * Cycle repeat mode: off, one track, all tracks
                                 */
                                switch (mode) {
                                    case ALL_TRACKS:
                                        setRepeatMode(RepeatMode.OFF, getString(
                                                R.string.repeat_is_off));
                                        break;

                                    case OFF:
                                        setRepeatMode(RepeatMode.ONE_TRACK, getString(
                                                R.string.repeating_current_song));
                                        break;

                                    case ONE_TRACK:
                                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(
                                                R.string.repeating_all_songs));
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Item ids carry the raw adapter position, and group ids pick the action; listOffset is added
     * back to reach the playlist index. An id of -1 and any group without a case go to super.
     * Every handled group returns true, even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        /* Context menu items carry the list position as their id */
        int position = item.getItemId();
        if (position != -1) {
            int index = listOffset + position;
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneMenu) {
                        startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (showNotificationMenu) {
                        startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (showAlarmMenu) {
                        startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (showShareMenu) {
                        /* Share the track title */
                        String nowPlaying = "";
                        Intent intent = null;

                        if (playlist != null) {
                            // The item's text comes from getNowPlayingText, which wraps it in
                            // listening_to. A missing item shows an error toast, and no share
                            // activity starts.
                            AudioItem shareItem = playlist.getItem(index);
                            if (shareItem != null) {
                                nowPlaying = getNowPlayingText(shareItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            MenuHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    /* Track info */
                    if (playlist != null) {
                        AudioItem pendingItem = playlist.getItem(index);
                        if (pendingItem != null) {
                            pendingItem.getType().isLiveStream();
                            pendingTrackInfoItem = pendingItem;
                            // Dialog 3 is a progress dialog; onPrepareDialog reads
                            // pendingTrackInfoItem to start the matching info loader.
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                case 12: {
                    /* Download to the cache; group 11 also plays when done */
                    boolean autoPlay = item.getGroupId() == 11;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, autoPlay);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.FROM_URI",
                                        audioItem.getUri());
                                cacheIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                        autoPlay);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;

                case 13:
                    // Cancelling needs both a playlist and a bound cache service; without them
                    // nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                case 16:
                    // Pause and stop act only on the track the service currently plays from this
                    // playlist, and they call setAutoResume(false) before sending the action.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent service = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent service = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(service);
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the service's current track the position is reset as well. In both
                        // branches the cache progress for the URI is set to 0 when a cache service
                        // is bound. The list is redrawn only when something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            /* Stop the track before touching its cache entry */
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    /* Delete from the cache */
                    if (playlist != null) {
                        // Deletion goes to the bound cache service, or to AudioCacheService
                        // through a DELETE intent when none is bound.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires play, pause and stop to onClick, sets up
     * the themed action bar, restores saved state and then decides how the playlist is obtained. A
     * parse failure for the title color leaves the layout's own color.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(View.NO_ID);
            View controlsInflatedView = controlsView.inflate();

            if (controlsInflatedView == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlsInflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        if (themeStyle == -1) {
            // Resolved once; onStart's action bar update and the share fallback text reuse it.
            themeStyle = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int background = sResources.getResourceId(this, "button_grid");

            MenuHelper.setupActionBar(actionBar, false, background);
            MenuHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // Registering the list makes onCreateContextMenu receive AdapterContextMenuInfo for its
        // rows.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        // Alpha 0x7F is 127 of 255, about half opacity over a 0x333333 gray.
        if (background != null) {
            /* Semi-transparent list background */
            background.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoActive;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoActive = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            // A restored title is shown at once, before any broadcast arrives from the service.
            String pendingStatusText = savedInstanceState.getString("StatusText");
            if (pendingStatusText != null) {
                statusText = pendingStatusText;
                setTrackTitle(statusText);
            }
            // These restored flags let onCreateOptionsMenu decide whether to keep the refresh item
            // and show progress before any new load has run.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }

        pendingListSync = false;
        // If no load or expansion is running, the playlist is obtained now. Otherwise the running
        // job's broadcast delivers it, and only the flags and the progress indicator are set here.
        if (!Radio102554_PlaylistManager.isLoadingOrExpanding(this)) {
            /*
             * No load/expand in progress so load the last playlist from cache
             * or build it from the resources.
             */
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio102554_track_types,
                    R.array.Radio102554_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                /*
                 * If expandable, try to load the cache.
                 */
                long allowedAge = 86400000L;
                if (showingTrackInfo || trackInfoActive) {
                    allowedAge = 0;
                }

                loadPlaylist(allowedAge);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, with no round trip through the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                expander.setName("Radio102554/radio_playlist_476806_491009_102554");
                expander.setTracks(
                        this,
                        R.array.Radio102554_track_files,
                        R.array.Radio102554_track_titles,
                        R.array.Radio102554_track_descriptions,
                        R.array.Radio102554_track_types);
                expander.setSource(PlaylistSource.AUTOMATIC);
                expander.setPlaylistMode(getPlaylistMode());
                expander.setRepeatMode(RepeatMode.OFF);
                expander.setOwner(getClass().getName());

                Playlist localPlaylist = expander.build();
                playlist = localPlaylist;

                refreshListView(listView);
            }
        } else {
            /*
             * A load/expand is already running; its result arrives through
             * the playlist manager receiver.
             */

            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102554_track_types,
                        R.array.Radio102554_track_files);
                // After recreation the flags already came from the bundle, so only a fresh start
                // recomputes them here.
                needRefreshAction = playlistExpandable;
            }

            if (Radio102554_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotationValue = display.getRotation();
        }
    }

    /**
     * Entries use the raw adapter position as item id, and onContextItemSelected adds listOffset
     * back. The track-info entry appears only when the item exists, and the ringtone entry only
     * when isPhoneUnavailable is true. The notification, alarm and share entries follow their
     * flags. An invalid index adds no entries and sets no header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterInfo.position;
        index += listOffset;

        AudioItem currentItem = null;
        if (playlist != null && playlist.isValidIndex(index)) {
            currentItem = playlist.getItem(index);

            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.getTitle());
                menu.add(6, adapterInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneMenu) {
                boolean addRingtone = false;
                if (isPhoneUnavailable()) {
                    addRingtone = true;
                }

                if (addRingtone) {
                    menu.add(1, adapterInfo.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (showNotificationMenu) {
                menu.add(2, adapterInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, adapterInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (showShareMenu) {
                menu.add(4, adapterInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView so that onPrepareDialog and
     * onSaveInstanceState can reach its fields. Dialog 3 is the progress dialog, whose cancel
     * listener is given the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;

            case 2: {
                /* Track info */
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);

                result = builder.setPositiveButton(android.R.string.ok,
                        new ClickDismissListener(this)).setOnCancelListener(new CancelStateListener(this)).create();
            }
            break;

            case 3: {
                /* Progress while getting track info */
                ProgressDialog progress = new ProgressDialog(this);
                result = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener3(this));
            }
            break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Inflates the radio menu and then the default menu. The share action provider is set up only
     * when showShareAction is true; otherwise the share item is removed. refreshMenuItem is
     * assigned before showProgressIndicator is replayed, which lets a request saved in
     * progressPending take effect.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider;
                shareProvider = (ShareActionProvider)shareItem
                        .getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * After super.onDestroy, cancels any running track-info loader and drops the service reference
     * and the frosting view's drawables; unbinding is done in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService stopService = audioService;

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        /*
         * Play the selected track.
         */
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent service = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(service);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshListView can restore it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so after the mode changes the item is still
            // passed to MenuHelper.handleMenuItem and then to super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; without one the item
                // falls through to MenuHelper and super.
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

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                // The toast is shown whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
        }

        if (!handled) {
            handled = MenuHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves the scroll position on every pause, so the preferences hold it whenever the activity
     * leaves the foreground. It also clears retainingConfig, which
     * onRetainNonConfigurationInstance sets again when a configuration change keeps the activity.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        /* Save scroll position */
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is refilled from the trackInfo fields each time it is shown. Artist, album,
        // year, shoutcast and description each have a heading, a line view and a text view. All
        // three are shown when the value is non-empty and hidden otherwise. A missing title shows
        // track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(
                        R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView
                        .findViewById(R.id.artist_text);
                boolean artistVisible = true;
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    artistVisible = false;
                }

                if (artistVisible) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(
                        R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView
                        .findViewById(R.id.album_text);
                boolean albumVisible = true;
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    albumVisible = false;
                }

                if (albumVisible) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(
                        R.id.year_text);
                boolean yearVisible = true;
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    yearVisible = false;
                }

                if (yearVisible) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(
                        R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView
                        .findViewById(R.id.shoutcast_text);
                boolean shoutcastVisible = true;
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    shoutcastVisible = false;
                }

                if (shoutcastVisible) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(
                        R.id.description_heading);
                View descriptionLine
                        = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView
                        .findViewById(R.id.description_text);
                boolean descriptionVisible = true;
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    descriptionVisible = false;
                }

                if (descriptionVisible) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted rather than run directly, so it runs after this method
                            // returns.
                            scroll.post(new ScrollToEndTask(this, scroll));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Dialog 3 starts a loader each time it is shown. Live streams go to RemoteInfoTask
            // with the URI, assets go to AssetInfoTask with a descriptor opened from the playlist
            // folder, and other files go to FileInfoTask with the URI. With no pending item,
            // ErrorToastTask is posted instead.
            if (id == 3) {
                AudioItem item = pendingTrackInfoItem;

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        /* Live stream URI */
                        pendingTrackInfoItem = item;
                        RadioMetadataCallback callback = new RadioMetadataCallback(this, item);

                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    } else {
                        /* Asset or other file */
                        pendingTrackInfoItem = item;
                        RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, item);

                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoLoader = task;

                            try {
                                String filename = item.getUri();
                                String path = playlist != null ? playlist.getFolder() : null;

                                // An asset path is the folder, a slash and the item URI; for
                                // example, folder "radio" and uri "a.mp3" give "radio/a.mp3". A
                                // null or empty folder uses the URI alone.
                                if (path != null && !"".equals(path)) {
                                    path += "/" + filename;
                                } else {
                                    path = filename;
                                }
                                task.execute(getAssets().openFd(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingTrackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ShowTrackInfoTask(this, item));
                                }
                            }
                        } else {
                            FileInfoTask task = new FileInfoTask(callback);
                            trackInfoLoader = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    if (uiHandler != null) {
                        uiHandler.post(new ErrorToastTask(this));
                    }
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

        // Only expandable playlists resync after a restart. An EXPANDED status starts a new
        // expansion, SAVED reloads the file with a 24-hour maximum age, and any other status
        // changes nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102554_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                /*
                 * Reload the saved playlist.
                 */
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume, which the platform calls after this, restores it into the list view
        // once and clears it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Restore scroll position */
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* Save scroll position */
        savedListState = getListView().onSaveInstanceState();
        // The list state goes both into the bundle and into savedListState; the keys written below
        // are the ones onCreate reads back.
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed from the live view only while the info dialog is showing;
        // otherwise the bundle gets no TrackInfoScrollY, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        MenuHelper.updateActionBar(actionBar, themeStyle);

        // The default play mode is read again on every start, so a preference change takes effect
        // the next time the activity becomes visible.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binding uses the START action with PLAYER_TYPE 3 and is skipped when the service is
        // already bound or a bind is pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent boundService = new Intent(
                    "com.mivorio.dev491009.app476806.audio.action.START", null, this,
                    AudioService.class);
            boundService.putExtra(
                    "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
                    3);
            bindService(boundService, audioServiceConnection,
                    BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter;
            // The filter lists the five actions the audio service receiver branches on; each
            // filter here also adds CATEGORY_DEFAULT.
            intentFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");

            intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio102554$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio102554$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter managerIntentFilter;
            managerIntentFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerIntentFilter
                    .addAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerIntentFilter
                    .addAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerIntentFilter
                    .addAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.ERROR");
            managerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio102554$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, managerIntentFilter);
            }
        }

        // Runs before the service may be connected; refreshPlaybackState returns at once while
        // audioService is null.
        refreshPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio102554_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // trackInfoTask is cancelled here, while trackInfoLoader is cancelled in onDestroy.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceBound) {
            // unbindService runs only when serviceBound is set, and both flags are then cleared so
            // the next onStart binds again.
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
        // The cached views and the progress indicator are reset, so the next onStart looks the
        // views up again and starts with no progress shown.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService stopService = audioService;
    }
}
