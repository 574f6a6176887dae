/*
 * The which argument is ignored, so any button clears the flag; the info fields are left as they
 * are.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * The track info dialog's button: the dialog is no longer showing.
 */
final class Radio102561TrackInfoOkListener
  implements DialogInterface.OnClickListener
{
  final Radio102561 radio;

  Radio102561TrackInfoOkListener(Radio102561 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
