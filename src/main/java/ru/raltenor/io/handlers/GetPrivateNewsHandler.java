/*
 * Turns the JSON body of a private-news request into a list of content-provider operations for the
 * caller to apply as one batch; nothing is written here. When replaceExisting is set, the list
 * opens with a delete of stored rows whose synced value differs from FALSE_VALUE. One insert per
 * received row follows, each flagged local and synced. A server error code aborts with
 * HandlerException, so the caller receives no operations at all, not even the delete.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.PrivateNewsResponse;
import ru.raltenor.io.resp.PrivateNewsRow;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.PrivateNewsProvider;
import ru.raltenor.utils.project.ParserUtils;

public class GetPrivateNewsHandler extends JsonHandler {

    public static final String TAG = "GetPrivateNewsHandler";

    /**
     * Chosen per request. True makes the batch start with the delete, so previously synced rows
     * are replaced by the incoming ones while rows still holding FALSE_VALUE in synced are kept.
     */
    public final boolean replaceExisting;

    public GetPrivateNewsHandler(final String requestLine, boolean replaceExisting) {
        super(requestLine);
        this.replaceExisting = replaceExisting;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(final JsonReader reader, final ContentResolver resolver)
            throws HandlerException {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if (replaceExisting) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(PrivateNewsProvider.PrivateNews.URI_CONTENT);
            builder.withSelection(
                    "synced <> ? ",
                    new String[] {
                            RaltenorContract.BaseEntity.FALSE_VALUE
                    });
            operations.add(builder.build());
        }

        final Gson parser = ParserUtils.newGson();

        PrivateNewsResponse response = parser.fromJson(reader, PrivateNewsResponse.class);

        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        ContentProviderOperation.Builder builder = null;

        // An empty news array yields either no operations or only the delete, which then clears
        // the synced rows.
        for (PrivateNewsRow row : response.news) {
            builder = ContentProviderOperation
                    .newInsert(PrivateNewsProvider.PrivateNews.URI_CONTENT);
            builder.withValue("private_news_id", row.id);
            builder.withValue("body", row.body);
            builder.withValue("expireTime",
                    row.expireTime);
            builder.withValue("head", row.head);
            builder.withValue("publishTime",
                    row.publishTime);
            builder.withValue("title", row.title);
            // An empty or null readTime leaves the column out of the insert values instead of
            // writing an empty string.
            if (!TextUtils.isEmpty(row.readTime)) {
                builder.withValue("readTime",
                        row.readTime);
            }
            builder.withValue("local",
                    RaltenorContract.BaseEntity.TRUE_VALUE);
            builder.withValue("synced",
                    RaltenorContract.BaseEntity.TRUE_VALUE);
            operations.add(builder.build());
        }

        return operations;
    }

}
