/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the screen
 * as the context.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorToastRunnableAlt implements Runnable {
   final Radio102570 radio;

   TrackInfoErrorToastRunnableAlt(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void run() {
	   radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
