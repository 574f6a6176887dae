package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Handles asynchronous reading/writing a playlist from/to a file.
 */
public class Radio102543_PlaylistManager extends IntentService {
    //keep a copy of the currently loaded or saved playlist in memory
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the last value given to setStatus. It is volatile because the worker thread writes
     * it while onStartCommand and onDestroy read it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //keep track of cancellation states and task objects used during different operations
    private volatile boolean cancelled;
    /**
     * Replaced at the start of each load or save, so onStartCommand and onDestroy only reach the
     * most recent store.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    /**
     * The name labels the worker thread that runs onHandleIntent.
     */
    public Radio102543_PlaylistManager() {
        super("Radio102543_PlaylistManager");
    }

    /*
     * Get the current in-memory copy of the playlist.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so every instance and any caller in the process sees the playlist from the last
        // successful load or expansion.
        return currentPlaylist;
    }

    /*
     * Load a saved playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before the header is read, so the time spent reading does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                //read the header first, so the age of the file can be checked before loading
                playlistStore.load(this, filename);
                //don't try to load
                //  if the file doesn't exist
                //  if the file couldn't be recognised as a valid playlist
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    //a max age of 0 or less disables the age check
                    long ageMilliseconds = now - playlistStore.timestamp;
                    // With the default maximum of 86,400,000 ms, a file modified 25 hours ago has
                    // an age of 90,000,000 ms and is STALE. A modification time later than now
                    // gives a negative age, which is also STALE. A stale file is never read, and
                    // null is returned.
                    if ((maxAgeMilliseconds > 0) && ((ageMilliseconds < 0) ||
                            (ageMilliseconds > maxAgeMilliseconds))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        //now load the playlist
                        playlist = playlistStore.getPlaylist(this);
                        // Set only after readPlaylist returns, so an IOException while reading
                        // leaves ERROR_LOADING rather than FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                //file not found: simply flag to the caller
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                //can't load the file
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null on every path except a fresh file that was read in full; the status records which
        // path was taken.
        return (playlist);
    }

    /*
     * Determine the current status: this can change during the lifetime of the application
     * so retrieve it from SharedPreferences rather than a static value. This allows it to be
     * called independently of any PlaylistManager reference.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        //default is unknown, in the event of failure
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE. The file name must match the one in setStatus. It differs per
        // manager class, so each manager keeps its own status.
        SharedPreferences settings = context.getSharedPreferences(
                "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager", 0);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                // The stored string is a constant name written by setStatus, so renaming a
                // PlaylistStatus constant changes how previously saved values map.
                status = PlaylistStatus.valueOf(settings.getString(
                        "STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return(status);
    }

    /*
     * Replace the current copy of the playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /*
     * Save a playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist, or a null or empty filename, skips the write and reports
        // ERROR_SAVING.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // While the status is SAVING, onDestroy leaves the store running.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                // Recorded before the broadcast so receivers that call getStatus see SAVED.
                setStatus(PlaylistStatus.SAVED);
                Intent messageIntent = new Intent();
                messageIntent.setAction("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_SAVED");
                messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(messageIntent);
                return;
            } catch (IOException e) {
                //can't save the file
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // No playlist ID is known here, and a null filename is left out of the broadcast.
        broadcastError(filename, null);
    }

    /*
     * Save the status to SharedPreferences at the same time as any local copy. This is
     * to ensure that the status can be queried at any time rather than just when a
     * PlaylistManager instance is available.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev491009.app476806.Radio102543.PlaylistManager", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so getStatus called from any component right
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

    /*
     * Broadcast an error together with the current status.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.ERROR");
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status current at the time of the call, so callers set the error status first.
        messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(messageIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, which keeps its last value after the service stops.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * Cancel any outstanding tasks prior to shutdown.
     */
    @Override
    public void onDestroy() {
        //if a save is underway then let it complete, otherwise allow IO operations
        //to be cancelled while reading or writing
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        //allow expansion operations to be cancelled if running or scheduled for execution
        if ((playlistExpander != null) &&
                (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /** Request to load, expand or save a playlist. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
                //default maximum age is one day
                long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        (1000L * 60L * 60L * 24L));
                // A null or empty filename is reported as ERROR_LOADING without any attempt to
                // read.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    //the load may have been cancelled while it was running
                    if (cancelled ||
                            ((playlistStore != null) && playlistStore.isCancelled()) ||
                            ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        //don't store the freshly read file in the current playlist
                        //or broadcast messages about it
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        //if the playlist load succeeded, store the current instance and let the
                        //world know about it
                        if (loadedPlaylist != null) {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers that call
                            // getCurrentPlaylist get this playlist.
                            currentPlaylist = loadedPlaylist;
                            messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(messageIntent);
                        }
                   } else {
                        Intent messageIntent = new Intent();
                        messageIntent.setAction("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status set by loadPlaylist, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
                        messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(messageIntent);
                    }
                } else {
                    //invalid request
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the in-memory playlist. With none loaded, the request ends
                // in ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Captured up front so the error broadcasts below can name the playlist.
                    String playlistId = playlist.getId();
                    // Resource-ID extras that are absent default to 0.
                    int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
                    // Saving needs the extra set to true and a filename that is not empty. A null
                    // filename still passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean performSave = ((!"".equals(filename)) &&
                            intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist expandedPlaylist = null;
                    //a cancel request may already have arrived
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before building, so onStartCommand can cancel
                            // it mid-build.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (playlistExpander != null) {
                                String[] trackFileRefs = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expandedPlaylist = playlistExpander.addTracks(trackFileRefs, trackTitles, trackDescriptions, trackTypes).build();                            }
                        }
                    }

                    //the expansion may have been cancelled while it was running
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        //don't store the freshly expanded playlist in the current playlist
                        //or broadcast messages about it
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        //if the playlist expansion succeeded, store the current instance and let the
                        //world know about it
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers that call
                            // getCurrentPlaylist get the expanded copy.
                            currentPlaylist = expandedPlaylist;
                            messageIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(messageIntent);
                        }
                        //also save the playlist, using the filename specified
                        if (performSave) {
                            // Runs on the same worker thread after the broadcast, so the status
                            // moves on to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                   } else {
                        //expansion failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    //expansion failed
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.SAVE".equals(action)) {
                // Set here as well because savePlaylist sets SAVING only when its inputs are
                // valid.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else
            if ("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.CANCEL".equals(action)) {
                //cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handle cancellation requests as soon as they arrive, ahead of any queued work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102543.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread as soon as the request arrives, ahead of intents already
                // queued for onHandleIntent. The flag is volatile, so the worker thread sees it at
                // its next check.
                cancelled = true;
                if (playlistStore != null) {
                    // Cancellation reaches a running read or write through the taskState field of
                    // the store the worker thread is using.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stops the service, which runs onDestroy.
                stopSelf();
            }
        }
        // Passes the intent on so the base class queues it like any other request.
        return super.onStartCommand(intent, flags, startId);
    }
}
