/*
 * Parses a pay-system authorization response into a result bundle, turning two known failure codes
 * into HandlerException with texts supplied by the caller.
 */
package ru.raltenor.io.handlers;

import android.os.Bundle;

import com.google.gson.stream.JsonReader;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleStreamHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.ShowPaySystemAuthResponse;
import ru.raltenor.utils.project.ParserUtils;

public class GetShowPaySystemAuthHandler extends JsonBundleStreamHandler {

    /**
     * Shown when the response code equals CONFIRM_TYPE_NOT_SUPPORTED. The same text fills both
     * arguments of the error holder.
     */
    public String confirmTypeNotSupportedText;
    public String errorInParamsText;

    public GetShowPaySystemAuthHandler(final String confirmTypeNotSupportedText,
            final String errorInParamsText) {
        this.confirmTypeNotSupportedText = confirmTypeNotSupportedText;
        this.errorInParamsText = errorInParamsText;
    }

    @Override
    public Bundle parseAndGetBundle(
            JsonReader reader) throws HandlerException {
        ShowPaySystemAuthResponse response = ParserUtils.newGson().fromJson(reader,
                ShowPaySystemAuthResponse.class);

        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        // Only the two listed codes raise an exception. Any other unsuccessful response code falls
        // through and is returned in the bundle like a success, so callers must inspect the
        // response themselves.
        if (!response.isResponseCodeSuccess()) {
            if (ShowPaySystemAuthResponse.CONFIRM_TYPE_NOT_SUPPORTED.equals(response.responseCode)) {
                throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(
                        confirmTypeNotSupportedText, confirmTypeNotSupportedText));

            } else if (ShowPaySystemAuthResponse.ERROR_IN_PARAMS.equals(response.responseCode)) {
                throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(errorInParamsText,
                        errorInParamsText));

            }
        }

        Bundle resultArgs = new Bundle();
        // Stored under the same extra_results key the other handlers use.
        resultArgs.putSerializable("extra_results", response);

        return resultArgs;
    }

}
