/*
 * Copies the file downloader's progress broadcasts onto entries of the service's cache and
 * re-broadcasts them under the service's own actions. Each branch acts only when FROM_URI is
 * non-empty and already has an entry in cache, so results for unknown URIs change nothing.
 * DOWNLOADING and DOWNLOADED re-broadcast with TO_PATH. CANCELLED only updates the status. ERROR
 * re-broadcasts an error, carrying the message when one is present.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FROM_URI");
            // cache is read without a null check. onDestroy unregisters this receiver before it
            // sets cache to null.
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }
        }
        // Starts a new if rather than an else-if, but an intent has a single action, so at most
        // one branch runs.
        if ("com.mivorio.dev491009.app476806.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.TO_PATH");
                // Sets both the cached flag and the DOWNLOADED status. download() later needs
                // isCached plus an existing file before it can skip a fresh download.
                this.service.cache.setCached(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } else if ("com.mivorio.dev491009.app476806.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev491009.app476806.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // The message goes into the FILE extra through broadcastFileError. A missing or
                // empty message falls back to broadcastError, whose FILE is "".
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastFileError(errorMessage);
                } else {
                    this.service.broadcastError();
                }
            }
        }
    }
}
