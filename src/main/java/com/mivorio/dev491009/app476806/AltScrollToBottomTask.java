/*
 * Scrolls the given ScrollView to the vertical offset in the activity's trackInfoScrollY, read
 * when the task runs rather than when it is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class AltScrollToBottomTask
  implements Runnable
{
  final Radio102514 radio;
  final ScrollView scrollView;

  AltScrollToBottomTask(Radio102514 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
