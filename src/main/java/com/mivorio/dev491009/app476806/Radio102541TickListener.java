/*
 * Each run applies blinkVisible to timeCurrentText and then flips it, so two runs in a row show
 * the time and then hide it.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * The progress ticker's task: each run flips the elapsed time between visible and invisible, so
 * the time blinks while a track is paused. blinkVisible holds the next state.
 */
final class Radio102541TickListener implements Runnable {
	final Radio102541 activity;

	Radio102541TickListener(Radio102541 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// With a null view blinkVisible is not flipped either, so blinking resumes from the same
		// state once the view exists.
		if (activity.timeCurrentText != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentText.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentText.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
