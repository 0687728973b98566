/*
 * Drives confirmation of a document with a code sent by SMS, using one ready button for two jobs.
 * While the code layout is hidden, the button asks the server to send the SMS. After a successful
 * answer, showSmsSent reveals the layout, and from then on the button posts the document with the
 * typed code, in the fast-payment form when fastPaymentFlow is set. Answers come back through
 * onReceiveMessageBox and are routed by request tag to onShowResult or onSendDocumentResult. These
 * update the button, field and heading and report to the commit flow listener.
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
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.SmsInit;
import ru.raltenor.io.resp.pay.SmsShowResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.DateUtils;

/**
 * Виджет подтверждения по sms
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitsms)
public class CommitSmsWidget extends CommitBaseWidget {

    /**
     * Request tags for the SMS request (2) and the document post (3), matched in
     * onReceiveMessageBox.
     */
    public static final int TAG_SHOW = 2;
    public static final int TAG_SEND_DOCUMENT = 3;

    /**
     * Set through setSmsInit before activation, because showSmsHint and showSmsSent read its
     * phone; hasData is false while it is null.
     */
    public SmsInit smsInit;
    /**
     * Send time of the SMS from the show answer, already converted to display form, and used by
     * showSmsSent.
     */
    public String sentDate;

    /**
     * Read only when fastPaymentFlow is true; then the document post carries the flag and this id.
     */
    public Long fastPaymentDocId = null;
    public boolean fastPaymentFlow = false;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_activateWidget)
    public Button activateButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_ready)
    public Button readyButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_head)
    public TextView headText;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_commit)
    public LinearLayout commitLayout;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.editText_code)
    public EditText codeEditText;

    /**
     * конструктор
     *
     * @param context
     */
    @SuppressWarnings("unused")
    public CommitSmsWidget(Context context) {
        super(context);

        init(null);
    }

    /**
     * констуктор
     *
     * @param context
     * @param attrs
     */
    @SuppressWarnings("unused")
    public CommitSmsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(null);
    }

    /**
     * констуктор
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    public CommitSmsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    @Override
    public void fillValues() {

    }

    /**
     * Задание данных для подтверждения по sms
     *
     * @param smsInit данные для подтверждения по sms
     */
    @SuppressWarnings("unused")
    public void setSmsInit(SmsInit smsInit) {
        this.smsInit = smsInit;
    }

    @Override
    public boolean hasData() {
        // False until SMS data is set; otherwise the answer comes from SmsInit.hasData.
        return smsInit != null ? smsInit.hasData() : false;
    }

    @Override
    public void readValues() {
    }


    /**
     * открытие
     */
    @Override
    public void postInit(AttributeSet attrs) {
        // In edit mode nothing below runs, so no label or listeners are set.
        if (isInEditMode()) {
            return;
        }

        // Label comes from getHint, with podtverdit_cherez_sms as the default resource.
        activateButton.setText(getHint(attrs, R.string.podtverdit_cherez_sms));

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing in this class shows the activate button again; the hint shows the ready
                // button in its place.
                activateButton.setVisibility(View.GONE);

                // Показываем сообщение того, что необходимо ожидать смс
                showSmsHint();

                getCommitFlowListener().onFirstClick();
            }
        });

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until the code field is shown, the button asks the bank for the SMS
                if (commitLayout.getVisibility() != View.VISIBLE) {
                    // commitLayout becomes visible only in showSmsSent, so this branch keeps
                    // running until the server confirms that an SMS was sent.
                    RemoteRequest.startGetSmsShow(getContext(), getMessageBox(), TAG_SHOW);
                } else if (TextUtils.isEmpty(codeEditText.getText())) {
                    // An empty code sends no request; only the shake animation plays.
                    commitLayout.startAnimation(new BumBumAnimation());

                } else {
                    String[] types = new String[1];
                    // Single commit type and parameter, paired by index: SMS and the typed code.
                    types[0] = DocPrepareResponse.CommitType.SMS.toString();
                    String[] params = new String[1];
                    params[0] = codeEditText.getText().toString();

                    // The fast-payment overload also passes the flag and fastPaymentDocId;
                    // otherwise the plain post is used.
                    if (fastPaymentFlow) {
                        RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT, types, params, fastPaymentFlow, fastPaymentDocId);
                    } else {
                        RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT, types, params);
                    }
                    // The field and button are locked when the running status arrives in
                    // onSendDocumentResult, not here.
                    setProgressIfAvailable(true);
                }
            }
        });
        setSoftInputAdjustResize();
    }

    @Override
    public void onReceiveMessageBox(int requestTag, int status, Bundle data) {
        // Tags other than the two constants are ignored.
        switch (requestTag) {
            case TAG_SEND_DOCUMENT:
                onSendDocumentResult(status, data);
                break;

            case TAG_SHOW:
                onShowResult(status, data);
                break;
        }
    }

    /**
     * ответ из отправки
     *
     * @param status статус
     * @param data   данные
     */
    public final void onSendDocumentResult(int status, Bundle data) {
        switch (status) {
            // Начало запроса
            case MessageBox.STATUS_RUNNING:

                // Блокируем кнопку на время отправки
                readyButton.setEnabled(false);
                // Locks the button and field while the document is posted, so the code is not sent
                // again during the post.
                readyButton.setText(R.string.otpravka);
                readyButton.setEnabled(false);

                codeEditText.setEnabled(false);

                setProgressIfAvailable(true);
                break;

            // Запрос завершился удачно
            case MessageBox.STATUS_FINISHED:

                // Возвращаем кнопку отправки в исходное состояние
                readyButton.setEnabled(true);
                // Restores the send label and the field before the result is read, so a retry is
                // possible whatever the outcome.
                readyButton.setText(R.string.otpravit_v_bank);
                readyButton.setEnabled(true);

                codeEditText.setEnabled(true);

                setProgressIfAvailable(false);

                // Any answer other than an expired session goes to onSuccess as it is; its
                // response code is not checked here.
                if (hasErrorSessionExpired(data)) {
                    markSessionExpired();
                } else {
                    // Получаем результаты работы запроса
                    DocSendResponse response = (DocSendResponse) data.getSerializable("extra_results");

                    getCommitFlowListener().onSuccess(response);
                }
                break;

            // Запрос завершился неудачно
            case MessageBox.STATUS_ERROR:
                // Возвращаем кнопку отправки в исходное состояние
                readyButton.setEnabled(true);
                // A failed request restores the same controls before the listener is told.
                readyButton.setText(R.string.otpravit_v_bank);
                readyButton.setEnabled(true);

                codeEditText.setEnabled(true);

                setProgressIfAvailable(false);
                getCommitFlowListener().onError(data);
                break;
        }
    }

    /**
     * ответ на показ
     *
     * @param status статус
     * @param data   данные
     */
    public final void onShowResult(int status, Bundle data) {
        switch (status) {
            // Начало запроса
            case MessageBox.STATUS_RUNNING:
                // Locks the ready button with the sending label while the SMS is requested.
                showSending();

                setProgressIfAvailable(true);
                break;
            // Запрос завершился удачно
            case MessageBox.STATUS_FINISHED:

                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(data)) {
                    markSessionExpired();
                } else {
                    // Обработка ответа
                    SmsShowResponse response = (SmsShowResponse) data.getSerializable("extra_results");

                    // Success is read from the success field of the answer.
                    if (response.success) {
                        // dateSend is converted with TRANSACTIONDETAILS_FORMAT and shown in the
                        // heading by showSmsSent, so it must be set before that call.
                        sentDate = DateUtils.convert(response.dateSend, DateUtils.TRANSACTIONDETAILS_FORMAT);

                        showSmsSent();

                        getCommitFlowListener().onPrepareToType(codeEditText);
                    } else {
                        // On failure the hint returns with the ready button enabled, so the SMS
                        // can be requested again.
                        showSmsHint();
                        getCommitFlowListener().onError(data);
                    }
                }
                break;
            // Запрос завершился неудачно
            case MessageBox.STATUS_ERROR:
                setProgressIfAvailable(false);
                showSmsHint();
                getCommitFlowListener().onError(data);
                break;
        }
    }

    /**
     * показываем сообщение об отправке sms
     */
    public final void showSmsSent() {
        // Showing the layout switches the ready button to posting the code, and the label changes
        // to match.
        commitLayout.setVisibility(View.VISIBLE);
        readyButton.setEnabled(true);
        readyButton.setText(R.string.otpravit_v_bank);

        // The heading is formatted with the phone from smsInit and sentDate, then rendered as
        // HTML.
        String msg = getContext().getString(R.string.sms_s_kodom_otpravleno, smsInit.phone, sentDate);
        headText.setText(Html.fromHtml(msg));
    }

    /**
     * серое поле при отправке
     */
    public final void showSending() {
        // The button stays disabled until onShowResult restores it through showSmsSent or
        // showSmsHint.
        readyButton.setEnabled(false);
        readyButton.setText(R.string.otpravka_sms);
    }

    /**
     * подпсказка sms кода
     */
    public final void showSmsHint() {
        // Makes the ready button visible and active with the get-code label; the code layout is
        // left as it is.
        readyButton.setVisibility(View.VISIBLE);
        readyButton.setEnabled(true);
        readyButton.setText(R.string.gotov_poluchit_kod);

        // Reads smsInit.phone, so smsInit must be set before activation.
        String msg = getContext().getString(R.string.neobhodimo_vvesti_kod_s_sms, smsInit.phone);
        headText.setVisibility(View.VISIBLE);
        headText.setText(Html.fromHtml(msg));
    }
}
