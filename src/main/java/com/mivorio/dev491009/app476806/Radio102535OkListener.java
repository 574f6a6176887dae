/*
 * Any click on its dialog clears radio.showingTrackInfo. The which argument is ignored, so all
 * buttons act alike.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102535OkListener
    implements DialogInterface.OnClickListener
{
  private final Radio102535 radio;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102535</code> having this listener
   */
  Radio102535OkListener(Radio102535 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onClick(DialogInterface iface, int which)
  {
    radio.showingTrackInfo = false;
  }

}
