/*
 * Carries out playlist requests on the IntentService worker thread: LOAD reads a saved playlist
 * and compares its age to a limit, EXPAND appends tracks from string-array resources to the
 * in-memory playlist, and SAVE writes that playlist to a file. Every stage stores a PlaylistStatus
 * both in a volatile field and in private SharedPreferences, so the static getStatus and is...
 * helpers can report progress to any ContextWrapper. Results are sent as default-category
 * broadcasts, and a loaded or expanded playlist lives in a static field shared by all instances.
 * CANCEL is handled in onStartCommand on the main thread, which flags the instance and cancels the
 * active store or expander before the worker next checks them.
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

public class Radio102570_PlaylistManager
    extends IntentService
{
  /**
   * Accepted actions; ACTION_CANCEL is acted on in onStartCommand and the others are handled in
   * onHandleIntent.
   */
  public static final String ACTION_CANCEL  = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.CANCEL";
  public static final String ACTION_EXPAND  = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.EXPAND";
  public static final String ACTION_LOAD    = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.LOAD";
  public static final String ACTION_SAVE    = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.action.SAVE";

  /**
   * Outcome broadcasts; each failure or cancellation is sent as BROADCAST_ERROR with the status
   * name in EXTRA_STATUS.
   */
  private static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  /**
   * Extra keys for requests and broadcasts; they lack the Radio102570 segment that the actions and
   * broadcasts carry.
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
   * Private preferences file in which setStatus keeps the status name under PREF_STATUS for
   * getStatus.
   */
  private static final String PREF_FILENAME = "com.mivorio.dev491009.app476806.Radio102570.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  // Current playlist, held in memory by the service so activities can retrieve it.
  private static Playlist currentPlaylist;


  /**
   * Set on the worker thread and read on the main thread by onStartCommand and onDestroy, hence
   * volatile; store and expander keep the newest task so a cancel can reach it.
   */
  private volatile PlaylistExpander expander;
  private volatile boolean cancelled;
  /**
   * Holds the last status given to setStatus; broadcastError and the NOT_LOADED broadcast read it,
   * so setStatus must come first.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile PlaylistStore store;


  public Radio102570_PlaylistManager()
  {
    // The name given to super becomes the worker thread's name.
    super("Radio102570_PlaylistManager");
  }

  /**
   * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads filename into a new store and returns its playlist only if the saved timestamp is no
   * older than maxAge; maxAge of zero or below disables the check. Example: maxAge 3,600,000 and a
   * timestamp 5,000,000 ms before now gives STALE and null. A timestamp ahead of now makes age
   * negative, also STALE unless maxAge is zero or below.
   */
  private Playlist loadPlaylist(String filename,
                                long maxAge)
  {
    Playlist playlist = null;

    // Kept in the field rather than a local so onStartCommand and onDestroy can cancel this store
    // during load.
    if ((store = new PlaylistStore()) != null)
    {
      try
      {
        // now is read before load, so loading time is not counted in the age.
        long now = System.currentTimeMillis();
        store.load(this, filename);
        // A cancelled or failed store yields null; a cancelled one leaves status as it was, a
        // failed one sets ERROR_LOADING.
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
        // A missing file is reported as NOT_FOUND, not ERROR_LOADING, so the NOT_LOADED broadcast
        // can distinguish the cases.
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
   * Gives UNKNOWN until some status is stored; the stored string has to be a PlaylistStatus name,
   * as setStatus writes it with name().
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
   * Being static, the playlist survives this service instance and is what later EXPAND and SAVE
   * intents use.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Saves playlist to filename through a new store; a null playlist, a null or empty filename, or
   * an IOException each end in ERROR_SAVING and an error broadcast with filename.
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
          // The return skips the failure steps that follow.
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
   * Updates the field and then persists the name with commit, a synchronous write, so getStatus
   * elsewhere sees it immediately.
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
    // Filename and playlist id are attached only when non-null, so either extra may be missing for
    // receivers.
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
   * Each helper consults only the persisted status, reporting the last setStatus written to this
   * preferences file rather than whether work is running now.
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
    // The store is spared while status is SAVING, so an unfinished save continues; a pending or
    // running expander is cancelled regardless.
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
    // Called on the worker thread for one intent at a time, in arrival order; each branch sets an
    // opening status, works, then sets a final status and broadcasts the result.
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Default limit is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms, within int range before
        // widening to long.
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
          // A store cancelled in loadPlaylist kept status at LOADING and is caught here; the
          // cancelled flag also covers a CANCEL arriving after the playlist was read.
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
                // The shared playlist is replaced before broadcasting so getCurrentPlaylist in a
                // receiver returns the new one.
                setCurrentPlaylist(playlist);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
              }
            }
            else
            {
              // Status carried here is STALE, NOT_FOUND or ERROR_LOADING.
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
        // Without a loaded playlist, EXPAND fails straight away with ERROR_EXPANDING and an error
        // broadcast carrying neither filename nor id.
        if ((playlist = currentPlaylist) != null)
        {
          String id = playlist.getId();
          // An absent extra gives 0, which names no resource, so getStringArray below would throw
          // Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename gets past this empty check, but savePlaylist then refuses it and sets
          // ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename)
                                        &&
                                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));


          Resources resources;
          // A cancel noticed before expansion begins returns early, sending the playlist id with
          // the error.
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
            // All four arrays are passed to the expander at once; build returns the expanded
            // playlist, which replaces the local one.
            playlist = expander.addTracks(files, titles, descriptions, types).build();
          }
          else
          {
            playlist = null;
          }

          // A cancel during addTracks or build shows up through the expander and is reported with
          // the id saved before expansion.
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
              // The save happens in the same worker pass, so status goes EXPANDED, then SAVING,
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
        // SAVING is set here and again in savePlaylist; when no playlist is current the save ends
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
    // Runs on the main thread before the intent is queued, so CANCEL acts while an earlier intent
    // is still in progress; the intent is then handed to super as well.
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        // The flag is never cleared, so later LOAD or EXPAND intents handled by this instance also
        // finish as cancelled.
        cancelled = true;
        if (store != null)
        {
          store.state = TaskState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }

        // Stopping the service triggers onDestroy, which checks the store and expander for
        // cancellation again.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
