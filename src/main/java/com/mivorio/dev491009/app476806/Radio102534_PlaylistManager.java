/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and keeps the resulting playlist in a static field that EXPAND and SAVE read through
 * getCurrentPlaylist. Each step reports its progress through setStatus, which updates the volatile
 * status field and commits the same enum name to a private preferences file, so the static
 * isLoadingOrExpanding-style checks can read it from any context. Results go out as broadcasts:
 * loaded, not loaded, expanded, saved, or an error broadcast that carries the current status. A
 * CANCEL intent is caught in onStartCommand on the calling thread. It sets the cancelled flag and
 * marks the active store or expander cancelled, and the worker checks these after each load or
 * expand step.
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

public class Radio102534_PlaylistManager extends IntentService
{
	/**
	 * Expander for the EXPAND request in progress; volatile because onStartCommand and onDestroy
	 * cancel it from the main thread while onHandleIntent builds on the worker thread.
	 */
	private volatile PlaylistExpander	expander;
	/**
	 * Store for the latest load or save; each request replaces it, so cancellation only reaches
	 * the one currently in use.
	 */
	private volatile PlaylistStore		fileStore;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so it holds for the rest of
	 * this service instance's life.
	 */
	private volatile boolean			cancelled;
	/**
	 * Last value passed to setStatus; starts UNKNOWN and is copied into the STATUS extra of error
	 * and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus		status			= PlaylistStatus.UNKNOWN;

	/**
	 * Shared by every instance of this service and by static callers; set by a successful load or
	 * expand and by setCurrentPlaylist, and used as the source for EXPAND and SAVE.
	 */
	private static Playlist				currentPlaylist	= null;

	public Radio102534_PlaylistManager ()
	{
		// The name labels the IntentService worker thread.
		super("Radio102534_PlaylistManager");
	}

