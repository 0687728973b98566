/*
 * Lets the user pick a month for an account statement, requests the statement from the server and,
 * on success, opens ChequeResultActivity for the same account. Clicking OK disables the button and
 * calls requestCheque, which calls RemoteRequest.stopWithCallback with a cancel message box. The
 * onCancel callback of that box builds the date and starts the cheque request tagged TAG_CHEQUE.
 * onRemoteRunning, onRemoteFinished and onRemoteError then drive the button text, the progress
 * animation and navigation for that tag.
 */
package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class ChequeSelectDateFragment extends BaseFragment {
    public static final String TAG = ChequeSelectDateFragment.class.getSimpleName();
    /**
     * Tag passed to startGetCheque and matched in each remote callback; any other tag throws.
     */
    public static final int TAG_CHEQUE = 11;

    public ChequeDateParams params;
    /**
     * Arguments key for the JSON form of ChequeDateParams, written in newInstance and parsed in
     * onCreate.
     */
    public static final String EXTRA_PARAMS = "extra_params";

    public TextView dateText;
    public Button okButton;

    public ChequeSelectDateFragment() {
    }

    public static ChequeSelectDateFragment newInstance(ChequeDateParams p) {
        ChequeSelectDateFragment fragment = new ChequeSelectDateFragment();
        Bundle args = new Bundle();

        Gson gson = ParserUtils.newGson();

        // With null params the arguments bundle stays empty, and onCreate then leaves params null.
        if (p != null)
            args.putString(EXTRA_PARAMS, gson.toJson(p));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();

            if (getArguments().containsKey(EXTRA_PARAMS))
                params = gson.fromJson(getArguments().getString(EXTRA_PARAMS), ChequeDateParams.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chequeselectdate, container, false);

        dateText = (TextView) view.findViewById(R.id.et_s);
        okButton = (Button) view.findViewById(R.id.bt_ok);
        // The field starts with DateUtils.getWeekBefore in the MM.yyyy pattern, the same pattern
        // that formatSelectedDate parses.
        dateText.setText(DateUtils.getWeekBefore("MM.yyyy"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once, and is enabled again by onRemoteFinished, by
                // onRemoteError, or when params are missing.
                v.setEnabled(false);
                ((Button) v).setText(R.string.formirovanie_spravkis_schota);
                requestCheque(null);
            }
        });

        dateText.setOnClickListener(TextViewShowDatePickerClickListener.createFromListener(getActivity(), dateText
                , dateText, true, true));

        return view;
    }

    public final void openChequeResult() {
        ChequeResultActivity.start(getActivity(), params.accountNumber);
        finishFragmentOrRemoveHimself();
    }

    public final void requestCheque(final ArrayList<String> selectedAccounts) {
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
            @Override
            public void onCancel() {
                // The selected text is parsed and returned in the same MM.yyyy pattern.
                String date = formatSelectedDate();

                // A month-only value in MM.yyyy form has 7 characters, so it gets the prefix 01.
                // to make a full dd.MM.yyyy date; a 10-character value is sent unchanged.
                if (date.length() < 10) {
                    date = "01." + date;
                }

                // Without params there is no account to request, so the button is restored and no
                // request is sent.
                if (params == null) {
                    okButton.setText(R.string.poluchit_spravku_schet);
                    okButton.setEnabled(true);
                    return;
                }

                // The request is started only from this onCancel callback.
                RemoteRequest.startGetCheque(getActivity(), params.accountNumber, date, getMessageBox(), TAG_CHEQUE);
            }
        }));
    }

    public final String formatSelectedDate() {
        return DateUtils.convert(dateText.getText().toString(), "MM.yyyy", "MM.yyyy");
    }

    @Override
    public void onRemoteRunning(int tag, Bundle extras) {
        switch (tag) {
            case TAG_CHEQUE:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                okButton.setText(R.string.formirovanie_vypiski);
                okButton.setEnabled(false);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle extras) {
        switch (tag) {
            case TAG_CHEQUE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                okButton.setText(R.string.poluchit_spravku_schet);
                okButton.setEnabled(true);
                // Navigation happens only on success; on error the user stays on this screen with
                // the button enabled.
                openChequeResult();
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle extras) {
        switch (tag) {
        case TAG_CHEQUE:
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            okButton.setText(R.string.poluchit_spravku_schet);
            okButton.setEnabled(true);
            break;
        default:
            throw new UnsupportedOperationException("no such tag with id=" + tag);
    }
    }

    public static class ChequeDateParams {
        /**
         * Account sent in the request and forwarded to the result screen.
         */
        public String accountNumber;
    }
}
