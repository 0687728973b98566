/*
 * Shows whether there were unauthorized transactions and, if there were, their date and sum taken
 * from an UnauthorizedValues object. A tap opens an editor activity or dialog with the current
 * values and this view's id. The editor's UnauthorizedTransactionsWidgetBehavior stores edited
 * values as JSON in RaltenorContract.AdditionData under the widget id and sends
 * BROADCAST_ACTION_SAVE. The receiver, registered while the view is attached, answers with
 * readValues, which takes and deletes that JSON, parses it and sets the values, and setting them
 * redraws the view. JSON from ParserUtils.newGson is used both for Bundle arguments and for
 * storage.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_unauthorizedtransactions)
public class UnauthorizedTransactionsWidget extends BaseWidget {

    /**
     * Null until values are set; fillValues and hasData both treat null as nothing to report.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT) public UnauthorizedValues unauthorizedValues;

    //BroadcastReceiver
    public BaseBroadcastReceiver receiver;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_hasUnauthorizedTransactions) public TextView hasTransactionsView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_unauthorizedTransactionsData) public TextView dataView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_sumOfTransactions) public TextView sumView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_info) public LinearLayout infoLayout;
    /**
     * Shown in place of infoLayout when there are no unauthorized transactions to display.
     */
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_null_info) public LinearLayout nullInfoLayout;

    public UnauthorizedTransactionsWidget(Context context) {
        super(context);
        init(null);
    }

    public UnauthorizedTransactionsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UnauthorizedTransactionsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void fillValues() {
        // Three cases give the R.string.net state: no object, an empty object, or lastOperIsAuth
        // set. For example, a non-empty object with lastOperIsAuth true still hides the date and
        // the sum.
        if (unauthorizedValues == null || unauthorizedValues.isEmpty() || unauthorizedValues.lastOperIsAuth){
            hasTransactionsView.setText(R.string.net);
            infoLayout.setVisibility(GONE);
            nullInfoLayout.setVisibility(VISIBLE);
        } else {
            infoLayout.setVisibility(VISIBLE);
            nullInfoLayout.setVisibility(GONE);
            hasTransactionsView.setText(R.string.da);
            // UnauthorizedValues formats both date and sum, using the context for resources.
            dataView.setText(unauthorizedValues.getDate(getContext()));
            sumView.setText(unauthorizedValues.getSum(getContext()));
        }
    }

    public UnauthorizedValues getUnauthorizedValues() {
        // Never returns null: on first use it creates and keeps a fresh UnauthorizedValues, so
        // fillValues afterwards sees a non-null object.
        if (unauthorizedValues == null){
            unauthorizedValues = new UnauthorizedValues();
        }
        return unauthorizedValues;
    }

    public final void registerReceiver() {

        // One receiver object is created and reused on every later attach.
        if (receiver == null) {
            receiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceiveHelper(Context context, Intent intent) {
                    // The broadcast has no payload; the data comes from AdditionData.
                    readValues();
                }
            };
        }
        IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        intentFilter.addAction(UnauthorizedTransactionsWidgetBehavior.BROADCAST_ACTION_SAVE);
        BaseBroadcastReceiver.registerReceiver(getContext(), receiver, intentFilter);
    }

    @Override
    public boolean hasData() {
        // Null values mean false; otherwise the answer comes from UnauthorizedValues.hasData.
        if (unauthorizedValues != null){
            return  unauthorizedValues.hasData();
        }
        return false;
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
                if (UnauthorizedTransactionsWidget.this.getDisplayMode() == 0){
                    // The field is passed as it stands and may be null. The dialog path needs the
                    // context to be a FragmentActivity.
                    UnauthorizedTransactionsWidgetActivity.start(getContext(), UnauthorizedTransactionsWidget.this.unauthorizedValues, UnauthorizedTransactionsWidget.this.getId());
                } else {
                    UnauthorizedTransactionsWidgetDialogFragment.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), UnauthorizedTransactionsWidget.this.unauthorizedValues, getId());
                }
            }
        });
        // The info block starts hidden until fillValues chooses between it and nullInfoLayout.
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                final Context context = (Context) params[0];
                // For view id 42 the key is "42", matching String.valueOf(widgetId) in SaveTask.
                final String key = String.valueOf(UnauthorizedTransactionsWidget.this.getId());
                final String data = RaltenorContract.AdditionData.getString(context, key);
                if (TextUtils.isEmpty(data)){
                    return;
                } else {
                    // The entry is deleted before parsing, so each saved JSON is applied at most
                    // once.
                    RaltenorContract.AdditionData.remove(context, key);
                    UnauthorizedValues values = ParserUtils.newGson().fromJson(data, UnauthorizedValues.class);
                    // Assigns the field and redraws through fillValuesInUiThread.
                    setUnauthorizedValues(values);
                }
            }
        }, getContext());
    }

    public void setUnauthorizedValues(UnauthorizedValues unauthorizedValues) {
        this.unauthorizedValues = unauthorizedValues;
        fillValuesInUiThread();
    }

    /**
     * Editor-side logic: it decodes the starting values and widget id from arguments and sends
     * edited values back to the widget through storage and a broadcast.
     */
    public static class UnauthorizedTransactionsWidgetBehavior {

        public static final String TAG = UnauthorizedTransactionsWidgetBehavior.class.getSimpleName();

        public static final String EXTRA_WIDGET_ID = "extra_widget_id";
        public static final String EXTRA_UNAUTHORIZED_VALUES = "extra_unauthorized_values";
        public static final String BROADCAST_ACTION_SAVE = TAG + "::action_save";


        public int widgetId;
        /**
         * Starts as a fresh object, so the field is non-null when the arguments lack the values
         * key.
         */
        public UnauthorizedValues unauthorizedValues = new UnauthorizedValues();

        public UnauthorizedTransactionsWidgetBehavior(Bundle args) {
            if (args != null){
                final Gson gson = ParserUtils.newGson();
                if (args.containsKey(EXTRA_UNAUTHORIZED_VALUES)) {
                    // Values travel through the Bundle as a JSON string and are decoded here with
                    // the same Gson setup that encoded them.
                    unauthorizedValues = gson.fromJson(args.getString(EXTRA_UNAUTHORIZED_VALUES), UnauthorizedValues.class);
                }
                if (args.containsKey(EXTRA_WIDGET_ID)){
                    widgetId = args.getInt(EXTRA_WIDGET_ID);
                }
            }
        }

        /**
         * Null values are left out and the id is always written. For widgetId 42 and null values,
         * the Bundle holds only extra_widget_id = 42.
         */
        public static Bundle buildArgs(UnauthorizedValues unauthorizedValues, int widgetId){
            final Bundle args = new Bundle();
            final Gson gson = ParserUtils.newGson();
            if (unauthorizedValues != null){
                args.putString(EXTRA_UNAUTHORIZED_VALUES, gson.toJson(unauthorizedValues));
            }
            args.putInt(EXTRA_WIDGET_ID, widgetId);
            return args;
        }

        public void save(final Context context, final UnauthorizedValues updatedUnauthorizedValues){
            this.unauthorizedValues = updatedUnauthorizedValues;
            // The id and the values reference are captured in SaveTask now, so a later
            // reassignment of this.unauthorizedValues does not change what this task writes.
            TaskExecutor.execute(new SaveTask(widgetId, updatedUnauthorizedValues), context);

        }

        /**
         * A static class, so it holds only the id and values and no reference to the behavior.
         */
        public static class SaveTask implements TaskExecutor.TaskRunnable{

            public final int widgetId;
            public final UnauthorizedValues values;

            public SaveTask(int widgetId, UnauthorizedValues values){
                this.widgetId = widgetId;
                this.values = values;
            }

            @Override
            public void run(Object... params) {
                final Context context = (Context) params[0];

                final Gson gson = ParserUtils.newGson();
                final String dataStr = gson.toJson(values);

                final String key = String.valueOf(widgetId);
                // Uses the same key format as the widget's readValues, which reads and then
                // deletes this entry.
                RaltenorContract.AdditionData.putString(context, key, dataStr);

                Intent intent = new Intent(BROADCAST_ACTION_SAVE);
                // Sent after the write so that the receiving widget finds the new JSON.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }


        }

    }


}
