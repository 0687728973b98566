/*
 * Shows the KBK the user has picked and opens the picker when tapped. On phones it starts
 * KbkChooseActivity; on tablets it shows KbkChooseDialogFragment with a ResultReceiver. Both
 * receive this view's id. The picker stores the choice as JSON under that id. readValues loads it
 * through TaskExecutor, deletes it, and passes it to setKbk, which refreshes the text views.
 * fillValues shows the description, or the no-selection text when there is none.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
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
import ru.raltenor.io.resp.TaxKbkItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * KBK select widget
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_kbkchoose)
public class KbkChooseWidget extends BaseWidget {

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_kbk)
    private TextView kbkText;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_kbkNoSelect)
    private TextView noSelectText;

    /**
     * Marked for BaseWidget's annotation-based saving as an object.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    private TaxKbkItem selectedKbk;

    /**
     * Set only on the tablet path, and dismissed when the picker reports RESULT_RECEIVER_SUBMIT.
     */
    private DialogFragment dialog;

    @SuppressLint("NewApi")
    public KbkChooseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public KbkChooseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KbkChooseWidget(Context context) {
        super(context);
        init(null);
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // In the layout editor no click handler is installed, so preview rendering does not reach
        // the picker code.
        if (this.isInEditMode())
            return;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isTablet()) {
                    // The view id is the storage key, so each instance of this widget on a screen
                    // needs its own id.
                    KbkChooseActivity.start(getContext(), getId());
                } else {

                    // Handler() binds to the looper of the thread running onClick, so
                    // onReceiveResult runs there and can touch the dialog.
                    ResultReceiver receiver = new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == KbkChooseFragment.RESULT_RECEIVER_SUBMIT) {
                                if (dialog != null) {
                                    onDialogDismiss(dialog);
                                    dialog.dismiss();
                                }
                                // The fragment stored the value before sending this code, so
                                // readValues finds it.
                                readValues();
                            }
                            super.onReceiveResult(resultCode, resultData);
                        }
                    };
                    // The cast requires the widget's context to be a BaseFragmentActivity.
                    dialog = KbkChooseDialogFragment.showDialog((BaseFragmentActivity) getContext(), getId(), receiver);

                }
            }
        });
    }



    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                final Context activity = (Context) params[0];
                final String editTextId = String.valueOf(getId());
                final String serializedObject = RaltenorContract.AdditionData.getString(activity, editTextId);

                // A missing entry leaves the current selection unchanged.
                if (TextUtils.isEmpty(serializedObject))
                    return;
                // Deleting the entry stops a later readValues from applying the same choice again.
                RaltenorContract.AdditionData.remove(activity, editTextId);

                TaxKbkItem item = ParserUtils.newGson().fromJson(serializedObject, TaxKbkItem.class);
                KbkChooseWidget.this.setKbk(item);
                fillValuesInUiThread();

            }
        }, getContext());
    }

    /**
     * Set selected KBK
     *
     * @param item - KBK to set
     */
    public void setKbk(TaxKbkItem item) {
        this.selectedKbk = item;
        fillValuesInUiThread();
    }

    @Override
    public void fillValues() {

        // An item without a description counts as no selection, even if it has a code.
        if (this.selectedKbk != null && !TextUtils.isEmpty(selectedKbk.description)) {
            this.kbkText.setVisibility(VISIBLE);
            this.kbkText.setText(selectedKbk.description);
            if (this.noSelectText != null)
                this.noSelectText.setVisibility(GONE);
        } else {
            this.kbkText.setText("");
            // noSelectText is optional; without it kbkText stays visible with empty text.
            if (this.noSelectText != null) {
                this.kbkText.setVisibility(GONE);
                this.noSelectText.setVisibility(VISIBLE);
            } else {
                this.kbkText.setVisibility(VISIBLE);
            }
        }

    }


    /**
     * Tell current KBK
     *
     * @return current KBK
     */
    public TaxKbkItem getKbk() {
        return this.selectedKbk;
    }

    @Override
    public boolean hasData() {
        // With no selection this is false; otherwise TaxKbkItem decides.
        return this.selectedKbk != null ? this.selectedKbk.hasData() : false;
    }

}
