/*
 * Requests payment history. bindExtra writes only the filters it is given into an Intent, and
 * execute turns whichever extras are present into request parameters before running the request
 * with a GetPayHistoryHandler. The date pair decides the request shape. Without both dates, the
 * request is created with the extra argument 10 and may carry a till id. With both dates, it is
 * created without that argument and the till id is skipped. execute adds nothing to data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetPayHistoryHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class HistoryExecutor extends RequestExecutor {

	
	public HistoryExecutor(RemoteService service, String session_id) {
		super(service, session_id);
		
	}
	public static final String EXTRA_DATE_FROM = "date_from";
	public static final String EXTRA_DATE_TO = "date_to";
	public static final String EXTRA_DOCUMENT_TYPE = "document_type";
	public static final String EXTRA_CAT_ID = "cat_id";
	public static final String EXTRA_REC_ID = "recId";
	public static final String EXTRA_TILL_ID = "till_id";
	
	public static final String TAG = "HistoryExecutor";

	public static void bindExtra(Intent intent, Long catId, Long recId, String date_from, String date_to, Long tillid,  String... documents) {
		if (documents != null && documents.length > 0) {
			intent.putExtra(EXTRA_DOCUMENT_TYPE, documents);
		}
		
		if (catId != null) {
			intent.putExtra(EXTRA_CAT_ID, catId);
		}
		
		if (recId != null) {
			intent.putExtra(EXTRA_REC_ID, recId);
		}
		
		// Dates are stored only as a pair, so a lone date never reaches the Intent and execute
		// treats the call as undated.
		if (date_from != null && date_to != null) {
			intent.putExtra(EXTRA_DATE_FROM, date_from);
			intent.putExtra(EXTRA_DATE_TO, date_to);
			
		}
		
		if (tillid != null) {
			intent.putExtra(EXTRA_TILL_ID, tillid);
		}
		
		
	}
	
	
	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
	
	
		RequestBuilder builder;
		String tillId = null;
		// Either date missing selects this branch; e.g. date_from alone gives
		// newGetHistory(session_id, 10) with no date parameters.
		if (!intent.hasExtra(EXTRA_DATE_FROM) || !intent.hasExtra(EXTRA_DATE_TO)) {
		    builder = RequestHelper.newGetHistory(session_id, 10);
		    if (intent.hasExtra(EXTRA_TILL_ID)) {
		    	long tillIdL = intent.getLongExtra(EXTRA_TILL_ID, 0);
		    	tillId = String.valueOf(tillIdL);
		    	builder.addTillId(tillId);
		    }
		}
		else {
			// With both dates present, any till id extra is ignored and tillId stays null.
			builder = RequestHelper.newGetHistory(session_id);
		}
		
		if (intent.hasExtra(EXTRA_DOCUMENT_TYPE)) {
			// bindExtra stores a String[] from the varargs, but a single String under this key is
			// accepted too. A value of any other type adds no doc type.
			Object extra = intent.getExtras().get(EXTRA_DOCUMENT_TYPE);
			if (extra instanceof String[]) {
				String docs[] = (String[])extra;
				for (String doc : docs) {
					builder.addDocType(doc);
				}
			}
			else if (extra instanceof String) {
				builder.addDocType(extra.toString());
			}
		
		}
		
		if (intent.hasExtra(EXTRA_DATE_FROM) && intent.hasExtra(EXTRA_DATE_TO)) {
			builder.addDate_from(intent.getExtras().getString(EXTRA_DATE_FROM));
			builder.addDate_to(intent.getExtras().getString(EXTRA_DATE_TO));
		}
		
		JsonObject optParams = null;
		
		// cat_id and recId go into one JSON object. With catId 5 and recId 7 the parameter is
		// {"cat_id":5,"recId":7}, and with only catId 5 it is {"cat_id":5}. With neither, no opt
		// params are added.
		if (intent.hasExtra(EXTRA_CAT_ID)) {
			optParams = new JsonObject();
			optParams.addProperty(EXTRA_CAT_ID, intent.getLongExtra(EXTRA_CAT_ID, -1));
		}
		
		if (intent.hasExtra(EXTRA_REC_ID)) {
			if (optParams == null) {
				optParams = new JsonObject();
			}
			optParams.addProperty(EXTRA_REC_ID, intent.getLongExtra(EXTRA_REC_ID, -1));
		}
		if (optParams != null) {
			builder.addOptParams(optParams.toString());
		}
		builder.addUuid(getDeviceUUID());
		
		// The second argument is true whenever no till id was applied, which includes every dated
		// request.
		GetPayHistoryHandler handler = new GetPayHistoryHandler("ru.raltenor", tillId == null);
		
		executor.execute(builder.build(), handler);
	}
}
