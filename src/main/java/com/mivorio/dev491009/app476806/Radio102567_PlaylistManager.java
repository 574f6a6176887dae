package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each LOAD, EXPAND and SAVE intent one at a time on the IntentService worker thread; CANCEL
 * is acted on earlier, in onStartCommand. Status is persisted to SharedPreferences so other
 * components can query it through the static methods without binding.
 */
public class Radio102567_PlaylistManager extends IntentService {

	/* STATIC METHODS */
	
	/**
	 * Reads this PlaylistManager service's current status from the service's private SharedPreferences
	 * for this application.
	 *  
	 * @param ctx the service's parent context, normally the parent activity.
	 * 
	 * @return the service's current status or {@link PlaylistStatus#UNKNOWN UNKNOWN} if the SharedPreferences
	 * are inaccessible or hold no status.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This preferences name must match the one written in setStatus; mode 0 is MODE_PRIVATE.
		SharedPreferences settings = ctx.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager", 0);
		if (settings != null && settings.contains("STATUS")) {
			// The stored text must be a PlaylistStatus constant name; valueOf throws
			// IllegalArgumentException otherwise, so renaming a constant affects values already
			// stored.
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * 
	 * @param ctx the service's parent context, normally the parent activity.
	 * 
	 * @return <code>true</code> if the service is currently {@link PlaylistStatus#EXPANDING expanding} a playlist.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * 
	 * @param ctx the service's parent context, normally the parent activity.
	 * 
	 * @return <code>true</code> if the service is currently {@link PlaylistStatus#EXPANDING expanding}
	 * or {@link PlaylistStatus#LOADING loading} a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * 
	 * @param ctx the service's parent context, normally the parent activity.
	 * 
	 * @return <code>true</code> if the service is currently {@link PlaylistStatus#EXPANDING expanding}
	 * or {@link PlaylistStatus#SAVING saving} a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return the Playlist the service is currently processing.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * @param playlist the Playlist the service can now process.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/* OBJECT PRIVATE METHODS */
	
    /**
     * Loads a serialized Playlist from a file.
     * 
     * @param filename the name of the file holding the serialized Playlist.
     * @param maxAgeMillisecs the maximum age of the stored Playlist; zero or less accepts any age.
     * @return the loaded Playlist or <code>null</code> if it could not be loaded or is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        /* De-serialize the PlaylistStore from the cache. */
    	
        Playlist result = null;
        
        // A fresh store for each load, kept in the field so onStartCommand can mark the one in
        // flight as cancelled.
        playlistCache = new PlaylistStore();

