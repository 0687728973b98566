/*
 * Picks the model class for one transaction's details from its transaction type, then deserializes
 * a JSON response into that class. A server error code is thrown as a HandlerException. Otherwise
 * the parsed object is returned in a Bundle under "extra_results".
 */
package ru.raltenor.io.handlers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.Locale;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleStreamHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.pay.doc.CardTran;
import ru.raltenor.io.resp.pay.doc.CashOper;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.io.resp.pay.doc.IbWesternUnionResponse;
import ru.raltenor.io.resp.pay.doc.IncomeRub;
import ru.raltenor.io.resp.pay.doc.IncomeVal;
import ru.raltenor.io.resp.pay.doc.MemoOrder;
import ru.raltenor.service.TransactionType;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class GetOperDetailsHandler extends JsonBundleStreamHandler {

	public static final String	TAG			= GetOperDetailsHandler.class.getName();

	public static final String	FIELD_ERROR	= "error";

	public Gson gson;
	public Class<? extends Object> responseClass;

	public GetOperDetailsHandler(String transType, String account) {
		super();

		// The type string is upper-cased with Locale.US so it matches the enum constant names
		// whatever the device locale. A string that names no constant makes valueOf throw
		// IllegalArgumentException.
		TransactionType type = TransactionType.valueOf(transType.toUpperCase(Locale.US));
		gson = ParserUtils.newGson();

		// pick the response class for the transaction type
		switch (type) {

			case CASH_OPER:
				responseClass = CashOper.class;
				break;

			case CARD_AUTH_TRANSACTION:
			case CARD_TRANSACTION:
				responseClass = CardTran.class;
				break;

			case INCOME_RUB:
				responseClass = IncomeRub.class;
				break;

			case INCOME_VAL:
				responseClass = IncomeVal.class;
				break;
			
			// All of these types share the single IbTranDetailsResponse model.
			case IB_C2C_FAST_PAY:
			case IB_C2C_FAST_PAY_RECEIVE:	
			case IB_PAY_RUB:
			case IB_INSIDE_PAY_RUB:
			case IB_OUR_ACC_TRANSFER:
			case IB_REQ_IDEP:
			case IB_REQ_MDEP:
			case IB_CANCEL_IDEP:
			case IB_CANCEL_MDEP:
			case IB_REFUEL_IDEP:		
			case IB_CARD2CARD:
			case IB_REQ_GROUP_CARD_LIM_MODIFY:
			case IB_REQ_CARD_LIM_MODIFY:
			case IB_CARD_BLOCK:
			case CHANGE_PIN:
			case IB_WESTERN_UNION_PAY:
			case WWW_CARD_PAY:
			case IB_CONV_MDEP:
			case IB_CONV_FIX_RATE:
			case IB_REQ_LOGIN_BY_CARD_STATUS:
				responseClass = IbTranDetailsResponse.class;
				break;
			case MEMO_ORDER:
				responseClass = MemoOrder.class;
				break;
			case IB_WESTERN_UNION:
				responseClass = IbWesternUnionResponse.class;
				break;
			// Any other enum constant is rejected here, so a constructed handler always has a
			// class for parseAndGetBundle to use.
			default: throw new UnsupportedOperationException(
					"no such accountType=" + type);
		}
	}

	@Override
	public Bundle parseAndGetBundle(JsonReader reader) throws HandlerException {
		Bundle result = new Bundle();
		// The parsed object is assigned to ErrorCodeHolder, so each response class chosen above
		// must extend it or the assignment fails with a ClassCastException.
		ErrorCodeHolder respData = gson.fromJson(reader, responseClass);		 
		// A non-null errorCode means the server reported a failure, and it is turned into a
		// HandlerException instead of being returned.
		if (respData.errorCode != null)
			throw new HandlerException(respData.createErrorCodeHolder());

		Logger.e(TAG, "req=GET /me/transaction/:id resp=" + gson.toJson(respData));
		result.putSerializable("extra_results", respData);
		
		return result;
	}
}
