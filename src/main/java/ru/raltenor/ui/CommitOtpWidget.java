/*
 * Confirms a document with a code the user types in. The activate button shows which card the code
 * belongs to, and the ready button sends a TAG_SHOW request. When that response succeeds, its
 * cardCode is stored and code entry appears. The commit button then posts the typed code under
 * TAG_SEND_DOCUMENT. onReceiveMessageBox routes both replies by request code, and each outcome
 * goes to the CommitFlowListener. otpInit must be set through setOtpInit before the ready screen
 * is shown, because that screen reads otpInit.cardCode.
 */
package ru.raltenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.OtpInit;
import ru.raltenor.io.resp.pay.OtpShowResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitotp)
public class CommitOtpWidget extends CommitBaseWidget {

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
     * Supplies the card code shown on the ready screen and decides hasData; it stays null until
     * setOtpInit is called.
     */
    public OtpInit otpInit;
    /**
     * Request codes matched in onReceiveMessageBox; they must differ so each reply reaches its own
     * handler.
     */
    public static final int TAG_SHOW = 2;
    public static final int TAG_SEND_DOCUMENT = 3;
    /**
     * Card code from the latest successful show response, shown in the code entry header. It is
     * separate from otpInit.cardCode, which the ready screen shows.
     */
    public String cardCode;

    public CommitOtpWidget(Context context) {
        super(context);
        init(null);
    }

    public CommitOtpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public CommitOtpWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void readValues() {
        //stub
    }

    @Override
    public void fillValues() {
        //stub
    }

    @Override
    public boolean hasData() {
        if (otpInit == null) return false;
        return otpInit.hasData();
    }

    public final void commitWithCode() {
        // The post is started only inside onCancel, so it waits for stopWithCallback to report
        // back through the cancel message box.
        RemoteRequest.stopWithCallback(getContext(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

            @Override
            public void onCancel() {
                // The commit type name is paired with the typed code in parallel arrays.
                String[] types = {DocPrepareResponse.CommitType.OTP.name()};
                String[] values = {codeEditText.getText().toString()};
                showSendingState();
                setProgressIfAvailable(true);

                RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT,
                        types, values);
            }
        }));

        // Progress appears at once, before onCancel has started the post.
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
                // Code entry is restored before the session check, so the field and button are
                // enabled again even on the early return.
                showCodeEntry();
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    return;
                }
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
        switch (resultCode) {
            case MessageBox.STATUS_RUNNING: // request in progress
                setProgressIfAvailable(true);
                break;
            case MessageBox.STATUS_FINISHED: // request finished
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    return;
                }
                OtpShowResponse otpShowResponse = (OtpShowResponse) resultData.getSerializable("extra_results");
                // A response whose isResponseCodeSuccess is false returns the user to the ready
                // screen and reports an error.
                if (otpShowResponse.isResponseCodeSuccess()) {
                    // The stored card code has to be set before showCodeEntry, which formats it
                    // into the header.
                    cardCode = otpShowResponse.cardCode;
                    showCodeEntry();
                    getCommitFlowListener().onPrepareToType(codeEditText);
                } else {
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
        // Request codes other than the two tags are ignored.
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
     * Hides the ready button, shows the code field and commit button, and enables both.
     */
    public final void showCodeEntry() {
        readyButton.setVisibility(GONE);
        commitContainer.setVisibility(VISIBLE);
        commitButton.setEnabled(true);
        commitButton.setText(R.string.otpravit_v_bank);
        codeEditText.setEnabled(true);

        String html = getContext().getString(R.string.podtverdite_etot_document_with_num, cardCode);
        headerView.setText(Html.fromHtml(html));
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // In the layout editor the method stops here, so no listeners are attached.
        if (isInEditMode()) {
            return;
        }

        // The label comes from getHint, which is given the layout attributes and a default string
        // resource.
        activateButton.setText(getHint(attrs, R.string.podtverdit_kodom_dostupa));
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
                // The listener is notified before the show request starts.
                getCommitFlowListener().onCommitFlowStart();
                RemoteRequest.startGetOtpShow(getContext(), getMessageBox(), TAG_SHOW);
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
     * The ready button is disabled to block a second show request while one is pending.
     */
    public final void showRequestingCode() {
        readyButton.setEnabled(false);
        readyButton.setText(R.string.poluchenie_nomera_koda);
        setProgressIfAvailable(true);
    }

    /**
     * Used after the activate click and after any failed show request, where it re-enables the
     * ready button.
     */
    public final void showReadyForSms() {
        activateButton.setVisibility(GONE);

        readyButton.setEnabled(true);
        readyButton.setText(R.string.gotov_vvesti_kod);
        readyButton.setVisibility(VISIBLE);

        headerView.setVisibility(VISIBLE);
        String html = getContext().getString(R.string.neobhodimo_vvesti_kod_s_karti_x, otpInit.cardCode);
        headerView.setText(Html.fromHtml(html));

    }

    /**
     * Locks the commit button and code field while the send is in flight.
     */
    public final void showSendingState() {
        commitButton.setEnabled(false);
        commitButton.setText(R.string.otpravka);
        codeEditText.setEnabled(false);
    }

    public void setOtpInit(OtpInit otpInit) {
        this.otpInit = otpInit;
    }

}
