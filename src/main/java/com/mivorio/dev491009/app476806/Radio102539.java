/*
 * Runs the radio track list screen: a list of tracks from the app's resource arrays, with play,
 * pause and stop controls that drive a bound AudioService by starting it with action intents.
 * onStart binds the service and registers three receivers that call back into the package-visible
 * fields and methods here; onStop undoes both. An expandable list is loaded or expanded by
 * Radio102539_PlaylistManager, which answers by broadcast, while a plain list is built directly in
 * onCreate. Track info is read while progress dialog 3 shows and is then presented in dialog 2.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
 * Lists the radio tracks together with the playback controls. Selecting a
 * track starts playback of that track through the audio service.
 */
public class Radio102539 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean enabled = true;
    /**
     * Shared by all instances; onCreate uses it to look up the "button_grid" resource for the
     * action bar.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * -1 means not yet resolved. onCreate replaces it with MenuHelper.getThemeId, and the value
     * then styles the action bar and supplies the share fallback title.
     */
    int themeId = -1;
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * one on screen instead of queuing behind it.
     */
    private Toast toast = null;

    /**
     * The refresh item from the options menu. It is null until the menu is built or when the
     * refresh action was removed, and spinner changes reach the action bar only through it.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made while refreshItem was null, so that onCreateOptionsMenu can
     * show the spinner once the item exists. It is also kept across recreation.
     */
    private boolean progressVisible;

    private boolean configurationChanging;

    /**
     * List view state taken from the saved bundle in onRestoreInstanceState; onResume applies it
     * once and then clears it.
     */
    private Parcelable listState;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView currentTimeView;
    SeekBar seekBar;

    private TextView trackTitleView;
    private ImageView albumArtView;

    /**
     * True from onServiceConnected until onStop unbinds. serviceBinding covers the wait between
     * bindService and the callback, so that onStart and playTrack do not bind twice.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Null before the connection arrives, after disconnection and after onDestroy, so every use
     * here checks for null first.
     */
    AudioService audioService;

    /**
     * Player type, read from the podcast preferences when the activity starts.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Set and cleared only by audioCacheConnection. While it is null, downloads and deletes fall
     * back to service intents and isCachedLocally returns false.
     */
    AudioCacheService audioCacheService;

    /**
     * The list shown by the adapter. The playlist receiver replaces it after a load or expand, and
     * syncPlaylist, playTrack and the play button hand it to the service.
     */
    Playlist playlist;

    /**
     * Added to list-view positions to get playlist indexes, both for item clicks and in context
     * menus.
     */
    private int playlistOffset;

    /**
     * One-shot flag. It is set when the service connects and consumed by the next refreshList,
     * which may then start track 0; onCreate clears it.
     */
    boolean needsSync;

    /**
     * These flags decide which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true, the options menu gets a share action provider and is rebuilt once the service
     * connects, so the share text can use the current track.
     */
    private boolean showShareAction = false;
    boolean contextMenuEnabled = false;

    boolean progressTrackerReceiversPaused;

    /**
     * Created on the main thread with the activity. onPrepareDialog posts notifiers through it so
     * they run after dialog preparation returns.
     */
    private final Handler handler = new Handler();

    /**
     * Whether the track arrays describe a list that the playlist manager must load or expand. It
     * drives onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Rotation of the default display at creation, or -1 if no display was found.
     */
    private int displayRotation = -1;
    /**
     * Whether the options menu keeps the refresh item; restored from the saved bundle.
     */
    private boolean needRefreshAction;

    /**
     * The item whose info is being read under the progress dialog. It is saved under
     * "GettingTrackInfo" so a recreated activity can continue, and it is cleared when an asset
     * cannot be opened or the activity is destroyed.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info reader; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while the info dialog is up. onPrepareDialog fills the dialog only then, and
     * onSaveInstanceState records its scroll position only then.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog, saved so Radio102539ScrollPositionRestorer can return
     * the description to the same place.
     */
    int trackInfoScrollY;
    /**
     * Track info fields shown by onPrepareDialog(2). Each is saved and restored with the instance
     * state, and a null or empty field hides its section.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * The last text given to setTrackTitle. The receivers compare it with the no_track string
     * before blanking the title, and it is restored from the saved bundle.
     */
    String statusText;

    AsyncTask<Object, Object, Object> pendingTask;

    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask<Object, Object, Object> loadTask;

    /**
     * When the service connects, it gets this screen's player type and playlist. The list is then
     * redrawn, a paused blink resumes and the now-playing display is refreshed.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder, whose owner must be an AudioService.
            audioService = (AudioService) ((ServiceBinder) service).getOwner();
            serviceBound = true;
            serviceBinding = false;

            // The player type was read from preferences in onStart. It is only pushed when it
            // differs, leaving a service that already matches untouched.
            if (playerType != audioService.getPlayerType()) {
                audioService.setPlayerType(playerType);
            }
            // needsSync lets the next refreshList start track 0 when the service is idle or active
            // on another list; syncPlaylist then hands the current list to the service.
            needsSync = true;
            syncPlaylist(playlist);
            // Rebuilds the options menu so that the share provider takes its text from the now
            // reachable service.
            if (showShareAction) {
                supportInvalidateOptionsMenu();
            }

            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            // A paused service on this list resumes the blinking time, which would otherwise wait
            // for the next Paused broadcast.
            if (isPlayingFromThisList()
                    && audioService.getState() == PlaybackState.Paused) {
                if (progressTracker != null) {
                    progressTracker.start();
                }
            }
            updateNowPlaying();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both flags lets the next onStart bind again.
            audioService = null;
            serviceBound = false;
            serviceBinding = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Rows are redrawn once the cache service is reachable, since isCachedLocally reports
            // false until this field is set.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                    .getOwner();
            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheService = null;
        }
    };

    /*
     * The following fields and methods are used for tracking the progress of the
     * current song.
     */
    ProgressTicker progressTracker = new ProgressTicker(
            new Runnable() {

                /** The ticker's runs alternate between onShow and onHide, starting with onShow. */
                private boolean show = true;

                @Override
                public void run() {
                    // Each run flips show, so successive ticks alternate between showing the
                    // position and hiding it, which makes the time blink while paused.
                    if (show) {
                        onShow();
                    } else {
                        onHide();
                    }
                    show = !show;
                }

                public void onShow() {
                    // With an adapter the rows redraw themselves. Without one, the time view gets
                    // the formatted service position, or the format of 0 when no service is bound.
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        if (currentTimeView != null) {
                            int currentSeconds = audioService != null ? audioService.getPosition() : 0;
                            currentTimeView.setText(TimeFormatter
                                    .format(currentSeconds));
                        }
                    }
                }

                // The hidden half of the blink: rows are redrawn, or the time view is blanked to
                // an empty string.
                public void onHide() {
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        if (currentTimeView != null) {
                            currentTimeView.setText("");
                        }
                    }
                }
            });

    /**
     * Shows the position and reposts itself every 1000 ms while the service is playing. It ends
     * once playback stops, the time view is gone or the position is -1. For example, a position of
     * 75 is shown as TimeFormatter.format(75), and the next run follows one second later.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int currentSeconds = audioService != null ? audioService.getPosition() : 0;
            if (currentSeconds != -1) {
                setTimeText(TimeFormatter.format(currentSeconds));
                if (audioService != null && audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and
     * nulled in onStop, so it is registered at most once per start.
     */
    private Radio102539$AudioServiceReceiver audioServiceReceiver;

    private Radio102539$SetRingtoneReceiver ringtoneReceiver;

    private Radio102539$PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds the share text for a track: the title, then any non-empty artist, album and year in
     * brackets, then a space and the URI when the track has a link. For example title "Jazz",
     * artist "Trio" and year "1999" give "Jazz (Trio, 1999)". Without a title only the URI is used,
     * and a null track gives an empty description. The result is always wrapped in the
     * listening_to string.
     */
    private String describeTrack(AudioItem track) {
        String code = "";
        String title = track != null ? track.getTitle() : "";
        if (title != null && title.length() > 0) {
            code = title;
            // The locals country, province and town hold the track's artist, album and year, in
            // that order.
            String country = track.getArtist();
            String province = track.getAlbum();
            String town = track.getYear();
            boolean hasCountry = country != null && country.length() > 0;
            boolean hasProvince = province != null && province.length() > 0;
            boolean hasTown = town != null && town.length() > 0;
            // Brackets are added only when at least one of the three is non-empty, and the values
            // present are joined with ", ". For example, album "Live" and year "2001" alone give
            // "Title (Live, 2001)".
            if (hasCountry || hasProvince || hasTown) {
                String area = code + " (";
                if (hasCountry) {
                    area += country;
                    if (hasProvince) {
                        area += ", " + province;
                    }
                    if (hasTown) {
                        area += ", " + town;
                    }
                } else if (hasProvince) {
                    area += province;
                    if (hasTown) {
                        area += ", " + town;
                    }
                } else if (hasTown) {
                    area += town;
                }
                code = area + ")";
            }
            // The URI is appended after a space only for tracks that show it, giving for example
            // "Jazz (Trio) " followed by the URI.
            if (track.showsUri()) {
                if (code.length() > 0)
                    code += " ";
                code += track.getUri();
            }
        } else {
            // Without a title the text is the URI alone, or empty when there is none; either way
            // it still goes through listening_to.
            String u = track != null ? track.getUri() : null;
            if (u != null && u.length() > 0) {
                code = track != null ? track.getUri() : "";
            }
        }
        return getString(R.string.listening_to, code);
    }

    /**
     * Gives the user-facing name of a RingtoneManager type for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    private void setAsRingtone(int position, int type) {
        // Checks run in order: external storage mounted, a playlist, an item at a valid index, not
        // a live stream, and telephony for the ringtone type. The first failure shows a long toast
        // and stops.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = playlist != null
                        && playlist.isValidIndex(position) ? playlist
                        .getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(
                                Radio102539.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio102539.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type. Its result
                        // comes back as RINGTONE_SET or ERROR through the ringtone receiver.
                        Intent serviceRequest = new Intent(Radio102539.this,
                                SetRingtoneService.class);
                        serviceRequest.putExtra(
                                "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        serviceRequest.putExtra(
                                "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceRequest.putExtra(
                                "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(serviceRequest);
                    }
                } else {
                    Toast.makeText(Radio102539.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio102539.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio102539.this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The time view is looked up on first use and again after onStop clears it; if the layout has
     * none, the text is dropped.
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
     * statusText is updated before the view lookup, so the receivers' comparisons stay correct
     * even when the layout lacks a title view.
     */
    void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * Starts a fresh expansion. An empty shell list with the shared name, the current mode and
     * repeat OFF becomes the manager's current playlist, and an EXPAND request carrying the four
     * resource array ids and the file name is started. The answer arrives as PLAYLIST_EXPANDED or
     * ERROR through the playlist receiver, which ends the spinner shown here.
     */
    final void expandPlaylist() {
        Intent serviceRequest = new Intent(
                "com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102539_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setName("Radio102539/radio_playlist_476806_491009_102539")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio102539_PlaylistManager.setCurrentPlaylist(playlist);

            serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102539_track_files);
            serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102539_track_titles);
            serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102539_track_descriptions);
            serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102539_track_types);
            serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102539_playlist.json");
            serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(serviceRequest);

            showRefreshProgress();
        } else {
            // If the shell cannot be built, the user is told and the list is redrawn with the
            // existing playlist.
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if(playlistMode != null) {
            return playlistMode;
        } else {
            // Precedence is the activity's list, then the service's list, then SEQUENTIAL when
            // neither exists.
            if (playlist != null) {
                return playlist.getPlaylistMode();
            } else if (audioService != null) {
                return audioService.getPlaylistMode();
            } else {
                return PlaylistMode.SEQUENTIAL;
            }
        }
    }

    /**
     * Asks the manager to load the saved file. maxAgeMillis is passed along: 24 * 60 * 60 * 1000 =
     * 86,400,000 ms for one day, or 0 from onCreate when track info is pending. The reply is
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver expand instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent serviceRequest = new Intent(
                "com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.LOAD", null, this,
                Radio102539_PlaylistManager.class);
        serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102539_playlist.json");
        serviceRequest.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(serviceRequest);
    }

    /**
     * Records the first visible row and its top offset so that refreshList can restore the scroll.
     * For example, row 5 scrolled up by 30 px is saved as 5 and -30. The player state and current
     * track are stored alongside when a playlist exists.
     */
    private void saveListState() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View topChild = listView.getChildAt(0);
        int listTop = topChild != null ? topChild.getTop() : 0;

        // getPreferences(0) opens this activity's private preferences, the same store refreshList
        // reads from.
        SharedPreferences prefs = getPreferences(0);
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
     * Installs or updates the adapter, restores the saved scroll and then handles a pending sync.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The adapter must exist before the sync step below, because playTrack reads the item
            // through getListAdapter().
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this, playlist,
                        R.layout.audio_list_row_radio102539));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Uses the values saved by saveListState; with nothing saved, the list goes to row
                // 0 at offset 0.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs once per connection. Track 0 starts when the service is idle, or when it is
            // active on a list that does not match this one; a service already on this list is
            // left alone.
            if (needsSync && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !sameList)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons, prev and next, and the shuffle and repeat indicators, chosen by
     * view id.
     */
    @Override
    public void onClick(View target) {
        if (target != null) {
            int id = target.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this list before the play intent, and the track index falls
                    // back to 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    intent.putExtra(
                            "com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
                            3);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(action, null, this, cls);
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(action, null, this, cls);
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, the service changes tracks. Otherwise only the
                // playlist's cursor moves and the rows are redrawn, with no playback started.
                if (isPlayingFromThisList()) {
                    String action = audioService.getPreviousAction();
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(action, null, this, cls);
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio102539.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingFromThisList()) {
                    String action = audioService.getNextAction();
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(action, null, this, cls);
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio102539.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle returns it to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it
                // starts from OFF, so the first press selects ONE_TRACK.
                RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentRepeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * When both buttons exist, exactly one is visible: pause only when artReady is true and the
     * service plays this list, play otherwise. The buttons are looked up again if not cached.
     */
    void updatePlayPauseButtons(boolean artReady) {
        boolean playing = artReady && isPlayingFromThisList();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * Starts the track at a playlist index through the service. The index is set on the playlist
     * first so the service sees it, and getListAdapter() must already be set, since its item is
     * read here.
     */
    private void playTrack(int position) {
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter()
                .getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null, Radio102539.this,
                    audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);

            /*
             * Ensures that a service is started so that it won't be
             * shutdown when it's unbound.
             */
            startService(intent);

            // Clearing the cached view makes updateNowPlaying write the new track's title, because
            // it only sets the title while the view is null.
            trackTitleView = null;

            // If not yet bound, the same intent is used to bind and the connection later calls
            // updateNowPlaying; a bound service updates the display now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The menu item id carries the list position and the group id chooses the action;
     * playlistOffset is added back to get the playlist index. Items with id -1 and unknown groups
     * go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean done = false;

        int position = item.getItemId();
        if (position != -1) {

            position += playlistOffset;

            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification sound
                    if (notificationSoundEnabled) {
                        setAsRingtone(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm sound
                    if (alarmSoundEnabled) {
                        setAsRingtone(
                                position,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share
                    if (shareEnabled) {
                        // The share text comes from describeTrack, and an empty text falls back to
                        // listening_to with the app's title. A missing item or playlist shows an
                        // error toast and starts nothing.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String text = describeTrack(track);
                                if (text.length() == 0) {
                                    String typeString = MenuHelper
                                            .getTitle(this, themeId);
                                    text = getString(R.string.listening_to,
                                            typeString);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Radio102539.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio102539.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem item3 = playlist.getItem(position);
                        if (item3 != null) {
                            item3.getType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts reading its info
                            // when progress dialog 3 is shown.
                            pendingTrackInfoItem = item3;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable()
                                && !item2.getType().isLiveStream()) {
                            // With the cache service bound, the call goes to it directly.
                            // Otherwise a DOWNLOAD intent starts the service, with AUTOPLAY true
                            // here and false for group 12. Live streams and items that cannot be
                            // downloaded are skipped.
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        item2.getUri(), false, true);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.FROM_URI",
                                        item2.getUri());
                                serviceIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                        true);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    // Download to SD Card
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable()
                                && !item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService
                                        .download(item2.getUri(), false, false);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.FROM_URI",
                                        item2.getUri());
                                serviceIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.AUTOPLAY",
                                        false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2
                                    .getUri());
                        }
                    }
                    break;
                case 14:
                    // Play now
                    playTrack(position);
                    break;
                case 15:
                    // Play next
                    playTrack(position);
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause, stop and remove act on the service only when it holds this list
                        // and the position is the playlist's current index.
                        boolean t = playlist.matches(audioService.getPlaylist());
                        boolean a = playlist != null
                                && playlist.isCurrentIndex(position);
                        if (t && a) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            String action = audioService.getPauseAction();
                            Class cls = audioService.getClass();
                            Intent intent = new Intent(action, null, this, cls);
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        boolean t = playlist.matches(audioService.getPlaylist());
                        boolean a = playlist != null
                                && playlist.isCurrentIndex(position);
                        if (t && a) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            String action = audioService.getStopAction();
                            Class cls = audioService.getClass();
                            Intent intent = new Intent(action, null, this, cls);
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Remove from list
                    if (audioService != null && playlist != null) {
                        boolean t = playlist.matches(audioService.getPlaylist());
                        boolean a = playlist != null
                                && playlist.isCurrentIndex(position);
                        boolean b = false;
                        // For the current track the service position is reset as well. Any track's
                        // cached progress is set to 0 when the cache service is bound, and rows
                        // are redrawn only when something changed.
                        if (t && a) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUriAt(position), 0);
                            }
                            b = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUriAt(position), 0);
                            b = true;
                        }
                        if (b) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Same pattern as downloads: a direct call when the cache service is
                            // bound, else a DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(
                                        item2.getUri());
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra(
                                        "com.mivorio.dev491009.app476806.extra.FROM_URI",
                                        item2.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Returns without setting done, so an unknown group gives the superclass's
                    // answer.
                    return super.onContextItemSelected(item);
            }
            done = true;
        } else {
            done = super.onContextItemSelected(item);
        }

        return done;
    }

    /**
     * Builds the controls and restores saved state. Then it either waits on a running manager job,
     * loads the saved list, or builds the list directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout replaces the stub; if inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            View controlsView;
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView statusText = (TextView) controlsView.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        // ColorParser failures are ignored, and the title keeps its default color.
                        statusText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Each button is wired only if the layout has it, and clicks go to onClick.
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper
                    .setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        boolean albumArtReady = false;
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info read means the saved list must be loaded fresh, as the
            // loadPlaylist call below does.
            albumArtReady = pendingTrackInfoItem != null;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title through setTrackTitle so that the view and statusText agree.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared here; only a later service connection sets it.
        needsSync = false;
        // While the manager is already loading or expanding, no new request is made and the result
        // arrives by broadcast. Expandability is recomputed only on a fresh start, since a
        // recreated activity restored it.
        if (Radio102539_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102539_track_types, R.array.Radio102539_track_files);
            }
            if (Radio102539_PlaylistManager.isExpanding(this)) {
                // Show ActionBar spinner
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio102539_track_types, R.array.Radio102539_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 forces a fresh load when track info was showing or pending; otherwise a saved
                // list up to one day old (86,400,000 ms) is accepted.
                loadPlaylist(showingTrackInfo || albumArtReady ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // A list that cannot be expanded is built right away from the four resource arrays
                // and shown without the manager.
                playlist = new PlaylistExpander(this)
                        .setName("Radio102539/radio_playlist_476806_491009_102539")
                        .setTracks(this, R.array.Radio102539_track_files, R.array.Radio102539_track_titles, R.array.Radio102539_track_descriptions, R.array.Radio102539_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshList(listView);
            }
        }

        // Volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        int contextMenuTitleId = R.string.audio_context_menu_title;

        // Positions are list-view positions, and the playlist index adds playlistOffset. Each
        // entry's id stores the list position rather than the index, because onContextItemSelected
        // adds the offset again.
        AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = contextInfo.position + playlistOffset;
        // No entries are added for an invalid index, leaving only what the superclass added.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, contextInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(contextMenuTitleId);
            }

            // Set as ringtone
            if (ringtoneEnabled && hasTelephony()) {
                // A ringtone entry also needs telephony; notification and alarm entries depend on
                // their flags only.
                menu.add(1, contextInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                // Set as notification sound
                menu.add(2, contextInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                // Set as alarm sound
                menu.add(3, contextInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, contextInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 comes from DialogFactory, 2 is the track info dialog and 3 is the progress shown while
     * info is read. Managed dialogs are created once per id and then re-prepared in
     * onPrepareDialog each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater inflater;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // Track info
                inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio102539TrackInfoOkListener(this)).setOnCancelListener(
                                new Radio102539TrackInfoCancelListener(this)).create();
                break;
            case 3:
                // Progress while the track info is being read
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new Radio102539TrackInfoProgressCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With share enabled, the provider gets a history file and an intent built from the
        // current track; otherwise the share item is removed.
        if(showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                // Show spinner in action bar needed
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the share text in this order: the service's now-playing text unless it is the
     * no_track string, plus the URI when the track shows it; else the playlist's current item
     * through describeTrack; else listening_to with the app's title.
     */
    private Intent createShareIntent() {
        String text = "";
        if(audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem track = audioService.getCurrentItem();
            if(track != null && track.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += track.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeTrack(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    MenuHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Unbinding and receiver removal happen in onStop. Here the info reader is cancelled and the
     * references to the service and the album art drawables are dropped.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService as = audioService;
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int index,
                                   long id) {
        // List positions map to playlist indexes by adding playlistOffset, and negative results
        // are ignored.
        int trackIndex = index + playlistOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, index, id);
    }

    /**
     * A true handled ends the chain; otherwise MenuHelper.handleMenuItem and then the superclass
     * get the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(action, null, this, cls);
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so that the rebuilt list returns to the same
                // rows.
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // The shuffle items leave handled false, so after the mode change the item still
                // reaches MenuHelper and the superclass.
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }
        return handled || MenuHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Applies the mode to the activity's list and to the service's list, which may be separate
     * objects, then stores its name under PLAYLIST_MODE. A toast appears only for a non-empty
     * message: the options menu passes null, the indicator passes a message.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if(currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putString("PLAYLIST_MODE", playlistMode.name());
                ed.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern for repeat: the service and the activity list are updated, then REPEAT_MODE is
     * stored by name.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", newRepeatMode.name());
                ed.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground so that refreshList can
     * return to it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListState();

        configurationChanging = false;
    }

    /**
     * Id 2 fills the info dialog from the track info fields; id 3 starts reading info for
     * pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Track info
            if (showingTrackInfo && trackInfoView != null) {
                // The heading, divider and text of each section are shown together when the value
                // is non-empty and hidden together otherwise. A missing title shows
                // track_has_no_title instead.
                TextView trackTitleTextView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (trackTitleTextView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        trackTitleTextView.setText(trackTitle);
                    } else {
                        trackTitleTextView
                                .setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                }
                View shoutcastHeadingView = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The restorer is posted so that it runs after the description has
                            // been laid out, returning to trackInfoScrollY.
                            sv.post(new Radio102539ScrollPositionRestorer(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Start reading the track info while the progress dialog shows
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are read remotely from the URI, assets through a file descriptor,
                // and anything else as a file from the URI. Each task reports through a listener
                // tied to this activity and item.
                if (item.getType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    Radio102539RemoteTrackInfoListener listener = new Radio102539RemoteTrackInfoListener(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    Radio102539LocalTrackInfoListener listener = new Radio102539LocalTrackInfoListener(this, item);
                    if (item.isAsset()) {
                        // Read audio metadata from an asset
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;

                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths get the playlist folder as a prefix when there is one;
                            // for example, folder "music" and URI "a.mp3" give "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            // openFd throws IOException for a missing or compressed asset; the
                            // read is then abandoned and Radio102539TrackInfoErrorNotifier shows the
                            // item's own details.
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio102539TrackInfoErrorNotifier(this, item));
                            }
                        }
                    } else {
                        // Read audio metadata from a file
                        FileInfoTask task = new FileInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // Without a pending item, a notifier is posted instead of starting a read.
                    handler.post(new Radio102539MissingTrackInfoNotifier(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies to expandable lists only: a status of EXPANDED expands again and SAVED reloads with
     * a one-day maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102539_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets configurationChanging; onPause resets it.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here match those read in onCreate and onRestoreInstanceState. The info
     * dialog's scroll position is captured only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the service once, registers the three receivers and refreshes
     * the display; onStop reverses the binding and the registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Skips binding while bound or while a bind is already pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev491009.app476806.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
                    3);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio102539$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio102539$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio102539$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Shows the current state at once if the service is already connected; otherwise the
        // connection callback does it.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio102539_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so that setTrackTitle, setTimeText and the Stopped handler look
        // them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService s = audioService;
    }

    /**
     * The list reaches the manager through its static current playlist, which is set before the
     * SAVE request is started.
     */
    final void savePlaylist() {
        Intent request = new Intent("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.SAVE",
                null, this, Radio102539_PlaylistManager.class);
        request.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102539_playlist.json");
        Radio102539_PlaylistManager.setCurrentPlaylist(playlist);
        startService(request);
    }

    final void hideRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephoneManager == null
                || telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Gives newPlaylist to the service, carrying over the service's current track and playback
     * state. When the service holds a list that is neither newPlaylist itself nor the same as
     * newPlaylist, it returns early and the service keeps its list.
     */
    final void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service without a list skips the index work and simply receives newPlaylist.
            Playlist audioPlaylist = audioService.getPlaylist();
            if(audioPlaylist != null) {
                Playlist.checkState();
                if (audioPlaylist != newPlaylist) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // When the service list's current index is -1, or points at an item other than
                    // the service's current one, the index is searched in newPlaylist by item and
                    // then by URI. For example, a playing track whose URI sits at index 4 of
                    // newPlaylist gives 4, and no current track gives -1.
                    int index = audioPlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(
                                    audioPlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            index = newPlaylist.indexOf(track);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(track.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index, including -1, leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // newPlaylist takes the service's playback state whether or not it was already the
                // service's list.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Returns whether the cached copy of the given track exists on storage.
     */
    boolean isCachedLocally(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True only with a bound service and a playlist matching the service's list. The receivers and
     * most playback display updates are gated on it.
     */
    final boolean isPlayingFromThisList() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Refreshes the title, time and buttons only when the service plays this list.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingFromThisList()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 shows 0:00; any other value is formatted.
                int currentSeconds = audioService.getPosition();
                if (currentSeconds != -1) {
                    setTimeText(TimeFormatter
                            .format(currentSeconds));
                } else {
                    setTimeText("0:00");
                }
                // setTimeText above caches the time view first, so this check sees it;
                // progressUpdater then advances the time each second.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                this.setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * With the refresh item present, the spinner is shown at once and the request is cleared;
     * otherwise the request waits in progressVisible for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }
}
