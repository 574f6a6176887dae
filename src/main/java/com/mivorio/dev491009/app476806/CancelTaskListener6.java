/*
 * When the dialog is cancelled and a track-info lookup is pending, cancels it, forgets the task
 * and its item, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
  final Radio102532 radio;

  CancelTaskListener6(Radio102532 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void onCancel(DialogInterface aDialog) {
    if (this.radio.trackInfoTask != null) {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackItem = null;
      this.radio.removeDialog(3);
    }
  }
}
