/*
 * Tablet form for the unblocking statement, identical in flow to the phone variant but built
 * around a LabeledEditText for the reason. It inflates the same layout resource and then looks the
 * reason field up under let_reason. When the view is created it shows the guarantee text with the
 * card's account code and today's date. Next runs validateReason before the inherited
 * sendDocument. generateDoc fills an IbCardUnblock with the card id, the block cause id and the
 * reason text.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.doc.IbCardUnblock;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentDataChecker;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class CardUnblockingWithdrawalTabletFragment extends CardUnblockingWithdrawalFragment {

    public LabeledEditText letReason;
    public TextView tvGuarantee;

    public static CardUnblockingWithdrawalTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
        CardUnblockingWithdrawalTabletFragment fr = new CardUnblockingWithdrawalTabletFragment();
        fr.setArguments(buildArgs(cardItem, cardCause));
        return fr;
    }

    /**
     * A missing reason scrolls to and animates the labeled field, and false cancels sending.
     */
    public final boolean validateReason(){
        if (TextUtils.isEmpty(letReason.getText())) {
            BaseFragmentUtils.scrollAndAnimate(letReason);
            return false;
        }
        return true;
    }

    @Override
    public String generateDoc() {
        IbCardUnblock card = new IbCardUnblock();
        card.cardId = getCardItem().id;
        // A null cardCause or cause throws here; the base sendDocument catches and logs it, and no
        // request is made.
        card.blockReason = cardCause.cause.id;
        // getText is assigned directly, with no toString call as in the phone variant.
        card.unblockReasonDesc = letReason.getText();
        return ParserUtils.newGson().toJson(card);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_unblocking_withdrawal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a parent that implements BaseFragmentDataChecker receives the data checker; for any
        // other parent nothing is set.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker){
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());
        }

        // let_reason has to exist in the inflated layout, or validateReason and generateDoc fail
        // on a null field.
        letReason = (LabeledEditText) view.findViewById(R.id.let_reason);
        tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);

        // Today's date is taken at view creation and goes into the guarantee string as its second
        // argument.
        String dateNow = DateUtils.DDMMYYYY_FORMAT.format(new Date());
        String guaranteeText = getString(R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila,
                getCardItem().accountCode,
                dateNow);
        tvGuarantee.setText(guaranteeText);

        view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDocument();
            }
        });
    }

    /**
     * Validation runs first, so an empty reason never reaches generateDoc or the network call.
     */
    @Override
    public void sendDocument() {
        if (!validateReason()) return;
        super.sendDocument();
    }
}
