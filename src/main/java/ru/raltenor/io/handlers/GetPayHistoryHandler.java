/*
 * Turns a document-history JSON response into inserts for the pay-history table, optionally
 * preceded by a delete of all its rows. Each document inside each document type becomes one row.
 * That row holds the type, a fixed set of copied fields, and the whole document as JSON text.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.pay.doc.history.IbDocHistoryResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;

public class GetPayHistoryHandler extends JsonHandler {
	public static final String				TAG	= GetPayHistoryHandler.class.getSimpleName();

	public boolean								clearBeforeInsert;

	public GetPayHistoryHandler(String authority, boolean clearBeforeInsert) {
		super(authority);
		this.clearBeforeInsert = clearBeforeInsert;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException {
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// When clearBeforeInsert is set, the delete goes first in the list so the inserts that
		// follow survive it.
		if (clearBeforeInsert) {
			operations.add(ContentProviderOperation.newDelete(RaltenorContract.PayHistory.URI_CONTENT).build());
		}
		Gson gson = ParserUtils.newGson();
		IbDocHistoryResponse response = gson.fromJson(reader, IbDocHistoryResponse.class);
		// These keys are copied from each document into same-named columns when present. Any other
		// key survives only inside the doc JSON.
		String fields[] = new String[] { "datComplete", "docDatBnk", "docId", "docStatusDesc", "docStatus", "docTypeDesc", "docType",
				"recId", "srcId", "srcType" };
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		} else {
			for (int i = 0; i < response.docTypes.length; i++) {
				// A type with no doc array contributes no rows.
				if (response.docTypes[i].doc == null) {
					continue;
				}
				for (int j = 0; j < response.docTypes[i].doc.length; j++) {
					final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.PayHistory.URI_CONTENT);
					builder.withValue("type", response.docTypes[i].type);

					// Documents are untyped, so Gson yields a LinkedTreeMap for a JSON object. Any
					// other shape still gets a row, but with only the type, doc and flag columns.
					if (response.docTypes[i].doc[j] instanceof LinkedTreeMap) {
						LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) response.docTypes[i].doc[j];
						for (int k = 0; k < fields.length; k++) {
							if (map.containsKey(fields[k])) {
								Object v = map.get(fields[k]);
								// Gson parses numbers as Double; store whole values as Long
								if (map.get(fields[k]) instanceof Double) {
									// longValue truncates, so 12345.0 becomes 12345 and 2.7 would
									// become 2.
									v = new Long(((Double) v).longValue());
								}
								builder.withValue(fields[k], v);
							}
						}
					}
					builder.withValue("doc", gson.toJson(response.docTypes[i].doc[j]));
					builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
					builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
					operations.add(builder.build());
				}
			}
		}
		return operations;
	}
}
