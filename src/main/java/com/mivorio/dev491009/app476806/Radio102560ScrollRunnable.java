/*
 * Scrolls the given view to radio.trackInfoScrollY, reading the field when run rather than when
 * constructed.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102560ScrollRunnable
  implements Runnable
{
  final Radio102560 radio;
  final ScrollView scrollView;

  Radio102560ScrollRunnable(Radio102560 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
