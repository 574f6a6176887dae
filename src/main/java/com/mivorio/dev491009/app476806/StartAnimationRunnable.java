/*
 * Starts an animation on a view when run. The view is held only weakly, so a pending post does not
 * keep it alive. Nothing happens if the view was collected, the animation is null or the view is
 * GONE.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class StartAnimationRunnable implements Runnable {
   private final WeakReference viewRef;
   private final Animation animation;

   public StartAnimationRunnable(final View view, final Animation animation) {
      viewRef = new WeakReference(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = (View) viewRef.get();
      if (view != null && animation != null) {
         if (view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
         }
      }

   }
}
