/*
 * Keeps one shared model per history file name: get returns the registered instance, creating it
 * and queueing a background history read on first use. The model holds the activities that resolve
 * the current intent, wrapped as ResolveInfoWeight, and a list of ActivityTimeWeight history
 * records. After either list changes, both go to historyImpl and registered DataSetObservable
 * observers are notified. Choosing an activity or setting a default adds a history record, which
 * prunes the list to historyMaxSize, queues a background write and re-sorts. List changes here are
 * made under instanceLock, and file reads and writes run one at a time on a shared single-thread
 * executor.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    /**
     * Guards MODEL_REGISTRY, so two threads asking for the same file name get the same model.
     */
    private static final Object REGISTRY_LOCK = new Object();
    /**
     * Maps the file name as passed to get, not the .xml-suffixed one, to its model; no code
     * removes entries.
     */
    private static final Map MODEL_REGISTRY = new HashMap();
    /**
     * One worker thread for every model, so queued history reads and writes run one at a time, in
     * submission order.
     */
    private static final Executor HISTORY_EXECUTOR = Executors.newSingleThreadExecutor();
    static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
    final Object instanceLock = new Object();
    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    /**
     * Receives the activity list and a read-only view of the history each time
     * sortActivitiesIfNeeded runs.
     */
    private TwoListCallback historyImpl = new PlaylistScorer(this, (byte)0);
    final Context context;
    final String historyFileName;
    /**
     * Upper bound on kept history records; pruneExcessiveHistoricalRecords drops the oldest
     * entries beyond it.
     */
    private int historyMaxSize = 50;
    private Intent intent;
    private ActivityChooseListener listener;
    /**
     * This flag and canWriteHistory both start true, so the first get for a new model passes its
     * check and queues the read.
     */
    private boolean canReadHistory = true;
    private boolean readShareHistoryCalled = false;
    boolean canWriteHistory = true;
    /**
     * Built on the thread that first calls get for this name, using that thread's Looper.
     */
    final Handler handler = new Handler();

    private ActivityChooserModel(Context context, String historyFile) {
        this.context = context.getApplicationContext();
        // Adds .xml unless the name is null, empty or already ends in it, so "history" becomes
        // "history.xml"; a null or empty name turns off file reads and writes.
        this.historyFileName = TextUtils.isEmpty(historyFile) || historyFile.endsWith(".xml") ? historyFile : historyFile + ".xml";
    }

    /**
     * Returns the same model for the same name on every call; the context is used only when the
     * model is first created.
     */
    public static ActivityChooserModel get(Context context, String historyFile) {
        ActivityChooserModel model;
        synchronized (REGISTRY_LOCK) {
            model = (ActivityChooserModel)MODEL_REGISTRY.get(historyFile);
            if (model == null) {
                model = new ActivityChooserModel(context, historyFile);
                MODEL_REGISTRY.put(historyFile, model);
            }
            synchronized (model.instanceLock) {
                // The read is queued only when both flags are true; addHistoricalRecord leaves
                // canWriteHistory false, so later calls skip this unless that flag is set again.
                if (model.canReadHistory && model.canWriteHistory) {
                    model.canReadHistory = false;
                    // addHistoricalRecord refuses to run unless this has been set.
                    model.readShareHistoryCalled = true;
                    if (!TextUtils.isEmpty(model.historyFileName)) {
                        HISTORY_EXECUTOR.execute(new HelpReceiver(model, (byte)0));
                    }
                }
            }
        }
        return model;
    }

    /**
     * ArrayList.add always returns true, so the body below runs for every record; the model must
     * come from get, which sets readShareHistoryCalled.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight record) {
        synchronized (this.instanceLock) {
            boolean added = this.historicalRecords.add(record);
            if (added) {
                // Because this is set just before the write check, every added record queues a
                // write when a file name is set.
                this.canWriteHistory = true;
                this.pruneExcessiveHistoricalRecords();
                // Taking instanceLock again while already holding it does not block, since Java
                // monitors are reentrant.
                synchronized (this.instanceLock) {
                    if (!this.readShareHistoryCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (this.canWriteHistory) {
                        this.canWriteHistory = false;
                        this.canReadHistory = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            HISTORY_EXECUTOR.execute(new HelpSender(this, (byte)0));
                        }
                    }
                }
                // Re-sorting lets the new record affect activity order, so indices taken before
                // this call may no longer match.
                this.sortActivitiesIfNeeded();
            }
            return added;
        }
    }

    /**
     * With an empty activity list nothing is scored and observers are not told.
     */
    final void sortActivitiesIfNeeded() {
        synchronized (this.instanceLock) {
            if (this.historyImpl != null && !this.activities.isEmpty()) {
                // The history is wrapped read-only so historyImpl cannot change it.
                this.historyImpl.onListsUpdated(this.activities, Collections.unmodifiableList(this.historicalRecords));
                this.notifyChanged();
            }
        }
    }

    /**
     * Takes no lock itself; addHistoricalRecord calls it while holding instanceLock.
     */
    final void pruneExcessiveHistoricalRecords() {
        List list = this.historicalRecords;
        // Example: 53 records with the limit 50 give excess 3, so index 0 is removed three times,
        // keeping the 50 most recently appended.
        int excess = list.size() - this.historyMaxSize;
        if (excess > 0) {
            // A shortened list counts as a change for the write check in addHistoricalRecord.
            this.canWriteHistory = true;
            for (int i = 0; i < excess; ++i) {
                this.historicalRecords.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized (this.instanceLock) {
            return this.activities.size();
        }
    }

    /**
     * Compares by reference, not equals, so only ResolveInfo objects taken from this model match;
     * returns -1 otherwise. Reads without instanceLock.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List list = this.activities;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            if (((ResolveInfoWeight)list.get(i)).resolveInfo != resolveInfo) continue;
            return i;
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.instanceLock) {
            return ((ResolveInfoWeight)this.activities.get(index)).resolveInfo;
        }
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.instanceLock) {
            // The first entry after sorting is the default; null when nothing resolves the intent.
            ResolveInfo resolveInfo = this.activities.isEmpty() ? null : ((ResolveInfoWeight)this.activities.get(0)).resolveInfo;
            return resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (this.instanceLock) {
            // The same Intent object returns at once, while an equal but distinct object queries
            // the PackageManager again.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            this.activities.clear();
            if (this.intent != null) {
                // Flags 0: each activity the PackageManager resolves for the intent is wrapped, in
                // the order returned, before sorting.
                Iterator iterator = this.context.getPackageManager().queryIntentActivities(intent, 0).iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
                    this.activities.add(new ResolveInfoWeight(this, resolveInfo));
                }
                // If the query found nothing, the list stays empty and this call sends no
                // notification.
                this.sortActivitiesIfNeeded();
            } else {
                // A null intent leaves no activities; observers are told directly, since the sort
                // step skips an empty list.
                this.notifyChanged();
            }
        }
    }

    public final void setActivityChooseListener(ActivityChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a copy of the current intent aimed at the chosen activity, or null with no history
     * record when the listener's onChooseActivity returns true. Reads activities without
     * instanceLock.
     */
    public final Intent chooseActivity(int index) {
        ResolveInfoWeight activity = (ResolveInfoWeight)this.activities.get(index);
        ComponentName chosenName = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);
        if (this.listener != null) {
            Intent choiceIntentCopy = new Intent(choiceIntent);
            if (this.listener.onChooseActivity()) {
                return null;
            }
        }
        // Each choice adds a record of weight 1.0 stamped with the current time; the re-sort that
        // follows may change indices.
        this.addHistoricalRecord(new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0f));
        return choiceIntent;
    }

    /**
     * Leaves the list order untouched and adds a history record whose weight comes from the
     * current first entry.
     */
    public final void setDefaultActivity(int index) {
        ResolveInfoWeight newDefault = (ResolveInfoWeight)this.activities.get(index);
        ResolveInfoWeight oldDefault = (ResolveInfoWeight)this.activities.get(0);
        // Weight the new default just above the current first entry
        float weight = oldDefault != null ? oldDefault.weight - newDefault.weight + 5.0f : 1.0f;
        ComponentName defaultName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight));
    }
}
