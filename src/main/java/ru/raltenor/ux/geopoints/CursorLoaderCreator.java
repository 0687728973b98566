/*
 * Builds CursorLoaders over the geo points content provider by composing query strategies. Each
 * concrete creator fills its own Selections in its constructor, which gives a WHERE string and its
 * arguments, and names the content URI to query. newCursorLoaderCreator picks a single-point
 * lookup when a row is given. Otherwise it starts from the type options and ANDs on text filter,
 * id inclusion and id exclusion creators through nested MergeCursorLoaderCreator instances.
 * createCursorLoader reads the URI, selection and arguments through overridable getters, so the
 * combined values of a merge creator reach the loader.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.net.Uri;
import androidx.loader.content.CursorLoader;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.ux.base.Selections;

/**
 * {@link androidx.loader.content.CursorLoader} creator
 */
public abstract class CursorLoaderCreator {
    private static final String          TAG        = CursorLoaderCreator.class.getSimpleName();

    /**
     * Selection builder owned by each instance. Subclasses append clauses to it only while
     * constructing, and the getters below read it back.
     */
    private Selections selections;

    /**
     * Resolve creator strategy methods
     */
    public static CursorLoaderCreator resolveMapStrategy(String filter
            , GeoPointRow geoPointRow
            , long[] atmIds
            , long[] officeIds
            , GeoPointOptions geoPointOptions
    ) {

        // Same as newCursorLoaderCreator with no exclusion arrays, so only the options, filter and
        // inclusion parts can apply.
        return newCursorLoaderCreator(filter, geoPointRow, atmIds, officeIds, geoPointOptions, null, null);
    }


    /**
     * Create new creator instance based on params
     */
    public static CursorLoaderCreator newCursorLoaderCreator(
            String filter
            , GeoPointRow geoPointRow
            , long[] atmIds
            , long[] officeIds
            , GeoPointOptions geoPointOptions
            , long[] excludeAtmIds
            , long[] excludeOffice

    ) {

        CursorLoaderCreator strategy;

        // A non-null row wins outright: filter, id arrays, options and exclusions are all ignored,
        // and the loader targets that one point's URI.
        if (geoPointRow != null) {

            strategy = new GeoPointLoaderCursorLoaderCreator(geoPointRow);
        } else {

            // The options creator is always the innermost primary, so every merged chain queries
            // its URI_CONTENT and puts its clause first. With filter "bank" and atmIds {5}, the
            // result is Merge(Merge(options, filter), ids). When all three selections are
            // non-empty this gives "((options) AND (filter)) AND (ids)".
            strategy = new GeoPointOptionsCursorLoaderCreator(geoPointOptions);

            // A null filter adds nothing. An empty or blank one still adds a creator, but its
            // selection stays empty and the merge drops it.
            if (filter != null) {

                strategy = mergeCreators(strategy, new FilterLoaderCursorLoaderCreator(filter));
            }

            // Either array being non-null is enough, because AtmAndOfficeCursorLoaderCreator
            // itself skips arrays that ArrayUtils reports as empty.
            if (atmIds != null || officeIds != null) {

                strategy = mergeCreators(strategy, new AtmAndOfficeCursorLoaderCreator(atmIds, officeIds));
            }

            if (excludeAtmIds != null || excludeOffice != null) {

                strategy = mergeCreators(strategy, new ExcludeCursorLoaderCreator(excludeAtmIds, excludeOffice));
            }
        }

        return strategy;
    }


    /**
     * Wraps any existing strategy so that the exclusion clause is ANDed after its selection; the
     * wrapped strategy's URI is kept.
     */
    public static CursorLoaderCreator excludePoints(
            CursorLoaderCreator strategy,
            long[] excludeAtmIds,
            long[] excludeOffice
    ) {
        return mergeCreators(strategy, new ExcludeCursorLoaderCreator(excludeAtmIds, excludeOffice));
    }


    /**
     * Merges while tolerating nulls. It returns the other creator when one side is null, null when
     * both are, and otherwise an AND merge with master as primary.
     */
    private static CursorLoaderCreator mergeCreators(CursorLoaderCreator master, CursorLoaderCreator slave) {

        if (master != null && slave != null) {

            master = new MergeCursorLoaderCreator(master, slave);
        } else if (master == null) master = slave;
        return master;
    }


    //---------------------------------
    //	Constructors
    //---------------------------------

    public CursorLoaderCreator() {
        selections = new Selections();
    }

    //---------------------------------
    //	Getters
    //---------------------------------

