/*
 * mapViews is empty, so this action builds no form for its document and changes no container
 * visibility.
 */
package ru.raltenor.ux.ib.operdetails;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.ux.base.BaseFragment;

public class IbReqGroupCardLimModifyOperAction extends BaseOperAction {

    public IbReqGroupCardLimModifyOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params params) {
        super(f, aq, params);
    }

    @Override
    public void mapViews(Serializable oper) {
    }

}
