/*
 * Converts an SMS history reply into a content-provider batch for the SmsHistory table. When
 * clearBeforeInsert is set, a delete on the SmsHistory URI with no selection goes first, so
 * applying the batch in order replaces what is stored. The reply is then parsed with Gson, a
 * non-null error code throws HandlerException, and each returned Sms becomes one insert. The
 * caller applies the batch, so the delete must stay ahead of the inserts.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.SmsHistoryResponse;
import ru.raltenor.io.resp.pay.doc.Sms;
import ru.raltenor.provider.RaltenorContract;

public class SmsGetHistoryHandler extends JsonHandler {

    public boolean clearBeforeInsert;

    public SmsGetHistoryHandler(String authority, boolean clearBeforeInsert) {
        super(authority);
        this.clearBeforeInsert = clearBeforeInsert;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // The delete is only queued here; if the error code then throws, the batch is never
        // returned and the stored rows stay as they were.
        if (clearBeforeInsert) {
            ContentProviderOperation operation = ContentProviderOperation.newDelete(RaltenorContract.SmsHistory.URI_CONTENT).build();
            batch.add(operation);
        }
        SmsHistoryResponse smsHistoryResponse = gson.fromJson(reader, SmsHistoryResponse.class);

        if (smsHistoryResponse.errorCode != null) {
            throw new HandlerException(smsHistoryResponse.createErrorCodeHolder());
        }

        // A missing sms array gives an empty batch, or, with clearing on, a batch that only
        // deletes.
        if (smsHistoryResponse.sms != null) {
            for (Sms sms : smsHistoryResponse.sms) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.SmsHistory.URI_CONTENT);

                // Null fields are skipped rather than written as null, so those columns are left
                // out of the insert values.
                if (sms.phone != null) builder.withValue("phone", sms.phone);
                if (sms.dateByStatus != null) builder.withValue("dateByStatus", sms.dateByStatus);
                if (sms.dateSend != null) builder.withValue("dateSend", sms.dateSend);
                if (sms.eventDescription != null) builder.withValue("eventDescription", sms.eventDescription);
                if (sms.eventId != null) builder.withValue("eventId", sms.eventId);
                if (sms.category != null) builder.withValue("category", sms.category);
                // order and text are written to the underscore-prefixed columns _order and _text.
                if (sms.order != null) builder.withValue("_order", sms.order);
                if (sms.status != null) builder.withValue("status", sms.status);
                if (sms.statusId != null) builder.withValue("statusId", sms.statusId);
                if (sms.text != null) builder.withValue("_text", sms.text);
                if (sms.textRus != null) builder.withValue("textRus", sms.textRus);
                if (sms.groupId != null) builder.withValue("groupId", sms.groupId);
                if (sms.dateSendDone != null) builder.withValue("dateSendDone", sms.dateSendDone);
                if (sms.srcId != null) builder.withValue("srcId", sms.srcId);
                if (sms.srcType != null) builder.withValue("srcType", sms.srcType);
                if (sms.id != null) builder.withValue("id", sms.id);
                if (sms.messageType != null)  builder.withValue("messageType", sms.messageType);

                // Every row taken from the server is marked both local and synced with TRUE_VALUE.
                builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
                batch.add(builder.build());
            }
        }

        return batch;
    }

}
