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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread and reports
 * each outcome by broadcast. The status is also kept in private preferences so the static helpers
 * can read it from any context.
 */
public class Radio102509_PlaylistManager extends IntentService {
	// Preference IDs
	protected static final String PLAYLIST_MANAGER_PREFS_NAME	= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager";
	/**
	 * The status is stored under this key as a PlaylistStatus constant name, and readStoredStatus
	 * turns it back with valueOf.
	 */
	protected static final String PLAYLIST_MANAGER_STATUS_PREF	= "STATUS";
	
    // Actions
    public static final String	ACTION_LOAD_PLAYLIST				= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.LOAD";
    public static final String	ACTION_EXPAND_PLAYLIST				= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.EXPAND";
    public static final String	ACTION_SAVE_PLAYLIST				= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.SAVE";
    /**
     * onHandleIntent never acts on this action; onStartCommand handles it on the main thread so it
     * can reach a task that is already running.
     */
    public static final String	ACTION_CANCEL_PLAYLIST_LOAD_SAVE	= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.action.CANCEL";

    // Broadcasts
    public static final String	BROADCAST_PLAYLIST_LOADED			= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String	BROADCAST_PLAYLIST_NOT_LOADED		= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String	BROADCAST_PLAYLIST_EXPANDED			= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String	BROADCAST_PLAYLIST_SAVED			= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String	BROADCAST_ERROR						= "com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.ERROR";

    // Extras
    public static final String	EXTRA_STATUS						= "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
    /**
     * Unlike the action and broadcast names, these keys have no Radio102509 part, so receivers
     * tell results apart by action alone.
     */
    public static final String	EXTRA_FILENAME						= "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
    public static final String	EXTRA_MAX_AGE_MILLISECS				= "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String	EXTRA_FILES_RES_ID					= "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
    public static final String	EXTRA_TITLES_RES_ID					= "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
    public static final String	EXTRA_DESCRIPTIONS_RES_ID			= "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String	EXTRA_TRACK_TYPES_RES_ID			= "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String	EXTRA_SAVE_AFTER_EXPANDING			= "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String	EXTRA_PLAYLIST_ID					= "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";


	// Other constants
	private static final long	DEFAULT_MAX_AGE_MILLISECS	= (1000 * 60 * 60 * 24);	// 1 day

	
	// Record the current processing status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Task cancelled flag
	private volatile boolean cancelled;
	
	// PlaylistStore object for controlling local playlist storage
	private volatile PlaylistStore playlistCache;
	
	// PlaylistExpander object for controlling playlist expansion
	private volatile PlaylistExpander playlistExpander;
	
	// Shared singleton instance
	private static Playlist sharedPlaylist;

	
    /**
     * The name is given to the worker thread.
     */
    public Radio102509_PlaylistManager() {
        super("Radio102509_PlaylistManager");
    }

    /**
     * This is process-wide and unsynchronized. It is set on the worker thread by a successful LOAD
     * or EXPAND, or by setSharedPlaylist.
     */
    static Playlist getSharedPlaylist() {
    	return sharedPlaylist;
    }


	// Attempt to load the playlist from the cache
    // filename 			the filename of the cache to load
    // maxAgeMilliSecs		maximum age of the cache
    /**
     * Attempt to load the playlist from the cache
     * @param filename 			the filename of the cache to load
     * @param maxAgeMilliSecs	maximum age of the cache (no limit if not positive)
     * @return					the playlist loaded from cache, or null on fail (file not found, file more than maxAgeMilliSecs old)
     */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		// Playlist object to be loaded from cache; null on load error
        Playlist playlist = null;  

        // PlaylistStore object for controlling access to the cache
		playlistCache = new PlaylistStore();
		if (playlistCache == null) return playlist;
    	  	
