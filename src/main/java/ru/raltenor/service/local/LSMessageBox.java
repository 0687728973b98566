/*
 * Routes status replies from LocalService to one listener. Each reply carries a result code and a
 * bundle tagged with extra_tag_id. onReceiveMessage checks the tag and calls the listener method
 * for STATUS_FINISHED, STATUS_RUNNING or STATUS_ERROR. EXTRA_MESSAGE holds error text, which
 * cleanCache sets through setMessageToData.
 */
package ru.raltenor.service.local;

import android.os.Bundle;
import android.os.Handler;

import ru.raltenor.service.MessageBox;

/**
 * Обработчик окончания асинхронных действий при взаимодействии с локалным сервисом
 */
public class LSMessageBox extends MessageBox {

    /* keys for Bundle */
    public static final String EXTRA_MESSAGE = "extra_message";

    public LSMessageBoxListener listener;

    public int tagId;

    /**
     * new Handler() binds to the calling thread's Looper, so this must be constructed on a thread
     * that has one.
     */
    public LSMessageBox(LSMessageBoxListener listener, int tagId) {
        super(new Handler());
        this.listener = listener;
        this.tagId = tagId;
    }

    public static String getMessageFromData(Bundle data) {
        return data.getString(EXTRA_MESSAGE);
    }

    public static void setMessageToData(Bundle data, String value) {
        data.putString(EXTRA_MESSAGE, value);
    }

    @Override
    public void onReceiveMessage(int tagId, int resultCode, Bundle data) {
        // A box serves only the tag it was created with. A reply with any other tag throws instead
        // of reaching the listener.
        if (this.tagId != tagId) {
            throw new UnsupportedOperationException("No such handler with tagId=" + tagId);
        }
        // Result codes other than these three are ignored.
        switch (resultCode) {
            case STATUS_FINISHED:
                listener.onHandleRemoteStatusFinished(data);
                break;
            case STATUS_RUNNING:
                listener.onHandleRemoteStatusRunning(data);
                break;
            case STATUS_ERROR:
                listener.onHandleRemoteStatusError(data);
                break;
        }
    }

    public interface LSMessageBoxListener {
        void onHandleRemoteStatusFinished(Bundle data);
        void onHandleRemoteStatusRunning(Bundle data);
        void onHandleRemoteStatusError(Bundle data);
    }
}
