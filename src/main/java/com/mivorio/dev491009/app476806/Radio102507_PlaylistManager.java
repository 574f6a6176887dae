/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action and reporting each outcome as a broadcast. Each step records
 * a PlaylistStatus both in the status field and under the STATUS key of a private preferences
 * file, so the static readStatus helpers can answer from any context without an instance. A
 * successful load or expand replaces the static currentPlaylist, which a later EXPAND uses as its
 * source and a later SAVE writes out, so those actions need a prior load or setCurrentPlaylist
 * call. CANCEL is handled in onStartCommand on the main thread by raising the cancelled flag and
 * marking the active store and expander, which the worker then reports as a cancelled status.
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

public class Radio102507_PlaylistManager extends IntentService {

	/**
	 * Replaced on every load and save, and read from the main thread by onStartCommand and
	 * onDestroy, which is why it is volatile.
	 */
	private volatile PlaylistStore playlistFileStore;
	/**
	 * Kept after an EXPAND request so that a cancel or destroy on the main thread can stop the
	 * expander.
	 */
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Set by a CANCEL in onStartCommand and never cleared in this class, so each later LOAD or
	 * EXPAND handled by this instance ends with a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives a single service instance and is shared with other code in
	 * the package through the accessors below.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast send its
	 * name, and onDestroy checks it to avoid cancelling a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio102507_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio102507_PlaylistManager");
	}

	/*
	 * Returns the playlist that was last loaded or expanded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets other code provide the source for EXPAND and SAVE without loading a file first.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Reads the value last committed by setStatus from the same preferences file; when there are
	 * no preferences or no STATUS key, the result stays UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager",
				Context.MODE_PRIVATE);
		PlaylistStatus value = null;
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				value = PlaylistStatus
						.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN
								.name()));
				if (value != null) {
					status = value;
				}
			}
		}
		return status;
	}

	/**
	 * These checks read the persisted status rather than the field, so an activity or any other
	 * ContextWrapper can query progress without holding the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// loads the playlist file; a file older than maxAgeMillisecs is reported as stale
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playList = null;
		// A new store is created for every load, so a cancel from onStartCommand marks this load's
		// store and not an older one.
		playlistFileStore = new PlaylistStore();
		if (playlistFileStore != null) {
			try {
				// The clock is read before the file is loaded, so the age is measured from when
				// the request started.
				long now = System.currentTimeMillis();
				playlistFileStore.load(this, fileName);
				// A cancelled store returns null and leaves the status unchanged; a failed one sets
				// ERROR_LOADING.
				if (!playlistFileStore.isCancelled() && !playlistFileStore.isFailed()) {
					// Example: with the default max age of 86400000 ms, a file stamped 90000000 ms
					// before now is STALE and no playlist is returned; a timestamp later than now
					// gives a negative age, which is also STALE.
					long ageMillisecs = now - playlistFileStore.timestamp;
					// A max age of zero or less switches the check off, so any file that loads
					// without error is FRESH.
					boolean staleCheckEnabled = (maxAgeMillisecs > 0 ? true : false);
					if (staleCheckEnabled && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only a file that passes the age check produces a playlist; every other
						// path returns null.
						playList = playlistFileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before IOException, of which it is a subclass,
				// so a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playList;
	}

	private void savePlaylist(Playlist playList, String fileName) {
		// A null playlist or a null or empty file name skips the write and falls through to
		// ERROR_SAVING with an error broadcast.
		if (playList != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// The store now holds the playlist being written; onDestroy leaves it unmarked while
			// the status is SAVING.
			playlistFileStore = new PlaylistStore(playList);
			if (playlistFileStore == null) {
				return;
			}
			try {
				playlistFileStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(broadcast);
				// Returning here keeps a successful save away from the error handling below.
				return;
			} catch (IOException e) {
				// After printing, control falls out of the block to the ERROR_SAVING status and
				// broadcast.
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit() writes synchronously, so a readStatus call made right after this method returns
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra holds the current status name, which tells receivers which step failed; the
	 * file name and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcast);
	}

	@Override
	public void onDestroy() {
		// A pending or running store is marked cancelled unless the status is SAVING, so a save in
		// progress is not marked.
		if (status != PlaylistStatus.SAVING && playlistFileStore != null) {
			if (playlistFileStore.isPending() || playlistFileStore.isRunning()) {
				playlistFileStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled only while pending or running; a finished one is left as it
		// is.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// background thread
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist;
			if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before the extras are read, so isLoadingOrExpanding reports
				// true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// With no MAX_AGE_MILLISECS extra the limit is 86400000 ms, which is 24 hours.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000);
				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// Any of the three cancellation marks overrides the load result, so a playlist
					// read just before a cancel is discarded and currentPlaylist keeps its old
					// value.
					if (cancelled || (playlistFileStore != null && playlistFileStore.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast goes out, so
								// receivers that call getCurrentPlaylist get the new playlist.
								currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(broadcast);
							}
						} else {
							// A null result carries the status loadPlaylist left behind, such as
							// STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing
							// loaded.
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcast);
						}
					}
				} else {
					// A null or empty file name never reaches the store and is reported as
					// ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND works on the playlist from the last load, expand or setCurrentPlaylist;
				// with none, it reports ERROR_EXPANDING with neither a file name nor an id.
				Playlist sourcePlaylist = getCurrentPlaylist();
				if (sourcePlaylist != null) {
					String srcPlaylistId = sourcePlaylist.getId();

					// Each resource id is 0 when its extra is missing.
					int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// Only an empty file name rules out saving here; savePlaylist then checks for
					// null as well and reports ERROR_SAVING in that case.
					if (!"".equals(fileName)) {
						saveAfterExpanding = intent.getBooleanExtra(
								"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					playlist = null;
					// A cancel that arrived before this point ends the request before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new expander keeps the source's id and name, starts from the
							// source's tracks and appends entries read from the four string-array
							// resources.
							playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = playlistExpander.setTracks(sourcePlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during the build takes precedence over a built playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcPlaylistId);
					} else if (playlist != null) {
						// On success the expanded playlist becomes currentPlaylist, and its id is
						// broadcast before any save is attempted.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							// The save moves the status on from EXPANDED to SAVING and then to
							// SAVED or ERROR_SAVING, and sends its own broadcast.
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, srcPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE writes whatever currentPlaylist holds; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.CANCEL".equals(action)) {
				// do nothing here, because the actual cancelling is executed in
				// the onStartCommand method
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued for the worker, so a
		// CANCEL takes effect while earlier requests are still running.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.CANCEL".equals(action)) {
				// cancel runs immediately rather than waiting in the intent queue
				cancelled = true;
				if (playlistFileStore != null) {
					playlistFileStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf asks the service to stop, and onDestroy then marks any store or
				// expander that is still pending or running.
				stopSelf();
			}
		}
		// The superclass queues every intent, CANCEL included, for onHandleIntent, which ignores
		// that action.
		return super.onStartCommand(intent, flags, startId);
	}
}
