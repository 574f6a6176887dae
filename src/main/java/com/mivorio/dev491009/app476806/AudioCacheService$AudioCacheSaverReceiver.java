/*
 * Handles the cache saver's result broadcasts and finishes the save-then-load sequence that
 * requestLoad starts. A result counts only when its filename equals the service's savingFile. The
 * SAVED, CANCELLED and ERROR branches differ only in what they re-broadcast. All three clear
 * saving and savingFile, then hand any queued pendingFile to startLoad, so a switch to a new file
 * goes ahead even if the save failed.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                // Here the old cache has been written out or given up, so the file that
                // requestLoad parked in pendingFile can now be loaded.
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.startLoad(this.service.pendingFile);
                    // startLoad clears pendingFile itself when it accepts the name. This reset
                    // also drops a name that startLoad rejected, for example when cache is null or
                    // that file is already loading.
                    this.service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.startLoad(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.startLoad(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
    }
}
