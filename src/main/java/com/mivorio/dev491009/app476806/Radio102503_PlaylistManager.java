package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves one playlist per request, handling queued
 * intents one at a time on a worker thread. Its status is mirrored to shared preferences so other
 * components can poll it through the static readers. The loaded playlist is kept in a static field
 * shared with the app.
 */
public class Radio102503_PlaylistManager extends IntentService {


	/////////////////////////////////////////////////////////////////
	// Locals
	/////////////////////////////////////////////////////////////////

	/**
	 * Status of the IntentService.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Whether the task should be cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Playlist store.
	 */
	private volatile PlaylistStore store;

	/**
	 * Playlist expander.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;


	/////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	public Radio102503_PlaylistManager() {
		// The name is given to the worker thread.
		super("Radio102503_PlaylistManager");
	}


	/////////////////////////////////////////////////////////////////
	// Static Routines
	/////////////////////////////////////////////////////////////////

	/**
	 * Read the status of the manager.
	 * @param context Context used to read the status.
	 * @return The status, or UNKNOWN if no status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Each manager class uses its own preferences file, so status written by one manager never
		// shows up in another's.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager", 0);
		if ((prefs != null) && prefs.contains("STATUS")) {
			String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// A stored string that names no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}


	/**
	 * Determine whether the playlist is expanding.
	 * @param context Context.
	 * @return True if the playlist is expanding.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}


	/**
	 * Determine whether the playlist is loading or expanding.
	 * @param context Context.
	 * @return True if the playlist is loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			return true;
		}
		return false;
	}


	/**
	 * Determine whether the playlist is saving or expanding.
	 * @param context Context.
	 * @return True if the playlist is saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			return true;
		}
		return false;
	}


	/**
	 * Get the current playlist.
	 * @return Current playlist, or null if none.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/////////////////////////////////////////////////////////////////
	// Static Package Routines
	/////////////////////////////////////////////////////////////////

	/**
	 * Set the current playlist for application use.
	 * @param playlist Current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/////////////////////////////////////////////////////////////////
	// Private Notify Routines
	/////////////////////////////////////////////////////////////////

	/**
	 * Notify that the playlist has been fully saved.
	 * @param filename Filename to which the playlist was saved.
	 */
	private void notifyPlaylistSaved(String filename) {
		// Nothing is broadcast for a null or empty filename.
		if ((filename != null) && (!"".equals(filename))) {
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		}
	}