	static Playlist getCurrentPlaylist ()
	{
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file exists, can be read and is fresh. The status left behind
	 * becomes the STATUS extra of the not-loaded broadcast. That status is FRESH, STALE, NOT_FOUND
	 * or ERROR_LOADING, or still LOADING when the header read was cancelled.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillis)
	{
		Playlist myPlaylist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null)
		{
			try
			{
				// Taken before loading, so the time spent reading is not counted in the file's
				// age.
				long currentTimestamp = System.currentTimeMillis();
				fileStore.load(this, filename); // Load timestamp
				// A cancelled load that did not fail sets no status here and leaves LOADING; the
				// caller then sees the cancel and reports CANCELLED_LOADING.
				if (!fileStore.isCancelled() && !fileStore.isFailed())
				{
					// Check MaxAge
					long fileAgeMillis = currentTimestamp - fileStore.timestamp;
					// A max age of zero or less turns the check off, and a future timestamp
					// (negative age) counts as stale; with the default 86,400,000 ms, a file
					// written 90,000,000 ms ago is STALE and one written 3,600,000 ms ago is
					// FRESH.
					if ((maxAgeMillis <= 0) || ((fileAgeMillis >= 0) && (fileAgeMillis <= maxAgeMillis)))
					{
						// Playlist not stale
						myPlaylist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{// Playlist too old
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e)
			{
				// A missing file is reported apart from other read errors; this catch must stay
				// ahead of the IOException one because FileNotFoundException is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return myPlaylist;
	}

	/**
	 * Gets the status last stored in the shared preferences. Will be UNKNOWN
	 * if it has never been set.
	 * 
	 * @param cw
	 *            context used to open the shared preferences
	 * @return the stored status
	 */
	static PlaylistStatus getStoredStatus (ContextWrapper cw)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences activityPreferences = cw.getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager", Context.MODE_PRIVATE);
		if ((activityPreferences != null) && activityPreferences.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// name.
			result = PlaylistStatus.valueOf(activityPreferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist (Playlist playlist)
	{
		// Replaces the shared playlist that EXPAND and SAVE work from, without sending any
		// broadcast.
		currentPlaylist = playlist;
	}

	private void savePlaylist (Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, skips the write and falls through to
		// ERROR_SAVING with an error broadcast.
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore == null)
			{
				return;
			}
			try
			{
				// SAVED and the saved broadcast follow only when save returns without an
				// IOException.
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent playlistSavedIntent = new Intent();
				playlistSavedIntent.setAction(
						"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_SAVED");
				playlistSavedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				playlistSavedIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(playlistSavedIntent);
				return; // Completed successfully - return
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Reached on invalid input or a failed write; the error broadcast includes the filename
		// only when it is non-null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus (PlaylistStatus newStatus)
	{
		// The field is set first so broadcasts built later in the same request carry the new
		// value.
		status = newStatus;
		SharedPreferences activityPreferences = getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager", Context.MODE_PRIVATE);
		if (activityPreferences != null)
		{
			SharedPreferences.Editor prefsEditor = activityPreferences.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", newStatus.name());
				// commit blocks until the status is written, unlike apply.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError (String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		// Carries the status left by the failing step, for example ERROR_SAVING or
		// CANCELLED_EXPANDING.
		errorIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			errorIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			errorIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding (ContextWrapper cw)
	{
		// Reads the stored status rather than the field, so it works from any context without a
		// reference to the running service.
		return getStoredStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding (ContextWrapper cw)
	{
		PlaylistStatus storedStatus = getStoredStatus(cw);
		return ((storedStatus == PlaylistStatus.LOADING) || (storedStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding (ContextWrapper cw)
	{
		PlaylistStatus storedStatus = getStoredStatus(cw);
		return ((storedStatus == PlaylistStatus.SAVING) || (storedStatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate ()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy ()
	{
		// Cancel any unfinished file operation before the service is closed,
		// except while saving
		if ((status != PlaylistStatus.SAVING) && (fileStore != null)
				&& ((fileStore.isPending()) || (fileStore.isRunning())))
		{
			fileStore.state = TaskState.CANCELLED;
		}
		// Cancelled whatever the status, but only while it is pending or running.
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning())))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent)
	{
		// onHandleIntent runs on the worker thread, one intent at a time in arrival order, so a
		// LOAD, EXPAND and SAVE queued together run in that order.
		if (intent != null)
		{
			String intentAction = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.LOAD".equals(intentAction))
			{
				// Stored before any check so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// Default is 24 hours
				long maxAgeMillis = intent.getLongExtra(
						"com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000);
				// A null or empty filename fails at once without creating a store.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// loadPlaylist leaves its store in fileStore, which the cancel check below
					// inspects.
					Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation wins over any result: a playlist that loaded fully is still
					// dropped and CANCELLED_LOADING broadcast if a CANCEL arrived meanwhile.
					if (cancelled || (fileStore != null && fileStore.isCancelled())
							|| (expander != null && expander.isCancelled()))
					{
						// Task was cancelled before it completed.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// Did not cancel
						if (newPlaylist != null)
						{
							// Keep reference to new playlist
							if (newPlaylist != null)
							{
								// Send playlistLoaded intent
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction(
										"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlistLoadedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only on a fresh, uncancelled
								// load; the status stays FRESH as loadPlaylist set it.
								currentPlaylist = newPlaylist;
								playlistLoadedIntent.putExtra(
										"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(playlistLoadedIntent);
							}
						}
						else
						{
							// Send playlistNotLoaded intent
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction(
									"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoadedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// Tells receivers why nothing loaded, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							playlistNotLoadedIntent.putExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoadedIntent.putExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistNotLoadedIntent);
						}
					}
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.EXPAND".equals(intentAction))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// This local shadows the static field, so the result below is stored through the
				// class-qualified name.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null)
				{
					String playlistId = currentPlaylist.getId();
					// Each extra names a string-array resource; the four arrays are passed
					// together to addTracks.
					int filesListId = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesListId = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsListId = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesListId = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					Resources res;
					String saveFilename = intent.getStringExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// A missing filename gives null, and !"".equals(null) is true, so
					// SAVE_AFTER_EXPANDING without a filename still calls savePlaylist, which then
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(saveFilename)
							&& intent.getBooleanExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Checked once before building; a cancel during the build is caught by the
					// expander check below.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else
					{
						if (currentPlaylist != null)
						{
							res = getResources();
							if (res != null)
							{
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
								if (expander != null)
								{
									// Resources.getStringArray throws Resources.NotFoundException
									// for an id that names no array.
									String[] myFiles = res.getStringArray(filesListId);
									String[] myTitles = res.getStringArray(titlesListId);
									String[] myDescriptions = res.getStringArray(descriptionsListId);
									String[] myTrackTypes = res.getStringArray(trackTypesListId);
									// The new playlist keeps the current id and name and starts
									// from the current tracks before the resource entries are
									// added.
									newPlaylist = expander.setTracks(currentPlaylist.getTracks()).addTracks(myFiles, myTitles, myDescriptions, myTrackTypes).build();
								}
							}
						}
					}
					// A cancel from onStartCommand can land while build runs; the built result is
					// then discarded.
					if ((expander != null) && expander.isCancelled())
					{
						// Task was cancelled before it completed.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						// Did not cancel
						if (newPlaylist != null)
						{
							// EXPANDED is stored before the broadcast so receivers that query the
							// stored status see it.
							setStatus(PlaylistStatus.EXPANDED);
							// Keep reference to new playlist
							if (newPlaylist != null)
							{
								// Send playlistExpanded intent
								Intent playlistExpandedIntent = new Intent();
								playlistExpandedIntent.setAction(
										"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								playlistExpandedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								Radio102534_PlaylistManager.currentPlaylist = newPlaylist;
								playlistExpandedIntent.putExtra(
										"com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID",
										newPlaylist.getId());
								sendBroadcast(playlistExpandedIntent);
							}
							// Runs after the expanded broadcast on the same worker thread, moving
							// the stored status on to SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding)
							{
								savePlaylist(newPlaylist, saveFilename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// With no current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.SAVE".equals(intentAction))
			{
				// savePlaylist sets SAVING again itself; this earlier call makes it visible before
				// the playlist is even read.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), fileName);
			}
			else if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.CANCEL".equals(intentAction))
			{
				// Cancellation is handled in onStartCommand

			}
		}

	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String intentAction = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// takes effect while a request is still running on the worker thread.
			if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.action.CANCEL".equals(intentAction))
			{
				cancelled = true;
				if (fileStore != null)
				{
					// May stop the fileStore if it is running or about to run
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels pending work; intents still queued
				// are not handled once the service stops.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
