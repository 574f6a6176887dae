/*
 * Accepts playlist load, expand and save requests, handles them in order on the IntentService
 * worker thread and announces each result with a broadcast. Cancellation arrives through
 * onStartCommand on the main thread and reaches the running job through the volatile cancelled
 * flag and the shared store and expander fields. The static currentPlaylist links the actions:
 * loading and expanding set it on success, expanding and saving read it. Status changes pass
 * through setStatus, which persists them to shared preferences so the static getStatus, isLoading,
 * isExpanding and isSaving helpers can query them from any context.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio102531_PlaylistManager extends IntentService {

    /**
     * Matched in onHandleIntent; intents carrying any other action are dequeued and ignored.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.action.CANCEL";

    /**
     * All result broadcasts use CATEGORY_DEFAULT; ERROR includes EXTRA_STATUS and, when known, the
     * filename or playlist id, while NOT_LOADED includes status and filename.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.ERROR";

    /**
     * Loading reads FILENAME and MAX_AGE_MILLISECS, expansion reads the four RES_ID string-array
     * ids and SAVE_AFTER_EXPANDING, and STATUS and PLAYLIST_ID appear only in broadcasts sent from
     * here.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that holds the last status under PREFS_KEY_STATUS, shared by setStatus and
     * getStatus.
     */
    public static final String PREFS_STATUS = "com.mivorio.dev491009.app476806.Radio102531.PlaylistManager";
    public static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the age limit when a load request omits
     * EXTRA_MAX_AGE_MILLISECS.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shared between the worker thread, which creates these, and the main thread, which cancels
     * them; volatile makes each new store or expander visible there.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Last status kept in memory; broadcasts read it, so it must be updated before an outcome is
     * sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /* Current playlist loaded into memory */
    private static Playlist currentPlaylist;

    /* Accessors for currentPlaylist */

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code supply the source for a later ACTION_EXPAND or ACTION_SAVE without loading a
     * file.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Creates an IntentService.
     */
    public Radio102531_PlaylistManager() {
        // The simple class name becomes the worker thread's name.
        super(Radio102531_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is not marked cancelled, so a file write in progress can finish;
        // a loading store is, and a running or pending expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((store != null) && (store.isRunning() || store.isPending())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel current activity
        if (intent != null) {
            // Called on the main thread ahead of the worker queue, so cancel flags are set at
            // once; the intent still goes to super and reaches onHandleIntent, which ignores it.
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null){
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which cancels any store or expander
                // still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before validating the filename, so isLoading is true at once; a null or
                // empty name ends in ERROR_LOADING and an error broadcast.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                        EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any sign of cancellation, from the flag or from either task, discards the
                    // loaded playlist and leaves currentPlaylist untouched.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast successful load
                        if (playlist != null) {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction(
                                    BROADCAST_PLAYLIST_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set only here on a good load, so a stale, missing or failed file
                            // keeps the earlier playlist in place.
                            currentPlaylist = playlist;
                            loadIntent.putExtra(
                                    EXTRA_FILENAME, filename);
                            sendBroadcast(loadIntent);
                        }
                    } else {
                        // Broadcast error
                        Intent errIntent = new Intent();
                        errIntent.setAction(
                                BROADCAST_PLAYLIST_NOT_LOADED);
                        errIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        errIntent.putExtra(EXTRA_STATUS, status.name());
                        errIntent.putExtra(
                                EXTRA_FILENAME, filename);
                        sendBroadcast(errIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The source is currentPlaylist; if it is null the request fails immediately with
                // ERROR_EXPANDING and an error broadcast with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expand the playlist
                Playlist sourcePlaylist = currentPlaylist;
                String playlistId = null;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.getId();
                    // Absent ids default to 0, and each is passed to getStringArray, so callers
                    // must provide ids of string-array resources.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because it is not equal to the empty
                    // string; savePlaylist then turns that into ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before expansion starts ends the request with
                    // CANCELLED_EXPANDING and the source id, before any expander exists.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Builds a playlist with the source's id and name, its existing
                                // tracks first and then entries from the four parallel arrays; a
                                // null result leads to ERROR_EXPANDING below.
                                playlist = expander.setTracks(sourcePlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation during the build overrides the result, so currentPlaylist is
                    // not replaced by a cancelled expansion.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Broadcast successful expansion
                            Intent expIntent = new Intent();
                            expIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                            expIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expIntent);
                        }
                        // Runs after the EXPANDED broadcast, so receivers see the expansion before
                        // the SAVED or ERROR outcome for the file.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist repeats SAVING itself; without a current playlist or filename it
                // records ERROR_SAVING instead.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(
                        EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handle action load in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Yields a playlist only for a successful load within the age limit; otherwise returns
        // null with the reason in status, leaving cancellation for the caller to detect.
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Captured before loading, so age is measured from the moment the request began.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the store reports cancellation or failure, return null
                if (store.isCancelled() || store.isFailed()) {
                    // A failure is stored as ERROR_LOADING; the caller checks cancellation itself.
                    if (store.isFailed()) {
                        // A store that is both failed and cancelled still records ERROR_LOADING
                        // here, and the caller then replaces it with CANCELLED_LOADING.
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: a limit of 3600000 ms and a timestamp 7200000 ms old gives age 7200000,
                // above the limit, so STALE is stored and null returned. A future timestamp (age
                // below 0) is stale as well, and a limit of 0 or less disables the check.
                long age = now - store.timestamp;
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    // File is too old
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // File is not too old
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException f) {
                // This narrower catch precedes IOException, so a missing file is told apart as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Error reading file
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save a Playlist to the filesystem.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename stops here with ERROR_SAVING; the error
        // broadcast carries the filename if there is one.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Holding the saving store in the field lets onDestroy see it and, since status is
            // SAVING, leave it running.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // Recorded before the broadcast so receivers calling getStatus find SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(
                            BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Store the status in memory and in the shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds this instance's broadcasts; commit persists synchronously, so other
        // components reading getStatus see the new value once this returns.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                PREFS_STATUS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * get the status of playlist manager.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Uses only the persisted value, so no running service is needed; no stored key yields
        // UNKNOWN, and a stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_STATUS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(
                        PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus state = getStatus(context);
        // Treats EXPANDING as loading too; during an expansion all three helpers isLoading,
        // isExpanding and isSaving return true.
        return ((state == PlaylistStatus.LOADING) ||
                (state == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus state = getStatus(context);
        return (state == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus state = getStatus(context);
        return ((state == PlaylistStatus.SAVING) ||
                (state == PlaylistStatus.EXPANDING));
    }

    /**
     * Send a broadcast error message.
     */
    private void broadcastError(String filename, String playlistId) {
        // The status sent is whatever the field holds now, so callers set the failure status
        // first; a null filename or id is omitted rather than added as an extra.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

}
