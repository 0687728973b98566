/*
 * Holds the tax details of a payment: kbk, oktmo, basis, period, document number and date, type,
 * payStatus, uip and queue. validate asks for the remaining details only when payStatus is set.
 * hasData reports whether any field is filled in. saveDataState writes the fields to a Bundle.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxBasisItem;
import ru.raltenor.io.resp.TaxKbkItem;
import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.io.resp.TaxTypesItem;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;

public class EditStatusPayRubValues implements OutsidePayRubValuesValidator, HasDataInterface, DataStateInterface {
  
  public static final long serialVersionUID = 1L;
  
  /**
   * The item fields start as empty objects rather than null, so saveDataState includes their
   * nested bundles unless they are set to null.
   */
  public TaxKbkItem kbk = new TaxKbkItem();
  
  public String oktmo;
  
  public TaxBasisItem basis = new TaxBasisItem();
  
  public TaxPeriodsItem period = new TaxPeriodsItem();
  
  public String number;
  
  public String docDate;
  
  public TaxTypesItem type = new TaxTypesItem();
  
  public String payStatus;
  
  public String uip;
  
  /**
   * Defaults to 5. validate, hasData and saveDataState do not read this field.
   */
  public Long queue = 5L;
  
  /**
   * Checks oktmo, basis, period, number, docDate and type in that order and returns the string
   * resource id for the first one that is missing. It returns null when payStatus is empty or all
   * of them are present; kbk and uip are never checked. For example, with payStatus set and an
   * empty basis.code, the result is ukajite_osnovanie.
   */
  @Override
  public Integer validate() {
    if (!TextUtils.isEmpty(payStatus)) {
      if (oktmo == null || TextUtils.isEmpty(oktmo)) {
        return R.string.ukajite_oktmo;
      }
      
      if (basis == null || TextUtils.isEmpty(basis.code)) {
        return R.string.ukajite_osnovanie;
      }
      
      if (period == null || TextUtils.isEmpty(period.code)) {
        return R.string.ukajite_nalogoviy_period;
      }
      
      if (number == null || TextUtils.isEmpty(number)) {
        return R.string.ukajite_nomer_dokumenta;
      }
      
      if (docDate == null || TextUtils.isEmpty(docDate)) {
        return R.string.ukajite_datu_dokumenta;
      }
      
      if (type == null || TextUtils.isEmpty(type.code)) {
        return R.string.ukajite_tip_plateja;
      }
    }
    return null;
  }
  
  @Override
  public boolean hasData() {
    if (payStatus != null && !TextUtils.isEmpty(payStatus)) {
      return true;
    }
    if (kbk != null && !TextUtils.isEmpty(kbk.code)) {
      return true;
    }
    if (oktmo != null && !TextUtils.isEmpty(oktmo)) {
      return true;
    }
    if (basis != null && !TextUtils.isEmpty(basis.code)) {
      return true;
    }
    if (period != null && !TextUtils.isEmpty(period.code)) {
      return true;
    }
    if (number != null && !TextUtils.isEmpty(number)) {
      return true;
    }
    if (docDate != null && !TextUtils.isEmpty(docDate)) {
      return true;
    }
    if (type != null && !TextUtils.isEmpty(type.code)) {
      return true;
    }
    if (!TextUtils.isEmpty(uip)) {
      return true;
    }
    return false;
  }
  
  @Override
  public Bundle saveDataState() {
    Bundle arg = new Bundle();
    
    if (!TextUtils.isEmpty(payStatus)) {
      arg.putString("payStatus", payStatus);
    }
    
    if (!TextUtils.isEmpty(oktmo)) {
      arg.putString("oktmo", oktmo);
    }
    
    if (!TextUtils.isEmpty(number)) {
      arg.putString("number", number);
    }
    
    if (!TextUtils.isEmpty(docDate)) {
      arg.putString("docDate", docDate);
    }
    
    if (kbk != null) {
      arg.putBundle("kbk", kbk.saveDataState());
    }
    
    if (basis != null) {
      arg.putBundle("basis", basis.saveDataState());
    }
    
    if (period != null) {
      arg.putBundle("period", period.saveDataState());
    }
    
    if (type != null) {
      arg.putBundle("type", type.saveDataState());
    }
    
    if (!TextUtils.isEmpty(uip)) {
      arg.putString("uip", uip);
    }
    
    return arg;
  }
  
}
