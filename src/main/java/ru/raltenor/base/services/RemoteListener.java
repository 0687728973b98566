/*
 * Carries background work events to a UI callback on the main thread. The post methods may be
 * called from any thread and queue a Message on a Handler bound to the main looper; handleMessage
 * then dispatches start, progress, result and error to the callback. The callback is held weakly,
 * so a discarded screen is not kept alive; if it is gone when a message arrives, a Closable
 * payload is closed instead. Nested Messages and arbitrary objects go to overridable hooks that
 * return false by default.
 */
package ru.raltenor.base.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.raltenor.base.mvp.Closable;

//что то вроде мосток между цикburнированием и mvp.
// тут отправка сообщений передаются в mvp^^^

public class RemoteListener<Progress, Result> implements Handler.Callback {
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_RESULT = 3;
    public static final int MSG_ERROR = 4;
    public static final int MSG_MESSAGE = 5;
    public static final int MSG_START = 1;
    public static final int MSG_OBJECT = 6;

    public WeakReference<UICallback<Progress, Result>> callbackRef;
    public Handler handler;

    public RemoteListener(UICallback<Progress, Result> callback) {
        // This object is the Handler's callback, so every posted message reaches handleMessage on
        // the main thread, whatever thread posted it.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.callbackRef = new WeakReference<UICallback<Progress, Result>>(callback);
    }

    public final Message obtainMessage(int what, Object object) {
        // Reuses a Message from the global pool rather than allocating a new one.
        final Message msg = Message.obtain();
        msg.obj = object;
        msg.what = what;
        return msg;
    }

    public UICallback<Progress, Result> getCallback() {
        // Null once the callback has been garbage collected.
        return callbackRef.get();
    }

    public final void sendMessage(int what, Object o) {
        handler.sendMessage(obtainMessage(what, o));
    }

    public final void closeQuietly(Object o) {
        // Payloads that are not Closable, including null, are dropped without any action.
        if (o instanceof Closable) ((Closable) o).close();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        UICallback<Progress, Result> listener;

        switch (msg.what) {
            case MSG_START:
                listener = callbackRef.get();
                if (listener != null) {
                    listener.onRemoteStart();
                } else
                    closeQuietly(msg.obj);
                return true;

            case MSG_PROGRESS:
                listener = callbackRef.get();
                if (listener != null) {
                    listener.onRemoteProgress((Progress) msg.obj);
                } else
                    closeQuietly(msg.obj);
                return true;

            case MSG_RESULT:
                listener = callbackRef.get();
                if (listener != null) {
                    listener.onRemoteResult((Result) msg.obj);
                } else
                    closeQuietly(msg.obj);
                return true;

            case MSG_ERROR:
                listener = callbackRef.get();
                if (listener != null) {
                    // The payload must be a ReasonException; postError guarantees this for
                    // messages sent through it.
                    listener.onRemoteError((ReasonException) msg.obj);
                } else
                    closeQuietly(msg.obj);
                return true;

            case MSG_MESSAGE:
                // The wrapped Message is passed on whether or not a callback is still alive.
                return onHandleMessage((Message) msg.obj);

            case MSG_OBJECT:
                return onHandleObject(msg.obj);

            default:
                // Returning false for unknown codes lets the Handler fall back to its own
                // handleMessage.
                return false;
        }
    }

    public void postError(ReasonException ex) {
        sendMessage(MSG_ERROR, ex);
    }

    public void postMessage(Message msg) {
        sendMessage(MSG_MESSAGE, msg);
    }

    public void postObject(Object o) {
        handler.sendMessage(obtainMessage(MSG_OBJECT, o));
    }

    public void postProgress(Progress progress) {
        sendMessage(MSG_PROGRESS, progress);
    }

    public void postResult(Result result) {
        sendMessage(MSG_RESULT, result);
    }

    public void postStart() {
        sendMessage(MSG_START, null);
    }

    public boolean onHandleMessage(Message msg) {
        // Subclasses return true when they consume the message.
        return false;
    }

    public boolean onHandleObject(Object o) {
        return false;
    }


}
