/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; pendingItem and
 * asyncTask are left as they are.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoAltErrorTask
  implements Runnable
{
  final Radio102514 radio;

  TrackInfoAltErrorTask(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
  }
}
