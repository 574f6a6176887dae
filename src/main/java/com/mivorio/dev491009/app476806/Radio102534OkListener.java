/*
 * Any button click on its dialog clears radio.showingTrackInfo. The which argument is ignored, so
 * every button has the same effect.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102534OkListener
    implements DialogInterface.OnClickListener
{
  private final Radio102534 radio;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102534</code> having this listener
   */
  Radio102534OkListener(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onClick(DialogInterface iface, int which)
  {
    radio.showingTrackInfo = false;
  }

}
