/*
 * Runs playlist loading, expansion and saving as queued work on an IntentService worker thread,
 * and broadcasts each outcome. LOAD keeps a stored playlist only if its timestamp is within a
 * maximum age. EXPAND combines the current playlist with four string-array resources into a new
 * one, and SAVE writes the current playlist to a file. LOAD and EXPAND store their result in a
 * static field that EXPAND and SAVE read, so those need a playlist beforehand. Every status is
 * kept in a field and in private SharedPreferences read by the static queries, while CANCEL acts
 * immediately on the main thread, hence the volatile fields.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102555_PlaylistManager extends IntentService {

	/**
	 * Replaced by each loadPlaylist and savePlaylist call. onStartCommand and onDestroy read it
	 * from the main thread to cancel an in-flight load.
	 */
	private volatile PlaylistStore store;
	/**
	 * A new one is made per EXPAND and left in the field, so the main thread can cancel it while
	 * tracks are being added.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Becomes true on a CANCEL intent and stays true for this instance. LOAD and EXPAND test it to
	 * finish with a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * Most recent value passed to setStatus. Error and PLAYLIST_NOT_LOADED broadcasts carry its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * One copy for the whole process, holding the last loaded or expanded playlist. EXPAND and
	 * SAVE take their input from it.
	 */
	private static Playlist playlist;

	static Playlist getPlaylist() {
		return playlist;
	}

	static void setPlaylist(final Playlist playlist) {
		Radio102555_PlaylistManager.playlist = playlist;
	}

	/**
	 * Reads the value setStatus wrote, so any component can query without the service running.
	 * Nothing stored gives UNKNOWN; an unknown stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager", ContextWrapper.MODE_PRIVATE);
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

	public Radio102555_PlaylistManager() {
		super("Radio102555_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is not marked cancelled, so its write can complete. Any other pending or
		// running store is cancelled.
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
			// Handled on the main thread before queuing, so a CANCEL takes effect while the worker
			// is still busy with earlier intents.
			if("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.CANCEL".equals(action)) {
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
		// The CANCEL intent is queued as well and later lands in the empty CANCEL branch below.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// 86,400,000 ms is 24 hours. Zero or a negative value disables the age check in
				// loadPlaylist.
				long maxAge = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist newPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation wins over a result, so a cancel after the read still yields
					// CANCELLED_LOADING and no playlist is published.
					if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(newPlaylist != null) {
						if(newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before sendBroadcast so a receiver calling getPlaylist
							// sees it. Status remains FRESH as loadPlaylist left it.
							setPlaylist(newPlaylist);
							broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Status is STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			}
			else if("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist = getPlaylist();
				if(sourcePlaylist != null) {
					Playlist newPlaylist = null;
					Resources r = null;
					String sourcePlaylistId = sourcePlaylist.getId();
					// Each ID defaults to 0, which names no resource, so getStringArray succeeds
					// only if the caller supplies all four.
					int filesArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// Requires the SAVE_AFTER_EXPANDING flag and a filename that is not the empty
					// string. savePlaylist checks null and empty again.
					boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Tested first so a CANCEL that arrived while this intent was queued skips the
					// build entirely.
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

					// Detects a cancel that came during addTracks or build. Any playlist built is
					// dropped.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
					else if(newPlaylist != null) {
						// EXPANDED and its broadcast come before the optional save, so
						// PLAYLIST_EXPANDED goes out even if saving later ends in ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if(newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
			else if("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistToSave = getPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, filename);
			}
			else if("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Gives a playlist only on the FRESH path. Stale, missing or failed files give null with their
	 * status, and a cancelled store leaves LOADING for the caller to turn into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist loadedPlaylist = null;
		store = new PlaylistStore();
		if(store != null) {
			try {
				// Captured before load, so age runs from the start of loading. Example: a
				// timestamp 7,200,000 ms before now with maxAge 86,400,000 gives age 7,200,000, in
				// range, so FRESH.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if(!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// A negative age from a future timestamp fails the range test and becomes
					// STALE, unless maxAge is 0 or less.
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
	 * Success alone gives SAVED and PLAYLIST_SAVED. A null playlist, a null or empty filename, or
	 * an IOException all reach ERROR_SAVING and an error broadcast.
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
				broadcast.setAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit blocks until written, so getStatus in another component reads the new value before
	 * any broadcast sent afterwards.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * STATUS is read from the field at send time, so callers set the status first. Filename and
	 * playlist ID are added only when present.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev491009.app476806.Radio102555.PlaylistManager.broadcast.ERROR");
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
