/*
 * Blocks the scratch card tied to the current token. The request is built from the token and
 * device UUID in a single RequestHelper call. A BaseBundleHandler parses the reply as a
 * ScratchBlockResponse, which is merged into result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.ScratchBlockResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 *
 * Request to block scratch card.
 */
public class BlockScratchCardExecutor extends RequestExecutor {

    /**
     * The tag is also passed to the handler as its label, and it holds the same text as
     * BlockScratchPassExecutor's tag.
     */
    public static final String TAG = "GET /Settiings/scratch/block_pass";

    public BlockScratchCardExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor, String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newBlockScratchCard(token, getDeviceUUID());
        BaseBundleHandler handler = new BaseBundleHandler(ScratchBlockResponse.class, TAG);

        result.putAll(executor.execute(builder.build(), handler));
    }

    public static void bindExtra(Intent intent) {
        // No extra's. Pass token to lock only corresponding scratch card.
    }
}