    protected Selections getSelections() {
        return selections;
    }

    protected String getSelectionString() {

        return selections.getSelection();
    }

    protected String[] getSelectionArgs() {

        return selections.getSelectionsArgs();
    }

    //---------------------------------
    //	Public methods
    //---------------------------------

    /**
     * Create default {@link CursorLoader}
     */
    public CursorLoader createCursorLoader(Context context) {

        // A null projection asks for all columns, and rows are ordered by distance_from_me, then
        // address_normalized. The selection getters are called here, so subclasses that override
        // them (single point, merge) control what the loader receives.
        return new CursorLoader(context
                , getContentUri()
                , null
                , getSelectionString()
                , getSelectionArgs()
                , "distance_from_me , address_normalized"
        );
    }

    //---------------------------------
    //	Abstract methods
    //---------------------------------

    /**
     * Get content uri for cursor loader
     */
    protected abstract Uri getContentUri();


    //---------------------------------
    //	Inner classes
    //---------------------------------

    /**
     * Factory producer
     */
    public interface CursorLoaderCreatorFactory {

        /**
         * Build new CursorLoaderCreator instance
         */
        CursorLoaderCreator build(
                String filter
                , GeoPointRow geoPointRow
                , long[] atmIds
                , long[] officeIds
                , GeoPointOptions geoPointOptions
        );
    }

    /**
     * String filter support
     */
    public static class FilterLoaderCursorLoaderCreator extends CursorLoaderCreator {
        public FilterLoaderCursorLoaderCreator(String filter) {
            super();

            // Null, empty or whitespace-only text leaves the selection empty, which merging treats
            // as no condition.
            if (TextUtils.isEmpty(filter) || TextUtils.isEmpty(filter.trim())) return;

            // The text is only lowercased, not trimmed, so surrounding spaces stay part of the
            // matched text.
            filter = filter.toLowerCase();
            final String GEO_POINTS_TABLE = GeoPointsProvider.Table.GEO_POINTS_TABLE.getTable();
            // Builds (address_normalized like filter) OR (label like filter), with each column
            // qualified by the geo points table name.
            getSelections().oBracket();
            getSelections().fullLike(GEO_POINTS_TABLE + ".address_normalized", filter);
            getSelections().cBracket();
            getSelections().or();
            getSelections().oBracket();
            getSelections().fullLike(GEO_POINTS_TABLE + ".label", filter);
            getSelections().cBracket();
        }


        @Override
        public Uri getContentUri() {
            return GeoPointsProvider.GeoPoint.URI_CONTENT;
        }
    }


    /**
     * Creator impl, that create cursor based on atmIds and officeIds
     */
    public static class AtmAndOfficeCursorLoaderCreator extends CursorLoaderCreator {

        public AtmAndOfficeCursorLoaderCreator(long[] atmIds, long[] officeIds) {
            super();
            final String GEO_POINTS_TABLE = GeoPointsProvider.Table.GEO_POINTS_TABLE.getTable();
            // With both arrays non-empty, the calls produce ((atm_id in ...) OR (office_id in
            // ...)). The outer bracket is opened by whichever part comes first.
            if (!ArrayUtils.isEmpty(atmIds)) {
                getSelections().oBracket();
                getSelections().oBracket();
                getSelections().in(GEO_POINTS_TABLE + ".atm_id", ArrayUtils.convertToList(atmIds));
                getSelections().cBracket();
            }

            if (!ArrayUtils.isEmpty(officeIds)) {
                // A non-empty selection here means the ATM part already opened the outer bracket,
                // so only OR is needed. Otherwise the office part opens it.
                if (!getSelections().isEmptySelection()) {
                    getSelections().or();
                } else {
                    getSelections().oBracket();
                }
                getSelections().oBracket();
                getSelections().in(GEO_POINTS_TABLE + ".office_id", ArrayUtils.convertToList(officeIds));
                getSelections().cBracket();
            }

            // The outer bracket is closed only if one was opened. With both arrays empty the
            // selection stays empty.
            if (!getSelections().isEmptySelection()) {
                getSelections().cBracket();
            }
        }

        @Override
        public Uri getContentUri() {
            return GeoPointsProvider.GeoPoint.URI_CONTENT;
        }
    }


