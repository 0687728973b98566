/*
 * Shows the card selection screen as a dialog with no title. A DiscountsSelectCardFragment is
 * embedded in the dialog's fragment_Content through the child fragment manager. The dialog closes
 * on an outside touch or on OK. OK also tells DiscountsTabletFragment to refresh selected cards in
 * all its fragments.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.project.ParserUtils;

public class DiscountsSelectCardDialogFragment extends DialogFragment {

    public DiscountsSelectCardDialogFragment() {
        super();
    }

    public static DiscountsSelectCardDialogFragment newInstance() {
        DiscountsSelectCardDialogFragment fragment = new DiscountsSelectCardDialogFragment();
        Bundle args = new Bundle();
        ParserUtils.newGson();
        fragment.setArguments(args);
        // The style is set at construction, before onCreateDialog runs, so the dialog is created
        // without a title using dialog_fragment_ib.
        fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_ib);
        return fragment;
    }

    public static void showDialog(FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        DiscountsSelectCardDialogFragment newFragment = DiscountsSelectCardDialogFragment.newInstance();
        // Shown with a null tag, so the manager cannot look it up by tag later and repeated calls
        // open separate dialogs.
        newFragment.show(fragmentManager, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside cancels the dialog. That path skips the OK handler and its
        // selected-cards refresh.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialogdiscountoptions, container, false);

        Button okButton = view.findViewById(R.id.bt_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read in the same click after dismiss(), to pass the host
                // activity to the refresh.
                DiscountsSelectCardDialogFragment.this.dismiss();
                DiscountsTabletFragment.updateSelectedCardsInAllFragments(getActivity());
            }
        });

        // The child fragment manager ties the embedded selection fragment to this dialog's
        // lifecycle instead of the host activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DiscountsSelectCardFragment fragment = DiscountsSelectCardFragment.newInstance();

        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();

        return view;
    }
}
