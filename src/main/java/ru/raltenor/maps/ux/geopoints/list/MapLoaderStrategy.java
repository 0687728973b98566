/*
 * Builds the content URI, SQL selection and selection arguments for geo point queries as a tree of
 * strategies. resolveMapStrategy loads a single point by URI when a center is given. Otherwise it
 * starts from the display options and ANDs on a text filter, an ID whitelist and an ID exclusion
 * list through combine. combine wraps two non-null strategies in a MergeStrategy, which brackets
 * both selections and concatenates their arguments in the same left-to-right order, so every ?
 * keeps lining up with its value. A leaf whose selection is null is dropped by the merge rather
 * than producing empty brackets.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.Selections;
import ru.raltenor.utils.preferences.PrefsOptions;

/**
 * Базовая стратегия загрузки точек
 */
public abstract class MapLoaderStrategy {

    public abstract Uri getContentUri();

    public abstract String[] getSelectionArgs();

    public abstract String getSelectionString();

    /**
     * Two strategies are equal when their selection strings and argument arrays match, so a loader
     * can tell whether the query changed. A null selection string on either side, for example in
     * GeoPointLoaderStrategy, is compared as a value.
     */
    @Override
    public boolean equals(Object o) {
        // Only another strategy is compared by query; any other object falls back to Object's
        // identity equality.
        if (o instanceof MapLoaderStrategy) {
            MapLoaderStrategy oStrategy = (MapLoaderStrategy) o;
            return TextUtils.equals(oStrategy.getSelectionString(), getSelectionString()) && Arrays.equals(getSelectionArgs(), oStrategy.getSelectionArgs());
        }
        return super.equals(o);
    }

    /**
     * If only one side is non-null it is returned unchanged, and two nulls give null, so callers
     * can pass optional pieces without checking them first.
     */
    public static MapLoaderStrategy combine(MapLoaderStrategy firstStrategy, MapLoaderStrategy secondStrategy) {
        if (firstStrategy != null && secondStrategy != null) {
            return new MergeStrategy(firstStrategy, secondStrategy);
        }
        return firstStrategy != null ? firstStrategy : secondStrategy;
    }

    /**
     * With a null base the result is the ExcludeStrategy alone; otherwise the exclusion is ANDed
     * after the base and its arguments follow the base's arguments.
     */
    public static MapLoaderStrategy excludePoints(MapLoaderStrategy baseStategy, long[] excludeAtmsIds, long[] excludeOfficesIds) {
        return combine(baseStategy, new ExcludeStrategy(excludeAtmsIds, excludeOfficesIds));
    }

    public static MapLoaderStrategy resolveMapStrategy(String filter, GeoPoint center, long[] atms,
                                                       long[] offices, PrefsOptions.GeoPointOptions options) {
        // No exclusion lists are passed, so no ExcludeStrategy is ever added on this path.
        return resolveMapStrategy(filter, center, atms, offices, options, null, null);
    }

    /**
     * Later pieces are chained with combine into a left-nested tree ((options AND filter) AND ids)
     * AND exclusions; since the base is never null, each added piece creates a new MergeStrategy.
     */
    public static MapLoaderStrategy resolveMapStrategy(String filter, GeoPoint center, long[] atms,
                                                       long[] offices, PrefsOptions.GeoPointOptions options,
                                                       long[] excludedAtms, long[] excludedOffices) {
        // Подгрузка точки
        if (center != null) {
            // A center short-circuits everything else: filter, ID lists, options and exclusions
            // are all ignored.
            return new MapLoaderStrategy.GeoPointLoaderStrategy(center);
        }
        //Подгрузка точек
        MapLoaderStrategy mainStategy = new MapLoaderStrategy.GeoPointOptionsStrategy(options);
        // Фильтр по логину/адресу
        if (filter != null) {
            // Added for any non-null filter, even an empty or blank one; that yields a null
            // selection, which the merge drops.
            mainStategy = combine(mainStategy, new FilterLoaderStrategy(filter));
        }
        // Фильтр по банкоматам/офисам
        if (atms != null || offices != null) {
            // Either array alone is enough; if both are null or empty the strategy's selection is
            // null and the merge drops it.
            mainStategy = combine(mainStategy, new MapLoaderStrategy.AtmAndOfficeStrategy(atms, offices));
        }
        // Исключение конкретных точек
        if (excludedAtms != null || excludedOffices != null) {
            mainStategy = combine(mainStategy, new ExcludeStrategy(excludedAtms, excludedOffices));
        }
        return mainStategy;
    }

