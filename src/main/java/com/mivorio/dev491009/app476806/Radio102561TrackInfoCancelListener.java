/*
 * Dismissing with the back key or by touching outside reaches onCancel, not the button listener,
 * so both paths clear the flag; the info fields stay filled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo, as its button does.
 */
final class Radio102561TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio102561 radio;

  Radio102561TrackInfoCancelListener(Radio102561 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
