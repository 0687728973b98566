/*
 * Holds a payment recipient's name, INN, KPP, account, correspondent account and bank, and reports
 * whether any of them is filled in and which required one is missing first.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.ui.widget.HasDataInterface;

public class EditPoluchatelValues implements OutsidePayRubValuesValidator, HasDataInterface {
	public static final long serialVersionUID = 1L;
	public String name, inn, kpp, account, corAcc;
	public BicBank bikBank;

	@Override
	public boolean hasData() {
		// True as soon as any single string field is non-empty, or the bank reports data of its
		// own.
		if (name != null && !TextUtils.isEmpty(name))
			return true;
		if (inn != null && !TextUtils.isEmpty(inn))
			return true;
		if (kpp != null && !TextUtils.isEmpty(kpp))
			return true;
		if (account != null && !TextUtils.isEmpty(account))
			return true;
		if (bikBank != null && bikBank.hasData())
			return true;
		if (corAcc != null && !TextUtils.isEmpty(corAcc))
			return true;

		return false;
	}

	/**
	 * Checks in a fixed order and returns the string resource of the first failure, or null when
	 * all pass. The account must be exactly 20 characters, so a 19-character one fails, while
	 * corAcc is only checked for null and may be empty.
	 */
	@Override
	public Integer validate() {
		if (TextUtils.isEmpty(name))
			return R.string.ne_zadano_naimenovanie_poluchatelya;
		if (TextUtils.isEmpty(inn))
			return R.string.ne_zadan_inn_poluchatelya;
		if (TextUtils.isEmpty(account) || account.length() != 20)
			return R.string.ne_zadan_schet_poluchatelya;
		if (bikBank == null)
			return R.string.ne_zadan_bank_poluchatelya;
		if (corAcc == null)
			return R.string.ne_zadan_k_c_poluchatelya;

		return null;
	}

}
