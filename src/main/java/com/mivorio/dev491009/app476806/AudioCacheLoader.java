/*
 * Runs each request on the IntentService worker thread. It opens the private file, lets
 * AudioCacheMap.readFrom parse it, and broadcasts the outcome, so the result reaches the cache
 * service only as an intent.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private file EXTRA_FILENAME written by AudioCacheSaver and answers LOADED with
 * the map in EXTRA_AUDIO_CACHE, or ERROR, each with EXTRA_FILENAME, for
 * AudioCacheService$AudioCacheLoaderReceiver. A file not saved yet loads as an empty map, so the
 * service takes the name as its current file and saves there later.
 */
public class AudioCacheLoader extends IntentService {

	static final String BROADCAST_LOADED = "com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.LOADED";
	static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = null;
		// A null or empty name is never opened and ends as ERROR carrying that same name.
		if (filename != null && filename.length() > 0) {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					map = AudioCacheMap.readFrom(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				map = new AudioCacheMap();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		Intent broadcast = new Intent(map != null ? BROADCAST_LOADED : BROADCAST_ERROR);
		// A receiver's filter must list CATEGORY_DEFAULT to match this broadcast.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		if (map != null) broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
		sendBroadcast(broadcast);
	}
}
