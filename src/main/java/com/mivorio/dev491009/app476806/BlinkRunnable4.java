package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Makes the elapsed time label blink.
 */
final class BlinkRunnable4 implements Runnable {
	final Radio102564 radio;

	BlinkRunnable4(final Radio102564 radio) {
		this.radio = radio;
	}

	/**
	 * Toggle the label's visibility.
	 */
	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			// The blinkVisible field serves as the blink phase. Each run flips it, so visibility
			// alternates between shown and hidden.
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
