/*
 * On dialog cancel, cancels a running trackInfoTask with interruption, then clears it and
 * pendingTrackInfoItem and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListener4
  implements DialogInterface.OnCancelListener
{
  final Radio102513 radio;

  TaskCancelListener4(Radio102513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // When no task is pending the cancel does nothing.
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackInfoItem = null;
      this.radio.removeDialog(3);
    }
  }
}
