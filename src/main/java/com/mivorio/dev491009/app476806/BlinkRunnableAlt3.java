/*
 * Makes timeCurrentView blink by flipping its visibility on every run. The view is shown when
 * blinkVisible is true and hidden otherwise, and then the flag is inverted. A null view leaves
 * everything unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
    final Radio102523 activity;

    BlinkRunnableAlt3(Radio102523 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
