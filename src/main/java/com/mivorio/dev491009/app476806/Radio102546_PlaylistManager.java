/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by each intent's action, and reports every outcome as a broadcast. Each step records a
 * PlaylistStatus in a field and in a private SharedPreferences file, so the static helpers can
 * read progress from any context without holding the service. The working playlist lives in a
 * static field: LOAD fills it from a cached file, EXPAND rebuilds it from string-array resources
 * and may save it, and SAVE writes it out. A CANCEL intent is handled in onStartCommand on the
 * main thread, where it flags the running job and stops the service; the worker checks those flags
 * after its long steps.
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

public class Radio102546_PlaylistManager extends IntentService {
	
    /**
     * The name given to IntentService labels its worker thread.
     */
    public Radio102546_PlaylistManager() {
        super("Radio102546_PlaylistManager");
    }
    
    /**
     * Volatile because onDestroy reads it on the main thread while the worker writes it;
     * broadcastError copies it into every error intent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each load or save replaces this store, and CANCEL and onDestroy set its state to stop the
     * work in progress.
     */
    private volatile PlaylistStore playlistCache;
    /**
     * Stays set after an EXPAND, so a cancelled expander also turns a later LOAD in this instance
     * into CANCELLED_LOADING.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by CANCEL and never cleared, so every later LOAD or EXPAND this instance handles
     * ends as cancelled; a new instance starts with false.
     */
    private volatile boolean cancelled;
    /**
     * Shared by every instance in the process: LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE start from it.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Returns the cached playlist only when the store neither failed nor was cancelled and the
     * copy is within maxAgeMillis; otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist loadedPlaylist = null;
    	playlistCache = new PlaylistStore();
    	if (playlistCache != null) {
    		try {
    			// Taken before the load, so time spent reading does not count toward the
    			// playlist's age.
    			long timeNow = System.currentTimeMillis();
    			playlistCache.load(this, filename);
    			// Playlist just loaded from cache
    			if (!playlistCache.isCancelled() && !playlistCache.isFailed()) {
    				long timeCached = timeNow - playlistCache.timestamp;
    				// A maxAgeMillis of zero or less turns the age check off, and a timestamp in
    				// the future counts as stale. Example: with the one-day default of 86,400,000
    				// ms, a copy cached 25 hours earlier gives timeCached 90,000,000 and is
    				// reported STALE without being returned.
    				if (maxAgeMillis > 0 && (timeCached < 0 || timeCached > maxAgeMillis)) {
    					setStatus(PlaylistStatus.STALE);
    				}
    				else {
    					loadedPlaylist = playlistCache.getPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    				}
    			}
    			else if (playlistCache.isFailed()) {
    				// A store that was cancelled without failing sets nothing here, so status
    				// stays LOADING and the caller's cancel check decides the outcome.
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    		catch (FileNotFoundException x) {
    			// This catch must come before the IOException catch because FileNotFoundException
    			// is its subclass; a missing cache file is reported as NOT_FOUND, not as a load
    			// error.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException x) {
    			x.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	return loadedPlaylist;
    }
    
    /**
     * Reads the status that setStatus persisted, so any component can poll progress; UNKNOWN is
     * returned until a status has been written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String statusString = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf needs the stored string to be the exact name of a PlaylistStatus
				// constant.
				status = PlaylistStatus.valueOf(statusString);
			}
		}
    	return status;
    }
    
    static void setPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Writes playlist to filename through a new PlaylistStore, ending in SAVED with a
     * PLAYLIST_SAVED broadcast, or in ERROR_SAVING with an ERROR broadcast on a null or empty
     * argument or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// Abort if there is no current playlist to save
    	if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
    	}
    	setStatus(PlaylistStatus.SAVING);
		// Replacing the field lets a CANCEL arriving now target this save, while onDestroy leaves
		// it alone as long as status is SAVING.
		playlistCache = new PlaylistStore(playlist);
		if (playlistCache != null) {
			try {
				// Save playlist in cache
				playlistCache.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Notify saving success
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
			}
			catch (IOException x) {
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
    }
    
    /**
     * commit() writes synchronously, so a static getStatus call sees the new value as soon as this
     * returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
    }
    
    /**
     * Callers must set the failing status first, because it becomes the STATUS extra; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
       	Intent broadcast = new Intent();
       	broadcast.setAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.ERROR");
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
     * This check and the two after it read the persisted status, not the fields of a running
     * instance.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    /**
     * Runs on the main thread when the service stops, including after a CANCEL. The empty branches
     * are the cases left alone: a save in progress, no store, or a store neither running nor
     * pending.
     */
    @Override
    public void onDestroy() {
    	// Cancel a pending or running load, but never interrupt a save
    	if (status == PlaylistStatus.SAVING || playlistCache == null ||
    			!playlistCache.isRunning() && !playlistCache.isPending()) {
    	}
    	else playlistCache.state = TaskState.CANCELLED;
   	
    	if (playlistExpander == null || 
    			!playlistExpander.isRunning() && !playlistExpander.isPending()) {
    	}
    	else playlistExpander.cancel();

    	super.onDestroy();
    }

