/*
 * Removes dialog 3 and shows a long toast that track info could not be fetched, leaving the task
 * fields unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorTask
  implements Runnable
{
  final Radio102513 radio;

  TrackInfoErrorTask(Radio102513 radio)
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
