/*
 * Handles playlist LOAD, EXPAND and SAVE requests as an IntentService: onHandleIntent takes queued
 * intents in turn on a worker thread, records progress through setStatus and ends each request
 * with a result or error broadcast. The status lives both in a field and in a private preferences
 * entry, so loadStatus and its helpers can read it from any ContextWrapper. Loading runs through
 * loadPlaylist and a PlaylistStore, expansion passes string-array resources to a PlaylistExpander,
 * and saving goes through savePlaylist. The static currentPlaylist hands a loaded or expanded
 * playlist on to later requests, and a CANCEL is handled in onStartCommand by setting flags the
 * worker checks.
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

public class Radio102533_PlaylistManager extends IntentService {

	/**
	 * Volatile because the main thread cancels it in onStartCommand and onDestroy while the worker
	 * thread builds with it.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Mirrors the last setStatus call; broadcasts report its name, and onDestroy checks it for
	 * SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each call to loadPlaylist or savePlaylist replaces it with a new store.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Once a CANCEL sets it, it stays true for this instance, so every later LOAD or EXPAND
	 * handled here is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it survives between service instances; written by successful loads and expansions
	 * and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Request actions; CANCEL is handled in onStartCommand, the others in onHandleIntent.
	 */
	public static final String INTENT_ACTION_LOAD =
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.LOAD";
	
	public static final String INTENT_ACTION_SAVE =
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.SAVE";
	
	public static final String INTENT_ACTION_CANCEL =
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.CANCEL";
	
	public static final String INTENT_ACTION_EXPAND =
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.action.EXPAND";
	
	public static final String PREFERENCE_FILE_KEY =
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager";
	
	public static final String PREF_STATUS = "STATUS";
	
	/**
	 * Result broadcasts, each with CATEGORY_DEFAULT.
	 */
	public static final String INTENT_ACTION_PLAYLIST_LOADED = 
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	public static final String INTENT_ACTION_PLAYLIST_NOT_LOADED = 
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String INTENT_ACTION_PLAYLIST_EXPANDED = 
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String INTENT_ACTION_PLAYLIST_SAVED = 
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String INTENT_ACTION_ERROR = 
			"com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.ERROR";
	
	/**
	 * String-array resource ids read from an EXPAND intent, each 0 when the extra is missing.
	 */
	public static final String EXTRA_FILES_RES_ID = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_FILENAME = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_STATUS = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_PLAYLIST_ID = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Used when a LOAD intent has no max-age extra; passing 0 or less disables the age check.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 1 day
	
	public Radio102533_PlaylistManager() {
		super("Radio102533_PlaylistManager");
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Cancels pending or running work when the service is destroyed. A running load store is
     * marked cancelled unless the status is SAVING, so a save in progress is not flagged.
     */
    @Override
    public void onDestroy() {
    	if (status != PlaylistStatus.SAVING && playlistStore != null && 
    			(playlistStore.isPending() || playlistStore.isRunning())) {
    		playlistStore.state = TaskState.CANCELLED;
    	}
        if (playlistExpander != null && 
        		(playlistExpander.isPending() || playlistExpander.isRunning())) {
        	playlistExpander.cancel();
        }
    	super.onDestroy();
    }

	/**
	 * Worker-thread dispatch on the intent action. Each branch stores a starting status before
	 * doing slow work, so queries see LOADING, EXPANDING or SAVING while it runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (INTENT_ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
								DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty file name ends the load at once with ERROR_LOADING.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// Do load
					Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
					// Tested after the load returns, so a CANCEL during loading overrides a
					// successful read; the expander test also catches a cancel of an earlier
					// EXPAND in this instance.
					if (cancelled || 
							(playlistStore != null && 
							playlistStore.isCancelled()) ||
								(playlistExpander != null && 
									playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							// Broadcast loaded message
							if (playlist != null) {
								final Intent i = new Intent();
								i.setAction(INTENT_ACTION_PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, so a receiver calling
								// getCurrentPlaylist gets this playlist.
								currentPlaylist = playlist;
								i.putExtra(EXTRA_FILENAME, fileName);
								sendBroadcast(i);
							}
						} else {
							final Intent i = new Intent();
							i.setAction(INTENT_ACTION_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(i);
						}
					}
				}
			} else if (INTENT_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// With no earlier load or expansion there is nothing to expand, and the error
				// broadcast carries neither file name nor id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					final int filesResId =
							intent.getIntExtra(
									Radio102533_PlaylistManager.EXTRA_FILES_RES_ID,
									0);
					final int titlesResId =
							intent.getIntExtra(
									Radio102533_PlaylistManager.EXTRA_TITLES_RES_ID,
									0);
					final int descriptionsResId =
							intent.getIntExtra(
									Radio102533_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
									0);
					final int trackTypesResId =
							intent.getIntExtra(
									Radio102533_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
									0);
					final String filename =
							intent.getStringExtra(Radio102533_PlaylistManager.EXTRA_FILENAME);
					// Needs both the flag extra set to true and a file name other than the empty
					// string; a null name passes here, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							!"".equals(filename)
							&& intent.getBooleanExtra(
									Radio102533_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
									false);
					// A cancel received before this intent ran stops the expansion before any
					// resource is read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else {
						if (playlist != null) {
							final Resources resources = this.getResources();
							if (resources != null) {
								// Stored in the field so a CANCEL can reach it during addTracks
								// and build.
								playlistExpander =
										new PlaylistExpander(playlist.getId(), playlist.getName());
								if (playlistExpander != null) {
									// The four string arrays named by the intent are passed
									// together to addTracks, and the built playlist replaces the
									// working one.
									final String[] filenames = resources
											.getStringArray(filesResId);
									final String[] titles = resources
											.getStringArray(titlesResId);
									final String[] descriptions = resources
											.getStringArray(descriptionsResId);
									final String[] trackTypes = resources
											.getStringArray(trackTypesResId);
									playlist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}
					// A cancel during expansion wins over a built playlist, so currentPlaylist is
					// not replaced.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction(INTENT_ACTION_PLAYLIST_EXPANDED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so receivers see the expanded playlist.
								currentPlaylist = playlist;
								i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(i);
							}
							if (saveAfterExpanding) {
								// The save follows the EXPANDED broadcast, so receivers see
								// EXPANDED before SAVED or an error.
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (INTENT_ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Uses currentPlaylist as it stands now; with none, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(Radio102533_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (INTENT_ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread for each incoming intent before it is queued, so a CANCEL can act
	 * on work the worker is already doing. The cancel intent is still queued by super and reaches
	 * onHandleIntent, which does nothing with it.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (INTENT_ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
		    		playlistStore.state = TaskState.CANCELLED;
		    	}
				if (playlistExpander != null) {
		        	playlistExpander.cancel();
		        }
				// Stopping the service leads to onDestroy, which repeats its own cancel checks.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId); 
	}
	
	/**
	 * Gives UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences =
				contextWrapper.getSharedPreferences(
						Radio102533_PlaylistManager.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(PREF_STATUS)) {
				status =
						PlaylistStatus
								.valueOf(
										sharedPreferences
												.getString(
														PREF_STATUS,
														PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * commit is synchronous, so the stored value is current before the worker moves on.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences =
				this.getSharedPreferences(
						Radio102533_PlaylistManager.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
			if (preferenceEditor != null) {
				preferenceEditor.putString(PREF_STATUS, status.name());
				preferenceEditor.commit();
			}
		}
	}
	
	/**
	 * Always includes the status name; the file name and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent i = new Intent();
		i.setAction(Radio102533_PlaylistManager.INTENT_ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(Radio102533_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(Radio102533_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(Radio102533_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		}
		sendBroadcast(i);
	}
	
	/**
	 * Any outcome but a completed save ends in ERROR_SAVING and an error broadcast: a null
	 * playlist, a null or empty file name, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null) {
			if (fileName != null && !"".equals(fileName)) {
				setStatus(PlaylistStatus.SAVING);
				playlistStore = new PlaylistStore(playlist);
				if (playlistStore == null) {
					return;
				}
				try {
					// A new store wraps the playlist for each save; SAVED follows only when save
					// returns without throwing.
					playlistStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					final Intent i = new Intent();
					i.setAction(Radio102533_PlaylistManager.INTENT_ACTION_PLAYLIST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(Radio102533_PlaylistManager.EXTRA_FILENAME, fileName);
					sendBroadcast(i);
					return;
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * These query the stored status rather than the field, so they work outside the service.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return loadStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = loadStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = loadStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gives back the store's playlist only when the load is neither cancelled nor failed and
	 * within the age limit; otherwise null, with STALE, NOT_FOUND or ERROR_LOADING set, or no
	 * change when the store was cancelled.
	 */
	private Playlist loadPlaylist(String fileName, final long maxAgeMilliSecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before loading, so load time isn't counted in the age.
				final long currentTimeMilliSecs =
						System.currentTimeMillis();
				playlistStore.load(this, fileName);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long ageMilliSecs =
							currentTimeMilliSecs 
							- playlistStore.timestamp;
					// Example: with a one-day limit, an age of 90,000,000 (25 hours) exceeds
					// 86,400,000 and gives STALE, as does a negative age from a timestamp ahead of
					// the clock.
					if (maxAgeMilliSecs > 0 
							&& (ageMilliSecs < 0
								|| ageMilliSecs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file reports
				// NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Lets other classes read the shared playlist after a broadcast, or set it before an EXPAND or
	 * SAVE request.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
}
