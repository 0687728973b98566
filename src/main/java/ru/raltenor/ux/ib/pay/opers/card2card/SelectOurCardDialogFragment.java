/*
 * A tablet dialog that hosts SelectOurCardTabletFragment and reports a chosen card back to its
 * caller. newInstance stores the params as JSON and wraps the caller's callback in a
 * ResultReceiver, so both fit in the arguments bundle. onCreate rebuilds the params, forces
 * filterAccountable on, and creates a callback that signals that receiver and then dismisses.
 * onCreateView inflates a titled holder with a close button and puts the inner fragment into it
 * with that callback. The dialog also closes itself on a configuration change and on pause.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import ru.raltenor.ux.base.BaseDialogFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class SelectOurCardDialogFragment extends BaseDialogFragment {

    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_CALLBACK = "extra_callback";

    public SelectCardParams params;
    public SelectOurCardTabletFragment.OnCardSelectedCallback callback;

    public static SelectOurCardDialogFragment newInstance(SelectCardParams params,
                                                          final SelectOurCardTabletFragment.OnCardSelectedCallback callback) {
        SelectOurCardDialogFragment fragment = new SelectOurCardDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PARAMS, ParserUtils.newGson().toJson(params));
        if (callback != null) {
            // The no-argument Handler binds to the calling thread's Looper, so onCardSelected is
            // delivered on that thread; being Parcelable, the receiver can travel in the
            // arguments.
            args.putParcelable(EXTRA_CALLBACK, new ResultReceiver(new Handler()) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // The result code and data are ignored; any send triggers onCardSelected.
                    if (callback != null) {
                        callback.onCardSelected();
                    }
                }
            });
        }
        fragment.setArguments(args);

        // Set here, before show, so the dialog is built with no title and the tablet dialog style.
        fragment.setStyle(STYLE_NO_TITLE, R.style.tab_dialog_fragment);

        return fragment;
    }

    public static DialogFragment showDialog(BaseFragmentActivity base, SelectCardParams params,
                                            final SelectOurCardTabletFragment.OnCardSelectedCallback callback) {
        FragmentManager fm = base.getSupportFragmentManager();
        DialogFragment fr = newInstance(params, callback);
        // Shown with a null tag; the instance is returned so the caller can dismiss it later.
        fr.show(fm, null);
        return fr;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is closed on a configuration change rather than rebuilt for the new
        // configuration.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        params = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_PARAMS), SelectCardParams.class);
        // Forced to true whatever the caller passed, so this dialog always lists with that filter
        // on.
        params.filterAccountable = true;

        if (getArguments().containsKey(EXTRA_CALLBACK)) {
            this.callback = new SelectOurCardTabletFragment.OnCardSelectedCallback() {

                // The receiver is read from the arguments once, when this callback is created in
                // onCreate.
                public ResultReceiver receiver = getArguments().getParcelable(EXTRA_CALLBACK);

                @Override
                public void onCardSelected() {
                    // Sends code 0 with an empty bundle, which only triggers the caller's
                    // callback, and then closes the dialog.
                    receiver.send(0, Bundle.EMPTY);
                    dismiss();
                }
            };
        } else {
            // Without a caller callback, choosing a card just closes the dialog.
            this.callback = new SelectOurCardTabletFragment.OnCardSelectedCallback() {
                @Override
                public void onCardSelected() {
                    dismiss();
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_fragmentholder, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_fragmentDialogTitle);
        tvTitle.setText(R.string.viberite_cartu);

        View btnClose = view.findViewById(R.id.tv_fragmentDialogClose);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The child fragment manager ties the inner fragment's lifetime to this dialog.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.ll_dialogContent, SelectOurCardTabletFragment.newInstance(params, callback));
        ft.commit();

        setRightSideDialogPosition(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the chooser, so it is never resumed half-finished.
        dismiss();
    }

}
