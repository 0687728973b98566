/*
 * Confirms a document with a code from a card with a display, in three button-driven steps. The
 * activate button reveals the ready button. The ready button requests a challenge under TAG_SHOW,
 * and on success the header shows it and the code field opens. The commit button sends the typed
 * code under TAG_SEND_DOCUMENT. Both results return through the inherited MessageBox to
 * onReceiveMessageBox, which moves the buttons between the show*State methods and reports to the
 * CommitFlowListener.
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
import ru.raltenor.io.resp.pay.DcViaHttpInit;
import ru.raltenor.io.resp.pay.DcViaHttpShowResponse;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitdcviahttp)
public class CommitDcViaHttpWidget extends CommitBaseWidget {

    /**
     * Each request carries one of these tags so onReceiveMessageBox can route its result; any
     * other tag is ignored.
     */
    public final static int TAG_SHOW = 2;
    public final static int TAG_SEND_DOCUMENT = 3;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_activateWidget)
    public Button activateWidgetButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_commit)
    public Button commitButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_ready)
    public Button readyButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.editText_code)
    public EditText codeEditText;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_commit)
    public LinearLayout commitLayout;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_head)
    public TextView headerText;

    public DcViaHttpInit dcViaHttpInit;
    /**
     * Holds the challenge from the last successful TAG_SHOW response, which showCommitState places
     * in the header.
     */
    public String challenge;

    public CommitDcViaHttpWidget(final Context context) {
        super(context);
        init(null);
    }

    public CommitDcViaHttpWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public CommitDcViaHttpWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public boolean hasData() {
        // Without init data, the widget reports that it has no data instead of failing.
        if(dcViaHttpInit == null){
            return false;
        }
        return dcViaHttpInit.hasData();
    }

    /**
     * Disabling the ready button while the challenge is fetched stops a second click from starting
     * another request.
     */
    public final void showRequestingCodeState() {
        readyButton.setEnabled(false);
        readyButton.setText(R.string.poluchenie_koda_zaprosa);
        setProgressIfAvailable(true);
    }

    public final void showEnterCodeState() {
        activateWidgetButton.setVisibility(GONE);
        readyButton.setEnabled(true);

        readyButton.setText(R.string.gotov_vvesti_kod_otveta);
        readyButton.setVisibility(VISIBLE);

        headerText.setVisibility(VISIBLE);

        // dcViaHttpInit must be set before the activate button is clicked, because cardNum is read
        // here. The result is rendered through Html.fromHtml, so markup in the resource shows as
        // styled text.
        String text = getContext().getString(R.string.vam_neobhodimo_podtverdit_etot_document_vvodom_otvetnogo_koda_s_karti_s_displeem, dcViaHttpInit.cardNum);
        headerText.setText(Html.fromHtml(text));
    }

    /**
     * This also runs after each send result, which enables the code field and the commit button
     * again for another try.
     */
    public final void showCommitState() {
        readyButton.setVisibility(GONE);
        commitLayout.setVisibility(VISIBLE);
        commitButton.setEnabled(true);
        commitButton.setText(R.string.otpravit_v_bank);
        codeEditText.setEnabled(true);

        String text = getContext().getString(R.string.poluchenie_otvetnogo_koda, challenge);
        headerText.setText(Html.fromHtml(text));
    }

    public final void showSendingState() {
        commitButton.setEnabled(false);
        commitButton.setText(R.string.otpravka);
        codeEditText.setEnabled(false);
    }

    @Override
    public void fillValues() {
    }

    @Override
    public void readValues() {
    }

    @Override
    public void postInit(final AttributeSet attrs) {
        // In the layout editor preview, the hint lookup and all listeners are skipped.
        if (isInEditMode())
            return;

        activateWidgetButton.setText(getHint(attrs, R.string.podtverdit_s_pomoshu_karti_s_displeem));
        activateWidgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnterCodeState();
                getCommitFlowListener().onFirstClick();
            }
        });

        readyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommitFlowListener().onCommitFlowStart();
                // The result comes back asynchronously through getMessageBox under TAG_SHOW.
                RemoteRequest.startGetDcViaHttpShow(getContext(), getMessageBox(), TAG_SHOW);
                showRequestingCodeState();
                setProgressIfAvailable(true);
            }
        });

        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code starts a BumBumAnimation on the commit layout and sends nothing.
                if (codeEditText.getText().length() > 0)
                    startCommit();
                else
                    commitLayout.startAnimation(new BumBumAnimation());
            }
        });

        setSoftInputAdjustResize();
    }

    @Override
    public void onReceiveMessageBox(int tag, int resultCode, Bundle resultData) {
        switch (tag) {
            case TAG_SHOW:
                handleShowResult(resultCode, resultData);
                break;

            case TAG_SEND_DOCUMENT:
                handleSendResult(resultCode, resultData);
                break;
        }
    }

    public final void handleSendResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case MessageBox.STATUS_RUNNING:
                setProgressIfAvailable(true);
                showSendingState();
                break;

            case MessageBox.STATUS_FINISHED:
                setProgressIfAvailable(false);
                // The form is restored before the session check, so it returns to the commit state
                // in both branches.
                showCommitState();

                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    break;
                }

                // The response is read from the extra_results key and cast to DocSendResponse
                // before it is handed to onSuccess.
                final DocSendResponse docSendResponse = (DocSendResponse) resultData.getSerializable("extra_results");
                getCommitFlowListener().onSuccess(docSendResponse);
                break;

            case MessageBox.STATUS_ERROR:
                setProgressIfAvailable(false);
                showCommitState();
                getCommitFlowListener().onError(resultData);
                break;
        }
    }

    public final void handleShowResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case MessageBox.STATUS_RUNNING:
                setProgressIfAvailable(true);
                break;

            case MessageBox.STATUS_FINISHED:
                setProgressIfAvailable(false);

                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    break;
                }

                final DcViaHttpShowResponse result = (DcViaHttpShowResponse) resultData.getSerializable("extra_results");
                // On a failed response code, the flow returns to the enter-code state so the user
                // can press the ready button again.
                if (result.isResponseCodeSuccess()) {
                    challenge = result.challenge;
                    showCommitState();
                    getCommitFlowListener().onPrepareToType(codeEditText);

                } else {
                    showEnterCodeState();
                    getCommitFlowListener().onError(resultData);
                }
                break;

            case MessageBox.STATUS_ERROR:
                setProgressIfAvailable(false);
                showEnterCodeState();
                getCommitFlowListener().onError(resultData);
                break;
        }
    }

    public void setDcViaHttpInit(DcViaHttpInit init) {
        dcViaHttpInit = init;
    }

    /**
     * The document is not sent at once. RemoteRequest.stopWithCallback receives a cancel message
     * box built around the callback, and the send runs only in its onCancel. The code is read from
     * the field at that moment, not at the click, and is sent with the DC_VIA_HTTP commit type as
     * single-element arrays.
     */
    public final void startCommit() {
        final Context context = getContext();
        final CancelMessageBoxesController.CancelCallback callback = new CancelMessageBoxesController.CancelCallback() {
            @Override
            public void onCancel() {
                final String[] commitTypeArray = new String[]{DocPrepareResponse.CommitType.DC_VIA_HTTP.name()};
                final String[] codeArray = new String[]{codeEditText.getText().toString()};

                showSendingState();
                setProgressIfAvailable(true);
                RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT, commitTypeArray, codeArray);
            }
        };

        final CancelMessageBoxesController.CancelMessageBox messageBox = createCancelMessageBox(callback);
        RemoteRequest.stopWithCallback(context, messageBox);
        setProgressIfAvailable(true);
    }
}
