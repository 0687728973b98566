/*
 * Drives confirmation of a document with a code from a card, in three steps that are each started
 * by a button. The activate button shows a hint naming the card from scratchInit. The ready button
 * then asks the server which code number to use, and when the answer arrives the code field and
 * commit button appear. The commit button posts the document with the typed code. Both server
 * calls report back through onReceiveMessageBox, which sends each answer to its handler by request
 * tag; every failure puts the widget back one step and tells the commit flow listener.
 */
package ru.raltenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.ScratchInit;
import ru.raltenor.io.resp.pay.ScratchShowResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;

/**
 * Виджет подтверждения кодом с карты
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitscratch)
public class CommitScratchWidget extends CommitBaseWidget {

    public static final String TAG = CommitScratchWidget.class.getSimpleName();

    /**
     * Request tags given to RemoteRequest and matched again in onReceiveMessageBox, to tell the
     * code-number answer (2) from the send answer (3).
     */
    public static final int TAG_SHOW = 2;
    public static final int TAG_SEND_DOCUMENT = 3;

    /**
     * Card data set through setScratchInit. It must be set before the activate button is pressed,
     * because showCardCodeHint reads its cardNumber; hasData reports false while it is null.
     */
    public ScratchInit scratchInit;
    /**
     * Code number and card number from a successful show answer. Both are formatted into the
     * prompt by showReadyToType and stay null until then.
     */
    public String pasNumber;
    public String cardNum;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_activateWidget)
    public Button activateButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_ready)
    public Button readyButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_commit)
    public Button commitButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_head)
    public TextView headText;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_commit)
    public LinearLayout commitLayout;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.editText_code)
    public EditText codeEditText;

    /**
     * конструктор
     *
     * @param context контекст
     */
    @SuppressWarnings("unused")
    public CommitScratchWidget(Context context) {
        super(context);
        init(null);
    }

    /**
     * конструктор
     *
     * @param context контекст
     * @param attrs   аттрибуты
     */
    @SuppressWarnings("unused")
    public CommitScratchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * конструктор
     *
     * @param context  контекст
     * @param attrs    аттрибуты
     * @param defStyle дефолтный стиль
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    public CommitScratchWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void fillValues() {

    }

    /**
     * Задание данных скретч-карты
     *
     * @param scratchInit данные скретч-карты
     */
    @SuppressWarnings("unused")
    public void setScratchInit(ScratchInit scratchInit) {
        this.scratchInit = scratchInit;
    }

    @Override
    public void clearEditText() {
        // Empties the code field only; the enabled state and visibility of the controls stay as
        // they are.
        codeEditText.setText("");
    }

    @Override
    public boolean hasData() {
        // False when no card data has been set; otherwise the answer comes from
        // ScratchInit.hasData.
        return scratchInit != null ? scratchInit.hasData() : false;
    }

    /**
     * Отправка документа с введённым кодом
     */
    public final void requestCode() {
        // Nothing is sent directly here. The post starts inside onCancel of the callback handed to
        // stopWithCallback, so the document goes out only when that callback runs, and the button
        // and field are locked at that moment.
        RemoteRequest.stopWithCallback(getContext(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
            @Override
            public void onCancel() {
                // One commit type paired by index with one parameter: the SCRETCH type name and
                // the code as typed.
                String[] types = new String[1];
                types[0] = DocPrepareResponse.CommitType.SCRETCH.name();
                String[] params = new String[1];
                params[0] = codeEditText.getText().toString();

                // Disabling the commit button and field keeps a second send from starting while
                // one is in flight; showReadyToType enables them again if the send fails.
                commitButton.setEnabled(false);
                commitButton.setText(R.string.otpravka);

                codeEditText.setEnabled(false);

                setProgressIfAvailable(true);
                RemoteRequest.startPostDoc(getContext(), getMessageBox(), TAG_SEND_DOCUMENT, types, params);
            }
        }));

        // Progress is shown at once, before the callback has run.
        setProgressIfAvailable(true);
    }

    @Override
    public void readValues() {
    }

    /**
     * открытие виджета
     */
    @Override
    @SuppressWarnings("AccessStaticViaInstance")
    public void postInit(AttributeSet attrs) {
        // In edit mode nothing below runs, so no label, listeners or input type are set.
        if (isInEditMode()) {
            return;
        }

        // Label comes from getHint, with podtverdit_kodom_dostupa as the default resource.
        activateButton.setText(getHint(attrs, R.string.podtverdit_kodom_dostupa));

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateButton.setVisibility(View.GONE);

                // Показываем сообщение о том, что необходимо воспользоваться картой
                showCardCodeHint();

                getCommitFlowListener().onFirstClick();
            }
        });

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommitFlowListener().onCommitFlowStart();
                // Запрашиваем номер кода
                RemoteRequest.startGetScretchShow(getContext(), getMessageBox(), TAG_SHOW);

                // The ready button stays disabled until an answer comes; showReadyToType or
                // showCardCodeHint turns it back on.
                readyButton.setEnabled(false);
                readyButton.setText(R.string.poluchenie_nomera_koda);

                setProgressIfAvailable(true);
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEditText.getText().length() > 0) {
                    requestCode();
                } else {
                    // An empty code never reaches requestCode; the commit layout plays
                    // BumBumAnimation as feedback instead.
                    commitLayout.startAnimation(new BumBumAnimation());
                }
            }
        });

        // Plain text input, so the keyboard is not limited to digits.
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        setSoftInputAdjustResize();
    }

    /**
     * метод ивента
     *
     * @param requestTag
     * @param status
     * @param data
     */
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
     * ответ на показ
     *
     * @param status статус
     * @param data   данные
     */
    public final void onShowResult(int status, Bundle data) {
        // Statuses other than running, finished and error are ignored.
        switch (status) {
            // Начало запроса
            case MessageBox.STATUS_RUNNING:
                setProgressIfAvailable(true);
                break;

            // Запрос завершился удачно
            case MessageBox.STATUS_FINISHED:

                setProgressIfAvailable(false);
                // An expired session is checked first; in that case the results are not read at
                // all.
                if (hasErrorSessionExpired(data)) {
                    markSessionExpired();
                } else {
                    // Получаем результаты работы запроса
                    ScratchShowResponse response = (ScratchShowResponse) data.getSerializable("extra_results");

                    // проверка метода обработки
                    if (response.isResponseCodeSuccess()) {
                        // Saved before showReadyToType, whose prompt formats these two values.
                        pasNumber = response.numPas;
                        cardNum = response.cardNum;
                        showReadyToType();
                    } else {
                        // A rejected answer returns to the hint with the ready button enabled, so
                        // the user can ask for a code number again.
                        showCardCodeHint();
                        getCommitFlowListener().onError(data);
                    }
                }
                break;

            // Запрос завершился неудачно
            case MessageBox.STATUS_ERROR:
                // A failed request takes the same way back to the hint after progress is hidden.
                setProgressIfAvailable(false);
                showCardCodeHint();
                getCommitFlowListener().onError(data);
                break;
        }
    }

    /**
     * ответ на отправку
     *
     * @param status статус
     * @param data   данные
     */
    public final void onSendDocumentResult(int status, Bundle data) {
        switch (status) {
            // Начало запроса
            case MessageBox.STATUS_RUNNING:
                setProgressIfAvailable(true);
                break;
            // Запрос завершился удачно
            case MessageBox.STATUS_FINISHED:
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(data)) {
                    markSessionExpired();
                } else {
                    // Получаем результаты работы запроса
                    DocSendResponse response = (DocSendResponse) data.getSerializable("extra_results");

                    if (response.isResponseCodeSuccess()) {
                        // Only a success response code finishes the flow through onSuccess.
                        getCommitFlowListener().onSuccess(response);

                    } else {
                        // A rejected code re-enables the field and commit button, so the user can
                        // correct the code and send again; the field keeps what was typed.
                        showReadyToType();
                        getCommitFlowListener().onError(data);
                    }
                }
                break;
            // Запрос завершился неудачно
            case MessageBox.STATUS_ERROR:
                // On a request error the same return to code entry is made before progress is
                // hidden.
                showReadyToType();
                setProgressIfAvailable(false);
                getCommitFlowListener().onError(data);
                break;
        }
    }

    /**
     * нотификация когда все готово
     */
    public final void showReadyToType() {
        // Доступен ввод кода
        codeEditText.setEnabled(true);

        // Показываем форму ввода кода
        commitLayout.setVisibility(View.VISIBLE);

        // Устанавливаем сообщение для кнопки потверждения ввода кода
        commitButton.setEnabled(true);
        // Resets the label that requestCode changed to the sending text.
        commitButton.setText(R.string.otpravit_v_bank);

        // Скрываем кнопку готовности
        readyButton.setEnabled(true);
        // The ready button is not needed once the code can be typed. It is left enabled so it
        // works when showCardCodeHint shows it again.
        readyButton.setVisibility(View.GONE);

        // Генерируем сообщение для пользователя о подверждении операции
        String msg = getContext().getString(R.string.podtverdite_etot_document, pasNumber, cardNum);
        // The string resource is formatted with pasNumber and cardNum and parsed as HTML, so
        // markup in it is rendered.
        headText.setText(Html.fromHtml(msg));
        // The listener receives the code field once it is ready for input.
        getCommitFlowListener().onPrepareToType(codeEditText);
    }

    /**
     * подсказка к коду
     */
    public final void showCardCodeHint() {
        // Restores the label and enabled state that the ready click changed while the code number
        // was being fetched.
        readyButton.setText(R.string.gotov_vvesti_kod);
        readyButton.setEnabled(true);
        readyButton.setVisibility(View.VISIBLE);

        headText.setVisibility(View.VISIBLE);
        // Reads scratchInit.cardNumber, so scratchInit must be set by this point.
        headText.setText(Html.fromHtml(getContext().getString(R.string.neobhodimo_vvesti_kod_s_karti_x, scratchInit.cardNumber)));
    }
}
