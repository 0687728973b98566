/*
 * Turns a streamed JSON reply holding card types, categories, companies and discounts into content
 * provider operations, plus an update time in a result Bundle. parse walks the top-level object
 * and hands each known array to parseArray. parseArray reads one object at a time through readRow
 * and the per-type readers into a ParsedRow, files it into a shared ChangeSet with deleteOrInsert,
 * then drains that set with buildOperations into delete and insert operations. Company points are
 * gathered in a CompanyBuffer while their company is read, and are dropped unless their
 * coordinates parse. Each kept point gets a distance from computeDistance against the
 * constructor's location.
 */
package ru.raltenor.discounts.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import ru.raltenor.discounts.io.CompositeJsonStreamHandler;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.resp.Contact;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.io.resp.FullAddress;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Each instance keeps a lazily built Gson, the caller's location and a distance factor cached from
 * it, while the ChangeSet is created fresh in every parse call.
 */
public class GetDiscountsHandler extends CompositeJsonStreamHandler {

    /**
     * Stays null until the first getGson call, so read it through getGson rather than directly.
     */
    public Gson gson;
    public static final String TAG = "GetDiscountsHandler";

    /**
     * Reference position for computeDistance; it may be null, and then every point with valid
     * coordinates gets Double.MAX_VALUE as its distance.
     */
    public Location location;
    /**
     * Filled on the first computeDistance call that has a location and reused afterwards, so it
     * reflects the latitude location had at that first call.
     */
    public Double cosLatitudeFactor;
    /**
     * Threshold handed to buildOperations; ChangeSet counts are list sizes and never negative, so
     * with zero the early return there is never taken.
     */
    public static final int MIN_COUNT_VALUES_TO_CHANGE_DB = 0;
    /**
     * Instantiates a new get discounts handler.
     *
     * @param source the source
     * @param location the location
     */
    public GetDiscountsHandler(String source, Location location) {
        super(source);
        this.location = location;
    }

