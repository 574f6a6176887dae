/*
 * Each run flips radio.currentTimeView between visible and invisible, so scheduling it repeatedly
 * makes the time blink. While that view is null, nothing changes, including blinkVisible.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {
	private final Radio102497 radio;
	
	BlinkIndicatorTask(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			// blinkVisible holds the next visibility, toggled after each change.
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
