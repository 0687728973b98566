/*
 * Streams a discounts sync response from JSON into the discounts content provider, writing rows in
 * chunks as it reads. parse walks the top-level object and hands each entity array to parseArray.
 * parseArray turns every element into ContentValues through parseEntity and the per-type field
 * parsers, and deleteOrInsert files each result into a shared ChangeBatch of pending deletes and
 * inserts. flushBatch drains that batch through the ContentResolver whenever it holds at least 100
 * rows, and once more, whatever its size, at the end. Company points are nested inside companies;
 * they are buffered until the company id and name are known, and each gets a distance to the
 * handler's location.
 */
package ru.raltenor.io.handlers;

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

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.Contact;
import ru.raltenor.io.resp.DiscountCardTypeItem;
import ru.raltenor.io.resp.FullAddress;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.DiscountsProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.ParserUtils;

public class GetDiscountsHandler extends CompositeJsonStreamHandler {
	/**
	 * Row threshold used both by flushBatch calls and by the per-array element counter in
	 * parseArray; pending inserts and deletes are written once their combined count reaches it.
	 */
	private static final int MIN_COUNT_VALUES_TO_CHANGE_DB = 100;
	private static final String TAG = GetDiscountsHandler.class.getSimpleName();
	private final String cardTypesKey = "cardTypes";
	private final String categoriesKey = "categories";
	private final String programsKey = "programs";
	private final String companiesKey = "companies";
	private final String subwayStationsKey = "subwayStations";
	private final String discountsKey = "discounts";
	private final String updateTimeKey = "updateTime";

	private final String idKey = "id";
	private final String nameKey = "name";
	private final String paySystemNameKey = "paySystemName";
	private final String orderNumberKey = "orderNumber";
	private final String deletedKey = "deleted";
	private final String parentIdKey = "parentId";
	private final String contactsKey = "contacts";
	private final String descriptionKey = "description";
	private final String pointsKey = "points";
	private final String fullAddressKey = "fullAddress";
	private final String addressKey = "address";
	private final String latitudeKey = "latitude";
	private final String longitudeKey = "longitude";
	private final String subwayStationIdKey = "subwayStationId";
	private final String workScheduleKey = "workSchedule";
	private final String announcementKey = "announcement";
	private final String captionKey = "caption";
	private final String categoryIdKey = "categoryId";
	private final String companyIdKey = "companyId";
	private final String companyPointIdKey = "companyPointId";
	private final String conditionsKey = "conditions";
	private final String discountKey = "discount";
	private final String forWholeCompanyKey = "forWholeCompany";
	private final String instructionsKey = "instructions";
	private final String programIdKey = "programId";
	private final String validityKey = "validity";
	private final String startDateKey = "startDate";
	private final String endDateKey = "endDate";

	/**
	 * Location that computeDistance measures from; it may be null, and then every point with
	 * coordinates gets Double.MAX_VALUE as its length.
	 */
	private Location location;
	/**
	 * Cached square of the cosine of location's latitude, computed on the first distance and
	 * reused because the location never changes within one handler.
	 */
	private Double cosLatitudeSquared;
	private Gson gson;

	public GetDiscountsHandler(String authority, Location location) {
		super(authority);
		this.location = location;
	}

