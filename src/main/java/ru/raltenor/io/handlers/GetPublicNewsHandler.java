/*
 * Replaces the whole public-news table with the list the server returns while preserving each
 * item's readTime. The order matters: parse and check the error code, read the stored rows through
 * the resolver, then emit an unconditional delete followed by one insert per received row. The
 * read happens now, while the old rows still exist. The returned operations are applied later by
 * the caller, and by then the delete would have erased the read times.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.PublicNewsResponse;
import ru.raltenor.io.resp.PublicNewsRow;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.PublicNewsProvider;
import ru.raltenor.utils.project.ParserUtils;

public class GetPublicNewsHandler extends JsonHandler {

    public static final String TAG = "GetPublicNewsHandler";

    public GetPublicNewsHandler(final String requestLine) {
        super(requestLine);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(final JsonReader reader, final ContentResolver resolver)
            throws HandlerException {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        final Gson parser = ParserUtils.newGson();

        PublicNewsResponse response = parser.fromJson(reader, PublicNewsResponse.class);

        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        // keep the read times of stored news so they survive the full replace below
        Map<Long, String> readTimes = new HashMap<Long, String>();
        // A null projection and selection fetch every column of every row, and the finally block
        // closes the cursor even if a column lookup throws. If two rows share an id, the later
        // row's readTime wins in the map.
        Cursor publicNewsCursor = resolver.query(
                PublicNewsProvider.PublicNews.URI_CONTENT, null,
                null, null, null);

        try {
            if (publicNewsCursor.moveToFirst()) {
                do {
                    Long id = publicNewsCursor.getLong(publicNewsCursor
                            .getColumnIndex("public_news_id"));
                    String readTime = publicNewsCursor.getString(publicNewsCursor
                            .getColumnIndex("readTime"));
                    readTimes.put(id, readTime);
                } while (publicNewsCursor.moveToNext());
            }
        } finally {
            publicNewsCursor.close();
        }

        ContentProviderOperation.Builder builder = null;

        builder = ContentProviderOperation
                .newDelete(PublicNewsProvider.PublicNews.URI_CONTENT);
        // Having no selection, it removes every row. It must precede the inserts in the batch or
        // it would remove them too.
        operations.add(builder.build());

        for (PublicNewsRow row : response.news) {
            String readTime = "";

            // Example: a stored row with id 7 and a readTime keeps that readTime when id 7 comes
            // back, while a new id 9 has no entry and stays at the empty string. Stored ids absent
            // from the response are dropped by the delete along with their read times.
            if (readTimes.containsKey(row.id)) {
                readTime = readTimes.get(row.id);
            }

            builder = ContentProviderOperation
                    .newInsert(PublicNewsProvider.PublicNews.URI_CONTENT);
            builder.withValue("public_news_id", row.id);
            builder.withValue("body", row.body);
            builder.withValue("expireTime",
                    row.expireTime);
            builder.withValue("head", row.head);
            builder.withValue("publishTime",
                    row.publishTime);
            builder.withValue("title", row.title);
            builder.withValue("local",
                    RaltenorContract.BaseEntity.TRUE_VALUE);
            builder.withValue("synced",
                    RaltenorContract.BaseEntity.TRUE_VALUE);
            // Both the empty default and a stored null skip the column.
            if (readTime != null && !readTime.isEmpty()) {
                builder.withValue("readTime", readTime);
            }
            operations.add(builder.build());
        }

        return operations;
    }

}