    public static class GeoPointLoaderStrategy extends MapLoaderStrategy {
        public Uri uri;

        public GeoPointLoaderStrategy(GeoPoint point) {
            // The point's type string is matched case-insensitively against the enum constant
            // names; for any other type, or a null type string, uri stays null.
            if (GeoPointType.ATM.name().equalsIgnoreCase(point.geoPointType)) {
                uri = DbGeoPoints.buildAtmUri(point.atm_id.toString());
            } else if (GeoPointType.OFFICE.name().equalsIgnoreCase(point.geoPointType)) {
                uri = DbGeoPoints.buildOfficeUri(point.office_id.toString());
            }
        }

        @Override
        public Uri getContentUri() {
            return uri;
        }

        @Override
        public String[] getSelectionArgs() {
            return null;
        }

        @Override
        public String getSelectionString() {
            return null;
        }
    }

    public static class AtmAndOfficeStrategy extends MapLoaderStrategy {

        public String selection;
        public String[] selectionArgs;

        public AtmAndOfficeStrategy(long[] atms, long[] offices) {
            LinkedList<String> args = new LinkedList<>();
            // The opening bracket is written only when at least one list has IDs, and the same
            // test at the end closes it, so the brackets always pair up.
            if (atms != null && atms.length > 0 || offices != null && offices.length > 0) {
                if (selection == null) {
                    selection = " ( ";
                } else {
                    selection += " AND ( ";
                }
            }
            if (atms != null && atms.length > 0) {
                if (selection == null) {
                    selection = "";
                }
                String atmsStrIn = "";
                // One ? per ID, with the ID appended to args in the same order, so placeholders
                // and values stay aligned.
                for (Long atmId : atms) {
                    if (atmsStrIn.length() > 0) {
                        atmsStrIn += ",";
                    }
                    atmsStrIn += "?";
                    args.add(atmId.toString());
                }
                selection += DbGeoPoints.getTable() + ".atm_id IN ( " + atmsStrIn + " ) ";
            }
            if (offices != null && offices.length > 0) {
                if (selection == null) {
                    selection = "";
                } else if (atms != null && atms.length > 0) {
                    selection += " OR ";
                }
                String officesStrIn = "";
                for (Long officeId : offices) {
                    if (officesStrIn.length() > 0) {
                        officesStrIn += ",";
                    }
                    officesStrIn += "?";
                    args.add(officeId.toString());
                }
                selection += DbGeoPoints.getTable() + ".office_id IN ( " + officesStrIn + " ) ";
            }
            if (atms != null && atms.length > 0 || offices != null && offices.length > 0) {
                if (selection != null) {
                    selection += " ) ";
                }
            }
            // With no IDs at all, selectionArgs stays null rather than an empty array.
            if (args.size() > 0) {
                selectionArgs = args.toArray(new String[args.size()]);
            }
        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        @Override
        public String getSelectionString() {
            return selection;
        }
    }

    public static class FilterLoaderStrategy extends MapLoaderStrategy {

        public String selection;
        public String[] selectionArgs;

