/*
 * Shows the action tab for one bank account: a current-debt button, an account statement button
 * and a button that fetches payment requisites. newInstance packs the account data into fragment
 * arguments, and onCreate copies them into fields before onCreateView uses them to choose which
 * buttons to show. The requisites button starts a remote request tagged TAG_REQUISITES. The
 * onRemote* callbacks then drive the progress bar and, on success, open a three-item choice
 * dialog. RequisitesItemListener maps each dialog item to a call on ShowRequisitesFragment.
 */
package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.PayRequisitesResponse;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.ListDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.debt.DebtByAccountActivity;

public class AccountActionsFragment extends BaseFragment {

    public static final String TAG = AccountActionsFragment.class.getSimpleName();
    /**
     * These key strings equal the ones AccountDetailsActivity puts in its intent, but the two
     * classes declare them separately, so a change to one set does not reach the other.
     */
    public static final String EXTRA_ACCOUNT = "extra_account";
    public static final String EXTRA_ACCOUNT_CURR = "extra_account_curr";
    public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";
    public static final String EXTRA_IS_ACC_CREDIT = "extra_is_acc_credit";
    public static final String EXTRA_CURRENT_DEBT = "extra_current_debt";
    /**
     * Request id passed to RemoteRequest.startGetRequisites; each onRemote* callback accepts only
     * this id and throws for any other.
     */
    public static final int TAG_REQUISITES = 11;

    public String accountNumber;
    public String accountCurr;
    public int accountType;
    public int isAccCredit;
    public String currentDebt;

