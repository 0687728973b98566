/*
 * Shows the same sum-and-purpose editor inside a dialog instead of a full-screen activity.
 * newInstance stores the widget id, JSON-encoded values, result receiver, income codes and chosen
 * code in the arguments. onCreateView reads them back and embeds EditSumAndTargetWidgetFragment as
 * a child fragment. It passes the receiver along, so the fragment's save button can report
 * submission to the caller. The dialog closes on an outside touch, and onPause dismisses it when
 * the host activity is finishing.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class EditSumAndTargetWidgetDialogFragment extends DialogFragment {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_INCOME_CODES = "extra_income_codes";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    public static final String EXTRA_CHOSEN_CODE = "extra_chosen_code";

    public static DialogFragment newInstance(int widgetId, EditSumAndTargetValues values, ResultReceiver receiver,
                                             ArrayList<IncomeCode> incomeCodes, IncomeCode chosenCode) {

        EditSumAndTargetWidgetDialogFragment f = new EditSumAndTargetWidgetDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        args.putParcelable(EXTRA_RESULT_RECEIVER, receiver);
        args.putParcelableArrayList(EXTRA_INCOME_CODES, incomeCodes);
        args.putParcelable(EXTRA_CHOSEN_CODE, chosenCode);
        f.setArguments(args);
        // The untitled dialog_fragment style is applied here, before show, because setStyle only
        // takes effect when the dialog is created.
        f.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
        return f;
    }

    public static DialogFragment showDialog(BaseFragmentActivity activity, int widgetId, EditSumAndTargetValues values,
                                            ResultReceiver receiver, ArrayList<IncomeCode> incomeCodes,
                                            IncomeCode chosenCode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialog = newInstance(widgetId, values, receiver, incomeCodes, chosenCode);
        // A null tag means the dialog cannot be found later by tag; the returned reference is the
        // only handle to it.
        dialog.show(fm, null);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // An outside touch cancels the dialog; saving then depends on the child editor's own
        // onPause.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing widget id defaults to 0, the same fallback as the activity entry point, so
        // both store under the key "0".
        int widgetId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
        String valuesJson = getArguments().getString(EXTRA_VALUES);
        EditSumAndTargetValues values = ParserUtils.newGson().fromJson(valuesJson, EditSumAndTargetValues.class);
        ResultReceiver r = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
        ArrayList<IncomeCode> incomeCodes = getArguments().getParcelableArrayList(EXTRA_INCOME_CODES);
        IncomeCode chosenCode = getArguments().getParcelable(EXTRA_CHOSEN_CODE);

        View layout = inflater.inflate(R.layout.activity_fragmentholder, container, false);

        // The editor goes in through the child fragment manager, so its lifecycle follows this
        // dialog and it is removed with it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_Content, EditSumAndTargetWidgetFragment.newInstance(widgetId, values, r, incomeCodes,
                chosenCode));
        ft.commit();

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a finishing host triggers dismissal. An ordinary pause, such as opening
        // PaymentCodeActivity from the editor, leaves the dialog showing.
        if (getActivity().isFinishing()) {
            EditSumAndTargetWidgetDialogFragment.this.dismiss();
        }
    }
}
