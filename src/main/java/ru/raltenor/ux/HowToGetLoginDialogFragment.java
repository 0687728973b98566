/*
 * Shows login-help instructions in a title-less dialog that closes on a tap outside or on its
 * close view. The instructions come from HowToGetLoginFragment. That fragment is placed as a child
 * into the dialog's content container each time the view is created.
 */
package ru.raltenor.ux;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;

public class HowToGetLoginDialogFragment extends DialogFragment {
    public HowToGetLoginDialogFragment() {
    }

    public static DialogFragment newInstance() {
        Bundle b = new Bundle();

        HowToGetLoginDialogFragment fragment = new
                HowToGetLoginDialogFragment();
        fragment.setArguments(b);
        // The style is set before show so the dialog is built without a title bar.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.dialog_fragment);
        return fragment;
    }

    public static void showDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment popup = newInstance();
        popup.show(fm, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout
                .fragment_dialog_fragmentholder, container, false);

        TextView tvTitle = rootView.findViewById(R.id
                .tv_fragmentDialogTitle);
        // The title view is optional; without it the dialog simply has no heading text.
        if (tvTitle != null)
            tvTitle.setText(R.string.instrukciya);

        // If the layout has no view with this id, nothing is wired and only a tap outside closes
        // the dialog.
        View iv = rootView.findViewById(R.id.tv_fragmentDialogClose);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        HowToGetLoginFragment fragmentBankMessages =
                HowToGetLoginFragment.newInstance();

        // The child fragment manager ties the instructions to this dialog's lifetime. Because this
        // runs on every view creation, replace swaps any restored instructions fragment for a
        // fresh one.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.ll_dialogContent,
                fragmentBankMessages);
        fragmentTransaction.commit();

        return rootView;
    }
}
