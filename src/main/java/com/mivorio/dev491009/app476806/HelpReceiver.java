/*
 * Loads the history file and merges it into the model. run opens the file, checks the root tag,
 * and turns each historical-record into an ActivityTimeWeight. It then joins those with the
 * records already held, under instanceLock. Only when the join adds records does it replace the
 * list, set canWriteHistory and post pruning and sorting to the model's handler. A missing file
 * does nothing; a malformed one is logged and leaves the model as it was.
 */
package com.mivorio.dev491009.app476806;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a model's history file (written by HelpSender) on the history thread and merges the
 * records into the model on the model's handler.
 */
final class HelpReceiver implements Runnable {
    final ActivityChooserModel model;

    private HelpReceiver(ActivityChooserModel model) {
        this.model = model;
    }

    /**
     * The byte argument is ignored.
     */
    HelpReceiver(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = this.model.context.openFileInput(this.model.historyFileName);
        } catch (FileNotFoundException e) {
            // No history written yet.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int type = XmlPullParser.START_DOCUMENT;
            // Skips the prolog, comments and whitespace up to the first start tag. An empty
            // document stops at END_DOCUMENT, whose null name then fails the root check.
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }
            if (!"historical-records".equals(parser.getName())) {
                throw new XmlPullParserException("Share records file does not start with historical-records tag.");
            }
            final List readRecords = new ArrayList();
            // Only start tags matter. Any start tag other than historical-record, even a nested
            // one, aborts the whole read before the model is touched.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!"historical-record".equals(parser.getName())) {
                    throw new XmlPullParserException("Share records file not well-formed.");
                }
                String activity = parser.getAttributeValue(null, "activity");
                // time and weight are parsed back from the decimal text HelpSender writes with
                // String.valueOf.
                long time = Long.parseLong(parser.getAttributeValue(null, "time"));
                float weight = Float.parseFloat(parser.getAttributeValue(null, "weight"));
                readRecords.add(new ActivityTimeWeight(activity, time, weight));
            }
            synchronized (this.model.instanceLock) {
                // The records read come first: those added since the read began are newer.
                Set records = new LinkedHashSet(readRecords);
                // Duplicates, as ActivityTimeWeight's equals judges them, collapse. For example, 3
                // read records a, b, c plus 4 held ones a, b, d, e give a set of 5; 5 differs from
                // 4, so the list is replaced.
                records.addAll(this.model.historicalRecords);
                if (records.size() == this.model.historicalRecords.size()) {
                    // Nothing new was read, so the model is left alone and nothing is posted; the
                    // finally block still closes the stream.
                    return;
                }
                this.model.historicalRecords.clear();
                this.model.historicalRecords.addAll(records);
                this.model.canWriteHistory = true;
            }
            this.model.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Pruning changes historicalRecords, so it runs under the lock; sorting
                    // follows outside it.
                    synchronized (model.instanceLock) {
                        model.pruneExcessiveHistoricalRecords();
                    }
                    model.sortActivitiesIfNeeded();
                }
            });
        } catch (XmlPullParserException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading historical record file: " + this.model.historyFileName, e);
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading historical record file: " + this.model.historyFileName, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
