/*
 * Runs playlist loading, expansion and saving as queued background work, one intent at a time, and
 * reports each outcome through broadcasts with the default category. Cancel intents are caught in
 * onStartCommand on the main thread before queueing, so they can flag the store or expander of a
 * task already running on the worker thread. The playlist being worked on lives in a static field:
 * a load sets it, an expand reads it and replaces it with the expanded list, and a save writes it,
 * so a load must come before an expand or a save. Every status change is also written to shared
 * preferences, so other components can poll progress through the static status helpers.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102571_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives a single service instance and is visible to callers through the
     * getter and setter; it stays null until a load or expand succeeds.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread in onStartCommand while the worker thread reads it, hence volatile;
     * once true it stays true for this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Last value passed to setStatus; broadcasts carry its name, so setStatus must run before a
     * broadcast is built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the store of the load or save in progress so a cancel or onDestroy can mark it
     * cancelled from another thread.
     */
    private volatile PlaylistStore store;
    /**
     * Holds the expander of the expansion in progress so a cancel or onDestroy can stop it.
     */
    private volatile PlaylistExpander expander;
    static final String PlaylistSavedIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String PlaylistLoadedIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PlaylistNotLoadedIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PlaylistExpandedIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String PlaylistErrorIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.broadcast.ERROR";
    static final String PlaylistLoadActionIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.LOAD";
    static final String PlaylistSaveActionIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.SAVE";
    static final String PlaylistExpandActionIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.EXPAND";
    static final String PlaylistCancelActionIntentAction = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager.action.CANCEL";
    static final String PlaylistFilenameIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
    static final String PlaylistIdIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
    static final String PlaylistTitlesResourceIdIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
    static final String PlaylistFilesResourceIdIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
    static final String PlaylistDescriptionsResourceIdIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String PlaylistTrackTypesResourceIdIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String PlaylistSaveAfterExpandingIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String PlaylistMaxAgeMillisecsIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String PlaylistStatusIntentExtra = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
    /**
     * Used when a load intent has no max-age extra.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000; // 24 hrs
    /**
     * Preferences file shared by setStatus and readStatus.
     */
    static final String PlaylistPrefs = "com.mivorio.dev491009.app476806.Radio102571.PlaylistManager";

    public Radio102571_PlaylistManager()
    {
        super("Radio102571_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect even while
     * another intent is being handled; the cancel intent is still passed on to super and later
     * reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (PlaylistCancelActionIntentAction.equals(action))
            {
                cancelled = true;
                if (store != null)
                {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // Without a start id this asks the service to stop regardless of later queued
                // intents; onDestroy then cancels whatever is still pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (PlaylistLoadActionIntentAction.equals(action))
            {
                // Written before the work starts so isLoadingOrExpanding sees LOADING from other
                // components during the load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PlaylistFilenameIntentExtra);
                // An absent extra gives 86400000 ms; a value of zero or less turns the age check
                // in loadPlaylist off.
                final long maxAgeMillisecs = intent.getLongExtra(PlaylistMaxAgeMillisecsIntentExtra, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
                handleLoad(filename, maxAgeMillisecs);
            }
            else if (PlaylistExpandActionIntentAction.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // An absent resource-id extra yields 0, which is passed unchanged to
                // getStringArray.
                final int filenamesResId = intent.getIntExtra(PlaylistFilesResourceIdIntentExtra, 0);
                final int titlesResId = intent.getIntExtra(PlaylistTitlesResourceIdIntentExtra, 0);
                final int descriptionsResId = intent.getIntExtra(PlaylistDescriptionsResourceIdIntentExtra, 0);
                final int trackTypesResId = intent.getIntExtra(PlaylistTrackTypesResourceIdIntentExtra, 0);
                final String playlistFilename = intent.getStringExtra(PlaylistFilenameIntentExtra);
                // Needs the flag set and a filename that is not exactly empty; a null filename
                // passes this test, so with the flag true savePlaylist later rejects it and
                // reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(PlaylistSaveAfterExpandingIntentExtra, false);
                handleExpand(filenamesResId, titlesResId, descriptionsResId, trackTypesResId, saveAfterExpanding, playlistFilename);
            }
            else if (PlaylistSaveActionIntentAction.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(PlaylistFilenameIntentExtra);
                handleSave(filename);
            }
            else if (PlaylistCancelActionIntentAction.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * A null or empty filename fails at once; otherwise the load result is broadcast unless any of
     * the three cancel signals fired, in which case an error broadcast with CANCELLED_LOADING is
     * sent instead.
     */
    private void handleLoad(final String filename, final long maxAgeMillisecs)
    {
        if (filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }

        final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

        // skip broadcast if loading was cancelled
        if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()))
        {
            // A loaded playlist becomes the current one before the broadcast, so receivers calling
            // getCurrentPlaylist see it.
            if (playlist != null)
            {
                final Playlist pl = playlist;
                if (pl != null)
                {
                    final Intent intent = new Intent();
                    intent.setAction(PlaylistLoadedIntentAction);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = pl;

                    intent.putExtra(PlaylistFilenameIntentExtra, filename);
                    Radio102571_PlaylistManager.this.sendBroadcast(intent);
                }
            }
            else
            {
                final Intent intent = new Intent();
                intent.setAction(PlaylistNotLoadedIntentAction);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status set by loadPlaylist lets receivers tell a stale file from a missing
                // or unreadable one.
                intent.putExtra(PlaylistStatusIntentExtra, status.name());
                intent.putExtra(PlaylistFilenameIntentExtra, filename);
                Radio102571_PlaylistManager.this.sendBroadcast(intent);
            }
        }
        else
        {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        }
    }

    /**
     * Saves whatever the static field holds; when nothing has been loaded yet, savePlaylist
     * reports ERROR_SAVING.
     */
    private void handleSave(String filename)
    {
        savePlaylist(currentPlaylist, filename);
    }

    private void handleExpand(int filenamesResId, int titlesResId, int descriptionsResId, int trackTypesResId, boolean saveAfterExpanding, String playlistFileName)
    {
        // Read once, so the playlist expanded here is the one present when the intent was handled.
        final Playlist unexpanded = currentPlaylist;
        if (unexpanded == null)
        {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }

        Playlist playlist = null;
        // Captured from the unexpanded list so every error broadcast below can name the playlist.
        String playlistId = unexpanded.getId();
        if (cancelled)
        {
            playlist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
        }
        else
        {
            final Resources res = getResources();
            if (res != null)
            {
                // Assigned to the field before addTracks runs so a cancel from the main thread can
                // reach it during the build.
                expander = new PlaylistExpander(unexpanded.getId(), unexpanded.getName());
                if (expander != null)
                {
                    final String[] filenames = res.getStringArray(filenamesResId);
                    final String[] titles = res.getStringArray(titlesResId);
                    final String[] descriptions = res.getStringArray(descriptionsResId);
                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                    playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                }
            }
        }

        // Checked before the result, so a cancelled expander reports CANCELLED_EXPANDING even when
        // build returned a playlist.
        if (expander != null && expander.isCancelled())
        {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
        }
        else if (playlist != null)
        {
            setStatus(PlaylistStatus.EXPANDED);
            final Playlist pl = playlist;
            if (pl != null)
            {
                final Intent intent = new Intent();
                intent.setAction(PlaylistExpandedIntentAction);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The expanded list replaces the unexpanded one before the broadcast, so receivers
                // read the new list.
                Radio102571_PlaylistManager.currentPlaylist = pl;
                intent.putExtra(PlaylistIdIntentExtra, pl.getId());
                Radio102571_PlaylistManager.this.sendBroadcast(intent);
            }
            // Saving comes after the expanded broadcast, so the status moves EXPANDED, then
            // SAVING, then SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
            {
                savePlaylist(playlist, playlistFileName);
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
        }
    }

    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs)
    {
        // Null is returned for a stale, missing, failed or cancelled file; status says which,
        // except that a cancelled load leaves it at LOADING.
        Playlist playlist = null;
        // A new store for each load, kept in the field so a cancel can mark it.
        store = new PlaylistStore();
        if (store != null)
        {
            try
            {
                // Taken before loading, so the age is measured from the start of the request
                // rather than its end.
                long from = System.currentTimeMillis();
                store.load(this, playlistFileName);
                if (!store.isCancelled() && !store.isFailed())
                {
                    final long age = (from - store.timestamp);
                    // Example: from 100000000, stored timestamp 20000000, limit 86400000 gives age
                    // 80000000, which is within the limit, so FRESH; a timestamp later than from
                    // gives a negative age and STALE.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs))
                    {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // Caught before IOException because it is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename)
    {
        // A missing playlist or filename is reported as ERROR_SAVING without touching storage.
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any load store in the field; onDestroy leaves it running while status is
            // SAVING, so a save in flight is not cut short.
            store = new PlaylistStore(playlist);
            if (store != null)
            {
                try
                {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent intent = new Intent();
                    intent.setAction(PlaylistSavedIntentAction);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(PlaylistFilenameIntentExtra, filename);
                    Radio102571_PlaylistManager.this.sendBroadcast(intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Gives UNKNOWN when no status was ever written; a stored name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper context)
    {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PlaylistPrefs, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            final String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            res = PlaylistStatus.valueOf(statusName);
        }
        return res;
    }

    /**
     * commit writes synchronously, so a readStatus in another component right after this call sees
     * the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(PlaylistPrefs, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than a field, so callers need no reference to the service.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The status name comes from the field, so callers set the status first; filename and id are
     * added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(PlaylistErrorIntentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PlaylistStatusIntentExtra, status.name());
        if (filename != null) intent.putExtra(PlaylistFilenameIntentExtra, filename);
        if (playlistId != null) intent.putExtra(PlaylistIdIntentExtra, playlistId);
        Radio102571_PlaylistManager.this.sendBroadcast(intent);
    }

    @Override
    public void onDestroy()
    {
        // A pending or running store is cancelled unless a save is under way, so an interrupted
        // save is allowed to finish.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
        {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }
}
