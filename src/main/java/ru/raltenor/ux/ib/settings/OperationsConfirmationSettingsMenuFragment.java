package ru.raltenor.ux.ib.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;

/**
 * Settings of the means that confirm operations; opens {@link BlockCardsFragment}, where the
 * scratch cards or the display cards are chosen.
 */
public class OperationsConfirmationSettingsMenuFragment extends BaseFragment {
    public static final String TAG = OperationsConfirmationSettingsMenuFragment.class.getSimpleName();

    public static OperationsConfirmationSettingsMenuFragment newInstance() {
        OperationsConfirmationSettingsMenuFragment fragment = new OperationsConfirmationSettingsMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_operations_confirmation_settings_menu, container, false);
        v.findViewById(R.id.bt_blockCards).setOnClickListener(view ->
                replaceHimself(BlockCardsFragment.newInstance(), R.string.blokirovka_kart_podtverjdeniya, true));
        return v;
    }

    /**
     * This menu starts no remote requests itself.
     */
    @Override
    public void onRemoteRunning(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteError(int requestId, Bundle data) {
    }
}
