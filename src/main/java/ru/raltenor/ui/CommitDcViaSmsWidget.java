/*
 * Drives a confirmation flow in which the user asks for a code to be sent to a phone and then
 * types it in before the document is posted. The activate button opens the ready screen. The ready
 * button sends a TAG_SHOW request. A successful show response switches to code entry, and the
 * commit button sends a TAG_SEND_DOCUMENT request that carries the typed code. Replies for both
 * requests arrive in onReceiveMessageBox, which routes them by request code. Each outcome is
 * reported to the CommitFlowListener returned by getCommitFlowListener. setDcViaSmsInit must be
 * called before the screens are shown, because they read its phone without a null check.
 */
package ru.raltenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DcViaSmsInit;
import ru.raltenor.io.resp.pay.DcViaSmsShowResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitdcviasms)
public class CommitDcViaSmsWidget extends CommitBaseWidget {

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_activateWidget)
    public Button activateButton;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_ready)
    public Button readyButton;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_commit)
    public Button commitButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_head)
    public TextView headerView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_commit)
    public LinearLayout commitContainer;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.editText_code)
    public EditText codeEditText;

    /**
     * Supplies the phone shown in both header texts and decides hasData; it stays null until
     * setDcViaSmsInit is called.
     */
    public DcViaSmsInit dcViaSmsInit;
    /**
     * Request codes handed to RemoteRequest and matched in onReceiveMessageBox; the two values
     * must differ so that the show reply and the send reply reach different handlers.
     */
    public static final int TAG_SHOW = 2;
    public static final int TAG_SEND_DOCUMENT = 3;
    /**
     * Filled only from a successful show response; showCodeEntry picks its header text from these,
     * preferring dateSend.
     */
    public String dateSend;
    public String dateToSend;

    public CommitDcViaSmsWidget(Context context) {
        super(context);
        init(null);
    }

    public CommitDcViaSmsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public CommitDcViaSmsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void readValues() {
    }

    @Override
    public void fillValues() {

    }

    @Override
    public boolean hasData() {
        // Without init data the widget reports no data instead of throwing.
        if (dcViaSmsInit == null) return false;
        return dcViaSmsInit.hasData();
    }

    public final void commitWithCode() {
        // The post is started only from inside onCancel, so it waits until stopWithCallback
        // reports back through the cancel message box.
        RemoteRequest.stopWithCallback(getContext(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

            @Override
            public void onCancel() {
                // types and values are parallel arrays, pairing one commit type with the code the
                // user typed.
                String[] types = {DocPrepareResponse.CommitType.DC_VIA_SMS.name()};
                String[] values = {codeEditText.getText().toString()};
                showSendingState();
                setProgressIfAvailable(true);

                RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT,
                        types, values);
            }
        }));

        // Progress is shown at once, while the stop is still pending and before onCancel has
        // started the post.
        setProgressIfAvailable(true);
    }

    public final void handleSendDocumentResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case MessageBox.STATUS_RUNNING: // request in progress
                setProgressIfAvailable(true);
                showSendingState();
                break;
            case MessageBox.STATUS_FINISHED: // request finished
                setProgressIfAvailable(false);
                // Code entry is restored before the session check, so the controls are enabled
                // again even when the method returns early on an expired session.
                showCodeEntry();
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    return;
                }
                // The send result is read from the "extra_results" key and passed on without a
                // null check.
                DocSendResponse docSendResponse = (DocSendResponse) resultData.getSerializable("extra_results");
                getCommitFlowListener().onSuccess(docSendResponse);
                break;
            case MessageBox.STATUS_ERROR: // request failed
                setProgressIfAvailable(false);
                showCodeEntry();
                getCommitFlowListener().onError(resultData);
                break;
        }
    }

    public final void handleShowResult(int resultCode, Bundle resultData) {
        switch (resultCode){
            case MessageBox.STATUS_RUNNING: // request in progress
                setProgressIfAvailable(true);
                break;
            case MessageBox.STATUS_FINISHED: // request finished
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    return;
                }
                DcViaSmsShowResponse dcViaSmsShowResponse = (DcViaSmsShowResponse) resultData.getSerializable("extra_results");
                // A missing response, or one with success false, is handled like a failed request:
                // the ready screen comes back so the user can ask for a code again.
                if(dcViaSmsShowResponse != null && dcViaSmsShowResponse.success){
                    dateSend = dcViaSmsShowResponse.dateSend;
                    dateToSend = dcViaSmsShowResponse.dateToSend;
                    showCodeEntry();
                    getCommitFlowListener().onPrepareToType(codeEditText);
                }else {
                    showReadyForSms();
                    getCommitFlowListener().onError(resultData);
                }
                break;
            case MessageBox.STATUS_ERROR: // request failed
                setProgressIfAvailable(false);
                showReadyForSms();
                getCommitFlowListener().onError(resultData);
                break;
        }
    }

    @Override
    public void onReceiveMessageBox(int requestCode, int resultCode, Bundle resultData) {
        // Any request code other than TAG_SHOW or TAG_SEND_DOCUMENT is ignored.
        switch (requestCode) {
            case TAG_SHOW:
                handleShowResult(resultCode, resultData);
                break;
            case TAG_SEND_DOCUMENT:
                handleSendDocumentResult(resultCode, resultData);
                break;
        }
    }

    /**
     * Swaps the ready button for the code field and commit button, and re-enables both for typing.
     */
    public final void showCodeEntry() {
        readyButton.setVisibility(GONE);
        commitContainer.setVisibility(VISIBLE);
        commitButton.setEnabled(true);
        commitButton.setText(R.string.otpravit_v_bank);
        codeEditText.setEnabled(true);

        String html = "";
        // For example, if dateSend is empty and dateToSend is set, the second message is used with
        // the converted dateToSend. If both are empty, the header is left as empty text.
        if(!TextUtils.isEmpty(dateSend)){
            String dateTimeShow = DateUtils.convert(dateSend, DateUtils.TRANSACTIONDETAILS_FORMAT);
            html = getContext().getString(R.string.x_na_telefon_vislan_kod_dlya_vvoda_na_displey_karte_vremya_otpravki, dcViaSmsInit.phone, dateTimeShow);
        }else if(!TextUtils.isEmpty(dateToSend)){
            String dateTimeShow = DateUtils.convert(dateToSend, DateUtils.TRANSACTIONDETAILS_FORMAT);
            html = getContext().getString(R.string.x_na_telefon_vislan_kod_dlya_vvoda_na_displey_karte_vremya_postanovki_na_otpravku, dcViaSmsInit.phone, dateTimeShow);
        }

        // Html.fromHtml renders the markup in the formatted string resource.
        headerView.setText(Html.fromHtml(html));
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // In the layout editor the method stops here, so no listeners are attached and no init
        // data is read.
        if (isInEditMode()) {
            return;
        }

        // The label comes from getHint, which is given the layout attributes and a default string
        // resource.
        activateButton.setText(getHint(attrs, R.string.podtverdit_s_pomoshu_karti_s_displeem));
        activateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showReadyForSms();
                getCommitFlowListener().onFirstClick();
            }
        });

        readyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told the flow has started before the show request goes out.
                getCommitFlowListener().onCommitFlowStart();
                RemoteRequest.startGetDcViaSmsShow(getContext(), getMessageBox(), TAG_SHOW);
                showRequestingCode();
                setProgressIfAvailable(true);
            }
        });

        commitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty code sends nothing and only plays BumBumAnimation on the commit
                // container.
                if (codeEditText.getText().length() > 0) {
                    commitWithCode();
                } else {
                    commitContainer.startAnimation(new BumBumAnimation());
                }
            }
        });

        setSoftInputAdjustResize();
    }

    /**
     * Disabling the ready button stops a second show request while one is pending; showReadyForSms
     * enables it again after a failure.
     */
    public final void showRequestingCode() {
        readyButton.setEnabled(false);
        readyButton.setText(R.string.poluchenie_nomera_koda);
        setProgressIfAvailable(true);
    }

    /**
     * Used both after the activate click and after a failed show request.
     */
    public final void showReadyForSms() {
        activateButton.setVisibility(GONE);

        readyButton.setEnabled(true);
        readyButton.setText(R.string.gotov_poluchit_kod);
        readyButton.setVisibility(VISIBLE);

        headerView.setVisibility(VISIBLE);
        String html = getContext().getString(R.string.polichit_sms_na_telefon_x_s_kodom_dlya_karti_s_displeem, dcViaSmsInit.phone);
        headerView.setText(Html.fromHtml(html));

    }

    /**
     * Locks the commit button and code field while the send is pending, so the same code cannot be
     * posted twice.
     */
    public final void showSendingState() {
        commitButton.setEnabled(false);
        commitButton.setText(R.string.otpravka);
        codeEditText.setEnabled(false);
    }

    public void setDcViaSmsInit(DcViaSmsInit dcViaSmsInit) {
        this.dcViaSmsInit = dcViaSmsInit;
    }
}
