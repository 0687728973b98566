package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;

/**
 * Period chooser on phones (PeriodChooseActivity): the same searchable list of periods the tablet
 * dialog shows; the choice is stored under the widget id and the activity closes.
 */
public class PeriodsChooseFragment extends PeriodChooseByPatternFragment {

    public static PeriodsChooseFragment newInstance(PeriodChooseParams params) {
        PeriodsChooseFragment fragment = new PeriodsChooseFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);
        return fragment;
    }
}