    /**
     * Intents arrive here one at a time in order on the worker thread; a cancel reaches a running
     * job only through the volatile flags that onStartCommand sets, checked after loading and
     * after expanding.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String filename, playlistId, action = intent.getAction();
			// Start a "Load Playlist" task
			if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// A missing extra means one day, AlarmManager.INTERVAL_DAY.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
	       			broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Proceed only if the task was not cancelled
	   				if (cancelled || playlistCache != null && playlistCache.isCancelled() || 
	   						playlistExpander != null && playlistExpander.isCancelled()) {
	   					// Any of the three flags overrides the load result, so even a fresh
	   					// playlist is dropped and not installed.
	   					setStatus(PlaylistStatus.CANCELLED_LOADING);
		       			broadcastError(filename, null);
	   				}
	   				else {
	   					// Detect loading problems
	   	    			if (playlist == null) {
	   		       			Intent broadcast = new Intent();
	   		       			broadcast.setAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	   		       			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	   		       			// Status is NOT_FOUND, STALE or ERROR_LOADING here.
	   		       			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
	   		       			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
	   		       			sendBroadcast(broadcast);
	   	    			}
	   	    			else if (playlist != null) {
	   	    				// Notify successful loading
	   		       			Intent broadcast = new Intent();
	   		       			broadcast.setAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_LOADED");
	   		       			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	   		       			// Installed before the broadcast so receivers calling getPlaylist see
	   		       			// it; status stays FRESH from loadPlaylist.
	   		       			currentPlaylist = playlist;
	   		       			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
	   		       			sendBroadcast(broadcast);
	   	    			}
	   	    		}
				}
			}
			// Start a "Expand Playlist" task
			else if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Its id and name seed the expander; with no current playlist the job ends as
				// ERROR_EXPANDING with no extras.
				Playlist current = currentPlaylist;
				Playlist playlist = null;
				int playlistFilesResId = 0, trackTitlesResId = 0, 
					trackDescriptionsResId = 0, trackTypesResId = 0;
				String playlistSaveFilename = null;
				boolean savePlaylist = false;
				if (current != null) {
					playlistId = current.getId();
					playlistFilesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					trackTitlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					trackDescriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					playlistSaveFilename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// Only an empty string skips the flag; a null filename still reads it, and
					// savePlaylist then rejects the null with ERROR_SAVING.
					if (!"".equals(playlistSaveFilename)) {
						savePlaylist = intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
	   				if (cancelled) {
       					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    			broadcastError(null, current.getId());
    	    			return;
	   				}
	   				else if (current != null) {
	   					Resources resources = this.getResources();
	   					if (resources != null) {
		   					playlistExpander = new PlaylistExpander(current.getId(), current.getName());
		   					if (playlistExpander != null) {
		   						// Get track files, titles, and other data from resources, and pass them to build the playlist properly
			   					String[] trackFiles = resources.getStringArray(playlistFilesResId);
			   					// Each of the four ids taken from the extras must name a
			   					// string-array resource.
			   					String[] trackTitles = resources.getStringArray(trackTitlesResId);
			   					String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
			   					String[] trackTypes = resources.getStringArray(trackTypesResId);
			   					playlist = playlistExpander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
		   					}
	   					}
	   				}
	   				// Proceed only if the task was not cancelled
	   				if (playlistExpander != null && playlistExpander.isCancelled()) {
	   					// Checks the expander's own cancel state after building, not the cancelled
	   					// field.
	   					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		       			broadcastError(null, playlistId);
	   				}
	   				else {
	   					// Detect expansion problems
	   	    			if (playlist == null) {
	   	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
		       				broadcastError(null, playlistId);
	   	    			}
	   	    			else if (playlist != null) {
	   		       			// The new playlist replaces the shared one before the broadcast, so
	   		       			// receivers see it through getPlaylist.
	   		       			setStatus(PlaylistStatus.EXPANDED);
	   	    				// Notify successful expansion
	   		       			Intent broadcast = new Intent();
	   		       			broadcast.setAction("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	   		       			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	   		       			currentPlaylist = playlist;
	   		       			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
	   		       			sendBroadcast(broadcast);
	   	    				// When a save follows, the persisted status ends as SAVED or
	   	    				// ERROR_SAVING rather than EXPANDED.
	   	    				if (savePlaylist) {
	  	    					// Save new playlist (overwrite existing one)
	   	    					savePlaylist(playlist, playlistSaveFilename);
	   	    				}
	   	    			}
	   	    		}
				}
       			else {
       				setStatus(PlaylistStatus.ERROR_EXPANDING);
	       			broadcastError(null, null);
       			}
			}
			// Start a "Save Playlist" task
			else if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist then checks the filename and the shared playlist, which a prior
				// LOAD, EXPAND or setPlaylist must have supplied.
				setStatus(PlaylistStatus.SAVING);
				String playlistPathFilename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, playlistPathFilename);
			}
			// Cancellation is handled in onStartCommand
			else if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
	
    /**
     * Runs on the main thread for each start request before super queues the intent, which is how
     * CANCEL reaches a job already running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistCache != null) {
					playlistCache.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
			        playlistExpander.cancel();
				}
    			// onDestroy follows. The CANCEL intent is still passed to super below and queued,
    			// and onHandleIntent ignores it.
    			stopSelf();
    		}
    	}
        return super.onStartCommand(intent, flags, startId);
    }
}
