package ru.raltenor.io.handlers;

import com.google.gson.reflect.TypeToken;

import ru.raltenor.io.resp.pay.DocPrepareResponse;

/**
 * The generic type is captured in an anonymous TypeToken so that Gson receives the parameterised
 * DocPrepareResponse type.
 */
public class GetDocPrepareHandler<T> extends BaseBundleHandler {

    public GetDocPrepareHandler() {
        super(new TypeToken<DocPrepareResponse<T>>() {
        }.getType(), "GET /me/doc.prepare");

    }
}
