/*
 * Reply to an OTP card initialisation, holding the response code and counters as strings. Each
 * method reads the same four fields differently. isValid needs all four present,
 * getResponseCodeTextId uses responseCode alone, and hasData needs only one non-empty field.
 */
package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;

public class OtpInit implements Serializable, HasDataInterface {
	
	/**
	 * 1: карта уже была проверена.
	 */
	public static final String RESPONSE_CODE_15_MINUTES_VALID_CODE = "1";
	
	/**
	 * 	-1: у пользователя нет активной карты;
	 *  0: активная карта есть, но ещё не проверялась.
	 */
	public static final String RESPONSE_CODE_NO_ACTIVE_CARD = "-1";
	public static final String RESPONSE_CODE_HAS_ACTIVE_CARD = "0";
	
	public static final long serialVersionUID = 1L;
	
	public String responseCode;
	
	public String badCount;
	
	public String restCount;

	public String cardCode;
	
	
	/*
	 * Проверяет валидность ответа
	 */
	public boolean isValid() {
		// Any responseCode except "-1" passes, unknown values included. For example, "0" or "1"
		// with the other three non-null is valid. Empty strings still count as present here.
		return (this.badCount != null) && (this.cardCode != null)
				&& (responseCode != null) && !RESPONSE_CODE_NO_ACTIVE_CARD.equals(responseCode) 
				&& (restCount != null);
	}
	
	/**
	 * A null or unrecognised code maps to nevernaya_inicializaciya_karty.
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

	@Override
	public boolean hasData() {
		// A single non-empty field is enough, so hasData can be true while isValid is false.
		return (badCount != null && !TextUtils.isEmpty(badCount)) 
				|| (cardCode != null && !TextUtils.isEmpty(cardCode))
				|| (restCount != null && !TextUtils.isEmpty(restCount))
				|| (responseCode != null && !TextUtils.isEmpty(responseCode));
	}
}
