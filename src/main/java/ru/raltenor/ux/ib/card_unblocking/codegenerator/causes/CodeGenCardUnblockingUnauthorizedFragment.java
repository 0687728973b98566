/*
 * Base screen for the unauthorized-use card-unblocking statement, which sends the subclass's form
 * as a document to prepare and then hands it to confirmation. onCreate restores the card and the
 * block cause from the fragment arguments. sendDocument gets the JSON body from generateDoc and
 * starts a prepare request under TAG_PREPARE_DOC. onRemoteRunning, onRemoteFinished and
 * onRemoteError receive that request's progress and drive the progress bar. A successful response
 * is serialized with the cause and opened in the confirmation fragment on tablets, or in the
 * confirmation activity on phones.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Фрагмент с типом документа разблокировка карты, автогенератор
 */
public abstract class CodeGenCardUnblockingUnauthorizedFragment extends BaseFragment {

    public static final String TAG = CodeGenCardUnblockingUnauthorizedFragment.class.getSimpleName();

    /**
     * Keys that buildArgs writes and onCreate reads; changing one side alone loses the value.
     */
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_cause";

    /**
     * Request id that ties the prepare call to its callbacks; each callback throws for any other
     * id.
     */
    public static final int TAG_PREPARE_DOC = 1;

    /**
     * Filled only by onCreate from the arguments and null when a key is absent; generateDoc in
     * subclasses and the success path depend on them.
     */
    public AccsCardItem cardItem;
    public PriorInfoCardBlockCause cardCause;

    /**
     * Created lazily by getGson and shared by the serializations in onRemoteFinished.
     */
    public Gson gson;

    /**
     * Constant type: sendDocument sends its enum name lower-cased as the document name, and
     * confirmation receives the value itself.
     */
    public final DocType getDocType() {
        return DocType.IB_UNBLOCK_DCARD_STATEMENT;
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    /**
     * Skips null values, so a missing card or cause means no key and a null field after onCreate.
     */
    public static Bundle buildArgs(AccsCardItem cardItem, PriorInfoCardBlockCause cause) {

        Bundle args = new Bundle();
        if (cardItem != null) {
            args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
        }
        if (cause != null) {
            args.putSerializable(EXTRA_CARD_CAUSE, cause);
        }

        return args;

    }

    public AccsCardItem getCardItem() {
        return cardItem;
    }

    /**
     * Returns the JSON body that sendDocument sends unchanged as the prepare payload.
     */
    public abstract String generateDoc();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key is read only when present, which pairs with buildArgs leaving out nulls.
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_ACCS_CARD_ITEM)) {
                cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);
            }
            if (getArguments().containsKey(EXTRA_CARD_CAUSE)) {
                cardCause = (PriorInfoCardBlockCause) getArguments().getSerializable(EXTRA_CARD_CAUSE);
            }
        }
    }

    @Override
    public void onRemoteError(int returnCode, Bundle resultData) {
        // A failed request only stops the progress bar that onRemoteRunning started.
        switch (returnCode) {
            case TAG_PREPARE_DOC:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such handler with id " + returnCode);
        }
    }

    @Override
    public void onRemoteFinished(int returnCode, Bundle resultData) {

        switch (returnCode) {
            case TAG_PREPARE_DOC:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // The response object is stored in the result bundle under "extra_results".
                DocPrepareResponse resp = (DocPrepareResponse) resultData
                        .getSerializable("extra_results");
                if (resp.isResponseCodeSuccess()) {

                    // Three JSON strings, for the document, the full response and the cause, go by
                    // position to confirmation, with null in the unused slots.
                    final String docJson = getGson().toJson(resp.doc);
                    final String respJson = getGson().toJson(resp);

                    final DocType dt = getDocType();

                    final String causeCardJson = getGson().toJson(cardCause);

                    // Tablets swap this fragment for the confirmation fragment with a title
                    // resource; phones start the confirmation activity from the host.
                    if (isTablet()) {
                        replaceHimself(
                                ConfirmationFragment.newInstance(docJson, dt, respJson, null, causeCardJson, null),
                                R.string.podtverjdenie);
                    } else {
                        ConfirmationActivity.start(getActivity(), dt, docJson, respJson, null, causeCardJson, null);
                    }

                } else {
                    // A fail code targets the layout's textView_error; other non-success codes
                    // show the error without a view.
                    if (resp.isResponseCodeFail()) {
                        resp.showError(this, null, null,
                                (TextView) getView().findViewById(R.id.textView_error));
                    } else {
                        resp.showError(this, null, null, null);
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException("no such handler with id " + returnCode);
        }
    }

    @Override
    public void onRemoteRunning(int returnCode, Bundle resultData) {
        switch (returnCode) {
            case TAG_PREPARE_DOC:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such handler with id " + returnCode);
        }
    }

    /**
     * Example: IB_UNBLOCK_DCARD_STATEMENT gives the document name "ib_unblock_dcard_statement". An
     * exception from generateDoc or from starting the request is only logged, and the method
     * returns normally.
     */
    public void sendDocument() {
        try {
            final String docName = getDocType().name().toLowerCase(Locale.ROOT);
            final String doc = generateDoc();
            RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC, docName, doc);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

}
