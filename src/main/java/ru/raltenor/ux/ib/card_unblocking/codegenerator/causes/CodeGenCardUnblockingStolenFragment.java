/*
 * Base screen for a card-unblocking statement that turns a subclass's form into a prepared server
 * document and then opens confirmation. onCreate restores the card and block cause from the
 * arguments. sendDocument asks the subclass for the document JSON through generateDoc and starts a
 * prepare request tagged TAG_PREPARE_DOC. The result comes back through onRemoteRunning,
 * onRemoteFinished or onRemoteError, which start and stop the progress bar. On success the
 * document, the whole response and the cause are serialized and passed to the confirmation
 * fragment on tablets, or to the confirmation activity otherwise.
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
public abstract class CodeGenCardUnblockingStolenFragment extends BaseFragment {

    public static final String TAG = CodeGenCardUnblockingStolenFragment.class.getSimpleName();

    /**
     * Argument keys shared by buildArgs, which writes them, and onCreate, which reads them, so
     * both sides must use the same strings.
     */
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_cause";

    /**
     * Request id sent with the prepare call and matched in every remote callback; any other id
     * makes these callbacks throw UnsupportedOperationException.
     */
    public static final int TAG_PREPARE_DOC = 1;

    /**
     * Both fields stay null unless onCreate finds their keys in the arguments; subclasses and the
     * success path read them later.
     */
    public AccsCardItem cardItem;
    public PriorInfoCardBlockCause cardCause;

    /**
     * Filled on first use by getGson and reused for all three serializations in onRemoteFinished.
     */
    public Gson gson;

    /**
     * Fixed document type: its lower-cased enum name becomes the document name in sendDocument,
     * and the value itself goes to the confirmation step.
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
     * Stores only non-null values, so a null card or cause leaves its key out and the matching
     * field stays null after onCreate.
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
     * Must return the document body as a JSON string; sendDocument passes it unchanged as the
     * payload of the prepare request.
     */
    public abstract String generateDoc();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is read only when its key is present, which matches buildArgs skipping null
        // values.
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
        // A failed request only stops the progress bar that onRemoteRunning started; no message is
        // shown from here.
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
                // The prepare response is taken from the result bundle under the "extra_results"
                // key.
                DocPrepareResponse resp = (DocPrepareResponse) resultData
                        .getSerializable("extra_results");
                if (resp.isResponseCodeSuccess()) {

                    // The document, the full response and the cause each become separate JSON
                    // strings and are passed by position, with null in the remaining slots.
                    final String docJson = getGson().toJson(resp.doc);
                    final String respJson = getGson().toJson(resp);

                    final DocType dt = getDocType();

                    final String causeCardJson = getGson().toJson(cardCause);

                    // On tablets the confirmation fragment replaces this one, titled by the given
                    // string resource; on phones a confirmation activity is started from the host
                    // activity.
                    if (isTablet()) {
                        replaceHimself(
                                ConfirmationFragment.newInstance(docJson, dt, respJson, null, causeCardJson, null),
                                R.string.podtverjdenie);
                    } else {
                        ConfirmationActivity.start(getActivity(), dt, docJson, respJson, null, causeCardJson, null);
                    }

                } else {
                    // A fail code shows the error in the layout's textView_error; any other
                    // non-success code calls showError without a target view.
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
     * Example: IB_UNBLOCK_DCARD_STATEMENT becomes the name "ib_unblock_dcard_statement". Any
     * exception from generateDoc or from starting the request is logged and not rethrown, so the
     * method returns without signalling failure.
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
