/*
 * On dialog cancel, cancels the activity's asyncTask with interruption, then clears that task and
 * pendingItem and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class AltTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio102514 radio;

  AltTaskCancelListener(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no task pending the cancel does nothing, so a repeated cancel is a no-op.
    if (this.radio.asyncTask != null)
    {
      this.radio.asyncTask.cancel(true);
      this.radio.asyncTask = null;
      this.radio.pendingItem = null;
      this.radio.removeDialog(3);
    }
  }
}
