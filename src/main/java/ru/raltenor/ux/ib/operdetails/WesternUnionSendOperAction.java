/*
 * Shows the details of a transfer document and lets the user request a control number for it.
 * mapViews turns the serialized transaction details into a typed WesternUnionDoc, fills the
 * receiver, amount and additional-info widgets and the plain rows of an inflated layout, and wires
 * the action button. A click on that button sends a prepare request tagged TAG_PREPARE_MTCN_DOC
 * through a lazily created MessageBox. Its callbacks come back through handleMessage to
 * handlePrepareState, which on success hides the button and puts a ConfirmationFragment in the
 * custom frame. The MessageBox is activated and deactivated as the action button attaches to and
 * detaches from the window.
 */
package ru.raltenor.ux.ib.operdetails;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;

import java.io.Serializable;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.WesternUnionDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.io.resp.pay.doc.MtcnRequest;
import ru.raltenor.io.resp.pay.westernunion.City;
import ru.raltenor.io.resp.pay.westernunion.CountryCurrency;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.FeeResponse;
import ru.raltenor.io.resp.pay.westernunion.State;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivityFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivityValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.amount.AmountWesternUnionValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.amount.AmountWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

public class WesternUnionSendOperAction extends BaseOperAction {
    /**
     * Tag carried by the prepare request and matched in handleMessage; replies with any other tag
     * are ignored.
     */
    public static final int TAG_PREPARE_MTCN_DOC = 213;
    /**
     * Stays null until getMessageBox runs on the first click, which is why the attach listener
     * checks it for null.
     */
    public MessageBox messageBox;
    /**
     * Assigned in mapViews and hidden by handlePrepareState on a successful reply, so mapViews
     * must have run before any reply arrives; it does, since the click that starts the request is
     * wired there.
     */
    public Button actionButton;

