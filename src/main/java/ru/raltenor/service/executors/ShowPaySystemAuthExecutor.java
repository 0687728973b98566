package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.R;
import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetShowPaySystemAuthHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class ShowPaySystemAuthExecutor extends RequestExecutor {
    public ShowPaySystemAuthExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // The two localized strings are passed to the handler so it can report an unsupported
        // confirmation type or missing confirmation info.
        RequestBuilder builder = RequestHelper.newGetShowPaySystemAuth(jwt);
        builder.addUuid(getDeviceUUID());
        String confirmTypeNotSupportedText = getContext().getString(R.string.ukazanniy_tip_podtverjdeniya_v_danniy_moment_ne_podderjivaetsya);
        String authNecessary = getContext().getString(R.string.v_system_otsutstvuet_infa_o_neobhodimosti_podtv_docum);
        GetShowPaySystemAuthHandler paySystemAuthHandler = new GetShowPaySystemAuthHandler(confirmTypeNotSupportedText, authNecessary);

        bundle.putAll(executor.execute(builder.build(), paySystemAuthHandler));
    }
}
