package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.service.RemoteService;

public class SNameExecutor extends RequestExecutor {
    public static final String EXTRA_ACC_CRED = "acc_cred";
    public static final String EXTRA_ACC_DEB = "acc_deb";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String TAG = "SNameExecutor";

    public SNameExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * Stores all three values even when they are null. They are never read, because execute always
     * throws.
     */
    public static void bindExtra(Intent intent, String account_credit, String account_debit, String amount) {
        intent.putExtra(EXTRA_ACC_CRED, account_credit);
        intent.putExtra(EXTRA_ACC_DEB, account_debit);
        intent.putExtra(EXTRA_AMOUNT, amount);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // Every call fails with an unchecked exception rather than HandlerException, so callers
        // catching only HandlerException will not handle it.
        throw new RuntimeException("Not implemented yet.");
    }
}
