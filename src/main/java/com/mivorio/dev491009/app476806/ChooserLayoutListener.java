/*
 * On every global layout pass, if the chooser view's c() returns true, calls dismiss() on f()'s
 * result while the view is hidden, or show() while it is shown and then tells a non-null provider
 * that its sub-UI became visible.
 */
package com.mivorio.dev491009.app476806;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ActivityChooserView view;

  ChooserLayoutListener(ActivityChooserView view)
  {
    this.view = view;
  }

  @Override
  public final void onGlobalLayout()
  {
    if (this.view.c())
    {
      if (!this.view.isShown())
      {
        this.view.f().dismiss();
      }
      else
      {
        this.view.f().show();
        if (this.view.provider != null)
          this.view.provider.subUiVisibilityChanged(true);
      }
    }
  }
}
