/*
 * Stores a server response of map points in the geo-points provider: ATMs and offices become
 * GeoPoint rows, while services and service links are stored as received. saveResponse handles the
 * four lists in turn. For each non-null, non-empty list it opens a multiple insert for that entity
 * class, and a delete batch unless disableDelete is set. It routes each item to the insert or the
 * delete batch by its deleted flag, then applies both. Office cashier and clerk schedules are
 * rendered to text through groupByGroupId, buildScheduleLines, shiftWorkTime and dayAbbreviation,
 * and the response's update time is saved last.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.location.Location;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.R;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespMultInsertHandler;
import ru.raltenor.maps.services.handlers.impl.util.DateRangeBuilder;
import ru.raltenor.maps.services.responses.geopoints.AtmItemResponse;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.ObjectsResponse;
import ru.raltenor.maps.services.responses.geopoints.OfficeItemResponse;
import ru.raltenor.maps.services.responses.geopoints.ServiceItem;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkItem;
import ru.raltenor.maps.services.responses.geopoints.WorkTime;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;
import ru.raltenor.utils.ParserUtils;

/**
 * Обработчик точек на карте
 */
@ResponseClass(remoteResponseClass = ObjectsResponse.class)
public class ObjectsHandler extends GeoRespMultInsertHandler<ObjectsResponse> {

    /**
     * Shared serializer used to store an office's raw work times as JSON text on its GeoPoint.
     */
    public Gson gson = ParserUtils.newGson();
    /**
     * When false, ATM points get a distance of zero even if the user's location is known; the
     * constructor with a flag is the only shown way to set it besides the public field.
     */
    public boolean withDistance = false;
    /** Признак - выключить удаление */
    public boolean disableDelete = false;

    public ObjectsHandler() {

    }

    public ObjectsHandler(boolean withDistance) {
        this.withDistance = withDistance;
    }

