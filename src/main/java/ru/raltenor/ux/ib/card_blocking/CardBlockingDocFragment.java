package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.io.resp.pay.doc.IbCardBlock;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Common part of the temporary and the unauthorized-use card block screens, as in
 * CardBlockingBrokenFragment: the card and the chosen cause from the arguments, the IB_CARD_BLOCK
 * prepare request and the route to the confirmation. Subclasses add their cause data to the
 * document.
 */
public abstract class CardBlockingDocFragment extends BaseFragment {
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_BLOCK_CAUSE = "extra_card_block_cause";

    public static final int TAG_PREPARE_DOC = 1;

    public AccsCardItem cardItem;
    public PriorInfoCardBlockCause cardBlockCause;
    public Gson gson;

    public static Bundle buildArgs(AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
        Bundle args = new Bundle();
        if (cardItem != null) {
            args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
        }
        if (cardBlockCause != null) {
            args.putSerializable(EXTRA_CARD_BLOCK_CAUSE, cardBlockCause);
        }
        return args;
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    public AccsCardItem getCardItem() {
        return cardItem;
    }

    public PriorInfoCardBlockCause getCardBlockCause() {
        return cardBlockCause;
    }

    public abstract BlockType getBlockType();

    /**
     * Adds the screen's own cause data to the document.
     */
    public abstract void fillDoc(IbCardBlock doc);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey(EXTRA_ACCS_CARD_ITEM)) {
            cardItem = (AccsCardItem) args.getSerializable(EXTRA_ACCS_CARD_ITEM);
        }
        if (args.containsKey(EXTRA_CARD_BLOCK_CAUSE)) {
            cardBlockCause = (PriorInfoCardBlockCause) args.getSerializable(EXTRA_CARD_BLOCK_CAUSE);
        }
    }

    public final String generateDoc() {
        IbCardBlock doc = new IbCardBlock();
        doc.cardId = cardItem.id;
        doc.causeTypeId = cardBlockCause != null && cardBlockCause.cause != null ? cardBlockCause.cause.id : null;
        doc.blockType = getBlockType();
        fillDoc(doc);
        return getGson().toJson(doc);
    }

    public void sendDocument() {
        RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC,
                DocType.IB_CARD_BLOCK.name().toLowerCase(Locale.ROOT), generateDoc());
    }

    @Override
    public void onRemoteRunning(int id, Bundle resultData) {
        if (id == TAG_PREPARE_DOC) {
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteError(int id, Bundle resultData) {
        if (id == TAG_PREPARE_DOC) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteFinished(int id, Bundle resultData) {
        if (id != TAG_PREPARE_DOC) return;
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        DocPrepareResponse response = (DocPrepareResponse) resultData.getSerializable("extra_results");
        if (response == null) return;
        if (response.isResponseCodeSuccess()) {
            String preparedDoc = getGson().toJson(response.doc);
            String responseJson = getGson().toJson(response);
            String causeJson = cardBlockCause != null ? getGson().toJson(cardBlockCause) : null;
            DocType docType = DocType.IB_CARD_BLOCK;
            if (isTablet()) {
                replaceHimself(ConfirmationFragment.newInstance(preparedDoc, docType, responseJson, null, causeJson, null),
                        R.string.podtverjdenie);
            } else {
                ConfirmationActivity.start(getActivity(), docType, preparedDoc, responseJson, null, causeJson, null);
            }
        } else {
            TextView error = null;
            if (response.isResponseCodeFail() && getView() != null) {
                error = (TextView) getView().findViewById(R.id.textView_error);
            }
            response.showError(this, null, null, error);
        }
    }
}
