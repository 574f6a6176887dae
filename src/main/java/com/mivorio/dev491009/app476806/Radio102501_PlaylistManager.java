/*
 * Runs playlist work one intent at a time on an IntentService worker thread. LOAD reads a stored
 * playlist and keeps it only if it is young enough. EXPAND builds a larger playlist from the
 * current one plus four string-array resources. SAVE writes the current playlist to a file. The
 * static currentPlaylist is the shared input and result: LOAD and EXPAND replace it on success,
 * and EXPAND and SAVE read it. Every step records a PlaylistStatus in a field and in a private
 * SharedPreferences file, and reports its outcome by broadcast; CANCEL is acted on in
 * onStartCommand on the main thread.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102501_PlaylistManager extends IntentService {

    /**
     * Last status set by setStatus, copied into the STATUS extra of broadcasts and checked by
     * onDestroy. It is volatile because the worker writes it while main-thread callbacks read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the store from the latest loadPlaylist or savePlaylist call. CANCEL and onDestroy mark
     * it CANCELLED from the main thread.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Holds the expander created by the latest EXPAND. CANCEL and onDestroy cancel it, and LOAD
     * also checks it after loading.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Only a CANCEL intent sets this, and the shown code never clears it. Once set, any later LOAD
     * or EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Process-wide playlist that EXPAND and SAVE read as input and that a successful LOAD or
     * EXPAND replaces. Other components can also set it through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the preferences are missing or hold no STATUS key. Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus st = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = ctx.getSharedPreferences(
                "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager", 0);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                st = PlaylistStatus.valueOf(settings.getString(
                        "STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return st;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the stored status fresh on each call, so they reflect the last value
     * committed by setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus st = getStatus(ctx);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus st = getStatus(ctx);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio102501_PlaylistManager() {
        super("Radio102501_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left alone, so destroying the service mid-save does not flag
        // the save. A pending or running load is marked CANCELLED, and a pending or running
        // expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            // LOAD needs a non-empty FILENAME extra. MAX_AGE_MILLISECS defaults to 86,400,000 ms
            // (24 hours), and zero or a negative value turns the age check off.
            if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(
                        "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra(
                        "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A missing or empty filename fails before any store is created. Since
                // broadcastError omits null values, a null name sends no FILENAME extra, while ""
                // is sent as is.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist playlist = loadPlaylist(fileName, maxAge);

                // The load runs synchronously on this thread, so cancellation can only be seen
                // after it returns. Any flag, including a cancelled expander left from an earlier
                // EXPAND, turns the result into CANCELLED_LOADING and discards a loaded playlist.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // A null result means stale, missing, unreadable or failed. The STATUS extra tells
                // these apart.
                if (playlist == null) {

                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(
                            "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS",
                            status.name()); // return current status
                    bcastIntent.putExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                            fileName); // return filename attempted
                    sendBroadcast(bcastIntent);

                } else if (playlist != null) {

                    if (playlist != null) {

                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(
                                "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the shared playlist. The broadcast
                        // carries just the filename, so receivers fetch the playlist through
                        // getCurrentPlaylist.
                        currentPlaylist = playlist;
                        bcastIntent.putExtra(
                                "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                                fileName); // return filename
                        sendBroadcast(bcastIntent);
                    }
                }

            } else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // The shared playlist is read once here, so a later setCurrentPlaylist does not
                // change what this run expands.
                final Playlist inputPlaylist = currentPlaylist;

                if (inputPlaylist != null) {

                    final String playlistId = inputPlaylist.getId();

                    // Each resource id defaults to 0 when its extra is missing.
                    final int filesResId = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String fileName = intent.getStringExtra(
                            "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
                    // Saving afterwards needs SAVE_AFTER_EXPANDING (default false) and a filename
                    // other than "". A null filename passes this test and is then rejected by
                    // savePlaylist with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(
                                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);

                    // A CANCEL seen before the expander exists ends the run here, before any
                    // resources are read.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                        return;

                    } else if (inputPlaylist != null) {

                        Resources res = getResources();

                        // The new expander replaces any earlier one, so CANCEL and onDestroy reach
                        // the one now running.
                        if (res != null) {

                            /*
                             * create playlist expander
                             */
                            playlistExpander =
                                    new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getName());

                            if (playlistExpander != null) {

                                /*
                                 * get track info from resources
                                 */
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                // The four arrays go to addTracks in this order: files, titles,
                                // descriptions, types. Whatever build() returns, including null,
                                // is judged below.
                                String[] playedTypes = res.getStringArray(trackTypesResId);

                                /*
                                 * configure playlist expander and expand playlist
                                 */
                                playlist = playlistExpander.addTracks(files, titles, descriptions, playedTypes).build();
                            }
                        }
                    }

                    // Cancellation is tested before the null check. A cancelled build therefore
                    // reports CANCELLED_EXPANDING with the input playlist id, whether it returned
                    // a playlist or null.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist == null) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {

                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(
                                    "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before sending, so a receiver
                            // calling getCurrentPlaylist sees the expanded one. The intent itself
                            // carries only the id.
                            currentPlaylist = playlist;
                            bcastIntent.putExtra(
                                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(bcastIntent);
                        }

                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    }

                } else {

                    // With no shared playlist to expand, the error broadcast carries only STATUS
                    // ERROR_EXPANDING.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.SAVE".equals(action)) {

                // SAVE writes whatever currentPlaylist holds now. savePlaylist checks the playlist
                // and the filename itself.
                setStatus(PlaylistStatus.SAVING);

                final String fileName = intent.getStringExtra(
                        "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, fileName);

            } else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.CANCEL".equals(action)) {

                // cancelling is handled in onStartCommand
                ;
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while
     * onHandleIntent is still busy. Every intent, including CANCEL, is still passed to
     * IntentService, which queues it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // After stopSelf, onDestroy runs and cancels the expander if it is still pending
                // or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field is updated first, so broadcasts use the new status. commit() writes synchronously,
     * blocking the worker until the value is stored for getStatus readers.
     */
    private void setStatus(PlaylistStatus sts) {
        status = sts;
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", sts.name());
                editor.commit();
            }
        }
    }

    /**
     * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must treat both extras
     * as optional; STATUS is always present.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(
                "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.ERROR");
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(
                "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS",
                status.name()); // return current status
        if (fileName != null) {
            bcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                    fileName); // return filename
        }
        if (playlistId != null) {
            bcastIntent.putExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId); // return current playlist id
        }
        sendBroadcast(bcastIntent);
    }

    /**
     * The store is kept in the field so CANCEL can flag it during load(). Returns a playlist only
     * when the load was neither cancelled nor failed and passed the age check; otherwise returns
     * null, with the status telling why.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {

        Playlist playlist = null;

        playlistStore = new PlaylistStore();

        if (playlistStore != null) {

            try {

                // The clock is read before load(), so the time spent loading is not counted in the
                // age.
                long now = System.currentTimeMillis();

                playlistStore.load(this, fileName);

                // A cancelled load leaves the status unchanged and returns null; a failed one sets
                // ERROR_LOADING.
                if (playlistStore.isCancelled()) {
                    ;

                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                } else {
                    // Example: now 10,000 and timestamp 4,000 give an age of 6,000, which is STALE
                    // for a maxAge of 5,000 and FRESH for 6,000. A timestamp later than now gives
                    // a negative age, which is STALE unless maxAge is 0 or less.
                    long age = now - playlistStore.timestamp;

                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to map to NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;
    }

    /**
     * Rejects a null playlist or a missing or empty filename with ERROR_SAVING before touching
     * storage. Otherwise it saves and broadcasts PLAYLIST_SAVED, or ERROR on IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The field is assigned while the status is SAVING, so onDestroy does not mark this store
        // cancelled.
        playlistStore = new PlaylistStore(playlist);

        if (playlistStore != null) {

            try {

                playlistStore.save(this, fileName);

                setStatus(PlaylistStatus.SAVED);

                Intent bcastIntent = new Intent();
                bcastIntent.setAction(
                        "com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_SAVED");
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
                        fileName);
                sendBroadcast(bcastIntent);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }

        }
    }

}