    /**
     * Arguments go into a Bundle rather than fields so the fragment manager can restore them when
     * it recreates the fragment; loadArguments reads the same keys back.
     */
    public static Fragment newInstance(String accountNumber,
                                       String accountCurr,
                                       int accountType,
                                       int isAccCredit,
                                       String currentDebt) {
        Fragment fragment = new AccountActionsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCOUNT, accountNumber);
        args.putString(EXTRA_ACCOUNT_CURR, accountCurr);
        args.putInt(EXTRA_ACCOUNT_TYPE, accountType);
        args.putInt(EXTRA_IS_ACC_CREDIT, isAccCredit);
        args.putString(EXTRA_CURRENT_DEBT, currentDebt);
        fragment.setArguments(args);
        return fragment;
    }

    public AccountActionsFragment() {
        super();
    }

    /**
     * Hides every item already in the menu, so this tab shows no action bar items even though it
     * asks for an options menu.
     */
    public final void hideMenuItems(Menu menu) {
        if (menu ==  null) return;
        for(int i=0, c=menu.size(); i<c; i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Account type 1 is the one for which the statement button and its label are hidden in
     * onCreateView.
     */
    public final boolean isCardAccountType() {
        return 1 == accountType;
    }

    /**
     * Parses the debt text and reports true only for a parsed value below zero: "-150.00" gives
     * true, "0" or "150" gives false, and a null parse result gives false.
     */
    public final boolean hasNegativeDebt() {
        Double debt = ParserUtils.parseDoubleOrNull(currentDebt);
        return debt != null && debt < 0;
    }

    /**
     * Missing keys fall back to the Bundle defaults: null for the strings and 0 for accountType
     * and isAccCredit.
     */
    public final void loadArguments(){
        if (getArguments() == null) return;
        accountNumber = getArguments().getString(EXTRA_ACCOUNT);
        accountCurr = getArguments().getString(EXTRA_ACCOUNT_CURR);
        accountType = getArguments().getInt(EXTRA_ACCOUNT_TYPE);
        isAccCredit = getArguments().getInt(EXTRA_IS_ACC_CREDIT, 0);
        currentDebt = getArguments().getString(EXTRA_CURRENT_DEBT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields must be filled here, before onCreateView, because the visibility checks there
        // read accountType and currentDebt.
        loadArguments();
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu,
                                             MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);
        hideMenuItems(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the fragment manager adds the view
        // itself.
        View view = inflater.inflate(R.layout.fragment_accountactions, container,false);
        setHasOptionsMenu(true);
        TextView tvInfoOCredite = (TextView) view.findViewById(R.id.tv_info_o_credite);
        TextView tvIstoriyaOperaciy = (TextView) view.findViewById(R.id.tv_istoriyaOperaciy);
        Button btTekushayaZadoljennost = (Button) view.findViewById(R.id.bt_tekushaya_zadoljennost);
        Button btVipiskaPoSchety = (Button) view.findViewById(R.id.bt_vipiska_po_schetu);
        Button btOtpravitRekvizity = (Button) view.findViewById(R.id.bt_otpravit_rekvizity);

        // The credit info label and the current-debt button appear only when the account carries a
        // negative debt.
        if (hasNegativeDebt()) {
            tvInfoOCredite.setVisibility(View.VISIBLE);
            btTekushayaZadoljennost.setVisibility(View.VISIBLE);
        } else {
            tvInfoOCredite.setVisibility(View.GONE);
            btTekushayaZadoljennost.setVisibility(View.GONE);
        }

        btTekushayaZadoljennost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the account number when clicked, not when the view is built,
                // so it sees whatever the field holds at that moment.
                DebtByAccountActivity.start(
                        getActivity(),
                        getAccountNumber());
            }
        });

        btVipiskaPoSchety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies number, type, currency and credit flag into the params for the date-range
                // screen; no card id is set, so the statement covers the whole account.
                OperListSelectDateParams params = new OperListSelectDateParams();
                params.accountNumber = getAccountNumber();
                params.accountType = getAccountType();
                params.curr = getAccountCurr();
                params.isAccCredit = getAccCredit();
                OperListSelectDateActivity.start(
                        getActivity(),
                        params);
            }
        });

        // Card accounts (type 1) get no statement button here; the listener above is still
        // attached but cannot be clicked while the view is GONE.
        if(isCardAccountType()){
            tvIstoriyaOperaciy.setVisibility(View.GONE);
            btVipiskaPoSchety.setVisibility(View.GONE);
        } else {
            tvIstoriyaOperaciy.setVisibility(View.VISIBLE);
            btVipiskaPoSchety.setVisibility(View.VISIBLE);
        }

        btOtpravitRekvizity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request reports back through onRemoteRunning, onRemoteFinished or
                // onRemoteError with TAG_REQUISITES as the id.
                RemoteRequest.startGetRequisites(
                        getActivity(),
                        getMessageBox(),
                        TAG_REQUISITES,
                        getAccountNumber());
            }
        });

        return view;
    }

    private String getAccountNumber() {
        return accountNumber;
    }

    private int getAccountType() {
        return accountType;
    }

    private String getAccountCurr() {
        return accountCurr;
    }

    private int getAccCredit() {
        return isAccCredit;
    }



    @Override
    public void onRemoteError(int id, Bundle result) {
        switch (id) {
            case TAG_REQUISITES:
                // On failure only the progress bar is stopped; no message is shown from this
                // method.
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException(
                        "no such loader with id=" + id);
        }
    }

    @Override
    public void onRemoteFinished(int id, Bundle result) {
        switch (id) {
            case TAG_REQUISITES:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // The response arrives under "extra_results". The dialog opens only when it is a
                // PayRequisitesResponse with a null errorCode; any other value only stops the
                // spinner.
                Serializable o = result.getSerializable("extra_results");
                if (o instanceof PayRequisitesResponse) {
                    PayRequisitesResponse response = (PayRequisitesResponse) o;
                    if (response.errorCode == null) {
                        showChoiceActions(this, response);
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException(
                        "no such loader with id=" + id);
        }
    }

    @Override
    public void onRemoteRunning(int id, Bundle result) {
        switch (id) {
            case TAG_REQUISITES:
                // Starts the progress bar that onRemoteFinished or onRemoteError stops.
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException(
                        "no such loader with id=" + id);
        }
    }

    /**
     * Static and typed to BaseFragment so any fragment holding a requisites response can reuse it.
     * An empty requisites string shows an error alert instead of the choice list.
     */
    public static void showChoiceActions(BaseFragment fragment, PayRequisitesResponse response) {
        FragmentActivity activity = fragment.getActivity();
        String requisitesString = response.getRequisitesString(activity);

        if (TextUtils.isEmpty(requisitesString)) {
            AlertDialogUtils.show(activity, activity.getString(R.string.rekvizity),
                    activity.getString(R.string.oshibka_pri_zaprose_requisitov));
            return;
        }

        String title = fragment.getString(R.string.vyberite_deystvie);
        // The order of these entries must match the case numbers in
        // RequisitesItemListener.onItemSelect: 0 show, 1 copy, 2 send.
        String[] choices = new String[]{
                activity.getString(R.string.pokazat_rekvizity),
                activity.getString(R.string.skopirovat_rekvizity),
                activity.getString(R.string.otpravit_rekvizity)
        };
        RequisitesItemListener listener = new RequisitesItemListener(fragment, response);
        ListDialogFragment.showDialog(activity, listener, title, choices);
    }

    /**
     * Keeps the fragment and response so the chosen action can run after the dialog closes.
     */
    public static class RequisitesItemListener implements ListDialogFragment.OnItemSelectListener {
        public final BaseFragment fragment;
        public final PayRequisitesResponse response;

        public RequisitesItemListener(BaseFragment fragment, PayRequisitesResponse response) {
            this.fragment = fragment;
            this.response = response;
        }

        @Override
        public void onItemSelect(int which) {
            // Index values other than 0, 1 or 2 fall through the switch and do nothing.
            switch (which) {
                case 0:
                    ShowRequisitesFragment.showRequisites(fragment, response);
                    break;
                case 1:
                    ShowRequisitesFragment.copyRequisites(fragment.getActivity(), response);
                    break;
                case 2:
                    ShowRequisitesFragment.sendRequisites(fragment.getActivity(), response);
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs each visibility change at error level through the project Logger.
        Logger.e(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
    }
}
