package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run shows or hides the current-time view according to blinkVisible and then flips the flag,
 * so repeated runs make the view blink; without the view it does nothing.
 */
final class Radio102517BlinkRunnable implements Runnable {
	final Radio102517 radio;

	Radio102517BlinkRunnable(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {

			// Make view appear or disappear
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
