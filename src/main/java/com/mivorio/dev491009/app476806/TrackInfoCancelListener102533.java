/*
 * Cancelling dialog 2, for instance with back, clears showingTrackInfo, matching what
 * TrackInfoOkListener102533 does for the OK button.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog (dialog 2) of Radio102533: the dialog is no longer showing.
 */
final class TrackInfoCancelListener102533 implements DialogInterface.OnCancelListener {
  final Radio102533 radio;

  TrackInfoCancelListener102533(Radio102533 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
  }
}
