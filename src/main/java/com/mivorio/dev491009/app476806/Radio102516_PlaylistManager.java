/*
 * Serves queued requests to load, expand and save a playlist on the IntentService worker thread,
 * keeping the result in a static slot reached through getPlaylist and setPlaylist. Every step
 * writes a PlaylistStatus to a field and to private SharedPreferences, which getStatus and the
 * static is-checks read back from any context. Results go out as broadcasts named by the prefix
 * plus a result name, with the status, file name or playlist id as extras. A cancel intent is
 * intercepted in onStartCommand on the main thread, where it sets a flag and cancels the current
 * store or expander while the worker may be mid-request, and onDestroy cancels work still pending
 * or running.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102516_PlaylistManager extends IntentService {

   /**
    * Preferences file holding only the status key, shared by setStatus as writer and getStatus as
    * reader.
    */
   private static final String PREF_FILE_NAME			= "com.mivorio.dev491009.app476806.Radio102516.PlaylistManager";
   private static final String PREF_KEY_STATUS			= "STATUS";
   /**
    * Each broadcast action joins this prefix to one of the BCAST_ACTION names, so a failure
    * arrives as the prefix followed by "ERROR".
    */
   private static final String BROADCAST_PREFIX			= "com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.broadcast.";

   private static final String ACTION_LOAD_PLAYLIST		= "com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.LOAD";
   private static final String ACTION_EXPAND_PLAYLIST		= "com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.EXPAND";
   private static final String ACTION_SAVE_PLAYLIST		= "com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.SAVE";
   private static final String ACTION_CANCEL			= "com.mivorio.dev491009.app476806.Radio102516.PlaylistManager.action.CANCEL";

   private static final String BCAST_ACTION_PLAYLIST_LOADED	= "PLAYLIST_LOADED";
   private static final String BCAST_ACTION_PLAYLIST_NOT_LOADED	= "PLAYLIST_NOT_LOADED";
   private static final String BCAST_ACTION_PLAYLIST_EXPANDED	= "PLAYLIST_EXPANDED";
   private static final String BCAST_ACTION_PLAYLIST_SAVED	= "PLAYLIST_SAVED";
   private static final String BCAST_ACTION_ERROR		= "ERROR";

   private static final String EXTRA_FILE_NAME			= "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_STATUS			= "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
   private static final String EXTRA_PLAYLIST_ID		= "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_MAX_AGE_MILLISECS		= "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_FILES_RES_ID		= "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID		= "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID		= "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

   /**
    * Default upper limit on playlist age when loading; 86,400,000 ms equals 24 hours.
    */
   private static final long PLAYLIST_EXPIRATION_MILLISECS	= 86400000L;

   /**
    * Holds the last status passed to setStatus, which broadcasts copy into their STATUS extra and
    * onDestroy tests. These fields are volatile because the main thread (onStartCommand,
    * onDestroy) and the worker thread (onHandleIntent) both touch them.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   private volatile PlaylistStore fileStore;
   private volatile PlaylistExpander expander;
   /**
    * Set by a cancel intent and not reset anywhere in this class, so it also applies to later
    * loads and expands handled by the same instance.
    */
   private volatile boolean cancelled;
   /**
    * Static, so the playlist survives the service instance and is shared with callers of
    * getPlaylist and setPlaylist.
    */
   private static Playlist currentPlaylist;

   public Radio102516_PlaylistManager() {
      super("Radio102516_PlaylistManager");
   }

   /**
    * Returns the playlist most recently loaded or expanded by this service.
    */
   static Playlist getPlaylist() { return currentPlaylist; }

   /**
    * Loads fileName with a new PlaylistStore and yields the playlist only for a load that was
    * neither cancelled nor failed and whose timestamp is no older than acceptableMaxAgeMillis; any
    * other case yields null, with the reason kept in status. Example: with a limit of 86400000 and
    * a timestamp 100,000,000 ms ago, ageMillis is 100000000, which is over the limit, so status
    * becomes STALE and null comes back.
    */
   private Playlist loadPlaylist(String fileName, long acceptableMaxAgeMillis) {
      Playlist playlist = null;
      fileStore = new PlaylistStore();
      if (fileStore != null) {
         try {
            // The current time is read before loading, so the time spent in load is not counted as
            // age.
            long nowMillis = System.currentTimeMillis();
            fileStore.load(this, fileName);
            // If the store reports cancellation without throwing, no status is set here and the
            // status stays LOADING. A failure reported without throwing sets ERROR_LOADING.
            if (!fileStore.isCancelled()) {
               if (!fileStore.isFailed()) {
                  long ageMillis = nowMillis - fileStore.timestamp;
                  // A limit of zero or less skips the age test. A negative age, from a timestamp
                  // later than now, also counts as stale.
                  if ((acceptableMaxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > acceptableMaxAgeMillis))) {
                     setStatus(PlaylistStatus.STALE);
                  } else {
                     playlist = fileStore.getPlaylist(this);
                     setStatus(PlaylistStatus.FRESH);
                  }
               } else {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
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
    * Returns the current {@link PlaylistStatus} on {@code context}.
    *
    * @param context the context whose preferences hold the status
    * @return the current {@link PlaylistStatus} on {@code context}.
    */
   static PlaylistStatus getStatus(ContextWrapper context) {
      int mode = Context.MODE_PRIVATE;
      SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, mode);
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      // With null preferences or no key stored, the result is UNKNOWN. Enum.valueOf throws
      // IllegalArgumentException for a string that names no constant, and setStatus stores only
      // name() values.
      if ((prefs != null) && (prefs.contains(PREF_KEY_STATUS))) {
         status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }

   /**
    * Expand and save requests use whatever this holds when they are handled, since their intents
    * do not carry a playlist.
    */
   static void setPlaylist(Playlist playlist) { Radio102516_PlaylistManager.currentPlaylist = playlist; }

   /**
    * Moves through SAVING to SAVED and sends PLAYLIST_SAVED. A null playlist, a null or empty
    * name, or an IOException leads to ERROR_SAVING and an error broadcast; the return after the
    * success broadcast stops that error path from also running.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if ( (playlist != null) && (fileName != null) && (!"".equals(fileName)) ) {
         setStatus(PlaylistStatus.SAVING);
         // Because fileStore is replaced here, a later cancel or onDestroy acts on this save
         // store.
         fileStore = new PlaylistStore(playlist);
         if (fileStore != null) {
            try {
               fileStore.save(this, fileName);
               setStatus(PlaylistStatus.SAVED);
               Intent intent = new Intent();
               intent.setAction(BROADCAST_PREFIX + BCAST_ACTION_PLAYLIST_SAVED);
               intent.addCategory(Intent.CATEGORY_DEFAULT);
               intent.putExtra(EXTRA_FILE_NAME, fileName);
               sendBroadcast(intent);
               return;
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
   }

   /**
    * Updates the field, then commits the name synchronously so that an immediate getStatus call
    * sees it. Callers set status before broadcasting so the STATUS extra reflects it.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      int mode = Context.MODE_PRIVATE;
      SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, mode);
      if (prefs != null) {
         Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString(PREF_KEY_STATUS, status.name());
            editor.commit();
         }
      }
   }

   /**
    * Sends ERROR with the current status plus the file name and playlist id when they are
    * non-null; the STATUS extra tells receivers what went wrong.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PREFIX + BCAST_ACTION_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (fileName != null) intent.putExtra(EXTRA_FILE_NAME, fileName);
      if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      sendBroadcast(intent);
   }

   /**
    * All three checks read persisted status, so they report the last value written even after the
    * service is done, such as SAVED or FRESH.
    */
   static boolean isExpanding(ContextWrapper context) {
      return (getStatus(context) == PlaylistStatus.EXPANDING);
   }

   /**
    * True for LOADING or EXPANDING only; SAVING is not counted here.
    */
   static boolean isBusy(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
   }

   /**
    * True for EXPANDING as well as SAVING, so it holds throughout an expand whether or not a save
    * follows.
    */
   static boolean isSaving(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      // Don't attempt to cancel while saving.
      if ( (status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isPending() || fileStore.isRunning()) )
         fileStore.state = TaskState.CANCELLED;
      if ( (expander != null) && (expander.isPending() || expander.isRunning()) )
         expander.cancel();
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // Each branch sets an in-progress status, then a final status with a broadcast; an expand
      // with save sends both the EXPANDED and the SAVED broadcasts.
      if (intent != null) {
         String action = intent.getAction();
         if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
            // With no extra the 24-hour default applies, and passing 0 turns the age check off.
            long acceptableMaxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_EXPIRATION_MILLISECS);
            Playlist playlist = null;
            if ((fileName != null) && (!"".equals(fileName))) {
               playlist = loadPlaylist(fileName, acceptableMaxAgeMillis);
               // Cancellation is tested before the result, so a playlist that did load is dropped
               // once a cancel has arrived. The expander test also covers an expander left from an
               // earlier expand in this instance.
               if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(fileName, null);
               } else if (playlist != null) {
                  if (playlist != null) {
                     Intent bcastIntent = new Intent();
                     bcastIntent.setAction(BROADCAST_PREFIX + BCAST_ACTION_PLAYLIST_LOADED);
                     bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The shared playlist is set before broadcasting so that receivers calling
                     // getPlaylist get it; status is already FRESH from loadPlaylist.
                     setPlaylist(playlist);
                     bcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
                     sendBroadcast(bcastIntent);
                  }
               } else {
                  Intent bcastIntent = new Intent();
                  bcastIntent.setAction(BROADCAST_PREFIX + BCAST_ACTION_PLAYLIST_NOT_LOADED);
                  bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // Passes on whatever status loadPlaylist left, for example STALE or NOT_FOUND,
                  // so receivers can tell why nothing loaded.
                  bcastIntent.putExtra(EXTRA_STATUS, status.name());
                  bcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
                  sendBroadcast(bcastIntent);
               }
            } else {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(fileName, null);
            }
         } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the shared playlist; if none is set, the branch ends in
            // ERROR_EXPANDING with an error broadcast lacking an id.
            Playlist sourcePlaylist = getPlaylist();
            Playlist expandedPlaylist = null;
            if (sourcePlaylist != null) {
               String playlistId = sourcePlaylist.getId();
               // Absent resource id extras read as 0, for which getStringArray throws
               // Resources.NotFoundException, so all four ids must be supplied.
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
               boolean saveAfterExpanding = 
                       (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               // A cancel that arrived before the work begins ends the request here, without
               // building an expander.
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, sourcePlaylist.getId());
                  return;
               } else if (sourcePlaylist != null) {
                  Resources resources = getResources();
                  if (resources != null) {
                     // Kept in the field so that onStartCommand and onDestroy can cancel it during
                     // the build.
                     expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                     if (expander != null) {
                        String[] fileNames = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expandedPlaylist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                     }
                  }
               }
               // A cancellation takes priority over a built result.
               if ((expander != null) && expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               } else if (expandedPlaylist != null) {
                  setStatus(PlaylistStatus.EXPANDED);
                  if (expandedPlaylist != null) {
                     Intent bcastIntent = new Intent();
                     bcastIntent.setAction(BROADCAST_PREFIX + BCAST_ACTION_PLAYLIST_EXPANDED);
                     bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The expanded playlist replaces the shared one before broadcasting, and a
                     // requested save writes this expanded playlist.
                     setPlaylist(expandedPlaylist);
                     bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                     sendBroadcast(bcastIntent);
                  }
                  if (saveAfterExpanding)
                     savePlaylist(expandedPlaylist, fileName);
               } else {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            } else {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            // savePlaylist sets SAVING again; with no current playlist it goes straight to
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILE_NAME));
         } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Runs on the main thread before queuing, so it can stop the request the worker is handling
      // now. The intent still goes to super and later reaches onHandleIntent, where the cancel
      // branch is empty.
      if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
         cancelled = true;
         if (fileStore != null)
            fileStore.state = TaskState.CANCELLED;
         if (expander != null)
            expander.cancel();
         // stopSelf requests a stop, which leads to onDestroy and its own cancellation checks.
         this.stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
   }

}
