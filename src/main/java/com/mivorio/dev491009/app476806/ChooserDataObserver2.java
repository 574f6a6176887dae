package com.mivorio.dev491009.app476806;

import android.database.DataSetObserver;

/**
 * Passes data-set changes on to the chooser view through access$2800.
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
		ActivityChooserView.access$2800(chooserView);
	}
}
