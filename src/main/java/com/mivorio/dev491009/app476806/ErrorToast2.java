/*
 * Removes dialog 3 from the screen and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ErrorToast2 implements Runnable {
    final Radio102537 radio;
    
    ErrorToast2(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
