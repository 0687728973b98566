/*
 * Phone form for unblocking a card blocked as stolen: the user types a reason, sees a dated
 * guarantee statement, and presses next. sendDocument first checks that the reason is not empty.
 * It then lets the base class post the IbCardUnblock JSON that generateDoc builds from the card
 * id, the cause id and the typed text.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.doc.IbCardUnblock;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentDataChecker;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class CardUnblockingStolenPhoneFragment extends CardUnblockingStolenFragment
{
    public EditText etReason;
    public TextView tvGuarantee;

    public static CardUnblockingStolenPhoneFragment newInstance(AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        CardUnblockingStolenPhoneFragment fragment = new CardUnblockingStolenPhoneFragment();
        fragment.setArguments(buildArgs(accsCardItem, cardCause));
        return fragment;
    }

    /**
     * TextUtils.isEmpty is true for null or zero-length text; in that case the field is scrolled
     * into view and animated to draw attention, and the send is refused.
     */
    public final boolean validateReason()
    {
        if (TextUtils.isEmpty(etReason.getText()))
        {
            BaseFragmentUtils.scrollAndAnimate(etReason);
            return false;
        }
        return true;
    }

    @Override
    public String generateDoc()
    {
        // Reads cardItem.id and cardCause.cause.id, so a missing argument throws here; the
        // exception is caught and logged by the base sendDocument.
        IbCardUnblock ibCardUnblock = new IbCardUnblock();
        ibCardUnblock.cardId = cardItem.id;
        ibCardUnblock.blockReason = cardCause.cause.id;
        ibCardUnblock.unblockReasonDesc = etReason.getText().toString();
        // Uses a fresh ParserUtils Gson rather than the fragment's cached one.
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

        // Hands this fragment's data checker to a parent fragment that collects one.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker)
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());

        this.etReason = (EditText) view.findViewById(R.id.et_reason);
        this.tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
        // Fills the guarantee sentence with the card's account code and today's date in
        // DDMMYYYY_FORMAT; getCardItem() must be non-null here.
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
     * Adds the reason check in front of the base send, so an empty reason never reaches
     * generateDoc or the network request.
     */
    @Override
    public void sendDocument()
    {
        if (!validateReason()) return;
        super.sendDocument();
    }
}
