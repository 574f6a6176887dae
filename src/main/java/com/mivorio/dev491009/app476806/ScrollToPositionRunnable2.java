/*
 * Scrolls the given view vertically to the screen's trackInfoScrollY, reading that value when run
 * rather than when built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
   final Radio102569 radio;
   final ScrollView scrollView;

   ScrollToPositionRunnable2(final Radio102569 radio, final ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
