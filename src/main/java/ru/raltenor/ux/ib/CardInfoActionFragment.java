/*
 * Shows the action tab for one card: limits, block, unblock, PIN set or change, and a transaction
 * list. The params come from the fragment arguments and are loaded in onCreate; onCreateView then
 * wires each button and sets its visibility from the card's status and the account type. Each
 * button opens a separate screen. On tablets the PIN screen instead replaces this fragment in
 * place.
 */
package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.ib.card_blocking.CardBlockingActivity;
import ru.raltenor.ux.ib.card_unblocking.CardUnblockingActivity;
import ru.raltenor.ux.ib.limits.OneCardLimitsActivity;
import ru.raltenor.ux.ib.pin.PinSetChangeActivity;
import ru.raltenor.ux.ib.pin.PinSetChangeFragment;
import ru.raltenor.ux.ib.pin.PinSetParams;

public class CardInfoActionFragment extends BaseFragment {

    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Unpacked from the arguments in loadParams. onCreateView dereferences params.accsCardItem
     * with no null check, so the arguments must contain EXTRA_PARAMS.
     */
    public CardInfoParams params;

    public CardInfoActionFragment() {
        super();
    }

    /**
     * Stores the params as a nested Bundle so they survive fragment recreation; loadParams
     * reverses this with BaseParams.fromBundle.
     */
    public static CardInfoActionFragment newInstance(CardInfoParams params) {
        CardInfoActionFragment fragment = new CardInfoActionFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    public final void hideMenuItems(Menu menu) {
        if (menu ==  null) return;
        for(int i=0, c=menu.size(); i<c; i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * A card with a null status code counts as invalid before isCardValid is consulted.
     */
    public final boolean hasValidCard() {
        AccsCardItem card = params.accsCardItem;
        if (card.statusCode == null) return false;
        return card.isCardValid();
    }

    public final boolean isCardAccountType() {
        return params.accountType == 1;
    }

    /**
     * True only for a valid card on an account whose type is not 1.
     */
    public final boolean isActionable() {
        return !isCardAccountType() && hasValidCard();
    }

    public final void loadParams() {
        if (getArguments() == null) return;
        if (getArguments().containsKey(EXTRA_PARAMS)) {
            params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), CardInfoParams.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadParams();
    }

    public final void startPinChange(AccsCardItem card) {
        if(isTablet()){
            // On a tablet the title depends on whether a PIN must first be set or only changed.
            // The PIN fragment then takes this fragment's place instead of opening a new activity.
            int title = card.getPinChangeNeeded() ? R.string.new_card_set_pin : R.string.new_card_change_pin;
            replaceHimself(PinSetChangeFragment.newInstance(new PinSetParams.Builder(card).build()), title);
        } else {
            PinSetChangeActivity.start(getActivity(), new PinSetParams.Builder(card).build());
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu,
                                             MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);
        hideMenuItems(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached to the container here.
        View view = inflater.inflate(R.layout.fragment_card_info_actions, null);
        setHasOptionsMenu(true);
        Button btLimitsForCard = (Button) view.findViewById(R.id.bt_limits);
        btLimitsForCard.setOnClickListener(v -> OneCardLimitsActivity.start(
                CardInfoActionFragment.this.getActivity(),
                params.accsCardItem,
                params.accountType,
                params.isAccAccountable));
        Button btBlockCard = (Button) view.findViewById(R.id.bt_block);
        btBlockCard.setOnClickListener(v -> {
            CardBlockingActivity.start(
                    getActivity(),
                    params.accsCardItem);
        });
        Button btUnblockCard = (Button) view.findViewById(R.id.bt_unblock);
        btUnblockCard.setOnClickListener(v -> {
            CardUnblockingActivity.start(
                    getActivity(),
                    params.accsCardItem);
        });
        Button btTransactionList = (Button) view.findViewById(R.id.bt_transactionList);
        Button btPinSet = (Button) view.findViewById(R.id.bt_set_pin);
        // The PIN button appears only when a change is possible. Its label reads "set" when a PIN
        // is required and "change" otherwise, matching the titles used in startPinChange.
        if (params.accsCardItem.getPinChangePossible()) {
            btPinSet.setVisibility(View.VISIBLE);
            if (params.accsCardItem.getPinChangeNeeded()) {
                btPinSet.setText(R.string.new_card_set_pin);
            } else {
                btPinSet.setText(R.string.new_card_change_pin);
            }
        } else {
            btPinSet.setVisibility(View.GONE);
        }
        btPinSet.setOnClickListener(v -> startPinChange(params.accsCardItem));
        btTransactionList.setOnClickListener(v -> {
            // The card's own account code and card id go into the params. This differs from the
            // account-wide statement in AccountActionsFragment, which sets no card id.
            OperListSelectDateParams params1 = new OperListSelectDateParams();
            params1.accountNumber = params.accsCardItem.accountCode;
            params1.curr = params.curr;
            params1.isAccCredit = params.isAccCredit;
            params1.accountType = params.accountType;
            params1.cardId = params.accsCardItem.id;
            OperListSelectDateActivity.start(
                    getActivity(),
                    params1);
        });
        TextView tvCardAction = (TextView) view.findViewById(R.id.tv_cardAction);

        // Limits are offered only for a card that passes hasValidCard.
        btLimitsForCard.setVisibility(hasValidCard() ? View.VISIBLE : View.GONE);

        // Whether blocking is allowed is decided by CardInfoFragment from the card and the account
        // type.
        boolean isCardBlockingApplicable = CardInfoFragment.canBlockCard(params.accsCardItem, params.accountType);
        btBlockCard.setVisibility(isCardBlockingApplicable
                ? View.VISIBLE
                : View.GONE);

        // Unblocking is offered for a blocked card or a blocked code generator.
        AccsCardItem card = params.accsCardItem;
        btUnblockCard.setVisibility(card.statusCode != null && (card.isCardBlocked() || card.isCodeGeneratorBlocked())
                ? View.VISIBLE : View.GONE);
        // The transaction list button is shown for every card.
        btTransactionList.setVisibility(View.VISIBLE);

        // Since isActionable already requires hasValidCard, the header is shown exactly when
        // hasValidCard returns true.
        boolean showHeader = (!hasValidCard() && !isActionable()) ? false : true;
        tvCardAction.setVisibility(showHeader ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Remote callbacks are accepted for any id and ignored.
     */
    @Override
    public void onRemoteError(int id, Bundle result) {
    }

    @Override
    public void onRemoteFinished(int id, Bundle result) {
    }

    @Override
    public void onRemoteRunning(int id, Bundle result) {
    }

}