    /**
     * Returns one flat operation list for all arrays, in the order their keys appear in the
     * stream, and the update time under extra_results when one was present.
     */
    @Override
    public ArgumentsAndBatchOperations parse(JsonReader reader, ContentResolver resolver)
            throws HandlerException, RemoteException, OperationApplicationException {
        ArgumentsAndBatchOperations result = new ArgumentsAndBatchOperations();
        Bundle extras = new Bundle();
        String jsonTime = null;

        // One ChangeSet is shared by all four arrays; buildOperations empties it after each row,
        // so nothing carries over from one row to the next.
        ChangeSet changeSet = new ChangeSet();
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();

        try {
            // Read the entire message and look for useful items
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("cardTypes".equals(name)) {
                    operations.addAll(parseArray(resolver, reader, name, changeSet));
                } else if ("categories".equals(name)) {
                    operations.addAll(parseArray(resolver, reader, name, changeSet));
                } else if ("programs".equals(name)) {
                    // Programs and subway stations are consumed without being stored; skipValue
                    // keeps the reader positioned at the next key.
                    reader.skipValue();
                } else if ("companies".equals(name)) {
                    operations.addAll(parseArray(resolver, reader, name, changeSet));
                } else if ("subwayStations".equals(name)) {
                    reader.skipValue();
                } else if ("discounts".equals(name)) {
                    operations.addAll(parseArray(resolver, reader, name, changeSet));
                } else if ("updateTime".equals(name)) {
                    // The cast means the parser must return a String here, or a ClassCastException
                    // ends parsing; the value is kept below only when non-empty.
                    jsonTime = (String) nextParserValue(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            if (!TextUtils.isEmpty(jsonTime)) {
                extras.putString("extra_results", jsonTime);
            }

            result.batchOperations = operations;
            result.resultArguments = extras;
        } catch (IOException e) {
            // Reader failures surface as HandlerException with the original exception kept as its
            // cause.
            throw new HandlerException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Parses the array.
     *
     * @param resolver the resolver
     * @param reader the reader
     * @param dataType the data type
     * @param changeSet the change set
     * @return the array list
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final ArrayList<ContentProviderOperation> parseArray(ContentResolver resolver,
            JsonReader reader, String dataType, ChangeSet changeSet) throws IOException {
        // Each array element must be an object; the returned list holds, element by element, that
        // element's deletes followed by its inserts as built by buildOperations.
        reader.beginArray();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        while (reader.hasNext()) {
            reader.beginObject();
            // readRow consumes every field of the object, which is what lets endObject below find
            // the closing brace.
            ParsedRow row = readRow(reader, dataType, changeSet);
            deleteOrInsert(row, changeSet);
            reader.endObject();
            // buildOperations clears the incoming and the existing lists, so one row is not
            // emitted twice.
            operations.addAll(buildOperations(resolver, changeSet, MIN_COUNT_VALUES_TO_CHANGE_DB));
        }
        reader.endArray();
        return operations;
    }

    // ------------------------------------------------------------------------
    // catypes
    // ------------------------------------------------------------------------

    /**
     * Read card type.
     *
     * @param reader the reader
     * @param name the name
     * @param row the row
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void readCardType(JsonReader reader, String name, ParsedRow row) throws IOException {
        // The value is read before dispatch, so unknown keys are consumed too and simply not
        // stored; orderNumber is cast to Long, so any other number type would throw
        // ClassCastException.
        Object value = nextParserValue(reader);
        ContentValues values = row.values;
        if ("name".equals(name)) {
            values.put("ct_name", (String) value);
        } else if ("paySystemName".equals(name)) {
            values.put("ct_pay_system_name", (String) value);
        } else if ("orderNumber".equals(name)) {
            values.put("ct_order_number", (Long) value);
        }
    }

    // ------------------------------------------------------------------------
    // categories
    // ------------------------------------------------------------------------

    /**
     * Read category.
     *
     * @param reader the reader
     * @param name the name
     * @param row the row
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void readCategory(JsonReader reader, String name, ParsedRow row) throws IOException {
        // Same pattern as readCardType: the value is always consumed, and only name and parentId
        // are stored.
        Object value = nextParserValue(reader);
        ContentValues values = row.values;
        if ("name".equals(name)) {
            values.put("dc_category_name", (String) value);
        } else if ("parentId".equals(name)) {
            values.put("dc_parent_id", (Long) value);
        }
    }

    // ------------------------------------------------------------------------
    // companies
    // ------------------------------------------------------------------------

    /**
     * Read company.
     *
     * @param reader the reader
     * @param name the name
     * @param row the row
     * @param buffer the buffer
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void readCompany(JsonReader reader, String name, ParsedRow row, CompanyBuffer buffer)
            throws IOException {
        // Unlike the card type and category readers, each branch here reads its own value, and
        // unknown keys fall through to skipValue.
        ContentValues values = row.values;
        if ("contacts".equals(name)) {
            // Contacts are parsed into a Contact and written back with Gson, so the stored text is
            // Gson's rendering of that object rather than the raw input.
            String res = getGson().toJson((Contact) getGson().fromJson(reader, Contact.class));
            values.put("c_contacts", res);
        } else if ("description".equals(name)) {
            values.put("c_description", (String) nextParserValue(reader));
        } else if ("name".equals(name)) {
            // String.valueOf gives the text "null" if the parser returns null for this key.
            String companyName = String.valueOf(nextParserValue(reader));
            values.put("c_name", companyName);
            values.put("c_normalized_name", companyName.toLowerCase());
            // The name is also kept in the buffer, so readRow can copy it onto every point of this
            // company once the object ends.
            buffer.name = companyName;
        } else if ("points".equals(name)) {
            reader.beginArray();
            ContentValues point;
            while (reader.hasNext()) {
                reader.beginObject();
                point = new ContentValues();
                // The point is added before its fields are read and removed again below if its
                // coordinates do not yield a distance.
                buffer.points.add(point);
                while (reader.hasNext()) {
                    readCompanyPoint(reader, reader.nextName(), point);
                }
                // computeDistance returns null when latitude or longitude is missing or
                // unparsable, which is what drops the point.
                Double distance = computeDistance(point);
                if (distance != null) {
                    point.put("cp_length", distance);
                } else {
                    buffer.points.remove(point);
                }
                reader.endObject();
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
    }

    // ------------------------------------------------------------------------
    // discounts
    // ------------------------------------------------------------------------

    /**
     * Read discount.
     *
     * @param reader the reader
     * @param name the name
     * @param row the row
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void readDiscount(JsonReader reader, String name, ParsedRow row) throws IOException {
        // Each branch consumes exactly one value; keys not listed are skipped.
        ContentValues values = row.values;
        if ("announcement".equals(name)) {
            values.put("d_announcement", (String) nextParserValue(reader));
        } else if ("caption".equals(name)) {
            values.put("d_caption", (String) nextParserValue(reader));
        } else if ("cardTypes".equals(name)) {
            // For items with card type ids 3 and 7, d_card_type_ids becomes "3,7," with a trailing
            // comma, and an empty or null array gives an empty string. The minDiscount and
            // maxDiscount fields are each folded with maxNullable, skipping nulls, and each column
            // is written only when some item had a value.
            DiscountCardTypeItem[] source = (DiscountCardTypeItem[]) getGson().fromJson(reader,
                    DiscountCardTypeItem[].class);
            StringBuilder sb = new StringBuilder();
            Double minDiscount = null;
            Double maxDiscount = null;
            if (source != null && source.length > 0) {
                for (int i = 0; i < source.length; i++) {
                    sb.append(source[i].cardTypeId).append(",");
                    minDiscount = maxNullable(source[i].minDiscount, minDiscount);
                    maxDiscount = maxNullable(source[i].maxDiscount, maxDiscount);
                }
            }
            if (minDiscount != null) {
                values.put("d_min_d", minDiscount);
            }
            if (maxDiscount != null) {
                values.put("d_max_d", maxDiscount);
            }
            // The whole array is also stored as Gson's JSON for the parsed items, next to the
            // plain id list.
            values.put("d_card_types", getGson().toJson(source));
            values.put("d_card_type_ids", sb.toString());
        } else if ("categoryId".equals(name)) {
            values.put("d_category_id", (Long) nextParserValue(reader));
        } else if ("companyId".equals(name)) {
            values.put("d_company_id", (Long) nextParserValue(reader));
        } else if ("companyPointId".equals(name)) {
            values.put("d_company_point_id", (Long) nextParserValue(reader));
        } else if ("conditions".equals(name)) {
            values.put("d_conditions", (String) nextParserValue(reader));
        } else if ("discount".equals(name)) {
            values.put("d_discount", (String) nextParserValue(reader));
        } else if ("forWholeCompany".equals(name)) {
            // Only a Boolean true maps to TRUE_VALUE; false, null or a value of any other type
            // stores FALSE_VALUE.
            boolean forWholeCompany = Boolean.TRUE.equals(nextParserValue(reader));
            if (forWholeCompany) {
                values.put("d_for_whole_company", RaltenorContract.BaseEntity.TRUE_VALUE);
            } else {
                values.put("d_for_whole_company", RaltenorContract.BaseEntity.FALSE_VALUE);
            }
        } else if ("instructions".equals(name)) {
            values.put("d_instructions", (String) nextParserValue(reader));
        } else if ("programId".equals(name)) {
            values.put("d_program_id", (Long) nextParserValue(reader));
        } else if ("validity".equals(name)) {
            values.put("d_validity", (String) nextParserValue(reader));
        } else if ("startDate".equals(name)) {
            // A null date is stored as 0 rather than left out; see readDateAsLong.
            values.put("d_start_date", Long.valueOf(readDateAsLong(reader)));
        } else if ("endDate".equals(name)) {
            values.put("d_end_date", Long.valueOf(readDateAsLong(reader)));
        } else {
            reader.skipValue();
        }
    }

    // ------------------------------------------------------------------------
    // company points
    // ------------------------------------------------------------------------

    /**
     * Read company point.
     *
     * @param reader the reader
     * @param name the name
     * @param point the point
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void readCompanyPoint(JsonReader reader, String name, ContentValues point)
            throws IOException {
        // Fills the ContentValues of a single point; the id goes to cp_company_point_id, the same
        // column getIdColumn uses for point deletes.
        if ("id".equals(name)) {
            point.put("cp_company_point_id", (Long) nextParserValue(reader));
        } else if ("fullAddress".equals(name)) {
            // mapRegionId is copied only when both the address object and that field are present,
            // while the full address is always stored as Gson's JSON for the parsed object.
            FullAddress address = (FullAddress) getGson().fromJson(reader, FullAddress.class);
            String fullAddress = getGson().toJson(address);
            if (address != null && address.mapRegionId != null) {
                point.put("cp_map_region_id", address.mapRegionId);
            }
            point.put("cp_full_address", fullAddress);
        } else if ("address".equals(name)) {
            String address = String.valueOf(nextParserValue(reader));
            point.put("cp_address", address);
            point.put("cp_normalized_address", address.toLowerCase());
        } else if ("contacts".equals(name)) {
            String res = getGson().toJson((Contact) getGson().fromJson(reader, Contact.class));
            point.put("cp_contacts", res);
        } else if ("latitude".equals(name)) {
            point.put("cp_latitude", String.valueOf(nextParserValue(reader)));
        } else if ("longitude".equals(name)) {
            point.put("cp_longitude", String.valueOf(nextParserValue(reader)));
        } else if ("subwayStationId".equals(name)) {
            // Subway station ids are consumed and not stored.
            reader.skipValue();
        } else if ("workSchedule".equals(name)) {
            point.put("cp_work_schedule", (String) nextParserValue(reader));
        } else {
            reader.skipValue();
        }
    }

    // ------------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------------

    /**
     * @return the lazily created gson
     */
    public final Gson getGson() {
        // Built through ParserUtils on the first call and reused for all later parsing by this
        // instance.
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    /**
     * Read next row.
     *
     * @param reader
     *            a JsonReader
     * @param dataType
     *            the type of row
     * @param changeSet
     *            the change set
     * @return the parsed row
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public final ParsedRow readRow(JsonReader reader, String dataType, ChangeSet changeSet)
            throws IOException {
        // Reads the fields of one already opened object, and every key consumes exactly one value:
        // in the id branch, the deleted branch, a per-type reader or skipValue.
        ParsedRow row = new ParsedRow();
        CompanyBuffer companyBuffer = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The id key is handled twice. Its value is consumed here, and then in the type branch
            // below addIdToContentValue succeeds for it, which sets the row's uri instead of
            // calling a reader that would read another value.
            if ("id".equals(name)) {
                row.id = (Long) nextParserValue(reader);
            }

            if ("deleted".equals(name)) {
                Object value = nextParserValue(reader);
                // Only a Boolean true counts as deleted and any other value makes the row an
                // upsert; an object with no deleted key leaves the field null.
                row.deleted = Boolean.TRUE.equals(value);
            } else {
                if ("cardTypes".equals(dataType)) {
                    // addIdToContentValue returns true only on the id key itself, when a non-null
                    // id has just been read; later keys find the column already set and go to the
                    // reader.
                    if (row.addIdToContentValue("ct_card_type_id")) {
                        row.uri = DiscountsProvider.CardType.URI_CONTENT;
                    } else {
                        readCardType(reader, name, row);
                    }
                } else if ("categories".equals(dataType)) {
                    if (row.addIdToContentValue("dc_category_id")) {
                        row.uri = DiscountsProvider.DiscountCat.URI_CONTENT;
                    } else {
                        readCategory(reader, name, row);
                    }
                } else if ("companies".equals(dataType)) {
                    if (row.addIdToContentValue("c_company_id")) {
                        row.uri = DiscountsProvider.Company.URI_CONTENT;
                    } else {
                        // The buffer is created on the first field handed to readCompany, so only
                        // company rows ever get one.
                        if (companyBuffer == null) {
                            companyBuffer = new CompanyBuffer();
                        }
                        readCompany(reader, name, row, companyBuffer);
                    }
                } else if ("discounts".equals(dataType)) {
                    if (row.addIdToContentValue("d_discount_id")) {
                        row.uri = DiscountsProvider.Discount.URI_CONTENT;
                    } else {
                        readDiscount(reader, name, row);
                    }
                } else {
                    reader.skipValue();
                }
            }
        }
        // Points are queued straight into the incoming batch here, tagged with this object's
        // row.id and the company name, instead of going through deleteOrInsert.
        if (companyBuffer != null) {
            // add values from the temporary storage
            final String companyName = companyBuffer.name;
            final String normalizedName = companyName.toLowerCase();
            for (ContentValues values : companyBuffer.points) {
                values.put("cp_company_id", row.id);
                values.put("cp_company_name", companyName);
                values.put("cp_normilized_name", normalizedName);
                values.put("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                values.put("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
                changeSet.incoming.companyPoints.add(values);
            }
        }
        return row;
    }

    /**
     * Builds the operations.
     *
     * @param resolver the resolver
     * @param changeSet the change set
     * @param minValuesToChange if change set has smaller qty of elements, method returns empty
     *            array
     * @return the array of content provider operations.
     */
    public final ArrayList<ContentProviderOperation> buildOperations(ContentResolver resolver,
            ChangeSet changeSet, int minValuesToChange) {
        // Drains the change set into one list: an IN-list delete per entity type, cascading
        // deletes for removed companies, then one insert per queued row.
        final ArrayList<ContentProviderOperation> batchOperations =
                new ArrayList<>();
        // parseArray passes zero, so this early return is never taken from there.
        if (changeSet.getCount() < minValuesToChange) {
            return batchOperations;
        }
        // delete local entries which are marked as deleted
        EntityBatch batch = changeSet.existing;
        // HashMap iteration order is unspecified, so the order of these deletes across entity
        // types is not fixed; within one type, all ids go into one statement.
        final HashMap<Uri, ArrayList<ContentValues>> deleteInfo =
                new HashMap<>();
        deleteInfo.put(DiscountsProvider.CardType.URI_CONTENT, batch.cardTypes);
        deleteInfo.put(DiscountsProvider.DiscountCat.URI_CONTENT, batch.categories);
        deleteInfo.put(DiscountsProvider.Company.URI_CONTENT, batch.companies);
        deleteInfo.put(DiscountsProvider.CompanyPoint.URI_CONTENT, batch.companyPoints);
        deleteInfo.put(DiscountsProvider.Discount.URI_CONTENT, batch.discounts);
        Set<Uri> keys = deleteInfo.keySet();
        for (Uri key : keys) {
            ArrayList<ContentValues> list = deleteInfo.get(key);
            StringBuilder selectionBuilder = null;
            if (list.size() > 0) {
                // Example: two deleted categories with ids 4 and 9 give the selection
                // "dc_category_id IN (4,9)" with no selection arguments.
                String idColumn = getIdColumn(key);
                for (int i = 0; i < list.size(); i++) {
                    final ContentValues values = list.get(i);
                    Object value = values.get(idColumn);
                    if (selectionBuilder == null) {
                        selectionBuilder = new StringBuilder(
                                idColumn + " IN (");
                    } else {
                        selectionBuilder.append(",");
                    }
                    // The id is appended as text rather than bound as an argument; entries queued
                    // by deleteOrInsert hold row.id, a Long.
                    selectionBuilder.append(String.valueOf(value));
                }
                if (selectionBuilder != null) {
                    selectionBuilder.append(")");
                    final String selection = selectionBuilder.toString();
                    final ContentProviderOperation op =
                            ContentProviderOperation.newDelete(key)
                            .withSelection(selection, new String[0]).build();
                    batchOperations.add(op);
                }
            }
        }
        // For every removed company, its points and discounts are also deleted by company id;
        // getAsString turns the stored Long into the argument text.
        for (ContentValues value : batch.companies) {
            final String companyId = value.getAsString("c_company_id");
            batchOperations.add(ContentProviderOperation
                    .newDelete(DiscountsProvider.CompanyPoint.URI_CONTENT)
                    .withSelection("cp_company_id = ?", new String[] {
                            companyId
                    }).build());
            batchOperations.add(ContentProviderOperation
                    .newDelete(DiscountsProvider.Discount.URI_CONTENT)
                    .withSelection("d_company_id = ?", new String[] {
                            companyId
                    }).build());
        }
        // The existing lists are cleared here, so their deletes are not emitted again by the next
        // call.
        changeSet.existing.cardTypes.clear();
        changeSet.existing.categories.clear();
        changeSet.existing.companies.clear();
        changeSet.existing.companyPoints.clear();
        changeSet.existing.discounts.clear();

        // Every queued ContentValues becomes its own insert with all of its columns copied, and as
        // with the deletes, the order across types follows HashMap iteration.
        batch = changeSet.incoming;
        final HashMap<Uri, ArrayList<ContentValues>> insertInfo =
                new HashMap<>();
        insertInfo.put(DiscountsProvider.CardType.URI_CONTENT,
                batch.cardTypes);
        insertInfo.put(DiscountsProvider.DiscountCat.URI_CONTENT,
                batch.categories);
        insertInfo.put(DiscountsProvider.Company.URI_CONTENT,
                batch.companies);
        insertInfo.put(DiscountsProvider.CompanyPoint.URI_CONTENT,
                batch.companyPoints);
        insertInfo.put(DiscountsProvider.Discount.URI_CONTENT,
                batch.discounts);
        keys = insertInfo.keySet();
        for (Uri key : keys) {
            ArrayList<ContentValues> list = insertInfo.get(key);
            if (list.size() > 0) {
                final ContentValues[] insertValues = list.toArray(new ContentValues[list.size()]);
                for (ContentValues values : insertValues) {
                    final ContentProviderOperation.Builder opBuilder =
                            ContentProviderOperation.newInsert(key);
                    for (String columnName : values.keySet()) {
                        final Object value = values.get(columnName);
                        opBuilder.withValue(columnName, value);
                    }
                    final ContentProviderOperation op = opBuilder.build();
                    batchOperations.add(op);
                }
                // Clearing the incoming list here leaves the change set empty, so the next row
                // starts from nothing.
                list.clear();
            }
        }
        return batchOperations;
    }

    /**
     * Gets the id column.
     *
     * @param key the key
     * @return the id column
     */
    public final String getIdColumn(Uri key) {
        // Maps each provider URI to the id column used in delete selections and returns null for
        // any other URI; buildOperations only passes the five known ones.
        if (DiscountsProvider.CardType.URI_CONTENT.equals(key)) {
            return "ct_card_type_id";
        } else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(key)) {
            return "dc_category_id";
        } else if (DiscountsProvider.Company.URI_CONTENT.equals(key)) {
            return "c_company_id";
        } else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(key)) {
            return "cp_company_point_id";
        } else if (DiscountsProvider.Discount.URI_CONTENT.equals(key)) {
            return "d_discount_id";
        } else {
            return null;
        }
    }

    /**
     * Convert date as string to long value.
     *
     * @param reader the reader
     * @return the long
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final long readDateAsLong(JsonReader reader) throws IOException {
        // A null value becomes 0; otherwise the value must be a String, and DateUtils converts it
        // into the number stored in the date columns.
        Object value = nextParserValue(reader);
        if (value == null) {
            return 0L;
        }
        return DateUtils.convertStringTimeToSqliteLong((String) value);
    }

    /**
     * As {@link Math#max(double, double)} but correctly handle null values.
     *
     * @param a the a
     * @param b the b
     * @return the double
     */
    public final Double maxNullable(Double a, Double b) {
        // Nulls are ignored: (null, 4.0) gives 4.0, (2.0, 4.0) gives 4.0, and only two nulls give
        // null.
        if (a == null && b != null) {
            return b;
        } else if (a != null && b == null) {
            return a;
        } else if (a != null && b != null) {
            return Math.max(a.doubleValue(), b.doubleValue());
        } else {
            return null;
        }
    }

    /**
     * Delete or insert.
     *
     * @param row
     *            the parsed row
     * @param changeSet
     *            the change set
     */
    public void deleteOrInsert(ParsedRow row, ChangeSet changeSet) {
        // A row with no deleted key is queued for neither insert nor delete, and a row whose uri
        // was never set matches no branch below and is dropped as well.
        if (row.deleted == null) {
            return;
        } else if (row.deleted) {
            // The delete entry holds only the id, under the column chosen by addIdToContentValue;
            // buildOperations reads it back through getIdColumn, which maps to the same names.
            ContentValues deleted = new ContentValues();
            // mark entry for deletion in database
            deleted.put(row.idColumn, row.id);

            if (DiscountsProvider.CardType.URI_CONTENT.equals(row.uri)) {
                changeSet.existing.cardTypes.add(deleted);
            } else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(row.uri)) {
                changeSet.existing.categories.add(deleted);
            } else if (DiscountsProvider.Company.URI_CONTENT.equals(row.uri)) {
                changeSet.existing.companies.add(deleted);
            } else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(row.uri)) {
                changeSet.existing.companyPoints.add(deleted);
            } else if (DiscountsProvider.Discount.URI_CONTENT.equals(row.uri)) {
                changeSet.existing.discounts.add(deleted);
            }
        } else {
            // update/insert entry in database
            row.values.put("local", RaltenorContract.BaseEntity.TRUE_VALUE);
            row.values.put("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

            // The row's own values object is queued, not a copy.
            if (DiscountsProvider.CardType.URI_CONTENT.equals(row.uri)) {
                changeSet.incoming.cardTypes.add(row.values);
            } else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(row.uri)) {
                changeSet.incoming.categories.add(row.values);
            } else if (DiscountsProvider.Company.URI_CONTENT.equals(row.uri)) {
                changeSet.incoming.companies.add(row.values);
            } else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(row.uri)) {
                changeSet.incoming.companyPoints.add(row.values);
            } else if (DiscountsProvider.Discount.URI_CONTENT.equals(row.uri)) {
                changeSet.incoming.discounts.add(row.values);
            }
        }
    }

