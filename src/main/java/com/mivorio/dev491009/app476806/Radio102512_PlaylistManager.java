package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous load, save and
 * expand playlist requests. Requests are made using {@link Intent}s.
 */
public class Radio102512_PlaylistManager extends IntentService {
	
	/**
	 * Static so the playlist outlives each service instance. The service stops when its queue
	 * empties, but later requests and callers of getCurrentPlaylist still need the last loaded or
	 * expanded playlist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Loads a playlist from a file and returns the playlist. Also stores the
	 * resulting status in preferences. Will fail (i.e., return a null playlist)
	 * if existing playlist is older than the specified age (unless max age is
	 * specified as 0, in which case no age check is carried out).
	 * @param filename
	 * @param maxAgeMillis
	 * @return
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		// Assigned to the field before loading so a CANCEL arriving mid-load can reach this store
		// from onStartCommand.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before the load so a slow read does not add to the measured age.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(Radio102512_PlaylistManager.this, filename);
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					if (!playlistStore.isCancelled()) {
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
					loadedPlaylist = null;
				} else {
					// If age of file exceeds specified maximum, fail load; i.e., return a null playlist
					long fileAge = currentTime - playlistStore.timestamp;
					// A maxAgeMillis of zero or less skips the check. With the default of
					// 86,400,000 ms (one day), a file written 90,000,000 ms ago is STALE. A
					// timestamp later than now gives a negative age and counts as stale too.
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						updateStatus(PlaylistStatus.STALE);
						loadedPlaylist = null;
					} else {
						loadedPlaylist = playlistStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so this catch must stay before the
				// general one for NOT_FOUND to be reported.
				updateStatus(PlaylistStatus.NOT_FOUND);
				loadedPlaylist = null;
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
				loadedPlaylist = null;
			}
		}
		
		return loadedPlaylist;
		
	}
	
	
	/**
	 * Returns the latest status
	 * @return
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		// The file name must match the one in updateStatus; UNKNOWN is returned until a status has
		// been stored there.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102512.PlaylistManager",
				Context.MODE_PRIVATE
			);
		
		if (prefs != null && prefs.contains("STATUS")) {
			// A stored string that names no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return playlistStatus;
	}
	
	
	/**
	 * Sets the current playlist
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	/**
	 * Returns true if expanding
	 * @param context
	 * @return
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Returns true if loading or expanding
	 * @param context
	 * @return
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Returns true if saving or expanding
	 * @param context
	 * @return
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Saves a playlist to the specified file. Also broadcasts corresponding
	 * status events and stores the status in preferences.
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Save playlist
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				// Runs on the worker thread, so the save finishes before the next queued intent is
				// handled.
				playlistStore.save(Radio102512_PlaylistManager.this, filename);
				updateStatus(PlaylistStatus.SAVED);
				// Broadcast playlist saved event
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        // If reaching here, error must have occurred
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	private volatile PlaylistStatus status;
	
	
	public Radio102512_PlaylistManager() {
		// The name is given to the worker thread.
		super("Radio102512_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	
	/**
	 * Updates latest status in memory and stores it in the preferences
	 * @param newStatus
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		// broadcastError and the NOT_LOADED broadcast read this field, so status must be updated
		// before broadcasting.
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102512.PlaylistManager",
				Context.MODE_PRIVATE
			);
		
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readStatus sees the new value before the
				// matching broadcast goes out.
				edit.commit();
			}
		}
	}
	
	
	/**
	 * Broadcasts error event
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// While status is SAVING the store is left running so a save is not cut off when the
		// service stops.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}


	/**
     * Several playlist actions can be requested to start the service. When any of these actions are requested, the
     * service will run in its own thread and will handle the specified action. When all requested actions have been
     * attempted, the service will be stopped.
     * 
     * The method will broadcast playlist events.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            /* * * * * * * * * * * * * * * * * * * *
             * Handle load action
             * * * * * * * * * * * * * * * * * * * */
            if ("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.action.LOAD".equals(action)) {
            	updateStatus(PlaylistStatus.LOADING);

            	String loadFileName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
            	// 86,400,000 ms is 24 hours; passing 0 turns off the age check.
            	long maxAgeMillis = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            	if (loadFileName == null || "".equals(loadFileName)) {
            		updateStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(loadFileName, null);
            	} else {
            		// Completion is reported only if no cancel was flagged on the service, the
            		// store or the expander, since one CANCEL sets all three.
            		Playlist loadedPlaylist = loadPlaylist(loadFileName, maxAgeMillis);
            		
            		// If loading not cancelled, broadcast completion event
            		if (!cancelled && ((playlistStore == null) || !playlistStore.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())) {
	                	if (loadedPlaylist == null) {
	                		Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	                // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
	    	                // receivers can tell why nothing loaded.
	    	                broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
	                		broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", loadFileName);
	    	                sendBroadcast(broadcastIntent);
	                	} else if (loadedPlaylist != null) {
	                		Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	                // Set before the broadcast so receivers calling getCurrentPlaylist get
	    	                // the new playlist.
	    	                currentPlaylist = loadedPlaylist;
	                		broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", loadFileName);
	    	                sendBroadcast(broadcastIntent);
	                	}
            		} else {
            			updateStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(loadFileName, null);
            		}
            	}
            	
            
            /* * * * * * * * * * * * * * * * * * * *
             * Handle expand action
             * * * * * * * * * * * * * * * * * * * */
            } else if ("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.action.EXPAND".equals(action)) {
            	updateStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist playlistToExpand = currentPlaylist;
            	
            	if (playlistToExpand != null) {
            		// Kept apart because playlistToExpand becomes null on failure, while the error
            		// broadcast still needs the id.
            		String currentPlaylistId = playlistToExpand.getId();
            	
	            	// All four must name string-array resources; the default 0 names none.
	            	int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
	            	int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
	            	int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            	int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

	            	String savePlaylistFileName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
	            	// A missing filename is not "" and still passes here; savePlaylist then
	            	// reports ERROR_SAVING.
	            	boolean saveAfterExpand = !"".equals(savePlaylistFileName) && intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

	    			// The flag stays true for the rest of this instance, so any expand queued
	    			// after a CANCEL ends here.
	    			if (cancelled) {
		    			updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistToExpand.getId());
		    			playlistToExpand = null;
		    			return;
	    			} else if (playlistToExpand != null) {
	            		Resources res = getResources();
	            		if (res == null) {
	            			playlistToExpand = null;
	            		} else {
	            			// Assigned to the field before building so onStartCommand can cancel
	            			// it while tracks are added.
	            			playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
	            			if (playlistExpander != null) {
		                		String[] resFiles = res.getStringArray(filesResId);
		                		String[] resTitles = res.getStringArray(titlesResId);
		                		String[] resDescriptions = res.getStringArray(descriptionsResId);
		                		String[] resTrackTypes = res.getStringArray(trackTypesResId);
		                		playlistToExpand = playlistExpander.setTracks(playlistToExpand.getTracks()).addTracks(resFiles, resTitles, resDescriptions, resTrackTypes).build();
	            			} else {
	            				playlistToExpand = null;
	            			}
	            		}
	            	}
	    			
	    			// Checked before the null test so a cancelled build reports
	    			// CANCELLED_EXPANDING, not ERROR_EXPANDING.
	    			if (playlistExpander != null && playlistExpander.isCancelled()) {
	    				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, currentPlaylistId);
	    			} else if (playlistToExpand == null) {
	    				updateStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, currentPlaylistId);
	    			} else {
	    				updateStatus(PlaylistStatus.EXPANDED);
	                	if (playlistToExpand != null) {
	                		Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	                currentPlaylist = playlistToExpand;
	                		broadcastIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistToExpand.getId());
	    	                sendBroadcast(broadcastIntent);
	                	}
	                	// Runs after EXPANDED is broadcast, so receivers see that first, then
	                	// SAVED or ERROR.
	                	if (saveAfterExpand) {
	                		// Save playlist after expanding (and wait for save to finish)
	                		savePlaylist(playlistToExpand, savePlaylistFileName);
	                	}
	    			}
            	} else {
            		updateStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}

            
            /* * * * * * * * * * * * * * * * * * *
             * Handle save action
             * * * * * * * * * * * * * * * * * * */
            } else if ("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.action.SAVE".equals(action)) {
            	updateStatus(PlaylistStatus.SAVING);
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME"));
            
            /* * * * * * * * * * * * * * * * * * *
             * Handle cancel action
             * * * * * * * * * * * * * * * * * * */
            } else if ("com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.action.CANCEL".equals(action)) {
            	// NB No further code here. Actual cancelling is done in onStartCommand. This way it is immediate (i.e., does not wait for action at top of intent queue to finish).
            }
        }
    }
	
	
	// Cancel requests are handled here, immediately, instead of being queued for onHandleIntent
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   // Runs on the main thread as soon as the intent arrives, while onHandleIntent may still be
	   // busy with an earlier one.
	   if (intent != null && "com.mivorio.dev491009.app476806.Radio102512.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
		   cancelled = true;
		   if (playlistStore != null) {
			   playlistStore.state = TaskState.CANCELLED;
		   }
		   if (playlistExpander != null) {
			   playlistExpander.cancel();
		   }
		   stopSelf();
	   }
	   // The CANCEL intent is still queued; onHandleIntent does nothing with it.
	   return super.onStartCommand(intent, flags, startId);
	}
	
	
}
