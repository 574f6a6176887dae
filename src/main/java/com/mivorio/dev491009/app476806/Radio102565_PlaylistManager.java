/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while onStartCommand handles ACTION_CANCEL as soon as it arrives by raising a flag and
 * cancelling the active PlaylistStore or PlaylistExpander. The loaded or expanded Playlist is kept
 * in a static field that other code reads through getCurrentPlaylist, and each outcome is sent out
 * as a broadcast. Every status change goes through setStatus, which keeps it in a field and in
 * private shared preferences, so the static readStatus helpers can answer without a service
 * instance. broadcastError copies the status field, so each error path sets the status first.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves the current Playlist in the background.
 * <p/>
 * Intents passed as startService() arguments select the operation with <code>ACTION_LOAD</code>,
 * <code>ACTION_EXPAND</code>, <code>ACTION_SAVE</code> or <code>ACTION_CANCEL</code>.
 * <p/>
 * The file to load or save is given with <code>intent.putExtra(TAG_EXTRA_FILENAME, filename)</code>.
 * <p/>
 * Results are reported as broadcasts; the last status is also kept in the shared preferences.
 */
public class Radio102565_PlaylistManager extends IntentService {

	/**
	 * Read the playlist from a file and make it the current playlist.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.LOAD";

	/**
	 * Builds a new playlist with the current playlist's id and name from four string-array
	 * resources named by the *_RES_ID extras, and can save it afterwards.
	 */
	public static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.EXPAND";

	/**
	 * Write the current playlist to a file.
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.SAVE";

	/**
	 * Acted on in onStartCommand when it is sent rather than in queue order, so it can interrupt a
	 * request that is already running.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys for the file name, the playlist id and the status name, used both in requests and
	 * in the broadcasts sent back.
	 */
	public static final String TAG_EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	public static final String TAG_EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
	public static final String TAG_EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";

	/**
	 * Resource ids of the string arrays read by ACTION_EXPAND; an absent extra reads as 0.
	 */
	public static final String TAG_EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	public static final String TAG_EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	public static final String TAG_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TAG_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Long age limit in milliseconds for a loaded file, 86400000 when absent; a value of 0 or less
	 * turns the age check off.
	 */
	public static final String TAG_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Acted on only when the expansion succeeds, and savePlaylist still rejects a null or empty
	 * file name.
	 */
	public static final String TAG_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Broadcast Actions - use Broadcast actions to communicate status.
	 */
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.ERROR";

	/**
	 * Name of the private shared-preferences file that holds the last status under the key
	 * TAG_STATUS.
	 */
	private static final String TAG_TAG = "com.mivorio.dev491009.app476806.Radio102565.PlaylistManager";
	private static final String TAG_STATUS = "STATUS";

	/**
	 * Shared by every instance and thread through the static accessors; this class replaces it
	 * only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Per-instance copy of the last status; broadcastError and the NOT_LOADED broadcast read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store of the current load or save and the expander of the current expansion are kept in
	 * fields so onStartCommand and onDestroy, on the main thread, can cancel them.
	 */
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander expander;
	/**
	 * Set by ACTION_CANCEL and never cleared, so every later request handled by this instance sees
	 * it.
	 */
	private volatile boolean cancelled;

