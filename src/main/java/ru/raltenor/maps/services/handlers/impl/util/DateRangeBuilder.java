/*
 * Compresses a list of entries, each a two-letter day code followed by a suffix, into range
 * strings. Runs of consecutive entries that share a suffix become one "first-last" range followed
 * by that suffix. buildDateRangeList walks the list and renders each run through joinDateRange. It
 * then orders the results by the dayOfWeekIndex of their first two characters.
 */
package ru.raltenor.maps.services.handlers.impl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DateRangeBuilder {

    /**
     * Renders start, then "-" and end, then the suffix passed as prefix. The dash is left out only
     * when start and end are the same object, as in the single-entry call in buildDateRangeList.
     */
    public static String joinDateRange(String start, String end, String prefix) {
        StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.append(start);
        if (start != end) {
            dateBuilder.append("-");
            dateBuilder.append(end);
        }
        dateBuilder.append(prefix);
        return dateBuilder.toString();
    }

    /**
     * Maps each of the seven two-letter codes, compared after upper-casing, to 0–6 in the listed
     * order. Any other text gives 7, so unknown codes sort after all known days.
     */
    public static int dayOfWeekIndex(String day) {
        switch (day.toUpperCase()) {
            case "ПН": return 0;
            case "ВТ": return 1;
            case "СР": return 2;
            case "ЧТ": return 3;
            case "ПТ": return 4;
            case "СБ": return 5;
            case "ВС": return 6;
        }
        return 7;
    }

    /**
     * Example: ["ПНa","ВТa","СРb"] gives "ПН-ВТa" when "СРb" breaks the run, then "СРb" as a last
     * single entry. After sorting by day index (0, 2) the result is ["ПН-ВТa","СРb"]. The list
     * must be non-empty, because the check after the loop reads the last item.
     */
    public static List<String> buildDateRangeList(List<String> items) {
        List<String> result = new ArrayList<>();
        String current = null;
        String start = null, end = null;
        for (int i = 0; i < items.size(); ++i) {
            String item = items.get(i);
            // Entries of two characters or fewer carry no suffix; they neither start nor extend a
            // run.
            if (item.length() > 2) {
                String prefix = item.substring(2);
                // The suffix comparison ignores case. Because current is null for the first usable
                // entry, that entry always opens a new run.
                if (prefix.equalsIgnoreCase(current)) {
                    end = item.substring(0, 2);
                    // The last item closes the open range here; the check after the loop
                    // flushes it only when the last item is skipped.
                    if (items.size() == i + 1) {
                        result.add(joinDateRange(start, end, current));
                    }
                } else {
                    if (start != null) {
                        result.add(joinDateRange(start, end, current));
                    }
                    start = item.substring(0, 2);
                    if (items.size() == i + 1) {
                        result.add(joinDateRange(start, start, prefix));
                    }
                    end = start;
                    current = prefix;
                }
            }
        }
        // The open run is only flushed here when the last item was too short to be handled inside
        // the loop.
        if (start != null && items.get(items.size() - 1).length() <= 2) {
            result.add(joinDateRange(start, end, current));
        }
        // Collections.sort is stable, so entries whose first day has the same index keep their
        // loop order.
        Collections.sort(result, (String lhs, String rhs) -> dayOfWeekIndex(lhs.substring(0, 2)) - dayOfWeekIndex(rhs.substring(0, 2)));
        return result;
    }
}
