/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast; as a Runnable
 * it can be posted to run on the UI thread.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
  final Radio102532 radio;

  UnableToGetInfoRunnable2(Radio102532 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
