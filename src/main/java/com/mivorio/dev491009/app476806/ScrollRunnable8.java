/*
 * Scrolls the given ScrollView to the stored vertical offset trackInfoScrollY with x at 0; as a
 * Runnable it can be posted to run later.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
  final Radio102532 radio;
  final ScrollView view;

  ScrollRunnable8(Radio102532 this$0, ScrollView scrollView) {
    this.radio = this$0;
    this.view = scrollView;
  }

  @Override
  public final void run() {
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
