/*
 * Applies the Radio102529 owner's trackInfoScrollY to the given ScrollView when run, keeping x at
 * 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt2 implements Runnable {
    final Radio102529 radio;
    final ScrollView scrollView;
    
    ScrollToPositionTaskAlt2(Radio102529 owner, ScrollView view) {
        this.radio = owner;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);        
    }
}
