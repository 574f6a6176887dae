/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A loaded or expanded playlist is kept in a static field
 * shared across the process, so an expand or save request needs an earlier load or a call to
 * setCurrentPlaylist. Every status change is also written to a private preferences file, which
 * lets other components poll progress through getStatus, isLoading, isExpanding and isBusy without
 * binding to the service. Cancel requests act in onStartCommand on the main thread while an
 * earlier request may still be running, so they can flag the active store or expander.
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

public class Radio102495_PlaylistManager extends IntentService
{
	/**
	 * Private preferences file that holds the latest status under the STATUS key. Its name
	 * includes this class's own segment, so each manager class keeps a separate status.
	 */
	private final static String PLAYLIST_MANAGER_PREFERENCES = "com.mivorio.dev491009.app476806.Radio102495.PlaylistManager";
	private final static String PLAYLIST_MANAGER_PREFERENCE_STATUS = "STATUS";

	/**
	 * These actions are dispatched in onHandleIntent, except CANCEL, which takes effect in
	 * onStartCommand.
	 */
	private final static String ACTION_LOAD_PLAYLIST_FIELD						= "com.mivorio.dev491009.app476806.Radio102495.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND_PLAYLIST_FIELD					= "com.mivorio.dev491009.app476806.Radio102495.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE_PLAYLIST_FIELD						= "com.mivorio.dev491009.app476806.Radio102495.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL_PLAYLIST_MANAGER_FIELD			= "com.mivorio.dev491009.app476806.Radio102495.PlaylistManager.action.CANCEL";

    /**
     * The ERROR action built from this prefix is sent by broadcastError for load, expand and save
     * failures and for cancellations alike.
     */
    private final static String ACTION_BROADCAST_PREFIX							= "com.mivorio.dev491009.app476806.Radio102495.PlaylistManager.broadcast";
	private final static String ACTION_BROADCAST_PLAYLIST_LOAD_ERROR_FIELD		= ACTION_BROADCAST_PREFIX + ".ERROR";
	private final static String ACTION_BROADCAST_PLAYLIST_NOT_LOADED_FIELD		= ACTION_BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	private final static String ACTION_BROADCAST_PLAYLIST_LOADED_FIELD			= ACTION_BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	private final static String ACTION_BROADCAST_PLAYLIST_EXPANDED_FIELD		= ACTION_BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	private final static String ACTION_BROADCAST_PLAYLIST_SAVED_FIELD			= ACTION_BROADCAST_PREFIX + ".PLAYLIST_SAVED";

