/*
 * Records the lifecycle state of each of the app's activities and keeps, per activity, the starts
 * that must wait until it is resumed. The static lifecycle callbacks feed the single instance.
 * runWhenReady either runs a task at once or queues it, and setState runs the queue when the
 * activity reaches RESUMED. Both maps have weak keys, so an activity that is garbage-collected
 * drops its state and its queue. Every task runs on the thread that made the call, while the
 * tracker's lock is held.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the lifecycle of the app's activities. Starts handed to runWhenReady wait until the
 * activity that asked for them is in front (resumed); an activity that never reported to the
 * tracker is taken as ready.
 */
public final class ActivityTracker {
    /**
     * Only RESUMED is ever tested; the other values just mark an activity as known and not in
     * front.
     */
    private static final int CREATED = 1, STARTED = 2, RESUMED = 3, STOPPED = 4;

    private static final ActivityTracker instance = new ActivityTracker();

    private final Map<Activity, Integer> states = new WeakHashMap<Activity, Integer>();
    private final Map<Activity, List<Runnable>> pending = new WeakHashMap<Activity, List<Runnable>>();

    private ActivityTracker() {
    }

    /**
     * The one tracker of the app.
     */
    public static ActivityTracker prepare() {
        return instance;
    }

    /**
     * Runs the task now if the activity is in front or unknown to the tracker, else when it next
     * resumes. Tasks of an activity that is destroyed first are dropped.
     */
    public synchronized void runWhenReady(Activity activity, Runnable task) {
        Integer state = states.get(activity);
        // After onCreate and onStart the state is STARTED, so the task waits; after onPause it is
        // STARTED again, and new tasks queue once more.
        if (state == null || state == RESUMED) {
            task.run();
            return;
        }
        List<Runnable> tasks = pending.get(activity);
        if (tasks == null) {
            tasks = new ArrayList<Runnable>();
            pending.put(activity, tasks);
        }
        tasks.add(task);
    }

    private synchronized void setState(Activity activity, int state) {
        states.put(activity, state);
        if (state == RESUMED) {
            // The queue is removed before its tasks run. Because the state is now RESUMED and the
            // lock is reentrant, a task that calls runWhenReady for the same activity runs at
            // once.
            List<Runnable> tasks = pending.remove(activity);
            if (tasks != null) {
                for (Runnable task : tasks) {
                    task.run();
                }
            }
        }
    }

    public static void onCreate(Activity activity) {
        instance.setState(activity, CREATED);
    }

    public static void onStart(Activity activity) {
        instance.setState(activity, STARTED);
    }

    /**
     * The activity is not named here; its onStart follows and records it.
     */
    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
        instance.setState(activity, RESUMED);
    }

    public static void onPause(Activity activity) {
        // A paused activity counts as started but not in front, so new tasks queue.
        instance.setState(activity, STARTED);
    }

    public static void onStop(Activity activity) {
        instance.setState(activity, STOPPED);
    }

    public static void onDestroy(Activity activity) {
        synchronized (instance) {
            // Both the state and the queue go, so a later runWhenReady for this activity treats it
            // as unknown and runs at once.
            instance.states.remove(activity);
            instance.pending.remove(activity);
        }
    }

    /**
     * Back leaves the activity: the starts it still waits for are dropped.
     */
    public static void onBackPressed(Activity activity) {
        synchronized (instance) {
            instance.pending.remove(activity);
        }
    }
}
