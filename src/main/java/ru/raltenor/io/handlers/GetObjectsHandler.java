/*
 * Parses the map objects response and builds operations against GeoPointsProvider tables for ATMs,
 * offices, services and service links. Each list follows the same rule. An item marked deleted, or
 * any item when fullSync is set, gets a delete matching its id. Every item not marked deleted then
 * gets an insert. Operations are queued ATMs first, then offices, services and links. The response
 * is returned in a Bundle under "extra_results". An error code stops everything in checkResponse
 * before any operation is queued.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.AtmItem;
import ru.raltenor.io.resp.FullAddress;
import ru.raltenor.io.resp.ObjectsResponse;
import ru.raltenor.io.resp.OfficeItem;
import ru.raltenor.io.resp.ServiceItem;
import ru.raltenor.io.resp.ServiceLinkItem;
import ru.raltenor.io.resp.WorkTime;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.project.ParserUtils;

import static android.content.ContentProviderOperation.newDelete;
import static android.content.ContentProviderOperation.newInsert;

public class GetObjectsHandler extends CompositeJsonStreamHandler {
    public static final String TAG = GetObjectsHandler.class.getSimpleName();

    public Gson gson;

    /**
     * This is fixed per handler instance. When true, every listed item is deleted before being
     * re-inserted, so stored rows are rebuilt from the response.
     */
    public final boolean fullSync;

    public GetObjectsHandler(String uri, boolean fullSync) {
        super(uri);
        this.fullSync = fullSync;
        // The same Gson also serializes fullAddress and work time lists into JSON text columns in
        // the insert builders.
        gson = ParserUtils.newGson();
    }

    @Override
    public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
        //  -  если объект помечен удалённым - удалить объект, независимо от fullSync
        //  -  если fullSync - удаляем все объекты и вставляем заново, даже если они были обновлены.

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        ObjectsResponse osd = gson.fromJson(jsonReader, ObjectsResponse.class);

        // This must run before the add calls so that an error response yields no operations at
        // all.
        checkResponse(osd);

        // ATMs and offices share the GeoPoint table. Within the batch, each item's delete sits
        // directly before its insert, so the old row is removed first.
        addAtmOperations(batchOperations, osd.atmList);
        addOfficeOperations(batchOperations, osd.offices);
        addServiceOperations(batchOperations, osd.services);
        addServiceLinkOperations(batchOperations, osd.serviceLinks);

        return buildResult(batchOperations, osd);
    }

    public final ArgumentsAndBatchOperations buildResult(ArrayList<ContentProviderOperation> batchOperations, ObjectsResponse osd) {
        ArgumentsAndBatchOperations result = new ArgumentsAndBatchOperations();
        result.batchOperations = batchOperations;
        result.resultArguments = new Bundle();
        result.resultArguments.putSerializable("extra_results", osd);
        return result;
    }

    public final void checkResponse(ObjectsResponse osd) throws HandlerException {
        if (osd.errorCode != null) {
            throw new HandlerException(osd.createErrorCodeHolder());
        }
    }

    public final void addAtmOperations(ArrayList<ContentProviderOperation> batchOperations, AtmItem[] atmItems) {
        // A null array adds nothing and leaves that item type's stored rows untouched.
        if (atmItems == null) return;

        for (AtmItem atmItem : atmItems) {
            // There are three cases. Deleted items get a delete only. A not-deleted item under
            // fullSync gets a delete then an insert. A not-deleted item without fullSync gets an
            // insert only, with no delete of any existing row for the same atm_id.
            if (atmItem.deleted || fullSync) {
                batchOperations.add(atmDeleteOperation(atmItem));
            }

            if (!atmItem.deleted) {
                batchOperations.add(atmInsertOperation(atmItem));
            }
        }
    }

    /**
     * The same delete and insert rule is applied to offices, keyed by office_id.
     */
    public final void addOfficeOperations(ArrayList<ContentProviderOperation> batchOperations, OfficeItem[] officeItems) {
        if (officeItems == null) return;

        for (OfficeItem officeItem : officeItems) {
            if (officeItem.deleted || fullSync) {
                batchOperations.add(officeDeleteOperation(officeItem));
            }

            if (!officeItem.deleted) {
                batchOperations.add(officeInsertOperation(officeItem));
            }
        }
    }


    /**
     * Services are keyed by the item's id, which is stored in the service_id column that
     * serviceDeleteOperation matches on.
     */
    public final void addServiceOperations(ArrayList<ContentProviderOperation> batchOperations, ServiceItem[] serviceItems) {
        if (serviceItems == null) return;

        for (ServiceItem serviceItem : serviceItems) {
            if (serviceItem.deleted || fullSync) {
                batchOperations.add(serviceDeleteOperation(serviceItem));
            }

            if (!serviceItem.deleted) {
                batchOperations.add(serviceInsertOperation(serviceItem));
            }
        }
    }

    /**
     * Links have no single id, so both the delete and the insert use the pair of serviceId and
     * officeId.
     */
    public final void addServiceLinkOperations(ArrayList<ContentProviderOperation> batchOperations, ServiceLinkItem[] serviceLinkItems) {
        if (serviceLinkItems == null) return;

        for (ServiceLinkItem serviceLinkItem : serviceLinkItems) {


            if (serviceLinkItem.deleted || fullSync) {
                // Если фуллсинк, независимо от того, удалена ссылка или нет, удаляем все ссылки
                batchOperations.add(serviceLinkDeleteOperation(serviceLinkItem));
            }

            if (!serviceLinkItem.deleted) {
                batchOperations.add(serviceLinkInsertOperation(serviceLinkItem));
            }
        }
    }

    public final ContentProviderOperation atmDeleteOperation(AtmItem currItem) {
        Builder builder = newDelete(GeoPointsProvider.GeoPoint.URI_CONTENT);
        // The id is turned into a string with + "" because selection arguments are strings. The
        // selection tests only atm_id, not representation_type.
        builder.withSelection("atm_id=?", new String[]{currItem.atmId + ""});
        return builder.build();
    }

    public final ContentProviderOperation officeDeleteOperation(OfficeItem currItem) {
        Builder builder = newDelete(GeoPointsProvider.GeoPoint.URI_CONTENT);
        // Matches office_id, which officeInsertOperation also writes as a string.
        builder.withSelection("office_id = ? ",
                new String[]{currItem.office_id + ""});
        return builder.build();
    }

    public final ContentProviderOperation serviceDeleteOperation(ServiceItem currItem) {
        Builder builder = newDelete(GeoPointsProvider.Services.URI_CONTENT);
        builder.withSelection("service_id=?", new String[]{currItem.id + ""});
        return builder.build();
    }

    public final ContentProviderOperation serviceLinkDeleteOperation(ServiceLinkItem currItem) {
        Builder builder = newDelete(GeoPointsProvider.ServicesLinks.URI_CONTENT);
        // Only the link row for that exact pair of service and office is removed. Other links of
        // the same service or office stay.
        builder.withSelection("service_id = ? AND "
                + "office_id = ? ",
                new String[]{currItem.serviceId + "", currItem.officeId + ""});
        return builder.build();
    }

    /**
     * representation_type is set to ATM.name() to tell ATM rows apart from office rows in the
     * shared GeoPoint table.
     */
    public final ContentProviderOperation atmInsertOperation(AtmItem currItem) {
        Builder builder = newInsert(GeoPointsProvider.GeoPoint.URI_CONTENT);
        builder.withValue("representation_type", GeoPointsProvider.GeoPointType.ATM.name());
        builder.withValue("latitude", currItem.latitude);
        builder.withValue("longitude", currItem.longitude);
        builder.withValue("distance_from_me", 0);
        builder.withValue("address", currItem.address);
        // toLowerCase() uses the device's default locale. A null address throws
        // NullPointerException, which aborts the whole parse.
        builder.withValue("address_normalized", currItem.address.toLowerCase());
        builder.withValue("address_add_info", currItem.addressAddInfo);

        FullAddress fullAddress = currItem.fullAddress;
        // Without a fullAddress, none of these columns are in the insert, so they take whatever
        // the table gives them.
        if (fullAddress != null) {
            builder.withValue("street", fullAddress.street);
            builder.withValue("street_number", currItem.fullAddress.number);
            builder.withValue("post_code", currItem.fullAddress.postCode);
            builder.withValue("region", currItem.fullAddress.region);
            builder.withValue("country", currItem.fullAddress.country);
            builder.withValue("settlement",
                    currItem.fullAddress.settlement);
            // The whole address object is also stored as JSON text, next to the separate columns.
            builder.withValue("full_address", gson.toJson(currItem.fullAddress));
        }
        builder.withValue("atm_id", currItem.atmId);
        builder.withValue("organization", currItem.companyName);
        // companyName fills both organization and label.
        builder.withValue("label", currItem.companyName);
        builder.withValue("atm_work_time", currItem.workScheduler);

        // cashIn is checked for null first, so a missing value is stored as 0 instead of failing
        // when unboxed.
        if (currItem.cashIn != null && currItem.cashIn) {
            builder.withValue("cash_in", 1);
        } else {
            builder.withValue("cash_in", 0);
        }

        if (currItem.isTerminal()) {       // FIXME magic number
            builder.withValue("is_terminal", 1);
        } else {
            builder.withValue("is_terminal", 0);
        }
        builder.withValue("update_time_of_status", 0);

        builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
        builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
        return builder.build();
    }

    /**
     * Builds an office row in the same table as ATMs. It has no atm_id, and adds office-specific
     * columns and the work time list.
     */
    public final ContentProviderOperation officeInsertOperation(OfficeItem currItem) {
        Builder builder = newInsert(GeoPointsProvider.GeoPoint.URI_CONTENT);
        builder.withValue("representation_type", GeoPointsProvider.GeoPointType.OFFICE.name());
        builder.withValue("latitude", currItem.latitude);
        builder.withValue("longitude", currItem.longitude);
        builder.withValue("distance_from_me", 0);
        builder.withValue("address", currItem.address);
        // The same locale and null-address behaviour applies here as for ATMs.
        builder.withValue("address_normalized", currItem.address.toLowerCase());

        FullAddress fullAddress = currItem.fullAddress;
        if (fullAddress != null) {
            builder.withValue("country", currItem.fullAddress.country);
            builder.withValue("street_number", currItem.fullAddress.number);
            builder.withValue("post_code", currItem.fullAddress.postCode);
            builder.withValue("region", currItem.fullAddress.region);
            builder.withValue("settlement",
                    currItem.fullAddress.settlement);
            builder.withValue("street", currItem.fullAddress.street);
            builder.withValue("full_address", gson.toJson(currItem.fullAddress));
        }

        // Stored as a string, matching the string argument used in officeDeleteOperation's
        // selection.
        builder.withValue("office_id", currItem.office_id + "");
        builder.withValue("description", currItem.description);
        builder.withValue("label", currItem.label);
        builder.withValue("time_shift_in_hour", currItem.timeShiftInHour);
        builder.withValue("type_id", currItem.typeId);
        builder.withValue("type_name", currItem.typeName);

        List<WorkTime> workTimeList = currItem.workTime;
        if (workTimeList != null) {
            // The whole work time list is stored as one JSON text. A null list leaves the column
            // out of the insert.
            builder.withValue("office_array_work_time", gson.toJson(workTimeList));
        }

        // todo set real value from server into column update_time_of_status
        builder.withValue("update_time_of_status", 0);

        builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
        builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
        return builder.build();
    }

    public final ContentProviderOperation serviceInsertOperation(ServiceItem currItem) {
        Builder builder = newInsert(GeoPointsProvider.Services.URI_CONTENT);
        builder.withValue("service_id", currItem.id);
        builder.withValue("name", currItem.name);
        builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
        builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
        return builder.build();
    }

    public final ContentProviderOperation serviceLinkInsertOperation(ServiceLinkItem currItem) {
        // Writes the same serviceId and officeId pair that serviceLinkDeleteOperation matches on,
        // so a later delete for that link finds this row.
        Builder builder = newInsert(GeoPointsProvider.ServicesLinks.URI_CONTENT);
        builder.withValue("service_id", currItem.serviceId);
        builder.withValue("office_id", currItem.officeId);
        builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
        builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
        return builder.build();
    }
}
