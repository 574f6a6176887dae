/*
 * Listens for the cache loader's result broadcasts and writes the outcome into the owning
 * AudioCacheService's shared fields. A result counts only when its filename equals the service's
 * loadingFile, so results for any other file are ignored. On LOADED it replaces the service's
 * cache, gives it a new listener and re-broadcasts the load. On CANCELLED or ERROR it only
 * re-broadcasts. Every accepted result clears loading and loadingFile so another load can start.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FILENAME");
            // Because loadingFile is reset to "" after the first match, a second LOADED for the
            // same name is ignored.
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.currentFile = filename;
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev491009.app476806.extra.AUDIO_CACHE");
                // Drops the name from the queue if it was also waiting there, so a later save
                // result does not start the same load again.
                if (filename.equals(this.service.pendingFile)) {
                    this.service.pendingFile = "";
                }
                this.service.cache.setListener(new LoadListener(this));
                this.service.broadcastLoaded(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
}
