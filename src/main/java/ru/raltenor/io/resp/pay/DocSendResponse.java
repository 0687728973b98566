/*
 * Holds a Doc and an optional SecureCheck with per-method confirmation results, and turns a failed
 * check into a boolean and a user message. getErrorString walks the SecureCheck in a fixed
 * priority order and falls back to the inherited message. backIfRestCount0 looks only at the
 * top-level SMS check. Both methods accept null nested checks.
 */
package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.ux.base.BaseFragment;

public class DocSendResponse extends ResponseErrorCodeHolder {
	
	/**
	 * Only "-2" and "-1" are compared with secureCheck.dcCheck.responseCode in getErrorString.
	 * Each selects its own string resource.
	 */
	public static final String DC_RESPONSE_CODE_ERROR = "-2";

	public static final String DC_RESPONSE_CODE_ERROR_SMS_REQUEST = "-1";
	
	public static final String DC_RESPONSE_CODE_NOT_CONNECTED = "1";
	
	public Doc		 doc;
	
	public SecureCheck	secureCheck;
	
	/*возвращает true, если попытки юзера закончились.
	 **/
	@Override
	public Boolean backIfRestCount0(boolean isAuthorized)
	{
		// A caller that is not authorized gets false before any check is read.
		if(!isAuthorized)
			return false;
		// Tests secureCheck for null first, so this method also accepts a response without it.
		if(secureCheck != null && secureCheck.smsCheck != null && !secureCheck.smsCheck.isResponseCodeSuccess())
			return secureCheck.smsCheck.restCount != null && secureCheck.smsCheck.restCount == 0;
		// An authorized caller with no failed top-level smsCheck gets true, and so does one with a
		// null secureCheck.
		return true;
	}
	
	/** Если вложенный в ответ обьект SecureCheck не равен нулу то ошибку пытаемся взять из нося секср чека*/
	@Override
	public String getErrorString(BaseFragment ui)
	{
		String errorMessage;
		
		// Check if  secure check error exist (по идее всегда true)
		if (secureCheck != null && secureCheck.errorExist != null && secureCheck.errorExist)
		{
			// Checks run in this order: SMS inside smsAndPasswordCheck, then password, OTP,
			// scretchCheck, QR, top-level SMS, and last dcCheck. Only the first failed check
			// supplies the message, so reordering the branches changes the text shown when several
			// checks fail.
			if (secureCheck.smsAndPasswordCheck != null && secureCheck.smsAndPasswordCheck.smsCheck != null && !secureCheck.smsAndPasswordCheck.smsCheck.isResponseCodeSuccess())
			{
				Integer count = secureCheck.smsAndPasswordCheck.smsCheck.restCount;
				if (count != null)
				{
					// count picks the plural form and is also the format argument, so count 2
					// selects the form for 2 and inserts 2. A null count uses the fixed string
					// instead.
					errorMessage = ui.getResources().getQuantityString(R.plurals.neverno_vveden_kod_podtverjdenia, count, count);
				}
				else
				{
					errorMessage = ui.getString(R.string.neverniy_kod_podtverjdeniya);
				}
			}
			else if (secureCheck.smsAndPasswordCheck != null && secureCheck.smsAndPasswordCheck.passwordCheck != null && !secureCheck.smsAndPasswordCheck.passwordCheck.isResponseCodeSuccess())
			{
				Integer count = secureCheck.smsAndPasswordCheck.passwordCheck.restCount;
				if (count != null)
				{
					errorMessage = ui.getResources().getQuantityString(R.plurals.neverno_vveden_parol, count, count);
				}
				else
				{
					errorMessage = ui.getString(R.string.oshibka_vvoda_parolya);
				}
			}
			else if (secureCheck.otpCheck != null && !secureCheck.otpCheck.isResponseCodeSuccess())
			{
				Integer count = secureCheck.otpCheck.restCount;
				if (count != null)
				{
					errorMessage = ui.getResources().getQuantityString(R.plurals.neverno_vveden_kod_podtverjdenia, count, count);
				}
				else
				{
					errorMessage = ui.getString(R.string.neverniy_kod_podtverjdeniya);
				}
			}
			else if (secureCheck.scretchCheck != null && !secureCheck.scretchCheck.isResponseCodeSuccess())
			{
				Integer count = secureCheck.scretchCheck.restCount;
				if (count != null)
				{
					errorMessage = ui.getResources().getQuantityString(R.plurals.neverno_vveden_kod_podtverjdenia, count, count);
				}
				else
				{
					errorMessage = ui.getString(R.string.neverniy_kod_podtverjdeniya);
				}
			}
			else if (secureCheck.qrCheck != null && !secureCheck.qrCheck.isResponseCodeSuccess())
			{
				// The QR branch shows the server's resultMessage as it is, with no count.
				if (secureCheck.qrCheck.resultMessage != null) {
					errorMessage = secureCheck.qrCheck.resultMessage;
				} else {
					errorMessage = ui.getString(R.string.qr_approve_error);
				}
			}
			else if (secureCheck.smsCheck != null && !secureCheck.smsCheck.isResponseCodeSuccess())
			{
				Integer count = secureCheck.smsCheck.restCount;
				if (count != null)
				{
					errorMessage = ui.getResources().getQuantityString(R.plurals.neverno_vveden_kod_podtverjdenia, count, count);
				}
				else
				{
					errorMessage = ui.getString(R.string.neverniy_kod_podtverjdeniya);
				}
			}
			else if (this.secureCheck.dcCheck != null)
			{
				String responseCode = this.secureCheck.dcCheck.responseCode;
				if (DC_RESPONSE_CODE_ERROR.equals(responseCode))
				{
					errorMessage = ui.getString(R.string.neverniy_kod_podtverjdeniya);
				}
				else if (DC_RESPONSE_CODE_ERROR_SMS_REQUEST.equals(responseCode))
				{
					errorMessage = ui.getString(R.string.ne_bila_zafiksirovana_gotovnost_vvesti_kod_s_karti_ili_otpravka_tcherez_kod_sms_ne_zaprashivalas);
				}
				else if (TextUtils.isEmpty(this.secureCheck.dcCheck.errMsg) == false)
				{
					errorMessage = this.secureCheck.dcCheck.errMsg;
				}
				else
				{
					errorMessage = super.getErrorString(ui);
				}
			}
			else
			{
				errorMessage = super.getErrorString(ui);
			}
		}
		else
		{
			// If errorExist is null or false, every nested check is skipped, even a failed one.
			errorMessage = super.getErrorString(ui);
		}
		
		return errorMessage;
	}
	

}
