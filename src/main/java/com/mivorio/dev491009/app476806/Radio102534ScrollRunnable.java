/*
 * Scrolls the given view to radio.trackInfoScrollY. The value is read when run executes, not when
 * the runnable is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102534ScrollRunnable
    implements Runnable
{
  private final Radio102534   radio;
  private final ScrollView  view;

  Radio102534ScrollRunnable(Radio102534 activity, ScrollView scrollView)
  {
    this.radio = activity;
    this.view = scrollView;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }

}
