/*
 * Uses the shared BaseOperAction constructor, but mapViews is empty: the incoming object is
 * ignored and no views are filled.
 */
package ru.raltenor.ux.ib.operdetails;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.ux.base.BaseFragment;

public class IbCardBlockOperAction extends BaseOperAction{

	public IbCardBlockOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable jsonObject) {
    }
}
