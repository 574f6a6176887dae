/*
 * A background task that brings the cache service's records into line with the Radio102555
 * playlist and with the audio service's playback state. doInBackground walks the playlist on a
 * worker thread. It clears cached flags whose files are gone, resets leftover PLAYING or STREAMING
 * states, starts downloads for QUEUED items and stamps the live item's state. It returns whether
 * any record changed. onPostExecute, on the UI thread, redraws the list only in that case.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PendingLoadTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Must be set before execute, because doInBackground and onPostExecute both dereference it
     * without a null check.
     */
    Radio102555 radio;

    PendingLoadTask() {
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        AudioItem currentItem;
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so the result stays
        // false and the list is not redrawn.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            // Storage state is read once per run, so every item in this pass is judged against the
            // same snapshot.
            boolean storageAvail = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                // An item counts as current only when the service holds a playlist that matches
                // this one. Otherwise every isSame check compares against AudioItem.empty().
                boolean haveCurrentItem = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                if (haveCurrentItem) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int size = this.radio.playlist.size();
                boolean changed2 = false;
                // isCancelled is checked before each item, so a cancel ends the pass early and
                // AsyncTask calls onCancelled instead of onPostExecute.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (this.radio.audioCacheService.contains(id)) {
                            CacheItem ca = this.radio.audioCacheService.getItem(id);
                            // With storage unavailable, every cached flag is cleared. Otherwise
                            // only items whose cached file is missing lose it.
                            if (ca.isCached() && (!storageAvail || !this.radio.isCachedLocally(id))) {
                                this.radio.audioCacheService.setCached(id, false);
                                changed2 = true;
                            }
                            CacheState state = ca.getState();
                            // A QUEUED item on writable storage is sent to download. Any other
                            // state, or QUEUED on read-only storage, only resets PLAYING or
                            // STREAMING to STOPPED when the item is not the live one. Example: an
                            // entry left STREAMING while the service plays another playlist
                            // becomes STOPPED.
                            if (!storageWritable || state != CacheState.QUEUED) {
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!haveCurrentItem || !isCurrentItem)) {
                                    this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    changed2 = true;
                                }
                            } else if (item.isDownloadable() && !item.getType().isLocal()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // This step runs even when the id had no cache record. Any run where the
                        // live item is playing or paused therefore reports a change.
                        if (haveCurrentItem && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed2 = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed2 = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed2 = true;
                            }
                        }
                    }
                }
                changed = changed2;
            } else {
                // Without a bound audio service, only the cached flags are checked; no state
                // changes and no download starts.
                int size2 = this.radio.playlist.size();
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item2 = this.radio.playlist.getItem(i2);
                    if (item2 != null) {
                        String id2 = item2.getUri();
                        if (this.radio.audioCacheService.contains(id2)) {
                            if (this.radio.audioCacheService.getItem(id2).isCached() && (!storageAvail || !this.radio.isCachedLocally(id2))) {
                                this.radio.audioCacheService.setCached(id2, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // The list is redrawn only when the run finished without a cancel and changed something. A
        // null adapter is skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
