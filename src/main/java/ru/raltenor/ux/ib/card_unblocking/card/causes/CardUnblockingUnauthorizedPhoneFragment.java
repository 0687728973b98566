/*
 * Phone form for unblocking a card blocked over unauthorized use: a reason field, a guarantee
 * sentence with today's date, and a next button. Pressing next checks that the reason is filled.
 * It then lets the base class post the IbCardUnblock JSON that generateDoc assembles from the card
 * id, the cause id and the reason.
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

public class CardUnblockingUnauthorizedPhoneFragment extends CardUnblockingUnauthorizedFragment
{
    public EditText etReason;
    public TextView tvGuarantee;

    public static CardUnblockingUnauthorizedPhoneFragment newInstance(AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        CardUnblockingUnauthorizedPhoneFragment fragment = new CardUnblockingUnauthorizedPhoneFragment();
        fragment.setArguments(buildArgs(accsCardItem, cardCause));
        return fragment;
    }

    /**
     * Null or empty reason text scrolls to and animates the field and returns false so nothing is
     * sent.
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
        // Uses cardItem.id and cardCause.cause.id; if either was absent from the arguments this
        // throws, and the base sendDocument logs it.
        IbCardUnblock ibCardUnblock = new IbCardUnblock();
        ibCardUnblock.cardId = cardItem.id;
        ibCardUnblock.blockReason = cardCause.cause.id;
        ibCardUnblock.unblockReasonDesc = etReason.getText().toString();
        // Serializes with a new ParserUtils Gson instead of the base class's cached instance.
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

        // Registers this fragment's data checker with a parent fragment that implements
        // BaseFragmentDataChecker.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker)
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());

        this.etReason = (EditText) view.findViewById(R.id.et_reason);
        this.tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
        // The guarantee text combines the card's account code with the current date in
        // DDMMYYYY_FORMAT and needs a non-null card item.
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
     * The reason check runs before the base send, so an empty field stops the request before
     * generateDoc.
     */
    @Override
    public void sendDocument()
    {
        if (!validateReason()) return;
        super.sendDocument();
    }
}
