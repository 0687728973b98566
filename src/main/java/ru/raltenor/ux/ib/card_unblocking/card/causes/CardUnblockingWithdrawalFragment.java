/*
 * Base class for the unblocking-statement form, shared by the phone and tablet layouts. onCreate
 * copies the card item and block cause from the arguments into fields. When the user submits, a
 * subclass's generateDoc supplies the document JSON and sendDocument posts it as a prepare request
 * tagged TAG_PREPARE_DOC. The remote callbacks show and hide the progress bar, and on success the
 * prepared document is handed to the confirmation step: inside this screen on tablets, as a
 * separate activity otherwise.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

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

public abstract class CardUnblockingWithdrawalFragment extends BaseFragment {

    public static final String TAG = CardUnblockingWithdrawalFragment.class.getSimpleName();
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_cause";
    /**
     * Tag that marks the prepare request in the remote callbacks; each callback throws for any
     * other tag.
     */
    public static final int TAG_PREPARE_DOC = 1;

    public AccsCardItem cardItem;
    public PriorInfoCardBlockCause cardCause;
    public Gson gson;
    /**
     * Creates the Gson on first use and reuses it afterwards.
     */
    public final Gson getGson() {
        if (gson == null) gson = ParserUtils.newGson();
        return gson;
    }

    /**
     * Null values are left out of the bundle, so onCreate's containsKey checks leave the matching
     * field null.
     */
    public static Bundle buildArgs(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
        Bundle bundle = new Bundle();
        if (cardItem != null) bundle.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
        if (cardCause != null) bundle.putSerializable(EXTRA_CARD_CAUSE, cardCause);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.razblokirovka_karti);

        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_ACCS_CARD_ITEM))
                cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);

            if (getArguments().containsKey(EXTRA_CARD_CAUSE))
                cardCause = (PriorInfoCardBlockCause) getArguments().getSerializable(EXTRA_CARD_CAUSE);
        }
    }

    public AccsCardItem getCardItem(){
        return cardItem;
    }

    /**
     * The enum name is lowercased with Locale.ROOT so the result does not depend on the device
     * locale: IB_UNBLOCK_CARD_STATEMENT becomes ib_unblock_card_statement. An exception thrown
     * while building the document is only logged, so no request goes out and no progress bar
     * appears.
     */
    public void sendDocument () {
        try {
            String docType = getDocType().name().toLowerCase(Locale.ROOT);
            String doc = generateDoc();
            RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC, docType, doc);

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public abstract String generateDoc();

    /**
     * final, so every subclass submits the same document type.
     */
    public final DocType getDocType() {
        return DocType.IB_UNBLOCK_CARD_STATEMENT;
    }

    @Override
    public void onRemoteError(int tag, Bundle args) {
        switch (tag) {
            case TAG_PREPARE_DOC:
                break;

            default:
                throw new UnsupportedOperationException("no such handler with id " + tag);
        }

        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }

    @Override
    public void onRemoteRunning(int tag, Bundle args) {
        switch (tag) {
            case TAG_PREPARE_DOC:
                break;

            default:
                throw new UnsupportedOperationException("no such handler with id " + tag);
        }

        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }

    @Override
    public void onRemoteFinished(int tag, Bundle args) {
        switch (tag) {
            case TAG_PREPARE_DOC:
                break;

            default:
                throw new UnsupportedOperationException("no such handler with id " + tag);
        }

        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

        // The prepare result is read from extra_results; the code dereferences it without a null
        // check.
        DocPrepareResponse response = (DocPrepareResponse) args.getSerializable("extra_results");

        // Three outcomes: success opens confirmation; an explicit failure shows its message in
        // this layout's textView_error; any other code shows the error with no target view.
        if (response.isResponseCodeSuccess()) {

            // The document and the whole response are serialized separately. The JSON passed in
            // the card-info slot comes from cardCause, not cardItem.
            String strDoc = getGson().toJson(response.doc);
            String strPrepareResponse = getGson().toJson(response);
            DocType docType = getDocType();
            String strCardLite = getGson().toJson(cardCause);

            // On a tablet this fragment replaces itself with the confirmation fragment; on a phone
            // ConfirmationActivity is started from the hosting activity.
            if (isTablet()) {
                replaceHimself(ConfirmationFragment.newInstance(strDoc, docType, strPrepareResponse, null, strCardLite, null), R.string.podtverjdenie);
            } else {
                ConfirmationActivity.start(getActivity(), docType, strDoc, strPrepareResponse, null, strCardLite, null);
            }

        } else if (response.isResponseCodeFail()) {

            TextView tvError = (TextView) getView().findViewById(R.id.textView_error);
            response.showError(this, null, null, tvError);

        } else {

            response.showError(this, null, null, null);

        }
    }
}
