/*
 * Each run shows or hides Radio102562's timeCurrentView according to blinkVisible and then flips
 * the flag, so successive runs alternate; while the view is null nothing changes, the phase
 * included.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Makes the elapsed time label blink.
 */
final class ProgressTimerCallback102562 implements Runnable {
	final Radio102562 radio;

	ProgressTimerCallback102562(final Radio102562 radio) {
		this.radio = radio;
	}

	/**
	 * Toggles the label's visibility; blinkVisible holds the next phase.
	 */
	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
