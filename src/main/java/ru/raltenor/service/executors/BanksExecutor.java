/*
 * Refreshes the bank dictionary and records the server's update time. bindExtra stores an optional
 * time, and execute sends it with the banks request when present. The BicResponse found under
 * "extra_results" then decides whether the stored update time is rewritten or removed. Nothing is
 * added to result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetBankHandler;
import ru.raltenor.io.resp.BicResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.PrefsSync;

public class BanksExecutor extends RequestExecutor{

    public static final String TAG = "BanksExecutor";
    public static final String EXTRA_TIME = "time";

    public BanksExecutor(RemoteService service, String token) {
        super(service, token);
    }

    /**
     * An empty or null time leaves the extra out, so execute then requests without a time.
     */
    public static void bindExtra(Intent intent, String time){
        if(!TextUtils.isEmpty(time))
            intent.putExtra(EXTRA_TIME, time);
    }



    @Override
    public void execute(Bundle result, Executor executor, String token, Intent intent) throws HandlerException {

        String time = intent.hasExtra(EXTRA_TIME) ? intent.getStringExtra(EXTRA_TIME) : null;

        RequestBuilder builder = RequestHelper.newGetBanks();
        builder.addUuid(getDeviceUUID());

        if(!TextUtils.isEmpty(time))
            builder.addTime(time);

        GetBankHandler handler = new GetBankHandler("ru.raltenor.dictionary");
        Bundle bundle = executor.executeComposite(builder.build(), handler);
        // The composite call is expected to leave a BicResponse under this key; any other type
        // fails the cast.
        BicResponse response = (BicResponse) bundle.getSerializable("extra_results");

        // A null updateTime deletes the stored value instead of writing null. Either change goes
        // through the asynchronous preference calls.
        if (response.updateTime != null)
            PrefsSync.getExchanger().writeStringAsync(getContext(), "banks_server_update_time", response.updateTime);
        else
            PrefsSync.getExchanger().removeAsync(getContext(), "banks_server_update_time");
    }
}
