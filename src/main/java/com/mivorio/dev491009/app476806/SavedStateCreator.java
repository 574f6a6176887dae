/*
 * createFromParcel passes the whole Parcel to the SavedState constructor to read back; newArray
 * only allocates an array whose slots are null.
 */
package com.mivorio.dev491009.app476806;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SlidingPanel's saved state from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState>
{
    @Override
    public SlidingPanel.SavedState createFromParcel(Parcel in)
    {
        return new SlidingPanel.SavedState(in);
    }

    @Override
    public SlidingPanel.SavedState[] newArray(int size)
    {
        return new SlidingPanel.SavedState[size];
    }
}
