/*
 * Runs playlist jobs one at a time on a background worker. LOAD reads a saved playlist and checks
 * its age, EXPAND adds tracks from string-array resources to the current playlist, and SAVE writes
 * the current playlist to a file. Each result is sent as a broadcast whose action carries this
 * class's prefix. Each status is kept in a field and also committed to private preferences, so
 * other components can poll it through the static checks. The static current playlist links the
 * jobs, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist. A CANCEL intent is caught
 * in onStartCommand and flags the running loader or expander.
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
 * IntentService hands each intent to onHandleIntent on one worker thread in arrival order, so jobs
 * run one after another. onStartCommand and onDestroy run on the main thread, which is why the
 * fields they share with the worker are volatile.
 */
public class Radio102551_PlaylistManager extends IntentService {

	// The current playlist is shared; the loader handles loading/saving and the expander builds expanded playlists.

	private static Playlist currentPlaylist;
	/**
	 * A new store is made for every load and every save. onStartCommand and onDestroy mark
	 * whichever one is current as cancelled.
	 */
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent. LOAD checks it after loading finishes, and EXPAND checks it before
	 * building.
	 */
	private volatile boolean cancelRequested;
	/**
	 * In-memory copy of the last status passed to setStatus. broadcastError reads it, so every
	 * caller sets the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio102551_PlaylistManager() {
		super("Radio102551_PlaylistManager");
	}

	/**
	 * Static, so other classes can read the playlist from the last successful LOAD or EXPAND
	 * without binding to the service. It is null until one succeeds or setCurrentPlaylist is
	 * called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Puts the current status name in STATUS. FILENAME and PLAYLIST_ID are added only when
	 * non-null, so receivers must treat them as optional.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.ERROR");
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
	 * Returns a playlist only when the store loaded it without being cancelled or failing and it
	 * passes the age check. Otherwise it returns null and leaves the reason in the status: a
	 * missing file maps to NOT_FOUND and other I/O errors to ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist p = null;
		loader = new PlaylistStore();
		if (loader != null) {
			try {
				// Taken before loading starts, so the age is measured from when loading began.
				final long ts = System.currentTimeMillis();
				loader.load(Radio102551_PlaylistManager.this, filename);
				// If the store is cancelled, status stays LOADING and null is returned; if it
				// failed, status becomes ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = ts - loader.timestamp;
					// A maxAge of zero or less turns off the age check. With the one-day default
					// of 86,400,000 ms, a file stamped 90,000,000 ms before ts is STALE and one
					// stamped 3,600,000 ms before is FRESH. A timestamp later than ts gives a
					// negative age and is also STALE.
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
	 * Reads the status that setStatus persisted, so it answers even when the service is not
	 * running. It gives UNKNOWN if no status was ever stored. setStatus stores status.name(),
	 * which valueOf maps back to the constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Lets a caller supply the source playlist for EXPAND or SAVE without running a LOAD first.
	 */
	static void setCurrentPlaylist(final Playlist p) {
		Radio102551_PlaylistManager.currentPlaylist = p;

	}

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an ERROR broadcast
	 * before any store is made. On success the status becomes SAVED and PLAYLIST_SAVED carries the
	 * filename; an I/O error gives ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist p, final String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The save store goes into loader, where onDestroy can see it. onDestroy leaves it
			// alone while the status is SAVING.
			loader = new PlaylistStore(p);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit writes synchronously, so a getStatus call made after this returns already sees the
	 * new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager", MODE_PRIVATE);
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
	 * Also true while the status is EXPANDING.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}

	/**
	 * True for SAVING or EXPANDING; LOADING gives false.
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
		// A loader is marked cancelled only when it is pending or running and the status is not
		// SAVING, so a save in progress is not flagged.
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
		// Dispatches on the action. An unknown action or CANCEL does nothing here, because a
		// CANCEL has already taken effect in onStartCommand.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// 24*60*60*1000 gives 86,400,000, which fits in an int before it is widened to
				// long.
				final long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", (24 * 60 * 60 * 1000)); // Default is 1 day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist p = loadPlaylist(filename, maxAge);
					// Tested before the null check, so a cancel that lands after the load finished
					// still wins. The loaded playlist is then dropped and CANCELLED_LOADING is
					// sent.
					if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p == null) {
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING.
						resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(resultIntent);
					} else {
						if (p != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist changes only on a successful load, so a failed
							// or stale load keeps the previous one.
							currentPlaylist = p;
							resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(resultIntent);
						}
					}
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Stays null when there is no source playlist, so that ERROR broadcast carries no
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
					// Each extra is the id of a string-array resource, and is 0 when the extra is
					// absent.
					final int filesExtra = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesExtra = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsExtra = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesExtra = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// An empty filename forces saveAfter to false. A null filename still reads the
					// flag, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = "".equals(filename) ? false : intent.getBooleanExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A cancel that arrived before building returns at once, without creating an
					// expander.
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
								// The new playlist keeps the source id and name, starts from the
								// source tracks, and then gets the four resource arrays added to
								// it.
								expandedPlaylist = expander.setTracks(sourcePlaylist.getTracks()).addTracks(streams, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during the build is seen through the expander and takes priority
					// over a null result.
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
							resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful expansion replaces the static playlist.
							currentPlaylist = expandedPlaylist;
							resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(resultIntent);
						}
						// The save runs after the EXPANDED broadcast, so receivers get that
						// broadcast before any save result.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE uses whichever playlist is current when this intent is handled. That can be
				// the result of a LOAD or EXPAND queued ahead of it.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * Runs on the main thread while the worker may be busy, so flags set here reach a job in
	 * progress. stopSelf ends the service. The intent is still passed on, and onHandleIntent
	 * ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Cancellation is handled here, before the intent reaches the worker queue
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.action.CANCEL".equals(action)) {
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
