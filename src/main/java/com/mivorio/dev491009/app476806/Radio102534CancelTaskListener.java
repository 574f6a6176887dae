/*
 * When its dialog is cancelled, it calls cancel(true) on any pending radio.trackInfoTask, clears
 * the task and trackInfoItem, and removes dialog 3. If no task is pending, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102534CancelTaskListener
    implements DialogInterface.OnCancelListener
{
  private final Radio102534 radio;

  Radio102534CancelTaskListener(Radio102534 activity)
  {
    radio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }
  }

}
