/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102560TrackInfoError
  implements Runnable
{
  final Radio102560 radio;

  Radio102560TrackInfoError(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }
}
