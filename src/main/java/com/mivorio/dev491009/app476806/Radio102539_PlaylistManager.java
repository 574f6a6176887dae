package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * It reports progress as a PlaylistStatus kept in SharedPreferences and through broadcasts. Action
 * names and the prefs file include Radio102539, but the extra keys are shared with the other
 * playlist manager.
 */
public class Radio102539_PlaylistManager extends IntentService {

	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Current playlist
	private static Playlist currentPlaylist = null;

	public Radio102539_PlaylistManager() {
		super("Radio102539_PlaylistManager");
	}

	/**
	 * Accessor for current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so it is shared by every instance in the process and outlives a destroyed
		// service.
		return currentPlaylist;
	}
	
	/**
	 * Loads the specified playlist filename.
	 * 
	 * @param filename
	 *            - file to read the playlist in from
	 * @param maxAgeMillisecs
	 *            - maximum age before it is considered STALE (set to 0 to
	 *            deactivate staleness checking)
	 * @return the playlist loaded, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		// Initialise result
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		
		// Load playlist only if store object was created OK
		if (playlistStore != null) {
			try {
				// Taken before the load so reading time does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load sets no status here, so the caller's earlier status remains and
				// null is returned; a failed one sets ERROR_LOADING.
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Check staleness
					long age = now - playlistStore.timestamp;
					// A maximum age of zero or less disables staleness checking. A negative age,
					// meaning a timestamp after now, counts as stale. With the default of
					// 86,400,000 ms, a file stamped 90,000,000 ms before now is STALE and null is
					// returned.
					if(maxAgeMillisecs <= 0 || (0 <= age && age <= maxAgeMillisecs)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Reads the status from shared prefs.
	 * 
	 * @param context
	 *            - calling context.
	 * @return the status as read from shared prefs, or UNKNOWN if prefs not
	 *         available or not found.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager", MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));				
		}
		return status;
	}

	
	/**
	 * Sets the current playlist.
	 * 
	 * @param playlist
	 *            - the playlist to set as current
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist.
	 * 
	 * @param playlist
	 *            - the playlist to save
	 * @param filename
	 *            - the file to be written to
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		// Check filename is present
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// On the SAVE action this repeats the status already set, but on the save-after-expand
		// path it replaces EXPANDED.
		setStatus(PlaylistStatus.SAVING);

		// Create store object
		playlistStore = new PlaylistStore(playlist);
		
		// Save playlist only if store object was created OK
		if(playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
				savedIntent.setAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(savedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// If we got here then an error occurred
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		
	}

	/**
	 * Sets the status by persisting to shared prefs.
	 * 
	 * @param status
	 *            - the status to save.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if(ed != null) {
				ed.putString("STATUS", status.name());
				// commit writes synchronously, so the static readers see the new status as soon as
				// this returns.
				ed.commit();
			}
		}
	}

	/**
	 * Broadcasts an error. This can have one of the following:<br>
	 * 1) filename - in which case the error is in the context of a load or save operation<br>
	 * 2) playlistId - in which case the error is in the context of an expansion operation<br>
	 * 3) neither
	 * 
	 * @param filename
	 *            - the filename being saved or loaded to or from
	 * @param playlistId
	 *            - the id of the playlist being expanded
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error status
		Intent loadedIntent = new Intent();
		loadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.ERROR");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so setStatus must be called before this method.
		loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(loadedIntent);
	}
	
	/**
	 * Gets whether the playlist is expanding according to the shared prefs status.
	 * 
	 * @return true if currently expanding.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the playlist is loading or expanding according to the shared prefs status.
	 * 
	 * @return true if currently loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Reads the persisted status, so it can report a state left by an instance that has since
		// been destroyed.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the playlist is saving or expanding according to the shared prefs status.
	 * 
	 * @return true if currently saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// If load in progress, cancel it
		if(status != PlaylistStatus.SAVING && playlistStore != null) {
			if(playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		// Cancel expansion in progress, if any
		if(playlistExpander != null) {
			if(playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				long maxAgeMillisecs = intent.getLongExtra(
						"com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60L * 60L * 24L);
				if (filename != null && !"".equals(filename)) {
					// Load playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation can arrive from onStartCommand during the load, so every flag
					// is checked again once it returns.
					if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						// Not cancelled
						if(playlist != null) {
							// Send loaded broadcast
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only after a successful,
								// uncancelled load.
								currentPlaylist = playlist;
								loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedIntent);
							}
						}
						else {
							// If we got here then the load broadcast has not been sent
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING.
							notLoadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
						}
					}
					else {
						// Cancelled loading or expanding
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand a loaded playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist loadedPlaylist = getCurrentPlaylist();
				if (loadedPlaylist != null) {
					String loadedPlaylistId = loadedPlaylist.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpand = false;
					// A null filename also passes this test, and the later save then ends in
					// ERROR_SAVING through savePlaylist's own check.
					if(!"".equals(filename)) {
						saveAfterExpand = intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if(!cancelled) {
						if(loadedPlaylist != null) {
							// Get resources
							Resources resources = getResources();
							if(resources != null) {
								playlistExpander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());
								if(playlistExpander != null) {
									// A missing extra leaves its id at 0, which names no resource,
									// so getStringArray throws Resources.NotFoundException.
									String[] a_files = resources.getStringArray(filesResId);
									String[] a_titles = resources.getStringArray(titlesResId);
									String[] a_descs = resources.getStringArray(descsResId);
									String[] a_trackTypes = resources.getStringArray(trackTypesResId);
									// Perform expansion
									playlist = playlistExpander.setTracks(loadedPlaylist.getTracks()).addTracks(a_files, a_titles, a_descs, a_trackTypes).build();
								}
							}
						}
					}
					else {
						// Cancelled before expansion took place
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
						return;
					}
					// Checked after expand returns because cancel can be called from the main
					// thread while expansion runs.
					if(playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled during expansion
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
					else if (playlist != null) {
						// If we expanded successfully then the expanded broadcast has not been sent
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(loadedIntent);
						}
						// The expanded playlist is saved only after the EXPANDED broadcast, so the
						// final status becomes SAVED or ERROR_SAVING.
						if(saveAfterExpand) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.SAVE".equals(action)) {
				// Save a loaded playlist
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker thread. Cancellation is flagged here immediately instead of waiting in
				// the queue, which is why these fields are volatile.
				cancelled = true;
				if(playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if(playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any store or expander
				// still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent later ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
