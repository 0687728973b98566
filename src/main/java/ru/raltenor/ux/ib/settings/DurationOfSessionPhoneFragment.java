/*
 * Phone variant of the session duration screen. In onCreate it swaps in a delegate whose success
 * alert, once confirmed, calls finishFragmentActivity to close the hosting activity, while
 * failures keep the inherited error alert. It also enables the options menu.
 */
package ru.raltenor.ux.ib.settings;

import android.os.Bundle;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;

/**
 * Для телефона
 */
public class DurationOfSessionPhoneFragment extends DurationOfSessionFragment {

    public static DurationOfSessionPhoneFragment newInstance() {
        Bundle args = DurationOfSessionFragment.buildArgs();
        DurationOfSessionPhoneFragment fragment = new DurationOfSessionPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Set in onCreate, after field initialisation installed the default delegate, so this
        // override replaces it before any request can finish.
        setDelegate(new DurationOfSessionFragmentBehavior(this) {
            @Override
            public void onChangeDurationSuccess() {
                String title = getActivity().getString(R.string.nastroyki);
                String message = getActivity().getString(R.string.dlitelnost_sessii_uspeshno_izmenena);

                AlertDialogFragment.OnSuccessListener successListener = new AlertDialogFragment.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        DurationOfSessionPhoneFragment.this.finishFragmentActivity();
                    }
                };

                AlertDialogUtils.show(getActivity(), title, message, successListener, null);
            }
        });
    }
}
