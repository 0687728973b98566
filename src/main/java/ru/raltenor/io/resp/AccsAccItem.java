/*
 * Serializable account record whose fields are tied to cursor column names through CursorField. It
 * can be tested for content, compared, and saved as UI state. hasData checks displayable text
 * fields, equalsTo compares the fields shown for an account, and saveDataState copies a subset
 * into a Bundle. The three use different field sets, so a change to one does not carry over to the
 * others.
 */
package ru.raltenor.io.resp;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;

public class AccsAccItem implements Serializable, HasDataInterface, DataStateInterface {

    public static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "balance")
    public String balance;

	/**
	 * Tied to the "number" column even though the field is named code.
	 */
	@ParserUtils.CursorField(fieldName = "number")
    public String code;

	@ParserUtils.CursorField(fieldName = "currency")
	public String currency;
	
	@ParserUtils.CursorField(fieldName = "open_date")
	public String openDate;
	
    @ParserUtils.CursorField(fieldName = "archived_cards_count")
    public String archivedCardsCount;

	@ParserUtils.CursorField(fieldName = "type")
    public String type;
	
	@ParserUtils.CursorField(fieldName = "debt_tot")
    public String debt;
	
	@ParserUtils.CursorField(fieldName = "otb")
	public String otb;

    @ParserUtils.CursorField(fieldName = "classified")
	public Long classified;

    @ParserUtils.CursorField(fieldName = "is_acc_credit")
    public Boolean credit;

    @ParserUtils.CursorField(fieldName = "pin_change_needed_count")
    public Integer pinChangeNeededCount;

    @ParserUtils.CursorField(fieldName = "cashOnly")
    public Boolean cashOnly;

	@Override
	public boolean hasData() {
		// TextUtils.isEmpty already covers null, so each test passes only for a non-empty string;
		// archivedCardsCount and the non-string fields never count.
		if (balance != null && !TextUtils.isEmpty(balance)) return true;
		if (code != null && !TextUtils.isEmpty(code)) return true;
		if (currency != null && !TextUtils.isEmpty(currency)) return true;
		if (openDate != null && !TextUtils.isEmpty(openDate)) return true;
		if (type != null && !TextUtils.isEmpty(type)) return true;
		if (otb != null && !TextUtils.isEmpty(otb)) return true;
		if (debt != null && !TextUtils.isEmpty(debt)) return true;
		return false;
	}

    /**
     * Compares six text fields and two flags, ignoring otb, classified, archivedCardsCount and
     * pinChangeNeededCount; a null flag equals false, so null cashOnly matches false cashOnly.
     */
    public boolean equalsTo(AccsAccItem other) {
        if (other == null) return false;
        boolean result = TextUtils.equals(balance, other.balance)
                  &&
                       TextUtils.equals(code, other.code)
                   &&
                       TextUtils.equals(currency, other.currency)
                   &&
                       TextUtils.equals(openDate, other.openDate)
                   &&
                       TextUtils.equals(type, other.type)
                   &&
                       TextUtils.equals(debt, other.debt)
                   &&
                       Boolean.TRUE.equals(cashOnly) == Boolean.TRUE.equals(other.cashOnly)
                   &&
                       Boolean.TRUE.equals(credit) == Boolean.TRUE.equals(other.credit);

        return result;
    }

    @Override
    public Bundle saveDataState() {
        Bundle outState = new Bundle();
        // Empty strings are left out, so getString on the saved Bundle returns null for them;
        // openDate and otb are not saved at all.
        if (!TextUtils.isEmpty(balance)) outState.putString("balance", balance);
        if (!TextUtils.isEmpty(code)) outState.putString("code", code);
        if (!TextUtils.isEmpty(currency)) outState.putString("currency", currency);
        if (!TextUtils.isEmpty(type)) outState.putString("type", type);
        if (!TextUtils.isEmpty(debt)) outState.putString("debt", debt);
        // Null flags are stored as false, so a null cannot be told apart from false after
        // restoring.
        outState.putBoolean("credit", credit == null ? false : credit);
        outState.putBoolean("cashOnly", cashOnly == null ? false : cashOnly);
        return outState;
    }

}
