/*
 * Tracks cancellable message boxes, each of which fires a callback on any received message, and
 * lets a screen switch them all on or off together. createCancelMessageBox wraps the caller's
 * callback in a CancelHandler. That handler drops its box from the list before passing the cancel
 * on, so a box that has fired is no longer activated or deactivated.
 */
package ru.raltenor.ux.base;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.service.MessageBox;

public class CancelMessageBoxesController {

    public List<CancelMessageBox> messageBoxes = new ArrayList<>();

    public void activate() {
        for (int i = 0; i < messageBoxes.size(); i++) {
            CancelMessageBox mb = messageBoxes.get(i);
            mb.activate();
        }
    }

    public void deactivate() {
        for (int i = 0; i < messageBoxes.size(); i++) {
            CancelMessageBox mb = messageBoxes.get(i);
            mb.deactivate();
        }
    }

    public CancelMessageBox createCancelMessageBox(final CancelCallback cancelCallback) {

        CancelHandler cancelHandler = new CancelHandler(cancelCallback);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        CancelMessageBox mb = new CancelMessageBox(new Handler(), cancelHandler);

        // The link is made only after the box exists, because the box takes the handler in its
        // constructor.
        cancelHandler.setMessageBox(mb);

        messageBoxes.add(mb);
        return mb;
    }

    public interface CancelCallback {
        void onCancel();
    }

    public static class CancelMessageBox extends MessageBox {

        public final CancelCallback callback;

        public CancelMessageBox(Handler handler, CancelCallback callback) {
            super(handler);
            this.callback = callback;
        }

        @Override
        public final void onReceiveMessage(int what, int resultCode, Bundle data) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public class CancelHandler implements CancelCallback {

        public CancelMessageBox messageBox;
        public CancelCallback callback;

        public CancelHandler(CancelCallback callback) {
            this.callback = callback;
        }

        public void setMessageBox(CancelMessageBox messageBox) {
            this.messageBox = messageBox;
        }

        @Override
        public void onCancel() {
            messageBoxes.remove(messageBox);
            callback.onCancel();
        }
    }
}
