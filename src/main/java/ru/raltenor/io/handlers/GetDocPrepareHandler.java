package ru.raltenor.io.handlers;

import com.google.gson.reflect.TypeToken;

import ru.raltenor.io.resp.pay.DocPrepareResponse;

/**
 * T is not known at run time, so Gson reads doc as a map that keeps every field of the bank's
 * document; each caller writes it back to JSON and reads it as the class its screen needs.
 */
public class GetDocPrepareHandler<T> extends BaseBundleHandler {

    public GetDocPrepareHandler() {
        super(new TypeToken<DocPrepareResponse<T>>() {
        }.getType(), "GET /me/doc.prepare");

    }
}
