/*
 * Loads a saved playlist from a file, extends it with tracks taken from resource string arrays,
 * and writes it back, handling one queued intent at a time on the IntentService worker thread. A
 * static current playlist links the actions: LOAD and EXPAND replace it on success, and EXPAND and
 * SAVE read it, so EXPAND or SAVE needs a prior LOAD, EXPAND or setCurrentPlaylist. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences, which lets the static
 * query helpers report progress to other components. Results go out as default-category
 * broadcasts, and failures go through broadcastError, which carries the status name. CANCEL is
 * intercepted in onStartCommand on the main thread and flags the running store and expander.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Queued actions run one after another on the worker thread, while onStartCommand and onDestroy
 * run on the main thread, which is why the fields they share are volatile.
 */
public class Radio102513_PlaylistManager extends IntentService {

    /**
     * The playlist currently loaded / being processed.
     */
    private static Playlist currentPlaylist;

    /**
     * Object used for cancellation
     */
    private volatile PlaylistStore cache;
    /**
     * Set only by a CANCEL start command and checked after a load and before an expansion starts.
     */
    private volatile boolean cancelled;
    /**
     * Held so that CANCEL or onDestroy can cancel an expansion that is still building.
     */
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last value given to setStatus; broadcasts read this field, not the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an {@code Radio102513_PlaylistManager} to load, expand and save a playlist.
     */
    public Radio102513_PlaylistManager() {
        super("Radio102513_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @param filename Name of the file to read the playlist from.
     * @param smh      Maximum age (in milliseconds) applied to the cached version. If {@code <= 0} then there is no age limit.
     *                 <b>Note:</b>If the cache object is cancelled or is inactive then the method
     *                 returns {@code null}.
     * @return an object {@code Playlist} object deserialized from the specified file.
     * @see #cancelled
     */
    private Playlist loadPlaylist(final String filename, final long smh) {
        Playlist playlist = null;

        // The store is kept in the field so a CANCEL arriving during the read can mark it
        // cancelled.
        cache = new PlaylistStore();
        if (cache != null) {
            try {

                // The time is taken before the read, so time spent reading is not counted toward
                // the playlist's age.
                final long now = System.currentTimeMillis();
                cache.load(this, filename);

                // A cancelled store returns null without touching the status, which keeps the
                // value the caller set; a failed one sets ERROR_LOADING.
                if (!cache.isCancelled() && !cache.isFailed()) {

                    // Example: smh of one day (86,400,000 ms) and a timestamp written 25 hours
                    // earlier give an age of 90,000,000 ms, which exceeds smh, so the result is
                    // STALE and null is returned.
                    final long age = now - cache.timestamp;

                    // A negative age, meaning a timestamp later than now, is also treated as stale
                    // whenever a limit is set.
                    if (smh > 0 && (age < 0 || age > smh)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (cache.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND, so receivers can tell it apart from a
                // read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the key that setStatus writes, from the same preferences file, and returns UNKNOWN
     * when no status was ever stored. Enum valueOf throws IllegalArgumentException for a stored
     * name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager", Context.MODE_PRIVATE);
        return (prefs != null && prefs.contains("STATUS")) ? PlaylistStatus.valueOf(prefs.getString("STATUS", defaultStatus.name())) : defaultStatus;
    }

    /**
     * Sets the playlist that later EXPAND and SAVE actions work on.
     */
    static void setCurrentPlaylist(final Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * A null playlist, a null filename or an empty filename skips the write and goes straight to
     * ERROR_SAVING plus an ERROR broadcast.
     */
    private void savePlaylist(final Playlist pl, final String filename) {

        if (pl != null && filename != null && !"".equals(filename)) {

            // SAVING is set before writing, because onDestroy leaves the store alone while this
            // status holds, so a save is not cancelled halfway.
            setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistStore(pl);
            if (cache == null) {
                return;
            }
            try {
                cache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                // Returning here keeps a successful save away from the error reporting below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Reached on invalid input or after an IOException from the write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    } // end savePlaylist

    /**
     * Updates the field first, then commits the enum name under STATUS. Commit writes
     * synchronously, so a readStatus call made right after this returns sees the new value.
     */
    private void setStatus(final PlaylistStatus s) {
        this.status = s;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    } // end setStatus

    /**
     * Sends the current status field, so callers set the status before calling. The filename and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * These helpers read the persisted status, so they can be called from any component with a
     * ContextWrapper, without a reference to the service.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    // ********** [START] LIFECYCLE METHODS **********

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is not cancelled so the write can finish; an expander that is
        // pending or running is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (cache != null && (cache.isPending() || cache.isRunning())) {
                cache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    } // end onDestroy

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service. When this method returns,
     * IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent does nothing.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.LOAD".equals(action)) {

            // LOADING is stored first, so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
            // Without the extra, the age limit is one day, 86,400,000 ms.
            final long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    AlarmManager.INTERVAL_DAY);

            // An empty or missing filename ends the load with ERROR_LOADING before any store is
            // created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // On return the status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
            // if the store was cancelled.
            final Playlist pl = loadPlaylist(filename, maxAge);
            // Always check for cancelled state first!!
            if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                // Cancellation is checked before the result, so a playlist that was read but
                // cancelled is dropped and currentPlaylist is left unchanged. An expander left
                // over from an earlier EXPAND on this instance also counts here.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (pl != null) {
                if (pl != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced only after a successful load that was not
                    // cancelled.
                    currentPlaylist = pl;
                    broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            } else {
                final Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
                // ERROR_LOADING.
                broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
                broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
            }
        }
        // -----
        else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.EXPAND".equals(action)) {

            // EXPANDING is stored before any checks, so the query helpers see it even when the
            // expansion fails at once.
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist pl = currentPlaylist;
            String playlistId = null;
            // With no current playlist there is nothing to extend, so the error broadcast carries
            // neither filename nor id.
            if (pl == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            playlistId = pl.getId();

            // A missing id extra gives 0, which is not a valid resource id, so getStringArray then
            // throws Resources.NotFoundException.
            final int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descrResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
            // An empty filename turns off the save after expanding. A missing filename does not,
            // and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

            Playlist newPl = null;
            // Always check for cancelled state first!!
            if (cancelled) {
                // A CANCEL that arrived before the work started ends the action without creating
                // an expander.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pl.getId());
                return;
            } else if (pl == null) {
            } else {

                final Resources res = getResources();
                if (res == null) {
                } else {

                    // Stored in the field before building, so a CANCEL from the main thread can
                    // reach it during the build.
                    expander = new PlaylistExpander(pl.getId(), pl.getName());
                    if (expander != null) {

                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descr = res.getStringArray(descrResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);

                        // The new playlist keeps the existing tracks and then adds entries from
                        // the four resource arrays; a null result from build is reported as
                        // ERROR_EXPANDING below.
                        newPl = expander.setTracks(pl.getTracks()).addTracks(files, titles, descr, trackTypes).build();
                    }
                }
            }

            // Always check for cancelled state first!!
            if (expander != null && expander.isCancelled()) {
                // Checked before the result, so a cancelled build is never published as the
                // current playlist.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (newPl == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else {

                setStatus(PlaylistStatus.EXPANDED);

                if (newPl != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the shared one before the broadcast is sent.
                    currentPlaylist = newPl;
                    broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", newPl.getId());
                    sendBroadcast(broadcast);
                }

                // The save runs after the EXPANDED broadcast, moving the status on to SAVING and
                // then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(newPl, filename);
                }
            }
        }
        // -----
        else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.SAVE".equals(action)) {

            // SAVING is stored before savePlaylist validates its input, so invalid input still
            // passes through SAVING on its way to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist pl = currentPlaylist;
            final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
            savePlaylist(pl, filename);
        }
        // -----
        else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }

    /**
     * CANCEL is handled here because onHandleIntent runs queued intents in order and would only
     * reach it after the current job ends. The intent is still passed to super, and its branch in
     * onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (cache != null) {
                    // The store is cancelled by setting its state field directly.
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy, where any
                // expander that is pending or running is cancelled.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
