/*
 * Checks the server's reply to a pay-pattern deletion and, on success, yields one content-provider
 * operation that removes the local PayPattern rows with the same patternId. A server errorCode or
 * a non-success response code is turned into a HandlerException, so no operation is returned for a
 * failed deletion.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.pay.doc.pattern.DeletePayPatternResponse;
import ru.raltenor.provider.RaltenorContract;

/**
 * Ручка удаления шаблона
 */
public class DeletePatternHandler extends JsonHandler {

    /**
     * Supplied by the constructor and used only as the selection argument of the delete.
     */
    public long patternId;


    public DeletePatternHandler(long patternId) {
        // The authority is fixed here, while the other handlers take it as a constructor argument.
        super("ru.raltenor");
        this.patternId = patternId;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader jsonStream, ContentResolver cr) throws HandlerException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        DeletePayPatternResponse response = gson.fromJson(jsonStream, DeletePayPatternResponse.class);
        // An explicit server errorCode is checked first, so its own error holder wins over the
        // generic code below.
        if (response.errorCode != null)
            throw new HandlerException(response.createErrorCodeHolder());
        // A reply with no errorCode but a non-success response code is reported as error code 2,
        // the same code BaseBundleHandler uses for an empty body.
        if (!response.isResponseCodeSuccess())
            throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(2));
        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(RaltenorContract.PayPattern.URI_CONTENT);
        // The long is turned into a String for the selection argument, for example 42 becomes
        // "42".
        b.withSelection("patternId=?", new String[]{patternId + ""});
        operations.add(b.build());
        return operations;
    }

}
