package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListener6 implements DialogInterface.OnClickListener {
  final Radio102532 radio;

  DialogClickListener6(Radio102532 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void onClick(DialogInterface aDialog, int aWhich) {
    // Runs for every button, whatever aWhich is, so the screen stops treating the track info as
    // shown.
    this.radio.showingTrackInfo = false;
  }
}