		try {
	    	// Record current time
	    	long now = System.currentTimeMillis();

	    	// Check the cache 
	    	playlistCache.load(this, filename);
	    	// If open ends cancelled without throwing, neither FRESH nor STALE is set, the status
	    	// stays LOADING and null is returned; if it failed, the status becomes ERROR_LOADING.
	    	if (playlistCache.isCancelled() == false && playlistCache.isFailed() == false) {
	    		// Check the age of the cached playlist
	    		long age = now - playlistCache.timestamp;
	    		// A non-positive limit accepts any age. Otherwise the age must lie in 0..limit
	    		// inclusive. With the one-day default of 86,400,000 ms, a file saved two hours ago
	    		// (7,200,000) is fresh. A timestamp ahead of the clock gives a negative age and
	    		// counts as stale.
	    		if ((maxAgeMilliSecs <= 0) || (age >= 0 && age <= maxAgeMilliSecs)) {
	    			// Playlist in cache is fresh, so load it
		    		playlist = playlistCache.getPlaylist(this);
	    			// Set status: playlistManager loaded fresh playlist
	            	setStatus(PlaylistStatus.FRESH);
	    		} else {
	        		// Cached playlist is stale
	            	setStatus(PlaylistStatus.STALE);
	    		}
	    	} else if (playlistCache.isFailed()) {
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
	    } catch (FileNotFoundException e) {
	    	// Set status: playlistManager did not find cached playlist
	    	setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (IOException e) {
	    	// Catch all other file read errors
			e.printStackTrace();
			// Set status: playlistManager encountered cache read error
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	// Utility method to read stored status without creating a manager object
	//context		the calling context
	/**
	 * Utility method to read stored status without creating a manager object
	 * @param context	the calling context
	 * @return			the stored status
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences globalSettings = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);  
		if (globalSettings != null && globalSettings.contains(PLAYLIST_MANAGER_STATUS_PREF)) {		
			// A stored name that matches no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			storedStatus = PlaylistStatus.valueOf(globalSettings.getString(PLAYLIST_MANAGER_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
    	return storedStatus;
	}

	// Utility method to set the shared singleton instance without creating a manager object
	static void setSharedPlaylist(Playlist playlist) {
    	// Seeds the source that EXPAND and SAVE read from.
    	sharedPlaylist = playlist;
	}

	// Save the current playlist
	//filename		the filename to save the playlist to
	/**
	 * Save the current playlist
	 * @param filename		the filename to save the playlist to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	// Check for invalid filename or nothing to save
		if (playlist == null || filename == null || "".equals(filename)) {
			// Set status: error saving playlist
			setStatus(PlaylistStatus.ERROR_SAVING);
			// filename may be null here, and broadcastError then leaves EXTRA_FILENAME out.
			broadcastError(filename, null);
    		return;
    	}
        // Set status: playlistManager saving playlist
    	setStatus(PlaylistStatus.SAVING);
    	
		// PlaylistStore object for controlling access to the cache
		playlistCache = new PlaylistStore(playlist);
		if (playlistCache == null) return;
    	  	
		// Write the current playlist to the cache
		try {
			// The status stays SAVING until save returns, and that is what makes onDestroy leave
			// this store alone.
			playlistCache.save(this, filename);
	        // Set status: playlistManager saved playlist
	    	setStatus(PlaylistStatus.SAVED);

	    	// Create and send the PLAYLIST_SAVED broadcast intent
	    	Intent intent = new Intent();
	        intent.setAction(BROADCAST_PLAYLIST_SAVED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        intent.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(intent);
			// Returning here confines the error status and ERROR broadcast below to the
			// IOException path.
			return;
	    } catch (IOException e) {
			e.printStackTrace();
		}
    	// Set status: error saving playlist
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	// Create and send an ERROR broadcast
    	broadcastError(filename, null);
	}
	
	/**
	 * Set the current status and save this to local store
	 * @param s		the status to set
	 */
	private void setStatus(PlaylistStatus s) {
    	// broadcastError and onDestroy read this in-memory copy; the stored copy is for the static
    	// helpers.
    	status = s;
		SharedPreferences globalSettings = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);  
		if (globalSettings != null) {
			SharedPreferences.Editor editor = globalSettings.edit();  
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_STATUS_PREF, status.name());
				// commit writes synchronously, so the new status is on disk before any broadcast
				// that follows. This runs on the worker thread, where blocking is acceptable.
				editor.commit(); 
			} 
		}
	}
	
