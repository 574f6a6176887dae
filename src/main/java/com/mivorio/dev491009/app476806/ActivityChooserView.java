/*
 * Shows the share action as two buttons over an IcsListPopupWindow of activities. The default
 * button starts the model's default activity, and the other button opens the popup. Button clicks,
 * the popup's item clicks and its dismissal all go to one ActivityChooserListener, while the
 * data-set observers keep the buttons and list in step with the adapter and model.
 * showPopupUnchecked must follow setActivityChooserModel, and the popup is created lazily by f(),
 * which every popup query goes through.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: a button that starts the model's default activity and a button
 * that opens a list of the activities (ActivityChooserAdapter) to choose from. Clicks go to
 * ActivityChooserListener.
 */
class ActivityChooserView extends ViewGroup {
    /**
     * Whether list rows can be shown activated (Honeycomb and later).
     */
    static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ActivityChooserAdapter adapter;
    private final ActivityChooserListener callbacks;
    private final IcsLinearLayout content;
    /**
     * Kept so updateAppearance can put the background back after removing it while the default
     * button is hidden.
     */
    private final Drawable contentBackground;
    final FrameLayout defaultActivityButton;
    private final ImageView defaultActivityButtonImage;
    final FrameLayout expandActivityOverflowButton;
    private final ImageView expandActivityOverflowButtonImage;
    /**
     * Set once in the constructor; showPopupUnchecked caps the popup's content width with it.
     */
    private final int listPopupMaxWidth;

    /**
     * Registered on the model while the view is attached, so the list follows the model.
     */
    final ChooserDataObserver k = new ChooserDataObserver(this);
    /**
     * Added to the view tree each time the list opens, and taken off again by dismissPopup or
     * onDetachedFromWindow.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
    private IcsListPopupWindow listPopupWindow;
    /**
     * When set, it hears subUiVisibilityChanged(true) each time the list opens.
     */
    ActionProvider provider;
    PopupWindow.OnDismissListener onDismissListener;
    /**
     * When true, the opened list also includes the default button's activity.
     */
    boolean isSelectingDefaultActivity;
    int initialActivityCount = 4;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;

        // Inflated with attachToRoot true, so the layout's content becomes this view's single
        // child, which onMeasure and onLayout size.
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        // One listener object serves both buttons' clicks, the default button's long click, and
        // the popup's item clicks and dismissal, wired in f().
        this.callbacks = new ActivityChooserListener(this, (byte) 0);

        this.content = (IcsLinearLayout) findViewById(R.id.abs__activity_chooser_view_content);
        this.contentBackground = this.content.getBackground();

        this.defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        this.defaultActivityButton.setOnClickListener(this.callbacks);
        this.defaultActivityButton.setOnLongClickListener(this.callbacks);
        this.defaultActivityButtonImage = (ImageView) this.defaultActivityButton.findViewById(R.id.abs__image);

        this.expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        this.expandActivityOverflowButton.setOnClickListener(this.callbacks);
        this.expandActivityOverflowButtonImage = (ImageView) this.expandActivityOverflowButton.findViewById(R.id.abs__image);

        this.adapter = new ActivityChooserAdapter(this);
        this.adapter.registerDataSetObserver(new ChooserDataObserver2(this));

        // The popup may grow to the larger of half the screen width and the preference-dialog
        // width; on a 720-pixel-wide screen that is at least 360 pixels.
        this.listPopupMaxWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels / 2,
                context.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    /**
     * Shows the activities of this model.
     */
    public final void setActivityChooserModel(ActivityChooserModel dataModel) {
        this.adapter.setDataModel(dataModel);
    }

