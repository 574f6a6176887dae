/*
 * Runs in the background to bring each playlist entry's cache record in line with what is on
 * storage and, when a playback service is bound, with its state. It returns whether any record
 * changed, and onPostExecute uses that result to redraw the list. Per item, doInBackground clears
 * the cached mark on entries whose file check fails, starts queued downloads, stops stale PLAYING
 * or STREAMING marks and copies the service's play or pause state onto its current item. The radio
 * field must be set before execute, because the constructor leaves it null and doInBackground
 * reads it at once.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    Radio102544 radio;

    CacheRefreshTask2() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Becomes true as soon as any cached flag or status is written; it is never set back to
        // false during a run.
        Boolean listUpdated = Boolean.valueOf(false);
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            // Both storage checks are made once for the whole pass rather than per item:
            // availability gates the file check, and writability gates queued downloads.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean sdCardWritable = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                AudioItem currentItem;
                AudioItem audioItem;
                String url;
                // The service's current item is only used when the service holds a playlist that
                // matches this one; the status writes further down also require this match.
                boolean playlistContainsCurrent = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                if (playlistContainsCurrent) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = this.radio.playlist.size();
                int i = 0;
                while (i < count) {
                    // Checked once per item, so a cancelled task stops partway through the list,
                    // and onPostExecute skips the redraw.
                    if (isCancelled()) {
                        break;
                    }
                    audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getUri();
                        boolean itemIsCurrent = AudioItem.isSame(audioItem, currentItem);
                        // Only entries the cache service already knows are reconciled here; the
                        // play and pause status writes below run whether or not such an entry
                        // exists.
                        if (this.radio.audioCacheService.contains(url)) {
                            CacheItem item = this.radio.audioCacheService.getItem(url);
                            // A cached entry whose file cannot be found is marked as not cached.
                            if (item.isCached() && !(storageAvailable && Radio102544.isCached(this.radio, url))) {
                                this.radio.audioCacheService.setCached(url, false);
                                listUpdated = Boolean.valueOf(true);
                            }
                            CacheState cacheState = item.getState();
                            // A QUEUED entry starts downloading only when storage is writable, the
                            // item allows download and its type is not local.
                            if (sdCardWritable && cacheState == CacheState.QUEUED) {
                                if (audioItem.isDownloadable()) {
                                    if (!audioItem.getType().isLocal()) {
                                        this.radio.audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistContainsCurrent || !itemIsCurrent)) {
                                this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                listUpdated = Boolean.valueOf(true);
                            }
                        }
                        // The current item is rewritten on every pass, to STREAMING or PLAYING
                        // while playing and PAUSED while paused, so listUpdated is true whenever
                        // the service is playing or paused on this list.
                        if (playlistContainsCurrent) {
                            if (itemIsCurrent) {
                                if (this.radio.audioService.isPlaying()) {
                                    if (this.radio.audioService.isStreaming()) {
                                        this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                        listUpdated = Boolean.valueOf(true);
                                    } else {
                                        this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                        listUpdated = Boolean.valueOf(true);
                                    }
                                } else if (this.radio.audioService.isPaused()) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                    listUpdated = Boolean.valueOf(true);
                                }
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no bound playback service, only the missing-file check runs: nothing is
                // downloaded and no status changes.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.radio.audioCacheService.contains(url)) {
                            CacheItem item = this.radio.audioCacheService.getItem(url);
                            if (item.isCached() && !(storageAvailable && Radio102544.isCached(this.radio, url))) {
                                this.radio.audioCacheService.setCached(url, false);
                                listUpdated = Boolean.valueOf(true);
                            }
                        }
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService cacheService = this.radio.audioCacheService;
        }
        return listUpdated;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The adapter is redrawn only when the task was not cancelled and the result is true; a
        // missing adapter is skipped.
        Boolean listUpdated = (Boolean) result;
        if (!isCancelled() && listUpdated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
