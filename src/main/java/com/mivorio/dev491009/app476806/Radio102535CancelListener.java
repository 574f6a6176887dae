/*
 * Clears radio.showingTrackInfo when its dialog is cancelled, matching what Radio102535OkListener
 * does on a button click.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102535CancelListener
    implements DialogInterface.OnCancelListener
{
  private final Radio102535 radio;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102535</code> having this listener
   */
  Radio102535CancelListener(Radio102535 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onCancel(DialogInterface iface)
  {
    radio.showingTrackInfo = false;
  }
}
