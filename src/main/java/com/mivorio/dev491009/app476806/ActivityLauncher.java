/*
 * Starts other screens through ActivityTracker.prepare().runWhenReady, which receives the calling
 * activity and a StartActivityRunnable. startIntent passes a ready-made intent. launchActivity
 * first builds a class name from the caller's package and a suffix. If that class extends
 * Activity, it gets an intent aimed at it. Any other class is created with its no-argument
 * constructor, and each of its declared methods named runIntent is called with the parent
 * activity.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntent(Activity other, Intent intent) {
        ActivityTracker.prepare().runWhenReady(other, new StartActivityRunnable(other, intent));
    }

    public static void launchActivity(Activity parent, String packageSuffix, String activityName) {
        // The class is looked up relative to the caller's package, so package "a.b" with suffix
        // "ui.Player" resolves to "a.b.ui.Player".
        String fullName = parent.getPackageName() + "." + packageSuffix;
        try {
            Class<Activity> activityBase = Activity.class;
            Class<?> otherClass = Class.forName(fullName);
            // isAssignableFrom also accepts Activity subclasses further down the hierarchy, not
            // just direct children.
            if (activityBase.isAssignableFrom(otherClass)) {
                Intent intent = new Intent(parent, otherClass);
                intent.addFlags(67108864);
                ActivityTracker.prepare().runWhenReady(parent, new StartActivityRunnable(parent, intent));
            } else {
                // This needs an accessible no-argument constructor; the failures it can throw are
                // caught at the bottom and ignored.
                Object instance = otherClass.newInstance();
                for (Method method : otherClass.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // Each method is called with the parent as its only argument, and an
                            // exception thrown inside runIntent is swallowed.
                            method.invoke(instance, new Object[]{parent});
                        } catch (InvocationTargetException ex) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String msg = "Unknown class '" + fullName + "' for '" + activityName + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }
}
