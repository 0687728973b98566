/*
 * Shows two PIN entry fields for one card and turns a valid entry into a server-side "prepare
 * document" request for a PIN change. One TextWatcher instance is shared by both fields and hides
 * the error text as soon as the user types. It is added when the view is created and removed when
 * the view is destroyed. The next button validates the fields, builds a ChangePinDoc and sends it
 * with TAG_PREPARE. The onRemote callbacks then drive the progress animation and, when the request
 * succeeds, open the confirmation step: inside this screen on tablets and as a separate activity
 * on phones.
 */
package ru.raltenor.ux.ib.pin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.ChangePinDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class PinSetChangeFragment extends BaseFragment {
    /**
     * Used as the exact length the PIN must have, not only as an upper bound.
     */
    public static final int MAX_PIN_LENGTH = 4;
    public static final int TAG_PREPARE = 1;
    public TextView operationTitle;
    public EditText pinFirstEdit;
    public EditText pinSecondEdit;
    public Button nextButton;
    public TextView errorText;
    public PinSetParams params;
    public TextWatcher pinTextWatcher;

    public static Fragment newInstance(PinSetParams params) {
        Fragment result = new PinSetChangeFragment();
        result.setArguments(params.toBundle());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step reads params.cardItem, so the arguments must come from newInstance with
        // a card set.
        params = BaseParams.fromBundle(getArguments(), PinSetParams.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View result = inflater.inflate(
                R.layout.fragment_pin_set_change, container, false);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout can take one of two forms: an account-row view, filled from the card with its
        // arrow hidden, or a card image block with a status line. If neither view is present,
        // nothing here is filled.
        View layoutRowAccountView = view.findViewById(R.id.layout_rowaccount);
        if (layoutRowAccountView != null) {
            AccountDetailsFragment.fillCardViewFromAccsCardItem(layoutRowAccountView, params.cardItem);
            View arrow = layoutRowAccountView.findViewById(R.id.iv_arrow);
            arrow.setVisibility(View.GONE);
        } else {
            View exLlCard = view.findViewById(R.id.ex_ll_card);
            if (exLlCard != null) {
                CardImageView ivCard = exLlCard.findViewById(R.id.iv_card);
                BaseFragmentUtils.aq(ivCard)
                        .image(params.cardItem.getPhotoUrl());
                ivCard.setCard(params.cardItem);

                TextView tvCardStatus = exLlCard.findViewById(R.id.tv_cardStatus);
                tvCardStatus.setText(params.cardItem.statusDesc);
            }
        }

        operationTitle = view.findViewById(R.id.tv_operaciya);
        // The header text follows the same rule as the activity title: set the PIN when a change
        // is needed, otherwise change the PIN.
        operationTitle.setText(params.cardItem.getPinChangeNeeded() ? R.string.ustanovka_pin_koda : R.string.smena_pin_koda);
        pinFirstEdit = view.findViewById(R.id.set_pin_first);
        pinSecondEdit = view.findViewById(R.id.set_pin_second);
        errorText = view.findViewById(R.id.tv_error);

        nextButton = view.findViewById(R.id.bt_next);
        nextButton.setOnClickListener(v -> preparePinDoc());

        // The watchers are attached only after both edit fields have been found, because
        // addPinTextWatchers does nothing while either one is null.
        addPinTextWatchers();
    }

    @Override
    public void onDestroyView() {
        // The watcher is detached before the views are released, and the field is set to null so
        // that the next onViewCreated can attach a fresh one.
        removePinTextWatchers();
        super.onDestroyView();
    }

    public static void onPinInputChanged(PinSetChangeFragment fragment) {
        fragment.hideError();
    }

    public final void hideError() {
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
    }

    public final void addPinTextWatchers() {
        // The null check on pinTextWatcher stops the same watcher from being added twice if this
        // method is called again on the same view.
        if (pinTextWatcher == null && pinFirstEdit != null && pinSecondEdit != null) {
            pinTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke in either field hides the error text shown by the last
                    // validation.
                    onPinInputChanged(PinSetChangeFragment.this);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            pinFirstEdit.addTextChangedListener(pinTextWatcher);
            pinSecondEdit.addTextChangedListener(pinTextWatcher);
        }
    }

    public final void removePinTextWatchers() {
        if (pinTextWatcher != null && pinFirstEdit != null && pinSecondEdit != null) {
            pinFirstEdit.removeTextChangedListener(pinTextWatcher);
            pinSecondEdit.removeTextChangedListener(pinTextWatcher);
            pinTextWatcher = null;
        }
    }

    public final void preparePinDoc() {
        // Nothing is sent while validation fails; validatePinFields has already shown the reason
        // in errorText.
        if (validatePinFields()) {
            ChangePinDoc pinDoc = new ChangePinDoc();
            pinDoc.cardId = String.valueOf(params.cardItem.id);
            pinDoc.pin = pinFirstEdit.getText().toString().trim();
            final Gson gson = ParserUtils.newGson();
            RemoteRequest.startPrepareDoc(this, TAG_PREPARE,
                    DocType.CHANGE_PIN.name().toLowerCase(Locale.ROOT), gson.toJson(pinDoc));
        }
    }

    /**
     * The checks run in this order: first field empty, confirmation empty, trimmed values
     * different, and wrong length. Only the first failing check sets the message, and errorText is
     * shown or hidden to match the result.
     */
    public final boolean validatePinFields() {
        final boolean valid;
        if (pinFirstEdit.getText().toString().trim().isEmpty()) {
            errorText.setText(R.string.new_card_error_no_input_pin);
            valid = false;
        } else if (pinSecondEdit.getText().toString().trim().isEmpty()) {
            errorText.setText(R.string.new_card_error_no_confirm_input_pin);
            valid = false;
        } else if (!pinFirstEdit.getText().toString().trim().equals(pinSecondEdit.getText().toString().trim())) {
            errorText.setText(R.string.new_card_error_pins_not_equal);
            valid = false;
        } else if (pinFirstEdit.getText().length() != MAX_PIN_LENGTH || pinSecondEdit.getText().length() != MAX_PIN_LENGTH){
            errorText.setText(R.string.new_card_incorrect_pin_length);
            valid = false;
        }
            else {
            valid = true;
        }
        errorText.setVisibility(valid ? View.GONE : View.VISIBLE);
        return valid;
    }

    @Override
    public void onRemoteRunning(int tag, Bundle params) {
        switch (tag) {
            case TAG_PREPARE:
                setEnabledRefresh(false);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle params) {
        switch (tag) {
            case TAG_PREPARE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                setEnabledRefresh(true);
                DocPrepareResponse resp = (DocPrepareResponse)
                        params.getSerializable("extra_results");
                // On success, the prepared document and the full response are passed on as JSON to
                // the confirmation step. A failed response shows its own error, and a null
                // response shows nothing.
                if (resp != null && resp.isResponseCodeSuccess()) {
                    final Gson gson = ParserUtils.newGson();
                    String docStr = gson.toJson(resp.doc);
                    String docPrepareStr = gson.toJson(resp);
                    String subTitle = getString(this.params.cardItem.getPinChangeNeeded() ? R.string.ustanovka_pin_koda : R.string.smena_pin_koda);
                    // On tablets the confirmation fragment replaces this one inside the same
                    // screen; on phones it opens as a separate activity.
                    if (isTablet()) {
                        Fragment fragment = ConfirmationFragment.newInstance
                                (docStr, DocType.CHANGE_PIN, docPrepareStr, null, subTitle, null);
                        replaceHimself(fragment, R.string.podtverjdenie);
                    } else {
                        ConfirmationActivity.start(getActivity(), DocType.CHANGE_PIN,
                                docStr, docPrepareStr, null, subTitle, null);
                    }
                } else {
                    if (resp != null) resp.showError(this, null, null, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle params) {
        switch (tag) {
            case TAG_PREPARE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                setEnabledRefresh(true);
                break;
            default:
                break;
        }
    }
}
