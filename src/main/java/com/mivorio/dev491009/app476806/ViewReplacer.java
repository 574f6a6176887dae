/*
 * Replaces a view with a freshly inflated layout at the same child index of its parent and returns
 * the new view.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {

	public static View replaceView(View view, int newLayoutResId) {
		if (view != null) {
			LayoutInflater li = (LayoutInflater) view.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (li != null) {
				final ViewGroup vg = (ViewGroup) view.getParent();
				if (vg != null) {
					int index = vg.indexOfChild(view);
					vg.removeView(view);
					// Inflated with the parent for layout params but not attached, so addView can
					// insert it at the old index.
					view = li.inflate(newLayoutResId, vg, false);
					vg.addView(view, index);
					return view;
				}
			}
		}
		// Null when the view, the inflater or the parent is missing; the old view then stays in
		// place.
		return null;
	}
}
