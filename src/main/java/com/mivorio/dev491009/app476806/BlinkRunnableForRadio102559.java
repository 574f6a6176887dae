/*
 * Each run sets the elapsed-time view visible or invisible from blinkVisible, then inverts the
 * flag, so posting it repeatedly makes the view blink. A null view skips both steps.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnableForRadio102559 implements Runnable {

	BlinkRunnableForRadio102559(Radio102559 panel) {
		radio = panel;
	}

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

	final Radio102559 radio;
}
