/*
 * Tablet form for unblocking a card blocked over unauthorized use, with the reason typed into a
 * LabeledEditText. A guarantee sentence with the current date is shown above the next button.
 * Pressing next validates the reason, and the base class then posts the IbCardUnblock JSON that
 * generateDoc builds from the card id, the cause id and the reason text.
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

public class CardUnblockingUnauthorizedTabletFragment extends CardUnblockingUnauthorizedFragment
{
    public LabeledEditText letReason;
    public TextView tvGuarantee;

    public static CardUnblockingUnauthorizedTabletFragment newInstance(AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        CardUnblockingUnauthorizedTabletFragment fragment = new CardUnblockingUnauthorizedTabletFragment();
        fragment.setArguments(buildArgs(accsCardItem, cardCause));
        return fragment;
    }

    /**
     * An empty or null reason scrolls to and animates the labeled field and blocks the send.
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
        // The card and cause must both have arrived in the arguments; otherwise this throws and
        // the base sendDocument only logs it.
        IbCardUnblock ibCardUnblock = new IbCardUnblock();
        ibCardUnblock.cardId = cardItem.id;
        ibCardUnblock.blockReason = cardCause.cause.id;
        // The labeled field's getText() result is stored as is, with no toString() call as the
        // plain EditText needs.
        ibCardUnblock.unblockReasonDesc = letReason.getText();
        return ParserUtils.newGson().toJson(ibCardUnblock);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_card_unblocking_unauthorized, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A parent fragment implementing BaseFragmentDataChecker is given this fragment's data
        // checker.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker)
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());

        this.letReason = (LabeledEditText) view.findViewById(R.id.let_reason);
        this.tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
        // Formats the guarantee with the account code and today's date in DDMMYYYY_FORMAT; a null
        // card item throws here.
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
     * Only a non-empty reason lets the base class build and post the document.
     */
    @Override
    public void sendDocument()
    {
        if (!validateReason()) return;
        super.sendDocument();
    }
}
