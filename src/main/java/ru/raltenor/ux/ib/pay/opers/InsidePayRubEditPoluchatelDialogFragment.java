/*
 * Shows the same recipient editor as InsidePayRubEditPoluchatelActivity, but in a titled dialog
 * with a close button. newInstance stores the recipient as Gson JSON together with the result
 * receiver. onCreateView parses the recipient as InsidePayRubPoluchatel, inflates a holder layout,
 * and sets the title and close button. It then embeds InsidePayRubEditPoluchatelFragment as a
 * child with true as its last argument. Outside touches also cancel the dialog.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class InsidePayRubEditPoluchatelDialogFragment extends DialogFragment {

    public static final String EXTRA_POLUCHATEL = "extra_poluchatel";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    public InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel poluchatel;
    public ResultReceiver resultReceiver;

    public static InsidePayRubEditPoluchatelDialogFragment newInstance(PoluchatelAbstractClass poluchatel,
                                                                       ResultReceiver resultReceiver) {

        InsidePayRubEditPoluchatelDialogFragment frag = new InsidePayRubEditPoluchatelDialogFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_POLUCHATEL, ParserUtils.newGson().toJson(poluchatel));
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        frag.setArguments(args);
        // The style is set before the dialog is shown, because it takes effect when the dialog is
        // created.
        frag.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
        return frag;
    }

    public static DialogFragment showDialog(BaseFragmentActivity activity, PoluchatelAbstractClass poluchatel,
                                            ResultReceiver resultReceiver) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialog = newInstance(poluchatel, resultReceiver);
        dialog.show(fm, null);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // An outside tap dismisses the editor; this class adds no save step of its own.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are parsed on every view creation, so the fields always reflect what
        // newInstance stored.
        poluchatel = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_POLUCHATEL), InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel.class);
        this.resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
        View layout = inflater.inflate(R.layout.fragment_dialog_fragmentholder, container, false);
        TextView tvDialogTitle = (TextView) layout.findViewById(R.id.tv_fragmentDialogTitle);
        // Null checks let the dialog work with a holder layout that lacks the title or close view;
        // the missing view is simply skipped.
        if (tvDialogTitle != null) {
            tvDialogTitle.setText(R.string.poluchatel_plateja);
        }
        View btnClose = layout.findViewById(R.id.tv_fragmentDialogClose);
        if (btnClose != null) {
            // Visibility is set here rather than taken from the layout, so this dialog always
            // offers the close button when the view exists.
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InsidePayRubEditPoluchatelDialogFragment.this.dismiss();
                }
            });
        }
        // The editor sits in the child fragment manager, so it is removed together with the
        // dialog.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.ll_dialogContent,
                InsidePayRubEditPoluchatelFragment.newInstance(poluchatel, resultReceiver, true));
        ft.commit();
        return layout;
    }
}
