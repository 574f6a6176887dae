/*
 * Reports a failed track info lookup by removing dialog 3 and showing a long toast. Unlike the
 * callbacks, it leaves the trackInfo fields and showingTrackInfo untouched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102534TrackInfoErrorRunnable
    implements Runnable
{
  private final Radio102534 radio;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102534</code> having this runnable
   */
  Radio102534TrackInfoErrorRunnable(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
