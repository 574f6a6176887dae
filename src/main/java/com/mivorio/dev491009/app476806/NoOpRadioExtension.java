/*
 * An AdProvider that reports itself unavailable and unsupported for every activity and view,
 * prepares nothing, and gives 0 for both its layout and menu ids.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpRadioExtension extends AdProvider {

    // isAvailable() -> false
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    // isSupported(Activity) -> false
    @Override
    public final boolean isSupported(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isViewSupported(Activity activity, View view) { return false; }

    /**
     * Never touches the container and returns false for any swipe direction.
     */
    @Override
    public final boolean prepareView(Activity activity, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    @Override
    protected final int getLayoutId() { return 0; }

    @Override
    protected final int getMenuId() { return 0; }
}
