package com.mivorio.dev491009.app476806;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter for the chooser. It shows up to maxActivityCount activities from the model,
 * optionally leaves out the default one, and can add a footer as the last row.
 */
final class ActivityChooserAdapter extends BaseAdapter {

    final ActivityChooserView chooserView;

    private ActivityChooserModel dataModel;

    private boolean showFooter;

    /**
     * Defaults to four activity rows; the footer is counted on top of this cap.
     */
    private int maxActivityCount = 4;

    private boolean showDefaultActivity = true;

    private boolean highlightDefault;

    ActivityChooserAdapter(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getItemViewType(int position) {
        // The footer is always the last row, with view type 1. Every other row is type 0.
        if (showFooter && position == getCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        // Example: 6 activities with the default hidden and a footer gives min(5, 4) + 1 = 5 rows.
        int count = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, maxActivityCount);
        if (showFooter) {
            count++;
        }
        return count;
    }

    public final boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // The default comes first in the model, so while it is hidden, row n maps to model
                // index n + 1.
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return dataModel.getActivity(position);
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // A recycled view is reused only if it is an activity row. A footer view carries
                // id 1, so it is inflated anew.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.context.getPackageManager();
                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                // Set the title
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));
                // Highlight the default
                if (ActivityChooserView.t) {
                    // Only row 0 is activated, and only when the default is both shown and
                    // highlighted. Every other row is reset because views are recycled.
                    if (showDefaultActivity && position == 0 && highlightDefault) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                break;
            case 1:
                // The footer text is set only when the view is inflated; a recycled footer with id
                // 1 keeps its existing text.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.context
                            .getString(R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        return convertView;
    }

    /**
     * Sets whether to show the default activity.
     *
     * @param showDefaultActivity
     *            True to show the default activity.
     * @param highlightDefaultActivity
     *            True to highlight the default activity.
     */
    public final void setShowDefaultActivity(boolean showDefaultActivity,
            boolean highlightDefaultActivity) {
        // Notifies only on a real change, so repeated calls trigger no relayout.
        if (this.showDefaultActivity != showDefaultActivity
                || this.highlightDefault != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    /**
     * Gets the data model backing this adapter.
     *
     * @return The adapted data model.
     */
    public final ActivityChooserModel getDataModel() {
        return dataModel;
    }

    /**
     * Sets the model to be visualized.
     *
     * @param dataModel
     *            The model to be visualized.
     */
    public final void setDataModel(ActivityChooserModel dataModel) {
        // Observers are swapped only while chooserView is shown.
        final ActivityChooserModel oldDataModel = chooserView.adapter.dataModel;
        // Unregister from the old model.
        if (oldDataModel != null && chooserView.isShown()) {
            // An IllegalStateException from unregistering is ignored, so the new model still gets
            // set.
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException e) {
            }
        }
        // Set the new model.
        this.dataModel = dataModel;
        // Register to observe the new model.
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets whether to show a footer item.
     *
     * @param showFooter
     *            True to show a footer item.
     */
    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the maximal number of activities to display in the chooser.
     * <p>
     * If you want to show all the activities set this value to
     * {@link Integer#MAX_VALUE}
     * </p>
     *
     * @param maxActivityCount
     *            The maximal activity count.
     */
    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Gets the default activity, which is shown as the first one.
     *
     * @return The default activity, <code>null</code> if there is none.
     */
    public final ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    /**
     * Gets the number of activities the adapter contains independent of the
     * the max activity count.
     *
     * @return The activity count.
     */
    public final int getActivityCount() {
        return dataModel.getActivityCount();
    }

    /**
     * Gets the maximum number of activities shown in the list.
     * See {@link #setMaxActivityCount(int)}.
     *
     * @return The max number of activities.
     */
    public final int getMaxActivityCount() {
        return maxActivityCount;
    }

    /**
     * Gets an optimum width for all items to fit.
     *
     * @return The width in pixels.
     */
    public final int measureContentWidth() {
        // Measure all activities, not only the ones currently shown.
        final int oldMaxActivityCount = maxActivityCount;
        // getCount and getView both read maxActivityCount, so the cap is lifted before counting
        // and restored after the loop.
        maxActivityCount = Integer.MAX_VALUE;

        int contentWidth = 0;
        View itemView = null;
        // UNSPECIFIED specs let each row report its natural width. A single item view is reused
        // for every row.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int itemCount = getCount();
        for (int i = 0; i < itemCount; i++) {
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }

        maxActivityCount = oldMaxActivityCount;

        return contentWidth;
    }

}
