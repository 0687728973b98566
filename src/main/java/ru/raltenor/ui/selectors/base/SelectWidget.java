/*
 * Form field that shows a chosen model's name and, when clicked, lets the user pick from a
 * server-supplied list. Subclasses implement onClicked. Replies arrive through a MessageBox with
 * tag TAG_SELECT, and a finished reply's list is JSON-encoded into SelectParams and shown in
 * SelectorDialogFragment. The dialog stores the pick under this view's id and signals submit
 * through SelectWidgetResultReceiver. The receiver dismisses the dialog and calls readValues,
 * which loads, deletes and applies the stored value. A dismiss without a submit triggers the
 * activity's back press.
 */
package ru.raltenor.ui.selectors.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.MessageBox;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.RefreshAnimation;

public abstract class SelectWidget<T extends SelectableModel> extends BaseWidget {

    /**
     * MessageBox tag routed to handleMessage; messages with any other tag are ignored.
     */
    public static final int TAG_SELECT = 723;

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public T data;

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public T selectedData;

    /**
     * Kept so handleSubmit can close the dialog after a pick.
     */
    public DialogFragment dialog;
    /**
     * Read from the styleable in postInit; true disables clicks and hides the arrow instead of
     * applying the clickable background.
     */
    public boolean viewMode = false;

    public MessageBox messageBox;
    /**
     * Last list received from the server, returned by getAllDataList.
     */
    public List<T> responseModels;

    public SelectWidget(Context context) {
        super(context);
    }

    public SelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SelectWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void fillValues() {
        final TextView labelView = findViewById(R.id.tv_title);
        final TextView dataView = findViewById(R.id.tv_data);

        if (labelView != null) {
            labelView.setText(getTitle());
        }

        if (dataView != null) {
            // A model without a name shows as empty, matching hasData's test.
            if (data != null && data.getName() != null) {
                dataView.setText(data.getName());
            } else {
                dataView.setText(null);
            }
        }
    }

    public abstract String getTitle();

    public abstract Class<T> getModelClass();

    public abstract boolean showSelectedSubtitle();

    @Nullable
    public abstract String getSelectedSubtitleName();

    public final void readViewMode(AttributeSet attrs, TypedArray a) {
        // Index 0 of the SelectWidget styleable; the value stays false when the attribute is
        // absent.
        if (a.hasValue(0)) {
            viewMode = a.getBoolean(0, false);
        }
    }

    public final void hideArrow() {
        final ImageView arrow = findViewById(R.id.iv_arrow);

        if (arrow != null) {
            arrow.setVisibility(GONE);
        }
    }

