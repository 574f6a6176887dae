/*
 * Ignores the dialog and which button was pressed and only clears the flag, pairing with
 * TrackInfoCancelListener102533 for the cancel path.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * OK on the track info dialog (dialog 2) of Radio102533: the dialog is no longer showing.
 */
final class TrackInfoOkListener102533 implements DialogInterface.OnClickListener {
  final Radio102533 radio;

  TrackInfoOkListener102533(Radio102533 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
  }
}
