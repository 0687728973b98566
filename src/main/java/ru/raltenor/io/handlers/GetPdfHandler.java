/*
 * Parses a JSON string into a GetPdfResponse and saves the file it carries under its given name
 * through FileUtils. The response is then returned in a Bundle under "extra_results". A server
 * error code or a failed save ends in a HandlerException instead.
 */
package ru.raltenor.io.handlers;

import android.content.Context;
import android.os.Bundle;

import ru.raltenor.R;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.GetPdfResponse;
import ru.raltenor.utils.project.FileUtils;
import ru.raltenor.utils.project.Logger;

public class GetPdfHandler extends JsonBundleHandler {
	public static final String		TAG	= GetPdfHandler.class.getSimpleName();

	public Context					context;
	public String					request;

	public GetPdfHandler(Context context, String request) {
		super();
		this.context = context;
		this.request = request;
	}

	@Override
	public Bundle parseAndGetBundle(String json) throws HandlerException {
		Bundle result = new Bundle();
		Logger.e(TAG, "req=" + request);

		// gson is the field provided by JsonBundleHandler, since this class declares none.
		GetPdfResponse response = gson.fromJson(json, GetPdfResponse.class);
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		} else {
			Logger.e(TAG, "req=" + request + " file=" + response.getName());
			// A false return from the save is reported with error code Integer.MIN_VALUE and the
			// message from the error_save_statement_pdf string resource.
			if(!FileUtils.savePdfFile(context, response.getFile(), response.getName())) {
				throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(Integer.MIN_VALUE, context.getString(R.string.error_save_statement_pdf)));
			}
			result.putSerializable("extra_results", response);
			return result;
		}
	}
}
