/*
 * Holds the payment amount, purpose text and income code, and checks them. validate returns a
 * string resource id for the first problem found, or null when the values are valid. hasData
 * reports whether the user entered an amount or a purpose.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.ui.widget.HasDataInterface;

public class EditSumAndTargetValues implements OutsidePayRubValuesValidator, HasDataInterface {
  
  public static final long serialVersionUID = 1L;
  
  public Double amount;
  
  public String purpose;
  
  public IncomeCode incomeCode;
  
  /** недопустимый символ в значении назначения платежа */
  public static final String INVALID_CHARACTER = "\n";
  
  @Override
  public Integer validate() {
    
    // Amounts below 0.01 are rejected; for example, 0.005 gives ne_zadana_summa_perevoda.
    if (amount == null || amount < 0.01) {
      return R.string.ne_zadana_summa_perevoda;
    }
    
    if (purpose == null || purpose.trim().length() == 0) {
      return R.string.ne_zadano_naznachenie_plateza;
    }
    else if (purpose.contains(INVALID_CHARACTER)) {
      return R.string.nedopustimiy_simvol_v_naznachenie_plateza;
    }
    
    return null;
  }
  
  @Override
  public boolean hasData() {
    // This check needs an amount strictly above 0.01, while validate also accepts 0.01.
    if (amount != null && amount > 0.01) {
      return true;
    }
    if (purpose != null && !TextUtils.isEmpty(purpose)) {
      return true;
    }
    return false;
  }
  
}
