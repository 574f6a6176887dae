/*
 * Activity for one bundled radio playlist. It builds or loads the playlist, shows it as a list,
 * and drives the bound AudioService by sending start-service intents for play, pause, stop,
 * previous and next. onStart binds the service and registers three receivers that write broadcasts
 * back into fields such as playlist, seekBar and statusText. onStop unbinds and unregisters them,
 * so those updates happen only while the activity is started. Expandable playlists come back
 * asynchronously from the playlist manager service, while a fixed playlist is built directly in
 * onCreate.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio102551 extends SherlockListActivity
    implements View.OnClickListener
{
    private static boolean autoPlayOnStart;
    /**
     * Scroll offset of the track-info dialog. It is saved under TrackInfoScrollY while that dialog
     * shows and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * List view state captured in onSaveInstanceState and read in onRestoreInstanceState. onResume
     * applies it once and then clears it, so later resumes keep the current scroll.
     */
    private Parcelable listState;
    /**
     * Refresh action item. It is set only while the options menu keeps refresh; while it is null,
     * showRefreshSpinner defers its request through startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it, and
     * it survives recreation through the bundle.
     */
    private boolean startProgressWhenReady;

    /**
     * Whether the options menu keeps its refresh item. It is set true for expandable playlists.
     */
    private boolean needRefreshAction;

    private Radio102551$PlaylistManagerReceiver playlistReceiver;

    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int itemOffset;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Null whenever no service is available, and cleared in onDestroy. Callers check it before
     * sending actions.
     */
    AudioService audioService;
    int themeId;
    SeekBar seekBar;
    private ImageButton playButton;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    AudioCacheService audioCacheService;
    private Toast toast;
    boolean serviceBound;
    /**
     * Set before each bindService call, so onStart does not bind a second time while a bind is
     * pending. onStop clears it together with serviceBound after unbinding.
     */
    private boolean bindRequested;
    private boolean retainingConfig;
    boolean showingTrackInfo;

    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    private View trackInfoView;
    boolean serviceStarted;
    TrackInfoTask trackInfoTask;
    /**
     * Item whose track info is being fetched. It is set before showDialog(3) and saved in the
     * bundle, so the request is redone after recreation. It is cleared when the asset cannot be
     * opened and in onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * Last text passed to setTrackTitle. It is kept even when no title view exists and is restored
     * from the bundle.
     */
    String statusText;
    Playlist playlist;
    PlaylistLoader songTask;
    /**
     * When set, the next refreshListView with a bound service may start track 0, and the flag is
     * then cleared.
     */
    boolean needsSyncOnLoad;
    PlayerType playerType;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    boolean blinkVisible;

    private static ThemeHelper styler = new ThemeHelper();
    /**
     * Decides whether the playlist goes through the playlist manager (load, expand, save) or is
     * built directly from the track resource arrays.
     */
    private boolean playlistExpandable;

    private int displayRotation;

    private ServiceConnection audioConnection;
    private Radio102551$AudioServiceReceiver audioServiceReceiver;
    private Radio102551$SetRingtoneReceiver ringtoneReceiver;

    private ServiceConnection cacheConnection;

    /**
     * Created during construction on the activity's thread. It posts the track-info fallback and
     * error runnables from onPrepareDialog.
     */
    private final Handler mainHandler;
    private Radio102551CacheSyncTask loadTask;
    /**
     * Started by the Paused broadcast and stopped by the Preparing, Stopped and Playing
     * broadcasts.
     */
    ProgressTicker progressHelper;
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater;

    static 
    {
        autoPlayOnStart = true;
    }

    /**
     * Sets the defaults: ringtone, notification and alarm menu entries off, the share entry on and
     * the share action off. The two service connections are created once per instance, so the
     * unbindService call in onStop receives the object that bindService was given.
     */
    public Radio102551()
    {
        // -1 means not yet resolved. onCreate fills it from MenuHelper.getThemeId.
        themeId = -1;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareActionEnabled = false;
        displayRotation = -1;
        audioConnection = new PlaylistServiceConnection(this);
        cacheConnection = new CacheServiceConnectionAlt(this);
        playerType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        bindRequested = false;
        blinkVisible = false;
        mainHandler = new Handler();
        progressHelper = new ProgressTicker(new BlinkRunnableAlt(this));
        positionUpdater = new ProgressUpdaterAlt(this);
    }

    /**
     * Builds "title (artist, album, year)" from whichever of the three are non-empty, adds the uri
     * when the item shows it, and wraps the result in the listening_to string. Example: title
     * Song, empty artist, album A and year 1999 give "Song (A, 1999)". With no title, the uri
     * alone is used, and a null item yields an empty inner text.
     */
    private String describeTrack(AudioItem audioitem)
    {
        String s;
        if(audioitem == null)
            s = "";
        else
        if((s = audioitem.getTitle()) != null && s.length() > 0)
        {
            String s3 = audioitem.getArtist();
            String s4 = audioitem.getAlbum();
            String s5 = audioitem.getYear();
            boolean flag;
            if(s3 != null && s3.length() > 0)
                flag = true;
            else
                flag = false;
            boolean flag1;
            if(s4 != null && s4.length() > 0)
                flag1 = true;
            else
                flag1 = false;
            boolean flag2;
            if(s5 != null && s5.length() > 0)
                flag2 = true;
            else
                flag2 = false;
            if(flag || flag1 || flag2)
            {
                s += " (";
                if(flag)
                {
                    s += s3;
                    if(flag1)
                        s += ", " + s4;
                    if(flag2)
                        s += ", " + s5;
                } else
                if(flag1)
                {
                    s += s4;
                    if(flag2)
                        s += ", " + s5;
                } else
                if(flag2)
                    s += s5;
                s += ")";
            }
            // The uri is appended only in the titled branch, because the untitled branch already
            // uses the uri on its own.
            if(audioitem.showsUri())
            {
                if(s.length() > 0)
                    s += " ";
                s += audioitem.getUri();
            }
        } else
        {
            String s2 = audioitem.getUri();
            if(s2 != null && s2.length() > 0)
                s = audioitem.getUri();
            else
                s = "";
        }
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * Checks the request, then starts SetRingtoneService with the item at playlist index i. j is
     * the sound type: 1 ringtone, 2 notification sound, 4 alarm sound, as getTypeLabel labels
     * them. Every refusal shows a long toast: storage not mounted, no playlist, a bad index, a
     * live stream, or a ringtone on a device without telephony. j must be one of those codes on
     * the storage and live-stream paths, because getTypeLabel throws otherwise.
     */
    private void setAsSystemSound(int i, int j)
    {
        // "mounted" is the MEDIA_MOUNTED state. Any other state, including read-only, stops the
        // request.
        if(!"mounted".equals(Environment.getExternalStorageState()))
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getTypeLabel(j)
            }), 1).show();
        } else
        if(playlist != null)
        {
            AudioItem audioitem = null;
            if(playlist.isValidIndex(i))
                audioitem = playlist.getItem(i);
            if(audioitem == null)
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            else
            if(audioitem.getType().isLiveStream())
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                    getTypeLabel(j)
                }), 1).show();
            else
            if(!hasTelephony() && j == 1)
            {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
            } else
            {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioitem);
                intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", j);
                startService(intent);
            }
        } else
        {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
    }

    /**
     * Asks the playlist manager service to load Radio102551_playlist.json, passing l as
     * MAX_AGE_MILLISECS. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylistFile(long l)
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.LOAD", null, this, Radio102551_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102551_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, creating the adapter on first use and swapping the playlist
     * in after that. It then restores the scroll saved by savePreferences, or row 0 at offset 0
     * when nothing was saved. With needsSyncOnLoad set and a bound service, track 0 starts when
     * the service is idle, or paused on a different playlist. The flag is cleared whether or not
     * playback started.
     */
    void refreshListView(ListView listview)
    {
        if(listview == null)
            return;
        if(getListAdapter() == null)
        {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102551));
        } else
        {
            PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
            if(playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            int i = sharedpreferences.getInt("listIndex", 0);
            int j = sharedpreferences.getInt("listTop", 0);
            // Uses getListView rather than the argument, which serves only as the null guard.
            getListView().setSelectionFromTop(i, j);
        }
        if(needsSyncOnLoad && playlist != null && audioService != null)
        {
            boolean flag = playlist.matches(audioService.getPlaylist());
            if(audioService.isIdle() || audioService.isPaused() && !flag)
                playTrack(0);
            needsSyncOnLoad = false;
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which can be
     * separate objects. It then stores the mode under PLAYLIST_MODE in the shared AudioActivity
     * preferences and toasts s when s is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if(playlist != null)
            playlist.setPlaylistMode(playlistmode);
        Playlist playlist1;
        if(audioService != null)
            playlist1 = audioService.getPlaylist();
        else
            playlist1 = null;
        if(playlist1 != null)
            playlist1.setPlaylistMode(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Sets the repeat mode on the service and on the activity playlist and stores it under
     * REPEAT_MODE. Unlike setPlaylistMode, it goes through the service itself rather than the
     * service's playlist object.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Reuses a single short toast, so rapid mode changes replace the text shown.
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of the two buttons: pause only when flag is true and this playlist is the
     * service's, play otherwise. The buttons are looked up lazily, so calls made before the
     * controls exist change nothing.
     */
    void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1;
        if(flag && isPlaybackActive())
            flag1 = true;
        else
            flag1 = false;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(flag1)
                playButton.setVisibility(8);
            else
                playButton.setVisibility(0);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            if(flag1)
                pauseButton.setVisibility(0);
            else
                pauseButton.setVisibility(8);
    }

    /**
     * Makes i the current index. When the adapter has an item there and a service is available, it
     * hands the playlist to the service with auto-resume off and sends the play action with
     * TRACK_INDEX i. trackTitleView is dropped so the next updatePlaybackUi takes the title from
     * the service. If not yet bound, it binds with the same intent; otherwise the UI refreshes at
     * once.
     */
    void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        // The adapter must already be set by refreshListView, and i must be within its range.
        if((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", i);
            startService(intent);
            trackTitleView = null;
            if(!serviceBound)
            {
                bindRequested = true;
                // Flag 1 is BIND_AUTO_CREATE.
                bindService(intent, audioConnection, 1);
            } else
            {
                updatePlaybackUi();
            }
        }
    }

    void setTimeText(String s)
    {
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    /**
     * Maps a sound type code to its label: 1 ringtone, 2 notification sound, 4 alarm sound. Any
     * other value throws IllegalArgumentException.
     */
    private String getTypeLabel(int i)
    {
        String s;
        switch(i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        case 1:
            s = getString(R.string.ringtone);
            break;
        }
        return s;
    }

    /**
     * statusText is stored before the view lookup, so onSaveInstanceState keeps the text even when
     * no title view exists.
     */
    void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Builds a playlist named by the fixed resource path, without calling setTracks, with an
     * automatic source, the current playlist mode and repeat off. It makes that the manager's
     * current playlist and sends EXPAND with the four track resource arrays and
     * SAVE_AFTER_EXPANDING. The spinner shows until the receiver hides it on PLAYLIST_EXPANDED or
     * ERROR_EXPANDING. If the builder returns null, a toast appears and the list is refreshed with
     * the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102551_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setName("Radio102551/radio_playlist_476806_491009_102551").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(playlist1 != null)
        {
            Radio102551_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102551_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102551_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102551_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102551_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102551_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            refreshListView(getListView());
        }
    }

    /**
     * Takes the mode from the activity playlist, otherwise from the bound service, otherwise
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        if(playlistmode == null)
        {
            if(playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        }
        return playlistmode;
    }

    /**
     * Stores the first visible row and its top offset, 0 when no child is laid out, for
     * refreshListView to restore. With a playlist, it also stores the player state and current
     * index. Example: row 7 shown scrolled 30 px up is stored as listIndex 7, listTop -30.
     */
    private void savePreferences()
    {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        SharedPreferences sharedpreferences;
        if(view == null)
            j = 0;
        else
            j = view.getTop();
        sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected and its playlist matches this activity's.
     * Every UI update that mirrors the service checks this first.
     */
    final boolean isPlaybackActive()
    {
        boolean flag;
        if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * True when the track's file is in the audio cache; false without a bound cache service or for a
     * null or empty uri.
     */
    boolean isCached(String s)
    {
        return audioCacheService != null && s != null && s.length() > 0
                && new File(audioCacheService.getFilePath(s)).exists();
    }

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE (0). A missing
     * manager counts as telephony present.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        if(telephonymanager == null || telephonymanager.getPhoneType() != 0)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text wrapped in
     * listening_to, unless it equals the no-track string, followed by the current uri when the
     * item shows it. Next comes describeTrack of the playlist's current item, and last
     * listening_to with the app title from MenuHelper when the text is still empty. Returns a
     * text/plain SEND intent.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasCurrentTrack())
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    s1
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.showsUri())
            {
                if(s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = describeTrack(playlist.getCurrentItem());
        }
        String s2;
        if(s.length() == 0)
            s2 = getString(R.string.listening_to, new Object[] {
                MenuHelper.getTitle(this, themeId)
            });
        else
            s2 = s;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s2);
        return intent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. Before the options menu
     * exists, it records the request for onCreateOptionsMenu instead.
     */
    private void showRefreshSpinner()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideRefreshSpinner()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless this playlist is the service's. With a current track, it sets the title
     * only when no title view is cached yet, shows the position (0:00 when the service reports
     * -1), and posts positionUpdater one second later while playing. Without a track it shows
     * 0:00. The buttons are then set from isPlaying.
     */
    final void updatePlaybackUi()
    {
        if(audioService != null && isPlaybackActive())
        {
            if(audioService.hasCurrentTrack())
            {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                if(i != -1)
                    setTimeText(TimeFormatter.format(i));
                else
                    setTimeText("0:00");
                if(audioService.isPlaying())
                {
                    if(timeCurrentView != null)
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Makes the activity playlist the manager's current playlist before starting SAVE with the
     * same file name that loads and expansions use. The result comes back as PLAYLIST_SAVED or
     * ERROR.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.SAVE", null, this, Radio102551_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102551_playlist.json");
        Radio102551_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play pushes the activity playlist to the service and starts at
     * its current index, or 0 without a playlist. Pause and stop only send actions. Previous and
     * next go through the service when it plays this playlist; otherwise they move the playlist's
     * index locally and redraw the list. The shuffle box toggles SEQUENTIAL and SHUFFLE, and the
     * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int i = view.getId();
            if(i == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent3 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int l;
                    if(playlist != null)
                        l = playlist.getCurrentIndex();
                    else
                        l = 0;
                    intent3.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", l);
                    intent3.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    startService(intent3);
                }
            } else
            if(i == R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else
            if(i == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else
            if(i == R.id.prev)
            {
                if(isPlaybackActive())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == R.id.next)
            {
                if(isPlaybackActive())
                {
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent4);
                } else
                if(playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == R.id.indicator_shuffle_box)
            {
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(i == R.id.indicator_repeat_box)
            {
                // Without a playlist the cycle starts from OFF, so the first tap selects
                // ONE_TRACK.
                RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatmode)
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

                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group id picks the action. itemOffset turns
     * the position into a playlist index. Each group handled here returns true even when its
     * checks fail and nothing happens. Unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        boolean flag;
        if(i != -1)
        {
            int j = itemOffset + i;
            switch(menuitem.getGroupId())
            {
            // Types 1, 2 and 4 are getTypeLabel's ringtone, notification and alarm codes. The
            // enabled flags are checked again here as well as when the menu was built.
            case 1:
                if(ringtoneEnabled)
                    setAsSystemSound(j, 1);
                break;

            case 2:
                if(notificationEnabled)
                    setAsSystemSound(j, 2);
                break;

            case 3:
                if(alarmEnabled)
                    setAsSystemSound(j, 4);
                break;

            case 4:
                if(shareEnabled)
                {
                    Intent intent1;
                    if(playlist != null)
                    {
                        AudioItem audioitem1 = playlist.getItem(j);
                        if(audioitem1 != null)
                        {
                            String s2 = describeTrack(audioitem1);
                            String s3;
                            // For a single row, an empty describeTrack result falls back to
                            // listening_to with the app title, as in createShareIntent.
                            if(s2.length() == 0)
                                s3 = getString(R.string.listening_to, new Object[] {
                                    MenuHelper.getTitle(this, themeId)
                                });
                            else
                                s3 = s2;
                            intent1 = new Intent("android.intent.action.SEND");
                            intent1.setType("text/plain");
                            intent1.putExtra("android.intent.extra.TEXT", s3);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            intent1 = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        intent1 = null;
                    }
                    if(intent1 != null)
                        startActivity(intent1);
                }
                break;

            case 6:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(j);
                    if(audioitem != null)
                    {
                        audioitem.getType().isLiveStream();
                        // Stores the item and opens dialog 3. onPrepareDialog then starts the
                        // metadata task for it.
                        pendingTrackItem = audioitem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if(playlist != null)
                {
                    AudioItem audioitem2 = playlist.getItem(j);
                    if(audioitem2 != null && audioitem2.isDownloadable() && !audioitem2.getType().isLiveStream())
                    {
                        // With the cache service bound, the download is requested directly, with
                        // true as the third argument here and false in group 12. Otherwise a
                        // DOWNLOAD intent starts the cache service with AUTOPLAY true.
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem2.getUri(), false, true);
                            // Leaves the switch and skips the intent fallback; flag is still set
                            // to true below.
                            break;
                        }
                        Intent intent6 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent6.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioitem2.getUri());
                        intent6.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                        startService(intent6);
                    }
                }
                break;

            case 12:
                if(playlist != null)
                {
                    AudioItem audioitem3 = playlist.getItem(j);
                    if(audioitem3 != null && audioitem3.isDownloadable() && !audioitem3.getType().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem3.getUri(), false, false);
                            break;
                        }
                        Intent intent5 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent5.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioitem3.getUri());
                        intent5.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                        startService(intent5);
                    }
                }
                break;

            case 13:
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioitem4 = playlist.getItem(j);
                    if(audioitem4 != null)
                        audioCacheService.cancelDownload(audioitem4.getUri());
                }
                break;

            case 14:
                playTrack(j);
                break;

            case 15:
                playTrack(j);
                break;

            case 16:
                // Pause (16) and stop (17) act only on the row that is this playlist's current
                // index, and only while the service holds a matching playlist.
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    Intent intent3 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent3);
                }
                break;

            case 17:
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                break;

            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean flag7;
                    // For the current row of the service's playlist, the service position is
                    // reset, and the cache progress is zeroed when a cache service is bound. For
                    // other rows, only the cache progress is zeroed. The list redraws whenever
                    // something was reset.
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUriAt(j), 0);
                        flag7 = true;
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUriAt(j), 0);
                        flag7 = true;
                    } else
                    {
                        flag7 = false;
                    }
                    if(flag7)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if(baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if(playlist != null)
                {
                    AudioItem audioitem5 = playlist.getItem(j);
                    if(audioitem5 != null)
                    {
                        // Deletes the cached copy directly when the cache service is bound,
                        // otherwise through a DELETE intent to that service.
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteCached(audioitem5.getUri());
                            break;
                        }
                        Intent intent7 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent7.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioitem5.getUri());
                        startService(intent7);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            flag = true;
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Inflates the list layout and the radio controls, wires play, pause and stop, themes the
     * action bar, and restores the saved UI state. It then chooses how to get the playlist. If the
     * manager is idle and the tracks need expansion, the saved file loads asynchronously. If they
     * do not, the playlist is built from resources and shown at once. If the manager is busy, only
     * the refresh flags and spinner are set while the broadcast is awaited.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        boolean flag;
        Display display;
        super.onCreate(bundle);
        flag = false;
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its layout.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
                viewstub.setVisibility(8);
            else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if(textview != null)
                    try
                    {
                        // If parsing throws IllegalArgumentException, the title keeps its layout
                        // color.
                        textview.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        if(themeId == -1)
            themeId = MenuHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            int i = styler.getResourceId(this, "button_grid");
            MenuHelper.setupActionBar(actionbar, false, i);
            MenuHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View view2 = findViewById(R.id.background_frosting);
        if(view2 != null)
            view2.setBackgroundColor(0x7f333333);
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // flag records that a track-info dialog was open or pending, which later makes the
            // saved playlist load with a max age of 0.
            if(pendingTrackItem != null)
                flag = true;
            else
                flag = showingTrackInfo;
            trackTitle = bundle.getString("TrackInfoTitle");
            trackAlbum = bundle.getString("TrackInfoAlbum");
            trackArtist = bundle.getString("TrackInfoArtist");
            trackYear = bundle.getString("TrackInfoYear");
            trackShoutcast = bundle.getString("TrackInfoShoutcast");
            trackDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Cleared before any load, so the refreshListView call below does not start track 0.
        needsSyncOnLoad = false;
        if(!Radio102551_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102551_track_types, R.array.Radio102551_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                long l;
                // Max age is 0 when restoring track info and 86400000 ms, one day, otherwise.
                if(showingTrackInfo || flag)
                    l = 0L;
                else
                    l = 86400000L;
                loadPlaylistFile(l);
            } else
            {
                // A fixed playlist is built at once with its tracks from the four resource arrays
                // and shown without any broadcast.
                playlist = (new PlaylistExpander(this)).setName("Radio102551/radio_playlist_476806_491009_102551").setTracks(this, R.array.Radio102551_track_files, R.array.Radio102551_track_titles, R.array.Radio102551_track_descriptions, R.array.Radio102551_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListView(listview);
            }
        } else
        {
            // A fresh launch while the manager is still busy works out expandability again. After
            // recreation, the values from the bundle are kept.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102551_track_types, R.array.Radio102551_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio102551_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control music volume here.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Adds entries only for a valid playlist index. Each item id is the raw list position, and
     * onContextItemSelected adds itemOffset back. Group ids 6, 1, 2, 3 and 4 are the keys that
     * handler switches on, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + itemOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 3 is the indeterminate "getting track info" progress dialog, with a cancel listener
     * bound to this activity. Dialog 2 is the track-info alert built around trackInfoView, which
     * onPrepareDialog fills. Dialog 0 comes from DialogFactory, and other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new Radio102551CancelTaskListener(this));
            dialog = progressdialog;
            break;

        case 2:
            // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
            // views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio102551ClickListener(this)).setOnCancelListener(new Radio102551CancelListener(this)).create();
            break;

        case 0:
            dialog = DialogFactory.create(this);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item uses a ShareActionProvider
     * with a fresh share intent only when shareActionEnabled is set, and is removed otherwise.
     * Refresh stays only when needRefreshAction holds, and a spinner requested before the menu
     * existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareActionEnabled)
        {
            MenuItem menuitem4 = menu.findItem(R.id.share);
            if(menuitem4 != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem4.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady)
                showRefreshSpinner();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task with interruption. It drops the pending item, the
     * service reference and the album art drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if(albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // A tapped row plays its offset-adjusted index. Negative results are ignored, but the
        // superclass still sees the click.
        int j = itemOffset + i;
        if(j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Returns true when handled here; otherwise it defers to MenuHelper.handleMenuItem and then the
     * superclass. Shuffle items return false, so they still reach those handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        boolean flag1;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
            {
                Intent intent5 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent5);
            }
            flag1 = true;
            break;

        case R.id.refresh:
            // The list position is saved before expanding, so refreshListView can restore it when
            // PLAYLIST_EXPANDED arrives.
            savePreferences();
            expandPlaylist();
            flag1 = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag1 = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            flag1 = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            flag1 = false;
            break;

        case R.id.repeat_mode_off:
            // The repeat items count as handled only with a playlist. Without one they pass on to
            // MenuHelper and the superclass.
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
                break;
            }
            flag1 = false;
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
                break;
            }
            flag1 = false;
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
                break;
            }
            flag1 = false;
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, 1).show();
            flag1 = true;
            break;

        default:
            flag1 = false;
            break;
        }
        return flag1 || MenuHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem) ? true : flag;
    }

    /**
     * Saves the list position and playback state whenever the activity leaves the foreground.
     * retainingConfig is cleared here and set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * For dialog 2 it fills in the title, or a no-title string. Artist, album, year, shoutcast and
     * description each show their heading, line and text when non-empty and hide all three
     * otherwise. For dialog 3 it picks the metadata task for the pending item: remote for live
     * streams, asset for asset items, file otherwise.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            // Nothing is filled unless showingTrackInfo is set, so the views keep whatever they
            // held before.
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textview != null)
                    if(trackTitle != null && trackTitle.length() > 0)
                        textview.setText(trackTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackArtist != null && trackArtist.length() > 0)
                {
                    if(view != null)
                        view.setVisibility(0);
                    if(view1 != null)
                        view1.setVisibility(0);
                    if(textview1 != null)
                    {
                        textview1.setText(trackArtist);
                        textview1.setVisibility(0);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(8);
                    if(view1 != null)
                        view1.setVisibility(8);
                    if(textview1 != null)
                        textview1.setVisibility(8);
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackAlbum != null && trackAlbum.length() > 0)
                {
                    if(view2 != null)
                        view2.setVisibility(0);
                    if(view3 != null)
                        view3.setVisibility(0);
                    if(textview2 != null)
                    {
                        textview2.setText(trackAlbum);
                        textview2.setVisibility(0);
                    }
                } else
                {
                    if(view2 != null)
                        view2.setVisibility(8);
                    if(view3 != null)
                        view3.setVisibility(8);
                    if(textview2 != null)
                        textview2.setVisibility(8);
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackYear != null && trackYear.length() > 0)
                {
                    if(view4 != null)
                        view4.setVisibility(0);
                    if(view5 != null)
                        view5.setVisibility(0);
                    if(textview3 != null)
                    {
                        textview3.setText(trackYear);
                        textview3.setVisibility(0);
                    }
                } else
                {
                    if(view4 != null)
                        view4.setVisibility(8);
                    if(view5 != null)
                        view5.setVisibility(8);
                    if(textview3 != null)
                        textview3.setVisibility(8);
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackShoutcast != null && trackShoutcast.length() > 0)
                {
                    if(view6 != null)
                        view6.setVisibility(0);
                    if(view7 != null)
                        view7.setVisibility(0);
                    if(textview4 != null)
                    {
                        textview4.setText(trackShoutcast);
                        textview4.setVisibility(0);
                    }
                } else
                {
                    if(view6 != null)
                        view6.setVisibility(8);
                    if(view7 != null)
                        view7.setVisibility(8);
                    if(textview4 != null)
                        textview4.setVisibility(8);
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackDescription != null && trackDescription.length() > 0)
                {
                    if(view8 != null)
                        view8.setVisibility(0);
                    if(view9 != null)
                        view9.setVisibility(0);
                    if(textview5 != null)
                    {
                        textview5.setText(trackDescription);
                        textview5.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posted rather than run at once, so it runs on a later pass of the UI
                        // thread, after the description text is set.
                        if(scrollview != null)
                            scrollview.post(new Radio102551ScrollRunnable(this, scrollview));
                    }
                } else
                {
                    if(view8 != null)
                        view8.setVisibility(8);
                    if(view9 != null)
                        view9.setVisibility(8);
                    if(textview5 != null)
                        textview5.setVisibility(8);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = pendingTrackItem;
            if(audioitem != null)
            {
                if(audioitem.getType().isLiveStream())
                {
                    pendingTrackItem = audioitem;
                    MetadataCallbackAlt metadatacallbackalt = new MetadataCallbackAlt(this, audioitem);
                    RemoteInfoTask remoteinfotask = new RemoteInfoTask(metadatacallbackalt);
                    trackInfoTask = remoteinfotask;
                    remoteinfotask.execute(new String[] {
                        audioitem.getUri()
                    });
                } else
                {
                    pendingTrackItem = audioitem;
                    Radio102551MetadataCallback metadatacallback = new Radio102551MetadataCallback(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        AssetInfoTask assetinfotask = new AssetInfoTask(metadatacallback);
                        trackInfoTask = assetinfotask;
                        try
                        {
                            String s1 = audioitem.getUri();
                            // Asset paths get the playlist folder as a prefix when one is set.
                            // Example: folder radio and uri a.mp3 open radio/a.mp3.
                            String s2 = playlist != null ? playlist.getFolder() : null;
                            if(s2 != null && !"".equals(s2))
                                s1 = (new StringBuilder()).append(s2).append("/").append(s1).toString();
                            assetinfotask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s1)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and a fallback runnable is posted with the item.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if(mainHandler != null)
                                mainHandler.post(new Radio102551TrackFallback(this, audioitem));
                        }
                    } else
                    {
                        FileInfoTask fileinfotask = new FileInfoTask(metadatacallback);
                        trackInfoTask = fileinfotask;
                        fileinfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(mainHandler != null)
                mainHandler.post(new Radio102551TrackInfoError(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, a restart checks the manager's status. EXPANDED starts another
     * expansion and SAVED reloads the file with a one-day max age; other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playliststatus = Radio102551_PlaylistManager.getStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylistFile(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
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

    /**
     * Saves the list scroll, the pending and shown track-info state, and the dialog's scroll
     * offset while it shows. It also saves the refresh flags and the status text under the keys
     * that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService unless a bind is pending or already connected, and registers the audio,
     * ringtone and playlist receivers. Each is guarded by a null check, so repeated starts do not
     * register twice, and onStop undoes each. The play mode is read again from PodcastPreferences
     * on each start. The closing updatePlaybackUi changes nothing until a service is available.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent1 = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
            intent1.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent1, audioConnection, 1);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentfilter1.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter1.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentfilter1.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentfilter1.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio102551$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter1);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio102551$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter);
        }
        if(playlistReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio102551$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the load task and unbinds the service. All three receivers are unregistered, so none of
     * their broadcasts reach the stopped activity. The cached title view and seek bar are dropped
     * so they are looked up again, and the spinner is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Radio102551_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        if(serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
