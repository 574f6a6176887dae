/*
 * Shows a radio playlist built from resource arrays in a list and controls an AudioService through
 * startService intents and a bound connection. onCreate either builds the playlist in place or,
 * for an expandable playlist, asks the Radio102535_PlaylistManager service to load a saved JSON
 * copy, whose result comes back as broadcasts to the playlist receiver. onStart binds the audio
 * service and registers three receivers, and onStop undoes both and saves the playlist, so
 * broadcasts update the screen only between those two calls. List clicks, buttons and menu items
 * become intents carrying track indices, while service broadcasts update the title, time text,
 * seek bar and play/pause buttons. List scroll and playback modes are kept in preferences, and
 * dialog and track info state in the saved instance bundle.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlarmManager;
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

public class Radio102535 extends SherlockListActivity implements View.OnClickListener {

    private static boolean defaultEnabled = true;

	/**
	 * Shared by every instance; used only to resolve the grid icon resource by name for the action
	 * bar.
	 */
	private static ThemeHelper themeHelper;
	static {
		themeHelper = new ThemeHelper();
	}

    /**
     * Repeat and playlist mode are stored in the named PREF_FILENAME file, while list scroll,
     * player state and current track go to the activity's own preferences through getPreferences.
     */
    private static final String PREFKEY_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_FILENAME = "com.mivorio.dev491009.app476806.AudioActivity";
    private static final String PREF_KEY_LIST_INDEX = "listIndex";
    private static final String PREF_KEY_LIST_TOP = "listTop";
    private static final String PREF_KEY_PLAYER_STATE = "playerState";
    private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
    private static final String PREFKEY_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * -1 means not yet resolved; onCreate fills it from MenuHelper, and it selects the action bar
     * theme and the fallback share title.
     */
    int themeIndex = -1;

    /**
     * Last text given to setTrackTitle, kept even when the view is missing, so onSaveInstanceState
     * can save it and the audio receiver can compare it with the no-track string.
     */
    String statusText;
    int trackInfoScrollY;

    /**
     * Metadata shown by track info dialog 2; onSaveInstanceState saves these and onCreate restores
     * them, so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is fetching; it is also saved under GettingTrackInfo, and a
     * restored value makes onCreate pass 0 to loadPlaylist instead of one day.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, cancelled with interruption in onDestroy.
     */
    TrackInfoTask infoTask;
    Radio102535CacheRefreshTask pendingOperation;
    boolean showingTrackInfo;
    AudioService audioService;
    
    private Toast toast = null;
	SeekBar seekBar;

    /**
     * Replaced in onStart by the default play mode from preferences.
     */
    PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on the thread that constructs the activity; track info callbacks are posted to it
     * after a failed or missing fetch.
     */
    private final Handler handler = new Handler();

    private Radio102535$PlaylistManagerReceiver playlistReceiver;

    private Radio102535$SetRingtoneReceiver ringtoneReceiver;

    private Radio102535CacheRefreshTask playlistTask;

    /**
     * Added to list positions to get playlist indices; as a private field that nothing here
     * assigns, it keeps 0, so list positions and playlist indices match.
     */
    private int listOffset;
    private ImageView frostingView;
    Playlist playlist;

	/**
	 * bindRequested stops onStart from asking for a second bind while one is pending; onStop
	 * unbinds only when serviceConnected is true and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

    /**
     * When true, refreshList may autostart track 0 and then clears it; onCreate starts it false.
     */
    boolean needsListRefresh;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it, and it is saved as StartProgressWhenActionReady.
     */
    private boolean refreshPending;

    boolean cacheBound;
    AudioCacheService cacheService;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only for an expandable
     * playlist.
     */
    private boolean needsRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set when the activity hands over a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Gates for the row menu entries and their handling: ringtone, notification and alarm start
     * disabled, the share entry enabled, and the share action provider in the options menu off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean blinkVisible = false;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;

    private TextView trackTitleView;
    private Radio102535$AudioServiceReceiver audioReceiver;
    private Parcelable listState;
    /**
     * Display rotation at creation, -1 until onCreate reads it.
     */
    private int displayRotation = -1;

    /**
     * Builds share text for an item: its title, then a parenthesised list of the non-empty title,
     * album and artist, then the URI when the item shows it; an item with no title uses only its
     * URI. Example: title "Song", album "Best", empty artist, no URI gives "Song (Song, Best)".
     * The result always goes through R.string.listening_to, also when the inner text is empty or
     * the item is null.
     */
    private String buildNowPlayingText(AudioItem selectedItem) {
        String nowPlaying = "";
        if (selectedItem != null) {
            nowPlaying = selectedItem.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                boolean hasTitle;
                boolean hasArtist;
                boolean hasAlbum;
                String songTitle = selectedItem.getTitle();
                String album = selectedItem.getAlbum();
                String artist = selectedItem.getArtist();
                hasTitle = songTitle != null && songTitle.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                if (hasTitle || hasAlbum || hasArtist) {
                    nowPlaying += " (";
                    if (hasTitle) {
                        nowPlaying += songTitle;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    }
                    else if (hasArtist) {
                        nowPlaying += artist;
                    }
                    nowPlaying += ")";
                }
                if (selectedItem.showsUri()) {
                    // A space separates the URI only when text precedes it.
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += selectedItem.getUri();
                }
            }
            else {
                String playerText = selectedItem.getUri();
                if (playerText != null && playerText.length() > 0) {
                    nowPlaying = selectedItem.getUri();
                }
                else {
                    nowPlaying = "";
                }
            }
        }
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    // Intents
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts SetRingtoneService for the item at a playlist index after checking, in order, that
     * external storage is mounted, a playlist exists, the index is valid, the item is not a live
     * stream, and for ringtones that the device has telephony; each failed check shows a long
     * toast instead. The outcome comes back as a broadcast to the ringtone receiver.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getSoundTypeName throws for anything but the ringtone, notification and
                        // alarm types, which are the only ones onContextItemSelected passes.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only ringtones need a phone; notification and alarm sounds go ahead on
                        // any device.
                        if (isPhoneAvailable() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Radio102535_playlist.json, allowing a saved copy at most
     * expirationTime milliseconds old; onCreate passes 0 while track info is being restored and
     * AlarmManager.INTERVAL_DAY otherwise. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long expirationTime) {
    	Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.action.LOAD", null, this, Radio102535_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102535_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTime);
        startService(intent);
    }

    /**
     * Shows this.playlist in the list, creating the adapter on first use and otherwise swapping
     * its playlist, then scrolls to the row and offset stored by savePosition (row 0, offset 0
     * when none). Does nothing when the given list view is null.
     */
    void refreshList(ListView listView) {
    	if (listView != null) {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio102535);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(PREF_KEY_LIST_INDEX, 0);
                int top = prefs.getInt(PREF_KEY_LIST_TOP, 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
                boolean sameAsCurrent = this.playlist.matches(this.audioService.getPlaylist());
                // Autostart rule: an idle service, or a stopped service holding a different
                // playlist, starts track 0; a stopped service on this same playlist is left alone.
                // The flag is cleared either way, so one setting triggers at most one check.
                if (audioService.isIdle() || (audioService.isStopped() && !sameAsCurrent)) {
                    playTrack(0);
                }
                this.needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which can be a
     * different object, persists its name under PREFKEY_PLAYLIST_MODE with a synchronous commit,
     * and shows the toast when the message is non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = this.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFKEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service is given the mode through its own
     * setter, so it is told even when this.playlist is null.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = this.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFKEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * One Toast is created on first use and reused, each call replacing its text; null or empty
     * messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible: pause while playing, play otherwise.
     * Playback counts only when the service plays this playlist, so playback of another playlist
     * shows the play button. Both buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given track has already been downloaded to the audio cache.
    boolean isTrackCached(String uri) {
        // Short-circuits before asking the cache for a path when the cache service is unbound or
        // the URI is null or empty.
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getFilePath(uri)).exists();
    }

	/**
	 * Marks the index current, then, if the service is available, hands it this playlist with auto
	 * resume off and sends the play action with TRACK_INDEX. The item is read through the list
	 * adapter, so the adapter must already exist; a null item or a null service stops here.
	 */
	void playTrack(int position) {
        if (this.playlist != null) {
        	this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null) {
	        if (this.audioService != null) {
        		this.audioService.setPlaylist(this.playlist);
        		this.audioService.refresh();
        		this.audioService.setAutoResume(false);
	            Intent service = new Intent(this.audioService.getPlayAction(), null /* Uri */, this, this.audioService.getClass());
                service.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
	            this.startService(service);
	            // Dropping the cached title view makes the next updateProgress look the view up
	            // again and fill it with the service's now-playing text.
	            this.trackTitleView = null;
	            // When not yet connected the same play intent is used to bind; progress is
	            // refreshed right away only on an existing connection.
	            if (!this.serviceConnected) {
                    this.bindRequested = true;
                    this.bindService(service, this.audioConnection, BIND_AUTO_CREATE);
	            }
	            else {
	                this.updateProgress();
	            }
	        }
        }
	}

    // Brings the service's playing state over to the freshly loaded playlist.
    void syncPlaylistWithService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // If the service already holds newPlaylist itself, only the playback state is
                // carried over. If the service plays an unrelated playlist, the method returns
                // without touching the service.
                if (current != newPlaylist) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The old playlist's index is reused when it still points at the service's
                    // current item; otherwise the service's item is searched in the new playlist,
                    // first as an item and then by URI. Example: the service plays URI X, the old
                    // index is -1, and X sits at position 2 of the new playlist, so the index
                    // becomes 2.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs both for a matching copy and when the service already holds newPlaylist
                // itself.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            // Reached when the service had no playlist or the new one matches; an unrelated
            // playlist returned earlier.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Looks the time view up on first use; within this class this is the only place that fills
     * timeCurrentView, which startProgressTicker and updateProgress also need.
     */
    void setTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: return this.getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION: return this.getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM: return this.getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * statusText is stored first so the text is kept even when the title view is not in the
     * layout.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Starts expansion of the playlist from resource arrays in the playlist manager. A playlist
     * with the screen's name, mode and repeat off, built here without setTracks, is installed as
     * the manager's current playlist; the EXPAND action then carries the four resource array ids,
     * the JSON file name and a request to save afterwards, and the refresh spinner is shown. The
     * result arrives as PLAYLIST_EXPANDED or ERROR. If no playlist could be built, a toast is
     * shown and the existing list is redisplayed.
     */
    final void expandPlaylist() {
    	Intent service = new Intent("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio102535_PlaylistManager.class);
    	Playlist playlist = new PlaylistExpander(this)
			.setName("Radio102535/radio_playlist_476806_491009_102535")
	        .setSource(PlaylistSource.AUTOMATIC)
	        .setPlaylistMode(this.getPlaylistMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setOwner(this.getClass().getName())
	        .build();
    	if (playlist != null) {
    		Radio102535_PlaylistManager.setCurrentPlaylist(playlist);
    		service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102535_track_files);
    		service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102535_track_titles);
    		service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102535_track_descriptions);
    		service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102535_track_types);
            service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102535_playlist.json");
            service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(service);
            this.showRefreshProgress();
    	}
    	else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		this.refreshList(this.getListView());
    	}
    }

    /**
     * Mode precedence: the activity's playlist, then the service, then SEQUENTIAL. The value saved
     * under PREFKEY_PLAYLIST_MODE is not read here.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

	/**
	 * ActivityTracker is told before the superclass handles the back press.
	 */
	@Override
	public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Dispatches control clicks by view id. Play, pause and stop become service actions; prev and
     * next go to the service only while it plays this playlist, and otherwise only move the local
     * selection and redraw the list without playing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // The service gets this playlist before the play action; the index sent is the
                // playlist's current one, or 0 with no playlist.
                if (this.audioService != null) {
	                this.audioService.setPlaylist(this.playlist);
	                this.audioService.refresh();
                    Intent service = new Intent(this.audioService.getPlayAction(), null /* Uri */, this, this.audioService.getClass());
                    service.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    service.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                    this.startService(service);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent service = new Intent(this.audioService.getPauseAction(), null /* Uri */, this, this.audioService.getClass());
                    this.startService(service);
                }
            }
            else if (id == R.id.stop) {
            	if (this.audioService != null) {
	                Intent service = new Intent(this.audioService.getStopAction(), null /* Uri */, this, this.audioService.getClass());
	                this.startService(service);
            	}
            }
            else if (id == R.id.prev) {
                // isPlayingThisPlaylist being true guarantees audioService is non-null here.
                if (this.isPlayingThisPlaylist()) {
                    Intent service = new Intent(this.audioService.getPreviousAction(), null /* Uri */, this, this.audioService.getClass());
                    this.startService(service);
                }
                else {
                    if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent service = new Intent(this.audioService.getNextAction(), null /* Uri */, this, this.audioService.getClass());
                    this.startService(service);
                }
                else {
                    if (this.playlist != null) {
                        this.playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                PlaylistMode mode = this.getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. With no playlist the mode reads
                // as OFF, so a tap sets ONE_TRACK on the service only.
                RepeatMode mode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position and the group id the action, as added in
     * onCreateContextMenu; listOffset turns the position into a playlist index. An item id of -1
     * or an unknown group leaves processed false so the superclass handles it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;
        int position = item.getItemId();
        if (position != -1) {
            processed = true;
            position += this.listOffset;
            Intent intent;
            switch (item.getGroupId()) {
            case 1: // ringtone
                if (this.ringtoneEnabled) {
                    this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // notification sound
                if (this.notificationEnabled) {
                    this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // alarm sound
                if (this.alarmEnabled) {
                    this.setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // share
                // Share sends plain text through ACTION_SEND; an empty text falls back to the app
                // title from MenuHelper.
                if (this.shareEnabled) {
                    intent = null;
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if (selectedItem != null) {
                            String nowPlaying = this.buildNowPlayingText(selectedItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = this.getString(R.string.listening_to, MenuHelper.getTitle(this, this.themeIndex));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            // Track info only records the item and opens progress dialog 3; onPrepareDialog starts
            // the actual fetch.
            case 6: // track info
                if (this.playlist != null) {
                    AudioItem i = this.playlist.getItem(position);
                    if (i != null) {
                        boolean isLiveStream = i.getType().isLiveStream();
                        this.pendingItem = i;
                        this.showDialog(3);
                    }
                }
                break;
            // With the cache service bound the download starts directly and the break skips the
            // intent; otherwise AudioCacheService is started with a DOWNLOAD intent. Cases 11 and
            // 12 differ only in one flag, true here and false in case 12, both in the direct call
            // and in the AUTOPLAY extra. Live streams and non-downloadable items are ignored.
            case 11: { // download to cache, then play
                if (this.playlist != null) {
                    AudioItem i = this.playlist.getItem(position);
                    if (i != null && i.isDownloadable() && !i.getType().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.download(i.getUri(), false, true);
                            break;
                        }
                        Intent i2 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        i2.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", i.getUri());
                        i2.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                        this.startService(i2);
                    }
                }
                break;
            }
            case 12: { // download to cache only
                if (this.playlist != null) {
                    AudioItem i = this.playlist.getItem(position);
                    if (i != null && i.isDownloadable() && !i.getType().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.download(i.getUri(), false, false);
                            break;
                        }
                        Intent i3 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        i3.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", i.getUri());
                        i3.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                        this.startService(i3);
                    }
                }
                break;
            }
            // Only acts while the cache service is bound, cancelling a download for the item's
            // URI.
            case 13: { // clear cache entry
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem i = this.playlist.getItem(position);
                    if (i != null) {
                        this.cacheService.cancelDownload(i.getUri());
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the track at the position.
            case 14:
                this.playTrack(position);
                break;
            case 15:
                this.playTrack(position);
                break;
            // Pause and stop act only when the row is the current track of the playlist the
            // service holds.
            case 16: { // pause current track
                if (this.audioService != null && this.playlist != null) {
                    boolean sameAsCurrent = this.playlist.matches(this.audioService.getPlaylist());
                    boolean currentTrack = sameAsCurrent && this.playlist.isCurrentIndex(position);
                    if (currentTrack) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        intent = new Intent(this.audioService.getPauseAction(), null /* Uri */, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                }
                break;
                }
            case 17: { // stop current track
                if (this.audioService != null && this.playlist != null) {
                    boolean sameAsCurrent = this.playlist.matches(this.audioService.getPlaylist());
                    boolean currentTrack = sameAsCurrent && this.playlist.isCurrentIndex(position);
                    if (currentTrack) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        intent = new Intent(this.audioService.getStopAction(), null /* Uri */, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                }
                break;
                }
            // Resets the stored cache progress for the row to 0; for the service's current track
            // it also resets the service position. The list is redrawn only when something was
            // reset.
            case 18: { // clear saved position
                if (this.audioService != null && this.playlist != null) {
                    boolean sameAsCurrent = this.playlist.matches(this.audioService.getPlaylist());
                    boolean currentTrack = sameAsCurrent && this.playlist.isCurrentIndex(position);
                    boolean refreshList = false;
                    if (currentTrack) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        this.audioService.resetPosition();
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUriAt(position), 0);
                        }
                        refreshList = true;
                    }
                    else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUriAt(position), 0);
                        refreshList = true;
                    }
                    if (refreshList) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                }
            // Deletes the cached file directly when the cache service is bound, otherwise through
            // a DELETE intent.
            case 19: { // delete cached file
                if (this.playlist != null) {
                    AudioItem i = this.playlist.getItem(position);
                    if (i != null) {
                        if (this.cacheService != null) {
                            this.cacheService.deleteCached(i.getUri());
                            break;
                        }
                        Intent i4 = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        i4.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", i.getUri());
                        this.startService(i4);
                    }
                }
                break;
            }
            default:
                processed = false;
                break;
            }
        }
        return processed || super.onContextItemSelected(item);
    }

    /**
     * Sets up the layout, buttons and action bar, restores dialog and track info state, then
     * decides how the playlist is obtained. Loading an expandable playlist is asynchronous, so the
     * list can stay empty until the playlist receiver registered in onStart gets a result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // The control bar is inflated into the music_controls stub from radio_controls; NO_ID
        // keeps the inflated view's own id. When inflation yields nothing the stub is hidden.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView title = (TextView) view.findViewById(R.id.track_title);
                if (title != null) {
                    // A parse failure keeps the layout's default title color.
                    try {
                        int color = ColorParser.parse("#bebebe");
                        title.setTextColor(color);
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Play, pause and stop send their clicks to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.themeIndex == -1) {
            this.themeIndex = MenuHelper.getThemeId(this);
        }

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            int gridIcon = themeHelper.getResourceId(this, "button_grid");
            MenuHelper.setupActionBar(bar, false, gridIcon);

            MenuHelper.applyTheme(this, bar, this.themeIndex);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);

        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
        	// A translucent grey wash over the background.
        	frosting.setBackgroundColor(0x7f333333);
        }
        boolean pending = false;
        // pending is true when a track info fetch or dialog is being restored, and then makes
        // onCreate pass 0 instead of one day to loadPlaylist.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            pending = this.pendingItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The restored title is pushed to the view right away.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsListRefresh = false;
        // With the manager idle, an expandable playlist is loaded through the manager and gets a
        // refresh menu action, while any other playlist is built here from the resource arrays and
        // shown at once. With the manager already loading or expanding no new request is made;
        // only a fresh start recomputes the flags, and a running expansion shows the spinner.
        if (!Radio102535_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(
                    this, 
                    R.array.Radio102535_track_types, 
                    R.array.Radio102535_track_files);
            if (this.playlistExpandable) {
                this.needsRefreshAction = true;
                this.loadPlaylist(this.showingTrackInfo || pending ? 0 : AlarmManager.INTERVAL_DAY);
            }
            else {
				this.playlist = new PlaylistExpander(this)
					.setName("Radio102535/radio_playlist_476806_491009_102535")
					.setTracks(
						this,
						R.array.Radio102535_track_files,
						R.array.Radio102535_track_titles,
						R.array.Radio102535_track_descriptions,
						R.array.Radio102535_track_types
					)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				this.refreshList(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
	        	this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio102535_track_types, R.array.Radio102535_track_files);
	            this.needsRefreshAction = this.playlistExpandable;
            }
            if (Radio102535_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	ActivityTracker.onCreate(this);
    	
    	ServiceHelper.init(this);

        // Rotation is recorded once, at creation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Item ids carry the raw list position,
     * since onContextItemSelected adds listOffset itself; group ids pick the action. The ringtone
     * entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem selectedItem = this.playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // The track info entry appears only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 3 is the indeterminate spinner shown while track info is
     * fetched, and 2 shows the fetched info. Cancelling dialog 3 goes to the cancel-task listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
                }
            case 3: { // waiting for track info
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(this.getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new Radio102535CancelTaskListener(this));
                break;
                }
            case 2: { // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio102535OkListener(this))
                    .setOnCancelListener(new Radio102535CancelListener(this))
                    .create();
                break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share entry stays only with shareMenuEnabled, and its provider then gets a share intent
     * built now. The refresh entry stays only with needsRefreshAction; its reference is stored
     * before a deferred spinner request is replayed, since showRefreshProgress needs it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareAction = (ShareActionProvider) item.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    shareAction.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needsRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * ActivityTracker is told before the superclass teardown. The running info task is cancelled,
     * the service reference dropped and the frosting view's drawables released.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService player = this.audioService;
        
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * List position plus listOffset gives the playlist index; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = position + this.listOffset;
        if (trackIndex >= 0) {
			this.playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
        case R.id.stop:
        	if (this.audioService != null) {
	            Intent service = new Intent(this.audioService.getStopAction(), null /* Uri */, this, this.audioService.getClass());
	            this.startService(service);
        	}
            processed = true;
            break;
        case R.id.refresh:
            // The scroll position is stored before expanding so refreshList can restore it
            // afterwards.
            this.savePosition();
            this.expandPlaylist();
            processed = true;
            break;
        case R.id.share:
            Intent intent = this.createShareIntent();
            this.startActivity(intent);
            processed = true;
            break;
        case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
            break;
        case R.id.goto_current_track:
            if (this.playlist != null) {
                AudioService playerService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            processed = true;
            break;
        }
        // Unprocessed items go to MenuHelper and then to the superclass.
        return processed || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
        super.onPause();
        // Scroll position, player state and current track are stored on every pause.
        this.savePosition();
        this.retainingInstance = false;
    }

    /**
     * Fills a dialog each time it is shown. For dialog 2 every field follows one rule: a non-empty
     * value shows its heading, divider line and text, and a null or empty one hides all three; an
     * empty title shows track_has_no_title instead. For dialog 3 the metadata fetch for
     * pendingItem starts here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Nothing is filled unless the info is marked as showing and its view was inflated.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text.setText(this.trackInfoTitle);
                    }
                    else {
                        text.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(this.trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(this.trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted, so it runs after the current layout pass
                        // rather than immediately.
                        ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Radio102535ScrollRunnable(this, scroll));
                        }
                    }
                }
                else {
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
        }
        else if (id == 3) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                // Live streams use RemoteInfoTask, assets use an asset file descriptor, and
                // everything else uses FileInfoTask on the URI.
                if (item.getType().isLiveStream()) {
                    this.pendingItem = item;
                    RemoteInfoTask task = new RemoteInfoTask(new Radio102535MetadataCallback(this, item));
                    this.infoTask = task;
                    task.execute(item.getUri());
                }
                else {
                    this.pendingItem = item;
                    Radio102535TrackInfoCallback callback = new Radio102535TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.infoTask = task;
                        try {
                            String fileName = item.getUri();
                            String assetLocation = this.playlist != null ? this.playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the URI with a slash
                            // when the folder is non-empty; e.g. folder "radio" and URI "a.mp3"
                            // give "radio/a.mp3", while no folder gives "a.mp3".
                            String assetPath = assetLocation != null && !"".equals(assetLocation) ? assetLocation + "/" + fileName : fileName;
                            AssetFileDescriptor afd = this.getAssets().openFd(assetPath);
                            task.execute(afd);
                        }
                        catch (IOException exception) {
                            exception.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
    							this.handler.post(new Radio102535TrackInfoTask(this, item));
                            }
                        }
                    }
                    else {
                        FileInfoTask task = new FileInfoTask(callback);
                        this.infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if (this.handler != null) {
                this.handler.post(new Radio102535TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore them with
     * setSelectionFromTop; e.g. row 5 scrolled 30 pixels up stores 5 and -30. With a playlist it
     * also stores the player state name and current index. Writes with a synchronous commit.
     */
    private void savePosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View anchorView = this.getListView().getChildAt(0);
        int top = anchorView == null ? 0 : anchorView.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_KEY_LIST_INDEX, index);
                editor.putInt(PREF_KEY_LIST_TOP, top);
                if (this.playlist != null) {
                    editor.putString(PREF_KEY_PLAYER_STATE, this.playlist.getPlayerState().name());
                    editor.putInt(PREF_KEY_CURRENT_TRACK, this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is null; otherwise true when this playlist
     * matches the service's.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null ? this.playlist.matches(this.audioService.getPlaylist()) : false;
    }

    /**
     * Needs both the ticker and the time view, which in this class only setTimeText looks up; the
     * view is made visible once the ticker starts.
     */
    void startProgressTicker() {
        if (this.progressTimer != null && this.timeCurrentView != null) {
            this.progressTimer.start();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports no phone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only for an expandable playlist: a stored EXPANDED status re-expands from resources and
     * SAVED reloads the saved copy with a one-day age allowance; any other status does nothing.
     */
    @Override
    protected void onRestart() {
	 	super.onRestart();
	 	if (this.playlistExpandable) { // Only for expandable playlist.
	 		ActivityTracker.onRestart();
	        PlaylistStatus status = Radio102535_PlaylistManager.getStoredStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	            this.expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	            this.loadPlaylist(AlarmManager.INTERVAL_DAY);
	        }
	 	}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is only stored here; onResume applies it after the list is set up and
		// then clears it, so it is applied once.
		super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
    	ActivityTracker.onResume(this);
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is handing over an instance for recreation; onPause clears the
    	// flag.
    	this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match what onCreate and onRestoreInstanceState read. The info dialog's scroll
        // offset is stored only while the dialog is showing, and GettingTrackInfo only while a
        // fetch is pending.
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scroll = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                this.trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with the START action unless connected or a bind is already pending,
     * registers each of the three receivers once, and refreshes progress. onStop releases each of
     * these and nulls the receivers, so the next onStart registers them again.
     */
    @Override
    protected void onStart() {
        super.onStart();
    	ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);

        this.playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent service = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null /* Uri */, this, AudioService.class);
            service.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            this.bindService(service, this.audioConnection, BIND_AUTO_CREATE);
        }

        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Radio102535$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio102535$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
            filter.addAction("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.ERROR"); 
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio102535$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        this.updateProgress();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * playlist task, unbinds, unregisters each receiver, drops cached views so they are looked up
     * again after the next start, and hides the spinner.
     */
    @Override
    protected void onStop() {
    	super.onStop();
        if (this.playlistExpandable && !Radio102535_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.playlistTask != null) {
            this.playlistTask.cancel(true);
            this.playlistTask = null;
        }
        if (this.serviceConnected) {
        	this.unbindService(this.audioConnection);
        	this.serviceConnected = false;
        	this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
    	ActivityTracker.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService player = this.audioService;
	}

    /**
     * Share text for the options menu: while the service is active, its now-playing text (unless
     * empty or the no-track string) wrapped in listening_to, plus the current item's URI when it
     * shows one; otherwise the playlist's current item through buildNowPlayingText. An empty
     * result falls back to the app title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        // Set up intent for sharing the current track
        if (this.audioService != null && this.audioService.isActive()) {
            String songTitle = this.audioService.getNowPlayingText();
            if (songTitle != null && songTitle.length() > 0 &&
                	!songTitle.equals(this.getString(R.string.no_track))) {
                	nowPlaying = this.getString(R.string.listening_to, songTitle);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
        	nowPlaying = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = this.getString(R.string.listening_to, MenuHelper.getTitle(this, this.themeIndex));
        }
        
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Without the refresh menu item the request is parked in refreshPending for
     * onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshPending = false;
        }
        else {
            this.refreshPending = true;
        }
    }

    /**
     * The seek bar is looked up on first use; the time text is reset to 0:00 even without a seek
     * bar.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Also clears a parked request, so a later menu creation will not show the spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshPending = false;
    }

    /**
     * Only acts while the service plays this playlist. An active service shows its position, or
     * 0:00 when it reports -1; an inactive one shows 0:00. While playing, progressUpdater is
     * posted once, one second later, through the time view that setTimeText has just looked up.
     * The title is refilled only when the cached title view was dropped.
     */
    final void updateProgress() {
        if (this.audioService != null) {
            if (this.isPlayingThisPlaylist()) {
                if (this.audioService.isActive()) {
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        this.setTimeText("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        if (this.timeCurrentView != null) {
                            this.timeCurrentView.postDelayed(this.progressUpdater, 1000);
                        }
                    }
                }
                else {
                    this.setTimeText("0:00");
                }
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }
    
    /**
     * The playlist is not put in the intent; it is installed as the manager's current playlist
     * before the SAVE action is sent.
     */
    final void savePlaylist() {
    	Intent service = new Intent("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.action.SAVE", null, this, Radio102535_PlaylistManager.class);
        service.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102535_playlist.json");
        Radio102535_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(service);
    }

    void stopProgressTicker() {
        if (this.progressTimer != null) {
            this.progressTimer.stop();
        }
    }
    
    /**
     * bindService and unbindService must receive the same connection object, so these live for the
     * activity's lifetime.
     */
    private ServiceConnection audioConnection = new Radio102535PlayerConnection(this);
    private ServiceConnection cacheConnection = new Radio102535CacheConnection(this);
	TextView timeCurrentView;
    /**
     * Started and stopped through startProgressTicker and stopProgressTicker; progressUpdater is
     * the runnable updateProgress posts.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Radio102535BlinkRunnable(this));
    Runnable progressUpdater = new Radio102535ProgressUpdater(this);
}
