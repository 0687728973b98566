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
import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Field showing the chosen tax period; tapping opens the period chooser as an activity on phones
 * or a dialog on tablets, which stores the choice under this widget's id.
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_periodchoose)
public class PeriodChooseWidget extends BaseWidget {

    /**
     * Result code the dialog sends once a period is stored.
     */
    public static final int RESULT_RECEIVER_SUBMIT = 10;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_periodNoSelect)
    public TextView noSelectView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_period)
    public TextView periodView;

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public TaxPeriodsItem period;

    public DialogFragment dialog;

    public PeriodChooseWidget(Context context) {
        super(context);
        init(null);
    }

    public PeriodChooseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public PeriodChooseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TaxPeriodsItem getPeriod() {
        return period;
    }

    public void setPeriod(TaxPeriodsItem period) {
        this.period = period;
        fillValuesInUiThread();
    }

    @Override
    public void postInit(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTablet()) {
                    PeriodChooseActivity.start(getContext(), getId());
                } else {
                    ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                        @Override
                        public void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == RESULT_RECEIVER_SUBMIT) {
                                if (dialog != null) {
                                    onDialogDismiss(dialog);
                                    dialog.dismiss();
                                }
                                readValues();
                            }
                            super.onReceiveResult(resultCode, resultData);
                        }
                    };
                    dialog = PeriodChooseDialogFragment.showDialog((BaseFragmentActivity) getContext(), getId(),
                            resultReceiver, RESULT_RECEIVER_SUBMIT);
                }
            }
        });
    }

    @Override
    public void fillValues() {
        boolean chosen = period != null && !TextUtils.isEmpty(period.code);
        periodView.setVisibility(chosen ? View.VISIBLE : View.GONE);
        periodView.setText(chosen ? period.code : "");
        noSelectView.setVisibility(chosen ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean hasData() {
        return period != null && period.hasData();
    }

    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... args) {
                Context context = (Context) args[0];
                String key = String.valueOf(getId());
                String data = RaltenorContract.AdditionData.getString(context, key);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                RaltenorContract.AdditionData.remove(context, key);
                setPeriod(ParserUtils.newGson().fromJson(data, TaxPeriodsItem.class));
            }
        }, getContext());
    }
}
