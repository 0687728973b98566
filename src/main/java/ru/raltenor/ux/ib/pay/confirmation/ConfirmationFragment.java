/*
 * Shows a prepared payment document for confirmation and runs whichever confirmation method the
 * server's prepare response names. onCreate unpacks the arguments written by newInstance: the
 * document JSON, the document type, the parsed prepare response and its per-method init objects.
 * onCreateView gets a confirmation action for the document type, and onViewCreated hides every
 * commit widget, shows the one matching the auth method and fills the form. Each widget is found
 * lazily and wired to its own CommitFlowListener, which hides rival widgets when a flow starts and
 * routes server results. Successful sends converge on onSuccessResponse, which shows the result
 * dialog, refreshes accounts and hides all widgets.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.raltenor.R;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.CheckPasswordResponse;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.io.resp.ShowPaySystemAuthResponse;
import ru.raltenor.io.resp.pay.CredInfo;
import ru.raltenor.io.resp.pay.DcViaHttpInit;
import ru.raltenor.io.resp.pay.DcViaSmsInit;
import ru.raltenor.io.resp.pay.DebInfo;
import ru.raltenor.io.resp.pay.DocCheckDescItem;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.NoneAuthInit;
import ru.raltenor.io.resp.pay.OtpInit;
import ru.raltenor.io.resp.pay.QrInit;
import ru.raltenor.io.resp.pay.ScratchInit;
import ru.raltenor.io.resp.pay.SmsInit;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.service.TransactionType;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.CommitDcViaHttpWidget;
import ru.raltenor.ui.CommitDcViaSmsWidget;
import ru.raltenor.ui.CommitFlowListener;
import ru.raltenor.ui.CommitNoneWidget;
import ru.raltenor.ui.CommitOtpWidget;
import ru.raltenor.ui.CommitPaySystemWidget;
import ru.raltenor.ui.CommitQrWidget;
import ru.raltenor.ui.CommitScratchWidget;
import ru.raltenor.ui.CommitSmsPwdWidget;
import ru.raltenor.ui.CommitSmsWidget;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

/**
 * Relies on getArguments() being set, as newInstance does. Every field is filled in onCreate,
 * which the fragment lifecycle runs before onCreateView and onViewCreated.
 */
public class ConfirmationFragment extends BaseFragment {
    public static final String TAG = ConfirmationFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read in onCreate. EXTRA_DOC_TYPE holds the DocType
     * name and EXTRA_RESPONSE the prepare response JSON.
     */
    public static final String EXTRA_DOCUMENT = "extra_document";
    public static final String EXTRA_DOC_TYPE = "extra_doc_type";
    public static final String EXTRA_RESPONSE = "extra_response";
    public static final String EXTRA_TOPS = "extra_tops";
    public static final String EXTRA_EXTRA_DOCUMENT = "extra_extra_document";
    public static final String EXTRA_PATTERN_ID = "extra_pattern_id";
    public static final String EXTRA_BACK_IF_REST_COUNT_0 = "extra_back_if_rest_count_0";
    public static final String EXTRA_INNER_MODE = "extra_inner_mode";
    public static final String EXTRA_SHOW_DIALOG = "extra_show_dialog";

    /**
     * Request tag for the account refresh started by onSuccessResponse. It is the only tag the
     * three onRemote callbacks accept.
     */
    public static final int TAG_REFRESH_ACCOUNTS = 1;
    public static final int TAG_GET_ACCOUNT_DETAIL = 2;
    public static final int TAG_CHECK_QR = 3;

    /**
     * Matched against the first checkResult entry of a failed send in smsPwdFlowListener. Both
     * badItem and errorMessage must equal these two strings exactly.
     */
    public static final String SBP_TAG_EXCEPTION = "sbp";
    public static final String SBP_TAG_MESSAGE = "Код введен неверно. Превышено количество попыток ввода кода.";

    /**
     * Views bound once in onCreateView. The flow listeners hide tvUnderSms and tvUnderScratch when
     * a flow starts, textCommitHint shows the widget hint, and textCommitError shows check-result
     * or method errors.
     */
    public TextView tvUnderSms, tvUnderScratch;
    public TextView textCommitHint, textCommitError;

    /**
     * Raw document JSON from the arguments. The code flow listeners return it as the document to
     * send, and onCreate and onSuccessResponse read fields out of it.
     */
    public String documentJson;
    /**
     * Set from EXTRA_DOC_TYPE in onCreate. onCreateView, the listeners and onSuccessResponse all
     * dereference it, so the argument is required.
     */
    public DocType docType;

    /**
     * Parsed from EXTRA_RESPONSE. onViewCreated reads authMethod from it, so the argument is
     * required for the view to be set up.
     */
    public DocPrepareResponse prepareResponse;
    public DocPayInfo payInfo;

    /**
     * Per-method init objects copied out of prepareResponse in onCreate. Each is handed to its
     * widget when that widget is first looked up, and any of them may be null if the response
     * lacks it.
     */
    public ScratchInit scratchInit;
    public QrInit qrInit;
    public SmsInit smsInit;
    public OtpInit otpInit;
    public DcViaHttpInit dcViaHttpInit;
    public DcViaSmsInit dcViaSmsInit;
    public NoneAuthInit noneAuthInit;

    /**
     * Document-type-specific behaviour obtained from docType.confirmGet in onCreateView.
     * onSuccessResponse, applyPrepareResponse and applyDocPayInfo delegate to it.
     */
    public BaseConfirmationAction confirmationAction;

    /**
     * Optional summary lines from EXTRA_TOPS, such as the array built by generateTop. They are
     * applied through a DefaultConfirmationAction after the form is completed.
     */
    public String[] tops;
    public String extraDocument;
    /**
     * Null when no pattern was passed. onCreate also turns a stored -1 into null.
     */
    public Long patternId;
    /**
     * Passed to showError by the SMS-and-password flow. onCreate reads it from the arguments, and
     * that flow can switch it to true, after which it stays true for this fragment instance.
     */
    public boolean backIfRestCount0;
    /**
     * When true, onCreateView hides linearMain and removes the padding of ll_root.
     */
    public boolean innerMode;
    /**
     * Gates the success dialogs in onSuccessResponse. The shorter newInstance overloads set it to
     * true.
     */
    public boolean showDialog;

    /**
     * Filled lazily by the getters below. Each getter searches getView() on its first call, so
     * none may run before onCreateView has returned a view.
     */
    public CommitScratchWidget scratchWidget;
    public CommitSmsPwdWidget smsPwdWidget;
    public CommitSmsWidget smsWidget;
    public CommitPaySystemWidget paySystemWidget;
    public CommitQrWidget qrWidget;
    public CommitOtpWidget otpWidget;
    public CommitNoneWidget noneWidget;
    public CommitDcViaHttpWidget dcViaHttpWidget;
    public CommitDcViaSmsWidget dcViaSmsWidget;

