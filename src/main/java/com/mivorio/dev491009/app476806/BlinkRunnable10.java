/*
 * Each run toggles the current-time view between visible (0) and invisible (4), then flips the
 * shared blinkVisible flag; a null view leaves both unchanged.
 */
package com.mivorio.dev491009.app476806;

final class BlinkRunnable10 implements Runnable {

	final Radio102518 radio;

	BlinkRunnable10(Radio102518 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(0);
			} else {
				radio.currentTimeView.setVisibility(4);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}

}
