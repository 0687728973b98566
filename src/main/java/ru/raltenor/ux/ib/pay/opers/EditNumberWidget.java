/*
 * Shows a payment number and lets the user edit it, in EditNumberWidgetActivity on phones or in a
 * dialog fragment on tablets. Both paths receive the widget id and the current values. readValues
 * takes edited values as Gson JSON from AdditionData under that id, deletes the entry and refills
 * the view. On tablets the dialog reports through a ResultReceiver, and its submit code closes the
 * dialog and triggers readValues. validateValues shows or hides the error text according to
 * EditNumberValues.validate.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.BumBumAnimation;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_edittypeandnumber)
public class EditNumberWidget extends BaseWidget {
    public EditNumberWidget(Context context) {
        super(context);
        init(null);
    }

    public EditNumberWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public EditNumberWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_nomer_documenta)
    public TextView numberView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_error_nomer_tip_documenta)
    public TextView errorView;

    @Override
    public void postInit(AttributeSet attrs) {
        // In the layout editor no click handler is installed.
        if (isInEditMode())
            return;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isTablet())
                    EditNumberWidgetActivity.start(getContext(), getId(), getEditNumberValues());
                else {
                    // The no-argument Handler binds to the looper of the thread running the click,
                    // which is the UI thread, so onReceiveResult can touch views.
                    ResultReceiver result = new ResultReceiver(new Handler()) {

                        @Override
                        public void onReceiveResult(int resultCode, Bundle resultData) {
                            // The submit code marks a finished edit: the dialog is closed and the
                            // values are re-read from AdditionData. Other codes change nothing.
                            if (resultCode == EditNumberWidgetFragment.RESULT_RECEIVER_SUBMIT) {
                                if (dialog != null) {
                                    onDialogDismiss(dialog);
                                    dialog.dismiss();
                                }
                                readValues();
                            }
                            super.onReceiveResult(resultCode, resultData);
                        }
                    };
                    // Requires the widget's context to be a BaseFragmentActivity. The dialog is
                    // kept in a field so that the receiver can close it on submit.
                    dialog = EditNumberWidgetDialogFragment.showDialog((BaseFragmentActivity) getContext(), getId(), getEditNumberValues(), result);
                }
            }
        });
    }

    public DialogFragment dialog;

    @Override
    public void fillValues() {
        // The previous text decides the animation: it plays only when a number already shown
        // changes, not on the first fill, when the text is still empty.
        String prev = numberView.getText().toString();
        if (!TextUtils.isEmpty(prev)) {
            if (!prev.equals(getEditNumberValues().number))
                numberView.startAnimation(new BumBumAnimation());
        }
        // getEditNumberValues creates empty values on first use, so this never dereferences null.
        numberView.setText(getEditNumberValues().number);

    }

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public EditNumberValues values;

    /**
     * Lazily creates empty values, so callers always get an object; hasData reads the field
     * directly to avoid creating one.
     */
    public EditNumberValues getEditNumberValues() {
        if (values == null)
            values = new EditNumberValues();
        return values;
    }

    @Override
    public boolean hasData() {
        // A widget whose values were never set reports no data.
        if (values != null)
            return values.hasData();
        return false;
    }

    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... arg) {
                Context context = (Context) arg[0];
                String key = String.valueOf(getId());
                String json = RaltenorContract.AdditionData.getString(context, key);
                // No stored JSON means no new edit, so the current values are kept.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // Deleted before parsing, so a later readValues does not apply the same edit
                // twice.
                RaltenorContract.AdditionData.remove(context, key);
                EditNumberValues values = ParserUtils.newGson().fromJson(json, EditNumberValues.class);
                setEditNumberValues(values);
                fillValuesInUiThread();
            }
        }, getContext());
    }

    public void setEditNumberValues(EditNumberValues values) {
        this.values = values;
        fillValuesInUiThread();
    }

    public void clearError() {
        // Runs only when the context is an Activity; otherwise the error text is left as it is.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    errorView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setError(final String error) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    errorView.setText(error);
                    // An empty error hides the text, and a non-empty one shows it and scrolls it
                    // into view.
                    if (TextUtils.isEmpty(error)) {
                        errorView.setVisibility(View.GONE);
                    }
                    else {
                        errorView.setVisibility(View.VISIBLE);
                        BaseFragmentUtils.scrollAndAnimate(errorView);
                    }
                }
            });
        }
    }

    public boolean validateValues() {
        // Uses the field directly, so values must already be set; getEditNumberValues is not
        // called here.
        Integer result = values.validate();
        if (result != null) {
            setError(getContext().getString(result));
        }
        else {
            clearError();
        }
        // True only when validate found no error.
        return (result == null);
    }

}
