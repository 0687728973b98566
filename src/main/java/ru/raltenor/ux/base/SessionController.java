/*
 * Checks whether a stored login ticket is still a valid session, and runs the logout and
 * switch-user flows. A session check reads the ticket and reports the LoginResponse to a
 * CheckSessionHandler on the main thread. Logout first stops running remote requests through the
 * activity's cancel message box. When that cancel completes, it deletes the server auth, starts a
 * progress animation, and about a second later clears the ticket locally and leaves the screen.
 * onPause and onResume must bracket the activity's lifecycle, because they pause the shared
 * messageBox and the cancel boxes and hold the session-expiry broadcast receiver.
 */
package ru.raltenor.ux.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.ListDialogFragment;
import ru.raltenor.ux.DashboardActivity;
import ru.raltenor.ux.MenuActivity;

public class SessionController {
    /**
     * Runs once the pending requests have been cancelled. It sends a delete-auth request, and only
     * the first reply tagged TAG_ID starts the animation and schedules the logout action.
     */
    public class CancelCallbackHandleLogout implements CancelMessageBoxesController.CancelCallback {
        /**
         * Delay in milliseconds between posting the start animation and running the logout action.
         */
        public final static int TIMEOUT_ACTION = 1000;
        /**
         * Request id given to startDeleteAuth and matched against requestId in the reply.
         */
        public final static int TAG_ID = 0;

        public final BaseFragmentActivity activity;
        public final Runnable logoutAction;
        public final Handler handler;
        public final Runnable startAnimationAction;

        public CancelCallbackHandleLogout(Handler handler, BaseFragmentActivity activity, Runnable startAnimationAction, Runnable action) {
            this.handler = handler;
            this.activity = activity;
            this.logoutAction = action;
            this.startAnimationAction = startAnimationAction;
        }

        @Override
        public void onCancel() {
            // Stored in the outer messageBox field so that onPause and onResume can deactivate and
            // reactivate it while the delete-auth request is in flight.
            messageBox = new MessageBox(handler) {
                // Guards against a repeated reply for the same tag, so the animation and the
                // logout action are scheduled at most once for this box.
                public boolean handled = false;
                @Override
                public void onReceiveMessage(int requestId, int callbackMode, Bundle data) {
                    if (requestId == TAG_ID && !handled) {
                        handled = true;
                        // Both runnables go to the same handler, so the animation is queued first
                        // and logoutAction follows TIMEOUT_ACTION (1000 ms) later.
                        handler.post(startAnimationAction);
                        handler.postDelayed(logoutAction, TIMEOUT_ACTION);
                    }
                }
            };
            RemoteRequest.startDeleteAuth(activity, messageBox, TAG_ID);
        }
    }

    /**
     * Sorts a LoginResponse into one of four outcomes. Its field handler is the
     * CheckSessionHandler and hides the outer main-looper Handler of the same name.
     */
    public class SessionCheckCallback implements RaltenorContract.Ticket.Callback<LoginResponse> {
        public CheckSessionHandler handler;

        public SessionCheckCallback(CheckSessionHandler handler) {
            this.handler = handler;
        }

