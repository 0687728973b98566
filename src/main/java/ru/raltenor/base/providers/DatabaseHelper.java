/*
 * Opens the SQLite database and delegates its schema to the given Entities. onCreate has it create
 * the tables. onUpgrade has it drop them, then recreates them through onCreate, then calls the
 * optional listener. The checked SQLException from these steps is rethrown as a RuntimeException.
 */
package ru.raltenor.base.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

public class DatabaseHelper extends SQLiteOpenHelper {

    public final static String TAG = DatabaseHelper.class.getSimpleName();
    public String name;
    public Entities entities;
    public final OnUpgradeListener upgradeListener;


    public DatabaseHelper(Context context, String name, int version, Entities entities, OnUpgradeListener upgradeListener) {
        // Passes a null cursor factory, so SQLite's default cursor is used.
        super(context, name, null, version);
        this.name = name;
        this.entities = entities;
        this.upgradeListener = upgradeListener;
    }

    public String getName() {
        return name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            this.entities.createTables(db);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            this.entities.dropTables(db);
            // The listener runs after the tables are recreated, so it can write into them.
            this.onCreate(db);
            if (upgradeListener != null) {
                upgradeListener.onPostUpgrade(db, oldVersion, newVersion);
            }

        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + this.getName() + "from ver " + oldVersion);
            throw new RuntimeException(e);
        }

    }

    public interface OnUpgradeListener {
        void onPostUpgrade(SQLiteDatabase db, int from, int to);
    }
}
