/*
 * Runs playlist jobs one at a time on the IntentService worker thread: reading a playlist file
 * under an age limit, expanding the current playlist with tracks from string-array resources, and
 * writing it back to a file. Every step records a PlaylistStatus in a field and in its own private
 * preferences file, which the static readers consult so other components can poll progress, and
 * each result goes out as a broadcast. Successful load or expand replaces the static current
 * playlist that expand and save read, so one of them or setCurrentPlaylist must run first. CANCEL
 * is intercepted on the main thread in onStartCommand.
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

public class Radio102518_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance; EXPAND and SAVE read it, and a successful
	 * LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel the running task.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore fileStore;

	/**
	 * Once a CANCEL intent sets this, it remains true for this instance. LOAD checks it after
	 * loading and EXPAND checks it before reading resources.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last status given to setStatus, used for broadcast STATUS extras and
	 * for the save check in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio102518_PlaylistManager() {
		super("Radio102518_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio102518_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Reads the value setStatus persisted, so callers need no service instance. It yields UNKNOWN
	 * when nothing is stored, and a stored string that is not a constant name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * True only while an EXPAND job is running.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts, so this is true during an expand as well as a load.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving, because an expand may end in a save when
	 * SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An interrupted load is cancelled, a save in progress is left alone
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) fileStore.state = TaskState.CANCELLED;
		// The expander is cancelled regardless of status, unlike the store above.
		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	/**
	 * Dispatches on the action string, with one intent handled at a time on the worker thread. A
	 * null intent or an unrecognised action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String actionName = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.action.LOAD".equals(actionName)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms equals 24 × 60 × 60 × 1000, one day.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A null filename still gets an error broadcast, but without a FILENAME extra,
				// since broadcastError skips nulls.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING); broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// This is checked once loading returns, so a cancel arriving mid-load overrides
				// the status loadPlaylist set, and no LOADED or NOT_LOADED broadcast follows. An
				// expander left cancelled by an earlier EXPAND in this instance also leads here.
				if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING); broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.broadcast.PLAYLIST_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is stored before broadcasting, so receivers calling
						// getCurrentPlaylist see it. The status remains FRESH from loadPlaylist.
						currentPlaylist = playlist;
						i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				} else {
					Intent i = new Intent();
					i.setAction("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries whatever reason loadPlaylist left, for example STALE when the file's
					// timestamp exceeds the maximum age.
					i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
					i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.action.EXPAND".equals(actionName)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps the source fixed if setCurrentPlaylist is called during the
				// expand.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null);
					return;
				}
				String sourcePlaylistId = sourcePlaylist.getId();
						
				// Each id defaults to 0, which is never a valid resource id, so getStringArray
				// below throws Resources.NotFoundException unless all four are supplied.
				int filesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// An empty filename disables saving. A missing filename with the flag set still
				// reaches savePlaylist, which reports ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				Playlist playlist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, sourcePlaylist.getId());
					playlist = null;
					return;
				} else if (sourcePlaylist == null) {
					playlist = null;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						// The expander is assigned to the field before tracks are added, so a
						// CANCEL or onDestroy on the main thread can cancel it while addTracks and
						// build run.
						expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				
				// Cancellation takes precedence even when build produced a playlist, leaving the
				// current playlist unchanged.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, sourcePlaylistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(i);
					}
					// The save runs after the EXPANDED broadcast, so receivers see EXPANDED first
					// and then PLAYLIST_SAVED or ERROR. The status moves on through SAVING to
					// SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, sourcePlaylistId);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.action.SAVE".equals(actionName)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// A null current playlist or a missing filename ends as ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.action.CANCEL".equals(actionName)) {
				// Cancelling is handled in onStartCommand
				return;
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL acts immediately even while a
	 * long job occupies the worker. The CANCEL intent still goes to super and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the store neither failed nor was cancelled and the file is
	 * fresh; otherwise it returns null and the status records why. Example: maxAgeMillis 86400000
	 * with a timestamp 3 hours old gives age 10800000, which is within the limit, so FRESH. A
	 * value of 0 or less turns the age check off, and a timestamp after now counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. Success returns early after the SAVED
	 * broadcast, and every other path drops to the ERROR_SAVING broadcast at the end.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The field is replaced so a CANCEL can mark this store, while onDestroy leaves it
			// alone because the status is SAVING.
			fileStore = new PlaylistStore(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(filename, null);
	}


	/**
	 * The field is updated first, then commit() writes synchronously on the calling thread, so a
	 * readStatus call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the field, so callers must set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev491009.app476806.Radio102518.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) i.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);
	}
}
