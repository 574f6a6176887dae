/*
 * Manages playlists through a single worker thread. LOAD brings in a stored playlist if it is
 * fresh enough, EXPAND builds a larger playlist from the current one plus string-array resources,
 * and SAVE writes the current playlist out. Each job reports by broadcast under this class's own
 * action prefix. It also stores its status in this class's own preferences file, which the static
 * getters read. LOAD and EXPAND replace the static current playlist, and EXPAND and SAVE read it,
 * so one of those two, or setCurrentPlaylist, must come first. A CANCEL intent is handled on the
 * main thread and flags the active store or expander.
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
 * Each queued intent is processed by onHandleIntent on one worker thread, one at a time. The
 * lifecycle callbacks run on the main thread and share the volatile fields with that worker.
 */
public class Radio102552_PlaylistManager extends IntentService {

	// The current playlist is shared; the loader handles loading/saving and the expander builds expanded playlists.

	private static Playlist currentPlaylist;
	/**
	 * Replaced on each load and each save. The cancel paths mark the current one as CANCELLED.
	 */
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	/**
	 * Raised only by a CANCEL intent. LOAD reads it after loading, and EXPAND reads it before the
	 * expander is made.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Mirrors the value last given to setStatus. broadcastError copies it into STATUS, so status
	 * is always set before an error is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio102552_PlaylistManager() {
		super("Radio102552_PlaylistManager");
	}

	/**
	 * Gives other classes the result of the last successful LOAD or EXPAND without a binding. It
	 * is null until one succeeds or a playlist is set directly.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * STATUS always holds the current status name. FILENAME and PLAYLIST_ID appear only when the
	 * caller passed them.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Produces a playlist only if the store neither failed nor was cancelled and the file is
	 * within maxAge. Otherwise it yields null, with NOT_FOUND, STALE or ERROR_LOADING left in the
	 * status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist p = null;
		loader = new PlaylistStore();
		if (loader != null) {
			try {
				// Captured before the load, so age is counted from the start of loading.
				final long ts = System.currentTimeMillis();
				loader.load(Radio102552_PlaylistManager.this, filename);
				// On cancel, null is returned and status stays LOADING; on failure, ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = ts - loader.timestamp;
					// A non-positive maxAge accepts any age. With the default 86,400,000 ms, an
					// age of 7,200,000 ms gives FRESH and 100,000,000 ms gives STALE. A future
					// timestamp makes the age negative and also gives STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	/**
	 * Reads the persisted status, so it answers even while the service is stopped. It falls back
	 * to UNKNOWN when nothing was stored. setStatus stores status.name(), which valueOf turns back
	 * into the constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Lets a caller provide the source for EXPAND or SAVE directly.
	 */
	static void setCurrentPlaylist(final Playlist p) {
		Radio102552_PlaylistManager.currentPlaylist = p;

	}

	/**
	 * A missing playlist, or a null or empty filename, goes straight to ERROR_SAVING with an ERROR
	 * broadcast. A successful save sets SAVED and sends PLAYLIST_SAVED with the filename; an I/O
	 * error sets ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist p, final String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in loader so onDestroy can find it. onDestroy does not cancel it while the
			// status is SAVING.
			loader = new PlaylistStore(p);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit is synchronous, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("STATUS", status.name());
				prefsEdit.commit();
			}
		}
	}

	// Convenience methods for checking process status

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING ? true : false;
	}

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}

	/**
	 * True for SAVING or EXPANDING; LOADING does not count.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Only a pending or running store is flagged, and not while saving.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Chooses the job from the action. CANCEL and unknown actions leave no effect here, since
		// cancelling is done in onStartCommand.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// 24*60*60*1000 is 86,400,000, which is within int range before it becomes a long.
				final long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", (24 * 60 * 60 * 1000)); // Default is 1 day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist p = loadPlaylist(filename, maxAge);
					// Checked first, so a cancel seen after a completed load still discards the
					// playlist and reports CANCELLED_LOADING.
					if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p == null) {
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is one of STALE, NOT_FOUND or ERROR_LOADING.
						resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(resultIntent);
					} else {
						if (p != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set only after a successful load; failures keep the earlier
							// playlist.
							currentPlaylist = p;
							resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(resultIntent);
						}
					}
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a source playlist this stays null, so the ERROR broadcast then has no
				// PLAYLIST_ID.
				String playlistId = null;
				Playlist expandedPlaylist = null;
				// Expects a playlist to have already been loaded or set
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					playlistId = sourcePlaylist.getId();
					// These are string-array resource ids, defaulting to 0 when not given.
					final int filesExtra = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesExtra = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsExtra = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesExtra = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// An empty filename disables the save afterwards. A null one still reads the
					// flag, which leads to ERROR_SAVING in savePlaylist.
					final boolean saveAfter = "".equals(filename) ? false : intent.getBooleanExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Cancelled before building, so this returns without making an expander.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (expander != null) {
								final String[] streams = res.getStringArray(filesExtra);
								final String[] titles = res.getStringArray(titlesExtra);
								final String[] descriptions = res.getStringArray(descriptionsExtra);
								final String[] trackTypes = res.getStringArray(trackTypesExtra);
								// The result takes the source id and name and the source tracks,
								// then the four resource arrays are added.
								expandedPlaylist = expander.setTracks(sourcePlaylist.getTracks()).addTracks(streams, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during the build outranks a null result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist becomes the expanded one only on success.
							currentPlaylist = expandedPlaylist;
							resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(resultIntent);
						}
						// The save happens after the EXPANDED broadcast has gone out.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current when this intent is handled, which may come
				// from a job queued earlier.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * Runs on the main thread while the worker may be busy, so these flags reach a running job.
	 * After stopSelf the intent is still passed on, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Cancellation is handled here, before the intent reaches the worker queue
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102552.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (loader != null) {
					loader.state = TaskState.CANCELLED;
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
