/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives the audio
 * service from it. The playlist is either built at once from bundled string arrays or, when
 * Playlist.isExpandable says so, requested from Radio102536_PlaylistManager through LOAD, EXPAND
 * and SAVE intents. The manager's answers come back as broadcasts to
 * Radio102536$PlaylistManagerReceiver. onStart binds the AudioService and registers the three
 * receivers, and onStop undoes both; the receivers work on package-visible fields such as
 * playlist, audioService, seekBar and statusText. Playback commands go out through startService
 * using action strings the service supplies, while shuffle and repeat choices are written to
 * shared preferences. Track info dialogs are filled by background tasks, and saved instance state
 * carries the dialog data, title and refresh spinner across recreation.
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

public class Radio102536 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate uses it to resolve the button_grid resource id for the
     * action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate asks MenuHelper once, and the value then themes the
     * action bar and supplies the app title for the fallback share text.
     */
    int themeId = -1;
    
    /**
     * Looked up lazily by setTrackTitle. A null value also tells updatePlaybackUi to refresh the
     * title, which is why onStop and playTrackAt reset it.
     */
    private TextView trackTitleView;
    /**
     * Package-visible for the receivers; onStop sets it to null and resetSeekBar looks it up
     * again.
     */
    SeekBar seekBar;
    private ImageView frostingView;
    /**
     * Target of setTimeText. positionUpdater is posted on this view 1000 ms ahead while playing,
     * and stopBlinking leaves it visible.
     */
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Overwritten in each onStart with PodcastPreferences.getDefaultPlayMode.
     */
    PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is created on first use by showToast and then reused, with its text replaced for
     * each message.
     */
    private Toast toast = null;
    /**
     * Null while no service is attached, and set to null in onDestroy. Callers here check it
     * directly or through isPlaylistActive before use.
     */
    AudioService audioService;
    /**
     * Cache service used for downloads, cached progress and cached-file paths. When it is null,
     * the context menu falls back to intents started on AudioCacheService for downloading and
     * deleting.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindRequested together keep onStart from binding twice; onStop unbinds only
     * when serviceBound is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context menu entries onCreateContextMenu adds, and they are checked
     * again when an entry is picked.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item and its action provider are kept or
     * removed.
     */
    private boolean shareAvailable = false;
    private Radio102536$AudioServiceReceiver audioServiceReceiver;
    private Radio102536$SetRingtoneReceiver setRingtoneReceiver;
    private Radio102536$PlaylistManagerReceiver playlistManagerReceiver;
    boolean blinkVisible = false;
    
    /**
     * Bound to the looper of the thread that constructs the activity. onPrepareDialog posts
     * ShowInfoTask and ErrorToast through it, so they run after that callback returns.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * needRefreshAction keeps the refresh item in the options menu, and playlistExpandable records
     * whether the playlist comes from the playlist manager rather than straight from resources.
     * Both survive recreation through the saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu finds the refresh item. refreshSpinning records a spinner
     * request made while it was null, so the spinner can be applied once the menu exists.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    
    /**
     * Set when a non-configuration instance is retained and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Cancelled and cleared in onStop if still set.
     */
    private CacheSyncTask loadTask;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;
    
    /**
     * Shared with the receivers, which replace it with the playlist manager's result.
     */
    Playlist playlist;
    /**
     * When set, the next updateListAdapter call may start the first track; onCreate clears it.
     */
    boolean pendingListSync;
    PlaylistLoader trackInfoLoader;
    /**
     * Added to list positions to get playlist indices in the click and context-menu handlers; with
     * an offset of 2, list row 3 is playlist item 5.
     */
    private int playlistOffset;
    
    private static boolean sFlag = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is being created.
        super.onCreate(savedInstanceState);
        // The layout must be in place before the findViewById and getListView calls below.
        setContentView(R.layout.audio_list);
        
        ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerControlsStub != null) {
            // The stub is replaced by the radio_controls layout. An inflated id of -1 (View.NO_ID)
            // makes the inflated view keep the id it has in that layout.
            playerControlsStub.setLayoutResource(R.layout.radio_controls);
            playerControlsStub.setInflatedId(-1);
            View controls = playerControlsStub.inflate();
            // If inflation yields nothing, the stub is hidden; otherwise the title inside the new
            // controls gets its text colour.
            if (controls == null) {
                playerControlsStub.setVisibility(View.GONE);
            } else {
                TextView titleCtrl = (TextView)controls.findViewById(R.id.track_title);
                if (titleCtrl != null) {
                    // A colour string that fails to parse raises IllegalArgumentException, which
                    // is swallowed so the layout's own colour stays.
                    try { titleCtrl.setTextColor((ColorParser.parse("#bebebe")));
                    } catch (IllegalArgumentException iae) {}
                }
            }
        }
        
        // Each button is looked up only if not already known and gets this activity as its click
        // listener. Buttons missing from the layout stay null and are skipped here and in
        // updatePlayPauseButtons.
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

        // Resolved once and reused for the action bar setup just below.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Tint the background frosting.
        View frostingLayout = findViewById(R.id.background_frosting);
        if (frostingLayout != null) {
            // ARGB colour with alpha 0x7f, so the layout behind shows through about half-way.
            frostingLayout.setBackgroundColor(0x7f333333);
        }
        
        boolean trackInfoRequested;
        // Restores the track info dialog data, the status title and the menu flags written by
        // onSaveInstanceState. trackInfoRequested becomes true when a track info request was
        // pending or its dialog was showing.
        if (savedInstanceState != null) {
            // Recover the activity state.
            showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_REQUEST_SHOWING);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(PENDING_TRACK_INFO);
            trackInfoRequested = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored title goes to the view right away through setTrackTitle, which also
            // keeps it in statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A restored refreshSpinning is applied by onCreateOptionsMenu once the refresh item
            // exists.
            refreshSpinning = savedInstanceState.getBoolean(SHOW_REFRESH_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoRequested = false;
        }
        
        // updateListAdapter checks this flag before deciding whether to start a track.
        pendingListSync = false;
        
        // When the manager is idle, an expandable playlist is requested from it, and any other
        // playlist is built here from the four bundled arrays and shown at once. While the manager
        // is still loading or expanding, nothing is requested again; only the menu flags and the
        // spinner are set up.
        if (!Radio102536_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio102536_track_types,
                    R.array.Radio102536_track_files);
            
            if (playlistExpandable) {
                // Show the menu item to allow the user to refresh the list.
                needRefreshAction = true;
                
                // Request the Playlist Manager to load the state of the playlist.
                long maxAgeMilliSecs = !showingTrackInfo && !trackInfoRequested
                        ? 86400000L : 0L;
                loadPlaylist(maxAgeMilliSecs);
            } else {
                // Build the playlist from the bundled resources.
                playlist = new PlaylistExpander(this)
                        .setName("Radio102536/radio_playlist_476806_491009_102536")
                        .setTracks(this, R.array.Radio102536_track_files,
                                R.array.Radio102536_track_titles,
                                R.array.Radio102536_track_descriptions,
                                R.array.Radio102536_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // With saved state, the flags were already restored above; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio102536_track_types,
                        R.array.Radio102536_track_files);
                needRefreshAction = playlistExpandable;
            }
            // refreshMenuItem is still null here because the menu has not been created, so
            // showRefreshProgress only sets refreshSpinning and onCreateOptionsMenu applies the
            // spinner later.
            if (Radio102536_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Make the volume control affect the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
        ServiceHelper.init(this);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
	
	/**
	 * onStart binds this connection and onStop unbinds it; playTrackAt also binds with it when no
	 * service is bound.
	 */
	private ServiceConnection audioConnection = new PlaybackConnection(this);
	
	private ServiceConnection playlistConnection = new RadioCacheConnection(this);
	
	/**
	 * Shows the current playlist in the list: the first call creates the PlaylistAdapter, and
	 * later calls hand the existing adapter the new playlist. It then restores the scroll position
	 * saved by savePlaybackState and, if pendingListSync is set, may start playback. Nothing
	 * happens when listView is null.
	 */
	void updateListAdapter(ListView listView) {
	    if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio102536));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                // Both default to 0, so with nothing saved the list opens at its first row.
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // syncTrack is true when the service already holds a matching playlist. Track 0 is
            // started when the service is idle, or when it is stopped with some other playlist; a
            // stopped service on this same playlist is left alone. The flag is cleared only once
            // both playlist and service exist, so an earlier call without them keeps it pending.
            if (pendingListSync && playlist != null && audioService != null) {
                boolean syncTrack = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isStopped() && !syncTrack)) {
                    playTrackAt(0);
                }
                pendingListSync = false;
            }
        }
	}
	
	/**
	 * Formats an item as "Song (Artist, Album, Year)", leaving out empty parts, for example "Song
	 * (Album, Year)" or just "Song". With showsUri the URI is appended after a space. Without a
	 * title the URI alone is used. A null item yields the listening_to string with an empty title.
	 */
	private String buildNowPlayingText(AudioItem item) {
        String trackTitle = "";
        
        if (item != null) {
            String mainTitle = item.getTitle();
            if (mainTitle != null && mainTitle.length() > 0) {
                // Generate something like: The Song Title (The Artist, The Album, The Year)
                String artistTitle = item.getArtist();
                String albumTitle = item.getAlbum();
                String releaseTitle = item.getYear();
                boolean hasArtist = (artistTitle != null && artistTitle.length() > 0);
                boolean hasAlbum = (albumTitle != null && albumTitle.length() > 0);
                boolean hasYear = (releaseTitle != null && releaseTitle.length() > 0);
                // Parts join with ", " inside one pair of parentheses; for title "Song", no
                // artist, album "Live" and year "1999" the text is "Song (Live, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle = mainTitle + " (";
                    if (hasArtist) {
                        trackTitle += artistTitle;
                        if (hasAlbum) {
                            trackTitle += ", " + albumTitle;
                        }
                        if (hasYear) {
                            trackTitle += ", " + releaseTitle;
                        }
                    } else if (hasAlbum) {
                        trackTitle += albumTitle;
                        if (hasYear) {
                            trackTitle += ", " + releaseTitle;
                        }
                    } else if (hasYear) {
                        trackTitle += releaseTitle;
                    }
                    trackTitle += ")";
                } else {
                    trackTitle = mainTitle;
                }
                
                // Append the item's URI when the item asks for it.
                if (item.showsUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getUri();
                }
            } else {
                // Fall back to the URI when there is no title.
                String fileName = item.getUri();
                // When the URI is also null or empty, trackTitle stays empty and listening_to is
                // formatted with "".
                if (fileName != null && fileName.length() > 0) {
                    trackTitle = item.getUri();
                }
            }
        }
        
        // Return formatted "Listening to trackTitle" text.
        return getString(R.string.listening_to, trackTitle);
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent. An active service supplies its now-playing text,
     * unless that text is empty or the no_track placeholder, followed by the current item's URI
     * when the item shows it. Otherwise the playlist's current item is formatted by
     * buildNowPlayingText. An empty result becomes listening_to with the themed app title.
     */
    private Intent buildShareIntent() {
        // Create the text content to be shared.
        String shareText = "";
        
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currTrack = audioService.getCurrentItem();
            if (currTrack != null && currTrack.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += currTrack.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }
        
        // If there is no text to share, generate a generic message.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    MenuHelper.getTitle(this, themeId));
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        
        return send;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The radio menu is inflated first, and the default options are appended to the same menu
        // afterwards.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // Set up the Share menu item.
        if (shareAvailable) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent send = buildShareIntent();
                    actionProvider.setShareIntent(send);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // Add the default options and keep the refresh item only when it is needed.
        inflater.inflate(R.menu.default_options_menu, menu);
        // A spinner requested before the menu existed (refreshSpinning) is applied now that
        // refreshMenuItem is known. Without needRefreshAction the item is removed and
        // refreshMenuItem cleared, so showRefreshProgress only records later requests.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays false for items not handled here, for the shuffle items, and for the repeat
        // items when there is no playlist. Those are passed on to MenuHelper.handleMenuItem and
        // then to the superclass.
        boolean result = false;
        
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // The stop command is an intent with the service's own stop action, addressed
                    // to the service's class.
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                result = true;
                break;
                
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
                
            case R.id.refresh:
                // Save the list position before expanding the playlist again.
                savePlaybackState();
                expandPlaylist();
                result = true;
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
                    result = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                // This item shows the no_current_track toast and reports itself handled whether or
                // not a playlist exists.
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
                
        }
        
        return result || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List position plus playlistOffset gives the playlist index, and negative results are
        // ignored; with offset 0, tapping row 4 plays item 4.
        int itemIndex = playlistOffset + position;
        if (itemIndex >= 0) {
            playTrackAt(itemIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The cast holds because the menu is registered on the ListView in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + playlistOffset;

        // Entries are added only for a valid playlist index. Each entry's item id is the list
        // position, not the playlist index, and onContextItemSelected adds playlistOffset back.
        // The group id picks the action: 1 ringtone, 2 notification sound, 3 alarm, 4 share, 6
        // track info.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
	        AudioItem item = playlist.getItem(itemIndex);
	        
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6: track info.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
        
            // Add options to set the ringtone, notification sound, alarm sound, or share the
            // track if they are enabled.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
		        menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
			            R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Dispatches on the group id set in onCreateContextMenu, turning the item id (a list
        // position) back into a playlist index by adding playlistOffset. Groups 11 to 19 are
        // handled here too: downloading, cancelling, playing, pausing, stopping, restarting and
        // deleting the cached copy. An unknown group goes to the superclass, and an item id of -1
        // skips the switch entirely.
        boolean result;
        
        int index = item.getItemId();
        if (index != -1) {
            index += playlistOffset;
            
            switch (item.getGroupId()) {
                case 1:
                    // Each enable flag is checked again, so an entry left in an open menu does
                    // nothing once its flag is off.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                    
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                    
                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        
                        // A missing playlist or item is reported with a toast and sendIntent stays
                        // null, so no share activity is started.
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                // Create the text content to be shared.
                                String shareText = buildNowPlayingText(item2);
                                
                                // If there is no text to share, generate a generic message.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            MenuHelper.getTitle(this, themeId));
                                }
                                
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        // Show the sharing options to the user.
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                    
                case 6:
                    // Track info.
                    if (playlist != null) {
                        AudioItem item5 = playlist.getItem(index);
                        if (item5 != null) {
                            item5.getType().isLiveStream();
                            // The item is parked in pendingTrackItem, which onPrepareDialog reads
                            // for DIALOG_GETTING_TRACK_INFO to pick and start the matching info
                            // task.
                            pendingTrackItem = item5;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                    
                case 11:
                {
                    // Download and play.
                    if (playlist != null) {
                        AudioItem item4 = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched. Group 11 asks for
                        // playback after downloading and group 12 does not; the last download
                        // argument and the AUTOPLAY extra carry that difference. Without a bound
                        // cache service, the request goes out as a DOWNLOAD intent to
                        // AudioCacheService.
                        if (item4 != null && item4.isDownloadable() && !item4.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item4.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item4.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                    
                case 12:
                {
                    // Download only.
                    if (playlist != null) {
                        AudioItem item3 = playlist.getItem(index);
                        if (item3 != null && item3.isDownloadable() && !item3.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item3.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item3.getUri());
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                    
                case 13:
                    // Cancel a download through the bound cache service.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item7 = playlist.getItem(index);
                        if (item7 != null) {
                            audioCacheService.cancelDownload(item7.getUri());
                        }
                    }
                    break;
                    
                case 14:
                // Groups 14 and 15 both play the chosen track.
                case 15:
                    playTrackAt(index);
                    break;
                    
                case 16:
                    // Pause.
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when this playlist is the service's and the
                        // chosen index is its current one; auto-resume is turned off before the
                        // command is sent.
                        boolean isPlaylistActive = playlist.matches(audioService.getPlaylist());
                        if (isPlaylistActive && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(
                                    audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                    
                case 17:
                    // Stop.
                    if (audioService != null && playlist != null) {
                        boolean isPlaylistActive = playlist.matches(audioService.getPlaylist());
                        if (isPlaylistActive && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                    
                case 18:
                    // Play from the beginning.
                    if (audioService != null && playlist != null) {
                        // If the chosen item is the service's current track, its playback position
                        // is reset. In either branch the cached progress for its URI is set to 0
                        // when a cache service is bound. The list is redrawn only when one of
                        // these happened.
                        boolean needsUpdate = false;
                        boolean isPlaylistActive = playlist.matches(audioService.getPlaylist());
                        if (isPlaylistActive && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                            needsUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    
                case 19:
                {
                    // Delete the cached copy.
                    if (playlist != null) {
                        AudioItem item6 = playlist.getItem(index);
                        if (item6 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item6.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", item6.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                    
                default:
                    // Returns directly, so result is not set to true for unknown groups.
                    return super.onContextItemSelected(item);
            }
            
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }
    
    /**
     * Maps a RingtoneManager type to its display string for the error toasts; any other value
     * throws IllegalArgumentException.
     */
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
     * Checks in turn that external storage is mounted, that a playlist exists, that the index is
     * valid with an item behind it, that the item is not a live stream and, for TYPE_RINGTONE,
     * that the device has telephony. The first failed check shows its toast. Otherwise
     * SetRingtoneService is started with the item, the playlist folder and the type, and the
     * receiver for its RINGTONE_SET and ERROR broadcasts listens for the outcome.
     */
    private void setAsRingtone(int index, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            AudioItem item = null;
            Playlist l = playlist;
            if (l != null) {
                if (l.isValidIndex(index)) {
                    item = l.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Request the Playlist Manager to load the state of the playlist.
    private void loadPlaylist(long maxAgeMilliSecs) {
        // The request names the JSON file and the maximum age. The receiver registered in onStart
        // handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, and on the latter it falls back to
        // expandPlaylist.
        Intent intent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.LOAD",
                null, this, Radio102536_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102536_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliSecs);
        startService(intent);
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
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        
        // Read again on every start, so a changed preference takes effect.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds at most once per start cycle; BIND_AUTO_CREATE creates the service if it is not
        // running. The START action and the PLAYER_TYPE extra travel with the bind intent.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceToStart = new Intent(
                    "com.mivorio.dev491009.app476806.audio.action.START",
                    null, this, AudioService.class);
            serviceToStart.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(serviceToStart, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so registration and removal stay paired.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            // With CATEGORY_DEFAULT in the filter, broadcasts carrying that category still match;
            // broadcasts without categories match regardless.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio102536$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio102536$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio102536$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // With no service attached yet, updatePlaybackUi does nothing.
        updatePlaybackUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // listState is set by onRestoreInstanceState, which runs between onStart and onResume, or
        // by onSaveInstanceState; it is applied once and cleared.
        if (listState != null) {
            // Restore the playlist scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // configChanging stays set until the next onPause.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list state is also kept in the field, so onResume can restore the scroll position
        // when the activity resumes without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        
        // A pending request is saved so onCreate restores it and, seeing a request in progress,
        // loads the playlist with a max age of 0.
        if (pendingTrackItem != null) {
            // Remember that track info was loading.
            outState.putParcelable(PENDING_TRACK_INFO, pendingTrackItem);
        }
        
        // Remember the track info and dialog box while changing the configuration.
        outState.putBoolean(TRACK_INFO_REQUEST_SHOWING, showingTrackInfo);
        // The dialog's scroll offset is read from its ScrollView only while the dialog is showing;
        // otherwise no offset is stored and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        
        outState.putBoolean(SHOW_REFRESH_PROGRESS, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        
        // statusText holds the last title given to setTrackTitle, so onCreate can put it back.
        outState.putString(STATUS_TEXT, statusText);

    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    boolean pendingFlag;
    
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        
        // Make sure the last list position is stored in the local preferences.
        savePlaybackState();

        configChanging = false;
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Store the playlist unless the playlist manager is still busy with it.
        if (playlistExpandable && !Radio102536_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // Cancel any playlist load tasks that have not yet completed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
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
        
        // Clear the view pointers that may point to a new layout after a config change.
        trackTitleView = null;
        seekBar = null;
        
        // This also resets refreshSpinning, so a refresh still running when the activity stops
        // leaves no spinner request behind.
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            // Re-expand or reload the playlist depending on its stored status.
            ActivityTracker.onRestart();
            // Only for manager-backed playlists: status EXPANDED asks for a new expansion, SAVED
            // reloads with a 24-hour max age, and any other status leaves the playlist as it is.
            PlaylistStatus plStatus = Radio102536_PlaylistManager.readStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    // Dialog ids and saved state keys.
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Keys of the saved instance state bundle, written by onSaveInstanceState and read back in
     * onCreate and onRestoreInstanceState.
     */
    private static final String TRACK_INFO_REQUEST_SHOWING = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String PENDING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATUS_TEXT = "StatusText";
    private static final String SHOW_REFRESH_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String LIST_STATE = "listState";
    
    /**
     * Inflated in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState while the
     * dialog exists.
     */
    private View trackInfoView;
    /**
     * Track info texts shown by onPrepareDialog; a null or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * showingTrackInfo gates filling the info dialog, pendingTrackItem is the item whose info is
     * being fetched, and trackInfoTask is the running fetch, which onDestroy cancels.
     */
    boolean showingTrackInfo;
    AudioItem pendingTrackItem;
    String statusText;
    TrackInfoTask trackInfoTask;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once per id and cached by the activity, so per-show content
        // is set in onPrepareDialog. Id 0 comes from DialogFactory. DIALOG_TRACK_INFO wraps the
        // inflated info layout with OK and cancel listeners. DIALOG_GETTING_TRACK_INFO is an
        // indeterminate progress dialog whose cancel listener is given this activity.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickListener(this))
                    .setOnCancelListener(new CancelListener(this))
                    .create();
                break;
                
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * Updates the dialog when it is going to be shown. Sets the track info.
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Filled only when showingTrackInfo is set and the view exists. The title falls
                // back to track_has_no_title. Artist, album, year, shoutcast and description each
                // show their heading, divider and text when the value is non-empty, and hide all
                // three otherwise, so the same dialog serves items with different data.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView;
                    View divider;

                    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumDivider = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            
                            // Scroll to the top or specified location.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                
            case DIALOG_GETTING_TRACK_INFO:
                // The fetch depends on the item: live streams go to RemoteInfoTask with the URI,
                // assets to AssetInfoTask with a descriptor opened from the app's assets, and
                // other items to FileInfoTask with the URI. The task is stored in trackInfoTask so
                // onDestroy can cancel it.
                if (pendingTrackItem != null) {
                    final AudioItem item = pendingTrackItem;
                    if (item.getType().isLiveStream()) {
                        // Read the track information from the stream.
                        pendingTrackItem = item;
                        Radio102536MetadataCallback trackInfoListener =
                            new Radio102536MetadataCallback(this, item);
                        RemoteInfoTask trackInfoTask = new RemoteInfoTask(trackInfoListener);
                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(item.getUri());
                    } else {
                        pendingTrackItem = item;
                        MetadataListener metadataListener =
                            new MetadataListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask trackInfoTask = new AssetInfoTask(metadataListener);
                            this.trackInfoTask = trackInfoTask;
                            try {
                                String trackName = item.getUri();
                                // A non-empty playlist folder prefixes the asset name: folder
                                // "radio" and URI "a.mp3" open "radio/a.mp3".
                                String audioFolder = playlist != null ? playlist.getFolder() : null;
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    trackName = audioFolder + "/" + trackName;
                                }
                                AssetFileDescriptor inputFile = getAssets().openFd(trackName);
                                trackInfoTask.execute(inputFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.trackInfoTask = null;
                                pendingTrackItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ShowInfoTask(this, item));
                                }
                            }
                        } else {
                            FileInfoTask trackInfoTask = new FileInfoTask(metadataListener);
                            this.trackInfoTask = trackInfoTask;
                            trackInfoTask.execute(item.getUri());
                        }
                    }
                } else {
                    if (uiHandler != null) {
                        // With no pending item, ErrorToast is posted rather than run inside
                        // dialog preparation.
                        uiHandler.post(new ErrorToast(this));
                    }
                }
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        // Release local resources after the activity has been destroyed.
        AudioService service = audioService;
        
        // Cancel any track info task that has not yet completed.
        if (trackInfoTask != null) {
            // A still-running info task is cancelled with interruption allowed, and the pending
            // item and service reference are dropped.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        pendingTrackItem = null;
        audioService = null;
        
        // The drawables are detached so the frosting view no longer references them.
        if (frostingView != null) {
            // Release backgrounds associated with frosting image(s).
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    @Override
	public void onClick(View v) {
		// Routes the control buttons. Play, pause and stop act only with a service attached.
		// Previous and next go to the service when this playlist is active, and otherwise move the
		// local playlist cursor and redraw the list. The shuffle and repeat indicators toggle or
		// cycle the modes and show a toast.
		if (v != null) {
	        int id = v.getId();
		    if (id == R.id.play) {
		        if (audioService != null) {
		            // The service receives this playlist before the play command, so TRACK_INDEX
		            // refers to it; without a playlist the index is 0.
		            audioService.setPlaylist(playlist);
		            audioService.refresh();
		            Intent serviceToStart = new Intent(audioService.getPlayAction(),
		                    null, this, audioService.getClass());
                    int initialTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
	                serviceToStart.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
	                        initialTrackIndex);
		            serviceToStart.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
		            startService(serviceToStart);
		        }
		    } else if (id == R.id.pause) {
		        if (audioService != null) {
                    Intent serviceToStart = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(serviceToStart);
                }
		    } else if (id == R.id.stop) {
		        if (audioService != null) {
                    Intent serviceToStart = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceToStart);
		        }
		    } else if (id == R.id.prev) {
		        // isPlaylistActive also ensures audioService is non-null here.
		        if (isPlaylistActive()) {
                    Intent serviceToStart = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(serviceToStart);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent serviceToStart = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(serviceToStart);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Flips between SEQUENTIAL and SHUFFLE based on getPlaylistMode, which reads the
                // activity's playlist first.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a
                // playlist the mode counts as OFF, so the next one is ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                            
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
	 * Returns the activity playlist's mode when there is a playlist, otherwise the service's mode,
	 * otherwise SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
	    PlaylistMode mode = null;
	    if (mode != null) {
	    } else if (playlist != null) {
            mode = playlist.getPlaylistMode();
        } else if (audioService != null) {
            mode = audioService.getPlaylistMode();
        } else {
            mode = PlaylistMode.SEQUENTIAL;
        }
	    return mode;
	}
	
    /**
     * True only when a service is attached and its playlist matches the one shown here; the
     * receivers and button handlers use it to tell this playlist from another one.
     */
    final boolean isPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }
	
    /**
     * Does nothing unless this playlist is the service's. With an active service, the title is
     * refreshed only when trackTitleView is null (as after onStop or playTrackAt). The time shows
     * the service position, or 0:00 for -1, and positionUpdater is scheduled 1000 ms ahead while
     * playing. An inactive service shows 0:00. The buttons are then set from isPlaying.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.isActive()) {
	            // Update the track name and the elapsed time.
	            if (trackTitleView == null) {
	                String trackTitle = audioService.getNowPlayingText();
	                setTrackTitle(trackTitle);
	            }
	            int playbackPosition = audioService.getPosition();
	            if (playbackPosition != -1) {
	                setTimeText(TimeFormatter.format(playbackPosition));
	            } else {
	                setTimeText("0:00");
	            }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
		                timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
	            }
	        } else {
	            // Reset the elapsed time.
	            setTimeText("0:00");
	        }
		    
	        updatePlayPauseButtons(audioService.isPlaying());
	    }
	}
    
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button is shown only while this activity's playlist is playing, and the play
        // button in every other case. With the service playing another playlist, isPlaying true
        // still leaves the play button visible.
        boolean value = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (value) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (value) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Marks index as current, then starts playback through the service with that TRACK_INDEX. The
     * list adapter must already be set, since its getItem supplies the item checked for null.
     * trackTitleView is cleared so the next updatePlaybackUi sets the title again. When no service
     * is bound, the same intent is used to bind; otherwise the UI is updated at once.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent serviceToStart = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            serviceToStart.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
            startService(serviceToStart);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceToStart, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Update the UI for the new track.
                updatePlaybackUi();
            }
        }
    }
    
    /**
     * Looks the time view up once and writes the text when it exists.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
	private void savePlaybackState() {
	    // Saves the first visible row and its top offset in pixels, which is negative when that
	    // row is partly scrolled out of view. Row 5 scrolled up by 20 px gives listIndex 5 and
	    // listTop -20, which setSelectionFromTop in updateListAdapter restores. With a playlist,
	    // the player state name and current index are saved too, and commit writes synchronously.
	    int listIndex = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int listTop = (v == null) ? 0 : v.getTop();

	    SharedPreferences activityState = getPreferences(MODE_PRIVATE);
	    if (activityState != null) {
	        SharedPreferences.Editor editor = activityState.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", listIndex);
	            editor.putInt("listTop", listTop);
	            if (playlist != null) {
	                editor.putString("playerState",
	                        playlist.getPlayerState().name());
	                editor.putInt("currentTrack",
	                        playlist.getCurrentIndex());
	            }
                editor.commit();
            }
        }
    }
    
	final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.SAVE",
                null, this, Radio102536_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102536_playlist.json");
        // The playlist is handed to the manager through its static setter before the SAVE request
        // is started, so it is in place when the request goes out.
        Radio102536_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }
	
    // Request the Playlist Manager to download the latest playlist and add new items.
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio102536_PlaylistManager.class);
        
        // Generate a temporary in-memory playlist with the default settings for
        // the source mode, playlist mode, and repeat mode.
        PlaylistExpander plGenerator = new PlaylistExpander(this);
        // The template has no tracks of its own. The four resource array ids sent along name the
        // bundled data, and SAVE_AFTER_EXPANDING asks for the result to be written to the same
        // JSON file that load and save use.
        Playlist newPlaylist = plGenerator
                .setName("Radio102536/radio_playlist_476806_491009_102536")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio102536_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102536_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102536_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102536_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102536_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102536_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The spinner shown below is hidden by the receiver on PLAYLIST_EXPANDED or on an
            // ERROR broadcast with status ERROR_EXPANDING, and also by onStop.
            startService(intent);
            
            // Show progress while the playlist is expanded in the background.
            showRefreshProgress();
        } else {
            // The playlist could not be created.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // Display any cached playlist.
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Applies the mode to the service and to the playlist, then stores its name under REPEAT_MODE
     * in the preferences file named after AudioActivity. The options menu passes a null message
     * and so changes the mode silently; the repeat indicator passes text and gets a toast.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        
        // Remember the mode in the audio activity preferences.
        SharedPreferences activityState = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity",
                MODE_PRIVATE);
        if (activityState != null) {
            SharedPreferences.Editor editor = activityState.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        
        // Notify the user of the change, if a message was provided.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * The service is reached through the playlist object it holds, which is changed directly. The
     * mode name is stored under PLAYLIST_MODE in the same preferences file setRepeatMode uses.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        AudioService service = audioService;
        Playlist audioServicePlaylist = service != null ? service.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(newMode);
        }
        
        // Remember the mode in the audio activity preferences.
        SharedPreferences activityState = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity",
                MODE_PRIVATE);
        if (activityState != null) {
            SharedPreferences.Editor editor = activityState.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        
        // Notify the user of the change, if a message was provided.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * statusText is updated even when the view is missing, so the receivers' no_track comparisons
     * and onSaveInstanceState see the last title.
     */
    void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }
    
    /**
     * Counts the device as having telephony when no TelephonyManager is available; only a phone
     * type of PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * With the menu item known, the spinner layout becomes its action view and no request is left
     * pending; otherwise refreshSpinning records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        // Show the refreshing view.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }
    
    /**
     * Also clears refreshSpinning, so a request still waiting for the menu is dropped.
     */
    final void hideRefreshProgress() {
        // Stop showing the refreshing view.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinning = false;
    }
    
    // Hands a newly loaded playlist to the audio service, keeping the current track.
    void syncWithService(Playlist newPlaylist) {
        // Example: the service list's current index is 2, but the service's current item sits at
        // index 4 of the new list. Index 2 no longer matches that item, the item lookup gives 4,
        // and 4 becomes the new list's current index. When both lists are the same object, only
        // the playback state is copied before the handover. When the service has no list, the new
        // one is handed over as it is.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service's playlist is not identical to the current one, the current
                // track is carried over. The handover only happens if the service's playlist
                // matches the new one. The service's index is used when it still points at the
                // service's current item. Otherwise the current item is looked up in the new
                // playlist, first as an item and then by URI. An index is applied only when it is
                // valid there.
                if (serviceList != newPlaylist) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = serviceList.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSame(serviceList.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currItem = audioService.getCurrentItem();
                        if (currItem != null) {
                            currentIndex = newPlaylist.indexOf(currItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes the service's playback state whether or not an index was
                // carried over.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Used for the Stopped state: looks the seek bar up again if onStop cleared it, then sets it
     * and the time text to zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }
    
    // Stops the blinking of the elapsed time and leaves it visible.
    void stopBlinking() {
        // Does nothing until setTimeText has looked up the time view.
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    void startBlinking() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }
    
    /**
     * Ticker running BlinkTask for this activity; the Paused state starts it, and the Preparing,
     * Playing and Stopped states stop it.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new BlinkTask(this));
    /**
     * Posted on the time view 1000 ms ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater(this);
}
