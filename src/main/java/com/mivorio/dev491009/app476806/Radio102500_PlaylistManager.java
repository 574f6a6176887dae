/*
 * Carries out playlist loading, expansion and saving on a background worker thread driven by
 * intents, and announces each result with a broadcast. Loading reads a stored playlist, treats it
 * as stale past a maximum age, and on success stores it in the static currentPlaylist. Expanding
 * builds a fresh playlist from four string-array resources on top of currentPlaylist, optionally
 * saving it afterwards, and saving writes currentPlaylist to a named file. Each stage sets a
 * PlaylistStatus held both in a field and in a private SharedPreferences file, so the static
 * status queries work without a service instance. A cancel intent is handled in onStartCommand on
 * the main thread, flagging volatile fields that the worker tests after its long steps.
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

public class Radio102500_PlaylistManager extends IntentService {

	/**
	 * Static, so it survives individual service instances and is shared through getCurrentPlaylist
	 * and setCurrentPlaylist; this class replaces it only after an uncancelled load or expansion
	 * that produced a playlist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the main thread, in onStartCommand and onDestroy, cancels the store or
	 * expander while the worker thread may be using them.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel intent and never cleared in this class, so every later load or expand in the
	 * same instance is treated as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Copy of the last value given to updateStatus; broadcastError and the not-loaded broadcast
	 * read it, reporting whatever status was set just before.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	
	public Radio102500_PlaylistManager() {
		// The superclass uses this name for its worker thread.
		super("Radio102500_PlaylistManager");
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Returns null when the file is missing, stale, unreadable, cancelled or in error, and status
	 * then says which. A cancelled load that throws nothing leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Sampled before load so the read time is not counted in the playlist's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					// A zero or negative maxAgeMillis disables the age test. Example: with the
					// default 86,400,000 ms and a timestamp 90,000,000 ms in the past, age is
					// 90,000,000 and the result is STALE; a timestamp in the future gives a
					// negative age and is STALE too.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);						
					}
				} 
				// Tested on its own so a failure the store records without throwing still ends as
				// ERROR_LOADING.
				if (playlistStore.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
				// instead of a general load error.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// Reads what updateStatus stored, so any ContextWrapper can call it without a service
		// instance; until a status is written it returns UNKNOWN. The stored text is a name()
		// value, which valueOf maps back to the constant.
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}
	
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio102500_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and drops to the
		// ERROR_SAVING report below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				// Success returns early, so the error path below runs only for bad arguments or an
				// IOException.
				playlistStore.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				// If here, success
				Intent msg = new Intent();
				msg.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				msg.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
				sendBroadcast(msg);					
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// broadcastError reads the status field, so ERROR_SAVING has to be set before it.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	
	
	
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sp = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString("STATUS", newStatus.name());
				// commit is synchronous, so the status is stored before any broadcast the caller
				// sends next, and readStatus in a receiver sees it.
				e.commit();
			}
		}
	}
	
	
	private void broadcastError(String filename, String playlistId) {
		Intent msg = new Intent();
		msg.setAction(ACTION_PLAYLIST_ERROR_BROADCAST);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the status field as it is, so callers update the status first; a null filename or
		// playlistId is omitted from the intent.
		msg.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			msg.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		}
		if (playlistId != null) {
			msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(msg);		
	}
	
	
	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;
		// Reads the preferences file, so these checks give the last status any instance wrote,
		// even once the service has stopped.
		PlaylistStatus playlistStatus = readStatus(context);
		isExpanding = playlistStatus == PlaylistStatus.EXPANDING;
		return isExpanding;
	}
	

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus playlistStatus = readStatus(context);
		result = playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
		return result;
	}

	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus playlistStatus = readStatus(context);
		result = playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
		return result;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {	
		/*
		 * cancellation semantics for saving are different to loading/expansion
		 */
		if (status != PlaylistStatus.SAVING) {
			// A store that is saving is left running so its write can complete; only a loading
			// store is marked cancelled here.
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = TaskState.CANCELLED;
				}			
			}
		}
		// The expander is cancelled regardless of status whenever it is still pending or running.
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}		
		// The cancellation flags are set before the superclass shuts the service down.
		super.onDestroy();
	}



	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, handling one intent at a time in arrival order, so queued
		// load, expand and save requests run in sequence.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// Persisted before the work starts, so isLoadingOrExpanding is true throughout the
				// load.
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// If the extra is missing the maximum age is one day, 86,400,000 ms.
				long maxDataAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxDataAgeMillis);
					// Three cancel signals are tested after the load: the flag from
					// onStartCommand, the store's state, and any expander left from an earlier
					// expand in this instance.
					if (!cancelRequested && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						// If here, loading was not cancelled
						if (playlist != null) {
							// Publish the loaded playlist
							if (playlist != null) {
								Intent msg = new Intent();
								msg.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
								msg.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting so a receiver that calls
								// getCurrentPlaylist gets the loaded playlist.
								currentPlaylist = playlist;
								msg.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
								sendBroadcast(msg);					
							}
						}
						else {							
							// Playlist missing, stale or unreadable
							Intent msg = new Intent();
							msg.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as NOT_FOUND, STALE or
							// ERROR_LOADING, telling receivers why no playlist came back.
							msg.putExtra(EXTRA_STATUS, status.name());
							msg.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
							sendBroadcast(msg);												
						}
					}
					else {
						// currentPlaylist is not changed by a cancelled load.
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// A null or empty filename fails straight away with no store created.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			
			else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist set by an earlier load or expand, or through
				// setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Captured before playlist is reassigned, so error broadcasts still carry the
					// id if expansion gives null.
					String playlistId = playlist.getId();
					// Each resource id is 0 when its extra is missing, so callers need to pass all
					// four for getStringArray to find the arrays.
					int filesResId = intent.getIntExtra(EXTRA_PLAYLIST_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_PLAYLIST_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_PLAYLIST_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test; a save requested with it makes
					// savePlaylist report ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel that arrived by now skips reading the resources at all.
					if (cancelRequested) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					}
					else if (playlist != null) {
						Resources r = getResources();
						if (r != null) {
							// The expander is seeded with the current playlist's id and name and
							// given the arrays as files, titles, descriptions, track types; build
							// returns the new playlist.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								String[] playlistItemFiles = r.getStringArray(filesResId);
								String[] playlistItemTitles = r.getStringArray(titlesResId);
								String[] playlistItemDescriptions = r.getStringArray(descriptionsResId);		
								String[] playlistItemTrackTypes = r.getStringArray(trackTypesResId);
								playlist = playlistExpander.addTracks(playlistItemFiles, playlistItemTitles, playlistItemDescriptions, playlistItemTrackTypes).build();
							}
							else {
								playlist = null;
							}
						}
						else {
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
					// Cancellation wins over success, so a cancelled expander's playlist is
					// discarded and currentPlaylist stays as it was.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// Publish the expanded playlist
						if (playlist != null) {
							Intent msg = new Intent();
							msg.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							msg.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(msg);					
						}						
						// The save comes after the expanded broadcast, so the stored status goes
						// EXPANDED, SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Without a current playlist the error broadcast has no id or filename.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}				
			}
			
			else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// Always saves currentPlaylist; the intent provides only the file name.
				savePlaylist(currentPlaylist, filename);
			}
			
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// onStartCommand runs on the main thread ahead of the queue, so this cancels work
				// while the worker is still on an earlier intent.
				cancelRequested = true;
				if (playlistStore != null) {
					// In contrast to onDestroy, the store is marked cancelled here even mid-save.
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which checks the store and expander again.
				stopSelf();
			}
		}
        // The cancel intent is still queued through the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
	}


	// Default maximum age of a stored playlist
	private static final long DAY_MILLIS = 86400000L;
	
	// SharedPreferences file
	public static final String PREFS_FILE = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager";

	// Actions and extras for calling intents
	public static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.action.CANCEL";

	public static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_PLAYLIST_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_PLAYLIST_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// Actions and extras for result intents
	public static final String ACTION_PLAYLIST_LOADED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_ERROR_BROADCAST = "com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.ERROR";
	/**
	 * Included in expanded broadcasts and, when available, in error broadcasts.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Holds a PlaylistStatus name that PlaylistStatus.valueOf converts back to the constant.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";

}
