/*
 * Handles the clicks, long clicks, list row taps and popup dismissal of one ActivityChooserView,
 * reading and writing that view's fields directly. A tap on the default button launches the
 * default activity. A long press on it opens the popup to pick a new default. The overflow button
 * opens the popup to launch an activity. onItemClick later acts on the isSelectingDefaultActivity
 * flag that the earlier press set, so the order is: a press sets the mode, then a row tap uses it.
 */
package com.mivorio.dev491009.app476806;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener
    implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{

    private ActivityChooserListener(ActivityChooserView activitychooserview)
    {
        chooserView = activitychooserview;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ActivityChooserListener(ActivityChooserView activitychooserview, byte byte0)
    {
        this(activitychooserview);
    }

    @Override
    public final void onClick(View view)
    {
        // Views are matched by identity, and any view other than the two buttons throws
        // IllegalArgumentException.
        if(view == chooserView.defaultActivityButton)
        {
            chooserView.dismissPopup();
            // The default ResolveInfo is turned back into its index because chooseActivity takes
            // an index, not a ResolveInfo.
            ResolveInfo resolveinfo = chooserView.adapter.getDefaultActivity();
            int i = chooserView.adapter.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = chooserView.adapter.getDataModel().chooseActivity(i);
            // chooseActivity may return null, and then nothing is started.
            if(intent != null)
                chooserView.context.startActivity(intent);
        } else
        if(view == chooserView.expandActivityOverflowButton)
        {
            // Clearing the flag makes a later row tap launch the tapped activity rather than
            // record a default.
            chooserView.isSelectingDefaultActivity = false;
            chooserView.showPopupUnchecked(chooserView.initialActivityCount);
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss()
    {
        // The outside listener and the provider are both optional, and each is notified only when
        // set.
        if(chooserView.onDismissListener != null)
            chooserView.onDismissListener.onDismiss();
        if(chooserView.provider != null)
            chooserView.provider.subUiVisibilityChanged(false);
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Rows of type 0 are activities. Type 1 passes Integer.MAX_VALUE to showPopupUnchecked
        // instead of initialActivityCount. Any other type throws.
        switch(((ActivityChooserAdapter)adapterview.getAdapter()).getItemViewType(i))
        {
        case 0:
            chooserView.dismissPopup();
            if(chooserView.isSelectingDefaultActivity)
            {
                // In select-default mode, row 0 changes nothing; any higher row becomes the
                // default.
                if(i > 0)
                    chooserView.adapter.getDataModel().setDefaultActivity(i);
            } else
            {
                // When the adapter hides the default activity, list row i maps to model index i+1;
                // for example, row 0 launches activity 1.
                if(!chooserView.adapter.isShowDefaultActivity())
                    i++;
                Intent intent = chooserView.adapter.getDataModel().chooseActivity(i);
                if(intent != null)
                    chooserView.context.startActivity(intent);
            }
            break;

        case 1:
            chooserView.showPopupUnchecked(Integer.MAX_VALUE);
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view)
    {
        if(view == chooserView.defaultActivityButton)
        {
            // With an empty adapter the long press is still consumed, but no popup opens.
            if(chooserView.adapter.getCount() > 0)
            {
                chooserView.isSelectingDefaultActivity = true;
                chooserView.showPopupUnchecked(chooserView.initialActivityCount);
            }
        } else
        {
            throw new IllegalArgumentException();
        }
        // Returning true marks the long click as handled, so no normal click follows it.
        return true;
    }

    final ActivityChooserView chooserView;
}
