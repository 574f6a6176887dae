/*
 * Handles playlist loading, expansion and saving as background requests, one at a time, picked by
 * the intent action, and announces each result by broadcast. The playlist that results from a load
 * or expansion lives in a static field read through getCurrentPlaylist, and EXPAND works on what
 * that field holds, so a LOAD normally precedes it. Every step stores its status in a volatile
 * field and in private shared preferences, which the static helpers query from any context. CANCEL
 * is intercepted in onStartCommand before queuing, and it marks the work in progress so later
 * checks report cancellation.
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

public class Radio102525_PlaylistManager extends IntentService {
	/**
	 * The simple class name is used as the name of the IntentService worker thread.
	 */
	public Radio102525_PlaylistManager() {
		super(Radio102525_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Static, so it survives each service instance and is visible to callers in the package; this
	 * class sets it only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;

	/**
	 * A new store is created for each load and save; volatile lets the main-thread callbacks flag
	 * it cancelled while the worker thread is using it.
	 */
	private volatile PlaylistStore fileStore;

	private volatile PlaylistExpander expander;

	/**
	 * Once set by CANCEL, it stays set for this instance, so later LOAD and EXPAND handling
	 * reports cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the value from the latest setStatus call; broadcastError sends it, so each caller
	 * updates the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Store work in progress is spared while saving; otherwise a pending or running store is
		// flagged cancelled through its state field.
		if (status != PlaylistStatus.SAVING) {

			if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled regardless of the status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// The default of 24 × 60 × 60 × 1000 gives 86,400,000 ms, within int range before
				// it is widened to long.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // default to
																																		// 1-day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Testing cancellation first means an interrupted load is reported as
				// CANCELLED_LOADING by the error broadcast, not as PLAYLIST_NOT_LOADED.
				if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

				} else if (playlist == null) {
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(notLoadedIntent);

				} else if (playlist != null) {
					final Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before broadcasting so that receivers calling getCurrentPlaylist get
					// the loaded playlist.
					setCurrentPlaylist(playlist);
					loadedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(loadedIntent);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion needs a playlist held from an earlier load or expansion; without one
				// it ends in ERROR_EXPANDING with no id.
				final Playlist playlistShell = getCurrentPlaylist();

				Playlist playlist = null;

				final String playlistId;

				if (playlistShell != null) {
					playlistId = playlistShell.getId();

					// A missing extra leaves the resource id at 0.
					final int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// True only when the flag is set and the filename is not empty; a null
					// filename passes, but savePlaylist refuses it and ends in ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel flagged before expansion begins ends the request before any
					// resources are read.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistShell.getId());
						return;

					} else if (playlistShell != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander takes the shell's id and name; addTracks gets files,
							// titles, descriptions and types in that order, and build() returns
							// the expanded playlist.
							expander = new PlaylistExpander(playlistShell.getId(), playlistShell.getName());
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descs = res.getStringArray(descsResId);
								final String[] types = res.getStringArray(typesResId);
								playlist = expander.addTracks(files, titles, descs, types).build();
							}
						}
					}
					// A cancel arriving mid-expansion takes priority over any built playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							expandedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

							sendBroadcast(expandedIntent);
						}

						// The save follows the EXPANDED broadcast, and its own SAVING, SAVED or
						// ERROR_SAVING status overwrites EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");

				// Saves the current playlist; if none is held, savePlaylist ends in ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			} else if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// onStartCommand runs on the main thread while onHandleIntent may be busy, so CANCEL
		// reaches work already running; the intent is still queued afterwards and onHandleIntent
		// ignores it.
		if (intent != null && "com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}

			// Stopping triggers onDestroy, which cancels the expander again and also the store
			// unless it is saving.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields the stored playlist only if loading neither failed nor was cancelled and the data is
	 * recent enough; all other paths return null, with any reason left in status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// Read before loading so that load time is not added to the age.
				final long now = System.currentTimeMillis();

				fileStore.load(this, filename);

				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					final long elapsedTime = now - fileStore.timestamp;
					// A limit of 0 or below skips the age test, and a future timestamp is treated
					// as stale. For example, a limit of 86,400,000 ms and a file 90,000,000 ms old
					// give STALE and null.
					if (maxAgeMilliseconds > 0 && (elapsedTime < 0 || elapsedTime > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						final Playlist playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						return playlist;
					}
				} else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Returns the status persisted by setStatus so other components can check progress without
	 * binding; UNKNOWN when nothing is stored.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			final String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Null or empty arguments, or an IOException while saving, fall through to ERROR_SAVING and an
	 * error broadcast that carries the filename when it is not null.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent i = new Intent();
				i.setAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);

				sendBroadcast(i);

				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// ----------------------- MISC HELPERS ----------------------

	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// commit() is synchronous, so a readStatus that follows sees this value.
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Used for every failure and cancellation; receivers tell them apart by the STATUS extra, and
	 * the filename and id extras appear only when not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent pmi = new Intent();
		pmi.setAction("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.ERROR");
		pmi.addCategory(Intent.CATEGORY_DEFAULT);

		pmi.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			pmi.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			pmi.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(pmi);
	}

	/**
	 * These read the persisted status, so they report the last value written, even after the
	 * service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

}