	// Create and send an ERROR broadcast
	private void broadcastError(String errFilename, String errPlaylistId) {
	    Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add extras
        intent.putExtra(EXTRA_STATUS, status.name());
        // Each of these extras is present only when known, so receivers must check for it rather
        // than assume it.
        if (errFilename != null) intent.putExtra(EXTRA_FILENAME, errFilename);
        if (errPlaylistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, errPlaylistId);
        sendBroadcast(intent);
	}

	// Check whether manager is currently expanding
	/**
	 * Check whether manager is currently expanding
	 * @return true if expansion in progress
	 *         false if not
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These helpers see only the last stored status. A task that never reached an end status
		// leaves LOADING, SAVING or EXPANDING stored, and they keep reporting it.
		boolean expanding = false;
		// Read stored status and see if we're currently expanding
		PlaylistStatus storedStatus = readStoredStatus(context);
		if (storedStatus == PlaylistStatus.EXPANDING)
			expanding = true;
		return expanding;
	}

	// Check whether manager is currently loading or expanding playlist
	/**
	 * Check whether manager is currently loading or expanding playlist
	 * @return true if loading or expanding
	 *         false if not
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loadingOrExpanding = false;
		// Read stored status and see if we're currently loading or expanding
		PlaylistStatus storedStatus = readStoredStatus(context);
		if (storedStatus == PlaylistStatus.LOADING
				|| storedStatus == PlaylistStatus.EXPANDING)
			loadingOrExpanding = true;
		return loadingOrExpanding;
	}

	// Check whether manager is currently saving or expanding playlist
	/**
	 * Check whether manager is currently saving or expanding playlist
	 * @return true if saving or expanding
	 *         false if not
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean savingOrExpanding = false;
		// Read stored status and see if we're currently saving or expanding
		PlaylistStatus storedStatus = readStoredStatus(context);
		if (storedStatus == PlaylistStatus.SAVING
				|| storedStatus == PlaylistStatus.EXPANDING)
			savingOrExpanding = true;
		return savingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs after the queue empties or after stopSelf from a cancel. A running load's store is
	 * cancelled, but a save in progress is allowed to finish; an expander is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		// Let a running save finish
		if (status != PlaylistStatus.SAVING) {
			if (playlistCache != null) {
				// Cancel playlist loading
				if (playlistCache.isPending() || playlistCache.isRunning()) {
					playlistCache.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			// Cancel playlist expanding
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    // Runs on the single worker thread, so requests never overlap. Each request ends with a
	    // broadcast describing its outcome, and EXPAND followed by a save sends two.
	    Intent broadcastIntent = null;
		if (intent != null) {
			final String action = intent.getAction();
			// Handle action LOAD
	        if (ACTION_LOAD_PLAYLIST.equals(action)) {
		        // Set status: playlistManager attempting to load playlist
		    	setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means a one-day limit (86,400,000 ms); pass 0 or less to accept
				// any age.
				final long maxAge = intent.getLongExtra(
				        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty filename is rejected as ERROR_LOADING without touching the
				// cache.
				if (filename != null && !"".equals(filename)) {
					// Playlist object assigned if loaded from cache, remains null on error
					Playlist newPlaylist = loadPlaylist(filename, maxAge);
					// Work out whether we managed to load the playlist
					// Don't use the result if a task has been cancelled
					if (cancelled || (playlistCache != null && playlistCache.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// Set status: cancelled loading playlist
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// cancelled is never reset in this instance, so once a cancel has arrived
						// every later LOAD here ends this way. A cancelled expander left over from
						// an earlier EXPAND has the same effect.
						broadcastError(filename, null);
					} else if (newPlaylist != null) {
						// Successfully loaded the playlist from cache
				        if (newPlaylist != null) {
							// Create and send the PLAYLIST_LOADED broadcast intent
				            broadcastIntent = new Intent();  
				            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // Assign global shared playlist
				            sharedPlaylist = newPlaylist;
				            // Add extras
				            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				            // sharedPlaylist changes only on a successful, uncancelled load; a
				            // failed load leaves the previous one in place.
				            sendBroadcast(broadcastIntent);
						}
					} else {
				        // Create and send the PLAYLIST_NOT_LOADED broadcast intent
			            broadcastIntent = new Intent();  
			            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            // Add extras
			            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			            // The EXTRA_STATUS above gives the reason: NOT_FOUND, STALE or
			            // ERROR_LOADING.
			            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			            sendBroadcast(broadcastIntent);
					}
				} else {
					// No filename or filename invalid
					// Set status: problem loading playlist
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				// Set status: playlistManager attempting to expand playlist
				setStatus(PlaylistStatus.EXPANDING);

				// Playlist object to be expanded
				Playlist sourcePlaylist = sharedPlaylist;
				// EXPAND needs a playlist already set by an earlier LOAD or by setSharedPlaylist.
				// Without one it fails with no id to report.
				if (sourcePlaylist != null) {
					final String sourcePlaylistId = sourcePlaylist.getId();
					// Extra data
					// Resource IDs
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					// Save the result of expanding the playlist?
					final String saveToFilename = intent
							.getStringExtra(EXTRA_FILENAME);
					// A missing filename comes back as null, which passes the empty check;
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(saveToFilename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Playlist object expanded from source
					Playlist expandedPlaylist = null;
					// Don't expand or save if task has been cancelled
					if (cancelled) {
						// Set status: cancelled playlist expansion
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else {
						// Expand the playlist
						if (sourcePlaylist != null) {
							// Resources object for reading playlist items
							Resources res = getResources();
							if (res != null) {
								// PlaylistExpander object for expanding the source playlist
								playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
								if (playlistExpander != null) {
									// All four resource IDs must be supplied. The default of 0 is
									// not a valid resource, and getStringArray throws
									// Resources.NotFoundException for it.
									String[] files = res
											.getStringArray(filesResId);
									String[] titles = res
											.getStringArray(titlesResId);
									String[] descriptions = res
											.getStringArray(descriptionsResId);
									String[] trackTypes = res
											.getStringArray(trackTypesResId);
									expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// This is checked after expand returns, since a cancel from onStartCommand can
					// land while expansion is running.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Set status: cancelled expanding playlist
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else if (expandedPlaylist != null) {
						// Set status: expanded playlist
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Create and send the PLAYLIST_EXPANDED broadcast
							// intent
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assign global shared playlist
							sharedPlaylist = expandedPlaylist;
							// Set extra data
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId());
							// sharedPlaylist is replaced before receivers hear of it. This
							// broadcast goes out before the optional save, so PLAYLIST_SAVED or a
							// save ERROR comes after it.
							sendBroadcast(broadcastIntent);
						}
						// Save to cache if instructed to do so
						if (saveAfterExpanding)
							// Save to cache
							savePlaylist(expandedPlaylist, saveToFilename);
					} else {
						// Set status: error expanding playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					// Nothing to expand
					// Set status: error expanding playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// Set status: playlistManager attempting to save playlist
				setStatus(PlaylistStatus.SAVING);

				// Extra data
				final String toFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A null shared playlist or a missing filename ends as ERROR_SAVING with an ERROR
				// broadcast.
				savePlaylist(sharedPlaylist, toFilename);
			} else if (ACTION_CANCEL_PLAYLIST_LOAD_SAVE.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Called each time the service is sent an intent via startService().
	 * A CANCEL action cancels all running tasks and stops the service
	 * before the intent is queued for onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Check if this is an attempt to cancel the thread
		if (intent != null
				&& ACTION_CANCEL_PLAYLIST_LOAD_SAVE.equals(intent.getAction())) {
			// User intention is to cancel
			cancelled = true;
			// Apply cancellation flag to all tasks
			// PlaylistStore
			if (playlistCache != null)
				playlistCache.state = TaskState.CANCELLED;
			// PlaylistExpander
			if (playlistExpander != null)
				playlistExpander.cancel();

			// Stopping the service runs onDestroy, which cancels the tasks again. The CANCEL
			// intent still goes to the base class below, and onHandleIntent ignores it.
			stopSelf();

		}

		// And return with just the base class's condition
		return super.onStartCommand(intent, flags, startId);
	}
}
