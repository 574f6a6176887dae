/*
 * Runs a list screen for a fixed radio playlist defined in resource arrays. onCreate either asks
 * the playlist manager service to load a stored copy, when the track list needs expanding, or
 * builds the playlist directly, and the manager's broadcasts later install what it produced.
 * onStart binds to the audio service and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so service-driven updates only reach the screen between those calls. Buttons,
 * option items and long-press items send intents to the audio, cache and ringtone services, and
 * the playlist field is compared with the service queue through matches to decide whether the
 * controls reflect the service. Static helpers at the end give the receivers, listeners and
 * runnables in other classes access to private state.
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

public class Radio102559 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared preferences file for the PLAYLIST_MODE and REPEAT_MODE choices; list scroll position
     * and player state go instead to the per-activity file from getPreferences.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev491009.app476806.AudioActivity";
    /**
     * Dialog ids for showDialog; onCreateDialog builds each once and onPrepareDialog fills it
     * before every showing.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAITING_FOR_INFO = 3;
    /**
     * File name the playlist manager uses for the load, save and expand actions alike, so all
     * three work on the same stored copy.
     */
    private static final String PLAYLIST_FILE = "Radio102559_playlist.json";
    private static boolean enabled = true;
    PlaylistLoader loadTask;
    private Radio102559CacheSyncTask playlistLoadTask;
    /**
     * The playlist shown in the list; null until onCreate builds it or a manager broadcast
     * installs one, so most uses check for null first.
     */
    Playlist playlist;
    private Radio102559$PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the resource track list needs expanding by the manager service; it decides whether
     * onCreate loads, onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * Spinner request remembered when showRefreshProgress runs before the options menu exists;
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgress;
    /**
     * Keeps the refresh item in the options menu; saved and restored across recreation.
     */
    private boolean needRefreshAction;
    /**
     * When set, updateList starts track 0 if the service is idle or busy with another playlist,
     * then clears it.
     */
    boolean needsSync;
    private int lastRotation = -1;
    private Parcelable listState;
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;
    int infoScrollY;
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Last text given to setTrackTitle; saved across recreation and compared with the no-track
     * string by the audio receiver.
     */
    String statusText;
    /**
     * Item whose details the waiting dialog is fetching; kept across recreation under
     * GettingTrackInfo so the fetch can restart.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    int themeId = -1;
    private ImageView artImage;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Bound audio service, null until connected and again after onDestroy; most uses check for
     * null.
     */
    AudioService audioService;
    private Radio102559$AudioServiceReceiver audioReceiver;
    AudioCacheService cacheService;
    private Radio102559$SetRingtoneReceiver ringtoneReceiver;
    PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast so a new message replaces the shown one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together keep onStart and playTrack from issuing a second
     * bindService while one is pending or active; onStop clears both.
     */
    boolean serviceBound = false;
    boolean cacheBound;
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private MenuItem refreshMenuItem;

    /**
     * Whether or not we're allowed to set ringtones
     */
    private boolean ringtoneAllowed = false;

    /**
     * Whether or not we're allowed to set notification sounds
     */
    private boolean notificationAllowed = false;

    /**
     * Whether or not we're allowed to set alarm sounds
     */
    private boolean alarmAllowed = false;

    /**
     * Whether or not we're allowed to share audio items
     */
    private boolean shareAllowed = true;

    /**
     * With this false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareEnabled = false;
    boolean blinkVisible = false;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();

    /**
     * Builds share text for one item. With a title it gives the title followed by album, artist
     * and year in parentheses, leaving out empty parts, e.g. title Song, no album, artist Band,
     * year 1999 gives "Song (Band, 1999)"; with none of the three only the title. The URI is
     * appended after a space when the item shows it, and with no title the URI alone is used. The
     * result is always wrapped in the listening_to string, even when empty.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        String bookTitle = "";

        if (item != null) {
            bookTitle = item.getTitle();

            if (bookTitle != null && bookTitle.length() > 0) {
                String chapterTitle = item.getAlbum();
                String author = item.getArtist();
                String copyright = item.getYear();
                boolean hasChapter = chapterTitle != null && chapterTitle.length() > 0;
                boolean hasAuthor = author != null && author.length() > 0;
                boolean hasCopyright = copyright != null && copyright.length() > 0;

                if (hasChapter || hasAuthor || hasCopyright) {
                    text = bookTitle + " (";

                    if (hasChapter) {
                        text += chapterTitle;

                        if (hasAuthor) {
                            text += ", " + author;
                        }

                        if (hasCopyright) {
                            text += ", " + copyright;
                        }
                    }
                    else if (hasAuthor) {
                        text += author;

                        if (hasCopyright) {
                            text += ", " + copyright;
                        }
                    }
                    else if (hasCopyright) {
                        text += copyright;
                    }

                    text += ")";
                }
                else {
                    text = bookTitle;
                }

                boolean hasChapterNumber = item.showsUri();

                if (hasChapterNumber) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.getUri();
                }
            }
            else {
                String uri = item.getUri();

                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the ringtone service to set the item at pos as the given sound type. It needs mounted
     * external storage, a playlist and a valid index, refuses live streams and refuses phone
     * ringtones on devices without telephony; each refusal shows a toast and starts nothing.
     */
    private void setRingtone(int pos, int type) {
        String errorMessage;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getTypeName throws for any type other than the three RingtoneManager
                        // sound types, which are the only ones the context menu passes.
                        errorMessage = getString(R.string.unable_to_set_live_stream, getTypeName(type));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service receives the item, the playlist folder and the type; it
                        // reports back through the broadcasts the ringtone receiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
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
            errorMessage = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the stored playlist file, accepting a copy no older than
     * maxAge milliseconds; the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.LOAD", null,
                this, Radio102559_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist: the first call creates the adapter, later calls swap its
     * playlist. A null listView makes it do nothing.
     */
    private void updateList(ListView listView) {
        SharedPreferences prefs;

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102559));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position savePreferences wrote, e.g. listIndex 5 and listTop -20
            // puts row 5 twenty pixels above the top.
            prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync starts track 0 when the service is idle, or active on a different
            // playlist; the flag clears either way once playlist and service both exist.
            if (needsSync && playlist != null && audioService != null) {
                boolean trackMatched = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isActive() && !trackMatched)) {
                    playTrack(0);
                }

                needsSync = false;
            }
        }
    }

    /**
     * Applies the mode to this playlist and to the service queue, which may be the same object,
     * and stores it so later sessions start with it. The toast shows only for a non-empty message,
     * so menu items pass null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        Playlist queue = null;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        if (audioService != null) {
            queue = audioService.getPlaylist();
        }

        if (queue != null) {
            queue.setPlaylistMode(mode);
        }

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: service, playlist, then the REPEAT_MODE
     * preference.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play or pause. Pause appears only when asked for and the service queue
     * matches this playlist, so a service busy elsewhere leaves play showing. Buttons are looked
     * up on first use when still null.
     */
    private void updatePlayPause(boolean showPause) {
        boolean isPlaying = showPause && isServicePlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the elapsed time label, looking the view up first when it is not yet cached.
     */
    void setElapsedText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Starts playback at trackIndex: the index goes into the playlist before the service takes it,
     * so service and list agree on the current track. The adapter must already exist, as it is
     * asked for the item.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        Intent intent;
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view lets updateNowPlaying, which only writes the title
            // when this is null, show the new track's text.
            trackTitleView = null;

            // When unbound, the same start intent is used to bind; otherwise the controls refresh
            // at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for messages; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        String typeName = "";

        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * Stores the text even when the title view is missing, so onSaveInstanceState and the
     * receivers still see it.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty named playlist with the current shuffle mode and repeat off, puts it in the
     * manager's static slot, and asks the manager to fill it from the four track resource arrays
     * and save it. The refresh spinner runs until the manager broadcasts PLAYLIST_EXPANDED or
     * ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio102559_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist playlist = builder.setName("Radio102559/radio_playlist_476806_491009_102559")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {
            Radio102559_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio102559_track_files);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio102559_track_titles);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio102559_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio102559_track_types);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If the builder gives no playlist, the list is redrawn with whatever playlist is
            // already set.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Returns this playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                result = audioService.getPlaylistMode();
            }
            else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Records the list scroll position as the first visible row and its top edge, 0 when no row is
     * laid out, plus the playlist's player state and current index; updateList reads the two list
     * values back.
     */
    private void savePreferences() {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        int listIndex = getListView().getFirstVisiblePosition();
        View cell = getListView().getChildAt(0);
        int listTop = cell == null ? 0 : cell.getTop();

        prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Tells whether the service queue matches this playlist; it does not check that audio is
     * actually playing, and is false while either side is null.
     */
    final boolean isServicePlaying() {
        boolean result = false;

        if (audioService != null && playlist != null) {
            Playlist queue = audioService.getPlaylist();

            result = playlist.matches(queue);
        }

        return result;
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);

        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in order: the service's now-playing text plus the item URI while it has a
     * current track; else a description of this playlist's current item; else the listening_to
     * string with the screen's title.
     */
    private Intent buildShareIntent() {
        AudioItem item;
        String text = "";
        String titleText;

        if (audioService != null && audioService.hasCurrentTrack()) {
            String bookText = audioService.getNowPlayingText();

            // The no-track placeholder is skipped like an empty text.
            if (bookText != null && bookText.length() > 0
                    && !bookText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, bookText);
            }

            item = audioService.getCurrentItem();

            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }

                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            item = playlist.getCurrentItem();

            text = describeItem(item);
        }

        if (text.length() == 0) {
            titleText = MenuHelper.getTitle(this, themeId);
            text = getString(R.string.listening_to, titleText);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * The playlist goes into the manager's static slot before the service starts, since the SAVE
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.SAVE",
                null, this, Radio102559_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Radio102559_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * When the refresh item does not exist yet, startProgress records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgress = false;
        }
        else {
            startProgress = true;
        }
    }

    /**
     * Also clears any pending request so a later menu creation does not start the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgress = false;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        PlaylistMode mode;

        switch (view.getId()) {
        // Play hands this playlist to the service and starts at the playlist's current index, or 0
        // when there is no playlist.
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;

                intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", startIndex);
                intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
                startService(intent);
            }

            break;
        case R.id.pause:
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
            }

            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }

            break;
        // When the service is on this playlist, previous and next go to the service; otherwise
        // only the playlist's current index moves and the list is redrawn, without starting
        // playback.
        case R.id.prev:
            if (isServicePlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();

                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            break;
        case R.id.next:
            if (isServicePlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();

                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            break;
        // Toggles shuffle: SEQUENTIAL turns to SHUFFLE and any other mode back to SEQUENTIAL, with
        // a toast either way.
        case R.id.indicator_shuffle_box:
            mode = getPlaylistMode();

            if (mode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }

            break;
        // Cycles repeat OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the playlist's mode or OFF
        // when there is none.
        case R.id.indicator_repeat_box:
            RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

            switch (repeat) {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            default: // Do nothing
            }

            break;
        }
    }

    /**
     * The item id holds the adapter position given in onCreateContextMenu and the group id picks
     * the action; listOffset turns the position into a playlist index. Handled groups return true,
     * while an unknown group or an id of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index;
        boolean selected;

        if (item.getItemId() != -1) {
            index = listOffset + item.getItemId();

            switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            case 2:
                if (notificationAllowed) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            case 3:
                if (alarmAllowed) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }

                break;
            // The shared text describes the long-pressed row rather than the playing track.
            case 4:
                if (shareAllowed) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioTrack = playlist.getItem(index);

                        if (audioTrack != null) {
                            String itemText = describeItem(audioTrack);
                            String titleText;

                            if (itemText.length() == 0) {
                                titleText = MenuHelper.getTitle(this, themeId);
                                itemText = getString(R.string.listening_to, titleText);
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, itemText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;
            // Track info: the item is parked in pendingItem and the waiting dialog is shown;
            // onPrepareDialog then starts the fetch for it.
            case 6:
                AudioItem audioItem;

                if (playlist != null) {
                    audioItem = playlist.getItem(index);

                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        pendingItem = audioItem;
                        showDialog(DIALOG_WAITING_FOR_INFO);
                    }
                }

                break;
            // Downloads only downloadable, non-live items, through the bound cache service when
            // present or else by a DOWNLOAD intent; this group asks for autoplay, the next one
            // does not.
            case 11:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);

                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }

                break;
            case 12:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);

                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }

                break;
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem2 = playlist.getItem(index);

                    if (audioItem2 != null) {
                        cacheService.cancelDownload(audioItem2.getUri());
                    }
                }

                break;
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            // Pause and stop act only on the row the service is currently playing from this
            // playlist; other rows are ignored.
            case 16:
                if (audioService != null
                        && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                break;
            case 17:
                if (audioService != null
                        && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                break;
            // Resets the saved position to zero: for the service's current track it also rewinds
            // the service, and with the cache service it clears the stored progress for that URI.
            // The list redraws only if something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;

                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(index), 0);
                        }

                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUriAt(index), 0);
                        changed = true;
                    }
                    else {
                        changed = false;
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            // Deletes the cached copy, through the bound cache service or else by a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem2 = playlist.getItem(index);

                    if (audioItem2 != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem2.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem2.getUri());
                            startService(intent);
                        }
                    }
                }

                break;
            default:
                return super.onContextItemSelected(item);
            }

            selected = true;
        }
        else {
            selected = super.onContextItemSelected(item);
        }

        return selected;
    }

    /**
     * Sets up the layout and controls, restores saved dialog and title state, then either asks the
     * manager to load the expandable playlist or builds a fixed one from the resource arrays. If
     * the manager is already loading or expanding, nothing new is started and the playlist is left
     * to that job's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 keeps the inflated layout's own id instead of replacing it.
            stub.setInflatedId(-1);

            View v = stub.inflate();

            if (v != null) {
                TextView trackTitle = (TextView) v.findViewById(R.id.track_title);

                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore; keep the layout's color
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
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

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false,
                    themeHelper.getResourceId(this, "button_grid"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        this.registerForContextMenu(listView);

        View frostedBackground = findViewById(R.id.background_frosting);

        if (frostedBackground != null) {
            // Semi-transparent background
            frostedBackground.setBackgroundColor(0x7f333333);
        }

        boolean waitingForInfo = false;

        // Restores the values onSaveInstanceState wrote; a saved pendingItem means a track info
        // fetch was interrupted and is noted as waiting.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                waitingForInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        // A new load or build starts only while the manager is neither loading nor expanding.
        if (!Radio102559_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio102559_track_types,
                    R.array.Radio102559_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                boolean ignoreCacheExpiry = showingTrackInfo || waitingForInfo;
                // The maximum age is 0 while track info is showing or awaited, and one day
                // otherwise.
                long cacheHours = ignoreCacheExpiry ? 0 : 86400000L;
                loadPlaylist(cacheHours);
            }
            else {
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder.setName("Radio102559/radio_playlist_476806_491009_102559")
                        .setTracks(this,
                                R.array.Radio102559_track_files,
                                R.array.Radio102559_track_titles,
                                R.array.Radio102559_track_descriptions,
                                R.array.Radio102559_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();

                updateList(listView);
            }
        }
        else {
            // A fresh start while the manager is busy recomputes whether refresh is needed; after
            // recreation the saved values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio102559_track_types,
                        R.array.Radio102559_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio102559_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AudioSessionHelper.init(this);

        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Keeps the previous rotation when there is no display.
        lastRotation = display != null
                ? display.getRotation()
                : lastRotation;
    }

    /**
     * Builds the long-press menu for one playlist row. Each item's id is the adapter position,
     * read back in onContextItemSelected, and the group id names the action: 6 track info, 1
     * ringtone, 2 notification sound, 3 alarm sound, 4 share. Rows outside the playlist get no
     * items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position + listOffset;
        AudioItem item;

        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Phone ringtones are offered only on devices with telephony, matching the check in
            // setRingtone.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog the first time it is shown; contents are filled in onPrepareDialog. The
     * track info view is kept so onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progress;

        switch (id) {
        case DIALOG_ERROR:
            dialog = DialogFactory.create(this);

            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);

            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickListenerForRadio102559(this))
                    .setOnCancelListener(new DialogCancelListenerForRadio102559(this))
                    .create();
            break;
        case DIALOG_WAITING_FOR_INFO:
            progress = new ProgressDialog(this);
            dialog = progress;

            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelListenerForRadio102559(this));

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

        // The share provider gets its intent once, when the menu is built.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)
                        shareItem.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeps the refresh item only when a refresh is possible, and starts a spinner that was
        // asked for before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgress) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops references to the service, the pending item and the
     * artwork view's images.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService releasedService = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (artImage != null) {
            artImage.setImageDrawable(null);
            artImage.setBackgroundDrawable(null);
            artImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;

        // Negative indexes are ignored.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        PlaylistMode mode = PlaylistMode.SEQUENTIAL;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }

            selected = true;

            break;
        // List position is saved first so the redraw after expansion returns to it.
        case R.id.refresh:
            savePreferences();
            expandPlaylist();

            selected = true;

            break;
        case R.id.share:
            selected = true;

            Intent shareIntent = buildShareIntent();

            startActivity(shareIntent);

            break;
        // The shuffle items leave selected false, so MenuHelper and the superclass still see them.
        case R.id.shuffle_mode_on:
            mode = PlaylistMode.SHUFFLE;
            setPlaylistMode(mode, null);

            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(mode, null);

            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                selected = true;
                setRepeatMode(RepeatMode.OFF, null);
            }

            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                selected = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }

            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                selected = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }

            break;
        // Always shows the no-current-track message.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            selected = true;

            break;
        default:
            break;
        }

        return selected
                || MenuHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // Saves scroll position and player state each time the screen leaves the foreground.
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills the info dialog from the trackInfo fields. Each of artist, album, year, stream
        // info and description shows its heading, line and text only when non-empty and hides all
        // three otherwise.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    }
                    else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading, line;
                TextView text;

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }


                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll position is restored in a posted runnable so it applies
                            // after the dialog lays out the new text.
                            scrollView.post(new ScrollRunnableForRadio102559(this, scrollView));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_WAITING_FOR_INFO) {
            // Starting the fetch here means each showing of the waiting dialog, including after
            // recreation, runs a new task for pendingItem.
            AudioItem item = pendingItem;

            if (item != null) {
                // Live streams are queried remotely by URI, assets are read through a file
                // descriptor, and other items as files by URI.
                if (item.getType().isLiveStream()) {
                    pendingItem = item;
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new StreamInfoCallbackForRadio102559(
                            this, item));
                    infoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { item.getUri() });
                }
                else {
                    pendingItem = item;
                    TrackInfoCallbackForRadio102559 callback = new TrackInfoCallbackForRadio102559(
                            this, item);

                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        infoTask = assetInfoTask;
                        AssetFileDescriptor afd;

                        try {
                            String trackFile = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the item URI, e.g.
                            // folder radio and a.mp3 give radio/a.mp3; with no folder the URI is
                            // used alone.
                            String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + trackFile
                                    : trackFile;

                            afd = getAssets().openFd(path);
                            assetInfoTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and a runnable for the item is posted instead.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoRunnableForRadio102559(
                                            Radio102559.this, item));
                            }
                        }
                    }
                    else {
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        infoTask = fileInfoTask;
                        fileInfoTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (handler != null) {
                // With nothing pending, an error runnable is posted.
                handler.post(new ToastErrorRunnableForRadio102559(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, returning to the screen re-expands when the manager's last
     * status is EXPANDED, or reloads a copy up to one day old when it is SAVED; other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio102559_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // 1 Day
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list scroll state saved in onSaveInstanceState is applied once and then dropped so a
     * later resume does not jump back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears it.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys written here are the ones onCreate and onRestoreInstanceState read, so renaming one
     * needs both sides changed. The info dialog's scroll position is taken from the live view
     * while it shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the three receivers; each step is skipped if
     * already done, and onStop undoes them all so the next onStart repeats them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this,
                    AudioService.class);

            // The same player type value the play button sends.
            intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio102559$AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio102559$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter(
                    "com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio102559$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes the controls from the service if it is already bound and on this playlist.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the playlist only when it came from the manager and the manager is not already
        // saving or expanding.
        if (playlistExpandable
                && !Radio102559_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views looked up lazily are dropped so they are found again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    /**
     * Connection used by onStart and playTrack to bind and by onStop to unbind.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnectionForRadio102559(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionForRadio102559(this);

    /**
     * When the service queue is not previousPlaylist itself but matches previousPlaylist,
     * its current track is carried into previousPlaylist, first by item and then by URI. The
     * playback state is copied and previousPlaylist is handed to the service. It returns without
     * changes if the service or previousPlaylist is null, or if the queue matches neither.
     */
    static void syncPlaylistWithService(Radio102559 activity,
            Playlist previousPlaylist) {
        if (activity.audioService == null || previousPlaylist == null) {
            return;
        }

        Playlist queue = activity.audioService.getPlaylist();

        if (queue != null) {
            Playlist.checkState();

            if (queue != previousPlaylist) {
                if (!queue.matches(previousPlaylist)) {
                    return;
                }

                int currentIndex = queue.getCurrentIndex();

                // The queue's own index is kept only when it points at the item the service is
                // playing; otherwise the item is searched in previousPlaylist, first as the same
                // item and then by URI.
                if (currentIndex == -1 || !AudioItem.isSame(queue.getItem(currentIndex),
                        activity.audioService.getCurrentItem())) {
                    AudioItem audioItem = activity.audioService.getCurrentItem();

                    if (audioItem != null) {
                        currentIndex = previousPlaylist.indexOf(audioItem);

                        if (currentIndex == -1) {
                            currentIndex = previousPlaylist.indexOfUri(audioItem.getUri());
                        }
                    }
                    else {
                        currentIndex = -1;
                    }
                }

                // A failed search gives -1, which leaves previousPlaylist's current index
                // unchanged.
                if (previousPlaylist.isValidIndex(currentIndex)) {
                    previousPlaylist.setCurrentIndex(currentIndex);
                }
            }

            previousPlaylist.setPlaybackState(activity.audioService.getState());
        }

        activity.audioService.setPlaylist(previousPlaylist);
        activity.audioService.refresh();
    }

    /**
     * Refreshes title, elapsed time and play/pause from the service, and does nothing unless the
     * service queue matches this playlist.
     */
    final void updateNowPlaying() {
        if (audioService == null || !isServicePlaying()) {
            return;
        }

        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int progress = audioService.getPosition();

            // A position of -1 is shown as 0:00.
            if (progress != -1) {
                setElapsedText(TimeFormatter.format(progress));
            }
            else {
                setElapsedText("0:00");
            }

            // While playing, positionUpdater runs one second later to move the time on.
            if (audioService.isPlaying() && timeCurrentView != null) {
                timeCurrentView.postDelayed(positionUpdater, 1000);
            }
        }
        else {
            setElapsedText("0:00");
        }

        updatePlayPause(audioService.isPlaying());
    }

    /**
     * Ticker that drives the blinking elapsed time; startBlinking starts it and stopBlinking stops
     * it.
     */
    ProgressTicker progressController = new ProgressTicker(new BlinkRunnableForRadio102559(this));

    Runnable positionUpdater = new ProgressUpdateRunnableForRadio102559(this);

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    static void refreshList(Radio102559 activity, ListView listView) {
        activity.updateList(listView);
    }

    static boolean showsArtwork() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cached file exists
     * on disk.
     */
    static boolean isCached(Radio102559 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    static void showPlaying(Radio102559 activity, boolean showPause) {
        activity.updatePlayPause(showPause);
    }

    static boolean showsTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Returns null, matching the field it clears.
     */
    static AudioItem clearPendingTrackItem(Radio102559 activity) {
        activity.pendingItem = null;
        return null;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static int resetTrackInfoScroll(Radio102559 activity) {
        activity.infoScrollY = 0;
        return 0;
    }

    /**
     * The playlist receiver applies this to every loaded or expanded playlist.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio102559 activity) {
        activity.infoTask = null;
        return null;
    }

    static void showTrackTitle(Radio102559 activity, String text) {
        activity.setTrackTitle(text);
    }

    static void showCurrentTime(Radio102559 activity, String text) {
        activity.setElapsedText(text);
    }

    static void stopBlinking(Radio102559 activity) {
        // Stopping also makes the time visible, so a blink never leaves it hidden.
        if (activity.progressController != null && activity.timeCurrentView != null) {
            activity.progressController.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void resetProgress(Radio102559 activity) {
        // The seek bar is looked up on first use; the time resets to 0:00 even without one.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setElapsedText("0:00");
    }

    static void startBlinking(Radio102559 activity) {
        if (activity.progressController != null) {
            activity.progressController.start();
        }
    }

    static void playFirstTrack(Radio102559 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingSync(Radio102559 activity) {
        activity.needsSync = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Radio102559 activity) {
        activity.loadTask = null;
        return null;
    }
}
