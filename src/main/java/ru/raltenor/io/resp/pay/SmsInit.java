/*
 * Holds the state of SMS confirmation sending as three strings and turns it into user-facing text.
 * getResponseCodeText maps responseCode to a string resource. For codes "2" and "3" it inserts
 * startDate, reformatted through DateUtils, when a date is present. hasData reports whether any
 * field is non-empty. isValid accepts only code "1" with non-null phone and startDate.
 */
package ru.raltenor.io.resp.pay;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.DateUtils;

public class SmsInit implements Serializable, HasDataInterface{
	public static final String RESPONSE_CODE_ERROR = "-1";
	public static final String RESPONSE_CODE_NOT_CONNECTED = "0";
	public static final String RESPONSE_CODE_MAY_TO_SEND = "1";
	public static final String RESPONSE_CODE_PHONE_CHANGED = "2";
	public static final String RESPONSE_CODE_NOT_YET_CONNECTED = "3";
	public static final String RESPONSE_CODE_DISABLED = "4";
	public static final long serialVersionUID = 1L;

	public String phone, startDate, responseCode;
	
	/**
	 * Returns null only when context is null. A null responseCode, or any value outside "-1" to
	 * "4", falls to the last branch. Each comparison calls equals on the constant, so a null code
	 * does not throw.
	 */
	public String getResponseCodeText(Context context){
		if(context==null) return null;
		
		String result = null;
		Resources resources = context.getResources();
		
		if(RESPONSE_CODE_ERROR.equals(responseCode)){
			result = resources.getString(R.string.oshibka_pri_zaprose_statusa_sms_informirovaniya);
		}else if(RESPONSE_CODE_NOT_CONNECTED.equals(responseCode)){
			result = resources.getString(R.string.sms_informirovanie_ne_podklucheno);
		}else if(RESPONSE_CODE_MAY_TO_SEND.equals(responseCode)){
			result = resources.getString(R.string.sms_s_kodom_podtverjdeniya_mojno_otpravit);
		}else if(RESPONSE_CODE_PHONE_CHANGED.equals(responseCode)){
			// TextUtils.isEmpty treats null and "" alike, so code "2" with startDate "" or null
			// gives sms_nelzya_otpravit_nomer_izmenen instead of the dated text.
			if(!TextUtils.isEmpty(startDate))
				result = resources.getString(R.string.sms_s_kodom_podtverjdeniya_otpravlat_nelza_do_nastupleniya_dati_x_po_prothine_izmeneniya_nomera_sms_informirovaniya,
						DateUtils.convert(startDate, DateUtils.DDMMYYYYHHMM_FORMAT));
			else
				result = resources.getString(R.string.sms_nelzya_otpravit_nomer_izmenen);
		}else if(RESPONSE_CODE_NOT_YET_CONNECTED.equals(responseCode)){
			if(!TextUtils.isEmpty(startDate))
				result = resources.getString(R.string.sms_s_kodom_podtverjdeniya_otpravlat_nelzya_do_nastupleniya_dati_po_pritchine_podklutheniya_nomera_sms_podtverzdeniyu,
						DateUtils.convert(startDate, DateUtils.DDMMYYYYHHMM_FORMAT));
			else
				result = resources.getString(R.string.sms_nelzya_otpravit_do_daty);
		}else if(RESPONSE_CODE_DISABLED.equals(responseCode)){
			result = resources.getString(R.string.sms_otklucheno_polzovatelem);
		}else
			result = resources.getString(R.string.nevernaya_inicializaciya_sms);
		
		return result;
	}
	
	@Override
	public boolean hasData() {
		// Returns true as soon as one of the three fields is non-empty. Only when all three are
		// null or empty does it return false.
		if(phone!=null && !TextUtils.isEmpty(phone))
			return true;
		if(startDate!=null && !TextUtils.isEmpty(startDate))
			return true;
		if(responseCode!=null && !TextUtils.isEmpty(responseCode))
			return true;
		return false;
	}

	/**
	 * Unlike hasData, this check lets an empty but non-null phone or startDate pass, and only code
	 * "1" qualifies.
	 */
	public boolean isValid() {
		if(!RESPONSE_CODE_MAY_TO_SEND.equals(responseCode))
			return false;
		if(phone==null || startDate == null)
			return false;
		
		return true;
	}
}
