/*
 * An IntentService that handles load, expand and save requests for a playlist on one worker
 * thread, in arrival order, and reports each step through a status string kept in private
 * SharedPreferences and through broadcasts. A LOAD request reads the file with PlaylistStore,
 * rejects old data, and keeps the result in the static currentPlaylist. EXPAND adds tracks to that
 * playlist from four string-array resources through PlaylistExpander and can save the result,
 * while SAVE writes the static playlist; both need a playlist put there by an earlier LOAD or
 * setPlaylist. Cancel requests are intercepted in onStartCommand on the main thread, which sets a
 * flag and cancels the store or expander the worker is using.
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

public class Radio102529_PlaylistManager extends IntentService
{
	/**
	 * Incoming requests are matched against these action strings in onHandleIntent and
	 * onStartCommand, so senders must use them exactly.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys are read from incoming requests and also attached to the outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These three fields are volatile because the main thread (onStartCommand, onDestroy) and the
	 * worker thread both read and write them.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist stays available after this service instance stops; EXPAND, SAVE and
	 * outside callers of getPlaylist all use it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The in-memory status is kept in step with the stored one by setStatus; the error and
	 * not-loaded broadcasts read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio102529_PlaylistManager()
	{
		super("Radio102529_PlaylistManager");
	}
	
	static Playlist getPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Produces a playlist only when the load neither failed nor was cancelled and the data is
	 * fresh; on any other path it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING as the
	 * status, or leaves it unchanged after a cancel. Example: with the one-day limit of 86,400,000
	 * ms and a timestamp two days old, the age is 172,800,000, so the status is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// Taking the time before load keeps the read time out of the computed age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (! store.isCancelled() && ! store.isFailed())
				{
					long age = now - store.timestamp;
					// A limit of zero or less disables the check, and a timestamp in the future
					// (negative age) is treated as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the stored status so other components can poll progress with only a context; it
	 * returns UNKNOWN when no status was ever written.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			String name = PlaylistStatus.UNKNOWN.name();
			if (preferences.contains("STATUS"))
			{
				name = preferences.getString("STATUS", name);
				status = PlaylistStatus.valueOf(name);
			}
		}
		return status;
	}

	static void setPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Failure covers a null playlist, a null or empty filename, and an IOException from the write;
	 * all of these end in ERROR_SAVING and an error broadcast. On success, SAVED is stored before
	 * the PLAYLIST_SAVED broadcast names the file.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean errorSaving = true;
		if (playlist != null)
		{
			if (filename != null && ! "".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				store = new PlaylistStore(playlist);
				if (store == null) return;
				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					errorSaving = false;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (errorSaving)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field before the preferences, and commit writes synchronously, so both a
	 * following broadcast and getStatus from elsewhere see the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, plus the filename or playlist id only when they are non-null,
	 * so receivers can tell which request failed.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Treats both LOADING and EXPANDING as work in progress; isSaving also counts EXPANDING, since
	 * an expand request may save afterwards.
	 */
	static boolean isWorking(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// A store that is saving is allowed to finish; any other pending or running store is
		// marked cancelled.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()) )
		{
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()) )
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the limit is 24 * 3600 * 1000 = 86,400,000 ms, one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The flag from onStartCommand and the store and expander states are all
					// checked, and a cancel overrides any loaded result.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// save loaded playlist as current
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored statically before the broadcast, so a
							// receiver calling getPlaylist gets the newly loaded one.
							setPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers get the reason nothing was loaded, such as STALE, NOT_FOUND or
						// ERROR_LOADING, from this status extra.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion requires a playlist already held statically; without one the request
				// ends with ERROR_EXPANDING and an error broadcast with no id.
				Playlist playlist = getPlaylist();
				if (playlist != null)
				{
					String playlistID = playlist.getId();
					// Missing resource ids default to 0, so all four array ids must be supplied
					// for getStringArray to find them.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is off for an empty filename; a null filename still reads the flag
					// and is rejected later by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel received earlier on this instance ends the expand before the
					// expander is created.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null)
							{
								String[] filenames = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] types = resources.getStringArray(typesResID);
								// The new playlist keeps the existing tracks and adds those built
								// from the four arrays; build returns the expanded playlist.
								playlist = expander.setTracks(playlist.getTracks()).addTracks(filenames, titles, descriptions, types).build();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					// A cancel during the build takes priority, so no PLAYLIST_EXPANDED broadcast
					// follows it.
					if ( (expander != null && expander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							// save expanded playlist as current
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding)
						{
							// Saving after expansion moves the status on from EXPANDED to SAVING
							// and then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVING is stored even with no playlist held; savePlaylist turns that into
				// ERROR_SAVING and an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread for every start request before it is queued, so a cancel reaches a
	 * running store or expander at once. The cancel intent is still queued and reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// a cancel request stops running work at once instead of waiting in the queue
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// The flag stays true for the rest of this instance, so requests still handled on it
			// see the cancel.
			cancelled = true;
			if (store != null)
			{
				store.state = TaskState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			// Stopping the service triggers onDestroy, which ends the worker queue and cancels a
			// pending or running expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
