/*
 * Shows a menu of two card-blocking options, and tapping either row replaces this fragment with
 * the matching settings screen through replaceHimself, passing that screen's title string. This
 * screen starts no remote requests itself, so its remote-request callbacks are left empty.
 */
package ru.raltenor.ux.ib.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.displaycardsettings.DisplayCardFragment;
import ru.raltenor.ux.ib.scratchcardsettings.ScratchCardsFragment;

/**
 * {@link Fragment}, с помощью которого можно выбрать опредленно тип блокировки карт.
 *
 */
public class BlockCardsFragment extends BaseFragment {

    public static BlockCardsFragment newInstance() {
        return new BlockCardsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view to the container itself.
        final View v = inflater.inflate(R.layout.fragment_block_cards, container, false);

        v.findViewById(R.id.ll_scratch_card).setOnClickListener(view -> replaceHimself(ScratchCardsFragment.newInstance(), R.string.scratch_card, true));
        v.findViewById(R.id.ll_display_card).setOnClickListener(view -> replaceHimself(DisplayCardFragment.newInstance(), R.string.display_card, true));

        return v;
    }

    /**
     * Empty because this screen issues no remote requests whose progress, result or error it would
     * need to handle.
     */
    @Override
    public void onRemoteError(int requestId, Bundle extra) {

    }

    @Override
    public void onRemoteFinished(int requestId, Bundle extra) {

    }

    @Override
    public void onRemoteRunning(int requestId, Bundle extra) {

    }
}
