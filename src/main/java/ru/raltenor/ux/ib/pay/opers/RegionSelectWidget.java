/*
 * Shows the chosen region's name and, on tap, opens the region picker dialog with the current
 * value and this view's id. A ResultReceiver created for each dialog handles the picker's codes.
 * On SUBMIT it dismisses the dialog, and readValues loads the JSON the picker stored under
 * String.valueOf(getId()), removes it, applies it and notifies the listener. On DISMISS with no
 * earlier SUBMIT, it can press back on the host activity. The view id therefore acts as the
 * storage key shared with the picker.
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
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Поле выбора региона
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_regionselect)
public class RegionSelectWidget extends BaseWidget {
    /**
     * Слушатель выбора региона
     */
    public interface OnRegionSelectListener {
        /**
         * Выбран регион 
         */
        void select(RegionValue value);
    }
    
    /**
     * Имя региона
     */
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_regionNameSpinner)
    public TextView nameView;
    
    /**
     * Регион
     * Если состояние было восстановлено, то оно приехало отсюда
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public RegionValue regionValue;
    /**
     * Слушатель выбора региона
     */
    public OnRegionSelectListener listener;
    
    /**
     * Set by showDialog, so the receiver can dismiss this exact dialog after SUBMIT.
     */
    public DialogFragment dialog;

    @SuppressLint("NewApi")
    public RegionSelectWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public RegionSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RegionSelectWidget(Context context) {
        super(context);
        init(null);
    }

    /**
     * Установить слушатель выбора 
     */
    public void setOnRegionSelectListener(OnRegionSelectListener listener) {
        this.listener = listener;
    }
    
    /**
     * Слушатель выбора для внешних обработчиков
     */
    public OnRegionSelectListener getOnRegionSelectListener() {
        return listener;
    }
    
    /**
     * Установить значение региона
     */
    public void setRegionValue(RegionValue value) {
        this.regionValue = value;
        fillValuesInUiThread();
    }
    
    /**
     * Получить значение региона
     */
    public RegionValue getRegionValue() {
        // Lazily creates an empty value (id -1, name "", region -1), so createDialog never passes
        // null; hasData is false for it, and the picker's position search finds no row for region
        // -1.
        if (regionValue == null) {
            regionValue = new RegionValue();
        }
        return regionValue;
    }

    
    @Override
    public void postInit(AttributeSet attrs) {
        // In the layout editor no click handler is installed.
        if (isInEditMode()) {
            return;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false means a cancel during a tap-opened picker leaves the host activity
                // open.
                showDialogFrom(RegionSelectWidget.this, false);
            }
        });
    }

    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            
            @Override
            public void run(Object... args) {
                final Context context = (Context) args[0];
                // Matches params.widgetId set in createDialog, which the picker uses as the key in
                // sendResult.
                final String key = String.valueOf(RegionSelectWidget.this.getId());
                final String regionJson = RaltenorContract.AdditionData.getString(context, key);
                // Nothing stored under the key means no new selection, and the current value stays
                // as it is.
                if (TextUtils.isEmpty(regionJson)) {
                    return;
                }
                // удалить значение
                RaltenorContract.AdditionData.remove(context, key);

                RegionValue region = ParserUtils.newGson().fromJson(regionJson, RegionValue.class);
                setRegionValue(region);
                fillValuesOnUi(RegionSelectWidget.this);
                
                // сообщим что регион выбран
                if (getListenerOf(RegionSelectWidget.this) != null) {
                    // The listener is optional and is notified only after the new value is
                    // applied.
                    getListenerOf(RegionSelectWidget.this).select(region);
                }
            
            }
        }, getContext());
    }

    static void fillValuesOnUi(RegionSelectWidget regionSelectWidget) {
        regionSelectWidget.fillValuesInUiThread();
    }

    static OnRegionSelectListener getListenerOf(RegionSelectWidget regionSelectWidget) {
        return regionSelectWidget.listener;
    }

    /**
     * Создание диалога
     * @param resultReceiver
     */
    public final DialogFragment createDialog(ResultReceiver resultReceiver) {
        RegionSelectParams params = new RegionSelectParams();
        params.resultReceiver = resultReceiver;
        params.isCancelable = true;
        params.regionValue = getRegionValue();
        params.widgetId = getId();
        // getContext() must be a BaseFragmentActivity; any other context makes this cast throw.
        return RegionSelectDialogFragment.showDialog((BaseFragmentActivity) getContext(), params);
    }
    
    /**
     * Создание и показ диалога
     * @param closeHostOnDismiss
     */
    public final void showDialog(boolean closeHostOnDismiss) {
        // Each opening gets a new receiver, so its submitted flag starts false for every dialog.
        dialog = createDialog(new RegionSelectWidgetResultReceiver(closeHostOnDismiss));
    }

    /**
     * Сделать чтоб если при выборе региона была нажата кнопка 'назад', то закрывалось
     * то на чем всё это появилось
     */
    public void openRegionSelectorCanceledWithActivity() {
        showDialog(true);
    }
    
    /**
     * Приёмщик результата от диалога выбора региона
     */
    public class RegionSelectWidgetResultReceiver extends ResultReceiver {
        /**
         * Закрыть ли активность на которой всё это появилось
         */
        public final boolean closeHostOnDismiss;
        
        /**
         * Был ли выбран регион до закрытия с результатом DISMISS
         */
        public boolean submitted = false;
        
        /**
         * Создать объект с указанием нужно ли закрывать активность 
         * на которой показан диалог
         * 
         * @param closeHostOnDismiss
         */
        public RegionSelectWidgetResultReceiver(boolean closeHostOnDismiss) {
            // A Handler built with no arguments is tied to the calling thread's Looper, so
            // onReceiveResult is delivered on that thread.
            super(new Handler());
            this.closeHostOnDismiss = closeHostOnDismiss;
        }

        /**
         * Событие на выборе региона: закрыть диалог и прочитать значение
         */
        public final void onSubmitResult() {
            // The dialog is dismissed first; readValues then picks up the value the picker stored
            // before it sent SUBMIT.
            if (getDialogOf(RegionSelectWidget.this) != null) {
                 onDialogDismiss(getDialogOf(RegionSelectWidget.this));
                 // закрыть диалог выбора региона
                 getDialogOf(RegionSelectWidget.this).dismiss();
            }

            // прочитать выбранное значение
            readValues();
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {

            if (RegionSelectFragment.isSubmit(resultCode)) {
                // Marking the submit first means a later DISMISS from the same dialog does not
                // close the host. Example: SUBMIT then DISMISS leaves the activity open, while
                // DISMISS alone with closeHostOnDismiss true presses back.
                this.submitted = true;

                onSubmitResult();
            }

            if (RegionSelectFragment.isDismiss(resultCode)) {
                // здесь значит выбор региона был отменен
                if (!submitted) {
                    finishHostActivity();
                }
            }

            super.onReceiveResult(resultCode, resultData);
        }

        /**
         * Завершить активность на которой вызвали диалог выбора региона,
         * потому как не удалость выбрать регион 
         */
        public final void finishHostActivity() {
            if (closeHostOnDismiss) {
                // тоже назад
                ((Activity) getContext()).onBackPressed();
            }
        }
    }

    static DialogFragment getDialogOf(RegionSelectWidget regionSelectWidget) {
        return regionSelectWidget.dialog;
    }

    @Override
    public boolean hasData() {
        // With no value it reports false; otherwise RegionValue.hasData decides.
        if (regionValue != null) {
            return regionValue.hasData();
        }
        return false;
    }

    @Override
    public void fillValues() {
        // A null value or a null name leaves the previous text in place.
        if (regionValue != null && regionValue.name != null) {
            nameView.setText(regionValue.name);
        }
    }


    static void showDialogFrom(RegionSelectWidget regionSelectWidget, boolean closeHostOnDismiss) {
        regionSelectWidget.showDialog(closeHostOnDismiss);
    }
}
