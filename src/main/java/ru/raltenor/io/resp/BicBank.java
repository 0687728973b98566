/*
 * Holds one bank's entry (BIC, correspondent account, payer bank name, name, city, address, phone)
 * as serializable strings. Each string field carries a CursorField tag naming its column. hasData
 * reports whether any of those eight strings is filled. saveDataState copies the filled ones into
 * a Bundle. The payCorrAccs list and the deleted flag take part in neither method.
 */
package ru.raltenor.io.resp;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils.CursorField;

public class BicBank implements Serializable, HasDataInterface, DataStateInterface {

    /**
     * Fixed at 1, so Java serialization keeps reading stored instances while the field layout
     * stays compatible.
     */
    public static final long serialVersionUID = 1L;

    @CursorField(fieldName = "vkey")
    public String vkey;

    @CursorField(fieldName = "city")
    public String city;

    @CursorField(fieldName = "address")
    public String address;

    @CursorField(fieldName = "phone")
    public String phone;

    @CursorField(fieldName = "name")
    public String name;

    @CursorField(fieldName = "bic")
    public String bic;

    @CursorField(fieldName = "pay_bank_name")
    public String payBankName;

    @CursorField(fieldName = "pay_corr_acc")
    public String payCorrAcc;

    /**
     * Has no CursorField tag, unlike the single payCorrAcc above.
     */
    public ArrayList<String> payCorrAccs;

    /**
     * Boxed Boolean, so it can be null; hasData and saveDataState ignore it.
     */
    public Boolean deleted;

    /**
     * Returns true at the first non-empty text field, checking bic first and payCorrAcc last. All
     * eight null or "" gives false. A string of only spaces counts as data, because
     * TextUtils.isEmpty checks only null and length 0.
     */
    @Override
    public boolean hasData() {
        if (this.bic != null && !TextUtils.isEmpty(this.bic)) {
            return true;
        }
        if (this.vkey != null && !TextUtils.isEmpty(this.vkey)) {
            return true;
        }
        if (this.city != null && !TextUtils.isEmpty(this.city)) {
            return true;
        }
        if (this.address != null && !TextUtils.isEmpty(this.address)) {
            return true;
        }
        if (this.phone != null && !TextUtils.isEmpty(this.phone)) {
            return true;
        }
        if (this.name != null && !TextUtils.isEmpty(this.name)) {
            return true;
        }
        if (this.payBankName != null && !TextUtils.isEmpty(this.payBankName)) {
            return true;
        }
        if (this.payCorrAcc != null && !TextUtils.isEmpty(this.payCorrAcc)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh Bundle with only the non-empty fields, keyed by their Java names
     * (payBankName, not pay_bank_name). An object with no data yields an empty Bundle, so a reader
     * must treat a missing key as absent.
     */
    @Override
    public Bundle saveDataState() {
        Bundle result = new Bundle();
        if (!TextUtils.isEmpty(this.vkey)) {
            result.putString("vkey", this.vkey);
        }
        if (!TextUtils.isEmpty(this.city)) {
            result.putString("city", this.city);
        }
        if (!TextUtils.isEmpty(this.address)) {
            result.putString("address", this.address);
        }
        if (!TextUtils.isEmpty(this.phone)) {
            result.putString("phone", this.phone);
        }
        if (!TextUtils.isEmpty(this.name)) {
            result.putString("name", this.name);
        }
        if (!TextUtils.isEmpty(this.bic)) {
            result.putString("bic", this.bic);
        }
        if (!TextUtils.isEmpty(this.payBankName)) {
            result.putString("payBankName", this.payBankName);
        }
        if (!TextUtils.isEmpty(this.payCorrAcc)) {
            result.putString("payCorrAcc", this.payCorrAcc);
        }
        return result;
    }

}
