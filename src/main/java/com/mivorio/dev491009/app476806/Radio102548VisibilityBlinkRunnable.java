/*
 * Each run shows or hides the current-time view according to blinkVisible, then flips that flag,
 * so repeated runs make the view blink. Nothing happens while the view is null.
 */
package com.mivorio.dev491009.app476806;

final class Radio102548VisibilityBlinkRunnable implements Runnable {
   final Radio102548 radio;

   Radio102548VisibilityBlinkRunnable(Radio102548 radio) {
      this.radio = radio;
   }

   public final void run() {
      if (this.radio.timeCurrentView != null) {
         if (this.radio.blinkVisible) {
            this.radio.timeCurrentView.setVisibility(0);
         } else {
            this.radio.timeCurrentView.setVisibility(4);
         }
         this.radio.blinkVisible = !this.radio.blinkVisible;
      }
   }
}