	/**
	 * Reads the whole response in one pass and writes to the provider as it goes. Keys other than
	 * the four entity arrays and updateTime are skipped, including programs and subwayStations.
	 * Any IOException from the reader is rethrown as HandlerException.
	 */
	@Override
	public ArgumentsAndBatchOperations parse(JsonReader reader,
			ContentResolver contentResolver) throws HandlerException,
			RemoteException, OperationApplicationException {
		ArgumentsAndBatchOperations argumentsAndBatchOperations = new ArgumentsAndBatchOperations();
		Bundle resultsBundle = new Bundle();
		ChangeBatch allChangeBatches = new ChangeBatch();
		String updateTime = null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if(cardTypesKey.equals(name)) {
					parseArray(contentResolver, reader, name, allChangeBatches);
					// Flushing after each array writes its leftover rows only if at least 100 are
					// pending; smaller remainders wait for later arrays or for the final flush.
					flushBatch(contentResolver, allChangeBatches, MIN_COUNT_VALUES_TO_CHANGE_DB);
				} else if(categoriesKey.equals(name)) {
					parseArray(contentResolver, reader, name, allChangeBatches);
					flushBatch(contentResolver, allChangeBatches, MIN_COUNT_VALUES_TO_CHANGE_DB);
				} else if(programsKey.equals(name)) {
					reader.skipValue();
				} else if(companiesKey.equals(name)) {
					parseArray(contentResolver, reader, name, allChangeBatches);
					flushBatch(contentResolver, allChangeBatches, MIN_COUNT_VALUES_TO_CHANGE_DB);
				} else if(subwayStationsKey.equals(name)) {
					reader.skipValue();
				} else if(discountsKey.equals(name)) {
					parseArray(contentResolver, reader, name, allChangeBatches);
					flushBatch(contentResolver, allChangeBatches, MIN_COUNT_VALUES_TO_CHANGE_DB);
				} else if (updateTimeKey.equals(name)) {
					// The value is cast to String, so updateTime must arrive as a JSON string.
					Object value = nextParserValue(reader);
					updateTime = (String)value;
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			// A threshold of zero always passes, so this final flush writes every row still
			// pending, however few.
			flushBatch(contentResolver, allChangeBatches, 0);
			// The update time reaches the caller under "extra_results" only when it is present and
			// non-empty.
			if(!TextUtils.isEmpty(updateTime)) {
				resultsBundle.putString("extra_results", updateTime);
			}
			// No operations are returned because flushBatch has already applied every change to
			// the provider.
			argumentsAndBatchOperations.batchOperations = null;
			argumentsAndBatchOperations.resultArguments = resultsBundle;
		} catch (IOException e) {
			throw new HandlerException(e.getMessage(), e);
		}

		return argumentsAndBatchOperations;
	}
	
	/**
	 * Writes pending rows when their total is at least minCountValues: first the deletes for all
	 * tables, then the cascade for deleted companies, then one bulkInsert per table. Tables are
	 * visited in HashMap order, which is not fixed. Example: 60 card type inserts plus 40 company
	 * deletes make 100 and pass the default threshold, while 99 would wait.
	 */
	private void flushBatch(ContentResolver contentResolver, ChangeBatch allChangeBatches, int minCountValues) {
		if (allChangeBatches.getCount() >= minCountValues) {
			TableRows delete = allChangeBatches.deletes;

			HashMap<Uri, ArrayList<ContentValues>> map = new HashMap<Uri, ArrayList<ContentValues>>();
			map.put(DiscountsProvider.CardType.URI_CONTENT, delete.cardTypes);
			map.put(DiscountsProvider.DiscountCat.URI_CONTENT, delete.categories);
			map.put(DiscountsProvider.Company.URI_CONTENT, delete.companies);
			map.put(DiscountsProvider.CompanyPoint.URI_CONTENT, delete.companyPoints);
			map.put(DiscountsProvider.Discount.URI_CONTENT, delete.discounts);

			for (Uri key : map.keySet()) {
				ArrayList<ContentValues> rows = map.get(key);
                // Builds a literal id list, e.g. category ids 4, 9 and 12 give "dc_category_id IN
                // (4,9,12)"; the empty argument array matches the absence of placeholders.
                String where = null;
				if (rows.size() > 0) {
					String idName = idColumnFor(key);
					for (int i = 0; i < rows.size(); i++) {
						Object id = rows.get(i).get(idName);
                        if (where == null) {
                            where = idName + " IN (";
                        } else {
                            where += ",";
                        }
                        where += String.valueOf(id);
					}
					if(where != null) {
						where += ")";
						contentResolver.delete(key, where, new String[]{});
					}
				}
			}

			// Points and discounts of deleted companies are removed as well
			for (ContentValues entry : delete.companies) {
				// Each deleted company's id is passed as a bound argument, so every company delete
				// costs two further delete calls.
				String[] args = new String[] { entry.getAsString("c_company_id") };
				contentResolver.delete(DiscountsProvider.CompanyPoint.URI_CONTENT,
						"cp_company_id = ?", args);
				contentResolver.delete(DiscountsProvider.Discount.URI_CONTENT,
						"d_company_id = ?", args);
			}
			// The delete lists are emptied after use so the same ids are not deleted again at the
			// next flush.
			delete.cardTypes.clear();
			delete.categories.clear();
			delete.companies.clear();
			delete.companyPoints.clear();
			delete.discounts.clear();

			// Because deletes run before inserts, a row that is both deleted and re-sent within
			// one batch is present after the flush.
			TableRows insert = allChangeBatches.inserts;

			map = new HashMap<Uri, ArrayList<ContentValues>>();
			map.put(DiscountsProvider.CardType.URI_CONTENT, insert.cardTypes);
			map.put(DiscountsProvider.DiscountCat.URI_CONTENT, insert.categories);
			map.put(DiscountsProvider.Company.URI_CONTENT, insert.companies);
			map.put(DiscountsProvider.CompanyPoint.URI_CONTENT, insert.companyPoints);
			map.put(DiscountsProvider.Discount.URI_CONTENT, insert.discounts);

			for (Uri key : map.keySet()) {
				ArrayList<ContentValues> rows = map.get(key);
				if (rows.size() > 0) {
					ContentValues[] valuesArray = rows
							.toArray(new ContentValues[rows.size()]);
					int count = contentResolver.bulkInsert(key, valuesArray);
					// Rows are cleared only when bulkInsert reports at least one row; a table that
					// reports zero keeps its rows and offers them again at the next flush.
					if(count > 0) {
						rows.clear();
					}
				}
			}
		}
	}
	