    public final void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        this.expandActivityOverflowButtonImage.setImageDrawable(drawable);
    }

    /**
     * Opens the list with at most maxActivityCount rows; beyond them a footer row opens the full
     * list (Integer.MAX_VALUE shows all).
     */
    final void showPopupUnchecked(int maxActivityCount) {
        // Throws before any listener is added or the popup is built, so the model must be set
        // first.
        if (this.adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);

        final boolean defaultActivityButtonShown = this.defaultActivityButton.getVisibility() == VISIBLE;
        final int activityCount = this.adapter.getActivityCount();
        // When the default button is shown, its activity stays out of the list, so one more
        // activity is allowed before a footer is needed.
        final int maxActivityCountOffset = defaultActivityButtonShown ? 1 : 0;
        // With maxActivityCount 4 and the default button shown, 6 activities get a footer with 3
        // rows, while 5 activities fit without one; Integer.MAX_VALUE never gets a footer.
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + maxActivityCountOffset) {
            this.adapter.setShowFooter(true);
            // The footer takes one row slot, so the row limit drops by one.
            this.adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            this.adapter.setShowFooter(false);
            this.adapter.setMaxActivityCount(maxActivityCount);
        }

        IcsListPopupWindow popupWindow = f();
        // When the list is already showing, only the footer and row limit set above change; the
        // width, default row and provider call are left alone.
        if (!popupWindow.isShowing()) {
            // The list leaves out the activity of the default button, unless a new default is
            // being chosen.
            if (this.isSelectingDefaultActivity || !defaultActivityButtonShown) {
                this.adapter.setShowDefaultActivity(true, defaultActivityButtonShown);
            } else {
                this.adapter.setShowDefaultActivity(false, false);
            }
            // The width is measured each time the list opens: the widest row, capped by
            // listPopupMaxWidth.
            popupWindow.setContentWidth(Math.min(this.adapter.measureContentWidth(), this.listPopupMaxWidth));
            popupWindow.show();
            if (this.provider != null) {
                this.provider.subUiVisibilityChanged(true);
            }
        }
    }

    /**
     * Closes the list if it is open. Always returns true.
     */
    public final boolean dismissPopup() {
        if (c()) {
            f().dismiss();
            // The observer is fetched again because removing a listener from one that is no longer
            // alive would throw.
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
            }
        }
        return true;
    }

    /**
     * Whether the list is showing.
     */
    final boolean c() {
        return f().isShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The model set at this point gets the observer, and onDetachedFromWindow takes it off the
        // same model again.
        ActivityChooserModel dataModel = this.adapter.getDataModel();
        if (dataModel != null) {
            dataModel.registerObserver(this.k);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityChooserModel dataModel = this.adapter.getDataModel();
        if (dataModel != null) {
            try {
                dataModel.unregisterObserver(this.k);
            } catch (IllegalStateException e) {
                // Not registered.
            }
        }
        // The layout listener is also removed here, in case the view detaches while the list is
        // open.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = this.content;
        // Without the default button the view is as tall as the action bar, like an ordinary
        // action button.
        if (this.defaultActivityButton.getVisibility() != VISIBLE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        // The view takes exactly the size measured for its content.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content fills the whole view from its own origin.
        this.content.layout(0, 0, right - left, bottom - top);
        // After each layout an open list is refreshed with its current row limit, so the footer
        // follows any change in the activity count or the default button. A closed list only gets
        // a dismissPopup call.
        if (c()) {
            showPopupUnchecked(this.adapter.getMaxActivityCount());
        } else {
            dismissPopup();
        }
    }

    /**
     * The list popup, created on first use.
     */
    final IcsListPopupWindow f() {
        // The popup is built on first use, not in the constructor; c() and dismissPopup call this
        // too, so even asking whether the list is showing creates the popup.
        if (this.listPopupWindow == null) {
            this.listPopupWindow = new IcsListPopupWindow(getContext());
            this.listPopupWindow.setAdapter(this.adapter);
            this.listPopupWindow.setAnchorView(this);
            this.listPopupWindow.setModal(true);
            this.listPopupWindow.setOnItemClickListener(this.callbacks);
            this.listPopupWindow.setOnDismissListener(this.callbacks);
        }
        return this.listPopupWindow;
    }

    /**
     * Enables the list button while there are rows, and shows the default activity's icon on the
     * default button while there are activities.
     */
    final void updateAppearance() {
        // The button is disabled when the adapter has no rows at all.
        this.expandActivityOverflowButton.setEnabled(this.adapter.getCount() > 0);

        if (this.adapter.getActivityCount() > 0) {
            this.defaultActivityButton.setVisibility(VISIBLE);
            ResolveInfo activity = this.adapter.getDefaultActivity();
            PackageManager packageManager = this.context.getPackageManager();
            this.defaultActivityButtonImage.setImageDrawable(activity.loadIcon(packageManager));
            this.defaultActivityButton.setContentDescription(activity.loadLabel(packageManager));
        } else {
            this.defaultActivityButton.setVisibility(View.GONE);
        }

        // The content background is shown only while the default button is visible, and removed
        // otherwise.
        if (this.defaultActivityButton.getVisibility() == VISIBLE) {
            this.content.setBackgroundDrawable(this.contentBackground);
        } else {
            this.content.setBackgroundDrawable(null);
        }
    }
}
