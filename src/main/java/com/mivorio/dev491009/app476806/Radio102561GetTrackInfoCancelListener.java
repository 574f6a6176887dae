/*
 * Acts only while a lookup task is set; the result listeners null that field when they finish, so
 * a late cancel does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the lookup; with no lookup running nothing
 * happens.
 */
final class Radio102561GetTrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio102561 radio;

  Radio102561GetTrackInfoCancelListener(Radio102561 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoTask != null)
    {
      // The item and dialog are cleared as well, so a later request starts fresh.
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
