/*
 * Handles playlist requests on the IntentService worker thread: LOAD reads a stored playlist and
 * checks how old it is, EXPAND adds tracks taken from string-array resources to the in-memory
 * playlist, and SAVE writes that playlist out. Each step records a PlaylistStatus in a volatile
 * field and in private SharedPreferences, so the static getStatus and the is... helpers can read
 * progress from any ContextWrapper. Outcomes go out as broadcasts in the default category, and a
 * loaded or expanded playlist is kept in a static field shared across instances. CANCEL is acted
 * on in onStartCommand on the main thread, which flags this instance and marks the running store
 * or expander cancelled so the worker sees it at its next check.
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

public class Radio102569_PlaylistManager
    extends IntentService
{
  /**
   * Actions this service accepts; ACTION_CANCEL is acted on in onStartCommand, while the other
   * three are handled in onHandleIntent.
   */
  public static final String ACTION_CANCEL  = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.CANCEL";
  public static final String ACTION_EXPAND  = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.EXPAND";
  public static final String ACTION_LOAD    = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.LOAD";
  public static final String ACTION_SAVE    = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.action.SAVE";

  /**
   * Result broadcasts; every failure or cancellation uses BROADCAST_ERROR with the status name in
   * EXTRA_STATUS.
   */
  private static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  /**
   * Extra keys used both in requests and in broadcasts; unlike the action names they carry no
   * Radio102569 segment.
   */
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
  private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  /**
   * Private preferences file where setStatus stores the status name under PREF_STATUS for
   * getStatus to read back.
   */
  private static final String PREF_FILENAME = "com.mivorio.dev491009.app476806.Radio102569.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  // Current playlist, held in memory by the service so activities can retrieve it.
  private static Playlist currentPlaylist;


  /**
   * Written on the worker thread but read by onStartCommand and onDestroy on the main thread,
   * hence volatile; store and expander hold the latest task so a cancel can reach it.
   */
  private volatile PlaylistExpander expander;
  private volatile boolean cancelled;
  /**
   * Last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read it, so it
   * must be set before they are called.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile PlaylistStore store;


  public Radio102569_PlaylistManager()
  {
    // The name passed to super names the worker thread.
    super("Radio102569_PlaylistManager");
  }

  /**
   * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Loads filename into a new store and returns its playlist only when the stored timestamp is
   * within maxAge; a maxAge of zero or less accepts any age. Example: maxAge 86,400,000 and a
   * timestamp 90,000,000 ms before now gives STALE and null. A timestamp later than now gives a
   * negative age, which is also STALE unless maxAge is zero or less.
   */
  private Playlist loadPlaylist(String filename,
                                long maxAge)
  {
    Playlist playlist = null;

    // Assigned to the field, not a local, so onStartCommand and onDestroy can cancel this store
    // while load runs.
    if ((store = new PlaylistStore()) != null)
    {
      try
      {
        // now is taken before load, so time spent loading does not add to the age.
        long now = System.currentTimeMillis();
        store.load(this, filename);
        // When the store reports cancelled or failed, null is returned; a cancelled one leaves
        // status unchanged, a failed one sets ERROR_LOADING.
        if (!store.isCancelled()
            &&
            !store.isFailed())
        {
          long age = (now - store.timestamp);
          if (maxAge <= 0
              ||
              (age >= 0
                  &&
                  age <= maxAge))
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
        // A missing file becomes NOT_FOUND rather than ERROR_LOADING, letting the NOT_LOADED
        // broadcast tell the two apart.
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

  /**
   * Returns UNKNOWN when no status has been stored yet; the stored string must be a PlaylistStatus
   * name, as setStatus writes it with name().
   */
  static PlaylistStatus getStatus(final ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences state;
    if ((state = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)) != null
        &&
        state.contains(PREF_STATUS))
    {
      status = PlaylistStatus.valueOf(state.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * Static, so the playlist outlives this service instance and is what later EXPAND and SAVE
   * intents act on.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Writes playlist to filename through a new store; a null playlist, a null or empty filename, or
   * an IOException all end in ERROR_SAVING and an error broadcast carrying filename.
   */
  private void savePlaylist(Playlist playlist,
                            String filename)
  {
    if (playlist != null
        &&
        filename != null
        &&
        !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);

      if ((store = new PlaylistStore(playlist)) != null)
      {
        try
        {
          store.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(broadcast);
          // Returning here skips the shared failure steps below.
          return;
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Sets the field, then persists the name with commit, which writes synchronously so another
   * component's getStatus sees it right after.
   */
  private void setStatus(final PlaylistStatus status)
  {
    this.status = status;
    SharedPreferences state;
    if ((state = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)) != null)
    {
      SharedPreferences.Editor write;
      if ((write = state.edit()) != null)
      {
        write.putString(PREF_STATUS, status.name());
        write.commit();
      }
    }
  }

  // Broadcasts an error carrying the current status.
  private void broadcastError(String filename,
                              String playlist)
  {
    // Filename and playlist id are added only when non-null, so receivers must allow for either
    // extra being absent.
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlist != null)
    {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist);
    }
    sendBroadcast(broadcast);
  }

  /**
   * These helpers read only the persisted status, so they reflect the last setStatus written to
   * this preferences file, not whether a worker is running now.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status;
    return ((status = getStatus(context)) == PlaylistStatus.LOADING
            ||
            status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status;
    return ((status = getStatus(context)) == PlaylistStatus.SAVING
            ||
            status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // A store is not cancelled while status is SAVING, so an unfinished save is left to run; a
    // pending or running expander is always cancelled.
    if (status != PlaylistStatus.SAVING
        &&
        store != null
        &&
        (store.isPending()
            ||
            store.isRunning()))
    {
      store.state = TaskState.CANCELLED;
    }
    if (expander != null
        &&
        (expander.isPending()
            ||
            expander.isRunning()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the worker thread, one intent at a time in arrival order; each branch sets a
    // starting status, does the work, then sets a final status and broadcasts the outcome.
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Default maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int
        // before widening to long.
        long age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000));
        if (filename == null
            ||
            "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          Playlist playlist = loadPlaylist(filename, age);
          // A store cancelled inside loadPlaylist left status at LOADING and lands here too; the
          // cancelled flag also catches a CANCEL that arrived after a playlist was already read.
          if (cancelled
              ||
              store != null
              &&
              store.isCancelled()
              ||
              expander != null
              &&
              expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist is set before the broadcast so receivers calling
                // getCurrentPlaylist see the new one.
                setCurrentPlaylist(playlist);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
              }
            }
            else
            {
              // Status here is STALE, NOT_FOUND or ERROR_LOADING.
              Intent failure = new Intent();
              failure.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              failure.addCategory(Intent.CATEGORY_DEFAULT);
              failure.putExtra(EXTRA_STATUS, status.name());
              failure.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(failure);
            }
          }
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist;
        // With no playlist loaded, EXPAND fails at once with ERROR_EXPANDING and an error
        // broadcast with no filename or id.
        if ((playlist = currentPlaylist) != null)
        {
          String id = playlist.getId();
          // A missing extra yields 0, which names no resource, so getStringArray below would throw
          // Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this empty check, but savePlaylist then rejects it and sets
          // ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename)
                                        &&
                                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));


          Resources resources;
          // A cancel seen before expansion starts returns early with the playlist id in the error
          // broadcast.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            playlist = null;
            return;
          }
          else if (playlist != null
                   &&
                   (resources = getResources()) != null
                   &&
                   (expander = new PlaylistExpander(playlist.getId(), playlist.getName())) != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descsResId);
            String[] types = resources.getStringArray(typesResId);
            // The four arrays go to the expander together; build yields the expanded playlist that
            // replaces the local reference.
            playlist = expander.addTracks(files, titles, descriptions, types).build();
          }
          else
          {
            playlist = null;
          }

          // A cancel during addTracks or build is seen through the expander and reported with the
          // id captured before expansion.
          if (expander != null
              &&
              expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
          }
          else
          {
            if (playlist != null)
            {
              setStatus(PlaylistStatus.EXPANDED);
              if (playlist != null)
              {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                setCurrentPlaylist(playlist);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                sendBroadcast(broadcast);
              }
              // Saving runs in the same worker pass, so status moves from EXPANDED to SAVING and
              // then SAVED or ERROR_SAVING.
              if (saveAfterExpanding)
              {
                savePlaylist(playlist, filename);
              }
            }
            else
            {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, id);
            }
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is set here and again inside savePlaylist; with no current playlist the save ends
        // in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent,
                            int flags,
                            int startId)
  {
    // Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
    // earlier intent is still being handled; the intent is still passed to super afterwards.
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        // cancelled is never reset, so any later LOAD or EXPAND handled by this instance also ends
        // as cancelled.
        cancelled = true;
        if (store != null)
        {
          store.state = TaskState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }

        // Stopping the service leads to onDestroy, which repeats the cancellation checks for the
        // store and expander.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
