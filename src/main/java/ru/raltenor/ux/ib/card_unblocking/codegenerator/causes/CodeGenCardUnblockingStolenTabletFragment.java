/*
 * Tablet form for the stolen-card unblock statement. It inflates the same stolen layout as the
 * phone form but reads the reason from a LabeledEditText with id let_reason. onViewCreated shows
 * the guarantee text with the card's account code and today's date, and wires the next button to
 * sendDocument. sendDocument first checks that the reason is non-empty, then defers to the base
 * class, which calls generateDoc and sends the document.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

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

public class CodeGenCardUnblockingStolenTabletFragment extends CodeGenCardUnblockingStolenFragment {

    public TextView tvGuarantee;
    /**
     * Bound in onViewCreated; validateReason and generateDoc read its text, so both depend on the
     * view being created first.
     */
    public LabeledEditText letReason;

    /**
     * Arguments come from the base buildArgs so that the base onCreate restores the card and
     * cause.
     */
    public static CodeGenCardUnblockingStolenTabletFragment newInstance(AccsCardItem cardItem,
                                                                        PriorInfoCardBlockCause cause) {
        CodeGenCardUnblockingStolenTabletFragment f = new CodeGenCardUnblockingStolenTabletFragment();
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

        // When the parent fragment implements BaseFragmentDataChecker, it is given this fragment's
        // data checker.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker) {
            ((BaseFragmentDataChecker) getParentFragment()).setDataChecker(this.getDataChecker());
        }

        letReason = (LabeledEditText) view.findViewById(R.id.let_reason);

        tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
        // The guarantee string takes the card's accountCode and today's date in DDMMYYYY_FORMAT,
        // so a card must have been passed in the arguments.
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
        // Builds the statement from the card id, the block cause id and the labeled field's text,
        // and serializes it with a fresh Gson.
        final IbCardUnblock doc = new IbCardUnblock();
        doc.cardId = cardItem.id;
        doc.blockReason = cardCause.cause.id;
        doc.unblockReasonDesc = letReason.getText();
        return ParserUtils.newGson().toJson(doc);
    }

    @Override
    public void sendDocument() {
        // Stops before the base send when the reason is empty, so nothing reaches the server.
        if(!validateReason()) return;
        super.sendDocument();
    }

    public final boolean validateReason() {

        boolean isValid = true;

        // Only null or zero-length text fails; on failure the labeled field is scrolled into view
        // and animated.
        if(TextUtils.isEmpty(letReason.getText())) {
            BaseFragmentUtils.scrollAndAnimate(letReason);
            isValid = false;
        }

        return isValid;

    }
}
