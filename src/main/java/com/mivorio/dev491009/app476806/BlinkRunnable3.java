/*
 * Each run sets the elapsed-time view visible or invisible from blinkVisible and then flips that
 * flag, so repeated posting makes the view blink. Nothing happens while the view is null.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	BlinkRunnable3(Radio102558 panel) {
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

	final Radio102558 radio;
}