	/**
	 * Maps a table URI to the id column used in the delete where clause; an unknown URI gives
	 * null.
	 */
	private String idColumnFor(Uri uri) {
		if (DiscountsProvider.CardType.URI_CONTENT.equals(uri)) {
			return "ct_card_type_id";
		} else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(uri)) {
			return "dc_category_id";
		} else if (DiscountsProvider.Company.URI_CONTENT.equals(uri)) {
			return "c_company_id";
		} else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(uri)) {
			return "cp_company_point_id";
		} else if (DiscountsProvider.Discount.URI_CONTENT.equals(uri)) {
			return "d_discount_id";
		}
		return null;
	}
	
	/**
	 * Parses one entity array and routes each element through parseEntity and deleteOrInsert.
	 * partCount triggers a flush attempt after every 101 elements, and that flush writes only when
	 * at least 100 rows are pending. Company points added along the way count towards that total.
	 */
	private void parseArray(ContentResolver contentResolver, JsonReader reader, String mainKey, ChangeBatch allChangeBatches) throws IOException {
		reader.beginArray();
		int partCount = 0;
		while(reader.hasNext()) {
			reader.beginObject();
			EntityValues iudValues = parseEntity(reader, mainKey, allChangeBatches);
			deleteOrInsert(iudValues, allChangeBatches);
			reader.endObject();
			partCount ++;
			if(partCount > MIN_COUNT_VALUES_TO_CHANGE_DB) {
				partCount = 0;
				flushBatch(contentResolver, allChangeBatches, MIN_COUNT_VALUES_TO_CHANGE_DB);
			}
		}
		reader.endArray();
	}
	
	/**
	 * Builds one entity from an open JSON object whose fields may come in any order. The id is
	 * read when its key appears. In that same pass addIdToContentValue succeeds, if the id is
	 * non-null, storing the id under the table's column and fixing the target URI. Every other
	 * field goes to the type's field parser. The deleted flag is recorded but not stored in the
	 * row; an object without it leaves deleted null, and deleteOrInsert then ignores the entity.
	 */
	private EntityValues parseEntity(JsonReader reader, String mainKey, ChangeBatch allChangeBatches) throws IOException {
		EntityValues iudValues = new EntityValues();
		CompanyPointsBuffer companyPointsBuffer = null;
		while(reader.hasNext()) {
			String name = reader.nextName();
			if(idKey.equals(name)) {
				// The value is cast to Long, so the id must be one that nextParserValue returns as
				// a Long.
				iudValues.id = (Long)nextParserValue(reader);
			} 
			if(deletedKey.equals(name)) {
				Object value = nextParserValue(reader);
				iudValues.deleted = Boolean.TRUE.equals(value);
				// continue skips the type branches, so the deleted flag never reaches the field
				// parsers.
				continue;
			} else if(cardTypesKey.equals(mainKey)) {
				if(iudValues.addIdToContentValue("ct_card_type_id")) {
					iudValues.uri = DiscountsProvider.CardType.URI_CONTENT;
				} else {
					parseCardTypeField(reader, name, iudValues);
				}
			} else if(categoriesKey.equals(mainKey)) {
				if(iudValues.addIdToContentValue("dc_category_id")) {
					iudValues.uri = DiscountsProvider.DiscountCat.URI_CONTENT;
				} else {
					parseCategoryField(reader, name, iudValues);
				}
			} else if(programsKey.equals(mainKey)) {
				reader.skipValue();
			} else if(companiesKey.equals(mainKey)) {
				if(iudValues.addIdToContentValue("c_company_id")) {
					iudValues.uri = DiscountsProvider.Company.URI_CONTENT;
				} else {
					// The buffer is created lazily, so it exists only for companies and only once
					// a non-id field has been seen.
					if(companyPointsBuffer == null) {
						companyPointsBuffer = new CompanyPointsBuffer();
					}
					parseCompanyField(reader, name, iudValues, companyPointsBuffer);
				}
			} else if(subwayStationsKey.equals(mainKey)) {
				reader.skipValue();
			} else if(discountsKey.equals(mainKey)) {
				if(iudValues.addIdToContentValue("d_discount_id")) {
					iudValues.uri = DiscountsProvider.Discount.URI_CONTENT;
				} else {
					parseDiscountField(reader, name, iudValues);
				}
			} else {
				reader.skipValue();
			}
		}
		// Points are finished here because the company id and name may follow the points array in
		// the JSON. Each point gets the company's id and name plus the local and synced flags,
		// then goes straight to the insert list, whether the company itself is inserted or
		// deleted.
		if(companyPointsBuffer != null) {
			String companyName = companyPointsBuffer.companyName;
			String companyNormalizedName = companyName.toLowerCase();
			for(ContentValues entry : companyPointsBuffer.points) {
				entry.put("cp_company_id", iudValues.id);
				entry.put("cp_company_name", companyName);
				entry.put("cp_normilized_name", companyNormalizedName);
				entry.put("local", RaltenorContract.BaseEntity.TRUE_VALUE);
				entry.put("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
				allChangeBatches.inserts.companyPoints.add(entry);
			}
		}
		return iudValues;
	}
	
	/**
	 * Turns a coordinate into a Double. A Double passes through, a Long is widened, and the
	 * strings "null" and "NULL" give null. Anything else is parsed from its string form, and a
	 * parse failure gives null. Example: the stored text "55.75" becomes 55.75, while "abc" or a
	 * null object gives null.
	 */
	public Double toDouble(Object latlng) {
		Double value = null;
		if(latlng instanceof Double) {
			value = (Double)latlng;
		} else if(latlng instanceof Long) {
			value = ((Long)latlng).doubleValue();
		} else if("null".equals(latlng) || "NULL".equals(latlng)) {
			return null;
		} else {
			try {
				value = Double.parseDouble(String.valueOf(latlng));
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**
	 * Fills one company point row from a single field; mainKey here is the field name inside the
	 * point object.
	 */
	private void parseCompanyPointField(JsonReader reader, String mainKey, ContentValues contentValues) throws IOException {
		if(idKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("cp_company_point_id", (Long)value);
		} else if(fullAddressKey.equals(mainKey)) {
			// The address and contacts objects are read with Gson and written back as JSON
			// strings, so only fields known to FullAddress and Contact survive.
			FullAddress fullAddress = getGson().fromJson(reader, FullAddress.class);
			String jsonString = getGson().toJson(fullAddress);
			if(fullAddress != null && fullAddress.mapRegionId != null) {
				contentValues.put("cp_map_region_id", fullAddress.mapRegionId);
			}
			contentValues.put("cp_full_address", jsonString);
		} else if(addressKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			// String.valueOf turns a null value into the text "null", and that text is then stored
			// as the address.
			String string = String.valueOf(value);
			contentValues.put("cp_address", string);
			contentValues.put("cp_normalized_address", string.toLowerCase());
		} else if(contactsKey.equals(mainKey)) {
			Contact contact = getGson().fromJson(reader, Contact.class);
			String jsonString = getGson().toJson(contact);
			contentValues.put("cp_contacts", jsonString);
		} else if(latitudeKey.equals(mainKey)) {
			Object latlng = nextParserValue(reader);
			contentValues.put("cp_latitude", String.valueOf(latlng));
		} else if(longitudeKey.equals(mainKey)) {
			Object latlng = nextParserValue(reader);
			contentValues.put("cp_longitude", String.valueOf(latlng));
		} else if(subwayStationIdKey.equals(mainKey)) {
			reader.skipValue();
		} else if(workScheduleKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("cp_work_schedule", (String)value);
		} else {
			reader.skipValue();
		}
	}
	/**
	 * Returns the larger of two possibly null values, ignoring a null side; the result is null
	 * only when both are null.
	 */
	private Double maxOfDiscounts(Double maxValue, Double curValue) {
		if(maxValue == null && curValue != null) {
			maxValue = curValue;
		} else if(maxValue != null && curValue != null) {
			maxValue = Math.max(maxValue, curValue);
		}
		return maxValue;
	}
	
	private void parseDiscountField(JsonReader reader, String mainKey, EntityValues iudValues) throws IOException {
		ContentValues contentValues = iudValues.contentValues;
		if(announcementKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_announcement", (String)value);
		} else if(captionKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_caption", (String)value);
		} else if(cardTypesKey.equals(mainKey)) {
			DiscountCardTypeItem[] items = getGson().fromJson(reader, DiscountCardTypeItem[].class);
			String stringIds = "";
			Double minDiscount = null, maxDiscount = null;
			if(items != null && items.length > 0) {
				for(int i = 0; i < items.length; i++) {
					// Ids are joined with a trailing comma, e.g. card types 3 and 7 give "3,7,"; a
					// null or empty array gives "".
					stringIds += items[i].cardTypeId + ",";
					// Both bounds go through maxOfDiscounts, so d_min_d receives the greatest
					// minDiscount among the items. Example: minDiscounts 5 and 10 give 10, and
					// maxDiscounts 15 and null give 15.
					minDiscount = maxOfDiscounts(items[i].minDiscount, minDiscount);
					maxDiscount = maxOfDiscounts(items[i].maxDiscount, maxDiscount);
				}
			}
			if(minDiscount != null) {
				contentValues.put("d_min_d", minDiscount);
			}
			if(maxDiscount != null) {
				contentValues.put("d_max_d", maxDiscount);
			}
			// The items are written back as JSON even when the array is null or empty, while the
			// bounds are written only when some item supplied them.
			contentValues.put("d_card_types", getGson().toJson(items));
			contentValues.put("d_card_type_ids", stringIds);
		} else if(categoryIdKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_category_id", (Long)value);
		} else if(companyIdKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_company_id", (Long)value);
		} else if(companyPointIdKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_company_point_id", (Long)value);
		} else if(conditionsKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_conditions", (String)value);
		} else if(discountKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_discount", (String)value);
		} else if(forWholeCompanyKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			if(Boolean.TRUE.equals(value)) {
				contentValues.put("d_for_whole_company", RaltenorContract.BaseEntity.TRUE_VALUE);
			} else {
				contentValues.put("d_for_whole_company", RaltenorContract.BaseEntity.FALSE_VALUE);
			}
		} else if(instructionsKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_instructions", (String)value);
		} else if(programIdKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_program_id", (Long)value);
		} else if(validityKey.equals(mainKey)) {
			Object value = nextParserValue(reader);
			contentValues.put("d_validity", (String)value);
		} else if(startDateKey.equals(mainKey)) {
			Long value = parseDateToSqlite(reader);
			contentValues.put("d_start_date", value);
		} else if(endDateKey.equals(mainKey)) {
			Long value = parseDateToSqlite(reader);
			contentValues.put("d_end_date", value);
		} else {
			reader.skipValue();
		}
	}

	/**
	 * A null date yields 0 rather than leaving the column unset; any other value must be a string
	 * in the form DateUtils converts.
	 */
	private long parseDateToSqlite(JsonReader reader) throws IOException {
		Object value = nextParserValue(reader);
		long returnValue = 0L;
		if(value != null) {
			returnValue = DateUtils.convertStringTimeToSqliteLong((String)value);
		}
		return returnValue;
	}

	/**
	 * Handles one company field. The name is also copied into the points buffer, and the points
	 * array is parsed here element by element into that buffer.
	 */
	private void parseCompanyField(JsonReader reader, String mainKey, EntityValues iudValues, CompanyPointsBuffer companyPointsValues) throws IOException {
		ContentValues contentValues = iudValues.contentValues;
		if(contactsKey.equals(mainKey)) {
			Contact contact = getGson().fromJson(reader, Contact.class);
			String jsonString = getGson().toJson(contact);
			contentValues.put("c_contacts", jsonString);
		} else if(descriptionKey.equals(mainKey)) {
			Object description = nextParserValue(reader);
			contentValues.put("c_description", (String)description);
		} else if(nameKey.equals(mainKey)) {
			Object name = nextParserValue(reader);
			String actualName = String.valueOf(name);
			contentValues.put("c_name", actualName);
			contentValues.put("c_normalized_name", actualName.toLowerCase());
			companyPointsValues.companyName = actualName;
		} else if(pointsKey.equals(mainKey)) {
			reader.beginArray();
			while(reader.hasNext()) {
				reader.beginObject();
				// Each point row joins the buffer as soon as its object opens and is taken out
				// again below if computeDistance gives null.
				ContentValues pointContentValues = new ContentValues();
				companyPointsValues.points.add(pointContentValues);
				while(reader.hasNext()) {
					String pointMainKey = reader.nextName();
					parseCompanyPointField(reader, pointMainKey, pointContentValues);
				}
				// Points without usable coordinates are dropped
				Double length = computeDistance(pointContentValues);
				if(length != null) {
					pointContentValues.put("cp_length", length);
				} else {
					companyPointsValues.points.remove(pointContentValues);
				}
				reader.endObject();
			}
			reader.endArray();
		} else {
			reader.skipValue();
		}
	}

	// Squared distance to the current location with longitude scaled by cos^2(latitude);
	// Double.MAX_VALUE when the location is unknown
	private Double computeDistance(ContentValues pointContentValues) {
		Double length = null;
		if(pointContentValues != null) {
			Double companyPointLatitude = toDouble(pointContentValues.get("cp_latitude"));
			if(companyPointLatitude != null) {
				Double companyPointLongitude = toDouble(pointContentValues.get("cp_longitude"));
				if(companyPointLongitude != null) {
					if(location == null) {
						// Without a location, every point with coordinates is kept, but all of
						// them get the same length.
						length = Double.MAX_VALUE;
					} else {
						if(cosLatitudeSquared == null) {
							cosLatitudeSquared = Math.pow(Math.cos(Math.toRadians(location.getLatitude())), 2);
						}
						// Example: a location at latitude 60 gives cos² = 0.25, so a point 1
						// degree north and 2 degrees east scores 1 + 4 × 0.25 = 2, in squared
						// degrees rather than metres.
						length = Math.pow(location.getLatitude() - companyPointLatitude, 2) + Math.pow(location.getLongitude() - companyPointLongitude, 2) * cosLatitudeSquared;
					}
				}
			}
		}
		return length;
	}

	/**
	 * One Gson from ParserUtils is created on first use and reused for all nested objects in this
	 * handler.
	 */
	private Gson getGson() {
		if(gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}
	
	/**
	 * The value is read before the key is checked, so unknown keys are consumed without skipValue;
	 * parentId must arrive as a Long.
	 */
	private void parseCategoryField(JsonReader reader, String mainKey, EntityValues iudValues) throws IOException {
		Object value = nextParserValue(reader);
		ContentValues contentValues = iudValues.contentValues;
		if(nameKey.equals(mainKey)) {
			contentValues.put("dc_category_name", (String)value);
		} else if(parentIdKey.equals(mainKey)) {
			contentValues.put("dc_parent_id", (Long)value);
		} 
	}

	/**
	 * Follows the same pattern as categories: the value is read first, name, paySystemName and
	 * orderNumber are kept, and any other field's value is dropped.
	 */
	private void parseCardTypeField(JsonReader reader, String mainKey, EntityValues iudValues) throws IOException {
		Object value = nextParserValue(reader);
		ContentValues contentValues = iudValues.contentValues;
		if(nameKey.equals(mainKey)) {
			contentValues.put("ct_name", (String)value);
		} else if(paySystemNameKey.equals(mainKey)) {
			contentValues.put("ct_pay_system_name", (String)value);
		} else if(orderNumberKey.equals(mainKey)) {
			contentValues.put("ct_order_number", (Long)value);
		}
	}

	/**
	 * Files an entity into the shared batch by its URI. A null deleted flag adds nothing. True
	 * queues a row holding only the id column for the delete pass. False marks the full row as
	 * local and synced and queues it for insert. An entity whose URI matches no table, such as one
	 * without an id, is dropped.
	 */
	public void deleteOrInsert(EntityValues iudValues, ChangeBatch allChangeBatches) {
		if(iudValues.deleted != null) {
			if(iudValues.deleted) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(iudValues.idColumn, iudValues.id);
				if(DiscountsProvider.CardType.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.deletes.cardTypes.add(contentValues);
				} else if(DiscountsProvider.DiscountCat.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.deletes.categories.add(contentValues);
				} else if(DiscountsProvider.Company.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.deletes.companies.add(contentValues);
				} else if(DiscountsProvider.CompanyPoint.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.deletes.companyPoints.add(contentValues);
				} else if(DiscountsProvider.Discount.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.deletes.discounts.add(contentValues);
				}
			} else {
				iudValues.contentValues.put("local", RaltenorContract.BaseEntity.TRUE_VALUE);
				iudValues.contentValues.put("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
				if(DiscountsProvider.CardType.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.inserts.cardTypes.add(iudValues.contentValues);
				} else if(DiscountsProvider.DiscountCat.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.inserts.categories.add(iudValues.contentValues);
				} else if(DiscountsProvider.Company.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.inserts.companies.add(iudValues.contentValues);
				} else if(DiscountsProvider.CompanyPoint.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.inserts.companyPoints.add(iudValues.contentValues);
				} else if(DiscountsProvider.Discount.URI_CONTENT.equals(iudValues.uri)) {
					allChangeBatches.inserts.discounts.add(iudValues.contentValues);
				}
			}
		}
	}
	
	/**
	 * Holds one company's point rows and name while its object is being read, because both are
	 * needed only after the whole object has been parsed.
	 */
	static class CompanyPointsBuffer {
		String companyName;
		ArrayList<ContentValues> points = new ArrayList<ContentValues>();

		private CompanyPointsBuffer() {}
	}

	/**
	 * Per-entity parse state: the target URI and id column, both set by addIdToContentValue, plus
	 * the id, the deleted flag and the row values.
	 */
	static class EntityValues {
		Uri uri;
		String idColumn;
		Long id;
		Boolean deleted;
		ContentValues contentValues = new ContentValues();

		private EntityValues() {}
		
		/**
		 * Returns true only on the first call after the id is known. Later calls find the column
		 * already present and return false, so parseEntity treats only the id field as the one
		 * that sets the URI.
		 */
		public boolean addIdToContentValue(String idString) {
			if (id != null && !contentValues.containsKey(idString)) {
				contentValues.put(idString, id);
				idColumn = idString;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Pending changes shared by all arrays of one parse; getCount sums both sides and is what the
	 * flush threshold is checked against.
	 */
	class ChangeBatch {
		public TableRows inserts = new TableRows();
		public TableRows deletes = new TableRows();

		private ChangeBatch() {}

		public int getCount() {
			return inserts.getCount() + deletes.getCount();
		}
	}
	/**
	 * Holds one pending row list per table, for the same five tables that flushBatch maps to
	 * provider URIs.
	 */
	class TableRows {
		public ArrayList<ContentValues> cardTypes = new ArrayList<ContentValues>();
		public ArrayList<ContentValues> categories = new ArrayList<ContentValues>();
		public ArrayList<ContentValues> companies = new ArrayList<ContentValues>();
		public ArrayList<ContentValues> companyPoints = new ArrayList<ContentValues>();
		public ArrayList<ContentValues> discounts = new ArrayList<ContentValues>();

		private TableRows() {}
		
		public int getCount() {
			return cardTypes.size() + categories.size() + companies.size() + companyPoints.size() + discounts.size();
		}
	}
}
