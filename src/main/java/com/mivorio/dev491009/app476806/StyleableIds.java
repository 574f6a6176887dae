/*
 * Holder for R.styleable arrays read by the app's views; the private constructor keeps it from
 * being instantiated.
 */
package com.mivorio.dev491009.app476806;

/**
 * The styleable attribute sets of the app's own views.
 */
final class StyleableIds
{
    /**
     * SlidingPanel's attributes; index 0 is its animation duration in ms.
     */
    static final int[] SlidingPanel = R.styleable.SlidingPanel;

    private StyleableIds()
    {
    }
}
