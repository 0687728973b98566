/*
 * Stores card limits from a server response as insert operations and returns the parsed response
 * in a Bundle. Each limit's fields map one to one onto columns. When a limit has no type, the type
 * is inferred from its unit before saving. No delete is queued, so these inserts are added on top
 * of any existing rows.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.io.resp.CardLimitsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;

public class GetCardLimitsHandler extends CompositeJsonStreamHandler {

	public static final String TAG = GetCardLimitsHandler.class.getSimpleName();

	public GetCardLimitsHandler(String vkey) {
		super(vkey);
	}

	@Override
	public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
		ArgumentsAndBatchOperations argumentsAndOperations = new ArgumentsAndBatchOperations();

		Gson gson = ParserUtils.newGson();
		CardLimitsResponse response = gson.fromJson(jsonReader, CardLimitsResponse.class);
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		if (response.cardLimits != null) {
			// The batch list is assigned only when the response has a limit list; otherwise this
			// method leaves batchOperations unset.
			argumentsAndOperations.batchOperations = new ArrayList<ContentProviderOperation>();

			for (CardLimit cardLimit : response.cardLimits) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(RaltenorContract.CardLimits.URI_CONTENT);

				builder.withValue("cardId", cardLimit.cardId);
				builder.withValue("current", cardLimit.current);
				builder.withValue("cycleType", cardLimit.cycleType);
				builder.withValue("limit_", cardLimit.limit);
				builder.withValue("limitId", cardLimit.limitId);
				builder.withValue("limitTitle", cardLimit.limitTitle);
				builder.withValue("limitUnit", cardLimit.limitUnit);

				// Infers a missing type: a null or empty unit means QUANTIFIED, and any unit text
				// means MONETARY. For example, unit "RUB" gives MONETARY.
				if (cardLimit.limitType == null) {
					if (TextUtils.isEmpty(cardLimit.limitUnit)) {
						// The inferred type is written back onto the response object, so the
						// Bundle built below carries it as well.
						cardLimit.limitType = CardLimit.LimitType.QUANTIFIED;
					} else {
						cardLimit.limitType = CardLimit.LimitType.MONETARY;
					}
				}
				// The enum is stored by its constant name.
				builder.withValue("limitType", cardLimit.limitType.name());

				builder.withValue("remain", cardLimit.remain);
				builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
				builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

				argumentsAndOperations.batchOperations.add(builder.build());
			}
		}

		Bundle resultArguments = new Bundle();
		resultArguments.putSerializable("extra_results", response);
		argumentsAndOperations.resultArguments = resultArguments;
		return argumentsAndOperations;
	}

}
