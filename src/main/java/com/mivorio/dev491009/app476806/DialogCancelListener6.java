/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled;
 * nothing else changes.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelListener6
  implements DialogInterface.OnCancelListener
{
  final Radio102513 radio;

  DialogCancelListener6(Radio102513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
