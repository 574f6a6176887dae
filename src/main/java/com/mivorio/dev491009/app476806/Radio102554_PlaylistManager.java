/*
 * Runs playlist loading, expansion and saving as queued work on an IntentService worker thread,
 * and reports each outcome by broadcast. LOAD accepts a stored playlist only within a maximum age.
 * EXPAND builds a new playlist from the current one plus four string-array resources, and SAVE
 * writes the current playlist to a file. LOAD and EXPAND put their result in a static field that
 * EXPAND and SAVE read, so those two need a playlist first. Each status goes into a field and into
 * private SharedPreferences for the static queries, and CANCEL acts at once on the main thread,
 * hence the volatile fields.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102554_PlaylistManager extends IntentService {

	/**
	 * Replaced by each loadPlaylist and savePlaylist call. onStartCommand and onDestroy read it
	 * from the main thread to mark an in-flight load as cancelled.
	 */
	private volatile PlaylistStore store;
	/**
	 * Created for each EXPAND and kept afterwards, so a CANCEL on the main thread can reach it
	 * while addTracks runs.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Set by a CANCEL intent and never reset within this instance. LOAD and EXPAND check it to end
	 * with a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest value given to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast attach
	 * its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Shared by every instance in the process. It holds the last loaded or expanded playlist and
	 * is the input to EXPAND and SAVE.
	 */
	private static Playlist playlist;

	static Playlist getPlaylist() {
		return playlist;
	}

	static void setPlaylist(final Playlist playlist) {
		Radio102554_PlaylistManager.playlist = playlist;
	}

	/**
	 * Reads what setStatus persisted, so it works from any component without a running service.
	 * Returns UNKNOWN when nothing is stored; a stored name matching no PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
	}

	public Radio102554_PlaylistManager() {
		super("Radio102554_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// During a save the store is not marked cancelled, so the file write can finish. Any other
		// pending or running store is marked cancelled.
		if(status != PlaylistStatus.SAVING) {
			if(store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if(intent != null) {
			String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so CANCEL takes effect
			// even while onHandleIntent is busy with earlier work.
			if("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(store != null) {
					store.state = TaskState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here and later reaches the empty CANCEL branch below.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// The default of 86,400,000 ms is 24 hours. A value of 0 or less turns the age
				// check off in loadPlaylist.
				long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist newPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is tested before the result, so a cancel arriving after the
					// file was read still ends as CANCELLED_LOADING and the playlist is never
					// published.
					if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(newPlaylist != null) {
						if(newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sendBroadcast so a receiver calling getPlaylist gets the
							// new playlist. Status stays FRESH from loadPlaylist.
							setPlaylist(newPlaylist);
							broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			}
			else if("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist = getPlaylist();
				if(sourcePlaylist != null) {
					Playlist newPlaylist = null;
					Resources r = null;
					String sourcePlaylistId = sourcePlaylist.getId();
					// All four IDs default to 0, which names no resource, so the caller must pass
					// every one for getStringArray to succeed.
					int filesArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// Needs the SAVE_AFTER_EXPANDING flag and a filename other than the empty
					// string. savePlaylist repeats its own null and empty checks.
					boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Tested before resources are read, so a CANCEL that came while this intent
					// waited in the queue skips the build.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					}
					else if((r = getResources()) != null && (expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName())) != null) {
						String[] files = r.getStringArray(filesArrayId);
						String[] titles = r.getStringArray(titlesArrayId);
						String[] descriptions = r.getStringArray(descriptionsArrayId);
						String[] trackTypes = r.getStringArray(trackTypesArrayId);
						newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}

					// Catches a cancel that arrived during addTracks or build. Any playlist built
					// is not published.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
					else if(newPlaylist != null) {
						// Order is EXPANDED, broadcast, then optionally SAVING and SAVED or
						// ERROR_SAVING, so PLAYLIST_EXPANDED is sent even if the save fails.
						setStatus(PlaylistStatus.EXPANDED);
						if(newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(newPlaylist);
							broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(broadcast);
						}
						if(save) {
							savePlaylist(newPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistToSave = getPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, filename);
			}
			else if("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when it sets FRESH. STALE, NOT_FOUND and ERROR_LOADING give null,
	 * and a cancelled store leaves LOADING and gives null for the caller to report.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist loadedPlaylist = null;
		store = new PlaylistStore();
		if(store != null) {
			try {
				// The time is taken before load, so age counts from the start of loading. Example:
				// a timestamp 3,600,000 ms earlier with maxAge 86,400,000 gives age 3,600,000,
				// within range, so FRESH.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if(!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// A negative age, from a timestamp later than now, is STALE unless maxAge
					// turns the check off.
					if(maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						loadedPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Only a completed write gives SAVED and PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String filename) {
		if(playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlistToSave);
			if(store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				return;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously on the calling thread, so getStatus elsewhere sees the value
	 * before any broadcast that follows.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * STATUS comes from the current field, so callers set the status first. Filename and playlist
	 * ID are attached only when not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

}
