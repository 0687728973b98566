/*
 * Streams an ATM status report into the GeoPoint table in batches instead of returning one
 * operation list. parseAndApply walks the top-level object and hands the states array to
 * parseStates. parseStates reads the items one at a time and turns each into an update of the
 * alive flag, the status time and the optional notes info. Each update is queued in
 * pendingOperations, and whenever more than 100 are queued they are applied through the
 * ContentResolver at once. At the end, a delete of points absent from the reply is queued and the
 * remainder is applied; the results of every batch are collected and returned.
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
import ru.raltenor.io.resp.AtmStatusItem;
import ru.raltenor.io.resp.NotesInfo;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Обработчик отчета по состоянию точек
 */
public class GetAtmStatusHandler extends JsonHandler {
    public static final String TAG = GetAtmStatusHandler.class.getSimpleName();
    public static final String JSON_STATES = "states";

    /**
     * A queue shared by the batching methods; takePendingOperations replaces the list instead of
     * clearing it.
     */
    public ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();
    public Gson gson;

    public GetAtmStatusHandler(String authority) {
        super(authority);

        gson = ParserUtils.newGson();
    }

    public final void addPendingOperation(ContentProviderOperation operation) {
        pendingOperations.add(operation);
    }

    /**
     * An empty queue returns an empty list without calling applyBatch; otherwise the whole queue
     * is applied under this handler's authority.
     */
    public final List<ContentProviderResult> applyPendingOperations(ContentResolver cr) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = takePendingOperations();
        if (operations.isEmpty()) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(cr.applyBatch(getAuthority(), operations));
        }
    }

    /**
     * Returns results only when this call triggered a flush; otherwise the list is empty.
     */
    public final List<ContentProviderResult> addAndApplyIfFull(ContentProviderOperation operation, ContentResolver cr) throws RemoteException, OperationApplicationException {
        List<ContentProviderResult> results = new ArrayList<>();
        addPendingOperation(operation);
        if (isBatchFull()) {
            results.addAll(applyPendingOperations(cr));
        }

        return results;
    }


    public final ContentProviderOperation buildStatusUpdate(AtmStatusItem statusItem) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(GeoPointsProvider.GeoPoint.URI_CONTENT);
        // Points are matched by atm_id, using the item's id as the argument.
        builder.withSelection("atm_id = ? ", new String[]{String.valueOf(statusItem.id)});
        builder.withValue("alive", statusItem.alive);
        // The status time is the moment of parsing, not a value from the reply.
        builder.withValue("update_time_of_status", DateUtils.getNowSqlite());
        NotesInfo[] notesInfos = statusItem.notesInfo;
        // notes_info is written only for a non-empty array, so a null or empty one leaves the
        // stored value unchanged.
        if (notesInfos != null && notesInfos.length > 0) {
            builder.withValue("notes_info", gson.toJson(notesInfos));
        }

        return builder.build();
    }

    public final ContentProviderOperation buildDeleteMissing(List<Long> ids) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(GeoPointsProvider.GeoPoint.URI_CONTENT);
        // The ids are written into the clause itself, so no selection arguments are passed.
        builder.withSelection(buildNotInClause(ids), null);
        return builder.build();
    }

    /**
     * For example, ids 5, 7 and 9 give "atm_id NOT IN (5,7,9)"; an empty list gives just ")".
     */
    public final String buildNotInClause(List<Long> ids) {
        StringBuffer buf = new StringBuffer();
        for (Long id : ids) {
            if (buf.length() == 0) {
                buf.append("atm_id NOT IN (");
            } else {
                buf.append(',');
            }
            buf.append(String.valueOf(id));
        }
        buf.append(')');

        return buf.toString();
    }

    /**
     * The check is strictly greater than 100, so a batch is flushed when it reaches 101
     * operations.
     */
    public final boolean isBatchFull() {
        return pendingOperations.size() > 100;
    }

    /**
     * Example with 250 items: batches of 101 are flushed after the 101st and the 202nd item. The
     * remaining 48 updates plus the delete are applied together at the end.
     */
    public final ContentProviderResult[] parseStates(JsonReader jsonStream, ContentResolver cr) throws IOException, RemoteException, OperationApplicationException {
        List<Long> ids = new ArrayList<>();
        List<ContentProviderResult> results = new ArrayList<>();
        jsonStream.beginArray();
        while (jsonStream.hasNext()) {
            // Each call reads exactly one array element and advances the reader to the next.
            AtmStatusItem item = gson.fromJson(jsonStream, AtmStatusItem.class);
            ContentProviderOperation operation = buildStatusUpdate(item);
            ids.add(item.id);
            results.addAll(addAndApplyIfFull(operation, cr));
        }

        // удаляем точки, отсутствующие в ответе
        if (ids.size() > 1) {
            // The delete is queued only when the reply holds at least two ids. Because it is
            // queued after all updates, it runs in the final batch.
            addPendingOperation(buildDeleteMissing(ids));
        }

        // Flushes whatever is still queued, including the delete.
        results.addAll(applyPendingOperations(cr));

        jsonStream.endArray();

        return results.toArray(new ContentProviderResult[results.size()]);
    }

    /**
     * Swaps in a fresh list so that operations added afterwards go into a new batch.
     */
    public final ArrayList<ContentProviderOperation> takePendingOperations() {
        ArrayList<ContentProviderOperation> result = pendingOperations;
        pendingOperations = new ArrayList<ContentProviderOperation>();
        return result;
    }

    @Override
    public ContentProviderResult[] parseAndApply(JsonReader jsonStream, ContentResolver cr) throws HandlerException {
        // Stays null when the object has no "states" field, and is returned as null in that case.
        ContentProviderResult[] results = null;
        try {
            jsonStream.beginObject();
            // Only the "states" field is processed; any other field is skipped.
            while (jsonStream.hasNext()) {
                if (JSON_STATES.equals(jsonStream.nextName())) {
                    // If "states" appears more than once, the later result replaces the earlier
                    // one.
                    results = parseStates(jsonStream, cr);
                } else {
                    jsonStream.skipValue();
                }
            }
            jsonStream.endObject();
        } catch (IOException e) {
            // All three checked exceptions are wrapped the same way; batches applied before the
            // failure are not undone here.
            throw new HandlerException("Problem applying atm status", e);
        } catch (RemoteException e) {
            throw new HandlerException("Problem applying atm status", e);
        } catch (OperationApplicationException e) {
            throw new HandlerException("Problem applying atm status", e);
        }

        return results;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader jsonStream, ContentResolver cr) throws HandlerException {
        // Always returns null; the work is done only in parseAndApply.
        return null;
    }
}