    @Override
    public String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    /**
     * The cast makes any other response type throw ClassCastException. A null or empty list is
     * skipped entirely, so its table is left untouched and no insert or batch is opened for it.
     */
    @Override
    public void saveResponse(Object serviceResponse) {
        ObjectsResponse objectsResponse = ((ObjectsResponse) serviceResponse);
        // Read once and reused for every point; if either coordinate is null, no distance is
        // computed for any point.
        Pair<Double, Double> myLocation = GeoPointPreferences.getLocation(getContext());
        if (objectsResponse.atmList != null && objectsResponse.atmList.size() > 0) {
            // The insert and the delete batch are begun per entity class before the loop and
            // applied after it, so all rows of one list are written together.
            newMultipleInsert(GeoPoint.class);
            if (!disableDelete) {
                newBatch(GeoPoint.class);
            }
            for (AtmItemResponse atm : objectsResponse.atmList) {
                GeoPoint atmPoint = new GeoPoint();
                atmPoint.geoPointType = GeoPointType.ATM.name();
                atmPoint.atm_id = atm.id;
                atmPoint.office_id = 0L;
                // The key is set after the type and ids and before the deleted branch, so deleted
                // items also carry it into the delete batch.
                atmPoint._id = atmPoint.getPrimaryKey();
                if (!atm.deleted) {
                    // Coordinates arrive as strings; a null or non-numeric value makes parseDouble
                    // throw, and the exception leaves saveResponse with the current list
                    // unapplied.
                    atmPoint.latitude = Double.parseDouble(atm.latitude);
                    atmPoint.longitude = Double.parseDouble(atm.longitude);
                    if (myLocation.first != null && myLocation.second != null) {
                        float[] res = new float[1];
                        // Location.distanceBetween writes the distance in metres into res[0].
                        Location.distanceBetween(myLocation.first, myLocation.second, atmPoint.latitude, atmPoint.longitude, res);
                        atmPoint.distanceFromMe = res[0];
                    }
                    // This reset exists only for ATMs; office points keep the computed distance
                    // whatever withDistance is.
                    if (!withDistance) {
                        atmPoint.distanceFromMe = 0f;
                    }
                    atmPoint.address = atm.address;
                    // Lower-cased copy of the address; the address must be non-null here or
                    // toLowerCase throws.
                    atmPoint.addressNormalized = atm.address.toLowerCase();
                    atmPoint.addressAddInfo = atm.addressAddInfo;
                    atmPoint.label = atmPoint.companyName = atm.companyName;
                    atmPoint.workScheduler = atm.workScheduler;
                    // A null cashIn counts as false.
                    atmPoint.cashIn = atm.cashIn == null || !atm.cashIn ? GeoPoint.FALSE_VALUE : GeoPoint.TRUE_VALUE;
                    atmPoint.isTerminal = atm.isTerminal() ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                    atmPoint.synced = atmPoint.local = GeoPoint.TRUE_VALUE;
                    if (atm.fullAddress != null) {
                        atmPoint.street = atm.fullAddress.street;
                        atmPoint.streetNumber = atm.fullAddress.number;
                        atmPoint.postCode = atm.fullAddress.postCode;
                        atmPoint.country = atm.fullAddress.country;
                        atmPoint.settlement = atm.fullAddress.settlement;
                    }
                    // Always FALSE_VALUE in this branch, because deleted items go to the other
                    // branch.
                    atmPoint.deleted = atm.deleted ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                    addToMultipleInsert(atmPoint);
                }
                else {
                    // With disableDelete set, deleted items are dropped and their stored rows
                    // stay.
                    if (!disableDelete) {
                        addDeleteToBatch(atmPoint);
                    }
                }
            }
            applyMultipleInsert();
            if (!disableDelete) {
                applyBatch();
            }
        }

        // Same insert-and-delete flow as for ATMs, with the office id set and atm_id zero.
        if (objectsResponse.offices != null && objectsResponse.offices.size() > 0) {
            newMultipleInsert(GeoPoint.class);
            if (!disableDelete) {
                newBatch(GeoPoint.class);
            }
            for (OfficeItemResponse office : objectsResponse.offices) {

                GeoPoint officePoint = new GeoPoint();

                // Work times are grouped by groupId; a null array yields an empty map, so both
                // schedules stay unset.
                Map<Integer, List<WorkTime>> groupList = office.workTime != null
                        ? groupByGroupId(new ArrayList<>(Arrays.asList(office.workTime)))
                        : new HashMap<Integer, List<WorkTime>>();
                // Group 1 feeds the cashier schedule and group 2 the clerk schedule; entries with
                // any other group id are not rendered.
                List<WorkTime> cashTime = groupList.get(1);
                List<WorkTime> clerkTime = groupList.get(2);

                if (cashTime != null) {

                    List<String> cashSchedule = buildScheduleLines(cashTime, office);
                    // Lines pass through DateRangeBuilder before joining, and every line, the last
                    // included, ends with a newline. For example, a group-1 entry for day 1 with
                    // workTime 09:00-18:00 and lunchTime 13:00-14:00 starts as
                    // ПН/09:00-18:00/13:00-14:00.
                    cashSchedule = DateRangeBuilder.buildDateRangeList(cashSchedule);
                    StringBuilder cashBuilder = new StringBuilder();

                    for (String s : cashSchedule) {
                        cashBuilder.append(s);
                        cashBuilder.append("\n");
                    }

                    officePoint.cashierSchedule = cashBuilder.toString();
                }

                if (clerkTime != null) {

                    List<String>  clerkSchedule = buildScheduleLines(clerkTime, office);
                    clerkSchedule = DateRangeBuilder.buildDateRangeList(clerkSchedule);
                    StringBuilder clerkBuilder = new StringBuilder();
                    for (String s : clerkSchedule) {
                        clerkBuilder.append(s);
                        clerkBuilder.append("\n");
                    }

                    officePoint.clerkSchedule = clerkBuilder.toString();
                }

                officePoint.geoPointType = GeoPointType.OFFICE.name();
                officePoint.office_id = office.id;
                officePoint.atm_id = 0L;
                officePoint._id = officePoint.getPrimaryKey();
                // Schedules above are built for deleted offices too, but only non-deleted offices
                // are inserted with them.
                if (!office.deleted) {
                    officePoint.latitude = Double.parseDouble(office.latitude);
                    officePoint.longitude = Double.parseDouble(office.longitude);
                    if (myLocation.first != null && myLocation.second != null) {
                        float[] res = new float[1];
                        Location.distanceBetween(myLocation.first, myLocation.second, officePoint.latitude, officePoint.longitude, res);
                        officePoint.distanceFromMe = res[0];
                    }
                    officePoint.address = office.address;
                    officePoint.addressNormalized = office.address.toLowerCase();
                    officePoint.description = office.description;
                    officePoint.label = office.label;
                    officePoint.timeShiftInHour = office.timeShiftInHour;
                    officePoint.typeId = office.typeId;
                    officePoint.typeName = office.typeName;
                    if (office.workTime != null) {
                        // The unrendered work times are kept as JSON next to the rendered schedule
                        // text.
                        officePoint.workTime = gson.toJson(office.workTime);
                    }
                    officePoint.synced = officePoint.local = GeoPoint.TRUE_VALUE;
                    officePoint.deleted = office.deleted ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                    if (office.fullAddress != null) {
                        officePoint.street = office.fullAddress.street;
                        officePoint.streetNumber = office.fullAddress.number;
                        officePoint.postCode = office.fullAddress.postCode;
                        officePoint.country = office.fullAddress.country;
                        officePoint.settlement = office.fullAddress.settlement;
                    }
                    addToMultipleInsert(officePoint);
                }
                else {
                    if (!disableDelete) {
                        addDeleteToBatch(officePoint);
                    }
                }
            }
            applyMultipleInsert();
            if (!disableDelete) {
                applyBatch();
            }
        }

        // Services and links are stored as the parsed objects themselves, only flagged as synced
        // and local first.
        if (objectsResponse.services != null && objectsResponse.services.size() > 0) {
            newMultipleInsert(ServiceItem.class);
            if (!disableDelete) {
                newBatch(ServiceItem.class);
            }
            for (ServiceItem serviceItem : objectsResponse.services) {
                serviceItem.synced = serviceItem.local = true;
                if (!serviceItem.deleted) {
                    addToMultipleInsert(serviceItem);
                }
                else {
                    if (!disableDelete) {
                        addDeleteToBatch(serviceItem);
                    }
                }
            }
            applyMultipleInsert();
            if (!disableDelete) {
                applyBatch();
            }
        }

        if (objectsResponse.serviceLinks != null && objectsResponse.serviceLinks.size() > 0) {
            newMultipleInsert(ServiceLinkItem.class);
            if (!disableDelete) {
                newBatch(ServiceLinkItem.class);
            }
            for (ServiceLinkItem serviceLinkItem : objectsResponse.serviceLinks) {
                serviceLinkItem.synced = serviceLinkItem.local = true;
                if (!serviceLinkItem.deleted) {
                    addToMultipleInsert(serviceLinkItem);
                }
                else {
                    if (!disableDelete) {
                        addDeleteToBatch(serviceLinkItem);
                    }
                }
            }
            applyMultipleInsert();
            if (!disableDelete) {
                applyBatch();
            }
        }
        // Runs even when every list was null or empty; a null update time is not stored.
        saveUpdateTime(objectsResponse.updateTime);
    }