        public FilterLoaderStrategy(String filter) {
            LinkedList<String> args = new LinkedList<>();
            // A null, empty or all-space filter leaves both selection and selectionArgs null.
            if (!TextUtils.isEmpty(filter) && !TextUtils.isEmpty(filter.trim())) {
                if (selection == null) {
                    selection = "";
                }
                // Lowercasing and collapsing runs of spaces means splitting on one space gives no
                // empty words between terms. Example: "Red  Square" becomes ["red", "square"].
                filter = filter.toLowerCase();
                while (filter.contains("  ")) {
                    filter = filter.replace("  ", " ");
                }

                String[] words = filter.split(" ");
                if (words.length > 0) {
                    boolean added = false;
                    if (!TextUtils.isEmpty(selection)) {
                        selection += " AND ( ";
                        added = true;
                    }

                    // адрес
                    selection += " ( ";
                    // Each word gets its own LIKE ? with the value %word%, joined by AND, so every
                    // word must occur in the normalized address.
                    boolean and = false;
                    for (String word : words) {
                        word = word.trim();

                        if (and) {
                            selection += " AND ";
                        } else {
                            and = true;
                        }
                        selection += DbGeoPoints.getTable() + ".addressNormalized LIKE ? ";
                        args.add("%"+ word + "%");
                    }

                    // логин
                    selection += " ) OR ( ";
                    // The words are repeated for the label, so args hold each word twice, address
                    // values first, then label values, matching placeholder order; "red square"
                    // gives ["%red%","%square%","%red%","%square%"].
                    and = false;
                    for (String word : words) {
                        word = word.trim();

                        if (and) {
                            selection += " AND ";
                        } else {
                            and = true;
                        }
                        selection += DbGeoPoints.getTable() + ".label LIKE ? ";
                        args.add("%"+ word + "%");
                    }

                    // The top-level OR has no outer bracket; MergeStrategy brackets the whole
                    // selection when combining it, so an AND with other conditions applies to both
                    // alternatives.
                    selection += " ) ";
                    if (added) {
                        selection += " ) ";
                    }
                }
            }
            if (args.size() > 0) {
                selectionArgs = args.toArray(new String[args.size()]);
            }

        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        @Override
        public String getSelectionString() {
            return selection;
        }
    }

    public static class GeoPointOptionsStrategy extends MapLoaderStrategy {

        /**
         * The builder holds both the condition and its arguments; the getters below read them from
         * it.
         */
        public final Selections selections = new Selections();

        public GeoPointOptionsStrategy(PrefsOptions.GeoPointOptions options) {
            // With null options nothing is added to the builder.
            if (options != null) {
                if (options.offices || options.atmCashIn || options.atmCashOut || options.atms) {
                    if (options.offices) {
                        selections.equal("geoPointType", GeoPointType.OFFICE.name());
                        // The open-office bound is added only inside the offices branch, so
                        // officesIsOpen has no effect unless offices is set.
                        if (options.officesIsOpen) {
                            selections.and().operator("officeStatus", "<=", "2");
                        }
                    }
                    if (options.atmCashOut || options.atmCashIn || options.atms) {
                        // An existing office condition is joined to the ATM group with or();
                        // otherwise the group starts the selection with no leading operator. The
                        // outer bracket holds the kinds plus the optional alive test, the inner
                        // one only the OR'ed kinds.
                        if (!selections.isEmptySelection()) {
                            selections.or().oBracket().oBracket();
                        } else {
                            selections.oBracket().oBracket();
                        }
                        // Tracks whether a kind was already written, so or() goes only between
                        // kinds, never before the first.
                        boolean or = false;
                        if (options.atmCashOut) {
                            // Cash-out ATMs: type ATM, cashIn false, not a terminal; the cash-in
                            // case below differs only in cashIn being true.
                            selections.oBracket().equal("geoPointType", GeoPointType.ATM.name()).and()
                                    .equal("cashIn", GeoPoint.FALSE_VALUE).and()
                                    .equal("isTerminal", GeoPoint.FALSE_VALUE).cBracket();
                            or = true;
                        }
                        if (options.atmCashIn) {
                            if (or) {
                                selections.or();
                            }
                            selections.oBracket().equal("geoPointType", GeoPointType.ATM.name()).and()
                                    .equal("cashIn", GeoPoint.TRUE_VALUE).and()
                                    .equal("isTerminal", GeoPoint.FALSE_VALUE).cBracket();
                            or = true;
                        }
                        if (options.atms) {
                            if (or) {
                                selections.or();
                            }
                            // Terminals are matched by isTerminal alone, with no geoPointType
                            // test.
                            selections.oBracket().equal("isTerminal", GeoPoint.TRUE_VALUE).cBracket();
                        }
                        selections.cBracket();
                        // The alive filter is ANDed inside the ATM group, after the bracketed
                        // OR'ed kinds, so it applies to every kind.
                        if (options.atmsIsOpen) {
                            selections.and().equal("alive", GeoPoint.TRUE_VALUE);
                        }
                        selections.cBracket();
                    }
                } else {
                    // With no kind selected, both office and ATM types are excluded rather than
                    // matching nothing, so only points of other types load.
                    selections.notEqual("geoPointType", GeoPointType.OFFICE.name())
                            .and().notEqual("geoPointType", GeoPointType.ATM.name());
                }
            }

        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            return selections.getSelectionsArgs();
        }

