/*
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key, matching
 * what DialogClickListener6 does on a button press.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
  final Radio102532 radio;

  DismissCancelListener2(Radio102532 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void onCancel(DialogInterface aDialog) {
    this.radio.showingTrackInfo = false;
  }
}
