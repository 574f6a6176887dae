/*
 * Each run toggles timeCurrentView of a Radio102519 between visible (0) and invisible (4), then
 * flips blinkVisible; a null view leaves both unchanged.
 */
package com.mivorio.dev491009.app476806;

final class BlinkRunnableB implements Runnable {

	final Radio102519 radio;

	BlinkRunnableB(Radio102519 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(0);
			} else {
				radio.timeCurrentView.setVisibility(4);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}

}