    /**
     * All geo filter
     */
    public static class GeoPointOptionsCursorLoaderCreator extends CursorLoaderCreator {
        public GeoPointOptionsCursorLoaderCreator(GeoPointOptions geoPointOptions) {
            super();
            // Null options add no condition, so every point type passes.
            if (geoPointOptions != null) {


                /*if constant list is empty*/
                if(!(geoPointOptions.offices || geoPointOptions.atms || geoPointOptions.atmsWithCachIn)){
                    // When offices, ATMs and cash-in ATMs are all off, the query keeps every
                    // representation type except OFFICE and ATM, then stops.
                    getSelections().notEqual("representation_type", GeoPointsProvider.GeoPointType.OFFICE.name());
                    getSelections().and();
                    getSelections().notEqual("representation_type", GeoPointsProvider.GeoPointType.ATM.name());
                    return;
                }

                // Each enabled group adds one bracketed clause, joined by OR to any earlier one.
                // Offices are further limited to office_status <= 2 when officesIsOpen is set.
                if (geoPointOptions.offices) {
                    getSelections().oBracket();
                    getSelections().equal("representation_type", GeoPointsProvider.GeoPointType.OFFICE.name());

                    if (geoPointOptions.officesIsOpen) {
                        getSelections().and();
                        getSelections().operator("office_status", "<=", "2");
                    }
                    getSelections().cBracket();
                }

                // There are three ATM cases. atms with cash-in gives all ATMs. atms alone gives
                // ATMs whose cash_in is not TRUE_VALUE. Cash-in alone gives ATMs whose cash_in is
                // not FALSE_VALUE. In each case atmsIsOpen also requires alive = TRUE_VALUE. For
                // example, offices and atms on with cash-in off gives (OFFICE) OR (ATM AND cash_in
                // != TRUE_VALUE).
                if (geoPointOptions.atms) {
                    if (geoPointOptions.atmsWithCachIn) {
                        if(!getSelections().isEmptySelection()){
                            getSelections().or();
                        }
                        getSelections().oBracket();
                        getSelections().equal("representation_type", GeoPointsProvider.GeoPointType.ATM.name());
                        if (geoPointOptions.atmsIsOpen) {
                            getSelections().and();
                            getSelections().equal("alive", GeoPointsProvider.GeoPoint.TRUE_VALUE);
                        }
                        getSelections().cBracket();
                    } else {
                        if(!getSelections().isEmptySelection()){
                            getSelections().or();
                        }
                        getSelections().oBracket();
                        getSelections().equal("representation_type", GeoPointsProvider.GeoPointType.ATM.name());
                        if (geoPointOptions.atmsIsOpen) {
                            getSelections().and();
                            getSelections().equal("alive", GeoPointsProvider.GeoPoint.TRUE_VALUE);
                        }
                        getSelections().and();
                        getSelections().notEqual("cash_in", GeoPointsProvider.GeoPoint.TRUE_VALUE);
                        getSelections().cBracket();
                    }
                } else {
                    if (geoPointOptions.atmsWithCachIn) {
                        if(!getSelections().isEmptySelection()){
                            getSelections().or();
                        }
                        getSelections().oBracket();
                        getSelections().equal("representation_type", GeoPointsProvider.GeoPointType.ATM.name());
                        if (geoPointOptions.atmsIsOpen) {
                            getSelections().and();
                            getSelections().equal("alive", GeoPointsProvider.GeoPoint.TRUE_VALUE);
                        }
                        getSelections().and();
                        getSelections().notEqual("cash_in", GeoPointsProvider.GeoPoint.FALSE_VALUE);
                        getSelections().cBracket();
                    }
                }
            }

        }

        @Override
        public Uri getContentUri() {
            return GeoPointsProvider.GeoPoint.URI_CONTENT;
        }
    }


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    //				S I N G L E   G E O P O I N T
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /**
     * Single geo point criteria
     * Uses the geo point's own uri and ignores all selections
     */
    public static class GeoPointLoaderCursorLoaderCreator extends CursorLoaderCreator {

        /**
         * Set once in the constructor from the row's type. For a type that is neither ATM nor
         * OFFICE it is never assigned, and getContentUri returns null.
         */
        private Uri uri;

        public GeoPointLoaderCursorLoaderCreator(GeoPointRow geoPointRow) {
            super();

            // The type match ignores case. The ATM path reads atmId and the OFFICE path reads
            // officeId, each turned into a string for the URI.
            if (GeoPointsProvider.GeoPointType.ATM.name().equalsIgnoreCase(geoPointRow.geoPointType)) {

                uri = GeoPointsProvider.GeoPoint.buildAtmUri(geoPointRow.atmId.toString());
            } else if (GeoPointsProvider.GeoPointType.OFFICE.name().equalsIgnoreCase(geoPointRow.geoPointType)) {
                uri = GeoPointsProvider.GeoPoint.buildOfficeUri(geoPointRow.officeId.toString());
            }
        }

