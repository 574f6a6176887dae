/*
 * Reads trackInfoScrollY when run, not when built, so it uses the offset the screen holds at that
 * moment, which is 0 for a newly opened item.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog of Radio102533 back to the saved offset trackInfoScrollY.
 */
final class TrackInfoScrollRunnable implements Runnable {
  final Radio102533 radio;
  final ScrollView scrollView;

  TrackInfoScrollRunnable(Radio102533 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
