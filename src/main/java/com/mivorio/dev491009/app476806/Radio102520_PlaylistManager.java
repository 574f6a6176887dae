/*
 * Runs playlist loading, expansion and saving on one background worker, taking queued intents one
 * at a time. A load succeeds only for a stored file within a maximum age. An expand appends tracks
 * from string-array resources to the current playlist, and can also save it. Results go into a
 * static field that other code reads through getPlaylist after the matching broadcast. Each step
 * writes a PlaylistStatus to a field and to private shared preferences, which the static status
 * helpers read. Cancel intents are caught in onStartCommand on the calling thread, so they can
 * interrupt work that is already running.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio102520_PlaylistManager extends IntentService
{
	// Singleton
	static private Playlist currentPlaylist;
	
	// Fields
	private volatile boolean cancelled;
	/**
	 * Status most recently set by setStatus. It goes out in the not-loaded and error broadcasts,
	 * and onDestroy checks it so a save is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Current load or save store. It is volatile and held in a field so that cancellation from
	 * onStartCommand or onDestroy, which run off the worker thread, can reach it.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;

	//****************************
	// S T A T I C   M E M B E R S
	//****************************

	private static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.LOAD";
	/**
	 * The incoming action is compared with these constants; an unrecognised action has no effect.
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.action.CANCEL";

	/**
	 * Broadcasts use CATEGORY_DEFAULT. The filename goes with loaded and saved, the playlist ID
	 * with expanded, and the status name with not-loaded and error.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.ERROR";

	/**
	 * These extra keys carry no per-class segment, so every variant of this manager uses the same
	 * keys.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The status is persisted under this name and key, so getStatus works from any ContextWrapper
	 * without a running service.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES_NAME = "com.mivorio.dev491009.app476806.Radio102520.PlaylistManager";
	private static final String PLAYLIST_MANAGER_PREFERENCE_STATUS = "STATUS";

	// One day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	//****************************
	// E V E N T   H A N D L E R S
	//****************************

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * A store is cancelled on shutdown only if status is not SAVING, so a save in progress can
	 * finish. A pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING
				&& (storage != null && (storage.isPending() || storage.isRunning())))
		{
			storage.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Called on the main thread as each intent arrives, before queueing. This lets a cancel act
	 * immediately rather than waiting for the worker to finish its current intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Check if we've been asked to cancel
		if (intent != null)
		{
			// Check for cancellation
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (storage != null)
				{
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// The cancel intent is still handed to the superclass and queued; onHandleIntent
				// takes no action for it.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}	
	
	/**
	 * Called on the IntentService worker thread for one intent at a time in arrival order, so each
	 * instance handles one operation at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Only proceed if we have a valid intent
		if (intent != null)
		{
			// Process the intent based on its action
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is one day, 24 × 60 × 60 × 1000 = 86400000 ms. Zero or a
				// negative value disables the age check in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// Check the filename for validity
				if (filename == null || "".equals(filename))
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// Attempt to load the playlist
					final Playlist playlist = loadPlaylist(
						filename, maxAgeMillisecs);
					
					// Cancelled?
					if (cancelled || 
						(storage != null && storage.isCancelled()) ||
						(expander != null && expander.isCancelled()))
					{
						// Cancellation is checked before the result, so a playlist that loaded is
						// still dropped if the flag, the store or an expander reports cancelled.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null)
					{
						// Broadcast failure to load playlist
						Intent nextIntent = new Intent();
						// Sent when loadPlaylist returned null. The status extra carries the
						// reason it set, for example STALE, NOT_FOUND or ERROR_LOADING.
						nextIntent.setAction(
							BROADCAST_PLAYLIST_NOT_LOADED);
						nextIntent.addCategory(
							Intent.CATEGORY_DEFAULT);
						nextIntent.putExtra(EXTRA_STATUS, 
							status.name());
						nextIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(nextIntent);
					}
					else
					{
						if (playlist != null)
						{
							// Broadcast successful loading of playlist
							Intent nextIntent = new Intent();
							nextIntent.setAction(
								BROADCAST_PLAYLIST_LOADED);
							nextIntent.addCategory(
								Intent.CATEGORY_DEFAULT);
							// The static field is set before sending, so receivers calling
							// getPlaylist in response get this playlist.
							currentPlaylist = playlist;
							nextIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(nextIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Expansion adds tracks built from four parallel string-array resources, named by
				// resource-ID extras, to the current playlist's tracks.
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				
				// Get the current playlist?
				Playlist currentPlaylist = Radio102520_PlaylistManager.currentPlaylist;
				if (currentPlaylist == null)
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					String playlistId = currentPlaylist.getId();

					// Get the array resource IDs
					int streamsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// A missing resource-ID extra becomes 0 and is passed as is to getStringArray.
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving here. A null filename passes this
					// test, and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else
					{
						// Try to expand the playlist
						Resources resources = null;
						if (currentPlaylist != null && 
							(resources = getResources()) != null)
						{
							// The new expander is published in the field before build runs, so a
							// cancel during build can reach it.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null)
							{
								String[] streams = resources.getStringArray(streamsResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The current tracks are set first, then the resource tracks are
								// added. A null result from build leads to ERROR_EXPANDING below.
								playlist = expander.setTracks(currentPlaylist.getTracks()).addTracks(streams, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancelled?
					if (expander != null && expander.isCancelled())
					{
						// If the expander reports cancellation, any playlist it built is
						// discarded.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						
						// Set the current playlist
						if (playlist != null)
						{
							Intent nextIntent = new Intent();
							nextIntent.setAction(
								BROADCAST_PLAYLIST_EXPANDED);
							nextIntent.addCategory(
								Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the static one before the broadcast,
							// so receivers see it through getPlaylist.
							Radio102520_PlaylistManager.currentPlaylist = playlist;
							nextIntent.putExtra(EXTRA_PLAYLIST_ID, 
								playlist.getId());
							sendBroadcast(nextIntent);
						}
						
						// Save the playlist?
						if (playlist != null && saveAfterExpanding)
						{
							// Runs after the expanded broadcast. Status goes from EXPANDED to
							// SAVING to SAVED or ERROR_SAVING, with a separate saved or error
							// broadcast.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// With no current playlist, or a null or empty filename, savePlaylist moves
				// straight to ERROR_SAVING and broadcasts an error.
				this.setStatus(PlaylistStatus.SAVING);
					String filename = 
						intent.getStringExtra(EXTRA_FILENAME);
					savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}	
	
	//******************************
	// P R I V A T E   M E T H O D S
	//******************************

	private Playlist loadPlaylist(
		String filename, 
		long maxAgeMillisecs)
	{
		// Non-null only when the file loads, is neither cancelled nor failed, and is within the
		// age limit. Otherwise the result is null and the status records why.
		Playlist playlist = null;
		// Stored in the field so this load can be cancelled from onStartCommand or onDestroy while
		// it runs.
		storage = new PlaylistStore();
		if (storage != null)
		{
			try
			{
				// The time is taken before the read, so a slow load does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				
				// Open the playlist file and check its age
				storage.load(this, filename);
				// If the store was cancelled or failed without throwing, null is returned; a
				// failure sets ERROR_LOADING.
				if (!storage.isCancelled() && !storage.isFailed())
				{
					// Enforce max age constraint?
					boolean fresh = true;
					// Example with the one-day default: a timestamp 100000000 ms old exceeds
					// 86400000 and is stale. One 600000 ms old is fresh.
					long age = now - storage.timestamp;
					// A timestamp later than now gives a negative age, which also counts as stale
					// while the limit is active. With maxAgeMillisecs at 0 or less, every age is
					// accepted.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
					{
						// Stale
						this.setStatus(PlaylistStatus.STALE);
						fresh = false;
					}

					// Fresh
					if (fresh)
					{
						playlist = storage.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (storage.isFailed())
				{
					// A cancelled store that has not failed sets no status here; the caller's
					// cancellation test handles it.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// The FileNotFoundException catch must come before the IOException catch because
				// it is a subclass. This is what makes a missing file report NOT_FOUND instead of
				// ERROR_LOADING.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Requires a non-null playlist and a non-empty, non-null filename. On success it broadcasts
	 * the saved filename; otherwise it sets ERROR_SAVING and broadcasts an error naming the file.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Check parameters for validity
		boolean ok = false;
		if (playlist != null && filename != null && !"".equals(filename))
		{
			ok = true;
			this.setStatus(PlaylistStatus.SAVING);
			// The field now holds a store wrapping this playlist, in place of any load store, and
			// onDestroy leaves it running while status is SAVING.
			storage = new PlaylistStore(playlist);
			if (storage != null)
			{
				try
				{
					storage.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					
					// Broadcast notification
					Intent nextIntent = new Intent();
					nextIntent.setAction(
						BROADCAST_PLAYLIST_SAVED);
					nextIntent.addCategory(
						Intent.CATEGORY_DEFAULT);
					nextIntent.putExtra(EXTRA_FILENAME, 
						filename);
					sendBroadcast(nextIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					ok = false;
				}
			}
		}

		// Broadcast error
		if (!ok)
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field, then persists the status to shared preferences for getStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		// Record status locally
		this.status = status;
		
		// Store status in shared preferences
		SharedPreferences prefs = getSharedPreferences(
			PLAYLIST_MANAGER_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MANAGER_PREFERENCE_STATUS, status.name());
				// commit is synchronous on the worker thread, so the stored status is written
				// before any broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Reports the current status name. The filename and playlist ID extras are included only when
	 * non-null, so receivers must handle either being absent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast an error
		Intent nextIntent = new Intent();
		nextIntent.setAction(
			BROADCAST_ERROR);
		nextIntent.addCategory(
			Intent.CATEGORY_DEFAULT);
		nextIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			nextIntent.putExtra(
				EXTRA_FILENAME,
				filename);
		}
		if (playlistId != null)
		{
			nextIntent.putExtra(
				EXTRA_PLAYLIST_ID,
				playlistId);
		}
		sendBroadcast(nextIntent);
	}
	
	//**************************
	// P U B L I C   M E T H O D S
	//**************************
	
	// Initialisers and constructors
	public Radio102520_PlaylistManager()
	{
		// Use a meaningful name for this thread
		super("Radio102520_PlaylistManager");
	}

	// Singleton handling
	static Playlist getPlaylist()
	{
		// Held statically for the life of the process, so it remains available after the service
		// has stopped.
		return currentPlaylist;
	}
	
	static void setPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	// Status queries
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// UNKNOWN is the result when nothing has been stored for this manager yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.
			getSharedPreferences(
				PLAYLIST_MANAGER_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PLAYLIST_MANAGER_PREFERENCE_STATUS))
		{
			// valueOf throws IllegalArgumentException for text that is not a PlaylistStatus
			// constant name; setStatus stores only name() values.
			status = PlaylistStatus.valueOf(
				prefs.getString(PLAYLIST_MANAGER_PREFERENCE_STATUS, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Each of these checks reads the persisted status, so it reflects the last recorded step even
	 * when the service is no longer running.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(
		ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
}
