/*
 * Supplies the action bar's share button as an ActivityChooserView backed by an
 * ActivityChooserModel, which is looked up by context and history file name. setShareIntent and
 * onCreateActionView each fetch the model through ActivityChooserModel.get with the current file
 * name. Both must therefore use the same name for the intent to reach the shown view, so change
 * the name before either is called.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share item: its view (ActivityChooserView) lists the activities that take
 * the share intent, ordered by the history kept in the history file, and starts the chosen one.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    /**
     * Default history file, used unless setShareHistoryFileName is called first.
     */
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserModel dataModel = ActivityChooserModel.get(this.context, this.historyFileName);
        ActivityChooserView chooserView = new ActivityChooserView(this.context);
        chooserView.setActivityChooserModel(dataModel);

        TypedValue outTypedValue = new TypedValue();
        // The overflow button's icon comes from the theme's actionModeShareDrawable attribute, so
        // the theme must define it.
        this.context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
        chooserView.setExpandActivityOverflowButtonDrawable(this.context.getResources().getDrawable(outTypedValue.resourceId));
        chooserView.provider = this;
        return chooserView;
    }

    /**
     * Sets the name of the file that keeps the share history.
     */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /**
     * Sets the intent to share: the list shows the activities that take it.
     */
    public void setShareIntent(Intent shareIntent) {
        ActivityChooserModel.get(this.context, this.historyFileName).setIntent(shareIntent);
    }
}
