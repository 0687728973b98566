/*
 * Routes service status messages to the fragment and hands out cancel message boxes.
 * MessageBoxImpl turns each received status code into one of the abstract running, finished or
 * error callbacks. Both helpers start deactivated: the message box is active from onStart to
 * onStop, and the cancel controller from onActivityCreated to onDestroyView. onDestroy releases
 * both helpers and nulls the fields, so they must not be used afterwards.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import ru.raltenor.service.MessageBox;
import ru.raltenor.discounts.utils.AlertDialogUtils;

import unnamed.RemoteCallback;

/**
 * Некоторая обработка сообщений на некоторые события, такие как различные стадии работы сервиса и обработка ошибок.
 */
public abstract class BaseFragmentMessageBox extends Fragment implements RemoteCallback {

    /**
     * Контроллер для сообщений об отмене
     * {@link #createCancelMessageBox(CancelMessageBoxesController.CancelCallback)
     * }
     */
    public CancelMessageBoxesController cancelMessageBoxes;
    public MessageBoxImpl messageBox;
    public boolean attached = false;

    public BaseFragmentMessageBox() {
        this.cancelMessageBoxes = new CancelMessageBoxesController();
        this.messageBox = new MessageBoxImpl(this);
        cancelMessageBoxes.deactivate();
        messageBox.deactivate();
    }

    /**
     * Создание контроллера для сообщений об отмене.
     *
     * @param cancelCallback
     */
    public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(
            CancelMessageBoxesController.CancelCallback cancelCallback) {
        return cancelMessageBoxes.createCancelMessageBox(cancelCallback);
    }

    public MessageBox getMessageBox() {
        return messageBox;
    }

    @Override
    public void handleRemoteError(Bundle bundle) {
        // A bundle carrying the extra_session_expired key shows no dialog, and any other error
        // shows its EXTRA_TEXT value. MessageBoxImpl calls this before onRemoteError, so
        // subclasses get their hook in both cases.
        boolean sessionExpired = bundle.containsKey("extra_session_expired");
        if (!sessionExpired) {
            AlertDialogUtils.showError(getActivity(),
                    bundle.get(Intent.EXTRA_TEXT));
        }
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelMessageBoxes.activate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDestroy() {
        // The back reference is broken first, so any message still delivered to the old
        // MessageBoxImpl fails its null check and never reaches a destroyed fragment.
        messageBox.remoteCallback = null;
        messageBox = null;
        cancelMessageBoxes.destroy();
        cancelMessageBoxes = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The controller is only deactivated here and is destroyed in onDestroy. A fragment whose
        // view is rebuilt therefore keeps the same controller, and onActivityCreated activates it
        // again.
        cancelMessageBoxes.deactivate();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        messageBox.activate();
    }

    @Override
    public void onStop() {
        messageBox.deactivate();
        super.onStop();
    }

    @Override
    public abstract void onRemoteError(int reqId, Bundle b);

    @Override
    public abstract void onRemoteFinished(int reqId, Bundle b);

    @Override
    public abstract void onRemoteRunning(int reqId, Bundle b);

    /**
     * The class is static, so it reaches the fragment only through remoteCallback, which onDestroy
     * clears.
     */
    public static class MessageBoxImpl extends MessageBox {

        public RemoteCallback remoteCallback;

        public MessageBoxImpl(RemoteCallback remoteCallback) {
            // new Handler() binds to the looper of the thread that runs the fragment constructor.
            super(new Handler());
            this.remoteCallback = remoteCallback;
        }

        @Override
        public void onReceiveMessage(int reqId, int rt, Bundle b) {
            // Messages are dropped unless the callback is set and its fragment is added. Any rt
            // value other than 1, 2 or 3 is ignored.
            if (remoteCallback != null && remoteCallback.isAdded()) {
                // rt: 1 - выполняется, 2 - завершено, 3 - ошибка
                switch (rt) {
                    case 1:
                        remoteCallback.onRemoteRunning(reqId, b);
                        break;
                    case 2:
                        remoteCallback.onRemoteFinished(reqId, b);
                        break;
                    case 3:
                        remoteCallback.handleRemoteError(b);
                        remoteCallback.onRemoteError(reqId, b);
                        break;
                }
            }
        }

    }

}
