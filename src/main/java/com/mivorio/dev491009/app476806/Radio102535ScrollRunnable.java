/*
 * Scrolls the given view to radio.trackInfoScrollY, read at the moment run executes rather than
 * when the runnable is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102535ScrollRunnable
    implements Runnable
{
  private final Radio102535   radio;
  private final ScrollView  view;

  Radio102535ScrollRunnable(Radio102535 activity, ScrollView scrollView)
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
