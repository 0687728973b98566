package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.fastpayments.SelectedBank;
import ru.raltenor.io.resp.pay.fastpayments.SelectedBankResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the banks of the fast payment system, for the receiver bank selector.
 */
public class FpBanksListExecutor extends RequestExecutor {

    public FpBanksListExecutor(RemoteService service, String session_id) {
        super(service, session_id);
    }

    @Override
    public void execute(Bundle data, Executor executor, String session_id,
                        Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newFpBanksList(session_id, getDeviceUUID());

        // The full generic type, so that the list items are parsed as SelectedBank.
        BaseBundleHandler handler = new BaseBundleHandler(
                new TypeToken<SelectedBankResponse<SelectedBank>>() {}.getType(), "GET /fp/banks_list");

        data.putAll(executor.execute(builder.build(), handler));
    }
}
