/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to gets
 * cancelled, leaving everything else untouched.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class AltDialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio102514 radio;

  AltDialogCancelListener(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
