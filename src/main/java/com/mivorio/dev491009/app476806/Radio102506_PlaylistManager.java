/*
 * Performs playlist load, expand and save requests in order on an IntentService worker thread,
 * announcing each result with a broadcast and keeping the latest PlaylistStatus in a field and in
 * private SharedPreferences. A load accepts a PlaylistStore only if its timestamp is within the
 * allowed age, an expand rebuilds the current playlist's tracks from string-array resources with a
 * PlaylistExpander, and a save writes a playlist through a fresh PlaylistStore. The static
 * currentPlaylist carries data between these requests. Cancellation is applied in onStartCommand
 * on the main thread, ahead of the queue.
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

public class Radio102506_PlaylistManager extends IntentService {

	private static final String SHARED_PREFS_NAME = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	public static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String BC_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BC_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BC_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BC_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BC_ERROR = "com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Static, so it outlives any one service instance; onHandleIntent sets it after a successful
	 * load or expand and reads it as the source for an expand and the input for a save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the main thread reads and changes these in onStartCommand and onDestroy
	 * while the worker thread assigns them.
	 */
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore storage;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String key, long maxAgeMillis) {
		Playlist playlist = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taking the time before storage.load keeps the load's own duration out of the
				// computed age.
				long now = System.currentTimeMillis();
				storage.load(this, key);
				// If the store was cancelled without throwing, the status stays LOADING and null is
				// returned; if it failed, the status becomes ERROR_LOADING.
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = now - storage.timestamp;
					// A limit of zero or less skips the age check. With a limit of 86400000 ms, a
					// store written 1000 ms ago gives age 1000, so it is FRESH and its playlist is
					// returned; one written 100000000 ms ago is STALE and null is returned; a
					// future timestamp gives a negative age and is STALE.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.isFailed()) {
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

	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(STATUS_KEY)) {
				// UNKNOWN stays when no status was ever written; Enum.valueOf throws
				// IllegalArgumentException for text that matches no constant.
				status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio102506_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. Otherwise, or when save throws
	 * IOException, the status becomes ERROR_SAVING and BC_ERROR is sent, carrying the filename
	 * only if it is not null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BC_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes the preference synchronously, so the static query methods see the new status
	 * as soon as this returns, even from another component.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(STATUS_KEY, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Takes the status from the field, so each caller sets the failure status first; the broadcast
	 * carries it as EXTRA_STATUS.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BC_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Both this and isLoadingOrExpanding count EXPANDING, so an expand reads as busy to either
	 * check.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Radio102506_PlaylistManager() {
		super("Radio102506_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The store is left alone while the status is SAVING, so a save in progress is not marked
	 * cancelled; a pending or running expander is cancelled whatever the status.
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

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age is one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
				// An absent or empty filename is rejected before any PlaylistStore exists.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked only after loadPlaylist returns, so a cancel replaces any status it
					// set with CANCELLED_LOADING; an expander left cancelled by an earlier expand
					// in this instance also triggers this branch.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BC_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so that a receiver calling
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcast = new Intent();
						broadcast.setAction(BC_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = null;
				Playlist source = currentPlaylist;
				if (source != null) {
					String playlistId = source.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Because "".equals(null) is false, a null filename still allows the save,
					// which savePlaylist then ends as ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// The flag is checked before any resource is read, so a cancel that arrived
					// earlier returns without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					} else if (source != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(source.getId(), source.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that reached the expander while it was building overrides the built
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BC_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, so listeners hear of the expansion
						// before the SAVED or BC_ERROR broadcast from savePlaylist, and the final
						// status is SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so BC_ERROR goes out
					// with neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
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
