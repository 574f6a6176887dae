package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * An {@link IntentService} that loads a persisted playlist from a file, expands the current
 * playlist with track data taken from string array resources, and saves a playlist to a file.
 * Results are reported through broadcasts.
 *
 * The status of the latest operation is kept in shared preferences so that callers can query it
 * through the following methods:
 * <ul>
 *     <li>{@link #isExpanding(android.content.ContextWrapper)}</li>
 *     <li>{@link #isLoadingOrExpanding(android.content.ContextWrapper)}</li>
 *     <li>{@link #isSavingOrExpanding(android.content.ContextWrapper)}</li>
 * </ul>
 *
 * These three methods read the value returned by {@link #readStatus(android.content.ContextWrapper)} which
 * is one of the defined enum values in {@link PlaylistStatus}.
 */
public class Radio102541_PlaylistManager extends IntentService {

    /**
     * Action strings carry this class's own prefix, so intents for this manager are never handled
     * by another manager class with the same code.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.action.SAVE";

    // Intent extras.
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Extra keys, unlike actions and broadcasts, are the same for every manager class, so callers
     * build extras the same way for any of them.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
    // Extras passed with ERROR and PLAYLIST_NOT_LOADED broadcasts.
    public static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    // Shared preferences keys.
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager";
    /**
     * Status lives under this key in a preferences file named per class, so each manager class
     * keeps its own status. The value persists until the next updateStatus call, even across
     * process restarts.
     */
    private static final String SHARED_PREFS_STATUS = "STATUS";

    // Broadcast actions.
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The playlist most recently loaded, expanded or set by a caller.
     */
    private static Playlist currentPlaylist;

    /**
     * Builds an expanded playlist from string array resources.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent;
     * volatile makes the write visible there. It is set only in onStartCommand, so once true it
     * stays true for this service instance.
     */
    private volatile boolean cancelled;

    /**
     * The status of the latest operation; it is also stored in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reads playlists from and writes them to files.
     */
    private volatile PlaylistStore store;

    public Radio102541_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio102541_PlaylistManager");
    }

    /**
     * Gets the currently loaded or expanded playlist.
     *
     * @return  The current playlist, or null if there is none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets the status of the latest operation.
     *
     * @param contextWrapper    The caller's context.
     * @return  The current status from a {@link PlaylistStatus} enum.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Stays UNKNOWN when nothing has been stored yet.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
            SHARED_PREFS_NAME,
            Context.MODE_PRIVATE);

        if ((sharedPreferences != null) && sharedPreferences.contains(SHARED_PREFS_STATUS)) {
            // valueOf throws IllegalArgumentException unless the stored text is exactly a
            // PlaylistStatus constant name. updateStatus writes only status.name(), which keeps
            // that true.
            currentStatus = PlaylistStatus.valueOf(
                sharedPreferences.getString(
                    SHARED_PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return currentStatus;
    }

    /**
     * Sets the static {@link #currentPlaylist} to the {@code playlist} provided as an argument.
     *
     * @param playlist  The playlist to use as the current one.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio102541_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file and broadcasts either the success or an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Starts true so that every path that does not finish the write ends in ERROR_SAVING. That
        // covers a null playlist, a null or empty filename and an IOException.
        boolean errored = true;

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);

            if (store != null) {
                try {
                    store.save(this, filename);
                    // Status is stored before the broadcast so a receiver that calls readStatus
                    // already sees SAVED.
                    updateStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    errored = false;
                } catch(java.io.IOException ioError) {
                    ioError.printStackTrace();
                }
            }
        }

        if (errored) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            // A null filename leaves the filename extra off the error broadcast.
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the shared preferences key shared by this {@code IntentService} and the calling
     * activity.
     */
    private void updateStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it. Callers must call updateStatus
        // before broadcastError so the broadcast carries the new status.
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(
            SHARED_PREFS_NAME,
            Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(SHARED_PREFS_STATUS, status.name());
                // commit writes synchronously, so the status is on disk before any following
                // broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Loads a persisted {@code Playlist} from a file, unless it is older than the given age.
     *
     * @param filename  The file storing the playlist to be loaded.
     * @param maxAgeMillisecs  The maximum age of the stored playlist; zero or less accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();

        if (store != null) {
            try {
                // The time is taken before loading, so the time spent reading does not add to the
                // measured age.
                final long now = System.currentTimeMillis();
                store.load(this, filename);

                // If the store ends cancelled, no playlist is read and the status stays as the
                // caller set it (LOADING from onHandleIntent); if it fails, it is ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    final long then = store.timestamp;
                    final long duration = now - then;

                    // A timestamp in the future (negative duration) also counts as stale. Example:
                    // now 10,000, timestamp 4,000 and max age 5,000 give a duration of 6,000 and
                    // STALE; a max age of 0 would accept it.
                    if ((maxAgeMillisecs > 0) && ((duration < 0) || (duration > maxAgeMillisecs))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (java.io.FileNotFoundException noFile) {
                // This catch must stay above the IOException one: FileNotFoundException is a
                // subclass, and the reverse order does not compile.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch(java.io.IOException ioError) {
                ioError.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Broadcasts an error together with the current status.
     *
     * @param filename  If loading or saving a playlist, this is the filename.
     * @param playlistId  If expanding a playlist, this is the playlist's ID key.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was last set, so the status must be updated before broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

    // Static methods to query the current state of playlist loading, saving and/or expanding.

    /**
     * Checks if a playlist is currently being expanded.
     *
     * @param contextWrapper    The caller's context.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if a playlist is currently being loaded or expanded.
     *
     * @param contextWrapper    The caller's context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return (readStatus == PlaylistStatus.LOADING)
            || (readStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if a playlist is currently being saved or expanded.
     *
     * @param contextWrapper    The calling activity's context.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return (readStatus == PlaylistStatus.SAVING)
            || (readStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels any pending or running load or expansion.
     */
    @Override
    public void onDestroy() {
        // A store that is saving is left alone, so destroying the service does not cancel a write.
        if (   (status != PlaylistStatus.SAVING)
            && (store != null)
            && (store.isPending() || store.isRunning())
        ) {
            store.state = TaskState.CANCELLED;
        }

        if (   (expander != null)
            && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the {@code LOAD}, {@code EXPAND} and {@code SAVE} actions.
     *
     * For {@code EXPAND} the caller passes the resource identifiers of string arrays holding the
     * track files, titles, descriptions and types; this method looks up the arrays and passes
     * them to the expander.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {

        if (workIntent != null) {
            final String action = workIntent.getAction();

            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                // The default age limit is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms, which
                // fits in an int before widening to long.
                final long maxAgeInMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);

                if ((filename == null) || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

                    // Cancellation wins over a successful load: the playlist is dropped and
                    // currentPlaylist keeps its old value.
                    if (cancelled || (store != null) && store.isCancelled()
                        || (expander != null) && expander.isCancelled()
                    ) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {

                            if (playlist != null) {
                                Intent intent = new Intent();
                                intent.setAction(BROADCAST_PLAYLIST_LOADED);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only when a playlist was actually read.
                                currentPlaylist = playlist;
                                intent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // EXTRA_STATUS tells receivers why nothing was loaded, e.g. STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            intent.putExtra(EXTRA_STATUS, status.name());
                            intent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    // The id is kept so error broadcasts can name the playlist after the local
                    // variable has been replaced or cleared.
                    String playlistId = playlist.getId();
                    // Each id must name a string array resource; Resources.getStringArray throws
                    // Resources.NotFoundException for any other id, including the default 0.
                    final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                    // Only the empty string is excluded here; a missing filename passes, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                        !"".equals(filename)
                            && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }

                    if ((expander != null) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // told, so getCurrentPlaylist returns it when they react.
                            currentPlaylist = playlist;
                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(intent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself. It switches to ERROR_SAVING when there is
                // no current playlist or no filename.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // NOP. Processing done in onStartCommand().
            }
        }
    }

    /**
     * Handles the {@code CANCEL} action at once by cancelling any running work and stopping
     * the service. All other intents are passed on unchanged.
     * <br/>
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent workIntent, int flags, int startId) {

        // IntentService runs intents one at a time on its worker thread, so CANCEL is acted on
        // here on the main thread instead of waiting behind the running intent.
        if (   (workIntent != null)
            && ACTION_CANCEL.equals(workIntent.getAction())
        ) {
        	cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The CANCEL intent is still queued; onHandleIntent does nothing with it.
        return super.onStartCommand(workIntent, flags, startId);
    }
}
