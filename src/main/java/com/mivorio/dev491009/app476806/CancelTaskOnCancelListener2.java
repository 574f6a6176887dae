/*
 * On cancel of a dialog, this stops a running track-info task with interruption, clears the task
 * and pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio102521 activity;

    CancelTaskOnCancelListener2(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Radio102521.clearTrackInfoTask(activity);
            Radio102521.clearGettingItem(activity);
            activity.removeDialog(3);
        }
    }
}
