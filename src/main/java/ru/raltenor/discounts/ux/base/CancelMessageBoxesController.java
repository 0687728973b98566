/*
 * Creates message boxes that turn any received message into a single cancel callback, and keeps
 * them so their activation follows the owner's lifecycle. Each box wraps the caller's callback in
 * a CancelHandler. On cancel, the handler removes the box from the list, calls the caller, then
 * breaks the box-handler references so later messages are ignored. destroy releases every box and
 * drops the list.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.service.MessageBox;

public class CancelMessageBoxesController {
    public interface CancelCallback {
        void onCancel();
    }
    public static class CancelMessageBox extends MessageBox {
        public CancelCallback callback;
        public CancelMessageBox(Handler handler, final CancelCallback callback) {
            super(handler);
            this.callback = callback;
        }

        @Override
        public final void onReceiveMessage(int what, int arg1, Bundle bundle) {
            if (callback != null) {
                callback.onCancel();
            }
        }

        public void releaseCallback() {
            if (callback != null && (callback instanceof CancelHandler)) {
                ((CancelHandler) callback).clearReferences();
            }
            callback = null;
        }
    }
    /**
     * Inner rather than static so onCancel can remove its box from the controller's boxes list.
     */
    public class CancelHandler implements CancelCallback {
        public CancelCallback callback;
        public CancelMessageBox messageBox;

        public void clearReferences() {
            callback = null;
            messageBox = null;
        }
        public CancelHandler(final CancelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            boxes.remove(messageBox);
            callback.onCancel();
            // Runs after the caller's callback. It nulls the box's callback, so a second message
            // does nothing.
            messageBox.releaseCallback();
            clearReferences();
        }

        public void setMessageBox(CancelMessageBox messageBox) {
            this.messageBox = messageBox;
        }
    }

    public List<CancelMessageBox> boxes = new ArrayList<>();

    public void activate () {
        for (int index = 0; index < boxes.size(); index++) {
            boxes.get(index).activate();
        }
    }

    public CancelMessageBox createCancelMessageBox(final CancelCallback callback) {
        CancelHandler realCallback = new CancelHandler(callback);
        // The no-argument Handler binds to the calling thread's Looper, so boxes must be created
        // on a thread that has one.
        CancelMessageBox messageBox = new CancelMessageBox(new Handler(), realCallback);
        realCallback.setMessageBox(messageBox);
        boxes.add(messageBox);
        return messageBox;
    }

    public void deactivate () {
        for (int index = 0; index < boxes.size(); index++) {
            boxes.get(index).deactivate();
        }
    }

    public void destroy() {
        for (int index = 0; index < boxes.size(); index++) {
            CancelMessageBox box = boxes.get(index);
            box.releaseCallback();
        }
        boxes.clear();
        boxes = null;
    }
}
