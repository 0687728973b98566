/*
 * Base for confirmation widgets. It keeps a CommitFlowListener for reporting to the host and a
 * MessageBox through which RemoteRequest results reach the abstract onReceiveMessageBox. The
 * MessageBox is created lazily, activated on attach, and deactivated and dropped on detach, so the
 * next getMessageBox after a detach builds a new one. Helpers cover visibility, the host
 * activity's progress bar, the soft input mode and ending an expired session.
 */
package ru.raltenor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.WindowManager;

import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.MessageBox;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.RefreshAnimation;

public abstract class CommitBaseWidget extends BaseWidget {

    /**
     * It defaults to the null object, so listener calls work before setCommitFlowListener is
     * called.
     */
    public CommitFlowListener commitFlowListener = CommitFlowListener.NULL;
    public MessageBox messageBox;

    public CommitBaseWidget(final Context context) {
        super(context);
    }

    public CommitBaseWidget(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public CommitBaseWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CommitFlowListener getCommitFlowListener() {
        // It still returns the null object, and the logged RuntimeException carries a stack that
        // shows which caller used the widget without a listener.
        if (commitFlowListener.isNull()) Logger.e(getClass().getSimpleName(), "commitFlowListener is null object",
                new RuntimeException("commitFlowListener is null object"));
        return commitFlowListener;
    }

    /**
     * With attrs, it returns the string of the first attribute named text (in any case), using
     * defaultResId when that value is not a resource reference. It returns an empty string when no
     * such attribute exists. Without attrs, it returns the defaultResId string.
     */
    public String getHint(final AttributeSet attrs, final int defaultResId) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrs.getAttributeName(i).equalsIgnoreCase("text")) {
                    final int attributeResourceId = attrs.getAttributeResourceValue(i, defaultResId);
                    return getContext().getString(attributeResourceId);
                }
            }
            return "";
        } else
            return getContext().getString(defaultResId);
    }

    public MessageBox getMessageBox() {
        if (messageBox == null)
            this.messageBox = new MessageBox(new Handler()) {
                @Override
                public void onReceiveMessage(final int tag, final int resultCode, final Bundle resultData) {
                    CommitBaseWidget.this.onReceiveMessageBox(tag, resultCode, resultData);
                }
            };
        return messageBox;
    }

    public void gone() {
        setVisibility(GONE);
    }

    public boolean hasErrorSessionExpired(final Bundle resultData) {
        // Only the presence of the key matters, not its value, and resultData must not be null.
        return resultData.containsKey("extra_session_expired");
    }

    public void invisible() {
        setVisibility(INVISIBLE);
    }

    public abstract void onReceiveMessageBox(final int tag, final int resultCode, final Bundle resultData);

    public void markSessionExpired() {
        // The callback runs off the UI thread, so finishing the Activity is posted to the UI
        // thread. The context that the callback receives is cast to Activity.
        RaltenorContract.Ticket.markSessionExpired(getContext(), new RaltenorContract.Ticket.Callback<Void>() {
            @Override
            public void callbackInBackground(Context context, Void value) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                });
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (messageBox != null)
            messageBox.activate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (messageBox != null) {
            messageBox.deactivate();
            messageBox = null;
        }
    }

    public void setCommitFlowListener(final CommitFlowListener flowCommitFlowListener) {
        this.commitFlowListener = flowCommitFlowListener;
    }

    public void setProgressIfAvailable(final boolean showProgress) {
        try {
            if (getContext() instanceof BaseFragmentActivity) {
                final BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
                if (showProgress)
                    activity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                else
                    activity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void setSoftInputAdjustResize() {
        // Принудительно устанавливаем SOFT_INPUT_ADJUST_RESIZE и скрываем клавиатуру
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    public void clearEditText() {
    }

    public void visible() {
        setVisibility(VISIBLE);
    }
}
