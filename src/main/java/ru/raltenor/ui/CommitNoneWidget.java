/*
 * Handles documents that need no confirmation. A single commit button posts the document with
 * commit type NONE and the code taken from noneAuthInit. The reply arrives in onReceiveMessageBox
 * under TAG_SEND_DOCUMENT, and handleSendDocumentResult moves the button between its sending and
 * idle states before reporting to the CommitFlowListener. setNoneAuthInit must be called before
 * the button is pressed, because the click reads noneAuthInit.code.
 */
package ru.raltenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.NoneAuthInit;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitnone)
public class CommitNoneWidget extends CommitBaseWidget {

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_head)
    public TextView headerView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_commit)
    public Button commitButton;

    /**
     * Idle label, taken in postInit so that showNoSignatureState can restore it after each send.
     */
    public String commitButtonText;
    public NoneAuthInit noneAuthInit;
    public static final int TAG_SEND_DOCUMENT = 1;

    public CommitNoneWidget(Context context) {
        super(context);
        init(null);
    }

    public CommitNoneWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public CommitNoneWidget(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Without init data the widget reports no data.
        if(noneAuthInit != null){
            return noneAuthInit.hasData();
        }
        return false;
    }

    public final void handleSendDocumentResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case MessageBox.STATUS_RUNNING: // request in progress
                setProgressIfAvailable(true);
                showSendingState();
                break;
            case MessageBox.STATUS_FINISHED: // request finished
                setProgressIfAvailable(false);
                // On an expired session the method returns before the button is reset, so it keeps
                // its sending state.
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired();
                    return;
                }
                showNoSignatureState();
                // The send result is read from the "extra_results" key and handed to the listener
                // as it is.
                DocSendResponse docSendResponse = (DocSendResponse) resultData.getSerializable("extra_results");
                getCommitFlowListener().onSuccess(docSendResponse);
                break;
            case MessageBox.STATUS_ERROR: // request failed
                setProgressIfAvailable(false);
                showNoSignatureState();
                getCommitFlowListener().onError(resultData);
                break;

        }


    }

    /**
     * Idle state: the button is enabled and labelled with commitButtonText. Calling it before
     * postInit sets that field would give the button a null label.
     */
    public final void showNoSignatureState() {
        commitButton.setEnabled(true);
        commitButton.setText(commitButtonText);

        headerView.setText(R.string.dlya_dannogo_dokumenta_net_podtverjdeniya);
    }

    /**
     * Disables the button so the document cannot be posted twice while the request is pending.
     */
    public final void showSendingState() {
        commitButton.setEnabled(false);
        commitButton.setText(R.string.otpravka);
    }

    @Override
    public void onReceiveMessageBox(int requestCode, int resultCode, Bundle resultData) {

        // Any other request code is ignored.
        switch (requestCode) {
            case TAG_SEND_DOCUMENT:
                handleSendDocumentResult(resultCode, resultData);
                break;
        }
    }

    @Override
    public void postInit(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        // The idle label comes from getHint, which is given the layout attributes and a default
        // string resource. It is stored before showNoSignatureState uses it.
        commitButtonText = getHint(attrs, R.string.otpravit_v_bank);
        showNoSignatureState();
        commitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // types and values are parallel arrays: one commit type paired with the code from
                // the init data.
                String[] types = {DocPrepareResponse.CommitType.NONE.toString()};
                String[] values = {noneAuthInit.code};
                showSendingState();
                setProgressIfAvailable(true);

                RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT,
                        types, values);
            }
        });
    }

    public void setNoneAuthInit(NoneAuthInit noneAuthInit) {
        this.noneAuthInit = noneAuthInit;
    }
}