    /**
     * Progress row shown while the account refresh runs, and the container that receives the
     * account header for C2C fast payments.
     */
    public LinearLayout refreshAccountsLayout;
    public LinearLayout accountsLayout;
    /**
     * Dialog registered through setQrCommitDialog. The QR listener dismisses it, or only drops the
     * reference, when a flow starts or fails.
     */
    public QrCommitDialog qrCommitDialog;

    /**
     * Created on first use by getGson and then reused for every parse and serialization in this
     * class.
     */
    public Gson gson;
    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    public SmsInit getSmsInit() {
        return smsInit;
    }

    /**
     * Looks up the SMS widget once, then wires it to smsFlowListener and the SMS init; later calls
     * return the cached instance. This getter and getSmsPwdWidget both receive the same smsInit.
     */
    public CommitSmsWidget getSmsWidget() {
        if (smsWidget == null) {
            smsWidget = (CommitSmsWidget) getView().findViewById(R.id.commitSms);
            smsWidget.setCommitFlowListener(smsFlowListener);
            smsWidget.setSmsInit(smsInit);
        }
        return smsWidget;
    }

    public CommitSmsPwdWidget getSmsPwdWidget() {
        if (smsPwdWidget == null) {
            smsPwdWidget = (CommitSmsPwdWidget) getView().findViewById(R.id.commitSmsAndPass);
            smsPwdWidget.setCommitFlowListener(smsPwdFlowListener);
            smsPwdWidget.setSmsInit(smsInit);
        }
        return smsPwdWidget;
    }

    public ScratchInit getScratchInit() {
        return scratchInit;
    }

    public CommitScratchWidget getScratchWidget() {
        if (scratchWidget == null) {
            scratchWidget = (CommitScratchWidget) getView().findViewById(R.id.commitScretch);
            scratchWidget.setCommitFlowListener(scratchFlowListener);
            scratchWidget.setScratchInit(scratchInit);
        }
        return scratchWidget;
    }

    public CommitNoneWidget getNoneWidget() {
        if (noneWidget == null) {
            noneWidget = (CommitNoneWidget) getView().findViewById(R.id.commitNoneAuth);
            noneWidget.setCommitFlowListener(noneFlowListener);
            noneWidget.setNoneAuthInit(noneAuthInit);
        }
        return noneWidget;
    }

    public OtpInit getOtpInit() {
        return otpInit;
    }

    public CommitOtpWidget getOtpWidget() {
        if (otpWidget == null) {
            otpWidget = (CommitOtpWidget) getView().findViewById(R.id.commitOtp);
            otpWidget.setCommitFlowListener(otpFlowListener);
            otpWidget.setOtpInit(otpInit);
        }
        return otpWidget;
    }

    public DcViaHttpInit getDcViaHttpInit() {
        return dcViaHttpInit;
    }

    /**
     * The two device-confirmation widgets share the DcCommitFlowListener class. The dcType passed
     * here tells onSuccess which of the two to clear on a secure-check error.
     */
    public CommitDcViaHttpWidget getDcViaHttpWidget() {
        if (dcViaHttpWidget == null) {
            dcViaHttpWidget = (CommitDcViaHttpWidget) getView().findViewById(R.id.commitDcViaHttpWidget);

            dcViaHttpWidget.setCommitFlowListener(new DcCommitFlowListener(DcCommitFlowListener.DC_TYPE_HTTP));
            dcViaHttpWidget.setDcViaHttpInit(dcViaHttpInit);
        }
        return dcViaHttpWidget;
    }

    public DcViaSmsInit getDcViaSmsInit() {
        return dcViaSmsInit;
    }

    public CommitDcViaSmsWidget getDcViaSmsWidget() {
        if (dcViaSmsWidget == null) {
            dcViaSmsWidget = (CommitDcViaSmsWidget) getView().findViewById(R.id.commitDcViaSmsWidget);

            dcViaSmsWidget.setCommitFlowListener(new DcCommitFlowListener(DcCommitFlowListener.DC_TYPE_SMS));
            dcViaSmsWidget.setDcViaSmsInit(dcViaSmsInit);
        }
        return dcViaSmsWidget;
    }

    /**
     * Unlike the other widgets, this one gets no init object. On tablets, value reading starts
     * paused; onResume unpauses and reads, and onPause pauses again.
     */
    public CommitPaySystemWidget getPaySystemWidget() {
        if (paySystemWidget == null) {
            paySystemWidget = (CommitPaySystemWidget) getView().findViewById(R.id.commitPaySystem);
            paySystemWidget.setCommitFlowListener(paySystemFlowListener);
            if (isTablet()) {
                paySystemWidget.setReadValuesPause(true);
            }
        }
        return paySystemWidget;
    }

    public QrInit getQrInit() {
        return qrInit;
    }

    /**
     * The QR widget is also given this fragment as its target, and onActivityResult offers each
     * result to it first.
     */
    public CommitQrWidget getQrWidget() {
        if (qrWidget == null) {
            qrWidget = (CommitQrWidget) getView().findViewById(R.id.commitQr);
            qrWidget.setCommitFlowListener(qrFlowListener);
            qrWidget.setTargetFragment(this);
            qrWidget.setQrInit(qrInit);
        }
        return qrWidget;
    }

    /**
     * QR flow listener. It returns null from getDocument and getDocumentType, while the other
     * flows return documentJson and the lowercased type name.
     */
    public CommitFlowListener qrFlowListener = new CommitFlowListener() {
        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public void onFirstClick() {
            // No implementation
        }

        // DialogFragment.dismiss commits a fragment transaction, which is not allowed after state
        // is saved. In that case the reference is only dropped.
        @Override
        public void onCommitFlowStart() {
            if (qrCommitDialog != null && !qrCommitDialog.isStateSaved()) {
                qrCommitDialog.dismiss();
            } else if (qrCommitDialog != null && qrCommitDialog.isStateSaved()) {
                qrCommitDialog = null;
            }
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            // A success response code alone does not complete the payment. A secureCheck flagged
            // with errorExist still reports an error, so the input is cleared and the error is
            // shown instead of calling onSuccessResponse.
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    getScratchWidget().clearEditText();
                    param.showError(ConfirmationFragment.this, null, null, null);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                param.showError(ConfirmationFragment.this, null, null, null);
            }
        }

