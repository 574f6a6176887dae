/*
 * Saves the model's history as XML. run copies historicalRecords under instanceLock, then writes
 * the copy outside the lock, so records added meanwhile wait for a later write. The file is opened
 * in private mode, which replaces any earlier content. A failure to open or write is only logged.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a model's history records to its history file on the history thread, in the form
 * HelpReceiver reads: historical-records holding one historical-record (activity, time, weight)
 * a record, oldest first.
 */
final class HelpSender implements Runnable {
    final ActivityChooserModel model;

    private HelpSender(ActivityChooserModel model) {
        this.model = model;
    }

    /**
     * The byte argument is ignored.
     */
    HelpSender(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        List records;
        synchronized (this.model.instanceLock) {
            // The copy keeps the list's order. HelpReceiver later reads the records back in this
            // order, ahead of the ones it already holds.
            records = new ArrayList(this.model.historicalRecords);
        }
        FileOutputStream out;
        try {
            out = this.model.context.openFileOutput(this.model.historyFileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing historical record file: " + this.model.historyFileName, e);
            return;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (int i = 0; i < records.size(); i++) {
                ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
                serializer.startTag(null, "historical-record");
                // activity is written as a flattened component name. time and weight are written
                // as decimal text that Long.parseLong and Float.parseFloat read back.
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing historical record file: " + this.model.historyFileName, e);
        } finally {
            try {
                // Once the file is open, the stream is closed on every path; a failure to close is
                // ignored.
                out.close();
            } catch (IOException e) {
            }
        }
    }
}
