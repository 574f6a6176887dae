/*
 * Background check that brings each playlist item's cache entry in line with storage and playback,
 * returning whether anything changed. If it did, onPostExecute tells the list adapter to redraw.
 * radio_102495_title is not set by the constructor and must be assigned before execute.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask
extends AsyncTask {
    Radio102495 radio_102495_title;

    CacheCheckTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false when the playlist or cache service is missing, so the adapter is then left
        // alone.
        boolean changed = false;
        if (this.radio_102495_title.playlist != null && this.radio_102495_title.audioCacheService != null) {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if (this.radio_102495_title.audioService != null) {
                // Only an item from the playlist the service holds can be current; otherwise the
                // empty item is used and nothing matches.
                boolean samePlaylist = this.radio_102495_title.playlist.matches(this.radio_102495_title.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.radio_102495_title.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio_102495_title.playlist.size();
                for (int i = 0; i < count; ++i) {
                    // A cancel stops the scan and returns the changes made so far.
                    if (this.isCancelled()) break;
                    AudioItem item = this.radio_102495_title.playlist.getItem(i);
                    if (item == null) continue;
                    String url = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
                    if (this.radio_102495_title.audioCacheService.contains(url)) {
                        CacheItem cacheItem = this.radio_102495_title.audioCacheService.getItem(url);
                        // Drop the cached flag when the cached file can no longer be found
                        if (cacheItem.isCached() && (!storageAvailable || !this.radio_102495_title.isCached(url))) {
                            this.radio_102495_title.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // A queued entry starts downloading only when storage is writable and the
                        // item is downloadable and not of a local type.
                        if (storageWritable && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                this.radio_102495_title.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            this.radio_102495_title.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This step runs whether or not the item had a cache entry, and only for the
                    // current item.
                    if (!samePlaylist || !isCurrent) continue;
                    // Playing and streaming gives STREAMING, playing otherwise gives PLAYING,
                    // paused gives PAUSED; each marks a change even when the status was already
                    // set, so every run during playback redraws the list.
                    if (this.radio_102495_title.audioService.isPlaying()) {
                        if (this.radio_102495_title.audioService.isStreaming()) {
                            this.radio_102495_title.audioCacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.radio_102495_title.audioCacheService.setStatus(url, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.radio_102495_title.audioService.isPaused()) continue;
                    this.radio_102495_title.audioCacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
                return new Boolean(changed);
            }
            // With no audio service, only stale cached flags are cleared; statuses are not
            // touched.
            int count = this.radio_102495_title.playlist.size();
            for (int i = 0; i < count; ++i) {
                if (this.isCancelled()) break;
                AudioItem item = this.radio_102495_title.playlist.getItem(i);
                if (item == null) continue;
                String url = item.getUri();
                // Skips items with no entry, entries not marked cached, and files still found on
                // available storage.
                if (!this.radio_102495_title.audioCacheService.contains(url) || !this.radio_102495_title.audioCacheService.getItem(url).isCached() || storageAvailable && this.radio_102495_title.isCached(url)) continue;
                this.radio_102495_title.audioCacheService.setCached(url, false);
                changed = true;
            }
            return new Boolean(changed);
        }
        if (this.radio_102495_title.playlist != null) {
            AudioCacheService audioCacheService = this.radio_102495_title.audioCacheService;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio_102495_title.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
