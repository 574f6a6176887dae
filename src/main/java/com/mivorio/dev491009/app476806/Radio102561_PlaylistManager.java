/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast whose action and FILENAME, STATUS or PLAYLIST_ID extras
 * tell receivers what happened. A load reads a file through PlaylistStore and, if it is recent
 * enough, makes it the static current playlist. An expand builds a new playlist from that current
 * one plus four string-array resources, and can then save it. A save writes the current playlist
 * to a named file. Each step records its PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can poll progress through the static helpers, while
 * cancel requests are caught early in onStartCommand and checked by the worker between steps.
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

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio102561_PlaylistManager extends IntentService {

	// Last known status
	private volatile PlaylistStatus status 
		= PlaylistStatus.UNKNOWN;
	
	// Static reference to current playlist
	private static Playlist currentPlaylist = null;
	
	// Provide reference to PlaylistStore for state checking, cancellation
	private volatile PlaylistStore storage;
	
	// Provide reference to PlaylistExpander for state checking, cancellation
	private volatile PlaylistExpander expander;

	// Flag to indicate external request to cancel current background operation.
	private volatile boolean cancelled;
	
	/**
	 * The playlist lives in a static field shared by every instance of this class in the process,
	 * so it outlives the service; it is null until a load or expand succeeds or setCurrentPlaylist
	 * is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale or the file is missing. Only the
	 * stale, missing, failed and I/O cases change the status, so a cancelled store leaves it at
	 * LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist p = null;
		// The new store goes into the field before loading so that onStartCommand and onDestroy
		// can mark this very load cancelled while it runs.
		storage = new PlaylistStore();
		if (storage != null) {
			long now;
			try {
				// The clock is read before the load starts, so the age below is measured from when
				// the request began, not from when reading finished.
				now = System.currentTimeMillis();
				storage.load(this, fileName);
				// A failed store returns without throwing, so ERROR_LOADING must be set here; the
				// catch blocks only cover thrown I/O errors.
				if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (storage.isCancelled() || storage.isFailed()) return null;
				// Example with the default limit of 86400000 ms (24 hours): a file stamped 3600000
				// ms before now passes, one stamped 90000000 ms before is STALE, and a stamp later
				// than now gives a negative age, which is also STALE. A limit of zero or less
				// skips the check.
				long age = now - storage.timestamp;
				if (maxAgeMillis > 0) {
					if (age < 0 || age > maxAgeMillis) {
						this.setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				p = storage.getPlaylist(this);
				this.setStatus(PlaylistStatus.FRESH);
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	/**
	 * Reads the last value written by setStatus from the same preferences file, so any component
	 * with a ContextWrapper can poll it; UNKNOWN is returned until a status has been written.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus p = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				p = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return p;
	}
	
	/**
	 * Passing null here makes the next EXPAND end in ERROR_EXPANDING and the next SAVE in
	 * ERROR_SAVING.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast; otherwise
	 * success sends PLAYLIST_SAVED and an IOException sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) { 
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Because status is already SAVING, onDestroy leaves this store unmarked; only an explicit
		// cancel request marks it.
		storage = new PlaylistStore(playlist);
		if (storage != null) {
			try {
				storage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
				savedIntent.setAction("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(savedIntent);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}
	
	/**
	 * The field feeds onDestroy and broadcast extras; commit writes synchronously, so a getStatus
	 * call made right afterwards sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();				
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status always goes in, so receivers can tell which step failed; name and id are
	 * added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) errorIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) errorIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.EXPANDING) return true;
		return false;
	}

	/**
	 * EXPANDING counts as well as LOADING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) return true;
		else return false;
	}

	/**
	 * EXPANDING counts as well as SAVING; the save that can follow an expand sets SAVING itself.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) return true;
		else return false;
	}

    public Radio102561_PlaylistManager() {
        super("Radio102561_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Unless saving, cancel a pending or running store operation
		if (status != PlaylistStatus.SAVING) {
			// Only a store that has not finished is marked, so a completed store keeps its own
			// state.
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// Cancel any expand in progress
			expander.cancel();
		}
		// The superclass runs last so the marks are set before IntentService quits its worker
		// looper.
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else. 
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is recorded before the name is checked, so an empty name moves the
				// status from LOADING to ERROR_LOADING.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;					
				}
				Playlist p = this.loadPlaylist(filename, maxAge);
				// Cancellation is tested before the result is used, so a playlist read just as a
				// cancel arrives is dropped. The cancelled flag is only ever set, so after one
				// cancel every later LOAD handled by this instance ends as CANCELLED_LOADING.
				if (cancelled || 
						(storage != null && storage.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (p != null) {
					if (p != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist becomes current before the broadcast, so PLAYLIST_LOADED
						// receivers that call getCurrentPlaylist see it.
						Radio102561_PlaylistManager.setCurrentPlaylist(p);
						loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(loadedIntent);
					}
				} else {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The STATUS extra tells receivers why the load gave nothing: STALE,
					// NOT_FOUND or ERROR_LOADING.
					notLoadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(notLoadedIntent);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist p = Radio102561_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					String playlistId = p.getId();
					int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// An empty name turns saving off; a missing name still reads the flag, so a
					// requested save then fails with ERROR_SAVING after the expand has been
					// reported.
					boolean saveAfter = ("".equals(filename) ? false : intent.getBooleanExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else if (p != null) {
						Resources r = this.getResources();
						if (r != null) {
							// The expander goes into the field before building so a cancel request
							// or onDestroy can reach it while build runs.
							expander = new PlaylistExpander(p.getId(), p.getName());
							if (expander != null) {
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descs = r.getStringArray(descsResId);
								String[] types = r.getStringArray(typesResId);
								// The build starts from the current playlist's tracks, passes the
								// four arrays to addTracks, and keeps the current id and name.
								expanded = expander.setTracks(p.getTracks()).addTracks(files, titles, descs, types).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (expanded != null) {
						// EXPANDED is set and broadcast before any save, so receivers hear of the
						// expand even if the save then fails.
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Radio102561_PlaylistManager.setCurrentPlaylist(expanded);
							expandedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							this.sendBroadcast(expandedIntent);
						}
						if (saveAfter) {
							this.savePlaylist(expanded, filename);
						}							
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist the error broadcast carries neither a file name nor
					// a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				Playlist p = Radio102561_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				this.savePlaylist(p, filename);
			} else if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	// Acts on cancel requests as soon as they arrive, before the worker thread gets them.
	@Override	
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.action.CANCEL".equals(action)) {
				// This runs on the main thread; the volatile fields carry the flag and marks to
				// the worker while it is inside a load, build or save.
				cancelled = true;
				if (storage != null) storage.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				// stopSelf without an id stops the whole service, so requests still waiting in the
				// queue are not handled.
				stopSelf();
			}
		}				
		// The superclass still queues the CANCEL intent, which onHandleIntent receives and
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
