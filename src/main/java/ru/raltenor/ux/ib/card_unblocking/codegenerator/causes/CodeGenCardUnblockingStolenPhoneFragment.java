/*
 * Phone form for the stolen-card unblock statement. onViewCreated inflates the stolen layout,
 * shows a guarantee text built from the card's account code and today's date, and binds the reason
 * field. The next button calls sendDocument, which first runs validateReason and only then lets
 * the base class call generateDoc and send the document. generateDoc packs the card id, the block
 * cause id and the typed reason.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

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

public class CodeGenCardUnblockingStolenPhoneFragment extends CodeGenCardUnblockingStolenFragment {

    public TextView tvGuarantee;
    /**
     * Bound in onViewCreated and read by validateReason and generateDoc, so neither works before
     * the view exists.
     */
    public EditText etReason;

    /**
     * The base buildArgs builds the arguments, so the base onCreate can restore cardItem and
     * cardCause from them.
     */
    public static CodeGenCardUnblockingStolenPhoneFragment newInstance(AccsCardItem cardItem,
                                   PriorInfoCardBlockCause cause) {
        CodeGenCardUnblockingStolenPhoneFragment f = new CodeGenCardUnblockingStolenPhoneFragment();
        f.setArguments(CodeGenCardUnblockingStolenFragment.buildArgs(cardItem, cause));
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_codegen_card_unblocking_stolen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A parent fragment that implements BaseFragmentDataChecker receives this fragment's data
        // checker.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker) {
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(this.getDataChecker());
        }

        etReason = (EditText) view.findViewById(R.id.et_reason);

        tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
        // Fills the string resource with the card's accountCode and the current date in
        // DDMMYYYY_FORMAT; it needs a card to have been passed in the arguments.
        tvGuarantee.setText(getString(R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila,
                getCardItem().accountCode, DateUtils.DDMMYYYY_FORMAT.format(new Date())));

        view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDocument();
            }
        });

    }

    @Override
    public String generateDoc() {
        // Uses a new Gson from ParserUtils, not the base class's cached one, and needs both
        // cardItem and cardCause set.
        final IbCardUnblock doc = new IbCardUnblock();
        doc.cardId = cardItem.id;
        doc.blockReason = cardCause.cause.id;
        doc.unblockReasonDesc = etReason.getText().toString();
        return ParserUtils.newGson().toJson(doc);
    }

    @Override
    public void sendDocument() {
        // An empty reason returns here, so no prepare request is started.
        if(!validateReason()) return;
        super.sendDocument();
    }

    public final boolean validateReason() {

        boolean isValid = true;

        // TextUtils.isEmpty only rejects null or zero-length text, so a reason of spaces passes; a
        // rejected field is scrolled to and animated.
        if(TextUtils.isEmpty(etReason.getText())) {
            BaseFragmentUtils.scrollAndAnimate(etReason);
            isValid = false;
        }

        return isValid;

    }
}
