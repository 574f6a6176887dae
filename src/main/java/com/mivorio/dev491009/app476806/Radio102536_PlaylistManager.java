/*
 * Serves playlist requests on an IntentService worker thread: LOAD reads a stored playlist through
 * PlaylistStore and keeps it only if it is young enough, EXPAND appends tracks from four
 * string-array resources to the current playlist and may then save it, and SAVE writes the current
 * playlist to a file. The accepted playlist lives in one static field that getPlaylist and
 * setPlaylist read and replace. Each status change is persisted to SharedPreferences for the
 * static readStatus checks, and each outcome goes out as a broadcast. CANCEL is acted on in
 * onStartCommand on the main thread, where it flags any running loader or expander.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves the current playlist
 * and reports the results through broadcasts.
 */
public class Radio102536_PlaylistManager extends IntentService {

    /**
     * setStatus writes the status name to this preference file and key, and readStatus reads it
     * back; mode 0 in both calls is MODE_PRIVATE.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager";
    private static final String PLAYLIST_MANAGER_PREFS_KEY_STATUS = "STATUS";

    /**
     * LOAD, EXPAND and SAVE are served by onHandleIntent on the worker thread, while CANCEL takes
     * effect in onStartCommand before the intent is queued.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.SAVE";
    private static final String ACTION_PLAYLIST_CANCEL = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.action.CANCEL";

    /**
     * Results are sent with CATEGORY_DEFAULT. Cancellations, bad requests, failed expansions and
     * failed saves go out as ERROR through broadcastError, while a load that ran but gave no
     * usable playlist goes out as NOT_LOADED.
     */
    private static final String ACTION_PLAYLIST_LOADED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_ERROR_BROADCAST = "com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.ERROR";

    /**
     * Keys are read from request intents (filename, max age, resource ids, save flag) and written
     * into result broadcasts (filename, status, playlist id).
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // one day
    private static final long MAX_AGE_MILLIS_DEFAULT = 86400000L;

    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * getPlaylist and setPlaylist; LOAD and EXPAND replace it only on success, before their
     * success broadcast.
     */
    private static Playlist currentPlaylist;

