/*
 * Loads, expands and saves playlists on an IntentService worker thread, handling one request at a
 * time. LOAD reads a stored playlist and rejects it as STALE when it is too old. EXPAND adds
 * tracks from four string-array resources to the shared static currentPlaylist, and SAVE writes
 * that playlist to a named file. Each status change is committed to this service's own preferences
 * file, where getStatus and the static checks read it, and each outcome is announced by a
 * broadcast. A CANCEL request is handled in onStartCommand on the main thread, where it sets flags
 * that the running worker checks.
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

public class Radio102498_PlaylistManager extends IntentService
{
	/**
	 * Once a CANCEL sets this it stays true for the life of this instance, so each later LOAD or
	 * EXPAND here ends as cancelled. Volatile because the main thread writes it and the worker
	 * thread reads it.
	 */
	private volatile boolean 				cancelled;
	/**
	 * Shared across instances as the input to EXPAND and SAVE. It changes only on a successful
	 * LOAD or EXPAND, or through setCurrentPlaylist.
	 */
	private static Playlist 				currentPlaylist;
	/**
	 * Keeps the store of the latest load or save reachable, so CANCEL and onDestroy can mark it
	 * cancelled.
	 */
	private volatile PlaylistStore 			playlistCache;
	private volatile PlaylistExpander 		playlistExpander;
	/**
	 * Mirrors the last value given to setStatus; broadcasts of errors and of unloaded playlists
	 * report it.
	 */
	private volatile PlaylistStatus 		status = PlaylistStatus.UNKNOWN;
	
	
	public Radio102498_PlaylistManager()
	{
		super("Radio102498_PlaylistManager");
	}
	
	  
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns null unless the stored playlist loads and is within maxAgeMillis. If the store
	 * reports failure without throwing, the status becomes ERROR_LOADING. If it reports
	 * cancellation without throwing, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist 		playlist = null;

		playlistCache = new PlaylistStore();
		if (playlistCache!=null) {
			try
			{
				// Captured before loading, so a slow read does not make the playlist look older.
				long currentTime = System.currentTimeMillis();
				playlistCache.load(this, filename);
				if (!playlistCache.isCancelled() && !playlistCache.isFailed()) {
					long age = currentTime - playlistCache.timestamp;
					// With maxAgeMillis at zero or below, any age is accepted. Otherwise, with the
					// default of 86400000 and a timestamp 7200000 ms old, age is 7200000, which is
					// in range, so the status is FRESH. A timestamp ahead of currentTime makes age
					// negative, which is STALE.
					if (maxAgeMillis<=0 || (age>=0 && age<=maxAgeMillis)) {
						playlist = playlistCache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH); // Mark as fresh
					} else {
						setStatus(PlaylistStatus.STALE); // Mark as stale, time out of range
					}
				} else if (playlistCache.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException error) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException error) {
				error.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns the status that setStatus committed, or UNKNOWN if none is stored, without needing a
	 * running service.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null) {
			if (prefs.contains("STATUS")) status = PlaylistStatus.valueOf( prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Without a playlist and a non-empty filename, the save ends at once with ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// onDestroy does not cancel the store while the status is SAVING, so a stop cannot
		// interrupt this write.
		setStatus(PlaylistStatus.SAVING);
		playlistCache = new PlaylistStore(playlist);
		if (playlistCache==null) return;
		try {
			playlistCache.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		} catch (IOException error) {
			error.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The synchronous commit means a status check made right after this call already sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor!=null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}  

	/**
	 * The current status goes into the broadcast, so callers set the failure status first. The
	 * filename and id extras are added only when present.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId!=null) {
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Built on getStatus, so these checks report the last persisted status even from another
	 * component.
	 */
	static boolean isExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return status==PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING ;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING ;
	}


    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
		// On shutdown, a pending or running store is marked cancelled unless a save is under way,
		// and a pending or running expander is cancelled.
		if (status!=PlaylistStatus.SAVING && playlistCache!=null && (playlistCache.isPending() || playlistCache.isRunning()) ) {playlistCache.state = TaskState.CANCELLED;}
		if (playlistExpander!=null && (playlistExpander.isPending() || playlistExpander.isRunning()) ) playlistExpander.cancel();
		super.onDestroy();
    }
    
    
    /**
     * Each action starts by committing its in-progress status, so the static checks can see that
     * work is under way.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent!=null) {
			boolean 	saveAfterExpanding;
        	String action = intent.getAction();
        	if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.LOAD".equals(action)) {
        		
        		setStatus(PlaylistStatus.LOADING);

				String 	filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// The default maximum age of 86400000 ms is 24 hours.
				long 	maxAgeMillis = intent.getLongExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename==null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// This runs before the playlist is looked at, so a CANCEL during loading
					// discards even a playlist that loaded successfully.
					if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist==null) {

						// Receivers learn the reason from the STATUS extra, which is the status
						// loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
						Intent resultIntent = new Intent();
						resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(resultIntent);

					} else {

						if (playlist!=null) {

							Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The field is set before the broadcast, so receivers reading
							// getCurrentPlaylist see the loaded playlist.
							currentPlaylist = playlist;
							resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(resultIntent);

						}
					}
				}
        		
	        } else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.EXPAND".equals(action)) {

        		setStatus(PlaylistStatus.EXPANDING);

	        		Playlist playlistExpanded = null;
					String playlistId = null;

	        		Playlist tempList = currentPlaylist;

					if (tempList==null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					} else {

						playlistId = tempList.getId();

						int		filesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", 0);
						int		titlesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", 0);
						int		descriptionsResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
						int		trackTypesResourceId = intent.getIntExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

						String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");		
						// Saving needs the flag plus a filename that is not empty. A null filename
						// still passes, and savePlaylist then turns it into ERROR_SAVING.
						saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

						// A CANCEL that arrived earlier stops the request here, before the
						// expander is created.
						if (cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, tempList.getId());
							return;
						} else if (tempList!=null) {
							Resources resources = getResources();
							if (resources!=null) {
								playlistExpander = new PlaylistExpander(tempList.getId(), tempList.getName());
								if (playlistExpander!=null) {

									String[] 	files = resources.getStringArray(filesResourceId);
									String[] 	titles = resources.getStringArray(titlesResourceId);
									String[] 	descriptions = resources.getStringArray(descriptionsResourceId);
									String[] 	trackTypes = resources.getStringArray(trackTypesResourceId);


									playlistExpanded  = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();

								}
							}
						}

						// Cancellation is checked first, so a cancelled build reports
						// CANCELLED_EXPANDING even when it also produced no playlist.
						if (playlistExpander!=null && playlistExpander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						} else if (playlistExpanded==null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);

							if (playlistExpanded!=null) {

								Intent resultIntent = new Intent();
								resultIntent.setAction("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist becomes current before the broadcast, so a
								// later SAVE writes it.
								currentPlaylist = playlistExpanded;
								resultIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID", playlistExpanded.getId());
								sendBroadcast(resultIntent);

							}

							// Saving only after the EXPANDED broadcast keeps PLAYLIST_EXPANDED
							// ahead of PLAYLIST_SAVED or the save error.
							if (saveAfterExpanding) savePlaylist(playlistExpanded, filename);

						}
					}
        		
	        } else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.SAVE".equals(action)) {

        		// savePlaylist replaces this with ERROR_SAVING if there is no current playlist or
        		// the filename is missing.
        		setStatus(PlaylistStatus.SAVING);

        		Playlist tempList = currentPlaylist;
        		String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
		
				savePlaylist(tempList, filename);

				

        	} else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
			
        }        
    }

    /**
     * Runs on the main thread for every incoming intent, so a CANCEL can reach the store and
     * expander while the worker is still busy. The intent is still passed to super, so
     * onHandleIntent later receives the CANCEL and ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent!=null) {
        	final String action = intent.getAction();
        	if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.action.CANCEL".equals(action)) {
        		cancelled = true;
        		if (playlistCache!=null) {playlistCache.state = TaskState.CANCELLED;}
        		if (playlistExpander!=null) playlistExpander.cancel();
				stopSelf();
        	}
        }
		return super.onStartCommand(intent, flags, startId);
    }
    
}
