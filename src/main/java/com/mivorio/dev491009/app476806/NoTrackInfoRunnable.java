/*
 * Tells the user that Radio102533 could not look up track info and removes its progress dialog.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Posted by Radio102533 when there is no item to look up: closes dialog 3 and says so.
 */
final class NoTrackInfoRunnable implements Runnable {
  final Radio102533 radio;

  NoTrackInfoRunnable(Radio102533 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
      // Removing the dialog lets the next showDialog(3) build a new one.
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
