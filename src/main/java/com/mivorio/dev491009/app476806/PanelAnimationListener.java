/*
 * An animation listener that acts only at the start; end and repeat leave the panel as it is.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the panel while its animation runs.
 */
final class PanelAnimationListener implements Animation.AnimationListener
{
    private final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Visibility is set at the start, so the panel shows for the whole animation and stays
        // visible afterwards, since nothing resets it.
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
