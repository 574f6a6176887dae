/*
 * Shows one radio playlist as a list with play, pause and stop controls, and drives AudioService
 * by starting it with play, pause, stop, previous and next intents. In onCreate the playlist is
 * either requested from the playlist manager, when the track resources are expandable, or built
 * straight from the resource arrays; later manager broadcasts replace it. Playback state comes
 * back as broadcasts into the static helpers, which update views looked up lazily and cached in
 * fields such as trackTitleView and seekBar; onStop drops those caches. List position and the
 * repeat and shuffle modes persist in SharedPreferences, while track info, status text and
 * refresh-action flags survive recreation through the saved Bundle.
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
import android.widget.ListAdapter;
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
 * List screen for one radio playlist. It binds to AudioService and registers three receivers in
 * onStart, and releases both in onStop. The playlist is loaded, expanded and saved through
 * Radio102545_PlaylistManager. The receiver classes reach private members through the static
 * helper methods at the end of this class.
 */
public class Radio102545 extends SherlockListActivity implements
        View.OnClickListener {

    // Shows a toast, reusing the same toast instance
    private void showToast(String s) {
        // Null or empty text shows nothing. A single Toast is created on first use and then only
        // its text is changed, so repeated mode changes reuse that one toast.
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", 0);
            }

            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    // Sets the text of the track title widget
    private void setTrackTitle(String title) {
        // statusText keeps the title even when the view is missing, so the receiver's Stopped and
        // text-changed checks and onSaveInstanceState see the last title.
        statusText = title;

        // The view is looked up once and cached; playTrack and onStop null the cache, so the next
        // call looks it up again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Updates the play and pause buttons
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing is true and the service is on this playlist;
        // otherwise the play button shows. Visibility 8 is View.GONE and 0 is View.VISIBLE, so
        // when both buttons exist exactly one is laid out.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }
    }

    // Sets the text of the current time widget
    private void setCurrentTimeText(String s) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }

    // Returns the display name of a ringtone type
    private String ringtoneTypeName(int ringtoneType) {
        // Maps the type codes that onContextItemSelected passes to setTrackAs (4 alarm, 1
        // ringtone, 2 notification) to display names; any other value throws
        // IllegalArgumentException.
        String name;
        switch (ringtoneType) {
        case 4:
            name = getString(R.string.alarm_sound);
            break;

        case 1:
            name = getString(R.string.ringtone);
            break;

        case 2:
            name = getString(R.string.notification_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    // Sets a track as ringtone, notification / alarm sound
    private void setTrackAs(int i, int j) {
        // Checks run in order: external storage mounted, playlist present, index valid, item not a
        // live stream, and for type 1 only, a phone radio present. The first failed check shows a
        // long toast; only when all pass is SetRingtoneService started with the item, the playlist
        // folder and the type.
        String s = Environment.getExternalStorageState();
        if ("mounted".equals(s)) {
            if (playlist != null) {
                AudioItem audioitem = null;
                if (playlist.isValidIndex(i)) {
                    audioitem = playlist.getItem(i);
                }
                if (audioitem != null) {
                    if (audioitem.getType().isLiveStream()) {
                        s = getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(j));

                        Toast toast = Toast.makeText(this, s, 1);
                        toast.show();
                    } else if (!isTelephonyAvailable() && j == 1) {
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, 1);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM",
                                audioitem);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, 1);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist, 1);
                toast.show();
            }
        } else {
            s = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(j));

            Toast toast = Toast.makeText(this, s, 1);
            toast.show();
        }
    }

    // Creates the share intent
    private Intent createShareIntent() {
        // With a current track in the service, the text is the now-playing text, unless it is the
        // no-track placeholder, plus the item's URI when the item shows it. Without one, the
        // playlist's current item is formatted by buildNowPlayingText. An empty result falls back
        // to the listening_to string with the theme's title.
        String s = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.showsUri()) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + audioitem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioitem = playlist.getCurrentItem();
            s = buildNowPlayingText(audioitem);
        }
        if (s.length() == 0) {
            String title = MenuHelper.getTitle(this, themeIndex);
            s = getString(R.string.listening_to, title);
        }
        // A plain-text ACTION_SEND intent; the share action provider and the share menu item both
        // use it.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);

        return intent;
    }

    // Creates the correct text to share for an audio item
    private String buildNowPlayingText(AudioItem audioitem) {
        // Builds the title, then artist, album and year in parentheses joined by commas, then the
        // URI when the item shows it. Example: title "Song", artist "A", no album, year "1999"
        // gives "Song (A, 1999)". An untitled item uses its URI alone, or an empty string when
        // that is also empty. A null item gives an empty argument; every result is wrapped in the
        // listening_to string.
        String s;
        if (audioitem != null) {
            s = audioitem.getTitle();
            if (s == null || s.length() <= 0) {
                s = audioitem.getUri();
                if (s == null || s.length() <= 0) {
                    s = "";
                } else {
                    s = audioitem.getUri();
                }
            } else {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                // The parentheses are only added when at least one of artist, album or year is
                // non-empty, so a bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    s = s + " (";
                    if (hasArtist) {
                        s = s + artist;
                        if (hasAlbum) {
                            s = s + ", " + album;
                        }
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                    } else if (hasAlbum) {
                        s = s + album;
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                    } else if (hasYear) {
                        s = s + year;
                    }
                    s = s + ")";
                }
                // The URI is only appended in the titled branch, because an untitled item already
                // uses the URI as its text.
                if (audioitem.showsUri()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + audioitem.getUri();
                }
            }
        } else {
            s = "";
        }
        return getString(R.string.listening_to, s);
    }

    // Expands the playlist
    final void expandPlaylist() {
        // An empty named playlist with this screen's playlist mode is built, handed to the manager
        // through the static setPlaylist, and the EXPAND intent carries the ids of the four
        // resource arrays and the file name.
        Intent intent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio102545_PlaylistManager.class);

        // Repeat starts OFF here; the receiver later overwrites both modes with
        // getDefaultRepeatMode and getPlaylistMode.
        Playlist playlist = new PlaylistExpander(this)
                .setName("Radio102545/radio_playlist_476806_491009_102545")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        // If the builder returns null, a long toast reports the failure and the list is redrawn
        // with the existing playlist.
        if (playlist != null) {
            // Hand the expanded playlist to the playlist manager
            Radio102545_PlaylistManager.setPlaylist(playlist);

            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102545_track_files);
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102545_track_titles);
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102545_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102545_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    "Radio102545_playlist.json");
            // SAVE_AFTER_EXPANDING asks the manager to save after expanding; the receiver's
            // PLAYLIST_EXPANDED branch does not call savePlaylist.
            intent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // Shows the spinner now, or marks it pending when the menu has not been created yet.
            showRefreshProgress();
        } else {
            String s = getString(R.string.unable_to_expand_playlist);

            Toast toast = Toast.makeText(this, s, 1);
            toast.show();
            updateList(getListView());
        }
    }

    // Returns the playlist mode to use
    final PlaylistMode getPlaylistMode() {
        // Mode priority is this activity's playlist, then the service's playlist, then SEQUENTIAL
        // when neither exists.
        PlaylistMode playlistmode = null;
        if (playlistmode == null) {
            if (playlist != null) {
                playlistmode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistmode = audioService.getPlaylistMode();
            } else {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }

    // Loads the playlist from storage
    private void loadPlaylist(long l) {
        // l is sent as MAX_AGE_MILLISECS; onCreate passes 0 while track info is shown or being
        // restored and 86400000, which is 24 hours, otherwise.
        Intent intent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.action.LOAD",
                null, this, Radio102545_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102545_playlist.json");
        intent.putExtra(
                "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    // Saves the playlist to storage
    final void savePlaylist() {
        // The manager is given the playlist through its static setPlaylist, so that call comes
        // before startService. A null playlist is handed over as is.
        Intent intent = new Intent(
                "com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.action.SAVE",
                null, this, Radio102545_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                "Radio102545_playlist.json");
        Radio102545_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    // Building the playlist list
    private void updateList(ListView listview) {
        // A null list view skips everything, including the pending play of track 0.
        if (listview != null) {
            ListAdapter listadapter = getListAdapter();
            // The first call creates a PlaylistAdapter with the audio_list_row_radio102545 row
            // layout; later calls only give the existing adapter the current playlist.
            if (listadapter == null) {
                listadapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio102545);

                setListAdapter(listadapter);
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter) listadapter;
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // Restores the first visible row index and its pixel offset written by
            // saveListPosition; with nothing saved both are 0, the top of the list.
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // A pending restore plays track 0 once when the service is idle, or active on a
            // non-matching playlist; the flag is cleared either way so later list updates do not
            // start playback again.
            if (pendingSelectionRestore && playlist != null
                    && audioService != null) {
                boolean sameplaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || audioService.isActive() && !sameplaylist) {
                    playTrack(0);
                }
                pendingSelectionRestore = false;
            }
        }
    }

    // Saves the current list position
    private void saveListPosition() {
        // Stores the first visible index and the top pixel of its view, which is negative when
        // that row is partly scrolled off, so updateList can pass both to setSelectionFromTop.
        int i = getListView().getFirstVisiblePosition();
        int j = 0;
        View view = getListView().getChildAt(0);
        if (view != null) {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences
                    .edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null) {
                    // The playlist's player state is stored by enum name and its current index as
                    // an int, next to the list position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Updates PlaylistMode
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        // The mode goes to the local playlist, the service's playlist and the shared AudioActivity
        // preferences; either playlist may be missing. playlistmode must be non-null because
        // name() is called on it.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistmode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences
                    .edit();
            if (editor != null) {
                // Only the enum name is stored, so renaming a PlaylistMode constant changes what
                // is stored under PLAYLIST_MODE.
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    // Updates RepeatMode
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        // The service is told first, then the local playlist; REPEAT_MODE goes to the same
        // preferences file as PLAYLIST_MODE, and repeatmode must be non-null.
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }

        SharedPreferences sharedpreferences = getSharedPreferences(
                "com.mivorio.dev491009.app476806.AudioActivity", 0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences
                    .edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    // Refreshes the status text, current time text and play / pause
    // buttons
    final void refreshPlaybackUi() {
        // Nothing changes when there is no service or it is on a non-matching playlist.
        if (audioService != null && isPlayingThisPlaylist()) {

            if (audioService.hasCurrentTrack()) {
                // The title is only re-read from the service after the cached view was dropped, as
                // playTrack and onStop do.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 shows 0:00.
                int i = audioService.getPosition();
                if (i != -1) {
                    setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    setCurrentTimeText("0:00");
                }
                // While playing, timeUpdater is posted one second later on the time view to
                // advance the text.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(timeUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Start playing track at index
    private void playTrack(int i) {
        // The current index is set on the playlist before the service gets it, and the play intent
        // also carries i as TRACK_INDEX.
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }
        // Playback only starts when the adapter has an item at i and the service is bound.
        AudioItem audioitem = (AudioItem) getListAdapter().getItem(i);
        if (audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
                    i);
            startService(intent);
            // Nulling the cached title view makes the next refreshPlaybackUi read the title from
            // the service again.
            trackTitleView = null;
            // When the service is not bound, the same intent is used to bind it and the UI refresh
            // is skipped here.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(intent, audioConnection, 1);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Returns true if the audio service is using this activity's playlist
    final boolean isPlayingThisPlaylist() {
        // Matching uses Playlist.matches rather than identity, so a reloaded playlist that matches
        // the service's still counts.
        if (audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * telephony being available.
     */
    private boolean isTelephonyAvailable() {
        boolean result = true;
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonymanager != null
                && telephonymanager.getPhoneType() == 0) {
            result = false;
        }

        return result;
    }

    // Show the progress bar on the menu refresh icon
    private void showRefreshProgress() {
        // Without the menu item, progressActionReady marks the spinner as pending and
        // onCreateOptionsMenu shows it once the item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionReady = false;
        } else {
            progressActionReady = true;
        }
    }

    // Hides the progress bar on the menu refresh icon
    final void hideRefreshProgress() {
        // Clearing the pending flag too means a spinner hidden before the menu exists is never
        // shown later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionReady = false;
    }

    // Updates current time text view
    Runnable timeUpdater = new ProgressUpdateRunnable(this);

    // Blinks the current time while paused
    ProgressTicker progressTicker = new ProgressTicker(
            new BlinkIndicatorRunnable(this));

    /**
     * Display rotation, read at the end of onCreate; -1 until then.
     */
    private int screenRotation = -1;

    /**
     * False from the field and the constructor, and nothing in this class sets it, so
     * onCreateOptionsMenu removes the share item.
     */
    private boolean shareActionVisible = false;

    /**
     * True when the refresh menu item should stay in the menu; set when the track resources are
     * expandable and kept in the Bundle.
     */
    private boolean needRefreshAction;

    /**
     * True when showRefreshProgress ran before the refresh item existed; onCreateOptionsMenu then
     * shows the spinner. Saved in the Bundle.
     */
    private boolean progressActionReady;

    /**
     * The refresh menu item; null until onCreateOptionsMenu runs, and null when no refresh action
     * is needed.
     */
    private MenuItem refreshMenuItem;

    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers.
     */
    private int listOffset;

    /**
     * Set in onRetainNonConfigurationInstance and reset in every onPause.
     */
    private boolean retainingConfig;

    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Whether the track resources can be expanded; onStop saves and onRestart reloads only when
     * this is true.
     */
    private boolean playlistExpandable;

    /**
     * Turns on the share entry of the context menu; the constructor sets it true.
     */
    private boolean shareEnabled;

    private boolean alarmEnabled;

    private boolean notificationEnabled;

    /**
     * The ringtone, notification and alarm entries start off in the constructor; the ringtone
     * entry also needs telephony.
     */
    private boolean ringtoneEnabled;

    /**
     * Set when a bind starts and cleared in onStop; onStart binds only when neither this nor
     * serviceBound is set.
     */
    private boolean bindingInProgress;

    /**
     * Checked before unbindService in onStop and reset there, and playTrack binds only when it is
     * false.
     */
    boolean serviceBound;

    /**
     * Created with the activity; onPrepareDialog posts the placeholder-info and error-toast
     * runnables to it.
     */
    private final Handler handler = new Handler();

    private Toast toast;

    /**
     * Service instance used for all playback calls; onDestroy sets it back to null.
     */
    AudioService audioService;

    /**
     * Cache service used for downloads, cached-file checks and saved positions; null means the
     * intent paths in onContextItemSelected are used.
     */
    AudioCacheService audioCacheService;

    /**
     * The screen's playlist; null until built or loaded, and replaced whenever the manager reports
     * a new one.
     */
    Playlist playlist;

    PlayerType playerType;

    /**
     * When true, the next updateList with a playlist and a bound service plays track 0 if the
     * service is idle or on a non-matching playlist.
     */
    boolean pendingSelectionRestore;

    /**
     * Theme index; -1 from the constructor until onCreate reads it from MenuHelper.
     */
    int themeIndex;

    private ImageView backgroundView;

    boolean blinkVisible;

    private View trackInfoView;

    /**
     * True while the track info dialog is shown; onPrepareDialog fills dialog 2 only then, and
     * onSaveInstanceState reads the dialog's scroll offset only then.
     */
    boolean showingTrackInfo;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoDescription;

    String trackInfoShoutcast;

    /**
     * Scroll offset of the track info dialog, written by onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;

    /**
     * Last text passed to setTrackTitle, kept even when the view is missing and saved in the
     * Bundle as StatusText.
     */
    String statusText;

    private TextView trackTitleView;

    /**
     * Time text view, cached by setCurrentTimeText; the blink helpers and the one-second tick use
     * it only once it is cached.
     */
    TextView timeCurrentView;

    private TrackInfoTask trackInfoLoader;

    /**
     * Track whose info is being fetched; set before showDialog(3) and saved in the Bundle as
     * GettingTrackInfo.
     */
    AudioItem pendingTrackItem;

    /**
     * Seek bar, cached by resetProgress and nulled in onStop; the receiver's position branch falls
     * back to text only while it is null.
     */
    SeekBar seekBar;

    /**
     * The running info task from onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    boolean serviceFlag;

    private ImageButton playButton, pauseButton, stopButton;

    private Radio102545$AudioServiceReceiver audioServiceReceiver;

    private Radio102545$SetRingtoneReceiver setRingtoneReceiver;

    PlaylistLoader pendingTask;

    /**
     * Playlist manager receiver, registered in onStart and unregistered in onStop.
     */
    private Radio102545$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Connection used by both onStart and playTrack to bind AudioService, and passed to
     * unbindService in onStop.
     */
    private ServiceConnection audioConnection;

    private ServiceConnection cacheConnection;

    private static boolean sShowPlaylistHeader;

    private static ThemeHelper themeHelper;

    // Fills in the track info dialog or starts loading the track info
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);

        // Dialog 2 is the track info view, filled from the trackInfo fields; preparing dialog 3,
        // the progress dialog, starts the task that fetches info for pendingTrackItem.
        if (i != 2) {
            if (i == 3) {
                AudioItem audioitem = pendingTrackItem;
                if (audioitem != null) {
                    // Live streams read metadata from the stream URI with RemoteInfoTask; other
                    // items use AssetInfoTask for bundled assets and FileInfoTask otherwise, each
                    // reporting back through its callback.
                    if (audioitem.getType().isLiveStream()) {
                        pendingTrackItem = audioitem;
                        Radio102545MetadataCallback metadataCallback = new Radio102545MetadataCallback(
                                this, audioitem);
                        RemoteInfoTask remoteinfotask = new RemoteInfoTask(
                                metadataCallback);
                        infoTask = remoteinfotask;
                        String uris[] = new String[1];
                        uris[0] = audioitem.getUri();

                        remoteinfotask.execute(uris);
                    } else {
                        pendingTrackItem = audioitem;
                        Radio102545TrackInfoCallback trackInfoCallback = new Radio102545TrackInfoCallback(
                                this, audioitem);
                        if (audioitem.isAsset()) {
                            AssetInfoTask assetinfotask = new AssetInfoTask(
                                    trackInfoCallback);
                            infoTask = assetinfotask;
                            try {
                                // The asset path is the playlist folder plus "/" plus the URI, or
                                // the URI alone when the folder is null or empty. Example: folder
                                // "radio" and URI "a.mp3" open "radio/a.mp3".
                                if (playlist == null) {
                                    throw new IOException("Playlist not loaded");
                                }
                                String s = audioitem.getUri();
                                String path = playlist.getFolder();
                                if (path == null || "".equals(path)) {
                                    path = s;
                                } else {
                                    path = path + "/" + s;
                                }
                                AssetFileDescriptor descriptors[] = new AssetFileDescriptor[1];
                                descriptors[0] = getAssets().openFd(path);

                                assetinfotask.execute(descriptors);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Radio102545PlaceholderInfoRunnable(
                                            this, audioitem));
                                }
                            }
                        } else {
                            FileInfoTask fileinfotask = new FileInfoTask(
                                    trackInfoCallback);
                            infoTask = fileinfotask;
                            fileinfotask.execute(new String[] { audioitem.getUri() });
                        }
                    }
                } else if (handler != null) {
                    // Without a pending item, no task starts and the error-toast runnable is
                    // posted.
                    handler.post(new Radio102545TrackInfoErrorToast(this));
                }
            }
        } else if (showingTrackInfo && trackInfoView != null) {
            // Each field below follows one pattern: heading, divider line and text are shown (0)
            // when the value is non-empty and set to GONE (8) otherwise, so an empty field leaves
            // no gap.
            TextView textview = (TextView) trackInfoView
                    .findViewById(R.id.title_text);
            if (textview != null) {
                // A missing title shows the track_has_no_title string instead of hiding the row.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textview.setText(trackInfoTitle);
                } else {
                    textview.setText(getString(R.string.track_has_no_title));
                }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            boolean hasArtist;
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                hasArtist = true;
            } else {
                hasArtist = false;
            }
            if (hasArtist) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(0);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(0);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(0);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(8);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(8);
                }
                if (artistText != null) {
                    artistText.setVisibility(8);
                }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            boolean hasAlbum;
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                hasAlbum = true;
            } else {
                hasAlbum = false;
            }
            if (hasAlbum) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(0);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(0);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(0);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(8);
                }

                if (albumLine != null) {
                    albumLine.setVisibility(8);
                }
                if (albumText != null) {
                    albumText.setVisibility(8);
                }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            boolean hasYear;
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                hasYear = true;
            } else {
                hasYear = false;
            }
            if (hasYear) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(0);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(0);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(0);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(8);
                }

                if (yearLine != null) {
                    yearLine.setVisibility(8);
                }
                if (yearText != null) {
                    yearText.setVisibility(8);
                }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            boolean hasShoutcast;
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                hasShoutcast = true;
            } else {
                hasShoutcast = false;
            }
            if (hasShoutcast) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(0);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(0);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(0);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(8);
                }

                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(8);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(8);
                }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            boolean hasDescription;
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                hasDescription = true;
            } else {
                hasDescription = false;
            }

            if (hasDescription) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(0);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(0);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(0);
                    // The scroll runnable is posted to the scroll view, so it runs after the
                    // description text has been laid out.
                    ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollview != null) {
                        Radio102545ScrollToEndRunnable scrollRunnable = new Radio102545ScrollToEndRunnable(this, scrollview);

                        scrollview.post(scrollRunnable);
                    }
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(8);
                }

                if (descriptionLine != null) {
                    descriptionLine.setVisibility(8);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(8);
                }
            }
        }
    }

    // Sets up the activity layout
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.audio_list);

        // The control bar is a ViewStub swapped for radio_controls; setInflatedId(-1) leaves the
        // inflated root with its own id, and when inflation yields no view the stub is hidden.
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);

        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.radio_controls);

            viewstub.setInflatedId(-1);

            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(View.GONE);
            } else {
                TextView textview = (TextView) view.findViewById(R.id.track_title);
                if (textview != null) {
                    try {
                        // If ColorParser throws IllegalArgumentException, the layout's text colour
                        // is kept.
                        int color = ColorParser.parse("#bebebe");
                        textview.setTextColor(color);
                    } catch (IllegalArgumentException illegalargumentexception) {
                        // Keep the default text color
                    }
                }
            }
        }

        // Buttons are looked up once and cached; the activity itself handles their clicks in
        // onClick by view id.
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

        // The constructor sets themeIndex to -1, so each new instance reads the theme here.
        if (themeIndex == -1) {
            themeIndex = MenuHelper.getThemeId(this);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            int drawable = themeHelper
                    .getResourceId(this, "button_grid");

            MenuHelper.setupActionBar(actionbar, false, drawable);

            MenuHelper.applyTheme(this, actionbar, themeIndex);
        }

        ListView listview = getListView();
        registerForContextMenu(listview);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Alpha 0x7F is 127 of 255, so the grey frosting is about half transparent over the
            // background.
            int frostingColor = 0x7F333333;
            frostingView.setBackgroundColor(frostingColor);
        }

        // Restore saved state
        boolean restoringTrackInfo = false;
        // Track info counts as being restored when a fetch was pending or the dialog was showing,
        // which makes the load below ask for a max age of 0.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");

            pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
            } else {
                restoringTrackInfo = showingTrackInfo;
            }

            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        pendingSelectionRestore = false;
        // When the manager is not running, an expandable playlist is loaded from storage and a
        // non-expandable one is built here. When it is running, a fresh start only recomputes the
        // flags, and the spinner is shown while an expansion is in progress.
        boolean b = Radio102545_PlaylistManager.isRunning(this);
        if (!b) {
            boolean valid = Playlist.isExpandable(this,
                    R.array.Radio102545_track_types,
                    R.array.Radio102545_track_files);
            playlistExpandable = valid;

            if (valid) {
                needRefreshAction = true;
                // Restoring track info asks for a max age of 0; otherwise a stored playlist up to
                // 86400000 ms, 24 hours, old is requested.
                if (showingTrackInfo || restoringTrackInfo) {
                    loadPlaylist(0L);
                } else {
                    loadPlaylist(86400000L);
                }
            } else {
                // Non-expandable tracks are built from the four resource arrays right away, so the
                // list shows without waiting for a broadcast.
                playlist = new PlaylistExpander(this)
                        .setName("Radio102545/radio_playlist_476806_491009_102545")
                        .setTracks(this,
                                R.array.Radio102545_track_files,
                                R.array.Radio102545_track_titles,
                                R.array.Radio102545_track_descriptions,
                                R.array.Radio102545_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                updateList(listview);
            }
        } else {
            if (bundle == null) {
                boolean valid = Playlist.isExpandable(this,
                        R.array.Radio102545_track_types,
                        R.array.Radio102545_track_files);
                playlistExpandable = valid;
                needRefreshAction = valid;
            }
            if (Radio102545_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    // Creates the dialogs
    protected Dialog onCreateDialog(int i) {
        Dialog dialog = null;
        // Id 0 comes from DialogFactory, 2 is the track info alert around trackInfoView, and 3 is
        // the progress dialog whose cancel listener handles the info task; 1 and unknown ids go to
        // the superclass.
        switch (i) {
        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 1:
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 2:
            LayoutInflater layoutinflater = LayoutInflater.from(this);
            int j = R.layout.audio_track_info;
            // trackInfoView is kept in a field because onPrepareDialog and onSaveInstanceState
            // read its child views.
            trackInfoView = layoutinflater.inflate(j, null);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new Radio102545DialogClickListener(this))
                    .setOnCancelListener(
                            new Radio102545DialogCancelListener(this));

            AlertDialog alertdialog = builder.create();
            dialog = alertdialog;
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            String s = getString(R.string.getting_track_info);

            progressdialog.setMessage(s);
            progressdialog.setIndeterminate(true);
            Radio102545CancelTaskListener cancelTaskListener = new Radio102545CancelTaskListener(
                    this);

            progressdialog
                    .setOnCancelListener(cancelTaskListener);
            break;
        }

        return dialog;
    }

    // Options menu
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        // With the share action flag the provider gets a history file and the current share
        // intent; otherwise the share item is removed.
        if (shareActionVisible) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem
                        .getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");

                    Intent intent = createShareIntent();

                    shareactionprovider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuinflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is kept only when a refresh action is needed; a spinner flagged as
        // pending by showRefreshProgress is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // Creates context menu
    public void onCreateContextMenu(ContextMenu contextmenu, View view,
            ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);

        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        // Each entry's item id is the list position, which onContextItemSelected adds listOffset
        // to; the group id picks the action: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
        int i = adaptercontextmenuinfo.position + listOffset;
        // A missing playlist or an index out of range leaves the menu without entries.
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());

                contextmenu.add(6, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both its flag and a phone radio.
            if (ringtoneEnabled && isTelephonyAvailable()) {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    // Called when a context menu item is selected
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        boolean handled = true;
        int i = menuitem.getItemId();
        // Item id -1 is not a list row and goes to the superclass.
        if (i != -1) {
            int j = i + listOffset;
            // Each action group re-checks its enable flag; ringtone, notification and alarm pass
            // type 1, 2 and 4 to setTrackAs.
            switch (menuitem.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setTrackAs(j, 1);
                }

                break;

            case 2:
                if (notificationEnabled) {
                    setTrackAs(j, 2);
                }

                break;

            case 3:
                if (alarmEnabled) {
                    setTrackAs(j, 4);
                }

                break;

            case 4:
                if (shareEnabled) {
                    // Shares the chosen row, not the current track; a missing playlist or item
                    // shows a toast and starts no activity.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(j);
                        if (audioitem != null) {
                            String text = buildNowPlayingText(audioitem);

                            // buildNowPlayingText wraps its text in the listening_to string, so
                            // this fallback only runs when that formatted result is empty.
                            if (text.length() == 0) {
                                String title = MenuHelper.getTitle(this, themeIndex);
                                text = getString(R.string.listening_to, title);
                            }

                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast toast = Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    1);

                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist, 1);
                        toast.show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;

            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                handled = super.onContextItemSelected(menuitem);
                break;

            case 11:
                // Groups 11 and 12 download a downloadable, non-live item, with AUTOPLAY true and
                // false; they call a bound cache service directly or start it with a DOWNLOAD
                // intent.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(j);
                    if (item != null && item.isDownloadable()
                            && !item.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                    item.getUri());
                            downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }

                break;

            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(j);
                    if (item != null && item.isDownloadable()
                            && !item.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                    item.getUri());
                            downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);

                            startService(downloadIntent);
                        }
                    }
                }

                break;

            case 13:
                // Cancelling only works through a bound cache service; there is no intent path.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(j);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }

                break;

            case 14:
                playTrack(j);
                break;

            case 15:
                playTrack(j);
                break;

            case 16:
                if (audioService != null && playlist != null) {
                    boolean playingThis = isPlayingThisPlaylist();

                    // Pause, stop and restart only act when the service is on this playlist and
                    // the row is its current track.
                    if (playingThis
                            && playlist.isCurrentIndex(j)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(),
                                null, this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                }

                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean playingThis = isPlayingThisPlaylist();

                    if (playingThis
                            && playlist.isCurrentIndex(j)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(),
                                null, this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                }

                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean playingThis = isPlayingThisPlaylist();
                    boolean changed;

                    // For the current track the service position is reset too; for any row the
                    // saved cache position of its URI is set to 0 when a cache service is bound,
                    // and the rows are redrawn only when something changed.
                    if (playingThis
                            && playlist.isCurrentIndex(j)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(j), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(j), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                        if (baseadapter != null) {
                            baseadapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(j);
                    if (item != null) {
                        if (audioCacheService != null) {
                            // Deletes the cached file through the bound cache service, or through
                            // a DELETE intent when it is not bound.
                            audioCacheService.deleteCached(item.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI",
                                    item.getUri());

                            startService(deleteIntent);
                        }
                    }
                }

                break;

            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(j);

                    if (item != null) {
                        item.getType().isLiveStream();

                        // The stored item is read by onPrepareDialog for dialog 3, which starts
                        // the info fetch.
                        pendingTrackItem = item;

                        showDialog(3);
                    }
                }
                break;
            }
        } else {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    // Handles the options menu items
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean handled = false;
        // Items not handled here go to MenuHelper and then the superclass; the shuffle items leave
        // handled false, so they reach MenuHelper too.
        switch (menuitem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }

                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first so updateList can restore it when the expanded
                // playlist arrives.
                saveListPosition();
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
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; without one they
                // reach MenuHelper and the superclass.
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
                    AudioService audioservice = audioService;
                }
                Toast toast = Toast.makeText(this,
                        R.string.no_current_track, 1);

                toast.show();

                handled = true;
                break;
        }

        return handled || MenuHelper.handleMenuItem(this, menuitem)
                || super.onOptionsItemSelected(menuitem);
    }

    // Starts play when list item is clicked
    protected void onListItemClick(ListView listview, View view, int i,
            long l) {
        // listOffset maps the row to a playlist index; any non-negative index starts playback.
        int j = i + listOffset;

        if (j >= 0) {
            playTrack(j);
        }

        super.onListItemClick(listview, view, i, l);
    }

    // Handles the playback control buttons
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();

            // Play hands the playlist to the service and starts it at the playlist's current
            // index, or 0 without a playlist, with PLAYER_TYPE 3, the same value onStart binds
            // with.
            if (i == R.id.play) {
                if (audioService != null) {

                    audioService.setPlaylist(playlist);

                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (i == R.id.prev) {
                // Previous and next go to the service only when it is on this playlist; otherwise
                // they move the playlist's current index and redraw the rows without playing.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {

                    playlist.moveToPrevious();

                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();

                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, 1);

                    toast.show();
                }
            } else if (i == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {

                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();

                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, 1);

                    toast.show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
                // state.
                PlaylistMode playlistmode = getPlaylistMode();

                if (playlistmode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (i == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist
                // it starts from OFF, and setRepeatMode then only updates the service and
                // preferences.
                RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeatmode) {
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                default:
                    break;
                }
            }
        }
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    // Remembers that the configuration is being retained
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    // Restore list state
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        listState = bundle.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and cleared, so a later resume does not move the
        // list back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);

            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    // Binds to the audio service and registers the receivers
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

        // The default play mode is read again on every start.
        playerType = PodcastPreferences
                .getDefaultPlayMode(this);

        // A bind starts only when neither bound nor binding; flag 1 is Context.BIND_AUTO_CREATE,
        // so the service is created if needed.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;

            Intent intent = new Intent(
                    "com.mivorio.dev491009.app476806.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, 1);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // and nulls all three, so every start registers each one once.
        if (audioServiceReceiver == null) {
            IntentFilter intentfilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");

            audioServiceReceiver = new Radio102545$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentfilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");

            setRingtoneReceiver = new Radio102545$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");

            playlistManagerReceiver = new Radio102545$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        playlistFilter);
            }
        }
        // Refreshes the controls at once when the service is already set; otherwise
        // refreshPlaybackUi changes nothing.
        refreshPlaybackUi();
    }

    // Saves the list position
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // The list position is saved on every pause for updateList to restore.
        saveListPosition();
        retainingConfig = false;
    }

    // Cleanup and unregister receivers
    protected void onStop() {
        super.onStop();
        // The playlist is saved only when expandable, and the save is skipped while the manager
        // reports itself busy.
        if (playlistExpandable && !Radio102545_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // Both flags are reset after unbinding so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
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

        // Cached views are dropped so later lookups call findViewById again, and hiding the
        // spinner also clears its pending flag.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    // Cancels the track info task and releases views
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        // The info task is cancelled, and the service, pending item and background images are
        // released.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    // Save instance state
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // listState is also kept in the field, which onResume applies.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while it is showing; otherwise no
        // TrackInfoScrollY is written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressActionReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's last status decides: EXPANDED runs the expansion
        // again, SAVED reloads with a 24 hour max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus playliststatus = Radio102545_PlaylistManager
                    .readStatus(this);

            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }

    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    static String formatTime(int i) {
        return TimeFormatter.format(i);
    }

    static void refreshList(Radio102545 radio102545, ListView listview) {
        radio102545.updateList(listview);
    }

    static boolean showsArtwork() {
        return false;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for it.
     */
    static boolean isCached(Radio102545 radio102545, String s) {
        return radio102545.audioCacheService != null && s != null && s.length() > 0
                && new File(radio102545.audioCacheService.getFilePath(s)).exists();
    }

    // Hands a newly loaded playlist to the audio service, keeping the
    // current track if the service was already playing the same playlist
    static void syncServicePlaylist(Radio102545 radio102545, Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist, and a service holding a
        // non-matching playlist keeps it. Otherwise the service's current track is carried into
        // the new playlist along with its playback state, and the new playlist is given to the
        // service. Example: the service is on index 3 of a matching playlist and its current item
        // is still the item at 3, so the new playlist's current index becomes 3.
        if (radio102545.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio102545.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int j = servicePlaylist.getCurrentIndex();
                    // When the index is -1 or no longer points at the service's current item, the
                    // new playlist is searched for the item, then for its URI; a result of -1
                    // leaves the new playlist's index unchanged.
                    if (j == -1 || !AudioItem.isSame(servicePlaylist.getItem(j),
                            radio102545.audioService.getCurrentItem())) {
                        AudioItem audioitem = radio102545.audioService.getCurrentItem();
                        if (audioitem != null) {
                            j = newPlaylist.indexOf(audioitem);
                            if (j == -1) {
                                j = newPlaylist.indexOfUri(audioitem.getUri());
                            }
                        } else {
                            j = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(j)) {
                        newPlaylist.setCurrentIndex(j);
                    }
                }
                // The playback state is copied even when the service already holds this same
                // playlist object.
                newPlaylist.setPlaybackState(radio102545.audioService.getState());
            }
            // A service with no playlist also receives the new one.
            radio102545.audioService.setPlaylist(newPlaylist);
            radio102545.audioService.refresh();
        }
    }

    static void showPlaying(Radio102545 radio102545, boolean playing) {
        radio102545.updatePlayPauseButtons(playing);
    }

    static boolean showsTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static AudioItem clearPendingTrackItem(Radio102545 radio102545) {
        radio102545.pendingTrackItem = null;
        return null;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static int resetTrackInfoScroll(Radio102545 radio102545) {
        radio102545.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio102545 radio102545) {
        radio102545.infoTask = null;
        return null;
    }

    static void showTrackTitle(Radio102545 radio102545, String s) {
        radio102545.setTrackTitle(s);
    }

    static void showCurrentTime(Radio102545 radio102545, String s) {
        radio102545.setCurrentTimeText(s);
    }

    static void stopBlinking(Radio102545 radio102545) {
        // Nothing happens until timeCurrentView is cached; otherwise the ticker stops and the time
        // text is set visible so it is not left hidden.
        if (radio102545.progressTicker != null && radio102545.timeCurrentView != null) {
            radio102545.progressTicker.stop();
            radio102545.timeCurrentView.setVisibility(0);
        }
    }

    static void resetProgress(Radio102545 radio102545) {
        // Finds and caches the seek bar when needed, then puts it at 0 and the time text at 0:00.
        if (radio102545.seekBar == null) {
            radio102545.seekBar = (SeekBar) radio102545.findViewById(R.id.seekbar);
        }
        if (radio102545.seekBar != null) {
            radio102545.seekBar.setProgress(0);
        }
        radio102545.setCurrentTimeText("0:00");
    }

    static void startBlinking(Radio102545 radio102545) {
        // Starts the ticker even while timeCurrentView is not cached yet.
        if (radio102545.progressTicker != null) {
            radio102545.progressTicker.start();
        }
    }

    static void playFirstTrack(Radio102545 radio102545) {
        radio102545.playTrack(0);
    }

    static boolean clearSelectionRestore(Radio102545 radio102545) {
        radio102545.pendingSelectionRestore = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Radio102545 radio102545) {
        radio102545.pendingTask = null;
        return null;
    }

    static {
        sShowPlaylistHeader = true;
        themeHelper = new ThemeHelper();
    }

    /**
     * Defaults: stream player type, theme index -1 so onCreate reads it, share entry on, ringtone,
     * notification and alarm entries off, and nothing bound. The audio connection is made here so
     * onStart and playTrack can bind with it.
     */
    public Radio102545() {
        playerType = PlayerType.STREAM;
        themeIndex = -1;
        toast = null;
        shareActionVisible = false;
        serviceBound = false;
        bindingInProgress = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        blinkVisible = false;
        audioConnection = new PlaybackServiceConnection(this);
        cacheConnection = new CacheServiceConnection6(this);
    }
}
