/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102547TrackInfoErrorRunnable implements Runnable {
   final Radio102547 radio;

   Radio102547TrackInfoErrorRunnable(Radio102547 radio) {
      this.radio = radio;
   }

   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
   }
}
