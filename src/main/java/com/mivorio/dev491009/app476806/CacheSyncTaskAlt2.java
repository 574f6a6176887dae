package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with storage and player state. It returns true
 * only if something changed, so the list is refreshed only then.
 */
final class CacheSyncTaskAlt2 extends AsyncTask
{
	/**
	 * Must be set before execute(). doInBackground reads it without a null check, and reads its
	 * fields off the UI thread.
	 */
	Radio102503 radio;
	
	@Override
	protected final void onCancelled()
	{
		// TODO: anything to do here?
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean ret = false;
		
		// Without a playlist or cache service nothing can be reconciled, so the result is false
		// and no refresh happens.
		if ( (radio.audioPlaylist == null) || (radio.cacheService == null) )
		{
			if ( (radio.audioPlaylist != null) && (radio.cacheService != null) )
			{
				// TODO: error, should log it
			}
			ret = false;
		}
		else
		{
			boolean validExternalStorage = FileUtils.isExternalStorageAvailable();
			boolean writableStorage = FileUtils.isExternalStorageWritable();
			if (radio.audioService != null)
			{
				boolean currentItemInPlaylist = radio.audioPlaylist.matches( radio.audioService.getPlaylist() );
				// When the player is on another playlist, the empty item matches nothing, so no
				// entry counts as current.
				AudioItem currentItem = currentItemInPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int playlistCount = radio.audioPlaylist.size();
				boolean changed = false;
				// The cancellation check stops the pass between items; entries already changed
				// stay changed.
				for (int i = 0; (i < playlistCount) && (! isCancelled() ); i++)
				{
					AudioItem item = radio.audioPlaylist.getItem(i);
					if (item != null)
					{
						String itemId = item.getUri();
						boolean currentAudioMatchesItem = AudioItem.isSame(item, currentItem);
						
						if ( radio.cacheService.contains(itemId) )
						{
							CacheItem cacheItem = radio.cacheService.getItem(itemId);
							
							// Clear the cached flag unless the storage is available and the offline file exists
							if ( cacheItem.isCached() && !(validExternalStorage && radio.isCached( itemId )) )
							{	// Set the item's cache state to false as there is no cached file 
								radio.cacheService.setCached(itemId, false);
								changed = true;
							}
							
							CacheState cacheState = cacheItem.getState();
							if ( !writableStorage || (cacheState != CacheState.QUEUED) )
							{
								// Stale PLAYING or STREAMING entries of items that are not current
								// are reset to STOPPED.
								if ( ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && !(currentItemInPlaylist && currentAudioMatchesItem) )
								{	// TODO: in this case we likely want to treat the item as FINISHED
									radio.cacheService.setStatus(itemId, CacheState.STOPPED);
									changed = true;
								}
							}
							else
							{
								// A queued item downloads only on writable storage and only if not
								// already downloading. This does not set changed.
								if (item.isDownloadable() && !item.getType().isLocal())
								{	// If queued for download and not marked as being downloaded, then
									// try to download.
									radio.cacheService.download(item.getUri(), false, false);
								}
							}	// End of else (for if (writableStorage && (cacheState == CacheState.QUEUED)))
						}	// End of if (radio.cacheService.contains(itemId))
						
						// Update the status of the item that is currently playing
						if ( currentItemInPlaylist && currentAudioMatchesItem )
						{
							// The current item's status follows the player even when the cache
							// service has no entry for it. A stopped player leaves it as is.
							if ( radio.audioService.isPlaying() )
							{
								if ( radio.audioService.isStreaming() )
								{
									radio.cacheService.setStatus(itemId, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.cacheService.setStatus(itemId, CacheState.PLAYING);
									changed = true;
								}
							}
							else if ( radio.audioService.isPaused() )
							{
								radio.cacheService.setStatus(itemId, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				ret = changed;
			}
			else
			{
				// No player bound: only the cached flag is reconciled, and statuses stay
				// untouched.
				int playlistCount = radio.audioPlaylist.size();
				boolean changed = false;
				for (int i = 0; (i < playlistCount) && (! isCancelled() ); i++)
				{
					AudioItem item = radio.audioPlaylist.getItem(i);
					if (item != null)
					{
						String itemId = item.getUri();
						
						if ( radio.cacheService.contains(itemId) )
						{
							CacheItem cacheItem = radio.cacheService.getItem(itemId);
							if ( cacheItem.isCached() && !(validExternalStorage && radio.isCached( itemId )) )
							{
								radio.cacheService.setCached(itemId, false);
								changed = true;
							}
						}
					}
				}
				ret = changed;
			}	// radio.audioService != null
		}
		
		return new Boolean(ret);
	}	// End of doInBackground(Object[])
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean resultBool = (Boolean)result;
		
		// Refreshes only if not cancelled and something changed. onPostExecute runs on the UI
		// thread, where the adapter may be touched.
		if ( !isCancelled() && resultBool)
		{	// If the list adapter exists then refresh the list
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
	
}
