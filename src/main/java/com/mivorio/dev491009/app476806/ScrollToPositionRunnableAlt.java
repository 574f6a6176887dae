/*
 * Scrolls the given view vertically to the screen's trackInfoScrollY, reading that value at run
 * time rather than when constructed.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
   final Radio102570 radio;
   final ScrollView scrollView;

   ScrollToPositionRunnableAlt(final Radio102570 radio, final ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
