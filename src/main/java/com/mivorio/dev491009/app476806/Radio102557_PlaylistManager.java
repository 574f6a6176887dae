/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action. The result is kept in a static playlist that every instance shares.
 * Each step writes a status to the in-memory field and to private SharedPreferences, so other
 * components can poll it through the static helpers. Each outcome is announced by a broadcast
 * carrying a filename, a playlist id or a status. A CANCEL intent is acted on in onStartCommand,
 * before it is queued, so it can reach work that is already running on the worker thread.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages a memory Playlist object asynchronously, loading from and saving to
 * a file in the filesystem for Radio102557.
 */
public class Radio102557_PlaylistManager extends IntentService {
	// Set when a cancel request arrives
	private volatile boolean cancelled;
	// The class that loads and saves the playlist 
	private volatile PlaylistStore playlistStore;
	// Expands all descriptors to full playlist
	private volatile PlaylistExpander expander;
	// The playlist currently in use
	private static Playlist currentPlaylist;
	// Status 
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio102557_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio102557_PlaylistManager");
	}

	/**
	 * Holds null until a load or expand succeeds or setPlaylist is called. The EXPAND and SAVE
	 * actions read this value, so a LOAD (or setPlaylist) has to come first.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * True while the status is LOADING or EXPANDING. EXPANDING also counts in isBusy, so both
	 * helpers return true during an expand.
	 */
	static boolean isActive(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	/**
	 * True while the status is SAVING or EXPANDING. LOADING does not count here.
	 */
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the value from preferences rather than from a running instance. It works from any
	 * ContextWrapper, and after the service is gone it still returns the last status written. It
	 * returns UNKNOWN if no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102557.PlaylistManager",
				Context.MODE_PRIVATE);
		if ( (pref != null) && pref.contains("STATUS") ) {
			status = PlaylistStatus.valueOf( pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * commit writes synchronously, so the new status is stored before the broadcasts that follow
	 * it. A receiver that calls getStatus then sees the matching value. The field copy feeds the
	 * STATUS extras and onDestroy.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences pref = this.getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102557.PlaylistManager",
				Context.MODE_PRIVATE);
		if (pref != null) {
			Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	//************************************
	//
	// Lifecycle handling
	//
	//************************************

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While saving, the store is not marked cancelled, so a write in progress is not
		// interrupted by destruction. An expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistStore != null)
					&& (playlistStore.isPending()
							|| playlistStore.isRunning())) {
				// Cancel the loading process
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null)
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	//************************************
	//
	// Worker
	//
	//************************************

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			//**********************
			// ACTION: Load playlist
			//**********************
			if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.LOAD".equals(action)) {
				Playlist playlist = null;
				// Stays LOADING if the store ends cancelled without throwing. The cancel
				// check below then decides between CANCELLED_LOADING and PLAYLIST_NOT_LOADED.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms. A caller can
				// pass 0 or less to turn off the staleness check in loadPlaylist.
				final long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L; // 1 day
				final long maxAge = intent
						.getLongExtra(
								"com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
								MILLIS_IN_DAY);
				if ((filename != null) && !"".equals(filename)) {
					// When loadPlaylist returns, the status is FRESH, STALE, NOT_FOUND or
					// ERROR_LOADING, or it is still LOADING if the store ended cancelled without
					// throwing.
					playlist = loadPlaylist(filename, maxAge);
					// Work was cancelled - broadcast error 
					if (this.cancelled 
							|| ((playlistStore != null) && playlistStore.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// Load OK
						if (playlist != null) {
							// Still there? Ok
							if (playlist != null) {
								// broadcast PLAYLIST_LOADED message
								final Intent broadcastIntent = new Intent();
								// The shared playlist is replaced before sendBroadcast, so a
								// receiver that reacts to PLAYLIST_LOADED can already read it
								// through getPlaylist.
								broadcastIntent
										.setAction( "com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_LOADED" );
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Let's set the current playlist now, so it can be used
								Radio102557_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent
										.putExtra(
												"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", 
												filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// broadcast failure
							final Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction( "com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing was loaded. For example, it
							// is STALE for an out-of-date file and NOT_FOUND when the file has
							// never been saved.
							broadcastIntent
									.putExtra(
											"com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", 
											status.name());
							broadcastIntent
									.putExtra(
											"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", 
											filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					// Filename not specified
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}				

			//************************
			// ACTION: Expand playlist
			//************************
			} else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The shared playlist is read once here, so a later setPlaylist does not affect
				// this expand.
				Playlist loadedPlaylist = currentPlaylist;
				if (loadedPlaylist != null) {
					// The loaded playlist is expected to be in "descriptor" format
					final String loadedPlaylistId = loadedPlaylist.getId();
					// All four extras default to 0 when absent. Each must name a string-array
					// resource, because each is passed to getStringArray below.
					final int filesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filenameToSaveAfterExpanding = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// A missing filename is null, and !"".equals(null) is true, so the flag can be
					// set with no filename. savePlaylist then rejects the null name with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filenameToSaveAfterExpanding) 
							&& intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// The cancel flag is checked only once, before work starts. A cancel that
					// arrives later is seen only through expander.isCancelled() below.
					if (this.cancelled) {
						// Cancelled before starting
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
						return;
					} else if (loadedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is stored in the field before building, so
							// onStartCommand or onDestroy can cancel it while build runs.
							expander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResourceId);
								String[] titles = res.getStringArray(titlesResourceId);
								String[] descriptions = res.getStringArray(descriptionsResourceId);
								String[] trackTypes = res.getStringArray(trackTypesResourceId);
								// Set the new expanded values from a resources file.
								playlist = expander.setTracks(loadedPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked before the result. A playlist built by an expander
					// that was cancelled is dropped with CANCELLED_EXPANDING.
					if ((expander != null) && expander.isCancelled()) {
						// Cancelled during expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// if still there, broadcast PLAYLIST_EXPANDED message
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction( "com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Let's set the current playlist now, so it can be used
							Radio102557_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent
									.putExtra(
											"com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", 
											playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast. The status then moves on
						// from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filenameToSaveAfterExpanding);
						}
					} else {
						// Expanding failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				} else {
					// Null playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			//************************
			// ACTION: Save playlist
			//************************
			} else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist reports ERROR_SAVING if the shared playlist is still null or the
				// filename is null or empty.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);

			//************************
			// ACTION: Cancel loading, expanding or saving of current playlist
			//************************
			} else if ("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// IntentService calls onStartCommand on the main thread before queueing the intent.
		// Setting the flags here therefore reaches a load or expand already running on the worker.
		// The CANCEL intent is still passed to super, and the worker does nothing with it. The
		// flag is never cleared, so it stays true for this instance.
		if ( (intent != null)
				&& "com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.action.CANCEL".equals( intent.getAction() )) {
			this.cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the stored playlist only when the store finished without being cancelled or failing,
	 * and its timestamp is within maxAge. In every other case it returns null and sets a status
	 * that tells why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before the synchronous load, so load time does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename); // Sync
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// With the default maxAge of 86,400,000, a file stamped two days earlier gives
					// age 172,800,000, which is more than maxAge, so the result is STALE. A
					// timestamp later than now gives a negative age, which is also treated as
					// stale.
					final long age = (now - playlistStore.timestamp);
					if (maxAge > 0
							&& (age < 0 || age > maxAge)) {
						// Stale
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// playlistFile does not exist / not yet saved
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				// Error
				playlist = null;
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Any SAVED or error result is broadcast by this method itself. Callers only choose the
	 * playlist and the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist != null) && (filename != null)
				&& !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the store field, so a CANCEL or onDestroy from now on acts on the save
			// store instead of an earlier load store.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			} else {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast message
					final Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent
							.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent
							.putExtra( 
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					// Error
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			// Invalid parameters
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The STATUS extra is taken from the field, so every caller sets the status first. The
	 * filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.mivorio.dev491009.app476806.Radio102557.PlaylistManager.broadcast.ERROR");
		broadcastIntent
				.addCategory(Intent.CATEGORY_DEFAULT);
		// Set status
		broadcastIntent
				.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
}