    /**
     * Builds one line per WorkTime in input order: the day abbreviation, a slash, the work
     * interval and, when lunchTime is present, a slash and the lunch interval. A non-null,
     * non-zero office timeShiftInHour shifts both intervals through shiftWorkTime. An entry
     * without workTime gets the day abbreviation and the day-off string resource instead. A null
     * list yields an empty list.
     */
    public final List<String> buildScheduleLines(List<WorkTime> times, OfficeItemResponse office) {

        List<String> scheduleLines = new ArrayList<>();

        if (times != null) {

            for (WorkTime time : times) {

                StringBuilder b = new StringBuilder();
                if (time.workTime != null) {

                    b.append(dayAbbreviation(time.day));
                    b.append("/");

                    if (office.timeShiftInHour != null && office.timeShiftInHour != 0) {
                        b.append(shiftWorkTime(time.workTime, office.timeShiftInHour));
                    }
                    else {
                        b.append(time.workTime);
                    }

                    if (time.lunchTime != null) {
                        b.append("/");

                        if (office.timeShiftInHour != null && office.timeShiftInHour != 0) {
                            b.append(shiftWorkTime(time.lunchTime, office.timeShiftInHour));
                        }
                        else {
                            b.append(time.lunchTime);
                        }
                    }
                    scheduleLines.add(b.toString());
                }
                else {

                    b.append(dayAbbreviation(time.day));
                    b.append("/");
                    b.append(getContext().getString(R.string.vihodnoy));
                    scheduleLines.add(b.toString());
                }
            }
        }
        if (office.id == 5894481750l) {
            Log.i("myLog", " myLog");
        }
        return scheduleLines;
    }

