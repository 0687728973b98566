package ru.raltenor.ux.ib.pay.opers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseParams;

/**
 * Dialog shell for the region list: hosts RegionSelectFragment in a child container and reports
 * a dismiss without a choice through the params' result receiver.
 */
public class RegionSelectDialogFragment extends DialogFragment {

    public static final String EXTRA_PARAMS = "extra_params";

    public RegionSelectParams params;

    public static DialogFragment newInstance(RegionSelectParams params) {
        RegionSelectDialogFragment fragment = new RegionSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
        fragment.setCancelable(params.isCancelable);
        return fragment;
    }

    public static DialogFragment showDialog(BaseFragmentActivity activity, RegionSelectParams params) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = newInstance(params);
        dialogFragment.show(fragmentManager, null);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), RegionSelectParams.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(params == null || params.isCancelable);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragmentholder, container, false);
        if (getChildFragmentManager().findFragmentById(R.id.fragment_Content) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, RegionSelectFragment.newInstance(params));
            transaction.commit();
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // a submit has already been sent by the list; the widget ignores a dismiss after it
        if (params != null) {
            RegionSelectFragment.sendDismiss(params.resultReceiver);
        }
    }
}
