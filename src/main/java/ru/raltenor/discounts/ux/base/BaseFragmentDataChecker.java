/*
 * Gives the fragment a DataChecker that answers hasData and is initialised with this fragment once
 * its view is created. A null checker makes hasData return false and skips initialisation.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.view.View;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.widget.HasDataInterface;

public abstract class BaseFragmentDataChecker extends BaseFragmentRefresh
		implements HasDataInterface {

	public DataChecker dataChecker = new DataChecker();

	public DataChecker getDataChecker() {
		return dataChecker;
	}

	@Override
	public boolean hasData() {
		return this.dataChecker != null ? this.dataChecker.hasData() : false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (this.dataChecker != null) {
			this.dataChecker.init(this);
		}
	}

	/**
	 * A checker that is set after onViewCreated is never initialised by this class.
	 */
	public void setDataChecker(DataChecker dataChecker) {
		this.dataChecker = dataChecker;
	}

}
