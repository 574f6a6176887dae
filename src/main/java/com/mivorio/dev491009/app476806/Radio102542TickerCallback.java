/*
 * Each run applies blinkVisible to timeCurrentView and then flips it, so two runs in a row show
 * the time and then hide it.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * The progress ticker's task: each run flips the elapsed time between visible and invisible, so
 * the time blinks while a track is paused. blinkVisible holds the next state.
 */
final class Radio102542TickerCallback implements Runnable {
	final Radio102542 activity;

	Radio102542TickerCallback(Radio102542 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// With a null view blinkVisible is not flipped either, so blinking resumes from the same
		// state once the view exists.
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
