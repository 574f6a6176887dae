/*
 * A LinearLayout that reads an animation duration from its styled attributes and loads a fade
 * animation once at construction. It keeps an open flag and an animation listener, and its
 * SavedState carries the open state through a Parcel as an int.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    Animation.AnimationListener animationListener = new PanelAnimationListener(this);
    private int duration = 300;

    private boolean open = false;
    private Animation animation = null;

    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Index 0 of the styleable array is read as the duration, falling back to 300 ms when the
        // attribute is absent; recycle returns the TypedArray after use.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SlidingPanel, 0, 0);
        duration = a.getInt(0, 300);
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String msg = "SlidingPanel construct isOpen: " + open;
    }

    static class SavedState extends BaseSavedState
    {
        public static final Creator CREATOR = new SavedStateCreator();
        int openState;

        /**
         * Reads the fields in the same order writeToParcel writes them: the base state first, then
         * openState.
         */
        SavedState(Parcel in)
        {
            super(in);
            openState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(openState);
        }
    }
}