        if (null != playlistCache) {
        	// FileNotFoundException is a subclass of IOException, so its catch has to come first;
        	// a missing file gives NOT_FOUND rather than ERROR_LOADING.
        	try {
        		// Taken before loading, so time spent reading the file does not count toward the
        		// age.
        		long start = System.currentTimeMillis();
				playlistCache.load(this, filename);
				// If the store reports cancelled without throwing, the result stays null and the
				// status set by the caller is left unchanged; if it failed, it is ERROR_LOADING.
				if (!playlistCache.isCancelled() && !playlistCache.isFailed()) {
					long age = start - playlistCache.timestamp;
					// With the default limit of 86,400,000 ms, a store written 90,000,000 ms
					// before start is stale. A negative age, from a timestamp later than start, is
					// also stale, but only when a limit applies.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistCache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistCache.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
        		// Not in cache; quite normal.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

        }
        
        return result;
    }
    
    /**
     * Serializes the Playlist to private file storage.
     * 
     * @param playlist the Playlist to serialize.
     * @param filename the name of the file for the serialized Playlist.
     */
	private void savePlaylist(Playlist playlist, String filename) {
		// Nothing can be saved without a playlist and a filename.
		if (playlist == null || filename == null || "".equals(filename)) {
			// Status first: broadcastError copies the status field into its STATUS extra.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// While the status is SAVING, onDestroy leaves the store running.
		setStatus(PlaylistStatus.SAVING);
		playlistCache = new PlaylistStore(playlist);
		if(playlistCache == null) {
			return;
		}
		try {
			playlistCache.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			// Broadcast event.
			Intent response = new Intent();
			response.setAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_SAVED");
			response.addCategory(Intent.CATEGORY_DEFAULT);
			response.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(response);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets this PlaylistManager service's current status.
	 * 
	 * @param status the service's current status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is updated first since the broadcasts read it; commit() writes synchronously,
		// so readStatus sees the new value once this returns.
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager", 0);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Notifies listeners of an error.
	 * 
	 * @param filename the destination filename of the playlist being saved.
	 * @param playlistId the id of the primary playlist being expanded.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast event.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Listeners tell failures apart by this value, for example CANCELLED_LOADING against
		// ERROR_LOADING.
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (null != filename) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != playlistId) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	/* CONSTRUCTOR */
	
	public Radio102567_PlaylistManager() {
		// Names the worker thread.
		super("Radio102567_PlaylistManager");
	}
	
	/* OBJECT CALLBACK METHODS */
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * ({@inheritDoc})
	 */
	@Override
	public void onDestroy() {
		/* Make sure running tasks are cancelled. */
		if (status != PlaylistStatus.SAVING && playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning())) {
			// Skipped while SAVING so a save in progress is not cut short when the service stops.
			playlistCache.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		/* Call superclass method. */
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			/* SAVE a serialized Playlist to file in private app. storage.
			 * LOAD a serialized Playlist from file in private app. storage.
			 * EXPAND the current Playlist with track details from resource arrays.
			 * CANCEL loading/expanding of a Playlist.
			 */
			final String action = intent.getAction();
			// Action and broadcast names carry this class's prefix, while extra keys use the
			// shared PlaylistManager prefix.
			if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// Default limit 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; zero or less accepts
				// a store of any age.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// If the playlist has been cancelled, do not broadcast a status not loaded message.
					if (!cancelled && (null == playlistCache || !playlistCache.isCancelled())
							&& (null == playlistExpander || !playlistExpander.isCancelled())) {
						if (null != playlist) {
							if (null != playlist) {
								// Broadcast event.
								Intent response = new Intent();
								response.setAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_LOADED");
								response.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is static and shared by all instances; it
								// changes only on a successful load or expansion, or through
								// setCurrentPlaylist.
								currentPlaylist = playlist;
								response.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(response);
							}
						}
						else {
							// Broadcast event.
							Intent response = new Intent();
							response.setAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING.
							response.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
							response.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(response);
						}
					} else {
						// Reached when the cancelled flag, the store, or an expander left over
						// from an earlier EXPAND reports cancellation. The flag is never cleared,
						// so after a CANCEL every later LOAD on this instance ends here.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so a concurrent setCurrentPlaylist cannot swap the playlist
				// mid-expansion.
				final Playlist playlistToExpand = currentPlaylist;
				// Validation check.
				if (null == playlistToExpand) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					final String id = playlistToExpand.getId();
					// All four resource ids are required: a missing extra stays 0, which
					// getStringArray rejects with Resources.NotFoundException.
					final int filesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)
							&& intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// Build an expanded copy of the current playlist from the resource arrays.
					Resources res;
					Playlist resultPlaylist;
					// A CANCEL received before this intent ran skips building entirely.
					if (cancelled) {
						resultPlaylist = null;
						// Report the cancellation.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else {
						resultPlaylist = null;
						if (null != playlistToExpand && null != (res = getResources())) {
							// Create the expander for this playlist.
							playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (null != playlistExpander) {
								String[] files = res.getStringArray(filesResourceId);
								String[] titles = res.getStringArray(titlesResourceId);
								String[] descriptions = res.getStringArray(descriptionsResourceId);
								String[] trackTypes = res.getStringArray(trackTypesResourceId);
								resultPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked before the result so a playlist built after cancellation is not
					// published.
					if (null != playlistExpander && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (null != resultPlaylist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != resultPlaylist) {
							/* The finished Playlist is now the current Playlist for the whole app. */
							// Broadcast event.
							Intent response = new Intent();
							response.setAction("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = resultPlaylist;
							response.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", resultPlaylist.getId());
							sendBroadcast(response);
						}
						// Status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(resultPlaylist, filename);
						}
					} 
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist eventPlaylist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(eventPlaylist, filename);
			}
			else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do here; cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * ({@inheritDoc})
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as the intent arrives, so cancellation reaches the job in
		// progress instead of waiting in the queue behind it. The intent still goes to super and
		// is queued.
		if (intent != null && "com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			/* Make sure running tasks are cancelled. */
			if (playlistCache != null) {
				// Unlike onDestroy, this also cancels a save under way.
				playlistCache.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}

		/* Call superclass method. */
		return super.onStartCommand(intent, flags, startId);
	}

    /* ATTRIBUTES */
    
    private static Playlist currentPlaylist;
    
    /**
     * Volatile because these fields are written on the main thread by onStartCommand and onDestroy
     * and read on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistCache;
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;

}
