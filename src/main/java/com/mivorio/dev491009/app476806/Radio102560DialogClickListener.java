package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Sets radio.showingTrackInfo to false when any dialog button is clicked; which is ignored.
 */
final class Radio102560DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Radio102560 radio;

  Radio102560DialogClickListener(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
