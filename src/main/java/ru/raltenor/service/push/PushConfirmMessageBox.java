/*
 * Receives the outcome of a push-confirmation request and turns it into an analytics event and,
 * depending on the outcome, a system notification. onReceiveMessage treats a finished reply as
 * success or failure by its response code, and an error status as failure with the carried
 * throwable. Both paths log a custom event through Answers. Failure always shows a notification;
 * success notifies the listener first and shows one only when the message is not expired.
 */
package ru.raltenor.service.push;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import ru.raltenor.R;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.PushConfirmResponse;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.Notifications;

import unnamed.PushConfirmListener;

class PushConfirmMessageBox<T extends PushConfirmResponse> extends MessageBox {

    private static final String CUSTOM_EVENT_PUSH = "Push Confirmation";

    // Свойства аналитики
    private static final String ATTRIBUTE_IS_SUCCEEDED = "Is Succeeded";
    private static final String ATTRIBUTE_STATUS = "Confirmation Status";

    private static final String ATTRIBUTE_ERROR_TYPE = "Error type";
    private static final String ATTRIBUTE_ERROR_CODE = "Error code";
    private static final String ATTRIBUTE_HTTP_RESPONSE_CODE = "Http status";
    private static final String ATTRIBUTE_RESPONSE_CODE = "Response code";

    // Значения свойств аналитики
    private static final String ATTRIBUTE_IS_SUCCEEDED_YES = "YES";
    private static final String ATTRIBUTE_IS_SUCCEEDED_NO = "NO";

    private final Application application;
    private final PushConfirmListener<T> confirmListener;
    /**
     * Supplies the title and message of every notification and is the object passed to the
     * listener.
     */
    private T defaultResponse;

    @Override
    public void onReceiveMessage(int msgId, int resultCode, Bundle resultData) {
        // Result codes other than finished and error are ignored.
        switch (resultCode) {
            case STATUS_FINISHED:
                T response = (T) resultData.getSerializable("extra_results");

                // A missing payload is logged as a NullPointerException failure with no status.
                if (response == null) {
                    handleFailure(new NullPointerException("Response is null."), null);
                } else {
                    // A reply that arrives with a non-success code is wrapped in a
                    // HandlerException, the type logConfirmationEvent inspects for error codes.
                    if (!response.isResponseCodeSuccess()) {
                        handleFailure(new HandlerException(response), response);
                    } else {
                        handleSuccess(response);
                    }
                }
                break;
            case STATUS_ERROR:
                Throwable t = (Throwable) resultData.getSerializable("extra_throwable");
                handleFailure(t, null);
                break;
        }
    }

    PushConfirmMessageBox(Application application, PushConfirmListener<T> confirmListener, T defaultResponse) {
        super(new Handler(Looper.getMainLooper()));
        this.application = application;
        this.confirmListener = confirmListener;
        this.defaultResponse = defaultResponse;
    }

    private void handleFailure(Throwable throwable, T response) {
        // A status attribute is set only when a response exists, that is for non-success replies,
        // not for missing payloads or transport errors.
        logConfirmationEvent(false, response != null ? response.msgStatus : null, throwable);
        showConfirmationNotification(defaultResponse);
    }

    private void handleSuccess(@NonNull T response) {
        // The listener is optional; when present it is called before logging and before the
        // notification is built.
        if (confirmListener != null) {
            confirmListener.onPushConfirmed(defaultResponse);
        }
        logConfirmationEvent(true, response.msgStatus, null);
        if (!response.isMessageExpired()) {
            showConfirmationNotification(defaultResponse);
        }
    }

    private void showConfirmationNotification(@NonNull PushConfirmResponse response) {
        // Casting the millisecond clock to int keeps its low 32 bits. The same value serves as the
        // PendingIntent request code and the notification id, so each call usually gets a fresh id
        // and earlier notifications are not replaced.
        int notificationId = (int) System.currentTimeMillis();

        Intent intent = new Intent(application, MessagingReceiver.class);
        intent.putExtra("IBMessagingService_extra_notification_message", response.message);
        intent.putExtra("IBMessagingService_extra_notification_title", response.title);

        // FLAG_CANCEL_CURRENT cancels any pending intent with the same request code before
        // creating this one, so the extras just put are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(application, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notifications.makeNotification(application, notificationId, pendingIntent, R.drawable.ic_launcher, response.title, response.message);
    }

    private void logConfirmationEvent(boolean success, String status, Throwable throwable) {
        CustomEvent pushEvent = new CustomEvent(CUSTOM_EVENT_PUSH);
        pushEvent.putCustomAttribute(ATTRIBUTE_IS_SUCCEEDED, success ? ATTRIBUTE_IS_SUCCEEDED_YES : ATTRIBUTE_IS_SUCCEEDED_NO);
        if (status != null) {
            pushEvent.putCustomAttribute(ATTRIBUTE_STATUS, status);
        }
        if (throwable != null) {
            // The error type is the throwable's canonical class name, e.g.
            // java.lang.NullPointerException for a missing payload.
            pushEvent.putCustomAttribute(ATTRIBUTE_ERROR_TYPE, throwable.getClass().getCanonicalName());
            if (throwable instanceof HandlerException) {
                HandlerException handlerException = (HandlerException) throwable;
                ErrorCodeHolder error = handlerException.getErrorCodeHolder();
                // Only response-level holders carry a response code; HTTP status and error code
                // are read from any non-null holder.
                if (error instanceof ResponseErrorCodeHolder) {

                    ResponseErrorCodeHolder responseErrorCodeHolder = (ResponseErrorCodeHolder) error;
                    if (responseErrorCodeHolder.responseCode != null) {
                        pushEvent.putCustomAttribute(ATTRIBUTE_RESPONSE_CODE, responseErrorCodeHolder.responseCode);
                    }

                }
                if (error != null) {
                    if (error.httpStatus != null) {
                        pushEvent.putCustomAttribute(ATTRIBUTE_HTTP_RESPONSE_CODE, error.httpStatus);
                    }
                    if (error.errorCode != null) {
                        pushEvent.putCustomAttribute(ATTRIBUTE_ERROR_CODE, error.errorCode);
                    }
                }
            }
        }

        Answers.getInstance().logCustom(pushEvent);
    }
}
