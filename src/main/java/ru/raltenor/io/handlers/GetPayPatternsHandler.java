/*
 * Replaces the stored payment patterns with those in a JSON response. A delete of every pattern
 * row comes first. Then each pattern of each document type gets one insert carrying the type and
 * the pattern's doc as JSON text. Any failure is logged and surfaces as a HandlerException.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.pay.doc.pattern.GetDocPatternsResponse;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPatternType;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;

public class GetPayPatternsHandler extends JsonHandler {

	public static final String	TAG				= GetPayPatternsHandler.class.getName();

	public static final String	FIELD_ERROR_CODE	= "errorCode";
	public static final String	DOC_TYPES		= "docTypes";
	public static final String	PATTERNS		= "patterns";

	public GetPayPatternsHandler(String authority) {
		super(authority);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException {
		try {
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// Placed first so the in-order batch clears old patterns before inserting the new
			// ones.
			operations.add(ContentProviderOperation.newDelete(RaltenorContract.PayPattern.URI_CONTENT).build());

			// gson is the field provided by JsonHandler, since this class declares none.
			GetDocPatternsResponse response = gson.fromJson(reader, GetDocPatternsResponse.class);
			if (response.errorCode != null) {
				throw new HandlerException(response.createErrorCodeHolder());
			}

			for (IbDocPatternType patterns : response.docTypes) {
				String type = patterns.type;
				for (int i = 0; i < patterns.patterns.length; i++) {
					IbDocPattern pattern = patterns.patterns[i];
					final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.PayPattern.URI_CONTENT);
					builder.withValue("patternId", pattern.patternId);
					builder.withValue("label", pattern.label);
					builder.withValue("patternStatus", pattern.patternStatus);
					builder.withValue("usages", pattern.usages);
					builder.withValue("lastUsage", pattern.lastUsage);
					builder.withValue("doc", gson.toJson(pattern.doc));
					builder.withValue("type", type);
					// Patterns are flagged local as FALSE_VALUE while synced is TRUE_VALUE.
					builder.withValue("local", RaltenorContract.BaseEntity.FALSE_VALUE);
					builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
					operations.add(builder.build());
				}
			}
			return operations;
		} catch(HandlerException e) {
			Logger.e(e);
			throw e;
		} catch(Exception e) {
			Logger.e(e);
			throw new HandlerException("Ошибка обмена данными.", e);
		}
	}
}
