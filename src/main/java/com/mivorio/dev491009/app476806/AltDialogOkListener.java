/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked; the dialog
 * and button index are ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class AltDialogOkListener
  implements DialogInterface.OnClickListener
{
  final Radio102514 radio;

  AltDialogOkListener(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
