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
import android.content.res.AssetManager;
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

public class Radio102543 extends SherlockListActivity implements View.OnClickListener {
    private static boolean          defaultEnabled =   true;
    /**
     * Shared by every instance of the activity; onCreate uses it to look up the "button_grid"
     * resource id for the action bar setup.
     */
    private static ThemeHelper      themeHelper    =   new ThemeHelper();	
	
    /**
     * Created and registered in onStart and unregistered and nulled in onStop; the null check in
     * onStart is what keeps a second registration from happening.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and nulled in onStop if present.
     */
    private CacheRefreshTask refreshTask;
    private View trackInfoView;
    /**
     * True when the track type and file arrays describe a playlist that must be expanded. It
     * decides whether the playlist comes from the manager service, whether onRestart re-syncs with
     * that service and whether onStop saves the playlist. It is saved and restored with the
     * instance state.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Scroll state of the list view, written in onSaveInstanceState and onRestoreInstanceState and
     * applied once in onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * Non-null only while the options menu contains the refresh item; the indeterminate progress
     * spinner is shown as this item's action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was requested before the refresh menu item existed, so
     * onCreateOptionsMenu can show the spinner once the item is created; also saved across
     * recreation.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Added to adapter positions to turn them into playlist indices. It is private and not
     * assigned in this class, so it keeps its default 0 and list rows map one to one onto playlist
     * indices.
     */
    private int listOffset;
    /**
     * Lazily looked up cache of the title view. playTrack and onStop reset it to null, and
     * updatePlaybackUi treats null as the cue to fetch the now playing text from the service
     * again.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The same connection object is passed to every bindService call and to unbindService in
     * onStop; unbinding needs the very instance that was bound.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection4( this );
    private ServiceConnection unusedConnection = new CacheServiceConnection5( this );
    private AudioServiceReceiver audioReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from MenuHelper only in that
     * case.
     */
    int themeId = -1;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * While false, onCreateOptionsMenu removes the share item from the options menu instead of
     * wiring a share provider.
     */
    private boolean shareMenuEnabled = false;
    /**
     * When set, the next refreshList call may start track 0 and then clears it, so the automatic
     * start happens at most once per setting; onCreate resets it to false.
     */
    boolean needsListRefresh;
    /**
     * These four flags decide which entries onCreateContextMenu adds and onContextItemSelected
     * acts on; with these values only the share entry is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Display rotation read in onCreate; stays -1 if no display was returned.
     */
    private int rotation = -1;
    /**
     * Created with the activity, on the thread that constructs it; onPrepareDialog uses it to post
     * error and reset runnables so they run after the dialog callback returns.
     */
    private final Handler handler = new Handler();
    boolean active;
    /**
     * The playlist shown in the list. It is replaced by PlaylistManagerReceiver whenever a load or
     * expansion finishes, and may be null until then, so nearly every use checks it.
     */
    Playlist playlist;    
    PlaylistLoader loadTask;
    /**
     * Bound audio service; null until it is set and again after onDestroy, so every use checks it
     * first.
     */
    AudioService audioService;
    /**
     * When this is null, cache downloads and deletions are sent as service intents instead of
     * direct calls.
     */
    AudioCacheService audioCacheService;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved as "StatusText" and shown again after recreation.
     */
    String statusText;    
    /**
     * Started when playback is paused and stopped on Preparing, Stopped and Playing broadcasts.
     */
    ProgressTicker progressAnimator = new ProgressTicker( new BlinkTask3( this ) );
    /**
     * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater3( this );
    SeekBar progressBar;    
    TextView timeView;    
    /**
     * Replaced in every onStart by the default play mode from PodcastPreferences.
     */
    PlayerType playerMode = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of the old one instead of
     * queueing another toast.
     */
    private Toast statusToast = null;
    /**
     * Cleared in onStop after unbinding; playTrack binds only while this is false.
     */
    boolean serviceBound = false;
    /**
     * Guards against a second bindService while one is pending; onStart skips binding when either
     * this or serviceBound is set, and onStop clears both.
     */
    private boolean bindingInProgress = false;
    boolean blinkVisible = false;
    /**
     * This builds "title (artist, album, year)", leaving out empty parts, and appends the URI when
     * showsUri is set. For example, title "Song", no artist, album "Live" and year "1999" give
     * "Song (Live, 1999)". A missing title falls back to the URI alone, and then the metadata is
     * skipped. A null item gives an empty description. The result is always wrapped in the
     * listening_to string.
     */
    private String describeTrack( AudioItem item ) {
        String trackDescription = "";
        
        if ( item != null ) {
            trackDescription = item.getTitle();
            
            if ( trackDescription == null || trackDescription.length() <= 0 ) {
                String name = item.getUri();
                
                if ( name != null && name.length() > 0 ) {
                    trackDescription = item.getUri();
                }
                else {
                    trackDescription = "";
                }
            }
            else {
                String artist = item.getArtist();
                String album  = item.getAlbum();
                String year   = item.getYear();
                boolean hasArtist = ( artist != null && artist.length() > 0 );
                boolean hasAlbum  = ( album  != null && album.length() > 0  );
                boolean hasYear   = ( year   != null && year.length() > 0   );
                
                if ( hasArtist || hasAlbum || hasYear ) {
                    trackDescription = trackDescription + " (";

                    if ( hasArtist ) {
                        trackDescription = trackDescription + artist;
                        
                        if ( hasAlbum ) {
                            trackDescription = trackDescription + ", " + album;
                        }
                        
                        if ( hasYear ) {
                            trackDescription = trackDescription + ", " + year;
                        }
                    }
                    else if ( hasAlbum ) {
                        trackDescription = trackDescription + album;
                        
                        if ( hasYear ) {
                            trackDescription = trackDescription + ", " + year;
                        }
                    }
                    else if ( hasYear ) {
                        trackDescription = trackDescription + year;
                    }
                        
                    trackDescription = trackDescription + ")";
                }
                
                if ( item.showsUri() ) {
                    if ( trackDescription.length() > 0 ) {
                        trackDescription += " ";
                    }
                    
                    trackDescription = trackDescription + item.getUri();
                }
            }
        }

        trackDescription = getString( R.string.listening_to, trackDescription );
        
        return trackDescription;
    }    
    /**
     * MENU_* values serve as context menu group ids, read back through getGroupId, while DIALOG_*
     * values are showDialog ids; the two sets live in separate namespaces, so the shared value 3
     * does not clash.
     */
    final static int    MENU_RINGTONE     =   1,
                        MENU_NOTIFICATION =   2,
                        MENU_ALARM        =   3,
                        MENU_SHARE        =   4,
                        MENU_TRACK_INFO   =   6,
                        DIALOG_LOADING_TRACK_INFO = 3,
                        DIALOG_TRACK_INFO  =   2,
                        DIALOG_ABOUT = 0;
    /**
     * True while the track info dialog is meant to be visible; saved and restored with the
     * instance state, and while set onCreate asks the manager for the saved playlist with a
     * maximum age of 0.
     */
    boolean showingTrackInfo; 
    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid with a non-null item, and that the item is not a live stream, showing a toast for the
     * first check that fails. A ringtone is refused on devices without telephony, while
     * notification and alarm sounds are allowed anywhere. The actual work is handed to
     * SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setAsSound( int pos, int ringtoneType ) {
        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
            if ( playlist != null ) {
                AudioItem item = null;
                
                if ( playlist.isValidIndex( pos ) ) {
                    item = playlist.getItem( pos );
                }
                if ( item != null ) {
                    if ( item.getType().isLiveStream() ) {
                        // The label is built from the same type, so only the three RingtoneManager
                        // types may reach this method, or getSoundTypeLabel throws.
                        Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getSoundTypeLabel( ringtoneType ) ), Toast.LENGTH_LONG ).show();
                    }
                    else if ( hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE ) {
                        Intent setIt = new Intent( this, SetRingtoneService.class );
                        
                        setIt.putExtra( "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM"       , item              );
                        setIt.putExtra( "com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER"     , playlist.getFolder() );
                        setIt.putExtra( "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE"    , ringtoneType      );
                        startService( setIt );
                    }
                    else {
                        Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
                    }
                }
                else {
                    Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                }
            }
            else {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else {
            Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getSoundTypeLabel( ringtoneType ) ), Toast.LENGTH_LONG ).show();
        }
    }    
    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException, so callers must pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getSoundTypeLabel( int ringtoneType ) {
        String type;
        
        switch ( ringtoneType ) {
            case RingtoneManager.TYPE_RINGTONE:     type = getString( R.string.ringtone             );  break;
            case RingtoneManager.TYPE_NOTIFICATION: type = getString( R.string.notification_sound   );  break;
            case RingtoneManager.TYPE_ALARM:        type = getString( R.string.alarm_sound          );  break;
            
            default:    throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
        }
        
        return type;
    }
    /**
     * Returns true when no TelephonyManager is available, so only a device that explicitly reports
     * PHONE_TYPE_NONE counts as lacking telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
        
        return ( telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
    }
    /**
     * Stores the text first and updates the view only if it can be found, so the text survives
     * until the controls layout exists.
     */
    private void setTrackTitle( String newTitle ) {
        statusText = newTitle;
        
        if ( trackTitleView == null ) {
            trackTitleView = (TextView) findViewById( R.id.track_title );
        }
        if ( trackTitleView != null ) {
            trackTitleView.setText( newTitle );
        }
    }
    /**
     * Builds an empty playlist shell with name, current shuffle mode, repeat off and this class as
     * owner, publishes it as the manager's current playlist, and asks the manager to fill it from
     * the four resource arrays and save it afterwards. The manager reports back with a
     * PLAYLIST_EXPANDED or ERROR broadcast. If the shell cannot be built, a toast is shown and the
     * list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Playlist       playlist          = null;
        Intent         intent            = new Intent( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102543_PlaylistManager.class );
        PlaylistExpander helper            = new PlaylistExpander( this );

        playlist = helper.setName( "Radio102543/radio_playlist_476806_491009_102543" )
                         .setSource( PlaylistSource.AUTOMATIC )
                         .setPlaylistMode( getPlaylistMode() )
                         .setRepeatMode( RepeatMode.OFF )
                         .setOwner( getClass().getName() )
                         .build();

        if ( playlist != null ) {
            // The shell must be published before startService, because the manager service is
            // given no playlist in the intent itself, only resource ids and a file name.
            Radio102543_PlaylistManager.setCurrentPlaylist( playlist );
            intent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID"         ,   R.array.Radio102543_track_files         );
            intent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID"        ,   R.array.Radio102543_track_titles        );
            intent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID"  ,   R.array.Radio102543_track_descriptions  );
            intent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID"   ,   R.array.Radio102543_track_types         );
            intent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME"             ,   "Radio102543_playlist.json"  );
            intent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING" ,   true                    );
            startService( intent );
            // The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status, or until onStop hides it.
            showRefreshProgress();
        }
        else {
            Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
            
            refreshList( getListView() );
        }
    }
    /**
     * Asks the manager to read the saved JSON playlist if it is no older than maxAgeMillis.
     * Callers pass 86400000 ms, which is 24 hours, or 0 when track info was showing. The answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver expand the
     * playlist instead.
     */
    private void loadPlaylist( long maxAgeMillis ) {
        Intent loadIntent = new Intent( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.LOAD", null, this, Radio102543_PlaylistManager.class );
        
        loadIntent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME"         , "Radio102543_playlist.json"  );
        loadIntent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis             );
        startService( loadIntent );
    }
    /**
     * Publishes the current playlist as the manager's current playlist before starting the save,
     * since the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.SAVE", null, this, Radio102543_PlaylistManager.class );

        saveIntent.putExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102543_playlist.json" );
        Radio102543_PlaylistManager.setCurrentPlaylist( playlist );
        startService( saveIntent );
    }
    /**
     * With the refresh item present the spinner is shown at once and no request is left pending;
     * without it the request is remembered in refreshInProgress, for onCreateOptionsMenu to show
     * once the item exists.
     */
    private void showRefreshProgress() {
        if ( refreshMenuItem != null ) {
            refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }
    /**
     * Clears the pending flag in both cases, so a spinner hidden before the menu existed will not
     * reappear when the menu is built.
     */
    final void hideRefreshProgress() {
        if ( refreshMenuItem != null ) {
            refreshMenuItem.setActionView( null );
        }
        refreshInProgress = false;
    }
    /**
     * Vertical scroll offset of the track info dialog, saved in onSaveInstanceState only while
     * that dialog is showing and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Puts the current playlist into the list, creating the adapter on the first call and swapping
     * the playlist into it afterwards, then restores the scroll position that saveListState wrote
     * to the preferences. Finally, if needsListRefresh is set and both playlist and service exist,
     * it starts track 0 when the service is stopped, or when it is paused on a different playlist,
     * and clears the flag. A null view makes the whole call a no-op.
     */
    void refreshList( ListView view ) {
        if ( view != null ) {
            if ( getListAdapter() == null ) {
                setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio102543 ) );
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                
                if ( adapter != null ) {
                    adapter.setPlaylist( playlist );
                }
            }
            
            int firstVisiblePosition    = 0;
            int offset                  = 0;
            // Reads the activity's own preferences file, the one saveListState writes; with
            // nothing saved yet both values default to 0, which shows the top of the list.
            SharedPreferences settings = this.getPreferences( MODE_PRIVATE );
            
            if ( settings != null ) {
                firstVisiblePosition = settings.getInt( "listIndex", 0 );
                offset               = settings.getInt( "listTop"  , 0 );
            
                // The second argument is the pixel offset of that row from the top; for example
                // index 5 with offset -12 puts row 5 twelve pixels above the top edge, as it was
                // when saved.
                getListView().setSelectionFromTop( firstVisiblePosition, offset );    
            }
            if ( needsListRefresh && playlist != null && audioService != null ) {
                boolean samePlaylist  = playlist.matches( audioService.getPlaylist() );
                
                // A paused service still playing this same playlist is left alone, so returning to
                // the screen does not restart a paused track.
                if ( audioService.isStopped() || ( audioService.isPaused() && !samePlaylist) ) {
                    playTrack( 0 );
                } 
                needsListRefresh = false;
            }
        }
    }
    /**
     * True only when the service and the playlist both exist and the service's playlist matches
     * this one; it does not look at the playback state, so a stopped service on this playlist also
     * counts.
     */
    final boolean isPlayingThisPlaylist() {
        return ( audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ) );
    }
    /**
     * True when the track's file is in the audio cache; false without a bound cache service or for a
     * null or empty uri.
     */
    boolean isCached( String uri ) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File( audioCacheService.getFilePath( uri ) ).exists();
    }
    /**
     * Marks the position as current, then, if the service is bound, gives it the playlist, turns
     * off auto resume and sends the play action with the track index. The adapter must already be
     * set and the position must be in its range, since the item is read from it before any check.
     * After sending play it binds if not yet bound, otherwise it refreshes the controls at once.
     */
    void playTrack( int position ) {
        if ( playlist != null ) {
            playlist.setCurrentIndex( position );
        }
        if ( ((AudioItem)getListAdapter().getItem( position )) != null ) {
            if ( audioService != null ) {
                audioService.setPlaylist( playlist );
                audioService.refresh();
                audioService.setAutoResume( false );
                Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                intent.putExtra( "com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position );
                startService( intent );
                // Dropping the cached view makes the next updatePlaybackUi call fetch the title
                // from the service for the new track.
                trackTitleView = null;    
                
                if ( !serviceBound ) {
                    bindingInProgress = true;
                    // Binds with the same play intent; updatePlaybackUi is not called on this
                    // path.
                    bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }
    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if ( mode == null ) {
            if      ( playlist != null ) { mode = playlist.getPlaylistMode();     }
            else if ( audioService != null ) { mode = audioService.getPlaylistMode(); }
            else                            { mode = PlaylistMode.SEQUENTIAL; }
        }
        
        return mode;
    }
    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be two
     * different objects, then stores the mode name under PLAYLIST_MODE and toasts the message if
     * one is given. The mode must be non-null, because its name is written to the preferences.
     */
    private void setPlaylistMode( PlaylistMode mode, String message ) {
        if ( playlist != null ) {
            playlist.setPlaylistMode( mode );
        }    
        if ( audioService != null ) {
            Playlist svcPlaylist = audioService.getPlaylist();
            
            if ( svcPlaylist != null ) {
                svcPlaylist.setPlaylistMode( mode );
            }
        }
        
        // The preferences file is named for AudioActivity and shared with setRepeatMode, which
        // writes REPEAT_MODE beside PLAYLIST_MODE.
        SharedPreferences settings = getSharedPreferences( "com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE );
        
        if ( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            
            if ( editor != null ) {
                editor.putString( "PLAYLIST_MODE", mode.name() );
                // commit writes synchronously, so the mode is on disk before the toast appears.
                editor.commit();
            }
        }
        if ( message != null && message.length() > 0 ) {
            showToast( message );
        }
    }
    /**
     * Playing only counts when the service plays this playlist, so a service busy with another
     * playlist leaves the play button showing. Exactly one of the two buttons is visible
     * afterwards, for each button that exists in the layout.
     */
    private void updatePlayPauseButtons( boolean playing ) {
        playing = playing && isPlayingThisPlaylist();
        
        if ( playButton == null ) {
            playButton = (ImageButton) findViewById( R.id.play );
        }
        if ( playButton != null ) {
            if ( playing ) {    playButton.setVisibility( View.GONE      );  }
            else           {    playButton.setVisibility( View.VISIBLE   );  }
        }
        if ( pauseButton == null ) {
            pauseButton = (ImageButton) findViewById( R.id.pause );
        }
        if ( pauseButton != null ) {
            if ( playing ) {    pauseButton.setVisibility( View.VISIBLE      );  }
            else           {    pauseButton.setVisibility( View.GONE         );  }
        }
    }
    /**
     * Does nothing unless the service plays this playlist. With a current track it fills the title
     * if the view cache was reset, shows the position, with -1 shown as 0:00, and while playing
     * schedules positionUpdater one second later; without a track it shows 0:00. The play and
     * pause buttons are updated in either case.
     */
    final void updatePlaybackUi() {
        if ( audioService != null && isPlayingThisPlaylist() ) {        
            if ( audioService.hasCurrentTrack() ) {
                if ( trackTitleView == null ) {
                    setTrackTitle( audioService.getNowPlayingText() );
                }
                
                final int offset = audioService.getPosition();
                
                if ( offset != -1 ) {
                    setElapsedTime( TimeFormatter.format( offset ) );
                }
                else {
                    setElapsedTime( "0:00" );
                }
                
                if ( audioService.isPlaying() && timeView != null ) {
                    // Only posted when the time view exists, since the updater is posted on that
                    // view.
                    timeView.postDelayed( positionUpdater, 1000 );
                }
            }
            else {
                setElapsedTime( "0:00" );
            }        
            
            updatePlayPauseButtons( audioService.isPlaying() );    
        }
    }
    // Hands a freshly loaded playlist to the service, keeping the service's current track where possible.
    private void syncServicePlaylist( Playlist list ) {
        if ( audioService != null && list != null ) {
            Playlist svcList = audioService.getPlaylist();
            
            if ( svcList != null ) {
                Playlist.checkState();
                
                // When the service's list is not this activity's current playlist object, it is
                // handed the new list only if it matches it. Otherwise the method returns
                // early, and the service keeps whatever it was playing untouched.
                if ( svcList != list ) {
                    if ( !svcList.matches( list ) ) {
                        return;
                    }
                    
                    // The service's index may be -1 or point to another item than the one being
                    // played. In that case the played item is looked up in the new list, first as
                    // an item and then by URI; for example if the service plays the item it holds
                    // at index 3 and the new list has it at 5, the new list's current index
                    // becomes 5.
                    int listPosition = svcList.getCurrentIndex();
                    
                    if ( listPosition == -1 || !( AudioItem.isSame( svcList.getItem( listPosition ), audioService.getCurrentItem() ) ) ) {
                        AudioItem item = audioService.getCurrentItem();
                        
                        if ( item != null ) {
                            listPosition = list.indexOf( item );
                            
                            if ( listPosition == -1 ) {
                                listPosition = list.indexOfUri( item.getUri() );
                            }
                        }
                        else {
                            listPosition = -1;
                        }
                    }
                    // An index of -1 from a failed lookup leaves the new list's current index as
                    // it was.
                    if ( list.isValidIndex( listPosition ) ) {
                        list.setCurrentIndex( listPosition );   
                    }    
                }    
                // Copies the service's playback state into the list it is about to be given, so
                // the new list reports the same state as the old one.
                list.setPlaybackState( audioService.getState() );
            }
            
            audioService.setPlaylist( list );
            audioService.refresh();
        }
    }
    /**
     * Builds a plain text share intent. The text is the service's now playing text wrapped in
     * listening_to, skipped when empty or equal to no_track, plus the item's URI when it shows its
     * URI. Without a current service track the playlist's current item is described instead. If
     * the text is still empty, it falls back to listening_to with the app title.
     */
    private Intent createShareIntent() {
        String trackDescription = "";
        
        if ( audioService != null && audioService.hasCurrentTrack() ) {
            String nowPlaying = audioService.getNowPlayingText();
            
            if ( nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals( getString( R.string.no_track ) ) ) {
                trackDescription = getString( R.string.listening_to, nowPlaying );
            }
            
            AudioItem item = audioService.getCurrentItem();
            
            if ( item != null && item.showsUri() ) {
                if ( trackDescription.length() > 0 ) {
                    trackDescription += " ";
                }
                
                trackDescription = trackDescription + item.getUri();
            }
        }
        else {
            if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
                trackDescription = describeTrack( playlist.getCurrentItem() );
            }
        }    
        
        if ( trackDescription.length() == 0 ) {
            trackDescription = getString( R.string.listening_to, MenuHelper.getTitle( this, themeId ) );
        }

        Intent sendIntent = new Intent( Intent.ACTION_SEND );
        
        sendIntent.setType( "text/plain" );
        sendIntent.putExtra( Intent.EXTRA_TEXT, trackDescription ); 

        return sendIntent;
    }
    /**
     * The running track info task; cancelled with interruption in onDestroy and cleared when
     * opening an asset fails.
     */
    TrackInfoTask infoTask;
    /**
     * Item whose info is being fetched; set before showDialog(DIALOG_LOADING_TRACK_INFO), and
     * saved as "GettingTrackInfo" so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Set from the restored state when an info fetch was pending; it joins showingTrackInfo in
        // choosing a maximum age of 0 for the playlist load.
        boolean gettingTrackInfo = false;
        
        super.onCreate( savedInstanceState );
        setContentView( R.layout.audio_list );
        
        ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
        
        if ( stub != null ) {
            stub.setLayoutResource( R.layout.radio_controls );
            // Passing -1 leaves the inflated root with the id from its own layout instead of
            // overriding it.
            stub.setInflatedId( -1 );
            
            View stubbedView = stub.inflate();
            
            if ( stubbedView == null ) {
                stub.setVisibility( View.GONE );
            }
            else {
                TextView trackTitleView = (TextView) stubbedView.findViewById( R.id.track_title );
                
                if ( trackTitleView != null ) {
                    // A parse failure is swallowed, leaving the title with the color from the
                    // layout.
                    try { 
                        int deviceColor = ColorParser.parse( "#bebebe" );
                        
                        trackTitleView.setTextColor( deviceColor );
                    }
                    catch ( IllegalArgumentException   iae ) { }
                }
            }
        }
        if ( playButton == null ) {
            playButton = (ImageButton) findViewById( R.id.play );
        }
        if ( playButton != null ) {
            playButton.setOnClickListener( this );
        }        
        if ( pauseButton == null ) {
            pauseButton = (ImageButton) findViewById( R.id.pause );
        }
        if ( pauseButton != null ) {
            pauseButton.setOnClickListener( this );
        }        
        if ( stopButton == null ) {
            stopButton = (ImageButton) findViewById( R.id.stop );
        }
        if ( stopButton != null ) {
            stopButton.setOnClickListener( this );
        }        
        // Resolved only once, so a theme already set on this instance is not replaced.
        if ( themeId == -1 ) {
            themeId = MenuHelper.getThemeId( this );
        }
        
        final ActionBar actionBar = getSupportActionBar();
        
        if ( actionBar != null ) {
            // Pass the action bar through MenuHelper setup and theming only when one exists.
            MenuHelper.setupActionBar( actionBar, false, themeHelper.getResourceId( this, "button_grid" ) );
            MenuHelper.applyTheme( this, actionBar, themeId );
        }
        
        final ListView list = getListView();

        // Long presses on rows now reach onCreateContextMenu with an AdapterContextMenuInfo, which
        // that method relies on.
        registerForContextMenu( list );
        
        View frosting = findViewById( R.id.background_frosting );
        
        if ( frosting != null ) {
            frosting.setBackgroundColor( 0x7f333333 );
        }
        // Restores what onSaveInstanceState wrote; a non-null pendingItem means a track info fetch
        // was pending when the old instance went away.
        if ( savedInstanceState != null ) {
            showingTrackInfo    = savedInstanceState.getBoolean ( "ShowingTrackInfo"                        );
            pendingItem         = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo"          );            
            gettingTrackInfo    = ( pendingItem != null );
            trackTitle          = savedInstanceState.getString  ( "TrackInfoTitle"                          );
            trackAlbum          = savedInstanceState.getString  ( "TrackInfoAlbum"                          );
            trackArtist         = savedInstanceState.getString  ( "TrackInfoArtist"                         );
            trackYear           = savedInstanceState.getString  ( "TrackInfoYear"                           );
            trackShoutcast      = savedInstanceState.getString  ( "TrackInfoShoutcast"                      );
            trackDescription    = savedInstanceState.getString  ( "TrackInfoDescription"                    );
            trackInfoScrollY    = savedInstanceState.getInt     ( "TrackInfoScrollY", 0                     );
            statusText          = savedInstanceState.getString  ( "StatusText"                              );
            
            if ( statusText != null ) {
                // Puts the saved title back straight away instead of waiting for service
                // broadcasts.
                setTrackTitle( statusText );
            }
            
            refreshInProgress   = savedInstanceState.getBoolean ( "StartProgressWhenActionReady"            );
            needRefreshAction   = savedInstanceState.getBoolean ( "NeedRefreshAction"                       );
            playlistExpandable  = savedInstanceState.getBoolean ( "PlaylistIsExpandable"                    );
        }

        needsListRefresh = false;
        
        // When the manager is idle, the playlist is either requested from the saved file, if
        // expandable, or built at once from the four resource arrays and shown. When the manager
        // is already loading or expanding, no new work is started and the pending broadcast
        // delivers the result; on a fresh start the flags are recomputed, and a running expansion
        // gets its spinner back.
        if ( !Radio102543_PlaylistManager.isLoadingOrExpanding( this ) ) {
            playlistExpandable = Playlist.isExpandable( this, R.array.Radio102543_track_types, R.array.Radio102543_track_files );
            
            if ( playlistExpandable ) {
                needRefreshAction = true;
                
                // 86400000 ms is 24 hours.
                loadPlaylist( ( showingTrackInfo || gettingTrackInfo ) ? 0 : 86400000 );
            }
            else {
                PlaylistExpander helper = new PlaylistExpander( this );

                playlist = helper.setName( "Radio102543/radio_playlist_476806_491009_102543" )
                                 .setTracks( this, R.array.Radio102543_track_files, R.array.Radio102543_track_titles, R.array.Radio102543_track_descriptions, R.array.Radio102543_track_types )
                                 .setSource( PlaylistSource.AUTOMATIC )
                                 .setPlaylistMode( getPlaylistMode() )
                                 .setRepeatMode( RepeatMode.OFF )
                                 .setOwner( getClass().getName() )
                                 .build();
                refreshList( list );
            }
        }
        else {
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable( this, R.array.Radio102543_track_types, R.array.Radio102543_track_files );
                needRefreshAction = playlistExpandable;
            }          
            if ( Radio102543_PlaylistManager.isExpanding( this ) ) {
                showRefreshProgress();
            }    
        }
        // Hardware volume keys now adjust the music stream while this screen is in front.
        this.setVolumeControlStream( AudioManager.STREAM_MUSIC );
        
        ActivityTracker.onCreate( this );
        ServiceHelper.init( this );
        
        // The display is read through the window service only to record its rotation.
        Display display = ( (WindowManager)this.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        
        if ( display != null ) {
            rotation = display.getRotation();
        }
    }
    /**
     * Null or empty messages are ignored; otherwise the single reused toast gets the new text and
     * is shown.
     */
    private void showToast( String msg ) {
        if ( msg != null && msg.length() > 0 ) {
            if ( statusToast == null ) {
                statusToast = Toast.makeText( Radio102543.this, "", Toast.LENGTH_SHORT );
            }    
            if ( statusToast != null ) {
                statusToast.setText( msg );
                statusToast.show();
            }
        }
    }
    /**
     * Looks up the time view on first use and ignores the text if the layout has no such view.
     */
    void setElapsedTime( String text ) {
        if ( timeView == null ) {
            timeView = (TextView) findViewById(  R.id.time_current  );
        }
        if ( timeView != null ) {
            timeView.setText( text );
        }
    }
    /**
     * Metadata shown by the track info dialog; onPrepareDialog reads them, and they are saved and
     * restored with the instance state.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;    
    @Override
    protected Dialog onCreateDialog( int which ) {
        Dialog dialog = null;
        
        switch ( which ) {
            case DIALOG_ABOUT:
            	dialog = DialogFactory.create(this);
                break;
            case DIALOG_LOADING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog( this );
                dialog = progress;
                progress.setMessage( getString( R.string.getting_track_info ) );
                progress.setIndeterminate( true );
                // Cancelling the progress dialog is routed to InfoTaskCancelListener with this
                // activity.
                progress.setOnCancelListener( new InfoTaskCancelListener( this ) );
                break; 
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from( Radio102543.this );
                
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its child views later.
                trackInfoView = factory.inflate( R.layout.audio_track_info, null );
                dialog = new AlertDialog.Builder( this )
                                        .setTitle   ( R.string.track_info_dialog_title  )
                                        .setView    ( trackInfoView                     )
                                        .setPositiveButton( android.R.string.ok,                    new DialogClickListener( this ) )
                                        .setOnCancelListener(                                       new DialogCancelListener2( this ) )
                                        .create();
                break;
            default:    
                dialog = super.onCreateDialog( which );
                break;
        }    
        
        return dialog;
    }
    @Override
    protected void onPrepareDialog( int which, Dialog dialog ) {
        super.onPrepareDialog( which, dialog );
        
        if ( which == DIALOG_TRACK_INFO ) {
            // Sections are only filled while showingTrackInfo is set and the dialog view exists.
            if ( showingTrackInfo && trackInfoView != null ) {
                TextView  titleTxt = (TextView)  trackInfoView.findViewById( R.id.title_text   );
                
                if ( titleTxt != null ) {
                    if ( trackTitle != null && trackTitle.length() > 0 ) {
                        titleTxt.setText( trackTitle );
                    }
                    else {
                        titleTxt.setText( getString( R.string.track_has_no_title ) );
                    }    
                }
                
                View      artistLbl = trackInfoView.findViewById( R.id.artist_heading );
                View      artistRule= trackInfoView.findViewById( R.id.artist_line    );
                TextView  artistTxt = (TextView)  trackInfoView.findViewById( R.id.artist_text    );
                
                if ( trackArtist != null && trackArtist.length() > 0 ) {
                    if ( artistLbl != null ) {
                        artistLbl.setVisibility( View.VISIBLE );
                    }
                    if ( artistRule != null ) {
                        artistRule.setVisibility( View.VISIBLE );
                    }
                    if ( artistTxt != null ) {
                        artistTxt.setText( trackArtist );
                        artistTxt.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if ( artistLbl != null ) {
                        artistLbl.setVisibility( View.GONE );
                    }
                    if ( artistRule != null ) {
                        artistRule.setVisibility( View.GONE );
                    }
                    if ( artistTxt != null ) {
                        artistTxt.setVisibility( View.GONE );
                    }
                }
                
                View      albumLbl  = trackInfoView.findViewById( R.id.album_heading  );
                View      albumRule = trackInfoView.findViewById( R.id.album_line     );
                TextView  albumTxt  = (TextView)  trackInfoView.findViewById( R.id.album_text     );
                
                if ( trackAlbum != null && trackAlbum.length() > 0 ) {
                    if ( albumLbl != null ) {
                        albumLbl.setVisibility( View.VISIBLE );
                    }
                    if ( albumRule != null ) {
                        albumRule.setVisibility( View.VISIBLE );
                    }
                    if ( albumTxt != null ) {
                        albumTxt.setText( trackAlbum );
                        albumTxt.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if ( albumLbl != null ) {
                        albumLbl.setVisibility( View.GONE );
                    }
                    if ( albumRule != null ) {
                        albumRule.setVisibility( View.GONE );
                    }
                    if ( albumTxt != null ) {
                        albumTxt.setVisibility( View.GONE );
                    }
                }
                
                View      yearLbl   = trackInfoView.findViewById( R.id.year_heading   );
                View      yearRule  = trackInfoView.findViewById( R.id.year_line      );
                TextView  yearTxt   = (TextView)  trackInfoView.findViewById( R.id.year_text      );
                
                if ( trackYear != null && trackYear.length() > 0 ) {
                    if ( yearLbl != null ) {
                        yearLbl.setVisibility( View.VISIBLE );
                    }
                    if ( yearRule != null ) {
                        yearRule.setVisibility( View.VISIBLE );
                    }
                    if ( yearTxt != null ) {
                        yearTxt.setText( trackYear );
                        yearTxt.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if ( yearLbl != null ) {
                        yearLbl.setVisibility( View.GONE );
                    }
                    if ( yearRule != null ) {
                        yearRule.setVisibility( View.GONE );
                    }
                    if ( yearTxt != null ) {
                        yearTxt.setVisibility( View.GONE );
                    }
                }
                
                View      shoutcastLbl  = trackInfoView.findViewById( R.id.shoutcast_heading );
                View      shoutcastRule = trackInfoView.findViewById( R.id.shoutcast_line    );
                TextView  shoutcastTxt  = (TextView)  trackInfoView.findViewById( R.id.shoutcast_text    );
                
                if ( trackShoutcast != null && trackShoutcast.length() > 0 ) {
                    if ( shoutcastLbl != null ) {
                        shoutcastLbl.setVisibility( View.VISIBLE );
                    }
                    if ( shoutcastRule != null ) {
                        shoutcastRule.setVisibility( View.VISIBLE );
                    }
                    if ( shoutcastTxt != null ) {
                        shoutcastTxt.setText( trackShoutcast );
                        shoutcastTxt.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if ( shoutcastLbl != null ) {
                        shoutcastLbl.setVisibility( View.GONE );
                    }
                    if ( shoutcastRule != null ) {
                        shoutcastRule.setVisibility( View.GONE );
                    }
                    if ( shoutcastTxt != null ) {
                        shoutcastTxt.setVisibility( View.GONE );
                    }
                }
                
                View      descriptionLbl  = trackInfoView.findViewById( R.id.description_heading );
                View      descriptionRule = trackInfoView.findViewById( R.id.description_line    );
                TextView  descriptionTxt  = (TextView)  trackInfoView.findViewById( R.id.description_text    );
                
                if ( trackDescription != null && trackDescription.length() > 0 ) {
                    if ( descriptionLbl != null ) {
                        descriptionLbl.setVisibility( View.VISIBLE );
                    }
                    if ( descriptionRule != null ) {
                        descriptionRule.setVisibility( View.VISIBLE );
                    }
                    if ( descriptionTxt != null ) {
                        descriptionTxt.setText( trackDescription );
                        descriptionTxt.setVisibility( View.VISIBLE );
                        
                        ScrollView sv = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
                        
                        if ( sv != null ) {
                            // Posting defers the runnable until after this callback returns, once
                            // the new text is in place.
                            sv.post( new ScrollRunnable2( this, sv ) );
                        }
                    }
                }
                else {
                    if ( descriptionLbl != null ) {
                        descriptionLbl.setVisibility( View.GONE );
                    }
                    if ( descriptionRule != null ) {
                        descriptionRule.setVisibility( View.GONE );
                    }
                    if ( descriptionTxt != null ) {
                        descriptionTxt.setVisibility( View.GONE );
                    }
                }
            }
        }
        else if ( which == DIALOG_LOADING_TRACK_INFO ) {
            if ( pendingItem != null ) {
                final AudioItem item = pendingItem;
                
                if ( item.getType().isLiveStream() ) {
                    pendingItem = item;
                    
                    // Live streams are queried by URI with a RadioMetadataListener bound to the
                    // item.
                    RemoteInfoTask task = new RemoteInfoTask( new RadioMetadataListener( this, item ) );
                    
                    infoTask = task;
                    task.execute( item.getUri() );
                }
                else {
                    pendingItem = item;
                    
                    TrackInfoListener2 listener = new TrackInfoListener2( this, item );
                    
                    // Assets are opened through the AssetManager; other items are read by their
                    // URI.
                    if ( item.isAsset() ) {
                        final AssetInfoTask task    = new AssetInfoTask( listener );
                        
                        infoTask = task;
                        
                        try {
                            final AssetManager assets   = getAssets();
                            final String   filename     = item.getUri();
                            // A missing playlist is treated as an I/O failure, so it takes the
                            // same cleanup path as a missing asset.
                            if ( playlist == null ) {
                                throw new IOException( "Playlist not loaded" );
                            }
                            final String   folder       = playlist.getFolder();
                            // For example folder "radio" and file "a.mp3" give "radio/a.mp3",
                            // while a null or empty folder gives "a.mp3".
                            final String relativePath = (   ( folder == null || "".equals( folder ) )
                                                            ?   filename
                                                            :   folder + "/" + filename
                                                        );
                            task.execute( assets.openFd( relativePath ) );
                        }
                        catch ( IOException   ioe ) {
                            ioe.printStackTrace();
                            
                            infoTask = null;
                            pendingItem = null;
                            
                            if ( handler != null ) {
                                Runnable  run = new PlaybackResetRunnable( Radio102543.this, item );

                                handler.post( run );
                            }
                        }
                    }
                    else {
                        FileInfoTask task = new FileInfoTask( listener );
                        
                        infoTask = task;
                        task.execute( item.getUri() );
                    }
                }
            }
            else if ( handler != null ) {
                Runnable  run = new ShowTrackInfoErrorRunnable2( this );

                handler.post( run );
            }        
        }    
    }
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate( R.menu.radio_list_options_menu, menu );
        
        if ( shareMenuEnabled ) {
            MenuItem menuItem = menu.findItem( R.id.share );
            
            if ( menuItem != null ) {
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                
                if ( actionProvider != null ) {
                    actionProvider.setShareHistoryFileName( "share_history.xml" );
                    actionProvider.setShareIntent( createShareIntent() );
                }
            }
        }
        else {
            menu.removeItem( R.id.share );
        }
        
        inflater.inflate( R.menu.default_options_menu, menu );

        if ( needRefreshAction ) {
            refreshMenuItem = menu.findItem( R.id.refresh );
            // This is where a spinner remembered by showRefreshProgress is finally applied.
            if ( refreshInProgress ) {
                showRefreshProgress();
            }    
        }
        else {
            refreshMenuItem  = null;
            
            menu.removeItem( R.id.refresh );
        }    
        
        return super.onCreateOptionsMenu( menu );
    }
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        return super.onPrepareOptionsMenu( menu );
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean  handled = false;
        
        switch ( item.getItemId() ) {
            case R.id.goto_current_track:
                if ( playlist != null ) {
                    AudioService service = this.audioService;
                }
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode( PlaylistMode.SHUFFLE, null );
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; otherwise they
                // fall through to MenuHelper.
                if ( playlist != null ) {
                    setRepeatMode( RepeatMode.OFF, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if ( playlist != null ) {
                    setRepeatMode( RepeatMode.ONE_TRACK, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if ( playlist != null ) {
                    setRepeatMode( RepeatMode.ALL_TRACKS, null );
                    handled = true;
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first so that refreshList can restore it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if ( audioService != null ) {
                    // Stop is sent as a service intent using the service's own stop action and
                    // class.
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                }
                handled = true;
                break;
            case R.id.share:
                // Shares the same text the share action provider would use.
                startActivity( createShareIntent() );
                handled = true;
                break;
        }    
        if ( !handled ) {
            handled = MenuHelper.handleMenuItem( this, item ) || super.onOptionsItemSelected(  item );
        }
        
        return handled;
    }
    
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        
        listState = getListView().onSaveInstanceState();    
    	outState.putParcelable( "listState", listState );
        
        if ( pendingItem != null ) {
            outState.putParcelable( "GettingTrackInfo", pendingItem     );
        }
        outState.putBoolean      ( "ShowingTrackInfo"                   , showingTrackInfo              );
        if ( showingTrackInfo && trackInfoView != null ) {
            View  scrollParent = trackInfoView.findViewById( R.id.scrollview );
            if ( scrollParent != null ) {
                trackInfoScrollY = scrollParent.getScrollY();
                outState.putInt         ( "TrackInfoScrollY", trackInfoScrollY    );
            } 
        }
        outState.putString       ( "TrackInfoTitle"         , trackTitle );
        outState.putString       ( "TrackInfoAlbum"         , trackAlbum );
        outState.putString       ( "TrackInfoArtist"        , trackArtist );
        outState.putString       ( "TrackInfoYear"          , trackYear );
        outState.putString       ( "TrackInfoShoutcast"     , trackShoutcast );
        outState.putString       ( "TrackInfoDescription"   , trackDescription );

        outState.putBoolean      ( "StartProgressWhenActionReady" , refreshInProgress             );
        outState.putBoolean      ( "NeedRefreshAction"            , needRefreshAction             );
        outState.putBoolean      ( "PlaylistIsExpandable"         , playlistExpandable            );
        outState.putString       ( "StatusText"                   , statusText                    );
    }
    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        
        listState = savedInstanceState.getParcelable( "listState" );
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if ( playlistExpandable ) {
            ActivityTracker.onRestart();
            
            PlaylistStatus status = Radio102543_PlaylistManager.getStatus( this );
            
            if ( status == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            }
            else if ( status == PlaylistStatus.SAVED ) {
                loadPlaylist( 86400000 );
            }
        }
    }
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        
        return super.onRetainNonConfigurationInstance();
    }
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart( this );
        
        final ActionBar actionBar = getSupportActionBar();
        
        MenuHelper.updateActionBar( actionBar, themeId );
        playerMode = PodcastPreferences.getDefaultPlayMode( this );
        
        if ( !serviceBound && !bindingInProgress ) {
            bindingInProgress = true;
            
            Intent intent = new Intent( "com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class );
            intent.putExtra( "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3 );
            bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
        }
        if ( audioReceiver == null ) {
            // The filter lists every audio service broadcast AudioServiceReceiver handles.
            IntentFilter filter1 = new IntentFilter( "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED"          );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"                );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED"                       );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED"                          );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.broadcast.ERROR"                                  );
            filter1.addCategory     ( Intent.CATEGORY_DEFAULT                                       );
            audioReceiver = new AudioServiceReceiver( this );
            if ( audioReceiver != null ) {
                registerReceiver( audioReceiver, filter1 );
            }
        }    
        if ( ringtoneReceiver == null ) {
            IntentFilter filter1 = new IntentFilter( "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET"  );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR"                        );
            filter1.addCategory     ( Intent.CATEGORY_DEFAULT                                   );
            ringtoneReceiver = new SetRingtoneReceiver( this );    
            if ( ringtoneReceiver != null ) {
                registerReceiver( ringtoneReceiver, filter1 );
            }
        }
        if ( playlistReceiver == null ) {
            // The playlist broadcasts carry this activity's class name in their action, so they
            // are specific to this screen's manager.
            IntentFilter filter1 = new IntentFilter( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_LOADED"      );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"                 );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_SAVED"                      );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_EXPANDED"                   );
            filter1.addAction       ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.ERROR"                               );
            filter1.addCategory     ( Intent.CATEGORY_DEFAULT                                       );
            playlistReceiver = new PlaylistManagerReceiver( this );    
            if ( playlistReceiver != null ) {
                registerReceiver( playlistReceiver, filter1 );
            }
        }
        updatePlaybackUi();
    }
    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
    @Override
    protected void onResume() {
        super.onResume();
        
        if ( listState != null ) {
        	getListView().onRestoreInstanceState( listState );
        	listState = null;
        }
        ActivityTracker.onResume( this );
    }
    @Override
    protected void onPause() {
        ActivityTracker.onPause( this );
        super.onPause();
        saveListState();
        retainingConfig = false;
    }
    /**
     * Stores the first visible row and its top pixel offset, negative when partly scrolled off;
     * for example row 4 with top -20 restores to the same view. With a playlist it also stores the
     * player state name and current track index.
     */
    private void saveListState() {
        int  listState_index = getListView().getFirstVisiblePosition();
        View indexView       = getListView().getChildAt( 0 );
        int  listState_top   = ( indexView == null ? 0 : indexView.getTop() );
        
        SharedPreferences settings = this.getPreferences( MODE_PRIVATE );
        
        if ( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            
            if ( editor != null ) {
                editor.putInt( "listIndex", listState_index );
                editor.putInt( "listTop"  , listState_top   );
                
                if ( playlist != null ) {
                    editor.putString( "playerState"   ,   playlist.getPlayerState().name() );
                    editor.putInt   ( "currentTrack"  ,   playlist.getCurrentIndex()       );
                }
                
                editor.commit();
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        
        if ( playlistExpandable ) {
            if ( !Radio102543_PlaylistManager.isSavingOrExpanding( this ) ) {
                savePlaylist();
            }
        }

        if ( refreshTask != null ) {
            refreshTask.cancel( true );
            refreshTask = null;
        }
        if ( serviceBound ) {
            unbindService( audioConnection );
            // Both flags are reset together so the next onStart binds again.
            serviceBound = false;
            bindingInProgress = false;
        }
        if ( audioReceiver != null ) {
            unregisterReceiver( audioReceiver );
            audioReceiver = null;
        }    
        if ( ringtoneReceiver != null ) {
            unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }    
        if ( playlistReceiver != null ) {
            unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }    
        trackTitleView = null;   
        progressBar = null;
         
        hideRefreshProgress();
        ActivityTracker.onStop( this );
    }
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy( this );
        super.onDestroy();
        
        AudioService service = this.audioService;
        if ( infoTask != null ) {
            infoTask.cancel( true );
            infoTask = null;
        }    
        pendingItem = null;
        audioService = null;
      
        if ( albumArtView != null ) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable( null );
            albumArtView  = null;
        }
    }
    /**
     * Uses the cache service directly when bound; otherwise sends a DOWNLOAD intent with the
     * item's URI and the autoplay flag. A null item is ignored.
     */
    void startAudioCacheService( AudioItem item, boolean autoplay ) {
        if ( item != null ) {
            if ( audioCacheService != null ) {
                audioCacheService.download(       item.getUri(), false, autoplay  );
            }
            else {
                Intent intent = new Intent( "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                
                intent.putExtra( "com.mivorio.dev491009.app476806.extra.FROM_URI", item.getUri() );
                intent.putExtra( "com.mivorio.dev491009.app476806.extra.AUTOPLAY", autoplay  );
                startService( intent );
            }
        }
    }
    @Override
    protected void onListItemClick( ListView list, View v, int position, long id ) {
        int   posn = position + listOffset;
        
        if ( posn >= 0 ) {
            playTrack( posn );
        }    
        super.onListItemClick( list, v, position, id );
    }
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed( this );
        super.onBackPressed();
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }
    @Override
    public void onClick( View v ) {
        if ( v != null ) {
            int id = v.getId();
            if ( id == R.id.play ) {
                if ( audioService != null ) {
                    audioService.setPlaylist( playlist );
                    audioService.refresh();
                    Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                    intent.putExtra( "com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
                    intent.putExtra( "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3 );
                    startService( intent );
                }
            }
            else if ( id == R.id.pause ) {
                if ( audioService != null ) {
                    startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
                }
            }
            else if ( id == R.id.stop ) {
                if ( audioService != null ) {
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                }
            }
            else if ( id == R.id.prev ) {
                if ( isPlayingThisPlaylist() ) {
                    startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
                }
                else {
                    if ( playlist != null ) {
                        playlist.moveToPrevious();
                        
                        BaseAdapter  adapter = (BaseAdapter) getListAdapter();
                        
                        if ( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }    
                }
            }
            else if ( id == R.id.next ) {
                if ( isPlayingThisPlaylist() ) {
                    startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
                }
                else {
                    if ( playlist != null ) {
                        playlist.moveToNext( AdvanceReason.MANUAL );
                        
                        BaseAdapter  adapter = (BaseAdapter) getListAdapter();
                        
                        if ( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    }    
                    else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }    
                }
            }
            else if ( id == R.id.indicator_shuffle_box ) {
                // Any mode other than SEQUENTIAL counts as shuffle, so the toggle always switches
                // between exactly these two.
                if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
                    setPlaylistMode( PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
                }
                else {
                    setPlaylistMode( PlaylistMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
                }
            }
            else if ( id == R.id.indicator_repeat_box ) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF; with no playlist the old mode
                // counts as OFF, so the first press selects ONE_TRACK.
                RepeatMode    oldMode           = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch ( oldMode ) {
                    case OFF:           
                        setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;
                    case ONE_TRACK:  
                        setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;
                    case ALL_TRACKS: 
                        setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;
                    default:
                        break;
                }    
            }
        }    
    }    
    /**
     * Applies the mode to the service and the playlist where they exist, stores its name under
     * REPEAT_MODE and toasts the title if one is given. The mode must be non-null, since its name
     * is written to the preferences.
     */
    private void setRepeatMode( RepeatMode mode, String title ) {
        if ( audioService != null ) {
            audioService.setRepeatMode( mode );
        }
        
        if ( playlist != null ) {
            playlist.setRepeatMode( mode );
        }
        
        SharedPreferences settings = getSharedPreferences( "com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE );
        
        if ( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            
            if ( editor != null ) {
                editor.putString( "REPEAT_MODE", mode.name() );
                editor.commit();
            }
        }
        
        if ( title != null && title.length() > 0 ) {
            showToast( title );
        }    
    }    
    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu( menu, view, menuInfo );
        
        // The cast relies on the list having been registered in onCreate, which supplies adapter
        // context menu info.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
       
        final int posn = contextMenuInfo.position + listOffset; 
        if ( playlist != null && playlist.isValidIndex( posn ) ) {
            AudioItem item = playlist.getItem( posn );
            
            if ( item != null ) {
                menu.setHeaderTitle   ( item.getTitle() );
                menu.add  ( MENU_TRACK_INFO   , contextMenuInfo.position, 0, R.string.audio_context_menu_track_info         );
            }
            else {
                menu.setHeaderTitle   ( R.string.audio_context_menu_title );
            }    
            if ( ringtoneEnabled && hasTelephony() ) {
                menu.add  ( MENU_RINGTONE     , contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone     );
            }
            if ( notificationEnabled ) {
                menu.add  ( MENU_NOTIFICATION , contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound );
            }    
            if ( alarmEnabled ) {
                menu.add  ( MENU_ALARM        , contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound       );
            }    
            if ( shareEnabled ) {
                menu.add  ( MENU_SHARE        , contextMenuInfo.position, 0, R.string.audio_context_menu_share         );
            }    
        }
    }
    @Override
    public boolean onContextItemSelected( android.view.MenuItem item ) {
        boolean  handled;
        int      itemId  = item.getItemId();
        
        if ( itemId != -1 ) {
            int      posn    = itemId + listOffset;
            
            switch ( item.getGroupId() ) {
                case MENU_TRACK_INFO:
                    if ( playlist != null ) {
                        AudioItem theItem = playlist.getItem( posn );
                        
                        if ( theItem != null ) {
                            theItem.getType().isLiveStream();
                            // Setting the pending item before showDialog is required, because
                            // onPrepareDialog starts the fetch from it.
                            pendingItem = theItem;
                            showDialog( DIALOG_LOADING_TRACK_INFO );
                        }
                    }
                    break;
                case MENU_RINGTONE:
                    if ( ringtoneEnabled ) {
                        setAsSound( posn, RingtoneManager.TYPE_RINGTONE        );
                    }    
                    break;
                case MENU_NOTIFICATION:
                    if ( notificationEnabled ) {
                        setAsSound( posn, RingtoneManager.TYPE_NOTIFICATION    );
                    }    
                    break;
                case MENU_ALARM:
                    if ( alarmEnabled ) {
                        setAsSound( posn, RingtoneManager.TYPE_ALARM           );
                    }    
                    break;
                case MENU_SHARE:
                    if ( shareEnabled ) {
                        Intent sendIntent   = null;
                        
                        if ( playlist != null ) {
                            AudioItem audioItem = playlist.getItem( posn );
                            
                            if ( audioItem != null ) {
                                String trackDescription = describeTrack( audioItem );
        
                                if ( trackDescription.length() == 0 ) {
                                    trackDescription = getString( R.string.listening_to, MenuHelper.getTitle( this, this.themeId ) );
                                }
        
                                sendIntent = new Intent( Intent.ACTION_SEND );
                            
                                sendIntent.setType( "text/plain" );
                                sendIntent.putExtra( Intent.EXTRA_TEXT, trackDescription ); 
                            }
                            else {
                                Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                            }
                        }
                        else {
                            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                        }
                        
                        if ( sendIntent != null ) {
                            startActivity( sendIntent );
                        }
                    }    
                    break;
                // Cache actions only apply to downloadable items that are not live streams;
                // autoplay is true here and false for download only.
                case 11:    // download and play
                    if ( playlist != null ) {
                        AudioItem selected = playlist.getItem( posn );
                        
                        if ( selected != null && selected.isDownloadable() && !selected.getType().isLiveStream() ) {
                            startAudioCacheService( selected, true );
                        }
                    }
                    break;
                case 12:    // download only
                    if ( playlist != null ) {
                        AudioItem selected = playlist.getItem( posn );
                        
                        if ( selected != null && selected.isDownloadable() && !selected.getType().isLiveStream() ) {
                            startAudioCacheService( selected, false );
                        }
                    }
                    break;
                case 13:    // cancel download
                    if ( playlist != null && audioCacheService != null ) {
                        AudioItem selected = playlist.getItem( posn );
                        
                        if ( selected != null ) {
                            audioCacheService.cancelDownload( selected.getUri() );
                        }
                    }
                    break;
                case 14:
                case 15:    // play
                    playTrack( posn );
                    break;
                case 16:    // pause
                    if ( audioService != null && playlist != null ) {
                        // Pause and stop act only when the service holds this playlist and the
                        // chosen row is its current track.
                        if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( posn ) ) {
                            audioService.refresh();
                            audioService.setAutoResume( false );
                            startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
                        }
                    }
                    break;
                case 17:    // stop
                    if ( audioService != null && playlist != null ) {
                        if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( posn ) ) {
                            audioService.refresh();
                            audioService.setAutoResume( false );
                            startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                        }
                    }
                    break;
                // For the service's current track it resets the service position and, when bound,
                // the cached progress; for other rows it resets only the cached progress, which
                // needs the cache service. The list is redrawn only when something was reset.
                case 18:    // reset playback position
                    if ( audioService != null && playlist != null ) {
                        boolean notify = false;
                        
                        if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( posn ) ) {
                            audioService.refresh();
                            audioService.setAutoResume( false );
                            audioService.resetPosition();
                            
                            if ( audioCacheService != null ) {
                                audioCacheService.setProgress( playlist.getUriAt( posn ), 0 );
                            }
                            
                            notify = true;
                        }
                        else {
                            if ( audioCacheService != null ) {
                                audioCacheService.setProgress( playlist.getUriAt( posn ), 0 );
                                notify = true;
                            }
                        }
                        if ( notify ) {
                            BaseAdapter  adapter = (BaseAdapter) this.getListAdapter();
                            if ( adapter != null ) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a DELETE intent with the item's URI.
                case 19:    // delete cached file
                    if ( playlist != null ) {
                        AudioItem item2 = playlist.getItem( posn );
                        
                        if ( item2 != null ) {
                            if ( audioCacheService != null ) {
                                audioCacheService.deleteCached( item2.getUri() );
                            }
                            else {
                                Intent intent = new Intent( "com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                                
                                intent.putExtra( "com.mivorio.dev491009.app476806.extra.FROM_URI", item2.getUri() );
                                startService( intent );
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected( item );
            }
            handled = true;
        }
        else {
            handled =  super.onContextItemSelected( item );
        }
        
        return handled; 
    }    

    /**
     * Reacts to audio service broadcasts for the activity it was created with; every broadcast is
     * ignored unless the service holds a playlist matching the activity's.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
    	final Radio102543 activity;
    	
    	public AudioServiceReceiver( Radio102543 activity ) {
    		super();
    		this.activity = activity;
    	}
    	
		@Override
		public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();

            if ( activity.isPlayingThisPlaylist() ) {
                if ( "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals( action ) ) {
                    String      stateName = intent.getStringExtra( "com.mivorio.dev491009.app476806.extra.STATE" );
                    intent.getIntExtra( "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0 );

                    // Enum.valueOf throws on a missing or unknown name, so every STATE_CHANGED
                    // broadcast must carry a valid state name.
                    switch ( PlaybackState.valueOf( stateName ) ) {
                        // Preparing shows the service's now playing text and the pause button,
                        // stops the animator, shows the time view and resets progress and time to
                        // zero.
                        case Preparing:
                            if ( activity.audioService != null ) {
                                activity.setTrackTitle( activity.audioService.getNowPlayingText() );
                            }
                            
                            activity.updatePlayPauseButtons( true );
                            
                            if ( activity.progressAnimator != null && activity.timeView != null ) {
                                activity.progressAnimator.stop();
                                activity.timeView.setVisibility( View.VISIBLE );
                            }
                            
                            if ( activity.progressBar != null ) {
                                activity.progressBar.setProgress( 0 );
                            }
                            
                            activity.setElapsedTime( "0:00" );
                            
                            break;
                        // Stopped resets progress, time and buttons, and blanks the title unless
                        // it already shows no_track.
                        case Stopped:
                            if ( activity.progressBar == null ) {
                                activity.progressBar = (SeekBar) activity.findViewById( R.id.seekbar );
                            }                        
                            if ( activity.progressBar != null ) {
                                activity.progressBar.setProgress( 0 );
                            }
                            
                            activity.setElapsedTime( "0:00" );
                            activity.updatePlayPauseButtons( false );
                            if ( activity.progressAnimator != null && activity.timeView != null ) {
                                activity.progressAnimator.stop();
                                activity.timeView.setVisibility( View.VISIBLE );
                            }
                            
                            if ( activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
                                activity.setTrackTitle( "" );
                            }
                            break;
                        // Playing refreshes the controls, which also schedules the position
                        // updater, and stops the animator.
                        case Playing:
                            activity.updatePlaybackUi();
                            
                            activity.updatePlayPauseButtons( true );
                            
                            if ( activity.progressAnimator != null && activity.timeView != null ) {
                                activity.progressAnimator.stop();
                                activity.timeView.setVisibility( View.VISIBLE );
                            }
                            break;
                        // Paused shows the play button and starts the animator.
                        case Paused:
                            activity.updatePlayPauseButtons( false );
                            if ( activity.progressAnimator != null ) {
                                activity.progressAnimator.start();
                            }
                            break;
                        default:
                            break;
                    }    
                    
                    // Every state change redraws the list, whichever state it was.
                    BaseAdapter  adapter = (BaseAdapter) activity.getListAdapter();
                    
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ( "com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals( action ) ) {
                    // The position comes from the SEEK_POSITION extra, defaulting to 0; the
                    // progress bar is updated only if it has been looked up, while the time text
                    // is updated in both branches.
                    if ( activity.progressBar != null ) {
                        int      position = intent.getIntExtra( "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0 );
                        
                        activity.progressBar.setProgress( position );
                        activity.setElapsedTime( TimeFormatter.format( position ) );
                    }
                    else {
                        int position = intent.getIntExtra( "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0 );
                        
                        activity.setElapsedTime( TimeFormatter.format( position ) );
                    }
                }
                else if ( "com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
                    // An empty text becomes no_track; a non-empty text while the service is
                    // stopped becomes blank, unless the title already shows no_track.
                    String trackName = intent.getStringExtra( "com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT" );
                    
                    if ( trackName == null || trackName.length() == 0 ) {
                        trackName = activity.getString( R.string.no_track );
                    }
                    else {
                        if ( activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped ) {
                            if ( activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
                                trackName = "";
                            }
                        }                    
                    }
                    
                    activity.setTrackTitle( trackName );
                }
                else if ( "com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals( action ) ) {
                 
                }
                else if ( "com.mivorio.dev491009.app476806.broadcast.ERROR".equals( action ) ) {
                    // A missing message leaves the title unchanged.
                    String message = intent.getStringExtra( "com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE" );
                    
                    if ( message != null ) {
                        activity.setTrackTitle( message );
                    }
                }
            }
		}
    }

    /**
     * Turns playlist manager broadcasts into playlist updates for the activity it was created
     * with. A load installs the list, syncs it into the service, redraws, saves and refreshes the
     * controls; a failed load starts an expansion; an expansion installs the list the same way
     * without saving and then hides the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio102543 activity;
        public PlaylistManagerReceiver( Radio102543 activity ) {
            super();
            this.activity = activity;
        }
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            
            if ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
                // Computed before the activity's playlist is replaced below, so it compares the
                // service's playlist with the old one.
                boolean syncServicePlaylist =   ( activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches( activity.playlist ) ) );
                
                RepeatMode        repeat   = RepeatMode.OFF;
                // Read before the replacement too, so the mode carries over from the old playlist,
                // or from the service or the SEQUENTIAL default.
                PlaylistMode      mode    = activity.getPlaylistMode();
                Playlist          list    = Radio102543_PlaylistManager.getCurrentPlaylist();
                
                if ( list != null ) {
                    activity.playlist = list;
                    activity.playlist .setRepeatMode( repeat );
                    activity.playlist .setPlaylistMode( mode   );
                    activity.syncServicePlaylist( activity.playlist );
                    activity.refreshList( activity.getListView() );    
                    activity.savePlaylist();
                    
                    if ( syncServicePlaylist ) {
                        activity.audioService.setPlaylist( activity.playlist );
                        activity.audioService.refresh();
                    }
                    
                    activity.updatePlaybackUi();

                    // Starts the animator for a service that is paused on this playlist, since no
                    // Paused broadcast would arrive for that state.
                    if ( activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused ) {
                        if ( activity.progressAnimator != null ) {
                            activity.progressAnimator.start();
                        }
                    }
                }
            }
            else if ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
                // A saved playlist that could not be loaded is rebuilt by expansion instead.
                activity.expandPlaylist();
            }
            else if ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
                boolean syncServicePlaylist =   ( activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches( activity.playlist ) ) );

                RepeatMode repeat     = RepeatMode.OFF;
                PlaylistMode mode      = activity.getPlaylistMode();
                Playlist  list      = Radio102543_PlaylistManager.getCurrentPlaylist();
                
                if ( list != null ) {
                    activity.playlist = list;
                    activity.playlist .setRepeatMode( repeat );
                    activity.playlist .setPlaylistMode( mode   );
                    activity.syncServicePlaylist( activity.playlist );
                    activity.refreshList( activity.getListView() );    
                    
                    if ( syncServicePlaylist ) {
                        activity.audioService.setPlaylist( activity.playlist );
                        activity.audioService.refresh();
                    }    
                }
                
                // Hidden even when no playlist came back, so the spinner never outlives the
                // expansion.
                activity.hideRefreshProgress();
            }
            else if ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
                
            }    
            else if ( "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.ERROR".equals( action ) ) {
                // The status name is parsed with Enum.valueOf, which throws for an unknown name;
                // only ERROR_EXPANDING has an effect, hiding the spinner.
                String statusText = intent.getStringExtra( "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS" );
                
                if ( statusText != null ) {
                    PlaylistStatus status     = PlaylistStatus.valueOf( statusText );
                    
                    switch ( status ) {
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
    
    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService,
     * holding the activity it was created with.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio102543 activity;

        public SetRingtoneReceiver( Radio102543 activity ) {
            super();
            this.activity = activity;
        }
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            
            if ( "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
                
            }
            else if ( "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals( action ) ) {
                
            }
        }
    }
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio102543 activity;
        
        @Override
        public void onReceive( Context context, Intent intent ) {  
            Radio102543  activity    = this.activity;
        }
    }
}
