/*
 * Holds a context and an intent and starts that activity each time run is called, so the launch
 * can be passed to anything that accepts a Runnable.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context ctx, Intent i) {
        this.context = ctx;
        this.intent = i;
    }

    @Override
    public final void run() {
        context.startActivity(intent);
    }
}
