/*
 * Posts tick to the main looper; each tick runs the task and reposts itself 500 ms later as long
 * as running is set, so the first run happens right after start.
 */
package com.mivorio.dev491009.app476806;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's task every half second on the main thread while started, e.g. to blink the
 * elapsed time while playback is paused. Starting a running ticker changes nothing.
 */
public class ProgressTicker {
	private static final long INTERVAL = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (running) {
				task.run();
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public ProgressTicker(Runnable task) {
		this.task = task;
	}

	public void start() {
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	public void stop() {
		// Clearing the flag and removing the pending tick together mean the task does not run
		// again after stop.
		running = false;
		handler.removeCallbacks(tick);
	}
}
