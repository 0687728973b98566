package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;

/**
 * bean для хранения результатов инициализации карты с дисплеем
 */
public class DcViaHttpInit implements Serializable, HasDataInterface {

	/**
	 * Numeric codes; responseCode is a String, so they are compared through toString, for example
	 * -1L gives "-1".
	 */
	public static final Long RESPONSE_NO_CARD = -1L;
	public static final Long RESPONSE_CODE_SUCCESS = 0L;
	public static final Long RESPONSE_ERROR_BLOCK = 1L;
	public static final Long RESPONSE_ERROR_AUTH_CODE = 2L;

	/** Ответ:
	 * -1 - нет карты с дисплеем (дисплей-смс сервис отключен) 
	 * 0 - смс-сервис включен, инициализация прошла успешно 
	 * 1 - ошибка - заблокирован механизм генерации кодов 
	 * 2 - ошибка - не установлен код авторизации (4 операции) 
	 */
	public String responseCode;
	public String cardNum;
	public String challenge;
	
	/**
	 * Maps responseCode to a text resource. Null or unknown codes fall through to the
	 * invalid-initialization message.
	 */
	public int getResponseCodeTextId() {
		// responseCode приходит строкой, константы числовые
		if (RESPONSE_NO_CARD.toString().equals(responseCode)) {
			return R.string.net_activnoi_karti_s_displeem;
		} else if (RESPONSE_CODE_SUCCESS.toString().equals(responseCode)) {
			return R.string.vvedite_chelendj_na_displey_karte;
		}
		if (RESPONSE_ERROR_BLOCK.toString().equals(responseCode)) {
			return R.string.mehanizm_generacii_kodov_zablokirovan;
		}
		if (RESPONSE_ERROR_AUTH_CODE.toString().equals(responseCode)) {
			return R.string.ne_ustanovlen_kod_avtorizacii;
		}
		return R.string.nevernaya_inicializaciya_karty;

	}

	/**
	 * True when any field is non-empty. TextUtils.isEmpty already treats null as empty, so the
	 * null checks are redundant.
	 */
	@Override
	public boolean hasData() {
		return ((challenge != null && !TextUtils.isEmpty(challenge)) ||
				(cardNum != null && !TextUtils.isEmpty(cardNum))||
				(responseCode != null && !TextUtils.isEmpty(responseCode)));
	}
	
	/**
	 * Only cardNum decides validity; challenge is not checked.
	 */
	public boolean isValid() {
		return cardNum != null;
	}
}