	/**
	 * These extra keys carry no Radio102495 segment, so they are the same strings used by the
	 * other manager class.
	 */
	private final static String EXTRA_FILENAME_FIELD							= "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_PLAYLIST_ID_FIELD							= "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_STATUS_FIELD								= "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
	private final static String EXTRA_MAX_AGE_MILLISECS_FIELD					= "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_SAVE_AFTER_EXPANDING_FIELD				= "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Each extra holds the resource id of a string array read during expansion.
	 */
	private final static String EXTRA_FILES_RES_ID_FIELD						= "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID_FIELD						= "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID_FIELD					= "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID_FIELD					= "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Set by a successful load or expand and read by expand and save. Because it is static, it
	 * outlives any one service instance.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist () { return currentPlaylist; }
	static void setCurrentPlaylist (Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Once set by a cancel request, this flag is not cleared anywhere in this class. Later
	 * requests handled by the same instance therefore report cancellation.
	 */
	private volatile boolean cancelled = false;

	public Radio102495_PlaylistManager() {
		super("Radio102495_PlaylistManager");
	}

	/**
	 * Reads the persisted status rather than the instance field, so it works from any context even
	 * when no service instance exists. Returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus (ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences playlistManagerPrefs = context
						.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (playlistManagerPrefs != null && playlistManagerPrefs.contains(PLAYLIST_MANAGER_PREFERENCE_STATUS)) {
			playlistStatus = PlaylistStatus.valueOf(playlistManagerPrefs.getString(PLAYLIST_MANAGER_PREFERENCE_STATUS,
																					PlaylistStatus.UNKNOWN.name()));
		}

		return playlistStatus;
	}

	/**
	 * Updates both the in-memory status used in broadcasts and the persisted copy. commit writes
	 * synchronously, so the stored value is current when this returns.
	 */
	private void setStatus (PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences playlistManagerPrefs = this
						.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (playlistManagerPrefs != null) {
			SharedPreferences.Editor editor = playlistManagerPrefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_PREFERENCE_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Counts EXPANDING as well as LOADING, so it stays true through an expand request.
	 */
	static boolean isLoading (ContextWrapper context) {
		PlaylistStatus playlistStatus = Radio102495_PlaylistManager.getStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding (ContextWrapper context) {
		PlaylistStatus playlistStatus = Radio102495_PlaylistManager.getStatus(context);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * True for SAVING or EXPANDING, but not for LOADING.
	 */
	static boolean isBusy (ContextWrapper context) {
		PlaylistStatus playlistStatus = Radio102495_PlaylistManager.getStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns the playlist only when it is fresh. Otherwise returns null and leaves status at
	 * STALE, NOT_FOUND or ERROR_LOADING, or unchanged if the store reports cancellation without
	 * throwing.
	 */
	private Playlist loadPlaylist (String filename, long maxPlaylistAge) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();

		if (playlistStore != null) {
			try {
				// The clock is read before the load starts, so the age is measured from the moment
				// the request began.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A load that is cancelled without failing leaves the status at LOADING.
				// onHandleIntent then sees the cancellation and sets CANCELLED_LOADING.
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					// Loading was cancelled or did not succeed
					if (playlistStore.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// A non-positive maximum age means any age is accepted
					long age = now - playlistStore.timestamp;
					// Example with the default limit of 86,400,000 ms: a file stamped 90,000,000
					// ms before now is STALE. A file stamped 1,000 ms in the future gives an age
					// of -1,000 and is also STALE.
					if (maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge)) {
						// The saved playlist is too old!
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Failed to load playlist - Playlist file does not exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Fairly desperate, but may as well catch any unexpected IO Exception
				e.printStackTrace();
				// Any other IO failure is reported like a failed store load.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Writes the playlist through a new PlaylistStore and broadcasts either SAVED or an error.
	 * Replacing playlistStore here means onDestroy finds the status at SAVING and leaves this
	 * store unmarked.
	 */
	private void savePlaylist (Playlist playlist, String filename) {
		// Fails before any write when there is no current playlist or no filename, for example
		// when a SAVE request arrives before any load.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// Set before the write begins, which is the status onDestroy checks before cancelling a
		// store.
		setStatus(PlaylistStatus.SAVING);

		playlistStore = new PlaylistStore(playlist);
		if (playlistStore == null) {
			return;
		}

		try {
			playlistStore.save(this, filename);

			// Playlist is saved - Broadcast 'playlist saved' message
			setStatus(PlaylistStatus.SAVED);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED_FIELD);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_FILENAME_FIELD, filename);
			sendBroadcast(broadcastIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

		return;
	}

	/**
	 * Every failure and cancellation uses this one action, and receivers tell the cases apart by
	 * the STATUS extra. That extra comes from the status field, so each caller must call setStatus
	 * first.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOAD_ERROR_FIELD);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS_FIELD, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME_FIELD, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID_FIELD, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}


	@Override
	public void onCreate () {
		super.onCreate();
	}

	@Override
	public void onDestroy () {
		// Skipped while SAVING, so a save in progress is not marked cancelled. Otherwise a pending
		// or running load is cancelled by setting its state field directly.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST_FIELD.equals(action)) {
				// Persisted first, so isLoading is true from the start of the request.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME_FIELD);
				// The default limit is 24 hours: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS_FIELD, 24 * 60 * 60 * 1000);

				if (filename == null || "".equals(filename)) {
					// Failed to load playlist - Missing or empty filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxPlaylistAge);
				// Checked after the load returns, so a cancel that arrives mid-load overrides
				// whatever status loadPlaylist set, even FRESH.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// An expander left from an earlier expand on this instance also turns a load into
				// CANCELLED_LOADING if that expander was cancelled.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					// Playlist is loaded - Broadcast 'playlist loaded' message
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED_FIELD);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Stored in the static field before the broadcast goes out, so receivers
						// can read it through getCurrentPlaylist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME_FIELD, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// Playlist failed to load
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED_FIELD);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
					// receivers can tell an old file from a missing one.
					broadcastIntent.putExtra(EXTRA_STATUS_FIELD, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME_FIELD, filename);
					sendBroadcast(broadcastIntent);
				}
			}

			else if (ACTION_EXPAND_PLAYLIST_FIELD.equals(action)) {
				// From here until a final status is set, both isLoading and isBusy return true.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist working = null;
				Playlist expanded = null;

				// Expands whatever the last load or expand left in the static field.
				working = currentPlaylist;
				
				if (working == null) {
					// Failed to expand playlist - No current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Captured now so the cancellation and failure broadcasts below can name the
				// playlist.
				String playlistId = working.getId();

				// Each id names a string array resource. A missing extra yields 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID_FIELD, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID_FIELD, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID_FIELD, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID_FIELD, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME_FIELD);

				boolean saveAfterExpanding = false;
				// A null filename also passes this test, so the flag can still be set.
				// savePlaylist then reports ERROR_SAVING for the missing name.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING_FIELD, false);
				}

				// A cancel that arrives before this point ends the request without building
				// anything.
				if (cancelled == true) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, working.getId());
					return;
				} else if (working != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Stored in the field before the build, so onStartCommand can cancel it
						// while the build runs.
						playlistExpander = new PlaylistExpander(working.getId(), working.getName());
						if (playlistExpander != null) {
							String[] devFiles = resources.getStringArray(filesResId);
							String[] trackTitles = resources.getStringArray(titlesResId);
							String[] trackDescriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypeNames = resources.getStringArray(trackTypesResId);

							// Starts from the current tracks and playlist mode, then adds the
							// tracks described by the four resource arrays. A null result from
							// build ends in ERROR_EXPANDING.
							expanded = playlistExpander.setTracks(working.getTracks()).setPlaylistMode(working.getPlaylistMode()).addTracks(devFiles, trackTitles, trackDescriptions, trackTypeNames).build();
						}
					}
				}
				
				// Checked before the null test, so a cancelled build is reported as
				// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Playlist is expanded - Broadcast 'playlist expanded' message
					if (expanded != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED_FIELD);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Replaces the static playlist, so later save requests write the expanded
						// version.
						currentPlaylist = expanded;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID_FIELD, expanded.getId());
						sendBroadcast(broadcastIntent);
					}

					// The save runs on the same worker thread after the EXPANDED broadcast. It
					// moves the status through SAVING to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expanded, filename);
					}
				} else {
					// Playlist failed to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}

			else if (ACTION_SAVE_PLAYLIST_FIELD.equals(action)) {
				// savePlaylist sets SAVING again after its checks, or sets ERROR_SAVING when there
				// is no current playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME_FIELD));
			}


			else if (ACTION_CANCEL_PLAYLIST_MANAGER_FIELD.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Runs on the main thread as each start request arrives, while onHandleIntent may still be
		// busy with an earlier request.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL_PLAYLIST_MANAGER_FIELD.equals(action)) {
				// Raises the flag that onHandleIntent checks and marks any active store or
				// expander as cancelled. stopSelf then asks the service to stop, which leads to
				// onDestroy.
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent is still passed on and queued. Its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
