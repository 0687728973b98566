/*
 * Turns the "states" array of a JSON object into database updates for geo points. Each state item
 * becomes an update keyed by office_id. Updates queue in the shared operations list and are
 * applied through the content resolver in batches once more than 100 pile up. A final batch
 * applies the rest, plus a delete of rows whose office_id was not received when more than one id
 * was read. drainOperations swaps in a fresh list before each batch is sent.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.OfficeStatusItem;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;

public class GetOfficeStatusHandler extends JsonHandler {

	public static final String TAG		= GetOfficeStatusHandler.class.getSimpleName();
	public static final String STATES	= "states";
	
	/**
	 * Pending operations. drainOperations replaces this list rather than clearing it, so a batch
	 * being applied never shares its list with new additions.
	 */
	public ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	/**
	 * Every office id read by applyStates. It feeds the NOT IN selection of the final delete.
	 */
	public List<Long> officeIds = new ArrayList<Long>();
	public Gson gson;

	public GetOfficeStatusHandler(String authority) {
		super(authority);
		gson = ParserUtils.newGson();
	}

	public final void addOperation(ContentProviderOperation operation) {
		operations.add(operation);
	}

	/**
	 * Applies everything pending as one batch under this handler's authority. With nothing pending
	 * it returns an empty list and makes no resolver call.
	 */
	public final List<ContentProviderResult> applyOperations(ContentResolver resolver)
			throws RemoteException, OperationApplicationException {
		final ArrayList<ContentProviderOperation> operations = drainOperations();
		if (operations.isEmpty()) {
			return new ArrayList<ContentProviderResult>();
		}
		return Arrays.asList(resolver.applyBatch(getAuthority(), operations));
	}
	
	/**
	 * Returns results only when adding this operation pushed the batch over the limit. Otherwise
	 * the operation waits and the returned list is empty.
	 */
	public final List<ContentProviderResult> queueOperation(ContentProviderOperation operation, ContentResolver resolver) throws RemoteException, OperationApplicationException {
		final List<ContentProviderResult> resultList = new ArrayList<ContentProviderResult>();
		addOperation(operation);
		// Apply this batch if it has gotten too large
		if (isBatchFull()) {
			resultList.addAll(applyOperations(resolver));
		}
		return resultList;
	}
	
	/**
	 * Deletes every geo point whose office_id is not among ids, meaning offices absent from the
	 * latest response.
	 */
	public final ContentProviderOperation buildDeleteOperation(List<Long> ids) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(GeoPointsProvider.GeoPoint.URI_CONTENT);
		builder.withSelection(buildIdSelection(ids), null);
		return builder.build();
	}

	public final ContentProviderOperation buildUpdateOperation(OfficeStatusItem officeStatusItem) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.
				newUpdate(GeoPointsProvider.GeoPoint.URI_CONTENT);
		// Concatenating with an empty string turns the id into the String that selection arguments
		// require.
		builder.withSelection("office_id = ? ", new String[] { officeStatusItem.id + "" });
		// Work time, images and rates are stored as JSON text, so whoever reads these columns must
		// parse them back with Gson.
		builder.withValue("office_status_work_time", gson.toJson(officeStatusItem.workTime));
		builder.withValue("office_images", gson.toJson(officeStatusItem.images));
		builder.withValue("office_rates", gson.toJson(officeStatusItem.rates));
		builder.withValue("office_close_in_time", officeStatusItem.closeInTime);
		builder.withValue("office_status", officeStatusItem.status);
		// Stamps each updated row with the current time as formatted by DateUtils.getNowSqlite.
		builder.withValue("update_time_of_status", DateUtils.getNowSqlite());
		return builder.build();
	}
	
	/**
	 * For ids [3, 7, 9] this builds "office_id NOT IN (3,7,9)". The prefix goes before the first
	 * id, a comma before each later id, and the closing parenthesis after the loop.
	 */
	public final String buildIdSelection(List<Long> ids) {
		StringBuffer selection = new StringBuffer();
		for (Long id : ids) {
			if (selection.length() == 0) {
				selection.append("office_id NOT IN (");
			} else {
				selection.append(',');
			}
			selection.append(String.valueOf(id));
		}
		selection.append(')');
		return selection.toString();
	}
	
	public final boolean isBatchFull() {
		// The test is strictly greater than 100, so the 101st queued operation triggers a batch
		// apply.
		return operations.size() > 100;
	}
	
	/**
	 * Expects the reader to be positioned at the start of the array. Each item is deserialized,
	 * turned into an update and queued, with a flush whenever the batch fills. Results from those
	 * flushes and from the final apply are collected in the order they happen.
	 */
	public final ContentProviderResult[] applyStates(JsonReader reader, ContentResolver resolver)
			throws IOException, RemoteException, OperationApplicationException {
		final List<ContentProviderResult> resultList = new ArrayList<ContentProviderResult>();
		reader.beginArray();
		while (reader.hasNext()) {
			final OfficeStatusItem officeStatusItem = gson.fromJson(reader, OfficeStatusItem.class);
			final ContentProviderOperation operation = buildUpdateOperation(officeStatusItem);
			officeIds.add(officeStatusItem.id);
			resultList.addAll(queueOperation(operation, resolver));
		}
		// The delete is added only when more than one id was read. It comes after all updates, so
		// it runs last in the final batch.
		if (officeIds.size() > 1) {
			final ContentProviderOperation deleteOffice = buildDeleteOperation(officeIds);
			addOperation(deleteOffice);
		}
		final List<ContentProviderResult> apply = applyOperations(resolver);
		resultList.addAll(apply);
		// The hasNext loop has consumed every element, so the reader sits at the array's end here.
		reader.endArray();
		return resultList.toArray(new ContentProviderResult[resultList.size()]);
	}
	
	/**
	 * Hands the current list to the caller and starts a new empty one, so the caller owns the
	 * returned list.
	 */
	public final ArrayList<ContentProviderOperation> drainOperations() {
		final ArrayList<ContentProviderOperation> operations = this.operations;
		this.operations = new ArrayList<ContentProviderOperation>();
		return operations;
	}

	@Override
	public ContentProviderResult[] parseAndApply(JsonReader reader, ContentResolver resolver)
			throws HandlerException {
		// Stays null when the object has no "states" field. If the field appears twice, the second
		// call's results replace the first.
		ContentProviderResult[] result = null;
		try {
			reader.beginObject();
			// Only the "states" field is applied; any other field is skipped.
			while (reader.hasNext()) {
				if (STATES.equals(reader.nextName())) {
					result = applyStates(reader, resolver);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			throw new HandlerException("Problem applying office status", e);
		} catch (RemoteException e) {
			throw new HandlerException("Problem applying office status", e);
		} catch (OperationApplicationException e) {
			throw new HandlerException("Problem applying office status", e);
		}

		return result;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver)
			throws HandlerException {
		return null;
	}
}
