/*
 * Delivers LocalService results to a listener, choosing the callback by result code, and accepts
 * only results for its own tagId. The static helpers read and write a message in a result Bundle
 * under EXTRA_MESSAGE. LSDiscountsHelper and LocalService use them to attach error text.
 */
package ru.raltenor.discounts.service.local;

import android.os.Bundle;
import android.os.Handler;

import ru.raltenor.service.MessageBox;

public class LSMessageBox extends MessageBox {

    /**
     * The string is the same as LSBroadcastReceiver.EXTRA_MESSAGE, but the two are used in
     * different Bundles.
     */
    public static final String EXTRA_MESSAGE = "extra_message";

    public static interface LSMessageBoxListener {
        void onHandleRemoteStatusRunning(Bundle data);

        void onHandleRemoteStatusFinished(Bundle data);

        void onHandleRemoteStatusError(Bundle data);
    }

    public LSMessageBoxListener listener;

    public int tagId;

    public LSMessageBox(LSMessageBoxListener listener, int tagId) {
        // new Handler() takes the Looper of the thread that builds this object, so that thread
        // must have one.
        super(new Handler());
        this.listener = listener;
        this.tagId = tagId;
    }

    public static String getMessageFromData(Bundle data) {
        return data.getString(LSMessageBox.EXTRA_MESSAGE);
    }

    public static void setMessageToData(Bundle data, String msg) {
        data.putString(LSMessageBox.EXTRA_MESSAGE, msg);
    }

    @Override
    public void onReceiveMessage(int tagId, int resultCode, Bundle bundle) {
        // LocalService puts the intent's tag id into every result, so a mismatch means the result
        // was meant for another box.
        if (this.tagId != tagId) {
            throw new UnsupportedOperationException("No such handler with tagId=" + tagId);
        }

        // Code 1 is the running signal LocalService.sendOk sends before the work starts. Codes 2
        // and 3 come from ResultPair, and any other code is ignored.
        switch (resultCode) {
            case 2:
                listener.onHandleRemoteStatusFinished(bundle);
                break;
            case 3:
                listener.onHandleRemoteStatusError(bundle);
                break;
            case 1:
                listener.onHandleRemoteStatusRunning(bundle);
                break;
        }

    }
}
