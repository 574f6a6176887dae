package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves a play list file and
 * reports the results by broadcast. The current status is also kept in the
 * shared preferences.
 */

public class Radio102521_PlaylistManager extends IntentService {

	/** Reference to the latest version of the current play list */
	private static Playlist currentPlaylist;

	/** Reads and writes the play list file */
	private volatile PlaylistStore fileStore;

	/** Responsible for getting all the streams for the current play list */
	private volatile PlaylistExpander expander;

    private volatile boolean cancelled;

	/** State of the current play list (e.g. loading, expanding etc) */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * Default constructor; the work to do is selected by the action of each
     * intent.
     */
    public Radio102521_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent one intent at a time.
        super("Radio102521_PlaylistManager");
    }

    /**
     * Static, so the list is shared by all instances of this class and outlives a single run of
     * the service within the process.
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Loads the play list from the specified file.
     * 
     * @param filename
     *            The filename of the serialised play list
     * 
     * @param maxAge
     *            The oldest that we are prepared to accept the file (expressed
     *            in milliseconds); zero or less accepts any age
     *            
     * @return Returns the play list reconstituted from disk or null 
     * 		   if the file could not be loaded or is too old
     */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		fileStore = new PlaylistStore();
    	try {
	    	if (fileStore != null) {
	    		
	    		long now = System.currentTimeMillis();
	    		
	    		fileStore.load(this, filename);
	    		// On a store error or corruption the status becomes ERROR_LOADING and null is
	    		// returned.
	    		if (!fileStore.isCancelled()) {
	    			if ( !fileStore.isFailed()) {
		    			// A file timestamp later than now gives a negative age, which is rejected
		    			// unless maxAge is zero or less.
		    			long age = now - fileStore.timestamp;
	    				if (maxAge <= 0L || 
	    					(age >= 0L && age <= maxAge)) {
	    					// FRESH is set only after read succeeds; an IOException from read sets
	    					// ERROR_LOADING instead.
	    					playlist = fileStore.getPlaylist(this);
	    					setStatus(PlaylistStatus.FRESH);
	    				} else {
			    			setStatus(PlaylistStatus.STALE);
	    				}
	    			} else {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			}
	    		}
	    	} 
    	} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
    	} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	    return playlist;
	}
	
	
	/**
	 * Reads the status last committed by setStatus, so other components can ask without a service
	 * instance. Enum valueOf throws IllegalArgumentException if the stored name is not a
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// The preference file name differs per manager class, so each manager keeps its own
		// status.
		SharedPreferences prefs = 
				context.getSharedPreferences(
						"com.mivorio.dev491009.app476806.Radio102521.PlaylistManager", 
						ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio102521_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips writing and reports ERROR_SAVING with an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && 
				filename != null && !"".equals(filename)) {
		
			// Mark the play list as being saved
			setStatus(PlaylistStatus.SAVING);
			
			// Write the playlist
			fileStore = new PlaylistStore(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_SAVED");
				// Every category on a broadcast must be listed in a receiver's filter, so
				// receivers must declare CATEGORY_DEFAULT.
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field is set first because broadcastError reads it. commit() writes synchronously, so a
	 * static query such as isExpanding made straight after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = 
				getSharedPreferences("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra comes from the field, so call setStatus first. Filename and id are added
	 * only when not null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These read the persisted status, not the field, so they work from any context without a
	 * service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);
	}
	
	@Override 
	public void onCreate() {
		super.onCreate();
	}
	
	@Override 
	public void onDestroy() {
		// Cancel unfinished work, but let a save in progress complete
		if (status != PlaylistStatus.SAVING) {
			// While SAVING the store is left alone so a write can finish; the expander is
			// cancelled either way.
			if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.LOAD".equals(action)) {
            	// Request from a client to load a play list from disk
            	setStatus(PlaylistStatus.LOADING);
	    		
            	final String filename = 
            			intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
    			// 24L * 60 * 60 * 1000 = 86,400,000 ms, one day, used when the intent gives no
    			// age.
    			final long maxAge = 
    					intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    							        24L * 60 * 60 * 1000);
            			
            	if (filename != null && !"".equals(filename)) {
            		// Load the play list from disk
            		Playlist result = loadPlaylist(filename, maxAge);
            		
            		// Check that nothing has cancelled loading
             		if (!cancelled && (fileStore == null || !fileStore.isCancelled())
             				&& (expander == null || !expander.isCancelled())) {
             			if (result != null) {
             				// Report success to the client
             				if (result != null) {
             					Intent broadcast = new Intent();
             					broadcast.setAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_LOADED");
             					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
             					// Stored before sending so a receiver calling getCurrentPlaylist
             					// sees the loaded list.
             					setCurrentPlaylist(result);
             					broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
             					sendBroadcast(broadcast);
             				}
             			}
             			else {
             				Intent broadcast = new Intent();
             				broadcast.setAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
             				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
             				// Carries the status loadPlaylist left (STALE, NOT_FOUND or
             				// ERROR_LOADING) so the client can tell why nothing was loaded.
             				broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
             				broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
             				sendBroadcast(broadcast);
             			}
             		}
             		else {
             			// Reached after a CANCEL, or when the store or expander was cancelled.
             			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
             		}
            	} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            } 
            else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.EXPAND".equals(action)) {
            	// Expand the specified play list
            	setStatus(PlaylistStatus.EXPANDING);
            	final Playlist oldPlaylist = getCurrentPlaylist();
            	if (oldPlaylist != null) {
            		final String id = oldPlaylist.getId();
            		
	            	// Get the parameters for the expansion task
	            	final int filesId = 
	            			intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
	            	final int titlesId = 
	            			intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
	            	final int descriptionsId = 
				       				intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            	final int typesId = 
	            			intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	            	final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
	            	boolean save = false; 
	            	// A null filename also passes this check; savePlaylist then rejects it and
	            	// reports ERROR_SAVING.
	            	if ( !"".equals(filename)) { 
	            		save = intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	            	}
	            	
	            	// Start the expansion!
	            	Playlist newPlaylist = null;
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError((String)null, oldPlaylist.getId());
	        			return;
	            	} else {
		            	if (oldPlaylist != null) {
		            		Resources resources = getResources();
		            		if (resources != null) {
				        		expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
				        		if (expander != null) {
				        			// Each resource id is 0 when missing from the intent, and
				        			// getStringArray throws Resources.NotFoundException for an id
				        			// it cannot find, so all four ids must be supplied.
				        			String[] files = resources.getStringArray(filesId);
				        			String[] titles = resources.getStringArray(titlesId);
				        			String[] descriptions = resources.getStringArray(descriptionsId);
				        			String[] types = resources.getStringArray(typesId);
				        			newPlaylist = expander.addTracks(files, titles, descriptions, types).build();
				        		}
		            		}
		            	}
	            	}
	        		// A cancel during build takes precedence over any playlist it returned.
	        		if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError((String)null, id);
	        		}
	        		else {
		            	if (newPlaylist != null) {
		            		setStatus(PlaylistStatus.EXPANDED);
		            	
			            	// Report success to the client
			            	if (newPlaylist != null) {
			            		Intent broadcast = new Intent();
			            		broadcast.setAction("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			            		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			            		setCurrentPlaylist(newPlaylist);
			            		broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
			            		sendBroadcast(broadcast);
			            	}

			            	// Save the new expanded playlist as requested
		            		if (save) {
		             			// Runs after the EXPANDED broadcast, so the status moves on to
		             			// SAVING and then SAVED or ERROR_SAVING, with a separate broadcast
		             			// for the save.
		             			savePlaylist(newPlaylist, filename); 
		            		}
		            	} else {
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        			broadcastError((String)null, id);
		        		}
	            	}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError((String)null, (String)null);
            	}
            } 
            else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.SAVE".equals(action)) {
            	// Save a playlist explicitly requested by the client
            	setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
            	// savePlaylist sets SAVING again before writing; with no current playlist it
            	// reports ERROR_SAVING.
            	savePlaylist(getCurrentPlaylist(), filename); 
            } 
            else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.CANCEL".equals(action)) {
            	// Handled in onStartCommand
            }
        }
    }
    
    /**
     * Runs on the main thread before the intent is queued for the worker thread, so a CANCEL takes
     * effect while onHandleIntent is still busy with earlier work. The intent is still passed on
     * and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.action.CANCEL".equals(action)) {
    			// Volatile so the worker thread sees it. Nothing in this class clears it, so every
    			// later LOAD or EXPAND handled by this instance reports cancellation.
    			cancelled = true;
    			if (fileStore != null) {
    				fileStore.state = TaskState.CANCELLED;
    			}
    			if (expander != null) {
    				expander.cancel();
    			}
    			// Stops the service without waiting for queued intents; onDestroy then runs its
    			// own cancellation checks.
    			stopSelf();
    		}
    	}
    	
		return super.onStartCommand(intent, flags, startId);
    }
}
