/*
 * A static-only helper whose private constructor prevents instances; the intent names the
 * AudioService component explicitly along with the START action.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.Intent;

/**
 * Called from a station screen's onCreate: starts AudioService (action START), so it runs as a
 * started service and playback goes on after the screen unbinds.
 */
public final class ServiceHelper {

	private ServiceHelper() {
	}

	public static void init(Context context) {
		context.startService(new Intent(AudioService.ACTION_START, null, context, AudioService.class));
	}
}