	/**
	 * Notify that an error has occurred.
	 * @param playlistFilename Filename associated with the error.
	 * @param playlistId Playlist ID associated with the error.
	 */
	private void notifyError(String playlistFilename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries whatever status is current, so callers set the failure status before
		// calling this.
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", playlistFilename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}


	/////////////////////////////////////////////////////////////////
	// Overrides
	/////////////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * While the status is SAVING the store is left alone, so a save in progress is not marked
	 * cancelled here.
	 */
	@Override
	public void onDestroy() {
		// Cancel the running store load/save, if any
		if ((status != PlaylistStatus.SAVING)
		&&	(store != null)) {
			if (	   store.isCancelled()
				|| (store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}

		// Cancel the running expansion, if any
		if (	   (expander != null)
			&& (	   expander.isRunning()
				|| expander.isPending())) {
			expander.cancel();
		}

		// Destroy the service
		super.onDestroy();
	}


	/**
	 * Runs on the worker thread. Intents whose action matches none of the four strings are
	 * ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// See whether there is an actionable intent
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.LOAD".equals(action)) {
				// Attempt to load a playlist from a file
				// Set base data
				Playlist playlist = null;
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before
				// widening to long.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);		// Default = 1 day
				boolean broadcastResult = true;

				// Load the playlist
				if (		 (filename != null)
					&& (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The cancel flags are set from onStartCommand on the main thread, so they are
					// only checked once loading returns. A cancel that arrives in time suppresses
					// both the loaded and not-loaded broadcasts.
					if (	   cancelled
						|| (	   (store != null)
							&& store.isCancelled())
						|| (	   (expander != null)
							&& expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastResult = false;
						notifyError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastResult = false;
					notifyError(filename, null);
				}

				// Broadcast the result to the app
				if (broadcastResult) {
					if (playlist != null) {
						if (playlist != null) {
							Intent result = new Intent();
							result.setAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_LOADED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers calling getCurrentPlaylist see
							// the new playlist.
							setCurrentPlaylist(playlist);
							result.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(result);
						}
					} else {
						Intent result = new Intent();
						result.setAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// The status explains why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING. It is FRESH if the store yielded no playlist.
						result.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
						result.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(result);
					}
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the currently loaded playlist
				// Set base data
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist inPlaylist = currentPlaylist;
				if (inPlaylist != null) {
					String inPlaylistID = inPlaylist.getId();

					// Expand the current playlist
					int fileListResID = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleListResID = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descListResID = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeListResID = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = ((!"".equals(filename)) &&  (intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
					// A cancel received before expansion starts skips the work entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						notifyError(null, inPlaylist.getId());
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(inPlaylist.getId(), inPlaylist.getName());
							if (expander != null) {
								// All four resource IDs must be supplied. With the default 0,
								// getStringArray finds no resource and throws
								// Resources.NotFoundException.
								String[] files = res.getStringArray(fileListResID);
								String[] titles = res.getStringArray(titleListResID);
								String[] descriptions = res.getStringArray(descListResID);
								String[] trackTypes = res.getStringArray(trackTypeListResID);
								Playlist expandedPlaylist = expander.setTracks(inPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
								playlist = expandedPlaylist;
							}
						}
					}
					// A cancelled expander takes precedence over any playlist it returned.
					if (	   (expander != null)
						&& (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						notifyError(null, inPlaylistID);
					} else if (playlist != null) {
						// Expansion successful
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast the result
						if (playlist != null) {
							Intent result = new Intent();
							result.setAction("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							result.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(result);
						}

						// Save the playlist if indicated to do so
						if (saveAfterExpanding) {
							// Runs after the expanded broadcast, so receivers get
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						notifyError(null, inPlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					notifyError(null, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.SAVE".equals(action)) {
				// Save the loaded playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current. With none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}


	/**
	 * Runs on the main thread as each intent arrives and before it is queued, so a cancel reaches
	 * work already in progress instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager.action.CANCEL".equals(action)) {
				// Never cleared in this class, so LOAD and EXPAND intents still queued in this
				// instance end as cancelled.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}


	/////////////////////////////////////////////////////////////////
	// Private Routines
	/////////////////////////////////////////////////////////////////

	/**
	 * Attempt to load a playlist from a filename.
	 * @param filename Name of file from which to load playlist.
	 * @param maxAgeMillisecs Maximum age in milliseconds to be fresh.
	 * @return The playlist loaded, or null if failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null){
			try {
				// The time is taken before loading, so age is measured from when the request
				// started.
				long currentTime = System.currentTimeMillis();
				store.load(Radio102503_PlaylistManager.this, filename);
				// If the store aborted without throwing, the status stays LOADING and null is
				// returned; if it failed, the status becomes ERROR_LOADING.
				if (    (!store.isCancelled())
					&& (!store.isFailed()))
				{
					long age = currentTime - store.timestamp;
					// With the default 86,400,000 ms, a file stamped 3,600,000 ms earlier is FRESH
					// and one stamped 90,000,000 ms earlier is STALE. A zero or negative maximum
					// accepts any age. Otherwise a timestamp in the future (negative age) is
					// STALE.
					if (    (maxAgeMillisecs <= 0)
						|| (    (age >= 0)
							&& (age <= maxAgeMillisecs)))
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	/**
	 * Save a playlist to a filename.
	 * @param playlist The playlist to save.
	 * @param filename Filename to which to save the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (		  (playlist != null)
				&& (filename != null)
				&& (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field so a cancel or onDestroy acts on this save's store.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(Radio102503_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					notifyPlaylistSaved(filename);
					// Returning here skips the error path below, which every other outcome
					// reaches.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		notifyError(filename, null);
	}


	/**
	 * Set the status of the IntentService.
	 * @param status New status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first so notifyError reads the new value. commit writes synchronously,
		// so a readStatus call right after sees it.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102503.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}


}
