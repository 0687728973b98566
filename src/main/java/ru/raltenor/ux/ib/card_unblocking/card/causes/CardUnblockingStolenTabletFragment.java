/*
 * Tablet form for unblocking a card blocked as stolen, using a LabeledEditText for the reason. It
 * also shows a dated guarantee statement. The next button runs the reason check, then the base
 * send, which posts the IbCardUnblock JSON built in generateDoc from the card id, the cause id and
 * the reason text.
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

public class CardUnblockingStolenTabletFragment extends CardUnblockingStolenFragment
{
    public LabeledEditText letReason;
    public TextView tvGuarantee;

    public static CardUnblockingStolenTabletFragment newInstance(AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        CardUnblockingStolenTabletFragment fragment = new CardUnblockingStolenTabletFragment();
        fragment.setArguments(buildArgs(accsCardItem, cardCause));
        return fragment;
    }

    /**
     * Empty or null reason text scrolls to and animates the labeled field and stops the send by
     * returning false.
     */
    public final boolean validateReason()
    {
        if (TextUtils.isEmpty(letReason.getText()))
        {
            BaseFragmentUtils.scrollAndAnimate(letReason);
            return false;
        }
        return true;
    }

    @Override
    public String generateDoc()
    {
        // Both cardItem and cardCause must have come through the arguments; a null throws here and
        // the base sendDocument only logs it.
        IbCardUnblock ibCardUnblock = new IbCardUnblock();
        ibCardUnblock.cardId = cardItem.id;
        ibCardUnblock.blockReason = cardCause.cause.id;
        // LabeledEditText.getText() is assigned directly, without the toString() the plain
        // EditText needs.
        ibCardUnblock.unblockReasonDesc = letReason.getText();
        return ParserUtils.newGson().toJson(ibCardUnblock);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_card_unblocking_stolen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A parent fragment implementing BaseFragmentDataChecker receives this fragment's data
        // checker.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker)
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());

        // The reason field is looked up as let_reason inside the stolen-card layout.
        this.letReason = (LabeledEditText) view.findViewById(R.id.let_reason);
        this.tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
        // Builds the guarantee sentence from the account code and the current date in
        // DDMMYYYY_FORMAT.
        String guarantee = getString(R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila, getCardItem().accountCode, DateUtils.DDMMYYYY_FORMAT.format(new Date()));
        tvGuarantee.setText(guarantee);

        view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendDocument();
            }
        });
    }

    /**
     * Validation runs first; only a non-empty reason lets the base class generate and post the
     * document.
     */
    @Override
    public void sendDocument()
    {
        if (!validateReason()) return;
        super.sendDocument();
    }
}
