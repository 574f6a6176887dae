package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of <code>AdProvider</code> that shows no ads.
 */
public final class NoOpAdHelper extends AdProvider {
  /**
   * Every member returns zero or false and ignores its arguments, so null activities or views are
   * never dereferenced.
   */
  @Override
  protected final int getAdHeight() {
    return 0;
  }

  /**
   * false reports that nothing was shown; adViewGroup is left untouched.
   */
  @Override
  public final boolean show(final Activity main, final ViewGroup adViewGroup,
                            SwipeDirection swipeDirection) {
    // always safe to just do nothing...
    return false;
  }

  @Override
  protected final int getAdWidth() {
    return 0;
  }

  @Override
  protected final boolean attach(Activity main, View content) {
    // always safe to just do nothing...
    return false;
  }

  @Override
  protected final boolean isEnabled() {
    // always safe to just disregard
    return false;
  }

  @Override
  public final boolean initialize(Activity main) {
    // always safe to just disregard
    return false;
  }
}