    public WesternUnionSendOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        super(fragment, aq, params);
    }

    /**
     * Posting defers the scroll until the view has been laid out, so getBottom is current.
     * ScrollView clamps the offset to its range, so a bottom past the end simply scrolls to the
     * end. A missing scroll view or a null view makes this a no-op.
     */
    public final void scrollToView(final View view) {
        final ScrollView scrollView = (ScrollView) aq.id(R.id.scroll_view).getView();
        if (scrollView != null) {
            scrollView.post(() -> {
                if (view != null) {
                    scrollView.scrollTo(0, view.getBottom());
                }
            });
        }
    }

    /**
     * Only the document id goes into the request body; it is serialized with the same Gson used
     * elsewhere in this class.
     */
    public final String toMtcnJson(WesternUnionDoc doc) {
        final MtcnRequest requestBody = new MtcnRequest();
        requestBody.reqDocId = doc.docId;
        return getGson().toJson(requestBody);
    }

    /**
     * Created once and reused for later clicks. The no-argument Handler binds to the calling
     * thread's looper, and the call comes from a click listener, so replies are delivered on the
     * UI thread.
     */
    public MessageBox getMessageBox() {
        if (messageBox == null) {
            messageBox = new MessageBox(new Handler()) {
                @Override
                public void onReceiveMessage(int tag, int state, Bundle results) {
                    handleMessage(tag, state, results);
                }
            };
        }

        return messageBox;
    }

    /**
     * Expiry is signalled by the presence of the key alone; its value is not read.
     */
    public boolean hasErrorSessionExpired(Bundle results) {
        return results.containsKey("extra_session_expired");
    }

    public final void handleMessage(int tag, int state, Bundle results) {
        if (tag == TAG_PREPARE_MTCN_DOC) {
            handlePrepareState(state, results);
        }
    }

    /**
     * State 1 starts the progress bar, state 2 carries the result, state 3 only stops the progress
     * bar; any other state value does nothing.
     */
    public final void handlePrepareState(int state, Bundle results) {
        switch (state) {
            case 1: {
                getFragment().startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }

            case 2: {
                getFragment().stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

                // Checked before the results are read, so an expired session never reaches the
                // response handling and instead closes the activity through markSessionExpired.
                if (hasErrorSessionExpired(results)) {
                    markSessionExpired();
                    return;
                }

                // A null response falls through every branch below and shows nothing.
                final DocPrepareResponse response = (DocPrepareResponse) results.getSerializable("extra_results");
                if (response != null && response.isResponseCodeSuccess()) {
                    // Both the document and the whole response are serialized again to JSON,
                    // because that is the form ConfirmationFragment.newInstance takes.
                    String docJson = getGson().toJson(response.doc);
                    final String serverResponseJson = getGson().toJson(response);
                    final DocType docType = DocType.IB_WESTERN_MTCN;

                    // Hiding the button keeps the user from sending a second prepare request while
                    // the confirmation is shown.
                    actionButton.setVisibility(View.GONE);

                    aq.id(R.id.custom_frame).visible();
                    final View fragmentContainer = aq.id(R.id.custom_frame).getView();
                    ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance(docJson, docType, serverResponseJson, null, "", null, true, false);
                    FragmentTransaction ft = getFragment().getChildFragmentManager().beginTransaction();
                    ft.add(R.id.custom_frame, confirmationFragment);
                    // commitNowAllowingStateLoss adds the confirmation fragment synchronously, so it
                    // is in the container before scrollToView is queued.
                    ft.commitNowAllowingStateLoss();
                    scrollToView(fragmentContainer);
                } else if (response != null && response.isResponseCodeFail()) {
                    if (getFragment().getActivity() != null) {
                        AlertDialogUtils.showError(getFragment().getActivity(), R.string.error_internal_server);
                    }
                } else {
                    if (response != null) {
                        if (getFragment().getActivity() != null) {
                            AlertDialogUtils.showError(getFragment().getActivity(), R.string.error_internal_server);
                        }
                    }
                }

                break;
            }

            // State 3 only stops the spinner; no message is shown to the user.
            case 3: {
                getFragment().stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }
        }
    }

    /**
     * Converts the serializable to JSON and back into IbTranDetailsResponse, then does the same
     * with response.doc to get a WesternUnionDoc, so the generic doc payload ends up as typed
     * fields.
     */
    @Override
    public void mapViews(final Serializable serializable) {
        //convert serializable to IbTranDetailsResponse
        String jsonString = getGson().toJson(serializable);
        IbTranDetailsResponse response = getGson().fromJson(jsonString, IbTranDetailsResponse.class);
        WesternUnionDoc doc = getGson().fromJson(getGson().toJson(response.doc), WesternUnionDoc.class);
        ReceiverWesternValues receiverWesternValues = new ReceiverWesternValues();
        receiverWesternValues.firstName = doc.receiverFirstName;
        receiverWesternValues.lastName = doc.receiverLastName;
        receiverWesternValues.middleName = doc.receiverMiddleName;
        receiverWesternValues.motherName = doc.receiverMathernalname;
        // A non-empty mother's name switches the receiver to spainFormat; when it is empty the
        // flag is left untouched.
        if (!TextUtils.isEmpty(receiverWesternValues.motherName)) {
            receiverWesternValues.spainFormat = true;
        }
        // The single stored country name fills both the Russian and the general name fields.
        receiverWesternValues.destinationCountry = DestinationCountry.DestinationCountryBuilder
                .DestinationCountry()
                .setCountryCode(doc.destinationCountry)
                .setCountryNameRus(doc.destinationCountryName)
                .setCountryName(doc.destinationCountryName)
                .build();
        // State and city are built only when the document has non-empty text for them; otherwise
        // those fields are left unset.
        if (!TextUtils.isEmpty(doc.receiverState)) {
            receiverWesternValues.state = State.StateBuilder
                    .State()
                    .setStateName(doc.receiverState)
                    .build();
        }
        if (!TextUtils.isEmpty(doc.receiverCity)) {
            receiverWesternValues.city = City.CityBuilder
                    .City()
                    .setCityName(doc.receiverCity)
                    .build();
        }
        // The amount values and the FeeResponse below are rebuilt from the fields stored in the
        // document, so the amount widget shows the saved fee breakdown.
        AmountWesternUnionValues amountWesternUnionValues = new AmountWesternUnionValues();
        amountWesternUnionValues.setCurrency(CountryCurrency.CountryCurrencyBuilder
                .CountryCurrency()
                .setCurrencyCode(doc.destinationCurrencyCode)
                .build());
        amountWesternUnionValues.setPayout(doc.principal);
        amountWesternUnionValues.setExpectedPayout(doc.expectedActualPayout);
        amountWesternUnionValues.setPromocode(doc.senderPromoCode);
        SenderWesternValues senderWesternValues = new SenderWesternValues();
        // Only the currency is set on this account item; it is there to carry the originating
        // currency.
        AccsAccItem accsAccItem = new AccsAccItem();
        accsAccItem.currency = doc.originatingCurrencyCode;
        senderWesternValues.accsAccItem = accsAccItem;
        senderWesternValues.phoneNumber = doc.senderPhone;
        amountWesternUnionValues.setSenderValues(senderWesternValues);
        FeeResponse feeResponse = new FeeResponse();
        FeeResponse.FeeDocResponse feeDocResponse = new FeeResponse.FeeDocResponse();
        feeDocResponse.expectedActualPayout = doc.expectedActualPayout;
        feeDocResponse.principal = doc.principal;
        feeDocResponse.originatingCurrencyCode = doc.originatingCurrencyCode;
        feeDocResponse.currentfx = doc.currentfx;
        feeDocResponse.destinationCurrencyCode = doc.destinationCurrencyCode;
        feeDocResponse.gross = doc.gross;
        feeDocResponse.charges = doc.charges;
        feeDocResponse.cursAgree = doc.cursAgree;
        feeDocResponse.rate = doc.rate;
        feeDocResponse.promotionDiscountAmount = doc.promotionDiscountAmount;
        feeDocResponse.moneyTransferType = doc.moneyTransferType;
        feeDocResponse.payWithoutIdIndicatorBoolean = doc.payWithoutIdIndicatorBoolean;
        feeResponse.doc = feeDocResponse;
        amountWesternUnionValues.setResponse(feeResponse);
        AdditionalInfoWesternValues additionalInfo = new AdditionalInfoWesternValues();
        // The document section is shown exactly when the pay-without-id flag is false.
        additionalInfo.setShowDoc(!doc.payWithoutIdIndicatorBoolean);
        additionalInfo.setMessage(doc.message);
        // Inflated without a parent and filled in first; it is added to linear1Inner only at the
        // end of this method.
        final View inner = LayoutInflater.from(getFragment().getActivity()).inflate(R.layout.history_send_western_union_layout, null);
        // The action button is looked up in the fragment's own views through aq, not inside the
        // inflated layout.
        actionButton = aq.id(R.id.action_button).getButton();
        actionButton.setText(R.string.get_western_mtcn);
        if (doc.canGetMtcn) {
            actionButton.setVisibility(View.VISIBLE);
            // Ties the MessageBox to the button's presence in the window. Before the first click
            // messageBox is still null, so attaching or detaching does nothing.
            actionButton.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (messageBox != null) {
                        messageBox.activate();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (messageBox != null) {
                        messageBox.deactivate();
                    }
                }
            });
            // Each click sends a new prepare request. The doc type name is lower-cased with
            // Locale.ROOT, so IB_WESTERN_MTCN becomes "ib_western_mtcn" whatever the device
            // locale.
            actionButton.setOnClickListener(v -> {
                String docType = DocType.IB_WESTERN_MTCN.name();
                String docJson = toMtcnJson(doc);
                RemoteRequest.startPrepareDoc(inner.getContext(),
                        getMessageBox(),
                        TAG_PREPARE_MTCN_DOC,
                        docType.toLowerCase(Locale.ROOT),
                        docJson);
            });
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // The account row is always filled. The birth country, card number and phone rows below
        // are shown only when their text is non-empty and are hidden otherwise.
        TextView tvAccount = (TextView) inner.findViewById(R.id.tv_account);
        tvAccount.setText(doc.phAccountCode);
        LinearLayout llBirthCountry = (LinearLayout) inner.findViewById(R.id.ll_birth_country);
        if (!TextUtils.isEmpty(doc.senderBirthCountryRus)) {
            TextView tvBirthCountry = (TextView) inner.findViewById(R.id.tv_birth_country);
            tvBirthCountry.setText(doc.senderBirthCountryRus);
            llBirthCountry.setVisibility(View.VISIBLE);
        } else {
            llBirthCountry.setVisibility(View.GONE);
        }

        LinearLayout llWesternCard = (LinearLayout) inner.findViewById(R.id.ll_western_card);
        if (!TextUtils.isEmpty(doc.mywunumber)) {
            TextView tvWesternCard = (TextView) inner.findViewById(R.id.tv_western_card);
            tvWesternCard.setText(doc.mywunumber);
            llWesternCard.setVisibility(View.VISIBLE);
        } else {
            llWesternCard.setVisibility(View.GONE);
        }

        LinearLayout llPhoneNumber = (LinearLayout) inner.findViewById(R.id.ll_phone_number);
        if (!TextUtils.isEmpty(doc.senderPhone)) {
            TextView tvPhoneNumber = (TextView) inner.findViewById(R.id.tv_phone_number);
            tvPhoneNumber.setText(doc.senderPhone);
            llPhoneNumber.setVisibility(View.VISIBLE);
        } else {
            llPhoneNumber.setVisibility(View.GONE);
        }
        // The three widgets come from the inflated layout and receive the value objects assembled
        // above.
        ReceiverWesternUnionWidget receiverWidget = (ReceiverWesternUnionWidget) inner.findViewById(R.id.receiverWesternUnionWidget);
        AmountWesternUnionWidget amountWidget = (AmountWesternUnionWidget) inner.findViewById(R.id.amountWesternUnionWidget);
        AdditionalInfoWesternUnionWidget additionalInfoWidget = (AdditionalInfoWesternUnionWidget) inner.findViewById(R.id.additionalInfoWesternUnionWidget);
        receiverWidget.setData(receiverWesternValues);
        amountWidget.setData(amountWesternUnionValues);
        additionalInfoWidget.setData(additionalInfo);
        final Button btnUsl = (Button) inner.findViewById(R.id.btnUsl);
        final Button btnPred = (Button) inner.findViewById(R.id.btnPred);
        // Terms text and fraud notice text are shown the same way: on a tablet an
        // AlertActivityFragment replaces the current fragment, and on a phone AlertActivity is
        // started.
        btnUsl.setOnClickListener(view -> {
            AlertActivityValues value = new AlertActivityValues();
            value.title = getFragment().getActivity().getString(R.string.western_union_usl_btn);
            value.content = doc.serviceTermsText;
            if (getFragment().isTablet()) {
                AlertActivityFragment fragment = AlertActivityFragment.newInstance(value);
                getFragment().replaceHimself(fragment, R.string.western_union);
            } else {
                AlertActivity.start(getFragment().getActivity(), value);
            }
        });
        btnPred.setOnClickListener(view -> {
            AlertActivityValues value = new AlertActivityValues();
            value.title = getFragment().getActivity().getString(R.string.western_union_predupr_btn);
            value.content = doc.fraudNoticeText;
            if (getFragment().isTablet()) {
                AlertActivityFragment fragment = AlertActivityFragment.newInstance(value);
                getFragment().replaceHimself(fragment, R.string.western_union);
            } else
                AlertActivity.start(getFragment().getActivity(), value);
        });
        // Added last, after every row and widget has been filled.
        linear1Inner.addView(inner);
    }

    /**
     * Marks the stored ticket as expired. The callback casts its context to Activity and finishes
     * it on the UI thread.
     */
    public void markSessionExpired() {
        RaltenorContract.Ticket.markSessionExpired(getFragment().getContext(), (context, ticket) -> {
            Activity activity = (Activity) context;
            activity.runOnUiThread(activity::finish);
        });
    }
}
