package ru.raltenor.io.resp.pay;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.DateUtils;

/**
 * bean для хранения результатов инициализации услуги для смс-сервиса
 */
public class DcViaSmsInit implements Serializable, HasDataInterface {

	/**
	 * Клиент может отправить запрос. Запрос компонента отображения статуса DC-SMS сервиса.
	 */
	public static final String SMS_RESPONSE_CODE_MAY_TO_SEND = "1";

	/**
	 * В дате началас ообщение Вам будет нельзя отправить sms на этот номер. Причина - изменен телефон в Анкете. Не
	 * ранее этой даты можно отправить.
	 */
	public static final String SMS_RESPONSE_CODE_PHONE_CHANGED = "2";

	/**
	 * В дате началас ообщение Вам будет нельзя отправить sms на этот номер. Причина - подключен телефон в Анкете. Не
	 * ранее этой даты можно отправить.
	 */
	public static final String SMS_RESPONSE_CODE_NOT_YET_CONNECTED = "3";

	/**
	 * отключен
	 */
	public static final String SMS_RESPONSE_CODE_DISABLED = "4";

	/**
	 * ошибка - такого счета нет у клиента в ТКС
	 */
	public static final String SMS_RESPONSE_CODE_ERROR = "-1";

	/**
	 * нет связи с телефоном
	 */
	public static final String SMS_RESPONSE_CODE_NOT_CONNECTED = "0";

	/**
	 * Same numeric codes as DcViaHttpInit, but compared here against Long fields, so Long.equals
	 * applies.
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
	public Long responseCode;

	/** Статус запроса данных о DC_SMS сервису */
	public Long dcStatus;
	
	public String cardNum;

	/** Статус DC-SMS сервиса:
	 * -1 - ошибка - такого счета нет у клиента в ТКС 
	 * 0 - нет связи с телефоном 
	 * 1 - Клиент может отправить запрос. Запрос компонента отображения статуса DC-SMS сервиса.
	 * 2 - В дате началас ообщение Вам будет нельзя отправить sms на этот номер. Причина - изменен телефон в Анкете. Не ранее
	 * этой даты можно отправить.  .  
	 * 3 - В дате началас ообщение Вам будет нельзя отправить sms на этот номер. Причина - подключен телефон в Анкете. Не ранее этой даты
	 * можно отправить. .  
	 * 4 - отключен.  
	 */
	public String smsStatus;

	/** 
	 * Если status = 1, то всегда = null. 
	 * Системная дата+24ч, если в анкете подключение/изменение
	 * Дата начала сообщения в формате (MM/DD/YYYY HH:MM). 
	 * */
	public String startDate;

	/** Тел. для информирования.
	 * Всегда 10 символов.
	 * */
	public String phone;

