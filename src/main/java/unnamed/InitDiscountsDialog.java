package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.local.LSMessageBox;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.utils.RaltenorProgressDialog;
import ru.raltenor.service.local.InitDiscountsResultCallback;

/**
 * Runs the discounts database initialisation of LocalService behind a non-cancelable progress
 * dialog and reports the outcome to the callback.
 */
public class InitDiscountsDialog implements LSMessageBox.LSMessageBoxListener {

    public static final int TAG_INIT_DISCOUNTS = 1;

    public final Activity activity;
    public final InitDiscountsResultCallback callback;
    public RaltenorProgressDialog progressDialog;

    public InitDiscountsDialog(Activity activity, InitDiscountsResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void initDiscountsWithDialog() {
        progressDialog = new RaltenorProgressDialog(
                new ContextThemeWrapper(activity, R.style.DefaultDialog), R.style.DefaultDialog);
        progressDialog.setMessage(activity.getString(R.string.inicializaciya));
        progressDialog.setCancelable(false);
        progressDialog.show();

        LocalService.startInitDiscounts(activity, TAG_INIT_DISCOUNTS,
                new LSMessageBox(this, TAG_INIT_DISCOUNTS));
    }

    public final void dismissDialog() {
        if (progressDialog == null) {
            return;
        }
        // The window may already be gone with a finished activity.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    @Override
    public void onHandleRemoteStatusRunning(Bundle data) {
    }

    @Override
    public void onHandleRemoteStatusFinished(Bundle data) {
        dismissDialog();
        if (callback != null && !activity.isFinishing()) {
            callback.onSuccess();
        }
    }

    @Override
    public void onHandleRemoteStatusError(Bundle data) {
        dismissDialog();
        if (callback != null && !activity.isFinishing()) {
            callback.onError(data != null ? LSMessageBox.getMessageFromData(data) : null);
        }
    }
}
