/*
 * Runs each save on the IntentService worker thread. The parcelled map is written through
 * AudioCacheMap.writeTo into the private file, and the outcome is broadcast so the cache service
 * learns it by intent.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in EXTRA_AUDIO_CACHE to the app's private file EXTRA_FILENAME and
 * answers SAVED or ERROR with EXTRA_FILENAME, for AudioCacheService$AudioCacheSaverReceiver.
 */
public class AudioCacheSaver extends IntentService {

	static final String BROADCAST_SAVED = "com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		String result = BROADCAST_ERROR;
		if (filename != null && filename.length() > 0 && map != null) {
			try {
				// MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
				try {
					map.writeTo(out);
				} finally {
					out.close();
				}
				// This is set only after close, which flushes the buffer, so a failure while
				// flushing still answers ERROR.
				result = BROADCAST_SAVED;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent broadcast = new Intent(result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The name is echoed as received, even when it is null or empty.
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}
}
