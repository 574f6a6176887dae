/*
 * Restores a saved scroll position by scrolling the given ScrollView to the screen's
 * trackInfoScrollY, with x fixed at 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102548ScrollToPositionRunnable implements Runnable {
   final Radio102548 radio;
   final ScrollView view;

   Radio102548ScrollToPositionRunnable(Radio102548 radio, ScrollView view) {
      this.radio = radio;
      this.view = view;
   }

   public final void run() {
      this.view.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
