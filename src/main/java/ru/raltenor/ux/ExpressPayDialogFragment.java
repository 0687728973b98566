/*
 * Shows the express-pay flow as a title-less dialog that closes on a tap outside and hosts a login
 * screen as a child fragment. The pay type travels from newInstance through the argument bundle
 * into expressPayType in onCreate. From there it picks the dialog title and is passed on to the
 * login screen as its menu action. A ResultReceiver handed to the login screen lets that screen
 * close this dialog.
 */
package ru.raltenor.ux;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.tablet.TabletMenuFragment;

public class ExpressPayDialogFragment extends DialogFragment {

    public static final String EXTRA_TYPE_EXPRESS_PAY =
            "EXTRA_TYPE_EXPRESS_PAY";
    /**
     * Stays 0 when the arguments lack the key; 0 matches neither title case, so the title from the
     * layout is kept.
     */
    public int expressPayType = 0;

    public ExpressPayDialogFragment() {
    }

    /**
     * The type goes in the arguments bundle rather than a constructor because the framework
     * rebuilds fragments through the empty constructor and restores only their arguments.
     */
    public static DialogFragment newInstance(int expressPayType) {

        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE_EXPRESS_PAY, expressPayType);

        ExpressPayDialogFragment fragment = new ExpressPayDialogFragment();
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.dialog_fragment);
        return fragment;
    }

    /**
     * The dialog is shown without a tag, so each call adds a separate dialog instance.
     */
    public static void showDialog(BaseFragmentActivity activity,
                                  int expressPayType) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment popup = newInstance(expressPayType);
        popup.show(fm, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reading the type from the arguments here restores it after the fragment is recreated.
        if (args.containsKey(EXTRA_TYPE_EXPRESS_PAY)) {
            expressPayType = args.getInt(EXTRA_TYPE_EXPRESS_PAY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_expresspay,
                container, false);

        // The close view is optional in the layout; when present it is forced visible and
        // dismisses the dialog.
        View closeButton = rootView.findViewById(R.id.iv_fragmentDialogClose);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        TextView tvTitle = rootView.findViewById(R.id.tv_fragmentDialogTitle);
        if (tvTitle != null) {
            // Only the phone-pay and card-to-card actions set a title; any other value leaves the
            // layout's text.
            switch (expressPayType) {
                case TabletMenuFragment.ACTION_SELECT_MENU_PHONEPAY:
                    tvTitle.setText(R.string.oplatit_telefon);
                    break;
                case TabletMenuFragment.ACTION_SELECT_MENU_CARD2CARD:
                    tvTitle.setText(R.string.perevod_s_karti_na_kartu);
                    break;
            }
        }

        // The Handler is created on the thread running onCreateView (the UI thread), so
        // onReceiveResult and dismiss() run there.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode,
                                        Bundle resultData) {
                // the login screen reports this code when the dialog should close
                if(resultCode == LoginFragment.LOGIN_COMPLETE){
                    dismiss();
                }
                super.onReceiveResult(resultCode, resultData);
            }
        };

        // The login screen lives in the child fragment manager, so it is torn down with this
        // dialog. Because this runs on every view creation, replace swaps any login fragment
        // restored into the container for a new one.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        LoginFragment.Params loginParams = new LoginFragment.Params();
        loginParams.logoResourceId = R.drawable.ic_express_pay;
        loginParams.menuAction = expressPayType;
        loginParams.hasDemoButton = Boolean.FALSE;
        loginParams.checkBoxButtonResourceId = R.drawable.checkbox_black;
        loginParams.resultReceiver = resultReceiver;
        Fragment fragment = LoginFragment.newInstance(loginParams);
        fragmentTransaction.replace(R.id.ll_dialogContent, fragment);
        fragmentTransaction.commit();

        return rootView;
    }
}
