/*
 * If a track-info lookup is running when the dialog is cancelled, cancels it with true, clears it
 * and the pending item, and removes dialog 3. With no task running, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102560TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio102560 radio;

  Radio102560TrackInfoCancelListener(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.pendingTrackItem = null;
      radio.removeDialog(3);
    }
  }
}
