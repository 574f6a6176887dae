/*
 * A queued background service that loads, expands and saves one playlist kept in a process-wide
 * static field, and cancels that work on request. LOAD reads a named file and keeps its playlist
 * only if it is younger than a maximum age. EXPAND appends tracks from four resource string arrays
 * to the current playlist and can then save it. SAVE writes the current playlist to a file. Each
 * step goes through setStatus, which persists the status in private preferences so other
 * components can poll it, and each outcome is announced by a broadcast.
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

public class Radio102544_PlaylistManager extends IntentService {

	/**
	 * In-memory copy of the last status given to setStatus; broadcastError copies it into the
	 * STATUS extra and onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	

	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared by this instance, so once
	 * set every later LOAD here ends in CANCELLED_LOADING and every later EXPAND stops before any
	 * work.
	 */
	private volatile boolean cancelRequested = false;

	/**
	 * The store of the current load or save; volatile because onStartCommand and onDestroy change
	 * its state from the main thread while the worker uses it.
	 */
	private volatile PlaylistStore storage;

	private volatile PlaylistExpander expander;

	/**
	 * Static, so it is shared by every instance and by callers of the accessors, and it outlives a
	 * destroyed service; EXPAND needs it non-null and SAVE writes it.
	 */
	private static Playlist currentPlaylist = null;

	public Radio102544_PlaylistManager() {
		super("Radio102544_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads and is fresh. Otherwise it returns null, with
	 * the reason left in the status (STALE, NOT_FOUND or ERROR_LOADING), or with LOADING unchanged
	 * if the store was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist thePlaylist = null;

		// A new store per load replaces the field, so a CANCEL reaches the store that is actually
		// in use.
		storage = new PlaylistStore();

		if (storage != null) {
			try {
				// Taken before the load, so the age is measured against the moment loading began.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled store that has not failed sets no status here, so the status stays
				// LOADING and null is returned.
				if (!storage.isCancelled() && !storage.isFailed()) {
					// a non-positive maxAge disables the staleness check
					if (maxAge > 0 && (now - storage.timestamp < 0 || now - storage.timestamp > maxAge)) {
						// Example: with maxAge 86400000 a file stamped 90000000 ms ago is stale,
						// and so is one stamped in the future, since its age is negative.
						setStatus(PlaylistStatus.STALE);
					} else {
						thePlaylist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e1) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return thePlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored; the preferences name and the "STATUS"
	 * key must match those used by setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING. A successful
	 * save broadcasts PLAYLIST_SAVED and returns before the error path. An IOException falls
	 * through to it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStore(playlist);

			if (storage == null) {
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent notificationIntent = new Intent();
				notificationIntent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_SAVED");
				notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(notificationIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Status must be set before broadcastError, because the broadcast copies the status field.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so the new status is on disk before the caller goes on to
	 * broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Callers set the status first, because the STATUS extra is read from the field. Filename and
	 * id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent notificationIntent = new Intent();
		notificationIntent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.ERROR");
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(notificationIntent);
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * SAVING does not count here, and LOADING does not count in the check below.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A store is left running while the status is SAVING so a save is not cut off. Otherwise any
	 * pending or running store or expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService delivers intents one at a time on a worker thread, so LOAD, EXPAND and SAVE
	 * never overlap within an instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day; a zero or negative value accepts a file of any
				// age.
				final long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist thePlaylist;
				if (filename != null && !("".equals(filename))) {
					thePlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after the load and overrides whatever status
					// loadPlaylist set, including FRESH.
					if (cancelRequested 
							|| ((storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (thePlaylist != null) {
							if (thePlaylist != null) {
								final Intent notificationIntent = new Intent();
								notificationIntent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_LOADED");
								notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// The shared playlist is replaced only after a fresh, uncancelled
								// load.
								currentPlaylist = thePlaylist;
								notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(notificationIntent);
							}
						} else {
							final Intent notificationIntent = new Intent();
							notificationIntent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
							notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notificationIntent);
						}
					}
				} else {
					// Reached for a missing or empty filename, before any store is made.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A local snapshot, so a later setCurrentPlaylist call cannot change the playlist
				// being expanded.
				final Playlist thePlaylist = currentPlaylist;
				if (thePlaylist != null) {
					Playlist updatedPlaylist = null;

					String playlistId = thePlaylist.getId();

					// Each resource ID defaults to 0 when its extra is missing, and all four are
					// passed to getStringArray below.
					final int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null filename passes this check, and
					// savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thePlaylist.getId());
						return;
					} else if (thePlaylist != null ) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(thePlaylist.getId(), thePlaylist.getName());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander starts from the current playlist's id and name,
								// appends the four parallel arrays, and build yields a new
								// playlist.
								updatedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancelled expander wins even if a playlist was built, so the shared
					// playlist is then left unchanged.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if  (updatedPlaylist != null) {

						// EXPANDED is set before any save, so a following save moves the status on
						// to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						if (updatedPlaylist != null) {
							final Intent notificationIntent = new Intent();
							notificationIntent.setAction("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = updatedPlaylist;
							notificationIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", updatedPlaylist.getId());
							sendBroadcast(notificationIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(updatedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set again inside savePlaylist. With no current playlist the save ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL acts while an
	 * earlier intent is still in onHandleIntent. The store is marked cancelled directly, the
	 * expander is told to stop, and stopSelf is called. super still queues the CANCEL intent,
	 * whose branch in onHandleIntent does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
