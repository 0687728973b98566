/*
 * A compound view that shows the payment amount, purpose and income code. A click opens an editor:
 * a dialog with a ResultReceiver on a tablet, or an activity on a phone. The editor leaves its
 * result as JSON in RaltenorContract.AdditionData under this view's id. readValues later takes
 * that entry, removes it, parses it and refills the views. Error text is posted to the view's
 * queue, so setError and clearError can be called from any thread, but only when the context is an
 * Activity.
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

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * виджет редактирования суммы и описания платежа
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_editsumandtarget)
public class EditSumAndTargetWidget extends BaseWidget {
  
  @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_summa_plateja)
  public TextView amountView;
  
  @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_naznachenie_plateja)
  public TextView purposeView;
  
  @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_error_summa_target_platej)
  public TextView errorView;
  
  @ViewAnnotationsUtils.ViewMember(resourceId = R.id.payment_code_title)
  public TextView paymentCodeView;
  
  /**
   * Passed on to the dialog or activity. While it is null, a click opens nothing.
   */
  public ArrayList<IncomeCode> incomeCodes;
  
  /**
   * текущие введенные в виджет данные
   */
  @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
  public EditSumAndTargetValues values;
  
  /**
   * Kept so the result receiver can dismiss the dialog once the editor reports a submit.
   */
  public DialogFragment dialog;
  
  /**
   * обнуляет значения ошибок
   */
  public void clearError() {
    // The change is posted rather than applied directly, so it always runs on the UI thread.
    if (!(getContext() instanceof Activity)) {
      return;
    }
    
    post(new Runnable() {
      @Override
      public void run() {
        if (errorView != null) {
          errorView.setText("");
          errorView.setVisibility(View.GONE);
        }
      }
    });
  }
  
  @Override
  public void fillValues() {
    // An amount that is null or not above 0.01 shows as blank. Otherwise the cleaned number is
    // followed by the currency name looked up for "RUR". A null incomeCode leaves paymentCodeView
    // unchanged.
    if (getEditSumAndTargetValues().amount == null || !(getEditSumAndTargetValues().amount > 0.01)) {
      amountView.setText("");
    }
    else {
      String amount = AmountUtils.cleanNumberDouble(getContext(), getEditSumAndTargetValues().amount);
      String curr = RaltenorContract.Curr.getCurrName(getContext(), "RUR");
      
      amountView.setText(amount + " " + curr);
    }
    
    purposeView.setText(getEditSumAndTargetValues().purpose);
    if (getEditSumAndTargetValues().incomeCode != null) {
      paymentCodeView.setText(getEditSumAndTargetValues().incomeCode.code);
    }
  }
  
  /**
   * возвращает через интерфейс текущее значения данных
   */
  public EditSumAndTargetValues getEditSumAndTargetValues() {
    // Created lazily, so callers always get a non-null object.
    if (this.values == null) {
      this.values = new EditSumAndTargetValues();
    }
    return this.values;
  }
  
  @Override
  public boolean hasData() {
    if (this.values != null) {
      return this.values.hasData();
    }
    return false;
  }
  
  @Override
  public void postInit(AttributeSet attrs) {
    if (isInEditMode()) {
      // ничего не делаем в режиме редактирования
      return;
    }
    
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The Handler is created on the UI thread, so onReceiveResult runs there. On a submit it
        // dismisses the dialog and rereads the stored values. values is non-null when
        // values.incomeCode is read, because getEditSumAndTargetValues() is evaluated earlier in
        // the same argument list and creates it.
        if (isTablet() || incomeCodes == null) {
          ResultReceiver result = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
              if (resultCode == EditSumAndTargetWidgetFragment.RESULT_RECEIVER_SUBMIT) {
                if (dialog != null) {
                  onDialogDismiss(dialog);
                  dialog.dismiss();
                }
                
                readValues();
              }
              super.onReceiveResult(resultCode, resultData);
            }
          };
          
          if (incomeCodes != null) {
            dialog = EditSumAndTargetWidgetDialogFragment.showDialog((BaseFragmentActivity) getContext(), getId(), getEditSumAndTargetValues(), result, incomeCodes, values.incomeCode);
          }
        }
        else {
          // This path passes no receiver; the activity gets the widget id so it can store its
          // result under the same key.
          EditSumAndTargetWidgetActivity.start(getContext(), getId(), getEditSumAndTargetValues(), incomeCodes, values.incomeCode);
        }
      }
    });
  }
  
  @Override
  public void readValues() {
    // Runs in the background. A missing entry leaves the values unchanged. The entry is removed
    // before parsing, so each stored result is applied only once.
    TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
      @Override
      public void run(Object... params) {
        Context context = (Context) params[0];
        
        String idString = String.valueOf(getId());
        String valueString = RaltenorContract.AdditionData.getString(context, idString);
        if (TextUtils.isEmpty(valueString)) {
          return;
        }
        
        RaltenorContract.AdditionData.remove(context, idString);
        
        EditSumAndTargetValues values = ParserUtils.newGson().fromJson(valueString, EditSumAndTargetValues.class);
        setEditSumAndTargetValues(values);
        fillValuesInUiThread();
      }
    }, getContext());
  }
  
  /**
   * заполняет данные через интерфейс
   */
  public void setEditSumAndTargetValues(EditSumAndTargetValues values) {
    this.values = values;
    fillValuesInUiThread();
  }
  
  /**
   * устанавливает ошибку
   */
  public void setError(final String amountError) {
    // An empty message hides errorView. Any other message shows it and scrolls it into view.
    if (!(getContext() instanceof Activity)) {
      return;
    }
    
    post(new Runnable() {
      @Override
      public void run() {
        errorView.setText(amountError);
        if (TextUtils.isEmpty(amountError)) {
          errorView.setVisibility(View.GONE);
        }
        else {
          errorView.setVisibility(View.VISIBLE);
          BaseFragmentUtils.scrollAndAnimate(errorView);
        }
      }
    });
  }
  
  /**
   * передает коды доходов, которые передаются в виджет
   */
  public void setIncomeCodes(ArrayList<IncomeCode> incomeCodes) {
    this.incomeCodes = incomeCodes;
  }
  
  /**
   * проверка корректности заполнения
   */
  public boolean validateValues() {
    // Reads this.values directly, so values must already exist, for example through
    // getEditSumAndTargetValues or readValues.
    Integer errorResId = this.values.validate();
    if (errorResId == null) {
      clearError();
      return true;
    }
    
    setError(getContext().getString(errorResId));
    return false;
  }
  
  /**
   * Each constructor passes its attributes to init, and the one-argument form passes null.
   */
  public EditSumAndTargetWidget(Context context) {
    super(context);
    init(null);
  }
  
  public EditSumAndTargetWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }
  
  @SuppressLint("NewApi")
  public EditSumAndTargetWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }
}