    // Сдвигает часы в строке вида "ЧЧ:ММ-ЧЧ:ММ" на заданное число часов
    public final String shiftWorkTime(String workTime, int timeShiftInHour) {

        StringBuilder b = new StringBuilder();

        StringBuilder num = new StringBuilder();

        // Expects two-digit hours before each colon. The first character, or any character right
        // after '-', starts the hour buffer. When the next character is ':', the buffered hour is
        // completed, shifted and emitted, and other characters are copied. Example: 09:00-18:00
        // with shift 2 turns 09 into 11, copies :00 and '-', then turns 18 into 20, giving
        // 11:00-20:00.
        for (int i = 0; i < workTime.length(); i++) {
            switch (i) {
                case 0: {
                    num.append(workTime.charAt(i));
                    break;
                }
                default: {
                    if (i < workTime.length() - 1 && workTime.charAt(i + 1) == ':') {
                        num.append(workTime.charAt(i));
                        int hourNew = Integer.parseInt(num.toString()) + timeShiftInHour;
                        b.append(hourNew);
                    }
                    else {
                        if (workTime.charAt(i - 1) == '-') {
                            num.delete(0, num.length());
                            num.append(workTime.charAt(i));
                        }
                        else {
                            b.append(workTime.charAt(i));
                        }
                    }
                    break;
                }
            }
        }

        return b.toString();
    }

    @Override
    public ObjectsResponse loadFromCache() {
        return null;
    }

    /**
     * Empties all three tables this handler writes, whatever disableDelete is set to.
     */
    public void clearAllTables() {
        deleteAllEntity(GeoPoint.class);
        deleteAllEntity(ServiceItem.class);
        deleteAllEntity(ServiceLinkItem.class);
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        return false;
    }

    /**
     * Maps 1 (Monday) through 7 (Sunday) to two-letter abbreviations; any other number gives an
     * empty string, and a null dayNumber throws on intValue.
     */
    public final String dayAbbreviation(Long dayNumber) {
        switch (dayNumber.intValue()) {
            case 1:
                return "ПН";
            case 2:
                return "ВТ";
            case 3:
                return "СР";
            case 4:
                return "ЧТ";
            case 5:
                return "ПТ";
            case 6:
                return "СБ";
            case 7:
                return "ВС";
            default:
                return "";
        }
    }

    /**
     * Keeps input order within each group; a null groupId is a valid HashMap key and forms its own
     * group.
     */
    public final Map<Integer, List<WorkTime>> groupByGroupId(List<WorkTime> timeList) {

        Map<Integer, List<WorkTime>> groupMap = new HashMap<>();
        for (WorkTime time : timeList) {
            Integer group = time.groupId;
            List<WorkTime> groupList = groupMap.get(group);
            if (groupList == null) {
                groupList = new ArrayList<>();
                groupList.add(time);
                groupMap.put(group, groupList);
            }
            else {
                groupList.add(time);
            }
        }
        return groupMap;
    }

	/**
	 * Persists the server's update time in preferences; a null value keeps the stored one.
	 */
	public final void saveUpdateTime(String updateTime) {
        if (updateTime != null) {
            GeoPointPreferences.setGeoPointsServerUpdateTime(getContext(), updateTime);
        }
    }

    public void setDisableDelete(boolean disableDelete) {
        this.disableDelete = disableDelete;
    }
}