	public Radio102565_PlaylistManager() {
		super("Radio102565_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads and is young enough; every other outcome
	 * returns null and leaves the reason in the status. The time is taken before the load, so
	 * reading time does not add to the age. Example: with a limit of 86400000 and a stored
	 * timestamp 90000000 ms before now, the age of 90000000 exceeds the limit, so the status
	 * becomes STALE and null is returned; a timestamp later than now gives a negative age and is
	 * also STALE.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;
		cache = new PlaylistStore();
		if (cache != null) {
			try {
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				// If the header read was cancelled without an exception, no status is set here and
				// null is returned; if it failed, the status becomes ERROR_LOADING. The caller then
				// reports whatever status is in effect.
				if (!cache.isCancelled() && !cache.isFailed()) {
					long age = now - cache.timestamp;
					if (max_age_millisecs>0 && (age < 0L || age > max_age_millisecs)) {
						setStatus(PlaylistStatus.STALE);						
					} else {
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (cache.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Must come before the IOException catch because FileNotFoundException is its
				// subclass; a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return playlist;
	}

	/**
	 * Reads the status last stored by setStatus in any instance, giving UNKNOWN when none is
	 * stored; valueOf throws IllegalArgumentException if the stored text names no PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper cxt) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = cxt.getSharedPreferences(TAG_TAG, MODE_PRIVATE);
		if (preferences != null && preferences.contains(TAG_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio102565_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Writes only when there is a playlist and a non-empty file name. Rejected input or an
	 * IOException ends in ERROR_SAVING and an error broadcast with the file name; success ends in
	 * SAVED and ACTION_PLAYLIST_SAVED. Storing the new store in cache lets a cancel reach the
	 * running save.
	 */
	private void savePlaylist(Playlist _currentPlaylist, String filename) {
		boolean saved = false;
		if (_currentPlaylist!=null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(_currentPlaylist);
			if (cache != null) {
				try {
					cache.save(this, filename);
					// Reached only when save returns without throwing, so an IOException skips the
					// SAVED status and broadcast and falls through to the error path below.
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED);
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra(TAG_EXTRA_FILENAME, filename);
					sendBroadcast(intent);

					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously on the worker thread, so a readStatus call made after this
	 * returns sees the new value.
	 */
	private void setStatus(PlaylistStatus _status) {
		status = _status;
		SharedPreferences preferences = getSharedPreferences(TAG_TAG, MODE_PRIVATE);
		if (preferences!=null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(TAG_STATUS, _status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends ACTION_ERROR with the current status name; the file name and playlist id extras are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(TAG_EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(TAG_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(TAG_EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These checks read the stored status rather than a live service, so they report the last
	 * status written even when no service is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context)==PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// a running save is left to finish
		if (status!=PlaylistStatus.SAVING) {
			// Only a pending or running store is cancelled, by setting its state directly; a
			// finished store keeps its state, so later checks on it still show how it ended.
			if (cache!=null && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		if (expander!=null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
    /**
     * This method is called by the Android framework to deliver Intents to this service.
     * Use the intent "action" to decide how to handle the operation.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Load - read the playlist file into a Playlist object.
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(TAG_EXTRA_FILENAME);
            	// defaults to one day
            	final long max_age_millisecs = intent.getLongExtra(TAG_EXTRA_MAX_AGE_MILLISECS,
            			86400000L);
            	// A missing or empty file name skips loading and is reported as ERROR_LOADING.
            	if (filename != null && !"".equals(filename)) {
            		Playlist playlist = loadPlaylist(filename, max_age_millisecs);
            		// Cancellation wins over any result: the raised flag, a cancelled store, or a
            		// cancelled expander left from an earlier expansion all give CANCELLED_LOADING
            		// even when a playlist was read, and currentPlaylist then stays unchanged.
            		if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
            		} else if (playlist != null) {
            			if (playlist != null) {
		            		// Notify listeners that the playlist has been loaded.
        					Intent intent1 = new Intent();
        					intent1.setAction(ACTION_PLAYLIST_LOADED);
        					intent1.addCategory("android.intent.category.DEFAULT");
		            		// currentPlaylist is replaced before the broadcast is sent, so
		            		// receivers calling getCurrentPlaylist get the new playlist.
		            		currentPlaylist = playlist;
		            		intent1.putExtra(TAG_EXTRA_FILENAME, filename);
        					sendBroadcast(intent1);
            			}
            		} else {
            			// status tells why the playlist was not loaded
        				Intent intent1 = new Intent();
    					intent1.setAction(ACTION_PLAYLIST_NOT_LOADED);
    					intent1.addCategory("android.intent.category.DEFAULT");
    					intent1.putExtra(TAG_EXTRA_STATUS, status.name());
    					intent1.putExtra(TAG_EXTRA_FILENAME, filename);
    					sendBroadcast(intent1);
            		}
        		} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
        		}
            } else if (ACTION_EXPAND.equals(action)) {
            	// Expand - add the tracks from the resource arrays to the current playlist.
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expansion starts from the static playlist; with none set it ends in
            	// ERROR_EXPANDING with no playlist id in the broadcast.
            	Playlist playlist = currentPlaylist;
				if (playlist!=null) {
					String playlist_id = playlist.getId();
					// An absent id reads as 0, and getStringArray throws
					// Resources.NotFoundException for it, which this method does not catch.
					int files_res_id = intent.getIntExtra(TAG_EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(TAG_EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(TAG_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(TAG_EXTRA_TRACK_TYPES_RES_ID, 0);
            		// file name to save the expanded playlist to
        			String filename = intent.getStringExtra(TAG_EXTRA_FILENAME);
                	// A null file name passes this test, so a save can still be requested;
                	// savePlaylist then reports ERROR_SAVING.
                	boolean save_after_expand = !"".equals(filename) && intent.getBooleanExtra(TAG_EXTRA_SAVE_AFTER_EXPANDING, false);
            		// A cancel that arrived before this point ends the request here, before any
            		// resource is read.
            		if (cancelled) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, playlist.getId());
                    	playlist = null;
                    	return;
                	} else if (playlist != null) {
                		// The new expander is stored in the field before addTracks runs, so a
                		// cancel arriving during the expansion can reach it.
                		Resources resources = getResources();
                    	if (resources != null) {
                    		//create a PlaylistExpander object to expand the playlist.
                    		expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                    		if (expander!=null) {
                        		String[] files = resources.getStringArray(files_res_id);
                        		String[] titles = resources.getStringArray(titles_res_id);
                        		String[] descriptions = resources.getStringArray(descriptions_res_id);
                        		String[] tracktypes = resources.getStringArray(track_types_res_id);
        	                	// playlist now holds the built result; playlist_id keeps the
        	                	// earlier id for the error broadcasts below.
        	                	playlist = expander.addTracks(files, titles, descriptions, tracktypes).build();
                    		} else {
                    			playlist = null;
                    		}
                    	} else {
                    		playlist = null;
                    	}
                	}
        			// A cancel during addTracks is checked first, so a built result is dropped and
        			// currentPlaylist keeps its earlier value.
        			if (expander!=null && expander.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlist_id);
            		} else if (playlist != null) {
                    	setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
		            		// Notify listeners that the playlist has been expanded.
        					Intent intent1 = new Intent();
        					intent1.setAction(ACTION_PLAYLIST_EXPANDED);
        					intent1.addCategory("android.intent.category.DEFAULT");
		            		currentPlaylist = playlist;
		            		intent1.putExtra(TAG_EXTRA_PLAYLIST_ID, playlist.getId());
        					sendBroadcast(intent1);
    					}
            			// The save runs after the EXPANDED broadcast on the same thread, so its
            			// SAVED or ERROR_SAVING status replaces EXPANDED.
            			if (save_after_expand) {
            				savePlaylist(playlist, filename);
            			}
                	} else {
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
            			broadcastError(null, playlist_id);
                	}
                } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// Save - write the current playlist to local storage.
            	setStatus(PlaylistStatus.SAVING);
            	// SAVING is set before the inputs are checked; with no current playlist or no file
            	// name, savePlaylist changes it to ERROR_SAVING.
            	savePlaylist(currentPlaylist, intent.getStringExtra(TAG_EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand()
            }
        }
	}
	    
	/**
	 * Runs on the main thread for each start request before the intent is queued, so a cancel
	 * takes effect while onHandleIntent may still be busy. stopSelf asks the system to stop the
	 * service, after which onDestroy runs; the CANCEL intent is still handed to super and, if it
	 * reaches onHandleIntent, is ignored there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())){
				cancelled = true;
				if (cache!=null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander!=null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
