/*
 * Marks private news items as read. bindExtra encodes the ids as a JSON array string, and execute
 * decodes them and passes the same array to both the request builder and the handler.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.PostPrivateNewsMarkReadHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.ParserUtils;

public class PostPrivateNewsMarkReadExecutor extends RequestExecutor {
    public static final String TAG = PostPrivateNewsMarkReadExecutor.class.getSimpleName();

    public static final String EXTRA_IDS = "ids";

    public PostPrivateNewsMarkReadExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(final Intent intent, final Long... ids) {
        // Gson turns ids 5 and 9 into "[5,9]"; storing a single string keeps the whole array in
        // one plain Intent extra.
        intent.putExtra(EXTRA_IDS, ParserUtils.newGson().toJson(ids));
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        // Decoding must use Long[] to match how bindExtra wrote the array.
        Long ids[] = ParserUtils.newGson().fromJson(intent.getStringExtra(EXTRA_IDS), Long[].class);

        RequestBuilder builder = RequestHelper.newPostReadPrivateNews(token, ids);
        builder.addUuid(getDeviceUUID());

        final PostPrivateNewsMarkReadHandler handler = new PostPrivateNewsMarkReadHandler(ids);
        executor.execute(builder.build(), handler);
    }
}
