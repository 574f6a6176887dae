/*
 * Reports whether the device is offline by negating NetworkChecker.isConnected for the given
 * context.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;

public final class NetworkStatus {

    public NetworkStatus() {
    }

    public static boolean isOffline(Context context) {
        return !NetworkChecker.isConnected(context);
    }
}
