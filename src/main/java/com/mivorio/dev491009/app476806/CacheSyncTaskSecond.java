/*
 * Background pass that keeps the audio cache service's records for Radio102515's playlist
 * consistent with external storage and the audio service. Each item's cached flag is dropped when
 * storage is unavailable or the file is missing, queued items are downloaded when storage is
 * writable, and the current item's state follows playback. The returned Boolean tells
 * onPostExecute whether to redraw the list.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskSecond extends AsyncTask
{

	/**
	 * Assigned by the creator before execute, since there is no constructor; a null value fails at
	 * the first check in doInBackground.
	 */
	Radio102515 radio;

	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed = false;
		if(radio.playlist != null && radio.audioCacheService != null)
		{
			boolean avail = FileUtils.isExternalStorageAvailable();
			boolean writeable = FileUtils.isExternalStorageWritable();
			if(radio.audioService != null)
			{
				// A different playlist in the service makes playlistPlaying false. No item then
				// counts as current, because every use pairs itemPlaying with it.
				boolean playlistPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem playingItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
				// The loop stops as soon as the task is cancelled, leaving later items
				// unprocessed.
				for(int i = 0, len = radio.playlist.size(); i < len && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if(item != null)
					{
						String key = item.getUri();
						boolean itemPlaying = AudioItem.isSame(item, playingItem);
						if(radio.audioCacheService.contains(key))
						{
							CacheItem cItem = radio.audioCacheService.getItem(key);
							if(cItem.isCached())
							{
								// While storage is unavailable, every cached record is marked
								// uncached, whatever isCached returns.
								if(!avail || !Radio102515.isCached(radio, key))
								{
									radio.audioCacheService.setCached(key, false);
									changed = true;
								}
							}
							CacheState state = cItem.getState();
							// A QUEUED record starts a download only when storage is writable, the
							// item is downloadable and the file is not already present. Otherwise
							// a PLAYING or STREAMING record that is no longer the current item is
							// reset to STOPPED.
							if(writeable && state == CacheState.QUEUED)
							{
								if(item.isDownloadable() && !Radio102515.isCached(radio, key))
									radio.audioCacheService.download(item.getUri(), false, false);
							} else
							if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistPlaying || !itemPlaying))
							{
								radio.audioCacheService.setStatus(key, com.mivorio.dev491009.app476806.CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's state is set from the service whether or not it had a
						// record. Playing gives STREAMING or PLAYING depending on isStreaming.
						// Paused gives PAUSED. Any other state leaves it.
						if(playlistPlaying && itemPlaying)
							if(radio.audioService.isPlaying())
								if(radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(key, com.mivorio.dev491009.app476806.CacheState.STREAMING);
									changed = true;
								} else
								{
									radio.audioCacheService.setStatus(key, com.mivorio.dev491009.app476806.CacheState.PLAYING);
									changed = true;
								}
							else
							if(radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(key, com.mivorio.dev491009.app476806.CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else
			{
				// Without an audio service, the playback states cannot be judged, so only stale
				// cached flags are cleared.
				int i = 0; for(int len = radio.playlist.size(); i < len && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if(item == null)
						continue;
					String key = item.getUri();
					if(radio.audioCacheService.contains(key))
					{
						CacheItem cItem = radio.audioCacheService.getItem(key);
						if(cItem.isCached() && (!avail || !Radio102515.isCached(radio, key)))
						{
							radio.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}

			}
		} else
		if(radio.playlist != null)
		{
			AudioCacheService service = radio.audioCacheService;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean b = (Boolean)obj;
		// The adapter is told to redraw only after an uncancelled run that reported a change.
		if(isCancelled() || !b.booleanValue())
			return;
		BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

}
