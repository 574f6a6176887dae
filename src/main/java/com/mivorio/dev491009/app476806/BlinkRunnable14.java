/*
 * Each run shows the current-time view when blinkVisible is set and hides it otherwise, then flips
 * the flag, so successive runs make the time blink.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
  final Radio102532 radio;

  BlinkRunnable14(Radio102532 this$0) {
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
          // The flag is flipped only when the view exists; without a view nothing changes.
          this.radio.blinkVisible = !this.radio.blinkVisible ? true : false;
      }
  }
}
