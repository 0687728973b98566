/*
 * Reply to a scratch card initialisation, with the response code and counters as strings. isValid
 * needs all four fields present, getResponseCodeTextId uses responseCode alone, and hasData needs
 * only one non-empty field.
 */
package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;

public class ScratchInit implements Serializable, HasDataInterface {

	/**
	 * 1: карта уже была проверена.
	 */
	public static final String RESPONSE_CODE_15_MINUTES_VALID_CODE = "1";

	/**
	 * -1: у пользователя нет активной карты;
	 * 0: активная карта есть, но ещё не проверялась.
	 */
	public static final String RESPONSE_CODE_NO_ACTIVE_CARD = "-1";
	public static final String RESPONSE_CODE_HAS_ACTIVE_CARD = "0";


	public static final long serialVersionUID = 1L;

	public String responseCode;
	public String badCount;
	public String restCount;
	public String cardNumber;

	@Override
	public boolean hasData() {
		// cardNumber takes the place of OtpInit's cardCode. Otherwise the rule is the same: any
		// one non-empty field is enough.
		return (badCount != null && !TextUtils.isEmpty(badCount))
				|| (cardNumber != null && !TextUtils.isEmpty(cardNumber))
				|| (restCount != null && !TextUtils.isEmpty(restCount))
				|| (responseCode != null && !TextUtils.isEmpty(responseCode));
	}


	/**
	 * Проверка на корректность ответа
	 */
	public boolean isValid() {
		// Every code except "-1" passes, unknown ones included. For example, "0" with the other
		// fields non-null is valid, and empty strings count as present.
		return (this.badCount != null) && (this.cardNumber != null)
				&& (responseCode != null) && !RESPONSE_CODE_NO_ACTIVE_CARD.equals(responseCode)
				&& (restCount != null);
	}
	
	/**
	 * A null or unrecognised code falls through to nevernaya_inicializaciya_karty.
	 */
	public int getResponseCodeTextId() {
		if (RESPONSE_CODE_NO_ACTIVE_CARD.equals(responseCode)) {
			return R.string.net_activnoy_karty;
		} else if (RESPONSE_CODE_HAS_ACTIVE_CARD.equals(responseCode)) {
			return R.string.aktivnaya_karta_est_no_esche_ne_proveryalas;
		} else if (RESPONSE_CODE_15_MINUTES_VALID_CODE.equals(responseCode)) {
			return R.string.karta_uje_byla_proverena;
		} else {
			return R.string.nevernaya_inicializaciya_karty;
		} 
	}

}