        @Override
        public void onError(Bundle errorExtra) {
            if (qrCommitDialog != null && !qrCommitDialog.isStateSaved()) {
                qrCommitDialog.dismiss();
            } else if (qrCommitDialog != null && qrCommitDialog.isStateSaved()) {
                qrCommitDialog = null;
            }
            // QR_UNAVAILABLE sends the user back to the widget chosen by the prepare response's
            // authMethod. An extra_results holder shows its own error, another serializable falls
            // back to qr_approve_error, and a bundle with neither key goes to handleRemoteError.
            if (errorExtra.containsKey("QR_UNAVAILABLE")) {
                showCommitWidget(prepareResponse.authMethod);
            } else if(errorExtra.containsKey("extra_results")) {
                Serializable sx = errorExtra.getSerializable("extra_results");
                if (sx instanceof ResponseErrorCodeHolder) {
                    ((ResponseErrorCodeHolder) sx).showError(ConfirmationFragment.this, null, null, null);
                } else {
                    AlertDialogUtils.showError(getActivity(), getString(R.string.qr_approve_error));
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onPrepareToType(EditText editText) {
            // No implementation
        }

        @Override
        public String getDocument() {
            return null;
        }

        @Override
        public String getDocumentType() {
            return null;
        }
    };

    /**
     * Stores the dialog that qrFlowListener later dismisses or releases.
     */
    public void setQrCommitDialog(QrCommitDialog qrCommitDialog) {
        this.qrCommitDialog = qrCommitDialog;
    }

    /**
     * Marks the activity result OK before anything else, so the caller sees success even if no
     * dialog is shown. Ends by starting the account refresh and hiding all widgets.
     */
    public final void onSuccessResponse(final DocSendResponse response) {
        getActivity().setResult(Activity.RESULT_OK);

        String listenerExtra;
        // Only card payments and C2C fast payments get an extra for the success listener. For
        // IB_CARD_PAY it carries WWW_CARD_PAY as "www_card_pay", the server srcId and, when the
        // document parses, recName and recId.
        if (docType.equals(DocType.IB_CARD_PAY)) {
            OperDetailsFragment.Params params = new OperDetailsFragment.Params();
            params.srcType = TransactionType.WWW_CARD_PAY.name().toLowerCase(Locale.ROOT);
            params.srcId = String.valueOf(response.doc.srcId);
            params.needPatternBlock = true;
            params.patternId = patternId;
            if (documentJson != null) {
                // documentJson is read as IbTypePay only to copy the recipient fields into the
                // details params.
                IbTypePay pay = getGson().fromJson(documentJson, IbTypePay.class);
                if (pay != null) {
                    params.recName = pay.recName;
                    params.recId = pay.recId;
                }
            }
            listenerExtra = getGson().toJson(params);
        } else {
            listenerExtra = null;
        }
        // A C2C fast payment replaces the null extra with params of srcType "ib_c2c_fast_pay" and
        // showDocHistory set. The two doc types exclude each other, so at most one branch builds
        // params.
        if (docType.equals(DocType.IB_C2C_FAST_PAY)) {
            OperDetailsFragment.Params params = new OperDetailsFragment.Params();
            params.srcType = TransactionType.IB_C2C_FAST_PAY.name().toLowerCase(Locale.ROOT);
            params.srcId = String.valueOf(response.doc.srcId);
            params.needPatternBlock = true;
            params.patternId = patternId;
            params.showDocHistory = true;
            listenerExtra = getGson().toJson(params);
        }
        // The action first updates its own views, then supplies the message id and the click
        // listener that receives the built extra.
        confirmationAction.onSuccessActionOnView();
        Integer messageId = confirmationAction.onSuccessMessageId();
        DialogInterface.OnClickListener onClickListener = confirmationAction.onSuccessListener(response, listenerExtra);

        // A dialog here needs all three: a message id, a listener and showDialog. A null listener
        // falls to the next branch; a listener without a message shows nothing.
        if (messageId != null && onClickListener != null && showDialog) {
            showSuccessDialog(messageId, onClickListener);
        }

        // With no listener from the action, a DefaultConfirmationAction supplies the message and
        // listener. Its params use the doc type name lowercased, e.g. IB_CARD_PAY gives
        // "ib_card_pay".
        if (onClickListener == null && showDialog) { // TODO: Убрать дублирование
            OperDetailsFragment.Params params = new OperDetailsFragment.Params();
            params.srcType = docType.name().toLowerCase(Locale.ROOT);
            params.srcId = String.valueOf(response.doc.srcId);
            params.needPatternBlock = true;
            params.patternId = patternId;
            String operParam = getGson().toJson(params);

            // This local variable shadows the field, so the field's action is not used in this
            // branch.
            DefaultConfirmationAction confirmationAction = new DefaultConfirmationAction(this, BaseFragmentUtils.aq(getView()));
            Integer messageId1 = confirmationAction.onSuccessMessageId();
            DialogInterface.OnClickListener listener1 = confirmationAction.onSuccessListener(response, operParam);
            showSuccessDialog(messageId1, listener1);
        }
        // The refresh starts whatever the dialog outcome. Its progress and end come back through
        // onRemoteRunning and onRemoteFinished with TAG_REFRESH_ACCOUNTS, and hiding every widget
        // leaves none visible for another attempt.
        RemoteRequest.startGetAccount(this, TAG_REFRESH_ACCOUNTS);
        hideAllWidgets();
    }

    /**
     * Adapts a DialogInterface.OnClickListener to the OnSuccessListener that AlertDialogUtils.show
     * takes.
     */
    public class SuccessListenerAdapter implements AlertDialogFragment.OnSuccessListener {

        /**
         * Placeholder handed to the wrapped listener so that its dialog.dismiss() call, as in
         * OperDetailsClickListener, has a target. Both methods do nothing.
         */
        public DialogInterface dismissedDialog = new DialogInterface() {
            @Override
            public void cancel() {
                // No implementation
            }

            @Override
            public void dismiss() {
                // No implementation
            }
        };

        public final DialogInterface.OnClickListener clickListener;

        public SuccessListenerAdapter(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onSuccess() {
            // The button index is always 0 here, so wrapped listeners cannot tell buttons apart.
            clickListener.onClick(dismissedDialog, 0);
        }
    }

    /*
     * OnClickListener on success payment showDialog
     * */
    public class OperDetailsClickListener implements DialogInterface.OnClickListener {

        /**
         * Taken from the pay system result URL. patternId comes from the enclosing fragment at
         * click time, not at construction.
         */
        public final String srcType;
        public final String srcId;

        public OperDetailsClickListener(String srcType, String srcId) {
            this.srcType = srcType;
            this.srcId = srcId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            OperDetailsFragment.Params params = new OperDetailsFragment.Params();
            params.srcType = srcType;
            params.srcId = srcId;
            params.needPatternBlock = true;
            params.patternId = patternId;
            params.showDocHistory = true;
            if (isTablet()) {
                OperDetailsFragment f = OperDetailsFragment.newInstance(params, null);
                removeHimself();
                replaceHimself(f, R.string.informacia_o_operacii);
            } else {
                OperDetailsActivity.start(getActivity(), params, null);
                getActivity().finish();
            }
        }
    }

    /**
     * getString needs an attached fragment, so a detached fragment shows nothing. The title is
     * always the podtverjdenie string, for error outcomes too.
     */
    public final void showSuccessDialog(int message, DialogInterface.OnClickListener messageListener) {
        if (!isAdded()) {
            return;
        }
        String title = getString(R.string.podtverjdenie);
        String messageText = getString(message);
        SuccessListenerAdapter successListener = new SuccessListenerAdapter(messageListener);
        AlertDialogUtils.show(getActivity(), title, messageText, successListener, null);
    }

    /**
     * Calling every getter also performs each widget's first lookup and listener wiring, which is
     * why onViewCreated calls this before any widget is chosen.
     */
    public final void hideAllWidgets() {
        getScratchWidget().setVisibility(View.GONE);
        getSmsPwdWidget().setVisibility(View.GONE);
        getSmsWidget().setVisibility(View.GONE);
        getQrWidget().setVisibility(View.GONE);
        getOtpWidget().setVisibility(View.GONE);
        getNoneWidget().setVisibility(View.GONE);
        getPaySystemWidget().setVisibility(View.GONE);
        getDcViaHttpWidget().setVisibility(View.GONE);
        getDcViaSmsWidget().setVisibility(View.GONE);
        tvUnderSms.setVisibility(View.GONE);
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_confirm, container, false);
        tvUnderSms = (TextView) rootView.findViewById(R.id.tv_ili_under_sms);
        tvUnderScratch = (TextView) rootView.findViewById(R.id.tv_ili_under_scratch);
        textCommitHint = (TextView) rootView.findViewById(R.id.textView_CommitHint);
        textCommitError = (TextView) rootView.findViewById(R.id.textView_commitError);
        refreshAccountsLayout = (LinearLayout) rootView.findViewById(R.id.ll_refresh_accounts);
        accountsLayout = (LinearLayout) rootView.findViewById(R.id.linear1);
        try {
            confirmationAction = docType.confirmGet(this, BaseFragmentUtils.aq(rootView));
        } catch (HandlerException e) {
            throw new UnsupportedOperationException("no such doc_type=" + docType.name());
        }
        if (innerMode) {
            rootView.findViewById(R.id.linearMain).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_root).setPadding(0, 0, 0, 0);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTablet()) {
            setHasOptionsMenu(true);
        }
        if (getArguments().containsKey(EXTRA_DOCUMENT)) {
            documentJson = getArguments().getString(EXTRA_DOCUMENT);
        }
        if (getArguments().containsKey(EXTRA_DOC_TYPE)) {
            docType = DocType.valueOf(getArguments().getString(EXTRA_DOC_TYPE));
        }

        // These start empty so a missing key or a JSONException still leaves a string.
        // JSONObject.getString never returns null, so the null checks below always pass.
        String debAccCode = "";
        String credAccCode = "";
        String credAccCurr = "";
        String debAccCurr = "";
        // Everything in this block depends on EXTRA_RESPONSE; without it prepareResponse and the
        // init objects stay null.
        if (getArguments().containsKey(EXTRA_RESPONSE)) {
            String json = getArguments().getString(EXTRA_RESPONSE);
            prepareResponse = getGson().fromJson(json, DocPrepareResponse.class);
            scratchInit = prepareResponse.scretchInit;
            qrInit = prepareResponse.qrInit;
            smsInit = prepareResponse.smsInit;
            otpInit = prepareResponse.otpInit;
            dcViaHttpInit = prepareResponse.dcViaHttpInit;
            dcViaSmsInit = prepareResponse.dcViaSmsInit;
            payInfo = prepareResponse.payInfo;
            noneAuthInit = prepareResponse.noneAuthInit;

            try {
                // documentJson is parsed again as a plain JSONObject to read the four account
                // fields. A JSONException is printed, and the codes stay empty.
                JSONObject jsonObject = new JSONObject(documentJson);
                if (jsonObject.has("credAccCode")) {
                    credAccCode = jsonObject.getString("credAccCode");
                }
                if (jsonObject.has("debAccCode")) {
                    debAccCode = jsonObject.getString("debAccCode");
                }
                if (jsonObject.has("credAccCurr")) {
                    credAccCurr = jsonObject.getString("credAccCurr");
                }
                if (jsonObject.has("debAccCurr")) {
                    debAccCurr = jsonObject.getString("debAccCurr");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The account fields are rewritten as code, space, currency; e.g. credAccCode "1234"
            // and credAccCurr "RUB" give "1234 RUB". When the JSON lacks both, acc becomes a
            // single space.
            if (payInfo != null) {
                CredInfo credInfo = payInfo.credInfo;
                if (credInfo != null) {
                    if (credAccCode != null && credAccCurr != null) {
                        credInfo.acc = credAccCode + " " + credAccCurr;
                    }
                }
            }

            if (payInfo != null) {
                DebInfo debInfo = payInfo.debInfo;
                if (debInfo != null) {
                    if (debAccCode != null && debAccCurr != null) {
                        debInfo.acc = debAccCode + " " + debAccCurr;
                    }
                }
            }
        }
        if (getArguments().containsKey(EXTRA_TOPS)) {
            tops = getArguments().getStringArray(EXTRA_TOPS);
        }
        if (getArguments().containsKey(EXTRA_EXTRA_DOCUMENT)) {
            extraDocument = getArguments().getString(EXTRA_EXTRA_DOCUMENT);
        }
        if (getArguments().containsKey(EXTRA_PATTERN_ID)) {
            // The -1 default plus the check map both a missing value and a stored -1 to null.
            // newInstance never stores null; it omits the key instead.
            patternId = getArguments().getLong(EXTRA_PATTERN_ID, -1);
            if (patternId == -1) {
                patternId = null;
            }
        }
        if (getArguments().containsKey(EXTRA_INNER_MODE)) {
            innerMode = getArguments().getBoolean(EXTRA_INNER_MODE);
        }
        if (getArguments().containsKey(EXTRA_SHOW_DIALOG)) {
            showDialog = getArguments().getBoolean(EXTRA_SHOW_DIALOG);
        }

        if (getArguments().containsKey(EXTRA_BACK_IF_REST_COUNT_0)) {
            backIfRestCount0 = getArguments().getBoolean(EXTRA_BACK_IF_REST_COUNT_0, false);
        }
    }

    @Override
    public void onRemoteError(int tagId, Bundle resultExtra) {
        // Only the account refresh uses the remote callbacks, and any other tag throws. A new
        // request tag therefore needs a case in all three switches.
        switch (tagId) {
            case TAG_REFRESH_ACCOUNTS:
                refreshAccountsLayout.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException("no such tag_id=" + tagId);
        }
    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultExtra) {
        switch (tagId) {
            case TAG_REFRESH_ACCOUNTS:
                refreshAccountsLayout.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException("no such tag_id=" + tagId);
        }
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultExtra) {
        // While accounts refresh, the progress row appears and the code-entry widgets collapse via
        // gone().
        switch (tagId) {
            case TAG_REFRESH_ACCOUNTS:
                refreshAccountsLayout.setVisibility(View.VISIBLE);
                getScratchWidget().gone();
                getSmsPwdWidget().gone();
                getOtpWidget().gone();
                getDcViaHttpWidget().gone();
                getDcViaSmsWidget().gone();
                break;
            default:
                throw new UnsupportedOperationException("no such tag_id=" + tagId);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideAllWidgets();

        showCheckResultErrors();
        showCommitWidget(prepareResponse.authMethod);
        applyPrepareResponse(documentJson, prepareResponse, extraDocument);
        applyDocPayInfo(payInfo);
        Logger.e(TAG, "docPayInfo=" + payInfo);
    }

    /**
     * accountJson is the document JSON. For C2C fast payments the body is passed to runOnUiThread,
     * so account lookup, form completion and header insertion all run on the UI thread in that
     * order. Other types complete the form at once.
     */
    public final void applyPrepareResponse(final String accountJson, final DocPrepareResponse prepareResponse,
                                      final String extraData) {
        if (docType == DocType.IB_C2C_FAST_PAY) {
            // the debited account is read from the local database and shown as a header
            TaskExecutor.execute(task -> getActivity().runOnUiThread(() -> {
                String credAccCode = confirmationAction.getAccountNumber(accountJson);
                AccsAccItem accsAccItem = null;
                int accountType = 0;
                // The cursor is closed by try-with-resources. A failure such as no matching row or
                // a non-numeric type column is logged and leaves accsAccItem null, because it is
                // assigned only after every read succeeded; then no header is added.
                try (Cursor cursor = queryAccountCursor(credAccCode)) {
                    cursor.moveToFirst();
                    AccsAccItem item = new AccsAccItem();
                    item.code = cursor.getString(cursor.getColumnIndex("number"));
                    item.currency = cursor.getString(cursor.getColumnIndex("currency"));
                    item.otb = cursor.getString(cursor.getColumnIndex("otb"));
                    item.balance = cursor.getString(cursor.getColumnIndex("balance"));
                    item.type = cursor.getString(cursor.getColumnIndex("type"));
                    item.credit = cursor.getInt(cursor.getColumnIndex("is_acc_credit")) == 1;
                    item.cashOnly = cursor.getInt(cursor.getColumnIndex("cashOnly")) == 1;
                    // getAccountTypeFullName takes the credit flag as 0 or 1, and the type column
                    // parsed as an int.
                    int credit = item.credit.booleanValue() ? 1 : 0;
                    accountType = RaltenorContract.Account.getAccountTypeFullName(Integer.parseInt(item.type),
                            credit, item.cashOnly);
                    accsAccItem = item;
                } catch (Exception e) {
                    Log.e("cursor exception", e.getLocalizedMessage());
                }

                // The form is completed even when the account lookup failed.
                confirmationAction.completeForm(accountJson, prepareResponse, extraData);

                if (accsAccItem != null) {
                    // requireContext throws if the fragment is detached by the time the posted
                    // body runs.
                    addAccountHeader(accountsLayout, LayoutInflater.from(requireContext()), accsAccItem, accountType);
                }

                if (tops != null) {
                    new DefaultConfirmationAction(ConfirmationFragment.this, BaseFragmentUtils.aq(getView()))
                            .completeForm(tops);
                }
            }));
        } else {
            confirmationAction.completeForm(accountJson, prepareResponse, extraData);

            if (tops != null) {
                new DefaultConfirmationAction(this, BaseFragmentUtils.aq(getView())).completeForm(tops);
            }
        }

    }

    /**
     * Inflates an account row without attaching it and sets number, type and available amount. It
     * then picks the currency icon and inserts the row at index 0, so it sits above existing
     * children.
     */
    public final void addAccountHeader(LinearLayout accountsLayout, LayoutInflater layoutInflater,
                                  AccsAccItem account, int accountType) {
        View header = layoutInflater.inflate(R.layout.account_header, accountsLayout, false);
        TextView accountNumber = (TextView) header.findViewById(R.id.textAccountNumber);
        accountNumber.setText(account.code);
        TextView accountTypeView = (TextView) header.findViewById(R.id.textAccountType);
        // accountType is used as a string resource id, through the TextView.setText(int) overload.
        accountTypeView.setText(accountType);
        TextView otbView = (TextView) header.findViewById(R.id.textAccountDostupno);

        // The otb string fills the rubles format resource.
        otbView.setText(getString(R.string.rubles, account.otb));
        ImageView view = (ImageView) header.findViewById(R.id.image1);

        int id = RaltenorContract.Curr.getCurrDrawable(account.currency);
        view.setImageResource(id);

        accountsLayout.addView(header, 0);
    }

    /**
     * Selects rows whose number column equals the code, with all columns. The code is bound
     * through selectionArgs rather than spliced into the selection, and the caller must close the
     * cursor.
     */
    public final Cursor queryAccountCursor(String credAccCode) {
        String selection = "number = ?";
        String[] selectionArgs = {credAccCode};
        return getContext()
                .getContentResolver()
                .query(RaltenorContract.Account.URI_CONTENT,
                        null,
                        selection, selectionArgs, null);
    }

    /**
     * If the document-type action reports that it did not handle the pay info, a
     * DefaultConfirmationAction fills it in instead.
     */
    public final void applyDocPayInfo(final DocPayInfo docPayInfo) {
        boolean completed = confirmationAction.completeDocPayInfo(docPayInfo);
        if (!completed) {
            DefaultConfirmationAction fallbackAction = new DefaultConfirmationAction(this, BaseFragmentUtils.aq(getView()));
            fallbackAction.completeDocPayInfo(docPayInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause, so on tablets the pay system widget reads values only while the
        // fragment is resumed.
        if (isTablet()) {
            getPaySystemWidget().setReadValuesPause(false);
            getPaySystemWidget().readValues();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isTablet()) {
            getPaySystemWidget().setReadValuesPause(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The QR widget gets first chance at every result, and only results it does not consume
        // reach the superclass. qrWidget is the cached field, set once getQrWidget has run, as
        // onViewCreated does through hideAllWidgets.
        if (qrWidget.onResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass writes into a fresh Bundle that is then dropped, so nothing it saves ends
        // up in outState.
        super.onSaveInstanceState(new Bundle());
    }

    /**
     * Builds four summary strings in a fixed order: period, percent, payout kind, sum. Example:
     * period 30, percent "5", isPercentInEnd true, sum 1000.0, a currency and isVklad true give
     * x_dn with 30, the cleaned "5" plus "%", percent_in_end, then ot, a space, the cleaned sum, a
     * space and the currency name.
     */
    public static String[] generateTop(Context context, boolean isPercentInEnd, int period, String percent, Double sum, String currency, boolean isVklad) {
        String sumGen = null;
        // A null sum or currency leaves the fourth entry null; a null percent likewise leaves the
        // second entry null.
        if (sum != null && currency != null) {
            sumGen = (isVklad ? context.getString(R.string.ot) + " " : "") + AmountUtils.cleanNumberDouble(context, sum)
                    + " " + RaltenorContract.Curr.getCurrName(context, currency);
        }
        String payType = context.getString(isPercentInEnd ? R.string.percent_in_end : R.string.percent_every_month);
        String top3 = null;
        if (percent != null) {
            top3 = AmountUtils.cleanNumberString(context, percent) + "%";
        }
        return new String[]{
                context.getString(R.string.x_dn, period),
                top3,
                payType,
                sumGen,
        };
    }

    /**
     * Scratch-code flow. Starting it collapses the SMS, SMS-and-password, QR and OTP widgets and
     * both hint lines.
     */
    public CommitFlowListener scratchFlowListener = new CommitFlowListener() {
        @Override
        public void onCommitFlowStart() {
            getSmsPwdWidget().gone();
            getSmsWidget().gone();
            getQrWidget().gone();
            getOtpWidget().gone();
            tvUnderSms.setVisibility(View.GONE);
            tvUnderScratch.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    // On a secure-check error only the code field is cleared, so the rest of the
                    // form stays for another try.
                    getScratchWidget().clearEditText();
                    param.showError(ConfirmationFragment.this, null, null, null);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                param.showError(ConfirmationFragment.this, null, null, null);
            }
        }

        @Override
        public void onError(Bundle errorExtra) {
            // An extra_results holder shows its own error, any other serializable there shows
            // neverniy_kod_podtverjdeniya, and a bundle without that key goes to
            // handleRemoteError. The SMS, OTP, none, pay system and DC flows follow the same rule.
            if (errorExtra.containsKey("extra_results")) {
                Serializable ex = errorExtra.getSerializable("extra_results");
                if (ex instanceof ResponseErrorCodeHolder) {
                    ((ResponseErrorCodeHolder) ex).showError(ConfirmationFragment.this, null, null, null);
                } else {
                    AlertDialogUtils.showError(getActivity(), getString(R.string.neverniy_kod_podtverjdeniya));
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onFirstClick() {
            // The first interaction scrolls the form down and hides the hint.
            scrollToBottom();
            textCommitHint.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareToType(EditText editText) {
            scrollToBottom();
        }

        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public String getDocument() {
            // The document is sent together with its type as the lowercased enum name, e.g.
            // IB_C2C_FAST_PAY gives "ib_c2c_fast_pay".
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }
    };

    /**
     * SMS flow. Starting it hides the SMS-and-password, scratch, OTP, none and both DC widgets,
     * plus both hint lines; the QR widget is left as it is.
     */
    public CommitFlowListener smsFlowListener = new CommitFlowListener() {
        @Override
        public void onCommitFlowStart() {
            getSmsPwdWidget().setVisibility(View.GONE);
            getScratchWidget().setVisibility(View.GONE);
            getOtpWidget().setVisibility(View.GONE);
            getNoneWidget().setVisibility(View.GONE);
            getDcViaHttpWidget().setVisibility(View.GONE);
            getDcViaSmsWidget().setVisibility(View.GONE);
            tvUnderSms.setVisibility(View.GONE);
            tvUnderScratch.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    // Only the SMS field is cleared on a secure-check error.
                    getSmsWidget().clearEditText();
                    param.showError(ConfirmationFragment.this, null, null, null);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                param.showError(ConfirmationFragment.this, null, null, null);
            }
        }

        @Override
        public void onError(Bundle errorExtra) {
            if (errorExtra.containsKey("extra_results")) {
                Serializable ex = errorExtra.getSerializable("extra_results");
                if (ex instanceof ResponseErrorCodeHolder) {
                    ((ResponseErrorCodeHolder) ex).showError(ConfirmationFragment.this, null, null, null);
                } else {
                    AlertDialogUtils.showError(getActivity(),
                            getString(R.string.neverniy_kod_podtverjdeniya));
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onFirstClick() {
            scrollToBottom();
            textCommitHint.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareToType(EditText editText) {
            scrollToBottom();
        }

        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public String getDocument() {
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }
    };

    /**
     * SMS-and-password flow. Unlike the other flows, it passes backIfRestCount0 to every showError
     * call.
     */
    public CommitFlowListener smsPwdFlowListener = new CommitFlowListener() {
        public final String restCountMessage(Integer restCount) {
            // Picks the plural form by restCount; e.g. 2 selects the quantity-2 form of
            // neverno_vveden_parol and formats 2 into it. A null count gives
            // oshibka_vvoda_parolya.
            if (restCount != null) {
                return getResources().getQuantityString(R.plurals.neverno_vveden_parol, restCount, restCount);
            } else {
                return getString(R.string.oshibka_vvoda_parolya);
            }
        }

        @Override
        public void onCommitFlowStart() {
            getSmsWidget().setVisibility(View.GONE);
            getScratchWidget().setVisibility(View.GONE);
            getOtpWidget().setVisibility(View.GONE);
            getQrWidget().setVisibility(View.GONE);
            getNoneWidget().setVisibility(View.GONE);
            getDcViaHttpWidget().setVisibility(View.GONE);
            getDcViaSmsWidget().setVisibility(View.GONE);
            tvUnderSms.setVisibility(View.GONE);
            tvUnderScratch.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    getSmsPwdWidget().clearEditText();
                    param.showError(ConfirmationFragment.this, null, null, null, backIfRestCount0);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                // Each link is null-checked because any part of checkResult may be missing. When
                // the first entry matches both SBP strings and the SMS restCount is exactly 0,
                // backIfRestCount0 becomes true before showError reads it; a null or positive
                // restCount leaves the field as it was.
                if (param.checkResult != null && param.checkResult.length > 0
                        && param.checkResult[0] != null && param.checkResult[0].badItem != null
                        && param.checkResult[0].errorMessage != null
                        && param.checkResult[0].badItem.equals(SBP_TAG_EXCEPTION)
                        && param.checkResult[0].errorMessage.equals(SBP_TAG_MESSAGE)) {
                    if (param.secureCheck != null) {
                        if (param.secureCheck.smsCheck != null) {
                            if (param.secureCheck.smsCheck.restCount != null && param.secureCheck.smsCheck.restCount == 0) {
                                backIfRestCount0 = true;
                            }
                        }
                    }
                }
                param.showError(ConfirmationFragment.this, null, null, null, backIfRestCount0);
            }
        }

        @Override
        public void onError(Bundle errorExtra) {
            if (errorExtra.containsKey("extra_results")) {
                Serializable ex = errorExtra.getSerializable("extra_results");
                // Here only a CheckPasswordResponse under extra_results is shown, with the
                // attempts message built from its restCount.
                if (ex instanceof CheckPasswordResponse) {
                    CheckPasswordResponse checkPassword = (CheckPasswordResponse) ex;
                    checkPassword.showError(ConfirmationFragment.this, null, null, null,
                            restCountMessage(checkPassword.restCount), backIfRestCount0);
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onFirstClick() {
            scrollToBottom();
            textCommitHint.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareToType(EditText editText) {
            scrollToBottom();
        }

        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public String getDocument() {
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }
    };

    /**
     * OTP flow. Starting it hides every other code widget, the QR widget and both hint lines.
     */
    public CommitFlowListener otpFlowListener = new CommitFlowListener() {
        @Override
        public void onCommitFlowStart() {
            getSmsPwdWidget().setVisibility(View.GONE);
            getSmsWidget().setVisibility(View.GONE);
            getQrWidget().setVisibility(View.GONE);
            getScratchWidget().setVisibility(View.GONE);
            getNoneWidget().setVisibility(View.GONE);
            getDcViaHttpWidget().setVisibility(View.GONE);
            getDcViaSmsWidget().setVisibility(View.GONE);
            tvUnderSms.setVisibility(View.GONE);
            tvUnderScratch.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    getOtpWidget().clearEditText();
                    param.showError(ConfirmationFragment.this, null, null, null);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                param.showError(ConfirmationFragment.this, null, null, null);
            }
        }

        @Override
        public void onError(Bundle errorExtra) {
            if (errorExtra.containsKey("extra_results")) {
                Serializable results = errorExtra.getSerializable("extra_results");
                if (results instanceof ResponseErrorCodeHolder) {
                    ((ResponseErrorCodeHolder) results).showError(ConfirmationFragment.this, null, null, null);
                } else {
                    AlertDialogUtils.showError(getActivity(),
                            getString(R.string.neverniy_kod_podtverjdeniya));
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onFirstClick() {
            scrollToBottom();
            textCommitHint.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareToType(EditText editText) {
            scrollToBottom();
        }

        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public String getDocument() {
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }
    };

    /**
     * Flow for documents confirmed without a code. Starting a flow and the first click do nothing
     * here.
     */
    public CommitFlowListener noneFlowListener = new CommitFlowListener() {
        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public void onFirstClick() {
            // No implementation
        }

        @Override
        public void onCommitFlowStart() {
            // No implementation
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    getOtpWidget().clearEditText();
                    param.showError(ConfirmationFragment.this, null, null, null);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                param.showError(ConfirmationFragment.this, null, null, null);
            }        }

        @Override
        public void onError(Bundle errorExtra) {
            if (errorExtra.containsKey("extra_results")) {
                Serializable results = errorExtra.getSerializable("extra_results");
                if (results instanceof ResponseErrorCodeHolder) {
                    ((ResponseErrorCodeHolder) results).showError(ConfirmationFragment.this, null, null, null);
                } else {
                    AlertDialogUtils.showError(getActivity(),
                            getString(R.string.neverniy_kod_podtverjdeniya));
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onPrepareToType(EditText editText) {
            scrollToBottom();
        }

        @Override
        public String getDocument() {
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }
    };

    /**
     * Pay system flow. The outcome comes from the widget's result URL, not from the
     * DocSendResponse passed in.
     */
    public CommitFlowListener paySystemFlowListener = new CommitFlowListener() {
        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public void onFirstClick() {
            // No implementation
        }

        @Override
        public void onCommitFlowStart() {
            // No implementation
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            // Wrapped in runOnUiThread so the dialog and view changes happen on the UI thread,
            // whichever thread delivers the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String data = getPaySystemWidget().getResultUrl();
                    // With no result URL there is no outcome to show, so the screen is closed.
                    if (TextUtils.isEmpty(data)) {
                        finishFragmentOrRemoveHimself();
                        return;
                    }
                    Uri uri = Uri.parse(data);
                    String responseCode = uri.getQueryParameter(ShowPaySystemAuthResponse.FIELD_RESPONSE_CODE);
                    String srcIdCode = uri.getQueryParameter(ShowPaySystemAuthResponse.FIELD_SRC_ID_CODE);
                    String srcTypeCode = uri.getQueryParameter(ShowPaySystemAuthResponse.FIELD_SRC_TYPE_CODE);
                    int message = 0;
                    DialogInterface.OnClickListener listener = null;
                    // The response code decides. Not-supported and error-in-params each show a
                    // dialog whose button closes the screen; "1" shows
                    // document_uspeshno_otpravlen, whose button opens operation details from
                    // srcType and srcId in the URL; any other code leaves message at 0 and closes
                    // without a dialog.
                    if (ShowPaySystemAuthResponse.CONFIRM_TYPE_NOT_SUPPORTED.equals(responseCode)) {
                        message = R.string.ukazanniy_tip_podtverjdeniya_v_danniy_moment_ne_podderjivaetsya;
                        listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishFragmentOrRemoveHimself();
                            }
                        };
                    } else if (ShowPaySystemAuthResponse.ERROR_IN_PARAMS.equals(responseCode)) {
                        message = R.string.v_system_otsutstvuet_infa_o_neobhodimosti_podtv_docum;
                        listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishFragmentOrRemoveHimself();
                            }
                        };
                    } else if ("1".equals(responseCode)) {
                        message = R.string.document_uspeshno_otpravlen;
                        listener = new OperDetailsClickListener(srcTypeCode, srcIdCode);
                    }
                    if (message == 0) {
                        finishFragmentOrRemoveHimself();
                        return;
                    }
                    // Widgets are hidden after the dialog is requested, so none stays available
                    // once an outcome is shown.
                    showSuccessDialog(message, listener);
                    hideAllWidgets();
                }
            });
        }

        @Override
        public void onError(final Bundle errorExtra) {
            // Same error routing as the other flows, moved onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorExtra.containsKey("extra_results")) {
                        Serializable sx = errorExtra.getSerializable("extra_results");
                        if (sx instanceof ResponseErrorCodeHolder) {
                            ((ResponseErrorCodeHolder) sx).showError(ConfirmationFragment.this, null, null, null);
                        } else {
                            AlertDialogUtils.showError(getActivity(),
                                    getString(R.string.neverniy_kod_podtverjdeniya));
                        }
                    } else {
                        handleRemoteError(errorExtra);
                    }
                }
            });
        }

        @Override
        public void onPrepareToType(EditText editText) {
            scrollToBottom();
        }

        @Override
        public String getDocument() {
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }
    };

    /**
     * Maps authMethod to a CommitType by its uppercased name, e.g. "abc" looks up ABC. That type
     * shows its widget and returns an optional hint id.
     */
    public final void showCommitWidget(String authMethod) {
        Integer messageId = null;
        try {
            DocPrepareResponse.CommitType commitType = DocPrepareResponse.CommitType.valueOf(authMethod.toUpperCase(Locale.ROOT));
            messageId = commitType.showWidgetByAuthMethod(this, BaseFragmentUtils.aq(getView()), authMethod);
        } catch (UnsupportedOperationException e) {
            messageId = R.string.nevozmojno_podtverdit_document;
        } catch (Exception e) {
            Logger.e(e);
        }
        if (messageId != null) {
            textCommitHint.setVisibility(View.VISIBLE);
            textCommitHint.setText(messageId);
        } else {
            textCommitHint.setVisibility(View.GONE);
            // Without a hint, the error line appears unless authMethod equals METHOD_NONE ignoring
            // case, so a null authMethod shows the error.
            if (!DocPrepareResponse.CommitType.METHOD_NONE.equalsIgnoreCase(authMethod)) {
                textCommitError.setText(R.string.nevozmojno_podtverdit_document);
                textCommitError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One listener class serves both device-confirmation widgets; each instance is bound to one of
     * them by dcType.
     */
    public class DcCommitFlowListener implements CommitFlowListener {

        /**
         * These values only need to differ, because onSuccess compares dcType with them.
         */
        public static final int DC_TYPE_SMS = 10;
        public static final int DC_TYPE_HTTP = 20;

        public final int dcType;

        public DcCommitFlowListener(int dcType) {
            this.dcType = dcType;
        }

        @Override
        public String getDocument() {
            return documentJson;
        }

        @Override
        public String getDocumentType() {
            return docType.name().toLowerCase(Locale.ROOT);
        }

        @Override
        public boolean isNull() {
            return false;
        }

        @Override
        public void onCommitFlowStart() {
            // Starting either DC flow collapses the SMS, SMS-and-password, OTP and QR widgets and
            // both hint lines.
            getSmsPwdWidget().gone();
            getSmsWidget().gone();
            getOtpWidget().gone();
            getQrWidget().gone();
            tvUnderSms.setVisibility(View.GONE);
            tvUnderScratch.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(DocSendResponse param) {
            if (param.isResponseCodeSuccess()) {
                if (param.secureCheck != null && param.secureCheck.errorExist) {
                    // Only the widget matching dcType is cleared; the other DC widget keeps its
                    // input.
                    if (dcType == DC_TYPE_SMS) {
                        getDcViaSmsWidget().clearEditText();
                    } else if (dcType == DC_TYPE_HTTP) {
                        getDcViaHttpWidget().clearEditText();
                    }
                    param.showError(ConfirmationFragment.this, null, null, null);
                } else {
                    onSuccessResponse(param);
                }
            } else {
                param.showError(ConfirmationFragment.this, null, null, null);
            }
        }

        @Override
        public void onError(Bundle errorExtra) {
            // Error routing matches the scratch flow.
            if (errorExtra.containsKey("extra_results")) {
                Serializable ex = errorExtra.getSerializable("extra_results");
                if (ex instanceof ResponseErrorCodeHolder) {
                    ((ResponseErrorCodeHolder) ex).showError(ConfirmationFragment.this, null, null, null);
                } else {
                    AlertDialogUtils.showError(getActivity(),
                            getString(R.string.neverniy_kod_podtverjdeniya));
                }
            } else {
                handleRemoteError(errorExtra);
            }
        }

        @Override
        public void onFirstClick() {
            scrollToBottom();
            textCommitHint.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareToType(EditText dialogEditText) {
            scrollToBottom();
        }
    }

    public final void scrollToBottom() {
        final ScrollView view = (ScrollView) getView().findViewById(R.id.sv_root);
        // post delays fullScroll until after the pending layout pass, so the scroll reaches the
        // bottom of any newly shown content.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Joins each checkResult errorMessage with a trailing newline; an empty array gives an empty
     * builder, and nothing is shown. The textCommitError check covers calls made before
     * onCreateView bound it.
     */
    public final void showCheckResultErrors() {
        if (prepareResponse != null && prepareResponse.checkResult != null) {
            StringBuilder message = new StringBuilder();
            for (DocCheckDescItem item : prepareResponse.checkResult) {
                message.append(item.errorMessage).
                        append("\n");
            }
            if (TextUtils.isEmpty(message)){
                return;
            }
            if (textCommitError == null) {
                return;
            }
            textCommitError.setText(message.toString());
            textCommitError.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shorthand with backIfRestCount0 false, innerMode false and showDialog true.
     */
    public static ConfirmationFragment newInstance(String documentJson, DocType docType,
                                                   String responseJson, String[] tops, String extraDocument, Long patternId) {
        return newInstance(documentJson, docType, responseJson, tops, extraDocument, patternId, false, false, true);
    }

    /**
     * Shorthand with innerMode false and showDialog true.
     */
    public static ConfirmationFragment newInstance(String documentJson, DocType docType,
                                                   String responseJson, String[] tops, String extraDocument, Long patternId, boolean backIfRestCount0) {
        return newInstance(documentJson, docType, responseJson, tops, extraDocument, patternId, backIfRestCount0, false, true);
    }

    /**
     * Shorthand with backIfRestCount0 false.
     */
    public static ConfirmationFragment newInstance(String documentJson, DocType docType,
                                                   String responseJson, String[] tops, String extraDocument, Long patternId,
                                                   boolean innerMode, boolean showDialog) {
        return newInstance(documentJson, docType, responseJson, tops, extraDocument, patternId, false, innerMode, showDialog);
    }

    /**
     * Only non-null values are stored, so onCreate's containsKey checks leave omitted fields at
     * their defaults; the three flags are always written. docType is stored by name and restored
     * with DocType.valueOf.
     */
    public static ConfirmationFragment newInstance(String documentJson, DocType docType,
                                                   String responseJson, String[] tops, String extraDocument, Long patternId,
                                                   boolean backIfRestCount0, boolean innerMode, boolean showDialog) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        if (documentJson != null) {
            args.putString(EXTRA_DOCUMENT, documentJson);
        }

        if (docType != null) {
            args.putString(EXTRA_DOC_TYPE, docType.name());
        }
        if (responseJson != null) {
            args.putString(EXTRA_RESPONSE, responseJson);
        }

        if (tops != null) {
            args.putStringArray(EXTRA_TOPS, tops);
        }

        if (extraDocument != null) {
            args.putString(EXTRA_EXTRA_DOCUMENT, extraDocument);
        }

        if (patternId != null) {
            args.putLong(EXTRA_PATTERN_ID, patternId);
        }

        args.putBoolean(EXTRA_BACK_IF_REST_COUNT_0, backIfRestCount0);
        args.putBoolean(EXTRA_INNER_MODE, innerMode);
        args.putBoolean(EXTRA_SHOW_DIALOG, showDialog);

        fragment.setArguments(args);
        return fragment;
    }

}
