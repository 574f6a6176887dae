/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked, whatever
 * the button index.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogOkListener2
  implements DialogInterface.OnClickListener
{
  final Radio102513 radio;

  DialogOkListener2(Radio102513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
