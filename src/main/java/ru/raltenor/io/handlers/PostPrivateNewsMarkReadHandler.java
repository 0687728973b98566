/*
 * Confirms that the server recorded private news items as read. parse reads the reply, and a
 * non-null error code throws HandlerException. A successful response code yields one update per id
 * in newsIds, which sets synced on the row with that private_news_id, after which a news counter
 * is adjusted by the number of ids. Any other response code returns an empty batch.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.PrivateNewsReadResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.PrivateNewsProvider;
import ru.raltenor.utils.project.ParserUtils;

public class PostPrivateNewsMarkReadHandler extends JsonHandler {

    public static final String TAG = PostPrivateNewsMarkReadHandler.class.getSimpleName();

    /**
     * Ids sent to the server; each one becomes a selection argument through toString.
     */
    public Long[] newsIds;

    public PostPrivateNewsMarkReadHandler(Long[] newsIds) {
        super("ru.raltenor.private_news");
        this.newsIds = newsIds;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        PrivateNewsReadResponse response = ParserUtils.newGson().fromJson(reader, PrivateNewsReadResponse.class);

        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        } else {
            if (response.isResponseCodeSuccess()) {
                for (Long mark : newsIds) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PrivateNewsProvider.PrivateNews.URI_CONTENT);
                    builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
                    builder.withSelection("private_news_id =? ", new String[]{mark.toString()});
                    batch.add(builder.build());
                }
                // Called directly through the resolver, so it runs before the returned batch is
                // applied; three ids pass 3.
                RaltenorContract.Ticket.updateNewsCountMarkedRead(resolver, newsIds.length);
            }
        }

        return batch;
    }

}
