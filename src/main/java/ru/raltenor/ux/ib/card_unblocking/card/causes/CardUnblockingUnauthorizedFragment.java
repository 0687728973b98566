/*
 * Base screen that sends an unblock request for a card blocked over unauthorized use, then opens
 * confirmation with the server's prepared document. onCreate pulls the card and block cause from
 * arguments built by buildArgs. A subclass supplies the JSON body through generateDoc, and
 * sendDocument posts it as TAG_PREPARE_DOC. The remote callbacks drive the progress bar for that
 * tag. On success they pass JSON copies of the document, the response and the cause to
 * ConfirmationFragment on tablets or ConfirmationActivity on phones.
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

public abstract class CardUnblockingUnauthorizedFragment extends BaseFragment
{
    public static final String TAG = CardUnblockingUnauthorizedFragment.class.getSimpleName();

    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_cause";

    /**
     * The single tag handled by the remote callbacks; any other tag reaching them throws
     * UnsupportedOperationException.
     */
    public static final int TAG_PREPARE_DOC = 1;

    public AccsCardItem cardItem;
    public PriorInfoCardBlockCause cardCause;

    public Gson gson;

    /**
     * Keys are written only for non-null values, which leaves the matching field null after
     * onCreate.
     */
    public static Bundle buildArgs(AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        Bundle args = new Bundle();
        if (accsCardItem != null) args.putSerializable(EXTRA_ACCS_CARD_ITEM, accsCardItem);
        if (cardCause != null) args.putSerializable(EXTRA_CARD_CAUSE, cardCause);
        return args;
    }

    public final DocType getDocType()
    {
        return DocType.IB_UNBLOCK_CARD_STATEMENT;
    }

    /**
     * The Gson is created on first call and cached in the field for later toJson calls.
     */
    public final Gson getGson()
    {
        if (gson == null) this.gson = ParserUtils.newGson();
        return gson;
    }

    public AccsCardItem getCardItem()
    {
        return cardItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.razblokirovka_karti);
        // With no arguments, cardItem and cardCause remain null, and the subclasses' generateDoc
        // and guarantee text would then throw.
        if (getArguments() != null)
        {
            if (getArguments().containsKey(EXTRA_ACCS_CARD_ITEM))
                this.cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);
            if (getArguments().containsKey(EXTRA_CARD_CAUSE))
                this.cardCause = (PriorInfoCardBlockCause) getArguments().getSerializable(EXTRA_CARD_CAUSE);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle resultData)
    {
        switch (tag)
        {
            case TAG_PREPARE_DOC:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such handler with id " + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultData)
    {
        switch (tag)
        {
            case TAG_PREPARE_DOC:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // The response is read from "extra_results" and cast to DocPrepareResponse with no
                // null check before use.
                DocPrepareResponse response = (DocPrepareResponse) resultData.getSerializable("extra_results");
                // Success goes to confirmation; a fail code shows the error in textView_error of
                // this view; any other code calls showError without a target view.
                if (response.isResponseCodeSuccess())
                {
                    String doc = getGson().toJson(response.doc);
                    String docPrepareResponse = getGson().toJson(response);
                    // A null cardCause is serialized as "null" and still passed to the
                    // confirmation step.
                    String causeStr = getGson().toJson(cardCause);
                    DocType docType = getDocType();
                    // On tablets this fragment replaces itself with the confirmation fragment
                    // under the confirmation title; on phones the confirmation activity is
                    // started.
                    if (isTablet())
                        this.replaceHimself(ConfirmationFragment.newInstance(doc, docType, docPrepareResponse, null, causeStr, null), R.string.podtverjdenie);
                    else
                        ConfirmationActivity.start(getActivity(), docType, doc, docPrepareResponse, null, causeStr, null);
                }
                else if (response.isResponseCodeFail())
                    response.showError(this, null, null, (TextView) getView().findViewById(R.id.textView_error));
                else
                    response.showError(this, null, null, null);
                break;
            default:
                throw new UnsupportedOperationException("no such handler with id " + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultData)
    {
        switch (tag)
        {
            case TAG_PREPARE_DOC:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such handler with id " + tag);
        }
    }

    public void sendDocument()
    {
        try
        {
            // Lowercasing with Locale.ROOT gives "ib_unblock_card_statement" on any device
            // language.
            String docType = getDocType().name().toLowerCase(Locale.ROOT);
            String doc = generateDoc();
            RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC, docType, doc);
        }
        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    /**
     * Subclasses return the document JSON here; sendDocument calls it after their own checks.
     */
    public abstract String generateDoc();
}
