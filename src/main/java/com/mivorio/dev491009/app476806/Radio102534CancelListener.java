/*
 * Clears radio.showingTrackInfo when the dialog it is attached to is cancelled, the same effect
 * Radio102534OkListener has on a button click.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102534CancelListener
    implements DialogInterface.OnCancelListener
{
  private final Radio102534 radio;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102534</code> having this listener
   */
  Radio102534CancelListener(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onCancel(DialogInterface iface)
  {
    radio.showingTrackInfo = false;
  }
}
