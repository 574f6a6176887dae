package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using blinkVisible as the toggle,
 * so repeated runs make it blink.
 */
final class BlinkRunnable6 implements Runnable {
   final Radio102570 radio;

   BlinkRunnable6(final Radio102570 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.currentTimeView != null) {
         if (radio.blinkVisible) {
        	 radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
        	 radio.currentTimeView.setVisibility(View.INVISIBLE);
         }
         
         // The flag flips only when the view exists.
         boolean blinkVisible = !radio.blinkVisible;
         radio.blinkVisible = blinkVisible;
      }
   }
}
