/*
 * Handles playlist requests on an IntentService worker thread, one at a time: LOAD reads a stored
 * playlist and checks its age, EXPAND builds a larger playlist from four string-array resources,
 * and SAVE writes the current one. Each request ends in a broadcast and a PlaylistStatus. A CANCEL
 * intent is acted on in onStartCommand on the main thread, before queueing, by setting a flag and
 * cancelling the live store and expander. The current playlist lives in a static field that each
 * step reads or replaces. Status is mirrored to private SharedPreferences so the static helpers
 * can query it through any context.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102549_PlaylistManager extends IntentService {

    /**
     * The preferences file name is specific to this class; the status is stored in it under the
     * STATUS key.
     */
    private static final String PREFS = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager";
    private static final String STATUS = "STATUS";

    public static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";

    /**
     * Static, so it outlives each service instance while the process runs. LOAD and EXPAND
     * overwrite it only when they succeed, and setPlaylist lets other code replace it.
     */
    private static Playlist playlist;

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile. Error
     * and NOT_LOADED broadcasts send its name, so the failure status must be set before
     * broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true, by a CANCEL. After that, any LOAD this instance handles ends as
     * cancelled, as does any EXPAND that finds a playlist.
     */
    private volatile boolean cancelled;

    /**
     * The string becomes the name of the worker thread.
     */
    public Radio102549_PlaylistManager() {
        super("Radio102549_PlaylistManager");
    }

    /**
     * Returns null unless the file opens, the store is not busy, and the file is within maxAge.
     * When the store is cancelled, the status is left as the caller set it (LOADING); when it
     * failed, it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before load so the read time does not count toward the age.
                long currenTime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: maxAge 86400000 ms and a timestamp 7200000 ms before the read began
                    // give age 7200000, within range, so FRESH. A timestamp ahead of the clock
                    // makes age negative and STALE, unless maxAge is zero or negative, which skips
                    // the check.
                    long age = currenTime - playlistStore.timestamp;
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        // file is fresh so read it and return the result when done
                        playlist = playlistStore.getPlaylist(this);
                        // Only the fresh case returns a playlist; a STALE file yields null even
                        // though load succeeded.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                // This subclass catch must precede IOException in Java; it separates a missing
                // file, NOT_FOUND, from other read errors, ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the status last committed by setStatus, or UNKNOWN when the key is absent. valueOf
     * throws IllegalArgumentException if the stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS))) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setPlaylist(Playlist playlist) {
        Radio102549_PlaylistManager.playlist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save leaves ok false. That
     * ends in ERROR_SAVING and an error broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    ok = true;
                    setStatus(PlaylistStatus.SAVED);
                    // notify listeners that the playlist was saved
                    final Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set, then the name is stored with commit, which writes synchronously, so
     * getStatus sees the change once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so the caller must set it first. Filename and id are
     * attached only when non-null, which tells load or save errors from expand errors.
     */
    private void broadcastError(String filename, String playlistId) {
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

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted value. A status written by an instance that stopped
     * mid-task remains until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While SAVING, the store is not cancelled, so a write in progress can finish. In other
        // states a pending or running store gets its state set to CANCELLED directly.
        if (status != PlaylistStatus.SAVING) {
          // if reading or writing then signal thread to stop
          if ((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
          }
        }
        // if expanding or queued then cancel it
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
          expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before anything else so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit of 86400000 ms is 24 hours.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // The load counts as cancelled if a CANCEL arrived, if the store was cancelled,
                    // or if the expander was cancelled.
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        // loading cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // CANCELLED_LOADING overrides even a FRESH result, so a cancel arriving
                        // after the read still discards the playlist.
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                                // notify listeners that the playlist was loaded
                                final Intent msg = new Intent();
                                msg.setAction(BROADCAST_PLAYLIST_LOADED);
                                msg.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so a receiver calling getPlaylist
                                // gets the new playlist; the status remains FRESH.
                                setPlaylist(playlist);
                                msg.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(msg);
                        }
                    } else { // could not load playlist
                        // The status still holds loadPlaylist's verdict, such as STALE, NOT_FOUND
                        // or ERROR_LOADING. It goes out in EXTRA_STATUS so receivers can tell why
                        // nothing loaded.
                        final Intent msg = new Intent();
                        msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        msg.putExtra(EXTRA_STATUS, status.name());
                        msg.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(msg);
                    }
                } else {
                    // filename missing
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // No store is created here, and a null filename means the broadcast has no
                    // filename extra.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the playlist check, so EXPANDING stays the status until one of the
                // outcomes below replaces it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio102549_PlaylistManager.getPlaylist();
                // id of the original playlist, used in error broadcasts
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // All four array ids must be given by the caller; the fallback 0 is not a
                    // valid resource id.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Requires the SAVE_AFTER_EXPANDING flag. An empty filename stops it here,
                    // while a null one passes and later fails in savePlaylist with ERROR_SAVING.
                    final boolean saveIt = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist2 = null;
                    if (cancelled) {
                        // expanding cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Returning here skips building, so the static playlist is unchanged.
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The playlist returned by build decides the outcome below; null
                                // leads to ERROR_EXPANDING.
                                playlist2 = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Tested after build because a CANCEL on the main thread may call
                    // expander.cancel mid-build. A cancel wins even when build returned a
                    // playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        // expanding cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist2 != null) {
                            // notify listeners that the playlist was expanded
                            final Intent msg = new Intent();
                            msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // The new playlist replaces the static one before sending, and its own
                            // id, not playlistId, goes in the broadcast.
                            setPlaylist(playlist2);
                            msg.putExtra(EXTRA_PLAYLIST_ID, playlist2.getId());
                            sendBroadcast(msg);
                        }
                        if (saveIt) {
                            // Runs after the EXPANDED broadcast, moving the status to SAVING and
                            // then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist2, filename);
                        }
                    } else {
                        // Reached when build returned null or getResources gave null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // playlist set to null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Neither a filename nor a playlist id exists at this point, so both extras
                    // are left out.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again in savePlaylist. A null static playlist or a
                // missing filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Radio102549_PlaylistManager.getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queueing, so a CANCEL reaches the store and expander
        // while the worker is still busy instead of waiting in line behind it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // interrupt and cancel everything ASAP.
            cancelled = true;
            if (playlistStore != null) {
                // The state field is written directly, the same signal onDestroy uses.
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests that the service stop, which leads to onDestroy and its cancellation
            // checks.
            stopSelf();
        }
        // Every intent, CANCEL included, is still passed to the superclass, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
