/*
 * Each run toggles blinkVisible once, so two runs make one full on and off cycle. How often it
 * runs is set by the ticker that holds it. While currentTimeView is null the flag is left as it
 * is, so blinking later resumes in the same phase.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * The progress ticker's task: each run flips the elapsed time between visible and invisible, so
 * the time blinks while a track is paused. blinkVisible holds the next state.
 */
final class Radio102546ProgressListener implements Runnable {
	final Radio102546 activity;

	Radio102546ProgressListener(Radio102546 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