    @Override
    public void postInit(AttributeSet attrs) {
        TypedArray a = null;

        // finally recycles even if reading fails; recycleArray accepts null for the case where
        // obtainStyledAttributes itself threw.
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.SelectWidget, 0, 0);
            readViewMode(attrs, a);
        } finally {
            recycleArray(a);
        }

        setEnabled(!viewMode);

        if (!viewMode) {
            setOnClickListener(new ClickListener());
            applyBackground();
        } else {
            hideArrow();
        }
    }

    public final void applyBackground() {
        if (isTablet()) {
            setBackgroundResource(R.drawable.tab_item_background);
        } else {
            setBackgroundResource(R.drawable.abc_item_background_holo_light);
        }
    }

    public abstract void onClicked();

    public class ClickListener implements OnClickListener {
        private ClickListener() {
        }

        @Override
        public void onClick(View v) {
            SelectWidget.this.onClicked();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reactivates an existing box on reattach; detach deactivates and drops it, so
        // getMessageBox builds a new one the next time it is needed.
        if (messageBox != null) {
            messageBox.activate();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (messageBox != null) {
            messageBox.deactivate();
            messageBox = null;
        }
    }

    public MessageBox getMessageBox() {
        if (messageBox == null) {
            // Handler is bound to the calling thread's looper, and callbacks forward to
            // onReceiveMessageBox.
            messageBox = new MessageBox(new Handler()) {
                @Override
                public void onReceiveMessage(int tag, int resultCode, Bundle data) {
                    SelectWidget.this.onReceiveMessageBox(tag, resultCode, data);
                }
            };
        }

        return messageBox;
    }

    public final void onReceiveMessageBox(int tag, int resultCode, Bundle data) {
        switch (tag) {
            case TAG_SELECT:
                handleMessage(resultCode, data);
                break;
        }
    }

    public boolean hasErrorSessionExpired(Bundle data) {
        // Only the key's presence signals expiry; its value is not read.
        return data.containsKey("extra_session_expired");
    }

    @Override
    public boolean hasData() {
        return data != null && data.getName() != null;
    }

    public void markSessionExpired() {
        // The callback casts its context to Activity and finishes it on the UI thread.
        RaltenorContract.Ticket.markSessionExpired(getContext(), (context, params) -> {
            Activity baseFragmentActivity = (Activity) context;

            baseFragmentActivity.runOnUiThread(baseFragmentActivity::finish);
        });
    }

    /**
     * RUNNING shows progress. FINISHED hides it, stops on session expiry, and otherwise caches the
     * list and opens the selector. ERROR hides progress and shows the EXTRA_TEXT message only when
     * hosted in a FragmentActivity. Any other code is ignored.
     */
    public final void handleMessage(int resultCode, Bundle data) {
        switch (resultCode) {
            // request is running
            case MessageBox.STATUS_RUNNING:
                setProgressIfAvailable(true);
                break;
            // request finished
            case MessageBox.STATUS_FINISHED:
                setProgressIfAvailable(false);

                if (hasErrorSessionExpired(data)) {
                    markSessionExpired();

                    return;
                }

                final SelectableResponse<T> response = (SelectableResponse<T>) data.getSerializable("extra_results");

                if (response == null) {
                    return;
                }

                responseModels = response.getListData();
                showSelector(response.getListData());
                break;
            // request failed
            case MessageBox.STATUS_ERROR:
                setProgressIfAvailable(false);
                Object message = data.get(Intent.EXTRA_TEXT);

                if (getContext() instanceof FragmentActivity) {
                    AlertDialogUtils.showError((FragmentActivity) getContext(), message);
                }
                break;
        }
    }

    /**
     * Список всех значений с сервера.
     */
    @SuppressWarnings("unused")
    public List<T> getAllDataList() {
        return responseModels;
    }

    public T getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public final void showSelector(List<T> models) {
        // Only BaseFragmentActivity hosts can show the selector; in any other context nothing
        // happens.
        if (getContext() instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
            final SelectParams selectParams = new SelectParams();
            final Gson gson = new Gson();

            selectParams.dataStr = gson.toJson(models);

            if (showSelectedSubtitle()) {
                selectParams.selectedData = gson.toJson(selectedData);
                selectParams.selectedText = getSelectedSubtitleName();
            }

            // This id is the storage key on both sides, so two widgets sharing an id would read
            // each other's pick.
            selectParams.widgetId = this.getId();
            selectParams.resultReceiver = new SelectWidgetResultReceiver();
            // SelectParams rebuilds the class from this name with Class.forName.
            selectParams.clazz = this.getModelClass().getCanonicalName();

            dialog = SelectorDialogFragment.showDialog(activity, selectParams);
        }
    }

    public void setData(T data) {
        this.data = data;

        // Refreshes through fillValuesInUiThread, so setData can be called from a background task
        // such as readValues.
        fillValuesInUiThread();
    }

    public void setDefaultSelectedData(T selectedData) {
        this.selectedData = selectedData;
    }

    @Override
    public void readValues() {
        // Runs on TaskExecutor. An empty value means there is no pending pick; otherwise the value
        // is removed before being applied, so each stored pick is consumed only once.
        TaskExecutor.execute(objects -> {
            final Context context = (Context) objects[0];
            final String key = String.valueOf(this.getId());
            final String stringValue = RaltenorContract.AdditionData.getString(context, key);

            if (TextUtils.isEmpty(stringValue)) {
                return;
            }

            RaltenorContract.AdditionData.remove(context, key);

            setData(ParserUtils.newGson().fromJson(stringValue, getModelClass()));
            fillValuesInUiThread();
        }, getContext());
    }

    public class SelectWidgetResultReceiver extends ResultReceiver {

        /**
         * Separates the dismiss that follows a submit, when handleSubmit closes the dialog, from a
         * dismiss caused by the user pressing back.
         */
        public boolean submitted = false;

        public SelectWidgetResultReceiver() {
            super(new Handler());
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (SelectFragment.isSubmit(resultCode)) {
                submitted = true;
                handleSubmit();
            }

            // Если событие закрытие и у нас не было флага submit - значит пользователь
            // нажал кнопку "Назад".
            if (SelectFragment.isDismiss(resultCode) && !submitted) {
                goBack();
            }

            super.onReceiveResult(resultCode, resultData);
        }

        public final void goBack() {
            ((Activity) getContext()).onBackPressed();
        }

        public final void handleSubmit() {
            // Calls onDialogDismiss before dismiss() and only when a dialog was shown.
            if (getDialog() != null) {
                onDialogDismiss(getDialog());
                getDialog().dismiss();
            }

            readValues();
        }
    }

    /**
     * Progress is shown only in a BaseFragmentActivity; any exception is logged and not rethrown.
     */
    public final void setProgressIfAvailable(boolean show) {
        try {
            if (getContext() instanceof BaseFragmentActivity) {
                BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getContext();

                if (show) {
                    fragmentActivity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                } else {
                    fragmentActivity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                }
            }
        } catch (Exception ignored) {
            Logger.e(ignored);
        }
    }

    public final void recycleArray(TypedArray a) {
        if (a == null) {
            return;
        }

        //noinspection ResourceType
        a.recycle();
    }

    private DialogFragment getDialog() {
        return dialog;
    }
}
