/*
 * Fetches the idep records for one account. bindExtra stores the account code in the intent, and
 * execute reads it back under the same key. It builds a GET request with the token and device
 * UUID, and a BaseBundleHandler parses the reply as an Idep array whose bundle is merged into
 * result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.Idep;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class AccIDepsExecutor extends RequestExecutor {
    public static final String TAG = "AccIDepsExecutor";
    // account code
    public static final String EXTRA_ACCOUNT = "account";

    public AccIDepsExecutor(RemoteService service, String token){
        super(service, token);
    }

    /**
     * Call this on the intent before it reaches execute, which reads the code under the same key.
     */
    public static void bindExtra(Intent intent, String accountCode){
        intent.putExtra(EXTRA_ACCOUNT, accountCode);

    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetAccIdeps(token);
        builder.addUuid(getDeviceUUID());
        builder.addAccount(intent.getStringExtra(EXTRA_ACCOUNT));
        BaseBundleHandler handler = new BaseBundleHandler(Idep[].class, "GET /me/acc/idep");
        result.putAll(executor.execute(builder.build(), handler));
    }

}
