package com.mivorio.dev491009.app476806;

import android.database.DataSetObserver;

/**
 * Passes the adapter's data-set changes on to the chooser view's updateAppearance.
 */
final class ChooserDataObserver2 extends DataSetObserver
{

	final ActivityChooserView chooserView;

	ChooserDataObserver2(ActivityChooserView view)
	{
		super();
		chooserView = view;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		chooserView.updateAppearance();
	}
}
