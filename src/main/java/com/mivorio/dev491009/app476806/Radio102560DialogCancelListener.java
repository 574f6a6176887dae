/*
 * Sets radio.showingTrackInfo to false when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102560DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio102560 radio;

  Radio102560DialogCancelListener(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
