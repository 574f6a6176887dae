/*
 * Each run applies the screen's blinkVisible flag to its current-time view and then flips the
 * flag, so running it repeatedly makes the time blink; a null view is left alone.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Radio102538 screen;
	BlinkRunnable(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void run() {
		if (screen.currentTimeView != null) {
			if (screen.blinkVisible) {
				screen.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				screen.currentTimeView.setVisibility(View.INVISIBLE);
			}
			screen.blinkVisible = !screen.blinkVisible;
		}
	}
}