    /**
     * Doubles pass through and Longs are widened. The texts null and NULL give null, and so does a
     * null value, since String.valueOf turns it into "null", which parseDouble rejects. Any other
     * unparsable text also gives null, while "55.75" gives 55.75.
     */
    public Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Long) {
            return ((Long) value).doubleValue();
        } else if ("null".equals(value) || "NULL".equals(value)) {
            return null;
        } else {
            try {
                return Double.parseDouble(String.valueOf(value));
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Compute distance.
     *
     * @param values the {@link ContentValues}
     * @return the double
     */
    public final Double computeDistance(ContentValues values) {
        // Returns null for a point to drop, Double.MAX_VALUE when no location is known, and
        // otherwise a squared planar distance in degrees.
        if (values == null) {
            return null;
        }

        /* read latitude field. the field must be valid, otherwise don't add the entry */
        final Double latitude = toDouble(values.get("cp_latitude"));
        if (latitude == null) {
            return null;
        }

        /* read longitude field. the field must be valid, otherwise don't add the entry */
        final Double longitude = toDouble(values.get("cp_longitude"));
        if (longitude == null) {
            return null;
        }

        if (location == null) {
            return Double.MAX_VALUE;
        }
        if (cosLatitudeFactor == null) {
            /*
             * Squared cosine of the current latitude, scales the squared longitude
             * difference in the planar approximation of the distance.
             */
            cosLatitudeFactor = Math.pow(Math.cos(Math.toRadians(location.getLatitude())), 2);
        }
        // Example: with the location at latitude 60, longitude 30 and a point at 61, 32, the
        // factor is cos(60°)² = 0.25, so the result is 1² + 2² × 0.25 = 2.0. No square root is
        // taken, so the value orders points by nearness but is not a length in metres.
        return Math.pow(location.getLatitude() - latitude.doubleValue(), 2)
                + Math.pow(location.getLongitude() - longitude.doubleValue(), 2)
                * cosLatitudeFactor;
    }

    /**
     * Holds one company's name and point rows while its object is read, because the points need
     * the company's name and id, and those may come before or after the points field.
     */
    public static class CompanyBuffer {

        public String name;
        public ArrayList<ContentValues> points = new ArrayList<>();

        public CompanyBuffer() {
        }
    }

    /**
     * Container of information about entities affected by incoming data.
     */
    public class ChangeSet {

        /** The batch containing new/updated entries. */
        public EntityBatch incoming = new EntityBatch();
        /** The batch containing entries to be deleted. */
        public EntityBatch existing = new EntityBatch();

        public ChangeSet() {
        }

        /**
         * Gets quantity of elements in both batches.
         *
         * @return the count
         */
        public int getCount() {
            // Sum of all ten lists; buildOperations compares it against its threshold.
            return incoming.getCount() + existing.getCount();
        }
    }

    /**
     * Five lists of ContentValues, one per provider URI. As a non-static inner class it needs an
     * enclosing handler, which ChangeSet's field initializers supply.
     */
    public class EntityBatch {

        /** The card types. */
        public ArrayList<ContentValues> cardTypes = new ArrayList<>();

        /** The categories. */
        public ArrayList<ContentValues> categories = new ArrayList<>();

        /** The companies. */
        public ArrayList<ContentValues> companies = new ArrayList<>();

        /** The company points. */
        public ArrayList<ContentValues> companyPoints = new ArrayList<>();

        /** The discounts. */
        public ArrayList<ContentValues> discounts = new ArrayList<>();

        /**
         * Instantiates a new entity batch.
         */
        public EntityBatch() {
        }

        /**
         * Sum of the five list sizes; it is zero right after buildOperations has cleared them.
         */
        public int getCount() {
            return cardTypes.size() + categories.size() + companies.size() + companyPoints.size()
                    + discounts.size();
        }
    }

    /**
     * State for one JSON object: uri and idColumn are set together once the id is stored, deleted
     * stays null unless the object has a deleted key, and values collects the columns to insert.
     */
    public static class ParsedRow {

        public Uri uri;
        public String idColumn;
        public Long id;
        public Boolean deleted;
        public ContentValues values = new ContentValues();

        public ParsedRow() {
        }

        /**
         * Puts the id into the values under the given column if the id is known and the
         * column is not set yet.
         *
         * @param column the column
         * @return true, if successful
         */
        public boolean addIdToContentValue(String column) {
            // Called for each field after the id is known; the containsKey check lets it succeed
            // only once per row.
            if (id != null && !values.containsKey(column)) {
                values.put(column, id);
                idColumn = column;
                return true;
            }
            return false;
        }
    }
}