	/**
	 * Получение удобочитаемой строки.
	 */
	public String getResponseCodeText(Context context) {
		String responseText = null;
		if (context == null) {
			return responseText;
		}
		Resources res = context.getResources(); 
		// новая пара responseCode - responseText
		if (responseCode != null) {
			if (RESPONSE_NO_CARD.equals(responseCode)) {
				responseText = res.getString(R.string.net_activnoi_karti_s_displeem);
				return responseText;
			} else if (RESPONSE_CODE_SUCCESS.equals(this.responseCode)) {
				responseText = res.getString(R.string.vvedite_chelendj_na_displey_karte);
				return responseText;
			} else if (RESPONSE_ERROR_BLOCK.equals(responseCode)) {
				responseText = res.getString(R.string.mehanizm_generacii_kodov_zablokirovan);
				return responseText;
			} else if (RESPONSE_ERROR_AUTH_CODE.equals(responseCode)) {
				responseText = res.getString(R.string.ne_ustanovlen_kod_avtorizacii);
				return responseText;
			}
		}
		// новая пара dcStatus - responseText
		if (dcStatus != null) {
			if (RESPONSE_NO_CARD.equals(dcStatus)) {
				responseText = res.getString(R.string.net_activnoi_karti_s_displeem);
				return responseText;
			} else if (RESPONSE_CODE_SUCCESS.equals(this.dcStatus)) {
				responseText = res.getString(R.string.vvedite_chelendj_na_displey_karte);
				return responseText;
			} else if (RESPONSE_ERROR_BLOCK.equals(dcStatus)) {
				responseText = res.getString(R.string.mehanizm_generacii_kodov_zablokirovan);
				return responseText;
			} else if (RESPONSE_ERROR_AUTH_CODE.equals(dcStatus)) {
				responseText = res.getString(R.string.ne_ustanovlen_kod_avtorizacii);
				return responseText;
			}
		}
		// новая пара smsStatus - responseText
		if (smsStatus != null) {
			if (SMS_RESPONSE_CODE_ERROR.equals(smsStatus)) { // -1
				responseText = res.getString(R.string.oshibka_pri_zaprose_statusa_sms_informirovaniya);
				return responseText;
			} else if (SMS_RESPONSE_CODE_NOT_CONNECTED.equals(this.smsStatus)) { // 0
				responseText = res.getString(R.string.sms_informirovanie_ne_podklucheno);
				return responseText;
			} else if (SMS_RESPONSE_CODE_MAY_TO_SEND.equals(this.smsStatus)) { // 1
				responseText = res.getString(R.string.sms_s_kodom_podtverjdeniya_mojno_otpravit);
				return responseText;
			} else if (SMS_RESPONSE_CODE_PHONE_CHANGED.equals(this.smsStatus)) { // 2
				if (!TextUtils.isEmpty(startDate)) {
					// startDate arrives as MM/DD/YYYY HH:MM and is converted to the display
					// format.
					String fromDate = DateUtils.convert(startDate, DateUtils.DDMMYYYYHHMM_FORMAT);
					responseText = res.getString(R.string.sms_s_kodom_podtverjdeniya_otpravlat_nelza_do_nastupleniya_dati_x_po_prothine_izmeneniya_nomera_sms_informirovaniya, fromDate);
				} else {
					responseText = res.getString(R.string.sms_nelzya_otpravit_nomer_izmenen);
				}
				return responseText;
			} else if (SMS_RESPONSE_CODE_NOT_YET_CONNECTED.equals(this.smsStatus)) { // 3
				if (!TextUtils.isEmpty(startDate)) {
					String fromDate = DateUtils.convert(startDate, DateUtils.DDMMYYYYHHMM_FORMAT);
					responseText = res.getString(R.string.sms_s_kodom_podtverjdeniya_otpravlat_nelzya_do_nastupleniya_dati_po_pritchine_podklutheniya_nomera_sms_podtverzdeniyu, fromDate);
				} else {
					responseText = res.getString(R.string.sms_nelzya_otpravit_do_daty);
				}
				return responseText;
			} else if (SMS_RESPONSE_CODE_DISABLED.equals(this.smsStatus)) { //4
				responseText = res.getString(R.string.sms_otklucheno_polzovatelem);
				return responseText;
			}
		}
		// Fallback when no status matched. An empty startDate means not sent; a date plus a card
		// means sent. A date without a card gives the invalid-initialization text.
		if (TextUtils.isEmpty(startDate)) {
			responseText = res.getString(R.string.sms_ne_bila_otpravlena);
			return responseText;
		} else if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(cardNum)) {
			responseText = res.getString(R.string.sms_otpravlena);
			return responseText;
		}		
		responseText = res.getString(R.string.nevernaya_inicializaciya_karty);
		return responseText;

	}

	/**
	 * startDate counts even when it is empty, because only null is excluded.
	 */
	@Override
	public boolean hasData() {
		return ((cardNum != null && !TextUtils.isEmpty(cardNum)) ||
				(phone != null && !TextUtils.isEmpty(phone)) ||
				startDate != null);
	}

	/**
	 * Valid needs both phone and startDate; an empty string still passes.
	 */
	public boolean isValid() {
		return phone != null && startDate != null;
	}
}
