/*
 * Passes change and invalidation events from an observed data set on to the chooser view's
 * adapter, so the adapter's own observers are told in turn.
 */
package com.mivorio.dev491009.app476806;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // The view's adapter must be set before any event arrives.
        this.view.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.view.adapter.notifyDataSetInvalidated();
    }
}
