/*
 * An AdProvider that turns every hook off: isEnabled, initialize, attachAd and showAd all return
 * false and both ad dimensions are 0, so no ad is ever set up or shown.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullFeatureHelper extends AdProvider {
   protected final boolean isEnabled() {
      return false;
   }

   protected final int getAdWidth() {
      return 0;
   }

   protected final int getAdHeight() {
      return 0;
   }

   public final boolean initialize(Activity activity) {
      return false;
   }

   public final boolean attachAd(Activity activity, ViewGroup target, SwipeDirection direction) {
      return false;
   }

   protected final boolean showAd(Activity activity, View target) {
      return false;
   }
}
