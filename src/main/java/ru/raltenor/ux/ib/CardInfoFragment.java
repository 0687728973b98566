package ru.raltenor.ux.ib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardStatus;
import ru.raltenor.io.resp.CodeGeneratorStatus;
import ru.raltenor.io.resp.pay.Doc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.CardRequisitesDoc;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.closevirtcard.CloseVirtCardActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.tablet.TabletSessionActivity;

/**
 * Information page of one card: the card image and its fields. A virtual card can show its full
 * requisites (number, expiry, CVV) after a confirmed VIRT_CARD_CVV document, and can be closed.
 */
public class CardInfoFragment extends BaseFragment {

    public static final String TAG = CardInfoFragment.class.getSimpleName();
    public static final String EXTRA_PARAMS = "extra_params";

    public static final int TAG_PREPARE_REQUISITES = 1;

    public CardInfoParams params;
    public AQuery query;

    /**
     * Card data returned by the confirmed requisites document; null until then.
     */
    public Doc clearCardInfo;

    public static CardInfoFragment newInstance(CardInfoParams params) {
        CardInfoFragment fragment = new CardInfoFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A card of a card account (main or supplementary) may be blocked while it is in use: valid
     * or with debit denied. Blocked, expired or destroyed cards and cards without a status may
     * not.
     */
    public static boolean canBlockCard(AccsCardItem card, int accountType) {
        if (card == null || card.statusCode == null) return false;
        if (accountType != RaltenorContract.Account.TYPE_CARD
                && accountType != RaltenorContract.Account.TYPE_SUPPLEMENT) {
            return false;
        }
        try {
            return card.isCardValid() || card.isCardDebitBlocked();
        } catch (RuntimeException e) {
            // An unknown status code is not blockable.
            Logger.e(e);
            return false;
        }
    }

    public final void loadParams() {
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS)) {
            params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), CardInfoParams.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cardinfo, container, false);
        query = BaseFragmentUtils.aq(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (params == null || params.accsCardItem == null) return;
        final AccsCardItem card = params.accsCardItem;

        query.id(R.id.iv_card).image(card.getPhotoUrl());
        bindCard();

        if (card.isVirtual()) {
            query.id(R.id.bt_showRequisites).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestRequisites();
                }
            });
            query.id(R.id.bt_closeVirtCard).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeVirtCard();
                }
            });
        } else {
            query.id(R.id.bt_showRequisites).gone();
            query.id(R.id.bt_closeVirtCard).gone();
        }
    }

    /**
     * Shows the card image and fields, with the clear requisites once they are known.
     */
    public final void bindCard() {
        AccsCardItem card = params.accsCardItem;
        CardImageView cardImageView = (CardImageView) query.id(R.id.iv_card).getView();
        if (cardImageView != null) {
            if (clearCardInfo != null && !TextUtils.isEmpty(clearCardInfo.pan)) {
                cardImageView.setCard(card, clearCardInfo.pan);
            } else {
                cardImageView.setCard(card);
            }
            cardImageView.invalidate();
        }

        LinearLayout info = (LinearLayout) query.id(R.id.ll_cardInfo).getView();
        info.removeAllViews();
        ParamsDocumentWidget docParams = ParamsDocumentWidget.createDefaultParams();
        docParams.setAnnotationClass(FormWidget.FormField.class);
        FormDocumentWidget widget = new FormDocumentWidget(getActivity(), card, docParams);
        widget.setFormBinder(new CardInfoBinder());
        info.addView(widget);
    }

    public final void requestRequisites() {
        CardRequisitesDoc doc = new CardRequisitesDoc();
        doc.cardId = params.accsCardItem.id;
        RemoteRequest.startPrepareDoc(this, TAG_PREPARE_REQUISITES,
                DocType.VIRT_CARD_CVV.name().toLowerCase(Locale.ROOT), ParserUtils.newGson().toJson(doc));
    }

    public final void closeVirtCard() {
        String cardId = params.accsCardItem.id != null ? String.valueOf(params.accsCardItem.id) : null;
        if (isTablet() && getActivity() instanceof TabletSessionActivity) {
            io.flutter.embedding.android.FlutterFragment flutterFragment =
                    PageRouterKt.openPageFragmentByUrl(FlutterPage.CLOSE_VIRT_CARD, cardId);
            AccountDetailsFragmentTabletCardMenuItemListenerClosure closure = new AccountDetailsFragmentTabletCardMenuItemListenerClosure();
            closure.tabletActivity = (TabletSessionActivity) getActivity();
            closure.flutterFragment = flutterFragment;
            flutterFragment.getLifecycle().addObserver(closure);
            replaceHimself(flutterFragment, R.string.acc_close_virt_card);
        } else {
            CloseVirtCardActivity.start(getActivity(), cardId);
        }
    }

    /**
     * Called by the requisites confirmation nested in this fragment once the document is sent.
     */
    public void setClearCardInfo(DocSendResponse response) {
        if (response == null || response.doc == null) return;
        clearCardInfo = response.doc;
        if (getView() == null) return;
        bindCard();
        query.id(R.id.bt_showRequisites).gone();
        query.id(R.id.custom_frame).gone();
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        switch (tag) {
            case TAG_PREPARE_REQUISITES:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        switch (tag) {
            case TAG_PREPARE_REQUISITES:
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR,
                        data.get(Intent.EXTRA_TEXT));
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        switch (tag) {
            case TAG_PREPARE_REQUISITES: {
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                DocPrepareResponse response = (DocPrepareResponse) data.getSerializable("extra_results");
                if (response == null) return;
                if (response.isResponseCodeSuccess()) {
                    Gson gson = ParserUtils.newGson();
                    String docJson = gson.toJson(response.doc);
                    String responseJson = gson.toJson(response);
                    // The confirmation is shown inside this fragment, so that its action can hand
                    // the clear card data back through setClearCardInfo.
                    query.id(R.id.bt_showRequisites).gone();
                    query.id(R.id.custom_frame).visible();
                    ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance(docJson,
                            DocType.VIRT_CARD_CVV, responseJson, null, "", null, true, false);
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.custom_frame, confirmationFragment);
                    ft.commit();
                } else {
                    response.showError(this, null, null, null);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    /**
     * Formats the card fields; the CVV row appears only with the clear requisites, the code
     * generator row only for display cards.
     */
    public class CardInfoBinder extends FormDocumentWidget.FormAnnotationBinder {

        @Override
        public boolean bindValue(View item, Object data, int id) {
            AccsCardItem card = params.accsCardItem;
            TextView name = (TextView) item.findViewById(R.id.text1);
            TextView value = (TextView) item.findViewById(R.id.text2);
            switch (id) {
                case R.string.nomer_carty:
                    value.setText(clearCardInfo != null && !TextUtils.isEmpty(clearCardInfo.pan)
                            ? clearCardInfo.pan : card.number);
                    return true;
                case R.string.deystvitelna_do: {
                    String date = clearCardInfo != null && !TextUtils.isEmpty(clearCardInfo.expDate)
                            ? clearCardInfo.expDate : card.dateOfExpire;
                    value.setText(date != null ? DateUtils.convert(date, DateUtils.MM_YY_FORMAT) : null);
                    return true;
                }
                case R.string.derjatel_karty:
                    value.setText(clearCardInfo != null && !TextUtils.isEmpty(clearCardInfo.cardholder)
                            ? clearCardInfo.cardholder : card.embossedName);
                    return true;
                case R.string.cvv:
                    if (clearCardInfo != null && !TextUtils.isEmpty(clearCardInfo.cvv)) {
                        value.setText(clearCardInfo.cvv);
                    } else {
                        hideRow(item, name, value);
                    }
                    return true;
                case R.string.status: {
                    CardStatus status = null;
                    try {
                        status = card.getCardStatus();
                    } catch (RuntimeException e) {
                        Logger.e(e);
                    }
                    String text = card.statusDesc;
                    if (TextUtils.isEmpty(text) && status != null) {
                        text = getString(status.getTextInfoResId());
                    }
                    value.setText(text);
                    if (status != null) {
                        value.setTextColor(ContextCompat.getColor(item.getContext(), status.getStatusColor()));
                    }
                    return true;
                }
                case R.string.display_card_codegen_status: {
                    CodeGeneratorStatus status = null;
                    if (card.isDisplayCard()) {
                        try {
                            status = card.getCodeGeneratorStatus();
                        } catch (RuntimeException e) {
                            Logger.e(e);
                        }
                    }
                    if (status == null) {
                        hideRow(item, name, value);
                    } else {
                        value.setText(status.getTextInfoResId());
                        value.setTextColor(ContextCompat.getColor(item.getContext(), status.getStatusColor()));
                    }
                    return true;
                }
                case R.string.dep_name:
                    if (card.hasDepName()) {
                        value.setText(card.depName);
                    } else {
                        hideRow(item, name, value);
                    }
                    return true;
                default:
                    return false;
            }
        }

        public void hideRow(View item, TextView name, TextView value) {
            name.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            View delimiter = item.findViewById(R.id.delimeter1);
            if (delimiter != null) delimiter.setVisibility(View.GONE);
        }
    }
}
