/*
 * AsyncTask that deletes the given paths on a background thread. It hands one combined result to a
 * CacheFileCallback on the main thread.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes cached files off the main thread and hands the outcome to its callback.
 */
class CacheFileTask extends AsyncTask<String, Void, Boolean> {
	private final CacheFileCallback callback;

	CacheFileTask(CacheFileCallback callback) {
		this.callback = callback;
	}

	/** True only when every file is gone. */
	@Override
	protected Boolean doInBackground(String... paths) {
		// Starts true, so a call with no paths reports success.
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			// A failed delete counts only if the file still exists, so an already missing path
			// passes. One leftover file makes the result false, while the loop still tries the
			// rest.
			if (!file.delete() && file.exists()) deleted = false;
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted.booleanValue());
	}
}
