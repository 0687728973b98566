/*
 * Holds the sender part of a Western Union transfer: the birth country, the debit account, the
 * Western Union card number, the reference number, the account code and the phone number. It can
 * report whether its required fields are filled, copy its fields into a Bundle, and validate
 * itself into a string resource id that describes the first missing field.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.sender;

import android.os.Bundle;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.pay.westernunion.BirthCountry;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;

/**
 * Параметры для заполнения раздела "Отправитель"
 */
public class SenderWesternValues implements HasDataInterface, DataStateInterface, Serializable {
    public BirthCountry birthCountry;
    public AccsAccItem accsAccItem;
    public String westernCardNumber;
    public String referenceno;
    public String accCode;
    public String phoneNumber; // номер телефона отправителя

    @Override
    public boolean hasData() {
        // A value counts as having data only when both the birth country and the account are set;
        // the card number and phone number are not checked.
        return birthCountry != null && accsAccItem != null;
    }

    @Override
    public Bundle saveDataState() {
        Bundle result = new Bundle();
        // The bundle keys are fixed strings, so any code that reads this state back has to use
        // exactly the same keys.
        result.putSerializable("birthcountry", birthCountry);
        result.putSerializable("accsaccitem", accsAccItem);
        result.putSerializable("westerncardnumber", westernCardNumber);
        result.putSerializable("referenceno", referenceno);
        result.putSerializable("phoneNumber", phoneNumber);
        return result;
    }

    /**
     * Returns null when the value is valid. Otherwise it returns the string resource for the first
     * problem it finds, with the birth country checked before the account.
     */
    public Integer validate(boolean enableUnregistredSender) {
        // When unregistered senders are allowed, a missing birth country is accepted, so
        // validate(true) with only an account set returns null.
        if (birthCountry == null && !enableUnregistredSender) {
            return R.string.ukajite_birth_sender_country;
        }
        if (accsAccItem == null) return R.string.ukajite_sender_account;
        return null;
    }
}
