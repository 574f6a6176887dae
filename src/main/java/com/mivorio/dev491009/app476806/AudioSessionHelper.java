/*
 * Static alias with no state: init passes its context straight to ServiceHelper.init.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;

/**
 * The name some station screens use for ServiceHelper in their onCreate: starts AudioService.
 */
public final class AudioSessionHelper {

	private AudioSessionHelper() {
	}

	public static void init(Context context) {
		ServiceHelper.init(context);
	}
}
