/*
 * On cancel of its dialog, it stops a pending radio.infoTask with cancel(true), clears infoTask
 * and pendingItem, and removes dialog 3. It does nothing when no task is pending.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102535CancelTaskListener
    implements DialogInterface.OnCancelListener
{
  private final Radio102535 radio;

  Radio102535CancelTaskListener(Radio102535 activity)
  {
    radio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.infoTask != null)
    {
      radio.infoTask.cancel(true);
      radio.infoTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
  }

}
