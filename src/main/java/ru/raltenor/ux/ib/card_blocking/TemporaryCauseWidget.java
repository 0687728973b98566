/*
 * Shows a free-text cause and hands editing to a separate screen. A tap opens
 * TemporaryCauseWidgetActivity or a dialog, passing the current cause and this view's id. The
 * editor's TemporaryCauseWidgetBehavior writes the new text into RaltenorContract.AdditionData,
 * keyed by that id as a string, and sends BROADCAST_ACTION_SAVE. The widget's receiver, registered
 * while the view is attached, calls readValues, which takes the stored text, deletes the entry and
 * redraws. The view id is the only link between editor and widget, so two widgets with the same id
 * would consume each other's entries.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_temporarycause)
public class TemporaryCauseWidget extends BaseWidget {

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_temporaryCause) public TextView causeView;

    /**
     * Holds the last cause applied; a null or empty value hides causeView.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.STRING) public String cause;

    //BroadcastReceiver
    public BaseBroadcastReceiver receiver;


    public TemporaryCauseWidget(Context context) {
        super(context);
        init(null);
    }

    public TemporaryCauseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TemporaryCauseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void fillValues() {
        // isEmpty covers both null and "", so causeView stays GONE until a non-empty cause
        // arrives.
        if (TextUtils.isEmpty(cause)){
            causeView.setVisibility(GONE);
        } else {
            causeView.setVisibility(VISIBLE);
            causeView.setText(cause);
        }
    }

    public String getCause() {
        // Reads the TextView rather than the cause field, so it returns the last text fillValues
        // put on screen.
        return causeView.getText().toString();
    }

    @Override
    public boolean hasData() {
        // True only for a non-empty cause.
        return cause != null && !TextUtils.isEmpty(cause);
    }

    public final void registerReceiver() {

        // One receiver object is created and reused on every later attach.
        if (receiver == null) {
            receiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceiveHelper(Context context, Intent intent) {
                    // The broadcast carries no payload; the new text is fetched from AdditionData
                    // inside readValues.
                    readValues();
                }
            };
        }
        IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        // The action that TemporaryCauseWidgetBehavior.save broadcasts after storing a cause.
        intentFilter.addAction(TemporaryCauseWidgetBehavior.BROADCAST_ACTION_SAVE);
        BaseBroadcastReceiver.registerReceiver(getContext(), receiver, intentFilter);
    }

    public final void unregisterReceiver() {
        if (receiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getContext(), receiver);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    @Override
    public void postInit(AttributeSet attrs) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // display mode 0 opens a separate activity, other modes a dialog
                if (TemporaryCauseWidget.this.getDisplayMode() == 0){
                    // Both paths pass the current cause, to prefill the editor, and the view id,
                    // which the editor uses as the storage key. The dialog path needs the context
                    // to be a FragmentActivity.
                    TemporaryCauseWidgetActivity.start(getContext(), TemporaryCauseWidget.this.readCause(), TemporaryCauseWidget.this.getId());
                } else {
                    TemporaryCauseWidgetDialogFragment.showDialog(((FragmentActivity)getContext()).getSupportFragmentManager(), TemporaryCauseWidget.this.readCause(), TemporaryCauseWidget.this.getId());
                }
            }
        });
    }

    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                // Treats params[0] as the Context handed to TaskExecutor.execute along with the
                // task.
                final Context context = (Context) params[0];
                // For a view id of 42 the key is "42", the same string the behavior builds from
                // its widgetId.
                final String key = String.valueOf(TemporaryCauseWidget.this.getId());
                final String cause = RaltenorContract.AdditionData.getString(context, key);
                // An absent or empty entry means nothing new was saved, so the current cause is
                // kept.
                if (TextUtils.isEmpty(cause)){
                    return;
                } else {
                    // Deleting the entry before applying it means each saved text is applied once;
                    // a later broadcast without a new save finds nothing.
                    RaltenorContract.AdditionData.remove(context, key);
                    TemporaryCauseWidget.this.assignCause(cause);
                    refreshValues();
                }
            }
        }, getContext());
    }

    public void setCause(String cause) {
        // Redraws directly, without going through the store.
        this.cause = cause;
        fillValuesInUiThread();
    }

    /**
     * Editor-side logic shared by the activity fragment and the dialog: it reads the starting
     * cause and widget id from arguments and sends edited text back to the widget.
     */
    public static class TemporaryCauseWidgetBehavior {

        public static final String TAG = TemporaryCauseWidgetBehavior.class.getSimpleName();
        public static final String EXTRA_CAUSE = "extra_cause";
        public static final String EXTRA_WIDGET_ID = "extra_widget_id";

        /**
         * Built from the simple class name, giving "TemporaryCauseWidgetBehavior::action_save".
         */
        public static final String BROADCAST_ACTION_SAVE = TAG + "::action_save";

        public String cause;
        public int widgetId;

        /**
         * With null arguments or missing keys, widgetId stays 0 and cause stays null.
         */
        public TemporaryCauseWidgetBehavior(Bundle args) {
            if (args != null){
                if (args.containsKey(EXTRA_WIDGET_ID)) {
                    widgetId = args.getInt(EXTRA_WIDGET_ID);
                }
                if (args.containsKey(EXTRA_CAUSE)) {
                    cause = args.getString(EXTRA_CAUSE);
                }
            }
        }

        /**
         * A null cause is left out of the Bundle, so the constructor reads it back as null. The
         * widget id is always written.
         */
        public static Bundle buildArgs(String cause, int widgetId){
            final Bundle args = new Bundle();
            if (cause != null){
                args.putString(EXTRA_CAUSE, cause);
            }
            args.putInt(EXTRA_WIDGET_ID, widgetId);
            return args;
        }

        /**
         * this.cause is set at once, and the task reads this.cause when it runs rather than
         * capturing the argument. If two saves happen close together, whichever value is current
         * at run time is stored.
         */
        public void save(final Context context, final String cause){
            this.cause = cause;
            TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
                @Override
                public void run(Object... params) {
                    final Context context = (Context) params[0];
                    final String key = String.valueOf(widgetId);
                    // Stored under the widget id so that widget's readValues finds it. The
                    // broadcast is sent only after the write, so the widget reads the new value.
                    RaltenorContract.AdditionData.putString(context, key, TemporaryCauseWidgetBehavior.this.cause);

                    Intent intent = new Intent(BROADCAST_ACTION_SAVE);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }, context);
        }
    }

    private String readCause(){
        return this.cause;
    }

    private void assignCause(String cause){
        this.cause = cause;
    }

    private void refreshValues(){
        fillValuesInUiThread();
    }
}
