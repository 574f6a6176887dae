/*
 * Each run shows the current-time view when blinkVisible is set and hides it otherwise, then flips
 * the flag, so successive runs alternate and the time blinks.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
  final Radio102533 radio;

  AltBlinkRunnable(Radio102533 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void run() {
      if (this.radio.currentTimeView != null) {
          if (this.radio.blinkVisible) {
              this.radio.currentTimeView.setVisibility(View.VISIBLE);
          } else {
              this.radio.currentTimeView.setVisibility(View.INVISIBLE);
          }
          // The flag is flipped only when the view exists; without a view the flag stays as it is.
          this.radio.blinkVisible = !this.radio.blinkVisible ? true : false;
      }
  }
}