        @Override
        public void callbackInBackground(Context context, final LoginResponse loginResponse) {
            // SessionController.this.handler is named explicitly to reach the main-looper Handler,
            // so the CheckSessionHandler methods run on the main thread.
            SessionController.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The checks run in order. With no expiry error and no client info, there is
                    // no session. A timeout expiry comes next, then any other expiry error counts
                    // as a login from another device. For example, a response with clientInfo set
                    // and no expiry error falls through to sessionValid.
                    if (loginResponse.sessionExpiredError == null && loginResponse.clientInfo == null) {
                        handler.sessionNotExist();
                    } else if (loginResponse.isSessionExpiredByTimeout()) {
                        handler.sessionExpired();
                    } else if (loginResponse.hasSessionExpiredError()) {
                        handler.sessionExpiredByLoginAnotherDevice();
                    } else {
                        handler.sessionValid();
                    }
                }
            });
        }
    }

    /**
     * Used by checkSession(Context) and by the broadcast receiver. It is null after the
     * no-argument constructor, and the receiver checks for that.
     */
    public CheckSessionHandler sessionHandler = null;

    /**
     * Bound to the main looper, so results posted here reach the UI thread whichever thread
     * delivers them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first onResume with a BaseFragmentActivity, then reused so the same instance
     * is registered and unregistered.
     */
    public BaseBroadcastReceiver ticketReceiver;

    /**
     * Null until a logout's cancel step has run onCancel.
     */
    public MessageBox messageBox;

    public SessionController() {
        this(null);
    }

    public SessionController(CheckSessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * Uses the handler passed here rather than the sessionHandler field.
     */
    public void checkSession(Context context, CheckSessionHandler sessionHandler) {
        RaltenorContract.Ticket.getTicket(context, new SessionCheckCallback(sessionHandler));
    }

    public void checkSession(Context context) {
        checkSession(context, this.sessionHandler);
    }

    /**
     * Only removes the stored ticket; it makes no server call and does not navigate.
     */
    public void doLogoutSilently(Context context) {
        RaltenorContract.Ticket.deleteTicket(context, null);
    }

    /**
     * Chain: stop the running requests, then CancelCallbackHandleLogout.onCancel deletes the auth
     * on the server. Its reply starts the progress animation, and 1000 ms later exitRunnable
     * clears the ticket, opens DashboardActivity and finishes this activity.
     */
    public void logout(final BaseFragmentActivity activity) {
        Runnable startAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                activity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            }
        };
        Runnable exitRunnable = new Runnable() {
            @Override
            public void run() {
                activity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                doLogoutSilently(activity);
                DashboardActivity.start(activity, false);
                activity.finish();
            }
        };
        // A no-argument Handler binds to the calling thread's looper, so logout must be called
        // from a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        CancelCallbackHandleLogout callback = new CancelCallbackHandleLogout(handler, activity, startAnimationRunnable, exitRunnable);
        RemoteRequest.stopWithCallback(activity, activity.createCancelMessageBox(callback));
    }

    /**
     * Turns the position picked in the exit dialog into an action by reading the resource id at
     * that position in R.array.exit_dialog_items.
     */
    public class ExitItemListener implements ListDialogFragment.OnItemSelectListener {
        public final BaseFragmentActivity activity;
        public final SessionController sessionController;

        public ExitItemListener(BaseFragmentActivity activity) {
            this.sessionController = SessionController.this;
            this.activity = activity;
        }

        /**
         * First step of the switch-user path, posted when the delete-auth reply arrives.
         */
        public class ShowProgressRunnable implements Runnable {
            public final ExitItemListener exitItemListener;

            public ShowProgressRunnable(ExitItemListener exitItemListener) {
                this.exitItemListener = exitItemListener;
            }

            @Override
            public void run() {
                exitItemListener.activity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            }
        }

        /**
         * Last step of the switch-user path. It differs from logout's exit step only in opening
         * MenuActivity instead of DashboardActivity.
         */
        public class LogoutRunnable implements Runnable {
            public final ExitItemListener exitItemListener;

            public LogoutRunnable(ExitItemListener exitItemListener) {
                this.exitItemListener = exitItemListener;
            }

            @Override
            public void run() {
                exitItemListener.activity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                exitItemListener.sessionController.doLogoutSilently(exitItemListener.activity);
                MenuActivity.start(exitItemListener.activity, null, null);
                exitItemListener.activity.finish();
            }
        }

        @Override
        public void onItemSelect(int position) {
            TypedArray arrays = null;
            try {
                arrays = activity.getResources().obtainTypedArray(R.array.exit_dialog_items);
                // A position with no resource id yields -1, which matches no case, so nothing
                // happens.
                int id = arrays.getResourceId(position, -1);
                switch (id) {
                    case R.string.smenit_polzovatelya:
                        ShowProgressRunnable showProgressRunnable = new ShowProgressRunnable(this);
                        LogoutRunnable logoutRunnable = new LogoutRunnable(this);
                        Handler handler = new Handler();
                        // Builds the same cancel, delete-auth, animation and delayed-logout chain
                        // as logout, but with this listener's runnables.
                        CancelCallbackHandleLogout callback = sessionController.new CancelCallbackHandleLogout(handler, activity, showProgressRunnable, logoutRunnable);
                        CancelMessageBoxesController.CancelMessageBox cancelMessageBox = activity.createCancelMessageBox(callback);
                        RemoteRequest.stopWithCallback(activity, cancelMessageBox);
                        break;
                    case R.string.viyty:
                        sessionController.logout(activity);
                        break;
                }
            } finally {
                // The recycle sits in finally so the TypedArray is released even if an action
                // throws.
                if (arrays != null) {
                    arrays.recycle();
                }
            }
        }
    }

    /**
     * The phone list shows the strings of exit_dialog_items, and onItemSelect resolves the same
     * array's resource ids, so list positions line up with the switch cases.
     */
    public void onLogoutClick(BaseFragmentActivity activity) {
        final ExitItemListener exitItemListener = new ExitItemListener(activity);

        if (activity.isTablet()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setTitle(activity.getString(R.string.vi_uvereni_chto_hotite_viyti));
            builder.setSuccessListener(activity.getString(R.string.viyty), new AlertDialogFragment.OnSuccessListener() {
                @Override
                public void onSuccess() {
                    // Position 0 is the first entry of exit_dialog_items, so the tablet's confirm
                    // button does whatever that entry maps to.
                    exitItemListener.onItemSelect(0);
                }
            });
            builder.setShowCancelButton(true);
            builder.show(activity);
        } else {
            ListDialogFragment.showDialog(activity, exitItemListener,
                    activity.getString(R.string.vi_uvereni_chto_hotite_viyti),
                    activity.getResources().getStringArray(R.array.exit_dialog_items));
        }


    }

    /**
     * Must pair with onResume. Replies and broadcasts are muted while the activity is not in the
     * foreground.
     */
    public void onPause(Context context) {
        if (messageBox != null) {
            messageBox.deactivate();
        }
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).getCancelMessageBoxesController().deactivate();
            // Removes the receiver registered in onResume, so session broadcasts reach
            // sessionHandler only between resume and pause.
            BaseBroadcastReceiver.unregisterReceiver(context, ticketReceiver);
        }
    }

    public void onResume(Context context) {
        if (messageBox != null) {
            messageBox.activate();
        }
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).getCancelMessageBoxesController().activate();
            if (ticketReceiver == null) {
                ticketReceiver = new BaseBroadcastReceiver() {
                    @Override
                    public void onReceiveHelper(Context context, Intent intent) {
                        // Broadcasts are dropped when no handler is set; any action other than the
                        // two below is ignored.
                        if (sessionHandler != null) {
                            if (RaltenorContract.BROADCAST_ACTION_SESSION_EXPIRED.equals(intent.getAction())) {
                                sessionHandler.sessionExpired();
                            } else if (RaltenorContract.BROADCAST_ACTION_ANOTHER_SESSION.equals(intent.getAction())) {
                                sessionHandler.sessionExpiredByLoginAnotherDevice();
                            }
                        }
                    }
                };
            }
            // Extends the base filter with the two session broadcasts the receiver reacts to.
            IntentFilter filter = BaseBroadcastReceiver.createFilter();
            filter.addAction(RaltenorContract.BROADCAST_ACTION_SESSION_EXPIRED);
            filter.addAction(RaltenorContract.BROADCAST_ACTION_ANOTHER_SESSION);
            BaseBroadcastReceiver.registerReceiver(context, ticketReceiver, filter);
        }
    }
}
