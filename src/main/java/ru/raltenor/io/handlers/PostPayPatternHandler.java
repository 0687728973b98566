/*
 * Handles the reply to saving a payment pattern and turns it into a content-provider batch. parse
 * reads the reply with Gson, and a non-null error code throws at once. A successful response code
 * yields one insert into the PayPattern table. That insert is built from the returned pattern plus
 * the type and usage count given to the constructor. Any other code throws with the check messages
 * joined, and the batch is returned for the caller to apply.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.pay.DocCheckDescItem;
import ru.raltenor.io.resp.pay.doc.pattern.PostPayPatternsResponse;
import ru.raltenor.provider.RaltenorContract;

public class PostPayPatternHandler extends JsonHandler {

	/**
	 * Written to the "type" column of the inserted row.
	 */
	public String patternType;
	/**
	 * Written to the "usages" column; the one-argument constructor sets it to 0.
	 */
	public int usageCount;

	public PostPayPatternHandler(String patternType) {
		this(patternType, 0);
	}

	public PostPayPatternHandler(String patternType, int usageCount) {
		super("ru.raltenor");
		this.patternType = patternType;
		this.usageCount = usageCount;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		PostPayPatternsResponse postPayPatternsResponse = gson.fromJson(reader, PostPayPatternsResponse.class);

		if (postPayPatternsResponse.errorCode != null) {
			throw new HandlerException(postPayPatternsResponse.createErrorCodeHolder());
		}
        if (postPayPatternsResponse.isResponseCodeSuccess()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.PayPattern.URI_CONTENT);
            builder.withValue("patternId", postPayPatternsResponse.pattern.patternId);
            builder.withValue("label", postPayPatternsResponse.pattern.label);
            builder.withValue("patternStatus", postPayPatternsResponse.pattern.patternStatus);
            builder.withValue("usages", usageCount);
            builder.withValue("lastUsage", postPayPatternsResponse.pattern.lastUsage);
            // The pattern's doc object is stored as a single JSON string rather than as separate
            // columns.
            builder.withValue("doc", gson.toJson(postPayPatternsResponse.pattern.doc));
            builder.withValue("type", patternType);
            builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
            builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
            batch.add(builder.build());
        } else {
            StringBuilder errorBuilder = new StringBuilder();
            for (DocCheckDescItem docCheckDescItem : postPayPatternsResponse.checkResult) {
                errorBuilder.append(docCheckDescItem.errorMessage);
                errorBuilder.append("\n");
            }
            // Each check message is followed by a newline, so messages "A" and "B" give "A\nB\n";
            // this text is passed with code 2.
            throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(Integer.valueOf(2), errorBuilder.toString()));
        }

		return batch;
	}

}