        @Override
        public Uri getContentUri() {
            return uri;
        }

        /**
         * A null selection and null args mean the URI alone picks the row. A merge that wraps this
         * creator sees an empty selection from it.
         */
        @Override
        protected String getSelectionString() {
            return null;
        }

        @Override
        protected String[] getSelectionArgs() {
            return null;
        }
    }


    /**
     * Exclude points creator
     * <p/>
     * Select * FROM GEO_POINTS_TABLE WHERE OFFICE_ID NOT IN (OFFICE_ID, ...) AND ATM_ID NOT IN (ATM_ID, ...)
     * <p/>
     * to exclude only by one parameter pass null as the other one
     */
    public static class ExcludeCursorLoaderCreator extends CursorLoaderCreator {

        public ExcludeCursorLoaderCreator(long[] excludeAtmIds, long[] excludeOfficeIds) {
            super();

            final String GEO_POINTS_TABLE = GeoPointsProvider.Table.GEO_POINTS_TABLE.getTable();

            // The office exclusion is added first. The ATM exclusion follows, joined with AND only
            // if something precedes it. With both arrays empty no clause is produced.
            if (!ArrayUtils.isEmpty(excludeOfficeIds)) {
                getSelections().notIn(GEO_POINTS_TABLE + ".office_id", ArrayUtils.convertToList(excludeOfficeIds));
            }

            if (!ArrayUtils.isEmpty(excludeAtmIds)) {
                if (!getSelections().isEmptySelection())
                    getSelections().and();
                getSelections().notIn(GEO_POINTS_TABLE + ".atm_id", ArrayUtils.convertToList(excludeAtmIds));
            }
        }


        @Override
        public Uri getContentUri() {

            return GeoPointsProvider.GeoPoint.URI_CONTENT;
        }
    }

    /**
     * Merge creator, containing two creation strategies
     */
    public static class MergeCursorLoaderCreator extends CursorLoaderCreator {

        /**
         * The word placed between the two bracketed selections when both are present.
         */
        public static enum Relation {
            AND("AND"), OR("OR");

            String operator;

            Relation(String operator) {

                this.operator = operator;
            }
        }

        private CursorLoaderCreator primary;
        private CursorLoaderCreator slave;
        private Relation            relation;

        public MergeCursorLoaderCreator(CursorLoaderCreator primary, CursorLoaderCreator slave) {
            // The two-argument form always uses AND, which is what mergeCreators relies on.
            this(primary, slave, Relation.AND);
        }

        public MergeCursorLoaderCreator(CursorLoaderCreator primary, CursorLoaderCreator slave, Relation relation) {
            super();
            this.primary = primary;
            this.slave = slave;
            this.relation = relation;
        }

        @Override
        public Uri getContentUri() {

            // Only the primary's URI is used; the slave contributes its selection and arguments
            // only.
            return primary.getContentUri();
        }

        @Override
        protected String getSelectionString() {

            String masterSelection = primary.getSelectionString(),
                    slaveSelection = slave.getSelectionString();

            String resSelection = masterSelection;

            // For example, "a = ?" and "b = ?" give "(a = ?) AND (b = ?)". An empty master yields
            // the slave's selection, or null if both are empty. An empty slave leaves the master's
            // selection unchanged.
            if (!TextUtils.isEmpty(masterSelection) && !TextUtils.isEmpty(slaveSelection)) {

                resSelection = String.format("(%s) %s (%s)", masterSelection, relation.operator, slaveSelection);
            } else if (TextUtils.isEmpty(masterSelection)) {

                if (TextUtils.isEmpty(slaveSelection))
                    resSelection = null;
                else resSelection = slaveSelection;
            }

            return resSelection;
        }

        @Override
        protected String[] getSelectionArgs() {
            // Arguments are appended master first, then slave, which matches the order of their
            // placeholders in the combined selection. A side that returns null adds none.
            List<String> args = new LinkedList<String>();

            final String[] masterArgs = primary.getSelectionArgs();

            if (masterArgs != null)
                Collections.addAll(args, primary.getSelectionArgs());

            final String[] slaveArgs = slave.getSelectionArgs();

            if (slaveArgs != null)
                Collections.addAll(args, slave.getSelectionArgs());

            // When there are no arguments at all, the result is null rather than an empty array.
            return !args.isEmpty() ? args.toArray(new String[args.size()]) : null;
        }
    }


}
