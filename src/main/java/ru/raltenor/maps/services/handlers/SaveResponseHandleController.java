/*
 * Turns server-reported errors into exceptions before a response is saved. beforeSaveResponse
 * checks whether the response is an ErrorHolderResponse whose hasError is true. If so, it fills a
 * ReasonException with the time, the owning handler's request details and a user message, then
 * throws it. Responses of other types, or without an error, pass through unchanged.
 */
package ru.raltenor.maps.services.handlers;

import android.text.TextUtils;

import okhttp3.RequestBody;

import ru.raltenor.base.services.ErrorHolderResponse;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.maps.R;

/**
 * Контроллер обработки ответов
 */
public class SaveResponseHandleController {
    public final ResponseHandler handler;

    public SaveResponseHandleController(ResponseHandler handler) {
        this.handler = handler;
    }

    public void beforeSaveResponse(Object response) {
        if (isErrorHolder(response)) {
            ErrorHolderResponse errorResponse = (ErrorHolderResponse) response;
            prepareResponse(errorResponse);
            if (isResponseError(errorResponse)) {
                ReasonException reason = new ReasonException(errorResponse.errorCode, errorResponse.errorDesc);
                reason.time = System.currentTimeMillis();
                // Request details are attached only when the handler has a request. The body is
                // rebuilt from that request with the handler's context, and a null body leaves
                // requestParams unset.
                if (handler.getRequest() != null) {
                    reason.requestUrl = handler.getRequest().getUrl();
                    RequestBody body = handler.getRequest().getRequest(handler.getContext()).body();
                    if (body != null) {
                        reason.requestParams = handler.getRequest().createParamStringFromBody(body);
                    }
                }
                // The HTTP code is fixed at 200 because the error is read from a parsed response
                // body. The server's own code is kept separately.
                reason.responseCode = 200;
                reason.serverErrorCode = errorResponse.errorCode;
                String clientMessage = reason.getMessage(handler.getContext());
                // When the exception yields a non-empty client message and the error code is not
                // 1000, the shown text is a resource string formatted from the server description
                // and that message. Otherwise only the server description is used.
                if (!TextUtils.isEmpty(clientMessage) && errorResponse.errorCode != 1000) {
                    clientMessage = handler.getContext().getString(R.string.maoni_feedback_message_desc, errorResponse.errorDesc, clientMessage);
                    reason.serverMessage = clientMessage;
                } else {
                    reason.serverMessage = errorResponse.errorDesc;
                }
                // Thrown from a method with no throws clause, so it is unchecked. It stops the
                // save, and the caller must catch it.
                throw reason;
            }
        }
    }

    public final void prepareResponse(ErrorHolderResponse response) {
    }

    public final boolean isErrorHolder(Object response) {
        return response instanceof ErrorHolderResponse;
    }

    public final boolean isResponseError(ErrorHolderResponse response) {
        return response.hasError();
    }

    public void afterSaveResponse(Object response) {
        if (!isErrorHolder(response)) return;
        ErrorHolderResponse errorResponse = (ErrorHolderResponse) response;
        if (isResponseError(errorResponse)) {
        }
    }
}
