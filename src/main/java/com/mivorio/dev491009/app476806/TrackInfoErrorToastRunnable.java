/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the screen
 * as context.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
   final Radio102569 radio;

   TrackInfoErrorToastRunnable(final Radio102569 radio) { this.radio = radio; }

   @Override
   public final void run() {
	   radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
