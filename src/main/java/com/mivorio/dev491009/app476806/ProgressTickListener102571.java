/*
 * Each run shows or hides Radio102571's currentTimeView according to blinkVisible and then flips
 * the flag, so successive runs alternate; while the view is null nothing changes, the phase
 * included.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Makes the elapsed time label blink.
 */
final class ProgressTickListener102571 implements Runnable {
	final Radio102571 radio;

	ProgressTickListener102571(final Radio102571 radio) {
		this.radio = radio;
	}

	/**
	 * Toggles the label's visibility; blinkVisible holds the next phase.
	 */
	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
