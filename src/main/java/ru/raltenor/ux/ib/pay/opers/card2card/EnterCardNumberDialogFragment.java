/*
 * Shows EnterCardNumberFragment inside a dialog and passes its number-selected event either to a
 * callback from the caller or, if there is none, to closing the dialog. The callback can't go into
 * the arguments directly, so newInstance wraps it in a ResultReceiver, which is Parcelable.
 * onCreate rebuilds a callback that sends to that receiver, and onCreateView gives it and the
 * start params to the child fragment. showDialog creates the dialog and shows it in a single call.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseDialogFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class EnterCardNumberDialogFragment extends BaseDialogFragment {

    public static final String EXTRA_START_PARAMS = "extra_start_params";
    public static final String EXTRA_CALLBACK = "extra_callback";

    public static EnterCardNumberDialogFragment newInstance(
            EnterCardNumberStartParams startParams,
            final EnterCardNumberFragment.OnCardNumberSelectedCallback callback
    ) {
        EnterCardNumberDialogFragment fragment = new EnterCardNumberDialogFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_START_PARAMS, ParserUtils.newGson().toJson(startParams));
        if (callback != null) {
            // new Handler() binds to the calling thread's looper, so onReceiveResult runs on that
            // thread; the result code and data are ignored.
            args.putParcelable(EXTRA_CALLBACK, new ResultReceiver(new Handler()) {

                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    if (callback != null) {
                        callback.onNumberSelected();
                    }
                }
            });
        }

        fragment.setArguments(args);
        // Set before the dialog is shown so the no-title transparent style applies when it is
        // created.
        fragment.setStyle(STYLE_NO_TITLE,
                R.style.tab_dialog_fragment_transparent);

        return fragment;
    }

    public static DialogFragment showDialog(
            BaseFragmentActivity activity,
            EnterCardNumberStartParams startParams,
            final EnterCardNumberFragment.OnCardNumberSelectedCallback callback
    ) {
        FragmentManager manager = activity.getSupportFragmentManager();

        final DialogFragment fragment = newInstance(startParams, callback);
        fragment.show(manager, null);

        return fragment;
    }

    public EnterCardNumberStartParams startParams;
    public EnterCardNumberFragment.OnCardNumberSelectedCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();

            if (getArguments().containsKey(EXTRA_START_PARAMS)) {
                startParams = gson.fromJson(
                        getArguments().getString(EXTRA_START_PARAMS), EnterCardNumberStartParams.class);
            }

            // With a receiver, a selection is passed back to the caller and the dialog stays open;
            // without one, a selection closes it.
            if (getArguments().containsKey(EXTRA_CALLBACK)) {
                callback = new EnterCardNumberFragment.OnCardNumberSelectedCallback() {

                    // The initializer runs while the anonymous callback is created inside
                    // onCreate, so the receiver is taken from the arguments at that moment.
                    public ResultReceiver receiver =
                            getArguments().getParcelable(EXTRA_CALLBACK);

                    @Override
                    public void onNumberSelected() {
                        // Code 0 and an empty bundle carry no data; only the fact that a result
                        // arrived matters.
                        receiver.send(0, Bundle.EMPTY);
                    }
                };
            } else {
                callback = new EnterCardNumberFragment.OnCardNumberSelectedCallback() {

                    @Override
                    public void onNumberSelected() {
                        dismiss();
                    }
                };
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_placeholder, container, false);

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Uses the child fragment manager so the form is created and destroyed together with the
        // dialog.
        transaction.replace(R.id.fl_placeholder, EnterCardNumberFragment.newInstance(startParams, callback));
        transaction.commit();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as leaving the screen, closes the dialog.
        dismiss();
    }
}
