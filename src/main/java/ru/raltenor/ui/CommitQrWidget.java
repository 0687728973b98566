/*
 * Runs a commit step confirmed through a QR code and an external app reached via
 * SbpClientHelperKt. setQrInit stores the QR data, draws it and starts polling. startCheckingQr
 * sends a check request, and handleCheckResult schedules the next check 2 seconds later while the
 * status stays IN_PROGRESS and the view is attached. A CONFIRMED status sends the document;
 * UNKNOWN or REJECTED ends the wait with an error. The button either opens the dialog and the
 * external app directly, or asks the server to show the QR and continues in handleShowResult.
 * awaitingConfirm, startTime and qrInit are saved in the view state so polling resumes after a
 * restore. Detaching or a request-code-102 result stops scheduled polls and running requests.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.raltenor.RaltenorApplication;
import ru.raltenor.R;
import ru.raltenor.helper.SbpClientHelperKt;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.QrCheck;
import ru.raltenor.io.resp.pay.QrInit;
import ru.raltenor.io.resp.pay.QrLongTicketStatus;
import ru.raltenor.io.resp.pay.QrShowResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.ib.pay.confirmation.QrCommitDialog;
import ru.raltenor.ux.ib.pay.confirmation.QrCommitDialogKt;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitqr)
public class CommitQrWidget extends CommitBaseWidget {

    public static final int TAG_SHOW = 1;
    public static final int TAG_CHECK = 2;
    public static final int TAG_SEND_DOCUMENT = 3;

    /**
     * Extra key that resetQrButton sets to true in the bundle it passes to onError.
     */
    public static final String QR_UNAVAILABLE = "QR_UNAVAILABLE";

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_activateWidget)
    public Button activateButton;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.qr_image)
    public ImageView qrImage;

    public static final String QR_INIT_RESPONSE = "QR_INIT_RESPONSE";
    public static final String QR_RESPONSE = "QR_RESPONSE";
    /**
     * START_TIME, IS_AWAITING_CONFIRM and QR_INIT_RESPONSE are keys in the Bundle used by
     * onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String START_TIME = "START_TIME";
    public static final String IS_AWAITING_CONFIRM = "IS_AWAITING_CONFIRM";

    /**
     * True from startCheckingQr until a check ends or a 102 result cancels the wait. While true,
     * showQr starts no second polling chain, and a restored true value resumes polling.
     */
    public boolean awaitingConfirm = false;
    /**
     * Cached after the first successful provider query; while it is still null, each click queries
     * the provider again.
     */
    public String ticket;
    public static final String TICKET_COLUMN = "TICKET_COLUMN_NAME";
    /**
     * Content URI queried on click to obtain ticket from the TICKET_COLUMN column.
     */
    public static final String APAY_AUTHORITY = "content://ru.raltenor.sbp_client.AUTH_PROVIDER";

    public QrInit qrInit;

    /**
     * Receives the external app's result with code 101 and the dialog's result with code 102, so
     * it must be set before the button is used.
     */
    public Fragment targetFragment;

    /**
     * Handler to handle delayed actions.
     */
    public final Handler handler = new Handler();

    /**
     * Gates the 2-second re-poll, so no new check is scheduled for a detached view.
     */
    public boolean attached;
    /**
     * Time of the first check in a wait. It is reused by every later poll of that wait and cleared
     * when the wait ends, so the next wait takes a new time.
     */
    public String startTime;

    public CommitQrWidget(Context context) {
        super(context);
        init(null);
    }

    public CommitQrWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommitQrWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void postInit(AttributeSet attrs) {
        final String hint = getHint(attrs, R.string.qr_podtverjdenie);
        activateButton.setText(hint);
        // Does nothing while qrInit is null. Drawing and polling then begin when setQrInit
        // supplies the data.
        showQr();
        activateButton.setOnClickListener(view -> {
            getCommitFlowListener().onFirstClick();
            // qrInit is read without a null check, so setQrInit must come before any click. An
            // ACTIVE status skips the server and opens the dialog and the app directly.
            if (!(qrInit.getStatus() == QrLongTicketStatus.ACTIVE)) {
                if (ticket == null) {
                    String uriString = APAY_AUTHORITY;
                    // try-with-resources closes the cursor. A failed query is only logged, and the
                    // click goes on with ticket still null.
                    try (Cursor cursor = RaltenorApplication.instance.getContentResolver()
                                .query(Uri.parse(uriString), null, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            ticket = cursor.getString(cursor.getColumnIndex(TICKET_COLUMN));
                        }
                    } catch (Exception e) {
                        Log.e(CommitQrWidget.class.getCanonicalName(), e.getLocalizedMessage());
                    }
                }
                // All three conditions are needed for the direct app path. Example: status
                // INACTIVE but a ticket was found, so the else branch requests the QR from the
                // server.
                if (qrInit.getStatus() == QrLongTicketStatus.INACTIVE && ticket == null
                        && SbpClientHelperKt.checkSbpApp(qrInit.qrLink, (FragmentActivity) getContext())) {
                    // The dialog is opened with ACTIVE status instead of the current INACTIVE one.
                    openSbpDialog(qrInit.qrLink, QrLongTicketStatus.ACTIVE);
                    SbpClientHelperKt.openSbpAppForResult(qrInit.qrLink, targetFragment, 101);
                } else {

                    String pk = qrInit != null ? qrInit.pk : null;
                    RemoteRequest.startGetQrShow(getContext(), getMessageBox(), TAG_SHOW, pk);

                    // The button stays disabled until handleShowResult calls resetQrButton.
                    activateButton.setEnabled(false);
                    activateButton.setText(R.string.poluchenie_qr_koda);
                    setProgressIfAvailable(true);
                }
            } else {
                openSbpDialog(qrInit.qrLink, qrInit.getStatus());
                SbpClientHelperKt.openSbpAppForResult(qrInit.qrLink, targetFragment, 101);
            }
        });
    }

    @Override
    public void readValues() {

    }

    @Override
    public void fillValues() {

    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        handler.removeCallbacksAndMessages(null);
        // The empty callback only stops running requests; nothing new is started after a detach.
        RemoteRequest.stopWithCallback(getContext(), createCancelMessageBox(() -> {
            // отменяем запрос показа qr-кода
        }));
    }

    @Override
    public void onReceiveMessageBox(int tag, int status, Bundle extras) {
        switch (tag) {
            case TAG_SHOW:
                handleShowResult(status, extras);
                break;
            case TAG_CHECK:
                handleCheckResult(status, extras);
                break;
            case TAG_SEND_DOCUMENT:
                handleSendResult(status, extras);
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Only a Bundle state carries these keys, because onSaveInstanceState adds them only when
        // the super state is a Bundle.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            awaitingConfirm = bundle.getBoolean(IS_AWAITING_CONFIRM);
            startTime = bundle.getString(START_TIME);
            // May be null if nothing was saved; startCheckingQr then sets the flags but sends no
            // request.
            qrInit = (QrInit) bundle.getSerializable(QR_INIT_RESPONSE);

            // Resumes with the saved startTime, so the checks continue the same wait instead of
            // starting a new one.
            if (awaitingConfirm) {
                getCommitFlowListener().onFirstClick();
                activateButton.setEnabled(false);
                activateButton.setText(R.string.poluchenie_qr_koda);
                startCheckingQr();
            }
        }
    }

    /**
     * Handles results of the SBP app (101) and of the QR dialog (102).
     *
     * @return true if request was recognized as own request.
     */
    public boolean onResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 101) {
            // No action on the app's return; the polling chain reports the outcome.
            return true;
        } else if (requestCode == 102) {
            //call cancel
            if (awaitingConfirm) {
                awaitingConfirm = false;
                startTime = null;
                // Drops any re-poll already scheduled by handleCheckResult.
                handler.removeCallbacksAndMessages(null);
                resetQrButton();
                // Stops the check request that may still be in flight.
                RemoteRequest.stopWithCallback(getContext(), createCancelMessageBox(() -> {}));
            }
            return true;
        }
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.putBoolean(IS_AWAITING_CONFIRM, awaitingConfirm);
            // When startTime is null the key is left out, so a restore reads it back as null.
            if (startTime != null) {
                bundle.putString(START_TIME, startTime);
            }
            if (qrInit != null) {
                bundle.putSerializable(QR_INIT_RESPONSE, qrInit);
            }
        }
        return state;
    }

    public final void handleShowResult(int status, Bundle extras) {
        switch (status) {
            case MessageBox.STATUS_RUNNING: // running
                setProgressIfAvailable(true);
                break;
            case MessageBox.STATUS_FINISHED: // finished
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(extras)) {
                    markSessionExpired();
                    return;
                }

                // Runs for both success and failure, re-enabling the button. It also sends onError
                // with QR_UNAVAILABLE before the response is examined.
                resetQrButton();
                // launch QR dialog.
                QrShowResponse resp = (QrShowResponse) extras.getSerializable("extra_results");
                if (resp.isResponseCodeSuccess()) {
                    // The response only gates this step; link and status come from qrInit, not
                    // from resp. An ACTIVE status also opens the external app.
                    if (qrInit.getStatus() == QrLongTicketStatus.ACTIVE) {
                        openSbpDialog(qrInit.qrLink, qrInit.getStatus());
                        SbpClientHelperKt.openSbpAppForResult(qrInit.qrLink, targetFragment, 101);
                    } else {
                        openSbpDialog(qrInit.qrLink, qrInit.getStatus());
                    }
                } else {
                    resetQrButton();
                    getCommitFlowListener().onError(extras);
                }
                break;
            case MessageBox.STATUS_ERROR: // error
                setProgressIfAvailable(false);
                resetQrButton();
                getCommitFlowListener().onError(extras);
                break;
        }
    }

    /**
     * Each call restores the button label and enables it, and sends onError with QR_UNAVAILABLE
     * set to true.
     */
    public final void resetQrButton() {
        activateButton.setText(R.string.qr_podtverjdenie);
        activateButton.setEnabled(true);

        final Bundle extras = new Bundle();
        extras.putBoolean(QR_UNAVAILABLE, true);
        getCommitFlowListener().onError(extras);
    }

    public final void handleCheckResult(int status, Bundle extras) {
        switch (status) {
            case MessageBox.STATUS_RUNNING: // running
                // nop
                break;
            case MessageBox.STATUS_FINISHED: // finished
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(extras)) {
                    markSessionExpired();
                    return;
                }

                final QrCheck resp = (QrCheck) extras.getSerializable("extra_results");
                switch (resp.getStatus()) {
                    case IN_PROGRESS:
                        if (attached) {
                            // Each IN_PROGRESS reply schedules one more check. Example: a payer
                            // who confirms after 10 seconds sees about five more polls, each sent
                            // with the same startTime.
                            handler.postDelayed(this::startCheckingQr, 2000);
                        }
                        break;
                    // UNKNOWN and REJECTED both end the wait, clear startTime and report an error.
                    case UNKNOWN:
                    case REJECTED:
                        awaitingConfirm = false;
                        startTime = null;
                        getCommitFlowListener().onError(new Bundle());
                        resetQrButton();
                        break;
                    case CONFIRMED:
                        awaitingConfirm = false;
                        // Clearing startTime means the next wait records a fresh start time.
                        startTime = null;
                        getCommitFlowListener().onCommitFlowStart();
                        sendDocument();
                        break;
                }
                break;
            case MessageBox.STATUS_ERROR: // error
                // No further check is scheduled on error, so polling stops here.
                awaitingConfirm = false;
                setProgressIfAvailable(false);
                resetQrButton();
                getCommitFlowListener().onError(extras);
                break;
        }
    }

    /**
     * Sends the document confirmed by QR; the result arrives with {@link #TAG_SEND_DOCUMENT}.
     */
    public final void sendDocument() {
        // Running requests are stopped, and only in the cancel callback is the document posted
        // with QR commit type and id qrInit.pk. The reply comes back under TAG_SEND_DOCUMENT.
        RemoteRequest.stopWithCallback(getContext(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                    @Override
                    public void onCancel() {
                        final String[] commitOptions = {DocPrepareResponse.CommitType.QR.name()};
                        final String[] docIds = {qrInit.pk};
                        activateButton.setEnabled(false);
                        activateButton.setText(R.string.otpravka);
                        setProgressIfAvailable(true);
                        RemoteRequest.startPostDoc(getContext(), getMessageBox(),
                                TAG_SEND_DOCUMENT, commitOptions, docIds);
                    }
                }));
        setProgressIfAvailable(true);
    }

    public final void handleSendResult(int status, Bundle extras) {
        switch (status) {
            case MessageBox.STATUS_RUNNING: // running
                setProgressIfAvailable(true);
                break;
            case MessageBox.STATUS_FINISHED: // finished
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(extras)) {
                    markSessionExpired();
                    return;
                }

                final DocSendResponse resp = (DocSendResponse) extras
                        .getSerializable("extra_results");
                if (resp.isResponseCodeSuccess()) {
                    // Success hands the send response to the listener; failure restores the button
                    // and reports an error.
                    getCommitFlowListener().onSuccess(resp);
                } else {
                    resetQrButton();
                    getCommitFlowListener().onError(extras);
                }
                break;
            case MessageBox.STATUS_ERROR: // error
                resetQrButton();
                setProgressIfAvailable(false);
                getCommitFlowListener().onError(extras);
                break;
        }
    }

    public final void openSbpDialog(String qrLink, QrLongTicketStatus status) {
        // The dialog's outcome returns through targetFragment with code 102 and is handled in
        // onResult.
        QrCommitDialog.showDialog(status, qrLink, targetFragment, 102);
    }

    /**
     * Sets the QR data and shows it.
     */
    public void setQrInit(QrInit qrInit) {
        this.qrInit = qrInit;
        showQr();
    }

    public void setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    public void showQr() {
        // Nothing is drawn or polled while qrInit is null.
        if (qrInit != null) {
            if (qrInit.qrLink != null) {
                Bitmap imageBitmap = QrCommitDialogKt.generateQr(qrInit.qrLink, getContext());
                if (imageBitmap != null) {
                    qrImage.setImageBitmap(imageBitmap);
                }
            }
            // Prevents a second polling chain, e.g. when setQrInit is called after a restore has
            // already resumed polling.
            if (!awaitingConfirm) {
                startCheckingQr();
            }
        }
    }

    public final void startCheckingQr() {
        // Set even when qrInit is null, in which case no request goes out.
        awaitingConfirm = true;
        if (startTime == null) {
            // Only the first call of a wait records the time. Later polls reuse it until a
            // CONFIRMED, REJECTED, UNKNOWN or cancel clears it.
            startTime = DateUtils.getNow(DateUtils.FORMAT);
        }
        if (qrInit != null) {
            RemoteRequest.startCheckQr(getContext(), getMessageBox(), TAG_CHECK, qrInit.pk,
                    startTime);
        }
    }
}
