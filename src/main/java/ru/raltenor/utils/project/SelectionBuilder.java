/*
 * Builds the table, WHERE clause and bound arguments for SQLite queries, updates and deletes step
 * by step, then runs the statement on a given SQLiteDatabase. Callers chain table and where calls;
 * each where adds a parenthesised clause joined with AND and appends its arguments in the same
 * order as its placeholders. Column mappings registered with mapToTable or map rewrite projection
 * names at query time. The builder keeps mutable state, so reset it or use a fresh one between
 * statements.
 */
package ru.raltenor.utils.project;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SelectionBuilder {

    public static final String TAG = "SelectionBuilder";
    public static final boolean LOGV = false;

    public String table = null;
    /**
     * Maps a projected column name to the text that replaces it in query; reset leaves these
     * entries in place.
     */
    public Map<String, String> columnMappings = new HashMap<>();

    public StringBuilder selection = new StringBuilder();
    public ArrayList<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder reset() {
        table = null;
        selection.setLength(0);
        selectionArgs.clear();

        return this;
    }

    public SelectionBuilder mapToTable(String column, String table) {
        columnMappings.put(column, table + "." + column);

        return this;
    }

    /**
     * Example: map("total", "SUM(x)") turns a projected total into SUM(x) AS total.
     */
    public SelectionBuilder map(String fromColumn, String toClause) {
        columnMappings.put(fromColumn, toClause + " AS " + fromColumn);

        return this;
    }

    public SelectionBuilder table(String table) {
        this.table = table;

        return this;
    }

    /**
     * Example: where("a=?", "1") then where("b=?", "2") gives "(a=?) AND (b=?)" with arguments [1,
     * 2]. An empty selection is ignored, but passing arguments with it throws, as they would have
     * no placeholders to bind to.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException(
                        "Valid selection required when including arguments=");
            }

            return this;
        }

        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }

        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }

        return this;
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public final void ensureTableSpecified() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    /**
     * Rewrites the caller's array in place, so the columns passed to query come back changed;
     * names with no mapping stay as they are.
     */
    public final void applyMappings(String[] projections) {
        for (int i = 0; i < projections.length; i++) {
            String toClause = columnMappings.get(projections[i]);
            if (toClause != null) {
                projections[i] = toClause;
            }
        }
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, null, orderBy, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy,
                        String having, String orderBy, String limit) {
        ensureTableSpecified();

        if (columns != null) {
            applyMappings(columns);
        }

        // In this class only query checks the database; a null or closed db is logged and yields
        // null, while update and delete call db directly.
        if (db != null && db.isOpen()) {
            return db.query(table, columns, getSelection(), getSelectionArgs(),
                    groupBy, having, orderBy, limit);
        } else {
            Logger.e(TAG, "Query. db is closed");
            return null;
        }

    }

    public int update(SQLiteDatabase db, ContentValues values) {
        ensureTableSpecified();
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        ensureTableSpecified();
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table + ", selection=" + getSelection()
                + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }
}
