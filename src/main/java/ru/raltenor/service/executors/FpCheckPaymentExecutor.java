/*
 * Sends a fast-payment check request. The caller fills an Intent through bindExtra, and execute
 * later reads the same extras back. execute passes them, with the session id and the inherited
 * device UUID, to RequestHelper.newFpCheckPayment. It then runs the built request through the
 * given Executor with a BaseBundleHandler for CheckPaymentResponse and merges the returned Bundle
 * into data. The two methods share only the EXTRA_* key strings, so a key renamed in one place
 * must change in both.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.fastpayments.CheckPaymentResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class FpCheckPaymentExecutor extends RequestExecutor {

	public FpCheckPaymentExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String EXTRA_ACC_CODE = "EXTRA_ACC_CODE";
	public static final String EXTRA_CURR_CODE = "EXTRA_CURR_CODE";
	public static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";
	public static final String EXTRA_PHONE = "EXTRA_PHONE";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_BANK_ID = "EXTRA_BANK_ID";
	public static final String EXTRA_A02 = "EXTRA_A02";
	public static final String EXTRA_C1 = "EXTRA_C1";

	public static void bindExtra(Intent intent, String acc_code,
			String curr_code, String amount, String phone, String message,
			String bank_id, Integer micbMsgId) {
		intent.putExtra(EXTRA_ACC_CODE, acc_code);
		intent.putExtra(EXTRA_CURR_CODE, curr_code);
		intent.putExtra(EXTRA_AMOUNT, amount);
		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_BANK_ID, bank_id);
		// micbMsgId is turned into text, e.g. 15 becomes "15". When micbMsgId is null, a null
		// string is stored, and execute then reads null for it.
		String id = null;
		if (micbMsgId != null) {
			id = String.valueOf(micbMsgId);
		}
		// The same string goes under both EXTRA_C1 and EXTRA_A02; execute reads it back from
		// EXTRA_C1.
		intent.putExtra(EXTRA_C1, id);
		intent.putExtra(EXTRA_A02, id);
	}
	
	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {

		String acc_code = intent.getStringExtra(EXTRA_ACC_CODE);
		String curr_code = intent.getStringExtra(EXTRA_CURR_CODE);
		String amount = intent.getStringExtra(EXTRA_AMOUNT);
		String phone = intent.getStringExtra(EXTRA_PHONE);
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		String bankId = intent.getStringExtra(EXTRA_BANK_ID);
		String micbMsgId = intent.getStringExtra(EXTRA_C1);

		RequestBuilder builder = RequestHelper.newFpCheckPayment(session_id, getDeviceUUID(), acc_code, curr_code, amount, phone, message, bankId, micbMsgId);
		
		BaseBundleHandler handler = new BaseBundleHandler(CheckPaymentResponse.class, "GET /fp/check_payment");

		Bundle result = executor.execute(builder.build(), handler);

		// putAll overwrites any key already in data that the response Bundle also holds.
		data.putAll(result);

	}
}