        @Override
        public String getSelectionString() {
            return selections.getSelection();
        }
    }

    public static class ExcludeStrategy extends MapLoaderStrategy {

        public String selection;
        public List<String> selectionArgs = new ArrayList<>();

        /**
         * Offices are written before ATMs, and arguments follow the same order. Example: atms {9},
         * offices {1,2} give "T.office_id NOT IN (?,?) AND T.atm_id NOT IN (?)" with args
         * ["1","2","9"].
         */
        public ExcludeStrategy(long[] atms, long[] offices) {
            StringBuilder sb = new StringBuilder();
            if (offices != null && offices.length > 0) {
                sb.append(DbGeoPoints.getTable());
                sb.append(".");
                sb.append("office_id");
                sb.append(" NOT IN (");
                final int len = offices.length;
                for (int i = 0; i < len; i++) {
                    selectionArgs.add(String.valueOf(offices[i]));
                    sb.append("?");
                    if (i != len - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");
            }
            if (atms != null && atms.length > 0) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append(DbGeoPoints.getTable());
                sb.append(".");
                sb.append("atm_id");
                sb.append(" NOT IN (");
                final int len = atms.length;
                for (int i = 0; i < len; i++) {
                    selectionArgs.add(String.valueOf(atms[i]));
                    sb.append("?");
                    if (i != len - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");
            }
            // If both lists are null or empty, selection stays null and the merge drops this
            // condition.
            if (sb.length() > 0) {
                selection = sb.toString();
            }
        }


        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            // Unlike AtmAndOfficeStrategy and FilterLoaderStrategy this returns an empty array,
            // not null, when there are no IDs; MergeStrategy handles both alike, as an empty array
            // adds nothing.
            return selectionArgs.toArray(new String[selectionArgs.size()]);
        }

        @Override
        public String getSelectionString() {
            return selection;
        }
    }

    public static class MergeStrategy extends MapLoaderStrategy {
        public MapLoaderStrategy first;
        public MapLoaderStrategy second;
        public Relation relation;

        public MergeStrategy(MapLoaderStrategy first, MapLoaderStrategy second) {
            this(first, second, Relation.AND);
        }

        public MergeStrategy(MapLoaderStrategy first, MapLoaderStrategy second, Relation relation) {
            this.first = first;
            this.second = second;
            this.relation = relation;
        }

        @Override
        public Uri getContentUri() {
            // Only the first strategy's URI is used; the second contributes just its selection and
            // arguments.
            return first.getContentUri();
        }

        @Override
        public String[] getSelectionArgs() {
            // First's arguments precede second's, matching the order of their selections in the
            // formatted string, so each ? still gets its own value.
            List<String> selectionArgs = new LinkedList<>();
            if (this.first.getSelectionArgs() != null) {
                Collections.addAll(selectionArgs, this.first.getSelectionArgs());
            }
            if (this.second.getSelectionArgs() != null) {
                Collections.addAll(selectionArgs, this.second.getSelectionArgs());
            }
            // Null rather than an empty array when neither side has arguments.
            if (!selectionArgs.isEmpty()) {
                return selectionArgs.toArray(new String[selectionArgs.size()]);
            }
            return null;
        }

        @Override
        public String getSelectionString() {
            String firstSelection = this.first.getSelectionString();
            String secondSelection = this.second.getSelectionString();
            String selection;
            // If one side has no selection the other is returned unbracketed, and two nulls give
            // null. Example: "a=?" and "b=?" with AND give "(a=?) AND (b=?)".
            if (firstSelection == null || secondSelection == null) {
                selection = firstSelection != null ? firstSelection : secondSelection;
            } else {
                selection = String.format("(%s) %s (%s)", firstSelection, relation.operator, secondSelection);
            }
            return selection;
        }

        /**
         * Operator text inserted verbatim between the bracketed selections; combine always gets
         * AND through the two-argument constructor.
         */
        public enum Relation {
            AND("AND"), OR("OR");
            public String operator;

            Relation(String operator) {
                this.operator = operator;
            }
        }

    }

    /**
     * Takes the same inputs as the five-argument resolveMapStrategy, with no exclusion lists.
     */
    public interface StrategyFactory {
        MapLoaderStrategy buildStrategy(String filter, GeoPoint center, long[] atms,
                                        long[] offices, PrefsOptions.GeoPointOptions options);
    }
}
