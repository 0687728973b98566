/*
 * Base screen that sends an unblock request for a card blocked as stolen, then hands the server's
 * prepared document to a confirmation step. onCreate reads the card and block cause from the
 * arguments that buildArgs packs. A subclass builds the request body in generateDoc, and
 * sendDocument posts it under TAG_PREPARE_DOC. The three remote callbacks handle only that tag:
 * they start or stop the progress bar. On success the result is forwarded as JSON to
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

public abstract class CardUnblockingStolenFragment extends BaseFragment
{
    public static final String TAG = CardUnblockingStolenFragment.class.getSimpleName();
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_cause";

    /**
     * The only request tag this fragment issues; each remote callback throws
     * UnsupportedOperationException for any other tag, so a new request needs a new case in all
     * three.
     */
    public static final int TAG_PREPARE_DOC = 1;

    public AccsCardItem cardItem;
    public PriorInfoCardBlockCause cardCause;

    public Gson gson;

    /**
     * Null values are left out of the bundle, so onCreate's containsKey checks keep cardItem or
     * cardCause null rather than failing on a missing key.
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
     * Lazily creates one Gson from ParserUtils on first use and reuses it for the three toJson
     * calls in onRemoteFinished.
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
        // Arguments are optional; without them both fields stay null, and generateDoc and the
        // guarantee text in subclasses would then dereference null.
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
                // The result arrives as a serialized DocPrepareResponse under the "extra_results"
                // key and is cast without a null check.
                DocPrepareResponse response = (DocPrepareResponse) resultData.getSerializable("extra_results");
                // Three outcomes: success moves to confirmation, a fail code shows the error in
                // this layout's textView_error, and any other code shows it with no target view.
                if (response.isResponseCodeSuccess())
                {
                    // The confirmation step receives three JSON strings: the prepared document
                    // alone, the whole response, and the block cause (serialized as "null" when
                    // cardCause was never set).
                    String doc = getGson().toJson(response.doc);
                    String docPrepareResponse = getGson().toJson(response);
                    String causeStr = getGson().toJson(cardCause);
                    DocType docType = getDocType();
                    // Tablets swap this fragment in place for the confirmation fragment with the
                    // confirmation title; phones start the separate confirmation activity with the
                    // same data.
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
            // Locale.ROOT keeps lowercasing independent of the device language, so
            // IB_UNBLOCK_CARD_STATEMENT always becomes "ib_unblock_card_statement".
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
     * Returns the JSON body sent as the document; called by sendDocument after any subclass
     * validation.
     */
    public abstract String generateDoc();
}