    /**
     * Holds the last status passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it. The volatile fields are written on the worker thread and read by onStartCommand and
     * onDestroy on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each load and save replaces this, so a CANCEL or onDestroy can mark the task in progress as
     * cancelled; expander is kept for the same reason during EXPAND.
     */
    private volatile PlaylistStore fileLoader;
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL in onStartCommand sets this, and nothing in this class clears it, so any LOAD
     * or EXPAND handled later by the same instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    public Radio102536_PlaylistManager() {
        // IntentService uses the simple class name as the worker thread's name.
        super(Radio102536_PlaylistManager.class.getSimpleName());
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file opens, is neither cancelled nor failed, and is young enough.
     * Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or is left as it was when open
     * reports cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        fileLoader = new PlaylistStore();
        if (fileLoader != null) {
            // load the playlist file only if not too old
            try {
                // Time is sampled before load, so age is measured from when the read began; a
                // timestamp of 1,000 and a now of 86,402,000 give an age of 86,401,000 ms, just
                // over the one-day default, so the result is STALE.
                long now = System.currentTimeMillis();
                fileLoader.load(this, filename);
                // When the loader reports cancelled, status stays LOADING here; onHandleIntent
                // then sees fileLoader.isCancelled() and records CANCELLED_LOADING.
                if (!fileLoader.isCancelled() && !fileLoader.isFailed()) {
                    long fileAge = now - fileLoader.timestamp;
                    // A maxAgeMillis of zero or less turns the age limit off; a negative age,
                    // where the file's timestamp is later than now, counts as stale rather than
                    // fresh.
                    if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                        // load the playlist
                        playlist = fileLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else
                        setStatus(PlaylistStatus.STALE);
                } else if (!fileLoader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static so any component with a ContextWrapper can read the status that setStatus persisted,
     * even with no service instance; an absent key yields UNKNOWN, and a stored string naming no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        String statusName;
        PlaylistStatus value;

        // read the playlist manager status from the shared preferences
        value = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PLAYLIST_MANAGER_PREFS_KEY_STATUS)) {
            statusName = prefs.getString(PLAYLIST_MANAGER_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            value = PlaylistStatus.valueOf(statusName);
        }
        return value;
    }

    /**
     * Replaces the shared playlist that getPlaylist returns, EXPAND expands and SAVE writes.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; if either is missing, or save throws
     * IOException, control falls to ERROR_SAVING and an ERROR broadcast, and the return after the
     * SAVED broadcast keeps success from reaching that code.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Intent broadcastIntent;

        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here as well as in the SAVE branch because the EXPAND branch calls this method
            // directly, and onDestroy checks for SAVING so it leaves a running save alone.
            setStatus(PlaylistStatus.SAVING);
            fileLoader = new PlaylistStore(playlist);
            if (fileLoader == null)
                return;
            try {
                fileLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // broadcast a saved message
                broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set before the preferences write so broadcastError, which reads the field,
     * reports the new value; commit() writes synchronously, so readStatus elsewhere sees the
     * change once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // store the playlist manager status in the shared preferences
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MANAGER_PREFS_KEY_STATUS, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends the status field as EXTRA_STATUS, so callers set the status first; a cancelled load,
     * for example, yields CANCELLED_LOADING. A null filename or playlist id is left out of the
     * extras.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_ERROR_BROADCAST);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status rather than the field, so they work statically and
     * reflect whatever setStatus last wrote.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unless a save is under way, a pending or running loader is marked cancelled through its
     * state field; a pending or running expander is cancelled through cancel().
     */
    @Override public void onDestroy() {
        if (status != PlaylistStatus.SAVING && fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning()))
            fileLoader.state = TaskState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * IntentService calls this on its single worker thread, one intent at a time, so each LOAD,
     * EXPAND or SAVE waits for the one before it to finish.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        long maxAgeMillis;
        Intent broadcastIntent;
        Playlist newPlaylist;
        boolean mustSavePlaylist;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;

        if (intent == null)
            return;

        action = intent.getAction();

        if (ACTION_PLAYLIST_LOAD.equals(action)) {
            // LOADING is written first so isLoadingOrExpanding reports true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);

            filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing max-age extra falls back to one day; a caller can pass zero or less to
            // accept a file of any age.
            maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, MAX_AGE_MILLIS_DEFAULT);
            // A null or empty filename is rejected at once with ERROR_LOADING; the ERROR broadcast
            // carries no filename when it was null.
            if (filename != null && !"".equals(filename)) {
                newPlaylist = loadPlaylist(filename, maxAgeMillis);
                // Three sources of cancellation are checked: the flag set by CANCEL, the loader's
                // own state, and an expander left from an earlier EXPAND on this instance. Any one
                // of them drops the result, even a playlist that was read successfully, and
                // reports CANCELLED_LOADING.
                if (!cancelled && (fileLoader == null || !fileLoader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    if (newPlaylist != null) {
                        // broadcast a success message
                        if (newPlaylist != null) {
                            // set the loaded playlist as the "current" one
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast goes out, so a receiver
                            // that calls getPlaylist sees the new one.
                            setPlaylist(newPlaylist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // broadcast a failure message
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
            // EXPANDING is written before any work so isExpanding and the combined checks report
            // it during the expansion.
            setStatus(PlaylistStatus.EXPANDING);

            // Read once into a local so the rest of the branch works on one playlist even if
            // setPlaylist replaces the static field meanwhile.
            Playlist sourcePlaylist = currentPlaylist;
            if (sourcePlaylist != null) {
                // Kept for the error broadcasts below, which report the id of the playlist being
                // expanded.
                String expandingPlaylistId = sourcePlaylist.getId();

                // get the array with the resource ids to expand
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent filename is null and passes the empty-string test, so a save can be
                // requested without a name; savePlaylist then reports ERROR_SAVING.
                mustSavePlaylist = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                newPlaylist = null;
                // A CANCEL that arrived before this point ends the branch before any resources are
                // read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.getId());
                    return;
                } else if (sourcePlaylist != null) {
                    // get the resources from the context (this service)
                    Resources resources = getResources();
                    if (resources != null) {
                        // expand the playlist with the specified ids
                        expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                        if (expander != null) {
                            String[] filesId = resources.getStringArray(filesResId);
                            String[] titlesId = resources.getStringArray(titlesResId);
                            String[] descriptionsId = resources.getStringArray(descriptionsResId);
                            String[] trackTypeIds = resources.getStringArray(trackTypesResId);
                            // The builder was given the source id and name, so the result keeps
                            // them; setTracks seeds it with the existing tracks and addTracks
                            // appends entries from the four arrays.
                            newPlaylist = expander.setTracks(sourcePlaylist.getTracks()).addTracks(filesId, titlesId, descriptionsId, trackTypeIds).build();
                        }
                    }
                }
                // Cancellation is tested before the result, so an expansion cancelled from
                // onStartCommand is reported as CANCELLED_EXPANDING even when build returned a
                // playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandingPlaylistId);
                } else if (newPlaylist != null) {
                    // EXPANDED is set and broadcast before any save, so a save that follows moves
                    // the status on to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // set the expanded playlist as the "current" one
                    if (newPlaylist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setPlaylist(newPlaylist);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // The save runs on this same worker thread, so the next queued intent waits
                    // for it.
                    if (mustSavePlaylist) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    // Reached when getResources returned null or build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandingPlaylistId);
                }
            } else {
                // There is no current playlist to expand, so the error broadcast carries neither
                // filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_PLAYLIST_SAVE.equals(action)) {
            // Saves whatever playlist is current at this moment; a null playlist or filename ends
            // in ERROR_SAVING inside savePlaylist.
            setStatus(PlaylistStatus.SAVING);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_PLAYLIST_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before IntentService queues the
     * intent, so a CANCEL can reach a load or expansion that is busy on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_PLAYLIST_CANCEL.equals(action)) {
                // The flag covers work whose loader or expander does not exist yet; objects that
                // already exist are cancelled directly.
                cancelled = true;
                if (fileLoader != null)
                    fileLoader.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // Every intent, CANCEL included, still goes to the superclass, which queues it for
        // onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
